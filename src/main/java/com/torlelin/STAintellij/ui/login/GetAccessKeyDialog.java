package com.torlelin.STAintellij.ui.login;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.service.CloudService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.Nullable;

public class GetAccessKeyDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(GetAccessKeyDialog.class);

    private final CloudConnectDialog parentDialog;
    private final CloudService cloudService;
    private final Project intellijProject;

    private JPanel cloudLoginWindowContent;
    private JLabel statusLabel;
    private JTextField userNameTextField;
    private JPasswordField passwordField;
    private JButton connectButton;
    private JComboBox cloudProjects;
    private JPanel credentialComponentsPanel;
    private JLabel userNameLabel;
    private JLabel passwordLabel;
    private JLabel projectLabel;
    private JPanel mainPanel;

    public GetAccessKeyDialog(Project intellijProject, boolean canBeParent, CloudConnectDialog parentDialog) {
        super(intellijProject, canBeParent);
        $$$setupUI$$$();
        this.cloudService = STAIntellijController.INSTANCE().getCloudConnectService();
        this.intellijProject = intellijProject;
        this.parentDialog = parentDialog;
        init();
        initComponents();
        loadPersistentStateOfDialog();
    }

    private void initComponents() {
        setTitle("Get Access Key");
        getAccessKeyButton().setEnabled(false);
        statusLabel.setText("Please provide your login credentials");
        connectButton.setText("Connect");
        cloudProjects.setEnabled(false);
        getAccessKeyButton().setText("Get Access Key");
        getAccessKeyButton().setEnabled(false);
        connectButton.setEnabled(false);
        userNameTextField.getDocument().addDocumentListener(new TextValidationListener());
        passwordField.getDocument().addDocumentListener(new TextValidationListener());
        connectButton.addActionListener(new ConnectButtonListener());
    }

    private JButton getAccessKeyButton() {
        return this.getButton(this.getOKAction());
    }

    class ConnectButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            connectButton.setEnabled(false);
            if (connectButton.getText().equalsIgnoreCase("Connect")) {
                boolean status  = cloudService.connectToCloud(parentDialog.urlTextField.getText(), userNameTextField.getText(),
                        new String(passwordField.getPassword()));
                if (status) {
                    setViewToDisconnect();
                    loadProjectList();
                    statusLabel.setText("<html>Login Success!</html>");
                } else {
                    statusLabel.setText("<html><font color='red'>Login failed!</font></html>");
                    connectButton.setEnabled(true);
                    LOG.info("Failed to connect to " + parentDialog.urlTextField.getText());
                }
            } else {
                cloudService.clearCloudConfig();
                setViewToConnect();
                statusLabel.setText("<html>Cloud account disconnected!</html>");
            }
        }
    }

    private class TextValidationListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent e) {
            input();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            input();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            input();
        }

        void input() {
            if (userNameTextField.getText().length() >= 1 && passwordField.getPassword().length >= 1) {
                connectButton.setEnabled(true);
            } else {
                connectButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void doOKAction() {
        if (connectToCloudUsingBasicAuthenticationWithProject()) {
            parentDialog.accessKeyTextField.setText(cloudService.getCloud().currentUser().getAccessKey());
            cloudLoginWindowContent.setVisible(false);
            super.doOKAction();
            getOKAction().setEnabled(false);
            LOG.info("Successfully connected to " + cloudService.getCloud().getUrl());
        } else {
            statusLabel.setText("<html><font color='red'>Getting Key failed!</font></html>");
            getOKAction().setEnabled(true);
            LOG.info("Failed to connect to " + parentDialog.urlTextField.getText());
        }
    }

    @Override
    public void doCancelAction() {
        cloudService.clearCloudConfig();
        super.doCancelAction();
    }

    private void loadPersistentStateOfDialog() {
        if (!cloudService.isCloudConnected()) {
            userNameTextField.setText(cloudService.getUserNameFromIntellijCloudStorage());
        } else {
            userNameTextField.setText(cloudService.getCloud().getUser());
            passwordField.setText(cloudService.getCloudPassword());
            if (cloudService.getCloud().currentUser() != null) {
                setViewToDisconnect();

            }
            if (cloudService.getCloud().currentUser() != null
                    && cloudService.getCloud().currentUser().getProjects() != null) {
                loadProjectList();
            }
            if (cloudService.getCloud().getProjectId() > 0) {
                com.torlelin.cloud.v2.pojo.Project activeProject = cloudService.getActiveProject();
                if (activeProject != null) {
                    setActiveProjectInComboBox(activeProject.getId());
                }
            }
        }
    }

    private void setActiveProjectInComboBox(long activeProjectID) {
        for (int i = 0; i < cloudProjects.getItemCount(); i++) {
            comboBoxEntry item = (comboBoxEntry) cloudProjects.getItemAt(i);
            if (item.value == activeProjectID) {
                cloudProjects.setSelectedIndex(i);
                cloudProjects.setEnabled(false);
            }
        }
    }

    private boolean connectToCloudUsingBasicAuthenticationWithProject() {
        if (connectButton.getText().equalsIgnoreCase("DisConnect") && cloudProjects.getSelectedItem() != null) {
            comboBoxEntry selProject = (comboBoxEntry) cloudProjects.getSelectedItem();
            return cloudService.connectToCloudUsingBasicAuthenticationWithProject(parentDialog.urlTextField.getText(),
                    userNameTextField.getText(), new String(passwordField.getPassword()), selProject.value, selProject.label);
        }
        return false;
    }

    private void setViewToDisconnect() {
        connectButton.setText("Disconnect");
        connectButton.setEnabled(true);
        userNameTextField.setEnabled(false);
        passwordField.setEnabled(false);
        cloudProjects.setEnabled(true);
        getAccessKeyButton().setEnabled(true);
    }

    private void setViewToConnect() {
        connectButton.setText("Connect");
        connectButton.setEnabled(true);
        userNameTextField.setEnabled(true);
        passwordField.setEnabled(true);
        passwordField.setText("");
        cloudProjects.setEnabled(false);
        getAccessKeyButton().setEnabled(false);
    }

    private void loadProjectList() {
        List<com.torlelin.cloud.v2.pojo.Project> projectList = cloudService.getAllProjects();
        if (projectList != null) {
            cloudProjects.removeAllItems();
            for (com.torlelin.cloud.v2.pojo.Project project : projectList) {
                cloudProjects.addItem(new comboBoxEntry((int) project.getId(), project.getName()));
            }
            cloudProjects.setEnabled(true);
        }
    }

    class comboBoxEntry {
        final int value;
        final String label;

        comboBoxEntry(int value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return cloudLoginWindowContent;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        cloudLoginWindowContent = new JPanel();
        cloudLoginWindowContent.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        cloudLoginWindowContent.setMinimumSize(new Dimension(400, -1));
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, 10, false, false));
        cloudLoginWindowContent.add(mainPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        credentialComponentsPanel = new JPanel();
        credentialComponentsPanel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, 20, false, false));
        mainPanel.add(credentialComponentsPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null, 1));
        userNameLabel = new JLabel();
        userNameLabel.setText("User Name");
        credentialComponentsPanel.add(userNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        passwordLabel = new JLabel();
        passwordLabel.setText("Password");
        credentialComponentsPanel.add(passwordLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        passwordField = new JPasswordField();
        credentialComponentsPanel.add(passwordField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cloudProjects = new JComboBox();
        credentialComponentsPanel.add(cloudProjects, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        connectButton = new JButton();
        connectButton.setText("Connect");
        credentialComponentsPanel.add(connectButton, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        projectLabel = new JLabel();
        projectLabel.setText("Project");
        credentialComponentsPanel.add(projectLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        userNameTextField = new JTextField();
        credentialComponentsPanel.add(userNameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        statusLabel = new JLabel();
        Font statusLabelFont = this.$$$getFont$$$(null, -1, 14, statusLabel.getFont());
        if (statusLabelFont != null) statusLabel.setFont(statusLabelFont);
        statusLabel.setText("Please provide your login credentials");
        mainPanel.add(statusLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null, 1));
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

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return cloudLoginWindowContent;
    }
}
