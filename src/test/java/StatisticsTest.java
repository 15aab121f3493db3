import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The statistics screen (122): 4/6 pages, the right soft key switches chapters/heroines, 2/8 scroll, 5 back. */
public class StatisticsTest {
    /**
     * levelData as the screen keeps it: [0] the page, [3] the rows that fit, [4] the first row
     * shown, [6] the first row's title.
     */
    private static int data(int i) {
        return ((int[]) Emu.get("GameCanvas", "levelData"))[i];
    }

    /**
     * The screen reacts on a later frame, so poll the slot until it holds the value rather than
     * reading it once.
     */
    private static void keyTo(int key, String what, int index, int value) {
        Emu.key(key);
        Emu.waitFor(what, 10000, () -> data(index) == value);
    }

    @Test
    public void pagesScrollAndBack() {
        Emu.startToMenu();
        Emu.menuItem(122);
        // the statistics take keys already during the tile-reveal transition into them (state[1] is its target 11
        // until it ends), where a key would act on the transition's values: wait for its end
        Emu.waitFor("the statistics screen", 60000, () -> Emu.state(0) == 11 && Emu.state(1) != 11
                && (Integer) Emu.get("GameCanvas", "inputMode") == 6);
        assertEquals(129, data(0));
        Emu.waitFor("the rows laid out", 10000, () -> data(3) > 0);
        assertEquals(3, data(3));                       // 3 of the chapter's 5 rows fit under the picture
        assertEquals(257 + 3, data(6));                 // level 0's mini-game title (260) first
        // 8 scrolls down; with 5 rows and 3 visible, the first row shown stops at 2.
        keyTo(56, "the rows scrolled down", 4, 1);
        keyTo(56, "the rows at the end", 4, 2);
        keyTo(56, "the rows stay at the end", 4, 2);
        keyTo(50, "the rows scrolled up", 4, 1);
        // 6 and 4 step through the chapter pages 129..132, wrapping at both ends.
        keyTo(54, "the next chapter", 0, 130);
        assertEquals(0, data(4));
        keyTo(52, "the chapter before", 0, 129);
        keyTo(52, "the last chapter", 0, 132);
        // The right soft key switches between chapter and heroine pages (136..140).
        keyTo(-22, "the heroine pages", 0, 136);
        keyTo(54, "the next heroine", 0, 137);
        keyTo(52, "the heroine before", 0, 136);
        keyTo(52, "the last heroine", 0, 140);
        keyTo(-22, "the chapter pages", 0, 129);
        Emu.key(53);
        Emu.waitForMenu();
    }
}
