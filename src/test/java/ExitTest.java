/*
 * Opens the exit question twice: moving to the other answer with 8 and confirming with 5 keeps the
 * game loop running, then confirming at once ends it and the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's exit item (111): no stays in the menu, yes quits the MIDlet. */
public class ExitTest {
    @Test
    public void noStaysYesQuits() {
        Emu.startToMenu();
        // Kept to tell when the emulator no longer reports this MIDlet as current.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        Emu.menuItem(111);
        Emu.waitFor("the exit question", 10000, () -> Emu.dialogWaitsForKeys());
        assertEquals(6, Emu.get(Emu.get("GameCanvas", "dialog"), "kind"));
        Emu.key(56);
        Emu.key(53);
        Emu.waitForMenu();
        assertTrue((Boolean) Emu.get("GameCanvas", "running"));

        Emu.menuItem(111);
        Emu.waitFor("the exit question", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(53);
        Emu.waitFor("the game loop ended", 10000, () -> !(Boolean) Emu.get("GameCanvas", "running"));
        Emu.waitFor("the MIDlet destroyed", 10000, () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
