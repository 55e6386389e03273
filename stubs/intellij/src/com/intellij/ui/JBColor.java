// Stand-in for the IntelliJ Platform class com.intellij.ui.JBColor: a color with a dark-theme variant (the sandbox uses the
// light one; the constants such as JBColor.GRAY are java.awt.Color's).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }
}
