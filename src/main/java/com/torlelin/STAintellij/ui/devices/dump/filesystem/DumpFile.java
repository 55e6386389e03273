package com.torlelin.STAintellij.ui.devices.dump.filesystem;

import com.torlelin.cloud.v2.dump.DumpMetadata;
import com.torlelin.cloud.v2.pojo.Device;

import java.io.ObjectInputFilter;
import java.io.Serializable;

/**
 * The content of a {@code .dump} file: the device's UI dump (instrumented and not) with its screenshot.
 */
public class DumpFile implements Serializable {
    /**
     * Reading an existing .dump file needs this number unchanged. Java serialization matches
     * fields by name, so a changed field type breaks reading older files.
     */
    private static final long serialVersionUID = 1L;
    /** Lets a {@code .dump} file's stream hold only the classes of this one's fields (strings and byte arrays need no entry). */
    public static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            DumpFile.class.getName() + ";" + DumpMetadata.class.getName() + ";" + Device.OS.class.getName() + ";java.lang.Enum;!*");

    /**
     * A field of any new class must also be added to FILTER, or its "!*" rejects that class when a
     * file is read.
     */
    private final String deviceName;
    private final String dumpJSON;
    private final String nonInstrumentedDumpJSON;
    private final byte[] screenshotImage;
    private final DumpMetadata metadata;

    public DumpFile(String deviceName, String dumpJSON, String nonInstrumentedDumpJSON, byte[] screenshotImage, DumpMetadata metadata) {
        this.deviceName = deviceName;
        this.dumpJSON = dumpJSON;
        this.nonInstrumentedDumpJSON = nonInstrumentedDumpJSON;
        this.screenshotImage = screenshotImage;
        this.metadata = metadata;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDumpJSON() {
        return dumpJSON;
    }

    public String getNonInstrumentedDumpJSON() {
        return nonInstrumentedDumpJSON;
    }

    /**
     * This returns the stored array itself, so a caller's changes to it show in this object.
     */
    public byte[] getScreenshotImage() {
        return screenshotImage;
    }

    public DumpMetadata getMetadata() {
        return metadata;
    }
}
