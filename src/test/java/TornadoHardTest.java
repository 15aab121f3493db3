import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Game 257 on hard: 7 targets, points x1.03, more than 8 presses before a catch cost 40 % of it at most;
 * the targets turn every 2 s, late in a session too; when the 13 s run out with targets left, the level is lost.
 */
public class TornadoHardTest {
    /** 400/7 x (80 + 40/6 x caught) %, as the catch of the target when that many were left. */
    static int points(int left) {
        // 57 is 400/7 truncated, and the step 6 stands for 40/6: 7 left gives (57 x 80 x 100 +
        // 5000) / 10000 = 46.
        return (int) (((long) 57 * (80 + 6 * (7 - left)) * 100 + 5000) / 10000);
    }

    static int hard(int points) {
        // Times 1.03, rounded: 46 gives (46 x 103 x 100 + 5000) / 10000 = 47.
        return (int) (((long) points * 103 * 100 + 5000) / 10000);
    }

    /** Ten minutes more on the game clock, put on while the intro speech holds it (a long session). */
    static void lateInTheSession() {
        // A daemon thread, so a wait that never ends cannot keep the test JVM running.
        Thread t = new Thread(() -> {
            Emu.waitFor("the intro", 120000, () -> {
                try {
                    return Emu.state(0) == 5 && Emu.state(1) == 54 && Emu.get("GameCanvas", "dialog") != null
                            && (Boolean) Emu.get("GameCanvas", "dialogActive");
                } catch (Throwable e) {
                    return false; // not started yet
                }
            });
            // 600000 ms is ten minutes.
            Emu.set("GameCanvas", "gameTime", (Integer) Emu.get("GameCanvas", "gameTime") + 600000);
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void pressesCostPointsAndTheTimeOutLoses() {
        lateInTheSession();
        Emu.playLevel(1, 1);
        assertEquals(7, TornadoGameTest.left());
        // The level started after the added ten minutes.
        assertTrue((Integer) Emu.get("BattleScene", "levelStartTime") > 600000);
        int lives = (Integer) Emu.get("GameCanvas", "lives");

        // 12 presses on the spot (up and down) before the first catch; a target running into the whirl meanwhile, or
        // while 2.5 s of play go by, is caught with fewer: then press again. Meanwhile every target sets off in a new
        // direction within 2 s (its start of move is kept in fixed-point seconds).
        long[] tornadoes = (long[]) Emu.get("BattleScene", "tornadoStates");
        // The start-of-move times before pressing, to see each target turn.
        long[] moved = new long[7];
        for (int i = 0; i < 7; i++) {
            moved[i] = tornadoes[i * 9 + 5];
        }
        int at = (Integer) Emu.get("BattleScene", "currentTime");
        int left;
        do {
            // Alternating 2 and 8 keeps the whirl in place while the presses add up: 12 is 4 over
            // the free 8, a full 40 % penalty.
            for (int i = 0; i < 12; i++) {
                Emu.press(i % 2 == 0 ? 50 : 56);
                Emu.sleep(100);
                Emu.release(i % 2 == 0 ? 50 : 56);
                Emu.sleep(100);
            }
            left = TornadoGameTest.left();
            assertEquals("still playing", 56, Emu.state(1));
            Emu.waitFor("2.5 s of play", 5000, () -> (Integer) Emu.get("BattleScene", "currentTime") - at > 2500);
        } while ((Integer) Emu.get("BattleScene", "counter") < 12 || TornadoGameTest.left() != left);
        for (int i = 0; i < 7; i++) {
            assertTrue("target " + i, tornadoes[i * 9 + 5] != moved[i]);
        }

        // that catch loses 40 %; one more running into the whirl with it counts in full
        int[] c = TornadoGameTest.catchSome();
        int full = points(c[0]);
        // 40 % off, rounded, then times 1.03: 46 - 18 = 28, and 28 x 1.03 gives 29.
        int expected = hard(full - (full * 40 + 50) / 100);
        // Other targets taken in the same catch are not penalised.
        for (int l = c[0] - 1; l > c[1]; l--) {
            expected += hard(points(l));
        }
        assertEquals(expected, c[2]);

        int score = MedalsGameTest.score();
        // Wait out the 13 s with targets still left.
        Emu.waitFor("the time out", 15000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        assertFalse((Boolean) Emu.call("BattleScene", "isGoalReached"));
        // The time-out takes no points away.
        assertTrue(MedalsGameTest.score() >= score);
        Emu.waitFor("the lost scene", 10000, () -> Emu.state(0) == 6 && "23".equals(Emu.get("Animation", "currentName")));
        Emu.waitFor("the victory screen", 30000, () -> {
            // Skip the cut-scene and any dialog with 5 until the victory screen.
            if (Emu.state(0) == 6 || Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return Emu.state(0) == 10 || Emu.state(0) == 12;
        });
        // The loss costs one life.
        assertEquals(lives - 1, Emu.get("GameCanvas", "lives"));
    }
}
