/*
 * Exit codes with which a deploy step ends the process.
 */
package com.ibm.urbancode.zos.common.util

public class ExitCodes {

	public static final int CODE_8 = 8
}
