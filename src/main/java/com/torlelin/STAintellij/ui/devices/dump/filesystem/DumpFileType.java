package com.torlelin.STAintellij.ui.devices.dump.filesystem;

import com.intellij.openapi.fileTypes.FileType;

/**
 * The file type of the saved device UI dumps ({@code .dump} files).
 */
public class DumpFileType implements FileType {
    public static final DumpFileType INSTANCE = new DumpFileType();

    private DumpFileType() {
    }
}
