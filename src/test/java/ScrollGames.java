/** What the tests of the scrolling mini-games 265 run, 275 diving and 276 wall read off the game. */
final class ScrollGames {
    /**
     * Waits for the result screen after the level (5 through the speech of the cut-scene after it) and returns
     * GameCanvas.levelData: [1] the score, [3]/[4] the lives before/after.
     */
    static int[] levelResult() {
        Emu.waitFor("the result screen", 60000, () -> {
            if (Emu.state(0) == 10 && Emu.get("GameCanvas", "levelData") != null) {
                return true;
            }
            if (Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return false;
        });
        return (int[]) Emu.get("GameCanvas", "levelData");
    }

    static int num(String field) {
        return ((Number) Emu.get("BattleScene", field)).intValue();
    }

    /** Time of the game clock, ms since the game was started; the mini-game's start is BattleScene.currentValue. */
    static int played() {
        return num("currentTime") - num("currentValue");
    }

    /** 276: moves the cursor over the wall's tiles (rows of 3) to the tile, a key at a time as the player does. */
    static void moveWallCursor(int tile) {
        while (num("cursorIndex") != tile) {
            int from = num("cursorIndex");
            int key = from / 3 < tile / 3 ? 56 : from / 3 > tile / 3 ? 50 : from < tile ? 54 : 52;
            Emu.key(key);
            Emu.waitFor("the cursor to move", 5000, () -> num("cursorIndex") != from);
        }
    }

    /** 276: the fire level (0..4) of a tile. */
    static int fire(int tile) {
        return ((int[]) Emu.get("BattleScene", "objectData"))[(tile << 2) + 2];
    }
}
