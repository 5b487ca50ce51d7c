package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14 and 16 on a carrier other than SPR/NXT/CNG/IPC: the cancelled lookup and the rating confirmation. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineOtherCarrierTest extends PhoneTest {
	@BeforeClass
	public static void startOnline() throws Exception {
		start(true, "ABC");
	}

	@Test
	public void a_aCancelledLookupSaysOnlinePlayIsNotAvailable() throws Exception {
		// a server that takes the request and never answers
		server.destroy();
		server.waitFor();
		// A socket on the freed port accepts the connection but never answers, so the lookup can
		// only end by being cancelled.
		try (ServerSocket silent = new ServerSocket(port)) {
			waitForMenu(0);
			press(SOFT_LEFT);
			waitForMenu(1);
			press(SOFT_RIGHT);
			waitForMenu(32);
			// The right soft key cancels the lookup.
			press(SOFT_RIGHT);
			waitForMenu(38);
			assertEquals("Online play is not available now. |", items());
		}
		press(SOFT_LEFT);
		newDogIntoPlay("BO");
	}

	@Test
	public void b_aRatingIsConfirmedWithItsGrade() throws Exception {
		// A server again, for the rating.
		startServer();
		quitToTitle();
		OnlineTest.choose(7);
		waitForMenu(45);
		press(DOWN, FIRE);
		waitForMenu(40);
		press(DOWN, SOFT_LEFT);
		waitForMenu(41);
		// On this carrier the second grade from the top is 9.
		assertEquals("Your rating: 9 - Great Thank you! |", items());
	}
}
