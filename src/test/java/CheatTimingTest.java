import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cheat's rules: a pause of more than 1 s or a wrong key starts the code over, and the key after the reset
 * acts on the menu; keys of the code are consumed, so its 5 does not open the menu item.
 */
public class CheatTimingTest {
    private static int cheatIndex() {
        return (Integer) Emu.get("GameCanvas", "cheatIndex");
    }

    /** Holds the key until the game has taken it into the code (cheatIndex at typed), then lets it go. */
    private static void type(int key, int typed) {
        // The key is held until it is taken, because a press that ends in a busy frame would be
        // lost.
        Emu.press(key);
        Emu.waitFor("the code at " + typed, 10000, () -> cheatIndex() == typed);
        Emu.release(key);
    }

    private static void closeAboutDialog() {
        Emu.waitFor("the about dialog", 10000, () -> Emu.dialogWaitsForKeys());
        assertEquals(Emu.call("GameUtil", "getString", 104), Emu.get(Emu.get("GameCanvas", "dialog"), "title"));
        Emu.key(53);
        Emu.waitForMenu();
    }

    @Test
    public void pauseOrWrongKeyResetsTheCode() {
        Emu.startToMenu();
        Emu.menuItem(104);
        closeAboutDialog();

        type(57, 1);
        type(50, 2);
        // cheatTime is the game time of the last key taken into the code.
        int typed = (Integer) Emu.get("GameCanvas", "cheatTime");
        Emu.waitFor("the code reset after the pause", 10000, () -> cheatIndex() == 0);
        // The reset must come from the pause: more than 1000 ms of game time passed since the
        // second key.
        assertTrue((Integer) Emu.get("GameCanvas", "gameTime") - typed > 1000);
        // The 5 after the reset is not part of the code, so it opens the selected about item.
        Emu.key(53);
        closeAboutDialog();

        type(57, 1);
        type(50, 2);
        int second = (Integer) Emu.get("GameCanvas", "cheatTime");
        // Key 1 is wrong after 9-2 and resets the code while it is held.
        Emu.press(49);
        Emu.waitFor("the code reset by a wrong key", 10000, () -> cheatIndex() == 0);
        // Less than 1 s has passed, so the wrong key caused this reset, not the pause.
        assertTrue((Integer) Emu.get("GameCanvas", "gameTime") - second < 1000);
        Emu.release(49);
        Emu.key(53);
        closeAboutDialog();
        // Neither broken attempt unlocked the game.
        assertFalse((Boolean) Emu.get("GameCanvas", "fullGameUnlocked"));

        Emu.typeCheatCode();
        Emu.waitFor("the unlock message", 10000, () -> Emu.dialogWaitsForKeys());
        assertTrue((Boolean) Emu.get("GameCanvas", "fullGameUnlocked"));
        assertEquals(Emu.call("GameUtil", "getString", 102), Emu.get(Emu.get("GameCanvas", "dialog"), "title"));
    }
}
