// Stand-in for the IntelliJ Platform class com.intellij.psi.PsiFileFactory: makes in-memory files.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

public class PsiFileFactory {
    public static PsiFileFactory getInstance(Project project) {
        return new PsiFileFactory();
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        return new PsiFile();
    }
}
