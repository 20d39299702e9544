/*
 * Tells the package format of a manifest from the version attribute of its root element.
 */
package com.ibm.urbancode.zos.xml.utils

public class ManifestVersion {

	/**
	 * True for version 2, the package format whose members are files under the working directory.
	 */
	public static boolean isV2(String manifestFilePath) {
		String version = new XmlParser().parse(new File(manifestFilePath)).@version
		return version ==~ /2(\.\d+)*/
	}
}
