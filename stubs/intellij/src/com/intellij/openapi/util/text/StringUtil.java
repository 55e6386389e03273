// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.text.StringUtil: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
    public static boolean isEmptyOrSpaces(String s) {
        return s == null || s.trim().isEmpty();
    }
}
