import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 266 demon (level 16), easy: enemies come from the four sides; 2/4/6/8 cast a fireball up/left/right/down.
 * Each hit scores 400/8 less 10 per missed shot; eight hits win, plus the time bonus.
 */
public class DemonWinTest {
    static final int LEVEL = 16;

    @Test
    public void eightHitsWin() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        assertEquals(30000, Emu.scene("timeLimit"));
        assertEquals(8, Emu.scene("maxHits"));
        int start = Emu.scene("levelStartTime");
        int expected = 0;
        int hits = 0;
        int score = 0;
        // before and seen are the last two polled times, so the moment of the win lies between
        // them.
        int before = start;
        int seen = start;
        while (true) {
            before = seen;
            seen = Emu.scene("currentTime");
            int now = Emu.score();
            if (now != score) {
                // Each hit gives 400 / 8 = 50 less 10 per miss so far, e.g. 30 after two misses.
                assertEquals("points of a hit", 50 - 10 * Emu.scene("missedShots"), now - score);
                expected += now - score;
                hits++;
                score = now;
            }
            if (Emu.scene("phase") != 1) {
                break;
            }
            // Casts only at an enemy within 100 px of its stop, so that few fireballs miss.
            shoot(100);
            Emu.sleep(10);
        }
        seen = Emu.scene("currentTime");
        assertEquals(8, hits);
        assertTrue("won", (Boolean) Emu.get("BattleScene", "doneFlag"));
        int bonus = Emu.scene("timeBonusPoints");
        // The bonus falls as time passes, so it lies between the values for the last two polled
        // times.
        assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 30000) <= bonus
                && bonus <= LunchWinTest.bonus(before - start, 30000));
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        assertEquals(expected + bonus, Emu.score());
        assertEquals(expected + bonus, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a won level gives a life", lives + 1, Emu.afterLevel(LEVEL));
    }

    /**
     * Indexed by an enemy's side, enemy[11].
     */
    static final int[] KEYS = { 52, 54, 50, 56 };             // left, right, up, down

    /**
     * With Taranee idle, casts toward the approaching enemy nearest to her once it is within `range` px of where it
     * stops, unless a fireball already flies that way or has just hit it.
     */
    static void shoot(int range) {
        int[][] enemies = (int[][]) Emu.get("BattleScene", "chains");
        int[][] shots = (int[][]) Emu.get("BattleScene", "altGridTable");
        // A cast is only taken while Taranee is idle (beadGroup[2] 4).
        if (Emu.sceneInts("beadGroup")[2] != 4) {
            return;
        }
        int side = -1;
        int nearest = range;
        for (int e = 0; e < enemies.length; e++) {
            int[] enemy = enemies[e];
            boolean aimedAt = false;                          // a fireball flies its way or has just hit it
            for (int[] shot : shots) {
                // A flying shot (states 9..12) keeps its side in shot[11]; a shot that has hit
                // (state 13) keeps the enemy's index there.
                aimedAt |= shot[2] >= 9 && shot[2] <= 12 && shot[11] == enemy[11] || shot[2] == 13 && shot[11] == e;
            }
            // The distance in px that the enemy still has to go to its stop.
            int left = Math.abs(enemy[8] - enemy[9]);
            // Only approaching enemies (states 15..18) with a side count; a side of -1 is skipped.
            if (enemy[11] != -1 && enemy[2] >= 15 && enemy[2] <= 18 && left < nearest && !aimedAt) {
                nearest = left;
                side = enemy[11];
            }
        }
        if (side >= 0) {
            Emu.key(KEYS[side]);
        }
    }
}
