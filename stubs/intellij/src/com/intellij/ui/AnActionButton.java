// Stand-in for the IntelliJ Platform class com.intellij.ui.AnActionButton: a toolbar action with an icon, enabled or not.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AnActionButton extends AnAction {
    public AnActionButton(String text, Icon icon) {
        super(text, text, icon);
    }

    public void setEnabled(boolean enabled) {
        getTemplatePresentation().setEnabled(enabled);
    }

    /** The sandbox's toolbar buttons need no context component. */
    public void setContextComponent(JComponent contextComponent) {
    }
}
