package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field menus: a new game stands in the field (GameRun.inField), then each screen is
 * opened from there with the soft keys and driven with key presses.
 */
public class FieldMenuTest {

    static final int UP = GameRun.UP, DOWN = GameRun.DOWN, RIGHT = GameRun.RIGHT, FIRE = GameRun.FIRE,
            RSOFT = GameRun.SOFT_RIGHT;

    /**
     * A new game for every test, so nothing one test changes reaches another.
     */
    GameRun game;
    Object gl;
    Object rm;

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @Before
    public void newGame() throws Exception {
        game = GameRun.inField();
        gl = game.gameLogic();
        rm = game.roleManager();
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /** Right soft key in the field: the role menu (ui 1); down to entry `entry`, confirm. */
    void openRoleMenu(int entry) throws Exception {
        game.key(RSOFT);
        assertEquals(7, game.gameState());
        assertEquals(1, game.ui());
        choose(entry);
    }

    /** Down to entry `entry` of the open list, confirm. */
    void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            game.key(DOWN);
        }
        game.key(FIRE);
    }

    @Test
    public void potionFromTheBagRestoresLife() throws Exception {
        ((int[]) Emu.get(game.attr(0), "currentLife"))[0] = 1;
        int potions = game.itemCount(53);
        openRoleMenu(2);
        assertEquals(4, game.ui());
        // Tabs, then the grid at slot 0 (金创药 sorts first), its menu, 使用, the party list, 天啸.
        game.keys(FIRE);
        assertEquals(53, ((short[][]) Emu.get(gl, "itemTable"))[0][0]);
        game.keys(FIRE, FIRE, FIRE);
        assertEquals(Math.min(1 + 200, stat(0, "life")), stat(0, "currentLife"));
        assertEquals(potions - 1, game.itemCount(53));
        // Full life: the code's tip, and the potion stays.
        assertEquals("使用成功。", Emu.get(gl, "useItemMessage"));
        ((int[]) Emu.get(game.attr(0), "currentLife"))[0] = ((int[]) Emu.get(game.attr(0), "life"))[0];
        game.keys(FIRE, FIRE);
        assertEquals("生命已满，无法使用道具。", Emu.get(gl, "useItemMessage"));
        assertEquals(potions - 1, game.itemCount(53));
        // One FIRE closes the tip, then the right soft key backs out screen by screen to the field
        // (state 3).
        game.keys(FIRE, RSOFT, RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, game.gameState());
    }

    short[] worn(int player, int slot) throws Exception {
        return ((short[][]) Emu.get(game.attr(player), "equipment"))[slot];
    }

    int stat(int player, String field) throws Exception {
        return ((int[]) Emu.get(game.attr(player), field))[0];
    }

    @Test
    public void equippingChangesAttributesAndReturnsTheOldPiece() throws Exception {
        // The arguments are item id, then count.
        Emu.call(gl, "addtobox", (short) 0, (short) 1);    // 修真长剑
        Emu.call(gl, "addtobox", (short) 43, (short) 1);   // 朱雀羽
        Emu.call(gl, "addtobox", (short) 44, (short) 1);   // 玉如意
        int attack = stat(0, "currentPhysAttack");
        int life = stat(0, "life");
        short[][] bonus = (short[][]) Emu.get(gl, "attrBonus");
        openRoleMenu(1);
        assertEquals(3, game.ui());
        // The empty weapon slot opens its list at once; confirm puts the sword on (loading group 3).
        game.keys(FIRE, FIRE);
        assertEquals(7, game.gameState());
        assertEquals(0, worn(0, 0)[0]);
        // Column 2 of attrBonus is the attack bonus. Column 0, used below, is life.
        assertEquals(attack + bonus[0][2], stat(0, "currentPhysAttack"));
        // The sword leaves the weapon list, and -1 ends the list.
        assertEquals(-1, ((short[][]) Emu.get(gl, "weaponList"))[0][0]);
        // Accessory slot: the list starts with 卸下装备, then 朱雀羽 and 玉如意.
        game.keys(DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals(43, worn(0, 2)[0]);
        assertEquals(life + bonus[43][0], stat(0, "life"));
        // A worn piece opens 炼化/更换/返回; 更换 lists what is left: 卸下装备, 玉如意.
        game.keys(FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals(44, worn(0, 2)[0]);
        // Only the new piece's bonus counts: 43's is taken off when 44 goes on.
        assertEquals(life + bonus[44][0], stat(0, "life"));
        short[][] accessories = (short[][]) Emu.get(gl, "accessoryList");
        // The removed piece returns to the list, ahead of the -1 end mark.
        assertEquals(43, accessories[0][0]);
        assertEquals(-1, accessories[1][0]);
        game.keys(RSOFT, RSOFT);
        assertEquals(3, game.gameState());
    }

    int qi(int race) throws Exception {
        return ((int[]) Emu.get(gl, "currencyBalances"))[race];
    }

    /** The role menu's 修为 entry (ui 14), then its entry `entry`. */
    void openXiuwei(int entry) throws Exception {
        openRoleMenu(4);
        assertEquals(14, game.ui());
        choose(entry);
    }

    @Test
    public void talentCostsQiAndRaisesTheTalent() throws Exception {
        int attack = stat(0, "currentPhysAttack");
        int qi = qi(0);
        // For this talent, column 10 is its qi cost and column 12 its attack gain.
        short[] talent = ((short[][][]) Emu.get(gl, "tianfuData"))[0][2];
        openXiuwei(0);
        assertEquals(6, game.ui());
        // Into the grid at talent 0, right twice to 物攻提升 (talent 2), confirm.
        game.keys(FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(1, ((byte[]) Emu.get(game.attr(0), "talentLevels"))[2]);
        assertEquals(qi - talent[10], qi(0));
        assertEquals(attack + talent[12], stat(0, "currentPhysAttack"));
        game.keys(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, game.gameState());
    }

    @Test
    public void skillGoesOnTheChosenKey() throws Exception {
        openXiuwei(1);
        assertEquals(7, game.ui());
        // Skill slot 0 (skill 1), its key menu 1键/3键/7键/9键: 3键.
        game.keys(FIRE, FIRE, DOWN, FIRE);
        byte[] keys = (byte[]) Emu.get(game.attr(0), "keyBox");
        assertEquals(1, keys[1]);
        // Only 3键 (index 1) takes the skill. 1键 keeps -128.
        assertEquals(-128, keys[0]);
        game.keys(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, game.gameState());
    }

    /** Bag, 武器 tab, the sword in slot 0, its menu, 炼化 (ui 10). */
    void openSwordRefining() throws Exception {
        openRoleMenu(2);
        game.keys(RIGHT, FIRE, FIRE, FIRE);
        assertEquals(10, game.ui());
    }

    @Test
    public void refiningSpendsMaterialsAndQi() throws Exception {
        Emu.call(gl, "addtobox", (short) 0, (short) 1);
        Emu.call(gl, "addtobox", (short) 64, (short) 2);    // 玄铁, the recipe's material
        int qi = qi(0);
        int attack = ((short[][]) Emu.get(gl, "attrBonus"))[0][2];
        openSwordRefining();
        game.keys(FIRE, FIRE);
        short[] sword = ((short[][]) Emu.get(gl, "weaponList"))[0];
        // Refining raises the level in column 1 to 1, and adds column 12 of the bonus to the
        // attack in column 4.
        assertEquals(1, sword[1]);
        assertEquals(attack + ((short[][]) Emu.get(gl, "attrBonus"))[0][12], sword[4]);
        assertEquals(0, game.itemCount(64));
        // The qi price is column 1 of sellPrices row 0.
        assertEquals(qi - ((int[][]) Emu.get(gl, "sellPrices"))[0][1], qi(0));
        // The test waits until the refining has finished (craftState 2) before backing out.
        game.until(() -> (Byte) GameRun.field(gl, "craftState") == 2);
        game.keys(RSOFT, RSOFT, RSOFT, RSOFT);
        assertEquals(3, game.gameState());
    }

    @Test
    public void refiningWithoutMaterialsShowsTheShortageAndSpendsNothing() throws Exception {
        Emu.call(gl, "addtobox", (short) 0, (short) 1);
        // This drains qi balance 0 to zero.
        Emu.call(gl, "addyuanqi", (short) 79, -qi(0));
        openSwordRefining();
        // Materials short: the shortage box (command 5) lists 玄铁 and its qi price.
        game.keys(FIRE);
        assertTrue((Boolean) Emu.get(gl, "commandOpen"));
        assertEquals(5, (byte) (Byte) Emu.get(gl, "commandId"));
        // Confirming with no qi shows the shortage tip. The refine level and qi stay at 0.
        game.keys(FIRE);
        assertTrue(tip(), tip().contains("气量不足。"));
        assertEquals(0, ((short[][]) Emu.get(gl, "weaponList"))[0][1]);
        assertEquals(0, qi(0));
    }

    /** The tip on screen (GameLogic.settishi), its lines joined. */
    String tip() throws Exception {
        StringBuilder b = new StringBuilder();
        // Without a dirty tip the result is the empty string.
        if ((Boolean) Emu.get(gl, "dirty")) {
            for (String line : (String[]) Emu.get(gl, "tishiLines")) {
                b.append(line);
            }
        }
        return b.toString();
    }

    @Test
    public void teamScreenChangesWhoFights() throws Exception {
        // 属性: the heroes are listed; 若依 is activated with her qi (确定激活此人物吗？).
        openRoleMenu(0);
        assertEquals(2, game.ui());
        int qi = qi(1);
        game.keys(RIGHT, FIRE, FIRE);
        assertTrue((Boolean) Emu.call(rm, "isPlayerOpened", 1));
        // The activation is paid from qi balance 1, at the price in activateCosts[1].
        assertEquals(qi - ((int[]) Emu.get(rm, "activateCosts"))[1], qi(1));
        game.keys(RSOFT);
        // 队伍: the companion slot (empty), its list 休战/天啸/若依/...: 若依 (loading group 2).
        game.keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(5, game.ui());
        game.keys(DOWN, FIRE, DOWN, DOWN, FIRE);
        assertEquals(7, game.gameState());
        assertEquals(1, ((byte[]) Emu.get(rm, "fightRoles"))[1]);
        assertEquals(1, (byte) (Byte) Emu.get(game.player(1), "aliveState"));
        assertEquals(1, (byte) (Byte) Emu.get(game.player(1), "spriteName"));
        // The fighting role uses the same attribute object as the menu, not a copy.
        assertTrue(Emu.get(game.player(1), "attribute") == game.attr(1));
        // The leader slot, 若依 again: she already fights, so the two slots trade places.
        Object tianxiao = game.player(0);
        // Choosing a hero who already fights swaps the two slots instead of adding her twice.
        game.keys(UP, FIRE, DOWN, FIRE);
        assertEquals(1, ((byte[]) Emu.get(rm, "fightRoles"))[0]);
        assertEquals(0, ((byte[]) Emu.get(rm, "fightRoles"))[1]);
        assertTrue(game.player(1) == tianxiao);
        assertEquals(0, (byte) (Byte) Emu.get(game.player(0), "bodyIndex"));
        // The camera switches to the new leader.
        assertTrue(Emu.get(Emu.get(game.canvas, "camera"), "followRole") == game.player(0));
        game.keys(RSOFT, RSOFT);
        assertEquals(3, game.gameState());
        game.frames(20);
    }

    @Test
    public void sideMissionIsAcceptedAndFinishedWithItsReward() throws Exception {
        byte[] flags = (byte[]) Emu.get(gl, "missionFlags");
        // 老农 offers side mission 0 (an event's setmission): 查看/接受, 接受.
        Emu.call(gl, "setmission", (short) 0);
        assertEquals(17, game.ui());
        game.keys(FIRE, DOWN, FIRE);
        assertEquals(3, game.gameState());
        // The mission flag goes 1 on accepting, 2 once the items are held and 3 after handing in.
        assertEquals(1, flags[0]);
        // Three 极上草药 complete it; the mission list shows it on the side tab.
        Emu.call(gl, "addtobox", (short) 75, (short) 3);
        assertEquals(2, flags[0]);
        openRoleMenu(5);
        assertEquals(9, game.ui());
        game.keys(RIGHT);
        assertEquals(1, (int) (Integer) Emu.get(gl, "missionCount"));
        game.keys(RSOFT, RSOFT);
        assertEquals(3, game.gameState());
        // Handing in (postmission, ui 12): the reward 九天寒铁 x20, the herbs are taken.
        Emu.call(gl, "postmission", 0);
        assertEquals(12, game.ui());
        game.keys(FIRE);
        assertEquals(3, game.gameState());
        assertEquals(20, game.itemCount(65));
        assertEquals(0, game.itemCount(75));
        assertEquals(3, flags[0]);
    }

    @Test
    public void achievementRewardIsClaimedOnce() throws Exception {
        // One refining (statistic 2) reaches 炼化学徒 (achievement 7) in the field.
        Emu.call(gl, "checktongji", (byte) 2, 1);
        // One frame lets the field check the statistic against the achievements.
        game.step();
        assertTrue((Boolean) Emu.call(gl, "ischengjiudacheng", 7));
        // 地图 menu (ui 19), 成就 (ui 20), down to row 7, the reward view, claim: 玄铁 x10.
        openRoleMenu(6);
        assertEquals(19, game.ui());
        game.keys(DOWN, FIRE);
        assertEquals(20, game.ui());
        // Seven DOWNs reach row 7, then FIRE opens the reward view and FIRE claims it.
        game.keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertEquals(10, game.itemCount(64));
        assertTrue((Boolean) Emu.call(gl, "ischengjiujiangli", 7));
        assertTrue(tip(), tip().contains("奖励道具已经放入背包中。"));
        // A second claim gives nothing.
        game.keys(FIRE, FIRE, FIRE);
        assertEquals(10, game.itemCount(64));
    }
}
