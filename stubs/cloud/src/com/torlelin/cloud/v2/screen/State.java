// Replacement for the cloud client library enum com.torlelin.cloud.v2.screen.State: a device
// connection's state.
package com.torlelin.cloud.v2.screen;

public enum State { NOT_CONNECTED, CONNECTED, CLOSED }
