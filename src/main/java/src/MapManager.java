package src;

/**
 * Owns the maps of the current area and their events: reading them through Util, selecting the
 * current one, collision and draw layers, drawing the map layers, the minimap, the world map, the
 * weather and the map event state that is kept in the save (record 2).
 *
 * Util holds one map at a time, so every map of the area is copied into the per-map slots below
 * (indexed by map id) right after it is read. Selecting a map points both these fields and the
 * Util statics back at its slot.
 */
public class MapManager implements GameData {

    GameCanvas canvas;

    // --- 固定尺寸（存档记录2依赖这些长度） ---
    /** Map ids 0..86; 86 is the world map. */
    static final int MAPNUM = 87;
    static final int WHOLEMAPID = 86;
    static final int MAPEVENTNUM = 32;
    static final int MAPVALUENUM = 50;
    static final int MAPCHESTNUM = 16;
    /** Map pixels per minimap pixel. */
    static final int MINIMAPSCALE = 24;

    // --- 当前地图 ---
    /** Map to load or select next. */
    int mapIndex;
    /** Map loaded now (86 on the world map). */
    int mapId;
    /** The player's field map, as saved; not changed by the world map. */
    byte currentMapId;
    int currentArea;
    int mapWidth;
    int mapHeight;
    /** Path cell to pixel: cell * mapScale + mapOffset (AStar cuts 24 px cells). */
    int mapScale = 24;
    int mapOffset = 12;
    AStar pathFinder;
    /** {x, y, w, h} rectangles of the map; [0] bounds enemy patrols (Ai). */
    short[][] areas;

    short[] mapInfo;
    short[][] mapBlocks;
    short[][][] mapLayers;
    short[][][][] mapRegions;
    byte[][] mapGrid;
    short[][] mapObjects;
    TImage[] mapImages;
    /** Walkability for AStar: 0 free, 1 blocked. */
    byte[][] pathGrid;
    private int cellSize;

    // --- 区域内各地图数据（按地图id） ---
    short[][] mapInfoList;
    int[] mapSeedList;
    short[][][] mapBlocksList;
    short[][][][] mapLayersList;
    short[][][][][] mapRegionsList;
    byte[][][] mapGridList;
    short[][][] mapObjectsList;
    TImage[][] mapImagesList;

    // --- 门、宝箱与入口（由事件数据的 eventTable 分出） ---
    /** Exits, 10 shorts: 6, x, baseY, arrival dx, dy, target map, art set, layer, action, target door. */
    short[][] doorData;
    /** Chests, 6 shorts: 5, x, baseY, type, level, layer. */
    short[][] chestData;
    /** Door of the selected map the player arrives at; -1 = the map's start point. */
    int doorIndex = -1;
    short entryX;
    short entryY;
    byte entryDir;

    // --- 事件数据 ---
    String[] eventStrings;
    short[][] eventScripts;
    short[][] eventTable;
    short[][] eventFlags;
    short[][][] eventGroups;
    String[][] eventStringsList;
    short[][][] eventScriptsList;
    short[][][] eventTableList;
    short[][][] eventFlagsList;
    short[][][][] eventGroupsList;

    // --- 事件状态 ---
    boolean eventRunning;
    /** Role the running event focuses on; -1 none. */
    int eventTarget = -1;
    byte eventGameState = 3;
    boolean eventLocksInput;
    boolean isCutscene;
    boolean isGodMode;
    boolean cameraFollow = true;
    boolean comboEnabled = true;
    boolean hideMissionIcons;
    boolean shootMode;
    boolean isHardMode;

    // --- 存档记录2 ---
    byte[] mapStates;
    /**
     * Per map: the event rows' done flags [0, MAPEVENTNUM), then the chests' states
     * [MAPEVENTNUM, MAPEVENTNUM + MAPCHESTNUM), 1 full and 0 opened, so opened chests are saved.
     */
    byte[][] mapEventFlags;
    short[] mapValues;
    int mapCounter;

    // --- 小地图 ---
    /** One row per map id: area, box x, box y, box w, box h on the area minimap. */
    short[][] minimapData;
    TImage[] mapIconImage;
    short[] mapIconModules;
    private byte minimapReturnState;

    // --- 世界地图 ---
    short wholeMapX;
    short wholeMapY;

