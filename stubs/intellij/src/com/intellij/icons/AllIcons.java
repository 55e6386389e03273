// Stand-in for the IntelliJ Platform class com.intellij.icons.AllIcons: the platform icons the plug-in uses, as blank
// 16x16 placeholders.
package com.intellij.icons;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
    private static Icon blank() {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static final class Actions {
        public static final Icon Refresh = blank();
        public static final Icon Install = blank();
        public static final Icon Uninstall = blank();
        public static final Icon GC = blank();
        public static final Icon Upload = blank();
    }

    public static final class ToolbarDecorator {
        public static final Icon Export = blank();
    }

    public static final class RunConfigurations {
        public static final Icon Web_app = blank();
    }
}
