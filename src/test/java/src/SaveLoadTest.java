package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Save and load as a player does them: at the first map's save point (存档点, event SAVE) the
 * field's save screen (changeUi(11)) writes slot 1 and its summary, and asks before writing over
 * it; a new start of the MIDlet over the same record stores lists the summary; on the main menu's
 * save screen an empty slot does not load, and slot 1 loads (loading group 9) into the field as it
 * was saved.
 */
public class SaveLoadTest {

    private static final int KEY0 = 48;

    private static Object get(Object target, String name) {
        return GameRun.field(target, name);
    }

    private static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    private static Object leader(GameRun game) {
        return ((Object[]) get(get(game.canvas, "roleManager"), "players"))[0];
    }

    /** Waits for the field (state 3) with no map event running, pressing fire and 0 as the event asks. */
    private static void toField(GameRun game) throws Exception {
        Object mapManager = get(game.canvas, "mapManager");
        for (int i = 0; i < 100 && ((Boolean) get(mapManager, "eventRunning") || game.gameState() != 3); i++) {
            game.key(i % 2 == 0 ? GameRun.FIRE : KEY0);
        }
        assertEquals(3, game.gameState());
    }

    /** Fire next to the save point (npc 2 of map 0, at 60,110) opens the save screen. */
    private static void saveScreen(GameRun game) throws Exception {
        Emu.call(leader(game), "setposition", 80, 0, 120);
        game.key(GameRun.FIRE);
        game.frames(2);
        assertEquals(7, game.gameState());
        assertEquals(11, num(get(game.canvas, "gameLogic"), "pendingState"));
    }

    @Test
    public void savedGameLoadsAfterRestart() throws Exception {
        Emu.setUp();
        GameRun game = GameRun.toMenu(false);
        game.select(1);
        game.until(() -> game.gameState() != 1 && game.gameState() != 5, 20000);
        toField(game);
        Object roleManager = get(game.canvas, "roleManager");
        Object logic = get(game.canvas, "gameLogic");
        Object mapManager = get(game.canvas, "mapManager");
        Emu.call(roleManager, "shengji", 2);
        Emu.call(logic, "addtobox", (short) 63, (short) 3);
        Emu.call(mapManager, "setCheststate", 0, (byte) 0);
        short level = ((Short) get(((Object[]) get(roleManager, "roleAttributes"))[0], "level")).shortValue();
        short items = ((short[]) get(logic, "itemCounts"))[63];

        // slot 1 is empty, so fire saves at once; the summary holds the level
        saveScreen(game);
        game.key(GameRun.FIRE);
        game.frames(2);
        int[] summary = ((int[][]) get(game.canvas, "saveData"))[0];
        assertEquals(level, summary[0]);
        assertEquals(-1, summary[1]);
        game.keys(GameRun.FIRE, GameRun.SOFT_RIGHT);
        assertEquals(3, game.gameState());
        // writing over slot 1 asks first; back twice leaves it as it was
        saveScreen(game);
        game.key(GameRun.FIRE);
        assertEquals(Boolean.TRUE, get(game.canvas, "saveConfirming"));
        game.keys(GameRun.SOFT_RIGHT, GameRun.SOFT_RIGHT);
        assertEquals(3, game.gameState());
        game.stop();

        // a new start lists the save; the empty slot 2 only shows its notice
        GameRun again = GameRun.toMenu(false);
        int[][] slots = (int[][]) get(again.canvas, "saveData");
        assertArrayEquals(summary, slots[0]);
        assertEquals(-1, slots[1][0]);
        again.select(0);
        assertEquals(4, again.menuState());
        again.keys(GameRun.DOWN, GameRun.FIRE);
        assertEquals(Boolean.TRUE, get(again.canvas, "saveConfirming"));
        assertEquals(1, again.gameState());
        again.keys(GameRun.SOFT_RIGHT, GameRun.UP, GameRun.FIRE);
        again.until(() -> again.gameState() == 3, 20000);
        again.frames(2);

        roleManager = get(again.canvas, "roleManager");
        mapManager = get(again.canvas, "mapManager");
        assertEquals(0, num(mapManager, "mapId"));
        assertFalse("the opening stays done", (Boolean) get(mapManager, "eventRunning"));
        assertEquals(80, num(leader(again), "posX"));
        assertEquals(120, num(leader(again), "baseY"));
        assertTrue((Boolean) get(leader(again), "active"));
        assertEquals(level, num(((Object[]) get(roleManager, "roleAttributes"))[0], "level"));
        assertEquals(items, ((short[]) get(get(again.canvas, "gameLogic"), "itemCounts"))[63]);
        assertEquals(0, ((Byte) Emu.call(mapManager, "getCheststate", 0)).intValue());
        assertEquals(0, num(((Object[]) get(roleManager, "chests"))[0], "aliveState"));
        again.stop();
    }
}
