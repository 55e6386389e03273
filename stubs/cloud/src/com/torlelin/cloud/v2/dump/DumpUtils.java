// Replacement for the cloud client library class com.torlelin.cloud.v2.dump.DumpUtils: the name the
// dump tree (and the unique XPath, as tag name) gives an element, and its icon kind.
package com.torlelin.cloud.v2.dump;

import java.util.Locale;
import java.util.Map;

public final class DumpUtils {
    private DumpUtils() {
    }

    /** The short class name: "android.widget.Button" gives "Button"; "node" when there is no class. */
    public static String getNodeName(Map<String, Object> attributes) {
        Object cls = attributes.get("class");
        if (cls == null || cls.toString().isEmpty()) {
            return "node";
        }
        String name = cls.toString();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static DumpIconType getNodeIconType(Map<String, Object> attributes, DumpNode.Type type) {
        String name = getNodeName(attributes).toLowerCase(Locale.ROOT);
        if (type == DumpNode.Type.WEB && name.equals("a")) {
            return DumpIconType.LINK;
        }
        if (name.contains("edittext") || name.contains("textfield") || name.contains("searchfield")
                || name.equals("xcuielementtypetextview") || name.equals("input") || name.equals("textarea")) {
            return DumpIconType.TEXT_FIELD;
        }
        if (name.contains("webview")) {
            return DumpIconType.WEB;
        }
        if (name.contains("button")) {
            return DumpIconType.BUTTON;
        }
        if (name.contains("switch") || name.contains("checkbox") || name.contains("toggle")) {
            return DumpIconType.SWITCH;
        }
        if (name.contains("slider") || name.contains("seekbar")) {
            return DumpIconType.SLIDER;
        }
        if (name.contains("image") || name.contains("icon")) {
            return DumpIconType.IMAGE;
        }
        if (name.contains("list") || name.contains("table") || name.contains("recycler") || name.contains("scroll")) {
            return DumpIconType.TABLE;
        }
        if (name.contains("text") || name.contains("label") || name.endsWith("cell") || name.matches("h[1-6]|p|span")) {
            return DumpIconType.LABEL;
        }
        if (name.contains("layout") || name.contains("view") || name.contains("window") || name.contains("bar")
                || name.contains("application") || name.contains("other") || name.equals("div")) {
            return DumpIconType.VIEW;
        }
        return DumpIconType.UNKNOWN;
    }
}
