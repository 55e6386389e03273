/*
 * Menu action whose click handler does no work; the class also holds a java.util.logging logger
 * named after the class.
 */
package com.torlelin.STAintellij;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.logging.Logger;

public class CloudMenuAction extends AnAction {
    final static Logger LOG = Logger.getLogger(CloudMenuAction.class.getName());


    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
    }
}
