/*
 * Sandbox tests of the stored cloud login. An access-key connection comes back after a restart,
 * and a login written to CloudConfig.json before a start is read with its user and project.
 * Uninstalling clears the stored URL, user name and access key, and closing the project deletes
 * only the dumps registered for cleanup. Each test drives the IDE through the SandboxTestBase
 * helpers and restarts on the same project and config folders, so whatever the plug-in stores
 * carries over from one start to the next.
 */
package com.torlelin.STAintellij.service;

import com.intellij.sandbox.Sandbox;
import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntelliJProjectController;
import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.DevicesTable;
import com.torlelin.cloud.v2.CloudAuthentication;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stored cloud login: the next start, uninstalling the plug-in and closing the project. */
class CloudServiceTest extends SandboxTestBase {
    /**
     * A String.format template: restartWith fills %s with the server's URL, and projectID 2 is
     * what the test later expects from getProjectId.
     */
    private static final String TESTER_IN_MOBILE_QA = "{\"url\": \"%s\", \"userName\": \"tester\", \"password\": \"tester1\", \"projectID\": 2}";

    @Test
    void reconnectsFromTheStoredLogin() throws Exception {
        connect("ak-admin-default-5f2c9e71");
        waitUntil("the connection", () -> cloud().isCloudConnected());
        restartSandbox();
        DevicesTable table = onEdt(() -> find(toolWindow("Cloud"), DevicesTable.class));
        // No dialog is used after the restart, so the rows can only appear if the restarted IDE
        // reconnected on its own from the stored access-key login.
        waitUntil("the devices after the restart", () -> table.getRowCount() == 3);
        assertEquals(CloudAuthentication.Type.ACCESS_KEY, cloud().getCloud().getAuthenticationType());

        // Overwrites CloudConfig.json while the IDE is stopped, so the basic login with a project
        // replaces the access-key one at the next start.
        restartWith(TESTER_IN_MOBILE_QA);
        assertEquals(CloudAuthentication.Type.BASIC_WITH_PROJECT, cloud().getCloud().getAuthenticationType());
        assertEquals("tester", cloud().getCloud().getUser());
        assertEquals(2, cloud().getCloud().getProjectId());
    }

    /** Uninstalling forgets the whole login (no reconnect at the next start); closing the project removes its temporary dumps. */
    @Test
    void uninstallForgetsTheLoginAndClosingRemovesTemporaryDumps() throws Exception {
        connect("ak-admin-default-5f2c9e71");
        waitUntil("the connection", () -> cloud().isCloudConnected());
        File pages = new File(projectDir, "pages");
        pages.mkdirs();
        File temporary = new File(pages, "temporary.dump");
        File saved = new File(pages, "saved.dump");
        Files.writeString(temporary.toPath(), "{}");
        Files.writeString(saved.toPath(), "{}");
        // Only "temporary" is registered, and by name without the .dump suffix; saved.dump serves
        // as the control that must survive.
        project.getComponent(STAIntelliJProjectController.class).registerDumpFileForCleanup("temporary");

        // The uninstall action shows a "Message" dialog, which must be dismissed before the stored
        // state is checked.
        clickMenu("File", "Uninstall Plug-in");
        Dialog message = dialog("Message");
        clickLater(button(message, "OK"));
        waitUntil("the message to close", () -> !message.isShowing());
        CloudConfig state = cloud().getState();
        assertNull(state.getUrl());
        assertNull(state.getUserName());
        assertNull(state.getAccessKey());

        Sandbox.stop();
        // Existence is checked between stop and start, so it reflects only what closing the
        // project did, before the next start can touch the folder.
        boolean cleanedUp = !temporary.exists() && saved.exists();
        project = Sandbox.start(projectDir);
        assertTrue(cleanedUp, "only the registered dump is removed");
        // A fresh start shows that the cleared login was also cleared in what the plug-in stores,
        // not only in memory.
        assertFalse(cloud().isCloudConnected(), "reconnected after the uninstall");
    }

    private static CloudService cloud() {
        return STAIntellijController.INSTANCE().getCloudConnectService();
    }

    /** Closes the project, stores this cloud login (JSON with the server's URL) and starts again. */
    private static void restartWith(String login) throws Exception {
        Sandbox.stop();
        // Uses the config folder SandboxTestBase set through idea.config.path; mkdirs covers a
        // first run where options does not exist yet.
        File options = new File(System.getProperty("idea.config.path"), "options");
        options.mkdirs();
        Files.writeString(new File(options, "CloudConfig.json").toPath(), String.format(login, server.getUrl()));
        project = Sandbox.start(projectDir);
    }
}
