// Replacement for the cloud client library enum com.torlelin.cloud.v2.screen.DumpMode: which dumps to take.
package com.torlelin.cloud.v2.screen;

public enum DumpMode { BOTH }