    public MapManager(GameCanvas canvas) {
        this.canvas = canvas;
        this.pathFinder = new AStar();
        this.mapIndex = 0;
        this.areas = new short[1][4];
        this.mapStates = new byte[MAPNUM];
        this.mapEventFlags = new byte[MAPNUM][MAPEVENTNUM + MAPCHESTNUM];
        this.mapValues = new short[MAPVALUENUM];
        flushChest();
        this.mapInfoList = new short[MAPNUM][];
        this.mapSeedList = new int[MAPNUM];
        this.mapBlocksList = new short[MAPNUM][][];
        this.mapLayersList = new short[MAPNUM][][][];
        this.mapRegionsList = new short[MAPNUM][][][][];
        this.mapGridList = new byte[MAPNUM][][];
        this.mapObjectsList = new short[MAPNUM][][];
        this.mapImagesList = new TImage[MAPNUM][];
        this.eventStringsList = new String[MAPNUM][];
        this.eventScriptsList = new short[MAPNUM][][];
        this.eventTableList = new short[MAPNUM][][];
        this.eventFlagsList = new short[MAPNUM][][];
        this.eventGroupsList = new short[MAPNUM][][][];
    }

    // ===== 读入 =====
    public static String getMapPath(int id) {
        return new StringBuffer().append("/data/map").append(id).append(".data").toString();
    }

    public static String getEventPath(int id) {
        return new StringBuffer().append("/data/event").append(id).append(".data").toString();
    }

    /**
     * Area table and minimap icons. Runs once after construction.
     */
    public void readminimapdata() {
        Util.readXls2DSHORT("/data/minimap.data");
        this.minimapData = Util.xls2DShorts;
        Util.readActData("/data/minimapicon.data");
        this.mapIconModules = Util.actTypes;
        Util.clearActdata();
        this.mapIconImage = new TImage[1];
        this.mapIconImage[0] = ImageManager.createImage("/role/minimapicon.png");
    }

    // 读入区域内全部地图
    public void readMapsdata() {
        int area = this.minimapData[this.mapIndex][0];
        this.currentArea = area;
        for (int i = 0; i < this.minimapData.length; i++) {
            if (this.minimapData[i][0] == area) {
                Util.readMapdata(getMapPath(i));
                saveMapdata(i);
            }
        }
    }

    public void readEventsdata() {
        int area = this.minimapData[this.mapIndex][0];
        for (int i = 0; i < this.minimapData.length; i++) {
            if (this.minimapData[i][0] == area) {
                Util.readEventData(getEventPath(i));
                saveEventdata(i);
            }
        }
    }

    /**
     * Reads one map (the world map) and makes it current; currentMapId keeps the field map.
     */
    public void readMapdata(int index) {
        Util.readMapdata(getMapPath(index));
        saveMapdata(index);
        setMapdata(index);
    }

    public void readEventdata() {
        Util.readEventData(getEventPath(this.mapId));
        saveEventdata(this.mapId);
        getEventdata();
    }

    private void saveMapdata(int index) {
        this.mapInfoList[index] = Util.mapInfo;
        this.mapSeedList[index] = Util.mapSeed;
        this.mapBlocksList[index] = Util.mapBlocks;
        this.mapLayersList[index] = Util.mapLayers;
        this.mapRegionsList[index] = Util.mapRegions;
        this.mapGridList[index] = Util.mapGrid;
        this.mapObjectsList[index] = Util.mapObjects;
    }

    private void saveEventdata(int index) {
        this.eventStringsList[index] = Util.eventStrings;
        this.eventScriptsList[index] = Util.eventScripts;
        this.eventTableList[index] = Util.eventTable;
        this.eventFlagsList[index] = Util.eventFlags;
        this.eventGroupsList[index] = Util.eventGroups;
    }

    // ===== 选择 =====
    public void getMapdata(int index) {
        this.currentMapId = (byte) index;
        setMapdata(index);
    }

