/*
 * Startup activity that registers a plugin-installer state listener each time a project opens. The
 * listener logs install and uninstall events, and on uninstall it also asks the application
 * controller's cloud service to remove its cloud configuration.
 */
package com.torlelin.STAintellij;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginStateListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

public class IntelliJStartupActivity implements StartupActivity {

    private static final Logger LOG = Logger.getInstance(IntelliJStartupActivity.class);

    @Override
    public void runActivity(@NotNull Project project) {
        // Registration happens on every runActivity call, so opening several projects registers
        // several listeners.
        PluginInstaller.addStateListener(new PluginStateListener() {
            @Override
            public void install(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
                LOG.info("Installing the Experitest Cloud Service plugin");
            }

            @Override
            public void uninstall(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
                LOG.info("Uninstalling the Experitest Cloud Service plugin");
                STAIntellijController.INSTANCE().getCloudConnectService().uninstallCloudConfig();
            }
        });
    }
}
