// Replacement for the cloud client library enum com.torlelin.cloud.v2.dump.DumpIconType: the kind of
// icon the dump tree shows for an element.
package com.torlelin.cloud.v2.dump;

public enum DumpIconType { VIEW, TEXT_FIELD, WEB, SLIDER, BUTTON, IMAGE, LABEL, LINK, SWITCH, TABLE, UNKNOWN }
