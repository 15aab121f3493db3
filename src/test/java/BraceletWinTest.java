import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

/**
 * 264 bracelet (level 7), easy: the snake moves by itself, 2/4/6/8 turn it at the next cell; each bead
 * scores 400/n less the turn penalty, the last one adds the time bonus; then the beads form a ring and it is won.
 */
public class BraceletWinTest {
    static final int LEVEL = 7;
    static final int[] KEYS = { 50, 54, 56, 52 };            // directions 21 up, 22 right, 23 down, 24 left
    /**
     * DX and DY are indexed by direction minus 21, in the same order as KEYS.
     */
    static final int[] DX = { 0, 1, 0, -1 };
    static final int[] DY = { -1, 0, 1, 0 };

    @Test
    public void collectingEveryBeadWins() {
        Emu.playLevel(LEVEL, 0);
        int lives = (Integer) Emu.get("GameCanvas", "lives");
        int cols = Emu.scene("gridCols");
        int rows = Emu.scene("gridRows");
        int beads = Emu.scene("beadGoal");
        assertEquals("15 % of the cells", Math.round(cols * rows * 0.15f), beads);
        int[] placed = Emu.sceneInts("centerButtonState");
        assertEquals(beads * 8, placed.length);
        java.util.Set<Integer> cells = new java.util.HashSet<>();
        for (int i = 0; i < placed.length; i += 8) {
            // Keys a cell as column * 100 + row, which is distinct only while rows stay under 100.
            cells.add(px(placed[i + 1]) / Emu.scene("cellSize") * 100 + px(placed[i + 2]) / Emu.scene("cellSize"));
        }
        assertEquals("every bead in a cell of its own, so each one shows", beads, cells.size());
        assertEquals(35000, Emu.scene("timeLimit"));
        int start = Emu.scene("levelStartTime");
        // Integer division drops the remainder; for example, 18 beads give 22 points each.
        int points = 400 / beads;
        int score = 0;
        int collected = 0;
        int before = start;
        int seen = start;
        while (true) {
            before = seen;
            seen = Emu.scene("currentTime");
            int now = Emu.score();
            // The number of beads taken since the last look; a single sample can catch more than
            // one.
            int picked = beads - Emu.sceneInts("centerButtonState").length / 8 - collected;
            if (picked > 0 && now != score) {
                // The penalty uses the turn count at the moment of sampling.
                int earned = points - penalty(Emu.scene("counter"), points);
                collected += picked;
                if (collected < beads) {
                    assertEquals("points of a bead", picked * earned, now - score);
                } else {
                    int bonus = now - score - picked * earned;
                    // The last bead fell between this sample and the one before. The bonus shrinks
                    // with time, so it is bracketed by those two times.
                    assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 35000) <= bonus
                            && bonus <= LunchWinTest.bonus(before - start, 35000));
                }
                score = now;
            }
            // Mode 1000 is the run; 1001 is the ring and 1002 the crash.
            if (Emu.scene("mode") != 1000) {
                break;
            }
            steer(cols, rows);
            Emu.sleep(5);
        }
        assertEquals("all beads collected (crashed: " + Emu.get("BattleScene", "bumped") + ", ms left: "
                + (start + 35000 - seen) + ")", beads, collected);
        assertTrue("won", (Boolean) Emu.call("BattleScene", "isGoalReached"));
        Emu.waitFor("the ring", 10000, () -> Emu.scene("mode") == 1001);
        Emu.waitFor("the end", 15000, () -> Emu.state(0) != 5);
        assertEquals(score, Emu.score());
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[LEVEL]);
        assertEquals("a won level gives a life", lives + 1, Emu.afterLevel(LEVEL));
    }

    /** computePenalty(turns, 4, 2, 30, points): 30 % of the points, scaled by (turns - 2) / 4. */
    static int penalty(int turns, int points) {
        // For example, 4 turns give (4 - 2) * 25 = 50 %, and 30 * 50 / 100 = 15 %, so 60 points
        // lose 9.
        int percent = Math.min(100, Math.max(0, turns - 2) * 25);
        return Math.round(points * Math.round(30 * percent / 100f) / 100f);
    }

    static int px(int fixed) {
        // Fixed point with 10 fraction bits, rounded to the nearest: 1536 (1.5) gives 2.
        return (fixed + 512) >> 10;
    }

    /**
     * One look at the board: the turn is taken at the next cell centre the head reaches, so plan from that cell the
     * shortest way to a bead (no reversing) that enters each cell only once the moving body has left it and ends
     * with room for the snake, else the first step with the most room; press its key when it is a turn, while the
     * head is still short of that centre (a key that comes after it turns at the cell beyond).
     */
    static void steer(int cols, int rows) {
        int[] head = Emu.sceneInts("objectData");
        // Until the board is active, an up key is tapped to start it.
        if (!(Boolean) Emu.get("BattleScene", "active")) {
            tap(50);
            return;
        }
        // A non-negative head[6] means a turn is already queued; another key would not change it.
        if (head[6] >= 0) {
            return;
        }
        int cell = Emu.scene("cellSize");
        // The direction as an index 0..3 into DX, DY and KEYS.
        int dir = head[0] - 21;
        int x = px(head[1]);
        int y = px(head[3]);
        int half = cell >> 1;
        // the centre queueTurn aims at: the one ahead (or the current one when it is not passed yet)
        int nx = (dir == 3 ? x - half : dir == 1 ? x + half : x) / cell;
        int ny = (dir == 0 ? y - half : dir == 2 ? y + half : y) / cell;
        // The distance in pixels from the head to that centre along the way it moves.
        int ahead = Math.abs(DX[dir] != 0 ? nx * cell + half - x : ny * cell + half - y);
        // the steps after which the body has left each cell: the tail's after 1 and each bead before it one more, plus
        // one for a bead that grows the tail meanwhile; a bead holds the cell it is in and the cells it moves from
        // and to (its ints 1-2, 3-4 and 5-6)
        int[] body = Emu.sceneInts("beadGroup");
        int[][] freeAt = new int[cols][rows];
        for (int i = 0; i < body.length; i += 8) {
            for (int j = 1; j < 7; j += 2) {
                int bx = px(body[i + j]) / cell;
                int by = px(body[i + j + 1]) / cell;
                // Positions can lie off the board while a bead moves, so those are skipped.
                if (bx >= 0 && bx < cols && by >= 0 && by < rows) {
                    // With 3 beads, the first group (i = 0) gets 4 and the last gets 2, so cells
                    // nearer the tail free earlier.
                    freeAt[bx][by] = Math.max(freeAt[bx][by], (body.length - i) / 8 + 1);
                }
            }
        }
        if (nx >= 0 && nx < cols && ny >= 0 && ny < rows) {
            freeAt[nx][ny] = body.length / 8 + 2;              // the head's, the body after it
        }
        boolean[][] bead = new boolean[cols][rows];
        int[] beads = Emu.sceneInts("centerButtonState");
        for (int i = 0; i < beads.length; i += 8) {
            bead[px(beads[i + 1]) / cell][px(beads[i + 2]) / cell] = true;
        }
        // breadth-first from the turning cell, a step a cell; first[] is the direction of the first step of each way
        int[][] first = new int[cols][rows];
        int[][] steps = new int[cols][rows];
        for (int[] column : first) {
            java.util.Arrays.fill(column, -1);
        }
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int d = 0; d < 4; d++) {
            // Reversing is never taken as a first step.
            if (d != (dir + 2) % 4 && open(nx + DX[d], ny + DY[d], 1, freeAt)) {
                first[nx + DX[d]][ny + DY[d]] = d;
                steps[nx + DX[d]][ny + DY[d]] = 1;
                queue.add(new int[] { nx + DX[d], ny + DY[d] });
            }
        }
        int pick = -1;
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            int t = steps[at[0]][at[1]];
            // A bead counts only if more cells stay reachable after it than the snake's length
            // plus one, so the way does not end boxed in.
            if (bead[at[0]][at[1]] && room(at[0], at[1], t, freeAt) > body.length / 8 + 1) {
                pick = first[at[0]][at[1]];
                break;
            }
            for (int d = 0; d < 4; d++) {
                int cx = at[0] + DX[d];
                int cy = at[1] + DY[d];
                // A first of -1 marks an unvisited cell.
                if (open(cx, cy, t + 1, freeAt) && first[cx][cy] < 0) {
                    first[cx][cy] = first[at[0]][at[1]];
                    steps[cx][cy] = t + 1;
                    queue.add(new int[] { cx, cy });
                }
            }
        }
        // With no bead reachable, take the first step with the most room; a tie goes to keeping
        // straight on.
        for (int d = 0, most = 0; pick < 0 && d < 4; d++) {
            if (d != (dir + 2) % 4 && open(nx + DX[d], ny + DY[d], 1, freeAt)) {
                int r = room(nx + DX[d], ny + DY[d], 1, freeAt);
                if (r > most || r == most && d == dir) {
                    most = r;
                    pick = d;
                }
            }
        }
        // a key event that comes while GameCanvas runs a frame can be lost: tap again until the turn is queued
        for (int tries = 0; pick >= 0 && pick != dir && ahead > 2 && tries < 3; tries++) {
            tap(KEYS[pick]);
            long end = System.currentTimeMillis() + 100;
            while (System.currentTimeMillis() < end) {
                int[] now = Emu.sceneInts("objectData");
                // The turn is either queued or already taken.
                if (now[6] >= 0 || now[0] != dir + 21) {
                    return;
                }
                Emu.sleep(5);
            }
        }
    }

    /** Whether the head can enter the cell after t steps: on the board, and the body has left it by then. */
    static boolean open(int x, int y, int t, int[][] freeAt) {
        // The cell must be on the board and freed by step t; a freeAt of 0 means it is free from
        // the start.
        return x >= 0 && x < freeAt.length && y >= 0 && y < freeAt[0].length && freeAt[x][y] <= t;
    }

    /** The cells the head can go on to from the cell it enters after t steps. */
    static int room(int x, int y, int t, int[][] freeAt) {
        // A steps value of 0 marks unvisited; t is at least 1 at every call, so the start counts
        // as visited.
        int[][] steps = new int[freeAt.length][freeAt[0].length];
        steps[x][y] = t;
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[] { x, y });
        int cells = 0;
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            cells++;
            for (int d = 0; d < 4; d++) {
                int cx = at[0] + DX[d];
                int cy = at[1] + DY[d];
                if (open(cx, cy, steps[at[0]][at[1]] + 1, freeAt) && steps[cx][cy] == 0) {
                    steps[cx][cy] = steps[at[0]][at[1]] + 1;
                    queue.add(new int[] { cx, cy });
                }
            }
        }
        return cells;
    }

    static void tap(int key) {
        Emu.press(key);
        Emu.sleep(30);
        Emu.release(key);
    }
}
