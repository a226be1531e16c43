/*
 * Runs the main menu as a state machine held in `state`: 5 is the splash, 0 the item carousel, 1
 * to 4 hand keys and drawing to the canvas's set, help, about and save screens, 6 is the tuijian
 * screen and 7 the ranking screen. `initMenu` must run first, since it loads the animation tables
 * and images that `drawMenu` uses. Each tick the canvas is expected to call `menuProcess` for
 * timers, `menuKeyProcess` for input and `drawMenu` for painting. The splash and tuijian timers
 * advance inside the draw methods, not in `menuProcess`.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu implements GameData {

    private GameCanvas canvas;

    /**
     * Four images loaded from /ui/menu0.png to menu3.png; `drawFrame` and `drawModule` always
     * receive them together with `frameIndex`.
     */
    private TImage[] menuImages;

    private short[] frameIndex;


    private short[][] frameTable;


    /**
     * Row 0 drives the splash and row 1 the main menu background. Each row is read in pairs, and
     * only the odd slots are used as frame ids.
     */
    private short[][] animTable;

    /**
     * 5 splash, 0 carousel, 1 set, 2 help, 3 about, 4 save UI, 6 tuijian, 7 ranking. The field is
     * package-visible, so other classes may read or change it.
     */
    int state;


    /**
     * A position in `menuItemIds`, not an item id. It stays in 0..itemCount-1 because left and
     * right wrap around.
     */
    private int selectedIndex;


    private int itemCount;


    /**
     * The array order is the carousel order. Each id selects the action in `menuKeyProcess` and,
     * plus 25, the module drawn for that item.
     */
    private byte[] menuItemIds;


    /**
     * Counts splash frames drawn. The splash ends after 30, or earlier on any key.
     */
    private byte splashTimer;

    /**
     * Lines produced by `canvas.formatword` at width 220. They are drawn only while
     * `confirmPending` is set.
     */
    private String[] promptLines;

    //confirm
    private boolean confirmPending;

    //confirm action enum {0->new,1->quit,}
    private byte confirmAction;

    /**
     * Cycles 1, 2, 3, 0 in `drawzhuda`, so each of its two images shows for two frames.
     */
    private int zhudaFrame = 0;

    /**
     * Index 0..2 that picks the tuijian image, the text group in `tuijianTexts`, the thumbnail
     * highlight and the Tj1Url to Tj3Url property.
     */
    private int tuijianIndex;
    private Image[][] tuijianImages;

    private Image[] zhudaImages;
    private Image[] tuImages;

    private Image loadingImage;
    private Image leftArrowImage, rightArrowImage;
    /**
     * Frames since the tuijian selection last changed. At 30 the selection advances and the count
     * restarts. It also sets the progress bar width.
     */
    private int scrollFrame;
    private String[][] tuijianTexts = {{
            "真武三国",
            "你前所未见的格斗游戏！",

            "横扫千军奏响旷古战歌！",
            "看沙场点兵，剑指天下！",
            "论古今英雄，谁与争锋！",

            "免费下载（不含通信费）"},

            {
                    "反恐特警3",
                    "看尽警匪恩怨",

                    "激享火爆枪战",
                    "免费下载（不含通信费）"},

            {
                    "宠物王国5",
                    "上百种宠物的搜集之旅!",

                    "帅哥与美女的精彩邂逅!",
                    "免费下载（不含通信费）"}};
    /**
     * X of the scrolling line on the tuijian screen. It moves 4 px per frame and restarts at WIDTH
     * once it is fully off the left edge.
     */
    private int scrollX = 150;
    private String scrollText = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";

    public Menu(GameCanvas gameCanvas) {
        canvas = gameCanvas;

    }


    /**
     * Loads the menu animation data and images, fills the item list, starts the splash and
     * preselects an item. The tuijian images are loaded here as well.
     */
    public void initMenu() {
        // The three tables must be taken from Util between `readActData` and `clearActdata`,
        // because `readActData` delivers them through Util's static fields.
        Util.readActData("/data/menu.data");
        frameIndex = Util.actTypes;
        frameTable = Util.actIndex;
        animTable = Util.actParams;
        Util.clearActdata();

        menuImages = new TImage[4];
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = ImageManager.createImage("/ui/menu" + i + ".png");
        }

        //menu item ids {0->save,1->new,2->set,3->help,4->about,5->quit,6->forum,7->qq paihang,10->game center}
        menuItemIds = new byte[]{0, 1, 2, 3, 4, 6, 7, 10, 5};
        // Nine items, so `selectedIndex` runs from 0 to 8.
        itemCount = menuItemIds.length;
        splashTimer = 0;


        // start with the splash
        state = 5;

        // With no stored record, the cursor starts on index 1 (new game); otherwise it starts on
        // index 0 (save). The index equals the id here because the array begins 0, 1.
        if (canvas.getrmsnum() == 0) {
            selectedIndex = 1;//sel is new
        } else {
            selectedIndex = 0;//sel is save
        }
        initTuijian();
    }

    /**
     * Releases the menu images and animation tables. `initMenu` must run again before the menu is
     * drawn.
     */
    public void clear() {

        frameIndex = null;
        frameTable = null;
        animTable = null;
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i].clear();
            menuImages[i] = null;
        }
    }

    /**
     * Only state 7 has per-tick work: counting down the ranking wait that `menuKeyProcess` and
     * `drawMenu` check for zero.
     */
    public void menuProcess() {
        switch (state) {
            case 0:
                break;

            case 1:
                break;
            case 2:
                break;

            case 7:

                if (canvas.rankingWaitTicks > 0) {
                    canvas.rankingWaitTicks--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles one tick of input for the current state. States 1 to 4 and 7 hand their keys to
     * canvas methods.
     */
    public void menuKeyProcess() {
        // Any key ends the splash early. The return keeps the same press from also acting on the
        // carousel.
        if (state == 5 && Control.IsKeyDown(GAME_KEY_ANY)) {
            state = 0;
            return;
        }
        switch (state) {
            case 0: {
                // Key code 327712 activates. With a confirmation open it runs `confirmAction`;
                // otherwise it runs the action of the selected item's id.
                if (Control.IsKeyDown(327712)) {
                    if (confirmPending) {
                        switch (confirmAction) {
                            case 0:
                                canvas.loadGameState(GAMESTATE_FIGHT, 0, 1);
                                break;
                            case 1:
                                canvas.quitGame();
                                break;
                        }
                        return;
                    }
                    // Switches on the item id, not the index: for example, index 8 holds id 5,
                    // which opens the quit confirmation.
                    switch (menuItemIds[selectedIndex]) {
                        case 0:
                            canvas.setsavestate(1);
                            state = 4;
                            break;
                        case 1:
                            canvas.loadGameState(GAMESTATE_FIGHT, 0, 1);
                            break;
                        case 2:
                            state = 1;
                            break;
                        case 3:
                            state = 2;
                            canvas.inithelp();
                            break;
                        case 4:
                            state = 3;
                            canvas.initabout();
                            break;
                        case 5:
                        /* confirmation stage */
                            confirmPending = true;
                            confirmAction = 1;
                            // The quit prompt becomes `promptLines`. The quit itself waits for a
                            // second activation while `confirmPending` is true.
                            promptLines = canvas.formatword("$1是否退出游戏？", 220, 0);
                            break;
                        case 6:
                            canvas.initQQForum();
                            // Exceptions from `startMBox` are swallowed, so the menu stays in
                            // state 0.
                            try {
                                GameCanvas.mBox.startMBox(1, 10);
                            } catch (Exception e) {
                            }

                            break;
                        case 7:
                            // Ranking: the screen waits 60 ticks, counted down by `menuProcess`,
                            // for `playerInfo` to fill. The request asks for page `pageIndex` of
                            // size `pageSize`.
                            state = 7;
                            canvas.rankingWaitTicks = 60;
                            canvas.initQQForum();
                            canvas.playerInfo = GameCanvas.mBox.getPlayersInfo();
                            GameCanvas.mBox.requestPlayerInfo(canvas.pageIndex, canvas.pageSize, 0);
                            Control.keyReleased();
                            break;
                        case 10:
                            canvas.down(canvas.mQQSms.getGameCenterUrl());
                            break;
                    }
                } else if (Control.IsKeyDown(KeyLeft)) {
                    if (!confirmPending) {
                        // Left and right are ignored while a confirmation is open. Both wrap around,
                        // so from index 0 left goes to itemCount - 1.
                        selectedIndex = --selectedIndex < 0 ? itemCount - 1 : selectedIndex;
                    }
                } else if (Control.IsKeyDown(KeyRight)) {
                    if (!confirmPending) {
                        // Wraps from the last index back to 0.
                        selectedIndex = ++selectedIndex > itemCount - 1 ? 0 : selectedIndex;
                    }
                } else if (Control.IsKeyDown(KeyCancel)) {
                    // Cancel first closes an open confirmation; only with none open does it leave
                    // for the tuijian screen (state 6).
                    if (confirmPending) {
                        confirmPending = false;
                    } else {
                        state = 6;
                    }
                }
            }
            break;

            case 1:
                canvas.setGameKeyProcess();
                break;
            case 2:
                canvas.helpKeyProcess();
                break;
            case 3:
                canvas.helpKeyProcess();
                break;
            case 4:
                canvas.saveUiKeyProcess();
                break;
            case 6:
                // Key 327712 opens the URL from the app property for the current index. The other
                // keys change the index and reset `scrollFrame`, so the automatic advance waits a
                // full 30 frames again. Cancel returns to the carousel.
                if (Control.IsKeyDown(327712)) {
                    if (tuijianIndex == 0) {
                        canvas.down(canvas.midlet.getAppProperty("Tj1Url"));
                    } else if (tuijianIndex == 1) {
                        canvas.down(canvas.midlet.getAppProperty("Tj2Url"));
                    } else if (tuijianIndex == 2) {
                        canvas.down(canvas.midlet.getAppProperty("Tj3Url"));
                    }
                } else if (Control.IsKeyDown(20496)) {
                    // Wraps from 0 to 2.
                    tuijianIndex = --tuijianIndex < 0 ? 2 : tuijianIndex;
                    scrollFrame = 0;
                } else if (Control.IsKeyDown(44993)) {
                    tuijianIndex = ++tuijianIndex > 2 ? 0 : tuijianIndex;
                    scrollFrame = 0;
                } else if (Control.IsKeyDown(GAME_KEY_1)) {
                    tuijianIndex = 0;
                    scrollFrame = 0;
                } else if (Control.IsKeyDown(GAME_KEY_2)) {
                    tuijianIndex = 1;
                    scrollFrame = 0;
                } else if (Control.IsKeyDown(GAME_KEY_3)) {
                    tuijianIndex = 2;
                    scrollFrame = 0;
                } else if (Control.IsKeyDown(KeyCancel)) {
                    state = 0;
                }
                break;

            case 7:
                // With ranking data present, the ranking keys apply. With none present, a return
                // is allowed only after the 60-tick wait has run out.
                if (canvas.playerInfo.length > 0) {
                    canvas.paihangKeyproess();
                } else if (canvas.playerInfo.length == 0 && canvas.rankingWaitTicks == 0) {
                    canvas.returnKey();
                }
                break;
            default:
                break;
        }
    }

    public void drawMenu() {
        // Clears the whole screen each frame before the state-specific drawing.
        canvas.fillRect(0xB5EFF7, 0, 0, WIDTH, HEIGHT);
        switch (state) {
            case 5:
                /* splash animation */
                if (splashTimer < 30) {
                    // The frame id is `animTable[0][2 * (splashTimer % (length / 2)) + 1]`. With a
                    // row of length 8 and `splashTimer` 5: 5 % 4 = 1, shifted to 2, plus 1 gives
                    // slot 3.
                    canvas.drawFrame(menuImages, frameIndex, frameTable, animTable[0][(splashTimer % (animTable[0].length >> 1) << 1) + 1], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // The timer advances after drawing, so frames 0..29 are shown before state becomes
                // 0.
                if (++splashTimer == 30) {
                    state = 0;
                }
                break;

            case 0:

                // Same pair lookup as the splash, but it uses `animTable` row 1 and
                // `canvas.frameCounter`, so the background keeps looping.
                canvas.drawFrame(menuImages, frameIndex, frameTable, animTable[1][(canvas.frameCounter % (animTable[1].length >> 1) << 1) + 1], 0, 0, Graphics.TOP | Graphics.LEFT);

                // The left neighbour wraps: at index 0 it is the last item (id 5, module 30). The
                // three items are drawn at x 24, 54 and 85.
                if (selectedIndex == 0) {
                    canvas.drawModule(menuImages, frameIndex, menuItemIds[menuItemIds.length - 1] + 25, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 24, 55);
                } else {
                    canvas.drawModule(menuImages, frameIndex, menuItemIds[selectedIndex - 1] + 25, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 24, 55);
                }

                canvas.drawModule(menuImages, frameIndex, menuItemIds[selectedIndex] + 25, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 54, 55);
                if (selectedIndex == menuItemIds.length - 1) {
                    canvas.drawModule(menuImages, frameIndex, menuItemIds[0] + 25, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 85, 55);
                } else {
                    canvas.drawModule(menuImages, frameIndex, menuItemIds[selectedIndex + 1] + 25, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 85, 55);
                }

                /* draw arrows */
                canvas.drawModule(menuImages, frameIndex, 10, 0, 0, Graphics.TOP | Graphics.HCENTER, 2, 8 - canvas.frameCounter % 2, 80);
                // Module 10 serves as both arrows. The left one uses transform 2 and the right one
                // transform 0, and each shifts 1 px outward on odd frame counts.
                canvas.drawModule(menuImages, frameIndex, 10, 0, 0, Graphics.TOP | Graphics.HCENTER, 0, 101 + canvas.frameCounter % 2, 80);

                // The confirmation frame and prompt are drawn over the carousel and under the
                // zhuda image.
                if (confirmPending) {
                    canvas.drawCommandFrame(true, true);
                    canvas.drawStringArry(promptLines, 120, 110, Graphics.TOP | Graphics.HCENTER, 0, promptLines.length, 0, canvas.colorPalette);
                }

                drawzhuda();
                break;

            case 1:
                canvas.drawSetGame();
                break;
            case 2:
                canvas.drawHelp();
                break;
            case 3:
                canvas.drawAbout();
                break;
            case 4:
                canvas.drawSaveUi();
                break;
            case 6:
                drawTuiJian();
                break;

            case 7:
                // Ranking view: data if any has arrived, a failure screen once the wait reaches 0,
                // otherwise the waiting screen.
                if (canvas.playerInfo.length > 0) {
                    canvas.drawpaihang();
                } else if (canvas.rankingWaitTicks == 0) {
                    canvas.drawlianwangFailed();
                } else {
                    canvas.drawlianwang();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads three groups of two images from /tuijian/<group><i>.png (image 0 is the thumbnail,
     * image 1 the highlight), plus two zhuda images, three tu images, the loading bar and both
     * arrows.
     */
    public void initTuijian() {
        tuijianImages = new Image[3][2];
        for (int i = 0; i < 2; i++) {
            tuijianImages[0][i] = Util.createImage("/tuijian/0" + i + ".png");
            tuijianImages[1][i] = Util.createImage("/tuijian/1" + i + ".png");
            tuijianImages[2][i] = Util.createImage("/tuijian/2" + i + ".png");
        }
        zhudaImages = new Image[2];
        for (int i = 0; i < zhudaImages.length; i++) {
            zhudaImages[i] = Util.createImage("/tuijian/zhuda" + i + ".png");
        }

        tuImages = new Image[3];
        for (int i = 0; i < tuImages.length; i++) {
            tuImages[i] = Util.createImage("/tuijian/tu" + i + ".png");
        }

        loadingImage = Util.createImage("/tuijian/loading.png");
        leftArrowImage = Util.createImage("/tuijian/left.png");
        rightArrowImage = Util.createImage("/tuijian/right.png");

    }

    /**
     * Increments before testing, so `zhudaFrame` goes 1, 2, 3, 0.
     */
    public void drawzhuda() {
        zhudaFrame++;
        if (zhudaFrame == 4) {
            zhudaFrame = 0;
        }
        // Values 0 and 1 give image 0; values 2 and 3 give image 1.
        if (zhudaFrame / 2 == 0) {
            canvas.drawImage(zhudaImages[0], 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0);
        } else {
            canvas.drawImage(zhudaImages[1], 238, 318, Graphics.RIGHT | Graphics.BOTTOM, 0);
        }
    }

    /**
     * Draws the whole tuijian screen and also advances its timers: the scrolling line and the
     * automatic change of selection every 30 frames.
     */
    public void drawTuiJian() {
        canvas.graphics.setColor(0x000000);
        canvas.graphics.fillRect(0, 0, WIDTH, HEIGHT);
        scrollX -= 4;
        // Assumes about 12 px per character. For a 40-character text, `scrollX` resets to WIDTH
        // once it drops below -480.
        if (scrollX < -scrollText.length() * 12) {
            scrollX = WIDTH;
        }
        canvas.graphics.setColor(0xffffff);
        canvas.graphics.drawString(scrollText, scrollX, 10, Graphics.LEFT | Graphics.TOP);
        canvas.drawImage(tuImages[tuijianIndex], 120, 37, Graphics.TOP | Graphics.HCENTER, 0);
        canvas.graphics.setColor(0xffffff);
        // Lines of the selected group are spaced 16 px apart, starting at y 124.
        for (int i = 0; i < tuijianTexts[tuijianIndex].length; i++) {
            canvas.graphics.drawString(tuijianTexts[tuijianIndex][i], 120, 124 + (i << 4), Graphics.TOP | Graphics.HCENTER);
        }
        // The thumbnails sit at x 75, 120 and 165. The selected one is then overdrawn with its
        // highlight image at the same spot.
        for (int i = 0; i < tuijianImages.length; i++) {
            canvas.drawImage(tuijianImages[i][0], 75 + i * 45, 238, Graphics.TOP | Graphics.HCENTER, 0);
        }
        canvas.drawImage(tuijianImages[tuijianIndex][1], 75 + tuijianIndex * 45, 238, Graphics.TOP | Graphics.HCENTER, 0);

        canvas.graphics.drawImage(loadingImage, 120, 278, Graphics.VCENTER | Graphics.HCENTER);
        // Counts up to 30, then moves to the next index and wraps from 2 to 0, as the arrow keys
        // do.
        scrollFrame++;
        if (scrollFrame == 30) {
            scrollFrame = 0;
            tuijianIndex++;
            if (tuijianIndex == 3) {
                tuijianIndex = 0;
            }
        }
        canvas.graphics.setColor(0xdf0024);
        // The bar starts 3 px inside the loading image and grows with `scrollFrame`. For a 100 px
        // image at `scrollFrame` 15, it is 100 * 15 / 30 - 2 = 48 px wide.
        canvas.graphics.fillRect(120 - loadingImage.getWidth() / 2 + 3, 277, loadingImage.getWidth() * scrollFrame / 30 - 2, 3);

        // Both arrows move outward by 0 to 2 px over a three-frame cycle.
        canvas.graphics.drawImage(leftArrowImage, 45 - canvas.frameCounter % 3, 243, Graphics.TOP | Graphics.RIGHT);
        canvas.graphics.drawImage(rightArrowImage, 195 + canvas.frameCounter % 3, 243, Graphics.TOP | Graphics.LEFT);

        canvas.graphics.setColor(0xffffff);
        canvas.graphics.drawString("免费下载", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        canvas.graphics.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
