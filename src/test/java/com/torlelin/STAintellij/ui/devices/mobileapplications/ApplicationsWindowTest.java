/*
 * Exercises the Applications tool window end to end through its Swing components after a single
 * connection to the default project: the listed applications and their versions, the Android and
 * iOS filter buttons, web applications made from a URL and a browser choice, uploaded .apk and
 * .ipa files, deletion, and install, launch and uninstall on an opened device. An application's
 * panel is reached through its version combo box, whose first item names the application, and
 * buttons are found by tooltip. Clicks are queued on the event dispatch thread, and checks poll
 * through the base class's onEdt, waitUntil and waitFx helpers. All tests share the connection
 * made before them, so a test must leave the filter buttons as it found them.
 */
package com.torlelin.STAintellij.ui.devices.mobileapplications;

import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.cloud.v2.pojo.Application;
import com.torlelin.cloud.v2.screen.DumpMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ApplicationsWindowTest extends SandboxTestBase {

    @BeforeAll
    static void connectToProjectDefault() throws Exception {
        connect("ak-admin-default-5f2c9e71");
        // Waiting for one known application makes sure the list has loaded before any test reads
        // it.
        waitUntil("the applications", () -> shown().contains("Bank"));
    }

    @Test
    void showsTheProjectsApplicationsWithVersionsAndHidesAndroid() throws Exception {
        assertTrue(onEdt(() -> shown().containsAll(List.of("Notes", "Bank", "Casino"))));
        assertFalse(onEdt(() -> shown().contains("Shop")), "Shop belongs to project 2 only");
        // The newest version, 1.1, is selected even though 1.0 is listed too.
        assertEquals("1.1", onEdt(() -> ((Application) combo("Notes").getSelectedItem()).getVersion()));
        assertTrue(onEdt(() -> versions("Notes").containsAll(List.of("1.1", "1.0"))));

        // The button toggles: the first click hides the Android applications and the second brings
        // them back, which refresh() needs because it watches Bank's panel.
        click(toolbar("android applications"));
        waitUntil("Android hidden", () -> !shown().contains("Notes") && !shown().contains("Bank"));
        click(toolbar("android applications"));
        waitUntil("Android shown", () -> shown().containsAll(List.of("Notes", "Bank", "Casino")));
    }

    @Test
    void webApplicationsTakeTheBrowsersOsAndUploadsTheFilesOs() throws Exception {
        webApp("https://chrome.example", "Chrome (Android)");
        webApp("https://safari.example", "Safari (iOS)");
        upload("MyGame-2.1.apk", "MyGame");
        upload("Pocket-3.0.ipa", "Pocket");
        assertEquals(List.of("2.1"), onEdt(() -> versions("MyGame")));
        // The expected order 3.10, 3.9, 3.0 needs each part of the version compared as a number;
        // compared as text, 3.9 would come before 3.10.
        upload("Pocket-3.10.ipa", "Pocket");
        upload("Pocket-3.9.ipa", "Pocket");
        assertEquals(List.of("3.10", "3.9", "3.0"), onEdt(() -> versions("Pocket")));
        assertEquals("3.10", onEdt(() -> ((Application) combo("Pocket").getSelectedItem()).getVersion()));

        // With iOS hidden, the .ipa upload and the web application made with the iOS browser
        // vanish while the .apk and the Android-browser web application stay, so the OS comes from
        // the extension and from the browser.
        click(toolbar("iOS applications"));
        waitUntil("iOS hidden", () -> !shown().contains("Pocket") && !shown().contains("https://safari.example"));
        assertTrue(onEdt(() -> shown().containsAll(List.of("MyGame", "https://chrome.example"))));
        // Turns iOS back on so the filters end as the test found them.
        click(toolbar("iOS applications"));

        // delete, confirmed: gone from the cloud, or a web application from the plug-in, so still gone after a refresh
        for (String name : List.of("MyGame", "https://chrome.example")) {
            click(appButton(panel(name), "Delete"));
            // The Delete click was only queued by mouseClick, so the modal confirmation does not
            // block the test thread, which can find the dialog and queue OK.
            clickLater(button(dialog("Delete Application"), "OK"));
            waitUntil(name + " removed", () -> !shown().contains(name));
        }
        refresh();
        assertFalse(onEdt(() -> shown().contains("MyGame") || shown().contains("https://chrome.example")));
        assertTrue(onEdt(() -> shown().containsAll(List.of("Pocket", "https://safari.example"))));
    }

    @Test
    void installsLaunchesAndUninstallsOnTheOpenDeviceWithConsoleOutput() throws Exception {
        DevicePanel device = openDevice("Galaxy S21");
        Container bank = panel("Bank");
        onEdt(() -> {
            // Checking Instrument first makes install and launch use the instrumented build, which
            // the "(instrumented)" messages and the INSTRUMENTED dump field confirm.
            find(bank, JCheckBox.class, b -> "Instrument".equals(b.getText())).doClick();
            return null;
        });
        click(appButton(bank, "Install"));
        // The line carries the device name in brackets and version 2.3, the version selected by
        // default in Bank's combo box.
        waitUntil("install message", () -> console().contains("[Galaxy S21] Installed Bank 2.3 (instrumented) on Galaxy S21"));
        click(appButton(bank, "Launch"));
        waitUntil("launch message", () -> console().contains("Launched Bank 2.3 (instrumented)"));
        // The dump is read from the device, so it shows what the launch put on the screen rather
        // than what the plug-in reports.
        String dump = dump(device);
        assertTrue(dump.contains("\"text\":\"Bank\"") && dump.contains("\"INSTRUMENTED\""), dump);

        click(appButton(bank, "Uninstall"));
        waitUntil("uninstall message", () -> console().contains("Successfully Uninstalled Bank"));
        assertFalse(dump(device).contains("Bank"), "Bank gone from the device");

        webApp("https://news.example", "Chrome (Android)");
        click(appButton(panel("https://news.example"), "Launch"));
        waitUntil("web app opened", () -> console().contains("Opened https://news.example"));
        assertTrue(dump(device).contains("\"text\":\"https://news.example\""));

        // Casino is blocked, and the console must show both the reason and the failure line.
        click(appButton(panel("Casino"), "Install"));
        waitUntil("block message", () -> console().contains("blocked by the system administrator")
                && console().contains("Failed to install Casino"));

        webApp("https://ios.example", "Safari (iOS)");
        click(appButton(panel("https://ios.example"), "Launch"));
        // A web application made for iOS, launched on the Android device, opens a JavaFX error
        // alert instead; waitFx is given closeErrorAlert, which returns true only once it has
        // found and closed that alert.
        waitFx("an iOS application refused on an Android device", () -> closeErrorAlert("Select the Application according to Device's OS"));
        assertFalse(onEdt(() -> console().contains("Opened https://ios.example")));
    }

    /** Closes the JavaFX error alert with this header if it shows. */
    private static boolean closeErrorAlert(String header) {
        // Only JavaFX windows whose scene root is a DialogPane with exactly this header are
        // matched; Window here is the JavaFX class, so this runs on the JavaFX application thread.
        List<DialogPane> alerts = Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .filter(r -> r instanceof DialogPane && header.equals(((DialogPane) r).getHeaderText()))
                .map(r -> (DialogPane) r).toList();
        alerts.forEach(alert -> ((Button) alert.lookupButton(ButtonType.OK)).fire());
        // True once at least one alert was closed, false while none is showing yet.
        return !alerts.isEmpty();
    }

    /**
     * Sends a left-button press, release and click at (x, y) with no modifier keys, in the order a
     * real click produces; count is the click count, 2 for a double click.
     */
    static void mouseClick(Component component, int x, int y, int count) {
        // invokeLater queues the events and returns at once, so a click that opens a modal dialog
        // does not block the test thread.
        SwingUtilities.invokeLater(() -> {
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static void click(Component component) {
        // Clicks one pixel in from the top-left corner, which lies inside any component at least 2
        // pixels wide and high.
        mouseClick(component, 1, 1, 1);
    }

    private static void webApp(String url, String browser) throws Exception {
        // The OK button must be disabled for an empty URL and for a URL of blanks, and enabled
        // once a URL and a browser are set.
        click(toolbar("Create web application"));
        Dialog dialog = dialog("Create Web Application");
        AbstractButton ok = button(dialog, "OK");
        JTextField field = onEdt(() -> find(dialog, JTextField.class));
        assertFalse(onEdt(ok::isEnabled), "OK disabled while the URL is empty");
        onEdt(() -> {
            field.setText("  ");
            return null;
        });
        assertFalse(onEdt(ok::isEnabled), "OK disabled while the URL is blank");
        onEdt(() -> {
            field.setText(url);
            button(dialog, browser).doClick();
            return null;
        });
        assertTrue(onEdt(ok::isEnabled));
        clickLater(ok);
        // The web application's panel is named by its URL, which shown() reads as the application
        // name.
        waitUntil("web application " + url, () -> shown().contains(url));
    }

    /** Upload: the file chooser is answered with a new file of that name; the application's version shows after a refresh. */
    private static void upload(String fileName, String name) throws Exception {
        // A new temporary directory for each upload lets the file carry exactly the given name.
        File file = new File(Files.createTempDirectory("upload").toFile(), fileName);
        Files.write(file.toPath(), new byte[]{'P', 'K', 3, 4});
        click(toolbar("Upload application"));
        Dialog dialog = dialog("Upload");
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            // approveSelection answers the open chooser as if the user had picked the file.
            chooser.approveSelection();
            return null;
        });
        // The version is the text between "name-" and the last dot: "Pocket-3.10.ipa" with
        // "Pocket" gives substring(7, 11), which is "3.10"; the file name must start with the name
        // and one separator.
        String version = fileName.substring(name.length() + 1, fileName.lastIndexOf('.'));
        // combo(name) is tested for null first because versions() calls it and would throw while
        // the application is not listed.
        Callable<Boolean> uploaded = () -> combo(name) != null && versions(name).contains(version);
        // Refreshes until the version shows, for about 20 seconds; each refresh() waits for its
        // own reload, so the last pass can run past the limit.
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(uploaded) && System.currentTimeMillis() < end) {
            refresh();
        }
        assertTrue(onEdt(uploaded), fileName + " uploaded");
    }

    /** Clicks Refresh and waits until the list is loaded again (new panels, the button enabled again). */
    private static void refresh() throws Exception {
        // Bank's old combo box is kept so the wait can tell rebuilt panels from old ones; Bank
        // must be listed, so Android applications must not be filtered out when this runs.
        JComboBox<?> before = onEdt(() -> combo("Bank"));
        click(toolbar("Refresh"));
        waitUntil("refresh", () -> combo("Bank") != null && combo("Bank") != before && toolbar("Refresh").isEnabled());
    }

    private static JButton toolbar(String tooltip) {
        // The tooltip only has to contain the text, so part of a longer tooltip is enough.
        return find(toolWindow("Applications"), JButton.class,
                b -> b.getToolTipText() != null && b.getToolTipText().contains(tooltip));
    }

    /** The shown applications' names, one per application panel (each has a version combo box). */
    private static List<String> shown() {
        List<String> names = new ArrayList<>();
        // Combo boxes without items are skipped, and each panel adds its name once.
        for (JComboBox<?> combo : findAll(toolWindow("Applications"), JComboBox.class, c -> c.getItemCount() > 0)) {
            names.add(((Application) combo.getItemAt(0)).getApplicationName());
        }
        return names;
    }

    private static JComboBox<?> combo(String name) {
        return find(toolWindow("Applications"), JComboBox.class,
                c -> c.getItemCount() > 0 && name.equals(((Application) c.getItemAt(0)).getApplicationName()));
    }

    private static List<String> versions(String name) {
        List<String> versions = new ArrayList<>();
        for (int i = 0; i < combo(name).getItemCount(); i++) {
            versions.add(((Application) combo(name).getItemAt(i)).getVersion());
        }
        return versions;
    }

    private static Container panel(String name) throws Exception {
        // The combo box's parent is the application's panel, the container in which appButton
        // looks for its buttons.
        return onEdt(() -> combo(name).getParent());
    }

    private static JButton appButton(Container panel, String tooltip) throws Exception {
        // Unlike toolbar(), this needs the tooltip to match exactly.
        return onEdt(() -> find(panel, JButton.class, b -> tooltip.equals(b.getToolTipText())));
    }

    private static String console() {
        ToolWindow console = ToolWindowManager.getInstance(project).getToolWindow("Console");
        // A Console tool window or text area that does not exist yet counts as empty text, so the
        // waits keep polling instead of failing.
        JTextArea text = console == null ? null : find(console.getComponent(), JTextArea.class);
        return text == null ? "" : text.getText();
    }

    /** The device's next dump, through the plug-in's connection to it. */
    private static String dump(DevicePanel device) {
        // Goes through the connection of the device selected in the panel and returns the default
        // dump as JSON, which the tests search for quoted fragments such as "text":"Bank".
        return device.getDeviceConnection(device.getSelectedDeviceID()).getDeviceConnection()
                .dump(10000, DumpMode.BOTH).getDefaultDump().toJSON();
    }
}
