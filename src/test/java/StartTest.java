/*
 * Starts the game and walks from the sound question through both splashes to the main menu, then
 * moves the menu cursor with keys 8 (down) and 2 (up).
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void soundQuestionThenSplashesThenMainMenu() {
        MainScreen game = Phone.start();
        Phone.waitFor("the sound question", () -> MainScreen.screenState == 17);
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(50, MainScreen.volume);
        Phone.waitFor("the first splash", () -> MainScreen.screenState == 1);
        Phone.waitFor("the second splash", () -> MainScreen.screenState == 2);
        Phone.waitFor("the main menu", () -> MainScreen.screenState == 3);
        assertArrayEquals(new String[] {"NEW GAME", "OPTIONS", "HISCORE", "HELP", "EXIT"}, game.mainMenuItems);

        Phone.key('8');
        Phone.key('8');
        assertEquals(2, game.mainMenuIndex);
        Phone.key('2');
        assertEquals(1, game.mainMenuIndex);
        Phone.key('2');
        Phone.key('2');
        // From index 1, two ups reach 0 and then wrap to 4; the next down wraps from 4 back to 0.
        assertEquals("up from the first entry wraps to the last", 4, game.mainMenuIndex);
        Phone.key('8');
        assertEquals(0, game.mainMenuIndex);
    }
}
