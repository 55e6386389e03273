/*
 * Sets the status text on an IDE progress indicator and switches it between an indeterminate bar
 * and a determinate fraction.
 */
package com.torlelin.STAintellij.ui;

import com.intellij.openapi.progress.ProgressIndicator;

public class ExperiUIUtils {

    public static void updateProgressBar(ProgressIndicator progressIndicator, String statusMessage) {
        updateProgressBar(progressIndicator, statusMessage, -1D);
    }

    public static void updateProgressBar(ProgressIndicator progressIndicator, String statusMessage, double fraction) {
        progressIndicator.setText(statusMessage);
        // -1 acts as a sentinel: the two-argument overload passes it to get a bar that shows no
        // fraction.
        if (fraction == -1D) {
            progressIndicator.setIndeterminate(true);
        } else {
            progressIndicator.setIndeterminate(false);
            progressIndicator.setFraction(fraction);
        }
    }
}
