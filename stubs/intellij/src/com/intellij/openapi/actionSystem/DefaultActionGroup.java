// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.DefaultActionGroup: a fixed list of actions.
package com.intellij.openapi.actionSystem;

public class DefaultActionGroup extends ActionGroup {
    private final AnAction[] actions;

    public DefaultActionGroup(AnAction... actions) {
        this.actions = actions;
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return actions.clone();
    }
}
