// Replacement for the cloud client library class com.torlelin.cloud.v2.pojo.ApplicationUpload: an
// application file (.apk or .ipa) to upload.
package com.torlelin.cloud.v2.pojo;

import java.io.File;

public class ApplicationUpload {
    private final File file;

    public ApplicationUpload(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
