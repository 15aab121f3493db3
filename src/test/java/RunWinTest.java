import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 265 run, easy: Will runs by himself; 5 jumps over the three obstacles of run.pass (x 320, 640, 960, each 80 wide) and takes the
 * bonus over each. One jump more between the first two costs the second bonus its penalty. He reaches the end at 14 s.
 */
public class RunWinTest {
    @Test
    public void jumpsEveryObstacleTakesTheBonusesAndWins() {
        Emu.playLevel(5, 0);
        assertEquals(40, ScrollGames.num("blockSize"));               // the pass's scale
        int[] jumpAt = { 200, 410, 520, 840 };
        int next = 0;
        while (ScrollGames.num("phase") == 1) {
            int[] will = (int[]) Emu.get("BattleScene", "centerButtonState");
            assertTrue("stumbled at x " + will[0], will[2] != 1 && will[2] != 2);
            if (next < jumpAt.length && will[0] >= jumpAt[next] && will[2] == 0) {
                Emu.key(53);
                next++;
            }
            Emu.sleep(10);
        }
        assertEquals(4, next);
        assertTrue((Boolean) Emu.get("BattleScene", "doneFlag"));
        // bonuses: 400/3 each, the second one less 30% x (2-1)/3 of it for the extra jump; reached in 14 s: +100
        int[] result = ScrollGames.levelResult();
        assertEquals(133 + (133 - 13) + 133 + 100, result[1]);
        assertEquals(result[3] + 1, result[4]);                       // won: a life more
    }
}
