// Stand-in for the IntelliJ Platform class com.intellij.openapi.progress.ProgressManager: runs a task on a pooled thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JLabel;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private final JLabel statusLabel = new JLabel(" ");

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            ProgressIndicator indicator = new ProgressIndicator(task.getTitle(), statusLabel);
            try {
                task.run(indicator);
            } finally {
                indicator.finish();
            }
        });
    }

    /** Host side: the status line showing the running tasks' progress. */
    public JLabel getStatusLabel() {
        return statusLabel;
    }
}
