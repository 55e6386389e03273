// Stand-in for the IntelliJ Platform class com.intellij.openapi.wm.ex.ToolWindowManagerEx: the tool-window manager with listeners.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

public class ToolWindowManagerEx extends ToolWindowManager {
    public ToolWindowManagerEx(Project project) {
        super(project);
    }

    public static ToolWindowManagerEx getInstanceEx(Project project) {
        return project.getService(ToolWindowManagerEx.class);
    }

    public void addToolWindowManagerListener(ToolWindowManagerListener listener) {
        listeners.add(listener);
    }
}
