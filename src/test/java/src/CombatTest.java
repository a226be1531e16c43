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
 * Field combat through RoleManager, Role and RoleAttribute as a new game joins them: the game is
 * started as a player starts it and stands in the field (state 3) on map 0 with its enemies
 * (tools/DataGen.java: 骷髅兵 level 1, 蝙蝠 level 1, 骷髅兵 level 2, in that order); between the
 * frames the test lets the loop run, it sets roles up and calls the attack. Hero 天啸 is human
 * (race 0), 骷髅兵 and 蝙蝠 are demons (race 2).
 */
public class CombatTest {

    /**
     * One game is shared by every test in this class, so each test must put back whatever it
     * changes.
     */
    static GameRun game;
    static Object rm;

    @BeforeClass
    public static void inTheField() throws Exception {
        Emu.setUp();
        game = GameRun.inField();
        // no cutscene holds the field (a cutscene ignores damage)
        assertFalse((Boolean) field(game.mapManager(), "isCutscene"));
        rm = game.roleManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    static Object leader() {
        return game.leader();
    }

    static Object enemy(int i) {
        return game.enemy(i);
    }

    static int[] stat(Object role, String field) throws Exception {
        return (int[]) Emu.get(Emu.get(role, "attribute"), field);
    }

    /**
     * The leader stands still facing right with `target` one step in front of it, out of the
     * invincibility (state 14) its AI gives it on its way back to its spawn point.
     */
    static void faceOff(Object target) throws Exception {
        Object leader = leader();
        // An all-zero action sets the leader standing, so its attack can start from rest.
        Emu.call(leader, "setAction", (byte) 0, (byte) 0, (byte) 0, 0, 0);
        Emu.call(leader, "setFaceto", (byte) 1);
        Emu.set(leader, "frameCarry", (byte) 0);
        // The target goes 20 px to the right of the leader on the same baseline. The leader faces
        // right, so the target stands inside the first slash.
        Emu.call(target, "setposition", num(leader, "posX") + 20, 0, num(leader, "baseY"));
        // This clears the invincibility (state 14) and any other state the target's AI gave it, so
        // the hit lands.
        Emu.call(target, "clearallstate");
    }

    /** Fire: the leader starts its combo and reaches the frame of the first slash. */
    static void slash() throws Exception {
        Emu.call(leader(), "attack", (byte) 0);
        // One frame on, the combo reaches the slash frame that RoleManager.hit checks.
        Emu.call(leader(), "nextFrame");
    }

    @Test
    public void theMpBarFollowsManaSpentToZero() throws Exception {
        final Object leader = leader();
        int[] mana = stat(leader, "currentMana");
        byte[] potionAt = (byte[]) field(game.canvas, "settingLevels");
        int before = mana[0];
        byte mp = potionAt[3], bigMp = potionAt[4];
        // Two frames let the bar catch up with the mana before it is compared.
        game.frames(2);
        assertEquals(before, num(leader, "displayMp"));
        // auto MP potions off, as the settings allow
        potionAt[3] = potionAt[4] = 0;
        mana[0] = 0;
        try {
            // The bar may ease down over several frames, so the test waits up to 60 frames.
            game.until(() -> num(leader, "displayMp") == 0, 60);
        } finally {
            // Mana and the settings are restored even on failure, because the game is shared.
            mana[0] = before;
            potionAt[3] = mp;
            potionAt[4] = bigMp;
        }
    }

    @Test
    public void aSlashTakesTheDamageFormulaFromTheEnemy() throws Exception {
        Object leader = leader();
        Object enemy = enemy(2);
        faceOff(enemy);
        int before = stat(enemy, "currentLife")[0];
        slash();
        Emu.call(rm, "hit", leader);
        // Role.hurt: attack roll minus defence, the step's ratio (column 15), +50% on a critical,
        // then the race rule: the human hero deals 50% to a demon; at least 1.
        int defence = stat(enemy, "currentPhysDefense")[0] + stat(enemy, "currentPhysDefense")[1];
        // The short cast keeps the difference to 16 bits: anything outside -32768..32767 wraps.
        int damage = (short) (num(leader, "hitValue") - defence);
        damage = damage * num(leader, "hurtRatio") / 100;
        if ((Boolean) Emu.get(leader, "criticalHit")) {
            // Integer arithmetic throughout, e.g. 7 becomes 7 + 3 = 10.
            damage += damage * 50 / 100;
        }
        // The human-on-demon rule halves the damage, e.g. 10 becomes 5 and 7 becomes 3.
        damage = damage * 50 / 100;
        // The first step's ratio is 100, so the ratio line leaves the damage as it is.
        assertEquals(100, num(leader, "hurtRatio"));
        // A positive result means the "at least 1" floor did not decide the outcome, so the check
        // tests the formula itself.
        assertTrue("the slash hurts", damage > 0);
        assertEquals(before - damage, stat(enemy, "currentLife")[0]);
    }

    @Test
    public void theRaceRuleGives150And50Percent() throws Exception {
        byte[][] table = (byte[][]) Emu.get(rm, "roleTable");
        Object a = game.npc(0);
        Object b = game.npc(1);
        // The two NPCs' rows are swapped in below and restored afterwards.
        byte[] keptA = (byte[]) Emu.get(a, "baseData");
        byte[] keptB = (byte[]) Emu.get(b, "baseData");
        // 天啸 人 (0), 凌若依 仙 (1), 骷髅兵 魔 (2): 人克仙，仙克魔，魔克人.
        int[][] cases = {{0, 1, 150}, {1, 10, 150}, {10, 0, 150}, {1, 0, 50}, {10, 1, 50}, {0, 10, 50}, {0, 0, 100}};
        try {
            for (int[] c : cases) {
                Emu.set(a, "baseData", table[c[0]]);
                Emu.set(b, "baseData", table[c[1]]);
                // Following the message, gethurt is given the role that is hit first and the
                // attacker second.
                assertEquals("type " + c[0] + " hits type " + c[1], c[2], Emu.call(rm, "gethurt", b, a, 100));
            }
        } finally {
            Emu.set(a, "baseData", keptA);
            Emu.set(b, "baseData", keptB);
        }
    }

    @Test
    public void killsGiveExperienceAndTheLevelComesAtTheThreshold() throws Exception {
        Object attr = Emu.get(leader(), "attribute");
        assertEquals(1, num(attr, "level"));
        // Each level-1 enemy gives 1 point, counted as 100 (RoleAttribute.addExp).
        Emu.set(attr, "exp", num(attr, "needExp") - 101);
        // Enemies 0 and 1 are the two level-1 enemies. Enemy 2 is level 2 and would give a
        // different amount.
        kill(enemy(0));
        assertEquals(1, num(attr, "level"));
        assertEquals(num(attr, "needExp") - 1, num(attr, "exp"));
        kill(enemy(1));
        assertEquals(2, num(attr, "level"));
        assertEquals(99, num(attr, "exp"));
    }

    /** Leaves the enemy 1 life, slashes it and runs frames until its death action has ended. */
    static void kill(final Object enemy) throws Exception {
        faceOff(enemy);
        // With 1 life left, any slash kills, since damage is at least 1.
        stat(enemy, "currentLife")[0] = 1;
        slash();
        game.until(() -> num(enemy, "aliveState") == 0);
    }

    @Test
    public void aSkillWithoutEnoughManaDoesNotFire() throws Exception {
        Object leader = leader();
        // The leader is made idle so that only mana decides whether the skill starts.
        Emu.call(leader, "setAction", (byte) 0, (byte) 0, (byte) 0, 0, 0);
        int[] mana = stat(leader, "currentMana");
        // Skill slot 1 (key 1, the lunge) costs 10 mana.
        mana[0] = 9;
        Emu.call(leader, "attack", (byte) 1);
        assertEquals(0, num(leader, "actionState"));
        assertEquals(9, mana[0]);
        // Exactly the cost is enough. The lunge starts (action 7) and leaves 0 mana.
        mana[0] = 10;
        Emu.call(leader, "attack", (byte) 1);
        assertEquals(7, num(leader, "actionState"));
        assertEquals(0, mana[0]);
    }
}
