/*
 * STAND-IN for RACF's PassTicket service, which can be had only on z/OS. The ticket is 8
 * characters hashed from the user id, the applid and the current second. Only the users listed
 * in the system property racf.passticket.users (comma-separated, in any case) may have one, and
 * as in RACF a user id matches only in upper case; others get SafRc=8, racfRc=8 racfRsn=16.
 * An empty user id or applid, or one longer than 8 characters,
 * gets SafRc=8, racfRc=8 racfRsn=4.
 */
package com.ibm.eserver.zos.racf;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class IRRPassTicket {

	private static final String TICKET_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public String generate(String userid, String applid) throws IRRPassTicketGenerationException {
		if (userid.isEmpty() || userid.length() > 8 || applid.isEmpty() || applid.length() > 8) {
			throw new IRRPassTicketGenerationException(8, 8, 4);
		}
		String permittedUsers = System.getProperty("racf.passticket.users", "").toUpperCase();
		if (!Arrays.asList(permittedUsers.split("\\s*,\\s*")).contains(userid)) {
			throw new IRRPassTicketGenerationException(8, 8, 16);
		}
		try {
			String seed = userid + "/" + applid + "/" + System.currentTimeMillis() / 1000;
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			StringBuilder ticket = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				ticket.append(TICKET_CHARACTERS.charAt((hash[i] & 0xff) % TICKET_CHARACTERS.length()));
			}
			return ticket.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
