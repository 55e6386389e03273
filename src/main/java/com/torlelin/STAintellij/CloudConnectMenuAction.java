/*
 * Menu action that logs a message and then opens the Cloud Connect dialog for the project of the
 * triggering event.
 */
package com.torlelin.STAintellij;

import com.torlelin.STAintellij.ui.login.CloudConnectDialog;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.DialogWrapper;

public class CloudConnectMenuAction extends AnAction {

    private static final Logger LOG = Logger.getInstance(CloudConnectMenuAction.class);

    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        LOG.info("Opening the Cloud Connect...");
        // getProject() returns null when the action fires with no project open, and that null is
        // passed to the dialog unchanged.
        DialogWrapper dialog = new CloudConnectDialog(anActionEvent.getProject(), true);
        dialog.show();
    }

}