    private void setMapdata(int index) {
        this.mapId = index;
        this.mapInfo = this.mapInfoList[index];
        this.mapBlocks = this.mapBlocksList[index];
        this.mapLayers = this.mapLayersList[index];
        this.mapRegions = this.mapRegionsList[index];
        this.mapGrid = this.mapGridList[index];
        this.mapObjects = this.mapObjectsList[index];
        this.mapImages = this.mapImagesList[index];
        Util.mapInfo = this.mapInfo;
        Util.mapSeed = this.mapSeedList[index];
        Util.mapBlocks = this.mapBlocks;
        Util.mapLayers = this.mapLayers;
        Util.mapRegions = this.mapRegions;
        Util.mapGrid = this.mapGrid;
        Util.mapObjects = this.mapObjects;
        this.mapWidth = this.mapInfo[0];
        this.mapHeight = this.mapInfo[1];
        this.cellSize = this.mapInfo[3];
        this.areas[0][0] = 0;
        this.areas[0][1] = 0;
        this.areas[0][2] = (short) this.mapWidth;
        this.areas[0][3] = (short) this.mapHeight;
        // 寻路网格：1 为墙，其它（0 与层号）可走
        this.pathGrid = new byte[this.mapGrid.length][this.mapGrid[0].length];
        for (int i = 0; i < this.mapGrid.length; i++) {
            for (int j = 0; j < this.mapGrid[i].length; j++) {
                this.pathGrid[i][j] = (byte) (this.mapGrid[i][j] == 1 ? 1 : 0);
            }
        }
        // AStar indexes [row][col] and bounds the first index by its "mapWidth" argument.
        this.pathFinder.setMap(this.pathGrid, this.pathGrid.length, this.pathGrid[0].length);
    }

    /**
     * Also splits the map's object records (eventTable rows, kind in [0]) into doors and chests
     * and sets the entry point: door doorIndex plus its arrival offset, or the map's start point
     * (mapInfo[7..9]).
     */
    public void getEventdata() {
        this.eventStrings = this.eventStringsList[this.mapId];
        this.eventScripts = this.eventScriptsList[this.mapId];
        this.eventTable = this.eventTableList[this.mapId];
        this.eventFlags = this.eventFlagsList[this.mapId];
        this.eventGroups = this.eventGroupsList[this.mapId];
        Util.eventStrings = this.eventStrings;
        Util.eventScripts = this.eventScripts;
        Util.eventTable = this.eventTable;
        Util.eventFlags = this.eventFlags;
        Util.eventGroups = this.eventGroups;
        int doors = 0;
        int chests = 0;
        for (int i = 0; i < this.eventTable.length; i++) {
            switch (this.eventTable[i][0]) {
                case 箱子:
                    chests++;
                    break;
                case 出口:
                    doors++;
                    break;
            }
        }
        this.doorData = new short[doors][];
        this.chestData = new short[chests][];
        doors = 0;
        chests = 0;
        for (int i = 0; i < this.eventTable.length; i++) {
            switch (this.eventTable[i][0]) {
                case 箱子:
                    this.chestData[chests++] = this.eventTable[i];
                    break;
                case 出口:
                    this.doorData[doors++] = this.eventTable[i];
                    break;
            }
        }
        if (this.doorIndex >= 0 && this.doorIndex < this.doorData.length) {
            this.entryX = (short) (this.doorData[this.doorIndex][1] + this.doorData[this.doorIndex][3]);
            this.entryY = (short) (this.doorData[this.doorIndex][2] + this.doorData[this.doorIndex][4]);
            this.entryDir = (byte) (this.doorData[this.doorIndex][3] < 0 ? -1 : 1);
        } else {
            this.entryX = this.mapInfo[7];
            this.entryY = this.mapInfo[8];
            this.entryDir = (byte) this.mapInfo[9];
        }
    }

    /**
     * Tilesets of every loaded map: mapInfo[10] is the count, mapInfo[11..] the ids N of
     * /role/-N.png. A block's image index points into this list.
     */
    public void getMapImage() {
        for (int i = 0; i < MAPNUM; i++) {
            if (this.mapInfoList[i] != null && this.mapImagesList[i] == null) {
                this.mapImagesList[i] = new TImage[this.mapInfoList[i][10]];
                for (int j = 0; j < this.mapImagesList[i].length; j++) {
                    this.mapImagesList[i][j] = ImageManager.createImage(new StringBuffer().append("/role/-").append(this.mapInfoList[i][11 + j]).append(".png").toString());
                }
            }
        }
        this.mapImages = this.mapImagesList[this.mapId];
    }

    public byte getmusicindex() {
        return (byte) this.mapInfo[2];
    }

