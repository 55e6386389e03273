// Stand-in for the IntelliJ Platform enum com.intellij.openapi.fileEditor.FileEditorPolicy (the sandbox has no default editor).
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    HIDE_DEFAULT_EDITOR
}
