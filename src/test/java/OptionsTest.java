/*
 * Goes through each OPTIONS row: key 5 toggles HINTS and VIBRATION, 4 and 6 step SOUNDS by 10% and
 * START FROM through the levels reached. SAVE stores the values, and a MainScreen built after the
 * settings in memory are reset must show them again.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OptionsTest {
    @Test
    public void optionsChangeAndSaveAndShowAgainAfterARestart() {
        MainScreen game = Phone.startToMenu();
        Phone.choose(game, "OPTIONS");
        assertEquals(8, MainScreen.screenState);

        // The first 5 starts editing the HINTS row, the second turns it ON and the third turns it
        // OFF again.
        Phone.key('5');
        assertEquals("HINTS", game.optionLabels[0]);
        assertEquals("OFF", game.optionValues[0]);
        Phone.key('5');
        assertEquals("ON", game.optionValues[0]);
        Phone.key('5');

        Phone.key('8');
        Phone.key('6');
        // 50% stepped up once gives 60%.
        assertEquals("60%", game.optionValues[1]);
        Phone.keys("6666");
        assertEquals("100%", game.optionValues[1]);
        Phone.key('6');
        assertEquals("past 100% wraps to off", "OFF", game.optionValues[1]);
        Phone.key('4');
        assertEquals("100%", game.optionValues[1]);
        Phone.keys("44444");
        assertEquals("50%", game.optionValues[1]);
        // The last 4 leaves SOUNDS at 40%, the value checked after the restart.
        Phone.key('4');

        Phone.key('8');
        Phone.key('5');
        assertEquals("OFF", game.optionValues[2]);

        Phone.key('8');
        // Only level 1 has been reached, so START FROM offers just LASTLEVEL and LEVEL 1; the last
        // 4 goes back to LEVEL 1.
        assertEquals("LASTLEVEL", game.optionValues[3]);
        Phone.key('6');
        assertEquals("LEVEL 1", game.optionValues[3]);
        Phone.key('6');
        assertEquals("only the levels reached are offered", "LASTLEVEL", game.optionValues[3]);
        Phone.key('4');

        Phone.key('8');
        // The fifth row is SAVE, which returns to the menu.
        Phone.key('5');
        assertEquals(3, MainScreen.screenState);

        // a restart: the settings in memory go back to their defaults and a new screen loads them
        MainScreen.hintsEnabled = true;
        MainScreen.volume = 50;
        MainScreen.vibrateEnabled = true;
        MainScreen.startFrom = 0;
        MainScreen restarted = Phone.restart();
        assertEquals("OFF", restarted.optionValues[0]);
        // The 40% and LEVEL 1 set above come back from the saved record, not from the values
        // written before the restart.
        assertEquals("40%", restarted.optionValues[1]);
        assertEquals("OFF", restarted.optionValues[2]);
        assertEquals("LEVEL 1", restarted.optionValues[3]);
    }
}
