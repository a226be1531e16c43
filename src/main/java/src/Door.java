/*
 * Static door sprite. setDoor builds the sprite with no body or weapon areas, marks it alive,
 * copies its offsets, mode, action value and layer from the data array, and enters action 0 with
 * data[8] as the action index. drawshadow draws under it only while active.
 */
package src;

public class Door extends Sprite
        implements GameData {

    short offsetX;
    short offsetY;
    short mode;
    short actionValue;

    public Door(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    public void setDoor(byte spriteType, byte bodyIndex, int layerId, TImage[] image, short[] position, short[][] action, short[][] frame, short[][] bodyDamageArea, short[][] weaponDamageArea, short[] data) {
        setSprite(spriteType, bodyIndex, layerId, image, position, action, frame, bodyDamageArea, weaponDamageArea, null, null);
        setalivestate(ALIVESTATE_LIVE);
        setposition(data[1], 0, data[2]);
        offsetX = data[3];
        offsetY = data[4];
        actionValue = data[8];
        mode = data[6];
        setLayerID(data[7]);
        // data[8] is passed as the status, so it picks the initial actionIndex; only action 0 is
        // handled.
        setAction((byte) 0, (byte) data[8]);
    }
    public void setAction(byte action, byte status) {
        switch (action) {
            case 0: 
                actionState = action;
                actionIndex = status;
                setActionindex();
                break;

            default:
                break;
        }
        
        actionFrameIndex = 0;
        frameTick = 0;
        actionFinished = false;
    }

    /**
     * Whatever the action index, the door always faces DIR_RIGHT.
     */
    public void setActionindex() {
        setFaceto(DIR_RIGHT);
    }
    /**
     * Skipped while active is false. Otherwise it draws an ellipse under the collided area like
     * Chest.drawshadow, but in colour 4013373 instead of 0.
     */
    public void drawshadow() {
        if (active) {
            short[] square = getCollidedArea((byte) 1);
            if (square != null) {
                canvas.fillArc(4013373, square[0], baseY - 5, square[2], 10, 0, 360);
            }
        }
    }

    public void drawDoor() {
        drawSprite();
    }
    
}
