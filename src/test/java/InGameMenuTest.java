/*
 * Plays level 0, opens the in-game menu with the left soft key (-21) or by showing another
 * Displayable, and picks each item in turn. Helpers watch the canvas's dialog field. openMenu and
 * waitForMenu confirm that the menu is up and its clock has stopped. choose moves the selection
 * with 8 and confirms with 5. waitForPlay confirms that the dialog is gone and the clock is
 * running again. Each choice is followed by waitForPlay, or by a wait for the next screen, before
 * the menu is opened again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The in-game menu during play (left soft key; hideNotify opens it too): resume (119), help (106: the
 * mini-game's help), sound (108), save and quit to the menu (120). The game clock stands while it is open.
 */
public class InGameMenuTest {
    static Object dialog() {
        return Emu.get("GameCanvas", "dialog");
    }

    static int kind() {
        return (Integer) Emu.get(dialog(), "kind");
    }

    static int gameTime() {
        return (Integer) Emu.get("GameCanvas", "gameTime");
    }

    /**
     * Checks the four option ids in order, then shows the stopped clock by gameTime staying the
     * same across 400 ms.
     */
    static void waitForMenu() {
        Emu.waitFor("the in-game menu", 10000, () -> Emu.dialogWaitsForKeys() && kind() == 3);
        assertArrayEquals(new int[] { 119, 106, 108, 120 }, (int[]) Emu.get(dialog(), "optionIds"));
        int t = gameTime();
        Emu.sleep(400);
        assertEquals(t, gameTime());
    }

    static void openMenu() {
        Emu.keyUntil(-21, "the in-game menu opened", () -> dialog() != null);
        waitForMenu();
    }

    /**
     * Waits after each press of 8 for selectedLine to rise by exactly one, so a lost or doubled
     * press fails the wait instead of choosing another item; then presses 5 until the dialog
     * object changes.
     */
    static void choose(int line) {
        Object menu = dialog();
        for (int i = 0; i < line; i++) {
            int next = (Integer) Emu.get(menu, "selectedLine") + 1;
            Emu.keyUntil(56, "line " + next, () -> (Integer) Emu.get(menu, "selectedLine") == next);
        }
        Emu.keyUntil(53, "the menu closed", () -> dialog() != menu);
    }

    static void close() {
        Object shown = dialog();
        Emu.keyUntil(53, "the dialog closed", () -> dialog() != shown);
    }

    /**
     * Play counts as resumed once no dialog is open, inputMode is 2 and gameTime grows within 5 s.
     */
    static void waitForPlay() {
        Emu.waitFor("the play going on", 10000, () -> dialog() == null && (Integer) Emu.get("GameCanvas", "inputMode") == 2);
        int t = gameTime();
        Emu.waitFor("the clock running", 5000, () -> gameTime() > t);
    }

    @Test
    public void inGameMenuItems() {
        Emu.playLevel(0, 0);

        openMenu();
        choose(0);                                       // 119: resume
        waitForPlay();

        openMenu();
        choose(1);                                       // 106: the mini-game's help
        Emu.waitFor("the help", 10000, () -> Emu.dialogWaitsForKeys() && kind() == 0);
        assertEquals(MedalsGameTest.string(174), MedalsGameTest.shown(dialog()));
        close();
        waitForPlay();

        openMenu();
        choose(2);                                       // 108: sound on/off (on since the start): "no"
        Emu.waitFor("the sound question", 10000, () -> Emu.dialogWaitsForKeys() && kind() == 7);
        assertEquals(true, Emu.get("GameCanvas", "soundOn"));
        Object question = dialog();
        // Option 1 is "no"; confirming it below turns the sound off.
        Emu.keyUntil(56, "\"no\"", () -> (Byte) Emu.get(question, "option") == 1);
        close();
        waitForPlay();
        assertEquals(false, Emu.get("GameCanvas", "soundOn"));

        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable canvas = display.getCurrent();
        // The wait below needs the menu to open while the canvas is still hidden, before it is
        // shown again.
        display.setCurrent(new Form(""));                // an interruption hides the game: hideNotify
        Emu.waitFor("the menu opened by hideNotify", 10000, () -> dialog() != null && kind() == 3);
        display.setCurrent(canvas);
        waitForMenu();
        choose(0);
        waitForPlay();

        openMenu();
        choose(3);                                       // 120: save and quit
        Emu.waitFor("the main menu", 30000, () -> Emu.state(0) == 3 && (Integer) Emu.get("GameCanvas", "inputMode") == 3);
        assertNull(Emu.get("GameCanvas", "battle"));
        assertEquals(false, Emu.get("GameCanvas", "soundOn"));      // loaded back from the saved record
        assertEquals(103, ((int[]) Emu.get(Emu.get("GameCanvas", "menu"), "values"))[0]);   // nothing scored yet
    }
}
