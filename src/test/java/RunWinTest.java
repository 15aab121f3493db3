import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 265 run, easy: Will runs by himself; 5 jumps over the obstacles of run.pass (x 320, 640, 960, each 80 wide) and takes
 * the bonus over each. One jump more between the first two costs the second bonus its penalty. Over the third he
 * stumbles: on easy the first stumble does not yet set the pursuers on him. He reaches the end and wins.
 */
public class RunWinTest {
    @Test
    public void jumpsTakesTheBonusesSurvivesOneStumbleAndWins() {
        Emu.playLevel(5, 0);
        assertEquals(40, ScrollGames.num("blockSize"));               // the pass's scale
        int[] bonusX = new int[3];
        for (int[] bonus : (int[][]) Emu.get("BattleScene", "chains")) {
            // The bonuses at x 359, 679 and 999 map to slots 0, 1 and 2; a bonus outside that
            // range would index past the array.
            bonusX[(bonus[0] - 320) / 320] = bonus[0];
            assertEquals(239, bonus[1]);                              // run.geo y 220 to the end of its block
        }
        assertArrayEquals(new int[] { 359, 679, 999 }, bonusX);        // x 350, 670, 990 likewise
        // Three taps: one before the first obstacle, two more before the second (the extra jump),
        // none before the third, where he stumbles.
        int[] jumpAt = { 200, 410, 520 };
        int next = 0;
        while (ScrollGames.num("phase") == 1) {
            int[] will = (int[]) Emu.get("BattleScene", "centerButtonState");
            // Before x 960 states 1 and 2 count as a stumble, which must not happen.
            assertTrue("stumbled at x " + will[0], will[0] >= 960 || will[2] != 1 && will[2] != 2);
            // Taps only while Will is in state 0; a jump shows as state 4 or higher.
            if (next < jumpAt.length && will[0] >= jumpAt[next] && will[2] == 0) {
                Emu.key(53);
                try {
                    Emu.waitFor("the jump", 1500, () -> ((int[]) Emu.get("BattleScene", "centerButtonState"))[2] >= 4);
                    next++;
                } catch (AssertionError missed) {
                    // the tap came while the game loop took the previous key: tapped again
                }
            }
            Emu.sleep(10);
        }
        // All three taps became jumps.
        assertEquals(3, next);
        assertEquals(1, ScrollGames.num("mistakeCount"));              // the one stumble
        int[][] pursuers = (int[][]) Emu.get("BattleScene", "altGridTable");
        assertEquals(10, pursuers[0][2]);                              // still running behind ("m1")
        assertTrue((Boolean) Emu.get("BattleScene", "doneFlag"));
        // time bonus: 100 within 1 s after 14 s, less the stumble's pause beyond that
        int timeBonus = ScrollGames.num("timeBonusPoints");
        assertTrue(timeBonus > 0 && timeBonus <= 100);
        // bonuses: 400/3 each, the second one less 30% x (2-1)/3 of it for the extra jump
        int[] result = ScrollGames.levelResult();
        // 400/3 is 133; 30 % x 1/3 of 133 is 13.3, taken off as 13.
        assertEquals(133 + (133 - 13) + timeBonus, result[1]);
        assertEquals(result[3] + 1, result[4]);                       // won: a life more
    }
}
