/*
 * Runs a short-lived sprite, either a visual effect (特效) or a dropped item (道具). setEffect loads
 * the sprite data and marks it alive. setalivetype stores the screen-bounds flag, the lifetime and
 * the per-axis placement flags; setFace and setpos then place it relative to actionTarget, so the
 * flags and the facing must be set before setpos reads them. setAction loads one row of
 * actionTable as the current step. Each frame, process counts down the lifetime, runs
 * actionsequenceprocess to switch steps or die, moves the sprite and fires the step's effect calls
 * through getEFC. hitProcess reacts to hits, and checkHitInfo caps hits per role using hitRecords,
 * which every setAction clears.
 */
package src;

import java.util.Vector;

public class Effect extends Sprite{
		/**
		 * The axis flags are bit sets: 1 adds the target's position once at spawn, 2 adds a random
		 * offset, 4 also follows the target every frame, 8 anchors to the camera, and yFlags bit
		 * 16 lifts to head height. A value above 255 holds two such sets, and setpos picks one
		 * byte. A lifeTimer of 0 or below never expires.
		 */
		private short boundsFlags; short lifeTimer; private short xFlags, yFlags, zFlags;//改变量标识 0=什么都不变，1=相对于角色保持不变，2=随机产生 3相对于角色随机产生
		int flag;//标识位
		int yuanqiAmount;//元气道具id (79..81)，数量为flag
		byte[] scratch=new byte[6];
		byte counter;//计数器
		/**
		 * Each element is a byte[3] of {spriteType, bodyIndex, hits so far}, so one record exists
		 * per role this effect has hit.
		 */
		private Vector hitRecords;//攻击角色和攻击次数
		/**
		 * 0 forces facing right; otherwise it multiplies the reference sprite's facing, so -1
		 * faces opposite to it.
		 */
		private short relativeFace;
		private int baseX;//基础X位置
		private int basePosY;//基础y位置
		private int baseZ;//基础z位置
		private byte loopCounter;//循环次数的计数器
		private short moveSpeedX,moveAccelX;//速移度,加速度
		private short moveSpeedY,moveAccelY;
		private short moveSpeedZ,moveAccelZ;
		/**
		 * The signs are split off the step's X and Z speeds in setAction, and the X sign is
		 * already mirrored by facing.
		 */
		private byte signX,signY;//方向的运动标示
		private short lastX,lastY;//原来的位置

		public Effect(GameCanvas gamecanvas)
		{
			super(gamecanvas);
			// Created here because setAction calls clearHitInfo, which needs a non-null vector.
			hitRecords = new Vector();
		}
		
		public void setEffect(byte type, byte subType,int bodyId,TImage[] imgs,short[] modules,short attackRects[][],short defenseRects[][],short[][] parts,short[][] sequences,short [] [][]stepRows,short[][][] callLists)
		{
			this.setSprite(type, subType,bodyId,imgs,modules,attackRects,defenseRects,parts,sequences,stepRows,callLists);
			setalivestate(ALIVESTATE_LIVE);
			// A frameCarry of 0 lets process run its full update from the first frame.
			frameCarry=0;
			counter = 0;
		}
		
		public void setalivetype(short bounds, short lifetime, short xFlag, short yFlag, short zFlag)
	    {
	        boundsFlags = bounds;
	        lifeTimer = lifetime;
	        xFlags = xFlag;
	        yFlags = yFlag;
	        zFlags = zFlag;
	    }	
		
		public void setFace(short face)
	    {
	        relativeFace = face;
	        // Uses actionTarget's facing here, while process recomputes the facing from user when
	        // it follows on X.
	        if(face == 0)
	            setFaceto(DIR_RIGHT);
	        else
	            setFaceto((byte)(actionTarget.faceDirection * face));
	    }
		
