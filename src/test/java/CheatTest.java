/*
 * Types the cheat code at the main menu and checks the unlock flag, the saved record and that the
 * message and the menu both point at item 102. It then opens item 102, picks the second bonus
 * level and presses 5 through the difficulty menu and cut-scenes until a battle exists.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheat code 9-2-5-7 in the main menu unlocks the bonus item 102 (saved), which starts a bonus level. */
public class CheatTest {
    @Test
    public void cheatUnlocksTheBonusLevels() {
        Emu.startToMenu();
        Emu.typeCheatCode();
        Emu.waitFor("the unlock message", 10000, () -> Emu.dialogWaitsForKeys());
        assertTrue((Boolean) Emu.get("GameCanvas", "fullGameUnlocked"));
        // The saved record's first byte turns to 1, so the unlock is stored.
        assertEquals(1, Emu.record()[0]);
        Object message = Emu.get("GameCanvas", "dialog");
        assertEquals(Emu.call("GameUtil", "getString", 102), Emu.get(message, "title"));
        Object menu = Emu.get("GameCanvas", "menu");
        assertEquals(102, ((int[]) Emu.get(menu, "values"))[(Integer) Emu.get(menu, "selected")]);
        Emu.key(53);
        Emu.waitForMenu();

        Emu.menuItem(102);
        Emu.waitFor("the bonus level list", 10000, () -> Emu.dialogWaitsForKeys());
        Object list = Emu.get("GameCanvas", "dialog");
        assertArrayEquals(new String[] { (String) Emu.call("GameUtil", "getString", 277),
                (String) Emu.call("GameUtil", "getString", 278) }, (String[]) Emu.get(list, "lines"));
        // 8 moves to the second entry; confirming it sets level 21.
        Emu.key(56);
        Emu.key(53);
        // The list dialog also takes keys, so the new dialog must be a different object.
        Emu.waitFor("the difficulty menu", 10000,
                () -> Emu.dialogWaitsForKeys() && Emu.get("GameCanvas", "dialog") != list);
        assertEquals(21, Emu.get("GameCanvas", "level"));
        Emu.key(53);
        // 5 is pressed only during cut-scenes (state 4) until GameCanvas has a battle.
        Emu.waitFor("the bonus level's battle", 60000, () -> {
            if (Emu.get("GameCanvas", "battle") != null) {
                return true;
            }
            if (Emu.state(0) == 4) {
                Emu.key(53);
            }
            return false;
        });
        // 278, the same number as the chosen entry's string id.
        assertEquals(278, Emu.get("BattleScene", "state"));
        // Either the battle state 5 itself, or state 2 with 5 held in state[1] as the state it is
        // moving to.
        Emu.waitFor("the battle loading", 10000, () -> Emu.state(0) == 5 || Emu.state(0) == 2 && Emu.state(1) == 5);
    }
}
