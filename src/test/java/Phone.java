import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts GameMidlet in MicroEmulator, in this JVM, and plays its keys on MicroEmulator's event
 * thread, where the game runs. MicroEmulator holds one MIDlet per JVM, so each test class runs in a
 * JVM of its own (see the surefire settings in pom.xml).
 */
final class Phone {
    static final int SOFT_LEFT = -1;
    static final int SOFT_RIGHT = -4;

    private Phone() {
    }

    static MainScreen start() {
        // --rms memory keeps record stores in memory, so each JVM starts with no saved settings or
        // scores.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
        return GameMidlet.mainScreen;
    }

    /** Starts the game, keeps the sound on and waits for the main menu. */
    static MainScreen startToMenu() {
        MainScreen game = start();
        waitFor("the sound question", () -> MainScreen.screenState == 17);
        // SOFT_LEFT (-1) answers the sound question and keeps the sound on.
        key(SOFT_LEFT);
        waitFor("the main menu", () -> MainScreen.screenState == 3);
        return game;
    }

    /** Presses and releases a key on the event thread and waits until both are handled. */
    static void key(int code) {
        // Both calls run in one event-thread task, so no frame sees the key held between them.
        onEventThread(() -> {
            GameMidlet.mainScreen.keyPressed(code);
            GameMidlet.mainScreen.keyReleased(code);
        });
    }

    static void keys(String digits) {
        for (char c : digits.toCharArray()) {
            key(c);
        }
    }

    static void hold(int code) {
        onEventThread(() -> GameMidlet.mainScreen.keyPressed(code));
    }

    static void release(int code) {
        onEventThread(() -> GameMidlet.mainScreen.keyReleased(code));
    }

    static void onEventThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the action on the event thread, between frames. finally counts the
        // latch down even when the action throws, so the wait ends at once and does not time out
        // after 10 s.
        Display.getDisplay(GameMidlet.midlet).callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("the event thread did not run the call", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game run until the condition holds, 20 s at most. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms. The 20 s limit turns a stuck game into a failure that names the
        // screen state.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + " (screen state " + MainScreen.screenState + ")");
    }

    /** Moves the main menu bar to the entry and chooses it. */
    static void choose(MainScreen game, String entry) {
        while (!game.mainMenuItems[game.mainMenuIndex].equals(entry)) {
            key('8');
        }
        key('5');
    }

    /** From the main menu: NEW GAME, past the story text if one opens, into play. */
    static void newGame(MainScreen game) {
        choose(game, "NEW GAME");
        waitFor("the level", () -> MainScreen.screenState == 11 || MainScreen.screenState == 5);
        if (MainScreen.screenState == 11) {
            key('5');
        }
        waitFor("play", () -> MainScreen.screenState == 5);
    }

    /**
     * Starts a new game with hints off and the enemies frozen, so that only what a test does
     * happens; the player stands where the level put it.
     */
    static MainScreen quietGame() {
        MainScreen game = startToMenu();
        MainScreen.hintsEnabled = false;
        // A large freezeTimer keeps enemies still. It is set before the level starts.
        game.freezeTimer = 1000000;
        newGame(game);
        return game;
    }

    /**
     * Stands the player in a column on a floor row (a sprite on row r has y = r * 12 - 25), and
     * lets two frames pass: the first moves the view, which shows the sprites around.
     */
    static void place(MainScreen game, int column, int floorRow) {
        onEventThread(() -> {
            // The sprite stands 14 px left of the column's centre. For column 2 on row 12: sprite
            // x = 16, y = 119, playerX = 30, playerY = 143.
            game.player.setPosition(column * 12 + 6 - 14, floorRow * 12 - 25);
            game.playerX = column * 12 + 6;
            game.playerY = floorRow * 12 - 1;
        });
        frames(game, 2);
    }

    /** Waits until the game has played n more frames. */
    static void frames(MainScreen game, int n) {
        for (int i = 0; i < n; i++) {
            // lastFrameTime changes once per frame, so each change counts as one frame.
            long last = game.lastFrameTime;
            waitFor("a frame", () -> game.lastFrameTime != last);
        }
    }

    /** Holds a key down for n frames. */
    static void hold(MainScreen game, int code, int n) {
        hold(code);
        frames(game, n);
        release(code);
        // One more frame, so the game sees the release before the test goes on.
        frames(game, 1);
    }

    static int column(MainScreen game) {
        return game.playerX / 12;
    }

    /** The settings record of store "A": sound, START FROM, volume, vibration, level reached. */
    static DataInputStream settings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("A", false);
        // The store holds one record, the first id of the enumeration.
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }

    /** A new MainScreen, as a restart builds it: it loads the stored settings and scores. */
    static MainScreen restart() {
        MainScreen[] restarted = new MainScreen[1];
        // Built on the event thread, as the game builds it, so its loading does not run alongside
        // a frame.
        onEventThread(() -> restarted[0] = new MainScreen());
        return restarted[0];
    }
}
