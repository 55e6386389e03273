/*
 * Manages a right-anchored "Dump Tree" tool window that shows properties panels for dump editors,
 * keeping one panel attached at a time. createDumpPropertiesWindow registers the window on first
 * use and stores it in the shared toolWindow field, so it must run before the other methods, which
 * dereference that field. Panels taken out of the window are parked in contentHashMap under their
 * owning editor and re-attached when that editor is selected again. All window changes are queued
 * on the UI thread with invokeLater, so each try/catch only sees failures raised before queuing.
 */
package com.torlelin.STAintellij.controller;

import com.torlelin.STAintellij.ui.devices.dump.DumpEditor;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesPanel;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import java.util.HashMap;

import javax.swing.ImageIcon;

public class DumpPropertiesWindowController {

    private static final Logger LOG = Logger.getInstance(DumpPropertiesWindowController.class);

    /**
     * The icon image of the Dump Tree window
     */
    private final ImageIcon titleIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/dump.png"));
    /**
     * Set by createDumpPropertiesWindow and null until then.
     */
    ToolWindow toolWindow = null;
    ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
    /**
     * Holds panels taken out of the window, keyed by their editor; the select methods remove an
     * entry when they re-attach it.
     */
    HashMap<DumpEditor, Content> contentHashMap = new HashMap<>();


    public boolean createDumpPropertiesWindow(Project project, String deviceName, DumpTreeNode dumpRoot, DumpEditor dumpEditor) {
        try {
            if (project == null) {
                return false;
            }
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Dump Tree");
            // Registration runs on the UI thread, and invokeAndWait blocks this call until it
            // finishes, so toolWindow is set before the panel is built below.
            if (toolWindow == null) {
                ApplicationManager.getApplication()
                        .invokeAndWait(() -> {
                            toolWindow = ToolWindowManager.getInstance(project).
                                    registerToolWindow("Dump Tree", false, ToolWindowAnchor.RIGHT, true);
                            toolWindow.setIcon(titleIcon);
                            toolWindow.setToHideOnEmptyContent(true);
                        });
            }

            DumpPropertiesPanel dumpPropertiesPanel = new DumpPropertiesPanel(dumpEditor);
            dumpPropertiesPanel.setVirtualFile(dumpEditor.getVirtualFile());
            dumpPropertiesPanel.getDumpPropertiesTree().loadTreeComponents(dumpRoot);

            Content dumpPropertiesContent = contentFactory.createContent(dumpPropertiesPanel, deviceName, false);
            dumpPropertiesContent.setShouldDisposeContent(true);
            // The editor is the content's disposer, so disposing this content also disposes the
            // editor.
            dumpPropertiesContent.setDisposer(dumpEditor);
            dumpPropertiesContent.setCloseable(true);

            ApplicationManager.getApplication().invokeLater(() -> toolWindow.show(() -> {
                // The panel currently shown is parked under its editor and removed without
                // disposal (false), so the new panel replaces it as the only attached one. For
                // example, opening dumps for devices A and then B leaves B shown and A in the map.
                Content content = toolWindow.getContentManager().getSelectedContent();
                if (content != null) {
                    contentHashMap.put(((DumpPropertiesPanel) content.getComponent()).getParentEditor(), content);
                }
                toolWindow.getContentManager().addContent(dumpPropertiesContent);
                toolWindow.getContentManager().setSelectedContent(dumpPropertiesContent, true, true);
                if (content != null) {
                    toolWindow.getContentManager().removeContent(content, false);
                }
            }));

            return true;
        } catch (Exception e) {
            LOG.warn("Unable to load the device Table.Reason:" + e.getMessage());
            LOG.debug(e);
            return false;
        }
    }

    public void selectDumpTreeComponent(DumpEditor parentComponent, DumpTreeNode dumpRoot, DumpTreeNode selectedDumpNode) {
        try {
            ApplicationManager.getApplication().invokeLater(() -> toolWindow.show(() -> {
                boolean isDifferentEditor = false;
                Content content = toolWindow.getContentManager().getSelectedContent();
                Content dumpPropertiesContent;
                // For the same editor, its tree is reloaded in place. For a different editor, that
                // editor's parked panel is taken from the map and the current panel is parked in
                // its place.
                if (((DumpPropertiesPanel) content.getComponent()).getParentEditor().equals(parentComponent)) {
                    dumpPropertiesContent = content;
                } else {
                    dumpPropertiesContent = contentHashMap.remove(parentComponent);
                    isDifferentEditor = true;
                }
                // If a different editor has nothing parked, the window is left unchanged.
                if (dumpPropertiesContent != null) {
                    if (isDifferentEditor) {
                        contentHashMap.put(((DumpPropertiesPanel) content.getComponent()).getParentEditor(), content);
                    }
                    DumpPropertiesPanel dumpPropertiesPanel = (DumpPropertiesPanel) dumpPropertiesContent.getComponent();
                    // The tree is rebuilt from dumpRoot first, then selectedDumpNode is selected
                    // in it.
                    dumpPropertiesPanel.getDumpPropertiesTree().loadTreeComponents(dumpRoot);
                    dumpPropertiesPanel.getDumpPropertiesTree().selectTreeComponent(selectedDumpNode);
                    toolWindow.getContentManager().addContent(dumpPropertiesContent);
                    toolWindow.getContentManager().setSelectedContent(dumpPropertiesContent, true, true);
                    if (isDifferentEditor) {
                        toolWindow.getContentManager().removeContent(content, false);
                    }
                }
            }));
        } catch (Exception exception) {
            LOG.warn("Unable to load dump properties. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    public void selectDumpProperties(DumpEditor parentComponent) {
        try {
            ApplicationManager.getApplication().invokeLater(() -> toolWindow.show(() -> {
                // Re-attaches the editor's parked panel, if there is one, without detaching the
                // panel currently shown.
                Content dumpPropertiesContent = contentHashMap.remove(parentComponent);
                if (dumpPropertiesContent != null) {
                    toolWindow.getContentManager().addContent(dumpPropertiesContent);
                    toolWindow.getContentManager().setSelectedContent(dumpPropertiesContent, true, true);
                }
            }));
        } catch (Exception exception) {
            LOG.warn("Unable to load dump properties. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    public void deselectDumpProperties() {
        try {
            ApplicationManager.getApplication().invokeLater(() -> {
                // Parks the shown panel under its editor and detaches it without disposing it, so
                // selectDumpProperties can restore it later.
                Content content = toolWindow.getContentManager().getSelectedContent();
                if (content != null) {
                    contentHashMap.put(((DumpPropertiesPanel) content.getComponent()).getParentEditor(), content);
                    toolWindow.getContentManager().removeContent(content, false);
                }
            });
        } catch (Exception exception) {
            LOG.warn("Unable to load dump properties. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    public void closeDumpPropertiesWindow(DumpEditor parentComponent) {
        try {
            ApplicationManager.getApplication().invokeLater(() -> {
                // Drops the editor's parked panel. The window then hides on empty content only
                // when no panel is parked or attached.
                contentHashMap.remove(parentComponent);
                if (contentHashMap.size() > 0 || toolWindow.getContentManager().getContentCount() > 0) {
                    toolWindow.setToHideOnEmptyContent(false);
                } else {
                    toolWindow.setToHideOnEmptyContent(true);
                }
            });

        } catch (Exception e) {
            LOG.warn("Unable to load the device Table.Reason:" + e.getMessage());
            LOG.debug(e);
        }
    }

}
