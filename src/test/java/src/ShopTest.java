/*
 * Plays the shop, the score and the endings from key presses and direct field changes. Each test
 * gets a new game in the field from newGame, caches the canvas, the game logic and the sms object,
 * and stop ends that game afterwards. The helpers drive the shop through fixed key sequences. paid
 * flips a static flag in the sender, so every test that sets it clears it again in a finally
 * block; otherwise a later send in the same class loader would still report success.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static src.GameRun.field;
import static src.GameRun.num;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SMS shop, score and endings, each on a new game standing in the field (GameRun.inField; the story's
 * choices on new games of their own, GameRun.newGame). The billing stand-in answers unpaid unless the
 * test itself sets it paid (WMASender.setPaidForTest).
 */
public class ShopTest {

    /**
     * Short aliases for the key codes used by the helpers and tests.
     */
    static final int FIRE = GameRun.FIRE, LEFT_SOFT = GameRun.SOFT_LEFT, RIGHT_SOFT = GameRun.SOFT_RIGHT;

    GameRun game;
    /**
     * sms is re-read from the canvas after each new game, so it belongs to that game's canvas.
     */
    Object canvas, logic, sms;

    @BeforeClass
    public static void emulator() throws Exception {
        Emu.setUp();
    }

    @Before
    public void newGame() throws Exception {
        game = GameRun.inField();
        canvas = game.canvas;
        logic = game.gameLogic();
        sms = field(canvas, "sms");
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /** The billing stand-in answers paid (or unpaid again). */
    void paid(boolean paid) throws Exception {
        // The class is loaded through the game's own loader because a static field lives per class
        // per loader; setting the flag on a copy from another loader would not reach the game.
        Emu.call(Emu.load(game.loader, "com.sina.utils.wma.WMASender"), "setPaidForTest", paid);
    }

    /** Field -> system menu (left soft key) -> shop (first entry) -> 购买气量 -> send. */
    void buyQi() throws Exception {
        // The left soft key opens the system menu (state 7), and fire on its first entry opens the
        // shop (state 17).
        game.key(LEFT_SOFT);
        assertEquals(7, game.gameState());
        game.key(FIRE);
        assertEquals(17, game.gameState());
        // The first left soft key picks the qi item and the second sends its message; the send's
        // answer arrives before addSendMsg returns.
        game.key(LEFT_SOFT);
        game.key(LEFT_SOFT);
    }

    /** Back from the shop's result, through its item, to the system menu. */
    void backToTheSystemMenu() throws Exception {
        // Three steps back: result, item, shop.
        game.keys(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(7, game.gameState());
    }

    int[] qi() {
        // The array is cloned so that a grant written into the live array later cannot change the
        // snapshot taken before buying.
        return ((int[]) field(logic, "currencyBalances")).clone();
    }

    @Test
    public void unpaidPurchaseShowsTheFailureAndGrantsNothingAndBackReturnsToTheMenu() throws Exception {
        int[] before = qi();
        buyQi();
        // subState 3 is the failure page, and its first command line holds the failure text.
        assertEquals(3, num(sms, "subState"));
        assertEquals("$1发送失败。", ((String[]) Emu.get(sms, "commandLines"))[0]);
        assertArrayEquals(before, qi());
        backToTheSystemMenu();
    }

    @Test
    public void paidAnswerSetByTheTestGrantsTheQiAndSavesSlotFive() throws Exception {
        int[] before = qi();
        paid(true);
        try {
            buyQi();
        } finally {
            // This runs even when buyQi fails an assertion, so the flag never outlives the test.
            paid(false);
        }
        assertEquals(2, num(sms, "subState"));
        int[] after = qi();
        // All three balances rise by 30000; for example, 500 becomes 30500.
        for (int i = 0; i < 3; i++) {
            assertEquals(before[i] + 30000, after[i]);
        }
        // Index 4 is slot five. A first summary value of at least 1 shows that the purchase wrote
        // that slot.
        assertTrue(((int[][]) Emu.get(canvas, "saveData"))[4][0] >= 1);
        backToTheSystemMenu();
    }

    @Test
    public void partyWipeOffersThePaidRevivalWhichStandsTheLeaderUpInvincible() throws Exception {
        Object roles = game.roleManager();
        Object leader = game.leader();
        Object attr = Emu.get(leader, "attribute");
        ((int[]) Emu.get(attr, "currentLife"))[0] = 0;
        Emu.call(leader, "setalivestate", 0);
        Emu.call(roles, "roledeadprocess", leader);
        assertEquals(17, game.gameState());
        assertEquals(1, num(sms, "menuType"));
        paid(true);
        try {
            game.key(LEFT_SOFT);
        } finally {
            paid(false);
        }
        assertEquals(2, num(sms, "subState"));
        assertEquals(1, num(leader, "aliveState"));
        assertEquals(((int[]) Emu.get(attr, "life"))[0], ((int[]) Emu.get(attr, "currentLife"))[0]);
        // A paid revival refills life and sets 375 ticks of invincibility.
        assertEquals(375, num(leader, "invincibleTime"));
        game.key(RIGHT_SOFT);
        assertEquals(3, game.gameState());
    }

    @Test
    public void achievementAddsOneHundredToTheScore() throws Exception {
        int score = num(canvas, "score");
        ((int[]) Emu.get(logic, "statCounters"))[3] = ((int[]) Emu.get(logic, "achieveTargets"))[0];
        Emu.set(logic, "achieveNewFlag", false);
        Emu.call(logic, "chengjiuProcess");
        assertEquals(score + 100, num(canvas, "score"));
        assertTrue((Boolean) Emu.call(logic, "ischengjiudacheng", 0));
    }

    @Test
    public void storysLastEventGoesOnWithTheEndingItsScorePicks() throws Exception {
        Object map = game.mapManager();
        // Score 33 gives ending 3 (see the bounds test below). Script row 0 is opcode 17 with
        // targets 1 to 4, and each target row shows string 0 to 3, so ending 3 leads to row 3 and
        // "E3".
        Emu.set(logic, "jiejuScore", (byte) 33);
        Emu.set(map, "eventStrings", new String[]{"E1", "E2", "E3", "E4"});
        Emu.set(map, "eventScripts", new short[][]{{17, 1, 2, 3, 4}, {2, 0, 0, -1, 0}, {2, 1, 0, -1, 0},
                {2, 2, 0, -1, 0}, {2, 3, 0, -1, 0}});
        // A single event whose script starts at row 0, checked for the leader and then run once.
        Emu.set(map, "eventTable", new short[][]{{1, 0, 0, 0, 0, 0, -1, -1}});
        Emu.call(map, "checkEvent", game.leader(), 1);
        Emu.call(map, "eventProcess");
        // State 11 is the narration that shows the picked ending's text.
        assertEquals(11, game.gameState());
        assertEquals("$0E3", ((String[]) Emu.get(logic, "hintTexts"))[0]);
    }

    /**
     * A new game whose events of maps 0, 1 and 3 run in turn through the event interpreter, each choice
     * answered with the answer its battleOrder row scores lowest or highest: ending 1, then ending 4 (with
     * the lottery's and the prayer's scores).
     */
    @Test
    public void lowestAnswersGiveEndingOneAndHighestEndingFour() throws Exception {
        // substring(0, 5) keeps "$0" and the three characters of the ending title.
        assertEquals("$0结局一", playStory(1).substring(0, 5));
        assertEquals("$0结局四", playStory(4).substring(0, 5));
    }

    /** Plays the story's events with the answers scored best (1 or 4); returns the last narration's first line. */
    String playStory(int best) throws Exception {
        // Each call replaces game with a fresh new game, and logic with its logic, so the two
        // stories do not share state.
        game = GameRun.newGame();
        Object map = game.mapManager();
        logic = game.gameLogic();
        for (int m : new int[]{0, 1, 3}) {
            Emu.set(map, "mapId", m);
            // Setting mapId before readEventdata loads that map's event table without walking
            // there.
            Emu.call(map, "readEventdata");
            short[][] rows = (short[][]) field(map, "eventTable");
            for (int r = 0; r < rows.length; r++) {
                // Rows whose first value is above 2, or whose map flag is already set, are
                // skipped.
                if (rows[r][0] > 2 || ((byte[][]) field(map, "mapEventFlags"))[m][r] != 0) {
                    continue;
                }
                // A choice can chain into the next event, so a row is started only when nothing is
                // running.
                if (!game.eventRunning()) {
                    Emu.call(map, "startEvent", r);
                }
                // At most 200 keys per event; the loop ends once no event runs and the field
                // (state 3) is back.
                for (int i = 0; i < 200 && (game.eventRunning() || game.gameState() != 3); i++) {
                    if (game.gameState() == 7 && game.ui() == 22) {
                        // The choice's order row gives the ending each answer scores. Down is
                        // pressed until the answer at index k equals best; for example, with order
                        // {2, 4, 1, 3} and best 1, two downs are pressed before the left soft key
                        // confirms.
                        byte[] order = ((byte[][]) field(logic, "battleOrder"))[num(logic, "choiceId")];
                        for (int k = 0; order[k] != best; k++) {
                            game.key(GameRun.DOWN);
                        }
                        game.key(LEFT_SOFT);
                    } else {
                        // Key 0 advances narration (11), the right soft key leaves menus (7), and
                        // fire covers the other states.
                        game.key(game.gameState() == 11 ? GameRun.KEY0 : game.gameState() == 7 ? RIGHT_SOFT : FIRE);
                    }
                }
            }
        }
        return ((String[]) Emu.get(logic, "hintTexts"))[0];
    }

    @Test
    public void endingScorePicksTheEndingAtEachBound() throws Exception {
        Emu.set(logic, "jiejuScore", (byte) 0);
        // The running totals are 23, 24, 32, 33, 41 and 42. Ending 2 starts at 24, ending 3 at 33
        // and ending 4 at 42, so the score just under and at each bound is tested.
        int[] steps = {23, 1, 8, 1, 8, 1};
        int[] endings = {1, 2, 2, 3, 3, 4};
        for (int i = 0; i < steps.length; i++) {
            Emu.call(logic, "addjiejufenshu", (byte) steps[i]);
            assertEquals("score " + num(logic, "jiejuScore"), endings[i], ((Integer) Emu.call(logic, "getjieju")).intValue());
        }
    }
}