	    public void setpos(int x, int y, int z, int randX, int randY, 
	    		int randZ)
	    {
	        // With two bytes, the low byte applies when the owner is 玩家 with bodyIndex 0, and the
	        // high byte applies otherwise, with the X offset dropped. For example, 0x0401 gives
	        // the player bit 1 and others bit 4 with x = 0. The player also loses the X offset for
	        // stepMode -5 when the target's spriteType differs from the owner's.
	        if(xFlags > 255)
	            if(owner.spriteType == 玩家 && owner.bodyIndex == 0)
	            {
	                xFlags &= 0xff;
	                if(stepMode == -5 && actionTarget.spriteType != owner.spriteType)
	                    x = 0;
	            } else
	            {
	                xFlags >>= 8;
	                x = 0;
	            }
	        if(yFlags > 255)
	            if(owner.spriteType == 玩家 && owner.bodyIndex == 0)
	                yFlags &= 0xff;
	            else
	                yFlags >>= 8;
	            if(zFlags > 255)
	            if(owner.spriteType == 玩家 && owner.bodyIndex == 0)
	                zFlags &= 0xff;
	            else
	                zFlags >>= 8;
	            // Despite the indentation, this block runs on every call. The raw offsets are kept
	            // so that process can re-apply them when following with bit 4.
	            baseX = x;
	            basePosY = y;
	            baseZ = z;
	            // The X offset is mirrored by facing, so x = 20 facing -1 gives -20 before any
	            // target position is added.
	            int newX = x *faceDirection;
	            // Bits 1 and 4 both add the target's position here. Only bit 4 is re-applied each
	            // frame in process.
	            if((xFlags & 1) != 0)
	            newX += actionTarget.posX;
	            if((yFlags & 1) != 0)
	            y += actionTarget.posY;
	            if((zFlags & 1) != 0)
	            z += actionTarget.baseY;
	            if((xFlags & 2) != 0)
	            newX += Util.getBRandomInt(randX);
	            if((yFlags & 2) != 0)
	            y += Util.getBRandomInt(randY);
	            if((zFlags & 2) != 0)
	            z += Util.getBRandomInt(randZ);
	            if((xFlags & 4) != 0)
	            newX += actionTarget.posX;
	            if((yFlags & 4) != 0)
	            y += actionTarget.posY;
	            if((zFlags & 4) != 0)
	            z += actionTarget.baseY;
	            // Bit 8 centres X on the view: cameraX 100 and viewWidth 240 give 220 plus the
	            // mirrored offset.
	            if((xFlags & 8) != 0)
	            newX += (canvas.camera.cameraX + (canvas.camera.viewWidth >> 1));
	            if((zFlags & 8) != 0)
	            z += canvas.camera.cameraY;
	            // Casts actionTarget to Role, so bit 16 needs a Role target. The lift goes into
	            // basePosY too, so following on Y keeps the head height.
	            if((yFlags & 16) != 0)
	            {
	                basePosY += ((Role)actionTarget).headOffset - 10;
	                y += ((Role)actionTarget).headOffset - 10;
	            }
	            setposition(newX, y, z);
	            // Records the spawn point as the last position.
	            setlastpos();
	    }

	    public void setloopcounter(byte count)
	    {
	        loopCounter = count;
	        // Caps the count at 3, so 5 becomes 3. Zero and negative values pass through
	        // unchanged.
	        loopCounter = loopCounter <= 3 ? loopCounter : 3;
	    }
	    
