import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 274 strength (level 13): tap 2 each time the rock has come to rest until it reaches the goal. */
public class StrengthTest {
    @Test
    public void liftingTheRockPastTheCheckpointsWins() {
        Emu.playLevel(13, 0);
        int[] rock = (int[]) Emu.get("BattleScene", "objectData");
        int ground = ((int[]) Emu.get("BattleScene", "centerButtonState"))[1];
        boolean restChecked = false;
        while (Emu.state(0) == 5 && Emu.state(1) == 56) {
            // Only all three together mean the rock is at rest and ready for the next press.
            boolean resting = rock[2] == 1 && rock[1] == ground && rock[11] == 1;
            // Checked once: over 300 ms a resting rock must not move in x.
            if (resting && !restChecked) {
                int x = rock[0];
                Emu.sleep(300);
                assertEquals("on easy the rock waits on the ground", x, rock[0]);
                restChecked = true;
            }
            if (resting) {
                // hold 2 (again, if the game loop missed the press) until the rock leaves the ground
                Emu.release(50);
                Emu.sleep(40);
                Emu.press(50);
                // Up to 50 x 20 ms = 1 s for the rock to leave the ground.
                for (int polls = 0; polls < 50 && rock[1] == ground; polls++) {
                    Emu.sleep(20);
                }
            } else if (rock[2] == 3) {
                Emu.release(50);       // the ceiling forces the rock down: let go
            }
            Emu.sleep(20);
        }
        assertTrue("won", Emu.battleOutcome(10000));
        assertTrue(restChecked);
        assertEquals("the rock is at the goal", Emu.get("BattleScene", "goalX"), rock[0]);
        int bonus = (Integer) Emu.get("BattleScene", "timeBonusPoints");
        assertTrue("time bonus " + bonus, bonus > 0 && bonus <= 100);
        int score = Emu.score();
        // 5 x 80 = 400, plus a bonus of at most 100.
        assertEquals("5 checkpoints, at most 2 presses each (no penalty), plus the time bonus", 5 * 80 + bonus, score);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[13]);
        Emu.waitFor("the won cut-scene", 20000, () -> Emu.state(0) == 6);
        assertEquals("41", Emu.call("Animation", "getCurrentName"));
    }
}
