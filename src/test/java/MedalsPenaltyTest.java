import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Game 260 on easy: mistakes cost nothing and do not end it; more than 4 moves before a placement cost up
 * to 30 % of its 80 points; when the 30 s run out the level is lost.
 */
public class MedalsPenaltyTest {
    @Test
    public void wanderingCostsPointsAndTheTimeOutLoses() {
        Emu.playLevel(0, 0);
        MedalsHardTest.mistake();
        MedalsHardTest.mistake();
        // On easy, mistakes are not even counted.
        assertEquals((byte) 0, Emu.get("BattleScene", "mistakeCount"));
        assertEquals(1, Emu.get("BattleScene", "phase"));

        // 10 moves round the row (back where it started) before placing: past 4 + 7 moves, 80 - 30% of 80
        int moves = (Integer) Emu.get("BattleScene", "counter") + 10;
        for (int i = 0; i < 10; i++) {
            Emu.key(54);
        }
        Emu.waitFor("the moves counted", 3000, () -> (Integer) Emu.get("BattleScene", "counter") == moves);
        int segment = ((byte[]) Emu.get("BattleScene", "order"))[0];
        // Placing waits until the first segment blinks again.
        Emu.waitFor("the segment blinking again", 5000, () -> MedalsHardTest.chains()[segment][0] == 1);
        MedalsGameTest.placeNext();
        int first = MedalsGameTest.score();
        // 30 % of 80 is 24, the full penalty.
        assertEquals(80 - 24, first);

        // the 30 s run out (the start time moved back instead of waiting)
        Emu.set("BattleScene", "levelStartTime", (Integer) Emu.get("BattleScene", "levelStartTime") - 30000);
        Emu.waitFor("the level over", 5000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        // A loss adds no time bonus.
        assertEquals(first, MedalsGameTest.score());
        Emu.waitFor("the lost scene", 10000, () -> Emu.state(0) == 6 && "59".equals(Emu.get("Animation", "currentName")));
    }
}
