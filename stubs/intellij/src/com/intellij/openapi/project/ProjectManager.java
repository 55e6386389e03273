// Stand-in for the IntelliJ Platform class com.intellij.openapi.project.ProjectManager: project listeners, told when the
// host closes the project.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
    private final List<ProjectManagerListener> listeners = new CopyOnWriteArrayList<>();

    public static ProjectManager getInstance() {
        return ApplicationManager.getApplication().getService(ProjectManager.class);
    }

    public void addProjectManagerListener(ProjectManagerListener listener) {
        listeners.add(listener);
    }

    /** Host side: runs the listeners' projectClosing. */
    public void fireProjectClosing(Project project) {
        for (ProjectManagerListener listener : listeners) {
            listener.projectClosing(project);
        }
    }
}
