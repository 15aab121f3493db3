/** What the tests of the scrolling mini-games 265 run, 275 diving and 276 wall read off the game. */
final class ScrollGames {
    /** Waits for the result screen after the level and returns GameCanvas.levelData: [1] the score, [3]/[4] lives before/after. */
    static int[] levelResult() {
        Emu.waitFor("the result screen", 30000, () -> Emu.state(0) == 10 && Emu.get("GameCanvas", "levelData") != null);
        return (int[]) Emu.get("GameCanvas", "levelData");
    }

    static int num(String field) {
        return (Integer) Emu.get("BattleScene", field);
    }

    /** Time of the game clock, ms since the game was started; the mini-game's start is BattleScene.currentValue. */
    static int played() {
        return num("currentTime") - num("currentValue");
    }
}
