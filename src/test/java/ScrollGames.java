/** What the tests of the scrolling mini-games 265 run, 275 diving and 276 wall read off the game. */
final class ScrollGames {
    /**
     * Waits for the result screen after the level (5 through the speech of the cut-scene after it) and returns
     * GameCanvas.levelData: [1] the score, [3]/[4] the lives before/after.
     */
    static int[] levelResult() {
        Emu.waitFor("the result screen", 60000, () -> {
            // Both are needed: the result state and the level's data.
            if (Emu.state(0) == 10 && Emu.get("GameCanvas", "levelData") != null) {
                return true;
            }
            // Presses 5 through the speech dialogs on the way.
            if (Emu.dialogWaitsForKeys()) {
                Emu.key(53);
            }
            return false;
        });
        return (int[]) Emu.get("GameCanvas", "levelData");
    }

    static int num(String field) {
        // Through Number, so int and long fields alike read as int.
        return ((Number) Emu.get("BattleScene", field)).intValue();
    }

    /** Time of the game clock, ms since the game was started; the mini-game's start is BattleScene.levelStartTime. */
    static int played() {
        return num("currentTime") - num("levelStartTime");
    }

    /** 276: moves the cursor over the wall's tiles (rows of 3) to the tile, a key at a time as the player does. */
    static void moveWallCursor(int tile) {
        while (num("cursorIndex") != tile) {
            int from = num("cursorIndex");
            // Rows first: 56 down or 50 up until the row matches, then 54 or 52 within it; e.g. 1
            // to 7 goes 1, 4, 7.
            int key = from / 3 < tile / 3 ? 56 : from / 3 > tile / 3 ? 50 : from < tile ? 54 : 52;
            // Repeats the key until the index moves, so a key lost between frames is sent again.
            Emu.keyUntil(key, "the cursor to move", () -> num("cursorIndex") != from);
        }
    }

    /** 276: the fire level (0..4) of a tile. */
    static int fire(int tile) {
        // Four ints per tile, the fire level at offset 2; e.g. tile 3 reads index 14.
        return ((int[]) Emu.get("BattleScene", "objectData"))[(tile << 2) + 2];
    }

    /**
     * The key held now, -1 for none; static, so it carries over between calls.
     */
    private static int held = -1;

    /** 275: holds 2 or 8 until Irma is within a few pixels of the depth; 0 lets go. */
    static void steerIrma(int y) {
        int irma = num("irmaY");
        // Within 5 px counts as there; a larger irmaY than the depth means she has to go up (50).
        int key = y == 0 || Math.abs(irma - y) <= 5 ? -1 : irma > y ? 50 : 56;
        // The same key is pressed again when no dive has started, since a press outside the dive
        // is not counted.
        if (key != held || key != -1 && num("diveStartTime") < 0) {
            if (held != -1) {
                Emu.release(held);
                // At most three tries; after the third failed wait the error is thrown.
                for (int tries = 1; num("mode") == 1000; tries++) {        // keys count only while she dives
                    try {
                        Emu.waitFor("Irma to stop", 1500, () -> num("diveStartTime") < 0);
                        break;
                    } catch (AssertionError e) {
                        if (tries == 3) {
                            throw e;
                        }
                        Emu.key(held);                                // the release came between two frames: again
                    }
                }
                // A pause so the next press falls in a later frame.
                Emu.sleep(60);
            }
            if (key != -1) {
                Emu.press(key);
            }
            held = key;
        }
    }
}
