/*
 * Checks coins, pick-ups and the red gate of level 0 on one game shared by every test, made once
 * by Phone.quietGame; each test sets or reads the fields it compares, moves the player with
 * Phone.place and holds keys for some frames.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Coins, pick-ups, keys and gates on level 0 (tools/make_levels.py): a coin at column 6, the
 * energy pick-up at 36 and the freeze at 38, the red key at 38 on the upper floor (row 7) and the
 * red gate at column 46.
 */
public class PickupTest {
    private static MainScreen game;

    @BeforeClass
    public static void play() {
        game = Phone.quietGame();
    }

    @Test
    public void aCoinScores() {
        int score = game.score;
        int found = game.bonusesFound;
        Phone.place(game, 5, 12);
        Phone.hold(game, '6', 4);
        assertEquals(found + 1, game.bonusesFound);
        assertEquals(score + 1, game.score);
        // The score text is the score padded to four digits with a 0 after it: a score of 12 shows
        // as 00120.
        assertEquals(String.format("%04d0", game.score), game.scoreText);
    }

    @Test
    public void energyIsCappedAndFreezeStopsEnemies() {
        game.energy = 900;
        Phone.place(game, 36, 12);
        // 900 plus the pick-up's 150 would be 1050, so energy stops at 1000.
        assertEquals("energy +150, but not past 1000", 1000, game.energy);
        game.freezeTimer = 0;
        Phone.place(game, 38, 12);
        assertTrue(game.freezeTimer > 290);
        game.freezeTimer = 1000000;
    }

    @Test
    public void theGateNeedsItsKey() {
        MainScreen.hintsEnabled = true;
        Phone.place(game, 45, 12);
        Phone.hold('6');
        // With hints on, walking into the shut gate opens the message screen (state 13); key 5
        // below leaves it for state 5.
        Phone.waitFor("the gate's message", () -> MainScreen.screenState == 13);
        Phone.release('6');
        assertEquals("red", 1, game.lockedGateKey);
        assertTrue("it stays shut", Phone.column(game) < 46);
        Phone.key('5');
        assertEquals(5, MainScreen.screenState);
        MainScreen.hintsEnabled = false;

        Phone.place(game, 37, 7);
        Phone.hold(game, '6', 3);
        assertNotNull("the key is kept in the HUD", game.keySprites[0]);
        assertEquals(1, game.keySprites[0].getFrame());
        assertNull(game.keySprites[1]);
        Phone.place(game, 45, 12);
        Phone.hold(game, '6', 8);
        assertTrue("through the gate", Phone.column(game) > 46);
    }
}
