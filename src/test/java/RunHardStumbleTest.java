import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 265 run, hard: without a jump Will stumbles over the first obstacle (x 320), and on hard the first stumble already
 * sets both pursuers on him ("atak"); the first to reach him ends the run in smoke: lost, no points.
 */
public class RunHardStumbleTest {
    @Test
    public void firstStumbleOnHardLetsThePursuersCatchHim() {
        Emu.playLevel(5, 1);
        assertEquals(1, ScrollGames.num("mistakeLimit"));             // stumbles before the attack (easy: 2)
        Emu.waitFor("the stumble", 20000, () -> ScrollGames.num("mistakeCount") == 1);
        // Read right at the stumble: [0] is Will's x, [2] his state, [8] the spot the pursuers
        // head for.
        int[] will = (int[]) Emu.get("BattleScene", "centerButtonState");
        // Within one obstacle's width (80) of the first obstacle at x 320.
        assertEquals(320, will[0], 80);
        // Pursuer 0 switching to state 9 marks the attack.
        Emu.waitFor("the attack", 10000, () -> ((int[][]) Emu.get("BattleScene", "altGridTable"))[0][2] == 9);
        int[][] pursuers = (int[][]) Emu.get("BattleScene", "altGridTable");
        assertEquals(11, pursuers[1][2]);                              // "atak2"
        assertEquals(will[8], pursuers[0][9], 0);                      // they run to where he stumbled
        // Phase 3: the run is over.
        Emu.waitFor("caught", 10000, () -> ScrollGames.num("phase") == 3);
        assertEquals(12, ((int[]) Emu.get("BattleScene", "centerButtonState"))[2]);   // "smoke"
        assertEquals(1, ScrollGames.num("mistakeCount"));
        // Not done, so the level counts as lost.
        assertFalse((Boolean) Emu.get("BattleScene", "doneFlag"));
        int[] result = ScrollGames.levelResult();
        assertEquals(1, result[1]);                                    // score 0, kept as 1 by GameCanvas
        assertEquals(result[3] - 1, result[4]);                        // lost: a life less
    }
}
