package src;

/**
 * Owns every role, effect, chest and door of the field: the party, the map's spawn list, the
 * per-frame update, the depth sort and the layered drawing, and the field keys.
 *
 * Role resources are kept per role type (sprite id 0..35): the act file /data/role<type>.data,
 * the image /role/<type>.png, and the type's rows of /data/roledata.data, roleattr.data,
 * rolebase.data and roleai.data.
 */
public class RoleManager implements GameData {

    static final byte ROLETYPENUM = 36, PLAYERINDEXNUM = 20, CHESTNUM = 10, DOORNUM = 10;

    GameCanvas canvas;
    Ai ai;

    // --- sprite pools ---
    Role[] players;
    Role[] npcs;
    Role[] enemyRoles;
    Effect[] effects;
    Effect[] items;
    Chest[] chests;
    Door[] doors;
    Sprite[] allSprites;
    private Sprite[] sortBuffer;
    private int sortCount;

    // --- party ---
    RoleAttribute[] roleAttributes;
    byte[] fightRoles;
    byte[] roleTypes;
    byte[] roleIds;
    byte[] roleIndexByType;
    byte[] roleSlots;
    byte[] teamRoles;
    int[] activateItemIds;
    int[] activateCosts;
    private byte playerResCounter;
    private byte summonResCounter;
    private final byte[] summonTypes = {朱厌, 饕餮, 凤凰};

    // --- static tables ---
    byte[][] roleTable;
    int[][] hurtTable;
    byte[] headIndex;
    byte[][] comboRoles;
    short[][] shootSkills;
    private int[][] roleStats;
    private short[][][] roleAi;
    private short[][][][] roleActions;
    private short[][][][] roleEffects;

    // --- role resources, per role type ---
    private TImage[][] resImages;
    private short[][] resModules;
    private short[][][] resAttackAreas;
    private short[][][] resBodyAreas;
    private short[][][] resFrames;
    private short[][][] resAnims;

    // --- current map ---
    private short[][] flushList;
    private byte[] currentTypes;
    private byte currentTypeCount;
    private byte currentResCounter;

    // --- combat state ---
    byte selectedCombo = -128;
    byte selectedSummon = -128;
    boolean attackContinue;
    boolean suspended;
    boolean castingOrSummoning;
    short[] combineCooldowns;
    short[] npcCooldowns;
    short[] shootCooldowns;

    byte[] mapEvents;

    // --- record 5 trailing fields (with fightRoles, selectedCombo, selectedSummon and the
    // three cooldown arrays) ---
    int viewX;
    int viewY;
    /** Learned summons, bits 0..2. */
    byte learnedSummons;
    boolean followEnabled;
    boolean autoMove;
    short stepCounter;
    byte walkFrame;

    public RoleManager(GameCanvas canvas) {
        this.canvas = canvas;
        ai = new Ai(canvas);
        // Slot 0 fights type 0; -1 leaves the companion slot empty.
        fightRoles = new byte[]{0, -1};
        roleSlots = new byte[PLAYERINDEXNUM];
        teamRoles = new byte[]{1, 1, 1, 1};
        mapEvents = new byte[100];
        combineCooldowns = new short[6];
        npcCooldowns = new short[4];
        shootCooldowns = new short[6];
        resImages = new TImage[ROLETYPENUM][];
        resModules = new short[ROLETYPENUM][];
        resAttackAreas = new short[ROLETYPENUM][][];
        resBodyAreas = new short[ROLETYPENUM][][];
        resFrames = new short[ROLETYPENUM][][];
        resAnims = new short[ROLETYPENUM][][];
        // At most 7 role types per map; setflushlist drops further ones.
        currentTypes = new byte[7];
    }

    // ===== tables and pools =====
    /**
     * Reads the per-type tables. Util keeps only the last table of each kind, so the references are
     * copied out before the next read.
     */
    public void initdata() {
        Util.readRoleData("/data/roledata.data");
        roleActions = Util.roleData;
        roleEffects = Util.roleAltData;
        Util.clearRoleData();
        Util.readXls2DBYTE("/data/rolebase.data");
        roleTable = Util.xls2DBytes;
        Util.clearXls2DBYTE();
        Util.readXls2DINT("/data/roleattr.data");
        roleStats = Util.xls2DInts;
        Util.clearXls2DINT();
        Util.readXls3DShort("/data/roleai.data");
        roleAi = Util.xls3DShorts;
        Util.clearXls3DShortData();
        // One row per attack type (ATTACKTYPE_*): X speed (sign = away from or toward the facing),
        // Y speed, height speed, X acceleration, Y acceleration, height acceleration.
        hurtTable = new int[][]{{-4, 0, 0, -1, 0, 0}, {-3, 0, 8, 0, 0, -1}, {-6, 0, 8, 0, 0, -1},
                {-2, 0, 8, 0, 0, -1}, {-2, 0, 12, 0, 0, -1}, {-4, 0, 5, 0, 0, -1}, {0, 0, 0, 0, 0, 0},
                {0, 0, 10, 0, 0, -1}, {0, 0, 14, 0, 0, -1}, {-8, 0, 6, 0, 0, -1}, {-8, 0, 0, -1, 0, 0},
                {-10, 0, 10, 0, 0, -1}};
        // Player index and role type are the same number for the 20 player-capable characters.
        roleTypes = new byte[PLAYERINDEXNUM];
        roleIds = new byte[PLAYERINDEXNUM];
        activateItemIds = new int[PLAYERINDEXNUM];
        activateCosts = new int[PLAYERINDEXNUM];
        for (byte i = 0; i < PLAYERINDEXNUM; i++) {
            roleTypes[i] = i;
            roleIds[i] = i;
            // Column 5 is the race, so 灵气 + race picks the race's qi item. Column 3 * 10 is the
            // cost: 4 gives 40.
            activateItemIds[i] = 灵气 + roleTable[i][5];
            activateCosts[i] = roleTable[i][3] * 10;
        }
        roleIndexByType = new byte[ROLETYPENUM];
        headIndex = new byte[ROLETYPENUM];
        for (byte i = 0; i < ROLETYPENUM; i++) {
            roleIndexByType[i] = i;
            headIndex[i] = roleTable[i][4];
        }
        comboRoles = new byte[][]{{天啸, 凌若依}, {天啸, 云霜}, {天啸, 霸王}, {凌若依, 云霜}, {凌若依, 霸王}, {云霜, 霸王}};
        // Shoot skills: cooldown, 天啸's action (flying: + 28), icon frame.
        shootSkills = new short[][]{{40, 8, 41}, {80, 9, 41}, {150, 10, 41}, {60, 11, 41}, {200, 12, 41}, {100, 13, 41}};
        // The effect tables are sized from the canvas art, so that art has to be loaded before
        // initdata.
        initEffectActions();
    }

    /**
     * Allocates the sprite pools once; every later spawn reuses these objects. allSprites holds
     * players, NPCs, enemies, effects, drop items and chests in that order, so an effect's index in
     * it is stable.
     */
    public void initBox() {
        players = new Role[PLAYERNUM];
        npcs = new Role[FRIENDNUM];
        enemyRoles = new Role[ENEMYNUM];
        effects = new Effect[EFFNUM];
        items = new Effect[ITEMNUM];
        chests = new Chest[CHESTNUM];
        doors = new Door[DOORNUM];
        // Doors are not in allSprites; drawDoor draws them on their own. The fixed order puts the
        // players at 0..PLAYERNUM-1, which clearBox relies on. Effects start at PLAYERNUM +
        // FRIENDNUM + ENEMYNUM, the offset callStateEffect adds.
        allSprites = new Sprite[PLAYERNUM + FRIENDNUM + ENEMYNUM + EFFNUM + ITEMNUM + CHESTNUM];
        sortBuffer = new Sprite[allSprites.length];
        int k = 0;
        for (int i = 0; i < players.length; i++) {
            allSprites[k++] = players[i] = new Role(canvas);
        }
        for (int i = 0; i < npcs.length; i++) {
            allSprites[k++] = npcs[i] = new Role(canvas);
        }
        for (int i = 0; i < enemyRoles.length; i++) {
            allSprites[k++] = enemyRoles[i] = new Role(canvas);
        }
        for (int i = 0; i < effects.length; i++) {
            allSprites[k++] = effects[i] = new Effect(canvas);
        }
        for (int i = 0; i < items.length; i++) {
            allSprites[k++] = items[i] = new Effect(canvas);
        }
        for (int i = 0; i < chests.length; i++) {
            allSprites[k++] = chests[i] = new Chest(canvas);
        }
        for (int i = 0; i < doors.length; i++) {
            doors[i] = new Door(canvas);
        }
        sortCount = 0;
    }

    /**
     * Empties the map-bound sprites; the players and the loaded resources stay.
     */
    public void clearBox() {
        // Starting at PLAYERNUM skips the players, which lead allSprites.
        for (int i = PLAYERNUM; i < allSprites.length; i++) {
            allSprites[i].setalivestate(0);
        }
        for (int i = 0; i < doors.length; i++) {
            doors[i].setalivestate(0);
        }
        sortCount = 0;
    }

    // ===== role resources =====
    private void createRoleRes(int type) {
        // Non-null modules mark a type as loaded, so a second call does nothing until
        // clearRoleRes.
        if (resModules[type] != null) {
            return;
        }
        // Util keeps only the last act data it read, so its arrays are taken before clearActdata.
        Util.readActData(new StringBuffer().append("/data/role").append(type).append(".data").toString());
        resModules[type] = Util.actTypes;
        resAttackAreas[type] = Util.actCounters;
        resBodyAreas[type] = Util.actEffects;
        resFrames[type] = Util.actIndex;
        resAnims[type] = Util.actParams;
        Util.clearActdata();
        resImages[type] = new TImage[]{ImageManager.createImage(new StringBuffer().append("/role/").append(type).append(".png").toString())};
    }

    private void clearRoleRes(int type) {
        if (resModules[type] == null) {
            return;
        }
        for (int i = 0; i < resImages[type].length; i++) {
            resImages[type][i].clear();
        }
        resImages[type] = null;
        resModules[type] = null;
        resAttackAreas[type] = null;
        resBodyAreas[type] = null;
        resFrames[type] = null;
        resAnims[type] = null;
    }

