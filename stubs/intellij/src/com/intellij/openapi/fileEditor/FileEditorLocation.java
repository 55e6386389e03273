// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileEditor.FileEditorLocation.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
