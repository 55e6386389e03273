// Part of the replacement for the cloud client library com.torlelin.cloud.v2.screen: told when a
// device connection closes, with a status code and the reason.
package com.torlelin.cloud.v2.screen;

public interface CloseListener {
    void closed(int statusCode, String reason);
}
