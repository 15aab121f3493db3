import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 262 lunch: catching the bad item ends the game as a loss; the time bonus is added all the same. */
public class LunchBadItemTest {
    static final int LEVEL = 10;
    static final int COLUMN = 240 / 3;                       // the catcher moves a column of the screen at a time

    /** Whether a good item in the column reaches the catcher's line within about half a second (60 px). */
    static boolean goodComing(int[] items, int column, int line) {
        // Three items of 10 ints each: 2 is the column, 3 the y, 6 the kind. Kinds below 3 are
        // good and 3 is bad.
        for (int i = 0; i < 30; i += 10) {
            if (items[i + 6] < 3 && items[i + 2] == column && items[i + 3] <= line + 5 && items[i + 3] > line - 60) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void catchingTheBadItemLoses() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        int start = Emu.scene("levelStartTime");
        int before = start;
        int seen = start;
        int score = 0;
        while (Emu.scene("phase") == 1) {
            before = seen;
            seen = Emu.scene("currentTime");
            score = Emu.score();
            int[] items = Emu.sceneInts("objectData");
            int[] catcher = Emu.sceneInts("particles");
            int target = -1;
            int best = Integer.MIN_VALUE;
            // Aim at the lowest bad item not yet past the catcher's line, which is the one with
            // the largest y.
            for (int i = 0; i < 30; i += 10) {
                if (items[i + 6] == 3 && items[i + 3] <= catcher[3] && items[i + 3] > best) {
                    best = items[i + 3];
                    target = items[i + 2];
                }
            }
            // a column toward the bad item, but out of the way of a good item about to come down (catching one of
            // each kind first would win the level)
            int at = catcher[2];
            // One column toward the target, or stay put if there is none or it is already in this
            // column.
            int to = target < 0 || target == at ? at : target < at ? at - COLUMN : at + COLUMN;
            if (goodComing(items, to, catcher[3])) {
                to = at;
            }
            // If a good item is coming down the chosen column, try the column to the left and then
            // the one to the right, staying on screen. The first free one ends the loop.
            for (int side = -COLUMN; goodComing(items, to, catcher[3]) && side <= COLUMN; side += 2 * COLUMN) {
                if (at + side > 0 && at + side < 240 && !goodComing(items, at + side, catcher[3])) {
                    to = at + side;
                }
            }
            // A key is sent only while catcher[1] equals catcher[2], so no step is started while
            // those two differ.
            if (catcher[2] == catcher[1] && to != at) {
                Emu.key(to < at ? 52 : 54);
            }
            Emu.sleep(10);
        }
        seen = Emu.scene("currentTime");
        assertFalse("lost", (Boolean) Emu.get("BattleScene", "doneFlag"));
        assertEquals("the catcher takes the losing pose", 8, Emu.sceneInts("particles")[6]);
        assertTrue("not by time", seen - start < 25000);
        int bonus = Emu.scene("timeBonusPoints");
        // The game ended between the last two readings of currentTime, and a later time gives a
        // smaller bonus. So the bonus lies between the bonuses for those two times.
        assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 25000) <= bonus
                && bonus <= LunchWinTest.bonus(before - start, 25000));
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        // The time bonus is added to the play score even on a loss.
        assertEquals(score + bonus, Emu.score());
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
