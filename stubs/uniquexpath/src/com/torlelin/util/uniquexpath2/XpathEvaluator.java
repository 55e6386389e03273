// Replacement for the maker's unique-XPath library class com.torlelin.util.uniquexpath2.XpathEvaluator:
// evaluates XPath 1.0 with the JDK's javax.xml.xpath over a DOM mirror of the element tree.
package com.torlelin.util.uniquexpath2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XpathEvaluator<T> {
    private static final String ELEMENT = "element";
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private final Document document;

    public XpathEvaluator(TreeProvider<T> tree, SignificantPropertyProvider<T> provider, T root) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        document.appendChild(mirror(tree, provider, root));
    }

    /** The elements the expression selects, in document order. */
    @SuppressWarnings("unchecked")
    public List<T> evaluate(String expression) throws XpathOperationException {
        NodeList nodes;
        try {
            nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new XpathOperationException("Invalid XPath: " + expression, e);
        }
        List<T> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Object element = nodes.item(i).getUserData(ELEMENT);
            if (element != null) {
                elements.add((T) element);
            }
        }
        return elements;
    }

    private Element mirror(TreeProvider<T> tree, SignificantPropertyProvider<T> provider, T element) {
        Element node = document.createElement(xmlName(tree.getTagName(element)));
        node.setUserData(ELEMENT, element, null);
        for (SignificantPropertyProvider.Property property : provider.getSignificantProperties(element)) {
            Object value = tree.getProperty(element, property.name());
            if (value != null) {
                node.setAttribute(xmlName(property.name()), String.valueOf(value));
            }
        }
        if (tree.hasChildren(element)) {
            for (T child : tree.getChildren(element)) {
                node.appendChild(mirror(tree, provider, child));
            }
        }
        return node;
    }

    /** The name as an XML name: characters other than letters, digits, '_', '.', '-' become '_'. */
    static String xmlName(String name) {
        String xml = String.valueOf(name).replaceAll("[^A-Za-z0-9_.-]", "_");
        return xml.matches("[A-Za-z_].*") ? xml : "_" + xml;
    }
}
