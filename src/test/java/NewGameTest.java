/*
 * Puts a saved game at level 3 into GameCanvas and chooses New game twice. Answering "no" to the
 * confirmation must keep the level and the scores. Answering "yes" must reset to level 0 with 3
 * lives and twenty zero scores and open the difficulty menu. The test then picks the line below
 * the preselected one and checks the first level's cut-scene and difficulty 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** New game (103) while a game is in progress asks first; "no" keeps it, "yes" starts over from level 0. */
public class NewGameTest {
    static Object dialog() {
        return Emu.get("GameCanvas", "dialog");
    }

    static void waitForQuestion() {
        // A dialog of kind 1 is the yes/no question, and its text must match string 235 with white
        // space removed.
        Emu.waitFor("the question", 10000, () -> Emu.dialogWaitsForKeys() && (Integer) Emu.get(dialog(), "kind") == 1);
        assertEquals(MedalsGameTest.string(235), MedalsGameTest.shown(dialog()));
    }

    @Test
    public void newGameAsksWhenAGameIsInProgress() {
        Emu.startToMenu();
        int[] scores = { 120, 37, 80 };
        // All three fields are set in one block held on the canvas, so code synchronizing on it
        // sees them together.
        synchronized (Emu.canvas()) {                   // level 3 reached, as loaded from a saved game
            Emu.set("GameCanvas", "level", 3);
            Emu.set("GameCanvas", "lives", 2);
            // copyOf pads the three scores for levels 0 to 2 with zeros up to twenty entries.
            Emu.set("GameCanvas", "scores", java.util.Arrays.copyOf(scores, 20));
        }
        Emu.menuItem(103);
        waitForQuestion();
        Object question = dialog();
        // 8 is pressed until option 1, the second choice ("no"), is selected.
        Emu.keyUntil(56, "\"no\"", () -> (Byte) Emu.get(question, "option") == 1);
        Emu.keyUntil(53, "back to the menu", () -> dialog() == null && (Integer) Emu.get("GameCanvas", "inputMode") == 3);
        assertEquals(3, Emu.get("GameCanvas", "level"));
        assertEquals(120, ((int[]) Emu.get("GameCanvas", "scores"))[0]);

        Emu.keyUntil(53, "103 again", () -> dialog() != null);
        waitForQuestion();
        Object again = dialog();
        // The check dialog() != again tells the difficulty menu apart from the question still on
        // screen.
        Emu.keyUntil(53, "\"yes\"", () -> dialog() != again && dialog() != null);      // "yes" is first
        Emu.waitFor("the difficulty menu", 10000, () -> Emu.dialogWaitsForKeys() && (Integer) Emu.get(dialog(), "kind") == 2);
        assertEquals(0, Emu.get("GameCanvas", "level"));
        assertEquals(3, Emu.get("GameCanvas", "lives"));
        assertArrayEquals(new int[20], (int[]) Emu.get("GameCanvas", "scores"));
        Object difficulty = dialog();
        // This is one line below the preselected one, which is the line for hard.
        int line = (Integer) Emu.get(difficulty, "selectedLine") + 1;
        Emu.keyUntil(56, "142: hard", () -> (Integer) Emu.get(difficulty, "selectedLine") == line);
        Emu.keyUntil(53, "the difficulty chosen", () -> Emu.state(0) != 3);
        Emu.waitFor("the first level's cut-scene", 30000, () -> Emu.state(0) == 4);
        assertEquals("60", Emu.get("Animation", "currentName"));
        assertEquals((byte) 1, Emu.get("GameCanvas", "difficulty"));
    }
}
