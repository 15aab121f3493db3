import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game's MIDlet in MicroEmulator (Headless, default MIDlet class loader); one start per JVM. */
final class Emu {
    /**
     * The game's classes are looked up through the MIDlet's loader, so reads reach the statics of
     * the running game, not fresh copies.
     */
    static ClassLoader loader;

    /**
     * Starts the MIDlet on a 240x320 device from target/classes and waits until it is the current MIDlet. Extra
     * MicroEmulator options (e.g. "--rms", "file") come before the MIDlet class name.
     */
    static void start(String... options) {
        // A 240x320 device, which the tests' pixel positions assume.
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--resizableDevice", "240",
                "320", "--appclasspath", new File("target/classes").getAbsolutePath()));
        args.addAll(java.util.Arrays.asList(options));
        // The MIDlet class name must follow all options.
        args.add("GameMIDlet");
        Headless.main(args.toArray(new String[0]));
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
        // inputMode 1: a dialog is open and takes keys.
        return (Integer) get("GameCanvas", "inputMode") == 1;
    }

    /** Starts the game, answers the sound question (no sound) and waits for the main menu to take keys. */
    static void startToMenu(String... options) {
        start(options);
        // The sound question (state 500) is answered with 5.
        waitFor("the sound question", 20000, () -> state(0) == 500 && dialogWaitsForKeys());
        key(53);
        // State 3 with inputMode 3 is the main menu taking keys.
        waitFor("the main menu", 30000, () -> state(0) == 3 && (Integer) get("GameCanvas", "inputMode") == 3);
    }

    /**
     * Plays into a level as the player does: new game (103) from the main menu, the difficulty menu (0 or 1; the
     * level index is set while it is open), then 5 through the cut-scene, the intro speech and the help, until the
     * mini-game runs and takes keys. Returns the texts of the level's dialogs (intro speech, help) in order, white
     * space left out (a dialog keeps its text wrapped into lines).
     */
    static java.util.List<String> playLevel(int level, int difficulty) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        startToMenu();
        // The first item of a new game's menu is new game, so 5 opens the difficulty menu.
        key(53);
        waitFor("the difficulty menu", 10000, () -> dialogWaitsForKeys());
        set("GameCanvas", "level", level);
        if (difficulty == 1) {
            // Key 8 steps down to the hard setting.
            key(56);
        }
        key(53);
        waitFor("the mini-game running", 120000, () -> {
            // Running means state 5 with target 56, no dialog open and the scene's phase 1.
            if (state(0) == 5 && state(1) == 56 && get("GameCanvas", "dialog") == null
                    && (Integer) get("BattleScene", "phase") == 1) {
                return true;
            }
            if (dialogWaitsForKeys() || state(0) == 4) {
                Object d = get("GameCanvas", "dialog");
                // Only dialogs of the level itself (state 5) are recorded, not those of the
                // cut-scene.
                if (state(0) == 5 && d != null) {
                    Object text = get(d, "text");
                    String[] lines = (String[]) get(d, "lines");
                    // An input dialog keeps its text; another joins its wrapped lines.
                    texts.add((text != null ? (String) text : String.join("", lines)).replaceAll("\\s", ""));
                }
                key(53);
            }
            return false;
        });
        return texts;
    }

    /** Polls the condition every 20 ms; fails with the message after timeoutMs. */
    static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked once more before each timeout check, so a slow poll still
            // counts a late success.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            sleep(20);
        }
    }

    static Class<?> type(String className) {
        try {
            // Initialising the class runs its static initialisers, as the game would.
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
            // Only static fields: get(null) throws for an instance field.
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
        // No method of that name takes this many arguments.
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
        // 150 ms each way spans a few frames, so the loop sees both press and release.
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
            // getDeclaredField finds only fields of the object's own class, not of its
            // superclasses.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a dialog of that TextMenu type is open and takes keys. */
    static boolean dialogOfType(int type) {
        Object d = get("GameCanvas", "dialog");
        return d != null && dialogWaitsForKeys() && (Integer) get(d, "kind") == type;
    }

    /** From the main menu: item 243, its message (5), "yes" (5), the hint (5), until the name input (type 13) takes keys. */
    static void openScoreInput() {
        menuSelect(243);
        // The dialog types that follow each 5: message, yes, hint, name input.
        int[] chain = { 8, 10, 16, 13 };
        for (int i = 0; i < chain.length; i++) {
            key(53);
            int type = chain[i];
            waitFor("dialog type " + type, 10000, () -> dialogOfType(type));
        }
    }

    /**
     * Types into the open text input as the player does: 50/56 move the palette cursor a row, 52/54 one character,
     * until it is on the character; 5 appends it.
     */
    static void typeText(String s) {
        Object d = get("GameCanvas", "dialog");
        waitFor("the palette drawn", 3000, () -> get(d, "lines") != null);
        // The length of the second palette line is the number of characters in a row.
        int row = ((String[]) get(d, "lines"))[1].length();
        for (char c : s.toCharArray()) {
            int to = ((String) get(d, "text")).indexOf(c);
            for (int at = (Integer) get(d, "selectedLine"); at != to; at = (Integer) get(d, "selectedLine")) {
                int was = at;
                // E.g. a row of 10, from 3 to 25: 8 twice to 23, then 6 twice.
                key(to - at >= row ? 56 : at - to >= row ? 50 : at < to ? 54 : 52);
                waitFor("the palette cursor", 3000, () -> (Integer) get(d, "selectedLine") != was);
            }
            int len = ((String) get(d, "input")).length();
            key(53);
            // Each 5 must add exactly one character before the next key.
            waitFor("the character " + c, 3000, () -> ((String) get(d, "input")).length() == len + 1);
        }
    }

    /** Waits until the main menu is back and takes keys. */
    static void waitForMenu() {
        waitFor("the main menu", 60000, () -> state(0) == 3 && (Integer) get("GameCanvas", "inputMode") == 3);
    }

    /** Steps the main menu with 6 until the item with that string id shows, then activates it with 5. */
    static void menuItem(int id) {
        menuSelect(id);
        key(53);
    }

    /** Steps the main menu with 6 until the item with that string id shows (a 6 lost in a slow frame is tapped again). */
    static void menuSelect(int id) {
        Object menu = get("GameCanvas", "menu");
        int[] values = (int[]) get(menu, "values");
        // It gives up after stepping three times round the menu.
        for (int i = 0; values[(Integer) get(menu, "selected")] != id; i++) {
            if (i == 3 * values.length) {
                throw new AssertionError("no menu item " + id);
            }
            int from = (Integer) get(menu, "selected");
            // A 6 during the scroll animation (animStart 0 or more) may be lost.
            waitFor("the menu at rest", 10000, () -> (Integer) get(menu, "animStart") < 0);
            key(54);
            // Up to 2 s for the selection to move; if it does not, the loop taps again.
            for (long end = System.currentTimeMillis() + 2000; (Integer) get(menu, "selected") == from
                    && System.currentTimeMillis() < end;) {
                sleep(20);
            }
        }
        waitFor("the menu at rest", 10000, () -> (Integer) get(menu, "animStart") < 0);
    }

    /**
     * Types the cheat code 9-2-5-7 in the main menu, each key as soon as the game took the one before (the code allows
     * at most 1 s between keys). If a loaded machine still loses a key or a second, the code is typed again; the about
     * item (104) is selected first, so a 5 that reaches the menu only opens its text.
     */
    static void typeCheatCode() {
        // With about selected, a code key that reaches the menu opens only harmless text.
        menuSelect(104);
        int[] code = { 57, 50, 53, 55 };
        for (int attempt = 0; attempt < 3; attempt++) {
            for (int i = 0; i < code.length; i++) {
                int typed = i + 1;
                press(code[i]);
                // The wait per key matches the code's 1 s limit; a later key would restart the
                // code anyway.
                for (long end = System.currentTimeMillis() + 1000; (Integer) get("GameCanvas", "cheatIndex") != typed
                        && System.currentTimeMillis() < end;) {
                    sleep(10);
                }
                release(code[i]);
                // A key not taken ends this attempt.
                if ((Integer) get("GameCanvas", "cheatIndex") != typed) {
                    break;
                }
            }
            if ((Boolean) get("GameCanvas", "fullGameUnlocked")) {
                return;
            }
            // After more than 1 s the code has reset; the about text a stray 5 opened is closed.
            sleep(1500);
            if (dialogWaitsForKeys()) {
                key(53);
            }
            waitForMenu();
        }
        throw new AssertionError("the cheat code was not taken");
    }

    /** The bytes of the game's saved record (RecordStore gamZe_db16_re5), or null if there is none. */
    static byte[] record() {
        try {
            javax.microedition.rms.RecordStore store = MIDletBridge.getMicroEmulator().getRecordStoreManager()
                    .openRecordStore("gamZe_db16_re5", false);
            try {
                // Only the first record is read.
                return store.getNumRecords() == 0 ? null : store.enumerateRecords(null, null, false).nextRecord();
            } finally {
                store.closeRecordStore();
            }
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            // A store that does not exist yet means no save.
            return null;
        } catch (javax.microedition.rms.RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    /** The running GameCanvas (the MIDlet's canvas). Hold its lock to act between two frames of the game loop. */
    static Object canvas() {
        return get(MIDletBridge.getCurrentMIDlet(), "canvas");
    }

    /** Calls an instance method of the running GameCanvas between two frames of its loop. */
    static Object callCanvas(String name) {
        Object canvas = canvas();
        // The game loop holds the canvas lock while it updates a frame.
        synchronized (canvas) {
            try {
                Method m = canvas.getClass().getDeclaredMethod(name);
                m.setAccessible(true);
                return m.invoke(canvas);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the key until the condition holds, giving the game 2 s to take each tap: a key that comes while the game
     * loop updates a frame is lost (it clears the pressed key at the end of the frame).
     */
    static void keyUntil(int keyCode, String what, BooleanSupplier done) {
        // At most 5 taps.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            key(keyCode);
            long end = System.currentTimeMillis() + 2000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for: " + what);
        }
    }

    /**
     * Waits until GameCanvas leaves the mini-game and returns the outcome it read there (isGoalReached, which
     * setState keeps in savedState[1] while the next screen loads).
     */
    static boolean battleOutcome(long timeoutMs) {
        waitFor("the end of the mini-game", timeoutMs, () -> state(0) != 5);
        // Gives setState time to fill savedState before it is read.
        sleep(200);
        return ((int[]) get("GameCanvas", "savedState"))[1] == 1;
    }

    /** The mini-game's score as the HUD shows it. */
    static int score() {
        return (Integer) call("BattleScene", "getPoints");
    }

    /** A static int, short or byte field of BattleScene, as an int. */
    static int scene(String field) {
        return ((Number) get("BattleScene", field)).intValue();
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

    /** The string of that id as a dialog shows it: a speaker prefix up to '_' cut off, white space left out. */
    static String shownString(int id) {
        String s = (String) call("GameUtil", "getString", id);
        // Without '_', indexOf gives -1 and the whole string is kept.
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
            // The value is boxed; equals compares it by value, not by identity.
            while (get("BattleScene", field).equals(before) && System.currentTimeMillis() < end) {
                sleep(20);
            }
            release(keyCode);
            // The release needs a frame before the next press.
            sleep(60);
            if (!get("BattleScene", field).equals(before)) {
                return;
            }
            // After three lost taps the key counts as not taken.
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
        // E.g. n 6, base 4, free 2, maxPct 30, pts 25: pct 100, part 30, result (25 x 30 x 100 +
        // 5000) / 10000 = 8.
        int pct = (int) ((Math.max(0, n - free) * 100000L / base + 500) / 1000);
        pct = Math.min(100, pct);
        // Long arithmetic keeps the products from overflowing.
        int part = (int) (((long) maxPct * pct * 100 + 5000) / 10000);
        return (int) (((long) pts * part * 100 + 5000) / 10000);
    }
}
