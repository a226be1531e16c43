package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Summons, combos and shoot mode in one new game played with a player's keys; the tests run in
 * name order. Generated data (tools/DataGen.java firstArea, shootArea, summonSteps): map 0's door
 * (444,300) leads to map 1, whose boss 弑神 is taken off the field so that nothing breaks in; map 1
 * has a chest with 召唤兽朱厌 (item 82, summon 0: 150 ticks on the field, cooldown 300, 20 mana) at
 * 120,192 and a door (204,120) to map 4, the shoot-mode map (its arrival event: SHOOT 1), whose
 * enemies are 蝙蝠. Keys: # calls the summon, * starts the combo (天啸 + 凌若依 is combo 0:
 * cooldown 300, 30 mana; the partner's part is the heroes' action 16).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SummonShootTest {

    /**
     * Static, because the tests share one game and each depends on the state the previous one
     * left; hence the name order.
     */
    static GameRun game;
    static Object rm;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        game = GameRun.inField();
        rm = game.roleManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    @Test
    public void a_aSummonComesOnItsKeyAndLeavesWhenItsTimeIsUp() throws Exception {
        // Just left of map 0's door at 444,300: one step right enters map 1, and finishEvent plays
        // out the arrival.
        game.place(400, 300);
        game.walk(GameRun.RIGHT, 1);
        game.finishEvent();
        // Enemy 0 is set dead so that nothing breaks into the summon.
        Emu.call(game.enemy(0), "setalivestate", 0);
        // Beside the chest at 120,192; fire opens it and gives summon 0.
        game.place(120, 200);
        game.key(GameRun.FIRE);
        assertTrue((Boolean) Emu.call(rm, "iszhaohuanOpend", 0));
        assertEquals(0, num(rm, "selectedSummon"));
        int[] mana = (int[]) field(field(game.leader(), "attribute"), "currentMana");
        int before = mana[0];
        // The summon appears in npc slot 9, with sprite 21.
        final Object slot = game.npc(9);
        idle();
        game.key(GameRun.POUND);
        assertEquals(1, num(slot, "aliveState"));
        assertEquals(21, num(slot, "spriteName"));
        assertEquals(before - 20, mana[0]);
        assertTrue((Boolean) field(rm, "castingOrSummoning"));
        assertEquals(1, num(rm, "controlMode"));
        // its entrance, then the keys steer it until its 150 ticks are up and it leaves
        int called = game.frameCounter();
        game.until(() -> num(slot, "aliveState") == 0, 200);
        // The summon stays at least its 150 frames between the call and leaving; the entrance may
        // add more.
        assertTrue("on the field for its time", game.frameCounter() - called >= 150);
        assertFalse((Boolean) field(rm, "castingOrSummoning"));
        assertEquals(0, num(rm, "controlMode"));
        int cooldown = ((short[]) field(rm, "npcCooldowns"))[0];
        // The 300 cooldown has already counted down somewhat by now, so only a range is checked.
        assertTrue("cooldown " + cooldown, cooldown > 250 && cooldown <= 300);
        // During the cooldown the key calls nothing.
        game.key(GameRun.POUND);
        assertEquals(0, num(slot, "aliveState"));
    }

    @Test
    public void b_aComboNeedsBothItsRoles() throws Exception {
        // -128 means no combo can be selected while 凌若依 is not in a fight slot.
        assertEquals(-128, num(rm, "selectedCombo"));
        idle();
        game.key(GameRun.STAR);
        assertFalse((Boolean) field(rm, "castingOrSummoning"));
        // the team screen: 凌若依 is opened and goes into fight slot 1 (loading group 2)
        Emu.call(rm, "openPlayer", 1);
        Emu.call(rm, "changeFightPlayer", (byte) 1, (byte) 1);
        // Loading group 2 applies the team change and returns the game to the field (state 3).
        Emu.call(game.canvas, "loadGameState", 3, 2, 2);
        game.until(() -> game.gameState() == 3 && ((byte[]) field(rm, "fightRoles"))[1] == 1);
        assertEquals(0, num(rm, "selectedCombo"));
        final Object partner = game.player(1);
        idle();
        game.key(GameRun.STAR);
        assertTrue((Boolean) field(rm, "castingOrSummoning"));
        // The partner's part in the combo is action 16, which must start within 50 frames.
        game.until(() -> num(partner, "currentAction") == 16, 50);
        game.until(() -> !(Boolean) field(rm, "castingOrSummoning"), 100);
        int cooldown = ((short[]) field(rm, "combineCooldowns"))[0];
        assertTrue("cooldown " + cooldown, cooldown > 250 && cooldown <= 300);
    }

    @Test
    public void c_inShootModeTheShotHitsAnEnemy() throws Exception {
        // Left of map 1's door at 204,120: four steps right enter map 4 and its SHOOT arrival
        // event.
        game.place(180, 120);
        game.walk(GameRun.RIGHT, 4);
        game.finishEvent();
        assertTrue((Boolean) field(game.mapManager(), "shootMode"));
        // In shoot mode the partner in fight slot 1 is off the field.
        assertEquals(0, num(game.player(1), "aliveState"));
        Object camera = field(game.canvas, "camera");
        int x = num(camera, "cameraX");
        Object leader = game.leader();
        final Object bat = game.enemy(0);
        final int[] life = (int[]) field(field(bat, "attribute"), "currentLife");
        final int before = life[0];
        // The leader faces 1, with the bat 60 ahead of him on the same line, so the shot can hit
        // it.
        Emu.call(leader, "setFaceto", (byte) 1);
        Emu.call(bat, "setposition", num(leader, "posX") + 60, 0, num(leader, "baseY"));
        game.key(GameRun.FIRE);
        // A hit lowers the bat's life, and a kill may set it dead instead; either one passes.
        game.until(() -> life[0] < before || num(bat, "aliveState") == 0, 30);
        assertTrue("the view scrolls", num(camera, "cameraX") > x);
    }

    /** Runs frames until the leader stands idle (the keys of summons and combos wait for it). */
    static void idle() throws Exception {
        game.until(() -> num(game.leader(), "actionState") == 0, 100);
    }
}
