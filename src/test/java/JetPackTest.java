/*
 * Plays level index 11 from its story to its exit and on into level 12. Key 0 does nothing until
 * the old robot has spoken; after that it starts flying (action 9), key 2 lifts the robot and a
 * second 0 lets it land. After the statistics, level 12 must have loaded the second tile image
 * into frameImages slot 6 and emptied slot 4.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Level 11 (index 11) and the second tile set from level 12 on (tools/make_levels.py): the old
 * robot stands at column 27, the exit at 30; on level 12 a board2 platform waits in the pit from
 * column 19 under its switch.
 */
public class JetPackTest {
    @Test
    public void theOldRobotUnlocksTheJetPackAndLevelTwelveUsesTheSecondTiles() {
        MainScreen game = Phone.startToMenu();
        MainScreen.maxLevel = 19;                   // as if every level had been reached
        MainScreen.startFrom = 12;                  // START FROM LEVEL 12
        Phone.choose(game, "NEW GAME");
        // START FROM 12 begins at index 11, so the first screen is that level's story text, state
        // 11.
        Phone.waitFor("the story of level 11", () -> MainScreen.screenState == 11);
        assertEquals(11, game.level);
        assertTrue(game.dialogLines[0].startsWith("What have I heard?"));
        Phone.key('5');
        Phone.waitFor("play", () -> MainScreen.screenState == 5);

        Phone.key('0');
        assertEquals("no jet pack yet", false, game.jetPackOn);
        // Standing at 26, next to the old robot at 27, opens its dialog.
        Phone.place(game, 26, 12);
        Phone.waitFor("the old robot's words", () -> MainScreen.screenState == 11);
        assertTrue(game.dialogLines[0].startsWith("I knew you"));
        Phone.key('5');
        Phone.waitFor("play", () -> MainScreen.screenState == 5);
        Phone.key('0');
        Phone.frames(game, 1);
        assertEquals("flying", 9, game.action);
        int y = game.playerY;
        Phone.hold(game, '2', 4);
        assertTrue("up", game.playerY < y);
        Phone.key('0');
        // 143 is the floor height, 12 * 12 - 1, the same y that Phone.place sets for floor row 12.
        Phone.waitFor("the landing", () -> game.playerY == 143 && game.action == 0);

        // Turned off so that no hint dialog stops the walk to the exit.
        MainScreen.hintsEnabled = false;
        Phone.place(game, 29, 12);
        Phone.hold('6');
        Phone.waitFor("the statistics", () -> MainScreen.screenState == 12);
        Phone.release('6');
        Phone.waitFor("the counting", () -> game.tallyStep == 7);
        Phone.key('5');
        Phone.waitFor("level 12", () -> MainScreen.screenState == 5);
        assertEquals(12, game.level);
        assertNotNull("tiles2", MainScreen.frameImages[6]);
        assertNull(MainScreen.frameImages[4]);
        assertTrue("the jet pack from here on", game.jetPackUnlocked);

        // Level 12's enemies are frozen, so the platform alone moves the robot.
        game.freezeTimer = 1000000;
        Phone.place(game, 19, 12);
        int x = game.playerX;
        Phone.key('5');
        Phone.frames(game, 5);
        // Five frames on the started platform must carry the robot at least one column, 12 px.
        assertTrue("the board2 platform carries the robot", game.playerX >= x + 12);
    }
}
