package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;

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
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		if (online) {
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
				String.valueOf(port)).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			out.readLine();
			new Thread(() -> {
				try {
					while (out.readLine() != null) {}
				} catch (Exception e) {}
			}).start();
		}
		File jad = File.createTempFile("mydog2", ".jad");
		jad.deleteOnExit();
		try (BufferedReader in = new BufferedReader(new FileReader("src/main/jad/mydog2.jad"));
			FileWriter writer = new FileWriter(jad)) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("UNITYENTRYPOINT")) {
					line = online ? "UNITYENTRYPOINT: http://127.0.0.1:" + port + "/score" : "";
				} else if (line.startsWith("UNITYCARRIER")) {
					line = "UNITYCARRIER: " + carrier;
				}
				writer.write(line + "\n");
			}
			writer.write("MIDlet-Name: MyDog2\nMIDlet-Vendor: Ixtatec\nMIDlet-Version: 2.0.0\n");
		}
		org.microemu.app.Headless.main(new String[] { "--quiet", "--usesystemclassloader", "--rms", "memory", "--propertiesjad",
			jad.getPath(), "com.ixtatec.mydog2.MyDog2" });
		waitFor(() -> PawGame.instance != null && PawGame.instance.currentState() == 5, 30000);
		return PawGame.instance;
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	/** Presses each key in turn, a few frames apart. */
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
			default: code = '0' + key;
			}
			PawGame.instance.keyPressed(code);
			Thread.sleep(200);
		}
	}

	/** Waits until the condition holds, failing after the given milliseconds. */
	protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	protected static void waitForMenu(int id) throws InterruptedException {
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
				for (int tap = 0; tap <= keys[key].indexOf(c); tap++) {
					press(key);
				}
			}
			Thread.sleep(1100);
		}
	}

	/** From the first menu of a first start: English, sound off, offline, a new dog named so; ends in play. */
	protected static void newDog(String name) throws InterruptedException {
		waitForMenu(0);
		press(SOFT_LEFT);
		waitForMenu(1);
		press(SOFT_RIGHT);
		if (PawGame.instance.isConnected()) {
			waitForMenu(34);
			press(DOWN, SOFT_LEFT);
		}
		waitFor(() -> PawGame.instance.currentState() == 9, 15000);
		press(5);
		waitForScreen(5);
		type(name);
		press(SOFT_LEFT);
		waitForScreen(9);
	}

	/** The text of each item of the menu shown. */
	protected static String items() {
		StringBuilder text = new StringBuilder();
		for (char[][] item : PawGame.instance.currentMenu.getFrames()) {
			for (char[] line : item) {
				text.append(line).append(' ');
			}
			text.append('|');
		}
		return text.toString();
	}
}
