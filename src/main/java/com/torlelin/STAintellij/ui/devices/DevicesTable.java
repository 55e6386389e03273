/*
 * Shows cloud devices in a sortable, filterable, single-selection Swing table and keeps it current
 * by polling the controller every REFRESH_TIME_PERIOD seconds. Each row holds nine model values
 * built by getRow. The uid and status columns are hidden from view but are still read by the uid
 * lookups and the status setters. The first loadDevices call starts the polling task. Each poll
 * fetches devices off the UI thread and hands them back to loadDevices through invokeLater, which
 * rebuilds the rows and keeps the earlier selection when the same device still sits at that row.
 * clearDevices empties the table, cancels polling and sets things up so the next loadDevices
 * starts it again.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.cloud.v2.CloudAuthentication;
import com.torlelin.cloud.v2.pojo.Device;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class DevicesTable extends JTable {
    /**
     * These are model (not view) column indices and match the positions getRow writes uid and
     * status to, so changing the column order means changing these and getRow together.
     */
    public final static int UID_COLUMN_INDEX = 7;
    public final static int STATUS_COLUMN_INDEX = 8;

    private static final Logger LOG = Logger.getInstance(DevicesTable.class);
    private static final String[] DEVICES_TABLE_COLUMNS = {" ", " ", "Name", "Version", "Model", "Manufacturer", " ", "uid", "status"};
    /**
     * Holds the values 1 through 9, one per column name counted from 1, so the search filter skips
     * model column 0, the reservation icon.
     */
    private static final int[] tableIndices = getTableIndices();
    /**
     * Period in seconds, read only when startAutoRefresh schedules the task, so a change affects
     * the next start and not a running schedule.
     */
    public int REFRESH_TIME_PERIOD=10;

    private final ImageIcon reservedIcon = new ImageIcon(getClass().getClassLoader().getResource("icons/reserved.png"));
    private final ClassLoader classLoader = getClass().getClassLoader();
    private final ImageIcon unreservedIcon = new ImageIcon(classLoader.getResource("icons/unreserved.png"));
    private final ImageIcon androidIcon = new ImageIcon(classLoader.getResource("icons/android.png"));
    private final ImageIcon iosIcon = new ImageIcon(classLoader.getResource("icons/ios.png"));
    private final TableRowSorter<DefaultTableModel> sorter;
    /**
     * A single worker thread means polls never overlap; at a fixed rate, a run that takes longer
     * than the period delays the next one rather than running alongside it.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    private final DeviceComponentAdapter deviceComponentAdapter = new DeviceComponentAdapter();
    private final DeviceTableMouseAdapter deviceTableMouseAdapter = new DeviceTableMouseAdapter(this);
    /**
     * Null until the first startAutoRefresh; clearDevices cancels it, and the queued UI update
     * checks it to drop results that arrive after cancellation.
     */
    ScheduledFuture scheduledFuture;
    /**
     * True means the next loadDevices call starts polling; loadDevices clears it and clearDevices
     * sets it again.
     */
    Boolean autorefreshFirsttime=true;
    private CloudDevicesWindow container;

    public DevicesTable() {
        DefaultTableModel tableModel = new DefaultTableModel(DEVICES_TABLE_COLUMNS, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // The column type comes from the first row's value, so ImageIcon columns render as
                // icons and the sorter compares by that type; an empty table reports Object for
                // every column.
                return getRowCount() > 0 ? getValueAt(0, column).getClass() : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are read-only for the user; the status setters change the model directly.
                return false;
            }
        };

        setModel(tableModel);
        sorter = new TableRowSorter<>(tableModel);
        this.setRowSorter(sorter);
        // Hide the uid and status columns from the view; they stay in the model.
        removeColumn(getColumnModel().getColumn(UID_COLUMN_INDEX));
        // Once the uid column is gone, status shifts into view index 7, so the same index removes
        // it too, leaving seven visible columns.
        removeColumn(getColumnModel().getColumn(UID_COLUMN_INDEX));
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) getTableHeader().getDefaultRenderer();
        renderer.setHorizontalAlignment(JLabel.LEFT);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeight(getRowHeight() * 2);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(false);
        getTableHeader().setReorderingAllowed(false);
        setShowVerticalLines(false);
        setIntercellSpacing(new Dimension(0, 0));

        addComponentListener(deviceComponentAdapter);
        addMouseListener(deviceTableMouseAdapter);

        // This installs a new TableRowSorter for the current model in place of the one set above;
        // doFiltering works on whichever sorter getRowSorter() returns.
        setAutoCreateRowSorter(true);
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        setVisible(true);
    }

    protected void setContainer(CloudDevicesWindow container) {
        this.container = container;
    }

    /**
     * Runs once at class load, producing 1 up to the column-name count as an int array.
     */
    private static int[] getTableIndices() {
        ArrayList<Integer> columnIndex = new ArrayList<>();
        for (int i = 1; i <= DEVICES_TABLE_COLUMNS.length; i++) {
            columnIndex.add(i);
        }

        return columnIndex.stream().mapToInt(i -> i).toArray();
    }

    /**
     * Empty text removes the filter; other text becomes a case-insensitive regular expression, so
     * characters such as '.' or '(' keep their regex meaning, and "pix" becomes "(?i)pix",
     * matching "Pixel". A malformed pattern or null text lands in the catch, which logs it and
     * shows all rows again.
     */
    public void doFiltering(String text) {
        try {
            TableRowSorter<DefaultTableModel> sorter = (TableRowSorter<DefaultTableModel>) getRowSorter();
            if (text.length() == 0) {
                sorter.setRowFilter(null);
            } else {
                RowFilter<TableModel, Object> filter = RowFilter.regexFilter("(?i)" + text, tableIndices);
                sorter.setRowFilter(filter);
            }
        } catch (Exception ex) {
            LOG.warn("Unable to filter the devices. Reason:" + ex.getMessage());
            ((TableRowSorter<DefaultTableModel>) getRowSorter()).setRowFilter(null);
        }
    }

    /**
     * Returns the model row (not the view row) whose uid equals the argument ignoring case,
     * scanning from the top so the first match wins, or -1 when none matches or the table is
     * empty.
     */
    public int getRowIndex(String uid) {
        DefaultTableModel defaultModel = (DefaultTableModel) getModel();
        if (defaultModel.getRowCount() > 0) {
            for (int i = 0; i < defaultModel.getRowCount(); i++) {
                if (uid.equalsIgnoreCase(getModel().getValueAt(i, UID_COLUMN_INDEX).toString())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Takes a model row index; a view index must first go through convertRowIndexToModel, as
     * loadDevices does.
     */
    public String getUid(int rowIndex) {
        return getModel().getValueAt(rowIndex, UID_COLUMN_INDEX).toString();
    }

    public void startAutoRefresh() {
        // Runs at once and then every REFRESH_TIME_PERIOD seconds on the executor thread. Each run
        // returns early unless the Cloud Devices tab is selected in a visible tool window, auto
        // refresh is not disabled and the cloud uses access-key authentication.
        scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(() -> {
            try {
                ToolWindow toolWindow = container.getToolWindow();
                Content content = toolWindow.getContentManager().getSelectedContent();
                if(content==null)
                {
                    return ;
                }
                if(!content.getDisplayName().equals("Cloud Devices")||toolWindow.isVisible()==false ||CloudDevicesWindow.autoRefreshDisable==true){return;}

                if (!STAIntellijController.INSTANCE().getCloudConnectService().getCloud().getAuthenticationType().toString().equals(CloudAuthentication.Type.ACCESS_KEY.toString())) {
                    return;
                }

                if(content.getDisplayName().equals("Cloud Devices")) {
                    // The device fetch runs here on the executor thread; only the table update
                    // below is posted to the UI thread.
                    List<Device> devices = STAIntellijController.INSTANCE().getCloudConnectService().getDevices().getAvailableForCurrentUser();
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (scheduledFuture.isCancelled()) { // cleared while the devices were loading
                            return;
                        }
                        // The selection is restored only when loadDevices finds the same device
                        // still at the earlier view row.
                        int row = loadDevices(devices);
                        if (row != -1) {
                            addRowSelectionInterval(row, row);
                        }
                    });
                }
            } catch (Exception exception) {
                // Catching everything keeps the schedule alive, since a scheduleAtFixedRate task
                // that throws is never run again.
                LOG.warn("Auto refresh failed. Reason:" + exception.getMessage());
            }
        }, 0, REFRESH_TIME_PERIOD, TimeUnit.SECONDS);
    }

    /**
     * Replaces every row with the given devices, skipping those in CLEANUP status, and returns the
     * view row to reselect. Example: view row 3 is selected with uid "a1"; after the reload the
     * result is 3 if view row 3 still holds "a1", otherwise -1.
     */
    public int loadDevices(List<Device> devices) {
        // Only the first call after construction or clearDevices starts polling; the flag is
        // cleared right after, so later calls, including the poll's own, never schedule a second
        // task.
        if (autorefreshFirsttime.toString().equalsIgnoreCase("true")) {
           startAutoRefresh();
        }
        autorefreshFirsttime = false;
        int row = -1;
        try {
            DefaultTableModel defaultModel = (DefaultTableModel) getModel();
            removeComponentListener(deviceComponentAdapter);
            removeMouseListener(deviceTableMouseAdapter);
            // The selected view row and its uid are saved before the rows go, because removing the
            // rows clears the selection.
            row = getSelectedRow();
            String uid = row != -1 ? getUid(convertRowIndexToModel(row)) : null;
            if (defaultModel.getRowCount() > 0) {
                // Removing from the last row down keeps each index valid as the rows shift.
                for (int i = defaultModel.getRowCount() - 1; i > -1; i--) {
                    defaultModel.removeRow(i);
                }
            }
            addComponentListener(deviceComponentAdapter);
            addMouseListener(deviceTableMouseAdapter);

            for (Device device : devices) {
                if(device.getStatus().toString().equals(Device.Status.CLEANUP.toString())){
                    continue;
                }
                defaultModel.addRow(getRow(device));
            }

            // getRowCount counts view rows after filtering, so a saved row past the end, or one
            // now holding another device, yields -1.
            if (row != -1 && (row >= getRowCount() || !getUid(convertRowIndexToModel(row)).equals(uid))) {
                row = -1;
            }
            // Applies only to columns whose class, taken from the first row, is String.
            setDefaultRenderer(String.class, new NoFocusBorderCellRenderer());
            toggleTableVisibility(true);
        } catch (Exception exception) {
            // On failure the table keeps whatever rows were added so far, and the returned row may
            // still be the saved selection.
            LOG.warn("Unable to load the device Table. Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }

        return row;
    }

    /**
     * Needs setContainer to have been called first, since it goes through container.
     */
    private void toggleTableVisibility(boolean showTable) {
        container.toggleTableVisibility(showTable);
        tableHeader.setVisible(showTable);
    }

    /**
     * Marks the device reserved by swapping the icon in column 0 and setting IN_USE; an unknown
     * uid changes nothing. setDeviceStatusToFree mirrors this with the unreserved icon and
     * AVAILABLE.
     */
    public void setDeviceStatusToInUse(String uid) {
        int rowIndex = getRowIndex(uid);
        if (rowIndex >= 0) {
            getModel().setValueAt(reservedIcon, rowIndex, 0);
            getModel().setValueAt(Device.Status.IN_USE, rowIndex, STATUS_COLUMN_INDEX);
        }
    }

    public void setDeviceStatusToFree(String uid) {
        int rowIndex = getRowIndex(uid);
        if (rowIndex >= 0) {
            getModel().setValueAt(unreservedIcon, rowIndex, 0);
            getModel().setValueAt(Device.Status.AVAILABLE, rowIndex, STATUS_COLUMN_INDEX);
        }
    }

    /**
     * Returns the status as text, or null when the uid is not in the table.
     */
    public String getDeviceStatus(String uid) {
        int rowIndex = getRowIndex(uid);
        if (rowIndex >= 0) {
            return getModel().getValueAt(rowIndex, STATUS_COLUMN_INDEX).toString();
        }
        return null;
    }

    /**
     * Builds one model row in DEVICES_TABLE_COLUMNS order: reservation icon, OS icon, name,
     * version, model, manufacturer, an empty filler for the blank column 6, uid, then the status
     * object itself.
     */
    private Vector<Device> getRow(Device device) {
        Vector newRow = new Vector();
        // Only IN_USE, compared as text ignoring case, shows the reserved icon; every other status
        // shows unreserved.
        newRow.add(device.getStatus().toString().equalsIgnoreCase(Device.Status.IN_USE.toString()) ? reservedIcon : unreservedIcon);
        // Only an OS named IOS gets the iOS icon; every other OS, not only Android, gets the
        // Android icon.
        newRow.add(device.getOs().name().equalsIgnoreCase(Device.OS.IOS.toString()) ? iosIcon : androidIcon);
        newRow.add(device.getName());
        newRow.add(device.getOsVersion());
        newRow.add(device.getModel());
        newRow.add(device.getManufacturer());
        newRow.add("");
        newRow.add(device.getUid());
        newRow.add(device.getStatus());
        return newRow;
    }

    /**
     * Empties the model, cancels polling with interruption and resets the flag so the next
     * loadDevices starts polling again; a poll result already queued for the UI thread sees the
     * cancellation and is dropped.
     */
    public void clearDevices() {
        DefaultTableModel defaultModel = (DefaultTableModel) getModel();
        if (defaultModel.getRowCount() > 0) {
            for (int i = defaultModel.getRowCount() - 1; i > -1; i--) {
                defaultModel.removeRow(i);
            }
        }
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        autorefreshFirsttime=true;
        toggleTableVisibility(false);
    }

    /**
     * Keeps the default rendering but swaps in the no-focus border, so a focused cell shows no
     * outline.
     */
    class NoFocusBorderCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            setBorder(noFocusBorder);

            return this;
        }
    }

    class DeviceTableMouseAdapter extends MouseAdapter {
        private final JTable deviceTable;

        DeviceTableMouseAdapter(JTable deviceTable) {
            this.deviceTable = deviceTable;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            Point point = event.getPoint();
            int currentRow = deviceTable.rowAtPoint(point);
            if (currentRow != -1) {
                deviceTable.setRowSelectionInterval(currentRow, currentRow);
            }
        }
    }

    class DeviceComponentAdapter extends ComponentAdapter {
        /**
         * Relative widths for the seven visible columns, adding up to 100; any column past these
         * keeps its width.
         */
        final float[] columnWidthInPercentage = new float[]{5f, 5f, 40f, 10f, 20f, 15f, 5f};

        @Override
        public void componentResized(ComponentEvent e) {
            for (int i = 0; i < getColumnCount(); i++) {
                if (i < columnWidthInPercentage.length) {
                    // Each preferred width is the percentage times the table width, which keeps
                    // the 5:5:40:10:20:15:5 ratio; at a table width of 400, column 2 gets 40 * 400
                    // = 16000.
                    columnModel.getColumn(i).setPreferredWidth(((int) columnWidthInPercentage[i]) * getWidth());
                }
            }
        }
    }
}
