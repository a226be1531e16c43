package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.Test;

/**
 * Save and load as a player does them: at the first map's save point (存档点, event SAVE) the
 * field's save screen (changeUi(11)) writes slot 1 and its summary, and asks before writing over
 * it; a new start of the MIDlet over the same record stores lists the summary; on the main menu's
 * save screen an empty slot does not load, and slot 1 loads (loading group 9) into the field as it
 * was saved.
 */
public class SaveLoadTest {

    /** Fire next to the save point (npc 2 of map 0, at 60,110) opens the save screen. */
    private static void saveScreen(GameRun game) throws Exception {
        // Stands the leader at 80,120, beside the save point at 60,110, so fire reaches it; the
        // loaded game must put him back on this exact spot.
        Emu.call(game.leader(), "setposition", 80, 0, 120);
        game.key(GameRun.FIRE);
        game.frames(2);
        assertEquals(7, game.gameState());
        assertEquals(11, game.ui());
    }

    @Test
    public void savedGameLoadsAfterRestart() throws Exception {
        Emu.setUp();
        GameRun game = GameRun.inField();
        Object roleManager = game.roleManager();
        Object logic = game.gameLogic();
        Object mapManager = game.mapManager();
        // Level, one item's count and chest 0's state are changed from a new game's values, so the
        // reload shows each of them was saved and not just reset.
        Emu.call(roleManager, "shengji", 2);
        Emu.call(logic, "addtobox", (short) 63, (short) 3);
        Emu.call(mapManager, "setCheststate", 0, (byte) 0);
        int level = num(game.attr(0), "level");
        short items = game.itemCount(63);

        // slot 1 is empty, so fire saves at once; the summary holds the level
        saveScreen(game);
        game.key(GameRun.FIRE);
        game.frames(2);
        // Row 0 of saveData is slot 1's summary: the level first, then -1.
        int[] summary = ((int[][]) field(game.canvas, "saveData"))[0];
        assertEquals(level, summary[0]);
        assertEquals(-1, summary[1]);
        // Fire closes the saved notice, and the right soft key leaves the save screen for the
        // field (state 3).
        game.keys(GameRun.FIRE, GameRun.SOFT_RIGHT);
        assertEquals(3, game.gameState());
        // writing over slot 1 asks first; back twice leaves it as it was
        saveScreen(game);
        game.key(GameRun.FIRE);
        assertEquals(Boolean.TRUE, field(game.canvas, "saveConfirming"));
        // The first back declines the overwrite and the second closes the screen, so slot 1 keeps
        // the earlier save.
        game.keys(GameRun.SOFT_RIGHT, GameRun.SOFT_RIGHT);
        assertEquals(3, game.gameState());
        game.stop();

        // a new start lists the save; the empty slot 2 only shows its notice
        GameRun again = GameRun.toMenu(false);
        int[][] slots = (int[][]) field(again.canvas, "saveData");
        assertArrayEquals(summary, slots[0]);
        assertEquals(-1, slots[1][0]);
        again.select(0);
        assertEquals(4, again.menuState());
        // Slot 2 is empty: fire only raises the notice, and the game stays on the main menu (state
        // 1).
        again.keys(GameRun.DOWN, GameRun.FIRE);
        assertEquals(Boolean.TRUE, field(again.canvas, "saveConfirming"));
        assertEquals(1, again.gameState());
        // Back closes the notice, up returns to slot 1, and fire loads it; waitFor(3) then waits
        // for the field.
        again.keys(GameRun.SOFT_RIGHT, GameRun.UP, GameRun.FIRE);
        again.waitFor(3);
        again.frames(2);

        roleManager = again.roleManager();
        mapManager = again.mapManager();
        assertEquals(0, num(mapManager, "mapId"));
        assertFalse("the opening stays done", (Boolean) field(mapManager, "eventRunning"));
        assertEquals(80, num(again.leader(), "posX"));
        assertEquals(120, num(again.leader(), "baseY"));
        assertTrue((Boolean) field(again.leader(), "active"));
        assertEquals(level, num(again.attr(0), "level"));
        assertEquals(items, again.itemCount(63));
        assertEquals(0, ((Byte) Emu.call(mapManager, "getCheststate", 0)).intValue());
        assertEquals(0, num(((Object[]) field(roleManager, "chests"))[0], "aliveState"));
        again.stop();
    }
}
