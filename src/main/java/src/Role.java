/*
 * Role is a Sprite subclass for one game character: per-frame movement and action sequencing,
 * damage, healing and shields, timed states, floating number popups, and path or event walking.
 * Each frame the owner calls process (or process_shoot for the scrolling variant), which ticks
 * timers and advances the action frame with actionsequenceprocess. It then moves the role by a
 * helper chosen from actionState and fires the frame's effect calls through getEFC. setAction
 * copies one actionTable row into many inherited fields, and stepMode, taken from that row's
 * column 9, drives the frame-control switches in actionsequenceprocess, hitProcess and setAction
 * itself. setRole must run before the first frame, and setRoleAttribute must run before any
 * damage, heal or state call, since those read attribute directly.
 */
package src;

import java.util.Vector;

public class Role extends Sprite implements GameData {

    /**
     * Pool of five floating popups shared by head texts and damage or heal numbers. A slot is free
     * when its ticksLeft is 0 or less. When all five are busy, a new popup is dropped silently.
     */
    private AnimatedSprite[] popups = new AnimatedSprite[5];
    RoleAttribute attribute;
    short aiMode;
    short aiTimer;
    short aiStep;
    short aiCounter;
    short invincibleTime;
    /**
     * Counts up once per addairuntime call, is capped at 30000 and is reset by setAistate.
     * isfarflushpostion reports false until it reaches 150.
     */
    private short aiRuntime;
    boolean isMarked;
    short headOffset;
    /**
     * Row 15 holds AI ranges: [0] and [1] are the half-width and half-height of the leash box
     * around the flush point, and [2] and [3] are the half-sizes of the box isinAiarea tests.
     */
    short[][] aiData;
    Role attackTarget;
    short delayTimer;
    boolean showLifeBar;
    /**
     * Entries are byte[3] records of {attacker spriteType, attacker bodyIndex, hits landed}. They
     * are emptied by clearHitInfo whenever an ACTS_ATTACK starts.
     */
    private Vector hitRecords;
    /**
     * One bit per drop position. A clear bit means that position is still free, and setRole resets
     * all bits.
     */
    private short dropPositionFlags;
    short aiState;
    byte[] baseData;
    byte roleType;
    byte taunterType;
    byte taunterIndex;
    short lastTargetA;
    short lastTargetB;
    byte group;
    private short eventX;
    private short eventY;
    byte moveMode;
    boolean isSpecial;
    byte hpPotionCooldown;
    byte mpPotionCooldown;
    byte noPotionTipCooldown;
    /**
     * Consecutive hits taken, capped at 5 by addbehitcouter. It goes back to 0 when hitCountTimer
     * runs out after 30 frames with no new hit.
     */
    private byte hitCount;
    private byte hitCountTimer;
    /**
     * Scratch copies of one movement row (speed X, its frame count, X acceleration and its frame
     * count, speed Y, its frame count). They come from actionTable columns 2..7 or from a
     * hurtTable row and are handed to setMoveSpeed.
     */
    private short moveSpeedX;
    private short moveFramesX;
    private short moveAccelX;
    private short moveAccelFramesX;
    private short moveSpeedY;
    private short moveFramesY;
    /**
     * Sign of each movement axis, -1, 0 or 1. The X sign is multiplied by faceDirection, so a
     * table speed is relative to where the role faces.
     */
    private byte dirX;
    private byte dirY;
    private byte skillIndex;
    /**
     * Three effect slots of six shorts filled by add: [0] effect type (-1 empty), [1] value A, [2]
     * state key, [3] value B, [4] value C, [5] value D. zhuangtaiProcess reads [3] as a percent
     * and [5] as a duration, and dunProcess reads [1] as a percent and [5] as a duration.
     */
    short[][] skillEffects;
    byte neededFali;
    byte spawnState;
    private int damage;
    /**
     * Set to 0 at the start of each hurt call and to -1 when the hit landed during action 4, in
     * which case no damage was applied.
     */
    byte hurtFlag;
    /**
     * Bar values that lag behind attribute's current life and mana. panelprocess drains them, and
     * setRoleAttribute snaps them to the current values.
     */
    int displayHp = 0;
    int displayMp = 0;
    /**
     * Shield pool that dunProcess(int) subtracts damage from, and the frames it lasts. process
     * counts shieldTimer down and removes the shield sprites when it reaches 0.
     */
    int shieldAmount;
    int shieldTimer;
    /**
     * Sprite ids in roleManager.allSprites for up to four shield effects, -1 when empty. getEFC
     * indexes this array by the position of the effect call in its list.
     */
    private int[] dunEffectIds = new int[4];
    /**
     * Bit n set means state n is active, for states 0..14. The parallel arrays hold each state's
     * remaining ticks, its value and its effect sprite id (-1 when none).
     */
    private short stateFlags;
    short[] stateDurations = new short[15];
    private int[] stateValues = new int[15];
    private int[] stateEffectIds = new int[15];
    /**
     * Ticks left to draw the face bubble. showface sets it to 15 and drawface counts it down.
     */
    byte faceFrames;
    private byte faceIndex;
    private byte faceFrame;
    private byte faceTick;
    private short faceX;
    private short faceY;
    /**
     * Waypoints as {x, y} in map pixel coordinates, already scaled by xunlu. pathIndex is the
     * waypoint currently walked toward.
     */
    private int[][] path;
    private int pathIndex;
    int targetX;
    int targetY;
    byte pathTick;
    /**
     * Position and facing saved by setlastpos. stepMode 21 reuses them as the appear position
     * between steps.
     */
    private short lastX;
    private short lastY;
    private byte lastDir;
    private short appearX;
    private short appearY;
    private short appearZ;
    private byte appearDir;
    private byte appearTimer;
    /**
     * Home point that ACTS_BACK walks toward and that isfarflushpostion and isback measure
     * against.
     */
    short flushX;
    short flushY;
    short rangeX;
    short rangeY;
    byte hasAttributes;
    /**
     * Door point where an ACTS_IN walk stops, set by setdoorpos.
     */
    private int doorX;
    private int doorY;

    /**
     * The popups and the 3x6 skillEffects table are allocated once here. setRole only resets them,
     * so a Role can be reused for another character.
     */
    public Role(GameCanvas canvas) {
        super(canvas);
        for (byte popIdx = 0; popIdx < popups.length; popIdx++) {
            popups[popIdx] = new AnimatedSprite(canvas);
        }
        hitRecords = new Vector();
        skillEffects = new short[3][6];
    }

    public void setRole(byte roleKind, byte spriteKind, int bodyId, TImage[] images, short[] modules, short[][] attackRects, short[][] defenseRects, short[][] parts, short[][] sequences, short[][][] stepRows, short[][][] callLists) {
        // The image array is copied, so the swaps below replace entries in this role's own array
        // and leave the caller's array as it was.
        TImage[] roleImages = new TImage[images.length];
        for (int idx = 0; idx < roleImages.length; idx++) {
            roleImages[idx] = images[idx];
        }
        switch (roleKind) {
        case 玩家:
        case 友军:
            for (int idx = 0; idx < roleImages.length; idx++) {
                // For 玩家 and 友军 roles, images with id 2 and 3 are replaced by the shared images 0
                // and 1 from ImageManager.
                if (roleImages[idx].imageId == 2)
                    roleImages[idx] = ImageManager.getImage(0);
                else
                if (roleImages[idx].imageId == 3)
                    roleImages[idx] = ImageManager.getImage(1);
            }

            break;
        }
        setSprite(roleKind, spriteKind, bodyId, roleImages, modules, attackRects, defenseRects, parts, sequences, stepRows, callLists);
        // Head height from the defense rectangle of the first entry of actionFrames[0]. For
        // example, a rectangle top of -60 gives headOffset 70, so popups and the face bubble sit
        // 10 pixels above that top edge.
        headOffset = (short)(-defenseRects[actionFrames[0][1]][1] + 10);
        setalivestate(ALIVESTATE_LIVE);
        // A role is its own owner, so code that reads owner.skillEffects or owner.spriteType works
        // the same for a role as for a projectile it fired.
        owner = this;
        for (byte popIdx = 0; popIdx < popups.length; popIdx++) {
            popups[popIdx].ticksLeft = 0;
        }

        dropPositionFlags = 0;
        initAi();
        delayTimer = 0;
        frameCarry = 0;
        showLifeBar = false;
        stateFlags = 0;
        // -1 marks no remembered target.
        lastTargetA = -1;
        lastTargetB = -1;
        // -1 marks an empty effect slot, and cleardun, setstate and showsprite test for values of
        // 0 and above.
        for (int idx = 0; idx < stateEffectIds.length; idx++) {
            stateEffectIds[idx] = -1;
        }

        for (int idx = 0; idx < dunEffectIds.length; idx++) {
            dunEffectIds[idx] = -1;
        }

        isSpecial = false;
        // spriteName 20 to 22 are special roles. They move without map collision, die straight
        // into ACTS_DEATH instead of flying back, and use a fixed head offset of 100.
        if (spriteName >= 20 && spriteName <= 22) {
            isSpecial = true;
            headOffset = 100;
        }
        hpPotionCooldown = 0;
        mpPotionCooldown = 0;
        noPotionTipCooldown = 0;
        hitCountTimer = 0;
        hitCount = 0;
    }

    public void setRoleType(int type) {
        roleType = (byte)type;
    }

    public void setaidata(short[][] data) {
        aiData = data;
    }

    /**
     * Hides or shows the role together with every attached state and shield effect sprite. Outside
     * spriteName 7, a hidden role gets invincibleTime 10000, so hurt(Sprite) ignores it until it
     * is shown again and its invincibility is reset to 0.
     */
    public void showsprite(boolean visible) {
        active = visible;
        for (int idx = 0; idx < stateEffectIds.length; idx++) {
            if (stateEffectIds[idx] >= 0) {
                canvas.roleManager.allSprites[stateEffectIds[idx]].active = active;
            }
        }

        for (int idx = 0; idx < dunEffectIds.length; idx++) {
            if (dunEffectIds[idx] >= 0) {
                canvas.roleManager.allSprites[dunEffectIds[idx]].active = active;
            }
        }

        if (spriteName != 7) {
            if (active) {
                invincibleTime = 0;
            } else {
                invincibleTime = 10000;
            }
        }
    }

    public void initAi() {
        aiMode = 1;
        aiTimer = 0;
        aiStep = 0;
        aiCounter = 0;
        aiState = 0;
    }

    public void setAistate(int state) {
        aiState = (short)state;
        aiRuntime = 0;
    }

    public void addairuntime() {
        // Pre-increments and then clamps, so the counter stops at 30000 and stays inside short
        // range.
        aiRuntime = ++aiRuntime <= 30000 ? aiRuntime : 30000;
    }

