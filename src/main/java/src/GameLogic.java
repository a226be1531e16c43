package src;

import javax.microedition.lcdui.Image;

public class GameLogic implements GameData
{
    private GameCanvas canvas;
    Scroll scroll;
    private int counters[] = {0, 0, 0};
    private int achieveDoneMask = 0;
    private int achieveRewardMask = 0;
    private int counters2[];
    private byte jiejuScore = 0;
    private byte jiejuLevel = 0;
    /**
     * Icon ids for the eight main menu entries, in the same order as mainOptions.
     */
    private short mainMenuIcons[] = {178, 197, 222, 223, 179, 180, 181, 182};
    private short equipIconIds[] = {5, 6, 7, 8, 172, 12, 173};
    private short itemIconIds[] = {9, 204, 171, 10};
    private short mapMenuIcons[] = {198, 199, 200};
    private short tabIconIds[] = {182, 183};
    private short bonusX;
    private short bonusY;
    private short bonusZ;
    private byte scrollSpeed;
    private short itemTable[][];
    private short weaponList[][];
    private short armorList[][];
    private short accessoryList[][];
    private byte itemBoxSize = 28;
    private byte armorBoxSize = 28;
    private byte accessoryBoxSize = 28;
    private byte accessoryCount = 28;
    private byte cursorX;
    private byte armorBoxCount;
    private byte accessoryBoxCount;
    private byte itemBoxCount;
    short itemCounts[];
    /**
     * Labels for the two command entries. commandCursor indexes this array, so it must stay below
     * 2.
     */
    private String commandLabels[] = {"\u67e5\u770b\u5956\u52b1", "\u653e\u5f03\u4efb\u52a1"};
    private byte itemRequirements[][];
    private byte achievementRewards[][];
    private byte mapIds[];
    final byte itemTypes[];
    private byte itemRanks[];
    private short itemValues[];
    private byte pendingState;
    byte listCursor2;
    private byte itemGroup;
    private byte mainCursor;
    byte subState;
    private int mainOptions[];
    private byte cursorCol;
    private byte itemIndex;
    private int itemListCount;
    private short displayList[][];
    byte bagFullState;
    String itemNames[][];
    private int costTable[][];
    private short attrBonus[][];
    private short materialTable[][];
    private int sellPrices[][];
    short tianfuData[][][];
    short dataTable[][][];
    short combineSkills[][];
    short npcTable[][];
    private String taskNames[][][];
    private String jinengInfo[][][];
    String combineNames[][];
    String petNames[][];
    String npcNames[][];
    String areaInfo[][];
    private byte buttonCount;
    private byte buyMultiplier;
    private byte neededTotal;
    final short animFrames[];
    private String hintTexts[];
    private byte lastEvent;
    byte revealTick;
    byte asideMode;
    private byte holdTimer;
    private byte asideParam;
    private byte choiceState;
    private short dragX;
    private short dragY;
    private Image asideImage;
    private String talkLines[];
    private byte fadeAlpha;
    private byte fadeStep;
    private byte talkCharPos;
    private byte delayTicks;
    private byte repeatCount;
    private boolean isLoaded;
    private Image panelImage;
    private byte headLayout[];
    boolean dirty;
    private int frameCounter;
    private byte releaseKey;
    private String dialogOptions[];
    private byte bannerOffset;
    private byte acceptState;
    private byte mainMenuOption;
    private byte menuCursor;
    private byte closeFlag;
    private String itemDescriptions[][];
    private String sideMissionInfo[][];
    byte mainMissionData[][];
    private byte equipStates[][];
    byte currentStage;
    private byte activeMissions[];
    byte mainMissionState;
    byte missionFlags[];
    private byte missionCompleteCount[];
    private byte mainMissionProgress;
    private byte missionProgress[];
    byte bagIndex;
    private byte bagCounts[];
    private int missionCount;
    private byte bagType;
    private boolean isShopOpen;
    private byte currentMissionSteps[];
    byte pendingAction;
    private byte choiceId;
    private byte cancelType;
    private String choiceTexts[];
    private byte battleOrder[][];
    private byte battleSide;
    String playerName;
    private String currentName;
    private boolean isBusy;
    private boolean isPaused;
    private short keyIconId;
    private int expValue;
    private int keyX;
    private byte planTipTimer;
    private byte planType;
    private byte planIndex;
    private String hintText;
    private String hintTable[][];
    private byte statCursor;
    private byte statPage;
    private int damageOffsets[];
    private String achieveNames[][];
    private byte cursorColumn;
    private byte scrollRow;
    private boolean achieveNewFlag;
    private byte achieveId;
    private byte achieveSlotA;
    private byte achieveSlotB;
    private int achieveTargets[];
    private byte achievementState;
    private byte tipState;
    byte currentRole;
    private String attrNames[];
    private String attrNamesAlt[];
    private String equipTypeNames[];
    private short iconPositions[][];
    byte activeRole;
    private byte equipState;
    private byte candidateIndices[];
    private byte listCursor;
    private byte buyCount;
    private String categoryNames[];
    private byte categoryIndex;
    private byte cursorIndex2;
    private byte equipCategory;
    private byte homeTarget;
    private boolean commandOpen;
    byte commandCursor;
    private byte commandId;
    private String commandStrings[];
    private byte commandList[];
    private String actionLabels[];
    private byte actionTargets[][];
    private byte headFrames[];
    private byte levelLimits[];
    byte filterType;
    byte selectedRole;
    private byte partyRoles[];
    byte listOffset;
    private String targetNames[];
    private byte roleLevels[];
    short cursorIndex;
    private byte optionIndex;
    byte menuIndex;
    private int elapsedTicks;
    private int animTick;
    private byte animStep;
    byte fadeIndex;
    private short fxIds[];
    private byte keyboxSlots[][];
    private byte drawIndex;
    private byte drawCount;
    private byte pressIndex;
    private byte dirtyRoles[];
    private byte collected[];
    private short initialItems[][];
    private short currentPositions[][];
    private byte craftMode;
    private byte equipIndex;
    private byte craftState;
    private short buttonX[];
    private short buttonY[];
    private short buttonW[];
    private int priceTable[];
    private short particles[][];
    private byte animState;
    private byte animCounter;
    boolean isInitialized;
    private byte combineCursor;
    byte rewardIndex;
    byte dialogIndex;
    private byte pageMax;
    private byte itemCursor;
    private short drawX;
    private byte drawStates[];
    private short effectIds[];

