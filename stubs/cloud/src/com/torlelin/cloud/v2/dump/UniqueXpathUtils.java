// Replacement for the cloud client library class com.torlelin.cloud.v2.dump.UniqueXpathUtils: the
// element classes whose text the user edits, so a unique XPath must not rely on it.
package com.torlelin.cloud.v2.dump;

import java.util.Set;

public final class UniqueXpathUtils {
    public static final Set<String> EDITABLE = Set.of(
            "android.widget.EditText", "android.widget.AutoCompleteTextView",
            "XCUIElementTypeTextField", "XCUIElementTypeSecureTextField", "XCUIElementTypeTextView",
            "XCUIElementTypeSearchField", "input", "textarea");

    private UniqueXpathUtils() {
    }
}
