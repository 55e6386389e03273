// Stand-in for the IntelliJ Platform class com.intellij.ui.components.JBPanel: a JPanel.
package com.intellij.ui.components;

import javax.swing.JPanel;

public class JBPanel extends JPanel {
}
