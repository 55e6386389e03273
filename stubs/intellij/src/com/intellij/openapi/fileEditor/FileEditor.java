// Stand-in for the IntelliJ Platform interface com.intellij.openapi.fileEditor.FileEditor: an editor shown as a tab of the
// sandbox's editor area (FileEditorManager).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public interface FileEditor extends Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    void setState(FileEditorState state);

    boolean isModified();

    boolean isValid();

    void selectNotify();

    void deselectNotify();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    FileEditorLocation getCurrentLocation();
}
