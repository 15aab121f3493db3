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
                    // a method handle: after 15 calls Method.invoke would define an accessor class in the MIDlet's
                    // class loader, which fails (IllegalAccessError on MagicAccessorImpl)
                    return java.lang.invoke.MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                } catch (Throwable e) {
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
     * playLevel that reads each dialog of the level before closing it with 5: the intro speech and the help. Returns
     * their texts in order, white space left out (the dialog keeps a text wrapped into lines).
     */
    static java.util.List<String> playLevelReading(int level, int difficulty) {
        java.util.List<String> texts = new java.util.ArrayList<>();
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
                Object d = get("GameCanvas", "dialog");
                if (state(0) == 5 && d != null) {
                    Object text = get(d, "text");
                    String[] lines = (String[]) get(d, "lines");
                    texts.add((text != null ? (String) text : String.join("", lines)).replaceAll("\\s", ""));
                }
                key(53);
            }
            return false;
        });
        return texts;
    }

    /** The string of that id as a dialog shows it: a speaker prefix up to '_' cut off, white space left out. */
    static String shownString(int id) {
        String s = (String) call("GameUtil", "getString", id);
        return s.substring(s.indexOf('_') + 1).replaceAll("\\s", "");
    }

    /**
     * Waits until the level has ended and GameCanvas carries on: the cut-scene after it (6), the result screen (10)
     * or the game-over scene (12). There state[2] holds the outcome GameCanvas read (1 won, 0 lost).
     */
    static void waitLevelLeft(long ms) {
        waitFor("the level to end", ms, () -> state(0) == 6 || state(0) == 10 || state(0) == 12);
    }

    /**
     * Taps a key, holding it until the game has taken it: the BattleScene field has changed. A press that lands while
     * the game loop ends its frame is lost (GameCanvas clears pressedKey there), so after 2 s it is tapped again.
     */
    static void tap(int keyCode, String field) {
        Object before = get("BattleScene", field);
        for (int attempt = 1;; attempt++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 2000;
            while (get("BattleScene", field).equals(before) && System.currentTimeMillis() < end) {
                sleep(20);
            }
            release(keyCode);
            sleep(60);
            if (!get("BattleScene", field).equals(before)) {
                return;
            }
            if (attempt == 3) {
                throw new AssertionError("key " + keyCode + " not taken");
            }
        }
    }

    /**
     * The mini-games' penalty for n key presses: pts x maxPct% x min(100%, (n - free) / base), each ratio rounded
     * to a whole percent as the game rounds it.
     */
    static int penalty(int n, int base, int free, int maxPct, int pts) {
        int pct = (int) ((Math.max(0, n - free) * 100000L / base + 500) / 1000);
        pct = Math.min(100, pct);
        int part = (int) (((long) maxPct * pct * 100 + 5000) / 10000);
        return (int) (((long) pts * part * 100 + 5000) / 10000);
    }
}
