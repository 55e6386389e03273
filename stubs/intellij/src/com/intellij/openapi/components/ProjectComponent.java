// Stand-in for the IntelliJ Platform interface com.intellij.openapi.components.ProjectComponent.
package com.intellij.openapi.components;

public interface ProjectComponent {
    default void initComponent() {
    }

    default void projectOpened() {
    }
}
