/*
 * A full-screen Canvas that runs its own frame loop. Key presses are queued by keyPressed and
 * moved each frame into frameKeys and the held bitmask, then tick runs in the subclass. Menus are
 * built with beginMenu, addItem and finishMenu and driven by updateFrame, which also sets inMenu
 * so that run skips its own text entry that frame. Score service callbacks only post results into
 * a vector, and updateFrame applies them inside the frame loop. It also handles texts and
 * languages read from resources, MMAPI sound players, and the two record stores "options" and
 * "game".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Screen framework: frame loop, keys, menus, text entry, texts and languages, sound, record stores and the
 * score service callbacks. Keys are the virtual ids 0-9, FIRE 14, UP 15, DOWN 16, LEFT 17, RIGHT 18, soft keys 21/22.
 */
public abstract class GameInput extends Canvas implements Runnable {
	/**
	 * Multi-tap letters for digit keys 0-9, indexed by the digit; repeated taps step through a
	 * string in order, and its last character is the digit itself.
	 */
	private static final String[] letters = { " 0", ".@-_1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8",
		"WXYZ9" };
	/**
	 * Model of the shown menu, replaced by finishMenu; slot 0 is an int[] whose [6] is the timeout
	 * and [7] the repeating timer in ms, and slot 3 holds each item's target.
	 */
	public ScoreService currentMenu = new ScoreService();
	public int currentMenuId;
	/**
	 * Labels of soft keys 21 and 22; while a label is null, menuKey ignores that key.
	 */
	public Object leftLabel;
	public Object rightLabel;
	public char[] inputText = new char[0];
	public char[] passwordText = new char[0];
	public int maxInputLength;
	public boolean soundOn;
	/**
	 * -1 means no language chosen; loadTexts then uses entry 0.
	 */
	public int languageIndex = -1;
	public Actor sharedFont;
	public boolean animationsLoaded;
	public ScoreService scoreService = new ScoreService(true);
	public GameInput listener = this;
	public boolean cancelled;
	public ScoreService highScoreTable;
	public Vector recommendedGames;
	public char[] serverMessage;
	public int serverStatus;
	/**
	 * Points of the score being submitted, set back to -1 once the server accepts it.
	 */
	public int pendingSubmission = -1;
	public int lastSubmission = -1;
	public char[] onlineNickname = new char[0];
	private Thread thread;
	private volatile boolean running;
	private volatile boolean interrupted;
	/**
	 * Filled by keyPressed under its own monitor and emptied by run; a 17th press in one frame is
	 * dropped.
	 */
	private final int[] keyQueue = new int[16];
	private int queued;
	/**
	 * This frame's copy of the queue, read by run and updateFrame without the lock.
	 */
	private int[] frameKeys = new int[16];
	private int frameCount;
	/**
	 * Bit 1 << key for each key pressed this frame; ids go up to 22, so they fit in an int.
	 */
	int held;
	/* the digit keys held down now (held has this frame's presses) */
	int digitsDown;
	private boolean inMenu;
	private Hashtable codes = new Hashtable();
	/**
	 * Length of the longest registered code, counting its '#'; typing past it without a match
	 * abandons the code.
	 */
	private int codeLength;
	/**
	 * Non-null while a code that began with '#' is being typed.
	 */
	private StringBuffer code;
	private int tapKey = -1;
	private int tapIndex;
	private long tapTime;
	private boolean blink;
	private int timerElapsed;
	private int timeoutElapsed;
	private boolean timeoutFired;
	private int scrollTop;
	private int scrollRows;
	private int scrollLines;
	private int scrollLineHeight;
	private int menuId;
	private int menuType;
	private char[] menuTitle;
	private int leftTarget;
	private int rightTarget;
	private Object menuLeft;
	private Object menuRight;
	private Vector items = new Vector();
	private Vector itemData = new Vector();
	private String[] languageCodes;
	private char[][] languageNames;
	private Player[] sounds;
	private Player playing;
	private Vector results = new Vector();
	private int unanswered;
	private int dropped;

