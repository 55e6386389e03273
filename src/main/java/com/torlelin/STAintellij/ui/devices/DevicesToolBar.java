/*
 * Lays out a non-floating rollover toolbar holding three buttons passed in by the caller: refresh,
 * open device and release device. The constructor stores the buttons, and init gives each one its
 * icon and tooltip before adding it. Callers keep their own references to attach actions and
 * toggle state.
 */
package com.torlelin.STAintellij.ui.devices;

import com.intellij.icons.AllIcons;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXButton;

public class DevicesToolBar extends JToolBar {
    private final JXButton refresh;
    private final JXButton openDevice;
    private final JXButton releaseDevice;

    public DevicesToolBar(JXButton refresh, JXButton openDevice, JXButton releaseDevice) {
        this.refresh = refresh;
        this.openDevice = openDevice;
        this.releaseDevice = releaseDevice;

        init();
    }

    private void init() {
        setAlignmentX(Component.RIGHT_ALIGNMENT);
        setFloatable(false);
        setRollover(true);

        // The glue takes up the spare width, so the buttons sit at the right end.
        add(Box.createHorizontalGlue());

        refresh.setIcon(AllIcons.Actions.Refresh);
        refresh.setToolTipText("Refresh");
        add(refresh);

        openDevice.setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/open_device.png")));
        openDevice.setToolTipText("Open Device");
        add(openDevice);

        releaseDevice.setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/delete_reservation.png")));
        releaseDevice.setToolTipText("Release Device");
        add(releaseDevice, BorderLayout.WEST);
        // Release starts disabled; only the caller holding the button can enable it.
        releaseDevice.setEnabled(false);
    }
}
