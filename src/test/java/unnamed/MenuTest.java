/*
 * Drives one offline game, started on carrier SPR, through its menus. The test methods run in name
 * order, and each one starts on the screen the one before it left. a1 stops on the sound question,
 * a2 leaves a dog on the welcome-back summary, the c tests walk the options menu, d1 the help
 * pages and e1 the name entry. Besides the shared PawGame, the emulator's options record store is
 * read back to check that each choice was saved. The f tests call wrapText and ScoreService
 * directly and do not depend on the screen shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2 (language), 3 (sound), 10 (options), 11 (help and about), 13 (player name), and the rules under them: the
 * menu model, text arguments and wrapping, scrolling, the checks on a typed name. One offline game, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends PhoneTest {
	/**
	 * Set once by startGame. The tests read its fields directly, while the PhoneTest helpers reach
	 * the same object through PawGame.instance.
	 */
	static PawGame game;

	@BeforeClass
	public static void startGame() throws Exception {
		// Offline start: the JAD's entry point line is blanked, so the game has no server address.
		game = start(false, "SPR");
	}

	/** The options record: sound on, language index. */
	static Object[] options() throws Exception {
		// With createIfNecessary false, opening fails if the game has not yet written its options
		// store.
		RecordStore store = RecordStore.openRecordStore("options", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The read order must match what the game writes: a boolean (sound on), then an int
		// (language index, 1 for German in a1 and 0 for English in c2).
		return new Object[] { in.readBoolean(), in.readInt() };
	}

	static String label(Object label) {
		// A soft key with no label holds null, as e1 expects for the left key while the typed name
		// is empty.
		return label == null ? null : new String((char[]) label);
	}

	/** On the welcome-back summary, steps to the given choice (3 options, 4 help, 6 name ...) and takes it. */
	static void pick(int choice) throws Exception {
		waitForScreen(27);
		// The choice field is not visible to the test, so it is read by reflection on the object
		// in PawGame.session.
		Field field = GameScreen.class.getDeclaredField("choice");
		field.setAccessible(true);
		// RIGHT is pressed at most 10 times, so a choice that is never reached fails the assertion
		// below instead of looping forever.
		for (int i = 0; i < 10 && field.getInt(PawGame.session) != choice; i++) {
			press(RIGHT);
		}
		assertEquals(choice, field.getInt(PawGame.session));
		press(FIRE);
	}

	@Test
	public void a1_theLanguageChosenOnTheFirstRunReloadsTheTextsAndIsKept() throws Exception {
		waitForMenu(0);
		// DOWN then the left soft key takes the second entry of the first menu, which switches the
		// texts to German before the sound question shows.
		press(DOWN, SOFT_LEFT);
		waitForMenu(1);
		assertTrue(items(), items().startsWith("Ton einschalten? ("));
		assertEquals("Ja", label(game.leftLabel));
		// The language index is saved before the sound question is answered.
		assertEquals(1, options()[1]);
	}

	@Test
	public void a2_theSoundQuestionCountsDownThenGoesOnWithTheSoundOff() throws Exception {
		// Keeps only the digits of the question, so the countdown value such as a trailing "(5)"
		// becomes 5.
		int first = Integer.parseInt(items().replaceAll("\\D", ""));
		// Waits a little over two seconds; the test only requires the second reading to be lower
		// than the first.
		Thread.sleep(2100);
		assertTrue(Integer.parseInt(items().replaceAll("\\D", "")) < first);
		// No key is pressed here: the countdown running out moves on to state 9 by itself and
		// leaves the sound off.
		waitFor(() -> game.currentState() == 9, 15000);
		assertFalse(game.soundOn);
		assertEquals(false, options()[0]);
		// a dog, into play
		waitFor(() -> game.loadProgress() == -4096, 15000);
		newDogIntoPlay("REX");
		// Ends on summary screen 27, where c1 starts through pick.
		quitToTitle();
	}

	@Test
	public void c1_optionsTurnTheSoundOnAndTheirListWrapsAround() throws Exception {
		// Choice 3 on the summary opens options, menu 6.
		pick(3);
		waitForMenu(6);
		// Sound reads Aus because a2 let the countdown expire, and the texts are still German from
		// a1.
		assertEquals("Sprache |Ton: Aus |Neuer Hund |Fortschrittscode |", items());
		// DOWN moves to the sound item and FIRE toggles it.
		press(DOWN, FIRE);
		// the "on" sound is a .ott tune this phone cannot play: its slot stays empty and the menu goes on
		waitFor(() -> items().contains("Ton: An"), 5000);
		assertTrue(game.soundOn);
		assertEquals(true, options()[0]);
		assertEquals(1, game.currentMenu.getIndex());
		// Two UPs from index 1 pass 0 and wrap to the last item, 3; one DOWN from 3 wraps back to
		// 0.
		press(UP, UP);
		assertEquals(3, game.currentMenu.getIndex());
		press(DOWN);
		assertEquals(0, game.currentMenu.getIndex());
	}

	@Test
	public void c2_theLanguageChangedInTheOptionsReloadsTheTextsAndIsKept() throws Exception {
		// The cursor is on item 0, the language entry, after c1's final DOWN.
		press(FIRE);
		waitForMenu(16);
		assertEquals("English |Deutsch |Zurück |", items());
		press(FIRE);
		// Reloading the texts can take time, hence the 15-second wait for menu 6 with English
		// items.
		waitFor(() -> game.currentMenuId == 6 && items().equals("Language |Sound: On |New dog |Progress code |"), 15000);
		assertEquals("Select", label(game.leftLabel));
		assertEquals(0, options()[1]);
	}

	@Test
	public void c3_theProgressCodeEndsWithTheStartDay() throws Exception {
		// Three DOWNs from the language entry reach the progress code.
		press(DOWN, DOWN, DOWN, FIRE);
		waitForMenu(25);
		String text = items();
		// "Your progress code: " is 20 characters long, so letter i of the code sits at index 20 +
		// i.
		assertTrue(text, text.matches("Your progress code: [A-Z]{12} \\|"));
		String alphabet = "ABCDFGHJKLMNPQRSTVWXYZ";
		int day = 0;
		// The last six letters form a base-22 number, read most significant first from letter 11
		// down to letter 6. Each letter's alphabet index is first shifted back by its position,
		// mod 22. Example: "M" (index 10) as letter 11 gives (10 - 11 + 22) % 22 = 21.
		for (int i = 11; i >= 6; i--) {
			day = day * 22 + (alphabet.indexOf(text.charAt(20 + i)) - i + 22) % 22;
		}
		// Compared with the current whole-day count since the epoch.
		assertEquals(System.currentTimeMillis() / 86400000L, day);
		press(SOFT_LEFT);
		waitForMenu(6);
	}

	@Test
	public void c4_aNewDogIsAskedForWithTheDogsName() throws Exception {
		press(DOWN, DOWN, FIRE);
		waitForMenu(24);
		assertEquals("Start over with a new dog? REX will be gone for good. |", items());
		// The right soft key declines and returns to options, and the dog's name stays as it was.
		press(SOFT_RIGHT);
		waitForMenu(6);
		assertEquals("REX", new String(PawGame.dogName).trim());
		// The right soft key on options goes back to the summary.
		press(SOFT_RIGHT);
		waitForScreen(27);
	}

	@Test
	public void d1_helpFromTheSummaryFillsInItsArguments() throws Exception {
		// Choice 4 opens help, menu 11.
		pick(4);
		waitForMenu(11);
		assertEquals("Controls |How to play |Care |Points |About |", items());
		press(FIRE);
		waitForMenu(13);
		// The controls text has its argument filled in, so the soft key's label appears in it.
		assertTrue(items(), items().contains("right soft key (Menu) opens"));
		press(SOFT_RIGHT);
		waitForMenu(11);
		// UP from Controls wraps to About, the last item.
		press(UP, FIRE);
		waitForMenu(14);
		assertEquals("MyDog2 Version 2.0.0 Ixtatec |", items());
		press(SOFT_RIGHT);
		waitForMenu(11);
		press(SOFT_RIGHT);
		waitForScreen(27);
	}

	@Test
	public void e1_aPlayerNameIsTypedWithMultiTap() throws Exception {
		pick(6);
		waitForMenu(18);
		// the field starts with the text typed last (the dog's name); Clear takes one letter at a time
		while (game.inputText.length > 0) {
			press(SOFT_RIGHT);
		}
		// With the field empty, the left key has no label and the right one reads Back instead of
		// Clear.
		assertNull(game.leftLabel);
		assertEquals("Back", label(game.rightLabel));
		// an empty name cannot be confirmed
		press(SOFT_LEFT);
		assertEquals(18, game.currentMenuId);
		// at most 8 letters
		press(2, 3, 4, 5, 6, 7, 8, 9, 2);
		// Each press is a different key, so each gives the first letter of its group; the ninth
		// press, 2, is dropped because the field already holds 8.
		assertEquals("ADGJMPTW", new String(game.inputText));
		assertEquals("OK", label(game.leftLabel));
		assertEquals("Clear", label(game.rightLabel));
		while (game.inputText.length > 0) {
			press(SOFT_RIGHT);
		}
		// type pauses after each letter so the next taps start a new letter; for example, Z takes
		// four taps of 9 and O three taps of 6.
		type("ZOE");
		assertEquals("ZOE", new String(game.inputText));
		press(SOFT_LEFT);
		waitForScreen(27);
		// The confirmed name is stored in scoreName, and the summary shows again.
		assertEquals("ZOE", new String(game.scoreName));
	}

	@Test
	public void f1_textArgumentsAreFilledInAndTextIsWrappedToTheWidth() {
		Actor font = game.menuFont;
		char[][] args = { "REX".toCharArray(), "7".toCharArray() };
		// $0 and $1 are replaced by args, while $2 (which has no argument) and a $ with no digit
		// stay as written.
		assertEquals("REX has 7 toys, $2 and $", String.join("|",
			lines(PawGame.wrapText(font, "$0 has $1 toys, $2 and $".toCharArray(), 1000, args))));
		// A newline starts a new line even with width 1000 to spare.
		assertEquals("one|two", String.join("|", lines(PawGame.wrapText(font, "one\ntwo".toCharArray(), 1000, null))));
		String text = "a dog needs food water play and sleep every single day";
		// Width 60 forces breaks. Each line must measure at most 60, and the lines joined with
		// single spaces must give the text back, so breaks fall at spaces and drop them.
		char[][] wrapped = PawGame.wrapText(font, text.toCharArray(), 60, null);
		assertTrue(wrapped.length > 1);
		for (char[] line : wrapped) {
			assertTrue(new String(line), font.measure(line, 0, line.length) <= 60);
		}
		assertEquals(text, String.join(" ", lines(wrapped)));
		// a word wider than the line is cut where it stops fitting
		wrapped = PawGame.wrapText(font, "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW".toCharArray(), 60, null);
		assertTrue(wrapped.length > 1);
		assertEquals("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", String.join("", lines(wrapped)));
		// Empty text still yields one line.
		assertEquals(1, PawGame.wrapText(font, new char[0], 60, null).length);
	}

	@Test
	public void f2_aTextPageScrollsOneLineAtATimeWithinItsLines() {
		// A two-item page of two lines each, four lines in all.
		ScoreService page = new ScoreService();
		page.allocate(2);
		page.setItem(0, new char[][] { "a".toCharArray(), "b".toCharArray() }, 0);
		page.setItem(1, new char[][] { "c".toCharArray(), "d".toCharArray() }, 0);
		// With menu type -3, next and previous move one line at a time.
		page.setMenuType(-3);
		// The line position counts across both items, 0 to 3, and stays at 3; previous stops at 0
		// the same way.
		for (int line : new int[] { 1, 2, 3, 3 }) {
			page.next();
			assertEquals(line, page.getLinePosition());
		}
		for (int line : new int[] { 2, 1, 0, 0 }) {
			page.previous();
			assertEquals(line, page.getLinePosition());
		}
	}

	/**
	 * Turns wrapText's char-array lines into Strings for joining and comparing.
	 */
	static String[] lines(char[][] lines) {
		String[] result = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			result[i] = new String(lines[i]);
		}
		return result;
	}
}
