import javax.microedition.lcdui.Image;

public final class BattleScene
{

    private static int              state;
    private static Layer            layer;
    private static int              currentValue;
    private static int              currentTime;
    private static boolean          active3;
    private static Sprite           sprite;
    private static Image            image;
    private static int              phase;
    private static int              frameTick;
    private static int              angle2;
    private static int              mode;
    private static int              subState;
    private static int              mode2;
    private static int              frameIndex;
    private static int              offsetX;
    private static int              offsetY;
    private static int              targetX;
    private static int              targetY;
    private static int              score;
    private static boolean          paused;

    private static long             startTime                   = 0L;
    private static int              counter;
    private static String           bannerText;
    private static long             messageTime;
    private static long             endTime;
    private static int              messageX;

    private static int              lastShownValue              = Integer.MIN_VALUE;
    private static int              bonusCount;
    private static int              barX;
    private static int              barY;
    private static int              energy;
    private static int              fillLevel;
    private static int              goalCount;
    private static int              heightPx;
    private static int              imageX;
    private static int              imageY;
    private static int              bkFrame;
    private static int              lastKey;
    private static boolean          flash;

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
    private static int              cursor;

    private static int              cellSize;
    private static int              step;
    private static int              bankIndex;
    private static int              bankCount;
    private static int[]            objectData;
    private static int[]            beadGroup;

    private static int[]            centerButtonState;

    private static boolean          active;
    private static boolean          bumped;
    private static long             deadlineMs;
    private static int              gridCols;

    private static int              gridRows;
    private static int              area;

    private static int              angle;
    private static int              alpha;
    private static int              anchorX2;
    private static int              anchorY;
    private static long             phaseOffset;
    private static byte             comboCounter;
    private static int              lastSpawn;
    private static byte             successCount;
    private static byte             direction;
    private static byte             dir;
    private static int              columnCount;
    private static int              nextEventTick;

    private static int              charCount;
    private static int              eventCounter;
    private static byte             eventMode;
    private static int              pageCount;
    private static byte             maxHits;
    private static int              targetIndex2;

    private static boolean          cellHit;
    private static boolean          cooldownActive;
    private static int              cursor2;
    private static int              lastSpawnTime;
    private static byte             dragDirA;

    private static byte             roundIndex;

    private static Object[]         cacheObjects;
    private static int              blockSize;
    private static int              anchorX;
    private static int              scrollY;

    private static int              crownX;

    private static int              crownY;
    private static int              dataLength;
    private static int              chunkIndex;
    private static int              chunkCount;
    private static int              bankOffset;
    private static int              bankLength;
    private static int              crownPosY;
    private static int              bonusValue;
    private static int              lastTapTime                 = -1;
    private static int              crownWidth;

    private static int              crownHeight;

    private static int              crownGap;
    private static int              balance;
    private static long             cooldown;
    private static long             lastTime;
    private static long             deadline;
    private static int              delta;
    private static int              maxSteps;
    private static Image            leftImage;
    private static Image            rightImage;
    private static long             baseSeed;
    private static long             dangerDelay;
    private static Animation        animFile;

    private static int              cursorIndex;
    private static int              cursorOffset;
    private static int              dragIndex                   = -1;
    private static int              dragBaseY;
    private static int              barOffset;
    private static int              dragX2;
    private static int              dragY;
    private static int              scrollX;
    private static int              scrollY2;
    private static int              bobSpeed;
    private static int              bobAmplitude;
    private static int              bonusCrashId;
    private static int              fireX;
    private static int              fireY;

    private static int              anchorSlot                  = -1;
    private static int              activeIndex;
    private static int              cooldownLength;
    private static int              lastHitTime;

    private static int              gerlId;

    private static int              cellSize2;

    private static int              originX;
    private static int              originY;
    private static int              bonusCount2;
    private static int              arrowDirection;
    private static int              arrowIndex;
    private static int              arrowX;
    private static int              arrowY;
    private static boolean          arrowValid;
    private static int              dragState;
    private static int              dragX;

    private static int              leftMid;
    private static int              leftEnd;
    private static int              rightMid;
    private static int              levelTime;
    private static int              dragSlot;
    private static int              cursorPos;
    private static int              cursorLimit;
    private static int              dragOffset;

    private static long             dragStart2;

    private static long             cursorDriftX;
    private static long             cursorDriftY;
    private static long             panBaseX;
    private static long             panBaseY;
    private static long             frameNanos;
    private static long             lastNanos;
    private static long             deltaNanos;
    private static int              lastTickY;
    private static int              barIndex;
    private static int              barCount;
    private static boolean          hasHover;

    private static Animation        cursorImage;
    private static int              cursorPosX;
    private static int              cursorPosY;

    private static long             downTime;
    private static long             musicEndMs;

    private static long             downPos;
    private static long             originY2;
    private static long[]           segments;
    private static int              count2;

    private static int              sfxCount;
    private static int              ballX;

    private static int              halfWidth;
    private static int              ballY;
    private static int              chosen;
    private static int[]            particles;
    private static final int        hashSeed                    = (int) FixedMath.roundFixed(0x1acL);
    private static long             lastTornadoStep;
    private static int              count;
    private static int              cursorIndex2;

    private static int              sampleRate;
    private static int              sampleSize;
    private static int              bitIndex;
    private static int              bitCount;
    private static int              bonusA;
    private static int              bonusB;

    private static int              bufferFill;
    private static int              bufferSize;
    private static boolean          animating;
    private static int              readIndex;
    private static int              marginY;
    private static int              checkValue;
    private static int              checkCount;

    private static boolean          activeFlag;

    private static byte             armedTimer;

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
    private static byte             menuState;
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
    private static final long       frameInterval               = FixedMath.toFixed(40);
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
    private static int              comboCount;
    private static int              comboTimer;
    private static int              bestScore;
    private static int              totalScore;

    private BattleScene()
    {
    }

    /**
     * Creates the scene and stores the provided integer value.
     * 
     * @param x the value to store
     */
    public BattleScene(final int x)
    {
        state = x;
    }

    private static final void resetTimer(final int ms)
    {
        startTime = FixedMath.toFixed(ms);
        advanceTimer(0);
    }

    private static final void advanceTimer(int ms)
    {
        // mode2 scales the step before it is added
        if (mode2 != 0)
        {
            ms = FixedMath.mulRound(ms, 103);
        }

        startTime += FixedMath.toFixed(ms);
    }

    /**
     * Starts the scene with the provided value.
     * 
     * @param t start value
     */
    public static final void start(final int t)
    {
        currentTime = currentValue = t;
        clearMessage();

        resetTimer(0);

        phase = 1;
        frameTick = currentValue;
        angle2 = mode = -1;
        handleEvent(1000);

        setupStage();
    }

}
