// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.DefaultCompactActionGroup.
package com.intellij.openapi.actionSystem;

public class DefaultCompactActionGroup extends DefaultActionGroup {
    public DefaultCompactActionGroup(AnAction... actions) {
        super(actions);
    }
}
