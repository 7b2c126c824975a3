/*
 * Opens the pause menu with the left soft key and checks that the game stands still while it is
 * shown. It uses CONTINUE, the pause OPTIONS and their SAVE, MAIN MENU and EXIT. It also shows
 * that making another Displayable current pauses the game by itself.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PauseTest {
    @Test
    public void thePauseMenuAndAHiddenCanvasPause() {
        MainScreen game = Phone.quietGame();
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(4, MainScreen.screenState);
        // The pause menu lists these four entries in this order.
        assertArrayEquals(new String[] {"CONTINUE", "OPTIONS", "MAIN MENU", "EXIT"}, game.pauseItems);
        int x = game.playerX;
        // 6 pressed and released while paused must not move the robot.
        Phone.hold('6');
        Phone.release('6');
        assertEquals("paused", x, game.playerX);
        Phone.key('5');
        assertEquals("CONTINUE", 5, MainScreen.screenState);

        Phone.key(Phone.SOFT_RIGHT);
        // From the pause menu, one row down to OPTIONS, state 14.
        Phone.keys("85");
        assertEquals("OPTIONS", 14, MainScreen.screenState);
        // The keys end on the third option row, VIBRATION, which 5 turns OFF.
        Phone.keys("28885");
        assertEquals("OFF", game.optionValues[2]);
        // Two rows down reach SAVE, which returns to the pause menu instead of the main menu.
        Phone.keys("885");
        assertEquals("SAVE returns to the pause menu", 4, MainScreen.screenState);
        // Up from OPTIONS to CONTINUE.
        Phone.keys("25");
        assertEquals(5, MainScreen.screenState);

        // Showing a Form hides the game canvas, which puts the game in the pause state 4.
        Phone.onEventThread(() -> Display.getDisplay(GameMidlet.midlet).setCurrent(new Form("call")));
        Phone.waitFor("the pause", () -> MainScreen.screenState == 4);
        Phone.onEventThread(() -> Display.getDisplay(GameMidlet.midlet).setCurrent(game));
        // Two rows down from CONTINUE to MAIN MENU.
        Phone.keys("885");
        assertEquals("MAIN MENU", 3, MainScreen.screenState);

        Phone.newGame(game);
        Phone.key(Phone.SOFT_LEFT);
        // Up from CONTINUE wraps to the last entry, EXIT, which ends the MIDlet.
        Phone.keys("25");
        assertNull("EXIT", GameMidlet.midlet);
    }
}
