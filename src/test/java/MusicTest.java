/*
 * Follows which Player is current through the game: bgmPlayer in the menu, levelStartMusic when a
 * level starts and levelDoneMusic at the statistics. It then turns SOUNDS off in OPTIONS and
 * checks that a new game starts no Player.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

public class MusicTest {
    @Test
    public void eachTuneWhereTheCodePlaysItAndSilenceAtZero() {
        MainScreen game = Phone.startToMenu();
        // The menu must have started bgmPlayer and made it the current Player.
        assertSame("m.mid in the menu", game.bgmPlayer, game.currentPlayer);
        assertEquals(Player.STARTED, game.bgmPlayer.getState());

        MainScreen.hintsEnabled = false;
        Phone.newGame(game);
        assertSame("v.mid at the level's start", game.levelStartMusic, game.currentPlayer);
        // Starting a level stops the menu tune.
        assertNotEquals(Player.STARTED, game.bgmPlayer.getState());

        // Standing at 115 with 6 held leaves through the exit.
        Phone.place(game, 115, 12);
        Phone.hold('6');
        Phone.waitFor("the statistics", () -> MainScreen.screenState == 12);
        Phone.release('6');
        assertSame("ld.mid when the level is completed", game.levelDoneMusic, game.currentPlayer);

        Phone.waitFor("the counting", () -> game.tallyStep == 7);
        Phone.key('5');
        Phone.waitFor("level 2", () -> MainScreen.screenState == 5);
        Phone.key(Phone.SOFT_LEFT);
        Phone.keys("885");
        assertSame("m.mid again in the menu", game.bgmPlayer, game.currentPlayer);
        Phone.choose(game, "OPTIONS");
        // One row down to SOUNDS, then steps left until it reads OFF.
        Phone.keys("844444");
        assertEquals("OFF", game.optionValues[1]);
        assertNotEquals(Player.STARTED, game.bgmPlayer.getState());
        // Three more rows down reach SAVE, and 5 returns to the menu.
        Phone.keys("8885");
        Phone.newGame(game);
        assertNotEquals("SOUNDS at 0% plays nothing", Player.STARTED, game.levelStartMusic.getState());
    }
}
