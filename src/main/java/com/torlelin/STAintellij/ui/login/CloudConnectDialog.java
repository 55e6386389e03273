package com.torlelin.STAintellij.ui.login;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.service.CloudService;
import com.torlelin.STAintellij.service.RemoteDebugService;
import com.torlelin.STAintellij.ui.devices.CloudConnectionListener;
import com.torlelin.cloud.v2.CloudException;
import com.google.common.base.Strings;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

/**
 * The Cloud Connection dialog: connects to the cloud with its URL and an access key, disconnects,
 * and keeps the folder of the remote-debug tool.
 */
public class CloudConnectDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(CloudConnectDialog.class);

    private final Project project;
    private final CloudService cloudService;
    private final RemoteDebugService remoteDebugService;

    private JPanel mainPanel;
    private JLabel statusLabel;
    private JLabel urlLabel;
    public JTextField urlTextField;
    private JLabel accessKeyLabel;
    public JTextField accessKeyTextField;
    private JButton getAccessKeyButton;
    private JLabel remoteDebugLabel;
    private JTextField remoteDebugPathTextField;
    private JButton browseButton;
    private JButton disconnectButton;

    public CloudConnectDialog(Project project, boolean canBeParent) {
        super(project, canBeParent);
        $$$setupUI$$$();
        this.project = project;
        this.cloudService = STAIntellijController.INSTANCE().getCloudConnectService();
        this.remoteDebugService = STAIntellijController.INSTANCE().getRemoteDebugService();
        init();
        initComponents();
    }

    private void initComponents() {
        setTitle("Cloud Connection");
        urlTextField.setText(cloudService.getUrlFromIntellijCloudStorage());
        accessKeyTextField.setText(cloudService.getAccessKeyFromIntellijCloudStorage());
        remoteDebugPathTextField.setText(Strings.nullToEmpty(remoteDebugService.getCliToolPath()));
        if (cloudService.isCloudConnected()) {
            statusLabel.setText("<html>Connected to " + cloudService.getCloud().getUrl() + "</html>");
        }
        disconnectButton.setEnabled(cloudService.isCloudConnected());
        getAccessKeyButton.addActionListener(e -> openGetAccessKeyDialog());
        browseButton.addActionListener(e -> chooseRemoteDebugFolder());
        disconnectButton.addActionListener(e -> disconnect());
    }

    private void openGetAccessKeyDialog() {
        if (urlTextField.getText().trim().isEmpty()) {
            showError("Please provide the cloud URL");
            return;
        }
        new GetAccessKeyDialog(project, true, this).show();
        disconnectButton.setEnabled(cloudService.isCloudConnected());
        if (project != null) {
            CloudConnectionListener publisher = project.getMessageBus().syncPublisher(CloudConnectionListener.TOPIC);
            if (cloudService.isCloudConnected()) {
                publisher.cloudConnected();
            } else {
                publisher.cloudDisconnected();
            }
        }
    }

    private void chooseRemoteDebugFolder() {
        JFileChooser fileChooser = new JFileChooser(remoteDebugPathTextField.getText());
        fileChooser.setDialogTitle("Remote debug tool folder");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fileChooser.showOpenDialog(mainPanel) == JFileChooser.APPROVE_OPTION) {
            remoteDebugPathTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void disconnect() {
        cloudService.clearCloudConfig();
        accessKeyTextField.setText("");
        disconnectButton.setEnabled(false);
        statusLabel.setText("<html>Cloud account disconnected!</html>");
        LOG.info("Disconnected from the cloud");
        if (project != null) {
            project.getMessageBus().syncPublisher(CloudConnectionListener.TOPIC).cloudDisconnected();
        }
    }

    @Override
    protected void doOKAction() {
        remoteDebugService.setCliToolPath(Strings.emptyToNull(remoteDebugPathTextField.getText().trim()));
        String url = urlTextField.getText().trim();
        String accessKey = accessKeyTextField.getText().trim();
        if (url.isEmpty() || accessKey.isEmpty()) {
            showError("Please provide the cloud URL and the access key");
            return;
        }
        try {
            cloudService.connectToCloudUsingAccessKey(url, accessKey);
        } catch (CloudException cloudException) {
            showError("Connection refused (status code " + cloudException.getStatusCode() + ")");
            return;
        } catch (Exception exception) {
            LOG.warn("Unable to connect to " + url + ". Reason:" + exception.getMessage());
            showError("Connection failed: " + exception.getMessage());
            return;
        }
        LOG.info("Connected to " + url + " using an access key");
        super.doOKAction();
        if (project != null) {
            project.getMessageBus().syncPublisher(CloudConnectionListener.TOPIC).cloudConnected();
        }
    }

    private void showError(String message) {
        statusLabel.setText("<html><font color='red'>" + message + "</font></html>");
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, 15, false, false));
        statusLabel = new JLabel();
        statusLabel.setText("Please provide the cloud URL and your access key");
        mainPanel.add(statusLabel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        urlLabel = new JLabel();
        urlLabel.setText("Cloud URL");
        mainPanel.add(urlLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        urlTextField = new JTextField();
        mainPanel.add(urlTextField, new GridConstraints(1, 1, 1, 2, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        accessKeyLabel = new JLabel();
        accessKeyLabel.setText("Access Key");
        mainPanel.add(accessKeyLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        accessKeyTextField = new JTextField();
        mainPanel.add(accessKeyTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        getAccessKeyButton = new JButton();
        getAccessKeyButton.setText("Get Access Key");
        mainPanel.add(getAccessKeyButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        remoteDebugLabel = new JLabel();
        remoteDebugLabel.setText("Remote Debug Folder");
        mainPanel.add(remoteDebugLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        remoteDebugPathTextField = new JTextField();
        mainPanel.add(remoteDebugPathTextField, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse...");
        mainPanel.add(browseButton, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        disconnectButton = new JButton();
        disconnectButton.setText("Disconnect");
        mainPanel.add(disconnectButton, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_EAST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
