/*
 * Checks the Cloud tool window's device table against the test server: listing with status icons,
 * reloading by button and by timer, copying a device id, and clearing on disconnect. Another
 * user's changes are made with direct authorised POSTs, and the table is then expected to reflect
 * them. Each test records, through listeners installed on the event thread, any other thread that
 * changes the table model or selection, and expects that list to stay empty. The static helpers
 * table, toolbarButton and offEdtChanges also serve DeviceTest.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.SandboxTestBase;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Cloud tool window's device table, and its status rule. Each test connects and disconnects. */
class DevicesTableTest extends SandboxTestBase {
    /**
     * Keys of two different users on the test server; the second one acts as another user.
     */
    private static final String KEY = "ak-admin-default-5f2c9e71";
    private static final String TESTER_KEY = "ak-tester-mobileqa-3e7a6d52";

    @Test
    void tableListsDevicesWithStatusIconsRefreshesCopiesIdAndClearsOnDisconnect() throws Exception {
        DevicesTable table = table();
        List<String> offEdt = offEdtChanges(table);
        assertTrue(onEdt(() -> disconnectedLabel().isVisible()));
        table.REFRESH_TIME_PERIOD = 3600; // only the Refresh button reloads after the first load
        connect(KEY);
        waitUntil("the devices", () -> table.getRowCount() == 3);
        assertFalse(onEdt(() -> disconnectedLabel().isVisible()));
        // iPad Air is in CLEANUP: skipped; Pixel 7 is in use: reserved icon
        assertEquals(List.of("unreserved android Galaxy S21 13 SM-G991B samsung",
                "unreserved ios iPhone 12 16.5 iPhone13,2 Apple",
                "reserved android Pixel 7 14 Pixel 7 Google"), onEdt(() -> rows(table)));

        // Another user releases the in-use device directly on the server; the table only sees this
        // after a reload.
        postAs(TESTER_KEY, "/api/devices/3/release");
        waitUntil("Refresh enabled", () -> toolbarButton("Refresh").isEnabled()); // no reload running
        onEdt(() -> {
            toolbarButton("Refresh").doClick();
            return null;
        });
        waitUntil("Pixel 7 free", () -> rows(table).contains("unreserved android Pixel 7 14 Pixel 7 Google"));
        assertEquals(List.of(), offEdt, "threads other than Swing's that changed the table");

        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            menuItem(table, "Copy Device ID").doClick();
            return null;
        });
        // Row 0 in view order is the first listed device, and its id must land on the system
        // clipboard.
        assertEquals("R58N70ABCDE", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        disconnect();
        assertEquals(0, onEdt(table::getRowCount));
        assertTrue(onEdt(() -> disconnectedLabel().isVisible()));
    }

    @Test
    void autoRefreshShowsAnotherUsersReservation() throws Exception {
        DevicesTable table = table();
        // A refresh period of 1 lets the timer reload on its own, so the reservation appears
        // without Refresh being clicked.
        table.REFRESH_TIME_PERIOD = 1;
        List<String> offEdt = offEdtChanges(table);
        connect(KEY);
        waitUntil("the devices", () -> rows(table).contains("unreserved ios iPhone 12 16.5 iPhone13,2 Apple"));
        postAs(TESTER_KEY, "/api/devices/2/reserve?variant=test");
        waitUntil("iPhone 12 reserved", () -> rows(table).contains("reserved ios iPhone 12 16.5 iPhone13,2 Apple"));
        assertEquals(List.of(), offEdt, "threads other than Swing's that changed the table");
        // Undoes the reservation and disconnects, so later tests start from the same server and
        // connection state.
        postAs(TESTER_KEY, "/api/devices/2/release");
        disconnect();
    }

    static DevicesTable table() {
        return find(toolWindow("Cloud"), DevicesTable.class);
    }

    /** Records the threads other than Swing's that change the table's rows or selection from now on. */
    static List<String> offEdtChanges(DevicesTable table) throws Exception {
        // A CopyOnWriteArrayList, because listeners may add from any thread while the test reads
        // the list.
        List<String> threads = new CopyOnWriteArrayList<>();
        Runnable record = () -> {
            if (!SwingUtilities.isEventDispatchThread()) {
                threads.add(Thread.currentThread().getName());
            }
        };
        // The listeners are added on the event thread and never removed here, so the returned list
        // keeps filling.
        onEdt(() -> {
            table.getModel().addTableModelListener(e -> record.run());
            table.getSelectionModel().addListSelectionListener(e -> record.run());
            return null;
        });
        return threads;
    }

    static AbstractButton toolbarButton(String tooltip) {
        return find(toolWindow("Cloud"), AbstractButton.class, b -> tooltip.equals(b.getToolTipText()));
    }

    static JMenuItem menuItem(DevicesTable table, String text) {
        return find(table.getComponentPopupMenu(), JMenuItem.class, m -> text.equals(m.getText()));
    }

    private static JLabel disconnectedLabel() {
        return find(toolWindow("Cloud"), JLabel.class, l -> l.getText() != null && l.getText().contains("disconnected"));
    }

    /** Each row as "reserved-icon OS-icon name version model manufacturer". */
    private static List<String> rows(DevicesTable table) {
        TableModel model = table.getModel();
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            StringBuilder text = new StringBuilder();
            // Only the first six columns are read; an icon is shown by its description with the
            // path and .png stripped, so a description ending in /reserved.png becomes reserved.
            for (int column = 0; column < 6; column++) {
                Object value = model.getValueAt(row, column);
                text.append(column == 0 ? "" : " ").append(value instanceof ImageIcon
                        ? ((ImageIcon) value).getDescription().replaceAll(".*/|\\.png$", "") : value);
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** A change made on the cloud by another user, behind the plug-in's back. */
    private static void postAs(String key, String path) throws Exception {
        // Calls the server directly with the given key, bypassing the plugin; the POST has no
        // body, and only a 200 response passes.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + key);
        assertEquals(200, connection.getResponseCode());
    }

    private static void disconnect() throws Exception {
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog dialog = dialog("Cloud Connection");
        onEdt(() -> {
            // Disconnect is clicked synchronously on the event thread; Cancel then closes the
            // dialog.
            button(dialog, "Disconnect").doClick();
            return null;
        });
        clickLater(button(dialog, "Cancel"));
        waitUntil("the dialog closed", () -> !dialog.isShowing());
    }
}
