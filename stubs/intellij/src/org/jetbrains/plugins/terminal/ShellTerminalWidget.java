// Stand-in for the IntelliJ Platform class org.jetbrains.plugins.terminal.ShellTerminalWidget: a real shell (bash, else
// /bin/sh) started in a working folder; commands go to its input, its output shows in a JTextArea; stop() ends the
// shell and what runs in it, close() also removes its Terminal tab.
package org.jetbrains.plugins.terminal;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ShellTerminalWidget extends JBTerminalWidget {
    private final Project project;
    private final String workingDirectory;
    private final Process process;
    private final JTextArea output = new JTextArea();

    ShellTerminalWidget(Project project, String workingDirectory) throws IOException {
        this.project = project;
        this.workingDirectory = workingDirectory;
        String shell = new File("/bin/bash").canExecute() ? "/bin/bash" : "/bin/sh";
        // Pipes, not a pty as in the platform widget: the shell runs non-interactive and prints no
        // prompt.
        process = new ProcessBuilder(shell).directory(new File(workingDirectory)).redirectErrorStream(true).start();
        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(output), BorderLayout.CENTER);
        Thread reader = new Thread(this::readOutput, "Terminal " + workingDirectory);
        reader.setDaemon(true);
        reader.start();
    }

    public void executeCommand(String command) throws IOException {
        // Echoes the command itself, since no terminal echoes input here.
        append("$ " + command + "\n");
        OutputStream shellInput = process.getOutputStream();
        shellInput.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        shellInput.flush();
    }

    /** True while the shell runs a command (has a child process). */
    public boolean hasRunningCommands() {
        return process.descendants().findAny().isPresent();
    }

    public void stop() {
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }

    public void close() {
        stop();
        ToolWindow terminal = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        Content content = terminal.getContentManager().getContent(this);
        if (content != null) {
            terminal.getContentManager().removeContent(content, true);
        }
    }

    /** Host side: the folder the shell was started in; null once the shell has ended. */
    public String workingDirectory() {
        return process.isAlive() ? workingDirectory : null;
    }

    private void readOutput() {
        char[] buffer = new char[4096];
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            for (int n; (n = reader.read(buffer)) > 0; ) {
                append(new String(buffer, 0, n));
            }
        } catch (IOException ignored) {
            // the shell was stopped
        }
        append("[process ended]\n");
    }

    private void append(String text) {
        SwingUtilities.invokeLater(() -> output.append(text));
    }
}
