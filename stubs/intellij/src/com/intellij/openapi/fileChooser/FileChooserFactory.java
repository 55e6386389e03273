// Stand-in for the IntelliJ Platform class com.intellij.openapi.fileChooser.FileChooserFactory: makes file dialogs.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;

public class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory();

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
        // The project argument is ignored here; IntelliJ uses it to parent the dialog.
        return new FileSaverDialog(descriptor);
    }
}
