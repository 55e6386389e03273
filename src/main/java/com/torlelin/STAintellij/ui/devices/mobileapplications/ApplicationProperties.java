package com.torlelin.STAintellij.ui.devices.mobileapplications;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.ExperiUIUtils;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.cloud.v2.pojo.Application;
import com.torlelin.cloud.v2.pojo.Device;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.SortedComboBoxModel;
import com.intellij.ui.content.Content;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Tab;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;

public class ApplicationProperties {
    private static final Logger LOG = Logger.getInstance(ApplicationProperties.class);
    public final ImageIcon androidIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/android.png"));
    public final ImageIcon iosIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/ios.png"));
    public final ImageIcon chromeIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/chrome.png"));
    public final ImageIcon safariIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/safari.png"));

    public JTextField appTextField;
    private final ApplicationsWindow parent;
    private JComboBox<Application> appVersionComboBox;
    public JButton appUninstallButton;
    public JLabel appDeviceIcon;
    public JLabel appIcon;
    private JButton appLaunchButton;
    private JButton appDeleteButton;
    private JLabel appName;
    private JLabel appVersion;
    private JCheckBox appCheckBox;
    private JPanel appPropertiesPanel;
    private JPanel appButtonPanel;
    public JButton appInstallButton;
    private Application application;
    private SortedComboBoxModel<Application> versionComboBoxDataModel = new SortedComboBoxModel<>(
            (app1, app2) -> StringUtil.compareVersionNumbers(app2.getVersion(), app1.getVersion()));


    public ApplicationProperties(Application application, ApplicationsWindow parent) {
        $$$setupUI$$$();
        this.application = application;
        this.parent = parent;
        init();
        appInstallButton.setPreferredSize(new Dimension(30, 30));
        appLaunchButton.setPreferredSize(new Dimension(30, 30));
        appUninstallButton.setPreferredSize(new Dimension(30, 30));
        appDeleteButton.setPreferredSize(new Dimension(30, 30));
        appName.setForeground(Color.GRAY);
    }

    private void init() {
        try {
            appDeleteButton.setIcon(AllIcons.Actions.GC);
            appInstallButton.setIcon(AllIcons.Actions.Install);
            appUninstallButton.setIcon(AllIcons.Actions.Uninstall);
            appLaunchButton.setIcon(AllIcons.ToolbarDecorator.Export);
            appName.setText(this.application.getApplicationName());
            appTextField.setText(this.application.getName());
            appVersionComboBox.setModel(this.versionComboBoxDataModel);
            this.versionComboBoxDataModel.add(this.application);
            this.versionComboBoxDataModel.setSelectedItem(this.application);
            appVersionComboBox.setEnabled(false);

            appVersionComboBox.setRenderer(new BasicComboBoxRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                              boolean cellHasFocus) {
                    if (value instanceof Application) {
                        setText(((Application) value).getVersion());
                    }
                    return this;
                }
            });
            try {
                createAppImage(this.application.getApplicationIcon());
            } catch (Exception exception) {
                LOG.warn("Unable to create image. Reason: " + exception.getMessage());
                LOG.debug(exception);
            }
            // set the icon according to the application
            appDeviceIcon.setIcon(application.getOsType().toString().equalsIgnoreCase("Android") ? androidIcon : iosIcon);

