/*
 * Builds a panel with a BorderLayout and a search text field along its top edge. Both are public
 * fields for other classes to reach, and the panel is also returned as the root component.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DumpTreePanel {
    public JPanel dumpTreePanel;
    public JTextField dumpTreeTextField;

    public DumpTreePanel() {
        $$$setupUI$$$();
    }

    public void DumpPanel() {
    }

    private void init() {

    }

    private void $$$setupUI$$$() {
        dumpTreePanel = new JPanel();
        dumpTreePanel.setLayout(new BorderLayout(0, 0));
        dumpTreeTextField = new JTextField();
        dumpTreeTextField.setToolTipText("Search");
        dumpTreePanel.add(dumpTreeTextField, BorderLayout.NORTH);
    }
    public JComponent $$$getRootComponent$$$() {
        return dumpTreePanel;
    }
}
