package src;

public class GameLogic implements GameData{

		/** 系统托管对象，里面包含了各种要使用的数据 **/
		private GameCanvas canvas;

		/** 游戏用到的各种计数器（如抽奖道具个数，货币） **/
		private int[] counters ={0,0,0};
		/**记录各种原材料个数**/
		short []itemCounts;

		/**记录道具名称**/
		String[][] itemNames;
		/** 天赋配置数据 **/
		short[][][] tianfuData;
		/**技能本身属性配置表**/
		short[][][] dataTable;
		
		private String[][][] taskNames;
		private String [][][] jinengInfo;
		/** 需要图形刷新 **/
		boolean dirty;

		/** 各种级别的弹出提示框 状态   ： 0 提示 1 是否？ 2 * **/
		private byte tipState;
		/**记录当前角色信息**/
		byte currentRole;
		/**是否打开了选择框**/
		private boolean commandOpen;
		byte commandCursor;
		/**记录现在操作的是哪一个命令框**/
		private byte commandId;
		/**记录命令列表**/
		private byte[] commandList;
		/**队伍中存在的人物信息**/
		private byte[] partyRoles;
		/**角色等级**/
		private byte[] roleLevels ;
		/**滚动信息**/
		Scroll scroll;
		short cursorIndex;
		private byte optionIndex;
		byte menuIndex;
		private int elapsedTicks;
		private int animCounter2;
		private byte animStep;
		byte fadeIndex;
		private byte[][] keyboxSlots ;
		private byte drawCount;
		private byte pressIndex;
		private byte drawPos;
		private byte[] dirtyRoles;
		private byte[] collected;
		private short[][] initialItems;
		private short[][] currentPositions;
			
		/**根据传入的人物位置信息返回人物的状态值**/
			public int getplayerusestate(byte playposition, byte rolecontrl) {
				byte you = -1;

				//装备者的罩位置为-1，未开启人和死人都不能为其装备
				if (rolecontrl == -1) {
					you=3;
				} else {
					byte roleType = canvas.roleManager.roleTypes[ rolecontrl];
					if (!canvas.roleManager.isPlayerOpened(rolecontrl)) {
						you=4;
					//如果角色没有死亡
					} else if (!canvas.roleManager.isNoLife(canvas.roleManager.roleAttributes[canvas.roleManager.roleSlots[roleType]])) {
						//如果装备者不是被装备者
						if (!(canvas.roleManager.battlePositions[playposition]== roleType)) {
				        //直到找到是自己，或者找了一圈循环在家装备着的人物。
							for (int i = 0; i < canvas.roleManager.battlePositions.length; i++) {
				        		if (i!=playposition&& canvas.roleManager.battlePositions[i]== roleType) {
				        			you=1;
				        			//这里判断装备者是不是辅助，死了和死是两回事，不能混用,辅助不能为死人装备。
				        			if (playposition==1&&( canvas.roleManager.battlePositions[playposition]==-1 ||canvas.roleManager.battleRoles[playposition].isNoLife()) ) {
				        				you=5;
									}
									break;
				        			
				        		}
				        	}
					    //返回我为自己
						}else {
							you=0;
						}
					} else {
						you=2;
					}
				}
				return you;
			}
	
	

