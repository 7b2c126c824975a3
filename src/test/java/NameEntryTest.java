/*
 * Scores 3 by shooting the hopper, then dies. The score, shown as 30, beats the lowest default
 * entry of 10 and opens name entry, state 16. The name AB9 is entered with the keys, checked at
 * the top of the HISCORE table, and read back by a newly built MainScreen.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NameEntryTest {
    @Test
    public void aHighScoreIsNamedSavedAndKept() {
        MainScreen game = Phone.quietGame();
        // At 9 facing right, the shot reaches the hopper at 13.
        Phone.place(game, 9, 12);
        Phone.hold(game, '6', 1);
        Phone.key('5');
        Phone.waitFor("the hopper shot", () -> game.score == 3);
        // Energy 1 makes the next step use up the last energy.
        game.energy = 1;
        Phone.hold('6');
        Phone.waitFor("the explosion", () -> game.action == 13);
        Phone.release('6');
        Phone.waitFor("the game-over picture", () -> MainScreen.screenState == 10 && game.inputEnabled);
        Phone.key('5');
        assertEquals("30 beats the sixth score, 10: name entry", 16, MainScreen.screenState);

        // Key 2 steps the first letter to A.
        Phone.keys("2");
        assertEquals("A", game.nameLetters[0]);
        // Key 6 moves to the second letter, and each 2 steps it on, ending at C.
        Phone.keys("6222");
        assertEquals("C", game.nameLetters[1]);
        // Key 6 moves to the third letter, which starts as a space; 8 steps it back, wrapping to
        // 9.
        Phone.keys("68");
        assertEquals("down from the space wraps to 9", "9", game.nameLetters[2]);
        // Key 4 returns to the second letter, and 8 steps it back from C to B.
        Phone.keys("4");
        Phone.keys("8");
        assertEquals("B", game.nameLetters[1]);
        Phone.key('5');
        assertEquals("the HISCORE table", 15, MainScreen.screenState);
        assertEquals("AB9", game.highNameList[0]);
        assertEquals(30, game.highScores[0]);
        assertEquals("GAMECO", game.highNameList[1]);

        MainScreen restarted = Phone.restart();
        assertEquals("kept in record store H", "AB9", restarted.highNameList[0]);
        assertEquals(30, restarted.highScores[0]);
    }
}
