import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 276 wall, easy: 8 rows of 3 tiles (wall.geo); the demon climbs a row every 3 s from the first row. Taranee sets the
 * last row fully on fire (4 casts a tile), waits for the demon there and casts on his tile once more: he is driven
 * off, no unfinished tile is left in his row or below, and the wall is won.
 */
public class WallWinTest {
    @Test
    public void burnsTheLastRowAndDrivesTheDemonOffThere() {
        Emu.playLevel(6, 0);
        // 4 ints a tile: 24 tiles, that is 8 rows of 3.
        assertEquals(24, ((int[]) Emu.get("BattleScene", "objectData")).length / 4);
        assertEquals(30000, ScrollGames.num("timeLimit"));
        assertEquals(3000, ScrollGames.num("targetStayTime"));
        Emu.waitFor("the cursor to wake", 10000, () -> ScrollGames.played() >= 2000);
        // Tiles 21..23 are the last row (row 7 * 3).
        for (int tile = 21; tile < 24; tile++) {
            ScrollGames.moveWallCursor(tile);
            for (int level = 1; level <= 4; level++) {
                // Effectively final copies for the lambda.
                int t = tile, l = level;
                // Each cast raises the tile's fire level by one; keys are pressed until it reaches
                // this level.
                Emu.keyUntil(53, "fire " + level, () -> ScrollGames.fire(t) == l);
            }
        }
        Emu.waitFor("the demon on the last row", 30000, () -> ScrollGames.num("anchorSlot") >= 21
                && ScrollGames.num("targetTime") <= ScrollGames.num("currentTime"));
        assertEquals(1000, ScrollGames.num("mode"));
        ScrollGames.moveWallCursor(ScrollGames.num("anchorSlot"));
        int counter = ScrollGames.num("counter");
        // Every move and cast so far is counted, at least 6 before the demon arrives.
        assertTrue(counter >= 6);                                      // moves and casts away from the demon
        Emu.keyUntil(53, "the win", () -> ScrollGames.num("mode") == 1001);
        int[] result = ScrollGames.levelResult();
        // 400 / 24 is 16 in integer division, so the win scores 10.
        assertEquals(400 / 24 - 6, result[1]);                        // less the full 35% for the counted keys
        assertEquals(result[3] + 1, result[4]);
    }
}
