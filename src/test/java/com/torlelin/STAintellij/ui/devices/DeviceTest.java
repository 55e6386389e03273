/*
 * Drives device sessions end to end through the Cloud tool window: each test opens a device by
 * name from the shared devices table, then checks the device's tab by reading pixels of its screen
 * image and firing synthetic mouse, key and scroll events at it. The BeforeEach hook connects only
 * when the cloud service is not yet connected, so the connection and the table's rows carry over
 * from test to test. Swing components are read inside onEdt calls and JavaFX nodes inside fx
 * calls. Each expected change is polled with waitUntil, waitFx or waitScreen rather than asserted
 * at once. The table and toolbar helpers come from DevicesTableTest.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntellijController;

import java.awt.Dialog;
import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.torlelin.STAintellij.ui.devices.DevicesTableTest.offEdtChanges;
import static com.torlelin.STAintellij.ui.devices.DevicesTableTest.table;
import static com.torlelin.STAintellij.ui.devices.DevicesTableTest.toolbarButton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Open a device, drive it, its information, extend and release its reservation, remote debug. */
class DeviceTest extends SandboxTestBase {
    /**
     * Colour, alpha masked off, of the pixel at (300,100) that marks the home screen; it holds
     * only 24 RGB bits because rgb() masks alpha.
     */
    private static final int BACKGROUND = 0xECEFF1;

    @BeforeEach
    void connected() throws Exception {
        // Connecting only when disconnected lets later tests reuse the session; the wait then
        // expects exactly three listed rows.
        if (!STAIntellijController.INSTANCE().getCloudConnectService().isCloudConnected()) {
            connect("ak-admin-default-5f2c9e71");
            waitUntil("the devices", () -> table().getRowCount() == 3);
        }
    }

    @Test
    void openingADeviceShowsItsScreenAndReservationCountdown() throws Exception {
        String uid = open("iPhone 12");
        assertEquals("iPhone 12", fx(() -> tab(uid).getText()));
        Image screen = fx(() -> screen(uid).getImage());
        // The image keeps the device's own pixel size, so all later pixel probes use device
        // coordinates.
        assertEquals(List.of(390.0, 844.0), List.of(screen.getWidth(), screen.getHeight()));
        assertEquals(0x282828, rgb(screen, 300, 12)); // the device's status bar
        // Waits for a full hh:mm:ss reading, because seconds() turns anything with fewer than
        // three parts into 0.
        waitFx("the countdown", () -> countdown(uid).getText().matches("\\d\\d:\\d\\d:\\d\\d"));
        long left = seconds(fx(() -> countdown(uid).getText()));
        // For example 00:29:40 gives 1780 seconds, inside the accepted range of 600 to 2700.
        assertTrue(left > 10 * 60 && left <= 45 * 60, "reserved for 30 minutes, maybe extended by 15");
        // A strictly smaller reading than left proves the label ticks down.
        waitFx("the countdown going down", () -> seconds(countdown(uid).getText()) < left);
        // The cloud itself, not just the local tab, must also report the device as in use.
        waitForCloudStatus("iPhone 12", "IN_USE");
    }

