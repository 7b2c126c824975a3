/*
 * Finishes level 0 after finding one of its two items and one coin. It checks the shown statistics
 * and that the reached level is kept in memory and saved in record store A. OPTIONS must then
 * offer LEVEL 2 for START FROM, and a new game must start at index 1.
 */
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LevelCompletedTest {
    @Test
    public void theExitShowsTheStatisticsAndSavesTheLevelForStartFrom() throws Exception {
        MainScreen game = Phone.quietGame();
        Phone.place(game, 18, 12);
        Phone.hold(game, '6', 3);                   // the item at column 19: 1 of the 2 to find
        Phone.place(game, 5, 12);
        Phone.hold(game, '6', 4);                   // a coin: 1 of the 6 coins and pick-ups
        Phone.frames(game, 30);                     // more than a second played
        // Standing at 114 with 6 held reaches the exit.
        Phone.place(game, 114, 12);
        Phone.hold('6');
        Phone.waitFor("the statistics", () -> MainScreen.screenState == 12);
        Phone.release('6');
        assertEquals(1, game.level);
        Phone.waitFor("the counting", () -> game.tallyStep == 7);
        assertEquals("killed enemies", 0, game.shownKilled);
        // Shown as whole percentages: 1 of 2 gives 50, and 1 of 6 gives 16, which is 100 / 6
        // rounded down.
        assertEquals("secret rooms", 50, game.shownSecrets);
        assertEquals("found bonus", 16, game.shownBonuses);
        assertTrue("time played, in seconds", game.shownTime >= 1 && game.shownTime < 60);
        assertEquals("the level reached", 1, MainScreen.maxLevel);
        DataInputStream in = Phone.settings();
        // Skips the sound flag (1 byte), START FROM (4), volume (4) and vibration (1), which
        // leaves the level reached as the next int.
        in.skip(1 + 4 + 4 + 1);
        assertEquals("saved", 1, in.readInt());

        Phone.key('5');
        Phone.waitFor("the next level", () -> MainScreen.screenState == 5);
        assertEquals(1, game.level);

        // The left soft key opens the pause menu; 8, 8, 5 picks its third entry, MAIN MENU.
        Phone.key(Phone.SOFT_LEFT);
        Phone.keys("885");
        Phone.waitFor("the main menu", () -> MainScreen.screenState == 3);
        Phone.choose(game, "OPTIONS");
        // Three downs reach the fourth row, START FROM; two steps right go from LASTLEVEL to LEVEL
        // 1 and then LEVEL 2.
        Phone.keys("888");
        Phone.keys("66");
        assertEquals("LEVEL 2", game.optionValues[3]);
        // One row down and 5 saves and returns to the menu.
        Phone.keys("85");
        Phone.choose(game, "NEW GAME");
        Phone.waitFor("play", () -> MainScreen.screenState == 5);
        // LEVEL 2 starts at index 1.
        assertEquals("START FROM", 1, game.level);
    }
}
