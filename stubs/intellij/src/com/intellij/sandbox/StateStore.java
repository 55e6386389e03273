// Part of the IntelliJ Platform stand-in (the host's part): creates components and services, and keeps the state of each
// PersistentStateComponent as JSON in PathManager.getConfigPath()/options/<@State name>.json.
package com.intellij.sandbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StateStore {
    private static final Logger LOG = Logger.getInstance(StateStore.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Calls the constructor taking the argument if there is one (and the argument is given), else the no-argument one. */
    public static <T> T newInstance(Class<T> cls, Object argument) {
        try {
            Constructor<?> chosen = null;
            for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (argument != null && types.length == 1 && types[0].isInstance(argument)) {
                    chosen = constructor;
                    break;
                }
                if (types.length == 0) {
                    chosen = constructor;
                }
            }
            if (chosen == null) {
                throw new IllegalStateException("No usable constructor in " + cls);
            }
            chosen.setAccessible(true);
            return cls.cast(chosen.getParameterCount() == 0 ? chosen.newInstance() : chosen.newInstance(argument));
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static void load(Object component) {
        File file = file(component);
        if (file == null) {
            return;
        }
        PersistentStateComponent<Object> stateComponent = (PersistentStateComponent<Object>) component;
        Object state = null;
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                state = GSON.fromJson(reader, stateType(component.getClass()));
            } catch (Exception e) {
                LOG.warn("Cannot read the state " + file, e);
            }
        }
        try {
            if (state != null) {
                stateComponent.loadState(state);
            } else {
                stateComponent.noStateLoaded();
            }
        } catch (RuntimeException e) {
            LOG.error("Loading the state of " + component.getClass().getName() + " failed", e);
        }
    }

    public static void save(Object component) {
        File file = file(component);
        if (file == null) {
            return;
        }
        Object state = ((PersistentStateComponent<?>) component).getState();
        if (state == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(state, writer);
        } catch (Exception e) {
            LOG.warn("Cannot write the state " + file, e);
        }
    }

    private static File file(Object component) {
        State state = component.getClass().getAnnotation(State.class);
        if (!(component instanceof PersistentStateComponent) || state == null) {
            return null;
        }
        // Kept as JSON in a file named after @State's name, whereas IntelliJ writes XML into the
        // file that the @Storage annotation names.
        return new File(PathManager.getConfigPath(), "options/" + state.name() + ".json");
    }

    /** The type argument T of the class's PersistentStateComponent<T>. */
    private static Type stateType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == PersistentStateComponent.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        throw new IllegalStateException("No state type in " + cls);
    }
}
