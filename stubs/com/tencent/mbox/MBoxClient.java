// Plain stand-in for the QQ community box SDK client. There is no community service here:
// the box does not open, the ranking stays empty, and every request answers failed
// (code -1) through the InfoListener, from its own thread and promptly, as a request to this
// machine, where no community service runs, is refused at once.
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MBoxClient {

    /** Request codes passed to InfoListener.notify. */
    public static final int UPLOAD = 3;
    public static final int RANKING = 9;

    /**
     * Milliseconds from a request to its (failed) answer: well inside the game's own wait for the
     * ranking (60 frames of 80 ms), so the ranking shows its waiting screen, then the failure takes
     * the player back to the main menu.
     */
    static final long ANSWER_DELAY = 1000;

    private InfoListener listener;
    private PlayerInfo[] players = new PlayerInfo[0];

    public MBoxClient(MIDlet midlet, Display display, InfoListener listener, Displayable back,
                      int width, int height, int leftSoftKey, int rightSoftKey,
                      int gameId, int channelId, String extra) {
        this.listener = listener;
    }

    /** Would show the community box; there is none, so the current screen stays. */
    public void startMBox(int page, int count) {
    }

    public void uploadUserData(int score, String s1, int i1, int i2, String s2, String s3, String s4) {
        fail(UPLOAD);
    }

    public void requestPlayerInfo(int start, int count, int type) {
        fail(RANKING);
    }

    /** The last ranking received: always empty here. */
    public PlayerInfo[] getPlayersInfo() {
        return players;
    }

    /** Returns at once; the failed answer comes later from another thread. */
    private void fail(final int request) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY);
                } catch (InterruptedException e) {
                }
                listener.notify(request, new ResponseInfo(-1, "no community service"));
            }
        }.start();
    }
}
