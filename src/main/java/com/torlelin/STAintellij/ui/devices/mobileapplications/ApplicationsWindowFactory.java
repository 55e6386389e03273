/*
 * Builds the content of the Applications tool window. An ApplicationsWindow is made for the
 * project, and its component is wrapped in a Content titled Applications that is not lockable.
 * That Content is then added to the tool window and selected.
 */
package com.torlelin.STAintellij.ui.devices.mobileapplications;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

public class ApplicationsWindowFactory implements ToolWindowFactory, DumbAware {
    private static final String APPLICATIONS_WINDOW_ID = "Applications";

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ApplicationsWindow applicationsWindow = new ApplicationsWindow(project, toolWindow);
        ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
        Content content = contentFactory.createContent(applicationsWindow.getContent(), APPLICATIONS_WINDOW_ID, false);
        toolWindow.getContentManager().addContent(content);
        // Besides selecting the tab, this asks for the keyboard focus and forces it onto the new
        // content.
        toolWindow.getContentManager().setSelectedContent(content, true, true);
    }
}
