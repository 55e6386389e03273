// Stand-in for the IntelliJ Platform interface com.intellij.openapi.application.Application: the EDT, pooled threads,
// the application message bus, the application components and the application services (created once, state loaded).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class Application extends ComponentManager {
    private static final Logger LOG = Logger.getInstance(Application.class);
    private final MessageBus messageBus = new MessageBus(null);
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApplicationImpl pooled thread");
        thread.setDaemon(true);
        return thread;
    });

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** Runs on the EDT and waits; runs at once when already on the EDT. */
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
    }

    public void runWriteAction(Runnable action) {
        action.run();
    }

    public <T> T runWriteAction(Computable<T> computation) {
        return computation.compute();
    }

    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                LOG.error("Pooled task failed", t);
            }
        });
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /** An application service. */
    public <T> T getService(Class<T> cls) {
        return getService(cls, null);
    }

    /** Host side: the components and the services created so far. */
    public List<Object> getInstances() {
        List<Object> all;
        synchronized (components) {
            all = new ArrayList<>(components);
        }
        synchronized (services) {
            all.addAll(services.values());
        }
        return all;
    }
}
