package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.util.jar.Manifest;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test support: one run of the game as the emulator runs it. {@link #start} loads
 * {@code src.GameMidlet} through a new MIDlet class loader (see {@link Emu}) with the properties
 * of the shipped game.jad, and builds it: its constructor makes the canvas, shows it and starts
 * the game's own loop thread (GameCanvas.run).
 *
 * The loop is held at Emu's frame gate: it runs its frames on its own thread, one at a time when
 * the test steps it ({@link #step}, {@link #frames}, {@link #until}), and without its 80 ms wait
 * between frames. So the test reads and changes the game only between frames, and no wait depends
 * on the speed of the machine: every wait counts frames. Keys go to the canvas's keyPressed and
 * keyReleased between frames, a frame apart, as from the device's keyboard.
 */
public final class GameRun {

    /** Key codes of the emulator's 240x320 device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            KEY0 = 48, STAR = 42, POUND = 35;

    /** Frames a wait gives its condition by default: two minutes of game time. */
    public static final int PATIENCE = 1500;

    /**
     * The one run not yet stopped. start() ends it first, so only one game loop at a time waits at
     * the gate.
     */
    private static GameRun current;

    public final Object midlet;
    public final Object canvas;
    /** The MIDlet class loader holding this run's game classes (and their statics). */
    public final ClassLoader loader;
    /** The game's loop thread (GameCanvas.run). */
    private Thread loop;

    /**
     * The canvas is read only after the MIDlet's constructor has made it, so this runs after
     * construction.
     */
    private GameRun(Object midlet) {
        this.midlet = midlet;
        this.canvas = field(midlet, "gameCanvas");
        this.loader = midlet.getClass().getClassLoader();
    }

    /**
     * Builds the MIDlet (the emulator set up by {@link Emu#setUp}) with the app properties of
     * game.jad; returns once its loop has run its first frame on screen and waits at the gate.
     */
    public static GameRun start() throws Exception {
        // A run an earlier test left open is ended first, so that its loop cannot run beside the
        // new one.
        if (current != null) {
            current.stop();
        }
        Manifest jad = (Manifest) Emu.get(Emu.emulator, "jad");
        // The emulator keeps one jad manifest, and Manifest.read adds to what it already holds.
        // Clearing it keeps an earlier run's entries out.
        jad.clear();
        // Read from the basedir property when it is set, else from the working directory.
        InputStream in = new FileInputStream(new File(System.getProperty("basedir", "."), "game.jad"));
        try {
            jad.read(in);
        } finally {
            in.close();
        }
        // A new loader for each run, so the game's static fields start fresh and nothing carries
        // over from an earlier run.
        Class<?> c = Emu.load(Emu.newLoader(), "src.GameMidlet");
        // The gate is closed before the constructor starts the loop thread. Otherwise the first
        // frames would run free.
        Emu.hold();
        // a MIDlet joins the MIDlet context of the thread that builds it: a new one for each run,
        // so that an ended run's context, which the emulator hands to its launcher, is not shared
        MIDletBridge.setThreadMIDletContext(null);
        MIDlet midlet = (MIDlet) c.getConstructor().newInstance();
        // the emulator's display paints and sends keys to the current MIDlet; an ended run's
        // MIDlet hands over to the launcher, so each run makes itself the current one
        MIDletBridge.setCurrentMIDlet(midlet);
        final GameRun game = new GameRun(midlet);
        current = game;
        // Returns early if the MIDlet ends before its first frame reaches the gate.
        Emu.awaitParked(() -> game.destroyed());
        // Kept so that awaitEnd can join the loop thread.
        game.loop = Emu.loopThread;
        return game;
    }

    /** Starts the game and answers its music question (yes: left soft key, no: right), up to the main menu. */
    public static GameRun toMenu(boolean music) throws Exception {
        GameRun game = start();
        game.waitFor(9);
        game.key(music ? SOFT_LEFT : SOFT_RIGHT);
        // Menu state 5 is the splash that follows the music question.
        game.until(() -> game.gameState() == 1 && game.menuState() == 5);
        game.key(UP);  // any key ends the splash; up does nothing on the menu
        game.until(() -> game.menuState() == 0);
        return game;
    }

    /**
     * A new game as a player starts it (music off, the main menu's entry 1), up to the end of
     * loading group 1: the field of map 0 with its opening event about to run.
     */
    public static GameRun newGame() throws Exception {
        GameRun game = toMenu(false);
        game.select(1);
        // Passes the menu (1) and loading screens (5) that the new-game entry starts.
        game.until(() -> game.gameState() != 1 && game.gameState() != 5);
        return game;
    }

    /** A new game standing in the field (state 3) once its opening event is over. */
    public static GameRun inField() throws Exception {
        GameRun game = newGame();
        game.finishEvent();
        return game;
    }

    // ---- the loop

    /** Lets the game's loop run one frame. */
    public void step() throws Exception {
        // False once the MIDlet has ended. A step then runs nothing.
        if (Emu.awaitParked(() -> destroyed())) {
            // running is false after quit or stop(). The loop is then let go rather than held for
            // another frame.
            if (!(Boolean) field(canvas, "running")) {
                // the loop is ending (quit): let it run out as it does, to destroyApp
                Emu.release();
                awaitEnd();
                return;
            }
            // the loop sleeps out what is left of 80 ms since frameStartTime: with a start long
            // past, it goes on at once
            Emu.set(canvas, "frameStartTime", 0L);
            Emu.step(() -> destroyed());
        }
    }

    /** Lets the loop run n frames. */
    public void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            step();
        }
    }

    /** Runs frames until the condition holds, at most {@link #PATIENCE} frames. */
    public void until(BooleanSupplier condition) throws Exception {
        until(condition, PATIENCE);
    }

    /**
     * Runs frames until the condition holds, at most maxFrames frames (when the loop has ended,
     * the condition is given 60 s of wall time, for the threads that still run).
     */
    public void until(BooleanSupplier condition, int maxFrames) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before each frame, so no frame runs when it already holds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (destroyed()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out after the MIDlet ended");
                }
                Thread.sleep(10);
            } else if (i >= maxFrames) {
                throw new AssertionError("no change in " + maxFrames + " frames; game state " + gameState()
                        + ", frame " + frameCounter());
            } else {
                step();
            }
        }
    }

    /** Runs frames until the game is in the given state (GameCanvas.gameState). */
    public void waitFor(final int state) throws Exception {
        until(() -> gameState() == state);
    }

    // ---- keys

    /**
     * Presses a key for one frame and releases it for the next, then waits out a loading screen
     * (state 5) it has started.
     */
    public void key(int code) throws Exception {
        // Press and release each get their own frame, so the game sees the key down in at least
        // one frame.
        hold(code);
        step();
        release(code);
        step();
        // Only waits when the key started a load. Otherwise it returns without a frame.
        until(() -> gameState() != 5);
    }

    public void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Presses a key (no frame runs); it stays down until {@link #release}. */
    public void hold(int code) throws Exception {
        Emu.call(canvas, "keyPressed", code);
    }

    public void release(int code) throws Exception {
        Emu.call(canvas, "keyReleased", code);
    }

    /**
     * Fire (0 for narration, the left soft key for a choice: its first answer) until no event holds the
     * field and it shows (state 3).
     */
    public void finishEvent() throws Exception {
        // At most 200 keys. State 11 takes 0, and a choice (state 7, ui 22) takes its first
        // answer.
        for (int i = 0; i < 200 && (eventRunning() || gameState() != 3); i++) {
            key(gameState() == 11 ? KEY0 : gameState() == 7 && ui() == 22 ? SOFT_LEFT : FIRE);
        }
        assertFalse("an event still runs", eventRunning());
        assertEquals(3, gameState());
    }

    /** Holds the arrow until the map changes to the given one and the new map is on screen. */
    public void walk(int key, final int map) throws Exception {
        hold(key);
        try {
            until(() -> num(mapManager(), "mapId") == map);
        } finally {
            release(key);
        }
        // The map id changes before the switch finishes. This waits out the loading and the fade
        // as well.
        until(() -> gameState() != 5 && !(Boolean) field(canvas, "screenSwitching"));
    }

    /** Stands the leader at a map position and lets two frames run. */
    public void place(int x, int y) throws Exception {
        // The position fields are shorts, so the values go in as Short.
        Emu.set(leader(), "posX", (short) x);
        Emu.set(leader(), "baseY", (short) y);
        frames(2);
    }

    // ---- the game's state

    public int gameState() {
        return num(canvas, "gameState");
    }

    public int frameCounter() {
        return num(canvas, "frameCounter");
    }

    public Object menu() {
        return field(canvas, "menu");
    }

    public int menuState() {
        return num(menu(), "state");
    }

    /** Id of the highlighted main-menu entry (Menu.menuItemIds[selectedIndex]). */
    public int menuEntry() {
        byte[] ids = (byte[]) field(menu(), "menuItemIds");
        return ids[num(menu(), "selectedIndex")];
    }

    /** On the main menu, moves (the shorter way round) to the entry with this id and selects it. */
    public void select(int id) throws Exception {
        byte[] ids = (byte[]) field(menu(), "menuItemIds");
        int target = 0;
        // Stops on the last index when no entry has the id. The loop below then fails to reach it
        // and throws.
        while (target < ids.length - 1 && ids[target] != id) {
            target++;
        }
        // Steps to the right from the current entry. With 9 entries, current 7 and target 1: (1 -
        // 7 + 9) % 9 = 3, which is at most 4, so three RIGHT presses.
        int right = (target - num(menu(), "selectedIndex") + ids.length) % ids.length;
        // At most one full lap of presses.
        for (int i = 0; i < ids.length && menuEntry() != id; i++) {
            key(right <= ids.length / 2 ? RIGHT : LEFT);
        }
        if (menuEntry() != id) {
            throw new AssertionError("no menu entry " + id);
        }
        key(FIRE);
    }

    public Object roleManager() {
        return field(canvas, "roleManager");
    }

    public Object mapManager() {
        return field(canvas, "mapManager");
    }

    public Object gameLogic() {
        return field(canvas, "gameLogic");
    }

    /** GameLogic.pendingState: the field menu screen (ui) shown in state 7. */
    public int ui() {
        return num(gameLogic(), "pendingState");
    }

    public boolean eventRunning() {
        return (Boolean) field(mapManager(), "eventRunning");
    }

    /** Fight slot i's role (0 = the leader). */
    public Object player(int i) {
        return ((Object[]) field(roleManager(), "players"))[i];
    }

    public Object leader() {
        return player(0);
    }

    public Object npc(int i) {
        return ((Object[]) field(roleManager(), "npcs"))[i];
    }

    public Object enemy(int i) {
        return ((Object[]) field(roleManager(), "enemyRoles"))[i];
    }

    /** RoleManager.roleAttributes[i]: hero i's attributes. */
    public Object attr(int i) {
        return ((Object[]) field(roleManager(), "roleAttributes"))[i];
    }

    public short itemCount(int id) {
        return ((short[]) field(gameLogic(), "itemCounts"))[id];
    }

    /** True once the MIDlet has told the platform it has ended (MIDlet.notifyDestroyed). */
    public boolean destroyed() {
        return (Boolean) field(midlet, "destroyed");
    }

    /** Ends the game's loop the way quitting does, and waits until the MIDlet has ended. */
    public void stop() throws Exception {
        // Only the current run is cleared. Stopping an older run leaves the newer one in place.
        if (current == this) {
            current = null;
        }
        if (!destroyed()) {
            // With running false and the gate open, the loop leaves as it does on quit, through
            // destroyApp.
            Emu.set(canvas, "running", false);
            Emu.release();
            awaitEnd();
        }
    }

    /**
     * Waits (at most 60 s of wall time) until the loop has run out, the MIDlet has ended and the
     * emulator has taken the end (on the loop's thread).
     */
    private void awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!destroyed()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not end in 60 s");
            }
            Thread.sleep(10);
        }
        if (loop != null) {
            // The join gets what is left of the same 60 s. At least 1 ms, because join(0) would
            // wait forever.
            loop.join(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    // ---- reflection without checked exceptions (for conditions)

    /** Reads a field (of any access) of an object, or a static one when target is a Class. */
    public static Object field(Object target, String name) {
        // Checked exceptions become AssertionError, so BooleanSupplier lambdas can read fields.
        try {
            return Emu.get(target, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A numeric field as an int. */
    public static int num(Object target, String name) {
        // Works for byte, short and int fields alike. A byte field keeps its sign.
        return ((Number) field(target, name)).intValue();
    }
}
