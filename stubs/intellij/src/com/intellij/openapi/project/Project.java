// Stand-in for the IntelliJ Platform interface com.intellij.openapi.project.Project: the opened project folder, its
// components, its message bus (a child of the application's) and its project-level services.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sandbox.StateStore;
import com.intellij.util.messages.MessageBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Project {
    private final File baseDir;
    private final MessageBus messageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
    private final List<Object> components = new ArrayList<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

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

    public <T> T getComponent(Class<T> cls) {
        synchronized (components) {
            for (Object component : components) {
                if (cls.isInstance(component)) {
                    return cls.cast(component);
                }
            }
        }
        return null;
    }

    /** Host side: registers a project component. */
    public void addComponent(Object component) {
        synchronized (components) {
            components.add(component);
        }
    }

    /** A project-level service, created once with this project as constructor argument. */
    public <T> T getService(Class<T> cls) {
        synchronized (services) {
            Object service = services.get(cls);
            if (service == null) {
                service = StateStore.newInstance(cls, this);
                services.put(cls, service);
            }
            return cls.cast(service);
        }
    }
}
