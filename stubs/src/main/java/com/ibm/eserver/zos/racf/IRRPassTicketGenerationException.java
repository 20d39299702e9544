/*
 * STAND-IN for RACF's PassTicket failure, which can be had only on z/OS. It carries the SAF
 * return code and the RACF return and reason codes.
 */
package com.ibm.eserver.zos.racf;

public class IRRPassTicketGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int safRc;
	private final int racfRc;
	private final int racfRsn;

	public IRRPassTicketGenerationException(int safRc, int racfRc, int racfRsn) {
		this.safRc = safRc;
		this.racfRc = racfRc;
		this.racfRsn = racfRsn;
	}

	@Override
	public String toString() {
		return "SafRc=" + safRc + ", racfRc=" + racfRc + " racfRsn=" + racfRsn;
	}
}
