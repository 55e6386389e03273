// Stand-in for the IntelliJ Platform interface com.intellij.ide.plugins.IdeaPluginDescriptor: id, name and version from plugin.xml.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/**
 * This is a class with a constructor here, unlike the platform, where IdeaPluginDescriptor is an
 * interface.
 */
public class IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final String name;
    private final String version;

    public IdeaPluginDescriptor(PluginId pluginId, String name, String version) {
        this.pluginId = pluginId;
        this.name = name;
        this.version = version;
    }

    public PluginId getPluginId() {
        return pluginId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
