/*
 * Builds the repository window's toolbar buttons as Swing JXButtons and wires their clicks to the
 * JavaFX tree table owned by the parent RepositoryWindow. Handlers that read or change the table
 * run on the JavaFX thread through Platform.runLater. Button enabling is sent back to the Swing
 * thread through ApplicationManager.invokeLater. Move, delete and edit target rows whose element
 * has an empty name, and the shared RepositoryService performs swaps and removals. The constructor
 * reads the table from the parent, so the parent must have built the table first.
 */
package com.torlelin.STAintellij.ui.devices.dump.repository;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.STAintellij.service.RepositoryService;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;

import javax.swing.ImageIcon;

import org.jdesktop.swingx.JXButton;

public class RepositoryToolbar {
    private final RepositoryWindow parent;
    private final JXButton refreshButton = new RefreshButton();
    private final JXButton downButton = new DownButton();
    private final JXButton upButton = new UpButton();
    private final JXButton deleteButton = new DeleteButton();
    private final JXButton identifyButton = new IdentifyButton();
    private final JXButton editButton = new EditButton();
    private final TreeTableView<RepositoryElement> mainTreeTableView;
    /**
     * This is a field initializer, so the service is fetched from the controller singleton before
     * the constructor body runs.
     */
    private final RepositoryService repositoryService = STAIntellijController.INSTANCE().getRepositoryService();

    /**
     * RepositoryWindow calls this from initToolBar only after initTreeTable, so
     * getMainTreeTableView already returns the built table here.
     */
    RepositoryToolbar(RepositoryWindow repositoryWindow) {
        this.parent = repositoryWindow;
        this.mainTreeTableView = parent.getMainTreeTableView();
    }

    public JXButton getRefreshButton() {
        return refreshButton;
    }

    public JXButton getDownButton() {
        return downButton;
    }

    public JXButton getUpButton() {
        return upButton;
    }

    public JXButton getDeleteButton() {
        return deleteButton;
    }

    public JXButton getIdentifyButton() {
        return identifyButton;
    }

    public JXButton getEditButton() {
        return editButton;
    }

    class RefreshButton extends JXButton {
        RefreshButton() {
            init();
        }

