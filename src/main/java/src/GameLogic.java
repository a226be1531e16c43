/*
 * Runs the menus, inventory, missions, dialogue, achievements, crafting and saving of the game in
 * one object that GameCanvas owns and calls every frame. pendingState picks the active screen:
 * changeUi sets it and runs that screen's setup, UiKeyProcess sends each frame's keys to the
 * matching *KeyProcess method, and drawUi sends drawing to the matching draw method. Many screens
 * share one command box (setCommand, drawCommand, closeCommand) and one text scroller. Items live
 * in four fixed-size boxes that are copied, edited and then committed and sorted, while missions,
 * statistics and achievements live in byte, int and bit-mask arrays updated by checkmission,
 * checktongji and chengjiuProcess. readData must run before initbox, and both before any screen is
 * used, because initbox sizes statCounters from a table that readData loads.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLogic implements GameData
{
    /**
     * The owning canvas; every draw call, game state change, record store access and role lookup
     * goes through it.
     */
    private GameCanvas canvas;
    /**
     * Shared text scroller for item, mission, talent, skill and role descriptions. initbox creates
     * it, so any screen that calls scroll depends on initbox having run.
     */
    Scroll scroll;
    /**
     * Balances of the three currency items with ids 79, 80 and 81; every access indexes it with
     * the item id minus 79, and addyuanqi clamps each balance to 0..99999999.
     */
    private int currencyBalances[] = {0, 0, 0};
    /**
     * Bit i is set once achievement i is reached. One int holds 32 bits, which covers the 31
     * entries of achieveTargets.
     */
    private int achieveDoneMask = 0;
    /**
     * Bit i is set once the reward for achievement i has been claimed, so a reward can be taken
     * only once.
     */
    private int achieveRewardMask = 0;
    /**
     * Statistic counters sized to statInfo.length in initbox. Index 1 counts first-time side
     * mission completions, 2 refines, 5 to 7 peak currency balances, 8 to 11 crafted weapons per
     * role, 12 to 15 role levels and 16 role activations.
     */
    private int statCounters[];
    /**
     * Running ending score fed by addjiejufenshu from the choice screen and from first completions
     * of side missions; getjieju maps it to one of four endings.
     */
    private byte jiejuScore = 0;
    // 已开启菜单的位标记
    private byte menuOpenMask = 0;
    /**
     * Icon frames for the eight rows of the main menu (pendingState 0); the array length bounds
     * mainCursor's wrap.
     */
    private short mainMenuIcons[] = {178, 197, 222, 223, 179, 180, 181, 182};
    /**
     * Icon frames for the seven rows of the list menu (pendingState 1), drawn 35 pixels apart.
     */
    private short listMenuIcons[] = {5, 6, 7, 8, 172, 12, 173};
    // 修为界面各选项的图标
    private short xiuweiMenuIcons[] = {9, 204, 171, 10};
    /**
     * Icon frames for the three rows of the map menu: minimap, achievements (screen 20) and
     * statistics (screen 21).
     */
    private short mapMenuIcons[] = {198, 199, 200};
    /**
     * Only the length of this array is read, as the number of mission tabs that left and right
     * cycle through.
     */
    private short tabIconIds[] = {182, 183};
    /**
     * Play time kept by gameTimeProcess. Hours stop at 999, and all three values go into record 4
     * and into the save-slot summary.
     */
    private short playHours;
    private short playMinutes;
    private short playSeconds;
    /**
     * Counts gameTimeProcess calls from 0 to 9; each tenth call advances playSeconds.
     */
    private byte playTicks;
    // each slot holds an item id at [0] and its count at [1]; a negative id marks an empty slot
    private short itemTable[][];
    // item lists per equipment slot: weapons, clothing, accessories
    private short weaponList[][];
    // 防具数组
    private short armorList[][];
    // 饰品数组
    private short accessoryList[][];
    // 道具数组长度
    private byte itemBoxSize = 28;
    // 武器数组长度
    private byte weaponBoxSize = 28;
    // 防具数组长度
    private byte armorBoxSize = 28;
    // 饰品数组长度
    private byte accessoryBoxSize = 28;
    /**
     * Occupied slots in itemTable. addItem, reduceItem, sortItemBox and loadItemBoxData keep it in
     * step, and checkbox compares it with itemBoxSize.
     */
    private byte itemBoxCount;
    /**
     * Occupied slots in weaponList; the armour and accessory counts below work the same way for
     * their own boxes.
     */
    private byte weaponBoxCount;
    private byte armorBoxCount;
    private byte accessoryBoxCount;
    // 道具数量
    short itemCounts[];
    /**
     * Two labels whose length is used as the upper bound of the mission command cursor.
     */
    private String commandLabels[] = {"\u67e5\u770b\u5956\u52b1", "\u653e\u5f03\u4efb\u52a1"};
    /**
     * One (item id, count) list per side mission, twelve rows to match missionFlags. showmission
     * and postmission copy a row into shownReward as the mission reward.
     */
    private byte itemRequirements[][];
    /**
     * One (item id, count) reward list per achievement; its 31 rows match the 31 entries of
     * achieveTargets.
     */
    private byte achievementRewards[][];
    /**
     * Item ids the shop screen (state 16) lists, each offered with a quantity limit of 99.
     */
    private byte mapIds[];
    // 道具种类
    final byte itemTypes[];
    // 道具权值
    private byte itemRanks[];
    /**
     * Effect amounts for the usable items 53 to 63, indexed by item id minus 53.
     */
    private short itemValues[];
    // 准备状态
    private byte pendingState;
    byte listMenuCursor;
    private byte mapMenuCursor;
    private byte mainCursor;
    /**
     * Main menu sub-screen: 0 the icon list, 1 the settings screen, 2 the help screen.
     */
    byte subState;
    /**
     * Maps each main menu row to the option handled on confirm; it is the identity map 0 to 7.
     */
    private int mainOptions[];
    /**
     * Row of the shop highlight inside the four visible rows. itemIndex is the list index of the
     * top visible row, so the selected entry is itemIndex + cursorCol.
     */
    private byte cursorCol;
    private byte itemIndex;
    /**
     * Number of entries in displayList; zero shows the sold-out message and disables the shop
     * cursor.
     */
    private int itemListCount;
    /**
     * Shop rows of (item id, quantity limit), built by changeUi(16).
     */
    private short displayList[][];
    /**
     * Result of the last box change: 0 when an add fitted, -1 when an add did not fit or a reduce
     * left its stack, -2 when a reduce emptied a slot.
     */
    byte bagFullState;
    // 道具信息
    String itemNames[][];
    // 兑换费用：元气ID、数量
    private int costTable[][];
    // 炼化后增加的属性
    private short attrBonus[][];
    // 炼化材料：物品ID、数量
    private short materialTable[][];
    // 炼化消耗的元气：元气ID、数量
    private int sellPrices[][];
    // 天赋数据
    short tianfuData[][][];
    // 技能数据
    short dataTable[][][];
    // 组合技
    short combineSkills[][];
    // 召唤兽表
    short summonTable[][];
    // 天赋信息
    private String taskNames[][][];
    // 技能信息
    private String jinengInfo[][][];
    // 组合技名称与说明
    String combineNames[][];
    // 宠物信息
    String petNames[][];
    // 角色名称与说明
    String npcNames[][];
    // 地区信息
    String areaInfo[][];
    // 所需道具ID
    private byte buttonCount;
    // 所需数量
    private byte buyMultiplier;
    // 数量上限
    private byte neededTotal;
    // 头像帧编号
    final short animFrames[];
    /**
     * Lines of the current aside text, formatted at 220 pixels.
     */
    private String hintTexts[];
    /**
     * How many aside lines are visible; modes 0, 3 and 4 raise it one line per fade step.
     */
    private byte shownLines;
    /**
     * Frame count inside the current fade step, also used to build the alpha; -1 once all lines
     * are shown, which makes the next 0 key leave.
     */
    byte revealTick;
    /**
     * Aside mode set by setasideword: 0 line fade on black, 1 full fade then timed exit, 2
     * scroller over a picture, 3 picture with vertical text, 4 vertical text over the fight, 5
     * timed picture.
     */
    byte asideMode;
    /**
     * Frames left before modes 1 and 5 leave on their own; setasideword starts it at 30.
     */
    private byte holdTimer;
    private byte asideTalkId;
    /**
     * Only value 2 draws and reveals the vertical text in mode 3; 0 shows the picture alone.
     */
    private byte choiceState;
    private short asideTextX;
    private short asideTextY;
    private Image asideImage;
    /**
     * Dialogue lines formatted at 220 pixels, shown three at a time from talkPageStart.
     */
    private String talkLines[];
    // 已加载到第几行
    private byte talkPageStart;
    /**
     * Speaker head id 0 to 7 matched from the name in setTalk, or -1 when the name is not one of
     * the eight, in which case no head is drawn.
     */
    private byte talkHeadId;
    // 已显示的文字数
    private byte talkCharPos;
    // 当前三行文字的总字数
    private byte talkPageLength;
    // 显示完后的延迟值
    private byte repeatCount;
    // 自动播放对话
    private boolean autoTalk;
    private Image talkHeadImage;
    /**
     * Side of the screen for each speaker head: 0 left, 1 right, indexed by talkHeadId.
     */
    private byte headLayout[];
    // 需要图形刷新
    boolean dirty;
    /**
     * What happens when the last hint page is confirmed: 0 close, 1 close and try buyitem, 2 close
     * the command box and show a follow-up hint.
     */
    private int tishiAction;
    private byte tishiLine;
    private String tishiLines[];
    /**
     * Mission tab: 0 the main stage, 1 the side missions.
     */
    private byte missionTab;
    /**
     * 0 shows the mission list, 1 the reward view of the selected mission.
     */
    private byte acceptState;
    /**
     * Where cancel leads from the mission screen: 0 the list menu, 1 the previous game state.
     */
    private byte mainMenuOption;
    /**
     * Row of the mission highlight inside five visible rows; missionScroll is the index of the top
     * row.
     */
    private byte missionCursor;
    private byte missionScroll;
    private String mainMissionInfo[][];
    private String sideMissionInfo[][];
    /**
     * Row per main stage: column 0 the npc row for the map icon, 4 the kind (0 instant, 1 kill, 2
     * collect, 3 exact value), 5 the target id, 6 the amount.
     */
    byte mainMissionData[][];
    /**
     * Row per side mission: 0 and 1 giver map and npc, 2 and 3 receiver map and npc, 4 kind, 5
     * target, 6 amount, 7 ending score, 8 repeat flag, 9 required context.
     */
    private byte sideMissionData[][];
    /**
     * Current main stage index, or negative when there is none; it indexes mainMissionData and
     * mainMissionInfo.
     */
    byte currentStage;
    /**
     * Ten slots of accepted side mission ids, -1 for empty; flushmission keeps the used slots
     * packed at the front in order.
     */
    private byte activeMissions[];
    /**
     * Main stage state: 1 in progress, 2 ready; checkmission leaves states of 3 or more alone.
     */
    byte mainMissionState;
    /**
     * Per side mission: 0 available, 1 accepted, 2 ready to hand in, 3 handed in. drawmissionicon
     * picks the icon from this value.
     */
    byte missionFlags[];
    /**
     * Times each side mission was handed in, capped at 100; 0 means the next hand-in is the first.
     */
    private byte missionCompleteCount[];
    private byte mainMissionProgress;
    /**
     * Progress for each activeMissions slot, moved together with it by flushmission.
     */
    private byte missionProgress[];
    /**
     * Side mission waiting for hand-in confirmation on screen 12; postmission() resets it to -1.
     */
    byte postedMissionId;
    /**
     * Mission ids shown in the list; null when the tab has nothing, so every reader checks for
     * null.
     */
    private byte missionList[];
    private int missionCount;
    /**
     * Mission id last passed to showmission; setmission() accepts this id.
     */
    private byte shownMissionId;
    private boolean missionSlotFound;
    /**
     * (item id, count) pairs drawn by drawcurrentreward and granted by getreward; null means no
     * reward.
     */
    private byte shownReward[];
    /**
     * Save screen step: 3 slot choice handled by the canvas, 4 save now, 5 show the success box.
     */
    byte pendingAction;
    private byte choiceId;
    private byte choiceCursor;
    private String choiceTexts[];
    /**
     * Nine rows of four ending scores, one row per choice id and one score per option.
     */
    private byte battleOrder[][];
    /**
     * Result of the last useItem: 0 used, 1 refused with a message, 2 used and the stack ran out.
     */
    private byte useResult;
    String useItemMessage;
    /**
     * Message naming the first box that is short of room in the last checkbox(reward) call.
     */
    private String boxFullMessage;
    private boolean keyShown;
    private boolean keyRequested;
    private short keyIconId;
    private int keyIconX;
    private int keyIconY;
    /**
     * Frames left to show the progress tip; drawMissionPlan counts it down.
     */
    private byte planTipTimer;
    private byte planType;
    private byte planIndex;
    private String hintText;
    // 统计信息
    private String statInfo[][];
    /**
     * Row of the statistics highlight inside eight visible rows; statPage is the index of the top
     * row.
     */
    private byte statCursor;
    private byte statPage;
    /**
     * Denominators shown after the counters in rows 1 and 8 to 16 of the statistics list.
     */
    private int statLimits[];
    // 成就信息
    private String achieveNames[][];
    private byte achieveCursor;
    private byte scrollRow;
    /**
     * True while the new-achievement popup plays; chengjiuProcess checks nothing new until
     * showchengjiu clears it.
     */
    private boolean achieveNewFlag;
    private byte achieveId;
    private byte achieveAnimStep;
    private byte achieveAnimTicks;
    /**
     * Threshold per achievement, read by chengjiuProcess against the statistic that achievement
     * tracks.
     */
    private int achieveTargets[];
    // 0: achievement list, 1: reward view
    private byte achievementState;
    // 文字提示
    private byte tipState;
    // 行动角色
    byte currentRole;
    /**
     * Seven names for record positions 2 to 8 of weapons and armour.
     */
    private String attrNames[];
    /**
     * Ten names for record positions 2 to 11 of accessories; getshuxingstr adds a percent sign to
     * some.
     */
    private String attrNamesAlt[];
    private String equipTypeNames[];
    /**
     * Screen position of each of the three equipment slots on the equipment screen.
     */
    private short iconPositions[][];
    /**
     * Equipment slot 0 weapon, 1 armour, 2 accessory; also picks which box the candidate list is
     * built from.
     */
    byte equipSlot;
    // 0: equipment slots, 1: item list of the selected slot
    private byte equipState;
    /**
     * Indexes into the slot's box that the role can equip; -1 entries stand for unequip.
     */
    private byte candidateIndices[];
    private byte listCursor;
    private byte equipListOffset;
    // 物品背包上面的物品分类
    private String categoryNames[];
    private byte categoryIndex;
    /**
     * Slot in the bag grid, seven per row; bagCursor / 7 is the row and bagCursor % 7 the column.
     */
    private byte bagCursor;
    /**
     * Bag focus: 0 the category tabs, 1 the slot grid.
     */
    private byte equipCategory;
    /**
     * Where cancel from the bag tabs goes: 0 the list menu, 1 back to the lottery screen.
     */
    private byte homeTarget;
    // 指令框是否打开
    private boolean commandOpen;
    /**
     * Highlighted entry in the open command list.
     */
    byte commandCursor;
    // 指令ID
    private byte commandId;
    private String commandStrings[];
    // 记录命令列表
    private byte commandList[];
    private String actionLabels[];
    /**
     * Rows of actionLabels indexes used as command lists. The bag uses the item type as the row,
     * the equipment screen row 9, skills row 6, mission accept row 7 and the mission list row 8.
     */
    private byte actionTargets[][];
    private byte headFrames[];
    private byte smallHeadFrames[];
    byte playerListCursor;
    /**
     * Fight slot being changed on the party screen: 0 the player, 1 the companion.
     */
    byte selectedRole;
    // 队伍角色ID
    private byte partyRoles[];
    /**
     * Index of the first visible role in the player list; playerListCursor is the row inside the
     * window.
     */
    byte listOffset;
    private String targetNames[];
    // 角色等级
    private byte talentRowCounts[];
    /**
     * Selected talent index in tianfuData for the current role.
     */
    short cursorIndex;
    /**
     * Talent screen focus: 0 the role header, 1 the talent grid.
     */
    private byte optionIndex;
    /**
     * Where cancel from the talent header goes: 0 the cultivation menu, 1 the previous game state.
     */
    byte menuIndex;
    /**
     * Current vertical scroll of the talent grid in pixels, eased toward the selected row each
     * frame.
     */
    private int talentScroll;
    /**
     * Frames counted since the talent cursor moved; the info bar appears once it reaches 5.
     */
    private int talentInfoDelay;
    /**
     * Skill screen focus: 0 the role header, 1 the skill grid.
     */
    private byte skillFocus;
    byte skillCursor;
    // 按键图标Id
    private short keyIconModules[];
    private byte keyboxSlots[][];
    // 当前选择的包位
    private byte drawIndex;
    // 抽奖阶段：0 待开始，1 收拢，2 洗牌，3 散开，4 选择，5 已翻开
    private byte lotteryStage;
    // 阶段计时
    private byte lotteryTimer;
    // 每个包位随机关联的道具ID
    private byte lotteryItems[];
    // 包位已领取标记
    private byte collected[];
    // 包位目标坐标
    private short cardSlots[][];
    // 当前包位坐标
    private short cardPositions[][];
    /**
     * Where the refine was started: 0 from the bag, 1 from an equipped slot.
     */
    private byte craftMode;
    /**
     * Bag slot of the item being refined, or -1 when it is equipped; that slot is skipped when
     * counting copies.
     */
    private byte equipIndex;
    // 炼化界面状态
    private byte craftState;
    // 炼化前的装备数据
    private short craftEquip[];
    // 炼化后的装备数据
    private short craftResult[];
    // 材料ID与数量
    private short craftMaterials[];
    // 炼化消耗的元气：元气ID、数量
    private int craftQiCost[];
    // 炼化动画粒子：物品ID、x、y、速度
    private short particles[][];
    // 0聚合 1特效 2停留
    private byte animState;
    /**
     * Frame counter for the refine animation's effect and hold phases.
     */
    private byte animCounter;
    // 是否已炼化
    boolean isInitialized;
    // 组合技光标
    private byte combineCursor;
    // 召唤兽光标
    byte summonCursor;
    // 修为菜单光标
    byte xiuweiCursor;
    // 当前查看的角色
    private byte infoRoleType;
    // 掉落物品光标
    private byte dropCursor;
    // 角色信息中显示的数值
    private short infoRoleLevel;
    // 掉落物品
    private byte infoDrops[];
    // 角色头像框
    private short infoHeadFrames[];
    // Read only by drawPanel, where 0 refills the leader's life and mana to their maxima on every
    // draw (the BT build's HP/MP lock). Nothing sets it; it starts at 1 so the refill stays off
    // and the party can fall.
    byte state = 1;

    public GameLogic(GameCanvas canvas) {
        // Twelve reward lists, one per side mission, read through shownReward.
        this.itemRequirements = new byte[][]{{65, 20}, {64, 20}, {59, 2, 62, 2, 63, 2}, {44, 1}, {54, 5}, {82, 1},
                {59, 2, 60, 2, 61, 2}, {66, 20}, {83, 1}, {67, 10}, {68, 10}, {84, 1}};
        // 31 reward lists, one per achievement id.
        this.achievementRewards = new byte[][]{{53, 3}, {54, 3}, {60, 5}, {51, 1}, {57, 1}, {58, 1}, {49, 1}, {64, 10},
                {67, 10}, {69, 10}, {68, 5}, {68, 5}, {68, 5}, {55, 3}, {56, 3}, {54, 3}, {58, 3}, {59, 3}, {62, 3},
                {61, 3}, {63, 3}, {69, 5}, {69, 5}, {69, 5}, {69, 5}, {27, 1}, {32, 1}, {37, 1}, {42, 1}, {52, 1},
                {69, 20}};
        // Twenty item ids sold in the shop.
        this.mapIds = new byte[]{53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 71, 72, 70};
        // Category of each item id, grouped in ascending runs: 0 for ids 0..22, 1 for 23..42, 2
        // for 43..52, and so on (the GameData item ids). The last four entries go 8, 8, 8, 7, which
        // breaks the ascending order.
        this.itemTypes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 8, 8, 8, 7};
        // Every rank is 0, so the box sorts fall through to ascending id and name colours use
        // index 2.
        this.itemRanks = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Eleven amounts for items 53 to 63: healing and mana for 53 to 56, revive amount for 57,
        // permanent stat gains for 59 to 63.
        this.itemValues = new short[]{200, 600, 200, 600, 100, 100, 20, 5, 5, 5, 5};
        this.mainOptions = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        // Must have the same 23 entries as infoHeadFrames, and the repeated values follow the same
        // pattern in both.
        this.animFrames = new short[]{141, 142, 143, 144, 145, 148, 148, 147, 146, 148, 148, 149, 149, 149, 148, 149,
                149, 149, 149, 149, 149, 149, 149};
        // Eight entries, one per named speaker in setTalk.
        this.headLayout = new byte[]{0, 1, 1, 0, 0, 0, 0, 1};
        this.currentStage = 0;
        // The game starts with main stage 0 in progress.
        this.mainMissionState = 1;
        this.missionFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.missionCompleteCount = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Nine choice ids, each with scores for up to four options.
        this.battleOrder = new byte[][]{{2, 1, 4, 3}, {1, 3, 4, 2}, {1, 4, 2, 3}, {2, 1, 3, 4}, {4, 2, 3, 1},
                {4, 3, 2, 1}, {1, 2, 3, 4}, {2, 1, 3, 4}, {1, 2, 3, 4}};
        // Seventeen denominators, one per statistics row.
        this.statLimits = new int[]{0, 12, 0, 0, 0, 0, 0, 0, 8, 6, 5, 4, 100, 100, 100, 100, 16};
        // Achievements 0 to 3 use stat 3, 4 to 6 stat 4, 7 to 9 refines, 10 to 12 peak balances,
        // 13 to 16 hours, 20 the summon count, 21 to 24 weapons per role, 25 to 28 role levels, 29
        // side missions and 30 the final stage.
        this.achieveTargets = new int[]{10, 100, 1000, 10000, 10, 50, 200, 1, 50, 100, 500000, 500000, 500000, 3, 5,
                15, 50, 0, 0, 0, 7, 8, 6, 5, 4, 90, 90, 90, 90, 12, 61};
        this.tipState = -1;
        this.attrNames = new String[]{"\u751f\u547d", "\u6c14\u529b", "\u7269\u653b", "\u6cd5\u653b", "\u7206\u51fb",
                "\u7269\u9632", "\u6cd5\u9632"};
        this.attrNamesAlt = new String[]{"\u63d0\u9ad8\u751f\u547d", "\u63d0\u9ad8\u7ecf\u9a8c",
                "\u63d0\u9ad8\u6cd5\u653b", "\u63d0\u9ad8\u7269\u9632", "\u63d0\u9ad8\u7269\u653b",
                "\u63d0\u9ad8\u6389\u6c14", "\u5438\u84dd", "\u589e\u52a0\u66b4\u51fb", "\u5438\u8840",
                "\u51cf\u5c11\u6280\u80fd\u51b7\u5374"};
        this.equipTypeNames = new String[]{"\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1"};
        // Weapon slot on the left, armour and accessory stacked on the right.
        this.iconPositions = new short[][]{{38, 116}, {174, 91}, {174, 142}};
        this.categoryNames = new String[]{"\u9053\u5177", "\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1"};
        this.actionLabels = new String[]{"\u4f7f\u7528", "\u51fa\u552e", "\u8fd4\u56de", "\u70bc\u5316", "1\u952e",
                "3\u952e", "7\u952e", "9\u952e", "\u67e5\u770b", "\u63a5\u53d7", "\u653e\u5f03", "\u66f4\u6362"};
        // Ten command rows; a row's values index actionLabels and are matched by value in each key
        // handler.
        this.actionTargets = new byte[][]{{3, 2}, {3, 1, 2}, {3, 1, 2}, {0, 1, 2}, {1, 2}, {1, 2}, {4, 5, 6, 7},
                {8, 9}, {8, 10}, {3, 11, 2}};
        // headFrames, smallHeadFrames and keyboxSlots are all indexed by the same 20 entries, so their
        // lengths must stay equal.
        this.headFrames = new byte[]{13, 14, 15, 16, 51, 52, 53, 54, 55, 56, 56, 57, 57, 57, 56, 57, 57, 57, 57, 57};
        this.smallHeadFrames = new byte[]{58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 67, 68, 68, 68, 67, 68, 68, 68, 68, 68};
        this.targetNames = new String[]{"\u73a9\u5bb6", "\u540c\u4f34"};
        // One count per role, as the scroll bar segment count on the talent screen.
        this.talentRowCounts = new byte[]{6, 5, 5, 5};
        // Six key-hint modules for the skill slots 0 to 3, the combo slot (4) and the summon slot
        // (5).
        this.keyIconModules = new short[]{333, 334, 335, 336, 337, 338};
        // One row of six slots for each of the 20 entries, which matches the length of headFrames
        // and smallHeadFrames. -1 marks an empty slot, and the used slots always come before the -1
        // padding.
        this.keyboxSlots = new byte[][]{{1, 2, 3, 4, 5, -1}, {1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, 5, 6},
                {1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, -1, -1}, {1, 2, 3, 4, -1, -1}, {1, 2, 3, 4, 5, -1},
                {1, 2, 3, 4, 5, -1}, {1, 2, 3, 4, 5, 6}, {1, -1, -1, -1, -1, -1}, {1, 2, 3, 4, 5, -1},
                {-1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, 2, -1, -1, -1, -1}, {1, 2, 3, 4, -1, -1},
                {1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, 2, 3, -1, -1, -1},
                {1, -1, -1, -1, -1, -1}};
        this.collected = new byte[]{0, 0, 0, 0, 0, 0};
        // Six card slots: indexes 0 to 2 at y 0 and x 0, 70, 140, indexes 3 to 5 at y 80. Slot 4
        // is the centre the cards gather on.
        this.cardSlots = new short[][]{{0, 0}, {70, 0}, {140, 0}, {0, 80}, {70, 80}, {140, 80}};
        // Starts as a separate copy of cardSlots, so the values can be moved while the starting
        // grid stays unchanged.
        this.cardPositions = new short[][]{{0, 0}, {70, 0}, {140, 0}, {0, 80}, {70, 80}, {140, 80}};
        // Twelve refine particles, each holding an item id, x, y and speed.
        this.particles = new short[12][4];
        this.infoHeadFrames = new short[]{164, 165, 166, 167, 168, 219, 219, 170, 169, 219, 219, 220, 220, 220, 219, 220,
                220, 220, 220, 220, 220, 220, 220};
        this.canvas = canvas;
    }

    /**
     * Switches the screen to uiIndex and runs that screen's setup. States with no setup only
     * change pendingState, so a caller that needs data ready, as setmission and initlianhua do,
     * prepares it before calling.
     */
    public void changeUi(int uiIndex) {
        this.pendingState = (byte) uiIndex;
        switch (this.pendingState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // Lists every role that has appeared, opened or not, so the attribute screen can
                // offer activation for the others.
                initplayerappearedindex(0);
                this.currentRole = 0;
                setRoleinfo(this.canvas.roleManager.roleIds[this.partyRoles[this.currentRole]]);
                return;
            case 3:
                // Lists only opened roles among the first four, the ones with equipment.
                initplayeropendindex(2);
                this.currentRole = 0;
                this.equipState = 0;
                // Shows the equipment at slot equipSlot of role 0. equipSlot is not reset here,
                // so it keeps the value left from an earlier screen and must be a valid slot
                // index.
                showItemInfo(this.canvas.roleManager.roleAttributes[this.currentRole].equipment[this.equipSlot]);
                // Returns straight after the slot preview; the role's equipment data must exist
                // for slot equipSlot.
                return;
            case 4:
                // Mode 0 lists opened roles over every role type; they are the targets of the
                // bag's use command.
                initplayeropendindex(0);
                this.homeTarget = 0;
                return;
            case 5:
                return;
            case 6:
                // Talent screen starts on role 0 with the header focused and no scroll.
                initplayeropendindex(2);
                this.currentRole = 0;
                this.cursorIndex = 0;
                this.menuIndex = 0;
                this.talentScroll = 0;
                return;
            case 7:
                initplayeropendindex(0);
                this.currentRole = 0;
                return;
            case 8:
                // combineCursor keeps its value from the last visit, so the description matches
                // the restored highlight.
                setZuhejiinfo(this.combineCursor);
                return;
            case 9:
                // The list is rebuilt for the current missionTab, then the first entry's text
                // fills the scroller; mainMenuOption 0 makes cancel return to the list menu.
                setmissionlist();
                showmission();
                this.mainMenuOption = 0;
                return;
            case 10:
                return;
            case 11:
                // pendingAction 3 hands key input to the canvas slot chooser; setsavestate(0)
                // prepares its display.
                this.pendingAction = 3;
                this.canvas.setsavestate(0);
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                setZhaohuaninfo(this.summonCursor);
                return;
            case 16:
                // list every map id with a count of 99
                this.displayList = new short[this.mapIds.length][2];
                this.itemListCount = this.displayList.length;
                for (int i = 0; i < this.displayList.length; i++) {
                    this.displayList[i][0] = this.mapIds[i];
                    this.displayList[i][1] = 99;
                }
                this.cursorCol = 0;
                this.itemIndex = 0;
                showItemInfo(this.displayList[this.itemIndex + this.cursorCol]);
                return;
            case 17:
                // The accept preview shows the side tab; setmission(short) has already filled the
                // scroller.
                this.missionTab = 1;
                return;
            case 18:
                return;
            case 19:
                return;
            case 20:
                // Shows the description of the highlighted achievement, which is the window top
                // plus the cursor row.
                showAchievementDetail(this.achieveCursor + this.scrollRow);
                return;
            case 21:
                showStatEntry(this.statCursor + this.statPage);
                return;
        }
    }

	/**
	 * Sends one frame of key input to the active screen. Nothing runs while a map event that locks
	 * input is playing, so screens opened by events wait until it ends.
	 */
	public void UiKeyProcess()
	{
		if(canvas.mapManager.eventRunning && canvas.mapManager.eventLocksInput)
		{
			return;
		}
		switch(pendingState)
		{
		case 0: // '\0'
			switch(subState)
			{
			case 0: // '\0'
				// With the command box open only command 3, the return-to-title prompt, reacts to
				// confirm.
				if(Control.IsKeyDown(KeyOK | KeyFire))
				{
					if(commandOpen)
					{
						switch(commandId)
						{
						case 3: // '\003'
							closeCommand();
							// Closes the prompt first so the box is not left open when the menu
							// state is loaded.
							canvas.loadGameState(GAMESTATE_MENU, 0, 10);
							break;

						default:
							break;
						}
						break;
					}
					switch(mainOptions[mainCursor])
					{
					case 0: // '\0'
						// Map 86 blocks this option with a hint.
						if(canvas.mapManager.mapId == 86)
						{
							settishi("\u6B64\u5904\u4E0D\u80FD\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						// Needs menu bit 1 and a passed isyanzheng check; otherwise a not-yet-open
						// hint is shown.
						if(isMenuOpened(1) && canvas.sms.isyanzheng())
						{
							canvas.sms.changeSmsstate(0);
						} else
						{
							settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						}
						break;

					case 2: // '\002'
						// Option 2 opens the score result view.
						canvas.qq.showScoreResult();
						break;

					case 1: // '\001'
						if(isMenuOpened(2))
						{
							changeUi(16);
							break;
						}
						settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						break;
					case 3: // '\003'
						// Any exception from the message box start is ignored, so the menu keeps
						// running.
						canvas.initQQForum();
						try
						{
							GameCanvas.mBox.startMBox(1, 10);
						}
						catch(Exception exception) { }
						break;

					case 4: // '\004'
						// Option 4 resumes the game state that was active before the menu.
						canvas.changeGameState(canvas.lastGameState);
						break;

					case 5: // '\005'
						subState = 1;
						break;

					case 6: // '\006'
						subState = 2;
						canvas.inithelp();
						break;

					case 7: //Return to main menu
						{
						// Shows the yes/no prompt; the command 3 branch above runs the return on
						// confirm.
						setCommandStrs(canvas.formatword("\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F", 220, 1));
						setCommand(3);
						break;
						}
					default:
						break;
					}
					break;
				}
				if(Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
				{
					if(!commandOpen)
					{
						// Pre-decrement then wrap: from row 0 the cursor goes to the last row, 7.
						mainCursor = (byte)(--mainCursor >= 0 ? mainCursor : mainMenuIcons.length - 1);
						break;
					}
					break;
				}
				if(Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
				{
					if(!commandOpen)
					{
						// Down wraps the other way, from row 7 back to row 0.
						mainCursor = ++mainCursor <= mainMenuIcons.length - 1 ? mainCursor : 0;
						break;
					}
					break;
				}
				if(Control.IsKeyDown(KeyCancel))
				{
					if(commandOpen)
					{
						commandOpen = false;
						break;
					}
					// Cancel first closes an open prompt; only a second cancel leaves the menu.
					canvas.changeGameState(canvas.lastGameState);
				}
				break;

			case 1: // '\001'
				canvas.setGameKeyProcess();
				break;

			case 2: // '\002'
				canvas.helpKeyProcess();
				break;

			}
			break;

		case 1: // '\001'
			if(Control.IsKeyDown(KeyOK | KeyFire))
			{
				switch(listMenuCursor)
				{
				case 0: // '\0'
					changeUi(2);
					break;

				case 1: // '\001'
					// The equipment screen is refused while a formation or summon is being cast.
					if(canvas.roleManager.castingOrSummoning)
					{
						settishi("\u65BD\u653E\u9635\u6CD5\u6216\u53EC\u5524\u517D\u7684\u65F6\u5019\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
						break;
					}
					changeUi(3);
					break;

				case 2: // '\002'
					changeUi(4);
					break;

				case 3: // '\003'
					// The party screen needs menu bit 3 and is refused in flying mode and while
					// casting.
					if(isMenuOpened(3))
					{
						if(canvas.mapManager.shootMode)
						{
							settishi("\u98DE\u884C\u6A21\u5F0F\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						if(canvas.roleManager.castingOrSummoning)
						{
							settishi("\u65BD\u653E\u9635\u6CD5\u6216\u53EC\u5524\u517D\u7684\u65F6\u5019\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						changeUi(5);
						break;
					} else
					{
						settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						break;
					}

				case 4: // '\004'
					// The cultivation screen needs menu bit 4 and is refused in flying mode.
					if(isMenuOpened(4))
					{
						if(canvas.mapManager.shootMode)
						{
							settishi("\u98DE\u884C\u6A21\u5F0F\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						changeUi(14);
						break;
					}
					settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
					break;

				case 5: // '\005'
					changeUi(9);
					break;

				case 6: // '\006'
					changeUi(19);
					break;

				}
				break;
			}
			// Both a key press and a hold of 10 frames repeat the move.
			if(Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
			{
				// This menu's cursor wraps over listMenuIcons.length, which is 7 entries, matching
				// the cases 0 to 6 handled on confirm.
				listMenuCursor = (byte)(--listMenuCursor >= 0 ? listMenuCursor : listMenuIcons.length - 1);
				break;
			}
			if(Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
			{
				listMenuCursor = ++listMenuCursor <= listMenuIcons.length - 1 ? listMenuCursor : 0;
				break;
			}
			if(Control.IsKeyDown(KeyCancel))
			{
				canvas.changeGameState(canvas.lastGameState);
			}
			break;

		case 2: // '\002'
			shuxingKeyProcess();
			break;

		case 3: // '\003'
			zhuangbeiKeyProcess();
			break;

		case 4: // '\004'
			bagKeyProcess();
			break;

		case 5: // '\005'
			duiwuKeyProcess();
			break;

		case 6: // '\006'
			tianfuKeyProcess();
			break;

                case 7: // '\007'
			jinengKeyProcess();
			break;

		case 8: // '\b'
			zuhejiKeyProcess();
			break;

		case 9: // '\t'
			missionUiKeyProcess();
			break;

                case 10: // '\n'
			lianhuaKeyProcess();
			break;

		case 11: // '\013'
			saveUiKeyProcess();
			break;

		case 12: // '\f'
			missionfinishedKeyProcess();
			break;

		case 13: // '\r'
			getweaponUiKeyProcess();
			break;

		case 14: // '\016'
			xiuweiUiKeyProcess();
			break;

		case 15: // '\017'
			zhaohuanshouKeyProcess();
			break;

		case 16: // Shop menu
			if(Control.IsKeyDown(KeyOK | KeyFire))
			{
				if(commandOpen)
				{
					// Command 10 is the quantity prompt, 11 the purchase confirmation, 12 the
					// success message.
					switch(commandId)
					{

					case 10: // '\n'
						setCommandStrs(canvas.formatword("\u786E\u5B9A\u8D2D\u4E70\u5417\uFF1F", 220, 1));
						setCommand(11);
						break;

					case 11: // '\013'
						// Buying checks the stock of the currency item recorded in
						// costTable[id][0], indexed as currencyBalances[currencyId - 79], so every priced
						// item's currency id must be 79, 80 or 81 or this throws. The needed
						// amount is unit price times buyMultiplier, e.g. price 30 with multiplier
						// 5 needs 150.
						if(currencyBalances[costTable[displayList[cursorCol + itemIndex][0]][0] - 79] < costTable[displayList[cursorCol + itemIndex][0]][1] * buyMultiplier)
						{
							settishi((new StringBuffer()).append(itemNames[costTable[displayList[cursorCol + itemIndex][0]][0]][0]).append("\u4E0D\u8DB3\u3002").toString(), 1);
							closeCommand();
							tipState = 0;
							break;
						}
						// Items are added before payment, so the currency is taken only when
						// bagFullState reports that all of them fitted.
						addItem(displayList[itemIndex + cursorCol][0], buyMultiplier);
						if(bagFullState == 0)
						{
							addyuanqi((short)costTable[displayList[cursorCol + itemIndex][0]][0], -(costTable[displayList[cursorCol + itemIndex][0]][1] * buyMultiplier));
							setCommandStrs(canvas.formatword("\u8D2D\u4E70\u6210\u529F\u3002", 220, 1));
							setCommand(12);
						} else
						{
							settishi("\u9053\u5177\u5305\u4F4D\u4E0D\u8DB3\u3002", 0);
							closeCommand();
						}
						break;

					default:
						break;
					}
				} else
				if(itemListCount > 0 && displayList[itemIndex + cursorCol][0] >= 0)
				{
					setCommand(10);
					setNeeditem(displayList[itemIndex + cursorCol][0], 1, displayList[itemIndex + cursorCol][1]);
				}
				break;
			}
			if(Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
						adjustNeededCount(-1);
						break;
					default:
						break;
					}
				} else
				if(itemListCount > 0)
				{
					// Example: with 20 entries, moving up from the top row at itemIndex 0 sets
					// itemIndex 16 and cursorCol 3, the last entry 19.
					byte maxRows = (byte)(itemListCount >= 4 ? 4 : itemListCount);
					if(cursorCol > 0)
					{
						cursorCol--;
					} else
					{
						itemIndex--;
						if(itemIndex < 0)
						{
							itemIndex = (byte)(itemListCount - maxRows);
							cursorCol = (byte)(maxRows - 1);
						}
					}
					showItemInfo(displayList[itemIndex + cursorCol]);
				}
				break;
			}
			if(Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
						adjustNeededCount(1);
						break;
					default:
						break;
					}
				} else
				if(itemListCount > 0)
				{
					byte maxRows = (byte)(itemListCount >= 4 ? 4 : itemListCount);
					if(cursorCol < maxRows - 1)
					{
						cursorCol++;
					} else
					{
						itemIndex++;
						// Moving down past the last window wraps to the top, with both the top row
						// and highlight reset to 0.
						if(itemIndex > itemListCount - maxRows)
						{
							itemIndex = 0;
							cursorCol = 0;
						}
					}
					showItemInfo(displayList[itemIndex + cursorCol]);
				}
				break;
			}
			if(Control.IsKeyDown(KeyCancel))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
					case 12: // '\f'
						closeCommand();
						break;

					case 11: // '\013'
						// Cancel in the confirmation goes back to the quantity prompt and keeps
						// the chosen quantity.
						commandId = 10;
						break;

					default:
						break;
					}
				} else
				{
					// Assigned directly, so the main menu reappears with its cursor unchanged.
					pendingState = 0;
				}
			}
			break;

		case 17: // '\021'
			acceptMissionKeyProcess();
			break;

		case 18: // '\022'
			choujiangKeyProcess();
			break;

		case 19: // Map menu
			if(Control.IsKeyDown(KeyOK | KeyFire))
			{
				switch(mapMenuCursor)
				{
				case 0: // '\0'
					// The minimap needs menu bit 5 and is refused on map 86.
					if(isMenuOpened(5))
					{
						if(canvas.mapManager.mapId == 86)
						{
							canvas.gameLogic.settishi("\u4E16\u754C\u5730\u56FE\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						canvas.mapManager.showminimap((byte) 7, -1);
						// The game state is switched directly to GAMESTATE_MINIMAP after the minimap
						// opens, bypassing changeGameState.
						canvas.gameState = GAMESTATE_MINIMAP;
					} else
					{
						canvas.gameLogic.settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
					}
					break;

				case 1: // '\001'
					changeUi(20);
					break;

				case 2: // '\002'
					changeUi(21);
					break;

				}
				break;
			}
			if(Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
			{
				mapMenuCursor = (byte)(--mapMenuCursor >= 0 ? mapMenuCursor : mapMenuIcons.length - 1);
				break;
			}
			if(Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
			{
				mapMenuCursor = ++mapMenuCursor <= mapMenuIcons.length - 1 ? mapMenuCursor : 0;
				break;
			}
			if(Control.IsKeyDown(KeyCancel))
			{
				// Cancel returns to the list menu directly, keeping mapMenuCursor.
				pendingState = 1;
			}
			break;

		case 20: // '\024'
			chengjiuKeyProcess();
			break;

		case 21: // '\025'
			tongjiKeyProcess();
			break;

		case 22: // '\026'
			choiceUiKeyProcess();
			break;

		case 23:
			roleInfoKeyProcess();
			break;
		}
	}

	public void uiProcess()
	{
	}

	/**
	 * Draws the screen chosen by pendingState. Several screens also advance animations or timers
	 * while drawing, so it is called once per frame after the key handler.
	 */
	public void drawUi()
	{
		switch(pendingState)
		{
		case 1: // '\001'
			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, LT);
			canvas.drawYes();
			canvas.drawNo();
			// Rows are drawn bottom-up; the highlighted row uses frame 4 instead of 3 before its
			// icon is drawn over it.
			for(int i = listMenuIcons.length - 1; i >= 0; i--)
			{
				if(listMenuCursor == i)
				{
					canvas.drawUiFrame(4, 120, 30 + i * 35, LT);
				} else
				{
					canvas.drawUiFrame(3, 120, 30 + i * 35, LT);
				}
				canvas.drawUiFrame(listMenuIcons[i], 120, 30 + i * 35, LT);
			}

			break;

		case 0: // '\0'
			switch(subState)
			{
			case 2: // '\002'
				canvas.drawHelp();
				break;

			case 1: // '\001'
				canvas.drawSetGame();
				break;

			case 0: // '\0'
				canvas.drawUIbackground();
				canvas.drawUiFrame(2, 120, 307, LT);
				canvas.drawUiFrame(2, 120, 13, LT);
				canvas.drawYes();
				canvas.drawNo();
				for(int i = 0; i < mainMenuIcons.length; i++)
				{
					if(mainCursor == i)
					{
						canvas.drawUiFrame(4, 120, 25 + i * 35, LT);
					} else
					{
						canvas.drawUiFrame(3, 120, 25 + i * 35, LT);
					}
					canvas.drawUiFrame(mainMenuIcons[i], 120, 25 + i * 35, LT);
				}

				drawCommand(0, 0);
				break;
			}
			break;

		case 2: // '\002'
			drawshuxing();
			break;

		case 3: // '\003'
			drawZhuangbei();
			break;

		case 4: // '\004'
			drawBag();
			break;

		case 5: // '\005'
			drawDuiwu();
			break;

		case 6: // '\006'
			drawTianfu();
			break;

		case 7: // '\a'
			drawjineng();
			break;

		case 8: // '\b'
			drawzuheji();
			break;

		case 9: // '\t'
			drawMissionUi();
			break;

		case 10: // '\n'
			drawLianhua();
			break;

		case 11: // '\013'
			drawSaveUi();
			break;

		case 12: // '\f'
			drawmissionfinished();
			break;

		case 13: // '\r'
			drawgetweaponUi();
			break;

		case 14: // '\016'
			drawxiuweiUi();
			break;

		case 15: // '\017'
			drawzhaohuanshou();
			break;

		case 16:
			canvas.drawUIbackground();
			canvas.drawYes();
			canvas.drawNo();
			canvas.drawUiFrame(2, 120, 307, LT);
			canvas.drawUiFrame(2, 120, 13, LT);
			canvas.drawUiFrame(43, 120, 160, LT);
			if(itemListCount == 0)
			{
				canvas.drawcolorstring("\u5168\u90FD\u5356\u5149\u5566\uFF01", 120, 100, HT, 16777215, 0xf);
			} else
			if(itemListCount > 0)
			{
				// Draws up to four shop rows from itemIndex, each with icon, name, currency icon
				// and unit price.
				for(int i = 0; i < 4; i++)
				{
					if(i + itemIndex < itemListCount)
					{
						drawItemicon(displayList[i + itemIndex][0], -1, 30, 20 + i * 35, true);
						// The name colour comes from colorPalette row 1 at the item's rank plus 2.
						canvas.drawcolorstring(itemNames[displayList[i + itemIndex][0]][0], 65, 30 + (20 + i * 35), LB, canvas.colorPalette[1][itemRanks[displayList[i + itemIndex][0]] + 2], 16777215);
						drawItemicon(costTable[displayList[i + itemIndex][0]][0], -1, 130, 20 + i * 35, false);
						canvas.drawnum(6, costTable[displayList[i + itemIndex][0]][1], 158, 24 + (20 + i * 35), LB);
					}
				}

				drawItemXuankuang(30, 20 + cursorCol * 35);
				scroll.drawscroll();
				// The scroll bar has one segment per shop entry and marks the selected one.
				drawSegmentedBar(10, 50, itemIndex + cursorCol, itemListCount, 66, 45, 0x2b1b1a);
			}
			drawyuanqi(156);
			drawCommand(0, 0);
			
			break;

		case 17: // '\021'
			drawAcceptMission();
			break;

		case 18: // '\022'
			drawChoujiang();
			break;

		case 19: // map menu
			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, LT);
			canvas.drawYes();
			canvas.drawNo();
			for(int i = mapMenuIcons.length - 1; i >= 0; i--)
			{
				if(mapMenuCursor == i)
				{
					canvas.drawUiFrame(4, 120, 30 + i * 35, LT);
				} else
				{
					canvas.drawUiFrame(3, 120, 30 + i * 35, LT);
				}
				canvas.drawUiFrame(mapMenuIcons[i], 120, 30 + i * 35, LT);
			}

			break;

                case 20: // chengjiu
                       
                        drawChengjiu();
                        break;
                        
                case 21: // tongji
                        drawTongji();
			break;

		case 22: // choice UI over the fight screen
			canvas.drawFight();
			drawChoiceUi();
			break;

		case 23: //roleInfo
			drawRoleInfo();
		}
	}


        /**
         * Fills the scroller with the coloured name, a separator and the description of an
         * equipment record; a negative id only closes the scroller.
         */
        public void setZhuangBeiinfo(short[] item)
	{
		scroll.close();
		if(item[0] >= 0)
		{
			StringBuffer buff = new StringBuffer();
			// The colour marker is the rank plus 2, the same index the name colours use elsewhere.
			buff.append(("#" + (itemRanks[item[0]] + 2)));
			buff.append(itemNames[item[0]][0]);
			buff.append("#0");
			buff.append("\uFF1A");
			buff.append(itemNames[item[0]][1]);
			scroll.setscroll(buff.toString(), 20, 214, 20, 242, 188, 74, -2, 1, LT);
		}
	}

        private void showItemInfoById(short itemId)
	{
		// Equipment types 0 to 2 get a full 12-short record at upgrade level 0 and consumable
		// types 3 to 5 a two-short [id, 1] record; other types leave item null.
		short item[] = null;
		switch(itemTypes[itemId])
		{
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                            item = getzhuangbeidata(itemId);
                            break;

                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                            item = getitemdata(itemId);
                            break;
		}
		showItemInfo(item);
	}

        private void showItemInfo(short item[])
	{
		// Closing first means an empty slot leaves the description area blank.
		scroll.close();
		if(item[0] >= 0)
		{
			StringBuffer buff = new StringBuffer();
			switch(itemTypes[item[0]])
			{
                            case 0: // '\0'
                            case 1: // '\001'
                            case 2: // '\002'
                                    // Equipment colours use the upgrade level plus 2 from item[1],
                                    // so refined copies show in a different colour; other items
                                    // use rank plus 2.
                                    buff.append((new StringBuffer()).append("$").append(item[1] + 2).toString());
                                    buff.append(getzhuangbeiname(item));
                                    break;

                            default:
                                    buff.append((new StringBuffer()).append("$").append(itemRanks[item[0]] + 2).toString());
                                    buff.append(itemNames[item[0]][0]);
                                    break;
			}
			byte b = 0;
			switch(itemTypes[item[0]])
			{
                            case 0: // '\0'      //Weapons
                                    // Weapons show the owning role's name; the level text turns
                                    // colour 7 when that role is below the level in attrBonus
                                    // column 20.
                                    b = getwuqiusername(item);
                                    if(canvas.roleManager.roleAttributes[b].level < attrBonus[item[0]][20])
                                    {
                                            buff.append("$7");
                                    } else
                                    {
                                            buff.append("$1");
                                    }
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append((new StringBuffer()).append("  $8").append(npcNames[b][0]).append("\u4E13\u5C5E$1").toString());
                                    buff.append("|");
                                    break;

                            case 1: // '\001'         //Armors
                                    b = getfangjuusername(item);
                                    if(canvas.roleManager.roleAttributes[b].level < attrBonus[item[0]][20])
                                    {
                                            buff.append("$7");
                                    } else
                                    {
                                            buff.append("$1");
                                    }
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append((new StringBuffer()).append("  $8").append(npcNames[b][0]).append("\u4E13\u5C5E$1").toString());
                                    buff.append("|");
                                    break;

                           case 2: // '\002'
                                    buff.append("$1");
                                    // Accessories show only their level requirement, with no owner
                                    // or level colouring.
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append("|");
                                    break;

			   default:
                                    buff.append("|");
                                    break;
			}
			buff.append("$1");
			buff.append(itemNames[item[0]][1]);
			buff.append(getZhuangBeiShuxingstr(item));
			scroll.setscroll(buff.toString(), 25, 200, 25, 242, 188, 74, -2, 1, LT);
		}
	}

        public String getZhuangBeiShuxingstr(short item[])
	{
		// Starts with a line break so the attributes begin on a new line after the description.
		String shuxing = "|";
		switch(itemTypes[item[0]])
		{
		case 0: // '\0'
		case 1: // '\001'
			for(int i = 0; i < attrNames.length; i++)
			{
				// Only positive values are listed; example: armour with item[3] = 15 adds a
				// bracketed entry for the second attribute name and 15.
				if(item[i + 2] > 0)
				{
					shuxing = (new StringBuffer()).append(shuxing).append("\u3010").append(attrNames[i]).append(" ").append(item[i + 2]).append("\u3011").toString();
				}
			}

			break;

		case 2: // '\002'
			for(int i = 0; i < attrNamesAlt.length; i++)
			{
				if(item[i + 2] > 0)
				{
					shuxing = (new StringBuffer()).append(shuxing).append("\u3010").append(attrNamesAlt[i]).append(" ").append(item[i + 2]).toString();
					// For accessories the suffix from getshuxingstr sits inside the bracket, after
					// the value.
					shuxing = (new StringBuffer()).append(shuxing).append(getshuxingstr(i)).toString();
					shuxing = (new StringBuffer()).append(shuxing).append("\u3011").toString();
				}
			}

			break;
		}
		return shuxing;
	}

	public String getshuxingstr(int index){
		// Returns a percent sign for accessory attributes 1, 5, 6, 8 and 9 and an empty string for
		// the others and for any unlisted index.
		String s = "";
		switch(index){
		case 0:
			break;
		case 1:
			s += "%";
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			s += "%";
			break;
		case 6:
			s += "%";
			break;
		case 7:
			break;
		case 10:
			break;
		case 8:
			s += "%";
			break;
		case 9:
			s += "%";
			break;
		}
		return s;
	}		
	
	/** 画雪条 */
	public void drawxuetiao(int index, int a, int b, int x, int y){
		// Bar length is the percentage a of b scaled to 52 pixels; example: 150 of 300 gives 50,
		// then 26 pixels. Integer division floors both steps.
		int xuelen = a * 100 / b * 52 / 100;
		// Modules 107, 108 and 109 hold the life, mana and experience bar images for index 0, 1
		// and 2.
		index = index + 107;
		int cx = canvas.graphics.getClipX();
		int cy = canvas.graphics.getClipY();
		int cw = canvas.graphics.getClipWidth();
		int ch = canvas.graphics.getClipHeight();
		// clipRect intersects with the current clip, so the bar cannot draw outside an existing
		// clip; the old clip is put back afterwards.
		canvas.graphics.clipRect(x, y, xuelen, 4);
		canvas.drawUIModule(index, x, y, LT, 0);
		canvas.graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * @param x
	 *            画雪条x坐标
	 * @param y
	 *            画雪条起始y坐标
	 * @param index
	 *            模块号
	 * @param partCount
	 *            雪条分段数
	 * @param maxBarLength
	 *            雪条总长度
	 * @param addBarIndex
	 *            在root包中相应的位置
	 * @param fillColor
	 *            雪条填充颜色
	 * 
	 */
	private void drawSegmentedBar(int x, int y, int index, int partCount, int maxBarLength, int addBarIndex, int fillColor) {// 画分段雪条
		// A part count of zero or less is treated as one, and a segment shorter than one pixel is
		// drawn one pixel long.
		int num = partCount <= 0 ? 1 : partCount;
		int len = (maxBarLength / num) <= 0 ? 1 : (maxBarLength / num);
		int segmentY;
		// The last segment is placed flush with the bar's end, so leftover pixels from the integer
		// division fall before it. For example, maxBarLength 100 with 3 parts gives len 33, and
		// index 2 starts at y+67 instead of y+66.
		if (index == num - 1) {
			segmentY = y + maxBarLength - len;
		} else {
			segmentY = y + index * len;
		}
		canvas.drawUiFrame(addBarIndex, x, y, LT);
		// The marker is a 3-pixel-wide bar shifted 10 pixels down, plus one-pixel caps just above
		// and below it.
		canvas.fillRect(fillColor, x + 2, segmentY - 1 + 10, 3, len);
		canvas.fillRect(fillColor, x + 3, segmentY - 1 + 10 - 1, 1, 1);
		canvas.fillRect(fillColor, x + 3, segmentY + len + 10 - 1, 1, 1);
	}

	public void initbox() {
		// Must run after readData, because statCounters takes its length from statInfo.
		scroll = new Scroll(canvas);
		// Item slots hold [id, count]; equipment slots hold 12 shorts: id, upgrade level and ten
		// attributes. -1 in element 0 marks a slot empty.
		itemTable = new short[itemBoxSize][2];
		for (int i = 0; i < itemTable.length; i++) {
			itemTable[i][0] = -1;
		}

		weaponList = new short[weaponBoxSize][12];
		for (int i = 0; i < weaponList.length; i++) {
			weaponList[i][0] = -1;
		}

		armorList = new short[armorBoxSize][12];
		for (int i = 0; i < armorList.length; i++) {
			armorList[i][0] = -1;
		}
		accessoryList = new short[accessoryBoxSize][12];
		for (int i = 0; i < accessoryList.length; i++) {
			accessoryList[i][0] = -1;
		}
		// 79 entries, so ids used with addItem and itemCounts stay below 79; the currency ids 79
		// to 81 are kept in currencyBalances instead.
		itemCounts = new short[79];
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}
		statCounters = new int[statInfo.length];
		for (int i = 0; i < statInfo.length; i++) {
			statCounters[i] = 0;
		}
	}

	/**
	 * 
	 * @param id
	 *            道具ID
	 * @param count
	 *            数量
	 */
	public void addItem(short id, short count) {
		// All placement is done on a copy of the box. The box, itemCounts and itemBoxCount are only
		// committed when the whole count fits. Otherwise nothing changes and bagFullState stays
		// -1.
		short requestedCount = count;
		byte usedSlots = itemBoxCount;
		short[][] itembox = copyBox(itemTable);
		bagFullState = -1;
		for (byte i = 0; i < itemBoxSize; i++) {
			// Because the box is kept sorted, occupied slots come first. The first empty slot
			// takes the whole remaining count only when no earlier non-full stack of the same id
			// exists.
			if (itembox[i][0] == -1) {
				itembox[i][0] = id;
				itembox[i][1] = count;
				usedSlots++;
				count = 0;
				break;
			} else if (itembox[i][0] == id) {
				if (itembox[i][1] < 99) {
					// From the first non-full stack, walks forward topping up stacks of this id to
					// 99 and putting any rest in the first empty slot. Example: a stack of 95 plus
					// 10 becomes 99, and 6 go to the next empty slot.
					for (byte j = i; count > 0 && j < itemBoxSize; j++) {
						if (itembox[j][0] == -1) {
							itembox[j][0] = id;
							itembox[j][1] = count;
							usedSlots++;
							count = 0;
						} else if (itembox[j][0] == id && itembox[j][1] < 99) {
							if (itembox[j][1] + count > 99) {
								count = (short) (itembox[j][1] + count - 99);
								itembox[j][1] = 99;
							} else {
								itembox[j][1] += count;
								count = 0;
							}
						}
					}
					break;
				}
			}
		}

		// count is still above zero only when the walk ran out of slots; then the copy is dropped.
		if (count == 0) {
			bagFullState = 0;
			itemCounts[id] += requestedCount;
			itemTable = itembox;
			itemBoxCount = usedSlots;
			// Collection missions see the new total right away, through checkmission kind 2.
			checkmission(2, id, itemCounts[id], -1);
			sortItemBox();
		}
	}

	/**
	 * 
	 * @param id
	 *            道具ID
	 * @param count
	 *            数量
	 */
	public boolean checkItembox(byte id, byte count) {
		// A dry run of addItem's placement on a copy. It returns true as soon as an empty slot is
		// reached or the top-ups absorb the whole count.
		short[][] box = copyBox(itemTable);
		boolean flag = false;
		for (byte i = 0; i < itemBoxSize; i++) {
			if (box[i][0] == -1) {
				flag = true;
				break;
			} else if (box[i][0] == id) {
				if (box[i][1] < 99) {
					for (byte j = i; count > 0 && j < itemBoxSize; j++) {
						if (box[j][0] == -1) {
							count = 0;
							flag = true;
						} else if (box[j][0] == id && box[j][1] < 99) {
							if (box[j][1] + count > 99) {
								// The byte count keeps the part left after topping this stack up
								// to 99 and the walk continues.
								count = (byte) (box[j][1] + count - 99);
								box[j][1] = 99;
							} else {
								count = 0;
								flag = true;
							}
						}
					}
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 减道具数量
	 */
	public void reduceItem(int i, short id, short count) {
		// Takes count from slot i first. When that slot reaches zero or less it is emptied and the
		// shortfall is taken from the last slot holding the same id. Example: stacks of 5 and 99,
		// removing 8 from the 5 leaves 96.
		short requestedCount = count;
		short[][] box = itemTable;
		bagFullState = -1;// -2道具用完
		while (count > 0) {
			box[i][1] -= count;
			count = 0;
			if (box[i][1] <= 0) {
				count = (short) -box[i][1];
				box[i][0] = -1;
				// Each emptied slot lowers itemBoxCount and sets bagFullState to -2 so useItem can
				// report that the stack ran out.
				itemBoxCount--;
				bagFullState = -2;
				i = getItemPos(box, id);
			}
		}
		// The total drops by the full requested amount, so callers pass a count the box actually
		// holds.
		itemCounts[id] -= requestedCount;
		checkmission(2, id, itemCounts[id], -1);
		sortItemBox();
	}

	/** 拷贝道具数组 */
	private static short[][] copyBox(short[][] itembox) {
		// Copies every row value by value, so edits to the result do not reach the box until it is
		// assigned back.
		short[][] result = new short[itembox.length][];
		for (byte i = 0; i < itembox.length; i++) {
			result[i] = new short[itembox[i].length];
			for (int j = 0; j < result[i].length; j++) {
				result[i][j] = itembox[i][j];
			}
		}
		return result;
	}

	/** 道具箱排序方法 */
	private void sortItemBox() {
		// Pairwise pass: for each slot i, every later occupied slot j is compared with it and
		// swapped or merged into it.
		short[] swap;
		// This pass moves empty slots to the back, orders items by itemRanks from high to low and
		// then by ascending id, and merges equal-id stacks up to 99. A fully merged stack is
		// emptied and itemBoxCount is decremented.
		for (int i = 0; i < itemTable.length - 1; i++) {
			for (int j = i + 1; j < itemTable.length; j++) {
				if (itemTable[j][0] >= 0) {
					if (itemTable[i][0] == -1) {
						swap = itemTable[i];
						itemTable[i] = itemTable[j];
						itemTable[j] = swap;
					} else {
						if (itemRanks[itemTable[i][0]] == itemRanks[itemTable[j][0]]) {
							if (itemTable[i][0] == itemTable[j][0]) {
								if (itemTable[i][1] < 99) {
									if (itemTable[i][1] + itemTable[j][1] > 99) {
										// A partial merge only tops slot i up to 99 and leaves the
										// rest in slot j; a full merge empties j.
										itemTable[j][1] -= (99 - itemTable[i][1]);
										itemTable[i][1] = 99;
									} else {
										itemTable[i][1] += itemTable[j][1];
										itemTable[j][0] = -1;
										itemBoxCount--;
									}
								}
							} else if (itemTable[i][0] > itemTable[j][0]) {
								swap = itemTable[i];
								itemTable[i] = itemTable[j];
								itemTable[j] = swap;
							}
						} else if (itemRanks[itemTable[i][0]] < itemRanks[itemTable[j][0]]) {
							swap = itemTable[i];
							itemTable[i] = itemTable[j];
							itemTable[j] = swap;
						}
					}
				}
			}
		}
	}

	/** 获取道具在箱子中的位置 */
	public byte getItemPos(short[][] box, short id) {
		// Searches from the last slot backward, so the last stack of the id is returned; -1 when
		// none is left.
		for (byte i = (byte) (box.length - 1); i >= 0; i--) {
			if (box[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	/** 获取装备在箱子中的位置 */
	public byte getZhuangBeiPos(short[][] box, short id) {
		// Only unrefined copies (upgrade level 0) match, so refined equipment is never picked for
		// removal or as a material.
		for (byte i = (byte) (box.length - 1); i >= 0; i--) {
			if (box[i][1] == 0 && box[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 武器箱增添物品
	 * 
	 * @param 装备数据
	 */
	public void addWeapon(short[] item) {
		// weaponBoxCount holds the occupied count of the weapon box. The new entry array is stored
		// by reference, not copied.
		byte usedSlots = weaponBoxCount;
		short[][] box = copyBox(weaponList);
		bagFullState = -1;
		for (byte i = 0; i < weaponBoxSize; i++) {
			if (box[i][0] == -1) {
				// Only the first empty slot is used; a full box leaves bagFullState at -1 and the
				// box unchanged.
				box[i] = item;
				usedSlots++;
				bagFullState = 0;
				break;
			}
		}
		// Committing the copy and then sorting keeps the weapon box packed at the front.
		if (bagFullState == 0) {
			weaponList = box;
			weaponBoxCount = usedSlots;
			sortWeaponBox();
		}
	}

	/**
	 * 防具箱增添物品
	 * 
	 * @param 装备数据
	 */
	public void addFangju(short[] item) {
		// armorBoxCount holds the occupied count of the armor box.
		byte usedSlots = armorBoxCount;
		short[][] box = copyBox(armorList);
		bagFullState = -1;
		for (byte i = 0; i < armorBoxSize; i++) {
			if (box[i][0] == -1) {
				box[i] = item;
				usedSlots++;
				bagFullState = 0;
				break;
			}
		}
		if (bagFullState == 0) {
			armorList = box;
			armorBoxCount = usedSlots;
			sortFangjuBox();
		}
	}

	/**
	 * 饰品箱增添物品
	 * 
	 * @param 装备数据
	 */
	public void addShipin(short[] item) {
		// accessoryBoxCount holds the occupied count of the accessory box.
		byte usedSlots = accessoryBoxCount;
		short[][] box = copyBox(accessoryList);
		bagFullState = -1;
		for (byte i = 0; i < accessoryBoxSize; i++) {
			if (box[i][0] == -1) {
				box[i] = item;
				usedSlots++;
				bagFullState = 0;
				break;
			}
		}
		if (bagFullState == 0) {
			accessoryList = box;
			accessoryBoxCount = usedSlots;
			sortShipinBox();
		}
	}

	/**
	 * 获取道具数据序列
	 * 
	 * @param id
	 */
	public short[] getitemdata(short id) {
		short[] idgetdata = new short[2];
		// Consumable records are [id, count] with count 1.
		idgetdata[0] = id;
		idgetdata[1] = 1;
		return idgetdata;
	}

	/**
	 * 获取装备数据序列
	 * 
	 * @param id
	 */
	public short[] getzhuangbeidata(short id) {
		short[] idgetdata = new short[12];
		idgetdata[0] = id;
		idgetdata[1] = 0;
		// A negative id gives an empty record with zero attributes, which the equipment screen
		// uses for unequipping.
		if (id >= 0) {
			for (int i = 0; i < 10; i++) {
				idgetdata[i + 2] = attrBonus[id][i];
			}
		}
		return idgetdata;
	}

	/** 判断武器箱是否有足够空间 */
	public boolean checkWeaponbox(byte slots) {
		// True when the box has at least the given number of free slots.
		if (weaponList.length - weaponBoxCount < slots) {
			return false;
		} else {
			return true;
		}
	}

	/** 判断防具箱是否有足够空间 */
	public boolean checkFangjubox(byte slots) {
		if (armorList.length - armorBoxCount < slots) {
			return false;
		} else {
			return true;
		}
	}

	/** 判断装饰箱是否有足够空间 */
	public boolean checkShipinbox(byte slots) {
		if (accessoryList.length - accessoryBoxCount < slots) {
			return false;
		} else {
			return true;
		}
	}

	/** 清空该武器 */
	public void reduceWeapon(int i) {
		// Every element, count included, is set to -1 so the sort treats the slot as empty and
		// moves it to the back.
		for (int j = 0; j < weaponList[i].length; j++) {
			weaponList[i][j] = -1;
		}
		weaponBoxCount--;
		sortWeaponBox();
	}

	/** 清空该防具 */
	public void reduceFangju(int i) {
		for (int j = 0; j < armorList[i].length; j++) {
			armorList[i][j] = -1;
		}
		armorBoxCount--;
		sortFangjuBox();
	}

	/** 清空该饰品 */
	public void reduceShipin(int i) {
		for (int j = 0; j < accessoryList[i].length; j++) {
			accessoryList[i][j] = -1;
		}
		accessoryBoxCount--;
		sortShipinBox();
	}

	/** 武器箱排序方法 */
	private void sortWeaponBox() {
		short[] swap;
		// Same ordering as sortItemBox, rank from high to low and then ascending id, but equipment
		// records are never merged.
		for (int i = 0; i < weaponList.length - 1; i++) {
			for (int j = i + 1; j < weaponList.length; j++) {
				if (weaponList[j][0] >= 0) {
					if (weaponList[i][0] == -1) {
						swap = weaponList[i];
						weaponList[i] = weaponList[j];
						weaponList[j] = swap;
					} else {
						if (itemRanks[weaponList[i][0]] == itemRanks[weaponList[j][0]]) {
							if (weaponList[i][0] > weaponList[j][0]) {
								swap = weaponList[i];
								weaponList[i] = weaponList[j];
								weaponList[j] = swap;
							}
						} else if (itemRanks[weaponList[i][0]] < itemRanks[weaponList[j][0]]) {
							swap = weaponList[i];
							weaponList[i] = weaponList[j];
							weaponList[j] = swap;
						}
					}
				}
			}

		}
	}

	/** 防具箱排序方法 */
	private void sortFangjuBox() {
		short[] swap;
		for (int i = 0; i < armorList.length - 1; i++) {
			for (int j = i + 1; j < armorList.length; j++) {
				if (armorList[j][0] >= 0) {
					if (armorList[i][0] == -1) {
						swap = armorList[i];
						armorList[i] = armorList[j];
						armorList[j] = swap;
					} else {
						if (itemRanks[armorList[i][0]] == itemRanks[armorList[j][0]]) {
							if (armorList[i][0] > armorList[j][0]) {
								swap = armorList[i];
								armorList[i] = armorList[j];
								armorList[j] = swap;
							}
						} else if (itemRanks[armorList[i][0]] < itemRanks[armorList[j][0]]) {
							swap = armorList[i];
							armorList[i] = armorList[j];
							armorList[j] = swap;
						}
					}
				}
			}

		}
	}

	/** 饰品箱排序方法 */
	private void sortShipinBox() {
		short[] swap;
		for (int i = 0; i < accessoryList.length - 1; i++) {
			for (int j = i + 1; j < accessoryList.length; j++) {
				if (accessoryList[j][0] >= 0) {
					if (accessoryList[i][0] == -1) {
						swap = accessoryList[i];
						accessoryList[i] = accessoryList[j];
						accessoryList[j] = swap;
					} else {
						if (itemRanks[accessoryList[i][0]] == itemRanks[accessoryList[j][0]]) {
							if (accessoryList[i][0] > accessoryList[j][0]) {
								swap = accessoryList[i];
								accessoryList[i] = accessoryList[j];
								accessoryList[j] = swap;
							}
						} else if (itemRanks[accessoryList[i][0]] < itemRanks[accessoryList[j][0]]) {
							swap = accessoryList[i];
							accessoryList[i] = accessoryList[j];
							accessoryList[j] = swap;
						}
					}
				}
			}

		}
	}

	/**
	 * 增添入道具箱
	 * 
	 * @param id
	 *            道具ID
	 * @param count
	 *            数量
	 */
	public void addtobox(short id, short count) {
		// Equipment adds one record per unit, each a fresh record from getzhuangbeidata at upgrade
		// level 0.
		switch (itemTypes[id]) {
		case 0:
			for (int j = 0; j < count; j++) {
				addWeapon(getzhuangbeidata(id));
			}
			break;
		case 1:
			for (int j = 0; j < count; j++) {
				addFangju(getzhuangbeidata(id));
			}
			break;
		case 2:
			for (int j = 0; j < count; j++) {
				addShipin(getzhuangbeidata(id));
			}
			break;
		case 3:
		case 4:
		case 5:
			addItem(id, count);
			break;
		// Type 8 ids open a summon, with ids from 82 mapping to summon 0; types 6 and 7 are
		// ignored here.
		case 8:// 宠物
			canvas.roleManager.openZhaohuanshou((byte) (id - 82));
			break;
		}
	}

	/**
	 * 从道具箱删除
	 * 
	 * @param id
	 *            道具ID
	 * @param count
	 *            数量
	 */
	public void reducefrombox(short id, short count) {
		// Equipment removal takes one unrefined copy per unit; consumables are removed from the
		// last stack holding the id.
		switch (itemTypes[id]) {
		case 0:
			for (int j = 0; j < count; j++) {
				reduceWeapon(getZhuangBeiPos(weaponList, id));
			}
			break;
		case 1:
			for (int j = 0; j < count; j++) {
				reduceFangju(getZhuangBeiPos(armorList, id));
			}
			break;
		case 2:
			for (int j = 0; j < count; j++) {
				reduceShipin(getZhuangBeiPos(accessoryList, id));
			}
			break;
		case 3:
		case 4:
		case 5:
			reduceItem(getItemPos(itemTable, id), id, count);
			break;

		}
	}

	public void readData() {
		// Each result is taken from Util's shared field right after its read call, before the next
		// read of the same kind, and the clear calls come once all fields of that kind are set.
		Util.readXls2DUTF("/data/iteminfo.data");
		itemNames = Util.xls2DStrings;
		Util.readXls2DUTF("/data/tongjiinfo.data");
		statInfo = Util.xls2DStrings;
		Util.readXls2DUTF("/data/chengjiuinfo.data");
		achieveNames = Util.xls2DStrings;
		Util.clearXls2DUTF();
		Util.readXls2DSHORT("/data/zhuangbeidata.data");
		attrBonus = Util.xls2DShorts;
		Util.readXls2DSHORT("/data/zhuangbeicailiao.data");
		materialTable = Util.xls2DShorts;
		Util.clearXls2DSHORT();
		Util.readXls2DINT("/data/zhuangbeiqi.data");
		sellPrices = Util.xls2DInts;
		Util.clearXls2DINT();
		Util.readXls2DINT("/data/itemdata.data");
		costTable = Util.xls2DInts;
		Util.clearXls2DINT();
		Util.readXls3DShort("/data/tianfudata.data");
		tianfuData = Util.xls3DShorts;
		Util.readXls3DShort("/data/jinengdata.data");
		dataTable = Util.xls3DShorts;
		Util.clearXls3DShortData();
		Util.readXls2DSHORT("/data/zuhejidata.data");
		combineSkills = Util.xls2DShorts;
		Util.readXls2DSHORT("/data/zhaohuanshoudata.data");
		summonTable = Util.xls2DShorts;
		Util.clearXls2DSHORT();
		Util.readXls3DUTF("/data/tianfuinfo.data");
		taskNames = Util.xls3DStrings;
		Util.readXls3DUTF("/data/jinenginfo.data");
		jinengInfo = Util.xls3DStrings;
		Util.clearXls3DUTF();
		Util.readXls2DUTF("/data/zuhejiinfo.data");
		combineNames = Util.xls2DStrings;
		Util.readXls2DUTF("/data/zhaohuanshouinfo.data");
		petNames = Util.xls2DStrings;
		Util.readXls2DUTF("/data/roleinfo.data");
		npcNames = Util.xls2DStrings;
		Util.readXls2DUTF("/data/areainfo.data");
		areaInfo = Util.xls2DStrings;
		Util.clearXls2DUTF();
		// Mission tables are loaded last, through initmission.
		initmission();
	}

	public void setNeeditem(int itemId, int count, int maxCount) {
		// The id, starting quantity and maximum are cast to bytes.
		buttonCount = (byte) itemId;
		buyMultiplier = (byte) count;
		neededTotal = (byte) maxCount;
	}

	/** 用来画所需要的道具 */
	private void drawNeededItem(int x, int y, int anchor) {
		// The position arguments are not read; icon, name, quantity arrows and price use fixed
		// positions.
		drawItemicon(buttonCount, -1, 50, 109, true);
		canvas.drawString(itemNames[buttonCount][0], 85, 119, LT, canvas.colorPalette, itemRanks[buttonCount] + 2);
		canvas.drawnum(0x06, buyMultiplier, 180, 121, HT);
		// The up and down arrows are drawn only when more than one unit can be chosen.
		if (neededTotal > 1) {
			canvas.drawjiantou(0, 180, 119, HB);
			canvas.drawjiantou(1, 180, 130, HT);
		}
		drawItemicon(costTable[buttonCount][0], -1, 70, 134, false);
		// anchor is the costTable column: 1 for the buy price, 2 for the sell price. The total is
		// that unit price times buyMultiplier.
		canvas.drawnum(0x06, costTable[buttonCount][anchor] * buyMultiplier, 98, 154, LB);
	}

	/** 调整所需数量，超出范围时循环 */
	private void adjustNeededCount(int delta) {
		// Wraps at both ends; example with neededTotal 5: 5 + 1 becomes 1, and 1 - 1 becomes 5.
		buyMultiplier += delta;
		if (buyMultiplier > neededTotal) {
			buyMultiplier = 1;
			return;
		}
		if (buyMultiplier <= 0) {
			buyMultiplier = neededTotal;
		}
	}

	/**
	 * 要画道具的图标
	 * 
	 * @param itemId
	 *            道具
	 * @param count
	 *            数量
	 * @param x
	 *            坐标
	 * @param y
	 *            坐标
	 * @param flag
	 *            是否画框
	 */
	public void drawItemicon(int itemId, int count, int x, int y, boolean flag) {
		// A negative id draws nothing, so empty slots and missing materials need no checks at the
		// call site.
		if (itemId >= 0) {
			if (flag) {
				canvas.drawUiFrame(0x29, x, y, LT);
			}
			// itemExtra[id] holds pairs with the frame at odd indexes; frameCounter modulo the
			// pair count picks the frame, so multi-frame icons cycle one pair per frame.
			canvas.drawFrame(canvas.itemImages, canvas.itemTable, canvas.itemAnims, canvas.itemExtra[itemId][(canvas.frameCounter % (canvas.itemExtra[itemId].length >> 1) << 1) + 1], x + 15, y + 26, LT);
			if (count > 0) {
				switch (itemTypes[itemId]) {
				case 0:
				case 1:
				case 2:
					// For equipment, count is the upgrade level, drawn at the top right with a
					// marker module; other items show their stack count at the bottom right.
					canvas.drawnum(0x06, count, x + 27, y + 2, RT);
					canvas.drawUIModule(0x183, x + 22, y + 3, RT, 0);
					break;
				case 3:
				case 4:
				case 5:
				default:
					canvas.drawnum(0x06, count, x + 27, y + 28, RB);
					break;
				}
			}
		}
	}

	/**
	 * 要画装备的图标
	 */
	public void drawZhuangbeiicon(short[] item, int x, int y) {
		canvas.drawUiFrame(0x29, x, y, LT);
		canvas.drawFrame(canvas.itemImages, canvas.itemTable, canvas.itemAnims, canvas.itemExtra[item[0]][(canvas.frameCounter % (canvas.itemExtra[item[0]].length >> 1) << 1) + 1], x + 15, y + 26, LT);
		// The name colour uses the upgrade level plus 2, like showItemInfo.
		canvas.drawcolorstring(getzhuangbeiname(item), x + 30 + 2, y + 30, LB, canvas.colorPalette[1][item[1] + 2], 0xffffff);
	}

   //绘制状态信息
   public void drawPanel() {
		// Draws the in-game panel: the leader's portrait, level, life and mana bars, effect icons,
		// skill slots with cooldowns and key hints, and the enemy's bars when one is set.
		Role[] r=canvas.roleManager.players;
		if (state==0) {//修改了当前血量和mp
			r[0].attribute.currentLife[0] = r[0].attribute.life[0];
			r[0].attribute.currentMana[0] = r[0].attribute.mana[0];
		}
		canvas.fillRect(0x491b1e, 0, 290, 240, 30);
		canvas.drawUiFrame(139, 2, 2, Graphics.LEFT+Graphics.TOP);
		canvas.drawUiFrame(animFrames[canvas.roleManager.roleIndexByType[canvas.roleManager.fightRoles[0]]], 2, 2, Graphics.LEFT+Graphics.TOP);
		// Levels above 9 and above 99 each get a wider level badge frame.
		if(r[0].attribute.level>99){
		canvas.drawUiFrame(160, 2,2, Graphics.LEFT+Graphics.TOP);
		}else if(r[0].attribute.level>9){
		canvas.drawUiFrame(159, 2, 2, Graphics.LEFT+Graphics.TOP);
		}
		canvas.drawnum(5, r[0].attribute.level, 11, 37, HB);

		//绘制血条
		int clipX=canvas.graphics.getClipX();
		int clipY=canvas.graphics.getClipY();
		int clipW=canvas.graphics.getClipWidth();
		int clipH=canvas.graphics.getClipHeight();
		// Bar width is the displayed life as a percentage, then scaled to the 102-pixel bar; e.g.
		// displayHp 50 of life 200 gives 25, then 102*25/100 = 25 pixels. A life of zero
		// would throw.
		int w=100*r[0].displayHp/r[0].attribute.life[0];
		w=102*w/100;
		canvas.graphics.setClip(33, 6, w,7);
		canvas.drawUIModule(139, 33, 6, Graphics.LEFT+Graphics.TOP, 0);
		
		
		// The current-life bar is drawn over the shown-life bar, so when displayHp trails the real
		// value the gap between the two widths stays visible.
		int lifeWidth=100*r[0].attribute.currentLife[0]/r[0].attribute.life[0];
		lifeWidth=102*lifeWidth/100;
		canvas.graphics.setClip(33, 6, lifeWidth,7);
		canvas.drawUIModule(138, 33, 6, Graphics.LEFT+Graphics.TOP, 0);
		
		// The mana bar is 92 pixels wide, scaled like the life bar: percentage first, then pixels.
		int displayMpWidth=100*r[0].displayMp/r[0].attribute.mana[0];
		displayMpWidth=92*displayMpWidth/100;
		canvas.graphics.setClip(33, 16, displayMpWidth,8);
		canvas.drawUIModule(141, 33, 16, Graphics.LEFT+Graphics.TOP, 0);
		
		int manaWidth=100*r[0].attribute.currentMana[0]/r[0].attribute.mana[0];
		manaWidth=92*manaWidth/100;
		canvas.graphics.setClip(33, 16, manaWidth,8);
		canvas.drawUIModule(140, 33, 16, Graphics.LEFT+Graphics.TOP, 0);
		 
		canvas.graphics.setClip(clipX, clipY, clipW, clipH);
		
		canvas.drawnum(0, r[0].attribute.currentLife[0],r[0].attribute.life[0], 82, 13,HB);
		canvas.drawnum(0, r[0].attribute.currentMana[0],r[0].attribute.mana[0], 82, 22,HB);
		
		
		//状态图标
		int activeCount = 0;
		// Thirteen effect flags are checked; effects with 30 or fewer ticks left are drawn only on
		// even frames, which makes them blink.
		for (byte i = 0; i < 13; i++) {
			if (r[0].checkstate(i)) {
				if(r[0].stateDurations[i]>30||canvas.frameCounter%2==0){
				// Icons fill a grid four per row, 18 pixels apart; e.g. the sixth active effect
				// (activeCount 5) lands at x 178, y 22.
				int iconX = 160 + 18 * (activeCount % 4);
				int iconY = 4 + 18 * (activeCount / 4);
				// The first four effects use backdrop module 163 and the rest module 164, under
				// icon frame i + 122.
				if(i<4){
					canvas.drawUIModule(163,iconX, iconY, Graphics.LEFT+Graphics.TOP, 0);
				}else
				  canvas.drawUIModule(164,iconX, iconY, Graphics.LEFT+Graphics.TOP, 0);
				canvas.drawUiFrame(i+122 ,iconX, iconY, Graphics.LEFT+Graphics.TOP);
				}
				// activeCount counts every active effect even on frames where its icon blinks off, so
				// icon positions stay fixed.
				activeCount ++;
			}
		}
		if((canvas.mapManager.shootMode)){
			// y holds the x position of the first slot, 30, and each slot advances it by 30: 27
			// pixels of icon plus 3 of gap.
			int y = 24 + 3 * 2;
			for(int i=0;i<6;i++){
				// In flying mode the six slots show the shoot skills that are open; the others
				// show an empty frame.
				if(i<canvas.roleManager.shootSkills.length&&canvas.roleManager.isshootskillsOpend(i)){
					drawjinengicon(canvas.roleManager.shootSkills[i][2],y,290,canvas.roleManager.shootCooldowns[i], canvas.roleManager.shootSkills[i][0]);
				}else {
					canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
				}
				//操作方式图片
				drawjinegKey(i, y + 28,318, RB);
				y += 3 + 27;
			}
			canvas.drawUiFrame( 174, 0,320,Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 175, 240,320,Graphics.LEFT+Graphics.TOP);
		}else {
			// A non-negative second fight slot draws the enemy portrait, using the portrait frame
			// plus 9, and its smaller bars.
			if(canvas.roleManager.fightRoles[1]>=0){//有敌人
			//画头像
				canvas.drawUiFrame(140, 2, 2, Graphics.LEFT+Graphics.TOP);
				canvas.drawUiFrame(animFrames[canvas.roleManager.roleIndexByType[canvas.roleManager.fightRoles[1]]] + 9, 2, 2, Graphics.LEFT+Graphics.TOP);
			//画血条 蓝条
				int enemyDisplayHpWidth=100*r[1].displayHp/r[1].attribute.life[0];
				// Enemy life is 42 pixels wide and enemy mana 39, both one step from percentage to
				// pixels.
				enemyDisplayHpWidth=42*enemyDisplayHpWidth/100;
				canvas.graphics.setClip(47, 34, enemyDisplayHpWidth,4);
				canvas.drawUIModule(160, 47, 34, Graphics.LEFT+Graphics.TOP, 0);
				
				int enemyLifeWidth=100*r[1].attribute.currentLife[0]/r[1].attribute.life[0];
				enemyLifeWidth=42*enemyLifeWidth/100;
				canvas.graphics.setClip(47, 34, enemyLifeWidth,4);
				canvas.drawUIModule(158, 47, 34, Graphics.LEFT+Graphics.TOP, 0);
				
				int enemyDisplayMpWidth=100*r[1].displayMp/r[1].attribute.mana[0];
				enemyDisplayMpWidth=39*enemyDisplayMpWidth/100;
				canvas.graphics.setClip(45, 39, enemyDisplayMpWidth,1);
				canvas.drawUIModule(161, 45, 39, Graphics.LEFT+Graphics.TOP, 0);
				
				int enemyManaWidth=100*r[1].attribute.currentMana[0]/r[1].attribute.mana[0];
				enemyManaWidth=39*enemyManaWidth/100;
				canvas.graphics.setClip(45, 39, enemyManaWidth,1);
				canvas.drawUIModule(159, 45, 39, Graphics.LEFT+Graphics.TOP, 0);
			}

			canvas.graphics.setClip(clipX, clipY, clipW, clipH);
			int y = 24 + 3 * 2;
			for(int i=0;i<r[0].attribute.keyBox.length;i++){
				// -128 marks an unbound key slot; bound slots show the skill icon with its
				// cooldown overlay.
				if(r[0].attribute.keyBox[i]!=-128){
					drawjinengicon(dataTable[canvas.roleManager.roleIndexByType[r[0].spriteName]][r[0].attribute.keyBox[i]][3],y,290,r[0].attribute.skillCooldowns[r[0].attribute.keyBox[i]],dataTable[canvas.roleManager.roleIndexByType[r[0].spriteName]][r[0].attribute.keyBox[i]][6]);
				}else {
					canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
				}
				//操作方式图片
		       drawjinegKey(i, y + 28, 318, RB);
				y += 3 + 27;
			}
			
			// After the key slots come the combo slot with key hint 4 and the summon slot with key
			// hint 5, each empty when the selection is -128.
			if (canvas.roleManager.selectedCombo == -128) {
				canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
			} else {
				drawjinengicon(combineSkills[canvas.roleManager.selectedCombo][0],y,290,canvas.roleManager.combineCooldowns[canvas.roleManager.selectedCombo],combineSkills[canvas.roleManager.selectedCombo][2]);
			}
			drawjinegKey( 4, y + 28, 318, RB);
			y +=  3 + 27;

			if (canvas.roleManager.selectedSummon == -128) {
				canvas.drawUiFrame(41, y, 290,Graphics.LEFT+Graphics.TOP);
			} else {
				drawjinengicon(summonTable[canvas.roleManager.selectedSummon][0],y,290,canvas.roleManager.npcCooldowns[canvas.roleManager.selectedSummon],summonTable[canvas.roleManager.selectedSummon][2]);
			}

			//操作方式图片
			drawjinegKey( 5, y + 28,318, RB);
			canvas.drawUiFrame( 174, 0,320,Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 175, 240,320,Graphics.LEFT+Graphics.TOP);
		}
		//显示boss的血条
		canvas.roleManager.drawbosslife();
		
		canvas.roleManager.drawBatterNum();
		
	}
   
   //设置旁白文字
	public void setasideword(String str, int next, int talkid) {
		// Input is re-enabled first so the aside can be dismissed.
		Control.enabled = true;
		StringBuffer asidesb = new StringBuffer();
		this.asideMode = (byte) next;
		this.asideTalkId = (byte) talkid;
		switch (asideMode) {
		case 0:
			asidesb.append("$0");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			asideTextX = 120;
			asideTextY = 146;
			// Centres the block around y 146, 14 pixels per line; example: five lines start at 146
			// - 2 * 14 = 118.
			asideTextY -= (hintTexts.length >> 1) * 14;
			shownLines = 1;
			revealTick = 0;
			break;

		case 1:
			asidesb.append("$0");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			asideTextX = 120;
			asideTextY = 146;
			asideTextY -= (hintTexts.length >> 1) * 14;
			// Mode 1 shows every line at once and falls through to set the 30-frame hold used by
			// mode 5.
			shownLines = (byte) hintTexts.length;
			revealTick = 0;
		case 5:
			//显示图片所用时间
			holdTimer = 30;
			break;
		case 2:
			asidesb.append("$0");
			asidesb.append(str);
			// Mode 2 puts the text in the scroller below the picture instead of revealing lines.
			scroll.setscroll(asidesb.toString(), 10, 180, 120,222, 220, 35 * 4, -2, 1, Graphics.TOP  | Graphics.HCENTER);
			break;
		case 3:
			// Talk ids 1 to 8 get vertical text at (200, 40). Any other id sets revealTick to -1
			// so the first 0 key leaves.
			switch (this.asideTalkId) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:

				asidesb.append("$5");
				asidesb.append(str);
				this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
				asideTextX = 200;
				asideTextY = 40;
				shownLines = 1;
				revealTick = 0;
				choiceState = 2;
				break;
			default:
				revealTick = -1;
				choiceState = 0;
			}
			break;
		case 4:

			asidesb.append("$5");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			asideTextX = 200;
			asideTextY = 40;
			shownLines = 1;
			revealTick = 0;
			break;
		default:
			break;
		}

		// Every mode with a non-negative talk id loads a picture named from the id, even modes
		// that draw none.
		if (asideTalkId >= 0) {
			asideImage = Util.createImage("/ui/chatu" + talkid + ".png");
		}
	}
	
	/**
	 * In modes 0, 3 and 4 the first 0 key finishes the reveal and the second one leaves. Modes 1
	 * and 5 ignore keys and end on their timer.
	 */
	public void asideKeyProcess() {
		switch (asideMode) {
		case 0:
			if (Control.IsKeyDown(GAME_KEY_0)) {
				if (revealTick == -1) {
					//返回上一页
					  canvas.changeGameState(canvas.lastGameState);
				}
				else{
				revealTick = -1;
				shownLines = (byte) hintTexts.length;
				}
			}
			break;
		case 2:
			if (Control.IsKeyDown(GAME_KEY_0)) {
				// Leaving mode 2 or 3 drops the picture and calls gc before returning to the
				// earlier state.
				asideImage = null;
				canvas.gc();
				canvas.changeGameState(canvas.lastGameState);
			}
			break;
		case 3:
			if (Control.IsKeyDown(GAME_KEY_0)) {

				if (revealTick == -1) {
					asideImage = null;
					canvas.gc();
					 canvas.changeGameState(canvas.lastGameState);
					
					
				} else {

					switch (choiceState) {
					case 0:

						break;

					case 1:

						break;
					case 2:
						revealTick = -1;
						shownLines = (byte) hintTexts.length;
						break;
					}
				}

			}
			break;
		case 4:
			if (Control.IsKeyDown(GAME_KEY_0)) {
				if (revealTick == -1) {

					canvas.changeGameState(canvas.lastGameState);
				}
				else{
					revealTick = -1;
					shownLines = (byte) hintTexts.length;
				}
			}

			break;
		default:
			break;
		}
	}
	//绘制旁白界面
	public void drawaside(){
		int alpha = 0xff000000;
		switch (asideMode) {
		case 0:
			canvas.fillRect(0, 0, 0, 240, 320);
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
						0xffffff, 0);
				alpha = 0xff000000;
			} else {
				// 0x11000000 per tick fades each new line in; tick 15 gives 0xFF000000, fully
				// opaque.
				alpha = 0x11000000 * revealTick;
			}
			canvas.drawStringArryLastColor(hintTexts, 120, asideTextY, Graphics.TOP | Graphics.HCENTER,
					0, shownLines, 0xffffff, canvas.colorPalette, alpha);
			if (revealTick >= 0) {
				revealTick++;
				// Sixteen frames per line; after the last line revealTick becomes -1 and the
				// continue hint appears.
				if (revealTick == 16) {
					revealTick = 0;
					shownLines++;
					if (shownLines > hintTexts.length) {
						shownLines = (byte) hintTexts.length;
						revealTick = -1;
					}
				}
			}
			break;
		case 1:
			canvas.fillRect(0, 0, 0, 240, 320);
			if (revealTick >= 0) {
				alpha = 0x11000000 * revealTick;
			}
			canvas.drawStringArryLastColor(hintTexts, 120, asideTextY, Graphics.TOP | Graphics.HCENTER,
					0, hintTexts.length, 0xffffff, canvas.colorPalette, alpha);
			if (revealTick >= 0) {
				revealTick++;
				if (revealTick == 16) {
					revealTick = -1;
				}
			}
			// Mode 1 fades all lines together over 16 frames while the 30-frame hold runs, then
			// returns by itself.
			holdTimer--;
			if (holdTimer == 0) {
				//返回上一页
				 canvas.changeGameState(canvas.lastGameState);
			}
			break;
		case 2:
			canvas.fillRect( 0, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120,0,
					Graphics.TOP | Graphics.HCENTER, 0);
			scroll.drawscroll();
			canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
					0xffffff, 0);
			break;
		case 3:
			canvas.fillRect(0, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER, 0);
			
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
						0xffffff, 0);
			}
			switch (choiceState) {
			case 0:

				break;

			case 1:

				break;
			case 2:

				alpha = 0xff000000;
				if (revealTick != -1) {
					alpha = 0x11000000 * revealTick;
				}
				//菜单文字
				canvas.drawStringArryVertical(hintTexts, asideTextX, asideTextY, LT,
						0, shownLines, revealTick, canvas.colorPalette, alpha);

				if (revealTick >= 0) {
					revealTick++;
					// Vertical text uses ten frames per column, so its alpha peaks at 0x99000000
					// before the next column starts.
					if (revealTick == 10) {
						revealTick = 0;
						shownLines++;
						if (shownLines > hintTexts.length) {
							shownLines = (byte) hintTexts.length;
							revealTick = -1;
						}
					}
				}

				break;
			}
			break;

		case 4:
			// Mode 4 draws the fight scene under the text so the battle stays visible.
			canvas.drawFight();
			alpha = 0xff000000;
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315,
						Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, 0);

			} else {

				alpha = 0x11000000 * revealTick;
			}
			canvas.drawStringArryVertical(hintTexts, asideTextX, asideTextY, LT,
					0, shownLines, revealTick, canvas.colorPalette, alpha);

			if (revealTick >= 0) {
				revealTick++;
				if (revealTick == 10) {
					revealTick = 0;
					shownLines++;
					if (shownLines > hintTexts.length) {
						shownLines = (byte) hintTexts.length;
						revealTick = -1;
					}
				}
			}

			break;

		case 5:
			// Mode 5 shows the picture on white for 30 frames, then frees it and returns.
			canvas.fillRect( 0xffffff, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER, 0);
			holdTimer--;
			if (holdTimer == 0) {
				 
				asideImage = null;
				 canvas.gc();
				canvas.changeGameState(canvas.lastGameState);
			}
			break;
		default:
			break;

		}
	}
	public void setTalk(String tklist, boolean skip) {
		StringBuffer sb = new StringBuffer();
		// The text must contain a full-width colon; the part before it is the speaker and the
		// content keeps the colon itself.
		int split = tklist.indexOf('：');
		String name = tklist.substring(0, split);//如『天啸：』

		String content = tklist.substring(split);//文字内容

		// Eight known speakers map to head ids 0 to 7, which index headLayout and the head picture
		// files; any other name shows no head.
		if (name.equals("天啸")) {
			talkHeadId = 0;
		} else if (name.equals("若依")) {
			talkHeadId = 1;
		} else if (name.equals("紫霜")) {
			talkHeadId = 2;
		} else if (name.equals("霸王")) {
			talkHeadId = 3;
		} else if (name.equals("太上天君")) {
			talkHeadId = 4;
		} else if (name.equals("灭世")) {
			talkHeadId = 5;
		} else if (name.equals("灵茹")) {
			talkHeadId = 6;
		} else if (name.equals("常青")) {
			talkHeadId = 7;
		} else {
			talkHeadId = -1;
		}
		// The name gets colour marker 6 and the content marker 0.
		sb.append("$" + 6);
		sb.append(name);//说话人名
		sb.append("$0");
		sb.append(content);//内容
		talkLines = canvas.formatword(sb.toString(), 220, 0);
		talkPageStart = 0;
		autoTalk = skip;
		repeatCount = 0;
		// Prepares the first three-line page; talkCharPos then counts characters up to the page
		// length.
		settalkwordtotal();
		if (talkHeadId >= 0) {
			talkHeadImage = Util.createImage("/ui/head" + talkHeadId + ".png");
		}
	}

	public void talkKeyProcess( ) {
		if (Control.IsKeyDown(KeyFire)) {
			if (!autoTalk) {
				// A manual press completes the current page; once complete, the next press turns
				// three lines forward or ends the dialogue after the last page.
				if (talkCharPos == talkPageLength) {
					talkPageStart += 3;
					if (talkPageStart > talkLines.length - 1) {
						 
						
						talkHeadImage = null;
						
						this.canvas.changeGameState(this.canvas.lastGameState);
						 
					} else {
						settalkwordtotal();
					}

				} else {
					talkCharPos = talkPageLength;
				}

			}

		}
	}//聊天

	public void talkProcess() {

		// In auto mode one character is revealed per call, then the finished page waits ten calls
		// before turning.
		if (autoTalk) {
			if (talkCharPos == talkPageLength) {
				repeatCount--;
				if (repeatCount == 0) {
					talkPageStart += 3;
					if (talkPageStart > talkLines.length - 1) {
						talkHeadImage = null;
						this.canvas.changeGameState(this.canvas.lastGameState);
						 return;
						
					}
					settalkwordtotal();
				}
			} else if (talkCharPos < talkPageLength) {
				talkCharPos++;
				if (talkCharPos == talkPageLength) {
					repeatCount = 10;
				}
			}
		} else {
			// In manual mode characters are revealed one per call until the page is complete;
			// turning waits for a key.
			if (talkCharPos < talkPageLength){
				talkCharPos++;
			}
				
		}

	}
	
	
	/**
	 * talkPageLength is the total string length of the three lines on the page, and talkCharPos counts
	 * up to it. Both are bytes, so a page longer than 127 overflows.
	 */
	public void settalkwordtotal() {
		talkCharPos = 0;
		talkPageLength = 0;
		// Lines past the end are skipped, so the last page may hold fewer than three lines.
		for (int i = talkPageStart; i < talkPageStart + 3; i++) {
			if (i < talkLines.length) {
				talkPageLength += canvas.getStringLength(talkLines[i]);
			}
		}
	}
	//聊天
	public void drawTalk() {
		// Both modes draw the frame and head; only manual mode draws the blinking key hint.
		if (autoTalk) {
			canvas.drawUiFrame( 162, 0,320,Graphics.LEFT+Graphics.TOP);
			drawTaleHead();
		} else {
			canvas.drawUiFrame( 162, 0,320,Graphics.LEFT+Graphics.TOP);
			drawTaleHead();
			drawKey( 120, 262);
		}
		// talkCharPos limits how many characters of the three lines are drawn, which makes the
		// text type out.
		canvas.drawStringArryLimited(talkLines,10, 270, LT,  talkPageStart,3, 0xf7ffdb, talkCharPos, canvas.colorPalette);

	}
	//绘制剧情人物头像
	public void drawTaleHead() {
		if (talkHeadId >= 0) {
			 
			// headLayout picks left or right alignment; the head image bottom sits at y 260 above
			// the dialogue box.
			switch (headLayout[talkHeadId]) {
			case 0:// 左
				canvas.drawImage(talkHeadImage, 0, 260, Graphics.BOTTOM | Graphics.LEFT, 0);
				
				break;
				case 1:// 右
					
				canvas.drawImage(talkHeadImage, 240, 260,Graphics.BOTTOM | Graphics.RIGHT, 0);

				break;
			}
		}
	}


	public void settishi(String str, int action) {
		
		// Hints are formatted at 220 pixels and paged three lines at a time.
		tishiLines = canvas.formatword(str, 220, 0);
		   
		this.tishiAction =action;
		 tishiLine=0;
		 dirty=true;
	}

	public void tishiKeyProcess() {

		if (Control.IsKeyDown(KeyFire)) {
			// The hint box also pages three lines per key, then runs the action chosen by
			// tishiAction.
			tishiLine += 3;
			if (tishiLine > tishiLines.length - 1){
				// The action runs only after the last page has been passed.
				switch (tishiAction) {
				case 0:
					dirty = false;
					break;
				case 1:
					dirty = false;
					// Action 1 closes the box, then buyitem opens the shop if tipState was set to
					// 0.
					buyitem();
					break;
				case 2:
					closeCommand();
					dirty = false;
					settishi("道具已用完！", 0);
					;
					break;
				}

			}
				   
		}
	}//提示框
	
	public void drawtishi() {
		// Nothing is drawn unless a hint is pending.
		if (!dirty) {
			return;
		}
		// 1画底
		canvas.drawTishiFrame();
		// 2.画字
		canvas.drawStringArry(tishiLines, 10, 126, LT, tishiLine, 3, 0, canvas.colorPalette);
		//3.画键
		drawKey( 120, 196);

	}
		  
	public void missionUiKeyProcess() {
		if (Control.IsKeyDown(KeyOK | KeyFire)) {
			 
			switch (acceptState) {
			case 0:
				 
				// On the main tab confirm does nothing; only side missions have commands.
				switch (missionTab) {
				case 0:
					 return;
				 
				case 1:
					if(commandOpen){
						switch (commandId) {
						case 0:
							switch (commandCursor) {
							// The command row 8 holds view and abandon: cursor 0 shows the reward,
							// cursor 1 asks for confirmation under command 6.
							case 0:
								acceptState=1;
								return;
								
							case 1:
								setCommandStrs(canvas.formatword("确定放弃任务吗？",220, 1));
								setCommand(6);	 			 
								return;
							}
							break;
						case 6:
							// After confirmation the mission at the highlighted row is given up
							// and the box closes.
							giveupmission(missionCursor, missionScroll);
							 commandOpen = false;
							 return;
						}
						
					}else {
					  
						// The command box opens only when the highlighted row holds a mission.
						if(missionCursor+missionScroll<missionCount){//选中位置有任务时
					setCommand(0,8);
					}}
					break;
					 
				}
				break;
			}
			return;
		}
		if (Control.IsKeyDown (KeyUp)||Control.IsKeyHold(KeyUp,10)) { // 
			switch (acceptState) {
			case 0:
				if(commandOpen){
					switch (commandId) {
					case 0:// mission
						commandCursor = --commandCursor < 0 ? 0 : commandCursor;
						break;
					}
					return;
				}
				// The window is at least five rows, so with fewer missions the cursor can rest on
				// empty rows. Example: 7 missions allow scroll 0 to 2.
				int len = (missionCount < 5 ? 5 : missionCount);
				missionCursor--;
				if (missionCursor < 0) {
					missionCursor = 0;
					missionScroll--;
					if (missionScroll < 0) {
						missionScroll = (byte) (len - 5);
						missionCursor = 4;
					}
				}
				 showmission();
				break;
			}
			return;
		}

		if (Control.IsKeyDown (KeyDown)||Control.IsKeyHold(KeyDown,10)) { // 
			switch (acceptState) {
			case 0:
				if(commandOpen){
					switch (commandId) {
					case 0:// mission
						// Command cursor clamps at 0 and 1 and does not wrap.
						commandCursor = (byte) (++commandCursor > commandLabels.length - 1 ? commandLabels.length - 1 : commandCursor);
						break;
					}
					return;
				}
				int len = (missionCount < 5 ? 5 : missionCount);
				missionCursor++;
				if (missionCursor > 4) {
					missionCursor = 4;
					missionScroll++;
					if (missionScroll > (byte) (len - 5)) {
						missionScroll = 0;
						missionCursor = 0;
					}
				}
				 showmission();
				break;
			}
			return;
		}

		if (Control.IsKeyDown (KeyLeft)||Control.IsKeyHold(KeyLeft,10)) { // 
			if(!commandOpen){ 
				// Changing tab rebuilds the list and resets cursor and scroll before the
				// description refreshes.
				missionTab = (byte) (--missionTab < 0 ? tabIconIds.length - 1 : missionTab);
				setmissionlist();
				showmission();
			}
			return;
		}

		if (Control.IsKeyDown (KeyRight)||Control.IsKeyHold(KeyRight,10)) { // 
			if(!commandOpen){ 
				missionTab = ++missionTab > tabIconIds.length - 1 ? 0 : missionTab;
				setmissionlist();
				 showmission();
			}
			return;
		}
	 
		if (Control.IsKeyDown(KeyCancel)) {
			switch (acceptState) {
			 
			case 0:

				switch (missionTab) {
				case 0:
					// Without an open command, cancel leaves to the list menu or the previous game
					// state depending on mainMenuOption.
					switch (mainMenuOption) {
					case 0:
						pendingState = 1;
						break;
					case 1:
						canvas.changeGameState(canvas.lastGameState);
						break;
					}
					break;
				case 1:
					if (commandOpen) {
						switch (commandId) {
						case 0:
							closeCommand();
							break;
						case 6:
							// Cancel in the abandon prompt returns to the view/abandon menu.
							commandId = 0;
							break;
						}
						break;
					}
					switch (mainMenuOption) {
					case 0:
						pendingState = 1;
						break;
					case 1:
						canvas.changeGameState(canvas.lastGameState);
						break;
					}
					missionCursor = 0;
					break;
				}
				break;
			case 1:// 2
				acceptState = 0;
				break;
			}

		}
	      
	}
		 
		  
		  
		   
	public void drawMissionUi() {
		switch (acceptState) {
		case 0:

			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, Graphics.LEFT+Graphics.TOP);
			// 框底
			String str[][] = null;
			
			// The main tab shows only a back button; the side tab shows confirm and back.
			switch (missionTab) {
			case 0:
				str = mainMissionInfo;
				canvas.drawNo();
				break;
			
			case 1:
				str = sideMissionInfo;
				canvas.drawYes();
				canvas.drawNo();
				break;
			}
			canvas.drawUiFrame( 25, 120, 0, Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 138, 120, 160,Graphics.LEFT+Graphics.TOP);
			// 选项框
			canvas.drawUIModule(178 + missionTab, 65, 36, Graphics.HCENTER+Graphics.TOP, 0);
			canvas.drawUIModule(179 - missionTab, 175, 36, Graphics.HCENTER+Graphics.TOP, 0);
			// 选中/未选中字
			canvas.drawString("主线任务", 65, 37, Graphics.TOP  | Graphics.HCENTER,0xffffff);
			canvas.drawString("支线任务", 175, 37, Graphics.TOP  | Graphics.HCENTER,0xffffff);

			for (int i = 0; i < 5; i++) {
				// Frame 137 marks the highlighted row, 136 the others, 20 pixels apart from y 63.
				canvas.drawUiFrame(136 + (missionCursor == i ? 1 : 0), 120, 63+i*20, Graphics.LEFT+Graphics.TOP);
				if(i + missionScroll < missionCount){
					// missionList maps each visible row plus the scroll offset to a row index in the
					// current tab's table.
					canvas.drawString(str[missionList[i + missionScroll]][0], 120,  63+i*20, Graphics.HCENTER+Graphics.TOP,0x703a2f);
				}
			}
			// 滚动条

			drawSegmentedBar(10, 70, missionCursor + missionScroll, (missionCount
					< 5 ? 5 : missionCount), 66, 45, 0x2b1b1a);
			scroll.drawscroll();
			drawCommand(120, 63 + missionCursor * 20);
			break;
		 
		case 1:
			canvas.drawUIbackground();
			canvas.drawNo();
			drawcurrentreward("任务奖励");
			break;
		 
		 
	}}
	public	void openMission(int id) {
		// Setting the flag to 0 makes the side mission available, so its giver icon appears.
		missionFlags[id]=0;
	}	

    public void initmission() {
        Util.readXls2DUTF("/data/missioninfo0.data");
        mainMissionInfo = Util.xls2DStrings;

        Util.readXls2DUTF("/data/missioninfo1.data");
        sideMissionInfo = Util.xls2DStrings;
        Util.readXls2DBYTE("/data/missiondata0.data");
        mainMissionData = Util.xls2DBytes;
        Util.readXls2DBYTE("/data/missiondata1.data");
        sideMissionData = Util.xls2DBytes;
        Util.clearXls2DBYTE();
        // Ten side mission slots, all empty with zero progress.
        activeMissions = new byte[10];
        missionProgress = new byte[10];
        for (int i = 0; i < activeMissions.length; i++) {
            activeMissions[i] = -1;
            missionProgress[i] = 0;
        }
    }

    /**
     * Builds missionList, the list shown in the mission menu. When missionTab is 0 it holds the
     * current main stage, or nothing if currentStage is negative. When it is 1 it holds the active
     * side missions in slot order. missionList is left null rather than empty when there is nothing
     * to list, so readers must check for null. The cursor and scroll offset are reset every time.
     */
    public void setmissionlist() {
        // Cleared first so an empty tab leaves null rather than the old list.
        missionList = null;
        switch (missionTab) {
            case 0:
                if (currentStage >= 0) {
                    missionList = new byte[1];
                    missionList[0] = currentStage;
                }
                break;
            case 1: {
                int count = 0;
                for (int k = 0; k < activeMissions.length; k++) {
                    if (activeMissions[k] >= 0) {
                        count++;
                    }
                }
                if (count > 0) {
                    missionList = new byte[count];
                    int n = 0;
                    for (int k = 0; k < activeMissions.length; k++) {
                        if (activeMissions[k] >= 0) {
                            missionList[n++] = activeMissions[k];
                        }
                    }
                }
                break;
            }
        }
        missionCursor = 0;
        missionScroll = 0;
        missionCount = 0;
        if (missionList != null) {
            missionCount = missionList.length;
        }
    }

    //显示任务
    public void showmission() {
        scroll.close();
        if (missionList != null) {
            // Nothing is shown when the highlight is on an empty row.
            if (missionCursor + missionScroll < missionList.length) {
                showmission(missionTab, missionList[missionCursor + missionScroll], 0);
            }
        }
    }

    //显示任务
    public void showmission(int tabIndex, byte id, int type) {
        // type 0 adds a progress line; type 1, the accept preview, shows the description only.
        shownMissionId = id;
        scroll.close();
        StringBuffer st = new StringBuffer();
        st.append("$1");
        switch (tabIndex) {
            case 0:
                st.append(mainMissionInfo[shownMissionId][1]);
                if (type == 0) {
                    st.append("|");
                    // Kind 1 shows an npc name from npcNames and kind 2 an item name, each
                    // followed by progress over the required amount; other kinds show no line.
                    switch (mainMissionData[shownMissionId][4]) {
                        case 1:
                            st.append(npcNames[mainMissionData[shownMissionId][5]][0]);
                            st.append("：");
                            st.append(mainMissionProgress);
                            st.append("/");
                            st.append(mainMissionData[shownMissionId][6]);
                            break;
                        case 2:
                            st.append(itemNames[mainMissionData[shownMissionId][5]][0]);
                            st.append("：");
                            st.append(mainMissionProgress);
                            st.append("/");
                            st.append(mainMissionData[shownMissionId][6]);
                            break;
                    }
                }
                break;
            case 1:
                // Side missions also set shownReward from itemRequirements, so the reward view
                // matches the shown mission.
                shownReward = itemRequirements[shownMissionId];
                st.append(sideMissionInfo[shownMissionId][1]);
                if (type == 0) {
                    st.append("|");
                    switch (sideMissionData[shownMissionId][4]) {
                        case 1:
                            st.append(npcNames[sideMissionData[shownMissionId][5]][0]);
                            st.append("：");
                            // findMissionSlot returns -1 when the mission is not active, so this
                            // line expects shownMissionId to be in a slot.
                            st.append(missionProgress[findMissionSlot(shownMissionId)]);
                            st.append("/");
                            st.append(sideMissionData[shownMissionId][6]);
                            break;
                        case 2:
                            st.append(itemNames[sideMissionData[shownMissionId][5]][0]);
                            st.append("：");
                            st.append(missionProgress[findMissionSlot(shownMissionId)]);
                            st.append("/");
                            st.append(sideMissionData[shownMissionId][6]);
                            break;
                    }
                }
                break;
        }
        scroll.setscroll(st.toString(), 26, 176, 26, 246, 188, 100, -2, 1, LT);
    }

    /**
     * Starts main stage stageId. Kind 0 completes at once. Kind 2 is checked straight away
     * against the items already held, so items collected earlier count.
     */
    public void setmainmission(int stageId) {
        // Resets progress and switches to the main tab before checking the new stage's kind.
        currentStage = (byte) stageId;
        missionTab = 0;
        mainMissionState = 1;
        mainMissionProgress = 0;
        switch (mainMissionData[stageId][4]) {
            case 0:
                mainMissionState = 2;
                break;
            case 1:
                mainMissionState = 1;
                break;
            case 2:
                mainMissionState = 1;
                checkmission(2, mainMissionData[stageId][5], itemCounts[mainMissionData[stageId][5]], -1);
                break;
            case 3:
                mainMissionState = 1;
                break;
        }
        // Opens the mission screen, with mainMenuOption 1 so cancel returns to the game state
        // saved by the canvas.
        changeUi(9);
        mainMenuOption = 1;
        canvas.changeGameState(GAMESTATE_UI);
        // Stages 58 to 61 each open bonus 0 to 3 once, adding one to fanbeiFlags[1] when they do.
        switch (currentStage) {
            case 58:
                if (canvas.isfanbeiOpen(0) == false) {
                    canvas.fanbeiFlags[1]++;
                    canvas.openfanbei((byte) 0);
                    return;
                }
                break;
            case 59:
                if (canvas.isfanbeiOpen(1) == false) {
                    canvas.fanbeiFlags[1]++;
                    canvas.openfanbei((byte) 1);
                }
                break;
            case 60:
                if (canvas.isfanbeiOpen(2) == false) {
                    canvas.fanbeiFlags[1]++;
                    canvas.openfanbei((byte) 2);
                }
                break;
            case 61:
                if (canvas.isfanbeiOpen(3) == false) {
                    canvas.fanbeiFlags[1]++;
                    canvas.openfanbei((byte) 3);
                }
                break;
            default:
                break;
        }
    }

    //设置任务
    public void setmission(short missionId) {
        // Cleared here and set by setmission() once a free slot takes the mission.
        missionSlotFound = false;
        showmission(1, (byte) missionId, 1);
        // The accept screen lists only the previewed mission, as row 0.
        missionCount = 1;
        changeUi(17);
        canvas.changeGameState(GAMESTATE_UI);
    }

    /**
     * Accepts the mission previewed in shownMissionId into the first free slot, setting
     * missionSlotFound when one is found. If all ten slots are taken, a message is shown instead.
     */
    public void setmission() {
        // Takes the first empty slot with zero progress; at most one slot is filled.
        for (byte i = 0; i < activeMissions.length; i++) {
            if (activeMissions[i] == -1) {
                activeMissions[i] = shownMissionId;
                missionProgress[i] = 0;
                missionSlotFound = true;
                break;
            }
        }
        if (missionSlotFound) {
            missionFlags[shownMissionId] = 1;
            // Kind 0 is ready at once; kind 2 is checked against items already held, as for main
            // stages.
            switch (sideMissionData[shownMissionId][4]) {
                case 0:
                    missionFlags[shownMissionId] = 2;
                    break;
                case 1:
                    missionFlags[shownMissionId] = 1;
                    break;
                case 2:
                    missionFlags[shownMissionId] = 1;
                    checkmission(2, sideMissionData[shownMissionId][5], itemCounts[sideMissionData[shownMissionId][5]], -1);
                    break;
            }
        } else {
            settishi("任务数量已满，无法接受任务。", 0);
        }
        // Returns to the earlier game state whether or not a slot was found.
        canvas.changeGameState(canvas.lastGameState);
    }

    //提交任务
    public void postmission(int missionId) {
        postedMissionId = (byte) missionId;
        // The reward shown for confirmation is the mission's reward row.
        shownReward = itemRequirements[postedMissionId];
        changeUi(12);
        canvas.changeGameState(GAMESTATE_UI);
    }

    //提交任务
    public void postmission() {
        // Marked handed in before anything else, so repeated checks ignore it.
        missionFlags[postedMissionId] = 3;
        switch (sideMissionData[postedMissionId][4]) {
            case 2:
                // Collection missions take the required items from the bag, starting with the last
                // stack of that id.
                reduceItem(getItemPos(itemTable, sideMissionData[postedMissionId][5]), sideMissionData[postedMissionId][5], sideMissionData[postedMissionId][6]);
                break;
        }
        // Ending score from column 7 and the side mission statistic are added only on the first
        // hand-in.
        if (missionCompleteCount[postedMissionId] == 0) {
            addjiejufenshu(sideMissionData[postedMissionId][7]);
            checktongji((byte) 1, 1);
        }
        switch (sideMissionData[postedMissionId][8]) {
            // Column 8 equal to 1 makes the mission available again.
            case 1:
                missionFlags[postedMissionId] = 0;
                break;
        }


        missionCompleteCount[postedMissionId]++;
        missionCompleteCount[postedMissionId] = missionCompleteCount[postedMissionId] > 100 ? 100 : missionCompleteCount[postedMissionId];
        // The mission must be in a slot here; the slot is freed and the slots packed again.
        byte i = findMissionSlot(postedMissionId);
        activeMissions[i] = -1;
        postedMissionId = -1;
        flushmission();
    }

    //任务操作，放弃
    public void giveupmission(byte cursor, byte scroll) {
        // cursor + scroll is used directly as the slot index. This holds because flushmission
        // keeps active missions packed in slot order, the same order missionList uses.
        missionFlags[activeMissions[cursor + scroll]] = 0;
        missionProgress[cursor + scroll] = 0;
        activeMissions[cursor + scroll] = -1;
        flushmission();
        setmissionlist();
        if (missionList != null) {
            missionCursor = cursor;
            missionScroll = scroll;
            // If the old selection now points past the shorter list, scroll moves up first,
            // otherwise the cursor does.
            if ((missionCursor + missionScroll) > (missionList.length - 1)) {
                if (missionScroll > 0) {
                    missionScroll--;
                } else if (missionCursor > 0) {
                    missionCursor--;
                }
            }
        }
        showmission();
    }

    //刷新任务
    public void flushmission() {
        // Moves used slots ahead of empty ones and keeps their order and progress; example: [-1,
        // 4, -1, 7] becomes [4, 7, -1, -1].
        for (int i = 0; i < activeMissions.length; i++) {
            for (int j = i; j < activeMissions.length; j++) {
                if (activeMissions[j] >= 0 && activeMissions[i] == -1) {
                    byte tmp = activeMissions[i];
                    activeMissions[i] = activeMissions[j];
                    activeMissions[j] = tmp;
                    tmp = missionProgress[i];
                    missionProgress[i] = missionProgress[j];
                    missionProgress[j] = tmp;
                }
            }
        }
    }

    //找出当前可用任务的位置
    private byte findMissionSlot(byte type) {
        // Returns the first slot holding the given mission id, or -1.
        for (byte i = 0; i < activeMissions.length; i++) {
            if (activeMissions[i] == type) {
                return i;
            }
        }
        return -1;
    }

    //检查任务
    public void checkmission(int kind, short targetId, short amount, int contextId) {
        // Progress is stored in bytes, so amounts above 127 are clamped first.
        amount = amount > 127 ? 127 : amount;
        if (currentStage >= 0) {
            switch (kind) {
                case 1:
                    if (mainMissionState == 1 && kind == mainMissionData[currentStage][4] && targetId == mainMissionData[currentStage][5]) {
                        // Progress is clamped to the required amount. For example, with 3 of 5
                        // done and amount = 4, progress becomes 5 and the state becomes 2.
                        mainMissionProgress += amount;
                        if (mainMissionProgress >= mainMissionData[currentStage][6]) {
                            mainMissionProgress = mainMissionData[currentStage][6];
                            mainMissionState = 2;
                        }
                        showMissionPlan(0, currentStage);
                    }
                    break;
                case 2:
                    // Kind 2 sets progress to the current holding, so dropping below the amount
                    // moves a ready stage back to in progress.
                    if (mainMissionState < 3 && kind == mainMissionData[currentStage][4] && targetId == mainMissionData[currentStage][5]) {
                        mainMissionProgress = (byte) amount;
                        if (mainMissionProgress < mainMissionData[currentStage][6]) {
                            mainMissionState = 1;
                            showMissionPlan(0, currentStage);
                        } else {
                            // The progress tip shows only when the stage first becomes ready, not
                            // on every later update.
                            if (mainMissionState < 2) {
                                showMissionPlan(0, currentStage);
                            }
                            mainMissionProgress = mainMissionData[currentStage][6];
                            mainMissionState = 2;
                        }
                    }
                    break;
                case 3:
                    if (mainMissionState == 1 && kind == mainMissionData[currentStage][4] && targetId == mainMissionData[currentStage][5]) {
                        // Kind 3 completes only when amount equals column 6 exactly.
                        if (mainMissionData[currentStage][6] == amount) {
                            mainMissionState = 2;
                            showMissionPlan(0, currentStage);
                        }
                    }
                    break;
            }
        }
        for (byte missionType = 0; missionType < activeMissions.length; missionType++) {
            if (activeMissions[missionType] >= 0) {
                switch (kind) {
                    case 1:
                        // Side kills also need column 9 to match contextId, given by the caller.
                        if (sideMissionData[activeMissions[missionType]][9] == contextId && missionFlags[activeMissions[missionType]] == 1
                                && kind == sideMissionData[activeMissions[missionType]][4] && targetId == sideMissionData[activeMissions[missionType]][5]) {
                            missionProgress[missionType] += amount;
                            if (missionProgress[missionType] >= sideMissionData[activeMissions[missionType]][6]) {
                                missionProgress[missionType] = sideMissionData[activeMissions[missionType]][6];
                                missionFlags[activeMissions[missionType]] = 2;
                            }
                        } else {
                            continue;
                        }
                        break;
                    case 2:
                        // Side collection missions follow the same rule: progress follows the
                        // holding until the mission is handed in (flag 3).
                        if (missionFlags[activeMissions[missionType]] < 3 && kind == sideMissionData[activeMissions[missionType]][4] && targetId == sideMissionData[activeMissions[missionType]][5]) {
                            missionProgress[missionType] = (byte) amount;
                            if (missionProgress[missionType] < sideMissionData[activeMissions[missionType]][6]) {
                                missionFlags[activeMissions[missionType]] = 1;
                            } else {
                                missionProgress[missionType] = sideMissionData[activeMissions[missionType]][6];
                                missionFlags[activeMissions[missionType]] = 2;
                            }
                        } else {
                            continue;
                        }
                        break;
                    default:
                        // Kinds other than 1 and 2 skip side missions; continue moves on without
                        // showing the tip.
                        continue;
                }
                showMissionPlan(1, missionType);
            }
        }
    }

    //检查存在的任务
    public boolean checkmission(byte itemId, int count, int contextId) {
        // Returns true when any active collection mission for itemId, with matching or
        // unrestricted context, would still be short after count more items.
        boolean isExist = false;
        for (byte missiontype = 0; missiontype < activeMissions.length; missiontype++) {
            if (activeMissions[missiontype] >= 0 && (sideMissionData[activeMissions[missiontype]][9] == -1 || sideMissionData[activeMissions[missiontype]][9] == contextId)
                    && sideMissionData[activeMissions[missiontype]][4] == 2 && itemId == sideMissionData[activeMissions[missiontype]][5] && (missionProgress[missiontype] + count) < sideMissionData[activeMissions[missiontype]][6]) {
                isExist = true;
            }
        }
        return isExist;
    }

    //绘制任务
    public void drawmissionicon() {
        if (canvas.mapManager.hideMissionIcons) {
            return;
        }
        // Available missions mark the giver with frame 2, accepted ones the receiver with frame 3,
        // ready ones the receiver with frame 4; handed-in missions show nothing.
        for (byte i = 0; i < missionFlags.length; i++) {
            switch (missionFlags[i]) {
                case 0:
                    if (sideMissionData[i][0] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.npcs[sideMissionData[i][1]], 2);
                    }
                    break;
                case 1:
                    if (sideMissionData[i][2] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.npcs[sideMissionData[i][3]], 3);
                    }
                    break;
                case 2:
                    if (sideMissionData[i][2] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.npcs[sideMissionData[i][3]], 4);
                    }
                    break;
            }
        }
    }

    public void drawmainmissionicon(short[][] rdata) {
        if (currentStage >= 0) {
            // Column 0 is the npc row in rdata whose columns 2 and 3 give the icon position;
            // negative means the stage has no icon.
            if (mainMissionData[currentStage][0] >= 0) {
                switch (mainMissionState) {
                    case 1:
                        drawmissionicon(rdata[mainMissionData[currentStage][0]][2], rdata[mainMissionData[currentStage][0]][3], 0);
                        return;
                    case 2:
                        drawmissionicon(rdata[mainMissionData[currentStage][0]][2], rdata[mainMissionData[currentStage][0]][3], 1);
                        break;
                }
            }
        }
    }

    public void drawmissionicon(int x, int y, int frame) {
        // Subtracting frameCounter % 2 bobs the icon up one pixel every other frame.
        canvas.drawFrame(canvas.missionImages, canvas.missionTable, canvas.missionModules, frame, x, y - canvas.frameCounter % 2, LT);
    }

    public void drawmissionicon(Role role, int frame) {
        // Only npcs with aliveState 1 get an icon, placed above the head.
        if (role.aliveState == 1) {
            canvas.drawFrame(canvas.missionImages, canvas.missionTable, canvas.missionModules, frame, role.posX, role.baseY - role.headOffset - canvas.frameCounter % 2, LT);
        }
    }

    public void drawmissioniconinmap(short[][] rdata, int x, int y, int mapId) {
        for (byte i = 0; i < missionFlags.length; i++) {
            switch (missionFlags[i]) {
                case 0:
                    // The minimap uses frames 3, 4 and 5 and draws only npcs that checkNpcstate
                    // reports for that map.
                    if (sideMissionData[i][0] == mapId && canvas.mapManager.checkNpcstate(mapId, sideMissionData[i][1])) {
                        drawmissioniconinmap(x + canvas.mapManager.change(rdata[sideMissionData[i][1]][1]) - 2, y + canvas.mapManager.change(rdata[sideMissionData[i][1]][2]) - 2, 3);
                    }
                    break;
                case 1:
                    if (sideMissionData[i][2] == mapId && canvas.mapManager.checkNpcstate(mapId, sideMissionData[i][3])) {
                        drawmissioniconinmap(x + canvas.mapManager.change(rdata[sideMissionData[i][3]][1]) - 2, y + canvas.mapManager.change(rdata[sideMissionData[i][3]][2]) - 2, 4);
                    }
                    break;
                case 2:
                    if (sideMissionData[i][2] == mapId && canvas.mapManager.checkNpcstate(mapId, sideMissionData[i][3])) {
                        drawmissioniconinmap(x + canvas.mapManager.change(rdata[sideMissionData[i][3]][1]) - 2, y + canvas.mapManager.change(rdata[sideMissionData[i][3]][2]) - 2, 5);
                    }
                    break;
            }
        }
    }

    public void drawmissioniconinmap(int x, int y, int frame) {
        // Minimap icons sit 10 pixels above the converted npc position and bob like the map icons.
        canvas.drawModule(canvas.mapManager.mapIconImage, canvas.mapManager.mapIconModules, frame, 0, 0, 20, 0, x, y - 10 - canvas.frameCounter % 2);
    }

    public void saveUiKeyProcess() {
        // State 4 saves to the slot chosen by the canvas, then shows the success box.
        if (pendingAction == 4) {
            saveGame(canvas.getsaveselectedindex());
            pendingAction = 5;
            return;
        }
        switch (pendingAction) {
            case 3:
                canvas.saveUiKeyProcess();
                return;
            case 5:
                // Any confirm or cancel in the success box returns to slot choice.
                if (Control.IsKeyDown(KeyOK | KeyFire)) {
                    pendingAction = 3;
                } else if (Control.IsKeyDown(KeyCancel)) {
                    pendingAction = 3;
                }
                break;
        }
    }

    public void drawSaveUi() {
        canvas.drawSaveUi();
        switch (pendingAction) {
            // State 4 shows the saving message; state 5 shows the success message with the key
            // hint.
            case 4:
                canvas.drawTishiFrame();
                canvas.drawString("存档中……", 120, 130, HT, 0xFFFFFF);
                return;
            case 5:
                canvas.drawTishiFrame();
                drawKey(120, 196);
                canvas.drawString("存档成功。", 120, 130, HT, 0xFFFFFF);
                break;
        }
    }

    public void setNewGame() {
        // Starting items and the three currencyBalances are scaled by fanbeiFlags[1]. For example, a value
        // of 2 gives 30 of items 53 and 55 and 2000 in each counter.
        addItem((short) 53, (short) (15 * canvas.fanbeiFlags[1]));
        // All starting grants pass through addItem, so itemCounts, sorting and mission checks stay
        // consistent.
        addItem((short) 55, (short) (15 * canvas.fanbeiFlags[1]));
        addItem((short) 57, (short) (1 * canvas.fanbeiFlags[1]));

        for (int i = 0; i < currencyBalances.length; i++) {
            currencyBalances[i] = 1000 * canvas.fanbeiFlags[1];
            // statCounters[5..7] mirror currencyBalances[0..2]; slots 12 to 15 copy the four team roles.
            statCounters[i + 5] = currencyBalances[i];
        }

        // Counters 8 to 11 start at 1. Their limits 8, 6, 5 and 4 equal the sizes of the four
        // weapon id ranges in getwuqiusername.
        statCounters[8] = 1;
        statCounters[9] = 1;
        statCounters[10] = 1;
        statCounters[11] = 1;

        // Counters 12 to 15 start from roleManager.teamRoles; checktongji_level later overwrites
        // them.
        statCounters[12] = canvas.roleManager.teamRoles[0];
        statCounters[13] = canvas.roleManager.teamRoles[1];
        statCounters[14] = canvas.roleManager.teamRoles[2];
        statCounters[15] = canvas.roleManager.teamRoles[3];
    }

    public void addjiejufenshu(byte score) {
        jiejuScore += score;
    }

    public int getjieju() {
        // Example: a score of 30 is at least 24 and below 33, so ending 2 is chosen.
        if (jiejuScore < 24) {
            return 1;
        } else if (jiejuScore < 33) {
            return 2;
        } else if (jiejuScore < 42) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * options lists indexes into data for each option; id selects the row of battleOrder that
     * holds each option's score.
     */
    public void setChoice(String[] data, short[] options, int id) {
        choiceId = (byte) id;
        choiceCursor = 0;
        choiceTexts = new String[options.length];
        for (int i = 0; i < choiceTexts.length; i++) {
            choiceTexts[i] = data[options[i]];
        }
    }

    public void choiceUiKeyProcess() {
        if (Control.IsKeyDown(KeyOK)) {
            // The chosen option's score from the choice's battleOrder row is added before
            // returning.
            addjiejufenshu(battleOrder[choiceId][choiceCursor]);
            canvas.changeGameState(canvas.lastGameState);
        } else if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
            choiceCursor--;
            // The cursor clamps at both ends instead of wrapping.
            choiceCursor = choiceCursor < 0 ? 0 : choiceCursor;
        } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
            choiceCursor++;
            choiceCursor = choiceCursor > (choiceTexts.length - 1) ? (byte) (choiceTexts.length - 1) : choiceCursor;
        }
    }

    public void drawChoiceUi() {
        canvas.drawUiFrame(203, 120, 160, LT);
        for (int i = 0; i < choiceTexts.length; i++) {
            if (i == choiceCursor) {
                // Options are drawn 16 pixels apart from y 100; the highlighted one gets a bar and
                // yellow text.
                canvas.drawUiFrame(205, 120, 100 + (i << 4), LT);
                canvas.drawcolorstring(choiceTexts[i], 30, 100 + (i << 4), LT, 0xFFFF00, 0);
            } else {
                canvas.drawcolorstring(choiceTexts[i], 30, 100 + (i << 4), LT, 0xFFFFFF, 0);
            }
        }
        canvas.drawcolorstring("确定", 20, 185, LB, 0xFFFFFF, 0);
    }

    //使用道具
    public void useItem(byte roleType, RoleAttribute attribute, short id, int bagPos) {
        useResult = 0;
        useItemMessage = "";
        // Each case sets a message and useResult 1 when the item cannot be used; the item is
        // consumed only when useResult stays 0.
        switch (id) {
            case 53:
            case 54://+血
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else if (canvas.roleManager.isshengmingfull(attribute)) {
                    useItemMessage = "生命已满，无法使用道具。";
                    useResult = 1;
                } else {
                    // Items 53 and 54 heal 200 and 600, reading itemValues at id minus 53.
                    attribute.addShengming(itemValues[id - 53]);
                    useItemMessage = "使用成功。";
                }
                break;
            case 55:
            case 56://+法
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else if (canvas.roleManager.isfalifull(attribute)) {
                    useItemMessage = "内力已满，无法使用道具。";
                    useResult = 1;
                } else {
                    attribute.addFali(itemValues[id - 53]);
                    useItemMessage = "使用成功。";
                }
                break;
            case 57://复活
                if (attribute.isNoLife()) {
                    // Item 57 revives with 100 life and 100 mana and only works on a fallen role.
                    attribute.huifu(itemValues[id - 53], itemValues[id - 53]);
                    canvas.roleManager.fuhuo(roleType);
                    useItemMessage = "角色已复活。";
                } else {
                    useItemMessage = "角色未死亡，无法使用道具。";
                    useResult = 1;
                }
                break;
            case 58://全复活
                if (attribute.isNoLife()) {
                    // Item 58 revives everyone, but only when the chosen role has fallen.
                    canvas.roleManager.fuhuo();
                    useItemMessage = "所有角色已复活。";
                } else {
                    useItemMessage = "角色未死亡，无法使用道具。";
                    useResult = 1;
                }
                break;
            case 59://生命上限+
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else {
                    // Items 59 to 63 add permanent stats: 20 life for 59 and 5 for each of the
                    // others.
                    attribute.addbaseshengming(itemValues[id - 53]);
                    useItemMessage = new StringBuffer().append("生命永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 60://物攻上限+
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else {
                    attribute.addbasewugong(itemValues[id - 53]);
                    useItemMessage = new StringBuffer().append("物攻永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 61://法攻上限+
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else {
                    attribute.addbasefagong(itemValues[id - 53]);
                    useItemMessage = new StringBuffer().append("法攻永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 62://物防上限+
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else {
                    attribute.addbasewufang(itemValues[id - 53]);
                    useItemMessage = new StringBuffer().append("物防永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 63://法防上限+
                if (attribute.isNoLife()) {
                    useItemMessage = "角色已死亡，无法使用道具。";
                    useResult = 1;
                } else {
                    attribute.addbasefafang(itemValues[id - 53]);
                    useItemMessage = new StringBuffer().append("法防永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
        }
        if (useResult == 0) {
            // One unit is removed from bagPos; if that empties the stack, useResult 2 tells the
            // caller to refresh the slot view.
            reduceItem(bagPos, id, (short) 1);
            if (bagFullState == -2) {
                useResult = 2;
            }
        }
    }

    //使用道具
    public void useItem(Role role, byte id) {
        // Uses the last stack of the item; nothing happens when none is held.
        byte bagPos = canvas.gameLogic.getItemPos(canvas.gameLogic.itemTable, id);
        if (bagPos >= 0) {
            useItem(role.spriteName, role.attribute, id, bagPos);
            if (useResult == 0) {
                role.setHeadString(new StringBuffer().append("使用").append(itemNames[id][0]).toString(), 15);
            }
        }
    }

    public void saveGame(int slot) {
        // Combat recovery runs before the records are written, so the saved values come after it.
        canvas.roleManager.zhandouhuifu();
        canvas.rmsStores[slot].openRMS();
        canvas.newRMS(slot);
        // Records 1 to 6 are written in this order; the load methods read each record by number,
        // so the order here only needs to match within each record.
        saveItemBoxData(slot);
        saveMapData(slot);
        saveMissionData(slot);
        saveRoleAttribute(slot);
        saveRolePos(slot);
        savejifen(slot);
        canvas.rmsStores[slot].closeRMS();
        // summary shown in the save list: the ids of the four player slots, then three progress values
        int[] summary = new int[7];

        // Each entry is that role's level, or -1 when the role is not opened.
        for(int index = 0; index < 4; ++index) {
            if (canvas.roleManager.isPlayerOpened(index)) {
                summary[index] = canvas.roleManager.roleAttributes[index].level;
            } else {
                summary[index] = -1;
            }
        }

        summary[4] = this.playHours;
        summary[5] = this.playMinutes;
        summary[6] = this.playSeconds;
        // The summary is stored by the canvas for the slot list.
        canvas.savermsdata(slot, summary);
    }

    /**
     * Loads records 1 to 4 only. Positions and score come from loadGamePositions, so a full load needs
     * both calls.
     */
    public void loadGameData(int slot) {
        canvas.rmsStores[slot].openRMS();
        this.loadItemBoxData(slot);
        this.loadMapData(slot);
        this.loadMissionData(slot);
        this.loadRoleAttribute(slot);
        canvas.rmsStores[slot].closeRMS();
        // mapIndex is copied from the currentMapId just loaded from record 2.
        canvas.mapManager.mapIndex = canvas.mapManager.currentMapId;
    }

    public void loadGamePositions(int slot) {
        canvas.rmsStores[slot].openRMS();
        this.loadRolePos(slot);
        this.loadjifen(slot);
        canvas.rmsStores[slot].closeRMS();
    }

    public void savejifen(int slot) {
        try {
            ByteArrayOutputStream buffer;
            DataOutputStream output = new DataOutputStream(buffer = new ByteArrayOutputStream());
            // Record 6 holds only the score as one int.
            output.writeInt(canvas.score);
            canvas.setRecord(slot, buffer.toByteArray(), 6);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void loadjifen(int slot) {
        // Missing or short data raises an exception, which is printed and leaves the score
        // unchanged.
        byte[] record = canvas.getRecord(slot, 6);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        try {
            canvas.score = input.readInt();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Layout of record 1: every slot array in turn, two shorts per slot, then three ints from
     * currencyBalances. For example, 10 item slots give 40 bytes, and the item box values add 12
     * more.
     */
    public void saveItemBoxData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            // Example with the 28-slot boxes: 112 bytes of items, 672 bytes per equipment box and
            // 12 bytes of currency, 2140 bytes in all.
            for(index = 0; index < this.itemTable.length; ++index) {
                for(inner = 0; inner < this.itemTable[index].length; ++inner) {
                    output.writeShort(this.itemTable[index][inner]);
                }
            }

            for(index = 0; index < this.weaponList.length; ++index) {
                for(inner = 0; inner < this.weaponList[index].length; ++inner) {
                    output.writeShort(this.weaponList[index][inner]);
                }
            }

            for(index = 0; index < this.armorList.length; ++index) {
                for(inner = 0; inner < this.armorList[index].length; ++inner) {
                    output.writeShort(this.armorList[index][inner]);
                }
            }

            for(index = 0; index < this.accessoryList.length; ++index) {
                for(inner = 0; inner < this.accessoryList[index].length; ++inner) {
                    output.writeShort(this.accessoryList[index][inner]);
                }
            }

            for(index = 0; index < this.currencyBalances.length; ++index) {
                output.writeInt(this.currencyBalances[index]);
            }

            // Every write has reached the array by now, so the bytes are taken before the streams
            // close.
            canvas.setRecord(slot, buffer.toByteArray(), 1);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void loadItemBoxData(int slot) {
        // Rows are overwritten in place in the order they were written; a record from different
        // box sizes shifts every later field.
        byte[] record = canvas.getRecord(slot, 1);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int inner;
        int valueIndex;
        try {
            int index;
            for(index = 0; index < this.itemTable.length; ++index) {
                for(inner = 0; inner < this.itemTable[index].length; ++inner) {
                    this.itemTable[index][inner] = input.readShort();
                }

                // Occupied slots are the ones with a non-negative id. The counts and itemCounts
                // are only increased here, never reset, so they must start at zero; loading into
                // state that already holds counts adds the counts twice.
                if (this.itemTable[index][0] >= 0) {
                    // The item id is used directly as an index into itemCounts. An id beyond its
                    // length throws, which stops every read that follows in this record, including
                    // the later arrays and currencyBalances.
                    this.itemCounts[this.itemTable[index][0]] += this.itemTable[index][1];
                    ++this.itemBoxCount;
                }
            }

            for(index = 0; index < this.weaponList.length; ++index) {
                for(inner = 0; inner < this.weaponList[index].length; ++inner) {
                    this.weaponList[index][inner] = input.readShort();
                }

                if (this.weaponList[index][0] >= 0) {
                    // The equipment counts are only increased too, so they must start at zero
                    // before a load.
                    ++this.weaponBoxCount;
                }
            }

            for(index = 0; index < this.armorList.length; ++index) {
                for(inner = 0; inner < this.armorList[index].length; ++inner) {
                    this.armorList[index][inner] = input.readShort();
                }

                if (this.armorList[index][0] >= 0) {
                    ++this.armorBoxCount;
                }
            }

            for(index = 0; index < this.accessoryList.length; ++index) {
                for(inner = 0; inner < this.accessoryList[index].length; ++inner) {
                    this.accessoryList[index][inner] = input.readShort();
                }

                if (this.accessoryList[index][0] >= 0) {
                    ++this.accessoryBoxCount;
                }
            }

            for(valueIndex = 0; valueIndex < this.currencyBalances.length; ++valueIndex) {
                // The three balances come last, after the four boxes.
                this.currencyBalances[valueIndex] = input.readInt();
            }

            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void saveMapData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            // Record 2 layout: map states, event flags, map values as shorts, role manager map
            // events, then the counter int and the current map id byte.
            for(index = 0; index < canvas.mapManager.mapStates.length; ++index) {
                output.writeByte(canvas.mapManager.mapStates[index]);
            }

            for(index = 0; index < canvas.mapManager.mapEventFlags.length; ++index) {
                for(inner = 0; inner < canvas.mapManager.mapEventFlags[index].length; ++inner) {
                    output.writeByte(canvas.mapManager.mapEventFlags[index][inner]);
                }
            }

            for(index = 0; index < canvas.mapManager.mapValues.length; ++index) {
                output.writeShort(canvas.mapManager.mapValues[index]);
            }

            for(index = 0; index < canvas.roleManager.mapEvents.length; ++index) {
                output.writeByte(canvas.roleManager.mapEvents[index]);
            }

            output.writeInt(canvas.mapManager.mapCounter);
            output.writeByte(canvas.mapManager.currentMapId);
            canvas.setRecord(slot, buffer.toByteArray(), 2);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void loadMapData(int slot) {
        byte[] record = canvas.getRecord(slot, 2);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int inner;
        try {
            int index;
            for(index = 0; index < canvas.mapManager.mapStates.length; ++index) {
                canvas.mapManager.mapStates[index] = input.readByte();
            }

            for(index = 0; index < canvas.mapManager.mapEventFlags.length; ++index) {
                for(inner = 0; inner < canvas.mapManager.mapEventFlags[index].length; ++inner) {
                    canvas.mapManager.mapEventFlags[index][inner] = input.readByte();
                }
            }

            for(index = 0; index < canvas.mapManager.mapValues.length; ++index) {
                canvas.mapManager.mapValues[index] = input.readShort();
            }

            for(index = 0; index < canvas.roleManager.mapEvents.length; ++index) {
                canvas.roleManager.mapEvents[index] = input.readByte();
            }

            canvas.mapManager.mapCounter = input.readInt();
            // The map id is one signed byte, so only ids -128 to 127 round-trip.
            canvas.mapManager.currentMapId = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void saveMissionData(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            // Record 3: 10 slots, 12 flags, 10 progress values, 12 hand-in counts and 3 main stage
            // bytes, 47 bytes in all.
            for(index = 0; index < this.activeMissions.length; ++index) {
                output.writeByte(this.activeMissions[index]);
            }

            for(index = 0; index < this.missionFlags.length; ++index) {
                output.writeByte(this.missionFlags[index]);
            }

            for(index = 0; index < this.missionProgress.length; ++index) {
                output.writeByte(this.missionProgress[index]);
            }

            for(index = 0; index < this.missionCompleteCount.length; ++index) {
                output.writeByte(this.missionCompleteCount[index]);
            }

            output.writeByte(this.currentStage);
            output.writeByte(this.mainMissionState);
            output.writeByte(this.mainMissionProgress);
            canvas.setRecord(slot, buffer.toByteArray(), 3);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void loadMissionData(int slot) {
        byte[] record = canvas.getRecord(slot, 3);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int index;
        try {
            for(index = 0; index < this.activeMissions.length; ++index) {
                this.activeMissions[index] = input.readByte();
            }

            for(index = 0; index < this.missionFlags.length; ++index) {
                this.missionFlags[index] = input.readByte();
            }

            for(index = 0; index < this.missionProgress.length; ++index) {
                this.missionProgress[index] = input.readByte();
            }

            for(index = 0; index < this.missionCompleteCount.length; ++index) {
                this.missionCompleteCount[index] = input.readByte();
            }

            this.currentStage = input.readByte();
            this.mainMissionState = input.readByte();
            this.mainMissionProgress = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * For each role, record 4 holds: 14 ints of paired stats (two passes over seven arrays), 7
     * extra ints, level as a short, experience and next experience as ints, and a status byte.
     * Player entries then add equipment, skills and skill count. Every role ends with skillState,
     * effect flags and effect times.
     */
    public void saveRoleAttribute(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            int innermost;
            for(index = 0; index < canvas.roleManager.roleAttributes.length; ++index) {
                // The two passes interleave the pairs: all seven [0] values first, then all seven
                // [1] values.
                for(inner = 0; inner < 2; ++inner) {
                    output.writeInt(canvas.roleManager.roleAttributes[index].life[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].mana[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].physAttack[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].magicAttack[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].critRate[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].physDefense[inner]);
                    output.writeInt(canvas.roleManager.roleAttributes[index].magicDefense[inner]);
                }

                output.writeInt(canvas.roleManager.roleAttributes[index].currentLife[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentMana[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentPhysAttack[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentMagicAttack[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentCritRate[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentPhysDefense[0]);
                output.writeInt(canvas.roleManager.roleAttributes[index].currentMagicDefense[0]);
                output.writeShort(canvas.roleManager.roleAttributes[index].level);
                output.writeInt(canvas.roleManager.roleAttributes[index].exp);
                output.writeInt(canvas.roleManager.roleAttributes[index].needExp);
                output.writeByte(canvas.roleManager.roleAttributes[index].camp);
                // only the first four entries are player roles with equipment and skills
                if (index < 4) {
                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].equipment.length; ++inner) {
                        for(innermost = 0; innermost < canvas.roleManager.roleAttributes[index].equipment[inner].length; ++innermost) {
                            output.writeShort(canvas.roleManager.roleAttributes[index].equipment[inner][innermost]);
                        }
                    }

                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].talentLevels.length; ++inner) {
                        output.writeByte(canvas.roleManager.roleAttributes[index].talentLevels[inner]);
                    }

                    output.writeByte(canvas.roleManager.roleAttributes[index].talentPoints);
                }

                output.writeByte(canvas.roleManager.roleAttributes[index].skillState);

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].keyBox.length; ++inner) {
                    output.writeByte(canvas.roleManager.roleAttributes[index].keyBox[inner]);
                }

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].skillCooldowns.length; ++inner) {
                    output.writeShort(canvas.roleManager.roleAttributes[index].skillCooldowns[inner]);
                }
            }

            for(index = 0; index < canvas.roleManager.roleSlots.length; ++index) {
                output.writeByte(canvas.roleManager.roleSlots[index]);
            }

            // The number of point ints is taken from statInfo.length, not from
            // statCounters.length. statCounters needs at least that many entries, and the
            // loader uses the same count.
            for(index = 0; index < this.statInfo.length; ++index) {
                // statCounters needs at least statInfo.length entries.
                output.writeInt(this.statCounters[index]);
            }

            // The two achievement masks, play time, ending score and the menu mask close the
            // record.
            output.writeInt(this.achieveDoneMask);
            output.writeInt(this.achieveRewardMask);
            output.writeShort(this.playHours);
            output.writeShort(this.playMinutes);
            output.writeShort(this.playSeconds);
            output.writeByte(this.jiejuScore);
            output.writeByte(this.menuOpenMask);
            canvas.setRecord(slot, buffer.toByteArray(), 4);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Mirror of saveRoleAttribute. The structure is only valid if the roles, their arrays,
     * roleSlots and statInfo all have the same sizes as when the slot was saved.
     */
    public void loadRoleAttribute(int slot) {
        byte[] record = canvas.getRecord(slot, 4);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream input = new DataInputStream(buffer);

        int index;
        int inner;
        int innermost;
        try {
            // Any mismatch in sizes shifts every later field; an exception stops reading and
            // leaves the remaining fields as they were.
            for(index = 0; index < canvas.roleManager.roleAttributes.length; ++index) {
                for(inner = 0; inner < 2; ++inner) {
                    canvas.roleManager.roleAttributes[index].life[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].mana[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].physAttack[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].magicAttack[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].critRate[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].physDefense[inner] = input.readInt();
                    canvas.roleManager.roleAttributes[index].magicDefense[inner] = input.readInt();
                }

                canvas.roleManager.roleAttributes[index].currentLife[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentMana[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentPhysAttack[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentMagicAttack[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentCritRate[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentPhysDefense[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].currentMagicDefense[0] = input.readInt();
                canvas.roleManager.roleAttributes[index].level = input.readShort();
                canvas.roleManager.roleAttributes[index].exp = input.readInt();
                canvas.roleManager.roleAttributes[index].needExp = input.readInt();
                canvas.roleManager.roleAttributes[index].camp = input.readByte();
                if (index < 4) {
                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].equipment.length; ++inner) {
                        for(innermost = 0; innermost < canvas.roleManager.roleAttributes[index].equipment[inner].length; ++innermost) {
                            canvas.roleManager.roleAttributes[index].equipment[inner][innermost] = input.readShort();
                        }
                    }

                    for(inner = 0; inner < canvas.roleManager.roleAttributes[index].talentLevels.length; ++inner) {
                        canvas.roleManager.roleAttributes[index].talentLevels[inner] = input.readByte();
                    }

                    canvas.roleManager.roleAttributes[index].talentPoints = input.readByte();
                }

                canvas.roleManager.roleAttributes[index].skillState = input.readByte();

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].keyBox.length; ++inner) {
                    canvas.roleManager.roleAttributes[index].keyBox[inner] = input.readByte();
                }

                for(inner = 0; inner < canvas.roleManager.roleAttributes[index].skillCooldowns.length; ++inner) {
                    canvas.roleManager.roleAttributes[index].skillCooldowns[inner] = input.readShort();
                }
            }

            for(index = 0; index < canvas.roleManager.roleSlots.length; ++index) {
                canvas.roleManager.roleSlots[index] = input.readByte();
            }

            for(index = 0; index < this.statInfo.length; ++index) {
                this.statCounters[index] = input.readInt();
            }

            this.achieveDoneMask = input.readInt();
            this.achieveRewardMask = input.readInt();
            this.playHours = input.readShort();
            this.playMinutes = input.readShort();
            this.playSeconds = input.readShort();
            this.jiejuScore = input.readByte();
            this.menuOpenMask = input.readByte();
            input.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void saveRolePos(int slot) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            int index;
            int inner;
            // Players store position, facing, alive state and action state in fixed size.
            for(index = 0; index < canvas.roleManager.players.length; ++index) {
                output.writeShort(canvas.roleManager.players[index].posX);
                output.writeShort(canvas.roleManager.players[index].baseY);
                output.writeByte(canvas.roleManager.players[index].faceDirection);
                output.writeByte(canvas.roleManager.players[index].aliveState);
                output.writeByte(canvas.roleManager.players[index].actionState);
            }

            // Npc entries vary in length: details follow only when aliveState is 1, and attributes
            // only when hasAttributes is 1, so the loader branches on the same flags.
            for(index = 0; index < canvas.roleManager.npcs.length; ++index) {
                output.writeByte(canvas.roleManager.npcs[index].aliveState);
                if (canvas.roleManager.npcs[index].aliveState == 1) {
                    output.writeByte(canvas.roleManager.npcs[index].spriteName);
                    output.writeShort(canvas.roleManager.npcs[index].posX);
                    output.writeShort(canvas.roleManager.npcs[index].baseY);
                    output.writeByte(canvas.roleManager.npcs[index].faceDirection);
                    output.writeByte(canvas.roleManager.npcs[index].actionState);
                    // The ranges are written as single bytes and so must fit in -128..127.
                    output.writeByte(canvas.roleManager.npcs[index].rangeX);
                    output.writeByte(canvas.roleManager.npcs[index].rangeY);
                    output.writeShort(canvas.roleManager.npcs[index].flushX);
                    output.writeShort(canvas.roleManager.npcs[index].flushY);
                    output.writeByte(canvas.roleManager.npcs[index].hasAttributes);
                    if (canvas.roleManager.npcs[index].hasAttributes == 1) {
                        for(inner = 0; inner < 2; ++inner) {
                            output.writeInt(canvas.roleManager.npcs[index].attribute.life[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.mana[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.physAttack[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.magicAttack[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.critRate[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.physDefense[inner]);
                            output.writeInt(canvas.roleManager.npcs[index].attribute.magicDefense[inner]);
                        }

                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentLife[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentMana[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentPhysAttack[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentMagicAttack[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentCritRate[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentPhysDefense[0]);
                        output.writeInt(canvas.roleManager.npcs[index].attribute.currentMagicDefense[0]);
                        output.writeShort(canvas.roleManager.npcs[index].attribute.level);
                        output.writeByte(canvas.roleManager.npcs[index].attribute.camp);
                    }
                }
            }

            // The view offsets are stored as full ints, while positions and cooldowns are stored
            // as shorts. Then the two fight slots, the learned summons, the chosen combo and
            // summon, and the combo, summon and shoot-skill cooldowns.
            output.writeInt(canvas.roleManager.viewX);
            output.writeInt(canvas.roleManager.viewY);
            output.writeByte(canvas.roleManager.fightRoles[0]);
            output.writeByte(canvas.roleManager.learnedSummons);
            output.writeByte(canvas.roleManager.fightRoles[1]);
            output.writeByte(canvas.roleManager.selectedCombo);
            output.writeByte(canvas.roleManager.selectedSummon);

            for(index = 0; index < canvas.roleManager.combineCooldowns.length; ++index) {
                output.writeShort(canvas.roleManager.combineCooldowns[index]);
            }

            for(index = 0; index < canvas.roleManager.npcCooldowns.length; ++index) {
                output.writeShort(canvas.roleManager.npcCooldowns[index]);
            }

            for(index = 0; index < canvas.roleManager.shootCooldowns.length; ++index) {
                output.writeShort(canvas.roleManager.shootCooldowns[index]);
            }

            // Follow and auto-move flags, step counter and walk frame close the record.
            output.writeBoolean(canvas.roleManager.followEnabled);
            output.writeBoolean(canvas.roleManager.autoMove);
            output.writeShort(canvas.roleManager.stepCounter);
            output.writeByte(canvas.roleManager.walkFrame);
            canvas.setRecord(slot, buffer.toByteArray(), 5);
            output.close();
            buffer.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

	public void loadRolePos(int idx) 
	{
		byte	buf[];

		buf = canvas.getRecord(idx, 5);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			//加载主角信息
			for(int i=0;i<canvas.roleManager.players.length;i++)
			{
				// Players are read in the same order and fixed layout as saveRolePos writes them.
				canvas.roleManager.players[i].posX = dis.readShort();
				canvas.roleManager.players[i].baseY = dis.readShort();
				canvas.roleManager.players[i].faceDirection = dis.readByte();
				canvas.roleManager.players[i].aliveState = dis.readByte();
				canvas.roleManager.players[i].actionState = dis.readByte();
			}
			//加载伙伴信息
			for(int i=0;i<canvas.roleManager.npcs.length;i++)
			{
				canvas.roleManager.npcs[i].aliveState = dis.readByte(); 
				if ( canvas.roleManager.npcs[i].aliveState == 1 )
				{
					canvas.roleManager.npcs[i].spriteName = dis.readByte();
					canvas.roleManager.npcs[i].posX = dis.readShort();
					canvas.roleManager.npcs[i].baseY = dis.readShort();
					canvas.roleManager.npcs[i].faceDirection = dis.readByte();
					canvas.roleManager.npcs[i].actionState = dis.readByte();
					canvas.roleManager.npcs[i].rangeX = (short)dis.readByte();
					canvas.roleManager.npcs[i].rangeY = (short)dis.readByte();
					canvas.roleManager.npcs[i].flushX = dis.readShort();
					canvas.roleManager.npcs[i].flushY = dis.readShort();
					canvas.roleManager.npcs[i].hasAttributes = dis.readByte();
				
					// Npcs with sprite 20 to 22 are moved back to their flush position instead of
					// the saved one.
					if ( canvas.roleManager.npcs[i].spriteName >= 20 && canvas.roleManager.npcs[i].spriteName <= 22 )
					{
						canvas.roleManager.npcs[i].posX = canvas.roleManager.npcs[i].flushX;
						canvas.roleManager.npcs[i].baseY = canvas.roleManager.npcs[i].flushY;
					}
				
					// 读取hero属性
					if ( canvas.roleManager.npcs[i].hasAttributes == 1 )
					{
						// A new attribute object replaces the npc's current one, filled in the
						// save order.
						RoleAttribute attr = new RoleAttribute();
						for(int j=0;j<2;j++)
						{
							attr.life[j] = dis.readInt();
							attr.mana[j] = dis.readInt();
							attr.physAttack[j] = dis.readInt();
							attr.magicAttack[j] = dis.readInt();
							attr.critRate[j] = dis.readInt();
							attr.physDefense[j] = dis.readInt();
							attr.magicDefense[j] = dis.readInt();
						}
						attr.currentLife[0] = dis.readInt();
						attr.currentMana[0] = dis.readInt();
						attr.currentPhysAttack[0] = dis.readInt();
						attr.currentMagicAttack[0] = dis.readInt();
						attr.currentCritRate[0] = dis.readInt();
						attr.currentPhysDefense[0] = dis.readInt();
						attr.currentMagicDefense[0] = dis.readInt();
						attr.level = dis.readShort();
						attr.camp = dis.readByte();
						canvas.roleManager.npcs[i].attribute = attr;
						// A loaded npc with life zero or below gets 1 life.
						if ( canvas.roleManager.npcs[i].attribute.currentLife[0] <= 0 )
							canvas.roleManager.npcs[i].attribute.currentLife[0] = 1;
					}
				}
			}
			canvas.roleManager.viewX = dis.readInt();
			canvas.roleManager.viewY = dis.readInt();
			// The fight slots are read after initplayers has run; flushRole_Load sets the players
			// up again for them.
			canvas.roleManager.fightRoles[0] = dis.readByte();
			canvas.roleManager.learnedSummons = dis.readByte();
			canvas.roleManager.fightRoles[1] = dis.readByte();
			canvas.roleManager.selectedCombo = dis.readByte();
			canvas.roleManager.selectedSummon = dis.readByte();

			for(int i=0;i<canvas.roleManager.combineCooldowns.length;i++)
				canvas.roleManager.combineCooldowns[i] = dis.readShort();
			for(int i=0;i<canvas.roleManager.npcCooldowns.length;i++)
				canvas.roleManager.npcCooldowns[i] = dis.readShort();
			for(int i=0;i<canvas.roleManager.shootCooldowns.length;i++)
				canvas.roleManager.shootCooldowns[i] = dis.readShort();

			canvas.roleManager.followEnabled = dis.readBoolean();
			canvas.roleManager.autoMove = dis.readBoolean();
			canvas.roleManager.stepCounter = dis.readShort();
			canvas.roleManager.walkFrame = dis.readByte();

			dis.close();
			bais.close();
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	//包位是否充足，给任务用

	public boolean checkbox()
	{
		// True only when each of the four boxes has at least one free slot.
		if (itemBoxCount == itemBoxSize)
		{
			return false;
		}
		if (weaponBoxCount == weaponBoxSize)
		{
			return false;
		}
		if (armorBoxCount == armorBoxSize)
		{
			return false;
		}
		if (accessoryBoxCount == accessoryBoxSize)
		{
			return false;
		}
		return true;
	}

	/**
	 * The reward is a flat list of (item id, count) byte pairs, so its length is expected to be
	 * even. A null reward needs no room. boxFullMessage is cleared first and holds the message for
	 * the first box that is short of space.
	 */
	public boolean checkbox(byte[] reward)
	{
		boxFullMessage = "";
		if (reward == null)
		{
			return true;
		}
		
		for (int i = 0; i < reward.length; i += 2)
		{
			// Equipment types check free slots for the full count; consumables use the stacking
			// rules of checkItembox; other types pass. Each pair is checked against the boxes as
			// they are now, not after earlier pairs.
			switch (itemTypes[reward[i]])
			{
			default:
				break;
			case 0:
				if (!checkWeaponbox(reward[i+1]))
				{
					boxFullMessage = "武器包位不足";
					return false;
				}
				break;
			case 1:
				if (!checkFangjubox(reward[i+1]))
				{
					boxFullMessage = "防具包位不足";
					return false;
				}
				break;
			case 2:
				if (!checkShipinbox(reward[i+1]))
				{
					boxFullMessage = "饰品包位不足";
					return false;
				}
				break;
			case 3:
			case 4:
			case 5:
				if (!checkItembox(reward[i], reward[i+1]))
				{
					boxFullMessage = "道具包位不足";
					return false;
				}
				break;
			}
		}

		return true;
	}

	public void getreward(byte[] reward)
	{
		if (reward == null)
		{
			return;
		}
		
		// Pairs are added in order through addtobox; room is not checked here, so callers run
		// checkbox first.
		for (int i = 0; i < reward.length; i += 2)
		{
			addtobox(reward[i], reward[i+1]);
		}
	}

	public void missionfinishedKeyProcess()
	{
		if (Control.IsKeyDown(KeyOK | KeyFire))
		{
			// Rewards are granted and the mission handed in only when everything fits; otherwise a
			// hint asks to clear the bag.
			if (checkbox(shownReward))
			{
				getreward(shownReward);
				postmission();
			}
			else
			{
				settishi("包位不足，无法提交任务，请清理包位。", 0);
			}
			// Both branches return to the fight state; a hint set here shows there.
			canvas.changeGameState(GAMESTATE_FIGHT);
		}
		else if (Control.IsKeyDown(KeyCancel))
		{
			canvas.changeGameState(GAMESTATE_FIGHT);
		}
	}

	public void drawmissionfinished()
	{
		canvas.drawUIbackground();
		canvas.drawYes();
		canvas.drawNo();
		drawcurrentreward("任务奖励");
	}

	public void	drawcurrentreward(String title)
	{
		canvas.drawcolorstring(title, 120, 50, HT, 0xffffff, 0);
		if (shownReward == null)
			return;
		for (int i = 0; i < shownReward.length; i+= 2)
		{
			switch (itemTypes[shownReward[i]])
			{
			// Type 8 entries take their icon from summonTable, with row id minus 82, so those ids
			// must be 82 or higher. Name colour uses rank + 2 as the column in colour row 1.
			case 8:
				// Summon rewards draw the summon's skill icon and name without a count; other
				// rewards show icon, name and count.
				drawjinengicon(summonTable[shownReward[i]-82][0], 50, 74, 0, 0);
				canvas.drawcolorstring(itemNames[shownReward[i]][0], 90, 84, LT,canvas.colorPalette[1][itemRanks[shownReward[i]] + 2], 0xffffff);
				break;
			default:
				drawItemicon(shownReward[i], -1, 50, 74, true);
				canvas.drawcolorstring(itemNames[shownReward[i]][0]+"x" + shownReward[i+1], 90, 84, LT,canvas.colorPalette[1][itemRanks[shownReward[i]] + 2], 0xffffff);
				break;
			}
		}
	}

	public void setKeyPos(boolean show, int x, int y, int keycode)
	{
		// The request is only latched here. showKey copies it into keyShown and clears it, so the
		// key stays drawn only while setKeyPos keeps being called with true between showKey calls.
		keyRequested = show;
		if (keyRequested)
		{
			keyIconX = x;
			keyIconY = y;
			switch (keycode)
			{
			// Only keycode 32 sets an icon id; other codes keep the previous keyIconId.
			case 32:
				keyIconId = 176;
				break;
			}
		}
	}

	public void showKey()
	{
		// Copies the latched request and clears it, so the next frame needs a new setKeyPos call.
		keyShown = keyRequested;
		keyRequested = false;
	}

	public void drawKey()
	{
		if (keyShown)
		{
			// Subtracting frameCounter % 2 bobs the icon up by one pixel on every other frame.
			canvas.drawUiFrame(keyIconId,keyIconX ,keyIconY -  canvas.frameCounter % 2, LT);
		}
	}


	public void drawKey(int x, int y)
	{
		
			// Switches between frames 176 and 177 every two frames.
			canvas.drawUiFrame(176 +  (canvas.frameCounter / 2 % 2),x ,y , LT);
		
	}

	public void showMissionPlan(int mainorside, byte missionID)
	{
		// Tips show for 100 frames; the text depends on the mission kind and state.
		planTipTimer = 100;
		planType = (byte)mainorside;
		planIndex = missionID;
		String planText = "";
		switch (planType)
		{
		default:
			break;
		case 0:
			switch (mainMissionState)
			{
			default:
				break;
			case 1:
				// Kinds 1 and 2 give "name progress/required"; other kinds leave the text empty
				// while the timer still runs.
				switch (mainMissionData[planIndex][4])
				{
				default:
					break;
				case 1:
					planText = npcNames[mainMissionData[planIndex][5]][0] + " " + mainMissionProgress + "/" + mainMissionData[planIndex][6];
					break;
				case 2:
					planText = itemNames[mainMissionData[planIndex][5]][0] + " " + mainMissionProgress + "/" + mainMissionData[planIndex][6];
					break;
				}
				break;
			case 2:
				planText = mainMissionInfo[planIndex][0] + "完成";
				break;
			}
			break;
		case 1:
			// An empty slot cancels the tip at once.
			if(activeMissions[planIndex] == -1)
			{
				planTipTimer = 0;
				break;
			}
			switch (missionFlags[activeMissions[planIndex]])
			{
			default:
				break;
			case 1:
				switch (sideMissionData[activeMissions[planIndex]][4])
				{
				default:
					break;
				case 1:
					planText = npcNames[sideMissionData[activeMissions[planIndex]][5]][0] + " " + missionProgress[planIndex] + "/" + sideMissionData[activeMissions[planIndex]][6];
					break;
				case 2:
					planText = itemNames[sideMissionData[activeMissions[planIndex]][5]][0] + " " + missionProgress[planIndex] + "/" + sideMissionData[activeMissions[planIndex]][6];
					break;
				}
				break;
			case 2:
				planText = sideMissionInfo[activeMissions[planIndex]][0] + "完成";
				break;
			}
			break;
		}
		hintText = planText;
	}

	public void drawMissionPlan()
	{
		if (planTipTimer <= 0)
			return;
		planTipTimer--;
		canvas.drawcolorstring(hintText, 5, 65, LT,0xffe45b, 0x16403a);
	}

	

	public void acceptMissionKeyProcess()
	{
		// The accept screen opens command row 7, view and accept: cursor 0 shows the reward,
		// cursor 1 accepts.
		if (Control.IsKeyDown(KeyOK | KeyFire))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						switch (commandCursor)
						{
						default:
							break;
						case 0:
							acceptState = 1;
							break;
						case 1:
							// setmission() takes a free slot and returns to the previous state;
							// the box is closed afterwards.
							setmission();
							commandOpen = false;
							break;
						}
						break;
					}
					return;
				}
				setCommand(0, 7);
				break;
			}
		}
		else if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandCursor--;
						commandCursor = commandCursor < 0 ? 0 : commandCursor;
						break;
					}
				}
				break;
			}
		}
		else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandCursor++;
						// Command row 7 and commandLabels both have two entries, so the cursor
						// stops at 1.
						commandCursor = commandCursor > commandList.length - 1 ? (byte)(commandLabels.length - 1) : commandCursor;
						break;
					}
				}
				break;
			}
		}
		else if (Control.IsKeyDown(KeyCancel))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandOpen = false;
						break;
					}
					return;
				}
				// Cancel without a command leaves without accepting, so the mission stays
				// available.
				canvas.changeGameState(canvas.lastGameState);
				break;
			case 1:
				acceptState = 0;
				break;
			}
		}
	}

	public void drawAcceptMission()
	{
		switch (acceptState)
		{
		default:
			break;
		case 0:
			canvas.drawUIbackground();
			canvas.drawYes();
			canvas.drawNo();
			canvas.drawUiFrame(2, 120, 307, LT);
			canvas.drawUiFrame(25, 120, 0, LT);
			canvas.drawUiFrame(138, 120, 160, LT);
			canvas.drawUIModule(178 + missionTab, 65, 36, HT, 0);
			canvas.drawUIModule(179 - missionTab, 175, 36, HT, 0);
			canvas.drawString("主线任务", 65, 37, HT, 0xffffff);
			canvas.drawString("支线任务", 175, 37, HT, 0xffffff);
			for (int i = 0; i < 5; i++)
			{
				canvas.drawUiFrame(136+((missionCursor == i)? 1:0), 120, 63 + i * 20, LT);
				// Only the previewed mission is listed, on row 0.
				if (i + missionScroll == 0)
				{
					canvas.drawString(sideMissionInfo[shownMissionId][0], 120, 63 + i * 20, HT, 0x703a2f);
				}				
			}
			drawSegmentedBar(10, 70, missionCursor + missionScroll, missionCount < 5 ? 5 : missionCount, 66, 45, 0x2b1b1a);
			scroll.drawscroll();
			drawCommand(120, 63 + missionCursor * 20);
			break;
		case 1:
			canvas.drawUIbackground();
			canvas.drawNo();
			drawcurrentreward("任务奖励");
			break;
		}
	}

	public void gameTimeProcess()
	{
		// A cascade of counters: every 10 calls add one to playSeconds, 60 of those add one to playMinutes,
		// and 60 of those add one to playHours. So 36000 calls make one playHours step. playHours stops at
		// 999, and the chest refresh runs on every playHours step.
		playTicks++;
		if (playTicks != 10)
			return;
		playTicks = 0;
		playSeconds++;
		if (playSeconds != 60)
			return;
		playSeconds = 0;
		playMinutes++;
		if (playMinutes != 60)
			return;
		playMinutes = 0;
		playHours++;
		playHours = playHours > 999 ? 999 : playHours;
		canvas.mapManager.flushChest();
	}

	private void showStatEntry(int index)
	{
		scroll.close();
		StringBuffer scrollerInfo = new StringBuffer("$1");
		scrollerInfo.append(statInfo[index][1]);
		scroll.setscroll(scrollerInfo.toString(), 25, 200, 25, 242, 188, 74, -2, 1, LT);
	}

	public void checktongji(byte type, int value)
	{
		switch (type)
		{
		default:
			break;
		case 0:
			break;
		case 3:
		case 4:
			// Counters 3 and 4 count only after menu bit 0 opens and stop at 100,000,000.
			if (!isMenuOpened(0))
				return;
			statCounters[type] += value;
			statCounters[type] = statCounters[type] > 100000000 ? 100000000 : statCounters[type];
			break;
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
		case 16:
			statCounters[type] += value;
			break;
		case 5:
		case 6:
		// Counters 5 to 7 keep the highest value seen; example: 3000 stored, 2500 ignored, 4000
		// stored. Larger values fall through to the assignment.
		case 7:
			if (value <= statCounters[type])
				return;
		case 12:
		case 13:
		case 14:
		case 15:
			statCounters[type] = value;
			break;
		}
	}

	public void checktongji_level(byte id, int level)
	{
		// Roles 0 to 3 write their level into counters 12 to 15.
		switch (id)
		{
		default:
			break;
		case 0:
			checktongji((byte)12, level);
			break;
		case 1:
			checktongji((byte)13, level);
			break;
		case 2:
			checktongji((byte)14, level);
			break;
		case 3:
			checktongji((byte)15, level);
			break;
		}
	}

	public void checktongji_weapon(short[] weapon)
	{
		// Weapons of roles 0 to 3 add to counters 8 to 11; ids outside the four ranges give -1 and
		// count nothing.
		switch (getwuqiusername(weapon))
		{
		default:
			break;
		case 0:
			checktongji((byte)8, 1);
			break;
		case 1:
			checktongji((byte)9, 1);
			break;
		case 2:
			checktongji((byte)10, 1);
			break;
		case 3:
			checktongji((byte)11, 1);
			break;
		}
	}

	public void tongjiKeyProcess()
	{
		// Eight rows are visible from statPage; moving past either end wraps to the other.
		if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10))
		{
			if (statCursor > 0)
				statCursor--;
			else{
				statPage--;
				if(statPage < 0){
					// Eight rows are visible, and statPage is the index of the top row. Going up
					// from row 0 of page 0 wraps to the last eight entries, so statInfo needs at
					// least 8 entries.
					statPage = (byte)(statInfo.length - 8);
					statCursor = 7;
				}
			}
			showStatEntry(statCursor + statPage);
		}
		else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10))
		{
			if (statCursor < 7)
				statCursor++;
			else{
				statPage++;
				if(statPage > statInfo.length-8){
					statPage = 0;
					statCursor = 0;
				}
			}
			showStatEntry(statCursor + statPage);
		}
		else if (Control.IsKeyDown(KeyCancel))
		{
			pendingState = 19;
		}
	}

	public void drawTongji()
	{
		canvas.drawUIbackground();
		canvas.drawNo();
		canvas.drawUiFrame(202, 120, 0, LT);
		canvas.drawUiFrame(43, 120, 160, LT);
		canvas.drawUiFrame(206, 120, 40 + (statCursor << 4), LT);
		// Each row is 16 pixels tall from y 40, with the label on the left and the value
		// right-aligned at x 200.
		for (int i = 0; i < 8; i++)
		{
			canvas.drawcolorstring(statInfo[statPage + i][0], 40, 40 + (i << 4), LT, 0xffffff, 0);
			switch (statPage + i)
			{
			default:
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			// Rows 2 to 7 show the bare counter; rows 1 and 8 to 16 show counter over limit.
			case 7:
				canvas.drawcolorstring(statCounters[statPage + i] + "", 200, 40 + (i << 4), RT, 0xffffff, 0);
				break;
			case 1:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				canvas.drawcolorstring(statCounters[statPage +i] + "/" + statLimits[statPage + i], 200, 40 + (i << 4), RT, 0xffffff, 0);
				break;
			case 0:
				// Shows playHours:playMinutes:playSeconds with each field zero-padded to two digits, for
				// example 5, 3, 9 becomes 05:03:09.
				String time = "";
				if (playHours < 10)
					time += "0";
				time += playHours;
				time += ":";
				if (playMinutes < 10)
					time += "0";
				time += playMinutes;
				time += ":";
				if (playSeconds < 10)
					time += "0";
				time += playSeconds;
				canvas.drawcolorstring(time, 200, 40 + (i << 4), RT, 0xffffff, 0);
				break;
			}
		}
		// The bar has one segment per statistics entry.
		drawSegmentedBar(13, 30, statCursor + statPage, statInfo.length, 126, 69, 0x2b1b1a);
		scroll.drawscroll();
	}

	public boolean ischengjiudacheng(int id)
	{
		// Tests bit id; ids 0 to 31 fit the int mask.
		if ((achieveDoneMask & (1 << id)) != 0)
			return true;
		return false;
	}

	public boolean ischengjiujiangli(int id)
	{
		if ((achieveRewardMask & (1 << id)) != 0)
			return true;
		return false;
	}

	public void lingqujiangli(int id)
	{
		achieveRewardMask |= (1 << id);
	}

	public void chengjiudacheng(byte id)
	{
		// Marks the achievement, starts the popup from its first step and adds score through the
		// canvas.
		achieveDoneMask |= (1 << id);
		achieveId = id;
		achieveNewFlag = true;
		achieveAnimStep = 0;
		achieveAnimTicks = 0;
		canvas.addjifen();
	}

	private void showAchievementDetail(int index)
	{
		scroll.close();
		StringBuffer scrollerInfo = new StringBuffer("$1");
		// Shows the description column of achievement index.
		scrollerInfo.append(achieveNames[index][1]);
		scroll.setscroll(scrollerInfo.toString(), 25, 200, 25, 242, 188, 74, -2, 1, LT);
	}

	public void chengjiuProcess(){//检查各成就是否达成
		// Checks wait while a popup plays and until menu bit 0 is open.
		if (achieveNewFlag)
		{
			return;
		}
		if (!isMenuOpened(0))
		{
			return;
		}

		// Each unreached achievement compares its statistic with achieveTargets; the loop stops
		// after the first new one, so popups play one at a time.
		for (byte i = 0; i < achieveNames.length; i++)
		{
			if ( !ischengjiudacheng(i))
			{
				switch (i)
				{
				default:
					break;
				case 0:
				case 1:
				case 2:
				case 3:
					if (statCounters[3] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 4:
				case 5:
				case 6:
					if (statCounters[4] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 7:
				case 8:
				case 9:
					if (statCounters[2] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 10:
					if (statCounters[5] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 11:
					if (statCounters[6] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 12:
					if (statCounters[7] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 13:
				case 14:
				case 15:
				case 16:
					// Ids 13 to 16 compare against playHours, the slowest play-time counter.
					if (playHours >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 17:
					if (canvas.roleManager.iszhaohuanOpend(0))
						chengjiudacheng(i);
					break;
				case 18:
					if (canvas.roleManager.iszhaohuanOpend(1))
						chengjiudacheng(i);
					break;
				case 19:
					if (canvas.roleManager.iszhaohuanOpend(2))
						chengjiudacheng(i);
					break;
				case 20:
					// Achievement 20 needs learnedSummons to equal 7 exactly.
					if (canvas.roleManager.learnedSummons == achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 21:
					if (statCounters[8] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 22:
					if (statCounters[9] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 23:
					if (statCounters[10] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 24:
					if (statCounters[11] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 25:
					if (statCounters[12] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 26:
					if (statCounters[13] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 27:
					if (statCounters[14] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 28:
					if (statCounters[15] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 29:
					// Achievement 29 compares first-time side completions with 12, the number of
					// side missions.
					if (statCounters[1] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 30:
					// Achievement 30 is reached when the current main stage equals 61.
					if (currentStage == achieveTargets[i])
						chengjiudacheng(i);
					break;
				}
			}
			if (achieveNewFlag)
				break;
		}
	}

  public void chengjiuKeyProcess() {
    if (Control.IsKeyDown(KeyOK | KeyFire)) {
      switch (achievementState) {
      case 0:
        // An achievement already reached and claimed does not open the reward view.
        if ((ischengjiudacheng(achieveCursor + scrollRow) && ischengjiujiangli(
            achieveCursor + scrollRow)))
          break;
        shownReward = achievementRewards[(achieveCursor)
            + scrollRow];
        achievementState = 1;
        break;
      case 1:
        // Claiming needs the achievement reached, not yet claimed, and room for every reward.
        if (!ischengjiudacheng(achieveCursor
            + scrollRow)
            || ischengjiujiangli(achieveCursor
                + scrollRow))
          break;
        if (checkbox(shownReward)) {

          getreward(shownReward);
          lingqujiangli(achieveCursor
              + scrollRow);
          settishi("奖励道具已经放入背包中。", 0);
          achievementState = 0;
        } else
          settishi("包位不足，无法领取奖励，请清理包位。", 0);
      }
    } else if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
      switch (achievementState) {
      case 0:
        if (achieveCursor > 0)
          achieveCursor--;
        else {
          scrollRow--;
          if (scrollRow < 0) {
            // Moving up from the first row wraps to the last eight entries, with the cursor on the
            // bottom row.
            scrollRow = (byte) (achieveNames.length - 8);
            achieveCursor = 7;
          }
        }
        showAchievementDetail(achieveCursor + scrollRow);
        break;
      }
    } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
      switch (achievementState) {
      case 0:
        if (achieveCursor < 7)
          achieveCursor++;
        else {
          scrollRow++;
          // scrollRow is the first visible row and achieveCursor the row within the 8-row
          // window. The selected achievement is always scrollRow + achieveCursor.
          if (scrollRow > achieveNames.length - 8) {
            scrollRow = 0;
            achieveCursor = 0;
          }
        }
        showAchievementDetail(achieveCursor + scrollRow);
        break;
      }
    } else if (Control.IsKeyDown(KeyCancel)) {
      switch (achievementState) {
      case 0:
        pendingState = 19;
        break;
      case 1:
        achievementState = 0;
      }
    }
  }

  public void drawChengjiu() {
    canvas.drawUIbackground();
    switch (achievementState) {
    case 0:
      // The confirm button is hidden only when the highlighted achievement is both reached and
      // claimed.
      if (!ischengjiudacheng(achieveCursor + scrollRow)
          || !ischengjiujiangli(
              achieveCursor + scrollRow))
        canvas.drawYes();

      canvas.drawNo();
      canvas.drawUiFrame(201, 120, 0, LT);
      canvas.drawUiFrame(43, 120, 160, LT);
      canvas.drawUiFrame(206, 120, 40 + (achieveCursor << 4), LT);
      for (int i = 0; i < 8; i++) {
        canvas.drawcolorstring(achieveNames[scrollRow + i][0], 40,
            40 + (i << 4), LT, 16777215, 0);
        if (ischengjiudacheng(scrollRow + i)) {
          canvas.drawcolorstring("已达成", 200, 40 + (i << 4), RT,
              16777215, 0);
          // Module 386 marks achievements that are reached but not yet claimed.
          if (!ischengjiujiangli(scrollRow + i))
            canvas.drawUIModule(386, 140, 40 + (i << 4), RT, 0);

        } else
          canvas.drawcolorstring("未达成", 200, 40 + (i << 4), RT, 16732240,
              0);
      }
      drawSegmentedBar(13, 30, achieveCursor + scrollRow, achieveNames.length,
          126, 69, 2824986);
      scroll.drawscroll();
      // blinking hint
      if ((canvas.frameCounter % 20) < 15) {

        canvas.drawcolorstring("成就达成可领取奖励", 120, 312, HB, 16777215, 0);
      }
      break;
    case 1:
      if (ischengjiudacheng(achieveCursor + scrollRow)
          && !ischengjiujiangli(
              achieveCursor + scrollRow))
        canvas.drawYes();

      canvas.drawNo();

      drawcurrentreward("成就奖励");
    }
  }

  public void showchengjiu() {
    if (achieveNewFlag) {
      canvas.drawUiAction(1, achieveAnimStep, 120, 100, LT);
      // The achievement name is drawn only during steps 4 to 8 of the popup.
      if (achieveAnimStep > 3 && achieveAnimStep < 9) {

        canvas.drawcolorstring(achieveNames[achieveId][0], 120, 100 - 6,
            HT, 16777215, 0);
      }
      achieveAnimTicks++;
      // Even slots of uiActions[1] give how many calls each step stays on screen.
      // achieveAnimTicks counts calls to this method and wraps back to 0 at each step change.
      if (achieveAnimTicks == canvas.uiActions[1][achieveAnimStep << 1]) {
        achieveAnimTicks = 0;
        achieveAnimStep++;
        // The animation table holds two shorts per step, so the last step has been shown once
        // achieveAnimStep * 2 equals its length. The tip then resets and hides itself.
        if ((achieveAnimStep << 1) == canvas.uiActions[1].length) {
          achieveAnimStep = 0;
          achieveNewFlag = false;
        }

      }
    }
  }

  public void buyitem() {
    if (tipState >= 0) {
      // The shop opens only when menu bit 1 is open and mapId is below 86.
      if (isMenuOpened(1) && canvas.mapManager.mapId < 86) {
        switch (tipState) {
        case 0:
          canvas.sms.changeSmsstate(3);
          canvas.sms.changeUi(2);
          break;
        }
      }
      // tipState is cleared to -1 after each pass, whether or not the screen opened, so one
      // shortage triggers at most one attempt.
      tipState = -1;
    }
  }

  public void shuxingKeyProcess() {
    if (Control.IsKeyDown(KeyOK | KeyFire)) {
      // Command 6 is the activation prompt for a role that is not yet opened.
      if (commandOpen) {
        switch (commandId) {
        case 6:
          // activateItemIds are item ids counted from 79, and currencyBalances holds the player's count of each
          // such item. For example, item 80 reads currencyBalances[1]. The currencyBalances array has three entries, so only
          // ids 79 to 81 fit.
          if (currencyBalances[canvas.roleManager.activateItemIds[partyRoles[currentRole]]
              - 79] < canvas.roleManager.activateCosts[partyRoles[currentRole]]) {
            settishi(
                itemNames[79 + canvas.roleManager.roleTable[canvas.roleManager.roleIds[partyRoles[currentRole]]][5]][0]
                    + "不足。",
                1);
            tipState = 0;
          } else {
            // On success the role is opened, the currency is paid and statistic 16 counts one
            // activation.
            canvas.roleManager.openPlayer(partyRoles[currentRole]);
            addyuanqi((short) canvas.roleManager.activateItemIds[partyRoles[currentRole]],
                -canvas.roleManager.activateCosts[partyRoles[currentRole]]);
            checktongji((byte) 16, 1);
          }
          closeCommand();
          break;
        }
      } else {
        // Confirm on an opened role does nothing; only unopened roles get the prompt.
        if (!canvas.roleManager.isPlayerOpened(partyRoles[currentRole])) {
          setCommandStrs(canvas.formatword("确定激活此人物吗？", 220, 1));
          setCommand(6);
          return;
        }
      }

    } else if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
      if (!commandOpen) {
        currentRole--;
        if (currentRole < 0)
          currentRole = (byte) (partyRoles.length - 1);

        // Moving between roles refreshes the description in the scroller.
        setRoleinfo(canvas.roleManager.roleIds[partyRoles[currentRole]]);
      }

    } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
      if (!commandOpen) {
        currentRole++;
        if (currentRole > partyRoles.length - 1)
          currentRole = 0;

        setRoleinfo(canvas.roleManager.roleIds[partyRoles[currentRole]]);
      }

    } else if (Control.IsKeyDown(KeyCancel)) {
      if (commandOpen) {
        switch (commandId) {
        case 6:
          closeCommand();
          break;
        }
      } else {
        changeUi(1);
      }
    }
  }

  public void drawshuxing() {
    canvas.drawUIbackground();

    canvas.drawUiFrame(2, 120, 307, LT);
    canvas.drawNo();

    canvas.drawUiFrame(18, 120, 0, LT);
    canvas.drawUiFrame(27, 120, 160, LT);

    drawRoleHead(canvas.roleManager.roleAttributes, partyRoles[currentRole], 92);
    canvas.drawjiantou(2, 15, 73, RV);
    canvas.drawjiantou(3, 225, 73, LV);

    // Opened roles show attributes 2 to 6, 21 pixels apart from y 111, each as current and second
    // value; life and mana are already in the head panel.
    if (canvas.roleManager.isPlayerOpened(partyRoles[currentRole])) {
      canvas.drawUiFrame(195, 120, 160, LT);
      for (int i = 2; i < attrNames.length; i++) {
        int y = 111 + (i - 2) * 21;
        canvas.drawcolorstring(attrNames[i], 38, y, LT, 16777215, 5913657);
        switch (i) {
        case 2:
          canvas.drawshuxingnum(2, canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentPhysAttack[0],
              canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentPhysAttack[1], 70, y + 5, LT);
          break;
        case 3:
          canvas.drawshuxingnum(2, canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentMagicAttack[0],
              canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentMagicAttack[1], 70, y + 5, LT);
          break;
        case 4:
          canvas.drawshuxingnum(2, canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentCritRate[0],
              canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentCritRate[1], 70, y + 5, LT);
          break;
        case 5:
          canvas.drawshuxingnum(2, canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentPhysDefense[0],
              canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentPhysDefense[1], 70, y + 5, LT);
          break;
        case 6:
          canvas.drawshuxingnum(2, canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentMagicDefense[0],
              canvas.roleManager.roleAttributes[partyRoles[currentRole]].currentMagicDefense[1], 70, y + 5, LT);
          break;
        }
      }
      scroll.drawscroll();

    } else {
      // Unopened roles show the activation cost and the three balances.
      canvas.drawYes();
      canvas.drawString("未激活。", 120, 111, HT, 0xff0000);
      canvas.drawString("激活此人物需要消耗以下物品", 120, 131, HT, 0);
      drawItemicon(canvas.roleManager.activateItemIds[partyRoles[currentRole]], -1, 80, 151, false);
      canvas.drawnum(6, canvas.roleManager.activateCosts[partyRoles[currentRole]], 108, 175, LB);
      drawyuanqi(250);
    }
    drawCommand(0, 0);
  }

  public void zhuangbeiKeyProcess() {

    // The list is chosen by the selected equipment slot, not by role. equipSlot is used as the
    // slot index 0 to 2.
    short[][] list = null;

    switch (equipSlot) {
    case 0:
      list = weaponList;
      break;
    case 1:
      list = armorList;
      break;
    case 2:
      list = accessoryList;
      break;
    }
    if (Control.IsKeyDown(KeyOK | KeyFire)) {
      switch (equipState) {
      case 0:
        if (commandOpen) {
          switch (commandId) {
          case 0:
            // Command row 9 holds refine, change and back.
            switch (commandList[commandCursor]) {
            case 2:
              closeCommand();
              break;
            case 3:
              closeCommand();
              // Refining is allowed while the upgrade level is below 5.
              if (canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot][1] < 5) {
                initlianhua(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot], -1, 1);
                changeUi(10);
              } else
                settishi("已炼化到最高等级，无法继续炼化！", 0);

              break;
            case 11:
              closeCommand();
              initzhuangbeilistindex(canvas.roleManager.roleIds[partyRoles[currentRole]], equipSlot);
              if (candidateIndices.length != 0 && candidateIndices[listCursor + equipListOffset] != -1)
                showItemInfo(list[candidateIndices[listCursor + equipListOffset]]);

              else
                scroll.close();

              equipState = 1;
              break;
            }
          }

        } else {
          // An empty slot skips the command box and opens the candidate list directly.
          if (canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot][0] == -1) {
            initzhuangbeilistindex(canvas.roleManager.roleIds[partyRoles[currentRole]], equipSlot);
            if (candidateIndices.length != 0 && candidateIndices[listCursor + equipListOffset] != -1)
              showItemInfo(list[candidateIndices[listCursor + equipListOffset]]);

            else
              scroll.close();

            equipState = 1;
            break;
          }
          setCommand(0, 9);
        }
        break;
      case 1:
        if ((listCursor + equipListOffset) < candidateIndices.length) {
          // -1 entry unequips the slot
          if (candidateIndices[listCursor + equipListOffset] == -1) {
            canvas.roleManager.changeZhuangbei(partyRoles[currentRole], equipSlot,
                getzhuangbeidata((short) -1));
            canvas.loadGameState(GAMESTATE_UI, 2, 3);
            equipState = 0;
            break;
          }
          // attrBonus[itemId][20] is the required level. Equipping is refused below it.
          if (canvas.roleManager.roleAttributes[partyRoles[currentRole]].level < attrBonus[list[candidateIndices[listCursor + equipListOffset]][0]][20]) {
            settishi("角色未达到装备使用等级！", 0);
            break;
          }
          // The list row is handed to changeZhuangbei first; reduceZhuangBei then fills that same
          // row array with -1 and sorts the box.
          canvas.roleManager.changeZhuangbei(partyRoles[currentRole], equipSlot,
              list[candidateIndices[listCursor + equipListOffset]]);
          reduceZhuangBei(equipSlot, candidateIndices[listCursor + equipListOffset]);
          // The UI state is reloaded with arguments 2 and 3 after each change, and the screen
          // returns to slot view.
          canvas.loadGameState(GAMESTATE_UI, 2, 3);
          equipState = 0;
        }
        break;
      }
    } else if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
      switch (equipState) {
      case 0:
        if (commandOpen) {
          switch (commandId) {
          case 0:
            commandCursor--;
            if (commandCursor < 0)
              commandCursor = (byte) (commandList.length - 1);

          }

        } else {
          equipSlot--;
          // Up and down cycle the three slots with wrap and show the slot's equipment.
          if (equipSlot < 0)
            equipSlot = (byte) (iconPositions.length - 1);

          showItemInfo(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot]);
        }
        break;
      case 1:
        zhuangbeilistKeyProcess();
        if (candidateIndices.length != 0 && candidateIndices[listCursor + equipListOffset] != -1)
          showItemInfo(list[candidateIndices[listCursor + equipListOffset]]);

        else
          scroll.close();

        break;
      }
    } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
      switch (equipState) {
      case 0:
        if (commandOpen) {
          switch (commandId) {
          case 0:
            commandCursor++;
            if (commandCursor > commandList.length - 1)
              commandCursor = 0;

          }

        } else {
          equipSlot++;
          if (equipSlot > iconPositions.length - 1)
            equipSlot = 0;

          showItemInfo(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot]);
        }
        break;
      case 1:
        zhuangbeilistKeyProcess();
        if (candidateIndices.length != 0 && candidateIndices[listCursor + equipListOffset] != -1)
          showItemInfo(list[candidateIndices[listCursor + equipListOffset]]);

        else
          scroll.close();

        break;
      }
    } else if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
      switch (equipState) {
      case 0:
        if (!commandOpen) {
          // Left and right change role and keep the slot.
          currentRole--;
          if (currentRole < 0)
            currentRole = (byte) (partyRoles.length - 1);

          showItemInfo(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot]);
        }

        break;
      }
    } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
      switch (equipState) {
      case 0:
        if (!commandOpen) {
          currentRole++;
          if (currentRole > partyRoles.length - 1)
            currentRole = 0;

          showItemInfo(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot]);
        }

        break;
      }
    } else if (Control.IsKeyDown(KeyCancel)) {
      switch (equipState) {
      case 0:
        if (commandOpen) {
          switch (commandId) {
          case 0:
            closeCommand();
          }

        } else {
          changeUi(1);
        }
        break;
      case 1:
        // Cancel in the list returns to slot view and shows the equipped item again.
        equipState = 0;
        showItemInfo(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[equipSlot]);
        break;
      }
    }
  }

  public void drawZhuangbei() {
    canvas.drawUIbackground();

    canvas.drawUiFrame(2, 120, 307, LT);
    canvas.drawUiFrame(19, 120, 0, LT);
    canvas.drawYes();
    canvas.drawNo();
    switch (equipState) {
    case 0:
      canvas.drawUiFrame(28, 120, 140, LT);
      canvas.drawUiFrame(43, 120, 160, LT);
      drawRoleHead(canvas.roleManager.roleAttributes, partyRoles[currentRole], 92);
      canvas.drawjiantou(2, 15, 73, RV);
      canvas.drawjiantou(3, 225, 73, LV);
      drawRole(partyRoles[currentRole], 120, 170);
      // Each slot's icon shows its upgrade level, the slot name below it, and the highlight frame
      // on equipSlot.
      for (int i = 0; i < iconPositions.length; i++) {
        drawItemicon(canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[i][0],
            canvas.roleManager.roleAttributes[partyRoles[currentRole]].equipment[i][1],
            iconPositions[i][0],
            iconPositions[i][1], false);
        canvas.drawString(equipTypeNames[i],
            iconPositions[i][0] + 15,
            iconPositions[i][1] + 31,
            HT, 307888);
      }
      drawItemXuankuang(iconPositions[equipSlot][0],
          iconPositions[equipSlot][1] + 1);
      scroll.drawscroll();

      drawCommand(iconPositions[equipSlot][0],
          iconPositions[equipSlot][1]);
      break;
    case 1:
      drawzhuangbeilist();
      break;
    }
  }

  /**
   * Builds candidateIndices, the indices into the slot's item list that this role can use. Entries
   * with a negative item id are skipped. Each role index owns a fixed id range: weapons 0-7, 8-13,
   * 14-18 and 19-22, clothing 23-27 up to 38-42. Accessories fit every role. The first pass counts
   * matches so the second pass can fill an array of exact size.
   */
  public void initzhuangbeilistindex(byte index, byte kind) {
    // Reset first so an unknown kind leaves the list null.
    candidateIndices = null;
    short[][] list = null;
    switch (kind) {
    case 0:
      list = weaponList;
      break;
    case 1:
      list = armorList;
      break;
    case 2:
      list = accessoryList;
      break;
    }
    int count = 0;
    // First pass counts candidates so the array can be sized exactly.
    for (int i = 0; i < list.length; i++) {
      if (list[i][0] < 0)
        continue;
      switch (kind) {
      case 0:
        switch (index) {
        case 0:
          if (list[i][0] >= 0 && list[i][0] <= 7)
            count++;
          break;
        case 1:
          if (list[i][0] >= 8 && list[i][0] <= 13)
            count++;
          break;
        case 2:
          if (list[i][0] >= 14 && list[i][0] <= 18)
            count++;
          break;
        case 3:
          if (list[i][0] >= 19 && list[i][0] <= 22)
            count++;
          break;
        }
        break;
      case 1:
        switch (index) {
        case 0:
          if (list[i][0] >= 23 && list[i][0] <= 27)
            count++;
          break;
        case 1:
          if (list[i][0] >= 28 && list[i][0] <= 32)
            count++;
          break;
        case 2:
          if (list[i][0] >= 33 && list[i][0] <= 37)
            count++;
          break;
        case 3:
          if (list[i][0] >= 38 && list[i][0] <= 42)
            count++;
          break;
        }
        break;
      case 2:
        count++;
        break;
      }
    }
    int fillIndex = 0;
    // clothing and accessory lists start with an "unequip" entry (-1)
    switch (kind) {
    // Weapons have no unequip entry, because the weapon slot is never left empty from this list.
    case 0:
      candidateIndices = new byte[count];
      break;
    case 1:
      candidateIndices = new byte[count + 1];
      candidateIndices[fillIndex++] = -1;
      break;
    case 2:
      candidateIndices = new byte[count + 1];
      candidateIndices[fillIndex++] = -1;
      break;
    }
    for (int i = 0; i < list.length; i++) {
      if (list[i][0] < 0)
        continue;
      switch (kind) {
      case 0:
        // The second pass filters with getwuqiusername and getfangjuusername, which use the same
        // id ranges as the counting pass, so the counts agree.
        if (getwuqiusername(list[i]) != index)
          continue;
        break;
      case 1:
        if (getfangjuusername(list[i]) != index)
          continue;
        break;
      case 2:
        break;
      default:
        continue;
      }

      candidateIndices[fillIndex++] = (byte) i;
    }
    // The list window starts at the top on every rebuild.
    equipListOffset = 0;
    listCursor = 0;
  }

  public byte getwuqiusername(short[] weapon) {
    // Returns 0 to 3 for the four weapon id ranges and -1 for any other id.
    int index = -1;
    if (weapon[0] >= 0 && weapon[0] <= 7) {
      index = 0;
    } else if (weapon[0] >= 8 && weapon[0] <= 13) {
      index = 1;
    } else if (weapon[0] >= 14 && weapon[0] <= 18) {
      index = 2;
    } else if (weapon[0] >= 19 && weapon[0] <= 22) {
      index = 3;
    }
    return (byte) index;
  }

  public byte getfangjuusername(short[] armor) {
    // Returns 0 to 3 for armour ids 23 to 42 in blocks of five, -1 otherwise.
    int index = -1;
    if (armor[0] >= 23 && armor[0] <= 27) {
      index = 0;
    } else if (armor[0] >= 28 && armor[0] <= 32) {
      index = 1;
    } else if (armor[0] >= 33 && armor[0] <= 37) {
      index = 2;
    } else if (armor[0] >= 38 && armor[0] <= 42) {
      index = 3;
    }
    return (byte) index;
  }

  public void zhuangbeilistKeyProcess() {
    if (candidateIndices.length <= 0)
      return;
    // At most 4 rows are visible. visibleRows is the window height, smaller when the list is shorter.
    int visibleRows = candidateIndices.length < 4 ? candidateIndices.length : 4;
    // Example with 6 entries: the window offset runs 0 to 2, and up from the top wraps to offset 2
    // with the cursor on row 3.
    if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
      if (listCursor > 0) {
        listCursor--;
      } else {
        equipListOffset--;
        if (equipListOffset < 0) {
          equipListOffset = (byte) (candidateIndices.length - visibleRows);
          listCursor = (byte) (visibleRows - 1);
        }
      }
    } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
      if (listCursor < visibleRows - 1) {
        listCursor++;
      } else {
        equipListOffset++;
        if (equipListOffset > candidateIndices.length - visibleRows) {
          equipListOffset = 0;
          listCursor = 0;
        }
      }
    }
  }

  public void drawzhuangbeilist() {
    short[][] list = null;
    switch (equipSlot) {
    case 0:
      list = weaponList;
      break;
    case 1:
      list = armorList;
      break;
    case 2:
      list = accessoryList;
      break;
    }
    // Four rows, 35 pixels apart from y 40; -1 entries draw the unequip row.
    for (int i = 0; i < 4; i++) {
      if (equipListOffset + i < candidateIndices.length) {
        int y = 40 + i * 35;
        if (candidateIndices[equipListOffset + i] == -1) {
          canvas.drawUiFrame(41, 50, y, LT);
          canvas.drawcolorstring("卸下装备", 120, y + 30, HB, 16777215, 16711680);
        } else {
          drawItemicon(list[candidateIndices[equipListOffset + i]][0],
              list[candidateIndices[equipListOffset + i]][1], 50, y, true);
          // The name colour comes from colorPalette[1] at the item's level + 2.
          canvas.drawcolorstring(getzhuangbeiname(list[candidateIndices[equipListOffset + i]]),
              120, y + 30, HB,
              canvas.colorPalette[1][list[candidateIndices[equipListOffset + i]][1] + 2], 16777215);
        }
      }
    }
    if (listCursor + equipListOffset < candidateIndices.length) {
      drawItemXuankuang(50, 40 + listCursor * 35);

    }
    // The bar has one segment per candidate.
    drawSegmentedBar(25, 60, equipListOffset + listCursor, candidateIndices.length, 66, 45, 2824986);
    canvas.drawUiFrame(43, 120, 160, LT);
    scroll.drawscroll();
  }

  public String getzhuangbeiname(short[] item) {
    String name = itemNames[item[0]][0];
    // Example: an upgrade level of 2 prefixes "+2 " to the name.
    if (item[1] > 0)
      name = "+" + item[1] + " " + name;

    return name;
  }

  public void drawItemXuankuang(int xpos, int ypos) {
    // animated selection frame, advanced by the frame counter
    canvas.drawUiFrame(canvas.uiActions[0][((canvas.frameCounter % (canvas.uiActions[0].length >> 1)) << 1) + 1],
        xpos, ypos, LT);
  }

    public void bagKeyProcess() {
        // The grid, its size and the scroll bar follow the current tab: items, weapons, armour or
        // accessories.
        byte boxSize = 0;
        short[][] boxItems = null;
        switch (categoryIndex) {
            case 0:
                boxSize = this.itemBoxSize;
                boxItems = this.itemTable;
                break;
            case 1:
                boxSize = this.weaponBoxSize;
                boxItems = this.weaponList;
                break;
            case 2:
                boxSize = this.armorBoxSize;
                boxItems = this.armorList;
                break;
            case 3:
                boxSize = this.accessoryBoxSize;
                boxItems = this.accessoryList;
                break;
        }
        if (Control.IsKeyDown(KeyOK | KeyFire)) {
            switch (this.equipCategory) {
                case 0:
                    // Confirm on the tabs moves focus into the grid at slot 0.
                    this.equipCategory = 1;
                    this.bagCursor = 0;
                    // Indexing boxItems assumes categoryIndex is 0..3. Any other value leaves boxItems null,
                    // and this line would throw.
                    showItemInfo(boxItems[this.bagCursor]);
                    break;
                case 1:
                    if (this.commandOpen) {
                        switch (this.commandId) {
                            case 0:
                                switch (this.commandList[this.commandCursor]) {
                                    // Use opens the role list as command 1.
                                    case 0:
                                        setCommand(1);
                                        return;
                                    case 1:
                                        // Sell opens the quantity prompt, capped at the stack size
                                        // for items and at 1 for equipment.
                                        switch (this.categoryIndex) {
                                            case 0:
                                                setNeeditem(boxItems[this.bagCursor][0], 1, boxItems[this.bagCursor][1]);
                                                break;
                                            case 1:
                                                setNeeditem(boxItems[this.bagCursor][0], 1, 1);
                                                break;
                                            case 2:
                                                setNeeditem(boxItems[this.bagCursor][0], 1, 1);
                                                break;
                                            case 3:
                                                setNeeditem(boxItems[this.bagCursor][0], 1, 1);
                                                break;
                                        }
                                        setCommand(13);
                                        return;
                                    case 2:
                                        closeCommand();
                                        return;
                                    case 3:
                                        closeCommand();
                                        // Refine needs an upgrade level below 5; the slot index is
                                        // kept so its copies are not counted as materials.
                                        if (boxItems[this.bagCursor][1] < 5) {
                                            initlianhua(boxItems[this.bagCursor], this.bagCursor, 0);
                                            changeUi(10);
                                            return;
                                        } else {
                                            settishi("已炼化到最高等级，无法继续炼化！", 0);
                                            break;
                                        }
                                }
                                break;
                            case 1:
                                // The target role is partyRoles[listOffset + playerListCursor], which is
                                // the scroll offset plus the visible row. The same index selects
                                // both the role type and its attributes.
                                useItem(this.canvas.roleManager.roleTypes[this.partyRoles[this.listOffset + this.playerListCursor]], this.canvas.roleManager.roleAttributes[this.partyRoles[this.listOffset + this.playerListCursor]], boxItems[this.bagCursor][0], this.bagCursor);
                                // useResult is read after useItem. Values 0 and 1 show a message
                                // and leave the menu as it is. Value 2 also refreshes the item
                                // panel, because the slot contents may have changed. Any other
                                // value returns without a message.
                                if (this.useResult == 1) {
                                    settishi(this.useItemMessage, 0);
                                    break;
                                } else if (this.useResult == 0) {
                                    settishi(this.useItemMessage, 0);
                                    break;
                                } else if (this.useResult == 2) {
                                    settishi(this.useItemMessage, 2);
                                    showItemInfo(boxItems[this.bagCursor]);
                                    break;
                                } else {
                                    return;
                                }
                            case 13:
                                setCommandStrs(this.canvas.formatword("确定出售吗？", 220, 1));
                                setCommand(14);
                                break;
                            case 14:
                                // Pays the sell price from column 2 times the quantity in the
                                // item's currency, then removes the sold units.
                                addyuanqi((short) this.costTable[boxItems[this.bagCursor][0]][0], this.costTable[this.buttonCount][2] * this.buyMultiplier);
                                switch (this.categoryIndex) {
                                    case 0:
                                        reduceItem(this.bagCursor, boxItems[this.bagCursor][0], this.buyMultiplier);
                                        break;
                                    case 1:
                                        reduceWeapon(this.bagCursor);
                                        break;
                                    case 2:
                                        reduceFangju(this.bagCursor);
                                        break;
                                    case 3:
                                        reduceShipin(this.bagCursor);
                                        break;
                                }
                                setCommandStrs(this.canvas.formatword("已出售。", 220, 1));
                                setCommand(15);
                                // The slot is shown again after the box was sorted, so it may now
                                // hold a different item.
                                showItemInfo(boxItems[this.bagCursor]);
                                break;
                            case 15:
                                closeCommand();
                                return;
                            default:
                                return;
                        }
                    } else if (this.bagCursor < boxSize && this.bagCursor < boxItems.length && boxItems[this.bagCursor][0] >= 0) {
                        setCommand(0, this.itemTypes[boxItems[this.bagCursor][0]]);
                        break;
                    } else {
                        return;
                    }
                    break;
            }
        } else if (!Control.IsKeyDown(KeyUp) && !Control.IsKeyHold(KeyUp, 10)) {
            if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.equipCategory = 1;
                        this.bagCursor = 0;
                        showItemInfo(boxItems[this.bagCursor]);
                        break;
                    case 1:
                        if (this.commandOpen) {
                            switch (this.commandId) {
                                case 0:
                                    this.commandCursor = (byte) (this.commandCursor + 1);
                                    this.commandCursor = this.commandCursor > this.commandList.length - 1 ? (byte) 0 : this.commandCursor;
                                    return;
                                case 1:
                                    playerlistKeyProcess();
                                    return;
                                case 13:
                                    adjustNeededCount(1);
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            // Down moves one row of seven until the last row; with 28 slots the
                            // rows run 0 to 3.
                            if (this.bagCursor / 7 < boxSize / 7 - 1) {
                                this.bagCursor = (byte) (this.bagCursor + 7);
                                showItemInfo(boxItems[this.bagCursor]);
                                break;
                            } else {
                                return;
                            }
                        }
                }
            } else if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.categoryIndex = (byte) (this.categoryIndex - 1);
                        this.categoryIndex = this.categoryIndex < 0 ? (byte) (this.categoryNames.length - 1) : this.categoryIndex;
                        break;
                    case 1:
                        if (!this.commandOpen) {
                            if (this.bagCursor % 7 > 0) {
                                this.bagCursor = (byte) (this.bagCursor - 1);
                            } else {
                                // Left from the first column wraps to the end of the same row;
                                // example: slot 14 becomes 20.
                                this.bagCursor = (byte) (((this.bagCursor / 7) * 7) + 7 - 1);
                            }
                            showItemInfo(boxItems[this.bagCursor]);
                            break;
                        } else {
                            return;
                        }
                }
            } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.categoryIndex = (byte) (this.categoryIndex + 1);
                        this.categoryIndex = this.categoryIndex > this.categoryNames.length - 1 ? (byte) 0 : this.categoryIndex;
                        break;
                    case 1:
                        if (!this.commandOpen) {
                            if (this.bagCursor % 7 < 6) {
                                this.bagCursor = (byte) (this.bagCursor + 1);
                            } else {
                                // Right from the last column wraps to the start of the row;
                                // example: slot 20 becomes 14.
                                this.bagCursor = (byte) ((this.bagCursor / 7) * 7);
                            }
                            showItemInfo(boxItems[this.bagCursor]);
                            break;
                        } else {
                            return;
                        }
                }
            } else if (Control.IsKeyDown(KeyCancel)) {
                switch (this.equipCategory) {
                    case 0:
                        switch (this.homeTarget) {
                            case 0:
                                changeUi(1);
                                break;
                            case 1:
                                changeUi(18);
                                break;
                        }
                        break;
                    case 1:
                        if (this.commandOpen) {
                            switch (this.commandId) {
                                // Cancel steps the command chain back: role list to actions,
                                // quantity to actions, confirm to quantity, message closed.
                                case 0:
                                    closeCommand();
                                    break;
                                case 1:
                                    setCommand(0);
                                    break;
                                case 2:
                                    setCommand(1);
                                    break;
                                case 13:
                                    setCommand(0);
                                    break;
                                case 14:
                                    setCommand(13);
                                    break;
                                case 15:
                                    closeCommand();
                                    break;
                            }
                        } else {
                            this.equipCategory = 0;
                            break;
                        }
                        break;
                }
            }
        } else {
            switch (this.equipCategory) {
                case 0:
                    break;
                case 1:
                    if (this.commandOpen) {
                        switch (this.commandId) {
                            case 0:
                                this.commandCursor = (byte) (this.commandCursor - 1);
                                this.commandCursor = this.commandCursor < 0 ? (byte) (this.commandList.length - 1) : this.commandCursor;
                                return;
                            case 1:
                                playerlistKeyProcess();
                                return;
                            case 13:
                                adjustNeededCount(-1);
                                return;
                            default:
                                return;
                        }
                    } else {
                        // Up moves a row up; from the top row it returns focus to the tabs.
                        if (this.bagCursor / 7 > 0) {
                            this.bagCursor = (byte) (this.bagCursor - 7);
                            showItemInfo(boxItems[this.bagCursor]);
                            break;
                        } else {
                            this.equipCategory = 0;
                            break;
                        }
                    }
            }
        }
    }


    public void drawBag() {
        this.canvas.drawUIbackground();
        this.canvas.drawUiFrame(2, 120, 307, LT);
        this.canvas.drawYes();
        this.canvas.drawNo();
        this.canvas.drawUiFrame(20, 120, 0, LT);
        this.canvas.drawUiFrame(42, 120, 160, LT);
        this.canvas.drawUiFrame(43, 120, 160, LT);
        this.canvas.drawUiFrame(44, (this.categoryIndex * 40) + 52, 47, LT);
        for (int i = 0; i < this.categoryNames.length; i++) {
            this.canvas.drawString(this.categoryNames[i], (i * 40) + 52, 33, HT, 16771518);
        }
        // Keeps the cursor row inside four visible rows; example: row 5 makes row 2 the first
        // visible row. The 28-slot boxes have only four rows, so this stays 0.
        int firstRow = this.bagCursor / 7 < 4 ? 0 : (this.bagCursor / 7) - 4 + 1;
        byte boxSize = 0;
        short[][] boxItems = null;
        switch (this.categoryIndex) {
            case 0:
                boxSize = this.itemBoxSize;
                boxItems = this.itemTable;
                break;
            case 1:
                boxSize = this.weaponBoxSize;
                boxItems = this.weaponList;
                break;
            case 2:
                boxSize = this.armorBoxSize;
                boxItems = this.armorList;
                break;
            case 3:
                boxSize = this.accessoryBoxSize;
                boxItems = this.accessoryList;
                break;
        }
        // The grid is hidden while the role list covers it.
        if (!this.commandOpen || (this.commandId != 1 && this.commandId != 2)) {
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 7; column++) {
                    int slot = ((row + firstRow) * 7) + column;
                    if (slot < boxItems.length) {
                        drawItemicon(boxItems[slot][0], boxItems[slot][1], 24 + (column * 27), 46 + (row * 27), false);
                    }
                }
            }
        }
        // One bar segment per grid row, rounded up; 28 slots give 4.
        drawSegmentedBar(220, 46, this.bagCursor / 7, boxSize % 7 == 0 ? boxSize / 7 : (boxSize / 7) + 1, 66, 45, 2824986);
        drawyuanqi(156);
        switch (this.equipCategory) {
            case 0:
                // With the tabs focused the grid is covered by a translucent rectangle.
                this.canvas.drawARGBRect(-1442840576, 24, 46, 190, 110);
                return;
            case 1:
                // The selection box and the command menu are placed in view coordinates. The grid
                // row is reduced by firstRow, the first visible row.
                drawItemXuankuang(24 + ((this.bagCursor % 7) * 27), 46 + ((this.bagCursor / 7) - firstRow) * 27);
                this.scroll.drawscroll();
                drawCommand(24 + ((this.bagCursor % 7) * 27) + 15, 46 + (((this.bagCursor / 7) - firstRow) * 27) + 30);
                return;
        }
    }


    public void setCommandStrs(String[] commandOptions) {
        // The prompt lines are kept by reference and drawn by drawCommandStrs.
        this.commandStrings = commandOptions;
    }


    public void drawCommandStrs(int x, int y, int anchor, int color) {
        this.canvas.drawStringArry(this.commandStrings, x, y, anchor, 0, this.commandStrings.length, color, this.canvas.colorPalette);
    }

    /**
     * Opens a menu whose action list is the actionTargets row chosen by actionRow. The cursor always
     * resets to 0.
     */
    public void setCommand(int menuId, int actionRow) {
        // The action row picks which actionTargets entry becomes the command list.
        this.commandList = this.actionTargets[actionRow];
        this.commandId = (byte) menuId;
        this.commandCursor = 0;
        this.commandOpen = true;
    }

    public void setCommand(int menuId) {
        // Keeps the current commandList; used for prompts that list no actions.
        this.commandId = (byte) menuId;
        this.commandCursor = 0;
        this.commandOpen = true;
    }

    public void closeCommand() {
        // Only the open flag is cleared; commandId, the cursor and the list remain for the next
        // open.
        this.commandOpen = false;
    }

    public void drawCommand(int x, int y) {
        if (this.commandOpen) {
            switch (this.commandId) {
                // Command 0 lists the action labels, highlighting the cursor entry.
                case 0:
                    this.canvas.drawUiFrame(49, x, y, LT);
                    for (int i = 0; i < this.commandList.length; i++) {
                        this.canvas.drawString(this.actionLabels[this.commandList[i]], x, y + 12 + (i * 14), HT, this.commandCursor == i ? 12208715 : 4467752);
                    }
                    return;
                case 1:
                    drawplayerlist();
                    return;
                case 2:
                    drawplayerlist();
                    return;
                case 3:
                    // Prompts draw a frame with both buttons or, for 4, 12 and 15, a single
                    // button, then the prompt lines centred at y 110.
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 4:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 5:
                    this.canvas.drawUiFrame(218, 120, 160, LT);
                    drawqueshaocailiao(25, 75);
                    this.canvas.drawUiFrame(47, 28, 242, LT);
                    this.canvas.drawUiFrame(48, 212, 242, LT);
                    return;
                case 6:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 7:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 8:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 9:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 10:
                    this.canvas.drawCommandFrame(true, true);
                    // Commands 10 and 13 show the quantity prompt with the buy price column 1 or
                    // the sell price column 2.
                    drawNeededItem(50, 129, 1);
                    return;
                case 11:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 12:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 13:
                    this.canvas.drawCommandFrame(true, true);
                    drawNeededItem(50, 129, 2);
                    return;
                case 14:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                case 15:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, HT, 4467752);
                    return;
                default:
                    return;
            }
        }
    }


    public void drawname(byte roleType, int x, int y) {
        // The name box grows 12 pixels per character between two end caps, the second mirrored
        // with transform 2.
        this.canvas.drawUIModule(77, x, y, LB, 0);
        for (int i = 0; i < this.npcNames[roleType][0].length(); i++) {
            this.canvas.drawUIModule(78, x + 6 + (i * 12), y, LB, 0);
        }
        this.canvas.drawUIModule(77, x + 6 + (this.npcNames[roleType][0].length() * 12), y, LB, 2);
        this.canvas.drawString(this.npcNames[roleType][0], x + 6, y, LB, 16777215);
    }


    public void drawRoleHead(RoleAttribute[] roleAttributes, byte roleType, int y) {
        // roleType indexes roleAttributes, headFrames and roleTypes directly.
        RoleAttribute roleAttribute = roleAttributes[roleType];
        this.canvas.drawUiFrame(this.headFrames[roleType], 120, y, LT);
        this.canvas.drawUIModule(388 + this.canvas.roleManager.roleTable[this.canvas.roleManager.roleTypes[roleType]][5], 140, y - 37, LB, 0);
        this.canvas.drawUiFrame(17, 177, y - 3, LT);
        this.canvas.drawnum(3, roleAttribute.level, 200, y - 30, HV);
        this.canvas.drawnum(1, roleAttribute.currentLife[0], roleAttribute.life[0], 140, y - 28, HB);
        this.canvas.drawnum(1, roleAttribute.currentMana[0], roleAttribute.mana[0], 140, (y - 28) + 11, HB);
        this.canvas.drawnum(1, roleAttribute.exp, roleAttribute.needExp, 140, (y - 28) + 22, HB);
        // Three bars for life, mana and experience, each 11 pixels below the last.
        drawxuetiao(0, roleAttribute.currentLife[0], roleAttribute.life[0], 114, y - 27);
        drawxuetiao(1, roleAttribute.currentMana[0], roleAttribute.mana[0], 114, (y - 27) + 11);
        drawxuetiao(2, roleAttribute.exp, roleAttribute.needExp, 114, (y - 27) + 22);
        drawname(this.canvas.roleManager.roleTypes[roleType], 70, y - 37);
    }


    public void drawRoleSmallHead(byte roleType, int x, int y) {
        RoleAttribute roleAttribute = this.canvas.roleManager.roleAttributes[roleType];
        this.canvas.drawUiFrame(this.smallHeadFrames[roleType], x + 120, y, LT);
        this.canvas.drawUIModule(391 + this.canvas.roleManager.roleTable[this.canvas.roleManager.roleTypes[roleType]][5], x + 84, y - 28, LB, 0);
        this.canvas.drawnum(1, roleAttribute.currentLife[0], roleAttribute.life[0], x + 158, y - 28, HB);
        this.canvas.drawnum(1, roleAttribute.currentMana[0], roleAttribute.mana[0], x + 158, (y - 28) + 11, HB);
        this.canvas.drawnum(1, roleAttribute.exp, roleAttribute.needExp, x + 158, (y - 28) + 22, HB);
        drawxuetiao(0, roleAttribute.currentLife[0], roleAttribute.life[0], x + 132, y - 27);
        drawxuetiao(1, roleAttribute.currentMana[0], roleAttribute.mana[0], x + 132, (y - 27) + 11);
        drawxuetiao(2, roleAttribute.exp, roleAttribute.needExp, x + 132, (y - 27) + 22);
        drawname(this.canvas.roleManager.roleTypes[roleType], x + 25, y - 28);
        this.canvas.drawcolorstring(new StringBuffer().append("等级").append(roleAttribute.level).toString(), x + 25, y, LB, 15131136, 5519917);
    }


    public void playerlistKeyProcess() {
        // At most four roles are visible.
        int playerCount = this.partyRoles.length < 4 ? this.partyRoles.length : 4;
        if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
            if (this.playerListCursor > 0) {
                this.playerListCursor = (byte) (this.playerListCursor - 1);
                return;
            }
            this.listOffset = (byte) (this.listOffset - 1);
            if (this.listOffset < 0) {
                this.listOffset = (byte) (this.partyRoles.length - playerCount);
                this.playerListCursor = (byte) (playerCount - 1);
                return;
            }
            return;
        }
        if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
            if (this.playerListCursor < playerCount - 1) {
                this.playerListCursor = (byte) (this.playerListCursor + 1);
                return;
            }
            this.listOffset = (byte) (this.listOffset + 1);
            if (this.listOffset > this.partyRoles.length - playerCount) {
                this.listOffset = 0;
                this.playerListCursor = 0;
            }
        }
    }

    public void drawplayerlist() {
        this.canvas.drawUiFrame(50, 120, 160, LT);
        this.canvas.drawUiFrame(47, 23, 265, LT);
        this.canvas.drawUiFrame(48, 217, 265, LT);
        drawSegmentedBar(13, 90, this.listOffset + this.playerListCursor, this.partyRoles.length, 126, 69, 2824986);
        for (int i = 0; i < 4; i++) {
            int xOffset = 8;
            // The highlighted row is drawn 8 pixels further left than the others.
            if (i == this.playerListCursor) {
                xOffset = 0;
            }
            if (this.listOffset + i < this.partyRoles.length) {
                // -1 marks the rest entry, drawn with a separate frame and label.
                if (this.partyRoles[this.listOffset + i] != -1) {
                    drawRoleSmallHead(this.partyRoles[this.listOffset + i], xOffset, 100 + (i * 48));
                } else {
                    this.canvas.drawUiFrame(73, 120 + xOffset, 100 + (i * 48), LT);
                    this.canvas.drawcolorstring("休战", (120 + xOffset) - 30, (100 + (i * 48)) - 10, HB, 16777215, 0);
                }
            }
        }
        this.canvas.drawguangbiao(222, (100 + (this.playerListCursor * 48)) + 10);
    }

    public void initplayeropendindex(int mode) {
        int roleCount = 0;
        this.partyRoles = null;
        // Modes 0 and 1 check every role type and mode 2 only the first four; mode 1 adds a rest
        // entry at the front.
        switch (mode) {
            case 0:
            case 1:
                roleCount = this.canvas.roleManager.roleTypes.length;
                break;
            case 2:
                roleCount = 4;
                break;
        }
        byte openCount = 0;
        // First pass counts opened roles so the array can be sized exactly.
        for (byte roleIndex = 0; roleIndex < roleCount; roleIndex = (byte) (roleIndex + 1)) {
            if (this.canvas.roleManager.isPlayerOpened(roleIndex)) {
                openCount = (byte) (openCount + 1);
            }
        }
        byte offset = 0;
        switch (mode) {
            case 0:
                this.partyRoles = new byte[openCount];
                break;
            case 1:
                // 第一项为“休战”空位
                this.partyRoles = new byte[openCount + 1];
                this.partyRoles[0] = -1;
                offset = 1;
                break;
            case 2:
                this.partyRoles = new byte[openCount];
                break;
        }
        for (byte roleIndex = 0; roleIndex < roleCount; roleIndex = (byte) (roleIndex + 1)) {
            if (this.canvas.roleManager.isPlayerOpened(roleIndex)) {
                this.partyRoles[offset++] = roleIndex;
            }
        }
        // The player list window starts at the top.
        this.listOffset = 0;
        this.playerListCursor = 0;
    }


    public void initplayerappearedindex(int mode) {
        // Lists roles that have appeared, opened or not; mode 1 adds a rest entry at the front.
        // The list cursor is not reset here.
        this.partyRoles = null;
        byte appearedCount = 0;
        for (byte roleIndex = 0; roleIndex < this.canvas.roleManager.roleTypes.length; roleIndex = (byte) (roleIndex + 1)) {
            if (this.canvas.roleManager.isPlayerAppeared(roleIndex)) {
                appearedCount = (byte) (appearedCount + 1);
            }
        }
        byte offset = 0;
        switch (mode) {
            case 0:
                this.partyRoles = new byte[appearedCount];
                break;
            case 1:
                this.partyRoles = new byte[appearedCount + 1];
                this.partyRoles[0] = -1;
                offset = 1;
                break;
        }
        for (byte roleIndex = 0; roleIndex < this.canvas.roleManager.roleTypes.length; roleIndex = (byte) (roleIndex + 1)) {
            if (this.canvas.roleManager.isPlayerAppeared(roleIndex)) {
                this.partyRoles[offset++] = roleIndex;
            }
        }
    }

    public void duiwuKeyProcess() {
        if (Control.IsKeyDown(KeyOK | KeyFire)) {
            if (this.commandOpen) {
                switch (this.commandId) {
                    case 1:
                        // The result of getplayerusestate decides the action: 0 close, 1 swap
                        // slots, 2 dead, 3 clear slot 1, 4 not opened, 5 no usable companion, -1
                        // place the role.
                        int usestate = getplayerusestate(this.selectedRole, this.partyRoles[this.listOffset + this.playerListCursor]);
                        if (usestate == 0) {
                            closeCommand();
                            return;
                        }
                        if (usestate == 1) {
                            this.canvas.roleManager.swapplayer();
                            closeCommand();
                            return;
                        }
                        if (usestate == 2) {
                            settishi("该角色已死亡。", 0);
                            return;
                        }
                        if (usestate == 3) {
                            // Choosing the rest entry removes the companion by setting slot 1 to
                            // -1.
                            this.canvas.roleManager.changeFightPlayer(this.selectedRole, (byte) -1);
                            this.canvas.loadGameState(GAMESTATE_UI, 2, 2);
                            closeCommand();
                            return;
                        }
                        if (usestate == 4) {
                            settishi("角色未激活，请在$7人物菜单$0中激活。", 0);
                            return;
                        }
                        if (usestate == 5) {
                            settishi("该角色已参战。", 0);
                            closeCommand();
                            return;
                        } else {
                            this.canvas.roleManager.changeFightPlayer(this.selectedRole, this.canvas.roleManager.roleTypes[this.partyRoles[this.listOffset + this.playerListCursor]]);
                            this.canvas.loadGameState(GAMESTATE_UI, 2, 2);
                            closeCommand();
                            return;
                        }
                    default:
                        return;
                }
            } else {
                this.playerListCursor = 0;
                this.listOffset = 0;
                // Slot 0 lists roles without a rest entry; slot 1 lists them with one so the
                // companion can be removed.
                switch (this.selectedRole) {
                    case 0:
                        initplayerappearedindex(0);
                        break;
                    case 1:
                        initplayerappearedindex(1);
                        break;
                }
                setCommand(1);
                return;
            }
        }
        if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
            if (this.commandOpen) {
                switch (this.commandId) {
                    case 0:
                        this.commandCursor = (byte) (this.commandCursor - 1);
                        this.commandCursor = this.commandCursor < 0 ? (byte) (this.commandList.length - 1) : this.commandCursor;
                        return;
                    case 1:
                        playerlistKeyProcess();
                        return;
                    default:
                        return;
                }
            } else {
                this.selectedRole = (byte) (this.selectedRole - 1);
                // Up and down cycle through the fight slots with wrap.
                this.selectedRole = this.selectedRole < 0 ? (byte) (this.canvas.roleManager.fightRoles.length - 1) : this.selectedRole;
                return;
            }
        }
        if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
            if (this.commandOpen) {
                switch (this.commandId) {
                    case 0:
                        this.commandCursor = (byte) (this.commandCursor + 1);
                        this.commandCursor = this.commandCursor > this.commandList.length - 1 ? (byte) 0 : this.commandCursor;
                        return;
                    case 1:
                        playerlistKeyProcess();
                        return;
                    default:
                        return;
                }
            } else {
                this.selectedRole = (byte) (this.selectedRole + 1);
                this.selectedRole = this.selectedRole > this.canvas.roleManager.fightRoles.length - 1 ? (byte) 0 : this.selectedRole;
                return;
            }
        }
        if (Control.IsKeyDown(KeyCancel)) {
            if (!this.commandOpen) {
                changeUi(1);
                return;
            }
            switch (this.commandId) {
                case 1:
                    closeCommand();
                    return;
                case 2:
                    setCommand(1);
                    return;
                default:
                    return;
            }
        }
    }

    public void drawDuiwu() {
        this.canvas.drawUIbackground();
        this.canvas.drawUiFrame(2, 120, 307, LT);
        this.canvas.drawYes();
        this.canvas.drawNo();
        this.canvas.drawUiFrame(21, 120, 0, LT);
        // The highlight frame follows selectedRole, 90 pixels per slot.
        this.canvas.drawUiFrame(70, 120, 120 + (90 * this.selectedRole), LT);
        if (!this.commandOpen || (this.commandId != 1 && this.commandId != 2)) {
            for (int i = 0; i < this.canvas.roleManager.fightRoles.length; i++) {
                // An empty slot shows a placeholder and the level frame; a used slot shows the
                // full head.
                if (this.canvas.roleManager.fightRoles[i] == -1) {
                    this.canvas.drawUiFrame(72, 120, 120 + (i * 90), LT);
                    this.canvas.drawUiFrame(17, 177, (120 + (i * 90)) - 3, LT);
                } else {
                    drawRoleHead(this.canvas.roleManager.roleAttributes, this.canvas.roleManager.roleIndexByType[this.canvas.roleManager.fightRoles[i]], 120 + (i * 90));
                }
                this.canvas.drawUiFrame(71, 120, 120 + (i * 90), LT);
                this.canvas.drawcolorstring(this.targetNames[i], 120, (120 + (i * 90)) - 78, HT, 16777215, 14221312);
            }
        }
        this.canvas.drawcolorstring("玩家和同伴都可更换角色。", 120, 220, HT, 16777215, 0);
        drawCommand(120, (120 + (90 * this.selectedRole)) - 50);
    }

		/**根据传入的人物位置信息返回人物的状态值**/
			public int getplayerusestate(byte fightSlot, byte roleIndex) {
				// -1 means the role can be placed in the slot; the other codes are listed where
				// duiwuKeyProcess reads them.
				byte useState = -1;

				//装备者的罩位置为-1，未开启人和死人都不能为其装备
				if (roleIndex == -1) {
					useState=3;
				} else {
					byte roleType = canvas.roleManager.roleTypes[ roleIndex];
					if (!canvas.roleManager.isPlayerOpened(roleIndex)) {
						useState=4;
					//如果角色没有死亡
					} else if (!canvas.roleManager.isNoLife(canvas.roleManager.roleAttributes[canvas.roleManager.roleIndexByType[roleType]])) {
						//如果装备者不是被装备者
						if (!(canvas.roleManager.fightRoles[fightSlot]== roleType)) {
				        //直到找到是自己，或者找了一圈循环在家装备着的人物。
							for (int i = 0; i < canvas.roleManager.fightRoles.length; i++) {
				        		// The role already in the other slot gives 1 (swap), unless the
				        		// companion slot is being changed and is empty or dead, which
				        		// gives 5.
				        		if (i!=fightSlot&& canvas.roleManager.fightRoles[i]== roleType) {
				        			useState=1;
				        			//这里判断装备者是不是辅助，死了和死是两回事，不能混用,辅助不能为死人装备。
				        			if (fightSlot==1&&( canvas.roleManager.fightRoles[fightSlot]==-1 ||canvas.roleManager.players[fightSlot].isNoLife()) ) {
				        				useState=5;
									}
									break;
				        			
				        		}
				        	}
					    //返回我为自己
						}else {
							useState=0;
						}
					} else {
						useState=2;
					}
				}
				return useState;
			}
	
	

	/** 天赋界面的按键处理 **/
	public void tianfuKeyProcess() {
				if(Control.IsKeyDown(KeyOK | KeyFire)){
					if(!commandOpen){
						// Confirm on the header enters the grid at talent 0.
						switch (optionIndex) {
						case 0:
							optionIndex=1;
							cursorIndex = 0;
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							talentScroll = 0;
							break;
						case 1:
							// An upgrade needs the role level from column 25, the prerequisite
							// talent from column 1 at the level from column 2, a level below the
							// maximum and enough currency.
							if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].level>=tianfuData[partyRoles[currentRole]][cursorIndex][25]){
								if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[tianfuData[partyRoles[currentRole]][cursorIndex][1]]>=tianfuData[partyRoles[currentRole]][cursorIndex][2]){
									if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[cursorIndex]!=tianfuData[partyRoles[currentRole]][cursorIndex][0]){
										// The role's currency is currencyBalances[k], where k is
										// roleTable[type][5]; its item id is 79 + k, which is
										// what addyuanqi and itemNames expect.
										if(currencyBalances[canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]]>=tianfuData[partyRoles[currentRole]][cursorIndex][10]){
												addyuanqi((short) (79+canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]), -tianfuData[partyRoles[currentRole]][cursorIndex][10]);
												// settianfu raises the talent and opens any skills
												// it unlocks before the description refreshes.
												settianfu(partyRoles[currentRole]);
												// Passing talentInfoDelay keeps the current delay, so
												// the info bar does not go through its five-frame
												// wait again after an upgrade.
												setTianfuinfo(partyRoles[currentRole], cursorIndex,talentInfoDelay);
										}else{
											settishi("需要"+itemNames[79+canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]][0]+tianfuData[partyRoles[currentRole]][cursorIndex][10] + "。",1);
											tipState =0;
										}
									}else{
										settishi("已升至最高等级。", 0);
									}
								}else{
									settishi("需要" + tianfuData[partyRoles[currentRole]][cursorIndex][2] + "级 " +taskNames[partyRoles[currentRole]][tianfuData[partyRoles[currentRole]][cursorIndex][1]][0]+" 天赋。", 0);
								}
							} else{
								settishi("角色需要"+tianfuData[partyRoles[currentRole]][cursorIndex][25]+"级。",0);
							}
							break;
						}
					}
				} else if(Control.IsKeyDown(KeyUp)||Control.IsKeyHold(KeyUp, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							break;
						case 1:
							// Up on a talent in row 0 leaves the grid; otherwise column 5 gives
							// the talent above.
							if(tianfuData[partyRoles[currentRole]][cursorIndex][3]==0){
								optionIndex = 0;
							}else{
								cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][5];
								setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							}
							break;
						}
					}
				} else if(Control.IsKeyDown(KeyDown)||Control.IsKeyHold(KeyDown, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							optionIndex=1;
							cursorIndex = 0;
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							talentScroll = 0;
							break;
						case 1:
							// Down, left and right follow columns 6, 7 and 8, so the layout is
							// defined by the table, not by the grid shape.
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][6];
							setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							break;
						}
					}
				}  else if(Control.IsKeyDown(KeyLeft)||Control.IsKeyHold(KeyLeft, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							// On the header, left and right change role and reset the talent and
							// scroll.
							currentRole = (byte) (--currentRole<0?partyRoles.length-1:currentRole);
							cursorIndex = 0;
							talentScroll = 0;

							break;
						case 1:
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][7];
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							break;
						}
					}
				} else if(Control.IsKeyDown(KeyRight)||Control.IsKeyHold(KeyRight, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							currentRole= (byte) (++currentRole>partyRoles.length-1?0:currentRole);
							cursorIndex = 0;
							talentScroll = 0;
							break;
						case 1:
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][8];
							setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							break;
						}
					}
				} else if(Control.IsKeyDown(KeyCancel)){
					switch (optionIndex) {
					case 0:
						switch (menuIndex) {
						case 0:
							changeUi(14);
							break;
						case 1:
							canvas.changeGameState(canvas.lastGameState);
							break;

						}		
						break;
					
					case 1:
						// Cancel in the grid returns to the header.
						optionIndex = 0;

						break;
					}
				}
		}

	public void drawTianfu() {

		canvas.drawUIbackground();

		canvas.drawYes();

		canvas.drawNo();

		// 绘制货币
		canvas.drawUiFrame(22, 120, 0, LT);
		drawyuanqi((short) (79+canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]), 80, 290);
		drawRoleHead(canvas.roleManager.roleAttributes, partyRoles[currentRole], 92);

		canvas.drawUiFrame(76, 120, 160, LT);
		// The target scroll keeps the selected row at most two rows below the top; example: row 5
		// gives 144 pixels.
		int targetScroll = (tianfuData[partyRoles[currentRole]][cursorIndex][3]-2)*48;
		targetScroll=targetScroll<0?0:targetScroll;
		// talentScroll moves 12 px per frame toward the target and is clamped so it never passes
		// it; a 96 px move takes 8 frames.
		if(talentScroll<targetScroll){
			talentScroll+=12;
			talentScroll=talentScroll>targetScroll?targetScroll:talentScroll;
		}else if(talentScroll>targetScroll){
			talentScroll-=12;
			talentScroll=talentScroll<targetScroll?targetScroll:talentScroll;
		}

		int cx=canvas.graphics.getClipX();
		int cy=canvas.graphics.getClipY();
		int cw=canvas.graphics.getClipWidth();
		int ch=canvas.graphics.getClipHeight();
		// Grid drawing is clipped to the talent panel and the clip is restored before the info
		// bar.
		canvas.graphics.clipRect(36, 100, 230, 189);
		drawSegmentedBar(214, 100,tianfuData[partyRoles[currentRole]][cursorIndex][3], talentRowCounts[partyRoles[currentRole]], 78, 77, 16760888);
		canvas.drawUiFrame(78+partyRoles[currentRole],41,105-talentScroll, LT);
		for(int i=0;i<canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels.length;i++){
			// -128 marks a talent that does not exist for this role.
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i]==-128){
				continue;
			}
			int x=41+ (tianfuData[partyRoles[currentRole]][i][4])*42;
			int y=105+ (tianfuData[partyRoles[currentRole]][i][3])*48-talentScroll;
			canvas.drawnum(1, canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i], tianfuData[partyRoles[currentRole]][i][0], x+15, y+35, HB);
			// The lock overlay shows when the level or the prerequisite is short, or when currency
			// is short and the talent is not maxed.
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].level<tianfuData[partyRoles[currentRole]][i][25]||canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[tianfuData[partyRoles[currentRole]][i][1]]<tianfuData[partyRoles[currentRole]][i][2]||
					(currencyBalances[canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]]<tianfuData[partyRoles[currentRole]][i][10])&&canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i]<tianfuData[partyRoles[currentRole]][i][0])
				canvas.drawUIModule(395, x , y, 0, 0);
		}
		switch (optionIndex) {
		case 0:
			canvas.graphics.setClip(cx, cy, cw, ch);
			canvas.drawjiantou(2, 15, 73, RV);
			canvas.drawjiantou(3, 225, 73, LV);
			break;
		case 1:
			drawItemXuankuang(41 + (tianfuData[partyRoles[currentRole]][cursorIndex][4] * 42),
					105 + (tianfuData[partyRoles[currentRole]][cursorIndex][3]) * 48-talentScroll);
			canvas.graphics.setClip(cx, cy, cw, ch);

			// 绘制天赋名字信息
			if (talentInfoDelay < 5) {
				talentInfoDelay++;
			} else {
				canvas.drawARGBRect(0xaa442c28, 0, 238, 240, 60);
				// Colour markers turn the level and cost red when the role falls short.
				String info = "$9" + taskNames[partyRoles[currentRole]][cursorIndex][0];
				info += canvas.roleManager.roleAttributes[partyRoles[currentRole]].level < tianfuData[partyRoles[currentRole]][cursorIndex][25] ? "$7" : "$9";
				info += "  等级：" + tianfuData[partyRoles[currentRole]][cursorIndex][25] + "$9";
				info += (currencyBalances[canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]] < tianfuData[partyRoles[currentRole]][cursorIndex][10]?"$7":"$9") + "  需要"+itemNames[79+canvas.roleManager.roleTable[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]][0]+"：" + tianfuData[partyRoles[currentRole]][cursorIndex][10] + "$9";
				canvas.drawString(info, 10, 242, LT, canvas.colorPalette,0,0xffffffff,0xff000000);
				scroll.drawscroll(canvas.colorPalette);
			}
			break;
		default:
			break;
		}
	}

	/** 主角天赋和绝技说明 **/
	/**
	 * 根据传入的天赋描述和等级来格式化天赋说明
	 * 
	 * @param letter
	 * @param roleid
	 * @param index
	 * @param level
	 * @return
	 */
	public String getString(char letter, int roleid, int index, int level) {
		String text = "";
		// A level of 0 counts as 1, so level 0 descriptions show first-level values.
		level = level == 0 ? 1 : level;
		switch (letter) {
		case 'A':
			text += tianfuData[roleid][index][12];
			break;
		case 'B':
			text += tianfuData[roleid][index][14];
			break;
		case 'C':
			text += tianfuData[roleid][index][15];
			break;
		case 'D':
			text += tianfuData[roleid][index][16] / 10;
			break;

		case 'a':
			// Lowercase letters scale the value by level; example: column 14 = 3 at level 4 gives
			// "12". 'd' divides by 10 after scaling: 25 at level 3 gives 7.
			text += tianfuData[roleid][index][12] * level;
			break;
		case 'b':
			text += tianfuData[roleid][index][14] * level;

			break;
		case 'c':
			text += tianfuData[roleid][index][15] * level;
			break;
		case 'd':
			text += tianfuData[roleid][index][16] * level / 10;
			break;
		}
		return text;
	}

	/**
	 * 设置主角天赋信息
	 * 
	 * @param roleid
	 *            天赋属于的人物
	 * @param tianfuid
	 *            天赋id
	 * @param startTick
	 *            信息显示前的计数初值
	 */
	public void setTianfuinfo(int roleid, int tianfuid, int startTick) {
		talentInfoDelay = startTick;
		// The scroller lists the current level's values, plus the next level's when the talent is
		// between 1 and one below the maximum.
		byte nowlevel = canvas.roleManager.roleAttributes[roleid].talentLevels[tianfuid];
		short topLevel = tianfuData[roleid][tianfuid][0];
		scroll.close();
		StringBuffer info = new StringBuffer();

		String description = taskNames[roleid][tianfuid][1];

		formatword(info, description, roleid, tianfuid, nowlevel);
		// 等级下一级
		if (nowlevel > 0 && nowlevel < topLevel) {
			info.append("|$9下一等级$0|");
			formatword(info, description, roleid, tianfuid, nowlevel+1);
		}
		scroll.setscroll(info.toString(), 10, 256, 10, 270, 220, 28, -1, 1, LT);

	}

	/** 把描述中的 #X 占位符替换为对应的天赋数值 **/
	public void formatword(StringBuffer info, String description, int roleid, int tianfuid, int nowlevel) {
		int start = 0;
		// Each '#' must be followed by one letter; the pair is replaced by getString's value.
		// Example: "#a" with column 12 = 5 at level 2 becomes "10".
		int end = description.indexOf('#', 0);
		while (end >= 0) {
			info.append(description.substring(start, end));
			char ch = description.charAt(end + 1);
			info.append(getString(ch, roleid, tianfuid, nowlevel));
			start = end + 2;
			end = description.indexOf('#', start);
		}
		info.append(description.substring(start));
	}
	/**
	 * 设置主角技能信息
	 * 
	 * @param roleid
	 *            技能属于的人物
	 * @param jinengid
	 *            技能id
	 */
	public void setJinenginfo(int roleid, int jinengid) {
		scroll.close();
		if (jinengid == -1) {
			return;
		}
		byte currlevel = 0;
		// A skill with no linked talent counts as level 0.
		if (dataTable[roleid][jinengid][0] == -1) {
			currlevel = 0;
		} else {
			currlevel = canvas.roleManager.roleAttributes[roleid].talentLevels[dataTable[roleid][jinengid][0]];
		}
		StringBuffer info = new StringBuffer();
		
		
		info.append(jinengInfo[roleid][jinengid][1]) ;
		// The cost line uses getneedfali with column 4 and the skill level.
		info.append( "消耗气力" + canvas.roleManager.getneedfali(dataTable[roleid][jinengid][4], currlevel) + "点。");
		scroll.setscroll(info.toString(), 10, 249, 10, 277, 220, 28, -2, 1, LT);
	}

	public void settianfu(int roleid){
		String tip="学会技能";
		boolean learned=false;
		// After the talent rises, every skill from index 1 whose linked talent now has a level
		// above 0 is opened and named in one hint.
		canvas.roleManager.roleAttributes[roleid].addtianfulevel(cursorIndex,tianfuData[roleid][cursorIndex]);
		for(byte j= 1;j<dataTable[roleid].length;j++){
			if(!canvas.roleManager.roleAttributes[roleid].isjinengopend(j)&&dataTable[roleid][j][0]>=0&&canvas.roleManager.roleAttributes[roleid].talentLevels[dataTable[roleid][j][0]]>0){
				canvas.roleManager.roleAttributes[roleid].openjineng(j);
				tip += "【"+jinengInfo[roleid][j][0]+ "】";
				learned=true;
			}
		}
		tip+= "。";
		if(learned)
			settishi(tip,0);
	}
	
	public void addZhuangBei(byte application, short[] zubei) {

		// An empty record is ignored, so unequipping adds nothing to the bag.
		if (zubei[0] == -1) {
			return;
		}

		switch (application) {
		case 0:
			addWeapon(zubei);
			break;
		case 1:
			addFangju(zubei);
			break;
		case 2:
			addShipin(zubei);
			break;
		}
	}

	/** 按装备类型移除装备 **/
	public void reduceZhuangBei(byte application, byte id) {
		switch (application) {
		case 0:
			reduceWeapon(id);
			break;
		case 1:
			reduceFangju(id);
			break;
		case 2:
			reduceShipin(id);
			break;
		}
	}

	public void addyuanqi(short itemId, int number) {

		// Item ids start at 79, so ids 79 to 81 map to currencyBalances 0 to 2. The total is clamped to
		// 0..99999999, and stat id counterIndex+5 is updated with the clamped value.
		int counterIndex = itemId - 79;
		currencyBalances[counterIndex] += number;
		currencyBalances[counterIndex] = currencyBalances[counterIndex] < 0 ? 0 : currencyBalances[counterIndex];
		currencyBalances[counterIndex] = currencyBalances[counterIndex] > 99999999 ? 99999999 : currencyBalances[counterIndex];
		checktongji((byte)(counterIndex+5), currencyBalances[counterIndex]);
	}

	public void drawyuanqi(int y) {
		// Three currency icons, 70 pixels apart, each with its balance.
		for(int i=0;i<currencyBalances.length;i++){
			drawItemicon(i+79, -1, 10+i*70, y, false);
			canvas. drawnum(6,currencyBalances[i], 10+i*70 +28, y+24, LB);
		}
	}
	public void drawyuanqi(short itemid,int x,int y) {
		drawItemicon(itemid, -1, x, y, false);
		canvas. drawnum(6,currencyBalances[itemid-79], x +28, y+24, LB);
	}


	public void jinengKeyProcess() {
		byte previousIndex = skillCursor;

		if(Control.IsKeyDown(KeyOK | KeyFire)){

			if(commandOpen){
				switch (commandId) {
				case 0:
					//声明绑定
					canvas.roleManager.roleAttributes[partyRoles[currentRole]].setkeybox(commandCursor, keyboxSlots[partyRoles[currentRole]][skillCursor]);
					closeCommand();
					break;
				}
				return;
			}
			switch (skillFocus ) {
			case 0:
				// The grid is entered only when the role's first key slot holds a skill.
				if(keyboxSlots[partyRoles[currentRole]][0]>=0){
					skillFocus = 1;
					skillCursor = 0;

					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][skillCursor]);
				}
				break;

			case 1:
				// Only learned skills can be bound.
				if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].isjinengopend(keyboxSlots[partyRoles[currentRole]][skillCursor])){
					setCommand(0, 6);
				}else{
					settishi("技能未学会。",0);
				}
				break;
			}
		}else if(Control.IsKeyDown(KeyUp)||Control.IsKeyHold(KeyUp, 10)){

			if(commandOpen){

				switch (commandId) {
				case 0:
					commandCursor=(byte) (--commandCursor<0?commandList.length-1:commandCursor);
					break;
				}
				return;
			}
			switch (skillFocus) {
			case 0:
				break;
			case 1:
				// Up from the top row returns to the header.
				if(skillCursor / 2  == 0){
					skillFocus = 0;
				}
				else{
					skillCursor -= 2;
				}
				setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][skillCursor]);
				break;
			}
		}else if(Control.IsKeyDown(KeyDown)||Control.IsKeyHold(KeyDown, 10)){

			if(commandOpen){

				switch (commandId) {
				case 0:
					commandCursor=(byte) (++commandCursor>commandList.length-1?0:commandCursor);
					break;
				}
				return;
			}
			switch (skillFocus) {
			case 0:
				if(keyboxSlots[partyRoles[currentRole]][0]>=0){
					skillFocus = 1;
					skillCursor = 0;
				}else{
					return;
				}
				break;
			case 1:
				// Down moves two cells, one row, unless that passes the end; a move onto a -1 cell
				// is undone.
				skillCursor =(byte) (skillCursor+ 2 > keyboxSlots[partyRoles[currentRole]].length-1?skillCursor:skillCursor+2);
				if(keyboxSlots[partyRoles[currentRole]][skillCursor]==-1){
					skillCursor=previousIndex;
				}
				break;
			default:
				return;
			}
			setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][skillCursor]);

		}
		else if(Control.IsKeyDown(KeyLeft)||Control.IsKeyHold(KeyLeft, 10)){

			switch (skillFocus ) {
			case 0:
				currentRole=(byte) (--currentRole<0?partyRoles.length-1:currentRole);
				cursorIndex = 0;

				break;
			case 1:
				if(!commandOpen ){
					if(skillCursor%2 >0){
						skillCursor--;
					}
					else{
						// Left from the left column wraps to the right cell of the same row, and
						// right wraps back; landing on -1 restores the old cell.
						skillCursor =(byte) ((skillCursor/2<<1)+2-1);
					}
					if(keyboxSlots[partyRoles[currentRole]][skillCursor]==-1){
						skillCursor=previousIndex;
					}
					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][skillCursor]);
				}
				break;
			}

		} else if(Control.IsKeyDown(KeyRight)||Control.IsKeyHold(KeyRight, 10)){

			switch (skillFocus ) {
			case 0:
				currentRole= (byte) (++currentRole>partyRoles.length-1?0:currentRole);
				cursorIndex = 0;

				break;
			case 1:
				if(!commandOpen ){
					if(skillCursor%2 <=0){
						skillCursor++;
					}
					else{
						skillCursor =(byte) (skillCursor/2 << 1);
					}
					if(keyboxSlots[partyRoles[currentRole]][skillCursor]==-1){
						skillCursor=previousIndex;
					}
					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][skillCursor]);
				}
				break;
			}
		}
		else if(Control.IsKeyDown(KeyCancel)){
			if(commandOpen){

				switch (commandId) {
				case 0:
					closeCommand();
					break;
				}
				return;
			}
			switch (skillFocus ) {
			case 0:
				changeUi(14);
				break;
			case 1:
				skillFocus = 0;
				break;
			}
		}
	}

	public void drawjineng() {
		canvas.drawUIbackground();
		canvas.drawUiFrame(2, 120, 307, LT);
		canvas.drawYes();
		canvas.drawNo();
		canvas.drawUiFrame(135, 120, 0, LT);
		drawRoleHead(canvas.roleManager.roleAttributes,partyRoles[currentRole], 92);

		canvas.drawUiFrame(76, 120, 160, LT);

		int x = 0,y = 0;
		for(byte i = 0;i<keyboxSlots[partyRoles[currentRole]].length;i++){
			if(keyboxSlots[partyRoles[currentRole]][i]>=0){
				// Skills sit in two columns 100 pixels apart and rows 40 pixels apart from (30,
				// 110); the lock overlay marks unlearned ones.
				x=30+(i%2)*100;
				y=110+(i/2)*40;
				drawjinengicon(dataTable[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][i]][3],x,y,0,0);
				if(!canvas.roleManager.roleAttributes[partyRoles[currentRole]].isjinengopend(keyboxSlots[partyRoles[currentRole]][i])){
					canvas.drawUIModule(395, x, y,0,0);
				}
				canvas.drawString(jinengInfo[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][i]][0],
						x+40,y+10,LT,0xffffff);
			}
		}

		for(int i=0;i<canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox.length;i++){
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]==-128){
				continue;
			}
			// Skill id k is drawn at cell k - 1, so each bound key hint sits on its skill's icon.
			x=30+((canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]-1)%2)*100;
			y=110+((canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]-1)/2)*40;

			drawjinegKey(i, x+28, y+28,RB);

		}
		switch(skillFocus){
		case 0:
			canvas.drawjiantou(2, 15, 73, RV);
			canvas.drawjiantou(3, 225, 73, LV);
			break;
		case 1:
			x=30+(skillCursor%2)*100;
			y=110+(skillCursor/2)*40;
			drawItemXuankuang(x, y);
			if(keyboxSlots[partyRoles[currentRole]][skillCursor]>=0){
			canvas.drawARGBRect(0xaa442c28, 0, 230, 240, 55);
			canvas.drawString(jinengInfo[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][skillCursor]][0], 10, 235, LT, 0xffffff);
			scroll.drawscroll(canvas.colorPalette);
			}


			break;
		}

		drawCommand(x+15, y+30);

	}
	public void drawjinengicon(int type,int x,int y,int progress,int total){//30 30
		canvas.drawUiFrame(41, x, y, LT);
		canvas.drawUiFrame(type, x, y, LT);

		if(progress>0){
			// The overlay covers the cooldown share of 30 pixels from the bottom; example: 5 of 20
			// gives 25 percent, 7 pixels.
			int overlayHeight=progress*100/total*30/100;
			canvas.graphics.setClip(x, y+30-overlayHeight, 30, overlayHeight);
			canvas.drawUIModule(395, x, y,0,0);
			// The clip is set to the whole screen afterwards.
			canvas.graphics.setClip(0,0,WIDTH,HEIGHT);
		}
	}
	/**
	 * Keeps a reference to the given array, not a copy, and resets the lottery stage, lottery timer,
	 * card positions and collected flags for a new draw.
	 */
	public void setchoujiangitemlist(byte [] items){
		lotteryItems=items;
		lotteryStage=0;
		for(int i=0;i<cardSlots.length;i++){
			for(int j=0;j<cardSlots[i].length;j++){
				cardPositions[i][j]=cardSlots[i][j];
			}
		}
		for(int i=0;i<collected.length;i++){
			collected[i]=0;
		}
		lotteryTimer=0;
	}
	/** 洗牌：随机交换100次打乱抽奖列表 **/
	public void xipai(){
		// 100 random pair swaps; a pair may repeat an index, so some swaps change nothing. The
		// item at drawIndex is shown afterwards.
		for(int i=0;i<100;i++){
			int first=Util.getARandomInt(lotteryItems.length);
			int second=Util.getARandomInt(lotteryItems.length);
			byte temp=lotteryItems[first];
			lotteryItems[first]=lotteryItems[second];
			lotteryItems[second]=temp;
		}
		showItemInfoById(lotteryItems[drawIndex]);
	}		

    public void choujiangKeyProcess()
	{
		if(Control.IsKeyDown(KeyOK | KeyFire))//选择
		{
			if(commandOpen)
			{
				// Command 7 is the purchase prompt for a card that was not taken.
				switch(commandId)
				{
				case 7://兑换？
					{
						// currencyBalances is indexed by energy item ID minus 79, so energy IDs must lie
						// in 79..81 for this three-slot array.
						if(currencyBalances[costTable[lotteryItems[drawIndex]][0]-79]<costTable[lotteryItems[drawIndex]][1])
						{
							settishi(itemNames[costTable[lotteryItems[drawIndex]][0]][0]+"不足。",1);
							closeCommand();tipState = 0;return;
						}
						// Inventory room is checked for this one item before any energy is spent,
						// so a full bag leaves both the currencyBalances and the card untouched.
						if(checkbox(new byte [] {lotteryItems[drawIndex],1}))
						{
							addyuanqi((byte)costTable[lotteryItems[drawIndex]][0],-costTable[lotteryItems[drawIndex]][1]);
							addtobox(lotteryItems[drawIndex],(short)1);
							// Marks the card as taken so it cannot be bought twice.
							collected[drawIndex] = 1;
							closeCommand();
						}
						else
						{
							settishi(boxFullMessage+",请按0键清理背包。",0);
							closeCommand();
						}
					}
					break;
				}
			}
			else
			{
				switch(lotteryStage)
				{
				// Confirm starts the gather with a ten-frame timer.
				case 0:lotteryStage=1;lotteryTimer = 10;
					break;
				case 4://拿取
					// The free pick needs room in every box, since the item type is not checked
					// first.
					if(checkbox())
					{
						addtobox(lotteryItems[drawIndex],(short)1);//物品加入背包
						lotteryStage = 5;
						collected[drawIndex] = 1;
					}
					else
					{
						settishi("请保证所有包格至少有一个包位,按0键清理背包。",0);
					}
					break;
				case 5://兑换
					// In stage 5 only cards not yet taken can be bought.
					if(collected[drawIndex]==0)
					{
						setCommandStrs(canvas.formatword("需要"+itemNames[costTable[lotteryItems[drawIndex]][0]][0]+costTable[lotteryItems[drawIndex]][1]+"，是否兑换？",220,1));
						setCommand(7);break;
					}
					else
					{
						settishi("此道具已获得。",0);
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(KeyUp)|| Control.IsKeyHold(KeyUp, 10))//左
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(lotteryStage)
				{
				case 4:
				case 5:
					{
						// The six slots form two columns of three: drawIndex/3 is the column and
						// drawIndex%3 the row, so left only moves from column 1 to column 0.
						if(drawIndex/3 >0 )
						{
							drawIndex-=3;
							showItemInfoById(lotteryItems[drawIndex]);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(KeyDown)|| Control.IsKeyHold(KeyDown, 10))//右
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(lotteryStage)
				{
				case 4:
				case 5:
					// Right only moves from column 0 to column 1; drawIndex 2 becomes 5.
					if(drawIndex/3 <=0 )
					{
						drawIndex+=3;
						showItemInfoById(lotteryItems[drawIndex]);
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(KeyLeft)|| Control.IsKeyHold(KeyLeft, 10))//上
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(lotteryStage)
				{
				case 4:
				case 5:
					{
						if(drawIndex%3 >0 )
						{
							drawIndex--;
						}
						else
						{
							// Up from the top row wraps to the bottom of the same column, e.g.
							// drawIndex 3 becomes 3/3*3+2 = 5.
							drawIndex=(byte) ( drawIndex/3*3+3-1);
						}
						showItemInfoById(lotteryItems[drawIndex]);
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(KeyRight)|| Control.IsKeyHold(KeyRight, 10))//下
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(lotteryStage)
				{
				case 4:
				case 5:
					{
						if(drawIndex%3 <2 )//0 1
						{
							drawIndex++;//1 2
						}
						else
						{
							// Down from the bottom row wraps to the top of the same column, e.g.
							// drawIndex 5 becomes 3.
							drawIndex=(byte) ( drawIndex/3*3);
						}
						showItemInfoById(lotteryItems[drawIndex]);
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(KeyCancel))//返回
		{
			if(commandOpen)
			{
				closeCommand();
			}
			else
			{
				switch(lotteryStage)
				{
				case 0:
				case 4:
				// Cancel leaves only before the draw or after it; during the animation it is
				// ignored.
				case 5:canvas.changeGameState(canvas.lastGameState);
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(GAME_KEY_0))//KEY_NUM0清理
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(lotteryStage)
				{
				case 4:
				// changeUi(4) sets homeTarget to 0, so homeTarget is set to 1 afterwards to bring
				// the bag back to the lottery.
				case 5:changeUi(4);homeTarget = 1;
					break;
				default:
					break;
				}
			}
		}
	}
	   
    /**
     * Draws the lottery screen and also advances its animation, so stages 1 to 3 move forward one
     * step per frame through lotteryTimer.
     */
    public void drawChoujiang() {
    	canvas.drawUIbackground();
    	switch(lotteryStage)
		{
		case 0:
			{
				canvas.drawcolorstring("开始抽奖",5,315,LB,16777215,16711680);
				canvas.drawcolorstring("放弃抽奖",235,315,RB,16777215,16711680);
			}
			break;
		case 1:
			{
				// Each card moves 7 in x and 8 in y per frame toward slot 4, so positions may
				// overshoot by less than one step; the ten frames set by lotteryTimer bound the
				// travel.
				for(int i=0;i<cardPositions.length;i++)
				{
					// Example: card 0 at (0, 0) needs ten 7-pixel steps to reach x 70 and ten
					// 8-pixel steps to reach y 80, exactly the ten frames of the timer.
					if(cardPositions[i][0]<cardSlots[4][0])
					{
						cardPositions[i][0]+=7;
					}
					else if(cardPositions[i][0]>cardSlots[4][0])
					{
						cardPositions[i][0]-=7;
					}
					if(cardPositions[i][1]<cardSlots[4][1])
					{
						cardPositions[i][1]+=8;
					}
					else if(cardPositions[i][1]>cardSlots[4][1])
					{
						cardPositions[i][1]-=8;
					}
				}
				if(--lotteryTimer == 0)
				{
					lotteryStage = 2;lotteryTimer = 10;
				}
			}
			break;
		case 2:
			{
				if(--lotteryTimer == 0)
				{
					// After ten shaking frames the items are shuffled and the cards spread out.
					xipai();
					lotteryStage = 3;lotteryTimer = 10;
				}
			}
			break;
		case 3:
			{
				// Stage 3 sends each card back to its own target slot in cardSlots, reversing
				// the gather.
				for(int i=0;i<cardPositions.length;i++)
				{
					if(cardPositions[i][0]<cardSlots[i][0])
					{
						cardPositions[i][0]+=7;
					}
					else if(cardPositions[i][0]>cardSlots[i][0])
					{
						cardPositions[i][0]-=7;
					}
					if(cardPositions[i][1]<cardSlots[i][1])
					{
						cardPositions[i][1]+=8;
					}
					else if(cardPositions[i][1]>cardSlots[i][1])
					{
						cardPositions[i][1]-=8;
					}
				}
				if(--lotteryTimer == 0)
				{
					lotteryStage = 4;lotteryTimer = 10;
				}
			}
			break;
		case 4:
			{
				canvas.drawcolorstring("抽奖",5,315,LB,16777215,16711680);
				canvas.drawcolorstring("放弃抽奖",235,315,RB,16777215,16711680);
				canvas.drawcolorstring("0键清理背包",120,315,HB,16777215,16711680);
				drawyuanqi(156);
			}
			break;
		case 5:
			{
				canvas.drawUiFrame(43,120,160,LT);
				scroll.drawscroll();
				//buttons
				canvas.drawcolorstring("兑换",5,315,LB,16777215,16711680);
				canvas.drawcolorstring("返回",235,315,RB,16777215,16711680);
				canvas.drawcolorstring("0键清理背包",120,315,HB,16777215,16711680);
				drawyuanqi(156);
			}
			break;
		}
		for(int i=0;i<lotteryItems.length;i++)
		{
			switch(lotteryStage)
			{
			case 0:
				{
					// Stage 0 shows every card face up with icon and name; stages 1 to 4 show
					// backs.
					canvas.drawUIModule(300,23+cardPositions[i][0],10+cardPositions[i][1],LT,0);
					drawItemicon(lotteryItems[i],-1,23+cardPositions[i][0]+11,10+cardPositions[i][1]+16,true);
					canvas.drawString(itemNames[lotteryItems[i]][0],23+cardPositions[i][0]+11+15,10+cardPositions[i][1]+18+32,HT,16777215);
				}
				break;
			case 1:case 3:
				{
					canvas.drawUIModule(301,23+cardPositions[i][0],10+cardPositions[i][1],LT,0);
				}
				break;
			case 2:
				{
					// The shuffle shake is drawn only; cardPositions is not changed, so cards
					// do not drift.
					canvas.drawUIModule(301,23+cardPositions[i][0]+Util.getBRandomInt(20),10+cardPositions[i][1]+Util.getBRandomInt(20),LT,0);//洗牌
				}
				break;
			case 4:
				{
					canvas.drawUIModule(301,23+cardPositions[i][0],10+cardPositions[i][1],LT,0);
					if(i==drawIndex)
					{
						canvas.drawUiFrame(161,23+cardPositions[i][0],10+cardPositions[i][1],LT);//选择框
					}
				}
				break;
			case 5:
				{
					canvas.drawUIModule(300,23+cardPositions[i][0],10+cardPositions[i][1],LT,0);
					drawItemicon(lotteryItems[i],-1,23+cardPositions[i][0]+11,10+cardPositions[i][1]+16,true);
					canvas.drawString(itemNames[lotteryItems[i]][0],23+cardPositions[i][0]+11+15,10+cardPositions[i][1]+18+32,HT,16777215);
					if(i==drawIndex)
					{
						canvas.drawUiFrame(161,23+cardPositions[i][0],10+cardPositions[i][1],LT);//选择框
					}
					if(collected[i] == 0 )
					{
						//消费
						canvas.drawUIModule(303+costTable[lotteryItems[i]][0]-79,23+cardPositions[i][0]+3,10+cardPositions[i][1]+3,LT,0);
						canvas.drawnum(6,costTable[lotteryItems[i]][1],23+cardPositions[i][0]+3+12,10+cardPositions[i][1]+3+1,LT);
					}
					else
					{
						//已领取标记
						canvas.drawUIModule(306,23+cardPositions[i][0]+11+15,10+cardPositions[i][1]-2,HT,0);
					}
				}
				break;
			}
		}
		drawCommand(0,0);
	}
    
	/**
	 * Sets up refining for one equipment record: element 0 is the item ID, element 1 the upgrade
	 * count and elements 2..11 the attributes. craftResult is the refined copy with one more upgrade
	 * and the bonuses from columns 10..19 of attrBonus.
	 */
	public void initlianhua(short[] equip,int index,int mode)
	{
		// craftEquip is the caller's array, not a copy, so the finished refine writes straight
		// into the bag row or equipped slot.
		craftEquip = equip;
		equipIndex = (byte)index;
		craftMode = (byte)mode;
		craftState = 0;
		craftResult = Util.copydata(craftEquip);craftResult[1]++;
		for(int k= 0; k < 10; k++)
        {
			craftResult[k+2] += attrBonus[craftResult[0]][k+10];
        }
    	craftMaterials = new short[4];
    	for(int k=0;k<craftMaterials.length;k++)
        {
    		craftMaterials[k] = materialTable[craftEquip[0]][k];
            // For weapons both material counts double per upgrade level; for other types only the
            // second pair does. Example: 3 at level 2 becomes 12.
            if((itemTypes[equip[0]]==0)||(k/2>0))
            {
                if(k%2==1)
                {
                    craftMaterials[k] *= Util.pow(2,craftEquip[1]);
                }
            }
        }
		for(int k=0; k < craftMaterials.length; k += 2)
        {
			if(craftMaterials[k] >= 0)
			{
				switch (itemTypes[craftMaterials[k]])
	            {
	                case 0:
	                    // When a material is equipment, itemCounts for the refined item's id is
	                    // rebuilt as the number of its unrefined copies, skipping equipIndex.
	                    itemCounts[craftEquip[0]] = 0;
	                    for(int j=0;j<weaponList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( weaponList[j][0] == craftEquip[0] && weaponList[j][1] == 0 )
	    	                {
	                        	itemCounts[craftEquip[0]] += 1;
	    	                }
	                    }
	                    break;
	                case 1:
	                	itemCounts[craftEquip[0]] = 0;
	                	for(int j=0;j<armorList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( armorList[j][0] == craftEquip[0] && armorList[j][1] == 0 )
	    	                {
	                        	itemCounts[craftEquip[0]] += 1;
	    	                }
	                    }
	                    break;
	                case 2:
	                	itemCounts[craftEquip[0]] = 0;
	                	for(int j=0;j<accessoryList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( accessoryList[j][0] == craftEquip[0] && accessoryList[j][1] == 0 )
	    	                {
	                        	itemCounts[craftEquip[0]] += 1;
	    	                }
	                    }
	                    break;
	                default:
	                    break;   
	            }
			}
        }
		craftQiCost = new int[ 2 ];
		for(int k=0; k < craftQiCost.length; k++)
        {
			craftQiCost[k] = sellPrices[craftEquip[0]][k];
            if(k%2==1)
            {
            	// The currency amount doubles per upgrade level too.
            	craftQiCost[k] *= Util.pow(2,craftEquip[1]);
            }
        }

	}

	public int  checkcailiao()//0可炼化 1材料不足 2气量不足
	{
		// Materials are checked before currency, so 1 is returned even when currency is also
		// short.
		for(int i=0; i < craftMaterials.length; i += 2)
	    {
			if(craftMaterials[i] >= 0 )
			{
				if(craftMaterials[i+1] > itemCounts[craftMaterials[i]])
		        {
					return 1;
		        }
			}
	    }
		for(int i=0; i < craftQiCost.length; i += 2)
	    {
			if(craftQiCost[i+1] > currencyBalances[craftQiCost[i]-79])//气量不足
	        {
	        	return 2;
	        }
	    }
		return 0;
	}

	public void xiaohaocailiao()
	{
		for(int i=0; i < craftMaterials.length; i += 2)
	    {
			if(craftMaterials[i] >= 0)
			{
				short need = craftMaterials[i+1];//需要数量
		        // Takes what is held, up to the need; checkqiliang has already paid for any
		        // shortfall.
		        short xiaohao = (need > itemCounts[craftMaterials[i]]) ? itemCounts[craftMaterials[i]] : need;//消耗数量
		        reducefrombox(craftMaterials[i], xiaohao);
			}
	    }
		for(int i=0; i < craftQiCost.length; i += 2)
		{
			// The refine price in currency is paid after the materials.
			addyuanqi((byte)craftQiCost[i],-craftQiCost[i+1]);
		}
	}

	public void lianhua()
	{
		xiaohaocailiao();
		switch (craftMode)
        {
            case 1:
                // An equipped item is taken off and the refined copy put on, so the role's stats
                // change with it.
                canvas.roleManager.xiexia(canvas.roleManager.roleAttributes[partyRoles[currentRole]], equipSlot, craftEquip);
                canvas.roleManager.zhuangbei(canvas.roleManager.roleAttributes[partyRoles[currentRole]], equipSlot, craftResult);
                break;

            default:
                break;
        }
		// Writes the result into craftEquip in place, which updates the bag row or equipment slot
		// it came from.
		for( int i=0; i < craftEquip.length; i ++)
        {
			craftEquip[i] = craftResult[i];
        }
		showItemInfo(craftEquip);
		// Refining must run before craftState is set to 1, because the animation built at the end
		// of lianhua reads craftEquip and craftMaterials.
		checktongji((byte)2,1);
		initlianhuadonghua();
	}

	public void lianhuaKeyProcess()
	{
		if (Control.IsKeyDown(KeyOK | KeyFire))
        {
            switch (craftState)
            {
                case 0:
                    if (commandOpen)
                    {
                        switch (commandId)
                        {
                            case 5://使用等价气量炼化
                                // The conversion path pays for missing materials first and runs
                                // the refine only when that succeeds.
                                if (checkqiliang())
                                {
                                    closeCommand();
                                    lianhua();
                                    craftState = 1;
                                }
                                else
                                {
                                    settishi("气量不足。",1);
                                    tipState = 0;
                                }
                                break;
                            case 9:
                            {
                                closeCommand();
                                lianhua();
                                craftState = 1;
                            }
                                break;
                        }
                        return;
                    }
                    // 0 asks to confirm, 1 offers currency for the missing materials, 2 shows a
                    // shortage hint that can lead to the shop.
                    int result = checkcailiao();
                    if(result==0)
                    {
                        setCommandStrs(canvas.formatword("确定炼化吗？",220,1));setCommand(9);
                    }
                    else if(result==1)
                    {
                        setCommandStrs(canvas.formatword("确定使用等价气量炼化装备？",220,1));setCommand(5);
                    }
                    else if(result==2)
                    {
                    	settishi("气量不足。",1);
                        tipState = 0;
                    }
                    break;
            }
        }
		else  if (Control.IsKeyDown(KeyUp) || (Control.IsKeyHold(KeyUp, 10)) || Control.IsKeyDown(KeyDown) || (Control.IsKeyHold(KeyDown, 10)))
        {
        }
		else if (Control.IsKeyDown(KeyCancel))//返回
        {
            switch (craftState)
            {          
                case 2:
                    switch (craftMode)
                    {
                        case 0:
                            // pendingState is set directly, so the bag or equipment screen keeps
                            // its cursor.
                            pendingState = 4;
                            break;

                        case 1:
                            pendingState = 3;
                            break;
                    }
                    break;  
                case 0:
                    if (commandOpen)
                    {
                        switch (commandId)
                        {
                            case 5:closeCommand();
                                break;
                            case 9:closeCommand();
                                return;
                            default:
                                return;
                        }
                        return;
                    }
                    switch (craftMode)
                    {
                        case 0:
                            pendingState = 4;
                            break;

                        case 1:
                            pendingState = 3;
                            break;
                    }
                    break;
            }
        }
	}
	
	public void drawLianhua()
	{
		switch(craftState)
        {
            case 0:
                canvas.drawUIbackground();
            	//left
                canvas.drawUiFrame(2, 120, 307, LT);
                //right                
                canvas.drawUiFrame(24, 120, 0, LT);
                drawZhuangbeishuxing(craftEquip, 10, 30);
                // The material list starts 5 pixels below the result column.
                int y=drawZhuangbeishuxing(craftResult, 130, 30);
                y+=5;
                drawZhuangbeicailiao(10,y);
                //buttons
                canvas.drawYes();//确定
                canvas.drawNo();//返回
                break;
            case 1:
            	drawlianhuadonghua();
                break;
            case 2:
            	canvas.drawUIbackground();
            	//left
                canvas.drawUiFrame(2, 120, 307, LT);
                //right                
                canvas.drawUiFrame(24, 120, 0, LT);
                drawZhuangbeishuxing(craftResult, 80, 50);
                canvas.drawNo();//返回
                break;
        }
	    drawCommand(0,0);
	}

    public void initlianhuadonghua()
	{
		animState = 0;animCounter = 0;
		for(int i=0;i<particles.length;i++)
        {
            switch (itemTypes[ craftEquip[0]])
            {
                case 0:
                {
                	// Weapons pick k from 0, 2, 4, 6 or 8; only 0 and 2 fall inside the four-entry
                	// material array, so other picks show the currency icon.
                	int k=Util.getARandomInt(5);
                    k = k << 1;
                    
                    if (k< craftMaterials.length)
                    {
                        particles[i][0] = craftMaterials[k];
                    }
                    else
                    {
                        particles[i][0] = (short)craftQiCost[0];
                    }
                    break;
                }

                case 1:
                case 2:
                    // For other types particle 0 shows the first material; the rest show the
                    // second material or the currency icon.
                    if(i==0)
                    {
                        particles[i][0] = craftMaterials[0];
                    }
                    else
                    {
                    	int k=Util.getARandomInt(4);
                        k = k << 1;

                        if (2 + k <  craftMaterials.length)
                        {
                            particles[i][0] = craftMaterials[2+k];
                        }
                        else
                        {
                            particles[i][0] = (short)craftQiCost[0];
                        }
                    }
                    break;
            }
            // Three particles start in each quarter of the 240 by 320 screen.
            switch (i/3)
            {
                case 0:
                    particles[i][1] = (short)Util.getARandomInt(120);
                    particles[i][2] = (short)Util.getARandomInt(160);
                    break;
                case 1:
                    particles[i][1] =(short) (120+Util.getARandomInt(120));
                    particles[i][2] = (short)Util.getARandomInt(160);
                    break;
                case 2:
                    particles[i][1] = (short)Util.getARandomInt(120);
                    particles[i][2] = (short)(160+Util.getARandomInt(160));
                    break;
                case 3:
                    particles[i][1] = (short)(120+Util.getARandomInt(120));
                    particles[i][2] = (short)(160+Util.getARandomInt(160));
                    break;
            }
            particles[i][3] = 10;
        }
	}

	public void drawlianhuadonghua()
	{
		switch (animState)
        {
            case 0:
            {
                canvas.fillRect(0, 0, 0, WIDTH, HEIGHT);
                drawItemicon(craftEquip[0],-1, 90+15, 123+26,true);
                boolean moved = false;
                for(int i=0;i<particles.length;i++)
                {
                    drawItemicon(particles[i][0],-1, particles[i][1]-15, particles[i][2]-26+15,false);
                    // Each particle moves 10 pixels per axis per frame toward (120, 160) and stops
                    // there; when none moves the effect starts.
                    if(particles[i][1]<120)
                    {
                        particles[i][1] += particles[i][3];
                        if(particles[i][1]>120)
                        {
                            particles[i][1] = 120;
                        }
                        moved = true;
                    }
                    else if(particles[i][1]>120)
                    {
                        particles[i][1] -= particles[i][3];
                        if(particles[i][1]<120)
                        {
                            particles[i][1] = 120;
                        }
                        moved = true;
                    }
                    if(particles[i][2]<160)
                    {
                        particles[i][2] += particles[i][3];
                        if(particles[i][2]>160)
                        {
                            particles[i][2] = 160;
                        }
                        moved = true;
                    }
                    else if(particles[i][2]>160)
                    {
                        particles[i][2] -= particles[i][3];
                        if(particles[i][2]<160)
                        {
                            particles[i][2] = 160;
                        }
                        moved = true;
                    }
                }
                if(!moved)
                {
                    animState = 1;
                }
                break;
            }
            case 1:
            {
                canvas.fillRect(0xffffff, 0, 0, WIDTH, HEIGHT);
                drawItemicon(craftEquip[0],-1, 90+15, 123+26,true);
                // Plays the refine effect on white, one frame per call.
                canvas.drawFrame(canvas.effectImages, canvas.effectTable, canvas.effectModules, canvas.effectAnims[10][(animCounter<<1)+1], 120, 160, LT);
                animCounter++;
                // effectAnims[10] holds pairs, with the frame at odd indexes, so the effect
                // ends once the counter reaches half the array length.
                if (animCounter << 1 == canvas.effectAnims[10].length)
                {
                    animCounter = 0;
                    animState = 2;
                }
                break;
            }
            case 2:
            {
                canvas.fillRect(0, 0, 0, WIDTH, HEIGHT);
                drawItemicon(craftEquip[0],-1, 90+15, 123+26,true);
                animCounter += 1;
                // The refined item stays on screen for ten frames before the result view.
                if (animCounter == 10)
                {
                    craftState = 2;
                }
                break;
            }
        }
	}


	public int  drawZhuangbeishuxing(short[] equip,int x,int y)//返回属性列表下方的y坐标
	{
		// Returns the y below the attribute list so callers can place the next section.
		int rowY = y;
		drawZhuangbeiicon(equip,x,y);
		rowY +=40;
		switch (itemTypes[equip[0]])
            {
                case 0:
                case 1:
                    for (int i = 0; i < attrNames.length; i++)
                    {
                    	if (equip[2 + i] > 0)
                        {
                            String label = attrNames[i]+":" ;
                            canvas.drawString(label, x, rowY, LT,16777215);
                            // The value is placed 12 pixels per character of the label after x.
                            int pianyi=x+label.length()*12;
                            canvas.drawString(""+equip[2 + i], pianyi, rowY, LT,16777215);
                            rowY += 14;
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < attrNamesAlt.length; i++)
                    {
                        if (equip[2 + i] > 0)
                        {
                            String label = attrNamesAlt[i]+":" ;
                            canvas.drawString(label, x, rowY, LT,16777215);
                            int pianyi=x+label.length()*12;
                            canvas.drawString(""+equip[2 + i] + getshuxingstr(i), pianyi, rowY, LT,16777215);
                            rowY += 14;
                        }
                    }         
                    break;
            }
		return rowY;
	}

    public void drawZhuangbeicailiao(int x, int y){  // 绘制炼化所需材料
        int orignalX = x;
        // Headers for material, needed count and owned count, 80 pixels apart.
        canvas.drawString("需要材料",x,y,LT,0xffffff);
        x+=80;
        canvas.drawString("需要数量",x,y,LT,0xffffff);
        x+=80;
        canvas.drawString("拥有数量",x,y,LT,0xffffff);

        y+=20;
        // Each material row is 35 pixels tall; owned counts below the need are drawn in red.
        for(int i=0;i<craftMaterials.length;i+=2){
            if(craftMaterials[i]>=0){
                int color=0xffffff;
                x=orignalX;
                drawItemicon(craftMaterials[i],-1,x,y,true);
                x+=40;
                canvas.drawString(itemNames[craftMaterials[i]][0],x,y+30,LB,0xffffff);
                x+=40;
                canvas.drawString(""+craftMaterials[i+1],x+48,y+30,RB,0xffffff);//所需数量
                x+=80;
                // 数量不足时显示红色
                if(itemCounts[craftMaterials[i]]<craftMaterials[i+1]){
                    color=0xff0000;
                }
                canvas.drawString(""+itemCounts[craftMaterials[i]],x+48,y+30,RB,color); //拥有数量
                y+=35;
            }
        }

        for(int i=0;i<craftQiCost.length;i+=2){
            int color=0xffffff;
            x=orignalX;
            drawItemicon(craftQiCost[i],-1,x,y,true);
            x+=40;
            canvas.drawString(itemNames[craftQiCost[i]][0],x,y+30,LB,0xffffff);
            x+=40;
            canvas.drawString(""+craftQiCost[i+1],x+48,y+30,RB,0xffffff);//所需气量
            x+=80;
            // currencyBalances has three slots, so craftQiCost[i] must lie in 79 to 81 or this throws.
            if(currencyBalances[craftQiCost[i]-79]<craftQiCost[i+1]){
                color=0xff0000;
            }
            canvas.drawString(""+currencyBalances[craftQiCost[i]-79],x+48,y+30,RB,color);//拥有气量
            y+=35;
        }
    }

    public boolean checkqiliang(){// 检查气量能否补足缺少的材料，够则扣除
        int[] priceCost={0,0,0};
        int[] conversionCost={0,0,0};
        // Only the first pair of craftQiCost is read here; initgetweaponUi always builds it with
        // length 2. Its id minus 79 picks the currencyBalances slot, so qi ids run 79 to 81 for the three
        // kinds.
        priceCost[craftQiCost[0]-79]=craftQiCost[1];
        for(int i=0;i<craftMaterials.length;i+=2){
            if(craftMaterials[i]>=0){
                if(itemCounts[craftMaterials[i]]<craftMaterials[i+1]) {
                    int shortfall=(craftMaterials[i+1]-itemCounts[craftMaterials[i]]);
                    int unitCost=costTable[craftMaterials[i]][1];
                    conversionCost[costTable[craftMaterials[i]][0]-79]+=unitCost*shortfall;
                }
            }
        }
        // Every qi kind must cover both the conversion cost and the crafting price before anything
        // is deducted, so a failed check leaves currencyBalances untouched.
        for(int i=0;i<currencyBalances.length;i++){
            if(currencyBalances[i]<conversionCost[i]+priceCost[i]){
                return false;
            }
        }
        // Only the conversion cost is deducted here; the crafting price in priceCost is checked
        // but not taken in this method.
        for(int i=0;i<currencyBalances.length;i++){
            addyuanqi((short)(i+79),-conversionCost[i]);
        }
        return true;
    }

    public void drawqueshaocailiao(int x,int y){ // 绘制缺少的材料及折算气量
        int orignalX = x;
        canvas.drawString("缺少材料",x,y,LT,0x0);
        x+=120;
        canvas.drawString("总共价格",x,y,LT,0x0);
        y+=20;
        // Lists each short material with the shortfall and its price in currency, 35 pixels per
        // row.
        for(int i=0;i<craftMaterials.length;i+=2){
            if(craftMaterials[i]>=0){
                if(itemCounts[craftMaterials[i]]<craftMaterials[i+1]){
                    x=orignalX;
                    drawItemicon(craftMaterials[i],-1,x,y,true);
                    x+=40;
                    canvas.drawString(itemNames[craftMaterials[i]][0],x,y+30,LB,0x0);
                    x+=20;
                    int shortfall = craftMaterials[i + 1] - itemCounts[craftMaterials[i]];
                    canvas.drawString("x" + shortfall, x+48, y + 30, RB, 0x0);
                    x += 10;
                    drawItemicon(costTable[craftMaterials[i]][0], -1, x+48, y, false);
                    x += 30;
                    canvas.drawString("x"+costTable[craftMaterials[i]][1]*shortfall,x+48,y+30,LB,0x0);//折算气量
                    y+=35;
                }
            }
        }
        drawCommandStrs(120,220,HB,0x442c28);
    }


    public void initgetweaponUi(byte weaponIndex){  // 初始化炼化界面
        craftState=0;
        isInitialized=false;
        // craftEquip[0] is the equipment id used to index materialTable, sellPrices and itemCounts;
        // craftEquip[1] is its level.
        craftEquip = getzhuangbeidata(weaponIndex);
        craftMaterials= new short[4];
        for(int i=0;i<craftMaterials.length;i++){
            // Making an item uses recipe columns 4 to 7 of materialTable.
            craftMaterials[i]=materialTable[craftEquip[0]][i+4];
            if(i%2==1){
                craftMaterials[i]=(short)(craftMaterials[i]*Util.pow(2,craftEquip[1]));  // 所需数量随等级翻倍
            }
        }
        for(int i=0;i<craftMaterials.length;i+=2){
            if(craftMaterials[i]>=0){
                // For equipment materials the owned count is rebuilt from the inventory lists, and
                // only entries whose second field is 0 are counted, under the material's id.
                switch(itemTypes[craftMaterials[i]]){
                    case 0:
                        itemCounts[craftMaterials[i]]=0;
                        for (int j = 0; j < weaponList.length; j++) {
                            if (weaponList[j][0] == craftMaterials[i] && weaponList[j][1] == 0) {
                                itemCounts[craftMaterials[i]]++;
                            }
                        }
                        break;
                    case 1:
                        itemCounts[craftMaterials[i]]=0;
                        for (int j = 0; j < armorList.length; j++) {
                            if (armorList[j][0] == craftMaterials[i] && armorList[j][1] == 0) {
                                itemCounts[craftMaterials[i]]++;
                            }
                        }
                        break;
                    case 2:
                        itemCounts[craftMaterials[i]]=0;
                        for (int j = 0; j < accessoryList.length; j++) {
                            if (accessoryList[j][0] == craftMaterials[i] && accessoryList[j][1] == 0) {
                                itemCounts[craftMaterials[i]]++;
                            }
                        }
                        break;
                }
            }
        }
        craftQiCost=new int[2];
        for(int i=0;i<craftQiCost.length;i++){
            craftQiCost[i]=sellPrices[craftEquip[0]][i];
            if(i%2==1){
                // The making price is eight times the table amount; example: 100 becomes 800.
                craftQiCost[i]=craftQiCost[i]*Util.pow(2,3);
            }
        }
    }

    public void getWeapon(){    // 炼化得到装备
        xiaohaocailiao();      // 消耗材料
        // The new weapon is added to the weapon box and counted for its owner's statistic.
        addWeapon(craftEquip);
        checktongji_weapon(craftEquip);
        initlianhuadonghua();           // 炼化动画
    }

    public void getweaponUiKeyProcess(){
        if(Control.IsKeyDown(KeyOK | KeyFire)){
            // Only state 0 reacts to confirm; state 1 plays the animation and state 2 waits for
            // cancel.
            switch (craftState){
                case 0:
                    if(commandOpen){
                        switch(commandId){
                            case 5://确定使用等价气量炼化装备？
                                if(checkqiliang()){
                                    closeCommand();
                                    getWeapon();
                                    isInitialized=true;
                                    craftState=1;
                                }else{
                                    settishi("气量不足。",1);
                                    tipState=0;
                                }
                                break;
                            case 9:   //确定炼化吗？
                                closeCommand();
                                getWeapon();
                                isInitialized=true;
                                craftState=1;
                                break;
                        }
                    }else{
                        int result =checkcailiao();
                        if(result==0){   // 材料充足
                            setCommandStrs(canvas.formatword("确定炼化吗？",220,1));
                            setCommand(9);
                        }else if(result==1) {   // 材料不足，可用等价气量补足
                            setCommandStrs(canvas.formatword("确定使用等价气量炼化装备？",220,1));
                            setCommand(5);
                        }else if(result==2){
                            settishi("气量不足。",1);
                            tipState=0;
                        }
                    }
                    break;
            }
        }else if((!Control.IsKeyDown(KeyUp)&&!Control.IsKeyHold(KeyUp,10)) &&
                (!Control.IsKeyDown(KeyDown)&&!Control.IsKeyHold(KeyDown,10)) &&
                Control.IsKeyDown(KeyCancel)) {
            switch (craftState) {
                case 0:
                    if(commandOpen){
                        switch(commandId){
                            case 5:
                                closeCommand();
                                break;
                            case 9:
                                closeCommand();
                                break;
                        }
                    }else {
                        // Cancel without a prompt, or after the result, returns to the fight
                        // state.
                        canvas.changeGameState(GAMESTATE_FIGHT);
                    }
                    break;
                case 2:
                    canvas.changeGameState(GAMESTATE_FIGHT);
                    break;
            }
        }
    }

    public void drawgetweaponUi(){   // 绘制炼化界面
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,LT);
        canvas.drawUiFrame(24,120,0,LT);
        switch (craftState){
            case 0:
                // The material list starts 10 pixels below the item.
                int y=drawZhuangbeishuxing(craftEquip,80,30);
                y+=10;
                drawZhuangbeicailiao(10,y);
                canvas.drawYes();
                canvas.drawNo();
                break;
            case 1:
                drawlianhuadonghua();    // 炼化动画
                break;
            case 2:
                drawZhuangbeishuxing(craftEquip,80,30);
                canvas.drawNo();
                break;
        }
        drawCommand(0,0);
    }

    public void setZuhejiinfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append(combineNames[id][1]);
        scroll.setscroll(sb.toString(),10,236,10,264,220,42,-2,1,LT);
    }

    public void zuhejiKeyProcess(){  // 组合技界面按键
        byte previousCursor=combineCursor;
        // Confirm does nothing on the combo screen; it only shows information.
        if(Control.IsKeyDown(KeyOK | KeyFire)){
        }else if(Control.IsKeyDown(KeyUp)||Control.IsKeyHold(KeyUp,10)){
            if(combineCursor/2!=0){
                combineCursor-=2;
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(KeyDown)||Control.IsKeyHold(KeyDown,10)){
            // Down moves one row of two unless that passes the last combo.
            combineCursor=(byte)(combineCursor+2>combineSkills.length-1?combineCursor:combineCursor+2);
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(KeyLeft)||Control.IsKeyHold(KeyLeft,10)){
            if(combineCursor%2>0){
                combineCursor--;
            }else{
                // Moving left from the left column wraps to the right cell of the same row.
                combineCursor=(byte)((combineCursor/2)*2+2-1);
            }
            // As on the summon screen, a move past the end of a short last row is undone.
            if(combineCursor>combineSkills.length-1){
                combineCursor=previousCursor;
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(KeyRight)||Control.IsKeyHold(KeyRight,10)){
            if(combineCursor%2>0){
                combineCursor=(byte)((combineCursor/2)*2);
            }else{
                combineCursor++;
            }
            if(combineCursor>combineSkills.length-1){
                combineCursor=previousCursor;
            }
            setZuhejiinfo(combineCursor);
        }else if(Control.IsKeyDown(KeyCancel)){
            changeUi(14);
        }
    }

    public void drawzuheji(){   // 绘制组合技界面
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,LT);
        canvas.drawNo();
        canvas.drawUiFrame(196,120,0,LT);  //【组合技】
        for(byte i=0;i<combineSkills.length;i++){
            int x = 30 + (i % 2) * 100;
            int y = 60 + (i / 2) * 40;
            drawjinengicon(combineSkills[i][0], x, y, 0, 0);
            if(!canvas.roleManager.iszuhejiOpend(i)){
                canvas.drawUIModule(395, x, y, 0, 0);
            }
            canvas.drawString(combineNames[i][0],x+40,y+10,LT,0xffffff);
        }
        // The combo key hint sits on the selected combo's cell.
        drawjinegKey(4,30+(canvas.roleManager.selectedCombo%2)*100+28,60+(canvas.roleManager.selectedCombo/2)*40+28,RB);
        int boxX=30+(combineCursor%2)*100;
        int boxY=60+(combineCursor/2)*40;
        drawItemXuankuang(boxX,boxY);
        //半透明底板
        canvas.drawARGBRect(0xaa442c28,0,218,240,65);
        String comboText=new StringBuffer().append("$9").append(combineNames[combineCursor][0]).append("").toString();
        // The info line names the two roles from comboRoles that must be in the fight.
        comboText=new StringBuffer().append(comboText).append("  需要$7").append(npcNames[canvas.roleManager.comboRoles[combineCursor][0]][0]).append("$9与$7").append(npcNames[canvas.roleManager.comboRoles[combineCursor][1]][0]).append("$9出战").toString();
        canvas.drawString(comboText,10,222,LT,canvas.colorPalette,0,-1,0xff000000);
        scroll.drawscroll(canvas.colorPalette);
        drawCommand(boxX+15,boxY+30);
    }

    public void setZhaohuaninfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append(petNames[id][1]);
        scroll.setscroll(sb.toString(),10,236,10,264,220,42,-2,1,LT);
    }

    public void zhaohuanshouKeyProcess(){
        byte previousIndex=summonCursor;
        if(Control.IsKeyDown(KeyOK | KeyFire)){
            // Only a learned summon can be selected for the summon slot.
            if(canvas.roleManager.iszhaohuanOpend(summonCursor)){
                canvas.roleManager.selectedSummon=summonCursor;
            }else{
                settishi("召唤兽未学会。",0);
            }
            return;
        }else if(Control.IsKeyDown(KeyUp)||Control.IsKeyHold(KeyUp,10)){
            if(summonCursor/2!=0){
                summonCursor-=2;
            }
            setZhaohuaninfo(summonCursor);
        }else if(Control.IsKeyDown(KeyDown)||Control.IsKeyHold(KeyDown,10)){
            summonCursor=(byte)(summonCursor+2>summonTable.length-1?summonCursor:summonCursor+2);
            setZhaohuaninfo(summonCursor);
        }else if(Control.IsKeyDown(KeyLeft)||Control.IsKeyHold(KeyLeft,10)){
            if(summonCursor%2>0){
                summonCursor--;
            }else{
                summonCursor=(byte)((summonCursor/2)*2+2-1);
            }
            // A horizontal move that lands past the end of summonTable is undone by restoring the
            // earlier index.
            if(summonCursor>summonTable.length-1){
                summonCursor=previousIndex;
            }
            setZhaohuaninfo(summonCursor);
        }else if(Control.IsKeyDown(KeyRight)||Control.IsKeyHold(KeyRight,10)){
            if(summonCursor%2>0){
                summonCursor=(byte)((summonCursor/2)*2);
            }else{
                summonCursor++;
            }
            if(summonCursor>summonTable.length-1){
                summonCursor=previousIndex;
            }
            setZhaohuaninfo(summonCursor);
        }else if(Control.IsKeyDown(KeyCancel)){
            changeUi(14);
        }
    }

    public void drawzhaohuanshou(){
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,LT);
        canvas.drawYes();
        canvas.drawNo();
        canvas.drawUiFrame(23,120,0,LT);
        for(byte i=0;i<summonTable.length;i++){
            int x=30+(i%2)*100;
            int y=60+(i/2)*40;
            drawjinengicon(summonTable[i][0],x,y,0,0);
            if(!canvas.roleManager.iszhaohuanOpend(i)){
                canvas.drawUIModule(395, x, y, 0, 0);
            }
            canvas.drawString(petNames[i][0], x + 40, y + 10, LT, 0xffffff);
        }
        // The summon key hint sits on the selected summon's cell.
        drawjinegKey(5, 30 + (canvas.roleManager.selectedSummon % 2) * 100 + 28, 60 + (canvas.roleManager.selectedSummon / 2) * 40 + 28, RB);
        drawItemXuankuang(30+(summonCursor%2)*100,60+(summonCursor/2)*40);
        //半透明底板
        canvas.drawARGBRect(0xaa442c28,0,218,240,65);
        canvas.drawString(petNames[summonCursor][0],10,222,LT,0xffffff);
        scroll.drawscroll(canvas.colorPalette);
    }

    public void xiuweiUiKeyProcess(){
        if(Control.IsKeyDown(KeyOK | KeyFire)){
            // The four rows open talents, skills, combos and summons.
            switch(xiuweiCursor){
                case 0:
                    changeUi(6);
                    break;
                case 1:
                    changeUi(7);
                    break;
                case 2:
                    changeUi(8);
                    break;
                case 3:
                    changeUi(15);
                    break;
            }
        }else if(Control.IsKeyDown(KeyUp)||Control.IsKeyHold(KeyUp,10)){
            // The cursor wraps at both ends over the xiuweiMenuIcons.length entries.
            xiuweiCursor--;
            if (xiuweiCursor < 0) {
                xiuweiCursor = (byte)(xiuweiMenuIcons.length-1);
            }
        }else if(Control.IsKeyDown(KeyDown)||Control.IsKeyHold(KeyDown,10)){
            xiuweiCursor++;
            if (xiuweiCursor > (xiuweiMenuIcons.length - 1)) {
                xiuweiCursor = 0;
            }
        }else if(Control.IsKeyDown(KeyCancel)){
            changeUi(1);
        }
    }

    public void drawxiuweiUi(){ // 绘制修为菜单
        canvas.drawUIbackground();
        canvas.drawUiFrame(2,120,307,LT);
        canvas.drawYes();
        canvas.drawNo();
        // Rows are drawn bottom-up, 35 pixels apart, with frame 4 on the highlighted row.
        for(int i=xiuweiMenuIcons.length-1;i>=0;i--){
            if(xiuweiCursor==i){
                canvas.drawUiFrame(4,120,30+i*35,LT);
            }else{
                canvas.drawUiFrame(3,120,30+i*35,LT);
            }
            canvas.drawUiFrame(xiuweiMenuIcons[i],120,30+i*35,LT);
        }
    }

    public boolean checkweapon(int weaponId){   // 检查是否拥有指定武器，没有则提示
        // Searches the weapon box, then the weapon slot of each of the first four roles.
        for(int i=0;i<weaponList.length;i++){
            if(weaponList[i][0]==weaponId){return true;}
        }
        for(int i=0;i<4;i++){
            if(canvas.roleManager.roleAttributes[i].equipment[0][0]==weaponId){ // 角色身上装备的武器
                return true;
            }
        }
        // When no copy is found a hint names the weapon and false is returned.
        settishi("需要拥有武器"+itemNames[weaponId][0]+"。",0);
        return false;
    }

    public void drawRole(byte roleId,int x,int y){
        canvas.drawUiFrame(184, x, y,LT);
        // Draws the role sprite over a backdrop frame.
        canvas.roleManager.drawRole(roleId,0,x,y);
    }

    public void drawjinegKey(int keyIndex,int x,int y,int anchor){
        canvas.drawUIModule(keyIconModules[keyIndex], x, y, anchor, 0);
    }

    public boolean isMenuOpened(int id){
        // Bit id of menuOpenMask marks an opened menu.
        if((menuOpenMask & (1<<id)) != 0){
            return true;
        }
        return false;
    }

    public void openMenu(byte menuId ,int showTip){    // 开启菜单，showTip为1时显示提示
        // menuOpenMask is a byte, so only ids 0 to 7 fit. The message table has six entries, so with
        // showTip 1 the id must be below 6.
        menuOpenMask |= 1 << menuId;
        String[] tips={"开启$7角色菜单$0功能，按$7右软键$0查看。",
                "开启$7短信商城$0功能，按$7左软键$0查看。",
                "开启$7神秘商店$0功能，按$7左软键$0查看。",
                "开启$7队伍$0功能，按$7右软键$0查看。",
                "开启$7修为$0功能，按$7右软键$0查看。",
                "开启$7地图$0功能，按$70键$0打开。",
        };
        switch (showTip){
            case 1:
                settishi(tips[menuId], 0);
                break;
        }
    }

    public void setRoleinfo(int id){
        scroll.close();
        StringBuffer sb = new StringBuffer();
        sb.append("$1");
        // Shows the description column of role id.
        sb.append(npcNames[id][1]);
        scroll.setscroll(sb.toString(),25,222,25,250,188,55,-2,1,LT);
    }

    public void roleInfoKeyProcess() {    // 角色信息界面按键
        // Confirm is ignored; left and right move over the five drops and show the highlighted
        // one.
        if (!Control.IsKeyDown(KeyOK | KeyFire)) {
            if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
                // dropCursor wraps over 0 to 4, which assumes infoDrops has five entries.
                dropCursor--;
                if (dropCursor < 0) {
                    dropCursor = 4;
                }
                if (infoDrops[dropCursor] >= 0) {
                    showItemInfoById(infoDrops[dropCursor]);
                }
            } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
                dropCursor++;
                if (dropCursor > 4) {
                    dropCursor = 0;
                }
                if (infoDrops[dropCursor] >= 0) {
                    showItemInfoById(infoDrops[dropCursor]);
                }
            } else if (Control.IsKeyDown(KeyCancel)) {
                // Returning to the whole map restores the area description in the scroller.
                switch (canvas.lastGameState) {
                    case GAMESTATE_WHOLEMAP:
                        setareainfo(canvas.mapManager.currentArea);
                        break;
                }
                canvas.changeGameState(canvas.lastGameState);
            }
        }
    }

    public void showRoleinfo(byte roleType ,short level, byte[] data){
        infoRoleType = roleType;
        infoRoleLevel = level;
        infoDrops = data;
        dropCursor = 0;
        // The first drop is shown at once when it is an item.
        if (infoDrops[dropCursor] >= 0) {
            showItemInfoById(infoDrops[dropCursor]);
        }
    }

    public void drawRoleInfo(){  // 绘制角色信息及掉落
        canvas.drawUIbackground();
        canvas.drawNo();
        canvas.drawUiFrame(221, 120, 160, LT);
        canvas.drawUiFrame(43, 120, 160, LT);
        canvas.drawUiFrame(70, 120,100,LT);
        drawRoleInfoHead(20,100);
        canvas.drawUiFrame(71, 120,200,LT);
        canvas.drawjiantou(2,20, 155,RV);
        canvas.drawjiantou(3,220, 155,LV);
        canvas.drawcolorstring("掉落", 120, 122,HT,0xffffff,0xd90000);
        // Drops are drawn 40 pixels apart from x 25; negative entries draw nothing.
        for(int i=0;i<infoDrops.length;i++){
            drawItemicon(infoDrops[i],-1,25+i*40,140,false);
        }
        drawItemXuankuang(25+dropCursor*40,140);
        scroll.drawscroll();
    }

    public void drawRoleInfoHead(int x,int y){
        // The portrait frame comes from headIndex for the role type.
        canvas.drawUiFrame(infoHeadFrames[canvas.roleManager.headIndex[infoRoleType]],x, y,LT);
        canvas.drawUiFrame(17, 177,y-3,LT);
        canvas.drawnum(3,infoRoleLevel,200,y-30,HV);
        drawname(infoRoleType,x+50,y-37);
    }

    public void setareainfo(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append("$1");
        // Shows the description column of area index.
        sb.append(areaInfo[index][1]);
        scroll.setscroll(sb.toString(),25,70,25,242,188,74,-2,1,LT);
    }
}
