/*
 * Drives the records tabs with key presses from the title screen: setup makes a dog and quits back
 * to the title, then tests run in name order, each starting on tab 55 where the one before left
 * it. play relies on a finished game returning to the tab it was started from, and the tests read
 * best scores, times and unlock flags from the session and GameScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: the records tabs 55/56/57 (summary choice "Records") and the mini-games their entries start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest extends PhoneTest {
	@BeforeClass
	public static void intoTheRecords() throws Exception {
		start(false, "SPR");
		newDog("REX");
		quitToTitle();
		press(RIGHT, RIGHT, FIRE);
		waitForMenu(55);
	}

	/** Plays the selected entry of the tab shown until the game ends on that tab again. */
	static void play(int tab) throws InterruptedException {
		// Starts the selected entry; waiting for screen 9 and then the same tab again confirms the
		// game ran and ended where it began.
		press(SOFT_LEFT);
		waitForScreen(9);
		waitForMenu(tab);
	}

	@Test
	public void test1_lockedEntrySaysSo() throws Exception {
		// The second entry starts locked, so choosing it opens menu 61 instead of a game.
		press(DOWN, SOFT_LEFT);
		waitForMenu(61);
		assertEquals("Play more to unlock this game. |", items());
		press(SOFT_LEFT);
		waitForMenu(55);
	}

	@Test
	public void test2_leftAndRightSwitchTabs() throws Exception {
		press(RIGHT);
		waitForMenu(56);
		press(RIGHT);
		waitForMenu(57);
		press(RIGHT);
		waitForMenu(55);
		press(LEFT);
		waitForMenu(57);
		press(RIGHT);
		waitForMenu(55);
	}

	@Test
	public void test3_aFinishedGameKeepsItsBestAndUnlocksTheNext() throws Exception {
		// Twenty characters cover exactly the first two rows, both still at 0.
		assertEquals("Game 1 0 |Game 2 0 |", items().substring(0, 20));
		play(55);
		int best = PawGame.session.bestScores[0];
		assertTrue(best > 0);
		assertTrue(items().startsWith("Game 1 " + best + " |Game 2 0 |"));
		assertTrue(GameScreen.unlockedFlags[0]);
		// Game 2 is now unlocked by the first finished game, so it can be played.
		press(DOWN);
		play(55);
		assertTrue(GameScreen.unlockedFlags[1]);
		assertTrue(PawGame.session.bestScores[1] > 0);
	}

	@Test
	public void test4_theTimesTabKeepsTheTime() throws Exception {
		press(RIGHT);
		waitForMenu(56);
		play(56);
		int seconds = PawGame.session.bestTimes[0];
		assertTrue(seconds > 0);
		assertTrue(items().startsWith("Game 1 " + seconds + " |"));
		assertTrue(GameScreen.unlockedFlags[7]);
	}
}
