/*
 * Drives the main menu with key presses in one shared game run, started with music on and stopped
 * once after all tests. Each test starts on the main menu (checked before each one), opens one
 * entry or screen, reads the canvas's and menu's fields by reflection, and must end back on menu
 * state 0, because JUnit gives no fixed order and the next test begins where this one left off.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu's jobs, each from the main menu (Menu state 0) of one started game, back to it.
 * Settings (a restart) and quitting (the end) have their own runs: SettingsTest, QuitTest.
 */
public class MainMenuTest {

    /**
     * Shared by every test, so any state a test leaves behind carries over into the next one.
     */
    private static GameRun game;

    @BeforeClass
    public static void startToMenu() throws Exception {
        Emu.setUp();
        // Answers the music question with yes (left soft key) and returns once the menu is in
        // state 0.
        game = GameRun.toMenu(true);
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Before
    public void onTheMenu() {
        assertEquals(1, game.gameState());
        assertEquals(0, game.menuState());
        // Cleared so that a URL check sees only a request made during the current test.
        Emu.lastPlatformRequest = null;
    }

    private Object canvas(String field) {
        return GameRun.field(game.canvas, field);
    }

    private int menu(String field) {
        return GameRun.num(game.menu(), field);
    }

    @Test
    public void rightAndLeftMoveThroughTheNineEntriesAndWrap() throws Exception {
        int start = menu("selectedIndex");
        // Sized 11 so that the highest entry id, 10, can be used as an index.
        boolean[] seen = new boolean[11];
        // Nine right presses pass each of the nine entries once and end on the starting index.
        for (int i = 0; i < 9; i++) {
            game.key(GameRun.RIGHT);
            seen[game.menuEntry()] = true;
        }
        assertEquals(start, menu("selectedIndex"));
        for (int id : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10}) {
            assertTrue("entry " + id, seen[id]);
        }
        game.key(GameRun.LEFT);
        // One left press from the start goes back one place, wrapping around: for example, start 0
        // gives (0 + 8) % 9 = 8. The right press that follows puts the selection back for later
        // tests.
        assertEquals((start + 8) % 9, menu("selectedIndex"));
        game.key(GameRun.RIGHT);
    }

    @Test
    public void helpAndAboutPagesTurnScrollAndCloseWithBack() throws Exception {
        game.select(3);
        assertEquals(2, game.menuState());
        assertEquals(0, ((Number) canvas("helpPageIndex")).intValue());
        game.key(GameRun.RIGHT);
        assertEquals(1, ((Number) canvas("helpPageIndex")).intValue());
        game.key(GameRun.DOWN);
        String[] page = ((String[][]) canvas("helpPages"))[1];
        // Down scrolls one line only when the page is longer than 11 lines. A 14-line page gives
        // min(1, 3) = 1, and a page of 11 lines or fewer stays at 0.
        assertEquals(Math.min(1, Math.max(0, page.length - 11)), ((Number) canvas("helpLineScroll")).intValue());
        game.key(GameRun.LEFT);
        // Two left presses from page 1 end on page 2, so turning left wraps past page 0.
        game.key(GameRun.LEFT);
        assertEquals(2, ((Number) canvas("helpPageIndex")).intValue());
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(0, game.menuState());
        // about: one page, too short to scroll
        game.select(4);
        assertEquals(3, game.menuState());
        assertEquals(1, ((String[][]) canvas("helpPages")).length);
        game.key(GameRun.DOWN);
        assertEquals(0, ((Number) canvas("helpLineScroll")).intValue());
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(0, game.menuState());
    }

    @Test
    public void backClosesAnOpenQuitConfirmationWithoutQuitting() throws Exception {
        game.select(5);
        assertTrue((Boolean) GameRun.field(game.menu(), "confirmPending"));
        // The right soft key acts as back here.
        game.key(GameRun.SOFT_RIGHT);
        assertFalse((Boolean) GameRun.field(game.menu(), "confirmPending"));
        assertEquals(0, game.menuState());
        assertFalse(game.destroyed());
    }

    @Test
    public void recommendationPageCyclesAndAsksForTheEntrysUrl() throws Exception {
        // The right soft key opens state 6 straight from the menu, without selecting an entry.
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(6, game.menuState());
        int first = menu("tuijianIndex");
        game.key(GameRun.RIGHT);
        // The three entries cycle modulo 3 in both directions.
        assertEquals((first + 1) % 3, menu("tuijianIndex"));
        game.key(GameRun.LEFT);
        game.key(GameRun.LEFT);
        assertEquals((first + 2) % 3, menu("tuijianIndex"));
        // The digit keys pick an entry directly: the character codes '1', '2' and '3' are the key
        // codes, and they select 0, 1 and 2.
        game.key('3');
        assertEquals(2, menu("tuijianIndex"));
        game.key('1');
        assertEquals(0, menu("tuijianIndex"));
        game.key('2');
        assertEquals(1, menu("tuijianIndex"));
        game.key(GameRun.FIRE);
        // Fire requests the address of the selected entry, here entry 1.
        assertEquals("http://127.0.0.1/tuijian/2", Emu.lastPlatformRequest);
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(0, game.menuState());
    }

    @Test
    public void communityKeepsTheMenuAndRankingWaitsThenFailsToTheMenu() throws Exception {
        game.select(6);
        assertNotNull(GameRun.field(game.canvas.getClass(), "mBox"));   // the box client is made; it shows nothing
        assertEquals(0, game.menuState());
        game.select(7);
        assertEquals(7, game.menuState());
        assertTrue(((Number) canvas("rankingWaitTicks")).intValue() > 0);  // waiting screen
        game.key(GameRun.SOFT_RIGHT);                              // back is not taken while waiting
        assertEquals(7, game.menuState());
        // the box's failed answer comes from its own thread after its short wait (cut short here),
        // between frames and inside the game's wait: it takes the player back to the main menu
        int answers = 0;
        // Interrupting each of the box client's threads ends its wait early. The join, for up to
        // 60 s, lets its failed answer land before the checks run, and exactly one such thread is
        // expected.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.tencent.mbox.")) {
                t.interrupt();
                t.join(60000);
                answers++;
            }
        }
        assertEquals("the ranking's request", 1, answers);
        assertEquals(1, game.gameState());
        assertEquals(0, game.menuState());
        assertEquals(0, ((Object[]) canvas("playerInfo")).length);
    }

    @Test
    public void gameCenterAsksForTheQQSmsUrl() throws Exception {
        game.select(10);
        assertEquals("http://127.0.0.1/gamecenter", Emu.lastPlatformRequest);
        assertEquals(0, game.menuState());
    }

    @Test
    public void saveSlotsListFiveEmptySlotsAndBackReturns() throws Exception {
        game.select(0);
        assertEquals(4, game.menuState());
        assertEquals(1, ((Number) canvas("saveState")).intValue());
        int[][] slots = (int[][]) canvas("saveData");
        assertEquals(5, slots.length);
        for (int[] slot : slots) {
            assertEquals(-1, slot[0]);
        }
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(0, game.menuState());
    }

    @Test
    public void hidingTheMidletPausesAndBackResumes() throws Exception {
        // Calls pauseApp the way the platform does when it hides the MIDlet. The two frames that
        // follow show that the game stays in state 10 until back is pressed.
        MIDletBridge.getMIDletAccess((MIDlet) game.midlet).pauseApp();
        game.waitFor(10);
        game.frames(2);
        assertEquals(10, game.gameState());
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(1, game.gameState());
    }
}
