/*
 * Runs the score upload screens as a small state machine in `state`, which also indexes `titles`.
 * `showScoreResult` enters state 0 by switching the canvas to `GAMESTATE_QQ` and loading the score
 * text into the shared `Scroll`. In state 0, OK uploads the score, and left or right swaps to the
 * rule text in state 3 and back. Cancel returns the canvas to `lastGameState` from every state.
 */
package src;

import javax.microedition.lcdui.Graphics;

public class QQ implements GameData {
    /**
     * 0 score text, 1 and 2 the titles at those indexes, 3 rule text. It must stay within 0..3
     * because painting reads `titles[state]`.
     */
    byte state;
    private GameCanvas canvas;
    private Scroll scroll;
    private String[] titles = {"上传积分",
            "上传成功",
            "上传失败",
            "积分兑换规则"
    };
    private String resultText;
    /**
     * Loaded into the scroll as-is when state 3 is entered.
     */
    private String ruleText = "$0如何获得积分？|每完成一项成就获得100分。";

    public QQ(GameCanvas canvas) {
        this.canvas = canvas;
        this.scroll = new Scroll(canvas);
    }

    public void qqKeyAction() {

        switch (state) {
            case 0:
                if (Control.IsKeyDown(KeyOK)) {
                    canvas.initQQForum();
                    // Uploads `canvas.score` through `mBox`; the other arguments are fixed.
                    GameCanvas.mBox.uploadUserData(canvas.score, "0", 0, 0, "0", "0", "0");
                } else if (Control.IsKeyDown(KeyCancel)) {
                    canvas.changeGameState(canvas.lastGameState);
                } else if (Control.IsKeyDown(KeyLeft | KeyRight)) {
                    state = 3;
                    StringBuffer rule = new StringBuffer();
                    rule.append(ruleText);
                    scroll.close();
                    scroll.setscroll(rule.toString(), 20, 55, 20,
                            55, 220, 240, -2, 1, 20);
                }

                break;
            case 1:
                // From state 1, OK opens `mBox`. Exceptions from `startMBox` are swallowed, so the
                // screen stays as it is.
                if (Control.IsKeyDown(KeyOK)) {
                    canvas.initQQForum();
                    try {
                        GameCanvas.mBox.startMBox(1, 10);
                    } catch (Exception e) {
                    }
                } else if (Control.IsKeyDown(KeyCancel)) {
                    canvas.changeGameState(canvas.lastGameState);
                }
                break;
            case 2:
                if (Control.IsKeyDown(KeyCancel)) {
                    canvas.changeGameState(canvas.lastGameState);
                }
                break;
            case 3:
                if (Control.IsKeyDown(KeyLeft | KeyRight)) {
                    showScoreResult();
                } else if (Control.IsKeyDown(KeyCancel)) {
                    canvas.changeGameState(canvas.lastGameState);
                }
                break;
        }

    }

    public void qqDataToPaint() {
        switch (state) {
            case 0:
                canvas.drawUIbackground();
                canvas.drawUiFrame(194, 120, 160, 20);
                canvas.drawcolorstring(titles[state], 120, 5, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                scroll.drawscroll();
                canvas.drawcolorstring("免费上传", 2, 318, Graphics.LEFT | Graphics.BOTTOM, 0xffffff, 0);
                canvas.drawcolorstring("返回游戏", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
                canvas.drawjiantou(3, 240 - canvas.frameCounter % 2, 5, Graphics.TOP | Graphics.RIGHT);
                canvas.drawjiantou(2, canvas.frameCounter % 2, 5, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                canvas.drawUIbackground();
                canvas.drawUiFrame(194, 120, 160, 20);
                canvas.drawcolorstring(titles[state], 120, 5, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                // State 1 draws the scroll owned by `canvas.gameLogic`, not this class's own.
                canvas.gameLogic.scroll.drawscroll();
                canvas.drawcolorstring("返回游戏", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
                break;
            case 2:
                canvas.drawUIbackground();
                canvas.drawUiFrame(194, 120, 160, 20);
                canvas.drawcolorstring(titles[state], 120, 5, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                canvas.drawcolorstring("返回游戏", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
                break;
            case 3:
                canvas.drawUIbackground();
                canvas.drawUiFrame(194, 120, 160, 20);
                canvas.drawcolorstring(titles[state], 120, 5, Graphics.HCENTER | Graphics.TOP, 0xffffff, 0);
                scroll.drawscroll();
                canvas.drawcolorstring("返回游戏", 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
                canvas.drawjiantou(3, 240 - canvas.frameCounter % 2, 5, Graphics.TOP | Graphics.RIGHT);
                canvas.drawjiantou(2, canvas.frameCounter % 2, 5, Graphics.TOP | Graphics.LEFT);
                break;
        }

    }

    /**
     * Must run before state 0 is shown, since it fills the scroll with the score text. Pressing
     * left or right in state 3 calls it again to swap back from the rules.
     */
    final void showScoreResult() {
        canvas.gameState = GAMESTATE_QQ;
        state = 0;
        StringBuffer result = new StringBuffer();
        resultText = "$0您获得的积分为：" + canvas.score + "分。" +
                "|上传积分即可保存至社区并与其他QQ玩家分享！";
        result.append(resultText);
        scroll.close();
        // Same layout as the rule text, except the argument that is 220 for the rules is 200 here.
        scroll.setscroll(result.toString(), 20, 55, 20,
                55, 200, 240, -2, 1, 20);
    }
}
