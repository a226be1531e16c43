/*
 * DataGen: writes the game's data files under src/main/resources, so that they can be made again.
 *
 * Run from the repository root with JDK 17 (single-file source launch, nothing to compile first):
 *
 *     java tools/DataGen.java
 *
 * It needs the Debian packages fonts-wqy-zenhei and fonts-dejavu-core
 * (apt-get update && apt-get install -y fonts-wqy-zenhei fonts-dejavu-core) for the 12 px bitmap font,
 * see FONT_PACKAGE/FONT_FILE and ASCII_FONT_PACKAGE/ASCII_FONT_FILE below. Output is deterministic: running it
 * twice gives the same bytes.
 *
 * What it writes, one method per file or group (the binary layouts are those of src/Util.java):
 *   - act files (Util.readActData): loading, ui, menu, effect, popnum, state, batternum, face, itemicon,
 *     missionicon, door0/1, chest, minimapicon, role<type>;
 *   - tables (Util.readXls*): everything GameLogic.readData/initmission, MapManager.readminimapdata and
 *     RoleManager.initdata read, and the role action data (Util.readRoleData);
 *   - images (PNG): placeholders sized to cover every module rect their act file cuts; a few (logo,
 *     loading bar, menu, the menu's soft-key label) carry plain drawn text/shapes so the start is readable;
 *   - music: minimal Standard MIDI Files /data/0.m .. /data/8.m (one per GameData 音乐_* id);
 *   - the font /data/hzk12.data + /data/hzk12index.data, last, with a glyph for all ASCII and for every
 *     non-ASCII character in the string and char literals of src/main/java/src/*.java and in every string
 *     this generator writes into a table.
 *
 * Later data (maps, events, roles, ...) is meant to be added here as more methods called from main().
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class DataGen {

    /** Where the 12 px font comes from: Debian packages and files. The 12x12 glyphs (every character >= 128)
     *  are the embedded 12 px bitmaps of the "Sharp" face of WenQuanYi Zen Hei; the 6x12 ASCII glyphs are
     *  DejaVu Sans Mono at 10 px (6 px advance), drawn without anti-aliasing. */
    static final String FONT_PACKAGE = "fonts-wqy-zenhei";
    static final String FONT_FILE = "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc";
    static final String WIDE_FACE = "WenQuanYi Zen Hei Sharp";
    static final String ASCII_FONT_PACKAGE = "fonts-dejavu-core";
    static final String ASCII_FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";
    static final float ASCII_SIZE = 10f;
    /** Baseline row inside the 12-row cell, for both glyph kinds. */
    static final int BASELINE = 10;

    static final File RES = new File("src/main/resources");
    static final File SRC = new File("src/main/java/src");

    /** Every character written into a table (readUTF strings); they all get a glyph. */
    static final TreeSet<Character> tableChars = new TreeSet<>();

    /**
     * Order matters. Glyphs.init comes before the first drawText (logo). Every table and image
     * that adds to tableChars is written before font(). checkActs runs after the last PNG, because
     * writeAct only queues its check and several images are written after their act file.
     */
    public static void main(String[] args) throws Exception {
        // Set before any AWT class is touched, so fonts and images work with no display attached.
        System.setProperty("java.awt.headless", "true");
        // RES and SRC are relative paths, so the working directory has to be the repository root;
        // font() also scans SRC for literals.
        if (!SRC.isDirectory()) {
            throw new IllegalStateException("run from the repository root: java tools/DataGen.java");
        }
        // Fonts first: logo() and most image methods draw text through Glyphs.
        Glyphs.init();

        // ---- GameCanvas constructor: logo, loading ----
        logo();
        loading();
        // ---- loading group 0 (GameCanvas.loadSequences[0]) ----
        minimap();          // 2  MapManager.readminimapdata
        ui();               // 99 initUi
        menu();             // 97 Menu.initMenu / initTuijian
        tables();           // 15 GameLogic.readData (+ initmission)
        itemIcons();        // 25 initItem (itemicon + missionicon)
        face();             // 26 initface
        effect();           // 13 initEffect
        popnum();           // 14 initpopnum (popnum, state, batternum)
        doorsAndChest();    // 24 initDoorImage / initChestImage
        roleTables();       // 9  RoleManager.initdata
        roledrop();         // 9  RoleManager.initdata (drops of the fighters)
        roleArt();          // 36 RoleManager.createzhaohuanshoures (and every other role type)
        firstArea();        // new game (group 1): 11 readMapsdata/readEventsdata, 42 getMapImage
        shootArea();        // map 4 of area 0: the shoot-mode map, by map 1's door 1
        secondArea();       // area 1 (groups 6, 7), reached from the world map
        wholeMap();         // map 86 (group 5: 4 readMapdata/readEventdata, 28 loadWholeMapRes)
        weatherArt();       // 11 initWeather (area 1's map 2 snows)
        eventArt();         // talk heads and narration pictures of the first area's events
        music();            // 95 -> /data/3.m after loading
        // After every PNG is written: the checks read the image sizes back from disk.
        checkActs();
        // ---- font last: it covers the strings written above ----
        font();
        System.out.println("DataGen: wrote " + written + " files under " + RES + " (font from Debian packages "
                + FONT_PACKAGE + " " + FONT_FILE + " and " + ASCII_FONT_PACKAGE + " " + ASCII_FONT_FILE + ")");
    }

    // =====================================================================================
    // GameData names (copied from src/GameData.java constants, in id order)
    // =====================================================================================

    /** Item ids 0..85 (GameData item constants, GameLogic.itemTypes); row 86 is spare. */
    static final String[] ITEM_NAMES = {
        "修真长剑", "天罡", "寒冰", "轩辕", "火麟", "七星", "灭神", "诛仙", "镇妖鞭", "九天鞭", "寒星鞭", "伏魔鞭",
        "炎龙鞭", "绝神鞭", "冰凝珠", "泣血珠", "炎狱珠", "通天珠", "混元珠", "魔掌", "灭魂掌", "魔帝掌",
        "蚩尤掌", "道袍", "寒极甲", "帝圣衣", "炎龙战袍", "天尊斗气", "红弗", "冰火绫", "禁魔衫", "妖狐炎裳",
        "女娲之护", "冰凝裙", "白玉裙", "重生仙羽", "紫霞仙衣", "混元天裙", "魔铠", "灭魂铠", "魔龙铠", "灭神重铠",
        "蚩尤战魂", "朱雀羽", "玉如意", "巨灵珠", "战神手甲", "封魔佛珠", "番天印", "妖星眼", "炎兽齿", "魔尊鼎", "女娲印",
        "金创药", "仙桃", "回气丹", "元气丹", "乾坤丹", "仙露", "生命之源", "物攻之源", "法攻之源", "物防之源", "法防之源",
        "玄铁", "九天寒铁", "恒金土", "魔龙骨", "天极石", "女娲碎石", "红炎之泪", "巨猿之角", "混沌之牙", "美丽仙石",
        "女孩肚兜", "极上草药", "魔兵头盔", "先知之眼", "魔刃碎片", "灵气", "仙气", "魔气", "召唤兽朱厌",
        "召唤兽饕餮", "召唤兽凤凰", "宝箱", "神秘宝箱"};

    /** Role types 0..35 (GameData), with the heroes' names as the game's texts spell them. */
    static final String[] ROLE_NAMES = {
        "天啸", "若依", "紫霜", "霸王", "弑神", "魔姬", "灭世", "太上天君", "修仙士", "仙女", "骷髅兵", "恶灵战士",
        "恶灵法师", "石头", "符咒", "旗子", "仙界近卫", "常青", "狰", "蝙蝠", "饕餮", "朱厌", "凤凰", "仙剑", "魔刀",
        "将军", "美女", "老农", "道士", "魔物", "存档点", "诛仙剑", "灭神剑", "公共特效", "掉落道具", "状态特效"};

    /** Statistics 0..16 (GameData 游戏时间..开启人物). */
    static final String[] STAT_NAMES = {
        "游戏时间", "支线任务", "炼化次数", "杀敌数", "杀首领数", "最多灵气", "最多仙气", "最多魔气", "天啸武器",
        "若依武器", "紫霜武器", "霸王武器", "天啸等级", "若依等级", "紫霜等级", "霸王等级", "开启人物"};

    /** Achievements 0..30 (GameData 初入江湖..三界之王). */
    static final String[] ACHIEVEMENT_NAMES = {
        "初入江湖", "百妖杀", "破千军", "万夫莫敌", "除魔斗士", "伏魔仙侠", "诛仙之神", "炼化学徒", "炼化师", "炼化玄宗",
        "万物之灵", "仙风道骨", "天魔降临", "欢迎到来", "渐入佳境", "雷霆粉丝", "天上人间", "朱厌怒吼", "饕餮降世",
        "凤凰之魂", "大召唤师", "灵仙剑圣", "玄女掌门", "天宫仙女", "魔界斗神", "天啸奥义", "女娲之石", "仙女下凡",
        "霸王传说", "完美主义", "三界之王"};

    /** Talents of the four heroes, 14 each (GameData 天啸_/若依_/云霜_/霸王_ constants; gaps filled). */
    static final String[][] TALENT_NAMES = {
        {"剑术", "腾云术", "物攻提升", "生命提升", "飞剑术", "爆击强化", "穿云剑", "气力提升", "气力强化", "物防提升",
         "剑气波", "剑盾术", "剑盾强化", "剑气专精"},
        {"治愈术", "降魔术", "破除魔防", "气力提升", "物攻提升", "沐浴术", "诅咒术", "诅咒强化", "治疗强化", "气力强化",
         "鼓舞术", "士气向上", "禁魔术", "禁魔强化"},
        {"爆炎术", "冰雨术", "冰系专精", "火系专精", "三昧真火", "火系精通", "魔防提升", "土生术", "土系专精", "雷光术",
         "气力提升", "雷系专精", "落雷术", "雷系精通"},
        {"狂怒嘲讽", "泰山压顶", "生命提升", "气力提升", "物攻提升", "铁臂盾墙", "御盾强化", "烈焰鬼爪", "爆击强化", "物防提升",
         "气力强化", "生命强化", "魔王庇护", "霸王之怒"}};

    /** Skill slots 0..6 of the four heroes (slot 0 is the plain attack). */
    static final String[][] SKILL_NAMES = {
        {"普通攻击", "腾云术", "飞剑术", "穿云剑", "剑气波", "剑盾术", "万剑诀"},
        {"普通攻击", "治愈术", "降魔术", "沐浴术", "诅咒术", "鼓舞术", "禁魔术"},
        {"普通攻击", "爆炎术", "冰雨术", "三昧真火", "土生术", "雷光术", "落雷术"},
        {"普通攻击", "狂怒嘲讽", "泰山压顶", "铁臂盾墙", "烈焰鬼爪", "魔王庇护", "霸王怒击"}};

    /** Areas (the places the help text and the music names mention). */
    static final String[] AREA_NAMES = {"仙界", "天君殿", "修仙台", "玄女门", "异兽森林", "云霜岛", "烈焰之地", "魔界"};

    // =====================================================================================
    // Tables read by GameLogic.readData / initmission
    // =====================================================================================

    static void tables() throws IOException {
        iteminfo();
        // Each row is {name, before + name + after}, e.g. statistic 0 gives {游戏时间, 统计：游戏时间。}.
        nameInfo("/data/tongjiinfo.data", STAT_NAMES, "统计：", "。");
        nameInfo("/data/chengjiuinfo.data", ACHIEVEMENT_NAMES, "成就：", "。");
        zhuangbeidata();
        zhuangbeicailiao();
        zhuangbeiqi();
        itemdata();
        tianfudata();
        jinengdata();
        zuhejidata();
        zhaohuanshoudata();
        tianfuinfo();
        jinenginfo();
        zuhejiinfo();
        zhaohuanshouinfo();
        nameInfo("/data/roleinfo.data", ROLE_NAMES, "", "。");
        nameInfo("/data/areainfo.data", AREA_NAMES, "来到了", "。");
        missions();
    }

    /** Item category by id, following GameData's id ranges. */
    static int itemCategory(int id) {
        // Upper bounds are inclusive: 0..22 weapons, 23..42 armour, 43..52 accessories, 53..63
        // recovery and boosts, 64..69 materials, 70..78 quest items, 79..81 qi, 82..84 summons
        // (8). Only ids above 84 give 7.
        if (id <= 22) return 0;      // weapons
        if (id <= 42) return 1;      // armour
        if (id <= 52) return 2;      // accessories
        if (id <= 63) return 3;      // recovery / boosts
        if (id <= 69) return 4;      // materials
        if (id <= 78) return 5;      // quest items
        if (id <= 81) return 6;      // qi
        if (id <= 84) return 8;      // summons
        return 7;                    // chest
    }

    /**
     * Categories 0..2 (ids 0..52); zhuangbeicailiao and zhuangbeiqi give a cost only to these.
     */
    static boolean isEquipment(int id) {
        return id <= 52;
    }

    /** iteminfo: String[87][2] = name, description. */
    static void iteminfo() throws IOException {
        // One row per ITEM_NAMES entry (87, ids 0..86), each {name, description}.
        String[][] t = new String[ITEM_NAMES.length][2];
        for (int i = 0; i < t.length; i++) {
            String n = ITEM_NAMES[i];
            t[i][0] = n;
            switch (itemCategory(i)) {
                case 0: t[i][1] = n + "：一件兵器，装备后提升攻击。"; break;
                case 1: t[i][1] = n + "：一件护甲，装备后提升防御。"; break;
                case 2: t[i][1] = n + "：一件饰品，带有特殊的效果。"; break;
                // Ids 53..58 are recovery items, 59..63 permanent boosts.
                case 3: t[i][1] = i <= 58 ? n + "：恢复生命或气力的药品。" : n + "：服用后永久提升能力。"; break;
                case 4: t[i][1] = n + "：强化装备所需的材料。"; break;
                case 5: t[i][1] = n + "：任务所需的物品。"; break;
                case 6: t[i][1] = n + "：修炼天赋所需。"; break;
                // Cuts the 3-character prefix 召唤兽, e.g. 召唤兽朱厌 gives 可以召唤朱厌参加战斗。. A summon name
                // shorter than 3 characters would throw StringIndexOutOfBoundsException.
                case 8: t[i][1] = "可以召唤" + n.substring(3) + "参加战斗。"; break;
                default: t[i][1] = n + "：打开后可获得道具。"; break;
            }
        }
        write2DUTF("/data/iteminfo.data", t);
    }

    /**
     * String[names][2] = name, before + name + after: tongjiinfo (17 statistics), chengjiuinfo (no
     * more than 31 achievements), roleinfo (36, by role type), areainfo (by MapManager's area id,
     * see minimap()).
     */
    static void nameInfo(String path, String[] names, String before, String after) throws IOException {
        String[][] t = new String[names.length][2];
        for (int i = 0; i < t.length; i++) {
            t[i][0] = names[i];
            t[i][1] = before + names[i] + after;
        }
        write2DUTF(path, t);
    }

    /**
     * zhuangbeidata: short[87][21]. Columns 0..9 base stats (生命,气力,物攻,法攻,爆击,物防,冰防,火防,雷防,土防),
     * 10..19 the gain per refine level, 20 the level needed.
     */
    static void zhuangbeidata() throws IOException {
        short[][] t = new short[ITEM_NAMES.length][21];
        for (int i = 0; i < t.length; i++) {
            int[] base = new int[10];
            int tier;
            switch (itemCategory(i)) {
                case 0:
                    // Worked: 九天鞭 (id 9) is tier 1, attack 10 + 10 = 20; 炎狱珠 (id 16) is bead tier
                    // 2, magic attack 12 + 20 = 32.
                    tier = weaponTier(i);
                    if (i >= 14 && i <= 18) {
                        base[3] = 12 + 10 * tier;         // beads: magic attack
                    } else {
                        base[2] = 10 + 10 * tier;         // swords, whips, palms: attack
                    }
                    break;
                case 1:
                    // Armour tiers repeat every 5 ids: 23..27 are tiers 0..4 and 28 starts again
                    // at 0. Tier 4 gives 物防 30 and 10 in each elemental defence.
                    tier = (i - 23) % 5;
                    base[5] = 6 + 6 * tier;
                    base[6] = base[7] = base[8] = base[9] = 2 + 2 * tier;
                    break;
                case 2:
                    // Two accessories per tier: 43 and 44 are tier 0 (生命 50, 爆击 1), up to 51 and
                    // 52 at tier 4 (生命 250, 爆击 5).
                    tier = (i - 43) / 2;
                    base[0] = 50 + 50 * tier;
                    base[4] = 1 + tier;
                    break;
                default:
                    // Items above id 52 keep an all-zero row, level needed included.
                    continue;
            }
            for (int k = 0; k < 10; k++) {
                t[i][k] = (short) base[k];
                // Per-level gain is a tenth of the base stat, at least 1, and 0 where the base is
                // 0: base 20 gives 2, base 6 gives 1.
                t[i][10 + k] = (short) (base[k] == 0 ? 0 : Math.max(1, base[k] / 10));
            }
            // Level needed rises 10 per tier: tier 0 needs 1, tier 4 needs 41.
            t[i][20] = (short) (1 + 10 * tier);
        }
        write2DShort("/data/zhuangbeidata.data", t);
    }

    /** Tier 0.. of a weapon inside its family (swords 0..7, whips 8..13, beads 14..18, palms 19..22). */
    static int weaponTier(int i) {
        // Family offsets must match itemCategory's weapon range and the bead test (14..18) in
        // zhuangbeidata.
        if (i <= 7) return i;
        if (i <= 13) return i - 8;
        if (i <= 18) return i - 14;
        return i - 19;
    }

    /** zhuangbeicailiao: short[87][8] = (item id, count) x2 to refine, then x2 to forge; id -1 = unused pair. */
    static void zhuangbeicailiao() throws IOException {
        short[][] t = new short[ITEM_NAMES.length][];
        for (int i = 0; i < t.length; i++) {
            if (isEquipment(i)) {
                t[i] = new short[]{64, 2, -1, 0, 65, 1, -1, 0};   // 玄铁 x2 to refine, 九天寒铁 x1 to forge
            } else {
                // Non-equipment rows still carry all 8 columns, because write2DShort rejects
                // ragged tables.
                t[i] = new short[]{-1, 0, -1, 0, -1, 0, -1, 0};
            }
        }
        write2DShort("/data/zhuangbeicailiao.data", t);
    }

    /** zhuangbeiqi: int[87][2] = qi item id (79..81), amount. */
    static void zhuangbeiqi() throws IOException {
        int[][] t = new int[ITEM_NAMES.length][];
        for (int i = 0; i < t.length; i++) {
            // Every row names qi item 79; only equipment has a nonzero amount.
            t[i] = new int[]{79, isEquipment(i) ? 20 : 0};
        }
        write2DInt("/data/zhuangbeiqi.data", t);
    }

    /** itemdata: int[87][3] = currency item id (79..81), buy price, sell price. */
    static void itemdata() throws IOException {
        int[][] t = new int[ITEM_NAMES.length][];
        for (int i = 0; i < t.length; i++) {
            int buy;
            switch (itemCategory(i)) {
                // Worked: 天罡 (id 1, tier 1) costs 200 + 150 = 350 and sells for 175; id 55 costs
                // 20 + 40 = 60.
                case 0: buy = 200 + 150 * weaponTier(i); break;
                case 1: buy = 150 + 100 * ((i - 23) % 5); break;
                case 2: buy = 500 + 200 * ((i - 43) / 2); break;
                case 3: buy = i <= 58 ? 20 + 20 * (i - 53) : 500; break;
                case 4: buy = 50 + 50 * (i - 64); break;
                case 8: buy = 2000; break;
                // Quest items, qi and chests (categories 5..7) get price 0.
                default: buy = 0; break;
            }
            // The sell price is half the buy price, rounded down by integer division.
            t[i] = new int[]{79, buy, buy / 2};
        }
        write2DInt("/data/itemdata.data", t);
    }

    /**
     * tianfudata: short[4][14][26], one talent table per hero. Talents sit on a 3-column grid (row = i/3,
     * column = i%3). Columns: 0 max level, 1 prerequisite talent, 2 prerequisite level (0 = none), 3 row,
     * 4 column, 5..8 cursor target up/down/left/right, 9 unused, 10 qi cost, 11 effect key (6 = skill, no
     * stat), 12..16 values, 17..24 flags, 25 hero level needed.
     */
    static void tianfudata() throws IOException {
        short[][][] t = new short[4][14][26];
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < 14; i++) {
                short[] c = t[r][i];
                // 14 talents on a 3-column grid: rows 0..3 hold three each, row 4 only talents 12
                // and 13.
                int row = i / 3, col = i % 3;
                c[0] = 3;
                // Each talent names the previous one; talent 0 names 0. Column 2 stays 0 for every
                // talent.
                c[1] = (short) (i == 0 ? 0 : i - 1);
                c[2] = 0;
                c[3] = (short) row;
                c[4] = (short) col;
                // A move that would leave the grid keeps the cursor on the same talent. For
                // example, talent 11 down stays 11 because 14 does not exist, and talent 13 right
                // stays 13.
                c[5] = (short) (i - 3 >= 0 ? i - 3 : i);            // up
                c[6] = (short) (i + 3 <= 13 ? i + 3 : i);           // down
                c[7] = (short) (col > 0 ? i - 1 : i);               // left
                c[8] = (short) (col < 2 && i + 1 <= 13 ? i + 1 : i); // right
                // Qi cost rises 10 per row (row 0 costs 10, row 4 costs 50). The hero level needed
                // is 1, 6, 11, 16 and 21 by row.
                c[10] = (short) (10 + 10 * row);
                // Key 6 (skill) unless talentStat knows the name; then column 12 holds the
                // per-level amount.
                c[11] = 6;
                int[] stat = talentStat(TALENT_NAMES[r][i]);
                if (stat != null) {
                    c[11] = (short) stat[0];
                    c[12] = (short) stat[1];
                }
                c[25] = (short) (1 + 5 * row);
            }
        }
        write3DShort("/data/tianfudata.data", t);
    }

    /**
     * jinengdata: short[36][7][7], per role type and skill slot: 0..2 talent ids (-1 none), 3 UI frame of
     * the icon, 4 cost, 5 action id (slots 0..4 = actions 7..11, see combatSteps), 6 cooldown.
     */
    static void jinengdata() throws IOException {
        // All 36 role types get the same 7 slot rows. Worked: slot 3 costs 30, plays action 10 and
        // cools down 90; slots 5 and 6 fall back to action 7.
        short[][][] t = new short[36][7][];
        for (int r = 0; r < 36; r++) {
            for (int s = 0; s < 7; s++) {
                t[r][s] = new short[]{-1, -1, -1, 41, (short) (s == 0 ? 0 : 10 * s), (short) (s < 5 ? 7 + s : 7), (short) (s == 0 ? 0 : 30 * s)};
            }
        }
        write3DShort("/data/jinengdata.data", t);
    }

    /** zuhejidata: short[6][3] = icon frame, cost (mana), cooldown; one row per RoleManager.comboRoles pair. */
    static void zuhejidata() throws IOException {
        // Six rows in the pair order of zuhejiinfo, all with the same values.
        short[][] t = new short[6][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new short[]{41, 30, 300};
        }
        write2DShort("/data/zuhejidata.data", t);
    }

    /** zhaohuanshoudata: short[4][4] = icon frame, cost (mana), cooldown, time on the field (ticks); rows = summon item id - 82. */
    static void zhaohuanshoudata() throws IOException {
        short[][] t = new short[4][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new short[]{41, 20, 300, 150};
        }
        write2DShort("/data/zhaohuanshoudata.data", t);
    }

    /** tianfuinfo: String[4][14][2] = talent name, description. */
    /** RoleAttribute.addtianfulevel's stat selector (column 11): 0 生命, 1 气力, 2 爆击, 3 物攻, 4 物防, 5 法防. */
    static final String[] TALENT_STATS = {"生命", "气力", "爆击", "物攻", "物防", "法防"};

    /** The talents that raise a stat per level: {selector, amount (column 12)}; the others are skills. */
    static int[] talentStat(String name) {
        // The index k is both the stat selector and the TALENT_STATS index, so 魔防提升 gets selector
        // 5, shown as 法防. Keep the three lists in the same order.
        String[] names = {"生命提升", "气力提升", "爆击强化", "物攻提升", "物防提升", "魔防提升"};
        // Amounts pair with names by index, e.g. 生命提升 gives {0, 30} and 爆击强化 gives {2, 2}.
        int[] amounts = {30, 15, 2, 5, 4, 4};
        for (int k = 0; k < names.length; k++) {
            if (name.equals(names[k])) {
                return new int[]{k, amounts[k]};
            }
        }
        // Null means a skill talent: tianfudata keeps key 6 and tianfuinfo adds no per-level line.
        return null;
    }

    static void tianfuinfo() throws IOException {
        String[][][] t = new String[4][14][2];
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < 14; i++) {
                t[r][i][0] = TALENT_NAMES[r][i];
                t[r][i][1] = ROLE_NAMES[r] + "的天赋：" + TALENT_NAMES[r][i] + "。";
                if (talentStat(TALENT_NAMES[r][i]) != null) {
                    t[r][i][1] += "每级" + TALENT_STATS[talentStat(TALENT_NAMES[r][i])[0]] + "+#A。";
                }
            }
        }
        write3DUTF("/data/tianfuinfo.data", t);
    }

    /** jinenginfo: String[4][7][2] = skill name, description. */
    static void jinenginfo() throws IOException {
        String[][][] t = new String[4][7][2];
        for (int r = 0; r < 4; r++) {
            for (int s = 0; s < 7; s++) {
                t[r][s][0] = SKILL_NAMES[r][s];
                t[r][s][1] = ROLE_NAMES[r] + "的技能：" + SKILL_NAMES[r][s] + "。";
            }
        }
        write3DUTF("/data/jinenginfo.data", t);
    }

    /** zuhejiinfo: String[6][2]; the pairs are RoleManager.comboRoles (天啸+若依, 天啸+紫霜, ...). */
    static void zuhejiinfo() throws IOException {
        int[][] pairs = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
        String[] names = {"剑心合璧", "冰剑天降", "霸剑无双", "冰心咒", "圣盾诀", "冰火交融"};
        String[][] t = new String[pairs.length][2];
        for (int i = 0; i < t.length; i++) {
            t[i][0] = names[i];
            t[i][1] = ROLE_NAMES[pairs[i][0]] + "与" + ROLE_NAMES[pairs[i][1]] + "的合击技。";
        }
        write2DUTF("/data/zuhejiinfo.data", t);
    }

    /** zhaohuanshouinfo: String[4][2]. */
    static void zhaohuanshouinfo() throws IOException {
        String[] names = {"朱厌", "饕餮", "凤凰", "神兽"};
        String[][] t = new String[names.length][2];
        for (int i = 0; i < t.length; i++) {
            t[i][0] = names[i];
            t[i][1] = "召唤兽" + names[i] + "，助主人作战。";
        }
        write2DUTF("/data/zhaohuanshouinfo.data", t);
    }

    /**
     * missioninfo0 String[62][2] / missiondata0 byte[62][7] (main stages),
     * missioninfo1 String[12][2] / missiondata1 byte[12][10] (side missions). Every stage and side
     * mission is inert: no icon (-1), no giver/turn-in map (-1), except side mission 0 (sideMission0).
     */
    static void missions() throws IOException {
        String[][] info0 = new String[62][2];
        byte[][] data0 = new byte[62][];
        for (int i = 0; i < info0.length; i++) {
            info0[i][0] = "主线任务" + (i + 1);
            info0[i][1] = "继续旅程，完成第" + (i + 1) + "段主线任务。";
            data0[i] = new byte[]{-1, 0, 0, 0, 0, 0, 0};
        }
        write2DUTF("/data/missioninfo0.data", info0);
        write2DByte("/data/missiondata0.data", data0);

        String[][] info1 = new String[12][2];
        byte[][] data1 = new byte[12][];
        for (int i = 0; i < info1.length; i++) {
            info1[i][0] = "支线任务" + (i + 1);
            info1[i][1] = "帮助有需要的人，完成第" + (i + 1) + "个支线任务。";
            data1[i] = new byte[]{-1, 0, -1, 0, 0, 0, 0, 0, 0, -1};
        }
        // Called after the default rows and before writing, so row 0 replaces its inert row.
        sideMission0(info1, data1);
        write2DUTF("/data/missioninfo1.data", info1);
        write2DByte("/data/missiondata1.data", data1);
    }

    /**
     * Side mission 0, the one real side mission: 老农 (map 0, NPC 0) asks for three 极上草药 (item 75) and
     * takes them back himself. Columns (GameLogic.setmission/checkmission/postmission/drawmissionicon): giver
     * map, giver NPC, turn-in map, turn-in NPC, kind (0 talk, 1 kill, 2 items), target (role type or item
     * id), count, ending score, repeatable (1), kill context (-1 any). The reward is GameLogic.itemRequirements[0]
     * (九天寒铁 x20).
     */
    static void sideMission0(String[][] info, byte[][] data) {
        info[0][0] = "采集草药";
        info[0][1] = "老农需要三株极上草药治病，找到后交给他。";
        // Worked: giver and turn-in are map 0 NPC 0, and kind 2 asks for 3 of item 75. It is worth
        // 5 ending points, not repeatable, with any kill context. Map 0's chest at 400,300 gives
        // exactly those 3.
        data[0] = new byte[]{0, 0, 0, 0, 2, 75, 3, 5, 0, -1};
    }

    // =====================================================================================
    // MapManager.readminimapdata (load step 2)
    // =====================================================================================

    static final int MAPNUM = 87;

    /**
     * minimap.data short[87][5] = area id, box x, y, w, h on the area minimap (w, h = map size / 8,
     * MapManager.MINIMAPSCALE). Maps 0 (the start map), 1 and 4 make area 0 (firstArea(), shootArea()), maps 2 and 3 area 1
     * (secondArea()); every other map, and the world map 86, has area -1 (no such map).
     * minimapicon.data: module table only (ids 0..7), image /role/minimapicon.png: 0 the leader's marker,
     * 1 an exit, 3..5 the mission icons (GameLogic.drawmissioniconinmap: giver, in progress, ready).
     */
    static void minimap() throws IOException {
        short[][] t = new short[MAPNUM][];
        // Maps without a row keep area -1 and an empty box.
        for (int i = 0; i < MAPNUM; i++) {
            t[i] = new short[]{-1, 0, 0, 0, 0};
        }
        // Box size is the map size / 8. Map 0 is 20x15 cells of 24 px (480x360), so 60x45; map 4
        // is 1440x312, so 180x39. Change these rows when a map's grid changes size.
        t[0] = new short[]{0, 60, 120, 60, 45};
        t[1] = new short[]{0, 126, 128, 30, 30};
        t[2] = new short[]{1, 50, 140, 60, 30};
        t[3] = new short[]{1, 114, 110, 30, 45};
        t[4] = new short[]{0, 30, 170, 180, 39};
        write2DShort("/data/minimap.data", t);

        Act a = new Act();
        // Eight 8x8 modules side by side on the 64x8 image; modules 6 and 7 stay transparent.
        for (int m = 0; m < 8; m++) {
            a.module(0, m * 8, 0, 8, 8);
        }
        a.frame(0, 0, 0, 0);
        a.anim(1, 0);
        writeAct("/data/minimapicon.data", a, "/role/minimapicon.png");
        BufferedImage img = blank(64, 8);
        Graphics2D g = img.createGraphics();
        int[] colours = {0xff3030, 0xf0d040, 0, 0xffe000, 0xc0c0c0, 0x40ff40};
        for (int m = 0; m < colours.length; m++) {
            // Module 2 is left transparent; its colour entry is only a place holder in the array.
            if (m == 2) continue;
            // Module 0, the leader's marker, gets a white ring; the others get a black one.
            g.setColor(new Color(m == 0 ? 0xffffff : 0x000000));
            g.fillOval(m * 8, 0, 8, 8);
            g.setColor(new Color(colours[m]));
            g.fillOval(m * 8 + 1, 1, 6, 6);
        }
        g.dispose();
        writePng("/role/minimapicon.png", img);
    }

    // =====================================================================================
    // RoleManager.initdata (load step 9) and role art (step 36, later steps 5/6)
    // =====================================================================================

    static final int ROLETYPENUM = 36;
    /** Actions per role type in roledata.data (ACTS_* go up to 11; skills use more ids). */
    static final int ROLE_ACTIONS = 16;

    static void roleTables() throws IOException {
        roledata();
        rolebase();
        roleattr();
        roleai();
    }

    /**
     * roledata.data (Util.readRoleData): per role type ROLE_ACTIONS actions of one 17-short record
     * (col 0 effect set -1 = none, col 1 animation, cols 2..7 speed x, y, height, accel x, y, height,
     * col 9 control code, the rest 0); then the second table with the same number of actions and no records.
     * Action 0 idle (anim 0, code 5 = loop), 1 walk (anim 1, 4 px/tick across, 2 in depth, code 5),
     * 2..5 hurt/fly/down/death (code -1 = end of the hurt handling), 6 in the air: no steps, others anim 0.
     * The hurt actions, the fighters' attacks and their effect lists (the second table) come from
     * combatSteps and combatLists.
     */
    static void roledata() throws IOException {
        Bin b = new Bin();
        // Layout: type count, then per type its action count and, per action, a step count and 17
        // shorts per step. After that comes the effect-list table of every type.
        b.s(ROLETYPENUM);
        for (int t = 0; t < ROLETYPENUM; t++) {
            // Heroes write 45 actions, the others 16 (roleActions).
            b.s(roleActions(t));
            for (int a = 0; a < roleActions(t); a++) {
                // Action 6 (in the air) is written with 0 steps.
                if (a == 6) {
                    b.s(0);
                    continue;
                }
                // summonSteps is asked first, so it wins over combatSteps for the same action.
                // Only when both give null is the plain one-step record written.
                short[][] steps = summonSteps(t, a);
                if (steps == null) {
                    steps = combatSteps(t, a);
                }
                if (steps != null) {
                    b.s(steps.length);
                    for (short[] st : steps) for (short v : st) b.s(v);
                    continue;
                }
                b.s(1);
                short[] rec = new short[17];
                rec[0] = -1;
                if (a == 1) {
                    rec[1] = 1;
                    rec[2] = 4;
                    rec[3] = 2;
                }
                // Control code 5 (loop) for actions 0 and 1, -1 for 2..5, 0 for the rest.
                rec[9] = (short) (a <= 1 ? 5 : a <= 5 ? -1 : 0);
                for (short v : rec) {
                    b.s(v);
                }
            }
        }
        // Second table: every type writes ROLE_ACTIONS (16) lists, each as a row count then 17
        // shorts per row; an empty list writes just 0.
        for (int t = 0; t < ROLETYPENUM; t++) {
            short[][][] lists = combatLists(t);
            // summonLists writes into the arrays combatLists made, so it has to run second.
            summonLists(t, lists);
            b.s(lists.length);
            for (short[][] list : lists) {
                b.s(list.length);
                for (short[] row : list) for (short v : row) b.s(v);
            }
        }
        write("/data/roledata.data", b.bytes());
    }

    /**
     * rolebase.data byte[36][8]: 0 unused, 1 start level, 2 unused, 3 unlock cost / 10, 4 head picture
     * index, 5 race (0 人 灵气, 1 仙 仙气, 2 魔 魔气), 6 unused, 7 boss flag.
     */
    static void rolebase() throws IOException {
        // One entry per role type (36); a shorter array would throw ArrayIndexOutOfBoundsException
        // in the loop below.
        byte[] race = {0, 1, 1, 2, 2, 2, 2, 1, 0, 1, 2, 2, 2, 0, 0, 0, 1, 0, 2, 2, 2, 2, 1, 1, 2,
                       0, 0, 0, 0, 2, 0, 1, 2, 0, 0, 0};
        byte[] head = {0, 1, 2, 3, 0, 0, 5, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0,
                       0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[][] t = new byte[ROLETYPENUM][];
        for (int i = 0; i < ROLETYPENUM; i++) {
            // Types 4..7 (弑神, 魔姬, 灭世, 太上天君) carry the boss flag.
            boolean boss = i == 4 || i == 5 || i == 6 || i == 7;
            // Column 3 is 10, an unlock cost of 100 by the header's / 10 rule.
            t[i] = new byte[]{0, 1, 0, 10, head[i], race[i], 0, (byte) (boss ? 1 : 0)};
        }
        write2DByte("/data/rolebase.data", t);
    }

    /**
     * roleattr.data int[36][14]: base 生命, 气力, 物攻, 法攻, 爆击, 物防, 法防 (RoleAttribute.setAttribute),
     * then the gain per level in the same order (RoleAttribute.addAttribute).
     */
    static void roleattr() throws IOException {
        int[][] t = new int[ROLETYPENUM][];
        for (int i = 0; i < ROLETYPENUM; i++) {
            // Default row of 14 ints: 7 base values, then 7 gains per level.
            t[i] = new int[]{200, 100, 20, 20, 5, 10, 10, 30, 10, 3, 3, 0, 2, 2};
        }
        // Fighter and summon rows replace the defaults afterwards; the two type sets do not
        // overlap.
        combatStats(t);
        summonStats(t);
        write2DInt("/data/roleattr.data", t);
    }

    /**
     * roleai.data short[36][16][12] (Ai reads columns 0..11): rows are the GameData AI modes 时间轴..回刷新点.
     * Row 0 (time line) is pairs (tick, mode); row 14 (follow) and row 15 (return to spawn) hold distances.
     */
    static void roleai() throws IOException {
        short[][][] t = new short[ROLETYPENUM][16][12];
        for (int i = 0; i < ROLETYPENUM; i++) {
            // Pairs of (tick, mode). combatAi later replaces row 0 for every type.
            t[i][0] = new short[]{20, 9, 40, 2, 60, 9, 80, 2, 100, 9, 120, 2};  // stand, attack, stand, attack
            t[i][14] = new short[]{160, 120, 30, 12, 0, 0, 0, 0, 0, 0, 0, 0};
            t[i][15] = new short[]{240, 160, 120, 80, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        // Runs after the defaults so its rows replace them. Row 14 stays as set above; row 15
        // stays only for non-fighters.
        combatAi(t);
        write3DShort("/data/roleai.data", t);
    }

    /**
     * role<type>.data + /role/<type>.png for every role type: one 24x48 module (a plain figure in the
     * type's colour), frame 0 standing on the role's foot point and frame 1 two pixels lower (walking bob),
     * animation 0 (idle, frame 0) and 1 (walk, frames 0 and 1), and every frame's body box in S4
     * (Role.setRole reads the body box of the first frame of action 0 for the head offset); then the combat
     * frames, animations and boxes (combatArt) on the same image (combatSheet).
     */
    static void roleArt() throws IOException {
        for (int type = 0; type < ROLETYPENUM; type++) {
            Act a = new Act();
            a.module(0, 0, 0, 24, 48);
            // The offsets put the figure's bottom centre on the foot point: x -12 of its 24 px
            // width, y -48 of its height.
            a.frame(0, -12, -48, 0);
            // Two px lower for the walk bob; its body box is 46 high, so it still ends at the foot
            // point.
            a.frame(0, -12, -46, 0);
            a.anim(10, 0);
            // Walk alternates frames 0 and 1 every 4 ticks.
            a.anim(4, 0, 4, 1);
            a.rect4(0, -12, -48, 24, 48);
            a.rect4(1, -12, -46, 24, 46);
            // Adds modules 1..5, frames 2..9 and animations 2..11 after the ids made above. The
            // animation column of combatSteps refers to these ids, so keep this call after them.
            combatArt(a);
            writeAct("/data/role" + type + ".data", a, "/role/" + type + ".png");
            // Colours repeat every 12 types, e.g. type 14 uses ROLE_COLOURS[2].
            writePng("/role/" + type + ".png", combatSheet(figure(ROLE_COLOURS[type % ROLE_COLOURS.length])));
        }
    }

    /** Body colours of the role figures, by role type (heroes 0..3 first). */
    static final int[] ROLE_COLOURS = {0x2060ff, 0xff60c0, 0xa040ff, 0xe02020, 0x802080, 0xc02060, 0x602020,
        0xffd040, 0x40a0a0, 0xffa0e0, 0xe0e0d0, 0x606080};

    /** A 24x48 figure facing right: head, body, legs and an eye on the facing side, outlined in black. */
    static BufferedImage figure(int rgb) {
        BufferedImage img = blank(24, 48);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf0c8a0));
        g.fillOval(6, 1, 12, 12);
        g.setColor(Color.BLACK);
        g.drawOval(6, 1, 12, 12);
        g.fillRect(14, 5, 2, 3);
        g.setColor(new Color(rgb));
        g.fillRect(4, 14, 16, 20);
        g.fillRect(6, 34, 5, 13);
        g.fillRect(13, 34, 5, 13);
        g.setColor(Color.BLACK);
        g.drawRect(4, 14, 15, 19);
        g.drawRect(6, 34, 4, 13);
        g.drawRect(13, 34, 4, 13);
        g.dispose();
        return img;
    }

    // =====================================================================================
    // Combat (RoleManager hit/effects, Ai): role action steps and effect lists, the combat frames of every
    // role's art, stats, AI rows and drops of the fighters, and the combat art of the canvas (hit sparks,
    // qi orb, state marks, hit counter, damage digits)
    // =====================================================================================

    /** Role types with combat data: the heroes 0..3, the first area's boss 弑神 (4), 骷髅兵 (10), 蝙蝠 (19). */
    static boolean fighter(int t) {
        // The boss (4) is included through t <= 4.
        return t <= 4 || t == 10 || t == 19;
    }

    static short[][] steps(int[]... rows) {
        short[][] s = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            // Step rows are written with no per-row length, so a row of the wrong size would shift
            // every later value; it is rejected here.
            if (rows[i].length != 17) throw new IllegalStateException("a step has 17 shorts");
            s[i] = toShorts(rows[i]);
        }
        return s;
    }

    /**
     * Action steps (17 shorts, Role.setAction and Effect.setAction): 0 effect list, 1 animation, 2 speed x,
     * 3 speed y (a role's depth, an effect's height), 4 the other of the two, 5..7 accelerations (the sign of
     * 6 gives the y direction), 8 depth reach of the hit, 9 control code, 10 attack type (hurtTable row),
     * 11 hit spark (common effect animation, -1 none), 12 not staggered by light hits, 13 hits per target
     * (counted over a role's action, per step for an effect), 14 state put on by the hit (state * 1000 +
     * ticks), 15 damage ratio %, 16 0 physical / 1 magic. Null: roledata keeps its plain step.
     * A role's last attack step ends with code -1 (back to standing); 11 would pull the foes in
     * (RoleManager.xiyin) while the step runs, and 0 chains on to a next step after a hit.
     * Every type: 2 stagger, 3 thrown (code -4: held in the air, then down), 4 down, 5 death (its end calls
     * RoleManager.roledeadprocess). Heroes (skill table slots 0..4 = actions 7..11): 7 the fire combo (code
     * -2: the next step only when fire was pressed again), 8 lunge (code 10, RoleManager.tuxi), 9 sword wave
     * (effect list 0, a projectile playing action 12), 10 thunder over the screen (code 23,
     * RoleManager.quanpingshanghai; list 1 shakes and flashes), 11 heal (list 2, an effect playing action 13,
     * code 10 = Role.zhiliao). Enemies: 7 wind-up and slash. Boss: 7 a two-hit combo whose second hit light
     * hits do not break, 8 a curse (list 0: action 12 falls on the target, then burns it, state 4 for 50 ticks).
     */
    static short[][] combatSteps(int t, int a) {
        // Actions 2..5 return here for every role type, before the per-type branches.
        switch (a) {
            case 2: return steps(new int[]{-1, 3, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
            case 3: return steps(new int[]{-1, 10, 0, 0, 0, 0, 0, 0, 0, -4, 0, 0, 0, 0, 0, 0, 0});
            case 4: return steps(new int[]{-1, 4, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
            case 5: return steps(new int[]{-1, 5, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
        }
        if (t < 4) {
            switch (a) {
                // Worked: the combo hits 1, 2, then 3 times per target at 100%, 100% and 150%.
                // Only the third step ends the action (code -1), and it moves with speed x 2.
                case 7: return steps(new int[]{-1, 2, 0, 0, 0, 0, 0, 0, 20, -2, 0, 0, 0, 1, 0, 100, 0},
                                     new int[]{-1, 2, 0, 0, 0, 0, 0, 0, 20, -2, 0, 0, 0, 2, 0, 100, 0},
                                     new int[]{-1, 6, 2, 0, 0, 0, 0, 0, 20, -1, 1, 1, 0, 3, 0, 150, 0});
                case 8: return steps(new int[]{-1, 7, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0},
                                     new int[]{-1, 6, 0, 0, 0, 0, 0, 0, 24, -1, 2, 1, 0, 1, 0, 200, 0});
                case 9: return steps(new int[]{0, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 10: return steps(new int[]{1, 7, 0, 0, 0, 0, 0, 0, 0, 23, 1, 4, 0, 0, 0, 120, 1});
                case 11: return steps(new int[]{2, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                // The sword wave's projectile (played by effect list 0): speed 8, code 5, one
                // magic hit at 150%.
                case 12: return steps(new int[]{-1, 8, 8, 0, 0, 0, 0, 0, 20, 5, 0, 0, 0, 1, 0, 150, 1});
                case 13: return steps(new int[]{-1, 9, 0, 0, 0, 0, 0, 0, 0, 10, 0, -1, 0, 0, 0, 100, 1});
            }
        } else if (t == 4) {
            switch (a) {
                // The second step has column 12 = 1, so light hits do not break it.
                case 7: return steps(new int[]{-1, 2, 0, 0, 0, 0, 0, 0, 20, -2, 0, 0, 0, 1, 0, 100, 0},
                                     new int[]{-1, 6, 2, 0, 0, 0, 0, 0, 20, -1, 1, 1, 1, 2, 0, 130, 0});
                case 8: return steps(new int[]{0, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 1, 0, 0, 0, 0});
                // The second step's column 14 is 4050: state 4 for 50 ticks (state * 1000 +
                // ticks).
                case 12: return steps(new int[]{-1, 8, 0, -6, 0, 0, 0, 0, 0, -4, 0, 0, 0, 0, 0, 0, 0},
                                      new int[]{-1, 11, 0, 0, 0, 0, 0, 0, 16, 13, 0, 0, 0, 1, 4050, 100, 1});
            }
        } else if (fighter(t)) {
            switch (a) {
                // 骷髅兵 and 蝙蝠: a wind-up step (animation 0, code 1), then the slash.
                case 7: return steps(new int[]{-1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                                     new int[]{-1, 2, 0, 0, 0, 0, 0, 0, 20, -1, 0, 0, 0, 1, 0, 100, 0});
            }
        }
        // Null: roledata writes its plain one-step record for this action.
        return null;
    }

    /**
     * Effect lists (17 shorts, Role.getEFC and RoleManager.startEffect): 0 kind (0 effect, 1 projectile,
     * 2 shake, 3 screen), 1 action (shake/screen: type), 2 frame that fires it, 3 art (1 the owner's, so it
     * hits), 4 life ticks, 5 gone off screen, 6..8 placement flags (1 from the target), 9..11 x, height,
     * depth, 12 target (0 self, 1 attack target), 13 facing, 14 random range, 15 loops; a shake has x, y
     * range in 3, 4 and ticks in 5, a screen effect ticks in 5.
     */
    static short[][][] combatLists(int t) {
        // Every slot starts as an empty list, never null, because roledata writes each list's
        // length.
        short[][][] lists = new short[ROLE_ACTIONS][][];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new short[0][];
        }
        if (t < 4) {
            // A projectile in the owner's art, 40 ticks of life, placed 20 ahead at height 24.
            lists[0] = steps(new int[]{1, 12, 0, 1, 40, 1, 1, 1, 1, 20, 24, 0, 0, 1, 0, 0, 0});
            // A 4 x 4 shake for 10 ticks, then a screen effect for 4 ticks.
            lists[1] = steps(new int[]{2, 0, 0, 4, 4, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                             new int[]{3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            lists[2] = steps(new int[]{0, 13, 0, 1, 0, 0, 4, 4, 4, 0, 0, 1, 0, 0, 0, 0, 0});
        } else if (t == 4) {
            // Height 70 with placement from the target: the curse starts above the foe.
            lists[0] = steps(new int[]{1, 12, 0, 1, 80, 0, 1, 1, 1, 0, 70, 1, 1, 0, 0, 0, 0});
        }
        return lists;
    }

    /** roleattr rows of the fighters (see roleattr): heroes, 弑神, 骷髅兵, 蝙蝠. */
    static void combatStats(int[][] t) {
        for (int i = 0; i < 4; i++) {
            // Hero rows: 生命 200 and 物攻 30, gaining 30 生命 and 10 气力 per level.
            t[i] = new int[]{200, 100, 30, 25, 10, 8, 8, 30, 10, 4, 4, 0, 2, 2};
        }
        // 弑神 has twice a hero's 生命 (400) but lower defences.
        t[4] = new int[]{400, 100, 20, 24, 5, 6, 6, 40, 10, 3, 3, 0, 1, 1};
        t[10] = new int[]{80, 20, 18, 10, 5, 2, 2, 20, 5, 3, 2, 0, 1, 1};
        t[19] = new int[]{50, 20, 14, 10, 5, 1, 1, 15, 5, 2, 2, 0, 1, 1};
    }

    /**
     * roleai rows of the fighters (Ai): 1 weights (attack, stand, chase, patrol, then the attack states
     * 2..8; 10 and 11 also split chase and patrol), 2..8 attack states {ticks, action (heroes: skill slot),
     * min x, max x, max y, cooldown, mana}, 9 stand ticks, 10 and 11 chase {ticks, x, y}, 15 leash x, y and
     * the box a foe is seen in x, y. A time line (row 0) may name attack states 2..8 only (Ai reads their
     * cooldown slot, state - 2): every type attacks (state 2) at ticks 60, 120, ...; the boss curses
     * (state 3) at ticks 150, 300, ... instead.
     */
    static void combatAi(short[][][] t) {
        for (int i = 0; i < ROLETYPENUM; i++) {
            // Every type, fighter or not, gets this time line: state 2 at ticks 60, 120, ... 360.
            t[i][0] = new short[]{60, 2, 120, 2, 180, 2, 240, 2, 300, 2, 360, 2};
            if (!fighter(i)) continue;
            // Weights in the header's order: attack 60, stand 20, chase 20, patrol 0.
            t[i][1] = new short[]{60, 20, 20, 0, 100, 0, 0, 0, 0, 0, 50, 50};
            // Heroes attack with skill slot 0, the others with action 7; x reach 16..40, depth 8.
            t[i][2] = new short[]{60, (short) (i < 4 ? 0 : 7), 16, 40, 8, 0, 0, 0, 0, 0, 0, 0};
            t[i][9] = new short[]{15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            t[i][10] = new short[]{40, 40, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Row 11 is the same array as row 10, so changing one changes both.
            t[i][11] = t[i][10];
            // Heroes see foes in a wider box (200 x 120) than the others (150 x 90).
            t[i][15] = new short[]{240, 160, (short) (i < 4 ? 200 : 150), (short) (i < 4 ? 120 : 90), 0, 0, 0, 0, 0, 0, 0, 0};
        }
        // The boss's time line uses state 3 (the curse, row 3) every 150 ticks.
        t[4][0] = new short[]{150, 3, 300, 3, 450, 3, 600, 3, 750, 3, 900, 3};
        t[4][1] = new short[]{35, 35, 30, 0, 80, 20, 0, 0, 0, 0, 50, 50};
        // Row 3 is the curse: action 8, reach 0..240 in x and 120 in y, mana 20.
        t[4][3] = new short[]{30, 8, 0, 240, 120, 0, 20, 0, 0, 0, 0, 0};
        t[4][15] = new short[]{400, 300, 200, 150, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * roledrop.data byte[36][5] (RoleManager.dropTable): drop chance % (a boss drops everything), then four
     * item ids (-1 none); a mission item (70..78) drops only while a mission asks for it.
     */
    static void roledrop() throws IOException {
        byte[][] t = new byte[ROLETYPENUM][];
        for (int i = 0; i < ROLETYPENUM; i++) {
            t[i] = new byte[]{0, -1, -1, -1, -1};
        }
        // 弑神 drops every time (100%): items 54, 68 and 70. Since 70 is a mission item, it comes
        // only while a mission asks for it.
        t[4] = new byte[]{100, 54, 68, 70, -1};
        // 30% chance; items 53 and 64 (金创药, 玄铁).
        t[10] = new byte[]{30, 53, 64, -1, -1};
        t[19] = new byte[]{30, 55, -1, -1, -1};
        write2DByte("/data/roledrop.data", t);
    }

    // =====================================================================================
    // Summons, combos and shoot mode (RoleManager zhaohuan0/zhaohuan1/zhaohuanjieshu/zuhejijishu, *_shoot)
    // =====================================================================================

    /** The summon beasts 饕餮 (20), 朱厌 (21), 凤凰 (22). */
    static boolean summon(int t) {
        return t >= 20 && t <= 22;
    }

    /** Actions per role type: the heroes also have the flying set (天啸 in shoot mode plays action + 28), 28..44. */
    static int roleActions(int t) {
        // Heroes need 45 actions so that the flying set 28..44 exists.
        return t < 4 ? 45 : ROLE_ACTIONS;
    }

    /**
     * Action steps (as combatSteps) of summons, combos and shoot mode; null: roledata goes on with combatSteps.
     * Heroes: 14 call (effect list 3: kind 4 = RoleManager.zhaohuan0, the summon comes 50 px ahead and plays
     * its action 8), 15 combo (list 4: kind 5 = zhaohuan1, the partner comes 40 px ahead and plays action 16;
     * a heavy slash, a blast over the screen (code 23), then code 22: back where it began, the combo ends),
     * 16 the partner's part. The flying set: 28..33 = 0..5 (idle, fly, hurt), 35 the shot (skill slot 0's
     * action 7; list 5: a bullet, action 42), 36..41 the shoot skills (RoleManager.shootSkills actions 8..13):
     * three bullets (list 6), a big ball (list 7, action 43), thunder over the screen (list 8: a shake, a flash
     * and an effect playing action 44, which strikes every foe on view, effect code 28), a dash slash, heal
     * (list 2), the sword wave (list 0); in shoot mode the leader's steps end with code -1, the only ending
     * Role.actseqprocess_shoot knows. Summons: 7 strike, 8 entrance (a roar over the screen with a shake),
     * 9 leave (code 24 = RoleManager.zhaohuanjieshu).
     */
    static short[][] summonSteps(int t, int a) {
        if (t < 4) {
            switch (a) {
                // Effect list 3 (kind 4) calls the summon; see summonLists.
                case 14: return steps(new int[]{3, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 15: return steps(new int[]{4, 7, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                                      new int[]{-1, 6, 0, 0, 0, 0, 0, 0, 24, 1, 2, 1, 1, 2, 0, 250, 0},
                                      new int[]{1, 11, 0, 0, 0, 0, 0, 0, 0, 23, 1, 4, 0, 0, 0, 150, 1},
                                      new int[]{-1, 0, 0, 0, 0, 0, 0, 0, 0, 22, 0, 0, 0, 0, 0, 0, 0});
                case 16: return steps(new int[]{-1, 6, 3, 0, 0, 0, 0, 0, 24, -1, 2, 1, 1, 2, 0, 200, 0});
                case 28: return steps(new int[]{-1, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0});
                case 29: return steps(new int[]{-1, 1, 5, 4, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0});
                // The flying hurt, thrown, down and death actions reuse ground actions 2..5.
                case 30: case 31: case 32: case 33: return combatSteps(t, a - 28);
                case 35: return steps(new int[]{5, 2, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 36: return steps(new int[]{6, 2, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 37: return steps(new int[]{7, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 38: return steps(new int[]{8, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 39: return steps(new int[]{-1, 6, 6, 0, 0, 0, 0, 0, 24, -1, 2, 1, 0, 2, 0, 200, 0});
                case 40: return steps(new int[]{2, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                case 41: return steps(new int[]{0, 7, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0});
                // The bullet of lists 5 and 6: speed 12, code 5, one magic hit at 100%.
                case 42: return steps(new int[]{-1, 8, 12, 0, 0, 0, 0, 0, 24, 5, 0, 0, 0, 1, 0, 100, 1});
                case 43: return steps(new int[]{-1, 11, 8, 0, 0, 0, 0, 0, 30, 2, 1, 4, 0, 3, 0, 200, 1});
                case 44: return steps(new int[]{-1, 11, 0, 0, 0, 0, 0, 0, 0, 28, 1, 4, 0, 0, 0, 120, 1});
            }
        } else if (summon(t)) {
            switch (a) {
                case 7: return steps(new int[]{-1, 6, 3, 0, 0, 0, 0, 0, 30, -1, 1, 1, 1, 2, 0, 200, 0});
                case 8: return steps(new int[]{1, 11, 0, 0, 0, 0, 0, 0, 0, 23, 1, 4, 0, 0, 0, 150, 1});
                case 9: return steps(new int[]{-1, 9, 0, 0, 0, 0, 0, 0, 0, 24, 0, 0, 0, 0, 0, 0, 0});
            }
        }
        return null;
    }

    /** Effect lists (as combatLists) of the actions in summonSteps. */
    static void summonLists(int t, short[][][] lists) {
        if (t < 4) {
            // Column 9 is the x offset: the summon appears 50 px ahead and the combo partner 40 px
            // ahead.
            lists[3] = steps(new int[]{4, 8, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0});
            lists[4] = steps(new int[]{5, 16, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0});
            lists[5] = steps(new int[]{1, 42, 0, 1, 24, 1, 1, 1, 1, 24, 26, 0, 0, 1, 0, 0, 0});
            // Three bullets spread in depth: -24, 0 and 24.
            lists[6] = steps(new int[]{1, 42, 0, 1, 24, 1, 1, 1, 1, 24, 26, -24, 0, 1, 0, 0, 0},
                             new int[]{1, 42, 0, 1, 24, 1, 1, 1, 1, 24, 26, 0, 0, 1, 0, 0, 0},
                             new int[]{1, 42, 0, 1, 24, 1, 1, 1, 1, 24, 26, 24, 0, 1, 0, 0, 0});
            lists[7] = steps(new int[]{1, 43, 0, 1, 30, 1, 1, 1, 1, 24, 26, 0, 0, 1, 0, 0, 0});
            lists[8] = steps(new int[]{2, 0, 0, 4, 4, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                             new int[]{3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                             new int[]{0, 44, 0, 1, 0, 0, 1, 1, 1, 0, 30, 0, 0, 1, 0, 0, 0});
        } else if (summon(t)) {
            // The summons' entrance shakes 6 x 6 for 12 ticks, more than the heroes' 4 x 4 for 10.
            lists[1] = steps(new int[]{2, 0, 0, 6, 6, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
    }

    /** roleattr rows of the summon beasts: they outlast the fights they are called into. */
    static void summonStats(int[][] t) {
        for (int i = 20; i <= 22; i++) {
            // 生命 2000, ten times a hero's 200.
            t[i] = new int[]{2000, 200, 60, 60, 10, 20, 20, 100, 10, 6, 6, 0, 3, 3};
        }
    }

    /**
     * Map 4 (area 0, minimap row 4), the shoot-mode map: 1440x312, open sky between a wall row on top and
     * one below; its arrival event turns shoot mode on (SHOOT 1, with a key tip the first time). Door 0 at
     * the left and door 1 at the far right (reached when the view has scrolled to the end) lead back to map 1's
     * door 1; six 蝙蝠 wait along the way (they stay where they are; the view brings them in). Map 1 has
     * that door (204,120) and a chest with 召唤兽朱厌 (82) at 120,192, low on the map: the head text of what
     * was found (Role.setHeadString) stays on screen.
     */
    static void shootArea() throws IOException {
        // Both strings are 60 cells wide, 60 x 24 = 1440 px; 13 rows make 312 px.
        String wall = "############################################################";
        String sky = "#..........................................................#";
        String[] rows = new String[13];
        for (int r = 0; r < rows.length; r++) {
            rows[r] = r == 0 || r == rows.length - 1 ? wall : sky;
        }
        // Start 66,156 is column 2, row 6, open sky. Six 蝙蝠 stand along x 360..1200.
        writeMap(4, rows, 4, 66, 156, 1,
            new int[][]{{1, 19, 360, 100, 1}, {1, 19, 520, 220, 1}, {1, 19, 700, 130, 1}, {1, 19, 880, 230, 2},
                {1, 19, 1040, 90, 2}, {1, 19, 1200, 170, 2}});
        // Doors at x 36 and 1404 (1440 - 36) both lead to map 1 door 1. The arrival offsets +30
        // and -30 put the leader inside the map, and 36 + 30 = 66 is the start x.
        writeEvent(4, new int[][]{{6, 36, 156, 30, 0, 1, 0, 1, 0, 1}, {6, 1404, 156, -30, 0, 1, 0, 1, 0, 1}});
    }

    /**
     * The combat part of a role's act file, after roleArt's figure (module 0, frames 0 and 1, animations 0
     * and 1). Modules: 1 the figure lying, 2 a blade, 3 a ball, 4 a glow, 5 a burst (combatSheet).
     * Frames: 2 slash, 3 hurt, 4 lying, 5 heavy slash, 6 cast, 7 ball, 8 glow, 9 burst. Animations: 2 slash,
     * 3 hurt, 4 down, 5 death, 6 heavy slash, 7 cast, 8 ball, 9 glow, 10 thrown, 11 burst. Body boxes (S4)
     * on the role frames, attack boxes (S5) on the blade, ball and burst frames.
     */
    static void combatArt(Act a) {
        // Modules 1..5 in order: the lying figure (48x24 at 24,0), blade, ball, glow and burst.
        // The rects must match what combatSheet draws.
        a.module(0, 24, 0, 48, 24);
        a.module(0, 24, 26, 22, 4);
        a.module(0, 24, 32, 12, 12);
        a.module(0, 36, 32, 12, 12);
        a.module(0, 48, 24, 24, 24);
        // Frame 2 is the figure plus the blade (module 2) at 8,-30.
        a.frame(0, -12, -48, 0, 2, 8, -30, 0);
        a.frame(0, -15, -47, 0);
        a.frame(1, -24, -24, 0);
        a.frame(0, -10, -48, 0, 2, 10, -40, 0, 2, 10, -24, 0);
        a.frame(0, -12, -48, 0, 4, -6, -62, 0);
        a.frame(3, -6, -6, 0);
        a.frame(4, -6, -40, 0);
        a.frame(5, -12, -24, 0);
        // Animation 2 (slash) shows frame 0 for 1 tick, frame 2 for 3 and frame 0 for 2; later ids
        // follow the call order.
        a.anim(1, 0, 3, 2, 2, 0);
        a.anim(5, 3);
        a.anim(12, 4);
        // Death: the lying frame held for 16 ticks.
        a.anim(8, 4, 8, 4);
        a.anim(2, 0, 4, 5, 3, 0);
        a.anim(8, 6);
        a.anim(2, 7);
        a.anim(12, 8);
        a.anim(2, 3);
        a.anim(6, 9);
        // The body boxes follow each frame's drawn figure; frame 4 lies, so 48 wide and 24 high.
        a.rect4(2, -12, -48, 24, 48);
        a.rect4(3, -15, -47, 24, 47);
        a.rect4(4, -24, -24, 48, 24);
        a.rect4(5, -10, -48, 24, 48);
        a.rect4(6, -12, -48, 24, 48);
        // Frame 2's attack box covers the blade (22x4 at 8,-30) with room: x 8..30, y -34..-22.
        a.rect5(2, 8, -34, 22, 12);
        a.rect5(5, 10, -44, 24, 30);
        a.rect5(7, -6, -6, 12, 12);
        a.rect5(9, -12, -24, 24, 24);
    }

    /** /role/<type>.png, 72x48: the figure at 0,0, then the lying figure, blade, ball, glow and burst. */
    static BufferedImage combatSheet(BufferedImage figure) {
        BufferedImage img = blank(72, 48);
        Graphics2D g = img.createGraphics();
        g.drawImage(figure, 0, 0, null);
        java.awt.geom.AffineTransform lying = new java.awt.geom.AffineTransform();
        // Translate then rotate by -90 degrees: figure pixel (x, y) lands at (24 + y, 24 - x). The
        // 24x48 figure then fills x 24..71, y 0..23, module 1's rect.
        lying.translate(24, 24);
        lying.rotate(-Math.PI / 2);
        g.drawImage(figure, lying, null);
        g.setColor(new Color(0xe8e8f0));
        g.fillRect(24, 26, 22, 4);
        g.setColor(Color.BLACK);
        g.drawRect(24, 26, 21, 3);
        g.setColor(new Color(0xff8020));
        g.fillOval(24, 32, 12, 12);
        g.setColor(new Color(0xffe060));
        g.fillOval(27, 35, 6, 6);
        g.setColor(new Color(0x60ff80));
        g.drawOval(37, 33, 10, 10);
        g.fillOval(40, 36, 4, 4);
        g.setColor(new Color(0xc040ff));
        g.fillOval(48, 28, 24, 20);
        g.setColor(new Color(0xff80ff));
        g.fillOval(54, 33, 12, 10);
        g.dispose();
        return img;
    }

    /** Hit counter art (RoleManager.drawBatterNum): modules 0..9 the digits (12x24), 10 the label 连击. */
    static void batternum() throws IOException {
        BufferedImage img = blank(144, 24);
        Act a = new Act();
        for (int d = 0; d < 10; d++) {
            // Scale 2 turns a 6x12 glyph into 12x24, one digit per 12 px cell.
            Glyphs.drawText(img, String.valueOf(d), d * 12, 0, 0xffd020, 2, false);
            a.module(0, d * 12, 0, 12, 24);
        }
        Glyphs.drawText(img, "连击", 120, 12, 0xffffff, 1, false);
        // drawText records no characters, so these two are added here to get them into the font.
        tableChars.add('连');
        tableChars.add('击');
        a.module(0, 120, 12, 24, 12);
        a.frame(0, 0, 0, 0);
        a.anim(1, 0);
        writeAct("/data/batternum.data", a, "/ui/batternum.png");
        writePng("/ui/batternum.png", img);
    }

    /**
     * State marks (RoleManager.callStateEffect, drawn over the head): animation = state id 0..14, a small
     * coloured mark each; 无敌 (14, also the enemies' walk home) has none.
     */
    static void stateArt() throws IOException {
        int[] colours = {0xff4040, 0x4080ff, 0x40ff60, 0xff2020, 0xff8000, 0x80e0ff, 0x808080, 0xffff40,
                         0xa040c0, 0xff60ff, 0x804040, 0x404080, 0xc0c0c0, 0xff0000};
        BufferedImage img = blank(8 * colours.length, 8);
        Act a = new Act();
        for (int i = 0; i < colours.length; i++) {
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    // A 1 px black edge around each 6x6 colour square.
                    boolean edge = x == 0 || y == 0 || x == 7 || y == 7;
                    img.setRGB(i * 8 + x, y, edge ? 0xff000000 : 0xff000000 | colours[i]);
                }
            }
            a.module(0, i * 8, 0, 8, 8);
            // Frame i holds module i, centred, with its bottom on the head point.
            a.frame(i, -4, -8, 0);
            a.anim(4, i);
        }
        // An empty frame (id 14 = colours.length) shown by animation 14: state 14 draws nothing.
        a.frame();
        a.anim(1, colours.length);
        writeAct("/data/state.data", a, "/role/state.png");
        writePng("/role/state.png", img);
    }

    /**
     * Damage digits (Role.drawpop, AnimatedSprite, which steps width - 5 per digit): popnum modules are 12x12
     * cells, 11 per row: row 0 the normal digits, row 1 and row 2 the critical ones (after and on their first
     * frame), module 10 of a row the mark a heal (kind 1) draws.
     */
    static BufferedImage popDigits(int normal, int critical2, int critical1, String mark) {
        BufferedImage img = blank(132, 36);
        int[] colours = {normal, critical2, critical1};
        for (int row = 0; row < 3; row++) {
            for (int d = 0; d < 10; d++) {
                // +3 centres a 6 px digit in its 12 px cell.
                Glyphs.drawText(img, String.valueOf(d), d * 12 + 3, row * 12, colours[row], 1, false);
            }
            Glyphs.drawText(img, mark, 120 + 3, row * 12, colours[row], 1, false);
        }
        return img;
    }

    /**
     * The combat animations of the common effect art (effect.data, /role/89.png 72x16; module 0, frame 0 and
     * the blank animations stay): 0 a white spark and 1 a yellow one (hit sparks of kinds 0 and 1), 4 a blue
     * burst (kind 4), 9 the qi orb (RoleManager.callYuanqi).
     */
    static void combatEffects(Act a) {
        // Modules 1..4 follow effect()'s module 0: sparks at x 8, 24 and 40 and the orb at 56, as
        // combatEffectSheet draws them.
        a.module(0, 8, 0, 16, 16);
        a.module(0, 24, 0, 16, 16);
        a.module(0, 40, 0, 16, 16);
        a.module(0, 56, 0, 12, 12);
        a.frame(1, -8, -8, 0);
        a.frame(2, -8, -8, 0);
        a.frame(3, -8, -8, 0);
        a.frame(4, -6, -6, 0);
        // Replaces rows made by effect(). anims.set throws IndexOutOfBoundsException for a row
        // that does not exist, so effect() must make its 11 rows first.
        a.anims.set(0, toShorts(new int[]{3, 1}));
        // Animation 1 shows the yellow spark for 2 ticks, then the white one for 2.
        a.anims.set(1, toShorts(new int[]{2, 2, 2, 1}));
        a.anims.set(4, toShorts(new int[]{4, 3}));
        a.anims.set(9, toShorts(new int[]{2, 4}));
    }

    static BufferedImage combatEffectSheet() {
        BufferedImage img = blank(72, 16);
        Graphics2D g = img.createGraphics();
        int[] colours = {0xffffff, 0xffe040, 0x60a0ff};
        for (int i = 0; i < 3; i++) {
            // Spark i sits at x 8 + 16i, 16 px wide, matching modules 1..3.
            int x = 8 + i * 16;
            g.setColor(new Color(colours[i]));
            g.drawLine(x, 8, x + 15, 8);
            g.drawLine(x + 8, 0, x + 8, 15);
            g.drawLine(x + 2, 2, x + 13, 13);
            g.drawLine(x + 13, 2, x + 2, 13);
            g.fillOval(x + 5, 5, 6, 6);
        }
        g.setColor(new Color(0x40ffd0));
        g.fillOval(56, 0, 12, 12);
        g.setColor(Color.WHITE);
        g.fillOval(59, 3, 5, 5);
        g.dispose();
        return img;
    }

    // =====================================================================================
    // The first area (new game, load group 1): MapManager.readMapsdata / readEventsdata / getMapImage
    // =====================================================================================

    /** Map cell in pixels (mapInfo[3]; AStar cuts 24 px cells). */
    static final int CELL = 24;

    /**
     * Area 0 (minimap.data rows 0 and 1): map 0, the start map (480x360, bigger than the 240x290 view so
     * the camera scrolls), and map 1 (240x240), one door each way; a chest in map 0; map 0 places three
     * enemies (骷髅兵 twice, 蝙蝠) and two NPCs (老农, 常青; events in eventScripts), map 1 the boss 弑神. Both maps use tileset /role/-1.png (tileset()).
     * Map 0's door 1 (36,300, bottom left) leads to the world map (map 86) and is area 0's entry from it.
     * Grid letters: '#' wall (cell 1), '.' free (cell 0).
     */
    static void firstArea() throws IOException {
        // 20 x 15 cells = 480x360. The NPC records (type 2) are counted in list order: 老农 0, 常青 1,
        // 存档点 2, 道士 3, 仙女 4. The event rows use these numbers, so reordering them renumbers the
        // NPCs.
        writeMap(0, new String[]{
            "####################",
            "#..................#",
            "#..................#",
            "#.....#............#",
            "#.....#............#",
            "#.....#.......######",
            "#.....#............#",
            "#.....#............#",
            "#..................#",
            "#..................#",
            "#..........###.....#",
            "#..................#",
            "#..................#",
            "#..................#",
            "####################"},
            4, 60, 180, 1,
            new int[][]{{1, 10, 400, 90, 0}, {2, 27, 260, 300, -1}, {2, 17, 300, 180, -1}, {1, 19, 380, 220, 1}, {1, 10, 200, 290, 2}, {2, 30, 60, 110, 1},
                {2, 28, 340, 280, -1}, {2, 9, 140, 110, 1}});   // npc 3 道士 (forge), npc 4 仙女 (lottery)
        // door: 6, x, baseY, arrival dx, dy, target map, art set, layer, start anim, target door
        // chest: 5, x, baseY, type (item id), level (count), layer
        writeEvent(0, new int[][]{{6, 444, 300, -30, 0, 1, 0, 1, 0, 0}, {5, 100, 300, 53, 2, 1},
            {6, 36, 300, 30, 0, 86, 0, 1, 0, -1},   // door 1: the exit to the world map (secondArea())
            {5, 160, 300, 0, 1, 1}, {5, 100, 240, 64, 6, 1}, {5, 400, 300, 75, 3, 1}});   // 修真长剑, 玄铁 x6 (refining), 极上草药 x3 (side mission 0)
        // 10 x 10 cells = 240x240; start 60,120 is column 2, row 5.
        writeMap(1, new String[]{
            "##########",
            "#........#",
            "#........#",
            "#...##...#",
            "#........#",
            "#........#",
            "#...##...#",
            "#........#",
            "#........#",
            "##########"},
            4, 60, 120, 1,
            new int[][]{{1, 4, 170, 120, 3}});
        // Door 1 (204,120) leads to map 4 door 0; the chest holds 召唤兽朱厌 (82) x1.
        writeEvent(1, new int[][]{{6, 36, 120, 30, 0, 0, 0, 1, 0, 0}, {6, 204, 120, -30, 0, 4, 0, 1, 0, 0}, {5, 120, 192, 82, 1, 1}});
        // Every writeMap map names tileset 1, so this one image serves them all.
        tileset();
    }

    /**
     * /data/map<id>.data (Util.readMapdata): mapInfo {w, h, music, cell, weather 0, background red,
     * green << 8 | blue, start x, start base y, start facing, 1 tileset, tileset id 1}, seed 0, blocks
     * {tileset, x, y, w, h} (0 ground, 1 wall, 2 flowers), 8 draw layers: layer 1 = the ground tiled over
     * the whole map (tag 2) and a tag-0 sub-layer with a wall block on every wall cell and a few flowers,
     * so roles (draw layer 1) stand on top of both; the grid; the spawn list.
     */
    static void writeMap(int id, String[] rows, int music, int startX, int startY, int facing, int[][] objects)
            throws IOException {
        writeMap(id, rows, music, startX, startY, facing, objects, 0);
    }

    /** The same with weather mapInfo[4] (MapManager: 0 none, 1 rain, 2 snow). */
    static void writeMap(int id, String[] rows, int music, int startX, int startY, int facing, int[][] objects,
            int weather) throws IOException {
        // The width comes from row 0; every row must be that long (same() below).
        int cols = rows[0].length();
        Bin b = new Bin();
        // Background: red 0x20, then green << 8 | blue = 0x4020 (green 0x40, blue 0x20). The last
        // two values say one tileset, id 1.
        int[] info = {cols * CELL, rows.length * CELL, music, CELL, weather, 0x20, 0x4020, startX, startY, facing, 1, 1};
        b.s(info.length);
        for (int v : info) b.s(v);
        // Seed 0.
        b.i(0);
        // Three 24x24 blocks side by side in the tileset: 0 ground at x 0, 1 wall at 24, 2 flowers
        // at 48.
        int[][] blocks = {{0, 0, 0, CELL, CELL}, {0, CELL, 0, CELL, CELL}, {0, 2 * CELL, 0, CELL, CELL}};
        b.s(blocks.length);
        for (int[] r : blocks) for (int v : r) b.s(v);
        b.s(8);
        for (int l = 0; l < 8; l++) {
            // Only layer 1 has content: two sub-layers. Tag 2 repeats the ground over cols x rows
            // cells at 24 px steps; tag 0 is the record list written after the grid scan.
            if (l == 1) {
                b.s(2);
                b.s(2).s(cols).s(rows.length).s(CELL).s(CELL);
                b.s(0);
            } else {
                b.s(0);
            }
        }
        List<int[]> recs = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            // Every grid row must match row 0's length.
            same("/data/map" + id + ".data", rows[r].length(), cols);
            for (int c = 0; c < cols; c++) {
                if (rows[r].charAt(c) == '#') {
                    recs.add(new int[]{1, c * CELL, r * CELL, 0});
                } else if ((r * 7 + c * 3) % 11 == 0) {
                    // Flowers go on free cells where (7r + 3c) % 11 == 0, e.g. row 1, column 5 (7
                    // + 15 = 22). The fixed pattern keeps the output the same on every run.
                    recs.add(new int[]{2, c * CELL, r * CELL, 0});
                }
            }
        }
        b.s(1).s(0).s(0).s(0).s(0);        // layer 1, ground: block 0 at 0,0, flip 0
        b.s(recs.size());                  // layer 1, walls and flowers
        for (int[] r : recs) for (int v : r) b.s(v);
        // The grid: one byte per cell, row by row, 1 wall and 0 free.
        for (String row : rows) for (int c = 0; c < cols; c++) b.b(row.charAt(c) == '#' ? 1 : 0);
        // The start cell is (startX / 24, startY / 24), e.g. 60,180 is column 2, row 7.
        if (rows[startY / CELL].charAt(startX / CELL) == '#') {
            throw new IllegalStateException("map " + id + ": start point on a wall");
        }
        b.s(objects.length);
        for (int[] o : objects) {
            // Object records go out without a length, so each must hold exactly 5 values.
            if (o.length != 5) throw new IllegalStateException("map " + id + ": objects have 5 shorts");
            for (int v : o) b.s(v);
        }
        write("/data/map" + id + ".data", b.bytes());
    }

    /** /data/event<id>.data (Util.readEventData): texts, scripts, the object records + event rows (eventScripts), no flags, no groups. */
    static void writeEvent(int id, int[][] table) throws IOException {
        Bin b = new Bin();
        eventScripts(b, id, table);
        // Two zero counts: no flags, no groups.
        b.s(0);
        b.s(0);
        write("/data/event" + id + ".data", b.bytes());
    }

    // =====================================================================================
    // Map events (MapManager's event interpreter; the opcodes are listed in its comment)
    // =====================================================================================

    /**
     * Writes the texts, the scripts and the table of event<id>.data: the map's object records, then its
     * event rows {trigger, x, y, w, h, script, npc, doneScript} (trigger 0 fire, 1 entry, 2 touch).
     * Map 0: the opening (narration, cutscene, talk, tip, menus, key hint), 老农 (npc 0: talk and two
     * choices; later side mission 0: offer, hand-in), 常青 (npc 1: the main mission), 存档点 (npc 2: the save
     * screen), 道士 (npc 3: the forge), 仙女 (npc 4: the lottery once); map 1: an entry talk and a touch zone;
     * map 3, the last map: a touch zone at its bottom asks for the ending (ENDING).
     * The ending score: eight choices, one per battleOrder row 0..7 (opening 1, 老农 0 and 2, 常青 3, 仙女 4,
     * map 1 entry 5 and prayer 6, map 3 7), each answer scoring 1..4 (1 leaving alone, 2 the village, 3 the
     * hero, 4 the memory), 8..32; and 5 each for the lottery, the prayer and side mission 0: 8..47, so the
     * lowest answers give ending 1 (below 24) and the highest with two of the three rewards ending 4 (42).
     */
    static void eventScripts(Bin b, int id, int[][] table) {
        String[] texts = {};
        int[][] scripts = {};
        int[][] rows = {};
        // Maps without a case (map 2) get no texts, scripts or event rows, only their object
        // records.
        switch (id) {
            case 0:
                texts = new String[]{
                    "仙界边陲的小村里，少年天啸从沉睡中醒来。|他不记得自己从何而来，只记得一把断剑和一个名字。",
                    "天啸：这是哪里？我怎么会在这里？",
                    "老农：少侠醒了？前几天你倒在田边，是我把你背回来的。",
                    "老农：你以后打算做什么？",
                    "留下来帮老农种田",
                    "到外面闯荡一番",
                    "老农：路上小心，那边箱子里的药你拿去用吧。",
                    "常青：少侠，近来魔物作乱，可否助我一臂之力？",
                    "常青：有劳少侠了，任务可在菜单里查看。",
                    "按5键与人对话、打开宝箱，走进门口可以去别的地方。",
                    "老农：我这老毛病又犯了，少侠能帮我找三株极上草药吗？",
                    "老农：极上草药就在村子东边，找到三株再来吧。",
                    "老农：正是极上草药！这些九天寒铁送给少侠。",
                    "道士：贫道会炼器之术，带九天寒铁来，可为少侠锻造兵器。",
                    "仙女：相逢即是有缘，来抽一次签吧。",
                    "仙女：今日的签已经抽过了。",
                    // 16.. the answers of the choices (ending score rows 1, 0, 2, 3, 4) and the 断剑 question
                    "想不起就算了", "看看谁需要帮忙", "一定要想起来", "这里真安宁",
                    "寻找自己的来历", "去斩妖除魔",
                    "老农：你那把断剑还要吗？", "扔了吧", "它和我的过去有关", "送给老伯当柴刀", "修好它去除魔",
                    "我只想过安稳日子", "与我无关", "义不容辞", "顺便打听我的来历",
                    "求前尘签", "求平安签", "求降妖签", "随便抽一支"};
                // Scripts refer to texts by index, so inserting a text shifts every later index
                // used here.
                scripts = new int[][]{
                    // 0 opening: narration, cutscene walk, camera pan to 老农 and a shake, talk, choice (row 1), tip,
                    // the menus (role, team, 修为, the two shops, map), key
                    {2, 0, 3, 1, 16, 1, 11, 0, 120, 180, 7, 0, 0, 12, 140, 70, 7, 100, 1, 15, 10, 14, 0, 10, 4, 4,
                        15, 10, 13, 1, 1, 4, 1, 4, 16, 17, 18, 19, 16, 0, 3, 9, 10, 0, 10, 3, 10, 4, 10, 1, 10, 2,
                        10, 5, 6, 112, 100, 0},
                    // 1 老农 first time: emote, talk, choice (ending score row 0), talk, choice (row 2), talk
                    {7, 100, 0, 1, 2, 1, 3, 4, 0, 4, 4, 5, 20, 21, 1, 22, 4, 2, 4, 23, 24, 25, 26, 1, 6, 0},
                    // 2 老农 later: by side mission 0's state, scripts 6..9
                    {21, 0, 6, 7, 8, 9},
                    // 3 常青 first time: talk, choice (row 3), main stage 0, talk
                    {1, 7, 4, 3, 4, 27, 28, 29, 30, 9, 0, 1, 8, 0},
                    // 4 常青 later
                    {1, 8, 0},
                    // 5 存档点 (npc 2): the save screen, every time
                    {18, 0},
                    // 6..9 老农 and side mission 0: offer, waiting, hand-in (reward 九天寒铁), done
                    {1, 10, 8, 0, 0}, {1, 11, 0}, {1, 12, 22, 0, 0}, {1, 6, 0},
                    // 10 道士 (npc 3): the forge screen for 天罡 (item 1), every time
                    {1, 13, 24, 1, 0},
                    // 11 仙女 (npc 4) first time: choice (row 4), the lottery, ending score 5; 12 later
                    {1, 14, 4, 4, 4, 31, 32, 33, 34, 23, 53, 55, 57, 64, 65, 43, 5, 5, 0}, {1, 15, 0}};
                // Row 1, for example: fire on npc 0 runs script 1, with script 2 as its done
                // script; the zone is 40x24. Row 0 is an entry event running script 0.
                rows = new int[][]{{1, 0, 0, 0, 0, 0, -1, -1}, {0, 0, 0, 40, 24, 1, 0, 2}, {0, 0, 0, 40, 24, 3, 1, 4}, {0, 0, 0, 40, 24, 5, 2, 5},
                    {0, 0, 0, 40, 24, 10, 3, 10}, {0, 0, 0, 40, 24, 11, 4, 12}};
                break;
            case 1:
                texts = new String[]{
                    "天啸：好安静的小屋。",
                    "墙上刻着一段祷文，天啸默默念了一遍。",
                    "好像在梦里见过", "替主人守着这里", "在这歇歇脚", "没什么好看的",
                    "愿无牵无挂", "愿村里平安", "愿天下太平", "愿找回过去"};
                // 0 entry: talk, choice (row 5); 1 the prayer: emote, tip, choice (row 6), ending score 5
                scripts = new int[][]{{1, 0, 4, 5, 4, 2, 3, 4, 5, 0}, {7, 0, 2, 3, 1, 4, 6, 4, 6, 7, 8, 9, 5, 5, 0}};
                rows = new int[][]{{1, 0, 0, 0, 0, 0, -1, -1}, {2, 168, 168, 24, 24, 1, -1, -1}};
                break;
            case 3:
                // the story's last event: a talk, a choice (row 7), then the ending the score picks (ENDING, narration)
                texts = new String[]{
                    "天啸：这里就是旅途的尽头了……",
                    "结局一：天啸独自离开了村子，从此再无音讯。",
                    "结局二：天啸回到村里，与老农过上了平静的日子。",
                    "结局三：天啸成了守护一方的侠士，魔物再不敢来犯。",
                    "结局四：天啸找回了记忆，踏上了通往仙界的道路。",
                    "回村里去", "随处走走", "守护这一方", "去寻找仙界"};
                // Script 0 ends with ENDING (17) and the scripts 1..4 it picks from; script n
                // narrates text n, the matching 结局.
                scripts = new int[][]{{1, 0, 4, 7, 4, 5, 6, 7, 8, 17, 1, 2, 3, 4}, {2, 1, 0, -1, 0}, {2, 2, 0, -1, 0}, {2, 3, 0, -1, 0}, {2, 4, 0, -1, 0}};
                rows = new int[][]{{2, 150, 318, 60, 12, 0, -1, -1}};
                break;
            case 4:
                // the shoot-mode map: SHOOT on at every arrival, the key tip the first time
                texts = new String[]{"天啸御剑飞行！方向键飞行，5键射击，1、3、7、9、*、#键发动飞行技能。"};
                scripts = new int[][]{{20, 1, 3, 0, 0}, {20, 1, 0}};
                rows = new int[][]{{1, 0, 0, 0, 0, 0, -1, 1}};
                break;
            case 86:
                // the world map, first visit: a teaching step (TEACH text, key 0 = 5 / fire)
                texts = new String[]{"用方向键选择要去的区域，按5键前往。"};
                scripts = new int[][]{{19, 0, 0, 0}};
                rows = new int[][]{{1, 0, 0, 0, 0, 0, -1, -1}};
                break;
        }
        // Texts must not be empty, and a '$' must be followed by a digit: Bin.utf checks both and
        // records each character for the font.
        b.s(texts.length);
        for (String t : texts) b.utf(t);
        b.s(scripts.length);
        for (int[] s : scripts) {
            b.s(s.length);
            for (int v : s) b.s(v);
        }
        // Object records and event rows share one table, objects first. Each row carries its own
        // length, so 10-short doors, 6-short chests and 8-short events can mix.
        b.s(table.length + rows.length);
        for (int[][] part : new int[][][]{table, rows}) {
            for (int[] r : part) {
                b.s(r.length);
                for (int v : r) b.s(v);
            }
        }
    }

    /**
     * Blank placeholders: talk heads /ui/head0..7.png (GameLogic.setTalk: 天啸 若依 紫霜 霸王 太上天君 灭世
     * 灵茹 常青; drawn standing on the talk box) and narration pictures /ui/chatu1..8.png (setasideword
     * mode 3, drawn full screen).
     */
    static void eventArt() throws IOException {
        for (int i = 0; i < 8; i++) {
            writePng("/ui/head" + i + ".png", blank(96, 120));
            writePng("/ui/chatu" + (i + 1) + ".png", blank(240, 320));
        }
    }

    // =====================================================================================
    // Area 1, the world map (load groups 5, 6) and weather art (MapManager minimap / world map / weather)
    // =====================================================================================

    /**
     * Area 1 (minimap.data rows 2 and 3), reached from the world map: map 2 (480x240, snow: weather 2), whose
     * door 0 (36,180) leads back to the world map and is the area's entry from it, door 1 (444,120) to map 3
     * (240x360), whose door 0 (36,300) leads back. Two enemies in map 2 (骷髅兵, 蝙蝠), one in map 3; a touch zone
     * at map 3's bottom (150,318) is the story's last event, the ending (eventScripts).
     */
    static void secondArea() throws IOException {
        // 20 x 10 cells = 480x240; the weather argument 2 makes it snow.
        writeMap(2, new String[]{
            "####################",
            "#..................#",
            "#..................#",
            "#.....##...........#",
            "#.....##......##...#",
            "#.............##...#",
            "#..................#",
            "#..................#",
            "#..................#",
            "####################"},
            5, 60, 180, 1,
            new int[][]{{1, 10, 300, 180, 2}, {1, 19, 360, 100, 2}}, 2);
        // Door 0 leads to the world map with target door -1, like map 0's door 1.
        writeEvent(2, new int[][]{{6, 36, 180, 30, 0, 86, 0, 1, 0, -1}, {6, 444, 120, -30, 0, 3, 0, 1, 0, 0}});
        // 10 x 15 cells = 240x360; start 120,60 is column 5, row 2.
        writeMap(3, new String[]{
            "##########",
            "#........#",
            "#........#",
            "#..##....#",
            "#........#",
            "#........#",
            "#....##..#",
            "#........#",
            "#........#",
            "#........#",
            "#..##....#",
            "#........#",
            "#........#",
            "#........#",
            "##########"},
            5, 120, 60, 1,
            new int[][]{{1, 10, 150, 200, 3}});
        // Back to map 2 door 1, the door at 444,120.
        writeEvent(3, new int[][]{{6, 36, 300, 30, 0, 2, 0, 1, 0, 1}});
    }

    /**
     * The world map, map 86 (480x480; Util.readMapdata like any map; tileset /role/-2.png: 0 sea, 1 land,
     * 2 mountain): layer 1 = the sea tiled over the map and a tag-0 sub-layer with the land and mountain
     * cells; no walls, no objects. event86.data: its exits are the area marks (x, y, target map = the area's
     * entry map, target door = the door there): area 0 -> map 0 door 1, area 1 -> map 2 door 0; one entry
     * event, a teaching step (eventScripts). /data/wholemap.data: modules 0..7 the area marks (24x24, image 0
     * /role/wholemap0.png, module = area id), 8 and 9 the cursor's two frames (32x32, image 1 /role/wholemap1.png).
     */
    static void wholeMap() throws IOException {
        String[] rows = {
            "~~~~~~~~~~~~~~~~~~~~",
            "~~~~~~~~~~~~~~~~~~~~",
            "~~~~~~~~~~~~~~~~~~~~",
            "~~~~~~~~~~~~~~~~~~~~",
            "~~~~~~~~~~~~...~~~~~",
            "~~~~~~~~~~.....^^~~~",
            "~~~~~~~~~~....^^^.~~",
            "~~~~~~~~~~~.......~~",
            "~~~~~~~~~~~~.....~~~",
            "~~~~~~~~~~~~~..~~~~~",
            "~~~~....~~~~~~~~~~~~",
            "~~~......~~~~~~~~~~~",
            "~~~..^^...~~~~~~~~~~",
            "~~....^....~~~~~~~~~",
            "~~.........~~~~~~~~~",
            "~~~.......~~~~~~~~~~",
            "~~~~.....~~~~~~~~~~~",
            "~~~~~~..~~~~~~~~~~~~",
            "~~~~~~~~~~~~~~~~~~~~",
            "~~~~~~~~~~~~~~~~~~~~"};
        int cols = rows[0].length();
        Bin b = new Bin();
        // Same mapInfo layout as writeMap. Music 3, background 0x10 / 0x3070, start 240,240 (the
        // centre of 480x480), tileset id 2.
        int[] info = {cols * CELL, rows.length * CELL, 3, CELL, 0, 0x10, 0x3070, 240, 240, 1, 1, 2};
        b.s(info.length);
        for (int v : info) b.s(v);
        b.i(0);
        b.s(3);
        // Blocks 0 sea, 1 land and 2 mountain, at x 0, 24 and 48 of /role/-2.png.
        for (int k = 0; k < 3; k++) b.s(0).s(k * CELL).s(0).s(CELL).s(CELL);
        b.s(8);
        for (int l = 0; l < 8; l++) {
            if (l == 1) {
                b.s(2);
                b.s(2).s(cols).s(rows.length).s(CELL).s(CELL);
                b.s(0);
            } else {
                b.s(0);
            }
        }
        List<int[]> recs = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            same("/data/map86.data", rows[r].length(), cols);
            for (int c = 0; c < cols; c++) {
                char ch = rows[r].charAt(c);
                // '^' uses block 2 and '.' block 1. Sea cells get no record; the tiled layer
                // covers them.
                if (ch != '~') recs.add(new int[]{ch == '^' ? 2 : 1, c * CELL, r * CELL, 0});
            }
        }
        b.s(1).s(0).s(0).s(0).s(0);        // layer 1: the sea
        b.s(recs.size());                  // layer 1: land and mountains
        for (int[] r : recs) for (int v : r) b.s(v);
        // All 400 grid bytes are 0: nothing blocks movement on the world map.
        for (int i = 0; i < rows.length * cols; i++) b.b(0);
        // Empty spawn list.
        b.s(0);
        write("/data/map86.data", b.bytes());
        // The area marks: 130,340 leads to map 0 door 1 and 340,200 to map 2 door 0. Arrival
        // offsets are 0.
        writeEvent(86, new int[][]{{6, 130, 340, 0, 0, 0, 0, 1, 0, 1}, {6, 340, 200, 0, 0, 2, 0, 1, 0, 0}});

        BufferedImage tiles = blank(3 * CELL, CELL);
        Graphics2D g = tiles.createGraphics();
        g.setColor(new Color(0x2050a0));
        g.fillRect(0, 0, CELL, CELL);
        g.setColor(new Color(0x4878c0));
        g.drawLine(4, 8, 10, 8);
        g.drawLine(13, 17, 19, 17);
        g.setColor(new Color(0x58a048));
        // Land fills blocks 1 and 2, so the mountain drawn next stands on land.
        g.fillRect(CELL, 0, 2 * CELL, CELL);
        g.setColor(new Color(0x806040));
        g.fillPolygon(new int[]{2 * CELL + 2, 2 * CELL + 12, 2 * CELL + 22}, new int[]{22, 3, 22}, 3);
        g.setColor(new Color(0xf0f0f0));
        g.fillPolygon(new int[]{2 * CELL + 9, 2 * CELL + 12, 2 * CELL + 15}, new int[]{9, 3, 9}, 3);
        g.dispose();
        writePng("/role/-2.png", tiles);

        Act a = new Act();
        // Module m is area m's mark at x 24m; modules 8 and 9 are the two 32x32 halves of image 1.
        for (int m = 0; m < 8; m++) a.module(0, m * 24, 0, 24, 24);
        a.module(1, 0, 0, 32, 32);
        a.module(1, 32, 0, 32, 32);
        a.frame(0, 0, 0, 0);
        a.anim(1, 0);
        writeAct("/data/wholemap.data", a, "/role/wholemap0.png", "/role/wholemap1.png");
        BufferedImage marks = blank(8 * 24, 24);
        g = marks.createGraphics();
        int[] roofs = {0xd04030, 0xe0c040, 0x40a0e0, 0xc060c0, 0x30a040, 0x80d0f0, 0xf07020, 0x602080};
        for (int m = 0; m < 8; m++) {
            g.setColor(new Color(0xe8e0d0));
            g.fillRect(m * 24 + 5, 11, 14, 11);
            g.setColor(new Color(0x403020));
            g.drawRect(m * 24 + 5, 11, 13, 10);
            g.fillRect(m * 24 + 10, 16, 4, 6);
            g.setColor(new Color(roofs[m]));
            g.fillPolygon(new int[]{m * 24 + 2, m * 24 + 12, m * 24 + 22}, new int[]{12, 2, 12}, 3);
        }
        g.dispose();
        writePng("/role/wholemap0.png", marks);
        BufferedImage cursor = blank(64, 32);
        g = cursor.createGraphics();
        g.setColor(new Color(0xfff060));
        for (int f = 0; f < 2; f++) {           // corner brackets; frame 1 is 4 px smaller
            // Frame 1 starts at x 34, y 2 and is 28 px: the same brackets 2 px inside module 9 (x
            // 32..63).
            int x = f * 34, y = f * 2, w = 32 - f * 4;
            g.fillRect(x, y, 8, 2);
            g.fillRect(x, y, 2, 8);
            g.fillRect(x + w - 8, y, 8, 2);
            g.fillRect(x + w - 2, y, 2, 8);
            g.fillRect(x, y + w - 2, 8, 2);
            g.fillRect(x, y + w - 8, 2, 8);
            g.fillRect(x + w - 8, y + w - 2, 8, 2);
            g.fillRect(x + w - 2, y + w - 8, 2, 8);
        }
        g.dispose();
        writePng("/role/wholemap1.png", cursor);
    }

    /**
     * /data/weather.data (MapManager.WEATHERMODULES): modules 0, 1 rain streaks (2x10, 2x14) of image 0
     * /ui/weather0.png; modules 2..4 snowflakes (3x3, 5x5, 7x7) of image 1 /ui/weather1.png.
     */
    static void weatherArt() throws IOException {
        Act a = new Act();
        a.module(0, 0, 0, 2, 10);
        a.module(0, 2, 0, 2, 14);
        a.module(1, 0, 0, 3, 3);
        a.module(1, 3, 0, 5, 5);
        a.module(1, 8, 0, 7, 7);
        a.frame(0, 0, 0, 0);
        a.anim(1, 0);
        writeAct("/data/weather.data", a, "/ui/weather0.png", "/ui/weather1.png");
        BufferedImage rain = blank(4, 14);
        Graphics2D g = rain.createGraphics();
        g.setColor(new Color(0xa0c0ff));
        g.fillRect(0, 0, 2, 10);
        g.fillRect(2, 0, 2, 14);
        g.dispose();
        writePng("/ui/weather0.png", rain);
        BufferedImage snow = blank(15, 7);
        g = snow.createGraphics();
        g.setColor(Color.WHITE);
        g.fillOval(0, 0, 3, 3);
        g.fillOval(3, 0, 5, 5);
        g.fillOval(8, 0, 7, 7);
        g.dispose();
        writePng("/ui/weather1.png", snow);
    }

    /** /role/-1.png, 72x24: block 0 grass (a darker edge, so a scrolling view shows), 1 stone wall, 2 flowers. */
    static void tileset() throws IOException {
        BufferedImage img = blank(3 * CELL, CELL);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3c8c3c));
        g.fillRect(0, 0, CELL, CELL);
        g.setColor(new Color(0x2f7030));
        g.drawRect(0, 0, CELL - 1, CELL - 1);
        g.setColor(new Color(0x807870));
        g.fillRect(CELL, 0, CELL, CELL);
        g.setColor(new Color(0x4a4440));
        g.drawRect(CELL, 0, CELL - 1, CELL - 1);
        g.drawLine(CELL, CELL / 2, 2 * CELL - 1, CELL / 2);
        g.drawLine(CELL + CELL / 2, 0, CELL + CELL / 2, CELL / 2);
        g.drawLine(CELL + 6, CELL / 2, CELL + 6, CELL - 1);
        g.drawLine(CELL + 18, CELL / 2, CELL + 18, CELL - 1);
        g.setColor(new Color(0x3c8c3c));
        // The flower block has grass under it, so flower cells match the ground.
        g.fillRect(2 * CELL, 0, CELL, CELL);
        g.setColor(new Color(0xf0e040));
        g.fillOval(2 * CELL + 5, 6, 5, 5);
        g.setColor(new Color(0xf06080));
        g.fillOval(2 * CELL + 14, 13, 5, 5);
        g.dispose();
        writePng("/role/-1.png", img);
    }

    // =====================================================================================
    // Act files and their images
    // =====================================================================================

    /** /ui/logo0.png (shown on black) and /ui/logo1.png (shown on orange), centred at 120,160. */
    static void logo() throws IOException {
        BufferedImage l1 = blank(200, 60);
        // Scale 2 gives 4 glyphs of 12 px = 48 px, so x 100 - 24 centres the text in the 200 px
        // image.
        Glyphs.drawText(l1, "LOGO", 100 - 24, 18, 0xffffff, 2, false);
        writePng("/ui/logo1.png", l1);
        BufferedImage l0 = blank(200, 60);
        Glyphs.drawText(l0, "LOGO", 100 - 24, 18, 0xffffff, 2, false);
        writePng("/ui/logo0.png", l0);
    }

    /**
     * loading.data + /ui/loading0..1.png. Module 0 = bar outline, 1 = bar fill (188x7, drawn at 26,255 under
     * a clip), 2 = moving marker. Frame 0 = outline (drawn at 120,280), frame 1 = marker (drawn at the end of
     * the filled part, y 258). Animation row 0 loops while loading, row 1 is the closing animation.
     */
    static void loading() throws IOException {
        BufferedImage img = blank(196, 24);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xc8c8c8));
        // drawRect 191 x 10 covers 192 x 11 pixels, module 0's size.
        g.drawRect(0, 0, 191, 10);
        g.setColor(new Color(0xff9000));
        g.fillRect(0, 12, 188, 7);
        g.setColor(Color.WHITE);
        g.fillRect(190, 12, 4, 11);
        g.dispose();
        writePng("/ui/loading0.png", img);
        writePng("/ui/loading1.png", blank(8, 8));

        Act a = new Act();
        a.module(0, 0, 0, 192, 11);
        a.module(0, 0, 12, 188, 7);
        a.module(0, 190, 12, 4, 11);
        // Drawn at 120,280, the outline covers x 24..215, y 253..263; the fill drawn at 26,255
        // sits 2 px inside it.
        a.frame(0, -96, -27, 0);
        // The marker is centred on its 4 px width, 5 px above the point: at y 258 it spans
        // 253..263.
        a.frame(2, -2, -5, 0);
        // Both animation rows show frame 1, the marker, for 1 tick.
        a.anim(1, 1);
        a.anim(1, 1);
        writeAct("/data/loading.data", a, "/ui/loading0.png", "/ui/loading1.png");
    }

    /**
     * ui.data + /ui/ui0..9.png: 396 modules (ids 0..395), 224 frames (ids 0..223), 2 animation rows
     * (0 = selection box, 1 = achievement popup, durations >= 1). All modules are one blank 8x8 cell of
     * ui0.png; frames are empty.
     */
    static void ui() throws IOException {
        Act a = new Act();
        // 396 identical placeholders: the *Ui methods find a free module by comparing it with {0,
        // 0, 0, 8, 8}.
        for (int m = 0; m < 396; m++) {
            a.module(0, 0, 0, 8, 8);
        }
        for (int f = 0; f < 224; f++) {
            // 224 empty frames; a frame is filled later only while it is still empty.
            a.frame();
        }
        a.anim(1, 0);
        a.anim(20, 0);
        // The call order sets priority: shopUi fills fixed ids first, then menuUi, then
        // fieldMenuUi. Each keeps ids already filled, e.g. module 73 keeps shopUi's arrow.
        BufferedImage shopArt = shopUi(a);
        BufferedImage menuArt = menuUi(a);
        BufferedImage fieldArt = fieldMenuUi(a);
        writeAct("/data/ui.data", a, numbered("/ui/ui", 0, 9));
        for (int i = 0; i < 10; i++) {
            // Every image gets a blank first; 7, 8 and 9 are overwritten below, so this loop must
            // stay before them.
            writePng("/ui/ui" + i + ".png", blank(8, 8));
        }
        writePng("/ui/ui9.png", shopArt);
        writePng("/ui/ui8.png", menuArt);
        writePng("/ui/ui7.png", fieldArt);
    }

    /**
     * The pieces the main menu's own screens draw (settings, help, about, save slots), on /ui/ui8.png
     * (image 8), the same way as shopUi: appended modules, fixed-id frames filled only while still empty.
     * Frames: 0 / 1 the soft key labels 确定 (bottom left) / 返回 (bottom right) of drawYes / drawNo (drawn at
     * 120,160); 205 the settings cursor, a box around the row (drawn at 120, row y); 74 a save slot's light panel
     * (drawn at 120, slot y; the slot's texts are dark).
     */
    /**
     * /ui/ui7.png and the ui.data modules, frames and animations of the field menus (GameLogic.drawUi and
     * the screens it calls), for every module or frame that no other ui*() method has filled: the number
     * fonts (GameCanvas.numberSprites: base module + digit, base + 10 the separator), bars, arrows, the
     * menu entries of the system menu (frames 178.. 182, 197, 222, 223), the role menu (5..8, 12, 172,
     * 173), 修为 (9, 10, 171, 204) and the map menu (198..200) as labelled boxes, the screen titles at the
     * top (18..25, 135, 196, 201, 202), role heads, item slots, the animated selection box (animation 0),
     * the command menu, dialog, tip and info panels, and the achievement banner (animation 1).
     */
    static BufferedImage fieldMenuUi(Act a) {
        BufferedImage img = blank(512, 1152);
        int[] at = {0, 0, 0};                 // packing cursor x, y, row height
        int white = 0xffffff, brown = 0x442c28, gold = 0xffd34a;
        short[] placeholder = {0, 0, 0, 8, 8};
        // --- number fonts: {base module, width, colour, separator} ---
        int[][] fonts = {{1, 4, white, '/'}, {12, 4, white, '/'}, {23, 8, 0xfff080, '/'}, {33, 9, gold, '/'},
                         {43, 3, white, '/'}, {53, 4, white, '/'}, {63, 6, white, '/'}, {345, 8, 0x60ff60, '+'},
                         {356, 8, 0xff6060, '-'}};
        // digits of every font first: a font's separator (base + 10) is the next font's 0 where they meet
        for (int pass = 0; pass < 2; pass++) for (int[] f : fonts) {
            // Pass 0 draws digits 0..9 of every font, pass 1 the separators (d = 10). Where a
            // separator's id is also the next font's 0 (23 + 10 = 33), the digit comes first and
            // uiModule keeps it.
            for (int d = pass * 10; d <= (pass == 0 ? 9 : 10); d++) {
                char c = d < 10 ? (char) ('0' + d) : (char) f[3];
                // one module pixel wider and higher than the advance: a dark shadow keeps the digits
                // readable on light panels
                int h = f[1] < 6 ? 5 : 12;
                // Fonts narrower than 6 use 3x5 tiny digits, the others the 6x12 glyphs. The
                // module is 1 px bigger each way for the shadow: width 4 gives 5x6, width 8 gives
                // 9x13.
                int[] r = uiPlace(at, f[1] + 1, h + 1);
                // k = 1 draws the dark shadow at +1,+1, then k = 0 draws the colour over it.
                for (int k = 1; k >= 0; k--) {
                    int rgb = k == 1 ? 0x202020 : f[2];
                    if (f[1] < 6) {
                        uiTinyDigit(img, c, r[0] + k, r[1] + k, rgb);
                    } else {
                        // (width - 6) / 2 centres the 6 px glyph: widths 8 and 9 both shift it 1
                        // px.
                        Glyphs.drawText(img, String.valueOf(c), r[0] + k + (f[1] - 6) / 2, r[1] + k, rgb, 1, false);
                    }
                }
                uiModule(a, placeholder, f[0] + d, r, f[1] + 1, h + 1);
            }
        }
        Graphics2D g = img.createGraphics();
        // --- single modules ---
        int[] r = uiPlace(at, 8, 12);                                          // 73 arrow (points left)
        g.setColor(new Color(gold));
        g.fillPolygon(new int[]{r[0], r[0] + 7, r[0] + 7}, new int[]{r[1] + 6, r[1], r[1] + 12}, 3);
        uiModule(a, placeholder, 73, r, 8, 12);
        r = uiPlace(at, 8, 10);                                                // 75 list cursor
        g.fillPolygon(new int[]{r[0], r[0] + 7, r[0] + 7}, new int[]{r[1] + 5, r[1], r[1] + 10}, 3);
        uiModule(a, placeholder, 75, r, 8, 10);
        int[][] solid = {{77, 6, 14, 0x5a2d0c}, {78, 12, 14, 0x5a2d0c}, {107, 52, 4, 0xe03030}, {108, 52, 4, 0x3060f0},
                         {109, 52, 4, 0xf0c030}, {387, 6, 6, 0x60ff60}, {178, 80, 16, 0x806020}, {179, 80, 16, 0x304070}};
        for (int[] s : solid) {
            r = uiPlace(at, s[1], s[2]);
            g.setColor(new Color(s[3]));
            g.fillRect(r[0], r[1], s[1], s[2]);
            uiModule(a, placeholder, s[0], r, s[1], s[2]);
        }
        r = uiPlace(at, 30, 30);                                               // 395 locked
        // Alpha 150: the lock darkens what it covers.
        g.setColor(new Color(0, 0, 0, 150));
        g.fillRect(r[0], r[1], 30, 30);
        uiModule(a, placeholder, 395, r, 30, 30);
        r = uiPlace(at, 12, 12);                                               // 386 reward waiting
        g.setColor(new Color(0xe03030));
        g.fillOval(r[0], r[1], 12, 12);
        uiModule(a, placeholder, 386, r, 12, 12);
        g.dispose();
        // Drawn after the red disc so that the mark sits on top of it; r still holds the disc's
        // cell.
        Glyphs.drawText(img, "!", r[0] + 3, r[1], white, 1, false);
        String[] race = {"人", "仙", "魔"};
        for (int k = 0; k < 6; k++) {                                          // 388.. 393 race marks
            // Race marks are one wide glyph, 12x12.
            r = uiLabel(img, at, race[k % 3], new int[]{0xe0c060, 0x80c0ff, 0xff6060}[k % 3]);
            uiModule(a, placeholder, 388 + k, r, 12, 12);
        }
        String[] keys = {"1", "3", "7", "9", "*", "#"};
        for (int k = 0; k < keys.length; k++) {                                // 333.. 338 key badges
            r = uiLabel(img, at, keys[k], gold);
            uiModule(a, placeholder, 333 + k, r, 6, 12);
        }
        for (int k = 0; k < 2; k++) {                                          // 300, 301 lottery cards
            r = uiBox(img, at, 60, 70, k == 0 ? 0x5a2d0c : 0x806020, gold);
            uiModule(a, placeholder, 300 + k, r, 60, 70);
        }
        for (int k = 0; k < 3; k++) {                                          // 303.. 305 qi marks
            // 人 shows 灵, while 仙 and 魔 show themselves: the three qi marks.
            r = uiLabel(img, at, race[k].equals("人") ? "灵" : race[k].equals("仙") ? "仙" : "魔", gold);
            uiModule(a, placeholder, 303 + k, r, 12, 12);
        }
        r = uiLabel(img, at, "已得", 0x60ff60);                                 // 306 card taken
        uiModule(a, placeholder, 306, r, 24, 12);
        // --- frames ---
        int slot = uiPart(a, uiBox(img, at, 30, 30, 0x182448, 0x8090c0), 30, 30);
        // Two selection boxes, gold and pale, for the two frames of animation 0.
        int[] sel = {uiPart(a, uiBox(img, at, 32, 32, -1, gold), 32, 32), uiPart(a, uiBox(img, at, 32, 32, -1, 0xfff8c0), 32, 32)};
        int menu = uiPart(a, uiBox(img, at, 64, 62, 0xf5e6c8, 0x5a2d0c), 64, 62);
        int tip = uiPart(a, uiBox(img, at, 236, 84, 0x101830, 0xc89650), 236, 84);
        int info = uiPart(a, uiBox(img, at, 210, 86, 0xf5e6c8, 0x5a2d0c), 210, 86);
        int info2 = uiPart(a, uiBox(img, at, 210, 110, 0xf5e6c8, 0x5a2d0c), 210, 110);
        int row = uiPart(a, uiBox(img, at, 200, 18, 0xf5e6c8, 0x5a2d0c), 200, 18);
        int rowSel = uiPart(a, uiBox(img, at, 200, 18, 0xffe080, 0x5a2d0c), 200, 18);
        int line = uiPart(a, uiBox(img, at, 200, 16, 0x806020, -1), 200, 16);
        int head = uiPart(a, uiBox(img, at, 44, 44, 0x304070, 0x8090c0), 44, 44);
        int band = uiPart(a, uiBox(img, at, 234, 64, -1, gold), 234, 64);
        int small = uiPart(a, uiBox(img, at, 232, 46, 0x182448, 0x506090), 232, 46);
        int list = uiPart(a, uiBox(img, at, 236, 210, 0x101830, 0x506090), 236, 210);
        int lack = uiPart(a, uiBox(img, at, 220, 196, 0xf5e6c8, 0x5a2d0c), 220, 196);
        int card = uiPart(a, uiBox(img, at, 64, 74, -1, white), 64, 74);
        int banner = uiPart(a, uiBox(img, at, 200, 24, 0x5a2d0c, gold), 200, 24);
        // Widths given to uiPart must match uiLabel's (6 per ASCII character, 12 per other): '5'
        // is 6, 'Lv' 12, '休战' 24.
        int key5 = uiPart(a, uiLabel(img, at, "5", gold), 6, 12);
        int lv = uiPart(a, uiLabel(img, at, "Lv", gold), 12, 12);
        int rest = uiPart(a, uiLabel(img, at, "休战", white), 24, 12);
        uiFrame(a, 41, slot, 0, 0);
        uiFrame(a, 210, sel[0], -1, -1);
        uiFrame(a, 211, sel[1], -1, -1);
        uiFrame(a, 49, menu, -32, 6);
        uiFrame(a, 163, tip, 2, 0);
        uiFrame(a, 43, info, -105, 36);
        uiFrame(a, 138, info2, -105, 12);
        uiFrame(a, 218, lack, -110, -95);
        uiFrame(a, 136, row, -100, 0);
        uiFrame(a, 137, rowSel, -100, 0);
        uiFrame(a, 206, line, -100, 0);
        uiFrame(a, 70, band, -117, -56);
        uiFrame(a, 50, list, -118, -110);
        uiFrame(a, 161, card, -2, -2);
        uiFrame(a, 212, banner, -100, -12);
        uiFrame(a, 176, key5, -3, 0);
        uiFrame(a, 177, key5, -3, 2);
        uiFrame(a, 17, lv, -6, -36);
        uiFrame(a, 72, rest, -12, -30);
        uiFrame(a, 27, uiPart(a, uiBox(img, at, 220, 182, 0xf5e6c8, 0x5a2d0c), 220, 182), -110, -60);
        uiFrame(a, 195, uiPart(a, uiBox(img, at, 200, 108, 0x182448, 0x506090), 200, 108), -100, -56);
        // talent trees (GameLogic.drawTianfu draws frame 78 + hero at 41, 105; talent i at column*42,
        // row*48 of tianfudata): a box with the talent's first two characters
        for (int hero = 0; hero < 4; hero++) {
            // A hero's tree frame already filled elsewhere is kept.
            if (a.frames.get(78 + hero).length != 0) {
                continue;
            }
            short[] parts = new short[14 * 4];
            for (int i = 0; i < 14; i++) {
                int[] box = uiBox(img, at, 30, 30, 0x304070, 0x8090c0);
                // Talent names need at least two characters: the first is drawn on the top line,
                // the second below it.
                Glyphs.drawText(img, TALENT_NAMES[hero][i].substring(0, 1), box[0] + 9, box[1] + 2, white, 1, false);
                Glyphs.drawText(img, TALENT_NAMES[hero][i].substring(1, 2), box[0] + 9, box[1] + 15, white, 1, false);
                parts[4 * i] = (short) uiPart(a, box, 30, 30);
                // Talent i sits at column * 42, row * 48, e.g. talent 13 at 42,192, on
                // tianfudata's grid.
                parts[4 * i + 1] = (short) (i % 3 * 42);
                parts[4 * i + 2] = (short) (i / 3 * 48);
            }
            a.frames.set(78 + hero, parts);
        }
        for (int f : new int[]{13, 14, 15, 16, 51, 52, 53, 54, 55, 56, 57}) {
            uiFrame(a, f, head, -114, -50);
        }
        for (int f = 58; f <= 68; f++) {
            uiFrame(a, f, small, -116, -44);
        }
        uiFrame(a, 73, small, -116, -44);
        // menu entries (drawn at 120, y) and screen titles (drawn at 120, 0)
        String[][] entries = {{"178", "短信商城"}, {"197", "神秘商店"}, {"222", "积分排行"}, {"223", "游戏论坛"},
            {"179", "返回游戏"}, {"180", "游戏设置"}, {"181", "游戏帮助"}, {"182", "返回主菜单"}, {"5", "属性"},
            {"6", "装备"}, {"7", "物品"}, {"8", "队伍"}, {"172", "修为"}, {"12", "任务"}, {"173", "地图"},
            {"9", "天赋"}, {"204", "技能"}, {"171", "组合技"}, {"10", "召唤兽"}, {"198", "地图"}, {"199", "成就"},
            {"200", "统计"}};
        for (String[] e : entries) {
            // These labels are all wide characters, so 12 px each, and -w / 2 centres them: 返回主菜单
            // is 60 px, drawn from -30.
            int w = 12 * e[1].length();
            uiFrame(a, Integer.parseInt(e[0]), uiPart(a, uiLabel(img, at, e[1], white), w, 12), -w / 2, 8);
        }
        String[][] titles = {{"18", "属性"}, {"19", "装备"}, {"20", "物品"}, {"21", "队伍"}, {"22", "天赋"},
            {"135", "技能"}, {"196", "组合技"}, {"23", "召唤兽"}, {"25", "任务"}, {"24", "炼化"}, {"201", "成就"},
            {"202", "统计"}};
        for (String[] t : titles) {
            int w = 12 * t[1].length();
            uiFrame(a, Integer.parseInt(t[0]), uiPart(a, uiLabel(img, at, t[1], gold), w, 12), -w / 2, 4);
        }
        // Replaced only if still ui()'s default; frames 210 and 211 then alternate every 2 ticks.
        if (Arrays.equals(a.anims.get(0), new short[]{1, 0})) {
            a.anims.set(0, new short[]{2, 210, 2, 211});
        }
        if (Arrays.equals(a.anims.get(1), new short[]{20, 0})) {
            // Ten steps of frame 212 at 3 ticks each: the banner stays 30 ticks.
            short[] steps = new short[20];
            for (int k = 0; k < 10; k++) {
                steps[2 * k] = 3;
                steps[2 * k + 1] = 212;
            }
            a.anims.set(1, steps);
        }
        return img;
    }

    /** Next free w x h cell of the 512x1152 sheet, rows left to right (1 px apart). */
    static int[] uiPlace(int[] at, int w, int h) {
        // Wrap to a new row when the cell would pass x 512. The new row starts 1 px below the
        // tallest cell of the last one. The 1152 rows are not checked here; checkActs rejects any
        // module outside the image.
        if (at[0] + w > 512) {
            at[0] = 0;
            at[1] += at[2] + 1;
            at[2] = 0;
        }
        int[] r = {at[0], at[1]};
        at[0] += w + 1;
        // at[2] keeps the tallest cell of the current row.
        at[2] = Math.max(at[2], h);
        return r;
    }

    /** A filled box (fill -1 = none) with a 1 px border (-1 = none). */
    static int[] uiBox(BufferedImage img, int[] at, int w, int h, int fill, int border) {
        int[] r = uiPlace(at, w, h);
        Graphics2D g = img.createGraphics();
        // -1 skips the fill (or the border); colours are given as 24-bit RGB, so -1 never stands
        // for one.
        if (fill != -1) {
            g.setColor(new Color(fill));
            g.fillRect(r[0], r[1], w, h);
        }
        if (border != -1) {
            g.setColor(new Color(border));
            // w - 1 and h - 1, because drawRect covers one pixel more than its size.
            g.drawRect(r[0], r[1], w - 1, h - 1);
        }
        g.dispose();
        return new int[]{r[0], r[1], w, h};
    }

    static int[] uiLabel(BufferedImage img, int[] at, String s, int rgb) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            // The same widths as Glyphs.glyph: 6 px below 128, 12 otherwise.
            w += s.charAt(i) < 128 ? 6 : 12;
        }
        int[] r = uiPlace(at, w, 12);
        Glyphs.drawText(img, s, r[0], r[1], rgb, 1, false);
        return new int[]{r[0], r[1], w, 12};
    }

    /** 3x5 digits (and / + -) for the narrow number fonts. */
    static void uiTinyDigit(BufferedImage img, char c, int x, int y, int rgb) {
        // Each string is 15 bits, 3 per row for 5 rows, read at (i % 3, i / 3).
        String[] rows = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                         "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        // Any character that is not a digit, '/' or '+' draws the '-' pattern.
        String bits = c >= '0' && c <= '9' ? rows[c - '0'] : c == '/' ? "001001010100100" : c == '+' ? "000010111010000" : "000000111000000";
        for (int i = 0; i < 15; i++) {
            if (bits.charAt(i) == '1') {
                img.setRGB(x + i % 3, y + i / 3, 0xff000000 | rgb);
            }
        }
    }

    static void uiModule(Act a, short[] placeholder, int id, int[] r, int w, int h) {
        // Only a module still equal to the placeholder is replaced, then with image 7
        // (/ui/ui7.png).
        if (Arrays.equals(a.modules.get(id), placeholder)) {
            a.setModule(id, 7, r[0], r[1], w, h);
        }
    }

    static int uiPart(Act a, int[] r, int w, int h) {
        // Appends a new module on image 7 and returns its id.
        return a.module(7, r[0], r[1], w, h);
    }

    static void uiFrame(Act a, int frame, int module, int dx, int dy) {
        if (a.frames.get(frame).length == 0) {
            a.frames.set(frame, new short[]{(short) module, (short) dx, (short) dy, 0});
        }
    }

    static BufferedImage menuUi(Act a) {
        BufferedImage img = blank(224, 170);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xffd000));
        g.drawRect(0, 0, 219, 15);
        g.setColor(new Color(0xf5e6c8));
        g.fillRect(0, 40, 200, 124);
        g.setColor(new Color(0x5a2d0c));
        g.drawRect(0, 40, 199, 123);
        g.dispose();
        Glyphs.drawText(img, "确定", 0, 20, 0xffffff, 1, false);
        Glyphs.drawText(img, "返回", 30, 20, 0xffffff, 1, false);
        int cursor = a.module(8, 0, 0, 220, 16);
        int ok = a.module(8, 0, 20, 24, 12);
        int back = a.module(8, 30, 20, 24, 12);
        int slot = a.module(8, 0, 40, 200, 124);
        // Drawn at 120,160, 确定 starts at x 2, y 306 and 返回 at x 212, along the bottom edge.
        int[][] frames = {{0, ok, -118, 146}, {1, back, 92, 146}, {205, cursor, -110, -2}, {74, slot, -100, -6}};
        for (int[] f : frames) {
            if (a.frames.get(f[0]).length == 0) {
                a.frames.set(f[0], new short[]{(short) f[1], (short) f[2], (short) f[3], 0});
            }
        }
        return img;
    }

    /**
     * The pieces the SMS shop (GameSms, state 17) and the score screen (QQ, state 18) draw, on /ui/ui9.png
     * (image 9), in plain colours. New modules are appended after the placeholders; a fixed-id module or
     * frame is filled only while it is still the placeholder, so art made elsewhere for it is kept.
     * Module 0: the UI background (drawUIbackground, centred); module 73: the arrow (drawjiantou, points
     * left; flips turn it). Frames (drawUiFrame, parts placed relative to the given point): 2 the top and
     * bottom bar, 3 / 4 a list button / the selected one, 46 the light command box with 47 / 48 its soft
     * key labels 确定 / 返回 (drawCommandFrame; its text is black), 194 the dark text panel (x 10..230,
     * y 40..290 when drawn at 120,160).
     */
    static BufferedImage shopUi(Act a) {
        BufferedImage img = blank(480, 450);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x101830));
        g.fillRect(0, 0, 240, 320);
        g.setColor(new Color(0x506090));
        g.drawRect(0, 0, 239, 319);
        g.setColor(new Color(0x5a2d0c));
        g.fillRect(240, 0, 240, 26);
        g.setColor(new Color(0xc89650));
        g.drawRect(240, 0, 239, 25);
        g.setColor(new Color(0x304070));
        g.fillRect(240, 30, 160, 28);
        g.setColor(new Color(0x8090c0));
        g.drawRect(240, 30, 159, 27);
        g.setColor(new Color(0x806020));
        g.fillRect(240, 60, 160, 28);
        g.setColor(new Color(0xffe080));
        g.drawRect(240, 60, 159, 27);
        g.setColor(new Color(0xf5e6c8));
        g.fillRect(240, 90, 200, 84);
        g.setColor(new Color(0x5a2d0c));
        g.drawRect(240, 90, 199, 83);
        g.setColor(new Color(0x182448));
        g.fillRect(240, 180, 220, 250);
        g.setColor(new Color(0x506090));
        g.drawRect(240, 180, 219, 249);
        g.setColor(Color.WHITE);
        // A left-pointing arrow inside module 73's rect, x 400..407, y 30..41.
        g.fillPolygon(new int[]{407, 400, 407}, new int[]{30, 35, 41}, 3);
        g.dispose();
        Glyphs.drawText(img, "确定", 410, 30, 0x5a2d0c, 1, false);
        Glyphs.drawText(img, "返回", 440, 30, 0x5a2d0c, 1, false);
        short[] placeholder = {0, 0, 0, 8, 8};
        // ui() runs shopUi before the other fillers, so modules 0 and 73 are still placeholders
        // here.
        if (Arrays.equals(a.modules.get(0), placeholder)) {
            a.setModule(0, 9, 0, 0, 240, 320);
        }
        if (Arrays.equals(a.modules.get(73), placeholder)) {
            a.setModule(73, 9, 400, 30, 8, 12);
        }
        int bar = a.module(9, 240, 0, 240, 26);
        int button = a.module(9, 240, 30, 160, 28);
        int selected = a.module(9, 240, 60, 160, 28);
        int box = a.module(9, 240, 90, 200, 84);
        int ok = a.module(9, 410, 30, 24, 12);
        int back = a.module(9, 440, 30, 24, 12);
        int panel = a.module(9, 240, 180, 220, 250);
        int[][] frames = {{2, bar, -120, -13}, {3, button, -80, 0}, {4, selected, -80, 0}, {46, box, -100, 0},
                          {47, ok, 6, 0}, {48, back, -30, 0}, {194, panel, -110, -120}};
        for (int[] f : frames) {
            if (a.frames.get(f[0]).length == 0) {
                a.frames.set(f[0], new short[]{(short) f[1], (short) f[2], (short) f[3], 0});
            }
        }
        return img;
    }

    /** Menu item labels by menu item id (Menu.menuItemIds: 0 save, 1 new, 2 set, 3 help, 4 about, 5 quit,
     *  6 forum, 7 ranking, 10 game centre); module = id + 25. */
    static final String[] MENU_LABELS = {"读取进度", "开始游戏", "游戏设置", "游戏帮助", "关于游戏", "退出游戏",
                                         "游戏论坛", "排行榜单", null, null, "更多游戏"};

    /**
     * menu.data + /ui/menu0..3.png. Modules: 0 big title, 10 arrow (pointing right; flip 2 turns it left),
     * 11 panel behind the items, 25..35 the vertical item labels (id + 25), the rest blank. Frame 0 = splash
     * (title), frame 1 = menu background (panel + title); both drawn at 0,0. Animation rows 0 (splash) and
     * 1 (background).
     * Also the recommendation page images (Menu.initTuijian).
     */
    static void menu() throws IOException {
        int brown = 0x5a2d0c;
        BufferedImage img = blank(256, 160);
        Graphics2D g = img.createGraphics();
        // panel 106x66 at 0,40
        g.setColor(new Color(0xf5e6c8));
        g.fillRect(0, 40, 106, 66);
        g.setColor(new Color(brown));
        g.drawRect(0, 40, 105, 65);
        // arrow 7x11 at 110,40
        g.fillPolygon(new int[]{110, 117, 110}, new int[]{40, 45, 51}, 3);
        g.dispose();
        // title placeholder (120x24 at 0,0)
        Glyphs.drawText(img, "GAME", 36, 0, brown, 2, false);
        // blank 1x1 cell at 120,40
        Act a = new Act();
        // 36 blank 1x1 modules so that ids 0..35 exist before setModule replaces some; label ids
        // run up to 25 + 10 = 35.
        for (int m = 0; m < 36; m++) {
            a.module(0, 120, 40, 1, 1);
        }
        // Module 0 is the title: 'GAME' at scale 2 is 48 px, drawn from x 36 to centre it in 120.
        a.setModule(0, 0, 0, 0, 120, 24);
        a.setModule(10, 0, 110, 40, 7, 11);
        a.setModule(11, 0, 0, 40, 106, 66);
        for (int id = 0; id < MENU_LABELS.length; id++) {
            // Ids 8 and 9 have no label; modules 33 and 34 stay blank.
            if (MENU_LABELS[id] == null) {
                continue;
            }
            // Worked: id 10 goes to x 130 + 4 * 14 = 186, y 40 + 52 = 92. A 14x50 module holds
            // four vertical 12 px glyphs plus the 1 px offset.
            int x = 130 + (id % 6) * 14, y = 40 + (id / 6) * 52;
            Glyphs.drawText(img, MENU_LABELS[id], x + 1, y + 1, brown, 1, true);
            a.setModule(25 + id, 0, x, y, 14, 50);
        }
        a.frame(0, 60, 148, 0);                    // splash: title centred
        a.frame(11, 2, 48, 0, 0, 112, 80, 0);      // menu: panel behind the items, title on the right
        a.anim(1, 0);
        a.anim(1, 1);
        // menu1..3 are blanks; every module uses image 0.
        writeAct("/data/menu.data", a, numbered("/ui/menu", 0, 3));
        writePng("/ui/menu0.png", img);
        for (int i = 1; i < 4; i++) {
            writePng("/ui/menu" + i + ".png", blank(8, 8));
        }
        tuijian();
    }

    /** Menu.initTuijian: /tuijian/{0,1,2}{0,1}.png, zhuda0..1 (the right soft key label of the menu), tu0..2,
     *  loading.png, left.png, right.png. */
    static void tuijian() throws IOException {
        for (int row = 0; row < 3; row++) {
            for (int i = 0; i < 2; i++) {
                BufferedImage icon = blank(40, 40);
                Graphics2D g = icon.createGraphics();
                g.setColor(new Color(i == 0 ? 0x808080 : 0xffd000));
                g.drawRect(0, 0, 39, 39);
                g.dispose();
                // The file name joins row and index, e.g. row 0, index 1 gives /tuijian/01.png.
                writePng("/tuijian/" + row + i + ".png", icon);
            }
        }
        for (int i = 0; i < 2; i++) {
            BufferedImage z = blank(52, 16);
            Glyphs.drawText(z, "精彩推荐", 2, 2, i == 0 ? 0xd02000 : 0x2040c0, 1, false);
            writePng("/tuijian/zhuda" + i + ".png", z);
        }
        for (int i = 0; i < 3; i++) {
            writePng("/tuijian/tu" + i + ".png", blank(160, 80));
        }
        BufferedImage bar = blank(150, 8);
        Graphics2D g = bar.createGraphics();
        g.setColor(new Color(0x808080));
        g.drawRect(0, 0, 149, 7);
        g.dispose();
        writePng("/tuijian/loading.png", bar);
        writePng("/tuijian/left.png", arrow(false));
        writePng("/tuijian/right.png", arrow(true));
    }

    static BufferedImage arrow(boolean right) {
        BufferedImage img = blank(10, 14);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        if (right) {
            g.fillPolygon(new int[]{0, 9, 0}, new int[]{0, 7, 13}, 3);
        } else {
            g.fillPolygon(new int[]{9, 0, 9}, new int[]{0, 7, 13}, 3);
        }
        g.dispose();
        return img;
    }

    /** effect.data + /role/89..98.png (+ /role/116.png, /role/117.png): 1 module, 1 frame, 11 animation rows
     *  (row 10 = the refining flash). */
    static void effect() throws IOException {
        Act a = new Act();
        a.module(0, 0, 0, 8, 8);
        a.frame(0, 0, 0, 0);
        // Eleven rows are made first; combatEffects replaces rows 0, 1, 4 and 9.
        for (int r = 0; r < 11; r++) {
            a.anim(1, 0);
        }
        combatEffects(a);
        // The act lists images 89..98, but all its modules use image 0, /role/89.png.
        writeAct("/data/effect.data", a, numbered("/role/", 89, 98));
        for (int i = 89; i <= 98; i++) {
            writePng("/role/" + i + ".png", i == 89 ? combatEffectSheet() : blank(8, 8));
        }
        // Role.setRole draws these in place of /role/50.png and /role/63.png with the same module rects.
        writePng("/role/116.png", blank(16, 16));
        writePng("/role/117.png", blank(16, 16));
    }

    /**
     * popnum.data + /ui/popnum0..1.png: 33 modules (digit sets at 0, 11, 22, +10 = the extra mark of kind 1),
     * each 12x12 (popDigits: damage in popnum0, heals in popnum1); a module must fit both images.
     * state.data + /role/state.png (stateArt), batternum.data + /ui/batternum.png (batternum).
     */
    static void popnum() throws IOException {
        Act p = new Act();
        for (int m = 0; m < 33; m++) {
            // 11 cells of 12 px per row, so module 14 is at 36,12. Both images are 132x36
            // (popDigits), so every module fits either.
            p.module(0, (m % 11) * 12, (m / 11) * 12, 12, 12);
        }
        writeAct("/data/popnum.data", p, "/ui/popnum0.png");
        checkLater("/data/popnum.data", p, "/ui/popnum1.png");  // the image index is ignored: every module must fit both
        writePng("/ui/popnum0.png", popDigits(0xffffff, 0xffe040, 0xff8020, "!"));
        writePng("/ui/popnum1.png", popDigits(0x60ff60, 0x60ff60, 0x60ff60, "+"));

        stateArt();
        batternum();
    }

    /** face.data + /ui/face.png: 18 animation rows (face id, +9 when facing left), durations >= 1. */
    static void face() throws IOException {
        writeAct("/data/face.data", oneCell(18), "/ui/face.png");
        // one emote for all 18 ids: a white bubble with a red "!"
        BufferedImage img = blank(8, 8);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 8, 8);
        g.setColor(Color.RED);
        g.fillRect(3, 1, 2, 4);
        g.fillRect(3, 6, 2, 1);
        g.dispose();
        writePng("/ui/face.png", img);
    }

    /**
     * itemicon.data + /role/icon0..6.png: 1 module, 1 frame, 87 animation rows (one per item id).
     * missionicon.data + /ui/missionicon.png: 1 module, frames 0..5.
     */
    static void itemIcons() throws IOException {
        writeAct("/data/itemicon.data", itemIconArt(), numbered("/role/icon", 0, 6));
        // icon0 is written by itemIconArt; 1..6 are blanks so that every listed image exists.
        for (int i = 1; i < 7; i++) {
            writePng("/role/icon" + i + ".png", blank(8, 8));
        }
        Act m = new Act();
        m.module(0, 0, 0, 8, 8);
        for (int f = 0; f < 6; f++) {
            // Six identical frames (ids 0..5), centred with their bottom on the point.
            m.frame(0, -4, -8, 0);
        }
        m.anim(1, 0);
        writeAct("/data/missionicon.data", m, "/ui/missionicon.png");
        writePng("/ui/missionicon.png", blank(8, 8));
    }

    /** door0.data (/role/102.png, /role/103.png), door1.data (/role/104.png), chest.data (/role/chest.png):
     *  1 module, 1 frame, 4 animation rows (door start animations / chest closed, opening). */
    static void doorsAndChest() throws IOException {
        writeAct("/data/door0.data", oneCell(4), "/role/102.png", "/role/103.png");
        writeAct("/data/door1.data", oneCell(4), "/role/104.png");
        writePng("/role/102.png", blank(8, 8));
        writePng("/role/103.png", blank(8, 8));
        writePng("/role/104.png", blank(8, 8));
        writeAct("/data/chest.data", oneCell(4), "/role/chest.png");
        writePng("/role/chest.png", blank(8, 8));
    }

    /** One 8x8 module of image 0, one frame holding it, and `rows` animation rows showing that frame. */
    /**
     * itemicon.data + /role/icon0.png: item id i has module i, frame i and animation i (one frame): a 24x24
     * tile in its category's colour with the first character of its name, standing on the draw point
     * (GameLogic.drawItemicon draws it at the slot's x + 15, y + 26; drop items stand on their foot point).
     */
    static Act itemIconArt() throws IOException {
        int[] colours = {0x8a3a2a, 0x2a5a8a, 0x7a4aa0, 0x2a8a4a, 0x707070, 0x8a7a2a, 0x2a8a8a, 0xa06020, 0xa02060};
        // 16 tiles per row at a 25 px pitch (24 px tile, 1 px gap); 87 items need 6 rows, 150 px.
        BufferedImage img = blank(16 * 25, 6 * 25);
        Act a = new Act();
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            // Worked: item 40 sits at x 8 * 25 = 200, y 2 * 25 = 50.
            int x = (i % 16) * 25, y = (i / 16) * 25;
            Graphics2D g = img.createGraphics();
            // colours has one entry per category 0..8.
            g.setColor(new Color(colours[itemCategory(i)]));
            g.fillRect(x, y, 24, 24);
            g.setColor(new Color(0xffe080));
            g.drawRect(x, y, 23, 23);
            g.dispose();
            // +6 centres a 12 px glyph in the 24 px tile; every name needs at least one character.
            Glyphs.drawText(img, ITEM_NAMES[i].substring(0, 1), x + 6, y + 6, 0xffffff, 1, false);
            a.module(0, x, y, 24, 24);
            // Frame i holds module i, centred, with its bottom on the draw point.
            a.frame(i, -12, -24, 0);
            a.anim(1, i);
        }
        writePng("/role/icon0.png", img);
        return a;
    }

    static Act oneCell(int rows) {
        Act a = new Act();
        a.module(0, 0, 0, 8, 8);
        a.frame(0, 0, 0, 0);
        for (int r = 0; r < rows; r++) {
            a.anim(1, 0);
        }
        return a;
    }

    // =====================================================================================
    // Music
    // =====================================================================================

    /** /data/0.m .. /data/8.m (GameData 音乐_* ids; 3 = menu, 7 = new game): a one-note Standard MIDI File. */
    static void music() throws IOException {
        for (int i = 0; i <= 8; i++) {
            Bin b = new Bin();
            b.raw("MThd".getBytes(StandardCharsets.US_ASCII));
            // The header chunk is 6 bytes long: format, track count, division.
            b.i(6);
            b.s(0);     // format 0
            b.s(1);     // one track
            b.s(96);    // ticks per quarter note
            // Note 60 + i (file 3 plays 63) at velocity 0x40. The delta 0x83 0x00 is
            // variable-length: 3 * 128 = 384 ticks, four quarter notes at 96 per quarter.
            byte[] track = {
                0x00, (byte) 0x90, (byte) (60 + i), 0x40,      // note on
                (byte) 0x83, 0x00, (byte) 0x80, (byte) (60 + i), 0x00, // 384 ticks later, note off
                0x00, (byte) 0xff, 0x2f, 0x00};                // end of track
            b.raw("MTrk".getBytes(StandardCharsets.US_ASCII));
            // The track length counts the 13 event bytes.
            b.i(track.length);
            b.raw(track);
            write("/data/" + i + ".m", b.bytes());
        }
    }

    // =====================================================================================
    // Font: /data/hzk12index.data, /data/hzk12.data (GameCanvas.initziku / drawGlyphRow)
    // =====================================================================================

    /**
     * hzk12index.data: int N, N ints (narrow codes, here 0..127), int M, M ints (wide codes, ascending;
     * the first is U+0080 so that no character >= 128 sorts below the table, which the binary search in
     * GameCanvas.findCharIndex cannot handle).
     * hzk12.data: N glyphs x 12 bytes (one byte per row, bits 7..2 = columns 0..5), then M glyphs x 24 bytes
     * (two bytes per row, bits 7..0 then 7..4 = columns 0..11); every byte stored XOR 0x80.
     */
    static void font() throws IOException {
        // TreeSet keeps the codes ascending, as the index requires.
        TreeSet<Character> wide = new TreeSet<>();
        for (char c : SourceScan.literalChars(SRC)) {
            if (c >= 128) wide.add(c);
        }
        for (char c : tableChars) {
            if (c >= 128) wide.add(c);
        }
        List<Character> codes = new ArrayList<>();
        // 0x80 goes first with a blank glyph and is skipped below, so it is listed once.
        codes.add((char) 0x80);
        List<Character> missing = new ArrayList<>();
        for (char c : wide) {
            if (c == 0x80) continue;
            if (Glyphs.canDisplay(c)) {
                codes.add(c);
            } else {
                // Characters the wide face cannot draw are left out of the index and only
                // reported.
                missing.add(c);
            }
        }
        if (!missing.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (char c : missing) sb.append(String.format(" U+%04X", (int) c));
            System.out.println("DataGen: no glyph in " + FONT_FILE + " for" + sb + " (left out; drawn as nothing)");
        }

        Bin idx = new Bin();
        // The narrow part lists 128 codes, 0..127, each as an int.
        idx.i(128);
        for (int c = 0; c < 128; c++) idx.i(c);
        idx.i(codes.size());
        // Each wide code as an int, 0x80 first.
        for (char c : codes) idx.i(c);
        write("/data/hzk12index.data", idx.bytes());

        Bin data = new Bin();
        for (int c = 0; c < 128; c++) {
            // Codes 0..32 and 127 come back blank from glyph().
            boolean[][] gl = Glyphs.glyph((char) c);
            for (int y = 0; y < 12; y++) {
                int bits = 0;
                for (int x = 0; x < 6; x++) {
                    // Column x sets bit 7 - x. Columns 0 and 5 give 0x84, which is stored as 0x84
                    // ^ 0x80 = 0x04.
                    if (gl[y][x]) bits |= 0x80 >> x;
                }
                data.b(bits ^ 0x80);
            }
        }
        for (char c : codes) {
            boolean[][] gl = c == 0x80 ? new boolean[12][12] : Glyphs.glyph(c);
            for (int y = 0; y < 12; y++) {
                int bits = 0;
                for (int x = 0; x < 12; x++) {
                    // Column x sets bit 15 - x, high byte first. With only column 11 set that is
                    // 0x0010, stored as 0x80, 0x90.
                    if (gl[y][x]) bits |= 0x8000 >> x;
                }
                data.b((bits >> 8) ^ 0x80);
                data.b((bits & 0xff) ^ 0x80);
            }
        }
        write("/data/hzk12.data", data.bytes());
        System.out.println("DataGen: font has 128 narrow + " + codes.size() + " wide glyphs");
    }

    /** Renders 6x12 (ASCII, DejaVu Sans Mono) and 12x12 (other, WenQuanYi Zen Hei Sharp) monochrome glyphs. */
    static class Glyphs {
        static Font wideFont;
        static Font narrowFont;

        static void init() throws Exception {
            File f = new File(FONT_FILE);
            if (!f.isFile()) {
                throw new IllegalStateException(FONT_FILE + " not found: apt-get install -y " + FONT_PACKAGE);
            }
            // The .ttc file holds several faces; only the one named WIDE_FACE is taken, at size 12
            // (12 px in a BufferedImage).
            for (Font face : Font.createFonts(f)) {
                if (face.getFontName().equals(WIDE_FACE)) wideFont = face.deriveFont(12f);
            }
            if (wideFont == null) {
                throw new IllegalStateException("face " + WIDE_FACE + " not in " + FONT_FILE);
            }
            File a = new File(ASCII_FONT_FILE);
            if (!a.isFile()) {
                throw new IllegalStateException(ASCII_FONT_FILE + " not found: apt-get install -y " + ASCII_FONT_PACKAGE);
            }
            narrowFont = Font.createFont(Font.TRUETYPE_FONT, a).deriveFont(ASCII_SIZE);
        }

        static boolean canDisplay(char c) {
            return wideFont.canDisplay(c);
        }

        /** Glyph of c as [12][w] pixels, w = 6 for c < 128, else 12. Control characters are blank. */
        static boolean[][] glyph(char c) {
            int w = c < 128 ? 6 : 12;
            boolean[][] out = new boolean[12][w];
            // Space, every control character below it, and 127 have no pixels.
            if (c <= 32 || c == 127) {
                return out;
            }
            // A 4 px margin so that ink outside the cell is still seen and can be shifted back in.
            int pad = 4;
            BufferedImage img = new BufferedImage(w + 2 * pad, 12 + 2 * pad, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            // With anti-aliasing and fractional metrics off, pixels are plain on or off, the same
            // on every run.
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g.setFont(c < 128 ? narrowFont : wideFont);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), pad, pad + BASELINE);
            g.dispose();
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    // Only the low (blue) byte is tested; the text is white on black, so any
                    // channel would do.
                    if ((img.getRGB(x, y) & 0xff) > 127) {
                        minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                    }
                }
            }
            // A glyph with no ink gives a blank cell.
            if (maxX < 0) {
                return out;
            }
            // Keep the glyph where the font puts it; shift it only as far as needed to fit the cell.
            int dx = 0, dy = 0;
            // Shift left just enough that the right edge ends in the last column. If the left edge
            // would then leave the cell, shift right instead and lose the right side. Worked with
            // w 6: ink at x 5..10 gives dx = 9 - 10 = -1, so image columns 5..10 fill the cell.
            if (maxX > pad + w - 1) dx = pad + w - 1 - maxX;
            if (minX + dx < pad) dx = pad - minX;
            if (maxY > pad + 11) dy = pad + 11 - maxY;
            // The same rule vertically, for image rows 4..15.
            if (minY + dy < pad) dy = pad - minY;
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < w; x++) {
                    int sx = x + pad - dx, sy = y + pad - dy;
                    if (sx >= 0 && sy >= 0 && sx < img.getWidth() && sy < img.getHeight()) {
                        out[y][x] = (img.getRGB(sx, sy) & 0xff) > 127;
                    }
                }
            }
            return out;
        }

        /** Draws text with the game's own glyphs (scale 1 or 2), horizontally or one character under the other. */
        static void drawText(BufferedImage img, String s, int x, int y, int rgb, int scale, boolean vertical) {
            // Full alpha; the images are ARGB and start transparent.
            int argb = 0xff000000 | rgb;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                boolean[][] gl = glyph(c);
                for (int gy = 0; gy < 12; gy++) {
                    for (int gx = 0; gx < gl[gy].length; gx++) {
                        if (!gl[gy][gx]) continue;
                        // Each glyph pixel becomes a scale x scale block.
                        for (int k = 0; k < scale * scale; k++) {
                            // There is no clipping: text running past the image makes setRGB throw
                            // ArrayIndexOutOfBoundsException.
                            img.setRGB(x + gx * scale + k % scale, y + gy * scale + k / scale, argb);
                        }
                    }
                }
                if (vertical) {
                    y += 12 * scale;
                } else {
                    // Advance by the glyph width times scale: 6 for ASCII, 12 otherwise.
                    x += gl[0].length * scale;
                }
            }
        }
    }

    /** Collects the characters of every string and char literal in the Java sources (comments skipped,
     *  backslash-u escapes and ordinary escapes decoded). */
    static class SourceScan {
        static TreeSet<Character> literalChars(File dir) throws IOException {
            TreeSet<Character> out = new TreeSet<>();
            // Only .java files directly in SRC, not in subfolders. main has checked that SRC is a
            // directory, so listFiles gives an array here.
            File[] files = dir.listFiles((d, n) -> n.endsWith(".java"));
            Arrays.sort(files);
            for (File f : files) {
                // Read as UTF-8, with backslash-u escapes decoded before scanning, so an escape
                // that forms a quote or comment mark acts as one.
                scan(unicodeUnescape(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)), out);
            }
            return out;
        }

        static String unicodeUnescape(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    int bs = 0;
                    // A backslash starts an escape only after an even number of backslashes: two
                    // backslashes then u0041 is not an escape.
                    for (int j = i - 1; j >= 0 && s.charAt(j) == '\\'; j--) bs++;
                    if (bs % 2 == 0 && i + 1 < s.length() && s.charAt(i + 1) == 'u') {
                        // Any number of u letters may follow, e.g. backslash-uuu0041 gives A.
                        int j = i + 1;
                        while (j < s.length() && s.charAt(j) == 'u') j++;
                        if (j + 4 <= s.length()) {
                            // Non-hex digits make parseInt throw NumberFormatException and stop
                            // the run. With fewer than four characters left, the text stays as it
                            // is.
                            sb.append((char) Integer.parseInt(s.substring(j, j + 4), 16));
                            i = j + 3;
                            continue;
                        }
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        static void scan(String s, TreeSet<Character> out) {
            int i = 0, n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                // Comments are skipped before literals are looked for, so quotes inside them open
                // nothing.
                if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
                    while (i < n && s.charAt(i) != '\n') i++;
                } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                    int e = s.indexOf("*/", i + 2);
                    i = e < 0 ? n : e + 2;
                } else if (c == '"' || c == '\'') {
                    i++;
                    while (i < n && s.charAt(i) != c) {
                        char d = s.charAt(i);
                        if (d == '\\') {
                            char e = s.charAt(i + 1);
                            i += 2;
                            switch (e) {
                                case 'n': out.add('\n'); break;
                                case 't': out.add('\t'); break;
                                case 'r': out.add('\r'); break;
                                case 'b': out.add('\b'); break;
                                case 'f': out.add('\f'); break;
                                default:
                                    if (e >= '0' && e <= '7') {
                                        int v = e - '0';
                                        // Up to three octal digits while the value stays below
                                        // 256. Backslash-101 gives 'A' (65); backslash-400 gives a
                                        // space (32), and the last 0 stays an ordinary character.
                                        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '7' && v * 8 + (s.charAt(i) - '0') < 256) {
                                            v = v * 8 + (s.charAt(i) - '0');
                                            i++;
                                        }
                                        out.add((char) v);
                                    } else {
                                        // Other escapes, such as a quote or a backslash, add the
                                        // escaped character itself.
                                        out.add(e);
                                    }
                            }
                        } else {
                            out.add(d);
                            i++;
                        }
                    }
                    i++;
                } else {
                    i++;
                }
            }
        }
    }

    // =====================================================================================
    // Binary helpers (big-endian, as DataInputStream reads)
    // =====================================================================================

    static int written;

    static class Bin {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(bo);

        /**
         * writeShort keeps only the low 16 bits, so 40000 reads back as -25536; b keeps the low 8
         * bits.
         */
        Bin s(int v) { try { d.writeShort(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Bin i(int v) { try { d.writeInt(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Bin b(int v) { try { d.writeByte(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }
        Bin raw(byte[] v) { try { d.write(v); } catch (IOException e) { throw new RuntimeException(e); } return this; }

        /** readUTF string; must not be empty (formatword/addString read charAt(0)). */
        Bin utf(String v) {
            // Every character is recorded in tableChars, so the font covers it.
            if (v.isEmpty()) throw new IllegalArgumentException("empty string in a table");
            for (int k = 0; k < v.length(); k++) {
                tableChars.add(v.charAt(k));
                if (v.charAt(k) == '$' && (k + 1 >= v.length() || !Character.isDigit(v.charAt(k + 1)))) {
                    throw new IllegalArgumentException("'$' must be followed by a digit: " + v);
                }
            }
            // writeUTF writes a 2-byte length first and throws UTFDataFormatException past 65535
            // encoded bytes; that is wrapped here as RuntimeException.
            try { d.writeUTF(v); } catch (IOException e) { throw new RuntimeException(e); }
            return this;
        }

        byte[] bytes() { return bo.toByteArray(); }
    }

    /**
     * An act file (Util.readActData). Sections: S1 modules (img, x, y, w, h), S2 frames (groups of 4: module,
     * dx, dy, flip), S3 animations (pairs: duration, frame), S4 and S5 per-frame rectangle records
     * (frame, x, y, w, h).
     */
    static class Act {
        final List<short[]> modules = new ArrayList<>();
        final List<short[]> frames = new ArrayList<>();
        final List<short[]> anims = new ArrayList<>();
        final List<short[]> rects4 = new ArrayList<>();
        final List<short[]> rects5 = new ArrayList<>();

        int module(int img, int x, int y, int w, int h) {
            // Values are cast to short without a check, so ids and coordinates must stay within
            // -32768..32767. The return value is the new module's id.
            modules.add(new short[]{(short) img, (short) x, (short) y, (short) w, (short) h});
            return modules.size() - 1;
        }

        void setModule(int id, int img, int x, int y, int w, int h) {
            modules.set(id, new short[]{(short) img, (short) x, (short) y, (short) w, (short) h});
        }

        /** S4 record: a rectangle of frame `frame`. */
        void rect4(int frame, int x, int y, int w, int h) {
            rects4.add(new short[]{(short) frame, (short) x, (short) y, (short) w, (short) h});
        }

        /** S5 record: a rectangle of frame `frame`. */
        void rect5(int frame, int x, int y, int w, int h) {
            rects5.add(new short[]{(short) frame, (short) x, (short) y, (short) w, (short) h});
        }

        int frame(int... parts) {
            // frame() with no arguments makes an empty frame.
            if (parts.length % 4 != 0) throw new IllegalArgumentException("frame parts come in fours");
            frames.add(toShorts(parts));
            return frames.size() - 1;
        }

        int anim(int... pairs) {
            // At least one (duration, frame) pair.
            if (pairs.length == 0 || pairs.length % 2 != 0) throw new IllegalArgumentException("animation needs pairs");
            anims.add(toShorts(pairs));
            return anims.size() - 1;
        }

        byte[] encode() {
            Bin b = new Bin();
            // Every section starts with its count and its record width, here the module count and
            // 5.
            b.s(modules.size()).s(5);
            for (short[] m : modules) for (short v : m) b.s(v);
            rows(b, frames, 4);
            rows(b, anims, 2);
            records(b, rects4);
            records(b, rects5);
            return b.bytes();
        }

        static void rows(Bin b, List<short[]> rows, int width) {
            b.s(rows.size()).s(width);
            for (short[] r : rows) {
                // Each row is preceded by its part count, e.g. a 2-part frame writes 2 and then 8
                // shorts.
                b.s(r.length / width);
                for (short v : r) b.s(v);
            }
        }

        static void records(Bin b, List<short[]> recs) {
            b.s(recs.size()).s(5);
            for (short[] r : recs) for (short v : r) b.s(v);
        }

        /** Checks the rules the game's drawing code relies on. */
        void check(String path, int[][] imageSizes) {
            for (int i = 0; i < modules.size(); i++) {
                short[] m = modules.get(i);
                if (m[0] < 0 || m[0] >= imageSizes.length) throw new IllegalStateException(path + " module " + i + ": no image " + m[0]);
                int[] sz = imageSizes[m[0]];
                if (m[1] < 0 || m[2] < 0 || m[1] + m[3] > sz[0] || m[2] + m[4] > sz[1]) {
                    throw new IllegalStateException(path + " module " + i + " outside its " + sz[0] + "x" + sz[1] + " image");
                }
            }
            for (int f = 0; f < frames.size(); f++) {
                short[] r = frames.get(f);
                for (int k = 0; k < r.length; k += 4) {
                    // Flip values must be 0..7.
                    if (r[k] < 0 || r[k] >= modules.size() || r[k + 3] < 0 || r[k + 3] > 7) {
                        throw new IllegalStateException(path + " frame " + f + " bad part " + k / 4);
                    }
                }
            }
            for (List<short[]> recs : Arrays.asList(rects4, rects5)) {
                for (short[] r : recs) {
                    if (r[0] < 0 || r[0] >= frames.size()) throw new IllegalStateException(path + " rectangle of a missing frame " + r[0]);
                }
            }
            for (int a = 0; a < anims.size(); a++) {
                short[] r = anims.get(a);
                for (int k = 0; k < r.length; k += 2) {
                    // Only the frame ids are checked; durations are not.
                    if (r[k + 1] < 0 || r[k + 1] >= frames.size()) throw new IllegalStateException(path + " anim " + a + " frame out of range");
                }
            }
        }
    }

    static short[] toShorts(int[] v) {
        short[] s = new short[v.length];
        for (int i = 0; i < v.length; i++) s[i] = (short) v[i];
        return s;
    }

    /** Writes an act file; `images` are the PNGs its module image indexes 0.. refer to. */
    static void writeAct(String path, Act a, String... images) throws IOException {
        // The bytes are taken now, but the final check reads the Act as it is then, so finish
        // building it before this call.
        byte[] bytes = a.encode();
        if (bytes.length > 30000) {
            throw new IllegalStateException(path + " is " + bytes.length + " bytes; Util.readActData reads 30000");
        }
        write(path, bytes);
        checkLater(path, a, images);
    }

    /** Act files are checked against their images at the end (images may be written after the act file). */
    static final List<Object[]> pendingActs = new ArrayList<>();

    static void checkLater(String path, Act a, String... images) {
        pendingActs.add(new Object[]{path, a, images});
    }

    static void checkActs() throws IOException {
        for (Object[] p : pendingActs) {
            String[] images = (String[]) p[2];
            int[][] sizes = new int[images.length][];
            for (int i = 0; i < images.length; i++) {
                // Images are read back from disk, so every listed PNG must exist by now;
                // ImageIO.read throws for a missing file.
                BufferedImage img = ImageIO.read(new File(RES, images[i].substring(1)));
                sizes[i] = new int[]{img.getWidth(), img.getHeight()};
            }
            ((Act) p[1]).check((String) p[0], sizes);
        }
    }

    static String[] numbered(String prefix, int from, int to) {
        String[] s = new String[to - from + 1];
        // E.g. prefix /ui/ui with 0..9 gives the ten names /ui/ui0.png .. /ui/ui9.png.
        for (int i = from; i <= to; i++) s[i - from] = prefix + i + ".png";
        return s;
    }

    static void write2DUTF(String path, String[][] t) throws IOException {
        Bin b = new Bin();
        // Dimensions come from row 0 and are written as shorts; an empty table throws
        // ArrayIndexOutOfBoundsException.
        b.s(t.length).s(t[0].length);
        for (String[] r : t) { same(path, r.length, t[0].length); for (String v : r) b.utf(v); }
        write(path, b.bytes());
    }

    static void write3DUTF(String path, String[][][] t) throws IOException {
        Bin b = new Bin();
        b.s(t.length).s(t[0].length).s(t[0][0].length);
        for (String[][] p : t) {
            same(path, p.length, t[0].length);
            for (String[] r : p) { same(path, r.length, t[0][0].length); for (String v : r) b.utf(v); }
        }
        write(path, b.bytes());
    }

    static void write2DByte(String path, byte[][] t) throws IOException {
        Bin b = new Bin();
        b.s(t.length).s(t[0].length);
        for (byte[] r : t) { same(path, r.length, t[0].length); for (byte v : r) b.b(v); }
        write(path, b.bytes());
    }

    static void write2DShort(String path, short[][] t) throws IOException {
        Bin b = new Bin();
        b.s(t.length).s(t[0].length);
        for (short[] r : t) { same(path, r.length, t[0].length); for (short v : r) b.s(v); }
        write(path, b.bytes());
    }

    static void write2DInt(String path, int[][] t) throws IOException {
        Bin b = new Bin();
        // Dimensions are shorts, values ints.
        b.s(t.length).s(t[0].length);
        for (int[] r : t) { same(path, r.length, t[0].length); for (int v : r) b.i(v); }
        write(path, b.bytes());
    }

    static void write3DShort(String path, short[][][] t) throws IOException {
        Bin b = new Bin();
        b.s(t.length).s(t[0].length).s(t[0][0].length);
        for (short[][] p : t) {
            same(path, p.length, t[0].length);
            for (short[] r : p) { same(path, r.length, t[0][0].length); for (short v : r) b.s(v); }
        }
        write(path, b.bytes());
    }

    /** The Util readers only read rectangular tables. */
    static void same(String path, int len, int expected) {
        if (len != expected) throw new IllegalStateException(path + ": ragged table (" + len + " vs " + expected + ")");
    }

    static void write(String path, byte[] bytes) throws IOException {
        File f = new File(RES, path.substring(1));
        // Missing folders are created; Files.write replaces an existing file.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        written++;
    }

    // =====================================================================================
    // Images
    // =====================================================================================

    static BufferedImage blank(int w, int h) {
        // TYPE_INT_ARGB starts fully transparent, which the blank placeholders rely on.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static void writePng(String path, BufferedImage img) throws IOException {
        File f = new File(RES, path.substring(1));
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        written++;
    }
}
