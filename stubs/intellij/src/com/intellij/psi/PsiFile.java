// Stand-in for the IntelliJ Platform interface com.intellij.psi.PsiFile: a file made in memory (nothing reads it).
package com.intellij.psi;

/**
 * A class here, while IntelliJ's PsiFile is an interface.
 */
public class PsiFile {
}
