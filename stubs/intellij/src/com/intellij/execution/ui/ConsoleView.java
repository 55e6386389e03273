// Stand-in for the IntelliJ Platform interface com.intellij.execution.ui.ConsoleView: a text console.
package com.intellij.execution.ui;

import javax.swing.JComponent;

public interface ConsoleView {
    void print(String text, ConsoleViewContentType contentType);

    JComponent getComponent();
}