    // 清除区域数据与图片
    public void clear() {
        for (int i = 0; i < MAPNUM; i++) {
            if (this.mapImagesList[i] != null) {
                for (int j = 0; j < this.mapImagesList[i].length; j++) {
                    this.mapImagesList[i][j].clear();
                }
            }
            this.mapImagesList[i] = null;
            this.mapInfoList[i] = null;
            this.mapBlocksList[i] = null;
            this.mapLayersList[i] = null;
            this.mapRegionsList[i] = null;
            this.mapGridList[i] = null;
            this.mapObjectsList[i] = null;
            this.eventStringsList[i] = null;
            this.eventScriptsList[i] = null;
            this.eventTableList[i] = null;
            this.eventFlagsList[i] = null;
            this.eventGroupsList[i] = null;
        }
        this.mapInfo = null;
        this.mapBlocks = null;
        this.mapLayers = null;
        this.mapRegions = null;
        this.mapGrid = null;
        this.mapObjects = null;
        this.mapImages = null;
        this.pathGrid = null;
        this.eventStrings = null;
        this.eventScripts = null;
        this.eventTable = null;
        this.eventFlags = null;
        this.eventGroups = null;
        this.doorData = null;
        this.chestData = null;
        Util.clearMapdata();
        Util.clearEventdata();
    }

    // ===== 碰撞与层 =====
    /**
     * Grid cells: 0 free, 1 wall, 2..8 free and put a sprite standing there on draw layer 1..7.
     * The map edge blocks.
     */
    public boolean isCanMove(int x, int y) {
        if (x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return false;
        }
        return this.mapGrid[y / this.cellSize][x / this.cellSize] != 1;
    }

    public int getLayerID(int x, int y, short curLayer) {
        if (this.mapGrid == null || x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return curLayer;
        }
        int cell = this.mapGrid[y / this.cellSize][x / this.cellSize];
        if (cell >= 2 && cell <= 8) {
            return cell - 1;
        }
        return curLayer;
    }

    // ===== 绘制 =====
    /**
     * Background colour is mapInfo[5] (red) and mapInfo[6] (green, blue).
     */
    public void fillBack() {
        this.canvas.fillRect((this.mapInfo[5] & 0xff) << 16 | this.mapInfo[6] & 0xffff, 0, 0, 240, 320);
    }

    /**
     * Draws every sub-layer of draw layer `layer` in map coordinates. Region records:
     * tag 0 {block, x, y, flip}; tag 1 {block, x, y, flip, frames} animated every 4 ticks;
     * tag 2 {block, x, y, flip} repeated p1 x p2 times with steps p3, p4;
     * tag 3 {block, flip, x, y, curX, curY} moving p1, p2 px per tick, back to x, y after p3, p4 px;
     * tag 4 {block, x, y, flip, frames} animated every p1 ticks.
     */
    public void drawMap(int layer) {
        if (this.mapLayers == null || layer >= this.mapLayers.length) {
            return;
        }
        for (int j = 0; j < this.mapLayers[layer].length; j++) {
            short[] info = this.mapLayers[layer][j];
            short[][] recs = this.mapRegions[layer][j];
            switch (info[0]) {
                case 0:
                    for (int k = 0; k < recs.length; k++) {
                        drawBlock(recs[k][0], recs[k][3], recs[k][1], recs[k][2]);
                    }
                    break;
                case 1:
                    for (int k = 0; k < recs.length; k++) {
                        drawBlock(recs[k][0] + (recs[k][4] > 0 ? info[1] % recs[k][4] : 0), recs[k][3], recs[k][1], recs[k][2]);
                    }
                    info[2]++;
                    if (info[2] >= 4) {
                        info[2] = 0;
                        info[1]++;
                    }
                    break;
                case 2:
                    for (int k = 0; k < recs.length; k++) {
                        for (int a = 0; a < info[1]; a++) {
                            for (int b = 0; b < info[2]; b++) {
                                drawBlock(recs[k][0], recs[k][3], recs[k][1] + a * info[3], recs[k][2] + b * info[4]);
                            }
                        }
                    }
                    break;
                case 3:
                    for (int k = 0; k < recs.length; k++) {
                        drawBlock(recs[k][0], recs[k][1], recs[k][4], recs[k][5]);
                        recs[k][4] += info[1];
                        recs[k][5] += info[2];
                        if (Math.abs(recs[k][4] - recs[k][2]) >= info[3] && info[3] > 0 || Math.abs(recs[k][5] - recs[k][3]) >= info[4] && info[4] > 0) {
                            recs[k][4] = recs[k][2];
                            recs[k][5] = recs[k][3];
                        }
                    }
                    break;
                case 4:
                    for (int k = 0; k < recs.length; k++) {
                        drawBlock(recs[k][0] + (recs[k][4] > 0 ? info[7] % recs[k][4] : 0), recs[k][3], recs[k][1], recs[k][2]);
                    }
                    info[8]++;
                    if (info[8] >= info[1]) {
                        info[8] = 0;
                        info[7]++;
                    }
                    break;
            }
        }
    }

