// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileChooser.FileSaverDialog: a JFileChooser save dialog.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileSaverDialog {
    private final FileSaverDescriptor descriptor;

    FileSaverDialog(FileSaverDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public VirtualFileWrapper save(VirtualFile baseDir, String fileName) {
        JFileChooser chooser = new JFileChooser(baseDir == null ? null : new File(baseDir.getPath()));
        chooser.setDialogTitle(descriptor.getTitle());
        String[] extensions = descriptor.getFileExtensions();
        if (extensions.length > 0) {
            chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", extensions), extensions));
        }
        if (fileName != null) {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
        }
        // The dialog has no owner window here, whereas IntelliJ's save dialog is a modal
        // DialogWrapper shown over the project's frame.
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (extensions.length > 0 && !file.getName().endsWith("." + extensions[0])) {
            file = new File(file.getPath() + "." + extensions[0]);
        }
        return new VirtualFileWrapper(file);
    }
}
