/*
 * A deployment package manifest, read from its file, telling which kinds of artifacts it holds.
 */
package com.ibm.urbancode.zos.deploy.xml.utils

public class PackageManifest {

	private final List<String> containerTypes

	public PackageManifest(String manifestFilePath) {
		Node manifest = new XmlParser().parse(new File(manifestFilePath))
		containerTypes = manifest.depthFirst().findAll { it.name() == 'container' }.collect { it.@type }
	}

	public boolean hasDataset() {
		return containerTypes.any { 'PDS'.equalsIgnoreCase(it) || 'SEQUENTIAL'.equalsIgnoreCase(it) }
	}

	public boolean hasHFSFile() {
		return containerTypes.contains('directory')
	}
}