    private void drawBlock(int block, int flip, int x, int y) {
        short[] b = this.mapBlocks[block];
        this.canvas.drawModule(this.mapImages[b[0]], 0, 0, 20, flip, x, y, 1, b[0], b[1], b[2], b[3], b[4]);
    }

    // 过场时上下黑边
    public void drawEventFrame() {
        if (this.isCutscene) {
            this.canvas.fillRect(0, 0, 0, 240, 24);
            this.canvas.fillRect(0, 0, 266, 240, 54);
        }
    }

    public void drawTeach() {
    }

    // ===== 事件 =====
    /*
     * Event rows: eventTable rows whose kind [0] is a trigger (chests 5 and doors 6 are split off
     * by getEventdata):
     *   {trigger, x, y, w, h, script, npc, doneScript}
     *   trigger 0 = fire pressed in the zone, 1 = on entering the map, 2 = on walking into the zone.
     *   Zone: |dx| <= w and |dy| <= h around (x, y), or around npcs[npc] when npc >= 0; w 0 = anywhere.
     *   When the script ends, mapEventFlags[map][row] is set; later the row runs doneScript (-1: off).
     * Scripts (eventScripts[i], opcode then its arguments; s = index into eventStrings,
     * r = role: 0.. players[r], 100.. npcs[r - 100]):
     *    0 END
     *    1 TALK s                talk "name：text" (state 6)
     *    2 ASIDE s mode pic      narration, /ui/chatu<pic>.png, -1 none (state 11)
     *    3 TIP s                 tip box, waits until closed
     *    4 CHOICE id n s1..sn    choice; the picked line adds battleOrder[id][k] to the ending score
     *    5 SCORE n               adds n to the ending score
     *    6 KEY x y               shows the 5 key at map x, y until fire is pressed
     *    7 FACE r face           emote
     *    8 MISSION id            side mission id opened and offered (state 7)
     *    9 MAIN stage            main mission stage (state 7)
     *   10 MENU id               unlocks menu id with its tip
     *   11 MOVE r x y            role walks to x, y (needs CUTSCENE 1), waits
     *   12 CAMERA x y            camera leaves the leader and pans to view corner x, y, waits
     *   13 FOLLOW                camera follows the leader again
     *   14 SHAKE type time rx ry camera shake
     *   15 WAIT n                n frames
     *   16 CUTSCENE on           isCutscene: bars, scripted moves, no damage
     *   17 ENDING s1 s2 s3 s4    the story's last event: goes on with script s<getjieju()>, the ending
     *   18 SAVE                  the save screen (state 7, ui 11), as at a save point (存档点)
     * A command that opens talk, narration, a tip or a screen pauses the script until the game is
     * back in eventGameState with no tip.
     */
    private short[] script;
    private int pc;
    private int eventRow;
    /** 0 none, 1 frames, 2 role move, 3 camera pan, 4 key. */
    private byte waitType;
    private int waitCount;
    private int waitX;
    private int waitY;
    private Role waitRole;

    public void checkEvent(Role role, int type) {
        if (type == 1) {
            // The arrival door is used once.
            this.doorIndex = -1;
        }
        int row = findEvent(role, type);
        if (row >= 0) {
            startEvent(row);
        }
    }

    private int findEvent(Role p, int type) {
        for (int i = 0; this.eventTable != null && i < this.eventTable.length && i < MAPEVENTNUM; i++) {
            short[] r = this.eventTable[i];
            if (r[0] != type || this.mapEventFlags[this.mapId][i] != 0 && r[7] < 0) {
                continue;
            }
            int x = r[1];
            int y = r[2];
            if (r[6] >= 0) {
                Role npc = this.canvas.roleManager.npcs[r[6]];
                if (npc.aliveState == 0) {
                    continue;
                }
                x = npc.posX;
                y = npc.baseY;
            }
            if (r[3] == 0 || Math.abs(p.posX - x) <= r[3] && Math.abs(p.baseY - y) <= r[4]) {
                return i;
            }
        }
        return -1;
    }

