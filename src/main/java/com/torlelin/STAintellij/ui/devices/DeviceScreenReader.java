/*
 * Shows a device's live screen inside a JavaFX tab, forwards mouse presses, drags, releases and
 * wheel scrolls on that image to the device connection, and shows a countdown of the device
 * reservation under the image. Incoming frames arrive through newScreen, are skipped unless the
 * tab is selected and a connection is set, and are handed to the JavaFX thread by reloadImage. A
 * one-second Swing timer refreshes the countdown label from reservationEndTime, which
 * setReservationEndTime fills from server-relative times. disconnectView stops that timer and
 * swaps in the disconnected icon.
 */
package com.torlelin.STAintellij.ui.devices;

import com.torlelin.cloud.v2.screen.DeviceConnection;
import com.torlelin.cloud.v2.screen.DeviceInfo;
import com.torlelin.cloud.v2.screen.ScreenReader;
import com.torlelin.cloud.v2.screen.ScreenResponse;
import com.intellij.openapi.diagnostic.Logger;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class DeviceScreenReader implements ScreenReader {
    private final static Logger LOG = Logger.getInstance(DeviceScreenReader.class);
    /**
     * Vertical space in pixels reserved for the tab header; it is part of the 65 px taken off the
     * tab pane height when sizing the image.
     */
    final static int TAB_HEIGHT = 35;

    private final Tab deviceTab;
    private final javafx.scene.control.TabPane tabPane;
    private final javafx.scene.control.Label reservationEndTimeLabel = new javafx.scene.control.Label("");
    /**
     * Set on press and cleared on release, so drag events are forwarded only while a press is in
     * progress on the image.
     */
    private boolean mousePressed = false;
    private DeviceConnection deviceConnection = null;
    /**
     * Local wall-clock time in milliseconds at which the reservation ends. With the starting value
     * of 0 the countdown label stays empty, because the remaining time is negative.
     */
    private long reservationEndTime = 0;
    private javax.swing.Timer timer;
    private byte[] imageBuffer = null;
    /**
     * The frame shown at present. newScreen cancels and replaces it, and disconnectView resets it
     * to the disconnected icon.
     */
    private Image imageData = new Image(getClass().getClassLoader().getResource("icons/disconnected.png").toExternalForm());
    private final ImageView imageView = new ImageView(imageData);
    /**
     * True until the first mouse or scroll event sends the displayed image size to the device.
     */
    private boolean initScale = true;

    public DeviceScreenReader(javafx.scene.control.TabPane tabPane, Tab deviceTab) {
        this.deviceTab = deviceTab;
        this.tabPane = tabPane;
        reservationEndTimeLabel.setTextFill(Color.web("#ffffff"));
        reservationEndTimeLabel.setFont(new Font(12));
        initComponents();
    }

    /**
     * Converts a server-side end time to the local clock by adding the remaining duration to the
     * local current time, so skew between the two clocks has no effect. For example, an end of
     * 10,000,000 and a server time of 9,400,000 give now + 600,000, which is ten minutes from now.
     */
    public static long parseReservationEndTime(final long reservationEndTime, final long serverTime) {
        try {
            return System.currentTimeMillis() + (reservationEndTime - serverTime);
        } catch (Exception exception) {
            LOG.warn("Unable to get Reservation end time from device info. Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
        return 0;
    }

    public void setDeviceConnection(DeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
    }

    private void initComponents() {
        registerMouseListener(imageView);
        StackPane root = new StackPane();
        AnchorPane.setTopAnchor(root, 0.0);
        AnchorPane.setBottomAnchor(root, 0.0);
        AnchorPane.setLeftAnchor(root, 0.0);
        AnchorPane.setRightAnchor(root, 0.0);
        root.setAlignment(Pos.TOP_LEFT);
        root.setPadding(new javafx.geometry.Insets(2, 2, 2, 2));
        // The image follows the tab pane's size, less 12 px in width and 65 px in height. With the
        // ratio preserved, it is scaled to fit inside both limits.
        imageView.fitWidthProperty().bind(tabPane.widthProperty().subtract(12));
        imageView.fitHeightProperty().bind(tabPane.heightProperty().subtract(TAB_HEIGHT + 30));
        imageView.setPreserveRatio(true);
        Platform.setImplicitExit(false); // Keep the JavaFX platform running when its last window closes
        // Scene graph changes have to happen on the JavaFX application thread, so the tab content
        // is built there.
        Platform.runLater(() -> {
            root.getChildren().add(imageView);
            StackPane.setAlignment(reservationEndTimeLabel, Pos.BOTTOM_LEFT);
            reservationEndTimeLabel.setText("");
            root.getChildren().add(reservationEndTimeLabel);
            deviceTab.setContent(root);
        });
        // The Swing timer fires every 1000 ms on the Swing event thread, so the label text is
        // passed to the JavaFX thread with runLater.
        timer = new javax.swing.Timer(1000, e -> {
            if (reservationEndTime >= 0) {
                Platform.runLater(() -> reservationEndTimeLabel.setText(pendingReservedTime()));
            }
        });
        timer.start();
    }

    @Override
    public void newScreen(final ScreenResponse response, final byte[] buf, int offset, int length) {
        try {
            // Frames for a tab that is not selected are dropped without being decoded.
            if (!deviceTabIsInFocus())
                return;

            if (deviceConnection == null) {
                return;
            }

            // A frame whose bytes match the previous one is ignored, which avoids decoding and
            // redrawing an unchanged screen.
            if (imageBuffer != null && Arrays.equals(imageBuffer, buf)) {
                return;
            } else {
                // Release the previous image from memory:
                imageBuffer = null;
                // Cancels any background loading of the old image before the reference is dropped.
                imageData.cancel();
                imageData = null;
                imageBuffer = buf;
            }

            // Only the slice buf[offset, offset+length) is decoded as the image.
            ByteArrayInputStream imageByteArrayInputStream = new ByteArrayInputStream(buf, offset, length);
            this.imageData = new Image(imageByteArrayInputStream);
            reloadImage(imageData);
            imageByteArrayInputStream.close();
        } catch (Exception exception) {
            LOG.warn("Invalid image received from cloud. Reason:" + exception.getMessage());
            LOG.debug("stacktrace", exception);
        }
    }


    /**
     * Both the previous-image check in newScreen and disconnectView call this to show an image.
     * The view is updated later on the JavaFX thread.
     */
    private void reloadImage(Image image) {
        Platform.setImplicitExit(false); // Keep the JavaFX platform running when its last window closes
        Platform.runLater(() -> {
            imageView.setImage(null);
            imageView.setImage(image);
        });
    }

    @Override
    public void disconnectView() {
        this.imageData = new Image(getClass().getClassLoader().getResourceAsStream("icons/disconnected.png"));
        // The timer is stopped only if it is still running, so the disconnected text is set once
        // and later ticks cannot overwrite it.
        if (timer.isRunning()) {
            timer.stop();
            Platform.runLater(() -> reservationEndTimeLabel.setText("Device is disconnected"));
        }
        reloadImage(imageData);
    }

    /**
     * The tab counts as selected only when the selected tab's id is non-null and equals this tab's
     * id.
     */
    private boolean deviceTabIsInFocus() {
        return (tabPane != null && deviceTab != null &&
                tabPane.getSelectionModel().getSelectedItem().getId() != null &&
                tabPane.getSelectionModel().getSelectedItem().getId().equals(deviceTab.getId()));
    }

    @Override
    public void setReservationEndTime(DeviceInfo deviceInfo) {
        if (deviceInfo == null)
            return;
        this.reservationEndTime = parseReservationEndTime(deviceInfo.getReservationEnd(), deviceInfo.getServerTime());
    }

    /**
     * Formats the remaining time as HH:MM:SS, or returns an empty string once the end has passed.
     * For example, 3,725,000 ms gives 1 hour and 62 total minutes, so 62 − 60 = 2 minutes and 3725
     * − 3720 = 5 seconds, which is "01:02:05". Hours are not capped at 24.
     */
    private String pendingReservedTime() {
        long millis = reservationEndTime - System.currentTimeMillis();
        if (millis < 0) {
            return "";
        }
        long inHours = TimeUnit.MILLISECONDS.toHours(millis);
        long inMinutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        return String.format(
                "%02d:%02d:%02d",
                inHours,
                inMinutes - TimeUnit.HOURS.toMinutes(inHours),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(inMinutes));
    }

    /**
     * Takes an end time that is already on the local clock, for example the result of
     * parseReservationEndTime.
     */
    @Override
    public void setReservationEndTime(long reservationEndTime) {
        this.reservationEndTime = reservationEndTime;
    }

    /**
     * Sends the image's current on-screen width and height to the device once per instance, on the
     * first forwarded input event. Later resizes are not sent again.
     */
    private void sendScaleMessage() {
        if (initScale) {
            initScale = false;
            deviceConnection.sendScaleMessage((int) imageView.getBoundsInParent().getWidth(), (int) imageView.getBoundsInParent().getHeight());
        }
    }

    private void registerMouseListener(ImageView imageView) {
        imageView.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_PRESSED, e -> {
            if (deviceConnection == null) {
                return;
            }
            try {
                sendScaleMessage();
                // Each event carries the pointer position inside the image view together with the
                // view's displayed width and height, so the position is given relative to the
                // image's current on-screen size.
                deviceConnection.sendMouseEvent("mousedown", (int) e.getX(), (int) e.getY(), (int) imageView.getBoundsInParent().getWidth(), (int) imageView.getBoundsInParent().getHeight());
                mousePressed = true;
            } catch (Exception exception) {
                LOG.warn("Unable to send mouse event. Reason:" + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });
        imageView.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_DRAGGED, e -> {
            if (deviceConnection == null) {
                return;
            }
            if (!mousePressed) {
                return;
            }

            sendScaleMessage();
            try {
                deviceConnection.sendMouseEvent("mousemove", (int) e.getX(), (int) e.getY(), (int) imageView.getBoundsInParent().getWidth(), (int) imageView.getBoundsInParent().getHeight());
            } catch (Exception exception) {
                LOG.warn("Unable to send mouse event. Reason: " + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });
        imageView.addEventFilter(javafx.scene.input.ScrollEvent.SCROLL, e -> {
            // A scroll with no vertical movement is ignored, even if it has horizontal movement.
            if (e.getDeltaY() == 0 || deviceConnection == null) {
                return;
            }
            sendScaleMessage();
            try {
                deviceConnection.sendMouseEvent("mousewheel", (int) e.getX(), (int) e.getY(), (int) imageView.getBoundsInParent().getWidth(), (int) imageView.getBoundsInParent().getHeight(), (int) e.getDeltaX(), (int) e.getDeltaY(), e.isShortcutDown(), e.isAltDown(), e.isShiftDown());
            } catch (Exception exception) {
                LOG.warn("Unable to send mouse wheel event. Reason: " + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });
        imageView.addEventFilter(javafx.scene.input.MouseEvent.MOUSE_RELEASED, e -> {
            if (deviceConnection == null) {
                return;
            }
            // The flag is cleared before sending, so further drags stop being forwarded even if
            // sending mouseup fails.
            mousePressed = false;
            sendScaleMessage();
            try {
                deviceConnection.sendMouseEvent("mouseup", (int) e.getX(), (int) e.getY(), (int) imageView.getBoundsInParent().getWidth(), (int) imageView.getBoundsInParent().getHeight());
            } catch (Exception exception) {
                LOG.warn("Unable to send mouse event. Reason" + exception.getMessage());
                LOG.debug("stacktrace", exception);
            }
        });
    }

    public ImageView getDeviceImage() {
        return imageView;
    }

    /**
     * Returns the displayed width in pixels, cut to an int, after fitting and scaling.
     */
    public int getImageWidth() {
        return imageView != null ? (int) imageView.getBoundsInParent().getWidth() : -1;
    }

    public int getImageHeight() {
        return imageView != null ? (int) imageView.getBoundsInParent().getHeight() : -1;
    }

}
