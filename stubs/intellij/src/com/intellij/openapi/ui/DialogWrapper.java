// Stand-in for the IntelliJ Platform class com.intellij.openapi.ui.DialogWrapper: a modal JDialog with the subclass's
// center panel and OK / Cancel buttons made from getOKAction() / getCancelAction().
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    protected final Disposable myDisposable = () -> {
    };
    private final JDialog dialog;
    private final Map<Action, JButton> buttons = new HashMap<>();
    private int exitCode = CANCEL_EXIT_CODE;
    private final Action okAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };
    private final Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };

    /**
     * The project is ignored here, while the platform uses it to choose the parent window; this
     * stub always takes the active window as the owner.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
        this(canBeParent);
    }

    protected DialogWrapper(boolean canBeParent) {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
    }

    /** Builds the dialog: the center panel and the buttons. */
    protected void init() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Only OK and Cancel are made here, while the platform builds the buttons from the
        // subclass's createActions().
        for (Action action : new Action[]{okAction, cancelAction}) {
            JButton button = new JButton(action);
            buttons.put(action, button);
            buttonPanel.add(button);
        }
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent center = createCenterPanel();
        if (center != null) {
            content.add(center, BorderLayout.CENTER);
        }
        content.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(buttons.get(okAction));
    }

    protected abstract JComponent createCenterPanel();

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /** Shows the modal dialog; returns once it is closed. */
    public void show() {
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    protected Action getOKAction() {
        return okAction;
    }

    protected Action getCancelAction() {
        return cancelAction;
    }

    protected JButton getButton(Action action) {
        return buttons.get(action);
    }

    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        dialog.dispose();
        Disposer.dispose(myDisposable);
    }

    public Window getWindow() {
        return dialog;
    }

    /** The sandbox's dialogs have no "do not ask again" box. */
    protected void processDoNotAskOnOk(int exitCode) {
    }
}
