// Stand-in for the IntelliJ Platform interface com.intellij.openapi.startup.StartupActivity: run once the project is open.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
    void runActivity(Project project);
}
