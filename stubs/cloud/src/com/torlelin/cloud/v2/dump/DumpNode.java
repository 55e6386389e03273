// Replacement for the cloud client library class com.torlelin.cloud.v2.dump.DumpNode: the root of a
// device's UI dump as the cloud sends it (a JSON tree: class, text, id, x, y, width, height, visible,
// onScreen, dumpElementType, uniqueKeys, children).
package com.torlelin.cloud.v2.dump;

import com.google.gson.JsonObject;

public class DumpNode {
    /** Where an element comes from: the instrumented app, the OS accessibility layer, or a web page. */
    public enum Type { INSTRUMENTED, NONINSTRUMENTED, WEB }

    private final JsonObject tree;

    public DumpNode(JsonObject tree) {
        this.tree = tree;
    }

    public String toJSON() {
        return tree.toString();
    }
}
