// Replacement for the cloud client library enum com.torlelin.cloud.v2.dump.UXMode: whether a unique
// XPath may use the element's text (DEFAULT) or not (SKIP_TEXT).
package com.torlelin.cloud.v2.dump;

public enum UXMode { DEFAULT, SKIP_TEXT }
