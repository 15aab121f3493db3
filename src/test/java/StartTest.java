import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 3: logos, the sound question, loading, then the main menu in the order createMainMenu gives. */
public class StartTest {
    @Test
    public void startReachesTheMainMenu() {
        Emu.startToMenu();
        Object menu = Emu.get("GameCanvas", "menu");
        assertArrayEquals(new int[] { 103, 105, 122, 243, 104, 108, 106, 109, 111 }, (int[]) Emu.get(menu, "values"));
        assertEquals(0, Emu.get(menu, "selected"));
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        Emu.key(54);
        Emu.waitFor("the next item", 10000, () -> (Integer) Emu.get(menu, "selected") == 1);
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        Emu.key(52);
        Emu.waitFor("back to the first item", 10000, () -> (Integer) Emu.get(menu, "selected") == 0);
    }
}
