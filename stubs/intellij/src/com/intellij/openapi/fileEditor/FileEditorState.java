// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileEditor.FileEditorState.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
