// Stand-in for the IntelliJ Platform class com.intellij.ide.plugins.PluginManager: finds the loaded plug-in (plugin.xml).
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.sandbox.Sandbox;

public class PluginManager {
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        IdeaPluginDescriptor descriptor = Sandbox.getPluginDescriptor();
        // Only the sandbox's own plug-in is found here; the platform also finds other installed
        // plug-ins.
        return descriptor.getPluginId().equals(id) ? descriptor : null;
    }
}
