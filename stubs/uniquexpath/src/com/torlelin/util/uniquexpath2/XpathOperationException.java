// Replacement for the maker's unique-XPath library class com.torlelin.util.uniquexpath2.XpathOperationException:
// an XPath expression that cannot be evaluated.
package com.torlelin.util.uniquexpath2;

public class XpathOperationException extends Exception {

    public XpathOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
