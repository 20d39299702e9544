/*
 * The inputs of a deploy step.
 */
package com.torrotix.air.plugin.inputs

public class DeployPackageInputs {

	String resourceId
	String componentId
	String versionId
}
