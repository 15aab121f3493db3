import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Game 257 (level 1): hold 2/4/6/8 to steer the whirl over the targets; each catch is worth 400/n x 80 %..120 %
 * (rising), the last one also the time bonus, minus up to 40 % for more than 8 key presses since the catch before.
 */
public class TornadoGameTest {
    /**
     * The key held per axis: [0] horizontal 4/6, [1] vertical 2/8; 0 for none.
     */
    static int held[] = new int[2];
    /** Key presses the test made for the target being chased. */
    static int presses;

    static int fixedToInt(long v) {
        // 10 fraction bits, rounded half away from zero: 1536 gives 2, and -1536 gives -2.
        return (int) ((v >= 0 ? v + 512 : v - 512) >> 10);
    }

    /** Holds the wanted key of one axis (0: none), one key event per frame. */
    static void hold(int axis, int want) {
        if (held[axis] == want) {
            return;
        }
        if (held[axis] != 0) {
            Emu.release(held[axis]);
            // 80 ms keeps each key event on a frame of its own.
            Emu.sleep(80);
        }
        if (want != 0) {
            Emu.press(want);
            // Only presses are counted, as the game's penalty counts them.
            presses++;
            Emu.sleep(80);
        }
        held[axis] = want;
    }

    static void releaseAll() {
        hold(0, 0);
        hold(1, 0);
    }

    static int left() {
        return (Integer) Emu.get("BattleScene", "tornadoesLeft");
    }

    /**
     * Steers at the nearest free target until it (or another one running into the whirl) is caught; returns the
     * targets left before and after, the points gained and the presses made.
     */
    static int[] catchSome() {
        int before = left();
        int score = MedalsGameTest.score();
        presses = 0;
        // The loop ends on any catch, not only the chased target's.
        while (left() == before) {
            Emu.waitFor("the game running", 1000, () -> Emu.state(1) == 56);
            long[] tornadoes = tornadoStates = (long[]) Emu.get("BattleScene", "tornadoStates");
            int px = fixedToInt((Integer) Emu.get("BattleScene", "cursorPosX"));
            // Aim at the middle of the catch height above the cursor.
            int py = fixedToInt((Integer) Emu.get("BattleScene", "cursorPosY")) - (Integer) Emu.get("BattleScene", "catchHeight") / 2;
            int best = -1;
            long bestD = Long.MAX_VALUE;
            for (int i = 0; i < tornadoes.length; i += 9) {
                long dx = fixedToInt(tornadoes[i]) - px;
                // Targets are aimed at 8 px above their y.
                long dy = fixedToInt(tornadoes[i + 2]) - 8 - py;
                // 9 longs per target; [i + 4] == 0 marks one still free.
                if (tornadoes[i + 4] == 0 && dx * dx + dy * dy < bestD) {
                    bestD = dx * dx + dy * dy;
                    best = i;
                }
            }
            // No free target is left, so there is nothing to steer at.
            if (best < 0) {
                break;
            }
            int dx = fixedToInt(tornadoes[best]) - px;
            int dy = fixedToInt(tornadoes[best + 2]) - 8 - py;
            // An 8 px dead zone per axis lets go of the keys near the target.
            hold(0, dx > 8 ? 54 : dx < -8 ? 52 : 0);
            hold(1, dy > 8 ? 56 : dy < -8 ? 50 : 0);
            Emu.sleep(30);
        }
        int made = presses;
        releaseAll();
        Emu.sleep(100); // the frame of the catch adds its points after counting it
        int after;
        int gained;
        // Read again until the score is the same on two reads, so gained and after come from one
        // frame.
        do {
            gained = MedalsGameTest.score() - score;
            after = left();
        } while (gained != MedalsGameTest.score() - score);
        return new int[] { before, after, gained, made };
    }

    /** The targets as catchSome saw them last (the level releases them when it ends). */
    static long[] tornadoStates;

    /** The time bonus of the last catch: its crash started at tornadoStates[+5] (ms). */
    static int lastCatchBonus() {
        long[] tornadoes = tornadoStates;
        long last = 0;
        for (int i = 0; i < tornadoes.length; i += 9) {
            last = Math.max(last, tornadoes[i + 5]);
        }
        long elapsed = last - (Integer) Emu.get("BattleScene", "levelStartTime");
        // Full 100 up to 6.5 s, falling to 0 at 13 s: at 9750 ms, 3250 x 100000 / 6500 = 50000,
        // then (50000 + 500) / 1000 = 50.
        return (int) Math.min(100, ((13000L - elapsed) * 100000 / 6500 + 500) / 1000);
    }

    /** computePenalty(presses, 3, 8, 40, points): the penalty for more than 8 presses. */
    static int penalty(int presses, int points) {
        // Each press over 8 adds 33.3 %, capped at 100; 11 presses already give 100.
        int percent = (int) Math.min(100, ((long) Math.max(0, presses - 8) * 100000 / 3 + 500) / 1000);
        // At 100 %, 100 points lose (40 x 100 x 100 + 5000) / 10000 = 40.
        return (int) ((points * (long) ((40 * percent * 100L + 5000) / 10000) * 100 + 5000) / 10000);
    }

    /** 400/5 x (80 + 10 x caught) %, as the catch of the target when that many were left. */
    static int points(int left) {
        // 5 left gives 80 x 80 / 100 = 64; 1 left gives 80 x 120 / 100 = 96.
        return 80 * (80 + 10 * (5 - left)) / 100;
    }

    @Test
    public void catchingEveryTargetWins() {
        MedalsGameTest.watchDialogs();
        Emu.playLevel(1, 0);
        MedalsGameTest.assertIntroAndHelp(new int[] { 216 }, 177);
        assertEquals(13000, Emu.get("BattleScene", "timeLimit"));
        assertEquals(5, left());

        StringBuilder seen = new StringBuilder();
        while (left() > 0) {
            int[] c = catchSome();
            seen.append(Arrays.toString(c));
            int expected = 0;
            // One catch can take several targets, each scored at the number left just before it.
            for (int l = c[0]; l > c[1]; l--) {
                expected += points(l);
            }
            if (c[1] == 0) {
                // The time bonus is known only once the level is over.
                Emu.waitFor("the level over", 5000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
                expected += lastCatchBonus();
            }
            // a press racing a catch may count for the next one: exact where the 8 free ones cannot be passed
            if (c[3] <= 7) {
                assertEquals(seen.toString(), expected, c[2]);
            } else {
                // penalty(99, ...) is the largest penalty possible, 40 %.
                assertTrue(seen.toString(), c[2] <= expected && c[2] >= expected - penalty(99, expected));
            }
        }
        assertEquals(true, Emu.call("BattleScene", "isGoalReached"));
        assertTrue(MedalsGameTest.score() >= 400);
        // scores[1] is filled in later than the level's end, so wait for it before comparing.
        Emu.waitFor("the level's score kept", 10000, () -> ((int[]) Emu.get("GameCanvas", "scores"))[1] > 0);
        assertEquals(MedalsGameTest.score(), ((int[]) Emu.get("GameCanvas", "scores"))[1]);
    }
}
