// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.AppBlockNotification:
// the device refused an application that the cloud's administrator blocked.
package com.torlelin.cloud.v2.screen;

public class AppBlockNotification {
}
