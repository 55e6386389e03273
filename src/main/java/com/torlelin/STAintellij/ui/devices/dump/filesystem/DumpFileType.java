// Missing class of the plug-in, written for this project from its callers (the first commit lacks it).
package com.torlelin.STAintellij.ui.devices.dump.filesystem;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file type of the saved device UI dumps ({@code .dump} files).
 */
public class DumpFileType implements FileType {
    public static final DumpFileType INSTANCE = new DumpFileType();

    private DumpFileType() {
    }

    @NotNull
    @Override
    public String getName() {
        return "Dump";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Device UI dump";
    }

    @NotNull
    @Override
    public String getDefaultExtension() {
        return "dump";
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Nullable
    @Override
    public String getCharset(@NotNull VirtualFile file, @NotNull byte[] content) {
        return null;
    }
}
