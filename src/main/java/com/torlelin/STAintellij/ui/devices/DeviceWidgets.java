/*
 * Builds a toolbar of device controls: UI dump, hardware shortcuts, rotation, device info,
 * reservation extension and remote debug. Each action goes to the device picked in the parent
 * DevicePanel. The pane's own id holds the uid of the device it serves, and it starts as an empty
 * selection with every button disabled. setSelectedDevice stores the uid, enables the buttons,
 * shows or hides the Android-only Back and Recent Apps buttons, and installs a handler that sends
 * typed keys. Shortcut buttons and typed keys resolve their connection from the parent's selected
 * device id, while dump, info, remote debug and reservation extension use this pane's id.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.torlelin.cloud.v2.screen.ReservationEndChanged;
import com.torlelin.cloud.v2.screen.Shortcut;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;

import java.util.Objects;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;

/**
 * A FlowPane whose children are the control buttons. Their order matters, because Back and Recent
 * Apps are inserted again at fixed positions.
 */
class DeviceWidgets extends FlowPane {
    private final static Logger LOG = Logger.getInstance(DeviceWidgets.class);

    private final Button dumpButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/dump.png"))));
    private final Button homeButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/home.png"))));
    private final Button backButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/back.png"))));
    private final Button switchButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/switch.png"))));
    private final Button powerButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/power.png"))));
    private final Button unlockButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/unlock.png"))));
    private final Button rotationButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/rotation.png"))));
    private final Button infoButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/info.png"))));
    private final Button extendReservationButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/alarm.png"))));
    private final Button starButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/star.png"))));
    private final Button remoteDebugButton = new Button("", new ImageView(new Image(getClass().getClassLoader().getResourceAsStream("icons/remote_debug.png"))));
    /**
     * Supplies the selected device id, the per-device connections and screen readers, and handles
     * the dump, device info and remote debug actions.
     */
    private final DevicePanel parent;

    public DeviceWidgets(DevicePanel parent) {
        this.parent = parent;
        initComponents();
        // The id is set after initComponents, so the button handlers, which read getId() when
        // clicked, see the selected device uid once setSelectedDevice has run.
        setId("");
    }

