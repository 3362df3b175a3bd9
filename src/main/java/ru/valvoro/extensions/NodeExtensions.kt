package ru.valvoro.extensions

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node
import org.w3c.dom.NodeList

// XPath helpers over DOM nodes. Every expression is evaluated with the receiver as the context
// node, so relative paths ("AdSystem", "@id") start at it.

// The first node the expression selects, or null when it selects none.
fun Node.atXPath(expression: String): Node? =
    XPathFactory.newInstance().newXPath().evaluate(expression, this, XPathConstants.NODE) as Node?

// Every node the expression selects, in document order; empty when none.
fun Node.xpath(expression: String): List<Node> {
    val nodes = XPathFactory.newInstance().newXPath().evaluate(expression, this, XPathConstants.NODESET) as NodeList
    return (0 until nodes.length).map { nodes.item(it) }
}

// The text content of the node (an attribute's value, an element's text), untrimmed.
fun Node.text(): String? = textContent

// The trimmed text content read as a number, or null when it is not one.
val Node.number: Double?
    get() = textContent?.trim()?.toDoubleOrNull()
