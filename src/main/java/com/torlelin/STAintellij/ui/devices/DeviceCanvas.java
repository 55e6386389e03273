/*
 * Runs one remote cloud device session behind a device tab. openDevice looks the device up by uid
 * and opens it for automation, then deviceConnect attaches a DeviceScreenReader and registers
 * listeners for app block, app install and remote debug messages. Once connected, it waits for
 * DeviceInfo, passes the reservation time and the connection to the reader, and registers itself
 * with the DevicePanel under the tab id. App notifications are printed with a timestamp to a
 * console found in the applications console tool window. Warnings are shown as JavaFX alerts, and
 * close stops the reader before it closes the connection.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.ExperiUIUtils;
import com.torlelin.STAintellij.ui.devices.mobileapplications.ApplicationsWindow;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.screen.AppBlockNotification;
import com.torlelin.cloud.v2.screen.AppInstallNotification;
import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.torlelin.cloud.v2.screen.DeviceInfo;
import com.torlelin.cloud.v2.screen.MessageType;
import com.torlelin.cloud.v2.screen.RemoteDebugStateMessage;
import com.torlelin.cloud.v2.screen.State;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Tab;

import org.jetbrains.annotations.NotNull;

public class DeviceCanvas {

    private static final Logger LOG = Logger.getInstance(DeviceCanvas.class);
    public static final String PRODUCT_VARIANT = "INTELLIJ_PLUGIN";
    private Tab deviceTab;
    private String uid;
    private DevicePanel devicePanel;
    private DeviceConnection deviceConnection;
    /**
     * A new reader is made on each connect, so this stays null until deviceConnect runs and
     * becomes null again after close; the close listener and close both check for null.
     */
    private DeviceScreenReader deviceScreenReader=  null;
    /**
     * Stays null until the connection reports its device info; onAppInstall checks it before
     * adding the device name.
     */
    private DeviceInfo deviceInfo =null;
    /**
     * Filled lazily by getConsoleView, and stays null while no content named Console Window
     * exists.
     */
    private ConsoleView consoleView;


    /**
     * Only stores references; no connection exists until openDevice runs.
     */
    public DeviceCanvas(final String uid, final DevicePanel devicePanel, final Tab deviceTab) {
        this.uid = uid;
        this.devicePanel = devicePanel;
        this.deviceTab = deviceTab;
    }

    public DeviceConnection getDeviceConnection() {
        return deviceConnection;
    }

    public DeviceScreenReader getDeviceScreenReader(){
        return deviceScreenReader;
    }

    /**
     * Turns auto refresh of the parent window off for the whole open sequence and back on in
     * finally, so it resumes whether the open succeeds, returns early or throws. Progress is set
     * to the fractions 0.25 before opening and 0.5 before connecting, and any exception is only
     * logged.
     */
    void openDevice(@NotNull final ProgressIndicator progressIndicator, final String name) {
        try {
            devicePanel.getParentWindow().setAutoRefreshDisable(true);
            ExperiUIUtils.updateProgressBar(progressIndicator, "Opening device " + name, 0.25);
            LOG.info("Opening the device with uid:" + uid);
            deviceConnection = openDeviceForAutomation(STAIntellijController.INSTANCE().getCloudConnectService().getDevice(uid));
            // openDeviceForAutomation returns null on any failure, so this branch covers both an
            // unavailable device and an error while opening.
            if (deviceConnection == null) {
                showWarningMessage("Cannot open device", "The device you are trying to open is not available.");
                return;
            }
            ExperiUIUtils.updateProgressBar(progressIndicator, "Connecting device", 0.5);
            deviceConnect(deviceConnection, deviceTab);
        } catch (Exception exception) {
            LOG.warn("Opening the device failed: Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        } finally {
            devicePanel.getParentWindow().setAutoRefreshDisable(false);
        }
    }

    /**
     * Wraps the service call so that any exception is logged as a warning and turns into a null
     * result.
     */
    private DeviceConnection openDeviceForAutomation(Device device) {
        try {
            System.out.println("Opening connections");
            return STAIntellijController.INSTANCE().getCloudConnectService().getDevices().openForAutomation(device, PRODUCT_VARIANT);
        } catch (Exception e) {
            LOG.warn("Unable to open device. Reason:" + e.getMessage());
            LOG.debug("stacktrace", e);
        }
        return null;

    }

    /**
     * Registers the close listener before connecting, so a close that happens during connect still
     * disconnects the screen reader. connect is handed the new reader and a timeout of 30000. The
     * canvas is saved with the panel only after the state check passes and device info arrives.
     */
    private void deviceConnect(DeviceConnection deviceConnection, Tab deviceTab) {
        try {
            deviceConnection.addCloseListener((statusCode, reason) -> {
                LOG.info("device is closing : " + reason + " Status Code: " + statusCode);
                if (deviceScreenReader != null) {
                    deviceScreenReader.disconnectView();
                }
            });
            deviceScreenReader = new DeviceScreenReader(devicePanel.getDevicesTabPane(), deviceTab);
            deviceConnection.connect(deviceScreenReader, 30000);
            deviceConnection.addMessageListener(MessageType.APP_BLOCK, this::onAppBlock);
            deviceConnection.addMessageListener(MessageType.APP_INSTALL, this::onAppInstall);
            // If the connection is not CONNECTED after connect, a warning is shown and the canvas
            // is not saved with the panel.
            if (deviceConnection.getState() != State.CONNECTED) {
                showWarningMessage("Unable to connect", "Unable to connect to the device");
                return;
            }
            // Blocks the calling thread until the device info arrives. The reader needs it for the
            // reservation end time before the canvas is saved under the tab id.
            deviceInfo = this.deviceConnection.waitForDeviceInfo();
            deviceScreenReader.setReservationEndTime(deviceInfo);
            deviceScreenReader.setDeviceConnection(this.deviceConnection);
            // This listener is added only after device info arrives, and it passes the active flag
            // of each state message to the panel.
            deviceConnection.addMessageListener(MessageType.REMOTE_DEBUG_STATE_MESSAGE, this::onRemoteDebugStatusChange);
            devicePanel.saveDeviceConnection(deviceTab.getId(), this);
        } catch (Exception ex) {
            LOG.warn("Unable to connect to the device. Reason:" + ex.getMessage());
            LOG.debug("stacktrace", ex);
            deviceConnection.close();
            showWarningMessage("Unable to connect", "Unable to connect to the device");
        }
    }

    public DeviceInfo getDeviceInfo() {
       return deviceInfo;
    }

    /**
     * Prints only a non-empty result. The print runs in a background task that puts the time first
     * and then, when known, the device name, giving for example "12:00:05 [name] result" followed
     * by a newline.
     */
    private void onAppInstall(final AppInstallNotification appInstallNotification) {
        try {
            if (appInstallNotification.getResult() != null && !appInstallNotification.getResult().isEmpty()) {
                ProgressManager.getInstance().run(new Task.Backgroundable(null, "Install Application") {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        ExperiUIUtils.updateProgressBar(progressIndicator, "Install Application");
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(getCurrentTime());
                        if (deviceInfo != null && deviceInfo.getName() != null) {
                            buffer.append(" [").append(deviceInfo.getName()).append("]");
                        }
                        buffer.append(' ').append(appInstallNotification.getResult()).append('\n');
                        getConsoleView().print(buffer.toString(), ConsoleViewContentType.NORMAL_OUTPUT);
                    }
                });
            } else {
                LOG.debug("AppInstallNotification is null");
            }
        } catch (Exception exception) {
            getConsoleView().print("Unable to do required operation" + exception.getMessage(), ConsoleViewContentType.NORMAL_OUTPUT);
            LOG.debug("Unable to install or Launch" + exception.getMessage());
        }
    }

    /**
     * Gets the console tool window from ApplicationsWindow on every call, but scans its contents
     * only while no view is cached. If several contents match Console Window, ignoring case, the
     * last one wins.
     */
    private ConsoleView getConsoleView() {
        Project project = devicePanel.getProject();
        ToolWindow toolWindow = ApplicationsWindow.getOrCreateConsoleToolWindow(project);
        if (consoleView == null) {
            ContentManager contentManager = toolWindow.getContentManager();
            for (Content content : contentManager.getContents()) {
                if (content.getDisplayName().equalsIgnoreCase("Console Window")) {
                    consoleView = (ConsoleView) content.getComponent();
                }
            }
        }
        return consoleView;
    }

    private void onAppBlock(final AppBlockNotification appBlockNotification) {
        // The leading space separates the notice from the timestamp placed before it.
        String message = " The application you are trying to access is blocked by the system administrator.";
        StringBuilder buffer = new StringBuilder();
        buffer.append(getCurrentTime());
        buffer.append(message);
        getConsoleView().print(buffer.toString(), ConsoleViewContentType.NORMAL_OUTPUT);
    }

    /**
     * Disconnects the screen view before closing the connection and sets both to null, so a second
     * call does nothing.
     */
    public void close() {
        if (deviceScreenReader != null) {
            deviceScreenReader.disconnectView();
            deviceScreenReader = null;
        }
        if (deviceConnection != null) {
            deviceConnection.close();
            deviceConnection = null;
        }
    }


    /**
     * Formats the current local time on a 24-hour clock, for example 14:05:09, using a new
     * formatter on each call.
     */
    public String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    private void onRemoteDebugStatusChange(RemoteDebugStateMessage message) {
        devicePanel.setRemoteDebugActive(message.isActive());
    }

    /**
     * JavaFX alerts must be built and shown on the JavaFX application thread, so the dialog is
     * queued with runLater; callers such as openDevice run under a progress indicator.
     */
    private void showWarningMessage(String title, String text) {
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(title);
            alert.setHeaderText(title);
            alert.setContentText(text);
            alert.showAndWait();
        });
    }
}
