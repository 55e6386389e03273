// Stand-in for the IntelliJ Platform class com.intellij.openapi.fileEditor.FileEditorManager: the sandbox's editor area, a
// JTabbedPane with a tab per open file, whose editor comes from the registered FileEditorProvider; switching tabs calls
// deselectNotify/selectNotify, closing a tab disposes its editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sandbox.Sandbox;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FileEditorManager {
    private final Project project;
    private final JTabbedPane tabs = new JTabbedPane();
    private final List<VirtualFile> files = new ArrayList<>();
    private final List<FileEditor> editors = new ArrayList<>();
    private FileEditor selected;

    public FileEditorManager(Project project) {
        this.project = project;
        tabs.addChangeListener(e -> selectionChanged());
    }

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    /**
     * focusEditor and searchForOpen are ignored here, while the platform uses focusEditor to
     * decide whether the editor takes the keyboard focus.
     */
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
        List<FileEditor> opened = new ArrayList<>();
        ApplicationManager.getApplication().invokeAndWait(() -> {
            int index = files.indexOf(file);
            if (index < 0) {
                // Only the first provider that accepts the file gives an editor here, while the
                // platform creates an editor from each provider that accepts it.
                FileEditorProvider provider = Sandbox.getFileEditorProviders().stream()
                        .filter(p -> p.accept(project, file)).findFirst().orElse(null);
                if (provider == null) {
                    return;
                }
                FileEditor editor = provider.createEditor(project, file);
                files.add(file);
                editors.add(editor);
                tabs.addTab(file.getName(), editor.getComponent());
                tabs.setTabComponentAt(tabs.getTabCount() - 1, tabHeader(file));
                index = files.size() - 1;
            }
            tabs.setSelectedIndex(index);
            opened.add(editors.get(index));
        });
        return opened.toArray(new FileEditor[0]);
    }

    public void closeFile(VirtualFile file) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
            int index = files.indexOf(file);
            if (index < 0) {
                return;
            }
            FileEditor editor = editors.remove(index);
            files.remove(index);
            if (editor == selected) {
                editor.deselectNotify();
                selected = null;
            }
            tabs.removeTabAt(index);
            Disposer.dispose(editor);
        });
    }

    /** Host side: the editor area. */
    public JComponent getComponent() {
        return tabs;
    }

    private JComponent tabHeader(VirtualFile file) {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        header.setOpaque(false);
        header.add(new JLabel(file.getName()));
        JButton close = new JButton("x");
        close.setToolTipText("Close " + file.getName());
        close.setBorder(null);
        close.setContentAreaFilled(false);
        close.addActionListener(e -> closeFile(file));
        header.add(close);
        return header;
    }

    private void selectionChanged() {
        int index = tabs.getSelectedIndex();
        FileEditor now = index >= 0 && index < editors.size() ? editors.get(index) : null;
        if (now == selected) {
            return;
        }
        if (selected != null) {
            selected.deselectNotify();
        }
        selected = now;
        if (now != null) {
            now.selectNotify();
        }
    }
}
