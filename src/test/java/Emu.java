import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game's MIDlet in MicroEmulator (Headless, default MIDlet class loader); one start per JVM. */
final class Emu {
    static ClassLoader loader;

    /** Starts the MIDlet on a 240x320 device from target/classes and waits until it is the current MIDlet. */
    static void start() {
        Headless.main(new String[] { "--resizableDevice", "240", "320",
                "--appclasspath", new File("target/classes").getAbsolutePath(), "GameMIDlet" });
        waitFor("GameMIDlet started", 10000, () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m.getClass().getName().equals("GameMIDlet");
        });
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static int state(int i) {
        return ((int[]) get("GameCanvas", "state"))[i];
    }

    static boolean dialogWaitsForKeys() {
        return (Integer) get("GameCanvas", "pendingState") == 1;
    }

    /** Starts the game, answers the sound question (no sound) and waits for the main menu to take keys. */
    static void startToMenu() {
        start();
        waitFor("the sound question", 20000, () -> state(0) == 500 && dialogWaitsForKeys());
        key(53);
        waitFor("the main menu", 30000, () -> state(0) == 3 && (Integer) get("GameCanvas", "pendingState") == 3);
    }

    /**
     * Plays into a level as the player does: new game (103) from the main menu, the difficulty menu (0 or 1; the
     * level index is set while it is open), then 5 through the cut-scene, the intro speech and the help, until the
     * mini-game runs and takes keys.
     */
    static void playLevel(int level, int difficulty) {
        startToMenu();
        key(53);
        waitFor("the difficulty menu", 10000, () -> dialogWaitsForKeys());
        set("GameCanvas", "level", level);
        if (difficulty == 1) {
            key(56);
        }
        key(53);
        waitFor("the mini-game running", 120000, () -> {
            if (state(0) == 5 && state(1) == 56 && get("GameCanvas", "dialog") == null
                    && (Integer) get("BattleScene", "phase") == 1) {
                return true;
            }
            if (dialogWaitsForKeys() || state(0) == 4) {
                key(53);
            }
            return false;
        });
    }

    /** Polls the condition every 20 ms; fails with the message after timeoutMs. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            sleep(20);
        }
    }

    static Class<?> type(String className) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String className, String name) throws NoSuchFieldException {
        Field f = type(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the static method of that name and argument count (primitives passed boxed). */
    static Object call(String className, String name, Object... args) {
        for (Method m : type(className).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + className + "." + name + "/" + args.length);
    }

    /** Key events go through MicroEmulator's display to the current Canvas, as from the device keypad. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** A key pressed and released as a player taps it: each half lasts a few frames of the game loop. */
    static void key(int keyCode) {
        press(keyCode);
        sleep(150);
        release(keyCode);
        sleep(150);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** An instance field of an object of the game. */
    static Object get(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until GameCanvas leaves the mini-game and returns the outcome it read there (isGoalReached, which
     * setState keeps in savedState[1] while the next screen loads).
     */
    static boolean battleOutcome(long timeoutMs) {
        waitFor("the end of the mini-game", timeoutMs, () -> state(0) != 5);
        sleep(200);
        return ((int[]) get("GameCanvas", "savedState"))[1] == 1;
    }

    /** The mini-game's score as the HUD shows it. */
    static int score() {
        return (Integer) call("BattleScene", "getTimer");
    }

    /**
     * Taps the key (pressed for a few frames) until the condition holds, up to 5 times: under load the game loop
     * can miss a key event that arrives while it runs a frame.
     */
    static void tapUntil(int keyCode, String what, BooleanSupplier condition) {
        for (int tries = 0; tries < 5; tries++) {
            press(keyCode);
            sleep(60);
            release(keyCode);
            for (int polls = 0; polls < 50; polls++) {
                if (condition.getAsBoolean()) {
                    return;
                }
                sleep(20);
            }
        }
        throw new AssertionError("no effect of key " + keyCode + ": " + what);
    }
}
