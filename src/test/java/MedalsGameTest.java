import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Game 260 (level 0): the intro speech and the help show, then each blinking segment gets its piece
 * (4/6 move the frame, 5 places); five placed win, score 5 x 80 plus the time bonus, and the campaign goes on.
 */
public class MedalsGameTest {
    /** Texts of the dialogs open while the level (state 5) is in battle step 54 (intro) and 55 (help). */
    static final List<String> intro = new ArrayList<String>();
    /**
     * Both lists are guarded by the lock on intro.
     */
    static final List<String> help = new ArrayList<String>();

    /**
     * Polls every 10 ms on a daemon thread and files the text of each new dialog under intro or
     * help by battle step; other steps are ignored.
     */
    static void watchDialogs() {
        Thread t = new Thread(() -> {
            Object last = null;
            while (true) {
                try {
                    Object dialog = Emu.get("GameCanvas", "dialog");
                    // Comparing by reference reads each dialog object once, however many polls it
                    // stays open.
                    if (dialog != null && dialog != last && Emu.state(0) == 5) {
                        List<String> seen = Emu.state(1) == 54 ? intro : Emu.state(1) == 55 ? help : null;
                        synchronized (intro) {
                            String text = seen == null ? null : shown(dialog);
                            // The same text twice in a row is kept once, even when shown by a new
                            // dialog object.
                            if (text != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
                                seen.add(text);
                            }
                        }
                        last = dialog;
                    }
                } catch (Throwable e) {
                    // not started yet
                }
                Emu.sleep(10);
            }
        });
        // Daemon, so the endless loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    /** A dialog's text without white space (once painted, the text is kept only as wrapped lines). */
    static String shown(Object dialog) {
        String text = (String) Emu.get(dialog, "text");
        if (text == null) {
            text = String.join("", (String[]) Emu.get(dialog, "lines"));
        }
        // White space is dropped so that wrapping into lines does not change the comparison.
        return text.replaceAll("\\s", "");
    }

    static String string(int id) {
        String s = (String) Emu.call("GameUtil", "getString", id);
        // Everything up to and including the first '_' is dropped; without one the whole string is
        // kept.
        return s.substring(s.indexOf('_') + 1).replaceAll("\\s", "");
    }

    /** The level's intro speech showed these lines, then its help this text (watchDialogs running). */
    static void assertIntroAndHelp(int[] introIds, int helpId) {
        // Same lock as the watcher, so the lists are not compared halfway through an update.
        synchronized (intro) {
            List<String> expected = new ArrayList<String>();
            for (int id : introIds) {
                expected.add(string(id));
            }
            assertEquals(expected, intro);
            assertEquals(1, help.size());
            assertEquals(string(helpId), help.get(0));
        }
    }

    /**
     * The score as getPoints gives it (fixedToInt(totalPoints)), read from the field: calling the method through
     * reflection many times makes the JVM generate an accessor class that MicroEmulator's class loader rejects.
     */
    static int score() {
        long v = (Long) Emu.get("BattleScene", "totalPoints");
        // totalPoints has 10 fraction bits, rounded half away from zero: 82 x 1024 + 600 becomes
        // 83.
        return (int) ((v >= 0 ? v + 512 : v - 512) >> 10);
    }

    /** Moves the frame by the shortest way to the piece of the blinking segment and places it. */
    static void placeNext() {
        byte[] order = (byte[]) Emu.get("BattleScene", "order");
        byte[] rowPieces = (byte[]) Emu.get("BattleScene", "rowPieces");
        int pos = (Byte) Emu.get("BattleScene", "orderPos");
        int piece = 0;
        // order[pos] must appear in rowPieces, or the index runs past the array.
        while (rowPieces[piece] != order[pos]) {
            piece++;
        }
        final int target = piece;
        // a key event coming while GameCanvas runs a frame is cleared with that frame's keys: tap again when the
        // game has not taken it within a second
        while ((Byte) Emu.get("BattleScene", "cursorRow") != target) {
            int row = (Byte) Emu.get("BattleScene", "cursorRow");
            // Steps to the right around the five rows; up to 2 goes right, otherwise left. From
            // row 4 to row 1 it is (1 - 4 + 5) % 5 = 2 to the right.
            int right = (target - row + 5) % 5;
            Emu.key(right <= 2 ? 54 : 52);
            waitQuietly(1000, () -> (Byte) Emu.get("BattleScene", "cursorRow") != row);
        }
        while ((Byte) Emu.get("BattleScene", "orderPos") == pos) {
            Emu.key(53);
            waitQuietly(1000, () -> (Byte) Emu.get("BattleScene", "orderPos") != pos);
        }
    }

    static void waitQuietly(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        // Returns quietly on timeout; the callers check again and tap again.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Emu.sleep(20);
        }
    }

    @Test
    public void placingAllFivePiecesWins() {
        watchDialogs();
        Emu.playLevel(0, 0);
        assertIntroAndHelp(new int[] { 199, 200, 201, 202, 203, 204, 205, 214 }, 174);
        assertEquals(30000, Emu.get("BattleScene", "timeLimit"));
        int lives = (Integer) Emu.get("GameCanvas", "lives");

        // 80 points per piece on easy.
        for (int placed = 1; placed <= 4; placed++) {
            placeNext();
            assertEquals(80 * placed, score());
        }
        assertTrue((Integer) Emu.call("BattleScene", "getRemainingTime") < 30000);
        placeNext();

        Emu.waitFor("the level over", 10000, () -> Emu.state(0) != 5 || Emu.state(1) == 57);
        int elapsed = (Integer) Emu.get("BattleScene", "currentTime") - (Integer) Emu.get("BattleScene", "levelStartTime");
        // 30000L keeps the product in long; in int, 30000 x 100000 overflows. Elapsed 20000: 10000
        // x 100000 / 15000 = 66666, plus 500, / 1000 = 67.
        int bonus = (int) Math.min(100, ((30000L - elapsed) * 100000 / 15000 + 500) / 1000);
        assertEquals(400 + bonus, score());
        assertEquals(true, Emu.call("BattleScene", "isGoalReached"));

        // GameCanvas reads the outcome: the level's best score, the won scene (58), the next level with one life more
        Emu.waitFor("the level's score kept", 10000, () -> ((int[]) Emu.get("GameCanvas", "scores"))[0] == 400 + bonus);
        Emu.waitFor("the post-level scene", 10000, () -> Emu.state(0) == 6 && "58".equals(Emu.get("Animation", "currentName")));
        Emu.waitFor("the victory screen", 30000, () -> {
            // 5 is pressed through the post-level scene and any dialog waiting for keys until
            // state 10 is reached.
            if (Emu.state(0) == 6 || Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return Emu.state(0) == 10;
        });
        assertEquals(1, Emu.get("GameCanvas", "level"));
        // Lives are capped at 5.
        assertEquals(Math.min(5, lives + 1), Emu.get("GameCanvas", "lives"));
    }
}
