/*
 * Turns a parsed manifest node back into indented XML text, with its attributes, nesting and text,
 * so that XmlParser reads it back to the same tree.
 */
package com.ibm.torrotix.zos.common

import groovy.xml.XmlNodePrinter

public class XmlNodeToStringConvertor {

	public static String convert(Node node) {
		StringWriter writer = new StringWriter()
		new XmlNodePrinter(new PrintWriter(writer)).print(node)
		return writer.toString()
	}
}
