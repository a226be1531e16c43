package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS shop, score and endings on a new game. GameMidlet runs until a new game has loaded, then its
 * loop is stopped and each key goes through Control into the handler of the current state, one
 * frame at a time, as GameCanvas.run hands it over. The billing stand-in answers unpaid unless the
 * test itself sets it paid (WMASender.setPaidForTest).
 */
public class ShopTest {

    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameRun game;
    static ClassLoader loader;
    static Object canvas, logic, sms;
    static Class<?> control;

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.setUp();
        game = GameRun.toMenu(false);
        canvas = game.canvas;
        loader = game.midlet.getClass().getClassLoader();
        control = Emu.load(loader, "src.Control");
        game.key(FIRE);
        game.until(() -> game.gameState() != 1 && game.gameState() != 5, 20000);
        game.stop();
        logic = Emu.get(canvas, "gameLogic");
        sms = Emu.get(canvas, "sms");
    }

    @AfterClass
    public static void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    static int num(Object o, String field) throws Exception {
        return ((Number) Emu.get(o, field)).intValue();
    }

    static int state() throws Exception {
        return num(canvas, "gameState");
    }

    /** One frame with the key down: the field, the menus and the shop take keys as GameCanvas.run does. */
    static void key(int code) throws Throwable {
        frame(control, "keyPressed", code);
        frame(control, "GetKey");
        if (state() == 3) {
            frame(Emu.get(canvas, "roleManager"), "KeyProcess");
        } else if ((Boolean) Emu.get(logic, "dirty")) {
            frame(logic, "tishiKeyProcess");
        } else if (state() == 7) {
            frame(logic, "UiKeyProcess");
        } else if (state() == 17) {
            frame(sms, "smsKeyProcess");
        }
        frame(control, "keyReleased", code);
        frame(control, "GetKey");
    }

    /**
     * Calls a public per-frame method through a method handle: after a few calls plain reflection
     * makes an accessor class that the MIDlet class loader cannot link.
     */
    static void frame(Object target, String name, Object... args) throws Throwable {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                MethodHandle h = MethodHandles.publicLookup().unreflect(m);
                (target instanceof Class ? h : h.bindTo(target)).invokeWithArguments(args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Field, no event running -> system menu (left soft key) -> shop (first entry) -> 购买气量 -> send. */
    static void buyQi() throws Throwable {
        Emu.set(canvas, "gameState", (byte) 3);
        Emu.set(logic, "dirty", false);
        Emu.set(Emu.get(canvas, "mapManager"), "eventRunning", false);
        key(LEFT_SOFT);
        assertEquals(7, state());
        key(FIRE);
        assertEquals(17, state());
        key(LEFT_SOFT);
        key(LEFT_SOFT);
    }

    static int[] qi() throws Exception {
        return ((int[]) Emu.get(logic, "counters")).clone();
    }

    @Test
    public void unpaidPurchaseShowsTheFailureAndGrantsNothingAndBackReturnsToTheMenu() throws Throwable {
        int[] before = qi();
        buyQi();
        assertEquals(3, num(sms, "subState"));
        assertEquals("$1发送失败。", ((String[]) Emu.get(sms, "commandLines"))[0]);
        assertArrayEquals(before, qi());
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        assertEquals(7, state());
    }

    @Test
    public void paidAnswerSetByTheTestGrantsTheQiAndSavesSlotFive() throws Throwable {
        int[] before = qi();
        Class<?> sender = Emu.load(loader, "com.sina.utils.wma.WMASender");
        Emu.call(sender, "setPaidForTest", true);
        try {
            buyQi();
        } finally {
            Emu.call(sender, "setPaidForTest", false);
        }
        assertEquals(2, num(sms, "subState"));
        int[] after = qi();
        for (int i = 0; i < 3; i++) {
            assertEquals(before[i] + 30000, after[i]);
        }
        assertTrue(((int[][]) Emu.get(canvas, "saveData"))[4][0] >= 1);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        key(RIGHT_SOFT);
        assertEquals(7, state());
    }

    @Test
    public void partyWipeOffersThePaidRevivalWhichStandsTheLeaderUpInvincible() throws Throwable {
        Object roles = Emu.get(canvas, "roleManager");
        Object leader = ((Object[]) Emu.get(roles, "players"))[0];
        Object attr = Emu.get(leader, "attribute");
        Emu.set(canvas, "gameState", (byte) 3);
        ((int[]) Emu.get(attr, "currentLife"))[0] = 0;
        Emu.call(leader, "setalivestate", 0);
        Emu.call(roles, "roledeadprocess", leader);
        assertEquals(17, state());
        assertEquals(1, num(sms, "menuType"));
        Class<?> sender = Emu.load(loader, "com.sina.utils.wma.WMASender");
        Emu.call(sender, "setPaidForTest", true);
        try {
            key(LEFT_SOFT);
        } finally {
            Emu.call(sender, "setPaidForTest", false);
        }
        assertEquals(2, num(sms, "subState"));
        assertEquals(1, num(leader, "aliveState"));
        assertEquals(((int[]) Emu.get(attr, "life"))[0], ((int[]) Emu.get(attr, "currentLife"))[0]);
        assertEquals(375, num(leader, "invincibleTime"));
        key(RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void achievementAddsOneHundredToTheScore() throws Exception {
        int score = num(canvas, "score");
        ((int[]) Emu.get(logic, "counters2"))[3] = ((int[]) Emu.get(logic, "achieveTargets"))[0];
        Emu.set(logic, "achieveNewFlag", false);
        Emu.call(logic, "chengjiuProcess");
        assertEquals(score + 100, num(canvas, "score"));
        assertTrue((Boolean) Emu.call(logic, "ischengjiudacheng", 0));
    }

    @Test
    public void storysLastEventGoesOnWithTheEndingItsScorePicks() throws Exception {
        Object map = Emu.get(canvas, "mapManager");
        Emu.set(logic, "jiejuScore", (byte) 33);
        Emu.set(map, "eventStrings", new String[]{"E1", "E2", "E3", "E4"});
        Emu.set(map, "eventScripts", new short[][]{{17, 1, 2, 3, 4}, {2, 0, 0, -1, 0}, {2, 1, 0, -1, 0},
                {2, 2, 0, -1, 0}, {2, 3, 0, -1, 0}});
        Emu.set(map, "eventTable", new short[][]{{1, 0, 0, 0, 0, 0, -1, -1}});
        Emu.set(map, "eventRunning", false);
        Emu.set(canvas, "gameState", (byte) 3);
        Emu.set(logic, "dirty", false);
        Emu.call(map, "checkEvent", ((Object[]) Emu.get(Emu.get(canvas, "roleManager"), "players"))[0], 1);
        Emu.call(map, "eventProcess");
        assertEquals(11, state());
        assertEquals("$0E3", ((String[]) Emu.get(logic, "hintTexts"))[0]);
    }

    @Test
    public void endingScorePicksTheEndingAtEachBound() throws Exception {
        Emu.set(logic, "jiejuScore", (byte) 0);
        int[] steps = {23, 1, 8, 1, 8, 1};
        int[] endings = {1, 2, 2, 3, 3, 4};
        for (int i = 0; i < steps.length; i++) {
            Emu.call(logic, "addjiejufenshu", (byte) steps[i]);
            assertEquals("score " + num(logic, "jiejuScore"), endings[i], ((Integer) Emu.call(logic, "getjieju")).intValue());
        }
    }
}
