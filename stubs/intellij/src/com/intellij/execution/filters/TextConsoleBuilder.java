// Stand-in for the IntelliJ Platform class com.intellij.execution.filters.TextConsoleBuilder: makes a console view.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;

public class TextConsoleBuilder {
    public ConsoleView getConsole() {
        return new ConsoleViewImpl();
    }
}
