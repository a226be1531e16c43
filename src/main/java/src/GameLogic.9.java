package src;

/**
 * 游戏逻辑类 - 处理游戏主要逻辑
 * 负责游戏流程控制、状态管理和规则执行
 */
public class GameLogic implements GameData {

    /** 游戏画布引用 */
    private GameCanvas canvas;
    /** 滚动条 */
    Scroll scroll;
    /** 道具列表 */
    private short[][] itemTable;
    /** 武器列表 */
    private short[][] weaponList;
    /** 衣服列表 */
    private short[][] armorList;
    /** 宝具列表 */
    private short[][] accessoryList;
    /** 道具个数 */
    private byte itemBoxSize = 28;
    /** 武器个数 */
    private byte armorBoxSize = 28;
    /** 衣服个数 */
    private byte accessoryBoxSize = 28;
    /** 宝具个数 */
    private byte accessoryCount = 28;
    /** 道具属性 */
    final byte[] itemTypes;
    /** 消耗数组 */
    private int[][] costTable;
    short[][][] dataTable;
    /** 角色名 */
    String[][] npcNames;
    private byte buttonCount;
    private byte buyMultiplier;
    private byte battleSide;
    String playerName;
    /** 物品背包上面的物品分类 */
    private String[] categoryNames;
    private byte categoryIndex;
    private byte cursorIndex2;
    private byte equipCategory;
    private byte homeTarget;
    private boolean commandOpen;
    byte commandCursor;
    private byte commandId;
    private String[] commandStrings;
    private byte[] commandList;
    private String[] actionLabels;
    private byte[][] actionTargets;
    private byte[] headFrames;
    private byte[] levelLimits;
    byte filterType;
    byte listOffset;
    private byte[] partyRoles;
    byte selectedRole;
    private String[] targetNames;

