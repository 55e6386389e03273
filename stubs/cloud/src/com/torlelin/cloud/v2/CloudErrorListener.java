// Replacement for the cloud client library interface com.torlelin.cloud.v2.CloudErrorListener:
// told about errors that happen off the caller's thread (a device connection's polling).
package com.torlelin.cloud.v2;

public interface CloudErrorListener {
    void errorOccurred(Cloud cloud, Exception e);
}
