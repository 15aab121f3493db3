import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * 269 catch (level 14): the player watches for the target in one of the eight holes, walks there with
 * 2/4/6/8 and catches it with 5: 400 less the key penalty plus the time bonus; GameCanvas reads the win and the score.
 */
public class CatchWinTest {
    static int cursor() {
        return (Integer) Emu.get("BattleScene", "cursorCell");
    }

    static int target() {
        return (Integer) Emu.get("BattleScene", "targetCell");
    }

    /** One key toward the target: up/down (wrapping) while the row differs, then left/right. */
    static int keyToward(int from, int to) {
        // Adding 3 keeps the remainder non-negative. 1 means one row down and 2 one row up, with
        // wrapping: from row 0, row 2 is one up.
        int rows = ((to / 3 - from / 3) + 3) % 3;
        if (rows != 0) {
            return rows == 1 ? 56 : 50;
        }
        return to % 3 > from % 3 ? 54 : 52;
    }

    /**
     * Every key sent is counted, to compare with the scene's counter.
     */
    static int moves;

    /** Walks to the target while it shows; false if it hid first. */
    static boolean walkToTarget() {
        int t;
        // The target is read again before each step, since it can hide at any time.
        while ((t = target()) >= 0 && cursor() != t) {
            Emu.tap(keyToward(cursor(), t), "cursorCell");
            moves++;
        }
        return t >= 0;
    }

    @Test
    public void catchingTheTargetWins() {
        List<String> dialogs = Emu.playLevel(14, 0);
        assertEquals(269, Emu.get("BattleScene", "state"));
        assertTrue("intro speech " + dialogs, dialogs.contains(Emu.shownString(223)));
        assertTrue("help " + dialogs, dialogs.contains(Emu.shownString(183)));
        assertEquals("the target shows 1600 ms on easy", 1600, Emu.get("BattleScene", "targetStayTime"));

        while (!(Boolean) Emu.get("BattleScene", "cellHit")) {
            Emu.waitFor("the target to show", 8000, () -> target() >= 0);
            int t = target();
            int c = cursor();
            assertTrue("never next to the player", Math.abs(t % 3 - c % 3) > 1 || Math.abs(t / 3 - c / 3) > 1);
            if (walkToTarget()) {
                // 5 is held until the catch registers or the target hides.
                Emu.press(53);
                Emu.waitFor("caught", 3000, () -> (Boolean) Emu.get("BattleScene", "cellHit") || target() < 0);
                Emu.release(53);
            }
        }
        // Lets a frame apply the last move before the counter is read.
        Emu.sleep(100);
        assertEquals("each move counts", moves, Emu.get("BattleScene", "counter"));
        int score = (Integer) Emu.call("BattleScene", "getPoints");
        assertEquals("the floating text shows the points", score, Emu.get("BattleScene", "lastShownValue"));
        // Whatever is above 400 less the key penalty is the time bonus, at most 100.
        int bonus = score - (400 - Emu.penalty(moves, 8, 4, 35, 400));
        assertTrue("the time bonus " + bonus, bonus > 0 && bonus <= 100);
        assertTrue((Boolean) Emu.call("BattleScene", "isGoalReached"));

        Emu.waitFor("the win", 5000, () -> (Integer) Emu.get("BattleScene", "mode") == 1001);
        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the win", 1, Emu.state(2));
        assertEquals("GameCanvas takes the score", score, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[14]);
    }
}
