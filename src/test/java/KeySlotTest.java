/*
 * Holds keys through the emulator and compares the canvas's keyStates slots as a whole array after
 * each change. Meanwhile it taps 6 in the main menu to see whether one more key is still taken.
 * Order matters: a released key's slot closes up and FREE fills the end.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The key slots: at most 4 keys are held; a released key frees its slot, so taps keep working. */
public class KeySlotTest {
    /**
     * The value keyStates holds in an empty slot.
     */
    private static final int FREE = 2147483642;

    private static int selected(Object menu) {
        return (Integer) Emu.get(menu, "selected");
    }

    /**
     * Waits for the menu animation to end (animStart below 0) so the tap is not lost; when no move
     * is expected, 300 ms without change stands for an ignored tap.
     */
    private static void tap6(Object menu, boolean moves) {
        int from = selected(menu);
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        Emu.key(54);
        if (moves) {
            Emu.waitFor("the next menu item", 10000, () -> selected(menu) != from);
        } else {
            Emu.sleep(300);
            assertEquals(from, selected(menu));
        }
    }

    private static void slotsAre(int... keys) {
        Emu.waitFor("the held keys " + Arrays.toString(keys), 10000,
                () -> Arrays.equals(keys, (int[]) Emu.get("GameCanvas", "keyStates")));
    }

    @Test
    public void releasedKeyFreesItsSlot() {
        Emu.startToMenu();
        Object menu = Emu.get("GameCanvas", "menu");
        Emu.press(49);
        Emu.press(51);
        Emu.press(35);
        slotsAre(49, 51, 35, FREE);
        for (int i = 0; i < 3; i++) {
            tap6(menu, true);                           // the fourth slot, freed again on each release
        }
        Emu.release(49);
        slotsAre(51, 35, FREE, FREE);
        Emu.press(48);
        Emu.press(42);
        slotsAre(51, 35, 48, 42);
        tap6(menu, false);                              // four keys held: no slot for 6
        Emu.release(35);
        slotsAre(51, 48, 42, FREE);
        tap6(menu, true);
        for (int key : new int[] { 51, 48, 42 }) {
            Emu.release(key);
        }
        slotsAre(FREE, FREE, FREE, FREE);
    }
}