    /**
     * Hero types 0..3 and all three summon types always count as in use, so a map change never
     * frees their art. Role art is shared by every role of a type, so an enemy of a hero's type
     * keeps it too.
     */
    private boolean isTypeInUse(int type) {
        for (int i = 0; i < fightRoles.length; i++) {
            if (fightRoles[i] == type) {
                return true;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (roleTypes[i] == type) {
                return true;
            }
        }
        for (int i = 0; i < summonTypes.length; i++) {
            if (summonTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives a pooled role the art, tables and attributes of a role type, and leaves it idle.
     */
    private void setupRole(Role role, byte kind, int type, int index, RoleAttribute attr) {
        createRoleRes(type);
        // The arrays are shared by every role of this type; clearRoleRes drops them for all of
        // them.
        role.setRole(kind, (byte) type, index, resImages[type], resModules[type], resAttackAreas[type], resBodyAreas[type], resFrames[type], resAnims[type], roleActions[type], roleEffects[type]);
        role.setRoleType(kind);
        role.setRoleAttribute(attr);
        role.setaidata(roleAi[type]);
        role.setRoleBasedata(roleTable[type]);
        role.invincibleTime = 0;
        role.shieldTimer = 0;
        role.posY = 0;
        role.setLayerID(1);
        role.setFaceto((byte) 1);
        role.setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
        ai.initAi(role);
    }

    private void placeRole(Role role, int x, int y, int dir) {
        role.setposition(x, 0, y);
        role.setFaceto((byte) dir);
        role.setflushpostion(x, 0, y);
        role.setLayerID(canvas.mapManager.getLayerID(x, y, (short) 1));
    }

    // ===== party and resources =====
    /**
     * Builds the attributes of every player-capable character with their arrays at final length,
     * because a save load writes into them afterwards. Only the first hero starts opened.
     */
    public void initPlayerAttribute() {
        roleAttributes = new RoleAttribute[PLAYERINDEXNUM];
        for (int i = 0; i < roleAttributes.length; i++) {
            int type = roleTypes[i];
            // The first four characters start at teamRoles' level, the others at roleTable column
            // 1, and never below 1.
            short level = (short) (i < teamRoles.length ? teamRoles[i] : roleTable[type][1]);
            roleAttributes[i] = new RoleAttribute(canvas, roleStats[type], level < 1 ? 1 : level, (byte) 0);
            roleAttributes[i].setkeybox(new byte[]{1, 2, 3, 4});
            // The skill table links no skill to a talent (its column 0 is -1), so all seven skill
            // slots start opened.
            roleAttributes[i].setjinengstate((byte) 0x7f);
            // The four heroes are listed (appeared, bit 2) from the start; the others wait to be met.
            roleSlots[i] = (byte) (i < 4 ? 2 : 0);
        }
        // 3 is opened (bit value 1) plus appeared (bit value 2).
        roleSlots[0] = 3;
        fightRoles[0] = roleTypes[0];
        fightRoles[1] = -1;
        learnedSummons = 0;
        selectedCombo = -128;
        selectedSummon = -128;
        castingOrSummoning = false;
        attackContinue = false;
        for (int i = 0; i < combineCooldowns.length; i++) {
            combineCooldowns[i] = 0;
        }
        for (int i = 0; i < npcCooldowns.length; i++) {
            npcCooldowns[i] = 0;
        }
        for (int i = 0; i < shootCooldowns.length; i++) {
            shootCooldowns[i] = 0;
        }
        playerResCounter = 0;
    }

    /**
     * One hero's resources per call, heroes 0..3 in order.
     */
    public void createplayersres() {
        // Calls after the fourth hero do nothing.
        if (playerResCounter < 4) {
            createRoleRes(roleTypes[playerResCounter]);
            playerResCounter++;
        }
    }

    public void initplayers() {
        for (int slot = 0; slot < players.length; slot++) {
            initPlayer(slot);
        }
    }

    private void initPlayer(int slot) {
        byte type = fightRoles[slot];
        // Runs before the empty-slot check, so emptying a slot also drops the combo.
        selectCombo();
        if (type < 0) {
            players[slot].setalivestate(0);
            // A null attribute marks an empty slot; the checks on players[i].attribute rely on it.
            players[slot].attribute = null;
            return;
        }
        setupRole(players[slot], 玩家, type, slot, roleAttributes[roleIndexByType[type]]);
    }

    /**
     * One summon beast's resources per call: 朱厌, 饕餮, 凤凰 (summon index 0, 1, 2).
     */
    public void createzhaohuanshoures() {
        if (summonResCounter < summonTypes.length) {
            createRoleRes(summonTypes[summonResCounter]);
            summonResCounter++;
        }
    }

    /**
     * One role type of the current map's spawn list per call, at most 7 types per map.
     */
    public void createcurrentroleres() {
        if (currentResCounter < currentTypeCount) {
            createRoleRes(currentTypes[currentResCounter]);
            currentResCounter++;
        }
    }

    /**
     * Drops the current map's sprites and the art of the types only that map used.
     */
    public void clearcurrentroleres() {
        if (allSprites != null) {
            clearBox();
        }
        for (int i = 0; i < currentTypeCount; i++) {
            if (!isTypeInUse(currentTypes[i])) {
                clearRoleRes(currentTypes[i]);
            }
        }
        currentTypeCount = 0;
        currentResCounter = 0;
    }

    // --- pending team and equipment changes (applied by loading groups 2 and 3) ---
    private byte changeSlot;
    private byte changeType;
    private byte changePlayer;
    private byte changeItemSlot;
    private short[] changeItem;

    /**
     * Team screen: fight slot `slot` gets role type `type` (-1 leaves the companion slot empty).
     * Loading group 2 applies it: clearFightPlayerRes, then changeFightPlayer().
     */
    public void changeFightPlayer(byte slot, byte type) {
        changeSlot = slot;
        changeType = type;
    }

    /**
     * The new fight role takes the place and facing of the one it replaces; a companion coming
     * into an empty slot appears one step behind the leader.
     */
    public void changeFightPlayer() {
        Role role = players[changeSlot];
        // Position and facing are read before initPlayer, because setupRole resets height, facing
        // and action. A slot that was empty takes the leader's spot, 30 pixels behind it: facing 1
        // gives leader x - 30.
        boolean wasActive = role.aliveState != 0;
        int x = role.posX;
        int y = role.baseY;
        int dir = role.faceDirection;
        if (!wasActive) {
            dir = players[0].faceDirection;
            x = players[0].posX - dir * 30;
            y = players[0].baseY;
        }
        fightRoles[changeSlot] = changeType;
        initPlayer(changeSlot);
        if (changeType >= 0) {
            placeRole(role, x, y, dir);
        }
    }

    /**
     * Takes the outgoing fight role off the field and frees its art unless another slot, a hero
     * or a summon still uses that type.
     */
    public void clearFightPlayerRes() {
        byte old = fightRoles[changeSlot];
        // The slot is emptied before isTypeInUse, so the outgoing slot does not count as a user of
        // its own type. When the incoming type equals the outgoing one, its art is kept for the
        // reload.
        fightRoles[changeSlot] = -1;
        if (old >= 0 && old != changeType && !isTypeInUse(old)) {
            clearRoleRes(old);
        }
    }

    /**
     * The role art does not change with the equipment, so there is nothing to free before
     * changeZhuangbei() applies the change.
     */
    public void clearZhuangbeiRes() {
    }

    /**
     * Loading group 8 (map switch 3): the event has put the new party in fightRoles. The art of
     * the roles leaving the field is freed here; changePlayers loads the new party.
     */
    public void clearPlayersRes() {
        for (int i = 0; i < players.length; i++) {
            byte old = players[i].spriteName;
            boolean active = players[i].aliveState != 0;
            // fightRoles already holds the new party, so isTypeInUse keeps a type that stays.
            players[i].setalivestate(0);
            if (active && !isTypeInUse(old)) {
                clearRoleRes(old);
            }
        }
    }

    public void changePlayers() {
        initplayers();
    }

    /**
     * The chosen role already fights in the other slot: the two slots trade places. The new
     * leader gets body index 0 (the controlled role) and the camera.
     */
    public void swapplayer() {
        byte type = fightRoles[0];
        fightRoles[0] = fightRoles[1];
        fightRoles[1] = type;
        Role role = players[0];
        players[0] = players[1];
        players[1] = role;
        // allSprites addresses the players by position (0 and 1), so its entries follow the swap.
        // bodyIndex is renumbered because getHitRole(玩家, i) returns players[i].
        allSprites[0] = players[0];
        allSprites[1] = players[1];
        for (int i = 0; i < players.length; i++) {
            players[i].bodyIndex = (byte) i;
            ai.initAi(players[i]);
        }
        canvas.camera.setCameraRole(players[0]);
    }

    /**
     * Equipment screen: player index `player` puts `item` into slot 0 weapon, 1 armour or 2
     * accessory (id -1 takes the slot off). The item is copied, because the caller clears the
     * bag row it came from. Loading group 3 applies it: clearZhuangbeiRes, then changeZhuangbei().
     */
    public void changeZhuangbei(int player, int slot, short[] item) {
        changePlayer = (byte) player;
        changeItemSlot = (byte) slot;
        // The copy survives the caller clearing the bag row.
        changeItem = new short[item.length];
        System.arraycopy(item, 0, changeItem, 0, item.length);
    }

    /**
     * Takes the old piece off, puts the new one on and returns the old piece to its bag.
     */
    public void changeZhuangbei() {
        RoleAttribute attr = roleAttributes[changePlayer];
        short[] old = attr.equipment[changeItemSlot];
        // The old piece's bonus comes off before the new one goes on, so the values never hold
        // both. The old piece goes back to the bag last.
        xiexia(attr, changeItemSlot, old);
        zhuangbei(attr, changeItemSlot, changeItem);
        attr.changezhuangbei(changeItemSlot, changeItem);
        canvas.gameLogic.addZhuangBei(changeItemSlot, old);
    }

    public void xiexia(RoleAttribute attr, int slot, short[] item) {
        addZhuangbeiBonus(attr, slot, item, -1);
    }

    public void zhuangbei(RoleAttribute attr, int slot, short[] item) {
        addZhuangbeiBonus(attr, slot, item, 1);
    }

    /**
     * An item row is id, refine level, then ten values. Weapons and armour (slots 0 and 1) give
     * 生命 气力 物攻 法攻 爆击 物防 法防 in the first seven. An accessory's flat values are
     * 提高生命 (0), 提高法攻 (2), 提高物防 (3), 提高物攻 (4) and 增加暴击 (7); its percentages
     * (experience, qi drops, mana and life steal, cooldown) are read from the worn row when they
     * apply.
     */
    private void addZhuangbeiBonus(RoleAttribute attr, int slot, short[] item, int sign) {
        // An id below 0 is an empty slot and changes nothing.
        if (item[0] < 0) {
            return;
        }
        int[] add = new int[7];
        if (slot == 2) {
            // Accessory mapping: value 0 (item[2]) is life, value 2 is magic attack, value 3 is
            // physical defense, value 4 is physical attack and value 7 (item[9]) is crit. Each
            // lands at its index in base/current below.
            add[0] = item[2];
            add[3] = item[4];
            add[5] = item[5];
            add[2] = item[6];
            add[4] = item[9];
        } else {
            for (int i = 0; i < add.length; i++) {
                add[i] = item[i + 2];
            }
        }
        int[][] base = {attr.life, attr.mana, attr.physAttack, attr.magicAttack, attr.critRate, attr.physDefense, attr.magicDefense};
        int[][] current = {attr.currentLife, attr.currentMana, attr.currentPhysAttack, attr.currentMagicAttack, attr.currentCritRate, attr.currentPhysDefense, attr.currentMagicDefense};
        // Life and mana grow with the maximum only while the role lives (as on a level-up), and
        // taking a piece off only cuts them down to the new maximum.
        boolean alive = attr.currentLife[0] > 0;
        for (int i = 0; i < add.length; i++) {
            base[i][0] += sign * add[i];
            // Index 1 mirrors index 0 of each base value.
            base[i][1] = base[i][0];
            // Life and mana (i < 2) follow the maximum only when the piece is put on while the
            // role lives; every other value always moves with sign. For example, life 100/100 with
            // a +20 armour becomes 120/120, and taking it off cuts the maximum back to 100 and
            // clamps the current 120 down to 100. A dead role wearing it gets 120 maximum and
            // stays at 0.
            if (i >= 2 || sign > 0 && alive) {
                current[i][0] += sign * add[i];
            }
            if (i < 2 && current[i][0] > base[i][0]) {
                current[i][0] = base[i][0];
            }
        }
    }

    /**
     * Draws the first frame of animation `action` of a player index's role at a UI position.
     */
    public void drawRole(int index, int action, int x, int y) {
        int type = roleTypes[index];
        if (resModules[type] != null) {
            // Nothing is drawn until the type's art is loaded; [1] of the animation is its first
            // frame.
            canvas.drawFrame(resImages[type], resModules[type], resFrames[type], resAnims[type][action][1], x, y, LT);
        }
    }

    // ===== map population =====
    /**
     * Takes the map's object list as the spawn list and collects the role types it needs.
     */
    public void setflushlist(int mapId) {
        flushList = canvas.mapManager.mapObjects;
        currentTypeCount = 0;
        currentResCounter = 0;
        if (flushList == null) {
            return;
        }
        for (int i = 0; i < flushList.length; i++) {
            byte type = (byte) flushList[i][1];
            if (flushList[i][0] != 敌人 && flushList[i][0] != 友军) {
                continue;
            }
            boolean found = false;
            for (int j = 0; j < currentTypeCount; j++) {
                if (currentTypes[j] == type) {
                    found = true;
                }
            }
            // Duplicate types are counted once; only enemy and friend rows bring types.
            if (!found && currentTypeCount < currentTypes.length) {
                currentTypes[currentTypeCount++] = type;
            }
        }
    }

    public void initChest() {
        for (int i = 0; i < chests.length; i++) {
            chests[i].setalivestate(0);
        }
        short[][] data = canvas.mapManager.chestData;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length && i < chests.length; i++) {
            // A chest whose state is 0 stays off the field.
            if (canvas.mapManager.getCheststate(i) == 0) {
                continue;
            }
            chests[i].setChest(箱子, (byte) 0, i, canvas.chestImages, canvas.chestTable, canvas.chestModules, canvas.chestAnims, canvas.chestExtra, canvas.chestExtraTwo, null, null, data[i]);
            chests[i].setalivestate(1);
            chests[i].setAction((byte) 0, (byte) 0, (byte) 0, 0);
        }
    }

    public void initDoor() {
        for (int i = 0; i < doors.length; i++) {
            doors[i].setalivestate(0);
        }
        short[][] data = canvas.mapManager.doorData;
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length && i < doors.length; i++) {
            // Column 6 picks the door's art set.
            int art = data[i][6];
            doors[i].setDoor(出口, (byte) art, i, canvas.doorImages[art], canvas.doorTables[art], canvas.doorModules[art], canvas.doorAnims[art], canvas.doorExtra[art], canvas.doorExtraTwo[art], data[i]);
        }
    }

    /**
     * Puts the leader on the map's entry point and the companion one step behind it.
     */
    public void setPlayerPosBydoor() {
        int x = canvas.mapManager.entryX;
        int y = canvas.mapManager.entryY;
        // Any entry direction other than -1 faces right.
        int dir = canvas.mapManager.entryDir == -1 ? -1 : 1;
        for (int i = 0; i < players.length; i++) {
            if (players[i].aliveState == 0) {
                continue;
            }
            placeRole(players[i], i == 0 ? x : x - dir * 30, y, dir);
            players[i].setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
        }
    }

    public void setPlayerPosBydoor(Role role) {
        role.setappearpos(canvas.mapManager.entryX, 0, canvas.mapManager.entryY, canvas.mapManager.entryDir == -1 ? -1 : 1);
    }

    /**
     * Spawns the spawn list: enemies (kind 1) into enemyRoles and friendly roles (kind 2) into
     * npcs, each kind in list order. Record: kind, role type, x, base y, level (enemy) or facing
     * (friend).
     */
    public void flushAllEnemy() {
        for (int i = 0; i < enemyRoles.length; i++) {
            enemyRoles[i].setalivestate(0);
        }
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].setalivestate(0);
        }
        if (flushList == null) {
            // The sort still runs with no spawn list, so the roles just switched off leave
            // sortBuffer.
            paixuProcess();
            return;
        }
        int enemyCount = 0;
        int npcCount = 0;
        for (int i = 0; i < flushList.length; i++) {
            short[] row = flushList[i];
            int type = row[1];
            switch (row[0]) {
                case 敌人:
                    if (enemyCount < enemyRoles.length) {
                        // A positive row level wins; otherwise roleTable column 1, at least 1.
                        // Enemies always start facing left (-1).
                        int level = row[4] > 0 ? row[4] : roleTable[type][1];
                        setupRole(enemyRoles[enemyCount], 敌人, type, enemyCount, new RoleAttribute(canvas, roleStats[type], (short) (level < 1 ? 1 : level), (byte) 1));
                        placeRole(enemyRoles[enemyCount], row[2], row[3], -1);
                        enemyCount++;
                    }
                    break;
                case 友军:
                    if (npcCount < npcs.length) {
                        setupRole(npcs[npcCount], 友军, type, npcCount, new RoleAttribute(canvas, roleStats[type], (short) 1, (byte) 0));
                        // Only -1 faces left; any other value faces right.
                        placeRole(npcs[npcCount], row[2], row[3], row[4] == -1 ? -1 : 1);
                        npcCount++;
                    }
                    break;
            }
        }
        paixuProcess();
    }

