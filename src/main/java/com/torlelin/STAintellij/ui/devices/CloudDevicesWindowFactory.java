/*
 * Supplies the content of the cloud devices tool window. When the IDE builds the window, it wraps
 * the component of a new CloudDevicesWindow in one content tab titled DEVICES_WINDOW_ID, adds it
 * and selects it. Because the factory is DumbAware, the window can open while indexing is running.
 */
package com.torlelin.STAintellij.ui.devices;

import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import org.jetbrains.annotations.NotNull;

public class CloudDevicesWindowFactory implements ToolWindowFactory, DumbAware {

    private static final String DEVICES_WINDOW_ID = "Cloud Devices";

    public CloudDevicesWindowFactory() {

    }

    @Override
    public void createToolWindowContent(@NotNull final Project project, @NotNull final ToolWindow toolWindow) {
        final CloudDevicesWindow cloudDevicesWindow = new CloudDevicesWindow(project, toolWindow);
        final ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
        Content devicesWindowContent = contentFactory.createContent(cloudDevicesWindow.getContent(), DEVICES_WINDOW_ID, false);
        toolWindow.getComponent().putClientProperty("HideIdLabel", "true");
        toolWindow.getContentManager().addContent(devicesWindowContent);
        // Selects the new content and requests focus, so the devices view is the active tab as
        // soon as the window is built.
        toolWindow.getContentManager().setSelectedContent(devicesWindowContent, true, true);


    }

}
