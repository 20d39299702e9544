/*
 * Trims a z/OS deployment manifest by dropping each PDS member whose identification data matches
 * the copy already recorded in the target resource's inventory. calculate fetches the inventory
 * artifacts that intersect the component version and parses the manifest XML. For each member, it
 * builds one map from the manifest and one from the inventory record, then compares them.
 * Identical members are removed from the manifest, and for the v2 package format their files are
 * also deleted from the working directory. The manifest file is rewritten only when at least one
 * member was removed.
 */
package com.ibm.urbancode.zos.common

import com.torrotix.air.plugin.inputs.DeployPackageInputs
import com.torrotix.ud.client.ResourceClient
import com.ibm.urbancode.zos.common.util.Console
import com.ibm.urbancode.zos.common.util.DeploymentConstants
import com.ibm.urbancode.zos.common.util.ExitCodes
import com.ibm.torrotix.zos.common.XmlNodeToStringConvertor
import com.ibm.urbancode.zos.common.util.FileHelper
import com.ibm.urbancode.zos.common.util.UdClientHelper
import com.ibm.urbancode.zos.xml.utils.ManifestVersion

import groovy.json.JsonSlurper

import java.text.SimpleDateFormat

import org.codehaus.jettison.json.JSONArray

/** 
* This class does a comparison of the artifacts in the manifest file
* and the version artifacts in the target resource, and removes any artifact in the 
* manifest if it identical to the ones in the inventory.
*/
class IncrementalManifestCalculator {	
	/** Calculate and remove any artifacts that are identical with inventory version.
	 * Compare the version identification map with inventory artifact to see if artifact is identical
	 */
	public static void calculate(DeployPackageInputs pluginInputs, String manifestFilePath, def componentVersionWorkingDir) {
		Console.printActionTitle("Calculate delta deployment using inventory status:")
		
		// Inventory is fetched before the manifest path is checked, so a missing manifest still
		// costs one server call.
		def artifacts = getIntersectArtifactsInTargetResource(pluginInputs)
		
		File manifestFile = new File(manifestFilePath)
		if (!manifestFile.isFile()) {
			throw new IllegalArgumentException("${manifestFilePath} not found.")
		}
		
		boolean isNewPackageFormat = ManifestVersion.isV2(manifestFilePath)
		Node manifest = new XmlParser().parse(manifestFile)
		
		// Only containers of the PDS container type are examined; other containers pass through
		// unchanged.
		def allAddDatasetsContainers = manifest.container.findAll { node -> node.@type == DeploymentConstants.PDS_CONTAINER_TYPE }
		
		boolean isDeltaApplied = false
		for (container in allAddDatasetsContainers) {
			for (resource in container.resource) {
				// Matches on container name plus member name, and only for inventory files typed
				// PDSMember; the first match wins.
				def artifact = artifacts.find {it.file.zosContainerType == 'PDSMember' && it.containerName == container.@name && it.name == resource.@name }
				
				if (artifact == null) {
					println("        ${container.@name}(${resource.@name}) is not found in inventory.")
				}
				else {
					def versionIdMap = [:]
					
					if (resource.@lastModifiedTimestamp) {	
						// The manifest holds the timestamp as text, so it is converted to match
						// the inventory's numeric lastModified; if it cannot be parsed, the raw
						// string is kept and will not compare equal.
						def longLastModified = convertDateStringToLong(resource.@lastModifiedTimestamp)
						versionIdMap.put('lastModifiedTimestamp', longLastModified)
					}

					if (resource.property) {
						for (property in resource.property) {
							// Only SYS.id.-prefixed properties count toward identity; other
							// properties are ignored.
							if (property.@name.startsWith('SYS.id.')) {
								versionIdMap.put(property.@name, property.@value)
							}
						}
					}
					
					def inventoryIdMap = [:]
										
					if (artifact.file.lastModified) {
						inventoryIdMap.put('lastModifiedTimestamp', artifact.file.lastModified)
					}
					
					if (artifact.file.userAttributes && artifact.file.userAttributes.zOSCustomerPropertiesKey) {
						for (property in artifact.file.userAttributes.zOSCustomerPropertiesKey) {
							if (property.key.startsWith('SYS.id.')) {
								inventoryIdMap.put(property.key, property.value)
							}
						}
					}
					def identical = true
					// this is to handle the situation when the artifacts does not have any of the identification properties
					if (versionIdMap.size() == 0) {
						identical = false
					}
					else if (versionIdMap.size() != inventoryIdMap.size()) {
						identical = false
					}
					else {
						// With equal sizes, every manifest key must exist in the inventory with an
						// equal value.
						for (property in versionIdMap) {
							def name = property.getKey()
							def value = property.getValue()
							def invValue = inventoryIdMap.get(name)
							if (invValue != value) {
								identical = false
								break
							}
						}
					}
					
					if (identical) {
						println("        ${container.@name}(${resource.@name}) is identical with inventory version ${artifact.version.name}. Skip deploy for this artifact.")
						container.remove(resource)
						if (isNewPackageFormat) {
							def identicalFile = new File("${componentVersionWorkingDir}/${container.@name}/${resource.@name}")
							if(!identicalFile.delete()){
								println "Failed to delete identical file ${identicalFile} for Inventory Delta Deploy"
								// The process stops with exit code 8 rather than leaving a file
								// whose manifest entry is already gone.
								System.exit(ExitCodes.CODE_8)
							}	
						}
						isDeltaApplied = true
					}
					else {
						println("        ${container.@name}(${resource.@name}) is different with inventory version ")
					}
				}
			}
			// A container left with no members is removed so the rewritten manifest has no empty
			// containers.
			if (container.resource.size() == 0) {
				manifest.remove(container)
			}
		}
		if (isDeltaApplied) {
			String outputXml = XmlNodeToStringConvertor.convert(manifest)
			FileHelper.writeStringToFile(outputXml, manifestFilePath)
		}
	}	
	
	/**
	 * Fetches the inventory artifacts of the target resource that intersect with the component version.
	 */
	private static def getIntersectArtifactsInTargetResource(DeployPackageInputs pluginInputs) {
		ResourceClient resourceClient = UdClientHelper.getResourceClient()
		JSONArray inventoryArtifacts = resourceClient.intersectArtifactsInTargetResource(pluginInputs.getResourceId(), pluginInputs.getComponentId(), pluginInputs.getVersionId())
		
		JsonSlurper jsonSlurper = new JsonSlurper()
		// The Jettison array is reparsed into plain lists and maps so calculate can navigate
		// fields like file.lastModified with property syntax.
		return jsonSlurper.parseText(inventoryArtifacts.toString())
	}
	
	/**
	 * Converts a date time string to long. If the date is invalid, return the value that was passed in
	 */
	private static def convertDateStringToLong(String dateString) {
		// Plain epoch milliseconds are tried first; the yyyy/MM/dd HH:mm:ss format, parsed in the
		// default time zone, is the fallback.
		Long timestamp = null
		try {
			timestamp = Long.parseLong(dateString)
		}
		catch (Exception e) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				Date date = formatter.parse(dateString.trim())
				timestamp = date.getTime()
			}
			catch (Exception e2) {
				// unable to parse value
			}
		}
		
		if (timestamp) {
			return timestamp
		}
		else {
			return dateString
		}
	}
}
