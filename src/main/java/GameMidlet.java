/*
 * MIDlet entry point that keeps itself and one lazily created MainScreen in static fields, shows
 * that screen on every start, and shuts down through exitApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameMidlet midlet;
    public static MainScreen mainScreen = null;

    public GameMidlet() {
        midlet = this;
    }

    public final void startApp() {
        // Created only once, so a restart after pause reuses the same screen.
        if (mainScreen == null) {
            mainScreen = new MainScreen();
        }
        Display.getDisplay(midlet).setCurrent(mainScreen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean flag) {
    }

    public static void exitApp() {
        if (mainScreen != null) {
            MainScreen.release();
        }
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        // Cleared after notifying, so a second exitApp call would fail on null.
        midlet = null;
    }
}
