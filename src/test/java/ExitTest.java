/*
 * Answers the opening sound question with the right soft key, which mutes. It then chooses EXIT
 * and reads the settings record back to check that volume 0 was stored when the MIDlet ended.
 */
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ExitTest {
    @Test
    public void otherKeyMutesAndExitEndsTheMidletAndSavesTheSettings() throws Exception {
        MainScreen game = Phone.start();
        Phone.waitFor("the sound question", () -> MainScreen.screenState == 17);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals("any key but -1 mutes", 0, MainScreen.volume);
        assertEquals("OFF", game.optionValues[1]);
        Phone.waitFor("the main menu", () -> MainScreen.screenState == 3);

        Phone.choose(game, "EXIT");
        assertNull("the MIDlet has ended", GameMidlet.midlet);

        // the muted volume was only answered, never saved from OPTIONS: the exit hook stored it
        DataInputStream in = Phone.settings();
        // Skips the sound flag and the START FROM value, the first two fields that Phone.settings
        // lists, so the next int is the volume.
        in.readBoolean();
        in.readInt();
        assertEquals(0, in.readInt());
    }
}
