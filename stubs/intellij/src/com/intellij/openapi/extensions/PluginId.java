// Stand-in for the IntelliJ Platform class com.intellij.openapi.extensions.PluginId: a plug-in's id.
package com.intellij.openapi.extensions;

public final class PluginId {
    private final String id;

    private PluginId(String id) {
        this.id = id;
    }

    public static PluginId getId(String id) {
        // A new object on each call, whereas IntelliJ keeps one instance per id string; compare
        // ids with equals, not ==.
        return new PluginId(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginId && ((PluginId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
