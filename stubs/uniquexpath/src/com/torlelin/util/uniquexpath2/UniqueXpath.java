// Replacement for the maker's unique-XPath library type com.torlelin.util.uniquexpath2.UniqueXpath,
// written from its callers.
package com.torlelin.util.uniquexpath2;

public interface UniqueXpath<T> {

    String generate(SignificantPropertyProvider<T> provider, T node) throws UniqueXpathNotFoundException;
}
