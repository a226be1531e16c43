/*
 * Runs a MIDP game on one full-screen canvas. A thread started by the constructor loops at an 80
 * ms frame: it reads keys, hands them to the handler for the current gameState, advances screen
 * transitions and the update for that state, then repaints synchronously. paint() draws the same
 * gameState, and every drawing helper uses the Graphics stored during that paint. States change
 * through changeGameState, through loadGameState (a loading screen that runs one createres step
 * per frame from a byte sequence) or through startSwitchScreen (a fade whose middle phase performs
 * the change). Menu, GameLogic, MapManager, RoleManager and Camera are created and dropped by
 * those load steps, and each receives this canvas when built. Settings, save-slot summaries and
 * flags persist in record stores that are opened around each write.
 */
package src;

import com.qq.sms.QQSMS;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements InfoListener, Runnable, GameData {

    /**
     * One ranking/forum client shared by every canvas. initQQForum creates it on first use; until
     * then it stays null.
     */
    public static MBoxClient mBox;
    /**
     * Kept for platformRequest in down() and for destroyApp when the game loop ends.
     */
    GameMidlet midlet;
    /**
     * Built by load step 0 and released by step 23, so it is null while a game map is loaded. Code
     * that touches menu.state must only run when the menu exists.
     */
    private Menu menu;

    // --- RMS 存储 ---
    GameRMS[] rmsStores;
    /**
     * Record 1 holds settingLevels. The same store is handed to GameSms for its own data when it
     * is first created or loaded.
     */
    GameRMS systemRms;

    // --- 子系统 ---
    GameSms sms;
    /**
     * Plays one music track at a time. createMusic replaces the track and playMusic starts it.
     */
    private Sound sound;
    /**
     * Created by load step 12. Every world draw translates by its position, so it must exist
     * before any map is shown.
     */
    Camera camera;
    /**
     * Drives the GAMESTATE_QQ screen, and its state field is set by the network callbacks.
     */
    QQ qq;
    /**
     * Drawn and stepped only in GAMESTATE_LOGO. Load step 96 sets it to null.
     */
    private Logo logo;
    /**
     * Created by load step 2 and dropped by step 35. Fight, talk, UI and map states all assume it
     * is non-null.
     */
    MapManager mapManager;
    /**
     * Created by load step 3 and dropped by step 35. It holds players[0], which the camera
     * follows.
     */
    RoleManager roleManager;
    /**
     * Created by load step 1 and dropped by step 35. Its dirty flag routes keys to the tip box in
     * several states.
     */
    GameLogic gameLogic;

    // --- 游戏主循环 ---
    private boolean running;
    /**
     * Wall-clock start of the current frame, taken before input so that update and paint count
     * toward the 80 ms budget.
     */
    private long frameStartTime;
    /**
     * Time the frame actually took. When it is under the budget, run() sleeps for the remainder.
     */
    private long frameElapsedTime;

    // --- 游戏状态 ---
    byte gameState;
    /** 加载完成后要切换到的状态 */
    byte loadTargetState;
    /** 上一个游戏状态 */
    byte lastGameState;
    /** 暂停前的游戏状态 */
    private byte pausedState;

    // --- 屏幕效果缓冲区 ---
    private int[] screenBuffer;
    /**
     * Set at the start of each paint. Every drawing helper here writes to it, so they are only
     * valid while paint is running.
     */
    Graphics graphics;

    // --- 颜色调色板 ---
    final int[][] colorPalette = {{16777215, 9262389, 0, 6674541, 4044011, 11689977, 16359727, 15348043, 1615615, 16777215}, {4044011, 0, 0, 6674541, 4044011, 11689977, 16359727, 15348043, 1615615, 16777215}};

    // --- 提示词、帧计数 ---
    private String[] tipWords = {"$8支线任务报酬丰富，千万不要错过。", "$8支线任务完成与否对游戏的最终结局有影响。", "$8某些宝箱藏得很隐蔽，务必仔细搜索地图。", "$8天赋的加点不同，会让角色成长路线不同。", "$8控制召唤兽攻击的时候，快速按5键能使攻击频率更快。", "$8活用种族相克，对战斗有很大帮助。", "$8仙露乃最强药品，在大战之前应当多购买准备。", "$8强化武器将使战斗更轻松。", "$8若依的恢复生命技能应该优先学习。", "$8紫霜的法术攻击最高，可用于对付某些物理防御极高的BOSS。", "$8霸王在战斗中扮演强大的肉盾角色。", "$8诛仙剑将在通关完美结局后出现。", "$8游戏一共有四种结局。", "$8饰品的效果十分强大，应尽量强化。", "$8剧情中的选项将对游戏最终结局造成影响。", "$8某些支线任务可重复接取，获得对战斗有利的道具。", "$8控制仙族战斗将获得仙气。", "$8控制魔族战斗将获得魔气。", "$8女娲碎石为最高级材料，只有击败灭世、天君后才能获得。", "$8获得召唤兽的支线任务道具也可在神秘商店购买。", "人克仙，仙克魔，魔克人。相克状态下将造成150%伤害，反之则只能造成50%伤害。"};
    /**
     * Counts frames and wraps to 0 once it passes 99999. Arrows, the cursor and other blinking
     * parts take their 1 px jitter from it.
     */
    int frameCounter;

    /** 翻倍标记 */
    byte[] fanbeiFlags;

    // --- 音乐 ---
    private int musicIndex;

    /**
     * Construction order matters. The record stores must exist before initrmsdata, sms must exist
     * before setsystemRecord reads or writes its data, and the font must be loaded before any text
     * is drawn.
     */
    public GameCanvas(GameMidlet gameMidlet) {
        // Defaults used until loadfanbeidata overwrites them from store 5, or saved as-is on first
        // launch.
        this.fanbeiFlags = new byte[]{0, 1};
        this.musicIndex = -1;
        // Passed unchanged to the MBoxClient constructor in initQQForum.
        this.mboxParamA = 58;
        this.mboxParamB = 113;
        // Page size and page index sent with requestPlayerInfo when the ranking is refreshed.
        this.pageSize = 10;
        this.pageIndex = 4;
        this.netMessage = "";
        this.playerInfo = null;
        this.infoIndex = -1;
        // Five percentages, each 50 until the system store supplies saved values. Index 0 is
        // volume and the rest are auto-use thresholds.
        this.settingLevels = new byte[]{50, 50, 50, 50, 50};
        this.helpPageIndex = 0;
        this.helpLineScroll = 0;
        this.flushScreenActive = false;
        this.flushScreenCounter = 0;
        this.screenEffectActive = false;
        this.screenSwitching = false;

        // Created first because getmQQSms reads it and nothing here depends on the other
        // subsystems.
        this.mQQSms = new QQSMS(gameMidlet);
        // Full-screen mode lets paint cover the whole display, including the soft-key area.
        setFullScreenMode(true);
        this.midlet = gameMidlet;

        // 初始化 RMS 存储
        this.rmsStores = new GameRMS[6];
        // Stores are named with the index as a suffix, so each slot keeps its own store across
        // launches.
        for (int i = 0; i < this.rmsStores.length; i++) {
            this.rmsStores[i] = new GameRMS(new StringBuffer().append("xxhjl").append(i).toString());
        }
        // Reads or initialises the slot summaries and flags from store 5 before anything can show
        // them.
        initrmsdata();

        this.systemRms = new GameRMS("xxhjlsystem");
        // GameSms must exist before setsystemRecord, because that method either saves or loads the
        // SMS data through it.
        this.sms = new GameSms(this);
        this.qq = new QQ(this);
        // Fills settingLevels and the SMS data from the system store, or writes defaults on first
        // launch.
        setsystemRecord();

        // Created before the music choice screen, which sets its volume directly.
        this.sound = new Sound();
        this.logo = new Logo(this);
        // Loading graphics are read here once and are never released, because every loadGameState
        // may show them.
        initloading();
        // The bitmap font must be ready before any drawString call, including the loading tip
        // text.
        initziku();
        // Only one row wide. Overlays draw this row once per screen line with alpha, so one array
        // tints the whole screen.
        this.screenBuffer = new int[WIDTH];
        // Start in the logo state, which logo.logoProcess advances.
        this.gameState = GAMESTATE_LOGO;
        // Starts the loop thread. It runs alongside the remaining field setup.
        gamestart();
        // Standard MIDP key codes. These are '0', '*', '0', '*' and match the stats sequence.
        statsCheatKeys = new byte[]{0x30, 0x2a, 0x30, 0x2a};
        // Each sequence has its own position counter, so presses advance all three sequences
        // independently.
        statsCheatPos = 0;
        // The codes for '#', '0', '#', '0'.
        yuanqiCheatKeys = new byte[]{0x23, 0x30, 0x23, 0x30};
        yuanqiCheatPos = 0;
        // The codes for '*', '#', '*', '#'.
        infoCheatKeys = new byte[]{0x2a, 0x23, 0x2a, 0x23};
        infoCheatPos = 0;
    }

    /** 启动游戏主循环线程 */
    public void gamestart() {
        // Cleared only by quitGame. run() then finishes the current frame and exits its loop.
        this.running = true;
        // Each call starts another loop thread. It is called once, from the constructor.
        new Thread(this).start();
    }

    /**
     * Called by the platform through repaint/serviceRepaints. It stores the Graphics for the
     * helpers, resets font and clip, clears to black, draws the current state, and draws the
     * transition overlay last so it covers everything.
     */
    protected void paint(Graphics g) {
        this.graphics = g;
        // Standard font (system face, plain style, small size) for the few places that use
        // Graphics.drawString directly. Bitmap-font text ignores it.
        this.graphics.setFont(Font.getFont(0, 0, 8));
        // A full-screen clip undoes any clip left from the previous frame, such as the loading bar
        // clip.
        this.graphics.setClip(0, 0, WIDTH, HEIGHT);
        fillRect(0, 0, 0, WIDTH, HEIGHT);

        switch (this.gameState) {
            case GAMESTATE_LOGO:
                this.logo.drawLogo();
                break;
            case GAMESTATE_MENU:
                this.menu.drawMenu();
                break;
            case GAMESTATE_FIGHT:
                drawFight();
                this.gameLogic.showchengjiu();
                drawmoveword(50);
                break;
            case GAMESTATE_LOADING:
                drawLoading();
                break;
            case GAMESTATE_TALK:
                // Dialogue is drawn over the fight scene only when the talk came from
                // GAMESTATE_FIGHT. changeGameState records that in lastGameState.
                switch (this.lastGameState) {
                    case GAMESTATE_FIGHT:
                        drawFight();
                        break;
                }
                // Shifts the dialogue by the camera shake offset, opposite in sign to the world
                // translation. Translating back afterwards leaves later drawing unshifted.
                this.graphics.translate(-this.camera.shakeOffsetX, -this.camera.shakeOffsetY);
                this.gameLogic.drawTalk();
                this.graphics.translate(this.camera.shakeOffsetX, this.camera.shakeOffsetY);
                break;
            case GAMESTATE_UI:
                this.gameLogic.drawUi();
                this.mapManager.drawTeach();
                this.gameLogic.drawtishi();
                break;
            case GAMESTATE_MINIMAP:
                this.mapManager.drawminimap();
                break;
            case GAMESTATE_MUSIC:
                drawChoicMusic();
                break;
            case GAMESTATE_CALL:
                // The pause screen: black with an outlined title and the resume label near the
                // bottom right.
                this.fillRect(0, 0, 0, WIDTH, HEIGHT);
                this.drawcolorstring("游戏暂停", 120, 160, HB, 14876636, 14913);
                this.drawcolorstring("返回", 230, 310, RB, 14876636, 14913);
                break;
            case GAMESTATE_ASIDE:
                this.gameLogic.drawaside();
                break;
            case GAMESTATE_WHOLEMAP:
                this.mapManager.drawWholeMap();
                this.gameLogic.drawtishi();
                break;
            case GAMESTATE_BOSSDEATH:
                drawbossdeath();
                break;
            case GAMESTATE_SMS:
                this.sms.drawSms();
                this.gameLogic.drawtishi();
                break;
            case GAMESTATE_QQ:
                this.qq.qqDataToPaint();
                break;
        }
        // Drawn after every state so a fade covers the whole frame. It does nothing while not
        // switching or while loading.
        drawSwitchScreen();
    }

    /**
     * Per frame: poll keys, run the state's key handler (unless a transition is running), advance
     * any transition, run the state's update, apply a pending pause, paint synchronously, then
     * sleep to an 80 ms frame. Any exception ends the loop and closes the app.
     */
    public void run() {
        try {
            while (this.running) {
                this.frameStartTime = System.currentTimeMillis();

                // When Control is disabled, the key state is destroyed instead, so no handler sees
                // stale presses.
                if (Control.enabled) {
                    Control.GetKey();
                } else {
                    Control.KeyStateDestroy();
                }

                // 屏幕切换中不处理按键
                if (!this.screenSwitching) {
                    // Key handlers per state. LOGO, LOADING and BOSSDEATH have none, so keys are
                    // ignored there.
                    switch (this.gameState) {
                        case GAMESTATE_MENU:
                            this.menu.menuKeyProcess();
                            break;
                        case GAMESTATE_FIGHT:
                            // A tip box waiting for a key takes priority over movement, and
                            // shooting maps use their own key handler.
                            if (this.gameLogic.dirty) {
                                this.gameLogic.tishiKeyProcess();
                            } else if (this.mapManager.shootMode) {
                                this.roleManager.KeyProcess_shoot();
                            } else {
                                this.roleManager.KeyProcess();
                            }
                            break;
                        case GAMESTATE_TALK:
                            this.gameLogic.talkKeyProcess();
                            break;
                        case GAMESTATE_UI:
                            if (this.gameLogic.dirty) {
                                this.gameLogic.tishiKeyProcess();
                            } else {
                                this.gameLogic.UiKeyProcess();
                            }
                            break;
                        case GAMESTATE_MINIMAP:
                            this.mapManager.minimapKeyProcess();
                            break;
                        case GAMESTATE_MUSIC:
                            choicMusicKeyProcess();
                            break;
                        case GAMESTATE_CALL:
                            // Resuming restores the state saved at pause and rebuilds the track
                            // from musicIndex, because pausing closed it.
                            if (Control.IsKeyDown(KeyCancel)) {
                                this.gameState = this.pausedState;
                                createMusic(this.musicIndex);
                                this.sound.setVolume();
                                this.sound.playMusic();
                            }
                            break;
                        case GAMESTATE_ASIDE:
                            this.gameLogic.asideKeyProcess();
                            break;
                        case GAMESTATE_WHOLEMAP:
                            if (this.gameLogic.dirty) {
                                this.gameLogic.tishiKeyProcess();
                            } else {
                                this.mapManager.wholeMapKeyProcess();
                            }
                            break;
                        case GAMESTATE_SMS:
                            if (this.gameLogic.dirty) {
                                this.gameLogic.tishiKeyProcess();
                            } else {
                                this.sms.smsKeyProcess();
                            }
                            break;
                        case GAMESTATE_QQ:
                            this.qq.qqKeyAction();
                            break;
                    }
                }

                // Runs before the state update, because its middle phase may call loadGameState
                // and change gameState for this same frame.
                switchScreenProcess();

                switch (this.gameState) {
                    case GAMESTATE_LOGO:
                        this.logo.logoProcess();
                        break;
                    case GAMESTATE_MENU:
                        this.menu.menuProcess();
                        break;
                    // Fight update: entities move, hits resolve, sprites are sorted for drawing
                    // and the camera follows. Scripted events replace normal movement while
                    // eventRunning.
                    case GAMESTATE_FIGHT:
                        if (this.mapManager.shootMode) {
                            // During a transition, entities keep animating but eventProcess is
                            // skipped. switchScreenProcess calls it itself in the transition's
                            // middle phase.
                            if (this.screenSwitching) {
                                if (this.mapManager.eventRunning) {
                                    this.roleManager.Process_event_shoot(this.mapManager.eventTarget);
                                    this.roleManager.hitProcess_shoot();
                                    this.roleManager.paixuProcess_event_shoot(this.mapManager.eventTarget);
                                    this.camera.eventCameraProcess_shoot();
                                } else {
                                    this.roleManager.Process_shoot();
                                    this.roleManager.hitProcess_shoot();
                                    this.roleManager.paixuProcess_shoot();
                                    this.camera.cameraProcess_shoot();
                                }
                            } else {
                                // eventProcess can start a talk or load and leave GAMESTATE_FIGHT,
                                // so the state is checked again before moving entities.
                                this.mapManager.eventProcess();
                                if (this.gameState == GAMESTATE_FIGHT) {
                                    if (this.mapManager.eventRunning) {
                                        this.roleManager.Process_event_shoot(this.mapManager.eventTarget);
                                        this.roleManager.hitProcess_shoot();
                                        this.roleManager.paixuProcess_event_shoot(this.mapManager.eventTarget);
                                        this.camera.eventCameraProcess_shoot();
                                    } else {
                                        this.roleManager.Process_shoot();
                                        this.roleManager.hitProcess_shoot();
                                        this.roleManager.paixuProcess_shoot();
                                        this.camera.cameraProcess_shoot();
                                        // Achievement checks are skipped while a transition is
                                        // running.
                                        if (!this.screenSwitching) {
                                            this.gameLogic.chengjiuProcess();
                                        }
                                    }
                                }
                            }
                        } else if (this.screenSwitching) {
                            if (this.mapManager.eventRunning) {
                                this.roleManager.Process_event(this.mapManager.eventTarget);
                                this.roleManager.hitProcess();
                                this.roleManager.paixuProcess_event(this.mapManager.eventTarget);
                                this.camera.eventCameraProcess();
                            } else {
                                this.roleManager.Process();
                                this.roleManager.hitProcess();
                                this.roleManager.paixuProcess();
                                this.camera.cameraProcess();
                            }
                        } else {
                            this.mapManager.eventProcess();
                            if (this.gameState == GAMESTATE_FIGHT) {
                                if (this.mapManager.eventRunning) {
                                    this.roleManager.Process_event(this.mapManager.eventTarget);
                                    this.roleManager.hitProcess();
                                    this.roleManager.paixuProcess_event(this.mapManager.eventTarget);
                                    this.camera.eventCameraProcess();
                                } else {
                                    this.roleManager.Process();
                                    this.roleManager.hitProcess();
                                    this.roleManager.paixuProcess();
                                    this.camera.cameraProcess();
                                    if (!this.screenSwitching) {
                                        this.gameLogic.chengjiuProcess();
                                    }
                                }
                            }
                        }
                        // Weather, key hints and play time advance in every fight frame, including
                        // during transitions.
                        this.mapManager.weatherProcess();
                        this.gameLogic.showKey();
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_LOADING:
                        // One load step per frame, so the loading screen repaints between steps.
                        loadProcess();
                        break;
                    // The world keeps animating behind the dialogue, using the same split between
                    // shooting and normal maps as the fight.
                    case GAMESTATE_TALK:
                        if (this.mapManager.shootMode) {
                            if (this.mapManager.eventRunning) {
                                this.roleManager.Process_event_shoot(this.mapManager.eventTarget);
                                this.roleManager.hitProcess_shoot();
                                this.roleManager.paixuProcess_event_shoot(this.mapManager.eventTarget);
                                this.camera.eventCameraProcess_shoot();
                            } else {
                                this.roleManager.Process_shoot();
                                this.roleManager.hitProcess_shoot();
                                this.roleManager.paixuProcess_shoot();
                                this.camera.cameraProcess_shoot();
                                if (!this.screenSwitching) {
                                    this.gameLogic.chengjiuProcess();
                                }
                            }
                        } else if (this.mapManager.eventRunning) {
                            this.roleManager.Process_event(this.mapManager.eventTarget);
                            this.roleManager.hitProcess();
                            this.roleManager.paixuProcess_event(this.mapManager.eventTarget);
                            this.camera.eventCameraProcess();
                        } else {
                            this.roleManager.Process();
                            this.roleManager.hitProcess();
                            this.roleManager.paixuProcess();
                            this.camera.cameraProcess();
                            if (!this.screenSwitching) {
                                this.gameLogic.chengjiuProcess();
                            }
                        }
                        this.mapManager.weatherProcess();
                        this.gameLogic.talkProcess();
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_UI:
                        // Events still run under the menus, followed by the UI logic and the play
                        // clock.
                        this.mapManager.eventProcess();
                        this.gameLogic.uiProcess();
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_MINIMAP:
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_ASIDE:
                        // Only aside mode 4 keeps the weather animating behind the aside text.
                        switch (this.gameLogic.asideMode) {
                            case 4:
                                this.mapManager.weatherProcess();
                                break;
                        }
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_WHOLEMAP:
                        this.mapManager.eventProcess();
                        // The whole-map camera follows the map's own scroll position, not a
                        // player.
                        this.camera.cameraProcess_WholeMap(this.mapManager.wholeMapX, this.mapManager.wholeMapY);
                        this.gameLogic.gameTimeProcess();
                        break;
                    case GAMESTATE_BOSSDEATH:
                        this.gameLogic.gameTimeProcess();
                        break;
                }

                // 暂停处理
                if (this.pendingPause && this.gameState != GAMESTATE_LOADING) {
                    this.pendingPause = false;
                    // The state is saved so that KeyCancel in GAMESTATE_CALL can return to it.
                    this.pausedState = this.gameState;
                    this.gameState = GAMESTATE_CALL;
                    this.sound.closeMusic();
                    // Clears held keys so the key that caused the interruption does not act after
                    // resume.
                    Control.keyReleased();
                }

                // Pre-increments, then wraps to 0 once the value passes 99999.
                this.frameCounter = (++this.frameCounter > 99999) ? 0 : this.frameCounter;
                repaint();
                // Blocks until paint has finished. Drawing therefore counts in the frame time, and
                // paint never overlaps the next update.
                serviceRepaints();

                // 计算帧延迟
                this.extraDelay = 0;
                // During the fight white flash each frame lasts at least 280 ms, so the 10 flash
                // frames take about 2.8 s.
                if (this.flushScreenActive && this.gameState == GAMESTATE_FIGHT) {
                    this.extraDelay = 200;
                }
                this.frameElapsedTime = System.currentTimeMillis() - this.frameStartTime;
                // Example: a frame that took 30 ms outside the flash sleeps 50 ms. A frame longer
                // than the budget does not sleep.
                if (this.frameElapsedTime < 80 + this.extraDelay) {
                    Thread.sleep(80 + this.extraDelay - this.frameElapsedTime);
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and the loop is left. The lines after the catch still
            // close the music and destroy the app.
            e.printStackTrace();
        }
        // Reached when running turns false or an exception ends the loop. The music is closed
        // before the MIDlet is destroyed.
        this.sound.closeMusic();
        this.midlet.destroyApp(true);
    }

    /**
     * Three four-key sequences are tracked, each with its own position. A key that does not match
     * sets that position back to 0 and is not tested as a new first key. A finished sequence acts
     * only once the game objects it changes exist. Every key is still passed on to Control at the
     * end.
     */
    protected void keyPressed(int keyCode) {
        // infoCheatKeys 作弊码
        if (keyCode == infoCheatKeys[infoCheatPos]) {
            // Position 3 is the last of the four keys. Matching it resets the counter and acts.
            if (infoCheatPos == 3) {
                infoCheatPos = 0;
                // The message needs GameLogic, so the sequence is silently used up on the logo and
                // menu screens.
                if (this.gameLogic != null) {
                    this.gameLogic.settishi("(仙侠幻界录BT版)-BT内容：1、经验倍数，按1379键任意一键-锁定我方角色HP、MP及上限为BT大。2、技能释放无MP及冷却的限制，无限释放。3、按组合键#0#0键-灵气、仙气、魔气各加10万。4、按组合键0*0*键-我方角色属性永久增加。5、初始游戏解锁所有角色的技能，随意装备使用。-bluefoxBT修改！更多精彩BT游戏请登录www.btgames.example!", 0);
                }
            } else {
                // Advances toward the next expected key of this sequence.
                infoCheatPos++;
            }
        } else {
            // A wrong key resets this sequence only; the other two keep their progress.
            infoCheatPos = 0;
        }

        // statsCheatKeys 作弊码
        if (keyCode == statsCheatKeys[statsCheatPos]) {
            // Finishing this sequence raises every role's current and base combat stats once.
            if (statsCheatPos == 3) {
                statsCheatPos = 0;
                // The loop condition re-checks roleManager and its attribute array, so nothing
                // happens before a game is started or loaded.
                for (int i = 0; this.roleManager != null && this.roleManager.roleAttributes != null && i < this.roleManager.roleAttributes.length; i++) {
                    // Index 0 of each stat array is the value changed, for both the current and
                    // the base copies.
                    this.roleManager.roleAttributes[i].currentPhysAttack[0] += 200;
                    this.roleManager.roleAttributes[i].currentPhysDefense[0] += 200;
                    this.roleManager.roleAttributes[i].currentCritRate[0] += 50;
                    this.roleManager.roleAttributes[i].currentMagicAttack[0] += 200;
                    this.roleManager.roleAttributes[i].currentMagicDefense[0] += 200;
                    this.roleManager.roleAttributes[i].physAttack[0] += 200;
                    this.roleManager.roleAttributes[i].physDefense[0] += 200;
                    this.roleManager.roleAttributes[i].critRate[0] += 50;
                    this.roleManager.roleAttributes[i].magicAttack[0] += 200;
                    this.roleManager.roleAttributes[i].magicDefense[0] += 200;
                    // Shows the confirmation tip through GameLogic, once per role processed.
                    this.gameLogic.settishi("我方角色属性增加了-bluefoxBT修改", 0);
                }
            } else {
                statsCheatPos++;
            }
        } else {
            statsCheatPos = 0;
        }

        // yuanqiCheatKeys 作弊码
        if (keyCode == yuanqiCheatKeys[yuanqiCheatPos]) {
            // Finishing this sequence adds 100000 to each of three resource ids through GameLogic.
            if (yuanqiCheatPos == 3) {
                yuanqiCheatPos = 0;
                if (this.gameLogic != null) {
                    // The three ids are passed to addyuanqi unchanged.
                    this.gameLogic.addyuanqi((short) 79, 100000);
                    this.gameLogic.addyuanqi((short) 80, 100000);
                    this.gameLogic.addyuanqi((short) 81, 100000);
                    this.gameLogic.settishi("灵气、仙气、魔气增加了10万-bluefoxBT修改", 0);
                }
            } else {
                yuanqiCheatPos++;
            }
        } else {
            yuanqiCheatPos = 0;
        }

        // Any of these four key codes sets current and maximum HP and MP to 19999 for every role.
        // It only runs once the roles' attributes exist (a game has been started or loaded).
        if ((keyCode == KEY_NUM7 || keyCode == KEY_NUM9 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3) && this.roleManager != null && this.roleManager.roleAttributes != null) {
            // Four keys trigger this; the condition checks that attributes exist.
            for (int j = 0; j < this.roleManager.roleAttributes.length; j++) {
                this.roleManager.roleAttributes[j].currentLife[0] = 19999;
                this.roleManager.roleAttributes[j].life[0] = 19999;
                this.roleManager.roleAttributes[j].currentMana[0] = 19999;
                this.roleManager.roleAttributes[j].mana[0] = 19999;
            }
        }
        // Every key still reaches Control, so the sequences never swallow gameplay input.
        Control.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // Releases go straight to Control, which tracks held keys for IsKeyHold.
        Control.keyReleased(keyCode);
    }

    /**
     * Colour comes first, unlike Graphics.fillRect. Example: fillRect(0, 0, 0, WIDTH, HEIGHT)
     * clears the screen to black.
     */
    public void fillRect(int color, int x, int y, int width, int height) {
        this.graphics.setColor(color);
        this.graphics.fillRect(x, y, width, height);
    }

    public void drawRect(int color, int x, int y, int width, int height) {
        this.graphics.setColor(color);
        this.graphics.drawRect(x, y, width, height);
    }

    /**
     * Draws a translucent rectangle row by row with drawRGB, because fillRect ignores alpha.
     * Example: 0xAA000000 (passed as -1442840576) darkens the area behind the loading label.
     */
    public void drawARGBRect(int color, int x, int y, int width, int height) {
        // One row of width pixels is reused for every line of the rectangle.
        int[] buffer = new int[width];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = color;
        }
        for (int row = 0; row < height; row++) {
            this.graphics.drawRGB(buffer, 0, width, x, y + row, width, 1, true);
        }
    }

    public void drawArc(int color, int x, int y, int w, int h, int startAngle, int arcAngle) {
        this.graphics.setColor(color);
        this.graphics.drawArc(x, y, w, h, startAngle, arcAngle);
    }

    public void fillArc(int color, int x, int y, int w, int h, int startAngle, int arcAngle) {
        this.graphics.setColor(color);
        this.graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public void drawLine(int color, int x1, int y1, int x2, int y2) {
        this.graphics.setColor(color);
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Transform 0 takes the plain drawImage path. Any other transform draws the whole image
     * through drawRegion with that transform.
     */
    public void drawImage(Image img, int x, int y, int anchor, int transform) {
        if (transform == 0) {
            this.graphics.drawImage(img, x, y, anchor);
        } else {
            this.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }
    }

    /**
     * Draws one rectangle of a single image. regionIdx is not used here, because the image is
     * given directly.
     */
    public void drawImage(TImage tImg, int x, int y, int anchor, int flipH, short regionIdx, short offsetX, short offsetY, short width, short height) {
        this.graphics.drawRegion(tImg.image, offsetX, offsetY, width, height, flipH, x, y, anchor);
    }

    /**
     * Uses regionIdx to pick the image from the array, then draws the given rectangle of it.
     */
    public void drawImage(TImage[] imgArray, int x, int y, int anchor, int flipH, short regionIdx, short offsetX, short offsetY, short width, short height) {
        this.graphics.drawRegion(imgArray[regionIdx].image, offsetX, offsetY, width, height, flipH, x, y, anchor);
    }

    // --- 翻转表 ---
    private byte[][] flipTable = {{2, 3, 0, 1, 5, 4, 7, 6}, {0, 5, 3, 6, 2, 4, 1, 7}};
    /**
     * Scratch fields written by the 13-argument drawModule for each module. They hold only the
     * last module drawn.
     */
    private int drawX;
    private int drawY;
    private int moduleWidth;
    private int moduleHeight;

    // --- 加载状态 ---
    private byte[][] loadSequences = {{0x60, 12, 1, 2, 3, 0, 99, 97, 15, 25, 26, 13, 14, 24, 9, 8, 36, 36, 36, 0x5f}, {23, 16, 6, 6, 6, 6, 7, 11, 10, 42, 22, 5, 5, 5, 5, 5, 5, 5, 17, 27, 0x5e}, {40, 38}, {41, 39}, {34, 10, 22, 5, 5, 5, 5, 5, 5, 5, 27, 0x5d}, {0x5b, 34, 4, 42, 28, 0x5c}, {0x5b, 29, 11, 10, 42, 22, 5, 5, 5, 5, 5, 5, 5, 27, 0x5d}, {0x5b, 34, 11, 10, 42, 22, 5, 5, 5, 5, 5, 5, 5, 27, 0x5d}, {0x5b, 43, 34, 11, 10, 42, 22, 44, 5, 5, 5, 5, 5, 5, 5, 27, 0x5d}, {23, 16, 98, 6, 6, 6, 6, 7, 11, 10, 42, 22, 5, 5, 5, 5, 5, 5, 5, 21, 37, 0x5d}, {35, 1, 2, 3, 0, 97, 15, 9, 8, 36, 36, 36, 0x5f}};
    /**
     * Position in the current load sequence. It reaches the sequence length when every step has
     * run.
     */
    private byte loadIndex;
    /** 加载序列组索引 */
    private byte loadGroup;
    /** 加载完成后的背景音乐索引 */
    private byte bgMusicIndex;
    /**
     * 0 shows the progress bar and a random tip, 1 shows the aside text and waits for its reveal,
     * and 2 shows the UI with a loading label and switches as soon as the steps are done.
     */
    private byte loadType;
    /**
     * Loaded once in initloading and never released, because any load can show them.
     */
    private TImage[] loadingImages;
    private short[] loadingTable;
    private short[][] loadingModules;
    private short[][] loadingAnims;
    private String[] loadingWords;
    /**
     * 0 loops the running animation, 1 plays the closing animation once, and -1 tells loadLogic it
     * may leave the loading state.
     */
    private byte loadingPhase;
    /**
     * Frame pair index in the current loading animation. It wraps when it reaches half the
     * animation array length.
     */
    private byte loadingAnimIndex;

    // --- UI ---
    private TImage[] uiImages;
    /**
     * Five shorts per module: image index, x, y, width and height within that image.
     */
    private short[] uiTable;
    /**
     * Per frame, groups of four: module id, x offset, y offset and flip index.
     */
    private short[][] uiModules;
    /**
     * Per action, pairs of shorts. drawUiAction reads the frame id from the odd entry of each
     * pair.
     */
    short[][] uiActions;
    /**
     * Scratch offset into a module table: module id times 5.
     */
    private int tempIndex;

    /**
     * Each row is {first digit module id, advance per digit}. Digit d is module id + d and the
     * slash is id + 10. Rows 7 and 8 style the second value in drawshuxingnum.
     */
    private short[][] numberSprites = {{1, 4}, {12, 4}, {23, 8}, {33, 9}, {43, 3}, {53, 4}, {63, 6}, {345, 8}, {356, 8}};

    // --- 存档 ---
    private int[][] saveData;
    /**
     * Slot shown in the top visible row, from 0 to length − 2, so two rows are always visible.
     */
    private byte saveScrollIndex;
    /**
     * 0 for the top row and 1 for the bottom row. getsaveselectedindex adds it to the scroll
     * index.
     */
    private byte saveSlotOffset;
    /**
     * 0 when the screen writes a slot and 1 when it loads one, as handled in saveUiKeyProcess.
     */
    private byte saveState;
    /**
     * While true, up and down are ignored and OK/Cancel answer the dialog.
     */
    private boolean saveConfirming;
    /**
     * 0 asks to overwrite an existing slot. 1 shows the notice for slot 4, which cannot be
     * written.
     */
    private byte saveConfirmChoice;

    // --- 设置 ---
    private String[] settingNames = {"音量设置", "自动使用金创药", "自动使用仙桃", "自动使用回气丹", "自动使用元气丹"};
    /**
     * Help text for each row of the settings screen, in the same order as settingNames.
     */
    private String[] settingInfos = {"游戏音量大小设置", "我方角色生命值小于设定百分比，自动使用金创药", "我方角色生命值小于设定百分比，自动使用仙桃", "我方角色气力值小于设定百分比，自动使用回气丹", "我方角色气力值小于设定百分比，自动使用元气丹"};
    /**
     * Wrapped lines of settingInfos[infoIndex], cached by setinfo.
     */
    private String[] infoLines;
    private int infoIndex = -1;
    /**
     * Percentages. Volume (index 0) is kept from 0 to 100 and the four thresholds from 0 to 90, in
     * steps of 10.
     */
    byte[] settingLevels;
    /**
     * Selected settings row, wrapping from 0 to settingNames.length − 1.
     */
    private byte settingCursor;

    // --- 暂停 ---
    private boolean pendingPause;

    // --- 帮助 ---
    private String[][] helpPages;
    /**
     * Page titles for the help screen. The about screen has none.
     */
    private String[] helpTitles;
    /**
     * Current page. It wraps around when moved with left and right.
     */
    private byte helpPageIndex;
    /**
     * First visible line of the page. It is limited to lines − 11, because 11 lines fit.
     */
    private byte helpLineScroll;

    // --- 闪屏 ---
    private boolean flushScreenActive;
    /**
     * Extra sleep per frame during the white flash, in milliseconds. Set to 200 or 0 every frame.
     */
    private short extraDelay;
    /**
     * Frames of the white flash drawn so far. The flash ends at 10.
     */
    private byte flushScreenCounter;
    /**
     * Set by callscreeneffect and cleared when effectTime counts down to 0.
     */
    private boolean screenEffectActive;
    /**
     * 0 is a white overlay that fades in its last ticks. 1 is a black screen over which only
     * sprites are drawn.
     */
    private byte screenEffectType;

    // --- 屏幕切换 ---
    short effectTime;
    /** 绘制远景层时保存的摄像机 x */
    private int savedCameraX;
    /** 绘制远景层时保存的摄像机 y */
    private int savedCameraY;
    /**
     * 0 fades in, 2 performs the change, and 1 fades out and ends the transition.
     */
    private int switchPhase;
    /** 屏幕切换类型索引 */
    private int switchType;
    /**
     * Ticks spent in the current fade phase. Each fade lasts 7 ticks.
     */
    private int switchCounter;
    /** 切换时的目标状态 */
    private int switchTargetState;
    /** 切换参数 */
    private int switchNextParam;
    /**
     * Frames of the boss death flash. The effect ends at 17.
     */
    private byte bossDeathCounter;
    /** 屏幕切换中标记 */
    boolean screenSwitching;

    // --- 资源 ---
    TImage[] effectImages;
    /**
     * Filled by initEffect from the effect data file, together with ten images.
     */
    short[] effectTable;
    short[][] effectModules;
    short[][] effectAnims;
    /**
     * popnum keeps only a module table and no frames or actions.
     */
    TImage[] popnumImages;
    short[] popnumTable;
    /**
     * The state and combo number sets are loaded by initpopnum together with the popnum set.
     */
    TImage[] stateImages;
    short[] stateTable;
    short[][] stateModules;
    short[][] stateAnims;
    TImage[] batternumImages;
    short[] batternumTable;
    short[][] batternumModules;
    short[][] batternumAnims;
    TImage[] faceImages;
    short[] faceTable;
    short[][] faceModules;
    short[][] faceAnims;
    /**
     * Filled by initItem. The item data file supplies four arrays, unlike the three-array sets.
     */
    TImage[] itemImages;
    short[] itemTable;
    short[][] itemModules;
    short[][] itemAnims;
    short[][] itemExtra;
    TImage[] missionImages;
    short[] missionTable;
    short[][] missionModules;
    /**
     * Indexed by door kind (0 or 1). Each kind has its own image list and tables from its own data
     * file.
     */
    TImage[][] doorImages;
    short[][] doorTables;
    short[][][] doorModules;
    short[][][] doorAnims;
    short[][][] doorExtra;
    short[][][] doorExtraTwo;
    /**
     * Image file numbers for each door kind: kind 0 uses two images and kind 1 uses one.
     */
    private byte[][] doorImageIds = {{0x66, 0x67}, {0x68}};
    /**
     * Filled by initChestImage from the chest data file, with a single image.
     */
    TImage[] chestImages;
    short[] chestTable;
    short[][] chestModules;
    short[][] chestAnims;
    short[][] chestExtra;
    short[][] chestExtraTwo;

    // --- 字体 ---
    private int[] ascii12Codes;
    /**
     * Sorted code tables that findCharIndex searches. A glyph's position in a table is its index
     * in the font data.
     */
    private int[] wide12Codes;
    /**
     * Copied from Util after the font index is read. They are not read elsewhere here.
     */
    private int fontStartA;
    private int fontStartB;
    /**
     * Glyph bitmaps: all narrow glyphs at 12 bytes each, then wide glyphs at 24 bytes each.
     */
    private byte[] hzkFontData;
    /**
     * 6 × 12 pixels, one narrow glyph, rebuilt for each character drawn.
     */
    private int[] hzkRowBuffer = new int[72];
    /**
     * 12 × 12 pixels, one wide glyph.
     */
    private int[] hzkRowBufferWide = new int[144];
    /**
     * A gradient from setColor. Glyph row r takes step r, so rows 0 to 11 use 12 of the 14 steps.
     */
    private int[] colorSteps = new int[14];

    // --- 在线/网络 ---
    int score;
    private byte mboxParamA;
    private byte mboxParamB;
    byte rankingWaitTicks;
    /**
     * Sent with pageIndex when the ranking page refreshes on key 0.
     */
    byte pageSize;
    byte pageIndex;
    /** 网络消息 */
    private String netMessage;
    /** 玩家积分排行数据 */
    public PlayerInfo[] playerInfo;

    // --- 跑马灯 ---
    private int moveWordX;
    private int moveWordWidth;
    /**
     * null when no text is scrolling. setMoveWord starts a new one.
     */
    private String moveWord;

    // --- QQ 短信 ---
    public QQSMS mQQSms;

    // --- 作弊码 ---
    public static byte[] statsCheatKeys;
    public static byte[] yuanqiCheatKeys;
    public static int statsCheatPos;
    public static int yuanqiCheatPos;
    public static int infoCheatPos;
    public static byte[] infoCheatKeys;

    // ===== 模块绘制 =====
    public void drawModule(TImage tImg, int offsetX, int offsetY, int anchor, int flipIdx, int baseX, int baseY, int flipH, short regionIdx, short imgOffsetX, short imgOffsetY, short width, short height) {
        // Maps the data's flip index to a MIDP transform. A flipH of −1 mirrors the module about
        // baseX, swapping the transform through flipTable[0] and placing the module to the left of
        // baseX.
        int index = this.flipTable[1][flipIdx];
        if (flipH == -1) {
            int flipped = this.flipTable[0][index];
            // Transforms 4 to 7 rotate by 90° and swap width and height, so culling needs the
            // on-screen size.
            this.moduleWidth = getModuleW(flipped, width, height);
            this.moduleHeight = getModuleH(flipped, width, height);
            // Mirrored example: baseX 100, offsetX 10 and a 20 px wide module give drawX 70. That
            // is the unmirrored span 110–130 reflected to 70–90.
            this.drawX = baseX - offsetX - this.moduleWidth;
            this.drawY = baseY + offsetY;
            // Modules outside the camera view are skipped.
            if (this.camera.isinCamera(this.drawX, this.drawY, this.moduleWidth, this.moduleHeight)) {
                drawImage(tImg, this.drawX, this.drawY, anchor, flipped, regionIdx, imgOffsetX, imgOffsetY, width, height);
            }
        } else {
            this.moduleWidth = getModuleW(index, width, height);
            this.moduleHeight = getModuleH(index, width, height);
            this.drawX = baseX + offsetX;
            this.drawY = baseY + offsetY;
            if (this.camera.isinCamera(this.drawX, this.drawY, this.moduleWidth, this.moduleHeight)) {
                drawImage(tImg, this.drawX, this.drawY, anchor, index, regionIdx, imgOffsetX, imgOffsetY, width, height);
            }
        }
    }

    /**
     * Same placement with no mirroring and no camera culling, for fixed UI that is always on
     * screen.
     */
    public void drawModule(TImage tImg, int offsetX, int offsetY, int anchor, int flipIdx, int baseX, int baseY, short regionIdx, short imgOffsetX, short imgOffsetY, short width, short height) {
        int flip = this.flipTable[1][flipIdx];
        this.drawX = baseX + offsetX;
        this.drawY = baseY + offsetY;
        drawImage(tImg, this.drawX, this.drawY, anchor, flip, regionIdx, imgOffsetX, imgOffsetY, width, height);
    }

    /**
     * Example: a 20×10 module with transform 5 takes 10 px of width on screen.
     */
    public short getModuleW(int flipIdx, short width, short height) {
        switch (flipIdx) {
            case 4:
            case 5:
            case 6:
            case 7:
                return height;
        }
        return width;
    }

    public short getModuleH(int flipIdx, short width, short height) {
        switch (flipIdx) {
            case 4:
            case 5:
            case 6:
            case 7:
                return width;
        }
        return height;
    }

    /**
     * Records the previous state, which paint uses to decide whether dialogue draws over the
     * fight.
     */
    public void changeGameState(int newState) {
        this.lastGameState = this.gameState;
        this.gameState = (byte) newState;
    }

    // ===== 资源加载 =====
    public void createres(byte resId) {
        switch (resId) {
            case 0:
                this.menu = new Menu(this);
                break;
            case 1:
                this.gameLogic = new GameLogic(this);
                break;
            case 2:
                this.mapManager = new MapManager(this);
                this.mapManager.readminimapdata();
                break;
            case 3:
                this.roleManager = new RoleManager(this);
                break;
            case 4:
                // Reads the current map's data files. Later steps (10 and 42) take the map data
                // and images from it.
                this.mapManager.readMapdata(this.mapManager.mapIndex);
                this.mapManager.readEventdata();
                break;
            case 5:
                this.roleManager.createcurrentroleres();
                break;
            case 6:
                this.roleManager.createplayersres();
                break;
            case 7:
                this.roleManager.initplayers();
                break;
            case 8:
                this.roleManager.initBox();
                break;
            case 9:
                this.roleManager.initdata();
                break;
            case 10:
                // Needs the camera (step 12), map and role managers, GameLogic and the read map
                // data. The fight camera is 290 px tall, with the rest left for the panel.
                this.mapManager.getMapdata(this.mapManager.mapIndex);
                this.mapManager.getEventdata();
                this.camera.setCamera(0, 0, WIDTH, 290, this.mapManager.mapWidth, this.mapManager.mapHeight);
                this.mapManager.initminimap();
                this.roleManager.setflushlist(this.mapManager.mapId);
                this.gameLogic.checkmission(3, (short) 0, (short) this.mapManager.mapId, -1);
                break;
            case 11:
                this.mapManager.readMapsdata();
                this.mapManager.readEventsdata();
                this.mapManager.initWeather();
                break;
            case 12:
                this.camera = new Camera(this);
                break;
            case 13:
                initEffect();
                break;
            case 14:
                initpopnum();
                break;
            case 15:
                this.gameLogic.readData();
                this.gameLogic.initbox();
                break;
            case 16:
                this.roleManager.initPlayerAttribute();
                break;
            case 17:
                this.gameLogic.setNewGame();
                break;
            case 21:
                // The slot comes from the save screen's cursor, so this step belongs in the
                // load-game sequence.
                this.gameLogic.loadGamePositions(getsaveselectedindex());
                break;
            case 22:
                this.roleManager.initChest();
                this.roleManager.initDoor();
                break;
            case 23:
                // The menu releases its resources before its reference is dropped. A game sequence
                // starts with this step.
                this.menu.clear();
                this.menu = null;
                break;
            case 24:
                initDoorImage();
                initChestImage();
                break;
            case 25:
                initItem();
                break;
            case 26:
                initface();
                break;
            case 27:
                // Places the player at the door used to enter, then has the camera follow and
                // reset to that player.
                this.roleManager.setPlayerPosBydoor();
                this.camera.setCameraRole(this.roleManager.players[0]);
                this.camera.resetCamera();
                this.mapManager.initWeatherdata();
                this.roleManager.flushAllEnemy();
                this.roleManager.initBatterNum();
                initFlushScreen();
                break;
            case 28:
                this.mapManager.loadWholeMapRes();
                // The whole-map camera uses the full screen height, unlike the 290 px fight view.
                this.camera.setCamera(0, 0, WIDTH, HEIGHT, this.mapManager.mapWidth, this.mapManager.mapHeight);
                this.camera.resetcamera_WholeMap(this.mapManager.wholeMapX, this.mapManager.wholeMapY);
                break;
            case 29:
                this.mapManager.clearWholeMapRes();
                break;
            case 34:
                // Follows the player again after a swap, then releases the resources the previous
                // role used.
                this.camera.setCameraRole(this.roleManager.players[0]);
                this.roleManager.clearcurrentroleres();
                break;
            case 35:
                // Tears down the running game: the map and role resources are released, then all
                // three game objects are nulled.
                this.mapManager.clear();
                this.mapManager.clearWholeMapRes();
                this.roleManager.clearcurrentroleres();
                this.mapManager = null;
                this.roleManager = null;
                this.gameLogic = null;
                break;
            case 36:
                this.roleManager.createzhaohuanshoures();
                break;
            case 37:
                this.roleManager.flushRole_Load();
                this.camera.setCameraRole(this.roleManager.players[0]);
                this.camera.resetCamera();
                this.mapManager.initWeatherdata();
                this.roleManager.initBatterNum();
                initFlushScreen();
                break;
            case 38:
                this.roleManager.changeFightPlayer();
                break;
            case 39:
                this.roleManager.changeZhuangbei();
                break;
            case 40:
                this.roleManager.clearFightPlayerRes();
                break;
            case 41:
                this.roleManager.clearZhuangbeiRes();
                break;
            case 42:
                this.mapManager.getMapImage();
                break;
            case 43:
                this.roleManager.clearPlayersRes();
                break;
            case 44:
                this.roleManager.changePlayers();
                break;
            case 91:
                this.mapManager.clear();
                break;
            case 92:
                // Ids 92 to 95 and 100 only choose the track that loadLogic starts when loading
                // ends. Track -1 means none. A sequence without such a step keeps the previous
                // choice.
                this.bgMusicIndex = 3;
                break;
            case 93:
                this.bgMusicIndex = this.mapManager.getmusicindex();
                break;
            case 94:
                this.bgMusicIndex = 7;
                break;
            case 95:
                this.bgMusicIndex = 3;
                break;
            case 96:
                // Releases the logo once the menu sequence starts.
                this.logo = null;
                break;
            case 97:
                // Help and about both write helpPages. initabout runs last here, so it decides
                // what those screens show until inithelp runs again.
                this.menu.initMenu();
                inithelp();
                initabout();
                break;
            case 98:
                // Reads the selected slot's saved data. Step 21 later restores positions from the
                // same slot.
                this.gameLogic.loadGameData(getsaveselectedindex());
                break;
            case 99:
                initUi();
                break;
            case 100:
                this.bgMusicIndex = -1;
                break;
        }
    }

    /**
     * Enters GAMESTATE_LOADING and restarts the sequence at step 0 with a fresh loading animation.
     * The target state is applied by loadLogic when the sequence and its closing animation are
     * done.
     */
    public void loadGameState(int stateIdx, int loadType, int loadGroupIdx) {
        this.loadTargetState = (byte) stateIdx;
        this.loadType = (byte) loadType;
        this.loadGroup = (byte) loadGroupIdx;
        this.gameState = GAMESTATE_LOADING;
        this.loadIndex = 0;
        this.loadingPhase = 0;
        this.loadingAnimIndex = 0;
        switch (this.loadType) {
            case 0:
                // Type 0 falls through: it picks a random tip, then closes the music like type 1.
                // Type 2 leaves the music playing.
                setloadingword(this.tipWords[Util.getARandomInt(this.tipWords.length)]);
            case 1:
                this.sound.closeMusic();
            case 2:
                break;
        }
    }

    public void loadProcess() {
        switch (this.loadType) {
            case 0:
                loadLogic();
                break;
            case 1:
                // The aside type waits until GameLogic reports revealTick as −1 before running
                // each step.
                if (this.gameLogic.revealTick == -1) {
                    loadLogic();
                }
                break;
            case 2:
                loadLogic();
                break;
        }
    }

    /**
     * Runs one step per call. After the last step it sets loadingPhase to 1, and later calls wait
     * for drawLoading to set −1 before starting music and changing state.
     */
    public void loadLogic() {
        if (this.loadIndex < this.loadSequences[this.loadGroup].length) {
            createres(this.loadSequences[this.loadGroup][this.loadIndex]);
            this.loadIndex = (byte) (this.loadIndex + 1);
            // Stops at the last step so the state cannot change in the same frame. The closing
            // animation plays first.
            if (this.loadIndex == this.loadSequences[this.loadGroup].length) {
                this.loadingPhase = 1;
                return;
            }
            return;
        }
        switch (this.loadType) {
            case 0:
            case 1:
                // Types 0 and 1 wait here until the closing animation (type 0) or the aside draw
                // (type 1) sets −1.
                if (this.loadingPhase == -1) {
                    if (this.bgMusicIndex >= 0) {
                        createMusic(this.bgMusicIndex);
                        this.sound.playMusic();
                    }
                    // changeGameState records LOADING as the previous state.
                    changeGameState(this.loadTargetState);
                    switch (this.loadTargetState) {
                        case GAMESTATE_FIGHT:
                        case GAMESTATE_WHOLEMAP:
                            this.mapManager.checkEvent(this.roleManager.players[0], 1);
                            break;
                        case GAMESTATE_MINIMAP:
                            // For the minimap, the event's state is set first so checkEvent sees
                            // it. If no event starts, the state falls back to the minimap.
                            this.gameState = this.mapManager.eventGameState;
                            this.mapManager.checkEvent(this.roleManager.players[0], 1);
                            if (!this.mapManager.eventRunning) {
                                this.gameState = GAMESTATE_MINIMAP;
                                break;
                            }
                            break;
                    }
                }
                break;
            case 2:
                // Type 2 has no closing animation and switches in the first frame after its steps.
                // It does not touch music.
                this.gameState = this.loadTargetState;
                break;
        }
        // Runs each frame while waiting as well, because the method returns early only while steps
        // remain.
        System.gc();
    }

    /**
     * Loads the loading screen's frame data and its two images once, at construction.
     */
    public void initloading() {
        ImageManager.initImageManager();
        Util.readActData("/data/loading.data");
        // Util holds the parsed arrays in static fields. They are copied here before clearActdata,
        // and before any other read replaces them.
        this.loadingTable = Util.actTypes;
        this.loadingModules = Util.actIndex;
        this.loadingAnims = Util.actParams;
        Util.clearActdata();
        this.loadingImages = new TImage[2];
        for (int i = 0; i < this.loadingImages.length; i++) {
            this.loadingImages[i] = ImageManager.createImage(new StringBuffer().append("/ui/loading").append(i).append(".png").toString());
        }
    }

    /**
     * Wraps the tip to 220 px with colour codes carried over to each line (mode 0).
     */
    public void setloadingword(String word) {
        this.loadingWords = null;
        this.loadingWords = formatword(word, 220, 0);
    }

    /**
     * Type 0 draws the frame, the progress bar clipped to the loaded fraction, the tip and the
     * runner animation at the bar's end. It also advances the loading animation from inside paint.
     */
    public void drawLoading() {
        fillRect(0, 0, 0, WIDTH, HEIGHT);
        switch (this.loadType) {
            case 0:
                drawFrame(this.loadingImages, this.loadingTable, this.loadingModules, 0, 120, 280, LT);
                // A pixel width: the loaded fraction of a 188 px bar.
                // Example: 5 of 20 steps gives 25%, so 47 px.
                int barWidth = (this.loadIndex * 100 / this.loadSequences[this.loadGroup].length) * 188 / 100;
                int clipX = this.graphics.getClipX();
                int clipY = this.graphics.getClipY();
                int clipW = this.graphics.getClipWidth();
                int clipH = this.graphics.getClipHeight();
                // Clipping to barWidth shows only the loaded part of a full-width bar module. The
                // previous clip is restored afterwards.
                this.graphics.setClip(26, 255, barWidth, 7);
                drawModule(this.loadingImages, this.loadingTable, 1, 0, 0, LT, 0, 26, 255);
                this.graphics.setClip(clipX, clipY, clipW, clipH);
                drawStringArry(this.loadingWords, 10, 20, LT, 0, this.loadingWords.length, 0xffffff, this.colorPalette);
                if (this.loadingPhase >= 0) {
                    // The runner is drawn at the bar's right end. Its frame id is the odd entry of
                    // the current animation pair.
                    drawFrame(this.loadingImages, this.loadingTable, this.loadingModules, this.loadingAnims[this.loadingPhase][(this.loadingAnimIndex << 1) + 1], barWidth + 26, 258, LT);
                    this.loadingAnimIndex = (byte) (this.loadingAnimIndex + 1);
                    // Example: an animation array of length 8 holds 4 frames, so the index wraps
                    // after the fourth.
                    if (this.loadingAnimIndex << 1 == this.loadingAnims[this.loadingPhase].length) {
                        this.loadingAnimIndex = 0;
                        switch (this.loadingPhase) {
                            case 1:
                                // Only the closing animation ends loading. Phase 0 keeps looping
                                // while steps run.
                                this.loadingPhase = -1;
                            default:
                                return;
                        }
                    }
                }
                break;
            case 1:
                this.gameLogic.drawaside();
                // The aside has no closing animation: a finished sequence ends the loading here.
                if (this.loadingPhase == 1) {
                    this.loadingPhase = -1;
                }
                return;
            case 2:
                this.gameLogic.drawUi();
                // A translucent dark band behind the label, drawn with alpha 0xAA.
                drawARGBRect(-1442840576, 60, 260, 120, 20);
                drawcolorstring("资源载入中……", 120, 262, HT, 16711680, 16777215);
                return;
        }
    }

    /**
     * Loads the UI module, frame and action tables and ten UI images. Load step 99 calls it.
     */
    public void initUi() {
        Util.readActData("/data/ui.data");
        this.uiTable = Util.actTypes;
        this.uiModules = Util.actIndex;
        this.uiActions = Util.actParams;
        Util.clearActdata();
        this.uiImages = new TImage[10];
        for (int i = 0; i < this.uiImages.length; i++) {
            this.uiImages[i] = ImageManager.createImage(new StringBuffer().append("/ui/ui").append(i).append(".png").toString());
        }
    }

    public void drawUiAction(int actionIdx, int frameOffset, int x, int y, int anchor) {
        // Example: frameOffset 2 reads entry 5, the frame id of the third pair.
        drawUiFrame(this.uiActions[actionIdx][(frameOffset << 1) + 1], x, y, anchor);
    }

    public void drawUiFrame(int frameIdx, int x, int y, int anchor) {
        // Each frame row holds groups of four: module id, x offset, y offset and flip index.
        for (int i = 0; i < this.uiModules[frameIdx].length; i += 4) {
            drawModule(this.uiImages, this.uiTable, this.uiModules[frameIdx][i], this.uiModules[frameIdx][i + 1], this.uiModules[frameIdx][i + 2], anchor, this.uiModules[frameIdx][i + 3], x, y);
        }
    }

    public void drawUIModule(int modIdx, int x, int y, int anchor, int flipIdx) {
        drawModule(this.uiImages, this.uiTable, modIdx, 0, 0, anchor, flipIdx, x, y);
    }

    public void drawFrame(TImage[] imgArray, short[] table, short[][] modules, int frameIdx, int x, int y, int anchor) {
        for (int i = 0; i < modules[frameIdx].length; i += 4) {
            drawModule(imgArray, table, modules[frameIdx][i], modules[frameIdx][i + 1], modules[frameIdx][i + 2], anchor, modules[frameIdx][i + 3], x, y);
        }
    }

    /**
     * Example: module 3 uses table entries 15 to 19. The first of them picks the image from the
     * array.
     */
    public void drawModule(TImage[] imgArray, short[] table, int modIdx, int offsetX, int offsetY, int anchor, int flipIdx, int x, int y) {
        this.tempIndex = modIdx * 5;
        drawModule(imgArray[table[this.tempIndex]], offsetX, offsetY, anchor, flipIdx, x, y, table[this.tempIndex], table[this.tempIndex + 1], table[this.tempIndex + 2], table[this.tempIndex + 3], table[this.tempIndex + 4]);
    }

    // ===============UI 背景框=================
    public void drawUIbackground() {
        // The full-screen UI background module, centred on the screen.
        drawUIModule(0, 120, 160, HV, 0);
    }

    public void drawJianPuFrame() {
        fillRect(5717554, 0, 0, WIDTH, HEIGHT);
        fillRect(14535817, 3, 3, 234, 314);
        drawUiFrame(34, 120, 160, LT);
    }

    public void drawMenuFrame() {
        fillRect(15388040, 0, 66, WIDTH, 152);
        fillRect(8874583, 10, 76, 220, 132);
        drawUiFrame(32, 120, 66, LT);
    }

    /** 
	 * 
	 * @param isLeft
	 *            false无
	 * @param isRight
	 *            false无
	 */
    public void drawCommandFrame(boolean isLeft, boolean isRight) {
        // The dialog box. Flags add the left and right soft-key frames.
        drawUiFrame(46, 120, 90, LT);
        if (isLeft) {
            drawUiFrame(47, 15, 155, LT);
        }
        if (isRight) {
            drawUiFrame(48, 225, 155, LT);
        }
    }

    public void drawTishiFrame() {
        drawUiFrame(163, 0, 120, LT);
    }

    public void drawMake() {
        drawUiFrame(0, 120, 160, LT);
    }

    public void drawYes() {
        drawUiFrame(0, 120, 160, LT);
    }

    public void drawNo() {
        drawUiFrame(1, 120, 160, LT);
    }

    /**
     * Draws a number with digit modules, converting a centred or right anchor to a left anchor by
     * moving x. Returns the adjusted left x. Example: row 1 (4 px), value 25, HT at x 120 gives x
     * 116.
     */
    public int drawnum(int colorIdx, int number, int x, int y, int anchor) {
        String digits = Integer.toString(number);
        short[] numInfo = this.numberSprites[colorIdx];
        switch (anchor) {
            case HV:
                x -= (digits.length() * numInfo[1]) >> 1;
                anchor = LV;
                break;
            case HT:
                x -= (digits.length() * numInfo[1]) >> 1;
                anchor = LT;
                break;
            case RT:
                x -= digits.length() * numInfo[1];
                anchor = LT;
                break;
            case HB:
                x -= (digits.length() * numInfo[1]) >> 1;
                anchor = LB;
                break;
            case RB:
                x -= digits.length() * numInfo[1];
                anchor = LB;
                break;
        }
        int cursor = x;
        for (int i = 0; i < digits.length(); i++) {
            // Turns one digit character into its value, 0 to 9, to offset from the row's first
            // module.
            int digit = Integer.parseInt(new StringBuffer().append(digits.charAt(i)).append("").toString());
            drawUIModule(numInfo[0] + digit, cursor, y, anchor, 0);
            cursor += numInfo[1];
        }
        return x;
    }

    /**
     * Draws "a/b" with one sprite row. The slash is module id + 10 and counts as one character
     * when centring. Example: 3/12 in row 1 is 4 characters, 16 px wide.
     */
    public void drawnum(int colorIdx, int mainVal, int slashVal, int x, int y, int anchor) {
        String mainDigits = Integer.toString(mainVal);
        String slashDigits = Integer.toString(slashVal);
        short[] numInfo = this.numberSprites[colorIdx];
        switch (anchor) {
            case HT:
                x -= ((mainDigits.length() + slashDigits.length() + 1) * numInfo[1]) >> 1;
                anchor = LT;
                break;
            case HB:
                x -= ((mainDigits.length() + slashDigits.length() + 1) * numInfo[1]) >> 1;
                anchor = LB;
                break;
            case RB:
                x -= (mainDigits.length() + slashDigits.length() + 1) * numInfo[1];
                anchor = LB;
                break;
        }
        for (int i = 0; i < mainDigits.length(); i++) {
            int digit = Integer.parseInt(new StringBuffer().append(mainDigits.charAt(i)).append("").toString());
            drawUIModule(numInfo[0] + digit, x, y, anchor, 0);
            x += numInfo[1];
        }
        drawUIModule(numInfo[0] + 10, x, y, anchor, 0);
        x += numInfo[1];
        for (int i = 0; i < slashDigits.length(); i++) {
            int digit = Integer.parseInt(new StringBuffer().append(slashDigits.charAt(i)).append("").toString());
            drawUIModule(numInfo[0] + digit, x, y, anchor, 0);
            x += numInfo[1];
        }
    }

    /**
     * Like the slash form, but a negative second value shows its magnitude with row 8 instead of
     * row 7. A second value of 0 shows the first number alone.
     */
    public void drawshuxingnum(int colorIdx, int mainVal, int slashVal, int x, int y, int anchor) {
        short[] numInfo = this.numberSprites[colorIdx];
        short[] altInfo = this.numberSprites[7];
        if (slashVal < 0) {
            slashVal = -slashVal;
            altInfo = this.numberSprites[8];
        }
        String mainDigits = Integer.toString(mainVal);
        String slashDigits = Integer.toString(slashVal);
        switch (anchor) {
            case HT:
                x -= ((mainDigits.length() + slashDigits.length() + 1) * numInfo[1]) >> 1;
                anchor = LT;
                break;
            case HB:
                x -= ((mainDigits.length() + slashDigits.length() + 1) * numInfo[1]) >> 1;
                anchor = LB;
                break;
            case RB:
                x -= (mainDigits.length() + slashDigits.length() + 1) * numInfo[1];
                anchor = LB;
                break;
        }
        for (int i = 0; i < mainDigits.length(); i++) {
            int digit = Integer.parseInt(new StringBuffer().append(mainDigits.charAt(i)).append("").toString());
            drawUIModule(numInfo[0] + digit, x, y, anchor, 0);
            x += numInfo[1];
        }
        if (slashVal != 0) {
            drawUIModule(altInfo[0] + 10, x, y, anchor, 0);
            x += altInfo[1];
            for (int i = 0; i < slashDigits.length(); i++) {
                int digit = Integer.parseInt(new StringBuffer().append(slashDigits.charAt(i)).append("").toString());
                drawUIModule(altInfo[0] + digit, x, y, anchor, 0);
                x += altInfo[1];
            }
        }
    }

    /**
     * Returns the same first module ids as rows 0 to 6 of numberSprites. Other colours give 0.
     */
    public int getnumindex(int colorIdx) {
        switch (colorIdx) {
            case 0:
                return 1;
            case 1:
                return 12;
            case 2:
                return 23;
            case 3:
                return 33;
            case 4:
                return 43;
            case 5:
                return 53;
            case 6:
                return 63;
        }
        return 0;
    }

    /**
     * Returns the same advances as rows 0 to 6 of numberSprites. Other colours give 0.
     */
    public int getnumwidth(int colorIdx) {
        switch (colorIdx) {
            case 0:
                return 4;
            case 1:
                return 4;
            case 2:
                return 8;
            case 3:
                return 9;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 6;
        }
        return 0;
    }

    // ===== RMS 存储 =====
    /** RMS(游戏记录的存储) */
    public void newRMS(int rmsIdx) {
        // When the record count differs from 6, six one-byte records are appended.
        if (this.rmsStores[rmsIdx].getNumRMS() != 6) {
            byte[] initData = {0};
            for (int i = 0; i < 6; i++) {
                this.rmsStores[rmsIdx].addRMS(initData);
            }
        }
    }

    /** RMS(游戏记录的存储) */
    public void setRecord(int rmsIdx, byte[] data, int index) {
        // Writes a whole record of the given store, by index.
        this.rmsStores[rmsIdx].setRMS(index, data);
    }

    /** RMS(游戏记录的存储) */
    public byte[] getRecord(int rmsIdx, int index) {
        return this.rmsStores[rmsIdx].readRMS(index);
    }

    /**
     * First launch (no records) creates two records and writes the default settings and SMS data.
     * Otherwise it loads them. The store is opened and closed around the whole operation.
     */
    public void setsystemRecord() {
        this.systemRms.openRMS();
        if (this.systemRms.getNumRMS() == 0) {
            byte[] initData = {0};
            for (int i = 0; i < 2; i++) {
                this.systemRms.addRMS(initData);
            }
            // Writes settingLevels to record 1.
            saveData();
            this.sms.savesmsdata();
        } else {
            loadData();
            this.sms.loadsmsdata();
        }
        this.systemRms.closeRMS();
    }

    public void setsystemRecord(byte[] data, int index) {
        this.systemRms.setRMS(index, data);
    }

    public byte[] getsystemRecord(int index) {
        return this.systemRms.readRMS(index);
    }

    /**
     * Writes to the system store without opening it, so it is used only inside an open/close pair.
     */
    public void saveData() {
        setsystemRecord(this.settingLevels, 1);
    }

    public void loadData() {
        // Replaces the array with the stored one, keeping the length that was saved.
        this.settingLevels = getsystemRecord(1);
    }

    /**
     * The self-contained form for the settings screen: it opens, writes and closes the store.
     */
    public void saveSetData() {
        this.systemRms.openRMS();
        setsystemRecord(this.settingLevels, 1);
        this.systemRms.closeRMS();
    }

    /**
     * Resets all five slot summaries to empty (first value −1), then loads or initialises store 5.
     * A new store gets two records, then the summaries and flags are written to records 1 and 2.
     */
    public void initrmsdata() {
        this.saveData = new int[5][7];
        for (int i = 0; i < this.saveData.length; i++) {
            this.saveData[i][0] = -1;
        }
        this.rmsStores[5].openRMS();
        if (this.rmsStores[5].getNumRMS() == 0) {
            byte[] initData = {0};
            for (int i = 0; i < 2; i++) {
                this.rmsStores[5].addRMS(initData);
            }
            savermsdata();
            savefanbeidata();
        } else {
            loadrmsdata();
            loadfanbeidata();
        }
        this.rmsStores[5].closeRMS();
    }

    public int getrmsnum() {
        // Counts slots whose first value is 0 or more, which is the marker for a used slot.
        int count = 0;
        for (int i = 0; i < this.saveData.length; i++) {
            if (this.saveData[i][0] >= 0) {
                count++;
            }
        }
        return count;
    }

    public boolean isfanbeiOpen(int bit) {
        // Tests one bit of the first flag byte. Example: bit 2 tests mask 4.
        return (this.fanbeiFlags[0] & 1 << bit) != 0;
    }

    public void openfanbei(byte bit) {
        // Sets the bit, then saves both flag bytes at once.
        this.fanbeiFlags[0] = (byte) (this.fanbeiFlags[0] | 1 << bit);
        savetongguandata();
    }

    /**
     * Writes each flag byte as one byte to record 2 of store 5. The caller must have the store
     * open.
     */
    public void savefanbeidata() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < this.fanbeiFlags.length; i++) {
                dos.writeByte(this.fanbeiFlags[i]);
            }
            byte[] data = baos.toByteArray();
            setRecord(5, data, 2);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadfanbeidata() {
        // Reads the bytes back in the order they were written. A short record stops at the EOF
        // exception, leaving later flags unchanged.
        byte[] record = getRecord(5, 2);
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bais);
        try {
            for (int i = 0; i < this.fanbeiFlags.length; i++) {
                this.fanbeiFlags[i] = dis.readByte();
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the flag write with opening and closing store 5.
     */
    public void savetongguandata() {
        this.rmsStores[5].openRMS();
        savefanbeidata();
        this.rmsStores[5].closeRMS();
    }

    /**
     * Five slots × seven ints, written row by row as 140 bytes into record 1 of store 5.
     */
    public void savermsdata() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < this.saveData.length; i++) {
                for (int j = 0; j < this.saveData[i].length; j++) {
                    dos.writeInt(this.saveData[i][j]);
                }
            }
            byte[] data = baos.toByteArray();
            setRecord(5, data, 1);
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ints back in the same row-major order. A shorter record leaves the rest unchanged
     * after the exception.
     */
    public void loadrmsdata() {
        byte[] data = getRecord(5, 1);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            for (int i = 0; i < this.saveData.length; i++) {
                for (int j = 0; j < this.saveData[i].length; j++) {
                    this.saveData[i][j] = dis.readInt();
                }
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's array as the slot row, then rewrites every summary with the store opened
     * and closed.
     */
    public void savermsdata(int slotIdx, int[] saveArr) {
        this.saveData[slotIdx] = saveArr;
        this.rmsStores[5].openRMS();
        savermsdata();
        this.rmsStores[5].closeRMS();
    }

    public int getsaveselectedindex() {
        // Range 0 to 4: top row index plus 0 or 1.
        return this.saveScrollIndex + this.saveSlotOffset;
    }

    public void setsavestate(int newState) {
        this.saveState = (byte) newState;
    }

    /**
     * Handles the save/load slot list. OK either acts or opens a confirm dialog, up and down move
     * through five slots two at a time, and Cancel closes the dialog or leaves the screen. While a
     * dialog is open, only OK and Cancel do anything.
     */
    public void saveUiKeyProcess() {
        if (Control.IsKeyDown(KeyOK | KeyFire)) {
            switch (this.saveState) {
                case 0:
                    if (this.saveConfirming) {
                        switch (this.saveConfirmChoice) {
                            case 0:
                                this.saveConfirming = false;
                                // Overwrite confirmed. GameLogic picks up pendingAction 4 and
                                // performs the save.
                                this.gameLogic.pendingAction = 4;
                                break;
                        }
                    } else if (getsaveselectedindex() == 4) {
                        this.saveConfirming = true;
                        this.saveConfirmChoice = 1;
                    } else if (this.saveData[getsaveselectedindex()][0] == -1) {
                        this.gameLogic.pendingAction = 4;
                    } else {
                        this.saveConfirming = true;
                        this.saveConfirmChoice = 0;
                    }
                    break;
                case 1:
                    if (!this.saveConfirming) {
                        // Loading an empty slot shows the "empty" notice. Otherwise the game loads
                        // through sequence 9, which holds the load steps.
                        if (this.saveData[getsaveselectedindex()][0] == -1) {
                            this.saveConfirming = true;
                        } else {
                            loadGameState(GAMESTATE_FIGHT, 0, 9);
                        }
                    }
                    break;
            }
        } else if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
            if (!this.saveConfirming) {
                if (this.saveSlotOffset > 0) {
                    this.saveSlotOffset = (byte) (this.saveSlotOffset - 1);
                } else {
                    // Scrolling up from the top row moves the window. Going before slot 0 wraps to
                    // the last slot, bottom row.
                    this.saveScrollIndex = (byte) (this.saveScrollIndex - 1);
                    if (this.saveScrollIndex < 0) {
                        this.saveScrollIndex = (byte) (this.saveData.length - 2);
                        this.saveSlotOffset = 1;
                    }
                }
            }
        } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
            if (!this.saveConfirming) {
                if (this.saveSlotOffset <= 0) {
                    this.saveSlotOffset = (byte) (this.saveSlotOffset + 1);
                } else {
                    // Example: slot 4 (scroll 3, row 1) plus down gives scroll 4, past 3, so it
                    // wraps to slot 0.
                    this.saveScrollIndex = (byte) (this.saveScrollIndex + 1);
                    if (this.saveScrollIndex > this.saveData.length - 2) {
                        this.saveScrollIndex = 0;
                        this.saveSlotOffset = 0;
                    }
                }
            }
        } else if (Control.IsKeyDown(KeyCancel)) {
            switch (this.saveState) {
                case 0:
                    if (this.saveConfirming) {
                        switch (this.saveConfirmChoice) {
                            case 1:
                                // Closing choice 1 falls through to the default return, so neither
                                // dialog leaves the screen in the same press.
                                this.saveConfirming = false;
                            default:
                                return;
                            case 0:
                                this.saveConfirming = false;
                                return;
                        }
                    }
                    // Cancel without a dialog leaves the save screen for the game.
                    changeGameState(GAMESTATE_FIGHT);
                    return;
                case 1:
                    if (this.saveConfirming) {
                        this.saveConfirming = false;
                        return;
                    }
                    // In load mode, Cancel returns to the main menu page.
                    this.menu.state = 0;
                    break;
            }
        }
    }

    /**
     * Draws two slot panels 130 px apart, the blinking cursor on the selected row, a scroll bar
     * and any open dialog.
     */
    public void drawSaveUi() {
        drawUIbackground();
        drawUiFrame(2, 120, 307, LT);
        drawUiFrame(26, 120, 0, LT);
        drawYes();
        drawNo();
        for (int i = 0; i < 2; i++) {
            drawSave(i + this.saveScrollIndex, 40 + i * 130);
        }
        drawguangbiao(222, 140 + this.saveSlotOffset * 130);
        // 滚动条
        int selectedIndex = getsaveselectedindex();
        int slotCount = this.saveData.length <= 0 ? 1 : this.saveData.length;
        // With five slots the bar is 126 / 5 = 25 px. Example: slot 2 puts it at y 140, and the
        // last slot pins it to 216 − 25 = 191.
        int barHeight = 126 / slotCount <= 0 ? 1 : 126 / slotCount;
        int barY;
        if (selectedIndex == slotCount - 1) {
            barY = 216 - barHeight;
        } else {
            barY = 90 + selectedIndex * barHeight;
        }
        drawUiFrame(69, 10, 90, LT);
        fillRect(2824986, 12, barY + 9, 3, barHeight);
        fillRect(2824986, 13, barY + 9 - 1, 1, 1);
        fillRect(2824986, 13, barY + 9 + barHeight, 1, 1);
        if (this.saveConfirming) {
            switch (this.saveState) {
                case 0:
                    switch (this.saveConfirmChoice) {
                        case 0:
                            drawCommandFrame(true, true);
                            drawString("确定覆盖旧存档吗？", 120, 110, HT, 0);
                            break;
                        case 1:
                            drawCommandFrame(false, true);
                            drawString("系统存档，玩家无法存储。", 120, 110, HT, 0);
                            break;
                    }
                    break;
                case 1:
                    drawCommandFrame(false, true);
                    drawString("空存档！", 120, 110, HT, 0);
                    break;
            }
        }
    }

    /**
     * A slot row is four role levels (−1 for none, and the first at −1 means the slot is empty)
     * followed by time fields shown zero-padded and joined with colons. Example: 1, 5, 30 gives
     * "01:05:30".
     */
    public void drawSave(int slotIdx, int y) {
        drawUiFrame(74, 120, y, LT);
        String[] slotNumerals = {"一", "二", "三", "四", "五"};
        drawcolorstring(new StringBuffer().append("存档").append(slotNumerals[slotIdx]).toString(), 120, y, HT, 0xffffff, 14221312);
        if (this.saveData[slotIdx][0] == -1) {
            drawString("空存档", 120, y + 60, HT, 4467752);
        } else {
            String timeStr = "";
            for (int i = 4; i < this.saveData[slotIdx].length; i++) {
                if (this.saveData[slotIdx][i] < 10) {
                    timeStr = new StringBuffer().append(timeStr).append(0).toString();
                }
                timeStr = new StringBuffer().append(timeStr).append(this.saveData[slotIdx][i]).toString();
                if (i < this.saveData[slotIdx].length - 1) {
                    timeStr = new StringBuffer().append(timeStr).append(":").toString();
                }
            }
            drawString(new StringBuffer().append("游戏时间 ").append(timeStr).toString(), 70, y + 35, LT, 4467752);
            for (int i = 0; i < 4; i++) {
                if (this.saveData[slotIdx][i] >= 0) {
                    // Role badges sit in a 2×2 grid: columns 90 px apart and rows 30 px apart.
                    int x = 35 + (i % 2) * 90;
                    int lineY = y + 60 + (i / 2) * 30;
                    drawUiFrame(i + 150, x - 15, lineY - 28, LT);
                    drawString(new StringBuffer().append("等级").append(this.saveData[slotIdx][i]).toString(), x + 35, lineY, LT, 4467752);
                }
            }
        }
    }

    public void quitGame() {
        // Lets run() finish its frame, close the music and destroy the app.
        this.running = false;
    }

    public void createMusic(int musicIdx) {
        // Remembered so that resume and volume changes can rebuild the same track.
        this.musicIndex = musicIdx;
        this.sound.createMusic(new StringBuffer().append("/data/").append(musicIdx).append(".m").toString());
    }

    /**
     * The sound prompt: OK sets volume 50 and Cancel sets 0. Both then load the menu through
     * sequence 0.
     */
    public void choicMusicKeyProcess() {
        if (Control.IsKeyDown(KeyOK)) {
            this.settingLevels[0] = 50;
            this.sound.volume = this.settingLevels[0];
            loadGameState(GAMESTATE_MENU, 0, 0);
        } else if (Control.IsKeyDown(KeyCancel)) {
            this.settingLevels[0] = 0;
            this.sound.volume = this.settingLevels[0];
            loadGameState(GAMESTATE_MENU, 0, 0);
        }
    }

    /**
     * The opening prompt. The soft-key labels sit at the bottom corners.
     */
    public void drawChoicMusic() {
        drawString("bluefoxBT修改", 120, 200, HB, this.colorPalette, 0);
        drawString("123", 120, 120, HB, this.colorPalette, 0);
        drawString("是否开启音乐？", 120, 160, HB, this.colorPalette, 0);
        drawString("（游戏中按*#*#查看BT内容）", 120, 180, HB, this.colorPalette, 0);
        drawString("是", 10, 310, LB, this.colorPalette, 0);
        drawString("否", 230, 310, RB, this.colorPalette, 0);
    }

    /**
     * Formats the help text only when the selection changes. The initial −1 forces the first
     * format.
     */
    public void setinfo(int infoIndex) {
        if (this.infoIndex != infoIndex) {
            // Mode 1 adds no colour prefix to the wrapped lines.
            this.infoLines = formatword(this.settingInfos[infoIndex], 220, 1);
            this.infoIndex = infoIndex;
        }
    }

    /**
     * Settings screen: up and down pick a row, left and right change it by 10, and Cancel saves
     * and returns to whichever screen opened it. OK does nothing here.
     */
    public void setGameKeyProcess() {
        if (!Control.IsKeyDown(KeyOK | KeyFire)) {
            if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
                this.settingCursor = (byte) (this.settingCursor - 1);
                this.settingCursor = this.settingCursor < 0 ? (byte) (this.settingNames.length - 1) : this.settingCursor;
            } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
                this.settingCursor = (byte) (this.settingCursor + 1);
                this.settingCursor = this.settingCursor > this.settingNames.length - 1 ? (byte) 0 : this.settingCursor;
            } else if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
                // Thresholds stop at 0. Volume changes rebuild and restart the track so the new
                // level is heard.
                this.settingLevels[this.settingCursor] -= 10;
                this.settingLevels[this.settingCursor] = this.settingLevels[this.settingCursor] < 0 ? (byte) 0 : this.settingLevels[this.settingCursor];
                switch (this.settingCursor) {
                    case 0:
                        this.sound.volume = this.settingLevels[this.settingCursor];
                        createMusic(this.musicIndex);
                        this.sound.setVolume();
                        this.sound.playMusic();
                        break;
                }
            } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
                // Example: volume 100 + 10 = 110 is clamped to 100. Threshold 90 + 10 is clamped
                // to 90.
                this.settingLevels[this.settingCursor] += 10;
                switch (this.settingCursor) {
                    case 0:
                        this.settingLevels[this.settingCursor] = this.settingLevels[this.settingCursor] > 100 ? (byte) 100 : this.settingLevels[this.settingCursor];
                        this.sound.volume = this.settingLevels[this.settingCursor];
                        createMusic(this.musicIndex);
                        this.sound.setVolume();
                        this.sound.playMusic();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.settingLevels[this.settingCursor] = this.settingLevels[this.settingCursor] > 90 ? (byte) 90 : this.settingLevels[this.settingCursor];
                        break;
                }
            } else if (Control.IsKeyDown(KeyCancel)) {
                // Settings are written only when leaving the screen.
                saveSetData();
                switch (this.gameState) {
                    case GAMESTATE_MENU:
                        this.menu.state = 0;
                        break;
                    case GAMESTATE_UI:
                        this.gameLogic.subState = 0;
                        break;
                }
            }
        }
    }

    public void drawSetGame() {
        drawUIbackground();
        // The highlight follows the cursor in 30 px rows starting at y 60.
        drawUiFrame(205, 120, 60 + this.settingCursor * 30, LT);
        for (int i = 0; i < this.settingNames.length; i++) {
            drawcolorstring(this.settingNames[i], 35, 60 + i * 30, LT, 0xffffff, 0);
            drawString(new StringBuffer().append(this.settingLevels[i]).append("%").toString(), 175, 60 + i * 30, HT, 0xffffff);
            drawjiantou(2, 155, 60 + i * 30 - 4, RT);
            drawjiantou(3, 195, 60 + i * 30 - 4, LT);
        }
        setinfo(this.settingCursor);
        drawStringArry(this.infoLines, 10, 260, LT, 0, this.infoLines.length, 0xffffff, this.colorPalette);
        drawNo();
    }

    protected void hideNotify() {
        // Clears keys at once. The actual pause is applied by run(), which skips it during
        // loading.
        Control.ClearKey();
        if (this.gameState != GAMESTATE_CALL) {
            this.pendingPause = true;
        }
    }

    public void helpKeyProcess() {
        if (Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp, 10)) {
            this.helpLineScroll = (byte) (this.helpLineScroll - 1);
            this.helpLineScroll = this.helpLineScroll < 0 ? (byte) 0 : this.helpLineScroll;
        } else if (Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown, 10)) {
            byte maxScroll = (byte) (this.helpPages[this.helpPageIndex].length - 11);
            if (maxScroll < 0) {
                maxScroll = 0;
            }
            this.helpLineScroll = (byte) (this.helpLineScroll + 1);
            this.helpLineScroll = this.helpLineScroll > maxScroll ? maxScroll : this.helpLineScroll;
        } else if (Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft, 10)) {
            // Turning a page wraps at both ends and resets the scroll to the top.
            this.helpPageIndex = (byte) (this.helpPageIndex - 1);
            this.helpPageIndex = this.helpPageIndex < 0 ? (byte) (this.helpPages.length - 1) : this.helpPageIndex;
            this.helpLineScroll = 0;
        } else if (Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight, 10)) {
            this.helpPageIndex = (byte) (this.helpPageIndex + 1);
            this.helpPageIndex = this.helpPageIndex > this.helpPages.length - 1 ? (byte) 0 : this.helpPageIndex;
            this.helpLineScroll = 0;
        } else if (Control.IsKeyDown(KeyCancel)) {
            switch (this.gameState) {
                case GAMESTATE_MENU:
                    this.menu.state = 0;
                    break;
                case GAMESTATE_UI:
                    this.gameLogic.subState = 0;
                    break;
            }
        }
    }

    public void inithelp() {
        gethelpinfo();
        this.helpPageIndex = 0;
        this.helpLineScroll = 0;
    }

    public void gethelpinfo() {
        String[] titles = {"游戏操作", "掉落列表", "其他"};
        // '|' starts a new line and "$9" sets palette colour 9.
        String[] content = {"$92、4、6、8键移动。|5键攻击、对话、确定。|1、3、7、9键发动快捷键技能。|0键开关地图。|*键发动阵法，#键发动召唤兽。左软键打开系统菜单，右软键打开角色菜单", "$9玄铁：修仙台、剑冢、仙界天空、玄女门、魔皇殿、蛮荒森林、魔皇殿、天君殿。|九天寒铁：云霜岛、云霜岛天空、异兽森林、熔岩之地、烈焰之地、魔界之门、魔皇殿、天君殿。|恒金土：魔界天空、魔界、魔皇殿、天君殿长廊、天君殿。|魔龙骨：魔皇殿、天君殿。|天极石：魔姬、饕餮、灭世、天君殿凤凰、太上天君。|女娲碎石：灭世、太上天君。", "$9控制人族战斗将获得灵气。|控制仙族战斗将获得仙气。|控制魔族战斗将获得魔气。武器、防具、饰品强化后能力将大幅度提高。"};
        this.helpPages = new String[content.length][];
        for (int i = 0; i < content.length; i++) {
            this.helpPages[i] = formatword(content[i], 220, 0);
        }
        this.helpTitles = titles;
    }

    public void drawHelp() {
        drawUIbackground();
        drawcolorstring(this.helpTitles[this.helpPageIndex], 120, 5, HT, 0xffffff, 0);
        drawStringArry(this.helpPages[this.helpPageIndex], 10, 40, LT, this.helpLineScroll, 11, 0, this.colorPalette);
        // Page arrows and the page counter appear only when there is more than one page.
        if (this.helpPages.length > 1) {
            drawnum(1, this.helpPageIndex + 1, this.helpPages.length, 120, 315, HB);
            drawjiantou(2, 105, 310, RV);
            drawjiantou(3, 135, 310, LV);
        }
        if (this.helpLineScroll != 0) {
            drawjiantou(0, 120, 40, HB);
        }
        // The down arrow shows while lines remain below the 11 visible ones.
        if (this.helpPages[this.helpPageIndex].length > 11 && this.helpLineScroll != this.helpPages[this.helpPageIndex].length - 11) {
            drawjiantou(1, 120, 290, HT);
        }
        drawNo();
    }

    public void initabout() {
        getaboutinfo();
        this.helpPageIndex = 0;
        this.helpLineScroll = 0;
    }

    public void getaboutinfo() {
        String[] aboutTexts = {"$9游戏名：仙侠幻界录|发行商：星辰游戏|开发商：云海工作室|客服电话：000-00000000|客服邮箱：support@studio.example"};
        this.helpPages = new String[1][];
        this.helpPages[0] = formatword(aboutTexts[0], 220, 0);
    }

    public void drawAbout() {
        drawUIbackground();
        drawStringArry(this.helpPages[this.helpPageIndex], 10, 40, LT, this.helpLineScroll, 11, 0, this.colorPalette);
        if (this.helpPages.length > 1) {
            drawnum(1, this.helpPageIndex + 1, this.helpPages.length, 120, 315, HB);
            drawjiantou(2, 105, 310, RV);
            drawjiantou(3, 135, 310, LV);
        }
        if (this.helpLineScroll != 0) {
            drawjiantou(0, 120, 40, HB);
        }
        if (this.helpPages[this.helpPageIndex].length > 11 && this.helpLineScroll != this.helpPages[this.helpPageIndex].length - 11) {
            drawjiantou(1, 120, 290, HT);
        }
        drawNo();
    }

    /**
     * Cancels any white flash when a map finishes loading.
     */
    public void initFlushScreen() {
        this.flushScreenActive = false;
        this.flushScreenCounter = 0;
    }

    /**
     * Starts the 10-frame white flash that drawFight draws and run slows down.
     */
    public void startFlushScreen() {
        this.flushScreenActive = true;
        this.flushScreenCounter = 0;
        this.effectTime = 0;
    }

    public void callscreeneffect(short[] effectData) {
        // Uses entries 1 and 5 of an event's data as the effect type and its duration in ticks.
        callscreeneffect(effectData[1], effectData[5]);
    }

    public void callscreeneffect(int effectType, short effectTime) {
        this.screenEffectType = (byte) effectType;
        switch (this.screenEffectType) {
            case 0:
                // Type 0 starts fully opaque white (−1 is 0xFFFFFFFF).
                for (int i = 0; i < this.screenBuffer.length; i++) {
                    this.screenBuffer[i] = -1;
                }
                break;
            case 1:
                for (int i = 0; i < this.screenBuffer.length; i++) {
                    this.screenBuffer[i] = 0;
                }
                break;
        }
        this.effectTime = effectTime;
        this.screenEffectActive = true;
    }

    /**
     * Returns true when the given effect type is the active one, even on a tick that draws
     * nothing. Type 0 draws the white overlay and fades it during its last 9 ticks. Type 1 paints
     * black.
     */
    private boolean runScreenEffect(int effectType) {
        if (!this.screenEffectActive || this.screenEffectType != effectType) {
            return false;
        }
        switch (this.screenEffectType) {
            case 0:
                if (this.effectTime > 0) {
                    for (int i = 0; i < HEIGHT; i++) {
                        this.graphics.drawRGB(this.screenBuffer, 0, WIDTH, 0, i, WIDTH, 1, true);
                    }
                    if (this.effectTime < 10) {
                        // Lowers the alpha byte by 0x11 each tick. Example: after 9 ticks 0xFF
                        // becomes 0x66, then the effect ends.
                        int alpha = this.screenBuffer[0] - 285212672;
                        for (int i = 0; i < this.screenBuffer.length; i++) {
                            this.screenBuffer[i] = alpha;
                        }
                    }
                    this.effectTime--;
                    if (this.effectTime == 0) {
                        this.screenEffectActive = false;
                        break;
                    }
                }
                break;
            case 1:
                if (this.effectTime > 0) {
                    fillRect(0, 0, 0, WIDTH, HEIGHT);
                    this.effectTime--;
                    if (this.effectTime == 0) {
                        this.screenEffectActive = false;
                        break;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Draws the world back to front. A far layer moves at half the camera speed, then map layers 1
     * to 7 each draw with their doors and sprites. The panel, event frame, white overlay and tips
     * go on top. During a flash or a black effect, only sprites and weather draw over the fill.
     */
    public void drawFight() {
        boolean isWhiting = false;
        if (this.flushScreenActive) {
            fillRect(16777215, 0, 0, WIDTH, HEIGHT);
            this.flushScreenCounter = (byte) (this.flushScreenCounter + 1);
            if (this.flushScreenCounter == 10) {
                this.flushScreenActive = false;
            }
            isWhiting = true;
        } else {
            // A type 1 effect makes the branch below draw sprites on black with no map.
            isWhiting = runScreenEffect(1);
        }
        if (isWhiting) {
            if (this.mapManager.shootMode) {
                this.graphics.translate(-this.camera.getX(), -this.camera.getY());
                this.roleManager.drawSpritebox_shoot(1);
                this.roleManager.drawDoor(2);
                this.roleManager.drawSpritebox_shoot(2);
                this.roleManager.drawDoor(3);
                this.roleManager.drawSpritebox_shoot(3);
                this.roleManager.drawDoor(4);
                this.roleManager.drawSpritebox_shoot(4);
                this.roleManager.drawDoor(5);
                this.roleManager.drawSpritebox_shoot(5);
                this.roleManager.drawDoor(6);
                this.roleManager.drawSpritebox_shoot(6);
                this.roleManager.drawDoor(7);
                this.roleManager.drawSpritebox_shoot(7);
                this.mapManager.drawWeather();
                this.graphics.translate(this.camera.getX(), this.camera.getY());
            } else {
                this.graphics.translate(-this.camera.getX(), -this.camera.getY());
                this.roleManager.drawSpritebox(1);
                this.roleManager.drawDoor(2);
                this.roleManager.drawSpritebox(2);
                this.roleManager.drawDoor(3);
                this.roleManager.drawSpritebox(3);
                this.roleManager.drawDoor(4);
                this.roleManager.drawSpritebox(4);
                this.roleManager.drawDoor(5);
                this.roleManager.drawSpritebox(5);
                this.roleManager.drawDoor(6);
                this.roleManager.drawSpritebox(6);
                this.roleManager.drawDoor(7);
                this.roleManager.drawSpritebox(7);
                this.mapManager.drawWeather();
                this.graphics.translate(this.camera.getX(), this.camera.getY());
            }
        } else if (this.mapManager.shootMode) {
            this.mapManager.fillBack();
            this.savedCameraX = this.camera.getX();
            this.savedCameraY = this.camera.getY();
            // Halving the camera position for layer 0 moves that layer at half the camera speed.
            // The saved position is restored before the near layers draw.
            this.camera.positionX /= 2;
            this.camera.positionY /= 2;
            this.graphics.translate(-this.camera.getX(), -this.camera.getY());
            this.mapManager.drawMap(0);
            this.graphics.translate(this.camera.getX(), this.camera.getY());
            this.camera.positionX = this.savedCameraX;
            this.camera.positionY = this.savedCameraY;
            this.graphics.translate(-this.camera.getX(), -this.camera.getY());
            this.mapManager.drawMap(1);
            this.roleManager.drawSpritebox_shoot(1);
            this.mapManager.drawMap(2);
            this.roleManager.drawDoor(2);
            this.roleManager.drawSpritebox_shoot(2);
            this.mapManager.drawMap(3);
            this.roleManager.drawDoor(3);
            this.roleManager.drawSpritebox_shoot(3);
            this.mapManager.drawMap(4);
            this.roleManager.drawDoor(4);
            this.roleManager.drawSpritebox_shoot(4);
            this.mapManager.drawMap(5);
            this.roleManager.drawDoor(5);
            this.roleManager.drawSpritebox_shoot(5);
            this.mapManager.drawMap(6);
            this.roleManager.drawDoor(6);
            this.roleManager.drawSpritebox_shoot(6);
            this.mapManager.drawMap(7);
            this.roleManager.drawDoor(7);
            this.roleManager.drawSpritebox_shoot(7);
            this.mapManager.drawWeather();
            this.gameLogic.drawKey();
            this.graphics.translate(this.camera.getX(), this.camera.getY());
        } else {
            this.mapManager.fillBack();
            this.savedCameraX = this.camera.getX();
            this.savedCameraY = this.camera.getY();
            this.camera.positionX /= 2;
            this.camera.positionY /= 2;
            this.graphics.translate(-this.camera.getX(), -this.camera.getY());
            this.mapManager.drawMap(0);
            this.graphics.translate(this.camera.getX(), this.camera.getY());
            this.camera.positionX = this.savedCameraX;
            this.camera.positionY = this.savedCameraY;
            this.graphics.translate(-this.camera.getX(), -this.camera.getY());
            this.mapManager.drawMap(1);
            this.roleManager.drawSpritebox(1);
            this.mapManager.drawMap(2);
            this.roleManager.drawDoor(2);
            this.roleManager.drawSpritebox(2);
            this.mapManager.drawMap(3);
            this.roleManager.drawDoor(3);
            this.roleManager.drawSpritebox(3);
            this.mapManager.drawMap(4);
            this.roleManager.drawDoor(4);
            this.roleManager.drawSpritebox(4);
            this.mapManager.drawMap(5);
            this.roleManager.drawDoor(5);
            this.roleManager.drawSpritebox(5);
            this.mapManager.drawMap(6);
            this.roleManager.drawDoor(6);
            this.roleManager.drawSpritebox(6);
            this.mapManager.drawMap(7);
            this.roleManager.drawDoor(7);
            this.roleManager.drawSpritebox(7);
            this.mapManager.drawWeather();
            this.gameLogic.drawmissionicon();
            this.gameLogic.drawKey();
            this.graphics.translate(this.camera.getX(), this.camera.getY());
        }
        // The status panel is hidden while a scripted event runs.
        if (!this.mapManager.eventRunning) {
            this.gameLogic.drawPanel();
        }
        this.mapManager.drawEventFrame();
        // Drawn after the scene so the white type 0 overlay covers it.
        runScreenEffect(0);
        this.gameLogic.drawtishi();
        this.gameLogic.drawMissionPlan();
        this.mapManager.drawTeach();
    }

    /**
     * Direction 0 to 3 picks the flip for up, down, left or right. The arrow bobs 1 px, changing
     * every two frames (pattern 0, 0, 1, 1). Other directions draw nothing.
     */
    public void drawjiantou(int direction, int x, int y, int anchor) {
        byte arrowFlip = 0;
        switch (direction) {
            case 0:
                arrowFlip = 5;
                y -= this.frameCounter / 2 % 2;
                break;
            case 1:
                arrowFlip = 7;
                y += this.frameCounter / 2 % 2;
                break;
            case 2:
                arrowFlip = 0;
                x -= this.frameCounter / 2 % 2;
                break;
            case 3:
                arrowFlip = 2;
                x += this.frameCounter / 2 % 2;
                break;
            default:
                return;
        }
        drawUIModule(73, x, y, anchor, arrowFlip);
    }

    public void drawguangbiao(int x, int y) {
        // The cursor shifts up and left by 1 px on odd frames.
        drawUIModule(75, x - this.frameCounter % 2, y - this.frameCounter % 2, RB, 0);
    }

    /**
     * Stores where to go and resets the fade. Type 0 starts transparent and darkens. Type 1 starts
     * opaque black (0xFF000000) and stays black.
     */
    public void startSwitchScreen(int newType, byte targetState, int switchParam) {
        this.switchType = newType;
        this.switchTargetState = targetState;
        this.switchNextParam = switchParam;
        this.switchCounter = 0;
        this.switchPhase = 0;
        switch (this.switchType) {
            case 0:
                for (int i = 0; i < this.screenBuffer.length; i++) {
                    this.screenBuffer[i] = 0;
                }
                break;
            case 1:
                for (int i = 0; i < this.screenBuffer.length; i++) {
                    this.screenBuffer[i] = -16777216;
                }
                break;
        }
        this.screenSwitching = true;
    }

    /**
     * Steps the transition once per frame. It is skipped while loading, so a fade that started a
     * load resumes fading out after the load ends.
     */
    public void switchScreenProcess() {
        if (this.screenSwitching && this.gameState != GAMESTATE_LOADING) {
            switch (this.switchType) {
                case 0:
                    switch (this.switchPhase) {
                        case 0:
                            // Raises alpha by 0x22 per tick. After 7 ticks it reaches 0xEE, then
                            // phase 2 runs.
                            int alpha = this.screenBuffer[0] + 570425344;
                            for (int i = 0; i < this.screenBuffer.length; i++) {
                                this.screenBuffer[i] = alpha;
                            }
                            this.switchCounter++;
                            if (this.switchCounter == 7) {
                                this.switchCounter = 0;
                                this.switchPhase = 2;
                            }
                            break;
                        case 1:
                            // Lowers alpha by 0x22 from 0xEE. On the seventh tick the transition
                            // ends. The counter was reset when the fade-in ended.
                            int fadeOutAlpha = this.screenBuffer[0] - 570425344;
                            for (int i = 0; i < this.screenBuffer.length; i++) {
                                this.screenBuffer[i] = fadeOutAlpha;
                            }
                            this.switchCounter++;
                            if (this.switchCounter == 7) {
                                this.screenSwitching = false;
                                break;
                            }
                            break;
                        case 2:
                            // The change itself, run once behind a black screen. Most parameters
                            // finish the event and start a load with a given sequence.
                            switch (this.switchTargetState) {
                                case GAMESTATE_FIGHT:
                                    switch (this.switchNextParam) {
                                        case 4:
                                            this.mapManager.eventProcess();
                                            loadGameState(GAMESTATE_MINIMAP, 0, 6);
                                            break;
                                        case 5:
                                            this.mapManager.eventProcess();
                                            break;
                                        // Parameter 1 changes map in place without a loading
                                        // screen: it reads the new map and events, rebuilds chests
                                        // and doors, places the player and respawns enemies.
                                        case 1:
                                            this.mapManager.eventProcess();
                                            this.mapManager.getMapdata(this.mapManager.mapIndex);
                                            this.mapManager.getEventdata();
                                            this.roleManager.setflushlist(this.mapManager.mapId);
                                            this.camera.setCamera(0, 0, WIDTH, 290, this.mapManager.mapWidth, this.mapManager.mapHeight);
                                            this.roleManager.clearBox();
                                            this.roleManager.initChest();
                                            this.roleManager.initDoor();
                                            this.roleManager.setPlayerPosBydoor();
                                            this.camera.resetCamera();
                                            this.roleManager.flushAllEnemy();
                                            this.roleManager.initBatterNum();
                                            initFlushScreen();
                                            this.gameLogic.checkmission(3, (short) 0, (short) this.mapManager.mapId, -1);
                                            this.mapManager.checkEvent(this.roleManager.players[0], 1);
                                            break;
                                        case 0:
                                            this.mapManager.eventProcess();
                                            loadGameState(GAMESTATE_FIGHT, 0, 4);
                                            break;
                                        case 2:
                                            this.mapManager.eventProcess();
                                            loadGameState(GAMESTATE_FIGHT, 0, 7);
                                            break;
                                        case 3:
                                            this.mapManager.eventProcess();
                                            loadGameState(GAMESTATE_FIGHT, 0, 8);
                                            break;
                                        case 6:
                                            // Parameter 6 returns to the menu through sequence 10,
                                            // which releases the game objects.
                                            loadGameState(GAMESTATE_MENU, 0, 10);
                                            break;
                                    }
                                    break;
                                case GAMESTATE_WHOLEMAP:
                                    this.mapManager.eventProcess();
                                    switch (this.switchNextParam) {
                                        case 0:
                                            switch (this.gameState) {
                                                case GAMESTATE_FIGHT:
                                                    // The whole map opens only when the transition began
                                                    // during a fight.
                                                    loadGameState(GAMESTATE_WHOLEMAP, 0, 5);
                                                    break;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            // Fading out starts next tick, or after the load finishes if one was
                            // started.
                            this.switchPhase = 1;
                            break;
                    }
                    break;
                case 1:
                    switch (this.switchPhase) {
                        case 0:
                            // Type 1 has no fade. It takes one tick each for blank, action and
                            // exit.
                            this.switchPhase = 2;
                            break;
                        case 1:
                            this.screenSwitching = false;
                            break;
                        case 2:
                            this.mapManager.eventProcess();
                            this.switchPhase = 1;
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Draws the current fade buffer, or solid black during the type 0 action phase. It runs at the
     * end of paint and is skipped while loading.
     */
    public void drawSwitchScreen() {
        if (this.screenSwitching && this.gameState != GAMESTATE_LOADING) {
            switch (this.switchType) {
                case 0:
                    switch (this.switchPhase) {
                        case 0:
                        case 1:
                            // One buffer row is drawn once for each screen line, tinting the whole
                            // screen.
                            for (int i = 0; i < HEIGHT; i++) {
                                this.graphics.drawRGB(this.screenBuffer, 0, WIDTH, 0, i, WIDTH, 1, true);
                            }
                            break;
                        case 2:
                            fillRect(0, 0, 0, WIDTH, HEIGHT);
                            break;
                    }
                    break;
                case 1:
                    switch (this.switchPhase) {
                        case 0:
                        case 1:
                        case 2:
                            for (int i = 0; i < HEIGHT; i++) {
                                this.graphics.drawRGB(this.screenBuffer, 0, WIDTH, 0, i, WIDTH, 1, true);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    public void gc() {
        System.gc();
    }

    /**
     * Starts the boss death flash by resetting its counter. Fills the buffer with 0x66FFFFFF
     * (passed as 1728053247), a translucent white.
     */
    public void showbossdeath() {
        for (int i = 0; i < this.screenBuffer.length; i++) {
            this.screenBuffer[i] = 1728053247;
        }
        this.bossDeathCounter = 0;
        changeGameState(GAMESTATE_BOSSDEATH);
    }

    /**
     * The counter advances in paint. Frames 0 to 9 are white, then odd counts are white and even
     * counts black until 17, when the white flash starts and the fight resumes.
     */
    public void drawbossdeath() {
        if (this.bossDeathCounter < 10 || this.bossDeathCounter % 2 != 0) {
            fillRect(16777215, 0, 0, WIDTH, HEIGHT);
        } else {
            fillRect(0, 0, 0, WIDTH, HEIGHT);
        }
        this.graphics.translate(-this.camera.getX(), -this.camera.getY());
        this.roleManager.drawDoor(2);
        this.roleManager.drawSpritebox_bossdeath(2);
        this.roleManager.drawDoor(3);
        this.roleManager.drawSpritebox_bossdeath(3);
        this.roleManager.drawDoor(4);
        this.roleManager.drawSpritebox_bossdeath(4);
        this.roleManager.drawDoor(5);
        this.roleManager.drawSpritebox_bossdeath(5);
        this.roleManager.drawDoor(6);
        this.roleManager.drawSpritebox_bossdeath(6);
        this.roleManager.drawDoor(7);
        this.roleManager.drawSpritebox_bossdeath(7);
        this.mapManager.drawWeather();
        this.graphics.translate(this.camera.getX(), this.camera.getY());
        this.bossDeathCounter = (byte) (this.bossDeathCounter + 1);
        if (this.bossDeathCounter == 17) {
            startFlushScreen();
            changeGameState(GAMESTATE_FIGHT);
        }
    }

    /**
     * Loads the effect tables and ten effect images numbered 89 to 98, then creates the first two
     * of ImageManager's listed resources.
     */
    public void initEffect() {
        Util.readActData("/data/effect.data");
        this.effectTable = Util.actTypes;
        this.effectModules = Util.actIndex;
        this.effectAnims = Util.actParams;
        Util.clearActdata();
        this.effectImages = new TImage[10];
        for (int i = 0; i < this.effectImages.length; i++) {
            this.effectImages[i] = ImageManager.createImage(new StringBuffer().append("/role/").append(i + 89).append(".png").toString());
        }
        ImageManager.createImage(ImageManager.resourcePaths[0]);
        ImageManager.createImage(ImageManager.resourcePaths[1]);
    }

    /**
     * Loads three sets: popnum (table only), state and combo numbers. The state arrays are taken
     * before the second read replaces Util's fields.
     */
    public void initpopnum() {
        Util.readActData("/data/popnum.data");
        this.popnumTable = Util.actTypes;
        Util.clearActdata();
        this.popnumImages = new TImage[2];
        for (int i = 0; i < this.popnumImages.length; i++) {
            this.popnumImages[i] = ImageManager.createImage(new StringBuffer().append("/ui/popnum").append(i).append(".png").toString());
        }
        Util.readActData("/data/state.data");
        this.stateTable = Util.actTypes;
        this.stateModules = Util.actIndex;
        this.stateAnims = Util.actParams;
        Util.readActData("/data/batternum.data");
        this.batternumTable = Util.actTypes;
        this.batternumModules = Util.actIndex;
        this.batternumAnims = Util.actParams;
        Util.clearActdata();
        this.stateImages = new TImage[1];
        this.stateImages[0] = ImageManager.createImage("/role/state.png");
        this.batternumImages = new TImage[1];
        this.batternumImages[0] = ImageManager.createImage("/ui/batternum.png");
    }

    public void initface() {
        Util.readActData("/data/face.data");
        this.faceTable = Util.actTypes;
        this.faceModules = Util.actIndex;
        this.faceAnims = Util.actParams;
        Util.clearActdata();
        this.faceImages = new TImage[1];
        this.faceImages[0] = ImageManager.createImage("/ui/face.png");
    }

    /**
     * Loads the item icon tables (four arrays) with seven icon images, then the mission icon set.
     */
    public void initItem() {
        Util.readActData("/data/itemicon.data");
        this.itemTable = Util.actTypes;
        this.itemModules = Util.actEffects;
        this.itemAnims = Util.actIndex;
        this.itemExtra = Util.actParams;
        Util.clearActdata();
        this.itemImages = new TImage[7];
        for (int i = 0; i < this.itemImages.length; i++) {
            this.itemImages[i] = ImageManager.createImage(new StringBuffer().append("/role/icon").append(i).append(".png").toString());
        }
        Util.readActData("/data/missionicon.data");
        this.missionTable = Util.actTypes;
        this.missionModules = Util.actIndex;
        Util.clearActdata();
        this.missionImages = new TImage[1];
        this.missionImages[0] = ImageManager.createImage("/ui/missionicon.png");
    }

    /**
     * Loads both door kinds, each from its own data file, with images named from doorImageIds.
     */
    public void initDoorImage() {
        this.doorImages = new TImage[2][];
        this.doorTables = new short[2][];
        this.doorModules = new short[2][][];
        this.doorAnims = new short[2][][];
        this.doorExtra = new short[2][][];
        this.doorExtraTwo = new short[2][][];
        for (int i = 0; i < 2; i++) {
            Util.readActData(new StringBuffer().append("/data/door").append(i).append(".data").toString());
            this.doorTables[i] = Util.actTypes;
            this.doorModules[i] = Util.actCounters;
            this.doorAnims[i] = Util.actEffects;
            this.doorExtra[i] = Util.actIndex;
            this.doorExtraTwo[i] = Util.actParams;
            Util.clearActdata();
            this.doorImages[i] = new TImage[this.doorImageIds[i].length];
            for (int j = 0; j < this.doorImages[i].length; j++) {
                this.doorImages[i][j] = ImageManager.createImage(new StringBuffer().append("/role/").append(this.doorImageIds[i][j]).append(".png").toString());
            }
        }
    }

    public void initChestImage() {
        Util.readActData("/data/chest.data");
        this.chestTable = Util.actTypes;
        this.chestModules = Util.actCounters;
        this.chestAnims = Util.actEffects;
        this.chestExtra = Util.actIndex;
        this.chestExtraTwo = Util.actParams;
        Util.clearActdata();
        this.chestImages = new TImage[1];
        this.chestImages[0] = ImageManager.createImage("/role/chest.png");
    }

    /**
     * Loads the 12 px bitmap font, then the two sorted code tables and counts from its index file.
     */
    public void initziku() {
        this.hzkFontData = Util.readHZK("/data/hzk12.data");
        Util.initFonts("/data/hzk12index.data", 12);
        this.ascii12Codes = Util.fontData;
        this.wide12Codes = Util.fontIndex;
        this.fontStartA = Util.fontSize;
        this.fontStartB = Util.fontGlyphBytes;
        Util.clearEventdata();
    }

    /** 找汉字或数字的索引 */
    private static int findCharIndex(char key, int[] values) {
        // Binary search over a sorted table. It returns the index of key, or −1 if key is absent.
        // An empty table gives −1 at once, because mid starts at −1.
        int low = 0;
        int high = values.length - 1;
        int mid = (high + 0) >> 1;
        while (mid >= 0 && values[mid] != key && low < high) {
            if (key < values[mid]) {
                high = mid - 1;
            } else if (key > values[mid]) {
                low = mid + 1;
            }
            mid = (low + high) >> 1;
        }
        return mid < 0 || values[mid] != key ? -1 : mid;
    }

    /**
     * Expands one glyph into a 6×12 or 12×12 ARGB buffer using colour steps per row, then draws it
     * at (x, y) top-left. charIdx is the index from findCharIndex in the narrow or wide table.
     */
    private void drawGlyphRow(byte[] fontData, int charIdx, int height, int x, int y, int isWide, int color) {
        int dataOffset;
        int bytesPerRow;
        int[] targetArray;
        int colSpan;
        if (isWide == 0) {
            dataOffset = charIdx * 12;
            bytesPerRow = 1;
            targetArray = this.hzkRowBuffer;
            colSpan = 6;
        } else {
            // Wide glyphs follow all narrow ones. Example: with 100 narrow codes, wide glyph 3
            // starts at byte 1200 + 72 = 1272.
            dataOffset = (this.ascii12Codes.length * 12) + (charIdx * 24);
            bytesPerRow = 2;
            targetArray = this.hzkRowBufferWide;
            colSpan = 12;
        }
        for (int rowCounter = 0; rowCounter < 12; rowCounter++) {
            // color supplies the alpha, normally 0xFF000000, and the row's gradient step supplies
            // the RGB.
            int rowColor = color | this.colorSteps[rowCounter];
            int colCounter = 0;
            for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                // The stored byte plus 128 gives the row's bit pattern, 0 to 255, with the
                // leftmost pixel in the highest bit.
                char currentByte = (char) (fontData[dataOffset + rowCounter * bytesPerRow + byteIdx] + 128);
                for (int bitIdx = 0; bitIdx < 8; bitIdx++) {
                    int idx = (byteIdx << 3) + bitIdx + rowCounter * colSpan;
                    // Narrow glyphs use only the first 6 of the byte's 8 bits.
                    if (colCounter >= colSpan) {
                        break;
                    }
                    if ((currentByte & 128 >> bitIdx) != 0) {
                        targetArray[idx] = rowColor;
                    } else {
                        targetArray[idx] = 0;
                    }
                    colCounter++;
                }
            }
        }
        // An RGB image is blended, translated and clipped on every MIDP host; MicroEmulator 2.0.4's
        // drawRGB does none of these and throws at the screen edge (README, host limits).
        this.graphics.drawImage(Image.createRGBImage(targetArray, colSpan, 12, true), x, y, LT);
    }

    /**
     * The same expansion as drawGlyphRow, but set pixels are plain white with the alpha from
     * color. Four offset copies of it form the white outline in drawStringArryVertical.
     */
    private void drawGlyphRowColor(byte[] fontData, int charIdx, int height, int x, int y, int isWide, int color, int outlineColor) {
        int dataOffset;
        int bytesPerRow;
        int[] targetArray;
        int colSpan;
        if (isWide == 0) {
            dataOffset = charIdx * 12;
            bytesPerRow = 1;
            targetArray = this.hzkRowBuffer;
            colSpan = 6;
        } else {
            dataOffset = (this.ascii12Codes.length * 12) + (charIdx * 24);
            bytesPerRow = 2;
            targetArray = this.hzkRowBufferWide;
            colSpan = 12;
        }
        for (int rowCounter = 0; rowCounter < 12; rowCounter++) {
            int rowColor = color | 0xffffff;
            int colCounter = 0;
            for (int byteIdx = 0; byteIdx < bytesPerRow; byteIdx++) {
                char currentByte = (char) (fontData[dataOffset + rowCounter * bytesPerRow + byteIdx] + 128);
                for (int bitIdx = 0; bitIdx < 8; bitIdx++) {
                    int idx = (byteIdx << 3) + bitIdx + rowCounter * colSpan;
                    if (colCounter >= colSpan) {
                        break;
                    }
                    if ((currentByte & 128 >> bitIdx) != 0) {
                        targetArray[idx] = rowColor;
                    } else {
                        targetArray[idx] = 0;
                    }
                    colCounter++;
                }
            }
        }
        // An RGB image is blended, translated and clipped on every MIDP host; MicroEmulator 2.0.4's
        // drawRGB does none of these and throws at the screen edge (README, host limits).
        this.graphics.drawImage(Image.createRGBImage(targetArray, colSpan, 12, true), x, y, LT);
    }

    /**
     * Builds a w × h ARGB array that is opaque black except for a 2r × 2r disc at (x, y). The disc
     * is transparent near its edge and grows more opaque in 20 bands of squared distance toward
     * the centre, where alpha is used.
     */
    public int[] getCircleAry(int radius, int alpha, int x, int y, int w, int h, int color) {
        int[] result = new int[w * h];
        int[] circle = new int[(radius * 4) * radius];
        for (int i = 0; i < (radius * 4) * radius; i++) {
            int offsetY = i / (radius * 2);
            int offsetX = i % (radius * 2);
            int distSq = (radius - offsetY) * (radius - offsetY) + (radius - offsetX) * (radius - offsetX);
            // Example with r = 10: squared distance over 100 is outside (opaque black), 96 to 100
            // gets alpha 0xF2, and 5 or less gets alpha.
            if (distSq > radius * radius) {
                circle[i] = -16777216;
            } else if (distSq > ((radius * radius) * 19) / 20) {
                circle[i] = 0xf2000000 | color;
            } else if (distSq > ((radius * radius) * 18) / 20) {
                circle[i] = 0xe5000000 | color;
            } else if (distSq > ((radius * radius) * 17) / 20) {
                circle[i] = 0xd8000000 | color;
            } else if (distSq > ((radius * radius) * 16) / 20) {
                circle[i] = 0xcc000000 | color;
            } else if (distSq > ((radius * radius) * 15) / 20) {
                circle[i] = 0xbf000000 | color;
            } else if (distSq > ((radius * radius) * 14) / 20) {
                circle[i] = 0xb2000000 | color;
            } else if (distSq > ((radius * radius) * 13) / 20) {
                circle[i] = 0xa5000000 | color;
            } else if (distSq > ((radius * radius) * 12) / 20) {
                circle[i] = 0x99000000 | color;
            } else if (distSq > ((radius * radius) * 11) / 20) {
                circle[i] = 0x8c000000 | color;
            } else if (distSq > ((radius * radius) * 10) / 20) {
                circle[i] = 0x7f000000 | color;
            } else if (distSq > ((radius * radius) * 9) / 20) {
                circle[i] = 0x72000000 | color;
            } else if (distSq > ((radius * radius) * 8) / 20) {
                circle[i] = 0x66000000 | color;
            } else if (distSq > ((radius * radius) * 7) / 20) {
                circle[i] = 0x59000000 | color;
            } else if (distSq > ((radius * radius) * 6) / 20) {
                circle[i] = 0x4c000000 | color;
            } else if (distSq > ((radius * radius) * 5) / 20) {
                circle[i] = 0x3f000000 | color;
            } else if (distSq > ((radius * radius) * 4) / 20) {
                circle[i] = 0x33000000 | color;
            } else if (distSq > ((radius * radius) * 3) / 20) {
                circle[i] = 0x26000000 | color;
            } else if (distSq > ((radius * radius) * 2) / 20) {
                circle[i] = 0x19000000 | color;
            } else if (distSq > (radius * radius) / 20) {
                circle[i] = 0xc000000 | color;
            } else {
                circle[i] = (alpha << 24) | color;
            }
        }
        for (int i = 0; i < result.length; i++) {
            result[i] = -16777216;
        }
        int circleIdx = 0;
        try {
            // The copy walks columns first, so the disc lands transposed. A disc is symmetric, so
            // the result is the same. Writing past the array is caught and leaves a partial disc.
            for (int rx = x; rx < x + (radius << 1); rx++) {
                for (int ry = y; ry < y + (radius << 1); ry++) {
                    if (result[rx + ry * w] != circle[circleIdx]) {
                        result[rx + ry * w] = circle[circleIdx];
                    }
                    circleIdx++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills 14 colour steps from originalColor (step 0) to targetColor (step 13), interpolating
     * each channel separately.
     */
    public void setColor(int targetColor, int originalColor) {
        for (int i = 0; i < this.colorSteps.length; i++) {
            // '+' binds tighter than '&', so each channel is masked after the offset is added.
            int r = i * ((targetColor & 16711680) - (originalColor & 16711680)) / 13 + originalColor & 16711680;
            int g = i * ((targetColor & 65280) - (originalColor & 65280)) / 13 + originalColor & 65280;
            int b = i * ((targetColor & 255) - (originalColor & 255)) / 13 + originalColor & 255;
            this.colorSteps[i] = r | g | b;
        }
    }

    // ===== 绘制字符串 =====
    /** $+数字 文字加颜色 */
    public String[] formatword(String text, int maxWidth, int mode) {
        Vector lineVector = new Vector();
        int startIdx = 0;
        int currentCharWidth = 0;
        char fontColor = '0';
        for (int i = 0; startIdx < text.length(); i++) {
            if (i <= text.length() - 1) {
                char curChar = text.charAt(i);
                if (curChar == '|') {
                    String line = text.substring(startIdx, i);
                    addString(lineVector, line, fontColor, mode);
                    int j = line.lastIndexOf('$');
                    if (j >= 0) {
                        // The last code in the finished line becomes the colour prefixed to the
                        // next line.
                        fontColor = line.charAt(j + 1);
                    }
                    startIdx = i + 1;
                    currentCharWidth = 0;
                } else if (curChar == '$') {
                    // Skips the code's digit, so it adds no width.
                    i++;
                } else {
                    if (curChar < 128) {
                        currentCharWidth += 6;
                    } else {
                        currentCharWidth += 12;
                    }
                    // Example at 220 px: 18 wide characters fill 216 px. The 19th reaches 228, so
                    // the line breaks before it.
                    if (currentCharWidth > maxWidth) {
                        String line = text.substring(startIdx, i);
                        addString(lineVector, line, fontColor, mode);
                        int j = line.lastIndexOf('$');
                        if (j >= 0) {
                            fontColor = line.charAt(j + 1);
                        }
                        startIdx = i;
                        // Steps back so the character that overflowed is measured again at the
                        // start of the new line.
                        i--;
                        currentCharWidth = 0;
                    }
                }
            } else {
                // The remaining text after the last break becomes the final line.
                String line = text.substring(startIdx);
                addString(lineVector, line, fontColor, mode);
                int j = line.lastIndexOf('$');
                if (j >= 0) {
                    line.charAt(j + 1);
                }
                break;
            }
        }
        String[] lines = new String[lineVector.size()];
        for (int i = 0; i < lineVector.size(); i++) {
            lines[i] = (String) lineVector.elementAt(i);
        }
        return lines;
    }

    private static void addString(Vector v, String str, char colorCode, int mode) {
        // Mode 0 prefixes "$" plus the current code. Lines already starting with a code keep their
        // own.
        if (mode == 0 && str.charAt(0) != '$') {
            StringBuffer sb;
            (sb = new StringBuffer("$")).append(colorCode);
            sb.append(str);
            str = sb.toString();
        }
        v.addElement(str);
    }

    public void drawString(String str, int x, int y, int anchor, int color) {
        // Passing the same colour twice gives a flat colour with no vertical gradient.
        drawString(str, x, y, anchor, color, color);
    }

    /**
     * Anchor bit 0x1 centres, 0x8 right-aligns and 0x20 lifts the text by the 12 px glyph height;
     * otherwise text is top-left. topColor is the top-row colour, shading toward color lower
     * down. Characters missing from the font are skipped and add no advance.
     */
    public void drawString(String str, int x, int y, int anchor, int color, int topColor) {
        if ((anchor & 0x1) != 0) {
            x -= getStringWidth(str) >> 1;
        }
        if ((anchor & 0x8) != 0) {
            x -= getStringWidth(str);
        }
        if ((anchor & 0x20) != 0) {
            y -= 12;
        }
        setColor(color, topColor);
        int penX = x;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < 128) {
                int index = findCharIndex(ch, this.ascii12Codes);
                if (index != -1) {
                    drawGlyphRow(this.hzkFontData, index, 12, penX, y, 0, -16777216);
                    penX += 6;
                }
            } else {
                int index = findCharIndex(ch, this.wide12Codes);
                if (index != -1) {
                    drawGlyphRow(this.hzkFontData, index, 12, penX, y, 1, -16777216);
                    penX += 12;
                }
            }
        }
    }

    /**
     * Same placement as the plain form, with the gradient taken from palette entry pos (row 0 as
     * target, row 1 as top).
     */
    public void drawString(String str, int x, int y, int anchor, int[][] colorAry, int pos) {
        if ((anchor & 0x1) != 0) {
            x -= getStringWidth(str) >> 1;
        }
        if ((anchor & 0x8) != 0) {
            x -= getStringWidth(str);
        }
        if ((anchor & 0x20) != 0) {
            y -= 12;
        }
        setColor(colorAry[0][pos], colorAry[1][pos]);
        int penX = x;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch < 128) {
                int index = findCharIndex(ch, this.ascii12Codes);
                if (index != -1) {
                    drawGlyphRow(this.hzkFontData, index, 12, penX, y, 0, -16777216);
                    penX += 6;
                }
            } else {
                int index = findCharIndex(ch, this.wide12Codes);
                if (index != -1) {
                    drawGlyphRow(this.hzkFontData, index, 12, penX, y, 1, -16777216);
                    penX += 12;
                }
            }
        }
    }

    /**
     * Draws glyphs until total reaches max (−1 for no limit), switching colour at each "$d", and
     * returns the updated total. Callers pass the total on to reveal text across several lines.
     * Only drawn characters are counted.
     */
    public int drawString(String str, int x, int y, int anchor, int[][] colorAry, int total, int max, int color) {
        if ((anchor & 0x1) != 0) {
            x -= getStringWidth(str) >> 1;
        }
        if ((anchor & 0x8) != 0) {
            x -= getStringWidth(str);
        }
        if ((anchor & 0x20) != 0) {
            y -= 12;
        }
        int penX = x;
        for (int i = 0; i < str.length() && (max == -1 || total < max); i++) {
            char ch = str.charAt(i);
            if (ch == '$') {
                // The character after '$' must be a digit 0 to 9, used as the palette column.
                int paletteIdx = Integer.parseInt(new StringBuffer().append(str.charAt(++i)).append("").toString());
                setColor(colorAry[0][paletteIdx], colorAry[1][paletteIdx]);
            } else {
                if (ch < 128) {
                    int index = findCharIndex(ch, this.ascii12Codes);
                    if (index != -1) {
                        drawGlyphRow(this.hzkFontData, index, 12, penX, y, 0, color);
                        penX += 6;
                    }
                } else {
                    int index = findCharIndex(ch, this.wide12Codes);
                    if (index != -1) {
                        drawGlyphRow(this.hzkFontData, index, 12, penX, y, 1, color);
                        penX += 12;
                    }
                }
                total++;
            }
        }
        return total;
    }

    /**
     * Draws up to maxLines lines, 14 px apart, starting at startLine. Indexes outside the array
     * are skipped, so scrolling past either end leaves gaps instead of failing.
     */
    public void drawStringArry(String[] lines, int x, int y, int anchor, int startLine, int maxLines, int baseColor, int[][] colorAry) {
        setColor(baseColor, baseColor);
        for (int i = 0; i < maxLines; i++) {
            int idx;
            if ((idx = i + startLine) >= 0 && idx < lines.length) {
                drawString(lines[idx], x, y + i * 14, anchor, colorAry, 0, -1, -16777216);
            }
        }
    }

    /**
     * Shares one running character count across lines, so maxSpace characters are shown in total,
     * in line order.
     */
    public void drawStringArryLimited(String[] lines, int x, int y, int anchor, int startLine, int maxLines, int baseColor, int maxSpace, int[][] colorAry) {
        int total = 0;
        int i = 0;
        while (i < maxLines) {
            int idx;
            if ((idx = i + startLine) >= 0 && idx < lines.length) {
                total = drawString(lines[idx], x, y + i * 14, anchor, colorAry, total, maxSpace, -16777216);
            }
            i++;
        }
    }

    /**
     * Only the last visible row gets the given alpha colour. The other rows draw opaque.
     */
    public void drawStringArryLastColor(String[] lines, int x, int y, int anchor, int startLine, int maxLines, int baseColor, int[][] colorAry, int color) {
        setColor(baseColor, baseColor);
        for (int i = 0; i < maxLines; i++) {
            int idx;
            if ((idx = i + startLine) >= 0 && idx < lines.length) {
                String line = lines[idx];
                int offY = y + i * 14;
                int lineColor = -16777216;
                if (i == maxLines - 1) {
                    lineColor = color;
                }
                drawString(line, x, offY, anchor, colorAry, 0, -1, lineColor);
            }
        }
    }

    /**
     * Lays lines out as vertical columns, the first line at x and each next one 14 px to the left,
     * with characters 14 px apart downward. Each glyph gets a white outline from four 1 px offset
     * copies.
     */
    public void drawStringArryVertical(String[] lines, int x, int y, int anchor, int startLine, int maxLines, int baseColor, int[][] colorAry, int color) {
        int topY = y;
        int j = 0;
        while (j < maxLines) {
            int idx;
            if ((idx = j + startLine) >= 0 && idx < lines.length) {
                String line = lines[idx];
                int lineX = x - j * 14;
                y = topY;
                int lineColor = -16777216;
                if (j == maxLines - 1) {
                    lineColor = color;
                }
                int charPos = 0;
                while (charPos < line.length()) {
                    char ch;
                    if ((ch = line.charAt(charPos)) == '$') {
                        int paletteIdx = Integer.parseInt(new StringBuffer().append(line.charAt(++charPos)).append("").toString());
                        setColor(colorAry[0][paletteIdx], colorAry[1][paletteIdx]);
                    } else {
                        if (ch < 128) {
                            int index = findCharIndex(ch, this.ascii12Codes);
                            if (index != -1) {
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX, y - 1, 0, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX, y + 1, 0, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX - 1, y, 0, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX + 1, y, 0, lineColor, 0xffffff);
                                drawGlyphRow(this.hzkFontData, index, 12, lineX, y, 0, lineColor);
                            }
                        } else {
                            int index = findCharIndex(ch, this.wide12Codes);
                            if (index != -1) {
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX, y - 1, 1, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX, y + 1, 1, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX - 1, y, 1, lineColor, 0xffffff);
                                drawGlyphRowColor(this.hzkFontData, index, 12, lineX + 1, y, 1, lineColor, 0xffffff);
                                drawGlyphRow(this.hzkFontData, index, 12, lineX, y, 1, lineColor);
                            }
                        }
                        y += 14;
                    }
                    charPos++;
                }
            }
            j++;
        }
    }

    /**
     * The pixel width used for anchoring, skipping "$d" codes. Example: "$8ab" is 12 px.
     */
    public int getStringWidth(String text) {
        char ch;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if ((ch = text.charAt(i)) == '$') {
                i++;
            } else if (ch < 128) {
                width += 6;
            } else {
                width += 12;
            }
        }
        return width;
    }

    /**
     * Counts visible characters, skipping "$d" codes. Example: "$8ab" counts 2.
     */
    public int getStringLength(String text) {
        int length = 0;
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '$') {
                i++;
            } else {
                length++;
            }
            i++;
        }
        return length;
    }

    public void drawcolorstring(String text, int x, int y, int anchor, int color, int outlineColor) {
        // Four copies offset by 1 px in outlineColor form an outline before the main text.
        drawString(text, x, y - 1, anchor, outlineColor);
        drawString(text, x, y + 1, anchor, outlineColor);
        drawString(text, x - 1, y, anchor, outlineColor);
        drawString(text, x + 1, y, anchor, outlineColor);
        drawString(text, x, y, anchor, color);
    }

    /**
     * Any exception from platformRequest is ignored, so a failed request leaves the game
     * unchanged.
     */
    public void down(String URL) {
        try {
            this.midlet.platformRequest(URL);
        } catch (Exception e) {
        }
    }

    /**
     * Packs the request's two strings, four channel and term fields, two free-code strings and the
     * QQ string into a nine-entry array, in that order.
     */
    public String[] getmQQSms(int smsIndex) {
        String[] qqArr = new String[9];
        String[] strArray = this.mQQSms.requestSMS(smsIndex);
        qqArr[0] = strArray[0];
        qqArr[1] = strArray[1];
        qqArr[2] = this.mQQSms.getChannelFirst();
        qqArr[3] = this.mQQSms.getChannelSecond();
        qqArr[4] = this.mQQSms.getInterChannel();
        qqArr[5] = this.mQQSms.getTerm();
        strArray = this.mQQSms.getFreeCode();
        qqArr[6] = strArray[0];
        qqArr[7] = strArray[1];
        qqArr[8] = this.mQQSms.getQQ();
        return qqArr;
    }

    /**
     * Creates the shared client once, using the screen size and soft-key codes −6 and −7. Later
     * calls return the same client.
     */
    public MBoxClient initQQForum() {
        if (mBox == null) {
            mBox = new MBoxClient(this.midlet, Display.getDisplay(this.midlet), this, this, WIDTH, HEIGHT, -6, -7, this.mboxParamB, this.mboxParamA, "");
        }
        return mBox;
    }

    /**
     * Callback from the client. Code 0 means success and −1 failure; other codes are ignored.
     */
    public void notify(int value, ResponseInfo respInfo) {
        int respCode;
        if ((respCode = respInfo.getCode()) == 0) {
            netSuccess(respInfo.getMessage(), value);
        } else if (respCode == -1) {
            netFail(value);
        }
    }

    /**
     * Request 3 shows the returned text in a scroll box on the QQ screen (state 1). Request 9
     * stores the ranking list.
     */
    public void netSuccess(String message, int requestId) {
        if (requestId == 3) {
            this.netMessage = message;
            this.gameLogic.scroll.setscroll(this.netMessage, 20, 80, 20, 80, 200, 150, -2, 1, 20);
            this.gameState = GAMESTATE_QQ;
            this.qq.state = 1;
        } else if (requestId == 9) {
            this.playerInfo = mBox.getPlayersInfo();
        }
    }

    /**
     * Request 3 shows the QQ failure screen (state 2). Request 9 returns to the main menu page.
     */
    public void netFail(int requestId) {
        if (requestId == 3) {
            this.gameState = GAMESTATE_QQ;
            this.qq.state = 2;
        } else if (requestId == 9) {
            this.gameState = GAMESTATE_MENU;
            this.menu.state = 0;
        }
    }

    /**
     * Scrolls a 20 px banner 4 px left per frame from the right edge until the text has fully left
     * the screen. Example: 300 px text ends once x drops below −300.
     */
    public void drawmoveword(int y) {
        if (this.moveWord != null) {
            fillRect(4013373, 0, y, WIDTH, 20);
            drawString(this.moveWord, this.moveWordX, y + 4, LT, 0xffffff);
            this.moveWordX -= 4;
            if (this.moveWordX < -this.moveWordWidth) {
                this.moveWord = null;
            }
        }
    }

    /**
     * Draws the ranking list with the standard font, one 15 px row per entry. It needs playerInfo
     * to be non-null.
     */
    public void drawpaihang() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, WIDTH, HEIGHT);
        this.graphics.setColor(16777215);
        this.graphics.drawString("积分榜单", 120, 5, HT);
        int len = this.playerInfo.length;
        this.graphics.drawString("排名", 10, 25, LT);
        this.graphics.drawString("积分", 50, 25, LT);
        this.graphics.drawString("QQ昵称", 100, 25, LT);
        for (int i = 0; i < len; i++) {
            this.graphics.drawString(new StringBuffer().append("").append(i + 1).toString(), 10, 45 + i * 15, LT);
            this.graphics.drawString(new StringBuffer().append("").append(this.playerInfo[i].score).toString(), 50, 45 + i * 15, LT);
            this.graphics.drawString(this.playerInfo[i].nickName, 100, 45 + i * 15, LT);
        }
        this.graphics.drawString("0键刷新排行", 120, 315, HB);
        this.graphics.drawString("QQ社区", 5, 315, LB);
        this.graphics.drawString("返回", 235, 315, RB);
    }

    /**
     * OK opens the client's forum page (1, 10), Cancel returns to the main menu page, and 0
     * requests ranking page pageIndex of size pageSize. Keys are cleared afterwards so one press
     * acts once.
     */
    public void paihangKeyproess() {
        if (Control.IsKeyDown(KeyOK)) {
            initQQForum();
            try {
                mBox.startMBox(1, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Control.IsKeyDown(KeyCancel)) {
            this.gameState = GAMESTATE_MENU;
            this.menu.state = 0;
        } else if (Control.IsKeyDown(GAME_KEY_0)) {
            mBox.requestPlayerInfo(this.pageIndex, this.pageSize, 0);
        }
        Control.keyReleased();
    }

    public void returnKey() {
        if (Control.IsKeyDown(KeyCancel)) {
            this.gameState = GAMESTATE_MENU;
            this.menu.state = 0;
        }
    }

    public void drawlianwang() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, WIDTH, HEIGHT);
        this.graphics.setColor(16777215);
        this.graphics.drawString("数据获取中......", 120, 160, HT);
    }

    public void drawlianwangFailed() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, WIDTH, HEIGHT);
        this.graphics.setColor(16777215);
        this.graphics.drawString("数据获取失败", 120, 160, HT);
        this.graphics.drawString("返回", WIDTH, HEIGHT, RB);
    }

    /**
     * Starts the scrolling banner at the right edge, measured with the bitmap font.
     */
    public void setMoveWord(String str) {
        this.moveWord = str;
        this.moveWordWidth = getStringWidth(this.moveWord);
        this.moveWordX = WIDTH;
    }

    /**
     * Adds 100 points and keeps the score between 0 and 3100, then announces the new total.
     * Example: 3050 becomes 3150, which is clamped to 3100.
     */
    public void addjifen() {
        this.score += 100;
        this.score = this.score < 0 ? 0 : this.score;
        this.score = this.score > 3100 ? 3100 : this.score;
        setMoveWord(new StringBuffer().append("恭喜您获得了新的积分，现在总积分为：").append(this.score).append("分，请进入系统菜单，选择积分上传参与积分排行吧！").toString());
    }
}
