package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New game from the start, as a player reaches it (GameRun.newGame: music question "no", fire on
 * "new game"); loading group 1 ends in the field (state 3) on map 0 of the generated data
 * (tools/DataGen.java firstArea: start point 60,180, a wall column at x 144..167 in rows 3..7), and
 * the opening event is played through.
 */
public class NewGameTest {

    static GameRun game;
    /** The leader's position when the field appeared. */
    static int startX, startY;
    /** Whether the map menu was open before the opening event ran. */
    static boolean mapMenuBefore;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        game = GameRun.newGame();
        assertEquals(0, num(game.mapManager(), "mapId"));
        startX = num(game.leader(), "posX");
        startY = num(game.leader(), "baseY");
        // Read before finishEvent, so it shows the state of menu 5 before the opening ran.
        mapMenuBefore = (Boolean) Emu.call(game.gameLogic(), "isMenuOpened", 5);
        game.finishEvent();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    static boolean canMove(int x, int y) throws Exception {
        return (Boolean) Emu.call(game.mapManager(), "isCanMove", x, y);
    }

    @Test
    public void newGameStandsTheLeaderOnMapZeroStart() throws Exception {
        Object leader = game.leader();
        assertEquals(0, num(game.mapManager(), "mapId"));
        assertEquals(1, num(leader, "aliveState"));
        assertEquals(60, startX);
        assertEquals(180, startY);
        assertTrue(canMove(startX, startY));
        assertTrue(canMove(num(leader, "posX"), num(leader, "baseY")));
    }

    @Test
    public void theOpeningOpensTheMenusThatWereLocked() throws Exception {
        assertFalse(mapMenuBefore);
        for (int id = 0; id <= 5; id++) {
            assertTrue("menu " + id, (Boolean) Emu.call(game.gameLogic(), "isMenuOpened", id));
        }
    }

    @Test
    public void rightArrowWalksTheLeaderUntilTheWallAndTheCameraFollows() throws Exception {
        final Object leader = game.leader();
        int x = num(leader, "posX");
        game.hold(GameRun.RIGHT);
        try {
            game.frames(5);
            assertTrue("walks right", num(leader, "posX") > x);
            // stopped by a wall while the key is still held: no step for 4 frames
            final int[] last = {-1, 0};
            game.until(() -> {
                last[1] = num(leader, "posX") == last[0] ? last[1] + 1 : 0;
                last[0] = num(leader, "posX");
                return last[1] >= 4;
            });
            int stop = num(leader, "posX");
            // The stop is the last free pixel: the next pixel is wall.
            assertTrue(canMove(stop, num(leader, "baseY")));
            assertFalse(canMove(stop + 1, num(leader, "baseY")));
            // the view keeps him 100 px from its left edge
            int mapWidth = num(game.mapManager(), "mapWidth");
            // The camera is clamped to the map and keeps the leader 100 px in from its 240 px
            // view. For example, with stop 150 and width 480: min(50, 240) = 50.
            assertEquals(Math.max(0, Math.min(stop - 100, mapWidth - 240)),
                    num(field(game.canvas, "camera"), "cameraX"));
        } finally {
            game.release(GameRun.RIGHT);
        }
    }
}
