import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The saved record read back at the next start: MicroEmulator's file RecordStore (--rms file; kept in
 * ~/.microemulator/{--id}, a fresh id removed afterwards) outlives the MIDlet; after the game quits through 111 it is
 * started again in this JVM (a new class loader, so none of the first run's statics).
 */
public class RestartTest {
    @Test
    public void recordIsReadBackAfterARestart() throws Exception {
        // A fresh id per run keeps a record left by an earlier run from satisfying the checks
        // below.
        String id = "restart-test-" + System.nanoTime();
        try {
            startAndRestart(id);
        } finally {
            // Runs even when an assertion fails, so no store is left behind to be read by a later
            // run.
            delete(new File(System.getProperty("user.home"), ".microemulator/" + id));
        }
    }

    /**
     * Depth first, since File.delete removes a directory only once it is empty; listFiles gives
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void startAndRestart(String id) {
        Emu.startToMenu("--rms", "file", "--id", id);
        Emu.typeCheatCode();
        Emu.waitFor("the unlock message", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(53);
        Emu.waitForMenu();
        int[] scores = { 40, 35, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // The game gets a copy, so the expected array stays as written even if the game changes
        // the one it holds.
        Emu.set("GameCanvas", "scores", scores.clone());
        Emu.set("GameCanvas", "lives", 4);
        Emu.menuItem(108);                              // sound off, saved with the rest
        Emu.waitFor("the sound question", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(56);
        Emu.key(53);
        Emu.waitForMenu();
        // The running instance, kept so the wait below can tell when it has been replaced.
        Object first = MIDletBridge.getCurrentMIDlet();
        Emu.menuItem(111);
        Emu.waitFor("the exit question", 10000, () -> Emu.dialogWaitsForKeys());
        Emu.key(53);
        Emu.waitFor("the MIDlet destroyed", 10000, () -> MIDletBridge.getCurrentMIDlet() != first);

        // A different loader after the second start means the values read next come from the
        // store, not from statics of the first run.
        ClassLoader firstLoader = Emu.loader;
        Emu.startToMenu("--rms", "file", "--id", id);  // answers the start's sound question with yes
        assertTrue(Emu.loader != firstLoader);
        assertFalse((Boolean) Emu.get("GameCanvas", "soundOn"));   // the stored answer wins over the start's
        assertTrue((Boolean) Emu.get("GameCanvas", "fullGameUnlocked"));
        assertArrayEquals(scores, (int[]) Emu.get("GameCanvas", "scores"));
        assertEquals(3, Emu.get("GameCanvas", "level"));
        assertEquals(4, Emu.get("GameCanvas", "lives"));
        assertArrayEquals(new int[] { 119, 103, 102, 105, 122, 243, 104, 108, 106, 109, 111 },
                (int[]) Emu.get(Emu.get("GameCanvas", "menu"), "values"));
    }
}
