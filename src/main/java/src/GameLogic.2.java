package src;

public class GameLogic
	implements GameData
{

	private GameCanvas canvas;
        Scroll scroll;
	/**
	 * The three purchase currency balances are indexed by currency item id minus 79.
	 */
	private int counters[] = {
		0, 0, 0
	};
	private short mainMenuIcons[] = {
	    178, 197, 222, 223, 179, 180, 181, 182
	};
	private short equipIconIds[] = {
		5, 6, 7, 8, 172, 12, 173
	};
	private short mapMenuIcons[] = {
	    198, 199, 200
	};
	short itemCounts[];
	final byte itemTypes[];
	private byte itemRanks[];
	private byte pendingState;
	byte  listCursor2;
        private byte itemGroup;
	private byte mainCursor;
        byte subState;
        private int[] mainOptions;
        private byte cursorCol;
        private byte itemIndex;
	private int itemListCount;
        private short displayList[][];
	byte bagFullState;
        String[][] itemNames;
        private int[][] costTable;
	private short[][] attrBonus;
        short[][][] tianfuData;
        short[][][] dataTable;
        short[][] combineSkills;
	String[][] combineNames;
	String[][] npcNames;
	private byte buyMultiplier;
        boolean dirty;
	byte [][] mainMissionData;
	private byte tipState;
        private String[] attrNames;
        private boolean commandOpen;
        private byte commandId;
        byte filterType;
        short cursorIndex;
        private String[] attrNamesAlt;

	public void UiKeyProcess()
	{
		// All menu input is ignored while a map event is running and has locked input.
		if(canvas.mapManager.eventActive && canvas.mapManager.eventLocksInput)
		{
			return;
		}
		switch(pendingState)
		{
		case 0: // '\0'
			switch(subState)
			{
			case 0: // '\0'
				if(Control.IsKeyDown(0x50020))
				{
					// While a confirm box is open, the confirm key only resolves it. The menu
					// entry under the cursor is not triggered.
					if(commandOpen)
					{
						switch(commandId)
						{
						case 3: // '\003'
							closeCommand();
							canvas.loadGameState(1, 0, 10);
							break;

						default:
							break;
						}
						break;
					}
					// The cursor picks an index into mainOptions, not an action directly, so the
					// action is whatever option id is stored at that slot.
					switch(mainOptions[mainCursor])
					{
					case 0: // '\0'
						if(canvas.mapManager.mapId == 86)
						{
							settishi("\u6B64\u5904\u4E0D\u80FD\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						if(isMenuOpened(1) && canvas.sms.isyanzheng())
						{
							canvas.sms.changeSmsstate(0);
						} else
						{
							settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						}
						break;

					case 2: // '\002'
						canvas.scroll.updateScroll();
						break;

					case 1: // '\001'
						if(isMenuOpened(2))
						{
							changeUi(16);
							break;
						}
						settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						break;
					case 3: // '\003'
						canvas.initQQForum();
						try
						{
							// Any exception from the message box start is swallowed, so a failure
							// here leaves the game state set by initQQForum.
							GameCanvas.mBox.startMBox(1, 10);
						}
						catch(Exception exception) { }
						break;

					case 4: // '\004'
						canvas.changeGameState(canvas.lastGameState);
						break;

					case 5: // '\005'
						subState = 1;
						break;

					case 6: // '\006'
						subState = 2;
						canvas.inithelp();
						break;

					case 7: //Return to main menu
						{
						setCommandStrs(canvas.formatword("\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355\uFF1F", 220, 1));
						setCommand(3);
						break;
						}
					default:
						break;
					}
					break;
				}
				if(Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
				{
					if(!commandOpen)
					{
						// The pre-decrement stores into mainCursor before the test, and a value
						// below 0 wraps to the last icon. Arrow keys are ignored while a confirm
						// box is open, so the cursor cannot move under it.
						mainCursor = (byte)(--mainCursor >= 0 ? ((int) (mainCursor)) : mainMenuIcons.length - 1);
						break;
					}
					break;
				}
				if(Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
				{
					if(!commandOpen)
					{
						// Moving down past the last icon wraps to 0. The wrap bound is
						// mainMenuIcons.length, so mainOptions needs at least that many entries
						// for the lookup on confirm.
						mainCursor = ++mainCursor <= mainMenuIcons.length - 1 ? mainCursor : 0;
						break;
					}
					break;
				}
				if(Control.IsKeyDown(0x20000))
				{
					if(commandOpen)
					{
						commandOpen = false;
						break;
					}
					canvas.changeGameState(canvas.lastGameState);
				}
				break;

			case 1: // '\001'
				canvas.setGameKeyProcess();
				break;

			case 2: // '\002'
				canvas.helpKeyProcess();
				break;

			}
			break;

		case 1: // '\001'
			if(Control.IsKeyDown(0x50020))
			{
				switch(listCursor2)
				{
				case 0: // '\0'
					changeUi(2);
					break;

				case 1: // '\001'
					if(canvas.roleManager.castingOrSummoning)
					{
						settishi("\u65BD\u653E\u9635\u6CD5\u6216\u53EC\u5524\u517D\u7684\u65F6\u5019\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
						break;
					}
					changeUi(3);
					break;

				case 2: // '\002'
					changeUi(4);
					break;

				case 3: // '\003'
					if(isMenuOpened(3))
					{
						if(canvas.mapManager.flying)
						{
							settishi("\u98DE\u884C\u6A21\u5F0F\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						if(canvas.roleManager.castingOrSummoning)
						{
							settishi("\u65BD\u653E\u9635\u6CD5\u6216\u53EC\u5524\u517D\u7684\u65F6\u5019\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						changeUi(5);
						break;
					} else
					{
						settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
						break;
					}

				case 4: // '\004'
					if(isMenuOpened(4))
					{
						if(canvas.mapManager.flying)
						{
							settishi("\u98DE\u884C\u6A21\u5F0F\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						changeUi(14);
						break;
					}
					settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
					break;

				case 5: // '\005'
					changeUi(9);
					break;

				case 6: // '\006'
					changeUi(19);
					break;

				}
				break;
			}
			if(Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
			{
				// This menu's cursor wraps over equipIconIds.length, which is 7 entries, matching
				// the cases 0 to 6 handled on confirm.
				listCursor2 = (byte)(--listCursor2 >= 0 ? ((int) (listCursor2)) : equipIconIds.length - 1);
				break;
			}
			if(Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
			{
				listCursor2 = ++listCursor2 <= equipIconIds.length - 1 ? listCursor2 : 0;
				break;
			}
			if(Control.IsKeyDown(0x20000))
			{
				canvas.changeGameState(canvas.lastGameState);
			}
			break;

		case 2: // '\002'
			shuxingKeyProcess();
			break;

		case 3: // '\003'
			zhuangbeiKeyProcess();
			break;

		case 4: // '\004'
			bagKeyProcess();
			break;

		case 5: // '\005'
			duiwuKeyProcess();
			break;

		case 6: // '\006'
			tianfuKeyProcess();
			break;

                case 7: // '\007'
			jinengKeyProcess();
			break;

		case 8: // '\b'
			zuhejiKeyProcess();
			break;

		case 9: // '\t'
			missionUiKeyProcess();
			break;

                case 10: // '\n'
			lianhuaKeyProcess();
			break;

		case 11: // '\013'
			saveUiKeyProcess();
			break;

		case 12: // '\f'
			missionfinishedKeyProcess();
			break;

		case 13: // '\r'
			getweaponUiKeyProcess();
			break;

		case 14: // '\016'
			xiuweiUiKeyProcess();
			break;

		case 15: // '\017'
			zhaohuanshouKeyProcess();
			break;

		case 16: // Shop menu
			if(Control.IsKeyDown(0x50020))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
						setCommandStrs(canvas.formatword("\u786E\u5B9A\u8D2D\u4E70\u5417\uFF1F", 220, 1));
						setCommand(11);
						break;

					case 11: // '\013'
						// Buying checks the stock of the currency item recorded in
						// costTable[id][0], indexed as counters[currencyId - 79], so every priced
						// item's currency id must be 79, 80 or 81 or this throws. The needed
						// amount is unit price times buyMultiplier, e.g. price 30 with multiplier
						// 5 needs 150.
						if(counters[costTable[displayList[cursorCol + itemIndex][0]][0] - 79] < costTable[displayList[cursorCol + itemIndex][0]][1] * buyMultiplier)
						{
							settishi((new StringBuffer()).append(itemNames[costTable[displayList[cursorCol + itemIndex][0]][0]][0]).append("\u4E0D\u8DB3\u3002").toString(), 1);
							closeCommand();
							tipState = 0;
							break;
						}
						// The item is added before the currency is deducted because addItem
						// reports through bagFullState whether it fit. The charge is taken only
						// when that state is 0, so a full bag never costs the player anything.
						addItem(displayList[itemIndex + cursorCol][0], buyMultiplier);
						if(bagFullState == 0)
						{
							// The cost is passed negated, so for price 30 and multiplier 5 this
							// calls addyuanqi(currencyId, -150).
							addyuanqi((short)costTable[displayList[cursorCol + itemIndex][0]][0], -(costTable[displayList[cursorCol + itemIndex][0]][1] * buyMultiplier));
							setCommandStrs(canvas.formatword("\u8D2D\u4E70\u6210\u529F\u3002", 220, 1));
							setCommand(12);
						} else
						{
							settishi("\u9053\u5177\u5305\u4F4D\u4E0D\u8DB3\u3002", 0);
							closeCommand();
						}
						break;

					default:
						break;
					}
				} else
				if(displayList[itemIndex + cursorCol][0] >= 0)
				{
					setCommand(10);
					// setNeeditem is fed the item id, a starting count of 1 and the entry's second
					// field, before the quantity box opens.
					setNeeditem(displayList[itemIndex + cursorCol][0], 1, displayList[itemIndex + cursorCol][1]);
				}
				break;
			}
			if(Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
						adjustNeededCount(-1);
						break;
					default:
						break;
					}
				} else
				{
					// The shop shows at most four rows at once. maxRows is the visible row count,
					// e.g. 10 items gives 4 and 3 items gives 3.
					byte maxRows = (byte)(itemListCount >= 4 ? 4 : itemListCount);
					if(cursorCol > 0)
					{
						cursorCol--;
					} else
					{
						// Moving up from the top visible row scrolls the window up a row. Going
						// past the first item wraps to the last page, e.g. 10 items gives
						// itemIndex 6 and cursorCol 3, which selects item 9.
						itemIndex--;
						if(itemIndex < 0)
						{
							// With itemListCount 0 this sets both itemIndex and cursorCol to 0 and
							// -1, and displayList is then read at -1.
							itemIndex = (byte)(itemListCount - maxRows);
							cursorCol = (byte)(maxRows - 1);
						}
					}
					// The selected entry is always displayList[itemIndex + cursorCol]. itemIndex
					// is the first visible row and cursorCol is the offset within the four visible
					// rows.
					showItemInfo(displayList[itemIndex + cursorCol]);
				}
				break;
			}
			if(Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
						adjustNeededCount(1);
						break;
					default:
						break;
					}
				} else
				{
					byte maxRows = (byte)(itemListCount >= 4 ? 4 : itemListCount);
					if(cursorCol < maxRows - 1)
					{
						cursorCol++;
					} else
					{
						// Moving down from the bottom visible row scrolls the window. Past the
						// last full page it wraps to item 0, e.g. 10 items wraps once itemIndex
						// would exceed 6.
						itemIndex++;
						if(itemIndex > itemListCount - maxRows)
						{
							itemIndex = 0;
							cursorCol = 0;
						}
					}
					showItemInfo(displayList[itemIndex + cursorCol]);
				}
				break;
			}
			if(Control.IsKeyDown(0x20000))
			{
				if(commandOpen)
				{
					switch(commandId)
					{

					case 10: // '\n'
					case 12: // '\f'
						closeCommand();
						break;

					case 11: // '\013'
						// Cancelling the purchase confirmation steps back to the quantity box,
						// command 10, rather than closing everything.
						commandId = 10;
						break;

					default:
						break;
					}
				} else
				{
					// Leaving the shop returns to the main menu, pendingState 0, rather than to
					// the previous game state.
					pendingState = 0;
				}
			}
			break;

		case 17: // '\021'
			acceptMissionKeyProcess();
			break;

		case 18: // '\022'
			choujiangKeyProcess();
			break;

		case 19: // Map menu
			if(Control.IsKeyDown(0x50020))
			{
				switch(itemGroup)
				{
				case 0: // '\0'
					if(isMenuOpened(5))
					{
						if(canvas.mapManager.mapId == 86)
						{
							canvas.gameLogic.settishi("\u4E16\u754C\u5730\u56FE\u65E0\u6CD5\u4F7F\u7528\u6B64\u529F\u80FD\u3002", 0);
							break;
						}
						canvas.mapManager.showminimap((byte) 7, -1);
						// The game state is switched directly to 8 after the minimap opens,
						// bypassing changeGameState.
						canvas.gameState = 8;
					} else
					{
						canvas.gameLogic.settishi("\u529F\u80FD\u6682\u672A\u5F00\u542F\u3002", 0);
					}
					break;

				case 1: // '\001'
					changeUi(20);
					break;

				case 2: // '\002'
					changeUi(21);
					break;

				}
				break;
			}
			if(Control.IsKeyDown(4100) || Control.IsKeyHold(4100, 10))
			{
				itemGroup = (byte)(--itemGroup >= 0 ? ((int) (itemGroup)) : mapMenuIcons.length - 1);
				break;
			}
			if(Control.IsKeyDown(8448) || Control.IsKeyHold(8448, 10))
			{
				itemGroup = ++itemGroup <= mapMenuIcons.length - 1 ? itemGroup : 0;
				break;
			}
			if(Control.IsKeyDown(0x20000))
			{
				// Backing out of the map menu returns to the list menu, pendingState 1.
				pendingState = 1;
			}
			break;

		case 20: // '\024'
			chengjiuKeyProcess();
			break;

		case 21: // '\025'
			tongjiKeyProcess();
			break;

		case 22: // '\026'
			choiceUiKeyProcess();
			break;

		case 23:
			roleInfoKeyProcess();
			break;
		}
	}

	public void uiProcess()
	{
	}

	public void drawUi()
	{
		switch(pendingState)
		{
		case 1: // '\001'
			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, 20);
			canvas.drawYes();
			canvas.drawNo();
			for(int i = equipIconIds.length - 1; i >= 0; i--)
			{
				if(listCursor2 == i)
				{
					canvas.drawUiFrame(4, 120, 30 + i * 35, 20);
				} else
				{
					canvas.drawUiFrame(3, 120, 30 + i * 35, 20);
				}
				canvas.drawUiFrame(equipIconIds[i], 120, 30 + i * 35, 20);
			}

			break;

		case 0: // '\0'
			switch(subState)
			{
			case 2: // '\002'
				canvas.drawHelp();
				break;

			case 1: // '\001'
				canvas.drawSetGame();
				break;

			case 0: // '\0'
				canvas.drawUIbackground();
				canvas.drawUiFrame(2, 120, 307, 20);
				canvas.drawUiFrame(2, 120, 13, 20);
				canvas.drawYes();
				canvas.drawNo();
				for(int i = 0; i < mainMenuIcons.length; i++)
				{
					if(mainCursor == i)
					{
						canvas.drawUiFrame(4, 120, 25 + i * 35, 20);
					} else
					{
						canvas.drawUiFrame(3, 120, 25 + i * 35, 20);
					}
					canvas.drawUiFrame(mainMenuIcons[i], 120, 25 + i * 35, 20);
				}

				drawCommand(0, 0);
				break;
			}
			break;

		case 2: // '\002'
			drawshuxing();
			break;

		case 3: // '\003'
			drawZhuangbei();
			break;

		case 4: // '\004'
			drawBag();
			break;

		case 5: // '\005'
			drawDuiwu();
			break;

		case 6: // '\006'
			drawTianfu();
			break;

		case 7: // '\a'
			drawjineng();
			break;

		case 8: // '\b'
			drawzuheji();
			break;

		case 9: // '\t'
			drawMissionUi();
			break;

		case 10: // '\n'
			drawLianhua();
			break;

		case 11: // '\013'
			drawSaveUi();
			break;

		case 12: // '\f'
			drawmissionfinished();
			break;

		case 13: // '\r'
			drawgetweaponUi();
			break;

		case 14: // '\016'
			drawxiuweiUi();
			break;

		case 15: // '\017'
			drawzhaohuanshou();
			break;

		case 16:
			canvas.drawUIbackground();
			canvas.drawYes();
			canvas.drawNo();
			canvas.drawUiFrame(2, 120, 307, 20);
			canvas.drawUiFrame(2, 120, 13, 20);
			canvas.drawUiFrame(43, 120, 160, 20);
			// An empty shop shows only a message, and the list, highlight and scroll bar are
			// skipped.
			if(itemListCount == 0)
			{
				canvas.drawcolorstring("\u5168\u90FD\u5356\u5149\u5566\uFF01", 120, 100, 17, 16777215, 0xf);
			} else
			if(itemListCount > 0)
			{
				for(int i = 0; i < 4; i++)
				{
					// The last page may have fewer than four items, so rows past itemListCount are
					// left blank.
					if(i + itemIndex < itemListCount)
					{
						drawItemicon(displayList[i + itemIndex][0], -1, 30, 20 + i * 35, true);
						// The name colour comes from palette row 1, at the item's rank offset by
						// 2.
						canvas.drawcolorstring(itemNames[displayList[i + itemIndex][0]][0], 65, 30 + (20 + i * 35), 36, canvas.colorPalette[1][itemRanks[displayList[i + itemIndex][0]] + 2], 16777215);
						drawItemicon(costTable[displayList[i + itemIndex][0]][0], -1, 130, 20 + i * 35, false);
						canvas.drawnum(6, costTable[displayList[i + itemIndex][0]][1], 158, 24 + (20 + i * 35), 36);
					}
				}

				drawItemXuankuang(30, 20 + cursorCol * 35);
				scroll.drawscroll();
				drawSegmentedBar(10, 50, itemIndex + cursorCol, itemListCount, 66, 45, 0x2b1b1a);
			}
			drawyuanqi(156);
			drawCommand(0, 0);
			
			break;

		case 17: // '\021'
			drawAcceptMission();
			break;

		case 18: // '\022'
			drawChoujiang();
			break;

		case 19: // map menu
			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, 20);
			canvas.drawYes();
			canvas.drawNo();
			for(int i = mapMenuIcons.length - 1; i >= 0; i--)
			{
				if(itemGroup == i)
				{
					canvas.drawUiFrame(4, 120, 30 + i * 35, 20);
				} else
				{
					canvas.drawUiFrame(3, 120, 30 + i * 35, 20);
				}
				canvas.drawUiFrame(mapMenuIcons[i], 120, 30 + i * 35, 20);
			}

			break;

                case 20: // chengjiu
                       
                        drawChengjiu();
                        break;
                        
                case 21: // tongji
                        drawTongji();
			break;

		case 22: // choice UI over the fight screen
			canvas.drawFight();
			drawChoiceUi();
			break;

		case 23: //roleInfo
			drawRoleInfo();
		}
	}


        public void setZhuangBeiinfo(short[] item)
	{
		scroll.close();
		// A negative id means an empty slot. The scroll is closed first, so an empty slot clears
		// any earlier text.
		if(item[0] >= 0)
		{
			StringBuffer buff = new StringBuffer();
			buff.append(("#" + (itemRanks[item[0]] + 2)));
			buff.append(itemNames[item[0]][0]);
			buff.append("#0");
			buff.append("\uFF1A");
			buff.append(itemNames[item[0]][1]);
			scroll.setscroll(buff.toString(), 20, 214, 20, 242, 188, 74, -2, 1, 20);
		}
	}

        private void showItemInfoById(short itemId)
	{
		short item[] = null;
		// The item types 0 to 2 use equipment data and types 3 to 5 use item data. Any other type
		// leaves item null, and showItemInfo then throws.
		switch(itemTypes[itemId])
		{
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                            item = getzhuangbeidata(itemId);
                            break;

                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                            item = getitemdata(itemId);
                            break;
		}
		showItemInfo(item);
	}

        private void showItemInfo(short item[])
	{
		scroll.close();
		if(item[0] >= 0)
		{
			StringBuffer buff = new StringBuffer();
			switch(itemTypes[item[0]])
			{
                            case 0: // '\0'
                            case 1: // '\001'
                            case 2: // '\002'
                                    // For equipment the colour code comes from item[1], the
                                    // piece's own grade, instead of the item's base rank.
                                    buff.append((new StringBuffer()).append("$").append(item[1] + 2).toString());
                                    buff.append(getzhuangbeiname(item));
                                    break;

                            default:
                                    buff.append((new StringBuffer()).append("$").append(itemRanks[item[0]] + 2).toString());
                                    buff.append(itemNames[item[0]][0]);
                                    break;
			}
			byte b = 0;
			switch(itemTypes[item[0]])
			{
                            case 0: // '\0'      //Weapons
                                    b = getwuqiusername(item);
                                    // The level requirement is attrBonus[id][20]. It is shown with
                                    // colour code 7 when the owning role's level is below it, and
                                    // colour code 1 otherwise.
                                    if(canvas.roleManager.roles[b].level < attrBonus[item[0]][20])
                                    {
                                            buff.append("$7");
                                    } else
                                    {
                                            buff.append("$1");
                                    }
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append((new StringBuffer()).append("  $8").append(npcNames[b][0]).append("\u4E13\u5C5E$1").toString());
                                    buff.append("|");
                                    break;

                            case 1: // '\001'         //Armors
                                    b = getfangjuusername(item);
                                    if(canvas.roleManager.roles[b].level < attrBonus[item[0]][20])
                                    {
                                            buff.append("$7");
                                    } else
                                    {
                                            buff.append("$1");
                                    }
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append((new StringBuffer()).append("  $8").append(npcNames[b][0]).append("\u4E13\u5C5E$1").toString());
                                    buff.append("|");
                                    break;

                           // Type 2 has no owner role, so only the level requirement is shown and
                           // it always uses colour code 1.
                           case 2: // '\002'
                                    buff.append("$1");
                                    buff.append((new StringBuffer()).append("  \u7B49\u7EA7").append(attrBonus[item[0]][20]).toString());
                                    buff.append("|");
                                    break;

			   default:
                                    buff.append("|");
                                    break;
			}
			buff.append("$1");
			buff.append(itemNames[item[0]][1]);
			buff.append(getZhuangBeiShuxingstr(item));
			scroll.setscroll(buff.toString(), 25, 200, 25, 242, 188, 74, -2, 1, 20);
		}
	}

        public String getZhuangBeiShuxingstr(short item[])
	{
		// Attribute values start at item[2], so item must hold at least two header fields plus one
		// value per attribute name. Only positive values are listed.
		String shuxing = "|";
		switch(itemTypes[item[0]])
		{
		case 0: // '\0'
		case 1: // '\001'
			for(int i = 0; i < attrNames.length; i++)
			{
				if(item[i + 2] > 0)
				{
					shuxing = (new StringBuffer()).append(shuxing).append("\u3010").append(attrNames[i]).append(" ").append(item[i + 2]).append("\u3011").toString();
				}
			}

			break;

		case 2: // '\002'
			for(int i = 0; i < attrNamesAlt.length; i++)
			{
				if(item[i + 2] > 0)
				{
					// Type 2 entries add the suffix from getshuxingstr before the closing bracket.
					// Types 0 and 1 close the bracket right after the value.
					shuxing = (new StringBuffer()).append(shuxing).append("\u3010").append(attrNamesAlt[i]).append(" ").append(item[i + 2]).toString();
					shuxing = (new StringBuffer()).append(shuxing).append(getshuxingstr(i)).toString();
					shuxing = (new StringBuffer()).append(shuxing).append("\u3011").toString();
				}
			}

			break;
		}
		return shuxing;
	}
}
