/*
 * Opens the main menu with music off, picks entry 5, and checks that a quit confirmation is
 * pending. Fire then confirms, and the test waits for the MIDlet to end and its canvas loop to
 * stop.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quit (main menu entry 5): the confirmation, then confirming ends the MIDlet. */
public class QuitTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @Test
    public void confirmingTheQuitQuestionEndsTheMidlet() throws Exception {
        GameRun game = GameRun.toMenu(false);
        game.select(5);
        assertTrue((Boolean) GameRun.field(game.menu(), "confirmPending"));
        // The question is asked on the menu itself, so the game state is still 1.
        assertEquals(1, game.gameState());
        game.key(GameRun.FIRE);
        game.until(() -> game.destroyed(), 2000);
        assertEquals(false, GameRun.field(game.canvas, "running"));
    }
}
