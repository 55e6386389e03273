/*
 * Wraps one JSON object from a dump as a tree node. It keeps a link to its parent and an index
 * among its siblings. Size, position and visibility are read directly from the JSON on each call,
 * with defaults when fields are absent. The parent chain yields a dotted unique ID. compareTo
 * orders nodes by position and then by size.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.google.gson.JsonObject;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class DumpNode implements Comparable {
    DumpNode parent;
    JsonObject dumpObject;
    private String nodeName;
    private HashMap<String, String> nodeValuesHashMap;
    private int nodeID;

    /**
     * The name is set only when the JSON has a "nodeName" field; otherwise it stays null.
     */
    public DumpNode(DumpNode parent, int nodeID, JsonObject dumpObject) {
        this.parent = parent;
        this.nodeID = nodeID;
        this.dumpObject = dumpObject;
        if (dumpObject.has("nodeName")) {
            setNodeName(dumpObject.get("nodeName").getAsString());
        }
    }

    public JsonObject getDumpObject() {
        return dumpObject;
    }

    /**
     * Builds a dotted path of sibling indices by recursing up the parents. A parent with ID -1
     * acts as an invisible root and is left out, so nodes 2 then 5 under such a root give "2.5".
     */
    public String getNodeUniqueID() {
        if (parent == null || parent.nodeID == -1)
            return String.format("%d", nodeID);
        else
            return String.format("%s.%d", parent.getNodeUniqueID(), nodeID);
    }

    //region Getters
    public String getNodeName() {
        return nodeName;
    }

    private void setNodeName(String nodeName) {
        // Keeps only the last dot-separated segment and strips double quotes from it, e.g.
        // "android.widget.TextView" becomes "TextView". Names without a dot are kept as they are,
        // quotes included.
        if (nodeName == null || nodeName.indexOf('.') < 0) {
            this.nodeName = nodeName;
        } else {
            String[] words = nodeName.split("\\.");
            this.nodeName = words[words.length - 1];
            this.nodeName = this.nodeName.replace("\"", "");
        }
    }

    public boolean isViewEnabled() {
        // Missing flags default to visible, not hidden and on screen, so a node with none of them
        // counts as enabled.
        boolean visible = dumpObject.has("visible") ? dumpObject.get("visible").getAsBoolean() : true;
        boolean hidden = dumpObject.has("hidden") ? dumpObject.get("hidden").getAsBoolean() : false;
        boolean onScreen = dumpObject.has("onScreen") ? dumpObject.get("onScreen").getAsBoolean() : true;

        return visible && !hidden && onScreen;
    }

    public int getHeight() {
        // A missing field gives 0; present values are read with getAsInt.
        return dumpObject.has("height") ? dumpObject.get("height").getAsInt() : 0;
    }

    public int getWidth() {
        return dumpObject.has("width") ? dumpObject.get("width").getAsInt() : 0;
    }

    public int getX() {
        return dumpObject.has("x") ? dumpObject.get("x").getAsInt() : 0;
    }

    public int getY() {
        return dumpObject.has("y") ? dumpObject.get("y").getAsInt() : 0;
    }

    public HashMap<String, String> getNodeValues() {
        return nodeValuesHashMap;
    }

    public void setNodeValues(HashMap<String, String> nodeValuesHashMap) {
        this.nodeValuesHashMap = nodeValuesHashMap;
    }
    //endregion

    public String toString() {
        return nodeName;
    }

    @Override
    // Orders by x, then y; at the same position, larger elements come before smaller ones (the taller first, then the wider)
    public int compareTo(@NotNull Object dumpNode) {
        // The argument is cast unchecked, so comparing with anything other than a DumpNode throws
        // ClassCastException.
        int compareX = ((DumpNode) dumpNode).getX();
        int compareY = ((DumpNode) dumpNode).getY();
        int compareWidth = ((DumpNode) dumpNode).getWidth();
        int compareHeight = ((DumpNode) dumpNode).getHeight();

        if (this.getX() != compareX)
            return this.getX() - compareX;
        else if (this.getY() != compareY)
            return this.getY() - compareY;
        else if (this.getHeight() != compareHeight)
            return compareHeight - this.getHeight();
        else return compareWidth - this.getWidth();
    }
}
