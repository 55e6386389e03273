// Missing class of the plug-in, written for this project from its callers (the first commit lacks it).
package com.torlelin.STAintellij.ui.devices.dump;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the editors that show a {@code .dump} file.
 */
public abstract class DumpBaseView extends UserDataHolderBase implements FileEditor {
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

    @NotNull
    @Override
    public String getName() {
        return "Dump";
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void selectNotify() {
    }

    @Override
    public void deselectNotify() {
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Nullable
    @Override
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Override
    public void dispose() {
    }
}
