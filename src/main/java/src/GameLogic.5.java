package src;

public class GameLogic implements GameData {

    private GameCanvas canvas;
    Scroll scroll;

    private int[] counters = {0, 0, 0};

    private int[] counters2;

    private byte jiejuScore = 0;

    private short[][] itemTable;

    short[] itemCounts;

    private byte[][] itemRequirements;

    private short[] itemValues;
    byte bagFullState;

    String[][] itemNames;

    short[][][] dataTable;

    String[][] npcNames;
    private byte bannerOffset;

    private byte mainMenuOption;

    private byte menuCursor;
    private byte closeFlag;
    private String[][] itemDescriptions;

    private String[][] sideMissionInfo;
    byte[][] mainMissionData;
    private byte[][] equipStates;

    byte currentStage;

    private byte[] activeMissions;
    byte mainMissionState;

    byte[] missionFlags;

    private byte[] missionCompleteCount;

    private byte mainMissionProgress;

    private byte[] missionProgress;

    byte bagIndex;
    private byte[] bagCounts;
    private int missionCount;

    private byte bagType;

    private boolean isShopOpen;

    private byte[] currentMissionSteps;

    byte pendingAction;
    private byte choiceId;

    private byte cancelType;

    private String[] choiceTexts;

    private byte[][] battleOrder;
    private byte battleSide;
    String playerName;

    /**
     * Loads the mission text and data tables. The shared Util buffers are copied into fields right
     * after each read, because the next read replaces them. All ten mission slots start empty,
     * marked -1, with zero progress.
     */
    public void initmission() {
        Util.readXls2DUTF("/data/missioninfo0.data");
        itemDescriptions = Util.xls2DStrings;

        Util.readXls2DUTF("/data/missioninfo1.data");
        sideMissionInfo = Util.xls2DStrings;
        Util.readXls2DBYTE("/data/missiondata0.data");
        mainMissionData = Util.xls2DBytes;
        Util.readXls2DBYTE("/data/missiondata1.data");
        equipStates = Util.xls2DBytes;
        Util.clearXls2DBYTE();
        activeMissions = new byte[10];
        missionProgress = new byte[10];
        for (int i = 0; i < activeMissions.length; i++) {
            activeMissions[i] = -1;
            missionProgress[i] = 0;
        }
    }