    /**
     * One game tick for normal stages. Timers are ticked first. Action sequencing, movement and
     * effect calls only run when frameCarry is 0, and the layer is updated every tick.
     */
    public void process() {
        // delayTimer is a countdown to a forced ACTS_DEATH with action 0. That action is set on
        // the tick it reaches zero, and a value of 0 means no countdown.
        if (delayTimer > 0 && --delayTimer == 0) {
            setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
        }
        if (invincibleTime > 0) {
            invincibleTime--;
        }
        if (shieldTimer > 0) {
            shieldTimer--;
            if (shieldTimer == 0) {
                cleardunall();
            }
        }
        // hitCountTimer is refreshed to 30 by each addbehitcouter, so hitCount only resets after
        // 30 ticks without a hit.
        if (hitCountTimer > 0) {
            hitCountTimer--;
            if (hitCountTimer == 0) {
                hitCount = 0;
            }
        }
        // frameCarry is set to 2 on both attacker and target by markHit. While it is nonzero, this
        // whole block is skipped, which freezes both roles for the hit-stop.
        if (frameCarry == 0) {
            actionsequenceprocess();
            switch (actionState) {
            case ACTS_STAND:
                // A standing role whose life has reached zero is knocked down with action 3 and
                // hurt row 1, and the action sequence then decides death.
                if (attribute != null && isNoLife()) {
                    setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                    setbehurt(1);
                }
                updateMovement();
                break;

            case ACTS_WALK:
                switch (moveMode) {
                case 0: // '\0'
                    // The controlled 玩家 (bodyIndex 0) drops back to standing outside cutscenes as
                    // soon as no direction key is held or both move directions are zero.
                    if (!canvas.mapManager.isCutscene && spriteType == 玩家 && bodyIndex == 0 && (!Control.IsKeyHold(KeyUp | KeyDown | KeyLeft | KeyRight) || moveDirX == 0 && moveDirY == 0))
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    updateMovement();
                    break;

                case 1: // '\001'
                    // Path walking with moveMode 1. xunluProcess picks the directions first, then
                    // the role steps one pixel at a time up to speedX or speedY but stops exactly
                    // on the waypoint coordinate, so the equality test in xunluProcess can match.
                    // No X or Y acceleration is applied here.
                    xunluProcess();
                    if (moveDirX != 0) {
                        for (int step = 0; step < speedX; step++) {
                            if (posX == path[pathIndex][0])
                                continue;
                            posX += moveDirX;
                        }

                    }
                    if (moveDirY != 0) {
                        for (int step = 0; step < speedY; step++) {
                            if (baseY == path[pathIndex][1])
                                continue;
                            baseY += moveDirY;
                        }

                    }
                    // Height integration: posY is the height above ground. Landing below 0 clamps
                    // it to 0 and zeroes the vertical speed and acceleration.
                    posY += speedZ;
                    // With negative X acceleration, speedX is clamped at 0, so deceleration cannot
                    // reverse the role.
                    if (accelX < 0)
                        speedX = speedX >= 0 ? speedX : 0;
                    speedZ += accelZ;
                    if (posY < 0) {
                        posY = 0;
                        speedZ = 0;
                        accelZ = 0;
                    }
                    break;

                case 2: // '\002'
                    movebyevent();
                    break;
                }
                break;

            case ACTS_BEHURT:
                updateMovement();
                break;

            case ACTS_BEHURTFLY:
                updateMovement();
                break;

            case ACTS_BEHURTDOWN:
                updateMovement();
                break;

            case ACTS_DROP:
                updateMovement();
                break;

            case ACTS_ATTACK:
                updateMovement();
                break;

            case ACTS_OUT:
                // Dash moves for ACTS_OUT ignore map collision.
                updateDashMovement();
                break;

            case ACTS_IN:
                // Entering through a door only moves during action 1, and stops the role once it
                // reaches or passes doorX or doorY on the axis it is moving along.
                if (currentAction == 1) {
                    updateDashMovement();
                    switch (moveDirX) {
                    case DIR_LEFT:
                        if (posX <= doorX)
                            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        break;

                    case DIR_RIGHT:
                        if (posX >= doorX)
                            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        break;
                    }
                    switch (moveDirY) {
                    case DIR_UP:
                        if (baseY <= doorY)
                            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        break;

                    case DIR_DOWN:
                        if (baseY >= doorY)
                            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        break;
                    }
                }
                break;

            case ACTS_BACK:
                // Walking home uses the same stop-on-target stepping toward flushX and flushY as
                // path walking, but also applies acceleration each tick.
                if (moveDirX != 0) {
                    for (int step = 0; step < speedX; step++) {
                        if (posX == flushX)
                            continue;
                        posX += moveDirX;
                    }

                    speedX += accelX;
                }
                if (moveDirY != 0) {
                    for (int step = 0; step < speedY; step++) {
                        if (baseY == flushY)
                            continue;
                        baseY += moveDirY;
                    }

                    speedY += accelY;
                }
                posY += speedZ;
                if (accelX < 0)
                    speedX = speedX >= 0 ? speedX : 0;
                speedZ += accelZ;
                if (posY < 0) {
                    posY = 0;
                    speedZ = 0;
                    accelZ = 0;
                }
                break;
            }
            // Clearing actionFinished after actionsequenceprocess has read it means a finished
            // frame is handled once, not again on the next tick.
            actionFinished = false;
            // Frame effect calls fire only for living roles.
            if (aliveState == ALIVESTATE_LIVE)
                getEFC(effectListId);
        }
        // The draw layer is refreshed every tick, even during hit-stop.
        setLayerID(canvas.mapManager.getLayerID(posX, baseY, layerId));
    }

    /**
     * Loads row actionTable[actionId][frameId] into the role's movement, hit and control fields,
     * then runs the stepMode side effects and sets up the requested action state. Callers chain
     * steps by passing actionStep + 1. The state switch at the end decides direction, priority and
     * per-state resets.
     */
    public void setAction(byte state, byte moveX, byte moveY, int actionId, int frameId) {
        // In hard mode, spriteName 0 uses the rows 28 further on.
        if (canvas.mapManager.isHardMode && spriteName == 0)
            actionId += 28;
        switch (state) {
        case ACTS_STAND:
            // Asking an airborne role to stand becomes ACTS_DROP with action 6, but only when that
            // row has frames.
            if (posY > 0 && actionTable[6].length > 0) {
                state = ACTS_DROP;
                actionId = 6;
            }
            break;
        }
        // A row whose column 9 is -10 keeps a second variant six frames further on, and that
        // variant is used while the role is off the ground.
        switch (actionTable[actionId][frameId][9]) {
        case -10: 
            if (posY != 0)
                frameId += 6;
            break;
        }
        // actionTable columns: 0 effect set, 1 animation, 2..7 movement, 8..16 hit data. Column 9
        // (stepMode) is also the frame's control code, and actionsequenceprocess and hitProcess
        // switch on it.
        currentAction = (byte)actionId;
        actionStep = (byte)frameId;
        effectListId = actionTable[currentAction][actionStep][0];
        actionIndex = actionTable[currentAction][actionStep][1];
        moveSpeedX = actionTable[currentAction][actionStep][2];
        moveFramesX = actionTable[currentAction][actionStep][3];
        moveAccelX = actionTable[currentAction][actionStep][4];
        moveAccelFramesX = actionTable[currentAction][actionStep][5];
        moveSpeedY = actionTable[currentAction][actionStep][6];
        moveFramesY = actionTable[currentAction][actionStep][7];
        if (moveSpeedX < 0) {
            dirX = -1;
            moveSpeedX = (short)-moveSpeedX;
        } else
        if (moveSpeedX > 0)
            dirX = 1;
        else
            dirX = 0;
        // The table gives X speed relative to facing, so the sign is scaled by faceDirection
        // before the speed is applied.
        dirX *= faceDirection;
        if (moveSpeedY < 0) {
            dirY = -1;
            moveSpeedY = (short)-moveSpeedY;
        } else
        if (moveSpeedY > 0)
            dirY = 1;
        else
            dirY = 0;
        setMoveSpeed(moveSpeedX, moveFramesX, moveAccelX, moveAccelFramesX, moveSpeedY, moveFramesY);
        hitDamage = actionTable[currentAction][actionStep][8];
        stepMode = actionTable[currentAction][actionStep][9];
        attackType = actionTable[currentAction][actionStep][10];
        hurtEffectKind = actionTable[currentAction][actionStep][11];
        hitStartY = actionTable[currentAction][actionStep][12];
        hitLimit = actionTable[currentAction][actionStep][13];
        hitStateId = actionTable[currentAction][actionStep][14];
        hurtRatio = actionTable[currentAction][actionStep][15];
        damageType = actionTable[currentAction][actionStep][16];
        // The frame counters restart, so the new row plays from its first animation frame.
        actionFrameIndex = 0;
        frameTick = 0;
        actionFinished = false;
        switch (stepMode) {
        case -10: 
            // A -10 step that starts on the ground behaves as -2, chaining to the next step or
            // ending the combo when it finishes.
            if (posY == 0)
                stepMode = -2;
            break;

        case 12: // '\f'
            // stepMode 12 puts a shield on this role, sized from owner.skillEffects.
            dunProcess(this, this, owner.skillEffects);
            break;

        case 13: // '\r'
            // stepMode 13 shields every living role on the caster's side: all players for a 玩家
            // caster, or all enemyRoles for an 敌人 caster.
            switch (spriteType) {
            case 玩家:
                for (int idx = 0; idx < canvas.roleManager.players.length; idx++)
                    if (canvas.roleManager.players[idx].aliveState == ALIVESTATE_LIVE)
                        canvas.roleManager.players[idx].dunProcess(this, canvas.roleManager.players[idx], owner.skillEffects);

                break;

            case 敌人:
                for (int idx = 0; idx < canvas.roleManager.enemyRoles.length; idx++)
                    if (canvas.roleManager.enemyRoles[idx].aliveState == ALIVESTATE_LIVE)
                        canvas.roleManager.enemyRoles[idx].dunProcess(this, canvas.roleManager.enemyRoles[idx], owner.skillEffects);

                break;
            }
            break;

        case 14: // '\016'
            canvas.roleManager.setguizhuapos(this);
            break;

        case 20: // '\024'
            // stepMode 20 starts the spawn sequence: the role is hidden and spawnState 0 is
            // played, and actionsequenceprocess uses the timer for spawn states 1 and 2.
            spawnState = 0;
            showsprite(false);
            appearTimer = 7;
            break;

        case 21: // '\025'
        case 22: // '\026'
            // stepMode 21 and 22 teleport the role to the stored appear point, and
            // actionsequenceprocess shows it again when the 5-tick timer ends.
            appear();
            appearTimer = 5;
            break;

        case 25: // '\031'
            // stepMode 25 grants 1000 ticks of invincibility, then behaves as mode 1, advancing to
            // the next step when the frame finishes.
            invincibleTime = 1000;
            stepMode = 1;
            break;
        }
        switch (state) {
        case ACTS_STAND:
            actionState = ACTS_STAND;
            setMove(dirX, dirY);
            setPRI(1);
            // Standing always ends any invincibility set by earlier actions.
            invincibleTime = 0;
            return;

        case ACTS_WALK:
            actionState = ACTS_WALK;
            setFaceto(moveX);
            setMove(moveX, moveY);
            // State 7 halves walk speed at the start of each walk, for example initSpeedX 4
            // becomes 2.
            if (checkstate((byte)7)) {
                speedX = (short)(initSpeedX * 50 / 100);
                speedY = (short)(initSpeedY * 50 / 100);
            }
            // Any new walk resets moveMode to 0. xunlu and movebyevent therefore set moveMode 1 or
            // 2 only after calling setAction.
            moveMode = 0;
            setPRI(2);
            return;

        case ACTS_OUT:
            actionState = ACTS_OUT;
            setFaceto(moveX);
            setMove(moveX, moveY);
            setMoveSpeed(speedX, accelX, speedZ, accelZ, 0, 0);
            // Door exit and entry walks are invincible for 100 ticks.
            invincibleTime = 100;
            setPRI(2);
            return;

        case ACTS_IN:
            actionState = ACTS_IN;
            setFaceto(moveX);
            setMove(moveX, moveY);
            setMoveSpeed(speedX, accelX, speedZ, accelZ, 0, 0);
            invincibleTime = 100;
            setPRI(2);
            moveMode = 0;
            return;

        case ACTS_BACK:
            actionState = ACTS_BACK;
            // The direction home is chosen from the sign of the offset to the flush point. On an
            // axis where the role already matches it, the caller's moveX or moveY is kept.
            if (posX < flushX)
                moveX = DIR_RIGHT;
            else
            if (posX > flushX)
                moveX = DIR_LEFT;
            if (baseY < flushY)
                moveY = DIR_DOWN;
            else
            if (baseY > flushY)
                moveY = DIR_UP;
            setFaceto(moveX);
            setMove(moveX, moveY);
            setPRI(2);
            return;

        case ACTS_ATTACK:
            actionState = ACTS_ATTACK;
            setMove(dirX, dirY);
            setPRI(5);
            // actionLoop -1 marks a single attack, so a stepMode 0 finish returns the role to
            // standing.
            actionLoop = -1;
            // Per-target hit counts restart for every new attack, so checkHitInfo lets the same
            // targets be hit again.
            clearHitInfo();
            frameCarry = 0;
            return;

        case ACTS_DEATH:
            actionState = ACTS_DEATH;
            setMove(moveX, moveY);
            return;

        case ACTS_BEHURT:
            actionState = ACTS_BEHURT;
            setMove(moveX, moveY);
            setPRI(3);
            // Being hit takes the controlled 玩家 out of its control mode by setting mode 0 in
            // roleManager.
            if (spriteType == 玩家 && bodyIndex == 0)
                canvas.roleManager.setControlMode(0, this);
            return;

        case ACTS_BEHURTFLY:
            actionState = ACTS_BEHURTFLY;
            setMove(moveX, moveY);
            setPRI(3);
            if (spriteType == 玩家 && bodyIndex == 0)
                canvas.roleManager.setControlMode(0, this);
            return;

        case ACTS_DROP:
            actionState = ACTS_DROP;
            // A drop keeps only the current horizontal direction.
            setMove(moveDirX, DIR_NOMOVE);
            setPRI(1);
            return;

        case ACTS_BEHURTDOWN:
            actionState = ACTS_BEHURTDOWN;
            setMove(moveX, moveY);
            setPRI(3);
            if (spriteType == 玩家 && bodyIndex == 0)
                canvas.roleManager.setControlMode(0, this);
            return;
        }
    }

