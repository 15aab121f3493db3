import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Running out of lives. Level 0 lost (difficulty 1: the second wrong piece ends it) with the last life: its
 * best score stays, the lost scene, then back to the chapter's first level with one life and the chapter's scores
 * cleared, the game-over scene, then the main menu (no game to continue).
 */
public class LivesTest {
    static int inputMode() {
        return (Integer) Emu.get("GameCanvas", "inputMode");
    }

    /** Places a wrong piece on the blinking segment and waits for the mistake to count. */
    static void placeWrong(int mistakes) {
        byte[] order = (byte[]) Emu.get("BattleScene", "order");
        byte[] rowPieces = (byte[]) Emu.get("BattleScene", "rowPieces");
        int[][] chains = (int[][]) Emu.get("BattleScene", "chains");
        int pos = (Byte) Emu.get("BattleScene", "orderPos");
        // Wait until the segment at the current order position blinks (its chain's first value is
        // 1).
        Emu.waitFor("a segment blinking", 5000, () -> chains[order[pos]][0] == 1);
        byte row = (Byte) Emu.get("BattleScene", "cursorRow");
        // If the frame's row already holds the right piece, move the frame first so that the piece
        // placed is wrong.
        if (rowPieces[row] == order[pos]) {
            Emu.keyUntil(54, "the frame moved", () -> (Byte) Emu.get("BattleScene", "cursorRow") != row);
        }
        Emu.keyUntil(53, "the mistake counted", () -> (Byte) Emu.get("BattleScene", "mistakeCount") == mistakes);
    }

    @Test
    public void theLastLifeLostEndsTheGame() {
        Emu.playLevel(0, 1);
        // Under the canvas's lock, so no frame sees the life count and the earlier score half set.
        synchronized (Emu.canvas()) {
            Emu.set("GameCanvas", "lives", 1);
            ((int[]) Emu.get("GameCanvas", "scores"))[0] = 321;      // a better score from an earlier try
        }
        placeWrong(1);
        // At difficulty 1 the second mistake loses the level.
        placeWrong(2);

        Emu.waitFor("the lost scene", 30000, () -> Emu.state(0) == 6);
        assertEquals("59", Emu.get("Animation", "currentName"));
        assertEquals(321, ((int[]) Emu.get("GameCanvas", "scores"))[0]);  // the level's best score is kept
        // The total is the sum of the scores, so only the kept 321 counts.
        assertEquals(321, Emu.get("GameCanvas", "totalScore"));
        Emu.waitFor("the game-over scene", 30000, () -> {
            if (Emu.state(0) == 6 && (Emu.dialogWaitsForKeys() || inputMode() == 7)) {
                Emu.key(53);
            }
            return Emu.state(0) == 12;
        });
        assertEquals("57", Emu.get("Animation", "currentName"));
        // With the last life gone the game goes back to the chapter's first level, with one life
        // and no scores.
        assertEquals(0, Emu.get("GameCanvas", "level"));
        assertEquals(1, Emu.get("GameCanvas", "lives"));
        assertArrayEquals(new int[20], (int[]) Emu.get("GameCanvas", "scores"));

        // The game-over scene may stop for keys too; each stop gets a key until the menu shows.
        Emu.waitFor("the main menu", 30000, () -> {
            if (Emu.state(0) == 12 && (Emu.dialogWaitsForKeys() || inputMode() == 7)) {
                Emu.key(53);
            }
            return Emu.state(0) == 3 && inputMode() == 3;
        });
        // Nothing is left to continue, so 119 is missing and 103 comes first.
        assertArrayEquals(new int[] { 103, 105, 122, 243, 104, 108, 106, 109, 111 },
                (int[]) Emu.get(Emu.get("GameCanvas", "menu"), "values"));
    }
}
