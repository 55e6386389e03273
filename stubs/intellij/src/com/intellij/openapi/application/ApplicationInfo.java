// Stand-in for the IntelliJ Platform class com.intellij.openapi.application.ApplicationInfo: names the host (the sandbox).
package com.intellij.openapi.application;

public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    /**
     * These are fixed strings here, unlike the platform, which reports the running IDE's build and
     * version.
     */
    public String getBuild() {
        return "SANDBOX-1";
    }

    public String getVersionName() {
        return "IntelliJ Platform stand-in ";
    }

    public String getFullVersion() {
        return "1.0";
    }
}
