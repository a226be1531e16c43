package src;

import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test support: MicroEmulator 2.0.4 set up without a window (240x320 resizable device, in-memory
 * record stores), and the game's classes loaded the way the emulator loads them.
 *
 * The game opens its data with {@code new Object().getClass().getResourceAsStream(path)}. On JDK 9+
 * that finds nothing on the class path, because Object lives in java.base. MicroEmulator loads
 * MIDlet classes through its {@link MIDletClassLoader}, which rewrites that call (ASM) into
 * {@code org.microemu.Injected.getResourceAsStream}, and that reads through
 * {@link MIDletResourceLoader#classLoader}. {@link #newLoader} builds such a loader over
 * target/classes and target/test-classes (plus any extra folders), so the game's classes must be
 * reached through it ({@link #load}) and called through method handles ({@link #call}) or read by
 * reflection ({@link #get}). Classes named javax.* still come from the test class path (the real MIDP
 * classes set up here).
 *
 * Frame gate: the device's displays hand out {@link GatedDispatcher}s. While {@link #hold} is on, a
 * game loop that calls serviceRepaints (GameCanvas.run does, once a frame, after its logic and
 * paint) waits there until the test lets it run one more frame ({@link #step}). The loop's own
 * code runs every frame, on its own thread, and never races the test.
 */
public final class Emu {

    public static EmulatorContext context;
    public static Common emulator;
    /** The last URL a MIDlet asked the platform to handle (MIDlet.platformRequest), or null. */
    public static volatile String lastPlatformRequest;

    private Emu() {
    }

    /**
     * Sets up the emulator once per JVM; every call gives fresh record stores and a
     * fresh current MIDlet.
     */
    public static synchronized void setUp() throws Exception {
        if (emulator == null) {
            // This must be set before any AWT class loads, because the J2SE device classes use
            // AWT.
            System.setProperty("java.awt.headless", "true");
            context = new EmulatorContext() {
                final DisplayComponent dc = new NoUiDisplayComponent();
                final InputMethod im = new J2SEInputMethod();
                final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                final FontManager fm = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
                // Returning false tells the MIDlet it need not exit for the request to be handled.
                public boolean platformRequest(String url) { lastPlatformRequest = url; return false; }
            };
            emulator = new Common(context);
            // Naming GatedDevice makes every display of the device get a gated dispatcher.
            emulator.setDevice(DeviceImpl.create(context, Emu.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, GatedDevice.class));
            ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
                    .setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        }
        // A fresh "current MIDlet" in a fresh context of this thread: the MIDlets a test builds here
        // join that context, so the display paints them and takes their keys, even after an earlier
        // run's MIDlet has ended (the emulator then moves its launcher into the old context).
        MIDletBridge.setThreadMIDletContext(null);
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        });
        // In-memory stores are renewed on each call, so saves from one game never reach the next.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
    }

    /**
     * A new MIDlet class loader, set up as MicroEmulator's Common sets up its own, and made the one
     * the rewritten resource calls read through. Each loader holds its own copy of the game's
     * static fields.
     */
    public static MIDletClassLoader newLoader(File... extraFolders) throws MalformedURLException {
        // The parent is the test class loader, so javax.* and emulator classes come from the test
        // class path.
        MIDletClassLoader loader = new MIDletClassLoader(Emu.class.getClassLoader());
        // The emulator's own runtime classes are kept out of the rewrite, as Common does, so the
        // game links to the one copy the emulator uses.
        loader.disableClassPreporcessing(Injected.class);
        loader.disableClassPreporcessing(MIDletThread.class);
        loader.disableClassPreporcessing(MIDletTimer.class);
        loader.disableClassPreporcessing(MIDletTimerTask.class);
        // Maven's surefire sets basedir. Otherwise the working directory is used.
        File target = new File(System.getProperty("basedir", "."), "target");
        loader.addURL(new File(target, "classes").toURI().toURL());
        loader.addURL(new File(target, "test-classes").toURI().toURL());
        for (int i = 0; i < extraFolders.length; i++) {
            loader.addURL(extraFolders[i].toURI().toURL());
        }
        // This is a single static field: the loader made last serves every rewritten resource
        // read, even for classes of an earlier loader.
        MIDletResourceLoader.classLoader = loader;
        return loader;
    }

    public static Class<?> load(ClassLoader loader, String className) throws ClassNotFoundException {
        // Initialising here runs the class's static initialisers under that loader.
        return Class.forName(className, true, loader);
    }

    /**
     * Calls a method (of any access) on an object, or a static one when target is a Class, through a
     * method handle: core reflection's Method.invoke defines an accessor class after some calls of
     * the same method, which the MIDlet class loader cannot link.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        boolean isStatic = target instanceof Class;
        Class<?> c = isStatic ? (Class<?>) target : target.getClass();
        // The search runs from the subclass up, and the first method whose name and argument types
        // fit wins. Among several fitting overloads in one class, getDeclaredMethods order
        // decides, and that order is unspecified.
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    if (!Modifier.isStatic(m.getModifiers())) {
                        // Only instance methods are bound. For a static method the Class target is
                        // not passed.
                        h = h.bindTo(target);
                    }
                    try {
                        // A void method gives null, and primitive results come back boxed.
                        return h.invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        // Unchecked exceptions, errors and checked Exceptions pass through
                        // unchanged. Only other Throwables are wrapped.
                        throw e;
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads a field (of any access) of an object, or a static one when target is a Class. */
    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                // The nearest class wins, so a subclass field hides a superclass field of the same
                // name.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // Arguments arrive boxed, so a primitive parameter is matched by its wrapper. There is
            // no widening: a byte parameter needs a Byte, so callers pass (byte) 0 rather than 0.
            Class<?> p = params[i].isPrimitive() ? MethodType.methodType(params[i]).wrap().returnType() : params[i];
            // Null fits any reference parameter and never a primitive one.
            if (args[i] == null ? params[i].isPrimitive() : !p.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static final Object GATE = new Object();
    private static boolean holding;
    private static boolean parked;
    private static int permits;
    private static long parks;
    /** The thread of the loop that last came to the gate. */
    static volatile Thread loopThread;

    /** From now on a game loop stops at its next serviceRepaints until {@link #step}. */
    public static void hold() {
        synchronized (GATE) {
            holding = true;
            // Permits left over from before are dropped, so the loop stops at the very next gate.
            permits = 0;
        }
    }

    /** Lets a held loop run free again. */
    public static void release() {
        synchronized (GATE) {
            holding = false;
            // The parked loop wakes, sees holding off and leaves park.
            GATE.notifyAll();
        }
    }

    /**
     * Waits (at most 60 s of wall time) until a held loop has stopped at the gate, or ended as
     * {@code ended} tells. False when it has ended.
     */
    public static boolean awaitParked(BooleanSupplier ended) throws InterruptedException {
        synchronized (GATE) {
            long end = System.currentTimeMillis() + 60000;
            while (!parked) {
                if (ended.getAsBoolean()) {
                    return false;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("the game loop did not come to the frame gate in 60 s");
                }
                // Waiting in 20 ms slices polls `ended` even when no notify comes.
                GATE.wait(Math.min(left, 20));
            }
            return true;
        }
    }

    /**
     * Lets the loop stopped at the gate run one frame and waits until it stops again (at most 60 s
     * of wall time) or has ended.
     */
    public static void step(BooleanSupplier ended) throws InterruptedException {
        synchronized (GATE) {
            // The GATE monitor is reentrant. Each wait inside awaitParked releases it, so the loop
            // thread can enter park.
            if (!awaitParked(ended)) {
                return;
            }
            // A frame has run once the loop parks again, that is, once parks moves past n.
            long n = parks;
            // One permit allows exactly one frame.
            permits++;
            GATE.notifyAll();
            long end = System.currentTimeMillis() + 60000;
            while (parks == n && !ended.getAsBoolean()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("the game loop ran no frame in 60 s");
                }
                GATE.wait(Math.min(left, 20));
            }
        }
    }

    /** Called by a loop's thread after each serviceRepaints: stops it while the gate holds. */
    static void park() {
        synchronized (GATE) {
            if (!holding) {
                return;
            }
            // The count rises before the wait, so step sees the loop return to the gate.
            parks++;
            parked = true;
            loopThread = Thread.currentThread();
            GATE.notifyAll();
            try {
                // The loop leaves on release or on a permit.
                while (holding && permits == 0) {
                    GATE.wait();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on without waiting.
                Thread.currentThread().interrupt();
            } finally {
                // A permit is used only if one was there. An interrupt with none takes nothing.
                if (permits > 0) {
                    permits--;
                }
                parked = false;
            }
        }
    }

    /** An event dispatcher whose serviceRepaints (after the paint it waits for) passes the gate. */
    public static class GatedDispatcher extends EventDispatcher {
        public void serviceRepaints() {
            super.serviceRepaints();
            // Parking comes after super.serviceRepaints, so the frame's paint has finished before
            // the test looks.
            park();
        }
    }

    /** The J2SE device, its displays given {@link GatedDispatcher}s on MicroEmulator's event thread. */
    public static class GatedDevice extends J2SEDevice {
        private UIFactory ui;

        public UIFactory getUIFactory() {
            // The factory is built once and reused for every later display.
            if (ui == null) {
                final UIFactory base = super.getUIFactory();
                ui = new UIFactory() {
                    public EventDispatcher createEventDispatcher(Display display) {
                        EventDispatcher d = new GatedDispatcher();
                        Thread t = new Thread(d, EventDispatcher.EVENT_DISPATCHER_NAME);
                        // Daemon threads keep a dispatcher that is still held from keeping the JVM
                        // alive.
                        t.setDaemon(true);
                        t.start();
                        return d;
                    }
                    public AlertUI createAlertUI(javax.microedition.lcdui.Alert a) { return base.createAlertUI(a); }
                    public CanvasUI createCanvasUI(javax.microedition.lcdui.Canvas c) { return base.createCanvasUI(c); }
                    public CommandUI createCommandUI(javax.microedition.lcdui.Command c) { return base.createCommandUI(c); }
                    public FormUI createFormUI(javax.microedition.lcdui.Form f) { return base.createFormUI(f); }
                    public ListUI createListUI(javax.microedition.lcdui.List l) { return base.createListUI(l); }
                    public TextBoxUI createTextBoxUI(javax.microedition.lcdui.TextBox t) { return base.createTextBoxUI(t); }
                };
            }
            return ui;
        }
    }
}
