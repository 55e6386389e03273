// Stand-in for the IntelliJ Platform interface com.intellij.openapi.wm.ToolWindow: a tab of the sandbox window holding
// the contents of its ContentManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel around its ContentManager's component, shown as a tab of its anchor's pane; selection
 * and icon updates go through the manager.
 */
public class ToolWindow {
    private final String id;
    private final ToolWindowAnchor anchor;
    private final ToolWindowManager manager;
    private final ContentManager contentManager = new ContentManager();
    private final JPanel component = new JPanel(new BorderLayout());
    private Icon icon;

    ToolWindow(String id, ToolWindowAnchor anchor, ToolWindowManager manager) {
        this.id = id;
        this.anchor = anchor;
        this.manager = manager;
        component.add(contentManager.getComponent(), BorderLayout.CENTER);
    }

    public String getId() {
        return id;
    }

    public ToolWindowAnchor getAnchor() {
        return anchor;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public JComponent getComponent() {
        return component;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        ApplicationManager.getApplication().invokeAndWait(() -> manager.setIcon(this));
    }

    public void show(Runnable runnable) {
        activate(runnable);
    }

    public void activate(Runnable runnable) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
            manager.select(this);
            if (runnable != null) {
                runnable.run();
            }
        });
    }

    public void activate(Runnable runnable, boolean autoFocus) {
        activate(runnable);
    }

    public boolean isVisible() {
        return manager.isSelected(this);
    }

    public boolean isAvailable() {
        // Always true here, unlike the platform, which reports the availability set through
        // setAvailable.
        return true;
    }

    /** The sandbox keeps a tool window's tab even when it has no content. */
    public void setToHideOnEmptyContent(boolean hideOnEmpty) {
    }
}
