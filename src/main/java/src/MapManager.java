package src;

/**
 * Owns the maps of the current area and their events: reading them through Util, selecting the
 * current one, collision and draw layers, drawing the map layers, the minimap, the world map, the
 * weather and the map event state that is kept in the save (record 2).
 *
 * Util holds one map at a time, so every map of the area is copied into the per-map slots below
 * (indexed by map id) right after it is read. Selecting a map points these fields back at its
 * slot.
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
    /** Map pixels per minimap pixel (a minimap box is mapWidth/8 x mapHeight/8). */
    static final int MINIMAPSCALE = 8;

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
    private int cellSize;

    // --- 区域内各地图数据（按地图id） ---
    short[][] mapInfoList;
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
    byte eventGameState = GAMESTATE_FIGHT;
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
    /** -1 opened from the map menu; else the area just arrived at from the world map. */
    private int minimapMode;
    /** View offset: a box is drawn at its box x, y plus this. */
    short minimapX;
    short minimapY;
    /** The leader's marker on the area minimap (box x, y + change(posX, baseY)), without the view offset. */
    short minimapPlayerX;
    short minimapPlayerY;

    // --- 世界地图 ---
    /**
     * Cursor centre. Map 86's exits are the area marks: x, y on the world map, target map = the
     * area's entry map, target door = the door there the party arrives at.
     */
    short wholeMapX;
    short wholeMapY;
    /** Exit of map 86 under the cursor. */
    int wholeMapMark;
    /** Enemy types of the marked area shown so far (showAreaEnemy). */
    private int wholeMapEnemy;
    /** /role/wholemap0.png (area marks: module = area), /role/wholemap1.png (cursor: modules 8, 9). */
    TImage[] wholeMapImages;
    short[] wholeMapModules;

    // --- 天气 ---
    /** mapInfo[4] of the current map: 0 none, 1 rain (/ui/weather0.png), 2 snow (/ui/weather1.png). */
    int weatherType;
    static final int WEATHERNUM = 40;
    /** First module and module count of each weather type in /data/weather.data. */
    static final byte[][] WEATHERMODULES = {{0, 0}, {0, 2}, {2, 3}};
    TImage[] weatherImages;
    short[] weatherModules;
    /** Particles in map coordinates, kept inside the view. */
    short[] weatherX;
    short[] weatherY;
    byte[] weatherKind;
    byte[] weatherSpeed;

    // --- 教学 ---
    /** Hint of the teaching step shown by drawTeach; null none. */
    String[] teachText;
    /** Key (index into TEACHKEYS) that ends the teaching step. */
    int teachKey;
    /** 5/fire, right soft, left soft, 0, left, right, up, down (the masks the key handlers test). */
    static final int[] TEACHKEYS = {KeyFire, GAME_KEY_B, GAME_KEY_A, GAME_KEY_0, KeyLeft, KeyRight, KeyUp, KeyDown};

    public MapManager(GameCanvas canvas) {
        this.canvas = canvas;
        this.pathFinder = new AStar();
        this.mapIndex = 0;
        this.areas = new short[1][4];
        this.mapStates = new byte[MAPNUM];
        this.mapEventFlags = new byte[MAPNUM][MAPEVENTNUM + MAPCHESTNUM];
        this.mapValues = new short[MAPVALUENUM];
        // Run after allocation so every chest of every map starts full.
        flushChest();
        this.mapInfoList = new short[MAPNUM][];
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
        this.weatherX = new short[WEATHERNUM];
        this.weatherY = new short[WEATHERNUM];
        this.weatherKind = new byte[WEATHERNUM];
        this.weatherSpeed = new byte[WEATHERNUM];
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
        // The area comes from the map about to be loaded, and every map of that area is read and
        // kept.
        int area = this.minimapData[this.mapIndex][0];
        this.currentArea = area;
        for (int i = 0; i < this.minimapData.length; i++) {
            if (this.minimapData[i][0] == area) {
                // Util keeps only the last map read, so each one is copied to its slot before the
                // next read.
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
        // Unlike getMapdata, this leaves currentMapId alone, so the field map stays the one the
        // save and chests use.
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
        // Map ids stay at or below 86, so the byte holds them.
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
        this.mapWidth = this.mapInfo[0];
        this.mapHeight = this.mapInfo[1];
        this.cellSize = this.mapInfo[3];
        // areas[0] always covers the whole map, so enemy patrols are bounded by the map edge.
        this.areas[0][0] = 0;
        this.areas[0][1] = 0;
        this.areas[0][2] = (short) this.mapWidth;
        this.areas[0][3] = (short) this.mapHeight;
        // 寻路网格：1 为墙，其它（0 与层号）可走
        byte[][] pathGrid = new byte[this.mapGrid.length][this.mapGrid[0].length];
        for (int i = 0; i < this.mapGrid.length; i++) {
            for (int j = 0; j < this.mapGrid[i].length; j++) {
                pathGrid[i][j] = (byte) (this.mapGrid[i][j] == 1 ? 1 : 0);
            }
        }
        // AStar indexes [row][col] and bounds the first index by its "rowCount" argument.
        this.pathFinder.setMap(pathGrid, pathGrid.length, pathGrid[0].length);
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
        int doors = 0;
        int chests = 0;
        // Two passes: count first to size the arrays, then fill them. The rows are the same arrays
        // as in eventTable, and rows of other kinds go to neither array.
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
        // A doorIndex outside this map's doors falls back to the start point instead of indexing
        // out of range.
        if (this.doorIndex >= 0 && this.doorIndex < this.doorData.length) {
            // The entry point is the door position plus its arrival offset. The facing follows the
            // sign of dx: dx -5 gives -1, while 0 or more gives 1.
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
            // Each map's tilesets are created once and kept until clear(), however often this
            // runs.
            if (this.mapInfoList[i] != null && this.mapImagesList[i] == null) {
                this.mapImagesList[i] = new TImage[this.mapInfoList[i][10]];
                for (int j = 0; j < this.mapImagesList[i].length; j++) {
                    this.mapImagesList[i][j] = ImageManager.createImage(new StringBuffer().append("/role/-").append(this.mapInfoList[i][11 + j]).append(".png").toString());
                }
            }
        }
        // setMapdata may have taken mapImagesList[mapId] before the images existed, so the field
        // is refreshed here.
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
        // The bounds test must come before the division. In Java, -1 / 24 is 0, so a negative x
        // would otherwise read cell 0.
        if (x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return false;
        }
        // cellSize comes from mapInfo[3] and must be positive.
        return this.mapGrid[y / this.cellSize][x / this.cellSize] != 1;
    }

    public int getLayerID(int x, int y, short curLayer) {
        // Outside the map, or with no map loaded, the sprite keeps its layer.
        if (this.mapGrid == null || x < 0 || y < 0 || x >= this.mapWidth || y >= this.mapHeight) {
            return curLayer;
        }
        int cell = this.mapGrid[y / this.cellSize][x / this.cellSize];
        if (cell >= 2 && cell <= 8) {
            // Cell 2 gives layer 1 and cell 8 gives layer 7.
            return cell - 1;
        }
        return curLayer;
    }

    // ===== 绘制 =====
    /**
     * Background colour is mapInfo[5] (red) and mapInfo[6] (green, blue).
     */
    public void fillBack() {
        // mapInfo[5] 0x12 and mapInfo[6] 0x3456 give colour 0x123456.
        this.canvas.fillRect((this.mapInfo[5] & 0xff) << 16 | this.mapInfo[6] & 0xffff, 0, 0, WIDTH, HEIGHT);
    }

    /**
     * Draws every sub-layer of draw layer `layer` in map coordinates. Region records:
     * tag 0 {block, x, y, flip}; tag 1 {block, x, y, flip, frames} animated every 4 ticks;
     * tag 2 {block, x, y, flip} repeated p1 x p2 times with steps p3, p4;
     * tag 3 {block, flip, x, y, curX, curY} moving p1, p2 px per tick, back to x, y after p3, p4 px;
     * tag 4 {block, x, y, flip, frames} animated every p1 ticks.
     */
    public void drawMap(int layer) {
        // A layer number at or past the map's layer count draws nothing.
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
                        // The frame is the shared counter modulo the record's frame count. With 3
                        // frames the offsets run 0 for 4 ticks, then 1, then 2, and a count of 0
                        // keeps the block still.
                        drawBlock(recs[k][0] + (recs[k][4] > 0 ? info[1] % recs[k][4] : 0), recs[k][3], recs[k][1], recs[k][2]);
                    }
                    // Counters advance on each drawMap call and live in the map's layer arrays, so
                    // they persist per map across selections.
                    info[2]++;
                    if (info[2] >= 4) {
                        info[2] = 0;
                        info[1]++;
                    }
                    break;
                case 2:
                    for (int k = 0; k < recs.length; k++) {
                        // p1 columns by p2 rows. 3 x 2 with steps 16 and 8 draws at x + 0, 16, 32
                        // and y + 0, 8.
                        for (int a = 0; a < info[1]; a++) {
                            for (int b = 0; b < info[2]; b++) {
                                drawBlock(recs[k][0], recs[k][3], recs[k][1] + a * info[3], recs[k][2] + b * info[4]);
                            }
                        }
                    }
                    break;
                case 3:
                    for (int k = 0; k < recs.length; k++) {
                        // In tag 3 the flip sits at [1] and the start point at [2], [3]. The block
                        // is drawn at its current point [4], [5], which this loop mutates.
                        drawBlock(recs[k][0], recs[k][1], recs[k][4], recs[k][5]);
                        recs[k][4] += info[1];
                        recs[k][5] += info[2];
                        // A limit of 0 disables that axis. With p1 2 and p3 10, the block jumps
                        // back after 5 ticks.
                        if (Math.abs(recs[k][4] - recs[k][2]) >= info[3] && info[3] > 0 || Math.abs(recs[k][5] - recs[k][3]) >= info[4] && info[4] > 0) {
                            recs[k][4] = recs[k][2];
                            recs[k][5] = recs[k][3];
                        }
                    }
                    break;
                case 4:
                    for (int k = 0; k < recs.length; k++) {
                        // Tag 4 keeps its frame counter in info[7] and its tick counter in
                        // info[8]. A period p1 of 0 or less advances the frame every tick.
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
        this.canvas.drawModule(this.mapImages[b[0]], 0, 0, LT, flip, x, y, 1, b[0], b[1], b[2], b[3], b[4]);
    }

    // 过场时上下黑边
    public void drawEventFrame() {
        if (this.isCutscene) {
            // The top bar covers y 0..23 and the bottom bar starts at y 266.
            this.canvas.fillRect(0, 0, 0, WIDTH, 24);
            this.canvas.fillRect(0, 0, 266, WIDTH, 54);
        }
    }

    /**
     * The teaching step's hint (TEACH opcode) in a box above the panel, over the field, a screen
     * or the world map; the blinking arrow asks for the key.
     */
    public void drawTeach() {
        if (this.teachText == null) {
            return;
        }
        // Each line is 14 px plus 16 px of padding, and the box always ends at y 280. Two lines
        // make a 44 px box starting at y 236.
        int h = this.teachText.length * 14 + 16;
        this.canvas.drawARGBRect(0xc0000000, 10, 280 - h, 220, h);
        this.canvas.drawRect(0xf0e070, 10, 280 - h, 219, h - 1);
        this.canvas.drawStringArry(this.teachText, 20, 288 - h, LT, 0, this.teachText.length, 0xffffff, this.canvas.colorPalette);
        // The arrow shows 3 frames and hides 3 frames.
        if (this.canvas.frameCounter / 3 % 2 == 0) {
            this.canvas.fillRect(0xf0e070, 116, 272, 8, 4);
            this.canvas.fillRect(0xf0e070, 118, 276, 4, 2);
        }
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
     *   19 TEACH s key           teaching hint s (drawTeach), input locked, until TEACHKEYS[key] is pressed
     *   20 SHOOT on              shoot (flying) mode on the map (RoleManager.setShootMode); it ends on arrival elsewhere
     *   21 IFMISSION id s0 s1 s2 s3  goes on with script s<missionFlags[id]> (0 open, 1 taken, 2 ready, 3 handed in)
     *   22 POST id               side mission id's hand-in screen (GameLogic.postmission, state 7, ui 12)
     *   23 LOTTERY i1..i6        the lottery (state 7, ui 18) over the six item ids
     *   24 FORGE item            the forge screen for the equipment item (initgetweaponUi, state 7, ui 13)
     * A command that opens talk, narration, a tip or a screen pauses the script until the game is
     * back in eventGameState with no tip.
     */
    private short[] script;
    private int pc;
    private int eventRow;
    /** 0 none, 1 frames, 2 role move, 3 camera pan, 4 key, 5 teaching key. */
    private byte waitType;
    private int waitCount;
    private int waitX;
    private int waitY;
    private Role waitRole;

    public void checkEvent(Role role, int type) {
        if (type == 1) {
            // The arrival door is used once.
            this.doorIndex = -1;
            this.canvas.roleManager.setShootMode(false);
        }
        int row = findEvent(role, type);
        if (row >= 0) {
            startEvent(row);
        }
    }

    private int findEvent(Role p, int type) {
        // Only the first MAPEVENTNUM rows can trigger, because each map keeps just 32 done flags.
        // eventTable is null until a map's events are selected, and then nothing matches.
        for (int i = 0; this.eventTable != null && i < this.eventTable.length && i < MAPEVENTNUM; i++) {
            short[] r = this.eventTable[i];
            // && binds tighter than ||, so a row is skipped when its trigger differs, or when it
            // is done and has no doneScript (r[7] < 0). A done row with a doneScript stays live
            // and runs r[7] from then on.
            if (r[0] != type || this.mapEventFlags[this.mapId][i] != 0 && r[7] < 0) {
                continue;
            }
            int x = r[1];
            int y = r[2];
            if (r[6] >= 0) {
                Role npc = this.canvas.roleManager.npcs[r[6]];
                // A dead NPC takes its zone with it. The row stays untriggered rather than falling
                // back to the fixed x, y.
                if (npc.aliveState == 0) {
                    continue;
                }
                x = npc.posX;
                y = npc.baseY;
            }
            // With w 0 the row matches anywhere on the map, whatever h holds. Otherwise the zone
            // is a box of ±w by ±h around the point, e.g. w 30, h 20 around (100, 200) spans x
            // 70..130, baseY 180..220.
            if (r[3] == 0 || Math.abs(p.posX - x) <= r[3] && Math.abs(p.baseY - y) <= r[4]) {
                return i;
            }
        }
        return -1;
    }

    private void startEvent(int row) {
        short[] r = this.eventTable[row];
        // The choice between script and doneScript is made once, here. ENDING and IFMISSION later
        // swap `script` but keep eventRow.
        this.script = this.eventScripts[this.mapEventFlags[this.mapId][row] == 0 ? r[5] : r[7]];
        this.pc = 0;
        this.eventRow = row;
        this.waitType = 0;
        this.eventTarget = r[6];
        // The event only advances while the game is in the state it started in. A talk, narration
        // or screen it opens pauses it until the game returns to this state.
        this.eventGameState = this.canvas.gameState;
        this.eventRunning = true;
        // The leader is set to action 0 so it does not keep walking under the event.
        this.canvas.roleManager.players[0].setAction((byte) 0, (byte) 0, (byte) 0, 0, 0);
    }

    private void endEvent() {
        // The flag goes to eventRow, the row that started the event, even after ENDING or
        // IFMISSION jumped to another script. isCutscene, the input lock and the camera are all
        // restored here, so a script that ends with CUTSCENE 1 still leaves it off.
        this.mapEventFlags[this.mapId][this.eventRow] = 1;
        this.eventRunning = false;
        this.isCutscene = false;
        this.eventLocksInput = false;
        this.cameraFollow = true;
        this.eventTarget = -1;
        this.eventGameState = GAMESTATE_FIGHT;
    }

    private Role getRole(int r) {
        return r >= 100 ? this.canvas.roleManager.npcs[r - 100] : this.canvas.roleManager.players[r];
    }

    public void eventProcess() {
        GameLogic logic = this.canvas.gameLogic;
        if (!this.eventRunning) {
            if (this.canvas.gameState == GAMESTATE_FIGHT && !this.canvas.screenSwitching && !logic.dirty) {
                fieldProcess();
            }
            return;
        }
        // screenSwitching and logic.dirty also hold the event, so no command runs during a screen
        // change.
        if (this.canvas.gameState != this.eventGameState || logic.dirty || this.canvas.screenSwitching) {
            return;
        }
        switch (this.waitType) {
            case 1:
                // The count is decremented before the test, so WAIT n resumes on the nth frame
                // after the command. WAIT 0 and WAIT 1 both resume on the next frame.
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
                // The pan moves at most 4 px per axis per frame. A target 10 px away takes 3
                // frames (4, 4, 2) and ends exactly on the target, so the != test below
                // terminates.
                c.cameraX += Math.max(-4, Math.min(4, this.waitX - c.cameraX));
                c.cameraY += Math.max(-4, Math.min(4, this.waitY - c.cameraY));
                if (c.cameraX != this.waitX || c.cameraY != this.waitY) {
                    return;
                }
                break;
            case 4:
                // The key marker is set again every frame because the wait lasts until fire is
                // pressed.
                logic.setKeyPos(true, this.waitX, this.waitY, GAME_KEY_5);
                if (!Control.IsKeyDown(KeyFire)) {
                    return;
                }
                break;
            case 5:
                if (!Control.IsKeyDown(TEACHKEYS[this.teachKey])) {
                    return;
                }
                // Clearing teachText hides the box drawn by drawTeach, and clearing the lock lets
                // the world map keys run again.
                this.teachText = null;
                this.eventLocksInput = false;
                break;
        }
        this.waitType = 0;
        // Commands run in one frame until one of them waits, ends the event, changes the game
        // state or sets logic.dirty. A command that opens a talk, tip or screen therefore stops
        // the loop, and the next command runs only after it closes.
        while (this.eventRunning && this.waitType == 0 && this.canvas.gameState == this.eventGameState && !logic.dirty) {
            runCommand(logic, this.script);
        }
    }

    private void runCommand(GameLogic logic, short[] s) {
        // pc must end on the next opcode after each command. A wrong argument count in a script
        // shifts every command after it.
        switch (s[this.pc++]) {
            case 0:
                endEvent();
                break;
            case 1:
                logic.setTalk(this.eventStrings[s[this.pc++]], false);
                this.canvas.changeGameState(GAMESTATE_TALK);
                break;
            case 2:
                // The three arguments are read at pc, pc + 1 and pc + 2 and then skipped together.
                logic.setasideword(this.eventStrings[s[this.pc]], s[this.pc + 1], s[this.pc + 2]);
                this.pc += 3;
                this.canvas.changeGameState(GAMESTATE_ASIDE);
                break;
            case 3:
                logic.settishi(this.eventStrings[s[this.pc++]], 0);
                break;
            case 4:
                int id = s[this.pc++];
                // CHOICE is variable length: id, count n, then n string indices, all consumed
                // here.
                short[] lines = new short[s[this.pc++]];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = s[this.pc++];
                }
                logic.setChoice(this.eventStrings, lines, id);
                logic.changeUi(22);
                this.canvas.changeGameState(GAMESTATE_UI);
                break;
            case 5:
                logic.addjiejufenshu((byte) s[this.pc++]);
                break;
            case 6:
                this.waitX = s[this.pc++];
                this.waitY = s[this.pc++];
                this.waitType = 4;
                logic.setKeyPos(true, this.waitX, this.waitY, GAME_KEY_5);
                break;
            case 7:
                // Java evaluates arguments left to right, so the role is read before the face. The
                // same holds for MOVE's x, y and SHAKE's four values.
                getRole(s[this.pc++]).showface((byte) s[this.pc++]);
                break;
            case 8:
                // Both calls take the same id; only the second one advances pc.
                logic.openMission(s[this.pc]);
                logic.setmission(s[this.pc++]);
                break;
            case 9:
                logic.setmainmission(s[this.pc++]);
                break;
            case 10:
                logic.openMenu((byte) s[this.pc++], 1);
                break;
            case 11:
                this.waitRole = getRole(s[this.pc++]);
                this.waitRole.movebyevent(s[this.pc++], s[this.pc++]);
                this.waitType = 2;
                break;
            case 12:
                // cameraFollow stays false after the pan. Only FOLLOW or the end of the event
                // gives the camera back to the leader.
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
                // pc points at s1, so getjieju() of 1 picks s1 and 4 picks s4. The new script
                // starts at pc 0 and its END marks the original row done.
                this.script = this.eventScripts[s[this.pc + logic.getjieju() - 1]];
                this.pc = 0;
                break;
            case 18:
                logic.changeUi(11);
                this.canvas.changeGameState(GAMESTATE_UI);
                break;
            case 19:
                this.teachText = this.canvas.formatword(this.eventStrings[s[this.pc++]], 200, 0);
                this.teachKey = s[this.pc++];
                this.eventLocksInput = true;
                this.waitType = 5;
                break;
            case 20:
                this.canvas.roleManager.setShootMode(s[this.pc++] != 0);
                break;
            case 21:
                // s[pc] is the mission id and s0 sits at pc + 1. A mission flag of 2 therefore
                // picks s[pc + 3], i.e. s2.
                this.script = this.eventScripts[s[this.pc + 1 + logic.missionFlags[s[this.pc]]]];
                this.pc = 0;
                break;
            case 22:
                logic.postmission(s[this.pc++]);
                break;
            case 23:
                // LOTTERY always reads exactly six item ids.
                byte[] cards = new byte[6];
                for (int i = 0; i < cards.length; i++) {
                    cards[i] = (byte) s[this.pc++];
                }
                logic.setchoujiangitemlist(cards);
                logic.changeUi(18);
                this.canvas.changeGameState(GAMESTATE_UI);
                break;
            case 24:
                logic.initgetweaponUi((byte) s[this.pc++]);
                logic.changeUi(13);
                this.canvas.changeGameState(GAMESTATE_UI);
                break;
        }
    }

    /**
     * No event running, field state: touch zones; a door the leader walks into changes the map
     * (same area: map load, other area: area load, map 86: the world map) and the party comes in at the target door;
     * fire at an NPC or zone starts its event, fire at a closed chest opens it.
     */
    private void fieldProcess() {
        Role p = this.canvas.roleManager.players[0];
        checkEvent(p, 2);
        if (this.eventRunning) {
            return;
        }
        // Doors are tested only while the leader's actionState is 1. The first door in range wins.
        for (int i = 0; p.actionState == 1 && i < this.doorData.length; i++) {
            short[] d = this.doorData[i];
            // A door catches the leader within ±20 px of its x and ±16 px of its baseY.
            if (Math.abs(p.posX - d[1]) <= 20 && Math.abs(p.baseY - d[2]) <= 16) {
                // mapIndex and doorIndex are set before the switch so the load reads the target
                // map and places the party at the target door.
                this.mapIndex = d[5];
                this.doorIndex = d[9];
                if (d[5] == WHOLEMAPID) {
                    this.canvas.startSwitchScreen(0, GAMESTATE_WHOLEMAP, 0);
                    return;
                }
                // Transition 0 keeps the area's loaded maps; transition 2 is used when the target
                // map belongs to another area.
                this.canvas.startSwitchScreen(0, GAMESTATE_FIGHT, this.minimapData[d[5]][0] == this.currentArea ? 0 : 2);
                return;
            }
        }
        // Only fire-triggered rows are looked for here; rows of trigger 2 were handled by
        // checkEvent above.
        int row = findEvent(p, 0);
        Chest chest = null;
        int x;
        int y;
        if (row >= 0) {
            short[] r = this.eventTable[row];
            x = r[6] >= 0 ? getRole(100 + r[6]).posX : r[1];
            // The key marker sits 20 px above an NPC's head, or 40 px above a zone's point.
            y = r[6] >= 0 ? getRole(100 + r[6]).baseY - getRole(100 + r[6]).headOffset - 20 : r[2] - 40;
        } else {
            Chest[] chests = this.canvas.roleManager.chests;
            for (int i = 0; i < chests.length && chest == null; i++) {
                // Only a chest whose aliveState is not 0 and whose actionState is 0 can be opened.
                // Once opened it has action 5 and is skipped. Its reach is ±30 px by ±20 px.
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
        // The marker is set every frame the leader is in reach; it is drawn 8 px left of the
        // point.
        this.canvas.gameLogic.setKeyPos(true, x - 8, y, GAME_KEY_5);
        if (Control.IsKeyDown(KeyFire)) {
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
        // Indexed by currentMapId, the saved field map, not mapId.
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

    /**
     * Whether NPC npcIndex of map id is there: on the current map the live role, on another map of
     * the area an entry of its spawn list.
     */
    public boolean checkNpcstate(int id, int npcIndex) {
        if (id == this.mapId) {
            // On the current map the index is checked against the live npcs[] array and the role
            // must be alive.
            return npcIndex < this.canvas.roleManager.npcs.length && this.canvas.roleManager.npcs[npcIndex].aliveState != 0;
        }
        // On any other map only the count of friendly spawn rows is checked.
        return npcIndex < getNpcdata(id).length;
    }

    /**
     * {role type, x, baseY} of map id's NPCs in npcs[] order: the live roles on the current map,
     * the friendly rows of the spawn list elsewhere.
     */
    private short[][] getNpcdata(int id) {
        short[][] d;
        if (id == this.mapId) {
            Role[] npcs = this.canvas.roleManager.npcs;
            d = new short[npcs.length][];
            for (int i = 0; i < npcs.length; i++) {
                // Built fresh each call, so drawminimap allocates these rows every frame for the
                // current map.
                d[i] = new short[]{npcs[i].spriteName, npcs[i].posX, npcs[i].baseY};
            }
            return d;
        }
        short[][] objects = this.mapObjectsList[id];
        int n = 0;
        // Two passes: the first counts the friendly rows to size the result, the second copies
        // type, x and baseY.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][0] == 友军) {
                n++;
            }
        }
        d = new short[n][];
        n = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i][0] == 友军) {
                d[n++] = new short[]{objects[i][1], objects[i][2], objects[i][3]};
            }
        }
        return d;
    }

    // ===== 小地图 =====
    /**
     * Map selection (load step 10): the map is visited, and the minimap centres on its box.
     */
    public void initminimap() {
        this.mapStates[this.mapId] = 1;
        centreminimap();
    }

    private void centreminimap() {
        short[] box = this.minimapData[this.currentMapId];
        // The screen centre (120, 160) is placed on the box centre. For a box at x 50, w 40,
        // minimapX is 120 - 50 - 20 = 50, so the box is drawn at 100..140 around 120.
        this.minimapX = (short) (120 - box[1] - box[3] / 2);
        this.minimapY = (short) (160 - box[2] - box[4] / 2);
    }

    public int change(short v) {
        // Integer division truncates toward zero, so posX 100 maps to 12 minimap px.
        return v / MINIMAPSCALE;
    }

    /**
     * returnState: the state the minimap closes to (7 from the map menu; 3 after arriving from
     * the world map, load group 6 ends in state 8). mode: -1 view, else the area arrived at.
     */
    public void showminimap(byte returnState, int mode) {
        this.minimapReturnState = returnState;
        this.minimapMode = mode;
        centreminimap();
    }

    /**
     * The maps of the current area as boxes (current map light, visited ones mid, others dark)
     * with their exits, mission icons and the blinking leader marker.
     */
    public void drawminimap() {
        GameCanvas c = this.canvas;
        Role p = c.roleManager.players[0];
        // The marker uses the box of currentMapId. On the world map it stays on the field map the
        // party left.
        this.minimapPlayerX = (short) (this.minimapData[this.currentMapId][1] + change(p.posX));
        this.minimapPlayerY = (short) (this.minimapData[this.currentMapId][2] + change(p.baseY));
        c.fillRect(0x102030, 0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < this.minimapData.length; i++) {
            short[] box = this.minimapData[i];
            // A box is drawn only for maps of the current area that have been read.
            if (box[0] != this.currentArea || this.mapInfoList[i] == null) {
                continue;
            }
            int x = this.minimapX + box[1];
            int y = this.minimapY + box[2];
            // The current map is drawn light, visited maps (mapStates set by initminimap) mid, all
            // others dark.
            c.fillRect(i == this.currentMapId ? 0x70a070 : this.mapStates[i] != 0 ? 0x507050 : 0x404040, x, y, box[3], box[4]);
            c.drawRect(0xd0d0d0, x, y, box[3], box[4]);
            short[][] t = this.eventTableList[i];
            for (int k = 0; k < t.length; k++) {
                if (t[k][0] == 出口) {
                    c.drawModule(this.mapIconImage, this.mapIconModules, 1, 0, 0, HV, 0, x + change(t[k][1]), y + change(t[k][2]));
                }
            }
            c.gameLogic.drawmissioniconinmap(getNpcdata(i), x, y, i);
        }
        // The marker shows 3 frames and hides 3 frames.
        if (c.frameCounter / 3 % 2 == 0) {
            c.drawModule(this.mapIconImage, this.mapIconModules, 0, 0, 0, HV, 0, this.minimapX + this.minimapPlayerX, this.minimapY + this.minimapPlayerY);
        }
        c.drawcolorstring(c.gameLogic.areaInfo[this.currentArea][0], 120, 8, HT, 0xffffff, 0);
        if (this.minimapMode >= 0) {
            c.drawString(c.gameLogic.areaInfo[this.currentArea][1], 120, 28, HT, 0xf0e070);
        }
        c.drawcolorstring("返回", 230, 310, RB, 14876636, 14913);
    }

    /**
     * Arrows (held) move the view, keeping the screen centre over the area's boxes; 5, fire, 0 or a
     * soft key closes it.
     */
    public void minimapKeyProcess() {
        if (Control.IsKeyDown(0x50021) || Control.IsKeyDown(KeyCancel)) {
            this.canvas.gameState = this.minimapReturnState;
            return;
        }
        // The bounds start inverted and are widened by every box of the area.
        int minX = 240;
        int minY = 320;
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < this.minimapData.length; i++) {
            short[] box = this.minimapData[i];
            if (box[0] == this.currentArea) {
                minX = Math.min(minX, box[1]);
                minY = Math.min(minY, box[2]);
                maxX = Math.max(maxX, box[1] + box[3]);
                maxY = Math.max(maxY, box[2] + box[4]);
            }
        }
        // A held left arrow adds 4, which moves the boxes right and so looks further left. Left
        // wins over right and up over down when both are held.
        int dx = Control.IsKeyHold(KeyLeft) ? 4 : Control.IsKeyHold(KeyRight) ? -4 : 0;
        int dy = Control.IsKeyHold(KeyUp) ? 4 : Control.IsKeyHold(KeyDown) ? -4 : 0;
        // The offset is clamped so the screen centre (120, 160) never leaves the union of the
        // area's boxes. With boxes spanning x 40..200, minimapX stays in -80..80.
        this.minimapX = (short) Math.max(120 - maxX, Math.min(120 - minX, this.minimapX + dx));
        this.minimapY = (short) Math.max(160 - maxY, Math.min(160 - minY, this.minimapY + dy));
    }

    // ===== 世界地图 =====
    /**
     * Load step 28 (group 5, map 86 just read): the art of the marks and the cursor; the cursor
     * starts on the mark of the area the party comes from.
     */
    public void loadWholeMapRes() {
        Util.readActData("/data/wholemap.data");
        this.wholeMapModules = Util.actTypes;
        Util.clearActdata();
        this.wholeMapImages = new TImage[2];
        for (int i = 0; i < this.wholeMapImages.length; i++) {
            this.wholeMapImages[i] = ImageManager.createImage(new StringBuffer().append("/role/wholemap").append(i).append(".png").toString());
        }
        // The last exit of map 86 whose target map lies in the current area becomes the start
        // mark; with none, mark 0 is used. doorData must not be empty.
        int mark = 0;
        for (int i = 0; i < this.doorData.length; i++) {
            if (this.minimapData[this.doorData[i][5]][0] == this.currentArea) {
                mark = i;
            }
        }
        setWholeMapMark(mark);
    }

    private void setWholeMapMark(int mark) {
        this.wholeMapMark = mark;
        this.wholeMapX = this.doorData[mark][1];
        this.wholeMapY = this.doorData[mark][2];
        // The area follows the cursor. From here on currentArea is the marked area, which the
        // minimap and travel below rely on.
        this.currentArea = this.minimapData[this.doorData[mark][5]][0];
        this.canvas.gameLogic.setareainfo(this.currentArea);
        // The enemy cycle restarts from the first type whenever the mark changes.
        this.wholeMapEnemy = 0;
    }

    /**
     * The role information (ui 23, back to the world map) of the marked area's next enemy type,
     * taken from the role placements of the area's maps: its text, its level and its drops.
     */
    private void showAreaEnemy() {
        // At most 8 distinct enemy types, deduplicated by role type o[1] across all maps of the
        // area.
        short[][] enemies = new short[8][];
        int n = 0;
        for (int i = 0; i < this.minimapData.length; i++) {
            if (this.minimapData[i][0] != this.currentArea) {
                continue;
            }
            // Each map of the area is read again through Util only to scan its role placements.
            // Util's map slot is cleared once the scan ends.
            Util.readMapdata(getMapPath(i));
            for (int k = 0; k < Util.mapObjects.length && n < enemies.length; k++) {
                short[] o = Util.mapObjects[k];
                int j = 0;
                while (j < n && enemies[j][1] != o[1]) {
                    j++;
                }
                if (o[0] == 敌人 && j == n) {
                    enemies[n++] = o;
                }
            }
        }
        Util.clearMapdata();
        if (n == 0) {
            return;
        }
        // Repeated presses cycle through the types: with n 3 they show 0, 1, 2, 0 and so on.
        short[] e = enemies[this.wholeMapEnemy++ % n];
        RoleManager r = this.canvas.roleManager;
        // the screen's five drop slots: the row's items after its drop chance
        byte[] drops = {-1, -1, -1, -1, -1};
        // A drop row may hold at most five items after its chance, or arraycopy throws
        // IndexOutOfBoundsException. Unused slots stay -1.
        System.arraycopy(r.dropTable[e[1]], 1, drops, 0, r.dropTable[e[1]].length - 1);
        // A level of 0 or less in the placement falls back to roleTable[type][1].
        this.canvas.gameLogic.showRoleinfo((byte) e[1], e[4] > 0 ? e[4] : r.roleTable[e[1]][1], drops);
        // the role's text first (showRoleinfo shows the first drop's); left / right show the drops'
        this.canvas.gameLogic.setRoleinfo(e[1]);
        this.canvas.gameLogic.changeUi(23);
        this.canvas.changeGameState(GAMESTATE_UI);
    }

    public void clearWholeMapRes() {
        if (this.wholeMapImages != null) {
            for (int i = 0; i < this.wholeMapImages.length; i++) {
                this.wholeMapImages[i].clear();
            }
        }
        this.wholeMapImages = null;
        this.wholeMapModules = null;
    }

    /**
     * Map 86's layers, the area marks with their names and the cursor in map coordinates; the
     * area text (setareainfo) in its panel; the teaching layer.
     */
    public void drawWholeMap() {
        GameCanvas c = this.canvas;
        fillBack();
        // The translation moves drawing into map coordinates. It is undone below, so anything
        // drawn after that is in screen coordinates.
        c.graphics.translate(-c.camera.getX(), -c.camera.getY());
        // Draw layers 0..7; drawMap returns at once for layers map 86 does not have.
        for (int i = 0; i < 8; i++) {
            drawMap(i);
        }
        for (int i = 0; i < this.doorData.length; i++) {
            // A mark's module number is the area of its target map.
            c.drawModule(this.wholeMapImages, this.wholeMapModules, this.minimapData[this.doorData[i][5]][0], 0, 0, HV, 0, this.doorData[i][1], this.doorData[i][2]);
        }
        // The cursor alternates between modules 8 and 9 every 3 frames.
        c.drawModule(this.wholeMapImages, this.wholeMapModules, 8 + c.frameCounter / 3 % 2, 0, 0, HV, 0, this.wholeMapX, this.wholeMapY);
        c.graphics.translate(c.camera.getX(), c.camera.getY());
        // names in screen coordinates: the font goes through drawRGB
        for (int i = 0; i < this.doorData.length; i++) {
            c.drawcolorstring(c.gameLogic.areaInfo[this.minimapData[this.doorData[i][5]][0]][0], this.doorData[i][1] - c.camera.getX(), this.doorData[i][2] + 16 - c.camera.getY(), HT, 0xffffff, 0);
        }
        c.fillRect(0xe8d8a8, 20, 64, 200, 84);
        c.drawRect(0x604020, 20, 64, 199, 83);
        c.gameLogic.scroll.drawscroll();
        c.drawcolorstring("前往", 10, 310, LB, 14876636, 14913);
        c.drawcolorstring("信息", 230, 310, RB, 14876636, 14913);
        drawTeach();
    }

    /**
     * An arrow moves the cursor to the nearest mark that way; 5, fire or the left soft key (前往)
     * travels to the marked area's entry (its exit's target map and door) through the minimap (load
     * group 6 -> state 8, closing to the field); the right soft key (信息) shows the marked area's
     * enemies one by one. Keys wait while a teaching step holds them.
     */
    public void wholeMapKeyProcess() {
        // While a teaching step locks input, no world map key is handled. The teaching key itself
        // is read by eventProcess.
        if (this.eventRunning && this.eventLocksInput) {
            return;
        }
        if (Control.IsKeyDown(0x50020)) {
            this.mapIndex = this.doorData[this.wholeMapMark][5];
            this.doorIndex = this.doorData[this.wholeMapMark][9];
            // The minimap is set up before the switch. A mode of 0 or more makes it show the
            // area's second info line when the party arrives.
            showminimap(GAMESTATE_FIGHT, this.currentArea);
            this.canvas.startSwitchScreen(0, GAMESTATE_FIGHT, 4);
            return;
        }
        if (Control.IsKeyDown(GAME_KEY_B)) {
            showAreaEnemy();
            return;
        }
        int dir = Control.IsKeyDown(KeyLeft) ? 0 : Control.IsKeyDown(KeyRight) ? 1 : Control.IsKeyDown(KeyUp) ? 2 : Control.IsKeyDown(KeyDown) ? 3 : -1;
        if (dir < 0) {
            return;
        }
        int best = -1;
        int bestDist = 0;
        for (int i = 0; i < this.doorData.length; i++) {
            int dx = this.doorData[i][1] - this.wholeMapX;
            int dy = this.doorData[i][2] - this.wholeMapY;
            // Only marks strictly ahead of the cursor count, and the nearest by |dx| + |dy| wins,
            // the first on a tie. With the cursor at (100, 100) and left pressed, a mark at (60,
            // 100) (distance 40) beats (90, 50) (distance 60). A mark level with the cursor is
            // never picked.
            int ahead = dir == 0 ? -dx : dir == 1 ? dx : dir == 2 ? -dy : dy;
            int dist = Math.abs(dx) + Math.abs(dy);
            if (ahead > 0 && (best < 0 || dist < bestDist)) {
                best = i;
                bestDist = dist;
            }
        }
        if (best >= 0) {
            setWholeMapMark(best);
        }
    }

    // ===== 天气 =====
    /**
     * Area load (step 11): the weather art, when a map of the area has weather.
     */
    public void initWeather() {
        // The old art is freed first, so calling this again on each area load does not keep two
        // sets.
        if (this.weatherImages != null) {
            for (int i = 0; i < this.weatherImages.length; i++) {
                this.weatherImages[i].clear();
            }
            this.weatherImages = null;
        }
        for (int i = 0; i < MAPNUM; i++) {
            // The art is loaded once, for the first read map of the area with weather. An area
            // without weather keeps weatherImages null.
            if (this.mapInfoList[i] != null && this.mapInfoList[i][4] > 0 && this.weatherImages == null) {
                Util.readActData("/data/weather.data");
                this.weatherModules = Util.actTypes;
                Util.clearActdata();
                this.weatherImages = new TImage[2];
                for (int j = 0; j < this.weatherImages.length; j++) {
                    this.weatherImages[j] = ImageManager.createImage(new StringBuffer().append("/ui/weather").append(j).append(".png").toString());
                }
            }
        }
    }

    /**
     * Map start (steps 27, 37, after the camera is placed): this map's weather, its particles
     * spread over the view.
     */
    public void initWeatherdata() {
        // A map with no weather leaves the particles untouched; process and draw skip them while
        // weatherType is 0.
        this.weatherType = this.mapInfo[4];
        if (this.weatherType == 0) {
            return;
        }
        Camera cam = this.canvas.camera;
        for (int i = 0; i < WEATHERNUM; i++) {
            // Particles start spread over a 240 x 290 px region at the camera's top-left corner.
            this.weatherX[i] = (short) (cam.getX() + Util.getARandomInt(240));
            this.weatherY[i] = (short) (cam.getY() + Util.getARandomInt(290));
            // Each particle gets a module from its type's run in WEATHERMODULES: rain draws from
            // the 2 modules starting at 0, snow from the 3 starting at 2.
            this.weatherKind[i] = (byte) (WEATHERMODULES[this.weatherType][0] + Util.getARandomInt(WEATHERMODULES[this.weatherType][1]));
            this.weatherSpeed[i] = (byte) Util.getARandomInt(3);
        }
    }

    /**
     * Rain falls fast and slants, snow falls slowly and drifts; a particle leaving the view comes
     * back at the other side.
     */
    public void weatherProcess() {
        if (this.weatherType == 0) {
            return;
        }
        int left = this.canvas.camera.getX();
        int top = this.canvas.camera.getY();
        for (int i = 0; i < WEATHERNUM; i++) {
            switch (this.weatherType) {
                case 1:
                    this.weatherX[i] -= 2;
                    // Rain falls 10 px per frame plus 2 for each step of its speed, and drifts 2
                    // px left.
                    this.weatherY[i] += 10 + this.weatherSpeed[i] * 2;
                    break;
                case 2:
                    // The drift cycles -1, 0, +1, changing every 8 frames. Adding i offsets each
                    // particle so the flakes do not sway together.
                    this.weatherX[i] += (this.canvas.frameCounter / 8 + i) % 3 - 1;
                    this.weatherY[i] += 1 + this.weatherSpeed[i];
                    break;
            }
            // A particle is recycled within a 300 px band (top - 10 .. top + 290). Only one
            // leaving at the bottom gets a new random x; the horizontal band is 260 px (left - 10
            // .. left + 250).
            if (this.weatherY[i] > top + 290) {
                this.weatherY[i] -= 300;
                this.weatherX[i] = (short) (left + Util.getARandomInt(240));
            } else if (this.weatherY[i] < top - 10) {
                this.weatherY[i] += 300;
            }
            if (this.weatherX[i] < left - 10) {
                this.weatherX[i] += 260;
            } else if (this.weatherX[i] > left + 250) {
                this.weatherX[i] -= 260;
            }
        }
    }

    public void drawWeather() {
        if (this.weatherType == 0) {
            return;
        }
        for (int i = 0; i < WEATHERNUM; i++) {
            this.canvas.drawModule(this.weatherImages, this.weatherModules, this.weatherKind[i], 0, 0, LT, 0, this.weatherX[i], this.weatherY[i]);
        }
    }
}
