/*
 * Displays a dump as a tree of DumpTreeNode elements. Each node gets an icon chosen from its
 * element's type, and its label is greyed when it fails the current search. Nothing is set up at
 * construction: loadTreeComponents installs a new root and then builds the model, the XPath
 * evaluator, the selection listener and the renderer. Selecting a node loads its attributes into
 * the parent panel's properties table and reports the node to the parent's parent. The renderer
 * reads the search text and the filtered-node list from the parent panel on every paint.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.torlelin.cloud.v2.dump.DumpIconType;
import com.torlelin.cloud.v2.dump.DumpUtils;
import com.torlelin.util.uniquexpath2.SignificantPropertyProvider;
import com.torlelin.util.uniquexpath2.XpathEvaluator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.JBColor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DumpPropertiesTree extends JTree {
    private static final Logger LOG = Logger.getInstance(DumpPropertiesTree.class);
    private final ClassLoader classLoader = getClass().getClassLoader();
    private DefaultMutableTreeNode rootNode;
    private DumpPropertiesPanel parent;
    XpathEvaluator<DumpTreeNode> evaluator;

    public DumpPropertiesTree(DumpPropertiesPanel parent) {
        this.parent = parent;
    }

    public void setParent(DumpPropertiesPanel parent) {
        this.parent = parent;
    }

    private void initDumpPropertiesTree() {
        LOG.info("Loading initial Components of DumpManager Properties tree");
        // rootNode must already hold a DumpTreeNode; loadTreeComponents assigns it before calling
        // here, and the casts below rely on that.
        this.setModel(new DefaultTreeModel(rootNode));
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setRootVisible(showRoot());
        this.setShowsRootHandles(true);
        // Every attribute key of an element becomes a significant property for XPath building,
        // e.g. an element with "id" and "text" offers both.
        evaluator = ((DumpTreeNode) rootNode).createXpathEvaluator(element -> {
            List<SignificantPropertyProvider.Property> properties = new ArrayList<>();
            for (String key : element.getDumpElement().getAttributes().keySet()) {
                properties.add(new SignificantPropertyProvider.Property(key));
            }
            return properties;
        }, (DumpTreeNode) rootNode);

        addTreeSelectionListener(treeSelectionEvent -> {
            // In single selection mode the last path component is the only selected node. It is
            // null when the selection is cleared, which is ignored.
            DumpTreeNode selectedNode = (DumpTreeNode) getLastSelectedPathComponent();
            if (selectedNode == null)
                return;
            LOG.info("selected node is " + selectedNode.getUserObject());
            DumpElement dumpElement = selectedNode.getDumpElement();
            parent.getDumpPropertiesTable().loadTableComponents(dumpElement);
            parent.parent.setSelectedNode(selectedNode);
        });
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {

                try {
                    Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                    setIcon(getNodeImage(value));
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    // Search text and filter list are read again on each render, so a repaint is
                    // enough to show a new search.
                    String userInput = ((DumpPropertiesTree) tree).parent.getDumpTreeTextField().getText();
                    List<DumpTreeNode> filteredNodes = ((DumpPropertiesTree) tree).parent.filteredNodes;

                    if (matchesFilter(filteredNodes, node,userInput) ) {
                        component.setForeground(JBColor.BLACK);
                        return component;
                    } else {
                        component.setForeground(JBColor.GRAY );
                        return component;
                    }
                } catch (Exception exception) {
                    LOG.debug(exception);
                    // If any step fails, the renderer itself is returned as super configured it so
                    // far.
                    return this;
                }
            }


            private boolean matchesFilter(List<DumpTreeNode> filteredNodes, DefaultMutableTreeNode node,String userInput) {
                // A null list greys every node, and a non-empty list keeps only the nodes it
                // contains. An empty list means a plain search: a node matches if its label
                // contains the input, or any attribute key or value equals it, ignoring case. An
                // attribute value "Login" matches input "login" but not "log", and empty input
                // matches every label.
                if (filteredNodes != null && (filteredNodes.isEmpty() || filteredNodes.contains(node))) {
                    if (filteredNodes.isEmpty()) {
                        if (node.toString().toLowerCase().contains(userInput.toLowerCase())) {
                            return true;
                        }
                        DumpElement dumpElement = (DumpElement) node.getUserObject();
                        if (dumpElement.getAttributes() != null) {
                            for (Map.Entry<String, Object> entry : dumpElement.getAttributes().entrySet()) {
                                if (entry.getKey().equalsIgnoreCase(userInput.toLowerCase()) || entry.getValue().toString().equalsIgnoreCase(userInput.toLowerCase())) {
                                    return true;
                                }
                            }
                        }
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean showRoot() {
        DumpElement root = (DumpElement) rootNode.getUserObject();
         // String.valueOf turns a missing attribute into "null", which parseBoolean reads as
         // false; only "true" in any letter case counts.
         return  root.hasCoordinates() || Boolean.parseBoolean(String.valueOf(root.getAttribute("onScreen"))) || Boolean.parseBoolean(String.valueOf(root.getAttribute("visible")));
    }

    private ImageIcon getNodeImage(Object value) {
        // All twelve icons are loaded from the class path on every call, that is on every render,
        // and only the one for the type is returned.
        ImageIcon layoutIcon = new ImageIcon(classLoader.getResource("icons/container.png"));
        ImageIcon imageViewIcon = new ImageIcon(classLoader.getResource("icons/imageview.png"));
        ImageIcon textFieldIcon = new ImageIcon(classLoader.getResource("icons/textfield.png"));
        ImageIcon scrollViewIcon = new ImageIcon(classLoader.getResource("icons/scrollview.png"));
        ImageIcon webViewIcon = new ImageIcon(classLoader.getResource("icons/webview.png"));
        ImageIcon buttonIcon = new ImageIcon(classLoader.getResource("icons/button.png"));
        ImageIcon unknownIcon = new ImageIcon(classLoader.getResource("icons/unknown.png"));
        ImageIcon labelIcon = new ImageIcon(classLoader.getResource("icons/label.png"));
        ImageIcon sliderIcon = new ImageIcon(classLoader.getResource("icons/slider.png"));
        ImageIcon linkIcon = new ImageIcon(classLoader.getResource("icons/linkbutton.png"));
        ImageIcon tableIcon = new ImageIcon(classLoader.getResource("icons/table.png"));
        ImageIcon switchIcon = new ImageIcon(classLoader.getResource("icons/switchview.png"));
        DumpIconType type;
        try {
            DumpElement dumpElement = ((DumpTreeNode) value).getDumpElement();
            type = DumpUtils.getNodeIconType(dumpElement.getAttributes(), dumpElement.getDumpElementType());
        } catch (Exception e) {
            // A node whose element can't be read gets no icon; the error is logged.
            LOG.error("Failed to get data from dump element", e);
            return null;
        }

        switch (type) {
            case VIEW:
                return layoutIcon;
            case TEXT_FIELD:
                return textFieldIcon;
            case WEB:
                return webViewIcon;
            case SLIDER:
                return sliderIcon;
            case BUTTON:
                return buttonIcon;
            case IMAGE:
                return imageViewIcon;
            case LABEL:
                return labelIcon;
            case LINK:
                return linkIcon;
            case SWITCH:
                return switchIcon;
            case TABLE:
                return tableIcon;
            // Types without a case fall back to the unknown icon.
            default:
                return unknownIcon;
        }
    }

    public void selectTreeComponent(DumpTreeNode dumpTreeNode) {
        // Selecting fires the selection listener, so the properties table follows, and scrolling
        // then brings the node into view.
        setSelectionPath(new TreePath(dumpTreeNode.getPath()));
        scrollPathToVisible(new TreePath(dumpTreeNode.getPath()));
    }

    public void loadTreeComponents(DumpTreeNode dumpTreeNode) {
        // DefaultMutableTreeNode does not override equals, so this is an identity check: passing
        // the current root again leaves the tree unchanged.
        if (!dumpTreeNode.equals(this.rootNode)) {
            this.rootNode = dumpTreeNode;
            initDumpPropertiesTree();
        }
    }

    public void expandAllNodes(JTree tree, int startingIndex, int rowCount) {
        // Expanding rows adds rows, so each pass recurses over the rows past the old count until a
        // pass adds none. For example, (tree, 0, 3) that grows the tree to 7 rows leads to a call
        // for rows 3 to 6.
        for (int i = startingIndex; i < rowCount; ++i) {
            tree.expandRow(i);
        }

        if (tree.getRowCount() != rowCount) {
            expandAllNodes(tree, rowCount, tree.getRowCount());
        }
    }
}
