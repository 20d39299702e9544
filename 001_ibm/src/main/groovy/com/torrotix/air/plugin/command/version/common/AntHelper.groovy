/*
 * Ant tasks that the version commands run.
 */
package com.torrotix.air.plugin.command.version.common

public class AntHelper {

	public static void untar(String destDir, String tarFile) {
		new AntBuilder().untar(src: tarFile, dest: destDir)
	}
}
