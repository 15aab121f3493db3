import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Game 260 on hard: 25 s, points x1.03, the first mistake lets the segment blink again, the second loses. */
public class MedalsHardTest {
    static int[][] chains() {
        return (int[][]) Emu.get("BattleScene", "chains");
    }

    /**
     * Presses 5 on a piece that is not the blinking segment's and waits for the segment to flash the error (or for the
     * level to end: its arrays are then released).
     */
    static void mistake() {
        byte[] order = (byte[]) Emu.get("BattleScene", "order");
        byte[] rowPieces = (byte[]) Emu.get("BattleScene", "rowPieces");
        int segment = order[(Byte) Emu.get("BattleScene", "orderPos")];
        // On the blinking segment's own piece, the frame is first moved one row right so that 5
        // lands on another piece.
        if (rowPieces[(Byte) Emu.get("BattleScene", "cursorRow")] == segment) {
            Emu.key(54);
        }
        Emu.key(53);
        // chains() is null once the level has ended; 3 in the segment's first entry is the error
        // flash.
        Emu.waitFor("the error", 3000, () -> chains() == null || chains()[segment][0] == 3);
    }

    @Test
    public void theSecondMistakeLoses() {
        Emu.playLevel(0, 1);
        assertEquals(25000, Emu.get("BattleScene", "timeLimit"));
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        MedalsGameTest.placeNext();
        // 80 x 1.03 = 82.4, shown as 82.
        assertEquals(82, MedalsGameTest.score());

        mistake();
        // One piece is placed, so order[1] is the segment now blinking.
        int segment = ((byte[]) Emu.get("BattleScene", "order"))[1];
        Emu.waitFor("the segment blinking again", 5000, () -> chains()[segment][0] == 1);
        // Still in battle step 56: the first mistake does not end the level.
        assertEquals(56, Emu.state(1));

        mistake();
        Emu.waitFor("the level over", 5000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertEquals(82, MedalsGameTest.score());
        Emu.waitFor("the lost scene", 10000, () -> Emu.state(0) == 6 && "59".equals(Emu.get("Animation", "currentName")));
        Emu.waitFor("the victory screen", 30000, () -> {
            if (Emu.state(0) == 6 || Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            // A lost level may end at state 12 as well as at 10.
            return Emu.state(0) == 10 || Emu.state(0) == 12;
        });
        assertEquals(lives - 1, Emu.get("GameCanvas", "lives"));
        // The points made before losing are still kept as the level's score.
        assertEquals(82, ((int[]) Emu.get("GameCanvas", "scores"))[0]);
    }
}
