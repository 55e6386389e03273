// Stand-in for the IntelliJ Platform interface com.intellij.openapi.actionSystem.ActionToolbar: a JToolBar with a button per
// action of a group; each button follows its action's presentation and fires actionPerformed.
package com.intellij.openapi.actionSystem;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ActionToolbar {
    private final JToolBar toolBar;

    ActionToolbar(ActionGroup group, boolean horizontal) {
        toolBar = new JToolBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        // Unlike the platform toolbar, this stub never calls each action's update(), so a button
        // follows only direct changes to the template presentation.
        for (AnAction action : group.getChildren(null)) {
            if (action instanceof Separator) {
                toolBar.addSeparator();
                continue;
            }
            Presentation presentation = action.getTemplatePresentation();
            JButton button = new JButton(presentation.getIcon());
            Runnable sync = () -> {
                button.setToolTipText(presentation.getText());
                button.setEnabled(presentation.isEnabled());
            };
            sync.run();
            presentation.addListener(() -> SwingUtilities.invokeLater(sync));
            button.addActionListener(e -> action.actionPerformed(new AnActionEvent(null, presentation)));
            toolBar.add(button);
        }
    }

    public JComponent getComponent() {
        return toolBar;
    }
}
