/*
 * Supplies the repository tool window's content when the IDE asks for it. It builds a
 * RepositoryWindow for the project, wraps that window's panel in a Content titled
 * REPOSITORY_WINDOW_ID, adds it and selects it. DumbAware allows the window to open while indexing
 * is running. Each call builds a new RepositoryWindow, and that window registers itself with the
 * shared RepositoryService.
 */
package com.torlelin.STAintellij.ui.devices.dump.repository;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

public class RepositoryWindowFactory implements ToolWindowFactory, DumbAware {
    private static final String REPOSITORY_WINDOW_ID = "RepositoryWindow";

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        RepositoryWindow repositoryWindow = new RepositoryWindow(project, toolWindow);
        ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
        Content content = contentFactory.createContent(repositoryWindow.getContent(), REPOSITORY_WINDOW_ID, false);
        toolWindow.getContentManager().addContent(content);
        // Selecting the content gives the new tab focus and makes it the visible content.
        toolWindow.getContentManager().setSelectedContent(content, true, true);
    }
}