    /**
     * Load group 9, after loadGamePositions has read record 5 into players, npcs and the fight slots.
     * initplayers ran before that with the starting fight slots, so the players are set up again
     * and put back where they were saved. The spawn list brings back the enemies; then each NPC
     * saved as active (state 1) is set up again as its saved type at its saved spot and home, with
     * its saved attributes where the save holds them, and every other NPC is taken off.
     */
    public void flushRole_Load() {
        // The saved players and NPCs are copied out first, because initplayers and flushAllEnemy
        // re-set up and switch off these same pooled objects. keptAttr keeps the NPC attribute
        // objects themselves.
        short[][] kept = new short[players.length + npcs.length][];
        RoleAttribute[] keptAttr = new RoleAttribute[npcs.length];
        for (int i = 0; i < kept.length; i++) {
            Role r = i < players.length ? players[i] : npcs[i - players.length];
            kept[i] = new short[]{r.aliveState, r.spriteName, r.posX, r.baseY, r.faceDirection, r.rangeX, r.rangeY, r.flushX, r.flushY, r.hasAttributes};
            if (i >= players.length) {
                keptAttr[i - players.length] = r.attribute;
            }
        }
        initplayers();
        for (int i = 0; i < players.length; i++) {
            if (fightRoles[i] >= 0) {
                placeRole(players[i], kept[i][2], kept[i][3], kept[i][4]);
                if (kept[i][0] == 0) {
                    players[i].setalivestate(0);
                }
            }
        }
        flushAllEnemy();
        for (int i = 0; i < npcs.length; i++) {
            short[] saved = kept[players.length + i];
            if (saved[0] != 1) {
                npcs[i].setalivestate(0);
                continue;
            }
            // hasAttributes 1 brings back the saved attribute object; otherwise a fresh level 1
            // attribute is built for the saved type.
            RoleAttribute attr = saved[9] == 1 ? keptAttr[i] : new RoleAttribute(canvas, roleStats[saved[1]], (short) 1, (byte) 0);
            setupRole(npcs[i], 友军, saved[1], i, attr);
            placeRole(npcs[i], saved[2], saved[3], saved[4]);
            // The home (flush) position is set after placeRole, which would otherwise make the
            // saved spot the home.
            npcs[i].setflushpostion(saved[7], 0, saved[8]);
            npcs[i].rangeX = saved[5];
            npcs[i].rangeY = saved[6];
            npcs[i].hasAttributes = (byte) saved[9];
        }
        paixuProcess();
    }

    /** The hit counter starts again (new map, load, team change); no boss bar yet. */
    public void initBatterNum() {
        batterCount = 0;
        batterTimer = 0;
        bossRole = null;
    }

    public void chuxian(Role role) {
        role.appear();
        role.showsprite(true);
    }

    public void xiaoshi(Role role, int x, int y, int dir) {
        role.setposition(x, 0, y);
        role.setFaceto((byte) dir);
    }

    // ===== per frame =====
    /**
     * Field update: roles (with their states, panels and AI), effects and chests, then the
     * cooldowns. The controlled leader takes its input from KeyProcess instead of the AI.
     */
    public void Process() {
        processRoles(true);
    }

    /**
     * During an event the roles move only as the event moves them: no AI.
     */
    public void Process_event(int target) {
        processRoles(false);
    }

    private void processRoles(boolean withAi) {
        for (int i = 0; i < players.length; i++) {
            Role r = players[i];
            if (r.aliveState == 0) {
                continue;
            }
            r.process();
            r.rolestateprocess();
            r.panelprocess();
            if (withAi) {
                // Only the companion is driven by the AI; the leader's input comes from
                // KeyProcess.
                if (i > 0) {
                    ai.playerAiprocess(r);
                }
                ai.itemAi(r);
            }
        }
        for (int i = 0; i < npcs.length; i++) {
            Role r = npcs[i];
            if (r.aliveState == 0) {
                continue;
            }
            r.process();
            r.rolestateprocess();
            r.panelprocess();
        }
        for (int i = 0; i < enemyRoles.length; i++) {
            Role r = enemyRoles[i];
            if (r.aliveState == 0) {
                continue;
            }
            r.process();
            r.rolestateprocess();
            r.panelprocess();
            if (withAi) {
                ai.enemyAiprocess(r);
            }
        }
        processEffects();
        tickCooldowns();
    }

