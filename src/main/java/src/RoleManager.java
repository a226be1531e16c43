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

    // --- record 5 trailing fields ---
    int viewX;
    int viewY;
    byte leaderIndex;
    byte followerCount;
    byte moveMode;
    byte facing;
    byte stepState;
    short[] pathX;
    short[] pathY;
    short[] trailSteps;
    boolean followEnabled;
    boolean autoMove;
    short stepCounter;
    byte walkFrame;

    public RoleManager(GameCanvas canvas) {
        this.canvas = canvas;
        ai = new Ai(canvas);
        fightRoles = new byte[]{0, -1};
        roleSlots = new byte[PLAYERINDEXNUM];
        teamRoles = new byte[]{1, 1, 1, 1};
        mapEvents = new byte[100];
        combineCooldowns = new short[6];
        npcCooldowns = new short[4];
        shootCooldowns = new short[6];
        pathX = new short[6];
        pathY = new short[4];
        trailSteps = new short[6];
        resImages = new TImage[ROLETYPENUM][];
        resModules = new short[ROLETYPENUM][];
        resAttackAreas = new short[ROLETYPENUM][][];
        resBodyAreas = new short[ROLETYPENUM][][];
        resFrames = new short[ROLETYPENUM][][];
        resAnims = new short[ROLETYPENUM][][];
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
            activateItemIds[i] = 79 + roleTable[i][5];
            activateCosts[i] = roleTable[i][3] * 10;
        }
        roleIndexByType = new byte[ROLETYPENUM];
        headIndex = new byte[ROLETYPENUM];
        for (byte i = 0; i < ROLETYPENUM; i++) {
            roleIndexByType[i] = i;
            headIndex[i] = roleTable[i][4];
        }
        comboRoles = new byte[][]{{天啸, 凌若依}, {天啸, 云霜}, {天啸, 霸王}, {凌若依, 云霜}, {凌若依, 霸王}, {云霜, 霸王}};
        shootSkills = new short[][]{{100, 0, 41}, {100, 0, 41}, {100, 0, 41}, {100, 0, 41}, {100, 0, 41}, {100, 0, 41}};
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
        if (resModules[type] != null) {
            return;
        }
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
        role.setAction((byte) 0, (byte) 0, (byte) 0, 0, 0);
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
            short level = (short) (i < teamRoles.length ? teamRoles[i] : roleTable[type][1]);
            roleAttributes[i] = new RoleAttribute(canvas, roleStats[type], level < 1 ? 1 : level, (byte) 0);
            roleAttributes[i].setkeybox(new byte[]{1, 2, 3, 4});
            roleSlots[i] = 0;
        }
        roleSlots[0] = 3;
        fightRoles[0] = roleTypes[0];
        fightRoles[1] = -1;
        followerCount = 0;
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
        if (type < 0) {
            players[slot].setalivestate(0);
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

    public void changeFightPlayer(byte slot, byte type) {
    }

    public void changeFightPlayer() {
    }

    public void clearPlayerRes0() {
    }

    public void clearPlayerRes1() {
    }

    public void clearPlayersRes() {
    }

    public void changePlayers() {
    }

    public void swapplayer() {
    }

    public void changeZhuangbei(int player, int slot, short[] item) {
    }

    public void changeZhuangbei() {
    }

    public void xiexia(RoleAttribute attr, int slot, short[] item) {
    }

    public void zhuangbei(RoleAttribute attr, int slot, short[] item) {
    }

    /**
     * Draws the first frame of animation `action` of a player index's role at a UI position.
     */
    public void drawRole(int index, int action, int x, int y) {
        int type = roleTypes[index];
        if (resModules[type] != null) {
            canvas.drawFrame(resImages[type], resModules[type], resFrames[type], resAnims[type][action][1], x, y, 20);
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
        int dir = canvas.mapManager.entryDir == -1 ? -1 : 1;
        for (int i = 0; i < players.length; i++) {
            if (players[i].aliveState == 0) {
                continue;
            }
            placeRole(players[i], i == 0 ? x : x - dir * 30, y, dir);
            players[i].setAction((byte) 0, (byte) 0, (byte) 0, 0, 0);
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
                        int level = row[4] > 0 ? row[4] : roleTable[type][1];
                        setupRole(enemyRoles[enemyCount], 敌人, type, enemyCount, new RoleAttribute(canvas, roleStats[type], (short) (level < 1 ? 1 : level), (byte) 1));
                        placeRole(enemyRoles[enemyCount], row[2], row[3], -1);
                        enemyCount++;
                    }
                    break;
                case 友军:
                    if (npcCount < npcs.length) {
                        setupRole(npcs[npcCount], 友军, type, npcCount, new RoleAttribute(canvas, roleStats[type], (short) 1, (byte) 0));
                        placeRole(npcs[npcCount], row[2], row[3], row[4] == -1 ? -1 : 1);
                        npcCount++;
                    }
                    break;
            }
        }
        paixuProcess();
    }

    public void flushRole_Load() {
        flushAllEnemy();
    }

    public void initBatterNum() {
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
    public void Process1(int target) {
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

    public void Process_shoot() {
        processRoles_shoot();
    }

    public void Process1_shoot(int target) {
        processRoles_shoot();
    }

    private void processRoles_shoot() {
        for (int i = 0; i < players.length; i++) {
            if (players[i].aliveState != 0) {
                players[i].process_shoot();
            }
        }
        for (int i = 0; i < enemyRoles.length; i++) {
            if (enemyRoles[i].aliveState != 0) {
                enemyRoles[i].process_shoot();
            }
        }
        processEffects();
        tickCooldowns();
    }

    /**
     * Hit resolution for every live role and effect; each calls back into hit().
     */
    public void hitProcess() {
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

    public void paixuProcess1(int target) {
        paixuProcess();
    }

    public void paixuProcess_shoot() {
        paixuProcess();
    }

    public void paixuProcess1_shoot(int target) {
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
    public void drawSpritebox1(int layer) {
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
        int y = role.baseY - role.posY - role.headOffset - LEFERECTH;
        canvas.fillRect(0, x - 1, y - 1, LEFERECTW + 2, LEFERECTH + 2);
        int max = role.attribute.life[0];
        int len = max > 0 ? (int) ((long) role.attribute.currentLife[0] * LEFERECTW / max) : 0;
        canvas.fillRect(role.spriteType == 敌人 ? 0xff0000 : 0x00ff00, x, y, len, LEFERECTH);
    }

    public void drawface(int face, int frame, int x, int y) {
        canvas.drawFrame(canvas.faceImages, canvas.faceTable, canvas.faceModules, canvas.faceAnims[face][(frame << 1) + 1], x, y, 20);
    }

    public void drawbosslife() {
    }

    public void drawBatterNum() {
    }

    // ===== keys =====
    /**
     * Field keys: the arrows (or 2/4/6/8) walk the leader and turn it; the right soft key opens the
     * role menu, the left soft key the shop.
     */
    public void KeyProcess() {
        if (Control.IsKeyDown(131072)) {
            canvas.gameLogic.changeUi(1);
            canvas.changeGameState(7);
            return;
        }
        if (Control.IsKeyDown(65536)) {
            canvas.gameLogic.changeUi(0);
            canvas.changeGameState(7);
            return;
        }
        Role leader = players[0];
        if (leader.aliveState == 0 || leader.attribute == null || leader.isNoLife()) {
            return;
        }
        if (leader.actionState == 0 || leader.actionState == 1) {
            byte dx = 0;
            byte dy = 0;
            if (Control.IsKeyHold(16400)) {
                dx = -1;
            } else if (Control.IsKeyHold(32832)) {
                dx = 1;
            }
            if (Control.IsKeyHold(4100)) {
                dy = -1;
            } else if (Control.IsKeyHold(8448)) {
                dy = 1;
            }
            if ((dx != 0 || dy != 0) && (leader.actionState != 1 || leader.moveDirX != dx || leader.moveDirY != dy)) {
                leader.setAction((byte) 1, dx, dy, 1, 0);
            }
        }
    }

    public void KeyProcess_shoot() {
    }

    public void setControlMode(int mode, Sprite sprite) {
    }

    public boolean isattackcontinue() {
        return attackContinue;
    }

    // ===== hit and damage =====
    public void hit(Sprite sprite) {
    }

    public int gethurt(Role target, Role attacker, int damage) {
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

    public Role searchEnemy(Role owner) {
        return null;
    }

    public void setAttackRole(Role role) {
    }

    public boolean checkenemystate(Role role) {
        return role.aliveState == 1 && role.attribute != null && !role.isNoLife();
    }

    public boolean checkplayerstate(Role role) {
        return role.aliveState == 1 && role.attribute != null && !role.isNoLife();
    }

    public boolean checkfriendstate(Role role) {
        return role.aliveState == 1 && role.attribute != null && !role.isNoLife();
    }

    public void roledeadprocess(Role role) {
    }

    public void quanpingshanghai(Sprite sprite, int mode) {
    }

    public void tuxi(Role role) {
    }

    public void xiyin(Role role) {
    }

    public void setguizhuapos(Role role) {
    }

    public void guizhua(Effect effect) {
    }

    public void guizhua1(Effect effect) {
    }

    public void setrolestate(Role role, short code, int value) {
    }

    // ===== effects =====
    public void callEffect(Role owner, Sprite user, Sprite target, int kind, int x, int y, int z) {
    }

    public void callEffect(Role owner, Sprite user, Sprite target, short[] row) {
    }

    public void callFlyObj(Role owner, Sprite user, Sprite target, short[] row) {
    }

    public int callStateEffect(Role owner, Role user, Role target, short[] row) {
        return -1;
    }

    public int callStateEffect(Role owner, Role user, Role target, byte stateId) {
        return -1;
    }

    public void stateeffclear(int id) {
        if (id >= 0) {
            allSprites[id].setalivestate(0);
        }
    }

    public void callShake(short[] row) {
    }

    public void dunzuo(Effect effect) {
    }

    public void dunyou(Effect effect) {
    }

    public void chestDropItem(Chest chest) {
    }

    // ===== skills, mana, states =====
    public boolean checkfali(Role role, int need) {
        return role.attribute.currentMana[0] >= need;
    }

    public int getneedfali(int baseCost, int talentLevel) {
        return baseCost;
    }

    public void setjinengCD(Role role, int slot, int cd) {
        if (role.attribute != null && slot >= 0 && slot < role.attribute.skillCooldowns.length) {
            role.attribute.skillCooldowns[slot] = (short) cd;
        }
    }

    public byte getrolestate(byte[] effect) {
        return -1;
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
        return role.attribute != null && (long) role.attribute.currentLife[0] * 100 < (long) role.attribute.life[0] * percent;
    }

    public boolean iscompareplayerfali(Role role, int percent) {
        return role.attribute != null && (long) role.attribute.currentMana[0] * 100 < (long) role.attribute.mana[0] * percent;
    }

    public void fuhuo() {
    }

    public void fuhuo(byte type) {
    }

    public void xueruoenemy() {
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

    public void zhandouhuifu() {
    }

    // ===== summons, combos, shoot skills =====
    /**
     * The learned summons are bits 0..2 of followerCount, so all three learned is 7.
     */
    public boolean iszhaohuanOpend(int index) {
        return (followerCount & (1 << index)) != 0;
    }

    public void openZhaohuanshou(byte index) {
        followerCount |= 1 << index;
    }

    /**
     * A combo is available while both of its roles are in the fight slots.
     */
    public boolean iszuhejiOpend(int index) {
        if (index >= comboRoles.length) {
            return false;
        }
        return (fightRoles[0] == comboRoles[index][0] || fightRoles[1] == comboRoles[index][0]) && (fightRoles[0] == comboRoles[index][1] || fightRoles[1] == comboRoles[index][1]);
    }

    public boolean isshootskillsOpend(int index) {
        return true;
    }

    public void zhaohuan0(Role role, short[] row) {
    }

    public void zhaohuan1(Role role, short[] row) {
    }

    public void zhaohuanjieshu() {
    }

    public void zuhejijishu() {
    }
}
