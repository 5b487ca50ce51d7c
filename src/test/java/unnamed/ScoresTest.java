package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 (local high scores) and 19 (codes), and the rules of the score table, on an offline build. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends PhoneTest {
	static final String SEEDED = "1. ACE - 100000 |2. DOT - 90000 |3. FOX... - 80000 |4. KIT - 70000 |"
		+ "5. MOS... - 60000 |6. OWL - 40000 |7. PIP - 20000 |8. ROO... - 10000 |9. SKY - 5000 |10. ZED... - 1000 |";
	static PawGame game;

	@BeforeClass
	public static void startOffline() throws Exception {
		game = start(false, "SPR");
		newDog("REX");
	}

	/** Job 19: # and digits in play: #2274 gives 100 points, #7667 takes them all, #8461/#8460 speed time up/back. */
	@Test
	public void a1_codesInPlay() throws Exception {
		int points = PawGame.bonusMeter;
		press(POUND, 2, 2, 7, 4);
		waitFor(() -> PawGame.bonusMeter == points + 100, 2000);
		press(POUND, 8, 4, 6, 1);
		// 3 is the normal rate, the same 3x that time away runs at.
		waitFor(() -> PawGame.timeMultiplier == 500, 2000);
		press(POUND, 8, 4, 6, 0);
		waitFor(() -> PawGame.timeMultiplier == 3, 2000);
		press(POUND, 7, 6, 6, 7);
		waitFor(() -> PawGame.bonusMeter == 0, 2000);
	}

	/** Job 19: #3000 forgets the online nickname, also in the stored game. */
	@Test
	public void a2_code3000ResetsTheNickname() throws Exception {
		game.onlineNickname = "NICK".toCharArray();
		press(POUND, 3, 0, 0, 0);
		waitFor(() -> game.getNickname(false).length == 0, 2000);
		// The same layout walked in SaveTest: the nickname string follows the pairs.
		DataInputStream stored = record("game");
		stored.readUTF();
		for (int n = stored.readInt(); n > 0; n--) {
			stored.readUTF();
			stored.readInt();
		}
		assertEquals("", stored.readUTF());
	}

	/** Digits count only after #, a # starts the code again, unknown codes do nothing. */
	@Test
	public void a3_codeRules() throws Exception {
		// Digits without # are ignored, and after an unknown code the extra digits start nothing.
		press(2, 2, 7, 4);
		press(POUND, 1, 2, 3, 4);
		press(POUND, 1, 2, 3, 4, 2, 2, 7, 4);
		Thread.sleep(500);
		// a1's #7667 left it at 0.
		assertEquals(0, PawGame.bonusMeter);
		press(POUND, 2, 2, POUND, 2, 2, 7, 4);
		waitFor(() -> PawGame.bonusMeter == 100, 2000);
	}

	/** Job 12: menu 9 (summary choice "High scores") shows the table seeded ACE...ZEDD, scrolling; OK goes back. */
	@Test
	public void b_highScoreTable() throws Exception {
		quitToTitle();
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		waitForMenu(9);
		assertEquals(SEEDED, items());
		int rows = game.getVisibleRows();
		// Fewer than 10 rows fit, so the table scrolls.
		assertTrue(rows < 10);
		assertTrue(game.isAtTop() && !game.isAtBottom());
		for (int i = 0; i < 12; i++) {
			press(DOWN);
		}
		// 12 presses overshoot; the top row stops at 10 - rows, e.g. 4 when 6 fit, and UP brings
		// it to 3.
		assertEquals(10 - rows, game.getTopRow());
		assertTrue(game.isAtBottom());
		press(UP);
		assertEquals(9 - rows, game.getTopRow());
		press(SOFT_LEFT);
		waitForScreen(27);
	}

	/** Job 12: points (as from a lesson), then quit to title: menu 10 shows them under the player's name and keeps them. */
	@Test
	public void c_newBestScoreEntersTheTable() throws Exception {
		press(RIGHT, FIRE);
		waitForMenu(18);
		// Deletes the old name one letter at a time.
		while (game.inputText.length > 0) {
			press(SOFT_RIGHT);
		}
		type("ANN");
		press(SOFT_LEFT);
		waitForScreen(27);
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, FIRE);
		waitForScreen(9);
		// 2000 beats ZED's 1000 in tenth place.
		int score = PawGame.score = 2000;
		quit();
		waitForMenu(10);
		assertEquals(SEEDED.substring(0, SEEDED.indexOf("10.")) + "10. ANN - " + score + " |", items());
		assertEquals(score, PawGame.bestScore);
		DataInputStream stored = record("game");
		stored.readUTF();
		// The count is skipped; nine pairs pass before the tenth, the new entry.
		stored.readInt();
		for (int n = 0; n < 9; n++) {
			stored.readUTF();
			stored.readInt();
		}
		assertEquals("ANN", stored.readUTF());
		assertEquals(score, stored.readInt());
		press(SOFT_LEFT);
		waitForScreen(27);
	}

	/** A score that is no new best does not enter again: quitting to title goes straight to the summary. */
	@Test
	public void d_noNewBestNoEntry() throws Exception {
		press(FIRE);
		waitForScreen(9);
		quitToTitle();
		assertEquals(8, game.currentState());
	}

	/** The table stays sorted with ten entries; a tie ranks below, a lower score stays out. */
	@Test
	public void e_tableRules() throws Exception {
		char[][] names = game.bestNames.clone();
		int[] scores = game.bestScores.clone();
		// Ranks start at 1: 50000 comes after 60000 at 6, and a tie at 40000 goes below OWL at 8.
		assertEquals(6, game.addRecord("NEW".toCharArray(), 50000));
		assertEquals(8, game.addRecord("TIE".toCharArray(), 40000));
		// scores[9] is ANN's 2000 from c_, so 1999 stays out.
		assertEquals(-1, game.addRecord("LOW".toCharArray(), scores[9] - 1));
		// NEW and TIE pushed ANN's 2000 and SKY's 5000 out.
		assertArrayEquals(new int[] { 100000, 90000, 80000, 70000, 60000, 50000, 40000, 40000, 20000, 10000 },
			game.bestScores);
		assertEquals("NEW", new String(game.bestNames[5]));
		assertEquals("OWL", new String(game.bestNames[6]));
		assertEquals("TIE", new String(game.bestNames[7]));
		assertEquals(10, game.recordCount());
		// Put back for the tests that follow.
		game.bestNames = names;
		game.bestScores = scores;
	}

	static DataInputStream record(String name) throws Exception {
		// false: the store must already exist; record 1 holds the data.
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
