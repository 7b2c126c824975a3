/*
 * Chooses NEW GAME from the menu. The game shows the LEVEL 1 intro (state 7) and then the story
 * text (state 11), which scrolls with 8 and 2. After 5 it enters play at column 2 with 1000 energy
 * and score text "00000".
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewGameTest {
    @Test
    public void levelOneIntroThenTheStoryThenPlay() {
        MainScreen game = Phone.startToMenu();
        Phone.choose(game, "NEW GAME");
        assertEquals("the LEVEL 1 intro", 7, MainScreen.screenState);
        assertEquals(0, game.level);
        Phone.waitFor("the story text", () -> MainScreen.screenState == 11);
        // The story text is the first line of the dialog.
        assertTrue(game.dialogLines[0].startsWith("101001010"));
        Phone.key('8');
        assertEquals(1, game.dialogScroll);
        Phone.key('2');
        assertEquals(0, game.dialogScroll);
        Phone.key('5');
        Phone.waitFor("play", () -> MainScreen.screenState == 5);
        assertEquals("the player of the level file", 2, Phone.column(game));
        assertEquals(1000, game.energy);
        assertEquals("00000", game.scoreText);
    }
}