            // Create a compound border with a raised bevel on the outside and a lowered bevel on the inside
            appPropertiesPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(), // Outside border
                    BorderFactory.createLoweredBevelBorder() // Inside border
            ));

            appInstallButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!CheckDeviceAndApplicationOs(application)) {
                        errorDialogBox("Select the Application according to Device's OS");
                        return;
                    }
                    if (parent.getConsoleView() == null)
                        parent.createConsoleView();
                    ProgressManager.getInstance().run(new Task.Backgroundable(null, "Install Application") {
                        @Override
                        public void run(@NotNull ProgressIndicator progressIndicator) {
                            try {
                                LOG.info("Installing " + application.getName() + " on device " + parent.getDeviceName());
                                ExperiUIUtils.updateProgressBar(progressIndicator, "Installing " + application.getApplicationName());
                                // to do the actual installation of the application on the device
                                parent.getDeviceConnection().install(application, isInstrumented(application));
                                LOG.info("Successfully installed " + application.getName() + " on device " + parent.getDeviceName());
                            } catch (Exception exception) {
                                printConsoleView("Failed to install ");
                                LOG.error("Unable to install application." + application.getName() + " Reason: " + exception.getMessage(), exception);
                            }
                        }
                    });
                }
            });

            appUninstallButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // do this validation check on applications tab when install,launch and uninstall procedure
                    if (!CheckDeviceAndApplicationOs(application)) {
                        errorDialogBox("Select the Application according to Device's OS");
                        return;
                    }
                    if (parent.getConsoleView() == null)
                        parent.createConsoleView();
                    ProgressManager.getInstance().run(new Task.Backgroundable(null, "Uninstall Application") {
                        @Override
                        public void run(@NotNull ProgressIndicator progressIndicator) {
                            try {
                                LOG.info("Uninstalling " + application.getName() + " from device " + parent.getDeviceName());
                                ExperiUIUtils.updateProgressBar(progressIndicator, "Uninstall Application");
                                printConsoleView(" Uninstall ");
                                parent.getApplications().uninstall(application.getId(), parent.getDeviceId());
                                LOG.info("Successfully uninstalled " + application.getName() + " from device " + parent.getDeviceName());
                                printConsoleView(" Successfully Uninstalled ");
                            } catch (Exception exception) {
                                printConsoleView("Failed to uninstall ");
                                LOG.error("Unable to Uninstall application." + application.getName() + " Reason: " + exception.getMessage(), exception);
                            }
                        }
                    });
                }
            });
            appDeleteButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    try {
                        DeleteConfirmationDialog deleteConfirmationDialog = new DeleteConfirmationDialog(false);
                        if (deleteConfirmationDialog.showAndGet()) {
                            parent.getApplications().delete(getApplication());
                            parent.getApplicationPanel().remove(getAppPropertiesPanel());
                            parent.getApplicationPanel().revalidate();
                            parent.getApplicationPanel().repaint();

                            if (parent.localWebApplications != null && parent.localWebApplications.contains(getApplicationProperties())) {
                                parent.localWebApplications.remove(getApplicationProperties());
                            }
                        }
                    } catch (Exception exception) {
                        LOG.warn("Unable to Delete application. Reason: " + exception.getMessage());
                        LOG.debug(exception);
                    }
                }
            });
            appLaunchButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!CheckDeviceAndApplicationOs(application)) {
                        errorDialogBox("Select the Application according to Device's OS");
                        return;
                    }
                    if (parent.getConsoleView() == null)
                        parent.createConsoleView();
                    ProgressManager.getInstance().run(new Task.Backgroundable(null, "Launch Application") {
                        @Override
                        public void run(@NotNull ProgressIndicator progressIndicator) {
                            try {
                                LOG.info("Launching " + application.getName() + " on device " + parent.getDeviceName());
                                ExperiUIUtils.updateProgressBar(progressIndicator, "Launch Application");
                                if (parent.localWebApplications != null && parent.localWebApplications.contains(getApplicationProperties())) {
                                    parent.getDeviceConnection().launchUrl(application.getBundleIdentifier());
                                } else {
                                    parent.getDeviceConnection().launch(application, isInstrumented(application));
                                }
                                LOG.info("Successfully Launched " + application.getName() + " on device " + parent.getDeviceName());
                            } catch (Exception exception) {
                                printConsoleView("Failed to launch ");
                                LOG.warn("Unable to Launch application." + application.getName() + " Reason: " + exception.getMessage());
                                LOG.debug(exception);
                            }
                        }
                    });
                }
            });
            appVersionComboBox.addItemListener(e -> {
                Application selectedApp = (Application) appVersionComboBox.getSelectedItem();
                getApplicationProperties().setApplicationDataModel(selectedApp);
            });
            appCheckBox.addActionListener(e -> {
                if (appCheckBox.isSelected()) {
                    setInstrumented(application, true);
                } else {
                    if (parent.getInstrumentStatus().containsKey(getApplication().getId())) {
                        parent.getInstrumentStatus().remove(getApplication().getId());
                    }
                }
            });
        } catch (Exception exception) {
            LOG.warn("Unable to init  mobileapplications Properties. Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
    }

    void setApplicationDataModel(Application selectedApp) {
        this.application = selectedApp;
    }

    public JPanel getAppPropertiesPanel() {
        return appPropertiesPanel;
    }

    public void setAppPropertiesPanel(JPanel appPropertiesPanel) {
        this.appPropertiesPanel = appPropertiesPanel;
    }

    public void createAppImage(String encodedImage) {
        try {
            byte[] imageByte = Base64.getDecoder().decode(encodedImage.getBytes());
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(imageByte);
            BufferedImage image = ImageIO.read(byteArrayInputStream);
            if (image != null) {
                appIcon.setIcon(new ImageIcon(image.getScaledInstance(80, 80, java.awt.Image.SCALE_AREA_AVERAGING)));
            }
        } catch (Exception exception) {
            LOG.warn("Unable to load image. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    private void setInstrumented(Application app, boolean value) {
        parent.getInstrumentStatus().put(app.getId(), value);
    }

    private boolean isInstrumented(Application app) {
        Boolean value = parent.getInstrumentStatus().get(app.getId());
        return value != null ? value : false;
    }

    private void printConsoleView(String text) {
        String content = getCurrentTime();
        if (parent.getDeviceName() != null)
            content += "[" + parent.getDeviceName() + "]";
        if (text != null)
            content += " " + text;
        if (application.getApplicationName() != null)
            content += application.getApplicationName();
        parent.getConsoleView().print(content + "\n", ConsoleViewContentType.NORMAL_OUTPUT);

    }

    public String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    public Application getApplication() {
        return application;
    }

    public ApplicationProperties getApplicationProperties() {
        return this;
    }

    private void errorDialogBox(String message) {
        // to show the error dialog box
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(message);
            alert.showAndWait();
        });
    }

    public String getDeviceOs() {
        // Method to get  the reserved device os
        Device selectedDevice;
        try {
            ToolWindow toolWindow = ToolWindowManager.getInstance(parent.getProject()).getToolWindow("Cloud");
            Content deviceContent = toolWindow.getContentManager().findContent("Device");
            DevicePanel devicePanel = (DevicePanel) deviceContent.getComponent();
            if (devicePanel == null) {
                return null;
            } else {
                Tab tab = devicePanel.getDevicesTabPane().getSelectionModel().getSelectedItem();
                selectedDevice = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(tab.getId());
                if (selectedDevice == null) {
                    errorDialogBox("Connection Lost");
                }
                return selectedDevice.getOs().toString();
            }
        } catch (Exception exception) {
            LOG.warn("Exception in getting the device. Reason" + exception.getMessage());
            LOG.debug(exception);
            return null;
        }

    }

    public boolean CheckDeviceAndApplicationOs(Application application) {
        // check whether the device and application os type is matching or not
        if (getDeviceOs() != null) {
            return application.getOsType().toString().equalsIgnoreCase(getDeviceOs());
        }
        return true;
    }

    public void addApplicationVersion(Application applicationVersion) {
        this.versionComboBoxDataModel.add(applicationVersion);
        this.appVersionComboBox.setEnabled(true);
    }

    public void selectMostRecentApplication(Application application) {
        if (this.versionComboBoxDataModel.getSelectedItem() == null ||
                StringUtil.compareVersionNumbers(
                        this.versionComboBoxDataModel.getSelectedItem().getVersion(), application.getVersion()) < 0) {
            this.versionComboBoxDataModel.setSelectedItem(application);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        appPropertiesPanel = new JPanel();
        appPropertiesPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:64px:noGrow,fill:max(d;4px):noGrow,fill:54px:noGrow,fill:76px:noGrow,left:198px:grow(5.0)", "center:max(d;4px):noGrow,top:18dlu:noGrow,center:17px:noGrow,top:4dlu:noGrow,center:32px:noGrow,center:35px:noGrow"));
        appPropertiesPanel.setForeground(new Color(-13948171));
        appVersion = new JLabel();
        appVersion.setText("Version");
        appPropertiesPanel.add(appVersion, new CellConstraints(4, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 5, 0, 0)));
        appVersionComboBox = new JComboBox();
        appPropertiesPanel.add(appVersionComboBox, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        appCheckBox = new JCheckBox();
        appCheckBox.setHideActionText(false);
        appCheckBox.setHorizontalAlignment(10);
        appCheckBox.setHorizontalTextPosition(11);
        appCheckBox.setText("Instrument");
        appPropertiesPanel.add(appCheckBox, new CellConstraints(6, 5, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER, new Insets(0, 5, 0, 0)));
        appButtonPanel = new JPanel();
        appButtonPanel.setLayout(new GridBagLayout());
        appPropertiesPanel.add(appButtonPanel, new CellConstraints(4, 6, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        appInstallButton = new JButton();
        appInstallButton.setIcon(new ImageIcon(getClass().getResource("/actions/install.png")));
        appInstallButton.setText("");
        appInstallButton.setToolTipText("Install");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.05;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        appButtonPanel.add(appInstallButton, gbc);
        appLaunchButton = new JButton();
        appLaunchButton.setHideActionText(false);
        appLaunchButton.setIcon(new ImageIcon(getClass().getResource("/toolbarDecorator/export.png")));
        appLaunchButton.setText("");
        appLaunchButton.setToolTipText("Launch");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.05;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        appButtonPanel.add(appLaunchButton, gbc);
        appUninstallButton = new JButton();
        appUninstallButton.setIcon(new ImageIcon(getClass().getResource("/actions/uninstall.png")));
        appUninstallButton.setText("");
        appUninstallButton.setToolTipText("Uninstall");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 0.05;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        appButtonPanel.add(appUninstallButton, gbc);
        appDeleteButton = new JButton();
        appDeleteButton.setIcon(new ImageIcon(getClass().getResource("/actions/gc.png")));
        appDeleteButton.setText("");
        appDeleteButton.setToolTipText("Delete");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        appButtonPanel.add(appDeleteButton, gbc);
        appName = new JLabel();
        appName.setBackground(new Color(-1118224));
        Font appNameFont = this.$$$getFont$$$("MS Outlook", Font.BOLD, 18, appName.getFont());
        if (appNameFont != null) appName.setFont(appNameFont);
        appName.setForeground(new Color(-1));
        appName.setText("Discover");
        appPropertiesPanel.add(appName, new CellConstraints(2, 1, 5, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        appDeviceIcon = new JLabel();
        appDeviceIcon.setIcon(new ImageIcon(getClass().getResource("/icons/android.png")));
        appDeviceIcon.setText("");
        appPropertiesPanel.add(appDeviceIcon, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        appIcon = new JLabel();
        appIcon.setText("");
        appPropertiesPanel.add(appIcon, new CellConstraints(1, 3, 2, 4, CellConstraints.LEFT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        appTextField = new JTextField();
        appTextField.setEditable(false);
        appTextField.setText("");
        appPropertiesPanel.add(appTextField, new CellConstraints(1, 2, 6, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 5, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return appPropertiesPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

}
