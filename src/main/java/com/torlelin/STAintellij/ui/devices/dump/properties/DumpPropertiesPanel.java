/*
 * Lays out a dump's tree and properties table with a filter field, an "Instrumented" toggle and a
 * button that saves the selected property to a repository. Typing in, cutting from or pasting into
 * the filter field re-runs markFilteredElements. That method evaluates the text as XPath through
 * the tree's evaluator and selects the first match. The add button reads the selected table row as
 * a key and value and opens a JavaFX name dialog. It then stores the element with an XPath built
 * by createXPath and all of the current element's attributes as strings.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.dump.DumpEditor;
import com.torlelin.util.uniquexpath2.XpathOperationException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.TextInputDialog;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import org.jdesktop.swingx.JXButton;

public class DumpPropertiesPanel extends JBPanel {
    private static final Logger LOG = Logger.getInstance(DumpPropertiesPanel.class);

    /**
     * The icon is loaded from the classpath when the panel is created.
     */
    private final ImageIcon addToRepositoryIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/add_to_repo.png"));
    protected DumpEditor parent;
    DumpPropertiesTable dumpPropertiesTable;
    DumpPropertiesTree dumpPropertiesTree;

    VirtualFile virtualFile;
    JCheckBox instrumented = new JBCheckBox("Instrumented");
    JXButton addRepositoryButton = new JXButton();
    JBScrollPane tableScrollPane = new JBScrollPane();
    JBScrollPane treeScrollPane = new JBScrollPane();
    DumpTreePanel dumpTreePanel = new DumpTreePanel();
    /**
     * Holds the nodes matched by the last filter. It becomes an empty list when the field is empty
     * and null when the expression cannot be evaluated.
     */
    List<DumpTreeNode> filteredNodes = new ArrayList<>();


    /**
     * Stacks the checkbox, the button and a split pane vertically, with the tree above the table.
     * initComponents runs last because its listeners use the parent editor and the components
     * built here.
     */
    public DumpPropertiesPanel(DumpEditor parent) {
        this.parent = parent;
        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(boxLayout);
        addRepositoryButton.setIcon(addToRepositoryIcon);
        addRepositoryButton.setAlignmentX(JXButton.RIGHT_ALIGNMENT);
        addRepositoryButton.setAlignmentY(JXButton.TOP_ALIGNMENT);
        // The table and tree receive this panel so they can call back into it.
        dumpPropertiesTable = new DumpPropertiesTable(this);
        tableScrollPane.getViewport().add(dumpPropertiesTable);
        dumpPropertiesTree = new DumpPropertiesTree(this);
        treeScrollPane.getViewport().add(dumpPropertiesTree);
        dumpTreePanel.dumpTreePanel.add(treeScrollPane);
        add(instrumented);
        add(addRepositoryButton);
        JSplitPane panel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, dumpTreePanel.dumpTreePanel, tableScrollPane);
        panel.setDividerSize(3);
        panel.setDividerLocation(400);
        panel.setSize(getWidth(), getHeight());
        add(panel);
        initComponents();
    }

    //region Dialog Method

    private void addToRepositoryDialogBox(String title, String message, String Key, String Value) {
        // The dialog is a JavaFX control, so it is built and shown on the JavaFX application
        // thread.
        Platform.runLater(() -> {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(title);
                dialog.setHeaderText(message);
                // Pre-fills the name with the second-to-last dot segment of the file name plus the
                // value, e.g. "login.dump" with value "Submit" gives "login.Submit". The file name
                // needs at least one dot for this index to exist.
                String words[] = getVirtualFile().getName().split("\\.");
                dialog.getEditor().setText(words[words.length - 2] + "." + Value);
                Optional<String> result = dialog.showAndWait();
                // The text is read and checked before the dialog result is looked at, so a name
                // without a dot shows the error alert even when the dialog was cancelled.
                String text = dialog.getEditor().getText();
                String[] nameParts = text.split("\\.");
                // A valid name has at least two dot-separated parts, such as "login.Submit".
                if (nameParts.length < 2) {
                    Platform.runLater(() -> {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("ERROR");
                        alert.setHeaderText("ERROR");
                        alert.setContentText("Please give a valid name!");
                        alert.showAndWait();
                    });
                }
                else {
                    if (result.isPresent()) {
                        HashMap<String, String> properties = new HashMap<>();
                        // Each attribute is stored with String.valueOf, so null values become
                        // "null".
                        dumpPropertiesTable.getCurrentTableComponents().getAttributes().forEach((key, value) -> properties.put(key, String.valueOf(value)));
                        // The repository entry uses the typed name and an XPath matching the
                        // selected row's key and value.
                        STAIntellijController.INSTANCE().getRepositoryService().addRepositoryElement(text, createXPath(Key, Value), properties);
                    }
                }
        });
    }
    //endregion

    //region Init GUI Method
    private void initComponents() {
        addRepositoryButton.addActionListener(e -> {
            {
                // The button does nothing unless a table row is selected.
                if (!dumpPropertiesTable.getSelectionModel().isSelectionEmpty()) {
                    String title = "Element Name";
                    String message = "Please set the name for this element";
                    addToRepositoryDialogBox(title, message);
                }
            }
        });

        JPopupMenu popup = new JPopupMenu();
        // Cut and paste change the field's text, so they re-run the filter afterwards; copy leaves
        // the text alone and is used unchanged.
        Action paste = new DefaultEditorKit.PasteAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                markFilteredElements();
            }
        };
        paste.putValue(Action.NAME, "Paste");
        paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control V"));
        popup.add(paste);

        Action cut = new DefaultEditorKit.CutAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                super.actionPerformed(e);
                markFilteredElements();
            }
        };
        cut.putValue(Action.NAME, "Cut");
        cut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control X"));
        popup.add(cut);

        Action copy = new DefaultEditorKit.CopyAction();
        copy.putValue(Action.NAME, "Copy");
        copy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control C"));
        popup.add(copy);

        // The checkbox is enabled only when the editor allows non-instrumented dumps. It starts
        // selected only when that holds and the default dump is shown.
        instrumented.setEnabled(parent.nonInstrumentedEnabled());
        instrumented.setSelected(parent.nonInstrumentedEnabled() && parent.isDefaultDump());
        instrumented.addActionListener(e -> {
            // Switches the editor's dump to match the new checkbox state.
            parent.switchDump(instrumented.isSelected());
        });

        dumpTreePanel.dumpTreeTextField.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                showPopup(evt);
            }

            private void showPopup(MouseEvent evt) {
                // Shows the menu at the click point when the release is the platform's popup
                // trigger.
                if (evt.isPopupTrigger()) {
                    popup.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });

        dumpTreePanel.dumpTreeTextField.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
            @Override
            public void keyReleased(KeyEvent e) {
                // Every key release re-runs the filter, including keys that do not change the
                // text.
                markFilteredElements();
            }
        });
    }

    /**
     * Takes columns 0 and 1 of the selected row as key and value; a cast or index failure is
     * logged and gives false. The dialog itself runs later on the JavaFX thread, so errors inside
     * it are not caught here.
     */
    private boolean addToRepositoryDialogBox(String title, String message) {
        try {
            addToRepositoryDialogBox(title, message, (String) dumpPropertiesTable.getValueAt(dumpPropertiesTable.getSelectedRow(), 0),
                    (String) dumpPropertiesTable.getValueAt(dumpPropertiesTable.getSelectedRow(), 1));
            return true;
        } catch (Exception exception) {
            LOG.warn("Unable to load the repository Table." + "Reason:" + exception.getMessage());
            LOG.debug(exception);
            return false;
        }
    }

    //endregion

    //region Logic Methods

    void markFilteredElements() {
        // Evaluation runs on the IDE event thread. An empty field clears the matches. A failing
        // expression sets the matches to null and turns the text red, and the next evaluation
        // attempt resets the text to black.
        ApplicationManager.getApplication().invokeLater(() -> {
            try {
                if (getDumpTreeTextField().getText().isEmpty()) {
                    filteredNodes = new ArrayList<DumpTreeNode>();
                    dumpPropertiesTree.repaint();
                    return;
                }
                dumpTreePanel.dumpTreeTextField.setForeground(JBColor.BLACK);
                filteredNodes = getDumpPropertiesTree().evaluator.evaluate(getDumpTreeTextField().getText());
                if (filteredNodes.size() > 0) {
                    dumpPropertiesTree.selectTreeComponent(filteredNodes.get(0));
                }
            } catch (XpathOperationException e) {
                filteredNodes = null;
                dumpTreePanel.dumpTreeTextField.setForeground(JBColor.RED);
            }
        });
        // This repaint happens right away, before the queued evaluation runs.
        dumpPropertiesTree.repaint();
    }

    public String createXPath(String key, String value) {
        return "//*[@" + key + "=" + xpathLiteral(value) + "]";
    }

    // a value with an apostrophe goes in double quotes
    private static String xpathLiteral(String value) {
        // For example, it's becomes "it's" in double quotes, while ok becomes 'ok'.
        return value.contains("'") ? "\"" + value + "\"" : "'" + value + "'";
    }

    public String createXPath(List<Pair<String,String>> pairs) {
        StringBuilder builder = new StringBuilder();

        builder.append("//*");
        builder.append("[");
        for(Pair<String,String> pair: pairs) {
            builder.append("@");
            builder.append(pair.first);
            builder.append("=");
            builder.append(xpathLiteral(pair.second));
            builder.append(" and ");
        }
        // Deletes the trailing separator; 5 is the length of " and ".
        int index = builder.lastIndexOf(" and ");
        if(index != -1) {
            builder.delete(index, index + 5);
        }
        builder.append("]");

        return builder.toString();
    }
    //endregion

    //region Getters and Setters
    public DumpPropertiesTree getDumpPropertiesTree() {
        return dumpPropertiesTree;
    }

    public DumpPropertiesTable getDumpPropertiesTable() {
        return dumpPropertiesTable;
    }

    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    public void setVirtualFile(VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    public JTextField getDumpTreeTextField() {
        return dumpTreePanel.dumpTreeTextField;
    }

    public DumpEditor getParentEditor() {
        return parent;
    }
    //endregion
}
