/*
 * Drives one online game on carrier SPR against the local score server, with tests run in name
 * order so each picks up the screen the last one left. urls collects every address the game hands
 * to the phone, captured from the emulator's messages. serverCall talks to the server directly to
 * set up or check what it holds. choose and playAndQuit move around the summary and into play. f
 * stops the server, and g starts a new one and checks that a score that failed to send goes out
 * before the next request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Jobs 14-17 on carrier SPR against the score server stand-in: nickname, online scores, rating, lobby and more games. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends PhoneTest {
	/** The URLs the game handed to the phone (MicroEmulator headless reports platformRequest as a message). */
	static final List<String> urls = new Vector<>();

	@BeforeClass
	public static void startOnline() throws Exception {
		// Registered before start, so no URL the game reports is missed.
		Message.addListener((level, title, text, error) -> {
			// Keeps only the text after "URL: ".
			if (text.contains("URL: ")) urls.add(text.substring(text.indexOf("URL: ") + 5));
		});
		start(true, "SPR");
	}

	/** One request to the score server as another client would send it; returns "status text". */
	static String serverCall(String user, String op, String arg) throws Exception {
		// Posts to the same /score path that start writes into the JAD's entry point.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/score").openConnection();
		connection.setDoOutput(true);
		try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
			// A binary body in DataOutputStream order (ints, and UTF strings with a length
			// prefix); only user, op and arg change between calls.
			out.writeInt(90001);
			out.writeUTF(user);
			out.writeInt(1);
			out.writeInt(2);
			out.writeUTF("");
			out.writeInt(0);
			out.writeInt(1);
			out.writeUTF(op);
			out.writeUTF(arg);
		}
		try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
			// The first 18 bytes of the reply are skipped; an int status and a UTF text follow,
			// returned as for example "1 Registered as ACE.".
			in.skipBytes(18);
			return in.readInt() + " " + in.readUTF();
		}
	}

	/** On the summary (27) moves the choice by the given steps (it stays where it was left) and takes it. */
	static void choose(int steps) throws InterruptedException {
		waitForScreen(27);
		// Positive steps press RIGHT, negative ones LEFT, and 0 takes the current choice.
		for (int i = 0; i < Math.abs(steps); i++) {
			press(steps > 0 ? RIGHT : LEFT);
		}
		press(FIRE);
	}

	/** From the summary into play, where the dog earns the points, then "quit to title" (which sends a new best). */
	static void playAndQuit(int steps, int points) throws InterruptedException {
		choose(steps);
		waitForScreen(9);
		// The score is written straight into the static field instead of being earned in play.
		PawGame.score = points;
		quit();
	}

	@Test
	public void a_noNicknameOnTheServerOffersRegistrationAndATakenOneShowsTheServersMessage() throws Exception {
		// ACE is taken by another user before the game asks for it.
		assertEquals("1 Registered as ACE.", serverCall("other", "REGISTERUSER", "ACE"));
		waitForMenu(0);
		press(SOFT_LEFT);
		waitForMenu(1);
		press(SOFT_RIGHT);
		// player1 has no nickname on the server yet, so menu 34 offers registration.
		waitForMenu(34);
		assertEquals("Register a nickname |Play offline |", items());
		press(SOFT_LEFT);
		waitForMenu(35);
		type("ACE");
		press(SOFT_LEFT);
		waitForMenu(36);
		type("PW");
		press(SOFT_LEFT);
		waitForMenu(37);
		assertEquals("The nickname ACE is taken. |", items());
		press(SOFT_LEFT);
		waitForMenu(35);
		// The typed values are kept for another try; underscores are stripped before comparing.
		assertEquals("Nickname: |ACE |Password: |PW |", items().replace("_", ""));
	}

	@Test
	public void b_job14_registersANicknameWithPassword() throws Exception {
		// Three right-key presses clear ACE one letter at a time before REX is typed, and the
		// password PW stays.
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		type("REX");
		press(SOFT_LEFT);
		waitForMenu(36);
		press(SOFT_LEFT);
		waitForMenu(39);
		assertEquals("Registered as REX. |", items());
		assertEquals("REX", new String(PawGame.instance.getNickname(false)));
		// The server now gives REX as player1's nickname.
		assertEquals("1 REX", serverCall("player1", "LookupUserProp", "nickname"));
		press(SOFT_LEFT);
		newDogIntoPlay("BO");
	}

	@Test
	public void c_job15_aNewBestScoreIsSentAndShownInTheServersTable() throws Exception {
		// the first quit after the start only records the summary; the next new best score is sent
		quitToTitle();
		playAndQuit(0, 500);
		waitForMenu(53);
		assertEquals("Your score was sent. |", items());
		// Nothing is left queued after a successful send.
		assertEquals(-1, PawGame.instance.pendingSubmission);
		press(SOFT_LEFT);
		// Seven RIGHT steps from where the choice was left reach the online menu, 45.
		choose(7);
		waitForMenu(45);
		assertEquals("High scores |Rate this game |Recommend |Game lobby |", items());
		press(FIRE);
		waitForMenu(44);
		assertEquals("1. REX - 500 |", items());
		// The line above the table counts the players.
		assertEquals("Players: 1", new String(PawGame.instance.extraLines[0]));
		press(SOFT_RIGHT);
		waitForMenu(45);
	}

	@Test
	public void d_job16_aRatingIsConfirmedAndTheRecommendationsListed() throws Exception {
		press(DOWN, FIRE);
		waitForMenu(40);
		// Ten rating items on this carrier, against five on IPC.
		assertEquals(10, PawGame.instance.currentMenu.getItemLines().length);
		press(DOWN, DOWN, SOFT_LEFT);
		waitForMenu(41);
		// Two DOWNs from the top grade reach 8.
		assertEquals("Your rating: 8 - Very good Thank you! |", items());
		press(SOFT_LEFT);
		waitForMenu(45);
		press(DOWN, DOWN, FIRE);
		waitForMenu(47);
		assertEquals("Recommended games:   Garden Snail Race,Pocket Aquarium,Owl Night Watch,Hamster Maze |", items());
		press(SOFT_RIGHT);
		waitForMenu(45);
	}

	@Test
	public void e_job17_theLobbyAndMoreGamesHandTheirUrlToThePhone() throws Exception {
		press(DOWN, DOWN, DOWN, FIRE);
		// The lobby item hands one URL to the phone and stays on menu 45.
		waitFor(() -> urls.size() == 1, 5000);
		assertEquals("http://127.0.0.1:8765/lobby?game=mydog2", urls.get(0));
		assertEquals(45, PawGame.instance.currentMenuId);
		press(SOFT_RIGHT);
		// Back on the summary, one step right from the online choice opens more games, menu 8.
		choose(1);
		waitForMenu(8);
		press(SOFT_LEFT);
		waitFor(() -> urls.size() == 2, 5000);
		assertEquals("http://127.0.0.1:8765/catalog", urls.get(1));
		waitForScreen(27);
	}

	@Test
	public void f_withTheServerDownEachRequestEndsInItsFailureMenu() throws Exception {
		// Waiting for the process to end makes sure the port is closed before the first request.
		server.destroy();
		server.waitFor();
		// One step left returns to the online choice after the step to more games.
		choose(-1);
		waitForMenu(45);
		press(FIRE);
		// Each request ends in its own failure menu: 43 for high scores, 42 for a rating and 48
		// for recommendations.
		waitForMenu(43);
		assertEquals("The server could not be reached. |", items());
		press(SOFT_LEFT);
		waitForMenu(45);
		press(DOWN, FIRE);
		waitForMenu(40);
		press(SOFT_LEFT);
		waitForMenu(42);
		press(SOFT_LEFT);
		waitForMenu(45);
		press(DOWN, DOWN, FIRE);
		waitForMenu(48);
		press(SOFT_LEFT);
		waitForMenu(45);
		press(SOFT_RIGHT);
	}

	@Test
	public void g_aScoreNotSentIsResentBeforeTheNextRequest() throws Exception {
		playAndQuit(3, 900);
		waitForMenu(54);
		assertEquals("Your score could not be sent. |", items());
		// The failed score, 900, is held in pendingSubmission.
		assertEquals(900, PawGame.instance.pendingSubmission);
		press(SOFT_LEFT);
		// the server is back (a real one keeps its nicknames)
		startServer();
		// The new server process has no nicknames, so REX is registered again for player1.
		serverCall("player1", "REGISTERUSER", "REX");
		choose(7);
		waitForMenu(45);
		press(FIRE);
		waitForMenu(44);
		// The high-score request first sends the held 900, so it appears in the table and
		// pendingSubmission returns to -1.
		assertEquals("1. REX - 900 |", items());
		assertEquals(-1, PawGame.instance.pendingSubmission);
	}
}
