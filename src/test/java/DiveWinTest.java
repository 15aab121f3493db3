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
        // Set after playLevel, once the dive runs.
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
                // Whole points of this increment, from the 1/1024 fixed point.
                int points = (int) ((now - score) >> 10);
                // The key penalty is at most 30% of 25 = 7.5, which rounds to 8.
                assertTrue("bonus " + points, points >= 25 - 8 && points <= 25);   // less at most 30% for keys
                score = now;
                increments++;
            }
            int x = (Integer) Emu.get("TileMap", "x");
            // The map's x falls only when the scroll wraps.
            wrapped |= x < lastX;
            lastX = x;
            Emu.sleep(15);
        }
        ScrollGames.steerIrma(0);
        assertTrue(wrapped);
        assertTrue(increments > 0);
        int[] result = ScrollGames.levelResult();
        // The level result takes totalPoints rounded to the nearest whole point.
        assertEquals((int) ((score + 512) >> 10), result[1]);
        // A won dive leaves result[4] one above result[3].
        assertEquals(result[3] + 1, result[4]);
    }

    /**
     * Of the depths where Irma, diving there at 25 % of the width a second, keeps clear of the fish the longest in the
     * next 3 s (their bobbing included, the sea scrolling at 12 % of the width a second under them), then passes them
     * widest, the nearest to the next bonus ahead.
     */
    static int target() {
        int irmaX = (Integer) Emu.get("TileMap", "x") + 120;
        int irma = ScrollGames.num("irmaY");
        int[] fish = (int[]) Emu.get("BattleScene", "objectData");
        int[] bonus = (int[]) Emu.get("BattleScene", "particles");
        long scroll = (Long) Emu.get("BattleScene", "scrollSpeed");
        // The bob in whole px, from the 1/1024 fixed point.
        int bob = ScrollGames.num("bobAmplitude") >> 10;
        int want = irma;
        int ahead = Integer.MAX_VALUE;
        for (int n = 0; n < bonus.length; n += 4) {
            if (bonus[n] == 0 && bonus[n + 2] > irmaX - 20 && bonus[n + 2] - irmaX < ahead) {
                ahead = bonus[n + 2] - irmaX;
                want = bonus[n + 3];
            }
        }
        int best = irma;
        int bestClear = -1;
        int bestRoom = Integer.MIN_VALUE;
        for (int y = 75; y <= 245; y += 5) {
            // 3050 beats every sampled time (0..3000 ms), so it marks a depth clear for all 3 s.
            int clear = 3050;                                         // ms until she would come near a fish
            int room = 0;                                             // how near (negative); more room does not count
            int stop = Math.abs(y - irma) <= 5 ? irma : y > irma ? y - 5 : y + 5;   // steerIrma stops her within 5 px
            for (int ms = 0; ms <= 3000; ms += 50) {
                // She dives at 60 px a second, 25 % of the 240 px width, and stops at stop.
                int at = y > irma ? Math.min(stop, irma + ms * 60 / 1000) : Math.max(stop, irma - ms * 60 / 1000);
                for (int n = 0; n < fish.length; n += 9) {
                    // Fish speed less scroll, in 1/1024 px a second; e.g. a difference of -30720
                    // over 1000 ms moves the fish -30 px.
                    int dx = fish[n + 1] + (int) ((fish[n + 3] - scroll) * ms / 1000 >> 10) - irmaX;
                    // 15 touches; a fish bobs a pixel more than bobAmplitude; 3 px to spare
                    int gap = Math.abs(fish[n + 7] - at) - bob - 1 - 15 - 3;
                    // Only fish within 45 px of her horizontally can touch her.
                    if (fish[n + 5] != 0 && Math.abs(dx) < 41 + 4 && gap < 0) {
                        clear = Math.min(clear, ms);
                        room = Math.min(room, gap);
                    }
                }
            }
            // The longest clear time wins; ties go to the most room, then to the depth nearest the
            // bonus.
            if (clear > bestClear || clear == bestClear && (room > bestRoom
                    || room == bestRoom && Math.abs(y - want) < Math.abs(best - want))) {
                best = y;
                bestClear = clear;
                bestRoom = room;
            }
        }
        return best;
    }
}
