// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.Separator: a separator between actions.
package com.intellij.openapi.actionSystem;

public class Separator extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
