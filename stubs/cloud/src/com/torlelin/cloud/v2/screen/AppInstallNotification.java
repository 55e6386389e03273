// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.AppInstallNotification:
// the device's report of an install or launch.
package com.torlelin.cloud.v2.screen;

public class AppInstallNotification {
    private String result;

    public String getResult() {
        return result;
    }
}
