package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Minimap and world map of the generated data (tools/DataGen.java minimap, secondArea, wholeMap), in one
 * new game with a player's keys; the tests run in name order. The minimap (map menu, state 8) scales map
 * pixels by 8 onto the map's box (map 0: box at 60,120). Map 0's door 1 (36,300) leads to the world map
 * (map 86, state 12), whose first visit teaches its keys; its area marks are area 0 (130,340) and area 1
 * (340,200), whose entry is map 2's door 0 (36,180, arrival 30 px right of it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTravelTest {

    /**
     * The tests share one game and run in name order. Each test starts where the one before it
     * left off.
     */
    static GameRun game;
    static Object mapManager;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        game = GameRun.inField();
        mapManager = game.mapManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void a_minimapMarkerFollowsTheLeader() throws Exception {
        Object leader = game.leader();
        // role menu (right soft key), up to its last entry 地图, the map menu's 小地图
        game.keys(GameRun.SOFT_RIGHT, GameRun.UP, GameRun.FIRE, GameRun.FIRE);
        game.waitFor(8);
        int x = num(leader, "posX");
        game.frames(2);
        // Map pixels scale by 8 onto the box at 60,120. For example, x 60 gives 60 + 7 = 67.
        assertEquals(60 + x / 8, num(mapManager, "minimapPlayerX"));
        assertEquals(120 + num(leader, "baseY") / 8, num(mapManager, "minimapPlayerY"));
        // 48 map px move the marker 48 / 8 = 6 px.
        Emu.set(leader, "posX", (short) (x + 48));
        game.frames(2);
        assertEquals(60 + x / 8 + 6, num(mapManager, "minimapPlayerX"));
        // Put back so the leader stands where he did before the test.
        Emu.set(leader, "posX", (short) x);
        game.key(GameRun.SOFT_RIGHT);
        game.waitFor(7);
        // Backs out through the role menu, at most five keys.
        for (int i = 0; i < 5 && game.gameState() != 3; i++) {
            game.key(GameRun.SOFT_RIGHT);
        }
        assertEquals(3, game.gameState());
    }

    /**
     * Runs after a_minimap… ("a_m" sorts before "a_z"), once the minimap has been closed to the
     * field.
     */
    @Test
    public void a_zeroKeyOpensAndClosesTheMinimapInTheField() throws Exception {
        // the opening has opened the map function (its tip: 0 opens the map)
        game.key(GameRun.KEY0);
        assertEquals(8, game.gameState());
        game.key(GameRun.KEY0);
        assertEquals(3, game.gameState());
    }

    @Test
    public void b_worldMapTravelsToTheOtherArea() throws Exception {
        Object leader = game.leader();
        // Stands right of door 1 (36,300) on its row, so walking left reaches it.
        game.place(70, 300);
        game.hold(GameRun.LEFT);
        try {
            game.until(() -> num(mapManager, "mapId") == 86);
        } finally {
            game.release(GameRun.LEFT);
        }
        game.waitFor(12);
        assertEquals(0, num(mapManager, "currentArea"));
        // first visit: the teaching step holds the keys until 5 / fire
        game.until(() -> field(mapManager, "teachText") != null);
        // While the teaching text shows, arrows do not change the area.
        game.key(GameRun.RIGHT);
        assertEquals(0, num(mapManager, "currentArea"));
        game.key(GameRun.FIRE);
        assertNull(field(mapManager, "teachText"));
        game.key(GameRun.RIGHT);
        assertEquals(1, num(mapManager, "currentArea"));
        assertEquals(340, num(mapManager, "wholeMapX"));
        // 信息 (right soft key): the area's enemy 骷髅兵 (type 10, level 2 on map 2) with its drops;
        // back returns to the world map with the area text
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(23, game.ui());
        Object gl = game.gameLogic();
        assertEquals(10, num(gl, "infoRoleType"));
        assertEquals(2, num(gl, "infoRoleLevel"));
        assertArrayEquals(new byte[] {53, 64, -1, -1, -1}, (byte[]) field(gl, "infoDrops"));
        assertTrue(String.join("", (String[]) field(field(gl, "scroll"), "lines")).contains("骷髅兵"));
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(12, game.gameState());
        assertTrue(String.join("", (String[]) field(field(gl, "scroll"), "lines")).contains("天君殿"));
        game.key(GameRun.SOFT_LEFT);
        // load group 6 ends on the new area's minimap, which closes to the field
        game.waitFor(8);
        assertEquals(2, num(mapManager, "mapId"));
        // The arrival is 30 px right of map 2's door 0: 36 + 30 = 66.
        assertEquals(66, num(leader, "posX"));
        assertEquals(180, num(leader, "baseY"));
        assertEquals(2, num(mapManager, "weatherType"));
        // keys wait for the fade-out of the screen switch
        game.until(() -> !(Boolean) field(game.canvas, "screenSwitching"));
        game.key(GameRun.SOFT_RIGHT);
        assertEquals(3, game.gameState());
        assertFalse(game.eventRunning());
    }
}
