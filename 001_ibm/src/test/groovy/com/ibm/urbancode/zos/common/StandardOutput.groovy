package com.ibm.urbancode.zos.common

/**
 * What a block of test code prints on standard output.
 */
class StandardOutput {

	static String capture(Closure block) {
		PrintStream original = System.out
		ByteArrayOutputStream bytes = new ByteArrayOutputStream()
		System.setOut(new PrintStream(bytes, true))
		try {
			block()
		} finally {
			System.setOut(original)
		}
		return bytes.toString()
	}
}
