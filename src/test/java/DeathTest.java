/*
 * Sets energy to 3 and walks right until the energy runs out. The test then follows each state in
 * turn: action 13 for the explosion, screen 6, screen 10 once input is enabled again, and screen
 * 3, the main menu, because the score is too low for a high score.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DeathTest {
    @Test
    public void noEnergyExplodesThenGameOverThenTheMenu() {
        MainScreen game = Phone.quietGame();
        game.energy = 3;
        Phone.hold('6');
        Phone.waitFor("the explosion", () -> game.action == 13);
        Phone.release('6');
        assertEquals(0, game.energy);
        Phone.waitFor("the closing bars", () -> MainScreen.screenState == 6);
        Phone.waitFor("the game-over picture", () -> MainScreen.screenState == 10 && game.inputEnabled);
        Phone.key('5');
        assertEquals("no high score: the main menu", 3, MainScreen.screenState);
    }
}
