// Replacement for the cloud client library class com.torlelin.cloud.v2.Devices: the cloud's devices,
// reserving (opening) and releasing them.
package com.torlelin.cloud.v2;

import com.torlelin.cloud.v2.pojo.Device;
import com.torlelin.cloud.v2.screen.DeviceConnection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class Devices {
    private final Cloud cloud;

    Devices(Cloud cloud) {
        this.cloud = cloud;
    }

    /** All devices of the cloud, whatever their project and status. */
    public List<Device> get() {
        return Arrays.asList(cloud.http.json("GET", "/api/devices", null, Device[].class));
    }

    /** The devices of the connection's project that are available, in use or in cleanup. */
    public List<Device> getAvailableForCurrentUser() {
        return Arrays.asList(cloud.http.json("GET", "/api/devices?available=true", null, Device[].class));
    }

    public void releaseDevice(int deviceId) {
        cloud.http.send("POST", "/api/devices/" + deviceId + "/release", null);
    }

    /** Reserves the device and gives a connection to it, not yet connected. */
    public DeviceConnection openForAutomation(Device device, String productVariant) {
        cloud.http.send("POST", "/api/devices/" + device.getId() + "/reserve?variant="
                + URLEncoder.encode(productVariant, StandardCharsets.UTF_8), null);
        return cloud.newConnection(device.getId());
    }
}
