// Replacement for the maker's unique-XPath library type com.torlelin.util.uniquexpath2.SignificantPropertyProvider,
// written from its callers: names the properties of an element that matter, in order of preference.
package com.torlelin.util.uniquexpath2;

import java.util.List;

@FunctionalInterface
public interface SignificantPropertyProvider<T> {

    List<Property> getSignificantProperties(T element);

    record Property(String name) {
    }
}
