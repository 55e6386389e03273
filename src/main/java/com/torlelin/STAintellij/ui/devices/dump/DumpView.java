/*
 * Shows a serialized device dump as a JavaFX overlay inside a Swing editor panel: the device
 * screenshot with outlined rectangles for each view node of the dump's JSON tree. The constructor
 * builds the Swing container, then initUI reads and parses the file on a pooled thread and fills
 * the shared dumpNodes and dumpRectangles lists. The panel layout is then posted to the Swing
 * event thread and the scene to the JavaFX thread. Resize listeners on the screenshot rescale
 * every rectangle, and clicks recolor selections by node ID and matching bounds.
 */
package com.torlelin.STAintellij.ui.devices.dump;

import com.torlelin.STAintellij.ui.devices.dump.filesystem.DumpFile;
import com.torlelin.STAintellij.ui.devices.dump.properties.DumpNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DumpView extends DumpBaseView implements Disposable {
    private static final Logger LOG = Logger.getInstance(DumpView.class.getName());
    private final VirtualFile virtualFile;
    private final JFXPanel dumpPanel;
    /**
     * Rectangles in drawing order; the resize listeners and selectDumpRectangle walk this list, so
     * a rectangle that is drawn but not added here is neither rescaled nor recolored.
     */
    private final ArrayList<DumpRectangle> dumpRectangles;
    /**
     * Flat list of every node in the tree: the root first, then each node's direct children. It is
     * sorted before drawing.
     */
    private final LinkedList<DumpNode> dumpNodes;
    /**
     * Stays null when the bytes cannot be deserialized; initUI stops early in that case, and
     * dispose clears it.
     */
    private DumpFile dumpFile;
    private JPanel mainPanel;

    /**
     * setupUI must run before initUI because the background task later adds dumpPanel to
     * mainPanel. The final collections are assigned first because that task reads them.
     */
    public DumpView(VirtualFile source, Project project) {
        super(source, project);
        setupUI();
        this.dumpPanel = new JFXPanel();
        this.dumpRectangles = new ArrayList<>();
        this.dumpNodes = new LinkedList<>();
        this.virtualFile = source;
        initUI();
    }

    private void initUI() {
        StackPane rootPane = getRootPane();
        // Keeps the JavaFX runtime running when its last window closes, so the embedded scene
        // survives the editor being hidden or reopened.
        Platform.setImplicitExit(false);
        // File reading, deserialization, JSON parsing and building the node graph all run off the
        // UI threads. The rootPane is not attached to any scene until the runLater call below, so
        // filling it here touches no live scene.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                dumpFile = getDumpFile(getVirtualFile().contentsToByteArray(true));
                if (dumpFile == null) {
                    LOG.warn("Unable to open the Dump file.");
                    return;
                }
                // The screenshot is added before the rectangles so it sits at the bottom of the
                // StackPane and the outlines draw on top of it.
                if (!loadDeviceScreenshot(rootPane)) {
                    LOG.warn("Unable to load device view.");
                    return;
                }
                loadDumpNodes();
                drawDumpRectangles(rootPane);
                // Swing layout changes go to the event dispatch thread, while the JavaFX scene is
                // set on the FX thread; the two posts are independent and may run in either order.
                ApplicationManager.getApplication().invokeLater(() -> {
                    dumpPanel.setLayout(new BorderLayout());

                    mainPanel.setLayout(new BorderLayout());
                    mainPanel.add(dumpPanel, BorderLayout.CENTER);
                });

                Platform.runLater(() -> dumpPanel.setScene(new Scene(rootPane)));
            } catch (Exception exception) {
                LOG.warn("Unable to init the dump view. Reason: " + exception.getMessage());
                LOG.debug(exception);
            }
        });
    }

    private boolean loadDeviceScreenshot(StackPane rootPane) {
        try {
            // An empty byte array stands in when dumpFile is null. The null check in initUI means
            // this branch is not reached from there.
            InputStream inputStream = new ByteArrayInputStream(dumpFile != null ? dumpFile.getScreenshotImage() : new byte[0]);
            ImageView deviceScreenshot = new ImageView(new Image(inputStream));
            // Binding fit size to the pane's size, with preserveRatio, lets the image shrink or
            // grow with the panel while keeping its aspect ratio.
            deviceScreenshot.fitWidthProperty().bind(rootPane.widthProperty().subtract(0));
            deviceScreenshot.fitHeightProperty().bind(rootPane.heightProperty().subtract(0));
            deviceScreenshot.setPreserveRatio(true);
            // Either fit dimension changing rescales every rectangle, because the displayed image
            // size, and so both scale factors, may change.
            deviceScreenshot.fitWidthProperty().addListener(observable -> {
                for (DumpRectangle rectangle : dumpRectangles) {
                    changeDumpScale(rectangle, deviceScreenshot);
                }
            });
            deviceScreenshot.fitHeightProperty().addListener(observable -> {
                for (DumpRectangle rectangle : dumpRectangles) {
                    changeDumpScale(rectangle, deviceScreenshot);
                }
            });
            rootPane.getChildren().add(deviceScreenshot);
            return true;
        } catch (Exception exception) {
            LOG.warn("Unable to create device view . Reason: " + exception.getMessage());
            LOG.debug(exception);
            return false;
        }
    }

    private void loadDumpNodes() {
        // Clearing first keeps nodes from an earlier load from piling up if this runs again.
        dumpNodes.clear();
        JsonObject dumpObject = getDumpObject(dumpFile);
        DumpNode rootNode = new DumpNode(null, 1, dumpObject);
        dumpNodes.add(rootNode);
        loadAllChildren(rootNode);
    }

    private JsonObject getDumpObject(DumpFile dumpFile) {
        // Throws if the stored JSON is not an object; that escapes to initUI's catch, which logs
        // it and skips drawing.
        return new JsonParser().parse(dumpFile.getDumpJSON()).getAsJsonObject();
    }

    private DumpFile getDumpFile(byte[] bytes) {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            // The filter is set before readObject, so it is consulted for every class met while
            // the object graph is deserialized.
            objectInputStream.setObjectInputFilter(DumpFile.FILTER);
            return (DumpFile) objectInputStream.readObject();
        } catch (Exception exception) {
            LOG.warn("Unable to get Dump File . Reason: " + exception.getMessage());
            LOG.debug(exception);
            return null;
        }
    }

    /**
     * Maps dump coordinates in image pixels to the displayed image. For example, a 1080-pixel-wide
     * image shown 540 wide gives widthScale 0.5, so a 200-wide rectangle at x 100 becomes 100
     * wide, translated 50 from the pane's top-left.
     */
    private void changeDumpScale(DumpRectangle rectangle, ImageView imageView) {
        try {
            double actualImageWidth = imageView.getImage().getWidth();
            double actualImageHeight = imageView.getImage().getHeight();
            // Uses the view's bounds in its parent, which reflect the actual rendered size after
            // preserveRatio. The fit properties alone may exceed that size on one axis.
            double widthScale = imageView.getBoundsInParent().getWidth() / actualImageWidth;
            double heightScale = imageView.getBoundsInParent().getHeight() / actualImageHeight;

            double oldWidth = rectangle.getWidth();
            double newWidth = rectangle.originalRectangleWidth * widthScale;
            double oldHeight = rectangle.getHeight();
            double newHeight = rectangle.originalRectangleHeight * heightScale;

            // Position is rescaled only together with size, so a node whose size does not change
            // on an axis also keeps its old offset on that axis.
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

    /**
     * Anchors to all four sides, and top-left alignment makes every child start at the same
     * origin, which the translate-based rectangle positions rely on.
     */
    private StackPane getRootPane() {
        StackPane stackPane = new StackPane();
        AnchorPane.setTopAnchor(stackPane, 0.0);
        AnchorPane.setBottomAnchor(stackPane, 0.0);
        AnchorPane.setLeftAnchor(stackPane, 0.0);
        AnchorPane.setRightAnchor(stackPane, 0.0);
        stackPane.setAlignment(Pos.TOP_LEFT);
        stackPane.setPadding(new Insets(2, 2, 2, 2));
        return stackPane;
    }

    /**
     * Each JSON child of the node is added to dumpNodes with its index under the parent, then each
     * is recursed into. Any parsing error stops the rest of that subtree and is only logged.
     */
    private void loadAllChildren(DumpNode dumpNode) {
        try {
            if (dumpNode.getDumpObject().has("children")) {
                JsonArray children = dumpNode.getDumpObject().get("children").getAsJsonArray();
                if (children != null && children.size() > 0) {
                    for (int i = 0; i < children.size(); i++) {
                        DumpNode childNode = new DumpNode(dumpNode, i, children.get(i).getAsJsonObject());
                        dumpNodes.add(childNode);
                    }
                    for (int i = 0; i < children.size(); i++) {
                        DumpNode childNode = new DumpNode(dumpNode, i, children.get(i).getAsJsonObject());
                        loadAllChildren(childNode);
                    }
                }
            }
        } catch (Exception exception) {
            LOG.warn("Unable to Draw Components. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    private void drawDumpRectangles(StackPane rootPane) {
        // Sorts by DumpNode's own ordering. Because later StackPane children paint over earlier
        // ones, this order decides which outlines appear on top and which get clicks first.
        Collections.sort(dumpNodes);
        for (DumpNode dumpNode : dumpNodes) {
            try {
                // Only nodes marked view-enabled get a rectangle; the rest stay in dumpNodes but
                // are not drawn or selectable.
                if (dumpNode.isViewEnabled()) {
                    DumpRectangle dumpRectangle = createDumpRectangle(dumpNode);
                    rootPane.getChildren().add(dumpRectangle);
                    dumpRectangles.add(dumpRectangle);
                }
            } catch (Exception exception) {
                LOG.warn("Unable to draw rectangle, Reason:" + exception.getMessage());
                LOG.debug(exception);
            }
        }
    }

    private DumpRectangle createDumpRectangle(DumpNode dumpNode) {
        try {
            DumpRectangle rectangle = new DumpRectangle(dumpNode);
            // A click highlights the clicked node and any same-bounds node, then requests its
            // properties.
            rectangle.setOnMouseClicked((MouseEvent mouseEvent) -> {
                selectDumpRectangle(rectangle.getDumpNode().getNodeUniqueID());
                selectDumpProperties(rectangle.getDumpNode());
            });
            return rectangle;
        } catch (Exception exception) {
            LOG.warn("Unable to create dump rectangle. Reason: " + exception.getMessage());
            LOG.debug(exception);
            return null;
        }
    }

    /**
     * Matching is case-insensitive. Besides the matching node, every rectangle whose dump x, y,
     * width and height all equal the match's is also highlighted; all others revert to their type
     * color.
     */
    public void selectDumpRectangle(String dumpUniqueID) {
        // Found up front so that same-bounds rectangles before the match in the list are
        // highlighted too. With no match, every rectangle is reset.
        DumpRectangle selectedRectangle = dumpRectangles.stream()
                .filter(dumpRectangle -> dumpRectangle.getDumpNode().getNodeUniqueID().equalsIgnoreCase(dumpUniqueID)).findFirst().orElse(null);
        for (DumpRectangle dumpRectangle : dumpRectangles) {
            if (dumpRectangle.getDumpNode().getNodeUniqueID().equalsIgnoreCase(dumpUniqueID)) {
                dumpRectangle.setSelectionColor();
                selectedRectangle = dumpRectangle;
            } else if (selectedRectangle != null && dumpRectangle.getDumpNode().getX() == selectedRectangle.getDumpNode().getX()
                    && dumpRectangle.getDumpNode().getY() == selectedRectangle.getDumpNode().getY()
                    && dumpRectangle.getDumpNode().getWidth() == selectedRectangle.getDumpNode().getWidth()
                    && dumpRectangle.getDumpNode().getHeight() == selectedRectangle.getDumpNode().getHeight()) {
                dumpRectangle.setSelectionColor();

            } else {
                dumpRectangle.setRectangleColor();
            }
        }
    }

    private void selectDumpProperties(DumpNode dumpNode) {
        try {
            ToolWindowManager.getInstance(this.getProject()).getToolWindow("Cloud");
            ApplicationManager.getApplication().invokeLater(() -> {
            });
        } catch (Exception exception) {
            LOG.warn("Unable to load dump properties. Reason: " + exception.getMessage());
            LOG.debug(exception);
        }
    }

    @NotNull
    public JComponent getComponent() {
        // Returns the container right away; its JavaFX content is added asynchronously once
        // initUI's background work finishes.
        return mainPanel;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    @Override
    public void dispose() {
        // Base disposal runs first, then the deserialized dump is released.
        super.dispose();
        this.dumpFile = null;
    }

    private void setupUI() {
        mainPanel = new JPanel();
        // Starts as a one-cell grid with 5-pixel insets; initUI later switches it to BorderLayout
        // to hold dumpPanel.
        mainPanel.setLayout(new GridLayoutManager(1, 1, new java.awt.Insets(5, 5, 5, 5), -1, -1, false, false));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Remembers the node's unscaled dump geometry so each rescale multiplies the originals instead
     * of compounding earlier scaling.
     */
    class DumpRectangle extends Rectangle {
        Color rectangleColor;
        private final double originalRectangleWidth;
        private final double originalRectangleHeight;
        private final double originalX;
        private final double originalY;
        private DumpNode dumpNode;

        DumpRectangle(DumpNode dumpNode) {
            super(dumpNode.getX(), dumpNode.getY(), dumpNode.getWidth(), dumpNode.getHeight());
            this.dumpNode = dumpNode;
            // Runs after dumpNode is set because initComponent reads the node's JSON for its
            // element type.
            initComponent();
            this.originalRectangleHeight = dumpNode.getHeight();
            this.originalRectangleWidth = dumpNode.getWidth();
            this.originalX = dumpNode.getX();
            this.originalY = dumpNode.getY();
        }

        /**
         * Restores the type color chosen in initComponent after a deselection.
         */
        void setRectangleColor() {
            this.setStroke(rectangleColor);
        }

        void setSelectionColor() {
            this.setStroke(Color.rgb(0, 255, 0));
        }

        DumpNode getDumpNode() {
            return dumpNode;
        }

        /**
         * Element type picks the outline color: INSTRUMENTED is red, WEB is blue, any other
         * present type is yellow. Green is reserved for selection. The fill is transparent so the
         * screenshot shows through.
         */
        void initComponent() {
            this.setArcWidth(20);
            this.setArcHeight(20);

            if (dumpNode.getDumpObject().has("dumpElementType")) {
                if (dumpNode.getDumpObject().get("dumpElementType").getAsString().equalsIgnoreCase("INSTRUMENTED")) {
                    rectangleColor = Color.rgb(255, 0, 0);
                } else if (dumpNode.getDumpObject().get("dumpElementType").getAsString().equalsIgnoreCase("WEB")) {
                    rectangleColor = Color.rgb(0, 0, 255);
                } else {
                    rectangleColor = Color.rgb(255, 255, 0);
                }
            }
            this.setStroke(rectangleColor);
            this.setStrokeWidth(2);
            this.setFill(Color.TRANSPARENT);
            this.setArcWidth(0);
        }

        public boolean isResizable() {
            return true;
        }
    }
}
