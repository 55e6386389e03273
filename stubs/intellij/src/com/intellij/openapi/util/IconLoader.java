// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.IconLoader: loads an icon from the class path.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    public static Icon getIcon(String path) {
        return new ImageIcon(IconLoader.class.getResource(path));
    }
}
