// Stand-in for the IntelliJ Platform class com.intellij.openapi.fileChooser.FileSaverDescriptor: title and extensions of a save dialog.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor {
    private final String title;
    private final String[] extensions;

    public FileSaverDescriptor(String title, String description, String... extensions) {
        this.title = title;
        this.extensions = extensions;
    }

    public String getTitle() {
        return title;
    }

    public String[] getFileExtensions() {
        return extensions;
    }
}
