package src;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.util.jar.Manifest;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test support: one run of the game as the emulator runs it. {@link #start} loads
 * {@code src.GameMidlet} through a new MIDlet class loader (see {@link Emu}) with the properties
 * of the shipped game.jad, and builds it: its constructor makes the canvas, shows it and starts
 * the game's own loop thread (80 ms a frame). Keys go in through the MIDlet's display, as the
 * emulator's keyboard sends them, and the test reads the game's state by reflection.
 */
public final class GameRun {

    /** Key codes of the emulator's 240x320 device (host.md section 2.4). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public final Object midlet;
    public final Object canvas;

    private GameRun(Object midlet) throws Exception {
        this.midlet = midlet;
        this.canvas = Emu.get(midlet, "gameCanvas");
    }

    /** Builds the MIDlet (the emulator set up by {@link Emu#setUp}) with the app properties of game.jad. */
    public static GameRun start() throws Exception {
        Manifest jad = (Manifest) Emu.get(Emu.emulator, "jad");
        jad.clear();
        InputStream in = new FileInputStream(new File(System.getProperty("basedir", "."), "game.jad"));
        try {
            jad.read(in);
        } finally {
            in.close();
        }
        Class<?> c = Emu.load(Emu.newLoader(), "src.GameMidlet");
        MIDlet midlet = (MIDlet) c.getConstructor().newInstance();
        // the emulator's display paints and sends keys to the current MIDlet; an ended run's
        // MIDlet hands over to the launcher, so each run makes itself the current one
        MIDletBridge.setCurrentMIDlet(midlet);
        return new GameRun(midlet);
    }

    /** Starts the game and answers its music question (yes: left soft key, no: right), up to the main menu. */
    public static GameRun toMenu(boolean music) throws Exception {
        GameRun game = start();
        game.waitFor(9);
        game.key(music ? SOFT_LEFT : SOFT_RIGHT);
        game.waitFor(1);
        game.until(() -> game.menuState() == 5, 5000);
        game.key(UP);  // any key ends the splash; up does nothing on the menu
        game.until(() -> game.menuState() == 0, 2000);
        return game;
    }

    public int gameState() {
        return ((Number) field(canvas, "gameState")).intValue();
    }

    public Object menu() {
        return field(canvas, "menu");
    }

    public int menuState() {
        return ((Number) field(menu(), "state")).intValue();
    }

    /** Id of the highlighted main-menu entry (Menu.menuItemIds[selectedIndex]). */
    public int menuEntry() {
        byte[] ids = (byte[]) field(menu(), "menuItemIds");
        return ids[((Number) field(menu(), "selectedIndex")).intValue()];
    }

    /** On the main menu, moves (the shorter way round) to the entry with this id and selects it. */
    public void select(int id) throws Exception {
        byte[] ids = (byte[]) field(menu(), "menuItemIds");
        int target = 0;
        while (target < ids.length - 1 && ids[target] != id) {
            target++;
        }
        int right = (target - ((Number) field(menu(), "selectedIndex")).intValue() + ids.length) % ids.length;
        for (int i = 0; i < ids.length && menuEntry() != id; i++) {
            key(right <= ids.length / 2 ? RIGHT : LEFT);
        }
        if (menuEntry() != id) {
            throw new AssertionError("no menu entry " + id);
        }
        key(FIRE);
    }

    public int frame() {
        return ((Number) field(canvas, "frameCounter")).intValue();
    }

    /** Presses and releases a key, then lets the loop take it (two frames). */
    public void key(int code) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        frames(2);
    }

    public void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Waits until the loop has run n more frames (or the MIDlet has ended). */
    public void frames(int n) throws Exception {
        final int end = frame() + n;
        until(() -> frame() >= end || destroyed(), 80L * n + 2000);
    }

    /** Waits until the game is in the given state (GameCanvas.gameState). */
    public void waitFor(final int state) throws Exception {
        until(() -> gameState() == state, 10000);
    }

    public void until(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in game state " + gameState() + ", frame " + frame());
            }
            Thread.sleep(10);
        }
    }

    /** True once the MIDlet has told the platform it has ended (MIDlet.notifyDestroyed). */
    public boolean destroyed() {
        return (Boolean) field(midlet, "destroyed");
    }

    /** Ends the game's loop the way quitting does, and waits until the MIDlet has ended. */
    public void stop() throws Exception {
        if (!destroyed()) {
            Emu.set(canvas, "running", false);
            until(() -> destroyed(), 2000);
        }
    }

    public static Object field(Object target, String name) {
        try {
            return Emu.get(target, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
