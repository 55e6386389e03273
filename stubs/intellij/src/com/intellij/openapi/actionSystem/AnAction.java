// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.AnAction: a menu or toolbar action.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    /**
     * The description is ignored here, while the platform stores it in the presentation.
     */
    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setIcon(icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);
}
