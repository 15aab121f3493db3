import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 267 portal (level 2): the player plans the tile moves that fill the four centre cells, picks each tile
 * with 4/6, turns its arrow with 0 and moves it with 5. Four moves into the centre score, the last one adds the time
 * bonus; GameCanvas reads the win and the score.
 */
public class PortalWinTest {
    /**
     * Cells are numbered 0 to 15 row by row on a 4 x 4 board; these four form mask 0x660.
     */
    static final int[] CENTRE = { 5, 6, 9, 10 };

    /** The cell a tile on cell c reaches in direction d (0 down, 1 left, 2 up, 3 right), or -1 if the arrow is red. */
    static int target(int occupied, int c, int d) {
        int t = d == 0 ? c + 4 : d == 1 ? (c % 4 == 0 ? -1 : c - 1) : d == 2 ? c - 4 : (c % 4 == 3 ? -1 : c + 1);
        // The cell behind the tile, against the direction, must also be free or off the board.
        int back = d == 0 ? c - 4 : d == 1 ? (c % 4 == 3 ? -1 : c + 1) : d == 2 ? c + 4 : (c % 4 == 0 ? -1 : c - 1);
        boolean in = t >= 0 && t < 16, backIn = back >= 0 && back < 16;
        if (!in || (occupied & 1 << t) != 0 || backIn && (occupied & 1 << back) != 0) {
            return -1;
        }
        return t;
    }

    /** Shortest list of moves {cell, direction} that fills the centre (breadth-first over the occupied cells). */
    static List<int[]> plan(int start) {
        int goal = 0;
        for (int c : CENTRE) {
            goal |= 1 << c;
        }
        Map<Integer, int[]> from = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // start maps to null, which ends the walk back.
        from.put(start, null);
        queue.add(start);
        while (!queue.isEmpty()) {
            int occ = queue.poll();
            // Breadth-first order makes the first state with all four centre bits the shortest
            // plan.
            if ((occ & goal) == goal) {
                java.util.LinkedList<int[]> moves = new java.util.LinkedList<>();
                // Each entry is {previous occupancy, cell, direction}; addFirst puts the moves in
                // the order they are made.
                for (int o = occ; from.get(o) != null; o = from.get(o)[0]) {
                    moves.addFirst(new int[] { from.get(o)[1], from.get(o)[2] });
                }
                return moves;
            }
            for (int c = 0; c < 16; c++) {
                for (int d = 0; d < 4 && (occ & 1 << c) != 0; d++) {
                    int t = target(occ, c, d);
                    // next is also computed when t is -1, but it is used only when t >= 0.
                    int next = occ & ~(1 << c) | 1 << t;
                    if (t >= 0 && !from.containsKey(next)) {
                        from.put(next, new int[] { occ, c, d });
                        queue.add(next);
                    }
                }
            }
        }
        // Thrown only if no sequence of moves fills the centre.
        throw new AssertionError("no plan");
    }

    static int occupied() {
        int[] cells = (int[]) Emu.get("BattleScene", "objectData");
        int occ = 0;
        for (int c = 0; c < 16; c++) {
            // A cell whose entry is 0 or more holds a tile.
            occ |= cells[c] >= 0 ? 1 << c : 0;
        }
        return occ;
    }

    /**
     * 4/6 and 5 presses since the last scoring move; the test resets it after each one.
     */
    static int keysSinceScore;

    /** Selects the tile on cell c with 4/6, turns the arrow to d with 0 and moves it with 5. */
    static void move(int c, int d) {
        // i is the selected tile's index; 6 is pressed while its cell is below c, 4 while it is
        // above.
        for (int i; ((int[]) Emu.get("BattleScene", "beadGroup"))[i = (Integer) Emu.get("BattleScene", "arrowIndex")] != c;) {
            Emu.tap(((int[]) Emu.get("BattleScene", "beadGroup"))[i] < c ? 54 : 52, "arrowIndex");
            keysSinceScore++;
        }
        for (int turns = 0; (Integer) Emu.get("BattleScene", "arrowDirection") != d; turns++) {
            assertTrue("0 turns the arrow through the four directions", turns < 4);
            Emu.tap(48, "arrowDirection");
        }
        assertTrue("the arrow is valid", (Boolean) Emu.get("BattleScene", "arrowValid"));
        Emu.tap(53, "dragStartTime");
        // Turns with 0 are not counted here.
        keysSinceScore++;
        Emu.waitFor("the move to end", 3000, () -> (Integer) Emu.get("BattleScene", "dragStartTime") < 0);
        Emu.sleep(150); // the rest of that frame's update
    }

    /** 100 less up to 35 for the keys pressed since the last scoring move beyond 3 (full at 9). */
    static int points(int keys) {
        // Worked numbers: 3 keys or fewer score 100; 9 or more score 65.
        return 100 - Emu.penalty(keys, 6, 3, 35, 100);
    }

    @Test
    public void fillingTheCentreWins() {
        List<String> dialogs = Emu.playLevel(2, 0);
        assertEquals(267, Emu.get("BattleScene", "state"));
        assertTrue("intro speech " + dialogs, dialogs.contains(Emu.shownString(229)));
        assertTrue("help " + dialogs, dialogs.contains(Emu.shownString(182)));
        // On easy there are 7 tiles.
        assertEquals("7 tiles on easy", 7, ((int[]) Emu.get("BattleScene", "beadGroup")).length);
        int timeAtStart = (Integer) Emu.call("BattleScene", "getRemainingTime");

        int expected = 0;
        int bonus = -1;
        for (int[] m : plan(occupied())) {
            // A move from one centre cell into another does not enter the centre.
            boolean entersCentre = (m[0] != 5 && m[0] != 6 && m[0] != 9 && m[0] != 10)
                    && java.util.Arrays.stream(CENTRE).anyMatch(c -> c == target(occupied(), m[0], m[1]));
            int scoreBefore = (Integer) Emu.call("BattleScene", "getPoints");
            move(m[0], m[1]);
            int gained = (Integer) Emu.call("BattleScene", "getPoints") - scoreBefore;
            if (!entersCentre) {
                assertEquals("a move that does not enter the centre scores nothing", 0, gained);
                continue;
            }
            assertEquals("the floating text shows the points", gained, Emu.get("BattleScene", "lastShownValue"));
            // Only the move that completes mask 0x660 carries the time bonus.
            if ((occupied() & 0x660) != 0x660) {
                assertEquals(points(keysSinceScore), gained);
            } else {
                bonus = gained - points(keysSinceScore);
            }
            expected += gained;
            keysSinceScore = 0;
        }
        assertEquals("won", 1001, Emu.get("BattleScene", "mode"));
        assertTrue((Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertTrue("the last move adds the time bonus " + bonus, bonus > 0 && bonus <= 100);
        assertTrue("the time shown in the HUD ran down", (Integer) Emu.call("BattleScene", "getRemainingTime") < timeAtStart);

        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the win", 1, Emu.state(2));
        // The score GameCanvas takes includes the time bonus.
        assertEquals("GameCanvas takes the score", expected, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
        assertEquals(expected, ((int[]) Emu.get("GameCanvas", "scores"))[2]);
    }
}
