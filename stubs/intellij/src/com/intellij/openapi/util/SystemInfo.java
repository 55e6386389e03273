// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.SystemInfo: facts about the operating system.
package com.intellij.openapi.util;

public final class SystemInfo {
    public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
}
