/*
 * Writes small binary tables in a temporary folder and runs Util's readers on them through a class
 * loader rooted at that folder. The readers return nothing and fill static tables in Util instead,
 * which the tests read back by name. Each file begins with short dimensions, followed by values in
 * row order. The act test also checks how readActData drops counts, groups effects by frame and
 * treats a missing file or a missing section.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Util's table readers on small files written here in their layout,
 * read through MicroEmulator's class loading (see Emu).
 */
public class UtilTablesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Class<?> util;

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @Before
    public void loadUtil() throws Exception {
        // The readers are given "/t/name" paths, which resolve under the loader's root, so the t
        // folder must exist before files are written.
        new File(folder.getRoot(), "t").mkdir();
        // A new loader for each test loads a fresh Util, so static tables left by one test cannot
        // leak into the next.
        util = Emu.load(Emu.newLoader(folder.getRoot()), "src.Util");
    }

    private DataOutputStream file(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(folder.getRoot(), "t/" + name)));
    }

    @Test
    public void readsTwoDimensionalTables() throws Exception {
        DataOutputStream out = file("s.bin");
        // A header of rows 2 and columns 3 is followed by 2 × 3 = 6 values.
        out.writeShort(2); out.writeShort(3);
        out.writeShort(1); out.writeShort(-2); out.writeShort(300);
        // -32768 checks that the lowest short is read back signed.
        out.writeShort(4); out.writeShort(5); out.writeShort(-32768);
        out.close();
        out = file("b.bin");
        // Byte tables still have a header of short dimensions; only the values are single bytes.
        out.writeShort(1); out.writeShort(2);
        out.writeByte(-1); out.writeByte(127);
        out.close();
        out = file("i.bin");
        out.writeShort(1); out.writeShort(2);
        out.writeInt(100000); out.writeInt(-7);
        out.close();
        out = file("u.bin");
        out.writeShort(2); out.writeShort(1);
        // Strings are written in modified UTF-8; "a|b" checks that a separator-like character
        // stays inside one cell.
        out.writeUTF("剑"); out.writeUTF("a|b");
        out.close();

        Emu.call(util, "readXls2DSHORT", "/t/s.bin");
        Emu.call(util, "readXls2DBYTE", "/t/b.bin");
        Emu.call(util, "readXls2DINT", "/t/i.bin");
        Emu.call(util, "readXls2DUTF", "/t/u.bin");

        short[][] shorts = (short[][]) Emu.get(util, "xls2DShorts");
        assertEquals(2, shorts.length);
        assertArrayEquals(new short[] {1, -2, 300}, shorts[0]);
        assertArrayEquals(new short[] {4, 5, -32768}, shorts[1]);
        assertArrayEquals(new byte[][] {{-1, 127}}, (byte[][]) Emu.get(util, "xls2DBytes"));
        assertArrayEquals(new int[][] {{100000, -7}}, (int[][]) Emu.get(util, "xls2DInts"));
        assertArrayEquals(new String[][] {{"剑"}, {"a|b"}}, (String[][]) Emu.get(util, "xls2DStrings"));
    }

    @Test
    public void readsThreeDimensionalTables() throws Exception {
        DataOutputStream out = file("s3.bin");
        // Three short dimensions, 2 × 1 × 2, are followed by 4 values, which are read as
        // [2][1][2].
        out.writeShort(2); out.writeShort(1); out.writeShort(2);
        out.writeShort(7); out.writeShort(-8); out.writeShort(9); out.writeShort(10);
        out.close();
        out = file("u3.bin");
        out.writeShort(1); out.writeShort(2); out.writeShort(1);
        // An empty UTF string is kept as its own cell.
        out.writeUTF("x"); out.writeUTF("");
        out.close();

        Emu.call(util, "readXls3DShort", "/t/s3.bin");
        Emu.call(util, "readXls3DUTF", "/t/u3.bin");

        assertArrayEquals(new short[][][] {{{7, -8}}, {{9, 10}}}, (short[][][]) Emu.get(util, "xls3DShorts"));
        assertArrayEquals(new String[][][] {{{"x"}, {""}}}, (String[][][]) Emu.get(util, "xls3DStrings"));
    }

    @Test
    public void readsActData() throws Exception {
        DataOutputStream out = file("a.act");
        // modules: 2 x 5 shorts (image, x, y, w, h)
        out.writeShort(2); out.writeShort(5);
        // Five shorts per module: image, x, y, width, height. All 10 values are kept as one flat
        // array.
        short[] modules = {0, 0, 0, 16, 16, 1, 16, 0, 8, -8};
        for (int i = 0; i < modules.length; i++) out.writeShort(modules[i]);
        // frames: 2 rows, width 4; row 0 has 1 group, row 1 has 2
        out.writeShort(2); out.writeShort(4);
        // Each frame row starts with its group count, followed by count × 4 shorts. The count is
        // dropped, so row 0 is stored as its 4 shorts and row 1 as 8.
        out.writeShort(1); out.writeShort(0); out.writeShort(-3); out.writeShort(4); out.writeShort(0);
        out.writeShort(2); out.writeShort(1); out.writeShort(0); out.writeShort(0); out.writeShort(2);
        out.writeShort(0); out.writeShort(5); out.writeShort(6); out.writeShort(7);
        // animations: 1 row, width 2, 2 pairs (duration, frame)
        out.writeShort(1); out.writeShort(2);
        // An animation row starts with its pair count (2), followed by the pairs (3,0) and (3,1).
        // The stored row is {3, 0, 3, 1}.
        out.writeShort(2); out.writeShort(3); out.writeShort(0); out.writeShort(3); out.writeShort(1);
        // effects: 2 records of 5 shorts, both for frame 1
        out.writeShort(2); out.writeShort(5);
        // The first short of an effect record names its frame and is dropped. Both records name
        // frame 1, so frame 1 gets their 8 remaining shorts in order and frame 0 stays null.
        out.writeShort(1); out.writeShort(1); out.writeShort(2); out.writeShort(3); out.writeShort(4);
        out.writeShort(1); out.writeShort(-5); out.writeShort(6); out.writeShort(7); out.writeShort(8);
        // counters: left out, read as an empty 0 x 0 section
        out.close();

        Emu.call(util, "readActData", "/t/a.act");

        assertArrayEquals(modules, (short[]) Emu.get(util, "actTypes"));
        short[][] frames = (short[][]) Emu.get(util, "actIndex");
        assertEquals(2, frames.length);
        assertArrayEquals(new short[] {0, -3, 4, 0}, frames[0]);
        assertArrayEquals(new short[] {1, 0, 0, 2, 0, 5, 6, 7}, frames[1]);
        assertArrayEquals(new short[][] {{3, 0, 3, 1}}, (short[][]) Emu.get(util, "actParams"));
        short[][] effects = (short[][]) Emu.get(util, "actEffects");
        assertEquals(2, effects.length);
        assertNull(effects[0]);
        assertArrayEquals(new short[] {1, 2, 3, 4, -5, 6, 7, 8}, effects[1]);
        // With the counters section missing, the result is one null row per frame, here 2.
        assertArrayEquals(new short[2][], (short[][]) Emu.get(util, "actCounters"));
    }

    @Test
    public void missingActFileGivesEmptyTables() throws Exception {
        // A file that does not exist gives empty tables rather than an exception.
        Emu.call(util, "readActData", "/t/none.act");

        assertEquals(0, ((short[]) Emu.get(util, "actTypes")).length);
        assertEquals(0, ((short[][]) Emu.get(util, "actIndex")).length);
        assertEquals(0, ((short[][]) Emu.get(util, "actParams")).length);
    }
}
