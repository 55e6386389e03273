// Stand-in for the IntelliJ Platform interface com.intellij.psi.PsiFile: an in-memory file of a file type (nothing reads it).
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public class PsiFile {
    private final String name;
    private final FileType fileType;
    private final String text;

    PsiFile(String name, FileType fileType, String text) {
        this.name = name;
        this.fileType = fileType;
        this.text = text;
    }

    @Override
    public String toString() {
        return name + " (" + fileType.getName() + ", " + text.length() + " characters)";
    }
}
