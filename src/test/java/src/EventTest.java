package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Map events of the generated first area (tools/DataGen.java, eventScripts), played in one new game
 * with the keys a player presses; the tests run in name order. Map 0: the opening (narration, then a
 * cutscene and talk), 老农 (npc 0: talk and a choice scored by row 0 of the ending table), a chest
 * (item 53 x2 at 100,300), a door at 444,300 to map 1 (door 0 at 36,120, arrival 30 px right of it),
 * whose entry event is a talk.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {

    static final int DOWN = -2, RIGHT = -4, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, ZERO = 48;

    static Object canvas;
    static Object mapManager;
    static DisplayAccess display;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        Object midlet = Emu.load(Emu.newLoader(), "src.GameMidlet").getDeclaredConstructor().newInstance();
        // the emulator paints the current MIDlet's display
        MIDletBridge.setCurrentMIDlet((MIDlet) midlet);
        canvas = Emu.get(midlet, "gameCanvas");
        display = MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
        waitForState(9);
        press(RIGHT_SOFT);
        waitForState(1);
        waitFor(Emu.get(canvas, "menu"), "state", 0);
        press(FIRE);
        for (int i = 0; i < 300 && (state() == 1 || state() == 5); i++) {
            Thread.sleep(50);
        }
        mapManager = Emu.get(canvas, "mapManager");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (canvas != null) {
            Emu.set(canvas, "running", false);
        }
    }

    @Test
    public void a_entryEventStartsNarrationThenTalk() throws Exception {
        waitForState(11);
        assertTrue(running());
        press(ZERO);
        press(ZERO);
        waitForState(6);
        assertTrue(running());
        assertTrue(((String[]) Emu.get(gameLogic(), "talkLines"))[0].indexOf("天啸") >= 0);
        finishEvent();
    }

    @Test
    public void b_choiceAddsToTheEndingScore() throws Exception {
        Object npc = ((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "npcs"))[0];
        place(num(npc, "posX") - 30, num(npc, "baseY"));
        int score = num(gameLogic(), "jiejuScore");
        for (int i = 0; i < 20 && !(state() == 7 && num(gameLogic(), "pendingState") == 22); i++) {
            press(FIRE);
        }
        assertEquals(22, num(gameLogic(), "pendingState"));
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals(score + ((byte[][]) Emu.get(gameLogic(), "battleOrder"))[0][1], num(gameLogic(), "jiejuScore"));
        finishEvent();
    }

    @Test
    public void c_chestGivesItsItemOnce() throws Exception {
        short[] counts = (short[]) Emu.get(gameLogic(), "itemCounts");
        int before = counts[53];
        place(104, 306);
        press(FIRE);
        assertEquals(before + 2, counts[53]);
        Thread.sleep(1000);
        press(FIRE);
        assertEquals(before + 2, counts[53]);
        assertEquals((byte) 0, Emu.call(mapManager, "getCheststate", 0));
    }

    @Test
    public void d_doorMovesThePartyToTheOtherMapAndBack() throws Exception {
        place(400, 300);
        walk(RIGHT, 1);
        assertEquals(1, num(mapManager, "mapId"));
        assertEquals(66, num(leader(), "posX"));
        assertEquals(120, num(leader(), "baseY"));
        waitForState(6);
        finishEvent();
        walk(LEFT, 0);
        assertEquals(414, num(leader(), "posX"));
        assertEquals(300, num(leader(), "baseY"));
        // the chest opened in map 0 stays open
        assertEquals(0, num(((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "chests"))[0], "aliveState"));
    }

    /** Holds the arrow until the map changes to `map` and the screen switch is over. */
    static void walk(int key, int map) throws Exception {
        display.keyPressed(key);
        try {
            for (int i = 0; i < 200 && num(mapManager, "mapId") != map; i++) {
                Thread.sleep(50);
            }
        } finally {
            display.keyReleased(key);
        }
        for (int i = 0; i < 300 && (state() == 5 || (Boolean) Emu.get(canvas, "screenSwitching")); i++) {
            Thread.sleep(50);
        }
        assertEquals("leader at " + num(leader(), "posX") + "," + num(leader(), "baseY") + " action " + num(leader(), "actionState") + " state " + state(), map, num(mapManager, "mapId"));
    }

    /** Fire (and 0 for narration) until the running event has ended. */
    static void finishEvent() throws Exception {
        for (int i = 0; i < 60 && (running() || state() != 3); i++) {
            press(state() == 11 ? ZERO : FIRE);
        }
        assertFalse(running());
        assertEquals(3, state());
    }

    static void place(int x, int y) throws Exception {
        Object leader = leader();
        Emu.set(leader, "posX", (short) x);
        Emu.set(leader, "baseY", (short) y);
        Thread.sleep(200);
    }

    static Object leader() throws Exception {
        return ((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "players"))[0];
    }

    static Object gameLogic() throws Exception {
        return Emu.get(canvas, "gameLogic");
    }

    static boolean running() throws Exception {
        return (Boolean) Emu.get(mapManager, "eventRunning");
    }

    static int state() throws Exception {
        return num(canvas, "gameState");
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) Emu.get(o, field)).intValue();
    }

    static void press(int key) throws Exception {
        display.keyPressed(key);
        Thread.sleep(200);
        display.keyReleased(key);
        Thread.sleep(100);
    }

    static void waitForState(int state) throws Exception {
        waitFor(canvas, "gameState", state);
    }

    static void waitFor(Object o, String field, int value) throws Exception {
        for (int i = 0; i < 400 && num(o, field) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(field, value, num(o, field));
    }
}
