/*
 * Helpers for walking a W3C DOM: they find direct children by node name, optionally keeping only
 * those whose named attribute equals one of a list of values, and read trimmed text and
 * attributes. The single-node finders delegate to the list finders and take the first match, and
 * every finder applies the filter through matchesAttribute. A null parent or name gives null
 * rather than throwing.
 */
package com.tornerel.ads.exchange.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

    public static Node findChildNode(Node parent, String nodeName) {
        return findFilteredChildNode(parent, nodeName, null, null);
    }

    public static Node findFilteredChildNode(Node parent, String nodeName, String attributeName,
            List<String> anyAttributeValues) {
        Node child = null;
        if ((parent != null) && (nodeName != null)) {
            List<Node> matchingNodes =
                    findFilteredChildNodes(parent, nodeName, attributeName, anyAttributeValues);
            if ((matchingNodes != null) && (!matchingNodes.isEmpty())) {
                child = matchingNodes.get(0);
            }
        }
        return child;
    }

    public static List<Node> findChildNodes(Node parent, String nodeName) {
        return findFilteredChildNodes(parent, nodeName, null, null);
    }

    /**
     * Only direct children are scanned, not deeper descendants; the list is empty when none match
     * and null only when parent or nodeName is null.
     */
    public static List<Node> findFilteredChildNodes(Node parent, String nodeName,
            String attributeName, List<String> anyAttributeValues) {
        List<Node> children = null;
        if ((parent != null) && (nodeName != null)) {
            children = new ArrayList<>();
            NodeList childNodes = parent.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                // Names are compared exactly, case included and with any namespace prefix, so
                // "vast:Ad" does not match "Ad".
                if (child.getNodeName().equals(nodeName) && matchesAttribute(child, attributeName,
                        anyAttributeValues)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * If either attributeName or the value list is null there is no filter and every node matches;
     * with a filter, a node lacking the attribute fails, and an empty list fails every node.
     */
    public static boolean matchesAttribute(Node node, String attributeName,
            List<String> anyAttributeValues) {
        boolean result = true;
        if ((attributeName != null) && (anyAttributeValues != null)) {
            result = false;
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                Node attributeNode = attributes.getNamedItem(attributeName);
                if ((attributeNode != null) &&
                        (anyAttributeValues.contains(attributeNode.getNodeValue()))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Only the first child is read, so text split by a comment yields just its first piece, and an
     * element whose first child is another element gives null because element node values are
     * null.
     */
    public static String getNodeText(Node node) {
        return ((node != null) && (node.getFirstChild() != null) &&
                (node.getFirstChild().getNodeValue() != null)) ?
                node.getFirstChild().getNodeValue().trim() : null;
    }

    /**
     * A missing attribute gives null, because parseInt(null) throws NumberFormatException, which
     * is caught; " 12 " also gives null since parseInt does not trim.
     */
    public static Integer getIntAttribute(Node node, String attrName) {
        Integer val = null;
        if ((node != null) && (attrName != null)) {
            try {
                val = Integer.parseInt(getAttribute(node, attrName));
            } catch (NumberFormatException nfe) {
                // Just ignore it
            }
        }
        return val;
    }

    public static String getAttribute(Node node, String attrName) {
        String attr = null;
        if ((node != null) && (attrName != null)) {
            Node attrNode = node.getAttributes().getNamedItem(attrName);
            if (attrNode != null) {
                attr = attrNode.getNodeValue();
            }
        }
        return attr;
    }

}
