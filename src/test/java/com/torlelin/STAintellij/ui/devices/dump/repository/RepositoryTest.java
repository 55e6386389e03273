/*
 * Adds, edits, moves and deletes object-repository entries from one dump of the home screen taken
 * before all tests. It checks both the Repository tool window's JavaFX tree table and the per-page
 * text files in the project's pages folder. Names are given as "page.element": the part before the
 * dot becomes a page row and the rest an element row under it. The tests share the repository's
 * state and run in their declared order, and toolbar buttons are driven by dispatched mouse
 * clicks.
 */
package com.torlelin.STAintellij.ui.devices.dump.repository;

import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.ui.devices.dump.DumpEditorTest;
import com.torlelin.STAintellij.ui.devices.dump.objectProperties.ObjectPropertiesTable;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesPanel;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesTable;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNode;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.MapChangeListener;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import javax.swing.JTextField;

import org.jdesktop.swingx.JXButton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.torlelin.STAintellij.ui.devices.dump.DumpEditorTest.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The object repository filled from the Dump Tree tool window. The restart test runs last, since the dump
 * the others add from does not survive it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RepositoryTest extends SandboxTestBase {
    /**
     * The leading space matches how rows joins element, By and identification, so "notes" +
     * NOTES_TEXT equals a whole row.
     */
    static final String NOTES_TEXT = " XPath //*[@text='Notes']";
    static final String NOTES_ID = " XPath //*[@id='com.example.notes']";
    /**
     * The one dump panel all tests add elements from.
     */
    static DumpPropertiesPanel dump;
    static DumpTreeNode bar;
    static DumpTreeNode icon;
    static DumpTreeNode label;

    @BeforeAll
    static void takeDump() throws Exception {
        // Connecting, opening the device and dumping all happen once for the class.
        dump = DumpEditorTest.dump(DumpEditorTest.connectAndOpen("ak-admin-default-5f2c9e71", "Galaxy S21"));
        DumpTreeNode root = (DumpTreeNode) dump.getDumpPropertiesTree().getModel().getRoot(); // the home screen
        // Looked up by id for the bar and icon, and by text for the label.
        bar = node(root, "status_bar");
        icon = node(root, "com.example.notes");
        label = node(root, "Notes");
    }

    @Test
    @Order(1)
    void objectPropertiesXpathFromCheckedRows() throws Exception {
        // The text row is selected, so the new element is identified by an XPath on its text.
        add(label, "text", "home.notes");
        waitForRows("home", "notes" + NOTES_TEXT);
        select("notes");
        // Queued on the EDT because the dialog is modal.
        mouseClickLater(toolbarButton("Edit"));
        Dialog dialog = dialog("Object Properties");
        ObjectPropertiesTable table = find(dialog, ObjectPropertiesTable.class);
        JTextField expression = find(dialog, JTextField.class);
        String checked = onEdt(() -> {
            List<String> keys = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 0 holds the check mark and column 1 the property key.
                if ((Boolean) table.getValueAt(row, 0)) {
                    keys.add((String) table.getValueAt(row, 1));
                }
            }
            return keys + " " + expression.getText();
        });
        // Only the text row starts checked, matching the row chosen when adding.
        assertEquals("[text] //*[@text='Notes']", checked);
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if ("class".equals(table.getValueAt(row, 1))) {
                    // Checking the class row rewrites the expression field.
                    table.setValueAt(true, row, 0);
                }
            }
            return null;
        });
        String xpath = onEdt(expression::getText);
        assertTrue(xpath.contains("@class='android.widget.TextView'") && xpath.contains("@text='Notes'"), xpath);
        // The combined XPath must still match only the label in the dump tree.
        assertEquals(List.of(label), DumpEditorTest.filter(dump, xpath));
        clickLater(button(dialog, "OK"));
        waitForRows("home", "notes XPath " + xpath);
        // Each page-file line is element, By and identification separated by tabs, ending in a
        // newline.
        waitUntil("page file home.txt", () -> read("home.txt").equals("notes\tXPath\t" + xpath + "\n"));
    }

    @Test
    @Order(2)
    void deleteRemovesTheElementThenItsPage() throws Exception {
        // Both names share the page "bar", so they appear under one page row.
        add(bar, "id", "bar.status");
        add(icon, "id", "bar.icon");
        waitForRows("bar", "status XPath //*[@id='status_bar']", "icon" + NOTES_ID);
        // The recorder is installed before the edits it is to observe.
        List<Boolean> onFx = changesOnFx();
        // By follows the radio of Object Properties: id, then XPath again
        edit("icon", "ID", null);
        waitForRows("bar", "status XPath //*[@id='status_bar']", "icon id com.example.notes");
        // Choosing XPath with the id row checked gives back the id XPath.
        edit("icon", "XPath", "id");
        waitForRows("bar", "status XPath //*[@id='status_bar']", "icon" + NOTES_ID);
        waitUntil("page file bar.txt", () -> read("bar.txt").endsWith("\nicon\tXPath\t//*[@id='com.example.notes']\n"));
        select("icon");
        mouseClickLater(toolbarButton("Delete"));
        waitForRows("bar", "status XPath //*[@id='status_bar']");
        waitUntil("page file bar.txt", () -> read("bar.txt").equals("status\tXPath\t//*[@id='status_bar']\n"));
        select("status");
        mouseClickLater(toolbarButton("Delete"));
        // Deleting a page's last element removes the page row as well.
        waitFx("page bar removed", () -> !rows().contains("bar"));
        // At least one change must have been seen, and none off the JavaFX thread.
        assertTrue(!onFx.isEmpty() && !onFx.contains(false), "rows changed and refreshed on the JavaFX thread: " + onFx);
        // A page name can be reused once its page is gone.
        add(label, "text", "bar.label");
        waitForRows("bar", "label" + NOTES_TEXT);
    }

    @Test
    @Order(3)
    void elementsAreAddedMovedWrittenAndKeptAcrossRestarts() throws Exception {
        add(label, "text", "keep.first");
        add(icon, "id", "keep.second");
        waitForRows("keep", "first" + NOTES_TEXT, "second" + NOTES_ID);
        waitUntil("page file keep.txt", () -> read("keep.txt").equals("first\tXPath\t//*[@text='Notes']\nsecond\tXPath\t//*[@id='com.example.notes']\n"));
        // Move Down at the last row, and Move Down, Up and Delete with no row selected, change nothing
        select("second");
        // Snapshot to compare against after the clicks that must change nothing.
        List<String> rows = fx(RepositoryTest::rows);
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Swaps the JavaFX thread's uncaught-exception handler to collect any throw from the no-op
        // clicks. The old handler is returned so it can be put back.
        Thread.UncaughtExceptionHandler fxHandler = fx(() -> {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
            return handler;
        });
        JXButton down = toolbarButton("Move Down");
        // A synchronous click on the EDT: Move Down with the last row selected.
        onEdt(() -> mouseClick(down));
        TreeTableView<RepositoryElement> view = view();
        fx(() -> {
            // Clearing the selection makes the next three clicks act with no row selected.
            view.getSelectionModel().clearSelection();
            return null;
        });
        for (JXButton button : List.of(down, toolbarButton("Move Up"), toolbarButton("Delete"))) {
            onEdt(() -> mouseClick(button));
        }
        assertEquals(rows, fx(RepositoryTest::rows));
        fx(() -> {
            // Restores the handler saved before the clicks.
            Thread.currentThread().setUncaughtExceptionHandler(fxHandler);
            return null;
        });
        assertEquals(List.of(), thrown);
        select("first");
        mouseClickLater(toolbarButton("Move Down"));
        waitForRows("keep", "second" + NOTES_ID, "first" + NOTES_TEXT);
        // The page file must follow the new order.
        waitUntil("page file keep.txt reordered", () -> read("keep.txt").startsWith("second\t"));
        select("first");
        mouseClickLater(toolbarButton("Move Up"));
        waitForRows("keep", "first" + NOTES_TEXT, "second" + NOTES_ID);
        List<String> before = fx(RepositoryTest::rows);
        // Everything added earlier is lost past this point, which is why this test runs last.
        restartSandbox();
        // Rows are compared as they were just before the restart.
        waitFx("the repository reloaded as " + before, () -> rows().equals(before));
    }

    // ---- helpers

    /** Selects the element in the dump tree and the property row, then adds it to the repository under the name. */
    static void add(DumpTreeNode node, String key, String name) throws Exception {
        DumpPropertiesTable table = dump.getDumpPropertiesTable();
        // Selects the node in the dump tree, then the table row whose key matches; with no
        // matching key no row is selected.
        onEdt(() -> {
            dump.getDumpPropertiesTree().selectTreeComponent(node);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (key.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
        // The first JXButton in the dump panel is clicked to add the selected row.
        clickLater(find(dump, JXButton.class));
        waitFx("the element name dialog", () -> {
            for (javafx.stage.Window window : javafx.stage.Window.getWindows()) {
                // The name dialog is a JavaFX DialogPane. Its text field is found by style class,
                // filled in, and confirmed with OK.
                if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane pane) {
                    ((TextField) pane.lookup(".text-field")).setText(name);
                    ((Button) pane.lookupButton(ButtonType.OK)).fire();
                    return true;
                }
            }
            return false;
        });
    }

    /** Edit in the toolbar: in Object Properties, this radio and, if given, this property's row checked; OK. */
    static void edit(String element, String radio, String key) throws Exception {
        select(element);
        mouseClickLater(toolbarButton("Edit"));
        Dialog dialog = dialog("Object Properties");
        onEdt(() -> {
            // The radio is clicked like a button found by its text.
            button(dialog, radio).doClick();
            ObjectPropertiesTable table = find(dialog, ObjectPropertiesTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                // A null key matches no row, so only the radio changes.
                if (table.getValueAt(row, 1).equals(key)) {
                    table.setValueAt(true, row, 0);
                }
            }
            return null;
        });
        clickLater(button(dialog, "OK"));
        // Waits until OK has closed the dialog, so the next step sees the edit applied.
        waitUntil("Object Properties closed", () -> !dialog.isShowing());
    }

    static TreeTableView<RepositoryElement> view() throws Exception {
        JFXPanel panel = find(toolWindow("Repository"), JFXPanel.class);
        // The scene root is a Group whose first child is the repository's tree table; the cast is
        // unchecked.
        return fx(() -> (TreeTableView<RepositoryElement>) ((Group) panel.getScene().getRoot()).getChildren().get(0));
    }

    /** The rows the repository shows: a page's name, or an element as "element By Identification". */
    static List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        for (TreeItem<RepositoryElement> page : view().getRoot().getChildren()) {
            // Pages are the root's children and elements are their children, listed page first.
            rows.add(page.getValue().getName());
            for (TreeItem<RepositoryElement> item : page.getChildren()) {
                RepositoryElement element = item.getValue();
                rows.add(element.getElement() + " " + element.getBy() + " " + element.getIdentification());
            }
        }
        return rows;
    }

    /** Waits until the page shows just these rows. */
    static void waitForRows(String page, String... elements) throws Exception {
        List<String> expected = new ArrayList<>(List.of(page));
        expected.addAll(List.of(elements));
        waitFx("rows " + expected, () -> {
            List<String> rows = rows();
            // Element rows contain spaces and page names do not, so the scan stops at the next
            // page. For ["home", "notes XPath …", "keep"] and page home, start is 0 and end 2.
            int start = rows.indexOf(page);
            int end = start + 1;
            while (start >= 0 && end < rows.size() && rows.get(end).contains(" ")) {
                end++;
            }
            return start >= 0 && rows.subList(start, end).equals(expected);
        });
    }

    static void select(String element) throws Exception {
        TreeTableView<RepositoryElement> view = view();
        fx(() -> {
            for (TreeItem<RepositoryElement> page : view.getRoot().getChildren()) {
                // Calls select on every item with that element name, in every page.
                page.getChildren().stream().filter(item -> element.equals(item.getValue().getElement()))
                        .forEach(item -> view.getSelectionModel().select(item));
            }
            return null;
        });
    }

    /** A toolbar button of the Repository tool window: they act on a mouse click. */
    static JXButton toolbarButton(String tooltip) throws Exception {
        // Buttons are told apart only by their tooltip.
        return onEdt(() -> find(toolWindow("Repository"), JXButton.class, b -> tooltip.equals(b.getToolTipText())));
    }

    static void mouseClickLater(JXButton button) {
        // Queued so a modal dialog the click opens does not block the caller.
        javax.swing.SwingUtilities.invokeLater(() -> mouseClick(button));
    }

    static Void mouseClick(JXButton button) {
        // A left click at (5, 5) with no modifiers, dispatched directly to the button.
        button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        return null;
    }

    /** Records, for each change of the rows and each refresh of the repository, whether it is made on the JavaFX thread. */
    static List<Boolean> changesOnFx() throws Exception {
        TreeTableView<RepositoryElement> view = view();
        List<Boolean> onFx = new CopyOnWriteArrayList<>();
        fx(() -> {
            // Changes to the root's children count as row changes, and changes to the view's
            // property map count as refreshes.
            view.getRoot().addEventHandler(TreeItem.childrenModificationEvent(), event -> onFx.add(Platform.isFxApplicationThread()));
            view.getProperties().addListener((MapChangeListener<Object, Object>) change -> onFx.add(Platform.isFxApplicationThread()));
            return null;
        });
        return onFx;
    }

    static String read(String pageFile) {
        try {
            File file = new File(projectDir, "pages/" + pageFile);
            // A missing file reads as "", so a wait keeps polling instead of failing.
            return file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
