/*
 * Breakable container sprite. setChest builds the sprite and reads its position, type, level and
 * layer from a data array. hurt switches it to action 5, reports the new state to the map manager,
 * asks the role manager to drop items and, for some hit kinds, spawns an effect. process then
 * marks it dead once that action's animation finishes, and dropFlags records which drop slots are
 * already taken.
 */
package src;

public class Chest
        extends Sprite implements GameData {

    private short dropFlags;
    byte chestType;
    byte chestLevel;

    public Chest(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    public void setChest(byte spriteType, byte bodyIndex, int layerId,
            TImage[] image, short[] position, short[][] action,
            short[][] frame, short[][] bodyDamageArea, short[][] weaponDamageArea,
            short[][][] bodyArea,
            short[][][] weaponArea,
            short[] data) {
        setSprite(spriteType, bodyIndex, layerId, image, position, action, frame,
                bodyDamageArea, weaponDamageArea, bodyArea, weaponArea);
        setposition(data[1], 0, data[2]);
        chestType = (byte) data[3];
        chestLevel = (byte) data[4];
        // data[5] overrides the layerId argument already handed to setSprite.
        this.layerId = (byte) data[5];
    }

    /**
     * Frame counters are reset after the switch for every action, including unknown ones, so even
     * an ignored action restarts the animation.
     */
    public void setAction(byte action, byte moveX, byte moveY, int param) {
        switch (action) {
            case 0:
                actionState = 0;
                actionIndex = 0;
                setMove(moveX, moveY);
                priority = 0;
                break;
            case 5:
                setMove(moveX, moveY);
                actionState = 5;
                actionIndex = 1;
                // Reports the opened state for this chest's bodyIndex as soon as the open action
                // starts, before the animation ends.
                canvas.mapManager.setCheststate(bodyIndex, (byte) 0);
                break;
            default:
                break;
        }


        actionFrameIndex = 0;
        frameTick = 0;
        actionFinished = false;
    }

    /**
     * actionFinished is cleared at the end of every call, so death is triggered only if the
     * animation finished since the previous process call.
     */
    public void process() {
        switch (actionState) {
            case 5:
                if (actionFinished) {
                    setalivestate(ALIVESTATE_DEAD);
                }
                break;

        }

        actionFinished = false;
    }

    /**
     * The hit sprite's hurtEffectKind selects the effect: types 0, 1 and 4 trigger one, others open the
     * chest with no effect.
     */
    public void hurt(Sprite sprite, int[] values) {
        short hitType = sprite.hurtEffectKind;
        // The chest is switched to the open action before items drop, so chestDropItem sees it
        // already in state 5.
        setAction((byte) 5, (byte) 0, (byte) 0, 0);
        canvas.roleManager.chestDropItem(this);
        switch (hitType) {
            case 0:
            case 1:
                canvas.roleManager.callEffect(sprite.owner, sprite, this, hitType, values[0], values[1], values[2]);
                break;
            case 4:
                canvas.roleManager.callEffect(sprite.owner, sprite, this, 4, values[0], values[1], values[2]);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true while the slot's bit is clear, meaning the slot is still free. dropFlags is a
     * short, so indices 0 to 15 fit; for example, slots 0 and 3 taken gives dropFlags 9.
     */
    public boolean checkdroppositioninfo(byte dropIndex) {
        if ((dropFlags & (1 << dropIndex)) == 0) {
            return true;
        }

        return false;
    }

    public void setdroppositioninfo(byte dropIndex) {
        dropFlags |= (1 << dropIndex);
    }

    /**
     * Draws a 10-pixel-tall ellipse starting 5 px above baseY, taking its left edge and width from
     * elements 0 and 2 of collided area 1, and draws nothing if that area is missing.
     */
    public void drawshadow() {
        short[] square = getCollidedArea((byte) 1);
        if (square != null) {
            canvas.fillArc(0, square[0], baseY - 5, square[2], 10, 0, 360);
        }
    }

    public void drawChest() {
        drawSprite();
    }
}
