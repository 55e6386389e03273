// Stand-in for the IntelliJ Platform class org.jetbrains.plugins.terminal.arrangement.TerminalWorkingDirectoryManager.
package org.jetbrains.plugins.terminal.arrangement;

import com.intellij.terminal.JBTerminalWidget;

import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class TerminalWorkingDirectoryManager {
    public static String getWorkingDirectory(JBTerminalWidget widget, String defaultValue) {
        // Gives the folder the shell started in, not the shell's current folder that the platform
        // reports.
        String directory = widget instanceof ShellTerminalWidget ? ((ShellTerminalWidget) widget).workingDirectory() : null;
        return directory != null ? directory : defaultValue;
    }
}