    private void processEffects() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].aliveState != 0) {
                effects[i].process();
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].aliveState != 0) {
                items[i].process();
            }
        }
        for (int i = 0; i < chests.length; i++) {
            if (chests[i].aliveState != 0) {
                chests[i].process();
            }
        }
    }

    private void tickCooldowns() {
        zhaohuanProcess();
        for (int i = 0; i < players.length; i++) {
            if (players[i].aliveState != 0 && players[i].attribute != null) {
                players[i].attribute.jinengcdprocess();
            }
        }
        for (int i = 0; i < combineCooldowns.length; i++) {
            if (combineCooldowns[i] > 0) {
                combineCooldowns[i]--;
            }
        }
        for (int i = 0; i < npcCooldowns.length; i++) {
            if (npcCooldowns[i] > 0) {
                npcCooldowns[i]--;
            }
        }
        for (int i = 0; i < shootCooldowns.length; i++) {
            if (shootCooldowns[i] > 0) {
                shootCooldowns[i]--;
            }
        }
    }

    /**
     * Shoot mode: the view scrolls on and the flying party drifts with it (Role.process_shoot,
     * whose action sequence knows the flying leader's hurt and death, actions 32 and 33); the
     * enemies stay where the map put them, so the view brings them in, and act as on foot.
     */
    public void Process_shoot() {
        processRoles_shoot(true);
    }

    public void Process_event_shoot(int target) {
        processRoles_shoot(false);
    }

    /**
     * NPCs are not processed in shoot mode.
     */
    private void processRoles_shoot(boolean withAi) {
        for (int i = 0; i < players.length; i++) {
            Role r = players[i];
            if (r.aliveState != 0) {
                r.process_shoot();
                r.rolestateprocess();
                r.panelprocess();
                if (withAi) {
                    ai.itemAi(r);
                }
            }
        }
        for (int i = 0; i < enemyRoles.length; i++) {
            Role r = enemyRoles[i];
            if (r.aliveState != 0) {
                r.process();
                r.rolestateprocess();
                r.panelprocess();
                if (withAi) {
                    ai.enemyAiprocess(r);
                }
            }
        }
        processEffects();
        tickCooldowns();
    }

    /**
     * Map event SHOOT: shoot (flying) mode on or off; every map arrival turns it off first
     * (MapManager.checkEvent). 天啸 flies alone with his flying actions (isHardMode, action + 28),
     * leading if he fought second; the companion leaves the field until the mode ends. The view
     * scrolls SHOOTMODESPEED pixels a frame.
     */
    public void setShootMode(boolean on) {
        MapManager m = canvas.mapManager;
        if (m.shootMode == on) {
            return;
        }
        // 天啸 is moved to the lead before the companion is taken off the field.
        if (on && fightRoles[1] == 天啸) {
            swapplayer();
        }
        m.shootMode = on;
        m.isHardMode = on;
        canvas.camera.shootSpeed = (byte) (on ? 1 : 0);
        Role leader = players[0];
        Role companion = players[1];
        if (on) {
            companion.setalivestate(0);
        } else if (fightRoles[1] >= 0 && companion.attribute != null && !companion.isNoLife()) {
            companion.setalivestate(1);
            placeRole(companion, leader.posX - leader.faceDirection * 30, leader.baseY, leader.faceDirection);
            companion.setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
        }
        if (leader.aliveState != 0) {
            leader.setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
        }
    }

    /**
     * Hit resolution for every live role and effect; each calls back into hit().
     */
    public void hitProcess() {
        // The cast holds because the first three pools of allSprites are roles.
        for (int i = 0; i < players.length + npcs.length + enemyRoles.length; i++) {
            Role r = (Role) allSprites[i];
            if (r.aliveState != 0) {
                r.hitProcess();
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].aliveState != 0) {
                effects[i].hitProcess();
            }
        }
        // The counter is zeroed only on the tick the timer reaches 0, not while it is already 0.
        if (batterTimer > 0 && --batterTimer == 0) {
            batterCount = 0;
        }
    }

    public void hitProcess_shoot() {
        hitProcess();
    }

    /**
     * Depth sort of the live sprites: lower base line first; on the same line the higher priority
     * (attacking over walking over idle) is drawn later.
     */
    public void paixuProcess() {
        sortCount = 0;
        for (int i = 0; i < allSprites.length; i++) {
            Sprite s = allSprites[i];
            if (s.aliveState == 0) {
                continue;
            }
            int j = sortCount++;
            while (j > 0 && (sortBuffer[j - 1].baseY > s.baseY || sortBuffer[j - 1].baseY == s.baseY && sortBuffer[j - 1].priority > s.priority)) {
                sortBuffer[j] = sortBuffer[j - 1];
                j--;
            }
            sortBuffer[j] = s;
        }
    }

    public void paixuProcess_event(int target) {
        paixuProcess();
    }

    public void paixuProcess_shoot() {
        paixuProcess();
    }

    public void paixuProcess_event_shoot(int target) {
        paixuProcess();
    }

    // ===== drawing =====
    /**
     * Draws the sorted sprites of one map layer: shadow, body, then the role overlays (life bar,
     * damage numbers, emote).
     */
    public void drawSpritebox(int layer) {
        for (int i = 0; i < sortCount; i++) {
            Sprite s = sortBuffer[i];
            if (s.layerId != layer || s.aliveState == 0) {
                continue;
            }
            if (s instanceof Role) {
                Role r = (Role) s;
                r.drawshadow();
                r.drawRole();
                r.drawLife();
                r.drawpop();
                r.drawface();
            } else if (s instanceof Effect) {
                ((Effect) s).drawEffct();
            } else if (s instanceof Chest) {
                ((Chest) s).drawshadow();
                ((Chest) s).drawChest();
            }
        }
    }

    public void drawSpritebox_shoot(int layer) {
        drawSpritebox(layer);
    }

    /**
     * Frozen draw for the boss-death flash: the current frames, not advanced.
     */
    public void drawSpritebox_bossdeath(int layer) {
        for (int i = 0; i < sortCount; i++) {
            Sprite s = sortBuffer[i];
            if (s.layerId != layer || s.aliveState == 0) {
                continue;
            }
            if (s instanceof Chest) {
                ((Chest) s).drawshadow();
            } else if (s instanceof Role) {
                ((Role) s).drawshadow();
            }
            // Frames are drawn as they are, without process, so nothing moves.
            s.drawFrame();
        }
    }

    public void drawDoor(int layer) {
        for (int i = 0; i < doors.length; i++) {
            if (doors[i].aliveState != 0 && doors[i].layerId == layer) {
                doors[i].drawshadow();
                doors[i].drawDoor();
            }
        }
    }

    /**
     * A LEFERECTW x LEFERECTH bar above the role's head: red for enemies, green otherwise.
     */
    public void drawLifeRect(Role role) {
        if (role.attribute == null) {
            return;
        }
        int x = role.posX - (LEFERECTW >> 1);
        // The bar sits above the head: base line minus height minus headOffset minus its own
        // height.
        int y = role.baseY - role.posY - role.headOffset - LEFERECTH;
        canvas.fillRect(0, x - 1, y - 1, LEFERECTW + 2, LEFERECTH + 2);
        int max = role.attribute.life[0];
        // The long product keeps life * width from overflowing int. Life 3000 of 6000 with a
        // 40-pixel bar gives 20. A maximum of 0 gives an empty bar.
        int len = max > 0 ? (int) ((long) role.attribute.currentLife[0] * LEFERECTW / max) : 0;
        canvas.fillRect(role.spriteType == 敌人 ? 0xff0000 : 0x00ff00, x, y, len, LEFERECTH);
    }

    public void drawface(int face, int frame, int x, int y) {
        canvas.drawFrame(canvas.faceImages, canvas.faceTable, canvas.faceModules, canvas.faceAnims[face][(frame << 1) + 1], x, y, LT);
    }

    /**
     * The bar of the boss in the fight (BOSSLIFEW x BOSSLEFEH under the panel): the shown life in
     * dark red behind the real life in red, as the panel draws the leader's.
     */
    public void drawbosslife() {
        if (bossRole == null || !checkenemystate(bossRole)) {
            return;
        }
        int x = (WIDTH - BOSSLIFEW) >> 1;
        int max = bossRole.attribute.life[0];
        canvas.fillRect(0, x - 1, 47, BOSSLIFEW + 2, BOSSLEFEH + 2);
        canvas.fillRect(0x801010, x, 48, (int) ((long) BOSSLIFEW * bossRole.displayHp / max), BOSSLEFEH);
        canvas.fillRect(0xe02020, x, 48, (int) ((long) BOSSLIFEW * bossRole.attribute.currentLife[0] / max), BOSSLEFEH);
    }

    /**
     * From the second hit on, the party's hit count at the right edge: the digits of the
     * batternum art (modules 0..9), then its label (module 10).
     */
    public void drawBatterNum() {
        if (batterCount < 2) {
            return;
        }
        short[] table = canvas.batternumTable;
        // Rows of the batternum table are 5 shorts with the width at [3]. The label is
        // right-aligned at x 236, and digits are drawn right to left: 23 puts 3 left of the label,
        // then 2 left of the 3.
        int x = 236 - table[10 * 5 + 3];
        canvas.drawModule(canvas.batternumImages, table, 10, 0, 0, LT, 0, x, 70);
        for (int n = batterCount; n > 0; n /= 10) {
            x -= table[(n % 10) * 5 + 3];
            canvas.drawModule(canvas.batternumImages, table, n % 10, 0, 0, LT, 0, x, 64);
        }
    }

    // ===== keys =====
    /**
     * Field keys: the arrows (or 2/4/6/8) walk the leader and turn it; the right soft key opens the
     * role menu (ui 1), the left soft key the system menu (ui 0), 0 the minimap, as the help text
     * and GameLogic.openMenu's tips say.
     */
    public void KeyProcess() {
        if (menuKeyProcess()) {
            return;
        }
        if (zhaohuanKeyProcess()) {
            return;
        }
        Role leader = players[0];
        if (leader.aliveState == 0 || leader.attribute == null || leader.isNoLife()) {
            return;
        }
        // Fire (5) attacks with skill slot 0; pressed again during an attack it queues the next
        // step of the combo (isattackcontinue). Keys 1, 3, 7, 9 cast the skills of keyBox[0..3].
        if (leader.actionState == ACTS_STAND || leader.actionState == ACTS_WALK) {
            if (Control.IsKeyDown(KeyFire)) {
                // A new attack clears any queued combo step.
                attackContinue = false;
                leader.attack((byte) 0);
                return;
            }
            for (int i = 0; i < SKILLKEYS.length; i++) {
                if (Control.IsKeyDown(SKILLKEYS[i]) && leader.attribute.keyBox[i] != -128) {
                    leader.attack(leader.attribute.keyBox[i]);
                    // attack may refuse the skill (cooldown or mana); the loop then tries the next
                    // held key.
                    if (leader.actionState == ACTS_ATTACK) {
                        return;
                    }
                }
            }
        } else if (leader.actionState == ACTS_ATTACK && Control.IsKeyDown(KeyFire)) {
            attackContinue = true;
        }
        if (leader.actionState == ACTS_STAND || leader.actionState == ACTS_WALK) {
            byte dx = 0;
            byte dy = 0;
            if (Control.IsKeyHold(KeyLeft)) {
                dx = -1;
            } else if (Control.IsKeyHold(KeyRight)) {
                dx = 1;
            }
            if (Control.IsKeyHold(KeyUp)) {
                dy = -1;
            } else if (Control.IsKeyHold(KeyDown)) {
                dy = 1;
            }
            // Walk is set only when the direction changes, so holding a key does not restart the
            // walk each frame.
            if ((dx != 0 || dy != 0) && (leader.actionState != ACTS_WALK || leader.moveDirX != dx || leader.moveDirY != dy)) {
                leader.setAction(ACTS_WALK, dx, dy, 1, 0);
            }
        }
    }

    /**
     * Shoot-mode keys: the arrows fly the leader, fire shoots (skill slot 0, the flying shot), and
     * 1, 3, 7, 9, * and # cast the six shoot skills (shootSkills: cooldown, action, icon); the
     * soft keys open the menus as on foot.
     */
    public void KeyProcess_shoot() {
        if (menuKeyProcess()) {
            return;
        }
        Role leader = players[0];
        if (!checkplayerstate(leader) || leader.actionState != ACTS_STAND && leader.actionState != ACTS_WALK) {
            return;
        }
        if (Control.IsKeyDown(KeyFire)) {
            leader.attack((byte) 0);
            return;
        }
        for (int i = 0; i < SHOOTKEYS.length && i < shootSkills.length; i++) {
            if (Control.IsKeyDown(SHOOTKEYS[i]) && shootCooldowns[i] == 0 && isshootskillsOpend(i)) {
                leader.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, shootSkills[i][1], 0);
                shootCooldowns[i] = shootSkills[i][0];
                return;
            }
        }
        byte dx = (byte) (Control.IsKeyHold(KeyLeft) ? -1 : Control.IsKeyHold(KeyRight) ? 1 : 0);
        byte dy = (byte) (Control.IsKeyHold(KeyUp) ? -1 : Control.IsKeyHold(KeyDown) ? 1 : 0);
        if ((dx != 0 || dy != 0) && (leader.actionState != ACTS_WALK || leader.moveDirX != dx || leader.moveDirY != dy)) {
            leader.setAction(ACTS_WALK, dx, dy, 1, 0);
        }
    }

    /**
     * The field keys that leave the field, on foot and in shoot mode: the right soft key opens the
     * role menu (ui 1), the left soft key the system menu (ui 0), and 0 the minimap once the map
     * function is opened (as the map menu's 小地图 does, closing back to the field). True when the
     * field keys are done for this frame, also while a running event drives the roles.
     */
    private boolean menuKeyProcess() {
        // A running event swallows every field key, including the menu keys.
        if (canvas.mapManager.eventRunning) {
            return true;
        }
        // Either soft key opens the UI; the right one (B) gives ui 1, the left one ui 0.
        if (Control.IsKeyDown(GAME_KEY_A | GAME_KEY_B)) {
            canvas.gameLogic.changeUi(Control.IsKeyDown(GAME_KEY_B) ? 1 : 0);
            canvas.changeGameState(GAMESTATE_UI);
        } else if (!Control.IsKeyDown(GAME_KEY_0)) {
            return false;
        } else if (canvas.gameLogic.isMenuOpened(5)) {
            canvas.mapManager.showminimap((byte) 3, -1);
            canvas.gameState = GAMESTATE_MINIMAP;
        } else {
            canvas.gameLogic.settishi("功能暂未开启。", 0);
        }
        return true;
    }

    /** Key masks of the shoot skills: 1, 3, 7, 9, *, #. */
    private static final int[] SHOOTKEYS = {GAME_KEY_1, GAME_KEY_3, GAME_KEY_7, GAME_KEY_9, GAME_KEY_STAR, GAME_KEY_POUND};

    /** Key masks of the skill keys 1, 3, 7 and 9, for keyBox[0..3]. */
    private static final int[] SKILLKEYS = {GAME_KEY_1, GAME_KEY_3, GAME_KEY_7, GAME_KEY_9};

    public boolean isattackcontinue() {
        return attackContinue;
    }

    // ===== hit and damage =====
    /** The boss whose bar drawbosslife shows: the last boss that hit or was hit. */
    private Role bossRole;
    /** The party's hit counter (drawBatterNum) and the ticks left before it starts again. */
    private short batterCount;
    private byte batterTimer;
    /** Where the last overlap was found: x, height, depth (the hit spark's place). */
    private final int[] hitPoint = new int[3];

    /**
     * Collision and damage for one attacking role or effect. The attack boxes of its current frame
     * meet the body boxes of the other side (the enemies and the chests for the party and its
     * effects, the party and the NPCs for enemies) when the rectangles overlap and the base lines
     * lie within hitDamage (column 8) of each other. Every target hit, up to the attacker's
     * per-target count (column 13), takes the attacker's roll at its ratio (column 15), and is
     * recorded on the attacker as (group, index) in actionRepeat/actionLoop.
     */
    public void hit(Sprite sprite) {
        // Only a sprite in alive state 1 that is active and has an owner with attributes hits.
        // Dropped items never do. The owner's side decides which pools are struck.
        if (sprite.aliveState != 1 || !sprite.active || sprite.spriteType == 道具 || sprite.owner == null || sprite.owner.attribute == null) {
            return;
        }
        short[] area = sprite.getCollidedArea((byte) 0);
        if (area == null) {
            return;
        }
        if (sprite.owner.spriteType == 敌人) {
            hitRoles(sprite, area, players);
            hitRoles(sprite, area, npcs);
            return;
        }
        hitRoles(sprite, area, enemyRoles);
        for (int i = 0; i < chests.length; i++) {
            // Only a chest in action 0 can be struck.
            if (chests[i].aliveState == 1 && chests[i].actionState == 0 && overlap(area, chests[i].getCollidedArea((byte) 1), sprite.hitDamage)) {
                chests[i].hurt(sprite, hitPoint);
            }
        }
    }

    private void hitRoles(Sprite sprite, short[] area, Role[] targets) {
        for (int i = 0; i < targets.length; i++) {
            Role target = targets[i];
            if (target == sprite || !checkenemystate(target) || !target.active || target.invincibleTime > 0 || target.checkstate(无敌)
                    || !overlap(area, target.getCollidedArea((byte) 1), sprite.hitDamage)) {
                continue;
            }
            // checkHitInfo caps how often one attacker may strike the same target.
            if (sprite instanceof Role ? !((Role) sprite).checkHitInfo(target) : !((Effect) sprite).checkHitInfo(target)) {
                continue;
            }
            // The damage is rolled again for each target, so two targets can take different values
            // and criticals.
            rollHurt(sprite);
            target.hurt(sprite, sprite.hitValue, sprite.hurtRatio, sprite.criticalHit, hitPoint);
            // The last target hit is kept on the attacker; guizhua and guizhua1 read it back
            // through getHitRole.
            sprite.actionRepeat = target.spriteType;
            sprite.actionLoop = target.bodyIndex;
            // The controlled leader gets no bar over its head.
            if (target.spriteType != 玩家 || target.bodyIndex != 0) {
                target.showLifeBar = true;
            }
            if (target.spriteType == 敌人) {
                batterCount++;
                // Each enemy hit extends the counter window to 40 ticks; hitProcess clears the
                // count when it runs out.
                batterTimer = 40;
            }
            if (target.spriteType == 敌人 && target.baseData[7] == 1) {
                bossRole = target;
            } else if (sprite.owner.spriteType == 敌人 && sprite.owner.baseData[7] == 1) {
                bossRole = sprite.owner;
            }
        }
    }

    /** The attacker's attack value and critical roll (Role or Effect getHurtDegree). */
    private void rollHurt(Sprite sprite) {
        if (sprite instanceof Role) {
            ((Role) sprite).getHurtDegree();
        } else {
            ((Effect) sprite).getHurtDegree();
        }
    }

    /**
     * Boxes are 5 shorts each (x, y, w, h, base line), as Sprite.getCollidedArea gives them. On the
     * first overlap the middle of the common rectangle is kept in hitPoint.
     */
    private boolean overlap(short[] a, short[] d, int depth) {
        if (d == null) {
            return false;
        }
        for (int i = 0; i + 4 < a.length; i += 5) {
            for (int j = 0; j + 4 < d.length; j += 5) {
                // The edges compare strictly, so boxes that only touch do not hit. The base lines
                // may differ by up to depth.
                if (Math.abs(a[i + 4] - d[j + 4]) <= depth && a[i] < d[j] + d[j + 2] && d[j] < a[i] + a[i + 2]
                        && a[i + 1] < d[j + 1] + d[j + 3] && d[j + 1] < a[i + 1] + a[i + 3]) {
                    // The middle of the common span: attack x 10..50 against body x 30..70 share
                    // 30..50, giving x 40. Height is the target's base line minus the middle of
                    // the common y span.
                    hitPoint[0] = (Math.max(a[i], d[j]) + Math.min(a[i] + a[i + 2], d[j] + d[j + 2])) >> 1;
                    hitPoint[2] = d[j + 4];
                    hitPoint[1] = hitPoint[2] - ((Math.max(a[i + 1], d[j + 1]) + Math.min(a[i + 1] + a[i + 3], d[j + 1] + d[j + 3])) >> 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The race rule of the tips: 人克仙，仙克魔，魔克人 (race 0 human, 1 immortal, 2 demon; roleTable
     * column 5). The side that beats the other deals 150%, the beaten side 50%.
     */
    public int gethurt(Role target, Role attacker, int damage) {
        int race = attacker.baseData[5];
        int targetRace = target.baseData[5];
        // Race r beats race (r + 1) % 3. An attacker of race 0 deals 100 -> 150 to race 1; an
        // attacker of race 1 deals 100 -> 50 to race 0. The same race leaves damage unchanged.
        if (targetRace == (race + 1) % 3) {
            return damage * 150 / 100;
        }
        if (race == (targetRace + 1) % 3) {
            return damage * 50 / 100;
        }
        return damage;
    }

    public Role getHitRole(int group, int index) {
        switch (group) {
            case 玩家:
                return players[index];
            case 敌人:
                return enemyRoles[index];
            case 友军:
                return npcs[index];
        }
        return null;
    }

    /**
     * Auto target: the nearest live foe on camera (enemies for the party, the party for enemies),
     * or null.
     */
    public Role searchEnemy(Role owner) {
        Role[] foes = owner.spriteType == 敌人 ? players : enemyRoles;
        Role best = null;
        int bestDistance = 0;
        for (int i = 0; i < foes.length; i++) {
            Role r = foes[i];
            if (!checkenemystate(r) || !canvas.camera.isinCamera(r.posX, r.baseY)) {
                continue;
            }
            // Manhattan distance; on a tie the earlier pool entry is kept.
            int distance = Math.abs(r.posX - owner.posX) + Math.abs(r.baseY - owner.baseY);
            if (best == null || distance < bestDistance) {
                best = r;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Picks role.attackTarget among the foes inside the role's AI box (Role.isinAiarea,
     * aiData[15]): for an enemy first the role that taunted it (taunterType/taunterIndex, set by chaofeng),
     * then the last target (lastTargetA/B), then the nearest foe; null when none is in the box.
     */
    public void setAttackRole(Role role) {
        Role target = null;
        if (role.spriteType == 敌人) {
            target = attackable(role, getHitRole(role.taunterType, role.taunterIndex));
        }
        if (target == null && role.lastTargetA >= 0) {
            target = attackable(role, getHitRole(role.lastTargetA, role.lastTargetB));
        }
        if (target == null) {
            Role[] foes = role.spriteType == 敌人 ? players : enemyRoles;
            int bestDistance = 0;
            for (int i = 0; i < foes.length; i++) {
                Role r = attackable(role, foes[i]);
                int distance = r == null ? 0 : Math.abs(r.posX - role.posX) + Math.abs(r.baseY - role.baseY);
                if (r != null && (target == null || distance < bestDistance)) {
                    target = r;
                    bestDistance = distance;
                }
            }
        }
        role.setAttackRole(target);
        role.lastTargetA = target == null ? -1 : target.spriteType;
        role.lastTargetB = target == null ? -1 : target.bodyIndex;
    }

    /** The role itself when it is a live foe of `role` inside role's AI box, else null. */
    private Role attackable(Role role, Role r) {
        // Players and NPCs are one side and enemies the other, so an NPC is never a target of the
        // party.
        if (r == null || r == role || (r.spriteType == 敌人) == (role.spriteType == 敌人) || !checkenemystate(r) || !role.isinAiarea(r)) {
            return null;
        }
        return r;
    }

    public boolean checkenemystate(Role role) {
        return role.aliveState == 1 && role.attribute != null && !role.isNoLife();
    }

    public boolean checkplayerstate(Role role) {
        return checkenemystate(role);
    }

    public boolean checkfriendstate(Role role) {
        return checkenemystate(role);
    }

    /**
     * End of a death action. A fallen party role: see checkpartywipe. A dead enemy gives every
     * standing fight-slot role experience (its level, ten times that for a boss; RoleAttribute.addExp
     * counts 100 per point), with the hero level statistics on a level-up; a qi orb of the leader's
     * race (灵气/仙气/魔气, item 79 + race) that flies to the leader; its drops (dropTable) into
     * the bag, a mission item only while a mission still asks for it; and the kill to the
     * statistics (杀敌数, 杀首领数: the achievements read them) and to the kill missions.
     */
    public void roledeadprocess(Role role) {
        if (role.spriteType == 玩家) {
            checkpartywipe();
        }
        if (role.spriteType != 敌人 || role.attribute == null) {
            return;
        }
        boolean boss = role.baseData[7] == 1;
        int level = role.attribute.level;
        for (int i = 0; i < players.length; i++) {
            Role p = players[i];
            // Experience goes only to standing fight-slot roles: a level 12 enemy gives 12, a
            // level 12 boss 120.
            if (checkplayerstate(p) && p.attribute.addExp(boss ? level * 10 : level)) {
                p.setHeadString("等级提升", 15);
                canvas.gameLogic.checktongji_level(roleIndexByType[p.spriteName], p.attribute.level);
            }
        }
        // The orb carries level * 5 qi, and level * 50 for a boss.
        callYuanqi(role, boss ? level * 50 : level * 5);
        byte[] drops = dropTable[role.spriteName];
        for (int i = 1; i < drops.length; i++) {
            // drops[0] is the percent chance, skipped for a boss. Ids at or above 红炎之泪 drop only
            // while a mission still asks for them.
            if (drops[i] >= 0 && (boss || Util.getARandomInt(100) < drops[0])
                    && (drops[i] < 红炎之泪 || canvas.gameLogic.checkmission(drops[i], 1, canvas.mapManager.currentMapId))) {
                canvas.gameLogic.addItem(drops[i], (short) 1);
                callDrop(role, drops[i]);
            }
        }
        canvas.gameLogic.checktongji(杀敌数, 1);
        if (boss) {
            canvas.gameLogic.checktongji(杀首领数, 1);
        }
        canvas.gameLogic.checkmission(1, (short) role.spriteName, (short) 1, canvas.mapManager.currentMapId);
    }

    /**
     * Full-screen skill: every live foe of the sprite's side on camera is struck. Mode 0 deals the
     * sprite's damage (as a hit does), mode 1 only the hit reaction and its states.
     */
    public void quanpingshanghai(Sprite sprite, int mode) {
        Role[] foes = sprite.owner.spriteType == 敌人 ? players : enemyRoles;
        for (int i = 0; i < foes.length; i++) {
            Role r = foes[i];
            if (!checkenemystate(r) || r.invincibleTime > 0 || r.checkstate(无敌) || !canvas.camera.isinCamera(r.posX, r.baseY)) {
                continue;
            }
            if (mode == 0) {
                rollHurt(sprite);
                r.hurt(sprite, sprite.hitValue, sprite.hurtRatio, sprite.criticalHit, new int[]{r.posX, r.headOffset >> 1, r.baseY});
                if (r.spriteType == 敌人) {
                    r.showLifeBar = true;
                }
            } else {
                r.hurt(sprite);
            }
        }
    }

    /**
     * Lunge: the role appears beside its target (the nearest foe for the controlled leader),
     * facing it, where the map lets it stand.
     */
    public void tuxi(Role role) {
        Role target = role.spriteType == 玩家 && role.bodyIndex == 0 ? searchEnemy(role) : role.attackTarget;
        if (target == null || !checkenemystate(target)) {
            return;
        }
        int side = role.posX < target.posX ? -1 : 1;
        // The lunge lands 30 pixels from the target on the side the role came from, turned to face
        // it.
        int x = target.posX + side * 30;
        if (canvas.mapManager.isCanMove(x, target.baseY)) {
            role.setposition(x, role.posY, target.baseY);
            role.setFaceto((byte) -side);
        }
    }

    /**
     * Pull: every foe within 120 x 60 of the role (other than the big summons) is drawn 3 pixels
     * a tick toward it, where the map lets it go.
     */
    public void xiyin(Role role) {
        Role[] foes = role.spriteType == 敌人 ? players : enemyRoles;
        for (int i = 0; i < foes.length; i++) {
            Role r = foes[i];
            int dx = role.posX - r.posX;
            int dy = role.baseY - r.baseY;
            if (!checkenemystate(r) || r.isSpecial || Math.abs(dx) > 120 || Math.abs(dy) > 60) {
                continue;
            }
            // Each tick moves at most 3 pixels per axis: dx 10 moves 3, dx 2 moves 2.
            int x = r.posX + (dx > 3 ? 3 : dx < -3 ? -3 : dx);
            int y = r.baseY + (dy > 3 ? 3 : dy < -3 ? -3 : dy);
            if (canvas.mapManager.isCanMove(x, y)) {
                r.setposition(x, r.posY, y);
            }
        }
    }

    /**
     * Claw (霸王_烈焰鬼爪), frame code 14: the nearest foe becomes the role's target, so the claw
     * (a fly object aimed at the attack target) appears on it.
     */
    public void setguizhuapos(Role role) {
        Role target = searchEnemy(role);
        if (target != null) {
            role.setAttackRole(target);
        }
    }

    /**
     * End of the claw's grab sequence (20): the role it caught is pulled in front of the owner.
     */
    public void guizhua(Effect effect) {
        Role r = effect.actionLoop == -1 ? null : getHitRole(effect.actionRepeat, effect.actionLoop);
        if (r != null && checkenemystate(r) && !r.isSpecial && canvas.mapManager.isCanMove(effect.owner.posX + effect.owner.faceDirection * 30, effect.owner.baseY)) {
            r.setposition(effect.owner.posX + effect.owner.faceDirection * 30, r.posY, effect.owner.baseY);
        }
    }

    /**
     * End of the claw's throw sequence (21): the role it caught takes the claw's damage.
     */
    public void guizhua1(Effect effect) {
        Role r = effect.actionLoop == -1 ? null : getHitRole(effect.actionRepeat, effect.actionLoop);
        if (r != null && checkenemystate(r)) {
            effect.getHurtDegree();
            r.hurt(effect, effect.hitValue, effect.hurtRatio, effect.criticalHit, new int[]{r.posX, r.headOffset >> 1, r.baseY});
        }
    }

    /**
     * A state put on by a non-party attacker's hit (its column 14): state id * 1000 + ticks, 0 for
     * none; e.g. 4050 burns (灼烧) for 50 ticks. Without a value the state works at 10 (percent, or
     * life per damage tick).
     */
    public void setrolestate(Role role, short code, int value) {
        if (code > 0) {
            // Code 4050 gives state 4 for 50 ticks.
            role.setrolestate((byte) (code / 1000), (short) (code % 1000), value != 0 ? value : 10);
        }
    }

    // ===== effects =====
    /**
     * Action tables (17-short steps, as Effect.setAction reads them) of the effects made here:
     * the common effect art has one step per animation that ends with it (code -1), then the qi
     * orb (animation 9; code 25: flies to the leader, then a last step that plays out); the state art has one
     * action per state id, kept while its role keeps the state (code 15); a drop has one action
     * per item icon, hopping once (Effect group 4) until its life time ends.
     */
    private short[][][] commonActions;
    private short[][][] stateActions;
    private short[][][] dropActions;
    private short yuanqiAction;
    /** Per role type: drop chance in percent, then up to four item ids (-1 = none). */
    byte[][] dropTable;
    /** Row of a hit spark or an orb: common art, placed at a point, no life time. */
    private final short[] pointRow = new short[17];

    private void initEffectActions() {
        int n = canvas.effectAnims.length;
        commonActions = new short[n + 1][][];
        for (int i = 0; i < n; i++) {
            commonActions[i] = new short[][]{{-1, (short) i, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0}};
        }
        yuanqiAction = (short) n;
        // The orb's first step flies (code 25); the second plays out and ends (code -1).
        commonActions[n] = new short[][]{{-1, 9, 2, 0, 1, 1, 0, 1, 0, 25, 0, 0, 0, 0, 0, 0, 0}, {-1, 9, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0}};
        stateActions = new short[15][][];
        for (int i = 0; i < stateActions.length; i++) {
            // State ids beyond the state art's animation count wrap around by modulo.
            stateActions[i] = new short[][]{{-1, (short) (i % canvas.stateAnims.length), 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0}};
        }
        dropActions = new short[canvas.itemExtra.length][][];
        for (int i = 0; i < dropActions.length; i++) {
            dropActions[i] = new short[][]{{-1, (short) i, 0, -1, 6, 0, 0, -1, 0, 5, 0, 0, 0, 0, 0, 0, 0}};
        }
        Util.readXls2DBYTE("/data/roledrop.data");
        dropTable = Util.xls2DBytes;
        Util.clearXls2DBYTE();
    }

    private int freeEffect(Effect[] pool) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].aliveState == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Effect row (17 shorts): [0] kind, [1] action, [2] frame that fires it, [3] art (0 the common
     * effect art, 1 the owner's own art, actions and effect lists, so it can hit), [4] life time
     * (0 = until its actions end it), [5] bounds flags (1 = gone off screen), [6..8] x/height/depth
     * placement flags and [9..11] offsets (Effect.setpos: 1 from the target, 2 random, 4 follows
     * it), [12] target selector, [13] facing (Effect.setFace), [14] random range, [15] loop
     * count. Returns the effect's index in the pool, -1 when the pool is full.
     */
    private int startEffect(Role owner, Sprite user, Sprite target, short[] row) {
        int i = freeEffect(effects);
        // Without a target nothing starts and the pool slot stays free.
        if (i < 0 || target == null) {
            return -1;
        }
        Effect e = effects[i];
        if (row[3] == 1) {
            e.setEffect(特效, owner.spriteName, i, owner.images, owner.moduleData, owner.attackArea, owner.defenseArea, owner.frameParts, owner.actionFrames, owner.actionTable, owner.effectCalls);
        } else {
            e.setEffect(特效, 公共特效, i, canvas.effectImages, canvas.effectTable, null, null, canvas.effectModules, canvas.effectAnims, commonActions, null);
        }
        e.setUser(owner, user);
        e.setActionTarget(target);
        e.setalivetype(row[5], row[4], row[6], row[7], row[8]);
        e.setFace(row[13]);
        e.setpos(row[9], row[10], row[11], row[14], row[14], row[14]);
        e.setloopcounter((byte) row[15]);
        e.setLayerID(target.layerId);
        e.setAction((byte) 7, (byte) 0, (byte) 0, row[1], 0);
        return i;
    }

    /**
     * Hit spark of kind 0, 1 or 4 (the hit's column 11): that common effect animation at the hit
     * point (x, height, depth).
     */
    public void callEffect(Role owner, Sprite user, Sprite target, int kind, int x, int y, int z) {
        pointRow[1] = (short) kind;
        pointRow[9] = (short) x;
        pointRow[10] = (short) y;
        pointRow[11] = (short) z;
        startEffect(owner, user, target, pointRow);
    }

    public void callEffect(Role owner, Sprite user, Sprite target, short[] row) {
        startEffect(owner, user, target, row);
    }

    /**
     * Projectile: a row with the owner's art, so its frames hit. Without a target (an attack
     * target not chosen yet) it starts from the user.
     */
    public void callFlyObj(Role owner, Sprite user, Sprite target, short[] row) {
        startEffect(owner, user, target != null ? target : user, row);
    }

    /** Shield effect (row kind 6); returns its index in allSprites, or -1. */
    public int callStateEffect(Role owner, Role user, Role target, short[] row) {
        int i = startEffect(owner, user, target, row);
        // The pool index becomes an allSprites index by adding the three role pools ahead of the
        // effects; stateeffclear takes that index back.
        return i < 0 ? -1 : players.length + npcs.length + enemyRoles.length + i;
    }

    /**
     * The mark of a state over the target's head, from the state art; it follows the target and
     * ends with the state. Returns its index in allSprites, or -1.
     */
    public int callStateEffect(Role owner, Role user, Role target, byte stateId) {
        int i = freeEffect(effects);
        if (i < 0) {
            return -1;
        }
        Effect e = effects[i];
        e.setEffect(特效, 状态特效, i, canvas.stateImages, canvas.stateTable, null, null, canvas.stateModules, canvas.stateAnims, stateActions, null);
        e.setUser(owner, user);
        e.setActionTarget(target);
        e.setalivetype((short) 0, (short) 0, (short) 4, (short) 20, (short) 4);
        e.setFace((short) 0);
        e.setpos(0, 0, 1, 0, 0, 0);
        e.setloopcounter((byte) 0);
        e.setLayerID(target.layerId);
        e.setAction((byte) 7, (byte) 0, (byte) 0, stateId, 0);
        // The mark is active exactly when its target is.
        e.active = target.active;
        return players.length + npcs.length + enemyRoles.length + i;
    }

    /** Qi orb: `amount` of the leader's race qi, rising from the dead role and flying to the leader. */
    private void callYuanqi(Role role, int amount) {
        pointRow[1] = yuanqiAction;
        pointRow[9] = role.posX;
        pointRow[10] = (short) (role.headOffset >> 1);
        pointRow[11] = role.baseY;
        int i = startEffect(role, role, role, pointRow);
        if (i >= 0) {
            // yuanqiAmount gets the qi item id of the leader's race, and flag the amount.
            effects[i].yuanqiAmount = 灵气 + players[0].baseData[5];
            effects[i].flag = amount;
        }
    }

    /** The icon of a dropped item hops out of the dead role and blinks away. */
    private void callDrop(Role role, int id) {
        int i = freeEffect(items);
        if (i < 0) {
            return;
        }
        Effect e = items[i];
        e.setEffect(道具, 掉落道具, i, canvas.itemImages, canvas.itemTable, null, null, canvas.itemAnims, canvas.itemExtra, dropActions, null);
        e.setUser(role, role);
        e.setActionTarget(role);
        e.setalivetype((short) 0, (short) 60, (short) 0, (short) 0, (short) 0);
        e.setFace((short) 0);
        // baseY + 1 sorts the icon just in front of the dead role; x varies randomly.
        e.setpos(role.posX + Util.getBRandomInt(20), 0, role.baseY + 1, 0, 0, 0);
        e.setloopcounter((byte) 0);
        e.setLayerID(role.layerId);
        e.setAction((byte) 0, (byte) 0, (byte) 0, id, 0);
    }

    public void stateeffclear(int id) {
        if (id >= 0) {
            allSprites[id].setalivestate(0);
        }
    }

    /**
     * Shake row (kind 2): [1] type (Camera: 0 jitter, 1 vertical bounce), [3] x range, [4] y
     * range, [5] ticks (as the screen effect's [1] type and [5] time).
     */
    public void callShake(short[] row) {
        canvas.camera.startShakeCamera(row[1], row[5], row[3], row[4]);
    }

    /** Shield sequences 22 and 23: the two halves of a shield stand left and right of its role. */
    public void dunzuo(Effect effect) {
        placeBeside(effect, -1);
    }

    public void dunyou(Effect effect) {
        placeBeside(effect, 1);
    }

    private void placeBeside(Effect effect, int side) {
        Sprite target = effect.actionTarget;
        effect.posX = (short) (target.posX + side * 14);
        effect.posY = target.posY;
        // Standing one line deeper draws the half in front of its role.
        effect.baseY = (short) (target.baseY + 1);
        effect.active = target.active;
    }

    /**
     * A chest's type is the item id it holds and its level the count; it goes where its kind of
     * item goes (GameLogic.addtobox: a summon's item teaches the summon), and the leader shows
     * what was found.
     */
    public void chestDropItem(Chest chest) {
        canvas.gameLogic.addtobox(chest.chestType, chest.chestLevel);
        players[0].setHeadString(new StringBuffer().append("获得").append(canvas.gameLogic.itemNames[chest.chestType][0]).append("x").append(chest.chestLevel).toString(), 15);
    }

    // ===== skills, mana, states =====
    public boolean checkfali(Role role, int need) {
        return role.attribute.currentMana[0] >= need;
    }

    /**
     * A skill's mana: its table cost, 10% more per level of the talent that drives it.
     */
    public int getneedfali(int baseCost, int talentLevel) {
        // Integer division: base 20 at talent level 3 costs 20 + 6 = 26; base 5 at level 1 stays
        // 5.
        return baseCost + baseCost * talentLevel / 10;
    }

    /**
     * A skill has started: its cooldown runs, and its mana is paid (Role.attack has checked it):
     * a party role pays its skill table cost at the talent level attack() found (neededFali), an
     * enemy the mana of its AI row (Ai.canCastSkill checked that).
     */
    public void setjinengCD(Role role, int slot, int cooldown) {
        if (role.attribute != null && slot >= 0 && slot < role.attribute.skillCooldowns.length) {
            role.attribute.skillCooldowns[slot] = (short) cooldown;
        }
        if (role.roleType == 敌人) {
            // An enemy pays column 6 of its AI row for the skill (AI rows start at aiData[2]).
            role.addFali(-role.aiData[slot + 2][6]);
        } else {
            role.addFali(-getneedfali(canvas.gameLogic.dataTable[roleIndexByType[role.spriteName]][slot][4], role.neededFali));
        }
    }

    /**
     * A talent's state on hit, {state id, chance in percent}: the state id (0..14) when the roll
     * falls under the chance (a chance of 0 always holds), else -1.
     */
    public byte getrolestate(byte[] effect) {
        // A state id above 无敌 is refused. A chance of 0 skips the roll.
        if (effect[0] > 无敌 || effect[1] > 0 && Util.getARandomInt(100) >= effect[1]) {
            return -1;
        }
        return effect[0];
    }

    // ===== party status =====
    public boolean isPlayerOpened(int index) {
        return (roleSlots[index] & 1) != 0;
    }

    public boolean isPlayerAppeared(int index) {
        return (roleSlots[index] & 2) != 0;
    }

    public void openPlayer(int index) {
        roleSlots[index] |= 3;
    }

    public boolean isNoLife(RoleAttribute attr) {
        return attr.isNoLife();
    }

    public boolean isshengmingfull(RoleAttribute attr) {
        return attr.currentLife[0] >= attr.life[0];
    }

    public boolean isfalifull(RoleAttribute attr) {
        return attr.currentMana[0] >= attr.mana[0];
    }

    /**
     * True when the role's life is below `percent` percent of its maximum.
     */
    public boolean iscompareplayershengming(Role role, int percent) {
        // Long products avoid overflow. Life 30 of 100 against 50% gives 3000 < 5000, so true.
        return role.attribute != null && (long) role.attribute.currentLife[0] * 100 < (long) role.attribute.life[0] * percent;
    }

    public boolean iscompareplayerfali(Role role, int percent) {
        return role.attribute != null && (long) role.attribute.currentMana[0] * 100 < (long) role.attribute.mana[0] * percent;
    }

    /**
     * Revives every dead character at full life and mana; a fallen fight-slot role stands up where
     * it fell.
     */
    public void fuhuo() {
        for (int i = 0; i < roleAttributes.length; i++) {
            if (roleAttributes[i].isNoLife()) {
                roleAttributes[i].huifu(100, 100);
                fuhuo(roleTypes[i]);
            }
        }
    }

    /**
     * Stands up the fight-slot role of this type; the caller has already healed its attribute.
     */
    public void fuhuo(byte type) {
        for (int i = 0; i < players.length; i++) {
            if (fightRoles[i] == type && players[i].attribute != null) {
                players[i].setalivestate(1);
                players[i].setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
            }
        }
    }

    /**
     * The rest of the paid revival: every enemy on the map loses half its life and strength, and
     * the party is invincible for 30 seconds (375 frames of 80 ms).
     */
    public void xueruoenemy() {
        for (int i = 0; i < enemyRoles.length; i++) {
            RoleAttribute attr = enemyRoles[i].attribute;
            if (checkenemystate(enemyRoles[i])) {
                // Halving keeps at least 1, so an enemy never dies from it.
                attr.life[0] = attr.life[0] > 1 ? attr.life[0] >> 1 : 1;
                attr.currentLife[0] = attr.currentLife[0] > 1 ? attr.currentLife[0] >> 1 : 1;
                attr.currentPhysAttack[0] >>= 1;
                attr.currentMagicAttack[0] >>= 1;
                attr.currentPhysDefense[0] >>= 1;
                attr.currentMagicDefense[0] >>= 1;
            }
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i].attribute != null) {
                // 375 frames is 30 seconds at 80 ms a frame.
                players[i].invincibleTime = 375;
            }
        }
    }

    public void shengji(int levels) {
        for (int i = 0; i < roleAttributes.length; i++) {
            for (int j = 0; j < levels && roleAttributes[i].level < MAXLEVEL; j++) {
                roleAttributes[i].levelUp();
            }
        }
    }

    /**
     * False once every character has reached MAXLEVEL.
     */
    public boolean checkallplayerlevel() {
        for (int i = 0; i < roleAttributes.length; i++) {
            if (roleAttributes[i].level < MAXLEVEL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the fight-slot roles' combat states and shields before a save, and a summon on the
     * field. Those are not stored, so the game played on matches the one a load gives back.
     */
    public void zhandouhuifu() {
        for (int i = 0; i < players.length; i++) {
            players[i].clearRolestate();
        }
        if (summonRole != null) {
            summonRole.setalivestate(0);
            zhaohuanjieshu();
        }
    }

    /**
     * Party wipe: once no fight-slot role is left standing, the paid revival (SMS item 1) is
     * offered; backing out of it returns to the title.
     */
    void checkpartywipe() {
        for (int i = 0; i < players.length; i++) {
            if (checkplayerstate(players[i])) {
                return;
            }
        }
        canvas.sms.changeSmsstate(2);
        canvas.sms.changeUi(1);
    }

    // ===== summons, combos, shoot skills =====
    /**
     * The learned summons are bits 0..2 of learnedSummons, so all three learned is 7.
     */
    public boolean iszhaohuanOpend(int index) {
        return (learnedSummons & (1 << index)) != 0;
    }

    /**
     * Learning a summon (its item, GameLogic.addItem) also puts it on the # key when none is
     * there yet; the summon screen chooses among the learned ones.
     */
    public void openZhaohuanshou(byte index) {
        learnedSummons |= 1 << index;
        if (selectedSummon == -128) {
            selectedSummon = index;
        }
    }

    /**
     * A combo is available while both of its roles are in the fight slots.
     */
    public boolean iszuhejiOpend(int index) {
        if (index >= comboRoles.length) {
            return false;
        }
        // The two roles may be in either slot.
        return (fightRoles[0] == comboRoles[index][0] || fightRoles[1] == comboRoles[index][0]) && (fightRoles[0] == comboRoles[index][1] || fightRoles[1] == comboRoles[index][1]);
    }

    /**
     * The combo on the * key is the one of the two fight roles; the combo screen only shows it.
     */
    private void selectCombo() {
        selectedCombo = -128;
        for (byte i = 0; i < comboRoles.length; i++) {
            if (iszuhejiOpend(i)) {
                // The last combo whose two roles are both in the fight slots wins; -128 when none
                // is.
                selectedCombo = i;
            }
        }
    }

    /**
     * Shoot skill i is the flying form of the leader's skill slot i + 1.
     */
    public boolean isshootskillsOpend(int index) {
        // Shoot skill i needs skill slot i + 1 opened.
        return roleAttributes[roleIndexByType[players[0].spriteName]].isjinengopend((short) (index + 1));
    }

    /** The heroes' call action (its frame effect calls zhaohuan0) and combo action (zhaohuan1, code 22). */
    static final byte ZHAOHUANACTION = 14, ZUHEJIACTION = 15;
    /** A summon beast's strike (fire while it has the keys) and its leave action (code 24). */
    static final byte SUMMONATTACK = 7, SUMMONLEAVE = 9;
    /** 0 the leader takes the keys, 1 the summon, 2 a steered effect (Effect step code -6). */
    byte controlMode;
    Sprite controlSprite;
    /** The summon on the field (in an NPC slot), its summon index and the ticks it has left. */
    Role summonRole;
    private byte summonIndex;
    private short summonTimer;
    private boolean comboRunning;

    /**
     * Field keys of summons and combos, before the leader's own: while a summon or an effect has
     * the keys, the arrows steer it and fire makes it strike (a summon strikes again at once when
     * fire is pressed quickly). Otherwise * starts the combo of the two fight roles and # has the
     * leader call the selected summon, each when none is under way, its cooldown has run out and
     * the leader has the mana (column 1 of its table row). True when the keys were used.
     */
    private boolean zhaohuanKeyProcess() {
        if (controlMode != 0) {
            Sprite s = controlSprite;
            // Keys return to the leader once the controlled sprite is gone, or once the summon's
            // time is up and it is playing its leave action.
            if (s.aliveState == 0 || s == summonRole && summonTimer == 0) {
                setControlMode(0, players[0]);
                return false;
            }
            byte dx = (byte) (Control.IsKeyHold(KeyLeft) ? -1 : Control.IsKeyHold(KeyRight) ? 1 : 0);
            byte dy = (byte) (Control.IsKeyHold(KeyUp) ? -1 : Control.IsKeyHold(KeyDown) ? 1 : 0);
            if (s instanceof Role) {
                Role r = (Role) s;
                if (r.actionState == ACTS_STAND || r.actionState == ACTS_WALK) {
                    if (Control.IsKeyDown(KeyFire)) {
                        r.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, SUMMONATTACK, 0);
                    } else if (dx != 0 || dy != 0) {
                        if (r.actionState != ACTS_WALK || r.moveDirX != dx || r.moveDirY != dy) {
                            r.setAction(ACTS_WALK, dx, dy, 1, 0);
                        }
                    } else if (r.actionState == ACTS_WALK) {
                        r.setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
                    }
                }
            } else {
                s.setMove(dx, dy);
                if (Control.IsKeyDown(KeyFire)) {
                    attackContinue = true;
                }
            }
            return true;
        }
        Role leader = players[0];
        if (castingOrSummoning || !checkplayerstate(leader) || leader.actionState != ACTS_STAND && leader.actionState != ACTS_WALK) {
            return false;
        }
        GameLogic logic = canvas.gameLogic;
        if (Control.IsKeyDown(GAME_KEY_STAR) && selectedCombo >= 0 && combineCooldowns[selectedCombo] == 0 && iszuhejiOpend(selectedCombo)
                && checkplayerstate(players[1]) && players[1].active && checkfali(leader, logic.combineSkills[selectedCombo][1])) {
            // Mana is paid when the key is pressed; the cooldown starts only when the combo ends
            // (zuhejijishu).
            leader.addFali(-logic.combineSkills[selectedCombo][1]);
            castingOrSummoning = true;
            comboRunning = true;
            // The combo ends (code 22) with the leader back where it began.
            leader.setappearpos(leader.posX, 0, leader.baseY, leader.faceDirection);
            leader.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, ZUHEJIACTION, 0);
            return true;
        }
        if (Control.IsKeyDown(GAME_KEY_POUND) && selectedSummon >= 0 && npcCooldowns[selectedSummon] == 0 && iszhaohuanOpend(selectedSummon)
                && checkfali(leader, logic.summonTable[selectedSummon][1])) {
            // Only the mana and the call action happen here; the summon appears when the action's
            // frame effect calls zhaohuan0.
            leader.addFali(-logic.summonTable[selectedSummon][1]);
            leader.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, ZHAOHUANACTION, 0);
            return true;
        }
        return false;
    }

    /**
     * Mode 0 gives the keys and the camera back to the leader (Role sets it when the leader is
     * hurt, which also breaks off a combo under way); mode 1 hands them to a summon, mode 2 to an
     * effect (the camera stays on the leader).
     */
    public void setControlMode(int mode, Sprite sprite) {
        // Giving the keys back to the leader ends a combo under way and starts its cooldown.
        if (mode == 0 && comboRunning) {
            zuhejijishu();
        }
        if (mode == 0 && controlMode == 1 && summonRole != null && summonRole.actionState == ACTS_WALK) {
            summonRole.setAction(ACTS_STAND, (byte) 0, (byte) 0, 0, 0);
        }
        controlMode = (byte) mode;
        controlSprite = mode == 0 ? players[0] : sprite;
        // Only a summon takes the camera; a steered effect leaves it on the leader.
        canvas.camera.setCameraRole(mode == 1 ? (Role) sprite : players[0]);
    }

    /**
     * Frame effect kind 4 (EFFTYPE_CALL0) of the call action: the selected summon beast comes
     * into the last free NPC slot, row[9] ahead of the caller and row[11] deeper, at the caller's
     * level; it plays its entrance (action row[1]) and takes the keys for summonTable column 3 ticks.
     */
    public void zhaohuan0(Role role, short[] row) {
        // The summon takes the last free NPC slot, searched from the end, away from the slots the
        // spawn list fills from the front.
        int k = npcs.length - 1;
        while (k >= 0 && npcs[k].aliveState != 0) {
            k--;
        }
        // Only one summon at a time; without a free NPC slot the call does nothing, though its
        // mana was paid at the key press.
        if (selectedSummon < 0 || summonRole != null || k < 0) {
            return;
        }
        Role s = npcs[k];
        int type = summonTypes[selectedSummon];
        setupRole(s, 友军, type, k, new RoleAttribute(canvas, roleStats[type], role.attribute.level, (byte) 0));
        placeRole(s, role.posX + role.faceDirection * row[9], role.baseY + row[11], role.faceDirection);
        s.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, row[1], 0);
        summonRole = s;
        summonIndex = selectedSummon;
        summonTimer = canvas.gameLogic.summonTable[selectedSummon][3];
        castingOrSummoning = true;
        setControlMode(1, s);
    }

    /**
     * Frame effect kind 5 (EFFTYPE_CALL1) of a combo: the caller's partner in the fight slots
     * steps in row[9] ahead of it (where the map lets it stand), facing the same way, and plays
     * its part, action row[1].
     */
    public void zhaohuan1(Role role, short[] row) {
        // The partner is whichever fight slot the caller is not in.
        Role partner = players[role == players[0] ? 1 : 0];
        if (partner == role || !checkplayerstate(partner)) {
            return;
        }
        int x = role.posX + role.faceDirection * row[9];
        int y = role.baseY + row[11];
        // When the spot ahead is blocked, the partner takes the caller's own spot.
        if (!canvas.mapManager.isCanMove(x, y)) {
            x = role.posX;
            y = role.baseY;
        }
        placeRole(partner, x, y, role.faceDirection);
        partner.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, row[1], 0);
    }

    /**
     * Each frame: when the summon's time is up it leaves (its leave action ends with code 24,
     * zhaohuanjieshu); one taken off otherwise (beaten, or the map changed) has left as well.
     */
    private void zhaohuanProcess() {
        if (summonRole == null) {
            return;
        }
        if (summonRole.aliveState == 0) {
            zhaohuanjieshu();
        } else if (summonTimer > 0 && --summonTimer == 0) {
            summonRole.setAction(ACTS_ATTACK, (byte) 0, (byte) 0, SUMMONLEAVE, 0);
        }
    }

    /**
     * The summon has left: its cooldown (summonTable column 2) starts and the keys go back to the
     * leader.
     */
    public void zhaohuanjieshu() {
        if (summonRole == null) {
            return;
        }
        summonRole = null;
        summonTimer = 0;
        castingOrSummoning = false;
        npcCooldowns[summonIndex] = canvas.gameLogic.summonTable[summonIndex][2];
        setControlMode(0, players[0]);
    }

    /**
     * The combo has ended (the leader's code 22, or the leader was hurt): its cooldown
     * (combineSkills column 2) starts.
     */
    public void zuhejijishu() {
        comboRunning = false;
        castingOrSummoning = false;
        if (selectedCombo >= 0) {
            combineCooldowns[selectedCombo] = canvas.gameLogic.combineSkills[selectedCombo][2];
        }
    }
}
