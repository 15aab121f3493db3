import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Game 261 on hard: 15 s, a grain falls in 1.5 s, worth (100 + 400) / 10 before the 1.03 of the hard
 * setting; a black grain blown right or a white one left to fall ends it badly at once.
 */
public class SortHardTest {
    @Test
    public void aSortingMistakeLoses() {
        Emu.playLevel(4, 1);
        assertEquals(15000, Emu.get("BattleScene", "timeLimit"));
        assertEquals(1500, Emu.get("BattleScene", "grainFallTime"));
        // 15000 / 1500 is 10 falls, so (100 + 400) / 10 is 50.
        assertEquals(50, Emu.get("BattleScene", "grainPoints"));
        int lives = (Integer) Emu.get("GameCanvas", "lives");

        int colour = SortGameTest.nextGrain();
        // The 50 a grain is worth here.
        int points = SortGameTest.blow(colour == 1 ? 52 : 54, 50);
        Emu.waitFor("the grain counted", 15000, () -> MedalsGameTest.score() != 0);
        // The hard setting's x1.03, rounded.
        assertEquals(SortGameTest.mulRound(points, 103), MedalsGameTest.score());

        // the next grain: black blown right, or white not blown at all
        if (SortGameTest.nextGrain() == 1) {
            Emu.key(54);
        }
        Emu.waitFor("the bad end", 15000, () -> SortGameTest.ending() == 2);
        Emu.waitFor("the level over", 10000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        // The mistake adds nothing to the score.
        assertEquals(SortGameTest.mulRound(points, 103), MedalsGameTest.score());
        // Presses 5 through the dialogs until a result screen.
        Emu.waitFor("the victory screen", 30000, () -> {
            if (Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return Emu.state(0) == 10 || Emu.state(0) == 12;
        });
        // The loss costs one life.
        assertEquals(lives - 1, Emu.get("GameCanvas", "lives"));
    }
}
