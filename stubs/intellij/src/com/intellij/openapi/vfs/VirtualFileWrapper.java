// Stand-in for the IntelliJ Platform class com.intellij.openapi.vfs.VirtualFileWrapper: a chosen file that may not exist yet.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;

public class VirtualFileWrapper {
    private final File file;

    public VirtualFileWrapper(File file) {
        this.file = file;
    }

    public VirtualFile getVirtualFile(boolean createIfNotExist) {
        if (createIfNotExist && !file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    }
}
