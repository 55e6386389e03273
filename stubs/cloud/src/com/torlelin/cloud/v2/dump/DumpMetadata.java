// Replacement for the cloud client library class com.torlelin.cloud.v2.dump.DumpMetadata: what device
// a dump was taken from (its OS); saved (serialized) inside the plug-in's dump files.
package com.torlelin.cloud.v2.dump;

import com.torlelin.cloud.v2.pojo.Device;

import java.io.Serializable;

public class DumpMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Device.OS osType;

    public DumpMetadata(Device.OS osType, String deviceModel, String serialNumber, String applicationName, long time) {
        this.osType = osType;
    }

    public Device.OS getOsType() {
        return osType;
    }
}
