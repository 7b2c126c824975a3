/*
 * Tests the cells of level 0 on one shared quiet game. Each test places the robot next to a cell,
 * lets frames pass or fires, and reads the tile, collision and state arrays that the game updates.
 * The arrays are indexed [column][row], so tileTypes[19][11] is the item one row above floor row
 * 12. Later tests see what earlier ones changed, such as switch states, secrets found or lost
 * energy.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cells of level 0 (tools/make_levels.py): hints (type 1, row 10), the item at column 19, the
 * secret crack at 22, the teleport from 50 to 56, the belt (type 6) from 70 to 76 with its switch
 * at 78 that also works the field (type 5) at 80, the belt pushing right (type 3) from 82, the ray
 * (type 11) at 86, spikes at 88, and the platform in the pit from column 103 with its switch.
 */
public class MapTest {
    /**
     * Shared by all the tests; the hazard test restores the field state and sets energy itself,
     * because other tests may have changed them.
     */
    private static MainScreen game;

    @BeforeClass
    public static void play() {
        game = Phone.quietGame();
    }

    @Test
    public void aHintShowsOnceAndZeroRepeatsIt() {
        MainScreen.hintsEnabled = true;
        Phone.place(game, 3, 12);
        Phone.hold('6');
        Phone.waitFor("the hint", () -> MainScreen.screenState == 11);
        Phone.release('6');
        // The dialog splits the hint into lines, so only the first 10 characters are compared.
        assertEquals(MainScreen.messages[30].substring(0, 10), game.dialogLines[0].substring(0, 10));
        Phone.key('5');
        Phone.waitFor("play", () -> MainScreen.screenState == 5);
        Phone.frames(game, 3);
        // Three frames spent standing on the hint cell while the screen stays 5 show that the hint
        // is marked as read.
        assertEquals("a hint read is not shown again by itself", 5, MainScreen.screenState);
        // Key 0 shows the last hint again.
        Phone.key('0');
        assertEquals(11, MainScreen.screenState);
        Phone.key('5');
        // Turned off again so the hint cells do not interrupt the later tests on this game.
        MainScreen.hintsEnabled = false;
    }

    @Test
    public void anItemAndASecretAreFound() {
        int found = game.secretsFound;
        Phone.place(game, 18, 12);
        Phone.hold(game, '6', 3);
        assertEquals("the item", found + 1, game.secretsFound);
        // The picked-up item's cell becomes type 0.
        assertEquals(0, game.tileTypes[19][11]);

        Phone.place(game, 20, 12);
        Phone.hold(game, '6', 1);
        // Before the shot, the crack's cell has collision value 0.
        assertEquals("the wall stops the robot", 0, game.collisionMap[22][10]);
        Phone.key('5');
        Phone.waitFor("the shot at the crack", () -> game.secretsFound == found + 2);
        // The shot counts the second secret and sets collision 31, after which ten frames walking
        // right take the robot past column 22.
        assertEquals("the wall of type 14 opens", 31, game.collisionMap[22][10]);
        Phone.hold(game, '6', 10);
        assertTrue(Phone.column(game) > 22);
    }

    @Test
    public void theTeleportTakesTheRobotPastTheWall() {
        Phone.place(game, 50, 12);
        Phone.hold(game, '8', 1);
        // Key 8 on the teleport at 50 moves the robot to 56, still on the floor.
        assertEquals(56, Phone.column(game));
        assertEquals(143, game.playerY);
    }