    /**
     * Builds bagCounts, the list shown in the mission menu. When bannerOffset is 0 it holds the
     * current main stage, or nothing if currentStage is negative. When it is 1 it holds the active
     * side missions in slot order. bagCounts is left null rather than empty when there is nothing
     * to list, so readers must check for null. The cursor and scroll offset are reset every time.
     */
    public void setmissionlist() {
        bagCounts = null;
        switch (bannerOffset) {
            case 0:
                if (currentStage >= 0) {
                    bagCounts = new byte[1];
                    bagCounts[0] = currentStage;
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
                    bagCounts = new byte[count];
                    int n = 0;
                    for (int k = 0; k < activeMissions.length; k++) {
                        if (activeMissions[k] >= 0) {
                            bagCounts[n++] = activeMissions[k];
                        }
                    }
                }
                break;
            }
        }
        menuCursor = 0;
        closeFlag = 0;
        missionCount = 0;
        if (bagCounts != null) {
            missionCount = bagCounts.length;
        }
    }

    //显示任务
    public void showmission() {
        // The selected entry is cursor plus scroll offset. It is skipped when that index runs past
        // the list, for example after the last mission is given up.
        scroll.close();
        if (bagCounts != null) {
            if (menuCursor + closeFlag < bagCounts.length) {
                showmission(bannerOffset, bagCounts[menuCursor + closeFlag], 0);
            }
        }
    }

    //显示任务
    public void showmission(int smissiontype, byte id, int type) {
        bagType = id;
        scroll.close();
        StringBuffer st = new StringBuffer();
        st.append("$1");
        switch (smissiontype) {
            case 0:
                st.append(itemDescriptions[bagType][1]);
                if (type == 0) {
                    st.append("|");
                    switch (mainMissionData[bagType][4]) {
                        case 1:
                            st.append(npcNames[mainMissionData[bagType][5]][0]);
                            st.append("：");
                            st.append(mainMissionProgress);
                            st.append("/");
                            st.append(mainMissionData[bagType][6]);
                            break;
                        case 2:
                            st.append(itemNames[mainMissionData[bagType][5]][0]);
                            st.append("：");
                            st.append(mainMissionProgress);
                            st.append("/");
                            st.append(mainMissionData[bagType][6]);
                            break;
                    }
                }
                break;
            case 1:
                currentMissionSteps = itemRequirements[bagType];
                st.append(sideMissionInfo[bagType][1]);
                if (type == 0) {
                    st.append("|");
                    switch (equipStates[bagType][4]) {
                        case 1:
                            st.append(npcNames[equipStates[bagType][5]][0]);
                            st.append("：");
                            // findMissionSlot returns -1 when the mission is not active, so this
                            // line expects bagType to be in a slot.
                            st.append(missionProgress[findMissionSlot(bagType)]);
                            st.append("/");
                            st.append(equipStates[bagType][6]);
                            break;
                        case 2:
                            st.append(itemNames[equipStates[bagType][5]][0]);
                            st.append("：");
                            st.append(missionProgress[findMissionSlot(bagType)]);
                            st.append("/");
                            st.append(equipStates[bagType][6]);
                            break;
                    }
                }
                break;
        }
        scroll.setscroll(st.toString(), 26, 176, 26, 246, 188, 100, -2, 1, 20);
    }

    /**
     * Starts main stage b. Kind 0 completes at once. Kind 2 is checked straight away against the
     * items already held, so items collected earlier count.
     */
    public void setmainmission(int b) {
        currentStage = (byte) b;
        bannerOffset = 0;
        mainMissionState = 1;
        mainMissionProgress = 0;
        switch (mainMissionData[b][4]) {
            case 0:
                mainMissionState = 2;
                break;
            case 1:
                mainMissionState = 1;
                break;
            case 2:
                mainMissionState = 1;
                checkmission(2, mainMissionData[b][5], itemCounts[mainMissionData[b][5]], -1);
                break;
            case 3:
                mainMissionState = 1;
                break;
        }
        changeUi(9);
        mainMenuOption = 1;
        canvas.changeGameState(7);
        // Stages 58 to 61 each open fanbei 0 to 3 once, if it is not open yet, and bump
        // fanbeiFlags[1] by one.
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
    public void setmission(short b) {
        isShopOpen = false;
        int type = 1;
        showmission(type, (byte) b, 1);
        missionCount = 1;
        changeUi(17);
        canvas.changeGameState(7);
    }

    /**
     * Accepts the mission previewed in bagType into the first free slot. isShopOpen acts as the
     * "slot found" flag here. If all ten slots are taken, a message is shown instead.
     */
    public void setmission() {
        for (byte i = 0; i < activeMissions.length; i++) {
            if (activeMissions[i] == -1) {
                activeMissions[i] = bagType;
                missionProgress[i] = 0;
                isShopOpen = true;
                break;
            }
        }
        if (isShopOpen) {
            missionFlags[bagType] = 1;
            switch (equipStates[bagType][4]) {
                case 0:
                    missionFlags[bagType] = 2;
                    break;
                case 1:
                    missionFlags[bagType] = 1;
                    break;
                case 2:
                    missionFlags[bagType] = 1;
                    // Item-collection missions are checked against the current bag count, so items
                    // already owned count toward progress.
                    checkmission(2, equipStates[bagType][5], itemCounts[equipStates[bagType][5]], -1);
                    break;
            }
        } else {
            settishi("任务数量已满，无法接受任务。", 0);
        }
        canvas.changeGameState(canvas.lastGameState);
    }

    //提交任务
    public void postmission(int b) {
        bagIndex = (byte) b;
        currentMissionSteps = itemRequirements[bagIndex];
        changeUi(12);
        canvas.changeGameState(7);
    }

    //提交任务
    public void postmission() {
        missionFlags[bagIndex] = 3;
        switch (equipStates[bagIndex][4]) {
            case 2:
                reduceItem(getItemPos(itemTable, equipStates[bagIndex][5]), equipStates[bagIndex][5], equipStates[bagIndex][6]);
                break;
        }
        if (missionCompleteCount[bagIndex] == 0) {
            addjiejufenshu(equipStates[bagIndex][7]);
            checktongji((byte) 1, 1);
        }
        // Column 8 equal to 1 puts the flag back to 0, which makes the giver icon show again so
        // the mission can be taken another time.
        switch (equipStates[bagIndex][8]) {
            case 1:
                missionFlags[bagIndex] = 0;
                break;
        }


        // Completion count is a byte, so it is capped at 100.
        missionCompleteCount[bagIndex]++;
        missionCompleteCount[bagIndex] = missionCompleteCount[bagIndex] > 100 ? (byte) 100 : missionCompleteCount[bagIndex];
        // Frees the slot, then compacts the slots so the free ones stay at the end.
        byte i = findMissionSlot(bagIndex);
        activeMissions[i] = -1;
        bagIndex = -1;
        flushmission();
    }

    //任务操作，放弃
    public void giveupmission(byte a, byte b) {
        missionFlags[activeMissions[a + b]] = 0;
        missionProgress[a + b] = 0;
        activeMissions[a + b] = -1;
        flushmission();
        setmissionlist();
        if (bagCounts != null) {
            menuCursor = a;
            closeFlag = b;
            if ((menuCursor + closeFlag) > (bagCounts.length - 1)) {
                if (closeFlag > 0) {
                    closeFlag--;
                } else if (menuCursor > 0) {
                    menuCursor--;
                }
            }
        }
        showmission();
    }

    //刷新任务
    public void flushmission() {
        for (int i = 0; i < activeMissions.length; i++) {
            for (int j = i; j < activeMissions.length; j++) {
                if (activeMissions[j] >= 0 && activeMissions[i] == -1) {
                    byte tmp = activeMissions[i];
                    activeMissions[i] = activeMissions[j];
                    activeMissions[j] = tmp;
                }
            }
        }
    }

    //找出当前可用任务的位置
    private byte findMissionSlot(byte type) {
        for (byte i = 0; i < activeMissions.length; i++) {
            if (activeMissions[i] == type) {
                return i;
            }
        }
        return -1;
    }

    //检查任务
    public void checkmission(int a, short b, short c, int i) {
        c = c > 127 ? (short) 127 : c;
        if (currentStage >= 0) {
            switch (a) {
                case 1:
                    if (mainMissionState == 1 && a == mainMissionData[currentStage][4] && b == mainMissionData[currentStage][5]) {
                        // Progress is clamped to the required amount. For example, with 3 of 5
                        // done and c = 4, progress becomes 5 and the state becomes 2.
                        mainMissionProgress += c;
                        if (mainMissionProgress >= mainMissionData[currentStage][6]) {
                            mainMissionProgress = mainMissionData[currentStage][6];
                            mainMissionState = 2;
                        }
                        showMissionPlan(0, currentStage);
                    }
                    break;
                case 2:
                    if (mainMissionState < 3 && a == mainMissionData[currentStage][4] && b == mainMissionData[currentStage][5]) {
                        mainMissionProgress = (byte) c;
                        // Because kind 2 is an absolute count, dropping below the goal puts the
                        // state back to 1. The progress message shows only when the state changes
                        // or is still incomplete.
                        if (mainMissionProgress < mainMissionData[currentStage][6]) {
                            mainMissionState = 1;
                            showMissionPlan(0, currentStage);
                        } else {
                            if (mainMissionState < 2) {
                                showMissionPlan(0, currentStage);
                            }
                            mainMissionProgress = mainMissionData[currentStage][6];
                            mainMissionState = 2;
                        }
                    }
                    break;
                case 3:
                    if (mainMissionState == 1 && a == mainMissionData[currentStage][4] && b == mainMissionData[currentStage][5]) {
                        if (mainMissionData[currentStage][6] == c) {
                            mainMissionState = 2;
                            showMissionPlan(0, currentStage);
                        }
                    }
                    break;
            }
        }
        for (byte missionType = 0; missionType < activeMissions.length; missionType++) {
            if (activeMissions[missionType] >= 0) {
                switch (a) {
                    case 1:
                        // Side kills also need column 9 to match i, the context id given by the
                        // caller.
                        if (equipStates[activeMissions[missionType]][9] == i && missionFlags[activeMissions[missionType]] == 1
                                && a == equipStates[activeMissions[missionType]][4] && b == equipStates[activeMissions[missionType]][5]) {
                            missionProgress[missionType] += c;
                            if (missionProgress[missionType] >= equipStates[activeMissions[missionType]][6]) {
                                missionProgress[missionType] = equipStates[activeMissions[missionType]][6];
                                missionFlags[activeMissions[missionType]] = 2;
                            }
                        } else {
                            continue;
                        }
                        break;
                    case 2:
                        if (missionFlags[activeMissions[missionType]] < 3 && a == equipStates[activeMissions[missionType]][4] && b == equipStates[activeMissions[missionType]][5]) {
                            missionProgress[missionType] = (byte) c;
                            if (missionProgress[missionType] < equipStates[activeMissions[missionType]][6]) {
                                missionFlags[activeMissions[missionType]] = 1;
                            } else {
                                missionProgress[missionType] = equipStates[activeMissions[missionType]][6];
                                missionFlags[activeMissions[missionType]] = 2;
                            }
                        } else {
                            continue;
                        }
                        break;
                    default:
                        continue;
                }
                // Only slots that actually changed reach this line; the others hit continue.
                showMissionPlan(1, missionType);
            }
        }
    }

    //检查存在的任务
    public boolean checkmission(byte b, int c, int i) {
        boolean isExist = false;
        for (byte missiontype = 0; missiontype < activeMissions.length; missiontype++) {
            if (activeMissions[missiontype] >= 0 && (equipStates[activeMissions[missiontype]][9] == -1 || equipStates[activeMissions[missiontype]][9] == i)
                    && equipStates[activeMissions[missiontype]][4] == 2 && b == equipStates[activeMissions[missiontype]][5] && (missionProgress[missiontype] + c) < equipStates[activeMissions[missiontype]][6]) {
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
        // Flag 0 draws the giver's icon, taken from columns 0 and 1 (map and role). Flags 1 and 2
        // draw on the turn-in NPC, taken from columns 2 and 3.
        for (byte i = 0; i < missionFlags.length; i++) {
            switch (missionFlags[i]) {
                case 0:
                    if (equipStates[i][0] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.roles[equipStates[i][1]], 2);
                    }
                    break;
                case 1:
                    if (equipStates[i][2] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.roles[equipStates[i][3]], 3);
                    }
                    break;
                case 2:
                    if (equipStates[i][2] == canvas.mapManager.currentMapId) {
                        drawmissionicon(canvas.roleManager.roles[equipStates[i][3]], 4);
                    }
                    break;
            }
        }
    }

    public void drawmainmissionicon(short[][] rdata) {
        if (currentStage >= 0) {
            if (mainMissionData[currentStage][0] >= 0) {
                switch (mainMissionState) {
                    case 1:
                        // State 1 (in progress) uses icon frame 0; state 2 (ready to hand in) uses
                        // frame 1.
                        drawmissionicon(rdata[mainMissionData[currentStage][0]][2], rdata[mainMissionData[currentStage][0]][3], 0);
                        return;
                    case 2:
                        drawmissionicon(rdata[mainMissionData[currentStage][0]][2], rdata[mainMissionData[currentStage][0]][3], 1);
                        break;
                }
            }
        }
    }

    public void drawmissionicon(int a, int b, int c) {
        // Subtracting frameCounter % 2 makes the icon bob by one pixel on alternate frames.
        canvas.drawFrame(canvas.iconImage, canvas.iconModules, canvas.iconFrames, c, a, b - canvas.frameCounter % 2, 20);
    }

    public void drawmissionicon(Role uu, int c) {
        if (uu.aliveState == 1) {
            canvas.drawFrame(canvas.iconImage, canvas.iconModules, canvas.iconFrames, c, uu.posX, uu.baseY - uu.headOffset - canvas.frameCounter % 2, 20);
        }
    }

    public void drawmissioniconinmap(short[][] rdata, int a, int b, int i) {
        for (byte ii = 0; ii < missionFlags.length; ii++) {
            switch (missionFlags[ii]) {
                case 0:
                    if (equipStates[ii][0] == i && canvas.mapManager.checkNpcstate(i, equipStates[ii][1])) {
                        drawmissioniconinmap(a + canvas.mapManager.change(rdata[equipStates[ii][1]][1]) - 2, b + canvas.mapManager.change(rdata[equipStates[ii][1]][2]) - 2, 3);
                    }
                    break;
                case 1:
                    if (equipStates[ii][2] == i && canvas.mapManager.checkNpcstate(i, equipStates[ii][3])) {
                        drawmissioniconinmap(a + canvas.mapManager.change(rdata[equipStates[ii][3]][1]) - 2, b + canvas.mapManager.change(rdata[equipStates[ii][3]][2]) - 2, 4);
                    }
                    break;
                case 2:
                    if (equipStates[ii][2] == i && canvas.mapManager.checkNpcstate(i, equipStates[ii][1])) {
                        drawmissioniconinmap(a + canvas.mapManager.change(rdata[equipStates[ii][3]][1]) - 2, b + canvas.mapManager.change(rdata[equipStates[ii][3]][2]) - 2, 5);
                    }
                    break;
            }
        }
    }

    public void drawmissioniconinmap(int a, int b, int c) {
        canvas.drawModule(canvas.mapManager.mapIconImage, canvas.mapManager.mapIconModules, c, 0, 0, 20, 0, a, b - 10 - canvas.frameCounter % 2);
    }

    /**
     * State 4 saves on one frame and then moves to 5, the success message. Either key in state 5
     * returns to state 3, the normal save menu.
     */
    public void saveUiKeyProcess() {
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
                if (Control.IsKeyDown(327712)) {
                    pendingAction = 3;
                } else if (Control.IsKeyDown(131072)) {
                    pendingAction = 3;
                }
                break;
        }
    }

    public void drawSaveUi() {
        canvas.drawSaveUi();
        switch (pendingAction) {
            case 4:
                canvas.drawTishiFrame();
                canvas.drawString("存档中……", 120, 130, 17, 0xFFFFFF);
                return;
            case 5:
                canvas.drawTishiFrame();
                drawKey(120, 196);
                canvas.drawString("存档成功。", 120, 130, 17, 0xFFFFFF);
                break;
        }
    }

    public void setNewGame() {
        // Starting items and the three counters are scaled by fanbeiFlags[1]. For example, a value
        // of 2 gives 30 of items 53 and 55 and 2000 in each counter.
        addItem((short) 53, (short) (15 * canvas.fanbeiFlags[1]));
        addItem((short) 55, (short) (15 * canvas.fanbeiFlags[1]));
        addItem((short) 57, (short) (1 * canvas.fanbeiFlags[1]));

        for (int i = 0; i < counters.length; i++) {
            counters[i] = 1000 * canvas.fanbeiFlags[1];
            // counters2[5..7] mirror counters[0..2]; slots 12 to 15 copy the four team roles.
            counters2[i + 5] = counters[i];
        }

        counters2[8] = 1;
        counters2[9] = 1;
        counters2[10] = 1;
        counters2[11] = 1;

        counters2[12] = canvas.roleManager.teamRoles[0];
        counters2[13] = canvas.roleManager.teamRoles[1];
        counters2[14] = canvas.roleManager.teamRoles[2];
        counters2[15] = canvas.roleManager.teamRoles[3];
    }

    public void addjiejufenshu(byte b) {
        jiejuScore += b;
    }

    /**
     * Maps the score to ending 1 to 4: below 24 gives 1, 24 to 32 gives 2, 33 to 41 gives 3, and
     * 42 or more gives 4.
     */
    public int getjieju() {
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
     * b lists indexes into data for each option; id selects the row of battleOrder that holds each
     * option's score.
     */
    public void setChoice(String[] data, short[] b, int id) {
        choiceId = (byte) id;
        cancelType = 0;
        choiceTexts = new String[b.length];
        for (int i = 0; i < choiceTexts.length; i++) {
            choiceTexts[i] = data[b[i]];
        }
    }

    public void choiceUiKeyProcess() {
        if (Control.IsKeyDown(65536)) {
            // Confirming adds the score of the highlighted option to the ending score.
            addjiejufenshu(battleOrder[choiceId][cancelType]);
            canvas.changeGameState(canvas.lastGameState);
        } else if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
            cancelType--;
            // The highlight is kept within 0 to length-1, with no wrap-around.
            cancelType = cancelType < 0 ? 0 : cancelType;
        } else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
            cancelType++;
            cancelType = cancelType > (choiceTexts.length - 1) ? (byte) (choiceTexts.length - 1) : cancelType;
        }
    }

    public void drawChoiceUi() {
        canvas.drawUiFrame(203, 120, 160, 20);
        for (int i = 0; i < choiceTexts.length; i++) {
            if (i == cancelType) {
                // Rows are 16 pixels apart starting at y = 100. For example, option 2 sits at y =
                // 132.
                canvas.drawUiFrame(205, 120, 100 + (i << 4), 20);
                canvas.drawcolorstring(choiceTexts[i], 30, 100 + (i << 4), 20, 0xFFFF00, 0);
            } else {
                canvas.drawcolorstring(choiceTexts[i], 30, 100 + (i << 4), 20, 0xFFFFFF, 0);
            }
        }
        canvas.drawcolorstring("确定", 20, 185, 36, 0xFFFFFF, 0);
    }

    //使用道具
    public void useItem(byte b, RoleAttribute ur, short id, int i) {
        battleSide = 0;
        playerName = "";
        switch (id) {
            case 53:
            case 54://+血
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else if (canvas.roleManager.isshengmingfull(ur)) {
                    playerName = "生命已满，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addShengming(itemValues[id - 53]);
                    playerName = "使用成功。";
                }
                break;
            case 55:
            case 56://+法
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else if (canvas.roleManager.isfalifull(ur)) {
                    playerName = "内力已满，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addFali(itemValues[id - 53]);
                    playerName = "使用成功。";
                }
                break;
            case 57://复活
                if (ur.isNoLife()) {
                    ur.huifu(itemValues[id - 53], itemValues[id - 53]);
                    canvas.roleManager.fuhuo(b);
                    playerName = "角色已复活。";
                } else {
                    playerName = "角色未死亡，无法使用道具。";
                    battleSide = 1;
                }
                break;
            case 58://全复活
                if (ur.isNoLife()) {
                    // Full revive is allowed only when the chosen role is dead; then it revives
                    // through the no-argument fuhuo.
                    canvas.roleManager.fuhuo();
                    playerName = "所有角色已复活。";
                } else {
                    playerName = "角色未死亡，无法使用道具。";
                    battleSide = 1;
                }
                break;
            case 59://生命上限+
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addbaseshengming(itemValues[id - 53]);
                    playerName = new StringBuffer().append("生命永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 60://物攻上限+
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addbasewugong(itemValues[id - 53]);
                    playerName = new StringBuffer().append("物攻永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 61://法攻上限+
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addbasefagong(itemValues[id - 53]);
                    playerName = new StringBuffer().append("法攻永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 62://物防上限+
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addbasewufang(itemValues[id - 53]);
                    playerName = new StringBuffer().append("物防永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
            case 63://法防上限+
                if (ur.isNoLife()) {
                    playerName = "角色已死亡，无法使用道具。";
                    battleSide = 1;
                } else {
                    ur.addbasefafang(itemValues[id - 53]);
                    playerName = new StringBuffer().append("法防永久+").append(itemValues[id - 53]).append("。").toString();
                }
                break;
        }
        if (battleSide == 0) {
            reduceItem(i, id, (short) 1);
            if (bagFullState == -2) {
                battleSide = 2;
            }
        }
    }

    //使用道具
    public void useItem(Role uu, byte id) {
        // Looks up the bag position first; if the item is not held, nothing happens and no message
        // is shown.
        byte b = canvas.gameLogic.getItemPos(canvas.gameLogic.itemTable, id);
        if (b >= 0) {
            useItem(uu.partyIndex, uu.attribute, id, b);
            if (battleSide == 0) {
                uu.setHeadString(new StringBuffer().append("使用").append(itemNames[id][0]).toString(), 15);
            }
        }
    }

}
