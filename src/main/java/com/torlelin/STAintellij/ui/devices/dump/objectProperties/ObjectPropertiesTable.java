/*
 * Shows an object's properties as checkable Key/Value rows and turns the checked rows into an
 * XPath expression. loadObjectPropertiesTable refills the model from a map, and selectCheckBoxes
 * checks rows whose keys appear as attributes in an existing expression. Every model change,
 * including checkbox toggles and row loading, fires the listener set up in the constructor. That
 * listener writes getXpath's result into the parent dialog's expression field, so setParent must
 * be called before the model changes.
 */
package com.torlelin.STAintellij.ui.devices.dump.objectProperties;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ObjectPropertiesTable extends JTable {
    private static final Logger LOG = Logger.getInstance(ObjectPropertiesTable.class);

    /**
     * The first column has no title and holds the per-row selection flag.
     */
    private static final String[] OBJECT_PROPERTIES_TABLE_COLUMNS = {"", "Key", "Value"};


    private ObjectPropertiesDialog parent;

    public ObjectPropertiesTable() {
        DefaultTableModel tableModel = new DefaultTableModel(OBJECT_PROPERTIES_TABLE_COLUMNS, 0) {
            @Override
            public Class getColumnClass(int column) {
                switch (column) {
                    case 0:
                        return Boolean.class;
                    case 1:
                        return String.class;
                    case 3:
                        return String.class;
                    default:
                        return String.class;
                }
            }
        };
        setModel(tableModel);
        // Rows are made half again as tall, e.g. a default height of 16 becomes 24.
        setRowHeight(getRowHeight() + getRowHeight() / 2);
        getColumnModel().getColumn(0).setPreferredWidth(5);
        // Runs on row removal and addition as well as on checkbox edits, so loading a table also
        // rewrites the parent's expression field.
        getModel().addTableModelListener(e ->  {
            parent.getExpressionTextField().setText(getXpath());
        });
    }

    /**
     * Clears the table and then adds one unchecked row per map entry, skipping hidden keys. Row
     * order follows the HashMap's iteration order. Any exception, such as a null map, is logged
     * and swallowed, which can leave the table partly filled.
     */
    public void loadObjectPropertiesTable(HashMap<String, String> objectPropertiesTableComponentsMap) {
        try {
            Iterator<Map.Entry<String, String>> iterator = objectPropertiesTableComponentsMap.entrySet().iterator();
            DefaultTableModel defaultModel = (DefaultTableModel) getModel();
            if (defaultModel.getRowCount() > 0) {
                // Removing from the last row down keeps the remaining indices valid while rows are
                // deleted.
                for (int i = defaultModel.getRowCount() - 1; i > -1; i--) {
                    defaultModel.removeRow(i);
                }
            }
            while (iterator.hasNext()) {
                Map.Entry<String, String> keyValuePair = iterator.next();
                if (isHiddenField(keyValuePair.getKey()))  continue;
                defaultModel.addRow(getRow(keyValuePair.getKey(), keyValuePair.getValue()));

            }
        } catch (Exception exception) {
            LOG.warn("Unable to load dump table ," + "Reason:" + exception.getMessage());
            LOG.debug(exception);
        }
    }
    private boolean isHiddenField(String propertyName) {
        // The match ignores case, so "DumpElementType" is hidden too.
        return propertyName.equalsIgnoreCase("dumpElementType");
    }

    private Vector<String> getRow(String Key, String Value) {
        Vector newRow = new Vector();
        // A new row always starts unchecked.
        newRow.add(false);
        newRow.add(Key);
        newRow.add(Value);
        return newRow;
    }

    public void setParent(ObjectPropertiesDialog objectPropertiesDialog) {
        parent = objectPropertiesDialog;
    }

    public void selectCheckBoxes(String text) {
        ArrayList<String> selectedCheckBoxes = new ArrayList<>();
        int firstIndex = 0;
        for(int i=0;i<text.length();i++){
            if(String.valueOf(text.charAt(i)).equalsIgnoreCase("@")){
                firstIndex=i+1;
            }
            if(String.valueOf(text.charAt(i)).equalsIgnoreCase("=")){
                selectedCheckBoxes.add(text.substring(firstIndex,i));
            }
        }
        for(int i=0;i<getModel().getRowCount();i++){
            for(String checkBox:selectedCheckBoxes){
                if(checkBox.equals(getModel().getValueAt(i,1))){
                    getModel().setValueAt(true,i,0);
                }
            }
        }
    }

    public String getXpath(){
        String xpathCombination ="";
        for(int i=0;i<getModel().getRowCount();i++){
            if((boolean) getModel().getValueAt(i,0)) {
                if (xpathCombination.length() > 1) {
                    xpathCombination += "and";
                }
                xpathCombination += "@" + getModel().getValueAt(i,1) + "=" + "'"+getModel().getValueAt(i,2)+"'";
                System.out.println(">\t" + getSelectedRow());
            }
        }
            return xpathCombination.isEmpty() ? "" : "//*[" + xpathCombination + "]";
    }
}
