// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.ScreenResponse: the
// details that come with one screen; the image itself is passed as bytes beside it.
package com.torlelin.cloud.v2.screen;

public class ScreenResponse {
}
