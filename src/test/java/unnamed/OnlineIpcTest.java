/*
 * Drives one online game on carrier IPC against the local score server, with tests run in name
 * order so each continues from the screen the last one left. a registers REX for player1 before
 * the game looks, b plays to 300 and answers the send question, and c rates the game from the menu
 * b leaves open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14-16 on carrier IPC: a nickname the server knows, the question before a score is sent, five grades. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineIpcTest extends PhoneTest {
	@BeforeClass
	public static void startOnline() throws Exception {
		start(true, "IPC");
	}

	@Test
	public void a_job14_theNicknameIsLookedUpOnTheServer() throws Exception {
		// Registered from outside the game, as another client would, before the game's lookup.
		OnlineTest.serverCall("player1", "REGISTERUSER", "REX");
		waitForMenu(0);
		press(SOFT_LEFT);
		waitForMenu(1);
		press(SOFT_RIGHT);
		waitForMenu(33);
		assertEquals("Play as REX |Play offline |", items());
		press(SOFT_LEFT);
		newDogIntoPlay("BO");
		assertEquals("REX", new String(PawGame.instance.getNickname(false)));
		assertFalse(PawGame.instance.cancelled);
	}

	@Test
	public void b_job15_theScoreIsSentOnlyAfterAsking() throws Exception {
		quitToTitle();
		OnlineTest.playAndQuit(0, 300);
		waitForMenu(52);
		assertEquals("Send your score online? |", items());
		// Stays -1 because nothing is queued until the player agrees to send.
		assertEquals(-1, PawGame.instance.pendingSubmission);
		press(SOFT_LEFT);
		waitForMenu(53);
		press(SOFT_LEFT);
		OnlineTest.choose(7);
		waitForMenu(45);
		assertEquals("High scores |Rate this game |", items());
	}

	@Test
	public void c_job16_fiveGradesAndTheChosenOneConfirmed() throws Exception {
		press(DOWN, FIRE);
		waitForMenu(40);
		assertEquals("5 - Great |4 - Good |3 - OK |2 - Poor |1 - Bad |", items());
		// Two DOWNs from "5 - Great" reach "3 - OK".
		press(DOWN, DOWN, SOFT_LEFT);
		waitForMenu(41);
		assertEquals("Your rating: 3 - OK Thank you! |", items());
	}
}
