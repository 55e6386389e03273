/*
 * Opens the support-data collection dialog for the project of the triggering event each time the
 * action is invoked.
 */
package com.torlelin.STAintellij.ui.devices.collectdata;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.DialogWrapper;

public class SupportMenuAction extends AnAction {

    @Override
    public void actionPerformed(AnActionEvent event) {
        DialogWrapper dialogWrapper = new SupportData(event.getProject(), true);
        dialogWrapper.show();
    }
}
