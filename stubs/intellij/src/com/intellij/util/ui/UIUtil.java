// Stand-in for the IntelliJ Platform class com.intellij.util.ui.UIUtil: UI helpers.
package com.intellij.util.ui;

import java.awt.Color;

public final class UIUtil {
    /** The color scaled by factor, with the given opacity (0 to 1). */
    public static Color shade(Color color, double factor, double alpha) {
        return new Color(
                (int) Math.min(255, Math.round(color.getRed() * factor)),
                (int) Math.min(255, Math.round(color.getGreen() * factor)),
                (int) Math.min(255, Math.round(color.getBlue() * factor)),
                (int) Math.round(alpha * 255));
    }
}