    private void startEvent(int row) {
        short[] r = this.eventTable[row];
        this.script = this.eventScripts[this.mapEventFlags[this.mapId][row] == 0 ? r[5] : r[7]];
        this.pc = 0;
        this.eventRow = row;
        this.waitType = 0;
        this.eventTarget = r[6];
        this.eventGameState = this.canvas.gameState;
        this.eventRunning = true;
        this.canvas.roleManager.players[0].setAction((byte) 0, (byte) 0, (byte) 0, 0, 0);
    }

    private void endEvent() {
        this.mapEventFlags[this.mapId][this.eventRow] = 1;
        this.eventRunning = false;
        this.isCutscene = false;
        this.eventLocksInput = false;
        this.cameraFollow = true;
        this.eventTarget = -1;
        this.eventGameState = 3;
    }

    private Role getRole(int r) {
        return r >= 100 ? this.canvas.roleManager.npcs[r - 100] : this.canvas.roleManager.players[r];
    }

    public void eventProcess() {
        GameLogic g = this.canvas.gameLogic;
        if (!this.eventRunning) {
            if (this.canvas.gameState == 3 && !this.canvas.screenSwitching && !g.dirty && !this.shootMode) {
                fieldProcess();
            }
            return;
        }
        if (this.canvas.gameState != this.eventGameState || g.dirty || this.canvas.screenSwitching) {
            return;
        }
        switch (this.waitType) {
            case 1:
                if (--this.waitCount > 0) {
                    return;
                }
                break;
            case 2:
                if (!this.waitRole.isgeteventpos()) {
                    return;
                }
                break;
            case 3:
                Camera c = this.canvas.camera;
                c.cameraX += Math.max(-4, Math.min(4, this.waitX - c.cameraX));
                c.cameraY += Math.max(-4, Math.min(4, this.waitY - c.cameraY));
                if (c.cameraX != this.waitX || c.cameraY != this.waitY) {
                    return;
                }
                break;
            case 4:
                g.setKeyPos(true, this.waitX, this.waitY, 32);
                if (!Control.IsKeyDown(262176)) {
                    return;
                }
                break;
        }
        this.waitType = 0;
        while (this.eventRunning && this.waitType == 0 && this.canvas.gameState == this.eventGameState && !g.dirty) {
            runCommand(g, this.script);
        }
    }

