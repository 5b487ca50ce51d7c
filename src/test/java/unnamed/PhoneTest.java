package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

/**
 * Runs the MIDlet as the phone does (MicroEmulator headless, in this JVM, so the game's statics are
 * the test's) and drives it with the phone's keys. Each test class gets a JVM of its own.
 */
public abstract class PhoneTest {
	/** Key ids of the game: digits 0-9, '#' 11, FIRE 14, UP 15, DOWN 16, LEFT 17, RIGHT 18, soft keys 21/22. */
	protected static final int FIRE = 14, UP = 15, DOWN = 16, LEFT = 17, RIGHT = 18, SOFT_LEFT = 21, SOFT_RIGHT = 22,
		POUND = 11;
	protected static Process server;
	protected static int port;

	/** Starts the game; the score server stand-in runs first when online, on a free loopback port. */
	protected static PawGame start(boolean online, String carrier) throws Exception {
		// Binding port 0 finds a free port; it is closed again so the server or the test can take
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		if (online) {
			startServer();
		}
		File jad = File.createTempFile("mydog2", ".jad");
		jad.deleteOnExit();
		try (BufferedReader in = new BufferedReader(new FileReader("src/main/jad/mydog2.jad"));
			FileWriter writer = new FileWriter(jad)) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("UNITYENTRYPOINT")) {
					// An empty replacement is then not written at all, so an offline JAD has no
					// entry point.
					line = online ? "UNITYENTRYPOINT: http://127.0.0.1:" + port + "/score" : "";
				} else if (line.startsWith("UNITYCARRIER")) {
					line = "UNITYCARRIER: " + carrier;
				}
				// the phone rejects a JAD with an empty line and would read none of its attributes
				writer.write(line.isEmpty() ? line : line + "\n");
			}
			// The game reads its name, version and vendor from these attributes.
			writer.write("MIDlet-Name: MyDog2\nMIDlet-Vendor: Ixtatec\nMIDlet-Version: 2.0.0\n");
		}
		// In-memory record stores, so every test class starts with none; the system class loader
		// shares the game's statics with the test.
		org.microemu.app.Headless.main(new String[] { "--quiet", "--usesystemclassloader", "--rms", "memory", "--propertiesjad",
			jad.getPath(), "com.ixtatec.mydog2.MyDog2" });
		// Up to 30 seconds for the game to exist and reach state 5.
		waitFor(() -> PawGame.instance != null && PawGame.instance.currentState() == 5, 30000);
		return PawGame.instance;
	}

	/** Starts the score server stand-in on the game's port (again, after it was stopped). */
	protected static void startServer() throws Exception {
		// Started as a single-file source program with the running JVM's java.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
			String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The banner line shows the server is up before any request is sent.
		assertTrue(out.readLine().startsWith("score server"));
		// Keeps reading the server's output so the process never stalls on a full pipe.
		new Thread(() -> {
			try {
				while (out.readLine() != null) {}
			} catch (Exception e) {}
		}).start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
			// Cleared so a later stop does nothing.
			server = null;
		}
	}

	/** Presses and releases each key in turn, a few frames apart. */
	protected static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			int code;
			switch (key) {
			case POUND: code = '#'; break;
			case FIRE: code = -5; break;
			case UP: code = -1; break;
			case DOWN: code = -2; break;
			case LEFT: code = -3; break;
			case RIGHT: code = -4; break;
			case SOFT_LEFT: code = -6; break;
			case SOFT_RIGHT: code = -7; break;
			// Digit ids give their characters '0'-'9'; the other keys above use the phone's
			// negative codes.
			default: code = '0' + key;
			}
			PawGame.instance.keyPressed(code);
			PawGame.instance.keyReleased(code);
			// 200 ms after each key, so the game handles it in a frame before the next.
			Thread.sleep(200);
		}
	}

	/** Waits until the condition holds, failing after the given milliseconds. */
	protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Fails only once the deadline has passed and the condition still does not hold.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected static void waitForMenu(int id) throws InterruptedException {
		// States 5 to 7 all count as the menu showing.
		waitFor(() -> PawGame.instance.currentMenuId == id && PawGame.instance.currentState() >= 5
			&& PawGame.instance.currentState() <= 7, 15000);
	}

	protected static void waitForScreen(int screen) throws InterruptedException {
		waitFor(() -> PawGame.instance.currentState() == 8 && PawGame.screenId == screen, 30000);
	}

	/** Types the text with multi-tap on the digit keys (2 = ABC ...). */
	protected static void type(String text) throws InterruptedException {
		String[] keys = { " 0", ".@-_1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
		for (char c : text.toCharArray()) {
			for (int key = 0; key < keys.length; key++) {
				// The tap count is the letter's place on the key plus one, so 'C' is three taps of
				// 2; keys without the letter give -1 and get no taps.
				for (int tap = 0; tap <= keys[key].indexOf(c); tap++) {
					press(key);
				}
			}
			// The pause lets the letter be taken, so a following letter on the same key starts a
			// new letter instead of cycling this one.
			Thread.sleep(1100);
		}
	}

	/** From the first menu of a first start: English, sound off, offline, a new dog named so; ends in play. */
	protected static void newDog(String name) throws InterruptedException {
		waitForMenu(0);
		press(SOFT_LEFT);
		waitForMenu(1);
		press(SOFT_RIGHT);
		// Online, the lookup finds no nickname; DOWN chooses to play offline.
		if (PawGame.instance.isConnected()) {
			waitForMenu(34);
			press(DOWN, SOFT_LEFT);
		}
		newDogIntoPlay(name);
	}

	/** Once loaded (state 9): the new-dog intro, the dog named so, into play. */
	protected static void newDogIntoPlay(String name) throws InterruptedException {
		waitFor(() -> PawGame.instance.currentState() == 9, 15000);
		// Key 5 leads from the new-dog intro to the name screen.
		press(5);
		waitForScreen(5);
		type(name);
		press(SOFT_LEFT);
		waitForScreen(9);
	}

	/** From play: the pause menu's "quit to title", confirmed; what follows depends on the score. */
	protected static void quit() throws InterruptedException {
		press(SOFT_RIGHT);
		waitForMenu(49);
		// The fourth item of the pause menu.
		press(DOWN, DOWN, DOWN, SOFT_LEFT);
		waitForMenu(50);
		press(SOFT_LEFT);
	}

	/** From play: the pause menu's "quit to title", ending on the welcome-back summary (screen 27). */
	protected static void quitToTitle() throws InterruptedException {
		quit();
		waitForScreen(27);
	}

	/**
	 * Starts the MIDlet again after it quit, as the phone does: the same emulator, JAD and record stores, and fresh
	 * classes (MicroEmulator's own class loader), so nothing of the first run is left in the statics. Returns the new
	 * run's PawGame; read its fields with {@link #field} (reflective method calls fail across that class loader).
	 */
	protected static Object restart() throws Exception {
		Common phone = (Common) MIDletBridge.getMicroEmulator();
		Field config = Common.class.getDeclaredField("mIDletClassLoaderConfig");
		config.setAccessible(true);
		((MIDletClassLoaderConfig) config.get(phone)).setDelegationType("relaxed");
		// Loads and starts the MIDlet again in the same emulator.
		phone.initMIDlet(true);
		// The instance field is read through the new run's own class; the test's PawGame is the
		// first run's.
		Field instance = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("unnamed.PawGame")
			.getField("instance");
		waitFor(() -> field(null, instance) != null, 10000);
		return field(null, instance);
	}

	/** A field (static or not, of any access) of the restarted game. */
	protected static Object field(Object game, String name) {
		// getDeclaredField only sees one class, so superclasses are tried in turn. The game must
		// not be null here; statics go through the Field overload.
		for (Class<?> type = game.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field(game, field);
			} catch (NoSuchFieldException e) {}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object field(Object game, Field field) {
		try {
			return field.get(game);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The message box's text, once it shows; the box is then closed with FIRE. */
	protected static String message() throws Exception {
		waitFor(() -> PawGame.instance.messageVisible, 5000);
		Field field = PawGame.class.getDeclaredField("messageLines");
		field.setAccessible(true);
		StringBuilder text = new StringBuilder();
		// The lines are joined with spaces.
		for (char[] line : (char[][]) field.get(PawGame.instance)) {
			text.append(line).append(' ');
		}
		press(FIRE);
		return text.toString().trim();
	}

	/** The text of each item of the menu shown. */
	protected static String items() {
		StringBuilder text = new StringBuilder();
		for (char[][] item : PawGame.instance.currentMenu.getItemLines()) {
			for (char[] line : item) {
				text.append(line).append(' ');
			}
			// Each item, the last one too, ends in '|', as in "a |b |".
			text.append('|');
		}
		return text.toString();
	}
}
