package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLogic implements GameData{

   private GameCanvas canvas;
   byte state;
   
   private byte lastEvent;
     byte revealTick;
   
   private byte holdTimer;

 
   byte commandCursor;
   private byte headLayout[];
   short[][][] skills;
   short[][] combineSkills , npcTable;
   //头像帧编号
   final short[] headFrames;
   short[] shortTable;
   byte[] missionFlags;

     private Image asideImage;
     
     private Image panelImage;
   

   private byte menuCursor;
   private byte closeFlag;
   
   
   private byte dialogState;
   boolean dirty;
   private String[] dialogOptions;
   private String[] hintTexts;
   private String[][] itemDescriptions;
   private String[] talkLines;
 
   Scroll scroll;
   
   //自动播放对话
   private boolean isLoaded;
   
   //已显示的文字数
   private byte talkCharPos;
   //已加载到第几行
   private byte fadeAlpha;
   //显示完后的延迟值
   private byte repeatCount;
    private byte fadeStep;
   //当前三行文字的总字数
   private byte delayTicks;
   byte asideMode; 
   private byte asideParam;
   private byte returnCode;
   private byte exitMode;
 

 private short dragX;
 private short dragY;

private String[][] sideMissionInfo;

private int missionCount;

private boolean commandOpen;
private byte commandId;
private String[] commandLabels = { "查看奖励", "放弃任务" };
private short[] tabIconIds = {182,183 };
  
 
   //绘制状态信息
   public void drawPanel() {
		Role[] r=canvas.battle.roles;
		// In state 0 the player's life and mana are refilled to their maximum on every draw.
		if (state==0) {//修改了当前血量和mp
			r[0].attr.life[0] = r[0].attr.maxLife[0];
			r[0].attr.mana[0] = r[0].attr.maxMana[0];
		}
		canvas.fillRect(0x491b1e, 0, 290, 240, 30);
		canvas.drawUiFrame(139, 2, 2, Graphics.LEFT+Graphics.TOP);
		canvas.drawUiFrame(headFrames[canvas.battle.roleTypes[canvas.battle.activeRoles[0]]], 2, 2, Graphics.LEFT+Graphics.TOP);
		if(r[0].attr.level>99){
		canvas.drawUiFrame(160, 2,2, Graphics.LEFT+Graphics.TOP);
		}else if(r[0].attr.level>9){
		canvas.drawUiFrame(159, 2, 2, Graphics.LEFT+Graphics.TOP);
		}
		canvas.drawnum(5, r[0].attr.level, 11, 37, 33);

		//绘制血条
		int Xs=canvas.graphics.getClipX();
		int Ys=canvas.graphics.getClipY();
		int ws=canvas.graphics.getClipWidth();
		int hs=canvas.graphics.getClipHeight();
		// Bar width is the displayed life as a percentage, then scaled to the 102-pixel bar; e.g.
		// shownLife 50 of maxLife 200 gives 25, then 102*25/100 = 25 pixels. A maxLife of zero
		// would throw.
		int w=100*r[0].shownLife/r[0].attr.maxLife[0];
		// Integer division truncates at each step, so the bar can be a pixel short of the exact
		// proportion.
		w=102*w/100;
		// The clip rectangle crops the full-width bar image to the computed width; the original
		// clip is saved above and must be restored afterwards or later drawing stays cropped.
		canvas.graphics.setClip(33, 6, w,7);
		canvas.drawUIModule(139, 33, 6, Graphics.LEFT+Graphics.TOP, 0);
		
		
		// The current-life bar is drawn over the shown-life bar, so when shownLife trails the real
		// value the gap between the two widths stays visible.
		int w1=100*r[0].attr.life[0]/r[0].attr.maxLife[0];
		w1=102*w1/100;
		canvas.graphics.setClip(33, 6, w1,7);
		canvas.drawUIModule(138, 33, 6, Graphics.LEFT+Graphics.TOP, 0);
		
		int w2=100*r[0].shownMana/r[0].attr.maxMana[0];
		// The mana bar is 92 pixels wide instead of 102, so the same percentage gives a shorter
		// width.
		w2=92*w2/100;
		canvas.graphics.setClip(33, 16, w2,8);
		canvas.drawUIModule(141, 33, 16, Graphics.LEFT+Graphics.TOP, 0);
		
		int w3=100*r[0].attr.mana[0]/r[0].attr.maxMana[0];
		w3=92*w3/100;
		canvas.graphics.setClip(33, 16, w3,8);
		canvas.drawUIModule(140, 33, 16, Graphics.LEFT+Graphics.TOP, 0);
		 
		// Restores the clip saved before the bars; it must run before the numbers and icons below.
		canvas.graphics.setClip(Xs, Ys, ws, hs);
		
		canvas.drawnum(0, r[0].attr.life[0],r[0].attr.maxLife[0], 82, 13,33);
		canvas.drawnum(0, r[0].attr.mana[0],r[0].attr.maxMana[0], 82, 22,33);
		
		
		//状态图标
		int temp = 0;
		for (byte i = 0; i < 13; i++) {
			if (r[0].checkstate(i)) {
				// Effects with 30 or fewer ticks left are drawn only on even frames, so they blink
				// before expiring.
				if(r[0].stateTimes[i]>30||canvas.frameCount%2==0){
				// Icons fill a grid four per row, 18 pixels apart; e.g. the sixth active effect
				// (temp 5) lands at x 178, y 22.
				int xx = 160 + 18 * (temp % 4);
				int yy = 4 + 18 * (temp / 4);
				// Effects 0 to 3 use one background module and the rest use another.
				if(i<4){
					canvas.drawUIModule(163,xx, yy, Graphics.LEFT+Graphics.TOP, 0);
				}else
				  canvas.drawUIModule(164,xx, yy, Graphics.LEFT+Graphics.TOP, 0);
				canvas.drawUiFrame(i+122 ,xx, yy, Graphics.LEFT+Graphics.TOP);
				}
				// temp counts every active effect even on frames where its icon blinks off, so
				// icon positions stay fixed.
				temp ++;
			}
		}
		if((canvas.scene.shooting)){
			int y = 24 + 3 * 2;
			for(int i=0;i<6;i++){
				if(i<canvas.battle.shootSkills.length&&canvas.battle.isshootskillsOpend(i)){
					drawjinengicon(canvas.battle.shootSkills[i][2],y,290,canvas.battle.shootCooldowns[i], canvas.battle.shootSkills[i][0]);
				}else {
					canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
				}
				//操作方式图片
				drawjinegKey(i, y + 28,318, 40);
				// Each skill slot is 30 pixels further along, starting at x 30.
				y += 3 + 27;
			}
			canvas.drawUiFrame( 174, 0,320,Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 175, 240,320,Graphics.LEFT+Graphics.TOP);
		}else {
			// A negative second active role means there is no enemy, so its head and bars are
			// skipped.
			if(canvas.battle.activeRoles[1]>=0){//有敌人
			//画头像
				canvas.drawUiFrame(140, 2, 2, Graphics.LEFT+Graphics.TOP);
				// The enemy head frame is the player head table entry offset by 9.
				canvas.drawUiFrame(headFrames[canvas.battle.roleTypes[canvas.battle.activeRoles[1]]] + 9, 2, 2, Graphics.LEFT+Graphics.TOP);
			//画血条 蓝条
				int w4=100*r[1].shownLife/r[1].attr.maxLife[0];
				w4=42*w4/100;
				canvas.graphics.setClip(47, 34, w4,4);
				canvas.drawUIModule(160, 47, 34, Graphics.LEFT+Graphics.TOP, 0);
				
				int w5=100*r[1].attr.life[0]/r[1].attr.maxLife[0];
				w5=42*w5/100;
				canvas.graphics.setClip(47, 34, w5,4);
				canvas.drawUIModule(158, 47, 34, Graphics.LEFT+Graphics.TOP, 0);
				
				int w6=100*r[1].shownMana/r[1].attr.maxMana[0];
				w6=39*w6/100;
				canvas.graphics.setClip(45, 39, w6,1);
				canvas.drawUIModule(161, 45, 39, Graphics.LEFT+Graphics.TOP, 0);
				
				int w7=100*r[1].attr.mana[0]/r[1].attr.maxMana[0];
				w7=39*w7/100;
				canvas.graphics.setClip(45, 39, w7,1);
				canvas.drawUIModule(159, 45, 39, Graphics.LEFT+Graphics.TOP, 0);
			}

			// The enemy bars leave the clip changed, so it is restored again before the skill
			// icons.
			canvas.graphics.setClip(Xs, Ys, ws, hs);
			int y = 24 + 3 * 2;
			for(int i=0;i<r[0].attr.skillSlots.length;i++){
				// -128 marks an empty skill slot, drawn as a blank frame.
				if(r[0].attr.skillSlots[i]!=-128){
					drawjinengicon(skills[canvas.battle.roleTypes[r[0].baseId]][r[0].attr.skillSlots[i]][3],y,290,r[0].attr.skillCooldowns[r[0].attr.skillSlots[i]],skills[canvas.battle.roleTypes[r[0].baseId]][r[0].attr.skillSlots[i]][6]);
				}else {
					canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
				}
				//操作方式图片
		       drawjinegKey(i, y + 28, 318, 40);
				y += 3 + 27;
			}
			
			// -128 means no combine skill is set; the same applies to the NPC skill below.
			if (canvas.battle.combineSkillId == -128) {
				canvas.drawUiFrame(41, y, 290, Graphics.LEFT+Graphics.TOP);
			} else {
				drawjinengicon(combineSkills[canvas.battle.combineSkillId][0],y,290,canvas.battle.combineCooldowns[canvas.battle.combineSkillId],combineSkills[canvas.battle.combineSkillId][2]);
			}
			// Key hint 4 belongs to the combine skill and 5 to the NPC skill, after the skill
			// slots' own hints.
			drawjinegKey( 4, y + 28, 318, 40);
			y +=  3 + 27;

			if (canvas.battle.npcSkillId == -128) {
				canvas.drawUiFrame(41, y, 290,Graphics.LEFT+Graphics.TOP);
			} else {
				drawjinengicon(npcTable[canvas.battle.npcSkillId][0],y,290,canvas.battle.npcCooldowns[canvas.battle.npcSkillId],npcTable[canvas.battle.npcSkillId][2]);
			}

			//操作方式图片
			drawjinegKey( 5, y + 28,318, 40);
			canvas.drawUiFrame( 174, 0,320,Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 175, 240,320,Graphics.LEFT+Graphics.TOP);
		}
		//显示boss的血条
		canvas.battle.drawbosslife();
		
		canvas.battle.drawBatterNum();
		
	}
   
   //设置旁白文字
	public void setasideword(String str, int next, int talkid) {
		canvas.keyLock = false;
		StringBuffer asidesb = new StringBuffer();
		this.asideMode = (byte) next;
		this.asideParam = (byte) talkid;
		switch (asideMode) {
		case 0:
			asidesb.append("$0");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			dragX = 120;
			dragY = (short) (146);
			// Moves the text up half the line count times 14 pixels so the block is centred near y
			// 146; e.g. 5 lines raise it by 28.
			dragY -= (hintTexts.length >> 1) * 14;
			lastEvent = 1;
			revealTick = 0;
			break;

		case 1:
			asidesb.append("$0");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			dragX = 120;
			dragY = (short) (146);
			dragY -= (hintTexts.length >> 1) * 14;
			// Mode 1 shows all lines at once instead of revealing them one at a time.
			lastEvent = (byte) hintTexts.length;
			revealTick = 0;
		// Mode 1 falls through into mode 5 on purpose, so both hold the screen for 30 frames.
		case 5:
			//显示图片所用时间
			holdTimer = (byte) (30);
			break;
		case 2:
			asidesb.append("$0");
			asidesb.append(str);
			scroll.setscroll(asidesb.toString(), 10, 180, 120,222, 220, 35 * 4, -2, 1, Graphics.TOP  | Graphics.HCENTER);
			break;
		case 3:
			switch (this.asideParam) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:

				asidesb.append("$5");
				asidesb.append(str);
				this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
				dragX = (short) (200);
				dragY = 40;
				lastEvent = 1;
				revealTick = 0;
				// choiceState 2 lets the key handler and drawing reveal the lines; other talkid
				// values skip the text and wait only for a key.
				choiceState = 2;
				break;
			default:
				revealTick = -1;
				choiceState = 0;
			}
			break;
		case 4:

			asidesb.append("$5");
			asidesb.append(str);
			this.hintTexts = canvas.formatword(asidesb.toString(), 220, 0);
			dragX = (short) (200);
			dragY = 40;
			lastEvent = 1;
			revealTick = 0;
			break;
		default:
			break;
		}

		// A negative talkid loads no picture.
		if (asideParam >= 0) {
			asideImage = Util.createImage("/ui/chatu" + talkid + ".png");
		}
	}
	
	private byte choiceState;
	public void asideKeyProcess() {
		switch (asideMode) {
		case 0:
			if (Control.IsKeyDown(1)) {
				// revealTick -1 means every line is already shown, so the key leaves; otherwise
				// the key finishes the reveal at once.
				if (revealTick == -1) {
					//返回上一页
					  canvas.changeGameState(canvas.lastState);
				}
				else{
				revealTick = -1;
				lastEvent = (byte) hintTexts.length;
				}
			}
			break;
		case 2:
			if (Control.IsKeyDown(1)) {
				asideImage = null;
				canvas.gc();
				canvas.changeGameState(canvas.lastState);
			}
			break;
		case 3:
			if (Control.IsKeyDown(1)) {

				if (revealTick == -1) {
					asideImage = null;
					canvas.gc();
					 canvas.changeGameState(canvas.lastState);
					
					
				} else {

					switch (choiceState) {
					case 0:

						break;

					case 1:

						break;
					case 2:
						revealTick = -1;
						lastEvent = (byte) hintTexts.length;
						break;
					}
				}

			}
			break;
		case 4:
			if (Control.IsKeyDown(1)) {
				if (revealTick == -1) {

					canvas.changeGameState(canvas.lastState);
				}
				else{
					revealTick = -1;
					lastEvent = (byte) hintTexts.length;
				}
			}

			break;
		default:
			break;
		}
	}
	//绘制旁白界面
	public void drawaside(){
		int A = 0xff000000;
		switch (asideMode) {
		case 0:
			canvas.fillRect(0, 0, 0, 240, 320);
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
						0xffffff, 0);
				A = 0xff000000;
			} else {
				// Alpha rises by 0x11 each tick, so a line fades in over 16 ticks; e.g. tick 8
				// gives alpha 0x88.
				A = 0x11000000 * revealTick;
			}
			canvas.drawStringArry2(hintTexts, 120, dragY, Graphics.TOP | Graphics.HCENTER,
					0, lastEvent, 0xffffff, canvas.font, A);
			if (revealTick >= 0) {
				revealTick++;
				// After 16 ticks the next line starts, and once all lines are visible revealTick
				// is set to -1 to stop.
				if (revealTick == 16) {
					revealTick = 0;
					lastEvent++;
					if (lastEvent > hintTexts.length) {
						lastEvent = (byte) hintTexts.length;
						revealTick = -1;
					}
				}
			}
			break;
		case 1:
			canvas.fillRect(0, 0, 0, 240, 320);
			if (revealTick >= 0) {
				A = 0x11000000 * revealTick;
			}
			canvas.drawStringArry2(hintTexts, 120, dragY, Graphics.TOP | Graphics.HCENTER,
					0, hintTexts.length, 0xffffff, canvas.font, A);
			if (revealTick >= 0) {
				revealTick++;
				if (revealTick == 16) {
					revealTick = -1;
				}
			}
			holdTimer--;
			// holdTimer is set to 30 in setasideword, so mode 1 returns after 30 frames.
			if (holdTimer == 0) {
				//返回上一页
				 canvas.changeGameState(canvas.lastState);
			}
			break;
		case 2:
			canvas.fillRect( 0, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120,0,
					Graphics.TOP | Graphics.HCENTER, 0);
			scroll.drawscroll();
			canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
					0xffffff, 0);
			break;
		case 3:
			canvas.fillRect(0, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER, 0);
			
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315, Graphics.BOTTOM | Graphics.HCENTER,
						0xffffff, 0);
			}
			switch (choiceState) {
			case 0:

				break;

			case 1:

				break;
			case 2:

				A = 0xff000000;
				if (revealTick != -1) {
					A = 0x11000000 * revealTick;
				}
				//菜单文字
				canvas.drawStringArry4(hintTexts, dragX, dragY, 20,
						0, lastEvent, revealTick, canvas.font, A);

				if (revealTick >= 0) {
					revealTick++;
					// Modes 3 and 4 reveal a line every 10 ticks instead of 16.
					if (revealTick == 10) {
						revealTick = 0;
						lastEvent++;
						if (lastEvent > hintTexts.length) {
							lastEvent = (byte) hintTexts.length;
							revealTick = -1;
						}
					}
				}

				break;
			}
			break;

		case 4:
			canvas.drawFight();
			A = 0xff000000;
			if (revealTick == -1) {
				canvas.drawcolorstring("按0键继续", 120, 315,
						Graphics.BOTTOM | Graphics.HCENTER, 0xffffff, 0);

			} else {

				A = 0x11000000 * revealTick;
			}
			canvas.drawStringArry4(hintTexts, dragX, dragY, 20,
					0, lastEvent, revealTick, canvas.font, A);

			if (revealTick >= 0) {
				revealTick++;
				if (revealTick == 10) {
					revealTick = 0;
					lastEvent++;
					if (lastEvent > hintTexts.length) {
						lastEvent = (byte) hintTexts.length;
						revealTick = -1;
					}
				}
			}

			break;

		case 5:
			canvas.fillRect( 0xffffff, 0, 0, 240, 320);
			canvas.drawImage(asideImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER, 0);
			holdTimer--;
			if (holdTimer == 0) {
				 
				asideImage = null;
				 canvas.gc();
				canvas.changeGameState(canvas.lastState);
			}
			break;
		default:
			break;

		}
	}
	public void setTalk(String tklist, boolean skip) {
		StringBuffer sb = new StringBuffer();
		// The split is on the full-width colon; text without one makes indexOf return -1 and
		// substring throws. The content keeps the colon.
		int split = tklist.indexOf('：');
		String name = tklist.substring(0, split);//如『天啸：』

		String content = tklist.substring(split);//文字内容

		// Known speakers map to a head picture number and a headLayout index; anyone else gets -1
		// and no head.
		if (name.equals("天啸")) {
			fadeStep = 0;
		} else if (name.equals("若依")) {
			fadeStep = 1;
		} else if (name.equals("紫霜")) {
			fadeStep = 2;
		} else if (name.equals("霸王")) {
			fadeStep = 3;
		} else if (name.equals("太上天君")) {
			fadeStep = 4;
		} else if (name.equals("灭世")) {
			fadeStep = 5;
		} else if (name.equals("灵茹")) {
			fadeStep = 6;
		} else if (name.equals("常青")) {
			fadeStep = 7;
		} else {
			fadeStep = -1;
		}
		sb.append("$" + 6);
		sb.append(name);//说话人名
		sb.append("$0");
		sb.append(content);//内容
		talkLines = canvas.formatword(sb.toString(), 220, 0);
		fadeAlpha = 0;
		// skip turns on auto-play, where text advances by itself and keys are ignored.
		isLoaded = skip;
		repeatCount = 0;
		settalkwordtotal();
		if (fadeStep >= 0) {
			panelImage = Util.createImage("/ui/head" + fadeStep + ".png");
		}
	}

	public void talkKeyProcess( ) {
		if (Control.IsKeyDown(262176)) {
			if (!isLoaded) {
				if (talkCharPos == delayTicks) {
					// Text pages three lines at a time; the dialog ends when the next page would
					// start past the last line.
					fadeAlpha += 3;
					if (fadeAlpha > talkLines.length - 1) {
						 
						
						panelImage = null;
						
						this.canvas.changeGameState(this.canvas.lastState);
						 
					} else {
						settalkwordtotal();
					}

				} else {
					// The first key press shows the rest of the page at once; a second one turns
					// the page.
					talkCharPos = delayTicks;
				}

			}

		}
	}//聊天

	public void talkProcess() {

		if (isLoaded) {
			if (talkCharPos == delayTicks) {
				// In auto-play, a full page stays for 10 ticks before turning.
				repeatCount--;
				if (repeatCount == 0) {
					fadeAlpha += 3;
					if (fadeAlpha > talkLines.length - 1) {
						panelImage = null;
						this.canvas.changeGameState(this.canvas.lastState);
						 return;
						
					}
					settalkwordtotal();
				}
			} else if (talkCharPos < delayTicks) {
				talkCharPos++;
				if (talkCharPos == delayTicks) {
					repeatCount = 10;
				}
			}
		} else {
			if (talkCharPos < delayTicks){
				talkCharPos++;
			}
				
		}

	}
	
	
	/**
	 * delayTicks is the total string length of the three lines on the page, and talkCharPos counts
	 * up to it. Both are bytes, so a page longer than 127 overflows.
	 */
	public void settalkwordtotal() {
		talkCharPos = 0;
		delayTicks = 0;
		for (int i = fadeAlpha; i < fadeAlpha + 3; i++) {
			if (i < talkLines.length) {
				delayTicks += canvas.getStringLength(talkLines[i]);
			}
		}
	}
	//聊天
	public void drawTalk() {
		if (isLoaded) {
			canvas.drawUiFrame( 162, 0,320,Graphics.LEFT+Graphics.TOP);
			drawTaleHead();
		} else {
			canvas.drawUiFrame( 162, 0,320,Graphics.LEFT+Graphics.TOP);
			drawTaleHead();
			drawKey( 120, 262);
		}
		canvas.drawStringArry1(talkLines,10, 270, 20,  fadeAlpha,3, 0xf7ffdb, talkCharPos, canvas.font);

	}
	//绘制剧情人物头像
	public void drawTaleHead() {
		if (fadeStep >= 0) {
			 
			switch (headLayout[fadeStep]) {
			case 0:// 左
				canvas.drawImage(panelImage, 0, 260, Graphics.BOTTOM | Graphics.LEFT, 0);
				
				break;
				case 1:// 右
					
				canvas.drawImage(panelImage, 240, 260,Graphics.BOTTOM | Graphics.RIGHT, 0);

				break;
			}
		}
	}


	private byte confirmScreen;

	private byte currentScreen;
	private int specialState;



	private byte[] bagCounts;

	public void settishi(String str, int expect) {
		
		dialogOptions = canvas.formatword(str, 220, 0);
		   
		this.specialState =expect;
		 dialogState=0;
		 dirty=true;
	}

	public void tishiKeyProcess() {

		if (Control.IsKeyDown(262176)) {
			// The hint box also pages three lines per key, then runs the action chosen by
			// specialState.
			dialogState += 3;
			if (dialogState > dialogOptions.length - 1){
				switch (specialState) {
				case 0:
					dirty = false;
					break;
				case 1:
					dirty = false;
					buyitem();
					break;
				case 2:
					closeCommand();
					dirty = false;
					// Case 2 reopens the box with a new message, so dirty ends up true again.
					settishi("道具已用完！", 0);
					;
					break;
				}

			}
				   
		}
	}//提示框
	
	public void drawtishi() {
		if (!dirty) {
			return;
		}
		// 1画底
		canvas.drawTishiFrame();
		// 2.画字
		canvas.drawStringArry(dialogOptions, 10, 126, 20, dialogState, 3, 0, canvas.font);
		//3.画键
		drawKey( 120, 196);

	}
		  
	public void missionUiKeyProcess() {
		if (Control.IsKeyDown(327712)) {
			 
			switch (confirmScreen) {
			case 0:
				 
				switch (currentScreen) {
				case 0:
					 return;
				 
				case 1:
					if(commandOpen){
						switch (commandId) {
						case 0:
							switch (commandCursor) {
							case 0:
								confirmScreen=1;
								return;
								
							case 1:
								setCommandStrs(canvas.formatword("确定放弃任务吗？",220, 1));
								setCommand(6);	 			 
								return;
							}
							break;
						case 6:
							giveupmission(menuCursor, closeFlag);
							 commandOpen = false;
							 return;
						}
						
					}else {
					  
						// A command menu opens only when the highlighted row holds a mission.
						if(menuCursor+closeFlag<missionCount){//选中位置有任务时
					setCommand(0,8);
					}}
					break;
					 
				}
				break;
			}
			return;
		}
		if (Control.IsKeyDown (4100)||Control.IsKeyHold(4100,10)) { // 
			switch (confirmScreen) {
			case 0:
				if(commandOpen){
					switch (commandId) {
					case 0:// mission
						// commandCursor stops at the first option and does not wrap.
						commandCursor = --commandCursor < 0 ? 0 : commandCursor;
						break;
					}
					return;
				}
				// The list always has at least 5 rows, so the scroll offset runs from 0 to len-5.
				int len = (missionCount < 5 ? 5 : missionCount);
				menuCursor--;
				if (menuCursor < 0) {
					menuCursor = 0;
					closeFlag--;
					if (closeFlag < 0) {
						// Moving up past the top wraps to the last page with the cursor on the
						// bottom row.
						closeFlag = (byte) (len - 5);
						menuCursor = 4;
					}
				}
				 showmission();
				break;
			}
			return;
		}

		if (Control.IsKeyDown (8448)||Control.IsKeyHold(8448,10)) { // 
			switch (confirmScreen) {
			case 0:
				if(commandOpen){
					switch (commandId) {
					case 0:// mission
						commandCursor = (byte) (++commandCursor > commandLabels.length - 1 ? commandLabels.length - 1 : commandCursor);
						break;
					}
					return;
				}
				int len = (missionCount < 5 ? 5 : missionCount);
				menuCursor++;
				if (menuCursor > 4) {
					menuCursor = 4;
					closeFlag++;
					// Moving down past the last page wraps to the top row of the first page.
					if (closeFlag > (byte) (len - 5)) {
						closeFlag = 0;
						menuCursor = 0;
					}
				}
				 showmission();
				break;
			}
			return;
		}

		if (Control.IsKeyDown (16400)||Control.IsKeyHold(16400,10)) { // 
			if(!commandOpen){ 
				// Left and right switch between the two tabs and wrap around, but only while no
				// command menu is open.
				currentScreen = (byte) (--currentScreen < 0 ? tabIconIds.length - 1 : currentScreen);
				setmissionlist();
				showmission();
			}
			return;
		}

		if (Control.IsKeyDown (32832)||Control.IsKeyHold(32832,10)) { // 
			if(!commandOpen){ 
				currentScreen = ++currentScreen > tabIconIds.length - 1 ? (byte) 0 : currentScreen;
				setmissionlist();
				 showmission();
			}
			return;
		}
	 
		if (Control.IsKeyDown(131072)) {
			switch (confirmScreen) {
			 
			case 0:

				switch (currentScreen) {
				case 0:
					switch (exitMode) {
					case 0:
						returnCode = 1;
						break;
					case 1:
						canvas.changeGameState(canvas.lastState);
						break;
					}
					break;
				case 1:
					if (commandOpen) {
						switch (commandId) {
						case 0:
							closeCommand();
							break;
						case 6:
							// Backing out of confirm command 6 returns to the command 0 menu.
							commandId = 0;
							break;
						}
						break;
					}
					switch (exitMode) {
					case 0:
						returnCode = 1;
						break;
					case 1:
						canvas.changeGameState(canvas.lastState);
						break;
					}
					menuCursor = (byte) 0;
					break;
				}
				break;
			case 1:// 2
				confirmScreen = 0;
				break;
			}

		}
	      
	}
		 
		  
		  
		   
	public void drawMissionUi() {
		switch (confirmScreen) {
		case 0:

			canvas.drawUIbackground();
			canvas.drawUiFrame(2, 120, 307, Graphics.LEFT+Graphics.TOP);
			// 框底
			String str[][] = null;
			
			switch (currentScreen) {
			case 0:
				str = itemDescriptions;
				canvas.drawNo();
				break;
			
			case 1:
				str = sideMissionInfo;
				canvas.drawYes();
				canvas.drawNo();
				break;
			}
			canvas.drawUiFrame( 25, 120, 0, Graphics.LEFT+Graphics.TOP);
			canvas.drawUiFrame( 138, 120, 160,Graphics.LEFT+Graphics.TOP);
			// 选项框
			canvas.drawUIModule(178 + currentScreen, 65, 36, Graphics.HCENTER+Graphics.TOP, 0);
			canvas.drawUIModule(179 - currentScreen, 175, 36, Graphics.HCENTER+Graphics.TOP, 0);
			// 选中/未选中字
			canvas.drawString("主线任务", 65, 37, Graphics.TOP  | Graphics.HCENTER,0xffffff);
			canvas.drawString("支线任务", 175, 37, Graphics.TOP  | Graphics.HCENTER,0xffffff);

			for (int i = 0; i < 5; i++) {
				canvas.drawUiFrame(136 + (menuCursor == i ? 1 : 0), 120, 63+i*20, Graphics.LEFT+Graphics.TOP);
				if(i + closeFlag < missionCount){
					// bagCounts maps each visible row plus the scroll offset to a row index in the
					// current tab's table.
					canvas.drawString(str[bagCounts[i + closeFlag]][0], 120,  63+i*20, Graphics.HCENTER+Graphics.TOP,0x703a2f);
				}
			}
			// 滚动条

			drawSegmentedBar(10, 70, menuCursor + closeFlag, (missionCount
					< 5 ? 5 : missionCount), 66, 45, 0x2b1b1a);
			scroll.drawscroll();
			drawCommand(120, 63 + menuCursor * 20);
			break;
		 
		case 1:
			canvas.drawUIbackground();
			canvas.drawNo();
			drawcurrentreward("任务奖励");
			break;
		 
		 
	}}
	public	void openMission(int id) {
		missionFlags[id]=0;
	}	
	 
}
