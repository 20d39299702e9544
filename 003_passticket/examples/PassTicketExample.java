import com.ibm.eserver.zos.racf.IRRPassTicketGenerationException;
import com.ibm.urbancode.zos.jes.passticket.PassTicketGenerator;

/**
 * Generates a PassTicket for a permitted user, then shows the refusal for another one.
 * Run: java -cp 003_passticket/target/classes:stubs/target/classes -Dracf.passticket.users=DEPLOY1
 *      003_passticket/examples/PassTicketExample.java
 */
public class PassTicketExample {

	public static void main(String[] args) throws Exception {
		System.out.println("PassTicket for deploy1: " + PassTicketGenerator.generate("deploy1", "", "CICSAPPL"));
		try {
			PassTicketGenerator.generate("guest", "", "CICSAPPL");
		} catch (IRRPassTicketGenerationException e) {
			System.out.println("guest refused: " + e);
		}
	}
}
