// Replacement for the maker's unique-XPath library class com.torlelin.util.uniquexpath2.UniqueXpathGenerator2:
// the shortest XPath from an element's significant properties that selects it alone in the tree.
package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

public class UniqueXpathGenerator2<T extends TreeProvider<T>> implements UniqueXpath<T> {
    private final T root;
    private final XpathEvaluator<T> evaluator;

    /** The tree under root is mirrored with all properties, so the XPath also selects the element alone in the filter. */
    public UniqueXpathGenerator2(T node, SignificantPropertyProvider<T> provider, T root) {
        this.root = root;
        evaluator = root.createXpathEvaluator(element -> {
            List<SignificantPropertyProvider.Property> all = new ArrayList<>();
            root.forEachProperty(element, (name, value) -> all.add(new SignificantPropertyProvider.Property(name)));
            return all;
        }, root);
    }

    @Override
    public String generate(SignificantPropertyProvider<T> provider, T node) throws UniqueXpathNotFoundException {
        List<String> conditions = new ArrayList<>();
        for (SignificantPropertyProvider.Property property : provider.getSignificantProperties(node)) {
            Object value = root.getProperty(node, property.name());
            if (value != null) {
                conditions.add("@" + XpathEvaluator.xmlName(property.name()) + "=" + literal(String.valueOf(value)));
            }
        }
        // Every combination of the conditions, in the provider's order; the shortest expressions first
        List<String> candidates = new ArrayList<>();
        for (int mask = 1; mask < 1 << conditions.size(); mask++) {
            StringJoiner xpath = new StringJoiner(" and ", "//*[", "]");
            for (int i = 0; i < conditions.size(); i++) {
                if ((mask & 1 << i) != 0) {
                    xpath.add(conditions.get(i));
                }
            }
            candidates.add(xpath.toString());
        }
        candidates.sort(Comparator.comparingInt(String::length));
        String best = null;
        List<T> bestFound = null;
        for (String xpath : candidates) {
            try {
                List<T> found = evaluator.evaluate(xpath);
                if (found.size() == 1 && found.get(0) == node) {
                    return xpath;
                }
                if (found.contains(node) && (bestFound == null || found.size() < bestFound.size())) {
                    best = xpath;
                    bestFound = found;
                }
            } catch (XpathOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // No combination selects the element alone: its position among the matches of the one that selects fewest
        if (best != null) {
            return "(" + best + ")[" + (bestFound.indexOf(node) + 1) + "]";
        }
        throw new UniqueXpathNotFoundException("No XPath from the properties " + conditions + " selects the element alone");
    }

    /** An XPath 1.0 string literal; XPath has no escapes, so a value with both quotes becomes concat(). */
    private static String literal(String value) {
        if (!value.contains("'")) {
            return "'" + value + "'";
        }
        if (!value.contains("\"")) {
            return "\"" + value + "\"";
        }
        return "concat('" + value.replace("'", "', \"'\", '") + "')";
    }
}
