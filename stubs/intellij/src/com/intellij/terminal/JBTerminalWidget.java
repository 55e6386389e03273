// Stand-in for the IntelliJ Platform class com.intellij.terminal.JBTerminalWidget: the component of a terminal session
// (the sandbox's only kind is org.jetbrains.plugins.terminal.ShellTerminalWidget).
package com.intellij.terminal;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JBTerminalWidget extends JPanel {
    public JBTerminalWidget() {
        super(new BorderLayout());
    }
}
