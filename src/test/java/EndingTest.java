/*
 * Drives the game from a just-won last level through the victory screen, statistics and ending
 * scene to the main menu, then takes continue into the chapter map. The fields are set under the
 * canvas lock and advanceLevel is called directly. After that each step waits on state(0) and
 * inputMode before pressing 5 (key code 53) or 8 (56).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * After the last level (19) won, the victory screen and statistics lead to the ending scene and the menu;
 * with every level scored, 119 (continue) opens the map in chapter-select mode with all four chapters open.
 */
public class EndingTest {
    static int inputMode() {
        return (Integer) Emu.get("GameCanvas", "inputMode");
    }

    /**
     * Waits up to 30 s for both the state and the input mode, so the next key press lands on that
     * screen.
     */
    static void waitForKeys(String what, int state, int expectedMode) {
        Emu.waitFor(what, 30000, () -> Emu.state(0) == state && inputMode() == expectedMode);
    }

    @Test
    public void lastLevelWonEndsTheGameThenContinueOpensTheChapters() {
        Emu.startToMenu();
        int[] scores = new int[20];
        java.util.Arrays.fill(scores, 30);
        scores[19] = 44;
        // Holding the canvas's lock keeps these writes and the advanceLevel call together for code
        // synchronized on the same canvas.
        synchronized (Emu.canvas()) {                   // level 19 just won, as state 57 leaves it
            Emu.set("GameCanvas", "level", 19);
            Emu.set("GameCanvas", "chapter", 3);
            Emu.set("GameCanvas", "lives", 2);
            Emu.set("GameCanvas", "scores", scores);
            // 19 levels at 30 plus 44 gives 614, the sum of the scores array.
            Emu.set("GameCanvas", "totalScore", 19 * 30 + 44);
            Emu.set("GameCanvas", "levelData", new int[] { 19 * 30, 44, 0, 0, 0 });
            ((int[]) Emu.get("GameCanvas", "state"))[2] = 1;
            Emu.callCanvas("advanceLevel");
        }
        // advanceLevel went past the last level: level 20, chapter 4, and lives up from 2 to 3.
        assertEquals(20, Emu.get("GameCanvas", "level"));
        assertEquals(4, Emu.get("GameCanvas", "chapter"));
        assertEquals(3, Emu.get("GameCanvas", "lives"));

        waitForKeys("the victory screen", 10, 5);
        Emu.keyUntil(53, "the victory screen left", () -> Emu.state(0) != 10);
        waitForKeys("the statistics", 11, 6);
        assertEquals(132, ((int[]) Emu.get("GameCanvas", "levelData"))[0]);       // the last chapter's page
        Emu.keyUntil(53, "the statistics left", () -> Emu.state(0) != 11);
        Emu.waitFor("the ending scene", 30000, () -> Emu.state(0) == 12);
        assertEquals("56", Emu.get("Animation", "currentName"));
        assertEquals(0, Emu.get("GameCanvas", "level"));
        Emu.waitFor("the main menu", 30000, () -> {
            // Presses 5 whenever the ending scene waits for a key, so it moves on to the menu.
            if (Emu.state(0) == 12 && (Emu.dialogWaitsForKeys() || inputMode() == 7)) {
                Emu.key(53);
            }
            return Emu.state(0) == 3 && inputMode() == 3;
        });

        assertEquals(119, ((int[]) Emu.get(Emu.get("GameCanvas", "menu"), "values"))[0]);
        Emu.menuItem(119);
        waitForKeys("the map in chapter-select mode", 7, 4);
        assertEquals(3, Emu.state(2));
        assertTrue((Boolean) Emu.get("GameCanvas", "hardMode"));
        assertArrayEquals(new int[] { 1, 2, 2, 2 }, (int[]) Emu.get("GameCanvas", "chapterStates"));
        // Copying i into chapter gives the lambda an effectively final value; the loop stops on
        // chapter index 3, the fourth.
        for (int i = 1; i <= 3; i++) {
            int chapter = i;
            Emu.keyUntil(56, "chapter " + (i + 1), () -> (Integer) Emu.get("GameCanvas", "selectedChapter") == chapter);
        }
        Emu.keyUntil(53, "the map left", () -> Emu.state(0) != 7);
        Emu.waitFor("its first level's cut-scene", 30000, () -> Emu.state(0) == 4);
        assertEquals(15, Emu.get("GameCanvas", "level"));
        assertEquals("37", Emu.get("Animation", "currentName"));
    }
}
