import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 276 wall, hard: 25 s and a row every 2.6 s. A cast on the demon's first tile, not yet fully burning, does not
 * drive him off; left alone he climbs past the last row and the wall is lost.
 */
public class WallHardEscapeTest {
    @Test
    public void demonClimbsFasterAndEscapes() {
        Emu.playLevel(6, 1);
        assertEquals(25000, ScrollGames.num("timeLimit"));
        assertEquals(2600, ScrollGames.num("targetStayTime"));
        Emu.waitFor("the demon on the first row", 10000, () -> ScrollGames.num("anchorSlot") >= 0
                && ScrollGames.num("targetTime") <= ScrollGames.num("currentTime"));
        // Tiles are numbered row by row, 3 a row, so slot / 3 is the row and slot < 3 is the first
        // row.
        int demon = ScrollGames.num("anchorSlot");
        assertTrue(demon < 3);
        ScrollGames.moveWallCursor(demon);
        // One cast gives fire level 1 of the 4 needed, so the demon stays.
        Emu.keyUntil(53, "fire 1", () -> ScrollGames.fire(demon) == 1);
        assertEquals(0, ScrollGames.num("totalPoints"));               // not driven off: no points
        // one row down at each step, 2.6 s apart (the step is taken in the first frame after that)
        List<Integer> steps = new ArrayList<>();
        int row = ScrollGames.num("anchorSlot") / 3;
        int firstRow = row;
        // Mode 1000 while the wall is played; 1002 is the loss (1001 the win in WallWinTest).
        while (ScrollGames.num("mode") == 1000) {
            int slot = ScrollGames.num("anchorSlot");
            // Polled every 20 ms, each change must be exactly one row down.
            if (slot / 3 != row) {
                assertEquals(row + 1, slot / 3);
                row = slot / 3;
                // Keeps the targetTime of each step; the gaps between them are the step times.
                steps.add(ScrollGames.num("targetTime"));
            }
            Emu.sleep(20);
        }
        assertEquals(1002, ScrollGames.num("mode"));
        assertEquals(7, row);
        // One step for each row from the first one seen to row 7.
        assertEquals(7 - firstRow, steps.size());
        int shortest = Integer.MAX_VALUE;
        for (int i = 1; i < steps.size(); i++) {
            int step = steps.get(i) - steps.get(i - 1);
            assertTrue(step >= 2600);
            shortest = Math.min(shortest, step);
        }
        assertTrue("shortest step " + shortest, shortest < 3000);    // a frame late at most; easy waits 3 s
        assertTrue(ScrollGames.played() < 25000);                    // out before the time ran out
        int[] result = ScrollGames.levelResult();
        assertEquals(1, result[1]);
        // On the loss result[4] is result[3] - 1; the win in WallWinTest gives result[3] + 1.
        assertEquals(result[3] - 1, result[4]);
    }
}
