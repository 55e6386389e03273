/*
 * Drives the dump feature end to end in a sandboxed IDE against one connected device. Clicking the
 * first device widget takes a dump, and the helpers find its Dump Tree tool-window panel by
 * waiting for a selected panel other than the one shown before. Tests then work through that
 * panel's tree, properties table and XPath field, and through its parent editor. JavaFX fields of
 * the editor are read on the JavaFX thread via fx, and Swing parts are touched on the EDT via
 * onEdt. All tests share one device panel opened once, so any test that leaves the home screen
 * clicks the second widget in a finally block.
 */
package com.torlelin.STAintellij.ui.devices.dump;

import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFile;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpNode;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpElement;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesPanel;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesTable;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpPropertiesTree;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNode;
import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.google.gson.JsonObject;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javafx.embed.swing.JFXPanel;
import javafx.event.EventType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The UI dump of an open device, its editor, the Dump Tree tool window, the XPath tools and saving. */
public class DumpEditorTest extends SandboxTestBase {
    /**
     * Device identifier handed to getDeviceConnection to reach the raw connection that receives
     * taps, key presses and URL launches.
     */
    static final String UID = "R58N70ABCDE"; // Galaxy S21: a home screen with status bar, Notes icon and label
    /**
     * Set once before any test runs and shared by all of them, so a test that changes the device
     * screen must put it back.
     */
    static DevicePanel devicePanel;

    @BeforeAll
    static void openGalaxy() throws Exception {
        // connectAndOpen blocks until the cloud connection reports connected, then opens the
        // device by its display name.
        devicePanel = connectAndOpen("ak-admin-default-5f2c9e71", "Galaxy S21");
    }

    @Test
    void dumpShowsEditorAndTreeAndSelectsBothWays() throws Exception {
        DumpPropertiesPanel panel = dump(devicePanel);
        DumpEditor editor = panel.getParentEditor();
        DumpPropertiesTree tree = panel.getDumpPropertiesTree();
        DumpTreeNode root = root(panel);
        // The editor's component must be one of the tabs of the editor area; the lookup is a Swing
        // call, so it runs on the EDT.
        assertTrue(onEdt(() -> editorArea().indexOfComponent(editor.getComponent()) >= 0), "dump editor in the editor area");
        // Read on the JavaFX thread because the editor keeps its screen size there.
        assertEquals(new Dimension(360, 760), fx(() -> editor.deviceScreenSize), "the device's screenshot");
        // the dump JSON as a tree and a rectangle per element; the hidden keys are not properties
        assertEquals("android.widget.FrameLayout", root.getDumpElement().getAttribute("class"));
        // The root's three children are the status bar, the icon and the label, none with children
        // of its own.
        assertEquals(3, root.getChildCount());
        DumpTreeNode label = node(root, "Notes");
        // Relies on the dump listing the icon directly before its label.
        DumpTreeNode icon = (DumpTreeNode) label.getPreviousSibling();
        assertEquals("com.example.notes", icon.getDumpElement().getAttribute("id"));
        // Four rectangles, one per element: the root plus its three children.
        assertEquals(4, fx(() -> editor.nodeToRectangle.size()));
        // a click on the label in the editor selects it in the tree, which shows its properties
        click(editor, label);
        // Polled because the click is handled on the JavaFX thread and reaches the Swing tree
        // later.
        waitUntil("label selected in the tree", () -> tree.getLastSelectedPathComponent() == label);
        DumpPropertiesTable table = panel.getDumpPropertiesTable();
        List<String> keys = onEdt(() -> keys(table));
        assertTrue(keys.containsAll(List.of("class", "text", "x", "y", "width", "height")), keys.toString());
        assertFalse(keys.contains("dumpElementType") || keys.contains("uniqueKeys"), keys.toString());
        // Column 1 holds the value of the row whose key in column 0 is "text".
        assertEquals("Notes", onEdt(() -> table.getValueAt(keys.indexOf("text"), 1)));
        // selecting the icon in the tree selects its rectangle in the editor
        onEdt(() -> {
            tree.selectTreeComponent(icon);
            return null;
        });
        // selectedNode wraps the element, so its getElement is compared by identity with the tree
        // node.
        waitUntil("icon selected in the editor", () -> editor.selectedNode != null && editor.selectedNode.getElement() == icon);
    }