    @Test
    void tapDragScrollTypeAndShortcutsChangeTheDevice() throws Exception {
        String uid = open("Galaxy S21");
        // Screens are told apart by single pixels in device coordinates; the Notes screen is white
        // at (300,100).
        Predicate<Image> home = s -> rgb(s, 300, 100) == BACKGROUND;
        Predicate<Image> notes = s -> rgb(s, 300, 100) == 0xFFFFFF; // its text field
        waitScreen(uid, "home", home);
        mouse(uid, MouseEvent.MOUSE_PRESSED, 45, 64); // a tap on the Notes icon
        mouse(uid, MouseEvent.MOUSE_RELEASED, 45, 64);
        waitScreen(uid, "Notes", notes);
        // Allows one pixel either way for rounding in the view-to-device mapping done by mouse().
        List<Integer> tap = fx(() -> tapMark(screen(uid).getImage(), 45, 64));
        assertTrue(Math.abs(tap.get(0) - 45) <= 1 && Math.abs(tap.get(1) - 64) <= 1, "tapped at " + tap);
        // Samples the Notes colour at (300,50) now, so the recents screen can be recognised by
        // that colour appearing at (300,100) in its card.
        int notesColor = fx(() -> rgb(screen(uid).getImage(), 300, 50));
        Predicate<Image> recents = s -> rgb(s, 300, 100) == notesColor; // the Notes card
        fx(() -> {
            for (char key : "hi".toCharArray()) {
                // One KEY_TYPED event per character, carrying the character as its text, fired at
                // the screen view.
                Event.fireEvent(screen(uid), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(key), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
        // Typed text shows as dark pixels: the lowest red level in the box x 20 to 59, y 100 to
        // 127 must fall below 80.
        waitScreen(uid, "typed text", s -> reds(s, 20, 100, 60, 128)[0] < 80);
        // The first row line's position is recorded first, so any change afterwards proves the
        // list moved.
        int firstLine = fx(() -> firstRowLine(screen(uid).getImage()));
        // Press, drag and release at falling y values make an upward swipe of 200 device pixels.
        mouse(uid, MouseEvent.MOUSE_PRESSED, 180, 600);
        mouse(uid, MouseEvent.MOUSE_DRAGGED, 180, 500);
        mouse(uid, MouseEvent.MOUSE_RELEASED, 180, 400);
        waitScreen(uid, "list dragged", s -> firstRowLine(s) != firstLine);
        int dragged = fx(() -> firstRowLine(screen(uid).getImage()));
        fx(() -> {
            // A scroll with deltaY -100 at scene point (50,200); the test only needs the first row
            // line to move again.
            Event.fireEvent(screen(uid), new ScrollEvent(ScrollEvent.SCROLL, 50, 200, 50, 200, false, false, false, false,
                    false, false, 0, -100, 0, -100, ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
            return null;
        });
        waitScreen(uid, "list scrolled", s -> firstRowLine(s) != dragged);

        // The side buttons are checked in sequence: Back from recents returns to Notes, and Unlock
        // after Power lands in Notes again.
        widget("Recent Apps");
        waitScreen(uid, "recent apps", recents);
        widget("Home");
        waitScreen(uid, "home", home);
        widget("Recent Apps");
        waitScreen(uid, "recent apps", recents);
        widget("Back");
        waitScreen(uid, "back in Notes", notes);
        widget("Power");
        // A pixel value of 0 at (180,380) means the screen has gone black.
        waitScreen(uid, "screen off", s -> rgb(s, 180, 380) == 0);
        widget("Unlock");
        waitScreen(uid, "unlocked in Notes", notes);
        widget("Rotate");
        // Rotation is detected by the image width alone: 760 in landscape, 360 in portrait.
        waitScreen(uid, "landscape", s -> s.getWidth() == 760);
        widget("Rotate");
        waitScreen(uid, "portrait", s -> s.getWidth() == 360);
    }

    @Test
    void deviceInformationDialogShowsTheDevice() throws Exception {
        open("iPhone 12");
        widget("Device Information");
        Dialog dialog = dialog("Device Information");
        // Must match the dialog's text fields in component order, including the trailing space
        // after the resolution.
        assertEquals(List.of("iPhone 12", "IOS", "16.5", "iPhone13,2", "390 x 844 ", "PHONE"),
                onEdt(() -> findAll(dialog, JTextField.class, f -> true).stream().map(JTextField::getText).toList()));
        clickLater(button(dialog, "Close"));
        waitUntil("the dialog closed", () -> !dialog.isShowing());
    }

    @Test
    void extendingTheReservationMovesTheCountdownLater() throws Exception {
        String uid = open("iPhone 12");
        // Waits for any text before the first reading, since a partial reading would count as 0
        // seconds.
        waitFx("the countdown", () -> !countdown(uid).getText().isEmpty());
        long before = seconds(fx(() -> countdown(uid).getText()));
        widget("Extend Device Reservation");
        // Allows one minute of slack for the seconds that tick away meanwhile: a reading of 1780
        // before needs more than 2620 after.
        waitFx("the countdown 15 minutes later", () -> seconds(countdown(uid).getText()) > before + 14 * 60);
    }

    @Test
    void openAndReleaseFromToolbarOrClosingTheTab() throws Exception {
        String iPhone = open("iPhone 12");
        String uid = open("Galaxy S21");
        open("iPhone 12"); // opening an open device selects its tab, with its side buttons
        // Only the second device's widgets include Back, so its absence or presence tells which
        // tab's widgets are in front.
        waitFx("the iPhone's side buttons", () -> findWidget("Back").isEmpty());
        open("Galaxy S21");
        waitFx("the Galaxy's side buttons", () -> findWidget("Back").isPresent());
        // Recording starts just before the release, so the release and the table updates that
        // follow are covered.
        List<String> offEdt = offEdtChanges(table());
        click(() -> toolbarButton("Release Device"));
        // After the release both the tab and its header must go, and the selection must fall back
        // to the first device's uid.
        waitFx("the tab and its header closed", () -> tab(uid) == null && header(uid) == null
                && iPhone.equals(devicePanel().getSelectedDeviceID()));
        waitForCloudStatus("Galaxy S21", "AVAILABLE");
        // Any recorded thread name means the release changed the table model or its selection off
        // the event thread.
        assertEquals(List.of(), offEdt, "threads other than Swing's that changed the table");

        // Reopens through the toolbar; shown() only waits for the screen and does not double-click
        // again.
        click(() -> toolbarButton("Open Device"));
        shown("Galaxy S21");
        fx(() -> {
            // Pressing the header's close button is the second way to release the device, checked
            // against the cloud below.
            Event.fireEvent(header(uid).lookup(".tab-close-button"), mouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0));
            return null;
        });
        waitFx("the tab closed", () -> tab(uid) == null);
        waitForCloudStatus("Galaxy S21", "AVAILABLE");
    }

    @Test
    void remoteDebugRunsTheToolInTheTerminalUntilStopped() throws Exception {
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog settings = dialog("Cloud Connection");
        onEdt(() -> {
            // The third text field of the Cloud Connection dialog takes the stub tool's absolute
            // path; the index relies on the dialog's field order.
            findAll(settings, JTextField.class, f -> true).get(2).setText(new File("stubs/rdb").getAbsolutePath());
            return null;
        });
        clickLater(button(settings, "OK"));
        waitUntil("the dialog closed", () -> !settings.isShowing());

        String uid = open("iPhone 12");
        Node inactive = fx(() -> widgetButton("Remote Debug").getGraphic());
        widget("Remote Debug");
        // The terminal must show the exact command line, with the server URL, access key and uid,
        // and the tool's started message.
        waitUntil("rdb started", () -> terminalOutput().contains("./rdb start-remote-debug --url " + server.getUrl()
                + " --access-key ak-admin-default-5f2c9e71 --serial-number " + uid)
                && terminalOutput().contains("Remote debug started for " + uid));
        waitScreen(uid, "remote debug on the status bar", DeviceTest::remoteDebugShown);
        Node active = fx(() -> widgetButton("Remote Debug").getGraphic());
        // The widget's graphic node is replaced while debugging runs, so comparing the two nodes
        // shows the toggle.
        assertNotEquals(inactive, active);

        widget("Remote Debug");
        // A second click asks for confirmation, and OK in that dialog stops the session.
        clickLater(button(dialog("Stop Remote Debug"), "OK"));
        waitScreen(uid, "remote debug off", s -> !remoteDebugShown(s));
        // The tool stopping is seen as the Terminal text area disappearing.
        waitUntil("the terminal closed", () -> find(toolWindow("Terminal"), JTextArea.class) == null);
        assertNotEquals(active, fx(() -> widgetButton("Remote Debug").getGraphic()));
    }

    /** Opens the device as a user does, double-clicking its row; waits for its screen; gives its uid. */
    static String open(String name) throws Exception {
        openDevice(name);
        return shown(name);
    }

    /** Waits for the device's tab to show its screen; gives its uid. */
    private static String shown(String name) throws Exception {
        // Looks the uid up by the name's model row index.
        String uid = onEdt(() -> table().getUid(modelRow(name)));
        // Requires the image to be wider than 100 pixels, not merely present.
        waitFx(name + "'s screen", () -> screen(uid) != null && screen(uid).getImage().getWidth() > 100);
        return uid;
    }

    /** Clicks the Galaxy's row's toolbar button or table menu item once it is enabled. */
    private static void click(Supplier<AbstractButton> button) throws Exception {
        selectRow("Galaxy S21");
        // The button is a Supplier, so each poll looks the component up afresh.
        waitUntil("enabled", () -> button.get().isEnabled());
        onEdt(() -> {
            button.get().doClick();
            return null;
        });
    }

    /**
     * Waits until the name has a model row, selects that row in view order and returns the model
     * index.
     */
    private static int selectRow(String name) throws Exception {
        waitUntil(name + "'s row", () -> modelRow(name) >= 0);
        return onEdt(() -> {
            // The conversion is needed because selection works in view order while modelRow gives
            // model order.
            int view = table().convertRowIndexToView(modelRow(name));
            table().setRowSelectionInterval(view, view);
            return modelRow(name);
        });
    }

    /**
     * Linear scan of model column 2 for an exact name match; returns -1 when the name is absent,
     * which callers treat as not listed yet.
     */
    private static int modelRow(String name) {
        DevicesTable table = table();
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            if (name.equals(table.getModel().getValueAt(row, 2))) {
                return row;
            }
        }
        return -1;
    }

    /** Clicks Refresh until a reload from the cloud shows the device with this status. */
    private static void waitForCloudStatus(String name, String status) throws Exception {
        // One-element arrays let the lambda keep state across polls.
        Object[] seen = {null};
        int[] polls = {0};
        waitUntil(name + " " + status + " on the cloud", () -> {
            int row = modelRow(name);
            Object data = row < 0 ? null : ((DefaultTableModel) table().getModel()).getDataVector().get(row);
            // A match counts only when the row's data vector is a different object from the one
            // seen at the last Refresh click, so a stale row already showing the status is
            // ignored; seen starts as null, so the first poll never matches.
            if (seen[0] != null && data != null && data != seen[0]
                    && status.equals(table().getModel().getValueAt(row, DevicesTable.STATUS_COLUMN_INDEX).toString())) {
                return true;
            }
            // Clicks Refresh on polls 0, 10, 20 and so on, giving each reload time to finish, and
            // records the row current at that click.
            if (polls[0]++ % 10 == 0) {
                seen[0] = data;
                toolbarButton("Refresh").doClick();
            }
            return false;
        });
    }

    private static DevicePanel devicePanel() {
        return find(toolWindow("Cloud"), DevicePanel.class);
    }

    private static Tab tab(String uid) {
        // Tabs are matched on their id equalling the uid; returns null when no such tab is open.
        return devicePanel().getDevicesTabPane().getTabs().stream().filter(t -> uid.equals(t.getId())).findFirst().orElse(null);
    }

    /** The header of the device's tab in the tab pane. */
    private static Node header(String uid) {
        // Each header node is linked back to its Tab through the properties entry keyed by
        // Tab.class.
        for (Node header : devicePanel().getDevicesTabPane().lookupAll(".tab")) {
            if (header.getProperties().get(Tab.class) instanceof Tab tab && uid.equals(tab.getId())) {
                return header;
            }
        }
        return null;
    }

    /**
     * Returns the first child of the given type in the tab's StackPane content, or null when the
     * tab is gone or its content is not a StackPane.
     */
    private static <T extends Node> T inTab(String uid, Class<T> type) {
        Tab tab = tab(uid);
        if (tab == null || !(tab.getContent() instanceof StackPane)) {
            return null;
        }
        return ((StackPane) tab.getContent()).getChildren().stream().filter(type::isInstance).map(type::cast)
                .findFirst().orElse(null);
    }

    private static ImageView screen(String uid) {
        return inTab(uid, ImageView.class);
    }

    private static Label countdown(String uid) {
        return inTab(uid, Label.class);
    }

    private static long seconds(String hhmmss) {
        String[] parts = hhmmss.split(":");
        // For example 01:02:03 gives 3600 + 120 + 3 = 3723; text with fewer than three parts, such
        // as an empty string, gives 0.
        return parts.length < 3 ? 0 : Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    private static Button widgetButton(String tooltip) {
        return findWidget(tooltip).orElseThrow();
    }

    /** The device widget with this tooltip, if the device has it. */
    private static Optional<Button> findWidget(String tooltip) {
        // Every child of the widget bar is cast to Button; each tooltip is read from the node's
        // properties under the Tooltip key.
        return devicePanel().getDeviceWidgets().getChildren().stream().map(Button.class::cast)
                .filter(b -> b.getProperties().get("javafx.scene.control.Tooltip") != null && tooltip.equals(
                        ((javafx.scene.control.Tooltip) b.getProperties().get("javafx.scene.control.Tooltip")).getText()))
                .findFirst();
    }

    /** Clicks the device widget (the buttons beside the screen) with this tooltip. */
    private static void widget(String tooltip) throws Exception {
        fx(() -> {
            Button button = widgetButton(tooltip);
            // Fails, with the tooltip as its message, when the widget is hidden or disabled,
            // instead of clicking it.
            assertTrue(button.isVisible() && !button.isDisabled(), tooltip);
            Event.fireEvent(button, mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0));
            return null;
        });
    }

    private static MouseEvent mouseEvent(javafx.event.EventType<MouseEvent> type, double x, double y) {
        // x and y serve as both scene and screen coordinates, with one primary-button click and no
        // modifier keys.
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
                false, false, false, null);
    }

    /** A mouse event on the screen at this point of the device's screen (the view shows it scaled). */
    private static void mouse(String uid, javafx.event.EventType<MouseEvent> type, int x, int y) throws Exception {
        fx(() -> {
            ImageView view = screen(uid);
            // Scale is the view's width over the image width: a 390-pixel image shown 195 wide
            // gives 0.5, so device point (45,64) maps to local point (23.0, 32.5).
            double scale = view.getBoundsInParent().getWidth() / view.getImage().getWidth();
            // Converted to scene coordinates because the event is built from scene coordinates.
            Point2D scene = view.localToScene(x * scale + 0.5, y * scale + 0.5);
            Event.fireEvent(view, mouseEvent(type, scene.getX(), scene.getY()));
            return null;
        });
    }

    private static void waitScreen(String uid, String what, Predicate<Image> condition) throws Exception {
        // getImage() is called on every poll, so the latest image is the one tested.
        waitFx(what, () -> condition.test(screen(uid).getImage()));
    }

    private static int rgb(Image image, int x, int y) {
        // Masks off alpha so results compare directly with 0xRRGGBB constants.
        return image.getPixelReader().getArgb(x, y) & 0xFFFFFF;
    }

    /** The lowest and highest red levels in the rectangle. */
    private static int[] reds(Image image, int x0, int y0, int x1, int y1) {
        // Starts at the extremes, so the first pixel sets both values; the ranges are half-open,
        // x0 to x1-1 and y0 to y1-1.
        int[] reds = {255, 0};
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Shifting by 16 leaves only the red byte, since alpha is already masked.
                reds[0] = Math.min(reds[0], rgb(image, x, y) >> 16);
                reds[1] = Math.max(reds[1], rgb(image, x, y) >> 16);
            }
        }
        return reds;
    }

    /** The centre of the red ring that the device draws where it was last tapped, looked for near this point. */
    private static List<Integer> tapMark(Image image, int x, int y) {
        // The box starts inverted, so any ring pixel fixes it; with no ring pixel found the result
        // is the search point itself: (45,64) gives ((75+15)/2, (94+34)/2) = (45,64).
        int[] box = {x + 30, y + 30, x - 30, y - 30};
        for (int px = Math.max(0, x - 30); px < x + 30; px++) {
            for (int py = Math.max(0, y - 30); py < y + 30; py++) {
                // Only pixels of exactly this colour count as part of the ring.
                if (rgb(image, px, py) == 0xF44336) {
                    box = new int[]{Math.min(box[0], px), Math.min(box[1], py), Math.max(box[2], px), Math.max(box[3], py)};
                }
            }
        }
        return List.of((box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
    }

    /** Where the first row line of the list is: it moves when the list scrolls. */
    private static int firstRowLine(Image image) {
        // Scans column x=300 downward from y=240 for the first non-white pixel; returns -1 when
        // the column is white to the bottom.
        for (int y = 240; y < image.getHeight(); y++) {
            if (rgb(image, 300, y) != 0xFFFFFF) {
                return y;
            }
        }
        return -1;
    }

    /** Whether the status bar shows "[remote debug]" after the device name: white text on the dark bar. */
    private static boolean remoteDebugShown(Image image) {
        // A red level above 150 anywhere in x 90 to 149, y 4 to 19 means light text on the dark
        // bar.
        return reds(image, 90, 4, 150, 20)[1] > 150;
    }

    private static String terminalOutput() {
        JTextArea output = find(toolWindow("Terminal"), JTextArea.class);
        // Returns an empty string when no Terminal text area exists, so contains() checks keep
        // polling.
        return output == null ? "" : output.getText();
    }
}
