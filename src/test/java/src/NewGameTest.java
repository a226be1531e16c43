package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * New game from the start, as a player reaches it: GameMidlet runs its own loop thread; the keys go
 * in through the emulator's display as from the device (music question: right soft key "no"; main
 * menu: fire on "new game"), and loading group 1 ends in the field (state 3) on map 0 of the
 * generated data (tools/DataGen.java firstArea: start point 60,180, a wall column at x 144..167 in
 * rows 3..7). Fire and 0 are pressed in turn while a map event holds the field (fire closes talk
 * and tips, 0 narration).
 */
public class NewGameTest {

    static final int RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7, KEY0 = 48;

    static Object canvas;
    static DisplayAccess display;
    /** The leader's position when the field appeared. */
    static int startX, startY;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        Object midlet = Emu.load(Emu.newLoader(), "src.GameMidlet").getDeclaredConstructor().newInstance();
        canvas = Emu.get(midlet, "gameCanvas");
        display = MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
        waitForState(9);
        press(RIGHT_SOFT);
        waitForState(1);
        Object menu = Emu.get(canvas, "menu");
        waitFor(menu, "state", 0);
        press(FIRE);
        // loading group 1 (state 5), then the field (3) or an opening event's screen
        for (int i = 0; i < 300 && (num(canvas, "gameState") == 1 || num(canvas, "gameState") == 5); i++) {
            Thread.sleep(50);
        }
        Object mapManager = Emu.get(canvas, "mapManager");
        assertEquals(0, num(mapManager, "mapId"));
        startX = num(leader(), "posX");
        startY = num(leader(), "baseY");
        for (int i = 0; i < 100 && ((Boolean) Emu.get(mapManager, "eventRunning") || num(canvas, "gameState") != 3); i++) {
            press(i % 2 == 0 ? FIRE : KEY0);
            Thread.sleep(100);
        }
        waitForState(3);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (canvas != null) {
            Emu.set(canvas, "running", false);
        }
    }

    static Object leader() throws Exception {
        return ((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "players"))[0];
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) Emu.get(o, field)).intValue();
    }

    static boolean canMove(int x, int y) throws Exception {
        return (Boolean) Emu.call(Emu.get(canvas, "mapManager"), "isCanMove", x, y);
    }

    static void press(int key) throws Exception {
        display.keyPressed(key);
        Thread.sleep(200);
        display.keyReleased(key);
    }

    static void waitForState(int state) throws Exception {
        waitFor(canvas, "gameState", state);
    }

    static void waitFor(Object o, String field, int value) throws Exception {
        for (int i = 0; i < 300 && num(o, field) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(field, value, num(o, field));
    }

    @Test
    public void newGameStandsTheLeaderOnMapZeroStart() throws Exception {
        Object leader = leader();
        assertEquals(0, num(Emu.get(canvas, "mapManager"), "mapId"));
        assertEquals(1, num(leader, "aliveState"));
        assertEquals(60, startX);
        assertEquals(180, startY);
        assertTrue(canMove(startX, startY));
        assertTrue(canMove(num(leader, "posX"), num(leader, "baseY")));
    }

    @Test
    public void rightArrowWalksTheLeaderUntilTheWallAndTheCameraFollows() throws Exception {
        Object leader = leader();
        int x = num(leader, "posX");
        display.keyPressed(RIGHT);
        try {
            Thread.sleep(400);
            assertTrue("walks right", num(leader, "posX") > x);
            int last = -1;
            for (int i = 0; i < 60 && num(leader, "posX") != last; i++) {
                last = num(leader, "posX");
                Thread.sleep(300);
            }
            // stopped by a wall while the key is still held; the view keeps him 100 px from its left edge
            int stop = num(leader, "posX");
            assertTrue(canMove(stop, num(leader, "baseY")));
            assertFalse(canMove(stop + 1, num(leader, "baseY")));
            int mapWidth = num(Emu.get(canvas, "mapManager"), "mapWidth");
            assertEquals(Math.max(0, Math.min(stop - 100, mapWidth - 240)), num(Emu.get(canvas, "camera"), "cameraX"));
        } finally {
            display.keyReleased(RIGHT);
        }
    }
}
