// Stand-in for the IntelliJ Platform interface com.intellij.openapi.project.ProjectManagerListener.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectClosing(Project project) {
    }
}
