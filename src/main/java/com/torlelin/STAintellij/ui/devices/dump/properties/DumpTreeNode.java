/*
 * Tree node that wraps a DumpElement and also serves as the TreeProvider the XPath code walks.
 * Each provider method works on the node passed in, not on this instance, so any node, such as the
 * root, can act as provider for the whole tree. Properties are the element's attributes, and a
 * node's tag name is its element's string form.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.torlelin.util.uniquexpath2.TreeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DumpTreeNode extends DefaultMutableTreeNode implements TreeProvider<DumpTreeNode> {

    public DumpTreeNode(Object userObject) {
        super(userObject);
    }

    public DumpElement getDumpElement() {
        return (DumpElement) userObject;
    }

    @Override
    public DumpTreeNode getParent(DumpTreeNode element) {
        return (DumpTreeNode) element.getParent();
    }

    @Override
    public boolean hasChildren(DumpTreeNode element) {
        return element.getChildCount() > 0;
    }

    @Override
    public List<DumpTreeNode> getChildren(DumpTreeNode element) {
        // The cast assumes every child is a DumpTreeNode, as the deserializer builds them.
        ArrayList<? extends TreeNode> list = Collections.list(element.children());

        return (List<DumpTreeNode>) list;
    }

    @Override
    public Object getProperty(DumpTreeNode element, String name) {
        return element.getDumpElement().getAttribute(name);
    }

    @Override
    public void forEachProperty(DumpTreeNode element, BiConsumer<String, Object> consumer) {
        element.getDumpElement().getAttributes().forEach(consumer);
    }

    @Override
    public String getTagName(DumpTreeNode element) {
        return element.getDumpElement().toString();
    }

}
