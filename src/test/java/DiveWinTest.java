import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 275 diving, easy: the sea scrolls; Irma is steered with 2/8 held (released to stop) away from the fish and onto the
 * bonuses. Surviving the dive with points wins. The dive is cut from 63 s to 30 s (timeLimit, set once it runs) to
 * keep the test short; the scroll still wraps once (at x 720 of the 960 px map) before the end.
 */
public class DiveWinTest {
    @Test
    public void avoidsTheFishTakesBonusesAndWins() {
        Emu.playLevel(9, 0);
        assertEquals(25, ScrollGames.num("bonusPoints"));             // 500 / (1740 px scrolled / (960/11) px a bonus)
        assertEquals(1500, ScrollGames.num("spawnInterval"));         // a fish every 1.5 s
        Emu.set("BattleScene", "timeLimit", 30000);
        long score = 0;
        int increments = 0;
        int lastX = 0;
        boolean wrapped = false;
        while (ScrollGames.num("mode") != 1001) {
            assertTrue("touched a fish", ScrollGames.num("mode") != 1002);
            if (ScrollGames.num("mode") == 1000) {
                ScrollGames.steerIrma(target());
            }
            long now = (Long) Emu.get("BattleScene", "totalPoints");
            if (now != score) {
                int points = (int) ((now - score) >> 10);
                assertTrue("bonus " + points, points >= 25 - 8 && points <= 25);   // less at most 30% for keys
                score = now;
                increments++;
            }
            int x = (Integer) Emu.get("TileMap", "x");
            wrapped |= x < lastX;
            lastX = x;
            Emu.sleep(15);
        }
        ScrollGames.steerIrma(0);
        assertTrue(wrapped);
        assertTrue(increments > 0);
        int[] result = ScrollGames.levelResult();
        assertEquals((int) ((score + 512) >> 10), result[1]);
        assertEquals(result[3] + 1, result[4]);
    }

    /** A depth away from the fish near Irma (not across one already beside her), the nearest to the next bonus ahead. */
    static int target() {
        int irmaX = (Integer) Emu.get("TileMap", "x") + 120;
        int irma = ScrollGames.num("irmaY");
        int[] fish = (int[]) Emu.get("BattleScene", "objectData");
        int[] bonus = (int[]) Emu.get("BattleScene", "particles");
        int want = irma;
        int ahead = Integer.MAX_VALUE;
        for (int n = 0; n < bonus.length; n += 4) {
            if (bonus[n] == 0 && bonus[n + 2] > irmaX - 20 && bonus[n + 2] - irmaX < ahead) {
                ahead = bonus[n + 2] - irmaX;
                want = bonus[n + 3];
            }
        }
        int best = irma;
        int bestRoom = -1;
        for (int y = 75; y <= 245; y += 5) {
            int room = 60;
            for (int n = 0; n < fish.length; n += 9) {
                int dx = Math.abs(fish[n + 1] - irmaX);
                if (fish[n + 5] == 0 || dx > 41 + 110) {
                    continue;
                }
                int fy = fish[n + 7];
                if (dx < 41 + 25 && (irma < fy) != (y < fy)) {
                    room = -1;                                        // would cross it
                }
                room = Math.min(room, Math.abs(fy - y));
            }
            room = Math.min(room, 40);                                // 15 to touch + 10 bob + a margin
            if (room > bestRoom || room == bestRoom && Math.abs(y - want) < Math.abs(best - want)) {
                best = y;
                bestRoom = room;
            }
        }
        return best;
    }
}
