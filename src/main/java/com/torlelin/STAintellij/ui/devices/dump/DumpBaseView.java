/*
 * Keeps the file and the project an editor was opened for. Gives empty bodies for the FileEditor
 * select, deselect and dispose callbacks, so a subclass overrides only those it needs.
 */
package com.torlelin.STAintellij.ui.devices.dump;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The base of the editors that show a {@code .dump} file.
 */
public abstract class DumpBaseView implements FileEditor {
    private final VirtualFile virtualFile;
    private final Project project;

    public DumpBaseView(VirtualFile virtualFile, Project project) {
        this.virtualFile = virtualFile;
        this.project = project;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void selectNotify() {
    }

    @Override
    public void deselectNotify() {
    }

    @Override
    public void dispose() {
    }
}
