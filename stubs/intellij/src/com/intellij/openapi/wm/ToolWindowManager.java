// Stand-in for the IntelliJ Platform class com.intellij.openapi.wm.ToolWindowManager: the project's tool windows, shown as
// tabs of one JTabbedPane per anchor (left, right, bottom) that the sandbox window lays out around the editor area.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTabbedPane;

/**
 * Keeps tool windows by id and one tabbed pane per anchor; a tab change in any pane records the
 * chosen window as active and notifies the listeners.
 */
public class ToolWindowManager {
    protected final List<ToolWindowManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();
    private final Map<ToolWindowAnchor, JTabbedPane> panes = new LinkedHashMap<>();
    private volatile String activeId;

    protected ToolWindowManager(Project project) {
        for (ToolWindowAnchor anchor : new ToolWindowAnchor[]{ToolWindowAnchor.LEFT, ToolWindowAnchor.RIGHT, ToolWindowAnchor.BOTTOM}) {
            JTabbedPane pane = new JTabbedPane();
            pane.addChangeListener(e -> {
                ToolWindow selected = byComponent(pane.getSelectedComponent());
                if (selected != null) {
                    activeId = selected.getId();
                    listeners.forEach(ToolWindowManagerListener::stateChanged);
                }
            });
            panes.put(anchor, pane);
        }
    }

    public static ToolWindowManager getInstance(Project project) {
        return ToolWindowManagerEx.getInstanceEx(project);
    }

    /**
     * canCloseContent and canWorkInDumbMode are ignored here, whereas the platform applies them to
     * closing the window's content and to its use during indexing.
     */
    public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor, boolean canWorkInDumbMode) {
        ToolWindow toolWindow = new ToolWindow(id, anchor, this);
        toolWindows.put(id, toolWindow);
        ApplicationManager.getApplication().invokeAndWait(() -> getAnchorPane(anchor).addTab(id, toolWindow.getComponent()));
        listeners.forEach(listener -> listener.toolWindowRegistered(id));
        return toolWindow;
    }

    public ToolWindow getToolWindow(String id) {
        return id == null ? null : toolWindows.get(id);
    }

    public String getActiveToolWindowId() {
        return activeId;
    }

    /** Host side: the tabbed pane holding the tool windows of an anchor. */
    public JTabbedPane getAnchorPane(ToolWindowAnchor anchor) {
        return panes.get(anchor);
    }

    void select(ToolWindow toolWindow) {
        getAnchorPane(toolWindow.getAnchor()).setSelectedComponent(toolWindow.getComponent());
        activeId = toolWindow.getId();
    }

    boolean isSelected(ToolWindow toolWindow) {
        return getAnchorPane(toolWindow.getAnchor()).getSelectedComponent() == toolWindow.getComponent();
    }

    void setIcon(ToolWindow toolWindow) {
        JTabbedPane pane = getAnchorPane(toolWindow.getAnchor());
        int index = pane.indexOfComponent(toolWindow.getComponent());
        if (index >= 0) {
            pane.setIconAt(index, toolWindow.getIcon());
        }
    }

    private ToolWindow byComponent(Component component) {
        for (ToolWindow toolWindow : toolWindows.values()) {
            if (toolWindow.getComponent() == component) {
                return toolWindow;
            }
        }
        return null;
    }
}