    public GameLogic(GameCanvas canvas) {
        byte[] unusedFlags = {0, 1};
        (new byte[1])[0] = 1;
        byte[] unusedOrder = {3, 1, 2};
        byte[] unusedSlots1 = {0, 1, 2};
        byte[] unusedSlots2 = {0, 1, 2};
        // Each row is a flat list of (item id, amount) pairs, so a row's length is always even.
        // The third row needs three different items, two of each.
        this.itemRequirements = new byte[][]{{65, 20}, {64, 20}, {59, 2, 62, 2, 63, 2}, {44, 1}, {54, 5}, {82, 1},
                {59, 2, 60, 2, 61, 2}, {66, 20}, {83, 1}, {67, 10}, {68, 10}, {84, 1}};
        // One (item id, amount) pair per achievement, 31 rows, in the same order as
        // achieveTargets.
        this.achievementRewards = new byte[][]{{53, 3}, {54, 3}, {60, 5}, {51, 1}, {57, 1}, {58, 1}, {49, 1}, {64, 10},
                {67, 10}, {69, 10}, {68, 5}, {68, 5}, {68, 5}, {55, 3}, {56, 3}, {54, 3}, {58, 3}, {59, 3}, {62, 3},
                {61, 3}, {63, 3}, {69, 5}, {69, 5}, {69, 5}, {69, 5}, {27, 1}, {32, 1}, {37, 1}, {42, 1}, {52, 1},
                {69, 20}};
        this.mapIds = new byte[]{53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 71, 72, 70};
        // Category of each item id, grouped in ascending runs: 0 for ids 0..22, 1 for 23..43, 2
        // for 44..53, and so on. The last four entries go 8, 8, 8, 7, which breaks the ascending
        // order.
        this.itemTypes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6, 8, 8, 8, 7};
        this.itemRanks = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.itemValues = new short[]{200, 600, 200, 600, 100, 100, 20, 5, 5, 5, 5};
        this.mainOptions = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        // Must have the same 23 entries as effectIds, and the repeated values follow the same
        // pattern in both.
        this.animFrames = new short[]{141, 142, 143, 144, 145, 148, 148, 147, 146, 148, 148, 149, 149, 149, 148, 149,
                149, 149, 149, 149, 149, 149, 149};
        this.headLayout = new byte[]{0, 1, 1, 0, 0, 0, 0, 1};
        this.currentStage = 0;
        this.mainMissionState = 1;
        this.missionFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.missionCompleteCount = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each row is an order of the values 1..4, with each value appearing exactly once.
        this.battleOrder = new byte[][]{{2, 1, 4, 3}, {1, 3, 4, 2}, {1, 4, 2, 3}, {2, 1, 3, 4}, {4, 2, 3, 1},
                {4, 3, 2, 1}, {1, 2, 3, 4}, {2, 1, 3, 4}, {1, 2, 3, 4}};
        this.damageOffsets = new int[]{0, 12, 0, 0, 0, 0, 0, 0, 8, 6, 5, 4, 100, 100, 100, 100, 16};
        // 31 targets, one per achievement, lined up with achievementRewards. A target of 0 appears
        // three times.
        this.achieveTargets = new int[]{10, 100, 1000, 10000, 10, 50, 200, 1, 50, 100, 500000, 500000, 500000, 3, 5,
                15, 50, 0, 0, 0, 7, 8, 6, 5, 4, 90, 90, 90, 90, 12, 61};
        // -1 means no tip is showing. The other tip states use 0 and above.
        this.tipState = -1;
        this.attrNames = new String[]{"\u751f\u547d", "\u6c14\u529b", "\u7269\u653b", "\u6cd5\u653b", "\u7206\u51fb",
                "\u7269\u9632", "\u6cd5\u9632"};
        this.attrNamesAlt = new String[]{"\u63d0\u9ad8\u751f\u547d", "\u63d0\u9ad8\u7ecf\u9a8c",
                "\u63d0\u9ad8\u6cd5\u653b", "\u63d0\u9ad8\u7269\u9632", "\u63d0\u9ad8\u7269\u653b",
                "\u63d0\u9ad8\u6389\u6c14", "\u5438\u84dd", "\u589e\u52a0\u66b4\u51fb", "\u5438\u8840",
                "\u51cf\u5c11\u6280\u80fd\u51b7\u5374"};
        this.equipTypeNames = new String[]{"\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1"};
        this.iconPositions = new short[][]{{38, 116}, {174, 91}, {174, 142}};
        this.categoryNames = new String[]{"\u9053\u5177", "\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1"};
        this.actionLabels = new String[]{"\u4f7f\u7528", "\u51fa\u552e", "\u8fd4\u56de", "\u70bc\u5316", "1\u952e",
                "3\u952e", "7\u952e", "9\u952e", "\u67e5\u770b", "\u63a5\u53d7", "\u653e\u5f03", "\u66f4\u6362"};
        this.actionTargets = new byte[][]{{3, 2}, {3, 1, 2}, {3, 1, 2}, {0, 1, 2}, {1, 2}, {1, 2}, {4, 5, 6, 7},
                {8, 9}, {8, 10}, {3, 11, 2}};
        // headFrames, levelLimits and keyboxSlots are all indexed by the same 20 entries, so their
        // lengths must stay equal.
        this.headFrames = new byte[]{13, 14, 15, 16, 51, 52, 53, 54, 55, 56, 56, 57, 57, 57, 56, 57, 57, 57, 57, 57};
        this.levelLimits = new byte[]{58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 67, 68, 68, 68, 67, 68, 68, 68, 68, 68};
        this.targetNames = new String[]{"\u73a9\u5bb6", "\u540c\u4f34"};
        this.roleLevels = new byte[]{6, 5, 5, 5};
        this.fxIds = new short[]{333, 334, 335, 336, 337, 338};
        byte[] unusedCounts = {5, 6, 6, 6};
        // One row of six slots for each of the 20 entries, which matches the length of headFrames
        // and levelLimits. -1 marks an empty slot, and the used slots always come before the -1
        // padding.
        this.keyboxSlots = new byte[][]{{1, 2, 3, 4, 5, -1}, {1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, 5, 6},
                {1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, -1, -1}, {1, 2, 3, 4, -1, -1}, {1, 2, 3, 4, 5, -1},
                {1, 2, 3, 4, 5, -1}, {1, 2, 3, 4, 5, 6}, {1, -1, -1, -1, -1, -1}, {1, 2, 3, 4, 5, -1},
                {-1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, 2, -1, -1, -1, -1}, {1, 2, 3, 4, -1, -1},
                {1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, -1, -1, -1, -1, -1}, {1, 2, 3, -1, -1, -1},
                {1, -1, -1, -1, -1, -1}};
        this.collected = new byte[]{0, 0, 0, 0, 0, 0};
        // Six (x, y) pairs forming a 3 by 2 grid, 70 apart across and 80 apart down.
        this.initialItems = new short[][]{{0, 0}, {70, 0}, {140, 0}, {0, 80}, {70, 80}, {140, 80}};
        // Starts as a separate copy of initialItems, so the values can be moved while the starting
        // grid stays unchanged.
        this.currentPositions = new short[][]{{0, 0}, {70, 0}, {140, 0}, {0, 80}, {70, 80}, {140, 80}};
        // Twelve records of four shorts each, all zero until they are used.
        this.particles = new short[12][4];
        this.effectIds = new short[]{164, 165, 166, 167, 168, 219, 219, 170, 169, 219, 219, 220, 220, 220, 219, 220,
                220, 220, 220, 220, 220, 220, 220};
        this.canvas = canvas;
    }

    /**
     * Stores the requested screen in pendingState, then does that screen's setup. Values 0, 1, 5,
     * 10, 12, 13, 14, 18 and 19 only record the state. A value outside 0..21 is also recorded and
     * needs no setup here. The cast keeps only the low byte, so 256 is treated as 0.
     */
    public void changeUi(int uiIndex) {
        this.pendingState = (byte) uiIndex;
        switch (this.pendingState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                initplayerappearedindex(0);
                this.currentRole = 0;
                // partyRoles must already be filled (initplayerappearedindex is called first)
                // before it can be indexed. currentRole 0 picks the first party slot, whose id is
                // then mapped through roleManager.roleIds.
                setRoleinfo(this.canvas.roleManager.roleIds[this.partyRoles[this.currentRole]]);
                return;
            case 3:
                initplayeropendindex(2);
                this.currentRole = 0;
                this.equipState = 0;
                // Shows the equipment at slot activeRole of role 0. activeRole is not reset here,
                // so it keeps the value left from an earlier screen and must be a valid slot
                // index.
                showItemInfo(this.canvas.roleManager.roles[this.currentRole].equipment[this.activeRole]);
                return;
            case 4:
                initplayeropendindex(0);
                this.homeTarget = 0;
                return;
            case 5:
                return;
            case 6:
                initplayeropendindex(2);
                this.currentRole = 0;
                this.cursorIndex = 0;
                this.menuIndex = 0;
                this.elapsedTicks = 0;
                return;
            case 7:
                initplayeropendindex(0);
                this.currentRole = 0;
                return;
            case 8:
                setZuhejiinfo(this.combineCursor);
                return;
            case 9:
                setmissionlist();
                showmission();
                this.mainMenuOption = 0;
                return;
            case 10:
                return;
            case 11:
                // pendingAction is set before setsavestate(0), so the value is already in place if
                // the save screen reads it during that call.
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
                setZhaohuaninfo(this.rewardIndex);
                return;
            case 16:
                // list every map id with a count of 99
                this.displayList = new short[this.mapIds.length][2];
                // itemListCount follows the row count so that paging stops at the last map id.
                this.itemListCount = this.displayList.length;
                for (int i = 0; i < this.displayList.length; i++) {
                    this.displayList[i][0] = this.mapIds[i];
                    this.displayList[i][1] = 99;
                }
                this.cursorCol = 0;
                this.itemIndex = 0;
                // Both cursor parts are reset first, so the entry shown is row 0, the first map id
                // (53).
                showItemInfo(this.displayList[this.itemIndex + this.cursorCol]);
                return;
            case 17:
                this.bannerOffset = (byte) 1;
                return;
            case 18:
                return;
            case 19:
                return;
            case 20:
                // The shown entry is the column plus the scroll row, both kept from the last
                // visit. Nothing is reset here, so reopening returns to the same achievement.
                showAchievementDetail(this.cursorColumn + this.scrollRow);
                return;
            case 21:
                // The entry index is the cursor plus the page offset. For example, a cursor of 2
                // with a page offset of 5 shows entry 7. Both are kept from the last visit.
                showStatEntry(this.statCursor + this.statPage);
                return;
        }
    }

}
