/*
 * Tells the IDE which files get a DumpEditor: any file whose name ends in .dump, checked after
 * lower-casing, so a name such as TRACE.DUMP also matches.
 */
package com.torlelin.STAintellij.ui.devices.dump;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the {@code .dump} files in a {@link DumpEditor}.
 */
public class DumpEditorProvider implements FileEditorProvider, DumbAware {
    private static final String DUMP_EXTENSION = ".dump";

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        // Locale.ENGLISH stops the lower-casing from depending on the user's locale, where some
        // letters lower-case differently.
        return file.getName().toLowerCase(Locale.ENGLISH).endsWith(DUMP_EXTENSION);
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        return new DumpEditor(file, project);
    }
}
