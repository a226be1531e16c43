package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Field combat through RoleManager, Role and RoleAttribute as a new game joins them: the game is
 * started as a player starts it (see NewGameTest) and, once the field (state 3) shows map 0 with its
 * enemies (tools/DataGen.java: 骷髅兵 level 1, 蝙蝠 level 1, 骷髅兵 level 2, in that order), it is
 * put on its pause screen (state 10, where its loop leaves the field alone) so that the test drives
 * the frames: RoleManager.Process, hitProcess, and the frame advance the drawing does
 * (Sprite.nextFrame). Hero 天啸 is human (race 0), 骷髅兵 and 蝙蝠 are demons (race 2).
 */
public class CombatTest {

    static final int FIRE = -5, RIGHT_SOFT = -7;

    static Object canvas;
    static Object rm;

    @BeforeClass
    public static void field() throws Exception {
        Emu.setUp();
        Object midlet = Emu.load(Emu.newLoader(), "src.GameMidlet").getDeclaredConstructor().newInstance();
        // the emulator paints the current MIDlet's display
        MIDletBridge.setCurrentMIDlet((MIDlet) midlet);
        canvas = Emu.get(midlet, "gameCanvas");
        waitFor(canvas, "gameState", 9);
        press(RIGHT_SOFT);
        waitFor(canvas, "gameState", 1);
        waitFor(Emu.get(canvas, "menu"), "state", 0);
        press(FIRE);
        waitFor(canvas, "gameState", 3);
        Emu.set(canvas, "gameState", (byte) 10);
        Thread.sleep(300);
        // No event or cutscene holds the field while the test fights (a cutscene ignores damage).
        Object map = Emu.get(canvas, "mapManager");
        Emu.set(map, "eventRunning", false);
        Emu.set(map, "isCutscene", false);
        rm = Emu.get(canvas, "roleManager");
    }

    static void press(int key) throws Exception {
        Emu.call(canvas, "keyPressed", key);
        Thread.sleep(200);
        Emu.call(canvas, "keyReleased", key);
    }

    static void waitFor(Object o, String field, int value) throws Exception {
        for (int i = 0; i < 400 && num(o, field) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(field, value, num(o, field));
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) Emu.get(o, field)).intValue();
    }

    static Object leader() throws Exception {
        return ((Object[]) Emu.get(rm, "players"))[0];
    }

    static Object enemy(int i) throws Exception {
        return ((Object[]) Emu.get(rm, "enemyRoles"))[i];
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
        Emu.call(leader, "setAction", (byte) 0, (byte) 0, (byte) 0, 0, 0);
        Emu.call(leader, "setFaceto", (byte) 1);
        Emu.set(leader, "frameCarry", (byte) 0);
        Emu.call(target, "setposition", num(leader, "posX") + 20, 0, num(leader, "baseY"));
        Emu.call(target, "clearallstate");
    }

    /** Fire: the leader starts its combo and reaches the frame of the first slash. */
    static void slash() throws Exception {
        Emu.call(leader(), "attack", (byte) 0);
        Emu.call(leader(), "nextFrame");
    }

    /** One field frame as the game runs it, with the frame advance of the given role. */
    static void frame(Object drawn) throws Throwable {
        handle(rm, "Process").invokeWithArguments();
        handle(rm, "hitProcess").invokeWithArguments();
        handle(drawn, "nextFrame").invokeWithArguments();
    }

    /**
     * The methods run every frame are called through method handles: after a few calls core
     * reflection defines an accessor class, which the MIDlet class loader cannot link.
     */
    static MethodHandle handle(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return MethodHandles.lookup().unreflect(m).bindTo(target);
                }
            }
        }
        throw new NoSuchMethodException(name);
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
        int damage = (short) (num(leader, "hitValue") - defence);
        damage = damage * num(leader, "hitStopY") / 100;
        if ((Boolean) Emu.get(leader, "flipped")) {
            damage += damage * 50 / 100;
        }
        damage = damage * 50 / 100;
        assertEquals(100, num(leader, "hitStopY"));
        assertTrue("the slash hurts", damage > 0);
        assertEquals(before - damage, stat(enemy, "currentLife")[0]);
    }

    @Test
    public void theRaceRuleGives150And50Percent() throws Exception {
        byte[][] table = (byte[][]) Emu.get(rm, "roleTable");
        Object a = ((Object[]) Emu.get(rm, "npcs"))[0];
        Object b = ((Object[]) Emu.get(rm, "npcs"))[1];
        byte[] keptA = (byte[]) Emu.get(a, "baseData");
        byte[] keptB = (byte[]) Emu.get(b, "baseData");
        // 天啸 人 (0), 凌若依 仙 (1), 骷髅兵 魔 (2): 人克仙，仙克魔，魔克人.
        int[][] cases = {{0, 1, 150}, {1, 10, 150}, {10, 0, 150}, {1, 0, 50}, {10, 1, 50}, {0, 10, 50}, {0, 0, 100}};
        try {
            for (int[] c : cases) {
                Emu.set(a, "baseData", table[c[0]]);
                Emu.set(b, "baseData", table[c[1]]);
                assertEquals("type " + c[0] + " hits type " + c[1], c[2], Emu.call(rm, "gethurt", b, a, 100));
            }
        } finally {
            Emu.set(a, "baseData", keptA);
            Emu.set(b, "baseData", keptB);
        }
    }

    @Test
    public void killsGiveExperienceAndTheLevelComesAtTheThreshold() throws Throwable {
        Object attr = Emu.get(leader(), "attribute");
        assertEquals(1, num(attr, "level"));
        // Each level-1 enemy gives 1 point, counted as 100 (RoleAttribute.addExp).
        Emu.set(attr, "exp", num(attr, "needExp") - 101);
        kill(enemy(0));
        assertEquals(1, num(attr, "level"));
        assertEquals(num(attr, "needExp") - 1, num(attr, "exp"));
        kill(enemy(1));
        assertEquals(2, num(attr, "level"));
        assertEquals(99, num(attr, "exp"));
    }

    /** Leaves the enemy 1 life, slashes it and runs frames until its death action has ended. */
    static void kill(Object enemy) throws Throwable {
        faceOff(enemy);
        stat(enemy, "currentLife")[0] = 1;
        slash();
        for (int i = 0; i < 300 && num(enemy, "aliveState") != 0; i++) {
            frame(enemy);
        }
        assertEquals("the enemy's death has ended", 0, num(enemy, "aliveState"));
    }

    @Test
    public void aSkillWithoutEnoughManaDoesNotFire() throws Exception {
        Object leader = leader();
        Emu.call(leader, "setAction", (byte) 0, (byte) 0, (byte) 0, 0, 0);
        int[] mana = stat(leader, "currentMana");
        // Skill slot 1 (key 1, the lunge) costs 10 mana.
        mana[0] = 9;
        Emu.call(leader, "attack", (byte) 1);
        assertEquals(0, num(leader, "actionState"));
        assertEquals(9, mana[0]);
        mana[0] = 10;
        Emu.call(leader, "attack", (byte) 1);
        assertEquals(7, num(leader, "actionState"));
        assertEquals(0, mana[0]);
    }
}
