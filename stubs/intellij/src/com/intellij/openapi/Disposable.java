// Stand-in for the IntelliJ Platform interface com.intellij.openapi.Disposable: something that can be disposed.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
