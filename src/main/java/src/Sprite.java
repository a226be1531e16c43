/*
 * Holds one animated sprite's drawing tables, position, motion values and combat fields, and draws
 * and advances its current action. actionFrames[actionIndex] is a list of pairs: a frame duration
 * followed by a frame id. The frame id picks both the part list in frameParts and the boxes in
 * attackArea and defenseArea, so the boxes follow the drawn frame. setSprite must supply these
 * tables before an active sprite is drawn or queried for collisions.
 */
package src;

public class Sprite implements GameData {
    TImage[] images;
    short[] moduleData;
    short[][] attackArea;
    short[][] defenseArea;
    short[][] frameParts;
    short[][] actionFrames;
    short[][][] actionTable;
    short[][][] effectCalls;
    GameCanvas canvas;
    boolean active;
    byte faceDirection;
    short posX;
    short posY;
    short baseY;
    short speedX;
    short speedY;
    short speedZ;
    short accelX;
    short accelY;
    short accelZ;
    short initSpeedX;
    short initSpeedY;
    short initSpeedZ;
    short initAccelX;
    short initAccelY;
    short initAccelZ;
    byte moveDirX;
    byte moveDirY;
    byte aliveState;
    byte priority;
    byte spriteType;
    byte bodyIndex;
    byte spriteName;
    boolean actionFinished;
    byte actionState;
    byte actionFrameIndex;
    byte frameTick;
    short actionIndex;
    byte currentAction;
    byte actionStep;
    short hitDamage;
    short effectListId;
    short stepMode;
    short attackType;
    short hurtEffectKind;
    short hitStateId;
    short hitLimit;
    short hitStartY;
    short damageType;
    short hurtRatio;
    byte actionLoop;
    byte actionRepeat;
    short hitValue;
    boolean criticalHit;
    byte frameCarry;
    Role owner;
    Sprite user;
    Sprite actionTarget;
    byte layerId;
    private short framePartId;
    private int partOffset;

    public Sprite(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }

    public void setSprite(byte spriteType, byte spriteName, int bodyIndex, TImage[] images, short[] moduleData, short[][] attackArea, short[][] defenseArea, short[][] frameParts, short[][] actionFrames, short[][][] actionTable, short[][][] effectCalls) {
        this.spriteType = spriteType;
        this.spriteName = spriteName;
        this.bodyIndex = (byte)bodyIndex;
        this.images = images;
        this.moduleData = moduleData;
        this.attackArea = attackArea;
        this.defenseArea = defenseArea;
        this.frameParts = frameParts;
        this.actionFrames = actionFrames;
        this.actionTable = actionTable;
        this.effectCalls = effectCalls;
    }

    /**
     * Drops the tables and linked sprites but keeps owner. An active sprite needs setSprite again
     * before its next drawFrame.
     */
    public void clear() {
        user = null;
        actionTarget = null;
        images = null;
        moduleData = null;
        attackArea = null;
        defenseArea = null;
        frameParts = null;
        actionFrames = null;
        actionTable = null;
        effectCalls = null;
    }

    public void setUser(Role owner, Sprite user) {
        this.owner = owner;
        this.user = user;
    }

    public void setActionTarget(Sprite target) {
        actionTarget = target;
    }

    /**
     * Draws before advancing, so the first call shows the action's current frame.
     */
    public void drawSprite() {
        drawFrame();
        nextFrame();
    }

    public void drawFrame() {
        if (active) {
            // Pair k sits at indices 2k and 2k+1, so the frame id of frame 2 is at index 5.
            framePartId = actionFrames[actionIndex][((actionFrameIndex << 1) + 1)];
            
            // Each part is four shorts: a module number and three values passed on to drawModule.
            // Each module has five shorts in moduleData, and the first of them picks the image.
            for (int i = 0; i < frameParts[framePartId].length; i += 4) {
                partOffset = frameParts[framePartId][i] * 5;
                // The sprite is placed at baseY - posY, so a larger posY draws it higher on the
                // screen.
                canvas.drawModule(images[moduleData[partOffset]], frameParts[framePartId][i + 1], frameParts[framePartId][i + 2], LT, frameParts[framePartId][i + 3], posX, baseY - posY, faceDirection, moduleData[partOffset], moduleData[partOffset + 1], moduleData[partOffset + 2], moduleData[partOffset + 3], moduleData[partOffset + 4]);
            }
        }
    }

