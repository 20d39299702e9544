/*
 * Generates a RACF passticket for a user and application ID through IRRPassTicket, optionally
 * prepending a native library directory to java.library.path first, and logs any generation
 * failure before rethrowing it.
 */
package com.ibm.urbancode.zos.jes.passticket;

import com.ibm.eserver.zos.racf.IRRPassTicket;
import com.ibm.eserver.zos.racf.IRRPassTicketGenerationException;
import com.ibm.urbancode.zos.jes.Logger;

import java.io.File;

public class PassTicketGenerator {
  private static final String JAVA_LIBRARY_PATH = "java.library.path";


  private static final String SAF_RC_8_RACF_RC_8_RACF_RSN_16 = "SafRc=8, racfRc=8 racfRsn=16";


  public static String generate(String pUserid, String pPathToLib, String pPpticketapplid) throws Exception {
    try {
      Logger.getDefault().writeLog("Generating passticket.");
      // An empty path leaves java.library.path unchanged; a null path throws NullPointerException
      // here.
      if (!pPathToLib.isEmpty())
        addToJavaLibraryPath(pPathToLib);
      IRRPassTicket racfPassTicket = new IRRPassTicket();
      // The user ID is upper-cased first, so "ibmuser" and "IBMUSER" both pass "IBMUSER".
      return racfPassTicket.generate(pUserid.toUpperCase(), pPpticketapplid);
     } catch (IRRPassTicketGenerationException e) {
       Logger.getDefault().writeError("Failed to generate passticket for user(" + pUserid + ") applid(" + pPpticketapplid + ")");
      // Only exception text equal to this code string, ignoring case, is reported as an
      // authorization failure.
      if (SAF_RC_8_RACF_RC_8_RACF_RSN_16.equalsIgnoreCase(e.toString())) {
        Logger.getDefault().writeError("Not authorized to use passticket.");
      } else {
        Logger.getDefault().writeError("See the 'Return and reason codes' section of the R_GenSec chapter in z/OS Security Server RACF Callable Services book");
      }
      // Rethrown after logging so the caller still sees the failure.
      throw e;
     }
  }

  // Prepends the given directory to the java.library.path system property.
  private static void addToJavaLibraryPath(String pPathToLib) {
    System.setProperty(JAVA_LIBRARY_PATH, pPathToLib + File.pathSeparator + System.getProperty(JAVA_LIBRARY_PATH));
  }
}
