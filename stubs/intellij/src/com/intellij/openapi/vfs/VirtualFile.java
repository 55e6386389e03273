// Stand-in for the IntelliJ Platform class com.intellij.openapi.vfs.VirtualFile: a file or folder of the local disk (java.io.File).
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        VirtualFile[] children = new VirtualFile[files == null ? 0 : files.length];
        for (int i = 0; i < children.length; i++) {
            children[i] = new VirtualFile(files[i]);
        }
        return children;
    }

    /**
     * Reads the disk at once, while the platform's file system may not see a file made outside the
     * IDE until a refresh.
     */
    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? new VirtualFile(child) : null;
    }

    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile()) {
            throw new IOException("File already exists: " + child);
        }
        return new VirtualFile(child);
    }

    public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
        VirtualFile child = findChild(name);
        return child != null ? child : createChildData(requestor, name);
    }

    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.mkdir()) {
            throw new IOException("Cannot create folder " + child);
        }
        return new VirtualFile(child);
    }

    /**
     * No write action is needed here, while the platform asserts one for changes such as writing
     * content, creating or deleting files.
     */
    public void setBinaryContent(byte[] content) throws IOException {
        Files.write(file.toPath(), content);
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public byte[] contentsToByteArray(boolean cacheContent) throws IOException {
        return contentsToByteArray();
    }

    public void delete(Object requestor) throws IOException {
        Files.delete(file.toPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
