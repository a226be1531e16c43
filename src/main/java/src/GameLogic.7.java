package src;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class GameLogic implements GameData
{
	private GameCanvas canvas;
	Scroll scroll;
	private int achieveDoneMask = 0;
	private int achieveRewardMask = 0;
	short[] idTable;
	final byte[] itemTypes;
	private byte[] itemRanks;
	private byte pendingState;
	byte subState;
	String[][] itemNames;
	short[][][] iconData;
	short[][] npcTable;
	String[][] npcNames;
	boolean active;
	private String[][] hintTable;
	private byte[] currentMissionSteps;
	private String currentName;

	public void loadRolePos(int idx) 
	{
		byte	buf[];

		buf = canvas.getRecord(idx, 5);
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		try
		{
			//加载主角信息
			for(int i=0;i<canvas.party.heroes.length;i++)
			{
				// The read order below is the record layout, so it must match the writer field for
				// field. Adding, removing or reordering any read shifts every later field.
				canvas.party.heroes[i].x = dis.readShort();
				canvas.party.heroes[i].y = dis.readShort();
				canvas.party.heroes[i].direction = dis.readByte();
				canvas.party.heroes[i].status = dis.readByte();
				canvas.party.heroes[i].action = dis.readByte();
			}
			//加载伙伴信息
			for(int i=0;i<canvas.party.partners.length;i++)
			{
				// Only the status byte is stored for every partner. The remaining partner fields
				// follow only when status is 1, so other status values take up a single byte.
				canvas.party.partners[i].status = dis.readByte(); 
				if ( canvas.party.partners[i].status == 1 )
				{
					canvas.party.partners[i].kind = dis.readByte();
					canvas.party.partners[i].x = dis.readShort();
					canvas.party.partners[i].y = dis.readShort();
					canvas.party.partners[i].direction = dis.readByte();
					canvas.party.partners[i].action = dis.readByte();
					// Tile coordinates are stored as single signed bytes, so only -128..127
					// survive a reload.
					canvas.party.partners[i].tileX = (short)dis.readByte();
					canvas.party.partners[i].tileY = (short)dis.readByte();
					canvas.party.partners[i].homeX = dis.readShort();
					canvas.party.partners[i].homeY = dis.readShort();
					canvas.party.partners[i].attrState = dis.readByte();
				
					// Partners of kind 20..22 are placed back at their home position instead of
					// the saved one.
					if ( canvas.party.partners[i].kind >= 20 && canvas.party.partners[i].kind <= 22 )
					{
						canvas.party.partners[i].x = canvas.party.partners[i].homeX;
						canvas.party.partners[i].y = canvas.party.partners[i].homeY;
					}
				
					// 读取hero属性
					if ( canvas.party.partners[i].attrState == 1 )
					{
						RoleAttribute attr = new RoleAttribute();
						for(int j=0;j<2;j++)
						{
							attr.maxHp[j] = dis.readInt();
							attr.maxMp[j] = dis.readInt();
							attr.maxAttack[j] = dis.readInt();
							attr.maxDefense[j] = dis.readInt();
							attr.maxAgility[j] = dis.readInt();
							attr.maxLuck[j] = dis.readInt();
							attr.maxExp[j] = dis.readInt();
						}
						attr.hp[0] = dis.readInt();
						attr.mp[0] = dis.readInt();
						attr.attack[0] = dis.readInt();
						attr.defense[0] = dis.readInt();
						attr.agility[0] = dis.readInt();
						attr.luck[0] = dis.readInt();
						attr.exp[0] = dis.readInt();
						attr.level = dis.readShort();
						attr.job = dis.readByte();
						canvas.party.partners[i].attribute = attr;
						// A partner saved with hp at 0 or below is brought back with 1 hp.
						if ( canvas.party.partners[i].attribute.hp[0] <= 0 )
							canvas.party.partners[i].attribute.hp[0] = 1;
					}
				}
			}
			// Party-wide fields follow all the partner blocks, so they depend on the partner reads
			// above consuming exactly the right number of bytes.
			canvas.party.money = dis.readInt();
			canvas.party.score = dis.readInt();
			canvas.party.mapId = dis.readByte();
			canvas.party.chapter = dis.readByte();
			canvas.party.difficulty = dis.readByte();
			canvas.party.leader = dis.readByte();
			canvas.party.formation = dis.readByte();

			// The slot counts come from the current array lengths, so they must equal the lengths
			// the record was written with.
			for(int i=0;i<canvas.party.equipSlots.length;i++)
				canvas.party.equipSlots[i] = dis.readShort();
			for(int i=0;i<canvas.party.itemSlots.length;i++)
				canvas.party.itemSlots[i] = dis.readShort();
			for(int i=0;i<canvas.party.skillSlots.length;i++)
				canvas.party.skillSlots[i] = dis.readShort();

			canvas.party.eventLocked = dis.readBoolean();
			canvas.party.autoSave = dis.readBoolean();
			canvas.party.eventId = dis.readShort();
			canvas.party.eventStep = dis.readByte();

			// Any read failure lands in the catch below. Fields read before the failure keep their
			// new values and the rest keep their old ones, and the streams are not closed on that
			// path.
			dis.close();
			bais.close();
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	//包位是否充足，给任务用

	public boolean checkbox()
	{
		// Returns false as soon as any one of the four boxes is exactly full, so a quest is
		// refused even if its reward would go to a different box.
		if (weaponBoxCount == weaponBoxMax)
		{
			return false;
		}
		if (armorBoxCount == armorBoxMax)
		{
			return false;
		}
		if (accessoryBoxCount == accessoryBoxMax)
		{
			return false;
		}
		if (itemBoxCount == itemBoxMax)
		{
			return false;
		}
		return true;
	}

	private byte weaponBoxMax = 28;
	private byte armorBoxMax = 28;
	private byte accessoryBoxMax = 28;
	private byte itemBoxMax = 28;
	private byte weaponBoxCount, armorBoxCount, accessoryBoxCount, itemBoxCount;

	/**
	 * The reward is a flat list of (item id, count) byte pairs, so its length is expected to be
	 * even. A null reward needs no room. currentName is cleared first and holds the message for
	 * the first box that is short of space.
	 */
	public boolean checkbox(byte[] reward)
	{
		currentName = "";
		if (reward == null)
		{
			return true;
		}
		
		for (int i = 0; i < reward.length; i += 2)
		{
			switch (itemTypes[reward[i]])
			{
			default:
				break;
			case 0:
				if (!checkWeaponbox(reward[i+1]))
				{
					currentName = "武器包位不足";
					return false;
				}
				break;
			case 1:
				if (!checkFangjubox(reward[i+1]))
				{
					currentName = "防具包位不足";
					return false;
				}
				break;
			case 2:
				if (!checkShipinbox(reward[i+1]))
				{
					currentName = "饰品包位不足";
					return false;
				}
				break;
			case 3:
			// Types 3, 4 and 5 all go into the shared item box. Other types need no box check.
			case 4:
			case 5:
				if (!checkItembox(reward[i], reward[i+1]))
				{
					currentName = "道具包位不足";
					return false;
				}
				break;
			}
		}

		return true;
	}

	private short keyIconId;
	private int expValue, keyY;
	private byte planTipTimer, planType, planIndex;
	private String hintText;

	private byte statCursor, statPage;
	private int[] damageOffsets;
	private String[][] achieveNames;

	private boolean achieveNewFlag;
	private byte achieveId;
	private byte achieveSlotA, achieveSlotB;
	private int[] achieveTargets;

	public void getreward(byte[] reward)
	{
		if (reward == null)
		{
			return;
		}
		
		// Each (id, count) pair is added in turn, after checkbox has already cleared the whole
		// list.
		for (int i = 0; i < reward.length; i += 2)
		{
			addtobox((short)reward[i], (short)reward[i+1]);
		}
	}

	public void missionfinishedKeyProcess()
	{
		if (Control.IsKeyDown(327712))
		{
			// The reward is granted and the mission posted only if every pair fits. In either case
			// the screen returns to state 3.
			if (checkbox(currentMissionSteps))
			{
				getreward(currentMissionSteps);
				postmission();
			}
			else
			{
				settishi("包位不足，无法提交任务，请清理包位。", 0);
			}
			canvas.changeGameState(3);
		}
		else if (Control.IsKeyDown(131072))
		{
			canvas.changeGameState(3);
		}
	}

	public void drawmissionfinished()
	{
		canvas.drawUIbackground();
		canvas.drawYes();
		canvas.drawNo();
		drawcurrentreward("任务奖励");
	}

	public void	drawcurrentreward(String s)
	{
		canvas.drawcolorstring(s, 120, 50, 17, 0xffffff, 0);
		if (currentMissionSteps == null)
			return;
		for (int i = 0; i < currentMissionSteps.length; i+= 2)
		{
			switch (itemTypes[currentMissionSteps[i]])
			{
			// Type 8 entries take their icon from npcTable, with row id minus 82, so those ids
			// must be 82 or higher. Name colour uses rank + 2 as the column in colour row 1.
			case 8:
				drawjinengicon(npcTable[currentMissionSteps[i]-82][0], 50, 74, 0, 0);
				canvas.drawcolorstring(itemNames[currentMissionSteps[i]][0], 90, 84, 20,canvas.colorTable[1][itemRanks[currentMissionSteps[i]] + 2], 0xffffff);
				break;
			default:
				drawItemicon(currentMissionSteps[i], -1, 50, 74, true);
				canvas.drawcolorstring(itemNames[currentMissionSteps[i]][0]+"x" + currentMissionSteps[i+1], 90, 84, 20,canvas.colorTable[1][itemRanks[currentMissionSteps[i]] + 2], 0xffffff);
				break;
			}
		}
	}

	public void setKeyPos(boolean s, int x, int y, int keycode)
	{
		// The request is only latched here. showKey copies it into isBusy and clears it, so the
		// key stays drawn only while setKeyPos keeps being called with true between showKey calls.
		isPaused = s;
		if (isPaused)
		{
			expValue = x;
			keyY = y;
			switch (keycode)
			{
			case 32:
				keyIconId = 176;
				break;
			}
		}
	}

	private boolean isBusy, isPaused;

	public void showKey()
	{
		isBusy = isPaused;
		isPaused = false;
	}

	public void drawKey()
	{
		if (isBusy)
		{
			// Subtracting frameCount % 2 bobs the icon up by one pixel on every other frame.
			canvas.drawUiFrame(keyIconId,expValue ,keyY -  canvas.frameCount % 2, 20);
		}
	}


	public void drawKey(int x, int y)
	{
		
			// Alternates frames 176 and 177, switching every 2 frames.
			canvas.drawUiFrame(176 +  (canvas.frameCount / 2 % 2),x ,y , 20);
		
	}

	public void showMissionPlan(int mainorside, byte missionID)
	{
		// The tip stays up for 100 calls of drawMissionPlan.
		planTipTimer = 100;
		planType = (byte)mainorside;
		planIndex = missionID;
		String s = "";
		switch (planType)
		{
		default:
			break;
		case 0:
			switch (mainMissionState)
			{
			default:
				break;
			case 1:
				// Column 4 selects the goal kind: 1 counts an npc and 2 counts an item. Column 5
				// is the target id and column 6 the required count, giving text such as "name
				// 3/5".
				switch (mainMissionData[planIndex][4])
				{
				default:
					break;
				case 1:
					s = npcNames[mainMissionData[planIndex][5]][0] + " " + mainMissionProgress + "/" + mainMissionData[planIndex][6];
					break;
				case 2:
					s = itemNames[mainMissionData[planIndex][5]][0] + " " + mainMissionProgress + "/" + mainMissionData[planIndex][6];
					break;
				}
				break;
			case 2:
				s = itemDescriptions[planIndex][0] + "完成";
				break;
			}
			break;
		case 1:
			// -1 marks an empty side slot. The timer is zeroed so nothing is shown.
			if(activeMissions[planIndex] == -1)
			{
				planTipTimer = 0;
				break;
			}
			switch (missionFlags[activeMissions[planIndex]])
			{
			default:
				break;
			case 1:
				switch (equipStates[activeMissions[planIndex]][4])
				{
				default:
					break;
				case 1:
					s = npcNames[equipStates[activeMissions[planIndex]][5]][0] + " " + missionProgress[planIndex] + "/" + equipStates[activeMissions[planIndex]][6];
					break;
				case 2:
					s = itemNames[equipStates[activeMissions[planIndex]][5]][0] + " " + missionProgress[planIndex] + "/" + equipStates[activeMissions[planIndex]][6];
					break;
				}
				break;
			case 2:
				s = sideMissionInfo[activeMissions[planIndex]][0] + "完成";
				break;
			}
			break;
		}
		hintText = s;
	}

	public void drawMissionPlan()
	{
		if (planTipTimer <= 0)
			return;
		planTipTimer--;
		canvas.drawcolorstring(hintText, 5, 65, 20,0xffe45b, 0x16403a);
	}

	

	private byte bannerOffset, acceptState, menuCursor, closeFlag;
	private String[][] itemDescriptions, sideMissionInfo;
	byte[][] mainMissionData;
	private byte[][] equipStates;
	byte currentStage;
	private byte[] activeMissions;
	byte mainMissionState;
	byte[] missionFlags;
	private byte mainMissionProgress;
	private byte[] missionProgress;
	private int missionCount;
	private byte bagType;
	private String[] commandLabels = {"查看奖励", "放弃任务"};
	private boolean commandOpen;
	byte commandCursor;
	private byte commandId;
	private byte[] commandList;

	public void acceptMissionKeyProcess()
	{
		if (Control.IsKeyDown(327712))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						switch (commandCursor)
						{
						default:
							break;
						case 0:
							acceptState = 1;
							break;
						case 1:
							setmission();
							commandOpen = false;
							break;
						}
						break;
					}
					return;
				}
				setCommand(0, 7);
				break;
			}
		}
		else if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandCursor--;
						// The cursor is clamped to the first entry instead of wrapping.
						commandCursor = commandCursor < 0 ? 0 : commandCursor;
						break;
					}
				}
				break;
			}
		}
		else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandCursor++;
						// Clamped to the last label when it runs past the list length.
						commandCursor = commandCursor > commandList.length - 1 ? (byte)(commandLabels.length - 1) : commandCursor;
						break;
					}
				}
				break;
			}
		}
		else if (Control.IsKeyDown(131072))
		{
			switch (acceptState)
			{
			default:
				break;
			case 0:
				if (commandOpen)
				{
					switch (commandId)
					{
					default:
						break;
					case 0:
						commandOpen = false;
						break;
					}
					return;
				}
				canvas.changeGameState(canvas.lastState);
				break;
			case 1:
				acceptState = 0;
				break;
			}
		}
	}

	public void drawAcceptMission()
	{
		switch (acceptState)
		{
		default:
			break;
		case 0:
			canvas.drawUIbackground();
			canvas.drawYes();
			canvas.drawNo();
			canvas.drawUiFrame(2, 120, 307, 20);
			canvas.drawUiFrame(25, 120, 0, 20);
			canvas.drawUiFrame(138, 120, 160, 20);
			canvas.drawUIModule(178 + bannerOffset, 65, 36, 17, 0);
			canvas.drawUIModule(179 - bannerOffset, 175, 36, 17, 0);
			canvas.drawString("主线任务", 65, 37, 17, 0xffffff);
			canvas.drawString("支线任务", 175, 37, 17, 0xffffff);
			for (int i = 0; i < 5; i++)
			{
				// Five rows, 20 pixels apart. Frame 137 marks the selected row.
				canvas.drawUiFrame(136+((menuCursor == i)? 1:0), 120, 63 + i * 20, 20);
				if (i + closeFlag == 0)
				{
					canvas.drawString(sideMissionInfo[bagType][0], 120, 63 + i * 20, 17, 0x703a2f);
				}				
			}
			// The bar is given at least 5 positions even when there are fewer missions.
			drawSegmentedBar(10, 70, menuCursor + closeFlag, missionCount < 5 ? 5 : missionCount, 66, 45, 0x2b1b1a);
			scroll.drawscroll();
			drawCommand(120, 63 + menuCursor * 20);
			break;
		case 1:
			canvas.drawUIbackground();
			canvas.drawNo();
			drawcurrentreward("任务奖励");
			break;
		}
	}

	public void gameTimeProcess()
	{
		// A cascade of counters: every 10 calls add one to bonusZ, 60 of those add one to bonusY,
		// and 60 of those add one to bonusX. So 36000 calls make one bonusX step. bonusX stops at
		// 999, and the chest refresh runs on every bonusX step.
		menuState++;
		if (menuState != 10)
			return;
		menuState = 0;
		bonusZ++;
		if (bonusZ != 60)
			return;
		bonusZ = 0;
		bonusY++;
		if (bonusY != 60)
			return;
		bonusY = 0;
		bonusX++;
		bonusX = bonusX > 999 ? 999 : bonusX;
		canvas.scene.flushChest();
	}

	private byte menuState;
	private short bonusX, bonusY, bonusZ;
	private int[] counters2;

	private void showStatEntry(int index)
	{
		scroll.close();
		StringBuffer scrollerInfo = new StringBuffer("$1");
		scrollerInfo.append(hintTable[index][1]);
		scroll.setscroll(scrollerInfo.toString(), 25, 200, 25, 242, 188, 74, -2, 1, 20);
	}

	public void checktongji(byte type, int value)
	{
		switch (type)
		{
		default:
			break;
		case 0:
			break;
		case 3:
		case 4:
			if (!isMenuOpened(0))
				return;
			// Types 3 and 4 count only while menu 0 is open, and they are capped at 100,000,000.
			counters2[type] += value;
			counters2[type] = counters2[type] > 100000000 ? 100000000 : counters2[type];
			break;
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
		case 16:
			counters2[type] += value;
			break;
		case 5:
		case 6:
		case 7:
			// Types 5 to 7 keep the highest value seen. A larger value falls through to the plain
			// store below, a smaller or equal one is ignored.
			if (value <= counters2[type])
				return;
		case 12:
		case 13:
		case 14:
		case 15:
			// Types 12 to 15 are overwritten with the latest value.
			counters2[type] = value;
			break;
		}
	}

	public void checktongji_level(byte id, int level)
	{
		switch (id)
		{
		default:
			break;
		case 0:
			canvas.logic.checktongji((byte)12, level);
			break;
		case 1:
			canvas.logic.checktongji((byte)13, level);
			break;
		case 2:
			canvas.logic.checktongji((byte)14, level);
			break;
		case 3:
			canvas.logic.checktongji((byte)15, level);
			break;
		}
	}

	public void checktongji_weapon(short[] weapon)
	{
		switch (getwuqiusername(weapon))
		{
		default:
			break;
		case 0:
			checktongji((byte)8, 1);
			break;
		case 1:
			checktongji((byte)9, 1);
			break;
		case 2:
			checktongji((byte)10, 1);
			break;
		case 3:
			checktongji((byte)11, 1);
			break;
		}
	}

	public void tongjiKeyProcess()
	{
		if (Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
		{
			if (statCursor > 0)
				statCursor--;
			else{
				statPage--;
				if(statPage < 0){
					// Eight rows are visible, and statPage is the index of the top row. Going up
					// from row 0 of page 0 wraps to the last eight entries, so hintTable needs at
					// least 8 entries.
					statPage = (byte)(hintTable.length - 8);
					statCursor = 7;
				}
			}
			showStatEntry(statCursor + statPage);
		}
		else if (Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
		{
			if (statCursor < 7)
				statCursor++;
			else{
				statPage++;
				// Going down past the last full window wraps to the first entry.
				if(statPage > hintTable.length-8){
					statPage = 0;
					statCursor = 0;
				}
			}
			showStatEntry(statCursor + statPage);
		}
		else if (Control.IsKeyDown(131072))
		{
			pendingState = 19;
		}
	}

	public void drawTongji()
	{
		canvas.drawUIbackground();
		canvas.drawNo();
		canvas.drawUiFrame(202, 120, 0, 20);
		canvas.drawUiFrame(43, 120, 160, 20);
		// Rows are 16 pixels apart, starting at y 40.
		canvas.drawUiFrame(206, 120, 40 + (statCursor << 4), 20);
		for (int i = 0; i < 8; i++)
		{
			canvas.drawcolorstring(hintTable[statPage + i][0], 40, 40 + (i << 4), 20, 0xffffff, 0);
			switch (statPage + i)
			{
			default:
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				canvas.drawcolorstring(counters2[statPage + i] + "", 200, 40 + (i << 4), 24, 0xffffff, 0);
				break;
			case 1:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				canvas.drawcolorstring(counters2[statPage +i] + "/" + damageOffsets[statPage + i], 200, 40 + (i << 4), 24, 0xffffff, 0);
				break;
			case 0:
				// Shows bonusX:bonusY:bonusZ with each field zero-padded to two digits, for
				// example 5, 3, 9 becomes 05:03:09.
				String time = "";
				if (bonusX < 10)
					time += "0";
				time += bonusX;
				time += ":";
				if (bonusY < 10)
					time += "0";
				time += bonusY;
				time += ":";
				if (bonusZ < 10)
					time += "0";
				time += bonusZ;
				canvas.drawcolorstring(time, 200, 40 + (i << 4), 24, 0xffffff, 0);
				break;
			}
		}
		drawSegmentedBar(13, 30, statCursor + statPage, hintTable.length, 126, 69, 0x2b1b1a);
		scroll.drawscroll();
	}

	public boolean ischengjiudacheng(int id)
	{
		// One bit per achievement in an int. Java uses only the low 5 bits of the shift count, so
		// ids 32 and up would share bits with 0..31.
		if ((achieveDoneMask & (1 << id)) != 0)
			return true;
		return false;
	}

	public boolean ischengjiujiangli(int id)
	{
		if ((achieveRewardMask & (1 << id)) != 0)
			return true;
		return false;
	}

	public void lingqujiangli(int id)
	{
		achieveRewardMask |= (1 << id);
	}

	public void chengjiudacheng(byte id)
	{
		// Setting achieveNewFlag stops chengjiuProcess from checking again until the flag is
		// cleared.
		achieveDoneMask |= (1 << id);
		achieveId = id;
		achieveNewFlag = true;
		achieveSlotA = 0;
		achieveSlotB = 0;
		canvas.addjifen();
	}

	private void showAchievementDetail(int index)
	{
		scroll.close();
		StringBuffer scrollerInfo = new StringBuffer("$1");
		scrollerInfo.append(achieveNames[index][1]);
		scroll.setscroll(scrollerInfo.toString(), 25, 200, 25, 242, 188, 74, -2, 1, 20);
	}

	/**
	 * At most one achievement is granted per call. The loop stops as soon as one is newly reached.
	 */
	public void chengjiuProcess(){//检查各成就是否达成
		if (achieveNewFlag)
		{
			return;
		}
		if (!isMenuOpened(0))
		{
			return;
		}

		for (byte i = 0; i < achieveNames.length; i++)
		{
			if ( !ischengjiudacheng(i))
			{
				switch (i)
				{
				default:
					break;
				case 0:
				case 1:
				case 2:
				case 3:
					if (counters2[3] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 4:
				case 5:
				case 6:
					if (counters2[4] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 7:
				case 8:
				case 9:
					if (counters2[2] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 10:
					if (counters2[5] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 11:
					if (counters2[6] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 12:
					if (counters2[7] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 13:
				case 14:
				case 15:
				case 16:
					// Ids 13 to 16 compare against bonusX, the slowest play-time counter.
					if (bonusX >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 17:
					if (canvas.party.iszhaohuanOpend(0))
						chengjiudacheng(i);
					break;
				case 18:
					if (canvas.party.iszhaohuanOpend(1))
						chengjiudacheng(i);
					break;
				case 19:
					if (canvas.party.iszhaohuanOpend(2))
						chengjiudacheng(i);
					break;
				case 20:
					// Ids 20 and 30 need an exact match, not a threshold.
					if (canvas.party.chapter == achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 21:
					if (counters2[8] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 22:
					if (counters2[9] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 23:
					if (counters2[10] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 24:
					if (counters2[11] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 25:
					if (counters2[12] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 26:
					if (counters2[13] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 27:
					if (counters2[14] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 28:
					if (counters2[15] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 29:
					if (counters2[1] >= achieveTargets[i])
						chengjiudacheng(i);
					break;
				case 30:
					if (currentStage == achieveTargets[i])
						chengjiudacheng(i);
					break;
				}
			}
			if (achieveNewFlag)
				break;
		}
	}
}
