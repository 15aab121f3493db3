import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game 259 (level 17): the aim drifts down by itself (7 degrees a second), 2 held raises it (40 a second).
 * From Irma's hand (46, 248) a drop flies at 300 px/s under 288 px/s^2; aimed at 73..76 degrees it falls through the
 * vessel's top (x 168..208, y 166 empty .. 214 full). Each drop in fills 2 % and is worth 8 (6 if a key was pressed
 * since the hit before), the one filling it also the time bonus; full wins.
 */
public class FillGameTest {
    static int fill() {
        return Emu.scene("fillPercent");
    }

    static double aim() {
        // aimAngle has 10 fraction bits: 75 degrees is 75 * 1024 = 76800.
        return (Long) Emu.get("BattleScene", "aimAngle") / 1024.0;
    }

    /** The aim's rate (fixed degrees a second): +40 while 2 is held, the drift down otherwise. */
    static long rate() {
        return (Long) Emu.get("BattleScene", "aimRate");
    }

    static boolean running() {
        return Emu.state(0) == 5 && Emu.state(1) == 56 && Emu.scene("mode") == 1000;
    }

    static int presses;

    /** Holds 2 until the game has raised the aim to that angle, then lets it drift again. */
    static void aimUp(double to) {
        Emu.press(50);
        presses++;
        // The held key takes effect in the game loop, not at once. A game that has already ended
        // also ends the wait.
        Emu.waitFor("the aim rising", 3000, () -> rate() > 0 || !running());
        while (aim() < to && rate() > 0 && running()) {
            Emu.sleep(2);
        }
        Emu.release(50);
        // Wait for the drift to return, so the next aimUp starts from a falling aim.
        Emu.waitFor("the aim drifting", 3000, () -> rate() < 0 || !running());
    }

    /** Keeps the aim around the angle that lands the drops in the vessel (a little steeper as the vessel sinks). */
    static void fillVessel(long ms) {
        for (long end = System.currentTimeMillis() + ms; running() && System.currentTimeMillis() < end;) {
            // The target rises as the vessel fills: 74 degrees at 0 %, 75.5 at 100 %, always
            // within 73..76.
            double target = 74 + fill() * 0.015;
            // Raising only below target - 1 and up to target + 1 keeps the aim swinging about 2
            // degrees around the target.
            if (aim() < target - 1) {
                aimUp(target + 1);
            }
            Emu.sleep(5);
        }
    }

    @Test
    public void fillingTheVesselWins() {
        MedalsGameTest.watchDialogs();
        Emu.playLevel(17, 0);
        MedalsGameTest.assertIntroAndHelp(new int[] { 211 }, 179);
        assertEquals(35000, Emu.get("BattleScene", "timeLimit"));
        assertEquals(45.0, aim(), 5.0);
        assertTrue(rate() < 0);

        fillVessel(40000);
        assertEquals(1001, Emu.scene("mode"));
        assertEquals(100, fill());
        assertEquals(true, Emu.call("BattleScene", "isGoalReached"));
        int full = Emu.scene("modeStartTime") - Emu.scene("levelStartTime");
        assertTrue("filled after " + full + " ms", full < 35000);
        // The bonus is (35000 - full) / 17500 * 100, rounded and capped at 100: full at 17500 ms
        // gives 100, at 26250 ms gives 50.
        int bonus = (int) Math.min(100, ((35000L - full) * 100000 / 17500 + 500) / 1000);
        int score = MedalsGameTest.score();
        // 50 drops in: 8 each, 6 after a press (at most one such hit per press), the last one with the bonus
        int last = 8 + bonus;
        int most = 49 * 8 + last;
        int least = most - 2 * Math.min(49, presses) - Emu.penalty(1, 1, 0, 25, last);
        assertTrue("score " + score + " presses " + presses, score >= least && score <= most);

        assertEquals(true, Emu.battleOutcome(20000));
        // The level's score is stored only after the outcome, so wait for it before comparing.
        Emu.waitFor("the level's score kept", 10000, () -> ((int[]) Emu.get("GameCanvas", "scores"))[17] > 0);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[17]);
    }
}
