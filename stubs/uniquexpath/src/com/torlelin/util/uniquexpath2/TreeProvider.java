// Replacement for the maker's unique-XPath library type com.torlelin.util.uniquexpath2.TreeProvider,
// written from its callers: how the library reads a tree of elements.
package com.torlelin.util.uniquexpath2;

import java.util.List;
import java.util.function.BiConsumer;

public interface TreeProvider<T> {

    T getParent(T element);

    boolean hasChildren(T element);

    List<T> getChildren(T element);

    Object getProperty(T element, String name);

    void forEachProperty(T element, BiConsumer<String, Object> consumer);

    String getTagName(T element);

    /** An evaluator over the tree under root, each element having the properties the provider names. */
    default XpathEvaluator<T> createXpathEvaluator(SignificantPropertyProvider<T> provider, T root) {
        return new XpathEvaluator<>(this, provider, root);
    }
}
