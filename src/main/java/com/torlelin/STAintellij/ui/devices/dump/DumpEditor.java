package com.torlelin.STAintellij.ui.devices.dump;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFile;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpElement;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNode;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpTreeNodeDeserializer;
import com.torlelin.STAintellij.ui.devices.dump.uniqueXPath.DumpTreeNodeSignificantPropertyProvider;
import com.torlelin.cloud.v2.dump.DumpNode;
import com.torlelin.cloud.v2.dump.UXMode;
import com.torlelin.util.uniquexpath2.SignificantPropertyProvider;
import com.torlelin.util.uniquexpath2.UniqueXpath;
import com.torlelin.util.uniquexpath2.UniqueXpathGenerator2;
import com.torlelin.util.uniquexpath2.UniqueXpathNotFoundException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DumpEditor extends DumpBaseView {
    private static final Logger LOG = Logger.getInstance(DumpEditor.class.getName());
    private JPanel mainPanel;
    private final JFXPanel dumpPanel = new JFXPanel();
    DumpTreeNode dumpRoot = null;
    DumpRectangle selectedNode = null;
    DumpFile dumpFile = null;
    ImageView deviceScreenshot = null;
    Dimension deviceScreenSize = null;

    private boolean isDefaultDump = true;
    VirtualFile file = null;
    DumpManager dumpManager = null;
    StackPane rootPane = null;
    HashMap<DumpTreeNode, DumpRectangle> nodeToRectangle = new HashMap<>();
    private JPopupMenu jPopupMenu = new JPopupMenu();
    private JMenuItem saveAsFile = new JMenuItem("Save Dump As File");
    private JMenuItem copyUniqueXpath = new JMenuItem("Copy Unique XPath");
    private JMenuItem copyUniqueXpathSkipText = new JMenuItem("Copy Unique XPath (Skip Text)");

    public DumpEditor() {
        super(null, null);
    }

    public DumpEditor(VirtualFile file, Project project) {
        super(file, project);
        initUI();
        dumpManager = new DumpManager(this.getComponent(), file, project);
        dumpManager.generateDumpFromFile();
    }

    public void initUI() {
        rootPane = getRootPane();
        Platform.runLater(() -> dumpPanel.setScene(new Scene(rootPane)));
        ApplicationManager.getApplication().getMessageBus().connect(this).
                subscribe(DumpActionNotifier.CHANGE_ACTION_TOPIC, this::dumpChanged);
        rootPane.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> {
            if (mouseEvent.getButton() == MouseButton.PRIMARY) {
                DumpRectangle newSelection = (DumpRectangle) findNodeAtLocation(mouseEvent.getX(), mouseEvent.getY());
                if (newSelection != null) {
                    setSelectedNode(newSelection);
                    selectDumpTreeComponent(newSelection.dumpTreeNode);
                }
            } else {
                ApplicationManager.getApplication().invokeLater(() ->
                        jPopupMenu.show(dumpPanel, (int) Math.round(mouseEvent.getX()), (int) Math.round(mouseEvent.getY())));
            }
        });

        saveAsFile.addActionListener(e -> {
            FileSaverDescriptor fileSaverDescriptor = new FileSaverDescriptor("Save Dump As... ", "Save Dump File", "dump");
            FileSaverDialog saverDialog = FileChooserFactory.getInstance().createSaveFileDialog(fileSaverDescriptor, getProject());
            VirtualFile virtualFile = DumpManager.getOrCreatePagesDir(DumpEditor.this, getProject());
            VirtualFileWrapper fileWrapper = saverDialog.save(virtualFile, DumpManager.getDefaultDumpFilename(dumpFile.getDeviceName()));
            if (fileWrapper != null) {
                DumpManager.saveVirtualFile(fileWrapper.getVirtualFile(true), dumpFile, getProject(), DumpEditor.this);
                FileEditorManager.getInstance(getProject()).openFile(fileWrapper.getVirtualFile(false), true, false);
                FileEditorManager.getInstance(getProject()).closeFile(getVirtualFile());
            }
        });
        copyUniqueXpath.addActionListener(
                e -> copyUniqueXPath(UXMode.DEFAULT)
        );
        copyUniqueXpathSkipText.addActionListener(
                e -> copyUniqueXPath(UXMode.SKIP_TEXT)
        );
    }

    protected void dumpChanged(int dumpID, Image image, DumpFile currentDumpFile, boolean defaultDump) {
        if (dumpID != this.getComponent().hashCode()) {
            return;
        }
        isDefaultDump = defaultDump;

        Platform.setImplicitExit(false);
        Platform.runLater(() -> {
            nodeToRectangle.clear();
            rootPane.getChildren().clear();
            dumpFile = currentDumpFile;

            String dumpToShow = defaultDump ? dumpFile.getDumpJSON() : dumpFile.getNonInstrumentedDumpJSON();
            dumpRoot = getTreeModel(new JsonParser().parse(dumpToShow).getAsJsonObject());
            loadDeviceScreenshot(rootPane, image);
            rootPane.setMaxSize(deviceScreenSize.getWidth(), deviceScreenSize.getHeight());
            drawDumpRectangles(rootPane, dumpRoot, deviceScreenSize);
            dumpPanel.getScene().setRoot(rootPane);
            ApplicationManager.getApplication().invokeLater(() -> {
                dumpPanel.setLayout(new BorderLayout());
                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(dumpPanel, BorderLayout.CENTER);
                jPopupMenu.add(saveAsFile);
                jPopupMenu.add(copyUniqueXpath);
                jPopupMenu.add(copyUniqueXpathSkipText);
                mainPanel.updateUI();
            });
            STAIntellijController.INSTANCE().getDumpPropertiesWindowService().createDumpPropertiesWindow(getProject(), dumpFile.getDeviceName(), dumpRoot, this);
        });


    }

    protected DumpTreeNode getTreeModel(JsonObject json) {
        Gson gson = new GsonBuilder().
                registerTypeAdapter(DumpTreeNode.class, new DumpTreeNodeDeserializer()).create();
        return gson.fromJson(json, DumpTreeNode.class);
    }

    private void selectDumpTreeComponent(DumpTreeNode selectedDumpNode) {
        STAIntellijController.INSTANCE().getDumpPropertiesWindowService().selectDumpTreeComponent(this, dumpRoot, selectedDumpNode);
    }

    @Override
    public void selectNotify() {
        if (dumpFile == null) {
            return;
        }
        STAIntellijController.INSTANCE().getDumpPropertiesWindowService().selectDumpProperties(this);
    }

    @Override
    public void deselectNotify() {
        if (dumpFile == null) {
            return;
        }
        STAIntellijController.INSTANCE().getDumpPropertiesWindowService().deselectDumpProperties();
    }

    private Node findNodeAtLocation(double pointX, double pointY) {
        List<Node> found = new ArrayList<>();
        double heightScaleFactor = deviceScreenSize.getHeight() / deviceScreenshot.getBoundsInParent().getHeight();
        double widthScaleFactor = deviceScreenSize.getWidth() / deviceScreenshot.getBoundsInParent().getWidth();

        pointX = pointX * widthScaleFactor;
        pointY = pointY * heightScaleFactor;

        for (Node node : rootPane.getChildren()) {
            if (node instanceof DumpRectangle) {
                DumpRectangle rectangle = (DumpRectangle) node;

                if ((rectangle.originalX <= pointX && ((rectangle.originalX + rectangle.originalRectangleWidth) > pointX))) {
                    if ((rectangle.originalY <= pointY) && ((rectangle.originalY + rectangle.originalRectangleHeight) > pointY)) {
                        found.add(node);
                    }
                }
            }
        }
        Node result = null;
        long minArea = Long.MAX_VALUE;
        for (Node el : found) {
            double newArea = el.getBoundsInLocal().getWidth() * el.getBoundsInLocal().getHeight();
            if (newArea <= minArea) {
                result = el;
                minArea = (int) newArea;
            }
        }
        return result;
    }

    public void setSelectedNode(DumpRectangle node) {
        if (node != selectedNode) {
            if (selectedNode != null) {
                selectedNode.setStroke(selectedNode.rectangleColor);
                selectedNode.setStrokeWidth(1);
            }
            selectedNode = node;
            node.setSelectionColor();
            node.setStrokeWidth(3);
        }
        dumpPanel.updateUI();
    }

    public void setSelectedNode(DumpTreeNode dumpNode) {
        if (nodeToRectangle.containsKey(dumpNode)) {
            setSelectedNode(nodeToRectangle.get(dumpNode));
        }
    }


    private void drawDumpRectangles(StackPane rootPane, DumpTreeNode dumpTree, Dimension screenSize) {
        Enumeration walkTree = dumpTree.depthFirstEnumeration();
        while (walkTree.hasMoreElements()) {
            DumpTreeNode treeNode = (DumpTreeNode) walkTree.nextElement();
            DumpRectangle UIElement = new DumpRectangle(treeNode, screenSize);
            nodeToRectangle.put(treeNode, UIElement);
            rootPane.getChildren().add(UIElement);
        }
    }

    private boolean loadDeviceScreenshot(StackPane rootPane, Image deviceImage) {
        try {
            // Load the device screenshot image
            deviceScreenshot = new ImageView(deviceImage);
            deviceScreenSize = new Dimension((int) deviceImage.getWidth(), (int) deviceImage.getHeight());

            // Fit the screenshot to the pane, keeping its aspect ratio
            deviceScreenshot.fitWidthProperty().bind(rootPane.widthProperty().subtract(0));
            deviceScreenshot.fitHeightProperty().bind(rootPane.heightProperty().subtract(0));
            deviceScreenshot.setPreserveRatio(true);

            deviceScreenshot.fitWidthProperty().addListener(observable -> {
                for (Node rectangle : rootPane.getChildren()) {
                    if (rectangle instanceof DumpRectangle) {
                        changeDumpScale((DumpRectangle) rectangle, deviceScreenshot);
                    }
                }
            });
            deviceScreenshot.fitHeightProperty().addListener(observable -> {
                for (Node rectangle : rootPane.getChildren()) {
                    if (rectangle instanceof DumpRectangle) {
                        changeDumpScale((DumpRectangle) rectangle, deviceScreenshot);
                    }
                }
            });

            rootPane.getChildren().add(deviceScreenshot);
            return true;
        } catch (Exception exception) {
            LOG.warn("Unable to create device view . Reason: " + exception.getMessage());
            LOG.debug(exception);
        }

        return false;
    }

    private void copyUniqueXPath(UXMode mode) {
        if (selectedNode == null) {
            return;
        }

        DumpTreeNode node = selectedNode.dumpTreeNode;

        DumpTreeNodeSignificantPropertyProvider propertyProvider = DumpTreeNodeSignificantPropertyProvider.byOs(dumpFile.getMetadata() == null ? null : dumpFile.getMetadata().getOsType());

        SignificantPropertyProvider<DumpTreeNode> provider = mode == UXMode.SKIP_TEXT ? propertyProvider.skipText() : propertyProvider;


        UniqueXpath<DumpTreeNode> xpathGenerator = new UniqueXpathGenerator2<>(node, provider, dumpRoot);
        String xpath;
        try {
            xpath = xpathGenerator.generate(provider, node);
        } catch (UniqueXpathNotFoundException e) {
            LOG.warn("Unable to generate unique xpath . Reason: " + e.getMessage());
            return;
        }

        CopyPasteManager.getInstance().setContents(new StringSelection(xpath));
    }

    private void changeDumpScale(DumpRectangle rectangle, ImageView imageView) {
        try {
            double actualImageWidth = imageView.getImage().getWidth();
            double actualImageHeight = imageView.getImage().getHeight();
            double widthScale = imageView.getBoundsInParent().getWidth() / actualImageWidth;
            double heightScale = imageView.getBoundsInParent().getHeight() / actualImageHeight;
            double oldWidth = rectangle.getWidth();
            double newWidth = rectangle.originalRectangleWidth * widthScale;
            double oldHeight = rectangle.getHeight();
            double newHeight = rectangle.originalRectangleHeight * heightScale;
            if (newWidth != oldWidth) {
                rectangle.setWidth(newWidth);
                rectangle.setTranslateX(rectangle.originalX * widthScale);
            }
            if (oldHeight != newHeight) {
                rectangle.setHeight(newHeight);
                rectangle.setTranslateY(rectangle.originalY * heightScale);
            }
        } catch (Exception exception) {
            LOG.warn("Unable to change the scale of the Dump File . Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    private StackPane getRootPane() {
        StackPane stackPane = new StackPane();
        AnchorPane.setTopAnchor(stackPane, 0.0);
        AnchorPane.setBottomAnchor(stackPane, 0.0);
        AnchorPane.setLeftAnchor(stackPane, 0.0);
        AnchorPane.setRightAnchor(stackPane, 0.0);
        stackPane.setAlignment(Pos.TOP_LEFT);

        // Define the padding
        stackPane.setPadding(new Insets(2.0, 2.0, 2.0, 2.0));
        stackPane.setFocusTraversable(true);
        return stackPane;
    }


    @NotNull
    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
        STAIntellijController.INSTANCE().getDumpPropertiesWindowService().closeDumpPropertiesWindow(this);
        dumpFile = null;
    }

    public boolean nonInstrumentedEnabled() {
        return dumpFile.getNonInstrumentedDumpJSON() != null;
    }

    public boolean isDefaultDump() {
        return isDefaultDump;
    }

    public void switchDump(boolean defaultDump) {
        DumpActionNotifier publisher = ApplicationManager.getApplication().
                getMessageBus().syncPublisher(DumpActionNotifier.CHANGE_ACTION_TOPIC);
        publisher.newDumpTreeAction(this.getComponent().hashCode(), deviceScreenshot.getImage(), dumpFile, defaultDump);
    }

    class DumpRectangle extends Rectangle {
        private final double originalRectangleWidth;
        private final double originalRectangleHeight;
        private final double originalX;
        private final double originalY;

        Color rectangleColor;

        private DumpTreeNode dumpTreeNode;

        DumpRectangle(DumpTreeNode dumpTreeNode, Dimension screenSize) {
            DumpElement dumpElement = dumpTreeNode.getDumpElement();
            java.awt.Rectangle currentRect = new java.awt.Rectangle(dumpElement.getX(),
                    dumpElement.getY(), dumpElement.getWidth(), dumpElement.getHeight());
            java.awt.Rectangle screenRect = new java.awt.Rectangle(0, 0, (int) screenSize.getWidth(), (int) screenSize.getHeight());
            java.awt.Rectangle enclosedPart = (java.awt.Rectangle) (currentRect.createIntersection(screenRect));
            this.setX(enclosedPart.getX());
            this.setY(enclosedPart.getY());
            this.setWidth(enclosedPart.getWidth());
            this.setHeight(enclosedPart.getHeight());
            this.dumpTreeNode = dumpTreeNode;
            initComponent();
            originalRectangleHeight = enclosedPart.getHeight();
            originalRectangleWidth = enclosedPart.getWidth();
            originalX = enclosedPart.getX();
            originalY = enclosedPart.getY();
        }

        void setRectangleColor() {
            setStroke(rectangleColor);
        }

        public void setSelectionColor() {
            setStroke(Color.rgb(0, 255, 0));
        }

        DumpTreeNode getElement() {
            return dumpTreeNode;
        }

        void initComponent() {
            setArcWidth(20);
            setArcHeight(20);
            if (dumpTreeNode.getDumpElement().getDumpElementType().equals(DumpNode.Type.INSTRUMENTED)) {
                rectangleColor = Color.rgb(255, 0, 0);
            } else if (dumpTreeNode.getDumpElement().getDumpElementType().equals(DumpNode.Type.WEB)) {
                rectangleColor = Color.rgb(0, 0, 255);
            } else {
                rectangleColor = Color.rgb(255, 255, 0);
            }
            setStroke(rectangleColor);
            setStrokeWidth(1);
            setFill(Color.TRANSPARENT);
            setArcWidth(0);
        }

        public boolean isResizable() {
            return true;
        }

        @Override
        public boolean contains(double localX, double localY) {
            return super.contains(localX, localY);
        }
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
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
        mainPanel.setLayout(new GridLayoutManager(1, 1, new java.awt.Insets(0, 0, 0, 0), -1, -1, false, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
