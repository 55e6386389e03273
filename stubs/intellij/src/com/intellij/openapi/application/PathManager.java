// Stand-in for the IntelliJ Platform class com.intellij.openapi.application.PathManager: the sandbox's config and log folders
// (system properties idea.config.path and idea.log.path).
package com.intellij.openapi.application;

import java.io.File;

public final class PathManager {
    public static String getConfigPath() {
        return new File(System.getProperty("idea.config.path", "target/sandbox/config")).getAbsolutePath();
    }

    public static String getLogPath() {
        return new File(System.getProperty("idea.log.path", "target/sandbox/log")).getAbsolutePath();
    }
}
