// Stand-in for the IntelliJ Platform interface com.intellij.openapi.project.Project: the opened project folder, its
// components, its message bus (a child of the application's) and its project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;

import java.io.File;

public class Project extends ComponentManager {
    private final File baseDir;
    private final MessageBus messageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());

    public Project(File baseDir) {
        this.baseDir = baseDir.getAbsoluteFile();
    }

    public VirtualFile getBaseDir() {
        return new VirtualFile(baseDir);
    }

    public String getBasePath() {
        return baseDir.getPath();
    }

    public String getName() {
        return baseDir.getName();
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /** A project-level service, created once with this project as constructor argument. */
    public <T> T getService(Class<T> cls) {
        return getService(cls, this);
    }
}
