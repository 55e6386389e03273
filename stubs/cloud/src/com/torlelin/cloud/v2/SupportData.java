// Replacement for the cloud client library class com.torlelin.cloud.v2.SupportData: collects the
// cloud's server log and, for a given device, the device's log into a zip file.
package com.torlelin.cloud.v2;

import com.torlelin.cloud.v2.pojo.Device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SupportData {
    public enum LogsMode { LATEST, ALL }

    private final Cloud cloud;

    SupportData(Cloud cloud) {
        this.cloud = cloud;
    }

    public void collect(LogsMode mode, Device device, File zipFile, ProgressMonitor monitor) throws IOException {
        monitor.beginTask(2);
        byte[] zip = cloud.http.send("GET", "/api/support?mode=" + mode
                + (device == null ? "" : "&deviceId=" + device.getId()), null);
        monitor.worked(1);
        Files.write(zipFile.toPath(), zip);
        monitor.worked(2);
    }
}