	/**
	 * Each line of lang.txt is a code, a tab, then the language's display name; a missing file
	 * leaves zero languages.
	 */
	public GameInput() {
		setFullScreenMode(true);
		Vector lines = readLines("/lang.txt");
		languageCodes = new String[lines.size()];
		languageNames = new char[lines.size()][];
		for (int i = 0; i < languageCodes.length; i++) {
			String line = (String) lines.elementAt(i);
			languageCodes[i] = line.substring(0, line.indexOf('\t'));
			languageNames[i] = line.substring(line.indexOf('\t') + 1).toCharArray();
		}
	}

	public abstract void tick(int delta);

	public abstract void paintState(Graphics graphics);

	public abstract void paintPage(Graphics graphics, ScoreService menu, int id);

	public abstract ScoreService createMenu(int id, int previousId);

	public abstract void handleSelect(ScoreService menu, int id);

	public abstract void handleSoftKey(ScoreService menu, int id, Object label);

	public abstract void onMenuTimer(int id);

	public abstract void onMenuTimeout(int id);

	public abstract void onCode(String code);

	public abstract void onInterrupted();

	public abstract void refreshInput();

	public abstract int mapKey(int key);

	public abstract void nextField();

	public abstract void previousField();

	public abstract void nextTab(int id);

	public abstract void previousTab(int id);

	public abstract int getFrameDelay();

	public abstract void saveState(DataOutputStream stream);

	public abstract void loadState(DataInputStream stream);

	public abstract void saveOptions(DataOutputStream stream);

	public abstract void loadOptions(DataInputStream stream);

	public abstract char[][] wrapMenuText(char[] text, char[][] args);

