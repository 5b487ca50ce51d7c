package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 6: the shop (summary choice "Shop", room 6): its three counters sell for points and buy back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends PhoneTest {
	/**
	 * One shop visit serves all tests. They run in name order, and each starts from the points and
	 * items the one before left: 60 after the start, 55 after the food, 57 after the sale.
	 */
	@BeforeClass
	public static void intoTheShop() throws Exception {
		start(false, "SPR");
		newDog("REX");
		quitToTitle();
		press(RIGHT, FIRE);
		waitForScreen(30);
	}

	/** Walks to the counter of the given kind (42 food, 43, 44 toys and care) and opens its panel. */
	static void openCounter(int kind) throws InterruptedException {
		// no message, no buy or sell question
		waitFor(() -> !PawGame.instance.messageVisible && Actor.shownMenu != 2 && Actor.shownMenu != 3, 5000);
		// The kind must stand somewhere in row 6 of the grid, or this loop never ends.
		while (Actor.cellGrid[6][Actor.currentIndex].objectType != kind) {
			press(RIGHT);
		}
		press(FIRE);
		waitFor(() -> Actor.actionResult == 2, 5000);
		// the counter's panel draws its items (the shop room loads no item sheets of its own)
		PawGame.instance.paint(Image.createImage(176, 176).getGraphics());
	}

	/** Whether inventory set holds an item of the kind. */
	static boolean has(int set, int kind) {
		// Each item takes four shorts: a first of -1 marks an empty slot, and the third holds the
		// kind. Item 2, for example, has its kind at index 10.
		for (int i = 0; i < Actor.frameCounts[set]; i++) {
			if (Actor.animFrames[set][i * 4] != -1 && Actor.animFrames[set][i * 4 + 2] == kind) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void test0_welcomesThePlayerByName() throws Exception {
		assertEquals("Welcome to the shop, Player!", message());
	}

	@Test
	public void test1_buysFoodWithPoints() throws Exception {
		assertEquals(60, PawGame.bonusMeter);
		openCounter(42);
		press(FIRE);
		waitFor(() -> Actor.shownMenu == 2, 5000);
		press(SOFT_LEFT);
		assertTrue(message().startsWith("Thank you, "));
		// The food takes 5 points: 60 to 55.
		assertEquals(55, PawGame.bonusMeter);
		assertTrue("in the kitchen's items", has(0, -1));
		assertFalse("gone from the counter", has(6, -1));
	}

	@Test
	public void test2_tooFewPointsBuyNothing() throws Exception {
		openCounter(44);
		// the lamp, 100 points, is the fifth item: second row, second column
		press(DOWN, RIGHT, FIRE);
		waitFor(() -> Actor.shownMenu == 2, 5000);
		press(SOFT_LEFT);
		assertEquals("Not enough points.", message());
		assertEquals(55, PawGame.bonusMeter);
		assertTrue(has(8, 54));
		assertFalse(has(2, 54));
	}

	@Test
	public void test3_sellsAnOwnedToyAfterADeclinedOffer() throws Exception {
		openCounter(44);
		// the first item, kind 4, is already in the playroom's items: it can only be sold
		waitFor(() -> "Sell".equals(new String((char[]) PawGame.instance.leftLabel)), 5000);
		press(FIRE);
		waitFor(() -> Actor.shownMenu == 3, 5000);
		press(SOFT_RIGHT);
		waitFor(() -> Actor.shownMenu == 0, 5000);
		assertTrue(has(2, 4));
		assertEquals(30, PawGame.screenId);
		openCounter(44);
		press(FIRE);
		waitFor(() -> Actor.shownMenu == 3, 5000);
		press(SOFT_LEFT);
		waitFor(() -> Actor.shownMenu == 0, 5000);
		// The declined offer paid nothing, so the sale alone adds 2: 55 to 57.
		assertEquals(57, PawGame.bonusMeter);
		assertFalse(has(2, 4));
		assertTrue("the counter keeps its toys", has(8, 4));
	}

	@Test
	public void test4_aPurchaseIntoAFullRoomBuysNothingAndSaysNothing() throws Exception {
		// counter 43 sells for room 1, whose items are all taken
		short[] room1 = Actor.animFrames[1].clone();
		// No short is -1 after this, so has() finds no empty slot in room 1.
		Arrays.fill(Actor.animFrames[1], (short) 513);
		openCounter(43);
		press(FIRE);
		waitFor(() -> Actor.shownMenu == 2, 5000);
		press(SOFT_LEFT);
		// A refused purchase shows no message that could be waited for, so a fixed pause gives one
		// time to appear.
		Thread.sleep(1000);
		assertFalse(PawGame.instance.messageVisible);
		assertEquals(57, PawGame.bonusMeter);
		Actor.animFrames[1] = room1;
	}

	@Test
	public void test5_aLaterVisitIsWelcomedBack() throws Exception {
		// This leaves to screen 27 and comes back in the same way as the opening visit.
		press(SOFT_RIGHT);
		waitForScreen(27);
		press(RIGHT, FIRE);
		waitForScreen(30);
		assertEquals("Welcome back, Player!", message());
	}
}
