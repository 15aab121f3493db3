import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Game 258 on hard: 7 objects (400/7 each, x1.03); 5 over nothing counts as a press, more than 8 before a
 * find cost 35 % of it; when the 16.5 s run out with objects left, the level is lost.
 */
public class RoomHardTest {
    @Test
    public void pressesCostPointsAndTheTimeOutLoses() {
        Emu.playLevel(15, 1);
        // Seven objects of three ints each.
        assertEquals(21, RoomGameTest.objects().length);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        Emu.waitFor("the objects shown", 5000, () -> !(Boolean) Emu.get("BattleScene", "revealingItems"));

        // Twelve presses over nothing, all counted before the first find.
        for (int i = 0; i < 12; i++) {
            Emu.key(53);
        }
        Emu.waitFor("the presses counted", 3000, () -> (Integer) Emu.get("BattleScene", "counter") == 12);
        RoomGameTest.findOne();
        // 57 - 35 % (more than 8 + 3 presses), x1.03
        assertEquals(38, MedalsGameTest.score());

        Emu.waitFor("the time out", 20000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        // Running out of time adds nothing to the score.
        assertEquals(38, MedalsGameTest.score());
        Emu.waitFor("the lost scene", 10000, () -> Emu.state(0) == 6 && "38".equals(Emu.get("Animation", "currentName")));
        // Presses 5 through the lost scene and any dialogs until a result screen comes.
        Emu.waitFor("the victory screen", 30000, () -> {
            if (Emu.state(0) == 6 || Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return Emu.state(0) == 10 || Emu.state(0) == 12;
        });
        // The lost level costs one life.
        assertEquals(lives - 1, Emu.get("GameCanvas", "lives"));
    }
}
