/*
 * Plays level 15 through six finds and checks each find's points and the level's score. For every
 * find, findOne picks the nearest unfound object from objectData and particles. It steers the
 * cursor with held keys through TornadoGameTest's shared key state until hoveredItem is that
 * object, then presses 5. The last find's points include a time bonus, which the test rebuilds
 * from the latest find time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game 258 (level 15): hold 2/4/6/8 to move the cursor, 5 over an object finds it; each is worth 400/n (the
 * last one also the time bonus) minus up to 35 % for more than 8 presses since the one before; all found wins.
 */
public class RoomGameTest {
    static int[] objects() {
        return (int[]) Emu.get("BattleScene", "objectData");
    }

    /**
     * Rounds a value with 10 fraction bits to the nearest int, with halves rounded away from zero.
     * For example, 1536 gives (1536+512)>>10 = 2, 1535 gives 1, and -1536 gives (-2048)>>10 = -2.
     */
    static int fixedToInt(long v) {
        return (int) ((v >= 0 ? v + 512 : v - 512) >> 10);
    }

    /** Moves the cursor onto the nearest object not yet found and presses 5; returns the presses made. */
    static int findOne() {
        int[] points = (int[]) Emu.get("BattleScene", "particles");
        int[] obj = objects();
        int target = -1;
        long best = Long.MAX_VALUE;
        int cx = fixedToInt((Long) Emu.get("BattleScene", "cursorDriftX"));
        int cy = fixedToInt((Long) Emu.get("BattleScene", "cursorDriftY"));
        // Each object takes three ints, and only those whose first int is 0 are candidates. The
        // third int indexes a point in particles, whose x sits at twice that index and whose y
        // sits at the next slot. Squared distances are computed in long so that large offsets
        // cannot overflow.
        for (int n = 0; n < obj.length; n += 3) {
            long dx = points[obj[n + 2] << 1] - cx;
            long dy = points[(obj[n + 2] << 1) + 1] - cy;
            if (obj[n] == 0 && dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                target = n;
            }
        }
        int tx = points[obj[target + 2] << 1];
        int ty = points[(obj[target + 2] << 1) + 1];
        // Resets the shared counter, so the value returned at the end covers only this call's
        // presses.
        TornadoGameTest.presses = 0;
        // Each axis keeps its key held while the cursor is more than 4 pixels off on it, and 0 is
        // passed otherwise. For example, dx 10 and dy -3 hold 54 and leave the vertical key at 0.
        while ((Integer) Emu.get("BattleScene", "hoveredItem") != target) {
            Emu.waitFor("the game running", 1000, () -> Emu.state(1) == 56);
            int dx = tx - fixedToInt((Long) Emu.get("BattleScene", "cursorDriftX"));
            int dy = ty - fixedToInt((Long) Emu.get("BattleScene", "cursorDriftY"));
            TornadoGameTest.hold(0, dx > 4 ? 54 : dx < -4 ? 52 : 0);
            TornadoGameTest.hold(1, dy > 4 ? 56 : dy < -4 ? 50 : 0);
            Emu.sleep(20);
        }
        TornadoGameTest.releaseAll();
        Emu.waitFor("the cursor over it", 3000, () -> (Integer) Emu.get("BattleScene", "cursorState") == 1);
        Emu.key(53);
        int found = target;
        // found is a final copy of target so the lambda can read it. The object's first int
        // reaching 2 or more marks it found.
        Emu.waitFor("the object found", 3000, () -> objects()[found] >= 2);
        return TornadoGameTest.presses;
    }

    @Test
    public void findingEveryObjectWins() {
        MedalsGameTest.watchDialogs();
        Emu.playLevel(15, 0);
        MedalsGameTest.assertIntroAndHelp(new int[] { 213 }, 178);
        assertEquals(16500, Emu.get("BattleScene", "timeLimit"));
        assertEquals(18, objects().length);
        Emu.waitFor("the objects shown", 5000, () -> !(Boolean) Emu.get("BattleScene", "revealingItems"));

        int score = 0;
        // Only the first five finds are checked one by one, because the sixth also carries the
        // time bonus.
        for (int k = 0; k < 6; k++) {
            int presses = findOne();
            if (k < 5) {
                int s = MedalsGameTest.score();
                // more than 8 presses cost up to 35 % of the 66
                assertTrue("object " + k + " presses " + presses, presses > 7 || s - score == 66);
                // 35 % of 66 is 23.1, which truncates to 23, so a find scores between 43 and 66.
                assertTrue(s - score <= 66 && s - score >= 66 - 23);
                score = s;
            }
        }
        int[] obj = objects();
        Emu.waitFor("the level over", 10000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertEquals(true, Emu.call("BattleScene", "isGoalReached"));
        int last = 0;
        // The second int of each object is read as the time it was found, and the largest is the
        // last find.
        for (int n = 0; n < obj.length; n += 3) {
            last = Math.max(last, obj[n + 1]);
        }
        int elapsed = last - (Integer) Emu.get("BattleScene", "levelStartTime");
        // Elapsed 8250 gives (8250*100000/8250+500)/1000 = 100, and elapsed 12375 gives
        // (50000+500)/1000 = 50. Short times would exceed 100 and are capped.
        int bonus = (int) Math.min(100, ((16500L - elapsed) * 100000 / 8250 + 500) / 1000);
        assertTrue(MedalsGameTest.score() - score <= 66 + bonus && MedalsGameTest.score() - score >= (66 + bonus) * 65 / 100);
        // Slot 15 of scores is this level's entry, and it is polled until it turns positive.
        Emu.waitFor("the level's score kept", 10000, () -> ((int[]) Emu.get("GameCanvas", "scores"))[15] > 0);
        assertEquals(MedalsGameTest.score(), ((int[]) Emu.get("GameCanvas", "scores"))[15]);
    }
}