        private void init() {
            setIcon(AllIcons.Actions.Refresh);
            setToolTipText("Refresh");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Refresh re-creates the cells from the current element values. It is needed
                    // after an element is edited in place, and it does not change the tree
                    // structure.
                    Platform.runLater(mainTreeTableView::refresh);
                }
            });
        }
    }

    class DownButton extends JXButton {
        DownButton() {
            init();
        }

        private void init() {
            setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/down.png")));
            setToolTipText("Move Down");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Platform.runLater(() -> {
                        TreeItem<RepositoryElement> selectedRepositoryItem = mainTreeTableView.getSelectionModel().getSelectedItem();
                        // This is the selection's visible row index. getTreeItem(row + 1) returns
                        // null past the last row, and the null check below covers that case.
                        int row = mainTreeTableView.getRow(selectedRepositoryItem);
                        TreeItem<RepositoryElement> movedRepositoryItem = mainTreeTableView.getTreeItem(row + 1);
                        // Swaps only when both the selected row and the row below have an empty
                        // name. Page header rows have a non-empty name, so the last element of a
                        // page is never moved past its header. Example: an element at row 3 with
                        // an element at row 4 is swapped, but with a header at row 4 nothing
                        // happens.
                        if (selectedRepositoryItem != null && movedRepositoryItem != null &&
                                selectedRepositoryItem.getValue().getName().equalsIgnoreCase("") &&
                                movedRepositoryItem.getValue().getName().equalsIgnoreCase("")) {
                            repositoryService.swapRepositoryElements(selectedRepositoryItem, movedRepositoryItem);
                        }
                    });
                }
            });
        }
    }

    class UpButton extends JXButton {
        UpButton() {
            init();
        }

        private void init() {
            setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/up.png")));
            setToolTipText("Move Up");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Platform.runLater(() -> {
                        TreeItem<RepositoryElement> selectedRepositoryItem = mainTreeTableView.getSelectionModel().getSelectedItem();
                        int row = mainTreeTableView.getRow(selectedRepositoryItem);
                        TreeItem<RepositoryElement> movedRepositoryItem = mainTreeTableView.getTreeItem(row - 1);
                        // The row above the first element of a page is its header, which has a
                        // non-empty name. So an element moves up only within its own page.
                        if (selectedRepositoryItem != null &&
                                selectedRepositoryItem.getValue().getName().equalsIgnoreCase("") &&
                                movedRepositoryItem.getValue().getName().equalsIgnoreCase("")) {
                            repositoryService.swapRepositoryElements(selectedRepositoryItem, movedRepositoryItem);
                        }
                    });
                }
            });
        }
    }

    class DeleteButton extends JXButton {
        DeleteButton() {
            init();
        }

        private void init() {
            setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/delete.png")));
            setToolTipText("Delete");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    Platform.runLater(() -> {
                        TreeItem<RepositoryElement> selectedRepositoryItem = mainTreeTableView.getSelectionModel().getSelectedItem();
                        // With no selection the click does nothing, and the button state is left
                        // unchanged.
                        if (selectedRepositoryItem == null) {
                            return;
                        }
                        // Only rows with an empty name are deleted. Any other row (a page header)
                        // instead disables the button, in the last statement of this handler.
                        if (selectedRepositoryItem.getValue().getName().equalsIgnoreCase("")) {
                            // Swing components are changed on the Swing event thread, so enabling
                            // is handed back from the JavaFX thread.
                            ApplicationManager.getApplication().invokeLater(() -> DeleteButton.this.setEnabled(true));
                            ObservableList<TreeItem<RepositoryElement>> pageChildren = parent.getPageRoot(selectedRepositoryItem.getValue().getPage()).getChildren();
                            // When the selected element is the only child of its page, the page
                            // header is removed as well. This lets a later addToTreeTable for that
                            // page create a fresh header.
                            if (pageChildren.size() == 1) {
                                parent.getMainRoot().getChildren().remove(parent.getPageRoot(selectedRepositoryItem.getValue().getPage()));
                                STAIntellijController.INSTANCE().getRepositoryService().removeRepositoryElement(selectedRepositoryItem);
                                parent.getMainRoot().getChildren().remove(parent.getPageRoot(selectedRepositoryItem.getValue().getPage()));
                                // getPageRoot searches pageRoots, so the pageRoots entry is
                                // removed last. The lookups in the lines above still find the
                                // header.
                                parent.getPageRoots().remove(parent.getPageRoot(selectedRepositoryItem.getValue().getPage()));
                                return;
                            }
                            STAIntellijController.INSTANCE().getRepositoryService().removeRepositoryElement(selectedRepositoryItem);
                            return;
                        }
                        // Reached for header rows. The Delete button stays disabled until a row
                        // with an empty name is clicked.
                        ApplicationManager.getApplication().invokeLater(() -> DeleteButton.this.setEnabled(false));
                    });
                }
            });
        }
    }

    class IdentifyButton extends JXButton {
        IdentifyButton() {
            init();
        }

        private void init() {
            setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/identify.png")));
            setToolTipText("Identify");
        }
    }

    class EditButton extends JXButton {
        EditButton() {
            init();
        }

        private void init() {
            setIcon(new ImageIcon(getClass().getClassLoader().getResource("icons/edit.png")));
            setToolTipText("Edit");
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // This handler runs on the Swing thread and reads the JavaFX selection
                    // directly. openEditDialog then schedules the dialog itself.
                    TreeItem<RepositoryElement> selectedRepositoryItem = mainTreeTableView.getSelectionModel().getSelectedItem();
                    if (selectedRepositoryItem != null && selectedRepositoryItem.getValue() != null) {
                        RepositoryElement repositoryElement = selectedRepositoryItem.getValue();
                        parent.openEditDialog(repositoryElement);
                    }
                }
            });
        }
    }
}
