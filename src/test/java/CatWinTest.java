/*
 * Plays level 8 on the easy setting and polls the scene every 10 ms. Each score change counts as
 * one catch and must equal 40 less 4 per miss, while steer moves the bowl between polls. Once the
 * phase leaves 1, it checks for ten catches, the win, a time bonus within the bounds set by the
 * last two polls, the stored score and the extra life.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 273 cat (level 8), easy: 4/6 move the bowl between the three lanes; ten catches win. Each catch scores
 * 40 less 4 per miss so far; the time bonus is added 1.5 s after the end.
 */
public class CatWinTest {
    static final int LEVEL = 8;

    @Test
    public void tenCatchesWin() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        assertEquals(30000, Emu.scene("timeLimit"));
        assertEquals("the bowl starts in the middle lane", 120, Emu.sceneInts("beadGroup")[2]);
        int start = Emu.scene("levelStartTime");
        int expected = 0;
        int catches = 0;
        int score = 0;
        int before = start;
        int seen = start;
        while (true) {
            before = seen;
            seen = Emu.scene("currentTime");
            int now = Emu.score();
            if (now != score) {
                assertEquals("points of a catch", 40 - 4 * Emu.scene("mistakeCount"), now - score);
                expected += now - score;
                catches++;
                score = now;
            }
            if (Emu.scene("phase") != 1) {
                break;
            }
            steer();
            Emu.sleep(10);
        }
        seen = Emu.scene("currentTime");
        assertEquals(10, catches);
        assertTrue("won", (Boolean) Emu.get("BattleScene", "doneFlag"));
        int bonus = Emu.scene("timeBonusPoints");
        // The game ended between the last two polls, so the bonus must lie between the bonuses
        // computed for those two elapsed times.
        assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 30000) <= bonus
                && bonus <= LunchWinTest.bonus(before - start, 30000));
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        assertEquals(expected + bonus, Emu.score());
        assertEquals(expected + bonus, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a won level gives a life", lives + 1, Emu.afterLevel(LEVEL));
    }

    /** With the bowl at rest, go for the lowest food it can still reach. */
    static void steer() {
        int[] items = Emu.sceneInts("objectData");
        int[] bowl = Emu.sceneInts("beadGroup");
        if (bowl[2] != bowl[1]) {
            return;
        }
        int x = bowl[2];
        int target = x;
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < 30; i += 10) {
            // There are three foods of ten ints each; eta scales the gap between the bowl row and
            // the food by 4500 over the food's int 1 minus int 0.
            int eta = (bowl[3] - items[i + 3]) * 4500 / (items[i + 1] - items[i]);
            // A food is reachable when eta beats 330 per 80-pixel lane plus 60; for example, a
            // food two lanes away needs more than 720. The lowest reachable food is chosen.
            if (eta > Math.abs(items[i + 2] - x) / 80 * 330 + 60 && items[i + 3] > best) {
                best = items[i + 3];
                target = items[i + 2];
            }
        }
        if (target != x) {
            Emu.key(target < x ? 52 : 54);
        }
    }
}
