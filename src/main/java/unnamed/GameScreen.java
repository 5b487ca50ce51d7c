package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game session: the new-dog intro (screen 5), play and shop (9, 30), the welcome-back summary (27) that opens the
 * menus, the message queue, the lessons started from the records menus and the state PawGame saves.
 */
public final class GameScreen {
	/**
	 * Three lesson categories of seven, indexed by group * 7 + lesson.
	 */
	public static boolean[] unlockedFlags = new boolean[21];
	public static boolean rewardBasic;
	public static boolean rewardMid;
	public static boolean rewardAdvanced;
	public static boolean boughtBasic;
	public static boolean boughtMid;
	public static boolean boughtAdvanced;
	public static boolean warnedOnce;
	public static boolean warnedPending;
	public static boolean hintShown;
	public static boolean showMeters;
	public static boolean needsRepaint;
	public static boolean dogAnimated;
	public static boolean robotAnimated;
	private static Vector queue = new Vector();
	/* Summary choices (texts 37-46): the menu each opens, or minus the screen (20 play, 29 shop). */
	private static final int[] CHOICES = { -20, -29, 55, 6, 11, 9, 17, 45, 8, 15 };
	/* The move each lesson teaches; finishing entry i unlocks entry i+1. */
	private static final int[] MOVES = { 25, 21, 22, 23, 24, 28, 29 };
	private static final int[] GRAPH = { 16711680, 255, 16776960, 16711935, 65280 };
	/* The shop's stock (sets 6-8; placeholder values), addSlot's four shorts per item: image set, use, kind, price. */
	private static final int[][] STOCK = { { 512, 1, -1, 5, 512, 1, -2, 8, 512, 2, -6, 4 }, { 513, 7, 21, 20, 513, 7, 22, 25 },
		{ 515, 7, 4, 2, 515, 7, 5, 10, 516, 7, 10, 20, 1280, 7, 17, 10, 515, 7, 54, 100 } };
	/**
	 * OK is digit 5, FIRE or the left soft key. LEFT is 4 or LEFT, and RIGHT is 6 or RIGHT.
	 */
	private static final int OK = 1 << 5 | 1 << 14 | 1 << 21;
	private static final int LEFT = 1 << 4 | 1 << 17;
	private static final int RIGHT = 1 << 6 | 1 << 18;
	public int[] bestScores = new int[7];
	public int[] bestMoves = new int[7];
	public int[] bestTimes = new int[7];
	public int panelHeight;
	public int unlockedCount;
	public int unlockLimit;
	/**
	 * The category sits in the high byte of a lesson code: 256 is group 0, whose records menu is
	 * 55.
	 */
	public int category = 256;
	public int selectedLesson = -1;
	public boolean panelOpen;
	public int lessonMove = -1;
	private Actor player;
	private boolean showing;
	private int choice;
	private int moves;
	private long lessonStart;

	public GameScreen(Actor dog) {
		player = dog;
		// the dog's one-time setup: need rates, event order and timers
		dog.initialize();
	}

	public static long now() {
		return PawGame.totalElapsed;
	}

	private static int clock(int field) {
		Calendar calendar = Calendar.getInstance();
		// Reads the hour or minute of the game clock, not of the phone.
		calendar.setTime(new Date(PawGame.gameTime));
		return calendar.get(field);
	}

	public static void loadAssets() {
		Actor.loadGardenSprites();
		// the records menus 55-57 tile backgroundTile and draw the page arrows of the garden sheet
		Actor.arrowSprite = Actor.gardenSprite;
		Actor.backgroundTile = PawGame.loadImage("/wP.png");
	}

	public static void resetProgress() {
		GameScreen session = PawGame.session;
		// loader step 2 adds the three categories to unlockLimit again
		session.unlockLimit = 0;
		session.unlockedCount = 0;
		session.selectedLesson = -1;
		session.lessonMove = -1;
	}

	public static void resetAnimation() {
		dogAnimated = false;
		robotAnimated = false;
	}

	public static void clearQueue() {
		queue.removeAllElements();
	}

	public static void enqueueMessage(int textId, char[][] args, String iconPath) {
		queue.addElement(new Object[] { new Integer(textId), args, iconPath });
	}

	public static boolean isPlayScreen() {
		return PawGame.screenId == 9;
	}

	/** Sends the dog in the given state to the cell index of group, for the lastState of that cell's kind. */
	public static void sendDog(int state, int index, int group) {
		Actor dog = PawGame.player;
		dog.cursorX = index;
		dog.cursorY = group;
		dog.setAnchor(Actor.cellGrid[group][index].objectType, 4);
		dog.setVersion(state);
	}

