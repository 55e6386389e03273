// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileEditor.FileEditor: an editor shown as a tab of the
// sandbox's editor area (FileEditorManager).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

public interface FileEditor extends Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    void selectNotify();

    void deselectNotify();
}
