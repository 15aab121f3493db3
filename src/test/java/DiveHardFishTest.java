/*
 * Plays the hard dive, steering Irma to the nearest bonus ahead until any points count, then onto
 * the nearest fish until mode 1002. Each poll logs new fish spawns, the score and the key counter
 * when the first bonus lands. The checks then compare that bonus with the key penalty and the 3%
 * raise, the shortest spawn gap with spawnInterval, and the level result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 275 diving, hard: a fish every 1.25 s, a bonus worth 3% more; Irma takes a bonus, then swims into a fish: lost.
 */
public class DiveHardFishTest {
    @Test
    public void hardBonusAndTheFishThatEndsTheDive() {
        Emu.playLevel(9, 1);
        assertEquals(1250, ScrollGames.num("spawnInterval"));
        List<Integer> spawns = new ArrayList<>();
        // One last-seen spawn time for each fish slot of 9 ints (slot n / 9).
        int[] seen = new int[3];
        long score = 0;
        int counter = 0;
        int keysAtBonus = -1;
        long first = 0;
        while (ScrollGames.num("mode") != 1002) {
            int[] fish = (int[]) Emu.get("BattleScene", "objectData");
            for (int n = 0; n < fish.length; n += 9) {
                // A slot is counted only while active and only when its spawn value changes, so
                // each fish is added once.
                if (fish[n + 5] != 0 && fish[n + 2] != seen[n / 9]) {
                    seen[n / 9] = fish[n + 2];
                    spawns.add(fish[n + 2]);
                }
            }
            score = (Long) Emu.get("BattleScene", "totalPoints");
            // counter still holds the value from the previous poll: the keys pressed before the
            // bonus.
            if (score != 0 && keysAtBonus < 0) {
                keysAtBonus = counter;
                first = score;
            }
            if (ScrollGames.num("mode") == 1000) {
                ScrollGames.steerIrma(score == 0 ? nextBonusDepth() : nearestFishDepth(fish));
            }
            counter = ScrollGames.num("counter");
            assertTrue(ScrollGames.played() < 40000);
            Emu.sleep(15);
        }
        ScrollGames.steerIrma(0);
        score = (Long) Emu.get("BattleScene", "totalPoints");
        // the first bonus: 25 less 30% x (keys - 2)/4 of it (the key count then starts again), then x1.03
        int points = (int) ((first + 512) >> 10);
        // Example: keysAtBonus 4 gives 25 x 0.30 x 0.5 = 3.75, rounded to 4; (25 - 4) x 1.03 =
        // 21.63 gives 22.
        int penalty = Math.round(25 * 0.30f * Math.min(1, Math.max(0, keysAtBonus - 2) / 4f));
        assertEquals(Math.round((25 - penalty) * 1.03f), points);
        // Spawns from the three slots arrive interleaved, so they are sorted before the gaps are
        // taken.
        spawns.sort(null);
        int shortest = Integer.MAX_VALUE;
        for (int i = 1; i < spawns.size(); i++) {
            shortest = Math.min(shortest, spawns.get(i) - spawns.get(i - 1));
        }
        assertTrue("shortest gap " + shortest, shortest >= 1250 && shortest < 1500);
        int[] result = ScrollGames.levelResult();
        assertEquals((int) ((score + 512) >> 10), result[1]);       // with any bonus taken on the way to the fish
        // The loss leaves result[4] one below result[3], where the easy win leaves it one above.
        assertEquals(result[3] - 1, result[4]);
    }

    /**
     * Irma sits 120 px right of TileMap.x; of the bonuses still marked 0 and no more than 20 px
     * behind her, the one nearest ahead sets the depth (index 3); 160 if there are none.
     */
    static int nextBonusDepth() {
        int irmaX = (Integer) Emu.get("TileMap", "x") + 120;
        int[] bonus = (int[]) Emu.get("BattleScene", "particles");
        int want = 160;
        int ahead = Integer.MAX_VALUE;
        for (int n = 0; n < bonus.length; n += 4) {
            if (bonus[n] == 0 && bonus[n + 2] > irmaX - 20 && bonus[n + 2] - irmaX < ahead) {
                ahead = bonus[n + 2] - irmaX;
                want = bonus[n + 3];
            }
        }
        return want;
    }

    /**
     * The active fish nearest in x sets the depth: its fields 7 and 8 summed, clamped to 75..245;
     * Irma's own depth if none is active.
     */
    static int nearestFishDepth(int[] fish) {
        int irmaX = (Integer) Emu.get("TileMap", "x") + 120;
        int want = ScrollGames.num("irmaY");
        int near = Integer.MAX_VALUE;
        for (int n = 0; n < fish.length; n += 9) {
            if (fish[n + 5] != 0 && Math.abs(fish[n + 1] - irmaX) < near) {
                near = Math.abs(fish[n + 1] - irmaX);
                want = Math.max(75, Math.min(245, fish[n + 7] + fish[n + 8]));
            }
        }
        return want;
    }
}
