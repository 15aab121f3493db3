/*
 * Plays volleyball on hard: Taranee makes at least three moves during the serve, returns the ball,
 * and the return's points are checked. She then stands next to the following landing spot, so the
 * ball comes down and the level is lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 268 volleyball on hard: 12 returns needed, flights of 1.5 s (up to a third longer); a return scores
 * 400/12 less the move penalty, times 1.03 on hard; the ball landing beside Taranee loses.
 */
public class VolleyballRulesTest {
    @Test
    public void hardReturnThenBallLandsBesideHer() {
        Emu.playLevel(12, 1);
        assertEquals(12, Emu.get("BattleScene", "returnsToWin"));
        assertEquals(1500, Emu.get("BattleScene", "flightTime"));

        // while the serve flies to the opponent: three moves, 1 -> 0 -> 1 -> 2
        VolleyballWinTest.goTo(0);
        VolleyballWinTest.goTo(2);
        Emu.waitFor("the ball coming to Taranee", 15000, () -> VolleyballWinTest.landingSpot() >= 0);
        // Index 10 holds this flight's time: from 1500 up to a third longer, 2000.
        int flight = VolleyballWinTest.ball()[10];
        assertTrue("flight " + flight, flight >= 1500 && flight <= 2000);
        VolleyballWinTest.goTo(VolleyballWinTest.landingSpot());
        // The static move count is never reset in this test, so it includes the detour made during
        // the serve.
        int moves = VolleyballWinTest.moves;
        assertTrue(moves >= 3);
        Emu.waitFor("the return", 10000, () -> (Integer) Emu.get("BattleScene", "returnsMade") == 1);
        int points = 400 / 12 - Emu.penalty(moves, 4, 2, 30, 400 / 12);
        // Rounds the ×1.03 to the nearest point: 33 gives (339900 + 5000) / 10000 = 34.
        int score = (points * 103 * 100 + 5000) / 10000;
        assertEquals("a return after " + moves + " moves, x1.03 on hard", score, Emu.call("BattleScene", "getPoints"));

        Emu.waitFor("the ball coming back", 15000, () -> VolleyballWinTest.landingSpot() >= 0);
        int land = VolleyballWinTest.landingSpot();
        // Always picks a neighbouring spot within 0..2: 0 → 1, 1 → 2, 2 → 1.
        VolleyballWinTest.goTo(land == 2 ? 1 : land + 1);
        Emu.waitFor("the ball down", 10000, () -> (Integer) Emu.get("BattleScene", "phase") == 3);
        assertFalse("the ball beside her loses", (Boolean) Emu.call("BattleScene", "isGoalReached"));
        assertEquals(1, Emu.get("BattleScene", "returnsMade"));

        Emu.waitLevelLeft(20000);
        assertEquals("GameCanvas reads the loss", 0, Emu.state(2));
        assertEquals("and the points made", score, ((int[]) Emu.get("GameCanvas", "levelData"))[1]);
    }
}
