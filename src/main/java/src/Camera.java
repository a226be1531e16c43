/*
 * Scrolls a viewport over a map: cameraX/cameraY hold the unshaken top-left corner, and
 * setCameraPos adds the current shake offset and floors the result at zero to publish
 * positionX/positionY, which getX, getY and the rectangle isinCamera read. Each frame a process
 * method moves the corner toward a target and clamps it to the map. The follow and shoot passes
 * then call shakeCamera before setCameraPos, so a fresh offset is computed before the position is
 * published. The follow-mode methods dereference followRole, so setCameraRole must come first, and
 * locked freezes only their movement, not the shake.
 */
package src;

public class Camera
        implements GameData {

    private GameCanvas canvas;
    Role followRole;
    /**
     * Extra per-frame X step added to the base step of 20; cameraProcess and cameraProcess_shoot
     * zero it after each pass, so it must be set again every frame to keep taking effect.
     */
    private short moveSpeedX;
    /**
     * Extra Y step added to the base step of 10; unlike moveSpeedX it is never reset here, so it
     * persists until the next setCurrentRolemoveSpeed call.
     */
    private short moveSpeedY;
    short cameraX;
    short cameraY;
    short viewWidth;
    short viewHeight;
    short mapWidth;
    private short mapHeight;
    private boolean shaking;
    short shakeOffsetX;
    short shakeOffsetY;
    private short shakeRangeX;
    private short shakeRangeY;
    private short shakeType;
    private short shakeTime;
    private short lastCameraX;
    private short lastCameraY;
    private boolean locked;
    int positionX, positionY;
    byte shootSpeed;

    public Camera(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }

    /**
     * Besides storing the geometry, this cancels any shake and publishes the position immediately,
     * so getX/getY are valid before the first process call.
     */
    public void setCamera(int x, int y, int viewWidth, int viewHeight, int mapWidth, int mapHeight) {
        this.cameraX=(short)x;
        this.cameraY=(short)y;
        this.viewWidth = (short) viewWidth;
        this.viewHeight = (short) viewHeight;
        this.mapWidth = (short) mapWidth;
        this.mapHeight = (short) mapHeight;
        this.shakeOffsetX = 0;
        this.shakeOffsetY = 0;
        stopShake();
        setCameraPos();
    }

    /**
     * Only resizes the view; the published position and the clamps are not recomputed until the
     * next process or setCameraPos call.
     */
    public void setCamera(int viewWidth, int viewHeight) {
        this.viewWidth = (short) viewWidth;
        this.viewHeight = (short) viewHeight;
    }

    public void setCameraRole(Role role) {
        this.followRole = role;
    }

    public int getX() {
        return positionX;
    }

    public int getY() {
        return positionY;
    }

    /**
     * A time of 0 never counts down in shakeCamera, so the shake then lasts until stopShake or
     * setCamera.
     */
    public void startShakeCamera(int type, int time, int rangeX, int rangeY) {
        shakeRangeX = (short) rangeX;
        shakeRangeY = (short) rangeY;
        shakeTime = (short) time;
        shakeType = (short) type;
        shaking = true;
    }

    public void stopShake() {
        shaking = false;
    }

    /**
     * Offsets are zeroed first, so a stopped shake leaves no residue. Type 1 sets the Y offset to
     * shakeRangeY on even frames and 0 on odd ones, giving a two-frame bob, while type 0 draws
     * random offsets from Util.getBRandomInt.
     */
    public void shakeCamera() {
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        if (shaking) {
            switch (shakeType) {
                case 0:
                    if (shakeRangeX > 0) {
                        shakeOffsetX = (short) Util.getBRandomInt(shakeRangeX);
                    }
                    if (shakeRangeY > 0) {
                        shakeOffsetY = (short) Util.getBRandomInt(shakeRangeY);
                    }
                    break;
                case 1:
                    if (canvas.frameCounter % 2 == 0) {
                        shakeOffsetY = shakeRangeY;
                    }
            }
            if (shakeTime > 0) {
                shakeTime--;
                if (shakeTime == 0) {
                    shaking = false;
                }
            }
        }
    }

    /**
     * Keeps the role 100 px from the view's left edge when it faces DIR_RIGHT, and 100 px from the
     * right edge when it faces DIR_LEFT, moving at most 20 + moveSpeedX per frame. For example,
     * with cameraX 40, posX 150 and no boost, the target corner is 50: a 20 px step would reach
     * 60, so the overshoot check snaps it back to 50.
     */
    public void cameraProcess() {
        if (!locked) {
            if (followRole.faceDirection == DIR_RIGHT) {
                // right
                if (followRole.posX > cameraX +100) {
                    moveX(DIR_RIGHT, (short) (20 + moveSpeedX));
                    if (followRole.posX < cameraX + 100) {
                        cameraX = (short) (followRole.posX -100);
                    }
                } else if (followRole.posX < cameraX + 100) {
                    moveX(DIR_LEFT, (short) (20 + moveSpeedX));
                    if (followRole.posX > cameraX + 100) {
                        cameraX = (short) (followRole.posX - 100);
                    }
                }
            } else if (followRole.faceDirection == DIR_LEFT) {
                if (followRole.posX < cameraX + viewWidth-100) {
                    moveX(DIR_LEFT, (short) (20 + moveSpeedX));
                    if (followRole.posX > cameraX + viewWidth -100) {
                        cameraX = (short) (followRole.posX - (viewWidth -100));
                    }
                } else if (followRole.posX > cameraX + viewWidth -100) {
                    moveX(DIR_RIGHT, (short) (20 + moveSpeedX));
                    if (followRole.posX < cameraX + viewWidth -100) {
                        cameraX = (short) (followRole.posX -  (viewWidth - 100));
                    }
                }
            }

            // Vertically the corner trails baseY by 200 px, stepping 10 + moveSpeedY per frame
            // with the same overshoot snap.
            if (followRole.baseY > cameraY+200) {
                moveY(DIR_DOWN, (short) (10 + moveSpeedY));
                if (followRole.baseY < cameraY + 200) {
                    cameraY = (short) (followRole.baseY - 200);
                }
            } else if (followRole.baseY < cameraY + 200) {
                moveY(DIR_UP, (short) (10 + moveSpeedY));
                if (followRole.baseY > cameraY + 200) {
                    cameraY = (short) (followRole.baseY - 200);
                }
            }
            // The lower clamp runs before the upper one, so on a map narrower than the view
            // cameraX ends negative; setCameraPos still floors the published position at zero.
            cameraX = cameraX < 0 ? 0 : cameraX;
            cameraX = cameraX > mapWidth - viewWidth ? (short) (mapWidth - viewWidth) : cameraX;
            cameraY = cameraY < 0 ? 0 : cameraY;
            cameraY = cameraY > mapHeight - viewHeight ? (short) (mapHeight - viewHeight) : cameraY;
        }
        shakeCamera();
        setCameraPos();
        moveSpeedX = 0;
    }

    /**
     * The step is direction times speed, so the sign of the direction constant decides which way
     * the corner moves.
     */
    private void moveX(byte direction, short speed) {
        cameraX += (direction * speed);
    }

    private void moveY(byte direction, short speed) {
        cameraY += (direction * speed);
    }

    public void setCameraPos(int x, int y) {
        cameraX = (short) x;
        cameraY = (short) y;
    }

    /**
     * Uses the shaken position, so a shake can push the published position below the unshaken
     * corner only down to zero.
     */
    public void setCameraPos() {
        positionX = cameraX + shakeOffsetX;
        positionX = positionX < 0 ? 0 : positionX;
        positionY = cameraY + shakeOffsetY;
        positionY = positionY < 0 ? 0 : positionY;
    }

    /**
     * Matches the role to the followed one by spriteType and bodyIndex, so speed changes from any
     * other sprite are ignored.
     */
    public void setCurrentRolemoveSpeed(Role role, int speedX, int speedY) {
        if (role.spriteType == followRole.spriteType && role.bodyIndex == followRole.bodyIndex) {

            moveSpeedX = (short) speedX;
            moveSpeedY = (short) speedY;
        }
    }

    /**
     * Tests rectangle overlap by comparing the distance between centres with the half-sum of the
     * sizes. With a 240-wide view at positionX 0 (centre 120) and a 20-wide object at x 300
     * (centre 310), disX is 190, which is more than 130, so it returns false. Touching edges count
     * as inside.
     */
    public boolean isinCamera(int x, int y, int width, int height) {

        int disX = Math.abs(positionX + (viewWidth >> 1) - (x + (width >> 1)));
        int disY = Math.abs(positionY + (viewHeight >> 1) - (y + (height >> 1)));

        if (disX <= (viewWidth + width) >> 1 && disY <= (viewHeight + height) >> 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks a point against the unshaken corner with a 50 px margin on every side, so points just
     * off screen still pass.
     */
    public boolean isinCamera(int x, int y) {
        if (x < cameraX - 50 || x > cameraX + viewWidth + 50 || y < cameraY - 50 || y > cameraY + viewHeight + 50 ) {
            return false;
        }
        return true;
    }

    public void setcurrentspeed() {
        lastCameraX -= cameraX;
        lastCameraY -= cameraY;
    }

    /**
     * Jumps straight to the follow target used by cameraProcess, with the same offsets and clamps,
     * instead of stepping toward it. A role facing neither way leaves cameraX unchanged.
     */
    public void resetCamera() {
        if (followRole.faceDirection == DIR_RIGHT) {
            cameraX = (short) (followRole.posX -100);
        } else if (followRole.faceDirection == DIR_LEFT) {
            cameraX = (short) (followRole.posX - (viewWidth - 100));
        }
        cameraX = cameraX < 0 ?  0 : cameraX;
        cameraX = cameraX > mapWidth - viewWidth ? (short) (mapWidth - viewWidth) : cameraX;
        cameraY = (short) (followRole.baseY - 200);
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY > mapHeight - viewHeight ? (short) (mapHeight - viewHeight) : cameraY;
        setCameraPos();
    }

    /**
     * When the map manager turns following off, only the shake and the published position are
     * updated, and the corner stays put.
     */
    public void eventCameraProcess() {
        if (!canvas.mapManager.cameraFollow) {
            shakeCamera();
            setCameraPos();
        } else {
            cameraProcess();
        }
    }

    public void setlock(boolean flag) {
        locked = flag;
    }
    /**
     * Auto-scrolls by 3 * shootSpeed each frame and clamps only against the right map edge; Y
     * snaps directly to baseY - 200 with no stepping.
     */
    public void cameraProcess_shoot(){
        if (!locked) {
            moveX(DIR_RIGHT, (short) (3 * shootSpeed));
            cameraX = cameraX > mapWidth - viewWidth ? (short) (mapWidth - viewWidth) : cameraX;
            cameraY = (short) (followRole.baseY - 200);
            cameraY = cameraY < 0 ? 0 : cameraY;
            cameraY = cameraY > mapHeight - viewHeight ? (short) (mapHeight - viewHeight) : cameraY;
        }
        shakeCamera();
        setCameraPos();
        moveSpeedX = 0;
    }
    /**
     * This variant does not shake when following is off; it just republishes the position.
     */
    public void eventCameraProcess_shoot() {
        if (!canvas.mapManager.cameraFollow) {
            setCameraPos();
        } else {
            cameraProcess_shoot();
        }
    }
    /**
     * Steps the corner so that the given point sits 120 px right of and 160 px below it, at fixed
     * speeds of 20 and 10 with overshoot snapping. This path applies no shake.
     */
    public void cameraProcess_WholeMap(short centerX, short centerY) {
        if (centerX > cameraX + 120) {
            moveX(DIR_RIGHT, (short) 20);
            if (centerX < cameraX + 120) {
                cameraX = (short) (centerX - 120);
            }
        } else if (centerX < cameraX + 120) {
            moveX(DIR_LEFT, (short) 20);
            if (centerX > cameraX + 120) {
                cameraX = (short) (centerX - 120);
            }
        }

        if (centerY > cameraY + 160) {
            moveY(DIR_DOWN, (short) 10);
            if (centerY < cameraY + 160) {
                cameraY = (short) (centerY - 160);
            }
        } else if (centerY < cameraY + 160) {
            moveY(DIR_UP, (short) 10);
            if (centerY > cameraY + 160) {
                cameraY = (short) (centerY - 160);
            }
        }

        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX > mapWidth - viewWidth ? (short) (mapWidth - viewWidth) : cameraX;
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY > mapHeight - viewHeight ? (short) (mapHeight - viewHeight) : cameraY;
        setCameraPos();
    }
    /**
     * Snap counterpart of cameraProcess_WholeMap that uses the same 120/160 offsets and clamps.
     */
    public void resetcamera_WholeMap(short cx, short cy) {
        cameraX = (short) (cx - 120);
        cameraX = cameraX < 0 ? 0 : cameraX;
        cameraX = cameraX > mapWidth - viewWidth ? (short) (mapWidth - viewWidth) : cameraX;
        cameraY = (short) (cy - 160);
        cameraY = cameraY < 0 ? 0 : cameraY;
        cameraY = cameraY > mapHeight - viewHeight ? (short) (mapHeight - viewHeight) : cameraY;
        setCameraPos();
    }
}
