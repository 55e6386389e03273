// Replacement for the cloud client library enum com.torlelin.cloud.v2.screen.Shortcut: the device keys.
package com.torlelin.cloud.v2.screen;

public enum Shortcut { HOME, BACK, RECENT_APPS, POWER, UNLOCK, CHANGE_ORIENTATION }
