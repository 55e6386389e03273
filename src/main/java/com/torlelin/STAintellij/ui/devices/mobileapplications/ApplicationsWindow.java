/*
 * Builds a tool-window panel that lists the cloud applications the current project may use, with
 * one entry per application name, and a toolbar to create local web applications, upload .apk or
 * .ipa files, refresh the list, and hide or show iOS and Android entries. The constructor builds
 * the Swing layout, fills applicationPropertiesMap from the cloud, and stacks each entry's panel
 * in applicationPanel. A message-bus subscription reloads the list on each cloud connect or
 * disconnect. The enabled state of iosButton and androidButton doubles as the "show this OS"
 * filter that every load path checks. Local web applications are kept in localWebApplications and
 * re-added after each reload, because the cloud fetch does not return them.
 */
package com.torlelin.STAintellij.ui.devices.mobileapplications;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.CloudConnectionListener;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.cloud.v2.Applications;
import com.torlelin.cloud.v2.Cloud;
import com.torlelin.cloud.v2.pojo.Application;
import com.torlelin.cloud.v2.pojo.ApplicationUpload;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.jetbrains.annotations.NotNull;

/**
 * Marked DumbAware, so the platform keeps this window usable while indexes are being built.
 */
public class ApplicationsWindow implements DumbAware {

    private final static Logger LOG = Logger.getInstance(ApplicationsWindow.class);
    private final ToolWindow toolWindow;
    private final Project project;
    /**
     * Exposed only through getInstrumentStatus; this class creates the map but never reads or
     * writes it.
     */
    private final Map<Integer, Boolean> instrumentStatus = new HashMap<>();
    /**
     * Compared case-insensitively against the toString of an application's OS type, as is ANDROID
     * below.
     */
    private final String IOS = "iOS";
    private final String ANDROID = "Android";
    private final Icon refreshIcon = AllIcons.Actions.Refresh;
    private final Icon webAppIcon = AllIcons.RunConfigurations.Web_app;
    private final Icon uploadIcon = AllIcons.Actions.Upload;
    private final ImageIcon iosIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/ios.png"));
    private final ImageIcon androidIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/android.png"));
    private JPanel appWindowPanel;
    public JScrollPane appWindowScrollPane;
    private JButton iosButton = new JButton(iosIcon);
    private JButton androidButton = new JButton(androidIcon);
    private JButton refreshButton = new JButton(refreshIcon);
    private JButton uploadButton = new JButton(uploadIcon);
    private JButton webappButton = new JButton(webAppIcon);
    private JToolBar appToolBar;
    private JPanel applicationPanel = new JPanel();
    /**
     * Stays null until the first web application is created; every reader checks for null first.
     */
    public ArrayList<ApplicationProperties> localWebApplications;
    /**
     * Holds the entry most recently created by loadApplications(Application) or
     * createLocalWebApplication.
     */
    private ApplicationProperties applicationProperties;
    /**
     * Keyed by application name, so cloud versions that share a name merge into one entry.
     */
    private HashMap<String, ApplicationProperties> applicationPropertiesMap = new HashMap<String, ApplicationProperties>();
    private Applications applications;
    private ConsoleView consoleView;
    private final ImageIcon applicationTitleIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/apps.png"));
    /**
     * This flag and uploadButtonFlag make a click handler ignore new clicks until the previous one
     * finishes.
     */
    private boolean webAppButtonFlag = true;
    private boolean uploadButtonFlag = true;

    /**
     * setupUI must run first because it creates appToolBar and appWindowScrollPane, which
     * initToolBar and loadApplicationWindow use. The list is then loaded before the click handlers
     * and the bus listener are attached.
     */
    public ApplicationsWindow(Project project, ToolWindow toolWindow) {

        $$$setupUI$$$();
        this.toolWindow = toolWindow;
        this.project = project;
        initToolBar();
        // Scrolls 16 pixels per wheel or arrow step instead of the default single pixel.
        appWindowScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        toolWindow.setIcon(applicationTitleIcon);

        loadApplicationWindow();

        initComponents();
        initEventHandling();
        registerListeners();
    }

