/*
 * Keeps global key state as bitmasks with per-frame edge detection. The device callbacks
 * keyPressed and keyReleased accumulate into pressedBuffer, releasedBuffer and keyState. GetKey,
 * called once per frame, latches these into downKeys, holdKeys and upKeys and then clears the edge
 * buffers, so IsKeyDown and IsKeyUp report an event for exactly one frame. holdCount counts frames
 * with any key held and restarts on every press or release. When enabled is false, callbacks wipe
 * the buffers instead of recording.
 */
package src;

public class Control
        implements GameData {

    private static int keyState = 0;

    private static int pressedBuffer = 0;

    private static int releasedBuffer = 0;

    private static int holdKeys = 0;

    private static int downKeys = 0;

    private static int upKeys = 0;

    static boolean enabled = true;

    private static int holdCount = 0;

    // maps a device key code to its bit in the key masks
    private static final int keyToMask(int key) {

        switch (key) {

            case -22:
            case -7:
            case 22:
                return GAME_KEY_B;
            case -21:
            case -6:
            case 21:
                return GAME_KEY_A;
            case -20:
            case -5:
            case 20:
                return GAME_KEY_C;
            case -4:
            case 5:
                return GAME_KEY_RIGHT;
            case -3:
            case 2:
                return GAME_KEY_LEFT;
            case -2:
            case 6:
                return GAME_KEY_DOWN;
            case -1:
            case 1:
                return GAME_KEY_UP;
            case 35: // '#'
                return GAME_KEY_POUND;
            case 42: // '*'
                return GAME_KEY_STAR;
            case 48: // '0'
                return GAME_KEY_0;
            case 49: // '1'
                return GAME_KEY_1;
            case 50: // '2'
                return GAME_KEY_2;
            case 51: // '3'
                return GAME_KEY_3;
            case 52: // '4'
                return GAME_KEY_4;
            case 53: // '5'
                return GAME_KEY_5;
            case 54: // '6'
                return GAME_KEY_6;
            case 55: // '7'
                return GAME_KEY_7;
            case 56: // '8'
                return GAME_KEY_8;
            case 57: // '9'
                return GAME_KEY_9;
            default:
                return 0;
        }
    }

    /**
     * Clears only the raw buffers; the latched masks and holdCount keep their values until the
     * next GetKey or ClearKey.
     */
    public static final void KeyStateDestroy() {
        keyState = 0;
        pressedBuffer = 0;
        releasedBuffer = 0;
    }

    /**
     * Clearing the edge buffers after latching is what limits a press or release to a single
     * frame; events arriving between two calls are merged into one frame.
     */
    public static final void GetKey() {
        downKeys = pressedBuffer;
        holdKeys = keyState;
        upKeys = releasedBuffer;
        pressedBuffer = 0;
        releasedBuffer = 0;
        if (holdKeys != 0) {
            holdCount++;
        }
    }

    public static final void ClearKey() {
        downKeys = 0;
        holdKeys = 0;
        upKeys = 0;
    }

    /**
     * Keeps only the latched presses also set in k and drops holds and releases for the rest of
     * the frame; k = 0 discards all input.
     */
    public static final void setCurKey(int k) {
        downKeys &= k;
        holdKeys = 0;
        upKeys = 0;
    }

    public static final boolean IsKeyDown(int key) {
        if ((downKeys & key) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean IsKeyUp(int key) {
        if ((upKeys & key) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean IsKeyHold(int key) {
        if ((holdKeys & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True only after holdCount frames reach stableTime; the count is then capped at stableTime so
     * it stays there without growing. With stableTime 5, a key held from a press reads true from
     * the fifth GetKey onward.
     */
    public static final boolean IsKeyHold(int key, int stableTime) {

        if (holdCount >= stableTime) {
            holdCount = stableTime;
            if ((holdKeys & key) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static final void keyPressed(int k) {
        if (!enabled) {
            KeyStateDestroy();
            return;
        }
        int m = keyToMask(k);
        pressedBuffer |= m;
        keyState |= m;
        holdCount = 0;

    }

    public static final void keyReleased(int k) {
        if (!enabled) {
            KeyStateDestroy();
            return;
        }
        int m = keyToMask(k);
        releasedBuffer |= m;
        keyState &= (~m);
        holdCount = 0;
    }

    /**
     * Releases every held key at once: each held bit goes into releasedBuffer, and masking
     * keyState with its complement leaves keyState at 0.
     */
    public static final void keyReleased() {
        releasedBuffer |= keyState;
        keyState &= (~releasedBuffer);
        holdCount = 0;
    }
}
