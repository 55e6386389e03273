// Stand-in for the IntelliJ Platform class com.intellij.execution.impl.ConsoleViewImpl: the console as a read-only JTextArea;
// like the real one, the console is its own component.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConsoleViewImpl extends JPanel implements ConsoleView {
    private final JTextArea text = new JTextArea();

    public ConsoleViewImpl() {
        super(new BorderLayout());
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    @Override
    public void print(String s, ConsoleViewContentType contentType) {
        SwingUtilities.invokeLater(() -> text.append(s));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
