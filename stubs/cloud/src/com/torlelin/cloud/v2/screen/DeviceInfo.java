// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.DeviceInfo: the opened
// device's details and its reservation end, with the server's clock to compare it to.
package com.torlelin.cloud.v2.screen;

import com.torlelin.cloud.v2.pojo.Device;

public class DeviceInfo {
    private String name;
    private Device.OS os;
    private String osVersion;
    private String model;
    private String category;
    private long reservationEnd;
    private long serverTime;

    public String getName() {
        return name;
    }

    public Device.OS getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    public String getCategory() {
        return category;
    }

    public long getReservationEnd() {
        return reservationEnd;
    }

    public long getServerTime() {
        return serverTime;
    }
}
