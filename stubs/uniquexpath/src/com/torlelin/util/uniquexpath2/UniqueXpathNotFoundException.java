// Replacement for the maker's unique-XPath library class com.torlelin.util.uniquexpath2.UniqueXpathNotFoundException:
// no XPath built from the element's significant properties selects it alone.
package com.torlelin.util.uniquexpath2;

public class UniqueXpathNotFoundException extends Exception {

    public UniqueXpathNotFoundException(String message) {
        super(message);
    }
}
