// Stand-in for the IntelliJ Platform interface com.intellij.openapi.components.PersistentStateComponent: state that the
// host keeps across starts (see com.intellij.sandbox.StateStore).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);

    default void noStateLoaded() {
    }
}
