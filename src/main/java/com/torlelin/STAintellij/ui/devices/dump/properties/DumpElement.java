/*
 * Holds one dump element's visible attributes and a separate map of hidden attributes. It reads
 * geometry and the element type out of these maps. Geometry getters expect Double values and fall
 * back to 0 when a key is absent, and toString delegates naming to DumpUtils.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.torlelin.cloud.v2.dump.DumpUtils;

import java.awt.Dimension;
import java.util.HashMap;

public class DumpElement {
    private HashMap<String, Object> attributes = new HashMap<>();
    private HashMap<String, Object> hiddenAttributes = new HashMap<>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Object getHiddenAttribute(String name) {
        return hiddenAttributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void setHiddenAttribute(String name, Object value) {
        hiddenAttributes.put(name, value);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public HashMap<String, Object> getHiddenAttributes() {
        return hiddenAttributes;
    }

    public int getX() {
        // An absent key yields 0. A stored value that is not a Double throws ClassCastException.
        // intValue truncates, so 12.9 becomes 12.
        return ((Double) attributes.getOrDefault("x", 0.0)).intValue();
    }

    public int getY() {
        return ((Double) attributes.getOrDefault("y", 0.0)).intValue();
    }

    public int getHeight() {
        return ((Double) attributes.getOrDefault("height", 0.0)).intValue();
    }

    public int getWidth() {
        return ((Double) attributes.getOrDefault("width", 0.0)).intValue();
    }

    /**
     * Only checks that all four keys exist; it does not check their types or values.
     */
    public boolean hasCoordinates() {
        return attributes.containsKey("x") &&
                attributes.containsKey("y") &&
                attributes.containsKey("height") &&
                attributes.containsKey("width");
    }

    public Dimension getRectangle() {
        return new Dimension(getWidth(), getHeight());
    }

    public boolean hasArea() {
        // Uses the truncated sizes, so a width of 0.5 counts as 0 and gives false.
        return getWidth() != 0 && getHeight() != 0;
    }

    public com.torlelin.cloud.v2.dump.DumpNode.Type getDumpElementType() {
        // Without a hidden "dumpElementType" the type is NONINSTRUMENTED. Any other string must
        // match an enum constant name exactly, or valueOf throws IllegalArgumentException.
        return com.torlelin.cloud.v2.dump.DumpNode.Type.valueOf((String) hiddenAttributes.getOrDefault("dumpElementType", "NONINSTRUMENTED"));
    }


    @Override
    public String toString() {
        return DumpUtils.getNodeName(attributes);
    }

}