    @Test
    void dumpNodesOrderByPlaceThenLargerFirst() {
        // The helper sets only width and height, so every node sits at the same place and only
        // size can order them.
        DumpNode small = dumpNode(10, 20), tallNarrow = dumpNode(5, 40), wideShort = dumpNode(40, 5);
        // Equal sizes compare as 0.
        assertEquals(0, small.compareTo(dumpNode(10, 20)));
        // A 40x40 node must sort before a 10x20 one, with the opposite sign when the operands
        // swap.
        assertTrue(dumpNode(40, 40).compareTo(small) < 0 && small.compareTo(dumpNode(40, 40)) > 0);
        // 5x40 and 40x5 both cover 200 square units. The test fixes no order between them, only
        // that swapping the operands flips the sign.
        assertEquals(-Integer.signum(tallNarrow.compareTo(wideShort)), Integer.signum(wideShort.compareTo(tallNarrow)));
    }

    @Test
    void xpathFilterUniqueXpathAndCopyRows() throws Exception {
        DumpPropertiesPanel panel = dump(devicePanel);
        DumpEditor editor = panel.getParentEditor();
        DumpTreeNode root = root(panel);
        DumpTreeNode label = node(root, "Notes");
        // a valid filter marks its elements; a malformed one turns the text red and marks none
        assertEquals(List.of(root.getChildAt(0), label), filter(panel, "//*[@id='status_bar' or @text='Notes']"));
        assertEquals(Color.BLACK, panel.getDumpTreeTextField().getForeground());
        // A malformed expression leaves no node painted black.
        assertEquals(List.of(), filter(panel, "//*[@text="));
        assertEquals(Color.RED, panel.getDumpTreeTextField().getForeground());
        // the label's unique XPath, with and without its text, selects the label alone
        click(editor, label);
        // The earlier click selected the label, and the copy item acts on that selection.
        String withText = popupCopy(editor, "Copy Unique XPath");
        assertTrue(withText.contains("@text='Notes'"), withText);
        assertEquals(List.of(label), filter(panel, withText));
        // The skip-text form must still single out the label without any text predicate.
        String skipText = popupCopy(editor, "Copy Unique XPath (Skip Text)");
        assertFalse(skipText.contains("text"), skipText);
        assertEquals(List.of(label), filter(panel, skipText));
        // the chosen rows of the properties table as an XPath
        DumpPropertiesTable table = panel.getDumpPropertiesTable();
        onEdt(() -> {
            // Two rows are selected, class and then text. getSelectedRow gives the lower of the
            // two, where the right click lands.
            table.setRowSelectionInterval(keys(table).indexOf("class"), keys(table).indexOf("class"));
            table.addRowSelectionInterval(keys(table).indexOf("text"), keys(table).indexOf("text"));
            Rectangle cell = table.getCellRect(table.getSelectedRow(), 1, true);
            // A right click is dispatched straight to the table, 5 pixels inside the value cell,
            // to open its popup.
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0,
                    InputEvent.BUTTON3_MASK, cell.x + 5, cell.y + 5, 1, false, java.awt.event.MouseEvent.BUTTON3));
            return null;
        });
        String rows = copy(waitForMenuItem(table, "Copy As Xpath"));
        // Both chosen rows must appear as predicates joined with " and ".
        assertTrue(rows.contains("@class='android.widget.TextView'") && rows.contains("@text='Notes'") && rows.contains(" and "), rows);
        assertEquals(List.of(label), filter(panel, rows));
        // a list row of Notes differs from the other rows only in its text: without it, its position among them
        DeviceConnection device = devicePanel.getDeviceConnection(UID).getDeviceConnection();
        // A press and release at device point (45, 64) make one tap.
        device.sendMouseEvent("mousedown", 45, 64, 0, 0); // a tap on the Notes icon
        device.sendMouseEvent("mouseup", 45, 64, 0, 0);
        // The finally block returns the device to the home screen even when an assertion fails.
        try {
            DumpPropertiesPanel notes = dump(devicePanel);
            DumpTreeNode row = node(root(notes), "Item 3");
            click(notes.getParentEditor(), row);
            String rowXpath = popupCopy(notes.getParentEditor(), "Copy Unique XPath (Skip Text)");
            assertFalse(rowXpath.contains("text"), rowXpath);
            // The text-free XPath of the row must still match it alone, so it relies on position
            // among the sibling rows.
            assertEquals(List.of(row), filter(notes, rowXpath));
            // with the field repeating "Item 3", that row has no unique key: the row before's mark does not stay
            for (char key : "Item 3".toCharArray()) {
                device.sendKeyPress(key);
            }
            // The dump is taken while the typed text is on screen.
            DumpPropertiesPanel typed = dump(devicePanel);
            for (int i = 0; i < 6; i++) {
                device.sendKeyPress('\b');
            }
            TreeNode list = node(root(typed), "list");
            // Child 1 is checked before child 2. A mark left from rendering child 1 would
            // therefore show up as a wrong true for child 2.
            assertEquals(List.of(true, false), List.of(textMarkedUnique(typed, list.getChildAt(1)), textMarkedUnique(typed, list.getChildAt(2))));
        } finally {
            fx(() -> widget(devicePanel, 1)); // Home, for the other tests
        }
    }

    @Test
    void savedDumpReopensFromThePagesFolder() throws Exception {
        DumpPropertiesPanel panel = dump(devicePanel);
        DumpEditor editor = panel.getParentEditor();
        // A right click at (10, 10) of the editor's root pane opens its popup.
        fx(() -> rightClick(editor));
        // clickLater, because the save dialog is modal and would block a direct click until it
        // closed.
        clickLater(waitForMenuItem(editor.getComponent(), "Save Dump As File"));
        java.awt.Dialog dialog = dialog("Save Dump As... ");
        // Accepts the chooser's proposed file name, queued on the EDT behind the dialog's opening.
        SwingUtilities.invokeLater(() -> find(dialog, JFileChooser.class).approveSelection());
        // The saved file opens as a new dump, so a new panel replaces the old one in the tool
        // window.
        DumpPropertiesPanel reopened = waitForNewPanel(panel);
        File saved = new File(reopened.getParentEditor().getVirtualFile().getPath());
        assertEquals(new File(projectDir, "pages"), saved.getParentFile());
        // The name is the device name, "_Dump_", one or more digits and ".dump".
        assertTrue(saved.getName().matches("Galaxy S21_Dump_\\d+\\.dump"), saved.getName());
        // Opening the saved file closes the tab of the unsaved dump.
        waitUntil("the unsaved dump closed", () -> editorArea().indexOfComponent(editor.getComponent()) < 0);
        assertEquals(3, root(reopened).getChildCount());
        // the dump view of the saved file: its screenshot and a rectangle per element
        DumpView view = onEdt(() -> new DumpView(reopened.getParentEditor().getVirtualFile(), project));
        waitUntil("the dump view shown", () -> view.getComponent().getComponentCount() == 1);
        // Five scene children are expected, one more than the editor's four element rectangles.
        waitFx("the dump view's rectangles", () -> ((JFXPanel) view.getComponent().getComponent(0)).getScene() != null
                && ((JFXPanel) view.getComponent().getComponent(0)).getScene().getRoot().getChildrenUnmodifiable().size() == 5);
    }

    @Test
    void dumpFileWithAZeroWidthElementOrAnotherClass() throws Exception {
        DumpEditor editor = dump(devicePanel).getParentEditor();
        // The loaded dump file is read on the JavaFX thread, and its parts are reused to build the
        // altered copies.
        DumpFile taken = fx(() -> editor.dumpFile);
        // an element of no width keeps its height, scaled as the screenshot is
        DumpEditor zero = open("zero.dump", new DumpFile(taken.getDeviceName(), taken.getDumpJSON()
                .replace("\"width\":360,\"height\":24", "\"width\":0,\"height\":24"), null, taken.getScreenshotImage(), taken.getMetadata()));
        // The expected height is 24 scaled by displayed height over 760; a screenshot shown 380
        // high gives 24 * 380 / 760 = 12, within 0.01.
        waitFx("the bar's height scaled", () -> zero.nodeToRectangle.size() == 4 && zero.deviceScreenshot.getBoundsInParent().getHeight() > 0
                && Math.abs(zero.nodeToRectangle.get(zero.dumpRoot.getChildAt(0)).getHeight() - 24 * zero.deviceScreenshot.getBoundsInParent().getHeight() / 760) < 0.01);
        // a file holding another class is refused before it is read, by the editor and by the view
        DumpEditor other = open("other.dump", new ArrayList<>(List.of("not a dump")));
        // The view is built only for the refusal it logs.
        onEdt(() -> new DumpView(other.getVirtualFile(), project));
        // The sandbox log lives in the folder named by the idea.log.path system property.
        File log = new File(System.getProperty("idea.log.path"), "idea.log");
        AtomicReference<List<String>> refused = new AtomicReference<>();
        waitUntil("both refusals logged", () -> {
            try {
                refused.set(Files.readAllLines(log.toPath()).stream().filter(l -> l.contains("Unable to get Dump File")).toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Exactly two matching lines are awaited, one from the editor and one from the view.
            return refused.get().size() == 2;
        });
        // Each refusal line must end with the rejected filter status.
        assertTrue(refused.get().stream().allMatch(l -> l.endsWith("filter status: REJECTED")), refused.toString());
    }

    @Test
    void instrumentedSwitchShowsTheNonInstrumentedDump() throws Exception {
        // the home screen has only system elements: there is no second dump to switch to
        assertFalse(dump(devicePanel).getComponent(0).isEnabled());
        // a web page (launched as the Applications window launches a web application) has one
        devicePanel.getDeviceConnection(UID).getDeviceConnection().launchUrl("http://shop.example.com");
        try {
            DumpPropertiesPanel web = dump(devicePanel);
            JCheckBox instrumented = (JCheckBox) web.getComponent(0);
            // On a web page the box is enabled and starts checked, showing the instrumented dump.
            assertTrue(instrumented.isEnabled() && instrumented.isSelected());
            // The instrumented dump shows three children under the web view.
            assertEquals(3, node(root(web), "webview").getChildCount());
            List<Boolean> changedOnEdt = new CopyOnWriteArrayList<>();
            onEdt(() -> {
                // Records, for each component added to the editor's component, whether the add ran
                // on the EDT.
                web.getParentEditor().getComponent().addContainerListener(new ContainerAdapter() {
                    @Override
                    public void componentAdded(ContainerEvent e) {
                        changedOnEdt.add(SwingUtilities.isEventDispatchThread());
                    }
                });
                return null;
            });
            // Toggled later on the EDT so the test thread can go on to wait for the new panel.
            clickLater(instrumented);
            DumpPropertiesPanel system = waitForNewPanel(web);
            // Exactly one component was added, and on the EDT.
            assertEquals(List.of(true), changedOnEdt, "the editor's panel changed on the Swing thread");
            // The switch keeps the same editor and only replaces its panel.
            assertEquals(web.getParentEditor(), system.getParentEditor());
            JCheckBox switched = (JCheckBox) system.getComponent(0);
            assertTrue(switched.isEnabled() && !switched.isSelected());
            assertEquals(0, node(root(system), "webview").getChildCount(), "the web view without its page");
        } finally {
            fx(() -> widget(devicePanel, 1)); // Home, for the other tests
        }
    }

    // ---- helpers

    /** Connects with the key and opens the device as a user does. */
    public static DevicePanel connectAndOpen(String accessKey, String name) throws Exception {
        // connect only starts the login, so the helper polls until the cloud service reports a
        // connection.
        connect(accessKey);
        waitUntil("connected", () -> STAIntellijController.INSTANCE().getCloudConnectService().isCloudConnected());
        return openDevice(name);
    }

    /** Clicks the dump button of the device's widgets; gives the Dump Tree tool window's panel of the new dump. */
    public static DumpPropertiesPanel dump(DevicePanel devicePanel) throws Exception {
        // Kept so the new panel can be told apart by identity; null when no panel is shown yet.
        DumpPropertiesPanel before = onEdt(DumpEditorTest::shownPanel);
        // Widget 0 is the dump button, clicked on the JavaFX thread.
        fx(() -> widget(devicePanel, 0));
        return waitForNewPanel(before);
    }

    /**
     * Returns null so it can serve as the value of an fx call.
     */
    static Object widget(DevicePanel devicePanel, int index) {
        ((FlowPane) devicePanel.getDeviceWidgets()).getChildren().get(index).fireEvent(mouse(MouseEvent.MOUSE_CLICKED, 0, 0, MouseButton.PRIMARY));
        return null;
    }

    /** Writes the object into the project's pages folder as this file and opens it as a user does; gives its editor. */
    static DumpEditor open(String name, Object content) throws Exception {
        // The content goes through Java serialization, whatever object the caller passes.
        File file = new File(projectDir, "pages/" + name);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(content);
        }
        // The refresh makes the IDE's file system see the new file. The first editor returned by
        // openFile is taken as the DumpEditor.
        return onEdt(() -> (DumpEditor) FileEditorManager.getInstance(project)
                .openFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file), true, false)[0]);
    }

    static DumpPropertiesPanel waitForNewPanel(DumpPropertiesPanel before) throws Exception {
        AtomicReference<DumpPropertiesPanel> shown = new AtomicReference<>();
        waitUntil("a new dump in the Dump Tree tool window", () -> {
            shown.set(shownPanel());
            // Succeeds only for a shown panel that differs from the one before.
            return shown.get() != null && shown.get() != before;
        });
        return shown.get();
    }

    static DumpPropertiesPanel shownPanel() {
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Dump Tree");
        // Null when the tool window does not exist yet or has no selected content.
        return window == null || window.getContentManager().getSelectedContent() == null ? null
                : (DumpPropertiesPanel) window.getContentManager().getSelectedContent().getComponent();
    }

    static JTabbedPane editorArea() {
        return (JTabbedPane) FileEditorManager.getInstance(project).getComponent();
    }

    static DumpTreeNode root(DumpPropertiesPanel panel) {
        return (DumpTreeNode) panel.getDumpPropertiesTree().getModel().getRoot();
    }

    public static DumpTreeNode node(DumpTreeNode root, String textOrId) {
        // Preorder, so the first match in depth-first tree order wins; with no match an
        // AssertionError fails the test.
        for (Object node : Collections.list(root.preorderEnumeration())) {
            DumpElement element = ((DumpTreeNode) node).getDumpElement();
            // A node matches on either its text or its id attribute.
            if (textOrId.equals(element.getAttribute("text")) || textOrId.equals(element.getAttribute("id"))) {
                return (DumpTreeNode) node;
            }
        }
        throw new AssertionError("no element " + textOrId);
    }

    static DumpNode dumpNode(int width, int height) {
        JsonObject json = new JsonObject();
        json.addProperty("width", width);
        json.addProperty("height", height);
        // Only width and height are set on the JSON, and the parent is null.
        return new DumpNode(null, 1, json);
    }

    /** Selects the element in the tree; whether its properties table marks its text row apart from its class row. */
    static boolean textMarkedUnique(DumpPropertiesPanel panel, TreeNode node) throws Exception {
        return onEdt(() -> {
            panel.getDumpPropertiesTree().selectTreeComponent((DumpTreeNode) node);
            DumpPropertiesTable table = panel.getDumpPropertiesTable();
            TableCellRenderer renderer = table.getDefaultRenderer(Object.class);
            // Renders the key cells of the text row and the class row in column 0, unselected and
            // unfocused. It answers true when their backgrounds differ.
            Color text = renderer.getTableCellRendererComponent(table, "text", false, false, keys(table).indexOf("text"), 0).getBackground();
            return !text.equals(renderer.getTableCellRendererComponent(table, "class", false, false, keys(table).indexOf("class"), 0).getBackground());
        });
    }

    static List<String> keys(DumpPropertiesTable table) {
        List<String> keys = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Column 0 holds the property keys, in row order.
            keys.add((String) table.getValueAt(row, 0));
        }
        return keys;
    }

    /** Types the expression into the XPath filter; gives the elements the tree then shows as matching (in black). */
    public static List<DumpTreeNode> filter(DumpPropertiesPanel panel, String xpath) throws Exception {
        onEdt(() -> {
            panel.getDumpTreeTextField().setText(xpath);
            // A synthetic key release follows setText, since the filter responds to typing rather
            // than to the text change itself.
            panel.getDumpTreeTextField().dispatchEvent(new KeyEvent(panel.getDumpTreeTextField(), KeyEvent.KEY_RELEASED,
                    0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        return onEdt(() -> { // queued after the filter, which runs later on the EDT
            JTree tree = panel.getDumpPropertiesTree();
            List<DumpTreeNode> matching = new ArrayList<>();
            for (Object node : Collections.list(root(panel).preorderEnumeration())) {
                // Each node is rendered unselected, not expanded, as a leaf at row 0, and only its
                // foreground colour is read.
                Component shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
                if (Color.BLACK.equals(shown.getForeground())) {
                    matching.add((DumpTreeNode) node);
                }
            }
            return matching;
        });
    }

    /** Clicks the element's rectangle in the editor's screenshot. */
    static void click(DumpEditor editor, DumpTreeNode node) throws Exception {
        // Waits for a laid-out screenshot; a width of 0 would give a scale of 0 and send every
        // click to the corner.
        waitFx("the dump laid out", () -> editor.deviceScreenshot.getBoundsInParent().getWidth() > 0);
        fx(() -> {
            DumpElement element = node.getDumpElement();
            // Scale is displayed width over device width. At 720 shown for 360 it is 2, so an
            // element at x 40, width 20, is pressed at (40 + 10) * 2 = 100.
            double scale = editor.deviceScreenshot.getBoundsInParent().getWidth() / editor.deviceScreenSize.getWidth();
            // The press goes to the root pane at the element's scaled centre, where the editor
            // picks the element.
            editor.rootPane.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, (element.getX() + element.getWidth() / 2.0) * scale,
                    (element.getY() + element.getHeight() / 2.0) * scale, MouseButton.PRIMARY));
            return null;
        });
    }

    static Object rightClick(DumpEditor editor) {
        // Any point inside the root pane opens the popup.
        editor.rootPane.fireEvent(mouse(MouseEvent.MOUSE_PRESSED, 10, 10, MouseButton.SECONDARY));
        return null;
    }

    /** Right-clicks in the editor and chooses the popup's item; gives what it put on the clipboard. */
    static String popupCopy(DumpEditor editor, String item) throws Exception {
        fx(() -> rightClick(editor));
        return copy(waitForMenuItem(editor.getComponent(), item));
    }

    static String copy(JMenuItem item) throws Exception {
        return onEdt(() -> {
            // Clearing the clipboard first means a menu item that copies nothing yields "" rather
            // than an earlier value.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
            // doClick runs the item's action at once on this thread, so the clipboard is read
            // after it.
            item.doClick();
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        });
    }

    /** Waits for the popup menu shown over the component, hides it and gives its item. */
    static JMenuItem waitForMenuItem(Component invoker, String text) throws Exception {
        AtomicReference<JMenuItem> found = new AtomicReference<>();
        waitUntil("menu item " + text, () -> {
            for (Window window : Window.getWindows()) {
                // Only a showing popup whose invoker is the component or lies inside it counts.
                JPopupMenu popup = find(window, JPopupMenu.class, p -> p.isShowing() && SwingUtilities.isDescendingFrom(p.getInvoker(), invoker));
                if (popup != null) {
                    found.set(find(popup, JMenuItem.class, m -> text.equals(m.getText())));
                    // The popup is hidden once found, so the next wait finds a fresh one. The item
                    // is null when no item has that text.
                    popup.setVisible(false);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static MouseEvent mouse(EventType<MouseEvent> type, double x, double y, MouseButton button) {
        // The primary and secondary down flags follow the button, the event is marked still since
        // the press, and there is no pick result.
        return new MouseEvent(type, x, y, x, y, button, 1, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null);
    }
}