    @Test
    public void aSwitchTurnsTheBeltAndTheFieldAndBeltsPush() {
        // At the start the belt at 72 is stopped (0) and the field at 80 is on (1).
        assertEquals(0, game.cellStates[72][12]);
        assertEquals(1, game.cellStates[80][11]);
        Phone.place(game, 73, 12);
        int x = game.playerX;
        Phone.frames(game, 2);
        assertTrue("the belt pushes left", game.playerX < x);
        // Turns right, toward the switch at 78, before shooting it.
        Phone.hold(game, '6', 1);
        Phone.key('5');
        // Changing the switch's state starts the belt and turns off the field of the same switch.
        Phone.waitFor("the shot at the switch", () -> game.cellStates[72][12] == 1);
        assertEquals("the field is off", 0, game.cellStates[80][11]);
        x = game.playerX;
        Phone.frames(game, 2);
        assertTrue("the belt pushes right", game.playerX > x);

        Phone.place(game, 83, 12);
        x = game.playerX;
        Phone.frames(game, 2);
        assertTrue("type 3 pushes right", game.playerX > x);
    }

    @Test
    public void theSwitchTurnsEachBeltCellOnAndOffByItsOwnTile() {
        // two stopped belt cells of the switch's group, inside the floor: a type 2 belt on tile 83
        // (rule 9), then a type 3 cell on a plain wall tile that no belt rule holds
        Phone.onEventThread(() -> {
            game.mapLayer.setCell(90, 13, 83);
            game.tileTypes[90][13] = 2;
            game.tileTypes[91][13] = 3;
            game.cellIds[90][13] = 6;
            game.cellIds[91][13] = 6;
        });
        shootTheSwitch();
        // The switch's group id 6 makes the switch start these cells as well.
        assertEquals("type 2 runs on slot 9 + 8", game.animTileIndices[17], game.mapLayer.getCell(90, 13));
        assertEquals("a cell with no belt rule keeps its tile", 1, game.mapLayer.getCell(91, 13));
        shootTheSwitch();
        assertEquals("the stopped belt shows rule 9 again", 83, game.mapLayer.getCell(90, 13));
        assertEquals(1, game.mapLayer.getCell(91, 13));
    }

    private static void shootTheSwitch() {
        // Reads the state before shooting and waits for any change, so the same helper works for
        // turning on and for turning off; from 75, facing right, the shot reaches the switch at
        // 78.
        int state = game.cellStates[90][13];
        Phone.place(game, 75, 12);
        Phone.hold(game, '6', 1);
        Phone.key('5');
        Phone.waitFor("the shot at the switch", () -> game.cellStates[90][13] != state);
    }

    @Test
    public void hazardsSpikesAndEnemiesHurt() {
        // Each hazard costs a fixed amount: the field 150 (1000 to 850), the ray 250, the spikes
        // 250 and the thawed hopper 250 (350 to 100).
        game.energy = 1000;
        // The field is switched back on, since the switch test may have turned it off.
        game.cellStates[80][11] = 1;
        hurtAt(80, 850);
        hurtAt(86, 600);
        hurtAt(88, 350);
        // an enemy: thawed, the hopper at column 13
        game.blinking = false;
        Phone.place(game, 13, 12);
        // Thawed for two frames only, long enough for the hopper to touch the robot.
        game.freezeTimer = 0;
        Phone.frames(game, 2);
        game.freezeTimer = 1000000;
        assertEquals(100, game.energy);
        assertTrue("a hurt robot blinks", game.blinking);
    }

    private static void hurtAt(int column, int energy) {
        // Waits for the blinking from the previous hit to end before expecting the next hit to
        // count.
        Phone.waitFor("the blinking to end", () -> !game.blinking);
        Phone.place(game, column, 12);
        Phone.frames(game, 2);
        assertEquals(energy, game.energy);
    }

    @Test
    public void theSwitchStartsThePlatformThatCarriesTheRobot() {
        Phone.place(game, 103, 12);
        Phone.frames(game, 3);
        assertEquals("standing on the platform over the pit", 143, game.playerY);
        int x = game.playerX;
        Phone.key('5');
        Phone.frames(game, 10);
        // Ten frames on the moving platform carry the robot at least 27 px, still at floor height.
        assertTrue("carried across", game.playerX >= x + 27);
        assertEquals(143, game.playerY);
    }
}
