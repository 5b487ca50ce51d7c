package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 8 (pause menu), 9 (save, quit and continue) and 18 (interruption), and the save and load rules; on an online
 * build where the player chose to play offline.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends PhoneTest {
	static PawGame game;
	static MIDletAccess phone;

	@BeforeClass
	public static void startOnline() throws Exception {
		game = start(true, "SPR");
		// Lets the test pause and start the app as the phone does on an interruption.
		phone = MIDletBridge.getMIDletAccess();
	}

	/** Job 18 on a timed menu: the sound question gives way to the "paused" screen (its countdown stops); 5 resumes. */
	@Test
	public void a1_interruptionOnTheSoundQuestionShowsThePausedScreen() throws Exception {
		waitForMenu(0);
		press(SOFT_LEFT);
		waitForMenu(1);
		phone.pauseApp();
		waitFor(() -> game.currentState() == 12 && game.currentMenuId == 2, 5000);
		// Read while paused, to be matched against the question after 5.
		Object countdown = field(game, "countdown");
		phone.startApp();
		// Past 2 s the paused screen is still up: it does not resume by itself.
		Thread.sleep(2500);
		assertEquals(2, game.currentMenuId);
		assertEquals("Press 5 to continue |", items());
		press(5);
		waitForMenu(1);
		assertEquals("Turn the sound on? (" + countdown + ") |", items());
		press(SOFT_RIGHT);
		waitForMenu(34);
		press(DOWN, SOFT_LEFT);
		newDogIntoPlay("REX");
	}

	/** Job 18 in play: the pause menu opens; continuing goes back to play without counting the time away. */
	@Test
	public void a2_interruptionInPlayOpensThePauseMenu() throws Exception {
		long before = PawGame.gameTime;
		phone.pauseApp();
		waitForMenu(49);
		assertEquals(7, game.currentState());
		phone.startApp();
		Thread.sleep(2000);
		assertEquals(49, game.currentMenuId);
		press(FIRE);
		waitForScreen(9);
		assertEquals("Items", new String((char[]) game.leftLabel));
		assertEquals("Menu", new String((char[]) game.rightLabel));
		// At 3x, the 2 s sleep alone would add 6000 ms if it were counted.
		assertTrue(PawGame.gameTime - before < 3 * 2000);
	}

	/** Job 8 (continue: a2): sound, help and quit to title (asked first) leading to the summary. */
	@Test
	public void b_pauseMenu() throws Exception {
		press(SOFT_RIGHT);
		waitForMenu(49);
		// Sound is off because the question in a1 was answered no.
		assertEquals("Continue |Sound: Off |Help |Quit to title |", items());
		press(DOWN, FIRE);
		waitFor(() -> items().contains("Sound: On"), 5000);
		assertTrue(game.soundOn);
		assertEquals(1, game.currentMenu.getIndex());
		press(DOWN, FIRE);
		waitForMenu(51);
		press(SOFT_RIGHT);
		waitForMenu(49);
		// Quit asks first (menu 50): SOFT_RIGHT declines, SOFT_LEFT accepts.
		press(DOWN, DOWN, DOWN, FIRE);
		waitForMenu(50);
		press(SOFT_RIGHT);
		waitForMenu(49);
		press(DOWN, DOWN, DOWN, FIRE);
		waitForMenu(50);
		press(SOFT_LEFT);
		waitForScreen(27);
	}

	/** Job 9: quit with the dog paused; the next start welcomes the same dog back, with the time away counted. */
	@Test
	public void c_quitStoresTheDogAndTheNextStartWelcomesItBack() throws Exception {
		press(LEFT, FIRE);
		waitForMenu(15);
		press(SOFT_LEFT);
		waitForMenu(20);
		assertEquals("Pause REX |Leave REX awake |", items());
		// Taken before the press, so away falls short of the true gap and 3 * away is a floor.
		long quit = System.currentTimeMillis();
		press(FIRE);
		long saved = PawGame.gameTime;
		Thread.sleep(1000);
		long away = System.currentTimeMillis() - quit;
		Object again = restart();
		// A new instance, so its fields are read by name.
		waitFor(() -> (Integer) field(again, "currentMenuId") == 1 && state(again) == 5, 15000);
		// the options came back first: no language question, the sound still on
		assertEquals(0, field(again, "languageIndex"));
		assertEquals(true, field(again, "soundOn"));
		DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
		keys.keyPressed(-7);
		waitFor(() -> (Integer) field(again, "currentMenuId") == 34, 15000);
		keys.keyPressed(-2);
		keys.keyPressed(-6);
		waitFor(() -> state(again) == 9 && (Integer) field(again, "pendingEvents") == 0, 15000);
		keys.keyPressed('5');
		waitFor(() -> state(again) == 8 && (Integer) field(again, "screenId") == 27, 15000);
		assertEquals("REX", new String((char[]) field(again, "dogName")));
		// 0 means a paused dog that waited, as in d2.
		assertEquals((byte) 0, field(again, "resumeStatus"));
		long counted = (Long) field(again, "gameTime") - saved;
		// The counted time lies between 3x the known gap and 3x all the time since quit, plus 1000
		// ms of slack.
		assertTrue(counted >= 3 * away && counted < 3 * (System.currentTimeMillis() - quit) + 1000);
	}

	/** The game record keeps the dog, its owner, points, unlocks, room, records and items; names keep ten letters. */
	@Test
	public void d1_gameRecordRoundTrip() throws Exception {
		// Twelve letters go in; ten are kept.
		PawGame.dogName = "ABCDEFGHIJKL".toCharArray();
		PawGame.playerName = "ANN".toCharArray();
		PawGame.score = 1234;
		PawGame.bestScore = 1000;
		PawGame.bonusMeter = 77;
		GameScreen.unlockedFlags[3] = true;
		// saved while the shop (6) is shown: the room kept is the play room
		PawGame.player.advance = 4;
		PawGame.player.shownRoom = 6;
		PawGame.session.bestScores[2] = 500;
		PawGame.session.bestMoves[1] = 3;
		PawGame.session.bestTimes[5] = 42;
		game.bestScores[9] = 1500;
		// The expected copy is kept apart from the array the load writes.
		short[] items = Actor.animFrames[0].clone();
		items[1] = 7;
		Actor.animFrames[0] = items.clone();
		byte[] saved = save();
		PawGame.dogName = "Rex".toCharArray();
		PawGame.playerName = new char[0];
		// Everything is cleared so each value read back comes from the record.
		PawGame.score = PawGame.bestScore = PawGame.bonusMeter = 0;
		GameScreen.unlockedFlags[3] = false;
		PawGame.player.advance = 0;
		PawGame.session.bestScores[2] = PawGame.session.bestMoves[1] = PawGame.session.bestTimes[5] = 0;
		game.bestScores[9] = 0;
		Actor.animFrames[0][1] = 0;
		load(saved);
		assertEquals("ABCDEFGHIJ", new String(PawGame.dogName));
		assertEquals("ANN", new String(PawGame.playerName));
		assertEquals(1234, PawGame.score);
		assertEquals(1000, PawGame.bestScore);
		assertEquals(77, PawGame.bonusMeter);
		assertTrue(GameScreen.unlockedFlags[3]);
		assertEquals(4, PawGame.player.advance);
		assertEquals(500, PawGame.session.bestScores[2]);
		assertEquals(3, PawGame.session.bestMoves[1]);
		assertEquals(42, PawGame.session.bestTimes[5]);
		assertEquals(1500, game.bestScores[9]);
		assertArrayEquals(items, Actor.animFrames[0]);
	}

	/** Time away runs 3x: a paused dog waited (0), one left awake lived on (1), a pause over an hour ran out (2). */
	@Test
	public void d2_timeAwayOnLoad() throws Exception {
		long hour = 3600000L;
		assertResume(true, 10 * 60000L, 0);
		assertResume(false, 10 * 60000L, 1);
		assertResume(true, 2 * hour, 2);
		// a clock set back counts nothing
		assertResume(false, -hour, 1);
	}

	private static void assertResume(boolean paused, long away, int status) throws Exception {
		PawGame.paused = paused;
		// A fixed base, so the counted time is the rise over it.
		PawGame.gameTime = 5000000L;
		byte[] saved = save();
		// the save time is the long after the unlock flags
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
		in.readUTF();
		for (int n = in.readInt(); n > 0; n--) {
			in.readUTF();
			in.readInt();
		}
		in.readUTF();
		in.skipBytes(4 + 1 + 40 + 12 + GameScreen.unlockedFlags.length);
		// The read offset is the number of bytes used so far.
		int at = saved.length - in.available();
		// A negative away puts the save time in the future.
		long savedAt = System.currentTimeMillis() - away;
		for (int i = 0; i < 8; i++) {
			// Big-endian, as DataOutputStream writes: the shift is 56 - 8 * i, so i = 0 takes the
			// top byte.
			saved[at + i] = (byte) (savedAt >> 56 - 8 * i);
		}
		load(saved);
		long counted = PawGame.gameTime - 5000000L;
		assertEquals(status, game.resumeStatus);
		if (away < 0) {
			assertEquals(0, counted);
		} else {
			assertTrue(counted >= 3 * away && counted < 3 * away + 3000);
		}
	}

	private static byte[] save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.saveState(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static void load(byte[] saved) {
		game.loadState(new DataInputStream(new ByteArrayInputStream(saved)));
	}

	static int state(Object game) {
		return ((int[]) field(game, "stateStack"))[(Integer) field(game, "stackTop")];
	}
}
