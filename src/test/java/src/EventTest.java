package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Map events of the generated first area (tools/DataGen.java, eventScripts), played in one new game
 * with the keys a player presses; the tests run in name order. Map 0: the opening (narration, then a
 * cutscene and talk), 老农 (npc 0: talk and choices, the first scored by row 0 of the ending table), a chest
 * (item 53 x2 at 100,300), a door at 444,300 to map 1 (door 0 at 36,120, arrival 30 px right of it),
 * whose entry event is a talk.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest {

    /**
     * The tests share one game and run in name order, each starting where the last one ended.
     */
    static GameRun game;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        game = GameRun.newGame();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void a_entryEventStartsNarrationThenTalk() throws Exception {
        game.waitFor(11);
        assertTrue(game.eventRunning());
        // Two presses of key 0 move past the narration.
        game.keys(GameRun.KEY0, GameRun.KEY0);
        game.waitFor(6);
        assertTrue(game.eventRunning());
        assertTrue(((String[]) field(game.gameLogic(), "talkLines"))[0].indexOf("天啸") >= 0);
        game.finishEvent();
    }

    @Test
    public void b_choiceAddsToTheEndingScore() throws Exception {
        Object npc = game.npc(0);
        // Standing 30 px left of 老农 on its baseline puts the talk within reach.
        game.place(num(npc, "posX") - 30, num(npc, "baseY"));
        Object logic = game.gameLogic();
        int score = num(logic, "jiejuScore");
        // Capped at 20 presses, so a talk of unexpected length fails at the check below instead of
        // looping.
        for (int i = 0; i < 20 && !(game.gameState() == 7 && game.ui() == 22); i++) {
            game.key(GameRun.FIRE);
        }
        assertEquals(22, game.ui());
        // DOWN moves to the other choice, which is scored by entry [0][1] of the ending table.
        game.keys(GameRun.DOWN, GameRun.SOFT_LEFT);
        assertEquals(score + ((byte[][]) field(logic, "battleOrder"))[0][1], num(logic, "jiejuScore"));
        game.finishEvent();
    }

    @Test
    public void c_chestGivesItsItemOnce() throws Exception {
        int before = game.itemCount(53);
        // This spot is 4 px right of and 6 px below the chest at 100,300, close enough to open it.
        game.place(104, 306);
        game.key(GameRun.FIRE);
        assertEquals(before + 2, game.itemCount(53));
        // After the chest has had 12 frames, a second press gives nothing.
        game.frames(12);
        game.key(GameRun.FIRE);
        assertEquals(before + 2, game.itemCount(53));
        assertEquals((byte) 0, Emu.call(game.mapManager(), "getCheststate", 0));
    }

    @Test
    public void d_doorMovesThePartyToTheOtherMapAndBack() throws Exception {
        game.place(400, 300);
        game.walk(GameRun.RIGHT, 1);
        // Arrival is 30 px right of door 0: 36 + 30 = 66.
        assertEquals(66, num(game.leader(), "posX"));
        assertEquals(120, num(game.leader(), "baseY"));
        game.waitFor(6);
        game.finishEvent();
        game.walk(GameRun.LEFT, 0);
        // Back on map 0 the leader stands 30 px left of the door: 444 - 30 = 414.
        assertEquals(414, num(game.leader(), "posX"));
        assertEquals(300, num(game.leader(), "baseY"));
        // the chest opened in map 0 stays open
        assertEquals(0, num(((Object[]) field(game.roleManager(), "chests"))[0], "aliveState"));
    }
}
