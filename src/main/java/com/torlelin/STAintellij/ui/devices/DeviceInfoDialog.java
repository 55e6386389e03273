/*
 * Shows a read-only dialog with one device's name, OS, OS version, model, screen size and
 * category. The constructor builds the Swing form in $$$setupUI$$$, then calls init so
 * DialogWrapper picks up mainPanel through createCenterPanel. Next it hides OK, renames Cancel to
 * Close, and fills the fields from the DeviceCanvas that the parent DevicePanel holds for the uid.
 * Values come from the canvas's DeviceInfo, except the screen size, which is read from the
 * dimensions of the current device image.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.cloud.v2.screen.DeviceInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.Nullable;

public class DeviceInfoDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(DeviceInfoDialog.class);
    private JLabel deviceInformationHeaderLabel;
    private JLabel nameLabel;
    /**
     * Root panel built by $$$setupUI$$$ and returned as the dialog's center panel.
     */
    private JPanel mainPanel;
    private JLabel osLabel;
    private JLabel versionLabel;
    private JLabel modelLabel;
    private JLabel screenLabel;
    private JLabel categoryLabel;
    private JTextField nameTextField;
    private JTextField osTextField;
    private JTextField versionTextField;
    private JTextField modelTextField;
    private JTextField screenTextField;
    private JTextField categoryTextField;
    /**
     * Keeps the DeviceCanvas for each open device; it is asked by uid when the information is
     * loaded.
     */
    private DevicePanel parent;


    /**
     * $$$setupUI$$$ must run before init, because init asks createCenterPanel for the content and
     * would get a null mainPanel otherwise. Loading comes last because it writes into the text
     * fields.
     */
    public DeviceInfoDialog(boolean canBeParent, String uid, DevicePanel parent) {
        super(canBeParent);
        this.parent = parent;
        $$$setupUI$$$();
        init();
        initComponents(uid);
        loadDeviceInformation(uid);
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    /**
     * Runs after init, so the OK and Cancel buttons exist; leaving only a Close button makes the
     * dialog purely informational.
     */
    private void initComponents(String uid) {
        setTitle("Device Information");
        getButton(getOKAction()).setVisible(false);
        getButton(getCancelAction()).setText("Close");
    }

    /**
     * Any failure, such as no canvas for the uid, no device info yet or no screen reader, is
     * logged. Fields set before the failure keep their values and the rest stay empty.
     */
    private void loadDeviceInformation(String uid) {
        try {
            DeviceCanvas deviceCanvas = this.parent.getDeviceConnection(uid);
            DeviceInfo deviceInfo = deviceCanvas.getDeviceInfo();
            nameTextField.setText(deviceInfo.getName());
            // The OS is turned into text with toString, so a null OS throws here and stops loading
            // at this field.
            osTextField.setText(deviceInfo.getOs().toString());
            versionTextField.setText(deviceInfo.getOsVersion());
            modelTextField.setText(deviceInfo.getModel());
            // The width and height of the current device image are cast to int, so 1080.0 by
            // 1920.0 gives "1080 x 1920 " with a trailing space.
            screenTextField.setText(String.format("%d x %d ", (int) deviceCanvas.getDeviceScreenReader().getDeviceImage().getImage().getWidth(), (int) deviceCanvas.getDeviceScreenReader().getDeviceImage().getImage().getHeight()));
            categoryTextField.setText(deviceInfo.getCategory());

        } catch (Exception exception) {
            LOG.warn("Unable to load the device information", exception);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Builds the layout in code: a two-row grid holds the bold header on top and a six-row,
        // two-column form below, with labels in column 0 and matching read-only text fields in
        // column 1.
        mainPanel = new JPanel();
        // The arguments are rows, columns, insets, horizontal gap and vertical gap; -1 keeps the
        // default horizontal gap and 5 puts 5 pixels between the header and the form.
        mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, 5, false, false));
        deviceInformationHeaderLabel = new JLabel();
        // A null name keeps the label's current font family while making it bold at size 18; a
        // null result leaves the label's font unchanged.
        Font deviceInformationHeaderLabelFont = this.$$$getFont$$$(null, Font.BOLD, 18, deviceInformationHeaderLabel.getFont());
        if (deviceInformationHeaderLabelFont != null) deviceInformationHeaderLabel.setFont(deviceInformationHeaderLabelFont);
        // The values 2 and 1 here are the SwingConstants LEFT and TOP.
        deviceInformationHeaderLabel.setHorizontalAlignment(2);
        deviceInformationHeaderLabel.setHorizontalTextPosition(2);
        deviceInformationHeaderLabel.setText("Device Information");
        deviceInformationHeaderLabel.setVerticalAlignment(1);
        deviceInformationHeaderLabel.setVerticalTextPosition(1);
        mainPanel.add(deviceInformationHeaderLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel1 = new JPanel();
        // One row per device attribute in the order name, OS, version, model, screen and category,
        // with a vertical gap of 30 between rows.
        panel1.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, 30, false, false));
        mainPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK
                | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        nameLabel = new JLabel();
        nameLabel.setHorizontalAlignment(2);
        nameLabel.setHorizontalTextPosition(2);
        nameLabel.setText("Name:");
        // Every label gets a preferred size of 171 by 21, so the label column keeps one width
        // across all rows.
        panel1.add(nameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, new Dimension(171, 21), null, 0, false));
        osLabel = new JLabel();
        osLabel.setHorizontalAlignment(2);
        osLabel.setHorizontalTextPosition(2);
        osLabel.setText("OS:");
        osLabel.setVerticalAlignment(1);
        panel1.add(osLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(171, 21), null, 0, false));
        versionLabel = new JLabel();
        versionLabel.setHorizontalAlignment(2);
        versionLabel.setHorizontalTextPosition(2);
        versionLabel.setText("Version:");
        panel1.add(versionLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(171, 21), null, 0, false));
        modelLabel = new JLabel();
        modelLabel.setHorizontalAlignment(2);
        modelLabel.setHorizontalTextPosition(2);
        modelLabel.setText("Model");
        panel1.add(modelLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(171, 21), null, 0, false));
        screenLabel = new JLabel();
        screenLabel.setHorizontalAlignment(2);
        screenLabel.setHorizontalTextPosition(2);
        screenLabel.setText("Screen");
        screenLabel.setVerticalTextPosition(1);
        panel1.add(screenLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(171, 21), null, 0, false));
        categoryLabel = new JLabel();
        categoryLabel.setHorizontalAlignment(2);
        categoryLabel.setHorizontalTextPosition(2);
        categoryLabel.setText("Category:");
        panel1.add(categoryLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(171, 21), null, 0, false));
        nameTextField = new JTextField();
        // Each text field is non-editable, so the dialog only shows values; FILL_HORIZONTAL with
        // WANT_GROW lets the fields take the extra width of column 1.
        nameTextField.setEditable(false);
        panel1.add(nameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        osTextField = new JTextField();
        osTextField.setEditable(false);
        panel1.add(osTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        versionTextField = new JTextField();
        versionTextField.setEditable(false);
        panel1.add(versionTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        modelTextField = new JTextField();
        modelTextField.setEditable(false);
        panel1.add(modelTextField, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        screenTextField = new JTextField();
        screenTextField.setEditable(false);
        panel1.add(screenTextField, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        categoryTextField = new JTextField();
        categoryTextField.setEditable(false);
        panel1.add(categoryTextField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes the same panel that createCenterPanel hands to the dialog.
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // Returns null when there is no current font, and the caller then leaves the font as it
        // is.
        if (currentFont == null) return null;
        String resultName;
        // A requested name is used only if a plain 10-point font of that name can show both 'a'
        // and '1'; otherwise the current font's name is kept.
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // A negative style or size falls back to the current font's style or size; for the header,
        // BOLD and 18 are both used as given.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        // On macOS the font is rebuilt directly from its family, style and size; on other systems
        // it is taken from StyleContext.getFont.
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(),
                font.getStyle(), font.getSize());
        // Wraps the result as a FontUIResource unless it already is one, so a later look-and-feel
        // change may replace it like any other UI default.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

}