	    public void process()
	    {
	        // A positive timer ticks once per call. At zero the effect dies and skips all
	        // movement, so a lifetime of 3 dies on the third call.
	        if(lifeTimer > 0 && --lifeTimer == 0)
	        {
	        	setalivestate(ALIVESTATE_DEAD);
	        	return;
	        }
	        // Any nonzero frameCarry skips the whole update, and only the layer below is
	        // refreshed.
	        if(frameCarry == 0)
	        {
	            // Runs first so that a death or step change decided this frame applies before the
	            // motion.
	            actionsequenceprocess();
	            switch(actionState)
	            {
	            case ACTS_STAND:
	                switch(spriteType)
	                {
	                // Visual effects move by their step speeds first. A following axis (bit 4)
	                // then snaps back to target plus base offset, overriding that axis's motion.
	                case 特效:
	                    applyMotion();
	                    if((xFlags & 4) != 0)
	                    {
	                        if(relativeFace == 0)
	                            faceDirection = DIR_RIGHT;
	                        else
	                            faceDirection = (byte)(user.faceDirection * relativeFace);
	                        // For example, baseX 10, facing -1 and target posX 200 give posX 190.
	                        posX = (short)(baseX * faceDirection + actionTarget.posX);
	                    }
	                    if((yFlags & 4) != 0)
	                        posY = (short)(basePosY + actionTarget.posY);
	                    if((zFlags & 4) != 0)
	                        baseY = (short)(baseZ + actionTarget.baseY);
	                    break;

	                // Items handle only the vertical arc here, with no X or Z motion. The first
	                // time posY drops below 0 with speedX still 0, speedX is set to 1 and speedY
	                // and accelY are reloaded from speedZ and accelZ, giving one bounce. Later
	                // landings only clamp to 0.
	                case 道具:
	                    posY += speedY;
	                    speedY += accelY;
	                    if(posY < 0)
	                    {
	                        posY = 0;
	                        if(speedX == 0)
	                        {
	                            speedX = 1;
	                            speedY = speedZ;
	                            accelY = accelZ;
	                        }
	                    }
	                    // In its last 29 frames the item blinks: it is hidden on odd counts and
	                    // shown on even ones.
	                    if(lifeTimer < 30)
	                        if(lifeTimer % 2 == 1)
	                            active = false;
	                        else
	                            active = true;
	                    break;
	                }
	                break;

	            // Attack steps use the same motion and follow rules for any sprite type.
	            case ACTS_ATTACK:
	                applyMotion();
	                if((xFlags & 4) != 0)
	                {
	                    if(relativeFace == 0)
	                        faceDirection = DIR_RIGHT;
	                    else
	                        faceDirection = (byte)(user.faceDirection * relativeFace);
	                    posX = (short)(baseX * faceDirection + actionTarget.posX);
	                }
	                if((yFlags & 4) != 0)
	                    posY = (short)(basePosY + actionTarget.posY);
	                if((zFlags & 4) != 0)
	                    baseY = (short)(baseZ + actionTarget.baseY);
	                break;
	            }
	            // Cleared after every update pass.
	            actionFinished = false;
	            // Only living visual effects fire the calls listed for the current step's
	            // effectListId.
	            if(aliveState == ALIVESTATE_LIVE && spriteType == 特效)
	                getEFC(effectListId);
	        }
	        // Recomputed on every call, including frames skipped by frameCarry, from posX, baseY
	        // and the current layer.
	        this.setLayerID(canvas.mapManager.getLayerID(posX, baseY, layerId));
	    }
	    
