// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileEditor.FileEditorProvider: makes the editor of the
// files it accepts (registered through plugin.xml's fileEditorProvider).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileEditorProvider {
    boolean accept(Project project, VirtualFile file);

    FileEditor createEditor(Project project, VirtualFile file);
}
