/*
 * Opens the main menu's help, about and info dialogs in turn. For each one it checks the title and
 * the wrapped text against the game's strings. It scrolls the help text down with 8 and back up
 * with 2, then closes each dialog with 5 or the left soft key and waits for the menu to return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's help (106), about (104) and info (109) dialogs: 8/2 scroll, 5 or the left soft key close. */
public class MenuDialogsTest {
    /**
     * Waits until the dialog takes keys, then until its text is wrapped into lines, and compares
     * the text with spaces dropped on both sides, so that spacing changed by the wrapping does not
     * matter.
     */
    private static Object openDialog(int item, int text) {
        Emu.menuItem(item);
        Emu.waitFor("the dialog " + item, 10000, () -> Emu.dialogWaitsForKeys());
        Object dialog = Emu.get("GameCanvas", "dialog");
        assertEquals(Emu.call("GameUtil", "getString", item), Emu.get(dialog, "title"));
        Emu.waitFor("the text " + text + " laid out", 10000, () -> Emu.get(dialog, "lines") != null);
        assertEquals(((String) Emu.call("GameUtil", "getString", text)).replace(" ", ""),
                String.join("", (String[]) Emu.get(dialog, "lines")).replace(" ", ""));
        return dialog;
    }

    @Test
    public void helpAboutAndInfoOpenScrollAndClose() {
        Emu.startToMenu();
        Object help = openDialog(106, 173);
        Emu.key(56);
        // firstLine is the top wrapped line shown: above 0 after 8, back to 0 after 2.
        Emu.waitFor("the help text a page down", 10000, () -> (Integer) Emu.get(help, "firstLine") > 0);
        Emu.key(50);
        Emu.waitFor("the help text back at the top", 10000, () -> (Integer) Emu.get(help, "firstLine") == 0);
        Emu.key(53);
        Emu.waitForMenu();
        // Closing with 5 leaves no dialog on the canvas, not just a hidden one.
        assertTrue(Emu.get("GameCanvas", "dialog") == null);

        openDialog(104, 114);
        Emu.key(-21);
        Emu.waitForMenu();

        openDialog(109, 233);
        Emu.key(53);
        Emu.waitForMenu();
    }
}