    public void bagKeyProcess() {
        byte b3 = 0;
        short[][] ss2 = null;
        switch (categoryIndex) {
            case 0:
                b3 = this.itemBoxSize;
                ss2 = this.itemTable;
                break;
            case 1:
                b3 = this.armorBoxSize;
                ss2 = this.weaponList;
                break;
            case 2:
                b3 = this.accessoryBoxSize;
                ss2 = this.armorList;
                break;
            case 3:
                b3 = this.accessoryCount;
                ss2 = this.accessoryList;
                break;
        }
        // Pressing confirm on the category row (equipCategory 0) moves focus into the grid at slot
        // 0. With a command open, it runs that command; otherwise it opens the action menu for the
        // selected slot.
        if (Control.IsKeyDown(327712)) {
            switch (this.equipCategory) {
                case 0:
                    this.equipCategory = 1;
                    this.cursorIndex2 = 0;
                    // Indexing ss2 assumes categoryIndex is 0..3. Any other value leaves ss2 null,
                    // and this line would throw.
                    showItemInfo(ss2[this.cursorIndex2]);
                    break;
                case 1:
                    if (this.commandOpen) {
                        switch (this.commandId) {
                            case 0:
                                // commandList holds action ids taken from actionTargets for the
                                // item's type. The action id is read from commandList, so the same
                                // cursor position can mean different actions for different item
                                // types.
                                switch (this.commandList[this.commandCursor]) {
                                    case 0:
                                        setCommand(1);
                                        return;
                                    case 1:
                                        // Only category 0 passes the slot's stored count (column
                                        // 1) to setNeeditem. The other three categories always
                                        // pass 1, one piece per slot.
                                        switch (this.categoryIndex) {
                                            case 0:
                                                setNeeditem(ss2[this.cursorIndex2][0], 1, ss2[this.cursorIndex2][1]);
                                                break;
                                            case 1:
                                                setNeeditem(ss2[this.cursorIndex2][0], 1, 1);
                                                break;
                                            case 2:
                                                setNeeditem(ss2[this.cursorIndex2][0], 1, 1);
                                                break;
                                            case 3:
                                                setNeeditem(ss2[this.cursorIndex2][0], 1, 1);
                                                break;
                                        }
                                        setCommand(13);
                                        return;
                                    case 2:
                                        closeCommand();
                                        return;
                                    case 3:
                                        closeCommand();
                                        // Column 1 holds the refine level for this branch.
                                        // Refining is allowed only while the level is below 5, so
                                        // the maximum reachable level is 5.
                                        if (ss2[this.cursorIndex2][1] < 5) {
                                            initlianhua(ss2[this.cursorIndex2], this.cursorIndex2, 0);
                                            changeUi(10);
                                            return;
                                        } else {
                                            settishi("已炼化到最高等级，无法继续炼化！", 0);
                                            break;
                                        }
                                }
                                break;
                            case 1:
                                // The target role is partyRoles[listOffset + filterType], which is
                                // the scroll offset plus the visible row. The same index selects
                                // both the role type and its attributes.
                                useItem(this.canvas.roleManager.roleTypes[this.partyRoles[this.listOffset + this.filterType]], this.canvas.roleManager.roleAttributes[this.partyRoles[this.listOffset + this.filterType]], ss2[this.cursorIndex2][0], this.cursorIndex2);
                                // battleSide is read after useItem. Values 0 and 1 show a message
                                // and leave the menu as it is. Value 2 also refreshes the item
                                // panel, because the slot contents may have changed. Any other
                                // value returns without a message.
                                if (this.battleSide == 1) {
                                    settishi(this.playerName, 0);
                                    break;
                                } else if (this.battleSide == 0) {
                                    settishi(this.playerName, 0);
                                    break;
                                } else if (this.battleSide == 2) {
                                    settishi(this.playerName, 2);
                                    showItemInfo(ss2[this.cursorIndex2]);
                                    break;
                                } else {
                                    return;
                                }
                            case 13:
                                setCommandStrs(this.canvas.formatword("确定出售吗？", 220, 1));
                                setCommand(14);
                                break;
                            case 14:
                                // addyuanqi runs before the reduce call below. The slot is
                                // therefore still intact when its item id is read here.
                                addyuanqi((short) this.costTable[ss2[this.cursorIndex2][0]][0], this.costTable[this.buttonCount][2] * this.buyMultiplier);
                                switch (this.categoryIndex) {
                                    case 0:
                                        // Only category 0 removes a variable quantity
                                        // (buyMultiplier). The other categories remove the whole
                                        // slot.
                                        reduceItem(this.cursorIndex2, ss2[this.cursorIndex2][0], (short) this.buyMultiplier);
                                        break;
                                    case 1:
                                        reduceWeapon(this.cursorIndex2);
                                        break;
                                    case 2:
                                        reduceFangju(this.cursorIndex2);
                                        break;
                                    case 3:
                                        reduceShipin(this.cursorIndex2);
                                        break;
                                }
                                setCommandStrs(this.canvas.formatword("已出售。", 220, 1));
                                setCommand(15);
                                showItemInfo(ss2[this.cursorIndex2]);
                                break;
                            case 15:
                                closeCommand();
                                return;
                            default:
                                return;
                        }
                    } else if (this.cursorIndex2 < b3 && this.cursorIndex2 < ss2.length && ss2[this.cursorIndex2][0] >= 0) {
                        // The item type from itemTypes selects the row of actionTargets, which
                        // becomes the menu's action list.
                        setCommand(0, this.itemTypes[ss2[this.cursorIndex2][0]]);
                        break;
                    } else {
                        return;
                    }
                    break;
            }
        } else if (!Control.IsKeyDown(4100) && !Control.IsKeyHold(4100, 10)) {
            if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.equipCategory = 1;
                        this.cursorIndex2 = 0;
                        showItemInfo(ss2[this.cursorIndex2]);
                        break;
                    case 1:
                        if (this.commandOpen) {
                            switch (this.commandId) {
                                case 0:
                                    this.commandCursor = (byte) (this.commandCursor + 1);
                                    // The command cursor wraps from the last entry back to 0.
                                    // Example: with 3 entries, the cursor goes 2 → 0.
                                    this.commandCursor = this.commandCursor > this.commandList.length - 1 ? (byte) 0 : this.commandCursor;
                                    return;
                                case 1:
                                    playerlistKeyProcess();
                                    return;
                                case 13:
                                    // In the sell-quantity dialog (13), this key raises the count.
                                    // The opposite key handled further down lowers it.
                                    adjustNeededCount(1);
                                    return;
                                default:
                                    return;
                            }
                        } else {
                            // The grid is 7 slots wide. Moving down one row adds 7, and is allowed
                            // only while the current row is before the last full row. Example:
                            // with 28 slots, rows 0–2 can move down and row 3 stops.
                            if (this.cursorIndex2 / 7 < b3 / 7 - 1) {
                                this.cursorIndex2 = (byte) (this.cursorIndex2 + 7);
                                showItemInfo(ss2[this.cursorIndex2]);
                                break;
                            } else {
                                return;
                            }
                        }
                }
            } else if (Control.IsKeyDown(16400) || Control.IsKeyHold(16400, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.categoryIndex = (byte) (this.categoryIndex - 1);
                        // Stepping left through the category tabs wraps from the first tab to the
                        // last.
                        this.categoryIndex = this.categoryIndex < 0 ? (byte) (this.categoryNames.length - 1) : this.categoryIndex;
                        break;
                    case 1:
                        if (!this.commandOpen) {
                            // Moving left from column 0 wraps to column 6 of the same row, so the
                            // cursor never changes rows horizontally. Example: slot 14 goes to
                            // slot 20.
                            if (this.cursorIndex2 % 7 > 0) {
                                this.cursorIndex2 = (byte) (this.cursorIndex2 - 1);
                            } else {
                                this.cursorIndex2 = (byte) (((this.cursorIndex2 / 7) * 7) + 7 - 1);
                            }
                            showItemInfo(ss2[this.cursorIndex2]);
                            break;
                        } else {
                            return;
                        }
                }
            } else if (Control.IsKeyDown(32832) || Control.IsKeyHold(32832, 10)) {
                switch (this.equipCategory) {
                    case 0:
                        this.categoryIndex = (byte) (this.categoryIndex + 1);
                        // Stepping right through the category tabs wraps from the last tab back to
                        // 0.
                        this.categoryIndex = this.categoryIndex > this.categoryNames.length - 1 ? (byte) 0 : this.categoryIndex;
                        break;
                    case 1:
                        if (!this.commandOpen) {
                            // Moving right from column 6 wraps to column 0 of the same row.
                            // Example: slot 20 goes to slot 14.
                            if (this.cursorIndex2 % 7 < 6) {
                                this.cursorIndex2 = (byte) (this.cursorIndex2 + 1);
                            } else {
                                this.cursorIndex2 = (byte) ((this.cursorIndex2 / 7) * 7);
                            }
                            showItemInfo(ss2[this.cursorIndex2]);
                            break;
                        } else {
                            return;
                        }
                }
            } else if (Control.IsKeyDown(131072)) {
                switch (this.equipCategory) {
                    case 0:
                        // Back from the tab row returns to whichever screen homeTarget records: 0
                        // → UI 1, 1 → UI 18.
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
                        // Back steps one dialog up: 13 and 1 go to the action menu, 14 goes to
                        // quantity, and 2 goes to the player list. Menus 0 and 15 close.
                        if (this.commandOpen) {
                            switch (this.commandId) {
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
            // This branch handles the key that moves the cursor up or lowers a value, mirroring
            // the branch for the opposite key above.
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
                        // Moving up from the top row returns focus to the category tabs instead of
                        // wrapping.
                        if (this.cursorIndex2 / 7 > 0) {
                            this.cursorIndex2 = (byte) (this.cursorIndex2 - 7);
                            showItemInfo(ss2[this.cursorIndex2]);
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
        this.canvas.drawUiFrame(2, 120, 307, 20);
        this.canvas.drawYes();
        this.canvas.drawNo();
        this.canvas.drawUiFrame(20, 120, 0, 20);
        this.canvas.drawUiFrame(42, 120, 160, 20);
        this.canvas.drawUiFrame(43, 120, 160, 20);
        // Each tab is 40 px wide, starting at x = 52. The highlight frame follows categoryIndex.
        this.canvas.drawUiFrame(44, (this.categoryIndex * 40) + 52, 47, 20);
        for (int i = 0; i < this.categoryNames.length; i++) {
            this.canvas.drawString(this.categoryNames[i], (i * 40) + 52, 33, 17, 16771518);
        }
        // First visible row. Only 4 rows are shown, so once the cursor reaches row 4 or beyond,
        // the view scrolls to keep it on the bottom row. Example: cursor 35 is row 5, so the view
        // starts at row 2.
        int i5 = this.cursorIndex2 / 7 < 4 ? 0 : (this.cursorIndex2 / 7) - 4 + 1;
        byte b2 = 0;
        short[][] ss2 = null;
        switch (this.categoryIndex) {
            case 0:
                b2 = this.itemBoxSize;
                ss2 = this.itemTable;
                break;
            case 1:
                b2 = this.armorBoxSize;
                ss2 = this.weaponList;
                break;
            case 2:
                b2 = this.accessoryBoxSize;
                ss2 = this.armorList;
                break;
            case 3:
                b2 = this.accessoryCount;
                ss2 = this.accessoryList;
                break;
        }
        // The grid is hidden while the player list (1 or 2) is open, because that list is drawn
        // over the same area.
        if (!this.commandOpen || (this.commandId != 1 && this.commandId != 2)) {
            for (int i6 = 0; i6 < 4; i6++) {
                for (int i7 = 0; i7 < 7; i7++) {
                    int i8 = ((i6 + i5) * 7) + i7;
                    // Cells past the array end are skipped. The box size can therefore be larger
                    // than the array without causing an error.
                    if (i8 < ss2.length) {
                        drawItemicon(ss2[i8][0], ss2[i8][1], 24 + (i7 * 27), 46 + (i6 * 27), false);
                    }
                }
            }
        }
        // The scrollbar segment count is the number of grid rows, rounded up. Example: 28 slots
        // give 4 rows and 30 slots give 5.
        drawSegmentedBar(220, 46, this.cursorIndex2 / 7, b2 % 7 == 0 ? b2 / 7 : (b2 / 7) + 1, 66, 45, 2824986);
        drawyuanqi(156);
        switch (this.equipCategory) {
            case 0:
                // While the tabs have focus, the grid is dimmed with a translucent dark overlay.
                this.canvas.drawARGBRect(-1442840576, 24, 46, 190, 110);
                return;
            case 1:
                // The selection box and the command menu are placed in view coordinates. The grid
                // row is reduced by i5, the first visible row.
                drawItemXuankuang(24 + ((this.cursorIndex2 % 7) * 27), 46 + ((this.cursorIndex2 / 7) - i5) * 27);
                this.scroll.drawscroll();
                drawCommand(24 + ((this.cursorIndex2 % 7) * 27) + 15, 46 + (((this.cursorIndex2 / 7) - i5) * 27) + 30);
                return;
        }
    }


    public void setCommandStrs(String[] commandOptions) {
        this.commandStrings = commandOptions;
    }


    public void drawCommandStrs(int i, int i2, int i3, int color) {
        this.canvas.drawStringArry(this.commandStrings, i, i2, i3, 0, this.commandStrings.length, color, this.canvas.colorPalette);
    }

    /**
     * Opens a menu whose action list is the actionTargets row chosen by i2. The cursor always
     * resets to 0.
     */
    public void setCommand(int i, int i2) {
        this.commandList = this.actionTargets[i2];
        this.commandId = (byte) i;
        this.commandCursor = 0;
        this.commandOpen = true;
    }

    /**
     * Reuses the previous commandList. Returning to menu 0 through this overload therefore keeps
     * the actions of the last item type.
     */
    public void setCommand(int i) {
        this.commandId = (byte) i;
        this.commandCursor = 0;
        this.commandOpen = true;
    }

    /**
     * Only the open flag is cleared. commandId and commandList stay as they were for the next
     * setCommand.
     */
    public void closeCommand() {
        this.commandOpen = false;
    }

    public void drawCommand(int i, int i2) {
        if (this.commandOpen) {
            switch (this.commandId) {
                case 0:
                    this.canvas.drawUiFrame(49, i, i2, 20);
                    for (int i3 = 0; i3 < this.commandList.length; i3++) {
                        // actionLabels is indexed by action id, not by menu position, so the
                        // labels follow commandList.
                        this.canvas.drawString(this.actionLabels[this.commandList[i3]], i, i2 + 12 + (i3 * 14), 17, this.commandCursor == i3 ? 12208715 : 4467752);
                    }
                    return;
                case 1:
                    drawplayerlist();
                    return;
                case 2:
                    drawplayerlist();
                    return;
                case 3:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 4:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 5:
                    this.canvas.drawUiFrame(218, 120, 160, 20);
                    drawqueshaocailiao(25, 75);
                    this.canvas.drawUiFrame(47, 28, 242, 20);
                    this.canvas.drawUiFrame(48, 212, 242, 20);
                    return;
                case 6:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 7:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 8:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 9:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 10:
                    this.canvas.drawCommandFrame(true, true);
                    drawNeededItem(50, 129, 1);
                    return;
                case 11:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 12:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 13:
                    this.canvas.drawCommandFrame(true, true);
                    drawNeededItem(50, 129, 2);
                    return;
                case 14:
                    this.canvas.drawCommandFrame(true, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                case 15:
                    this.canvas.drawCommandFrame(false, true);
                    drawCommandStrs(120, 110, 17, 4467752);
                    return;
                default:
                    return;
            }
        }
    }


    public void drawname(byte roleType, int i, int i2) {
        this.canvas.drawUIModule(77, i, i2, 36, 0);
        // The name plate is one left cap, then one 12 px middle piece per character, then a right
        // cap. Its width grows with the length of the name.
        for (int i3 = 0; i3 < this.npcNames[roleType][0].length(); i3++) {
            this.canvas.drawUIModule(78, i + 6 + (i3 * 12), i2, 36, 0);
        }
        this.canvas.drawUIModule(77, i + 6 + (this.npcNames[roleType][0].length() * 12), i2, 36, 2);
        this.canvas.drawString(this.npcNames[roleType][0], i + 6, i2, 36, 16777215);
    }


    public void drawRoleHead(RoleAttribute[] roleAttributes, byte roleType, int i) {
        RoleAttribute roleAttribute = roleAttributes[roleType];
        this.canvas.drawUiFrame(this.headFrames[roleType], 120, i, 20);
        // The icon module is 388 offset by column 5 of the role's type data. The small head
        // variant uses base 391.
        this.canvas.drawUIModule(388 + this.canvas.roleManager.roleTypeData[this.canvas.roleManager.roleTypes[roleType]][5], 140, i - 37, 36, 0);
        this.canvas.drawUiFrame(17, 177, i - 3, 20);
        this.canvas.drawnum(3, roleAttribute.level, 200, i - 30, 3);
        this.canvas.drawnum(1, roleAttribute.hp[0], roleAttribute.maxHp[0], 140, i - 28, 33);
        this.canvas.drawnum(1, roleAttribute.mp[0], roleAttribute.maxMp[0], 140, (i - 28) + 11, 33);
        this.canvas.drawnum(1, roleAttribute.exp, roleAttribute.maxExp, 140, (i - 28) + 22, 33);
        drawxuetiao(0, roleAttribute.hp[0], roleAttribute.maxHp[0], 114, i - 27);
        drawxuetiao(1, roleAttribute.mp[0], roleAttribute.maxMp[0], 114, (i - 27) + 11);
        drawxuetiao(2, roleAttribute.exp, roleAttribute.maxExp, 114, (i - 27) + 22);
        drawname(this.canvas.roleManager.roleTypes[roleType], 70, i - 37);
    }


    public void drawRoleSmallHead(byte roleType, int i, int i2) {
        RoleAttribute roleAttribute = this.canvas.roleManager.roleAttributes[roleType];
        this.canvas.drawUiFrame(this.levelLimits[roleType], i + 120, i2, 20);
        this.canvas.drawUIModule(391 + this.canvas.roleManager.roleTypeData[this.canvas.roleManager.roleTypes[roleType]][5], i + 84, i2 - 28, 36, 0);
        this.canvas.drawnum(1, roleAttribute.hp[0], roleAttribute.maxHp[0], i + 158, i2 - 28, 33);
        this.canvas.drawnum(1, roleAttribute.mp[0], roleAttribute.maxMp[0], i + 158, (i2 - 28) + 11, 33);
        this.canvas.drawnum(1, roleAttribute.exp, roleAttribute.maxExp, i + 158, (i2 - 28) + 22, 33);
        drawxuetiao(0, roleAttribute.hp[0], roleAttribute.maxHp[0], i + 132, i2 - 27);
        drawxuetiao(1, roleAttribute.mp[0], roleAttribute.maxMp[0], i + 132, (i2 - 27) + 11);
        drawxuetiao(2, roleAttribute.exp, roleAttribute.maxExp, i + 132, (i2 - 27) + 22);
        drawname(this.canvas.roleManager.roleTypes[roleType], i + 25, i2 - 28);
        this.canvas.drawcolorstring(new StringBuffer().append("等级").append(roleAttribute.level).toString(), i + 25, i2, 36, 15131136, 5519917);
    }


    public void playerlistKeyProcess() {
        // At most 4 rows are shown. Fewer are shown when the party is smaller.
        int playerCount = this.partyRoles.length < 4 ? this.partyRoles.length : 4;
        if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
            if (this.filterType > 0) {
                this.filterType = (byte) (this.filterType - 1);
                return;
            }
            // At the top row the list scrolls up. When it scrolls past the start it wraps to the
            // end, with the cursor on the last visible row.
            this.listOffset = (byte) (this.listOffset - 1);
            if (this.listOffset < 0) {
                this.listOffset = (byte) (this.partyRoles.length - playerCount);
                this.filterType = (byte) (playerCount - 1);
                return;
            }
            return;
        }
        if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
            if (this.filterType < playerCount - 1) {
                this.filterType = (byte) (this.filterType + 1);
                return;
            }
            this.listOffset = (byte) (this.listOffset + 1);
            // Scrolling past the last full window wraps to the top with the cursor on row 0.
            if (this.listOffset > this.partyRoles.length - playerCount) {
                this.listOffset = (byte) 0;
                this.filterType = (byte) 0;
            }
        }
    }

    public void drawplayerlist() {
        this.canvas.drawUiFrame(50, 120, 160, 20);
        this.canvas.drawUiFrame(47, 23, 265, 20);
        this.canvas.drawUiFrame(48, 217, 265, 20);
        drawSegmentedBar(13, 90, this.listOffset + this.filterType, this.partyRoles.length, 126, 69, 2824986);
        for (int i = 0; i < 4; i++) {
            int xOffset = 8;
            // The selected row is drawn 8 px further left than the others.
            if (i == this.filterType) {
                xOffset = 0;
            }
            // Rows beyond the list length stay empty. An entry of -1 is the "休战" (rest)
            // placeholder, not a role.
            if (this.listOffset + i < this.partyRoles.length) {
                if (this.partyRoles[this.listOffset + i] != -1) {
                    drawRoleSmallHead(this.partyRoles[this.listOffset + i], xOffset, 100 + (i * 48));
                } else {
                    this.canvas.drawUiFrame(73, 120 + xOffset, 100 + (i * 48), 20);
                    this.canvas.drawcolorstring("休战", (120 + xOffset) - 30, (100 + (i * 48)) - 10, 33, 16777215, 0);
                }
            }
        }
        this.canvas.drawguangbiao(222, (100 + (this.filterType * 48)) + 10);
    }

    public void initplayeropendindex(int i) {
        int roleCount = 0;
        this.partyRoles = null;
        // Modes 0 and 1 scan every role type, while mode 2 scans only the first 4. Mode 1 adds a
        // leading -1 placeholder. Any other mode leaves partyRoles null, and the fill loop below
        // would throw if any role is open.
        switch (i) {
            case 0:
            case 1:
                roleCount = this.canvas.roleManager.roleTypes.length;
                break;
            case 2:
                roleCount = 4;
                break;
        }
        byte count1 = 0;
        // The list is built in two passes: one counts the matches to size the array, the next
        // fills it. Both passes must use the same predicate and range, or the fill overruns the
        // array or leaves slots at 0.
        for (byte b = 0; b < roleCount; b = (byte) (b + 1)) {
            if (this.canvas.roleManager.isPlayerOpened(b)) {
                count1 = (byte) (count1 + 1);
            }
        }
        byte offset = 0;
        switch (i) {
            case 0:
                this.partyRoles = new byte[count1];
                break;
            case 1:
                // 第一项为“休战”空位
                this.partyRoles = new byte[count1 + 1];
                this.partyRoles[0] = -1;
                offset = 1;
                break;
            case 2:
                this.partyRoles = new byte[count1];
                break;
        }
        for (byte b2 = 0; b2 < roleCount; b2 = (byte) (b2 + 1)) {
            if (this.canvas.roleManager.isPlayerOpened(b2)) {
                byte b3 = offset;
                offset = (byte) (offset + 1);
                this.partyRoles[b3] = b2;
            }
        }
        // The selection resets because the new list may be shorter than the old one.
        this.listOffset = (byte) 0;
        this.filterType = (byte) 0;
    }


    public void initplayerappearedindex(int i) {
        this.partyRoles = null;
        byte b = 0;
        for (byte b1 = 0; b1 < this.canvas.roleManager.roleTypes.length; b1 = (byte) (b1 + 1)) {
            if (this.canvas.roleManager.isPlayerAppeared(b1)) {
                b = (byte) (b + 1);
            }
        }
        byte b2 = 0;
        // Only modes 0 and 1 allocate the list. Mode 1 prepends the -1 placeholder. Unlike
        // initplayeropendindex, this method does not reset the scroll or the selection.
        switch (i) {
            case 0:
                this.partyRoles = new byte[b];
                break;
            case 1:
                this.partyRoles = new byte[b + 1];
                this.partyRoles[0] = -1;
                b2 = 1;
                break;
        }
        for (byte b3 = 0; b3 < this.canvas.roleManager.roleTypes.length; b3 = (byte) (b3 + 1)) {
            if (this.canvas.roleManager.isPlayerAppeared(b3)) {
                byte b4 = b2;
                b2 = (byte) (b2 + 1);
                this.partyRoles[b4] = b3;
            }
        }
    }

    public void duiwuKeyProcess() {
        if (Control.IsKeyDown(327712)) {
            if (this.commandOpen) {
                switch (this.commandId) {
                    case 1:
                        // Result codes: 0 closes; 1 swaps; 2 means dead; 3 clears the slot (role
                        // -1); 4 means not activated; 5 means already fighting; any other value
                        // assigns the chosen role. Codes 2 and 4 keep the list open so another
                        // role can be picked.
                        int usestate = getplayerusestate(this.selectedRole, this.partyRoles[this.listOffset + this.filterType]);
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
                            this.canvas.roleManager.changeFightPlayer(this.selectedRole, (byte) -1);
                            // The game state is reloaded after every change to the fighting
                            // lineup, so the new party takes effect.
                            this.canvas.loadGameState(7, 2, 2);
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
                            this.canvas.roleManager.changeFightPlayer(this.selectedRole, this.canvas.roleManager.roleTypes[this.partyRoles[this.listOffset + this.filterType]]);
                            this.canvas.loadGameState(7, 2, 2);
                            closeCommand();
                            return;
                        }
                    default:
                        return;
                }
            } else {
                this.filterType = (byte) 0;
                this.listOffset = (byte) 0;
                // Fight slot 0 gets a list with no placeholder. Slot 1 gets the list led by "休战",
                // so that slot can be left empty.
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
        if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10)) {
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
                // The selected fight slot wraps over the length of fightRoles in both directions.
                this.selectedRole = this.selectedRole < 0 ? (byte) (this.canvas.roleManager.fightRoles.length - 1) : this.selectedRole;
                return;
            }
        }
        if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10)) {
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
        if (Control.IsKeyDown(131072)) {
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
        this.canvas.drawUiFrame(2, 120, 307, 20);
        this.canvas.drawYes();
        this.canvas.drawNo();
        this.canvas.drawUiFrame(21, 120, 0, 20);
        // Each fight slot is a 90 px band starting at y = 120, and the highlight follows
        // selectedRole.
        this.canvas.drawUiFrame(70, 120, 120 + (90 * this.selectedRole), 20);
        if (!this.commandOpen || (this.commandId != 1 && this.commandId != 2)) {
            for (int i = 0; i < this.canvas.roleManager.fightRoles.length; i++) {
                if (this.canvas.roleManager.fightRoles[i] == -1) {
                    this.canvas.drawUiFrame(72, 120, 120 + (i * 90), 20);
                    this.canvas.drawUiFrame(17, 177, (120 + (i * 90)) - 3, 20);
                } else {
                    // fightRoles holds role types. roleIndexByType converts a type back into an
                    // index into roleAttributes.
                    drawRoleHead(this.canvas.roleManager.roleAttributes, this.canvas.roleManager.roleIndexByType[this.canvas.roleManager.fightRoles[i]], 120 + (i * 90));
                }
                this.canvas.drawUiFrame(71, 120, 120 + (i * 90), 20);
                this.canvas.drawcolorstring(this.targetNames[i], 120, (120 + (i * 90)) - 78, 17, 16777215, 14221312);
            }
        }
        this.canvas.drawcolorstring("玩家和同伴都可更换角色。", 120, 220, 17, 16777215, 0);
        drawCommand(120, (120 + (90 * this.selectedRole)) - 50);
    }
}
