import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The rules of advanceLevel, called through the running canvas as state 57 calls it at the end of a level (the
 * campaign fields set first): a won level gives a life, but not over 5; a lost one costs one and still moves on; a
 * completed chapter scores every earlier level at least 1; at no lives back to the chapter's first level with the
 * game-over scene (normal mode clears the chapter's scores, replay mode keeps 1 for the played ones); the last level
 * lost is the game-over scene at level 19; a bonus level goes back to the menu.
 */
public class AdvanceLevelTest {
    static int[] scores() {
        return (int[]) Emu.get("GameCanvas", "scores");
    }

    static int lives() {
        return (Integer) Emu.get("GameCanvas", "lives");
    }

    static int level() {
        return (Integer) Emu.get("GameCanvas", "level");
    }

    /**
     * Sets the campaign as a level just ended (won or lost) and calls advanceLevel between two frames; returns the
     * victory screen's data (levels done in the chapter, lives before and after).
     */
    static int[] advance(int level, int lives, boolean won, boolean hardMode, int[] scores) {
        // The canvas lock keeps a frame from running between setting these fields and advanceLevel
        // reading them.
        synchronized (Emu.canvas()) {
            Emu.set("GameCanvas", "level", level);
            Emu.set("GameCanvas", "lives", lives);
            Emu.set("GameCanvas", "hardMode", hardMode);
            Emu.set("GameCanvas", "scores", scores);
            // A fresh zeroed array, so the returned data holds only what advanceLevel writes.
            int[] levelData = new int[5];
            Emu.set("GameCanvas", "levelData", levelData);
            ((int[]) Emu.get("GameCanvas", "state"))[2] = won ? 1 : 0;
            Emu.callCanvas("advanceLevel");
            return levelData;
        }
    }

    static void waitForVictory() {
        Emu.waitFor("the victory screen taking keys", 30000,
                () -> Emu.state(0) == 10 && (Integer) Emu.get("GameCanvas", "inputMode") == 5);
    }

    static void waitForScene(String scene) {
        Emu.waitFor("the scene " + scene, 30000, () -> Emu.state(0) == 12);
        assertEquals(scene, Emu.get("Animation", "currentName"));
    }

    /**
     * Pads the given leading scores with zeros to all 20 levels.
     */
    static int[] scores(int... first) {
        int[] s = new int[20];
        System.arraycopy(first, 0, s, 0, first.length);
        return s;
    }

    static void waitForKeys(String what, int state, int expectedMode) {
        Emu.waitFor(what, 30000, () -> Emu.state(0) == state && (Integer) Emu.get("GameCanvas", "inputMode") == expectedMode);
    }

    @Test
    public void advanceLevelRules() {
        Emu.startToMenu();

        // the chapter's last level won at 5 lives: chapter 2 reached, levels 0..4 scored at least 1, still 5 lives;
        // then the victory screen, statistics, the map and the next level's cut-scene
        int[] victory = advance(4, 5, true, false, scores(120, 37, 0, 80, 0));
        // Level 4 ends chapter 1, so level 5 is next. The unscored levels 2 and 4 go from 0 to 1.
        // Lives stay 5, the cap.
        assertEquals(5, level());
        assertEquals(1, Emu.get("GameCanvas", "chapter"));
        assertArrayEquals(scores(120, 37, 1, 80, 1), scores());
        assertEquals(5, lives());
        // Victory data: 5 levels done in the chapter, 5 lives before and 5 after; ints 0 and 1
        // stay 0.
        assertArrayEquals(new int[] { 0, 0, 5, 5, 5 }, victory);
        waitForKeys("the victory screen", 10, 5);
        // 53 is the 5 key.
        Emu.keyUntil(53, "the victory screen left", () -> Emu.state(0) != 10);
        waitForKeys("the statistics", 11, 6);
        Emu.keyUntil(53, "the statistics left", () -> Emu.state(0) != 11);
        waitForKeys("the map", 7, 4);
        Emu.keyUntil(53, "the map left", () -> Emu.state(0) != 7);
        Emu.waitFor("the next level's cut-scene", 30000, () -> Emu.state(0) == 4);
        assertEquals("11", Emu.get("Animation", "currentName"));

        // the last life lost: back to the chapter's first level with one life, its scores cleared, game over
        advance(7, 1, false, false, scores(120, 37, 1, 80, 1, 90, 1, 1));
        // Level 7 lies in the chapter of levels 5..9, so play goes back to 5 with one life and the
        // scores of 5..7 are zeroed.
        assertEquals(5, level());
        assertEquals(1, lives());
        assertArrayEquals(scores(120, 37, 1, 80, 1), scores());
        waitForScene("57");

        // the same in replay mode (chapter select): the played levels keep 1
        advance(8, 1, false, true, scores(120, 37, 1, 80, 1, 90, 0, 60, 1));
        assertEquals(5, level());
        assertEquals(1, lives());
        // Replay mode turns the played levels 5, 7 and 8 (90, 60, 1) into 1; the unplayed level 6
        // stays 0.
        assertArrayEquals(scores(120, 37, 1, 80, 1, 1, 0, 1, 1), scores());
        waitForScene("57");

        // the last level lost, lives left or not: game over at level 19 with its score cleared
        int[] all = new int[20];
        java.util.Arrays.fill(all, 50);
        advance(19, 4, false, false, all);
        // Even with 4 lives, losing level 19 keeps level 19 and chapter 4 and zeroes only its
        // score.
        assertEquals(19, level());
        assertEquals(0, scores()[19]);
        assertEquals(4, Emu.get("GameCanvas", "chapter"));
        waitForScene("57");

        // a lost level with lives left costs one and moves on
        victory = advance(6, 4, false, false, scores(120, 37, 1, 80, 1, 90, 1));
        assertEquals(7, level());
        assertEquals(3, lives());
        // Level 6 is the second level of its chapter, so 2 are done; lives go from 4 to 3.
        assertArrayEquals(new int[] { 0, 0, 2, 4, 3 }, victory);
        waitForKeys("the victory screen", 10, 5);

        // a bonus level: back to the menu at the first level without a score
        advance(20, 3, true, false, scores(120, 37, 1, 80, 1, 90, 50));
        // Levels 0..6 have scores and level 7 is the first at 0, so the bonus level returns there.
        assertEquals(7, level());
        assertFalse((Boolean) Emu.get("GameCanvas", "newRecord"));
        // State 3 with input mode 3 is the main menu taking keys.
        waitForKeys("the main menu", 3, 3);
    }
}
