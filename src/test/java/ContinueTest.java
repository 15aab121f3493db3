import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With a saved game the main menu offers continue (119) first, which resumes at the saved level. */
public class ContinueTest {
    @Test
    public void continueResumesAtTheSavedLevel() {
        Emu.startToMenu();
        // levels 0 and 1 won (playing them belongs to their mini-games); the sound answer saves the progress
        Emu.set("GameCanvas", "scores", new int[] { 40, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        Emu.menuItem(108);
        Emu.waitFor("the sound question", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(53);
        Emu.waitForMenu();
        // the menu is built from the record each time it loads: leave it through the statistics and come back
        Emu.menuItem(122);
        // the statistics take keys already during the tile-reveal transition into them (state[1] is its target 11
        // until it ends), where a key would act on the transition's values: wait for its end
        Emu.waitFor("the statistics screen", 60000, () -> Emu.state(0) == 11 && Emu.state(1) != 11
                && (Integer) Emu.get("GameCanvas", "inputMode") == 6);
        Emu.key(53);
        Emu.waitForMenu();
        Object menu = Emu.get("GameCanvas", "menu");
        // With a saved game the continue item comes first in the rebuilt menu.
        assertEquals(119, ((int[]) Emu.get(menu, "values"))[0]);
        // The level resumes after the two won levels.
        assertEquals(2, Emu.get("GameCanvas", "level"));

        Emu.menuItem(119);
        Emu.waitFor("the saved level's battle", 60000, () -> {
            if (Emu.get("GameCanvas", "battle") != null) {
                return true;
            }
            // Cut-scene screens (state 4) and dialogs on the way wait for 5.
            if (Emu.state(0) == 4 || Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return false;
        });
        assertEquals(2, Emu.get("GameCanvas", "level"));
        // 267 is the battle state that level 2 opens with.
        assertEquals(267, Emu.get("BattleScene", "state"));
    }
}