    private void initEventHandling() {
        webappButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!webAppButtonFlag)
                    return;
                webAppButtonFlag = false;
                WebAppDialog webAppDialog = new WebAppDialog(false);
                if (webAppDialog.showAndGet()) {
                    if (!webAppDialog.getOkButton().isEnabled()) {
                        return;
                    }
                    webAppDialog.getOkButton().setEnabled(false);
                    // invokeLater defers the creation until this handler returns, so the OK button
                    // is enabled again before the entry is built.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        LOG.info("Adding webapplication");
                        createLocalWebApplication(webAppDialog);
                    });
                    webAppDialog.getOkButton().setEnabled(true);
                }
                webAppButtonFlag = true;
            }
        });
        uploadButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!uploadButtonFlag)
                    return;
                uploadButtonFlag = false;
                // The chooser opens in the user's home directory, and its filter only offers .apk
                // and .ipa files.
                JFileChooser jFileChooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
                jFileChooser.setDialogTitle("Upload");
                jFileChooser.setAcceptAllFileFilterUsed(false);
                FileNameExtensionFilter filter = new FileNameExtensionFilter("*.apk,*.ipa", "apk", "ipa");
                jFileChooser.addChoosableFileFilter(filter);
                int ret = jFileChooser.showOpenDialog(null);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    File file = jFileChooser.getSelectedFile();
                    if (file != null) {
                        // The upload runs on a pooled thread so the network call stays off the
                        // event thread. The finally block re-arms the button whether the upload
                        // succeeds or throws.
                        ApplicationManager.getApplication().executeOnPooledThread(() -> {
                            try {
                                LOG.info("Uploading application");
                                // Uploads to the project of whichever cloud is current at the time
                                // of the call. The list is not reloaded afterwards; the refresh
                                // button does that.
                                getApplications().upload(
                                        STAIntellijController.INSTANCE().getCloudConnectService().getCloud().getProjectId(),
                                        new ApplicationUpload(file));
                            } catch (Exception exception) {
                                LOG.warn("Uploading application failed. Reason:" + exception.getMessage());
                                LOG.debug(exception);
                            } finally {
                                uploadButtonFlag = true;
                            }
                        });
                    }

                } else if (ret == JFileChooser.CANCEL_OPTION) {
                    // Cancelling the chooser re-arms the button because no upload will start.
                    uploadButtonFlag = true;
                }
            }

        });
    }

    private void registerListeners() {
        // Both events trigger a full reload, so the list follows the current cloud connection or
        // ends up empty when loading fails.
        project.getMessageBus().connect().subscribe(CloudConnectionListener.TOPIC, new CloudConnectionListener() {
            @Override
            public void cloudConnected() {
                reloadApplications();
            }

            @Override
            public void cloudDisconnected() {
                reloadApplications();
            }
        });
    }

    /**
     * The glue added first pushes every later button to the right end of the toolbar. The mouse
     * listeners only show an etched border while the pointer hovers over a button.
     */
    private void initToolBar() {
        appToolBar.setFloatable(false);
        appToolBar.setRollover(true);
        appToolBar.add(Box.createHorizontalGlue());

        uploadButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                uploadButton.setBorder(BorderFactory.createEtchedBorder());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                uploadButton.setBorder(null);
            }
        });

        webappButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                webappButton.setBorder(BorderFactory.createEtchedBorder());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                webappButton.setBorder(null);
            }
        });

        refreshButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                refreshButton.setBorder(BorderFactory.createEtchedBorder());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                refreshButton.setBorder(null);
            }
        });

        // Setting the minimum, preferred and maximum size to the same 30x30 stops the toolbar
        // layout from stretching or shrinking the buttons.
        Dimension iconDimension = new Dimension(30, 30);
        webappButton.setMaximumSize(iconDimension);
        uploadButton.setMaximumSize(iconDimension);
        refreshButton.setMaximumSize(iconDimension);
        iosButton.setMaximumSize(iconDimension);
        androidButton.setMaximumSize(iconDimension);

        webappButton.setPreferredSize(iconDimension);
        uploadButton.setPreferredSize(iconDimension);
        refreshButton.setPreferredSize(iconDimension);
        iosButton.setPreferredSize(iconDimension);
        androidButton.setPreferredSize(iconDimension);

        webappButton.setMinimumSize(iconDimension);
        uploadButton.setMinimumSize(iconDimension);
        refreshButton.setMinimumSize(iconDimension);
        iosButton.setMinimumSize(iconDimension);
        androidButton.setMinimumSize(iconDimension);
        // The disabled state of these two buttons means "hidden", so the same icon is kept instead
        // of the greyed-out one.
        iosButton.setDisabledIcon(iosIcon);
        androidButton.setDisabledIcon(androidIcon);

        appToolBar.add(webappButton);
        appToolBar.add(uploadButton);
        appToolBar.add(refreshButton);
        appToolBar.add(androidButton);
        appToolBar.add(iosButton);

        webappButton.setToolTipText("Create web application");
        uploadButton.setToolTipText("Upload application");
        refreshButton.setToolTipText("Refresh");
        androidButton.setToolTipText("Hide android applications");
        iosButton.setToolTipText("Hide iOS applications");
    }

    JComponent getContent() {
        return appWindowPanel;
    }

    /**
     * A disabled JButton still passes mouse events to its listeners, so the iOS and Android
     * buttons keep toggling after being disabled. For example, a click on an enabled iosButton
     * passes true, which hides the iOS entries, disables the button and changes its tooltip to
     * "Show iOS applications". The next click reverses this.
     */
    private void initComponents() {

        iosButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                appToolBar.grabFocus();
                // The refresh button is disabled while the panel changes, so a reload cannot clear
                // it in the middle of a toggle.
                refreshButton.setEnabled(false);
                addOrRemoveApplications(iosButton, IOS, iosButton.isEnabled());
                refreshButton.setEnabled(true);
                iosButton.setToolTipText((iosButton.isEnabled() ? "Hide" : "Show") + " iOS applications");
                applicationPanel.revalidate();
                applicationPanel.repaint();
            }
        });

        androidButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                appToolBar.grabFocus();
                refreshButton.setEnabled(false);
                addOrRemoveApplications(androidButton, ANDROID, androidButton.isEnabled());
                refreshButton.setEnabled(true);
                androidButton.setToolTipText((androidButton.isEnabled() ? "Hide" : "Show") + " android applications");
                appWindowPanel.revalidate();
                appWindowPanel.repaint();
            }
        });

        refreshButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                appToolBar.grabFocus();
                reloadApplications();
            }
        });
    }

    /**
     * With no cloud, setApplications is skipped, and loadApplications then throws inside its own
     * try and only logs, which leaves the panel empty.
     */
    private void loadApplicationWindow() {

        Cloud cloud = STAIntellijController.INSTANCE().getCloudConnectService().getCloud();
        if (cloud != null) {
            setApplications(new Applications(cloud));
        }

        // Both OS filters start in the "shown" state, so the first load adds every entry.
        iosButton.setEnabled(true);
        androidButton.setEnabled(true);
        loadApplications();
        // A vertical BoxLayout stacks the entries top to bottom. The panel is placed in the scroll
        // pane's viewport so long lists scroll.
        applicationPanel.setLayout(new BoxLayout(applicationPanel, BoxLayout.Y_AXIS));
        applicationPanel.setVisible(true);
        appWindowScrollPane.getViewport().add(applicationPanel);

    }

    /**
     * Fetches the list on the calling thread and then changes Swing state inside invokeAndWait on
     * the event thread. Called from the constructor on that thread, invokeAndWait runs the block
     * directly. Applications the project cannot use are skipped. Any OS other than iOS falls into
     * the Android branch, and only entries whose filter is shown are added. Every failure is
     * caught and logged.
     */
    private void loadApplications() {
        try {
            setApplications(new Applications(STAIntellijController.INSTANCE().getCloudConnectService().getCloud()));
            long projectId = STAIntellijController.INSTANCE().getCloudConnectService().getCloud().getProjectId();

            // This network call runs on a pooled thread when it comes through reloadApplications.
            List<Application> cloudApplications = getApplications().get();
            ApplicationManager.getApplication().invokeAndWait(() -> {
                for (Application application : cloudApplications) {
                    if (application.canBeUsedByProject(projectId)) {
                        loadApplications(application);
                    }
                }
                for (ApplicationProperties applicationProperties : applicationPropertiesMap.values()) {
                    if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(IOS)) {
                        if (iosButton.isEnabled()) {
                            applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                        }
                    } else {
                        if (androidButton.isEnabled()) {
                            applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                        }
                    }
                }
            });
        } catch (Exception exception) {
            LOG.warn("Unable to load applications. Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
    }

    /**
     * Merges by application name. If two cloud versions are both named Shop, the first creates the
     * entry and the second is added to it as a version and passed to selectMostRecentApplication.
     * This method only updates the map; adding panels is left to the caller.
     */
    public void loadApplications(Application application) {
        if (applicationPropertiesMap != null && applicationPropertiesMap.containsKey(application.getApplicationName())) {
            ApplicationProperties applicationProperties = applicationPropertiesMap.get(application.getApplicationName());
            applicationProperties.addApplicationVersion(application);
            applicationProperties.selectMostRecentApplication(application);
        } else {
            applicationProperties = new ApplicationProperties(application, ApplicationsWindow.this);
            applicationPropertiesMap.put(application.getApplicationName(), applicationProperties);
        }
    }

    /**
     * Builds an Application that exists only locally, using the dialog text as name, application
     * name and bundle identifier. A selected Chrome radio button means Android, anything else
     * means iOS.
     */
    private void createLocalWebApplication(WebAppDialog webAppDialog) {
        Application application = new Application();
        application.setName(webAppDialog.webAppTextField.getText());
        application.setApplicationName(webAppDialog.webAppTextField.getText());
        application.setBundleIdentifier(webAppDialog.webAppTextField.getText());
        Device.OS os = webAppDialog.getChromeRadioButton().isSelected() ? Device.OS.ANDROID : Device.OS.IOS;
        application.setOsType(os);
        applicationProperties = new ApplicationProperties(application, getApplicationWindow());
        // Install and uninstall are disabled because the entry has no cloud application behind it.
        applicationProperties.appInstallButton.setEnabled(false);
        applicationProperties.appUninstallButton.setEnabled(false);
        // Android entries get the Chrome icon and iOS entries the Safari icon, both scaled to
        // 85x85 pixels.
        applicationProperties.appIcon.setIcon(application.getOsType().toString().equalsIgnoreCase(ANDROID) ?
                new ImageIcon(applicationProperties.chromeIcon.getImage().getScaledInstance(85, 85, Image.SCALE_AREA_AVERAGING)) :
                new ImageIcon(applicationProperties.safariIcon.getImage().getScaledInstance(85, 85, Image.SCALE_AREA_AVERAGING)));
        if (localWebApplications == null) {
            localWebApplications = new ArrayList<>();
        }
        // Kept in both collections: the map lets the OS toggles find the entry, and the list lets
        // reloadApplications restore it after clearing the map.
        localWebApplications.add(applicationProperties);
        applicationPropertiesMap.put(application.getApplicationName(), applicationProperties);
        // The panel is added straight away, and the layout is set again before revalidate and
        // repaint make the new row visible.
        applicationPanel.add(applicationProperties.getAppPropertiesPanel());
        applicationPanel.setLayout(new BoxLayout(applicationPanel, BoxLayout.Y_AXIS));
        applicationPanel.setVisible(true);
        applicationPanel.revalidate();
        applicationPanel.repaint();
    }

    /**
     * Runs after a reload has cleared the panel. It re-adds local entries only for OS filters that
     * are shown, using the same iOS or else-Android split as loadApplications.
     */
    private void loadLocalWebApplications() {
        if (localWebApplications != null) {
            for (ApplicationProperties applicationProperties : localWebApplications) {
                if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(IOS)) {
                    if (iosButton.isEnabled()) {
                        applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                    }
                } else {
                    if (androidButton.isEnabled()) {
                        applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                    }
                }
            }
        }
    }

    /**
     * makeButtonDisable is the button's enabled state before the click, so true means the OS is
     * shown and is now hidden. A local entry can sit in both collections and then be handled
     * twice. Swing's remove ignores a component that is not a child, and add first detaches an
     * existing child, so the panel still holds it once. Re-added panels go to the end, so the
     * order can change after a toggle.
     */
    private void addOrRemoveApplications(JButton button, String os, Boolean makeButtonDisable) {
        if (makeButtonDisable) {
            button.setEnabled(false);
            for (ApplicationProperties applicationProperties : applicationPropertiesMap.values()) {
                if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(os)) {
                    applicationPanel.remove(applicationProperties.getAppPropertiesPanel());
                }
            }
            applicationPanel.revalidate();
            applicationPanel.repaint();

            if (localWebApplications != null && localWebApplications.size() > 0) {
                for (ApplicationProperties applicationProperties : localWebApplications) {
                    if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(os)) {
                        applicationPanel.remove(applicationProperties.getAppPropertiesPanel());
                    }
                }
            }
            applicationPanel.revalidate();
            applicationPanel.repaint();
        } else {
            button.setEnabled(true);
            for (ApplicationProperties applicationProperties : applicationPropertiesMap.values()) {
                if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(os)) {
                    applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                }
            }
            applicationPanel.revalidate();
            applicationPanel.repaint();

            if (localWebApplications != null && localWebApplications.size() > 0) {
                for (ApplicationProperties applicationProperties : localWebApplications) {
                    if (applicationProperties.getApplication().getOsType().toString().equalsIgnoreCase(os)) {
                        applicationPanel.add(applicationProperties.getAppPropertiesPanel());
                    }
                }
            }
            applicationPanel.revalidate();
            applicationPanel.repaint();

        }
    }

    /**
     * Runs on a pooled thread in three steps. First the panel and map are cleared on the event
     * thread, so old entries cannot merge with fresh versions. Then the cloud list is fetched off
     * that thread. Finally the local web applications are re-added on the event thread.
     */
    private void reloadApplications() {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {

            try {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    refreshButton.setEnabled(false);
                    // The empty checks only skip needless removeAll and clear calls.
                    if (applicationPanel.getComponentCount() != 0)
                        applicationPanel.removeAll();
                    if (!applicationPropertiesMap.isEmpty())
                        applicationPropertiesMap.clear();
                });
                loadApplications();
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    loadLocalWebApplications();
                    applicationPanel.repaint();
                    applicationPanel.revalidate();
                });
            } finally {
                // The finally block re-enables refresh even if a step throws. invokeLater keeps
                // that Swing call on the event thread.
                ApplicationManager.getApplication().invokeLater(() -> refreshButton.setEnabled(true));
            }
        });
    }

    /**
     * Returns null until a cloud has been present at load time.
     */
    public Applications getApplications() {
        return applications;
    }

    private void setApplications(Applications applications) {
        this.applications = applications;
    }

    public JPanel getApplicationPanel() {
        return applicationPanel;
    }

    public Map<Integer, Boolean> getInstrumentStatus() {
        return instrumentStatus;
    }

    /**
     * Lets code refer to this window explicitly when building entries.
     */
    public ApplicationsWindow getApplicationWindow() {
        return this;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Finds the "Device" content of the "Cloud" tool window. Any failure, such as a missing
     * window, missing content or a component of another type, is logged and returns null.
     */
    public DevicePanel getDevicePanel() {
        try {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Cloud");
            Content deviceContent = toolWindow.getContentManager().findContent("Device");
            return (DevicePanel) deviceContent.getComponent();
        } catch (Exception exception) {
            LOG.warn(exception);
            LOG.debug(exception);
        }
        return null;

    }

    /**
     * Fetches the cloud's device list on every call and matches the selected device's uid
     * case-insensitively. It returns the first match's id, or 0 when nothing matches or any step
     * throws, including a null device panel.
     */
    public int getDeviceId() {
        try {
            String uid = getDevicePanel().getSelectedDeviceID();
            for (Device device : STAIntellijController.INSTANCE().getCloudConnectService().getCloud().devices().get()) {
                if (device.getUid().equalsIgnoreCase(uid)) {
                    return device.getId();
                }
            }
        } catch (Exception exception) {
            LOG.warn(exception);
            LOG.debug(exception);
        }
        return 0;
    }

    /**
     * Looks up the device panel twice and returns the connection for the currently selected device
     * id. Unlike its neighbours, it catches nothing.
     */
    public DeviceConnection getDeviceConnection() {
        return getDevicePanel().getDeviceConnection(getDevicePanel().getSelectedDeviceID()).getDeviceConnection();
    }

    /**
     * Uses the same lookup as getDeviceId but returns the device name, or null when nothing
     * matches or any step fails.
     */
    public String getDeviceName() {
        try {
            String uid = getDevicePanel().getSelectedDeviceID();
            for (Device device : STAIntellijController.INSTANCE().getCloudConnectService().getCloud().devices().get()) {
                if (device.getUid().equalsIgnoreCase(uid)) {
                    return device.getName();
                }
            }
        } catch (Exception exception) {
            LOG.warn(exception);
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * Stores the console so getConsoleView can return it later.
     */
    protected void createConsoleView() {
        consoleView = createConsoleView(project);
    }

    /**
     * Synchronized on the class, so concurrent callers cannot both find the "Console" window
     * missing and both register it.
     */
    public synchronized static ConsoleView createConsoleView(Project project) {
        ToolWindow toolWindow = getOrCreateConsoleToolWindow(project);
        return addConsoleWindow(project, toolWindow);
    }

    @NotNull
    public synchronized static ToolWindow getOrCreateConsoleToolWindow(Project project) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Console");
        if (toolWindow == null) {

            toolWindow = ToolWindowManager.getInstance(project).registerToolWindow("Console",
                    false, ToolWindowAnchor.BOTTOM, false);
            toolWindow.setToHideOnEmptyContent(true);
        }
        return toolWindow;
    }

    @NotNull
    private static ConsoleView addConsoleWindow(Project myProject,
                                                ToolWindow toolWindow) {
        ConsoleView consoleView = TextConsoleBuilderFactory.getInstance().createBuilder(myProject).getConsole();
        Content content = toolWindow.getContentManager().getFactory().createContent(consoleView.getComponent(), "Console Window", true);
        toolWindow.getContentManager().addContent(content);
        toolWindow.getContentManager().setSelectedContent(content, true, true);
        return consoleView;
    }

    /**
     * Brings the "Console" window forward later on the event thread and returns the stored console
     * at once. The result is null until createConsoleView has run.
     */
    public ConsoleView getConsoleView() {
        ApplicationManager.getApplication().invokeLater(() -> {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Console");
            toolWindow.activate(null, false);
        });
        return consoleView;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        appWindowPanel = new JPanel();
        appWindowPanel.setLayout(new BorderLayout(0, 0));
        appWindowPanel.setBackground(new Color(-5131855));
        appWindowPanel.setForeground(new Color(-14838027));
        appToolBar = new JToolBar();
        appToolBar.setRollover(true);
        // Sets the rollover hint as a client property as well, for look-and-feels that read the
        // property instead of the setter.
        appToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        appWindowPanel.add(appToolBar, BorderLayout.NORTH);
        final JScrollPane scrollPane1 = new JScrollPane();
        // The scroll pane is also kept in a field so the constructor and loadApplicationWindow can
        // reach its scroll bar and viewport.
        appWindowScrollPane = scrollPane1;
        scrollPane1.setBackground(new Color(-5131855));
        scrollPane1.setForeground(new Color(-5131855));
        appWindowPanel.add(scrollPane1, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getContent.
        return appWindowPanel;
    }
}
