/*
 * Runs a shell command in the IDE's Terminal tool window. It reuses an existing shell tab whose
 * working directory matches the requested one, or else opens a new local shell tab in that
 * directory. run looks up the Terminal window and searches its tabs through the two
 * getRunningProcess overloads, checking the selected tab first and then every tab in order. It
 * then sends the command to the widget it found. isAvailable lets callers check the window before
 * calling run, and run returns null when there is no Terminal window or the command cannot be
 * sent.
 */
package com.torlelin.STAintellij;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;
import org.jetbrains.plugins.terminal.arrangement.TerminalWorkingDirectoryManager;

public class TerminalRunner {
    private static final Logger LOG = Logger.getInstance(TerminalRunner.class);
    private Project project;

    /**
     * Returns the widget the command was sent to, or null. tabTitle is used only when a new tab is
     * created; a reused tab keeps its own title.
     */
    public static ShellTerminalWidget run(@NotNull Project project, @Nullable String tabTitle, @NotNull String workingDir, @NotNull String command) {
        TerminalView terminalView = TerminalView.getInstance(project);
        ToolWindow terminalToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (terminalToolWindow == null) {
            return null;
        }
        ContentManager contentManager = terminalToolWindow.getContentManager();
        Pair<Content, ShellTerminalWidget> runningProcess = getRunningProcess(contentManager, workingDir);

        try {
            // When no tab matches, a new local shell starts in workingDir, so the command runs
            // there without any directory change.
            if (runningProcess == null) {
                ShellTerminalWidget widget = terminalView.createLocalShellWidget(workingDir, tabTitle);
                widget.executeCommand(command);
                return widget;
            } else {
                // On the reuse path the window is activated and the matching tab selected so the
                // output is visible, then the command is typed into that shell.
                terminalToolWindow.activate(null);
                contentManager.setSelectedContent(runningProcess.getLeft());
                runningProcess.getRight().executeCommand(command);
                return runningProcess.getRight();
            }
        } catch (IOException e) {
            LOG.warn("Cannot run command:" + command, e);
            return null;
        }
    }

    /**
     * True only if the Terminal tool window is registered and currently available; run itself
     * checks only that it is registered.
     */
    public static boolean isAvailable(@NotNull Project project) {
        ToolWindow terminalToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        return terminalToolWindow != null && terminalToolWindow.isAvailable();
    }

    /**
     * Prefers the selected tab, so a command goes to the tab being viewed when it matches. For
     * example, with tabs A and B both in workingDir and B selected, B is returned.
     */
    @Nullable
    private static Pair<Content, ShellTerminalWidget> getRunningProcess(@NotNull ContentManager manager, @NotNull String workingDir) {
        Content selectedContent = manager.getSelectedContent();

        if (selectedContent != null) {
            Pair<Content, ShellTerminalWidget> runningProcess = getRunningProcess(selectedContent, workingDir);

            if (runningProcess != null) {
                return runningProcess;
            }
        }

        // Falls back to the first tab in content order whose shell sits in workingDir; the
        // selected tab is checked again here but has already failed to match.
        return Arrays.stream(manager.getContents()).map(content -> getRunningProcess(content, workingDir)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Nullable
    private static Pair<Content, ShellTerminalWidget> getRunningProcess(@NotNull Content content, @NotNull String workingDir) {
        JBTerminalWidget widget = TerminalView.getWidgetByContent(content);
        // Tabs without a shell widget, including those with no widget at all, cannot take
        // executeCommand and are skipped.
        if (!(widget instanceof ShellTerminalWidget)) {
            return null;
        }

        ShellTerminalWidget terminalWidget = (ShellTerminalWidget) widget;
        // The shell's current directory is compared with plain string equality, so paths that
        // differ only by a trailing separator or by case do not match.
        String currentWorkingDir = TerminalWorkingDirectoryManager.getWorkingDirectory(terminalWidget, null);
        if (currentWorkingDir == null || !currentWorkingDir.equals(workingDir)) {
            return null;
        }

        return Pair.of(content, terminalWidget);
    }
}
