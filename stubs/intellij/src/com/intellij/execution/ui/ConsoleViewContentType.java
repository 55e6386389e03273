// Stand-in for the IntelliJ Platform class com.intellij.execution.ui.ConsoleViewContentType: the kind of printed text.
package com.intellij.execution.ui;

public class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType();
}
