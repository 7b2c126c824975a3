/*
 * Tests walking, running, crouching, jumping, climbing and falling on one shared quiet game. Each
 * test places the robot, holds or releases keys for a number of frames with Phone, and checks
 * playerX, playerY or action. Floor row 12 is y 143 (12 * 12 - 1), and Phone.column turns playerX
 * back into a column.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Walking, running, crouching, jumping, climbing and falling on level 0 (tools/make_levels.py):
 * the floor is row 12, a block stands at column 17, a low tunnel runs from column 28 to 32 and a
 * ladder at column 41 leads up to the floor on row 7.
 */
public class MovementTest {
    /**
     * Shared by all the tests; each one places the robot before it moves.
     */
    private static MainScreen game;

    @BeforeClass
    public static void play() {
        game = Phone.quietGame();
    }

    @Test
    public void walkThenRunWithASecondPress() {
        Phone.place(game, 3, 12);
        int x = game.playerX;
        int energy = game.energy;
        Phone.hold(game, '6', 5);
        assertTrue(game.playerX >= x + 20);
        // Each walking step costs one energy, so the energy spent counts the steps: 5 steps give x
        // + 20.
        assertEquals("4 px a step, and each costs 1", x + 4 * (energy - game.energy), game.playerX);
        x = game.playerX;
        energy = game.energy;
        // The hold helper has already released 6, so this press counts as a second press.
        Phone.hold('6');
        Phone.frames(game, 1);
        assertEquals("a second press within 350 ms runs", 2, game.action);
        Phone.frames(game, 2);
        Phone.release('6');
        // Running costs one energy per step as well, at 6 px a step.
        assertEquals("6 px a step", x + 6 * (energy - game.energy), game.playerX);
    }

    @Test
    public void onlyACrouchingRobotPassesTheLowTunnel() {
        Phone.place(game, 26, 12);
        Phone.hold(game, '6', 12);
        // From 26, twelve frames end at column 27, just before the tunnel's roof at 28.
        assertEquals("the tunnel's roof stops a standing robot", 27, Phone.column(game));
        // Key 8 crouches, which is action 3.
        Phone.hold('8');
        Phone.frames(game, 1);
        assertEquals(3, game.action);
        Phone.hold('6');
        Phone.frames(game, 40);
        Phone.release('6');
        Phone.release('8');
        Phone.frames(game, 1);
        // Forty frames at 2 px a step take the crouching robot from column 27 out past the
        // tunnel's end at 32.
        assertTrue("crouching, 2 px a step, through the tunnel", Phone.column(game) >= 33);
        Phone.hold(game, '2', 1);
        assertEquals("up stands again", 0, game.action);
    }

    @Test
    public void jumpOverTheBlockAndLandOnTheFloor() {
        Phone.place(game, 14, 12);
        // Key 3 jumps up and to the right, which is action 5.
        Phone.hold('3');
        Phone.frames(game, 4);
        assertEquals(5, game.action);
        assertTrue("rising", game.playerY < 143);
        Phone.frames(game, 10);                     // let go before the 18 steps end: no second jump
        Phone.release('3');
        Phone.frames(game, 8);
        assertTrue("past the block", Phone.column(game) > 17);
        assertEquals("back on the floor", 143, game.playerY);
    }

    @Test
    public void climbTheLadderUpAndDown() {
        Phone.place(game, 41, 12);
        // Key 2 at the ladder's column starts climbing, which is action 8.
        Phone.hold('2');
        Phone.frames(game, 1);
        assertEquals(8, game.action);
        Phone.frames(game, 30);
        Phone.release('2');
        // The upper floor is row 7, so y = 7 * 12 - 1 = 83.
        assertEquals("on the upper floor", 7 * 12 - 1, game.playerY);
        Phone.frames(game, 3);
        assertEquals("it stays there", 7 * 12 - 1, game.playerY);
        Phone.hold('8');
        Phone.frames(game, 30);
        Phone.release('8');
        assertEquals("down at the foot of the ladder", 143, game.playerY);
    }

    @Test
    public void fallFromTheAirAndLand() {
        // Row 6 is in the air, so the robot starts falling, action 6.
        Phone.place(game, 5, 6);
        Phone.frames(game, 2);
        assertEquals("falling", 6, game.action);
        // Action 6 must end on landing at floor height.
        Phone.waitFor("the landing", () -> game.playerY == 143 && game.action != 6);
        Phone.frames(game, 3);
        assertEquals(143, game.playerY);
    }
}
