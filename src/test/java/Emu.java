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

    /** A static int, short or byte field of BattleScene, as an int. */
    static int scene(String field) {
        return ((Number) get("BattleScene", field)).intValue();
    }

    /** The score as the HUD shows it (BattleScene.getTimer: the fixed-point startTime, 10 bits, rounded). */
    static int score() {
        return (int) (((Long) get("BattleScene", "startTime") + 512) >> 10);
    }

    /** A static int[] field of BattleScene (the live array). */
    static int[] sceneInts(String field) {
        return (int[]) get("BattleScene", field);
    }

    /**
     * After a mini-game of the campaign ended: answers the speech of the cut-scene after it with 5 and waits until
     * GameCanvas has counted the level (advanceLevel moved on to the next level) and shows the result screen;
     * returns the lives it left.
     */
    static int afterLevel(int level) {
        waitFor("the level counted and the result screen", 40000, () -> {
            if (dialogWaitsForKeys()) {
                key(53);
            }
            return (Integer) get("GameCanvas", "level") == level + 1 && state(0) == 10;
        });
        return (Integer) get("GameCanvas", "lives");
    }
}
