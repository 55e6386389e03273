// Stand-in for the IntelliJ Platform interface com.intellij.ide.plugins.PluginStateListener: told of install and uninstall.
package com.intellij.ide.plugins;

public interface PluginStateListener {
    void install(IdeaPluginDescriptor descriptor);

    void uninstall(IdeaPluginDescriptor descriptor);
}
