/*
 * Shows the plugin's installed version as disabled menu text for an action that does nothing when
 * clicked.
 */
package com.torlelin.STAintellij.ui;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.PluginId;

public class VersionAction extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        //Do nothing
    }

    @Override
    public void update(AnActionEvent e) {
        // The plugin is looked up by its registered ID on every update, so the label shows the
        // descriptor that is installed at that moment.
        IdeaPluginDescriptor plugin =
                PluginManager.getPlugin(PluginId.getId("com.intellij.STAintellij.intellij_plugin"));
        String pluginVersion = plugin.getVersion();
        e.getPresentation().setText("Version: " + pluginVersion);
        // Disabled so the entry reads as a label and not as a command.
        e.getPresentation().setEnabled(false);
    }

}
