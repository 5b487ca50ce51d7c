/*
 * Boots the game while a background thread polls its state every 2 ms and logs each change with a
 * timestamp, then checks that sequence and its timing, the loaded fonts, counts and player, and
 * the first menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 1: logo, loading bar, fonts, texts and /mydog.bin, then the first menu. */
public class StartUpTest extends PhoneTest {
	@Test
	public void startsThroughTheLoadingBarToTheLanguageMenu() throws Exception {
		List<Integer> states = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		// A one-element array, because the lambda may only capture effectively final locals but
		// must set this flag.
		boolean[] logo = new boolean[1];
		Thread watcher = new Thread(() -> {
			// Starting from -1 makes the first observed state count as a change, and the loop ends
			// once state 5 appears.
			for (int last = -1; last != 5;) {
				PawGame game = PawGame.instance;
				if (game != null && game.currentState() != last) {
					last = game.currentState();
					states.add(last);
					times.add(System.currentTimeMillis());
					logo[0] |= last == 1 && game.logoImage != null;
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, a watcher that never sees state 5 cannot keep the JVM alive after join
		// gives up.
		watcher.setDaemon(true);
		watcher.start();
		PawGame game = start(false, "SPR");
		waitForMenu(0);
		watcher.join(5000);
		// boot (0, may pass unseen), logo with loading bar (1) for at least 2 s, then the menus (5)
		if (states.get(0) == 0) {
			states.remove(0);
			times.remove(0);
		}
		assertEquals("[1, 5]", states.toString());
		assertTrue(times.get(1) - times.get(0) >= 1900);
		assertTrue(logo[0]);
		assertNotNull(game.menuFont);
		for (Actor font : PawGame.fonts) {
			assertNotNull(font);
		}
		assertTrue(PawGame.typeCount > 0 && PawGame.itemCount > 0);
		assertNotNull(PawGame.player);
		assertEquals("English |Deutsch |", items());
		assertEquals("Select", new String((char[]) game.leftLabel));
		assertEquals("Back", new String((char[]) game.rightLabel));
	}
}
