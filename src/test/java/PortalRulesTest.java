import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * 267 portal rules: 5 does nothing while the arrow is red; the keys pressed before a move into the centre
 * cost up to 35 of its 100 points; the time running out loses (GameCanvas reads the loss and the points made).
 */
public class PortalRulesTest {
    static int get(String field) {
        return (Integer) Emu.get("BattleScene", field);
    }

    /** Waits for the game clock to move on by ms. */
    static void waitGameTime(int ms) {
        int until = get("currentTime") + ms;
        Emu.waitFor("game time", 10000, () -> get("currentTime") >= until);
    }

    @Test
    public void redArrowPenaltyAndTimeout() {
        Emu.playLevel(2, 0);
        int occupied = PortalWinTest.occupied();

        // Turns the arrow with 0 until it is red; some direction is red for a border tile, so this
        // takes at most four turns.
        for (int turns = 0; (Boolean) Emu.get("BattleScene", "arrowValid"); turns++) {
            assertTrue("some direction is red for a border tile", turns < 4);
            Emu.tap(48, "arrowDirection");
        }
        Emu.key(53);
        waitGameTime(300);
        // A dragStartTime of -1 means no move started.
        assertEquals("5 on a red arrow moves nothing", -1, get("dragStartTime"));
        assertEquals(occupied, PortalWinTest.occupied());
        assertEquals("and costs nothing", 0, get("counter"));

        List<int[]> plan = PortalWinTest.plan(occupied);
        int[] first = null;
        // Plan moves are made until the first that enters a centre cell; that one is held back for
        // the penalty check.
        for (int[] m : plan) {
            int t = PortalWinTest.target(PortalWinTest.occupied(), m[0], m[1]);
            if (t == 5 || t == 6 || t == 9 || t == 10) {
                first = m;
                break;
            }
            PortalWinTest.move(m[0], m[1]);
        }
        // From index 0 a key goes right, otherwise left, so the selection stays in range while
        // each press raises the counter, up to 9.
        while (get("counter") < 9) {
            Emu.tap(get("arrowIndex") == 0 ? 54 : 52, "counter");
        }
        PortalWinTest.move(first[0], first[1]);
        // With 9 or more keys the full 35 is taken: 100 - 35 = 65.
        assertEquals("9 or more keys cost the full 35", 65, (int) Emu.call("BattleScene", "getPoints"));

        Emu.waitLevelLeft(40000);
        // state(2) is 0 for a loss, and levelData[1] holds the points.
        assertEquals("GameCanvas reads the loss", 0, Emu.state(2));
        assertEquals("and the points made", 65, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
    }
}
