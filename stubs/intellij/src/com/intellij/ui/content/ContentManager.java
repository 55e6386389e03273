// Stand-in for the IntelliJ Platform interface com.intellij.ui.content.ContentManager: a tool window's contents as the
// tabs of a JTabbedPane (changed on the EDT).
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ContentManager {
    private final List<Content> contents = new CopyOnWriteArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);

    public JComponent getComponent() {
        return tabs;
    }

    public ContentFactory getFactory() {
        return ContentFactory.SERVICE.getInstance();
    }

    public void addContent(Content content) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
            if (!contents.contains(content)) {
                contents.add(content);
                tabs.addTab(content.getDisplayName(), content.getComponent());
            }
        });
    }

    /**
     * Returns true even when the content is not a tab here, and disposes it either way; the
     * platform's manager reports whether it removed the content.
     */
    public boolean removeContent(Content content, boolean dispose) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
            int index = contents.indexOf(content);
            if (index >= 0) {
                contents.remove(index);
                tabs.removeTabAt(index);
            }
        });
        if (dispose && content.getDisposer() != null) {
            Disposer.dispose(content.getDisposer());
        }
        return true;
    }

    public void setSelectedContent(Content content) {
        ApplicationManager.getApplication().invokeAndWait(() -> {
            int index = contents.indexOf(content);
            if (index >= 0) {
                tabs.setSelectedIndex(index);
            }
        });
    }

    /**
     * Here requestFocus and forcedFocus are ignored; the platform can move focus to the selected
     * content.
     */
    public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus) {
        setSelectedContent(content);
    }

    public Content getSelectedContent() {
        int index = tabs.getSelectedIndex();
        return index >= 0 && index < contents.size() ? contents.get(index) : null;
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public int getContentCount() {
        return contents.size();
    }

    public Content getContent(JComponent component) {
        for (Content content : contents) {
            if (content.getComponent() == component) {
                return content;
            }
        }
        return null;
    }

    public Content findContent(String displayName) {
        for (Content content : contents) {
            if (content.getDisplayName().equals(displayName)) {
                return content;
            }
        }
        return null;
    }
}
