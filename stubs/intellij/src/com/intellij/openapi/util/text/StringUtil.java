// Stand-in for the IntelliJ Platform class com.intellij.openapi.util.text.StringUtil: string helpers.
package com.intellij.openapi.util.text;

import java.math.BigInteger;

public final class StringUtil {
    public static boolean isEmptyOrSpaces(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Compares versions part by part (parts split at '.', '_' and '-'), numeric parts as numbers; null is lowest. */
    public static int compareVersionNumbers(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] parts1 = v1.split("[._\\-]");
        String[] parts2 = v2.split("[._\\-]");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String p1 = i < parts1.length ? parts1[i] : "0";
            String p2 = i < parts2.length ? parts2[i] : "0";
            int cmp = p1.matches("\\d+") && p2.matches("\\d+") ? new BigInteger(p1).compareTo(new BigInteger(p2)) : p1.compareTo(p2);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }
}
