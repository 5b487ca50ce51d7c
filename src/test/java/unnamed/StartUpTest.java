package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: logo, loading bar, fonts, texts and /mydog.bin, then the first menu. */
public class StartUpTest extends PhoneTest {
	@Test
	public void startsThroughTheLoadingBarToTheLanguageMenu() throws Exception {
		PawGame game = start(false, "SPR");
		waitForMenu(0);
		assertNotNull(PawGame.player);
		assertEquals("English |Deutsch |", items());
	}
}
