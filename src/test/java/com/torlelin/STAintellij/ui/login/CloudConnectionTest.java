/*
 * Drives the Cloud Connection dialog, opened from the plug-in's menu, and the Get Access Key
 * dialog it opens. The tests cover connecting with an access key and disconnecting, as seen in the
 * Cloud tool window's devices table, its disconnected label and the open device tabs, and logging
 * in with a user name and password to fetch the key of a chosen project. Each test starts
 * disconnected, and any dialog still showing afterwards is disposed. Dialog buttons are clicked
 * through queued clicks, and the results are polled with the base class helpers.
 */
package com.torlelin.STAintellij.ui.login;

import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.CloudConnectionListener;
import com.torlelin.STAintellij.ui.devices.DevicesTable;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TabPane;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Cloud Connection and Get Access Key dialogs; refused logins. */
class CloudConnectionTest extends SandboxTestBase {

    @BeforeEach
    void startDisconnected() {
        // The stored configuration is cleared first, then cloudDisconnected is published on the
        // project's message bus so that the tool windows subscribed to the topic update as on a
        // real disconnect.
        STAIntellijController.INSTANCE().getCloudConnectService().clearCloudConfig();
        project.getMessageBus().syncPublisher(CloudConnectionListener.TOPIC).cloudDisconnected();
    }

