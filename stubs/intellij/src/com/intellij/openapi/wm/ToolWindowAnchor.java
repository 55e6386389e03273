// Stand-in for the IntelliJ Platform class com.intellij.openapi.wm.ToolWindowAnchor: the side a tool window sits on.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
    public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
    public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");
    public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
    private final String text;

    private ToolWindowAnchor(String text) {
        this.text = text;
    }

    public static ToolWindowAnchor fromText(String text) {
        return text.equals("left") ? LEFT : text.equals("bottom") ? BOTTOM : RIGHT;
    }

    @Override
    public String toString() {
        return text;
    }
}
