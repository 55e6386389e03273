// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileTypes.FileType: a kind of file (plugin.xml fileType).
package com.intellij.openapi.fileTypes;

public interface FileType {
}