    /** A failed test leaves no dialog for the next one. */
    @AfterEach
    void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Only showing dialogs are disposed; the IDE's frames are not Dialogs and stay
                // open.
                if (window instanceof Dialog && window.isShowing()) {
                    window.dispose();
                }
            }
            return null;
        });
    }

    @Test
    void connectsWithAccessKeyAndDisconnects() throws Exception {
        connect("ak-admin-default-5f2c9e71");
        DevicesTable table = onEdt(() -> find(toolWindow("Cloud"), DevicesTable.class));
        JLabel disconnected = onEdt(() -> label(toolWindow("Cloud"), "disconnected"));
        // Column 2 of the table model holds the device name; the default project's three devices
        // are expected in this order, with the disconnected label hidden.
        waitUntil("the devices of project Default", () -> names(table).equals(List.of("Galaxy S21", "iPhone 12", "Pixel 7"))
                && !disconnected.isVisible());

        // A device is opened first so that the disconnect can be checked to close its tab.
        TabPane tabs = openDevice("Galaxy S21").getDevicesTabPane();

        clickMenu("Appium Studio", "Cloud Connection");
        Dialog dialog = dialog("Cloud Connection");
        clickLater(button(dialog, "Disconnect"));
        // The dialog stays open after Disconnect and shows the message; close() cancels it at the
        // end.
        waitUntil("the table to clear", () -> table.getRowCount() == 0 && disconnected.isVisible()
                && label(dialog, "Cloud account disconnected!") != null);
        // Both the Tab list and the rendered ".tab" nodes must be empty, so the tab pane's display
        // has caught up too; the tab pane is JavaFX, hence waitFx.
        waitFx("the device tabs closed", () -> tabs.getTabs().isEmpty() && tabs.lookupAll(".tab").isEmpty());
        assertFalse(STAIntellijController.INSTANCE().getCloudConnectService().isCloudConnected());
        close(dialog);
    }

    @Test
    void getAccessKeyFillsTheKeyOfTheChosenProject() throws Exception {
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog dialog = dialog("Cloud Connection");
        // The first text field is the server URL and the second the access key; emptying the key
        // means a filled key can only come from Get Access Key.
        List<JTextField> fields = onEdt(() -> findAll(dialog, JTextField.class, f -> true));
        onEdt(() -> {
            fields.get(0).setText(server.getUrl());
            fields.get(1).setText("");
            return null;
        });
        clickLater(button(dialog, "Get Access Key"));
        Dialog getKey = dialog("Get Access Key");
        AbstractButton connectButton = button(getKey, "Connect");
        onEdt(() -> {
            // Connect is enabled only when both the user name and the password are filled in.
            user(getKey).setText("");
            assertFalse(connectButton.isEnabled(), "Connect with empty fields");
            user(getKey).setText("admin");
            assertFalse(connectButton.isEnabled(), "Connect without a password");
            find(getKey, JPasswordField.class).setText("admin");
            assertTrue(connectButton.isEnabled(), "Connect with user and password");
            return null;
        });
        clickLater(connectButton);
        waitUntil("the login", () -> label(getKey, "Login Success!") != null);
        JComboBox<?> projects = onEdt(() -> find(getKey, JComboBox.class));
        onEdt(() -> {
            // The projects are listed in the user's project order; index 1 selects the second one.
            assertEquals("Default", projects.getItemAt(0).toString());
            assertEquals("Mobile QA", projects.getItemAt(1).toString());
            projects.setSelectedIndex(1);
            return null;
        });
        clickLater(button(getKey, "Get Access Key"));
        DevicesTable table = onEdt(() -> find(toolWindow("Cloud"), DevicesTable.class));
        JLabel disconnected = onEdt(() -> label(toolWindow("Cloud"), "disconnected"));
        // the tool windows are told of the connection at once, before OK
        waitUntil("the key of Mobile QA", () -> !getKey.isShowing()
                && fields.get(1).getText().equals("ak-admin-mobileqa-8d41b03a")
                && table.getRowCount() == 3 && !disconnected.isVisible());

        // Get Access Key again logs in on the URL now in the dialog
        String url = server.getUrl() + "/";
        onEdt(() -> {
            fields.get(0).setText(url);
            return null;
        });
        clickLater(button(dialog, "Get Access Key"));
        // This second Get Access Key is the button inside the dialog that was just opened.
        clickLater(button(dialog("Get Access Key"), "Get Access Key"));
        waitUntil("the login on " + url, () -> url.equals(STAIntellijController.INSTANCE().getCloudConnectService().getCloud().getUrl()));

        // OK connects with the fetched key, and the connection must then be on project id 2.
        clickLater(button(dialog, "OK"));
        waitUntil("the connection to Mobile QA", () -> !dialog.isShowing() && table.getRowCount() == 3
                && STAIntellijController.INSTANCE().getCloudConnectService().getCloud().getProjectId() == 2);

        // Cancel in Get Access Key clears the login, and the tool windows are told
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog again = dialog("Cloud Connection");
        clickLater(button(again, "Get Access Key"));
        close(dialog("Get Access Key"));
        waitUntil("the table to clear", () -> table.getRowCount() == 0 && disconnected.isVisible());
        close(again);
    }

    /** A wrong access key and a wrong password are refused with a message; the dialogs stay open. */
    @Test
    void refusedLoginsSayWhy() throws Exception {
        clickMenu("Appium Studio", "Cloud Connection");
        Dialog dialog = dialog("Cloud Connection");
        onEdt(() -> {
            List<JTextField> fields = findAll(dialog, JTextField.class, f -> true);
            fields.get(0).setText(server.getUrl());
            fields.get(1).setText("ak-wrong");
            return null;
        });
        clickLater(button(dialog, "OK"));
        // A wrong key is answered with the HTTP status in the message, and the dialog stays open
        // for another try.
        waitUntil("the refusal", () -> label(dialog, "Connection refused (status code 401)") != null);
        assertTrue(dialog.isShowing());

        clickLater(button(dialog, "Get Access Key"));
        Dialog getKey = dialog("Get Access Key");
        onEdt(() -> {
            user(getKey).setText("admin");
            find(getKey, JPasswordField.class).setText("wrong");
            return null;
        });
        clickLater(button(getKey, "Connect"));
        waitUntil("login failed", () -> label(getKey, "Login failed!") != null);
        // After a failed login, Get Access Key stays disabled.
        assertFalse(onEdt(() -> button(getKey, "Get Access Key").isEnabled()));
        // The inner dialog is closed first because it sits above the Cloud Connection dialog.
        close(getKey);
        close(dialog);
    }

    private static JTextField user(Container dialog) {
        // JPasswordField extends JTextField, so it is excluded to get the user name field.
        return find(dialog, JTextField.class, f -> !(f instanceof JPasswordField));
    }

    private static JLabel label(java.awt.Component root, String text) {
        // Matches on part of the label text and skips labels without text; the tests treat a null
        // result as not shown yet.
        return find(root, JLabel.class, l -> l.getText() != null && l.getText().contains(text));
    }

    private static List<String> names(DevicesTable table) {
        List<String> names = new ArrayList<>();
        // Reads the table model row by row; String.valueOf turns a null cell into "null".
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            names.add(String.valueOf(table.getModel().getValueAt(row, 2)));
        }
        return names;
    }

    private static void close(Dialog dialog) throws Exception {
        // Cancel is queued, and the wait ends when the dialog is no longer showing.
        clickLater(button(dialog, "Cancel"));
        waitUntil("the dialog to close", () -> !dialog.isShowing());
    }
}
