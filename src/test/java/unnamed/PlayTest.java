package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 4 and 5: a new dog, and caring for it in play (moving, meters, items, petting, rooms, night). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends PhoneTest {
	/**
	 * Shared by all tests, which run in name order (a_ to z_), each starting where the one before
	 * left the dog.
	 */
	private static Actor dog;
	/** The starting food's record in the item panel (set 0). */
	private static short[] food;

	@BeforeClass
	public static void startWithANewDog() throws Exception {
		start(false, "SPR");
		newDog("REX");
		dog = PawGame.player;
		// Copied before play changes the panel: serving sets the record's first short to -1, and
		// da_ puts this copy back.
		food = Arrays.copyOf(Actor.animFrames[0], 4);
	}

	/**
	 * The order every meter array in these tests follows: hunger, thirst, energy, care, mood.
	 */
	private static int[] meters() {
		return new int[] { dog.hungerMeter, dog.thirstMeter, dog.energyMeter, dog.careMeter, dog.moodMeter };
	}

	private static void dismissMessages() throws InterruptedException {
		// Goes on while a message shows or its text is still running; the cap of 10 presses makes
		// a message that never goes fail the assert rather than hang.
		for (int i = 0; i < 10 && (PawGame.instance.messageVisible || !PawGame.session.isTextDone()); i++) {
			press(FIRE);
			Thread.sleep(300);
		}
		assertFalse(PawGame.instance.messageVisible);
	}

	private static int kindUnderCursor() {
		return Actor.cellGrid[dog.shownRoom][Actor.currentIndex].objectType;
	}

	/** Uses the room arrow of the given kind (47 back, 48 on) in the room shown. */
	private static void arrow(int kind) throws InterruptedException {
		// RIGHT steps the cursor through the room's objects; 12 presses bound the search.
		for (int i = 0; i < 12 && kindUnderCursor() != kind; i++) {
			press(RIGHT);
		}
		assertEquals(kind, kindUnderCursor());
		// Kept before FIRE, since the wait is for the shown room to differ from it.
		int room = dog.shownRoom;
		press(FIRE);
		waitFor(() -> dog.shownRoom != room, 5000);
	}

	@Test
	public void a_aNewDogStartsFreshInTheKitchen() throws Exception {
		assertEquals(9, PawGame.screenId);
		assertTrue(PawGame.hasSave);
		assertEquals("REX", new String(PawGame.dogName));
		assertEquals(0, dog.shownRoom);
		// the hint on using items and looking around, shown once play has run
		waitFor(() -> PawGame.instance.messageVisible, 5000);
		// the fresh needs, drained by a few seconds of game time at most
		int[] fresh = { 18021, 19660, 21298, 26213, 16383 };
		int[] now = meters();
		for (int i = 0; i < 5; i++) {
			// Meters only fall in play, so each lies in (fresh - 300, fresh].
			assertTrue("meter " + i + " = " + now[i], now[i] <= fresh[i] && now[i] > fresh[i] - 300);
		}
		dismissMessages();
		// the puppy is drawn smaller than the grown dog (#2433 grows it and back)
		assertTrue(dog.pathOverride);
		int puppy = dog.zoom;
		// The same code toggles back, so it is entered twice to leave the puppy for the later
		// tests.
		press(POUND, 2, 4, 3, 3);
		waitFor(() -> !dog.pathOverride, 2000);
		Thread.sleep(300);
		assertTrue(dog.zoom + " > " + puppy, dog.zoom > puppy);
		press(POUND, 2, 4, 3, 3);
		waitFor(() -> dog.pathOverride, 2000);
	}

	@Test
	public void b1_theDrainTakesEachMeterDownByItsRateOnceIn30sOfGameTime() throws Exception {
		// in the pause menu nothing but the test moves the dog
		press(SOFT_RIGHT);
		waitForMenu(49);
		// Kept so setVersion can put it back at the end.
		int version = dog.linkIndex;
		dog.setVersion(101);
		dog.hungerMeter = dog.thirstMeter = dog.energyMeter = dog.careMeter = dog.moodMeter = 20000;
		// 90 * 3000 = 270 000 ms of game time behind now.
		dog.lastDrainTime = PawGame.gameTime - 90 * 3000;
		dog.expireTime = PawGame.gameTime;
		dog.update();
		int[] rates = { dog.hungerRate, dog.thirstRate, dog.energyRate, dog.careRate, dog.moodRate };
		int[] now = meters();
		for (int i = 0; i < 5; i++) {
			// One step per update whatever the gap: rate * 3000 >> 16, e.g. 6554 * 3000 >> 16 =
			// 300. The long keeps the product from overflowing int for rates above 715 827.
			assertEquals(20000 - (int) ((long) rates[i] * 3000 >> 16), now[i]);
		}
		assertEquals(PawGame.gameTime, dog.lastDrainTime);
		// not again within 30 s of game time
		dog.lastDrainTime -= 90 * 3000;
		dog.update();
		assertEquals(now[0], dog.hungerMeter);
		// a day's drain empties the meters and stops at 0
		dog.expireTime = PawGame.gameTime;
		// 86 400 000 ms is a day of game time.
		dog.lastDrainTime = PawGame.gameTime - 86400000L;
		dog.update();
		// Five meters that stop at 0 add up to 0 only when each is 0.
		assertEquals(0, dog.hungerMeter + dog.thirstMeter + dog.energyMeter + dog.careMeter + dog.moodMeter);
		dog.resetAnimation();
		dog.setVersion(version);
	}

	@Test
	public void b2_aContentDogIdlesWithSmallMovesThenWalks() throws Exception {
		// still in the pause menu: no need, no target, the 60 s trip not due, idling (linkIndex 3) just begun
		dog.hungerMeter = dog.thirstMeter = dog.energyMeter = dog.careMeter = dog.moodMeter = 32767;
		dog.updateTimers();
		dog.setVersion(3);
		dog.lastActionTime = PawGame.totalElapsed;
		dog.expiry = GameScreen.now() + 60000;
		dog.cooldown = 0;
		int choice = dog.decideAction();
		assertTrue("choice " + choice, choice == 2 || choice == 3 || choice == 32);
		// after 10-19 s of idling it walks (4)
		dog.lastActionTime = PawGame.totalElapsed - 20000;
		assertEquals(4, dog.decideAction());
	}

	@Test
	public void b2a_aTurnThenAMoveToAnotherRoomTakesThatRoomsNeeds() throws Exception {
		// still in the pause menu: the dog in the room shown turns first, then moves on to room 3 (rooms 3-5: class 1)
		int x = dog.fixedX, y = dog.fixedZ, room = dog.currentRoom, targetX = dog.targetX, targetY = dog.heightOffset;
		dog.currentRoom = dog.shownRoom;
		dog.missionPhase = 0;
		dog.startMove(100, 10, -1, 60 * 256, 3);
		// Positions are in 1/256ths, so targetX << 8 puts the dog exactly on its target, e.g. 140
		// becomes 35 840.
		dog.fixedX = dog.targetX << 8;
		dog.fixedZ = dog.heightOffset << 8;
		assertFalse(dog.stepTowardTarget(true));
		assertEquals(3, dog.currentRoom);
		assertEquals(1, dog.missionPhase);
		dog.currentRoom = dog.anchorPos = room;
		dog.missionPhase = Actor.classOfIndex(room);
		dog.fixedX = x;
		dog.fixedZ = y;
		dog.setTarget(targetX, targetY);
	}

	@Test
	public void b2b_aKind38UsedInAnotherRoomMakesRoom4sKind37Selectable() throws Exception {
		// still in the pause menu, the kitchen shown
		int box = Actor.findIndexOfGroup(37, 4);
		// Flag value 1 is the selectable bit; it is cleared here so the assert shows that the use
		// set it.
		Actor.cellGrid[4][box].flags &= ~1;
		// Kept to show that the kitchen's cell at the same index is untouched.
		short kitchen = Actor.cellGrid[0][box].flags;
		Actor.insertEntry(3, 38, 100, 0, 100, 257, PawGame.totalElapsed);
		Actor.useItem(Actor.findIndexOfGroup(38, 3), 3);
		assertEquals(1, Actor.cellGrid[4][box].flags & 1);
		assertEquals(kitchen, Actor.cellGrid[0][box].flags);
	}

	@Test
	public void b3_drinkingRaisesThirstAndEnergyAndPaysForANeedMet() throws Exception {
		// still in the pause menu: water item -6 (19114 to thirst, 2730 to energy)
		dog.hungerMeter = dog.energyMeter = dog.careMeter = dog.moodMeter = 10000;
		// 20 767 + 19 114 = 39 881, capped at 32767; energy goes 10 000 + 2730 = 12 730.
		dog.thirstMeter = 32767 - 12000;
		int points = PawGame.bonusMeter;
		dog.drink(-6);
		assertEquals(32767, dog.thirstMeter);
		assertEquals(12730, dog.energyMeter);
		// thirst went from a middling need to none: 50 points for each need now met (thirst only)
		assertEquals(points + 50, PawGame.bonusMeter);
		assertEquals(11, dog.badgeIndex);
		// from a strong need nothing is paid, though the need is met
		dog.thirstMeter = 32767 - 20000;
		dog.drink(-6);
		assertEquals(points + 50, PawGame.bonusMeter);
		dog.resetAnimation();
		press(SOFT_RIGHT);
		waitForScreen(9);
	}

	/** Calls the dog with 0 in the kitchen; it must go, and 0 again sends it to drop on its spot. */
	private static void callAndDrop() throws InterruptedException {
		// The mess count (kind 49 in the kitchen) beforehand, so one new drop shows.
		int messes = Actor.countOfGroup(49, 0);
		// Up to 20 presses, 300 ms apart, until the dog answers the call (linkIndex 10).
		for (int i = 0; i < 20 && dog.linkIndex != 10; i++) {
			press(0);
			Thread.sleep(300);
		}
		// it comes and sits; now it must go (as a while after eating): it waits on its spot
		dog.poopDueTime = 1;
		// fixedX >> 8 gives whole units; 140, 210 is its spot, where the mess is found below.
		waitFor(() -> dog.fixedX >> 8 == 140 && dog.fixedZ >> 8 == 210, 10000);
		press(0);
		waitFor(() -> Actor.countOfGroup(49, 0) == messes + 1, 20000);
		assertFalse(dog.needsToPoop);
	}

	@Test
	public void b4_aDogThatMustGoIsCalledWith0AndSentToItsSpotWith0Again() throws Exception {
		dismissMessages();
		int paper = Actor.findIndexOfGroup(69, 0);
		// Flag value 2 on the paper marks it as offered.
		assertTrue((Actor.cellGrid[0][paper].flags & 2) != 0);
		// two drops on the paper in a row: badges 36 and 37
		for (int drop = 1; drop <= 2; drop++) {
			callAndDrop();
			assertEquals(drop, dog.cursor);
			// badgeIndex is 35 plus the drops in a row: 36, then 37.
			assertEquals(35 + drop, dog.badgeIndex);
			dismissMessages();
		}
		Actor mess = Actor.cellGrid[0][Actor.findIndexOfGroup(49, 0)];
		assertEquals(140, mess.worldX);
		assertEquals(210, mess.worldZ);
		// unbidden, it goes where its script takes it: off the paper, and the count starts again
		dog.poopDueTime = 1;
		waitFor(() -> dog.needsToPoop, 2000);
		waitFor(() -> !dog.needsToPoop, 60000);
		assertEquals(0, dog.cursor);
		// the fifth in a row: the trick is learned, and the kitchen's paper is no longer offered
		dog.cursor = 4;
		callAndDrop();
		assertEquals(5, dog.cursor);
		assertEquals("Well done! REX has learned a new trick.", message());
		// The kitchen is left and shown again before its paper's flag is read.
		arrow(48);
		arrow(47);
		assertEquals(0, Actor.cellGrid[0][paper].flags & 2);
		// untrained again: a trained dog that must go waits to be called, and the tests after this do not call it
		dog.cursor = 0;
		dismissMessages();
	}

	@Test
	public void c_theDogWalksAndAnimates() throws Exception {
		int x = dog.fixedX, y = dog.fixedZ;
		Set<Integer> poses = new HashSet<Integer>();
		waitFor(() -> {
			// Distinct angleOffset values seen while waiting; more than 3 means it animates as it
			// moves.
			poses.add(dog.angleOffset);
			return (dog.fixedX != x || dog.fixedZ != y) && poses.size() > 3;
		}, 10000);
	}

	@Test
	public void d_foodFromTheItemPanelFillsTheBowlAndTheDogEatsIt() throws Exception {
		int bowl = Actor.findIndexOfGroup(27, 0);
		int hunger = dog.hungerMeter;
		press(SOFT_LEFT);
		// actionResult is 2 while the item panel is open.
		waitFor(() -> Actor.actionResult == 2, 3000);
		press(FIRE);
		waitFor(() -> Actor.actionResult != 2, 3000);
		assertTrue(Actor.cellGrid[0][bowl].isSelectable());
		assertEquals(-1, Actor.animFrames[0][0]);
		// the starting food (-4) gives 13652 to the hunger meter once the dog has eaten it
		waitFor(() -> dog.hungerMeter > hunger + 13000, 60000);
		waitFor(() -> !Actor.cellGrid[0][bowl].isSelectable(), 5000);
	}

	@Test
	public void da_theFoodChosenOnThePanelsSecondPageIsTheOneServed() throws Exception {
		// hungry again; what that brings up is dismissed before the panel opens
		dog.hungerMeter = 10000;
		Thread.sleep(1000);
		dismissMessages();
		// six to a page: the starting food again, as the first item of the second page
		assertTrue(Actor.frameCounts[0] > 6);
		// Records are 4 shorts, so record 6, the first of the second page, starts at 6 * 4 = 24.
		System.arraycopy(food, 0, Actor.animFrames[0], 24, 4);
		int bowl = Actor.findIndexOfGroup(27, 0);
		press(SOFT_LEFT);
		waitFor(() -> Actor.actionResult == 2, 3000);
		press(RIGHT, RIGHT, RIGHT, FIRE);
		waitFor(() -> Actor.actionResult != 2, 3000);
		assertTrue(Actor.cellGrid[0][bowl].isSelectable());
		assertEquals(-1, Actor.animFrames[0][24]);
		// 10 000 + 13 652 = 23 652, past 23 000 once the food is eaten.
		waitFor(() -> dog.hungerMeter > 23000, 60000);
		waitFor(() -> !Actor.cellGrid[0][bowl].isSelectable(), 5000);
	}

	@Test
	public void e_theDogWaitsWhileThePanelIsOpenAndGoesOnAfter() throws Exception {
		waitFor(() -> dog.linkIndex == 1, 30000);
		press(SOFT_LEFT);
		waitFor(() -> Actor.actionResult == 2, 3000);
		int x = dog.fixedX, y = dog.fixedZ;
		try {
			Thread.sleep(8000);
			assertEquals(x, dog.fixedX);
			assertEquals(y, dog.fixedZ);
		} finally {
			// Closes the panel even if the check fails, so later tests never start with it open.
			press(SOFT_RIGHT);
			waitFor(() -> Actor.actionResult != 2, 3000);
		}
		// the walk goes on (or ends); a dog stuck at its goal would keep linkIndex 1 for ever
		waitFor(() -> dog.fixedX != x || dog.fixedZ != y || dog.linkIndex != 1, 20000);
		waitFor(() -> dog.linkIndex != 1, 30000);
	}

	@Test
	public void f_pettingTheDogInItsRoomRaisesItsMood() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		int mood = 0;
		boolean petted = false;
		while (!petted && System.currentTimeMillis() < end) {
			dismissMessages();
			// Rooms 6 and up are not on the arrows. (shown + 5) % 6 is the room before: with room
			// 0 shown and the dog in 5, one step back.
			if (dog.currentRoom != dog.shownRoom && dog.currentRoom < 6) {
				arrow(dog.currentRoom == (dog.shownRoom + 5) % 6 ? 47 : 48);
				continue;
			}
			mood = dog.moodMeter;
			// keyPressed with no release holds the key; lastState 28 shows that petting began.
			PawGame.instance.keyPressed('1');
			Thread.sleep(200);
			petted = dog.lastState == 28;
			if (!petted) {
				PawGame.instance.keyReleased('1');
			}
		}
		assertTrue(petted);
		int before = mood;
		// held, the key keeps stroking; the mood comes when the stroke ends after it is let go
		Thread.sleep(6000);
		assertEquals(11, dog.linkIndex);
		// No rise while the key is held.
		assertTrue(dog.moodMeter <= before);
		PawGame.instance.keyReleased('1');
		waitFor(() -> dog.moodMeter > before + 4000, 5000);
	}

	@Test
	public void g_theRoomArrowsGoRoundTheSixRooms() throws Exception {
		dismissMessages();
		while (dog.shownRoom != 4) {
			arrow(48);
		}
		arrow(48);
		assertEquals(5, dog.shownRoom);
		arrow(48);
		assertEquals(0, dog.shownRoom);
		// advance follows the shown room: 0 here, 5 after stepping back.
		assertEquals(0, dog.advance);
		arrow(47);
		assertEquals(5, dog.shownRoom);
		assertEquals(5, dog.advance);
		// the cursor is on a selectable object of the new room
		assertTrue((Actor.cellGrid[5][Actor.currentIndex].flags & 1) != 0);
		// a room's sheet reports that its frames, sprites and image loaded
		assertTrue(new ScoreService(PawGame.instance, false).loadSheetWithData("/plO.ani", "/plO.png", "/plO.dat"));
	}

	@Test
	public void h_theBrushFromThePanelIsUsedOnTheDogAndCheersIt() throws Exception {
		while (dog.shownRoom != 1) {
			arrow(48);
		}
		int mood = dog.moodMeter;
		press(SOFT_LEFT);
		waitFor(() -> Actor.actionResult == 2, 3000);
		press(FIRE);
		waitFor(() -> Actor.countOfGroup(20, 1) == 1, 3000);
		// the dog comes for it, is brushed for a while, and the brush is used up
		waitFor(() -> Actor.countOfGroup(20, 1) == 0, 90000);
		assertTrue(dog.moodMeter > mood + 4000);
	}

	/** Sets the game clock back to the last time it was the given hour; returns how far. */
	private static long backTo(int hour) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(PawGame.gameTime);
		// Going back a day when the hour is still to come keeps the result at or before now, e.g.
		// 09:15 becomes 23:15 the day before, a shift of 10 h.
		if (then.get(Calendar.HOUR_OF_DAY) < hour) {
			then.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Minutes and seconds stay, so the shift is whole hours.
		then.set(Calendar.HOUR_OF_DAY, hour);
		long shift = PawGame.gameTime - then.getTimeInMillis();
		PawGame.gameTime -= shift;
		return shift;
	}

	@Test
	public void y_atNightTheRoomsLoadTheirNightPalettes() throws Exception {
		dismissMessages();
		long shift = backTo(23);
		try {
			for (int i = 0; i < 6; i++) {
				arrow(48);
				assertEquals(1, Actor.dayPhase);
				assertNotNull(dog.roomBackground);
				assertNotNull(Actor.iconSets[dog.shownRoom].image);
			}
			// Undone before the noon shift so that it is taken from the true game time; finally
			// undoes the last one.
			PawGame.gameTime += shift;
			shift = backTo(12);
			arrow(48);
			assertEquals(0, Actor.dayPhase);
		} finally {
			PawGame.gameTime += shift;
		}
	}

	@Test
	public void z_startingOverGivesAFreshDog() throws Exception {
		dismissMessages();
		// the code for need B (#9333)
		press(POUND, 9, 3, 3, 3);
		waitFor(() -> dog.needsToPee, 2000);
		quitToTitle();
		press(RIGHT, RIGHT, RIGHT, FIRE);
		waitForMenu(6);
		for (int i = 0; i < 4 && PawGame.instance.currentMenu.getCurrentValue() != 3; i++) {
			press(DOWN);
		}
		press(SOFT_LEFT);
		waitForMenu(24);
		press(SOFT_LEFT);
		waitForScreen(5);
		type("BO");
		press(SOFT_LEFT);
		waitForScreen(9);
		assertEquals("BO", new String(PawGame.dogName));
		assertEquals(0, dog.shownRoom);
		// The same 300 of drain allowed as for the fresh values in a_.
		assertEquals(18021, dog.hungerMeter, 300);
		assertEquals(16383, dog.moodMeter, 300);
		assertFalse(dog.needsToPee);
		// the rooms and items are new: no mess, the starting food back in the kitchen
		assertEquals(0, Actor.countOfGroup(49, 0));
		// The starting food's first short is back from the -1 that serving left in d_.
		assertEquals(512, Actor.animFrames[0][0]);
	}
}
