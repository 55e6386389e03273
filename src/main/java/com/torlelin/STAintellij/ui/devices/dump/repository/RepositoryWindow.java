/*
 * Builds the repository tool window: a Swing panel with a toolbar on top and a scroll pane holding
 * a JFXPanel. The JFXPanel shows a JavaFX TreeTableView of repository elements. The tree has a
 * hidden main root whose children are one header item per page, also kept in pageRoots, with
 * element items beneath each header. Pages are matched case-insensitively. RepositoryService is
 * registered with the window in the constructor, and rows are added and removed through
 * addToTreeTable and removeFromTreeTable. Editing shows ObjectPropertiesDialog on the Swing
 * thread, writes the result into the element, then refreshes the table and writes a virtual file
 * on the JavaFX thread.
 */
package com.torlelin.STAintellij.ui.devices.dump.repository;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.service.RepositoryService;
import com.torlelin.STAintellij.ui.devices.dump.objectProperties.ObjectPropertiesDialog;
import com.torlelin.STAintellij.ui.devices.dump.objectProperties.ObjectPropertiesFiles;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class RepositoryWindow {
    private final RepositoryService repositoryService;
    private ToolWindow toolWindow;
    private Project project;
    /**
     * Holds one header item per page, in the order pages were first added. It is searched linearly
     * by page name.
     */
    private ArrayList<TreeItem<RepositoryElement>> pageRoots;
    /**
     * Hidden root (setShowRoot(false)); its direct children are the page headers.
     */
    private TreeItem<RepositoryElement> mainRoot;
    private TreeTableView<RepositoryElement> mainTreeTableView;
    private JPanel repositoryMainPanel;
    private JScrollPane repositoryScrollPane;
    private JToolBar repositoryToolBar;
    private RepositoryToolbar repositoryToolbar;
    /**
     * Creating a JFXPanel starts the JavaFX runtime, which the Platform.runLater calls in this
     * class and in the toolbar depend on.
     */
    private JFXPanel jfxPanel;
    /**
     * Created on the first createVirtualFile call and reused after that.
     */
    private ObjectPropertiesFiles objectPropertiesFiles;
    private final ImageIcon repositoryTitleIcon;

    public RepositoryWindow(Project project, ToolWindow toolWindow) {
        // Must run first, because initTreeTable and initToolBar add into the scroll pane and
        // toolbar that setupUI creates.
        setupUI();
        repositoryService = STAIntellijController.INSTANCE().getRepositoryService();
        pageRoots = new ArrayList<>();
        mainRoot = new TreeItem<>(new RepositoryElement("Page", "", "", "", "", null));
        mainTreeTableView = null;
        jfxPanel = new JFXPanel();
        repositoryTitleIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/repository.png"));
        this.project = project;
        this.toolWindow = toolWindow;
        toolWindow.setIcon(repositoryTitleIcon);
        // The service receives this window while mainTreeTableView is still null. The table exists
        // only after initTreeTable.
        repositoryService.initRepositoryWindow(this);
        // initTreeTable must run before initToolBar, because the RepositoryToolbar constructor
        // captures the table.
        initTreeTable();
        initToolBar();
    }

    JComponent getContent() {
        return repositoryMainPanel;
    }

    private void initTreeTable() {
        mainTreeTableView = new TreeTableView<>(mainRoot);
        mainRoot.setExpanded(true);
        TreeTableColumn<RepositoryElement, String> pageColumn = new TreeTableColumn<>("Page");
        pageColumn.setPrefWidth(100);
        // Each column wraps a snapshot of one element property. After an element is changed in
        // place, refresh() is needed to show the new value.
        pageColumn.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getValue().getName()));

        TreeTableColumn<RepositoryElement, String> elementColumn = new TreeTableColumn<>("Element");
        elementColumn.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getValue().getElement()));

        TreeTableColumn<RepositoryElement, String> byColumn = new TreeTableColumn<>("By");
        byColumn.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getValue().getBy()));


        TreeTableColumn<RepositoryElement, String> identificationColumn = new TreeTableColumn<>("Identification");
        identificationColumn.setCellValueFactory(
                param -> new ReadOnlyStringWrapper(param.getValue().getValue().getIdentification()));
        identificationColumn.setPrefWidth(150);

        mainTreeTableView.getColumns().setAll(pageColumn, elementColumn, byColumn, identificationColumn);
        mainTreeTableView.setShowRoot(false);

        // Placing the table in a Group keeps it at its preferred 600 by 900 size rather than
        // letting it resize with the panel.
        Group rootGroup = new Group();
        Scene scene = new Scene(rootGroup);
        mainTreeTableView.setPrefSize(600, 900);

        mainTreeTableView.setRowFactory(tv -> {
            TreeTableRow<RepositoryElement> row = new TreeTableRow<>();
            row.setOnMouseClicked(event -> {
                // Clicks on empty rows below the data have no tree item and are ignored.
                if (row.getTreeItem() == null) {
                    return;
                }
                RepositoryElement repositoryElement = row.getTreeItem().getValue();
                // Rows with a non-empty name (page headers) disable Delete and Edit. Rows with an
                // empty name enable both buttons.
                if (!"".equals(repositoryElement.getName())) {
                    repositoryToolbar.getDeleteButton().setEnabled(false);
                    repositoryToolbar.getEditButton().setEnabled(false);
                } else {
                    repositoryToolbar.getDeleteButton().setEnabled(true);
                    repositoryToolbar.getEditButton().setEnabled(true);

                }
                // A double-click runs the same flow as openEditDialog, except that elements
                // without JSON are skipped.
                if (event.getClickCount() == 2) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (repositoryElement.getJson() == null) {
                            return;
                        }
                        ObjectPropertiesDialog objectPropertiesDialog = new ObjectPropertiesDialog(false,
                                repositoryElement.getJson(),
                                repositoryElement.getElement(),
                                repositoryElement.getPage(), repositoryElement.getIdentification());
                        // showAndGet is true only when the dialog is confirmed. The locator kind
                        // becomes "id" if the ID radio button is selected, otherwise "XPath".
                        if (objectPropertiesDialog.showAndGet()) {
                            repositoryElement.setIdentification(objectPropertiesDialog.getExpressionTextField().getText());
                            repositoryElement.setBy(objectPropertiesDialog.getIDRadioButton().isSelected() ? "id" : "XPath");
                            Platform.runLater(() -> {
                                mainTreeTableView.refresh();
                                createVirtualFile(repositoryElement);
                            });
                        }
                    });
                }
            });
            return row;
        });

        rootGroup.getChildren().add(mainTreeTableView);
        // A JFXPanel's scene must be set on the JavaFX application thread.
        Platform.runLater(() -> jfxPanel.setScene(scene));
        jfxPanel.setLayout(new BorderLayout());
        repositoryScrollPane.getViewport().add(jfxPanel);
    }

    /**
     * Called by the toolbar's Edit button. It shows the dialog on the Swing event thread. On
     * confirmation it copies the expression and locator kind into the element, then refreshes the
     * table and writes the virtual file on the JavaFX thread.
     */
    public void openEditDialog(RepositoryElement repositoryElement) {
        ApplicationManager.getApplication().invokeLater(() -> {
            ObjectPropertiesDialog objectPropertiesDialog = new ObjectPropertiesDialog(false,
                    repositoryElement.getJson(),
                    repositoryElement.getElement(),
                    repositoryElement.getPage(), repositoryElement.getIdentification());
            if (objectPropertiesDialog.showAndGet()) {
                repositoryElement.setIdentification(objectPropertiesDialog.getExpressionTextField().getText());
                repositoryElement.setBy(objectPropertiesDialog.getIDRadioButton().isSelected() ? "id" : "XPath");
                Platform.runLater(() -> {
                    mainTreeTableView.refresh();
                    createVirtualFile(repositoryElement);
                });
            }
        });
    }

    /**
     * Appends the element under its page header, creating an expanded header first if no page
     * matches case-insensitively. Example: adding elements for pages "Login" then "login" puts
     * both under the single header created for "Login".
     */
    public void addToTreeTable(RepositoryElement repositoryElement) {
        if (isPageAlreadyExists(repositoryElement.getPage())) {
            TreeItem<RepositoryElement> root = getPageRoot(repositoryElement.getPage());
            TreeItem<RepositoryElement> child = new TreeItem<>(repositoryElement);
            root.getChildren().add(child);
        } else {
            TreeItem<RepositoryElement> root = new TreeItem<>(new RepositoryElement(repositoryElement.getPage(), "", "", "", repositoryElement.getPage(), null));
            root.setExpanded(true);
            mainRoot.getChildren().add(root);
            TreeItem<RepositoryElement> child = new TreeItem<>(repositoryElement);
            root.getChildren().add(child);
            // Registering the header lets later isPageAlreadyExists and getPageRoot calls find it.
            pageRoots.add(root);
        }
    }

    /**
     * The element's page must have a header, otherwise getPageRoot returns null. The header stays
     * even when it becomes empty; the Delete button removes it.
     */
    public void removeFromTreeTable(TreeItem<RepositoryElement> treeItem) {
        TreeItem<RepositoryElement> root = getPageRoot(treeItem.getValue().getPage());
        root.getChildren().remove(treeItem);
    }

    boolean isPageAlreadyExists(String page) {
        for (TreeItem<RepositoryElement> repositoryItem : pageRoots) {
            if (repositoryItem.getValue().getPage().equalsIgnoreCase(page)) {
                return true;
            }
        }
        return false;
    }

    public TreeItem<RepositoryElement> getPageRoot(String page) {
        for (TreeItem<RepositoryElement> repositoryItem : pageRoots) {
            if (repositoryItem.getValue().getPage().equalsIgnoreCase(page)) {
                return repositoryItem;
            }
        }
        return null;
    }

    /**
     * Collects the element values under the first header whose page matches case-insensitively.
     * Returns an empty list when no page matches. The list is newly built, so changing it leaves
     * the tree unchanged.
     */
    public ArrayList<RepositoryElement> getChildren(String page) {
        ArrayList<RepositoryElement> childPageList = new ArrayList<>();
        for (TreeItem<RepositoryElement> repositoryItem : pageRoots) {
            if (repositoryItem.getValue().getPage().equalsIgnoreCase(page)) {
                for (TreeItem<RepositoryElement> childPage : repositoryItem.getChildren()) {
                    childPageList.add(childPage.getValue());
                }
                break;
            }
        }
        return childPageList;
    }

    /**
     * Returns the live list; DeleteButton removes headers from it directly.
     */
    public ArrayList<TreeItem<RepositoryElement>> getPageRoots() {
        if (pageRoots != null) {
            return pageRoots;
        }
        return null;
    }

    public TreeTableView<RepositoryElement> getMainTreeTableView() {
        return mainTreeTableView;
    }

    public TreeItem<RepositoryElement> getMainRoot() {
        if (mainRoot != null) {
            return mainRoot;
        }
        return null;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }


    /**
     * Every call goes through the same ObjectPropertiesFiles instance, which is built with this
     * window.
     */
    public void createVirtualFile(RepositoryElement repositoryElement) {

        if (objectPropertiesFiles == null) {
            this.objectPropertiesFiles = new ObjectPropertiesFiles(this);
        }
        objectPropertiesFiles.createVirtualFile(repositoryElement);
    }

    private void initToolBar() {
        repositoryToolbar = new RepositoryToolbar(this);
        repositoryToolBar.setAlignmentX(Component.RIGHT_ALIGNMENT);
        repositoryToolBar.setFloatable(false);
        repositoryToolBar.setRollover(true);
        // The leading glue pushes the buttons to the right end of the toolbar. They then appear in
        // the order they are added.
        repositoryToolBar.add(Box.createHorizontalGlue());
        repositoryToolBar.add(repositoryToolbar.getEditButton());
        repositoryToolBar.add(repositoryToolbar.getIdentifyButton());
        repositoryToolBar.add(repositoryToolbar.getDeleteButton());
        repositoryToolBar.add(repositoryToolbar.getUpButton());
        repositoryToolBar.add(repositoryToolbar.getDownButton());
        repositoryToolBar.add(repositoryToolbar.getRefreshButton());
    }

    private void setupUI() {
        final JPanel panel1 = new JPanel();
        repositoryMainPanel = panel1;
        // Two rows and one column: the toolbar goes in row 0 with a preferred height of 20, and
        // the scroll pane in row 1 grows in both directions.
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        repositoryScrollPane = scrollPane1;
        panel1.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JToolBar toolBar1 = new JToolBar();
        repositoryToolBar = toolBar1;
        panel1.add(toolBar1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 20), null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getContent.
        return repositoryMainPanel;
    }

}
