import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Level 0 from its start to its exit with the keys alone, as a player goes (tools/make_levels.py
 * gives the columns): the level can be played through.
 */
public class PlayThroughTest {
    private static MainScreen game;

    private static void walkTo(int column) {
        // The direction is fixed once, and the wait stops at the column or past it, so
        // overshooting by a step still ends the walk.
        int key = Phone.column(game) < column ? '6' : '4';
        Phone.hold(key);
        Phone.waitFor("column " + column, () -> key == '6' ? Phone.column(game) >= column : Phone.column(game) <= column);
        Phone.release(key);
        Phone.frames(game, 2);
    }

    private static void fire(int shots) {
        for (int i = 0; i < shots; i++) {
            Phone.key('5');
            Phone.frames(game, 6);
        }
    }

    private static void jumpRight() {
        Phone.hold('3');
        Phone.frames(game, 12);
        Phone.release('3');
        Phone.frames(game, 10);
    }

    @Test
    public void levelZeroCanBePlayedToItsExit() {
        // Static and possibly left set by another test; with hints on, the red gate stops play on
        // its message (screen state 13).
        MainScreen.hintsEnabled = false;
        game = Phone.startToMenu();
        Phone.newGame(game);
        walkTo(8);
        fire(3);                                    // the hopper
        walkTo(15);
        jumpRight();                                // over the block
        walkTo(21);
        fire(1);                                    // the secret wall
        walkTo(27);
        Phone.hold('8');                            // crouch through the tunnel
        Phone.frames(game, 1);
        // '8' is still held here; walkTo presses its own key alongside it.
        walkTo(33);
        Phone.release('8');
        Phone.hold(game, '2', 1);
        walkTo(41);
        Phone.hold(game, '2', 30);                  // up the ladder, for the red key
        walkTo(38);
        assertNotNull(game.keySprites[0]);
        walkTo(41);
        Phone.hold(game, '8', 30);
        walkTo(50);                                 // through the red gate onto the teleport
        Phone.hold(game, '8', 1);
        // The teleport at column 50 lands the player at 56.
        assertEquals(56, Phone.column(game));
        walkTo(69);
        fire(1);                                    // the switch of the belt and the field
        walkTo(84);
        jumpRight();                                // over the ray and the spikes
        walkTo(90);
        fire(4);                                    // the walker
        walkTo(104);
        fire(1);                                    // the platform's switch
        Phone.frames(game, 24);
        Phone.hold('6');
        Phone.waitFor("the exit's statistics", () -> MainScreen.screenState == 12);
        Phone.release('6');
        // Levels count from 0, so reaching the exit of level 0 makes this 1.
        assertEquals(1, game.level);
        assertTrue(game.energy > 0);
    }
}
