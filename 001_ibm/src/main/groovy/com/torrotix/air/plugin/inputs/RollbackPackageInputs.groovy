/*
 * The inputs of a rollback step.
 */
package com.torrotix.air.plugin.inputs

public class RollbackPackageInputs {

	boolean printLogsEnabled
	String tempDsnPrefix
	String versionName
	String resourceId
	String ispfGatewayBinPath
}
