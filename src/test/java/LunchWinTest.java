import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 262 lunch (level 10), easy: 4/6 move the catcher between the three lanes; catching each of the three good
 * kinds wins. A new kind scores 133 less the miss penalty, a repeat 3; the time bonus is added at the end.
 */
public class LunchWinTest {
    /**
     * Level 10 is also the index into GameCanvas.scores checked at the end.
     */
    static final int LEVEL = 10;

    @Test
    public void catchingTheThreeGoodKindsWins() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        assertEquals(25000, Emu.scene("timeLimit"));
        int start = Emu.scene("levelStartTime");
        List<int[]> gains = new ArrayList<>();              // {points, misses before, new kind}
        int score = 0;
        int[] kinds = new int[3];
        int before = start;
        int seen = start;
        while (true) {
            // before holds the previous poll's time and seen the latest, so the game ended between
            // them; the time bonus check uses both as bounds.
            before = seen;
            seen = Emu.scene("currentTime");
            int now = Emu.score();
            if (now != score) {
                int[] caught = Emu.sceneInts("beadGroup");
                // caught holds one count per good kind, so the rise in their sum since the last
                // score change is 1 for a first catch of a kind and 0 for a repeat.
                int newKinds = caught[0] + caught[1] + caught[2] - kinds[0] - kinds[1] - kinds[2];
                gains.add(new int[] { now - score, Emu.scene("mistakeCount"), newKinds });
                System.arraycopy(caught, 0, kinds, 0, 3);
                score = now;
            }
            if (Emu.scene("phase") != 1) {
                break;
            }
            steer(false);
            Emu.sleep(10);
        }
        assertTrue("won", (Boolean) Emu.get("BattleScene", "doneFlag"));
        int expected = 0;
        for (int[] gain : gains) {
            // Worked numbers: 0 or 1 misses give 133; 2 misses give 30 % of 20 % = 6 %, 133 x 6 /
            // 100 = 7.98, rounded to 8, so 125.
            int points = gain[2] == 1 ? 133 - penalty(gain[1]) : 3;
            assertEquals("points of a catch", points, gain[0]);
            expected += points;
        }
        int bonus = Emu.scene("timeBonusPoints");
        // The later time seen gives the smaller bonus, so it is the lower bound.
        assertTrue("time bonus " + bonus, bonus(seen - start, 25000) <= bonus && bonus <= bonus(before - start, 25000));
        Emu.waitFor("the catcher's cheer and the end", 15000, () -> Emu.state(0) != 5);
        assertEquals(expected + bonus, (int) Emu.score());
        assertEquals(expected + bonus, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a won level gives a life", lives + 1, Emu.afterLevel(LEVEL));
    }

    /** computePenalty(misses, 5, 1, 30, 133): 30 % of 133 scaled by (misses - 1) / 5, rounded as GameUtil does. */
    static int penalty(int misses) {
        // 0 and 1 misses cost nothing; each further miss adds 20 %, capped at 100 % from 6 misses.
        int percent = Math.min(100, Math.max(0, misses - 1) * 20);
        return (int) Math.round(133 * Math.round(30 * percent / 100.0) / 100.0);
    }

    /** computeTimeBonus: 100 if the game ended within half the limit, falling to 0 at the limit. */
    static int bonus(int elapsed, int limit) {
        // With limit 25000 the half is 12500: elapsed 20000 gives 5000 x 100 / 12500 = 40, and
        // anything up to 12500 gives 100.
        return Math.min(100, (int) Math.round((limit - elapsed) * 100.0 / (limit / 2)));
    }

    /**
     * One step of a player: with the catcher at rest, go for the first good item it can still reach (a kind not
     * caught yet first, or any when `all`), and keep out of the lane of a bad item about to land.
     */
    static void steer(boolean all) {
        int[] items = Emu.sceneInts("objectData");
        int[] catcher = Emu.sceneInts("particles");
        int[] caught = Emu.sceneInts("beadGroup");
        // While catcher[2] differs from catcher[1] the catcher is still moving, and no key is
        // sent.
        if (catcher[2] != catcher[1]) {
            return;
        }
        int x = catcher[2];
        int y = catcher[3];
        int target = -1;
        // Pass 0 looks only at kinds not caught yet; pass 1 runs only when none was found and
        // takes any good kind when all is true.
        for (int pass = 0; pass < 2 && target < 0; pass++) {
            int best = Integer.MIN_VALUE;
            for (int i = 0; i < 30; i += 10) {
                int kind = items[i + 6];
                // ms until it reaches the catcher (4500 ms for the whole fall) against 300 ms per lane
                int eta = (y - items[i + 3]) * 4500 / (items[i + 1] - items[i]);
                // Lanes are 80 apart: two lanes away needs 160 / 80 x 330 + 60 = 720 ms of fall
                // left.
                boolean reachable = eta > Math.abs(items[i + 2] - x) / 80 * 330 + 60;
                // Kinds below 3 are good; of the candidates, the one with the largest y, nearest
                // the catcher, wins.
                if (kind < 3 && reachable && (pass == 0 ? caught[kind] == 0 : all) && items[i + 3] > best) {
                    best = items[i + 3];
                    target = items[i + 2];
                }
            }
        }
        boolean[] bad = new boolean[3];                     // lanes at x = 40, 120, 200
        for (int i = 0; i < 30; i += 10) {
            // Kind 3 is bad; it blocks its lane once it is within 90 above the catcher's y and up
            // to 5 below.
            if (items[i + 6] == 3 && items[i + 3] > y - 90 && items[i + 3] <= y + 5) {
                bad[(items[i + 2] - 40) / 80] = true;
            }
        }
        if (target < 0) {
            target = x;
        }
        // A blocked target is kept only while the current lane is free, where the catcher stays;
        // otherwise lanes 0, 1, 2 are tried in turn, at most three times.
        for (int lane = 0; bad[(target - 40) / 80] && lane < 3; lane++) {
            target = bad[(x - 40) / 80] ? 40 + 80 * lane : x;
        }
        if (target != x) {
            // 52 and 54 are the codes of keys 4 (left) and 6 (right).
            Emu.key(target < x ? 52 : 54);
        }
    }
}
