// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.io.FileUtil: file helpers over java.io.File.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;

public final class FileUtil {
    public static String getTempDirectory() {
        // The raw property, not made canonical as IntelliJ's getTempDirectory does.
        return System.getProperty("java.io.tmpdir");
    }

    public static boolean createDirectory(File dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    public static File createTempFile(File dir, String prefix, String suffix, boolean create, boolean deleteOnExit) throws IOException {
        createDirectory(dir);
        File file = File.createTempFile(prefix, suffix, dir);
        if (!create) {
            file.delete();
        }
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }
}