	    public void setAction(byte type, byte moveX, byte moveZ, int action, int step)
	    {	    	
	        currentAction = (byte)action;
	        actionStep = (byte)step;
	        // Each step row holds 17 columns. Column 0 is the effect-call list, 1 the frame
	        // sequence, 2 to 7 the speed and acceleration pairs for X, Y and Z, and 8 to 16 the
	        // hit parameters.
	        effectListId = actionTable[currentAction][actionStep][0];
	        actionIndex = actionTable[currentAction][actionStep][1];
	        moveSpeedX = actionTable[currentAction][actionStep][2];
	        moveAccelX = actionTable[currentAction][actionStep][3];
	        moveSpeedY = actionTable[currentAction][actionStep][4];
	        moveAccelY = actionTable[currentAction][actionStep][5];
	        moveSpeedZ = actionTable[currentAction][actionStep][6];
	        moveAccelZ = actionTable[currentAction][actionStep][7];
	        // Negative speeds are stored as magnitudes with the sign kept apart. For example, X
	        // speed -4 facing -1 gives speed 4 with signX 1, moving right. The Y speed keeps its
	        // sign, since applyMotion adds it directly.
	        if(moveSpeedX < 0)
	        {
	            signX = -1;
	            moveSpeedX = (short)-moveSpeedX;
	        } else
	        if(moveSpeedX > 0)
	            signX = 1;
	        else
	            signX = 0;
	        signX *= faceDirection;
	        if(moveSpeedZ < 0)
	        {
	            signY = -1;
	            moveSpeedZ = (short)-moveSpeedZ;
	        } else
	        if(moveSpeedZ > 0)
	            signY = 1;
	        else
	            signY = 0;
	        setMoveSpeed(moveSpeedX, moveAccelX, moveSpeedY, moveAccelY, moveSpeedZ, moveAccelZ);
	        hitDamage = actionTable[currentAction][actionStep][8];
	        stepMode = actionTable[currentAction][actionStep][9];
	        attackType = actionTable[currentAction][actionStep][10];
	        hurtEffectKind = actionTable[currentAction][actionStep][11];
	        hitStartY = actionTable[currentAction][actionStep][12];
	        hitLimit = actionTable[currentAction][actionStep][13];
	        hitStateId = actionTable[currentAction][actionStep][14];
	        hurtRatio = actionTable[currentAction][actionStep][15];
	        damageType = actionTable[currentAction][actionStep][16];
	        // Restarting the frames and clearing hit records lets each new step hit the same roles
	        // again. actionLoop goes back to -1.
	        actionFrameIndex = 0;
	        frameTick = 0;
	        actionFinished = false;
	        clearHitInfo();
	        actionLoop = -1;
	        // Any type other than ACTS_STAND or ACTS_ATTACK leaves actionState as it was.
	        switch(type)
	        {
	        case ACTS_STAND:
	            actionState = ACTS_STAND;
	            setMove(DIR_NOMOVE, DIR_NOMOVE);
	            break;

	        case ACTS_ATTACK:
	            actionState = ACTS_ATTACK;
	            // Attack steps first move along the stored signs, and then some stepMode values
	            // change that at once.
	            setMove(signX, signY);
	            switch(stepMode)
	            {
	            case -6: // 'ú'
	                setMove(DIR_NOMOVE, DIR_NOMOVE);
	                // Stops the effect and hands it to the role manager with control mode 2.
	                canvas.roleManager.setControlMode(2, this);
	                break;

	            case -5: // 'û'
	                setMove(DIR_NOMOVE, DIR_NOMOVE);
	                // When the owner is player body 0, the effect retargets onto the enemy that
	                // searchEnemy finds, and keeps its old target if none is found.
	                if(owner.spriteType == 玩家 && owner.bodyIndex == 0)
	                {
	                    Role enemy = canvas.roleManager.searchEnemy(owner);
	                    if(enemy != null)
	                        setActionTarget(enemy);
	                    break;
	                }
	                break;

	            case 8: // '\b'
	                // Skips the chain only for non-player owners when the map has comboEnabled
	                // off. Otherwise it moves straight into the next step, which must exist in
	                // actionTable.
	                if(owner.spriteType != 玩家 && !canvas.mapManager.comboEnabled)
	                    break;
	                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                break;


	            case 10: // '\n'
	            	// Works out hitValue and criticalHit at step start and passes them to the
	            	// living target's zhiliao.
	            	if(actionTarget.aliveState==ALIVESTATE_LIVE){
	                getHurtDegree();
	                ((Role)actionTarget).zhiliao(this,this.hitValue,this.criticalHit);	                
	            	}
	                break;
	            }
	        }
	    }
	    