	private static void openMenu(int menu) {
		// state 3 loads, then opens menu backDest; its Back (5) returns to this game screen through state 9
		PawGame.instance.backDest = menu;
		PawGame.instance.setState(3);
	}

	public final void enterStage(boolean keep) {
		if (!keep) {
			// a new dog: fresh rooms, items, meters and unlocks, and an empty name
			Actor.resetStage(0);
			PawGame.resetGame(true);
			resetAnimation();
			unlockedCount = 0;
			PawGame.instance.inputText = new char[0];
		}
		layoutNamePrompt();
	}

	/** Lays out the name prompt of screen 5; GameInput calls it (through refreshInput) after each typed letter. */
	public final void layoutNamePrompt() {
		PawGame game = PawGame.instance;
		char[] shown = game.inputText;
		if (!game.isBlinkOn()) {
			// Every other half-second an underscore is shown as the caret.
			shown = new char[game.inputText.length + 1];
			System.arraycopy(game.inputText, 0, shown, 0, game.inputText.length);
			shown[shown.length - 1] = '_';
		}
		game.layoutTextBox(PawGame.gameText(50), new char[][] { shown }, 10, 20, 108, 80, null, 0);
		// The confirm key is offered only once a letter has been typed.
		PawGame.setSoftKeys(12, game.inputText.length > 0 ? 170 : -1);
	}

	public final void paintTitle(Graphics graphics) {
		Image splash = PawGame.instance.splashImage;
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(10601627);
		graphics.fillRect(0, 0, 128, 128);
		if (splash != null) {
			graphics.drawImage(splash, 64 - splash.getWidth() / 2, 0, 20);
		}
	}

	public final void updateNameEntry() {
		PawGame game = PawGame.instance;
		int keys = game.held;
		if ((keys & 1 << 21) != 0) {
			// an empty name keeps the dog's current name
			if (game.inputText.length > 0) {
				PawGame.dogName = game.inputText;
			}
			game.clearMessage();
			player.startGame();
			PawGame.requestScreen(20);
			return;
		}
		if ((keys & 1 << 22) != 0 && game.inputText.length > 0) {
			game.deleteInputChar();
		}
		layoutNamePrompt();
	}

	public final void enterRoom(int room) {
		int hour = clock(Calendar.HOUR_OF_DAY);
		// rooms load their night palettes from 20:00 to 7:00 game time
		Actor.dayPhase = hour < 7 || hour >= 20 ? 1 : 0;
		Actor.startScene(room);
	}

	public final void releaseImages() {
		player.releaseResources();
	}

	private void openPanel(int set, int title, boolean shop) {
		// an empty shop set is stocked again
		int[] stock = shop && Actor.countSlots(set) == 0 ? STOCK[set - 6] : new int[0];
		for (int i = 0; i < stock.length; i += 4) {
			Actor.addSlot(set, stock[i], stock[i + 1], stock[i + 2], stock[i + 3]);
		}
		// the shop room loads no item sheets of its own (rooms 0-4 load theirs), so its counters load them all
		for (int i = 0; shop && i < 5; i++) {
			Actor.loadAltSet(i);
		}
		Actor.setupGrid(set, 0, Actor.frameCounts[set], title, shop);
		if (shop) {
			Actor.state = 2;
			Actor.defaultType = 10;
			Actor.showMenu(1);
		} else {
			Actor.state = 0;
			Actor.defaultType = 3;
			PawGame.setSoftKeys(171, 13);
		}
	}

	/** FIRE on the object under the cursor: the shop counters, the exit, the room arrows, or switching it on or off. */
	private void use(int room, int cell) {
		Actor target = Actor.cellGrid[room][cell];
		switch (target.objectType) {
		case 42:
		case 43:
		case 44:
			// shop sets 6-8, titles 52-54
			openPanel(target.objectType - 36, target.objectType + 10, true);
			break;
		case 46:
			// In room 6 the exit leaves to screen 28, as the shop's right soft key does.
			if (room == 6) {
				PawGame.requestScreen(28);
			} else {
				openPanel(room, 51, false);
			}
			break;
		case 47:
		case 48:
			// Six rooms wrap around: 47 steps back and 48 forward, so 47 in room 0 goes to room 5.
			room = (room + (target.objectType == 47 ? 5 : 1)) % 6;
			player.advance = room;
			enterRoom(room);
			break;
		default:
			if ((target.flags & 2) != 0) {
				Actor.disableSelect(room, cell);
			} else {
				// The time it was switched on.
				target.spawnTick = now();
				Actor.enableSelect(room, cell);
			}
			break;
		}
	}

