// Stand-in for the IntelliJ Platform interface com.intellij.util.messages.MessageBus: syncPublisher delivers each call to the
// handlers subscribed on this bus and on its child buses (the application bus is the parent of the project buses).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
    private static final Logger LOG = Logger.getInstance(MessageBus.class);
    private final List<MessageBus> children = new CopyOnWriteArrayList<>();
    final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();

    public MessageBus(MessageBus parent) {
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public MessageBusConnection connect() {
        MessageBusConnection connection = new MessageBusConnection(this);
        connections.add(connection);
        return connection;
    }

    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }

    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> cls = topic.getListenerClass();
        return cls.cast(Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(topic, args);
            }
            deliver(topic, method, args);
            return null;
        }));
    }

    private void deliver(Topic<?> topic, Method method, Object[] args) {
        method.setAccessible(true);
        for (MessageBusConnection connection : connections) {
            for (Object handler : connection.handlers(topic)) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    LOG.error("Listener of " + topic + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Every topic is passed on to child buses here; the platform does so only for topics whose
        // broadcast direction is toward children, the default.
        for (MessageBus child : children) {
            child.deliver(topic, method, args);
        }
    }
}