    /**
     * Empties all three effect slots by zeroing them and setting type -1, so add starts from a
     * clean table for each attack.
     */
    public void inittianfudata() {
        for (int idx = 0; idx < skillEffects.length; idx++) {
            for (int sub = 0; sub < skillEffects[idx].length; sub++)
                skillEffects[idx][sub] = 0;

            skillEffects[idx][0] = -1;
        }

    }

    /**
     * Reports whether the role can pay for the skill in the given slot, without starting it. The
     * talent level of the skill's first talent column is stored in neededFali and combined with
     * the cost in column 4 by getneedfali.
     */
    public boolean checkfali(byte slot) {
        skillIndex = slot;
        byte typeId = canvas.roleManager.roleIndexByType[spriteName];
        short skills[][] = canvas.gameLogic.dataTable[typeId];
        if (skills[skillIndex][0] == -1)
            neededFali = 0;
        else
            neededFali = attribute.talentLevels[skills[skillIndex][0]];
        return canvas.roleManager.checkfali(this, canvas.roleManager.getneedfali(canvas.gameLogic.dataTable[canvas.roleManager.roleIndexByType[spriteName]][skillIndex][4], neededFali));
    }

    /**
     * Starts the skill in a slot. Slots above 0 are refused while on cooldown or under state 6,
     * and every slot is refused when checkfali fails. For role types below 4, the learned talents
     * in columns 0..2 are merged into skillEffects before the action in column 5 starts and the
     * cooldown in column 6 is set.
     */
    public void attack(byte slot) {
        neededFali = 0;
        skillIndex = slot;
        byte typeId = canvas.roleManager.roleIndexByType[spriteName];
        short skills[][] = canvas.gameLogic.dataTable[typeId];
        if (skills[skillIndex][0] == -1)
            neededFali = 0;
        else
            neededFali = attribute.talentLevels[skills[skillIndex][0]];
        if (skillIndex > 0) {
            if (attribute.skillCooldowns[skillIndex] > 0)
                return;
            if (checkstate((byte)6))
                return;
        }
        if (!canvas.roleManager.checkfali(this, canvas.roleManager.getneedfali(canvas.gameLogic.dataTable[canvas.roleManager.roleIndexByType[spriteName]][skillIndex][4], neededFali)))
            return;
        if (typeId < 4) {
            inittianfudata();
            short skillTable[][] = canvas.gameLogic.tianfuData[typeId];
            // Only talents with a level above 0 add their tianfuData row, scaled by that level.
            for (int idx = 0; idx < 3; idx++)
                if (skills[skillIndex][idx] != -1 && attribute.talentLevels[skills[skillIndex][idx]] > 0)
                    add(skillTable[skills[skillIndex][idx]], attribute.talentLevels[skills[skillIndex][idx]]);

        }
        setAction(ACTS_ATTACK, DIR_NOMOVE, DIR_NOMOVE, skills[skillIndex][5], 0);
        canvas.roleManager.setjinengCD(this, slot, skills[skillIndex][6]);
    }

    /**
     * Merges one talent row into skillEffects. A slot with the same type (data[11]) and key
     * (data[13]) is updated, and otherwise the first empty slot is used. Flags data[21..24]
     * multiply values A to D by the level, and flags data[17..20] add them to the existing values.
     * For example, value A 10 with flag 21 set and level 3 gives 30, which becomes 50 when added
     * to an existing 20 with flag 17 set.
     */
    public void add(short[] data, byte scale) {
        int slot = -1;
        for (int idx = 0; idx < skillEffects.length; idx++)
            if (skillEffects[idx][0] == data[11] && skillEffects[idx][2] == data[13]) {
                slot = idx;
                break;
            }

        int valueA = data[12];
        int valueB = data[14];
        int valueC = data[15];
        int valueD = data[16];
        if (slot == -1) {
            for (int idx = 0; idx < skillEffects.length; idx++)
                if (skillEffects[idx][0] == -1) {
                    slot = idx;
                    break;
                }

            if (data[21] == 1)
                valueA *= scale;
            if (data[22] == 1)
                valueB *= scale;
            if (data[23] == 1)
                valueC *= scale;
            if (data[24] == 1)
                valueD *= scale;
            skillEffects[slot][0] = data[11];
            skillEffects[slot][1] = (short)valueA;
            skillEffects[slot][2] = data[13];
            skillEffects[slot][3] = (short)valueB;
            skillEffects[slot][4] = (short)valueC;
            skillEffects[slot][5] = (short)valueD;
            return;
        }
        if (data[21] == 1)
            valueA *= scale;
        if (data[22] == 1)
            valueB *= scale;
        if (data[23] == 1)
            valueC *= scale;
        if (data[24] == 1)
            valueD *= scale;
        // Adding to the previous value only happens on this path, since a fresh slot has nothing
        // to add to.
        if (data[17] == 1)
            valueA = skillEffects[slot][1] + valueA;
        if (data[18] == 1)
            valueB = skillEffects[slot][3] + valueB;
        if (data[19] == 1)
            valueC = skillEffects[slot][4] + valueC;
        if (data[20] == 1)
            valueD = skillEffects[slot][5] + valueD;
        skillEffects[slot][0] = data[11];
        skillEffects[slot][1] = (short)valueA;
        skillEffects[slot][2] = data[13];
        skillEffects[slot][3] = (short)valueB;
        skillEffects[slot][4] = (short)valueC;
        skillEffects[slot][5] = (short)valueD;
    }

    /**
     * Adds each type 6 effect as a percent bonus, applied one after another, so two entries of 25
     * turn 200 into 250 and then 312. Roles whose owner is not a 玩家 with spriteName below 4 get
     * the damage back unchanged.
     */
    public int jinengProcess(Sprite sprite, int damage, short[][] effects) {
        if (sprite.owner.spriteType == 玩家 && sprite.owner.spriteName < 4)
            for (int idx = 0; idx < effects.length; idx++)
                if (effects[idx][0] == 6)
                    damage += (damage * effects[idx][1]) / 100;

        return damage;
    }

    /**
     * Rebuilds this role's shield. For a 玩家 caster with spriteName below 4, each type 7 effect
     * adds that percent of the target's life[1], and its column 5 adds to the duration. For
     * example, a 30 effect on 1000 gives 300. Any other caster gives 20 percent for 300 ticks. A
     * 玩家 caster with no type 7 effect leaves no shield.
     */
    public void dunProcess(Role role, Role target, short[][] effects) {
        shieldAmount = 0;
        shieldTimer = 0;
        if (role.owner.spriteType == 玩家 && role.owner.spriteName < 4) {
            for (int idx = 0; idx < effects.length; idx++)
                if (effects[idx][0] == 7) {
                    shieldAmount += (target.attribute.life[1] * effects[idx][1]) / 100;
                    shieldTimer += effects[idx][5];
                }

            return;
        } else {
            shieldAmount += (target.attribute.life[1] * 20) / 100;
            shieldTimer = 300;
            return;
        }
    }

    /**
     * Absorbs damage with the shield. For example, a shield of 50 against 80 lets 30 through and
     * breaks, while a shield of 100 against 80 lets 0 through and keeps 20. A broken or empty
     * shield ends at once and removes its sprites.
     */
    public int dunProcess(int damage) {
        if (shieldTimer > 0) {
            if (shieldAmount > 0) {
                if (shieldAmount < damage) {
                    damage -= shieldAmount;
                    shieldAmount = 0;
                } else {
                    shieldAmount -= damage;
                    damage = 0;
                }
            }
            if (shieldAmount <= 0) {
                shieldTimer = 0;
                cleardunall();
            }
        }
        return damage;
    }

