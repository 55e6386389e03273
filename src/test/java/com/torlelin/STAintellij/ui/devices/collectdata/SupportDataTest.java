/*
 * Checks the support-data zip written through the plugin's collect dialog: which entries it holds
 * when disconnected, when connected, with a project, an application and a device attached, and
 * when boxes are toggled back off. collect drives the dialog and returns the zip's entries as a
 * name-sorted map, and unzip does the same for nested zips, so every expected list is in
 * alphabetical order. The steps depend on one another: the device opened in the middle step is
 * still open when the last step runs.
 */
package com.torlelin.STAintellij.ui.devices.collectdata;

import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntellijController;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SupportDataTest extends SandboxTestBase {

    @Test
    void zipHasVersionLogsAndTheChosenParts() throws Exception {
        // not connected: no server logs
        assertEquals(List.of("idea.log", "version"), List.copyOf(collect(null, null, false).keySet()));

        connect("ak-admin-default-5f2c9e71");
        // The connection is confirmed before collecting, so the server log is expected.
        waitUntil("connected", () -> STAIntellijController.INSTANCE().getCloudConnectService().isCloudConnected());
        Map<String, byte[]> zip = collect(null, null, false);
        assertEquals(List.of("Server And Device Logs.zip", "idea.log", "version"), List.copyOf(zip.keySet()));
        // With no device open, the nested logs zip holds only the server log.
        assertEquals(List.of("server.log"), List.copyOf(unzip(zip.get("Server And Device Logs.zip")).keySet()));
        assertTrue(new String(zip.get("version"), StandardCharsets.UTF_8).contains("Version: 1.0.0"));

        openDevice("Galaxy S21");
        // A known project file and a two-byte application file are written, so their names and
        // contents can be checked in the zip.
        Files.writeString(new File(projectDir, "notes.txt").toPath(), "project file");
        File app = new File(Files.createTempDirectory("app").toFile(), "MyGame-2.1.apk");
        Files.write(app.toPath(), new byte[]{'P', 'K'});
        zip = collect(projectDir, app, false);
        // The application file appears under its own name and the project is packed as
        // projectZipFile.zip.
        assertEquals(List.of("MyGame-2.1.apk", "Server And Device Logs.zip", "idea.log", "projectZipFile.zip", "version"),
                List.copyOf(zip.keySet()));
        Map<String, byte[]> projectZip = unzip(zip.get("projectZipFile.zip"));
        assertEquals(List.of("notes.txt"), List.copyOf(projectZip.keySet()));
        assertEquals("project file", new String(projectZip.get("notes.txt"), StandardCharsets.UTF_8));
        Map<String, byte[]> logs = unzip(zip.get("Server And Device Logs.zip"));
        assertEquals(List.of("device-Galaxy_S21.log", "server.log"), List.copyOf(logs.keySet()));
        // The device log, named after the open device, must record that it was opened by the admin
        // user.
        assertTrue(new String(logs.get("device-Galaxy_S21.log"), StandardCharsets.UTF_8).contains("Opened by admin"));

        // the boxes decide: the project ticked with its prefilled folder; the application and the device unticked again
        zip = collect(projectDir, app, true);
        assertEquals(List.of("Server And Device Logs.zip", "idea.log", "projectZipFile.zip", "version"), List.copyOf(zip.keySet()));
        assertEquals(List.of("notes.txt"), List.copyOf(unzip(zip.get("projectZipFile.zip")).keySet()));
        assertEquals(List.of("server.log"), List.copyOf(unzip(zip.get("Server And Device Logs.zip")).keySet()));
    }

    /**
     * Appium Studio > Collect Support Data, OK: to the default destination, the home's Downloads folder; or
     * with a project, to a destination, project and application answered in their file choosers; untick keeps the
     * prefilled project and unticks the application and the device again.
     */
    private static Map<String, byte[]> collect(File project, File app, boolean untick) throws Exception {
        // A fresh temp folder replaces user.home only while the dialog opens, so the default
        // destination it shows lies inside that folder; the property is restored right after.
        File folder = Files.createTempDirectory("support").toFile();
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.getPath());
        clickMenu("Appium Studio", "Collect Support Data");
        Dialog dialog = dialog("Collect Support Data");
        System.setProperty("user.home", home);
        // The Browse buttons in component order: destination, project, application.
        List<AbstractButton> browse = onEdt(() -> findAll(dialog, AbstractButton.class, b -> "Browse...".equals(b.getText())));
        if (project == null) {
            // Without a project, the zip is looked for in the default Downloads folder under the
            // temporary home.
            folder = new File(folder, "Downloads");
        } else {
            choose(browse.get(0), "Save support data to", folder);
            check(dialog, "Attach project directory");
            // With untick no project is chosen, yet the expected entries still include the project
            // zip.
            if (!untick) {
                choose(browse.get(1), "Select project to attach", project);
            }
            check(dialog, "Attach application file");
            choose(browse.get(2), "Select mobile applications file to attach", app);
            check(dialog, "Attach device data");
            // Clicking these boxes a second time unticks them after their file was chosen, so
            // their parts must be left out.
            if (untick) {
                check(dialog, "Attach application file");
                check(dialog, "Attach device data");
            }
        }
        clickLater(button(dialog, "OK"));
        waitUntil("support data collected", () -> !dialog.isShowing());
        // Exactly one file named support_data_*.zip must appear in the destination folder.
        File[] zips = folder.listFiles((dir, name) -> name.startsWith("support_data_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
        assertFalse(new File(folder, "projectZipFile.zip").exists()); // deleted once in the zip
        return unzip(Files.readAllBytes(zips[0].toPath()));
    }

    private static void choose(AbstractButton browse, String title, File file) throws Exception {
        clickLater(browse);
        // The chooser is found by its title, and the file is set and approved on the event thread.
        Dialog chooser = dialog(title);
        onEdt(() -> {
            JFileChooser fileChooser = find(chooser, JFileChooser.class);
            fileChooser.setSelectedFile(file);
            fileChooser.approveSelection();
            return null;
        });
    }

    private static void check(Dialog dialog, String text) throws Exception {
        onEdt(() -> {
            // Boxes are matched by label prefix and clicked synchronously.
            find(dialog, JCheckBox.class, b -> b.getText().startsWith(text)).doClick();
            return null;
        });
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        // A TreeMap keeps entries sorted by name, which is the order the expected lists follow; a
        // duplicate name keeps the bytes of the last entry.
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // readAllBytes stops at the end of the current entry.
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }
}
