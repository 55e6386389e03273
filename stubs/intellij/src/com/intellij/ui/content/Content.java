// Stand-in for the IntelliJ Platform interface com.intellij.ui.content.Content: a component shown as a tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/**
 * A class here, while IntelliJ's Content is an interface.
 */
public class Content {
    private final JComponent component;
    private final String displayName;
    private Disposable disposer;

    Content(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Disposed when the content is removed with dispose = true. */
    public void setDisposer(Disposable disposer) {
        this.disposer = disposer;
    }

    Disposable getDisposer() {
        return disposer;
    }

    /** The sandbox disposes removed contents whenever asked to (see ContentManager.removeContent). */
    public void setShouldDisposeContent(boolean shouldDispose) {
    }

    /** The sandbox shows no close button on contents. */
    public void setCloseable(boolean closeable) {
    }
}
