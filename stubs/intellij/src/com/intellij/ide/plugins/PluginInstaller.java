// Stand-in for the IntelliJ Platform class com.intellij.ide.plugins.PluginInstaller: the plug-in state listeners, which the
// sandbox's "Uninstall Plug-in" runs.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginInstaller {
    private final List<PluginStateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(PluginStateListener listener) {
        ApplicationManager.getApplication().getService(PluginInstaller.class).listeners.add(listener);
    }

    /** Host side: runs the listeners' uninstall. */
    public static void fireUninstall(IdeaPluginDescriptor descriptor) {
        for (PluginStateListener listener : ApplicationManager.getApplication().getService(PluginInstaller.class).listeners) {
            listener.uninstall(descriptor);
        }
    }
}
