/*
 * Paths in the working directory that the system property deploy.working.dir names.
 */
package com.ibm.urbancode.zos.common.util

public class DeploymentFilesHelper {

	public static String getVersionDirPathInWorkingDir(String versionName, String resourceId) {
		return System.getProperty('deploy.working.dir') + File.separator + resourceId + File.separator + versionName
	}
}
