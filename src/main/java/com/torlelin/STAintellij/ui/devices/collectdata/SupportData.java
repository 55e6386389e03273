package com.torlelin.STAintellij.ui.devices.collectdata;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.CloudDevicesWindow;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.cloud.v2.pojo.Device;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.scene.control.Tab;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import org.jetbrains.annotations.Nullable;

public class SupportData extends DialogWrapper {
    private static final String ZIP_EXT = ".zip";
    private static final Logger LOG = Logger.getInstance(SupportData.class);
    private JPanel mainPanel;
    private JTextField folderPathtextField;
    private JCheckBox projectPathCheckBox;
    private JButton browseFolderButton;
    private JTextField projectPathTextField;
    private JButton browseProjectButton;
    private JCheckBox applicationPathCheckBox;
    private JButton browseApplicationButton;
    private JTextField applicationPathtextField;
    private JCheckBox deviceDataCheckBox;
    private JCheckBox collectLogCheckBox;
    private JComboBox deviceSelectionComboBox;
    private JLabel folderLabel;
    private JProgressBar progressBar;
    private JLabel progressBarLabel;
    private Project project;
    private File supportDataZipFile;
    private Device selectedDevice = null;
    private File applicationFile;
    private File projectFile;
    private List<String> filesListInDirectory;
    private HashMap<String, String> deviceUidsByName;
    private File logFile;
    private File version;

    public SupportData(@Nullable Project project, boolean canBeParent) {
        super(project, canBeParent);
        $$$setupUI$$$();
        this.filesListInDirectory = new ArrayList<>();
        this.deviceUidsByName = new HashMap<>();
        this.project = project;
        init();
        initComponents();
    }

    public void initComponents() {
        setTitle("Collect Support Data");
        progressBar.setVisible(false);
        progressBarLabel.setEnabled(true);
        folderPathtextField.setText(System.getProperty("user.home") + File.separator + "Downloads" + File.separator);
        projectPathTextField.setText(project.getBasePath().replace("/", File.separator));


        projectPathCheckBox.addActionListener(e -> {
            if (projectPathCheckBox.isSelected()) {
                browseProjectButton.setEnabled(true);
                projectPathTextField.setEnabled(true);
            } else {
                browseProjectButton.setEnabled(false);
                projectPathTextField.setEnabled(false);
            }
        });

        applicationPathCheckBox.addActionListener(e -> {
            if (applicationPathCheckBox.isSelected()) {
                browseApplicationButton.setEnabled(true);
                applicationPathtextField.setEnabled(true);
            } else {
                browseApplicationButton.setEnabled(false);
                applicationPathtextField.setEnabled(false);
            }
        });

        deviceDataCheckBox.addActionListener(e -> {
            if (deviceDataCheckBox.isSelected()) {
                deviceSelectionComboBox.setEnabled(true);
            } else {
                deviceSelectionComboBox.setEnabled(false);
            }
        });

        browseFolderButton.addActionListener(e -> {
            final JFileChooser fc = new JFileChooser();
            FileSystemView fsv = FileSystemView.getFileSystemView();
            fc.setCurrentDirectory(fsv.getHomeDirectory());
            fc.setDialogTitle("Save support data to");
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            fc.setAcceptAllFileFilterUsed(false);
            fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
            int state = fc.showSaveDialog(null);
            if (state == JFileChooser.APPROVE_OPTION) {
                folderPathtextField.setText(fc.getSelectedFile().getPath());
            }
        });

        browseProjectButton.addActionListener(e -> {
            final JFileChooser fc = new JFileChooser();
            File basePath = new File(project.getBasePath());
            fc.setCurrentDirectory(basePath);
            fc.setDialogTitle("Select project to attach");
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setAcceptAllFileFilterUsed(false);
            fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());

            int state = fc.showOpenDialog(null);
            if (state == JFileChooser.APPROVE_OPTION) {
                if (fc.getSelectedFile() != null) {
                    projectFile = fc.getSelectedFile();
                    projectPathTextField.setText(fc.getSelectedFile().getPath());
                }
            }
        });

        browseApplicationButton.addActionListener(e -> {
            JFileChooser fc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
            fc.setDialogTitle("Select mobile applications file to attach");
            fc.setAcceptAllFileFilterUsed(false);

            FileNameExtensionFilter restrict = new FileNameExtensionFilter("*.apk,*.ipa", "apk", "ipa");
            fc.addChoosableFileFilter(restrict);
            int state = fc.showOpenDialog(null);
            if (state == JFileChooser.APPROVE_OPTION) {
                if (fc.getSelectedFile() != null) {
                    applicationFile = fc.getSelectedFile();
                    applicationPathtextField.setText(fc.getSelectedFile().getPath());
                }
            }
        });

