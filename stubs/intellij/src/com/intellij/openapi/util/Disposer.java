// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.Disposer: disposes an object and the children registered to it.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();

    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
        }
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            children = CHILDREN.remove(disposable);
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                dispose(children.get(i));
            }
        }
        // A child disposed on its own stays in its parent's list here, so disposing the parent
        // disposes it again; the platform unlinks it.
        disposable.dispose();
    }
}
