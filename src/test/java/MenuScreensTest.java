/*
 * Opens HELP, turns its pages with 8 and 2 and checks that scrolling stops at the last page. It
 * then opens HISCORE and checks its six default entries. Key 5 on either screen returns to the
 * main menu, state 3.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HELP and HISCORE, the two screens that only show something and return to the menu. */
public class MenuScreensTest {
    @Test
    public void helpTurnsPagesAndHiscoreShowsTheDefaultTable() {
        MainScreen game = Phone.startToMenu();

        Phone.choose(game, "HELP");
        assertEquals(9, MainScreen.screenState);
        // The dialog's first line must be the start of messages[28], the help text.
        assertTrue("the instructions", MainScreen.messages[28].startsWith(game.dialogLines[0]));
        // The third value of each dialogLineLayout row is that line's page, so the last row gives
        // the last page.
        int lastPage = game.dialogLineLayout[game.dialogLineLayout.length - 1][2];
        assertTrue("the instructions fill more than one page", lastPage > 0);
        Phone.key('8');
        assertEquals(1, game.dialogScroll);
        // Presses past the end, which must leave dialogScroll at lastPage.
        for (int i = 0; i < lastPage + 3; i++) {
            Phone.key('8');
        }
        assertEquals("scrolling stops at the last page", lastPage, game.dialogScroll);
        Phone.key('2');
        assertEquals(lastPage - 1, game.dialogScroll);
        Phone.key('5');
        assertEquals(3, MainScreen.screenState);

        Phone.choose(game, "HISCORE");
        assertEquals(15, MainScreen.screenState);
        for (int i = 0; i < 6; i++) {
            assertEquals("GAMECO", game.highNameList[i]);
            assertEquals(10, game.highScores[i]);
        }
        Phone.key('5');
        assertEquals(3, MainScreen.screenState);
    }
}
