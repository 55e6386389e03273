// Stand-in for the IntelliJ Platform interface com.intellij.openapi.components.ApplicationComponent.
package com.intellij.openapi.components;

public interface ApplicationComponent {
    default void initComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }
}
