import javax.microedition.lcdui.Image;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public final class BattleScene
{
    private static int              state;
    private static int              levelStartTime;
    private static int              currentTime;
    private static boolean          interfaceLoaded;
    private static Image            image;
    private static int              phase;
    private static int              stageStartTime;
    private static int              modeStartTime;
    private static int              mode;
    private static int              subState;
    private static int              stageDifficulty;
    private static int              frameIndex;
    private static int              offsetX;
    private static int              offsetY;
    private static int              targetX;
    private static int              targetY;
    private static int              score;
    private static boolean          paused;

    private static long             totalPoints                 = 0L;
    private static int              counter;
    private static String           bannerText;
    private static long             messageTime;
    private static long             messageY;
    private static int              messageX;

    private static int              lastShownValue              = Integer.MIN_VALUE;
    private static int              messageAnimLength;
    private static int              plantAnimX;
    private static int              plantAnimY;
    private static int              energy;
    private static int              fillLevel;
    private static int              goalCount;
    private static int              heightPx;
    private static int              imageX;
    private static int              imageY;
    private static int              bkFrame;
    private static int              growthTime;
    private static boolean          casting;

    private static int              selectedIndex               = -1;

    private static int              lastDirection;
    private static int              pieceCount;

    private static int              queueSize;
    private static int              sampleCount;
    private static int              popDuration;

    private static int              targetIndex;

    private static int              lastIndex;
    private static int              cellWidth;
    private static int              cellHeight;
    private static int              scrollStartX;

    private static int              cellSize;
    private static int              step;
    private static int              halfCellSize;
    private static int              bankCount;
    private static int[]            objectData;
    private static int[]            beadGroup;

    private static int[]            centerButtonState;

    private static boolean          active;
    private static boolean          bumped;
    private static long             driftStartTimeX;
    private static int              gridCols;

    private static int              gridRows;
    private static int              beadGoal;

    private static int              beadsCollected;
    private static int              alpha;
    private static int              beadEffectLength;
    private static int              anchorY;
    private static long             phaseOffset;
    private static byte             catchCount;
    private static int              lastSpawn;
    private static byte             mistakeCount;
    private static byte             mistakeLimit;
    private static byte             dir;
    private static int              columnCount;
    private static int              spawnWait;

    private static int              missedShots;
    private static int              enemiesHit;
    private static byte             eventMode;
    private static int              enemyPace;
    private static byte             maxHits;
    private static int              targetCell;

    private static boolean          cellHit;
    private static boolean          cooldownActive;
    private static int              cursorCell;
    private static int              lastSpawnTime;
    private static byte             slideDir;

    private static byte             roundIndex;

    private static Object[]         cacheObjects;
    private static int              blockSize;
    private static int              anchorX;
    private static int              cameraY;

    private static int              crownX;

    private static int              crownY;
    private static int              leftFireX;
    private static int              leftFireY;
    private static int              rightFireX;
    private static int              castleX;
    private static int              rightFireY;
    private static int              castleY;
    private static int              clashPercent;
    private static int              lastTapTime                 = -1;
    private static int              crownWidth;

    private static int              beamCapWidth;

    private static int              crownGap;
    private static int              tapWindow;
    private static long             driftStartPercent;
    private static long             driftStartTime;
    private static long             driftSpeed;
    private static int              tapRating;
    private static int              pointsPerMove;
    private static Image            leftImage;
    private static Image            rightImage;
    private static long             scrollSpeed;
    private static long             diveSpeed;
    private static Animation        animFile;

    private static int              cursorIndex;
    private static int              cursorOffset;
    private static int              diveStartTime               = -1;
    private static int              diveBaseY;
    private static int              irmaY;
    private static int              spawnInterval;
    private static int              nextFishTime;
    private static int              speedFromLeft;
    private static int              speedFromRight;
    private static int              bobSpeed;
    private static int              bobAmplitude;
    private static int              bonusCrashLength;
    private static int              bonusPoints;
    private static int              fireY;

    private static int              anchorSlot                  = -1;
    private static int              targetTime;
    private static int              targetStayTime;
    private static int              lastHitTime;

    private static int              castAnimLength;

    private static int              portalCellSize;

    private static int              originX;
    private static int              originY;
    private static int              bonusCount2;
    private static int              arrowDirection;
    private static int              arrowIndex;
    private static int              arrowX;
    private static int              arrowY;
    private static boolean          arrowValid;
    private static int              dragStartTime;
    private static int              dragX;

    private static int              dragFromX;
    private static int              dragToX;
    private static int              dragFromY;
    private static int              dragToY;
    private static int              dragSlot;
    private static int              cursorPos;
    private static int              cursorLimit;
    private static int              dragOffset;

    private static long             dragStart2;

    private static long             cursorDriftX;
    private static long             cursorDriftY;
    private static long             panBaseX;
    private static long             panBaseY;
    private static long             cursorSpeedX;
    private static long             cursorSpeedY;
    private static long             cursorMoveTimeX;
    private static long             cursorMoveTimeY;
    private static int              cursorStateTime;
    private static int              cursorState;
    private static boolean          revealingItems;

    private static Animation        gerlAnim;
    private static int              cursorPosX;
    private static int              cursorPosY;

    private static long             downTime;
    private static long             cursorVelY;

    private static long             downPos;
    private static long             driftStartTimeY;
    private static long[]           tornadoStates;
    private static int              tornadoesLeft;

    private static int              crashAnimLength;
    private static int              catchWidth;

    private static int              halfWidth;
    private static int              catchHeight;
    private static int              cursorDrawSlot;
    private static int[]            particles;
    private static final int        shuffleStepTime             = (int) GameUtil.milliToFixed(0x1acL);
    private static long             shuffleStepStart;
    private static int              count;
    private static int              selectedStone;

    private static int              strelkaX;
    private static int              strelkaY;
    private static int              bitIndex;
    private static int              speedFactor;
    private static int              revealTime;
    private static int              turtleShowTime;

    private static int              stoneMoveTime;
    private static int              shuffleSteps;
    private static boolean          guessedRight;
    private static int              readIndex;
    private static int              secondStoneLength;
    private static int              returnsToWin;
    private static int              returnsMade;

    private static boolean          activeFlag;

    private static byte             shadowAnim;

    private static int              popupX;
    private static int              popupY;
    private static Animation        popupAnim;
    private static int              selectX;
    private static int              selectY;
    private static int              selectWidth;
    private static int              selectHeight;
    private static int              menuIndex;
    private static int              menuCount;
    private static int              menuTop;
    private static int              menuScroll;
    private static int              menuTimer;
    private static int              sortOutcome;
    private static byte             menuMode;
    private static byte[]           levelData;
    private static byte[]           tileData;
    private static byte[]           mapData;
    private static byte[]           saveData;
    private static String[]         menuItems;
    private static String[]         labels;
    private static byte             soundId;
    private static byte             musicId;
    private static byte             volume;
    private static int              textX;
    private static int              textY;
    private static int              textWidth;
    private static int              textHeight;
    private static boolean          textVisible;
    private static String[]         textLines;
    private static int              lineCount;
    private static byte             textMode;
    private static boolean          scrolling;
    private static int[][]          tileGrid;
    private static int[][]          tileState;
    private static int              tileCount;
    private static byte             tileMode;
    private static boolean          gridDirty;
    private static long             lastFrameTime;
    private static long             lastUpdateTime;
    private static long             pauseTime;
    private static long             resumeTime;
    private static long             elapsedTime;
    private static int              frameRate;
    private static long             nextFrameTime;
    private static final long       frameInterval               = GameUtil.toFixed(40);
    private static int              effectX;
    private static int              effectY;
    private static int              effectFrame;
    private static int              effectCount;
    private static int              shakeX;
    private static int              shakeY;
    private static int              shakeTime;
    private static int              fadeLevel;
    private static int              fadeStep;
    private static int              hintIndex;
    private static int              hintTimer;
    private static int              dragY;
    private static int              comboTimer;
    private static int              bestScore;
    private static int              totalScore;

    private static SpriteSheet      spriteSheet;
    private static boolean          sceneLoaded;
    private static GameCanvas       scene;
    private static Image            background;
    private static int              screenCenterX;
    private static int              screenCenterY;
    private static int              winDelay;
    private static int              failDelay;
    private static int              leafWidth;
    private static int              halfLeafWidth;
    private static int              leafHeight;
    private static int              halfLeafHeight;
    private static int              backgroundX;
    private static int              backgroundY;
    private static int              idleTime;
    private static int              beadOffset;
    private static int              beadAnimLength;
    private static int              beadInterval;
    private static long             ringRadius;
    private static int              lastHitX;
    private static int              firstStoneLength;
    private static Animation        currentAnim;
    private static int              blowX;
    private static int              blowBaseY;
    private static int              blackLocatorY;
    private static int              rightBound;
    private static int              blowAnimLength;
    private static String[]         labelNames;
    private static String[]         hintNames;
    private static String[]         animNames;
    private static int[][]          chains;
    private static long             gravity;
    private static int              launchSpeed;
    private static int              fillLocatorX;
    private static int              fillLocatorY;
    private static int              girlX;
    private static int              girlY;
    private static int              basePosX;
    private static int              basePosY;
    private static int              gaugeEmptyOffsetY;
    private static int              gaugeFullOffsetY;
    private static int              gaugeOffsetX;
    private static int              gaugeOffsetY;
    private static int              timeLimit;
    private static int              pendingPressKey;
    private static int              pendingReleaseKey;
    private static int              scrollStartTime;
    private static int              wrapCopyStart;
    private static int              turtleSlot;
    private static byte[]           questions;
    private static byte[]           choices;
    private static byte[]           order;
    private static byte[]           rowPieces;
    private static int[][]          altGridTable;
    private static int              fillPercent;
    private static int              targetSlot                  = -1;
    private static int              nextSpawnTime;
    private static int              spawnDelay;
    private static int              spawnDuration;
    private static int              castStartTime;
    private static int              castDuration;
    private static int              firstPick;
    private static int              secondPick;
    private static int              cardsCleared;
    private static long             moveSpeed;
    private static int              correctMoves;
    private static int              itemsLeft;
    private static int              hoveredItem;
    private static long             cursorVelX;
    private static int              halfCatchWidth;
    private static int              timeBonusPoints;
    private static boolean          doneFlag;
    private static int              fillHeight;
    private static int              sprayStartTime;
    private static int              beadCount;
    private static int              roundPoints;
    private static int              flightTime;
    private static int              grainFallTime;
    private static int              grainPoints;
    private static byte             questionCount;
    private static byte             questionIndex;
    private static byte             orderPos;
    private static byte             cursorRow;
    private static byte             wrongMark;
    private static int              earnedTextX;
    private static int              earnedTextY;
    private static int              goalX;
    private static byte             rockHeightZone;
    private static boolean          easyTrack;
    private static int              crownGoalX;
    private static byte             crownHeightZone;
    private static boolean          canFinish;
    private static long             aimDriftRate;
    private static int              animStartTime;
    private static int              spawnWaitStart;
    private static byte             readyShot;
    private static int              activeSlot;
    private static int              cameraX;
    private static long             aimBaseAngle;
    private static long             aimAngle;
    private static long             aimRate;
    private static long             baseTime;
    private static int              lastMessageScore;
    private static final long       AIM_KEY_RATE                = GameUtil.toFixed(40);
    private static byte             cheerCount;
    private static int              cellTime;
    private static final int        PHASE_PLAYING               = 1;
    private static final int        PHASE_END                   = 3;
    private static final int        PARTICLE_INTERVAL           = 150;
    private static final int        SPRAY_FILL                  = 50;
    private static final int        SPRAY_TIME                  = 1000;
    private static final int        PARTICLE_INTS               = 11;
    private static final int        FULL_FILL                   = 100;
    private static final int        MAX_AIM_ANGLE               = 90;
    private static final int        NO_TIME_LEFT                = 0;
    private static int              lastParticleTime;

    private BattleScene()
    {
    }

    /**
     * Creates the scene for the given mini-game.
     * 
     * @param gameNumber the number of the mini-game (the state)
     */
    public BattleScene(final int gameNumber)
    {
        state = gameNumber;
    }

    private static final void resetPoints(final int points)
    {
        totalPoints = GameUtil.toFixed(points);
        addPoints(0);
    }

    private static final void addPoints(int points)
    {
        // stageDifficulty scales the points before they are added
        if (stageDifficulty != 0)
        {
            points = GameUtil.mulRound(points, 103);
        }

        totalPoints += GameUtil.toFixed(points);
    }

    /**
     * Starts the mini-game at the given game time.
     * 
     * @param startMs the game time in milliseconds
     */
    public static final void start(final int startMs)
    {
        currentTime = levelStartTime = startMs;
        clearMessage();

        resetPoints(0);
        timeBonusPoints = 0;

        phase = PHASE_PLAYING;
        stageStartTime = levelStartTime;
        modeStartTime = mode = -1;
        enterMode(1000);

        setupStage();
    }



    // Loads the resources of the current mini-game piece by piece; loadStep is the loading progress.
    public static final void loadScene(GameCanvas canvas, int loadStep) {
        if (!interfaceLoaded) {
            Animation.load("interface.anm3");
            messageAnimLength = Animation.find("interface.anm3", "1").getLength();
            scene = canvas;
            screenCenterX = canvas.getViewport().x + (canvas.getViewport().width >> 1);
            screenCenterY = canvas.getViewport().y + (canvas.getViewport().height >> 1);
            modeStartTime = 0;
            stageStartTime = 0;
            levelStartTime = 0;
            currentTime = 0;
            phase = 0;
            resetPoints(0);
            interfaceLoaded = true;
        }
        switch (state) {
            case 257:
                switch (loadStep) {
                    case 20:
                        GameUtil.loadSheetFile("tornadoGFX.obj");
                        break;
                    case 45:
                        Animation.load("tornado.anm3");
                        crashAnimLength = Animation.find("tornado.anm3", "torn2_crash").getLength();
                        break;
                    case 70:
                        background = GameUtil.loadImage("backVboll.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 258:
                switch (loadStep) {
                    case 20:
                        background = GameUtil.loadImage("backRoom.jpg");
                        break;
                    case 40:
                        GameUtil.loadGeometry("room.geo");
                        break;
                    case 60:
                        {
                            Hashtable geometry = GameUtil.getGeometryGroup("1");
                            Enumeration keys = geometry.keys();
                            particles = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("item") && key.length() > "item".length()) {
                                    String number = key.substring("item".length());
                                    try {
                                        int index = Integer.parseInt(number);
                                        if (index >= particles.length >> 1) {
                                            int[] grown = new int[(index << 1) + 2];
                                            System.arraycopy(particles, 0, grown, 0, particles.length);
                                            particles = grown;
                                        }
                                        int[] coords = (int[]) geometry.get(key);
                                        particles[index << 1] = coords[1];
                                        particles[(index << 1) + 1] = coords[2];
                                    } catch (Exception ignored) {}
                                }
                            }
                            girlX = GameUtil.mulRound(scene.getViewport().width, 92);
                            girlY = GameUtil.mulRound(scene.getViewport().height, 95);
                            break;
                        }
                    case 75:
                        Animation.load("gerl_Kornelia_obich_stoi.anm3");
                        gerlAnim = Animation.find("gerl_Kornelia_obich_stoi.anm3", "1");
                        failDelay = 2000;
                        winDelay = 2000;
                        break;
                    case 90:
                        Animation.load("room.anm3");
                        break;
                    default:
                        break;
                }
                break;
            case 259:
                {
                    Rect viewport = canvas.getViewport();
                    switch (loadStep) {
                        case 20:
                            Animation.load("fill.anm3");
                            break;
                        case 40:
                            spriteSheet = GameUtil.getSheet("fillGFX.obj", "fillPNG.png");
                            launchSpeed = GameUtil.mulRound(viewport.width, 125);
                            gravity = -GameUtil.toFixed(GameUtil.mulRound(viewport.height, 90));
                            gaugeOffsetX = GameUtil.mulRound(70, viewport.width);
                            gaugeOffsetY = gaugeEmptyOffsetY = GameUtil.mulRound(viewport.height, 50);
                            gaugeFullOffsetY = GameUtil.mulRound(viewport.height, 65);
                            break;
                        case 60:
                            background = GameUtil.loadImage("backCastle.jpg");
                            break;
                        case 75:
                            {
                                Animation.load("gerl_Irma_mag_caste.anm3");
                                basePosX = canvas.getViewport().width - background.getWidth() >> 1;
                                basePosY = canvas.getViewport().height - background.getHeight() >> 1;
                                Animation castAnim = Animation.find("gerl_Irma_mag_caste.anm3", "2");
                                girlX = fillLocatorX = basePosX + GameUtil.mulRound(background.getWidth(), 15);
                                fillLocatorX = fillLocatorX - Animation.getLabelValue(castAnim, true, 0, "LOCATOR", true)
                                        + Animation.getLabelValue(castAnim, true, 0, "xan", true);
                                girlY = fillLocatorY = basePosY + GameUtil.mulRound(background.getHeight(), 90);
                                fillLocatorY = fillLocatorY - Animation.getLabelValue(castAnim, false, 0, "LOCATOR", true)
                                        + Animation.getLabelValue(castAnim, false, 0, "xan", true);
                                break;
                            }
                        case 85:
                            Animation.load("gerl_Irma_mag_stoi.anm3");
                            winDelay = Animation.find("gerl_Irma_mag_stoi.anm3", "3").getLength();
                            failDelay = Animation.find("gerl_Irma_mag_stoi.anm3", "2").getLength();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 260:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("medal_gfx.obj");
                        labelNames = new String[]{"rozovii", "sinii", "krasnii", "zelenii", "golyboi"};
                        hintNames = new String[]{"2", "1", "3", "5", "4"};
                        break;
                    case 40:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("medal_gfx.obj", "medal_narezka.png"));
                        break;
                    case 50:
                        Animation.load("medal_paciv.anm3");
                        break;
                    case 60:
                        Animation.load("medal_aktiv1.anm3");
                        break;
                    case 70:
                        Animation.load("medal.anm3");
                        break;
                    case 80:
                        Animation.load("medal_ramka.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backVboll.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 261:
                switch (loadStep) {
                    case 20:
                        Animation.load("sort.anm3");
                        break;
                    case 35:
                        background = GameUtil.loadImage("backHouse.jpg");
                        particles = new int[9];
                        break;
                    case 60:
                        Animation.load("gerl_HaiLin_obich_stoi.anm3");
                        break;
                    case 80:
                        {
                            blowX = screenCenterX;
                            blowBaseY = GameUtil.mulRound(background.getHeight(), 82);
                            Animation girlAnim = Animation.find("sort.anm3", "gerl");
                            int locatorY = Animation.getLabelValue(girlAnim, false, 0, "LOCATOR", true);
                            blackLocatorY = Animation.getLabelValue(girlAnim, false, 0, "LOCATOR_black", true) + blowBaseY - locatorY;
                            rightBound = Animation.getLabelValue(girlAnim, false, 0, "LOCATOR_wait", true) + blowBaseY - locatorY;
                            blowAnimLength = Animation.find("sort.anm3", "blow_left").getLength();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 262:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("lunchgfx.obj");
                        break;
                    case 40:
                        animNames = new String[]{"2", "3", "4", "1", "cook", "5", "gut", "gud1", "bed", "bed1"};
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("lunchgfx.obj", "lunch.png"));
                        break;
                    case 70:
                        Animation.load("lunch.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backHouse.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 263:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("math_gfx.obj");
                        animNames = new String[]{"videlenie", "aktiv", "pass", "1", "2", "3", "6", "4", "5"};
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("math_gfx.obj", "math_narezka.png"));
                        break;
                    case 60:
                        Animation.load("math_ramka.anm3");
                        break;
                    case 70:
                        Animation.load("gerl_Vill_obich_stoi.anm3");
                        break;
                    case 80:
                        Animation.load("gerl_Tarani_obich_stoi.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backRoom.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 264:
                switch (loadStep) {
                    case 30:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("braceletGFX.obj", "braceletPNG.png"));
                        break;
                    case 50:
                        Animation.load("bracelet.anm3");
                        break;
                    case 70:
                        background = GameUtil.loadImage("backVboll.jpg");
                        break;
                    case 85:
                        {
                            step = (int) GameUtil.toFixed(cellSize = spriteSheet.frames[1].width);
                            halfCellSize = cellSize >> 1;
                            beadOffset = spriteSheet.frames[21].width >> 1;
                            Rect viewport = canvas.getViewport();
                            gridCols = viewport.width / cellSize;
                            // the top 48 pixels are kept free of beads
                            gridRows = (viewport.height - 48) / cellSize;
                            originX = viewport.x + (viewport.width - gridCols * cellSize >> 1);
                            originY = viewport.y + 48 + (viewport.height - 48 - gridRows * cellSize >> 1);
                            beadAnimLength = Animation.find("bracelet.anm3", "bead1").getLength();
                            beadEffectLength = Animation.find("bracelet.anm3", "effect1").getLength();
                            ringRadius = GameUtil.fixedDiv(GameUtil.toFixed(12 * cellSize), GameUtil.milliToFixed(6280L));
                            beadInterval = (1500 - beadEffectLength) / 12;
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 265:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("runGFX.obj");
                        animNames = new String[]{"1", "2", "3", "4", "5", "6", "bonus", "bonus2", "m1", "atak", "m2",
                                "atak2", "smoke", "3"};
                        break;
                    case 50:
                        try {
                            TileMap.load("runMAP.dmp2");
                            TileMap.setTime(currentTime);
                            Rect viewport = scene.getViewport();
                            TileMap.setSize(canvas.getViewport().width, canvas.getViewport().height);
                            TileMap.setPosition(0, viewport.height - TileMap.height >> 1);
                            lastHitX = TileMap.y;
                        } catch (Exception ignored) {}
                        GameUtil.loadImageTable("run.pass");
                        blockSize = (Integer) (cacheObjects = GameUtil.getImageData("1"))[3];
                        break;
                    case 60:
                        Animation.load("run.anm3");
                        break;
                    case 70:
                        Animation.load("run_Vill.anm3");
                        break;
                    case 80:
                        {
                            GameUtil.loadGeometry("run.geo");
                            Hashtable geometry = GameUtil.getGeometryGroup("1");
                            int objectCount = 0;
                            Enumeration keys = geometry.keys();
                            while (keys.hasMoreElements()) {
                                objectCount++;
                                keys.nextElement();
                            }
                            chains = new int[objectCount][7];
                            int objectIndex = 0;
                            Enumeration names = geometry.keys();
                            while (names.hasMoreElements()) {
                                String key = (String) names.nextElement();
                                // the key is a list of numbers separated by '_'
                                byte partCount = 1;
                                char[] chars = key.toCharArray();
                                for (int keyPos = 0; keyPos < chars.length; keyPos++) {
                                    if (chars[keyPos] == '_') {
                                        partCount++;
                                    }
                                }
                                int[] parts = new int[partCount];
                                byte digit = 1;
                                for (int keyPos = chars.length - 1; keyPos > -1; keyPos--) {
                                    if (chars[keyPos] != '_') {
                                        parts[partCount - 1] += (chars[keyPos] - '0') * digit;
                                        digit *= 10;
                                    } else {
                                        digit = 1;
                                        partCount--;
                                    }
                                }
                                int[] coords = (int[]) geometry.get(key);
                                switch (parts[0]) {
                                    case 3:
                                        chains[objectIndex][0] = roundUpToBlock(coords[1]);
                                        chains[objectIndex][1] = roundUpToBlock(coords[2]);
                                        chains[objectIndex][2] = 6;
                                        chains[objectIndex][3] = currentTime;
                                        chains[objectIndex][4] = 0;
                                        chains[objectIndex][5] = 0;
                                        objectIndex++;
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                            GameUtil.clearGeometry();
                            break;
                        }
                    case 90:
                        Animation.load("gerl_Vill_obich_stoi.anm3");
                        break;
                    default:
                        break;
                }
                break;
            case 266:
                switch (loadStep) {
                    case 50:
                        animNames = new String[]{"4", "2", "5", "3", "1", "10", "11", "9", "8", "6", "6", "27", "7", "12",
                                "19", "15", "15", "13", "17", "16", "16", "14", "18", "26", "26", "25", "24", "28",
                                "20", "21", "22", "23"};
                        break;
                    case 60:
                        Animation.load("demon_Tarani.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backDemon.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 267:
                switch (loadStep) {
                    case 15:
                        background = GameUtil.loadImage("backPortal.jpg");
                        break;
                    case 25:
                        Animation.load("portal_anm.anm3");
                        break;
                    case 50:
                        spriteSheet = GameUtil.getSheet("portal_gfx.obj", "portal_narezka.png");
                        break;
                    case 65:
                        GameUtil.acquireSheet(spriteSheet);
                        portalCellSize = spriteSheet.frames[1].width;
                        // the portal grid is four tiles wide and high, centred in the viewport
                        originX = (canvas.getViewport().width - (portalCellSize << 2) >> 1) + canvas.getViewport().x;
                        originY = (canvas.getViewport().height - (portalCellSize << 2) >> 1) + canvas.getViewport().y;
                        break;
                    case 75:
                        Animation.load("gerl_Kornelia_mag_caste.anm3");
                        girlX = canvas.getViewport().x + GameUtil.mulRound(canvas.getViewport().width, 80);
                        girlY = canvas.getViewport().y + GameUtil.mulRound(canvas.getViewport().height, 92);
                        break;
                    case 85:
                        Animation.load("gerl_Kornelia_mag_stoi.anm3");
                        winDelay = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3").getLength();
                        failDelay = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2").getLength();
                        break;
                    default:
                        break;
                }
                break;
            case 268:
                switch (loadStep) {
                    case 30:
                        animNames = new String[]{"6", "4", "3", "2", "1", "5", "6", "4", "3", "2", "1", "5", "7", "9", "9",
                                "8", "7"};
                        break;
                    case 60:
                        Animation.load("vbol_men.anm3");
                        break;
                    case 70:
                        Animation.load("vboll_Tarani.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backVboll.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 269:
                switch (loadStep) {
                    case 20:
                        Animation.load("catch.anm3");
                        break;
                    case 50:
                        background = GameUtil.loadImage("backGlade.jpg");
                        break;
                    case 75:
                        {
                            GameUtil.loadGeometry("catch.geo");
                            Hashtable geometry = GameUtil.getGeometryGroup("1");
                            Enumeration keys = geometry.keys();
                            particles = new int[18];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("den") && key.length() > "den".length()) {
                                    int index = Integer.parseInt(key.substring("den".length(), key.length()));
                                    int[] coords = (int[]) geometry.get(key);
                                    particles[index << 1] = coords[1];
                                    particles[(index << 1) + 1] = coords[2];
                                }
                            }
                            GameUtil.clearGeometry();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 270:
                switch (loadStep) {
                    case 10:
                        background = GameUtil.loadImage("backCastle.jpg");
                        break;
                    case 20:
                        Animation.load("gerl_Vill_mag_caste.anm3");
                        break;
                    case 35:
                        {
                            Rect viewport = canvas.getViewport();
                            girlX = viewport.x + GameUtil.mulRound(viewport.width, 8);
                            girlY = viewport.y + GameUtil.mulRound(viewport.height, 90);
                            crownX = viewport.x + GameUtil.mulRound(viewport.width, 82);
                            crownY = viewport.y + GameUtil.mulRound(viewport.height, 90);
                            Animation castAnim = Animation.find("gerl_Vill_mag_caste.anm3", "2");
                            leftFireX = -Animation.getLabelValue(castAnim, true, 0, "LOCATOR", true)
                                    + (girlX + Animation.getLabelValue(castAnim, true, 0, "FIRE", true));
                            leftFireY = -Animation.getLabelValue(castAnim, false, 0, "LOCATOR", true)
                                    + (girlY + Animation.getLabelValue(castAnim, false, 0, "FIRE", true));
                            castleX = (viewport.width - background.getWidth() >> 1) + viewport.x;
                            castleY = viewport.y + (viewport.height - background.getHeight());
                            break;
                        }
                    case 50:
                        Animation.load("gerl_Vill_mag_stoi.anm3");
                        winDelay = Animation.find("gerl_Vill_mag_stoi.anm3", "3").getLength();
                        failDelay = Animation.find("gerl_Vill_mag_stoi.anm3", "2").getLength();
                        break;
                    case 65:
                        {
                            Animation.load("crown.anm3");
                            Animation crownAnim = Animation.find("crown.anm3", "fobos");
                            rightFireX = -Animation.getLabelValue(crownAnim, true, 0, "LOCATOR", true)
                                    + (crownX + Animation.getLabelValue(crownAnim, true, 0, "FIRE", true));
                            rightFireY = -Animation.getLabelValue(crownAnim, false, 0, "LOCATOR", true)
                                    + (crownY + Animation.getLabelValue(crownAnim, false, 0, "FIRE", true));
                            break;
                        }
                    case 80:
                        crownWidth = (spriteSheet = GameUtil.getSheet("crownGFX.obj", "crownPNG.png")).frames[1].width;
                        beamCapWidth = spriteSheet.frames[4].width;
                        crownGap = rightFireX - leftFireX - (beamCapWidth << 1);
                        GameUtil.acquireSheet(spriteSheet);
                        leftImage = createTiledImage(0, 3);
                        rightImage = createTiledImage(0, 6);
                        break;
                    default:
                        break;
                }
                break;
            case 271:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("stealGFX.obj");
                        animNames = new String[]{"2", "crown_normal", "shadow_1", "shadow_2", "shadow_3", "man_active",
                                "man_active", "spider_normal", "spider_active", "crown_crash1", "crown_crash1",
                                "crown_fall", "3", "4", "2"};
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("stealGFX.obj", "stealPNG.png"));
                        break;
                    case 60:
                        Animation.load("steal.anm3");
                        break;
                    case 70:
                        Animation.load("gerl_HaiLin_mag_caste.anm3");
                        break;
                    case 80:
                        Animation.load("gerl_HaiLin_mag_stoi.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backCastle2.png");
                        break;
                    default:
                        break;
                }
                break;
            case 272:
                switch (loadStep) {
                    case 25:
                        Animation.load("turtle.anm3");
                        firstStoneLength = Animation.find("turtle.anm3", "kamen1").getLength();
                        secondStoneLength = Animation.find("turtle.anm3", "kamen2").getLength();
                        break;
                    case 45:
                        {
                            GameUtil.loadGeometry("turtle.geo");
                            Hashtable geometry = GameUtil.getGeometryGroup("1");
                            Enumeration keys = geometry.keys();
                            particles = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("stone_") && key.length() > "stone_".length()) {
                                    int index = Integer.parseInt(key.substring("stone_".length(), key.length()));
                                    if (index >= particles.length >> 1) {
                                        int[] grown = new int[(index << 1) + 2];
                                        System.arraycopy(particles, 0, grown, 0, particles.length);
                                        particles = grown;
                                    }
                                    int[] coords = (int[]) geometry.get(key);
                                    particles[index << 1] = coords[1];
                                    particles[(index << 1) + 1] = coords[2];
                                }
                            }
                            GameUtil.clearGeometry();
                            break;
                        }
                    case 65:
                        background = GameUtil.loadImage("backGlade.jpg");
                        break;
                    case 95:
                        revealTime = firstStoneLength + 1000;
                        turtleShowTime = 2000 + secondStoneLength + secondStoneLength;
                        stoneMoveTime = 700 + secondStoneLength + secondStoneLength;
                        break;
                    default:
                        break;
                }
                break;
            case 273:
                switch (loadStep) {
                    case 15:
                        animNames = new String[]{"eda1", "eda3", "eda4", "eda5", "miska", "miska"};
                        break;
                    case 30:
                        GameUtil.loadSheetFile("cat_gfx.obj");
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("cat_gfx.obj", "cat_narezka.png"));
                        break;
                    case 70:
                        Animation.load("cat_go.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backHouse.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 274:
                switch (loadStep) {
                    case 20:
                        animNames = new String[]{"2", "rock_fly", "rock_crash", "rock_fall"};
                        break;
                    case 30:
                        GameUtil.loadSheetFile("stregth.obj");
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("stregth.obj", "stregthPNG.png"));
                        break;
                    case 60:
                        Animation.load("stregth.anm3");
                        break;
                    case 70:
                        Animation.load("gerl_Kornelia_mag_caste.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backPortal.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 275:
                switch (loadStep) {
                    case 15:
                        Animation.load("daving.anm3");
                        particles = new int[0];
                        break;
                    case 40:
                        try {
                            TileMap.load("daving.dmp2");
                        } catch (IOException ignored) {
                        }
                        break;
                    case 60:
                        scrollSpeed = GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 12));
                        diveSpeed = GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 25));
                        speedFromLeft = (int) GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 25));
                        speedFromRight = (int) GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, -10));
                        break;
                    case 70:
                        TileMap.setSize(canvas.getViewport().width, canvas.getViewport().height);
                        TileMap.setPosition(0, 0);
                        TileMap.setTime(-1L);
                        break;
                    case 95:
                        winDelay = 3000;
                        failDelay = Animation.find("daving.anm3", "irma2").getLength();
                        bonusCrashLength = Animation.find("daving.anm3", "bonus_crash").getLength();
                        break;
                    default:
                        break;
                }
                break;
            case 276:
                switch (loadStep) {
                    case 10:
                        Animation.load("wall.anm3");
                        break;
                    case 20:
                        Animation.load("demon_Tarani.anm3");
                        break;
                    case 30:
                        Animation.load("gerl_Tarani_mag_caste.anm3");
                        castAnimLength = Animation.find("gerl_Tarani_mag_caste.anm3", "3").getLength();
                        currentAnim = Animation.find("gerl_Tarani_mag_caste.anm3", "1");
                        break;
                    case 40:
                        Animation.load("gerl_Tarani_mag_stoi.anm3");
                        winDelay = Animation.find("gerl_Tarani_mag_stoi.anm3", "3").getLength();
                        failDelay = Animation.find("gerl_Tarani_mag_stoi.anm3", "2").getLength();
                        break;
                    case 60:
                        {
                            GameUtil.loadGeometry("wall.geo");
                            Hashtable geometry = GameUtil.getGeometryGroup("1");
                            Enumeration keys = geometry.keys();
                            objectData = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("garb") && key.length() > "garb".length()) {
                                    // four values are kept for each piece of garbage
                                    int offset = Integer.parseInt(key.substring("garb".length(), key.length())) << 2;
                                    if (offset >= objectData.length) {
                                        int[] grown = new int[offset + 4];
                                        System.arraycopy(objectData, 0, grown, 0, objectData.length);
                                        objectData = grown;
                                    }
                                    int[] coords = (int[]) geometry.get(key);
                                    objectData[offset] = coords[1];
                                    objectData[offset + 1] = coords[2];
                                }
                            }
                            GameUtil.clearGeometry();
                            break;
                        }
                    case 70:
                        try {
                            TileMap.load("wall.dmp2");
                        } catch (IOException ignored) {
                        }
                        break;
                    case 85:
                        TileMap.setSize(canvas.getViewport().width, canvas.getViewport().height);
                        TileMap.setWrapping(false);
                        TileMap.setPosition(0, TileMap.height - canvas.getViewport().height);
                        break;
                    default:
                        break;
                }
                break;
            case 277:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadSheetFile("twiceGFX.obj");
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("twiceGFX.obj", "twicePNG.png"));
                        break;
                    case 60:
                        Animation.load("twice.anm3");
                        break;
                    case 90:
                        background = GameUtil.loadImage("backDemon.jpg");
                        break;
                    default:
                        break;
                }
                break;
            case 278:
                switch (loadStep) {
                    case 15:
                        Animation.load("plant.anm3");
                        idleTime = 0;
                        growthTime = 0;
                        break;
                    case 40:
                        animFile = Animation.find("plant.anm3", "1");
                        Animation.load("gerl_Kornelia_mag_caste.anm3");
                        Animation.load("gerl_Kornelia_mag_stoi.anm3");
                        currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1");
                        break;
                    case 50:
                        GameUtil.acquireSheet(spriteSheet = GameUtil.getSheet("plant.obj", "plant.png"));
                        break;
                    case 65:
                        {
                            background = GameUtil.loadImage("backGlade.jpg");
                            Rect viewport = canvas.getViewport();
                            backgroundX = viewport.x + (viewport.width - background.getWidth() >> 1);
                            backgroundY = viewport.y + (viewport.height - background.getHeight() >> 1);
                            halfLeafWidth = (leafWidth = spriteSheet.frames[61].width) >> 1;
                            halfLeafHeight = (leafHeight = spriteSheet.frames[61].height) >> 1;
                            particles = new int[8];
                            int plantX = backgroundX + GameUtil.mulRound(background.getWidth(), 65);
                            int plantY = backgroundY + GameUtil.mulRound(background.getHeight(), 40);
                            particles[0] = plantX + halfLeafWidth;
                            particles[1] = plantY - halfLeafHeight;
                            particles[2] = plantX - halfLeafWidth;
                            particles[3] = plantY - leafHeight - halfLeafHeight;
                            particles[6] = plantX - halfLeafWidth - leafWidth;
                            particles[7] = plantY - halfLeafHeight;
                            particles[4] = plantX - halfLeafWidth;
                            particles[5] = plantY + halfLeafHeight;
                            plantAnimX = backgroundX + GameUtil.mulRound(background.getWidth(), 20);
                            plantAnimY = backgroundY + GameUtil.mulRound(background.getHeight(), 69);
                            girlX = backgroundX + GameUtil.mulRound(background.getWidth(), 72);
                            girlY = backgroundY + GameUtil.mulRound(background.getHeight(), 87);
                            break;
                        }
                    case 85:
                        winDelay = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3").getLength();
                        failDelay = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2").getLength();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (loadStep >= 95 && !sceneLoaded) {
            sceneLoaded = true;
        }
    }

  // Unloads the animations and graphics of the current mini-game and resets its shared state.
  public static final void releaseScene() {
    if (sceneLoaded) {
      switch (state) {
        case 257:
          Animation.release("tornado.anm3");
          GameUtil.unloadIfUnused("tornadoGFX.obj");
          tornadoStates = null;
          break;
        case 258:
          Animation.release("room.anm3");
          gerlAnim = null;
          GameUtil.unloadIfUnused("gerl_Kornelia.obj");
          Animation.release("gerl_Kornelia_obich_stoi.anm3");
          GameUtil.clearGeometry();
          GameUtil.unloadIfUnused("roomGFX.obj");
          break;
        case 259:
          GameUtil.releaseSheet(spriteSheet);
          Animation.release("gerl_Irma_mag_stoi.anm3");
          Animation.release("gerl_Irma_mag_caste.anm3");
          Animation.release("fill.anm3");
          GameUtil.unloadIfUnused("fillGFX.obj");
          GameUtil.unloadIfUnused("gerl_Irma_mag_stoi.obj");
          break;
        case 260:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("medal_paciv.anm3");
          Animation.release("medal_aktiv1.anm3");
          Animation.release("medal.anm3");
          Animation.release("medal_ramka.anm3");
          GameUtil.unloadIfUnused("medal_gfx.obj");
          order = null;
          rowPieces = null;
          hintNames = null;
          labelNames = null;
          break;
        case 261:
          Animation.release("sort.anm3");
          Animation.release("gerl_HaiLin_obich_stoi.anm3");
          GameUtil.unloadIfUnused("sort_gfx.obj");
          GameUtil.unloadIfUnused("gerl_HaiLin.obj");
          break;
        case 262:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("lunch.anm3");
          GameUtil.unloadIfUnused("lunchgfx.obj");
          break;
        case 263:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("math_ramka.anm3");
          Animation.release("gerl_Vill_obich_stoi.anm3");
          Animation.release("gerl_Tarani_obich_stoi.anm3");
          GameUtil.unloadIfUnused("math_gfx.obj");
          questions = null;
          choices = null;
          break;
        case 264:
          Animation.release("bracelet.anm3");
          GameUtil.releaseSheet(spriteSheet);
          GameUtil.unloadIfUnused("braceletGFX.obj");
          break;
        case 265:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("run.anm3");
          Animation.release("run_Vill.anm3");
          Animation.release("gerl_Vill_obich_stoi.anm3");
          GameUtil.unloadIfUnused("runGFX.obj");
          GameUtil.clearImageTable();
          TileMap.release();
          cacheObjects = null;
          break;
        case 266:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("demon_Tarani.anm3");
          break;
        case 267:
          Animation.release("gerl_Kornelia_mag_stoi.anm3");
          Animation.release("gerl_Kornelia_mag_caste.anm3");
          GameUtil.releaseSheet(spriteSheet);
          Animation.release("portal_anm.anm3");
          GameUtil.unloadIfUnused("portal_gfx.obj");
          GameUtil.unloadIfUnused("gerl_Kornelia.obj");
          break;
        case 268:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("vbol_men.anm3");
          Animation.release("vboll_Tarani.anm3");
          break;
        case 269:
          Animation.release("catch.anm3");
          GameUtil.unloadIfUnused("catchGFX.obj");
          break;
        case 270:
          GameUtil.releaseSheet(spriteSheet);
          Animation.release("crown.anm3");
          Animation.release("gerl_Vill_mag_stoi.anm3");
          Animation.release("gerl_Vill_mag_caste.anm3");
          GameUtil.unloadIfUnused("crownGFX.obj");
          GameUtil.unloadIfUnused("gerl_Vill_mag_stoi.obj");
          rightImage = null;
          leftImage = null;
          break;
        case 271:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("steal.anm3");
          Animation.release("gerl_HaiLin_mag_caste.anm3");
          Animation.release("gerl_HaiLin_mag_stoi.anm3");
          GameUtil.unloadIfUnused("stealGFX.obj");
          break;
        case 272:
          Animation.release("turtle.anm3");
          GameUtil.unloadIfUnused("turtle_gfx.obj");
          GameUtil.unloadIfUnused("braceletGFX.obj");
          break;
        case 273:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("cat_go.anm3");
          GameUtil.unloadIfUnused("cat_gfx.obj");
          break;
        case 274:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("stregth.anm3");
          Animation.release("gerl_Kornelia_mag_caste.anm3");
          GameUtil.unloadIfUnused("stregth.obj");
          break;
        case 275:
          TileMap.release();
          Animation.release("daving.anm3");
          break;
        case 276:
          TileMap.release();
          Animation.release("gerl_Tarani_mag_stoi.anm3");
          Animation.release("gerl_Tarani_mag_caste.anm3");
          Animation.release("demon_Tarani.anm3");
          Animation.release("wall.anm3");
          GameUtil.unloadIfUnused("wall.obj");
          GameUtil.unloadIfUnused("gerl_Tarani.obj");
          break;
        case 277:
          if (spriteSheet != null) {
            GameUtil.releaseSheet(spriteSheet);
          }
          Animation.release("twice.anm3");
          break;
        case 278:
          GameUtil.releaseSheet(spriteSheet);
          Animation.release("plant.anm3");
          Animation.release("gerl_Kornelia_mag_caste.anm3");
          Animation.release("gerl_Kornelia_mag_stoi.anm3");
          GameUtil.unloadIfUnused("gerl_Kornelia.obj");
          GameUtil.unloadIfUnused("plant.obj");
          break;
        default:
          break;
      }
      background = null;
      spriteSheet = null;
      animFile = null;
      currentAnim = null;
      altGridTable = null;
      chains = null;
      particles = null;
      centerButtonState = null;
      beadGroup = null;
      objectData = null;
      animNames = null;
      sceneLoaded = false;
    }
    if (!interfaceLoaded) {
      return;
    }
    bannerText = null;
    Animation.release("interface.anm3");
    interfaceLoaded = false;
  }

  // Shows the help text of the current mini-game.
  public static final void showHelp() {
    switch (state) {
      case 257:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(177));
        return;
      case 258:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(178));
        return;
      case 259:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(179));
        return;
      case 260:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(174));
        return;
      case 261:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(181));
        return;
      case 262:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(175));
        return;
      case 263:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(176));
        return;
      case 264:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(180));
        return;
      case 265:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(186));
        return;
      case 266:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(187));
        return;
      case 267:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(182));
        return;
      case 268:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(188));
        return;
      case 269:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(183));
        return;
      case 270:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(184));
        return;
      case 271:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(189));
        break;
      case 272:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(185));
        return;
      case 273:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(190));
        return;
      case 274:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(191));
        return;
      case 275:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(192));
        return;
      case 276:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(193));
        return;
      case 277:
        scene.showMessage(2, 0, GameUtil.getString(106), GameUtil.getString(194));
        return;
      case 278:
        scene.showMessage(2, 0, GameUtil.getString(111), GameUtil.getString(195));
        return;
      default:
        break;
    }
  }

  // Shows the intro dialogs of the current mini-game.
  public static final void showTutorial() {
    switch (state) {
      case 257:
        scene.queueDialog(216, scene.getSpeakerIcon(216));
        scene.showStartDialog();
        return;
      case 258:
        scene.queueDialog(213, scene.getSpeakerIcon(213));
        scene.showStartDialog();
        return;
      case 259:
        scene.queueDialog(211, scene.getSpeakerIcon(211));
        scene.showStartDialog();
        return;
      case 260:
        for (int stringId = 199; stringId < 206; stringId++) {
          scene.queueDialog(stringId, scene.getSpeakerIcon(stringId));
        }
        scene.queueDialog(214, scene.getSpeakerIcon(214));
        scene.showStartDialog();
        return;
      case 261:
        scene.queueDialog(228, scene.getSpeakerIcon(228));
        scene.showStartDialog();
        return;
      case 262:
        scene.queueDialog(219, scene.getSpeakerIcon(219));
        scene.showStartDialog();
        return;
      case 263:
        scene.queueDialog(215, scene.getSpeakerIcon(215));
        scene.showStartDialog();
        return;
      case 264:
        scene.queueDialog(217, scene.getSpeakerIcon(217));
        scene.showStartDialog();
        return;
      case 265:
        for (int stringId = 198; stringId < 199; stringId++) {
          scene.queueDialog(198, scene.getSpeakerIcon(198));
        }
        scene.queueDialog(227, scene.getSpeakerIcon(227));
        scene.showStartDialog();
        return;
      case 266:
        scene.queueDialog(212, scene.getSpeakerIcon(212));
        scene.showStartDialog();
        return;
      case 267:
        scene.queueDialog(229, scene.getSpeakerIcon(229));
        scene.showStartDialog();
        return;
      case 268:
        for (int stringId = 206; stringId < 209; stringId++) {
          scene.queueDialog(stringId, scene.getSpeakerIcon(stringId));
        }
        scene.queueDialog(221, scene.getSpeakerIcon(221));
        scene.showStartDialog();
        return;
      case 269:
        scene.queueDialog(223, scene.getSpeakerIcon(223));
        scene.showStartDialog();
        return;
      case 270:
        scene.queueDialog(220, scene.getSpeakerIcon(220));
        scene.showStartDialog();
        return;
      case 271:
        scene.queueDialog(218, scene.getSpeakerIcon(218));
        scene.showStartDialog();
        break;
      case 272:
        scene.queueDialog(224, scene.getSpeakerIcon(224));
        scene.showStartDialog();
        return;
      case 273:
        scene.queueDialog(226, scene.getSpeakerIcon(226));
        scene.showStartDialog();
        return;
      case 274:
        for (int stringId = 209; stringId < 211; stringId++) {
          scene.queueDialog(stringId, scene.getSpeakerIcon(stringId));
        }
        scene.queueDialog(222, scene.getSpeakerIcon(222));
        scene.showStartDialog();
        return;
      case 275:
        scene.queueDialog(225, scene.getSpeakerIcon(225));
        scene.showStartDialog();
        return;
      case 276:
        scene.queueDialog(230, scene.getSpeakerIcon(230));
        scene.showStartDialog();
        return;
      case 277:
        scene.queueDialog(231, scene.getSpeakerIcon(231));
        scene.showStartDialog();
        return;
      case 278:
        scene.showMessage(2, 0, GameUtil.getString(123), GameUtil.getString(232));
        return;
      default:
        break;
    }
  }

  private static final void enterMode(int newMode) {
    if ((state == 275) && (newMode == 1000) && (mode != 1)) {
      return;
    }
    if (state != 270) {
      mode = newMode;
      modeStartTime = currentTime;
    }
    switch (state) {
      case 258:
        switch (newMode) {
          case 1001:
            Animation.resetFrames(gerlAnim = Animation.find("gerl_Kornelia_obich_stoi.anm3", "3"));
            return;
          case 1002:
            Animation.resetFrames(gerlAnim = Animation.find("gerl_Kornelia_obich_stoi.anm3", "2"));
            break;
          default:
            break;
        }
        break;
      case 259:
        if (newMode == 1001) {
          fillPercent = FULL_FILL;
        }
        return;
      case 264:
        active = false;
        switch (newMode) {
          case 1000:
            bumped = false;
            break;
          case 1001:
          case 1002:
            for (int i = 0; i < beadGroup.length; i += 8) {
              if (beadGroup[i] < 100) {
                beadGroup[i] += 100;
              }
              beadGroup[i + 7] = currentTime;
            }
            break;
          default:
            break;
        }
        return;
      case 267:
        switch (newMode) {
          case 1000:
            currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "1");
            break;
          case 1001:
            currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3");
            break;
          case 1002:
            currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2");
            break;
          default:
            return;
        }
        Animation.resetFrames(currentAnim);
        return;
      case 269:
        if (newMode == 1002) {
          pickNextCell();
        }
        return;
      case 270:
        switch (newMode) {
          case 1000:
            if (mode != 2) {
              mode = 2;
              modeStartTime = currentTime;
              return;
            }
            clashPercent = 50;
            driftStartPercent = GameUtil.toFixed(50);
            driftStartTime = GameUtil.milliToFixed(currentTime);
            lastTapTime = -1;
            driftSpeed = GameUtil.toFixed(GameUtil.mulRound(rightFireX - leftFireX, -8));
            break;
          case 1001: {
            clashPercent = 100;
            int timeBonus = computeTimeBonus(currentTime, levelStartTime, timeLimit);
            addPoints(timeBonus);
            showOrUpdateMessage(timeBonus, screenCenterX, leftFireY);
            scene.playSound((byte) 3);
            break;
          }
          case 1002:
            scene.playSound((byte) 4);
            break;
          default:
            break;
        }
        mode = newMode;
        modeStartTime = currentTime;
        return;
      case 272:
        switch (newMode) {
          case 0:
            pickDistinctIndices(objectData, null);
            pickDistinctIndices(beadGroup, objectData);
            for (int i = 0; i < objectData.length; i++) {
              centerButtonState[i + i] = particles[objectData[i] << 1];
              centerButtonState[i + i + 1] = particles[(objectData[i] << 1) + 1];
            }
            break;
          case 1:
            turtleSlot = GameUtil.randomInt(objectData.length);
            break;
          case 2:
            guessedRight = false;
            pickDistinctIndices(beadGroup, objectData);
            break;
          case 3:
            shuffleStepStart = currentTime;
            shuffleSteps = 0;
            break;
          case 4:
            speedFactor = -1;
            setStrelkaPosition(selectedStone = GameUtil.randomInt(objectData.length));
            break;
          default:
            break;
        }
        return;
      case 275:
        switch (newMode) {
          case 1:
          case 1000:
          case 1001:
            Animation.resetFrames(animFile = Animation.find("daving.anm3", "irma1"));
            if (newMode == 1) {
              scrollStartX = 0;
              TileMap.y = 0;
              TileMap.x = 0;
              diveBaseY = 160;
              irmaY = 160;
              nextFishTime = -1;
              diveStartTime = -1;
              for (int i = 0; i < objectData.length; i += 9) {
                objectData[i + 2] = -1;
                objectData[i + 5] = 0;
              }
              int startValue = levelStartTime;
              Animation bonusAnim = Animation.find("daving.anm3", "bonus");
              // Four ints per bonus: state, start time, x, y.
              particles = new int[40];
              int visibleCount = 0;
              int index = 0;
              int slot = 0;
              int slotWidth = TileMap.width / 11;
              while (index < particles.length) {
                particles[index + 2] = slotWidth * slot + GameUtil.randomize(slotWidth, 20, 0);
                particles[index + 3] = 75 + GameUtil.randomInt(170);
                particles[index] = 0;
                particles[index + 1] = startValue - GameUtil.randomInt(bonusAnim.getLength());
                if (particles[index + 2] < 240) {
                  visibleCount++;
                }
                index += 4;
                slot++;
              }
              // Copy the bonuses of the first screen to the end so the level wraps around.
              int copyLength = visibleCount << 2;
              System.arraycopy(particles, 0, particles, particles.length - copyLength, copyLength);
              for (int i = particles.length - copyLength; i < particles.length; i += 4) {
                particles[i + 2] = TileMap.width - 240 + particles[i + 2];
              }
              wrapCopyStart = particles.length - copyLength;
              TileMap.setTime(levelStartTime);
              TileMap.setWrapping(true);
              return;
            }
            if (newMode == 1000) {
              scrollStartTime = currentTime;
              return;
            }
            break;
          case 1002:
            Animation.resetFrames(animFile = Animation.find("daving.anm3", "irma2"));
            break;
          default:
            break;
        }
        return;
      case 276:
        switch (newMode) {
          case 1001:
            lastHitTime = -1;
            currentAnim = Animation.find("gerl_Tarani_mag_stoi.anm3", "3");
            showOrUpdateMessage(computeTimeBonus(currentTime, levelStartTime, timeLimit), objectData[cursorIndex << 2], objectData[(cursorIndex << 2) + 1]);
            return;
          case 1002:
            lastHitTime = -1;
            currentAnim = Animation.find("gerl_Tarani_mag_stoi.anm3", "2");
            break;
          default:
            break;
        }
        return;
      case 278:
        switch (newMode) {
          case 1000:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1"));
            return;
          case 1001:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3"));
            showOrUpdateMessage(lastShownValue + computeTimeBonus(currentTime, levelStartTime, timeLimit), plantAnimX, plantAnimY);
            return;
          case 1002:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2"));
            break;
          default:
            break;
        }
        return;
      default:
        break;
    }
  }

  // Draws the floating score text, rising with time, and hides it after three seconds.
  private static final void drawMessage(Graphics graphics, int areaHeight) {
    if (bannerText != null) {
      long elapsed = GameUtil.milliToFixed(currentTime - messageTime);
      long bannerY = GameUtil.fixedMul(elapsed, GameUtil.toFixed(-GameUtil.mulRound(areaHeight, 20))) + messageY;
      GameUtil.drawString(graphics, messageX, GameUtil.fixedToInt(bannerY), bannerText, 0);
      if (currentTime - messageTime < messageAnimLength) {
        Animation.paintNamed(graphics, "1", "interface.anm3", false, messageX, GameUtil.fixedToInt(messageY), currentTime, messageTime, false, false);
      }
      if (currentTime - messageTime > 3000L) {
        clearMessage();
      }
    }
  }

  private static final void showMessage(int value, int x, int y) {
    if (stageDifficulty != 0) {
      value = GameUtil.mulRound(value, 103);
    }
    bannerText = new StringBuffer().append("").append(value).toString();
    lastShownValue = value;
    messageTime = currentTime;
    messageX = x;
    messageY = GameUtil.toFixed(y);
  }

  private static final void updateMessage(int value) {
    if (stageDifficulty != 0) {
      value = GameUtil.mulRound(value, 103);
    }
    lastShownValue = value;
    bannerText = new StringBuffer().append("").append(value).toString();
  }

  private static final void showOrUpdateMessage(int value, int x, int y) {
    if (hasMessage()) {
      updateMessage(value);
      return;
    }
    showMessage(value, x, y);
  }

  private static final boolean hasMessage() {
    return messageTime >= 0L;
  }

  private static final void clearMessage() {
    bannerText = null;
    messageTime = -1L;
    lastShownValue = 0;
  }

  public static final int getPoints() {
    return GameUtil.fixedToInt(totalPoints);
  }

  public static final int getRemainingTime() {
    int remaining = timeLimit - currentTime + levelStartTime;
    return remaining < 0 ? 0 : remaining;
  }

  public static final void setPendingKeys(int pressKey, int releaseKey) {
    if (phase != PHASE_PLAYING) {
      return;
    }
    pendingPressKey = pressKey;
    pendingReleaseKey = releaseKey;
  }

    public static final boolean update(int time) {
        currentTime = time;
        handleKey(pendingPressKey, pendingReleaseKey);
        pendingReleaseKey = 2147483642;
        pendingPressKey = 2147483642;
        switch (state) {
            case 257:
                switch (phase) {
                    case PHASE_PLAYING:
                        {
                            Rect rect = scene.getViewport();
                            // Fixed-point cursor drift, clamped to the playfield
                            if (cursorVelX != 0L) {
                                cursorPosX = (int) GameUtil.fixedMul(GameUtil.milliToFixed(currentTime) - driftStartTimeX, cursorVelX);
                                cursorPosX += basePosX;
                                if (GameUtil.fixedToInt(cursorPosX) < rect.x + catchWidth) {
                                    cursorPosX = (int) GameUtil.toFixed(rect.x + catchWidth);
                                    cursorVelX = 0L;
                                } else if (GameUtil.fixedToInt(cursorPosX) >= rect.x + rect.width - catchWidth) {
                                    cursorPosX = (int) GameUtil.toFixed(rect.x + rect.width - catchWidth - 1);
                                    cursorVelX = 0L;
                                }
                            }
                            if (cursorVelY != 0L) {
                                cursorPosY = (int) GameUtil.fixedMul(GameUtil.milliToFixed(currentTime) - driftStartTimeY, cursorVelY);
                                cursorPosY += basePosY;
                                if (GameUtil.fixedToInt(cursorPosY) < rect.y + catchHeight + 48) {
                                    cursorPosY = (int) GameUtil.toFixed(rect.y + catchHeight + 48);
                                    cursorVelY = 0L;
                                } else if (GameUtil.fixedToInt(cursorPosY) >= rect.y + rect.height) {
                                    cursorPosY = (int) GameUtil.toFixed(rect.y + rect.height - 1);
                                    cursorVelY = 0L;
                                }
                            }
                            int x = GameUtil.fixedToInt(cursorPosX);
                            int y = GameUtil.fixedToInt(cursorPosY);
                            int base = 0;
                            int tornadoY = 0;
                            int index = 0;
                            while (base < tornadoStates.length) {
                                particles[index] = index;
                                switch ((int) tornadoStates[base + 4]) {
                                    case 0:
                                        {
                                            if (GameUtil.milliToFixed(currentTime) - tornadoStates[base + 5] > GameUtil.toFixed(2)) {
                                                randomizeVelocity(tornadoStates, base, 0, 0);
                                                break;
                                            }
                                            tornadoStates[base] = GameUtil.fixedMul(GameUtil.milliToFixed(currentTime) - tornadoStates[base + 5], tornadoStates[base + 7]);
                                            tornadoStates[base] += tornadoStates[base + 1];
                                            int tornadoX = GameUtil.fixedToInt(tornadoStates[base]);
                                            tornadoStates[base + 2] = GameUtil.fixedMul(GameUtil.milliToFixed(currentTime) - tornadoStates[base + 5], tornadoStates[base + 8]);
                                            tornadoStates[base + 2] += tornadoStates[base + 3];
                                            tornadoY = GameUtil.fixedToInt(tornadoStates[base + 2]);
                                            if (tornadoX < rect.x + catchWidth) {
                                                tornadoStates[base] = GameUtil.toFixed(rect.x + catchWidth);
                                                randomizeVelocity(tornadoStates, base, 1, 0);
                                            } else if (tornadoX >= rect.x + rect.width - catchWidth) {
                                                tornadoStates[base] = GameUtil.toFixed(rect.x + rect.width - catchWidth);
                                                randomizeVelocity(tornadoStates, base, -1, 0);
                                            }
                                            if (tornadoY < rect.y + catchHeight + 48) {
                                                tornadoStates[base + 2] = GameUtil.toFixed(rect.y + catchHeight + 48);
                                                randomizeVelocity(tornadoStates, base, 0, 1);
                                            } else if (tornadoY >= rect.y + rect.height) {
                                                tornadoStates[base + 2] = GameUtil.toFixed(rect.y + rect.height - 1);
                                                randomizeVelocity(tornadoStates, base, 0, -1);
                                            }
                                            if (GameUtil.rectsOverlap(x - halfCatchWidth, y - catchHeight, catchWidth, catchHeight, tornadoX - 9, tornadoY - 16, 18, 16)) {
                                                tornadoStates[base + 4] = 1L;
                                                tornadoStates[base + 5] = currentTime;
                                                int tornadoCount = tornadoStates.length / 9;
                                                int points = GameUtil.mulRound(400 / tornadoCount, 80 + 40 / (tornadoCount - 1) * (tornadoCount - tornadoesLeft));
                                                if (--tornadoesLeft == 0) {
                                                    points += computeTimeBonus(currentTime, levelStartTime, timeLimit);
                                                }
                                                int earned = points - computePenalty(counter, 3, 8, 40, points);
                                                addPoints(earned);
                                                showMessage(earned, GameUtil.fixedToInt(tornadoStates[base]), GameUtil.fixedToInt(tornadoStates[base + 2]));
                                                if (tornadoesLeft > 0) {
                                                    pickTornadoAnim(tornadoesLeft, tornadoStates);
                                                }
                                                catchWidth = GameUtil.mulRound(catchWidth, 93);
                                                halfCatchWidth = catchWidth >> 1;
                                                catchHeight = GameUtil.mulRound(catchHeight, 93);
                                                counter = 0;
                                            }
                                            break;
                                        }
                                    case 1:
                                        if (currentTime - tornadoStates[base + 5] > crashAnimLength) {
                                            tornadoStates[base + 4] = 2L;
                                            if (tornadoesLeft == 0) {
                                                return true;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                cursorDrawSlot = sortDrawOrder(tornadoStates, particles, index, tornadoY, y);
                                base += 9;
                                index++;
                            }
                            if (currentTime - levelStartTime > timeLimit && !isGoalReached()) {
                                return true;
                            }
                            break;
                        }
                    default:
                        break;
                }
                return false;
            case 258:
                switch (phase) {
                    case PHASE_PLAYING:
                        switch (mode) {
                            case 1000:
                                {
                                    if (revealingItems && currentTime - levelStartTime > 1500) {
                                        revealingItems = false;
                                    }
                                    long nowFixed = GameUtil.milliToFixed(currentTime);
                                    if (cursorSpeedX != 0L) {
                                        cursorDriftX = GameUtil.fixedMul(nowFixed - cursorMoveTimeX, cursorSpeedX);
                                        cursorDriftX += panBaseX;
                                        if (cursorDriftX < 0L) {
                                            cursorDriftX = 0L;
                                            cursorSpeedX = 0L;
                                        }
                                        if (cursorDriftX > GameUtil.toFixed(background.getWidth() - 1)) {
                                            cursorDriftX = GameUtil.toFixed(background.getWidth() - 1);
                                            cursorSpeedX = 0L;
                                        }
                                    }
                                    if (cursorSpeedY != 0L) {
                                        cursorDriftY = GameUtil.fixedMul(nowFixed - cursorMoveTimeY, cursorSpeedY);
                                        cursorDriftY += panBaseY;
                                        if (cursorDriftY < 0L) {
                                            cursorDriftY = 0L;
                                            cursorSpeedY = 0L;
                                        }
                                        if (cursorDriftY > GameUtil.toFixed(background.getHeight() - 1)) {
                                            cursorDriftY = GameUtil.toFixed(background.getHeight() - 1);
                                            cursorSpeedY = 0L;
                                        }
                                    }
                                    int driftX = GameUtil.fixedToInt(cursorDriftX);
                                    int driftY = GameUtil.fixedToInt(cursorDriftY);
                                    if (cursorState != 2) {
                                        hoveredItem = -1;
                                        for (int i = 0; i < objectData.length; i += 3) {
                                            if (objectData[i] == 0 && GameUtil.pointInRect(particles[objectData[i + 2] << 1] - 10,
                                                    particles[(objectData[i + 2] << 1) + 1] - 10, 20, 20, driftX, driftY)) {
                                                hoveredItem = i;
                                                break;
                                            }
                                        }
                                        if (hoveredItem == -1 && cursorState == 1) {
                                            cursorState = 0;
                                            cursorStateTime = currentTime;
                                        }
                                        if (hoveredItem >= 0 && cursorState == 0) {
                                            cursorState = 1;
                                            cursorStateTime = currentTime;
                                        }
                                    } else if (currentTime - cursorStateTime > 300) {
                                        cursorState = 0;
                                        cursorStateTime = currentTime;
                                    }
                                    for (int i = 0; i < objectData.length; i += 3) {
                                        if (objectData[i] == 2 && currentTime - objectData[i + 1] > 300) {
                                            objectData[i] = 3;
                                            if (itemsLeft == 0) {
                                                enterMode(1001);
                                                break;
                                            }
                                        }
                                    }
                                    if (currentTime - levelStartTime > timeLimit && !isGoalReached()) {
                                        enterMode(1002);
                                    }
                                    return false;
                                }
                            case 1001:
                                return currentTime - modeStartTime > winDelay;
                            case 1002:
                                return currentTime - modeStartTime > failDelay;
                            default:
                                return false;
                        }
                    default:
                        break;
                }
                return false;
            case 259:
                return updateFill();
            case 260:
                return updateMedals();
            case 261:
                return updateSort();
            case 262:
                return updateLunch();
            case 263:
                return updateMath();
            case 264:
                moveStep: switch (phase) {
                    case PHASE_PLAYING:
                        switch (mode) {
                            case 1000:
                                if (active) {
                                    int[] body = beadGroup;
                                    int[] head = objectData;
                                    int now = currentTime;
                                    int turn = 0;
                                    long nowFixed = GameUtil.milliToFixed(now);
                                    long speed;
                                    switch (head[0]) {
                                        case 21:
                                        case 24:
                                            speed = -moveSpeed;
                                            break;
                                        default:
                                            speed = moveSpeed;
                                            break;
                                    }
                                    int moved;
                                    headMove: {
                                        switch (head[0]) {
                                            case 21:
                                            case 23:
                                                {
                                                    int previous = head[3];
                                                    head[3] = (int) (head[4] + GameUtil.fixedMul(nowFixed - head[5], speed));
                                                    moved = previous - head[3];
                                                    if (head[3] >= 0 && head[3] <= GameUtil.toFixed(gridRows * cellSize) && !collides(head, beadGroup, cellSize)) {
                                                        if (Math.abs(head[4] - head[3]) > step) {
                                                            turn = 1;
                                                        }
                                                        break;
                                                    }
                                                    crashBracelet();
                                                    break headMove;
                                                }
                                            default:
                                                {
                                                    int previous = head[1];
                                                    head[1] = (int) (head[2] + GameUtil.fixedMul(nowFixed - head[5], speed));
                                                    moved = previous - head[1];
                                                    if (head[1] >= 0 && head[1] <= GameUtil.toFixed(gridCols * cellSize) && !collides(head, beadGroup, cellSize)) {
                                                        if (Math.abs(head[2] - head[1]) > step) {
                                                            turn = 1;
                                                        }
                                                        break;
                                                    }
                                                    crashBracelet();
                                                    break headMove;
                                                }
                                        }
                                        int nextDirection;
                                        switch (nextDirection = head[6]) {
                                            case 21:
                                            case 23:
                                                if (tryTurn(head, 1, body, head[0], nextDirection, now)) {
                                                    turn = 0;
                                                }
                                                break;
                                            case 22:
                                            case 24:
                                                if (tryTurn(head, 3, body, head[0], nextDirection, now)) {
                                                    turn = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (turn != 0) {
                                            applyTurn(head, body, now, head[0], head[6]);
                                            moved = 0;
                                        }
                                        if (moved < 0) {
                                            moved = -moved;
                                        }
                                    }
                                    if (moved != 0) {
                                        int shift;
                                        if ((shift = objectData[1] - objectData[2]) == 0) {
                                            shift = objectData[3] - objectData[4];
                                        }
                                        if (shift < 0) {
                                            shift = -shift;
                                        }
                                        for (int i = 0; i < body.length; i += 8) {
                                            if (body[i + 5] != body[i + 3]) {
                                                body[i + 1] = body[i + 3];
                                                body[i + 1] += body[i + 3] <= body[i + 5] ? shift : -shift;
                                            } else {
                                                body[i + 2] = body[i + 4];
                                                body[i + 2] += body[i + 4] <= body[i + 6] ? shift : -shift;
                                            }
                                        }
                                    }
                                    int[] headData = objectData;
                                    int pickup = 0;
                                    int headX = GameUtil.fixedToInt(headData[1]);
                                    int headY = GameUtil.fixedToInt(headData[3]);
                                    while (pickup < centerButtonState.length) {
                                        int cellX = GameUtil.fixedToInt(centerButtonState[pickup + 1]) / cellSize;
                                        int cellY = GameUtil.fixedToInt(centerButtonState[pickup + 2]) / cellSize;
                                        if (!GameUtil.pointInRect(cellX * cellSize, cellY * cellSize, cellSize, cellSize, headX, headY)) {
                                            pickup += 8;
                                            continue;
                                        }
                                        int[] newGroup = new int[beadGroup.length + 8];
                                        System.arraycopy(beadGroup, 0, newGroup, 0, beadGroup.length);
                                        System.arraycopy(centerButtonState, pickup, newGroup, beadGroup.length, 8);
                                        int[] tail = beadGroup;
                                        int tailDirection;
                                        if (tail[tail.length - 8 + 5] == tail[tail.length - 8 + 3]) {
                                            if (tail[tail.length - 8 + 4] > tail[tail.length - 8 + 6]) {
                                                tailDirection = 21;
                                            } else {
                                                tailDirection = 23;
                                            }
                                        } else if (tail[tail.length - 8 + 3] > tail[tail.length - 8 + 5]) {
                                            tailDirection = 24;
                                        } else {
                                            tailDirection = 22;
                                        }
                                        int oldLength = beadGroup.length;
                                        newGroup[oldLength + 5] = newGroup[oldLength - 8 + 3];
                                        newGroup[oldLength + 6] = newGroup[oldLength - 8 + 4];
                                        switch (tailDirection) {
                                            case 21:
                                                newGroup[oldLength + 2] = newGroup[oldLength - 8 + 2] + step;
                                                newGroup[oldLength + 4] = newGroup[oldLength - 8 + 4] + step;
                                                newGroup[oldLength + 1] = newGroup[oldLength + 3] = newGroup[oldLength - 8 + 1];
                                                break;
                                            case 22:
                                                newGroup[oldLength + 1] = newGroup[oldLength - 8 + 1] - step;
                                                newGroup[oldLength + 3] = newGroup[oldLength - 8 + 3] - step;
                                                newGroup[oldLength + 2] = newGroup[oldLength + 4] = newGroup[oldLength - 8 + 2];
                                                break;
                                            case 23:
                                                newGroup[oldLength + 2] = newGroup[oldLength - 8 + 2] - step;
                                                newGroup[oldLength + 4] = newGroup[oldLength - 8 + 4] - step;
                                                newGroup[oldLength + 1] = newGroup[oldLength + 3] = newGroup[oldLength - 8 + 1];
                                                break;
                                            case 24:
                                                newGroup[oldLength + 1] = newGroup[oldLength - 8 + 1] + step;
                                                newGroup[oldLength + 3] = newGroup[oldLength - 8 + 3] + step;
                                                newGroup[oldLength + 2] = newGroup[oldLength + 4] = newGroup[oldLength - 8 + 2];
                                                break;
                                            default:
                                                break;
                                        }
                                        newGroup[oldLength] += 100;
                                        newGroup[oldLength + 7] = currentTime;
                                        beadGroup = newGroup;
                                        int[] newList = new int[centerButtonState.length - 8];
                                        System.arraycopy(centerButtonState, 0, newList, 0, pickup);
                                        if (pickup + 8 < centerButtonState.length) {
                                            System.arraycopy(centerButtonState, pickup + 8, newList, pickup, centerButtonState.length - pickup - 8);
                                        }
                                        centerButtonState = newList;
                                        int points = 400 / beadGoal;
                                        int earned = points - computePenalty(counter, 4, 2, 30, points);
                                        addPoints(earned);
                                        beadsCollected++;
                                        if (isGoalReached()) {
                                            addPoints(computeTimeBonus(currentTime, levelStartTime, timeLimit));
                                        }
                                        showOrUpdateMessage(earned, headX, headY);
                                        break;
                                    }
                                    if (bumped || getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                                        enterMode(1002);
                                        return false;
                                    }
                                    active = !isGoalReached();
                                }
                                if (isGoalReached() && beadGroup[beadGroup.length - 8] < 100) {
                                    enterMode(1001);
                                }
                                break moveStep;
                            case 1001:
                                if (!active) {
                                    if (currentTime - modeStartTime > beadEffectLength) {
                                        active = true;
                                        modeStartTime = currentTime;
                                    }
                                    break;
                                }
                                return currentTime - modeStartTime >= 3500;
                            case 1002:
                                break;
                            default:
                                break moveStep;
                        }
                        if (currentTime - modeStartTime > beadEffectLength) {
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                    return true;
                }
                return false;
            case 265:
                return updateRun();
            case 266:
                return updateDemon();
            case 267:
                switch (phase) {
                    case PHASE_PLAYING:
                        switch (mode) {
                            case 1000:
                                if (dragStartTime >= 0) {
                                    dragX = GameUtil.approach(currentTime, dragStartTime, dragFromX, dragToX, 500);
                                    dragY = GameUtil.approach(currentTime, dragStartTime, dragFromY, dragToY, 500);
                                    if (dragX == dragToX && dragY == dragToY) {
                                        currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "1");
                                        dragStartTime = -1;
                                        objectData[cursorPos] = objectData[beadGroup[dragSlot]];
                                        objectData[beadGroup[dragSlot]] = -1;
                                        beadGroup[dragSlot] = cursorPos;
                                        GameUtil.bubbleSort(beadGroup, true);
                                        for (int i = 0; i < beadGroup.length; i++) {
                                            if (beadGroup[i] == cursorPos) {
                                                arrowIndex = i;
                                                refreshDirection();
                                                break;
                                            }
                                        }
                                        boolean canAdv = isGoalReached();
                                        int leftA = toScreenCoord(2, true);
                                        int leftB = toScreenCoord(1, true);
                                        int topA = toScreenCoord(8, false);
                                        int topB = toScreenCoord(4, false);
                                        // Score only a move from outside the target area into it
                                        if ((dragFromX != leftA && dragFromX != leftB || dragFromY != topA && dragFromY != topB)
                                                && (dragToX == leftA || dragToX == leftB)
                                                && (dragToY == topA || dragToY == topB) && ++correctMoves <= 4) {
                                            int points = 100 - computePenalty(counter, 6, 3, 35, 100);
                                            if (canAdv) {
                                                points += computeTimeBonus(currentTime, modeStartTime, timeLimit);
                                            }
                                            addPoints(points);
                                            showMessage(points, dragToX, dragToY);
                                            counter = 0;
                                        }
                                        if (canAdv) {
                                            enterMode(1001);
                                        }
                                    }
                                }
                                break;
                            case 1001:
                                return currentTime - modeStartTime > winDelay;
                            case 1002:
                                return currentTime - modeStartTime > failDelay;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                    return true;
                }
                return false;
            case 268:
                return updateVolleyball();
            case 269:
                switch (mode) {
                    case 1000:
                        if (cellHit) {
                            if (currentTime - targetTime > 2000) {
                                enterMode(1001);
                            }
                        } else if (cooldownActive) {
                            if (targetTime < 0) {
                                targetTime = currentTime + GameUtil.randomize(3000, 25, 0);
                            } else if (currentTime >= targetTime) {
                                pickNextCell();
                            }
                        } else if (targetTime >= 0 && currentTime - targetTime > targetStayTime) {
                            targetTime = -1;
                            targetCell = -1;
                            cooldownActive = true;
                        }
                        if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                            enterMode(1002);
                        }
                        return false;
                    case 1001:
                        return currentTime - modeStartTime > 2000;
                    case 1002:
                        return currentTime - modeStartTime > 2000;
                    default:
                        return getRemainingTime() == NO_TIME_LEFT && !isGoalReached();
                }
            case 270:
                switch (phase) {
                    case PHASE_PLAYING:
                        switch (mode) {
                            case 2:
                                {
                                    int progress;
                                    if ((progress = GameUtil.divRound(currentTime - modeStartTime, 750)) < 0) {
                                        progress = 0;
                                    } else if (progress > 100) {
                                        enterMode(1000);
                                        break;
                                    }
                                    int width;
                                    if ((width = GameUtil.mulRound(crownGap >> 1, progress)) != leftImage.getWidth()) {
                                        leftImage = null;
                                        leftImage = createTiledImage(width, 3);
                                    }
                                    if (width != leftImage.getWidth()) {
                                        leftImage = null;
                                        leftImage = createTiledImage(width, 3);
                                    }
                                    if (width != rightImage.getWidth()) {
                                        rightImage = null;
                                        rightImage = createTiledImage(width, 6);
                                    }
                                    break;
                                }
                            case 1000:
                                {
                                    int previousValue = clashPercent;
                                    clashPercent = GameUtil.fixedToInt(driftStartPercent + GameUtil.fixedMul(GameUtil.milliToFixed(currentTime) - driftStartTime, driftSpeed));
                                    if (previousValue != clashPercent) {
                                        int width;
                                        if ((width = GameUtil.mulRound(crownGap, clashPercent)) < crownWidth) {
                                            width = crownWidth;
                                            enterMode(1002);
                                        } else if (width > crownGap - crownWidth) {
                                            width = crownGap - crownWidth;
                                            enterMode(1001);
                                        }
                                        rightImage = null;
                                        leftImage = null;
                                        leftImage = createTiledImage(width, 3);
                                        rightImage = createTiledImage(crownGap - width, 6);
                                    }
                                    if (lastTapTime < 0) {
                                        lastTapTime = currentTime + GameUtil.randomize(800, 30, 0);
                                    }
                                    if (lastTapTime >= 0 && currentTime > lastTapTime && currentTime - lastTapTime > tapWindow) {
                                        if (driftSpeed > 0L) {
                                            int points = GameUtil.mulRound(pointsPerMove, tapRating);
                                            addPoints(points);
                                            showMessage(points, screenCenterX, leftFireY);
                                            counter = 0;
                                        }
                                        lastTapTime = -1;
                                        driftStartPercent = GameUtil.toFixed(clashPercent);
                                        driftStartTime = GameUtil.milliToFixed(currentTime);
                                        driftSpeed = GameUtil.toFixed(GameUtil.mulRound(rightFireX - leftFireX, -8));
                                    }
                                    break;
                                }
                            case 1001:
                                return currentTime - modeStartTime > winDelay;
                            case 1002:
                                return currentTime - modeStartTime > failDelay;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                    return true;
                }
                return false;
            case 271:
                return updateSteal();
            case 272:
                return updateTurtles();
            case 273:
                switch (phase) {
                    case PHASE_PLAYING:
                        if (beadGroup[2] != beadGroup[1]) {
                            beadGroup[2] = GameUtil.approach(currentTime, beadGroup[4], beadGroup[0], beadGroup[1], beadGroup[5]);
                        } else if (dir != 0) {
                            moveCat(dir == -1);
                        }
                        for (int lane = 0; lane < 3; lane++) {
                            int index = lane * 10;
                            if (objectData[index + 3] != objectData[index + 1]) {
                                if (currentTime > objectData[index + 4]) {
                                    objectData[index + 3] = GameUtil.approach(currentTime, objectData[index + 4], objectData[index], objectData[index + 1], objectData[index + 5]);
                                } else {
                                    objectData[index + 3] = objectData[index];
                                }
                            } else {
                                mistakeCount++;
                                spawnItem(lane);
                            }
                            if (Math.abs(objectData[index + 2] - beadGroup[2]) <= 10 && Math.abs(objectData[index + 3] - beadGroup[3]) <= 5) {
                                beadGroup[6] = 5;
                                beadGroup[7] = currentTime;
                                beadGroup[8] = 1;
                                beadGroup[9] = 0;
                                int points;
                                if ((points = 40 - 40 * mistakeCount / 10) > 0) {
                                    addPoints(points);
                                    showMessage(points, objectData[index + 2], objectData[index + 3]);
                                }
                                if (++catchCount == 10) {
                                    doneFlag = true;
                                    phase = PHASE_END;
                                    beadGroup[7] = currentTime;
                                    beadGroup[8] = 0;
                                    beadGroup[9] = 0;
                                    timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
                                } else {
                                    spawnItem(lane);
                                }
                            }
                        }
                        if (beadGroup[8] == 1 && beadGroup[9] == 1 && beadGroup[6] == 5) {
                            beadGroup[6] = 4;
                            beadGroup[7] = currentTime;
                            beadGroup[8] = 0;
                            beadGroup[9] = 0;
                        }
                        if (mistakeLimit != -1 && mistakeCount >= mistakeLimit || currentTime - levelStartTime > timeLimit) {
                            phase = PHASE_END;
                            beadGroup[7] = currentTime;
                            beadGroup[8] = 0;
                            beadGroup[9] = 0;
                            timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
                        }
                        break;
                    case PHASE_END:
                        if (currentTime - beadGroup[7] > 1500) {
                            addPoints(timeBonusPoints);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            case 274:
                switch (phase) {
                    case PHASE_PLAYING:
                        updateRock();
                        updateThrowCamera();
                        scorePassedMarks();
                        if (currentTime - levelStartTime > timeLimit && !isGoalReached()) {
                            phase = PHASE_END;
                        }
                        break;
                    case PHASE_END:
                        if (currentTime - objectData[3] > 3000) {
                            addPoints(timeBonusPoints);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            case 275:
                if (phase == PHASE_PLAYING) {
                    Rect rect = scene.getViewport();
                    switch (mode) {
                        case 1:
                            if (currentTime - modeStartTime >= 3000) {
                                enterMode(1000);
                            }
                            break;
                        case 1000:
                            {
                                if (diveStartTime >= 0) {
                                    if ((irmaY = diveBaseY + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.milliToFixed(currentTime - diveStartTime), diveSpeed))) > 245) {
                                        irmaY = 245;
                                        diveStartTime = -1;
                                    } else if (irmaY < 75) {
                                        irmaY = 75;
                                        diveStartTime = -1;
                                    }
                                }
                                int now = currentTime;
                                long speed = scrollSpeed;
                                int[] obstacles = objectData;
                                int[] pickups = particles;
                                // Wrap the scroll position and shift everything back by the same amount
                                if ((TileMap.x = scrollStartX + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.milliToFixed(now - scrollStartTime), speed))) > TileMap.width - 240) {
                                    int previousX = TileMap.x;
                                    TileMap.x = scrollStartX = 240 - (TileMap.width - TileMap.x);
                                    scrollStartTime = now;
                                    int shift = previousX - TileMap.x;
                                    for (int i = 0; i < obstacles.length; i += 9) {
                                        obstacles[i + 1] -= shift;
                                        obstacles[i] -= shift;
                                    }
                                    int kept = pickups.length - wrapCopyStart;
                                    System.arraycopy(pickups, wrapCopyStart, pickups, 0, kept);
                                    for (int i = 0; i < pickups.length; i += 4) {
                                        if (i < kept) {
                                            pickups[i + 2] = 240 - TileMap.width + pickups[i + 2];
                                        } else {
                                            pickups[i] = 0;
                                        }
                                    }
                                }
                                for (int i = 0; i < objectData.length; i += 9) {
                                    if (objectData[i + 5] == 0) {
                                        if (nextFishTime <= currentTime) {
                                            nextFishTime = currentTime + spawnInterval;
                                            objectData[i + 5] = 1;
                                            if (GameUtil.randomInt(1000) <= 500) {
                                                objectData[i + 1] = TileMap.x - rect.width / 3;
                                                objectData[i + 3] = GameUtil.randomize(speedFromLeft, 20, 0);
                                            } else {
                                                objectData[i + 1] = TileMap.x + rect.width + rect.width / 3;
                                                objectData[i + 3] = GameUtil.randomize(speedFromRight, 20, 0);
                                            }
                                            objectData[i] = objectData[i + 1];
                                            objectData[i + 2] = currentTime;
                                            objectData[i + 7] = 82 + GameUtil.randomInt(156);
                                            objectData[i + 8] = 0;
                                            objectData[i + 6] = 1 + GameUtil.randomInt(4);
                                        }
                                    } else {
                                        objectData[i + 1] = objectData[i] + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.milliToFixed(currentTime - objectData[i + 2]), objectData[i + 3]));
                                        if (objectData[i + 3] < 0 && objectData[i + 1] < TileMap.x - rect.width / 3
                                                || objectData[i + 3] > 0 && objectData[i + 1] > TileMap.x + rect.width + rect.width / 3) {
                                            objectData[i + 5] = 0;
                                        } else {
                                            int bobAngle = GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.milliToFixed(currentTime - objectData[i + 2]), bobSpeed));
                                            objectData[i + 8] = GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.cos(bobAngle), bobAmplitude));
                                            if (GameUtil.rectsOverlap(TileMap.x + (rect.width >> 1) - 29, irmaY - 8, 58, 16, objectData[i + 1] - 12,
                                                    objectData[i + 7] + objectData[i + 8] - 7, 24, 14)) {
                                                enterMode(1002);
                                                scene.playSound((byte) 4);
                                            }
                                        }
                                    }
                                }
                                if (currentTime - levelStartTime >= timeLimit) {
                                    enterMode(1001);
                                }
                                break;
                            }
                        case 1001:
                            return currentTime - modeStartTime >= winDelay;
                        case 1002:
                            return currentTime - modeStartTime >= failDelay;
                        default:
                            break;
                    }
                    for (int i = 0; i < particles.length; i += 4) {
                        switch (particles[i]) {
                            case 0:
                                if (GameUtil.pointInRect(TileMap.x + (rect.width >> 1) - 29, irmaY - 8, 58, 16, particles[i + 2], particles[i + 3])) {
                                    int points = bonusPoints - computePenalty(counter, 4, 2, 30, bonusPoints);
                                    showMessage(points, screenCenterX, rect.y + irmaY);
                                    addPoints(points);
                                    counter = 0;
                                    particles[i] = 1;
                                    particles[i + 1] = currentTime;
                                    if (i >= wrapCopyStart) {
                                        int mirror = i - wrapCopyStart;
                                        particles[mirror] = 1;
                                        particles[mirror + 1] = currentTime;
                                    }
                                }
                                break;
                            case 1:
                                if (currentTime - particles[i + 1] >= bonusCrashLength) {
                                    particles[i] = 2;
                                    particles[i + 1] = currentTime;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return false;
            case 276:
                if (phase == PHASE_PLAYING) {
                    switch (mode) {
                        case 1000:
                            {
                                if (currentTime - levelStartTime >= timeLimit) {
                                    enterMode(1002);
                                    break;
                                }
                                if (lastHitTime >= 0 && currentTime - lastHitTime >= castAnimLength) {
                                    currentAnim = Animation.find("gerl_Tarani_mag_caste.anm3", "1");
                                    lastHitTime = -1;
                                }
                                if (targetTime >= 0 && currentTime - targetTime < targetStayTime) {
                                    break;
                                }
                                if (targetTime < 0) {
                                    targetTime = currentTime + 2000;
                                } else {
                                    targetTime = currentTime;
                                }
                                int previousSlot = anchorSlot;
                                if (anchorSlot < 0) {
                                    anchorSlot = GameUtil.randomInt(3);
                                } else {
                                    anchorSlot = (anchorSlot / 3 + 1) * 3 + GameUtil.randomInt(3);
                                }
                                if (anchorSlot >= objectData.length / 4) {
                                    anchorSlot = previousSlot;
                                    enterMode(1002);
                                }
                                break;
                            }
                        case 1001:
                            return currentTime - modeStartTime >= winDelay;
                        case 1002:
                            return currentTime - modeStartTime >= failDelay;
                        default:
                            break;
                    }
                    if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                        return true;
                    }
                }
                return false;
            case 277:
                switch (phase) {
                    case PHASE_PLAYING:
                        if (particles[2] == 1) {
                            particles[7] = GameUtil.easeDistance(particles[6], particles[8], particles[9], currentTime - particles[5], 20L);
                            if (particles[3] != 0 && particles[3] != 1) {
                                particles[1] = particles[7];
                            } else {
                                particles[0] = particles[7];
                            }
                            if (particles[7] == particles[8]) {
                                particles[2] = 0;
                                if (particles[3] == particles[4]) {
                                    int keyCode = 56;
                                    if (particles[3] == 2) {
                                        keyCode = 50;
                                    } else if (particles[3] == 0) {
                                        keyCode = 52;
                                    } else if (particles[3] == 1) {
                                        keyCode = 54;
                                    }
                                    handleKey(keyCode, 2147483642);
                                }
                            }
                        }
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 4; col++) {
                                int index = ((row << 2) + col) * 11;
                                int cardIndex = index / 11;
                                switch (objectData[index + 2]) {
                                    case 1:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.approach(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 2;
                                        objectData[index + 5] = currentTime;
                                        objectData[index + 6] = 2;
                                        objectData[index + 8] = spriteSheet.frames[6].width;
                                        objectData[index + 7] = objectData[index + 6];
                                        objectData[index + 9] = 250;
                                        break;
                                    case 2:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.approach(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 3;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 3:
                                        if (secondPick == cardIndex && currentTime - objectData[index + 5] > 500) {
                                            int firstIndex = firstPick * 11;
                                            int secondIndex = secondPick * 11;
                                            objectData[secondIndex + 5] = currentTime;
                                            objectData[secondIndex + 6] = spriteSheet.frames[6].width;
                                            objectData[secondIndex + 8] = 2;
                                            objectData[secondIndex + 7] = objectData[secondIndex + 6];
                                            objectData[secondIndex + 9] = 250;
                                            objectData[firstIndex + 5] = currentTime;
                                            objectData[firstIndex + 6] = spriteSheet.frames[6].width;
                                            objectData[firstIndex + 8] = 2;
                                            objectData[firstIndex + 7] = objectData[firstIndex + 6];
                                            objectData[firstIndex + 9] = 250;
                                            if (objectData[secondIndex + 3] == objectData[firstIndex + 3]) {
                                                objectData[firstIndex + 2] = 4;
                                                objectData[secondIndex + 2] = 4;
                                            } else {
                                                objectData[firstIndex + 2] = 5;
                                                objectData[secondIndex + 2] = 5;
                                            }
                                            secondPick = -1;
                                            firstPick = -1;
                                        }
                                        break;
                                    case 4:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.approach(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 7;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 5:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.approach(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 6;
                                        objectData[index + 5] = currentTime;
                                        objectData[index + 6] = 2;
                                        objectData[index + 8] = spriteSheet.frames[6].width;
                                        objectData[index + 7] = objectData[index + 6];
                                        objectData[index + 9] = 250;
                                        break;
                                    case 6:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.approach(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 0;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 7:
                                        if (currentTime - objectData[index + 5] > Animation.find("twice.anm3", "effect").getLength()) {
                                            objectData[index + 2] = 8;
                                            addPoints(25);
                                            showMessage(25, objectData[index], objectData[index + 1]);
                                            if (++cardsCleared == 16) {
                                                doneFlag = true;
                                                phase = PHASE_END;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (currentTime - levelStartTime > timeLimit) {
                            phase = PHASE_END;
                        }
                        break;
                    case PHASE_END:
                        addPoints(timeBonusPoints);
                        return true;
                    default:
                        break;
                }
                return false;
            case 278:
                if (phase == PHASE_PLAYING) {
                    switch (mode) {
                        case 1000:
                            {
                                if (currentTime - stageStartTime >= timeLimit) {
                                    enterMode(1002);
                                    return false;
                                }
                                if (nextSpawnTime < 0) {
                                    nextSpawnTime = currentTime + GameUtil.randomize(spawnDelay, 30, 0);
                                } else if (nextSpawnTime + spawnDuration < currentTime) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                    counter = 0;
                                } else if (nextSpawnTime < currentTime && targetSlot < 0) {
                                    targetSlot = GameUtil.randomInt(particles.length >> 1);
                                }
                                int elapsed = currentTime - modeStartTime - (growthTime + idleTime);
                                if (casting) {
                                    if ((growthTime += elapsed) >= animFile.getLength()) {
                                        enterMode(1001);
                                    }
                                    if (currentTime - castStartTime > castDuration) {
                                        casting = false;
                                        Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1"));
                                    }
                                    break;
                                }
                                idleTime += elapsed;
                                break;
                            }
                        case 1001:
                            if (currentTime - modeStartTime >= winDelay) {
                                return true;
                            }
                            break;
                        case 1002:
                            if (currentTime - modeStartTime >= failDelay) {
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    // Draws the scene that belongs to the current state
    public static final void drawState(Graphics gfx, Rect rect) {
        if (!sceneLoaded) {
            return;
        }
        switch (state) {
            case 257:
                drawTornadoes(gfx, rect);
                break;
            case 258:
                drawRoom(gfx, rect);
                break;
            case 259: {
                gfx.drawImage(background, basePosX, basePosY, 20);
                GameUtil.drawFrame(gfx, spriteSheet, 11, false, basePosX + 44, (basePosY + 131) - fillHeight);
                GameUtil.drawFrame(gfx, spriteSheet, 12, false, basePosX + 41, basePosY + 87);
                switch (phase) {
                    case PHASE_PLAYING:
                        gfx.setColor(255, 0, 0);
                        gfx.setColor(0, 0, 255);
                        switch (mode) {
                            case 1000:
                                Animation.paintNamed(gfx, "2", "gerl_Irma_mag_caste.anm3", false, girlX, girlY, currentTime, modeStartTime, true, false);
                                break;
                            case 1001:
                                Animation.paintNamed(gfx, "3", "gerl_Irma_mag_stoi.anm3", false, girlX, girlY, currentTime, modeStartTime, false, false);
                                break;
                            case 1002:
                                Animation.paintNamed(gfx, "2", "gerl_Irma_mag_stoi.anm3", false, girlX, girlY, currentTime, modeStartTime, false, false);
                                break;
                        }
                        for (int i = 0; i < particles.length; i += PARTICLE_INTS) {
                            if (particles[i + 8] == 1) {
                                int x = fillLocatorX + GameUtil.fixedToInt(particles[i]);
                                int y = fillLocatorY - GameUtil.fixedToInt(particles[i + 3]);
                                if (particles[i + 9] % 400 < 200) {
                                    x++;
                                    y--;
                                } else {
                                    x--;
                                    y++;
                                }
                                Animation.paintNamed(gfx, new StringBuffer().append("particle").append(particles[i + 7]).toString(), "fill.anm3", false, x, y, currentTime, GameUtil.fixedToInt(particles[i + 10]), true, false);
                            }
                        }
                        drawGauge(gfx, rect, fillPercent, sprayStartTime);
                        drawMessage(gfx, rect.height);
                        break;
                    default:
                        Animation.paintNamed(gfx, "2", "gerl_Irma_mag_caste.anm3", false, girlX, girlY, currentTime, levelStartTime, true, false);
                        drawGauge(gfx, rect, 0, -1);
                        break;
                }
                break;
            }
            case 260:
                drawMedals(gfx, rect);
                break;
            case 261:
                drawSort(gfx, rect);
                break;
            case 262:
                drawLunch(gfx, rect);
                break;
            case 263:
                drawMath(gfx, rect);
                break;
            case 264:
                paintBracelet(gfx, rect);
                break;
            case 265:
                drawRun(gfx, rect);
                break;
            case 266:
                drawDemon(gfx, rect);
                break;
            case 267:
                drawPortals(gfx, rect);
                break;
            case 268: {
                int viewCenterX = rect.x + (rect.width >> 1);
                int viewCenterY = rect.y + (rect.height >> 1);
                gfx.drawImage(background, viewCenterX, viewCenterY, 3);
                Animation.paintNamed(gfx, animNames[shadowAnim], "vbol_men.anm3", false, beadGroup[0], centerButtonState[1], currentTime, -1L, true, false);
                Animation.paintNamed(gfx, animNames[13], "vboll_Tarani.anm3", false, viewCenterX, centerButtonState[1], currentTime, -1L, true, false);
                if (Animation.paintNamed(gfx, animNames[centerButtonState[2]], "vboll_Tarani.anm3", false, centerButtonState[0], centerButtonState[1], currentTime, centerButtonState[3], centerButtonState[4] == 0, false)) {
                    centerButtonState[5] = 1;
                }
                if (Animation.paintNamed(gfx, animNames[objectData[2]], "vbol_men.anm3", false, objectData[0], objectData[1], currentTime, objectData[3], objectData[4] == 0, false)) {
                    objectData[5] = 1;
                }
                if (centerButtonState[2] != 5) {
                    Animation.paintNamed(gfx, animNames[beadGroup[2]], "vboll_Tarani.anm3", false, beadGroup[0], beadGroup[1], currentTime, beadGroup[3], beadGroup[4] == 0, false);
                }
                switch (phase) {
                    case PHASE_PLAYING:
                        drawMessage(gfx, rect.height);
                        break;
                }
                break;
            }
            case 269:
                drawCatch(gfx, rect);
                break;
            case 270:
                gfx.drawImage(background, castleX, castleY, 20);
                switch (phase) {
                    case PHASE_PLAYING:
                        switch (mode) {
                            case 2:
                            case 1000:
                                Animation.paintNamed(gfx, "2", "gerl_Vill_mag_caste.anm3", false, girlX, girlY, currentTime, modeStartTime, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, modeStartTime, true, false);
                                GameUtil.drawFrame(gfx, spriteSheet, 4, false, leftFireX, leftFireY - (spriteSheet.frames[4].height >> 1));
                                GameUtil.drawFrame(gfx, spriteSheet, 5, false, rightFireX - beamCapWidth, rightFireY - (spriteSheet.frames[5].height >> 1));
                                gfx.drawImage(leftImage, leftFireX + beamCapWidth, leftFireY, 6);
                                gfx.drawImage(rightImage, rightFireX - beamCapWidth, rightFireY, 10);
                                Animation.paintNamed(gfx, "left_3", "crown.anm3", false, (leftFireX + beamCapWidth) + leftImage.getWidth(), leftFireY, currentTime, levelStartTime, true, false);
                                Animation.paintNamed(gfx, "right_3", "crown.anm3", false, (rightFireX - beamCapWidth) - rightImage.getWidth(), rightFireY, currentTime, levelStartTime, true, false);
                                if (lastTapTime >= 0 && lastTapTime <= currentTime) {
                                    Animation.paintNamed(gfx, "press", "crown.anm3", false, screenCenterX, screenCenterY, currentTime, lastTapTime, true, false);
                                    break;
                                }
                                break;
                            case 1001:
                                Animation.paintNamed(gfx, "3", "gerl_Vill_mag_stoi.anm3", false, girlX, girlY, currentTime, modeStartTime, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, modeStartTime, true, false);
                                break;
                            case 1002:
                                Animation.paintNamed(gfx, "2", "gerl_Vill_mag_stoi.anm3", false, girlX, girlY, currentTime, modeStartTime, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, modeStartTime, true, false);
                                break;
                        }
                        drawMessage(gfx, rect.height);
                        break;
                    default:
                        Animation.paintNamed(gfx, "1", "gerl_Vill_mag_stoi.anm3", false, girlX, girlY, currentTime, -1L, true, false);
                        Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, -1L, true, false);
                        break;
                }
                break;
            case 271:
                drawSteal(gfx, rect);
                break;
            case 272:
                drawTurtles(gfx, rect);
                break;
            case 273:
                paintCat(gfx, rect);
                break;
            case 274:
                drawStrength(gfx, rect);
                break;
            case 275:
                drawDiving(gfx, rect);
                break;
            case 276:
                drawWall(gfx, rect);
                break;
            case 277:
                paintTwiceGame(gfx, rect);
                break;
            case 278:
                paintPlant(gfx, rect);
                break;
        }
    }

    public static final void initStage (int difficulty)
    {
        mistakeCount = 0;
        counter = 0;
        stageDifficulty = difficulty;

        switch (state)
        {
            case 257:
            {
                tornadoesLeft = 0;
                switch (difficulty)
                {
                    case 0:
                        tornadoesLeft = 5;
                    break;
                    default:
                        tornadoesLeft = 7;
                    break;
                }
                timeLimit = 13000;
                tornadoStates = new long[tornadoesLeft * 9];
                particles = new int[tornadoesLeft];

                catchWidth = 34;
                halfCatchWidth = 34 >> 1;
                catchHeight = 28;

                pickTornadoAnim (tornadoesLeft, tornadoStates);

                cursorPosX = basePosX = (int) GameUtil.toFixed(screenCenterX);
                cursorPosY = basePosY = (int) GameUtil.toFixed(screenCenterY);

                cursorVelY = 0L;
                cursorVelX = 0L;

                for (int i = 0, k = 0; i < tornadoStates.length; i += 9, k++)
                {
                    particles[k] = k;

                    // retry until the position lies outside the band around the reference point
                    int posX;
                    do
                    {
                        posX = scene.getViewport().x + GameUtil.randomInt(scene.getViewport().width);
                        tornadoStates[i] = GameUtil.toFixed(posX);
                    }
                    while (posX > screenCenterX - catchWidth && posX < screenCenterX + catchWidth);

                    int posY;
                    do
                    {
                        posY = scene.getViewport().y + GameUtil.randomInt(scene.getViewport().height);
                        tornadoStates[i + 2] = GameUtil.toFixed (posY);
                    }
                    while (posY > screenCenterY - catchHeight && posY < screenCenterY + catchHeight);

                    cursorDrawSlot = sortDrawOrder (tornadoStates, particles, k, posY, screenCenterY);
                }
                return;
            }

            case 258:
            {
                int itemCount = 0;

                switch (difficulty)
                {
                    case 0:
                        itemCount = 6;
                    break;
                    case 1:
                        itemCount = 7;
                    break;
                    default:
                    break;
                }

                timeLimit = 16500;
                objectData = new int[itemCount * 3];
                cursorDriftX = GameUtil.toFixed (screenCenterX);
                cursorDriftY = GameUtil.toFixed (screenCenterY);
                cursorSpeedY = 0L;
                cursorSpeedX = 0L;
                hoveredItem = -1;

                int pickedValues[];
                GameUtil.fillAll (pickedValues = new int[objectData.length / 3], -1);

                for (int i=0; i < objectData.length; i+=3)
                {
                    objectData[i]=0;
                    objectData[i+1]= currentTime;

                    do objectData[i+2] = GameUtil.randomInt(particles.length >> 1);
                    while (GameUtil.contains(pickedValues, objectData[i+2]));

                    GameUtil.replaceValue(pickedValues, objectData[i+2], -1);
                }

                itemsLeft = objectData.length/3;

                revealingItems = true;
                return;
            }

            case 259:
            {
                switch (difficulty)
                {
                    case 0:
                        aimDriftRate = 7L;
                        timeLimit = 35000;
                    break;
                    default:
                        aimDriftRate = 10L;
                        timeLimit = 30000;
                    break;
                }
                aimDriftRate = GameUtil.fixedFromLong(aimDriftRate);
                break;
            }

            case 260:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 30000;
                        mistakeLimit = -1;
                    break;
                    default:
                        timeLimit = 25000;
                        mistakeLimit = 2;
                    break;
                }

                order = pickUniqueBytes((byte) 5);
                rowPieces = pickUniqueBytes((byte) 5);
                chains = new int[10][4];

                for (int i=0; i < 10; i++)
                {
                    chains[i][0] = i < 5 ? 0 : 4;
                    chains[i][1] = currentTime;
                    chains[i][2] = 1;
                    chains[i][3] = 0;
                }

                orderPos = 0;
                cursorRow = 0;
                earnedTextY = 0;
                earnedTextX = 0;
                mistakeCount = 0;
                wrongMark = -1;
                return;
            }

            case 261:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 10000;
                        grainFallTime = 1800;
                    break;
                    default:
                        timeLimit = 15000;
                        grainFallTime = 1500;
                    break;
                }
                grainPoints = (computeTimeBonus (timeLimit >> 1, 0, timeLimit) + 400) / (timeLimit / grainFallTime);
                setSortOutcome(0);
                return;
            }

            case 262:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 25000;
                        mistakeLimit = -1;
                    break;
                    default:
                        timeLimit = 25000;
                        mistakeLimit = 1;
                    break;
                }

                objectData = new int[30];
                beadGroup = new int[3];
                particles = new int[10];
                return;
            }

            case 263:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 30000;
                        questionCount = 5;
                        mistakeLimit = 2;
                    break;
                    default:
                        timeLimit = 30000;
                        mistakeLimit = 1;
                        questionCount = 5;
                    break;
                }

                questions = new byte[questionCount];

                // fill with distinct random digits
                int rnd = GameUtil.randomInt(10);
                for (int i=0; i < questions.length; i++)
                {
                    while (true)
                    {
                        boolean found = false;
                        for (int j=0; j < i; j++)
                        {
                            if (questions[j] == rnd)
                            {
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                        {
                            questions[i] = (byte) rnd;
                            break;
                        }
                        rnd = GameUtil.randomInt(10);
                    }
                }

                questionIndex = 0;

                generateChoices();

                (particles = new int[5])[0] = 0;
                particles[3] = 0;
                particles[4] = currentTime;
                (objectData = new int[5])[3] = 3;
                objectData[4] = currentTime;
                (beadGroup = new int[5])[3] = 6;
                beadGroup[4] = currentTime;
                return;
            }

            case 264:
            {
                beadGoal = gridCols * gridRows;
                switch (difficulty)
                {
                case 0:
                    beadGoal = GameUtil.mulRound(beadGoal, 15);
                    moveSpeed = GameUtil.mulRound(cellSize,230);
                    timeLimit = 35000;
                    break;
                default:
                    beadGoal = GameUtil.mulRound(beadGoal, 18);
                    moveSpeed = GameUtil.mulRound(cellSize,280);
                    timeLimit = 30000;
                    break;
                }

                moveSpeed = GameUtil.fixedFromLong(moveSpeed);
                return;
            }

            case 265:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 16000;
                        mistakeLimit = 2;
                    break;
                    default:
                        timeLimit = 16000;
                        mistakeLimit = 1;
                    break;
                }

                centerButtonState = new int[12];
                altGridTable = new int[2][12];
                return;
            }

            case 266:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 30000;
                        mistakeLimit = -1;
                        enemyPace = 2500;
                        maxHits = 8;
                    break;
                    default:
                        timeLimit = 30000;
                        mistakeLimit = 1;
                        enemyPace = 1500;
                        maxHits = 12;
                    break;
                }

                objectData = new int[8];

                Animation demonAnim = Animation.find ("demon_Tarani.anm3", animNames[14]);
                int demonLocatorX=Animation.getLabelValue(demonAnim, true, 0, "LOCATOR", true);
                int demonLocatorY= Animation.getLabelValue (demonAnim, false, 0, "LOCATOR", true);

                for (int i=0; i < 4; i++)
                {
                    objectData[i << 1] = Animation.getLabelValue(demonAnim, true, 0, animNames[i + 5], true)-demonLocatorX;
                    objectData[(i << 1) + 1] = Animation.getLabelValue(demonAnim, false, 0, animNames[i + 5], true)-demonLocatorY;
                }

                (beadGroup = new int[12])[2] = 4;
                beadGroup[3] = currentTime;
                beadGroup[4] = 0;
                beadGroup[5] = 0;

                chains = new int[4][12];
                altGridTable = new int[4][12];

                for (int i=0; i < altGridTable.length; i++)
                {
                  altGridTable[i][11] = -1;
                }

                for (int i=0; i < chains.length; i++)
                {
                  chains[i][11] = -1;
                }

                centerButtonState = new int[8];

                for (int i=0; i < centerButtonState.length / 2; i++)
                {
                    Animation fireAnim = Animation.find ("demon_Tarani.anm3", animNames[i]);
                    int fireLocatorX=Animation.getLabelValue(fireAnim, true, 0, "LOCATOR", true);
                    int fireLocatorY= Animation.getLabelValue (fireAnim, false, 0, "LOCATOR", true);
                    centerButtonState[i << 1] = Animation.getLabelValue(fireAnim, true, 0, "FIRE", true)-fireLocatorX;
                    centerButtonState[(i << 1) + 1] = Animation.getLabelValue(fireAnim, false, 0, "FIRE", true)-fireLocatorY;
                }
                return;
            }

            case 267:
            {
                beadCount = 0;
                switch (difficulty)
                {
                    case 0:
                        beadCount = 3;
                    break;
                    default:
                        beadCount = 5;
                    break;
                }
                beadCount += 4;

                timeLimit = 23000;
                return;
            }

            case 268:
            {
                Rect stageView = scene.getViewport();

                switch (difficulty)
                {
                    case 0:
                        timeLimit = 60000;
                        returnsToWin = 8;
                        flightTime = 2500;
                    break;
                    default:
                        timeLimit = 60000;
                        returnsToWin = 12;
                        flightTime = 1500;
                    break;
                }

                centerButtonState = new int[13];
                objectData = new int[13];
                beadGroup = new int[13];

                particles = new int[6];

                int laneSpacing = stageView.width / 8;

                for (int i=0; i < 3; i++)
                {
                    particles[i] = stageView.x + laneSpacing * (i + 1) - laneSpacing / 3;
                    particles[particles.length-1-i] = stageView.x + stageView.width - laneSpacing * (i + 1) + laneSpacing / 3;
                }

                Animation playerAnim = Animation.find ("vboll_Tarani.anm3", animNames[3]);
                int playerLocatorX=Animation.getLabelValue(playerAnim, true, 0, "LOCATOR", true);
                int playerLocatorY= Animation.getLabelValue (playerAnim, false, 0, "LOCATOR", true);

                centerButtonState[12]=Animation.getLabelValue(playerAnim, false, 0, "BALL", true)-playerLocatorY;
                beadGroup [12]=Animation.getLabelValue(playerAnim, true, 0, "BALL", true)-playerLocatorX;


                Animation opponentAnim = Animation.find ("vbol_men.anm3", animNames[9]);
                int opponentLocatorX=Animation.getLabelValue(opponentAnim, true, 0, "LOCATOR", true);
                int opponentLocatorY= Animation.getLabelValue (opponentAnim, false, 0, "LOCATOR", true);

                objectData[12]=Animation.getLabelValue(opponentAnim, false, 0, "BALL", true)-opponentLocatorY;
                beadGroup [5]=Math.abs(Animation.getLabelValue(opponentAnim, true, 0, "BALL", true)-opponentLocatorX);

                centerButtonState[11] = 1;
                centerButtonState[0] = particles[centerButtonState[11]];
                centerButtonState[2] = 0;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;
                centerButtonState[6] = currentTime;
                centerButtonState[7] = centerButtonState[0];
                centerButtonState[8] = centerButtonState[0];
                centerButtonState[9] = centerButtonState[0];
                centerButtonState[10] = 250;

                objectData[11] = particles.length-1-1;
                objectData[0] = particles[objectData[11]];
                objectData[2] = 6;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                objectData[6] = currentTime;
                objectData[7] = objectData[0];
                objectData[8] = objectData[0];
                objectData[9] = objectData[0];
                objectData[10] = 350;

                beadGroup[7] = centerButtonState[7] + beadGroup[12];
                beadGroup [8] = beadGroup[7];
                beadGroup [0] = beadGroup[7];
                beadGroup [9] = particles[particles.length-1-GameUtil.randomInt(3)] - beadGroup[5];
                beadGroup [6] = currentTime;
                beadGroup [10] = flightTime;
                beadGroup [2] = 12;
                beadGroup [3] = currentTime;
                beadGroup [4] = 1;

                centerButtonState[1]=stageView.y+(stageView.height>>1)+(background.getHeight()>>1)-65;

                objectData[1] = centerButtonState[1];

                updateBall();

                activeFlag = true;
                shadowAnim = 14;
                return;
            }

            case 269:
            {
                switch (difficulty)
                {
                    case 0:
                        targetStayTime = 1600;
                    break;
                    default:
                        targetStayTime = 1350;
                    break;
                }
                timeLimit = 15000;
                return;
            }

            case 270:
            {
                switch (difficulty)
                {
                    case 0:
                        tapWindow = 700;
                    break;
                    default:
                        tapWindow = 550;
                    break;
                }
                timeLimit = 20750;

                pointsPerMove  = 20750 / GameUtil.fixedToMilli (GameUtil.fixedDiv (GameUtil.toFixed (rightFireX - leftFireX), GameUtil.toFixed (GameUtil.mulRound (scene.getViewport().width, 23))));
                pointsPerMove  = 400 / pointsPerMove;
                return;
            }

            case 271:
            {
                Rect stageView=scene.getViewport();

                switch (difficulty)
                {
                    case 0:
                        timeLimit = 45000;
                        canFinish = true;
                    break;
                    default:
                        timeLimit = 45000;
                        canFinish = false;
                    break;
                }

                centerButtonState = new int[12];
                objectData = new int[17];
                beadGroup = new int[12];

                centerButtonState[0] = 35;
                centerButtonState[1] = stageView.y+(stageView.height>>1)+(background.getHeight()>>1)-25;
                centerButtonState[2] = 0;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;

                beadGroup[2] = stageView.width << 2;
                beadGroup[3] = 0;

                setupStage();

                crownGoalX = stageView.width / 3;
                crownHeightZone = 1;

                int columnStep = (objectData[0] - centerButtonState[0]) / 4;
                int firstColumnX = centerButtonState[0] + columnStep;

                chains = new int[3][12];
                altGridTable = new int[3][12];
                particles = new int[6];

                int j = 0;
                for (int i=0; i < chains.length; i++)
                {
                    altGridTable[i][0] = firstColumnX - (columnStep >> 1) + i * columnStep;
                    particles[j++] = altGridTable[i][0];
                    altGridTable[i][11] = altGridTable[i][0];

                    altGridTable[i][1] = centerButtonState[1] - spriteSheet.frames[0].height -
                        spriteSheet.frames[2].height;

                    altGridTable[i][1] -= GameUtil.randomInt(spriteSheet.frames[0].height / 4);

                    altGridTable[i][2] = 7;
                    altGridTable[i][3] = currentTime;
                    altGridTable[i][4] = 0;
                    altGridTable[i][5] = 0;

                    altGridTable[i][6] = currentTime - GameUtil.randomInt(1000);

                    if (altGridTable[i][6] < 0)
                        altGridTable[i][6] = 0;

                    altGridTable[i][10] = 1000;

                    altGridTable[i][7] = altGridTable[i][0] - 10;
                    altGridTable[i][9] = altGridTable[i][0] + 10;

                    altGridTable[i][8] = GameUtil.approach (currentTime, altGridTable[i][6],
                        altGridTable[i][7], altGridTable[i][9], altGridTable[i][10]);

                    altGridTable[i][0] = altGridTable[i][8];

                    chains[i][0] = firstColumnX + i * columnStep;
                    particles[j++] = chains[i][0];
                    chains[i][1] = centerButtonState[1];
                    chains[i][2] = 5;
                    chains[i][3] = currentTime;
                    chains[i][4] = 0;
                    chains[i][5] = 0;
                }
                return;
            }

            case 272:
            {
                int stoneCount;

                switch (difficulty)
                {
                case 0:
                    stoneCount = 4;
                    break;
                default:
                    stoneCount = 5;
                    break;
                }

                beadGroup = new int[(objectData = new int[stoneCount]).length];
                centerButtonState = new int[objectData.length << 1];

                timeLimit = 31000;

                roundPoints = 400 / (timeLimit / (shuffleStepTime * 7 + turtleShowTime + revealTime + 1500));
                return;
            }

            case 273:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 30000;
                        mistakeLimit = -1;
                    break;
                    default:
                        timeLimit = 30000;
                        mistakeLimit = 1;
                    break;
                }

                objectData = new int[30];
                beadGroup = new int[10];

                Rect stageView=scene.getViewport();
                beadGroup[0] = stageView.x + stageView.width / 2;
                beadGroup[1] = beadGroup[0];
                beadGroup[2] = beadGroup[0];
                beadGroup[3] = stageView.y+stageView.height - spriteSheet.frames[3].height-20;
                beadGroup[4] = levelStartTime;
                beadGroup[5] = 300;
                beadGroup[6] = 4;
                beadGroup[7] = levelStartTime;
                beadGroup[8] = 0;
                beadGroup[9] = 0;
                return;
            }

            case 274:
            {
                Rect stageView = scene.getViewport();

                switch (difficulty)
                {
                    case 0:
                        timeLimit = 60000;
                        easyTrack = true;
                    break;
                    default:
                        timeLimit = 60000;
                        easyTrack = false;
                    break;
                }

                centerButtonState = new int[12];
                objectData = new int[17];
                beadGroup = new int[12];

                centerButtonState[0] = 45;
                centerButtonState[1] = stageView.y+(stageView.height>>1)+(background.getHeight()>>1)-25;
                centerButtonState[2] = 0;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;

                beadGroup[2] = background.getWidth() << 1;
                beadGroup[3] = 0;

                setScrollTarget(centerButtonState[0], true);

                objectData[0] = beadGroup[2] - 30;
                objectData[1] = stageView.y + (stageView.height >> 1);
                objectData[2] = 1;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                objectData[6] = currentTime;
                objectData[7] = objectData[0];
                objectData[8] = objectData[0];
                objectData[9] = objectData[0];
                objectData[10] = 0;
                objectData[12] = currentTime;
                objectData[13] = objectData[1];
                objectData[14] = objectData[1];
                objectData[15] = objectData[1];
                objectData[16] = 0;
                objectData[11] = 0;

                goalX = stageView.width >> 1;
                rockHeightZone = 1;

                particles = new int[5];
                int spacing = (objectData[7] - goalX) / 5;
                for (int i=0; i < particles.length; i++)
                {
                    particles[i] = goalX + i * spacing;
                }
                return;
            }

            case 275:
            {
                int speedPercent;
                int amplitudePercent;

                switch (difficulty)
                {
                    case 0:
                        spawnInterval = 1500;
                        speedPercent = 20;
                        amplitudePercent = 6;
                    break;
                    default:
                        spawnInterval = 1250;
                        speedPercent = 25;
                        amplitudePercent = 8;
                    break;
                }

                bobSpeed = (int) GameUtil.toFixed (GameUtil.mulRound (scene.getViewport().width, speedPercent));
                bobAmplitude = (int) GameUtil.toFixed (GameUtil.mulRound (170, amplitudePercent));

                objectData = new int[27];

                timeLimit = 63000;

                bonusPoints = GameUtil.fixedToInt(GameUtil.fixedMul (scrollSpeed, GameUtil.milliToFixed(timeLimit - 3000)));

                bonusPoints = bonusPoints/(TileMap.width / 11);
                bonusPoints = 500 / bonusPoints;
                return;
            }

            case 276:
            {
                switch (difficulty)
                {
                    case 0:
                        targetStayTime = 3000;
                        timeLimit = 30000;
                        return;
                    default:
                        targetStayTime = 2600;
                        timeLimit = 25000;
                        return;
                }
            }

            case 277:
            {
                switch (difficulty)
                {
                    case 0:
                        timeLimit = 70000;
                        mistakeLimit = -1;
                    break;
                    default:
                        timeLimit = 55000;
                        mistakeLimit = -1;
                    break;
                }

                Rect stageView = scene.getViewport();

                objectData = new int[16*11];

                int halfCell = (cellWidth = stageView.width / 4) >> 1;
                cellHeight = (stageView.height - 42) / 4;
                int top = 42 + (cellHeight >> 1);

                // 4x4 grid, 11 ints per cell
                for (int i=0; i < 4; i++)
                    for (int j=0; j < 4; j++)
                    {
                        int cellBase = ((i<<2)+j) * 11;

                        objectData[cellBase] = halfCell + j * cellWidth;
                        objectData[cellBase+1] = top + i * cellHeight;
                        objectData[cellBase+2] = 0;
                    }

                int rnd = GameUtil.randomInt(16);
                int pairCode = 2;

                for (int k=0; k < 16; k++)
                {
                    while (objectData[(rnd * 11)+3] != 0)
                        rnd = GameUtil.randomInt(16);

                    objectData[(rnd * 11)+3] = pairCode >> 1;

                    if (++pairCode > 11)
                        pairCode = 2;
                }

                (particles = new int[11])[0] = objectData[0];
                particles[1] = objectData[1];
                particles[2] = 0;
                particles[3] = -1;
                particles[9] = 350;
                particles[10] = 0;

                secondPick = -1;
                firstPick = -1;
                cardsCleared = 0;
                return;
            }

            case 278:
            {
                switch (difficulty)
                {
                    case 0:
                        spawnDelay = 2700;
                        spawnDuration = 2200;
                    break;
                    default:
                        spawnDelay = 3200;
                        spawnDuration = 1900;
                    break;
                }

                timeLimit = 75000;
                castDuration = spawnDuration / 3;
                pointsPerMove = (400 / (animFile.getLength() / spawnDuration)) / 3;
                return;
            }

            default:
                break;
        }
    }

    private static final int computeTimeBonus (int nowMs, int sinceMs, int spanMs)
    {
        int percent = GameUtil.divRound (spanMs - (nowMs - sinceMs), spanMs >> 1);

        if (percent>100)
            percent = 100;

        return GameUtil.mulRound (100, percent);
    }

    private static final int computePenalty (int tally, int rampCount, int freeCount, int maxPenaltyPercent, int fullPoints)
    {
        int offset = tally - freeCount;

        if (offset < 0)
        {
            offset = 0;
        }

        int percent = GameUtil.divRound (offset, rampCount);

        if (percent>100)
            percent = 100;

        return GameUtil.mulRound (fullPoints, GameUtil.mulRound (maxPenaltyPercent, percent));
    }

	private static void setupStage() {
		doneFlag = false;
		cameraY = 0;
		cameraX = 0;

		switch (state) {
			case 257:
				{
					final int textureWidth = Animation.find("tornado.anm3",
						"torn2").getLength();
					for (int i = 0; i < tornadoStates.length; i += 9) {
						tornadoStates[i + 4] = 0;
						BattleScene.randomizeVelocity(tornadoStates, i, 0, 0);
						tornadoStates[i + 6] = levelStartTime - GameUtil.randomInt(textureWidth);
					}
				}
				break;
			case 258:
				{
					gerlAnim = Animation.find("gerl_Kornelia_obich_stoi.anm3",
						"1");
					Animation.resetFrames(gerlAnim);
					cursorStateTime = currentTime;
					cursorState = 0;
				}
				break;
			case 259:
				{
					aimAngle = aimBaseAngle = GameUtil.toFixed(45);
					aimRate = -aimDriftRate;
					baseTime = GameUtil.milliToFixed(currentTime);
					lastMessageScore = 0;
					fillHeight = 0;
					fillPercent = 0;
					gaugeOffsetY = gaugeEmptyOffsetY;
					particles = new int[35 * PARTICLE_INTS];
					sprayStartTime = -1;
				}
				break;
			case 260:
				{
					cursorRow = 0;
					orderPos = 0;
					byte nextMedal = order[orderPos];
					chains[nextMedal][0] = 1;
					chains[nextMedal][1] = currentTime;
					chains[nextMedal][2] = 1;
					chains[nextMedal][3] = 0;
				}
				break;
			case 261:
				for (int i = 0; i < particles.length; i += 9)
					particles[i + 3] =
						0;
				activeSlot = -1;
				break;
			case 262:
				{
					BattleScene.spawnLaneItem(0);
					BattleScene.spawnLaneItem(1);
					BattleScene.spawnLaneItem(2);

					Rect rect = scene.getViewport();

					particles[0] = rect.x + rect.width / 2;
					particles[1] = particles[0];
					particles[2] = particles[0];
					particles[3] = (rect.y + rect.height -
						spriteSheet.frames[1].height - 6);
					particles[4] = currentTime;
					particles[5] = 300;
					particles[6] = 4;
					particles[7] = currentTime;
					particles[8] = 0;
					particles[9] = 0;

					slideDir = 0;
				}
				break;
			case 264:
				{
					final int midCol = gridCols >> 1;
					final int midRow = gridRows >> 1;

					objectData = new int[10];
					objectData[0] = 21;
					objectData[1] = objectData[2] = (int)
						GameUtil.toFixed(midCol * cellSize + halfCellSize);
					objectData[3] = objectData[4] = (int)
						GameUtil.toFixed(midRow * cellSize + halfCellSize);
					objectData[6] = -1;

					beadGroup = new int[8];
					beadGroup[1] = beadGroup[3] = (int)
						GameUtil.toFixed(midCol * cellSize + halfCellSize);
					beadGroup[5] = objectData[1];
					beadGroup[2] = beadGroup[4] = (int)
						GameUtil.toFixed((midRow + 1) * cellSize + halfCellSize);
					beadGroup[6] = objectData[3];
					beadGroup[0] = BattleScene.randomBeadColor();
					beadGroup[7] = (levelStartTime - GameUtil.randomInt(beadAnimLength));

					centerButtonState = new int[beadGoal << 3];
					for (int i = 0; i < centerButtonState.length; ) {
						centerButtonState[i] = BattleScene.randomBeadColor();
						centerButtonState[i + 7] = (levelStartTime - GameUtil.randomInt(beadAnimLength));
						// pick a random cell away from the centre that no earlier entry uses
						for (; ; ) {
							boolean ok = true;
							if (GameUtil.randomInt(Integer.MAX_VALUE) < Integer.MAX_VALUE / 2)
								centerButtonState[i + 1] = GameUtil.randomInt(midCol - 1 << 10) >> 10;
							else
								centerButtonState[i + 1] = midCol + 1 +
									(GameUtil.randomInt(gridCols - midCol - 1 << 10) >> 10);
							if (GameUtil.randomInt(Integer.MAX_VALUE) < Integer.MAX_VALUE / 2)
								centerButtonState[i + 2] = GameUtil.randomInt(midRow - 1 << 10) >> 10;
							else
								centerButtonState[i + 2] = midRow + 2 +
									(GameUtil.randomInt(gridRows - midRow - 2 << 10) >> 10);
							for (int j = 0; j < i; j += 8)
								if (centerButtonState[j + 1] == (int) GameUtil.toFixed(centerButtonState[i + 1] * cellSize + halfCellSize) &&
									centerButtonState[j + 2] == (int) GameUtil.toFixed(centerButtonState[i + 2] * cellSize + halfCellSize)) {
									ok = false;
									break;
								}
							if (ok) {
								centerButtonState[i + 1] = (int) GameUtil.toFixed(centerButtonState[i + 1] * cellSize +
									halfCellSize);
								centerButtonState[i + 2] = (int) GameUtil.toFixed(centerButtonState[i + 2] * cellSize +
									halfCellSize);
								i += 8;
								break;
							}
						}
					}
					beadsCollected = 0;
				}
				break;
			case 265:
				{
					final Rect rect = scene.getViewport();
					centerButtonState[1] = TileMap.height - 50;
					centerButtonState[0] = 0;
					centerButtonState[2] = 0;
					centerButtonState[3] = levelStartTime;
					centerButtonState[4] = 0;
					centerButtonState[5] = 0;
					centerButtonState[7] = centerButtonState[0];
					centerButtonState[6] = levelStartTime;
					centerButtonState[8] = centerButtonState[7];
					centerButtonState[9] = TileMap.width - 20;
					centerButtonState[10] = 14000;
					altGridTable[0][0] = -rect.width >> 1;
					altGridTable[0][1] = TileMap.height - 50;
					altGridTable[0][2] = 10;
					altGridTable[0][3] = levelStartTime;
					altGridTable[0][4] = 0;
					altGridTable[0][5] = 0;
					altGridTable[0][7] = altGridTable[0][0];
					altGridTable[0][6] = levelStartTime;
					altGridTable[0][8] = altGridTable[0][7];
					altGridTable[0][9] = TileMap.width - (3 * rect.width / 2);
					altGridTable[1][0] = (-rect.width >> 1) + 20;
					altGridTable[1][1] = TileMap.height - 50;
					altGridTable[1][2] = 8;
					altGridTable[1][3] = levelStartTime;
					altGridTable[1][4] = 0;
					altGridTable[1][5] = 0;
					altGridTable[1][7] = altGridTable[1][0];
					altGridTable[1][6] = levelStartTime;
					altGridTable[1][8] = altGridTable[1][7];
					altGridTable[1][9] = TileMap.width - (3 * rect.width / 2);

					TileMap.setTime(levelStartTime);

					for (int i = 0; i < altGridTable.length; ++i)
						altGridTable[i][10] = (altGridTable[i][9] - altGridTable[i][7]) * 14000 /
							(centerButtonState[9] - centerButtonState[7]);
				}
				break;
			case 266:
				{
					readyShot = -1;
					spawnWaitStart = currentTime;
					spawnWait = 1000 + GameUtil.randomInt(1000);
					missedShots = enemiesHit = 0;
					doneFlag = false;
				}
				break;
			case 267:
				{
					objectData = new int[16];
					beadGroup = new int[beadCount];
					GameUtil.fillAll(beadGroup, -1);
					GameUtil.fillAll(objectData, -1);

					// place each bead on a free border cell of the 4x4 grid
					for (int i = 0, beadTotal = beadGroup.length, x, y, cellIndex; i < beadTotal; ) {
						cellIndex = GameUtil.randomInt(objectData.length);
						x = cellIndex % 4;
						y = cellIndex / 4;
						if ((y == 2 || y == 1) && (x == 1 || x == 2)) continue;
						if (objectData[cellIndex] < 0) {
							objectData[cellIndex] = 1 + GameUtil.randomInt(12);
							beadGroup[i++] = cellIndex;
						}
					}

					GameUtil.bubbleSort(beadGroup, true);
					arrowIndex = GameUtil.randomInt(beadCount);
					arrowDirection = GameUtil.randomInt(4);
					BattleScene.stepDirection(true);
					correctMoves = 0;
					counter = 0;
					dragStartTime = -1;

					Animation.resetFrames(currentAnim);
				}
				break;
			case 268:
				returnsMade = 0;
				activeFlag = true;
				shadowAnim = 14;
				centerButtonState[3] = currentTime;
				centerButtonState[6] = currentTime;

				objectData[3] = currentTime;
				objectData[6] = currentTime;

				beadGroup[6] = currentTime;
				beadGroup[3] = currentTime;
				BattleScene.updateBall();
				break;
			case 269:
				{
					targetCell = -1;
					targetTime = -1;
					cellHit = false;
					cooldownActive = true;

					do {
						cursorCell = GameUtil.randomInt(9);
					} while (BattleScene.isBlankCell(cursorCell));
				}
				break;
			case 271:
				{
					final Rect rect = scene.getViewport();

					BattleScene.setScrollTargetFast((centerButtonState[0]), true);

					objectData[0] = (beadGroup[2] - 30);
					objectData[1] = (rect.y + (rect.height >> 1));
					objectData[2] = 1;
					objectData[3] = currentTime;
					objectData[4] = 0;
					objectData[5] = 0;
					objectData[6] = currentTime;
					objectData[7] = objectData[0];
					objectData[8] = objectData[0];
					objectData[9] = objectData[0];
					objectData[10] = 0;
					objectData[12] = currentTime;
					objectData[13] = objectData[1];
					objectData[14] = objectData[1];
					objectData[15] = objectData[1];
					objectData[16] = 0;
					objectData[11] = 0;
				}
				break;
			case 272:
				BattleScene.enterMode(0);
				break;
			case 273:
				{
					BattleScene.spawnItem(0);
					BattleScene.spawnItem(1);
					BattleScene.spawnItem(2);

					Rect rect = scene.getViewport();

					beadGroup[0] = rect.x + rect.width / 2;
					beadGroup[1] = beadGroup[0];
					beadGroup[2] = beadGroup[0];
					beadGroup[3] = rect.y + rect.height -
						spriteSheet.frames[3].height - 20;
					beadGroup[4] = levelStartTime;
					beadGroup[5] = 300;
					beadGroup[6] = 4;
					beadGroup[7] = levelStartTime;

					beadGroup[8] = 0;
					beadGroup[9] = 0;

					dir = 0;
					catchCount = 0;
				}
				break;
			case 275:
				BattleScene.enterMode(1);
				break;
			case 276:
				targetTime = -1;
				anchorSlot = -1;
				lastHitTime = -1;
				currentAnim =
					Animation.find("gerl_Tarani_mag_caste.anm3", "1");
				cursorIndex = GameUtil.randomInt(objectData.length / 4);
				break;
			case 278:
				idleTime = 0;
				growthTime = 0;
				casting = false;
				nextSpawnTime = -1;
				targetSlot = -1;
				castStartTime = -1;
				break;
			default:
				break;
		}
	}

    // Routes a key press and a key release (numeric keypad codes '0'..'8') to the active mini-game.
    private static void handleKey(int pressedKey, int releasedKey) {
        done: switch (state) {
            case 257:
                switch (phase) {
                    case PHASE_PLAYING:
                        if (pendingReleaseKey != 52 && pendingReleaseKey != 54) {
                            if (pendingReleaseKey == 50 || pendingReleaseKey == 56) {
                                cursorVelY = 0L;
                            }
                        } else {
                            cursorVelX = 0L;
                        }
                        if (pendingPressKey != 52 && pendingPressKey != 54) {
                            if (pendingPressKey != 50 && pendingPressKey != 56) {
                                break;
                            }
                            counter++;
                            basePosY = cursorPosY;
                            cursorVelY = GameUtil.toFixed(pendingPressKey == 50 ? -65 : 65);
                            driftStartTimeY = GameUtil.milliToFixed(currentTime);
                            break;
                        }
                        counter++;
                        basePosX = cursorPosX;
                        cursorVelX = GameUtil.toFixed(pendingPressKey == 52 ? -65 : 65);
                        driftStartTimeX = GameUtil.milliToFixed(currentTime);
                        break done;
                    default:
                        break;
                }
                return;
            case 258:
                switch (phase) {
                    case PHASE_PLAYING:
                        if (!revealingItems && mode == 1000) {
                            if (pendingReleaseKey != 52 && pendingReleaseKey != 54) {
                                if (pendingReleaseKey == 50 || pendingReleaseKey == 56) {
                                    cursorSpeedY = 0L;
                                }
                            } else {
                                cursorSpeedX = 0L;
                            }
                            switch (pendingPressKey) {
                                case 50:
                                    cursorSpeedY = -GameUtil.toFixed(100);
                                    restartCursorMove(false, true);
                                    break;
                                case 52:
                                    cursorSpeedX = -GameUtil.toFixed(100);
                                    restartCursorMove(true, true);
                                    break;
                                case 53:
                                    if (cursorState == 1) {
                                        itemsLeft--;
                                        cursorState = 2;
                                        cursorStateTime = currentTime;
                                        restartCursorMove(true, false);
                                        restartCursorMove(false, false);
                                        objectData[hoveredItem] = 2;
                                        objectData[hoveredItem + 1] = currentTime;
                                        int points = 400 / (objectData.length / 3);
                                        if (itemsLeft == 0) {
                                            points += computeTimeBonus(currentTime, levelStartTime, timeLimit);
                                        }
                                        int earned;
                                        addPoints(earned = points - computePenalty(counter, 3, 8, 35, points));
                                        showMessage(earned, particles[objectData[hoveredItem + 2] << 1], particles[(objectData[hoveredItem + 2] << 1) + 1]);
                                        counter = 0;
                                        break;
                                    }
                                    counter++;
                                    return;
                                case 54:
                                    cursorSpeedX = GameUtil.toFixed(100);
                                    restartCursorMove(true, true);
                                    break;
                                case 56:
                                    cursorSpeedY = GameUtil.toFixed(100);
                                    restartCursorMove(false, true);
                                    break;
                                default:
                                    return;
                            }
                        }
                        break done;
                    default:
                        break;
                }
                return;
            case 259:
                switch (phase) {
                    case PHASE_PLAYING:
                        if (pendingReleaseKey == 50 || pendingReleaseKey == 56) {
                            aimRate = -aimDriftRate;
                            restartAim(false);
                        }
                        if (pendingPressKey == 50) {
                            aimRate = AIM_KEY_RATE;
                            restartAim(true);
                            return;
                        }
                        if (pendingPressKey == 56) {
                            aimRate = -AIM_KEY_RATE;
                            restartAim(true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 260:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 52:
                                    if (--cursorRow < 0) {
                                        cursorRow = (byte) (rowPieces.length - 1);
                                    }
                                    if (wrongMark > -1) {
                                        wrongMark = -2;
                                    }
                                    counter++;
                                    break;
                                case 53:
                                    if (chains[order[orderPos]][0] == 1) {
                                        if (rowPieces[cursorRow] == order[orderPos]) {
                                            chains[order[orderPos]][0] = 2;
                                            chains[order[orderPos]][1] = currentTime;
                                            chains[order[orderPos]][2] = 1;
                                            chains[order[orderPos]][3] = 0;
                                            chains[5 + cursorRow][0] = 5;
                                            chains[5 + cursorRow][1] = currentTime;
                                            chains[5 + cursorRow][2] = 1;
                                            chains[5 + cursorRow][3] = 0;
                                            orderPos++;
                                            int bonus = 0;
                                            int earned = 80 - computePenalty(counter, 7, 4, 30, 80);
                                            counter = 0;
                                            addPoints(earned);
                                            showMessage(earned, earnedTextX, earnedTextY);
                                            if (orderPos != 5) {
                                                chains[order[orderPos]][0] = 1;
                                                chains[order[orderPos]][1] = currentTime;
                                                chains[order[orderPos]][2] = 1;
                                                chains[order[orderPos]][3] = 0;
                                                return;
                                            }
                                            addPoints(computeTimeBonus(currentTime, levelStartTime, timeLimit));
                                            break;
                                        }
                                        chains[order[orderPos]][0] = 3;
                                        chains[order[orderPos]][1] = currentTime;
                                        chains[order[orderPos]][2] = 0;
                                        chains[order[orderPos]][3] = 0;
                                        if (mistakeLimit != -1) {
                                            mistakeCount++;
                                        }
                                        wrongMark = order[order[orderPos]];
                                    }
                                    return;
                                case 54:
                                    if (++cursorRow == rowPieces.length) {
                                        cursorRow = 0;
                                    }
                                    if (wrongMark > -1) {
                                        wrongMark = -2;
                                    }
                                    counter++;
                                    break;
                                default:
                                    return;
                            }
                            break done;
                        default:
                            break;
                    }
                    return;
                }
            case 261:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (sortOutcome != 2 && sortOutcome != 1) {
                                switch (key) {
                                    case 52:
                                        if (activeSlot >= 0 && particles[activeSlot + 5] == 0) {
                                            particles[activeSlot + 5] = -1;
                                            blowItem(particles, activeSlot);
                                            animStartTime = currentTime;
                                            Animation.resetFrames(currentAnim = Animation.find("sort.anm3", "blow_left"));
                                            break;
                                        }
                                        return;
                                    case 54:
                                        if (activeSlot >= 0 && particles[activeSlot + 5] == 0) {
                                            particles[activeSlot + 5] = 1;
                                            blowItem(particles, activeSlot);
                                            animStartTime = currentTime;
                                            Animation.resetFrames(currentAnim = Animation.find("sort.anm3", "blow_right"));
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                            break done;
                        default:
                            break;
                    }
                    return;
                }
            case 262:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 52:
                                    slideDir = -1;
                                    slideCursor(true);
                                    break;
                                case 54:
                                    slideDir = 1;
                                    slideCursor(false);
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 52:
                                    if (slideDir == -1) {
                                        slideDir = 0;
                                        break done;
                                    }
                                    return;
                                case 54:
                                    if (slideDir == 1) {
                                        slideDir = 0;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 263:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (particles[3] == 0) {
                                switch (key) {
                                    case 52:
                                        if (--particles[0] < 0) {
                                            particles[0] = 3;
                                            break done;
                                        }
                                        break;
                                    case 53:
                                        if (choices[particles[0]] == questions[questionIndex]) {
                                            particles[3] = 1;
                                            int earned;
                                            if ((earned = 400 / choices.length - 400 * mistakeCount / 10) > 0) {
                                                addPoints(earned);
                                                showMessage(earned, particles[1], particles[2]);
                                            }
                                        } else {
                                            particles[3] = 2;
                                        }
                                        particles[4] = currentTime;
                                        break;
                                    case 54:
                                        if (++particles[0] == 4) {
                                            particles[0] = 0;
                                            break done;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 264:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (!active) {
                                switch (key) {
                                    case 50:
                                    case 52:
                                    case 53:
                                    case 54:
                                    case 56:
                                        objectData[5] = (int) GameUtil.milliToFixed(currentTime);
                                        active = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (active) {
                                switch (key) {
                                    case 50:
                                        switch (objectData[0]) {
                                            case 21:
                                            case 23:
                                                break;
                                            default:
                                                if (queueTurn(objectData, objectData[1], 21)) {
                                                    counter++;
                                                    break;
                                                }
                                                return;
                                        }
                                        break done;
                                    case 52:
                                        switch (objectData[0]) {
                                            case 22:
                                            case 24:
                                                break;
                                            default:
                                                if (queueTurn(objectData, objectData[3], 24)) {
                                                    counter++;
                                                    break;
                                                }
                                                return;
                                        }
                                        break done;
                                    case 54:
                                        switch (objectData[0]) {
                                            case 22:
                                            case 24:
                                                break;
                                            default:
                                                if (queueTurn(objectData, objectData[3], 22)) {
                                                    counter++;
                                                    break;
                                                }
                                                return;
                                        }
                                        break done;
                                    case 56:
                                        switch (objectData[0]) {
                                            case 21:
                                            case 23:
                                                break done;
                                            default:
                                                if (queueTurn(objectData, objectData[1], 23)) {
                                                    counter++;
                                                }
                                                return;
                                        }
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 265:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 52:
                                case 54:
                                    break done;
                                case 53:
                                    counter++;
                                    if (centerButtonState[2] == 0) {
                                        centerButtonState[2] = 4;
                                        centerButtonState[3] = currentTime;
                                        centerButtonState[4] = 1;
                                        centerButtonState[5] = 0;
                                        lastHitX = centerButtonState[0];
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 266:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (beadGroup[2] == 4) {
                                byte slot = -1;
                                for (int index = 0; index < 4; index++) {
                                    if (altGridTable[index][11] == -1) {
                                        slot = (byte) index;
                                        break;
                                    }
                                }
                                if (slot != -1) {
                                    switch (key) {
                                        case 50:
                                            beadGroup[2] = 2;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            readyShot = slot;
                                            break done;
                                        case 52:
                                            beadGroup[2] = 0;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            readyShot = slot;
                                            break done;
                                        case 54:
                                            beadGroup[2] = 1;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            readyShot = slot;
                                            break done;
                                        case 56:
                                            beadGroup[2] = 3;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            readyShot = slot;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 267:
                {
                    int key = pressedKey;
                    if (phase == PHASE_PLAYING && dragStartTime < 0) {
                        if (phase == PHASE_PLAYING && mode == 1000) {
                            switch (key) {
                                case 48:
                                    if (dragStartTime < 0) {
                                        stepDirection(true);
                                        break done;
                                    }
                                    break;
                                case 50:
                                    if (dragStartTime < 0) {
                                        int cellAbove;
                                        if ((cellAbove = beadGroup[arrowIndex] - 4) >= 0 && objectData[cellAbove] >= 0) {
                                            for (int index = arrowIndex; index >= 0; index--) {
                                                if (beadGroup[index] == cellAbove) {
                                                    arrowIndex = index;
                                                    break;
                                                }
                                            }
                                        } else {
                                            int cell;
                                            int rowStart = (cell = beadGroup[arrowIndex]) - cell % 4;
                                            for (int index = 0; index < beadGroup.length; index++) {
                                                if (beadGroup[index] < rowStart) {
                                                    arrowIndex = index;
                                                    break;
                                                }
                                            }
                                        }
                                        refreshDirection();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 52:
                                    if (dragStartTime < 0) {
                                        int cell = beadGroup[arrowIndex];
                                        for (int index = arrowIndex; index >= 0; index--) {
                                            if (beadGroup[index] < cell) {
                                                arrowIndex = index;
                                                break;
                                            }
                                        }
                                        refreshDirection();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 53:
                                    if (dragStartTime < 0 && arrowValid) {
                                        int dragDirection = arrowDirection;
                                        int selected = arrowIndex;
                                        cursorPos = dragSlot = beadGroup[selected];
                                        dragStartTime = currentTime;
                                        int startX = toScreenCoord(dragSlot, true);
                                        dragToX = startX;
                                        dragFromX = startX;
                                        dragX = startX;
                                        int startY = toScreenCoord(dragSlot, false);
                                        dragToY = startY;
                                        dragFromY = startY;
                                        dragY = startY;
                                        switch (dragDirection) {
                                            case 0:
                                                dragToY = toScreenCoord(cursorPos += 4, false);
                                                break;
                                            case 1:
                                                dragToX = toScreenCoord(--cursorPos, true);
                                                break;
                                            case 2:
                                                dragToY = toScreenCoord(cursorPos -= 4, false);
                                                break;
                                            case 3:
                                                dragToX = toScreenCoord(++cursorPos, true);
                                                break;
                                            default:
                                                break;
                                        }
                                        dragSlot = selected;
                                        currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "2");
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 54:
                                    if (dragStartTime < 0) {
                                        int cell = beadGroup[arrowIndex];
                                        for (int index = arrowIndex; index < beadGroup.length; index++) {
                                            if (beadGroup[index] > cell) {
                                                arrowIndex = index;
                                                break;
                                            }
                                        }
                                        refreshDirection();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 56:
                                    if (dragStartTime < 0) {
                                        int cellBelow;
                                        if ((cellBelow = beadGroup[arrowIndex] + 4) < objectData.length && objectData[cellBelow] >= 0) {
                                            for (int index = arrowIndex; index < beadGroup.length; index++) {
                                                if (beadGroup[index] == cellBelow) {
                                                    arrowIndex = index;
                                                    break;
                                                }
                                            }
                                        } else {
                                            int row;
                                            int rowEnd = (row = beadGroup[arrowIndex] / 4) << 2;
                                            rowEnd += 3;
                                            for (int index = arrowIndex; index < beadGroup.length; index++) {
                                                if (beadGroup[index] > rowEnd) {
                                                    arrowIndex = index;
                                                    break;
                                                }
                                            }
                                        }
                                        refreshDirection();
                                        counter++;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                    break;
                }
            case 268:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (centerButtonState[2] == 0) {
                                switch (key) {
                                    case 52:
                                        if (--centerButtonState[11] < 0) {
                                            centerButtonState[11] = 0;
                                        } else {
                                            centerButtonState[2] = 1;
                                            centerButtonState[3] = currentTime;
                                            centerButtonState[4] = 0;
                                            centerButtonState[5] = 0;
                                            centerButtonState[6] = currentTime;
                                            centerButtonState[7] = centerButtonState[8];
                                            centerButtonState[9] = particles[centerButtonState[11]];
                                        }
                                        counter++;
                                        break done;
                                    case 54:
                                        if (++centerButtonState[11] == 3) {
                                            centerButtonState[11] = 2;
                                        } else {
                                            centerButtonState[2] = 2;
                                            centerButtonState[3] = currentTime;
                                            centerButtonState[4] = 0;
                                            centerButtonState[5] = 0;
                                            centerButtonState[6] = currentTime;
                                            centerButtonState[7] = centerButtonState[8];
                                            centerButtonState[9] = particles[centerButtonState[11]];
                                        }
                                        counter++;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 269:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (mode == 1000 && !cellHit) {
                                switch (key) {
                                    case 50:
                                        if (cursorCell - 3 < 0) {
                                            int previous;
                                            cursorCell = 6 + (previous = cursorCell) % 3;
                                        } else {
                                            cursorCell -= 3;
                                        }
                                        if (isBlankCell(cursorCell)) {
                                            handleKey(52, 2147483642);
                                            break done;
                                        }
                                        counter++;
                                        break done;
                                    case 52:
                                        do {
                                            if (--cursorCell < 0) {
                                                cursorCell += 9;
                                            }
                                        } while (isBlankCell(cursorCell));
                                        break;
                                    case 53:
                                        if (cursorCell == targetCell) {
                                            cellHit = true;
                                            targetTime = currentTime;
                                            int bonus = 0;
                                            int points;
                                            int earned;
                                            addPoints(earned = (points = 400 - computePenalty(counter, 8, 4, 35, 400)) + computeTimeBonus(currentTime, levelStartTime, timeLimit));
                                            showMessage(earned, screenCenterX, screenCenterY);
                                            break done;
                                        }
                                        return;
                                    case 54:
                                        do {
                                            if (++cursorCell >= 9) {
                                                cursorCell = 0;
                                            }
                                        } while (isBlankCell(cursorCell));
                                        break;
                                    case 56:
                                        if (cursorCell + 3 >= 9) {
                                            int previous;
                                            cursorCell = (previous = cursorCell) % 3;
                                        } else {
                                            cursorCell += 3;
                                        }
                                        if (isBlankCell(cursorCell)) {
                                            handleKey(52, 2147483642);
                                            break done;
                                        }
                                        break;
                                    default:
                                        return;
                                }
                                counter++;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 270:
                {
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (mode == 1000 && key == 53) {
                                driftStartPercent = GameUtil.toFixed(clashPercent);
                                driftStartTime = GameUtil.milliToFixed(currentTime);
                                if (lastTapTime >= 0 && currentTime >= lastTapTime && driftSpeed < 0L) {
                                    if ((tapRating = 100 - GameUtil.divRound(currentTime - lastTapTime, tapWindow << 1)) < 25) {
                                        tapRating = 25;
                                    }
                                    driftSpeed = GameUtil.toFixed(GameUtil.mulRound(rightFireX - leftFireX, 23));
                                    lastTapTime = currentTime;
                                    break done;
                                }
                                lastTapTime = -1;
                                driftSpeed = GameUtil.toFixed(GameUtil.mulRound(rightFireX - leftFireX, -8));
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 271:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 50:
                                    counter++;
                                    if (objectData[11] == 1 && objectData[15] != 42) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = 42;
                                        objectData[16] = 1200 * Math.abs(objectData[15] - objectData[13]) / 100;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 50:
                                    if (objectData[11] == 1 && objectData[15] != centerButtonState[1]) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = centerButtonState[1];
                                        objectData[16] = 800 * Math.abs(objectData[15] - objectData[13]) / 100;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 272:
                {
                    int key = pressedKey;
                    if (phase == PHASE_PLAYING) {
                        choice: switch (mode) {
                            case 4:
                                switch (key) {
                                    case 52:
                                        if (--selectedStone < 0) {
                                            selectedStone = objectData.length - 1;
                                        }
                                        setStrelkaPosition(selectedStone);
                                        recordSpeedFactor(currentTime, modeStartTime);
                                        counter++;
                                        break;
                                    case 53:
                                        counter = 0;
                                        guessedRight = selectedStone == turtleSlot;
                                        recordSpeedFactor(currentTime, modeStartTime);
                                        enterMode(5);
                                        break choice;
                                    case 54:
                                        if (++selectedStone == objectData.length) {
                                            selectedStone = 0;
                                        }
                                        setStrelkaPosition(selectedStone);
                                        recordSpeedFactor(currentTime, modeStartTime);
                                        counter++;
                                        break;
                                    default:
                                        break choice;
                                }
                                break done;
                            default:
                                break;
                        }
                    }
                    return;
                }
            case 273:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 52:
                                    dir = -1;
                                    moveCat(true);
                                    break;
                                case 54:
                                    dir = 1;
                                    moveCat(false);
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 52:
                                    if (dir == -1) {
                                        dir = 0;
                                        break done;
                                    }
                                    return;
                                case 54:
                                    if (dir == 1) {
                                        dir = 0;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 274:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            switch (key) {
                                case 50:
                                    if (objectData[11] == 1 && objectData[15] != 42 && objectData[2] == 1) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = 42;
                                        objectData[16] = 600 * Math.abs(objectData[15] - objectData[13]) / 100;
                                        if (objectData[10] == 0) {
                                            objectData[10] = 3000 * Math.abs(objectData[9] - objectData[7]) / 100;
                                            objectData[6] = currentTime - Math.abs(objectData[8] - objectData[7]) * objectData[10] / Math.abs(objectData[9] - objectData[7]);
                                        }
                                    }
                                    counter++;
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 50:
                                    if (objectData[11] == 1 && objectData[15] != centerButtonState[1] && objectData[2] == 1) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = centerButtonState[1];
                                        objectData[16] = 400 * Math.abs(objectData[15] - objectData[13]) / 100;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }
            case 275:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    if (phase == PHASE_PLAYING && mode == 1000) {
                        switch (key) {
                            case 50:
                                diveStartTime = currentTime;
                                diveBaseY = irmaY;
                                diveSpeed = GameUtil.toFixed(-GameUtil.mulRound(scene.getViewport().width, 25));
                                counter++;
                                break;
                            case 56:
                                diveStartTime = currentTime;
                                diveBaseY = irmaY;
                                diveSpeed = GameUtil.toFixed(GameUtil.mulRound(scene.getViewport().width, 25));
                                counter++;
                                break;
                            default:
                                break;
                        }
                        switch (released) {
                            case 50:
                            case 56:
                                diveStartTime = -1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 276:
                {
                    int key = pressedKey;
                    if (phase == PHASE_PLAYING && mode == 1000 && currentTime >= levelStartTime + 2000) {
                        switch (key) {
                            case 50:
                                counter++;
                                if ((cursorIndex -= 3) < 0) {
                                    cursorIndex += objectData.length / 4;
                                    break done;
                                }
                                break;
                            case 52:
                                counter++;
                                if (--cursorIndex < 0) {
                                    cursorIndex = objectData.length / 4 - 1;
                                    break done;
                                }
                                break;
                            case 53:
                                {
                                    int now = currentTime;
                                    int[] tiles = objectData;
                                    Animation.resetFrames(currentAnim = Animation.find("gerl_Tarani_mag_caste.anm3", "3"));
                                    lastHitTime = now;
                                    if (anchorSlot >= 0 && targetTime <= now && anchorSlot != cursorIndex) {
                                        counter++;
                                    }
                                    int tileBase = cursorIndex << 2;
                                    tiles[tileBase + 3] = now;
                                    if (++tiles[tileBase + 2] > 4) {
                                        tiles[tileBase + 2] = 4;
                                        if (anchorSlot == cursorIndex && targetTime <= now) {
                                            targetTime = -1;
                                            int row = anchorSlot / 3;
                                            int tileRows = tiles.length / 3 / 4;
                                            // Pick a new target in the first row that still has unfinished tiles.
                                            while (row < tileRows) {
                                                int unfinished = 0;
                                                int rowEnd = (row + 1 << 2) * 3;
                                                for (int index = (row << 2) * 3; index < rowEnd; index += 4) {
                                                    if (tiles[index + 2] < 4) {
                                                        unfinished = 1;
                                                        break;
                                                    }
                                                }
                                                if (unfinished == 0) {
                                                    row++;
                                                    continue;
                                                }
                                                do {
                                                    anchorSlot = row * 3 + GameUtil.randomInt(3);
                                                } while (tiles[(anchorSlot << 2) + 2] == 4);
                                                targetTime = now;
                                                break;
                                            }
                                            int points;
                                            int earned;
                                            addPoints(earned = (points = 400 / (tiles.length / 4)) - computePenalty(counter, 4, 2, 35, points));
                                            counter = 0;
                                            showMessage(earned, objectData[cursorIndex << 2], objectData[(cursorIndex << 2) + 1]);
                                            if (targetTime < 0) {
                                                enterMode(1001);
                                            }
                                        }
                                    }
                                    break done;
                                }
                            case 54:
                                counter++;
                                if (++cursorIndex == objectData.length / 4) {
                                    cursorIndex = 0;
                                    break done;
                                }
                                break;
                            case 56:
                                counter++;
                                if ((cursorIndex += 3) >= objectData.length / 4) {
                                    cursorIndex -= objectData.length / 4;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
            case 277:
                {
                    int released = releasedKey;
                    int key = pressedKey;
                    switch (phase) {
                        case PHASE_PLAYING:
                            if (particles[2] == 0) {
                                switch (key) {
                                    case 50:
                                        if (particles[1] > objectData[1]) {
                                            particles[5] = currentTime;
                                            particles[6] = particles[1];
                                            particles[7] = particles[1];
                                            particles[8] = particles[1] - cellHeight;
                                            particles[9] = 350;
                                            particles[4] = 2;
                                            particles[3] = 2;
                                            particles[2] = 1;
                                            particles[10] -= 4;
                                        }
                                        break;
                                    case 52:
                                        if (particles[0] > objectData[0]) {
                                            particles[5] = currentTime;
                                            particles[6] = particles[0];
                                            particles[7] = particles[0];
                                            particles[8] = particles[0] - cellWidth;
                                            particles[9] = 350;
                                            particles[4] = 0;
                                            particles[3] = 0;
                                            particles[2] = 1;
                                            particles[10]--;
                                        }
                                        break;
                                    case 53:
                                        {
                                            int cardBase = particles[10] * 11;
                                            if (firstPick != -1 && secondPick != -1 || objectData[cardBase + 2] != 0) {
                                                break;
                                            }
                                            objectData[cardBase + 2] = 1;
                                            objectData[cardBase + 5] = currentTime;
                                            objectData[cardBase + 6] = spriteSheet.frames[6].width;
                                            objectData[cardBase + 8] = 2;
                                            objectData[cardBase + 7] = objectData[cardBase + 6];
                                            objectData[cardBase + 9] = 250;
                                            if (firstPick == -1) {
                                                firstPick = particles[10];
                                                break;
                                            }
                                            if (particles[10] != firstPick) {
                                                secondPick = particles[10];
                                            }
                                            break;
                                        }
                                    case 54:
                                        {
                                            int cardBase = 0;
                                            if (particles[0] < objectData[165]) {
                                                particles[5] = currentTime;
                                                particles[6] = particles[0];
                                                particles[7] = particles[0];
                                                particles[8] = particles[0] + cellWidth;
                                                particles[9] = 350;
                                                particles[4] = 1;
                                                particles[3] = 1;
                                                particles[2] = 1;
                                                particles[10]++;
                                            }
                                            break;
                                        }
                                    case 56:
                                        {
                                            int cardBase = 0;
                                            if (particles[1] < objectData[166]) {
                                                particles[5] = currentTime;
                                                particles[6] = particles[1];
                                                particles[7] = particles[1];
                                                particles[8] = particles[1] + cellHeight;
                                                particles[9] = 350;
                                                particles[4] = 3;
                                                particles[3] = 3;
                                                particles[2] = 1;
                                                particles[10] += 4;
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            switch (released) {
                                case 50:
                                    if (particles[4] == 2) {
                                        particles[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 52:
                                    if (particles[4] == 0) {
                                        particles[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 54:
                                    if (particles[4] == 1) {
                                        particles[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 56:
                                    if (particles[4] == 3) {
                                        particles[4] = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 278:
                {
                    int key = pressedKey;
                    if (phase == PHASE_PLAYING && mode == 1000) {
                        switch (key) {
                            case 50:
                                counter++;
                                if (targetSlot != 1) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                }
                                if (targetSlot == 1 && !casting) {
                                    break;
                                }
                                break done;
                            case 52:
                                counter++;
                                if (targetSlot != 3) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                }
                                if (targetSlot == 3 && !casting) {
                                    break;
                                }
                                break done;
                            case 54:
                                counter++;
                                if (targetSlot != 0) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                }
                                if (targetSlot == 0 && !casting) {
                                    break;
                                }
                                break done;
                            case 56:
                                counter++;
                                if (targetSlot != 2) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                }
                                if (targetSlot == 2 && !casting) {
                                    break;
                                }
                                break done;
                            default:
                                break done;
                        }
                        casting = true;
                        castStartTime = currentTime;
                        Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "2"));
                        int earned;
                        addPoints(earned = pointsPerMove - computePenalty(counter, 3, 3, 40, pointsPerMove));
                        showOrUpdateMessage(lastShownValue + earned, plantAnimX, plantAnimY);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

  // Checks the win condition of the current mini game.
  public static final boolean isGoalReached() {
    switch (state) {
      case 257:
        return tornadoesLeft == 0;
      case 258:
        return itemsLeft == 0;
      case 259:
        return fillPercent >= FULL_FILL;
      case 260:
        return orderPos == 5;
      case 261:
        return sortOutcome != 2;
      case 262:
      case 263:
      case 265:
      case 266:
      case 268:
      case 271:
      case 273:
      case 274:
      case 277:
        return doneFlag;
      case 264:
        return beadsCollected == beadGoal;
      case 267:
        return objectData[10] >= 0 && objectData[9] >= 0 && objectData[6] >= 0 && objectData[5] >= 0;
      case 269:
        return cellHit;
      case 270:
        return clashPercent >= 100;
      case 272:
        return guessedRight;
      case 275:
        return mode == 1001 && GameUtil.fixedToInt(totalPoints) > 0;
      case 276:
        return mode == 1001;
      case 278:
        return growthTime >= animFile.getLength();
      default:
        return false;
    }
  }

  private static final void paintPlant(Graphics g, Rect rect) {
    g.drawImage(background, backgroundX, backgroundY, 20);
    for (int i = 0; i < particles.length; i += 2) {
      GameUtil.drawFrame(g, spriteSheet, (i >> 1) + 73, false, particles[i], particles[i + 1]);
      // the selected slot blinks unless the selection is locked
      if (targetSlot == i >> 1 && (casting || currentTime % 400 < 200)) {
        GameUtil.drawFrame(g, spriteSheet, 61, false, particles[i], particles[i + 1]);
      }
    }
    Animation.paint(g, animFile, false, plantAnimX, plantAnimY, growthTime, 0L, false, false);
    Animation.paint(g, currentAnim, true, girlX, girlY, currentTime, -1L, true, false);
    drawMessage(g, rect.height);
  }

  private static final void paintTwiceGame(Graphics g, Rect rect) {
    int x = rect.x + (rect.width >> 1);
    int y = rect.y + (rect.height >> 1);
    g.drawImage(background, x, y, 3);
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        int base = ((row << 2) + col) * 11;
        switch (objectData[base + 2]) {
          case 0:
            GameUtil.drawFrame(g, spriteSheet, 6, false, objectData[base] - (spriteSheet.frames[6].width >> 1), objectData[base + 1] - (spriteSheet.frames[6].height >> 1));
            break;
          case 1: {
            GameUtil.drawFrame(g, spriteSheet, 7, false, objectData[base], objectData[base + 1] - (spriteSheet.frames[7].height >> 1));
            // runs the animation backwards from where it stopped
            int start = currentTime - (objectData[base + 9] - (currentTime - objectData[base + 5]));
            GameUtil.drawCentered(g, spriteSheet, 6, objectData[base], objectData[base + 1] - (spriteSheet.frames[6].height >> 1), start, currentTime, objectData[base + 9], false);
            break;
          }
          case 2:
            GameUtil.drawFrame(g, spriteSheet, 7, false, objectData[base] - (spriteSheet.frames[7].width >> 1), objectData[base + 1] - (spriteSheet.frames[7].height >> 1));
            GameUtil.drawCentered(g, spriteSheet, objectData[base + 3], objectData[base], objectData[base + 1] - (spriteSheet.frames[6].height >> 1), objectData[base + 5], currentTime,
                objectData[base + 9], false);
            break;
          case 3:
            GameUtil.drawFrame(g, spriteSheet, objectData[base + 3], false, objectData[base] - (spriteSheet.frames[6].width >> 1),
                objectData[base + 1] - (spriteSheet.frames[6].height >> 1));
            break;
          case 4:
          case 5: {
            GameUtil.drawFrame(g, spriteSheet, 7, false, objectData[base], objectData[base + 1] - (spriteSheet.frames[7].height >> 1));
            int start = currentTime - (objectData[base + 9] - (currentTime - objectData[base + 5]));
            GameUtil.drawCentered(g, spriteSheet, objectData[base + 3], objectData[base], objectData[base + 1] - (spriteSheet.frames[6].height >> 1), start, currentTime, objectData[base + 9],
                false);
            break;
          }
          case 6:
            GameUtil.drawFrame(g, spriteSheet, 7, false, objectData[base] - (spriteSheet.frames[7].width >> 1), objectData[base + 1] - (spriteSheet.frames[7].height >> 1));
            GameUtil.drawCentered(g, spriteSheet, 6, objectData[base], objectData[base + 1] - (spriteSheet.frames[6].height >> 1), objectData[base + 5], currentTime, objectData[base + 9], false);
            break;
          case 7:
            Animation.paintNamed(g, "effect", "twice.anm3", false, objectData[base], objectData[base + 1], currentTime, objectData[base + 5], false,
                false);
            break;
          default:
            break;
        }
      }
    }
    Animation.paintNamed(g, "cursor", "twice.anm3", false, particles[0], particles[1], currentTime, -1L, true, false);
    switch (phase) {
      case PHASE_PLAYING:
        drawMessage(g, rect.height);
        break;
      default:
        break;
    }
  }

  // Queues a turn of the head at the next cell border in its moving direction.
  private static final boolean queueTurn(int[] head, int position, int turnDirection) {
    if (head[6] >= 0) {
      return false;
    }
    head[6] = turnDirection;
    int pos = GameUtil.fixedToInt(position);
    int edge;
    switch (head[0]) {
      case 21:
      case 24:
        edge = pos - halfCellSize;
        break;
      default:
        edge = pos + halfCellSize;
        break;
    }
    head[7] = (int) GameUtil.toFixed(edge - edge % cellSize + halfCellSize);
    return true;
  }

  private static final void paintBracelet(Graphics g, Rect rect) {
    if (background != null) {
      g.drawImage(background, screenCenterX, screenCenterY, 3);
    }
    SpriteSheet sheet = spriteSheet;
    int left = originX - sheet.frames[39].width;
    int top = originY - sheet.frames[33].height;
    int right = left + gridCols * cellSize - sheet.frames[34].width + (sheet.frames[39].width << 1);
    int bottom = top + gridRows * cellSize - sheet.frames[34].height + (sheet.frames[33].height << 1);
    // frame corners
    GameUtil.drawFrame(g, sheet, 32, false, left, top);
    GameUtil.drawFrame(g, sheet, 34, false, right, top);
    GameUtil.drawFrame(g, sheet, 38, false, left, bottom);
    GameUtil.drawFrame(g, sheet, 36, false, right, bottom);
    // top and bottom edges
    int stepX = sheet.frames[33].width;
    int startX = left + sheet.frames[32].width;
    int spanX = right - startX;
    int lowerY = top + gridRows * cellSize + sheet.frames[37].height;
    for (int edgeX = startX; edgeX < right; edgeX += stepX) {
      GameUtil.drawFrameRegion(g, sheet, 33, false, edgeX, top, startX, top, spanX, cellSize);
      GameUtil.drawFrameRegion(g, sheet, 37, false, edgeX, lowerY, startX, lowerY, spanX, cellSize);
    }
    // left and right edges
    int stepY = sheet.frames[39].height;
    int startY = top + sheet.frames[32].height;
    int endY = top + gridRows * cellSize + sheet.frames[33].height;
    int spanY = endY - startY;
    int rightX = left + gridCols * cellSize + sheet.frames[35].width;
    for (int edgeY = startY; edgeY < endY; edgeY += stepY) {
      GameUtil.drawFrameRegion(g, sheet, 39, false, left, edgeY, left, startY, cellSize, spanY);
      GameUtil.drawFrameRegion(g, sheet, 35, false, rightX, edgeY, rightX, startY, cellSize, spanY);
    }
    switch (phase) {
      case PHASE_PLAYING: {
        int headX = originX + GameUtil.fixedToInt(objectData[1]);
        int headY = originY + GameUtil.fixedToInt(objectData[3]);
        paintBeads(g, centerButtonState);
        switch (mode) {
          case 1000:
            paintBeads(g, beadGroup);
            GameUtil.drawFrame(g, spriteSheet, objectData[0], false, headX - beadOffset, headY - beadOffset);
            break;
          case 1001: {
            if (active) {
              // beads gather on a ring around the board center
              int ringX = screenCenterX;
              int ringY = (gridCols * cellSize >> 1) + originY;
              int percent = GameUtil.divRound(currentTime - modeStartTime, 1500 - beadEffectLength);
              if (percent > 100) {
                percent = 100;
              } else if (percent < 0) {
                percent = 0;
              }
              int shownBeads = GameUtil.mulRound(12, percent);
              int i = 0;
              int beadAngle = 90;
              while (i < shownBeads) {
                int beadX = ringX - GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.cos(beadAngle), ringRadius));
                int beadY = ringY - GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.sin(beadAngle), ringRadius));
                int start = modeStartTime + i * beadInterval;
                if (start < currentTime - beadEffectLength) {
                  Animation.paintNamed(g,
                      new StringBuffer().append("bead")
                          .append(1 + (i < 4 ? i : i % 4)).toString(), "bracelet.anm3",
                      false, beadX, beadY, currentTime, start, true, false);
                } else {
                  Animation.paintNamed(g, "effect1", "bracelet.anm3", false, beadX, beadY, currentTime, start, true,
                      false);
                }
                i++;
                beadAngle -= 30;
              }
              break;
            }
            paintBeads(g, beadGroup);
            Animation.paintNamed(g, "effect1", "bracelet.anm3", false, headX, headY, currentTime, modeStartTime, false, false);
            break;
          }
          case 1002: {
            paintBeads(g, beadGroup);
            Animation.paintNamed(g, "effect1", "bracelet.anm3", false, headX, headY, currentTime, modeStartTime, false, false);
            break;
          }
          default:
            break;
        }
        drawMessage(g, rect.height);
        break;
      }
      default:
        break;
    }
  }

  private static final void paintBeads(Graphics g, int[] beads) {
    for (int i = beads.length - 8; i >= 0; i -= 8) {
      int x = originX + GameUtil.fixedToInt(beads[i + 1]);
      int y = originY + GameUtil.fixedToInt(beads[i + 2]);
      int color = beads[i];
      // colors above 100 mark beads still playing their pick-up effect
      if (color > 100) {
        if (Animation.paintNamed(g, "effect1", "bracelet.anm3", false, x, y, currentTime, beads[i + 7], false, false)) {
          beads[i] -= 100;
        }
      } else {
        Animation.paintNamed(g, new StringBuffer().append("bead").append(color).toString(), "bracelet.anm3", false, x, y,
            currentTime, beads[i + 7], true, false);
      }
    }
  }

  private static final int snapToCell(int value) {
    return (int) GameUtil.toFixed(GameUtil.fixedToInt(value) / cellSize * cellSize + halfCellSize);
  }

  private static final boolean tryTurn(int[] head, int axis, int[] chain, int currentDirection, int newDirection, int duration) {
    if ((currentDirection != 21 && currentDirection != 24 || head[axis] <= head[7]) && (currentDirection != 23 && currentDirection != 22 || head[axis] >= head[7])) {
      applyTurn(head, chain, duration, newDirection, -1);
      return true;
    }
    return false;
  }

  private static final void applyTurn(int[] head, int[] chain, int duration, int newDirection, int pending) {
    int oldX = head[1];
    int oldY = head[3];
    head[1] = head[2] = snapToCell(head[1]);
    head[3] = head[4] = snapToCell(head[3]);
    int dx = Math.abs(oldX - head[1]);
    int dy = Math.abs(oldY - head[3]);
    chain[3] = chain[5] = head[1];
    chain[4] = chain[6] = head[3];
    switch (head[0]) {
      case 21:
        chain[4] += step;
        chain[2] -= dy;
        break;
      case 22:
        chain[3] -= step;
        chain[1] += dx;
        break;
      case 23:
        chain[4] -= step;
        chain[2] += dy;
        break;
      case 24:
        chain[3] += step;
        chain[1] -= dx;
        break;
      default:
        break;
    }
    chain[1] = chain[3];
    chain[2] = chain[4];
    head[5] = (int) GameUtil.milliToFixed(duration);
    head[6] = pending;
    head[0] = newDirection;
    switch (newDirection) {
      case 21:
        head[3] -= dy;
        break;
      case 22:
        head[1] += dx;
        break;
      case 23:
        head[3] += dy;
        break;
      case 24:
        head[1] -= dx;
        break;
      default:
        break;
    }
    // every bead follows the one in front of it
    for (int i = 8; i < chain.length; i += 8) {
      chain[i + 5] = chain[i - 8 + 3];
      chain[i + 6] = chain[i - 8 + 4];
      chain[i + 3] = snapToCell(chain[i + 1]);
      chain[i + 4] = snapToCell(chain[i + 2]);
      chain[i + 1] = chain[i + 3];
      chain[i + 2] = chain[i + 4];
      if (chain[i + 3] < chain[i + 5]) {
        chain[i + 1] += dx;
      } else if (chain[i + 3] > chain[i + 5]) {
        chain[i + 1] -= dx;
      } else if (chain[i + 4] < chain[i + 6]) {
        chain[i + 2] += dy;
      } else {
        chain[i + 2] -= dy;
      }
    }
  }

  private static final boolean collides(int[] head, int[] chain, int size) {
    int headX = GameUtil.fixedToInt(head[1]);
    int headY = GameUtil.fixedToInt(head[3]);
    for (int i = 8; i < chain.length; i += 8) {
      if (GameUtil.pointInRect(GameUtil.fixedToInt(chain[i + 1]) / size * size, GameUtil.fixedToInt(chain[i + 2]) / size * size, size, size, headX, headY)) {
        return true;
      }
    }
    return false;
  }

  private static final void crashBracelet() {
    active = false;
    bumped = true;
  }

  private static final int randomBeadColor() {
    return 1 + (GameUtil.randomInt(4096) >> 10);
  }

  private static final void spawnItem(int slot) {
    Rect bounds = scene.getViewport();
    int base = slot * 10;
    int lane = GameUtil.randomInt(1000) % 3;
    objectData[base] = -bounds.height / 3;
    objectData[base + 1] = bounds.y + bounds.height + bounds.height / 3;
    objectData[base + 2] = bounds.x + lane * bounds.width / 3 + bounds.width / 6;
    objectData[base + 3] = objectData[base];
    objectData[base + 4] = currentTime + 666 + GameUtil.randomInt(1333);
    // keep at least 600 ms between two spawns
    if (objectData[base + 4] < lastSpawnTime + 600) {
      objectData[base + 4] = lastSpawnTime + 600;
    }
    lastSpawnTime = objectData[base + 4];
    objectData[base + 5] = 4500;
    objectData[base + 6] = GameUtil.randomInt(4);
    objectData[base + 8] = 0;
    objectData[base + 9] = 0;
  }

  private static final void moveCat(boolean left) {
    Rect bounds;
    int laneWidth = (bounds = scene.getViewport()).width / 3;
    if (beadGroup[2] != beadGroup[1]) {
      // already moving: only turning back is allowed
      if (left && beadGroup[1] < beadGroup[0] || !left && beadGroup[1] > beadGroup[0]) {
        return;
      }
      beadGroup[1] = beadGroup[0];
      beadGroup[0] = beadGroup[2];
      beadGroup[5] = currentTime - beadGroup[4];
      beadGroup[4] = currentTime;
      return;
    }
    if (beadGroup[6] == 4 || beadGroup[6] == 5) {
      beadGroup[0] = beadGroup[1];
      if (left) {
        if (beadGroup[0] - laneWidth > bounds.x) {
          beadGroup[1] = beadGroup[0] - laneWidth;
        } else {
          dir = 0;
        }
      } else if (beadGroup[0] + laneWidth < bounds.x + bounds.width) {
        beadGroup[1] = beadGroup[0] + laneWidth;
      } else {
        dir = 0;
      }
      beadGroup[2] = beadGroup[0];
      beadGroup[4] = currentTime;
      beadGroup[5] = 300;
      beadGroup[6] = 4;
      beadGroup[8] = 0;
      beadGroup[9] = 0;
    }
  }

  private static final void paintCat(Graphics g, Rect rect) {
    int x = rect.x + (rect.width >> 1);
    int y = rect.y + (rect.height >> 1);
    g.drawImage(background, x, y, 3);
    if (phase == PHASE_PLAYING) {
      for (int i = 0; i < 3; i++) {
        int base = i * 10;
        Animation.paintNamed(g, animNames[objectData[base + 6]], "cat_go.anm3", false, objectData[base + 2], objectData[base + 3], currentTime, -1L, true, false);
      }
    }
    if (Animation.paintNamed(g, animNames[beadGroup[6]], "cat_go.anm3", false, beadGroup[2], beadGroup[3], currentTime, beadGroup[7], beadGroup[8] == 0, false)) {
      beadGroup[9] = 1;
    }
    switch (phase) {
      case PHASE_PLAYING:
        drawMessage(g, rect.height);
        break;
      default:
        break;
    }
  }

  private static final void turnEnemyBack(int index) {
    if (chains[index][2] >= 15 && chains[index][2] <= 18) {
      chains[index][2] = 19 + chains[index][11];
      chains[index][3] = currentTime;
      chains[index][4] = 0;
      chains[index][5] = 0;
      chains[index][6] = currentTime;
      chains[index][9] = chains[index][7];
      chains[index][7] = chains[index][8];
      int duration = 700 * Math.abs(chains[index][9] - chains[index][7]) / 100;
      chains[index][10] = duration;
    }
  }

	private static final boolean updateDemon() {
		Rect view = scene.getViewport();
		if (phase == PHASE_PLAYING) {
			for (int shot = 0; shot < altGridTable.length; shot++) {
				if (altGridTable[shot][11] != -1) {
					switch (altGridTable[shot][2]) {
					case 9:
					case 10:
					case 11:
					case 12:
						altGridTable[shot][8] = GameUtil.approach(currentTime, altGridTable[shot][6], altGridTable[shot][7], altGridTable[shot][9], altGridTable[shot][10]);
						if (altGridTable[shot][8] != altGridTable[shot][9]) {
							if (altGridTable[shot][11] != 0 && altGridTable[shot][11] != 1) {
								altGridTable[shot][1] = altGridTable[shot][8];
							} else {
								altGridTable[shot][0] = altGridTable[shot][8];
							}
							for (int enemy = 0; enemy < chains.length; enemy++) {
								if (chains[enemy][11] != -1 && altGridTable[shot][11] == chains[enemy][11]
										&& (altGridTable[shot][11] == 0 && altGridTable[shot][0] <= chains[enemy][0]
												|| altGridTable[shot][11] == 1 && altGridTable[shot][0] >= chains[enemy][0]
												|| altGridTable[shot][11] == 2 && altGridTable[shot][1] <= chains[enemy][1] - 25
												|| altGridTable[shot][11] == 3 && altGridTable[shot][1] >= chains[enemy][1] - 25)) {
									altGridTable[shot][2] = 13;
									altGridTable[shot][3] = currentTime;
									altGridTable[shot][4] = 1;
									altGridTable[shot][5] = 0;
									if (altGridTable[shot][11] != 2 && altGridTable[shot][11] != 3) {
										altGridTable[shot][0] = chains[enemy][0];
									} else {
										altGridTable[shot][1] = chains[enemy][1] - 25;
									}
									chains[enemy][10] = 0;
									altGridTable[shot][11] = enemy;
								}
							}
							break;
						}
						// the shot left the screen without hitting anything
						altGridTable[shot][11] = -1;
						missedShots++;
						if (mistakeLimit != -1 && missedShots == mistakeLimit) {
							for (int enemy = 0; enemy < chains.length; enemy++) {
								turnEnemyBack(enemy);
							}
							beadGroup[2] = 27;
							beadGroup[3] = currentTime;
							beadGroup[4] = 0;
							beadGroup[5] = 0;
						}
						break;
					case 13:
						if (altGridTable[shot][5] == 1) {
							enemiesHit++;
							int points;
							if ((points = 400 / maxHits - 400 * missedShots / (maxHits * 5)) > 0) {
								addPoints(points);
								showMessage(points, altGridTable[shot][0], altGridTable[shot][1]);
							}
							turnEnemyBack(altGridTable[shot][11]);
							altGridTable[shot][11] = -1;
							if (enemiesHit == maxHits) {
								for (int enemy = 0; enemy < chains.length; enemy++) {
									turnEnemyBack(enemy);
								}
								phase = PHASE_END;
								doneFlag = true;
								timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
								return false;
							}
						}
						break;
					default:
						break;
					}
				}
			}
			switch (beadGroup[2]) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (readyShot != -1 && currentTime - beadGroup[3] > 300) {
					int shotDir = beadGroup[2];
					altGridTable[readyShot][2] = shotDir + 9;
					altGridTable[readyShot][3] = currentTime;
					altGridTable[readyShot][4] = 0;
					altGridTable[readyShot][5] = 0;
					altGridTable[readyShot][0] = beadGroup[0] + centerButtonState[shotDir << 1];
					altGridTable[readyShot][1] = beadGroup[1] + centerButtonState[(shotDir << 1) + 1];
					altGridTable[readyShot][6] = currentTime;
					if (shotDir != 0 && shotDir != 1) {
						altGridTable[readyShot][7] = altGridTable[readyShot][1];
						altGridTable[readyShot][9] = shotDir == 2 ? -20 : view.y + view.height + 20;
					} else {
						altGridTable[readyShot][7] = altGridTable[readyShot][0];
						altGridTable[readyShot][9] = shotDir == 0 ? -20 : view.x + view.width + 20;
					}
					altGridTable[readyShot][8] = altGridTable[readyShot][7];
					int duration = 700 * Math.abs(altGridTable[readyShot][9] - altGridTable[readyShot][7]) / 100;
					altGridTable[readyShot][10] = duration;
					altGridTable[readyShot][11] = shotDir;
					readyShot = -1;
				}
				if (beadGroup[5] == 1) {
					beadGroup[2] = 4;
					beadGroup[3] = currentTime;
					beadGroup[4] = 0;
					beadGroup[5] = 0;
				}
				break;
			default:
				break;
			}
			if (currentTime - spawnWaitStart > spawnWait) {
				spawnWaitStart = currentTime;
				spawnWait = 1000 + GameUtil.randomInt(1000);
				for (int enemy = 0; enemy < chains.length; enemy++) {
					if (chains[enemy][11] == -1) {
						Rect spawnView = scene.getViewport();
						chains[enemy][11] = GameUtil.randomInt(4);
						if (chains[enemy][11] != 0 && chains[enemy][11] != 1) {
							chains[enemy][0] = beadGroup[0];
							chains[enemy][1] = chains[enemy][11] == 2 ? spawnView.y - spawnView.height / 2 : spawnView.y + 3 * spawnView.height / 2;
							chains[enemy][7] = chains[enemy][1];
							chains[enemy][9] = beadGroup[1] + (chains[enemy][11] == 2 ? -30 : 30);
							chains[enemy][2] = chains[enemy][11] == 2 ? 17 : 18;
						} else {
							chains[enemy][0] = chains[enemy][11] == 0 ? spawnView.x - spawnView.width / 2 : spawnView.x + 3 * spawnView.width / 2;
							chains[enemy][1] = beadGroup[1];
							chains[enemy][7] = chains[enemy][0];
							chains[enemy][9] = beadGroup[0] + (chains[enemy][11] == 0 ? -30 : 30);
							chains[enemy][2] = chains[enemy][11] == 0 ? 15 : 16;
						}
						chains[enemy][3] = currentTime;
						chains[enemy][6] = currentTime;
						chains[enemy][4] = 0;
						chains[enemy][5] = 0;
						chains[enemy][8] = chains[enemy][7];
						int duration = enemyPace * Math.abs(chains[enemy][9] - chains[enemy][7]) / 100;
						chains[enemy][10] = duration;
						break;
					}
				}
			}
			if (currentTime - levelStartTime > timeLimit && !isGoalReached()) {
				phase = PHASE_END;
				for (int enemy = 0; enemy < chains.length; enemy++) {
					turnEnemyBack(enemy);
				}
				beadGroup[2] = 27;
				beadGroup[3] = currentTime;
				beadGroup[4] = 0;
				beadGroup[5] = 0;
			}
		}
		if (phase == PHASE_PLAYING || phase == PHASE_END) {
			for (int enemy = 0; enemy < chains.length; enemy++) {
				if (chains[enemy][11] != -1) {
					switch (chains[enemy][2]) {
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
						if (chains[enemy][10] != 0) {
							chains[enemy][8] = GameUtil.approach(currentTime, chains[enemy][6], chains[enemy][7], chains[enemy][9], chains[enemy][10]);
							if (chains[enemy][8] != chains[enemy][9]) {
								if (chains[enemy][11] != 0 && chains[enemy][11] != 1) {
									chains[enemy][1] = chains[enemy][8];
									break;
								}
								chains[enemy][0] = chains[enemy][8];
								break;
							}
							// an approaching enemy reached the demon: the round is lost
							if (chains[enemy][2] >= 15 && chains[enemy][2] <= 18) {
								chains[enemy][2] = 23 + chains[enemy][11];
								chains[enemy][3] = currentTime;
								chains[enemy][4] = 0;
								chains[enemy][5] = 0;
								phase = PHASE_END;
								for (int other = 0; other < chains.length; other++) {
									if (enemy != other) {
										turnEnemyBack(other);
									}
								}
								beadGroup[2] = 27;
								beadGroup[3] = currentTime;
								beadGroup[4] = 0;
								beadGroup[5] = 0;
								return false;
							}
							chains[enemy][11] = -1;
						}
						break;
					default:
						break;
					}
				}
			}
			if (phase == PHASE_END && currentTime - beadGroup[3] > 3000) {
				addPoints(timeBonusPoints);
				return true;
			}
		}
		return false;
	}

	private static final void drawDemon(Graphics g, Rect viewRect) {
		int viewCenterX = viewRect.x + (viewRect.width >> 1);
		int viewCenterY = viewRect.y + (viewRect.height >> 1);
		g.drawImage(background, viewCenterX, viewCenterY, 3);
		if (beadGroup[0] == 0) {
			beadGroup[0] = viewCenterX;
			beadGroup[1] = viewCenterY + 42;
		}
		for (int part = 0; part < 4; part++) {
			if (part == 3
					&& Animation.paintNamed(g, animNames[beadGroup[2]], "demon_Tarani.anm3", false, beadGroup[0], beadGroup[1], currentTime, beadGroup[3], beadGroup[4] == 0, false)) {
				beadGroup[5] = 1;
			}
			int firstPart = beadGroup[2] == 27 ? 28 : 5;
			Animation.paintNamed(g, animNames[firstPart + part], "demon_Tarani.anm3", false, beadGroup[0] + objectData[part << 1], beadGroup[1] + objectData[(part << 1) + 1], currentTime,
					-1L, true, false);
		}
		for (int enemy = 0; enemy < chains.length; enemy++) {
			if (chains[enemy][11] != -1) {
				boolean mirrored = chains[enemy][11] == 1;
				Animation.paintNamed(g, animNames[chains[enemy][2]], "demon_Tarani.anm3", mirrored, chains[enemy][0], chains[enemy][1], currentTime, chains[enemy][3],
						chains[enemy][4] == 0, false);
			}
		}
		if (phase == PHASE_PLAYING) {
			for (int shot = 0; shot < altGridTable.length; shot++) {
				if (altGridTable[shot][11] != -1) {
					boolean mirrored = altGridTable[shot][11] == 0;
					if (Animation.paintNamed(g, animNames[altGridTable[shot][2]], "demon_Tarani.anm3", mirrored, altGridTable[shot][0], altGridTable[shot][1], currentTime, altGridTable[shot][3],
							altGridTable[shot][4] == 0, false)) {
						altGridTable[shot][5] = 1;
					}
				}
			}
		}
		switch (phase) {
		case PHASE_PLAYING:
			drawMessage(g, viewRect.height);
			break;
		default:
			break;
		}
	}

	private static final void pickNextCell() {
		cellTime = currentTime;
		cooldownActive = false;
		int column = cursorCell % 3;
		int row = cursorCell / 3;
		int newColumn;
		int newRow;
		// pick a cell of the 3x3 grid that is not next to the current one
		do {
			targetCell = GameUtil.randomInt(9216) >> 10;
			newColumn = targetCell % 3;
			newRow = targetCell / 3;
		} while (isBlankCell(targetCell) || Math.abs(newColumn - column) <= 1 && Math.abs(newRow - row) <= 1 || newRow == row && row == 1);
	}

	private static final boolean isBlankCell(int cell) {
		return cell == 4;
	}

	private static final void drawCatch(Graphics g, Rect viewRect) {
		g.drawImage(background, screenCenterX, screenCenterY, 3);
		for (int i = 0; i < particles.length; i += 2) {
			if (!isBlankCell(i >> 1)) {
				Animation.paintNamed(g, "6", "catch.anm3", false, particles[i], particles[i + 1], 0L, 0L, false, false);
			}
		}
		switch (phase) {
		case PHASE_PLAYING:
			if (mode == 1002) {
				Animation.paintNamed(g, "5", "catch.anm3", false, particles[targetCell << 1], particles[(targetCell << 1) + 1], currentTime, modeStartTime, false, false);
			} else if (mode == 1000) {
				if (targetCell >= 0 && !cellHit) {
					Animation.paintNamed(g, "4", "catch.anm3", false, particles[targetCell << 1], particles[(targetCell << 1) + 1], currentTime, cellTime, false, false);
				}
				int cellX = particles[cursorCell << 1];
				int cellY = particles[(cursorCell << 1) + 1];
				if (cursorCell != targetCell) {
					Animation.paintNamed(g, "1", "catch.anm3", false, cellX, cellY, currentTime, levelStartTime, true, false);
				} else if (cellHit) {
					Animation.paintNamed(g, "3", "catch.anm3", false, cellX, cellY, currentTime, levelStartTime, true, false);
				} else {
					Animation.paintNamed(g, "2", "catch.anm3", false, cellX, cellY, currentTime, levelStartTime, true, false);
				}
			}
			drawMessage(g, viewRect.height);
			break;
		default:
			break;
		}
	}

	private static final void spawnLaneItem(int lane) {
		Rect view = scene.getViewport();
		int base = lane * 10;
		int column = GameUtil.randomInt(1000) % 3;
		objectData[base] = -view.height / 3;
		objectData[base + 1] = view.y + view.height + view.height / 3;
		objectData[base + 2] = view.x + column * view.width / 3 + view.width / 6;
		objectData[base + 3] = objectData[base];
		objectData[base + 4] = currentTime + 500 + GameUtil.randomInt(1000);
		// keep consecutive items at least 600 ms apart
		if (objectData[base + 4] < lastSpawnTime + 600) {
			objectData[base + 4] = lastSpawnTime + 600;
		}
		lastSpawnTime = objectData[base + 4];
		objectData[base + 5] = 4500;
		objectData[base + 6] = GameUtil.randomInt(4);
		objectData[base + 8] = 0;
		objectData[base + 9] = 0;
	}

	private static final boolean updateLunch() {
		switch (phase) {
		case PHASE_PLAYING: {
			if (particles[2] != particles[1]) {
				particles[2] = GameUtil.approach(currentTime, particles[4], particles[0], particles[1], particles[5]);
			} else if (slideDir != 0) {
				slideCursor(slideDir == -1);
			}
			for (int lane = 0; lane < 3; lane++) {
				int base = lane * 10;
				if (objectData[base + 3] != objectData[base + 1]) {
					if (currentTime > objectData[base + 4]) {
						objectData[base + 3] = GameUtil.approach(currentTime, objectData[base + 4], objectData[base], objectData[base + 1], objectData[base + 5]);
					} else {
						objectData[base + 3] = objectData[base];
					}
				} else {
					if (objectData[base + 6] != 3) {
						mistakeCount++;
					}
					spawnLaneItem(lane);
				}
				if (Math.abs(objectData[base + 2] - particles[2]) <= 10 && Math.abs(objectData[base + 3] - particles[3]) <= 5) {
					if (particles[6] == 4 || particles[6] == 5) {
						particles[6] = 5;
						particles[7] = currentTime;
						particles[8] = 1;
						particles[9] = 0;
					}
					if (objectData[base + 6] < 3) {
						int points;
						if (beadGroup[objectData[base + 6]] == 0) {
							points = 133 - computePenalty(mistakeCount, 5, 1, 30, 133);
						} else {
							points = 3;
						}
						addPoints(points);
						showMessage(points, objectData[base + 2], objectData[base + 3]);
						beadGroup[objectData[base + 6]] = 1;
					} else {
						mistakeLimit = 0;
					}
					spawnLaneItem(lane);
				}
			}
			if (particles[8] == 1 && particles[9] == 1 && particles[6] == 5) {
				particles[6] = 4;
				particles[7] = currentTime;
				particles[8] = 0;
				particles[9] = 0;
			}
			if (mistakeLimit != -1 && mistakeCount >= mistakeLimit || currentTime - levelStartTime > timeLimit) {
				phase = PHASE_END;
				particles[6] = 8;
				particles[7] = currentTime;
				particles[8] = 1;
				particles[9] = 0;
				timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
				break;
			}
			boolean allCollected = true;
			for (int kind = 0; kind < 3; kind++) {
				if (beadGroup[kind] == 0) {
					allCollected = false;
					break;
				}
			}
			if (allCollected) {
				doneFlag = true;
				phase = PHASE_END;
				cheerCount = 0;
				particles[6] = 6;
				particles[7] = currentTime;
				particles[8] = 1;
				particles[9] = 0;
				timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
			}
			break;
		}
		case PHASE_END:
			if (particles[8] == 1 && particles[9] == 1) {
				if (particles[6] == 6) {
					if (++cheerCount < 3) {
						particles[6] = 6;
						particles[7] = currentTime;
						particles[9] = 0;
						break;
					}
					particles[6] = 7;
				} else {
					particles[6] = 9;
				}
				particles[7] = currentTime;
				particles[8] = 0;
				particles[9] = 0;
			}
			if (particles[6] != 9 && particles[6] != 7 || currentTime - particles[7] <= 1500) {
				break;
			}
			addPoints(timeBonusPoints);
			return true;
		default:
			break;
		}
		return false;
	}

	private static final void drawLunch(Graphics g, Rect viewRect) {
		int viewCenterX = viewRect.x + (viewRect.width >> 1);
		int viewCenterY = viewRect.y + (viewRect.height >> 1);
		g.drawImage(background, viewCenterX, viewCenterY, 3);
		for (int lane = 0; lane < 3; lane++) {
			int base = lane * 10;
			Animation.paintNamed(g, animNames[objectData[base + 6]], "lunch.anm3", false, objectData[base + 2], objectData[base + 3], currentTime, -1L, true, false);
		}
		if (Animation.paintNamed(g, animNames[particles[6]], "lunch.anm3", false, particles[2], particles[3], currentTime, particles[7], particles[8] == 0, false)) {
			particles[9] = 1;
		}
		switch (phase) {
		case PHASE_PLAYING:
			drawMessage(g, viewRect.height);
			break;
		default:
			break;
		}
	}

	private static final void slideCursor(boolean left) {
		Rect view = scene.getViewport();
		int slideStep = view.width / 3;
		if (particles[2] != particles[1]) {
			if (left && particles[1] < particles[0] || !left && particles[1] > particles[0]) {
				return;
			}
			// reverse the move that is under way
			particles[1] = particles[0];
			particles[0] = particles[2];
			particles[5] = currentTime - particles[4];
			particles[4] = currentTime;
			return;
		}
		if (particles[6] == 4 || particles[6] == 5) {
			particles[0] = particles[1];
			if (left) {
				if (particles[0] - slideStep > view.x) {
					particles[1] = particles[0] - slideStep;
				} else {
					slideDir = 0;
				}
			} else if (particles[0] + slideStep < view.x + view.width) {
				particles[1] = particles[0] + slideStep;
			} else {
				slideDir = 0;
			}
			particles[2] = particles[0];
			particles[4] = currentTime;
			particles[5] = 300;
			particles[6] = 4;
			particles[8] = 0;
			particles[9] = 0;
		}
	}

	private static final boolean updateRun() {
		switch (phase) {
		case PHASE_PLAYING: {
			if (centerButtonState[2] != 2 && centerButtonState[2] != 3) {
				centerButtonState[8] = GameUtil.approach(currentTime, centerButtonState[6], centerButtonState[7], centerButtonState[9], centerButtonState[10]);
				centerButtonState[0] = centerButtonState[8];
			}
			Rect view = scene.getViewport();
			for (int shot = 0; shot < altGridTable.length; shot++) {
				altGridTable[shot][8] = GameUtil.approach(currentTime, altGridTable[shot][6], altGridTable[shot][7], altGridTable[shot][9], altGridTable[shot][10]);
				altGridTable[shot][0] = altGridTable[shot][8];
			}
			// scroll so that the runner stays centred, within the world bounds
			if (centerButtonState[8] >= view.width >> 1) {
				if ((cameraX = centerButtonState[8] - (view.width >> 1)) > TileMap.width - view.width) {
					cameraX = TileMap.width - view.width;
				}
			} else {
				cameraX = 0;
			}
			TileMap.x = cameraX;
			cameraY = TileMap.y;
			switch (centerButtonState[2]) {
			case 0:
				if (GameUtil.getPixelIndex(centerButtonState[0], centerButtonState[1], cacheObjects) != 0) {
					centerButtonState[2] = 1;
					centerButtonState[3] = currentTime;
					mistakeCount++;
				}
				break;
			case 1:
				if (GameUtil.getPixelIndex(centerButtonState[0], centerButtonState[1], cacheObjects) == 0) {
					centerButtonState[2] = 2;
					centerButtonState[3] = currentTime;
					centerButtonState[4] = 1;
					centerButtonState[5] = 0;
					centerButtonState[11] = currentTime;
					if (mistakeLimit != -1 && mistakeCount >= mistakeLimit) {
						for (int shot = 0; shot < altGridTable.length; shot++) {
							altGridTable[shot][2] = shot == 0 ? 9 : 11;
							altGridTable[shot][3] = currentTime;
							altGridTable[shot][4] = 0;
							altGridTable[shot][5] = 0;
							altGridTable[shot][6] = currentTime;
							altGridTable[shot][7] = altGridTable[shot][8];
							altGridTable[shot][9] = centerButtonState[8];
							altGridTable[shot][10] = 800;
						}
					}
				}
				break;
			case 2:
				if (centerButtonState[5] == 1) {
					centerButtonState[2] = 3;
					centerButtonState[3] = currentTime;
					centerButtonState[4] = 1;
					centerButtonState[5] = 0;
					centerButtonState[6] += currentTime - centerButtonState[11];
				}
				break;
			case 3:
				if (centerButtonState[5] == 1) {
					centerButtonState[2] = 0;
					centerButtonState[3] = currentTime;
					centerButtonState[4] = 0;
					centerButtonState[5] = 0;
				}
				break;
			case 4:
				if (centerButtonState[5] == 1) {
					centerButtonState[2] = 5;
					centerButtonState[3] = currentTime;
					centerButtonState[4] = 0;
					centerButtonState[5] = 0;
				}
				break;
			case 5:
				if (centerButtonState[0] - lastHitX > blockSize << 1 && GameUtil.getPixelIndex(centerButtonState[0], centerButtonState[1], cacheObjects) == 0) {
					centerButtonState[2] = 0;
					centerButtonState[3] = currentTime;
					centerButtonState[4] = 0;
					centerButtonState[5] = 0;
				}
				break;
			default:
				break;
			}
			if (altGridTable[0][2] == 9 && altGridTable[0][8] == altGridTable[0][9]) {
				phase = PHASE_END;
				centerButtonState[2] = 12;
				centerButtonState[3] = currentTime;
				centerButtonState[4] = 0;
				centerButtonState[5] = 0;
			}
			for (int enemy = 0; enemy < chains.length; enemy++) {
				if (chains[enemy] != null) {
					switch (chains[enemy][2]) {
					case 6: {
						if (centerButtonState[2] != 4 && centerButtonState[2] != 5 || Math.abs(centerButtonState[0] - chains[enemy][0]) >= blockSize) {
							break;
						}
						chains[enemy][2] = 7;
						chains[enemy][3] = currentTime;
						chains[enemy][4] = 1;
						chains[enemy][5] = 0;
						int maxPoints;
						int points = (maxPoints = 400 / chains.length) - computePenalty(counter, 3, 1, 30, maxPoints);
						counter = 0;
						addPoints(points);
						showMessage(points, chains[enemy][0] - cameraX, chains[enemy][1] - cameraY);
						break;
					}
					case 7:
						if (chains[enemy][5] == 1) {
							chains[enemy] = null;
						}
						break;
					default:
						break;
					}
				}
			}
			if (centerButtonState[8] == centerButtonState[9]) {
				phase = PHASE_END;
				doneFlag = true;
				centerButtonState[2] = 13;
				centerButtonState[3] = currentTime;
				centerButtonState[4] = 0;
				centerButtonState[5] = 0;
				timeBonusPoints = computeTimeBonus(currentTime, levelStartTime + 14000 - 1, timeLimit - 14000);
				scene.playSound((byte) 3);
			}
			break;
		}
		case PHASE_END:
			if (currentTime - centerButtonState[3] > 2000) {
				addPoints(timeBonusPoints);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

    private static final void drawRun(Graphics g, Rect dst) {
        g.setColor(1, 3, 2);
        g.fillRect(dst.x, dst.y, dst.width, dst.height);
        TileMap.draw(g, dst.x, dst.y + (dst.height - TileMap.height >> 1), currentTime);
        for (int i = 0; i < chains.length; i++) {
            if (chains[i] != null && Animation.paintNamed(g, animNames[chains[i][2]], "run.anm3", false,
                    dst.x + chains[i][0] - cameraX, dst.y + chains[i][1] - cameraY, currentTime, chains[i][3],
                    chains[i][4] == 0, false)) {
                chains[i][5] = 1;
            }
        }
        if (phase == PHASE_PLAYING) {
            int swayA = GameUtil.sin(currentTime % 3600 / 10) * 12 / GameUtil.sin(90);
            int swayB = GameUtil.cos(currentTime % 3600 / 10) * 12 / GameUtil.cos(0);
            int yA = dst.y + altGridTable[0][1] - cameraY + swayA;
            int yB = dst.y + altGridTable[1][1] - cameraY + swayB;
            // the runner with the smaller sway is drawn first, so it ends up behind the other one
            int first = swayA < swayB ? 0 : 1;
            Animation.paintNamed(g, animNames[altGridTable[first][2]], "run.anm3", false,
                    dst.x + altGridTable[first][0] - cameraX + (first == 0 ? swayA : swayB), first == 0 ? yA : yB,
                    currentTime, altGridTable[first][3], altGridTable[first][4] == 0, false);
            int second = first == 0 ? 1 : 0;
            Animation.paintNamed(g, animNames[altGridTable[second][2]], "run.anm3", false,
                    dst.x + altGridTable[second][0] - cameraX + (second == 0 ? swayA : swayB), second == 0 ? yA : yB,
                    currentTime, altGridTable[second][3], altGridTable[second][4] == 0, false);
            if (Animation.paintNamed(g, animNames[centerButtonState[2]], "run_Vill.anm3", false,
                    dst.x + centerButtonState[0] - cameraX, dst.y + centerButtonState[1] - cameraY, currentTime,
                    centerButtonState[3], centerButtonState[4] == 0, false)) {
                centerButtonState[5] = 1;
            }
        } else if (phase == PHASE_END) {
            if (centerButtonState[2] == 13) {
                Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_Vill_obich_stoi.anm3", false,
                        dst.x + centerButtonState[0] - cameraX, dst.y + centerButtonState[1] - cameraY, currentTime,
                        centerButtonState[3], centerButtonState[4] == 0, false);
            } else if (centerButtonState[2] == 12) {
                Animation.paintNamed(g, animNames[centerButtonState[2]], "run.anm3", false,
                        dst.x + centerButtonState[0] - cameraX, dst.y + centerButtonState[1] - cameraY, currentTime,
                        centerButtonState[3], centerButtonState[4] == 0, false);
            }
        }
        switch (phase) {
            case PHASE_PLAYING:
                drawMessage(g, dst.height);
                break;
            default:
                break;
        }
    }

    private static int roundUpToBlock(int i) {
        int j = i / blockSize;
        ++j;
        j *= blockSize;
        return --j;
    }

    private static final Image createTiledImage(int imageWidth, int index) {
        int drawX;
        int frameHeight;
        Image tiledImage;
        if (imageWidth < crownWidth) {
            imageWidth = crownWidth;
        }
        tiledImage = GameUtil.createImage(imageWidth, spriteSheet.frames[index].height);
        Graphics g = tiledImage.getGraphics();
        int frameWidth = spriteSheet.frames[index].width;
        frameHeight = spriteSheet.frames[index].height;
        drawX = 0;
        while (drawX < imageWidth) {
            GameUtil.drawFrameRegion(g, spriteSheet, index, false, drawX, 0, 0, 0, imageWidth, frameHeight);
            drawX += frameWidth;
        }
        return tiledImage;
    }

    private static final void drawDiving(Graphics g, Rect dst) {
        TileMap.draw(g, dst.x, dst.y, currentTime);
        String name = "";
        for (int i = 0; i < objectData.length; i += 9) {
            if (objectData[i + 5] != 0) {
                int x = objectData[i + 1] - TileMap.x + dst.x;
                int y = objectData[i + 7] + objectData[i + 8] + dst.y;
                name = new StringBuffer().append("fish").append(objectData[i + 6]).toString();
                Animation.paintNamed(g, name, "daving.anm3", objectData[i + 3] > 0, x, y, currentTime,
                        objectData[i + 2], true, false);
            }
        }
        for (int i = 0; i < particles.length; i += 4) {
            if (particles[i + 2] >= TileMap.x - dst.width / 3
                    && particles[i + 2] <= TileMap.x + dst.width + dst.width / 3) {
                switch (particles[i]) {
                    case 0:
                        name = "bonus";
                        break;
                    case 1:
                        name = "bonus_crash";
                        break;
                    case 2:
                        continue;
                    default:
                        break;
                }
                Animation.paintNamed(g, name, "daving.anm3", false, dst.x + particles[i + 2] - TileMap.x,
                        dst.y + particles[i + 3], currentTime, particles[i + 1], true, false);
            }
        }
        int y = irmaY + dst.y;
        int x;
        switch (mode) {
            case 1:
                x = GameUtil.approach(currentTime, modeStartTime, -dst.width / 3, screenCenterX, 3000);
                break;
            case 1001:
                x = GameUtil.approach(currentTime, modeStartTime, screenCenterX, dst.width + dst.width / 3, 3000);
                break;
            default:
                x = screenCenterX;
                break;
        }
        if (animFile != null) {
            Animation.paint(g, animFile, false, x, y, currentTime, -1L, true, false);
        }
        drawMessage(g, dst.height);
    }

    private static final void drawWall(Graphics g, Rect dst) {
        TileMap.draw(g, 0, dst.y, currentTime);
        int i = 0;
        int j = 0;
        while (i < objectData.length) {
            if (anchorSlot == j && targetTime >= 0 && targetTime <= currentTime) {
                Animation.paintNamed(g, "13", "demon_Tarani.anm3", false, objectData[anchorSlot << 2],
                        objectData[(anchorSlot << 2) + 1] - 5, currentTime, targetTime, true, false);
            }
            Animation.paintNamed(g, "garbage", "wall.anm3", false, objectData[i], objectData[i + 1], currentTime, -1L,
                    true, false);
            if (objectData[i + 2] != 0) {
                String name = new StringBuffer().append("fire").append(objectData[i + 2]).toString();
                Animation.paintNamed(g, name, "wall.anm3", false, objectData[i], objectData[i + 1], currentTime,
                        objectData[i + 3], true, false);
            }
            i += 4;
            j++;
        }
        if (currentTime > levelStartTime + 2000) {
            Animation.paintNamed(g, "kursor", "wall.anm3", false, objectData[cursorIndex << 2],
                    objectData[(cursorIndex << 2) + 1], currentTime, levelStartTime, true, false);
        }
        if (mode == 1002) {
            int x = GameUtil.approach(currentTime, modeStartTime, objectData[anchorSlot << 2], dst.width >> 1, failDelay);
            int y = GameUtil.approach(currentTime, modeStartTime, objectData[(anchorSlot << 2) + 1], dst.height, failDelay);
            Animation.paintNamed(g, "13", "demon_Tarani.anm3", false, x, y, currentTime, modeStartTime, true, false);
        }
        Animation.paint(g, currentAnim, false, dst.width >> 1, dst.height - 2, currentTime, -1L, true, false);
        drawMessage(g, dst.height);
    }

    // re-checks the current arrow direction: one step back and one step forward
    private static final void refreshDirection() {
        stepDirection(false);
        stepDirection(true);
    }

    private static final void drawPortals(Graphics g, Rect dst) {
        String name = "";
        if (background != null) {
            g.drawImage(background, screenCenterX, screenCenterY, 3);
        }
        if (phase == PHASE_PLAYING) {
            Animation.paintNamed(g, "1", "portal_anm.anm3", false, screenCenterX, screenCenterY, currentTime, stageStartTime, true,
                    false);
            for (int j = 0; j < beadGroup.length; j++) {
                if (dragStartTime < 0 || j != dragSlot) {
                    int battleIndex = beadGroup[j];
                    int screenX = toScreenCoord(battleIndex, true);
                    int screenY = toScreenCoord(battleIndex, false);
                    GameUtil.drawFrame(g, spriteSheet, objectData[battleIndex], false, screenX, screenY);
                }
            }
            if (mode == 1000) {
                if (dragStartTime < 0) {
                    int x = toScreenCoord(beadGroup[arrowIndex], true) + (portalCellSize >> 1);
                    int y = toScreenCoord(beadGroup[arrowIndex], false) + (portalCellSize >> 1);
                    switch (arrowDirection) {
                        case 0:
                            name = "strelka_vniz";
                            break;
                        case 1:
                            name = "strelka_left";
                            break;
                        case 2:
                            name = "strelka_vverx";
                            break;
                        case 3:
                            name = "strelka_right";
                            break;
                        default:
                            break;
                    }
                    if (!arrowValid) {
                        name = new StringBuffer().append(name).append("_red").toString();
                    }
                    Animation.paintNamed(g, name, "portal_anm.anm3", false, x, y, currentTime, levelStartTime, true,
                            false);
                } else {
                    GameUtil.drawFrame(g, spriteSheet, objectData[beadGroup[dragSlot]], false, dragX, dragY);
                }
            }
            drawMessage(g, dst.height);
        }
        if (currentAnim != null) {
            Animation.paint(g, currentAnim, true, girlX, girlY, currentTime, -1L, true, false);
        }
    }

    private static final int toScreenCoord(int i, boolean horizontal) {
        int cell = horizontal ? i % 4 : i / 4;
        i = cell * portalCellSize;
        i += horizontal ? originX : originY;
        return i;
    }

    private static final void stepDirection(boolean forward) {
        if (forward) {
            int i = arrowDirection;
            i++;
            if (i >= 4) {
                i = 0;
            }
            arrowDirection = i;
        }
        if (!forward) {
            int i = arrowDirection;
            i--;
            if (i < 0) {
                i = 3;
            }
            arrowDirection = i;
        }
        arrowValid = true;
        // cells form a grid four wide; the arrow is valid when the neighbouring cells are free
        int cell = beadGroup[arrowIndex];
        switch (arrowDirection) {
            case 0:
                if (cell + 4 < objectData.length && objectData[cell + 4] < 0
                        && (cell - 4 < 0 || objectData[cell - 4] < 0)) {
                    break;
                }
                arrowValid = false;
                break;
            case 1:
                if (cell % 4 != 0 && objectData[cell - 1] < 0 && (cell % 4 == 3 || objectData[cell + 1] < 0)) {
                    break;
                }
                arrowValid = false;
                break;
            case 2:
                if (cell - 4 >= 0 && objectData[cell - 4] < 0
                        && (cell + 4 >= objectData.length || objectData[cell + 4] < 0)) {
                    break;
                }
                arrowValid = false;
                break;
            case 3:
                if (cell % 4 != 3 && objectData[cell + 1] < 0 && (cell % 4 == 0 || objectData[cell - 1] < 0)) {
                    break;
                }
                arrowValid = false;
                break;
            default:
                break;
        }
    }

    private static final void drawRoom(Graphics g, Rect dst) {
        int imgX = 0;
        int imgY = 0;
        if (background != null) {
            imgX = (dst.width - background.getWidth() >> 1) + dst.x;
            imgY = (dst.height - background.getHeight() >> 1) + dst.y;
            g.drawImage(background, imgX, imgY, 20);
        }
        switch (phase) {
            case PHASE_PLAYING: {
                int length = objectData.length;
                if (revealingItems) {
                    // for the first 1500 ms the objects appear one after another
                    int revealPercent = GameUtil.divRound(currentTime - levelStartTime, 1500);
                    int shown = GameUtil.mulRound(objectData.length, revealPercent);
                    length = shown - shown % 3;
                }
                int keyId = 0;
                int objectNumber = 1;
                while (keyId < length) {
                    int x = imgX + particles[objectData[keyId + 2] << 1];
                    int y = imgY + particles[(objectData[keyId + 2] << 1) + 1];
                    StringBuffer buf = new StringBuffer();
                    buf.append("object");
                    buf.append(objectNumber);
                    buf.append('_');
                    switch (objectData[keyId]) {
                        case 0:
                            buf.append("normal");
                            Animation.paintNamed(g, buf.toString(), "room.anm3", false, x, y, currentTime,
                                    levelStartTime, true, false);
                            break;
                        case 1:
                            buf.append("active");
                            Animation.paintNamed(g, buf.toString(), "room.anm3", false, x, y, currentTime,
                                    levelStartTime, true, false);
                            break;
                        case 2:
                            buf.append("hide");
                            Animation.paintNamed(g, buf.toString(), "room.anm3", false, x, y, currentTime,
                                    levelStartTime, true, false);
                            break;
                        default:
                            break;
                    }
                    keyId += 3;
                    objectNumber++;
                }
                int cursorX = imgX + GameUtil.fixedToInt(cursorDriftX);
                int cursorY = imgY + GameUtil.fixedToInt(cursorDriftY);
                Animation.paint(g, gerlAnim, false, imgX + girlX, imgY + girlY, currentTime, -1L, true,
                        false);
                if (!revealingItems) {
                    String cursorAnimName = "";
                    switch (cursorState) {
                        case 0:
                            cursorAnimName = "cursor_normal";
                            break;
                        case 1:
                            cursorAnimName = "cursor_active";
                            break;
                        case 2:
                            cursorAnimName = "cursor_go";
                            break;
                        default:
                            break;
                    }
                    Animation.paintNamed(g, cursorAnimName, "room.anm3", false, cursorX, cursorY, currentTime, cursorStateTime, true,
                            false);
                }
                drawMessage(g, dst.height);
                return;
            }
            default:
                Animation.paint(g, gerlAnim, false, imgX + girlX, imgY + girlY, currentTime, -1L, true,
                        false);
                return;
        }
    }

    private static final void restartCursorMove(boolean horizontal, boolean countPress) {
        if (countPress) {
            counter++;
        }
        if (horizontal) {
            cursorMoveTimeX = GameUtil.milliToFixed(currentTime);
            panBaseX = cursorDriftX;
            return;
        }
        cursorMoveTimeY = GameUtil.milliToFixed(currentTime);
        panBaseY = cursorDriftY;
    }

    private static final void pickTornadoAnim(int remaining, long[] tornadoes) {
        int leftPercent = GameUtil.divRound(remaining, tornadoes.length / 9);
        int caughtPercent = 100 - leftPercent;
        int rank = GameUtil.mulRound(5, caughtPercent);
        rank += 1;
        animFile = Animation.find("tornado.anm3", new StringBuffer().append("torn1_").append(rank).toString());
    }

    private static final int sortDrawOrder(long[] tornadoes, int[] drawOrder, int lastSlot, int newY, int referenceY) {
        int firstBelow = -1;
        for (int i = 0; i <= lastSlot; i++) {
            int y = GameUtil.fixedToInt(tornadoes[drawOrder[i] * 9 + 2]);
            if (newY < y && i != lastSlot) {
                // swap without a temporary
                drawOrder[i] ^= drawOrder[lastSlot];
                drawOrder[lastSlot] ^= drawOrder[i];
                drawOrder[i] ^= drawOrder[lastSlot];
                y = newY;
                newY = GameUtil.fixedToInt(tornadoes[drawOrder[lastSlot] * 9 + 2]);
            }
            if (referenceY < y && firstBelow < 0) {
                firstBelow = i;
            }
        }
        if (firstBelow < 0) {
            firstBelow = lastSlot + 1;
        }
        return firstBelow;
    }

    private static final void randomizeVelocity(long[] tornadoes, int index, int signX, int signY) {
        int stepX = GameUtil.randomInt(45);
        int stepY = 45 - stepX;
        if (signX < 0) {
            stepX = -stepX;
        } else if (signX <= 0 && GameUtil.randomInt(1000) < 500) {
            stepX = -stepX;
        }
        if (signY < 0) {
            stepY = -stepY;
        } else if (signY <= 0 && GameUtil.randomInt(1000) < 500) {
            stepY = -stepY;
        }
        tornadoes[index + 7] = GameUtil.toFixed(stepX);
        tornadoes[index + 8] = GameUtil.toFixed(stepY);
        tornadoes[index + 1] = tornadoes[index];
        tornadoes[index + 3] = tornadoes[index + 2];
        tornadoes[index + 5] = GameUtil.milliToFixed(currentTime);
    }

    private static final void drawTornadoes(Graphics g, Rect dst) {
        int imgX = (dst.width - background.getWidth() >> 1) + dst.x;
        int imgY = (dst.height - background.getHeight() >> 1) + dst.y;
        g.drawImage(background, imgX, imgY, 20);
        switch (phase) {
            case PHASE_PLAYING:
                for (int i = 0; i < particles.length; i++) {
                    if (cursorDrawSlot == i) {
                        Animation.paint(g, animFile, false, GameUtil.fixedToInt(cursorPosX),
                                GameUtil.fixedToInt(cursorPosY), currentTime, stageStartTime, true, false);
                    }
                    int tornadoBase = particles[i] * 9;
                    switch ((int) tornadoStates[tornadoBase + 4]) {
                        case 0:
                            Animation.paintNamed(g, "torn2", "tornado.anm3", false, GameUtil.fixedToInt(tornadoStates[tornadoBase]),
                                    GameUtil.fixedToInt(tornadoStates[tornadoBase + 2]), currentTime, tornadoStates[tornadoBase + 6], true, false);
                            break;
                        case 1:
                            Animation.paintNamed(g, "torn2_crash", "tornado.anm3", false,
                                    GameUtil.fixedToInt(tornadoStates[tornadoBase]), GameUtil.fixedToInt(tornadoStates[tornadoBase + 2]),
                                    currentTime, tornadoStates[tornadoBase + 5], false, false);
                            break;
                        default:
                            break;
                    }
                }
                if (cursorDrawSlot == particles.length) {
                    Animation.paint(g, animFile, false, GameUtil.fixedToInt(cursorPosX),
                            GameUtil.fixedToInt(cursorPosY), currentTime, stageStartTime, true, false);
                }
                drawMessage(g, dst.height);
                break;
            default:
                break;
        }
    }

    private static final boolean updateTurtles() {
        if (phase != PHASE_PLAYING) {
            return false;
        }
        switch (mode) {
            case 0:
                if (currentTime - modeStartTime >= 1000) {
                    enterMode(1);
                }
                break;
            case 1:
                if (currentTime - modeStartTime >= turtleShowTime) {
                    enterMode(3);
                }
                break;
            case 2:
                interpolatePositions(objectData, beadGroup, centerButtonState, modeStartTime, currentTime, stoneMoveTime);
                if (currentTime - modeStartTime > stoneMoveTime) {
                    System.arraycopy(beadGroup, 0, objectData, 0, objectData.length);
                    enterMode(1);
                }
                break;
            case 3: {
                long stepStart = modeStartTime + shuffleSteps * shuffleStepTime;
                if (GameUtil.milliToFixed(currentTime - stepStart) > shuffleStepTime) {
                    System.arraycopy(beadGroup, 0, objectData, 0, objectData.length);
                    for (int i = 0; i < beadGroup.length; i++) {
                        centerButtonState[i + i] = particles[beadGroup[i] << 1];
                        centerButtonState[i + i + 1] = particles[(beadGroup[i] << 1) + 1];
                    }
                    if (++shuffleSteps == 7) {
                        enterMode(4);
                        break;
                    }
                    pickDistinctIndices(beadGroup, objectData);
                    shuffleStepStart = currentTime;
                    break;
                }
                interpolatePositions(objectData, beadGroup, centerButtonState, shuffleStepStart, currentTime,
                        shuffleStepTime);
                break;
            }
            case 5:
                if (currentTime - modeStartTime > revealTime) {
                    if (guessedRight) {
                        int base = roundPoints
                                - computePenalty(counter, objectData.length - 1, 3, 30, roundPoints);
                        int earned = GameUtil.mulRound(base, speedFactor);
                        if (getRemainingTime() == NO_TIME_LEFT) {
                            earned += computeTimeBonus(currentTime, levelStartTime, timeLimit);
                        }
                        addPoints(earned);
                        showMessage(earned, screenCenterX, screenCenterY);
                        if (getRemainingTime() == NO_TIME_LEFT) {
                            enterMode(1001);
                            break;
                        }
                        enterMode(2);
                        break;
                    }
                    enterMode(1002);
                }
                break;
            case 1001:
            case 1002:
                if (!hasMessage()) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    private static final void recordSpeedFactor(int nowMs, int modeStartMs) {
        int elapsedPercent = GameUtil.divRound(nowMs - modeStartMs, 1500);
        if (speedFactor < 0) {
            speedFactor = 100 - elapsedPercent;
            if (speedFactor < 65) {
                speedFactor = 65;
            }
        }
    }

    private static final void setStrelkaPosition(int idx) {
        int pairIndex = idx << 1;
        strelkaX = centerButtonState[pairIndex];
        strelkaY = centerButtonState[pairIndex + 1];
    }

    private static final void drawTurtles(Graphics g, Rect dst) {
        g.drawImage(background, screenCenterX, screenCenterY, 3);
        if (phase == PHASE_PLAYING) {
            switch (mode) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    // while the round starts the stones appear one by one
                    int limit = mode != 0 ? centerButtonState.length
                            : (currentTime - modeStartTime) / (1000 / objectData.length) << 1;
                    for (int i = 0; i < limit; i += 2) {
                        Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                centerButtonState[i + 1], currentTime, modeStartTime, true, false);
                    }
                    if (mode == 4) {
                        Animation.paintNamed(g, "strelka", "turtle.anm3", false, strelkaX, strelkaY, currentTime,
                                modeStartTime, true, false);
                    }
                    break;
                }
                case 1: {
                    for (int i = 0; i < centerButtonState.length; i += 2) {
                        if (i >> 1 != turtleSlot) {
                            Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                    centerButtonState[i + 1], currentTime, modeStartTime, true, false);
                        }
                    }
                    if (currentTime >= modeStartTime + turtleShowTime - secondStoneLength) {
                        Animation.paintNamed(g, "kamen2", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                                centerButtonState[turtleSlot + turtleSlot + 1], currentTime, modeStartTime + turtleShowTime - secondStoneLength,
                                false, false);
                        break;
                    }
                    Animation.paintNamed(g, "tur", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                            centerButtonState[turtleSlot + turtleSlot + 1], currentTime, modeStartTime, false, false);
                    Animation.paintNamed(g, "kamen1", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                            centerButtonState[turtleSlot + turtleSlot + 1], currentTime, modeStartTime, false, false);
                    break;
                }
                case 5: {
                    for (int i = 0; i < centerButtonState.length; i += 2) {
                        if (i >> 1 != selectedStone) {
                            Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                    centerButtonState[i + 1], currentTime, modeStartTime, true, false);
                        }
                    }
                    if (guessedRight) {
                        Animation.paintNamed(g, "tur", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                                centerButtonState[turtleSlot + turtleSlot + 1], currentTime, modeStartTime, false, false);
                        Animation.paintNamed(g, "kamen1", "turtle.anm3", false,
                                centerButtonState[selectedStone + selectedStone],
                                centerButtonState[selectedStone + selectedStone + 1], currentTime, modeStartTime, false, false);
                        break;
                    }
                    if (currentTime < modeStartTime + revealTime - secondStoneLength) {
                        Animation.paintNamed(g, "kamen1", "turtle.anm3", false,
                                centerButtonState[selectedStone + selectedStone],
                                centerButtonState[selectedStone + selectedStone + 1], currentTime, modeStartTime, false, false);
                        break;
                    }
                    Animation.paintNamed(g, "kamen2", "turtle.anm3", false,
                            centerButtonState[selectedStone + selectedStone],
                            centerButtonState[selectedStone + selectedStone + 1], currentTime, modeStartTime + revealTime - secondStoneLength,
                            false, false);
                    break;
                }
                default:
                    break;
            }
            drawMessage(g, dst.height);
        }
    }

    private static final void pickDistinctIndices(int[] target, int[] taken) {
        int filledCount = 0;
        while (filledCount < target.length) {
            while (true) {
                boolean duplicate = false;
                target[filledCount] = GameUtil.randomInt(particles.length >> 1);
                for (int i = 0; i < filledCount; i++) {
                    if (target[i] == target[filledCount]) {
                        duplicate = true;
                        break;
                    }
                }
                // a slot must not keep the index it had before
                if (taken != null && !duplicate && target[filledCount] == taken[filledCount]) {
                    duplicate = true;
                }
                if (!duplicate) {
                    filledCount++;
                    break;
                }
            }
        }
    }

    private static final void interpolatePositions(int[] srcIdx, int[] dstIdx, int[] outXY, long fromMs, long toMs,
            long totalMs) {
        long elapsed = GameUtil.milliToFixed(toMs - fromMs);
        for (int i = 0; i < srcIdx.length; i++) {
            int outIndex = i + i;
            long deltaX = GameUtil.toFixed(particles[dstIdx[i] << 1] - particles[srcIdx[i] << 1]);
            long speedX = GameUtil.fixedDiv(deltaX, totalMs);
            outXY[outIndex] = GameUtil.fixedToInt(GameUtil.toFixed(particles[srcIdx[i] << 1])
                    + GameUtil.fixedMul(speedX, elapsed));
            // stop at the target instead of overshooting it
            if (speedX < 0L && outXY[outIndex] < particles[dstIdx[i] << 1]
                    || speedX > 0L && outXY[outIndex] > particles[dstIdx[i] << 1]) {
                outXY[outIndex] = particles[dstIdx[i] << 1];
            }
            outIndex++;
            long deltaY = GameUtil.toFixed(particles[(dstIdx[i] << 1) + 1] - particles[(srcIdx[i] << 1) + 1]);
            long speedY = GameUtil.fixedDiv(deltaY, totalMs);
            outXY[outIndex] = GameUtil.fixedToInt(GameUtil.toFixed(particles[(srcIdx[i] << 1) + 1])
                    + GameUtil.fixedMul(speedY, elapsed));
            if (speedY < 0L && outXY[outIndex] < particles[(dstIdx[i] << 1) + 1]
                    || speedY > 0L && outXY[outIndex] > particles[(dstIdx[i] << 1) + 1]) {
                outXY[outIndex] = particles[(dstIdx[i] << 1) + 1];
            }
        }
    }

  private static final void updateBall() {
    Rect rect = scene.getViewport();
    int midX = (beadGroup[7] + (beadGroup[9] - beadGroup[7] >> 1));
    int topY = centerButtonState[1] - 2 * rect.height / 3;
    if (beadGroup[11] == 0) {
      if (beadGroup[4] == 1) {
        beadGroup[11] = (centerButtonState[1] + centerButtonState[12] - topY) * 100 / (
            (beadGroup[7] - midX) * (beadGroup[7] - midX));
      } else {
        beadGroup[11] = (centerButtonState[1] - topY) * 100 / (
            (beadGroup[7] - midX) * (beadGroup[7] - midX));
      }
    }
    if (beadGroup[4] != 2) {
      beadGroup[8] = GameUtil.approach(currentTime, beadGroup[6],
          beadGroup[7], beadGroup[9], beadGroup[10]);
      beadGroup[0] = beadGroup[8];
      if (beadGroup[0] == beadGroup[9]) {
        if (beadGroup[4] == 1) {
          beadGroup[1] = centerButtonState[1] + centerButtonState[12];
        } else {
          beadGroup[1] = centerButtonState[1];
        }
        if (beadGroup[4] == 3) {
          phase = PHASE_END;
        }
      } else {
        beadGroup[1] = topY + beadGroup[11] * (beadGroup[0] - midX)
            * (beadGroup[0] - midX) / 100;
      }
    }
    if (beadGroup[4] == 1 && currentTime - beadGroup[6] >= beadGroup[10] - 100) {
      if (beadGroup[7] > beadGroup[9]) {
        if (centerButtonState[2] == 0) {
          if (beadGroup[9] == centerButtonState[0] + beadGroup[12]) {
            centerButtonState[2] = 3;
            centerButtonState[3] = currentTime;
            centerButtonState[4] = 1;
            centerButtonState[5] = 0;
          }
        } else if (centerButtonState[2] == 3
            && currentTime - centerButtonState[3] >= 100) {
          beadGroup[4] = 2;
          beadGroup[1] = centerButtonState[1]
              + centerButtonState[12];
          beadGroup[0] = beadGroup[8] = beadGroup[9];
        }
        if (beadGroup[8] == beadGroup[9] && centerButtonState[2] != 3) {
          beadGroup[11] = 0;
          beadGroup[4] = 3;
          beadGroup[10] += beadGroup[10] * beadGroup[12]
              / (beadGroup[7] - beadGroup[9]);
          beadGroup[9] -= beadGroup[12];
          centerButtonState[2] = 4;
          centerButtonState[3] = currentTime;
          centerButtonState[4] = 0;
          centerButtonState[5] = 0;
          objectData[2] = 11;
          objectData[3] = currentTime;
          objectData[4] = 0;
          objectData[5] = 0;
        }
      } else {
        if (objectData[2] == 6) {
          if (beadGroup[9] == objectData[0] - beadGroup[5]) {
            objectData[2] = 9;
            objectData[3] = currentTime;
            objectData[4] = 1;
            objectData[5] = 0;
          }
        } else if (objectData[2] == 9
            && currentTime - objectData[3] >= 100) {
          beadGroup[4] = 2;
          beadGroup[1] = objectData[1] + objectData[12];
          beadGroup[0] = beadGroup[8] = beadGroup[9];
        }
        if (beadGroup[8] == beadGroup[9] && objectData[2] != 9) {
          beadGroup[11] = 0;
          beadGroup[4] = 3;
          beadGroup[10] += beadGroup[10] * beadGroup[5]
              / (beadGroup[7] - beadGroup[9]);
          beadGroup[9] -= beadGroup[5];
          objectData[2] = 10;
          objectData[3] = currentTime;
          objectData[4] = 0;
          objectData[5] = 0;
          centerButtonState[2] = 5;
          centerButtonState[3] = currentTime;
          centerButtonState[4] = 0;
          centerButtonState[5] = 0;
          phase = PHASE_END;
          doneFlag = true;
          timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
        }
      }
    }
    int band = 2 * rect.height / 9;
    if (beadGroup[1] > centerButtonState[1] + centerButtonState[12] - band) {
      shadowAnim = 14;
    } else if (beadGroup[1] > centerButtonState[1] + centerButtonState[12]
        - band * 2) {
      shadowAnim = 15;
    } else {
      shadowAnim = 16;
    }
  }

  private static final boolean updateVolleyball() {
    switch (phase) {
      case PHASE_PLAYING:
        if (centerButtonState[8] != centerButtonState[9]) {
          centerButtonState[8] = GameUtil.approach(currentTime,
              centerButtonState[6], centerButtonState[7], centerButtonState[9],
              centerButtonState[10]);
          centerButtonState[0] = centerButtonState[8];
        }
        if (objectData[8] != objectData[9]) {
          objectData[8] = GameUtil.approach(currentTime, objectData[6],
              objectData[7], objectData[9], objectData[10]);
          objectData[0] = objectData[8];
        }
        updateBall();
        switch (centerButtonState[2]) {
          case 1:
          case 2:
            if (centerButtonState[8] == centerButtonState[9]) {
              centerButtonState[2] = 0;
              centerButtonState[3] = currentTime;
              centerButtonState[4] = 0;
              centerButtonState[5] = 0;
            }
            break;
          case 3:
            if (centerButtonState[5] == 1) {
              beadGroup[9] = particles[particles.length - 1
                  - GameUtil.randomInt(3)]
                  - beadGroup[5];
              beadGroup[7] = beadGroup[8];
              beadGroup[6] = currentTime;
              beadGroup[11] = 0;
              beadGroup[4] = 1;
              beadGroup[10] = flightTime + GameUtil.randomInt(flightTime / 3);
              centerButtonState[2] = 0;
              centerButtonState[3] = currentTime;
              centerButtonState[4] = 0;
              centerButtonState[5] = 0;
              int share = 400 / returnsToWin;
              int reward = share - computePenalty(counter, 4, 2, 30, share);
              addPoints(reward);
              showMessage(reward, beadGroup[0], beadGroup[1]);
              counter = 0;
              if (++returnsMade == returnsToWin) {
                centerButtonState[2] = 5;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;
                objectData[2] = 10;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                phase = PHASE_END;
                doneFlag = true;
                timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
              }
            }
            break;
        }
        switch (objectData[2]) {
          case 6:
            if (activeFlag && beadGroup[4] == 1
                && beadGroup[7] < beadGroup[9]
                && beadGroup[9] + beadGroup[5] != objectData[9]) {
              if (beadGroup[9] + beadGroup[5] < objectData[9]) {
                objectData[11]--;
                objectData[2] = 8;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                objectData[6] = currentTime;
                objectData[7] = objectData[8];
                objectData[9] = particles[objectData[11]];
              } else {
                objectData[11]++;
                objectData[2] = 7;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                objectData[6] = currentTime;
                objectData[7] = objectData[8];
                objectData[9] = particles[objectData[11]];
              }
            }
            break;
          case 7:
          case 8:
            if (objectData[8] == objectData[9]) {
              objectData[2] = 6;
              objectData[3] = currentTime;
              objectData[4] = 0;
              objectData[5] = 0;
            }
            break;
          case 9:
            if (objectData[5] == 1) {
              objectData[2] = 6;
              objectData[3] = currentTime;
              objectData[4] = 0;
              objectData[5] = 0;
              beadGroup[9] = particles[GameUtil.randomInt(3)]
                  + beadGroup[12];
              beadGroup[7] = beadGroup[8];
              beadGroup[6] = currentTime;
              beadGroup[11] = 0;
              beadGroup[4] = 1;
              beadGroup[10] = flightTime + GameUtil.randomInt(flightTime / 3);
            }
            break;
        }
        if (currentTime - levelStartTime > timeLimit) {
          if (!isGoalReached()) {
            phase = PHASE_END;
          }
        }
        break;
      case PHASE_END:
        if (currentTime - centerButtonState[3] > 3000) {
          addPoints(timeBonusPoints);
          return true;
        }
        break;
    }
    return false;
  }

  private static final void blowItem(int[] values, int base) {
    values[base + 7] = 1;
    values[base + 2] = currentTime;
    values[base + 8] = values[base];
    values[base + 1] = values[base];
    values[base + 6] = grainFallTime
        - GameUtil.mulRound(grainFallTime,
        GameUtil.divRound(values[base],
            blowBaseY));
  }

  private static final boolean updateSort() {
    switch (phase) {
      case PHASE_PLAYING:
        if (sortOutcome != 0) {
          if (currentTime - currentAnim.getPosition() > 2000) {
            return true;
          }
          return false;
        }
        if (currentTime - levelStartTime > timeLimit && sortOutcome == 0) {
          setSortOutcome(1);
        }
        if (animStartTime >= 0
            && currentTime - animStartTime > blowAnimLength) {
          animStartTime = -1;
          setSortOutcome(0);
        }
        activeSlot = -1;
        int position;
        position = -1000;
        // items are stored in groups of nine ints
        for (int i = 0; i < particles.length; i += 9) {
          switch (particles[i + 3]) {
            case 0:
              particles[i + 3] = 1;
              particles[i + 1] = particles[i] = -10;
              particles[i + 2] = currentTime;
              particles[i + 5] = 0;
              particles[i + 4] = (GameUtil.randomInt(1000) < 500 ? 0 : 1);
              particles[i + 6] = grainFallTime;
              particles[i + 7] = 0;
              particles[i + 8] = -1;
              break;
            case 1:
              particles[i] = GameUtil.approach(currentTime, particles[i + 2],
                  particles[i + 1], blowBaseY, particles[i + 6]);
              if (particles[i + 5] < 0) {
                if (particles[i] > blackLocatorY) {
                  if (particles[i + 4] == 1) {
                    int points;
                    points = pointsForBlow(particles, i);
                    showMessage(points,
                        blowX - (background.getWidth() - blowX >> 1)
                            - GameUtil.getStringWidth("" + points, 0),
                        blackLocatorY);
                    addPoints(points);
                  }
                  particles[i + 3] = 0;
                }
              } else if (particles[i + 5] > 0) {
                if (particles[i] > rightBound) {
                  if (particles[i + 4] == 1) {
                    setSortOutcome(2);
                  } else {
                    int points;
                    points = pointsForBlow(particles, i);
                    showMessage(points,
                        blowX + (background.getWidth() - blowX >> 1),
                        blackLocatorY);
                    addPoints(pointsForBlow(particles, i));
                  }
                  particles[i + 3] = 0;
                }
              } else if (particles[i] >= blowBaseY) {
                if (particles[i + 4] == 0) {
                  setSortOutcome(2);
                }
                particles[i + 3] = 0;
                break;
              }
              if (particles[i + 7] == 0) {
                if (particles[i] < rightBound
                    && particles[i] < blackLocatorY) {
                  if (particles[i] > position) {
                    position = particles[i];
                    activeSlot = i;
                  }
                }
              }
              break;
          }
        }
        break;
    }
    return false;
  }

  private static final int pointsForBlow(int[] values,
      int i) {
    int result;
    result = 100 - GameUtil.divRound(values[i + 8],
        blowBaseY);
    if (result < 50) {
      result = 50;
    }
    result = GameUtil.mulRound(grainPoints, result);
    return result;
  }

  private static final void drawSort(Graphics graphics, Rect rect) {
    int y;
    y = 0;
    int x;
    x = 0;
    if (background != null) {
      x = rect.width - background.getWidth();
      x >>= 1;
      x += rect.x;
      y = rect.height - background.getHeight();
      y >>= 1;
      y += rect.y;
      graphics.drawImage(background, x, y, 20);
    }
    switch (phase) {
      case PHASE_PLAYING:
        if (sortOutcome == 0) {
          for (int i = 0; i < particles.length; i += 9) {
            switch (particles[i + 3]) {
              case 1:
                if (particles[i + 5] < 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_W_right" : "ris_B_right",
                      "sort.anm3", false, screenCenterX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                } else if (particles[i + 5] == 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_wait" : "ris_black",
                      "sort.anm3", false, screenCenterX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                } else if (particles[i + 5] > 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_W_right" : "ris_B_right",
                      "sort.anm3", true, screenCenterX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                }
                break;
            }
          }
        }
        if (sortOutcome == 2) {
          Animation.paintNamed(graphics, "2", "gerl_HaiLin_obich_stoi.anm3",
              false, x + blowX, y + blowBaseY, currentTime, -1L, true, false);
        } else if (sortOutcome == 1) {
          Animation.paintNamed(graphics, "3", "gerl_HaiLin_obich_stoi.anm3",
              false, x + blowX, y + blowBaseY, currentTime, -1L, false, false);
        }
        Animation.paint(graphics, currentAnim, false, x + blowX,
            y + blowBaseY, currentTime, -1L, sortOutcome == 0, false);
        drawMessage(graphics, rect.height);
        break;
    }
  }

  private static final void setSortOutcome(int outcome) {
    sortOutcome = outcome;
    switch (sortOutcome) {
      case 0:
        currentAnim = Animation.find("sort.anm3", "gerl");
        break;
      case 1:
        currentAnim = Animation.find("sort.anm3", "girl_good");
        Animation.rewind("gerl_HaiLin_obich_stoi.anm3", "3");
        break;
      case 2:
        currentAnim = Animation.find("sort.anm3", "gerl_bad");
        Animation.rewind("gerl_HaiLin_obich_stoi.anm3", "3");
        break;
    }
    Animation.seekFrames(currentAnim, currentTime);
  }

  private static final boolean updateMath() {
    switch (phase) {
      case PHASE_PLAYING:
        if (particles[3] != 0 && currentTime - particles[4] > 2000) {
          if (particles[3] == 2) {
            mistakeCount = (byte) (mistakeCount + 1);
            if (mistakeLimit != -1 && mistakeCount >= mistakeLimit) {
              phase = PHASE_END;
              objectData[3] = 4;
              objectData[4] = currentTime;
              beadGroup[3] = 7;
              beadGroup[4] = currentTime;
            }
          }
          if (++questionIndex == questions.length) {
            doneFlag = true;
            phase = PHASE_END;
            timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
            objectData[3] = 5;
            objectData[4] = currentTime;
            beadGroup[3] = 8;
            beadGroup[4] = currentTime;
          } else {
            generateChoices();
            particles[0] = 0;
          }
          particles[3] = 0;
        }
        if (currentTime - levelStartTime > timeLimit) {
          if (!isGoalReached()) {
            phase = PHASE_END;
            objectData[3] = 4;
            objectData[4] = currentTime;
            beadGroup[3] = 7;
            beadGroup[4] = currentTime;
          }
        }
        break;
      case PHASE_END:
        addPoints(timeBonusPoints);
        return true;
    }
    return false;
  }

  private static void drawMath(Graphics graphics, Rect rect) {
    int panelCenterX = rect.x + (rect.width >> 1);
    graphics
        .setClip(rect.x, 0, rect.x + rect.width, 60);
    for (int y = 40; y > -20; y -= 20) {
      graphics.drawImage(background, panelCenterX, y, 0x11);
    }
    graphics.setClip(rect.x, rect.y, rect.x + rect.width,
        rect.y + rect.height);
    graphics.drawImage(background, panelCenterX, 60, 0x11);
    int x = (rect.x + 5);
    int top = (rect.y + 5);
    top = top + 42;
    GameUtil.drawFrame(graphics, spriteSheet, 1, false, x,
        top);
    x = x + spriteSheet.frames[1].width;
    while (x < rect.x + rect.width - 5 - spriteSheet.frames[1].width) {
      GameUtil.drawFrame(graphics, spriteSheet, 2, false, x, top);
      x = x + spriteSheet.frames[2].width;
    }
    GameUtil.drawFrame(graphics, spriteSheet, 1, true, rect.x
        + rect.width - 5 - spriteSheet.frames[1].width, top);
    x = panelCenterX;
    if (phase == PHASE_PLAYING) {
      if (particles[3] != 1) {
        drawText(graphics, GameUtil.getString(153 + questions[questionIndex]),
            x,
            top + (spriteSheet.frames[1].height >> 1), true, null);
      } else {
        drawText(graphics, GameUtil.getString(153 + questions[questionIndex]),
            x,
            top + (spriteSheet.frames[1].height >> 1), true,
            GameUtil.getString(163 + choices[particles[0]]));
      }
    }
    int choiceWidth;
    choiceWidth = rect.width / 4;
    int firstChoiceX;
    firstChoiceX = choiceWidth >> 1;
    int choiceY = (top + (spriteSheet.frames[2].height + 5 + (spriteSheet.frames[26].height >> 1)));
    for (int i = 0; i < 4; i++) {
      Animation.paintNamed(graphics, "1", "math_ramka.anm3", false, firstChoiceX + i
          * choiceWidth, choiceY, currentTime, -1L, true, false);
      if (phase == PHASE_PLAYING) {
        drawText(graphics, GameUtil.getString(163 + choices[i]), firstChoiceX
            + i * choiceWidth, choiceY, false, null);
      }
      if (particles[0] == i) {
        particles[1] = firstChoiceX + i * choiceWidth;
        particles[2] = choiceY;
        Animation
            .paintNamed(graphics, animNames[particles[3]],
                "math_ramka.anm3", false, particles[1], particles[2],
                currentTime, particles[4], true, false);
      }
    }
    Animation.paintNamed(graphics, animNames[objectData[3]],
        "gerl_Vill_obich_stoi.anm3", false, rect.x + rect.width / 3, rect.y
            + rect.height - 12, currentTime, objectData[4], true,
        false);
    Animation.paintNamed(graphics, animNames[beadGroup[3]],
        "gerl_Tarani_obich_stoi.anm3", true, rect.x + 2 * rect.width / 3,
        rect.y + rect.height - 12, currentTime, beadGroup[4], true,
        false);
    switch (phase) {
      case PHASE_PLAYING:
        drawMessage(graphics, rect.height);
        break;
    }
  }

  private static void generateChoices() {
    choices = new byte[4];
    int digit = GameUtil.randomInt(10);
    for (int i = 0; i < choices.length; i++) {
      do {
        int j;
        for (j = 0; j < i; j++) {
          if (choices[j] == digit) {
            break;
          }
        }
        if (j == i) {
          choices[i] = (byte) digit;
          break;
        }
        digit = GameUtil.randomInt(10);
      } while (true);
    }
    int i;
    for (i = 0; i < choices.length; i++) {
      if (choices[i] == questions[questionIndex]) {
        break;
      }
    }
    if (i == choices.length) {
      choices[GameUtil.randomInt(choices.length)] = questions[questionIndex];
    }
  }

  private static void drawText(Graphics graphics, String text, int glyphX, int glyphY,
      boolean blinking, String extra) {
    String shownText;
    shownText = text;
    if (extra != null && extra.length() > 0) {
      shownText = shownText.substring(0, shownText.length() - 1);
      shownText = shownText + extra;
    }
    int length = shownText.length();
    if (blinking && extra != null && extra.length() > 0) {
      length--;
    }
    glyphX -= length * spriteSheet.frames[4].width >> 1;
    glyphY -= spriteSheet.frames[4].height >> 1;
    int textLength = shownText.length();
    for (int i = 0; i != textLength; i++) {
      int glyph = 4;
      char c = shownText.charAt(i);
      if (c >= '0' && c <= '9') {
        glyph = c + 4 - '0';
      } else {
        switch (c) {
          case '?':
            glyph = 16;
            break;
          case '=':
            glyph = 17;
            break;
          case '-':
            glyph = 18;
            break;
          case '*':
            glyph = 19;
            break;
          case '/':
            glyph = 20;
            break;
          case '+':
            glyph = 21;
        }
      }
      if (i == textLength - 1 && blinking && extra == null) {
        long blinkTime;
        blinkTime = currentTime - particles[4];
        if (blinkTime % 600 < 300) {
          GameUtil.drawFrame(graphics, spriteSheet, glyph, false, glyphX, glyphY);
        }
      } else {
        GameUtil.drawFrame(graphics, spriteSheet, glyph, false, glyphX, glyphY);
      }
      glyphX += spriteSheet.frames[4].width;
    }
  }

  private static final boolean updateMedals() {
    switch (phase) {
      case PHASE_PLAYING:
        for (int k = 0; k < 5; k++) {
          if (chains[k][0] == 3 && chains[k][3] == 1) {
            if (currentTime - chains[k][1] > 1500) {
              chains[k][0] = 1;
              chains[k][1] = currentTime;
              chains[k][2] = 1;
              chains[k][3] = 0;
            }
          }
        }
        if (mistakeLimit != -1 && mistakeCount >= mistakeLimit) {
          return true;
        }
        if (currentTime - levelStartTime > timeLimit && !isGoalReached() || isGoalReached()) {
          return true;
        }
        break;
    }
    return false;
  }

  private static void drawMedals(Graphics graphics, Rect rect) {
    int medalX = rect.x + (rect.width >> 1);
    int medalY = rect.y + (rect.height >> 1);
    String medalFile = null;
    int firstSlotX = rect.x + rect.width / 10 - 1;
    int slotWidth = rect.width / 5;
    if (earnedTextX == 0 || earnedTextY == 0) {
      earnedTextX = medalX;
      earnedTextY = medalY;
    }
    String anim;
    graphics.drawImage(background, medalX, medalY, 3);
    boolean dead = false;
    Animation.paintNamed(graphics, "1", "medal.anm3", false, medalX, medalY, currentTime, -1L,
        true, false);
    for (int i = 0; i < 5; i++) {
      if (chains[i][0] == 0 || chains[i][0] == 3) {
        anim = chains[i][0] == 0 ? labelNames[i] + "1" : labelNames[i];
        medalFile = "medal_paciv.anm3";
      } else if (chains[i][0] == 2) {
        anim = labelNames[i] + "1";
        medalFile = "medal_aktiv1.anm3";
      } else {
        anim = labelNames[i];
        medalFile = "medal_aktiv1.anm3";
      }
      if (Animation.paintNamed(graphics, anim, medalFile, false, medalX, medalY, currentTime,
          chains[i][1], chains[i][2] != 0, false)) {
        chains[i][3] = 1;
      }
      if (chains[i][0] == 3) {
        dead = true;
      }
    }
    if (!dead) {
      wrongMark = -2;
    }
    for (int i = 5; i < 10; i++) {
      anim = hintNames[rowPieces[i - 5]];
      if (chains[i][0] == 4) {
        anim = anim + hintNames[rowPieces[i - 5]];
      }
      Animation.paintNamed(graphics, anim, "medal_ramka.anm3", false,
          firstSlotX + slotWidth * (i - 5), rect.y + rect.height
          - spriteSheet.frames[45].height / 2 - 6, currentTime,
          chains[i][1], true, false);
    }
    Animation.paintNamed(graphics, "medal_ramka", "medal_aktiv1.anm3", false,
        firstSlotX + slotWidth * cursorRow, rect.y + rect.height
        - spriteSheet.frames[45].height / 2 - 6, currentTime, -1L, true, false);
    if (wrongMark > -1) {
      Animation.paintNamed(graphics, "X", "medal.anm3", false, firstSlotX
          + slotWidth * cursorRow, rect.y + rect.height
          - spriteSheet.frames[45].height / 2 - 6, currentTime, -1L, true, false);
    }
    switch (phase) {
      case PHASE_PLAYING:
        drawMessage(graphics, rect.height);
        break;
    }
  }

    private static final byte[] pickUniqueBytes(byte slots) {
        byte[] values = new byte[5];
        byte pickedCount = 0;
        while (true) {
            if (pickedCount >= 5) break;
            byte value = (byte) GameUtil.randomInt(5);
            boolean duplicate = false;
            for (int j = 0; j < pickedCount; j++) {
                if (values[j] == value) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                values[pickedCount] = value;
                pickedCount++;
            }
        }
        return values;
    }

    private static final void setScrollTarget(int worldX, boolean stop) {
        Rect rect = scene.getViewport();
        int speed = 2000;
        if (beadGroup[3] == 0 || beadGroup[3] == 1) {
            speed = 500;
        }
        if (stop) {
            beadGroup[0] = worldX - (rect.width >> 1);
            beadGroup[6] = currentTime;
            beadGroup[7] = beadGroup[0];
            beadGroup[8] = beadGroup[0];
            beadGroup[9] = beadGroup[0];
            beadGroup[10] = 0;
        } else if (beadGroup[10] == 0) {
            beadGroup[6] = currentTime;
            beadGroup[7] = beadGroup[0];
            beadGroup[8] = beadGroup[0];
            beadGroup[9] = worldX;
            beadGroup[10] = (speed * Math.abs(beadGroup[9] - beadGroup[7])) / 100;
        } else if (worldX != beadGroup[11] && ((beadGroup[7] <= worldX && beadGroup[9] > worldX) || (beadGroup[7] >= worldX && beadGroup[9] < worldX))) {
            beadGroup[9] = worldX;
            beadGroup[10] = (speed * Math.abs(beadGroup[9] - beadGroup[7])) / 100;
            beadGroup[6] = currentTime - (beadGroup[10] * Math.abs(beadGroup[8] - beadGroup[7])) / Math.abs(beadGroup[9] - beadGroup[7]);
        }
        beadGroup[11] = worldX;
        updateCameraOffset();
    }

    private static final void updateCameraOffset() {
        Rect rect = scene.getViewport();
        cameraX = beadGroup[0] - (rect.width >> 1);
        if (cameraX < 0) cameraX = 0;
        if (cameraX > beadGroup[2] - rect.width) cameraX = beadGroup[2] - rect.width;
    }

    private static final void updateThrowCamera() {
        if (beadGroup[10] != 0 && beadGroup[8] != beadGroup[9]) {
            beadGroup[8] = GameUtil.approach(currentTime, beadGroup[6], beadGroup[7], beadGroup[9], beadGroup[10]);
            beadGroup[0] = beadGroup[8];
        }
        switch (beadGroup[3]) {
        case 0:
            if (currentTime - beadGroup[6] > 1000) {
                beadGroup[3] = 1;
                setScrollTarget(objectData[0], false);
            }
            break;
        case 1:
            if (beadGroup[0] == beadGroup[9]) {
                beadGroup[3] = 2;
                objectData[11] = 1;
                objectData[6] = currentTime;
                objectData[7] = objectData[0];
                objectData[8] = objectData[0];
                objectData[9] = goalX;
                objectData[10] = (3000 * Math.abs(objectData[9] - objectData[7])) / 100;
                objectData[12] = currentTime;
                objectData[13] = objectData[1];
                objectData[14] = objectData[1];
                objectData[15] = centerButtonState[1];
                objectData[16] = (1200 * Math.abs(objectData[15] - objectData[13])) / 100;
                setScrollTarget(objectData[0], false);
            }
            break;
        case 2:
            setScrollTarget(objectData[0], false);
            break;
        }
        updateCameraOffset();
    }
    
    private static final void updateRock() {
        if (objectData[10] != 0 && objectData[8] != objectData[9]) {
            objectData[8] = GameUtil.approach(currentTime, objectData[6], objectData[7], objectData[9], objectData[10]);
            objectData[0] = objectData[8];
        }
        if (objectData[16] != 0 && objectData[14] != objectData[15]) {
            objectData[14] = GameUtil.approach(currentTime, objectData[12], objectData[13], objectData[15], objectData[16]);
            objectData[1] = objectData[14];
            int minWY = 42;
            int maxWY = centerButtonState[1];
            int zoneH = (maxWY - minWY) / 3;
            rockHeightZone = (byte) ((objectData[1] - minWY) / zoneH);
            if (rockHeightZone > 2) rockHeightZone = 2;
        }
        switch (objectData[2]) {
        case 1:
        case 3:
            if (objectData[15] == centerButtonState[1] && objectData[14] == objectData[15]) {
                if (easyTrack) {
                    objectData[10] = 0;
                    if (!doneFlag) {
                        objectData[2] = 1;
                        objectData[3] = currentTime;
                        objectData[4] = 0;
                        objectData[5] = 0;
                    } else {
                        objectData[2] = 2;
                        objectData[3] = currentTime;
                        objectData[4] = 1;
                        objectData[5] = 0;
                        objectData[16] = 0;
                    }
                } else {
                    objectData[2] = 2;
                    objectData[3] = currentTime;
                    objectData[4] = 1;
                    objectData[5] = 0;
                    objectData[16] = 0;
                }
            } else {
                if ((objectData[14] < 42 + spriteSheet.frames[1].height && objectData[2] == 1) || (objectData[8] == goalX && objectData[2] == 1)) {
                    if (objectData[8] == goalX && objectData[2] == 1) {
                        doneFlag = true;
                    }
                    objectData[12] = currentTime;
                    objectData[13] = objectData[1];
                    objectData[14] = objectData[1];
                    objectData[15] = centerButtonState[1];
                    objectData[16] = (400 * Math.abs(objectData[15] - objectData[13])) / 100;
                    objectData[2] = 3;
                    objectData[3] = currentTime;
                    objectData[4] = 1;
                    objectData[5] = 0;
                    return;
                }
            }
            break;
        case 2:
            if (objectData[5] == 1) phase = PHASE_END;
            break;
        }
    }

    private static final void scorePassedMarks() {
        for (int i = particles.length - 1; i > -1; i--) {
            if (objectData[0] > particles[i] || particles[i] == 0) {
                if (particles[i] != 0) break;
                continue;
            }
            particles[i] = 0;
            int share = 400 / particles.length;
            int earned = share - computePenalty(counter, 5, 2, 30, share);
            addPoints(earned);
            showMessage(earned, objectData[0] - cameraX, objectData[1]);
            counter = 0;
            if (i == 0) {
                objectData[3] = currentTime;
                timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
            }
        }
    }
    
    private static final void drawStrength(Graphics g, Rect viewRect) {
        int topY = viewRect.y + (viewRect.height >> 1);
        int bgW = background.getWidth();
        for (int i = 0; i < 2; i++) {
            int drawX = -cameraX + i * bgW;
            if(drawX >= viewRect.x - bgW && drawX <= viewRect.x + viewRect.width)
                g.drawImage(background, drawX, topY, Graphics.VCENTER | Graphics.LEFT);
        }

        Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_Kornelia_mag_caste.anm3", false, centerButtonState[0] - cameraX, centerButtonState[1], currentTime, -1, true, false);
        if (Animation.paintNamed(g, animNames[objectData[2]], "stregth.anm3", false, objectData[0] - cameraX, objectData[1], currentTime, objectData[3], objectData[4] == 0, false)) {
            objectData[5] = 1;
        }

        switch(phase) {
            case PHASE_PLAYING: {
                drawMessage(g, viewRect.height);
                break;
            }
        }
    }

    private static final void setScrollTargetFast(int worldX, boolean stop) {
        Rect rect = scene.getViewport();
        int speed = 2000;
        if (beadGroup[3] == 3) {
            speed = 300;
        } else if (beadGroup[3] == 0 || beadGroup[3] == 1 || phase == PHASE_END) {
            speed = 500;
        }
        if (stop) {
            beadGroup[0] = worldX - (rect.width >> 1);
            beadGroup[6] = currentTime;
            beadGroup[7] = beadGroup[0];
            beadGroup[8] = beadGroup[0];
            beadGroup[9] = beadGroup[0];
            beadGroup[10] = 0;
        } else if (beadGroup[10] == 0) {
            beadGroup[6] = currentTime;
            beadGroup[7] = beadGroup[0];
            beadGroup[8] = beadGroup[0];
            beadGroup[9] = worldX;
            beadGroup[10] = (speed * Math.abs(beadGroup[9] - beadGroup[7])) / 100;
        } else if ((worldX != beadGroup[11]) && ((beadGroup[7] <= worldX && beadGroup[9] > worldX) || (beadGroup[7] >= worldX && beadGroup[9] < worldX))) {
            beadGroup[9] = worldX;
            beadGroup[10] = (speed * Math.abs(beadGroup[9] - beadGroup[7])) / 100;
            beadGroup[6] = currentTime - (beadGroup[10] * Math.abs(beadGroup[8] - beadGroup[7])) / Math.abs(beadGroup[9] - beadGroup[7]);
        }
        beadGroup[11] = worldX;
        refreshCameraOffset();
    }

    private static final void refreshCameraOffset() {
        Rect rect = scene.getViewport();
        cameraX = beadGroup[0] - (rect.width >> 1);
        if (cameraX < 0) cameraX = 0;
        if (cameraX > beadGroup[2] - rect.width) cameraX = beadGroup[2] - rect.width;
    }

    private static final boolean updateSteal() {
        switch (phase) {
        case PHASE_PLAYING:
            for (int index = 0; index < chains.length; ++index) {
                if (altGridTable[index][8] != altGridTable[index][9]) {
                    altGridTable[index][8] = GameUtil.approach(currentTime, altGridTable[index][6], altGridTable[index][7], altGridTable[index][9], altGridTable[index][10]);
                    altGridTable[index][0] = altGridTable[index][8];
                } else {
                    altGridTable[index][9] = altGridTable[index][7];
                    altGridTable[index][7] = altGridTable[index][8];
                    altGridTable[index][6] = currentTime;
                }
            }
            if (objectData[10] != 0 && objectData[8] != objectData[9]) {
                objectData[8] = GameUtil.approach(currentTime, objectData[6], objectData[7], objectData[9], objectData[10]);
                objectData[0] = objectData[8];
            }
            if (objectData[16] != 0 && objectData[14] != objectData[15]) {
                objectData[14] = GameUtil.approach(currentTime, objectData[12], objectData[13], objectData[15], objectData[16]);
                objectData[1] = objectData[14];
                int minWY = 42;
                int maxWY = centerButtonState[1];
                int zoneH = (maxWY - minWY) / 3;
                crownHeightZone = (byte) ((objectData[1] - minWY) / zoneH);
                if (crownHeightZone > 2) crownHeightZone = 2;
            }
            switch (objectData[2]) {
                case 1:
                    if (!canFinish && objectData[14] == centerButtonState[1]) {
                        objectData[2] = 11;
                        objectData[3] = currentTime;
                        objectData[4] = 1;
                        objectData[5] = 0;
                        objectData[16] = 0;
                        phase = PHASE_END;
                    } else {
                        if (objectData[0] == crownGoalX) {
                            objectData[3] = currentTime;
                            phase = PHASE_END;
                            doneFlag = true;
                            timeBonusPoints = computeTimeBonus(currentTime, levelStartTime, timeLimit);
                            centerButtonState[2] = 12;
                            centerButtonState[3] = currentTime;
                            centerButtonState[4] = 1;
                            centerButtonState[5] = 0;
                        }
                    }
                    break;

                case 9:
                    if (objectData[5] == 1) {
                        objectData[11] = 2;
                        objectData[10] = 0;
                        objectData[2] = 10;
                        objectData[3] = currentTime;
                        objectData[4] = 0;
                        objectData[5] = 0;
                        objectData[12] = currentTime;
                        objectData[13] = objectData[1];
                        objectData[14] = objectData[1];
                        objectData[15] = centerButtonState[1];
                        objectData[16] = (800 * Math.abs(objectData[15] - objectData[13])) / 100;
                    }
                    break;
                case 10:
                    if (objectData[14] == objectData[15]) {
                        objectData[2] = 11;
                        objectData[3] = currentTime;
                        objectData[4] = 1;
                        objectData[5] = 0;
                        objectData[16] = 0;
                        phase = PHASE_END;
                    }
                    break;
                default:
                    break;
            }
            if (objectData[11] == 1) {
                boolean collided = false;
                int chain = 0;
                while (true) {
                    if (chain >= chains.length) {
                        // no collision: release the slots the object has passed
                        for (int slot = particles.length - 1; slot > -1; slot--) {
                            if (objectData[0] < particles[slot]) {
                                particles[slot] = 0;
                                int share = 400 / particles.length;
                                int earned = share - computePenalty(counter, 6, 3, 30, share);
                                counter = 0;
                                addPoints(earned);
                                showMessage(earned, objectData[0] - cameraX, objectData[1]);
                            } else if (particles[slot] != 0) {
                                break;
                            }
                        }
                        break;
                    } else {
                        Rect obstacleFrame = spriteSheet.frames[0];
                        if (objectData[0] > chains[chain][0] - (obstacleFrame.width >> 1) && objectData[0] < chains[chain][0] + (obstacleFrame.width >> 1) && objectData[1] > chains[chain][1] - obstacleFrame.height) {
                            collided = true;
                        }
                        if (!collided) {
                            obstacleFrame = spriteSheet.frames[2];
                            if (objectData[0] > altGridTable[chain][0] - (obstacleFrame.width >> 1) && objectData[0] < altGridTable[chain][0] + (obstacleFrame.width >> 1) && objectData[1] < altGridTable[chain][1] + obstacleFrame.height) {
                                collided = true;
                            }
                        }
                        if (collided) {
                            objectData[11] = 2;
                            objectData[10] = 0;
                            objectData[2] = 9;
                            objectData[3] = currentTime;
                            objectData[4] = 1;
                            objectData[5] = 0;
                            objectData[12] = currentTime;
                            objectData[13] = objectData[1];
                            objectData[14] = objectData[1];
                            objectData[15] = centerButtonState[1];
                            objectData[16] = 0;
                            break;
                        } else {
                            ++chain;
                        }
                    }
                }
            }

            if (beadGroup[10] != 0 && beadGroup[8] != beadGroup[9]) {
                beadGroup[8] = GameUtil.approach(currentTime, beadGroup[6], beadGroup[7], beadGroup[9], beadGroup[10]);
                beadGroup[0] = beadGroup[8];
            }
            switch (beadGroup[3]) {
            case 0:
                if (currentTime - beadGroup[6] > 1000) {
                    beadGroup[3] = 1;
                    setScrollTargetFast(objectData[0], false);
                }
                break;
            case 1:
                if (beadGroup[0] == beadGroup[9]) {
                    beadGroup[3] = 2;
                    objectData[11] = 1;
                    objectData[6] = currentTime;
                    objectData[7] = objectData[0];
                    objectData[8] = objectData[0];
                    objectData[9] = crownGoalX;
                    objectData[10] = (3000 * Math.abs(objectData[9] - objectData[7])) / 100;
                    objectData[12] = currentTime;
                    objectData[13] = objectData[1];
                    objectData[14] = objectData[1];
                    objectData[15] = centerButtonState[1];
                    objectData[16] = (800 * Math.abs(objectData[15] - objectData[13])) / 100;
                    setScrollTargetFast(objectData[0], false);
                }
                break;
            case 2:
                setScrollTargetFast(objectData[0], false);
                break;
            }
            refreshCameraOffset();
            if (currentTime - levelStartTime > timeLimit && !isGoalReached()) {
                phase = PHASE_END;
            }
            break;
        case PHASE_END:
            addPoints(timeBonusPoints);
            return true;
        default:
            break;
        }
        return false;
    }

    private static void drawSteal(Graphics g, Rect viewRect) {
        int baseY = viewRect.y + (viewRect.height >> 1);
        int copyW = background.getWidth();

        for (int tileX = -cameraX; tileX < viewRect.x + viewRect.width; tileX += copyW) {
            if (tileX >= viewRect.x - copyW) {
                g.drawImage(background, tileX, baseY, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        Animation.paintNamed(g, animNames[2 + crownHeightZone], "steal.anm3", false, objectData[0] - cameraX, centerButtonState[1], currentTime, -1, true, false);
        if (centerButtonState[2] < 12) {
            Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_HaiLin_mag_caste.anm3", false, centerButtonState[0] - cameraX, centerButtonState[1], currentTime, -1, true, false);
        } else {
            if (Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_HaiLin_mag_stoi.anm3", false, centerButtonState[0] - cameraX, centerButtonState[1], currentTime, centerButtonState[3], centerButtonState[4] == 0, false)) {
                centerButtonState[5] = 1;
            }
        }
        for (int i = 0; i < chains.length; i++) {
            Animation.paintNamed(g, animNames[chains[i][2]], "steal.anm3", false, chains[i][0] - cameraX, chains[i][1], currentTime, -1, true, false);
            g.setColor(0x010101);
            g.drawLine(altGridTable[i][11] - cameraX, 0, altGridTable[i][0] - cameraX, altGridTable[i][1]);
            Animation.paintNamed(g, animNames[altGridTable[i][2]], "steal.anm3", false, altGridTable[i][0] - cameraX, altGridTable[i][1], currentTime, -1, true, false);
        }
        if (Animation.paintNamed(g, animNames[objectData[2]], "steal.anm3", false, objectData[0] - cameraX, objectData[1], currentTime, objectData[3], objectData[4] == 0, false)) {
            objectData[5] = 1;
        }

        switch(phase) {
            case PHASE_PLAYING: {
                drawMessage(g, viewRect.height);
                break; }
        }
    }

    private static final void restartAim(boolean countPress) {
        aimBaseAngle = aimAngle;
        baseTime = GameUtil.milliToFixed(currentTime);
        if (countPress) {
            counter++;
        }
    }

    private static final boolean updateFill() {
        switch (phase) {

        case PHASE_PLAYING:
            Rect view = scene.getViewport();
            int curRoundTime = (int) GameUtil.milliToFixed(currentTime);
            if (aimRate != 0L) {
                aimAngle = GameUtil.fixedMul(curRoundTime - baseTime, aimRate);
                if ((aimAngle += aimBaseAngle) < 0L) {
                    aimRate = aimAngle = 0L;
                } else {
                    if (aimAngle > GameUtil.toFixed(MAX_AIM_ANGLE)) {
                        aimAngle = GameUtil.toFixed(MAX_AIM_ANGLE);
                        aimRate = 0L;
                    }
                }
            }

            if (sprayStartTime > 0 && currentTime - sprayStartTime > SPRAY_TIME) {
                sprayStartTime = -1;
            }
            boolean spawnReady = mode == 1000 && currentTime - lastParticleTime > PARTICLE_INTERVAL;
            for (int index = 0; index < particles.length; index += PARTICLE_INTS) {
                switch (particles[index + 8]) {
                case 0:
                    if (spawnReady) {
                        particles[index + 7] = 1 + GameUtil.randomInt(4);
                        particles[index + 8] = 1;
                        particles[index + 1] = particles[index] = 0;
                        particles[index + 4] = particles[index + 3] = 0;
                        particles[index + 9] = (int) GameUtil.milliToFixed(currentTime);
                        particles[index + 10] = currentTime;
                        int velMag = GameUtil.randomize(launchSpeed, 2, 0);
                        int velMagFixed = (int) GameUtil.toFixed(velMag);
                        int launchAngle = GameUtil.randomize(GameUtil.fixedToInt(aimAngle), 3, 0);
                        particles[index + 2] = (int) GameUtil.fixedMul(velMagFixed, GameUtil.cos(launchAngle));
                        particles[index + 5] = (int) GameUtil.fixedMul(velMagFixed, GameUtil.sin(launchAngle));
                        particles[index + 6] = particles[index + 5];
                        lastParticleTime = currentTime;
                        spawnReady = false;
                    }
                    break;
                case 1:
                    int deltaRoundTime = curRoundTime - particles[index + 9];
                    particles[index] = particles[index + 1] + (int) GameUtil.fixedMul(deltaRoundTime, particles[index + 2]);
                    if (particles[index] > GameUtil.toFixed(view.x + view.width)) {
                        particles[index + 8] = 0;
                        break;
                    }
                    int previousParticleY = fillLocatorY - GameUtil.fixedToInt(particles[index + 3]);
                    particles[index + 3] = particles[index + 4] + (int) GameUtil.fixedMul(deltaRoundTime, particles[index + 5]);
                    int particleY = fillLocatorY - GameUtil.fixedToInt(particles[index + 3]);
                    if (particleY > view.y + view.height) {
                        particles[index + 8] = 0;
                        break;
                    }
                    int fixedPartX;
                    // a falling particle crossing the fill level inside the bar counts as a hit
                    if (particles[index + 5] < 0 && !isGoalReached() && particleY >= gaugeOffsetY + 6 && previousParticleY < gaugeOffsetY + 6
                            && (fixedPartX = fillLocatorX + GameUtil.fixedToInt(particles[index])) > gaugeOffsetX
                            && fixedPartX < gaugeOffsetX + spriteSheet.frames[1].width) {
                        int timeBonus = 0;
                        fillPercent += 2;
                        if (fillPercent >= FULL_FILL) {
                            fillPercent = FULL_FILL;
                            timeBonus += computeTimeBonus(currentTime, levelStartTime, timeLimit);
                        } else {
                            gaugeOffsetY = gaugeEmptyOffsetY + GameUtil.mulRound(gaugeFullOffsetY - gaugeEmptyOffsetY, fillPercent);
                        }
                        fillHeight = GameUtil.mulRound(spriteSheet.frames[11].height, fillPercent);
                        if (sprayStartTime < 0 && fillPercent > SPRAY_FILL) {
                            sprayStartTime = currentTime;
                            Animation.rewind("fill.anm3", "spray");
                        }
                        particles[index + 8] = 0;
                        int fullPoints = timeBonus + GameUtil.mulRound(400, 2);
                        int earned = fullPoints - computePenalty(counter, 1, 0, 25, fullPoints);
                        if (earned > 0) {
                            addPoints(earned);
                            if (!hasMessage()) {
                                showMessage(GameUtil.fixedToInt(totalPoints) - lastMessageScore, girlX, girlY);
                                lastMessageScore = GameUtil.fixedToInt(totalPoints);
                            } else if (isGoalReached()) {
                                updateMessage(earned);
                            }
                        }
                        counter = 0;
                        break;
                    }
                    particles[index + 5] = particles[index + 6] + (int) GameUtil.fixedMul(deltaRoundTime, gravity);
                    particles[index + 6] = particles[index + 5];
                    particles[index + 4] = particles[index + 3];
                    particles[index + 1] = particles[index];
                    particles[index + 9] = (int) GameUtil.milliToFixed(currentTime);
                    break;
                default:
                    break;
                }
            }
            switch (mode) {
            case 1000:
                if (getRemainingTime() == NO_TIME_LEFT && !isGoalReached()) {
                    enterMode(1002);
                    return false;
                }
                if (isGoalReached()) {
                    enterMode(1001);
                }
                return false;
            case 1001:
                if (currentTime - modeStartTime > winDelay) {
                    return true;
                }
                return false;
            case 1002:
                if (currentTime - modeStartTime > winDelay) {
                    return true;
                }
                return false;
            default:
                return false;
            }
        default:
            return false;
        }
    }

    private static final void drawGauge(Graphics g, Rect viewRect, int gaugePercent, int sprayStart) {
        int gaugeX = basePosX + gaugeOffsetX;

        GameUtil.drawFrame(g, spriteSheet, 1, false, gaugeX, basePosY + gaugeOffsetY);
        int barHeight = GameUtil.mulRound(spriteSheet.frames[1].height, 56);
        int clipHeight = GameUtil.mulRound(barHeight, gaugePercent);
        int fillTopY = basePosY + gaugeOffsetY + spriteSheet.frames[1].height - clipHeight;
        GameUtil.drawFrameRegion(g, spriteSheet, 2, false, gaugeX, basePosY + gaugeOffsetY, basePosX + gaugeOffsetX, fillTopY, spriteSheet.frames[1].width, clipHeight);
        if (sprayStart > 0) {
            Animation.paintNamed(g, "spray", "fill.anm3", false, basePosX + gaugeOffsetX + (spriteSheet.frames[1].width >> 1), fillTopY, currentTime, sprayStart, true, false);
        }
        GameUtil.drawFrame(g, spriteSheet, 10, false, gaugeX, basePosY + gaugeOffsetY);
        int y = basePosY + gaugeOffsetY - spriteSheet.frames[3].height;
        for (int rightSideX = basePosX + gaugeOffsetX + spriteSheet.frames[1].width - spriteSheet.frames[3].width - 5; y > basePosY - spriteSheet.frames[3].height; y -= spriteSheet.frames[3].height) {
            GameUtil.drawFrameRegion(g, spriteSheet, 3, false, basePosX + gaugeOffsetX + 5, y, basePosX + gaugeOffsetX, basePosY, spriteSheet.frames[1].width, gaugeOffsetY);
            GameUtil.drawFrameRegion(g, spriteSheet, 3, false, rightSideX, y, basePosX + gaugeOffsetX, basePosY, spriteSheet.frames[1].width, gaugeOffsetY);
        }
        g.setClip(viewRect.x, viewRect.y, viewRect.width, viewRect.height);
    }
}
