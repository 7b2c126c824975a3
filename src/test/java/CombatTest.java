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
    private static MainScreen game;

    @BeforeClass
    public static void play() {
        game = Phone.quietGame();
    }

    private static int sprite(int kind, int column) {
        for (int i = 0; i < game.itemTable.length; i++) {
            if (game.itemTable[i][0] == kind && game.enemySprites[i] != null && Math.abs(game.enemySprites[i].getX() / 12 - column) < 2) {
                return i;
            }
        }
        throw new AssertionError("no sprite of kind " + kind + " at column " + column);
    }

    private static void faceRight() {
        Phone.hold(game, '6', 1);
    }

    @Test
    public void twoShotsKillTheWalkerAndScore() {
        int walker = sprite(7, 96);
        Phone.place(game, 91, 12);
        faceRight();
        int score = game.score;
        int killed = game.fallTimer;
        int energy = game.cursorIndex;
        Phone.key('5');
        Phone.waitFor("the first hit", () -> game.doorFrameA[game.itemTable[walker][1]] == 1);
        assertEquals("a shot costs 2", energy - 2, game.cursorIndex);
        assertNotNull(game.enemySprites[walker]);
        Phone.key('5');
        Phone.waitFor("the second hit", () -> game.enemySprites[walker] == null);
        assertEquals("two hits on a walker score 2 and 2", score + 4, game.score);
        assertEquals(killed + 1, game.fallTimer);
        assertEquals(String.format("%04d0", game.score), game.messageText);
    }

    @Test
    public void anEnemyShotHurts() {
        int shooter = sprite(5, 62);
        Phone.place(game, 59, 12);
        int energy = game.cursorIndex;
        game.blinking = false;
        Phone.onEventThread(() -> {
            game.chargeBar = 0;
            game.attackState[game.itemTable[shooter][1]] = 1;
        });
        Phone.waitFor("the shot", () -> game.cursorIndex < energy);
        game.chargeBar = 1000000;
        assertEquals(energy - 100, game.cursorIndex);
    }

    @Test
    public void bothMinesAreChosenLaidAndFired() {
        int hopper = sprite(3, 13);
        int shooter = sprite(5, 62);
        Phone.place(game, 23, 12);
        Phone.hold(game, '6', 3);
        assertEquals("the sliding mine", 1, game.ammoA);
        assertEquals(3, game.menuLevel);
        Phone.place(game, 33, 12);
        Phone.hold(game, '6', 3);
        assertEquals("the laid mine", 1, game.ammoB);
        assertEquals("the first mine picked stays chosen", 3, game.menuLevel);
        Phone.key('*');
        assertEquals(2, game.menuLevel);
        Phone.key('*');
        assertEquals(3, game.menuLevel);

        // the hopper back on the floor, in case a thaw left it in mid-hop
        Phone.onEventThread(() -> game.enemySprites[hopper].setPosition(13 * 12, 12 * 12 - 12));
        Phone.place(game, 11, 12);
        faceRight();
        Phone.key('#');
        assertEquals(0, game.ammoA);
        assertEquals("the other mine is chosen", 2, game.menuLevel);
        Phone.waitFor("the sliding mine to hit the hopper", () -> game.enemySprites[hopper] == null);

        Phone.place(game, 61, 12);
        faceRight();
        Phone.key('#');
        assertNotNull("laid", game.dropSprite);
        assertEquals(0, game.ammoB);
        int hits = game.enemyFrameA[game.itemTable[shooter][1]];
        Phone.key('#');
        assertNull("fired", game.dropSprite);
        assertEquals(hits - 1, game.enemyFrameA[game.itemTable[shooter][1]]);
    }
}
