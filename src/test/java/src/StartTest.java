/*
 * Starts the MIDlet and follows it through the logo, the music question (state 9) and loading to
 * the main menu (state 1). Each test starts its own run, and stop ends it after the test. The
 * answer to the question sets the volume at settingLevels[0].
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starting the MIDlet: logo, music question (state 9), loading, main menu (state 1). */
public class StartTest {

    private GameRun game;

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void musicYesReachesTheMenuWithMusicOn() throws Exception {
        game = GameRun.toMenu(true);
        assertEquals(1, game.gameState());
        // Yes leaves the default volume of 50.
        assertEquals(50, ((byte[]) Emu.get(game.canvas, "settingLevels"))[0]);
    }

    @Test
    public void musicNoReachesTheMenuWithMusicOff() throws Exception {
        game = GameRun.toMenu(false);
        assertEquals(1, game.gameState());
        // No sets the volume to 0.
        assertEquals(0, ((byte[]) Emu.get(game.canvas, "settingLevels"))[0]);
    }

    @Test
    public void cheatSequencesOnTheLogoLeaveTheStartGoingOn() throws Exception {
        game = GameRun.start();
        // The key sequences are pressed on the logo as separate hold and release pairs, in the
        // order given.
        int[] keys = {GameRun.STAR, GameRun.POUND, GameRun.STAR, GameRun.POUND, GameRun.KEY0, GameRun.STAR,
            GameRun.KEY0, GameRun.STAR, GameRun.POUND, GameRun.KEY0, GameRun.POUND, GameRun.KEY0};
        for (int i = 0; i < keys.length; i++) {
            game.hold(keys[i]);
            game.release(keys[i]);
        }
        // Reaching the music question afterwards shows that the start went on past the logo.
        game.waitFor(9);
    }
}
