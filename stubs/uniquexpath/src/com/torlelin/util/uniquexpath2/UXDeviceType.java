// Replacement for the maker's unique-XPath library type com.torlelin.util.uniquexpath2.UXDeviceType:
// the properties that identify an element on each platform, most telling first.
package com.torlelin.util.uniquexpath2;

import java.util.List;

public enum UXDeviceType {
    ANDROID("resource-id", "id", "content-desc", "text", "hint", "class"),
    IOS("accessibilityIdentifier", "name", "accessibilityLabel", "label", "text", "value", "placeholder", "class"),
    WEB("id", "name", "text", "value", "placeholder", "nodeName", "class"),
    UNKNOWN("id", "resource-id", "name", "accessibilityLabel", "text", "class");

    private static final List<String> TEXT = List.of("text", "value", "label");
    private final List<String> names;

    UXDeviceType(String... names) {
        this.names = List.of(names);
    }

    /** The platform's properties the element has; elements are read as their own TreeProvider. */
    public <T> SignificantPropertyProvider<T> provider() {
        return element -> has(element, names);
    }

    /** As provider(), without the text-like properties. */
    public <T> SignificantPropertyProvider<T> skipTextProvider() {
        return element -> has(element, names.stream().filter(name -> !TEXT.contains(name)).toList());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<SignificantPropertyProvider.Property> has(T element, List<String> names) {
        TreeProvider<T> tree = (TreeProvider<T>) element;
        return names.stream()
                .filter(name -> tree.getProperty(element, name) != null)
                .map(SignificantPropertyProvider.Property::new)
                .toList();
    }
}
