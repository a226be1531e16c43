package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings (main menu entry 2): volume and the four auto-potion thresholds, kept across a restart. */
public class SettingsTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @Test
    public void valuesChangedWithTheKeysAreKeptForTheNextStart() throws Exception {
        GameRun game = GameRun.toMenu(true);
        game.select(2);
        assertEquals(1, game.menuState());
        // Each left or right key moves the selected value by 10; down moves to the next row, in
        // the order of settingLevels.
        game.keys(GameRun.RIGHT,                           // volume 50 -> 60
                GameRun.DOWN, GameRun.RIGHT, GameRun.RIGHT, // 金创药 50 -> 70
                GameRun.DOWN, GameRun.LEFT,                 // 仙桃 50 -> 40
                GameRun.DOWN, GameRun.RIGHT,                // 回气丹 50 -> 60
                GameRun.DOWN, GameRun.LEFT, GameRun.LEFT);  // 元气丹 50 -> 30
        assertArrayEquals(new byte[] {60, 70, 40, 60, 30}, (byte[]) Emu.get(game.canvas, "settingLevels"));
        game.key(GameRun.SOFT_RIGHT);                      // back saves
        assertEquals(0, game.menuState());
        game.stop();

        RecordStore system = RecordStore.openRecordStore("xxhjlsystem", false);
        // Record 1 of xxhjlsystem holds the same five bytes in the same order: the volume, then
        // the four thresholds.
        assertArrayEquals(new byte[] {60, 70, 40, 60, 30}, system.getRecord(1));
        system.closeRecordStore();

        // the next start: the music answer sets the volume (no: 0), the thresholds are the stored ones
        game = GameRun.toMenu(false);
        game.select(2);
        assertArrayEquals(new byte[] {0, 70, 40, 60, 30}, (byte[]) Emu.get(game.canvas, "settingLevels"));
        game.stop();
    }
}