	public final void updatePlay() {
		PawGame game = PawGame.instance;
		PawGame.updateClock(false);
		Actor.elapsedMillis += PawGame.tickDelta;
		int keys = game.held;
		int room = player.shownRoom;
		boolean shop = PawGame.screenId == 30;
		if (showing) {
			if ((keys & OK) != 0 && game.nextPage()) {
				showing = false;
			}
		} else if (Actor.actionResult == 2) {
			Actor.updateSelection();
		} else if (Actor.shownMenu == 2 || Actor.shownMenu == 3) {
			// the shop's buy (2) or sell (3) question
			if ((keys & 1 << 21) != 0 && !game.isLastPage()) {
				game.nextPage();
			} else if ((keys & (1 << 21 | 1 << 22)) != 0) {
				int question = Actor.shownMenu;
				game.clearMessage();
				Actor.shownMenu = 0;
				if ((keys & 1 << 21) != 0) {
					if (question == 2) {
						// bought, short of points: messages 4, 5; no room (2) has none
						int result = Actor.purchaseItem();
						if (result < 2) {
							Actor.showMenu(4 + result);
						}
					} else {
						Actor.sellItem();
					}
				}
			}
		} else {
			int cell = Actor.currentIndex;
			if (shop) {
				PawGame.setSoftKeys(171, 13);
			}
			if (cell != -1) {
				if ((keys & RIGHT) != 0) {
					Actor.currentIndex = Actor.nextLinked(room, cell);
				}
				if ((keys & LEFT) != 0) {
					int previous = cell;
					// The cells form a circular list, so the previous cell is found by walking
					// forward. The walk is capped at 20 steps.
					for (int step = 0; step < 20 && Actor.nextLinked(room, previous) != cell; step++) {
						previous = Actor.nextLinked(room, previous);
					}
					Actor.currentIndex = previous;
				}
				// In play the left soft key opens the item panel instead, so it does not also use
				// the cell.
				if ((keys & (shop ? OK : OK & ~(1 << 21))) != 0) {
					use(room, cell);
				}
			}
			if (shop) {
				if ((keys & 1 << 22) != 0) {
					PawGame.requestScreen(28);
				}
			} else {
				if ((keys & 1 << 21) != 0) {
					openPanel(room, 51, false);
				}
				// 1-3 pet the dog, 0 calls it to follow
				for (int key = 0; key < 4; key++) {
					if ((keys & 1 << key) != 0) {
						player.handleKey(key == 0 ? 4 : key);
						if (isLessonActive()) {
							moves++;
						}
					}
				}
			}
		}
		// Messages are shown one at a time, each after the box closes.
		if (!showing && !game.messageVisible && queue.size() > 0) {
			Object[] message = (Object[]) queue.elementAt(0);
			queue.removeElementAt(0);
			String icon = (String) message[2];
			game.layoutTextBox(PawGame.gameText(((Integer) message[0]).intValue()), (char[][]) message[1], 10, 8, 108, 64,
				icon != null ? PawGame.loadImage(icon) : null, 0);
			showing = true;
		}
		// Being static, the hint shows once per run.
		if (!hintShown) {
			hintShown = true;
			enqueueMessage(55, null, null);
		}
		advanceWarning(false);
		// the dog waits while the item panel is open (goToState would drop its decisions)
		if (!isPanelOpen()) {
			// a stroke (keys 1-3) goes on while its key is held
			Actor.paused = (game.digitsDown & 14) != 0;
			player.update();
		}
	}

