// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.Presentation: an action's text, icon and
// enabled state; the sandbox's menu items and toolbar buttons follow it.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class Presentation {
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private String text;
    private Icon icon;
    private boolean enabled = true;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        changed();
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        changed();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changed();
    }

    /** Host side: told of each change. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }
}
