package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field menus (issue 8): a new game is loaded into the field, then each screen is opened
 * from there with the soft keys and driven with key presses, one frame per press and release,
 * the way GameCanvas.run joins key handling, loading steps and painting.
 */
public class FieldMenuTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

    Object canvas;
    Object gl;
    Object rm;
    Class<?> control;
    Image screen;

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    /** A new game, loaded as the main menu loads it (group 1), standing in the field. */
    @Before
    public void newGame() throws Exception {
        ClassLoader loader = Emu.newLoader();
        Object midlet = Emu.load(loader, "src.GameMidlet").getDeclaredConstructor().newInstance();
        canvas = Emu.get(midlet, "gameCanvas");
        // The canvas's own loop thread would race the frames driven here.
        Emu.set(canvas, "running", false);
        Thread.sleep(300);
        control = Emu.load(loader, "src.Control");
        screen = Image.createImage(240, 320);
        for (byte id : ((byte[][]) Emu.get(canvas, "loadSequences"))[0]) {
            call(canvas, "createres", id);
        }
        call(canvas, "loadGameState", 3, 0, 1);
        for (int i = 0; i < 300 && state() != 3; i++) {
            frame();
        }
        // The opening cutscene: 0 closes the narration, fire the talk and tips.
        Object mm = Emu.get(canvas, "mapManager");
        for (int i = 0; i < 200 && ((Boolean) Emu.get(mm, "eventRunning") || state() != 3); i++) {
            press(state() == 11 ? 48 : FIRE);
        }
        assertEquals(3, state());
        assertFalse((Boolean) Emu.get(mm, "eventRunning"));
    }

    int state() throws Exception {
        return (Byte) Emu.get(canvas, "gameState");
    }

    int ui() throws Exception {
        return (Byte) Emu.get(gl, "pendingState");
    }

    /** One GameCanvas.run frame: keys, screen switch, state logic, paint. */
    void frame() throws Exception {
        gl = Emu.get(canvas, "gameLogic");
        rm = Emu.get(canvas, "roleManager");
        Object mm = Emu.get(canvas, "mapManager");
        call(control, "GetKey");
        if (!(Boolean) Emu.get(canvas, "screenSwitching")) {
            boolean tip = gl != null && (Boolean) Emu.get(gl, "dirty");
            switch (state()) {
                case 3:
                    call(tip ? gl : rm, tip ? "tishiKeyProcess" : "KeyProcess");
                    break;
                case 7:
                    call(gl, tip ? "tishiKeyProcess" : "UiKeyProcess");
                    break;
                case 6:
                    call(gl, "talkKeyProcess");
                    break;
                case 11:
                    call(gl, "asideKeyProcess");
                    break;
                case 8:
                    call(mm, "minimapKeyProcess");
                    break;
                case 17:
                    call(tip ? gl : Emu.get(canvas, "sms"), tip ? "tishiKeyProcess" : "smsKeyProcess");
                    break;
                case 18:
                    call(Emu.get(canvas, "qq"), "qqKeyAction");
                    break;
            }
        }
        call(canvas, "switchScreenProcess");
        switch (state()) {
            case 3:
                if (!(Boolean) Emu.get(canvas, "screenSwitching")) {
                    call(mm, "eventProcess");
                }
                if (state() == 3 && (Boolean) Emu.get(mm, "eventRunning")) {
                    int target = (Integer) Emu.get(mm, "eventTarget");
                    call(rm, "Process1", target);
                    call(rm, "hitProcess");
                    call(rm, "paixuProcess1", target);
                    call(Emu.get(canvas, "camera"), "eventCameraProcess");
                } else if (state() == 3) {
                    call(rm, "Process");
                    call(rm, "hitProcess");
                    call(rm, "paixuProcess");
                    call(Emu.get(canvas, "camera"), "cameraProcess");
                    if (!(Boolean) Emu.get(canvas, "screenSwitching")) {
                        call(gl, "chengjiuProcess");
                    }
                }
                break;
            case 5:
                call(canvas, "loadProcess");
                break;
            case 7:
                call(mm, "eventProcess");
                break;
        }
        try {
            call(canvas, "paint", screen.getGraphics());
        } catch (ArrayIndexOutOfBoundsException e) {
            // MicroEmulator 2.0.4's drawRGB throws for a glyph crossing the screen edge (README, host
            // limits); its display drops the rest of that frame's paint, and so does this one
        }
        Emu.set(canvas, "frameCounter", (Integer) Emu.get(canvas, "frameCounter") + 1);
    }

    /** Presses and releases a key, one frame each, and waits out a loading screen it starts. */
    void press(int... keys) throws Exception {
        for (int k : keys) {
            call(control, "keyPressed", k);
            frame();
            call(control, "keyReleased", k);
            frame();
            for (int i = 0; i < 100 && state() == 5; i++) {
                frame();
            }
        }
    }

    /** Emu.call through a method handle: plain reflection on the game's classes turns into
     *  generated accessor classes after some calls, which the MIDlet class loader cannot resolve. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length || !fits(m.getParameterTypes(), args)) {
                    continue;
                }
                m.setAccessible(true);
                MethodHandle h = MethodHandles.lookup().unreflect(m);
                Object[] all = args;
                if (!Modifier.isStatic(m.getModifiers())) {
                    all = new Object[args.length + 1];
                    all[0] = target;
                    System.arraycopy(args, 0, all, 1, args.length);
                }
                try {
                    return h.invokeWithArguments(all);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            Object a = args[i];
            if (p == int.class ? !(a instanceof Integer) : p == short.class ? !(a instanceof Short)
                    : p == byte.class ? !(a instanceof Byte) : p == boolean.class ? !(a instanceof Boolean)
                    : p.isPrimitive() || a != null && !p.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    Object attr(int player) throws Exception {
        return ((Object[]) Emu.get(rm, "roleAttributes"))[player];
    }

    int life(int player) throws Exception {
        return ((int[]) Emu.get(attr(player), "currentLife"))[0];
    }

    int itemCount(int id) throws Exception {
        return ((short[]) Emu.get(gl, "itemCounts"))[id];
    }

    /** Right soft key in the field: the role menu (ui 1); down to entry `entry`, confirm. */
    void openRoleMenu(int entry) throws Exception {
        press(RSOFT);
        assertEquals(7, state());
        assertEquals(1, ui());
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void potionFromTheBagRestoresLife() throws Exception {
        ((int[]) Emu.get(attr(0), "currentLife"))[0] = 1;
        int potions = itemCount(53);
        openRoleMenu(2);
        assertEquals(4, ui());
        // Tabs, then the grid at slot 0 (金创药 sorts first), its menu, 使用, the party list, 天啸.
        press(FIRE);
        assertEquals(53, ((short[][]) Emu.get(gl, "itemTable"))[0][0]);
        press(FIRE, FIRE, FIRE);
        assertEquals(Math.min(1 + 200, ((int[]) Emu.get(attr(0), "life"))[0]), life(0));
        assertEquals(potions - 1, itemCount(53));
        // Full life: the code's tip, and the potion stays.
        assertEquals("使用成功。", Emu.get(gl, "playerName"));
        ((int[]) Emu.get(attr(0), "currentLife"))[0] = ((int[]) Emu.get(attr(0), "life"))[0];
        press(FIRE, FIRE);
        assertEquals("生命已满，无法使用道具。", Emu.get(gl, "playerName"));
        assertEquals(potions - 1, itemCount(53));
        press(FIRE, RSOFT, RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, state());
    }

    short[] worn(int player, int slot) throws Exception {
        return ((short[][]) Emu.get(attr(player), "equipment"))[slot];
    }

    int stat(int player, String field) throws Exception {
        return ((int[]) Emu.get(attr(player), field))[0];
    }

    @Test
    public void equippingChangesAttributesAndReturnsTheOldPiece() throws Exception {
        call(gl, "addtobox", (short) 0, (short) 1);    // 修真长剑
        call(gl, "addtobox", (short) 43, (short) 1);   // 朱雀羽
        call(gl, "addtobox", (short) 44, (short) 1);   // 玉如意
        int attack = stat(0, "currentPhysAttack");
        int life = stat(0, "life");
        short[][] bonus = (short[][]) Emu.get(gl, "attrBonus");
        openRoleMenu(1);
        assertEquals(3, ui());
        // The empty weapon slot opens its list at once; confirm puts the sword on (loading group 3).
        press(FIRE, FIRE);
        assertEquals(7, state());
        assertEquals(0, worn(0, 0)[0]);
        assertEquals(attack + bonus[0][2], stat(0, "currentPhysAttack"));
        assertEquals(-1, ((short[][]) Emu.get(gl, "weaponList"))[0][0]);
        // Accessory slot: the list starts with 卸下装备, then 朱雀羽 and 玉如意.
        press(DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals(43, worn(0, 2)[0]);
        assertEquals(life + bonus[43][0], stat(0, "life"));
        // A worn piece opens 炼化/更换/返回; 更换 lists what is left: 卸下装备, 玉如意.
        press(FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals(44, worn(0, 2)[0]);
        assertEquals(life + bonus[44][0], stat(0, "life"));
        short[][] accessories = (short[][]) Emu.get(gl, "accessoryList");
        assertEquals(43, accessories[0][0]);
        assertEquals(-1, accessories[1][0]);
        press(RSOFT, RSOFT);
        assertEquals(3, state());
    }

    int qi(int race) throws Exception {
        return ((int[]) Emu.get(gl, "counters"))[race];
    }

    /** The role menu's 修为 entry (ui 14), then its entry `entry`. */
    void openXiuwei(int entry) throws Exception {
        openRoleMenu(4);
        assertEquals(14, ui());
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void talentCostsQiAndRaisesTheTalent() throws Exception {
        int attack = stat(0, "currentPhysAttack");
        int qi = qi(0);
        short[] talent = ((short[][][]) Emu.get(gl, "tianfuData"))[0][2];
        openXiuwei(0);
        assertEquals(6, ui());
        // Into the grid at talent 0, right twice to 物攻提升 (talent 2), confirm.
        press(FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(1, ((byte[]) Emu.get(attr(0), "talentLevels"))[2]);
        assertEquals(qi - talent[10], qi(0));
        assertEquals(attack + talent[12], stat(0, "currentPhysAttack"));
        press(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, state());
    }

    @Test
    public void skillGoesOnTheChosenKey() throws Exception {
        openXiuwei(1);
        assertEquals(7, ui());
        // Skill slot 0 (skill 1), its key menu 1键/3键/7键/9键: 3键.
        press(FIRE, FIRE, DOWN, FIRE);
        byte[] keys = (byte[]) Emu.get(attr(0), "keyBox");
        assertEquals(1, keys[1]);
        assertEquals(-128, keys[0]);
        press(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, state());
    }

    /** Bag, 武器 tab, the sword in slot 0, its menu, 炼化 (ui 10). */
    void openSwordRefining() throws Exception {
        openRoleMenu(2);
        press(RIGHT, FIRE, FIRE, FIRE);
        assertEquals(10, ui());
    }

    @Test
    public void refiningSpendsMaterialsAndQi() throws Exception {
        call(gl, "addtobox", (short) 0, (short) 1);
        call(gl, "addtobox", (short) 64, (short) 2);    // 玄铁, the recipe's material
        int qi = qi(0);
        int attack = ((short[][]) Emu.get(gl, "attrBonus"))[0][2];
        openSwordRefining();
        press(FIRE, FIRE);
        short[] sword = ((short[][]) Emu.get(gl, "weaponList"))[0];
        assertEquals(1, sword[1]);
        assertEquals(attack + ((short[][]) Emu.get(gl, "attrBonus"))[0][12], sword[4]);
        assertEquals(0, itemCount(64));
        assertEquals(qi - ((int[][]) Emu.get(gl, "sellPrices"))[0][1], qi(0));
        for (int i = 0; i < 100 && (Byte) Emu.get(gl, "craftState") != 2; i++) {
            frame();
        }
        press(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, state());
    }

    @Test
    public void refiningWithoutMaterialsShowsTheShortageAndSpendsNothing() throws Exception {
        call(gl, "addtobox", (short) 0, (short) 1);
        call(gl, "addyuanqi", (short) 79, -qi(0));
        openSwordRefining();
        // Materials short: the shortage box (command 5) lists 玄铁 and its qi price.
        press(FIRE);
        assertTrue((Boolean) Emu.get(gl, "commandOpen"));
        assertEquals(5, (byte) (Byte) Emu.get(gl, "commandId"));
        press(FIRE);
        assertTrue(tip(), tip().contains("气量不足。"));
        assertEquals(0, ((short[][]) Emu.get(gl, "weaponList"))[0][1]);
        assertEquals(0, qi(0));
    }

    /** The tip on screen (GameLogic.settishi), its lines joined. */
    String tip() throws Exception {
        StringBuilder b = new StringBuilder();
        if ((Boolean) Emu.get(gl, "dirty")) {
            for (String line : (String[]) Emu.get(gl, "dialogOptions")) {
                b.append(line);
            }
        }
        return b.toString();
    }

    Object player(int slot) throws Exception {
        return ((Object[]) Emu.get(rm, "players"))[slot];
    }

    @Test
    public void teamScreenChangesWhoFights() throws Exception {
        // 属性: the heroes are listed; 若依 is activated with her qi (确定激活此人物吗？).
        openRoleMenu(0);
        assertEquals(2, ui());
        int qi = qi(1);
        press(RIGHT, FIRE, FIRE);
        assertTrue((Boolean) call(rm, "isPlayerOpened", 1));
        assertEquals(qi - ((int[]) Emu.get(rm, "activateCosts"))[1], qi(1));
        press(RSOFT);
        // 队伍: the companion slot (empty), its list 休战/天啸/若依/...: 若依 (loading group 2).
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, ui());
        press(DOWN, FIRE, DOWN, DOWN, FIRE);
        assertEquals(7, state());
        assertEquals(1, ((byte[]) Emu.get(rm, "fightRoles"))[1]);
        assertEquals(1, (byte) (Byte) Emu.get(player(1), "aliveState"));
        assertEquals(1, (byte) (Byte) Emu.get(player(1), "spriteName"));
        assertTrue(Emu.get(player(1), "attribute") == attr(1));
        // The leader slot, 若依 again: she already fights, so the two slots trade places.
        Object tianxiao = player(0);
        press(UP, FIRE, DOWN, FIRE);
        assertEquals(1, ((byte[]) Emu.get(rm, "fightRoles"))[0]);
        assertEquals(0, ((byte[]) Emu.get(rm, "fightRoles"))[1]);
        assertTrue(player(1) == tianxiao);
        assertEquals(0, (byte) (Byte) Emu.get(player(0), "bodyIndex"));
        assertTrue(Emu.get(Emu.get(canvas, "camera"), "followRole") == player(0));
        press(RSOFT, RSOFT);
        assertEquals(3, state());
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    @Test
    public void sideMissionIsAcceptedAndFinishedWithItsReward() throws Exception {
        byte[] flags = (byte[]) Emu.get(gl, "missionFlags");
        // 老农 offers side mission 0 (an event's setmission): 查看/接受, 接受.
        call(gl, "setmission", (short) 0);
        assertEquals(17, ui());
        press(FIRE, DOWN, FIRE);
        assertEquals(3, state());
        assertEquals(1, flags[0]);
        // Three 极上草药 complete it; the mission list shows it on the side tab.
        call(gl, "addtobox", (short) 75, (short) 3);
        assertEquals(2, flags[0]);
        openRoleMenu(5);
        assertEquals(9, ui());
        press(RIGHT);
        assertEquals(1, (int) (Integer) Emu.get(gl, "missionCount"));
        press(RSOFT, RSOFT);
        assertEquals(3, state());
        // Handing in (postmission, ui 12): the reward 九天寒铁 x20, the herbs are taken.
        call(gl, "postmission", 0);
        assertEquals(12, ui());
        press(FIRE);
        assertEquals(3, state());
        assertEquals(20, itemCount(65));
        assertEquals(0, itemCount(75));
        assertEquals(3, flags[0]);
    }

    @Test
    public void achievementRewardIsClaimedOnce() throws Exception {
        // One refining (statistic 2) reaches 炼化学徒 (achievement 7) in the field.
        call(gl, "checktongji", (byte) 2, 1);
        frame();
        assertTrue((Boolean) call(gl, "ischengjiudacheng", 7));
        // 地图 menu (ui 19), 成就 (ui 20), down to row 7, the reward view, claim: 玄铁 x10.
        openRoleMenu(6);
        assertEquals(19, ui());
        press(DOWN, FIRE);
        assertEquals(20, ui());
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(10, itemCount(64));
        assertTrue((Boolean) call(gl, "ischengjiujiangli", 7));
        assertTrue(tip(), tip().contains("奖励道具已经放入背包中。"));
        // A second claim gives nothing.
        press(FIRE, FIRE, FIRE);
        assertEquals(10, itemCount(64));
    }
}
