/*
 * Produces the server and device log zip for the support-data dialog: performOperation maps its
 * flag to a log mode, creates an empty file under the chosen folder, and has the cloud service's
 * support-data collector write into it for the device the dialog reports, with this object as a
 * progress monitor whose callbacks do nothing.
 */
package com.torlelin.STAintellij.ui.devices.collectdata;

import com.torlelin.STAintellij.controller.STAIntellijController;
import com.torlelin.cloud.v2.ProgressMonitor;

import java.io.File;
import java.io.IOException;

public class ServerLog implements ProgressMonitor {
    private SupportData parent;

    public ServerLog(SupportData parent) {
        this.parent = parent;

    }

    public File performOperation(boolean isSelected, String path) throws IOException {
        try {
            com.torlelin.cloud.v2.SupportData.LogsMode mode = isSelected
                    ? com.torlelin.cloud.v2.SupportData.LogsMode.LATEST
                    : com.torlelin.cloud.v2.SupportData.LogsMode.ALL;
            File logZipFile = new File(path + "/" + "Server And Device Logs" + ".zip");
            logZipFile.getParentFile().mkdirs();
            logZipFile.createNewFile();
            STAIntellijController.INSTANCE().getCloudConnectService()
                    .getCloud().supportData().collect(mode, parent.getSelectedDevice(), logZipFile, this);

            return logZipFile;
        } catch (Exception e) {
            // Any failure, including one thrown by collect, yields null, which the dialog treats
            // as nothing to add.
            return null;
        }
    }

    public void beginTask(int numberOfTaskForClass) {

    }

    public void worked(int progress) {
    }
}
