// Stand-in for the IntelliJ Platform class com.intellij.openapi.progress.Task: work that ProgressManager runs.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    private final String title;

    /**
     * The project argument is ignored here, while the platform Task keeps it.
     */
    protected Task(Project project, String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void run(ProgressIndicator indicator);

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }
    }
}
