import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * 270 crown (level 19): each time the press prompt shows the player presses 5; the push drives the beams'
 * clash point toward Phobos and scores its share rated by timing when the prompt's window ends. The point reaching
 * Phobos wins and adds the time bonus; GameCanvas reads the win and the score.
 */
public class CrownWinTest {
    static int now() {
        return (Integer) Emu.get("BattleScene", "currentTime");
    }

    /**
     * A negative lastTapTime counts as no prompt, and a time still ahead counts as a prompt to
     * come.
     */
    static boolean promptShows() {
        int tap = (Integer) Emu.get("BattleScene", "lastTapTime");
        return tap >= 0 && tap <= now();
    }

    static int mode() {
        return (Integer) Emu.get("BattleScene", "mode");
    }

    @Test
    public void pushingOnEveryPromptWins() {
        List<String> dialogs = Emu.playLevel(19, 0);
        assertEquals(270, Emu.get("BattleScene", "state"));
        assertTrue("intro speech " + dialogs, dialogs.contains(Emu.shownString(220)));
        assertTrue("help " + dialogs, dialogs.contains(Emu.shownString(184)));
        assertEquals("a 700 ms window on easy", 700, Emu.get("BattleScene", "tapWindow"));
        int share = (Integer) Emu.get("BattleScene", "pointsPerMove");
        // The share must be a positive whole number of at most 100 points a push.
        assertTrue("about 400 points over the expected pushes: " + share, share > 0 && share <= 100);
        Emu.waitFor("the beams to meet", 5000, () -> mode() == 1000);
        assertTrue("the clash point starts half way", (Integer) Emu.get("BattleScene", "clashPercent") <= 50);

        int expected = 0;
        int pushes = 0;
        int pending = 0;
        while (mode() == 1000) {
            Emu.waitFor("the prompt", 5000, () -> promptShows() || mode() != 1000);
            if (mode() != 1000) {
                break;
            }
            int before = (Integer) Emu.get("BattleScene", "clashPercent");
            Emu.tap(53, "driftStartTime");
            // A push is only rated while its window is open; a late 5 leaves the drift negative.
            if ((Long) Emu.get("BattleScene", "driftSpeed") < 0) {
                continue; // too late: the window had ended, so this 5 only cancelled the next prompt
            }
            int rating = (Integer) Emu.get("BattleScene", "tapRating");
            assertTrue("rated 25..100% by timing: " + rating, rating >= 25 && rating <= 100);
            // The rated share rounds to the nearest point, e.g. share 50 at rating 80: (50 x 80 x
            // 100 + 5000) / 10000 = 40.
            pending = (share * rating * 100 + 5000) / 10000;
            int score = (Integer) Emu.call("BattleScene", "getPoints");
            // The points are added only when the window ends, so the score is read before that.
            Emu.waitFor("the window to end", 5000, () -> !promptShows() || mode() != 1000);
            // If the point reached Phobos first, the push's points stay pending for the check
            // after the loop.
            if (mode() == 1000) {
                assertTrue("pushed toward Phobos", (Integer) Emu.get("BattleScene", "clashPercent") > before);
                assertEquals("the push scores its rated share", score + pending, Emu.call("BattleScene", "getPoints"));
                expected += pending;
                pending = 0;
                pushes++;
            }
        }
        // A negative lastTapTime after the win means the last window closed and scored.
        if ((Integer) Emu.get("BattleScene", "lastTapTime") < 0) {
            expected += pending; // the window ended in the frame that won
        }
        assertEquals("won", 1001, mode());
        assertTrue((Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertTrue("several pushes " + pushes, pushes >= 2);
        int score = (Integer) Emu.call("BattleScene", "getPoints");
        // Whatever the pushes did not score is the time bonus.
        int bonus = score - expected;
        assertTrue("the time bonus " + bonus, bonus > 0 && bonus <= 100);
        assertEquals("and it is shown", bonus, Emu.get("BattleScene", "lastShownValue"));

        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the win", 1, Emu.state(2));
        // GameCanvas copies the mini-game's score into levelData[1] and into this level's entry of
        // scores.
        assertEquals("GameCanvas takes the score", score, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
        assertEquals(score, ((int[]) Emu.get("GameCanvas", "scores"))[19]);
    }
}
