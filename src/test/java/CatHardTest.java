import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 273 cat on the hard setting: the first food that falls past ends the game without a win; the catches so
 * far and the time bonus count, each scaled by 1.03 as the hard setting does.
 */
public class CatHardTest {
    static final int LEVEL = 8;

    @Test
    public void theFirstMissEndsTheGame() {
        Emu.playLevel(LEVEL, 1);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        // A limit of one mistake means the first miss ends the run.
        assertEquals(1, Emu.scene("mistakeLimit"));
        int start = Emu.scene("levelStartTime");
        int before = start;
        int seen = start;
        int score = 0;
        // the bowl stays in the middle lane: food in the other lanes falls past
        while (Emu.scene("phase") == 1) {
            before = seen;
            seen = Emu.scene("currentTime");
            score = Emu.score();
            assertEquals("no miss while it runs", 0, Emu.scene("mistakeCount"));
            Emu.sleep(10);
        }
        seen = Emu.scene("currentTime");
        assertEquals(1, Emu.scene("mistakeCount"));
        assertFalse("lost", (Boolean) Emu.get("BattleScene", "doneFlag"));
        // 40 x 1.03 = 41.2 rounds to 41, so every catch adds 41.
        assertEquals("on the hard setting a catch scores 40 x 1.03", 0, score % 41);
        assertTrue("not by time", seen - start < 30000);
        int bonus = Emu.scene("timeBonusPoints");
        // The end fell between the last two samples; the bonus shrinks with time, so it lies
        // between their values.
        assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 30000) <= bonus
                && bonus <= LunchWinTest.bonus(before - start, 30000));
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        // Rounded to the nearest: a bonus of 50 adds (515000 + 5000) / 10000 = 52.
        assertEquals("the bonus x 1.03 too", score + (bonus * 10300 + 5000) / 10000, Emu.score());
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
