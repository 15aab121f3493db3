/*
 * Runs the whole game on one canvas. A background thread loops in run(): it advances the clock,
 * hands the latest key event to the handler chosen by inputMode, steps the dialogs and the current
 * screen, then requests a repaint and waits until paint() has drawn the frame. Screens are
 * numbered values in state[0]. setState() goes through a loading screen (state 2) that calls
 * runStep() in small percentage steps, and switchStateDelayed() adds a tiled reveal (state 8)
 * drawn from an offscreen snapshot. The teardown and setup code for every screen lives in
 * changeState(). Progress, scores and settings persist as one RMS record, written by
 * saveProgress() and read back by loadProgress() in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Set once by the constructor; run() uses it to take over the display and, when the loop ends,
     * to call notifyDestroyed().
     */
    private static MIDlet midlet;
    /**
     * state[0] is the current screen. state[1] is a target screen or battle step. state[2] is a
     * loading percentage, a battle outcome or an origin flag, depending on the screen. state[3] is
     * a phase; while loading, 0 means finish with the tiled transition. state[4] selects the dark
     * clear behind the loading screen. Values put in slots 1 to 4 just before setState() survive
     * the loading screen, because setState() saves them and state 2 restores them.
     */
    private static final int[] state = new int[5];
    /**
     * Holds state[1..4] while the loading or transition screen borrows those slots; copied back
     * when that screen finishes.
     */
    private static final int[] savedState = new int[4];
    /**
     * Game-time stamps parallel to state. Index 0 is when the current screen began, index 1 times
     * the splash images and battle steps, and index 3 is when the current phase began.
     */
    private static final int[] stateStartTimes = new int[state.length];
    // Keys currently held down; 2147483642 marks a free slot
    private static int[] keyStates = new int[4];
    /**
     * Latest key pressed since the previous frame, already passed through mapKeyCode(). Only one
     * press per frame is kept, and the loop clears it after handling.
     */
    private static int pressedKey;
    /**
     * Latest key released since the previous frame; only the battle handler reads it, and the loop
     * clears it at the end of each pass.
     */
    private static int releasedKey;
    /**
     * Selects which handler the loop uses for keys: -1 none, 1 dialog, 2 battle, 3 main menu, 4
     * map, 5 victory screen, 6 statistics, 7 cut-scene. resetInput() sets -1, and each screen or
     * dialog sets its own mode once it is ready.
     */
    private static int inputMode;
    private static TextMenu dialog;
    /**
     * Input mode saved by showCurrentDialog() and restored by handleDialogResult() when the dialog
     * closes.
     */
    private static int inputModeBeforeDialog;
    /**
     * Whether a dialog was already active when the current one opened. handleDialogResult() copies
     * it back into dialogActive, so game time stays paused if a dialog was opened from within
     * another.
     */
    private static boolean dialogWasShown;
    // Queued dialogs as pairs of (string id, icon index)
    private static int[] dialogQueue = new int[0];
    /**
     * -1 when no queue is in use; otherwise the index of the pair being shown, out of
     * dialogQueue.length / 2 entries.
     */
    private static int dialogQueueIndex = -1;
    /**
     * Splash images shown in order, two seconds each, by the state 1 update before the startup
     * sound question.
     */
    private static final String[] backgroundNames = new String[] { "disnLogo.png", "logo_shamrock.png" };
    /**
     * Wall-clock time at the start of run(); updateClock() measures each frame's delta from it.
     */
    private static long clockStart;
    /**
     * Milliseconds that count for the game; updateClock() advances it only while no dialog is
     * active and the frame was not a long stall.
     */
    private static int gameTime;
    /**
     * Milliseconds withheld from gameTime by dialogs or stalls.
     */
    private static int pausedTime;
    /**
     * All milliseconds since clockStart; dialogs open, close and draw against this clock so they
     * keep animating while gameTime is stopped.
     */
    private static int elapsedTime;
    /**
     * True while a dialog is shown. updateClock() stops gameTime then, and the battle update is
     * skipped.
     */
    private static boolean dialogActive;
    private static boolean running;
    /**
     * Handshake between the loop thread and paint(). The loop clears it after each update and
     * waits until paint() sets it, so each update is drawn once before the next one begins.
     */
    private static boolean painted;
    private static boolean soundOn;
    private static boolean hintShown = false;
    /**
     * Stored in the record store; when true, the main menu gains the extra-levels entry (id 102).
     */
    private static boolean fullGameUnlocked = false;
    /**
     * Key codes that the main-menu handler compares with each press in order; cheatIndex is the
     * next expected position.
     */
    private static final int[] cheatCode = new int[] { 57, 50, 53, 55 };
    private static Image background;
    private static Image offscreenImage;
    /**
     * Snapshot of the target screen. changeState(8) draws it once, drawTransition() reveals it,
     * and leaving state 8 drops it.
     */
    private static Graphics offscreenGraphics;
    private static BattleScene battle;
    /**
     * Both rectangles are set to 240 by 320 on the second splash frame. gameRect is null before
     * then, which is why the loading drawer checks it.
     */
    private static Rect viewport;
    private static Rect gameRect;
    private static byte difficulty;
    private static SpriteSheet interfaceSprites;
    /**
     * One entry per map chapter: 0 locked, 1 currently selected, 2 open.
     */
    private static int[] chapterStates;
    private static int selectedChapter;
    private static SpriteSheet screenSprites;
    /**
     * Read by the state 3 update, which moves slideValues[1], and by drawState(), which paints the
     * menu at that x.
     */
    private static int[] slideValues = new int[5];
    /**
     * Game time at which the main-menu glow is next due; rescheduled at a random 1 to 4 seconds
     * after each glow ends.
     */
    private static int nextGlowTime;
    /**
     * Game time after which the next menu particle may spawn; only moved when a free slot was
     * found.
     */
    private static int nextSpawnTime;
    /**
     * Set by the update when the glow is due. glowEnded is set by drawState() when the glow
     * animation reports its end, and the next update clears both.
     */
    private static boolean glowing;
    private static boolean glowEnded;
    // Per screen: 12 ints per moving object (menu, map, victory), or the cue times of a cut-scene
    private static int[] screenValues;
    /**
     * Screen-specific table: map marker offsets (10 ints), a battle result (5 ints) or a
     * statistics page (16 ints). The teardown of the map, victory and statistics screens in
     * changeState() drops it.
     */
    private static int[] levelData;
    /**
     * One entry per cue of the current cut-scene, each a list of string ids, set to null once its
     * cue has fired. The cue times sit in screenValues at the same indexes.
     */
    private static String[] cueStringIds;
    private static String[] animationNames;
    /**
     * Next position in cheatCode to match; reset to 0 by a wrong key, by a pause of over a second,
     * and on entering the menu.
     */
    private static int cheatIndex;
    /**
     * Game time of the last matching unlock key, or -1 when no sequence is in progress.
     */
    private static int cheatTime;
    private static SelectorWidget menu;
    private static int level;
    private static int chapter;
    /**
     * Sum of all level scores, recomputed after each main-level battle; the statistics screen
     * shows it, and the victory count-up starts from it.
     */
    private static int totalScore;
    private static int lives;
    // Per level: title string id, cutscene row, heroine string id, map animation index
    private static int[][] levelTable;
    private static byte[] cutsceneTable;
    /**
     * Best points per main level (20 levels); 0 means not played yet. getCurrentLevel(), the
     * continue entry and the map rely on that meaning.
     */
    private static int[] scores = new int[20];
    /**
     * Set when a chapter ends in hard mode; leaving the statistics screen then returns to the main
     * menu instead of the map.
     */
    private static boolean newRecord;
    /**
     * Set by menu entries 105 and 119. It changes how a lost chapter resets its scores, marks
     * chapter ends as records, and decides which final cut-scene runStep(12) picks.
     */
    private static boolean hardMode;
    private static String playerName = "";
    private static String playerId = "";
    /**
     * Sound names loaded in this order by runStep(9); index 6 is loaded with -1 instead of 1 as
     * its last argument. The array is set to null once loading is done.
     */
    private static String[] sfxNames = new String[] { "fx_fireball", "fx_magic", "fx_movement", "fx_ok", "fx_wrong", "lose", "menu", "start", "win" };
    
    static {
        // Animation names by index. screenValues slot 7, levelTable column 3 and the victory and
        // map drawers pick entries by number, such as 10 for the map locators and 11 to 15 for the
        // marker labels.
        GameCanvas.animationNames = new String[] { "effect1", "particle1", "chapter1", "chapter2", "chapter3", "chapter4", "plashka", "hide", "cursor", "signs", "locators", "STOUN1", "STOUN2", "STOUN3", "STOUN4", "STOUN5", "stone1", "stone2", "stone3", "stone4", "stone5", "trans_hide", "girl1", "girl2", "girl3", "girl4", "girl5", "girl1_2", "girl2_2", "girl3_2", "girl4_2", "girl5_2", "river", "star_rot", "star_blue", "star_rot_blue", "star_blue_rot", "", "", "", "", "", "", "", "", "", "" };
        // One row per level: 20 main levels in five-level chapters, then two extra levels (20 and
        // 21). Column 0 is the title string id and is also passed to BattleScene. Column 1 selects
        // a row of cutsceneTable. Column 2 is the heroine string id used by the statistics pages
        // and the score upload. Column 3 indexes animationNames for the map marker.
        GameCanvas.levelTable = new int[][] { { 4 + 256, 0, 136, 16 }, { 1 + 256, 2, 137, 17 }, { 11 + 256, 9, 139, 19 }, { 7 + 256, 1, 138, 18 }, { 5 + 256, 5, 140, 20 }, { 9 + 256, 8, 136, 16 }, { 20 + 256, 19, 138, 18 }, { 8 + 256, 7, 140, 20 }, { 17 + 256, 14, 139, 19 }, { 19 + 256, 18, 137, 17 }, { 6 + 256, 6, 136, 16 }, { 16 + 256, 15, 137, 17 }, { 12 + 256, 11, 138, 18 }, { 18 + 256, 17, 139, 19 }, { 13 + 256, 12, 140, 20 }, { 2 + 256, 4, 139, 19 }, { 10 + 256, 10, 138, 18 }, { 3 + 256, 3, 137, 17 }, { 15 + 256, 16, 140, 20 }, { 14 + 256, 13, 136, 16 }, { 21 + 256, 20, 140, 20 }, { 22 + 256, 21, 139, 19 } };
        // Rows of three bytes, selected by levelTable column 1: intro, ending after a lost battle,
        // ending after a won battle. 0 means no cut-scene. Entries 67 and 68 are the two final
        // cut-scenes picked in runStep(12). The byte is turned into decimal text to name the movie
        // to play.
        GameCanvas.cutsceneTable = new byte[] { 60, 59, 58, 31, 32, 33, 21, 23, 22, 10, 19, 18, 37, 38, 39, 49, 0, 0, 12, 13, 14, 53, 54, 55, 11, 0, 0, 34, 35, 36, 65, 0, 0, 30, 0, 0, 50, 51, 52, 15, 16, 17, 43, 44, 45, 24, 26, 25, 46, 47, 48, 40, 42, 41, 20, 0, 0, 27, 29, 28, 61, 62, 63, 64, 0, 0, 0, 57, 56 };
    }
    
    public final void playSound(final byte soundIndex) {
        Sound.play(soundIndex);
    }
    
    /**
     * Only stores the MIDlet; all other setup happens in run() and the state machine.
     */
    GameCanvas(final MIDlet midlet_) {
        GameCanvas.midlet = midlet_;
    }
    
    /**
     * Called by the loop once the current dialog has closed and any queue is used up. It clears
     * the dialog first, so a handler may open a new one. It then restores the input mode and pause
     * flag saved by showCurrentDialog(), tries the screen-independent types in
     * handleDialogInput(), and otherwise acts on the dialog type together with the current screen:
     * main menu (3) or battle (5).
     */
    private final void handleDialogResult() {
        final TextMenu dialog = GameCanvas.dialog;
        GameCanvas.dialog = null;
        final int savedInputMode = GameCanvas.inputModeBeforeDialog;
        // resetInput() sets the mode to -1, so the saved mode has to be assigned after it.
        resetInput();
        GameCanvas.inputMode = savedInputMode;
        GameCanvas.dialogActive = GameCanvas.dialogWasShown;
        if (this.handleDialogInput(dialog)) {
            return;
        }
        switch (GameCanvas.state[0]) {
            case 3: {
                switch (dialog.getType()) {
                    case 1: {
                        // Type 1 confirms starting over while a save exists; option 0 wipes
                        // progress and asks for the difficulty (type 2).
                        if (dialog.getOption() == 0) {
                            resetProgress();
                            showMenu(2, GameUtil.getString(124), new int[] { 0, 1 }, new String[] { GameUtil.getString(141), GameUtil.getString(142) });
                            return;
                        }
                        break;
                    }
                    case 2: {
                        // Type 2: the chosen option id (0 or 1) becomes the difficulty, and the
                        // level starts, with its intro cut-scene if the table has one.
                        GameCanvas.difficulty = (byte)dialog.getSelectedId();
                        this.beginBattle(true);
                        return;
                    }
                    case 5: {
                        // Type 5 picks one of the extra levels (20 or 21), then asks for the
                        // difficulty as a new game does.
                        GameCanvas.level = dialog.getSelectedId();
                        showMenu(2, GameUtil.getString(124), new int[] { 0, 1 }, new String[] { GameUtil.getString(141), GameUtil.getString(142) });
                        return;
                    }
                    case 6: {
                        // Type 6 is the exit question; option 0 ends the loop, and run() then
                        // shuts the application down.
                        if (dialog.getOption() == 0) {
                            GameCanvas.running = false;
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (dialog.getType()) {
                    case 3: {
                        // Type 3 is the in-game menu. Help, sound and save act here; any other
                        // entry just closes the menu, and play resumes.
                        final int selectedId = dialog.getSelectedId();
                        switch (selectedId) {
                            case 106: {
                                BattleScene.showHelp();
                                break;
                            }
                            case 108: {
                                showMessage(1, 7, GameUtil.getString(108), GameUtil.getString(117));
                                break;
                            }
                            case 120: {
                                // Progress is saved before leaving, and the main menu is reloaded
                                // through the loading screen.
                                saveProgress();
                                setState(3, true, false);
                                return;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Handles the dialog types that mean the same on every screen and returns true when it did;
     * false lets handleDialogResult() try the screen-specific types. Types 8, 10, 16, 13 and 14
     * form one chain: a notice, a question, a notice, a name prompt and an id prompt, ending in
     * the score upload.
     */
    private final boolean handleDialogInput(final TextMenu textMenu) {
        switch (textMenu.getType()) {
            case 7: {
                // Option 0 means sound on. Switching it on while in the main menu starts the menu
                // sound (6) again.
                GameCanvas.soundOn = (textMenu.getOption() == 0);
                Sound.setEnabled(GameCanvas.soundOn);
                if (!GameCanvas.soundOn) {
                    Sound.stop();
                }
                else if (GameCanvas.state[0] == 3) {
                    Sound.play(6);
                }
                // Not saved at the startup question (state 500); the store is read and rewritten
                // later in runStep(9).
                if (GameCanvas.state[0] != 500) {
                    saveProgress();
                }
                return true;
            }
            case 8: {
                // Closing the first upload notice leads to the type 10 question.
                showMessage(1, 10, GameUtil.getString(243), GameUtil.getString(246));
                return true;
            }
            case 9: {
                if (textMenu.getOption() == 0) {
                    showMessage(2, 15, GameUtil.getString(243), GameUtil.getString(251));
                }
                return true;
            }
            case 10: {
                // Option 0 continues to a type 16 notice, whose closing opens the name prompt.
                if (textMenu.getOption() == 0) {
                    showMessage(2, 16, GameUtil.getString(243), GameUtil.getString(251));
                }
                return true;
            }
            case 13: {
                // An empty name ends the chain and leaves playerName unchanged.
                if (textMenu.getInput().length() == 0) {
                    return true;
                }
                GameCanvas.playerName = textMenu.getInput();
                // Next is the id prompt (type 14), which starts from the stored id.
                showTextDialog(14, GameUtil.getString(248), GameCanvas.playerId, "1234567890");
                return true;
            }
            case 14: {
                // An empty id ends the chain without sending anything.
                if (textMenu.getInput().length() == 0) {
                    return true;
                }
                GameCanvas.playerId = textMenu.getInput();
                // Builds a form-style query of channel, name, id, the five per-heroine score sums
                // and a reply flag, then appends a checksum.
                final StringBuffer sb = new StringBuffer();
                sb.append("idChannel=");
                String channel = "72";
                if ("72".length() == 0) {
                    channel = "-1";
                }
                sb.append(channel);
                sb.append("&name=");
                sb.append(GameCanvas.playerName);
                sb.append("&id=");
                sb.append(GameCanvas.playerId);
                final int[] heroineIds = { 136, 137, 138, 139, 140 };
                sb.append("&Scores=");
                // Sum of level scores per heroine
                for (int j = 0; j < heroineIds.length; ++j) {
                    int sum = 0;
                    // Each heroine id appears in column 2 of exactly four of the 20 main levels,
                    // so each sum adds four scores.
                    for (int levelIndex = 0; levelIndex < 20; ++levelIndex) {
                        if (GameCanvas.levelTable[levelIndex][2] == heroineIds[j]) {
                            sum += GameCanvas.scores[levelIndex];
                        }
                    }
                    sb.append(sum);
                    if (j != heroineIds.length - 1) {
                        sb.append(',');
                    }
                }
                sb.append("&needCreateTextReply=0");
                // The checksum covers the query as it stands here, before '&k=' and the checksum
                // itself are appended.
                final String query = sb.toString();
                sb.append("&k=");
                sb.append(NetworkTask.crc32(query));
                final String url = "http://wap.stats-host.example/stats/getStatPlace.php";
                try {
                    // NetworkTask carries out the request. This thread polls its status every 100
                    // ms while it is 3, and each wait releases the canvas lock. The game loop
                    // itself is held up here until the status changes.
                    final NetworkTask networkTask = new NetworkTask();
                    networkTask.start(url, 1, sb.toString());
                    int status;
                    synchronized (this) {
                        while ((status = networkTask.getStatus()) == 3 && status != 4) {
                            this.wait(100L);
                        }
                    }
                    final String[] replyParts = NetworkTask.splitByDelimiter("{{@");
                    // Status 2 with exactly one part is treated as a successful reply.
                    if (status == 2 && replyParts != null && replyParts.length == 1) {
                        String message = GameUtil.getString(250);
                        // Drops the reply's first comma-separated field. The message's '$'
                        // placeholders are then filled in order: five from the next
                        // comma-separated fields, and the sixth from whatever remains.
                        replyParts[0] = replyParts[0].substring(1 + replyParts[0].indexOf(','));
                        for (int k = 0; k < 6; ++k) {
                            if (k < 5) {
                                message = GameUtil.replaceDollar(message, '$', replyParts[0].substring(0, replyParts[0].indexOf(',')));
                                replyParts[0] = replyParts[0].substring(1 + replyParts[0].indexOf(','), replyParts[0].length());
                            }
                            else {
                                message = GameUtil.replaceDollar(message, '$', replyParts[0]);
                            }
                        }
                        showMessage(2, 0, GameUtil.getString(243), message);
                        return true;
                    }
                }
                catch (Exception ex) {}
                // Any other status, a reply of another shape or an exception shows the generic
                // failure text (242).
                showMessage(2, 0, GameUtil.getString(243), GameUtil.getString(242));
                return true;
            }
            case 15: {
                // Type 15 leads on to a text prompt of type 12, starting from the stored name.
                showTextDialog(12, GameUtil.getString(247), GameCanvas.playerName, GameUtil.getString(252));
                return true;
            }
            case 16: {
                // Type 16 leads on to the name prompt (type 13), starting from the stored name.
                showTextDialog(13, GameUtil.getString(247), GameCanvas.playerName, GameUtil.getString(252));
                return true;
            }
            case 17: {
                // Type 17 returns to the main menu through the loading screen.
                setState(3, true, false);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Starts the current level. With playIntro and a non-zero intro entry, it first loads the
     * intro cut-scene (state 4), whose end calls back here with playIntro false. Otherwise it
     * creates the BattleScene for the level's title id and loads the battle (state 5).
     */
    private final void beginBattle(final boolean playIntro) {
        if (playIntro && getCutscene(false, GameCanvas.state[2]) != 0) {
            setState(4, true, false);
            return;
        }
        GameCanvas.battle = new BattleScene(GameCanvas.levelTable[GameCanvas.level][0]);
        setState(5, true, false);
    }
    
    /**
     * Begins a switch through the loading screen. changeState(2) tears down the current screen
     * first. The current state[1..4] are then saved so state 2 can restore them after loading.
     * state[1] holds the target, state[2] the progress from 0, state[3] whether to end with the
     * tiled transition (0) or switch directly (1), and state[4] whether loading is drawn on a dark
     * cleared screen.
     */
    private final void setState(final int targetState, final boolean withTransition, final boolean clearBackground) {
        changeState(2);
        // A value placed in state[2] just before this call is restored after loading, such as the
        // 3 set by the menu entries or the 5 set by the statistics screen. runStep() reads it in
        // the meantime from savedState[1].
        System.arraycopy(GameCanvas.state, 1, GameCanvas.savedState, 0, GameCanvas.savedState.length);
        GameCanvas.state[1] = targetState;
        GameCanvas.state[2] = 0;
        GameCanvas.state[3] = (withTransition ? 0 : 1);
        GameCanvas.state[4] = (clearBackground ? 1 : 0);
    }
    
    /**
     * Reads the cue strings of the animation just started. When it has any, its tick list replaces
     * screenValues as the cue times, matched by index with cueStringIds.
     */
    private static void loadCues() {
        final Animation animation = Animation.find(Animation.getCurrentFile(), Animation.getCurrentName());
        GameCanvas.cueStringIds = Animation.readStrings(animation);
        if (GameCanvas.cueStringIds != null) {
            GameCanvas.screenValues = Animation.readTicks(animation);
            return;
        }
        GameCanvas.cueStringIds = null;
    }
    
    /**
     * Called each frame while a cut-scene plays. The first pending cue whose time has passed
     * (gameTime minus the animation's position) queues all its strings as dialogs with speaker
     * icons and opens the first one; that cue is then cleared. At most one cue fires per frame,
     * and none fires while the position is negative.
     */
    private final void processTimedEvents() {
        if (GameCanvas.cueStringIds == null || GameCanvas.screenValues == null) {
            return;
        }
        final Animation animation = Animation.find(Animation.getCurrentFile(), Animation.getCurrentName());
        if (animation == null) {
            return;
        }
        for (int i = 0; i < GameCanvas.cueStringIds.length; ++i) {
            if (GameCanvas.cueStringIds[i] != null) {
                final int position = animation.getPosition();
                if (position > -1 && GameCanvas.gameTime - position >= GameCanvas.screenValues[i]) {
                    final int[] stringIds = GameUtil.parseIntArray(GameCanvas.cueStringIds[i]);
                    for (int k = 0; k < stringIds.length; ++k) {
                        this.queueDialog(stringIds[k], this.getSpeakerIcon(stringIds[k]));
                    }
                    this.showStartDialog();
                    GameCanvas.cueStringIds[i] = null;
                    return;
                }
            }
        }
    }
    
    /**
     * Takes the prefix before '_' in a string, lowercased, and maps it to the icon index for one
     * of seven fixed speaker names. Text without '_', or with any other prefix, gets -1, which
     * createDialog() treats as no icon.
     */
    public final int getSpeakerIcon(final int stringId) {
        final String text = GameUtil.getString(stringId);
        final int index = text.indexOf('_');
        if (index >= 0 && index < text.length()) {
            final String speaker = text.substring(0, index).toLowerCase();
            if (speaker.equals("will")) {
                return 28;
            }
            if (speaker.equals("irma")) {
                return 27;
            }
            if (speaker.equals("tarani")) {
                return 24;
            }
            if (speaker.equals("cornelia")) {
                return 25;
            }
            if (speaker.equals("hailin")) {
                return 26;
            }
            if (speaker.equals("phobos")) {
                return 29;
            }
            if (speaker.equals("daemon")) {
                return 30;
            }
        }
        return -1;
    }
    
    // Performs one loading step for the target state and returns the new progress percentage
    private final int runStep(final int targetState, int progress) {
        // Most targets load in fixed steps. The switch does the work for the exact progress value,
        // then the tail adds 5, so progress runs 0, 5, 10 … 95, 100 and every multiple of 5 is
        // visited. Cut-scene targets do all their work at once and jump to 100.
        switch (targetState) {
            case 3: {
                switch (progress) {
                    case 10: {
                        // Reading the store first lets the sound setting and the continue entry in
                        // createMainMenu() reflect the saved values.
                        loadProgress();
                        Sound.setEnabled(GameCanvas.soundOn);
                        break;
                    }
                    case 25: {
                        GameCanvas.hardMode = false;
                        GameCanvas.menu = createMainMenu((byte)1);
                        break;
                    }
                    case 50: {
                        GameCanvas.background = null;
                        GameCanvas.background = GameUtil.loadImage("backMenu.png");
                        break;
                    }
                    case 70: {
                        Animation.load("mainmenu.anm3");
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Intro cut-scene; getCutscene() ignores its outcome argument when ending is
                // false.
                Animation.play(new StringBuffer().append("").append(getCutscene(false, GameCanvas.savedState[1])).toString(), GameCanvas.gameRect.width, GameCanvas.gameRect.height);
                loadCues();
                progress = 100;
                break;
            }
            case 5: {
                // Battle loading maps progress 20 to 100 onto 0 to 100 percent of BattleScene's
                // own steps, taking divRound(a, b) as a in percent of b and mulRound(a, p) as p
                // percent of a. At 20: percent 0, loadScene(step 0), step becomes 5, and the
                // result is 20 + 80 * 5% = 24. At 24 the percent is 5 and the next result 28.
                // Below 20 the plain +5 stepping applies.
                if (progress >= 20) {
                    final int percent = GameUtil.divRound(progress - 20, 80);
                    int step = percent - percent % 5;
                    BattleScene.loadScene(this, step);
                    step += 5;
                    int next = 20 + GameUtil.mulRound(80, step);
                    if (next > 100) {
                        next = 100;
                    }
                    return next;
                }
                break;
            }
            case 6: {
                // Ending cut-scene: savedState[1] holds the battle outcome placed in state[2] at
                // step 57, which picks the lost or won column.
                Animation.play(new StringBuffer().append("").append(getCutscene(true, GameCanvas.savedState[1])).toString(), GameCanvas.gameRect.width, GameCanvas.gameRect.height);
                loadCues();
                progress = 100;
                break;
            }
            case 7: {
                switch (progress) {
                    case 30: {
                        GameCanvas.screenSprites = GameUtil.getSheet("gfx_map.obj", "map_ingame.png");
                        break;
                    }
                    case 50: {
                        GameUtil.acquireSheet(GameCanvas.screenSprites);
                        break;
                    }
                    case 60: {
                        GameCanvas.background = GameUtil.loadImage("backStat.jpg");
                        break;
                    }
                    case 70: {
                        Animation.load("map.anm3");
                        break;
                    }
                    case 80: {
                        GameCanvas.state[3] = 0;
                        GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (progress) {
                    // Startup: reading and at once rewriting the store leaves it holding a single
                    // record of the fields just read.
                    case 0: {
                        loadProgress();
                        saveProgress();
                        break;
                    }
                    case 5: {
                        SelectorWidget.loadSheet();
                        break;
                    }
                    case 10: {
                        Animation.open("2.mov3");
                        break;
                    }
                    case 15: {
                        // Sounds are loaded once; sfxNames is set to null afterwards, so this step
                        // can only run a single time.
                        Sound.init(GameCanvas.sfxNames.length);
                        for (int i = 0; i < GameCanvas.sfxNames.length; ++i) {
                            Sound.load(new StringBuffer().append('/').append(GameCanvas.sfxNames[i]).toString(), 0, (i == 6) ? -1 : 1);
                        }
                        GameCanvas.sfxNames = null;
                        break;
                    }
                }
                // Above 20 the startup bar also covers the main-menu load. Progress is mapped to a
                // percent, rounded down to a multiple of 5, and run through runStep(3). At 20:
                // percent 0, runStep(3, 0) returns 5, and the result is 20 + 80 * 5% = 24. At 28:
                // percent 10 reads the store, returns 15, and the result is 32.
                if (progress >= 20) {
                    // The remaining startup progress loads the main menu
                    final int percent = GameUtil.divRound(progress - 20, 80);
                    int next = 20 + GameUtil.mulRound(80, this.runStep(3, percent - percent % 5));
                    // Makes progress grow every frame, even when rounding maps the new value onto
                    // the old one.
                    if (next <= progress) {
                        ++next;
                    }
                    if (next > 100) {
                        next = 100;
                    }
                    return next;
                }
                break;
            }
            case 10: {
                switch (progress) {
                    case 30: {
                        GameCanvas.screenSprites = GameUtil.getSheet("gfx_victory.obj", "victory_ingame.png");
                        break;
                    }
                    case 50: {
                        GameUtil.acquireSheet(GameCanvas.screenSprites);
                        break;
                    }
                    case 70: {
                        Animation.load("victory.anm3");
                        break;
                    }
                    case 90: {
                        GameCanvas.state[3] = 0;
                        GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (progress) {
                    case 30: {
                        GameCanvas.screenSprites = GameUtil.getSheet("gfx_interface.obj", "statistics_ingame.png");
                        break;
                    }
                    case 50: {
                        GameCanvas.background = GameUtil.loadImage("backStat.jpg");
                        break;
                    }
                    case 80: {
                        GameUtil.acquireSheet(GameCanvas.screenSprites);
                        break;
                    }
                }
                break;
            }
            case 12: {
                // Picks the final cut-scene: entry 67 when the current level's score is 0 outside
                // hard mode, or exactly 1 in hard mode; entry 68 otherwise.
                if ((GameCanvas.scores[GameCanvas.level] == 0 && !GameCanvas.hardMode) || (GameCanvas.scores[GameCanvas.level] == 1 && GameCanvas.hardMode)) {
                    Animation.play(new StringBuffer().append("").append(GameCanvas.cutsceneTable[67]).toString(), GameCanvas.gameRect.width, GameCanvas.gameRect.height);
                }
                else {
                    Animation.play(new StringBuffer().append("").append(GameCanvas.cutsceneTable[68]).toString(), GameCanvas.gameRect.width, GameCanvas.gameRect.height);
                }
                loadCues();
                progress = 100;
                break;
            }
        }
        // Caps the fixed stepping: 95 becomes 100, and 96 or more is returned unchanged.
        if (progress < 96) {
            progress += 5;
        }
        return progress;
    }
    
    /**
     * Builds the main menu list. The continue entry (119) appears only when level 0 has a score,
     * and the extra-levels entry (102) only after unlocking. The other nine entries are always
     * present, so the list has 9 to 11 items, each labelled with the string for its id.
     */
    private static final SelectorWidget createMainMenu(final byte unusedKind) {
        final boolean hasSave = GameCanvas.scores[0] > 0;
        int count = 9;
        if (hasSave) {
            ++count;
        }
        if (GameCanvas.fullGameUnlocked) {
            ++count;
        }
        final String[] labels = new String[count];
        int index = 0;
        final int[] ids = new int[labels.length];
        if (hasSave) {
            ids[0] = 119;
            ++index;
            labels[0] = GameUtil.getString(ids[0]);
        }
        ids[index] = 103;
        // labels[index] is resolved before ids[index++] increments index, so each label and its id
        // land in the same slot.
        labels[index] = GameUtil.getString(ids[index++]);
        if (GameCanvas.fullGameUnlocked) {
            ids[index] = 102;
            labels[index] = GameUtil.getString(ids[index++]);
        }
        ids[index] = 105;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 122;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 243;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 104;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 108;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 106;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 109;
        labels[index] = GameUtil.getString(ids[index++]);
        ids[index] = 111;
        labels[index] = GameUtil.getString(ids[index]);
        return new SelectorWidget(1, labels, ids, 236, 0);
    }
    
    /**
     * Fills levelData for the statistics screen. levelData[0] is the page: 129 to 132 are chapter
     * pages and 136 to 140 heroine pages, with levelData[2] giving the group (0 or 1). On the
     * first call the page is the current level's chapter: level 7 gives 129 + 7 / 5 = 130, and
     * extra levels count as one less, so level 20 gives 132. Each call resets scrolling and the
     * row count and rewrites the (title id, score) pairs from index 6.
     */
    private static final void buildResults() {
        resetInput();
        GameCanvas.inputMode = 6;
        if (GameCanvas.levelData == null) {
            (GameCanvas.levelData = new int[16])[0] = 129 + ((GameCanvas.level >= 20) ? (GameCanvas.level - 1) : GameCanvas.level) / 5;
            GameCanvas.levelData[2] = 0;
        }
        // levelData[1] becomes the page's score sum; levelData[3] = 0 makes drawStatistics()
        // recompute how many rows fit, and levelData[4] = 0 scrolls back to the top.
        GameCanvas.levelData[1] = 0;
        GameCanvas.levelData[3] = 0;
        GameCanvas.levelData[4] = 0;
        GameUtil.fillRange(GameCanvas.levelData, 0, 6, GameCanvas.levelData.length);
        // A chapter page lists its five consecutive levels, so levelData[5] is 16 and (16 - 6) / 2
        // = 5 rows; page 131 lists levels 10 to 14.
        if (GameCanvas.levelData[0] >= 129 && GameCanvas.levelData[0] < 133) {
            final int firstLevel = (GameCanvas.levelData[0] - 129) * 5;
            GameCanvas.levelData[5] = GameCanvas.levelData.length;
            for (int i = firstLevel; i < firstLevel + 5; ++i) {
                GameCanvas.levelData[6 + (i - firstLevel << 1)] = GameCanvas.levelTable[i][0];
                GameCanvas.levelData[6 + (i - firstLevel << 1) + 1] = GameCanvas.scores[i];
                GameCanvas.levelData[1] += GameCanvas.scores[i];
            }
        }
        else {
            // A heroine page lists the main levels whose column 2 matches. Each heroine has four
            // of them, so levelData[5] is 14 and the last pair stays unused.
            GameCanvas.levelData[5] = GameCanvas.levelData.length - 2;
            int row = 0;
            for (int j = 0; j < 20; ++j) {
                if (GameCanvas.levelTable[j][2] == GameCanvas.levelData[0]) {
                    GameCanvas.levelData[6 + (row << 1)] = GameCanvas.levelTable[j][0];
                    GameCanvas.levelData[6 + (row << 1) + 1] = GameCanvas.scores[j];
                    GameCanvas.levelData[1] += GameCanvas.scores[j];
                    ++row;
                }
            }
        }
    }
    
    /**
     * Lays out the statistics page from the top down (title with ornaments, page icon, side
     * pieces) and from the bottom up (corner icons, total score, page sum, scroll arrows), with
     * the score list filling the space between. levelData[3] is computed here on the first draw
     * after buildResults() zeroed it, so the scroll limits used by the input handler come from
     * drawing.
     */
    private static final void drawStatistics(final Graphics graphics) {
        final int centerX = GameCanvas.gameRect.x + (GameCanvas.gameRect.width >> 1);
        final int centerY = GameCanvas.gameRect.y + (GameCanvas.gameRect.height >> 1);
        if (GameCanvas.background != null) {
            graphics.drawImage(GameCanvas.background, centerX, centerY, 3);
        }
        else {
            graphics.setColor(15432886);
            graphics.fillRect(GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
        }
        final String title = GameUtil.getString(GameCanvas.levelData[0]);
        final int titleWidth = GameUtil.getStringWidth(title, 0);
        GameUtil.drawString(graphics, centerX - (titleWidth >> 1), 5, title, 0);
        // Vertical middle of the title line, used to centre ornament frames 14 and 15 on either
        // side of the title.
        final int titleMidY = 5 + (GameUtil.getLineHeight(0) >> 1);
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 14, false, centerX - (titleWidth >> 1) - 5 - GameCanvas.screenSprites.frames[14].width, titleMidY - (GameCanvas.screenSprites.frames[14].height >> 1));
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 15, false, centerX + (titleWidth >> 1) + 5, titleMidY - (GameCanvas.screenSprites.frames[14].height >> 1));
        final int iconTop = titleMidY + ((GameUtil.getLineHeight(0) >> 1) + 5);
        int iconFrame = 0;
        switch (GameCanvas.levelData[0]) {
            case 129: {
                iconFrame = 1;
                break;
            }
            case 130: {
                iconFrame = 2;
                break;
            }
            case 131: {
                iconFrame = 3;
                break;
            }
            case 132: {
                iconFrame = 4;
                break;
            }
            case 136: {
                iconFrame = 5;
                break;
            }
            case 137: {
                iconFrame = 6;
                break;
            }
            case 138: {
                iconFrame = 8;
                break;
            }
            case 139: {
                iconFrame = 7;
                break;
            }
            case 140: {
                iconFrame = 9;
                break;
            }
        }
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, iconFrame, false, centerX - (GameCanvas.screenSprites.frames[iconFrame].width >> 1), iconTop);
        final int listTop = iconTop + 5 + GameCanvas.screenSprites.frames[iconFrame].height;
        final int iconMidY = iconTop + (GameCanvas.screenSprites.frames[iconFrame].height >> 1);
        // Frames 16/17, 12/13 and 11/10 swap with the page group in levelData[2].
        final int sideFrame = (GameCanvas.levelData[2] == 0) ? 16 : 17;
        // Centres the side piece in the gap between the screen's left edge and the page icon; the
        // mirrored copy is placed the same distance to the right of the icon.
        final int sideX = GameCanvas.gameRect.x + (centerX - (GameCanvas.screenSprites.frames[iconFrame].width >> 1) - GameCanvas.gameRect.x - GameCanvas.screenSprites.frames[sideFrame].width >> 1);
        final int sideY = iconMidY - (GameCanvas.screenSprites.frames[sideFrame].height >> 1);
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, sideFrame, false, sideX, sideY);
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, sideFrame, true, centerX + sideX + (GameCanvas.screenSprites.frames[iconFrame].width >> 1) - GameCanvas.gameRect.x, sideY);
        final int rightIconFrame = (GameCanvas.levelData[2] == 0) ? 12 : 13;
        final int rightIconX = GameCanvas.gameRect.x + GameCanvas.gameRect.width - 5 - GameCanvas.screenSprites.frames[rightIconFrame].width;
        final int bottomY = GameCanvas.gameRect.y + GameCanvas.gameRect.height - 5;
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, rightIconFrame, false, rightIconX, bottomY - GameCanvas.screenSprites.frames[rightIconFrame].height);
        final int leftIconFrame = (GameCanvas.levelData[2] == 0) ? 11 : 10;
        final int leftIconX = rightIconX - GameCanvas.screenSprites.frames[leftIconFrame].width;
        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, leftIconFrame, false, leftIconX, bottomY - GameCanvas.screenSprites.frames[leftIconFrame].height);
        final String totalText = formatNumber(GameCanvas.totalScore, 4);
        // Bottom-up layout: the total sits above the corner icons, the page sum one large line
        // higher, and the arrows above that, so the list must end above arrowY.
        final int totalY = bottomY - (GameCanvas.screenSprites.frames[13].height + GameUtil.getLineHeight(2) + 10);
        GameUtil.drawString(graphics, centerX + 5, totalY, totalText, 2);
        final String totalLabel = GameUtil.getString(150);
        GameUtil.drawString(graphics, centerX - GameUtil.getStringWidth(totalLabel, 0) - 5, totalY + (GameUtil.getLineHeight(2) - GameUtil.getLineHeight(0) >> 1), totalLabel, 0);
        final int sumY = totalY - (GameUtil.getLineHeight(2) + 10);
        final int arrowY = sumY - 5 - GameCanvas.interfaceSprites.frames[11].height;
        GameUtil.drawString(graphics, centerX + 5, sumY, formatNumber(GameCanvas.levelData[1], 4), 2);
        final String sumLabel = GameUtil.getString(151);
        GameUtil.drawString(graphics, centerX - GameUtil.getStringWidth(sumLabel, 0) - 5, sumY + (GameUtil.getLineHeight(2) - GameUtil.getLineHeight(0) >> 1), sumLabel, 0);
        final int lineHeight = (GameUtil.getLineHeight(1) > GameUtil.getLineHeight(0)) ? GameUtil.getLineHeight(1) : GameUtil.getLineHeight(0);
        // levelData[3] is the number of visible rows, levelData[4] the first visible row
        if (GameCanvas.levelData[3] == 0) {
            // Rows that fit between the icon and the arrows, capped at the page's entry count.
            // With 200 pixels free and 15-pixel lines: (200 - 5) / 20 = 9, capped to 5 on a
            // chapter page.
            GameCanvas.levelData[3] = (arrowY - listTop - 5) / (lineHeight + 5);
            if (GameCanvas.levelData[3] > GameCanvas.levelData[5] - 6 >> 1) {
                GameCanvas.levelData[3] = GameCanvas.levelData[5] - 6 >> 1;
            }
        }
        int rowY = listTop + 5;
        // Row r of the page is the pair at 6 + 2r; only rows levelData[4] to levelData[4] +
        // levelData[3] - 1 are drawn.
        for (int i = 6 + (GameCanvas.levelData[4] << 1); i < 6 + (GameCanvas.levelData[4] + GameCanvas.levelData[3] << 1); i += 2) {
            final String name = GameUtil.getString(GameCanvas.levelData[i]);
            final int scoreX = GameCanvas.gameRect.x + GameCanvas.gameRect.width - 5 - GameUtil.getStringWidth("000", 1);
            GameUtil.drawText(graphics, name, 0, new Rect(0, rowY, scoreX - 5, lineHeight), GameCanvas.gameTime, 15, true, false);
            final String score = formatNumber(GameCanvas.levelData[i + 1], 3);
            GameUtil.drawString(graphics, GameCanvas.gameRect.x + GameCanvas.gameRect.width - 5 - GameUtil.getStringWidth(score, 1), rowY + (lineHeight - GameUtil.getLineHeight(1)) / 2, score, 1);
            rowY += lineHeight + 5;
        }
        // Arrows appear only when not every row fits: up when scrolled down, down when rows remain
        // below.
        if (GameCanvas.levelData[3] != GameCanvas.levelData[5] - 6 >> 1) {
            if (GameCanvas.levelData[4] > 0) {
                GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 11, false, centerX - 5 - GameCanvas.interfaceSprites.frames[11].width, arrowY);
            }
            if (GameCanvas.levelData[5] - 6 >> 1 > GameCanvas.levelData[3] + GameCanvas.levelData[4]) {
                GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 12, false, centerX + 5, arrowY);
            }
        }
    }
    
    /**
     * Victory bars: during phase 1, moves each of the five bars toward its target x with
     * GameUtil.approach, using the stored start x, start time and duration. On a frame where none
     * moved, it switches to phase 2, enables victory input (mode 5) and plays the win sound (8)
     * after a won battle, otherwise the lose sound (5).
     */
    private static void updateMoveAnimation() {
        switch (GameCanvas.state[3]) {
            case 1: {
                byte movingCount = 0;
                for (int i = 0; i < 5; ++i) {
                    final int offset = i * 12;
                    if (GameCanvas.screenValues[offset + 1] != GameCanvas.screenValues[offset + 4]) {
                        GameCanvas.screenValues[offset + 1] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.screenValues[offset + 5], GameCanvas.screenValues[offset + 3], GameCanvas.screenValues[offset + 4], GameCanvas.screenValues[offset + 6]);
                        ++movingCount;
                    }
                }
                if (movingCount == 0) {
                    GameCanvas.state[3] = 2;
                    GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                    resetInput();
                    GameCanvas.inputMode = 5;
                    Sound.play((GameCanvas.state[2] == 1) ? 8 : 5);
                }
                break;
            }
        }
    }
    
    /**
     * Draws the victory screen from the battle result in levelData: [0] total before the battle,
     * [1] points earned, [2] level position in its chapter (1 to 5), [3] lives before, [4] lives
     * after. screenValues holds the five bars built by changeState(10).
     */
    private static final void drawVictory(final Graphics graphics) {
        final int midY = GameCanvas.gameRect.y + (GameCanvas.gameRect.height >> 1);
        graphics.setColor(10346848);
        graphics.fillRect(GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
        graphics.setClip(GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
        // Half the height of the band below the bars; the lower animation is centred in that band,
        // and the upper one is drawn at this y.
        final int halfBand = GameCanvas.gameRect.y + GameCanvas.gameRect.height - midY - GameCanvas.screenSprites.frames[11].height / 2 >> 1;
        Animation.paintNamed(graphics, GameCanvas.animationNames[32], "victory.anm3", false, GameCanvas.gameRect.x + GameCanvas.gameRect.width / 2, midY + GameCanvas.screenSprites.frames[11].height / 2 + halfBand, GameCanvas.gameTime, 0L, true, false);
        Animation.paintNamed(graphics, GameCanvas.animationNames[32], "victory.anm3", false, GameCanvas.gameRect.x + GameCanvas.gameRect.width / 2, halfBand, GameCanvas.gameTime, (GameCanvas.gameTime > 600) ? 600 : 0, true, false);
        String scoreText = formatNumber(GameCanvas.levelData[0], 4);
        GameUtil.drawString(graphics, 2, 2, GameUtil.getString(134), 0);
        // Nothing is shown before phase 2. Then the old total blinks every 150 ms for about two
        // seconds, counts up for two seconds, and finally shows the sum. At 3050 ms with a total
        // of 100 and 40 points: 100 + 40 * 50% = 120.
        if (GameCanvas.state[3] >= 2 && (GameCanvas.gameTime - GameCanvas.stateStartTimes[3] > 2050 || isBlinking(GameCanvas.gameTime - GameCanvas.stateStartTimes[3], 150))) {
            if (GameCanvas.gameTime - GameCanvas.stateStartTimes[3] > 2050) {
                if (GameCanvas.gameTime - GameCanvas.stateStartTimes[3] > 4050) {
                    scoreText = formatNumber(GameCanvas.levelData[0] + GameCanvas.levelData[1], 4);
                }
                else {
                    scoreText = formatNumber(GameCanvas.levelData[0] + GameUtil.mulRound(GameCanvas.levelData[1], GameUtil.divRound(GameCanvas.gameTime - GameCanvas.stateStartTimes[3] - 2050, 2000)), 4);
                }
            }
            GameUtil.drawString(graphics, 2 + (GameUtil.getStringWidth(GameUtil.getString(134), 0) - GameUtil.getStringWidth(scoreText, 2) >> 1), 4 + GameUtil.getLineHeight(0), scoreText, 2);
        }
        // Shows the position as n/5, such as 3/5 for the third level of a chapter.
        final String levelText = new StringBuffer().append("").append(GameCanvas.levelData[2]).append("/").append(5).toString();
        final int labelWidth = GameUtil.getStringWidth(GameUtil.getString(135), 0);
        GameUtil.drawString(graphics, GameCanvas.gameRect.x + GameCanvas.gameRect.width - 2 - labelWidth, 2, GameUtil.getString(135), 0);
        GameUtil.drawString(graphics, GameCanvas.gameRect.x + GameCanvas.gameRect.width - 2 - (labelWidth + GameUtil.getStringWidth(levelText, 2) >> 1), 4 + GameUtil.getLineHeight(0), levelText, 2);
        // Stars below the smaller of the two life counts stay lit, the star at that index shows
        // the change, and higher ones use the unlit animation.
        final int minLives = (GameCanvas.levelData[3] > GameCanvas.levelData[4]) ? GameCanvas.levelData[4] : GameCanvas.levelData[3];
        final int firstStarX = GameCanvas.gameRect.x + GameCanvas.gameRect.width / 10;
        final int starY = midY + GameCanvas.screenSprites.frames[11].height / 2 + (GameCanvas.gameRect.y + GameCanvas.gameRect.height - midY - GameCanvas.screenSprites.frames[11].height / 2 >> 1);
        for (int i = 0; i < 5; ++i) {
            if (i < minLives) {
                Animation.paintNamed(graphics, GameCanvas.animationNames[33], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, -1L, true, false);
            }
            else if (i == minLives) {
                if (GameCanvas.state[3] < 2) {
                    if (GameCanvas.levelData[3] == GameCanvas.levelData[4]) {
                        if (GameCanvas.levelData[3] > GameCanvas.levelData[4]) {
                            Animation.paintNamed(graphics, GameCanvas.animationNames[33], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, -1L, true, false);
                        }
                        else {
                            Animation.paintNamed(graphics, GameCanvas.animationNames[34], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, -1L, true, false);
                        }
                    }
                }
                else {
                    // changeStart is the earlier of now and phase start + 1000. For the first
                    // second it equals now, so the star blinks every 150 ms; afterwards the change
                    // animation plays from the one-second mark.
                    final int changeTime = GameCanvas.stateStartTimes[3] + 1000;
                    int changeStart;
                    if (changeTime > GameCanvas.gameTime) {
                        changeStart = GameCanvas.gameTime;
                    }
                    else {
                        changeStart = changeTime;
                    }
                    if (GameCanvas.gameTime > changeStart || GameCanvas.levelData[3] == GameCanvas.levelData[4] || isBlinking(GameCanvas.gameTime - GameCanvas.stateStartTimes[3], 150)) {
                        if (GameCanvas.levelData[3] == GameCanvas.levelData[4]) {
                            Animation.paintNamed(graphics, GameCanvas.animationNames[34], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, -1L, true, false);
                        }
                        else if (GameCanvas.levelData[3] < GameCanvas.levelData[4]) {
                            // A gained life (before < after) uses animation 36, a lost life
                            // animation 35.
                            Animation.paintNamed(graphics, GameCanvas.animationNames[36], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, changeStart, false, false);
                        }
                        else {
                            Animation.paintNamed(graphics, GameCanvas.animationNames[35], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, changeStart, false, false);
                        }
                    }
                }
            }
            else {
                Animation.paintNamed(graphics, GameCanvas.animationNames[34], "victory.anm3", false, firstStarX + i * GameCanvas.gameRect.width / 5, starY, GameCanvas.gameTime, -1L, true, false);
            }
        }
        // While the bars move, and for 50 ms after, each bar is a 3-pixel coloured line. After
        // that, its frame (from 27 after a win, from 9 after a loss) is drawn through drawCentered
        // over 500 ms.
        if (GameCanvas.state[3] == 1 || (GameCanvas.state[3] == 2 && GameCanvas.gameTime - GameCanvas.stateStartTimes[3] < 50)) {
            for (int j = 0; j < 5; ++j) {
                final int offset = j * 12;
                graphics.setColor((GameCanvas.state[2] == 1) ? 5472408 : 2627894);
                graphics.fillRect(GameCanvas.screenValues[offset + 1], midY - GameCanvas.screenSprites.frames[11].height / 2, 3, GameCanvas.screenSprites.frames[11].height);
            }
        }
        else if (GameCanvas.state[3] == 2) {
            int firstFrame;
            if (GameCanvas.state[2] == 1) {
                firstFrame = 27;
            }
            else {
                firstFrame = 9;
            }
            for (int k = 0; k < 5; ++k) {
                GameUtil.drawCentered(graphics, GameCanvas.screenSprites, firstFrame + k, GameCanvas.screenValues[k * 12 + 1], midY - GameCanvas.screenSprites.frames[11].height / 2, GameCanvas.stateStartTimes[3] + 50, GameCanvas.gameTime, 500, true);
            }
        }
        // Tiles frame 26 across the 240-pixel width just above and just below the bar band,
        // clipped to gameRect.
        for (int l = 0; l < 240; l += GameCanvas.screenSprites.frames[26].width) {
            GameUtil.drawFrameRegion(graphics, GameCanvas.screenSprites, 26, false, l, midY - GameCanvas.screenSprites.frames[11].height / 2 - GameCanvas.screenSprites.frames[26].height, GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
            GameUtil.drawFrameRegion(graphics, GameCanvas.screenSprites, 26, false, l, midY + GameCanvas.screenSprites.frames[11].height / 2 - 1, GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
        }
    }
    
    /**
     * Battle setup chain, entered at 53 from changeState(5). 53 builds the stage for the chosen
     * difficulty, 54 shows the tutorial, 55 the help, and 56 starts play with battle input (mode
     * 2) and the start sound (7). A step whose dialog is still showing stays put, and the state 5
     * update moves it on once the dialog closes. Each call stamps stateStartTimes[1].
     */
    private static final void runBattleStep(final int step) {
        GameCanvas.state[1] = step;
        GameCanvas.stateStartTimes[1] = GameCanvas.gameTime;
        switch (step) {
            case 53: {
                BattleScene.initStage(GameCanvas.difficulty);
                runBattleStep(54);
                break;
            }
            case 54: {
                BattleScene.showTutorial();
                // With no dialog showing, a level never scored goes straight on to the help; a
                // scored one moves on at the next update.
                if (!isDialogShowing() && GameCanvas.scores[GameCanvas.level] == 0) {
                    runBattleStep(55);
                    break;
                }
                break;
            }
            case 55: {
                BattleScene.showHelp();
                if (!isDialogShowing()) {
                    runBattleStep(56);
                    break;
                }
                break;
            }
            case 56: {
                BattleScene.start(GameCanvas.gameTime);
                resetInput();
                GameCanvas.inputMode = 2;
                Sound.play(7);
                break;
            }
        }
    }
    
    /**
     * Called after a battle, either directly or after its ending cut-scene. Extra levels (20 and
     * up) return to the menu, with level set to the first unplayed main level. Otherwise the level
     * advances even after a loss, as long as lives remain. Only running out of lives, or losing
     * the last main level, skips the victory screen and plays the final cut-scene (state 12).
     */
    private final void advanceLevel() {
        if (GameCanvas.level >= 20) {
            GameCanvas.level = getCurrentLevel();
            this.setState(3, true, false);
            return;
        }
        GameCanvas.newRecord = false;
        // On finishing a chapter's last level, chapter becomes level / 5, and every earlier level
        // without a score gets 1 so that it counts as played. Finishing level index 9 gives level
        // 10 and chapter 2.
        if (++GameCanvas.level % 5 == 0) {
            GameCanvas.chapter = GameCanvas.level / 5;
            for (int i = 0; i < GameCanvas.level; ++i) {
                if (GameCanvas.scores[i] < 1) {
                    GameCanvas.scores[i] = 1;
                }
            }
            if (GameCanvas.hardMode) {
                GameCanvas.newRecord = true;
            }
        }
        boolean showVictory = true;
        // Position of the finished level in its chapter: level index 7 makes level 8, and 8 % 5 =
        // 3. A chapter's last level gives 0, which is shown as 5.
        GameCanvas.levelData[2] = GameCanvas.level % 5;
        if (GameCanvas.levelData[2] == 0) {
            GameCanvas.levelData[2] = 5;
        }
        GameCanvas.levelData[3] = GameCanvas.lives;
        // A win adds one life, up to 5.
        if (GameCanvas.state[2] == 1) {
            if (++GameCanvas.lives > 5) {
                GameCanvas.lives = 5;
            }
        }
        else if (GameCanvas.level == 20 || --GameCanvas.lives < 1) {
            showVictory = false;
            if (GameCanvas.level != 20) {
                GameCanvas.lives = 1;
                // Out of lives: back to the start of the chapter with one life; level 8 becomes 8
                // - 3 = 5. Normal mode wipes the chapter's scores, while hard mode keeps played
                // levels marked with 1.
                GameCanvas.level -= GameCanvas.level % 5;
                if (!GameCanvas.hardMode) {
                    for (int j = GameCanvas.level; j < GameCanvas.level + 5; ++j) {
                        GameCanvas.scores[j] = 0;
                    }
                }
                else {
                    for (int k = GameCanvas.level; k < GameCanvas.level + 5; ++k) {
                        if (GameCanvas.scores[k] != 0) {
                            GameCanvas.scores[k] = 1;
                        }
                    }
                }
            }
            else {
                // Losing the last main level clears its score and sets level 19.
                GameCanvas.level = 19;
                GameCanvas.scores[GameCanvas.level] = 0;
            }
            this.setState(12, true, false);
        }
        // Saved before any screen switch, so the store matches the new level and lives.
        saveProgress();
        if (showVictory) {
            // Lives after the battle, shown next to levelData[3] (lives before) on the victory
            // screen.
            GameCanvas.levelData[4] = GameCanvas.lives;
            this.setState(10, true, false);
        }
    }
    
    private static final boolean isDialogShowing() {
        return GameCanvas.dialog != null;
    }
    
    /**
     * Starts a new game: chapter, level, scores and flags are cleared, lives set to three, and the
     * store rewritten. Unlock, sound and player details are kept.
     */
    private static final void resetProgress() {
        GameCanvas.chapter = 0;
        GameCanvas.level = 0;
        GameCanvas.lives = 3;
        GameCanvas.totalScore = 0;
        GameCanvas.newRecord = false;
        GameCanvas.hardMode = false;
        GameCanvas.scores = new int[20];
        saveProgress();
    }
    
    /**
     * Tears down the old screen and sets up the new one. It drops any open dialog and input,
     * releases what the old screen (state[0]) loaded, records the new screen and its start time,
     * runs the new screen's setup, and finally calls Sound.stop(). The setup for the menu, map and
     * victory screens reads menu and screenSprites, which runStep() loads beforehand.
     */
    private final void changeState(final int newState) {
        if (GameCanvas.dialog != null) {
            GameCanvas.dialog = null;
            GameCanvas.dialogActive = false;
        }
        resetInput();
        // Teardown by old screen. Screens not listed, such as loading (2), release nothing, which
        // is how the assets loaded by runStep() survive into the next screen.
        switch (GameCanvas.state[0]) {
            case 3: {
                if (GameCanvas.menu != null) {
                    if (GameCanvas.screenSprites != null) {
                        GameUtil.releaseSheet(GameCanvas.screenSprites);
                    }
                    GameCanvas.screenSprites = null;
                    GameCanvas.background = null;
                    Animation.release("mainmenu.anm3");
                    GameCanvas.screenValues = null;
                    GameCanvas.menu = null;
                }
                break;
            }
            case 4:
            case 6:
            case 12: {
                Animation.releaseCurrent();
                GameCanvas.cueStringIds = null;
                GameCanvas.screenValues = null;
                break;
            }
            case 5: {
                if (GameCanvas.battle != null) {
                    BattleScene.releaseScene();
                    GameCanvas.battle = null;
                }
                break;
            }
            case 7: {
                if (GameCanvas.screenSprites != null) {
                    GameUtil.releaseSheet(GameCanvas.screenSprites);
                }
                GameCanvas.screenSprites = null;
                GameCanvas.background = null;
                Animation.release("map.anm3");
                GameCanvas.screenValues = null;
                GameCanvas.levelData = null;
                GameCanvas.chapterStates = null;
                break;
            }
            // Leaving the transition only drops the snapshot; the target's resources, loaded
            // before the transition, stay in place.
            case 8: {
                GameCanvas.offscreenImage = null;
                GameCanvas.offscreenGraphics = null;
                break;
            }
            case 10: {
                if (GameCanvas.screenSprites != null) {
                    GameUtil.releaseSheet(GameCanvas.screenSprites);
                }
                GameCanvas.screenSprites = null;
                Animation.release("victory.anm3");
                GameCanvas.screenValues = null;
                GameCanvas.levelData = null;
                break;
            }
            case 11: {
                if (GameCanvas.screenSprites != null) {
                    GameUtil.releaseSheet(GameCanvas.screenSprites);
                }
                GameCanvas.screenSprites = null;
                GameCanvas.background = null;
                GameCanvas.levelData = null;
                break;
            }
        }
        GameCanvas.state[0] = newState;
        GameCanvas.stateStartTimes[0] = GameCanvas.gameTime;
        switch (newState) {
            case 1: {
                GameCanvas.state[1] = 0;
                GameCanvas.background = null;
                break;
            }
            // Main-menu setup. Phase 1 makes the next update enable input and play the menu sound;
            // the 120 ints hold ten particle slots of 12.
            case 3: {
                GameCanvas.state[3] = 1;
                GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                // Menu slides in: start, current, target, start time, duration
                GameCanvas.slideValues[1] = 240;
                GameCanvas.slideValues[0] = 240;
                // Slides the menu from x = 240, off the right edge, to the centre: a 200-pixel
                // menu targets (240 - 200) / 2 = 20, over 350 ms.
                GameCanvas.slideValues[2] = 240 - GameCanvas.menu.getWidth() >> 1;
                GameCanvas.slideValues[3] = GameCanvas.gameTime;
                GameCanvas.slideValues[4] = 350;
                // First glow 1 to 4 seconds in; first particle 0.5 to 1.5 seconds in.
                GameCanvas.nextGlowTime = GameCanvas.gameTime + 1000 + GameUtil.randomInt(3000);
                GameCanvas.nextSpawnTime = GameCanvas.gameTime + 500 + GameUtil.randomInt(1000);
                GameCanvas.glowing = false;
                GameCanvas.glowEnded = false;
                GameCanvas.screenValues = new int[120];
                break;
            }
            case 4:
            case 6:
            case 12: {
                resetInput();
                // Cut-scenes only take the skip key (mode 7).
                GameCanvas.inputMode = 7;
                break;
            }
            case 5: {
                runBattleStep(53);
                break;
            }
            case 7: {
                // Chapters before the current one are open, the current one is selected, and later
                // ones are locked. If chapter is past the last one (all four done), none matches
                // and chapter 0 is selected.
                GameCanvas.chapterStates = new int[4];
                int currentChapter = 0;
                for (int i = 0; i < 4; ++i) {
                    if (i < GameCanvas.chapter) {
                        GameCanvas.chapterStates[i] = 2;
                    }
                    else if (i == GameCanvas.chapter) {
                        GameCanvas.chapterStates[i] = 1;
                        GameCanvas.selectedChapter = i;
                        currentChapter = i;
                    }
                    else {
                        GameCanvas.chapterStates[i] = 0;
                    }
                }
                if (currentChapter == 0) {
                    GameCanvas.selectedChapter = 0;
                    GameCanvas.chapterStates[0] = 1;
                }
                GameCanvas.screenValues = new int[60];
                final int frameWidth = GameCanvas.screenSprites.frames[2].width;
                // Spaces the four chapter rows evenly. With a 320-pixel rect and 50-pixel frames:
                // gap = (320 - 200) / 6 = 20, the first row sits at 30, and rows are 70 apart (30,
                // 100, 170, 240).
                final int gap = (GameCanvas.gameRect.height - (GameCanvas.screenSprites.frames[2].height << 2)) / 6;
                final int rowStep = GameCanvas.screenSprites.frames[2].height + gap;
                final int firstY = gap + (gap >> 1);
                for (int j = 0; j < 4; ++j) {
                    final int offset = j * 12;
                    // Even rows start off the left edge and odd rows off the right; all slide to
                    // the centre over one second.
                    if (j % 2 == 0) {
                        GameCanvas.screenValues[offset + 1] = -frameWidth;
                    }
                    else {
                        GameCanvas.screenValues[offset + 1] = GameCanvas.gameRect.x + GameCanvas.gameRect.width + frameWidth;
                    }
                    GameCanvas.screenValues[offset + 3] = GameCanvas.screenValues[offset + 1];
                    GameCanvas.screenValues[offset + 4] = GameCanvas.gameRect.x + (GameCanvas.gameRect.width - frameWidth >> 1);
                    GameCanvas.screenValues[offset + 5] = GameCanvas.gameTime;
                    GameCanvas.screenValues[offset + 6] = 1000;
                    GameCanvas.screenValues[offset + 2] = firstY + j * rowStep;
                }
                GameCanvas.state[3] = 1;
                GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                // Slots 50 to 54 drive the selection marker's y: current, start, target, start
                // time and duration. It drops in from above to the selected row.
                GameCanvas.screenValues[50] = -(GameCanvas.gameRect.height >> 1);
                GameCanvas.screenValues[51] = GameCanvas.screenValues[50];
                GameCanvas.screenValues[52] = GameCanvas.screenValues[currentChapter * 12 + 2];
                GameCanvas.screenValues[53] = GameCanvas.gameTime;
                GameCanvas.screenValues[54] = 1000;
                // Marker offsets for the five levels of a chapter row, as x,y pairs relative to
                // the locators animation's LOCATOR label; the map adds them to each row's
                // position.
                GameCanvas.levelData = new int[10];
                final Animation locators = Animation.find("map.anm3", GameCanvas.animationNames[10]);
                for (int k = 0; k < GameCanvas.levelData.length; k += 2) {
                    GameCanvas.levelData[k] = Animation.getLabelValue(locators, true, 0, GameCanvas.animationNames[11 + (k >> 1)], true) - Animation.getLabelValue(locators, true, 0, "LOCATOR", true);
                    GameCanvas.levelData[k + 1] = Animation.getLabelValue(locators, false, 0, GameCanvas.animationNames[11 + (k >> 1)], true) - Animation.getLabelValue(locators, false, 0, "LOCATOR", true);
                }
                break;
            }
            case 8: {
                // Renders the target state once into an offscreen image for the transition
                final int targetState = GameCanvas.state[1];
                // Sets up the target screen for real so it can be drawn into the snapshot. When
                // the transition ends, the loop calls changeState(target) again, so the target's
                // setup runs twice and its timers restart at that point.
                changeState(targetState);
                GameCanvas.offscreenImage = null;
                GameCanvas.offscreenGraphics = (GameCanvas.offscreenImage = GameUtil.createImage(240, 320)).getGraphics();
                GameCanvas.offscreenGraphics.translate(0, 0);
                GameCanvas.offscreenGraphics.setClip(0, 0, 240, 320);
                drawState(GameCanvas.offscreenGraphics, targetState);
                // Dialogs and queued lines opened by the target's setup are discarded here; the
                // second setup after the transition opens them again.
                if (GameCanvas.dialog != null) {
                    GameCanvas.dialog = null;
                    GameCanvas.dialogActive = false;
                }
                if (GameCanvas.dialogQueueIndex >= 0) {
                    GameCanvas.dialogQueueIndex = -1;
                    GameCanvas.dialogQueue = new int[0];
                }
                // Writes the transition's own values over those the target's setup left: state[1]
                // is the target, state[2] = 1 selects the tiled reveal in drawTransition(), and
                // state[3] = 0 is the first of two finishing frames.
                GameCanvas.state[0] = 8;
                GameCanvas.state[1] = targetState;
                GameCanvas.state[2] = 1;
                GameCanvas.state[3] = 0;
                break;
            }
            case 9: {
                // End of startup: the loading screen has already loaded the main menu, so this
                // goes straight into the tiled transition to state 3.
                switchStateDelayed(3);
                break;
            }
            case 10: {
                GameCanvas.screenValues = new int[60];
                final int rowWidth = GameCanvas.screenSprites.frames[11].width * 5;
                // Five x targets, one frame-11 width apart and centred. With width 240 and
                // 40-pixel frames: (240 - 200 + 40) / 2 = 40, giving 40 to 200. Bars start at x =
                // -3 and slide in over 300 ms.
                final int firstX = GameCanvas.gameRect.x + (GameCanvas.gameRect.width - rowWidth + GameCanvas.screenSprites.frames[11].width >> 1);
                for (int l = 0; l < 5; ++l) {
                    final int offset = l * 12;
                    GameCanvas.screenValues[offset + 1] = -3;
                    GameCanvas.screenValues[offset + 3] = GameCanvas.screenValues[offset + 1];
                    GameCanvas.screenValues[offset + 4] = firstX + l * GameCanvas.screenSprites.frames[11].width;
                    GameCanvas.screenValues[offset + 5] = GameCanvas.gameTime;
                    GameCanvas.screenValues[offset + 6] = 300;
                    GameCanvas.screenValues[offset + 2] = GameCanvas.gameRect.y + (GameCanvas.gameRect.height - GameCanvas.screenSprites.frames[11].height >> 1);
                }
                GameCanvas.state[3] = 1;
                GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                break;
            }
            case 11: {
                buildResults();
                break;
            }
            case 500: {
                showMessage(1, 7, GameUtil.getString(108), GameUtil.getString(117));
                break;
            }
        }
        // Called on every switch; screens that want sound start it again later, as the menu does
        // in its first update.
        Sound.stop();
    }
    
    /**
     * Appends a (string id, icon) pair to the dialog queue. Starting a new queue drops the current
     * dialog and sets the index to 0. The array grows by two on each call.
     */
    public final void queueDialog(final int stringId, final int iconIndex) {
        if (GameCanvas.dialogQueueIndex < 0) {
            GameCanvas.dialog = null;
            GameCanvas.dialogQueueIndex = 0;
        }
        final int[] grownQueue = new int[GameCanvas.dialogQueue.length + 2];
        System.arraycopy(GameCanvas.dialogQueue, 0, grownQueue, 0, GameCanvas.dialogQueue.length);
        grownQueue[GameCanvas.dialogQueue.length] = stringId;
        grownQueue[GameCanvas.dialogQueue.length + 1] = iconIndex;
        GameCanvas.dialogQueue = grownQueue;
    }
    
    /**
     * Opens the first queued entry; the loop opens each following one as the previous closes.
     */
    public final void showStartDialog() {
        GameCanvas.dialog = createDialog(0);
        showCurrentDialog();
    }
    
    /**
     * Builds the dialog for queue entry n from the pair at 2n. During a cut-scene (an animation
     * name is current) it uses the short box, 25 of 320 instead of 70. The speaker prefix up to
     * '_' is removed unless '_' is the last character, and a non-negative icon index is set.
     */
    private static final TextMenu createDialog(final int entry) {
        TextMenu textMenu;
        final String name = Animation.getCurrentName();
        if (name != null && name.length() > 0) {
            textMenu = new TextMenu(0, GameUtil.mulRound(320, 25));
        }
        else {
            textMenu = new TextMenu(0, GameUtil.mulRound(320, 70));
        }
        String text = GameUtil.getString(GameCanvas.dialogQueue[entry << 1]);
        final int separator = text.indexOf('_');
        if (separator >= 0 && separator < text.length() - 1) {
            text = text.substring(1 + separator, text.length());
        }
        textMenu.setText(text);
        if (GameCanvas.dialogQueue[(entry << 1) + 1] >= 0) {
            textMenu.setIconIndex(GameCanvas.dialogQueue[(entry << 1) + 1]);
        }
        return textMenu;
    }
    
    /**
     * Shows a one-off message of the given type in place of any current dialog. An active queue is
     * emptied but its index left at 0; when this dialog closes, the loop's queue branch finds no
     * next entry, resets the queue and calls handleDialogResult() as usual. Style 1 calls
     * resetOption(true).
     */
    public final void showMessage(final int style, final int type, final String title, final String text) {
        if (GameCanvas.dialogQueueIndex >= 0) {
            GameCanvas.dialogQueueIndex = 0;
            GameCanvas.dialogQueue = new int[0];
        }
        final String name = Animation.getCurrentName();
        if (name != null && name.length() > 0) {
            GameCanvas.dialog = new TextMenu(type, GameUtil.mulRound(320, 25));
        }
        else {
            GameCanvas.dialog = new TextMenu(type, GameUtil.mulRound(320, 70));
        }
        switch (style) {
            case 1: {
                GameCanvas.dialog.resetOption(true);
                break;
            }
        }
        GameCanvas.dialog.setTitle(title);
        GameCanvas.dialog.setText(text);
        showCurrentDialog();
    }
    
    /**
     * Opens the dialog on the real-time clock, remembers the input mode for handleDialogResult(),
     * turns input off until the loop sees the dialog open, and pauses game time.
     */
    private static final void showCurrentDialog() {
        GameCanvas.dialog.open(GameCanvas.elapsedTime);
        GameCanvas.inputModeBeforeDialog = GameCanvas.inputMode;
        resetInput();
        GameCanvas.dialogWasShown = GameCanvas.dialogActive;
        GameCanvas.dialogActive = true;
    }
    
    /**
     * A choice dialog; handleDialogResult() reads the picked id through getSelectedId(). Like
     * showMessage(), it empties an active queue.
     */
    private static void showMenu(final int type, final String title, final int[] optionIds, final String[] optionLabels) {
        if (GameCanvas.dialogQueueIndex >= 0) {
            GameCanvas.dialogQueueIndex = 0;
            GameCanvas.dialogQueue = new int[0];
        }
        (GameCanvas.dialog = new TextMenu(type, GameUtil.mulRound(320, 70))).setTitle(title);
        GameCanvas.dialog.setOptions(optionIds, optionLabels);
        showCurrentDialog();
    }
    
    /**
     * A text prompt; handleDialogInput() reads the typed text through getInput().
     */
    private static void showTextDialog(final int type, final String title, final String initialText, final String hint) {
        if (GameCanvas.dialogQueueIndex >= 0) {
            GameCanvas.dialogQueueIndex = 0;
            GameCanvas.dialogQueue = new int[0];
        }
        (GameCanvas.dialog = new TextMenu(type, GameUtil.mulRound(320, 70))).setTitle(title);
        GameCanvas.dialog.setInput(initialText, hint);
        showCurrentDialog();
    }
    
    public final Rect getViewport() {
        return GameCanvas.viewport;
    }
    
    /**
     * Main loop. Each pass, under the canvas lock, updates the clock, dispatches the latest key
     * event by inputMode, steps the dialogs, updates the current screen and clears the key events.
     * It then requests a repaint and waits until paint() has drawn. Once running turns false, it
     * releases shared assets and calls notifyDestroyed().
     */
    public final void run() {
        this.setFullScreenMode(true);
        Display.getDisplay(GameCanvas.midlet).setCurrent(this);
        // state[0] starts at 0, so the first update calls changeState(1) to begin the splash
        // screens.
        resetInput();
        GameCanvas.painted = false;
        GameCanvas.running = true;
        GameCanvas.dialogActive = false;
        GameCanvas.clockStart = System.currentTimeMillis();
        GameCanvas.gameTime = 0;
        GameCanvas.pausedTime = 0;
        GameCanvas.elapsedTime = 0;
        while (GameCanvas.running) {
            synchronized (this) {
                updateClock();
                // 2147483642 means no key event
                if (GameCanvas.pressedKey != 2147483642 || GameCanvas.releasedKey != 2147483642) {
                    final int pressed = GameCanvas.pressedKey;
                    final int released = GameCanvas.releasedKey;
                    switch (GameCanvas.inputMode) {
                        case 1: {
                            final TextMenu activeDialog = GameCanvas.dialog;
                            switch (pressed) {
                                // In a text prompt, -22 calls editInput(false), 53 calls
                                // editInput(true), and -21 closes the prompt. Outside a prompt,
                                // -21 and 53 close the dialog, through closeAt() while more queued
                                // lines follow.
                                case -22: {
                                    if (activeDialog.getInput() != null) {
                                        activeDialog.editInput(false);
                                    }
                                    break;
                                }
                                case -21:
                                case 53: {
                                    if (activeDialog.getInput() != null) {
                                        if (pressed == 53) {
                                            activeDialog.editInput(true);
                                            break;
                                        }
                                        activeDialog.close(GameCanvas.elapsedTime);
                                        resetInput();
                                        break;
                                    }
                                    // dialogQueueIndex + 1 equal to the entry count means the
                                    // current line is the last one queued.
                                    if (GameCanvas.dialogQueueIndex >= 0 && GameCanvas.dialogQueueIndex + 1 != GameCanvas.dialogQueue.length / 2) {
                                        activeDialog.closeAt(GameCanvas.elapsedTime);
                                    }
                                    else {
                                        activeDialog.close(GameCanvas.elapsedTime);
                                    }
                                    resetInput();
                                    break;
                                }
                                // Up (50) and down (56) move the cursor to the start or end of a
                                // prompt; otherwise they switch the highlighted option and set the
                                // scroll direction.
                                case 50: {
                                    if (activeDialog.getInput() != null) {
                                        activeDialog.moveCursor(Integer.MIN_VALUE);
                                        break;
                                    }
                                    activeDialog.toggleOption();
                                    activeDialog.setScrollDirection(false);
                                    break;
                                }
                                case 52: {
                                    if (activeDialog.getInput() != null) {
                                        activeDialog.moveCursor(-1);
                                    }
                                    break;
                                }
                                case 54: {
                                    if (activeDialog.getInput() != null) {
                                        activeDialog.moveCursor(1);
                                    }
                                    break;
                                }
                                case 56: {
                                    if (activeDialog.getInput() != null) {
                                        activeDialog.moveCursor(Integer.MAX_VALUE);
                                        break;
                                    }
                                    activeDialog.toggleOption();
                                    activeDialog.setScrollDirection(true);
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Battle keys count only while play runs (step 56); -21 opens the
                            // in-game menu, and all other events go to BattleScene.
                            switch (GameCanvas.state[1]) {
                                case 56: {
                                    if (pressed == -21) {
                                        this.showInGameMenu();
                                        break;
                                    }
                                    BattleScene.setPendingKeys(pressed, released);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Unlock sequence. Each press matching cheatCode[cheatIndex] advances
                            // it and skips normal menu handling for that key; any other press
                            // restarts it. Completing all four keys unlocks the extra entry,
                            // saves, and rebuilds the menu with that entry selected.
                            if (!GameCanvas.fullGameUnlocked && !GameCanvas.hintShown) {
                                if (GameCanvas.cheatCode[GameCanvas.cheatIndex] == pressed) {
                                    GameCanvas.cheatTime = GameCanvas.gameTime;
                                    if (++GameCanvas.cheatIndex == GameCanvas.cheatCode.length) {
                                        GameCanvas.fullGameUnlocked = true;
                                        saveProgress();
                                        this.showMessage(2, 0, GameUtil.getString(102), GameUtil.getString(115));
                                        (GameCanvas.menu = createMainMenu((byte)1)).selectValue(102);
                                    }
                                    break;
                                }
                                // A frame with only a release leaves pressedKey at the no-event
                                // value and does not restart the sequence.
                                if (pressed != 2147483642) {
                                    GameCanvas.cheatIndex = 0;
                                    GameCanvas.cheatTime = -1;
                                }
                            }
                            // Fire keys act on the selected menu id; 52 and 54 move the selection,
                            // passing the time since the menu opened.
                            switch (pressed) {
                                case -21:
                                case 53: {
                                    final int kind = GameCanvas.menu.getKind();
                                    final int value = GameCanvas.menu.getValue();
                                    switch (kind) {
                                        case 1: {
                                            switch (value) {
                                                case 102: {
                                                    // The extra-levels menu offers rows 20 and 21 of
                                                    // levelTable; the choice comes back as type 5.
                                                    final int[] optionIds = new int[2];
                                                    final String[] optionLabels = new String[optionIds.length];
                                                    optionIds[0] = 20;
                                                    optionLabels[0] = GameUtil.getString(GameCanvas.levelTable[optionIds[0]][0]);
                                                    optionIds[1] = 21;
                                                    optionLabels[1] = GameUtil.getString(GameCanvas.levelTable[optionIds[1]][0]);
                                                    showMenu(5, GameUtil.getString(102), optionIds, optionLabels);
                                                    break;
                                                }
                                                case 103: {
                                                    // With no saved level, a new game starts at once;
                                                    // otherwise a confirmation (type 1) comes first.
                                                    if (GameCanvas.level == 0) {
                                                        resetProgress();
                                                        showMenu(2, GameUtil.getString(124), new int[] { 0, 1 }, new String[] { GameUtil.getString(141), GameUtil.getString(142) });
                                                        break;
                                                    }
                                                    this.showMessage(1, 1, "", GameUtil.getString(235));
                                                    break;
                                                }
                                                case 104: {
                                                    this.showMessage(2, 0, GameUtil.getString(104), GameUtil.getString(114));
                                                    break;
                                                }
                                                case 105: {
                                                    // Hard-mode entry: three lives, and state[2] = 3
                                                    // carried through loading to the map, where any
                                                    // value other than 5 leaves chapter selection free.
                                                    GameCanvas.lives = 3;
                                                    GameCanvas.hardMode = true;
                                                    GameCanvas.state[2] = 3;
                                                    this.setState(7, true, false);
                                                    break;
                                                }
                                                case 106: {
                                                    this.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(173));
                                                    break;
                                                }
                                                case 108: {
                                                    this.showMessage(1, 7, GameUtil.getString(108), GameUtil.getString(117));
                                                    break;
                                                }
                                                case 109: {
                                                    this.showMessage(2, 0, GameUtil.getString(109), GameUtil.getString(233));
                                                    break;
                                                }
                                                case 111: {
                                                    this.showMessage(1, 6, "", GameUtil.getString(118));
                                                    break;
                                                }
                                                case 119: {
                                                    // Continue: resumes the saved level with its intro;
                                                    // with no saved level, it opens the map in hard
                                                    // mode.
                                                    if (GameCanvas.level > 0) {
                                                        this.beginBattle(true);
                                                        break;
                                                    }
                                                    GameCanvas.hardMode = true;
                                                    GameCanvas.state[2] = 3;
                                                    this.setState(7, true, false);
                                                    break;
                                                }
                                                case 122: {
                                                    // Statistics opened with state[2] = 3, so leaving
                                                    // them returns to the menu.
                                                    GameCanvas.state[2] = 3;
                                                    this.setState(11, true, false);
                                                    break;
                                                }
                                                case 243: {
                                                    this.showMessage(2, 8, GameUtil.getString(243), GameUtil.getString(244));
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 52: {
                                    GameCanvas.menu.advance(false, GameCanvas.gameTime - GameCanvas.stateStartTimes[0]);
                                    break;
                                }
                                case 54: {
                                    GameCanvas.menu.advance(true, GameCanvas.gameTime - GameCanvas.stateStartTimes[0]);
                                    break;
                                }
                            }
                            break;
                        }
                        // Map keys. state[2] = 5 marks arrival after a battle: the selection is
                        // locked, and fire plays the current level. Otherwise fire starts the
                        // first level of the selected chapter.
                        case 4: {
                            final int previousChapter = GameCanvas.selectedChapter;
                            switch (pressed) {
                                case -21:
                                case 53: {
                                    if (GameCanvas.state[2] != 5) {
                                        GameCanvas.level = GameCanvas.selectedChapter * 5;
                                    }
                                    this.beginBattle(true);
                                    break;
                                }
                                case 50:
                                case 52: {
                                    if (GameCanvas.state[2] != 5 && --GameCanvas.selectedChapter < 0) {
                                        GameCanvas.selectedChapter = 0;
                                    }
                                    break;
                                }
                                case 54:
                                case 56: {
                                    // Moving forward stops at the last chapter and never lands on
                                    // a locked one.
                                    if (GameCanvas.state[2] != 5) {
                                        if (++GameCanvas.selectedChapter > 3) {
                                            GameCanvas.selectedChapter = 3;
                                        }
                                        if (GameCanvas.chapterStates[GameCanvas.selectedChapter] == 0) {
                                            --GameCanvas.selectedChapter;
                                        }
                                    }
                                    break;
                                }
                            }
                            // On a change, the old chapter is marked open and the marker glides to
                            // the new row in 300 ms.
                            if (previousChapter != GameCanvas.selectedChapter) {
                                GameCanvas.chapterStates[previousChapter] = 2;
                                GameCanvas.chapterStates[GameCanvas.selectedChapter] = 1;
                                GameCanvas.screenValues[51] = GameCanvas.screenValues[50];
                                GameCanvas.screenValues[52] = GameCanvas.screenValues[GameCanvas.selectedChapter * 12 + 2];
                                GameCanvas.screenValues[53] = GameCanvas.gameTime;
                                GameCanvas.screenValues[54] = 300;
                            }
                            break;
                        }
                        // Victory screen: fire leads on to the statistics screen.
                        case 5: {
                            switch (pressed) {
                                case -21:
                                case 53: {
                                    this.setState(11, true, false);
                                    break;
                                }
                            }
                            break;
                        }
                        case 6: {
                            final int previousPage = GameCanvas.levelData[0];
                            switch (pressed) {
                                // The right soft key (-22) switches between chapter and heroine
                                // pages, starting at the first page of the other group.
                                case -22: {
                                    if (GameCanvas.levelData[0] >= 129 && GameCanvas.levelData[0] < 133) {
                                        GameCanvas.levelData[0] = 136;
                                        GameCanvas.levelData[2] = 1;
                                        break;
                                    }
                                    GameCanvas.levelData[0] = 129;
                                    GameCanvas.levelData[2] = 0;
                                    break;
                                }
                                case -21:
                                case 53: {
                                    // Leaving statistics. Opened from the menu (state[2] = 3), it
                                    // goes back there. After a battle the map follows, unless
                                    // level 20 was reached or a hard-mode chapter ended. Reaching
                                    // 20 plays the final cut-scene with level reset to 0, and a
                                    // hard-mode chapter end returns to the menu.
                                    if (GameCanvas.state[2] == 3) {
                                        this.setState(3, true, false);
                                        break;
                                    }
                                    if (GameCanvas.level < 20 && !GameCanvas.newRecord) {
                                        GameCanvas.state[2] = 5;
                                        this.setState(7, true, false);
                                        break;
                                    }
                                    if (!GameCanvas.newRecord) {
                                        GameCanvas.level = 0;
                                        this.setState(12, true, false);
                                        break;
                                    }
                                    this.setState(3, true, false);
                                    break;
                                }
                                // 50 and 56 scroll the rows, clamped between 0 and the number of
                                // rows that do not fit; 52 and 54 cycle the pages within the
                                // group, 129 to 132 or 136 to 140, wrapping around.
                                case 50: {
                                    if (--GameCanvas.levelData[4] < 0) {
                                        GameCanvas.levelData[4] = 0;
                                    }
                                    break;
                                }
                                case 52: {
                                    if (GameCanvas.levelData[0] >= 129 && GameCanvas.levelData[0] < 133) {
                                        if (--GameCanvas.levelData[0] < 129) {
                                            GameCanvas.levelData[0] = 132;
                                        }
                                        break;
                                    }
                                    if (--GameCanvas.levelData[0] < 136) {
                                        GameCanvas.levelData[0] = 140;
                                    }
                                    break;
                                }
                                case 54: {
                                    if (GameCanvas.levelData[0] >= 129 && GameCanvas.levelData[0] < 133) {
                                        if (++GameCanvas.levelData[0] >= 133) {
                                            GameCanvas.levelData[0] = 129;
                                        }
                                        break;
                                    }
                                    if (++GameCanvas.levelData[0] > 140) {
                                        GameCanvas.levelData[0] = 136;
                                    }
                                    break;
                                }
                                case 56: {
                                    if (++GameCanvas.levelData[4] > (GameCanvas.levelData[5] - 6 >> 1) - GameCanvas.levelData[3]) {
                                        GameCanvas.levelData[4] = (GameCanvas.levelData[5] - 6 >> 1) - GameCanvas.levelData[3];
                                    }
                                    break;
                                }
                            }
                            // A page change rebuilds the rows and resets scrolling.
                            if (GameCanvas.state[0] == 11 && previousPage != GameCanvas.levelData[0]) {
                                buildResults();
                            }
                            break;
                        }
                        // Fire skips a cut-scene by moving its start back, so its end check passes
                        // on this frame.
                        case 7: {
                            final Animation movie;
                            if ((pressed != -21 && pressed != 53) || (movie = Animation.find(Animation.getCurrentFile(), Animation.getCurrentName())) == null) {
                                break;
                            }
                            Animation.seekFrames(movie, GameCanvas.gameTime - movie.getLength());
                            break;
                        }
                    }
                }
                // Dialog lifecycle. Input switches to dialog mode only once the dialog reports
                // itself open. When it reports closed, the next queued line opens; if the queue is
                // done or there is none, handleDialogResult() runs.
                if (GameCanvas.dialog != null) {
                    if (GameCanvas.dialog.isOpen() && GameCanvas.inputMode == -1) {
                        resetInput();
                        GameCanvas.inputMode = 1;
                    }
                    if (GameCanvas.dialog.isClosed()) {
                        if (GameCanvas.dialogQueueIndex >= 0) {
                            if (++GameCanvas.dialogQueueIndex < GameCanvas.dialogQueue.length / 2) {
                                (GameCanvas.dialog = createDialog(GameCanvas.dialogQueueIndex)).openAt(GameCanvas.elapsedTime);
                            }
                            else {
                                GameCanvas.dialogQueue = new int[0];
                                GameCanvas.dialogQueueIndex = -1;
                                this.handleDialogResult();
                            }
                        }
                        else {
                            this.handleDialogResult();
                        }
                    }
                }
                switch (GameCanvas.state[0]) {
                    case 0: {
                        this.changeState(1);
                        break;
                    }
                    // Splash sequence. The first frame (start time still 0) loads splash 0 and
                    // marks -1. The second loads the interface sprites, font, language and the 240
                    // by 320 rectangles. Later frames swap splashes every 2000 ms and, after the
                    // last, open the startup sound question (state 500).
                    case 1: {
                        if (GameCanvas.stateStartTimes[1] < 0) {
                            GameCanvas.stateStartTimes[1] = GameCanvas.gameTime;
                            GameUtil.acquireSheet(GameCanvas.interfaceSprites = GameUtil.getSheet("gfx_interface.obj", "interface_ingame.png"));
                            Animation.load("interface.anm3");
                            final SpriteSheet font;
                            GameUtil.acquireSheet(font = GameUtil.getSheet("gfx_font.obj", "font.png"));
                            GameUtil.setFont(font);
                            GameUtil.initLanguage(GameCanvas.midlet);
                            GameCanvas.viewport = new Rect(0, 0, 240, 320);
                            TextMenu.loadAssets(GameCanvas.gameRect = new Rect(0, 0, 240, 320));
                            break;
                        }
                        if (GameCanvas.background == null) {
                            GameCanvas.background = GameUtil.loadImage(GameCanvas.backgroundNames[GameCanvas.state[1]]);
                            GameCanvas.stateStartTimes[1] = -1;
                            break;
                        }
                        if (GameCanvas.gameTime - GameCanvas.stateStartTimes[1] > 2000) {
                            if (++GameCanvas.state[1] == GameCanvas.backgroundNames.length) {
                                this.changeState(500);
                                break;
                            }
                            GameCanvas.background = null;
                            GameCanvas.background = GameUtil.loadImage(GameCanvas.backgroundNames[GameCanvas.state[1]]);
                            GameCanvas.stateStartTimes[1] = GameCanvas.gameTime;
                        }
                        break;
                    }
                    // Loading screen. runStep() advances state[2] each frame. Once it reaches 100,
                    // and at least 1500 ms have passed since loading began, the saved state[1..4]
                    // are restored and the target is entered, through the tiled transition when
                    // state[3] was 0.
                    case 2: {
                        if (GameCanvas.state[2] >= 100) {
                            if (GameCanvas.gameTime - GameCanvas.stateStartTimes[0] > 1500) {
                                final int nextState = GameCanvas.state[1];
                                final boolean withTransition = GameCanvas.state[3] == 0;
                                System.arraycopy(GameCanvas.savedState, 0, GameCanvas.state, 1, GameCanvas.savedState.length);
                                if (withTransition) {
                                    this.switchStateDelayed(nextState);
                                    break;
                                }
                                this.changeState(nextState);
                            }
                            break;
                        }
                        GameCanvas.state[2] = this.runStep(GameCanvas.state[1], GameCanvas.state[2]);
                        break;
                    }
                    case 3: {
                        // Moves the menu's x toward its target until the two match.
                        if (GameCanvas.slideValues[1] != GameCanvas.slideValues[2]) {
                            GameCanvas.slideValues[1] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.slideValues[3], GameCanvas.slideValues[0], GameCanvas.slideValues[2], GameCanvas.slideValues[4]);
                        }
                        switch (GameCanvas.state[3]) {
                            // First update in the menu: enables menu keys, enters phase 2,
                            // restarts the unlock sequence and plays the menu sound.
                            case 1: {
                                resetInput();
                                GameCanvas.inputMode = 3;
                                GameCanvas.state[3] = 2;
                                GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                                GameCanvas.cheatIndex = 0;
                                GameCanvas.cheatTime = -1;
                                Sound.play(6);
                                break;
                            }
                            case 2: {
                                if (GameCanvas.cheatTime >= 0 && GameCanvas.gameTime - GameCanvas.cheatTime > 1000) {
                                    GameCanvas.cheatTime = -1;
                                    GameCanvas.cheatIndex = 0;
                                }
                                // Glow cycle: when due, glowing is set. drawState() sets glowEnded
                                // when the animation ends, and the next update clears both and
                                // schedules the next glow 1 to 4 s later.
                                if (GameCanvas.gameTime > GameCanvas.nextGlowTime) {
                                    if (GameCanvas.glowEnded) {
                                        GameCanvas.glowing = false;
                                        GameCanvas.nextGlowTime = GameCanvas.gameTime + 1000 + GameUtil.randomInt(3000);
                                        GameCanvas.glowEnded = false;
                                    }
                                    else {
                                        GameCanvas.glowing = true;
                                    }
                                }
                                // Spawns at most one particle per due time, in the first free
                                // slot. Slot layout: 0 active, 1 x, 2 y, 3 start y, 4 target y, 5
                                // move start, 6 duration, 7 animation index, 8 animation start, 9
                                // animation finished, 10 flag passed to the draw call, 11 sway
                                // centre x. When all ten slots are busy the spawn time is not
                                // moved, so the spawn is retried on the next frame.
                                if (GameCanvas.gameTime > GameCanvas.nextSpawnTime) {
                                    for (int i = 0; i < 10; ++i) {
                                        if (GameCanvas.screenValues[i * 12] == 0) {
                                            GameCanvas.screenValues[i * 12] = 1;
                                            GameCanvas.screenValues[i * 12 + 1] = 10 + GameUtil.randomInt(220);
                                            GameCanvas.screenValues[i * 12 + 2] = 5 + GameUtil.randomInt(GameCanvas.gameRect.height / 3);
                                            GameCanvas.screenValues[i * 12 + 3] = GameCanvas.screenValues[i * 12 + 2];
                                            GameCanvas.screenValues[i * 12 + 4] = 320 + GameCanvas.gameRect.height / 3;
                                            GameCanvas.screenValues[i * 12 + 5] = GameCanvas.gameTime;
                                            GameCanvas.screenValues[i * 12 + 6] = 5000;
                                            GameCanvas.screenValues[i * 12 + 7] = 0;
                                            GameCanvas.screenValues[i * 12 + 8] = GameCanvas.gameTime;
                                            GameCanvas.screenValues[i * 12 + 9] = 0;
                                            GameCanvas.screenValues[i * 12 + 10] = 1;
                                            GameCanvas.screenValues[i * 12 + 11] = GameCanvas.screenValues[i * 12 + 1];
                                            GameCanvas.nextSpawnTime = GameCanvas.gameTime + 500 + GameUtil.randomInt(1000);
                                            break;
                                        }
                                    }
                                }
                                // A particle first plays animation 0 in place. Once drawState()
                                // reports that finished, it switches to animation 1 and falls from
                                // its start y to below the screen over five seconds, swaying
                                // around its start x, and frees its slot on arrival.
                                for (int i = 0; i < 10; ++i) {
                                    if (GameCanvas.screenValues[i * 12] != 0) {
                                        final int base = i * 12;
                                        if (GameCanvas.screenValues[base + 7] != 0) {
                                            GameCanvas.screenValues[base + 2] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.screenValues[base + 5], GameCanvas.screenValues[base + 3], GameCanvas.screenValues[base + 4], GameCanvas.screenValues[base + 6]);
                                            if (GameCanvas.screenValues[base + 2] == GameCanvas.screenValues[base + 4]) {
                                                GameCanvas.screenValues[base] = 0;
                                            }
                                            else {
                                                // gameTime % 3600 / 10 runs through 0 to 359 once
                                                // every 3.6 s; dividing by sin(90) scales the sine
                                                // so the sway reaches 15 pixels at its peak.
                                                GameCanvas.screenValues[base + 1] = GameCanvas.screenValues[base + 11] + GameUtil.sin(GameCanvas.gameTime % 3600 / 10) * 15 / GameUtil.sin(90);
                                            }
                                        }
                                        else if (GameCanvas.screenValues[base + 9] != 0) {
                                            GameCanvas.screenValues[base + 5] = GameCanvas.gameTime;
                                            GameCanvas.screenValues[base + 7] = 1;
                                            GameCanvas.screenValues[base + 8] = GameCanvas.gameTime;
                                            GameCanvas.screenValues[base + 9] = 0;
                                            GameCanvas.screenValues[base + 10] = 0;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        final Animation animation = Animation.find(Animation.getCurrentFile(), Animation.getCurrentName());
                        // Intro finished: the battle itself starts, without replaying the intro.
                        if (GameCanvas.gameTime - animation.getPosition() >= animation.getLength()) {
                            this.beginBattle(false);
                            break;
                        }
                        this.processTimedEvents();
                        break;
                    }
                    case 5: {
                        switch (GameCanvas.state[1]) {
                            case 54: {
                                // Steps 54 and 55 wait for their dialog to close before moving on.
                                if (GameCanvas.dialog != null && !GameCanvas.dialog.isClosed()) {
                                    break;
                                }
                                runBattleStep(55);
                                break;
                            }
                            case 55: {
                                if (GameCanvas.dialog != null && !GameCanvas.dialog.isClosed()) {
                                    break;
                                }
                                runBattleStep(56);
                                break;
                            }
                            case 56: {
                                // Play runs only while no dialog is active; update() returning
                                // true ends the battle (step 57).
                                if (!GameCanvas.dialogActive && BattleScene.update(GameCanvas.gameTime)) {
                                    runBattleStep(57);
                                }
                                break;
                            }
                            case 57: {
                                if (GameCanvas.dialog != null && !GameCanvas.dialog.isClosed()) {
                                    break;
                                }
                                // state[2] becomes the outcome (1 when the goal was reached), used
                                // by getCutscene(), advanceLevel() and the victory screen.
                                GameCanvas.state[2] = (BattleScene.isGoalReached() ? 1 : 0);
                                GameCanvas.levelData = new int[5];
                                if (GameCanvas.level < 20) {
                                    GameCanvas.levelData[0] = GameCanvas.totalScore;
                                    // Points of 0 or less still count as 1, so a played level
                                    // never keeps the unplayed score 0; only a better result
                                    // replaces the stored best. Extra levels (20 and up) record
                                    // nothing.
                                    GameCanvas.levelData[1] = ((BattleScene.getPoints() <= 0) ? 1 : BattleScene.getPoints());
                                    if (GameCanvas.levelData[1] > GameCanvas.scores[GameCanvas.level]) {
                                        GameCanvas.scores[GameCanvas.level] = GameCanvas.levelData[1];
                                    }
                                    GameCanvas.totalScore = 0;
                                    for (int i = 0; i < GameCanvas.scores.length; ++i) {
                                        GameCanvas.totalScore += GameCanvas.scores[i];
                                    }
                                }
                                // A non-zero ending cut-scene for this outcome plays first, and
                                // its end calls advanceLevel().
                                if (getCutscene(true, GameCanvas.state[2]) != 0) {
                                    this.setState(6, true, false);
                                    break;
                                }
                                this.advanceLevel();
                                break;
                            }
                        }
                        break;
                    }
                    case 6: {
                        final Animation animation = Animation.find(Animation.getCurrentFile(), "" + Animation.getCurrentName());
                        if (animation.getPosition() >= 0 && GameCanvas.gameTime - animation.getPosition() >= animation.getLength()) {
                            this.advanceLevel();
                            break;
                        }
                        this.processTimedEvents();
                        break;
                    }
                    // Map slide-in moves each row and the marker; on a frame where no row moved,
                    // phase 2 enables map keys. In phase 2 only the marker keeps gliding after
                    // selection changes.
                    case 7: {
                        int moving = 0;
                        switch (GameCanvas.state[3]) {
                            case 1: {
                                for (int i = 0; i < 4; ++i) {
                                    final int base = i * 12;
                                    if (GameCanvas.screenValues[base + 1] != GameCanvas.screenValues[base + 4]) {
                                        GameCanvas.screenValues[base + 1] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.screenValues[base + 5], GameCanvas.screenValues[base + 3], GameCanvas.screenValues[base + 4], GameCanvas.screenValues[base + 6]);
                                        ++moving;
                                    }
                                }
                                GameCanvas.screenValues[50] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.screenValues[53], GameCanvas.screenValues[51], GameCanvas.screenValues[52], GameCanvas.screenValues[54]);
                                if (moving == 0) {
                                    GameCanvas.state[3] = 2;
                                    GameCanvas.stateStartTimes[3] = GameCanvas.gameTime;
                                    resetInput();
                                    GameCanvas.inputMode = 4;
                                }
                                break;
                            }
                            case 2: {
                                if (GameCanvas.screenValues[50] != GameCanvas.screenValues[52]) {
                                    GameCanvas.screenValues[50] = GameUtil.approach(GameCanvas.gameTime, GameCanvas.screenValues[53], GameCanvas.screenValues[51], GameCanvas.screenValues[52], GameCanvas.screenValues[54]);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 8: {
                        // Key 53 during the transition jumps to its end.
                        if (GameCanvas.pressedKey == 53) {
                            GameCanvas.stateStartTimes[0] = GameCanvas.gameTime - 600;
                        }
                        if (GameCanvas.gameTime - GameCanvas.stateStartTimes[0] >= 600) {
                            // After 600 ms, one more frame is drawn with the full reveal (state[3]
                            // = 1) before the saved state is restored and the target is entered
                            // again.
                            if (GameCanvas.state[3] == 0) {
                                GameCanvas.state[3] = 1;
                                break;
                            }
                            final int nextState = GameCanvas.state[1];
                            System.arraycopy(GameCanvas.savedState, 0, GameCanvas.state, 1, GameCanvas.savedState.length);
                            this.changeState(nextState);
                        }
                        break;
                    }
                    case 10: {
                        updateMoveAnimation();
                        break;
                    }
                    case 12: {
                        final Animation animation = Animation.find(Animation.getCurrentFile(), "" + Animation.getCurrentName());
                        if (animation.getPosition() >= 0 && GameCanvas.gameTime - animation.getPosition() >= animation.getLength()) {
                            // The final cut-scene ends by going to the main menu through loading.
                            this.setState(3, true, false);
                        }
                        break;
                    }
                    case 500: {
                        if (GameCanvas.dialog == null) {
                            // Startup question answered: loading runs without the tiled ending
                            // (state[3] = 1) on a dark screen.
                            this.setState(9, false, true);
                        }
                        break;
                    }
                }
                // Events are used once per frame; a press that arrives between frames is handled
                // on the next pass.
                GameCanvas.releasedKey = 2147483642;
                GameCanvas.pressedKey = 2147483642;
                GameCanvas.painted = false;
            }
            this.repaint();
            synchronized (this) {
                try {
                    // paint() sets painted and notifies; the 75 ms slices re-check in case the
                    // wake-up is missed. An exception here ends the game.
                    while (!GameCanvas.painted) {
                        this.wait(75L);
                    }
                }
                catch (Exception ex) {
                    GameCanvas.running = false;
                }
            }
        }
        // Releases shared assets before telling the MIDlet to finish.
        Animation.unloadCurrent();
        SelectorWidget.releaseSheet();
        TextMenu.unloadAssets();
        GameCanvas.midlet.notifyDestroyed();
    }
    
    /**
     * In-game menu as a type 3 choice with ids 119, 106, 108 and 120; handleDialogResult() acts on
     * the last three during a battle.
     */
    private final void showInGameMenu() {
        final int[] optionIds = new int[4];
        final String[] optionLabels = new String[optionIds.length];
        optionIds[0] = 119;
        optionLabels[0] = GameUtil.getString(119);
        optionIds[1] = 106;
        optionLabels[1] = GameUtil.getString(106);
        optionIds[2] = 108;
        optionLabels[2] = GameUtil.getString(108);
        optionIds[3] = 120;
        optionLabels[3] = GameUtil.getString(120);
        showMenu(3, "", optionIds, optionLabels);
    }
    
    // Game time stops while a dialog is active or after a long stall
    private static final void updateClock() {
        final int delta = (int)(System.currentTimeMillis() - GameCanvas.clockStart - GameCanvas.elapsedTime);
        GameCanvas.elapsedTime += delta;
        // A frame 3000 ms late adds 3000 to elapsedTime and pausedTime but nothing to gameTime, so
        // game time never jumps by more than 2000 ms in one frame.
        if (GameCanvas.dialogActive || delta > 2000) {
            GameCanvas.pausedTime += delta;
            return;
        }
        GameCanvas.gameTime += delta;
    }
    
    /**
     * Turns input off and forgets all held keys and pending events; callers set the new mode
     * afterwards.
     */
    private static final void resetInput() {
        GameCanvas.inputMode = -1;
        GameCanvas.releasedKey = 2147483642;
        GameCanvas.pressedKey = 2147483642;
        GameUtil.fillAll(GameCanvas.keyStates, 2147483642);
    }
    
    /**
     * Runs on the platform's event thread, locked against the loop. A key already held is ignored.
     * Otherwise it is stored in a free slot, and when replaceValue() returns a non-negative index
     * it becomes the pending press.
     */
    protected final synchronized void keyPressed(final int keyCode) {
        final int key = this.mapKeyCode(keyCode);
        if (!GameUtil.contains(GameCanvas.keyStates, key) && GameUtil.replaceValue(GameCanvas.keyStates, key, 2147483642) > -1) {
            GameCanvas.pressedKey = key;
        }
    }
    
    /**
     * Only a held key produces a release; its slot goes back to the free marker.
     */
    protected final synchronized void keyReleased(final int keyCode) {
        final int key = this.mapKeyCode(keyCode);
        final int slot = GameUtil.indexOf(GameCanvas.keyStates, key);
        if (slot > -1) {
            GameUtil.removeAt(GameCanvas.keyStates, slot, 2147483642);
            GameCanvas.releasedKey = key;
        }
    }
    
    /**
     * Draws the current screen and the input hints once per update; further paint calls before the
     * next update only notify. notifyAll() wakes the loop waiting in run().
     */
    public final synchronized void paint(final Graphics graphics) {
        if (!GameCanvas.painted) {
            graphics.translate(0, 0);
            graphics.setClip(0, 0, 240, 320);
            drawState(graphics, GameCanvas.state[0]);
            drawInput(graphics);
            GameCanvas.painted = true;
        }
        this.notifyAll();
    }
    
    /**
     * Draws screen mainState, then any dialog on top of it. changeState(8) also calls it with the
     * target screen to draw the snapshot.
     */
    private static final void drawState(final Graphics graphics, final int mainState) {
        switch (mainState) {
            case 1: {
                clearScreen(graphics, false);
                if (GameCanvas.background != null) {
                    graphics.drawImage(GameCanvas.background, 240 - GameCanvas.background.getWidth() >> 1, 320 - GameCanvas.background.getHeight() >> 1, 20);
                }
                break;
            }
            case 2: {
                // state[4] = 1 paints a dark background; with 0, the loading screen draws over the
                // existing picture, adding a strip of frame 5 across it.
                if (GameCanvas.state[4] == 1) {
                    clearScreen(graphics, true);
                }
                final int progress = GameCanvas.state[2];
                final int loadingStyle = GameCanvas.state[4];
                int centerX;
                int centerY;
                // gameRect is null during the first splash frames, so the centre falls back to
                // (120, 160).
                if (GameCanvas.gameRect != null) {
                    centerX = GameCanvas.gameRect.x + (GameCanvas.gameRect.width >> 1);
                    centerY = GameCanvas.gameRect.y + (GameCanvas.gameRect.height >> 1);
                }
                else {
                    centerX = 120;
                    centerY = 160;
                }
                if (loadingStyle == 0) {
                    for (int x = 0; x < 240; x += GameCanvas.interfaceSprites.frames[5].width) {
                        GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 5, false, x, centerY - GameCanvas.interfaceSprites.frames[5].height / 2);
                    }
                }
                Animation.paintNamed(graphics, "loading", "interface.anm3", false, centerX, centerY, GameCanvas.gameTime, -1L, true, false);
                final Animation loadingAnimation = Animation.find("interface.anm3", "loading");
                // The progress bar starts at the loading animation's BEGIN label, taken relative
                // to its LOCATOR, and is clipped to progress percent of frame 4's width.
                final int barX = centerX + (Animation.getLabelValue(loadingAnimation, true, 0, "BEGIN", true) - Animation.getLabelValue(loadingAnimation, true, 0, "LOCATOR", true));
                final int barY = centerY + (Animation.getLabelValue(loadingAnimation, false, 0, "BEGIN", true) - Animation.getLabelValue(loadingAnimation, false, 0, "LOCATOR", true));
                final int barWidth = GameUtil.mulRound(GameCanvas.interfaceSprites.frames[4].width, progress);
                GameUtil.drawFrameRegion(graphics, GameCanvas.interfaceSprites, 4, false, barX, barY, barX, barY, barWidth, GameCanvas.interfaceSprites.frames[4].height);
                break;
            }
            case 3: {
                clearScreen(graphics, false);
                final int screenHeight = GameCanvas.gameRect.height;
                final int backgroundX = 240 - GameCanvas.background.getWidth() >> 1;
                final int backgroundY = 320 - GameCanvas.background.getHeight() >> 1;
                graphics.drawImage(GameCanvas.background, backgroundX, backgroundY, 20);
                if (GameCanvas.state[3] > 0) {
                    // A true result from paintNamed() is taken as the end of the glow, which the
                    // update turns into the next schedule.
                    if (GameCanvas.glowing && Animation.paintNamed(graphics, "glow1", "mainmenu.anm3", false, backgroundX + 90, backgroundY + 245, GameCanvas.gameTime, GameCanvas.nextGlowTime, false, false)) {
                        GameCanvas.glowEnded = true;
                    }
                    if (GameCanvas.state[3] == 2) {
                        for (int i = 0; i < 10; ++i) {
                            final int base = i * 12;
                            // Particles are drawn only in phase 2; a true result from the draw
                            // marks that slot's animation as finished for the update.
                            if (GameCanvas.screenValues[base] != 0 && Animation.paintNamed(graphics, GameCanvas.animationNames[GameCanvas.screenValues[base + 7]], "mainmenu.anm3", false, GameCanvas.screenValues[base + 1], GameCanvas.screenValues[base + 2], GameCanvas.gameTime, GameCanvas.screenValues[base + 8], GameCanvas.screenValues[base + 10] != 1, false)) {
                                GameCanvas.screenValues[base + 9] = 1;
                            }
                        }
                    }
                    // The menu sits at the bottom of the screen, at the x from the slide; its
                    // clock is the time since the menu opened plus all paused time.
                    GameCanvas.menu.paint(graphics, GameCanvas.slideValues[1], screenHeight - SelectorWidget.getTileHeight(), GameCanvas.gameTime - GameCanvas.stateStartTimes[0] + GameCanvas.pausedTime);
                }
                break;
            }
            case 4:
            case 6:
            case 12: {
                clearScreen(graphics, true);
                // Cut-scenes draw the current animation centred on gameRect over a dark screen.
                Animation.paintNamed(graphics, Animation.getCurrentName(), Animation.getCurrentFile(), false, GameCanvas.gameRect.x + (GameCanvas.gameRect.width >> 1), GameCanvas.gameRect.y + (GameCanvas.gameRect.height >> 1), GameCanvas.gameTime, -1L, false, true);
                break;
            }
            case 5: {
                clearScreen(graphics, false);
                BattleScene.drawState(graphics, GameCanvas.viewport);
                final int margin = GameCanvas.gameRect.x + 2;
                final int top = GameCanvas.gameRect.y + 2;
                // Lives: three on the first row, two on the second
                for (int i = 0; i < 5; ++i) {
                    final int iconY = (i < 3) ? top : (top + GameCanvas.interfaceSprites.frames[6].height);
                    // Column i % 3 times (icon width + margin); the second row is shifted half an
                    // icon to the right. Icons below the life count use frame 6, the rest frame
                    // 16.
                    int iconX = i % 3 * (margin + GameCanvas.interfaceSprites.frames[6].width);
                    if (i > 2) {
                        iconX += GameCanvas.interfaceSprites.frames[6].width / 2;
                    }
                    final int iconFrame = (i < GameCanvas.lives) ? 6 : 16;
                    GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, iconFrame, false, iconX, iconY);
                }
                final String scoreText = formatNumber(BattleScene.getPoints(), 4);
                final int scoreX = GameCanvas.gameRect.x + GameCanvas.gameRect.width - margin - GameUtil.getStringWidth(scoreText, 2);
                GameUtil.drawString(graphics, scoreX, top, scoreText, 2);
                // The clock icon is centred between the end of the three life columns and the
                // score.
                final int clockX = (scoreX - (margin + GameCanvas.interfaceSprites.frames[6].width) * 3 >> 1) + (margin + GameCanvas.interfaceSprites.frames[6].width) * 3;
                GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 8, false, clockX - GameCanvas.interfaceSprites.frames[8].width / 2, top);
                final int remaining = BattleScene.getRemainingTime();
                final int timeLeft = (remaining > 0) ? remaining : 0;
                // Remaining time as seconds:tenths with a trailing 0: 12345 ms gives "12:30", and
                // negative time shows "00:00".
                final int seconds = timeLeft / 1000;
                final String secondsText = new StringBuffer().append("").append(seconds / 10).append(seconds % 10).append(":").toString();
                final int millis = timeLeft % 1000;
                final String clockText = new StringBuffer().append(secondsText).append(millis / 100).append("0").toString();
                final int clockY = top + (GameCanvas.interfaceSprites.frames[8].height - GameUtil.getLineHeight(1)) / 2;
                GameUtil.drawString(graphics, clockX - GameUtil.getStringWidth(clockText, 1) / 2, clockY, clockText, 1);
                break;
            }
            case 7: {
                clearScreen(graphics, false);
                final int centerX = GameCanvas.gameRect.x + (GameCanvas.gameRect.width >> 1);
                final int centerY = GameCanvas.gameRect.y + (GameCanvas.gameRect.height >> 1);
                if (GameCanvas.background != null) {
                    graphics.drawImage(GameCanvas.background, centerX, centerY, 3);
                }
                else {
                    graphics.setColor(15432886);
                    graphics.fillRect(GameCanvas.gameRect.x, GameCanvas.gameRect.y, GameCanvas.gameRect.width, GameCanvas.gameRect.height);
                }
                int levelIndex = 0;
                // Levels below completedLevels count as reached: the larger of the level and the
                // chapter's first level, so level 7 in chapter 1 gives 7.
                final int completedLevels = (GameCanvas.level > GameCanvas.chapter * 5) ? GameCanvas.level : (GameCanvas.chapter * 5);
                if (GameCanvas.state[3] > 0) {
                    for (int i = 0; i < 4; ++i) {
                        final int base = i * 12;
                        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 2, false, GameCanvas.screenValues[base + 1], GameCanvas.screenValues[base + 2]);
                        final int iconBase = (GameCanvas.chapterStates[i] == 0) ? 7 : 3;
                        GameUtil.drawFrame(graphics, GameCanvas.screenSprites, iconBase + i, false, GameCanvas.screenValues[base + 1] + 3, GameCanvas.screenValues[base + 2] + (GameCanvas.screenSprites.frames[2].height - GameCanvas.screenSprites.frames[iconBase + i].height >> 1));
                        if (GameCanvas.chapterStates[i] == 1) {
                            GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 11, false, GameCanvas.screenValues[base + 1] - GameCanvas.screenSprites.frames[11].width, GameCanvas.screenValues[50] + (GameCanvas.screenSprites.frames[2].height - GameCanvas.screenSprites.frames[11].height >> 1));
                            GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 11, true, GameCanvas.screenValues[base + 1] + GameCanvas.screenSprites.frames[2].width, GameCanvas.screenValues[50] + (GameCanvas.screenSprites.frames[2].height - GameCanvas.screenSprites.frames[11].height >> 1));
                        }
                        final String chapterTitle = GameUtil.getString(i + 129);
                        GameUtil.drawString(graphics, GameCanvas.screenValues[base + 1] + GameCanvas.screenSprites.frames[3].width + 8, GameCanvas.screenValues[base + 2] + (GameCanvas.screenSprites.frames[2].height - GameUtil.getLineHeight(0) >> 1), chapterTitle, 0);
                        for (int j = 0; j < 5; ++j) {
                            // Reached levels draw their map animation. The last reached one, when
                            // arriving from a battle (state[2] = 5), is revealed after the
                            // slide-in: shown at first, blinking every 300 ms between 700 and 3000
                            // ms after its reveal start, then steady. Unreached levels, and that
                            // pending one during the slide, use frame 34.
                            if (levelIndex >= completedLevels - 1 && (levelIndex != completedLevels - 1 || GameCanvas.state[2] == 5)) {
                                if (levelIndex == completedLevels - 1 && GameCanvas.state[2] == 5 && GameCanvas.state[3] == 2) {
                                    int revealStart = GameCanvas.stateStartTimes[3] + 500;
                                    if (revealStart > GameCanvas.gameTime) {
                                        revealStart = GameCanvas.gameTime;
                                    }
                                    if (GameCanvas.gameTime - revealStart < 700 || GameCanvas.gameTime - revealStart > 3000 || isBlinking(GameCanvas.gameTime - revealStart, 300)) {
                                        Animation.paintNamed(graphics, GameCanvas.animationNames[GameCanvas.levelTable[levelIndex][3]], "map.anm3", false, GameCanvas.screenValues[base + 1] + GameCanvas.levelData[j << 1], GameCanvas.screenValues[base + 2] + GameCanvas.levelData[(j << 1) + 1], GameCanvas.gameTime, revealStart, false, false);
                                    }
                                }
                                else {
                                    GameUtil.drawFrame(graphics, GameCanvas.screenSprites, 34, false, GameCanvas.screenValues[base + 1] + GameCanvas.levelData[j << 1] - GameCanvas.screenSprites.frames[34].width / 2, GameCanvas.screenValues[base + 2] + GameCanvas.levelData[(j << 1) + 1] - GameCanvas.screenSprites.frames[34].height / 2);
                                }
                            }
                            else {
                                Animation.paintNamed(graphics, GameCanvas.animationNames[GameCanvas.levelTable[levelIndex][3]], "map.anm3", false, GameCanvas.screenValues[base + 1] + GameCanvas.levelData[j << 1], GameCanvas.screenValues[base + 2] + GameCanvas.levelData[(j << 1) + 1], GameCanvas.gameTime, 0L, false, false);
                            }
                            ++levelIndex;
                        }
                    }
                }
                break;
            }
            case 8: {
                drawTransition(graphics);
                break;
            }
            case 10: {
                drawVictory(graphics);
                break;
            }
            case 11: {
                drawStatistics(graphics);
                break;
            }
            case 500: {
                clearScreen(graphics, true);
                break;
            }
        }
        // During a cut-scene the dialog sits near the top, at half the short box height; type 3
        // menus, and dialogs on all other screens, are centred at y = 160.
        if (GameCanvas.dialog != null) {
            final String name = Animation.getCurrentName();
            if (name != null && name.length() > 0 && GameCanvas.dialog.getType() != 3) {
                GameCanvas.dialog.render(graphics, GameCanvas.elapsedTime, GameUtil.mulRound(320, 25) >> 1);
                return;
            }
            GameCanvas.dialog.render(graphics, GameCanvas.elapsedTime, 160);
        }
    }
    
    /**
     * Index into cutsceneTable: the row from levelTable column 1, times 3, plus 1 for a lost and 2
     * for a won ending; intros use the row start. Level 1 (row 2), won: 2 * 3 + 2 = 8.
     */
    private static final int getCutscene(final boolean ending, final int outcome) {
        int index = GameCanvas.levelTable[GameCanvas.level][1] * 3;
        if (ending) {
            int offset;
            if (outcome == 0) {
                offset = 1;
            }
            else {
                offset = 2;
            }
            index += offset;
        }
        return GameCanvas.cutsceneTable[index];
    }
    
    /**
     * Shows the soft-key hint (frame 12) bottom-left whenever input is on, and bottom-right as
     * well during text entry; nothing is drawn before the interface sheet is loaded.
     */
    private static final void drawInput(final Graphics graphics) {
        if (GameCanvas.inputMode != -1 && GameCanvas.interfaceSprites != null && GameCanvas.interfaceSprites.image != null) {
            if (GameCanvas.inputMode == 1 && GameCanvas.dialog != null && GameCanvas.dialog.getInput() != null) {
                GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 12, false, 1, GameCanvas.gameRect.y + GameCanvas.gameRect.height - 1 - GameCanvas.interfaceSprites.frames[12].height);
                GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 12, false, GameCanvas.gameRect.width - 1 - GameCanvas.interfaceSprites.frames[12].width, GameCanvas.gameRect.y + GameCanvas.gameRect.height - 1 - GameCanvas.interfaceSprites.frames[12].height);
                return;
            }
            GameUtil.drawFrame(graphics, GameCanvas.interfaceSprites, 12, false, 1, GameCanvas.gameRect.y + GameCanvas.gameRect.height - 1 - GameCanvas.interfaceSprites.frames[12].height);
        }
    }
    
    // Transition: reveals the offscreen image in growing tiles
    private static final void drawTransition(final Graphics graphics) {
        switch (GameCanvas.state[2]) {
            case 1: {
                // Cells are a tenth of the rect, rounded: 240 and 320 give 24 by 32, a 10 by 10
                // grid. Each cell's clip grows from its centre to full size over 600 ms, revealing
                // the snapshot.
                final int cellWidth = (GameCanvas.gameRect.width * 100 / 10 + 50) / 100;
                final int cellHeight = (GameCanvas.gameRect.height * 100 / 10 + 50) / 100;
                final int width = GameUtil.approach(GameCanvas.gameTime, GameCanvas.stateStartTimes[0], 0, cellWidth, 600);
                final int height = GameUtil.approach(GameCanvas.gameTime, GameCanvas.stateStartTimes[0], 0, cellHeight, 600);
                final int offsetX = cellWidth - width >> 1;
                final int offsetY = cellHeight - height >> 1;
                for (int y = GameCanvas.gameRect.y; y < GameCanvas.gameRect.y + GameCanvas.gameRect.height; y += cellHeight) {
                    for (int x = GameCanvas.gameRect.x; x < GameCanvas.gameRect.x + GameCanvas.gameRect.width; x += cellWidth) {
                        graphics.setClip(x + offsetX, y + offsetY, width, height);
                        graphics.drawImage(GameCanvas.offscreenImage, 0, 0, 20);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Maps raw key codes to the codes the handlers use. Digits, '#', '*', -21 and -22 pass
     * unchanged; -6 and -7 become -21 and -22. Other keys go through getGameAction(): up, left,
     * right, down and fire become 50, 52, 54, 56 and 53. Other game actions return the action
     * value itself, and a key getGameAction() rejects keeps its raw code.
     */
    private final int mapKeyCode(int keyCode) {
        if ((keyCode >= 48 && keyCode <= 57) || keyCode == 35 || keyCode == 42 || keyCode == -21 || keyCode == -22) {
            return keyCode;
        }
        // the soft keys of devices that number them -6 / -7
        if (keyCode == -6 || keyCode == -7) {
            return (keyCode == -6) ? -21 : -22;
        }
        try {
            switch (keyCode = this.getGameAction(keyCode)) {
                case 1: {
                    keyCode = 50;
                    break;
                }
                case 2: {
                    keyCode = 52;
                    break;
                }
                case 5: {
                    keyCode = 54;
                    break;
                }
                case 6: {
                    keyCode = 56;
                    break;
                }
                case 8: {
                    keyCode = 53;
                    break;
                }
            }
            return keyCode;
        }
        catch (Throwable t) {
            return keyCode;
        }
    }
    
    protected final void showNotify() {
    }
    
    // Pauses with the in-game menu when the canvas is hidden
    protected final synchronized void hideNotify() {
        // When the canvas is hidden during a cut-scene or a battle, the in-game menu opens unless
        // a dialog is already up, so game time is paused on return.
        switch (GameCanvas.state[0]) {
            case 4:
            case 5:
            case 6:
            case 12: {
                if (GameCanvas.dialog != null && !GameCanvas.dialog.isClosed()) {
                    break;
                }
                this.showInGameMenu();
                GameCanvas.dialog.openAt(GameCanvas.elapsedTime);
                break;
            }
        }
    }
    
    /**
     * Ends the main loop after its current pass; run() then releases assets and calls
     * notifyDestroyed().
     */
    static final void stopRunning() {
        GameCanvas.running = false;
    }
    
    static final boolean isRunning() {
        return GameCanvas.running;
    }
    
    /**
     * Reads the single progress record in the order saveProgress() writes it. A missing store, no
     * record or a read error is swallowed, leaving the fields as they were; the store is closed
     * whenever it was opened.
     */
    private static final void loadProgress() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("gamZe_db16_re5", false, 0, false);
            if (store.getNumRecords() > 0) {
                final RecordEnumeration records = store.enumerateRecords(null, null, false);
                final byte[] data = records.nextRecord();
                final DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                GameCanvas.fullGameUnlocked = input.readBoolean();
                GameCanvas.hintShown = input.readBoolean();
                GameCanvas.soundOn = input.readBoolean();
                GameCanvas.difficulty = input.readByte();
                GameCanvas.level = input.readInt();
                GameCanvas.lives = input.readInt();
                GameCanvas.chapter = input.readInt();
                // The score array is replaced before reading, so a record cut short keeps the
                // scores read so far and zeros for the rest.
                GameCanvas.scores = new int[20];
                for (int i = 0; i < GameCanvas.scores.length; ++i) {
                    GameCanvas.scores[i] = input.readInt();
                }
                GameCanvas.playerName = input.readUTF();
                GameCanvas.playerId = input.readUTF();
            }
        }
        catch (Exception ex) {}
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
        }
    }
    
    /**
     * Deletes and recreates the store so it only ever holds this one record; all failures are
     * ignored. It writes getCurrentLevel() rather than level, so a saved game resumes at the first
     * level without a score.
     */
    private static final void saveProgress() {
        try {
            RecordStore.deleteRecordStore("gamZe_db16_re5");
        }
        catch (RecordStoreException ex) {}
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("gamZe_db16_re5", true, 0, true);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream output = new DataOutputStream(bytes);
            output.writeBoolean(GameCanvas.fullGameUnlocked);
            output.writeBoolean(GameCanvas.hintShown);
            output.writeBoolean(GameCanvas.soundOn);
            output.writeByte(GameCanvas.difficulty);
            output.writeInt(getCurrentLevel());
            output.writeInt(GameCanvas.lives);
            output.writeInt(GameCanvas.chapter);
            for (int i = 0; i < 20; ++i) {
                output.writeInt(GameCanvas.scores[i]);
            }
            output.writeUTF(GameCanvas.playerName);
            output.writeUTF(GameCanvas.playerId);
            final byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
        }
        catch (Exception ex) {}
        finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException ex) {}
            }
        }
    }
    
    /**
     * Fills the whole 240 by 320 screen near-black or near-white.
     */
    private static final void clearScreen(final Graphics graphics, final boolean dark) {
        if (dark) {
            graphics.setColor(1, 2, 4);
        }
        else {
            graphics.setColor(254, 253, 254);
        }
        graphics.fillRect(0, 0, 240, 320);
    }
    
    /**
     * Enters the tiled transition to nextState. state[1..4] are saved for the end of the
     * transition, and the snapshot is drawn inside changeState(8). The clock is then updated and
     * the start time reset, so the time spent drawing the snapshot does not eat into the 600 ms
     * reveal.
     */
    private final void switchStateDelayed(final int nextState) {
        System.arraycopy(GameCanvas.state, 1, GameCanvas.savedState, 0, GameCanvas.savedState.length);
        GameCanvas.state[1] = nextState;
        this.changeState(8);
        updateClock();
        GameCanvas.stateStartTimes[0] = GameCanvas.gameTime;
    }
    
    private static final boolean isBlinking(final long time, final int halfPeriod) {
        // True in the first half of each 2 * halfPeriod cycle: with 150, times 0 to 149 are on and
        // 150 to 299 are off.
        return time % (halfPeriod << 1) < halfPeriod;
    }
    
    /**
     * Exactly digits decimal digits, zero-padded, keeping only the lowest ones: 7 with 4 gives
     * "0007", and 12345 with 3 gives "345".
     */
    private static final String formatNumber(final int value, final int digits) {
        String text = "";
        int rest = value;
        for (int i = 0; i < digits; ++i) {
            text = new StringBuffer().append("").append(rest % 10).append(text).toString();
            rest /= 10;
        }
        return text;
    }
    
    // Index of the first level without a score, or 0 if there is none
    private static final int getCurrentLevel() {
        // Relies on played levels never scoring 0, since battles store at least 1; with every
        // level scored it returns 0.
        final int index = GameUtil.indexOf(GameCanvas.scores, 0);
        return (index < 0) ? 0 : index;
    }
}
