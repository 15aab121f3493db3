import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void gameLoopRuns() {
        Emu.start();
        Emu.waitFor("GameCanvas running", 10000, () -> (Boolean) Emu.call("GameCanvas", "isRunning"));
        Emu.waitFor("state past its first value", 10000, () -> ((int[]) Emu.get("GameCanvas", "state"))[0] != 0);
        assertTrue((Boolean) Emu.call("GameCanvas", "isRunning"));
    }
}