    private void initComponents() {
        Tooltip.install(dumpButton, new Tooltip("UI Dump"));
        Tooltip.install(homeButton, new Tooltip("Home"));
        Tooltip.install(backButton, new Tooltip("Back"));
        Tooltip.install(switchButton, new Tooltip("Recent Apps"));
        Tooltip.install(powerButton, new Tooltip("Power"));
        Tooltip.install(unlockButton, new Tooltip("Unlock"));
        Tooltip.install(rotationButton, new Tooltip("Rotate"));
        Tooltip.install(infoButton, new Tooltip("Device Information"));
        Tooltip.install(extendReservationButton, new Tooltip("Extend Device Reservation"));
        Tooltip.install(starButton, new Tooltip("Overwrite capabilities"));
        Tooltip.install(remoteDebugButton, new Tooltip("Remote Debug"));
        setPadding(new Insets(5, 0, 0, 0));
        setAlignment(Pos.TOP_CENTER);
        setVgap(10);
        setHgap(50);
        // Preferred wrap width of 35 px for the horizontal flow of buttons.
        setPrefWrapLength(35);
        setStyle("-fx-background-color: #dcdcdc;");
        // Dump, info and remote debug pass this pane's device id to the parent, while the shortcut
        // buttons go through onWidgetSelection. The star button gets no click handler.
        dumpButton.setOnMouseClicked(event -> parent.generateDump(getId()));
        homeButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.HOME));
        backButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.BACK));
        switchButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.RECENT_APPS));
        powerButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.POWER));
        unlockButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.UNLOCK));
        rotationButton.setOnMouseClicked(event -> onWidgetSelection(Shortcut.CHANGE_ORIENTATION));
        infoButton.setOnMouseClicked(event -> parent.runDeviceInfo(getId()));
        extendReservationButton.setOnMouseClicked(event -> extendReservation());
        remoteDebugButton.setOnMouseClicked(event -> parent.toggleRemoteDebug(getId()));
        getChildren().addAll(dumpButton, homeButton, backButton, switchButton,
                powerButton, unlockButton, rotationButton, infoButton, extendReservationButton, remoteDebugButton, starButton);
        // Every button starts disabled until a device is selected.
        disableAllIcons(true);
    }

    public void setSelectedDevice(String uid) {
        // Selecting the device that is already shown does nothing, so buttons and children are not
        // rebuilt. Objects.equals also handles a null uid.
        if (Objects.equals(getId(), uid)) return;
        this.setId(uid);
        try {
            disableAllIcons(false);
            Device device = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(uid);
            // For Android devices, Back and Recent Apps are put back at indices 2 and 3, after
            // Dump and Home, only if they are missing, which avoids adding the same node twice.
            // For any other OS, or if the device is not found, they are removed.
            if (device != null && "ANDROID".equalsIgnoreCase(device.getOs().toString())) {
                if (!getChildren().contains(backButton)) {
                    getChildren().add(2, backButton);
                }
                if (!getChildren().contains(switchButton)) {
                    getChildren().add(3, switchButton);
                }
            } else {
                getChildren().remove(backButton);
                getChildren().remove(switchButton);
            }
            setOrientation(Orientation.HORIZONTAL);
            // The handler is set again on each device change. Because setOnKeyTyped replaces the
            // previous handler, handlers do not pile up.
            setKeyListener();
        } catch (Exception exception) {
            LOG.warn("Unable to set device to the widget! . Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
    }

    private void setKeyListener() {
        parent.getDevicesTabPane().setOnKeyTyped(e -> {
            try {
                if (parent.getSelectedDeviceID() == null) {
                    return;
                }
                DeviceConnection deviceConnection = parent.getDeviceConnection(parent.getSelectedDeviceID()).getDeviceConnection();
                if (deviceConnection == null) {
                    return;
                }
                // Only the first character of the typed text is sent as a key press.
                deviceConnection.sendKeyPress(e.getCharacter().toCharArray()[0]);
            } catch (Exception exception) {
                LOG.warn("Unable to send key event. Reason:" + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });
    }

    /**
     * Sends a hardware shortcut such as Home or Power through the connection of the parent's
     * selected device. It does nothing if no device is selected or there is no connection, and it
     * logs any failure.
     */
    private void onWidgetSelection(Shortcut shortcut) {
        try {
            if (parent.getSelectedDeviceID() != null) {
                DeviceConnection deviceConnection = parent.getDeviceConnection(parent.getSelectedDeviceID()).getDeviceConnection();
                if (deviceConnection != null) {
                    deviceConnection.sendShortcut(shortcut);
                }
            }
        } catch (Exception exception) {
            LOG.warn("Unable to perform the widget selection. Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
    }

    /**
     * Enables or disables every button together. Remote debug is shown only while the buttons are
     * enabled and is always hidden for iOS devices on Windows, while the star button is always
     * hidden.
     */
    private void disableAllIcons(boolean value) {
        dumpButton.setDisable(value);
        homeButton.setDisable(value);
        backButton.setDisable(value);
        switchButton.setDisable(value);
        powerButton.setDisable(value);
        unlockButton.setDisable(value);
        rotationButton.setDisable(value);
        infoButton.setDisable(value);
        extendReservationButton.setDisable(value);
        remoteDebugButton.setDisable(value);
        if (isRemoteDebugButtonHidden()) {
            remoteDebugButton.setVisible(false);
        } else {
            remoteDebugButton.setVisible(!value);
        }
        starButton.setDisable(value);
        starButton.setVisible(false);
    }

    private void extendReservation() {
        try {
            DeviceConnection deviceConnection = parent.getDeviceConnection(getId()).getDeviceConnection();
            if (deviceConnection == null) {
                return;
            }
            ReservationEndChanged result = deviceConnection.extendReservation();
            // A missing result or a reservation end of 0 counts as failure, and the server's error
            // text is logged or "Unknown" is used.
            if (result == null || result.getReservationEnd() == 0) {
                LOG.warn("Unable to extend the reservation of the device. Reason:" + (result != null ? result.getError() : "Unknown"));
                return;
            }
            // Converts the new end time to the local clock and gives it to this device's screen
            // reader, which updates its countdown label on the next timer tick.
            long extendedReservationTime = DeviceScreenReader.parseReservationEndTime(result.getReservationEnd(), result.getServerTime());
            parent.getDeviceConnection(getId()).getDeviceScreenReader().setReservationEndTime(extendedReservationTime);
            String serialNumber = STAIntellijController.INSTANCE().getCloudConnectService().
                    getDevice(getId()).getSerialnumber();
            String deviceName = STAIntellijController.INSTANCE().getCloudConnectService().
                    getDevice(getId()).getName();
            LOG.info("Extended the reservation of device" + deviceName + " " + serialNumber);
        } catch (Exception exception) {
            LOG.warn("Unable to extend reservation. Reason: " + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
    }

    /**
     * Swaps the remote debug icon between its active and inactive images on the JavaFX thread.
     */
    public void setRemoteDebugActive(boolean active) {
        Platform.runLater(() -> {
            String iconPath = active ? "icons/remote_debug_active.png" : "icons/remote_debug.png";
            remoteDebugButton.setGraphic(new ImageView(new Image(getClass().getClassLoader().getResourceAsStream(iconPath))));
        });
    }

    /**
     * Looks up the device with this pane's id. A device that cannot be found counts as not hidden.
     */
    private boolean isRemoteDebugButtonHidden() {
        Device device = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(getId());
        return device != null && device.getOs() == Device.OS.IOS && SystemInfo.isWindows;
    }

}
