/*
 * Captures a UI hierarchy dump from a connected device, or reloads one from a saved file, and
 * announces it on the application message bus with its screenshot. Live capture runs in a
 * background task: getDump fetches both dump modes as JSON objects keyed by DEFAULT_DUMP and
 * NON_INSTRUMENTED_DUMP, createDumpFile bundles them with a PNG screenshot and device metadata,
 * and getDumpVirtualFile writes the Java-serialized result to a temp .dump file that is then
 * opened in an editor. Static helpers serialize a DumpFile into the project's pages folder,
 * creating the folder when it is absent. Calls that use getDevicePanel or getProject need parent
 * to be a DevicePanel, and generateDumpFromFile needs the three-argument constructor.
 */
package com.torlelin.STAintellij.ui.devices.dump;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.ExperiUIUtils;
import com.torlelin.STAintellij.ui.devices.DevicePanel;
import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFile;
import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFileType;
import com.torlelin.cloud.v2.dump.DumpMetadata;
import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.torlelin.cloud.v2.screen.DumpMode;
import com.torlelin.cloud.v2.screen.DumpResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class DumpManager {

    private static final Logger LOG = Logger.getInstance(DumpManager.class);
    /**
     * Passed as the timeout argument of every dump request made by getDump.
     */
    private static final int DUMP_SERVER_TIMEOUT = 60000;
    /**
     * Shared by all instances and starts at 1; getDefaultDumpFilename post-increments it, so
     * numbering continues across devices and is never reset.
     */
    private static int dumpFileCount = 1;
    /**
     * Folder under the project base directory where saved dumps go; getOrCreatePagesDir matches it
     * case-insensitively.
     */
    public static String DUMP_PROJECT_FOLDER = "pages";
    /**
     * Map key for the instrumented dump; generateDump stops when it is missing, and createDumpFile
     * reads it without a check.
     */
    public static String DEFAULT_DUMP = "dumpJson";
    /**
     * Map key for the optional non-instrumented dump, present only when the response reports one.
     */
    public static String NON_INSTRUMENTED_DUMP = "nonInstrumentedDumpJson";
    /**
     * Cast to DevicePanel by getDevicePanel; its hashCode identifies the sender in every
     * newDumpTreeAction event published here.
     */
    private final JComponent parent;
    private Image image = null;
    /**
     * Saved dump read by generateDumpFromFile; only the three-argument constructor sets it.
     */
    private VirtualFile virtualFile;
    /**
     * Set only by the three-argument constructor; generateDump opens editors in the DevicePanel's
     * project via getProject, not in this field.
     */
    private Project project;

    public DumpManager(DevicePanel parent) {
        this.parent = parent;
    }

    public DumpManager(JComponent parent, VirtualFile virtualFile, Project project) {
        this.parent = parent;
        this.virtualFile = virtualFile;
        this.project = project;
    }

    private DevicePanel getDevicePanel() {
        return (DevicePanel) parent;
    }

    /**
     * Fetches the dump, builds the DumpFile, writes and opens it, then publishes it. It returns
     * silently when the connection or the default dump is missing, and any exception is only
     * logged, so callers get no failure signal.
     */
    public void generateDump(String uid) {
        ProgressManager.getInstance().run(new Task.Backgroundable(null, "Generate Dump") {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    DeviceConnection deviceConnection = getDevicePanel().getDeviceConnection(uid).getDeviceConnection();
                    if (deviceConnection == null) return;
                    ExperiUIUtils.updateProgressBar(progressIndicator, "Getting dump from server", 0.25);
                    Map<String, JsonObject> dumpObjects = getDump(deviceConnection);
                    JsonObject dumpObject = dumpObjects.get(DEFAULT_DUMP);
                    if (dumpObject == null) return;
                    ExperiUIUtils.updateProgressBar(progressIndicator, "Creating the dump file", 0.5);
                    // The screenshot is read after the dump arrives, so it is the image the panel
                    // shows at that moment rather than one captured with the dump.
                    ImageView deviceScreenshot = getDevicePanel().getDeviceConnection(uid).getDeviceScreenReader().getDeviceImage();
                    Device device = STAIntellijController.INSTANCE().getCloudConnectService().getDevice(uid);
                    String deviceName = device.getName();
                    // The timestamp records capture time in epoch milliseconds.
                    DumpMetadata metadata = new DumpMetadata(device.getOs(), device.getModel(), device.getSerialnumber(), null, System.currentTimeMillis());
                    DumpFile dumpFile = createDumpFile(deviceName, deviceScreenshot.getImage(), dumpObjects, metadata);
                    // invokeAndWait blocks this background thread until the file is written and
                    // opened, so the event below is published only after the editor is open.
                    ApplicationManager.getApplication().invokeAndWait(() -> {
                        // The VFS write must happen inside a write action on the event thread,
                        // which is why it is wrapped here rather than run in the background task.
                        VirtualFile virtualFile = ApplicationManager.getApplication().runWriteAction((Computable<VirtualFile>) () -> getDumpVirtualFile(dumpFile));
                        FileEditorManager.getInstance(DumpManager.this.getProject()).openFile(virtualFile, true, false);
                    });
                    DumpActionNotifier publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(DumpActionNotifier.CHANGE_ACTION_TOPIC);
                    publisher.newDumpTreeAction(DumpManager.this.parent.hashCode(), deviceScreenshot.getImage(), dumpFile, true);
                } catch (Exception exception) {
                    LOG.warn("Unable to generate Dump. Reason:" + exception.getMessage());
                    LOG.debug(exception);
                }
            }
        });
    }

    /**
     * Deserializes the file given to the three-argument constructor and publishes its screenshot
     * and dump. Unreadable files or a blank dump JSON end the task quietly, and a null virtualFile
     * fails inside the try and is only logged.
     */
    public void generateDumpFromFile() {
        ProgressManager.getInstance().run(new Task.Backgroundable(null, "Generate Dump") {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                try {
                    ExperiUIUtils.updateProgressBar(progressIndicator, "Getting dump from file");
                    DumpFile dumpFile = getDumpFile(virtualFile.contentsToByteArray());
                    if (dumpFile == null || StringUtil.isEmptyOrSpaces(dumpFile.getDumpJSON())) {
                        return;
                    }
                    // The screenshot bytes are the PNG written by createDumpFile, which the JavaFX
                    // Image decodes.
                    ByteArrayInputStream is = new ByteArrayInputStream(dumpFile.getScreenshotImage());
                    Image deviceScreenshot = new Image(is);
                    DumpActionNotifier publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(DumpActionNotifier.CHANGE_ACTION_TOPIC);
                    publisher.newDumpTreeAction(DumpManager.this.parent.hashCode(), deviceScreenshot, dumpFile, true);
                } catch (Exception exception) {
                    LOG.warn("Unable to generate Dump. Reason:" + exception.getMessage());
                    LOG.debug(exception);
                }
            }
        });
    }

    /**
     * Uses Java deserialization with DumpFile.FILTER vetting the classes in the stream. Any
     * failure, including a stream holding some other type and thus a ClassCastException, is logged
     * and yields null.
     */
    private DumpFile getDumpFile(byte[] bytes) {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The filter must be installed before readObject; ObjectInputStream rejects a filter
            // set after reading has started.
            objectInputStream.setObjectInputFilter(DumpFile.FILTER);
            return (DumpFile) objectInputStream.readObject();
        } catch (Exception exception) {
            LOG.warn("Unable to get Dump File . Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * The Method create the Dump File{@link DumpFile}
     * @param deviceName Device Name
     * @param image Screenshot Image object
     * @param dumpObjects represent the Dump
     * @param metadata represent the metadata of the dump
     * @return Dump File {@link DumpFile}
     */
    protected DumpFile createDumpFile(String deviceName, Image image, Map<String, JsonObject> dumpObjects, DumpMetadata metadata) {
        try {
            // SwingFXUtils turns the JavaFX image into an AWT BufferedImage so ImageIO can encode
            // it as PNG bytes.
            BufferedImage bImage = SwingFXUtils.fromFXImage(image, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(bImage, "png", os);
            // A missing DEFAULT_DUMP entry throws a NullPointerException here, which the
            // IOException handler does not catch, so it reaches the caller.
            String defaultDump = dumpObjects.get(DEFAULT_DUMP).toString();
            // Both dumps are stored as JSON text, and the non-instrumented one as null when
            // absent.
            String niDump = dumpObjects.containsKey(NON_INSTRUMENTED_DUMP) ? dumpObjects.get(NON_INSTRUMENTED_DUMP).toString() : null;
            return new DumpFile(deviceName, defaultDump, niDump, os.toByteArray(), metadata);
        } catch (IOException exception) {
            LOG.warn("Unable to Create DumpFile ,Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * Serializes the DumpFile and writes the bytes into a fresh temp file. It modifies the VFS, so
     * callers must hold a write action, as generateDump does; it returns null on IOException.
     */
    private VirtualFile getDumpVirtualFile(DumpFile dumpFile) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(dumpFile);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            VirtualFile vFile = createTempVirtualFile();
            vFile.setBinaryContent(byteArray);
            return vFile;
        } catch (IOException exception) {
            LOG.warn("Unable to Get DumpVirtual File ,Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * Stores the serialized DumpFile in the pages folder under the file name of virtualFile; only
     * that name is used, not its location or content. invokeAndWait plus runWriteAction make it
     * callable from any thread, and the caller blocks until the write ends.
     */
    public static void saveVirtualFile(VirtualFile virtualFile, DumpFile dumpFile, Project project, Object requestor) {
        ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(dumpFile);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                VirtualFile pagesDir = getOrCreatePagesDir(requestor, project);
                // When a child with that name already exists, its content is replaced by the new
                // bytes.
                VirtualFile vFile = pagesDir.findChild(virtualFile.getName());
                if (vFile == null) {
                    vFile = pagesDir.createChildData(requestor, virtualFile.getName());
                    vFile.setBinaryContent(byteArray);
                } else {
                    vFile = pagesDir.findOrCreateChildData(requestor, virtualFile.getName());
                    vFile.setBinaryContent(byteArray);
                }
            } catch (IOException exception) {
                LOG.warn("Unable to Get DumpVirtual File ,Reason:" + exception.getMessage());
                LOG.debug(exception);
            }
        }));
    }

    /**
     * Builds an in-memory PSI file of DumpFileType named "dfdf" holding the serialized DumpFile;
     * nothing is written to disk, and it returns null on IOException.
     */
    public static PsiFile saveFakeVirtualFile(DumpFile dumpFile, Project project, Object requestor) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(dumpFile);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // ISO-8859-1 maps each byte to one char, so encoding the text in the same charset
            // yields the original serialized bytes.
            return PsiFileFactory.getInstance(project).createFileFromText("dfdf", DumpFileType.INSTANCE, new String(byteArray, StandardCharsets.ISO_8859_1));
        } catch (IOException exception) {
            LOG.warn("Unable to Get DumpVirtual File ,Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * Returns the project's pages folder, creating it if needed. The DumpFile is serialized first,
     * and an IOException from that returns null instead.
     */
    public static VirtualFile getVirtualFile(DumpFile dumpFile, Project project, Object requestor) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(dumpFile);
            return getOrCreatePagesDir(requestor, project);
        } catch (IOException exception) {
            LOG.warn("Unable to Get DumpVirtual File ,Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
        return null;
    }

    /**
     * For example, with the counter at 1, "phone" gives "phone_Dump_1.dump" and the next call
     * gives "phone_Dump_2.dump".
     */
    public static String getDefaultDumpFilename(String deviceName) {
        return deviceName + "_Dump_" + dumpFileCount++ + ".dump";
    }

    /**
     * Creates a SeeTestJ folder under the IDE temp directory and a file in it named with a random
     * UUID prefix and a .dump suffix, created now and deleted on exit. refreshAndFindFileByIoFile
     * makes the new file visible to the VFS at once. On IOException the trace is printed and null
     * is returned.
     */
    public VirtualFile createTempVirtualFile() {
        VirtualFile tempVirtualFile = null;
        File tempDir = new File(FileUtil.getTempDirectory(), "SeeTestJ");
        try {
            FileUtil.createDirectory(tempDir);
            File tempFile = FileUtil.createTempFile(tempDir, UUID.randomUUID().toString(), ".dump", true, true);
            tempVirtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(tempFile);
            return tempVirtualFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempVirtualFile;
    }

    public static VirtualFile getOrCreatePagesDir(Object requestor, Project project) {
        VirtualFile pagesDir = null;
        // Only direct children of the base directory are scanned; if several match, such as Pages
        // and pages on a case-sensitive disk, the last one wins.
        for (VirtualFile virtualFile : project.getBaseDir().getChildren()) {
            if (virtualFile.isDirectory() && virtualFile.getName().equalsIgnoreCase(DUMP_PROJECT_FOLDER)) {
                pagesDir = virtualFile;
            }
        }
        try {
            if (pagesDir == null) {
                // Creating the directory changes the VFS; saveVirtualFile calls this inside a
                // write action.
                pagesDir = project.getBaseDir().createChildDirectory(requestor, DUMP_PROJECT_FOLDER);
            }
            return pagesDir;
        } catch (IOException e) {
            LOG.warn("Unable to create 'pages' directory in current project, Reason" + e.getMessage());
            LOG.debug(e);
        }
        // Reached only when creation fails, so the dump then lands in the project base directory.
        return project.getBaseDir();
    }

    /**
     * Returns true only when the user picks Skip; choosing OverWrite or closing the dialog returns
     * false. The == test works because the dialog returns the same ButtonType instances set here.
     */
    private boolean ConfirmFileOverwriteDialogBox() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("File Confirmation");
        alert.setHeaderText("File already exists in directory");
        ButtonType overwrite = new ButtonType("OverWrite");
        ButtonType skip = new ButtonType("Skip");
        alert.getButtonTypes().setAll(overwrite, skip);
        Optional<ButtonType> result = alert.showAndWait();
        return result.isPresent() && result.get() == skip;
    }

    /**
     * get device Dump using {@link DeviceConnection}
     */
    protected Map<String, JsonObject> getDump(DeviceConnection deviceConnection) {
        // Asks for both dump modes and parses each JSON text into a JsonObject. A
        // JsonSyntaxException leaves the map with what was parsed so far, possibly empty or
        // default-only; JSON that is not an object throws IllegalStateException, which propagates.
        DumpResponse dumpResponse = deviceConnection.dump(DUMP_SERVER_TIMEOUT, DumpMode.BOTH);
        Map<String, JsonObject> dumpMap = new HashMap<>();
        try {
            String dumpJSON = dumpResponse.getDefaultDump().toJSON();
            dumpMap.put(DEFAULT_DUMP, new JsonParser().parse(dumpJSON).getAsJsonObject());
            if (dumpResponse.hasNonInstrumentedDump()) {
                String nonInstrumentedDumpJSON = dumpResponse.getNonInstrumentedDump().toJSON();
                dumpMap.put(NON_INSTRUMENTED_DUMP, new JsonParser().parse(nonInstrumentedDumpJSON).getAsJsonObject());
            }
        } catch (JsonSyntaxException exception) {
            LOG.warn("Unable to get Dump. Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
        return dumpMap;
    }

    /**
     * Throws ClassCastException when parent is not a DevicePanel.
     */
    private Project getProject() {
        return getDevicePanel().getProject();
    }
}
