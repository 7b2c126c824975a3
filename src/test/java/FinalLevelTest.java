/*
 * Starts on the last level and walks out of its exit at column 29. The game then moves from screen
 * 18 (closing bars) to 19 (closing text), to 12 (statistics, done when tallyStep reaches 7), and
 * back to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FinalLevelTest {
    @Test
    public void theLastExitShowsTheClosingTextThenTheStatisticsThenTheMenu() {
        MainScreen game = Phone.startToMenu();
        // With 19 levels reached, START FROM 20 is allowed; the level index it gives is 19, one
        // below the number shown.
        MainScreen.maxLevel = 19;
        MainScreen.startFrom = 20;                  // START FROM LEVEL 20
        Phone.newGame(game);
        assertEquals(19, game.level);
        Phone.place(game, 29, 12);
        Phone.hold('6');
        Phone.waitFor("the closing bars", () -> MainScreen.screenState == 18);
        Phone.release('6');
        Phone.waitFor("the closing text", () -> MainScreen.screenState == 19);
        assertTrue(game.dialogLines[0].startsWith("Darkness."));
        Phone.key('5');
        Phone.waitFor("the statistics", () -> game.tallyStep == 7);
        assertEquals(12, MainScreen.screenState);
        Phone.key('5');
        Phone.waitFor("the main menu", () -> MainScreen.screenState == 3);
    }
}
