// Stand-in for the IntelliJ Platform interface com.intellij.openapi.components.ComponentManager: the components and the
// services (created once, a private constructor too, stored state loaded) that the application and a project hold.
package com.intellij.openapi.components;

import com.intellij.sandbox.StateStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentManager {
    protected final List<Object> components = new ArrayList<>();
    protected final Map<Class<?>, Object> services = new LinkedHashMap<>();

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

    /** Host side: registers a component. */
    public void addComponent(Object component) {
        synchronized (components) {
            components.add(component);
        }
    }

    protected <T> T getService(Class<T> cls, Object constructorArgument) {
        synchronized (services) {
            Object service = services.get(cls);
            if (service == null) {
                // Here any class is built on first request; the platform gives only services that
                // are registered or annotated as light services.
                service = StateStore.newInstance(cls, constructorArgument);
                services.put(cls, service);
                StateStore.load(service);
            }
            return cls.cast(service);
        }
    }
}
