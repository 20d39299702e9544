/*
 * Step output on standard output: a title for each action, then what the action prints.
 */
package com.ibm.urbancode.zos.common.util

public class Console {

	public static void printActionTitle(String title) {
		println title
	}

	public static void printProcessOutput(String output) {
		println output
	}
}
