// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.RemoteDebugStateMessage:
// remote debug (the rdb tool) was turned on or off for the device.
package com.torlelin.cloud.v2.screen;

public class RemoteDebugStateMessage {
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
