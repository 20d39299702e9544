/*
 * Rewrites a rollback manifest XML file in place so that a container listed under both created and
 * updated appears only under updated. Container names from both sections are collected
 * upper-cased. For each name found in both sets, the created container nodes are removed and their
 * resources are re-added as new resource nodes under the matching updated container. The changed
 * tree is then written back to the same path.
 */
package com.ibm.torrotix.zos.common

import com.ibm.urbancode.zos.common.util.FileHelper

class PdsResourcesMerger {

				public static void mergeCreatesAndUpdatesOfSamePds(String rollbackManifestFilePath){
								File rollbackManifestFile = new File(rollbackManifestFilePath)
								if (!rollbackManifestFile.isFile()) {
												throw new IllegalArgumentException("${rollbackManifestFilePath} not found.")
								}
								Node manifest = new XmlParser().parse(rollbackManifestFile)
								//make a hashset for pds's included in updates
								Set<String> updatesPDSSet = new HashSet<String>()
								//make a hashset for pds's that were created
								Set<String> createsPDSSet = new HashSet<String>()
								// Upper-casing makes the match between created and updated names
								// case-insensitive; findAll is used only to fill the set.
								manifest.created.container.findAll { node -> createsPDSSet.add(node.@name.toUpperCase())}

								//Are there any pdss that were created and updated? Record the resource names in both operations
								//drop the node that was created and create one that will just be added to the update
								manifest.updated.container.findAll { node -> updatesPDSSet.add(node.@name.toUpperCase())}
								for (String createsDS in createsPDSSet){
												if(updatesPDSSet.contains(createsDS)){
																//for this datasets name remove the created one and store the resource names/types in a map
																def myContainer=null
																// Every created container matching the name is
																// detached, and myContainer keeps the last one
																// found, whose resources are moved.
																manifest.created.container.findAll { node -> node.@name.toUpperCase() == createsDS}.each{ foundNode ->
																				myContainer = foundNode
																				foundNode.parent().remove(foundNode)
																}
																//add the resources to the pds that is labeled to be updated
																Map resourceMap = new HashMap()
																// Keyed by resource name, so two resources with the
																// same name keep only the last type seen.
																myContainer.resource.findAll(){ resourceNode ->
																				resourceMap.put(resourceNode.@name,resourceNode.@type)
																}
																resourceMap.each{ resourceName,resourceType->
																				Node resourceNode = new NodeBuilder().resource(name: resourceName, type: resourceType)
																				// Each rebuilt resource node is appended to an
																				// updated container whose upper-cased name equals
																				// createsDS.
																				manifest.updated.container.find { node -> if(node.@name.toUpperCase() == createsDS) return node.append(resourceNode)}
																}
												}
								}
								// Serialization happens after all merges and overwrites the
								// manifest file that was read.
								String xmlString = XmlNodeToStringConvertor.convert(manifest)
								FileHelper.writeStringToFile(xmlString, rollbackManifestFilePath )
				}
}
