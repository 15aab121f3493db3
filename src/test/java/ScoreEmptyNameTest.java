import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** An empty name (a letter typed, then deleted) ends the chain of item 243 and nothing is sent. */
public class ScoreEmptyNameTest {
    @Test
    public void emptyNameEndsTheChainWithNothingSent() {
        Emu.startToMenu();
        Emu.openScoreInput();
        Object dialog = Emu.get("GameCanvas", "dialog");
        Emu.typeText("А");
        Emu.key(-22);
        // One delete leaves the input empty before confirming.
        Emu.waitFor("the letter deleted", 3000, () -> ((String) Emu.get(dialog, "input")).isEmpty());
        Emu.key(-21);
        Emu.waitFor("the dialog gone", 10000, () -> Emu.get("GameCanvas", "dialog") == null);

        // the main menu takes keys again, with no further dialog
        Object menu = Emu.get("GameCanvas", "menu");
        int was = (Integer) Emu.get(menu, "selected");
        // Waits until the menu animation ends, since a key sent earlier might not move the
        // selection.
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        Emu.key(54);
        Emu.waitFor("the next menu item", 10000, () -> (Integer) Emu.get(menu, "selected") != was);
        assertNull(Emu.get("GameCanvas", "dialog"));
        assertEquals(3, Emu.state(0));
        // Neither a worker nor a URL was set, so no request was started.
        assertNull(Emu.get("NetworkTask", "worker"));
        assertNull(Emu.get("NetworkTask", "url"));
    }
}
