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
            cells.add(px(placed[i + 1]) / Emu.scene("cellSize") * 100 + px(placed[i + 2]) / Emu.scene("cellSize"));
        }
        assertEquals("every bead in a cell of its own, so each one shows", beads, cells.size());
        assertEquals(35000, Emu.scene("timeLimit"));
        int start = Emu.scene("levelStartTime");
        int points = 400 / beads;
        int score = 0;
        int collected = 0;
        int before = start;
        int seen = start;
        while (true) {
            before = seen;
            seen = Emu.scene("currentTime");
            int now = Emu.score();
            int picked = beads - Emu.sceneInts("centerButtonState").length / 8 - collected;
            if (picked > 0 && now != score) {
                int earned = points - penalty(Emu.scene("counter"), points);
                collected += picked;
                if (collected < beads) {
                    assertEquals("points of a bead", picked * earned, now - score);
                } else {
                    int bonus = now - score - picked * earned;
                    assertTrue("time bonus " + bonus, LunchWinTest.bonus(seen - start, 35000) <= bonus
                            && bonus <= LunchWinTest.bonus(before - start, 35000));
                }
                score = now;
            }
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
        int percent = Math.min(100, Math.max(0, turns - 2) * 25);
        return Math.round(points * Math.round(30 * percent / 100f) / 100f);
    }

    static int px(int fixed) {
        return (fixed + 512) >> 10;
    }

    /**
     * One look at the board: the turn is taken at the next cell centre the head reaches, so plan from that cell the
     * shortest way to a bead around the tail (no reversing) and press its key when it is a turn.
     */
    static void steer(int cols, int rows) {
        int[] head = Emu.sceneInts("objectData");
        if (!(Boolean) Emu.get("BattleScene", "active")) {
            tap(50);
            return;
        }
        if (head[6] >= 0) {
            return;
        }
        int cell = Emu.scene("cellSize");
        int dir = head[0] - 21;
        int x = px(head[1]);
        int y = px(head[3]);
        int half = cell >> 1;
        // the centre queueTurn aims at: the one ahead (or the current one when it is not passed yet)
        int nx = (dir == 3 ? x - half : dir == 1 ? x + half : x) / cell;
        int ny = (dir == 0 ? y - half : dir == 2 ? y + half : y) / cell;
        boolean[][] blocked = new boolean[cols][rows];
        int[] body = Emu.sceneInts("beadGroup");
        for (int i = 0; i < body.length; i += 8) {
            int bx = px(body[i + 1]) / cell;
            int by = px(body[i + 2]) / cell;
            if (bx >= 0 && bx < cols && by >= 0 && by < rows) {
                blocked[bx][by] = true;
            }
        }
        boolean[][] bead = new boolean[cols][rows];
        int[] beads = Emu.sceneInts("centerButtonState");
        for (int i = 0; i < beads.length; i += 8) {
            bead[px(beads[i + 1]) / cell][px(beads[i + 2]) / cell] = true;
        }
        // breadth-first from the turning cell; first[] is the direction of the first step of each way
        int[][] first = new int[cols][rows];
        for (int[] column : first) {
            java.util.Arrays.fill(column, -1);
        }
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        int pick = -1;
        for (int d = 0; d < 4; d++) {
            int cx = nx + DX[d];
            int cy = ny + DY[d];
            if (d != (dir + 2) % 4 && cx >= 0 && cx < cols && cy >= 0 && cy < rows && !blocked[cx][cy]) {
                first[cx][cy] = d;
                queue.add(new int[] { cx, cy });
                if (pick < 0) {
                    pick = d;                                   // any safe way, if no bead can be reached
                }
            }
        }
        if (first[Math.max(0, Math.min(cols - 1, nx + DX[dir]))][Math.max(0, Math.min(rows - 1, ny + DY[dir]))] == dir) {
            pick = dir;
        }
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            if (bead[at[0]][at[1]]) {
                pick = first[at[0]][at[1]];
                break;
            }
            for (int d = 0; d < 4; d++) {
                int cx = at[0] + DX[d];
                int cy = at[1] + DY[d];
                if (cx >= 0 && cx < cols && cy >= 0 && cy < rows && !blocked[cx][cy] && first[cx][cy] < 0) {
                    first[cx][cy] = first[at[0]][at[1]];
                    queue.add(new int[] { cx, cy });
                }
            }
        }
        // a key event that comes while GameCanvas runs a frame can be lost: tap again until the turn is queued
        for (int tries = 0; pick >= 0 && pick != dir && tries < 3; tries++) {
            tap(KEYS[pick]);
            long end = System.currentTimeMillis() + 100;
            while (System.currentTimeMillis() < end) {
                int[] now = Emu.sceneInts("objectData");
                if (now[6] >= 0 || now[0] != dir + 21) {
                    return;
                }
                Emu.sleep(5);
            }
        }
    }

    static void tap(int key) {
        Emu.press(key);
        Emu.sleep(30);
        Emu.release(key);
    }
}
