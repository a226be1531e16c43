/*
 * Util loads game data from binary resources into static arrays that the rest of the game reads
 * directly. Each reader opens the resource through getResourceAsStream and reads big-endian values
 * with DataInputStream, where nearly every array is preceded by its own length. A matching clear
 * method sets a group's arrays back to null. The action reader works differently: it copies the
 * file into a byte buffer and advances a shared one-element cursor through the loadInfShort
 * overloads. The class also has random-number, image, array-copy, power and font helpers.
 */
package src;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Util
{
    /**
     * One shared generator, used by all three random helpers.
     */
    private static Random random = new Random();

    /**
     * Entries 0, 1 and 3 are used below to size mapGrid, so a map file needs at least four info
     * shorts.
     */
    static short[]          mapInfo;
    static int              mapSeed;
    /**
     * Each block is a fixed record of five shorts.
     */
    static short[][]        mapBlocks;          // 地图块信息
    /**
     * Each layer entry starts with a type tag from 0 to 4, and the tag sets the entry's length (1,
     * 3, 5, 13 or 11 shorts). It also sets the record size of the matching mapRegions entries.
     */
    static short[][][]      mapLayers;          // 地图的层层数据，包括块信息等
    /**
     * Indexed in parallel with mapLayers: mapRegions[i][j] holds the records for layer entry
     * mapLayers[i][j].
     */
    static short[][][][]    mapRegions;         // 层的surface等范围数据
    static byte[][]         mapGrid;            // 遮掩
    /**
     * Each object is a fixed record of five shorts.
     */
    static short[][]        mapObjects;         // 地图中的移动物体队列

    // 清除地图数据
    public static void clearMapdata() {
        // mapSeed is a primitive and is not reset here, so it keeps the last value that was read.
        mapInfo = null;
        mapBlocks = null;
        mapLayers = null;
        mapRegions = null;
        mapGrid = null;
        mapObjects = null;
    }

    // 读入地图数据
    public static void readMapdata(String path) {
        // Fields are assigned in stream order. If an IOException stops the read partway, the
        // fields already read hold new data and the later ones keep whatever they held before.
        try {
            // 1 将地图数据从mapdata端读入
            DataInputStream in = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));
            // 2 将地图信息填入
            mapInfo = new short[in.readShort()];
            for(int i = 0; i < mapInfo.length; i++) {
                mapInfo[i] = in.readShort();
            }
            // 3 填入SEED
            mapSeed = in.readInt();
            // 4 地图数据块
            mapBlocks = new short[in.readShort()][];
            for(int i = 0; i < mapBlocks.length; i++) {
                mapBlocks[i] = new short[5];
                for(int j = 0; j < mapBlocks[i].length; j++) {
                    mapBlocks[i][j] = in.readShort();
                }
            }
            // 5 地图图层数据
            mapLayers = new short[in.readShort()][][];
            for(int i = 0; i < mapLayers.length; i++) {
                mapLayers[i] = new short[in.readShort()][];
                for(int j = 0; j < mapLayers[i].length; j++) {
                    // The stream may hold only tags 0–4. Any other tag leaves this slot null, and
                    // the region pass below reads element 0 of every slot.
                    switch(in.readShort()) {
                    case 0:
                        // Type 0 is only the tag and takes no further data from the stream.
                        mapLayers[i][j] = new short[1];
                        mapLayers[i][j][0] = 0;
                        break;
                    case 1:
                        // Type 1 reads nothing more, and slots 1 and 2 start at zero.
                        mapLayers[i][j] = new short[3];
                        mapLayers[i][j][0] = 1;
                        mapLayers[i][j][1] = 0;
                        mapLayers[i][j][2] = 0;
                        break;
                    case 2:
                        // Type 2 reads four shorts into slots 1–4.
                        mapLayers[i][j] = new short[5];
                        mapLayers[i][j][0] = 2;
                        for(int k = 1; k < mapLayers[i][j].length; k++) {
                            mapLayers[i][j][k] = in.readShort();
                        }
                        break;
                    case 3:
                        mapLayers[i][j] = new short[13];
                        mapLayers[i][j][0] = 3;
                        // The loop runs k from 1 to 10, so it reads ten shorts. Slots 11 and 12
                        // are not in the stream and start at zero.
                        for(int k = 1; k < mapLayers[i][j].length - 2; k++) {
                            mapLayers[i][j][k] = in.readShort();
                        }
                        mapLayers[i][j][11] = 0;
                        mapLayers[i][j][12] = 0;
                        break;
                    case 4:
                        mapLayers[i][j] = new short[11];
                        mapLayers[i][j][0] = 4;
                        // The loop runs k from 1 to 6, so it reads six shorts. Slots 7–10 are not
                        // in the stream and start at zero.
                        for(int k = 1; k < mapLayers[i][j].length - 4; k++) {
                            mapLayers[i][j][k] = in.readShort();
                        }
                        mapLayers[i][j][7] = 0;
                        mapLayers[i][j][8] = 0;
                        mapLayers[i][j][9] = 0;
                        mapLayers[i][j][10] = 0;
                        break;
                    }
                }
            }

            // Regions follow all layers in the stream, in the same i, j order. Each group has its
            // own count, and the record size comes from the layer's tag: tags 0 and 2 use 4
            // shorts, tags 1 and 4 use 5, and tag 3 reads 4 and stores 6.
            mapRegions = new short[mapLayers.length][][][]; // 地图层块数据
            for(int i = 0; i < mapRegions.length; i++) {
                mapRegions[i] = new short[mapLayers[i].length][][];
                for(int j = 0; j < mapRegions[i].length; j++) {
                    mapRegions[i][j] = new short[in.readShort()][];
                    for(int k = 0; k < mapRegions[i][j].length; k++) {
                        switch(mapLayers[i][j][0]) {
                        case 0:
                            mapRegions[i][j][k] = new short[4];
                            for(int m = 0; m < mapRegions[i][j][k].length; m++) {
                                mapRegions[i][j][k][m] = in.readShort();
                            }
                            break;
                        case 1:
                            mapRegions[i][j][k] = new short[5];
                            for(int m = 0; m < mapRegions[i][j][k].length; m++) {
                                mapRegions[i][j][k][m] = in.readShort();
                            }
                            break;
                        case 2:
                            mapRegions[i][j][k] = new short[4];
                            for(int m = 0; m < mapRegions[i][j][k].length; m++) {
                                mapRegions[i][j][k][m] = in.readShort();
                            }
                            break;
                        case 3:
                            mapRegions[i][j][k] = new short[6];
                            for(int m = 0; m < 4; m++) {
                                mapRegions[i][j][k][m] = in.readShort();
                            }
                            // Slots 4 and 5 start as copies of slots 2 and 3. For example, reading
                            // 10, 20, 30, 40 gives 10, 20, 30, 40, 30, 40.
                            mapRegions[i][j][k][4] = mapRegions[i][j][k][2];
                            mapRegions[i][j][k][5] = mapRegions[i][j][k][3];
                            break;
                        case 4:
                            mapRegions[i][j][k] = new short[5];
                            for(int m = 0; m < mapRegions[i][j][k].length; m++) {
                                mapRegions[i][j][k][m] = in.readShort();
                            }
                            break;
                        }
                    }
                }
            }

            // The grid has no count prefix, because its size comes from mapInfo. For example,
            // mapInfo[0]=640, mapInfo[1]=480 and mapInfo[3]=16 give 30 rows of 40 bytes, so 1200
            // bytes are read row by row. A zero mapInfo[3] throws ArithmeticException.
            mapGrid = new byte[mapInfo[1] / mapInfo[3]][mapInfo[0] / mapInfo[3]];
            for(int i = 0; i < mapGrid.length; i++) {
                for(int j = 0; j < mapGrid[i].length; j++) {
                    mapGrid[i][j] = in.readByte();
                }
            }

            // An object count follows, then five shorts for each object.
            mapObjects = new short[in.readShort()][5];  // 物体队列
            for(int i = 0; i < mapObjects.length; i++) {
                for(int j = 0; j < mapObjects[i].length; j++) {
                    mapObjects[i][j] = in.readShort();
                }
            }

            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    static String[]   eventStrings;
    static short[][]  eventScripts;
    static short[][]  eventTable;
    static short[][]  eventFlags;
    static short[][][] eventGroups;

    // 读入地图事件数据
    public static void readEventData(String path) {
        try {
            DataInputStream in = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));

            // Event data comes in the order strings, scripts, table, flags, groups. Each string is
            // read by readUTF, which reads a two-byte length and then modified UTF-8 bytes.
            eventStrings = new String[in.readShort()];
            for(int i = 0; i < eventStrings.length; i++) {
                eventStrings[i] = in.readUTF();
            }

            // Every row has its own length prefix, so rows can differ in size.
            eventScripts = new short[in.readShort()][];
            for(int i = 0; i < eventScripts.length; i++) {
                eventScripts[i] = new short[in.readShort()];
                for(int j = 0; j < eventScripts[i].length; j++) {
                    eventScripts[i][j] = in.readShort();
                }
            }

            eventTable = new short[in.readShort()][];
            for(int i = 0; i < eventTable.length; i++) {
                eventTable[i] = new short[in.readShort()];
                for(int j = 0; j < eventTable[i].length; j++) {
                    eventTable[i][j] = in.readShort();
                }
            }

            eventFlags = new short[in.readShort()][];
            for(int i = 0; i < eventFlags.length; i++) {
                eventFlags[i] = new short[in.readShort()];
                for(int j = 0; j < eventFlags[i].length; j++) {
                    eventFlags[i][j] = in.readShort();
                }
            }

            // Three levels, each with its own count. The group count comes first, then each
            // entry's count, then each list's length and its shorts.
            eventGroups = new short[in.readShort()][][];
            for(int i = 0; i < eventGroups.length; i++) {
                eventGroups[i] = new short[in.readShort()][];
                for(int j = 0; j < eventGroups[i].length; j++) {
                    eventGroups[i][j] = new short[in.readShort()];
                    for(int k = 0; k < eventGroups[i][j].length; k++) {
                        eventGroups[i][j][k] = in.readShort();
                    }
                }
            }
            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    //清除地图事件数据
    public static void clearEventdata() {
        eventStrings = null;
        eventScripts = null;
        eventTable = null;
        eventFlags = null;
        eventGroups = null;
    }

    //创建图片
    public static Image createImage(String filename) {
        // Returns null and prints the file name on any failure, so callers must check for null.
        Image img = null;
        try {
            img = Image.createImage(filename);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(filename);
            return null;
        }
        return img;
    }

    //从带长度前缀的数据创建图片
    public static Image createImage1(String filename){
        byte[] data = null;
        Image img = null;
        try{
            // loadImageBytes returns null if its stream fails early. data.length then throws, and
            // the catch below turns that into a null result as well.
            data = loadImageBytes(filename);
            img = Image.createImage(data, 0, data.length);
        } catch(Exception e){
            e.printStackTrace();
            System.out.println(filename);
            return null;
        }
        return img;
    }

    //读取带长度前缀的 image字节流 
    private static byte[] loadImageBytes(String path)
    {
        // Layout: a four-byte big-endian length, then that many image bytes. If the stream ends
        // during readFully, the array is already allocated, so a partly filled array is returned
        // instead of null.
        byte[] temp = null;

        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));
            temp = new byte[dis.readInt()];//图片大小
            dis.readFully(temp);
            dis.close(); 
        } catch (Exception e) {
            System.out.println("loadImagedata err!");
        }
        return temp;
    }

    //读取颜色Byte数组
    private static byte[] loadColorBytes(String path)
    {
        byte[] temp = null;
        byte[] lengthBytes = null;
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));      
            lengthBytes = new byte[4];
            for(int i = 0; i < 4; i++){
                lengthBytes[i] = dis.readByte();
            }
            // The length is built by hand, big-endian, like readInt. It includes its own four
            // bytes, so colorLength - 4 bytes follow. For example, bytes 00 00 00 0C give 12, and
            // an 8-byte array is read.
            int colorLength = 0;
            //颜色数据长度
            colorLength = colorLength | (lengthBytes[0]&0XFF) << 24;
            colorLength |= (lengthBytes[1]&0XFF) << 16;
            colorLength |= (lengthBytes[2]&0XFF) << 8;
            colorLength |= (lengthBytes[3]&0XFF);
            temp = new byte[colorLength - 4];
            dis.readFully(temp);//实际的颜色数据
            dis.close(); 
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loadColorData err!");
            return null;
        }
        return temp;
    }

    public static Image changeColor(String pngPath, String colorPath) 
    {
        byte[] pngColorByte = null;
        byte[] colorByte = null;

        pngColorByte = loadImageBytes(pngPath);
        colorByte = loadColorBytes(colorPath);
        // Color byte t overwrites image byte 41 + t. For example, eight color bytes replace
        // indices 41 to 48 before the image is decoded.
        for(int t = 0; t < colorByte.length; t++) {
            pngColorByte[41 + t] = colorByte[t];
        }

        return Image.createImage(pngColorByte, 0, pngColorByte.length);      
    }

    //得到一个0~X 之间的随机数
    public static int getARandomInt(int m)
    {
        // The mask clears the sign bit, so the modulo gives 0 to m-1. For example, nextInt -5
        // masks to 2147483643, and 2147483643 % 10 is 3. A zero m throws ArithmeticException.
        return (random.nextInt() & 0X7FFFFFFF)%m;    
    }

    //得到一个a(包括a)~b(不包括b)之间的随机数
    public static int getARandomInt(int m, int n)
    {
        return (random.nextInt() & 0X7FFFFFFF)%(m-n) + m;    
    }

    //得到一个有正负号的随机数
    public static int getBRandomInt(int m)
    {
        // There is no mask, and Java's % keeps the sign of the dividend, so results run from
        // -(|m|-1) to |m|-1. For example, -17 % 5 gives -2.
        return random.nextInt()%m;    
    }

    /**
     * Four levels deep. The first three levels are count-prefixed, and each innermost record is a
     * fixed 17 shorts.
     */
    static short[][][][] roleData;
    static short[][][][] roleAltData;

    //清除人物数据
    public static void clearRoleData() {
        roleData = null;
        roleAltData = null;
    }

    // 读入人物数据
    public static void readRoleData(String path) {
        try {
            // 1，将数据从.dat文件读入
            DataInputStream in = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));

            roleData = new short[in.readShort()][][][]; // 本体
            for(int i = 0; i < roleData.length; i++) {
                roleData[i] = new short[in.readShort()][][];
                for(int j = 0; j < roleData[i].length; j++) {
                    roleData[i][j] = new short[in.readShort()][];
                    for(int k = 0; k < roleData[i][j].length; k++) {
                        roleData[i][j][k] = new short[17];
                        for(int m = 0; m < roleData[i][j][k].length; m++) {
                            roleData[i][j][k][m] = in.readShort();
                        }
                    }
                }
            }

            // No top-level count is read for the alternate data. It takes roleData.length, so the
            // stream must hold exactly one alternate group for each role entry.
            roleAltData = new short[roleData.length][][][]; // 附加
            for(int i = 0; i < roleAltData.length; i++) {
                roleAltData[i] = new short[in.readShort()][][];
                for(int j = 0; j < roleAltData[i].length; j++) {
                    roleAltData[i][j] = new short[in.readShort()][];
                    for(int k = 0; k < roleAltData[i][j].length; k++) {
                        roleAltData[i][j][k] = new short[17];
                        for(int m = 0; m < roleAltData[i][j][k].length; m++) {
                            roleAltData[i][j][k][m] = in.readShort();
                        }
                    }
                }
            }

            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    // 清除 7 3D byte数组
    private static byte[][][]  xls3DBytes;
    public static void clearXls3DByteData()
    {
        xls3DBytes = null;
    }
    
    // 读入 7 3D byte数组
    public static void readXls3DByte(String path)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));

            // Java evaluates dimension expressions left to right, so the three shorts are read in
            // order as the outer, middle and inner sizes. For example, 2, 3, 4 means 24 bytes
            // follow, innermost index fastest.
            xls3DBytes = new byte[dis.readShort()][dis.readShort()][dis.readShort()];
            for(int i = 0; i < xls3DBytes.length; i++) {
                for(int j = 0; j < xls3DBytes[i].length; j++) {
                    for(int k = 0; k < xls3DBytes[i][j].length; k++) {
                        xls3DBytes[i][j][k] = dis.readByte();
                    }
                }
            }

            dis.close();  
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //清除 7 3D short 数组
    static short[][][] xls3DShorts;
    public static void clearXls3DShortData()
    {
        xls3DShorts = null;
    }

    //读取 7 3D short 数组
    public static void readXls3DShort(String path)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));
            
            // Same rectangular layout as the byte reader, but each element is a two-byte short.
            xls3DShorts = new short[dis.readShort()][dis.readShort()][dis.readShort()];
            for(int i = 0; i < xls3DShorts.length; i++) {
                for(int j = 0; j < xls3DShorts[i].length; j++) {
                    for(int k = 0; k < xls3DShorts[i][j].length; k++) {
                        xls3DShorts[i][j][k] = dis.readShort();
                    }
                }
            }

            dis.close();  
        } catch(Exception e) {
            e.printStackTrace();
        }
    }    

    // 释放 7 2D String 数组
    static String[][] xls2DStrings;

    public static void clearXls2DUTF()
    {
        xls2DStrings = null;
    }
    
    //读取 7 2D String 数组
    public static void readXls2DUTF(String path)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));        
            // Two dimension shorts, then readUTF strings row by row.
            xls2DStrings = new String[dis.readShort()][dis.readShort()];
            for(int i = 0; i < xls2DStrings.length; i++) {
                for(int j = 0; j < xls2DStrings[i].length; j++) {            
                    xls2DStrings[i][j] = dis.readUTF();
                }
            }
            dis.close();  
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 释放 7 3D String 数组
    static String[][][] xls3DStrings;

    public static void clearXls3DUTF()
    {
        xls3DStrings = null;
    }
    
    // 读取 7 3D String 数组
    public static void readXls3DUTF(String path)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));              
            xls3DStrings = new String[dis.readShort()][dis.readShort()][dis.readShort()];
            for(int i = 0; i < xls3DStrings.length; i++) {
                for(int j = 0; j < xls3DStrings[i].length; j++) {
                    for(int k = 0; k < xls3DStrings[i][j].length; k++) {
                        xls3DStrings[i][j][k] = dis.readUTF();
                    }
                }
            }
            dis.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 释放 7 2D Byte 数组
    static byte[][] xls2DBytes;

    public static void clearXls2DBYTE() {
        xls2DBytes = null;
    }

    // 读取 7 2D Byte 数组   
    public static void readXls2DBYTE(String path) {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));                    
            // The dimensions are shorts and each element is a single byte, read row by row.
            xls2DBytes = new byte[dis.readShort()][dis.readShort()];

            for(int i = 0; i < xls2DBytes.length; i++) {
                for(int j = 0; j < xls2DBytes[i].length; j++) {                
                    xls2DBytes[i][j] = dis.readByte();
                }
            }

            dis.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 释放 7 2D short数组
    static short[][] xls2DShorts;

    public static void clearXls2DSHORT() {
        xls2DShorts = null;
    }

    // 读取 7 2D short数组  
    public static void readXls2DSHORT(String path) {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));           
            // The dimensions are shorts and each element is a two-byte short.
            xls2DShorts = new short[dis.readShort()][dis.readShort()];

            for(int i = 0; i < xls2DShorts.length; i++) {
                for(int j = 0; j < xls2DShorts[i].length; j++) {                
                    xls2DShorts[i][j] = dis.readShort();
                }
            }

            dis.close();   
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    // 释放 7 2D int数组
    static int[][] xls2DInts;

    public static void clearXls2DINT()
    {
        xls2DInts = null;
    }

    // 读取 7 2D int数组   
    public static void readXls2DINT(String path)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(path));       
            // The dimensions are shorts and each element is a four-byte int.
            xls2DInts = new int[dis.readShort()][dis.readShort()];

            for(int i = 0; i < xls2DInts.length; i++) {
                for(int j = 0; j < xls2DInts[i].length; j++) {                
                    xls2DInts[i][j] = dis.readInt();
                }
            }

            dis.close();   
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    static short[] actTypes;    // 物体类型
    static short[][] actCounters; // 动画计时
    static short[][] actEffects;  // 施放效果纪录
    static short[][] actIndex;    // 准备动画队列
    static short[][] actParams;   // 使用者位置方向

    // MAP数据清除      
    public static void clearActdata()
    {
        actTypes = null;
        actCounters = null;
        actEffects = null;
        actIndex = null;
        actParams = null;
    }

    /**
     * Holds the whole action file. Only the first 30000 bytes are ever read.
     */
    private static byte[] actBuffer = null;
    /**
     * A one-element array acts as a mutable cursor. The loadInfShort overloads advance it in
     * place, so each call continues where the last one stopped.
     */
    private static int[] readCursor = {0};

    // 读取 MAP数据    
    public static void readActData(String path)
    {
        // A fresh zero-filled buffer is used for each read. A shorter file leaves trailing zeros,
        // so parsing past its end reads zero counts.
        actBuffer = new byte[30000];
        readCursor[0] = 0;
        getStream(actBuffer, path, 0);

        // Order matters because the tables sit back to back in the buffer. actIndex must also be
        // loaded before the next two tables, because its row count sets their length.
        actTypes = loadInfShort(actBuffer, actTypes, readCursor);
        actIndex = loadInfShort(actBuffer, actIndex, readCursor);
        actParams = loadInfShort(actBuffer, actParams, readCursor);

        // The effect data is a flat list of five-short records. buildShortTable groups them by
        // their first short into actIndex.length rows.
        actEffects = buildShortTable(loadInfShort(actBuffer, (short[])null, readCursor), actIndex.length);

        actCounters = buildShortTable(loadInfShort(actBuffer, (short[])null, readCursor), actIndex.length);
    }

    public static void getStream(byte[] buffer, String filename, int offset)
    {
        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(filename));
            // skip may skip fewer bytes than requested. Reads go on until the buffer is full or the
            // stream ends.
            dis.skip(offset);
            // read may return fewer bytes than asked. The loop keeps reading until the buffer is
            // full or read returns -1 or 0.
            for (int n = 0, r; n < buffer.length && (r = dis.read(buffer, n, buffer.length - n)) > 0; n += r) {
            }
            dis.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static short[] loadInfShort(byte[] buffer, short[] t, int[] pos)
    {
        // Both operands are evaluated left to right, so the first two cursor shorts are
        // multiplied. For example, counts 3 and 5 mean 15 shorts follow.
        short[] infShort = new short[loadInfShort(buffer, pos) * loadInfShort(buffer, pos)];

        for(int i = 0; i < infShort.length; i++) {
            byte high = buffer[pos[0]];
            pos[0]++;
            byte low = buffer[pos[0]];
            pos[0]++;
            // Rebuilds a big-endian short. Masking low keeps its sign from spilling into the high
            // byte.
            infShort[i] = (short)((high << 8) | (low & 0xff));
        }
        return infShort;
    }

    /**
     * Layout: a row count, a row width, then for each row a record count and count × width shorts.
     * For example, 2 rows of width 4 with counts 1 and 3 give rows of 4 and 12 shorts.
     */
    public static short[][] loadInfShort(byte[] buffer, short[][] t, int[] pos)
    {
        short rowCount, rowWidth;
        short[][] infShort = new short[rowCount = loadInfShort(buffer, pos)][];

        rowWidth = loadInfShort(buffer, pos);
        for(int i = 0; i < rowCount; i++) {
            infShort[i] = new short[loadInfShort(buffer, pos) * rowWidth];
            for(int j = 0; j < infShort[i].length; j++) {
                byte high = buffer[pos[0]];
                pos[0]++;
                byte low = buffer[pos[0]];
                pos[0]++;
                infShort[i][j] = (short)((high << 8) | (low & 0xff));
            }
        }

        return infShort;
    }

    public static short loadInfShort(byte[] buffer, int[] pos)
    {
        // Both bytes are masked before they are combined, and the cursor advances by two. The cast
        // makes 0xFF 0xFF read as -1.
        return (short)(
            ((buffer[pos[0]++] & 0xff) << 8) |
            (buffer[pos[0]++] &0xff));
    }

    /**
     * Groups flat five-short records into rows by their first short, which must be 0 to
     * table_len-1. Extra shorts past a multiple of five are ignored. Rows that get no record stay
     * null.
     */
    private static short[][] buildShortTable(short[] temp, int table_len)
    {
        if(temp == null) return null;

        short[][] scriptTable = new short[table_len][];

        for(int i = 0; i < temp.length / 5; i++) {
            // Records with the same key are appended in stream order. For example, {2,a,b,c,d,
            // 2,e,f,g,h} makes row 2 hold a..h, and rows 0 and 1 stay null.
            scriptTable[temp[i * 5]] = arrayAppend(scriptTable[temp[i * 5]], new short[] {
                        temp[i * 5 + 1],
                        temp[i * 5 + 2],
                        temp[i * 5 + 3],
                        temp[i * 5 + 4],
                    });
        }
        return scriptTable;
    }

    public static short[] arrayAppend(short[] head, short[] tail)
    {
        // A null head counts as empty. A new array is built on every call, so neither input is
        // changed.
        int len = (head != null) ? head.length : 0;
        short[] answer = new short[len + tail.length];

        if(head != null) {
            System.arraycopy(head, 0, answer, 0, head.length);
        }

        System.arraycopy(tail, 0, answer, len, tail.length);

        return answer;
    }

    public static short[]  copydata(short[] src)
    {
        // Copies element by element into a new array of the same length.
        short[] target = new short[src.length];
        for(int i = 0; i < src.length; i++){
            target[i] = src[i];
        }
        return target;
    }

    //获得base的exp次方的值
    public static int pow(int base, int exp) {
        // Starts at base and multiplies by base exp-1 more times, and exp 0 gives 1. For example,
        // pow(3,4) is 3·3·3·3 = 81. Overflow wraps silently as int arithmetic.
        int result = base; 

        if (exp == 0) {
            result = 1;
        } else if (exp > 0) {
            for (int i = 0; i < (exp - 1); i++) {
                result *= base;
            }
        }
        return result;
    }

    public static byte[] readHZK(String path)
    {
        byte[] temp = null;

        try {
            // Reads the whole resource in 1024-byte chunks until read returns -1. It returns null
            // if an IOException occurs.
            InputStream in = (new Object()).getClass().getResourceAsStream(path);
            // available() is only an estimate, so the stream is read to its end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            temp = out.toByteArray();
            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return temp;
    }

    static int fontSize;
    static int fontGlyphBytes;
    static int[] fontData;
    static int[] fontIndex;

    //清除字模数据
    public static void clearFontsdata() 
    {
        fontData = null;
        fontIndex = null;
    }

    //读取字模数据
    public static void initFonts(String filename, int font_size)
    {
        // Only sizes 12 and 16 are handled, with glyph byte counts of 24 and 32. Any other size
        // leaves fontSize and fontGlyphBytes unchanged from the last call, or 0 if never set.
        switch(font_size)
        {
        case 12:
            fontSize = 12;
            fontGlyphBytes = 24;
            break;
        case 16:
            fontSize = 16;
            fontGlyphBytes = 32;
            break;
        }

        try {
            DataInputStream dis = 
                new DataInputStream(new Object().getClass().getResourceAsStream(filename)); 
            // Layout: an int count followed by that many ints for fontData, then an int count
            // followed by that many ints for fontIndex.
            fontData = new int[dis.readInt()];
            for(int i = 0; i < fontData.length; i++) {
                fontData[i] = dis.readInt();
            }
            fontIndex = new int[dis.readInt()]; 
            for(int i = 0; i < fontIndex.length; i++) {
                fontIndex[i] = dis.readInt();
            }
            dis.close();      
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
