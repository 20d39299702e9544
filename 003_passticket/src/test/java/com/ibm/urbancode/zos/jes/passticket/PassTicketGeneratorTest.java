/*
 * Drives PassTicketGenerator.generate with DEPLOY1 as the only permitted user. Standard error is
 * captured in a buffer so the logged messages can be checked. The java.library.path property is
 * restored after each test, because a non-empty path argument prepends that path to it.
 */
package com.ibm.urbancode.zos.jes.passticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.eserver.zos.racf.IRRPassTicketGenerationException;

public class PassTicketGeneratorTest {

  private final PrintStream originalErr = System.err;
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private String originalLibraryPath;

  @Before
  public void setUp() {
    // Saved before any test changes it, so tearDown can put it back and the assertions can compare
    // against it.
    originalLibraryPath = System.getProperty("java.library.path");
    // IRRPassTicket upper-cases this list and then matches the user id exactly. So "deploy1"
    // succeeding shows the id is upper-cased before the call.
    System.setProperty("racf.passticket.users", "DEPLOY1");
    // Auto-flush makes each logged line appear in the buffer as soon as it is written.
    System.setErr(new PrintStream(err, true));
  }

  @After
  public void tearDown() {
    System.setErr(originalErr);
    System.setProperty("java.library.path", originalLibraryPath);
    System.clearProperty("racf.passticket.users");
  }

  @Test
  public void permittedUserGetsTicketUnderUpperCasedId() throws Exception {
    assertTrue(PassTicketGenerator.generate("deploy1", "", "CICSAPPL").matches("[A-Z0-9]{8}"));
    // An empty library path argument leaves the property unchanged.
    assertEquals(originalLibraryPath, System.getProperty("java.library.path"));

    PassTicketGenerator.generate("DEPLOY1", "/usr/lib/racf", "CICSAPPL");
    // A non-empty path is prepended, joined by File.pathSeparator.
    assertEquals("/usr/lib/racf" + File.pathSeparator + originalLibraryPath, System.getProperty("java.library.path"));
  }

  @Test
  public void refusedUserIsLoggedAsNotAuthorizedAndRethrown() throws Exception {
    try {
      PassTicketGenerator.generate("guest", "", "CICSAPPL");
      fail();
    } catch (IRRPassTicketGenerationException e) {
      // Reason 16 is IRRPassTicket's code for a user that is not in the permitted list.
      assertEquals("SafRc=8, racfRc=8 racfRsn=16", e.toString());
    }
    assertTrue(err.toString().contains("Failed to generate passticket for user(guest) applid(CICSAPPL)"));
    assertTrue(err.toString().contains("Not authorized to use passticket."));
  }

  @Test
  public void otherFailureIsLoggedWithReferenceHint() throws Exception {
    try {
      // The applid has 9 characters, more than the 8 allowed, so IRRPassTicket fails with reason 4
      // rather than 16. The log should then carry the reference hint and not the not-authorized
      // line.
      PassTicketGenerator.generate("DEPLOY1", "", "APPLID123");
      fail();
    } catch (IRRPassTicketGenerationException e) {
      assertTrue(err.toString().contains("'Return and reason codes' section"));
      assertFalse(err.toString().contains("Not authorized"));
    }
  }
}
