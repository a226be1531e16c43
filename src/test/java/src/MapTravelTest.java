package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Minimap and world map of the generated data (tools/DataGen.java minimap, secondArea, wholeMap), in one
 * new game with a player's keys; the tests run in name order. The minimap (map menu, state 8) scales map
 * pixels by 8 onto the map's box (map 0: box at 60,120). Map 0's door 1 (36,300) leads to the world map
 * (map 86, state 12), whose first visit teaches its keys; its area marks are area 0 (130,340) and area 1
 * (340,200), whose entry is map 2's door 0 (36,180, arrival 30 px right of it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTravelTest {

    static final int UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7, ZERO = 48;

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
        waitFor(canvas, "gameState", 9);
        press(RIGHT_SOFT);
        waitFor(canvas, "gameState", 1);
        waitFor(Emu.get(canvas, "menu"), "state", 0);
        press(FIRE);
        for (int i = 0; i < 300 && (state() == 1 || state() == 5); i++) {
            Thread.sleep(50);
        }
        mapManager = Emu.get(canvas, "mapManager");
        // the opening event: fire closes talk and tips, 0 the narration
        for (int i = 0; i < 80 && ((Boolean) Emu.get(mapManager, "eventRunning") || state() != 3); i++) {
            press(state() == 11 ? ZERO : FIRE);
        }
        waitFor(canvas, "gameState", 3);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (canvas != null) {
            Emu.set(canvas, "running", false);
        }
    }

    @Test
    public void a_minimapMarkerFollowsTheLeader() throws Exception {
        Object leader = leader();
        // role menu (right soft key), up to its last entry 地图, the map menu's 小地图
        press(RIGHT_SOFT);
        press(UP);
        press(FIRE);
        press(FIRE);
        waitFor(canvas, "gameState", 8);
        int x = num(leader, "posX");
        Thread.sleep(200);
        assertEquals(60 + x / 8, num(mapManager, "minimapPlayerX"));
        assertEquals(120 + num(leader, "baseY") / 8, num(mapManager, "minimapPlayerY"));
        Emu.set(leader, "posX", (short) (x + 48));
        Thread.sleep(200);
        assertEquals(60 + x / 8 + 6, num(mapManager, "minimapPlayerX"));
        Emu.set(leader, "posX", (short) x);
        press(RIGHT_SOFT);
        waitFor(canvas, "gameState", 7);
        for (int i = 0; i < 5 && state() != 3; i++) {
            press(RIGHT_SOFT);
        }
        assertEquals(3, state());
    }

    @Test
    public void b_worldMapTravelsToTheOtherArea() throws Exception {
        Object leader = leader();
        Emu.set(leader, "posX", (short) 70);
        Emu.set(leader, "baseY", (short) 300);
        Thread.sleep(200);
        display.keyPressed(LEFT);
        try {
            for (int i = 0; i < 100 && num(mapManager, "mapId") != 86; i++) {
                Thread.sleep(50);
            }
        } finally {
            display.keyReleased(LEFT);
        }
        waitFor(canvas, "gameState", 12);
        assertEquals(0, num(mapManager, "currentArea"));
        // first visit: the teaching step holds the keys until 5 / fire
        for (int i = 0; i < 40 && Emu.get(mapManager, "teachText") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(Emu.get(mapManager, "teachText"));
        press(RIGHT);
        assertEquals(0, num(mapManager, "currentArea"));
        press(FIRE);
        assertNull(Emu.get(mapManager, "teachText"));
        press(RIGHT);
        assertEquals(1, num(mapManager, "currentArea"));
        assertEquals(340, num(mapManager, "wholeMapX"));
        press(FIRE);
        // load group 6 ends on the new area's minimap, which closes to the field
        waitFor(canvas, "gameState", 8);
        assertEquals(2, num(mapManager, "mapId"));
        assertEquals(66, num(leader, "posX"));
        assertEquals(180, num(leader, "baseY"));
        assertEquals(2, num(mapManager, "weatherType"));
        // keys wait for the fade-out of the screen switch
        for (int i = 0; i < 100 && (Boolean) Emu.get(canvas, "screenSwitching"); i++) {
            Thread.sleep(50);
        }
        press(RIGHT_SOFT);
        assertEquals(3, state());
        assertFalse((Boolean) Emu.get(mapManager, "eventRunning"));
    }

    static Object leader() throws Exception {
        return ((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "players"))[0];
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

    static void waitFor(Object o, String field, int value) throws Exception {
        for (int i = 0; i < 1000 && num(o, field) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(field, value, num(o, field));
    }
}
