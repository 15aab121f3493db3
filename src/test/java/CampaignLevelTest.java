import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * A level from new game (103) through the difficulty menu, the intro cut-scene with its speech (left soft key
 * skips the rest), the level's intro speech, its help and the play, the after-level cut-scene, the victory screen,
 * statistics and the chapter map in progress view to the next level's cut-scene.
 */
public class CampaignLevelTest {
    static Object dialog() {
        return Emu.get("GameCanvas", "dialog");
    }

    static int inputMode() {
        return (Integer) Emu.get("GameCanvas", "inputMode");
    }

    static Object scene(String name) {
        // The cut-scene animations loaded from 2.mov3, looked up by name.
        return ((Hashtable<?, ?>) ((Hashtable<?, ?>) Emu.get("Animation", "animationsByFile")).get("2.mov3")).get(name);
    }

    static int[] levelData() {
        return (int[]) Emu.get("GameCanvas", "levelData");
    }

    @Test
    public void newGameToTheNextLevel() {
        Emu.startToMenu();
        Emu.menuItem(103);                         // no game in progress: straight to the difficulty menu
        Emu.waitFor("the difficulty menu", 10000, () -> Emu.dialogWaitsForKeys());
        assertEquals(2, Emu.get(dialog(), "kind"));
        // 5 takes the highlighted difficulty; the first one, 0, is asserted below.
        Emu.keyUntil(53, "the difficulty chosen", () -> Emu.state(0) != 3);

        Emu.waitFor("the intro cut-scene's speech", 30000, () -> Emu.state(0) == 4 && Emu.dialogWaitsForKeys());
        assertEquals("60", Emu.get("Animation", "currentName"));
        assertEquals(28, Emu.get(dialog(), "iconIndex"));                  // "will_..." speaks
        assertEquals(0, Emu.get("GameCanvas", "level"));
        assertEquals(3, Emu.get("GameCanvas", "lives"));
        assertEquals((byte) 0, Emu.get("GameCanvas", "difficulty"));
        // Input mode 7 is the scene playing with no speech open.
        Emu.keyUntil(53, "the speech closed", () -> inputMode() == 7);
        int position = (Integer) Emu.get(scene("60"), "position");
        Emu.keyUntil(-21, "the level loading", () -> Emu.state(0) != 4);   // skips the rest of the 5 s scene
        // The scene's position afterwards is below the value read before the skip.
        assertTrue((Integer) Emu.get(scene("60"), "position") < position);

        boolean[] seen = new boolean[2];                 // intro speech with a speaker icon, then the help
        // Every dialog met is closed with 5 until the play starts; seen records whether the two
        // expected ones came up.
        Emu.waitFor("the mini-game running", 120000, () -> {
            // State 5 with sub-state 56, no dialog and phase 1 is the mini-game running.
            if (Emu.state(0) == 5 && Emu.state(1) == 56 && dialog() == null && (Integer) Emu.get("BattleScene", "phase") == 1) {
                return true;
            }
            if (Emu.dialogWaitsForKeys()) {
                if (Emu.state(0) == 5 && Emu.state(1) == 54 && (Integer) Emu.get(dialog(), "iconIndex") >= 0) {
                    seen[0] = true;
                }
                if (Emu.state(0) == 5 && Emu.state(1) == 55) {
                    seen[1] = true;
                }
                Emu.key(53);
            }
            return false;
        });
        assertArrayEquals(new boolean[] { true, true }, seen);
        assertEquals(2, inputMode());

        // Five placements finish the medals game, for more than 400 points.
        for (int placed = 0; placed < 5; placed++) {
            MedalsGameTest.placeNext();
        }
        Emu.waitFor("the won scene's speech", 30000, () -> Emu.state(0) == 6 && Emu.dialogWaitsForKeys());
        assertEquals("58", Emu.get("Animation", "currentName"));
        int score = ((int[]) Emu.get("GameCanvas", "scores"))[0];
        assertTrue(score > 400);
        assertEquals(score, Emu.get("GameCanvas", "totalScore"));
        assertEquals(4, ((int[]) Emu.get("GameCanvas", "dialogQueue")).length);    // the scene's line and the reply
        Emu.waitFor("the victory screen", 30000, () -> {
            // 5 closes each speech and, at input mode 7, skips the rest of the scene.
            if (Emu.state(0) == 6 && (Emu.dialogWaitsForKeys() || inputMode() == 7)) {
                Emu.key(53);
            }
            return Emu.state(0) == 10 && inputMode() == 5;
        });
        assertEquals(1, Emu.get("GameCanvas", "level"));
        assertEquals(4, Emu.get("GameCanvas", "lives"));
        assertEquals(1, Emu.state(2));                   // won
        // Index 2 holds the levels done in the chapter, and 3 and 4 the lives before and after.
        assertArrayEquals(new int[] { 0, score, 1, 3, 4 }, levelData());   // old total + level score, 1/5, lives

        Emu.keyUntil(53, "the victory screen left", () -> Emu.state(0) != 10);
        Emu.waitFor("the statistics", 30000, () -> Emu.state(0) == 11 && inputMode() == 6);
        assertEquals(129, levelData()[0]);               // chapter 1: its five levels, the first one scored
        assertEquals(score, levelData()[1]);
        assertArrayEquals(new int[] { 260, score, 257, 0 }, java.util.Arrays.copyOfRange(levelData(), 6, 10));
        // -22 switches to the heroines' view (136), and 6 moves to the next heroine (137).
        Emu.keyUntil(-22, "the heroines' view", () -> levelData()[0] == 136);
        Emu.keyUntil(54, "the next heroine", () -> levelData()[0] == 137);

        Emu.keyUntil(53, "the statistics left", () -> Emu.state(0) != 11);
        Emu.waitFor("the chapter map", 30000, () -> Emu.state(0) == 7 && inputMode() == 4);
        assertEquals(5, Emu.state(2));                   // progress view
        // Only chapter 1 is marked; 0 is a locked chapter.
        assertArrayEquals(new int[] { 1, 0, 0, 0 }, (int[]) Emu.get("GameCanvas", "chapterStates"));
        Emu.keyUntil(53, "the map left", () -> Emu.state(0) != 7);
        Emu.waitFor("the next level's cut-scene", 30000, () -> Emu.state(0) == 4);
        assertEquals("21", Emu.get("Animation", "currentName"));
        assertEquals(1, Emu.get("GameCanvas", "level"));
    }
}
