// Stand-in for the IntelliJ Platform class org.jetbrains.plugins.terminal.TerminalView: opens shell sessions as tabs of the
// host's "Terminal" tool window.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import java.io.IOException;

public class TerminalView {
    private final Project project;

    public TerminalView(Project project) {
        this.project = project;
    }

    public static TerminalView getInstance(Project project) {
        return project.getService(TerminalView.class);
    }

    public ShellTerminalWidget createLocalShellWidget(String workingDirectory, String tabName) throws IOException {
        ShellTerminalWidget widget = new ShellTerminalWidget(project, workingDirectory);
        ToolWindow terminal = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        Content content = ContentFactory.SERVICE.getInstance().createContent(widget, tabName == null ? "Local" : tabName, false);
        terminal.getContentManager().addContent(content);
        terminal.getContentManager().setSelectedContent(content);
        terminal.activate(null);
        return widget;
    }

    public static JBTerminalWidget getWidgetByContent(Content content) {
        return content.getComponent() instanceof JBTerminalWidget ? (JBTerminalWidget) content.getComponent() : null;
    }
}
