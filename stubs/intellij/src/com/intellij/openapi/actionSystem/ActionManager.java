// Stand-in for the IntelliJ Platform class com.intellij.openapi.actionSystem.ActionManager: makes toolbars.
package com.intellij.openapi.actionSystem;

public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The place argument is ignored here, unlike the platform, which records it on the toolbar.
     */
    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbar(group, horizontal);
    }
}
