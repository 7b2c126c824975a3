/*
 * Tests shots, mines and enemy fire on one shared, frozen level-0 game. Each test moves the robot
 * with Phone.place, presses keys through Phone and polls MainScreen fields until the effect shows.
 * Enemies are looked up with sprite, and their hit counters are indexed by the second itemTable
 * entry of that sprite. Kills, spent ammo and changed energy carry from one test to the next, so
 * each test reads its own starting values.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Shots, mines and enemy fire on level 0 (tools/make_levels.py): a hopper (kind 3, one hit) at
 * column 13, shooters (kind 5, two hits) at columns 62 and 60, a walker (kind 7, two hits) at 96,
 * the sliding mine at column 24 and the laid mine at 34. Enemies stay frozen unless a test thaws
 * them.
 */
public class CombatTest {
    /**
     * Built once for the whole class; JUnit does not fix the order of the tests, so each test
     * measures score, energy or hits against values it reads itself.
     */
    private static MainScreen game;

    @BeforeClass
    public static void play() {
        game = Phone.quietGame();
    }

    /**
     * Returns the first item whose kind matches and whose sprite still exists within one column of
     * the given one: getX() / 12 turns pixels into a column, so a sprite at x = 1152 is column 96
     * and matches a request for 95 to 97. A killed enemy's sprite is null, so it is never found
     * again.
     */
    private static int sprite(int kind, int column) {
        for (int i = 0; i < game.itemTable.length; i++) {
            if (game.itemTable[i][0] == kind && game.objectSprites[i] != null && Math.abs(game.objectSprites[i].getX() / 12 - column) < 2) {
                return i;
            }
        }
        throw new AssertionError("no sprite of kind " + kind + " at column " + column);
    }

    /**
     * One frame with 6 held, then released, so the robot faces right before a shot.
     */
    private static void faceRight() {
        Phone.hold(game, '6', 1);
    }

    @Test
    public void twoShotsKillTheWalkerAndScore() {
        int walker = sprite(7, 96);
        // Five columns left of the walker, so the shot travels before it hits.
        Phone.place(game, 91, 12);
        faceRight();
        int score = game.score;
        int killed = game.enemiesKilled;
        int energy = game.energy;
        Phone.key('5');
        // The second itemTable entry selects this walker's slot in walkerHits.
        Phone.waitFor("the first hit", () -> game.walkerHits[game.itemTable[walker][1]] == 1);
        assertEquals("a shot costs 2", energy - 2, game.energy);
        assertNotNull(game.objectSprites[walker]);
        Phone.key('5');
        // A null sprite marks the walker as removed after its second hit.
        Phone.waitFor("the second hit", () -> game.objectSprites[walker] == null);
        assertEquals("two hits on a walker score 2 and 2", score + 4, game.score);
        assertEquals(killed + 1, game.enemiesKilled);
        // The text is the score padded to four digits with a 0 appended; a score of 4 shows as
        // "00040".
        assertEquals(String.format("%04d0", game.score), game.scoreText);
    }

    @Test
    public void anEnemyShotHurts() {
        int shooter = sprite(5, 62);
        Phone.place(game, 59, 12);
        int energy = game.energy;
        // Cleared because MapTest's hurtAt waits for blinking to end before it expects the next
        // hit to count.
        game.blinking = false;
        // Both writes run between two frames, so the shooter is thawed with its state already set
        // to 1.
        Phone.onEventThread(() -> {
            game.freezeTimer = 0;
            game.shooterState[game.itemTable[shooter][1]] = 1;
        });
        Phone.waitFor("the shot", () -> game.energy < energy);
        // Frozen again at once, so no later shot changes the energy checked below.
        game.freezeTimer = 1000000;
        assertEquals(energy - 100, game.energy);
    }

    @Test
    public void bothMinesAreChosenLaidAndFired() {
        int hopper = sprite(3, 13);
        int shooter = sprite(5, 62);
        Phone.place(game, 23, 12);
        // Three frames walking right take the robot from 23 onto the mine at 24, which picks it
        // up.
        Phone.hold(game, '6', 3);
        assertEquals("the sliding mine", 1, game.ammoA);
        assertEquals(3, game.mineChoice);
        Phone.place(game, 33, 12);
        Phone.hold(game, '6', 3);
        assertEquals("the laid mine", 1, game.ammoB);
        // Picking up the second kind of mine leaves the earlier choice in place.
        assertEquals("the first mine picked stays chosen", 3, game.mineChoice);
        // Each * switches mineChoice between 2 and 3.
        Phone.key('*');
        assertEquals(2, game.mineChoice);
        Phone.key('*');
        assertEquals(3, game.mineChoice);

        // the hopper back on the floor, in case a thaw left it in mid-hop
        Phone.onEventThread(() -> game.objectSprites[hopper].setPosition(13 * 12, 12 * 12 - 12));
        Phone.place(game, 11, 12);
        faceRight();
        // # uses the chosen mine, here the sliding one (choice 3), and then switches the choice to
        // the mine still in stock.
        Phone.key('#');
        assertEquals(0, game.ammoA);
        assertEquals("the other mine is chosen", 2, game.mineChoice);
        Phone.waitFor("the sliding mine to hit the hopper", () -> game.objectSprites[hopper] == null);

        // One column left of the shooter at 62, where the laid mine can reach it when fired.
        Phone.place(game, 61, 12);
        faceRight();
        Phone.key('#');
        assertNotNull("laid", game.remoteMine);
        assertEquals(0, game.ammoB);
        // Counts down: firing the laid mine takes one hit off the shooter.
        int hits = game.shooterHits[game.itemTable[shooter][1]];
        Phone.key('#');
        assertNull("fired", game.remoteMine);
        assertEquals(hits - 1, game.shooterHits[game.itemTable[shooter][1]]);
    }
}