    /**
     * Turns effects of the given type into timed states on this role. getrolestate maps the pair
     * ([2], [4]) to a state id. The duration is [5], and the state value is the given value scaled
     * by percent [3]. For example, damage 200 with [3] 10 gives 20.
     */
    public void zhuangtaiProcess(Sprite sprite, short[][] effects, byte stateType, int value) {
        if (sprite.owner.spriteType == 玩家 && sprite.owner.spriteName < 4) {
            for (int idx = 0; idx < effects.length; idx++) {
                byte stateId;
                if (effects[idx][0] == stateType && effects[idx][2] >= 0 && (stateId = canvas.roleManager.getrolestate(new byte[] {
                        (byte)effects[idx][2], (byte)effects[idx][4]
                    })) >= 0)
                    setrolestate(stateId, effects[idx][5], (value * effects[idx][3]) / 100);
            }

        }
    }

    /**
     * Same as the four-argument form, but the state value is taken unscaled from [3].
     */
    public void zhuangtaiProcess(Sprite sprite, short[][] effects, byte stateType) {
        if (sprite.owner.spriteType == 玩家 && sprite.owner.spriteName < 4)
            for (int idx = 0; idx < effects.length; idx++) {
                byte stateId;
                if (effects[idx][0] == stateType && effects[idx][2] >= 0 && (stateId = canvas.roleManager.getrolestate(new byte[] {
                        (byte)effects[idx][2], (byte)effects[idx][4]
                    })) >= 0)
                    setrolestate(stateId, effects[idx][5], effects[idx][3]);
            }

    }

