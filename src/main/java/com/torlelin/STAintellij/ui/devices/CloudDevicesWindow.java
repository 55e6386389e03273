/*
 * Builds the Cloud tool window's device list: a sortable table of the devices available to the
 * current user, with a toolbar and a popup menu for refresh, open, release and copy-ID. Reloads
 * run as background tasks that fetch devices from the controller's cloud service and pass the
 * results to the UI thread with invokeLater. The first device opened lazily creates a second
 * "Device" content holding a DevicePanel with one tab per device. While a device opens, its UID is
 * kept in openedDevices so a repeat request is ignored. Message-bus events refill the table on
 * connect, and on disconnect they clear it, close the device tabs and return to the list;
 * tool-window state changes trigger a refresh unless the static autoRefreshDisable flag is set.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.ExperiUIUtils;
import com.torlelin.cloud.v2.pojo.Device;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultCompactActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.JBColor;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Tab;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class CloudDevicesWindow {
    private static final Logger LOG = Logger.getInstance(CloudDevicesWindow.class);
    /**
     * Shown on the tool window while the table is enabled; the grey icon replaces it when
     * toggleTableVisibility receives false.
     */
    private final Icon titleIcon;
    private final Icon titleIconGrey;
    /**
     * Popup menu whose items mirror the toolbar buttons; setReleasableState and reloadDeviceTable
     * enable and disable its items together with the matching buttons.
     */
    private final DeviceTableMenu deviceTableMenu;
    private final ToolWindow toolWindow;
    private final Project project;
    /**
     * windowContent through noDevicesLabel are created in $$$setupUI$$$, which the constructor
     * runs first so every later step can use them.
     */
    private JPanel windowContent;
    private DevicesTable devicesTable;
    /**
     * Null until the first device is opened, and set back to null when its content is disposed, so
     * every use checks for null.
     */
    private DevicePanel devicePanel;
    /**
     * The "Device" content that hosts devicePanel; it is reselected whenever an already opened
     * device is requested.
     */
    private Content deviceContent;
    private JScrollPane deviceTableScroll;
    private JPanel toolBarPanel;
    private JLabel noDevicesLabel;
    /**
     * Static, so the setting is shared by every instance of this window; when true, stateChanged
     * skips its automatic reload.
     */
    static boolean autoRefreshDisable = false;
    /**
     * UIDs whose open was requested. An entry is added before its tab exists and is removed on
     * failure, release or disconnect, so it blocks double opens while isDeviceOpened checks the
     * real tabs.
     */
    private ArrayList openedDevices = new ArrayList();

    //Use Anactionbutton instead of default toolbar button
    final AnActionButton refreshDevices = new AnActionButton("Refresh", AllIcons.Actions.Refresh) {
        public void actionPerformed(AnActionEvent e) {
            reloadDeviceTable();
        }
    };

    /**
     * Enabled only while a table row is selected; the selection listener in the constructor
     * toggles it.
     */
    final AnActionButton openDevice = new AnActionButton("Open Device", IconLoader.getIcon("/icons/open_device.png")) {
        public void actionPerformed(AnActionEvent e) {
            openDeviceAction();
        }
    };

    /**
     * Enabled only when the selected device's table status is IN_USE, as decided by
     * setReleasableState.
     */
    final AnActionButton releaseDevice = new AnActionButton("Release Device", IconLoader.getIcon("/icons/delete_reservation.png")) {
        public void actionPerformed(AnActionEvent e) {
            releaseDeviceAction();
        }
    };

    /**
     * Order matters: the components must exist before the icon is set and before initDevicesTab
     * adds listeners and starts the first background reload.
     */
    CloudDevicesWindow(Project project, ToolWindow toolWindow) {
        $$$setupUI$$$();
        titleIcon = IconLoader.getIcon("/icons/cloud.png");
        titleIconGrey = IconLoader.getIcon("/icons/cloud_grey.png");
        deviceTableMenu = new DeviceTableMenu();
        this.toolWindow = toolWindow;
        this.project = project;
        toolWindow.getContentManager().getComponent().putClientProperty("HideIdLabel", true);
        toolWindow.setIcon(titleIcon);

        initDevicesTab();
        // The view row is converted to a model row because the table has a row sorter; without the
        // conversion, a sorted table would yield the wrong UID.
        devicesTable.getSelectionModel().addListSelectionListener((event) -> {
            if (devicesTable.getSelectedRow() != -1) {
                openDevice.setEnabled(true);
                String uid = devicesTable.getUid(devicesTable.convertRowIndexToModel(devicesTable.getSelectedRow()));
                setReleasableState(uid);

            } else {
                openDevice.setEnabled(false);
                // With no selection, release is disabled on both the toolbar and the popup menu.
                setReleasableState(null);
            }

        });
        // Gives the table a reference back to this window.
        devicesTable.setContainer(this);
        registerStateListener();
    }

    public JComponent getContent() {
        return windowContent;
    }

    /**
     * Hooks two event sources: tool-window state changes, for auto-refresh, and the project
     * message bus, for cloud connect and disconnect.
     */
    public void registerStateListener() {
        ToolWindowManagerEx.getInstanceEx(project).addToolWindowManagerListener(new ToolWindowManagerListener() {
            @Override
            public void toolWindowRegistered(@NotNull String s) {

            }

            @Override
            public void stateChanged() {
                // Reloads only when the active tool window is "Cloud", it is visible, auto-refresh
                // is on and the selected content is "Cloud Devices", so switching to the Device
                // content does not fetch again.
                try {
                    String id = ToolWindowManager.getInstance(project).getActiveToolWindowId();
                    if (id != null && id.equals("Cloud")) {
                        Content selectedTab = toolWindow.getContentManager().getSelectedContent();
                        if (selectedTab != null && !getAutoRefreshDisable() && toolWindow.isVisible() && selectedTab.getDisplayName().equals("Cloud Devices")) {
                            reloadDeviceTable();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions here are logged as warnings and not rethrown.
                    LOG.warn(e);
                }
            }
        });
        // Subscribes through a new connection to the project bus, so publishers of
        // CloudConnectionListener.TOPIC reach both callbacks below.
        project.getMessageBus().connect().subscribe(CloudConnectionListener.TOPIC, new CloudConnectionListener() {
            @Override
            public void cloudConnected() {
                // Loads the devices directly in the callback instead of through
                // reloadDeviceTable's background task, and ignores the selection index that
                // loadDevices returns.
                List<Device> devices = STAIntellijController.INSTANCE().getCloudConnectService().getDevices().getAvailableForCurrentUser();
                devicesTable.loadDevices(devices);
            }

            @Override
            public void cloudDisconnected() {
                // A device panel exists only if a device was ever opened; its tabs are closed, the
                // pending list is cleared and the window is switched back to the list content.
                if(devicePanel != null) {
                    devicePanel.removeAllDeviceTabs();
                    openedDevices.clear();
                    // getContent(getContent()) finds the Content that wraps windowContent; the
                    // switch is deferred to the UI thread.
                    ApplicationManager.getApplication().invokeLater(() -> toolWindow.getContentManager().setSelectedContent(toolWindow.getContentManager().getContent(getContent())));
                }
                // Runs even when no device panel was ever created, so release is disabled and the
                // table emptied on every disconnect.
                setReleasableState(null);
                devicesTable.clearDevices();
            }
        });
    }

    /**
     * false shows the disconnected notice, drops the table border and greys the tool window icon;
     * true reverses all three. The icon change is posted to the UI thread.
     */
    void toggleTableVisibility(boolean enabled) {
        noDevicesLabel.setVisible(!enabled);
        deviceTableScroll.setBorder(enabled ? BorderFactory.createLineBorder(JBColor.GRAY) : BorderFactory.createEmptyBorder());
        ApplicationManager.getApplication().invokeLater(()-> {
            toolWindow.setIcon(enabled ? titleIcon : titleIconGrey);
        });
    }

    private void initDevicesTab() {
        devicesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click opens the row just as the Open Device button does; single clicks
                // only change the selection.
                if (e.getClickCount() == 2) {
                    openDeviceAction();
                }
            }
        });
        // The reload runs as a background task, so the toolbar below is built before the table
        // fills.
        reloadDeviceTable();
        initToolBar();
        devicesTable.setComponentPopupMenu(deviceTableMenu);
    }

    public ToolWindow getToolWindow() {
        return toolWindow;
    }

    public Project getProject() {
        return project;
    }

    private void initToolBar() {
        refreshDevices.setContextComponent(devicesTable);
        openDevice.setContextComponent(devicesTable);
        releaseDevice.setContextComponent(devicesTable);
        //Default status
        openDevice.setEnabled(false);
        releaseDevice.setEnabled(false);
        //toolbar
        DefaultCompactActionGroup actions = new DefaultCompactActionGroup(openDevice, releaseDevice, new com.intellij.openapi.actionSystem.Separator(), refreshDevices);
        ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("unknown", actions, true);
        // Placed WEST in the BorderLayout panel so the toolbar sits at the left edge.
        toolBarPanel.add(actionToolbar.getComponent(), BorderLayout.WEST);
    }

    /**
     * Release is allowed only when the table reports the device's status as IN_USE, compared with
     * Device.Status.IN_USE's string form ignoring case. A null uid or any other status disables
     * it. If the status lookup throws, the buttons keep their previous state and the error is only
     * logged.
     */
    private void setReleasableState(String uid) {
        try {
            if (uid != null) {
                if (devicesTable.getDeviceStatus(uid).equalsIgnoreCase(Device.Status.IN_USE.toString())) {
                    releaseDevice.setEnabled(true);
                    deviceTableMenu.releaseDeviceMenu.setEnabled(true);

                } else {
                    releaseDevice.setEnabled(false);
                    deviceTableMenu.releaseDeviceMenu.setEnabled(false);
                }
            } else {
                releaseDevice.setEnabled(false);
                deviceTableMenu.releaseDeviceMenu.setEnabled(false);
            }
        } catch (Exception e) {
            LOG.warn("Unable to check whether the device is open or not. Reason:" + e.getMessage());
            LOG.debug("Stacktrace", e);
        }

    }

    /**
     * Checks the real tabs in the device panel, matching each tab ID to the UID ignoring case;
     * with no panel yet, no device can be open.
     */
    public boolean isDeviceOpened(String uid) {
        if (devicePanel == null) {
            return false;
        }
        for (Tab t : devicePanel.getDevicesTabPane().getTabs()) {
            if (t.getId().equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The first open creates the DevicePanel, wraps it in a "Device" content with a disposer, adds
     * and selects that content, then sizes the tab area to the current tool window. Later opens
     * only reselect that content. Either way the device tab is added last.
     */
    private void openNewDevice(String uid, String deviceName) {
        try {
            LOG.info("Opening the device tab. UID:" + uid);
            if (devicePanel == null) {
                devicePanel = new DevicePanel(this);
                ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();
                deviceContent = contentFactory.createContent(devicePanel, "Device", false);
                // Closing the Device content closes every device tab and nulls devicePanel, so the
                // next open builds a fresh panel.
                deviceContent.setDisposer(() -> {
                    try {
                        if (devicePanel != null) {
                            devicePanel.removeAllDeviceTabs();
                            devicePanel = null;
                        }
                    } catch (Exception ee) {
                        LOG.warn("Skipping the device release");
                    }
                });

                toolWindow.getComponent().putClientProperty("HideIdLabel", "true");
                toolWindow.getContentManager().addContent(deviceContent);
                toolWindow.getContentManager().setSelectedContent(deviceContent, true, true);
                // Runs only when the panel is created, using the tool window's size in pixels at
                // that moment.
                devicePanel.createDeviceTab(toolWindow.getComponent().getWidth(), toolWindow.getComponent().getHeight());

            } else {
                toolWindow.getContentManager().setSelectedContent(deviceContent, true, true);
            }
                devicePanel.addDeviceTab(uid, deviceName);

            }catch(Exception e){
                LOG.warn("Opening the device failed: Reason:" + e.getMessage());
                LOG.debug("Stacktrace", e);
                // The UID is dropped from openedDevices so the user can try to open the device
                // again.
                openedDevices.remove(uid);
            }
        }

        protected DevicesTable getDevicesTable () {
            return this.devicesTable;
        }

        //Reloads the device table in a background task
        private void reloadDeviceTable () {
            // The refresh controls are disabled on the UI thread at the start and re-enabled in
            // finally, so they come back after success or failure.
            ProgressManager.getInstance().run(new Task.Backgroundable(null, "Refresh Devices") {
                @Override
                public void run(@NotNull ProgressIndicator progressIndicator) {
                    ExperiUIUtils.updateProgressBar(progressIndicator, "Reloading the device table");
                    try {
                        ApplicationManager.getApplication().invokeLater(() -> {
                            refreshDevices.setEnabled(false);
                            deviceTableMenu.refreshMenu.setEnabled(false);
                        });
                        // A null cloud is handled as not connected: the table is cleared instead
                        // of fetched.
                        if (STAIntellijController.INSTANCE().getCloudConnectService().getCloud() != null) {
                            List<Device> devices = STAIntellijController.INSTANCE().getCloudConnectService().getDevices().getAvailableForCurrentUser();
                            ApplicationManager.getApplication().invokeLater(() -> {
                                // The returned value is used as a row to select; a negative value
                                // leaves the selection empty.
                                int selection = devicesTable.loadDevices(devices);
                                if (selection >= 0) {
                                    devicesTable.addRowSelectionInterval(selection, selection);
                                }
                            });
                        } else {
                            ApplicationManager.getApplication().invokeLater(devicesTable::clearDevices);
                        }
                    } catch (Exception e) {
                        LOG.warn("Unable to load the devices. Reason:" + e.getMessage());
                        LOG.debug("Stacktrace", e);
                        // On any fetch error the table is emptied instead of keeping the old rows.
                        ApplicationManager.getApplication().invokeLater(devicesTable::clearDevices);
                    }finally {
                        ApplicationManager.getApplication().invokeLater(() -> {
                            refreshDevices.setEnabled(true);
                            deviceTableMenu.refreshMenu.setEnabled(true);
                        });
                    }
                }
            });
        }

        /**
         * Copies the selected row's UID to the system clipboard. It does nothing when no row is
         * selected and logs an error if the copy throws.
         */
        private void copyDeviceIDAction () {
            if (devicesTable.getSelectedRow() == -1) {
                return;
            }
            String uid = devicesTable.getUid(devicesTable.convertRowIndexToModel(devicesTable.getSelectedRow()));
            TextTransfer textTransfer = new TextTransfer();
            try {
                textTransfer.setClipboardContents(uid);
            } catch (Exception e) {
                LOG.error("Unable to copy to clipboard", e);
            }

        }

        /**
         * A device already shown in a tab is brought to the front. A UID that is in openedDevices
         * but has no tab yet is still opening, so the request is dropped. Otherwise the UID is
         * recorded and the device opened.
         */
        private void openDeviceAction () {
            try {
                if (devicesTable.getSelectedRow() == -1) {
                    return;
                }
                String uid = devicesTable.getUid(devicesTable.convertRowIndexToModel(devicesTable.getSelectedRow()));
                // The name is read from the model's "Name" column, using model indexes for both
                // row and column so sorting and column reordering have no effect.
                String deviceName = devicesTable.getModel().getValueAt(devicesTable.convertRowIndexToModel(devicesTable.getSelectedRow()), devicesTable.getColumn("Name").getModelIndex()).toString();
                if (uid != null) {
                    if (isDeviceOpened(uid)) {
                        LOG.info("reopening uid" + deviceName);
                        toolWindow.getContentManager().setSelectedContent(deviceContent, true, true);
                        devicePanel.selectDeviceTab(uid);

                    } else {
                        if (openedDevices.contains(uid)) {
                            LOG.info("returning uid" + deviceName);
                            return;
                        }
                        LOG.info("adding uid" + deviceName);
                        openedDevices.add(uid);
                        openNewDevice(uid, deviceName);
                    }
                }
                // Runs after both the reopen and new-open branches, marking the row IN_USE locally
                // so Release is enabled at once; the early return above skips it.
                devicesTable.setDeviceStatusToInUse(uid);
                setReleasableState(uid);
            } catch(Exception e){
                LOG.warn("Opening the device failed: Reason:" + e.getMessage());
                LOG.debug("stacktrace", e);
            }
        }

        /**
         * The UID is read from the selection on the calling thread before the task starts, so
         * later selection changes don't change which device is released.
         */
        private void releaseDeviceAction () {
            if (devicesTable.getSelectedRow() == -1) {
                return;
            }
            String uid = devicesTable.getUid(devicesTable.convertRowIndexToModel(devicesTable.getSelectedRow()));
            ProgressManager.getInstance().run(new Task.Backgroundable(null, "Release Device") {
                @Override
                public void run(@NotNull ProgressIndicator progressIndicator) {
                    ExperiUIUtils.updateProgressBar(progressIndicator, "Releasing device");
                    try {
                        if (uid != null) {
                            // invokeAndWait blocks the background thread until the tab is closed
                            // and the UID dropped, so the cloud release below happens only after
                            // the UI stops showing the device.
                            ApplicationManager.getApplication().invokeAndWait(() -> {
                                // The tab is removed only when selectDeviceTab returns true.
                                if (devicePanel != null && devicePanel.selectDeviceTab(uid)) {
                                    ExperiUIUtils.updateProgressBar(progressIndicator, "Removing Device Tab");
                                    devicePanel.removeDeviceTab(uid);
                                }
                                openedDevices.remove(uid);
                            });
                            // The device is re-read from the cloud service, and only a status of
                            // IN_USE leads to the release call; a device that is not in use still
                            // has its tab closed but is not released.
                            Device device = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(uid);
                            //Only if the status is in use
                            if (device != null && device.getStatus().toString().equalsIgnoreCase(Device.Status.IN_USE.toString())) {
                                LOG.info("Releasing the device " + device.getName() + device.getSerialnumber());
                                STAIntellijController.INSTANCE().getCloudConnectService().getDevices().releaseDevice(device.getId());
                                ApplicationManager.getApplication().invokeLater(() -> {
                                    // Marks the row free locally at once, before the reload below
                                    // refills the table.
                                    devicesTable.setDeviceStatusToFree(uid);
                                    setReleasableState(uid);
                                });
                            }
                            // Called from the background thread; it starts a separate refresh
                            // task.
                            reloadDeviceTable();
                        }
                    } catch (Exception e) {
                        // Errors are only logged; the tab may already be closed even when the
                        // cloud release failed.
                        LOG.warn("Error while releasing the device");
                        LOG.debug("stacktrace", e);
                    }
                }
            });
        }

        public boolean getAutoRefreshDisable () {
            return autoRefreshDisable;
        }

        /**
         * Writes the static flag read by stateChanged; true stops refreshes triggered by
         * tool-window state changes.
         */
        public void setAutoRefreshDisable ( boolean autoRefresh){
            autoRefreshDisable = autoRefresh;
        }

        /**
         * Popup counterpart of the toolbar with an extra Copy Device ID item. Each item calls the
         * same handler as its button, and the outer class enables and disables the refresh and
         * release items.
         */
        class DeviceTableMenu extends JPopupMenu{
            private final JMenuItem refreshMenu = new JMenuItem("Refresh", AllIcons.Actions.Refresh);
            private final JMenuItem openDeviceMenu = new JMenuItem("Open Device", new ImageIcon(getClass().getClassLoader().getResource("icons/open_device.png")));
            private final JMenuItem releaseDeviceMenu = new JMenuItem("Release Device", new ImageIcon(getClass().getClassLoader().getResource("icons/delete_reservation.png")));
            private final JMenuItem copyDeviceID = new JMenuItem("Copy Device ID", new ImageIcon(getClass().getClassLoader().getResource("icons/copy.png")));

            DeviceTableMenu () {
                super();
                this.add(refreshMenu);
                refreshMenu.addActionListener(e -> reloadDeviceTable());
                this.add(openDeviceMenu);
                openDeviceMenu.addActionListener(e -> openDeviceAction());
                this.add(copyDeviceID);
                copyDeviceID.addActionListener(e -> copyDeviceIDAction());
                this.add(releaseDeviceMenu);
                releaseDeviceMenu.addActionListener(e -> releaseDeviceAction());
            }

        }

        /**
         * Registered as owner of the clipboard contents it sets; lostOwnership does nothing, so a
         * later copy by another program needs no cleanup.
         */
        public final class TextTransfer implements ClipboardOwner {

            public void setClipboardContents (String aString){
                StringSelection stringSelection = new StringSelection(aString);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, this);
            }

            @Override
            public void lostOwnership (Clipboard clip, Transferable transferable){
            }
        }

    /**
     * Returns the field itself, so a caller's changes alter the open-tracking used by
     * openDeviceAction.
     */
    public ArrayList getOpenedDevices() {
        return  this.openedDevices;
    }

    /**
     * Builds the window's components.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Three-row grid: the toolbar in row 0, the disconnected notice in row 1 and the
        // scrollable table in row 2, the only row whose vertical policy wants to grow.
        windowContent = new JPanel();
        windowContent.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        deviceTableScroll = new JScrollPane();
        windowContent.add(deviceTableScroll, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        devicesTable = new DevicesTable();
        // The row sorter is why every lookup converts view rows to model rows.
        devicesTable.setAutoCreateRowSorter(true);
        deviceTableScroll.setViewportView(devicesTable);
        toolBarPanel = new JPanel();
        toolBarPanel.setLayout(new BorderLayout(0, 0));
        windowContent.add(toolBarPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        toolBarPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        noDevicesLabel = new JLabel();
        noDevicesLabel.setAlignmentX(0.0f);
        noDevicesLabel.setAutoscrolls(false);
        noDevicesLabel.setFocusTraversalPolicyProvider(false);
        // The label stays visible until toggleTableVisibility(true) hides it.
        noDevicesLabel.setText("<html>You are <b>disconnected</b> from cloud, Please login from:<br>Toolbar >> Appium Studio >> Cloud Connection</html>");
        windowContent.add(noDevicesLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return windowContent;
    }
}
