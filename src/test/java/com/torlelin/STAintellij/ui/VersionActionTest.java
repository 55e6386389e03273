/*
 * Checks, on the Swing event thread, that the plugin's menu bar menu holds a disabled item whose
 * exact text carries the plugin version.
 */
package com.torlelin.STAintellij.ui;

import com.torlelin.STAintellij.SandboxTestBase;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class VersionActionTest extends SandboxTestBase {

    @Test
    void versionMenuItemShowsThePluginVersion() throws Exception {
        JMenu menu = onEdt(() -> find(frame().getJMenuBar(), JMenu.class, m -> "Appium Studio".equals(m.getText())));
        onEdt(() -> {
            // Selects the menu before the search, so the item lookup runs against the menu in its
            // opened state.
            menu.setSelected(true);
            return null;
        });
        JMenuItem version = onEdt(() -> find(menu, JMenuItem.class, m -> "Version: 1.0.0".equals(m.getText())));
        assertNotNull(version);
        // The item must be present and also disabled, so it only shows the version.
        assertFalse(version.isEnabled());
    }
}
