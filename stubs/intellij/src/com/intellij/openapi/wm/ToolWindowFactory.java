// Stand-in for the IntelliJ Platform interface com.intellij.openapi.wm.ToolWindowFactory: fills a tool window declared in plugin.xml.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);
}