        try {
            ToolWindow cloudToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Cloud");
            ContentManager contentManager = cloudToolWindow.getContentManager();
            Content deviceContent = contentManager.findContent("Device");
            DevicePanel devicePanel = (DevicePanel) deviceContent.getComponent();

            if (devicePanel != null && devicePanel.getParentWindow() != null) {
                CloudDevicesWindow parent = devicePanel.getParentWindow();
                deviceSelectionComboBox.removeAllItems();
                for (Tab tab : devicePanel.getDevicesTabPane().getTabs()) {
                    if (parent.isDeviceOpened(tab.getId())) {
                        if (!deviceDataCheckBox.isEnabled()) {
                            deviceDataCheckBox.setEnabled(true);
                        }
                        deviceSelectionComboBox.addItem(tab.getText());
                        deviceUidsByName.put(tab.getText(), tab.getId());
                    }
                }
            }
        } catch (Exception e) {
            LOG.debug(e);
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    @Override
    protected void doOKAction() {
        projectFile = projectPathCheckBox.isSelected() ? new File(projectPathTextField.getText()) : null;
        applicationFile = applicationPathCheckBox.isSelected() ? applicationFile : null;
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                ApplicationManager.getApplication().invokeLater(() -> {
                    getOKAction().setEnabled(false);
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                    progressBarLabel.setText("Support data:Connecting...");
                });
                delayProgressBar();
                File mainZipFile = createMainZipFile();
                FileOutputStream fos = new FileOutputStream(mainZipFile);
                ZipOutputStream zos = new ZipOutputStream(fos);

                if (applicationFile != null) {
                    ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Zipping application File"));
                    delayProgressBar();
                    writeToMainZipFile(applicationFile, zos);
                }

                ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Zipping version File"));
                delayProgressBar();
                if (createVersionFile() != null) {
                    writeToMainZipFile(version, zos);
                    version.delete();
                }

                if (projectFile != null) {
                    ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Zipping project File"));
                    delayProgressBar();
                    File projectZipFile = createProjectZipFile();
                    writeToMainZipFile(projectZipFile, zos);
                    projectZipFile.delete();
                }
                findLogFile();
                if (getLogFile() != null) {
                    ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Zipping intellij log File"));
                    delayProgressBar();
                    writeToMainZipFile(getLogFile(), zos);
                }

                ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Zipping server and device Files"));
                delayProgressBar();
                ServerLog serverLog=new ServerLog(this);
                File deviceZipFile =serverLog.performOperation(collectLogCheckBox.isSelected(), folderPathtextField.getText());
                if(deviceZipFile != null){
                    writeToMainZipFile(deviceZipFile, zos);
                    deviceZipFile.delete();
                    delayProgressBar();
                    ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("over"));
                    delayProgressBar();
                }

                zos.close();
                fos.close();
                ApplicationManager.getApplication().invokeLater(() -> progressBarLabel.setText("Collect support data finished successfully"));
                delayProgressBar();
            } catch (Exception e2) {
                ApplicationManager.getApplication().invokeAndWait(() -> {
                    progressBarLabel.setText("Error Occured ");
                    errorDialogBox();
                });
                LOG.warn(e2);
                LOG.debug(e2);
            } finally {
                ApplicationManager.getApplication().invokeLater(() -> {
                    progressBar.setVisible(false);
                    progressBar.setIndeterminate(false);
                    getOKAction().setEnabled(true);
                    progressBarLabel.setText("");
                    Window window = getWindow();
                    window.dispose();
                    processDoNotAskOnOk(0);
                    Disposer.dispose(myDisposable);
                });
            }
        });
    }

    private File createMainZipFile() {
        String fileName = "support_data_" + new Date().toString().replace(':', '_') + ZIP_EXT;
        supportDataZipFile = createZipFile(fileName, folderPathtextField.getText());
        return supportDataZipFile;
    }

    private File createProjectZipFile() {
        String fileName = folderPathtextField.getText() + "/" + "projectZipFile" + ZIP_EXT;
        File projectZipFile = new File(fileName);
        createZipFile(projectZipFile.getName(), folderPathtextField.getText());
        ZipAllFilesFromDirectory(projectFile, projectZipFile);
        return projectZipFile;
    }

    private void delayProgressBar() {
    }

    private File createVersionFile() throws IOException {
        try {
            String fileName = folderPathtextField.getText() + "/" + "version";
            version = new File(fileName);
            version.getParentFile().mkdirs();
            version.createNewFile();
            setVersionFileData(version);
            return version;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void setVersionFileData(File version) {
        try (FileWriter version_writer = new FileWriter(version)) {
            version_writer.write("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") + "\n");
            version_writer.write("Version: " + PluginManager.getPlugin(PluginId.getId("com.intellij.STAintellij.intellij_plugin")).getVersion() + "\n");
            version_writer.write(" Build: " + ApplicationInfo.getInstance().getBuild() + "\n");
            version_writer.write("Intellij: " + ApplicationInfo.getInstance().getVersionName() + ApplicationInfo.getInstance().getFullVersion() + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createZipFile(String zipFileName, String Path) {
        File zipFile = new File(Path + "/" + zipFileName);
        try {
            zipFile.getParentFile().mkdirs();
            zipFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipFile;
    }

    private void ZipAllFilesFromDirectory(File fileDirectory, File projectZipFile) {
        try {
            populateFilesList(fileDirectory);
            FileOutputStream fos = new FileOutputStream(projectZipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            for (String filePath : filesListInDirectory) {
                ZipEntry ze = new ZipEntry((filePath.substring(fileDirectory.getAbsolutePath().length() + 1, filePath.length())));
                zos.putNextEntry(ze);
                FileInputStream fileInputStream = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
                fileInputStream.close();
            }
            zos.close();
            fos.close();
        } catch (IOException e) {
            LOG.warn(e);
        }
    }

    private void writeToMainZipFile(File file, ZipOutputStream zos) throws IOException {
        LOG.info("Writing file : '" + file.getName() + "' to zip file");
        try (FileInputStream fis = new FileInputStream(file)) {
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);
            byte[] bytes = new byte[1024];
            int length;
            while ((length = fis.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }
            zos.closeEntry();
        }
    }

    private void populateFilesList(File directory) {
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isFile()) filesListInDirectory.add(file.getAbsolutePath());
            else populateFilesList(file);
        }
    }

    private void errorDialogBox() {
        JFrame frame = new JFrame();
        frame.pack();
        frame.setVisible(true);
        JOptionPane.showMessageDialog(frame, "Error collecting support data.See error log for details.");
        frame.dispose();
    }

    public File getApplicationFile() {
        return applicationFile;
    }

    public File getProjectFile() {
        return projectFile;
    }

    public File getSupportDataZipFile() {
        return supportDataZipFile;
    }

    public void findLogFile() {
        String filePath = PathManager.getLogPath() + "/idea.log";
        File filePtr = new File(filePath);
        if (filePtr.exists()) {
            this.logFile = filePtr;
        }
    }

    public File getLogFile() {
        return this.logFile;
    }

    public Device getSelectedDevice() {
        if (!deviceDataCheckBox.isSelected()) {
            return null;
        }
        for (Map.Entry<String, String> entry : deviceUidsByName.entrySet()) {
            if (deviceSelectionComboBox.getSelectedItem().equals(entry.getKey())) {
                this.selectedDevice = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(entry.getValue());
            }
        }
        return selectedDevice;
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
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,fill:d:grow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        folderLabel = new JLabel();
        folderLabel.setText("Download to:");
        mainPanel.add(folderLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        folderPathtextField = new JTextField();
        mainPanel.add(folderPathtextField, new CellConstraints(3, 1, 4, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        projectPathCheckBox = new JCheckBox();
        projectPathCheckBox.setText("Attach project directory");
        mainPanel.add(projectPathCheckBox, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        browseFolderButton = new JButton();
        browseFolderButton.setText("Browse...");
        mainPanel.add(browseFolderButton, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        projectPathTextField = new JTextField();
        projectPathTextField.setEnabled(false);
        mainPanel.add(projectPathTextField, new CellConstraints(5, 3, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        browseProjectButton = new JButton();
        browseProjectButton.setEnabled(false);
        browseProjectButton.setText("Browse...");
        mainPanel.add(browseProjectButton, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        applicationPathCheckBox = new JCheckBox();
        applicationPathCheckBox.setEnabled(true);
        applicationPathCheckBox.setText("Attach application file");
        mainPanel.add(applicationPathCheckBox, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        browseApplicationButton = new JButton();
        browseApplicationButton.setEnabled(false);
        browseApplicationButton.setText("Browse...");
        mainPanel.add(browseApplicationButton, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        applicationPathtextField = new JTextField();
        applicationPathtextField.setEnabled(false);
        mainPanel.add(applicationPathtextField, new CellConstraints(5, 5, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        deviceDataCheckBox = new JCheckBox();
        deviceDataCheckBox.setEnabled(false);
        deviceDataCheckBox.setText("Attach device data(device should be connected in order to collect data)");
        mainPanel.add(deviceDataCheckBox, new CellConstraints(1, 7, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        collectLogCheckBox = new JCheckBox();
        collectLogCheckBox.setSelected(true);
        collectLogCheckBox.setText("Collect only latest log files");
        mainPanel.add(collectLogCheckBox, new CellConstraints(1, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        deviceSelectionComboBox = new JComboBox();
        deviceSelectionComboBox.setEditable(true);
        deviceSelectionComboBox.setEnabled(false);
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        defaultComboBoxModel1.addElement("Select a device");
        deviceSelectionComboBox.setModel(defaultComboBoxModel1);
        mainPanel.add(deviceSelectionComboBox, new CellConstraints(6, 7, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        progressBarLabel = new JLabel();
        progressBarLabel.setEnabled(false);
        progressBarLabel.setText("");
        mainPanel.add(progressBarLabel, new CellConstraints(1, 11, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        progressBar = new JProgressBar();
        mainPanel.add(progressBar, new CellConstraints(1, 13, 6, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
