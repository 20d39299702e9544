/*
 * File operations of the deploy steps: writing a manifest back, checking for a file, and
 * emptying a directory while keeping it.
 */
package com.ibm.urbancode.zos.common.util

public class FileHelper {

	public static void writeStringToFile(String content, String filePath) {
		new File(filePath).write(content, DeploymentConstants.ENCODING)
	}

	public static boolean isFileExist(String filePath) {
		return new File(filePath).exists()
	}

	public static void cleanDirectory(String dirPath) {
		new File(dirPath).listFiles()?.each { it.isDirectory() ? it.deleteDir() : it.delete() }
	}
}
