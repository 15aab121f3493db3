/*
 * Opens the map in chapter-select mode from the main menu, with chapter progress preset while the
 * game loop is held between frames. It then checks the chapter states and the selection as 2/4/6/8
 * move it, and that 5 starts the chosen chapter's first level and its cut-scene. chapterStates and
 * selected read GameCanvas fields live on each call, so every assertion sees the current frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu 105 opens the map in chapter-select mode; 2/4/6/8 move between the unlocked chapters, 5 starts
 * the chosen chapter's first level with its cut-scene. */
public class ChapterSelectTest {
    static int[] chapterStates() {
        return (int[]) Emu.get("GameCanvas", "chapterStates");
    }

    static int selected() {
        return (Integer) Emu.get("GameCanvas", "selectedChapter");
    }

    @Test
    public void chapterSelectStartsTheChosenChapter() {
        Emu.startToMenu();
        // Holding the canvas lock keeps the game loop from reading chapter and lives until both
        // are set.
        synchronized (Emu.canvas()) {
            Emu.set("GameCanvas", "chapter", 2);        // chapters 1 and 2 done, 3 reached
            Emu.set("GameCanvas", "lives", 1);
        }
        Emu.menuItem(105);
        Emu.waitFor("the map taking keys", 30000, () -> Emu.state(0) == 7 && (Integer) Emu.get("GameCanvas", "inputMode") == 4);
        assertEquals(3, Emu.state(2));
        // Starting from chapter select turns hardMode on and replaces the preset 1 life with 3.
        assertTrue((Boolean) Emu.get("GameCanvas", "hardMode"));
        assertEquals(3, Emu.get("GameCanvas", "lives"));
        assertArrayEquals(new int[] { 2, 2, 1, 0 }, chapterStates());
        assertEquals(2, selected());

        // A plain key and not keyUntil, because the selection must not change: keyUntil would keep
        // tapping and then fail.
        Emu.key(54);                                     // chapter 4 is locked
        assertEquals(2, selected());
        Emu.keyUntil(52, "chapter 2", () -> selected() == 1);
        assertArrayEquals(new int[] { 2, 1, 2, 0 }, chapterStates());
        Emu.keyUntil(50, "chapter 1", () -> selected() == 0);
        // At the first chapter, 2 leaves the selection at 0 instead of wrapping.
        Emu.key(50);
        assertEquals(0, selected());
        Emu.keyUntil(56, "chapter 2 again", () -> selected() == 1);

        // the first level of chapter 2: level 5, mini-game 265
        Emu.keyUntil(53, "the map left", () -> Emu.state(0) != 7);
        Emu.waitFor("the level's intro cut-scene", 30000, () -> Emu.state(0) == 4);
        assertEquals(5, Emu.get("GameCanvas", "level"));
        assertEquals("11", Emu.get("Animation", "currentName"));
        Emu.waitFor("its speech", 10000, () -> Emu.dialogWaitsForKeys());
        assertEquals(28, Emu.get(Emu.get("GameCanvas", "dialog"), "iconIndex"));   // "will_..." speaks
    }
}
