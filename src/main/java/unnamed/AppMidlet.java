/*
 * Keeps the running midlet and its GameInput screen in static fields, shows that screen at
 * construction, and relays the platform's start, pause and destroy calls to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet {

    private static AppMidlet instance;
    private static GameInput screen;

    public static GameInput getScreen() { return screen; }
    public static AppMidlet getInstance() { return instance; }


    public AppMidlet(GameInput canvas) {
        // Each new instance replaces both statics.
        instance = this;
        screen = canvas;

        Display.getDisplay(this).setCurrent(canvas);
    }

    public void destroyApp(boolean unconditional) {
        screen.onDestroy();
    }

    public void pauseApp() {
        screen.onPause();
    }

    public void startApp() {
        screen.onStart();
    }
}
