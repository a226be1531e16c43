package src;

public class GameLogic implements GameData{
	private GameCanvas canvas;
	
	private short[][] itemTable;// 道具数组
	private short[][] weaponList;// 武器数组
	private short[][] armorList;// 防具数组
	private short[][] accessoryList;// 饰品数组
	private byte cursorX;
	private byte armorBoxCount;
	private byte accessoryBoxCount;
	private byte itemBoxCount;

	final byte[] itemTypes;//道具种类
	private byte[] itemRanks;//道具权值

	private int[][] costTable;
	private short[][] attrBonus;
	private short[][] materialTable;
	private int[][] zhuangbeiqiTable;
	short[][][] tianfuData;// 天赋数据
	short[][][] jinengData;// 技能数据
	short[][] combineData;
	short[][] petTable;
	private String[][][] tianfuInfo;// 天赋信息
	private String[][][] jinengInfo;// 技能信息
	String[][] itemNames;// 道具信息
	private String[][] achieveNames;// 成就信息
	private String[][] hintTable;// 统计信息
	String[][] petNames;// 宠物信息
	String[][] combineNames;
	String[][] roleInfo;
	String[][] areaInfo;// 地区信息

	public String getshuxingstr(int index){
		String s = "";
		// Only indices 1, 5, 6, 8 and 9 get a "%" suffix. Every other index, including unlisted
		// ones, returns an empty string.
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
		// The fill width is scaled to 52 pixels. For example, a=30 and b=60 gives 3000/60=50, then
		// 50*52/100=26. If b is 0, this throws ArithmeticException.
		int xuelen = a * 100 / b * 52 / 100;
		index = index + 107;
		// The current clip is saved here so it can be restored after the bar is clipped to its
		// filled width.
		int cx = canvas.graphics.getClipX();
		int cy = canvas.graphics.getClipY();
		int cw = canvas.graphics.getClipWidth();
		int ch = canvas.graphics.getClipHeight();
		canvas.graphics.clipRect(x, y, xuelen, 4);
		canvas.drawUIModule(index, x, y, 20, 0);
		canvas.graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * @param y
	 *            画雪条y坐标
	 * @param x
	 *            画雪条起始x坐标
	 * @param index
	 *            模块号
	 * @param partCount
	 *            雪条分段数
	 * @param maxBarLength
	 *            雪条总长度
	 * @param addBarIndex
	 *            在root包中相应的位置
	 * @param FillColor
	 *            雪条填充颜色
	 * 
	 */
	private void drawSegmentedBar(int y, int x, int index, int partCount, int maxBarLength, int addBarIndex, int FillColor) {// 画分段雪条
		// A partCount of zero or less is treated as one segment, so the division below can't be by
		// zero.
		int num = partCount <= 0 ? 1 : partCount;
		int len = (maxBarLength / num) <= 0 ? 1 : (maxBarLength / num);
		int len2;
		// The last segment is placed flush with the bar's end, so leftover pixels from the integer
		// division fall before it. For example, maxBarLength 100 with 3 parts gives len 33, and
		// index 2 starts at x+67 instead of x+66.
		if (index == num - 1) {
			len2 = x + maxBarLength - len;
		} else {
			len2 = x + index * len;
		}
		canvas.drawUiFrame(addBarIndex, y, x, 20);
		canvas.fillRect(FillColor, y + 2, len2 - 1 + 10, 3, len);
		canvas.fillRect(FillColor, y + 3, len2 - 1 + 10 - 1, 1, 1);
		canvas.fillRect(FillColor, y + 3, len2 + len + 10 - 1, 1, 1);
	}

	private byte BOX_SIZE = 28;// 道具数组长度
	private byte WA = 28;// 武器数组长度
	private byte FIV = 28;// 防具数组长度
	private byte SIX = 28;// 饰品数组长度
	private int[] counters2;

	Scroll scroll;

	public void initbox() {
		scroll = new Scroll(canvas);
		itemTable = new short[BOX_SIZE][2];
		for (int i = 0; i < itemTable.length; i++) {
			// A slot with id -1 is empty. The add, search and sort methods all depend on this
			// marker.
			itemTable[i][0] = -1;
		}

		weaponList = new short[WA][12];
		for (int i = 0; i < weaponList.length; i++) {
			weaponList[i][0] = -1;
		}

		armorList = new short[FIV][12];
		for (int i = 0; i < armorList.length; i++) {
			armorList[i][0] = -1;
		}
		accessoryList = new short[SIX][12];
		for (int i = 0; i < accessoryList.length; i++) {
			accessoryList[i][0] = -1;
		}
		// itemCounts is indexed directly by item id, so ids must stay below 79.
		itemCounts = new short[79];
		for (int i = 0; i < itemCounts.length; i++) {
			itemCounts[i] = 0;
		}
		counters2 = new int[hintTable.length];
		for (int i = 0; i < hintTable.length; i++) {
			counters2[i] = 0;
		}
	}

	short[] itemCounts;// 道具数量
	byte listCursor2;
	byte bagFullState;

	/**
	 * 
	 * @param id
	 *            道具ID
	 * @param count
	 *            数量
	 */
	public void addItem(short id, short count) {
		// All placement is done on a copy of the box. The box, itemCounts and cursorX are only
		// committed when the whole count fits. Otherwise nothing changes and bagFullState stays
		// -1.
		short count_1 = count;
		byte slot2 = cursorX;
		short[][] itembox = copyBox(itemTable);
		bagFullState = -1;
		// The first empty slot takes the entire remaining count, even above 99. The sort
		// afterwards splits and merges stacks.
		for (byte i = 0; i < BOX_SIZE; i++) {
			if (itembox[i][0] == -1) {
				itembox[i][0] = id;
				itembox[i][1] = count;
				slot2++;
				count = 0;
				break;
			} else if (itembox[i][0] == id) {
				if (itembox[i][1] < 99) {
					for (byte j = i; count > 0 && j < BOX_SIZE; j++) {
						if (itembox[j][0] == -1) {
							itembox[j][0] = id;
							itembox[j][1] = count;
							slot2++;
							count = 0;
						} else if (itembox[j][0] == id && itembox[j][1] < 99) {
							if (itembox[j][1] + count > 99) {
								count = (byte) (itembox[j][1] + count - 99);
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

		if (count == 0) {
			bagFullState = 0;
			itemCounts[id] += count_1;
			itemTable = itembox;
			cursorX = slot2;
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
		// This does the same placement as addItem on a copy and returns whether the count would
		// fit. The real box is never changed.
		short[][] box = copyBox(itemTable);
		boolean flag = false;
		for (byte i = 0; i < BOX_SIZE; i++) {
			if (box[i][0] == -1) {
				flag = true;
				break;
			} else if (box[i][0] == id) {
				if (box[i][1] < 99) {
					for (byte j = i; count > 0 && j < BOX_SIZE; j++) {
						if (box[j][0] == -1) {
							count = 0;
							flag = true;
						} else if (box[j][0] == id && box[j][1] < 99) {
							if (box[j][1] + count > 99) {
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
		short count_1 = count;
		// This works on the live box, not a copy, so the caller must make sure enough of the item
		// exists.
		short[][] box = itemTable;
		bagFullState = -1;// -2道具用完
		while (count > 0) {
			box[i][1] -= count;
			count = 0;
			// When a stack goes to zero or below, the slot is emptied and the deficit carries to
			// the stack of the same id found nearest the end of the box. bagFullState -2 records
			// that a stack was used up.
			if (box[i][1] <= 0) {
				count = (byte) -box[i][1];
				box[i][0] = -1;
				cursorX--;
				bagFullState = -2;
				i = getItemPos(box, id);
			}
		}
		// The total is reduced by the full requested count, whatever stacks it was taken from.
		itemCounts[id] -= count_1;
		checkmission(2, id, itemCounts[id], -1);
		sortItemBox();
	}

	/** 拷贝道具数组 */
	private static short[][] copyBox(short[][] itembox) {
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
		short[] extraWaet;
		// This pass moves empty slots to the back, orders items by itemRanks from high to low and
		// then by ascending id, and merges equal-id stacks up to 99. A fully merged stack is
		// emptied and cursorX is decremented.
		for (int i = 0; i < itemTable.length - 1; i++) {
			for (int j = i + 1; j < itemTable.length; j++) {
				if (itemTable[j][0] >= 0) {
					if (itemTable[i][0] == -1) {
						extraWaet = itemTable[i];
						itemTable[i] = itemTable[j];
						itemTable[j] = extraWaet;
					} else {
						if (itemRanks[itemTable[i][0]] == itemRanks[itemTable[j][0]]) {
							if (itemTable[i][0] == itemTable[j][0]) {
								if (itemTable[i][1] < 99) {
									if (itemTable[i][1] + itemTable[j][1] > 99) {
										itemTable[j][1] -= (99 - itemTable[i][1]);
										itemTable[i][1] = 99;
									} else {
										itemTable[i][1] += itemTable[j][1];
										itemTable[j][0] = -1;
										cursorX--;
									}
								}
							} else if (itemTable[i][0] > itemTable[j][0]) {
								extraWaet = itemTable[i];
								itemTable[i] = itemTable[j];
								itemTable[j] = extraWaet;
							}
						} else if (itemRanks[itemTable[i][0]] < itemRanks[itemTable[j][0]]) {
							extraWaet = itemTable[i];
							itemTable[i] = itemTable[j];
							itemTable[j] = extraWaet;
						}
					}
				}
			}
		}
	}

	/** 获取道具在箱子中的位置 */
	public byte getItemPos(short[][] bow, short id) {
		// This searches from the end, so it returns the last matching slot, or -1.
		for (byte i = (byte) (bow.length - 1); i >= 0; i--) {
			if (bow[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	/** 获取装备在箱子中的位置 */
	public byte getZhuangBeiPos(short[][] bow, short id) {
		for (byte i = (byte) (bow.length - 1); i >= 0; i--) {
			// Only entries whose field 1 is 0 are matched. getzhuangbeidata always creates entries
			// with that value.
			if (bow[i][1] == 0 && bow[i][0] == id) {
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
	public void addWeapon(short[] id) {
		// armorBoxCount holds the occupied count of the weapon box. The new entry array is stored
		// by reference, not copied.
		byte WB = armorBoxCount;
		short[][] bow = copyBox(weaponList);
		bagFullState = -1;
		for (byte i = 0; i < WA; i++) {
			if (bow[i][0] == -1) {
				bow[i] = id;
				WB++;
				bagFullState = 0;
				break;
			}
		}
		if (bagFullState == 0) {
			weaponList = bow;
			armorBoxCount = WB;
			sortWeaponBox();
		}
	}

	/**
	 * 防具箱增添物品
	 * 
	 * @param 装备数据
	 */
	public void addFangju(short[] id) {
		// accessoryBoxCount holds the occupied count of the armor box.
		byte FB = accessoryBoxCount;
		short[][] bow = copyBox(armorList);
		bagFullState = -1;
		for (byte i = 0; i < FIV; i++) {
			if (bow[i][0] == -1) {
				bow[i] = id;
				FB++;
				bagFullState = 0;
				break;
			}
		}
		if (bagFullState == 0) {
			armorList = bow;
			accessoryBoxCount = FB;
			sortFangjuBox();
		}
	}

	/**
	 * 饰品箱增添物品
	 * 
	 * @param 装备数据
	 */
	public void addShipin(short[] id) {
		// itemBoxCount holds the occupied count of the accessory box.
		byte SB = itemBoxCount;
		short[][] bow = copyBox(accessoryList);
		bagFullState = -1;
		for (byte i = 0; i < SIX; i++) {
			if (bow[i][0] == -1) {
				bow[i] = id;
				SB++;
				bagFullState = 0;
				break;
			}
		}
		if (bagFullState == 0) {
			accessoryList = bow;
			itemBoxCount = SB;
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
		// The layout is: 0 is id, 1 is 0, and 2 to 11 are the ten values from the id's attrBonus
		// row. A negative id leaves the bonus values at zero.
		short[] idgetdata = new short[12];
		idgetdata[0] = id;
		idgetdata[1] = 0;
		if (id >= 0) {
			for (int i = 0; i < 10; i++) {
				idgetdata[i + 2] = attrBonus[id][i];
			}
		}
		return idgetdata;
	}

	/** 判断武器箱是否有足够空间 */
	public boolean checkWeaponbox(byte SLO) {
		if (weaponList.length - armorBoxCount < SLO) {
			return false;
		} else {
			return true;
		}
	}

	/** 判断防具箱是否有足够空间 */
	public boolean checkFangjubox(byte SLO) {
		if (armorList.length - accessoryBoxCount < SLO) {
			return false;
		} else {
			return true;
		}
	}

	/** 判断装饰箱是否有足够空间 */
	public boolean checkShipinbox(byte SLO) {
		if (accessoryList.length - itemBoxCount < SLO) {
			return false;
		} else {
			return true;
		}
	}

	/** 清空该武器 */
	public void reduceWeapon(int i) {
		// The whole row is set to -1 so that field 0 marks the slot as empty for the sort.
		for (int j = 0; j < weaponList[i].length; j++) {
			weaponList[i][j] = -1;
		}
		armorBoxCount--;
		sortWeaponBox();
	}

	/** 清空该防具 */
	public void reduceFangju(int i) {
		for (int j = 0; j < armorList[i].length; j++) {
			armorList[i][j] = -1;
		}
		accessoryBoxCount--;
		sortFangjuBox();
	}

	/** 清空该饰品 */
	public void reduceShipin(int i) {
		for (int j = 0; j < accessoryList[i].length; j++) {
			accessoryList[i][j] = -1;
		}
		itemBoxCount--;
		sortShipinBox();
	}

	/** 武器箱排序方法 */
	private void sortWeaponBox() {
		short[] extraWaet;
		for (int i = 0; i < weaponList.length - 1; i++) {
			for (int j = i + 1; j < weaponList.length; j++) {
				if (weaponList[j][0] >= 0) {
					if (weaponList[i][0] == -1) {
						extraWaet = weaponList[i];
						weaponList[i] = weaponList[j];
						weaponList[j] = extraWaet;
					} else {
						if (itemRanks[weaponList[i][0]] == itemRanks[weaponList[j][0]]) {
							if (weaponList[i][0] > weaponList[j][0]) {
								extraWaet = weaponList[i];
								weaponList[i] = weaponList[j];
								weaponList[j] = extraWaet;
							}
						} else if (itemRanks[weaponList[i][0]] < itemRanks[weaponList[j][0]]) {
							extraWaet = weaponList[i];
							weaponList[i] = weaponList[j];
							weaponList[j] = extraWaet;
						}
					}
				}
			}

		}
	}

	/** 防具箱排序方法 */
	private void sortFangjuBox() {
		short[] extraFive;
		for (int i = 0; i < armorList.length - 1; i++) {
			for (int j = i + 1; j < armorList.length; j++) {
				if (armorList[j][0] >= 0) {
					if (armorList[i][0] == -1) {
						extraFive = armorList[i];
						armorList[i] = armorList[j];
						armorList[j] = extraFive;
					} else {
						if (itemRanks[armorList[i][0]] == itemRanks[armorList[j][0]]) {
							if (armorList[i][0] > armorList[j][0]) {
								extraFive = armorList[i];
								armorList[i] = armorList[j];
								armorList[j] = extraFive;
							}
						} else if (itemRanks[armorList[i][0]] < itemRanks[armorList[j][0]]) {
							extraFive = armorList[i];
							armorList[i] = armorList[j];
							armorList[j] = extraFive;
						}
					}
				}
			}

		}
	}

	/** 饰品箱排序方法 */
	private void sortShipinBox() {
		short[] extraSix;
		for (int i = 0; i < accessoryList.length - 1; i++) {
			for (int j = i + 1; j < accessoryList.length; j++) {
				if (accessoryList[j][0] >= 0) {
					if (accessoryList[i][0] == -1) {
						extraSix = accessoryList[i];
						accessoryList[i] = accessoryList[j];
						accessoryList[j] = extraSix;
					} else {
						if (itemRanks[accessoryList[i][0]] == itemRanks[accessoryList[j][0]]) {
							if (accessoryList[i][0] > accessoryList[j][0]) {
								extraSix = accessoryList[i];
								accessoryList[i] = accessoryList[j];
								accessoryList[j] = extraSix;
							}
						} else if (itemRanks[accessoryList[i][0]] < itemRanks[accessoryList[j][0]]) {
							extraSix = accessoryList[i];
							accessoryList[i] = accessoryList[j];
							accessoryList[j] = extraSix;
						}
					}
				}
			}

		}
	}

	/**
	 * 增添入道具箱
	 * 
	 * @param FRO
	 *            道具ID
	 * @param NU
	 *            数量
	 */
	public void addtobox(short FRO, short NU) {
		short i = FRO;
		switch (itemTypes[i]) {
		case 0:
			// Equipment is added one entry per unit. If a box fills up, later units are dropped
			// and bagFullState ends at -1.
			for (int j = 0; j < NU; j++) {
				addWeapon(getzhuangbeidata(i));
			}
			break;
		case 1:
			for (int j = 0; j < NU; j++) {
				addFangju(getzhuangbeidata(i));
			}
			break;
		case 2:
			for (int j = 0; j < NU; j++) {
				addShipin(getzhuangbeidata(i));
			}
			break;
		case 3:
		case 4:
		case 5:
			addItem(i, NU);
			break;
		case 8:// 宠物
			// Item ids for type 8 are converted to a pet index by subtracting 82.
			canvas.roleManager.openZhaohuanshou((byte) (i - 82));
			break;
		}
	}

	/**
	 * 从道具箱删除
	 * 
	 * @param FRO
	 *            道具ID
	 * @param NU
	 *            数量
	 */
	public void reducefrombox(short FRO, short NU) {
		short i = FRO;
		switch (itemTypes[i]) {
		case 0:
			// If no matching equipment entry exists, the position is -1 and indexing the row
			// throws.
			for (int j = 0; j < NU; j++) {
				reduceWeapon(getZhuangBeiPos(weaponList, i));
			}
			break;
		case 1:
			for (int j = 0; j < NU; j++) {
				reduceFangju(getZhuangBeiPos(armorList, i));
			}
			break;
		case 2:
			for (int j = 0; j < NU; j++) {
				reduceShipin(getZhuangBeiPos(accessoryList, i));
			}
			break;
		case 3:
		case 4:
		case 5:
			reduceItem(getItemPos(itemTable, i), i, NU);
			break;

		}
	}

	public void readData() {
		// Each Util read fills a shared static field, so it must be taken into a local field
		// before the next read of the same kind or before the clear call.
		Util.readXls2DUTF("/data/iteminfo.data");
		itemNames = Util.utf2D;
		Util.readXls2DUTF("/data/tongjiinfo.data");
		hintTable = Util.utf2D;
		Util.readXls2DUTF("/data/chengjiuinfo.data");
		achieveNames = Util.utf2D;
		Util.clearXls2DUTF();
		Util.readXls2DSHORT("/data/zhuangbeidata.data");
		attrBonus = Util.short2D;
		Util.readXls2DSHORT("/data/zhuangbeicailiao.data");
		materialTable = Util.short2D;
		Util.clearXls2DSHORT();
		Util.readXls2DINT("/data/zhuangbeiqi.data");
		zhuangbeiqiTable = Util.int2D;
		Util.clearXls2DINT();
		Util.readXls2DINT("/data/itemdata.data");
		costTable = Util.int2D;
		Util.clearXls2DINT();
		Util.readXls3DShort("/data/tianfudata.data");
		tianfuData = Util.short3D;
		Util.readXls3DShort("/data/jinengdata.data");
		jinengData = Util.short3D;
		Util.clearXls3DShortData();
		Util.readXls2DSHORT("/data/zuhejidata.data");
		combineData = Util.short2D;
		Util.readXls2DSHORT("/data/zhaohuanshoudata.data");
		petTable = Util.short2D;
		Util.clearXls2DSHORT();
		Util.readXls3DUTF("/data/tianfuinfo.data");
		tianfuInfo = Util.utf3D;
		Util.readXls3DUTF("/data/jinenginfo.data");
		jinengInfo = Util.utf3D;
		Util.clearXls3DUTF();
		Util.readXls2DUTF("/data/zuhejiinfo.data");
		combineNames = Util.utf2D;
		Util.readXls2DUTF("/data/zhaohuanshouinfo.data");
		petNames = Util.utf2D;
		Util.readXls2DUTF("/data/roleinfo.data");
		roleInfo = Util.utf2D;
		Util.readXls2DUTF("/data/areainfo.data");
		areaInfo = Util.utf2D;
		Util.clearXls2DUTF();
		// This runs last because it may depend on the tables loaded above.
		initmission();
	}

	/** 所需道具ID */
	private byte buttonCount;
	/** 所需数量 */
	private byte buyMultiplier;
	/** 数量上限 */
	private byte neededTotal;

	public void setNeeditem(int itemId, int count, int maxCount) {
		buttonCount = (byte) itemId;
		// The values are narrowed to byte, so they must lie within -128..127.
		buyMultiplier = (byte) count;
		neededTotal = (byte) maxCount;
	}

	/** 用来画所需要的道具 */
	private void drawNeededItem(int FRO, int value, int anchor) {
		drawItemicon(buttonCount, -1, 50, 109, true);
		canvas.drawString(itemNames[buttonCount][0], 85, 119, 20, canvas.colorPalette, itemRanks[buttonCount] + 2);
		canvas.drawnum(0x06, buyMultiplier, 180, 121, 17);
		if (neededTotal > 1) {
			canvas.drawjiantou(0, 180, 119, 33);
			canvas.drawjiantou(1, 180, 130, 17);
		}
		drawItemicon(costTable[buttonCount][0], -1, 70, 134, false);
		// anchor selects the cost column, and the price is multiplied by the chosen quantity.
		canvas.drawnum(0x06, costTable[buttonCount][anchor] * buyMultiplier, 98, 154, 36);
	}

	/** 调整所需数量，超出范围时循环 */
	private void adjustNeededCount(int FRO) {
		// The quantity wraps around within 1..neededTotal. For example, with a total of 5, 5+1
		// becomes 1 and 1-1 becomes 5.
		buyMultiplier += FRO;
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
	 * @param FRO
	 *            道具
	 * @param NU
	 *            数量
	 * @param x
	 *            坐标
	 * @param y
	 *            坐标
	 * @param flag
	 *            是否画框
	 */
	public void drawItemicon(int FRO, int NU, int x, int y, boolean flag) {
		if (FRO >= 0) {
			if (flag) {
				canvas.drawUiFrame(0x29, x, y, 20);
			}
			// This picks an odd entry of the icon animation, stepping one pair per frame. For
			// example, with a length of 6 and frameCounter 7, 7%3=1 gives entry 3.
			canvas.drawFrame(canvas.iconImages, canvas.iconModules, canvas.iconFrames, canvas.iconAnims[FRO][(canvas.frameCounter % (canvas.iconAnims[FRO].length >> 1) << 1) + 1], x + 15, y + 26, 20);
			if (NU > 0) {
				// Equipment types 0 to 2 draw the number at the top with an extra marker. Other
				// types draw it at the bottom.
				switch (itemTypes[FRO]) {
				case 0:
				case 1:
				case 2:
					canvas.drawnum(0x06, NU, x + 27, y + 2, 24);
					canvas.drawUIModule(0x183, x + 22, y + 3, 24, 0);
					break;
				case 3:
				case 4:
				case 5:
				default:
					canvas.drawnum(0x06, NU, x + 27, y + 28, 40);
					break;
				}
			}
		}
	}

	/**
	 * 要画装备的图标
	 */
	public void drawZhuangbeiicon(short[] splO, int x, int y) {
		canvas.drawUiFrame(0x29, x, y, 20);
		canvas.drawFrame(canvas.iconImages, canvas.iconModules, canvas.iconFrames, canvas.iconAnims[splO[0]][(canvas.frameCounter % (canvas.iconAnims[splO[0]].length >> 1) << 1) + 1], x + 15, y + 26, 20);
		canvas.drawcolorstring(getzhuangbeiname(splO), x + 30 + 2, y + 30, 36, canvas.colorPalette[1][splO[1] + 2], 0xffffff);
	}
}
