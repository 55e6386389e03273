// Stand-in for the IntelliJ Platform interface com.intellij.openapi.util.Computable: a computation with a result.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
