import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game 261 (level 4): 4 blows the falling grain left, 6 right; black grains go left, white right. Each
 * sorted grain is worth 50..100 % of (100 + 400) / (limit / fall time), more the earlier it is blown; lasting out
 * the time wins.
 */
public class SortGameTest {
    static int[] grain() {
        // [4] is the colour (1 black), [5] stays 0 until the grain is blown, [8] is its height.
        return (int[]) Emu.get("BattleScene", "particles");
    }

    static int ending() {
        return (Integer) Emu.get("BattleScene", "sortOutcome");
    }

    static int mulRound(int value, int percent) {
        // value x percent / 100, rounded half up for non-negative values; e.g. 66 at 103 gives
        // 6798 / 100, which is 68.
        return (int) (((long) value * percent * 100 + 5000) / 10000);
    }

    /** Waits for a grain that can be blown; returns its colour (1 black) or -1 when the game ended first. */
    static int nextGrain() {
        Emu.waitFor("a grain to blow", 10000, () -> ending() != 0
                || (Integer) Emu.get("BattleScene", "activeSlot") >= 0 && grain()[5] == 0);
        return ending() != 0 ? -1 : grain()[4];
    }

    /**
     * Blows the grain with the key and returns the points it earns when it passes its mark (distance x (100 - its
     * height in % of the fall, a little over 100 % above the top), at least 50 %), or -1 if the game ended first.
     */
    static int blow(int key, int distance) {
        Emu.key(key);
        Emu.waitFor("the blow", 10000, () -> ending() != 0 || grain()[5] != 0);
        if (ending() != 0) {
            return -1;
        }
        // Height as thousandths of a percent of blowBaseY, rounded to whole percent; e.g. 300 of
        // 1200 gives 25000, so 25 and a percent of 75. Above the top q is negative and the percent
        // exceeds 100.
        long q = (long) grain()[8] * 100000 / (Integer) Emu.get("BattleScene", "blowBaseY");
        int percent = 100 - (int) ((q >= 0 ? q + 500 : q - 500) / 1000);
        return mulRound(distance, Math.max(50, percent));
    }

    @Test
    public void sortingEveryGrainLastsOutTheTime() {
        MedalsGameTest.watchDialogs();
        Emu.playLevel(4, 0);
        MedalsGameTest.assertIntroAndHelp(new int[] { 228 }, 181);
        assertEquals(10000, Emu.get("BattleScene", "timeLimit"));
        assertEquals(100, Emu.get("BattleScene", "grainPoints"));
        int lives = (Integer) Emu.get("GameCanvas", "lives");

        int score = 0;
        int sorted = 0;
        int colour;
        while ((colour = nextGrain()) >= 0) {
            // Black left with 4, white right with 6.
            int points = blow(colour == 1 ? 52 : 54, 100);
            int before = score;
            // The game may end before the grain scores; then it is not counted.
            Emu.waitFor("the grain counted", 15000, () -> ending() != 0 || MedalsGameTest.score() != before);
            if (points >= 0 && MedalsGameTest.score() != before) {
                assertEquals(before + points, MedalsGameTest.score());
                score += points;
                sorted++;
            }
        }
        assertEquals(1, ending());
        assertTrue("sorted " + sorted, sorted >= 3);
        Emu.waitFor("the level over", 10000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertEquals(true, Emu.call("BattleScene", "isGoalReached"));
        assertEquals(score, MedalsGameTest.score());

        // no scene after this level: the next one (a new chapter) with one life more
        Emu.waitFor("the victory screen", 30000, () -> Emu.state(0) == 10);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[4]);
        assertEquals(5, Emu.get("GameCanvas", "level"));
        // Lives never go above 5.
        assertEquals(Math.min(5, lives + 1), Emu.get("GameCanvas", "lives"));
    }
}