	public final void paintPlay(Graphics graphics) {
		int room = player.shownRoom;
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 128);
		if (player.roomBackground != null) {
			graphics.drawImage(player.roomBackground, Actor.backgroundX, 0, 20);
		}
		// the room list runs from far to near, so the dog goes in before the first actor nearer than it
		boolean dogDrawn = false;
		for (int i = Actor.headIndex[room]; i != -1; i = Actor.nextIndex[room][i]) {
			Actor actor = Actor.cellGrid[room][i];
			// The dog's z has 8 fraction bits, so fixedZ 5120 compares as 20.
			if (!dogDrawn && actor.worldZ < player.fixedZ >> 8) {
				player.draw(graphics);
				dogDrawn = true;
			}
			actor.drawState(graphics);
		}
		if (!dogDrawn) {
			player.draw(graphics);
		}
		Actor.drawOverlay(graphics);
		graphics.setClip(0, 0, 128, 128);
		graphics.setColor(16777215);
		if (Actor.actionResult == 2) {
			Actor.paintBoard(graphics);
			graphics.setColor(16777215);
			graphics.drawRect(Actor.cursorCenterX - (Actor.cellWidth >> 1), Actor.cursorCenterY - (Actor.cellHeight >> 1), Actor.cellWidth - 1,
				Actor.cellHeight - 1);
		} else if (Actor.currentIndex != -1) {
			Actor cell = Actor.cellGrid[room][Actor.currentIndex];
			graphics.fillTriangle(cell.projectedX - 4, cell.projectedY - 14, cell.projectedX + 4, cell.projectedY - 14, cell.projectedX,
				cell.projectedY - 8);
		}
		// the game clock in play, the points in the shop, in the digit font
		char[] text;
		if (PawGame.screenId == 30) {
			text = Integer.toString(PawGame.bonusMeter).toCharArray();
		} else {
			int hour = clock(Calendar.HOUR_OF_DAY);
			int minute = clock(Calendar.MINUTE);
			// For example, 9:05 shows as "09:05".
			text = new char[] { (char) ('0' + hour / 10), (char) ('0' + hour % 10), ':', (char) ('0' + minute / 10),
				(char) ('0' + minute % 10) };
		}
		int width = PawGame.measureChar('0', 2);
		// Right-aligned at x 126: five characters 6 px wide start at x 96.
		PawGame.drawTextFixedWidth(graphics, text, 2, 126 - text.length * width, 2, width, ':');
		PawGame.instance.drawTextBox(graphics);
		PawGame.paintSoftKeys(graphics);
		if (showMeters) {
			player.drawMeters(graphics);
		}
	}

	public final void resetScene() {
		// leaving play: the item panel and the shop question close, the messages go, and the room
		// saved next is the play room (advance), not the shop
		player.shownRoom = player.advance;
		Actor.actionResult = 0;
		Actor.shownMenu = 0;
		panelOpen = false;
		clearText();
	}

	public final void initSummary() {
		choice = 0;
	}

	public final void paintSummary(Graphics graphics) {
		Actor font = PawGame.fonts[1];
		paintTitle(graphics);
		char[][] args = { PawGame.dogName, Integer.toString(PawGame.daysPlayed()).toCharArray() };
		// texts 47-49 by resumeStatus: the dog waited, lived on, or its pause ran out
		int y = PawGame.drawLines(graphics, font, PawGame.wrapText(font, PawGame.gameText(47 + PawGame.instance.resumeStatus),
			120, args), 4, 2, 120, 0, 3, true);
		// the needs of the last 20 minutes (needHistory: 5 rows of 40 percentages, one every 30 s)
		graphics.setColor(16777215);
		graphics.fillRect(4, y, 120, 34);
		for (int row = 0; row < 5; row++) {
			graphics.setColor(GRAPH[row]);
			// 39 segments join the 40 samples, 3 px apart. 100 percent maps to the top line of the
			// box and 0 to the bottom.
			for (int i = row * 40; i < row * 40 + 39; i++) {
				int x = 5 + (i - row * 40) * 3;
				graphics.drawLine(x, y + 33 - player.needHistory[i] * 32 / 100, x + 3, y + 33 - player.needHistory[i + 1] * 32 / 100);
			}
		}
		char[] label = PawGame.gameText(37 + choice);
		y = 126 - 2 * (font.heightOffset + 3);
		PawGame.drawText(graphics, label, 1, 64 - PawGame.measureText(label, 1) / 2, y);
		Actor.gardenSprite.drawSprite(graphics, 0, 8, y + (font.heightOffset >> 1), false);
		Actor.gardenSprite.drawSprite(graphics, 1, 120, y + (font.heightOffset >> 1), false);
	}

	public final void updateSummary() {
		PawGame.updateClock(false);
		if (selectedLesson != -1) {
			// a lesson was chosen in the records menus: play it
			resetSelection();
			// The records menus chose the lesson; the move index is its place within the category.
			// selectedLesson stays set, so moves in play count towards it.
			lessonMove = MOVES[selectedLesson % 7];
			PawGame.requestScreen(20);
			return;
		}
		int keys = PawGame.instance.held;
		if ((keys & RIGHT) != 0) {
			updateChoice(true);
		}
		if ((keys & LEFT) != 0) {
			updateChoice(false);
		}
		if ((keys & OK) != 0) {
			int target = CHOICES[choice];
			if (target < 0) {
				PawGame.requestScreen(-target);
			} else {
				// Offline, the online records menu 17 is replaced by menu 18.
				openMenu(target == 17 && !PawGame.instance.isConnected() ? 18 : target);
			}
		}
	}

	/** Steps the summary choice, skipping the online menu offline and "more games" without a catalogue. */
	public final void updateChoice(boolean next) {
		do {
			// Adding length - 1 steps one back, modulo the length. Choices 0-6 are never skipped,
			// so the loop ends.
			choice = (choice + (next ? 1 : CHOICES.length - 1)) % CHOICES.length;
		} while (choice == 7 && !PawGame.instance.isConnected() || choice == 8 && !PawGame.hasCatalogUrl());
	}

	public final void clearText() {
		clearQueue();
		if (showing) {
			PawGame.instance.clearMessage();
			showing = false;
		}
	}

	public final boolean isTextDone() {
		return !showing && queue.isEmpty();
	}

	public final boolean isItemHidden() {
		// the message box covers the corner of item 45
		return PawGame.instance.messageVisible;
	}

	public final boolean isPanelOpen() {
		return panelOpen;
	}

	/** Shows the need warning once per dog, when a need turns strong (or when forced). */
	public final void advanceWarning(boolean force) {
		Actor dog = player;
		// A need counts as strong when its meter is below 11141.
		if (!warnedOnce && (force || dog.hungerMeter < 11141 || dog.thirstMeter < 11141 || dog.energyMeter < 11141 || dog.careMeter < 11141
			|| dog.moodMeter < 11141)) {
			warnedOnce = true;
			enqueueMessage(56, new char[][] { PawGame.dogName }, "/pi.png");
			playAlarm();
		}
	}

	public final void playAlarm() {
		PawGame.instance.playSound(3, 1);
	}

	/** On loading a save: the dog's house-training combo advances when it was paused, else it resets. */
	public final void advanceCombo(boolean paused) {
		player.advanceCombo(paused);
	}

	public final boolean isLessonActive() {
		return selectedLesson != -1;
	}

	public final void cancelAction() {
		selectedLesson = -1;
		lessonMove = -1;
		clearText();
	}

	public final void resetSelection() {
		lessonMove = -1;
		moves = 0;
		lessonStart = now();
	}

	public final int nextMove() {
		// The offset means entry 0 is drawn only if randomInt returns a negative value.
		return MOVES[1 + ScoreService.randomInt(MOVES.length - 1)];
	}

	public final long delayFor(int step) {
		// negative steps are seconds
		return -1000L * step;
	}

	/** A lesson (category | index) is done: it unlocks the next, the last one gives the category's reward. */
	public final void completeLesson(int code) {
		// For example, code 0x203 is lesson 3 of group 1.
		int index = code & 255;
		int group = (code >> 8) - 1;
		int seconds = (int) ((now() - lessonStart) / 1000);
		// 1000 points less 10 per second, at least 10. For example, 45 s gives 550, and 99 s or
		// more gives 10.
		int points = Math.max(10, 1000 - 10 * seconds);
		// Counts a category once, the first time its first lesson is done.
		if (index == 0 && !unlockedFlags[group * 7]) {
			unlockedCount++;
		}
		unlockedFlags[group * 7 + index] = true;
		if (index == 6) {
			if (group == 0) {
				rewardBasic = true;
			} else if (group == 1) {
				rewardMid = true;
			} else {
				rewardAdvanced = true;
			}
		}
		PawGame.score += points;
		if (group == 0 && points > bestScores[index]) {
			bestScores[index] = points;
		}
		// A zero means no record yet, so any result is taken.
		if (group == 1 && (bestTimes[index] == 0 || seconds < bestTimes[index])) {
			bestTimes[index] = seconds;
		}
		if (group == 2 && (bestMoves[index] == 0 || moves < bestMoves[index])) {
			bestMoves[index] = moves;
		}
	}

	public final void endLesson() {
		selectedLesson = -1;
		lessonMove = -1;
		// the dog leaves its end-of-lesson state (103), which calls this, and goes on with its day
		player.setVersion(0);
		// the lesson's records tab, with its new best, over the summary (which starts the next lesson chosen)
		PawGame.requestScreen(27);
		// Category 256 opens records menu 55.
		openMenu(54 + (category >> 8));
	}
}
