/*
 * Shows one dump element's attributes as a read-only key/value table and lets the user copy
 * selected rows as an XPath. loadTableComponents empties the model, refills it from the element's
 * attributes and turns the comma-separated hidden "uniqueKeys" value into a set that the cell
 * renderer uses to tint matching rows pink. A right click adds the row under the pointer to the
 * selection and opens a popup, whose one item passes the selected key/value pairs to the parent
 * panel's createXPath and copies the result.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class DumpPropertiesTable extends JTable {
    private static final Logger LOG = Logger.getInstance(DumpPropertiesTable.class);
    private final static String[] DUMP_PROPERTIES_TABLE_COLUMNS = new String[]{"Key", "Value"};
    private DumpPropertiesPanel parent;
    private DumpElement dumpElement;
    /**
     * Keys to tint; replaced on each load of a non-null element.
     */
    private Set<String> uniqueKeys = Collections.EMPTY_SET;
    private JPopupMenu jPopupMenu = new JPopupMenu();
    private JMenuItem copyAsXpath = new JMenuItem("Copy As Xpath");

    public DumpPropertiesTable(DumpPropertiesPanel parent) {
        this.parent = parent;
        setModel(new DefaultTableModel(DUMP_PROPERTIES_TABLE_COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        initDumpPropertiesTable();

    }
    public void setParent(DumpPropertiesPanel parent){
        this.parent =parent;
    }

    private void initDumpPropertiesTable() {
        LOG.info("Loading initial Components of Dump Properties table");

        jPopupMenu.add(copyAsXpath);

        // todo:make this logic in separate method !
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // right mouse button
                if ( mouseEvent.getModifiers() == InputEvent.BUTTON3_MASK) {
                    int row = getDumpPropertiesTable().rowAtPoint(mouseEvent.getPoint());
                    // Adds to the current selection instead of replacing it, so the menu acts on
                    // every selected row, including the clicked one.
                    getDumpPropertiesTable().addRowSelectionInterval(row, row);
                    jPopupMenu.show(getDumpPropertiesTable(), mouseEvent.getX(), mouseEvent.getY());
                }
            }
        });
        // Cells hold the Strings stored by getRow, so the casts hold, and pairs keep table order.
        // Select-all and copy on a throwaway text field put the XPath on the system clipboard.
        copyAsXpath.addActionListener(e -> {
            int[] rows = getDumpPropertiesTable().getSelectedRows();
            List<Pair<String, String>> pairs = new ArrayList<>();
            for (int row : rows) {
                pairs.add(new Pair<>((String) getDumpPropertiesTable().getValueAt(row, 0), (String) getDumpPropertiesTable().getValueAt(row, 1)));
            }
            JTextField textField = new JTextField(parent.createXPath(pairs));
            textField.selectAll();
            textField.copy();
        });
        this.setVisible(true);
        // Half again the default height, e.g. 16 becomes 24.
        this.setRowHeight(this.getRowHeight() + this.getRowHeight() / 2);
        this.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value, boolean isSelected, boolean hasFocus,
                                                           int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // For the value column the key is read from column 0 of the same row, so both
                // cells of a unique key's row are tinted.
                String key = column == 0 ? value.toString() : getModel().getValueAt(row, 0).toString();
                if (uniqueKeys.contains(key) && !isSelected) {
                    // JBColor takes a light-theme and a dark-theme colour: pink shaded with 0.3
                    // for the light theme and 0.2 for the dark.
                    c.setBackground(new JBColor( UIUtil.shade(JBColor.pink,1.0,0.3),
                            UIUtil.shade(JBColor.pink,1.0,0.2)));
                } else if (!isSelected)
                    c.setBackground(JBColor.WHITE);
                return c;
            }
        });
    }

    public void loadTableComponents(DumpElement dumpElement) {
        try {
            DefaultTableModel defaultModel = (DefaultTableModel) getModel();
            if (dumpElement != null) {
                Object uniqueKeysObject;
                String uniqueKeysString;

                uniqueKeysObject = dumpElement.getHiddenAttribute("uniqueKeys");
                uniqueKeysString = uniqueKeysObject != null ? uniqueKeysObject.toString() : "";

                // Split on commas without trimming: "id,text" gives {"id", "text"}, while "id,
                // text" keeps " text" with its space. A missing or empty value clears the set.
                if (uniqueKeysString == null || uniqueKeysString.isEmpty())
                    uniqueKeys = Collections.EMPTY_SET;
                else
                    uniqueKeys = new HashSet<>(Arrays.asList(uniqueKeysString.split(",")));
            }
            if (defaultModel.getRowCount() > 0) {
                // Removing from the last row down keeps the indices still to remove valid.
                for (int i = defaultModel.getRowCount() - 1; i > -1; i--) {
                    defaultModel.removeRow(i);
                }
            }
            for (Map.Entry<String, Object> keyValuePair : dumpElement.getAttributes().entrySet()) {
                defaultModel.addRow(getRow(keyValuePair.getKey(), keyValuePair.getValue().toString()));
            }
            // Recorded only after the rows load, so a failed load leaves the previous element in
            // place.
            setCurrentTableComponents(dumpElement);
        } catch (Exception exception) {
            LOG.warn("Unable to load dump table ,Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
    }

    public void setCurrentTableComponents(DumpElement dumpElement) {
        this.dumpElement = dumpElement;
    }

    public DumpElement getCurrentTableComponents() {
        return dumpElement;
    }

    private Vector<String> getRow(String key, String value) {
        Vector newRow = new Vector();
        newRow.add(key);
        newRow.add(value);
        return newRow;
    }

    /**
     * Lets the anonymous listeners above reach the table, where this means the listener.
     */
    public DumpPropertiesTable getDumpPropertiesTable() {
        return this;
    }


}
