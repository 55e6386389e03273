// Stand-in for the IntelliJ Platform class com.intellij.ui.components.JBScrollPane: a JScrollPane.
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
}