    /**
     * Runs every unfrozen tick. The first switch handles stepModes that act while a frame is still
     * playing. The second switch runs only when the frame has finished and decides what follows:
     * the next step, standing, death, or a manager call.
     */
    public void actionsequenceprocess() {
        switch (stepMode) {
        case -4: 
            // actionFrames rows hold two entries per frame, so index << 1 == length - 2 tests for
            // the last frame. There frameTick is set to -1.
            if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                frameTick = -1;
            break;

        case -3: 
            // Steps -3 and 4 wait for landing, then chain to the next step.
            if (posY == 0)
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
            break;

        case 4: // '\004'
            if (posY == 0)
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
            break;

        case 20: // '\024'
            // Spawn states 1 and 2 count appearTimer down and then place the role by door or make
            // it appear. State 3 waits until the appear point is inside the camera.
            switch (spawnState) {
            case 1: // '\001'
                if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                    frameTick = -1;
                if (--appearTimer == 0) {
                    canvas.roleManager.setPlayerPosBydoor(this);
                    spawnState = 3;
                }
                break;

            case 2: // '\002'
                if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                    frameTick = -1;
                if (--appearTimer == 0)
                    canvas.roleManager.chuxian(this);
                break;

            case 3: // '\003'
                if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                    frameTick = -1;
                if (canvas.camera.isinCamera(appearX, appearZ))
                    canvas.roleManager.chuxian(this);
                break;
            }
            break;

        case 21: // '\025'
        case 22: // '\026'
            if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                frameTick = -1;
            if (--appearTimer == 0) {
                showsprite(true);
                actionFinished = true;
            }
            break;
        }
        if (actionFinished)
            switch (stepMode) {
            case -2: 
                // The controlled 玩家 continues its combo only when the attack key was pressed again
                // during this step, and it consumes that request. Any other role always continues.
                if (spriteType == 玩家 && bodyIndex == 0) {
                    if (canvas.roleManager.isattackcontinue()) {
                        canvas.roleManager.attackContinue = false;
                        setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                    } else {
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    }
                } else {
                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                }
                break;

            case -1: 
                actionStep = 0;
                // Action 4 is the knockdown and action 5 the death. After knockdown, a role with
                // no life goes to death, and a surviving 玩家 stands with 30 ticks of invincibility.
                // After death, the role is marked dead and handed to roledeadprocess.
                if (currentAction == 4) {
                    if (isNoLife()) {
                        setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 5, 0);
                    } else {
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        if (spriteType == 玩家)
                            invincibleTime = 30;
                    }
                } else
                if (currentAction == 5) {
                    setalivestate(ALIVESTATE_DEAD);
                    canvas.roleManager.roledeadprocess(this);
                } else {
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                }
                break;

            case 0: // '\0'
                // For the controlled player, actionStep is bumped before returning to idle.
                if (spriteType == 玩家 && bodyIndex == 0) {
                    actionStep++;
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                } else
                if (actionLoop == -1)
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                else
                    setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 1: // '\001'
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 2: // '\002'
                // Clearing hitStartY lets hurt play stagger reactions again.
                hitStartY = 0;
                break;

            case 3: // '\003'
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 11: // '\013'
                actionStep = 0;
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                break;

            case 22: // '\026'
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                canvas.roleManager.zuhejijishu();
                break;

            case 10: // '\n'
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                canvas.roleManager.tuxi(this);
                break;

            case 12: // '\f'
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                break;

            case 13: // '\r'
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                break;

            case 14: // '\016'
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                break;

            case 21: // '\025'
                // stepMode 21 repeats by teleporting to the last saved position before each step,
                // and stands after the row's last step.
                if (actionStep == actionTable[currentAction].length - 1) {
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;
                }
                setappearpos(lastX, 0, lastY, lastDir);
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 23: // '\027'
                // Steps 23 and 26 deal screen-wide damage (kind 0 or 1) at the end of every step,
                // including the last one.
                canvas.roleManager.quanpingshanghai(this, 0);
                if (actionStep == actionTable[currentAction].length - 1) {
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;
                }
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 24: // '\030'
                // stepMode 24 removes a summoned role when its action ends.
                setalivestate(ALIVESTATE_DEAD);
                canvas.roleManager.zhaohuanjieshu();
                break;

            case 26: // '\032'
                canvas.roleManager.quanpingshanghai(this, 1);
                if (actionStep == actionTable[currentAction].length - 1) {
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;
                }
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case 20: // '\024'
                switch (spawnState) {
                case 0: // '\0'
                    // The spawn animation steps through its row, and the role stands with 100
                    // ticks of invincibility after the last step.
                    if (actionStep == actionTable[currentAction].length - 1) {
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                        invincibleTime = 100;
                    } else {
                        setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                    }
                    break;
                }
                break;
            }
    }

    /**
     * Runs the frame's hit test through roleManager.hit when not frozen, then applies the
     * stepModes that react after a hit: -5 advances every tick, -4 turns into the knockdown on
     * landing, 4 stands on landing, and 11 calls xiyin.
     */
    public void hitProcess() {
        if (frameCarry == 0) {
            canvas.roleManager.hit(this);
            switch (stepMode) {
            case -5: 
                setAction(actionState, moveDirX, moveDirY, currentAction, actionStep + 1);
                break;

            case -4: 
                if (posY == 0)
                    setAction(ACTS_BEHURTDOWN, moveDirX, moveDirY, 4, 0);
                break;

            case 4: // '\004'
                if (posY == 0) {
                    actionStep = 0;
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                }
                break;

            case 11: // '\013'
                canvas.roleManager.xiyin(this);
                break;
            }
        }
    }

    private void updateMovement() {
        // Special roles move the full speed at once with no collision, no height change and no
        // camera report.
        if (isSpecial) {
            // special roles move freely without map collision
            if (moveDirX != 0) {
                posX = (short)(posX + moveDirX * speedX);
                speedX += accelX;
            }
            if (moveDirY != 0) {
                baseY += moveDirY * speedY;
                speedY += accelY;
            }
        } else {
            short oldX = posX;
            short oldY = baseY;
            if (moveDirX != 0) {
                // Moving one pixel at a time and backing off the first blocked pixel stops the
                // role flush against walls. Because X and Y are tested separately, it can still
                // slide along a wall on the other axis.
                for (int step = 0; step < speedX; step++) {
                    posX += moveDirX;
                    if (!canvas.mapManager.isCanMove(posX, baseY)) {
                        posX -= moveDirX;
                        break;
                    }
                }

                speedX += accelX;
            }
            int absX = Math.abs(oldX - posX);
            if (moveDirY != 0) {
                for (int step = 0; step < speedY; step++) {
                    baseY += moveDirY;
                    if (!canvas.mapManager.isCanMove(posX, baseY)) {
                        baseY -= moveDirY;
                        break;
                    }
                }

                speedY += accelY;
            }
            int absY = Math.abs(oldY - baseY);
            // The camera gets the distance actually moved this tick, not the nominal speed, so a
            // blocked role does not drag the view.
            canvas.camera.setCurrentRolemoveSpeed(this, absX, absY);
            posY += speedZ;
            if (accelX < 0)
                speedX = speedX >= 0 ? speedX : 0;
            speedZ += accelZ;
            if (posY < 0) {
                posY = 0;
                speedZ = 0;
                accelZ = 0;
            }
        }
    }

    /**
     * Moves by the full speed with no collision, and reports the nominal speeds to the camera.
     */
    private void updateDashMovement() {
        if (moveDirX != 0) {
            posX = (short)(posX + moveDirX * speedX);
            speedX += accelX;
        }
        if (moveDirY != 0) {
            baseY += moveDirY * speedY;
            speedY += accelY;
        }
        canvas.camera.setCurrentRolemoveSpeed(this, Math.abs(speedX), Math.abs(speedY));
    }

    public void drawRole() {
        drawSprite();
    }

    public void drawLife() {
        if (showLifeBar && !canvas.mapManager.isCutscene)
            canvas.roleManager.drawLifeRect(this);
    }

    /**
     * Draws and advances each live popup once per call, but only while the role is active, so
     * hidden roles also keep their popups paused.
     */
    public void drawpop() {
        if (active)
            for (int idx = 0; idx < popups.length; idx++)
                if (popups[idx].ticksLeft > 0) {
                    AnimatedSprite popup = popups[idx];
                    switch (popup.popupType) {
                    case 0: // '\0'
                        popup.canvas.drawcolorstring(popup.label, popup.screenX, popup.screenY, HB, 0xff5050, 0xffffff);
                        break;

                    case 1: // '\001'
                        // A critical number is drawn once with frameBase 22, then switched to
                        // frameBase 11 with its width recomputed.
                        if (popup.isCritical) {
                            if (popup.drawCount == 0) {
                                popup.draw();
                                popup.frameBase = 11;
                                popup.computeWidth();
                            } else {
                                popup.draw();
                            }
                            popup.drawCount++;
                        } else {
                            popup.draw();
                        }
                        break;
                    }
                    popup.ticksLeft--;
                    popup.screenX += popup.stepX;
                    popup.screenY += popup.stepY;
                }

    }

    /**
     * Damage pipeline, in order: base minus defense (physical when the attacker's damageType is 0,
     * magic otherwise), then the ratio percent, then +50% on a critical, then skill bonuses, then
     * the state 9 bonus. For example, base 300 against defense 100 at ratio 80 gives 160, and 240
     * on a critical. The first subtraction is truncated to a short.
     */
    public int hurt(Sprite sprite, short baseDamage, short ratio, boolean isCritical, int effectValues[]) {
        // Hit reaction and hurt-effect kind come from the attacking sprite's current action row.
        short hitType = sprite.attackType;
        short effectKind = sprite.hurtEffectKind;
        hurtFlag = 0;
        switch (sprite.damageType) {
        case 0: // '\0'
            damage = (short)(baseDamage - (attribute.currentPhysDefense[0] + attribute.currentPhysDefense[1]));
            break;

        default:
            damage = (short)(baseDamage - (attribute.currentMagicDefense[0] + attribute.currentMagicDefense[1]));
            break;
        }
        damage = (damage * ratio) / 100;
        if (isCritical)
            damage += (damage * 50) / 100;
        damage = jinengProcess(sprite, damage, sprite.owner.skillEffects);
        if (checkstate((byte)9))
            damage += (damage * stateValues[9]) / 100;
        // During action 4 the hit does nothing. hurtFlag becomes -1 and the computed damage is
        // returned without being applied.
        if (currentAction == 4) {
            hurtFlag = -1;
        } else {
            // In cutscenes damage is ignored unless god mode is on, in which case the role loses
            // its whole current life.
            if (canvas.mapManager.isCutscene) {
                if (canvas.mapManager.isGodMode)
                    damage = reduceShengming(attribute.currentLife[0]);
            } else {
                // Normal path: roleManager adjusts the damage, the shield absorbs part of it, and
                // at least 1 is removed. Then come the popup, clearing state 5, and the attacker's
                // type 9 states scaled by the damage dealt.
                damage = canvas.roleManager.gethurt(this, sprite.owner, damage);
                damage = reduceShengming(damage);
                addPopup(damage, isCritical, 0);
                if (checkstate((byte)5))
                    clearstate((byte)5);
                zhuangtaiProcess(sprite, sprite.owner.skillEffects, (byte)9, damage);
                // A hit under 10 sets hitStartY, which skips the stagger below. hitStartY also
                // comes from column 12 of this role's own row, so a nonzero value there ignores
                // staggers in the same way.
                if (damage < 10) {
                    hitStartY = 1;
                } else {
                    addbehitcouter();
                }
            }
            if (isNoLife()) {
                // An 敌人 whose baseData[7] is 1 triggers the boss death display once, since aiState
                // 2 blocks a repeat.
                if (spriteType == 敌人 && baseData[7] == 1 && aiState != 2) {
                    aiState = 2;
                    canvas.showbossdeath();
                }
                if (isSpecial) {
                    setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 5, 0);
                } else {
                    faceAttacker(sprite);
                    switch (hitType) {
                    default:
                        break;

                    // A lethal hit always launches the role. Hit type 0 uses hurt row 1, and types
                    // 1 to 11 use their own row.
                    case 0: // '\0'
                        setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                        setbehurt(1);
                        markHit(sprite, 2, 2);
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                    case 7: // '\007'
                    case 8: // '\b'
                    case 9: // '\t'
                    case 10: // '\n'
                    case 11: // '\013'
                        setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                        setbehurt(hitType);
                        markHit(sprite, 2, 2);
                        break;
                    }
                }
            } else {
            if (isSpecial) {
                markHit(sprite, 2, 2);
            } else {
                switch (hitType) {
                default:
                    break;

                case 0: // '\0'
                    if (hitStartY == 0) {
                    faceAttacker(sprite);
                    // A grounded type 0 hit staggers in place, except for a 玩家 already at 5
                    // consecutive hits, which is launched instead.
                    if (posY == 0 && (spriteType != 玩家 || hitCount != 5)) {
                        setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 2, 0);
                        setbehurt(hitType);
                    } else {
                        setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                        setbehurt(1);
                    }
                    markHit(sprite, 2, 2);
                    }
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                    if (hitStartY == 0) {
                    faceAttacker(sprite);
                    setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                    setbehurt(hitType);
                    markHit(sprite, 2, 2);
                    }
                    break;
                }
            }
            }
            // Hurt effects of kind 0, 1 and 4 spawn their effect with the three given values.
            switch (effectKind) {
            default:
                break;

            case 0: // '\0'
            case 1: // '\001'
                canvas.roleManager.callEffect(sprite.owner, sprite, this, effectKind, effectValues[0], effectValues[1], effectValues[2]);
                break;

            case 4: // '\004'
                canvas.roleManager.callEffect(sprite.owner, sprite, this, 4, effectValues[0], effectValues[1], effectValues[2]);
                break;
            }
        }
        return damage;
    }

    /**
     * Applies only the hit reaction and states, with no damage. Invincible roles and roles in
     * state 14 ignore it.
     */
    public void hurt(Sprite sprite) {
        if (invincibleTime > 0)
            return;
        if (checkstate((byte)14))
            return;
        short hitType = sprite.attackType;
        hurtFlag = 0;
        if (isSpecial) {
            markHit(sprite, 2, 2);
        } else {
            switch (hitType) {
            default:
                break;

            case 0: // '\0'
                if (hitStartY == 0) {
                faceAttacker(sprite);
                if (posY == 0) {
                    setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 2, 0);
                    setbehurt(hitType);
                } else {
                    setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                    setbehurt(1);
                }
                markHit(sprite, 2, 2);
                }
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                if (hitStartY == 0) {
                faceAttacker(sprite);
                setAction(ACTS_BEHURTFLY, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                setbehurt(hitType);
                markHit(sprite, 2, 2);
                }
                break;
            }
        }
        // Player attackers apply their type 9 skill states. Any other attacker applies the state
        // id held in its hitStateId.
        if (sprite.owner.spriteType == 玩家 && sprite.owner.spriteName < 4)
            zhuangtaiProcess(sprite, sprite.owner.skillEffects, (byte)9);
        else
            canvas.roleManager.setrolestate(this, sprite.hitStateId, 0);
    }

    /**
     * Heals a role. A critical adds half, for example 40 becomes 60, and the result is at least 1.
     * A dead role gains nothing but still shows the popup, and the healer's type 8 states are
     * applied scaled by the amount.
     */
    public void zhiliao(Sprite sprite, int amount, boolean isCritical) {
        if (isCritical)
            amount += (amount * 50) / 100;
        if (amount <= 0)
            amount = 1;
        // Type 6 bonuses apply only when the healer's owner has roleType 0.
        if (sprite.owner.roleType == 0)
            amount = jinengProcess(sprite, amount, sprite.owner.skillEffects);
        if (!isNoLife())
            addShengming(amount);
        addPopup(amount, isCritical, 1);
        zhuangtaiProcess(sprite, sprite.owner.skillEffects, (byte)8, amount);
    }

    /**
     * Turns the role toward its attacker, using the user's position for 特效 sprites. At equal X the
     * facing is kept.
     */
    private void faceAttacker(Sprite sprite) {
        switch (sprite.spriteType) {
        case 玩家:
        case 敌人:
            if (sprite.posX < posX)
                faceDirection = DIR_LEFT;
            else
            if (sprite.posX > posX)
                faceDirection = DIR_RIGHT;
            break;

        case 特效:
            if (sprite.user.posX < posX)
                faceDirection = DIR_LEFT;
            else
            if (sprite.user.posX > posX)
                faceDirection = DIR_RIGHT;
            break;
        }
    }

    /**
     * Same sign split and facing scaling as setAction, but taken from hurtTable row index. setMove
     * is applied at once, so the knockback starts this tick.
     */
    public void setbehurt(int index) {
        moveSpeedX = (short)canvas.roleManager.hurtTable[index][0];
        moveFramesX = (short)canvas.roleManager.hurtTable[index][1];
        moveAccelX = (short)canvas.roleManager.hurtTable[index][2];
        moveAccelFramesX = (short)canvas.roleManager.hurtTable[index][3];
        moveSpeedY = (short)canvas.roleManager.hurtTable[index][4];
        moveFramesY = (short)canvas.roleManager.hurtTable[index][5];
        if (moveSpeedX < 0) {
            dirX = -1;
            moveSpeedX = (short)-moveSpeedX;
        } else
        if (moveSpeedX > 0)
            dirX = 1;
        else
            dirX = 0;
        dirX *= faceDirection;
        if (moveSpeedY < 0) {
            dirY = -1;
            moveSpeedY = (short)-moveSpeedY;
        } else
        if (moveSpeedY > 0)
            dirY = 1;
        else
            dirY = 0;
        setMoveSpeed(moveSpeedX, moveFramesX, moveAccelX, moveAccelFramesX, moveSpeedY, moveFramesY);
        setMove(dirX, dirY);
    }

    /**
     * Rolls the attacker's hit value before a hit: physical or magic attack (base plus buff slot,
     * chosen by damageType) plus Util.getBRandomInt(6). A critical is rolled against the summed
     * crit rate.
     */
    public void getHurtDegree() {
        switch (damageType) {
        case 0: // '\0'
            hitValue = ((short)(attribute.currentPhysAttack[0] + attribute.currentPhysAttack[1]));
            break;

        default:
            hitValue = ((short)(attribute.currentMagicAttack[0] + attribute.currentMagicAttack[1]));
            break;
        }
        hitValue += Util.getBRandomInt(6);
        if (Util.getARandomInt(100) < attribute.currentCritRate[0] + attribute.currentCritRate[1]) {
            criticalHit = true;
        } else {
            criticalHit = false;
        }
    }

    /**
     * Also snaps the lagging bars to the new current values, so a fresh role does not start with a
     * draining bar.
     */
    public void setRoleAttribute(RoleAttribute attr) {
        attribute = attr;
        displayHp = attribute.currentLife[0];
        displayMp = attribute.currentMana[0];
    }

    public void setRoleBasedata(byte[] data) {
        baseData = data;
    }

    /**
     * Shows a text above the head for duration ticks in the first free popup slot. If all five are
     * busy, nothing is shown.
     */
    public void setHeadString(String text, int duration) {
        byte popIdx = 0;
        while (popIdx < popups.length) {
            if (popups[popIdx].ticksLeft > 0) {
                popIdx++;
                continue;
            }
            AnimatedSprite popup = popups[popIdx];
            // Screen Y is the ground Y minus height minus headOffset, so the text follows a
            // jumping role.
            int drawY = (baseY - posY) - headOffset;
            popup.label = text;
            popup.popupType = 0;
            popup.setPosition((byte)duration, (byte)0, (byte)-1, posX, drawY);
            // keep stacked head texts at least 14 pixels apart
            if (popIdx > 0 && popups[popIdx].screenY - popups[popIdx - 1].screenY < 14) {
                popups[popIdx - 1].screenY = (short)(popups[popIdx].screenY - 14);
                return;
            }
            break;
        }
    }

    /**
     * Starts a number popup in the first free slot. kind is 0 for damage and 1 for healing.
     * Special roles show it 30 pixels to the side they face.
     */
    private void addPopup(int value, boolean isCritical, int popKind) {
        int startX = posX;
        int startY = (baseY - posY) - headOffset;
        if (isSpecial)
            startX += faceDirection * 30;
        for (int idx = 0; idx < popups.length; idx++)
            if (popups[idx].ticksLeft <= 0) {
                AnimatedSprite popup = popups[idx];
                popup.label = null;
                popup.isCritical = isCritical;
                popup.frameCount = 1;
                // split the capped value into its five decimal digits, lowest first
                int shown = (value > 99999 ? 99999 : value) % 100000;
                // For example, 1234 gives digits 4, 3, 2, 1, 0. Values above 99999 show as 99999.
                popup.frameIndices[4] = (byte)(shown / 10000);
                popup.frameIndices[3] = (byte)((shown % 10000) / 1000);
                popup.frameIndices[2] = (byte)((shown % 1000) / 100);
                popup.frameIndices[1] = (byte)((shown % 100) / 10);
                popup.frameIndices[0] = (byte)(shown % 10);
                // frameCount becomes the position of the highest nonzero digit plus one, so 1234
                // draws 4 digits, while 0 keeps frameCount 1 and still draws a single digit.
                for (byte digitIdx = 0; digitIdx < popup.frameIndices.length; digitIdx++) {
                    if (popup.frameIndices[digitIdx] <= 0)
                        continue;
                    popup.frameCount = (byte)(digitIdx + 1);
                }

                popup.setPosition((byte)6, (byte)0, (byte)-3, startX, startY);
                popup.popupType = 1;
                popup.drawCount = 0;
                popup.kind = (byte)popKind;
                if (popup.isCritical) {
                    popup.frameBase = 22;
                } else {
                    popup.frameBase = 0;
                }
                popup.computeWidth();
                return;
            }

    }

    /**
     * Frees one shield effect sprite and marks its slot empty. Empty slots are skipped.
     */
    public void cleardun(int index) {
        if (dunEffectIds[index] >= 0) {
            canvas.roleManager.stateeffclear(dunEffectIds[index]);
            dunEffectIds[index] = -1;
        }
    }

    public void cleardunall() {
        for (int idx = 0; idx < dunEffectIds.length; idx++)
            cleardun(idx);

    }

    /**
     * Fires the effect calls of the current frame list. An entry fires when its column 2 equals
     * the current frame index on that frame's first tick (frameTick 0), so it fires once per frame
     * visit. Column 0 picks the kind, and column 12 picks the targets.
     */
    public void getEFC(short effectId) {
        if (effectId >= 0) {
            for (byte effIdx = 0; effIdx < effectCalls[effectId].length; effIdx++) {
                if (effectCalls[effectId][effIdx][2] == actionFrameIndex && frameTick == 0) {
                    switch (effectCalls[effectId][effIdx][0]) {
                    case EFFTYPE_EFFECT:
                        canvas.roleManager.callEffect(this, this, this, effectCalls[effectId][effIdx]);
                        break;

                    case EFFTYPE_SHAKE:
                        canvas.roleManager.callShake(effectCalls[effectId][effIdx]);
                        break;

                    case EFFTYPE_SCREEN:
                        canvas.callscreeneffect(effectCalls[effectId][effIdx]);
                        break;

                    case EFFTYPE_CALL0:
                        canvas.roleManager.zhaohuan0(this, effectCalls[effectId][effIdx]);
                        break;

                    case EFFTYPE_CALL1:
                        canvas.roleManager.zhaohuan1(this, effectCalls[effectId][effIdx]);
                        break;

                    case EFFTYPE_DUN:
                        switch (effectCalls[effectId][effIdx][12]) {
                        case 作用者_自己:
                            // Each effect call position owns one shield slot, so firing it again
                            // replaces the previous shield sprite in that slot.
                            cleardun(effIdx);
                            dunEffectIds[effIdx] = canvas.roleManager.callStateEffect(this, this, this, effectCalls[effectId][effIdx]);
                            break;

                        case 作用者_所有同伴:
                            switch (spriteType) {
                            case 玩家:
                                for (int idx = 0; idx < canvas.roleManager.players.length; idx++) {
                                    if (canvas.roleManager.players[idx].aliveState == ALIVESTATE_LIVE && !canvas.roleManager.players[idx].isNoLife()) {
                                        canvas.roleManager.players[idx].cleardun(effIdx);
                                        canvas.roleManager.players[idx].dunEffectIds[effIdx] = canvas.roleManager.callStateEffect(this, this, canvas.roleManager.players[idx], effectCalls[effectId][effIdx]);
                                    }
                                }

                                break;

                            case 敌人:
                                for (int idx = 0; idx < canvas.roleManager.enemyRoles.length; idx++) {
                                    // On the 敌人 side, only roleType 1 roles that are alive and
                                    // have life left receive the shield.
                                    if (canvas.roleManager.enemyRoles[idx].roleType != 1 || canvas.roleManager.enemyRoles[idx].aliveState != ALIVESTATE_LIVE || canvas.roleManager.enemyRoles[idx].isNoLife())
                                        continue;
                                    canvas.roleManager.enemyRoles[idx].cleardun(effIdx);
                                    canvas.roleManager.enemyRoles[idx].dunEffectIds[effIdx] = canvas.roleManager.callStateEffect(this, this, canvas.roleManager.enemyRoles[idx], effectCalls[effectId][effIdx]);
                                }

                                break;
                            }
                            break;
                        }
                        break;

                    case EFFTYPE_FLYOBJ:
                        // values above 255 pack the player target in the low byte and the others' target in the high byte
                        short target = effectCalls[effectId][effIdx][12];
                        // For example, 0x0302 targets 2 for the controlled 玩家 and 3 for every
                        // other role.
                        if (target > 255)
                            if (spriteType == 玩家 && bodyIndex == 0)
                                target &= 0xff;
                            else
                                target = (short)((target & 0xff00) >> 8);
                        switch (target) {
                        case 作用者_自己:
                            canvas.roleManager.callFlyObj(this, this, this, effectCalls[effectId][effIdx]);
                            break;

                        case 作用者_敌人:
                            // A projectile aimed at an enemy goes to the role set by
                            // setAttackRole.
                            canvas.roleManager.callFlyObj(this, this, attackTarget, effectCalls[effectId][effIdx]);
                            break;

                        case 作用者_所有同伴:
                            switch (spriteType) {
                            case 玩家:
                            case 友军:
                                for (int idx = 0; idx < canvas.roleManager.players.length; idx++)
                                    if (canvas.roleManager.players[idx].aliveState == ALIVESTATE_LIVE && !canvas.roleManager.players[idx].isNoLife())
                                        canvas.roleManager.callFlyObj(this, this, canvas.roleManager.players[idx], effectCalls[effectId][effIdx]);

                                break;

                            case 敌人:
                                for (int idx = 0; idx < canvas.roleManager.enemyRoles.length; idx++)
                                    if (canvas.roleManager.enemyRoles[idx].roleType == 1 && canvas.roleManager.enemyRoles[idx].aliveState == ALIVESTATE_LIVE && !canvas.roleManager.enemyRoles[idx].isNoLife())
                                        canvas.roleManager.callFlyObj(this, this, canvas.roleManager.enemyRoles[idx], effectCalls[effectId][effIdx]);

                                break;
                            }
                            break;

                        case 作用者_所有敌人:
                            switch (spriteType) {
                            case 玩家:
                            case 友军:
                                // All-enemy projectiles only go to targets that pass roleManager's
                                // state check and are inside the camera. 敌人 casters also target
                                // npcs.
                                for (int idx = 0; idx < canvas.roleManager.enemyRoles.length; idx++)
                                    if (canvas.roleManager.checkenemystate(canvas.roleManager.enemyRoles[idx]) && canvas.camera.isinCamera(canvas.roleManager.enemyRoles[idx].posX, canvas.roleManager.enemyRoles[idx].baseY))
                                        canvas.roleManager.callFlyObj(this, this, canvas.roleManager.enemyRoles[idx], effectCalls[effectId][effIdx]);

                                break;

                            case 敌人:
                                for (int idx = 0; idx < canvas.roleManager.players.length; idx++)
                                    if (canvas.roleManager.checkplayerstate(canvas.roleManager.players[idx]) && canvas.camera.isinCamera(canvas.roleManager.players[idx].posX, canvas.roleManager.players[idx].baseY))
                                        canvas.roleManager.callFlyObj(this, this, canvas.roleManager.players[idx], effectCalls[effectId][effIdx]);

                                for (int idx = 0; idx < canvas.roleManager.npcs.length; idx++)
                                    if (canvas.roleManager.checkfriendstate(canvas.roleManager.npcs[idx]) && canvas.camera.isinCamera(canvas.roleManager.npcs[idx].posX, canvas.roleManager.npcs[idx].baseY))
                                        canvas.roleManager.callFlyObj(this, this, canvas.roleManager.npcs[idx], effectCalls[effectId][effIdx]);

                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Starts or refreshes a timed state. The switch applies its immediate effect and sets the
     * flag, and the duration and value are stored for every id. States are refused during
     * cutscenes and on dead roles, and state 5 is refused while airborne.
     */
    public void setrolestate(byte stateId, short duration, int value) {
        if (canvas.mapManager.isCutscene)
            return;
        if (isNoLife())
            return;
        switch (stateId) {
        case 0: // '\0'
            // The buff and debuff pairs 0/10 and 1/11 share attribute slot [1], so setting one
            // clears the other first. For example, physical attack 200 with value 25 gives +50
            // under state 0 and -50 under state 10.
            if (checkstate((byte)10))
                clearstate((byte)10);
            attribute.currentPhysAttack[1] = (attribute.currentPhysAttack[0] * value) / 100;
            attribute.currentMagicAttack[1] = (attribute.currentMagicAttack[0] * value) / 100;
            setstate(stateId);
            break;

        case 1: // '\001'
            if (checkstate((byte)11))
                clearstate((byte)11);
            attribute.currentPhysDefense[1] = (attribute.currentPhysDefense[0] * value) / 100;
            attribute.currentMagicDefense[1] = (attribute.currentMagicDefense[0] * value) / 100;
            setstate(stateId);
            break;

        case 2: // '\002'
            setstate(stateId);
            break;

        case 4: // '\004'
            setstate(stateId);
            break;

        case 5: // '\005'
            if (posY == 0) {
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                setstate(stateId);
                // States 5 and 12 switch the AI to mode 9. rolestateprocess holds aiTimer at 0 and
                // restores mode 1 on expiry.
                aiMode = 9;
                aiTimer = 0;
            } else {
                return;
            }
            break;

        case 6: // '\006'
            setstate(stateId);
            break;

        case 7: // '\007'
            setstate(stateId);
            // State 7 halves speed at once if the role is already walking. Later walks are halved
            // by setAction.
            if (actionState == ACTS_WALK) {
                speedX = (short)(initSpeedX * 50 / 100);
                speedY = (short)(initSpeedY * 50 / 100);
            }
            break;

        case 8: // '\b'
            setstate(stateId);
            break;

        case 9: // '\t'
            setstate(stateId);
            break;

        case 3: // '\003'
        default:
            break;

        case 10: // '\n'
            if (checkstate((byte)0))
                clearstate((byte)0);
            attribute.currentPhysAttack[1] = -((attribute.currentPhysAttack[0] * value) / 100);
            attribute.currentMagicAttack[1] = -((attribute.currentMagicAttack[0] * value) / 100);
            setstate(stateId);
            break;

        case 11: // '\013'
            if (checkstate((byte)1))
                clearstate((byte)1);
            attribute.currentPhysDefense[1] = -((attribute.currentPhysDefense[0] * value) / 100);
            attribute.currentMagicDefense[1] = -((attribute.currentMagicDefense[0] * value) / 100);
            setstate(stateId);
            break;

        case 12: // '\f'
            if (posY == 0)
                setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
            setstate(stateId);
            aiMode = 9;
            aiTimer = 0;
            break;

        case 13: // '\r'
            setstate(stateId);
            break;

        case 14: // '\016'
            setstate(stateId);
            break;
        }
        // One tick is taken off immediately, so a duration of 30 is stored as 29. Ids 3 and above
        // 14 set no flag, so their stored duration is never counted down.
        stateDurations[stateId] = duration;
        stateValues[stateId] = value;
        stateDurations[stateId]--;
    }

    /**
     * Sets the flag and replaces any effect sprite already attached to this state with a new one.
     */
    public void setstate(byte stateId) {
        stateFlags |= 1 << stateId;
        if (stateEffectIds[stateId] >= 0)
            canvas.roleManager.stateeffclear(stateEffectIds[stateId]);
        stateEffectIds[stateId] = canvas.roleManager.callStateEffect(this, this, this, stateId);
    }

    public boolean checkstate(byte stateId) {
        if ((stateFlags & 1 << stateId) != 0)
            return true;
        else
            return false;
    }

    public void clearstate(byte stateId) {
        // 1 << stateId ^ 0xffffffff is the complement of the state bit, since << binds tighter
        // than ^. Masking with it clears only that bit.
        stateFlags = (short)(stateFlags & (1 << stateId ^ 0xffffffff));
        if (stateEffectIds[stateId] >= 0) {
            canvas.roleManager.stateeffclear(stateEffectIds[stateId]);
            stateEffectIds[stateId] = -1;
        }
        // Removing a buff or debuff zeroes the shared modifier slot. Ending state 7 during a walk
        // restores the initial speeds.
        switch (stateId) {
        case 0: // '\0'
            attribute.currentPhysAttack[1] = 0;
            attribute.currentMagicAttack[1] = 0;
            break;

        case 1: // '\001'
            attribute.currentPhysDefense[1] = 0;
            attribute.currentMagicDefense[1] = 0;
            break;

        case 10: // '\n'
            attribute.currentPhysAttack[1] = 0;
            attribute.currentMagicAttack[1] = 0;
            break;

        case 11: // '\013'
            attribute.currentPhysDefense[1] = 0;
            attribute.currentMagicDefense[1] = 0;
            break;

        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        case 9: // '\t'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        default:
            break;

        case 7: // '\007'
            if (actionState == ACTS_WALK)
                setMoveSpeed(initSpeedX, initAccelX, initSpeedZ, initAccelZ, initSpeedY, initAccelY);
            break;
        }
    }

    /**
     * Clears all 15 states, which also removes their effect sprites and resets the attack and
     * defense modifiers.
     */
    public void clearallstate() {
        for(byte stateId = 0; stateId< stateEffectIds.length;stateId++)
        {
            clearstate(stateId);
        }
    }

    /**
     * Counts down every active state once per call and clears each at zero. Over-time states act
     * when the remaining count is a multiple of 10, including the tick it reaches 0. For example,
     * state 2 set with duration 30 heals at 20, 10 and 0.
     */
    public void rolestateprocess() {
        if (isNoLife())
            return;
        if (checkstate((byte)0) && --stateDurations[0] == 0)
            clearstate((byte)0);
        if (checkstate((byte)1) && --stateDurations[1] == 0)
            clearstate((byte)1);
        if (checkstate((byte)2)) {
            if (--stateDurations[2] == 0)
                clearstate((byte)2);
            if (stateDurations[2] % 10 == 0) {
                addShengming(stateValues[2]);
                addPopup(stateValues[2], false, 1);
            }
        }
        if (checkstate((byte)4)) {
            if (--stateDurations[4] == 0)
                clearstate((byte)4);
            // Damage over time from states 4 and 8 is skipped while invincible. It goes through
            // reduceShengming, so shields absorb it and at least 1 is dealt.
            if (stateDurations[4] % 10 == 0 && invincibleTime == 0) {
                addPopup(reduceShengming(stateValues[4]), false, 0);
                if (isNoLife()) {
                    // reduceShengming has already cleared all states on death. Zeroing stateFlags
                    // also stops the remaining checks in this call.
                    stateFlags = 0;
                    if (isSpecial) {
                        setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 5, 0);
                    } else {
                        setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                        setbehurt(1);
                    }
                }
            }
        }
        if (checkstate((byte)5)) {
            // aiTimer is held at 0 for as long as the state lasts.
            aiTimer = 0;
            if (--stateDurations[5] == 0) {
                clearstate((byte)5);
                aiMode = 1;
            }
        }
        if (checkstate((byte)6) && --stateDurations[6] == 0)
            clearstate((byte)6);
        if (checkstate((byte)7) && --stateDurations[7] == 0)
            clearstate((byte)7);
        if (checkstate((byte)8)) {
            if (--stateDurations[8] == 0)
                clearstate((byte)8);
            if (stateDurations[8] % 10 == 0 && invincibleTime == 0) {
                addPopup(reduceShengming(stateValues[8]), false, 0);
                if (isNoLife()) {
                    stateFlags = 0;
                    if (isSpecial) {
                        setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 5, 0);
                    } else {
                        setAction(ACTS_BEHURT, DIR_NOMOVE, DIR_NOMOVE, 3, 0);
                        setbehurt(1);
                    }
                }
            }
        }
        if (checkstate((byte)9) && --stateDurations[9] == 0)
            clearstate((byte)9);
        if (checkstate((byte)10) && --stateDurations[10] == 0)
            clearstate((byte)10);
        if (checkstate((byte)11) && --stateDurations[11] == 0)
            clearstate((byte)11);
        if (checkstate((byte)12)) {
            aiTimer = 0;
            if (--stateDurations[12] == 0) {
                clearstate((byte)12);
                aiMode = 1;
            }
        }
        if (checkstate((byte)13) && --stateDurations[13] == 0)
            clearstate((byte)13);
        if (checkstate((byte)14) && --stateDurations[14] == 0)
            clearstate((byte)14);
    }

    /**
     * Delegates to attribute, so setRoleAttribute must have run first.
     */
    public boolean isNoLife() {
        return attribute.isNoLife();
    }

    /**
     * Draws a 10-pixel-high ellipse centred on the ground line, spanning the X range of the
     * be-attack rectangle. Nothing is drawn when the role is hidden or has no such rectangle.
     */
    public void drawshadow() {
        short area[];
        if (active && (area = getCollidedArea(COLLIDETYPE_BEATTACK)) != null)
            canvas.fillArc(SHADOWCOLOR, area[0], baseY - 5, area[2], 10, 0, 360);
    }

    /**
     * Both roles get two frames of hit-stop through frameCarry.
     */
    private void markHit(Sprite sprite, int frames, int kind) {
        frameCarry = 2;
        sprite.frameCarry = 2;
    }

    /**
     * Counts how many times the attacker identified by (spriteType, bodyIndex) has been hit during
     * the current action. A hit is allowed while that count is below hitLimit, the per-target
     * hit limit for this frame. With hitLimit 0 a record is still stored, and the
     * call returns false. clearHitInfo, run when state 7 starts, resets every count.
     */
    public boolean checkHitInfo(Role role) {
        byte[] key = {
            role.spriteType, role.bodyIndex, 0
        };
        for (int idx = 0; idx < hitRecords.size(); idx++) {
            byte[] record = (byte[])hitRecords.elementAt(idx);
            if (key[0] == record[0] && key[1] == record[1])
                if (record[2] < hitLimit) {
                    record[2]++;
                    hitRecords.setElementAt(record, idx);
                    return true;
                } else {
                    return false;
                }
        }

        // The first hit from an attacker creates its record even when hitLimit is 0, so later
        // lookups find it.
        if (key[2] < hitLimit) {
            key[2]++;
            hitRecords.addElement(key);
            return true;
        } else {
            hitRecords.addElement(key);
            return false;
        }
    }

    public void clearHitInfo() {
        hitRecords.removeAllElements();
    }

    /**
     * Returns true while the bit is still clear, meaning that drop position is free.
     */
    public boolean checkdroppositioninfo(byte bit) {
        if ((dropPositionFlags & 1 << bit) == 0)
            return true;
        else
            return false;
    }

    public void setdroppositioninfo(byte bit) {
        dropPositionFlags |= 1 << bit;
    }

    /**
     * Starts a 15-tick face bubble beside the head. A left-facing role uses the face animation 9
     * entries further on and sits 10 pixels to the left instead of the right.
     */
    public void showface(byte faceIdx) {
        faceIndex = faceIdx;
        faceFrames = 15;
        faceFrame = 0;
        faceTick = 0;
        faceX = posX;
        if (faceDirection == DIR_LEFT) {
            faceIndex += 9;
            faceX -= 10;
        } else {
            faceX += 10;
        }
        faceY = (short)((baseY - headOffset) + 10);
    }

    public void drawface() {
        if (faceFrames > 0) {
            canvas.roleManager.drawface(faceIndex, faceFrame, faceX, faceY);
            // faceAnims rows hold two entries per frame, and the first of each pair is the tick
            // count. The last frame repeats until faceFrames runs out.
            if (++faceTick == canvas.faceAnims[faceIndex][faceFrame << 1]) {
                faceTick = 0;
                if (++faceFrame << 1 == canvas.faceAnims[faceIndex].length)
                    faceFrame--;
            }
            faceFrames--;
        }
    }

    public void setAttackRole(Role target) {
        attackTarget = target;
    }

    public void clearPath() {
        path = null;
        moveMode = 0;
    }

    /**
     * Asks the path finder for a route in map cells and converts each cell to pixels as cell *
     * mapScale + mapOffset. For example, cell 3 with scale 16 and offset 8 gives 56. A null path
     * sets moveMode 0, and an empty path clears the route.
     */
    public void xunlu(int x, int y) {
        targetX = x;
        targetY = y;
        path = canvas.mapManager.pathFinder.getPath(posX, baseY, targetX, targetY);
        pathIndex = 0;
        pathTick = 0;
        if (path != null) {
            if (path.length == 0) {
                clearPath();
                return;
            }
            for (int idx = 0; idx < path.length; idx++) {
                path[idx][0] = path[idx][0] * canvas.mapManager.mapScale + canvas.mapManager.mapOffset;
                path[idx][1] = path[idx][1] * canvas.mapManager.mapScale + canvas.mapManager.mapOffset;
            }

            // A walk is started only when the role is not already walking. moveMode is set after
            // setAction, because starting a walk resets it to 0. A role already walking keeps its
            // moveMode.
            if (actionState != ACTS_WALK) {
                setAction(ACTS_WALK, DIR_NOMOVE, DIR_NOMOVE, 1, 0);
                moveMode = 1;
            }
        } else {
            moveMode = 0;
        }
    }

    /**
     * On reaching the current waypoint exactly, it advances to the next one and stands after the
     * last. Otherwise it sets each axis direction toward the waypoint and faces the X direction.
     */
    public void xunluProcess() {
        if (moveMode == 1) {
            pathTick++;
            pathTick = pathTick > 30 ? 30 : pathTick;
            if (posX == path[pathIndex][0] && baseY == path[pathIndex][1]) {
                pathIndex++;
                if (pathIndex == path.length) {
                    clearPath();
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    return;
                }
            } else {
                if (posX < path[pathIndex][0]) {
                    setMove(DIR_RIGHT, moveDirY);
                    setFaceto(DIR_RIGHT);
                } else
                if (posX > path[pathIndex][0]) {
                    setMove(DIR_LEFT, moveDirY);
                    setFaceto(DIR_LEFT);
                } else {
                    setMove(DIR_NOMOVE, moveDirY);
                }
                if (baseY < path[pathIndex][1])
                    setMove(moveDirX, DIR_DOWN);
                else
                if (baseY > path[pathIndex][1])
                    setMove(moveDirX, DIR_UP);
                else
                    setMove(moveDirX, DIR_NOMOVE);
            }
        }
    }

    public void setlastpos() {
        lastX = posX;
        lastY = baseY;
        lastDir = faceDirection;
    }

    /**
     * stepMode 21 passes lastX, 0 and lastY, so appearZ carries the ground Y that appear passes to
     * setposition.
     */
    public void setappearpos(int x, int y, int z, int dir) {
        appearX = (short)x;
        appearY = (short)y;
        appearZ = (short)z;
        appearDir = (byte)dir;
    }

    public void appear() {
        setposition(appearX, appearY, appearZ);
        setFaceto(appearDir);
    }

    /**
     * Remembers who taunted this role and registers it as the attack role with roleManager.
     */
    public void chaofeng(byte tauntType, byte tauntIndex) {
        taunterType = tauntType;
        taunterIndex = tauntIndex;
        canvas.roleManager.setAttackRole(this);
    }

    /**
     * Inclusive box test using aiData[15][2] and [3] as half-sizes. Inactive roles are never
     * inside.
     */
    public boolean isinAiarea(Role role) {
        return role.active && role.posX >= posX - aiData[15][2] && role.posX <= posX + aiData[15][2] && role.baseY >= baseY - aiData[15][3] && role.baseY <= baseY + aiData[15][3];
    }

    public void setflushpostion(int x, int unusedY, int y) {
        flushX = (short)x;
        flushY = (short)y;
    }

    /**
     * Roles are not reported as too far from home during their first 150 AI ticks, which gives
     * them time to move after a state change.
     */
    public boolean isfarflushpostion() {
        if (aiRuntime < 150)
            return false;
        return posX < flushX - aiData[15][0] || posX > flushX + aiData[15][0] || baseY < flushY - aiData[15][1] || baseY > flushY + aiData[15][1];
    }

    public boolean isback() {
        return posX == flushX && baseY == flushY;
    }

    /**
     * Tick for the scrolling stage. Like process, but without delayTimer, hit counting or path
     * walking. Every unfrozen tick the role is pushed along with the camera by followScroll(3),
     * and a second time while in ACTS_DEATH.
     */
    public void process_shoot() {
        if (invincibleTime > 0)
            invincibleTime--;
        if (shieldTimer > 0) {
            shieldTimer--;
            if (shieldTimer == 0)
                cleardunall();
        }
        if (frameCarry == 0) {
            actseqprocess_shoot();
            followScroll(3);
            switch (actionState) {
            case ACTS_WALK:
                if (spriteType == 玩家 && bodyIndex == 0 && !canvas.mapManager.isCutscene && (!Control.IsKeyHold(KeyUp | KeyDown | KeyLeft | KeyRight) || moveDirX == 0 && moveDirY == 0))
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                updateShootMovement();
                break;

            case ACTS_BEHURT:
                updateShootMovement();
                break;

            case ACTS_ATTACK:
                updateShootMovement();
                break;

            case ACTS_OUT:
                updateDashMovement();
                break;

            case ACTS_IN:
                updateDashMovement();
                switch (moveDirX) {
                case DIR_LEFT:
                    if (posX <= doorX)
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;

                case DIR_RIGHT:
                    if (posX >= doorX)
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;
                }
                switch (moveDirY) {
                case DIR_UP:
                    if (baseY <= doorY)
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;

                case DIR_DOWN:
                    if (baseY >= doorY)
                        setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                    break;
                }
                break;

            case ACTS_DEATH:
                followScroll(3);
                break;

            case ACTS_BEHURTDOWN:
                updateShootMovement();
                break;

            case ACTS_BEHURTFLY:
                updateShootMovement();
                break;

            }
            actionFinished = false;
            if (aliveState == ALIVESTATE_LIVE)
                getEFC(effectListId);
        }
        setLayerID(canvas.mapManager.getLayerID(posX, baseY, layerId));
    }

    /**
     * Pushes the role right by steps * shootSpeed while the camera can still scroll and no
     * cutscene runs. For example, shootSpeed 1 with 3 steps adds 3.
     */
    public void followScroll(int steps) {
        if (!canvas.mapManager.isCutscene && canvas.camera.cameraX < canvas.camera.mapWidth - canvas.camera.viewWidth) {
            for (int idx = 0; idx < steps; idx++)
                posX = (short)(posX + canvas.camera.shootSpeed);

        }
    }

    /**
     * Pixel-by-pixel collision movement like updateMovement, with no camera speed report.
     */
    private void updateShootMovement() {
        if (moveDirX != 0) {
            for (int step = 0; step < speedX; step++) {
                posX += moveDirX;
                if (!canvas.mapManager.isCanMove(posX, baseY)) {
                    posX -= moveDirX;
                    break;
                }
            }

            speedX += accelX;
        }
        if (moveDirY != 0) {
            for (int step = 0; step < speedY; step++) {
                baseY += moveDirY;
                if (!canvas.mapManager.isCanMove(posX, baseY)) {
                    baseY -= moveDirY;
                    break;
                }
            }

            speedY += accelY;
        }
        posY += speedZ;
        if (accelX < 0)
            speedX = speedX >= 0 ? speedX : 0;
        speedZ += accelZ;
        if (posY < 0) {
            posY = 0;
            speedZ = 0;
            accelZ = 0;
        }
        // keep the role inside the visible screen area
        if (posX < canvas.camera.cameraX + 28)
            posX = (short)(canvas.camera.cameraX + 28);
        else
        if (posX > (canvas.camera.cameraX + canvas.camera.viewWidth) - 28)
            posX = (short)((canvas.camera.cameraX + canvas.camera.viewWidth) - 28);
    }

    /**
     * Frame control for the scrolling stage, where actions 32 and 33 serve as knockdown and death.
     * Ending action 32 with life left just stands, without the 30 ticks of invincibility the
     * normal stage grants.
     */
    public void actseqprocess_shoot() {
        switch (stepMode) {
        case -4: 
            if (actionFrameIndex << 1 == actionFrames[actionIndex].length - 2)
                frameTick = -1;
            break;
        }
        if (actionFinished)
            switch (stepMode) {
            case -1: 
                actionStep = 0;
                if (currentAction == 32 && isNoLife()) {
                    setAction(ACTS_DEATH, DIR_NOMOVE, DIR_NOMOVE, 5, 0);
                } else
                if (currentAction == 33) {
                    setalivestate(ALIVESTATE_DEAD);
                    canvas.roleManager.roledeadprocess(this);
                } else {
                    setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
                }
                break;
            }
    }

    /**
     * The HP and MP bars drain by 1/50 of their maximum per call (at least 1), so a full drop
     * takes about 50 calls. They snap up at once on healing.
     */
    public void panelprocess() {
        if (attribute != null) {
            // life[0] and mana[0] are the maximums. For example, 1000 max life drains the bar 20
            // per call.
            if (displayHp > attribute.currentLife[0])
                displayHp -= Math.max(1, attribute.life[0] / 50);
            else
                displayHp = attribute.currentLife[0];
            if (displayMp > attribute.currentMana[0])
                displayMp -= Math.max(1, attribute.mana[0] / 50);
            else
                displayMp = attribute.currentMana[0];
        }
    }

    /**
     * Cutscene walking toward the event point with the same stop-on-target stepping. Outside a
     * cutscene the role stands at once, and isgeteventpos stands it on arrival.
     */
    public void movebyevent() {
        if (canvas.mapManager.isCutscene) {
            if (posX < eventX) {
                setMove(DIR_RIGHT, moveDirY);
                setFaceto(DIR_RIGHT);
            } else
            if (posX > eventX) {
                setMove(DIR_LEFT, moveDirY);
                setFaceto(DIR_LEFT);
            } else {
                setMove(DIR_NOMOVE, moveDirY);
            }
            if (baseY < eventY)
                setMove(moveDirX, DIR_DOWN);
            else
            if (baseY > eventY)
                setMove(moveDirX, DIR_UP);
            else
                setMove(moveDirX, DIR_NOMOVE);
            if (moveDirX != 0) {
                for (int step = 0; step < speedX; step++) {
                    if (posX == eventX)
                        continue;
                    posX += moveDirX;
                }

                speedX += accelX;
            }
            if (moveDirY != 0) {
                for (int step = 0; step < speedY; step++) {
                    if (baseY == eventY)
                        continue;
                    baseY += moveDirY;
                }

                speedY += accelY;
            }
            isgeteventpos();
        } else {
            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
            return;
        }
    }

    /**
     * moveMode 2 is set after setAction, because starting a walk resets moveMode to 0.
     */
    public void movebyevent(short eventX, short eventY) {
        this.eventX = eventX;
        this.eventY = eventY;
        setAction(ACTS_WALK, DIR_NOMOVE, DIR_NOMOVE, 1, 0);
        moveMode = 2;
    }

    public boolean isgeteventpos() {
        if (posX == eventX && baseY == eventY) {
            setAction(ACTS_STAND, DIR_NOMOVE, DIR_NOMOVE, 0, 0);
            return true;
        } else {
            return false;
        }
    }

    public void setdoorpos(int doorX, int doorY) {
        this.doorX = doorX;
        this.doorY = doorY;
    }

    /**
     * Damage goes through the shield first, and at least 1 is always removed, even when the shield
     * absorbed everything. A role left with no life loses all states and shields.
     */
    public int reduceShengming(int amount) {
        int finalDamage = dunProcess(amount);
        if (finalDamage <= 0)
            finalDamage = 1;
        attribute.addShengming(-finalDamage);
        if (isNoLife()) {
            clearallstate();
            cleardunall();
        }
        return finalDamage;
    }

    public void addShengming(int amount) {
        attribute.addShengming(amount);
    }

    public void addFali(int amount) {
        attribute.addFali(amount);
    }

    /**
     * A dead role also loses all states and shields.
     */
    public void setRolealivestate(byte state) {
        setalivestate(state);
        switch (state) {
        case ALIVESTATE_DEAD:
            clearRolestate();
            break;
        }
    }

    public void clearRolestate() {
        // Skipped when no attribute is set, since clearallstate writes to it.
        if (attribute != null) {
            clearallstate();
            cleardunall();
        }
    }

    /**
     * Counts a hit and restarts the 30-tick window. A sixth hit inside the window stays at 5 and
     * grants 30 ticks of invincibility.
     */
    public void addbehitcouter() {
        hitCount++;
        if (hitCount > 5) {
            hitCount = 5;
            invincibleTime = 30;
        }
        hitCountTimer = 30;
    }
}
