package com.torlelin.STAintellij;

import cloudserver.CloudServer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.sandbox.Sandbox;
import com.torlelin.STAintellij.ui.devices.DeviceCanvas;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.STAintellij.ui.devices.DevicesTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the cloud stand-in on a free loopback port and the sandbox IDE with the plug-in on a fresh
 * project folder and config folder, as a user starts them; gives the tests Swing helpers.
 */
public abstract class SandboxTestBase {
    protected static CloudServer server;
    protected static Project project;
    protected static File projectDir;

    @BeforeAll
    static void startSandbox() throws Exception {
        // Each test class gets new temporary config, log and project folders. Both properties must
        // be set before Sandbox.start for the IDE to use them.
        File home = Files.createTempDirectory("sandbox").toFile();
        System.setProperty("idea.config.path", new File(home, "config").getPath());
        System.setProperty("idea.log.path", new File(home, "log").getPath());
        // Port 0 makes the system pick a free port. Tests read the chosen URL back with
        // server.getUrl().
        server = CloudServer.start(0, new File("stubs/cloud-server/cloud.json"));
        projectDir = new File(home, "project");
        project = Sandbox.start(projectDir);
    }

    @AfterAll
    static void stopSandbox() {
        Sandbox.stop();
        server.stop();
    }

    /** Restarts the sandbox on the same project and config folders, as a user closing and reopening the IDE. */
    protected static void restartSandbox() {
        // The config path properties stay set, so stored settings survive the restart. The project
        // field is replaced, so callers must read it again.
        Sandbox.stop();
        project = Sandbox.start(projectDir);
    }

    /**
     * Must not be called on the EDT itself, since invokeAndWait throws when called there.
     * Exceptions from the callable are thrown again on the calling thread.
     */
    protected static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    protected static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // The deadline is 20 s, checking every 100 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (onEdt(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes.
        assertTrue(onEdt(condition::getAsBoolean), "timed out waiting for " + what);
    }

    protected static <T extends Component> List<T> findAll(Component root, Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        // Depth-first and root first, so find returns the first match in that order. A JMenu's
        // items sit in its popup, which getMenuComponents reaches.
        if (type.isInstance(root) && filter.test(type.cast(root))) {
            found.add(type.cast(root));
        }
        if (root instanceof JMenu) {
            for (Component child : ((JMenu) root).getMenuComponents()) {
                found.addAll(findAll(child, type, filter));
            }
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type, filter));
            }
        }
        return found;
    }

    protected static <T extends Component> T find(Component root, Class<T> type, Predicate<T> filter) {
        List<T> found = findAll(root, type, filter);
        // Returns null when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    protected static <T extends Component> T find(Component root, Class<T> type) {
        return find(root, type, c -> true);
    }

    /** The content component of a tool window, e.g. "Cloud", "Repository", "Applications", "Dump Tree". */
    protected static Component toolWindow(String id) {
        return ToolWindowManager.getInstance(project).getToolWindow(id).getComponent();
    }

    protected static JFrame frame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isShowing()) {
                return (JFrame) frame;
            }
        }
        // With no showing JFrame this is null, and clickMenu then fails.
        return null;
    }

    /** Clicks a menu item of the sandbox window's menu bar later on the EDT, since it may open a modal dialog. */
    protected static void clickMenu(String menu, String item) throws Exception {
        JMenuItem menuItem = onEdt(() -> find(find(frame().getJMenuBar(), JMenu.class, m -> menu.equals(m.getText())),
                JMenuItem.class, m -> item.equals(m.getText())));
        // A missing menu or item fails here with a NullPointerException, as the method reference
        // is bound to null. invokeLater keeps the test thread free while a modal dialog is open.
        SwingUtilities.invokeLater(menuItem::doClick);
    }

    /** Clicks a button later on the EDT, since it may open a modal dialog. */
    protected static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing dialog with this title. */
    protected static Dialog dialog(String title) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil("dialog " + title, () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    found.set((Dialog) window);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Connects as a user does: Appium Studio > Cloud Connection, the stand-in's URL and this access key, OK. */
    protected static void connect(String accessKey) throws Exception {
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog dialog = dialog("Cloud Connection");
        onEdt(() -> {
            // The dialog adds its text fields as URL, then access key, then remote debug folder,
            // so indexes 0 and 1 depend on that order.
            List<JTextField> fields = findAll(dialog, JTextField.class, f -> true);
            fields.get(0).setText(server.getUrl());
            fields.get(1).setText(accessKey);
            return null;
        });
        // Returns once OK is posted, without waiting for the connection, so callers wait on
        // isCloudConnected.
        clickLater(button(dialog, "OK"));
    }

    /** Runs on the JavaFX thread and waits. */
    public static <T> T fx(Callable<T> callable) throws Exception {
        // Runs directly on the JavaFX thread, because waiting there for a runLater task would
        // never finish.
        if (Platform.isFxApplicationThread()) {
            return callable.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // Gives up after 20 s with a TimeoutException. A checked cause is thrown as is, and an
            // Error stays wrapped in the ExecutionException.
            return result.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Waits for a condition on JavaFX state, read on the JavaFX thread. */
    public static void waitFx(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (fx(condition)) {
                    return;
                }
            } catch (RuntimeException e) { // JavaFX state the plug-in changes off its thread may be read half-changed
                assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what + ": " + e);
            }
            // The condition is tried at least once. A false result and a RuntimeException both
            // retry until the deadline.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(100);
        }
    }

    /** Opens the device as a user does, a double-click on its row in the Cloud tool window; waits for its screen. */
    public static DevicePanel openDevice(String name) throws Exception {
        DevicesTable table = onEdt(() -> find(toolWindow("Cloud"), DevicesTable.class));
        AtomicReference<String> uid = new AtomicReference<>();
        waitUntil("device " + name + " listed", () -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 2 holds the device name. The view row is converted to the model row
                // because sorting can reorder the rows.
                if (name.equals(table.getValueAt(row, 2))) {
                    uid.set(table.getUid(table.convertRowIndexToModel(row)));
                    table.setRowSelectionInterval(row, row);
                    Rectangle cell = table.getCellRect(row, 2, true);
                    // A MOUSE_CLICKED with click count 2, 5 px inside the name cell, is the
                    // double-click. The row is selected first, as a real click would do.
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
                    return true;
                }
            }
            return false;
        });
        AtomicReference<DevicePanel> panel = new AtomicReference<>();
        waitUntil("device " + name + " showing its screen", () -> {
            panel.set(find(toolWindow("Cloud"), DevicePanel.class));
            DeviceCanvas device = panel.get() == null ? null : panel.get().getDeviceConnection(uid.get());
            // The screen image is 16x16 until a real frame arrives, so a width over 16 means the
            // device is showing.
            return device != null && uid.get().equals(panel.get().getSelectedDeviceID()) // past the 16x16 placeholder
                    && device.getDeviceScreenReader().getDeviceImage().getImage().getWidth() > 16;
        });
        return panel.get();
    }

    protected static AbstractButton button(Container root, String text) {
        // Exact text match; returns the first such button, or null.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
