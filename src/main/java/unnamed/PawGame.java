/*
 * Runs the game's single screen object as a state machine kept on a small stack. tick works
 * through a queue of numbered load events a little at a time, then either drives the menus or
 * advances the in-game screen held in screenId. paintState and paintPage draw whatever the current
 * state and menu need. Menus are assembled by id in buildMenu, buildSubMenu and createMenu through
 * the inherited beginMenu, addItem and finishMenu calls. handleSelect, handleCommand,
 * handleSoftKey and the two menu timer callbacks respond, mostly by calling navigate, setState,
 * pushState or popState, each of which reports the change through enterState. Game progress, the
 * local score table and the options are written field by field by saveState and saveOptions and
 * read back in exactly the same order by loadState and loadOptions, and most shared data lives in
 * static fields also used by Actor and GameScreen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game class: resource loading, the state machine, menus, saving and the high score table.
 */
public final class PawGame extends GameInput implements Runnable {
	/**
	 * Numeric codes the no-argument constructor registers with a leading '#'. When one is entered,
	 * onCode flips the debugToggles entry at the same index, so both arrays must keep the same
	 * length of 33.
	 */
	public static final int[] debugCodes;
	/**
	 * Flags flipped by onCode. Most are acted on once by state 8 in tick and then cleared there.
	 * Entry 0 instead keeps the date and time overlay in paintState on, and entry 26 is never
	 * cleared, so its unlock-all effect repeats every frame.
	 */
	public static final boolean[] debugToggles;
	/* Sound resources as pairs of path and MIME type. */
	private static String[] audioPaths = { "", "audio/nokia_ringing_tones", "", "audio/x-wav", "", "audio/x-wav",
		"/hifi.ott", "audio/nokia_ringing_tones", "/negEvent.ott", "audio/nokia_ringing_tones", "/posEvent.ott",
		"audio/nokia_ringing_tones", "", "audio/x-wav", "", "audio/x-wav", "", "audio/x-wav" };
	/**
	 * Countdown for the staged load on screen 18. Screen 3 sets it to 12; each frame then runs the
	 * step for the current value and decrements it, and reaching 0 finishes the load.
	 */
	private static int loadStep;
	/**
	 * Twenty-two letters that serve as base-22 digits when menu 25 builds its twelve-letter
	 * progress code.
	 */
	private static char[] codeAlphabet;
	/**
	 * Set by load step 6. On a later load, screen 18 sees it while loadStep is still 12 and jumps
	 * straight to step 4, so the session object, sine table and player buffers from the first load
	 * are reused.
	 */
	public static boolean buffersAllocated = false;
	/**
	 * The in-game screen object, created at load step 10. Several screens and saveState depend on
	 * it being non-null.
	 */
	public static GameScreen session = null;
	/**
	 * True while a game in progress exists. loadState reads it from the save; screens 9 and 27
	 * only update or paint while it is set, and load step 0 uses it to choose between a new game
	 * and the summary screens.
	 */
	public static boolean hasSave = false;
	/**
	 * Both names are saved as exactly ten chars padded with zeros, so anything past ten is not
	 * kept. loadState reads them back up to the first zero char.
	 */
	public static char[] dogName = { 'R', 'e', 'x' };
	public static char[] playerName = { 'P', 'l', 'a', 'y', 'e', 'r' };
	/**
	 * Wall-clock milliseconds at which the current game started. daysPlayed counts days from it,
	 * menu 25 encodes it as a day number, and resetGame puts it back to 0.
	 */
	public static long epochStart = 0L;
	public static int score = 0;
	public static int bestScore = 0;
	/**
	 * Starts at 60 and is reset to 60 by resetGame. Debug toggles 4 and 5 add 100 to it or clear
	 * it.
	 */
	public static int bonusMeter = 60;
	/**
	 * Real time of the last pause or save. loadState compares it with the current time to learn
	 * how long the application was closed.
	 */
	public static long pauseStart = 0L;
	public static PawGame instance;
	public static boolean paused;
	/**
	 * Current in-game screen id. The value 19 is used as "no request": tick copies nextScreen into
	 * screenId only when nextScreen differs from 19, then sets nextScreen back to 19.
	 */
	public static int screenId = 19;
	public static int nextScreen = 19;
	public static Actor player = null;
	/**
	 * Filled from /mydog.bin as labelCount groups of ten rows, each row holding one int per layout
	 * column; event 12 in tick shows what each of the ten rows holds.
	 */
	public static int[][] layoutTable = null;
	/**
	 * Sizes stored little-endian in the resource and byte-swapped while reading.
	 */
	public static int[] layoutSizes = null;
	/**
	 * paletteCount palettes of eight 24-bit RGB values each; slot s of palette p is found at index
	 * p*8+s.
	 */
	public static int[] paletteColors = null;
	public static byte[] poseData = null;
	/**
	 * Entity animation bytes packed back to back. animationStarts gives each entity's starting
	 * offset into them, and animationTypes its type byte.
	 */
	public static byte[] animationData = null;
	public static int[] animationStarts = null;
	public static short[] cellValues = null;
	public static int[] animationTypes = null;
	/**
	 * Fixed at 128 by event 11. Most drawing code also uses the literal 128 and 64 directly.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int screenCenter;
	public static byte[] worldData = null;
	public static int paletteCount = 0;
	public static int itemCount = 0;
	public static int layoutCount = 0;
	public static int animCount = 0;
	public static int labelCount = 0;
	public static int entityCount = 0;
	public static int typeCount = 0;
	/**
	 * Game clock in milliseconds. updateClock advances it by the real time elapsed multiplied by
	 * timeMultiplier, so it runs ahead of the wall clock; previousGameTime keeps the value from
	 * before the last advance.
	 */
	public static long gameTime;
	public static long previousGameTime;
	public static long totalElapsed;
	public static long lastTickTime;
	public static long currentTickTime;
	public static long tickDelta;
	/**
	 * Game-time speed factor. It defaults to 3, and debug toggles 1, 2 and 3 set it to 3, 500 and
	 * 5000.
	 */
	public static int timeMultiplier = 3;
	/**
	 * Seconds of game time. loadState adds to it the time that passed while the application was
	 * closed.
	 */
	public static int elapsedTime;
	public static boolean objectsLoaded;
	public static int leftLabelId = 62;
	public static int rightLabelId = 30;
	/**
	 * Sentinels for setSoftKeys: -2 leaves that soft key as it is, and -1 clears it.
	 */
	public static int labelUnchanged = -2;
	public static int labelNone = -1;
	public static int itemsLabelId = 62;
	public static int menuLabelId = 30;
	public static int friction;
	/**
	 * Slot 0 holds the game font, which falls back to the menu font if it does not become active.
	 * Slot 1 holds the menu font and slot 2 a font limited to digits and ':'. drawText and
	 * measureText select a font by this index.
	 */
	public static Actor[] fonts;
	/**
	 * pendingEvents counts queued load events not yet run. totalEvents counts those enqueued since
	 * the queue was last empty; loadProgress compares the two.
	 */
	private int pendingEvents;
	private int totalEvents;
	/**
	 * State ids with stackTop indexing the current one. setState replaces the top entry, while
	 * pushState and popState add and remove entries. The array is created with ten slots.
	 */
	private int[] stateStack;
	private int stackTop;
	/**
	 * Milliseconds spent in state 2; it moves on after 2000 or a key press.
	 */
	private int splashTimer;
	/**
	 * Menu shown before an interruption pushed state 12; enterState sends popState back to it.
	 */
	private int returnMenu;
	private long lastUpdateTime;
	/**
	 * Soft-key labels of the game screen, kept while the pause state 7 is open and restored when
	 * state 8 is entered from 7.
	 */
	private Object savedLeftLabel;
	private Object savedRightLabel;
	/**
	 * Index of the oldest queued event in the eventQueue ring buffer.
	 */
	private int queueHead;
	/**
	 * Menu the waiting prompt (menu 32) returns to when cancelled. A value of -1 hides the cancel
	 * key.
	 */
	private int promptReturnMenu;
	/**
	 * Seconds left on the sound prompt (menu 1). Event 2 sets it to 10 and onMenuTimer counts it
	 * down.
	 */
	private int countdown;
	private int[] eventQueue;
	/**
	 * True until screen 28 has run once, so the first pass through the summary does not record a
	 * high score.
	 */
	private boolean firstRun;
	/**
	 * Wrapped lines of the in-game text box. messageLine is the first line on the current page and
	 * linesPerPage is the page size set by layoutTextBox.
	 */
	private char[][] messageLines;
	private int messageLine;
	private int linesPerPage;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int textX;
	private int textY;
	private int textWidth;
	private Image messageIcon;
	private int iconX;
	private int iconY;
	/**
	 * Result of the last resume in loadState: 0 means paused and back within an hour, 1 means not
	 * paused, and 2 means paused for over an hour, which ends the pause.
	 */
	public byte resumeStatus;
	public char[][] strings;
	public Actor menuFont;
	public Image logoImage;
	public Image titleImage;
	public Object okLabel;
	public Object backLabel;
	public Object selectLabel;
	public Object yesLabel;
	public Object noLabel;
	public Object menuLabel;
	public Object clearLabel;
	public Object nextLabel;
	public Object cancelLabel;
	public char[] upArrow;
	public char[] downArrow;
	/**
	 * Name recorded with a new local high score. It is taken from text entry (menu 18) or from the
	 * online nickname.
	 */
	public char[] scoreName;
	public Image splashImage;
	public Image motifImage;
	public boolean loaded;
	public boolean introShown;
	public long eventTime;
	/**
	 * Height left for menu content below the title and above the soft keys, set by createMenu for
	 * each new menu and used when painting and scrolling.
	 */
	public int contentHeight;
	/**
	 * Scroll offset of the tiled motif background. paintBackground moves it one pixel on each axis
	 * per paint and wraps it at the tile size.
	 */
	public int tileOffsetX;
	public int tileOffsetY;
	/**
	 * Local high score table of ten entries kept in descending order by addRecord. recordCount
	 * stops at the first null name.
	 */
	public int[] bestScores;
	public char[][] bestNames;
	public boolean messageVisible;
	/**
	 * Score waiting to be submitted online or shown after a game.
	 */
	public int pendingScore;
	/**
	 * 1-based rank of the latest local record, or -1. The score tables highlight row
	 * highScoreRank-1.
	 */
	public int highScoreRank;
	public char[][] onlineStrings;
	/**
	 * Flipped every 600 ms by onMenuTimer, so menu 3 alternates between its text and a blank line.
	 */
	public boolean continuePromptShown;
	/**
	 * Menu that started the pending online request. onMenuTimeout uses it to decide which request
	 * to retry.
	 */
	public int promptMenu;
	/**
	 * Rating choice made in menu 40, shown again by menu 41.
	 */
	public int selectedIndex;
	/**
	 * Footer lines drawn under the online score table (menu type -9). createMenu subtracts their
	 * height from contentHeight.
	 */
	public char[][] extraLines;
	/**
	 * Menu enterState goes to when state 5 is entered from state 3; it is reset to 5 after each
	 * use. Event 4 skips loading the motif image while it is 55.
	 */
	public int backDest;

	static {
		// The order matters: onCode matches the entered code against each entry in turn and flips
		// the debugToggles flag at the same index.
		debugCodes = new int[] { 8463, 8460, 8461, 8462, 2274, 7667, 8477, 2733, 2646, 6333, 3328, 3426, 3386, 9274, 2273,
			6330, 6331, 9999, 4743, 8742, 6666, 3000, 9376, 8888, 2727, 2433, 6736, 9333, 7462, 7862, 8398, 8946, 3442 };
		debugToggles = new boolean[33];
		fonts = new Actor[3];
		// No E, I, O or U among the 22 letters. Menu 25 converts values to base 22 with it.
		codeAlphabet = new char[] { 'A', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T',
			'V', 'W', 'X', 'Y', 'Z' };
	}

