/*
 * Answers the main menu's sound question twice, first no and then yes, and after each answer
 * checks that the canvas flag, the sound player's state and the saved record agree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's sound item (108): no switches the sound off, yes on with the menu music; both saved. */
public class SoundTest {
    @Test
    public void soundNoThenYes() {
        Emu.startToMenu();
        Emu.menuItem(108);
        Emu.waitFor("the sound question", 10000, () -> Emu.dialogWaitsForKeys());
        // Pressing 8 before 5 gives the no answer; at the second question 5 alone gives yes.
        Emu.key(56);
        Emu.key(53);
        Emu.waitForMenu();
        assertFalse((Boolean) Emu.get("GameCanvas", "soundOn"));
        assertFalse((Boolean) Emu.get("Sound", "enabled"));
        // After no the current track is -1, and after yes it is 6.
        assertEquals(-1, Emu.get("Sound", "current"));
        // The record's third entry follows the answer, 0 after no and 1 after yes.
        assertEquals(0, Emu.record()[2]);

        Emu.menuItem(108);
        Emu.waitFor("the sound question", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(53);
        Emu.waitForMenu();
        assertTrue((Boolean) Emu.get("GameCanvas", "soundOn"));
        assertTrue((Boolean) Emu.get("Sound", "enabled"));
        assertEquals(6, Emu.get("Sound", "current"));
        assertEquals(1, Emu.record()[2]);
    }
}
