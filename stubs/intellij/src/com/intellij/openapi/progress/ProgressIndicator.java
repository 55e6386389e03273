// Stand-in for the IntelliJ Platform interface com.intellij.openapi.progress.ProgressIndicator: a background task's progress,
// shown in the sandbox window's status line.
package com.intellij.openapi.progress;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ProgressIndicator {
    private final String title;
    private final JLabel status;
    private String text = "";
    private double fraction;
    private boolean indeterminate = true;

    /**
     * All indicators write one shared status label, so with two tasks running the latest update
     * wins, while the platform lists each background task.
     */
    ProgressIndicator(String title, JLabel status) {
        this.title = title;
        this.status = status;
        show();
    }

    public void setText(String text) {
        this.text = text;
        show();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        show();
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
        show();
    }

    void finish() {
        SwingUtilities.invokeLater(() -> status.setText(" "));
    }

    private void show() {
        String line = title + ": " + text + (indeterminate ? "" : " (" + Math.round(fraction * 100) + "%)");
        SwingUtilities.invokeLater(() -> status.setText(line));
    }
}
