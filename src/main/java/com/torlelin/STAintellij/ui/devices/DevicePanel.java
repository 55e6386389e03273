/*
 * Hosts a JavaFX tab pane inside a Swing panel, with one tab per opened cloud device, a widget
 * column on the right and a progress bar below. Opening a device runs as a background task: it
 * adds a placeholder tab on the JavaFX thread, then creates a DeviceCanvas that is stored in a
 * concurrent map keyed by uid. Closing a tab, removing one tab or removing all tabs goes through
 * clearDeviceConnection, which closes the canvas and marks the device free in the parent window's
 * table. A single remote debug terminal is tracked together with its device uid, so toggling
 * either starts the terminal or asks to close it, and closing that device's tab also stops it. The
 * tab pane only appears once createDeviceTab has attached it to a scene.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.TerminalRunner;
import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.ExperiUIUtils;
import com.torlelin.STAintellij.ui.devices.dump.DumpManager;
import com.torlelin.STAintellij.ui.devices.remotedebug.CloseRemoteDebugConfirmationDialog;
import com.google.common.base.Strings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import javax.swing.BoxLayout;
import javax.swing.JProgressBar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class DevicePanel extends JFXPanel implements Disposable {

    private static final Logger LOG = Logger.getInstance(DevicePanel.class);
    private final JFXPanel deviceTabPanel = new JFXPanel();
    private final JProgressBar progressBar = new JProgressBar();
    /**
     * Written and removed from background tasks, the Swing event thread and callbacks, hence the
     * concurrent map; a uid with no entry is treated everywhere as a device that is not open.
     */
    private final Map<String, DeviceCanvas> devices = new ConcurrentHashMap<>(); // map to manage all devices
    private final CloudDevicesWindow parent;
    private DumpManager dumpManager;
    /**
     * Null until init runs; the null check in init keeps the pane from being recreated.
     */
    private TabPane devicesTabPane = null;
    private DeviceWidgets deviceWidgets;
    /**
     * At most one remote debug terminal exists at a time; remoteDebugUid records which device it
     * was started for, so that closing that device's tab can stop it.
     */
    private ShellTerminalWidget remoteDebugTerminal;
    private String remoteDebugUid;

    public DevicePanel(CloudDevicesWindow parent) {
        this.parent = parent;
        // init runs first so the tab pane and widgets exist before the dump manager is handed this
        // panel.
        init();
        dumpManager = new DumpManager(this);
    }

    public Project getProject() {
        return parent.getProject();
    }

    public ToolWindow getParentToolWindow() {
        return parent.getToolWindow();
    }

    // creates base GUI panels for devices
    private void init() {
        if (devicesTabPane == null) {
            devicesTabPane = new TabPane();
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(deviceTabPanel);
            this.add(progressBar);
            // The width is read once at construction, when the new panel has no size yet, so
            // effectively only the 20-pixel height is a lasting preference.
            progressBar.setPreferredSize(new Dimension(deviceTabPanel.getWidth(), 20));
        }
        if (deviceWidgets == null) {
            deviceWidgets = new DeviceWidgets(this);
        }
    }

    public void generateDump(String uid) {
        dumpManager.generateDump(uid);
    }


    public void runDeviceInfo(String uid) {
        // Deferred to the Swing event thread so the dialog is built there; a uid with no saved
        // canvas means the device is not open, and nothing is shown.
        ApplicationManager.getApplication().invokeLater(() -> {
            //validate device is not in release state.
            if (getDeviceConnection(uid) == null) {
                return;
            }

            DeviceInfoDialog deviceInfoDialog = new DeviceInfoDialog(false, uid, this);
            deviceInfoDialog.show();
        });


    }

    public void toggleRemoteDebug(String uid) {
        ApplicationManager.getApplication().invokeLater(() -> {
            // The tool path is checked before the device, so a missing path produces a warning
            // even for a device that is not open.
            String cliToolPath = STAIntellijController.INSTANCE().getRemoteDebugService().getCliToolPath();
            if (Strings.isNullOrEmpty(cliToolPath)) {
                showWarningMessage("Remote Debug Error", "Please Setup Remote Debug Path.");
                return;
            }

            //validate device is not in release state.
            if (getDeviceConnection(uid) == null) {
                return;
            }

            // The flag is true only for an existing terminal with no running commands. Example: no
            // terminal gives start; an idle terminal gives start again; a busy terminal gives the
            // close confirmation.
            boolean terminalIsRunningAndFree = remoteDebugTerminal != null && !remoteDebugTerminal.hasRunningCommands();
            if (remoteDebugTerminal == null || terminalIsRunningAndFree) {
                String url = STAIntellijController.INSTANCE().getCloudConnectService().getUrlFromIntellijCloudStorage();
                String accessKey = STAIntellijController.INSTANCE().getCloudConnectService().getAccessKeyFromIntellijCloudStorage();
                // Without the ./ prefix a Unix-like shell would search PATH for rdb instead of the
                // working directory; Windows shells already look in the current directory.
                String prefix = SystemInfo.isWindows ? "" : "./";
                String command = prefix +
                        "rdb start-remote-debug --url " +
                        url + " --access-key " +
                        accessKey + " --serial-number " +
                        uid;


                // If no terminal can be opened, neither field is updated and no message is shown.
                if (TerminalRunner.isAvailable(getProject())) {
                    remoteDebugTerminal = TerminalRunner.run(getProject(), "Remote Debug", cliToolPath, command);
                    remoteDebugUid = uid;
                }
            } else {
                // The dialog receives closeRemoteDebug as its callback, so confirming stops and
                // discards the busy terminal.
                CloseRemoteDebugConfirmationDialog confirmationDialog = new CloseRemoteDebugConfirmationDialog(getProject(), false, this::closeRemoteDebug);
                confirmationDialog.show();
            }
        });

    }

    //getter
    JFXPanel getDeviceTabPanel() {
        return deviceTabPanel;
    }

    public TabPane getDevicesTabPane() {
        return devicesTabPane;
    }

    /**
     * Builds the scene around the shared tab pane and widget column and hands it to the embedded
     * panel; tabs added before this call exist but are not displayed.
     */
    public void createDeviceTab(int width, int height) {
        // create group - used to align content
        final Group root = new Group();
        AnchorPane.setTopAnchor(root, 0.0);
        AnchorPane.setBottomAnchor(root, 0.0);
        AnchorPane.setLeftAnchor(root, 0.0);
        AnchorPane.setRightAnchor(root, 0.0);

        final Scene scene = new Scene(root, width, height, Color.BLACK);
        BorderPane borderPane = new BorderPane();
        devicesTabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
        devicesTabPane.setSide(Side.BOTTOM);
        // Keeps the widget column pointed at the selected tab; tab ids hold device uids, so the
        // selection maps straight to a device.
        devicesTabPane.getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> {
            try {
                if (devicesTabPane != null && deviceWidgets != null && devicesTabPane.getSelectionModel().getSelectedItem() != null) {
                    deviceWidgets.setSelectedDevice(devicesTabPane.getSelectionModel().getSelectedItem().getId());
                }
            } catch (Exception exception) {
                LOG.warn("Unable to get item. Reason: " + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });

        borderPane.prefHeightProperty().bind(scene.heightProperty());
        borderPane.prefWidthProperty().bind(scene.widthProperty());

        borderPane.setCenter(devicesTabPane);
        borderPane.setRight(deviceWidgets);
        root.getChildren().add(borderPane);

        // The scene can only be set on the JavaFX thread.
        Platform.runLater(() -> deviceTabPanel.setScene(scene)); // must be invoked on javaFX thread
    }

    private void setDeviceTabCloseRequest(Tab deviceTab) {
        String uid = deviceTab.getId();
        // Falls back to the uid when the tab has no text, so log and progress messages always name
        // something.
        String name = deviceTab.getText() != null ? deviceTab.getText() : uid;
        deviceTab.setOnCloseRequest(new EventHandler<Event>() { // releasing a device when closing a device tab
            @Override
            public void handle(Event arg) {
                // Runs in the background so the release call does not block the UI. Order: close
                // the canvas, forget the device as opened, stop remote debug if it belongs to this
                // device, then release it through the cloud service.
                Task task = new Task.Backgroundable(null, "Close Device") {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        try {
                            ExperiUIUtils.updateProgressBar(progressIndicator, "Closing device " + name, 0.25);
                            clearDeviceConnection(uid);
                            parent.getOpenedDevices().remove(uid);
                            ExperiUIUtils.updateProgressBar(progressIndicator, "Releasing device " + name, 0.5);
                            if (uid.equals(remoteDebugUid)) {
                                // Terminal teardown is deferred to the Swing event thread rather
                                // than run on this background thread.
                                ApplicationManager.getApplication().invokeLater(DevicePanel.this::closeRemoteDebug);
                            }
                            // The release call takes the cloud device's own id, looked up from the
                            // uid; a failure is only logged, and the tab still closes because the
                            // event is never consumed.
                            STAIntellijController.INSTANCE().getCloudConnectService().getDevices().releaseDevice(STAIntellijController.INSTANCE().getCloudConnectService().getDevice(uid).getId());
                            LOG.info("Successfully released device " + name);
                        } catch (Exception exception) {
                            LOG.warn("Unable to Release device " + name + ". Reason:" + exception.getMessage());
                            LOG.debug("stacktrace", exception);
                        }
                    }
                };
                ProgressManager.getInstance().run(task);

            }
        });
    }

    public void addDeviceTab(String uid, String deviceName) {
        Task task = new Task.Backgroundable(null, "Open Device") {

            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    progressIndicator.setIndeterminate(false);
                    progressIndicator.setText("initializing device " + deviceName);
                    progressIndicator.setFraction(0.1);
                    final Tab deviceTab = new Tab();
                    deviceTab.setId(uid);
                    // The close handler is attached before the tab can appear, so every added tab
                    // releases its device on close.
                    setDeviceTabCloseRequest(deviceTab);
                    // Keeps the JavaFX runtime alive when its last window closes, so later
                    // runLater calls and alerts still work.
                    Platform.setImplicitExit(false);
                    // Runs asynchronously, so the DeviceCanvas below may be created before the
                    // placeholder tab is actually in the pane.
                    Platform.runLater(() -> {
                        deviceTab.setText(deviceName);
                        StackPane root = new StackPane();
                        AnchorPane.setTopAnchor(root, 0.0);
                        AnchorPane.setBottomAnchor(root, 0.0);
                        AnchorPane.setLeftAnchor(root, 0.0);
                        AnchorPane.setRightAnchor(root, 0.0);
                        ImageView imageView = new ImageView();
                        Image image = new Image(this.getClass().getClassLoader().getResource("icons/disconnected.png").toExternalForm());
                        imageView.setImage(image);
                        root.setAlignment(Pos.TOP_LEFT);
                        root.setPadding(new Insets(2, 2, 10, 2));
                        imageView.fitWidthProperty().bind(devicesTabPane.widthProperty());
                        // The image fits the pane minus the tab header height; with the ratio
                        // preserved it scales to whichever bound is tighter.
                        imageView.fitHeightProperty().bind(devicesTabPane.heightProperty().subtract(DeviceScreenReader.TAB_HEIGHT));
                        imageView.setPreserveRatio(true);

                        deviceWidgets.setSelectedDevice(deviceTab.getId());
                        root.getChildren().add(imageView);
                        deviceTab.setContent(root);
                        devicesTabPane.getTabs().add(deviceTab);
                        devicesTabPane.getSelectionModel().select(deviceTab);
                    });
                    // The canvas continues opening on this background thread and reuses the same
                    // progress indicator.
                    DeviceCanvas deviceCanvas = new DeviceCanvas(uid, DevicePanel.this, deviceTab);
                    deviceCanvas.openDevice(progressIndicator, deviceName);
                } catch (Exception exception) {
                    LOG.warn("Unable to open device. Reason:" + exception.getMessage());
                    LOG.debug("stacktrace", exception);
                    // Any failure while opening is logged and also shown to the user as a warning
                    // alert.
                    showWarningMessage("Cannot open device", "Unable to open the device " + deviceName + ".");
                }

            }
        };
        ProgressManager.getInstance().run(task);
    }

    /**
     * gets device to be removed from the tab pane and removes it
     *
     * @param uid = device that's being removed
     */
    public void removeDeviceTab(String uid) {
        try {
            Platform.setImplicitExit(false);
            // Tabs are searched and removed on the JavaFX thread; uids match case-insensitively,
            // and only the first match is removed.
            Platform.runLater(() -> {
                ObservableList<Tab> tabs = devicesTabPane.getTabs();
                for (Tab tab : tabs) {
                    if (tab.getId().equalsIgnoreCase(uid)) {
                        devicesTabPane.getTabs().remove(tab);
                        // The break just below is required because the loop iterates over the list
                        // it has just modified. Cleanup moves to the Swing event thread, and the
                        // status is set to free here even when no canvas was saved.
                        ApplicationManager.getApplication().invokeLater(() -> {
                            clearDeviceConnection(tab.getId());
                            parent.getDevicesTable().setDeviceStatusToFree(uid);
                        });
                        break;
                    }
                }
            });
        } catch (Exception exception) {
            LOG.warn("Unable to release device. Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
    }

    public void removeAllDeviceTabs() {
        // copy, the tabs are cleared below before the deferred close runs
        ObservableList<Tab> tabs = FXCollections.observableArrayList(devicesTabPane.getTabs());
        // Each tab is closed on its own, so one failing canvas does not stop the others from being
        // closed.
        ApplicationManager.getApplication().invokeLater(() -> {
            for (Tab tab : tabs) {
                try {
                    clearDeviceConnection(tab.getId());
                } catch (Exception exception) {
                    LOG.warn("Unable to close device " + tab.getId() + ". Reason:" + exception.getMessage());
                    LOG.debug("stacktrace", exception);
                }
            }
        });

        // Clearing is deferred to the JavaFX thread, which is why the tabs were copied above.
        Platform.runLater(() -> devicesTabPane.getTabs().clear());
    }

    /**
     * Reads the tab list on the calling thread and returns true as soon as a match is found,
     * before the deferred selection has run.
     */
    public boolean selectDeviceTab(String uid) {
        SingleSelectionModel<Tab> selectionModel = devicesTabPane.getSelectionModel();
        ObservableList<Tab> tabs = devicesTabPane.getTabs();
        for (Tab tab : tabs) {
            if (tab.getId().equalsIgnoreCase(uid)) {
                Platform.runLater(() -> selectionModel.select(tab));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the pane is missing, nothing is selected, or reading the selection fails.
     */
    public String getSelectedDeviceID() {
        try {
            if (devicesTabPane != null && devicesTabPane.getSelectionModel().getSelectedItem() != null) {
                return devicesTabPane.getSelectionModel().getSelectedItem().getId();
            }
        } catch (Exception exception) {
            LOG.warn("Unable to get selected device. Reason" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
        return null;
    }

    public void saveDeviceConnection(String uid, DeviceCanvas deviceCanvas) {
        devices.put(uid, deviceCanvas);
    }

    public DeviceCanvas getDeviceConnection(String uid) {
        if (devices.containsKey(uid)) {
            return devices.get(uid);
        }
        return null;
    }

    public DeviceWidgets getDeviceWidgets() {
        return deviceWidgets;
    }

    public void clearDeviceConnection(String uid) {
        // remove both takes and deletes the entry atomically, so concurrent calls for the same uid
        // close the canvas and free the device only once; an unknown uid does nothing.
        DeviceCanvas deviceCanvas = devices.remove(uid);
        if (deviceCanvas != null) {
            deviceCanvas.close();
            parent.getDevicesTable().setDeviceStatusToFree(uid);
        }
    }

    public void showWarningMessage(final String title, final String message) {
        // The alert is built on the JavaFX thread, so any thread may call this; showAndWait blocks
        // only that deferred task.
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(title);
            alert.setHeaderText(title);
            alert.setContentText(message);
            alert.showAndWait();
        });
    }

    @Override
    public void dispose() {

    }

    public CloudDevicesWindow getParentWindow() {
        return parent;
    }

    public void setRemoteDebugActive(boolean active) {
        deviceWidgets.setRemoteDebugActive(active);
    }

    /**
     * The field is cleared so the next toggle starts a new terminal; the widget flag is reset even
     * when no terminal was running.
     */
    public void closeRemoteDebug() {
        if (remoteDebugTerminal != null) {
            remoteDebugTerminal.stop();
            remoteDebugTerminal.close();
            remoteDebugTerminal = null;
        }
        setRemoteDebugActive(false);
    }
}