    private void runCommand(GameLogic g, short[] s) {
        switch (s[this.pc++]) {
            case 0:
                endEvent();
                break;
            case 1:
                g.setTalk(this.eventStrings[s[this.pc++]], false);
                this.canvas.changeGameState(6);
                break;
            case 2:
                g.setasideword(this.eventStrings[s[this.pc]], s[this.pc + 1], s[this.pc + 2]);
                this.pc += 3;
                this.canvas.changeGameState(11);
                break;
            case 3:
                g.settishi(this.eventStrings[s[this.pc++]], 0);
                break;
            case 4:
                int id = s[this.pc++];
                short[] lines = new short[s[this.pc++]];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = s[this.pc++];
                }
                g.setChoice(this.eventStrings, lines, id);
                g.changeUi(22);
                this.canvas.changeGameState(7);
                break;
            case 5:
                g.addjiejufenshu((byte) s[this.pc++]);
                break;
            case 6:
                this.waitX = s[this.pc++];
                this.waitY = s[this.pc++];
                this.waitType = 4;
                g.setKeyPos(true, this.waitX, this.waitY, 32);
                break;
            case 7:
                getRole(s[this.pc++]).showface((byte) s[this.pc++]);
                break;
            case 8:
                g.openMission(s[this.pc]);
                g.setmission(s[this.pc++]);
                break;
            case 9:
                g.setmainmission(s[this.pc++]);
                break;
            case 10:
                g.openMenu((byte) s[this.pc++], 1);
                break;
            case 11:
                this.waitRole = getRole(s[this.pc++]);
                this.waitRole.movebyevent(s[this.pc++], s[this.pc++]);
                this.waitType = 2;
                break;
            case 12:
                this.cameraFollow = false;
                this.waitX = s[this.pc++];
                this.waitY = s[this.pc++];
                this.waitType = 3;
                break;
            case 13:
                this.cameraFollow = true;
                break;
            case 14:
                this.canvas.camera.startShakeCamera(s[this.pc++], s[this.pc++], s[this.pc++], s[this.pc++]);
                break;
            case 15:
                this.waitCount = s[this.pc++];
                this.waitType = 1;
                break;
            case 16:
                this.isCutscene = s[this.pc++] != 0;
                break;
            case 17:
                this.script = this.eventScripts[s[this.pc + g.getjieju() - 1]];
                this.pc = 0;
                break;
            case 18:
                g.changeUi(11);
                this.canvas.changeGameState(7);
                break;
        }
    }

    /**
     * No event running, field state: touch zones; a door the leader walks into changes the map
     * (same area: map load, other area: area load) and the party comes in at the target door;
     * fire at an NPC or zone starts its event, fire at a closed chest opens it.
     */
    private void fieldProcess() {
        Role p = this.canvas.roleManager.players[0];
        checkEvent(p, 2);
        if (this.eventRunning) {
            return;
        }
        for (int i = 0; p.actionState == 1 && i < this.doorData.length; i++) {
            short[] d = this.doorData[i];
            if (Math.abs(p.posX - d[1]) <= 20 && Math.abs(p.baseY - d[2]) <= 16) {
                this.mapIndex = d[5];
                this.doorIndex = d[9];
                this.canvas.startSwitchScrren(0, (byte) 3, this.minimapData[d[5]][0] == this.currentArea ? 0 : 2);
                return;
            }
        }
        int row = findEvent(p, 0);
        Chest chest = null;
        int x;
        int y;
        if (row >= 0) {
            short[] r = this.eventTable[row];
            x = r[6] >= 0 ? getRole(100 + r[6]).posX : r[1];
            y = r[6] >= 0 ? getRole(100 + r[6]).baseY - getRole(100 + r[6]).headOffset - 20 : r[2] - 40;
        } else {
            Chest[] chests = this.canvas.roleManager.chests;
            for (int i = 0; i < chests.length && chest == null; i++) {
                if (chests[i].aliveState != 0 && chests[i].actionState == 0 && Math.abs(p.posX - chests[i].posX) <= 30 && Math.abs(p.baseY - chests[i].baseY) <= 20) {
                    chest = chests[i];
                }
            }
            if (chest == null) {
                return;
            }
            x = chest.posX;
            y = chest.baseY - 40;
        }
        this.canvas.gameLogic.setKeyPos(true, x - 8, y, 32);
        if (Control.IsKeyDown(262176)) {
            if (row >= 0) {
                startEvent(row);
            } else {
                chest.setAction((byte) 5, (byte) 0, (byte) 0, 0);
                this.canvas.roleManager.chestDropItem(chest);
            }
        }
    }

    // ===== 宝箱与NPC =====
    public void setCheststate(int chestIndex, byte state) {
        this.mapEventFlags[this.currentMapId][MAPEVENTNUM + chestIndex] = state;
    }

    public byte getCheststate(int chestIndex) {
        return this.mapEventFlags[this.currentMapId][MAPEVENTNUM + chestIndex];
    }

    // 宝箱刷新：全部重新装满
    public void flushChest() {
        for (int i = 0; i < MAPNUM; i++) {
            for (int j = 0; j < MAPCHESTNUM; j++) {
                this.mapEventFlags[i][MAPEVENTNUM + j] = 1;
            }
        }
    }

    public boolean checkNpcstate(int id, int npcIndex) {
        return true;
    }

    // ===== 小地图 =====
    public void initminimap() {
        this.mapStates[this.mapId] = 1;
    }

    public int change(short v) {
        return v / MINIMAPSCALE;
    }

    public void showminimap(byte returnState, int mode) {
        this.minimapReturnState = returnState;
    }

    public void drawminimap() {
    }

    public void minimapKeyProcess() {
        if (Control.IsKeyDown(0x50020) || Control.IsKeyDown(0x20000)) {
            this.canvas.gameState = this.minimapReturnState;
        }
    }

    // ===== 世界地图 =====
    public void loadWholeMapRes() {
    }

    public void clearWholeMapRes() {
    }

    public void drawWholeMap() {
    }

    public void wholeMapKeyProcess() {
    }

    // ===== 天气 =====
    public void initWeather() {
    }

    public void initWeatherdata() {
    }

    public void weatherProcess() {
    }

    public void drawWeather() {
    }
}