	/** 天赋界面的按键处理 **/
	public void tianfuKeyProcess() {
				// Confirm on the talent page. From the overview it enters the talent grid at
				// talent 0; in the grid it upgrades the talent under the cursor.
				if(Control.IsKeyDown(327712)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							optionIndex=1;
							cursorIndex = 0;
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							elapsedTicks = 0;
							break;
						case 1:
							// Upgrade checks run in this order, each with its own tip: role level
							// at least column 25, prerequisite talent (column 1) at least level
							// column 2, not yet at the max level (column 0), then enough currency
							// for the cost in column 10.
							if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].level>=tianfuData[partyRoles[currentRole]][cursorIndex][25]){
								if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[tianfuData[partyRoles[currentRole]][cursorIndex][1]]>=tianfuData[partyRoles[currentRole]][cursorIndex][2]){
									if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[cursorIndex]!=tianfuData[partyRoles[currentRole]][cursorIndex][0]){
										// The role's currency is counters[k], where k is
										// roleConfigs[type][5]; its item id is 79 + k, which is
										// what addyuanqi and itemNames expect.
										if(counters[canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]]>=tianfuData[partyRoles[currentRole]][cursorIndex][10]){
												addyuanqi((short) (79+canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]), -tianfuData[partyRoles[currentRole]][cursorIndex][10]);
												settianfu(partyRoles[currentRole]);
												// Passing animCounter2 keeps the current delay, so
												// the info bar does not go through its five-frame
												// wait again after an upgrade.
												setTianfuinfo(partyRoles[currentRole], cursorIndex,animCounter2);
										}else{
											settishi("需要"+itemNames[79+canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]][0]+tianfuData[partyRoles[currentRole]][cursorIndex][10] + "。",1);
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
				} else if(Control.IsKeyDown(4100)||Control.IsKeyHold(4100, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							break;
						case 1:
							// Up in the grid leaves for the overview when the cursor is on row 0
							// (column 3); otherwise it jumps to the neighbour stored in column 5.
							// Columns 6, 7 and 8 hold the down, left and right neighbours.
							if(tianfuData[partyRoles[currentRole]][cursorIndex][3]==0){
								optionIndex = 0;
							}else{
								cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][5];
								setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							}
							break;
						}
					}
				} else if(Control.IsKeyDown(8448)||Control.IsKeyHold(8448, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							optionIndex=1;
							cursorIndex = 0;
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							elapsedTicks = 0;
							break;
						case 1:
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][6];
							setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							break;
						}
					}
				}  else if(Control.IsKeyDown(16400)||Control.IsKeyHold(16400, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							// On the overview, left and right cycle through the party and wrap at
							// both ends, resetting the cursor and the scroll offset.
							currentRole = (byte) (--currentRole<0?partyRoles.length-1:currentRole);
							cursorIndex = 0;
							elapsedTicks = 0;

							break;
						case 1:
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][7];
							setTianfuinfo(partyRoles[currentRole], cursorIndex, 0);
							break;
						}
					}
				} else if(Control.IsKeyDown(32832)||Control.IsKeyHold(32832, 10)){
					if(!commandOpen){
						switch (optionIndex) {
						case 0:
							currentRole= (byte) (++currentRole>partyRoles.length-1?0:currentRole);
							cursorIndex = 0;
							elapsedTicks = 0;
							break;
						case 1:
							cursorIndex =  tianfuData[partyRoles[currentRole]][cursorIndex][8];
							setTianfuinfo(partyRoles[currentRole], cursorIndex,0);
							break;
						}
					}
				} else if(Control.IsKeyDown(131072)){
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
						optionIndex = 0;

						break;
					}
				}
		}

	/**
	 * Draws the talent tree for the current party role, with the cost currency, the role head, and
	 * the selection plus info bar in grid mode.
	 */
	public void drawTianfu() {

		canvas.drawUIbackground();

		canvas.drawYes();

		canvas.drawNo();

		// 绘制货币
		canvas.drawUiFrame(22, 120, 0, 20);
		drawyuanqi((short) (79+canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]), 80, 290);
		int key = 92;

		drawRoleHead(canvas.roleManager.roleAttributes, partyRoles[currentRole], key);

		canvas.drawUiFrame(76, 120, 160, 20);
		// Target scroll offset keeps the cursor row within view. Each row is 48 px high and the
		// first two rows need no scrolling. Row 4 gives (4-2)*48 = 96.
		int starty = (tianfuData[partyRoles[currentRole]][cursorIndex][3]-2)*48;
		starty=starty<0?0:starty;
		// elapsedTicks moves 12 px per frame toward the target and is clamped so it never passes
		// it; a 96 px move takes 8 frames.
		if(elapsedTicks<starty){
			elapsedTicks+=12;
			elapsedTicks=elapsedTicks>starty?starty:elapsedTicks;
		}else if(elapsedTicks>starty){
			elapsedTicks-=12;
			elapsedTicks=elapsedTicks<starty?starty:elapsedTicks;
		}

		// The clip is saved here because the grid is drawn inside a narrower clip. It is put back
		// before the arrows and the info bar so those are not cut off.
		int cx=canvas.graphics.getClipX();
		int cy=canvas.graphics.getClipY();
		int cw=canvas.graphics.getClipWidth();
		int ch=canvas.graphics.getClipHeight();
		canvas.graphics.clipRect(36, 100, 230, 189);
		drawSegmentedBar(214, 100,tianfuData[partyRoles[currentRole]][cursorIndex][3], roleLevels[partyRoles[currentRole]], 78, 77, 16760888);
		canvas.drawUiFrame(78+partyRoles[currentRole],41,105-elapsedTicks, 20);
		for(int i=0;i<canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels.length;i++){
			// A talent level of -128 marks a talent this role does not have; it is not drawn.
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i]==-128){
				continue;
			}
			int x=41+ (tianfuData[partyRoles[currentRole]][i][4])*42;
			int y=105+ (tianfuData[partyRoles[currentRole]][i][3])*48-elapsedTicks;
			canvas.drawnum(1, canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i], tianfuData[partyRoles[currentRole]][i][0], x+15, y+35, 33);
			// The lock overlay is drawn when the role level or the prerequisite is not met, or
			// when the talent is not maxed and the currency is short.
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].level<tianfuData[partyRoles[currentRole]][i][25]||canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[tianfuData[partyRoles[currentRole]][i][1]]<tianfuData[partyRoles[currentRole]][i][2]||
					(counters[canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]]<tianfuData[partyRoles[currentRole]][i][10])&&canvas.roleManager.roleAttributes[partyRoles[currentRole]].talentLevels[i]<tianfuData[partyRoles[currentRole]][i][0])
				canvas.drawUIModule(395, x , y, 0, 0);
		}
		switch (optionIndex) {
		case 0:
			canvas.graphics.setClip(cx, cy, cw, ch);
			canvas.drawjiantou(2, 15, 73, 10);
			canvas.drawjiantou(3, 225, 73, 6);
			break;
		case 1:
			drawItemXuankuang(41 + (tianfuData[partyRoles[currentRole]][cursorIndex][4] * 42),
					105 + (tianfuData[partyRoles[currentRole]][cursorIndex][3]) * 48-elapsedTicks);
			canvas.graphics.setClip(cx, cy, cw, ch);

			// 绘制天赋名字信息
			if (animCounter2 < 5) {
				animCounter2++;
			} else {
				canvas.drawARGBRect(0xaa442c28, 0, 238, 240, 60);
				String temp = "$9" + taskNames[partyRoles[currentRole]][cursorIndex][0];
				temp += canvas.roleManager.roleAttributes[partyRoles[currentRole]].level < tianfuData[partyRoles[currentRole]][cursorIndex][25] ? "$7" : "$9";
				temp += "  等级：" + tianfuData[partyRoles[currentRole]][cursorIndex][25] + "$9";
				temp += (counters[canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]] < tianfuData[partyRoles[currentRole]][cursorIndex][10]?"$7":"$9") + "  需要"+itemNames[79+canvas.roleManager.roleConfigs[canvas.roleManager.roleTypes[partyRoles[currentRole]]][5]][0]+"：" + tianfuData[partyRoles[currentRole]][cursorIndex][10] + "$9";
				canvas.drawString(temp, 10, 242, 20, canvas.colorPalette,0,0xffffffff,0xff000000);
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
	 * @param str
	 * @param key
	 * @param index
	 * @param level
	 * @return
	 */
	public String getString(char str, int key, int index, int level) {
		String tempt = "";
		level = level == 0 ? 1 : level;
		switch (str) {
		case 'A':
			tempt += tianfuData[key][index][12];
			break;
		case 'B':
			tempt += tianfuData[key][index][14];
			break;
		case 'C':
			tempt += tianfuData[key][index][15];
			break;
		case 'D':
			tempt += tianfuData[key][index][16] / 10;
			break;

		case 'a':
			tempt += tianfuData[key][index][12] * level;
			break;
		case 'b':
			tempt += tianfuData[key][index][14] * level;

			break;
		case 'c':
			tempt += tianfuData[key][index][15] * level;
			break;
		case 'd':
			tempt += tianfuData[key][index][16] * level / 10;
			break;
		}
		return tempt;
	}

	/**
	 * 设置主角天赋信息
	 * 
	 * @param roleid
	 *            天赋属于的人物
	 * @param tianfuid
	 *            天赋id
	 * @param pstartY
	 *            信息显示前的计数初值
	 */
	public void setTianfuinfo(int roleid, int tianfuid, int pstartY) {
		animCounter2 = pstartY;
		// The current level is read before the text is built. The "next level" part is added only
		// when a level already exists and is below the top level.
		byte nowlevel = canvas.roleManager.roleAttributes[roleid].talentLevels[tianfuid];
		short topLevel = tianfuData[roleid][tianfuid][0];
		scroll.close();
		StringBuffer info = new StringBuffer();

		String tempt = taskNames[roleid][tianfuid][1];

		formatword(info, tempt, roleid, tianfuid, nowlevel);
		// 等级下一级
		if (nowlevel > 0 && nowlevel < topLevel) {
			info.append("|$9下一等级$0|");
			formatword(info, tempt, roleid, tianfuid, nowlevel+1);
		}
		scroll.setscroll(info.toString(), 10, 256, 10, 270, 220, 28, -1, 1, 20);

	}

	/** 把描述中的 #X 占位符替换为对应的天赋数值 **/
	public void formatword(StringBuffer info, String tempt, int roleid, int tianfuid, int nowlevel) {
		int start = 0;
		// Each '#' must be followed by one letter; both characters are replaced by the value from
		// getString. A '#' as the last character makes charAt throw.
		int end = tempt.indexOf('#', 0);
		while (end >= 0) {
			info.append(tempt.substring(start, end));
			char ch = tempt.charAt(end + 1);
			info.append(getString(ch, roleid, tianfuid, nowlevel));
			start = end + 2;
			end = tempt.indexOf('#', start);
		}
		info.append(tempt.substring(start));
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
		// -1 means no skill in this slot; the scroll is closed and nothing is shown.
		if (jinengid == -1) {
			return;
		}
		byte currlevel = 0;
		// Column 0 is the talent that the skill depends on. -1 means the skill is not tied to a
		// talent and its cost uses level 0.
		if (dataTable[roleid][jinengid][0] == -1) {
			currlevel = 0;
		} else {
			currlevel = canvas.roleManager.roleAttributes[roleid].talentLevels[dataTable[roleid][jinengid][0]];
		}
		StringBuffer jinenginfo = new StringBuffer();
		
		
		jinenginfo.append(jinengInfo[roleid][jinengid][1]) ;
		jinenginfo.append( "消耗气力" + canvas.roleManager.getneedfali(dataTable[roleid][jinengid][4], currlevel) + "点。");
		scroll.setscroll(jinenginfo.toString(), 10, 249, 10, 277, 220, 28, -2, 1, 20);
	}

	public void settianfu(int i){
		String str="学会技能";
		boolean igt=false;
		// After the talent is raised, every skill from index 1 whose linked talent now has level
		// above 0 is opened. The tip lists only the newly opened skills and is shown only if there
		// is at least one.
		canvas.roleManager.roleAttributes[i].addtianfulevel(cursorIndex,tianfuData[i][cursorIndex]);
		for(byte j= 1;j<dataTable[i].length;j++){
			if(!canvas.roleManager.roleAttributes[i].isjinengopend((short) j)&&dataTable[i][j][0]>=0&&canvas.roleManager.roleAttributes[i].talentLevels[dataTable[i][j][0]]>0){
				canvas.roleManager.roleAttributes[i].openjineng(j);
				str += "【"+jinengInfo[i][j][0]+ "】";
				igt=true;
			}
		}
		str+= "。";
		if(igt)
			settishi(str,0);
	}
	
	public void addZhuangBei(byte application, short[] zubei) {

		// An id of -1 in the first element means no equipment, so nothing is added.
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

	public void addyuanqi(short twoItemType, int number) {

		// Item ids start at 79, so ids 79 to 81 map to counters 0 to 2. The total is clamped to
		// 0..99999999, and stat id item+5 is updated with the clamped value.
		int item = twoItemType - 79;
		counters[item] += number;
		counters[item] = counters[item] < 0 ? 0 : counters[item];
		counters[item] = counters[item] > 99999999 ? 99999999 : counters[item];
		checktongji((byte)(item+5), counters[item]);
	}

	public void drawyuanqi(int y) {
		for(int i=0;i<counters.length;i++){
			drawItemicon(i+79, -1, 10+i*70, y, false);
			canvas. drawnum(6,counters[i], 10+i*70 +28, y+24, 36);
		}
	}
	public void drawyuanqi(short itemid,int x,int y) {
		drawItemicon(itemid, -1, x, y, false);
		canvas. drawnum(6,counters[itemid-79], x +28, y+24, 36);
	}


	public void jinengKeyProcess() {
		// The index is kept so a move onto an empty slot (-1) can be undone.
		byte temptindex = fadeIndex;

		// While the command box is open, the keys drive that box only and return early. Confirm
		// binds the selected skill to the key at commandCursor.
		if(Control.IsKeyDown(327712)){

			if(commandOpen){
				switch (commandId) {
				case 0:
					//声明绑定
					canvas.roleManager.roleAttributes[partyRoles[currentRole]].setkeybox(commandCursor, keyboxSlots[partyRoles[currentRole]][fadeIndex]);
					closeCommand();
					break;
				}
				return;
			}
			switch (animStep ) {
			case 0:
				if(keyboxSlots[partyRoles[currentRole]][0]>=0){
					animStep = 1;
					fadeIndex = 0;

					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][fadeIndex]);
				}
				break;

			case 1:
				if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].isjinengopend((short) keyboxSlots[partyRoles[currentRole]][fadeIndex])){
					setCommand(0, 6);
				}else{
					settishi("技能未学会。",0);
				}
				break;
			}
		}else if(Control.IsKeyDown(4100)||Control.IsKeyHold(4100, 10)){

			if(commandOpen){

				switch (commandId) {
				case 0:
					commandCursor=(byte) (--commandCursor<0?commandList.length-1:commandCursor);
					break;
				}
				return;
			}
			switch (animStep) {
			case 0:
				break;
			case 1:
				// The skill slots form a two-column grid, with index i at column i%2 and row i/2.
				// Up moves back one row (-2); from row 0 it returns to the role overview.
				if(fadeIndex / 2  == 0){
					animStep = 0;
				}
				else{
					fadeIndex -= 2;
				}
				setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][fadeIndex]);
				break;
			}
		}else if(Control.IsKeyDown(8448)||Control.IsKeyHold(8448, 10)){

			if(commandOpen){

				switch (commandId) {
				case 0:
					commandCursor=(byte) (++commandCursor>commandList.length-1?0:commandCursor);
					break;
				}
				return;
			}
			switch (animStep) {
			case 0:
				if(keyboxSlots[partyRoles[currentRole]][0]>=0){
					animStep = 1;
					fadeIndex = 0;
				}else{
					return;
				}
				break;
			case 1:
				// Down moves forward one row only if that index exists in the slot list; otherwise
				// the index stays where it is.
				fadeIndex =(byte) (fadeIndex+ 2 > keyboxSlots[partyRoles[currentRole]].length-1?fadeIndex:fadeIndex+2);
				if(keyboxSlots[partyRoles[currentRole]][fadeIndex]==-1){
					fadeIndex=temptindex;
				}
				break;
			default:
				return;
			}
			setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][fadeIndex]);

		}
		else if(Control.IsKeyDown(16400)||Control.IsKeyHold(16400, 10)){

			switch (animStep ) {
			case 0:
				currentRole=(byte) (--currentRole<0?partyRoles.length-1:currentRole);
				cursorIndex = 0;

				break;
			case 1:
				if(!commandOpen ){
					if(fadeIndex%2 >0){
						fadeIndex--;
					}
					else{
						// Left from the left column jumps to the right column of the same row:
						// index 4 gives 5. Right does the reverse, so both wrap inside the row.
						fadeIndex =(byte) ((fadeIndex/2<<1)+2-1);
					}
					if(keyboxSlots[partyRoles[currentRole]][fadeIndex]==-1){
						fadeIndex=temptindex;
					}
					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][fadeIndex]);
				}
				break;
			}

		} else if(Control.IsKeyDown(32832)||Control.IsKeyHold(32832, 10)){

			switch (animStep ) {
			case 0:
				currentRole= (byte) (++currentRole>partyRoles.length-1?0:currentRole);
				cursorIndex = 0;

				break;
			case 1:
				if(!commandOpen ){
					if(fadeIndex%2 <=0){
						fadeIndex++;
					}
					else{
						fadeIndex =(byte) (fadeIndex/2 << 1);
					}
					if(keyboxSlots[partyRoles[currentRole]][fadeIndex]==-1){
						fadeIndex=temptindex;
					}
					setJinenginfo(partyRoles[currentRole], keyboxSlots[partyRoles[currentRole]][fadeIndex]);
				}
				break;
			}
		}
		else if(Control.IsKeyDown(131072)){
			if(commandOpen){

				switch (commandId) {
				case 0:
					closeCommand();
					break;
				}
				return;
			}
			switch (animStep ) {
			case 0:
				changeUi(14);
				break;
			case 1:
				animStep = 0;
				break;
			}
		}
	}

	public void drawjineng() {
		canvas.drawUIbackground();
		canvas.drawUiFrame(2, 120, 307, 20);
		canvas.drawYes();
		canvas.drawNo();
		canvas.drawUiFrame(135, 120, 0, 20);
		int key=92;
		drawRoleHead(canvas.roleManager.roleAttributes,partyRoles[currentRole], key);

		canvas.drawUiFrame(76, 120, 160, 20);

		int x = 0,y = 0;
		for(byte i = 0;i<keyboxSlots[partyRoles[currentRole]].length;i++){
			if(keyboxSlots[partyRoles[currentRole]][i]>=0){
				x=30+(i%2)*100;
				y=110+(i/2)*40;
				drawjinengicon(dataTable[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][i]][3],x,y,0,0);
				if(!canvas.roleManager.roleAttributes[partyRoles[currentRole]].isjinengopend((short) keyboxSlots[partyRoles[currentRole]][i])){
					canvas.drawUIModule(395, x, y,0,0);
				}
				canvas.drawString(jinengInfo[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][i]][0],
						x+40,y+10,20,0xffffff);
			}
		}

		for(int i=0;i<canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox.length;i++){
			// keyBox holds 1-based slot numbers; -128 means the key is unbound. The key badge is
			// drawn at the grid position of that slot.
			if(canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]==-128){
				continue;
			}
			x=30+((canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]-1)%2)*100;
			y=110+((canvas.roleManager.roleAttributes[partyRoles[currentRole]].keyBox[i]-1)/2)*40;

			drawjinegKey(i, x+28, y+28,40);

		}
		switch(animStep){
		case 0:
			canvas.drawjiantou(2, 15, 73, 10);
			canvas.drawjiantou(3, 225, 73, 6);
			break;
		case 1:
			x=30+(fadeIndex%2)*100;
			y=110+(fadeIndex/2)*40;
			drawItemXuankuang(x, y);
			if(keyboxSlots[partyRoles[currentRole]][fadeIndex]>=0){
			canvas.drawARGBRect(0xaa442c28, 0, 230, 240, 55);
			canvas.drawString(jinengInfo[partyRoles[currentRole]][keyboxSlots[partyRoles[currentRole]][fadeIndex]][0], 10, 235, 20, 0xffffff);
			scroll.drawscroll(canvas.colorPalette);
			}


			break;
		}

		// x and y are the last position computed above, so the command box opens next to the
		// selected slot.
		drawCommand(x+15, y+30);

	}
	public void drawjinengicon(int type,int x,int y,int progross,int total){//30 30
		canvas.drawUiFrame(41, x, y, 20);
		canvas.drawUiFrame(type, x, y, 20);

		if(progross>0){
			// Overlay height out of the 30 px icon, computed in percent first: 1 of 3 gives
			// 33*30/100 = 9 px. The clip is then reset to the whole 240x320 screen.
			int ch=progross*100/total*30/100;
			canvas.graphics.setClip(x, y+30-ch, 30, ch);
			canvas.drawUIModule(395, x, y,0,0);
			canvas.graphics.setClip(0,0,240,320);
		}
	}
	/**
	 * Keeps a reference to the given array, not a copy, and resets the draw count, press index,
	 * positions and collected flags for a new draw.
	 */
	public void setchoujiangitemlist(byte [] item){
		dirtyRoles=item;
		drawCount=0;
		for(int i=0;i<initialItems.length;i++){
			for(int j=0;j<initialItems[i].length;j++){
				currentPositions[i][j]=initialItems[i][j];
			}
		}
		for(int i=0;i<collected.length;i++){
			collected[i]=0;
		}
		pressIndex=0;
	}
	/** 洗牌：随机交换100次打乱抽奖列表 **/
	public void xipai(){
		// 100 random pair swaps; a pair may repeat an index, so some swaps change nothing. The
		// item at drawPos is shown afterwards.
		for(int i=0;i<100;i++){
			int ran1=Util.getARandomInt(dirtyRoles.length);
			int ran2=Util.getARandomInt(dirtyRoles.length);
			byte temp=dirtyRoles[ran1];
			dirtyRoles[ran1]=dirtyRoles[ran2];
			dirtyRoles[ran2]=temp;
		}
		showItemInfoById((short)dirtyRoles[drawPos]);
	}		
			
			
}
