// Replacement for the cloud client library interface com.torlelin.cloud.v2.screen.ScreenReader: what
// a device connection hands the device's screens (PNG bytes) and reservation times to.
package com.torlelin.cloud.v2.screen;

public interface ScreenReader {
    void newScreen(ScreenResponse response, byte[] buffer, int offset, int length);

    void disconnectView();

    void setReservationEndTime(DeviceInfo deviceInfo);

    void setReservationEndTime(long reservationEndTime);
}
