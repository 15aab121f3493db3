import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * 268 volleyball (level 12): while the ball flies toward her the player moves Taranee with 4/6 to the spot
 * where it comes down; each return scores 400/8 less the penalty for her moves, the eighth wins and adds the time
 * bonus 3 s later. GameCanvas reads the win and the score.
 */
public class VolleyballWinTest {
    static int[] taranee() {
        return (int[]) Emu.get("BattleScene", "centerButtonState");
    }

    static int[] ball() {
        return (int[]) Emu.get("BattleScene", "beadGroup");
    }

    /** Taranee's spot (0..2) where the ball flying toward her comes down, or -1 while it flies the other way. */
    static int landingSpot() {
        int[] b = ball();
        int[] spots = (int[]) Emu.get("BattleScene", "particles");
        // The loop runs only while the ball flies toward her, so any other flight gives -1.
        for (int k = 0; k < 3 && b[4] == 1 && b[7] > b[9]; k++) {
            // Spot k is the landing spot when its position plus b[12] equals the ball's target
            // b[9].
            if (spots[k] + b[12] == b[9]) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Counts every tap across goTo calls. eightReturnsWin clears it after each return, so each
     * return's penalty covers only its own moves.
     */
    static int moves;

    /** Moves Taranee one spot at a time (when she stands still) to the spot. */
    static void goTo(int spot) {
        while (taranee()[11] != spot) {
            // Taps are sent only while she stands still, so each tap moves her exactly one spot.
            Emu.waitFor("Taranee standing", 3000, () -> taranee()[2] == 0);
            Emu.tap(taranee()[11] < spot ? 54 : 52, "counter");
            moves++;
        }
        // Waits after the last step too, so callers see her settled on the spot.
        Emu.waitFor("Taranee standing", 3000, () -> taranee()[2] == 0);
    }

    @Test
    public void eightReturnsWin() {
        List<String> dialogs = Emu.playLevel(12, 0);
        assertEquals(268, Emu.get("BattleScene", "state"));
        // These string ids must have been shown on the way into the level.
        for (int id : new int[] { 206, 207, 208, 221 }) {
            assertTrue("intro speech " + id + " " + dialogs, dialogs.contains(Emu.shownString(id)));
        }
        assertTrue("help " + dialogs, dialogs.contains(Emu.shownString(188)));
        assertEquals("8 returns on easy", 8, Emu.get("BattleScene", "returnsToWin"));
        assertEquals("2500 ms flights on easy", 2500, Emu.get("BattleScene", "flightTime"));

        int expected = 0;
        for (int r = 1; r <= 8; r++) {
            Emu.waitFor("the ball coming to Taranee", 15000, () -> landingSpot() >= 0);
            goTo(landingSpot());
            // Read after she is in place but before the return counts, so the difference is this
            // return's points alone.
            int before = (Integer) Emu.call("BattleScene", "getPoints");
            int returns = r;
            Emu.waitFor("return " + r, 10000, () -> (Integer) Emu.get("BattleScene", "returnsMade") == returns);
            // 400 / 8 = 50 a return on easy.
            int points = 50 - Emu.penalty(moves, 4, 2, 30, 50);
            assertEquals("return " + r + " after " + moves + " moves", before + points, Emu.call("BattleScene", "getPoints"));
            expected += points;
            moves = 0;
        }
        assertTrue((Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertEquals(3, Emu.get("BattleScene", "phase"));

        Emu.waitLevelLeft(20000);
        int score = ((int[]) Emu.get("GameCanvas", "levelData"))[1];
        // Whatever GameCanvas holds beyond the summed returns is the time bonus, expected within
        // 0..100.
        int bonus = score - expected;
        assertTrue("the time bonus " + bonus, bonus >= 0 && bonus <= 100);
        assertEquals("GameCanvas reads the win", 1, Emu.state(2));
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[12]);
    }
}