	/**
	 * Returns the menu for menuId, built through beginMenu, addItem and finishMenu. Ids with no
	 * case here, and online ids while not connected, return currentMenu unchanged; menu 5 is not
	 * built at all but only changes state.
	 */
	public final ScoreService buildMenu(int menuId, int previousMenuId) {
		ScoreService menu = currentMenu;
		switch (menuId) {
		case 0:
			// Only offered while hasLanguages is true; otherwise the break falls through to
			// returning the current menu.
			if (hasLanguages()) {
				int index = 0;
				beginMenu(0, -2, null, -2, -3, selectLabel, backLabel);
				for (; index < languageCount(); index++) {
					addItem(0, index, languageName(index), null, -1);
				}
				return finishMenu();
			}
			break;
		// Sound prompt. The countdown number is passed as the $0 argument, and the one-second
		// timer period lets onMenuTimer count it down and rebuild this menu each second.
		case 1: {
			beginMenu(1, -3, null, -2, -1, yesLabel, noLabel);
			char[][] args = new char[1][];
			args[0] = Integer.toString(countdown).toCharArray();
			// The prompt's wording depends on whether sound is currently on.
			if (!soundOn) {
				addItem(1, 0, gameText(0), args, -1);
			} else {
				addItem(1, 0, gameText(1), args, -1);
			}
			ScoreService result = finishMenu();
			result.setTimerPeriod(1000);
			return result;
		}
		// Continue screen. onMenuTimer toggles continuePromptShown every 600 ms, so the item
		// blanks and reappears; after 10 s onMenuTimeout moves on without input.
		case 3: {
			beginMenu(3, -6, null, -3, -3, okLabel, backLabel);
			if (continuePromptShown) {
				addItem(3, 0, getText(2, strings, 0), null, -1);
			} else {
				addItem(3, 0, "".toCharArray(), null, -1);
			}
			ScoreService result = finishMenu();
			result.setTimerPeriod(600);
			result.setTimeout(10000);
			return result;
		}
		case 4:
		case 7:
		case 28:
		case 29:
		case 30:
		case 31:
			break;
		// Menu 5 only switches state: to 7 when the game screen (state 8) is current, otherwise to
		// 9, which loads and shows the intro.
		case 5:
			if (((PawGame) AppMidlet.getScreen()).currentState() != 8) {
				setState(9);
				return menu;
			}
			setState(7);
			return menu;
		case 6: {
			canChangeLanguage();
			// Options menu. The language item (value 0) appears only when canChangeLanguage allows
			// it. Value 1 toggles sound and its text shows the current setting, and values 3 and 4
			// lead to menus 24 and 25.
			beginMenu(6, -2, getText(7, strings, 0), -2, 5, selectLabel, backLabel);
			if (canChangeLanguage()) {
				addItem(6, 0, getText(284, onlineStrings, 1), null, -1);
			}
			char[] soundText;
			if (soundOn) {
				soundText = getText(14, strings, 0);
			} else {
				soundText = getText(15, strings, 0);
			}
			char[][] noArgs = null;
			addItem(6, 1, soundText, noArgs, -1);
			addItem(6, 3, getText(33, strings, 0), noArgs, 24);
			addItem(6, 4, getText(211, strings, 0), noArgs, 25);
			return finishMenu();
		}
		case 8:
			beginMenu(8, -3, null, -1, 5, yesLabel, noLabel);
			addItem(8, 0, getText(281, onlineStrings, 1), null, -1);
			return finishMenu();
		case 9:
			// Both local score views share buildHighScores and differ only in where their soft
			// keys lead.
			return buildHighScores(9, okLabel, -2, null, 5);
		case 10:
			return buildHighScores(10, okLabel, -2, null, -3);
		case 11:
			return buildSubMenu(menuId, 5);
		case 12:
		case 13:
		case 21:
		case 22:
		case 23:
			return buildSubMenu(menuId, 11);
		case 14: {
			// About text, filled with the application's name, version and vendor properties; each
			// falls back to question marks when the property is missing.
			char[][] args = { getName().toCharArray(), getVersion().toCharArray(), getVendor().toCharArray() };
			return createDialog(14, -10, getText(28, strings, 0), strings, 0, 29, args, 11);
		}
		case 15:
			// Quit confirmation with the dog's name available as $0 in the options menu 20 that
			// follows.
			beginMenu(15, -3, getText(9, strings, 0), 20, 5, yesLabel, noLabel);
			addItem(15, 0, getText(18, strings, 0), null, -1);
			return finishMenu();
		case 16:
			if (hasLanguages()) {
				beginMenu(16, -2, getText(284, onlineStrings, 1), -2, 6, selectLabel, backLabel);
				for (int index = 0; index < languageCount(); index++) {
					addItem(16, index, languageName(index), null, -1);
				}
				addItem(16, languageCount() + 1, getText(13, strings, 0), null, 6);
				return finishMenu();
			}
			break;
		case 17:
			if (!isConnected()) {}
			beginMenu(17, -3, null, -1, 5, yesLabel, noLabel);
			addItem(17, 0, getText(283, onlineStrings, 1), null, -1);
			return finishMenu();
		case 18: {
			// Score-name entry. While isBlinkOn is false, a copy with a trailing '_' is shown, so
			// the cursor flashes between rebuilds. With empty input the left key is hidden and the
			// right key is Back; otherwise they are OK and Clear.
			char[] input = inputText;
			char[] shown;
			if (!isBlinkOn()) {
				shown = new char[input.length + 1];
				System.arraycopy(input, 0, shown, 0, input.length);
				shown[shown.length - 1] = '_';
			} else {
				shown = input;
			}
			int backTarget;
			if (inputText.length == 0) {
				backTarget = -3;
			} else {
				backTarget = -1;
			}
			Object left;
			if (inputText.length != 0) {
				left = okLabel;
			} else {
				left = null;
			}
			Object right;
			if (inputText.length == 0) {
				right = backLabel;
			} else {
				right = clearLabel;
			}
			beginMenu(18, -4, null, backTarget, -1, left, right);
			addItem(18, 0, getText(282, onlineStrings, 1), null, -1);
			addItem(18, 1, shown, null, -1);
			return finishMenu();
		}
		case 19:
			beginMenu(19, -3, null, -2, -3, okLabel, backLabel);
			addItem(19, 0, getText(285, onlineStrings, 1), null, -1);
			return finishMenu();
		case 20: {
			beginMenu(20, -2, getText(9, strings, 0), -2, 15, selectLabel, backLabel);
			char[][] args = { dogName };
			addItem(20, 0, getText(16, strings, 0), args, -1);
			addItem(20, 1, getText(17, strings, 0), args, -1);
			return finishMenu();
		}
		case 24: {
			// Confirmation for starting over. handleCommand's case 24 performs the reset for any
			// command that reaches it.
			char[][] args = { dogName };
			beginMenu(24, -3, null, -1, 6, yesLabel, noLabel);
			addItem(24, 0, getText(34, strings, 0), args, -1);
			return finishMenu();
		}
		case 25: {
			// Shows a twelve-letter code built from the player's progress and the start day.
			beginMenu(25, -3, null, 6, -3, okLabel, backLabel);
			char[][] args = new char[2][];
			char[] code = new char[12];
			// first six letters encode the player state, the last six the start day
			int packedState = player.level & 0x7f | player.cellOffset << 8 & 0xff00 | player.cursor << 16 & 0xf0000
				| Actor.progressLevel << 20 & ~0xfffff;
			// Whole days between 1970 and the game's start, taken from epochStart.
			int day = (int) (epochStart / 86400000L);
			int shift = 0;
			int position = 0;
			// Writes the low six base-22 digits of packedState, least significant first, each
			// shifted by its position modulo 22. For example, packedState 5 gives G, B, C, D, F,
			// G, because the zero digits after the first show only their shift.
			while (position < 6) {
				int letter = packedState % codeAlphabet.length + shift;
				packedState /= codeAlphabet.length;
				int wrapped = letter % codeAlphabet.length;
				code[position] = codeAlphabet[wrapped];
				position++;
				shift++;
			}
			// The day number gets six more digits the same way, with the shift continuing from 6
			// to 11 so no position reuses an offset.
			for (int index = 6; index < 12; index++) {
				int letter = day % codeAlphabet.length + shift;
				shift++;
				day /= codeAlphabet.length;
				int wrapped = letter % codeAlphabet.length;
				code[index] = codeAlphabet[wrapped];
			}
			args[0] = code;
			args[1] = null;
			// The $0 placeholder after the text is where args[0], the code, is inserted.
			String text = new StringBuffer().append(new String(getText(213, getStrings(), 0))).append("\n$0")
				.toString();
			if (args[1] != null) {
				text = new StringBuffer().append(text).append("\n\n").append(new String(getText(214, getStrings(), 0)))
					.append("\n$1").toString();
			}
			addItem(25, 0, text.toCharArray(), args, -1);
			return finishMenu();
		}
		// Three tabbed record pages: 55 shows best scores, 56 best times and 57 best moves, seven
		// rows each from the matching session array. Every row is added with the value 5, so
		// handleSelect reads the position with getIndex instead.
		case 55:
		case 56:
		case 57: {
			int[] labels = new int[7];
			labels[0] = 69;
			labels[1] = 70;
			labels[2] = 71;
			labels[3] = 72;
			labels[4] = 73;
			labels[5] = 74;
			labels[6] = 75;
			int[] timeLabels = new int[7];
			timeLabels[0] = 77;
			timeLabels[1] = 78;
			timeLabels[2] = 79;
			timeLabels[3] = 80;
			timeLabels[4] = 81;
			timeLabels[5] = 82;
			timeLabels[6] = 83;
			int[] moveLabels = new int[7];
			moveLabels[0] = 85;
			moveLabels[1] = 86;
			moveLabels[2] = 87;
			moveLabels[3] = 88;
			moveLabels[4] = 89;
			moveLabels[5] = 90;
			moveLabels[6] = 91;
			// The page starts from the times page; the branch below switches labels, values and
			// title for pages 55 and 57.
			int[] values = session.bestTimes;
			int titleId = 76;
			if (menuId != 55) {
				if (menuId == 57) {
					titleId = 84;
					labels = moveLabels;
					values = session.bestMoves;
				} else {
					labels = timeLabels;
				}
			} else {
				values = session.bestScores;
				titleId = 66;
			}
			int index = 0;
			StringBuffer buffer = new StringBuffer();
			buffer.append(getText(65, strings, 0));
			buffer.append("\n");
			buffer.append(getText(titleId, strings, 0));
			beginMenu(menuId, -2, buffer.toString().toCharArray(), -2, 5, selectLabel, backLabel);
			for (; index < labels.length; index++) {
				StringBuffer line = new StringBuffer();
				line.append(getText(labels[index], strings, 0));
				line.append("\n");
				line.append(Integer.toString(values[index]));
				addItem(menuId, 5, line.toString().toCharArray(), null, -1);
			}
			return finishMenu();
		}
		case 61:
			// Shown when a locked lesson is picked in menus 55-57; OK returns to previousMenuId.
			beginMenu(menuId, -3, getText(67, strings, 0), previousMenuId, -1, okLabel, null);
			addItem(menuId, 0, getText(191, strings, 0), null, -1);
			return finishMenu();
		default:
			// Online menus are built only while isConnected is true; otherwise the current menu is
			// returned.
			if (isConnected()) {
				switch (menuId) {
				case 32: {
					// Waiting prompt shown during an online request. The 60 s timeout makes
					// onMenuTimeout retry the request, and the cancel key appears only when
					// openPrompt gave a return menu.
					int nextTarget;
					if (promptReturnMenu != -1) {
						nextTarget = -1;
					} else {
						nextTarget = -3;
					}
					Object right;
					if (promptReturnMenu != -1) {
						right = cancelLabel;
					} else {
						right = null;
					}
					beginMenu(32, -3, null, -3, nextTarget, null, right);
					addItem(32, 0, getText(226, onlineStrings, 1), null, -1);
					ScoreService result = finishMenu();
					result.setTimeout(60000);
					return result;
				}
				case 33:
					// Item 0 shows the current nickname after its label; item 1 is the alternative
					// choice, and handleSelect maps 0 and 1 to cancelled false and true.
					beginMenu(33, -2, getText(251, onlineStrings, 1), -1, -3, selectLabel, backLabel);
					addItem(33, 0,
						new StringBuffer().append(new String(getText(227, onlineStrings, 1))).append(" ")
							.append(new String(getNickname(true))).toString().toCharArray(),
						null, -1);
					addItem(33, 1, getText(252, onlineStrings, 1), null, -1);
					return finishMenu();
				case 34:
					beginMenu(34, -2, getText(250, onlineStrings, 1), -1, -3, selectLabel, backLabel);
					// The SPR and NXT codes share one text, CNG has its own, and every other
					// carrier uses a third.
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						if (getCarrier().equals("CNG")) {
							addItem(34, 0, getText(228, onlineStrings, 1), null, -1);
						} else {
							addItem(34, 0, getText(265, onlineStrings, 1), null, -1);
						}
					} else {
						addItem(34, 0, getText(229, onlineStrings, 1), null, -1);
					}
					addItem(34, 1, getText(252, onlineStrings, 1), null, -1);
					return finishMenu();
				case 35: {
					// For carriers other than CNG, SPR and NXT, only a name field is shown. Those
					// three also get a password field, and nextField and previousField move
					// between menus 35 and 36.
					if (!getCarrier().equals("CNG") && !getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						char[] input = inputText;
						char[] shown;
						if (!isBlinkOn()) {
							shown = new char[input.length + 1];
							System.arraycopy(input, 0, shown, 0, input.length);
							shown[shown.length - 1] = '_';
						} else {
							shown = input;
						}
						char[] title = getText(230, onlineStrings, 1);
						Object left;
						if (inputText.length != 0) {
							left = selectLabel;
						} else {
							left = null;
						}
						Object right;
						if (inputText.length == 0) {
							right = backLabel;
						} else {
							right = clearLabel;
						}
						beginMenu(35, -4, title, -1, -1, left, right);
						addItem(35, 1, getText(231, onlineStrings, 1), null, -1);
						addItem(35, 2, shown, null, -1);
						ScoreService result = finishMenu();
						// Starts the selection on the label item rather than the input line.
						result.setIndex(0);
						return result;
					}
					char[] input = inputText;
					char[] shown;
					if (!isBlinkOn()) {
						shown = new char[input.length + 1];
						System.arraycopy(input, 0, shown, 0, input.length);
						shown[shown.length - 1] = '_';
					} else {
						shown = input;
					}
					char[] password = passwordText;
					char[] title = getText(230, onlineStrings, 1);
					Object left;
					if (inputText.length == 0) {
						left = null;
					} else {
						left = selectLabel;
					}
					Object right;
					if (inputText.length != 0) {
						right = clearLabel;
					} else {
						right = backLabel;
					}
					char[][] noArgs = null;
					beginMenu(35, -4, title, -1, -1, left, right);
					addItem(35, 1, getText(231, onlineStrings, 1), noArgs, -1);
					if (shown.length == 0) {
						addItem(35, 2, new char[0], noArgs, -1);
					} else {
						addItem(35, 2, shown, noArgs, -1);
					}
					addItem(35, 3, getText(232, onlineStrings, 1), noArgs, -1);
					if (password.length == 0) {
						addItem(35, 4, new char[0], noArgs, -1);
					} else {
						addItem(35, 4, password, noArgs, -1);
					}
					return finishMenu();
				}
				case 36: {
					// Password page, used only by the three carriers above. The '_' cursor is
					// always appended to the password, and index 3 puts the selection on the
					// password field.
					if (!getCarrier().equals("CNG") && !getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						break;
					}
					char[] password = passwordText;
					char[] shown = new char[password.length + 1];
					System.arraycopy(password, 0, shown, 0, password.length);
					shown[shown.length - 1] = '_';
					char[] input = inputText;
					char[] title = getText(230, onlineStrings, 1);
					Object left;
					if (passwordText.length == 0) {
						left = null;
					} else {
						left = selectLabel;
					}
					Object right;
					if (passwordText.length != 0) {
						right = clearLabel;
					} else {
						right = backLabel;
					}
					beginMenu(36, -5, title, -1, -1, left, right);
					char[][] noArgs = null;
					addItem(36, 1, getText(231, onlineStrings, 1), noArgs, -1);
					if (input.length == 0) {
						addItem(36, 2, new char[0], noArgs, -1);
					} else {
						addItem(36, 2, input, noArgs, -1);
					}
					addItem(36, 3, getText(232, onlineStrings, 1), noArgs, -1);
					if (shown.length == 0) {
						addItem(36, 4, new char[0], noArgs, -1);
					} else {
						addItem(36, 4, shown, noArgs, -1);
					}
					ScoreService result = finishMenu();
					result.setIndex(3);
					return result;
				}
				case 37: {
					char[] message = serverMessage;
					int target = 35;
					// A serverStatus from -39 to 0 replaces the server's message with a
					// carrier-specific text and changes the item's target from 35 to -1.
					if (serverStatus <= 0 && serverStatus > -40) {
						target = -1;
						if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
							if (!getCarrier().equals("CNG")) {
								message = getText(266, onlineStrings, 1);
							} else {
								message = getText(233, onlineStrings, 1);
							}
						} else {
							message = getText(234, onlineStrings, 1);
						}
					}
					beginMenu(37, -3, null, -2, -3, okLabel, null);
					addItem(37, 0, message, null, target);
					return finishMenu();
				}
				case 38:
					beginMenu(38, -3, null, -2, -3, okLabel, null);
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						if (!getCarrier().equals("CNG")) {
							addItem(38, 0, getText(268, onlineStrings, 1), null, -1);
						} else {
							addItem(38, 0, getText(253, onlineStrings, 1), null, -1);
						}
					} else {
						addItem(38, 0, getText(254, onlineStrings, 1), null, -1);
					}
					return finishMenu();
				case 39:
					beginMenu(39, -3, null, -2, -3, okLabel, backLabel);
					addItem(39, 0, serverMessage, null, -1);
					return finishMenu();
				case 40:
					// Ten rating choices, values 0-9. For IPC only values 5-9 appear, with their
					// own texts, and CNG starts the selection at value 5. handleSelect turns
					// choice c into the rating 10-c, so value 0 rates 10.
					if (!getCarrier().equals("IPC")) {
						if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
							char[][] noArgs = null;
							beginMenu(40, -2, getText(245, onlineStrings, 1), -2, 45, selectLabel, backLabel);
							addItem(40, 0, getText(255, onlineStrings, 1), noArgs, -1);
							addItem(40, 1, getText(256, onlineStrings, 1), noArgs, -1);
							addItem(40, 2, getText(257, onlineStrings, 1), noArgs, -1);
							addItem(40, 3, getText(258, onlineStrings, 1), noArgs, -1);
							addItem(40, 4, getText(259, onlineStrings, 1), noArgs, -1);
							addItem(40, 5, getText(260, onlineStrings, 1), noArgs, -1);
							addItem(40, 6, getText(261, onlineStrings, 1), noArgs, -1);
							addItem(40, 7, getText(262, onlineStrings, 1), noArgs, -1);
							addItem(40, 8, getText(263, onlineStrings, 1), noArgs, -1);
							addItem(40, 9, getText(264, onlineStrings, 1), noArgs, -1);
						} else {
							beginMenu(40, -2, getText(245, onlineStrings, 1), -2, 45, selectLabel, backLabel);
							char[][] noArgs = null;
							addItem(40, 0, getText(255, onlineStrings, 1), noArgs, -1);
							addItem(40, 1, getText(256, onlineStrings, 1), noArgs, -1);
							addItem(40, 2, getText(257, onlineStrings, 1), noArgs, -1);
							addItem(40, 3, getText(258, onlineStrings, 1), noArgs, -1);
							addItem(40, 4, getText(259, onlineStrings, 1), noArgs, -1);
							addItem(40, 5, getText(260, onlineStrings, 1), noArgs, -1);
							addItem(40, 6, getText(261, onlineStrings, 1), noArgs, -1);
							addItem(40, 7, getText(262, onlineStrings, 1), noArgs, -1);
							addItem(40, 8, getText(263, onlineStrings, 1), noArgs, -1);
							addItem(40, 9, getText(264, onlineStrings, 1), noArgs, -1);
						}
					} else {
						beginMenu(40, -2, getText(245, onlineStrings, 1), -2, 45, selectLabel, backLabel);
						char[][] noArgs = null;
						addItem(40, 5, getText(269, onlineStrings, 1), noArgs, -1);
						addItem(40, 6, getText(270, onlineStrings, 1), noArgs, -1);
						addItem(40, 7, getText(271, onlineStrings, 1), noArgs, -1);
						addItem(40, 8, getText(272, onlineStrings, 1), noArgs, -1);
						addItem(40, 9, getText(273, onlineStrings, 1), noArgs, -1);
					}
					menu = finishMenu();
					if (getCarrier().equals("CNG")) {
						menu.setIndex(5);
					}
					break;
				case 41: {
					// Confirms the rating stored by handleSelect in selectedIndex; its text
					// becomes $0 of text 247.
					int rating = this.selectedIndex;
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT") && !getCarrier().equals("CNG")) {
						if (getCarrier().equals("IPC")) {
							char[][] args = new char[1][];
							switch (rating) {
							case 5:
								args[0] = getText(269, onlineStrings, 1);
								break;
							case 6:
								args[0] = getText(270, onlineStrings, 1);
								break;
							case 7:
								args[0] = getText(271, onlineStrings, 1);
								break;
							case 8:
								args[0] = getText(272, onlineStrings, 1);
								break;
							case 9:
								args[0] = getText(273, onlineStrings, 1);
								break;
							default:
								break;
							}
							beginMenu(41, -3, null, 45, 40, nextLabel, backLabel);
							addItem(41, 0, getText(247, onlineStrings, 1), args, -1);
							return finishMenu();
						}
					}
					// Non-IPC carriers, and IPC when a special carrier check falls through, map
					// all ten choices to texts 255-264.
					char[][] args = new char[1][];
					switch (rating) {
					case 0:
						args[0] = getText(255, onlineStrings, 1);
						break;
					case 1:
						args[0] = getText(256, onlineStrings, 1);
						break;
					case 2:
						args[0] = getText(257, onlineStrings, 1);
						break;
					case 3:
						args[0] = getText(258, onlineStrings, 1);
						break;
					case 4:
						args[0] = getText(259, onlineStrings, 1);
						break;
					case 5:
						args[0] = getText(260, onlineStrings, 1);
						break;
					case 6:
						args[0] = getText(261, onlineStrings, 1);
						break;
					case 7:
						args[0] = getText(262, onlineStrings, 1);
						break;
					case 8:
						args[0] = getText(263, onlineStrings, 1);
						break;
					case 9:
						args[0] = getText(264, onlineStrings, 1);
						break;
					default:
						break;
					}
					beginMenu(41, -3, null, 45, 40, nextLabel, backLabel);
					addItem(41, 0, getText(247, onlineStrings, 1), args, -1);
					return finishMenu();
				}
				case 42:
					beginMenu(42, -3, null, -2, -3, okLabel, null);
					addItem(42, 0, getText(248, onlineStrings, 1), null, -1);
					return finishMenu();
				case 43:
					beginMenu(43, -3, null, -2, -3, okLabel, null);
					addItem(43, 0, getText(242, onlineStrings, 1), null, -1);
					return finishMenu();
				case 44:
					if (!getCarrier().equals("IPC")) {}
					// Online score table (type -9). Rows come from highScoreTable, and a footer
					// wrapped to 128 pixels is stored in extraLines, carrying the total as $0 when
					// it is non-zero.
					beginMenu(44, -9, getText(280, onlineStrings, 1), -2, 45, null, backLabel);
					if (highScoreTable.count != 0) {
						int count = highScoreTable.count;
						for (int index = 0; index < count; index++) {
							addItem(44, index + 1, formatScoreLine(index + 1, highScoreTable.names[index].toCharArray(),
								highScoreTable.scores[index]), null, -1);
						}
					} else {
						addItem(44, 0, getText(249, onlineStrings, 1), null, -1);
					}
					if (highScoreTable.total != 0) {
						char[][] args = { new StringBuffer().append("").append(highScoreTable.total).toString()
							.toCharArray() };
						extraLines = wrapText(menuFont, getText(274, onlineStrings, 1), 128, args);
					} else {
						extraLines = wrapText(menuFont, getText(275, onlineStrings, 1), 128, null);
					}
					return finishMenu();
				case 45:
					// The title text is chosen by carrier, and the item values are 0 for the
					// table, 1 for rating, 2 for the lobby link (SPR only) and 3 for
					// recommendations.
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						if (getCarrier().equals("CNG")) {
							beginMenu(45, -2, getText(158, strings, 0), -2, 5, selectLabel, backLabel);
						} else {
							beginMenu(45, -2, getText(160, strings, 0), -2, 5, selectLabel, backLabel);
						}
					} else {
						beginMenu(45, -2, getText(159, strings, 0), -2, 5, selectLabel, backLabel);
					}
					if (!getCarrier().equals("IPC") && (getCarrier().equals("SPR") || getCarrier().equals("NXT"))) {
						addItem(45, 0, getText(235, onlineStrings, 1), null, -1);
						addItem(45, 1, getText(239, onlineStrings, 1), null, -1);
					} else {
						addItem(45, 0, getText(235, onlineStrings, 1), null, -1);
						addItem(45, 1, getText(239, onlineStrings, 1), null, -1);
					}
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						if (getCarrier().equals("CNG")) {
							addItem(45, 3, getText(236, onlineStrings, 1), null, -1);
						}
					} else {
						addItem(45, 3, getText(237, onlineStrings, 1), null, -1);
						if (getCarrier().equals("SPR")) {
							addItem(45, 2, getText(240, onlineStrings, 1), null, -1);
						}
					}
					return finishMenu();
				case 46:
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT") && !getCarrier().equals("CNG")) {
						break;
					}
					beginMenu(46, -3, null, -2, -3, okLabel, backLabel);
					addItem(47, 0, getText(238, onlineStrings, 1), null, -1);
					return finishMenu();
				case 47: {
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT") && !getCarrier().equals("CNG")) {
						break;
					}
					beginMenu(47, -3, getText(237, onlineStrings, 1), -4, 45, null, backLabel);
					StringBuffer buffer = new StringBuffer();
					buffer.insert(0, getText(243, onlineStrings, 1));
					buffer.append("\n\n");
					// Joins the recommended games after text 243 and a blank line: the first name
					// is preceded by a space, the rest by a comma.
					for (int index = 0; index < recommendedGames.size(); index++) {
						String item = (String) recommendedGames.elementAt(index);
						if (index == 0) {
							buffer.append(' ');
						} else {
							buffer.append(',');
						}
						buffer.append(item);
					}
					char[] text = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), text, 0);
					addItem(47, 0, text, null, -4);
					return finishMenu();
				}
				case 48:
					if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT") && !getCarrier().equals("CNG")) {
						break;
					}
					beginMenu(48, -3, null, -2, -3, okLabel, null);
					addItem(48, 0, getText(244, onlineStrings, 1), null, -1);
					return finishMenu();
				case 52:
					// Asks whether to submit the score; CNG gets its own wording.
					beginMenu(52, -3, null, -1, -1, yesLabel, noLabel);
					if (!getCarrier().equals("CNG")) {
						addItem(52, 0, getText(279, onlineStrings, 1), null, -1);
					} else {
						addItem(52, 0, getText(277, onlineStrings, 1), null, -1);
					}
					return finishMenu();
				case 53:
					beginMenu(53, -3, null, -2, -3, okLabel, null);
					addItem(53, 0, getText(276, onlineStrings, 1), null, -1);
					return finishMenu();
				case 54:
					beginMenu(54, -3, null, -2, -3, okLabel, null);
					// Falls back to text 278 when the server sent no message.
					if (serverMessage == null) {
						addItem(54, 0, getText(278, onlineStrings, 1), null, -1);
					} else {
						addItem(54, 0, serverMessage, null, -1);
					}
					return finishMenu();
				default:
					break;
				}
			}
			break;
		}
		return menu;
	}

	/**
	 * Builds rank, text 225, a space, the name, a space, text 224, a space and the points. Names
	 * longer than three chars are cut to three and followed by text 163, and an empty name leaves
	 * that part blank; for example "FOXY" with 80000 shows as "FOX", text 163, then the separator
	 * and 80000.
	 */
	private char[] formatScoreLine(int rank, char[] name, int points) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(rank);
		buffer.append(getText(225, onlineStrings, 1));
		buffer.append(" ");
		StringBuffer shortName = new StringBuffer();
		if (name.length > 3) {
			shortName.append(name, 0, 3);
			shortName.append(getText(163, strings, 0));
		} else if (name.length > 0) {
			shortName.append(name, 0, name.length);
		}
		buffer.append(shortName.toString().toCharArray());
		buffer.append(" ");
		buffer.append(getText(224, onlineStrings, 1));
		buffer.append(" ");
		buffer.append(points);
		return buffer.toString().toCharArray();
	}

	/**
	 * Replaces $0..$9 with the given arguments and splits the text into lines that fit the width.
	 */
	public static char[][] wrapText(Actor font, char[] text, int width, char[][] args) {
		// Placeholder pass, run only when arguments are given. For example "Hi $0!" with args
		// {"Rex"} copies "Hi ", then "Rex", then "!" to give "Hi Rex!".
		if (args != null && args.length > 0) {
			int copyStart = 0;
			int afterDollar = 0;
			int length = text.length;
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < length; index++) {
				char c = text[index];
				if (c != '$') {
					// A digit directly after '$' is replaced only when it indexes an existing
					// argument.
					if (afterDollar != 0 && c >= '0' && c <= '9' && c - 48 < args.length) {
						// Copies up to but not including the '$', which sits at index-1.
						buffer.append(text, copyStart, index - 1 - copyStart);
						char[] arg = args[c - 48];
						buffer.append(arg, 0, arg.length);
						copyStart = index + 1;
						afterDollar = 0;
					}
				} else {
					afterDollar = 1;
				}
			}
			// Copies the tail after the last placeholder.
			buffer.append(text, copyStart, length - copyStart);
			text = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), text, 0);
		}
		int length = text.length;
		Vector lines = new Vector(10);
		// Empty text produces a single empty line rather than no lines.
		if (text.length != 0) {
			int lastSpace = -1;
			StringBuffer buffer = new StringBuffer();
			int lineStart = 0;
			// Chars are collected into buffer; a break is considered only at a space, a newline or
			// the last char, by measuring the candidate line from lineStart through the current
			// char.
			for (int index = 0; index < length; index++) {
				char c = text[index];
				int lineEnds;
				if (c != '\n') {
					lineEnds = 0;
				} else {
					lineEnds = 1;
				}
				if (lineEnds == 0) {
					buffer.append(c);
				}
				if (c == ' ' || index == length - 1 || c == '\n') {
					if (font.measure(text, lineStart, index + 1 - lineStart) > width) {
						// With no earlier space on the line, a trailing space is simply dropped.
						// Otherwise the buffer is searched for a cut: a soft hyphen (U+00AD)
						// becomes a visible '-' and the rest is cut after it, or the word is cut
						// where it reaches the width. index is moved back so the cut-off part is
						// read again on the next line.
						if (lastSpace == -1) {
							if (c != ' ') {
								for (int cut = 0; cut < index - lineStart; cut++) {
									if (buffer.charAt(cut) != '\u00ad') {
										if (font.measure(text, lineStart, cut + 1) >= width) {
											buffer.delete(cut, index - lineStart + 1);
											index = lineStart + cut - 1;
										}
									} else {
										buffer.setCharAt(cut, '-');
										buffer.delete(cut + 1, index - lineStart + 1);
										index = lineStart + cut;
									}
								}
							} else {
								buffer.deleteCharAt(buffer.length() - 1);
							}
						} else {
							// Breaks at the last space that still fitted, dropping that space and
							// everything collected after it; the loop then resumes right after the
							// space.
							buffer.delete(lastSpace - lineStart, index - lineStart + 1);
							index = lastSpace;
						}
						lineEnds = 1;
					} else if (index != length - 1 && c != '\n') {
						lastSpace = index;
					} else {
						lineEnds = 1;
					}
				}
				// Newline chars are never added to buffer, so stored lines carry no line breaks.
				if (lineEnds != 0) {
					int lineLength = buffer.length();
					char[] line = new char[lineLength];
					buffer.getChars(0, lineLength, line, 0);
					buffer = new StringBuffer();
					lines.addElement(line);
					lastSpace = -1;
					lineStart = index + 1;
				}
			}
		} else {
			lines.addElement(text);
		}
		char[][] result = new char[lines.size()][];
		for (int index = 0; index < lines.size(); index++) {
			result[index] = (char[]) lines.elementAt(index);
		}
		return result;
	}

	/**
	 * Help pages shared by the main menu and the pause menu: backTarget is 5 from buildMenu and 51
	 * or 49 from createMenu, so the same pages return to the right parent. Ids with no case return
	 * null.
	 */
	public final ScoreService buildSubMenu(int menuId, int backTarget) {
		switch (menuId) {
		case 11:
		case 51: {
			char[][] noArgs = null;
			beginMenu(menuId, -2, getText(8, strings, 0), -2, backTarget, selectLabel, backLabel);
			// Each help item leads to its own text page: menus 13, 21, 22, 23 and the about page
			// 14.
			addItem(menuId, 1, getText(20, strings, 0), noArgs, 13);
			addItem(menuId, 11, getText(19, strings, 0), noArgs, 21);
			addItem(menuId, 22, getText(21, strings, 0), noArgs, 22);
			addItem(menuId, 23, getText(22, strings, 0), noArgs, 23);
			addItem(menuId, 8, getText(28, strings, 0), noArgs, 14);
			return finishMenu();
		}
		case 12:
			return createDialog(menuId, -10, null, strings, 0, 23, null, backTarget);
		case 13: {
			char[][] args = new char[2][];
			// The menu label becomes $0 in help text 25.
			args[0] = (char[]) menuLabel;
			return createDialog(menuId, -10, getText(20, strings, 0), strings, 0, 25, args, backTarget);
		}
		case 21:
			return createDialog(menuId, -10, getText(19, strings, 0), strings, 0, 23, null, backTarget);
		case 22:
			return createDialog(menuId, -10, getText(21, strings, 0), strings, 0, 26, null, backTarget);
		case 23:
			return createDialog(menuId, -10, getText(22, strings, 0), strings, 0, 27, null, backTarget);
		default:
			return null;
		}
	}

	public final ScoreService createMenu(int menuId, int previousMenuId) {
		// Picks the builder by state, then sets contentHeight and scrolling for whatever menu
		// results.
		int current = currentState();
		int previousType = currentMenu.getMenuType();
		ScoreService menu = null;
		// States 1 and 3-6 use buildMenu, states 7 and 9 use the pause-menu set below, and state
		// 12 builds the resume prompt, menu 2. Any other state leaves menu null.
		if (current != 1 && current != 3 && current != 4 && current != 5 && current != 6) {
			if (current != 7 && current != 9) {
				if (current == 12) {
					beginMenu(2, -3, getText(31, strings, 0), -3, -3, null, null);
					addItem(2, 0, getText(2, strings, 0), null, -1);
					menu = finishMenu();
				}
			} else {
				menu = currentMenu;
				// These pause-menu versions differ from buildMenu's mainly in returning to 51 or
				// 49 instead of the main menu.
				switch (menuId) {
				case 12:
				case 13:
				case 21:
				case 22:
				case 23:
					menu = buildSubMenu(menuId, 51);
					break;
				case 14: {
					char[][] args = { getName().toCharArray(), getVersion().toCharArray(), getVendor().toCharArray() };
					menu = createDialog(14, -10, getText(28, strings, 0), strings, 0, 29, args, 51);
					break;
				}
				case 15:
					beginMenu(15, -3, getText(9, strings, 0), 20, 49, yesLabel, noLabel);
					addItem(15, 0, getText(18, strings, 0), null, -1);
					menu = finishMenu();
					break;
				case 20: {
					beginMenu(20, -2, getText(9, strings, 0), -2, 15, selectLabel, backLabel);
					char[][] args = { dogName };
					addItem(20, 0, getText(16, strings, 0), args, -1);
					addItem(20, 1, getText(17, strings, 0), args, -1);
					menu = finishMenu();
					break;
				}
				case 49: {
					// Pause menu. Value 0 resumes, 2 toggles sound, 3 opens help, and 4 (ending
					// the session, via menu 50) is added only on screens 9 and 30.
					beginMenu(49, -2, getText(31, strings, 0), -2, -1, selectLabel, backLabel);
					char[][] noArgs = null;
					addItem(49, 0, getText(32, strings, 0), noArgs, -1);
					char[] soundText;
					if (!soundOn) {
						soundText = getText(15, strings, 0);
					} else {
						soundText = getText(14, strings, 0);
					}
					addItem(49, 2, soundText, noArgs, -1);
					addItem(49, 3, getText(8, strings, 0), noArgs, 51);
					if (screenId == 9 || screenId == 30) {
						addItem(49, 4, getText(35, strings, 0), noArgs, 50);
					}
					menu = finishMenu();
					break;
				}
				case 50:
					beginMenu(50, -3, null, -1, 49, yesLabel, noLabel);
					addItem(50, 0, getText(36, strings, 0), null, -4);
					menu = finishMenu();
					break;
				case 51:
					menu = buildSubMenu(menuId, 49);
					break;
				default:
					break;
				}
			}
		} else {
			menu = buildMenu(menuId, previousMenuId);
		}
		// contentHeight is the 128-pixel screen less the soft-key line and the title block. For
		// example, a font height of 10 with two title lines gives 2*10+2*3=26, so 128-10-26=92.
		switch (menu.getMenuType()) {
		case -10:
		case -3: {
			int titleHeight;
			if (menu.getTitleLines() != null) {
				titleHeight = menuFont.heightOffset * menu.getTitleLines().length + 3 * menu.getTitleLines().length;
			} else {
				titleHeight = 0;
			}
			contentHeight = 128 - menuFont.heightOffset - titleHeight;
			break;
		}
		case -9:
		case -8: {
			int titleHeight;
			if (menu.getTitleLines() != null) {
				titleHeight = menuFont.heightOffset * menu.getTitleLines().length + 3 * menu.getTitleLines().length;
			} else {
				titleHeight = 0;
			}
			int footerHeight = 0;
			if (menu.getMenuType() == -9) {
				// The online table also reserves a font line plus 3 pixels for each footer line.
				footerHeight = extraLines.length * (menuFont.heightOffset + 3);
			}
			contentHeight = 128 - titleHeight - menuFont.heightOffset - footerHeight;
			break;
		}
		case -5:
		case -4:
		case -2: {
			int imageHeight = 0;
			// List and input menus also reserve the title image plus a 3-pixel gap.
			if ((menu.getMenuType() == -2 || menu.getMenuType() == -4 || menu.getMenuType() == -5) && titleImage != null) {
				imageHeight = titleImage.getHeight() + 3;
			}
			int titleHeight;
			if (menu.getTitleLines() != null) {
				titleHeight = menu.getTitleLines().length * menuFont.heightOffset + (menu.getTitleLines().length + 1) * 3;
			} else {
				titleHeight = 0;
			}
			contentHeight = 128 - titleHeight - menuFont.heightOffset - imageHeight;
			break;
		}
		default:
			break;
		}
		// Scrolling is reset only when the previous menu was not a list or input menu (types -1,
		// -2, -4, -5).
		if (previousType != -1 && previousType != -2 && previousType != -4 && previousType != -5) {
			resetScroll();
		}
		// Text menus scroll by lines: the visible height is contentHeight less two font lines for
		// the arrows, with a line pitch of font height plus 3.
		if (menu.getMenuType() != -1 && menu.getMenuType() != -2 && menu.getMenuType() != -4 && menu.getMenuType() != -5) {
			int arrowSpace = 2 * menuFont.heightOffset;
			setupScroll(contentHeight - arrowSpace, menu.lineCount(), menuFont.heightOffset + 3, 0, false);
		}
		return menu;
	}

	/**
	 * Draws the loading, splash and intro screens directly, hands menu states to paintMenus, and
	 * draws state 8 through the session object according to screenId.
	 */
	public final void paintState(Graphics graphics) {
		int state = currentState();
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 9:
		case 10:
		case 11: {
			// States 3, 4, 10 and 11 draw the tiled motif (or a flat colour without it), state 9
			// draws the splash image, and state 1 draws the logo centred on white.
			if (state != 2 && state != 1 && state != 9) {
				Image tile = this.motifImage;
				if (tile != null) {
					int width = tile.getWidth();
					int height = tile.getHeight();
					// Tiling starts at -1 so the scrolling offset never leaves an empty band at
					// the top or left edge.
					for (int column = -1; column <= 128 / width; column++) {
						for (int row = -1; row <= 128 / height; row++) {
							graphics.drawImage(tile, column * width + tileOffsetX, row * height + tileOffsetY, 20);
						}
					}
				} else {
					graphics.setColor(7967429);
					graphics.fillRect(0, 0, 128, 128);
				}
			} else if (state != 1) {
				if (state == 9) {
					if (splashImage != null) {
						// A splash image smaller than the screen gets a flat backdrop first.
						if (splashImage.getWidth() < 128 || splashImage.getHeight() < 128) {
							graphics.setColor(10601627);
							graphics.fillRect(0, 0, 128, 128);
						}
						graphics.drawImage(splashImage, 64 - splashImage.getWidth() / 2, 0, 20);
					} else {
						graphics.setColor(7967429);
						graphics.fillRect(0, 0, 128, 128);
					}
				}
			} else {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 128, 128);
				if (logoImage != null) {
					graphics.drawImage(logoImage, 64 - logoImage.getWidth() / 2, 64 - logoImage.getHeight() / 2, 20);
				}
			}
			int progress = loadProgress();
			int textTop;
			if (state != 9) {
				textTop = 108;
			} else {
				textTop = 12;
			}
			// The loading indicator is drawn only while loading; in state 9 it is also skipped
			// while the logo image is still held.
			if (progress != -4096 && (state != 9 || logoImage == null)) {
				int showBar = 1;
				int barY;
				if (state != 9) {
					// States 3 and 9 show only the loading text at mid-screen; the other states
					// also get a bar at y 108.
					if (state == 3) {
						showBar = 0;
						barY = 64 + (menuFont.heightOffset >> 1);
					} else {
						barY = 108;
					}
				} else {
					barY = 64 + (menuFont.heightOffset >> 1);
					showBar = 0;
				}
				if (state != 1) {
					char[] loadingText = getText(162, strings, 0);
					graphics.setColor(0);
					menuFont.drawText(graphics, loadingText, 0, loadingText.length,
						64 - menuFont.measure(loadingText, 0, loadingText.length) / 2, barY - menuFont.heightOffset, 20);
				}
				if (showBar != 0) {
					graphics.setColor(0);
					int barTop = barY + 1;
					graphics.drawRect(19, barTop, 89, 5);
					graphics.setColor(11206665);
					// 352256 is 86 in the 12-bit fixed format (86<<12), so the fill is 86 pixels
					// times progress. At half progress (2048) it is 43 pixels inside the 89-pixel
					// frame.
					graphics.fillRect(21, barTop + 2, fixedMul(352256, progress) >> 12, 2);
					return;
				}
				break;
			}
			// After loading, state 9 shows text 2 wrapped to the screen width from y 12.
			if (state == 9) {
				char[][] lines = wrapText(menuFont, getText(2, strings, 0), 128, null);
				drawLines(graphics, menuFont, lines, 0, textTop, 128, 0, 10, true);
				return;
			}
			break;
		}
		case 5:
		case 6:
		case 7:
		case 12:
			paintMenus(graphics);
			break;
		case 8:
			switch (screenId) {
			case 3:
			case 18:
			case 20:
			case 21:
			case 28:
			case 29:
			case 31:
			// Transition screens show text 162 centred over the motif.
			case 32: {
				Image tile = this.motifImage;
				if (tile != null) {
					int width = tile.getWidth();
					int height = tile.getHeight();
					for (int column = -1; column <= 128 / width; column++) {
						for (int row = -1; row <= 128 / height; row++) {
							graphics.drawImage(tile, column * width + tileOffsetX, row * height + tileOffsetY, 20);
						}
					}
				} else {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(7967429);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
				}
				// Subtraction binds tighter than the shift, so this centres the text: half of the
				// screen width minus the text width.
				drawText(graphics, gameText(162), 1, screenWidth - measureText(gameText(162), 1) >> 1,
					(screenHeight >> 1) - (menuFont.heightOffset >> 1));
				break;
			}
			case 5:
				session.paintTitle(graphics);
				drawTextBox(graphics);
				paintSoftKeys(graphics);
				break;
			case 9:
			case 30:
				session.paintPlay(graphics);
				break;
			case 27:
				if (hasSave) {
					session.paintSummary(graphics);
					paintSoftKeys(graphics);
				}
				break;
			default:
				break;
			}
			// Debug overlay. Calendar.MONTH is zero-based, so January shows as 0.
			if (debugToggles[0]) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(gameTime));
				String dateText = new StringBuffer().append("date: ").append(calendar.get(Calendar.DAY_OF_MONTH)).append("/")
					.append(calendar.get(Calendar.MONTH)).append("/").append(calendar.get(Calendar.YEAR)).toString();
				String timeText = new StringBuffer().append("time: ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
					.append(calendar.get(Calendar.MINUTE)).append(":").append(calendar.get(Calendar.SECOND)).toString();
				graphics.drawString(dateText, 60, 5, 0);
				graphics.drawString(timeText, 60, 20, 0);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one menu page by menu type: text pages with a title band and scroll arrows, lists,
	 * score tables and input pages with highlighted items, and the splash-backed continue page.
	 */
	public final void paintPage(Graphics graphics, ScoreService menu, int menuId) {
		graphics.setClip(0, 0, 128, 128);
		switch (menu.getMenuType()) {
		case -10:
		case -3: {
			paintBackground(graphics, menuId);
			int headerBottom = 0;
			if (menu.getTitleLines() != null) {
				int length = menu.getTitleLines().length;
				// Title band height: one font line plus 3 pixels per title line, plus 3; a darker
				// 3-pixel strip is drawn under it.
				int headerHeight = length * this.menuFont.heightOffset + (length + 1) * 3;
				graphics.setColor(13415083);
				graphics.fillRect(0, 0, 128, headerHeight);
				int lineY = 3;
				graphics.setColor(9857132);
				graphics.fillRect(0, headerHeight, 128, 3);
				headerBottom = menu.getTitleLines().length * (this.menuFont.heightOffset + 3) + 3;
				graphics.setColor(16777215);
				for (int line = 0; line < menu.getTitleLines().length; line++) {
					this.menuFont.drawText(graphics, menu.getTitleLines()[line], 0, menu.getTitleLines()[line].length, 64,
						lineY, 17);
					lineY += this.menuFont.heightOffset + 3;
				}
			}
			int textHeight;
			// The text block is centred vertically in contentHeight and limited to the number of
			// visible rows.
			if (menu.getItemLines()[0].length <= getVisibleRows()) {
				textHeight = menu.getItemLines()[0].length * (this.menuFont.heightOffset + 3) - 3;
			} else {
				textHeight = getVisibleRows() * (this.menuFont.heightOffset + 3) - 3;
			}
			int textTop = headerBottom + (this.contentHeight - textHeight) / 2;
			drawLines(graphics, this.menuFont, menu.getItemLines()[0], 0, textTop, 128, getTopRow(), getVisibleRows(), true);
			// Scroll arrows are right-aligned and shown only when more text lies above or below.
			int arrowX = 128 - this.menuFont.measure(upArrow, 0, upArrow.length);
			int bottomY = this.contentHeight - this.menuFont.heightOffset + headerBottom;
			if (!isAtTop()) {
				this.menuFont.drawText(graphics, upArrow, 0, upArrow.length, arrowX, headerBottom, 20);
			}
			if (!isAtBottom()) {
				this.menuFont.drawText(graphics, downArrow, 0, downArrow.length, arrowX, bottomY, 20);
			}
			paintSoftKeyLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
			break;
		}
		case -9:
		case -8:
		case -5:
		case -4:
		case -2: {
			paintBackground(graphics, menuId);
			int top;
			if (menu.getMenuType() != -8 && menu.getMenuType() != -9) {
				top = 3 + 0;
			} else {
				top = 0 + 3;
			}
			if (menu.getTitleLines() != null) {
				// The tabbed record pages 55-57 skip the title band and draw their title on the
				// tiled background.
				if (menuId != 55 && menuId != 57 && menuId != 56) {
					int length = menu.getTitleLines().length;
					int headerHeight = length * this.menuFont.heightOffset + (length + 1) * 3;
					graphics.setColor(13415083);
					graphics.fillRect(0, 0, 128, headerHeight);
					graphics.setColor(9857132);
					graphics.fillRect(0, headerHeight, 128, 3);
				}
				int line = 0;
				graphics.setColor(16777215);
				while (line < menu.getTitleLines().length) {
					this.menuFont.drawText(graphics, menu.getTitleLines()[line], 0, menu.getTitleLines()[line].length, 64,
						top, 17);
					line++;
					top += this.menuFont.heightOffset + 3;
				}
			}
			if (menu.getItemLines() != null) {
				int showUp = 0;
				int height = this.contentHeight;
				int listHeight = height - 2 * this.menuFont.heightOffset;
				int itemY = top + this.menuFont.heightOffset;
				int showDown = 0;
				int visibleItems;
				// Menu 40 clips to whole rows below the arrow line; other menus clip to the full
				// content height.
				if (currentMenuId == 40) {
					visibleItems = listHeight / (this.menuFont.heightOffset + 3);
					graphics.clipRect(0, itemY, 128, visibleItems * (this.menuFont.heightOffset + 3) - 3);
				} else {
					visibleItems = height / (this.menuFont.heightOffset + 3);
					graphics.clipRect(0, top, 128, height);
				}
				if (menu.getMenuType() != -8 && menu.getMenuType() != -9) {
					// In lists taller than the view, once the selected line is past half the list
					// height the page shifts up. The shift is the selected line minus half the
					// visible rows, in pitches, plus half the selected item's extra lines, capped
					// so the last item is not pulled above the bottom. For example, with pitch 13,
					// 7 visible rows, 12 lines and the single-line item 6 selected, the shift is
					// 39 with a cap of 65.
					if (menu.lineCount() > visibleItems) {
						showDown = 1;
						showUp = 1;
						int selectedLine = menu.getLinePosition();
						if ((this.menuFont.heightOffset + 3) * selectedLine > listHeight / 2) {
							int scroll = (menu.getItemLines()[menu.getIndex()].length - 1) * (this.menuFont.heightOffset + 3) / 2
								+ (this.menuFont.heightOffset + 3) * (selectedLine - visibleItems / 2);
							int maxScroll = (menu.lineCount() - visibleItems) * (this.menuFont.heightOffset + 3);
							if (scroll >= maxScroll) {
								itemY -= maxScroll;
							} else {
								itemY -= scroll;
							}
						}
					}
				} else {
					// Score tables use the inherited line scrolling instead, clipped to whole
					// rows.
					graphics.clipRect(0, itemY, 128,
						listHeight / (this.menuFont.heightOffset + 3) * (this.menuFont.heightOffset + 3) - 3);
					itemY -= getScrollOffset();
					if (!isAtTop()) {
						showUp = 1;
					}
					if (!isAtBottom()) {
						showDown = 1;
					}
				}
				for (int item = 0; item < menu.getItemLines().length; item++) {
					int highlighted;
					// Lists highlight the selected item; tables highlight the row of the latest
					// local record, highScoreRank-1.
					if (menu.getIndex() == item && menu.getMenuType() == -2) {
						highlighted = 1;
					} else {
						highlighted = 0;
					}
					if (menu.getMenuType() == -8 || menu.getMenuType() == -9) {
						if (item == highScoreRank - 1) {
							highlighted = 1;
						} else {
							highlighted = 0;
						}
					}
					int widest = 0;
					for (int part = 0; part < menu.getItemLines()[item].length; part++) {
						widest = Math.max(widest,
							this.menuFont.measure(menu.getItemLines()[item][part], 0, menu.getItemLines()[item][part].length));
					}
					// The highlight is a band per text line, with rules 2 pixels above and below
					// the item.
					if (highlighted != 0) {
						int lineHeight = this.menuFont.heightOffset;
						graphics.setColor(14857611);
						int barY = itemY;
						for (int part = 0; part < menu.getItemLines()[item].length; part++) {
							graphics.fillRect(0, barY, 128, lineHeight);
							barY += this.menuFont.heightOffset;
						}
						graphics.drawLine(0, itemY - 2, 128, itemY - 2);
						graphics.drawLine(0, barY + 1, 128, barY + 1);
					}
					int color;
					if (highlighted != 0) {
						color = 0;
					} else {
						color = 16777215;
					}
					int lineY = itemY;
					graphics.setColor(color);
					for (int part = 0; part < menu.getItemLines()[item].length; part++) {
						this.menuFont.drawText(graphics, menu.getItemLines()[item][part], 0, menu.getItemLines()[item][part].length,
							64, lineY, 17);
						lineY += this.menuFont.heightOffset;
					}
					// Each item advances by its line count times the font height plus 3.
					itemY += menu.getItemLines()[item].length * (this.menuFont.heightOffset + 3);
				}
				graphics.setClip(0, 0, 128, 128);
				graphics.setColor(0);
				if (showUp != 0) {
					int arrowX = 0 + 128 - this.menuFont.measure(upArrow, 0, upArrow.length);
					this.menuFont.drawText(graphics, upArrow, 0, upArrow.length, arrowX, top, 20);
				}
				if (showDown != 0) {
					int arrowX = 0 + 128 - this.menuFont.measure(downArrow, 0, downArrow.length);
					int arrowY = top + height - this.menuFont.heightOffset;
					this.menuFont.drawText(graphics, downArrow, 0, downArrow.length, arrowX, arrowY, 20);
				}
			}
			// The online table's footer is drawn just below the content area.
			if (menu.getMenuType() == -9) {
				graphics.setColor(16777215);
				int lineY = top + this.contentHeight;
				for (int line = 0; line < extraLines.length; line++) {
					this.menuFont.drawText(graphics, extraLines[line], 0, extraLines[line].length, 64, lineY, 17);
					lineY += this.menuFont.heightOffset + 3;
				}
			}
			paintSoftKeyLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
			break;
		}
		case -7: {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, 128, 128);
			int length = ((Object[]) null).length;
			return;
		}
		case -6: {
			graphics.drawImage(splashImage, 64 - splashImage.getWidth() / 2, 64 - splashImage.getHeight() / 2, 20);
			Actor font = this.menuFont;
			char[][] lines = menu.getItemLines()[0];
			int top = 3 + 0;
			drawLines(graphics, font, lines, 0, top + (128 - top) / 2, 128, getTopRow(), getVisibleRows(), true);
			paintSoftKeyLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
			break;
		}
		default:
			break;
		}
		// The tab pages show arrow frames at both screen edges, pointing to the neighbouring tabs.
		if ((menuId == 55 || menuId == 56 || menuId == 57) && Actor.arrowSprite != null) {
			Actor.arrowSprite.drawFrame(graphics, 1, screenWidth, screenHeight / 2, 8);
		}
		if ((menuId == 55 || menuId == 56 || menuId == 57) && Actor.arrowSprite != null) {
			Actor.arrowSprite.drawFrame(graphics, 0, 0, screenHeight / 2, 1);
		}
	}

	/**
	 * Tab pages 55-57 tile Actor.backgroundTile without movement. Other menus tile the motif and
	 * shift it one pixel diagonally on every paint, wrapping at the tile size; without a motif a
	 * flat colour is drawn.
	 */
	public final void paintBackground(Graphics graphics, int menuId) {
		if (menuId != 55 && menuId != 57 && menuId != 56) {
			if (this.motifImage == null) {
				graphics.setColor(12878977);
				graphics.fillRect(0, 0, 128, 128);
				return;
			}
			Image tile = this.motifImage;
			if (tile != null) {
				int width = tile.getWidth();
				int height = tile.getHeight();
				for (int column = -1; column <= 128 / width; column++) {
					for (int row = -1; row <= 128 / height; row++) {
						graphics.drawImage(tile, column * width + tileOffsetX, row * height + tileOffsetY, 20);
					}
				}
				tileOffsetX++;
				if (tileOffsetX >= width) {
					tileOffsetX = 0;
				}
				tileOffsetY++;
				if (tileOffsetY >= height) {
					tileOffsetY = 0;
				}
			}
		} else {
			for (int y = 0; y < 128; y += Actor.backgroundTile.getHeight()) {
				for (int x = 0; x < 128; x += Actor.backgroundTile.getWidth()) {
					graphics.drawImage(Actor.backgroundTile, x, y, 0);
				}
			}
		}
	}

	public final void saveState(DataOutputStream stream) {
		try {
			// Without a session or before loading finishes, an IOException is thrown (and passed
			// on unchecked by sneakyRethrow), so nothing partial is written.
			if (session != null && loaded) {
				// Field order here must match loadState exactly, since the stream has no tags.
				stream.writeUTF(new String(scoreName));
				int length;
				if (bestScores != null) {
					length = bestScores.length;
				} else {
					length = 0;
				}
				stream.writeInt(length);
				int index = 0;
				while (true) {
					int count;
					if (bestScores != null) {
						count = bestScores.length;
					} else {
						count = 0;
					}
					if (index >= count) {
						break;
					}
					stream.writeUTF(new String(bestNames[index]));
					stream.writeInt(bestScores[index]);
					index++;
				}
				stream.writeUTF(new String(getNickname(false)));
				stream.writeInt(pendingSubmission);
				if (session != null) {
					stream.writeBoolean(hasSave);
					// Names are written as exactly ten chars: shorter ones are padded with zeros
					// and longer ones cut.
					for (int i = 0; i < 10; i++) {
						if (i < dogName.length) {
							stream.writeChar(dogName[i]);
						} else {
							stream.writeChar(0);
						}
					}
					for (int i = 0; i < 10; i++) {
						if (i < playerName.length) {
							stream.writeChar(playerName[i]);
						} else {
							stream.writeChar(0);
						}
					}
					stream.writeInt(score);
					stream.writeInt(bestScore);
					int flagIndex = 0;
					stream.writeInt(bonusMeter);
					for (; flagIndex < GameScreen.unlockedFlags.length; flagIndex++) {
						stream.writeBoolean(GameScreen.unlockedFlags[flagIndex]);
					}
					// The saving time is stored first; loadState reads it into pauseStart to
					// measure the time spent closed.
					stream.writeLong(System.currentTimeMillis());
					stream.writeLong(gameTime);
					stream.writeLong(player.lastDrainTime);
					stream.writeInt(elapsedTime);
					stream.writeBoolean(paused);
					stream.writeLong(epochStart);
					stream.writeInt(player.cellOffset);
					stream.writeInt(player.level);
					stream.writeBoolean(player.pathOverride);
					stream.writeInt(player.advance);
					stream.writeInt(player.currentRoom);
					// Animations are prepared first so the frame table written below holds values.
					if (!animationsLoaded) {
						for (int i = 0; i < 7; i++) {
							Actor.prepareAnimation(i);
						}
					}
					// Nine animation sets with frameCounts[set] frames, four shorts per frame.
					for (int set = 0; set < 9; set++) {
						for (int frame = 0; frame < Actor.frameCounts[set]; frame++) {
							for (int part = 0; part < 4; part++) {
								stream.writeShort(Actor.animFrames[set][frame * 4 + part]);
							}
						}
					}
					stream.writeInt(Actor.sessionCounter);
					stream.writeBoolean(GameScreen.rewardBasic);
					stream.writeBoolean(GameScreen.rewardMid);
					stream.writeBoolean(GameScreen.rewardAdvanced);
					stream.writeBoolean(GameScreen.boughtBasic);
					stream.writeBoolean(GameScreen.boughtMid);
					stream.writeBoolean(GameScreen.boughtAdvanced);
					stream.writeBoolean(GameScreen.warnedOnce);
					stream.writeBoolean(GameScreen.warnedPending);
					stream.writeBoolean(GameScreen.hintShown);
					stream.writeInt(player.hungerMeter);
					stream.writeInt(player.thirstMeter);
					stream.writeInt(player.energyMeter);
					stream.writeInt(player.careMeter);
					stream.writeInt(player.moodMeter);
					stream.writeInt(player.cursor);
					for (int i = 0; i < session.bestScores.length; i++) {
						stream.writeInt(session.bestScores[i]);
					}
					for (int i = 0; i < session.bestMoves.length; i++) {
						stream.writeInt(session.bestMoves[i]);
					}
					for (int i = 0; i < session.bestTimes.length; i++) {
						stream.writeInt(session.bestTimes[i]);
					}
					for (int i = 0; i < player.needHistory.length; i++) {
						stream.writeInt(player.needHistory[i]);
					}
					stream.writeInt(session.panelHeight);
				}
				return;
			}
			throw new IOException();
		} catch (Throwable error) {
			throw sneakyRethrow(error);
		}
	}

	/**
	 * Reads the layout written by saveState in the same order. The game section is read only when
	 * player and session already exist; otherwise the rest of the stream is left unread.
	 */
	public final void loadState(DataInputStream stream) {
		try {
			scoreName = stream.readUTF().toCharArray();
			int count = stream.readInt();
			// The score table size comes from the stream, so it may differ from the ten slots
			// created by event 1.
			bestNames = new char[count][];
			int index = 0;
			bestScores = new int[count];
			for (; index < count; index++) {
				bestNames[index] = stream.readUTF().toCharArray();
				bestScores[index] = stream.readInt();
			}
			String savedInput = stream.readUTF();
			// The saved nickname is used only when there is no current nickname.
			if (getNickname(false).length <= 0) {
				onlineNickname = savedInput.toCharArray();
			}
			pendingSubmission = stream.readInt();
			if (player != null && session != null) {
				hasSave = stream.readBoolean();
				if (!hasSave || 0 != 0) {
					hasSave = false;
				}
				String readName = "";
				int reading = 1;
				// All ten chars are always consumed to stay aligned, but only those before the
				// first zero are kept.
				for (int i = 0; i < 10; i++) {
					char c = stream.readChar();
					if (c != '\0' && reading != 0) {
						readName = new StringBuffer().append(readName).append(c).toString();
					} else {
						reading = 0;
					}
				}
				int readingName = 1;
				String ownerName = "";
				dogName = readName.toCharArray();
				for (int i = 0; i < 10; i++) {
					char c = stream.readChar();
					if (c != '\0' && readingName != 0) {
						ownerName = new StringBuffer().append(ownerName).append(c).toString();
					} else {
						readingName = 0;
					}
				}
				playerName = ownerName.toCharArray();
				char[] nickname = getNickname(true);
				// A non-empty online nickname replaces the saved player name.
				if (nickname.length > 0) {
					playerName = nickname;
				}
				score = stream.readInt();
				bestScore = stream.readInt();
				bonusMeter = stream.readInt();
				for (int i = 0; i < GameScreen.unlockedFlags.length; i++) {
					GameScreen.unlockedFlags[i] = stream.readBoolean();
				}
				pauseStart = stream.readLong();
				long savedTime = stream.readLong();
				player.lastDrainTime = stream.readLong();
				elapsedTime = stream.readInt();
				paused = stream.readBoolean();
				epochStart = stream.readLong();
				player.cellOffset = stream.readInt();
				player.level = stream.readInt();
				player.pathOverride = stream.readBoolean();
				player.advance = stream.readInt();
				player.currentRoom = stream.readInt();
				// Values of 7 or more are out of range and are reset; advance falls back to
				// currentRoom, so currentRoom is clamped first.
				if (player.currentRoom >= 7) {
					player.currentRoom = 0;
				}
				if (player.advance >= 7) {
					player.advance = player.currentRoom;
				}
				for (int set = 0; set < 9; set++) {
					for (int frame = 0; frame < Actor.frameCounts[set]; frame++) {
						for (int part = 0; part < 4; part++) {
							Actor.animFrames[set][frame * 4 + part] = stream.readShort();
						}
					}
				}
				Actor.sessionCounter = stream.readInt();
				GameScreen.rewardBasic = stream.readBoolean();
				GameScreen.rewardMid = stream.readBoolean();
				GameScreen.rewardAdvanced = stream.readBoolean();
				GameScreen.boughtBasic = stream.readBoolean();
				GameScreen.boughtMid = stream.readBoolean();
				GameScreen.boughtAdvanced = stream.readBoolean();
				GameScreen.warnedOnce = stream.readBoolean();
				GameScreen.warnedPending = stream.readBoolean();
				GameScreen.hintShown = stream.readBoolean();
				player.hungerMeter = stream.readInt();
				player.thirstMeter = stream.readInt();
				player.energyMeter = stream.readInt();
				player.careMeter = stream.readInt();
				player.moodMeter = stream.readInt();
				player.cursor = stream.readInt();
				for (int i = 0; i < session.bestScores.length; i++) {
					session.bestScores[i] = stream.readInt();
				}
				for (int i = 0; i < session.bestMoves.length; i++) {
					session.bestMoves[i] = stream.readInt();
				}
				for (int i = 0; i < session.bestTimes.length; i++) {
					session.bestTimes[i] = stream.readInt();
				}
				for (int i = 0; i < player.needHistory.length; i++) {
					player.needHistory[i] = stream.readInt();
				}
				session.panelHeight = stream.readInt();
				// Resume logic, run only when a game was saved in progress.
				if (hasSave) {
					previousGameTime = savedTime;
					// game time keeps running at triple speed while the application is closed
					long awayTime = System.currentTimeMillis() - pauseStart;
					gameTime = savedTime;
					if (awayTime > 0L) {
						gameTime += awayTime * 3;
					}
					elapsedTime = (int) (elapsedTime + (gameTime - savedTime) / 1000);
					Actor.advancedMode = false;
					session.advanceCombo(paused);
					if (player.pathOverride && Actor.progressLevel > 9) {
						Actor.advancedMode = true;
						player.pathOverride = false;
					}
					player.setPath(player.level, player.pathOverride);
					// A pause older than an hour is ended (status 2); a shorter one stays paused
					// (status 0); status 1 means the game was not paused.
					if (paused) {
						if (System.currentTimeMillis() - pauseStart > 3600000L) {
							resumeStatus = 2;
							paused = false;
						} else {
							resumeStatus = 0;
						}
					} else {
						resumeStatus = 1;
					}
					// An unpaused game restarts its animation and is then marked paused; a paused
					// one updates its meters for the time passed.
					if (!paused) {
						player.resetAnimation();
						paused = true;
					} else {
						player.tickMeters();
					}
					player.init();
					Actor.loadSavedSlots();
					Actor.state = 0;
				}
			}
		} catch (Throwable error) {
			throw sneakyRethrow(error);
		}
	}

	public final void tick(int delta) {
		// Runs queued load events for up to about 100 ms per frame, so loading spreads over
		// several frames while the progress bar updates.
		if (0 == 0 && pendingEvents > 0) {
			long started = System.currentTimeMillis();
			while (true) {
				// Each event leaves loadedOk at 1 unless it fails; a 0 raises an exception naming
				// the event id.
				int loadedOk = 1;
				int event = eventQueue[this.queueHead];
				switch (event) {
				case 0:
					strings = loadTexts(0);
					break;
				case 1:
					new Random(System.currentTimeMillis());
					titleImage = loadImage("/title.png");
					splashImage = loadImage("/splash.png");
					reset();
					this.scoreName = new char[0];
					setSound(false);
					registerCode("#3000");
					pendingSubmission = -1;
					lastSubmission = -1;
					setLanguage(-1);
					initSettings();
					maxInputLength = 8;
					bestNames = new char[10][];
					bestScores = new int[10];
					// The default ten-entry table is seeded only when no records exist, in
					// descending score order as addRecord expects.
					if (recordCount() == 0) {
						addRecord("ACE".toCharArray(), 100000);
						addRecord("DOT".toCharArray(), 90000);
						addRecord("FOXY".toCharArray(), 80000);
						addRecord("KIT".toCharArray(), 70000);
						addRecord("MOSS".toCharArray(), 60000);
						addRecord("OWL".toCharArray(), 40000);
						addRecord("PIP".toCharArray(), 20000);
						addRecord("ROOK".toCharArray(), 10000);
						addRecord("SKY".toCharArray(), 5000);
						addRecord("ZEDD".toCharArray(), 1000);
					}
					break;
				case 2:
				case 4:
					// Event 2 only resets the sound prompt countdown to 10; event 4 loads the
					// online texts, the title image if missing, and the motif unless backDest is
					// 55.
					if (event != 2) {
						onlineStrings = loadTexts(1);
						if (titleImage == null) {
							titleImage = loadImage("/title.png");
						}
						if (backDest != 55) {
							motifImage = loadImage("/pawMotif.png");
						}
					} else {
						countdown = 10;
					}
					loadedOk = 1;
					break;
				case 3:
					// audioPaths holds path and type pairs, so entry i/2 is sound slot i/2. Slots
					// with an empty path are skipped and slots already loaded are not loaded
					// again.
					initSoundState(audioPaths.length / 2);
					for (int index = 0; index < audioPaths.length; index += 2) {
						if (audioPaths[index] != "" && !isSoundLoaded(index / 2)) {
							loadSound(audioPaths[index], audioPaths[index + 1], index / 2);
						}
					}
					break;
				case 5: {
					loadTexts(2);
					loadedOk = 1;
					break;
				}
				case 7:
					loadGame();
					break;
				case 8:
					loadOptionsRecord();
					break;
				case 9: {
					this.okLabel = getText(12, strings, 0);
					this.backLabel = getText(13, strings, 0);
					this.selectLabel = getText(171, strings, 0);
					yesLabel = getText(10, strings, 0);
					this.noLabel = getText(11, strings, 0);
					getText(9, strings, 0);
					menuLabel = getText(30, strings, 0);
					clearLabel = getText(170, strings, 0);
					nextLabel = getText(164, strings, 0);
					cancelLabel = getText(165, strings, 0);
					upArrow = getText(168, strings, 0);
					downArrow = getText(169, strings, 0);
					break;
				}
				case 10:
					prepareFonts();
					// The menu font is also published as sharedFont; event 11 later places it in
					// fonts[1].
					menuFont = sharedFont = new Actor("/menufont.png", "/menufont.dat",
						"0123456789'\",()/\\?\u00bf.:!\u00a1+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZ\u00df\u00c2\u00ca\u00ce\u00d4\u00db\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c4\u00cb\u00cf\u00d6\u00dc\u00d1\u00c7\u00e7abcdefghijklmnopqrstuvwxyz\u00e2\u00ea\u00ee\u00f4\u00fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e4\u00eb\u00ef\u00f6\u00fc\u00f1_;\u00ab\u00bb\u201e\u00ae\u2019\u201d\u00a3&\u20ac\u201c\u2191\u2193",
						1);
					break;
				case 11: {
					screenWidth = 128;
					screenHeight = 128;
					screenCenter = 64;
					System.currentTimeMillis();
					screenId = 3;
					nextScreen = 19;
					System.gc();
					fonts[1] = menuFont;
					fonts[0] = new Actor("/gamefont.png", "/gamefont.dat",
						"0123456789'\",()/\\?\u00bf.:!\u00a1+-#%$@\u00a9\u00baABCDEFGHIJKLMNOPQRSTUVWXYZ\u00df\u00c2\u00ca\u00ce\u00d4\u00db\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c4\u00cb\u00cf\u00d6\u00dc\u00d1\u00c7\u00e7abcdefghijklmnopqrstuvwxyz\u00e2\u00ea\u00ee\u00f4\u00fb\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e4\u00eb\u00ef\u00f6\u00fc\u00f1_;\u00ab\u00bb\u201e\u00ae\u2019\u201d\u00a3&\u20ac\u201c\u2191\u2193",
						0);
					// If the game font did not become active, the menu font stands in for it.
					if (!fonts[0].active) {
						fonts[0] = fonts[1];
					}
					fonts[1] = fonts[1];
					fonts[2] = new Actor("/nF.png", "/nF.dat", "0123456789:", 0);
					// Creates the player object once the fonts exist; the arguments are all false.
					player = new Actor(false, false, false, false, false, false, false, false, false, false, false, false,
						false, false, false, false);
					break;
				}
				case 12: {
					DataInputStream stream = null;
					try {
						// Earlier tables are dropped and garbage collected before the resource is
						// parsed, so old and new copies are not held at once.
						layoutSizes = null;
						layoutTable = null;
						animationData = null;
						animationStarts = null;
						cellValues = null;
						animationTypes = null;
						System.gc();
						DataInputStream input = new DataInputStream(new String("").getClass()
							.getResourceAsStream("/mydog.bin"));
						stream = input;
						// Header of eight bytes. The size and palette counts are read as signed
						// bytes; the animation, label, entity and layout counts are unsigned.
						typeCount = input.readByte();
						itemCount = input.readByte();
						byte sizeCount = input.readByte();
						paletteCount = input.readByte();
						animCount = input.readByte() & 0xff;
						labelCount = input.readByte() & 0xff;
						entityCount = input.readByte() & 0xff;
						layoutCount = input.readByte() & 0xff;
						animationTypes = new int[entityCount];
						layoutSizes = new int[sizeCount];
						for (int index = 0; index < sizeCount; index++) {
							int raw = input.readUnsignedShort();
							// stored little-endian
							layoutSizes[index] = (raw >>> 8) + ((raw & 0xff) << 8);
						}
						if (0 == 0) {
							paletteColors = new int[paletteCount * 8];
							for (int palette = 0; palette < paletteCount; palette++) {
								for (int slot = 0; slot < 8; slot++) {
									// Each palette entry is three bytes of red, green and blue
									// followed by one skipped byte.
									int rgb = ((input.readByte() & 0xff) << 16) + ((input.readByte() & 0xff) << 8)
										+ (input.readByte() & 0xff);
									input.readByte();
									paletteColors[palette * 8 + slot] = rgb;
								}
							}
							if (0 == 0) {
								// Six-byte records referenced by the layout cells below; the last
								// byte of each is kept signed.
								int[] records = new int[animCount * 6];
								int offset = 0;
								for (int record = 0; record < animCount; record++) {
									records[offset + 0] = input.readByte() & 0xff;
									records[offset + 1] = input.readByte() & 0xff;
									records[offset + 2] = input.readByte() & 0xff;
									records[offset + 3] = input.readByte() & 0xff;
									records[offset + 4] = input.readByte() & 0xff;
									records[offset + 5] = input.readByte();
									offset += 6;
								}
								if (0 == 0) {
									int row = 0;
									layoutTable = new int[labelCount * 10][];
									// For each label, ten rows are allocated, then one seven-byte
									// cell is read per layout column. Rows 0-2 take the three
									// values, rows 3-5 start at 0, row 6 the first byte, row 7 the
									// kind, row 8 the size and row 9 the extra value.
									for (; row < labelCount * 10; row += 10) {
										for (int part = 0; part < 10; part++) {
											layoutTable[row + part] = new int[layoutCount];
										}
										for (int column = 0; column < layoutCount; column++) {
											byte first = input.readByte();
											byte recordIndex = input.readByte();
											byte kind = input.readByte();
											input.readByte();
											byte valueA = input.readByte();
											byte valueB = input.readByte();
											byte valueC = input.readByte();
											layoutTable[row + 0][column] = valueA;
											layoutTable[row + 1][column] = valueB;
											layoutTable[row + 2][column] = valueC;
											layoutTable[row + 3][column] = 0;
											layoutTable[row + 4][column] = 0;
											layoutTable[row + 5][column] = 0;
											layoutTable[row + 6][column] = first;
											int size;
											int extra;
											// A cell with a record index takes its size and extra
											// value from that record, and its kind too when its
											// own kind is 0. A cell without one gets size 1 and
											// extra 0.
											if (recordIndex >= 0) {
												if (kind == 0) {
													kind = (byte) records[recordIndex * 6 + 2];
												}
												size = records[recordIndex * 6 + 1];
												extra = records[recordIndex * 6 + 5];
											} else {
												layoutTable[row + 7][column] = kind;
												size = 1;
												extra = 0;
											}
											layoutTable[row + 8][column] = size & 0xffff;
											layoutTable[row + 7][column] = kind;
											layoutTable[row + 9][column] = extra;
										}
									}
									System.gc();
									if (0 == 0) {
										// Cell values start at zero; nothing in the resource fills
										// them.
										cellValues = new short[layoutCount];
										for (int column = 0; column < layoutCount; column++) {
											cellValues[column] = 0;
										}
										int dataLength = input.readInt();
										if (dataLength != 0) {
											int position = 0;
											poseData = new byte[dataLength];
											int read = 0;
											// poseData is allocated only when dataLength is
											// non-zero; with zero it keeps its earlier value.
											while (read < dataLength) {
												read++;
												poseData[position] = input.readByte();
												position++;
											}
										}
										int position = 0;
										int entity = 0;
										// The stream gives the total byte count first; each entity
										// then has a length short, one skipped byte, a type byte
										// and its data bytes.
										animationData = new byte[input.readInt()];
										animationStarts = new int[entityCount];
										for (; entity < entityCount; entity++) {
											short length = input.readShort();
											input.readByte();
											animationTypes[entity] = input.readByte() & 0xff;
											int copied = 0;
											// animationStarts holds each entity's start offset into
											// animationData. The entries are packed back to back
											// with their lengths from the stream, so the total
											// must not exceed the size read just above.
											animationStarts[entity] = position;
											for (; copied < length; copied++) {
												animationData[position] = input.readByte();
												position++;
											}
										}
										int copied = 0;
										// The world block comes last: a length short, one skipped
										// short, then the bytes.
										short worldLength = input.readShort();
										input.readShort();
										worldData = new byte[worldLength];
										for (; copied < worldLength; copied++) {
											worldData[copied] = input.readByte();
										}
										input.close();
										stream = null;
										System.gc();
										loadedOk = 1;
										break;
									}
									loadedOk = 0;
									break;
								}
								loadedOk = 0;
								input.close();
								break;
							}
							loadedOk = 0;
							break;
						}
						loadedOk = 0;
						break;
					} catch (Exception error) {
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception closeError) {}
						}
						loadedOk = 0;
						break;
					}
				}
				default:
					if (event == 6) {
						saveAll();
					}
					break;
				}
				if (loadedOk == 0) {
					throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ")
						.append(eventQueue[this.queueHead]).toString());
				}
				// The head moves on only after an event succeeds, so a failed event is still at
				// the head when the exception leaves.
				this.queueHead = (this.queueHead + 1) % eventQueue.length;
				// Keeps running events while any remain and less than 100 ms have passed; the loop
				// exits after the last event or when the time is used up.
				if (--pendingEvents > 0) {
					if (System.currentTimeMillis() - started < 100) {
						continue;
					}
					break;
				}
				// An emptied queue is dropped, and the next enqueueEvent allocates a new one and
				// restarts the totals.
				pendingEvents = 0;
				eventQueue = null;
				break;
			}
		} else {
			// Clearing totalEvents when nothing is pending makes loadProgress report -4096,
			// meaning finished.
			totalEvents = 0;
		}
		int state = currentState();
		switch (state) {
		case 0:
			// State 0 shows the logo and queues the font, options and text events; it moves to
			// state 1 once they finish.
			if (logoImage == null) {
				logoImage = loadImage("/iplay.png");
				enqueueEvent(10);
				enqueueEvent(8);
				enqueueEvent(0);
			}
			if (loadProgress() == -4096) {
				setState(1);
			}
			break;
		case 1:
		case 3:
		case 10:
			// State 1 moves on only after loading finishes and at least 2 s have passed since it
			// was entered, so the logo stays up.
			if (loadProgress() == -4096 && (state != 1 || System.currentTimeMillis() - eventTime > 2000)) {
				setState(5);
			}
			break;
		case 2:
			splashTimer += delta;
			continuePromptShown = true;
			// The splash moves on after 2 s or when key 14 is held, but only once loading has
			// finished.
			if (loadProgress() == -4096 && (splashTimer > 2000 || isKeyHeld(14))) {
				setState(5);
			}
			break;
		case 4:
			if (loadProgress() == -4096) {
				setState(6);
			}
			break;
		case 5:
		case 6:
		case 7:
		case 12:
			updateFrame(delta);
			break;
		case 8:
			// Debug effects. Each toggle below is acted on once and cleared, except 26, which
			// stays set.
			if (debugToggles[1]) {
				debugToggles[1] = false;
				timeMultiplier = 3;
			}
			if (debugToggles[2]) {
				debugToggles[2] = false;
				timeMultiplier = 500;
			}
			if (debugToggles[3]) {
				debugToggles[3] = false;
				timeMultiplier = 5000;
			}
			if (debugToggles[7]) {
				debugToggles[7] = false;
				player.level++;
				player.level %= 6;
				player.setPath(player.level, player.pathOverride);
			}
			if (debugToggles[10]) {
				debugToggles[10] = false;
				// Each press adds 6553 and caps at 32767; a press at the cap wraps to 0. For
				// example 29000 goes to 32767, and the next press gives 0.
				if (player.hungerMeter != 32767) {
					player.hungerMeter += 6553;
					player.hungerMeter = ScoreService.min(player.hungerMeter, 32767);
				} else {
					player.hungerMeter = 0;
				}
			}
			if (debugToggles[11]) {
				debugToggles[11] = false;
				if (player.thirstMeter != 32767) {
					player.thirstMeter += 6553;
					player.thirstMeter = ScoreService.min(player.thirstMeter, 32767);
				} else {
					player.thirstMeter = 0;
				}
			}
			if (debugToggles[12]) {
				debugToggles[12] = false;
				if (player.energyMeter != 32767) {
					player.energyMeter += 6553;
					player.energyMeter = ScoreService.min(player.energyMeter, 32767);
				} else {
					player.energyMeter = 0;
				}
			}
			if (debugToggles[13]) {
				debugToggles[13] = false;
				if (player.careMeter != 32767) {
					player.careMeter += 6553;
					player.careMeter = ScoreService.min(player.careMeter, 32767);
				} else {
					player.careMeter = 0;
				}
			}
			if (debugToggles[14]) {
				debugToggles[14] = false;
				if (player.moodMeter != 32767) {
					player.moodMeter += 6553;
					player.moodMeter = ScoreService.min(player.moodMeter, 32767);
				} else {
					player.moodMeter = 0;
				}
			}
			if (debugToggles[16]) {
				debugToggles[16] = false;
				player.hungerMeter = 0;
				player.thirstMeter = 0;
				player.energyMeter = 0;
				player.careMeter = 0;
				player.moodMeter = 0;
			}
			if (debugToggles[15]) {
				debugToggles[15] = false;
				player.hungerMeter = 32767;
				player.thirstMeter = 32767;
				player.energyMeter = 32767;
				player.careMeter = 32767;
				player.moodMeter = 32767;
			}
			if (debugToggles[17]) {
				debugToggles[17] = false;
				player.flagBL = true;
			}
			if (debugToggles[24]) {
				player.poopDueTime = 0L;
				player.needsToPoop = true;
				debugToggles[24] = false;
			}
			if (debugToggles[27]) {
				player.peeDueTime = 0L;
				player.needsToPee = true;
				debugToggles[27] = false;
			}
			if (debugToggles[25]) {
				boolean enabled;
				if (!player.pathOverride) {
					enabled = true;
				} else {
					enabled = false;
				}
				player.pathOverride = enabled;
				player.setPath(player.level, player.pathOverride);
				debugToggles[25] = false;
			}
			if (debugToggles[29]) {
				if (session != null) {
					GameScreen.resetAnimation();
				}
				debugToggles[29] = false;
			}
			if (debugToggles[28]) {
				if (player.attackPhase != -1) {
					player.attackPhase = -1;
				} else {
					player.attackPhase = 6;
				}
				debugToggles[28] = false;
			}
			if (debugToggles[19]) {
				player.triggerAction(257);
				debugToggles[19] = false;
			}
			if (debugToggles[20]) {
				player.triggerAction(262);
				debugToggles[20] = false;
			}
			if (debugToggles[21]) {
				player.triggerAction(518);
				debugToggles[21] = false;
			}
			if (debugToggles[23]) {
				player.triggerAction(774);
				debugToggles[23] = false;
			}
			if (debugToggles[22]) {
				player.resetMinimums();
				debugToggles[22] = false;
			}
			if (debugToggles[4]) {
				debugToggles[4] = false;
				bonusMeter += 100;
			}
			if (debugToggles[5]) {
				debugToggles[5] = false;
				bonusMeter = 0;
			}
			if (debugToggles[26]) {
				for (int i = 0; i < GameScreen.unlockedFlags.length; i++) {
					GameScreen.unlockedFlags[i] = true;
				}
				session.unlockedCount = session.unlockLimit;
			}
			if (debugToggles[30]) {
				if (session != null) {
					if (!session.panelOpen) {
						boolean enabled;
						if (!GameScreen.showMeters) {
							enabled = true;
						} else {
							enabled = false;
						}
						GameScreen.showMeters = enabled;
					} else {
						session.advanceWarning(true);
						session.updateChoice(true);
					}
				}
				debugToggles[30] = false;
			}
			if (debugToggles[31]) {
				if (session != null) {
					session.playAlarm();
				}
				debugToggles[31] = false;
			}
			if (debugToggles[32]) {
				debugToggles[32] = false;
				boolean enabled;
				if (!player.flagBE) {
					enabled = true;
				} else {
					enabled = false;
				}
				player.flagBE = enabled;
			}
			// Key 22 opens the pause menu on the play screen unless a panel is open or the last
			// action result was 2 or 3.
			if (screenId == 9 && (session == null || !session.panelOpen) && Actor.actionResult != 3
				&& Actor.actionResult != 2 && isKeyHeld(22)) {
				pushConfirm();
			}
			switch (screenId) {
			case 3:
				// Screen 3 starts the staged load once: it sets loadStep to 12, requests screen 18
				// and drops the splash and logo images.
				if (loadStep != 12) {
					nextScreen = 18;
					loadStep = 12;
					splashImage = null;
					logoImage = null;
				}
				break;
			case 5:
				session.updateNameEntry();
				break;
			case 9:
				if (hasSave) {
					session.updatePlay();
				}
				break;
			case 18: {
				int finished = 0;
				// A repeat load skips from step 12 to step 4, leaving out session creation, the
				// sine table and buffer allocation.
				if (buffersAllocated && loadStep == 12) {
					loadStep = 4;
				}
				// loading is spread over several frames, one step per countdown value
				switch (loadStep) {
				case 0:
					finished = 1;
					loaded = true;
					break;
				// Resets to a fresh game, then calls loadGame and storeGame(-1), updates meters
				// and raises unlockLimit by three. unlockedCount is rebuilt from every seventh
				// flag starting at 0, the first flag of each seven-flag group used by
				// handleSelect.
				case 2: {
					Actor.resetStage(0);
					resetGame(true);
					GameScreen.resetProgress();
					GameScreen.resetAnimation();
					loadGame();
					storeGame(-1);
					player.tickMeters();
					player.init();
					session.unlockLimit++;
					session.unlockLimit++;
					session.unlockLimit++;
					session.unlockedCount = 0;
					for (int i = 0; i < GameScreen.unlockedFlags.length; i += 7) {
						if (GameScreen.unlockedFlags[i]) {
							session.unlockedCount++;
						}
					}
					session.category = 256;
					break;
				}
				case 4:
					GameScreen.loadAssets();
					break;
				case 6:
					player.allocBuffers();
					buffersAllocated = true;
					break;
				case 8:
					ScoreService.loadSinTable();
					break;
				case 10:
					session = new GameScreen(player);
					break;
				default:
					System.gc();
					break;
				}
				// loadStep counts down one step per frame; even values run a step, odd ones only
				// collect garbage, and 0 finishes.
				loadStep--;
				// At step 0: without a saved game, demo builds jump straight into play at progress
				// level 9 (screen 20) and other builds open name entry (screen 5); with a saved
				// game, screen 28 follows.
				if (finished != 0) {
					if (!hasSave) {
						if (isDemo()) {
							Actor.progressLevel = 9;
							Actor.advancedMode = true;
							GameScreen.hintShown = true;
							player.setPath(0, false);
							player.startGame();
							nextScreen = 20;
							break;
						}
						session.enterStage(false);
						nextScreen = 5;
						break;
					}
					nextScreen = 28;
				}
				break;
			}
			case 20: {
				// Frees the session's images, saves, enters the player's room and clears input
				// before screen 21.
				session.releaseImages();
				storeGame(-1);
				session.enterRoom(player.advance);
				resetInput();
				nextScreen = 21;
				break;
			}
			case 21: {
				// Removes the first entry for value 51 if present and hides the player before the
				// play screen 9.
				int slot = Actor.firstValueFor(51);
				if (slot != -1) {
					Actor.removeEntry(slot, Actor.frameCount);
				}
				player.visible = false;
				nextScreen = 9;
				break;
			}
			case 27:
				if (hasSave) {
					session.updateSummary();
				}
				break;
			case 28: {
				// Closes the scene and saves. A score above bestScore is recorded unless this is
				// the first pass or the player declined online play while connected. Offline it
				// goes into the local table under scoreName, or "DEFAULT" when that is empty.
				// State 4 then loads the texts for showing or submitting it.
				session.resetScene();
				session.releaseImages();
				clearMessage();
				GameScreen.clearQueue();
				storeOptions(-1);
				storeGame(-1);
				session.initSummary();
				if (!firstRun && score > bestScore && (!isConnected() || !cancelled)) {
					bestScore = score;
					char[] name = this.scoreName;
					int newScore = score;
					if (!isConnected()) {
						if (name == null || name.length == 0) {
							name = "DEFAULT".toCharArray();
						}
						highScoreRank = addRecord(name, newScore);
						pendingScore = newScore;
						if (highScoreRank != -1 && !cancelled) {
							storeGame(-1);
						}
					} else {
						pendingScore = newScore;
					}
					setState(4);
				}
				firstRun = false;
				resetInput();
				// Screen 31 then leads to the summary screen 27.
				nextScreen = 31;
				break;
			}
			case 29: {
				session.releaseImages();
				// Like screen 20 but also starts scene 6, shows menu 6 and counts the visit in
				// sessionCounter, then goes through screen 32 to screen 30.
				storeGame(-1);
				session.enterRoom(player.advance);
				Actor.startScene(6);
				// the welcome, and "welcome back" on later visits with this dog
				Actor.showMenu(6);
				Actor.sessionCounter++;
				resetInput();
				nextScreen = 32;
				break;
			}
			case 30:
				session.updatePlay();
				break;
			case 31:
				nextScreen = 27;
				break;
			case 32:
				nextScreen = 30;
				break;
			default:
				break;
			}
			// Applies a requested screen change once per frame, sets the soft keys that screen
			// needs, and clears the request back to 19.
			if (nextScreen != 19) {
				screenId = nextScreen;
				switch (screenId) {
				case 5:
					setSoftKeys(12, labelNone);
					break;
				case 9:
					setSoftKeys(itemsLabelId, menuLabelId);
					break;
				case 18:
					setSoftKeys(labelNone, labelNone);
					break;
				case 21:
					setSoftKeys(itemsLabelId, menuLabelId);
					break;
				case 27:
					setSoftKeys(171, labelNone);
					break;
				default:
					break;
				}
				nextScreen = 19;
			}
			break;
		case 9:
			// The intro waits after loading until it was already shown once, 10 s pass, or key 5
			// is held.
			if (loadProgress() == -4096) {
				int timedOut;
				if (System.currentTimeMillis() - eventTime <= 10000) {
					timedOut = 0;
				} else {
					timedOut = 1;
				}
				boolean skipped = isKeyHeld(5);
				if (!introShown && timedOut == 0 && !skipped) {
					break;
				}
				setState(8);
				introShown = true;
			}
			break;
		case 11:
			if (loadProgress() == -4096) {
				setState(5);
			}
			break;
		default:
			break;
		}
		lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Handles soft-key commands for menus in states 5 and 6. Commands are compared by reference
	 * with the label objects the menus were built with.
	 */
	public final void handleCommand(ScoreService menu, int menuId, Object command) {
		switch (menuId) {
		// Sets sound from the answer and saves options. If saving fails, menu 19 is shown;
		// otherwise the flow continues to the main menu when offline, to the nickname menu 33 when
		// one is known, and otherwise a nickname request starts behind the waiting prompt.
		case 1:
			if (command != this.yesLabel) {
				if (command == noLabel) {
					setSound(false);
				}
			} else {
				setSound(true);
			}
			if (!storeOptions(-1)) {
				navigate(19);
				return;
			}
			if (!isConnected()) {
				goMenu();
				return;
			}
			if (getNickname(false) != null && getNickname(false).length != 0) {
				navigate(33);
				return;
			}
			openPrompt(33, 38);
			scoreService.requestNickname(listener);
			return;
		case 7:
		case 28:
		case 29:
		case 30:
			break;
		case 8:
			// Saves everything before leaving for the catalog URL from the application properties.
			if (command == this.yesLabel) {
				storeOptions(-1);
				storeGame(-1);
				openUrl(AppMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
				navigate(5);
				return;
			}
			break;
		case 17:
			// Connected players who did not decline online play use their nickname as scoreName;
			// others are asked for a name in menu 18.
			if (command == this.yesLabel) {
				if (isConnected() && !cancelled) {
					scoreName = getNickname(false);
					setState(9);
					return;
				}
				navigate(18);
				return;
			}
			if (command == noLabel) {
				navigate(5);
				return;
			}
			break;
		case 18:
			if (command != this.okLabel && command != this.selectLabel) {
				if (command != clearLabel) {
					if (command == this.backLabel) {
						navigate(5);
						return;
					}
					break;
				}
				deleteInputChar();
				return;
			}
			// An empty name is not accepted; the menu stays.
			if (inputText.length > 0) {
				scoreName = inputText;
				setState(9);
				return;
			}
			break;
		case 24: {
			// Drops the saved game, saves that, and restarts at name entry on screen 5.
			hasSave = false;
			storeGame(-1);
			session.releaseImages();
			navigate(5);
			session.enterStage(false);
			nextScreen = 5;
			if (0 != 0) {
				popState();
				return;
			}
			break;
		}
		default:
			if (isConnected()) {
				switch (menuId) {
				case 32:
					// Cancelling abandons the request and returns to the menu given to openPrompt.
					if (command == cancelLabel) {
						cancelRequest();
						navigate(promptReturnMenu);
						return;
					}
					break;
				case 33: {
					int choice = menu.getCurrentValue();
					if (choice == 0) {
						cancelled = false;
						goMenu();
						return;
					}
					if (choice == 1) {
						cancelled = true;
						goMenu();
					}
					break;
				}
				case 34:
					if (command == this.selectLabel) {
						if (menu.getCurrentValue() == 0) {
							navigate(35);
							return;
						}
						cancelled = true;
						goMenu();
						return;
					}
					break;
				case 35:
					if (command != this.selectLabel && command != this.okLabel) {
						if (command != clearLabel) {
							if (command == this.backLabel) {
								navigate(34);
								return;
							}
							break;
						}
						deleteInputChar();
						return;
					}
					// Carriers other than CNG, SPR and NXT register with the name alone; those
					// three continue to the password page 36.
					if (!getCarrier().equals("CNG") && !getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
						scoreService.requestRegister(new String(inputText), null, listener);
						openPrompt(35, 35);
						return;
					}
					navigate(36);
					return;
				case 36:
					if (command != this.selectLabel && command != this.okLabel) {
						if (command == clearLabel) {
							deletePasswordChar();
							return;
						}
						if (command == this.backLabel) {
							navigate(35);
							return;
						}
						break;
					}
					scoreService.requestRegister(new String(inputText), new String(passwordText), listener);
					openPrompt(36, 36);
					return;
				case 40: {
					if (command != this.selectLabel) {
						navigate(45);
						return;
					}
					// Menu values count down from the top rating, so value 0 sends 10. Any pending
					// score is resent first.
					int rating = 10 - menu.getCurrentValue();
					resendPending();
					scoreService.requestRate(rating, null, listener);
					openPrompt(40, 40);
					return;
				}
				case 52:
					if (command == this.yesLabel) {
						// Yes submits pendingScore behind the waiting prompt; any other answer
						// returns to state 5.
						openPrompt(52, 5);
						submitScore(pendingScore);
						return;
					}
					setState(5);
					return;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * Handles the select action: the pause menus in state 7, the resume prompt in state 12, and
	 * the main flow and online menus in states 5 and 6.
	 */
	public final void handleSelect(ScoreService menu, int menuId) {
		int state = currentState();
		if (state != 5 && state != 6) {
			if (state == 7) {
				int choice = menu.getCurrentValue();
				switch (menuId) {
				case 20: {
					boolean enabled;
					if (choice != 0) {
						enabled = false;
					} else {
						enabled = true;
					}
					// Menu 20: choice 0 quits and keeps the game paused; other choices quit
					// unpaused.
					quitGame(enabled);
					return;
				}
				case 49: {
					// Choice 0 resumes play; choice 2 toggles sound, saves options and plays a
					// confirmation sound when sound ends up on.
					if (choice != 0) {
						if (choice == 2) {
							boolean enabled;
							if (soundOn) {
								enabled = false;
							} else {
								enabled = true;
							}
							setSound(enabled);
							storeOptions(-1);
							if (soundOn) {
								playSound(5, 0);
							}
							// Rebuilding refreshes the sound item's text; the selection is
							// restored so it does not jump.
							int index = currentMenu.getIndex();
							navigate(49);
							currentMenu.setIndex(index);
							return;
						}
						break;
					}
					releaseMenu();
					popState();
					return;
				}
				default:
					break;
				}
			} else if (state == 12) {
				popState();
				return;
			}
		} else {
			int choice = menu.getCurrentValue();
			switch (menuId) {
			case 0:
				// Stores the language and goes to state 11, which reloads texts and then returns
				// to state 5.
				if (hasLanguages()) {
					setLanguage(choice);
					storeOptions(-1);
					setState(11);
					return;
				}
				break;
			case 1:
				handleCommand(menu, menuId, this.yesLabel);
				return;
			case 3:
				if (isDemo()) {
					setState(9);
					return;
				}
				navigate(5);
				return;
			case 5:
				// Choices 0 and 1 go to the intro (state 9). Choice 2 first needs a score name,
				// taken from the nickname when connected and not declined, otherwise entered in
				// menu 18.
				if (choice != 0) {
					if (choice == 2) {
						if (isConnected() && !cancelled) {
							scoreName = getNickname(false);
							setState(9);
							return;
						}
						navigate(18);
						return;
					}
					if (choice == 1) {
						setState(9);
						return;
					}
					break;
				}
				setState(9);
				return;
			case 6:
				if (hasLanguages() && choice == 0) {
					navigate(16);
					return;
				}
				if (choice == 1) {
					boolean enabled;
					if (soundOn) {
						enabled = false;
					} else {
						enabled = true;
					}
					setSound(enabled);
					storeOptions(-1);
					if (soundOn) {
						playSound(5, 0);
					}
					int index = currentMenu.getIndex();
					navigate(6);
					currentMenu.setIndex(index);
				}
				break;
			case 9:
			case 10:
				navigate(5);
				return;
			case 16:
				if (hasLanguages()) {
					setLanguage(choice);
					setState(10);
					storeOptions(-1);
					return;
				}
				break;
			case 19:
				if (!isConnected()) {
					goMenu();
					return;
				}
				if (getNickname(false) != null && getNickname(false).length != 0) {
					navigate(33);
					return;
				}
				openPrompt(33, 38);
				scoreService.requestNickname(listener);
				return;
			case 20: {
				boolean enabled;
				if (choice != 0) {
					enabled = false;
				} else {
					enabled = true;
				}
				quitGame(enabled);
				return;
			}
			case 55:
			case 56:
			case 57: {
				int index = currentMenu.getIndex();
				int category = 256;
				if (menuId != 57) {
					if (menuId == 56) {
						category = 512;
					}
				} else {
					category = 768;
				}
				// category 256, 512 or 768 gives base 0, 7 or 14. Index 0 picks the whole
				// category; index k needs unlockedFlags[base+k-1]. For example, menu 56 with index
				// 3 checks flag 9, selects lesson 10 and triggers action 515.
				int base = ((category >> 8) - 1) * 7;
				if (index != 0) {
					if (!GameScreen.unlockedFlags[base + index - 1]) {
						navigate(61);
						return;
					}
					session.category = category;
					session.selectedLesson = base + index;
					setState(8);
					setSoftKeys(itemsLabelId, menuLabelId);
					player.triggerAction(category | index);
					return;
				}
				session.category = category;
				session.selectedLesson = base;
				session.resetSelection();
				setState(8);
				setSoftKeys(itemsLabelId, menuLabelId);
				player.triggerAction(category);
				return;
			}
			default:
				if (isConnected()) {
					switch (menuId) {
					case 33:
						if (choice == 0) {
							cancelled = false;
							goMenu();
							return;
						}
						if (choice == 1) {
							cancelled = true;
							goMenu();
							return;
						}
						break;
					case 34:
						if (choice != 0) {
							goMenu();
							cancelled = true;
							return;
						}
						navigate(35);
						return;
					case 35:
						if (inputText.length > 0) {
							if (!getCarrier().equals("CNG") && !getCarrier().equals("SPR") && !getCarrier().equals("NXT")) {
								scoreService.requestRegister(new String(inputText), null, listener);
								openPrompt(35, 35);
								return;
							}
							navigate(36);
							return;
						}
						break;
					case 36:
						if (passwordText.length > 0) {
							scoreService.requestRegister(new String(inputText), new String(passwordText), listener);
							openPrompt(36, 36);
							return;
						}
						break;
					case 37:
					case 38:
					case 39:
						goMenu();
						return;
					case 40:
						resendPending();
						selectedIndex = choice;
						scoreService.requestRate(10 - choice, null, listener);
						openPrompt(40, 40);
						return;
					case 41:
					case 42:
					case 43:
					case 46:
					case 47:
					case 48:
						navigate(45);
						return;
					case 45:
						if (choice == 1) {
							navigate(40);
							return;
						}
						if (choice != 0) {
							// Choice 3 with SPR, CNG or NXT asks for recommendations; choice 2
							// with SPR or NXT opens the lobby URL from the application properties;
							// any other choice does nothing.
							if (!getCarrier().equals("SPR") && !getCarrier().equals("CNG") && !getCarrier().equals("NXT")
								|| choice != 3) {
								if (!getCarrier().equals("SPR") && !getCarrier().equals("NXT") || choice != 2) {
									break;
								}
								StringBuffer buffer = new StringBuffer();
								buffer.append(AppMidlet.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
								buffer.append(AppMidlet.getInstance().getAppProperty("PCS-Game-Main"));
								openUrl(buffer.toString());
								return;
							}
							resendPending();
							scoreService.requestRecommend(listener);
							openPrompt(3, 45);
							return;
						}
						resendPending();
						// Choice 0 requests the online score table, shown in menu 44.
						scoreService.requestHighScores("", 0, listener);
						openPrompt(44, 45);
						return;
					case 53:
					case 54:
						// OK scrolls one step at a time until the bottom, and only then returns to
						// state 5.
						if (!isAtBottom()) {
							scrollDown();
							return;
						}
						setState(5);
						return;
					default:
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Periodic callback set by setTimerPeriod: menu 1 counts down, menu 3 blinks, and other menus
	 * ignore it.
	 */
	public final void onMenuTimer(int menuId) {
		int state = currentState();
		if (state == 5 || state == 6) {
			if (menuId != 3) {
				if (menuId == 1) {
					countdown--;
					// While the count is 0 or more the prompt is rebuilt to show it. At -1 the
					// prompt finishes with the current sound setting, following the same path as
					// handleCommand.
					if (countdown >= 0) {
						buildMenu(menuId, -1);
						return;
					}
					if (storeOptions(-1)) {
						if (!isConnected()) {
							goMenu();
							return;
						}
						if (getNickname(false) != null && getNickname(false).length != 0) {
							navigate(33);
							return;
						}
						openPrompt(33, 38);
						scoreService.requestNickname(listener);
						return;
					}
					navigate(19);
					return;
				}
			} else {
				boolean visible;
				// Toggles the continue text so menu 3 blinks.
				if (continuePromptShown) {
					visible = false;
				} else {
					visible = true;
				}
				continuePromptShown = visible;
				buildMenu(menuId, -1);
			}
		}
	}

	/**
	 * Called when a menu's setTimeout expires: menu 3 continues on its own, and the waiting prompt
	 * 32 cancels and retries the request named by promptMenu.
	 */
	public final void onMenuTimeout(int menuId) {
		int state = currentState();
		if (state == 5 || state == 6) {
			switch (menuId) {
			case 3:
				if (!isDemo()) {
					navigate(5);
					return;
				}
				setState(9);
				return;
			case 4:
				break;
			default:
				if (isConnected()) {
					switch (menuId) {
					case 32:
						cancelRequest();
						switch (promptMenu) {
						case 0:
							retryStart();
							return;
						case 3:
							retryRecommend();
							return;
						case 33:
							retryNickname(-1);
							break;
						case 35:
						case 36:
							retryRegister(null, -1);
							return;
						case 40:
							retryRating();
							return;
						case 52:
							retrySubmit();
							return;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				break;
			}
		}
	}

	public final void enterState(int from, int to) {
		switch (to) {
		// Queues the startup load in order. The online save (event 6) comes first and only when
		// connected, and event 12 parses the game data before event 4 loads the online texts.
		case 1:
			if (isConnected()) {
				enqueueEvent(6);
			}
			enqueueEvent(1);
			enqueueEvent(2);
			enqueueEvent(8);
			enqueueEvent(7);
			enqueueEvent(9);
			enqueueEvent(3);
			enqueueEvent(11);
			enqueueEvent(12);
			enqueueEvent(4);
			return;
		case 2:
			leftLabel = null;
			rightLabel = null;
			break;
		case 3:
		case 4:
			// Leaving the pause, intro or game screen records the pause time and frees the menu
			// cache and motif before the texts are loaded.
			if (from == 7 || from == 8 || from == 9) {
				markPauseTime();
				releaseMenu();
			}
			leftLabel = null;
			rightLabel = null;
			enqueueEvent(4);
			return;
		case 5:
			// The next menu depends on the state being left: the splash leads to menu 3, the score
			// state 6 to menu 5, the startup state 1 to the language or sound prompt, state 10 to
			// the options, state 11 to the sound prompt, state 12 back to the interrupted menu,
			// and state 3 to backDest.
			if (from == 2) {
				logoImage = null;
				navigate(3);
				return;
			}
			if (from == 6) {
				navigate(5);
				return;
			}
			if (from != 3) {
				if (from == 1) {
					// Without a stored language choice, language 0 is forced when it cannot be
					// changed; when connected, the stored language is applied, or English is set
					// up when there are no languages.
					if (hasLanguages() && languageIndex == -1 && !canChangeLanguage()) {
						setLanguage(0);
					} else if (isConnected()) {
						if (hasLanguages()) {
							if (languageIndex != -1) {
								setLanguage(languageIndex);
							}
						} else {
							ScoreService.init(AppMidlet.getInstance(), "EN");
						}
					}
					if (hasLanguages() && languageIndex == -1) {
						navigate(0);
						return;
					}
					navigate(1);
					return;
				}
				if (from == 10) {
					navigate(6);
					return;
				}
				if (from == 11) {
					navigate(1);
					return;
				}
				if (from == 12) {
					navigate(returnMenu);
					return;
				}
				break;
			}
			navigate(backDest);
			backDest = 5;
			return;
		case 6:
			// Connected players either submit straight away or, for IPC, are first asked in menu
			// 52; offline players see the local table in menu 10.
			if (isConnected()) {
				if (!getCarrier().equals("IPC")) {
					openPrompt(52, 5);
					submitScore(pendingScore);
					return;
				}
				navigate(52);
				return;
			}
			navigate(10);
			return;
		case 7:
			if (from != 8 && from != 9) {
				break;
			}
			// Pausing from the game keeps its soft-key labels and clears input before the pause
			// menu 49 opens.
			if (from == 8) {
				savedLeftLabel = leftLabel;
				savedRightLabel = rightLabel;
				resetInput();
			}
			motifImage = loadImage("/pawMotif.png");
			navigate(49);
			return;
		case 8:
			// Returning from the intro or the pause resumes the clock without counting the paused
			// time, then restores or sets the soft keys.
			if (from == 9) {
				resumeClock();
				if (screenId == 27) {
					setSoftKeys(171, labelNone);
					return;
				}
				if (screenId == 9) {
					setSoftKeys(itemsLabelId, menuLabelId);
					return;
				}
				break;
			}
			if (from == 7) {
				resumeClock();
				leftLabel = savedLeftLabel;
				rightLabel = savedRightLabel;
				return;
			}
			break;
		case 9:
			// Entering from anywhere but the pause frees menu resources, and from the main menu
			// also the online texts and images, then queues event 5.
			if (from != 7) {
				clearMenuCache();
				resetScroll();
				if (from == 5) {
					onlineStrings = null;
					titleImage = null;
					motifImage = null;
					clearMenuCache();
				}
				enqueueEvent(5);
			}
			leftLabel = null;
			rightLabel = null;
			return;
		case 10:
		case 11:
			// Reloads texts and soft-key labels, after a language change for example.
			enqueueEvent(0);
			enqueueEvent(4);
			enqueueEvent(9);
			return;
		case 12:
			// Menu 2 is the resume prompt; createMenu builds it for state 12.
			navigate(2);
			return;
		default:
			break;
		}
	}

	public final char[][] getStrings() {
		return strings;
	}

	public final int getPromptMenu() {
		return promptMenu;
	}

	/**
	 * Only records the request; tick applies it at the end of the next state 8 frame.
	 */
	public static void requestScreen(int screen) {
		nextScreen = screen;
	}

	public final void resumeClock() {
		// Passing true makes the elapsed time zero, so time spent paused is not added to gameTime.
		updateClock(true);
	}

	/**
	 * End of the constructor chain. The one-argument form calls the six-argument one, which calls
	 * the two-, five-, three- and finally this four-argument form; every argument is ignored. On
	 * the way back the five-argument form sets backDest and the six-argument form creates the
	 * state stack.
	 */
	public PawGame(boolean first, boolean second, boolean third, boolean fourth) {}

	public PawGame(boolean first, boolean second, boolean third) {
		this(false, false, false, false);
	}

	public PawGame(boolean first) {
		this(false, false, false, false, false, false);
	}

	public static int toInt(int fixed) {
		// Drops the 12 fractional bits: 6144 (1.5) gives 1, and negative values round down.
		return fixed >> 12;
	}

	public final boolean isLastPage() {
		// True when the current page is the last one (the remaining lines fit in one page) or
		// there is no message.
		if (messageLines != null && messageLine >= messageLines.length - linesPerPage) {
			return true;
		}
		return false;
	}

	public final boolean nextPage() {
		// Advances one page and returns false while lines remain. Past the end it clears the
		// message and returns true; with no message it just returns true.
		if (messageLines != null) {
			messageLine += linesPerPage;
			if (messageLine < messageLines.length) {
				return false;
			}
			clearMessage();
		}
		return true;
	}

	public static char[] gameText(int id) {
		// Id 61 returns the dog's name itself rather than a text from the table.
		if (id != 61) {
			return instance.getText(id, instance.strings, 0);
		}
		return dogName;
	}

	private void resendPending() {
		// A score left unsent (pendingSubmission is not -1) is queued again before another online
		// request.
		if (pendingSubmission != -1) {
			scoreService.queueSubmitScore(pendingSubmission, "", listener);
		}
	}

	public PawGame(boolean first, boolean second, boolean third, boolean fourth, boolean fifth) {
		this(false, false, false);
		backDest = 5;
	}

	public final void pushConfirm() {
		pushState(7);
	}

	public final void markPauseTime() {
		pauseStart = System.currentTimeMillis();
	}

	public final void goMenu() {
		// setState(5) runs enterState for the menu state first, then navigate shows main menu 5.
		setState(5);
		navigate(5);
	}

	public final void clearMessage() {
		messageLines = null;
		messageLine = 0;
		linesPerPage = 0;
		messageIcon = null;
		messageVisible = false;
	}

	public final void openPrompt(int promptMenu, int promptReturnMenu) {
		// Remembers which request is running and where cancel should go, then shows the waiting
		// prompt 32.
		this.promptMenu = promptMenu;
		this.promptReturnMenu = promptReturnMenu;
		navigate(32);
	}

	public final void loadOptions(DataInputStream stream) {
		try {
			// Reads sound then language, the same order saveOptions writes them.
			setSound(stream.readBoolean());
			setLanguage(stream.readInt());
		} catch (Throwable error) {
			throw sneakyRethrow(error);
		}
	}

	public final void saveOptions(DataOutputStream stream) {
		try {
			stream.writeBoolean(soundOn);
			stream.writeInt(languageIndex);
		} catch (Throwable error) {
			throw sneakyRethrow(error);
		}
	}

	public static final DataInputStream openResource(String path) {
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}

	public static int toFixed(int value) {
		return value << 12;
	}

	/**
	 * Returns null when the image cannot be created, so callers check for null before drawing.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Milliseconds between frames.
	 */
	public final int getFrameDelay() {
		return 50;
	}

	public PawGame(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth) {
		this(false, false);
		stateStack = new int[10];
		stackTop = 0;
		introShown = false;
	}

	public PawGame(boolean first, boolean second) {
		this(false, false, false, false, false);
	}

	public final void releaseMenu() {
		clearMenuCache();
		motifImage = null;
	}

	public static boolean hasCatalogUrl() {
		if (AppMidlet.getInstance().getAppProperty("UNITYGAMECATALOGURL") == null) {
			return false;
		}
		return true;
	}

	public static int daysPlayed() {
		// Counts whole 24-hour periods since epochStart, plus one if the calendar day has changed
		// since the last whole period. For example, a start at 23:00 on the 1st and a time of
		// 01:00 on the 2nd give 0 periods but different days, so the result is 1.
		long now = gameTime;
		int days = (int) ((now - epochStart) / 86400000L);
		long dayStart = epochStart + days * 86400000L;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(now));
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(new Date(dayStart));
		if (calendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH)) {
			return days;
		}
		return days + 1;
	}

	public final int loadProgress() {
		// Returns the finished share of queued events in 12-bit fixed point (6 of 9 done gives
		// 2730) and -4096 once nothing is queued; callers test for -4096 to know loading is done.
		if (totalEvents != 0) {
			int fraction = fixedDiv(totalEvents - pendingEvents << 12, totalEvents << 12);
			if (0 != 0) {
				if (0 == 0) {
					return 0 + fixedMul(4096 - 0, fraction);
				}
				return 0;
			}
			return fraction;
		}
		return -4096;
	}

	public static int linesFitting(Actor font, int height) {
		// Rows that fit in the height at one font line plus 3 pixels each.
		return height / (font.heightOffset + 3);
	}

	public static int measureText(char[] text, int fontIndex) {
		// A null Graphics makes drawText measure only, returning the width.
		return drawText(null, text, fontIndex, 0, 0);
	}

	public static int measureChar(char c, int fontIndex) {
		return fonts[fontIndex].drawChar(null, c, 0, 0);
	}

	public static int fixedDiv(int dividend, int divisor) {
		// Fixed-point division: shifting the dividend up 24 and the quotient down 12 keeps 12
		// fractional bits. For example fixedDiv(12288, 8192) is 6144, i.e. 3/2 = 1.5. A zero
		// divisor throws ArithmeticException.
		return (int) (((long) dividend << 24) / divisor >> 12);
	}

	public static int fixedMul(int first, int second) {
		// Fixed-point product through a long so the intermediate value cannot overflow: 8192 times
		// 6144 (2.0 times 1.5) gives 12288.
		return (int) ((long) first * second >> 12);
	}

	public final int timeSinceUpdate() {
		return (int) (System.currentTimeMillis() - lastUpdateTime);
	}

	public final int currentState() {
		// The top of the state stack is the current state.
		return stateStack[stackTop];
	}

	public static byte[] readResource(String path) {
		InputStream stream;
		try {
			// Reads the whole resource in 1024-byte blocks, then joins them. For example 2500
			// bytes become two full blocks plus 452 bytes in a 2500-byte array. Returns null when
			// the resource cannot be opened or read.
			stream = openResource(path);
		} catch (Exception error) {
			return null;
		}
		byte[] data;
		try {
			int read = 0;
			int filled = 0;
			Vector blocks = new Vector();
			byte[] block = new byte[1024];
			do {
				filled += read;
				// A block is stored only once full; reads may return fewer bytes, so filled tracks
				// the position within the current block.
				if (filled == 1024) {
					filled = 0;
					blocks.addElement(block);
					block = new byte[1024];
				}
				read = stream.read(block, filled, 1024 - filled);
			} while (read != -1);
			int size = blocks.size();
			data = new byte[size * 1024 + filled];
			for (int index = 0; index < size; index++) {
				System.arraycopy((byte[]) blocks.elementAt(index), 0, data, index * 1024, 1024);
			}
			if (filled > 0) {
				System.arraycopy(block, 0, data, size * 1024, filled);
			}
		} catch (Throwable readError) {
			try {
				stream.close();
				throw readError;
			} catch (Exception closeError) {
				return null;
			}
		}
		try {
			stream.close();
		} catch (Exception closeError) {}
		return data;
	}

	public final void handleSoftKey(ScoreService menu, int menuId, Object command) {
		// In state 7, Back on the pause menu resumes play; Yes on menu 50 closes the pause, stops
		// any lesson and sends the game to screen 28, while any other answer returns to menu 49.
		// States 5 and 6 go to handleCommand.
		int state = currentState();
		if (state != 5 && state != 6) {
			if (state == 7) {
				switch (menuId) {
				case 49:
					if (command == backLabel) {
						releaseMenu();
						popState();
						return;
					}
					break;
				case 50: {
					if (command != this.yesLabel) {
						navigate(49);
						return;
					}
					releaseMenu();
					resetScroll();
					popState();
					if (session.isLessonActive()) {
						player.stopAction();
						session.cancelAction();
					}
					session.panelOpen = false;
					screenId = 28;
					return;
				}
				default:
					break;
				}
			}
		} else {
			handleCommand(menu, menuId, command);
		}
	}

	public static final void resetGame(boolean newGame) {
		// Clears all progress shared with Actor and GameScreen and requires session to exist,
		// since its record arrays are cleared as well.
		hasSave = false;
		epochStart = 0L;
		bonusMeter = 60;
		pauseStart = 0L;
		Actor.state = 0;
		for (int i = 0; i < GameScreen.unlockedFlags.length; i++) {
			GameScreen.unlockedFlags[i] = false;
		}
		player.shownRoom = 0;
		player.currentRoom = 0;
		player.advance = 0;
		player.markerChar = 0;
		player.phaseIndex = 0;
		player.cursorX = -1;
		player.cursorY = -1;
		player.resetState();
		paused = false;
		// A new game also sets the path to 0; otherwise only the override flag is set.
		if (!newGame) {
			player.pathOverride = true;
		} else {
			player.setPath(0, true);
		}
		Actor.sessionCounter = 0;
		GameScreen.rewardBasic = false;
		GameScreen.rewardMid = false;
		GameScreen.rewardAdvanced = false;
		GameScreen.boughtBasic = false;
		GameScreen.boughtMid = false;
		GameScreen.boughtAdvanced = false;
		GameScreen.warnedOnce = false;
		GameScreen.warnedPending = false;
		for (int i = 0; i < session.bestScores.length; i++) {
			session.bestScores[i] = 0;
		}
		for (int i = 0; i < session.bestMoves.length; i++) {
			session.bestMoves[i] = 0;
		}
		for (int i = 0; i < session.bestTimes.length; i++) {
			session.bestTimes[i] = 0;
		}
		GameScreen.hintShown = false;
	}

	public static void paintSoftKeys(Graphics graphics) {
		instance.paintSoftKeyLabels(graphics, (char[]) instance.leftLabel, (char[]) instance.rightLabel);
	}

	public final char[][] wrapMenuText(char[] text, char[][] args) {
		return wrapText(menuFont, text, 128, args);
	}

	public final void onCode(String code) {
		// "#3000" also forgets the online nickname and saves. That code is also in debugCodes at
		// index 21, so it flips that toggle too.
		if (code.equals("#3000")) {
			onlineNickname = null;
			storeGame(-1);
		}
		int index = 0;
		while (index < 33) {
			// Each debug code toggles the flag at the same index in debugToggles; both arrays are 33
			// long.
			if (!code.equals(new StringBuffer().append("#").append(debugCodes[index]).toString())) {
				index++;
				continue;
			}
			boolean enabled;
			if (!debugToggles[index]) {
				enabled = true;
			} else {
				enabled = false;
			}
			debugToggles[index] = enabled;
			break;
		}
	}

	public final String getVendor() {
		String property = AppMidlet.getInstance().getAppProperty("MIDlet-Vendor");
		if (property == null) {
			return "??";
		}
		return property;
	}

	public final String getVersion() {
		String property = AppMidlet.getInstance().getAppProperty("MIDlet-Version");
		if (property != null) {
			return property;
		}
		return "?.?.?";
	}

	/**
	 * Inserts the score into the local table; returns its 1-based rank or -1 if it did not qualify.
	 */
	public final int addRecord(char[] name, int points) {
		// Finds the first score strictly lower than points, so an equal score ranks below existing
		// ones. The lower entries shift down one place and the last drops off. For example, with
		// 100, 90, 80 at the top, 95 lands at index 1 and returns rank 2.
		int index = 0;
		while (index < bestScores.length) {
			if (points <= bestScores[index]) {
				index++;
				continue;
			}
			System.arraycopy(bestNames, index, bestNames, index + 1, bestNames.length - index - 1);
			System.arraycopy(bestScores, index, bestScores, index + 1, bestScores.length - index - 1);
			bestNames[index] = name;
			bestScores[index] = points;
			return index + 1;
		}
		return -1;
	}

	public final ScoreService buildHighScores(int menuId, Object left, int backTarget, Object right, int nextTarget) {
		// Local table (type -8), one row per filled record.
		beginMenu(menuId, -8, getText(280, onlineStrings, 1), backTarget, nextTarget, left, right);
		int count = recordCount();
		for (int index = 0; index < count; index++) {
			addItem(menuId, index + 1, formatScoreLine(index + 1, bestNames[index], bestScores[index]), null,
				-1);
		}
		return finishMenu();
	}

	public final String getName() {
		String property = AppMidlet.getInstance().getAppProperty("MIDlet-Name");
		if (property == null) {
			return "??";
		}
		return property;
	}

	public final void quitGame(boolean keepPaused) {
		// Saves with the chosen pause flag and records the pause time before the application
		// closes.
		paused = keepPaused;
		storeOptions(-1);
		storeGame(-1);
		((PawGame) AppMidlet.getScreen()).markPauseTime();
		AppMidlet.getInstance().destroyApp(true);
	}

	public final int recordCount() {
		int count;
		// Counts filled names from the start, stopping at the first null or at ten.
		for (count = 0; count < 10 && bestNames[count] != null; count++) {}
		return count;
	}

	public PawGame() {
		this(false);
		// Publishes the instance for the static helpers and registers every debug code with a
		// leading '#' so onCode receives them.
		int index = 0;
		firstRun = true;
		instance = this;
		for (; index < debugCodes.length; index++) {
			registerCode(new StringBuffer().append("#").append(debugCodes[index]).toString());
		}
	}

	public final void refreshInput() {
		// Name entry on screen 5 re-lays out its prompt; elsewhere the current menu is rebuilt, so
		// typed text and the cursor update.
		if (screenId == 5 && session != null) {
			session.layoutNamePrompt();
			return;
		}
		navigate(currentMenuId);
	}

	public final void nextField() {
		// Moves from the name field to the password page, only for carriers whose register menu
		// has a password.
		if (currentMenuId == 35 && (getCarrier().equals("CNG") || getCarrier().equals("SPR") || getCarrier().equals("NXT"))) {
			navigate(36);
		}
	}

	public final void previousField() {
		if (currentMenuId == 36 && (getCarrier().equals("CNG") || getCarrier().equals("SPR") || getCarrier().equals("NXT"))) {
			navigate(35);
		}
	}

	public final void previousTab(int menuId) {
		// Tabs cycle backward 55, 57, 56, 55. Each test reads the original id, so only one
		// navigate runs.
		if (menuId == 55) {
			navigate(57);
		}
		if (menuId == 57) {
			navigate(56);
		}
		if (menuId == 56) {
			navigate(55);
		}
	}

	public final void nextTab(int menuId) {
		// Tabs cycle forward 55, 56, 57, 55.
		if (menuId == 55) {
			navigate(56);
		}
		if (menuId == 56) {
			navigate(57);
		}
		if (menuId == 57) {
			navigate(55);
		}
	}

	public static void setSoftKeys(int leftId, int rightId) {
		// Each side is left alone for labelUnchanged, cleared for labelNone, and otherwise set
		// from gameText; the id is remembered in leftLabelId or rightLabelId.
		if (leftId != labelUnchanged) {
			if (leftId != labelNone) {
				instance.leftLabel = gameText(leftId);
			} else {
				instance.leftLabel = null;
			}
			leftLabelId = leftId;
		}
		if (rightId != labelUnchanged) {
			if (rightId != labelNone) {
				instance.rightLabel = gameText(rightId);
			} else {
				instance.rightLabel = null;
			}
			rightLabelId = rightId;
		}
	}

	/**
	 * Advances the game clock by the real time passed since the last call, scaled by the time multiplier.
	 */
	public static void updateClock(boolean resume) {
		// For example, a 50 ms frame at the default multiplier of 3 adds 150 ms to gameTime.
		// Backward jumps of the system clock count as zero.
		currentTickTime = System.currentTimeMillis();
		if (!resume) {
			tickDelta = currentTickTime - lastTickTime;
			if (tickDelta < 0L) {
				tickDelta = 0L;
			}
		} else {
			tickDelta = 0L;
		}
		lastTickTime = currentTickTime;
		previousGameTime = gameTime;
		totalElapsed += tickDelta;
		gameTime += tickDelta * timeMultiplier;
	}

	public final int mapKey(int key) {
		// Maps keys 14-18 to 5, 2, 8, 4 and 6, and others to -1. Name entry on screen 5 outside
		// the pause, and the text-entry menus 18, 26, 28, 35 and 36 in state 5, get -1 for every
		// key.
		int state = currentState();
		if (screenId != 5 || state == 7) {
			if (state == 5 && currentMenuId != 26 && currentMenuId != 28 && currentMenuId != 18 && currentMenuId != 36
				&& currentMenuId != 35 || state != 5) {
				switch (key) {
				case 14:
					return 5;
				case 15:
					return 2;
				case 16:
					return 8;
				case 17:
					return 4;
				case 18:
					break;
				default:
					return -1;
				}
			} else {
				if (state != 8) {
					return -1;
				}
				switch (key) {
				case 14:
					return 5;
				case 15:
					return 2;
				case 16:
					return 8;
				case 17:
					return 4;
				case 18:
					break;
				default:
					return -1;
				}
			}
			return 6;
		}
		return -1;
	}

	public final void onInterrupted() {
		int state = currentState();
		// During the intro or active play (but not on screen 27) the pause menu opens. On the
		// splash, or on menus 1, 3 or 4, the menu is remembered and state 12 is pushed so it can
		// be reopened.
		if (state != 9 && (state != 8 || screenId == 27)) {
			if (state == 2 || state == 5 && (currentMenuId == 4 || currentMenuId == 3 || currentMenuId == 1)) {
				returnMenu = currentMenuId;
				pushState(12);
				return;
			}
		} else {
			pushConfirm();
		}
	}

	/**
	 * Appends a loading event to the ring buffer, growing it when full.
	 */
	public final void enqueueEvent(int event) {
		// An empty queue is replaced by a new ten-slot array and the progress totals restart.
		if (pendingEvents == 0) {
			eventQueue = new int[10];
			queueHead = 0;
			totalEvents = 0;
		}
		int length = eventQueue.length;
		if (pendingEvents == length) {
			// A full queue is unrolled into a larger array so the oldest event sits at 0. For
			// example, with the head at 7 of 10, entries 7-9 move to 0-2 and entries 0-6 to 3-9.
			int tail = length - queueHead;
			int[] grown = new int[length + 10];
			System.arraycopy(eventQueue, queueHead, grown, 0, tail);
			System.arraycopy(eventQueue, 0, grown, tail, queueHead);
			eventQueue = grown;
			queueHead = 0;
			length += 10;
		}
		int slot = (queueHead + pendingEvents) % length;
		eventQueue[slot] = event;
		pendingEvents++;
		totalEvents++;
	}

	public final void paintSoftKeyLabels(Graphics graphics, char[] left, char[] right) {
		// Left label at the bottom left, right label right-aligned with a 1-pixel margin; a null
		// label is skipped.
		int y = 128 - menuFont.heightOffset;
		graphics.setColor(16777215);
		if (left != null) {
			menuFont.drawText(graphics, left, 0, left.length, 1, y, 20);
		}
		if (right != null) {
			menuFont.drawText(graphics, right, 0, right.length, 128 - menuFont.measure(right, 0, right.length) - 1, y, 20);
		}
	}

	public static int drawLines(Graphics graphics, Actor font, char[][] lines, int x, int y, int width, int firstLine,
		int maxLines, boolean centered) {
		// Draws up to maxLines lines from firstLine at a pitch of font height plus 3, optionally
		// centred in width, and returns the y below the last drawn line.
		int length = lines.length;
		int drawn = 0;
		while (firstLine < length && drawn < maxLines) {
			int lineX;
			if (centered) {
				lineX = x + (width - font.measure(lines[firstLine], 0, lines[firstLine].length) >> 1);
			} else {
				lineX = x;
			}
			font.drawText(graphics, lines[firstLine], 0, lines[firstLine].length, lineX, y, 20);
			drawn++;
			firstLine++;
			y += font.heightOffset + 3;
		}
		return y;
	}

	public final void drawTextBox(Graphics graphics) {
		// Two filled rectangles give a 2-pixel frame. Only the current page's lines are drawn,
		// each centred within textWidth.
		if (messageLines != null) {
			graphics.setColor(13226705);
			graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
			graphics.setColor(8165520);
			graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
			if (messageIcon != null) {
				graphics.drawImage(messageIcon, iconX, iconY, 20);
			}
			int lineY = this.textY;
			int end = this.messageLine + linesPerPage;
			if (end > messageLines.length) {
				end = messageLines.length;
			}
			int line = this.messageLine;
			while (line < end) {
				int lineX = textX + (textWidth - fonts[1].measure(messageLines[line], 0, messageLines[line].length) >> 1);
				drawText(graphics, messageLines[line], 1, lineX, lineY);
				line++;
				lineY = lineY + fonts[1].heightOffset + 3;
			}
		}
	}

	public final void layoutTextBox(char[] text, char[][] args, int x, int y, int width, int maxHeight, Image icon,
		int iconAlign) {
		// Text wraps in the width left beside the icon, and the box extends 5 pixels beyond the
		// text on every side. For example, five lines at font height 10 need 5*13-3+10 = 72
		// pixels.
		int iconWidth = 0;
		int iconHeight = 0;
		if (icon != null) {
			iconWidth = icon.getWidth();
			iconHeight = icon.getHeight();
		}
		int wrapWidth = width - iconWidth;
		messageLines = wrapText(fonts[1], text, wrapWidth, args);
		if (messageLines != null) {
			messageLine = 0;
			linesPerPage = messageLines.length;
			boxX = x - 5;
			boxY = y - 5;
			boxWidth = width + 10;
			this.boxHeight = messageLines.length * (fonts[1].heightOffset + 3) - 3 + 10;
			textX = x + iconWidth;
			this.textY = y;
			textWidth = wrapWidth;
		}
		this.messageIcon = icon;
		this.iconX = x;
		iconY = y;
		// A taller icon makes the box grow to fit it, and the text is moved down to stay centred.
		if (this.messageIcon != null) {
			int iconBoxHeight = iconHeight + 10;
			if (iconBoxHeight > this.boxHeight) {
				this.textY = (iconBoxHeight - this.boxHeight) / 2 + this.textY;
				this.boxHeight = iconBoxHeight;
			}
		}
		// When the box exceeds maxHeight, it is limited and paging starts. With font height 10 and
		// maxHeight 50, three lines (46 pixels) fit, so three lines show per page.
		if (this.boxHeight > maxHeight) {
			this.boxHeight = maxHeight;
			linesPerPage = 0;
			for (int lines = 1; lines <= messageLines.length && lines * (fonts[1].heightOffset + 3) - 3 + 10 <= maxHeight;
				lines++) {
				linesPerPage++;
			}
		}
		// The icon is placed at the top, the bottom or, by default, vertically centred inside the
		// box.
		switch (iconAlign) {
		case Graphics.TOP:
			iconY = y;
			break;
		case Graphics.BOTTOM:
			iconY = y + (this.boxHeight - 10) - iconHeight;
			break;
		default:
			iconY = y + (this.boxHeight - 10 >> 1) - (iconHeight >> 1);
			break;
		}
		messageVisible = true;
	}

	public final ScoreService createDialog(int menuId, int type, char[] title, char[][] table, int tableIndex, int textId,
		char[][] args, int backTarget) {
		beginMenu(menuId, type, title, -1, backTarget, null, backLabel);
		addItem(menuId, 0, getText(textId, table, tableIndex), args, -1);
		return finishMenu();
	}

	public final int popState() {
		// Drops the top state and reports the change from the old top to the one beneath,
		// returning the new current state.
		enterState(stateStack[stackTop], stateStack[--stackTop]);
		return stateStack[stackTop];
	}

	public final void pushState(int state) {
		// The previous state stays on the stack beneath the new one, so popState can return to it.
		int previous = stateStack[stackTop];
		stackTop++;
		stateStack[stackTop] = state;
		enterState(previous, state);
	}

	public final void setState(int state) {
		int previous = stateStack[stackTop];
		stateStack[stackTop] = state;
		// eventTime marks when the state began; states 1 and 9 time their waits from it.
		eventTime = System.currentTimeMillis();
		enterState(previous, state);
	}

	public static final long startClock() {
		// Starts a new game clock at the wall time and sets epochStart. elapsedTime gains the
		// current time in seconds.
		long now = System.currentTimeMillis();
		previousGameTime = now;
		gameTime = now;
		elapsedTime = (int) (now / 1000 + elapsedTime);
		epochStart = now;
		return now;
	}

	public static void drawTextFixedWidth(Graphics graphics, char[] text, int fontIndex, int x, int y, int charWidth,
		char marker) {
		// Draws with every char at a fixed width, then sets the width back to 0 so later drawing
		// goes back to normal spacing; the marker char stays set.
		fonts[fontIndex].markerChar = marker;
		fonts[fontIndex].fixedCharWidth = charWidth;
		drawText(graphics, text, fontIndex, x, y);
		fonts[fontIndex].fixedCharWidth = 0;
	}

	public static int drawText(Graphics graphics, char[] text, int fontIndex, int x, int y) {
		// Draws the whole text with the chosen font and returns drawText's result, which
		// measureText uses as the width.
		return fonts[fontIndex].drawText(graphics, text, 0, text.length, x, y, 0);
	}

	public final void drawImageRegion(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height,
		int x, int y) {
		graphics.drawRegion(image, sourceX, sourceY, width, height, 0, x, y, 20);
	}

	/**
	 * The unchecked generic cast is erased, so the original Throwable, checked or not, is thrown
	 * from methods that do not declare it. The return type lets callers write "throw
	 * sneakyRethrow(e)".
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