	    public void actionsequenceprocess()
	    {
	        if(frameCarry == 0)
	        {
	            // With bounds bit 1, the effect dies once it passes 50 beyond the side of the view
	            // it moves toward, or 30 beyond the top or bottom on the depth axis. With cameraX
	            // 0 and viewWidth 240, a right-moving effect dies past posX 290.
	            if((boundsFlags & 1) != 0)
	            {
	                if(moveDirX > 0 && posX > canvas.camera.cameraX + canvas.camera.viewWidth + 50)
	                {
	                	setalivestate(ALIVESTATE_DEAD);
	                    return;
	                }
	                if(moveDirX < 0 && posX < canvas.camera.cameraX - 50)
	                {
	                	setalivestate(ALIVESTATE_DEAD);
	                    return;
	                }
	                if(moveDirY > 0 && baseY > canvas.camera.cameraY + canvas.camera.viewHeight + 30)
	                {
	                	setalivestate(ALIVESTATE_DEAD);
	                    return;
	                }
	                if(moveDirY < 0 && baseY < canvas.camera.cameraY - 30)
	                {
	                	setalivestate(ALIVESTATE_DEAD);
	                    return;
	                }
	            }
	            switch(stepMode)
	            {

	            case -5: // 'û'
	                // Modes -5 and 8 jump to the action's last step as soon as user is in any
	                // state from ACTS_BEHURT to ACTS_BEHURTDOWN.
	                if(user.actionState < ACTS_BEHURT || user.actionState > ACTS_BEHURTDOWN)
	                    break;
	                setAction(actionState, moveDirX, moveDirY, currentAction, actionTable[currentAction].length - 1);
	                break;

	            case 4: // '\004'
	                // Modes 4, -4 and -3 wait for posY to reach 0, which is the ground that
	                // applyMotion clamps to, and then advance a step.
	                if(posY == 0)
	                {
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                }
	                break;

	            case -4: // 'ü'	               
	                // Resets frameTick at frame index length/2 - 1 on each pass, holding that
	                // frame until the landing advances the step.
	                if(actionFrameIndex == actionFrames[actionIndex].length / 2 - 1)
	                    frameTick = 0;
	                if(posY == 0)
	                {
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                }
	                break;

	            case -3: // 'ý'	               
	                if(posY == 0)
	                {
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                }
	                break;

	            case 8: // '\b'
	                if(user.actionState < ACTS_BEHURT || user.actionState > ACTS_BEHURTDOWN)	                    
	                    break;
	                setAction(actionState, moveDirX, moveDirY, currentAction, actionTable[currentAction].length - 1);
	                break;


	            case 22: // '\026'
	                // Shield steps stay alive only while the target Role's shieldTimer is nonzero.
	                // Modes 22 and 23 also call the role manager each frame.
	                canvas.roleManager.dunzuo(this);
	                if( ((Role)actionTarget).shieldTimer == 0)
	                	setalivestate(ALIVESTATE_DEAD);
	                break;

	            case 23: // '\027'
	                canvas.roleManager.dunyou(this);
	                if( ((Role)actionTarget).shieldTimer == 0)
	                	setalivestate(ALIVESTATE_DEAD);
	                break;

	            case 24: // '\030'
	                if( ((Role)actionTarget).shieldTimer == 0)
	                	setalivestate(ALIVESTATE_DEAD);
	                break;

	            case 15: // '\017'
	                // Dies once the target no longer reports checkstate true for the current
	                // action number.
	                if(!((Role)actionTarget).checkstate(currentAction))
	                	setalivestate(ALIVESTATE_DEAD);
	                break;

	            // Homes on players[0] one unit at a time, so it stops exactly on the role instead of
	            // overshooting. Speeds grow by acceleration, capped at 30 on X and 15 on Z.
	            case 25: // '\031'
	                if(posX < canvas.roleManager.players[0].posX)
	                    setMove(DIR_RIGHT, moveDirY);
	                else
	                if(posX > canvas.roleManager.players[0].posX)
	                    setMove(DIR_LEFT, moveDirY);
	                else
	                    setMove(DIR_NOMOVE, moveDirY);
	                if(baseY < canvas.roleManager.players[0].baseY)
	                    setMove(moveDirX, DIR_DOWN);
	                else
	                if(baseY > canvas.roleManager.players[0].baseY)
	                    setMove(moveDirX, DIR_UP);
	                else
	                    setMove(moveDirX, DIR_NOMOVE);
	                if(moveDirX != 0)
	                {
	                    // Steps one unit at a time and stops on the player's coordinate. With
	                    // speedX 5 and 3 units left, it moves exactly 3.
	                    for(int i = 0; i < speedX && posX != canvas.roleManager.players[0].posX; i++)
	                        posX += moveDirX;

	                    speedX += accelX;
	                    speedX = speedX > 30 ? 30 : speedX;
	                }
	                if(moveDirY != 0)
	                {
	                    for(int i = 0; i < speedZ && baseY != canvas.roleManager.players[0].baseY; i++)
	                        baseY += moveDirY;

	                    speedZ += accelZ;
	                    speedZ = speedZ > 15 ? 15 : speedZ;
	                }
	                // On arrival it advances a step and adds flag units of item yuanqiAmount once.
	                if(posX == canvas.roleManager.players[0].posX && baseY == canvas.roleManager.players[0].baseY)
	                {
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    canvas.gameLogic.addyuanqi((short)yuanqiAmount, flag);
	                }
	                break;
	            }
	            // These reactions run only in a pass where actionFinished is true.
	            if(actionFinished)
	            {
	                switch(stepMode)
	                {

	                case -5: // 'û'
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    break;

	                case 4: // '\004'
	                    break;

	                case -4: // 'ü'
	                    break;

	                case -3: // 'ý'
	                    break;

	                case 3: // '\003'
	                    break;

	                case 1: // '\001'
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    break;

	                case 0: // '\0'
	                    // Checks the effect's own spriteType and bodyIndex, not the owner's, and
	                    // sends a matching one to action 0 step 0 as a stand.
	                    if(spriteType == 玩家 && bodyIndex == 0)
	                    {

	                        actionStep++;
	                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
	                        break;
	                    }
	                    // An actionLoop of -1, as setAction leaves it, returns the effect to
	                    // stand. Any other value continues to the next step.
	                    if(actionLoop == -1)
	                    {
	                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
	                        break;
	                    }
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    break;

	                case -1: // '\377'
	                   	setalivestate(ALIVESTATE_DEAD);
	                    break;

	                case 8: // '\b'
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    break;

	                case -2: // '\376'
	                    if(canvas.roleManager.isattackcontinue())
	                    {
	                        canvas.roleManager.attackContinue = false;
	                        setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    } else
	                    {
	                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
	                    }
	                    break;

	                case 25: // '\031'
	                    break;

	                case 5: // '\005'
	                    break;

	                case 10: // '\n'
	                    setalivestate(ALIVESTATE_DEAD);
	                    break;


	                case 6: // '\006'
	                    // Steps back one, so a finished step of mode 6 loops between two rows.
	                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep - 1);
	                    break;

	                case 12: // '\f'	                    
	                    setalivestate(ALIVESTATE_DEAD);
	                    // Modes 12, 13 and 27 die and then hurt the target only if it is still
	                    // alive.
	                    if(actionTarget.aliveState==ALIVESTATE_LIVE)
	                    	((Role)actionTarget).hurt(this);
	                    break;	                    
	                case 2: // '\002'
	                    break;

	                case 13: // '\r'
	                	setalivestate(ALIVESTATE_DEAD);
	                	if(actionTarget.aliveState==ALIVESTATE_LIVE)
	                    	((Role)actionTarget).hurt(this);
	                    break;

	                case 7: // '\007'
	                    // The step plays loopCounter times in all: a count of 3 repeats twice and
	                    // then advances. A count of 0 or 1 plays once.
	                    if(--loopCounter > 0)
	                        setAction(actionState, moveDirX, moveDirY, currentAction, actionStep);
	                    else
	                        setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                    break;

	                case 28: // '\034'
	                    // Applies the role manager's full-screen damage with argument 0 and then
	                    // dies.
	                    canvas.roleManager.quanpingshanghai(this,0);
	                    setalivestate(ALIVESTATE_DEAD);
	                    break;

	                
	                case 14: // '\016'
	                	setalivestate(ALIVESTATE_DEAD);
	                	if(actionTarget.aliveState==ALIVESTATE_LIVE)
	                    	((Role)actionTarget).zhuangtaiProcess(this,owner.skillEffects,(byte)8);	                    
	                    break;	                    

	                case 27: // '\033'
	                	setalivestate(ALIVESTATE_DEAD);
	                	if(actionTarget.aliveState==ALIVESTATE_LIVE)
	                    	((Role)actionTarget).hurt(this);
	                    break;

	                case 26: // '\032'
	                	setalivestate(ALIVESTATE_DEAD);
	                    break;	                    

	                case 20: // '\024'
	                	setalivestate(ALIVESTATE_DEAD);
	                    canvas.roleManager.guizhua(this);
	                    break;
	                case 21: // '\025'

	                    setalivestate(ALIVESTATE_DEAD);
	                    canvas.roleManager.guizhua1(this);
	                    break;

	                case 11: // '\013'
	                	setalivestate(ALIVESTATE_DEAD);
	                    if(actionTarget.aliveState==ALIVESTATE_LIVE){
	                    	// Works out damage when the step ends and hurts the target at its own
	                    	// current posX, posY and baseY.
	                    	getHurtDegree();	                    
	                    	((Role)actionTarget).hurt(this,this.hitValue,this.hurtRatio,this.criticalHit,new int[]{((Role)actionTarget).posX,((Role)actionTarget).posY,((Role)actionTarget).baseY});
	                    	}
	                    break;
	                case 19: // '\023'
	                	setalivestate(ALIVESTATE_DEAD);
	                	if(actionTarget.aliveState==ALIVESTATE_LIVE){
	                    ((Role)actionTarget).chaofeng(owner.spriteType,owner.bodyIndex);
	                    ((Role)actionTarget).zhuangtaiProcess(this,owner.skillEffects,(byte)9);	                    
	                	}
	                    break;

	                }
	            }
	        }
	    }

	    public void hitProcess()
	    {
	        if(frameCarry == 0)
	        {
	            // The role manager runs hit detection first. An actionLoop other than -1
	            // afterwards is what each case below treats as a landed hit.
	            canvas.roleManager.hit(this);
	            switch(stepMode)
	            {

	            case 5: // '\005'
	                if(actionLoop != -1)
	                	setalivestate(ALIVESTATE_DEAD);
	                break;

	            case 4: // '\004'
	                if(actionLoop != -1)
	                	setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                break;

	            case 21: // '\025'
	                if(actionLoop != -1)
	                {
	                    // Modes 21 and 20 freeze the role that getHitRole returns for actionRepeat
	                    // and actionLoop, unless it is special. That role gets hurt action 2, no
	                    // movement and a frameCarry of 10.
	                    Role hitRole = canvas.roleManager.getHitRole(actionRepeat, actionLoop);
	                    if(!hitRole.isSpecial)
	                    {
	                        hitRole.setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 2, 0);
	                        hitRole.setMove(DIR_NOMOVE, DIR_NOMOVE);
	                        hitRole.frameCarry = 10;
	                    }
	                }
	                break;

	            case 20: // '\024'
	                if(actionLoop != -1)
	                {
	                    Role hitRole = canvas.roleManager.getHitRole(actionRepeat, actionLoop);
	                    if(!hitRole.isSpecial)
	                    {
	                        hitRole.setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 2, 0);
	                        hitRole.setMove(DIR_NOMOVE, DIR_NOMOVE);
	                        hitRole.frameCarry = 10;
	                    }
	                }
	                break;

	            case 3: // '\003'
	                if(actionLoop != -1)
	                	setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
	                break;
	            }
	        }
	    }

	    private void applyMotion()
	    {
	        // X and Z move by direction times speed and only then accelerate. With speedX 6 and
	        // accelX -2, moves go 6, 4, 2, 0 and then stop, because the clamp only applies while
	        // accelX is negative.
	        if(moveDirX != 0)
	        {
	            posX += moveDirX * speedX;
	            speedX += accelX;
	        }
	        if(moveDirY != 0)
	        {
	            baseY += moveDirY * speedZ;
	            speedZ += accelZ;
	        }
	        // Y moves every frame whatever the direction. Falling below 0 snaps posY to 0 and
	        // zeroes the vertical speed and acceleration. Rising from below 0 is left alone.
	        posY += speedY;
	        if(accelX < 0)
	            speedX = speedX < 0 ? 0 : speedX;
	        speedY += accelY;
	        if(speedY < 0 && posY < 0)
	        {
	            posY = 0;
	            speedY = 0;
	            accelY = 0;
	        }
	    }

	    public void getEFC(short listId)
	    {
	        // A negative list id means the step has no effect calls.
	        if(listId < 0)
	            return;
	        // Column 2 of each call row names the frame index to fire at. The frameTick == 0 check
	        // fires it only on the first tick of that frame.
	        for(byte i = 0; i < effectCalls[listId].length; i++)
	            if(effectCalls[listId][i][2] == actionFrameIndex && frameTick == 0)
	                switch(effectCalls[listId][i][0])
	                {
	                case EFFTYPE_FLYOBJ:
	                    switch(effectCalls[listId][i][12])
	                    {
	                    // Fly objects launch only for the 作用者_自己 selector in column 12. Rows with
	                    // any other selector are ignored.
	                    case 作用者_自己:
	                        canvas.roleManager.callFlyObj(owner, this, this, effectCalls[listId][i]);
	                        break;
	                    }
	                    break;
	                case EFFTYPE_SHAKE:
	                	canvas.roleManager.callShake(effectCalls[listId][i]);
	                    break;

	                case EFFTYPE_EFFECT:
	                	canvas.roleManager.callEffect(owner, user, this, effectCalls[listId][i]);
	                    break;

	                case EFFTYPE_SCREEN:
	                    canvas.callscreeneffect(effectCalls[listId][i]);
	                    break;
	                }
	    }

	    public void drawEffct()
	    {
	        drawSprite();
	    }

	    public void drawshadow(){
	    	short[] collidedArea=this.getCollidedArea(COLLIDETYPE_BEATTACK);
	    	// Draws nothing when the sprite has no be-attacked area for its current frame.
	    	if(collidedArea!=null){
	    		// Shadow ellipse 8 high centred on baseY, using the collided area's x and width.
	    		canvas.fillArc(SHADOWCOLOR, collidedArea[0], baseY-4, collidedArea[2], 8, 0, 360);
	    	}
	    }
	    
	    
	    public void getHurtDegree()
	    {
	        // damageType 0 sums the two physical attack parts, and any other value sums the two
	        // magic parts. The result is cast to short.
	        switch(damageType)
	        {
	        case 0: // '\0'
	            hitValue = (short)(owner.attribute.currentPhysAttack[0] + owner.attribute.currentPhysAttack[1]);
	            break;

	        default:
	            hitValue = (short)(owner.attribute.currentMagicAttack[0] + owner.attribute.currentMagicAttack[1]);
	            break;
	        }
	    	
	        hitValue += Util.getBRandomInt(6);
	        // The hit is critical when the random draw falls below the sum of the two crit-rate
	        // parts, so 15 + 5 compares against 20.
	        if(Util.getARandomInt(100) < owner.attribute.currentCritRate[0] + owner.attribute.currentCritRate[1])
	            criticalHit = true;
	        else
	            criticalHit = false;
	    }
	    
	    public boolean checkHitInfo(Role role)
	    {
	        // Roles are matched by spriteType and bodyIndex only, so each pair shares one counter.
	        byte entry[] = {role.spriteType, role.bodyIndex, 0};
	        for(int i = 0; i < hitRecords.size(); i++)
	        {
	            byte record[] = (byte[])hitRecords.elementAt(i);
	            if(entry[0] == record[0] && entry[1] == record[1])
	            {
	                // Allows hits until the count reaches hitLimit. With hitLimit 2, the first and
	                // second hits return true and the third returns false.
	                if(record[2] < hitLimit)
	                {	                    
	                	record[2]++;	                	
	                    hitRecords.setElementAt(record, i);
	                    return true;
	                } else
	                {
	                    return false;
	                }
	            }
	        }

	        // A first hit with hitLimit 0 or below still stores a record with count 0, so every
	        // later check on that role returns false.
	        if(entry[2] < hitLimit)
	        {	    	            
	    		entry[2]++;
	    		hitRecords.addElement(entry);
	            return true;
	        } else
	        {	        
	        	hitRecords.addElement(entry);
	            return false;
	        }
	    }

	    public void clearHitInfo()
	    {
	        // Called by setAction, so limits apply per step.
	        hitRecords.removeAllElements();
	    }

	    /**
	     * baseY is stored in lastY, so lastY tracks the depth axis.
	     */
	    public void setlastpos()
	    {
	        lastX = posX;
	        lastY = baseY;
	    }

}