	public void onStart() {
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void onPause() {
		interrupted = true;
	}

	public void onDestroy() {
		running = false;
		scoreService.stop();
		AppMidlet.getInstance().notifyDestroyed();
	}

	/**
	 * Runs once per frame: handle a pause, take the queued keys, build held, tick, type digits if
	 * no menu ran, paint, then sleep.
	 */
	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// The pause flag is set on the system's thread and handled here, so onInterrupted
			// always runs on the loop thread.
			if (interrupted) {
				interrupted = false;
				onInterrupted();
			}
			synchronized (keyQueue) {
				System.arraycopy(keyQueue, 0, frameKeys, 0, queued);
				frameCount = queued;
				queued = 0;
			}
			// held is rebuilt each frame, so it holds only this frame's presses, not keys kept
			// down.
			held = 0;
			for (int i = 0; i < frameCount; i++) {
				int key = frameKeys[i];
				held |= 1 << key;
				for (int k = 14; k <= 18; k++) {
					// mapKey pairs FIRE/UP/DOWN/LEFT/RIGHT with the digits 5/2/8/4/6, so either key counts as both
					if (key == k && mapKey(k) >= 0) held |= 1 << mapKey(k);
					if (key <= 9 && mapKey(k) == key) held |= 1 << k;
				}
				// Pound (11) starts a code buffer holding "#", and later digits are appended to
				// it. For example, with "#123" registered, the presses #, 1, 2, 3 call
				// onCode("#123"). Keys other than digits and pound leave the buffer as it is.
				if (key == 11) {
					code = new StringBuffer("#");
				} else if (code != null && key <= 9) {
					String typed = code.append((char) ('0' + key)).toString();
					if (codes.containsKey(typed)) {
						code = null;
						onCode(typed);
					} else if (typed.length() >= codeLength) {
						code = null;
					}
				}
			}
			// updateFrame sets inMenu during tick. When no menu ran and digits are not mapped to
			// actions (mapKey(14) == -1), the digits pressed this frame are typed into inputText.
			inMenu = false;
			tick((int) (now - last));
			last = now;
			if (!inMenu && mapKey(14) == -1) {
				for (int i = 0; i < frameCount; i++) {
					if (frameKeys[i] <= 9) type(frameKeys[i]);
				}
			}
			repaint();
			// serviceRepaints waits until paint has run, so each frame is drawn from the state
			// this tick left.
			serviceRepaints();
			try {
				// The delay is fixed, and the next tick receives the real time that passed,
				// measured by currentTimeMillis.
				Thread.sleep(getFrameDelay());
			} catch (InterruptedException e) {}
		}
	}

	protected void paint(Graphics graphics) {
		// Removes any translation left by the platform so the black fill covers the whole display.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.setClip(0, 0, getWidth(), getHeight());
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		// the game draws a 128x128 screen, centred on the display
		graphics.translate(getWidth() - 128 >> 1, getHeight() - 128 >> 1);
		// For example, a 176x208 display puts the 128x128 game at 24,40, with black borders around
		// it.
		graphics.setClip(0, 0, 128, 128);
		paintState(graphics);
	}

	/**
	 * Maps a raw key code to a virtual id. Codes -6 and -7 become the soft keys 21 and 22, and
	 * keys with none of the five game actions are dropped.
	 */
	protected void keyPressed(int keyCode) {
		int key = -1;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			key = keyCode - KEY_NUM0;
			// digitsDown stays set until keyReleased, unlike held, which lasts a single frame.
			digitsDown |= 1 << key;
		} else if (keyCode == KEY_POUND) {
			key = 11;
		} else if (keyCode == -6) {
			key = 21;
		} else if (keyCode == -7) {
			key = 22;
		} else {
			switch (getGameAction(keyCode)) {
			case FIRE:
				key = 14;
				break;
			case UP:
				key = 15;
				break;
			case DOWN:
				key = 16;
				break;
			case LEFT:
				key = 17;
				break;
			case RIGHT:
				key = 18;
				break;
			}
		}
		synchronized (keyQueue) {
			if (key >= 0 && queued < keyQueue.length) keyQueue[queued++] = key;
		}
	}

	protected void keyReleased(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) digitsDown &= ~(1 << keyCode - KEY_NUM0);
	}

	/**
	 * True only in the frame in which the key was pressed.
	 */
	public boolean isKeyHeld(int key) {
		return (held & 1 << key) != 0;
	}

	public void resetInput() {
		synchronized (keyQueue) {
			queued = 0;
		}
		frameCount = 0;
		held = 0;
		tapKey = -1;
		code = null;
	}

	/**
	 * Stored codes must be a '#' followed by digits to be matched, since the buffer always starts
	 * with "#" and grows only by digits.
	 */
	public void registerCode(String typed) {
		codes.put(typed, typed);
		if (typed.length() > codeLength) codeLength = typed.length();
	}

	/**
	 * Drains the posted results first. Each one reduces unanswered, and those counted in dropped
	 * are thrown away. The rest are shown only while menu 32 is current and are consumed silently
	 * otherwise.
	 */
	public void updateFrame(int delta) {
		inMenu = true;
		while (results.size() > 0) {
			Object[] result = (Object[]) results.elementAt(0);
			results.removeElementAt(0);
			unanswered--;
			if (dropped > 0) {
				dropped--;
			} else if (currentMenuId == 32) {
				showResult(((Integer) result[0]).intValue(), result[1], ((Integer) result[2]).intValue());
			}
		}
		int[] data = (int[]) currentMenu.getSlot(0);
		// The timer repeats. With data[7] = 500 and 100 ms frames, it fires on the fifth frame and
		// then starts counting again.
		if (data[7] > 0 && (timerElapsed += delta) >= data[7]) {
			timerElapsed = 0;
			onMenuTimer(currentMenuId);
		}
		// Read again because onMenuTimer may rebuild currentMenu.
		data = (int[]) currentMenu.getSlot(0);
		// The timeout fires once; only navigate clears timeoutFired and the elapsed counts.
		if (data[6] > 0 && !timeoutFired && (timeoutElapsed += delta) >= data[6]) {
			timeoutFired = true;
			onMenuTimeout(currentMenuId);
		}
		for (int i = 0; i < frameCount; i++) {
			menuKey(frameKeys[i]);
		}
		// Forms (-4 and -5) are refreshed each time the 500 ms blink flips, so their cursor can be
		// drawn on or off.
		if (blink != isBlinkOn()) {
			blink = !blink;
			if (currentMenu.getMenuType() == -4 || currentMenu.getMenuType() == -5) refreshInput();
		}
	}

	/**
	 * Menus whose item lines are null take no keys. In forms with unmapped digits, digits type
	 * text; elsewhere a digit paired with an action key acts as that key.
	 */
	private void menuKey(int key) {
		int type = currentMenu.getMenuType();
		boolean form = type == -4 || type == -5;
		if (currentMenu.getItemLines() == null) return;
		if (key <= 9) {
			if (form && mapKey(14) == -1) {
				type(key);
				return;
			}
			for (int k = 14; k <= 18; k++) {
				if (mapKey(k) == key) key = k;
			}
		}
		if (key == 21 || key == 22) {
			Object label = key == 21 ? leftLabel : rightLabel;
			if (label == null) return;
			int target = currentMenu.getSoftKeyTarget(label);
			// A soft key's target of 0 or more navigates, -1 goes to the subclass, and -2 selects
			// the current item; any other negative value does nothing.
			if (target >= 0) {
				navigate(target);
			} else if (target == -1) {
				handleSoftKey(currentMenu, currentMenuId, label);
			} else if (target == -2) {
				select();
			}
		} else if (key == 14) {
			select();
		} else if (form) {
			// Moving between fields ends the multi-tap cycle, so the next press adds a new letter.
			tapKey = -1;
			if (key == 15 || key == 17) previousField();
			if (key == 16 || key == 18) nextField();
		} else if (key == 17) {
			previousTab(currentMenuId);
		} else if (key == 18) {
			nextTab(currentMenuId);
		} else if (type == -2) {
			if (key == 15) currentMenu.previous();
			if (key == 16) currentMenu.next();
		} else if (key == 15) {
			if (scrollTop > 0) scrollTop--;
		} else if (key == 16) {
			scrollDown();
		}
	}

	private void select() {
		// Slot 3 holds one target per item; a negative target leaves the choice to handleSelect.
		int target = ((int[]) currentMenu.getSlot(3))[currentMenu.getIndex()];
		if (target >= 0) {
			navigate(target);
		} else {
			handleSelect(currentMenu, currentMenuId);
		}
	}

	public void paintMenus(Graphics graphics) {
		paintPage(graphics, currentMenu, currentMenuId);
	}

	public void clearMenuCache() {
		currentMenu = new ScoreService();
	}

	public void beginMenu(int id, int type, char[] title, int leftTarget, int rightTarget, Object leftLabel,
		Object rightLabel) {
		menuId = id;
		menuType = type;
		menuTitle = title;
		this.leftTarget = leftTarget;
		this.rightTarget = rightTarget;
		menuLeft = leftLabel;
		menuRight = rightLabel;
		items.removeAllElements();
		itemData.removeAllElements();
	}

	/**
	 * The text is wrapped at once by wrapMenuText, and the value and target are kept together for
	 * finishMenu.
	 */
	public void addItem(int id, int value, char[] text, char[][] args, int target) {
		items.addElement(wrapMenuText(text, args));
		itemData.addElement(new int[] { value, target });
	}

	/**
	 * Builds the menu model and makes it the current menu (the timers rebuild menus 1 and 3 this way).
	 */
	public ScoreService finishMenu() {
		ScoreService menu = new ScoreService();
		menu.allocate(items.size());
		for (int i = 0; i < items.size(); i++) {
			int[] data = (int[]) itemData.elementAt(i);
			menu.setItem(i, (char[][]) items.elementAt(i), data[0]);
			menu.setItemTarget(i, data[1]);
		}
		menu.setMenuType(menuType);
		menu.setTitleLines(menuTitle == null ? null : wrapMenuText(menuTitle, null));
		menu.setLeftSoftKey(menuLeft, leftTarget);
		menu.setRightSoftKey(menuRight, rightTarget);
		// menu 32 opens with each request and waits for its answer
		if (menuId == 32 && currentMenuId != 32) unanswered++;
		currentMenu = menu;
		currentMenuId = menuId;
		leftLabel = menuLeft;
		rightLabel = menuRight;
		return menu;
	}

	public void navigate(int id) {
		// The menu timers restart here and not in finishMenu, so a menu rebuilt by its own timer
		// keeps counting.
		timerElapsed = 0;
		timeoutElapsed = 0;
		timeoutFired = false;
		createMenu(id, currentMenuId);
	}

	public void setupScroll(int viewHeight, int lines, int lineHeight, int start, boolean wrap) {
		// Rows are rounded down. For example, a 100-pixel view with 12-pixel lines shows 8 rows,
		// and with 20 lines scrolling stops at scrollTop 12.
		scrollRows = viewHeight / lineHeight;
		scrollLines = lines;
		scrollLineHeight = lineHeight;
		scrollTop = start;
	}

	public void resetScroll() {
		scrollTop = 0;
	}

	public int getTopRow() {
		return scrollTop;
	}

	public int getVisibleRows() {
		return scrollRows;
	}

	public boolean isAtTop() {
		return scrollTop <= 0;
	}

	public boolean isAtBottom() {
		return scrollTop + scrollRows >= scrollLines;
	}

	public int getScrollOffset() {
		return scrollTop * scrollLineHeight;
	}

	public void scrollDown() {
		if (!isAtBottom()) scrollTop++;
	}

	/**
	 * Uses passwordText only in a type -5 menu during updateFrame. For example, pressing 2 twice
	 * within a second appends 'A', then replaces it with 'B'. A full text takes no new letters,
	 * but the last one can still cycle.
	 */
	private void type(int key) {
		boolean second = inMenu && currentMenu.getMenuType() == -5;
		char[] text = second ? passwordText : inputText;
		int length = text.length;
		long now = System.currentTimeMillis();
		// multi-tap: the same key within a second cycles the last letter
		if (key == tapKey && now - tapTime < 1000) {
			tapIndex = (tapIndex + 1) % letters[key].length();
			length--;
		} else if (length < maxInputLength) {
			tapIndex = 0;
		} else {
			return;
		}
		char[] typed = new char[length + 1];
		System.arraycopy(text, 0, typed, 0, length);
		typed[length] = letters[key].charAt(tapIndex);
		tapKey = key;
		tapTime = now;
		if (second) {
			passwordText = typed;
		} else {
			inputText = typed;
		}
		refreshInput();
	}

	/**
	 * The text must not be empty. Clearing tapKey makes the next press add a letter rather than
	 * cycle the one before it.
	 */
	private char[] shorten(char[] text) {
		char[] shorter = new char[text.length - 1];
		System.arraycopy(text, 0, shorter, 0, shorter.length);
		tapKey = -1;
		return shorter;
	}

	public void deleteInputChar() {
		inputText = shorten(inputText);
		refreshInput();
	}

	public void deletePasswordChar() {
		passwordText = shorten(passwordText);
		refreshInput();
	}

	public boolean isBlinkOn() {
		// Uses the wall clock: on for 500 ms, then off for 500 ms.
		return System.currentTimeMillis() / 500 % 2 == 0;
	}

	private Vector readLines(String path) {
		Vector lines = new Vector();
		InputStream in = getClass().getResourceAsStream(path);
		// A missing resource gives an empty list, and a read error keeps what was already read.
		if (in == null) return lines;
		StringBuffer buffer = new StringBuffer();
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			char[] chars = new char[512];
			for (int n; (n = reader.read(chars, 0, chars.length)) != -1;) {
				buffer.append(chars, 0, n);
			}
			reader.close();
		} catch (IOException e) {}
		// The added newline makes a last line without a line break count. Carriage returns are
		// stripped and empty lines skipped.
		String text = buffer.append('\n').toString();
		for (int start = 0, end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
			String line = text.substring(start, end);
			if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
			if (line.length() > 0) lines.addElement(line);
		}
		return lines;
	}

	/**
	 * Reads /<lang><file>.txt: lines of id TAB text, where the two characters \n are a line break. Indexed by id.
	 */
	public char[][] loadTexts(int file) {
		// With the code "en" and file 2, this reads "/en2.txt".
		String language = languageCodes.length == 0 ? "en" : languageCodes[languageIndex < 0 ? 0 : languageIndex];
		Vector lines = readLines(new StringBuffer("/").append(language).append(file).append(".txt").toString());
		int[] ids = new int[lines.size()];
		int size = 0;
		for (int i = 0; i < ids.length; i++) {
			String line = (String) lines.elementAt(i);
			ids[i] = Integer.parseInt(line.substring(0, line.indexOf('\t')));
			size = Math.max(size, ids[i] + 1);
		}
		// Ids may be sparse: ids 0 and 5 give a table of 6 with null gaps. When an id appears
		// twice, the later line wins.
		char[][] table = new char[size][];
		for (int i = 0; i < ids.length; i++) {
			String line = (String) lines.elementAt(i);
			StringBuffer text = new StringBuffer();
			for (int c = line.indexOf('\t') + 1; c < line.length(); c++) {
				// Only a backslash followed by n becomes a line break; other backslashes are kept.
				if (line.charAt(c) == '\\' && c + 1 < line.length() && line.charAt(c + 1) == 'n') {
					text.append('\n');
					c++;
				} else {
					text.append(line.charAt(c));
				}
			}
			table[ids[i]] = text.toString().toCharArray();
		}
		return table;
	}

	public char[] getText(int id, char[][] table, int file) {
		// A loaded table is not kept, so each call with null reads the file again. Missing ids
		// give an empty array.
		if (table == null) table = loadTexts(file);
		if (id < table.length && table[id] != null) return table[id];
		return new char[0];
	}

	public boolean hasLanguages() {
		return languageCodes.length > 0;
	}

	public int languageCount() {
		return languageCodes.length;
	}

	public char[] languageName(int index) {
		return languageNames[index];
	}

	public boolean canChangeLanguage() {
		return languageCodes.length > 1;
	}

	/**
	 * -1 means none chosen. Online builds send the language code with every request.
	 */
	public void setLanguage(int index) {
		languageIndex = index;
		// The score service is given the upper-case code only when running online and a language
		// is chosen.
		if (index >= 0 && isConnected()) ScoreService.init(AppMidlet.getInstance(), languageCodes[index].toUpperCase());
	}

	public void prepareFonts() {
		sharedFont = null;
		System.gc();
	}

	public void initSoundState(int count) {
		// The array is created only once; a later count is ignored.
		if (sounds == null) sounds = new Player[count];
	}

	public boolean isSoundLoaded(int slot) {
		return sounds[slot] != null;
	}

	public void loadSound(String path, String mime, int slot) {
		// Realizing the player at load time makes starting it later quicker. On any failure the
		// slot stays as it was.
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(path), mime);
			if (player != null) player.realize();
			sounds[slot] = player;
		} catch (Exception e) {}
	}

	public void setSound(boolean on) {
		soundOn = on;
		if (!on && playing != null) {
			try {
				playing.stop();
			} catch (Exception e) {}
		}
	}

	public void playSound(int id, int mode) {
		// Only one sound plays at a time: the one playing is stopped, and the new one is rewound
		// to 0 and started.
		if (!soundOn || id >= sounds.length || sounds[id] == null) return;
		try {
			if (playing != null) playing.stop();
			playing = sounds[id];
			playing.setMediaTime(0);
			playing.start();
		} catch (Exception e) {}
	}

	/**
	 * Each store holds one record. The first record added to an empty store gets id 1, which
	 * setRecord then overwrites; any failure returns false.
	 */
	private static boolean writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static DataInputStream readRecord(String name) {
		try {
			// A store that does not exist, or one without record 1, throws, and null is returned.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			return null;
		}
	}

	public boolean storeOptions(int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saveOptions(new DataOutputStream(bytes));
		return writeRecord("options", bytes.toByteArray());
	}

	public boolean storeGame(int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// saveState refuses (IOException) until a game is loaded
			saveState(new DataOutputStream(bytes));
		} catch (Exception e) {
			return false;
		}
		return writeRecord("game", bytes.toByteArray());
	}

	public void initSettings() {
		inputText = new char[0];
		passwordText = new char[0];
		resetInput();
	}

	public void loadOptionsRecord() {
		DataInputStream stream = readRecord("options");
		if (stream != null) loadOptions(stream);
	}

	/**
	 * Reads the saved game: only the score table and the nickname until the player and session exist.
	 */
	public void loadGame() {
		DataInputStream stream = readRecord("game");
		if (stream != null) loadState(stream);
	}

	public void saveAll() {
		// Options are written first, then the game; both results are ignored.
		storeOptions(-1);
		storeGame(-1);
	}

	public void reset() {
		cancelled = false;
		onlineNickname = new char[0];
		serverMessage = null;
		serverStatus = 0;
	}

	public boolean isConnected() {
		// Online features are on only when the MIDlet's descriptor or manifest has a
		// UNITYENTRYPOINT attribute.
		return AppMidlet.getInstance().getAppProperty("UNITYENTRYPOINT") != null;
	}

	public String getCarrier() {
		String carrier = AppMidlet.getInstance().getAppProperty("UNITYCARRIER");
		return carrier == null ? "" : carrier.trim();
	}

	public boolean isDemo() {
		// Only the exact value "true" counts as a demo.
		return "true".equals(AppMidlet.getInstance().getAppProperty("UNITYDEMO"));
	}

	public void openUrl(String url) {
		try {
			// true: the phone handles the request only once the MIDlet has exited
			if (AppMidlet.getInstance().platformRequest(url)) onDestroy();
		} catch (Exception e) {}
	}

	/**
	 * The online nickname, empty when none is known.
	 */
	public char[] getNickname(boolean shown) {
		// Never returns null, so callers can build a String from it directly.
		return onlineNickname == null ? new char[0] : onlineNickname;
	}

	public void submitScore(int points) {
		// The answer arrives later through onScoreAdded or onScoreAddFailed, as results posted for
		// updateFrame.
		pendingSubmission = points;
		scoreService.queueAddScore(points, new String(getNickname(false)), null, listener);
	}

	public void cancelRequest() {
		// Every answer still owed to an open request will be discarded. For example, with
		// unanswered at 1, the next result is dropped.
		dropped = unanswered;
	}

	private void post(int type, Object value, int number) {
		// Results are queued as {type, value, number}, so that menus change only inside
		// updateFrame.
		results.addElement(new Object[] { new Integer(type), value, new Integer(number) });
	}

	private void showResult(int type, Object value, int number) {
		// Type codes match the callbacks below, 0 to 11. Successes open their result menu,
		// failures call the retry methods, and the default case handles 11.
		switch (type) {
		case 0:
			highScoreTable = (ScoreService) value;
			navigate(44);
			break;
		case 1:
			navigate(43);
			break;
		case 2:
			onlineNickname = ((String) value).toCharArray();
			navigate(33);
			break;
		case 3:
			retryNickname(number);
			break;
		case 4:
			// After a registration succeeds, the name typed into inputText becomes the online
			// nickname.
			onlineNickname = inputText;
			serverMessage = ((String) value).toCharArray();
			navigate(39);
			break;
		case 5:
			retryRegister((String) value, number);
			break;
		case 6:
			navigate(41);
			break;
		case 7:
			retryRating();
			break;
		case 8:
			recommendedGames = (Vector) value;
			navigate(47);
			break;
		case 9:
			retryRecommend();
			break;
		case 10:
			pendingSubmission = -1;
			navigate(53);
			break;
		default:
			retrySubmit();
			break;
		}
	}

	public void onHighScores(ScoreService table) {
		post(0, table, 0);
	}

	public void onHighScoresFailed() {
		post(1, null, 0);
	}

	public void onNickname(String nickname) {
		post(2, nickname, 0);
	}

	public void onNicknameFailed(int status) {
		post(3, null, status);
	}

	public void onRegistered(String message) {
		post(4, message, 0);
	}

	public void onRegisterFailed(String message, int status) {
		post(5, message, status);
	}

	public void onRated() {
		post(6, null, 0);
	}

	public void onRateFailed() {
		post(7, null, 0);
	}

	public void onRecommendations(Vector list) {
		post(8, list, 0);
	}

	public void onRecommendationsFailed() {
		post(9, null, 0);
	}

	public void onScoreAdded(String message) {
		post(10, message, 0);
	}

	public void onScoreAddFailed() {
		post(11, null, 0);
	}

	public void onScoreSubmitted() {
		// Clears the pending score directly, without posting a result, so no menu changes.
		pendingSubmission = -1;
	}

	/* The retry methods answer a prompt (menu 32) that failed or timed out. */
	public void retryStart() {
		navigate(5);
	}

	public void retryNickname(int status) {
		navigate(34);
	}

	public void retryRegister(String message, int status) {
		// Keeps the server's message and status for the failure menu 37 to show.
		serverMessage = message == null ? null : message.toCharArray();
		serverStatus = status;
		navigate(37);
	}

	public void retryRating() {
		navigate(42);
	}

	public void retryRecommend() {
		navigate(48);
	}

	public void retrySubmit() {
		// No server message goes with a failed submission.
		serverMessage = null;
		navigate(54);
	}
}
