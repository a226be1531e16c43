package src;

public class GameLogic implements GameData 
{
	private GameCanvas canvas;
	
    private byte lhmoshi;
    
    //----------随机抽奖            
    Scroll scroll;
    private int [] counters = {0,0,0};//元气数量，按物品ID-79索引
    private short[][] weaponList;//笔类:【物品在数组中的下标、升级次数】
    private short[][] armorList;//衣类:【物品在数组中的下标、升级次数】
    private short[][] accessoryList;//饰品:【物品在数组中的下标、升级次数】
    short[] itemCounts;//每个物品的数量
    final byte[] itemTypes;
    private byte pendingState;//准备状态
	String [] [] itemNames;
    private short[][] attrBonus;//炼化后增加的属性
    private short[][] materialTable;//炼化材料：物品ID、数量
    private int[][] sellPrices;//炼化消耗的元气：元气ID、数量
    short[][][] itemTables;
    boolean enabled;
    private String currentName;
    private byte tipState;//文字提示
    byte currentRole;//行动角色 
    private String[] attrNames;
    private String[] attrNamesAlt;
    byte activeRole;
    private byte homeTarget;
    private boolean commandOpen;
    private byte commandId;
    private byte[] partyRoles;//队伍角色ID
    
    public void choujiangKeyProcess()
	{
		if(Control.IsKeyDown(327712))//选择
		{
			if(commandOpen)
			{
				switch(commandId)
				{
				case 7://兑换？
					{
						// counters is indexed by energy item ID minus 79, so energy IDs must lie
						// in 79..81 for this three-slot array.
						if(counters[costTable[dirtyRoles[drawPos]][0]-79]<costTable[dirtyRoles[drawPos]][1])
						{
							settishi(itemNames[costTable[dirtyRoles[drawPos]][0]][0]+"不足。",1);
							closeCommand();tipState = 0;return;
						}
						// Inventory room is checked for this one item before any energy is spent,
						// so a full bag leaves both the counters and the card untouched.
						if(checkbox(new byte [] {dirtyRoles[drawPos],1}))
						{
							addyuanqi((byte)costTable[dirtyRoles[drawPos]][0],-costTable[dirtyRoles[drawPos]][1]);
							addtobox((short)(dirtyRoles[drawPos]),(short)1);
							// Marking the slot collected stops a second take or exchange of the
							// same card, because case 5 refuses slots whose flag is not 0.
							collected[drawPos] = 1;
							closeCommand();
						}
						else
						{
							settishi(currentName+",请按0键清理背包。",0);
							closeCommand();
						}
					}
					break;
				}
			}
			else
			{
				switch(drawCount)
				{
				case 0:drawCount=1;pressIndex = 10;
					break;
				case 4://拿取
					if(checkbox())
					{
						addtobox((short)(dirtyRoles[drawPos]),(short)1);//物品加入背包
						drawCount = 5;
						collected[drawPos] = 1;
					}
					else
					{
						// Taking a card fails unless every inventory category has at least one
						// free slot, since the no-argument checkbox() is used here.
						settishi("请保证所有包格至少有一个包位,按0键清理背包。",0);
					}
					break;
				case 5://兑换
					if(collected[drawPos]==0)
					{
						// Exchange price lookup: costTable row is the item ID of the card, column
						// 0 is the energy item ID and column 1 the amount, e.g. a row {80,5} asks
						// for five of item 80.
						setCommandStrs(canvas.formatword("需要"+itemNames[costTable[dirtyRoles[drawPos]][0]][0]+costTable[dirtyRoles[drawPos]][1]+"，是否兑换？",220,1));
						setCommand(7);break;
					}
					else
					{
						settishi("此道具已获得。",0);
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(4100)|| Control.IsKeyHold(4100, 10))//左
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(drawCount)
				{
				case 4:
				case 5:
					{
						// The six slots form two columns of three: drawPos/3 is the column and
						// drawPos%3 the row, so left only moves from column 1 to column 0.
						if(drawPos/3 >0 )
						{
							drawPos-=3;
							showItemInfoById((short)(dirtyRoles[drawPos]));
						}
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(8448)|| Control.IsKeyHold(8448, 10))//右8448
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(drawCount)
				{
				case 4:
				case 5:
					// Right only moves from column 0 to column 1; drawPos 2 becomes 5.
					if(drawPos/3 <=0 )
					{
						drawPos+=3;
						showItemInfoById((short)(dirtyRoles[drawPos]));
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(16400)|| Control.IsKeyHold(16400, 10))//上16400
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(drawCount)
				{
				case 4:
				case 5:
					{
						if(drawPos%3 >0 )
						{
							drawPos--;
						}
						else
						{
							// Up from the top row wraps to the bottom of the same column, e.g.
							// drawPos 3 becomes 3/3*3+2 = 5.
							drawPos=(byte) ( drawPos/3*3+3-1);
						}
						showItemInfoById((short)(dirtyRoles[drawPos]));
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(32832)|| Control.IsKeyHold(32832, 10))//下32832
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(drawCount)
				{
				case 4:
				case 5:
					{
						if(drawPos%3 <2 )//0 1
						{
							drawPos++;//1 2
						}
						else
						{
							// Down from the bottom row wraps to the top of the same column, e.g.
							// drawPos 5 becomes 3.
							drawPos=(byte) ( drawPos/3*3);
						}
						showItemInfoById((short)(dirtyRoles[drawPos]));
					}
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(131072))//131072返回
		{
			if(commandOpen)
			{
				closeCommand();
			}
			else
			{
				switch(drawCount)
				{
				case 0:
				case 4:
				// Leaving is only allowed while the cards are still or revealed; during gather,
				// shuffle and spread (stages 1 to 3) the back key is ignored.
				case 5:canvas.changeGameState(canvas.returnState);
					break;
				default:
					break;
				}
			}
		}
		else if(Control.IsKeyDown(1))//KEY_NUM0清理
		{
			if(commandOpen)
			{
			}
			else
			{
				switch(drawCount)
				{
				case 4:
				case 5:changeUi(4);homeTarget = 1;
					break;
				default:
					break;
				}
			}
		}
	}
	   
    /**
     * Draws the lottery screen and also advances its animation, so stages 1 to 3 move forward one
     * step per frame through pressIndex.
     */
    public void drawChoujiang() {
    	canvas.drawUIbackground();
    	switch(drawCount)
		{
		case 0:
			{
				canvas.drawcolorstring("开始抽奖",5,315,36,16777215,16711680);
				canvas.drawcolorstring("放弃抽奖",235,315,40,16777215,16711680);
			}
			break;
		case 1:
			{
				// Each card moves 7 in x and 8 in y per frame toward slot 4, so positions may
				// overshoot by less than one step; the ten frames set by pressIndex bound the
				// travel.
				for(int i=0;i<currentPositions.length;i++)
				{
					if(currentPositions[i][0]<initialItems[4][0])
					{
						currentPositions[i][0]+=7;
					}
					else if(currentPositions[i][0]>initialItems[4][0])
					{
						currentPositions[i][0]-=7;
					}
					if(currentPositions[i][1]<initialItems[4][1])
					{
						currentPositions[i][1]+=8;
					}
					else if(currentPositions[i][1]>initialItems[4][1])
					{
						currentPositions[i][1]-=8;
					}
				}
				if(--pressIndex == 0)
				{
					drawCount = 2;pressIndex = 10;
				}
			}
			break;
		case 2:
			{
				if(--pressIndex == 0)
				{
					// Cards are reshuffled only after the gather stage ends, while all cards are
					// stacked face down, so the new order is hidden.
					xipai();
					drawCount = 3;pressIndex = 10;
				}
			}
			break;
		case 3:
			{
				// Stage 3 sends each card back to its own target slot in initialItems, reversing
				// the gather.
				for(int i=0;i<currentPositions.length;i++)
				{
					if(currentPositions[i][0]<initialItems[i][0])
					{
						currentPositions[i][0]+=7;
					}
					else if(currentPositions[i][0]>initialItems[i][0])
					{
						currentPositions[i][0]-=7;
					}
					if(currentPositions[i][1]<initialItems[i][1])
					{
						currentPositions[i][1]+=8;
					}
					else if(currentPositions[i][1]>initialItems[i][1])
					{
						currentPositions[i][1]-=8;
					}
				}
				if(--pressIndex == 0)
				{
					drawCount = 4;pressIndex = 10;
				}
			}
			break;
		case 4:
			{
				canvas.drawcolorstring("抽奖",5,315,36,16777215,16711680);
				canvas.drawcolorstring("放弃抽奖",235,315,40,16777215,16711680);
				canvas.drawcolorstring("0键清理背包",120,315,33,16777215,16711680);
				drawyuanqi(156);
			}
			break;
		case 5:
			{
				canvas.drawUiFrame(43,120,160,20);
				scroll.drawscroll();
				//buttons
				canvas.drawcolorstring("兑换",5,315,36,16777215,16711680);
				canvas.drawcolorstring("返回",235,315,40,16777215,16711680);
				canvas.drawcolorstring("0键清理背包",120,315,33,16777215,16711680);
				drawyuanqi(156);
			}
			break;
		}
		for(int i=0;i<dirtyRoles.length;i++)
		{
			switch(drawCount)
			{
			case 0:
				{
					canvas.drawUIModule(300,23+currentPositions[i][0],10+currentPositions[i][1],20,0);
					drawItemicon(dirtyRoles[i],-1,23+currentPositions[i][0]+11,10+currentPositions[i][1]+16,true);
					canvas.drawString(itemNames[dirtyRoles[i]][0],23+currentPositions[i][0]+11+15,10+currentPositions[i][1]+18+32,17,16777215);
				}
				break;
			case 1:case 3:
				{
					canvas.drawUIModule(301,23+currentPositions[i][0],10+currentPositions[i][1],20,0);
				}
				break;
			case 2:
				{
					// The shuffle shake is drawn only; currentPositions is not changed, so cards
					// do not drift.
					canvas.drawUIModule(301,23+currentPositions[i][0]+Util.getBRandomInt(20),10+currentPositions[i][1]+Util.getBRandomInt(20),20,0);//洗牌
				}
				break;
			case 4:
				{
					canvas.drawUIModule(301,23+currentPositions[i][0],10+currentPositions[i][1],20,0);
					if(i==drawPos)
					{
						canvas.drawUiFrame(161,23+currentPositions[i][0],10+currentPositions[i][1],20);//选择框
					}
				}
				break;
			case 5:
				{
					canvas.drawUIModule(300,23+currentPositions[i][0],10+currentPositions[i][1],20,0);
					drawItemicon(dirtyRoles[i],-1,23+currentPositions[i][0]+11,10+currentPositions[i][1]+16,true);
					canvas.drawString(itemNames[dirtyRoles[i]][0],23+currentPositions[i][0]+11+15,10+currentPositions[i][1]+18+32,17,16777215);
					if(i==drawPos)
					{
						canvas.drawUiFrame(161,23+currentPositions[i][0],10+currentPositions[i][1],20);//选择框
					}
					if(collected[i] == 0 )
					{
						//消费
						canvas.drawUIModule(303+costTable[dirtyRoles[i]][0]-79,23+currentPositions[i][0]+3,10+currentPositions[i][1]+3,20,0);
						canvas.drawnum(6,costTable[dirtyRoles[i]][1],23+currentPositions[i][0]+3+12,10+currentPositions[i][1]+3+1,20);
					}
					else
					{
						//已领取标记
						canvas.drawUIModule(306,23+currentPositions[i][0]+11+15,10+currentPositions[i][1]-2,17,0);
					}
				}
				break;
			}
		}
		drawCommand(0,0);
	}
    
    private byte pressIndex;//阶段计时
	/*抽奖阶段：0 待开始，1 收拢，2 洗牌，3 散开，4 选择，5 已翻开*/
	private byte drawCount;
	private byte [] dirtyRoles;//每个包位随机关联的道具ID
	private short[][] particles;//炼化动画粒子：物品ID、x、y、速度
	private byte drawPos;//当前选择的包位
	private byte [] collected;//包位已领取标记
    private short[][] currentPositions;//当前包位坐标
	private short[][] initialItems;//包位目标坐标
	
	private int[] priceTable;//炼化消耗的元气：元气ID、数量

	/**
	 * Sets up refining for one equipment record: element 0 is the item ID, element 1 the upgrade
	 * count and elements 2..11 the attributes. buttonY is the refined copy with one more upgrade
	 * and the bonuses from columns 10..19 of attrBonus.
	 */
	public void initlianhua(short[] equip,int index,int mode)
	{
		buttonX = equip;
		equipIndex = (byte)index;
		lhmoshi = (byte)mode;
		craftState = 0;
		buttonY = Util.copydata(buttonX);buttonY[1]++;
		for(int k= 0; k < 10; k++)
        {
			buttonY[k+2] += attrBonus[buttonY[0]][k+10];
        }
    	buttonW = new short[4];
    	for(int k=0;k<buttonW.length;k++)
        {
    		buttonW[k] = materialTable[buttonX[0]][k];
            // Material amounts double with each upgrade; for item type 0 every amount scales, for
            // other types only the second pair does. For example with base amount 3 and two
            // upgrades, 3*2^2 = 12 are needed.
            if((itemTypes[equip[0]]==0)||(k/2>0))
            {
                if(k%2==1)
                {
                    buttonW[k] *= Util.pow(2,buttonX[1]);
                }
            }
        }
		for(int k=0; k < buttonW.length; k += 2)
        {
			// A negative material ID marks an unused pair and is skipped here and in checks and
			// consumption.
			if(buttonW[k] >= 0)
			{
				switch (itemTypes[buttonW[k]])
	            {
	                case 0:
	                    // The equipment's count is recounted as identical unupgraded copies,
	                    // leaving out the piece being refined at equipIndex, so that piece can
	                    // never be consumed as its own material.
	                    itemCounts[buttonX[0]] = 0;
	                    for(int j=0;j<weaponList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( weaponList[j][0] == buttonX[0] && weaponList[j][1] == 0 )
	    	                {
	                        	itemCounts[buttonX[0]] += 1;
	    	                }
	                    }
	                    break;
	                case 1:
	                	itemCounts[buttonX[0]] = 0;
	                	for(int j=0;j<armorList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( armorList[j][0] == buttonX[0] && armorList[j][1] == 0 )
	    	                {
	                        	itemCounts[buttonX[0]] += 1;
	    	                }
	                    }
	                    break;
	                case 2:
	                	itemCounts[buttonX[0]] = 0;
	                	for(int j=0;j<accessoryList.length;j++)
	                    {
	                        if( equipIndex ==j) continue;
	                        if( accessoryList[j][0] == buttonX[0] && accessoryList[j][1] == 0 )
	    	                {
	                        	itemCounts[buttonX[0]] += 1;
	    	                }
	                    }
	                    break;
	                default:
	                    break;   
	            }
			}
        }
		priceTable = new int[ 2 ];
		for(int k=0; k < priceTable.length; k++)
        {
			priceTable[k] = sellPrices[buttonX[0]][k];
            if(k%2==1)
            {
            	// Energy cost doubles per upgrade in the same way as materials.
            	priceTable[k] *= Util.pow(2,buttonX[1]);
            }
        }

	}

	/**
	 * Materials are checked before energy, so a return of 2 means materials were enough and only
	 * energy is short.
	 */
	public int  checkcailiao()//0可炼化 1材料不足 2气量不足
	{
		for(int i=0; i < buttonW.length; i += 2)
	    {
			if(buttonW[i] >= 0 )
			{
				if(buttonW[i+1] > itemCounts[buttonW[i]])
		        {
					return 1;
		        }
			}
	    }
		for(int i=0; i < priceTable.length; i += 2)
	    {
			if(priceTable[i+1] > counters[priceTable[i]-79])//气量不足
	        {
	        	return 2;
	        }
	    }
		return 0;
	}

	public void xiaohaocailiao()
	{
		for(int i=0; i < buttonW.length; i += 2)
	    {
			if(buttonW[i] >= 0)
			{
				short need = buttonW[i+1];//需要数量
		        // Consumption is capped at what is held, so the energy-substitute path can go
		        // ahead with too few materials without making counts negative.
		        short xiaohao = (need > itemCounts[buttonW[i]]) ? itemCounts[buttonW[i]] : need;//消耗数量
		        reducefrombox(buttonW[i], xiaohao);
			}
	    }
		for(int i=0; i < priceTable.length; i += 2)
		{
			addyuanqi((byte)priceTable[i],-priceTable[i+1]);
		}
	}

	public void lianhua()
	{
		xiaohaocailiao();
		switch (lhmoshi)
        {
            case 1:
                // In mode 1 the piece is worn: it is taken off with the old data and put back with
                // the refined data so the role stats are recomputed.
                canvas.roleManager.xiexia(canvas.roleManager.roleData[partyRoles[currentRole]], activeRole, buttonX);
                canvas.roleManager.zhuangbei(canvas.roleManager.roleData[partyRoles[currentRole]], activeRole, buttonY);
                break;

            default:
                break;
        }
		for( int i=0; i < buttonX.length; i ++)
        {
			// The refined values are copied into the caller's array in place, so the record passed
			// to initlianhua is updated too.
			buttonX[i] = buttonY[i];
        }
		showItemInfo(buttonX);
		// Refining must run before craftState is set to 1, because the animation built at the end
		// of lianhua reads buttonX and buttonW.
		checktongji((byte)2,1);
		initlianhuadonghua();
	}

	public void lianhuaKeyProcess()
	{
		if (Control.IsKeyDown(327712))
        {
            switch (craftState)
            {
                case 0:
                    if (commandOpen)
                    {
                        switch (commandId)
                        {
                            case 5://使用等价气量炼化
                                // With materials short, confirming uses the energy check of
                                // checkqiliang instead of checkcailiao.
                                if (checkqiliang())
                                {
                                    closeCommand();
                                    lianhua();
                                    craftState = 1;
                                }
                                else
                                {
                                    settishi("气量不足。",1);
                                    tipState = 0;
                                }
                                break;
                            case 9:
                            {
                                closeCommand();
                                lianhua();
                                craftState = 1;
                            }
                                break;
                        }
                        return;
                    }
                    int ti = checkcailiao();
                    if(ti==0)
                    {
                        setCommandStrs(canvas.formatword("确定炼化吗？",220,1));setCommand(9);
                    }
                    else if(ti==1)
                    {
                        setCommandStrs(canvas.formatword("确定使用等价气量炼化装备？",220,1));setCommand(5);
                    }
                    else if(ti==2)
                    {
                    	settishi("气量不足。",1);
                        tipState = 0;
                    }
                    break;
            }
        }
		else  if (Control.IsKeyDown(4100) || (Control.IsKeyHold(4100, 10)) || Control.IsKeyDown(8448) || (Control.IsKeyHold(8448, 10)))
        {
        }
		else if (Control.IsKeyDown(131072))//返回
        {
            switch (craftState)
            {          
                // Back is ignored during the animation (state 1); from the result or the idle
                // screen mode 0 returns to state 4 and mode 1 to state 3.
                case 2:
                    switch (lhmoshi)
                    {
                        case 0:
                            pendingState = 4;
                            break;

                        case 1:
                            pendingState = 3;
                            break;
                    }
                    break;  
                case 0:
                    if (commandOpen)
                    {
                        switch (commandId)
                        {
                            case 5:closeCommand();
                                break;
                            case 9:closeCommand();
                                return;
                            default:
                                return;
                        }
                        return;
                    }
                    switch (lhmoshi)
                    {
                        case 0:
                            pendingState = 4;
                            break;

                        case 1:
                            pendingState = 3;
                            break;
                    }
                    break;
            }
        }
	}
	
	private short[] buttonX;//炼化前的装备数据
	private short[] buttonY;//炼化后的装备数据
	private byte equipIndex;
	/*0_1_2 正常状态、炼化动画、炼化结果*/
	private byte craftState;
	private short[] buttonW;//材料ID与数量
	public void drawLianhua()
	{
		switch(craftState)
        {
            case 0:
                canvas.drawUIbackground();
            	//left
                canvas.drawUiFrame(2, 120, 307, 20);
                //right                
                canvas.drawUiFrame(24, 120, 0, 20);
                drawZhuangbeishuxing(buttonX, 10, 30);
                int height=drawZhuangbeishuxing(buttonY, 130, 30);
                height+=5;
                drawZhuangbeicailiao(10,height);
                //buttons
                canvas.drawYes();//确定
                canvas.drawNo();//返回
                break;
            case 1:
            	drawlianhuadonghua();
                break;
            case 2:
            	canvas.drawUIbackground();
            	//left
                canvas.drawUiFrame(2, 120, 307, 20);
                //right                
                canvas.drawUiFrame(24, 120, 0, 20);
                drawZhuangbeishuxing(buttonY, 80, 50);
                canvas.drawNo();//返回
                break;
        }
	    drawCommand(0,0);
	}

	private int[][] costTable;//兑换费用：元气ID、数量
	private short[][] chigeapan;//包位初始坐标

    public void initlianhuadonghua()
	{
		animState = 0;animCounter = 0;
		for(int i=0;i<particles.length;i++)
        {
            switch (itemTypes[ buttonX[0]])
            {
                case 0:
                {
                	// Particles take a random material icon, or the energy icon once the random
                	// pair index runs past the material list.
                	int k=Util.getARandomInt(5);
                    k = k << 1;
                    
                    if (k< buttonW.length)
                    {
                        particles[i][0] = buttonW[k];
                    }
                    else
                    {
                        particles[i][0] = (short)priceTable[0];
                    }
                    break;
                }

                case 1:
                case 2:
                    // For types 1 and 2 the first particle always shows the main material.
                    if(i==0)
                    {
                        particles[i][0] = buttonW[0];
                    }
                    else
                    {
                    	int k=Util.getARandomInt(4);
                        k = k << 1;

                        if (2 + k <  buttonW.length)
                        {
                            particles[i][0] = buttonW[2+k];
                        }
                        else
                        {
                            particles[i][0] = (short)priceTable[0];
                        }
                    }
                    break;
            }
            // particles is expected to have at most twelve rows, three per screen quarter around
            // the center 120,160; further rows keep their old positions.
            switch (i/3)
            {
                case 0:
                    particles[i][1] = (short)Util.getARandomInt(120);
                    particles[i][2] = (short)Util.getARandomInt(160);
                    break;
                case 1:
                    particles[i][1] =(short) (120+Util.getARandomInt(120));
                    particles[i][2] = (short)Util.getARandomInt(160);
                    break;
                case 2:
                    particles[i][1] = (short)Util.getARandomInt(120);
                    particles[i][2] = (short)(160+Util.getARandomInt(160));
                    break;
                case 3:
                    particles[i][1] = (short)(120+Util.getARandomInt(120));
                    particles[i][2] = (short)(160+Util.getARandomInt(160));
                    break;
            }
            particles[i][3] = 10;
        }
	}
	private byte animState;//0聚合 1特效 2停留

	private byte animCounter;

	public void drawlianhuadonghua()
	{
		switch (animState)
        {
            case 0:
            {
                canvas.fillRect(0, 0, 0, 240, 320);
                drawItemicon(buttonX[0],-1, 90+15, 123+26,true);
                boolean flag = false;
                for(int i=0;i<particles.length;i++)
                {
                    drawItemicon(particles[i][0],-1, particles[i][1]-15, particles[i][2]-26+15,false);
                    // Each coordinate moves by the particle speed toward the center and is clamped
                    // at it; the effect stage begins only when no particle moved this frame.
                    if(particles[i][1]<120)
                    {
                        particles[i][1] += particles[i][3];
                        if(particles[i][1]>120)
                        {
                            particles[i][1] = 120;
                        }
                        flag = true;
                    }
                    else if(particles[i][1]>120)
                    {
                        particles[i][1] -= particles[i][3];
                        if(particles[i][1]<120)
                        {
                            particles[i][1] = 120;
                        }
                        flag = true;
                    }
                    if(particles[i][2]<160)
                    {
                        particles[i][2] += particles[i][3];
                        if(particles[i][2]>160)
                        {
                            particles[i][2] = 160;
                        }
                        flag = true;
                    }
                    else if(particles[i][2]>160)
                    {
                        particles[i][2] -= particles[i][3];
                        if(particles[i][2]<160)
                        {
                            particles[i][2] = 160;
                        }
                        flag = true;
                    }
                }
                if(!flag)
                {
                    animState = 1;
                }
                break;
            }
            case 1:
            {
                canvas.fillRect(0xffffff, 0, 0, 240, 320);
                drawItemicon(buttonX[0],-1, 90+15, 123+26,true);
                canvas.drawFrame(canvas.effectImage, canvas.effectModules, canvas.effectFrames, canvas.effectAnimations[10][(animCounter<<1)+1], 120, 160, 20);
                animCounter++;
                // effectAnimations[10] holds pairs, with the frame at odd indexes, so the effect
                // ends once the counter reaches half the array length.
                if (animCounter << 1 == canvas.effectAnimations[10].length)
                {
                    animCounter = 0;
                    animState = 2;
                }
                break;
            }
            case 2:
            {
                canvas.fillRect(0, 0, 0, 240, 320);
                drawItemicon(buttonX[0],-1, 90+15, 123+26,true);
                animCounter += 1;
                // The finished icon stays on screen for ten frames before the result screen opens.
                if (animCounter == 10)
                {
                    craftState = 2;
                }
                break;
            }
        }
	}


	public int  drawZhuangbeishuxing(short[] pti,int x,int y)//返回属性列表下方的y坐标
	{
		int xy = y;
		drawZhuangbeiicon(pti,x,y);
		xy +=40;
		switch (itemTypes[pti[0]])
            {
                case 0:
                case 1:
                    // Types 0 and 1 list attrNames, type 2 lists attrNamesAlt; only positive
                    // values are drawn, each taking 14 pixels of height.
                    for (int i = 0; i < attrNames.length; i++)
                    {
                    	if (pti[2 + i] > 0)
                        {
                            String str1 = attrNames[i];
                            String str2 = str1+":" ;
                            canvas.drawString(str2, x, xy, 20,16777215);
                            // The value is placed 12 pixels per character after the label, so the
                            // width of the label depends on its length.
                            int pianyi=x+str2.length()*12;
                            canvas.drawString(""+pti[2 + i], pianyi, xy, 20,16777215);
                            xy += 14;
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < attrNamesAlt.length; i++)
                    {
                        if (pti[2 + i] > 0)
                        {
                            String str1 = attrNamesAlt[i];
                            String str2 = str1+":" ;
                            canvas.drawString(attrNamesAlt[i]+":", x, xy, 20,16777215);
                            int pianyi=x+str2.length()*12;
                            canvas.drawString(""+pti[2 + i] + getshuxingstr(i), pianyi, xy, 20,16777215);
                            xy += 14;
                        }
                    }         
                    break;
            }
		return xy;
	}

}
