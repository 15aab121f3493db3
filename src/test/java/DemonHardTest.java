import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 266 demon on the hard setting: 12 hits needed and enemies come faster; the first missed fireball leaves
 * Taranee in her losing pose, unable to cast, and the next enemy that reaches her ends the game as a loss.
 */
public class DemonHardTest {
    static final int LEVEL = 16;

    @Test
    public void theFirstMissLeavesHerToTheEnemies() {
        Emu.playLevel(LEVEL, 1);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        assertEquals(12, Emu.scene("maxHits"));
        assertEquals(1500, Emu.scene("enemyPace"));
        // beadGroup[2] is 4 while Taranee is idle and can cast.
        Emu.waitFor("Taranee idle", 5000, () -> Emu.sceneInts("beadGroup")[2] == 4);
        // Key 2 casts up; with no enemy in its way the fireball leaves the top and counts as a
        // miss.
        Emu.key(50);
        Emu.waitFor("the fireball gone off the top: a miss", 5000, () -> Emu.scene("missedShots") == 1);
        assertEquals("the losing pose", 27, Emu.sceneInts("beadGroup")[2]);
        // Key 4 would cast left, but the losing pose stays.
        Emu.key(52);
        Emu.sleep(500);
        assertEquals("no cast any more", 27, Emu.sceneInts("beadGroup")[2]);
        Emu.waitFor("an enemy reaching her", 20000, () -> Emu.scene("phase") == 3);
        boolean reached = false;
        for (int[] enemy : (int[][]) Emu.get("BattleScene", "chains")) {
            // Enemy states 23..26 are the ones in which an enemy has reached her.
            reached |= enemy[2] >= 23 && enemy[2] <= 26;
        }
        assertEquals("ended by an enemy reaching her, not by time", true, reached);
        Emu.waitFor("the end", 10000, () -> Emu.state(0) != 5);
        assertFalse("lost", (Boolean) Emu.get("BattleScene", "doneFlag"));
        assertEquals(0, Emu.score());
        // The mini-game scored 0, yet GameCanvas stores 1 for the level.
        assertEquals("GameCanvas keeps at least 1", 1, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a lost level takes a life", lives - 1, Emu.afterLevel(LEVEL));
    }
}
