/*
 * Reads a manifest XML file, removes each root-level container whose type is GENERIC and each
 * inputs element under containers and their resources, then writes the result to a second path.
 * All matches are gathered before any removal, so no loop changes a list it is iterating.
 */
package com.ibm.torrotix.zos.common

import com.ibm.urbancode.zos.common.util.FileHelper

public class GenericInputNodesRemover {
	
	private static final String GENERIC_CONTAINER_TYPE = 'GENERIC'
	
	public static void remove(String manifestFilePath, String manifestFilePath4deploy) {
		File manifestFile = new File(manifestFilePath)
		// Fails before parsing when the path is missing or is a directory.
		if(!manifestFile.isFile()) {
			throw new IllegalArgumentException("${manifestFilePath} not found. Please make sure a Copy or FTP plug-in step is successfully executed before the Deploy plug-in step.")
		}
		Node manifest = new XmlParser().parse(manifestFile)
		
		// The type match is exact and case-sensitive.
		def allGenericContainers = manifest.container.findAll { node -> node.@type == GENERIC_CONTAINER_TYPE }
		def allContainerInputsNodes = manifest.container.inputs
		def allResourceInputsNodes = manifest.container.resource.inputs
		
		for(def genericNode in allGenericContainers) {
			def parent = genericNode.parent()
			parent.remove(genericNode)
		}
		for(def containerInputs in allContainerInputsNodes) {
			def parent = containerInputs.parent()
			parent.remove(containerInputs)
		}
		for(def resourceInputs in allResourceInputsNodes) {
			def parent = resourceInputs.parent()
			parent.remove(resourceInputs)
		}
		
		// The source manifest is only overwritten when both paths are the same.
		String outputXml = XmlNodeToStringConvertor.convert(manifest)
		FileHelper.writeStringToFile(outputXml, manifestFilePath4deploy)
	}
	
}
