// Stand-in for the IntelliJ Platform interface com.intellij.openapi.project.VetoableProjectManagerListener.
package com.intellij.openapi.project;

public interface VetoableProjectManagerListener extends ProjectManagerListener {
    boolean canClose(Project project);
}