    public void nextFrame() {
        // A frame stays for its duration plus frameCarry calls, so duration 3 with no carry shows
        // on three calls. The carry lengthens only that one frame and is then cleared.
        if (++frameTick >= actionFrames[actionIndex][actionFrameIndex << 1] + frameCarry) {
            frameTick = 0;
            frameCarry = 0;
            actionFrameIndex++;
            
            // After the last pair, the action loops back to its first frame and actionFinished is
            // set; nothing in this class clears it.
            if (actionFrameIndex << 1 == actionFrames[actionIndex].length) {
                actionFrameIndex = 0;
                actionFinished = true;
            }
        }
    }

    public void setposition(int x, int y, int z) {
        posX = (short)x;
        posY = (short)y;
        baseY = (short)z;
    }

    public void setFaceto(byte direction) {
        // A direction of 0 keeps the current facing.
        if (direction != 0) {
            faceDirection = direction;
        }
    }

    public void setalivestate(int state) {
        aliveState = (byte)state;
        
        // Any other state leaves active as it was.
        switch (aliveState) {
            case ALIVESTATE_DEAD:
                active = false;
                break;
            case ALIVESTATE_LIVE:
                active = true;
                break;
        }
    }

    /**
     * Stores each value twice, in the working field and in its init copy.
     */
    public void setMoveSpeed(int speedX, int speedY, int speedZ, int accelX, int accelY, int accelZ) {
        this.speedX = (short)speedX;
        this.speedY = (short)speedY;
        this.speedZ = (short)speedZ;
        this.accelX = (short)accelX;
        this.accelY = (short)accelY;
        this.accelZ = (short)accelZ;
        initSpeedX = this.speedX;
        initSpeedY = this.speedY;
        initSpeedZ = this.speedZ;
        initAccelX = this.accelX;
        initAccelY = this.accelY;
        initAccelZ = this.accelZ;
    }

    public void setMove(byte moveDirX, byte moveDirY) {
        this.moveDirX = moveDirX;
        this.moveDirY = moveDirY;
    }

    /**
     * Returns null for an area type other than attack or being attacked, or for a sprite with no
     * such table. It also returns null after printing the sprite's state when indexing fails.
     */
    public short[] getCollidedArea(byte areaType) {
        try {
            short[][] area = null;
            
            switch (areaType) {
                case COLLIDETYPE_ATTACK:
                    area = attackArea;
                    break;
                case COLLIDETYPE_BEATTACK:
                    area = defenseArea;
                    break;
            }

            if (area == null) {
                return null;
            }

            return getCollidedArea(area[actionFrames[actionIndex][(actionFrameIndex << 1) + 1]], faceDirection, posX, posY, baseY);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("spritetype = ").append(spriteType).toString());
            System.out.println(new StringBuffer().append("spritename = ").append(spriteName).toString());
            System.out.println(new StringBuffer().append("actionIndex = ").append(actionIndex).toString());
            System.out.println(new StringBuffer().append("actions.length = ").append(actionFrames.length).toString());
            System.out.println(new StringBuffer().append("actionstate = ").append(actionState).toString());
            System.out.println(new StringBuffer().append("actionFrameindex = ").append(actionFrameIndex).toString());
            exception.printStackTrace();
            return null;
        }
    }

    // Expands each 4-value rectangle into 5 values (x, y, w, h, baseY) in world coordinates, mirrored when facing left.
    public short[] getCollidedArea(short[] area, byte direction, short x, short y, short baseY) {
        // Four input values give five output values per box, so an 8-value area gives a 10-value
        // result.
        short[] result = null;

        if (area != null) {
            result = new short[area.length + area.length / 4];
            int j = 0;

            for (int i = 0; j < result.length; i += 4) {
                result[j] = area[i];
                result[j + 1] = area[i + 1];
                result[j + 2] = area[i + 2];
                result[j + 3] = area[i + 3];
                result[j + 4] = baseY;

                // Facing left mirrors the box around x: a box at 10 with width 20 starts at -30,
                // covering -30 to -10.
                if (direction == DIR_LEFT) {
                    result[j] = (short)(-result[j] - result[j + 2]);
                }

                result[j] += x;
                // The box y is shifted by baseY - y, the same offset drawFrame uses.
                result[j + 1] += baseY - y;
                j += 5;
            }
        }

        return result;
    }

    /**
     * Returns a fixed 40 by 20 box centred on posX and baseY, ignoring posY and the current frame.
     */
    public short[] getSpriteRect() {
        short[] result = new short[]{0, 0, 0, 0};
        result[0] = (short)(posX - 20);
        result[1] = (short)(baseY - 10);
        result[2] = 40;
        result[3] = 20;
        return result;
    }

    public void setPRI(int pri) {
        priority = (byte)pri;
    }

    public void setLayerID(int layerId) {
        this.layerId = (byte)layerId;
    }
}
