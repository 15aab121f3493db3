import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static int state;
    private static SpriteSheet spriteSheet;
    private static int currentTime;
    private static int currentValue;
    private static boolean pending;
    private static GameCanvas scene;
    private static Image background;
    private static int phase;
    private static int taskStartTime;
    private static int mode;
    private static int angle2;
    private static int levelIndex;
    private static int counter;
    private static int anchorX4;
    private static int anchorY3;
    private static int centerX;
    private static int offset;
    private static int rowCount;
    private static int failDelay;
    private static boolean held;
    private static long startTime = 0L;
    private static int missCount;
    private static String bannerText;
    private static long timestamp;
    private static int amount;
    private static int cachedValue = Integer.MIN_VALUE;
    private static int extraX;
    private static int extraY;
    private static int lastKey;
    private static int idleTime;
    private static boolean flash;
    private static int targetSlot = -1;
    private static int nextSpawnTime;
    private static int spawnDelay;
    private static int spawnDuration;
    private static int castStartTime;
    private static int castDuration;
    private static int selectedIndex2;
    private static int selectedIndex;
    private static int pairsFound;
    private static int cellSize;
    private static int step;
    private static int[] objectData;
    private static int[] beadGroup;
    private static int[] centerButtonState;
    private static boolean active;
    private static boolean bumped;
    private static long moveSpeed;
    private static int gridCols;
    private static int gridRows;
    private static int area;
    private static int angle;
    private static int anchorX2;
    private static byte comboCounter;
    private static byte successCount;
    private static byte direction;
    private static byte dir;
    private static int targetIndex2;
    private static boolean cellHit;
    private static boolean cooldownActive;
    private static int dataLength;
    private static int chunkIndex;
    private static int chunkCount;
    private static int bonusValue;
    private static int lastTapTime = -1;
    private static int crownWidth;
    private static int crownGap;
    private static int balance;
    private static long cooldown;
    private static long lastTime;
    private static long deadline;
    private static int delta;
    private static int maxSteps;
    private static Image leftImage;
    private static Image rightImage;
    private static long baseSeed;
    private static long dangerDelay;
    private static Animation animFile;
    private static int scrollStartTime;
    private static int cursor;
    private static int dragIndex = -1;
    private static int dragBaseY;
    private static int barOffset;
    private static int dragX2;
    private static int dragY;
    private static int scrollX;
    private static int scrollY2;
    private static int bobSpeed;
    private static int bobAmplitude;
    private static int bonusCrashId;
    private static int fireX;
    private static int rowStride;
    private static int anchorSlot = -1;
    private static int activeIndex;
    private static int cooldownLength;
    private static int lastHitTime;
    private static int gerlId;
    private static int correctMoves;
    private static int arrowIndex;
    private static int dragState;
    private static int dragX;
    private static int comboCount;
    private static int leftMid;
    private static int leftEnd;
    private static int rightMid;
    private static int levelTime;
    private static int dragSlot;
    private static int cursorPos;
    private static int extraLives;
    private static long cursorDriftX;
    private static long cursorDriftY;
    private static long panBaseX;
    private static long panBaseY;
    private static long frameNanos;
    private static long lastNanos;
    private static long deltaNanos;
    private static long lastTickY;
    private static int barIndex;
    private static int barCount;
    private static int barOffset2;
    private static boolean hasHover;
    private static int cursorPosX;
    private static int cursorPosY;
    private static long cursorVelX;
    private static long musicEndMs;
    private static long deadlineMs;
    private static long originY2;
    private static long[] segments;
    private static int count2;
    private static int sfxCount;
    private static int ballX;
    private static int halfBallX;
    private static int ballY;
    private static int chosen;
    private static int[] particles;
    private static Animation currentAnim;
    private static int finalBonus;
    private static boolean perfectClear;
    private static int gerlX;
    private static int gerlY;

    public static final boolean update(int time) {
        currentTime = time;
        handleKey(anchorX4, anchorY3);
        anchorY3 = 2147483642;
        anchorX4 = 2147483642;
        switch (state) {
            case 257:
                switch (phase) {
                    case 1:
                        {
                            Rect rect = scene.getViewport();
                            // Fixed-point cursor drift, clamped to the playfield
                            if (cursorVelX != 0L) {
                                cursorPosX = (int) GameUtil.fixedMul(GameUtil.roundFixed((long) currentTime) - deadlineMs, cursorVelX);
                                cursorPosX += gerlX;
                                if (GameUtil.fixedToInt((long) cursorPosX) < rect.x + ballX) {
                                    cursorPosX = (int) GameUtil.toFixed(rect.x + ballX);
                                    cursorVelX = 0L;
                                } else if (GameUtil.fixedToInt((long) cursorPosX) >= rect.x + rect.width - ballX) {
                                    cursorPosX = (int) GameUtil.toFixed(rect.x + rect.width - ballX - 1);
                                    cursorVelX = 0L;
                                }
                            }
                            if (musicEndMs != 0L) {
                                cursorPosY = (int) GameUtil.fixedMul(GameUtil.roundFixed((long) currentTime) - originY2, musicEndMs);
                                cursorPosY += gerlY;
                                if (GameUtil.fixedToInt((long) cursorPosY) < rect.y + ballY + 48) {
                                    cursorPosY = (int) GameUtil.toFixed(rect.y + ballY + 48);
                                    musicEndMs = 0L;
                                } else if (GameUtil.fixedToInt((long) cursorPosY) >= rect.y + rect.height) {
                                    cursorPosY = (int) GameUtil.toFixed(rect.y + rect.height - 1);
                                    musicEndMs = 0L;
                                }
                            }
                            int x = GameUtil.fixedToInt((long) cursorPosX);
                            int y = GameUtil.fixedToInt((long) cursorPosY);
                            int base = 0;
                            int ballScreenY = 0;
                            int index = 0;
                            while (base < segments.length) {
                                particles[index] = index;
                                switch ((int) segments[base + 4]) {
                                    case 0:
                                        {
                                            if (currentTime - segments[base + 5] > 2000L) {
                                                randomizeVelocity(segments, base, 0, 0);
                                                break;
                                            }
                                            segments[base] = GameUtil.fixedMul(GameUtil.roundFixed((long) currentTime) - segments[base + 5], segments[base + 7]);
                                            segments[base] += segments[base + 1];
                                            int ballScreenX = GameUtil.fixedToInt(segments[base]);
                                            segments[base + 2] = GameUtil.fixedMul(GameUtil.roundFixed((long) currentTime) - segments[base + 5], segments[base + 8]);
                                            segments[base + 2] += segments[base + 3];
                                            ballScreenY = GameUtil.fixedToInt(segments[base + 2]);
                                            if (ballScreenX < rect.x + ballX) {
                                                segments[base] = GameUtil.toFixed(rect.x + ballX);
                                                randomizeVelocity(segments, base, 1, 0);
                                            } else if (ballScreenX >= rect.x + rect.width - ballX) {
                                                segments[base] = GameUtil.toFixed(rect.x + rect.width - ballX);
                                                randomizeVelocity(segments, base, -1, 0);
                                            }
                                            if (ballScreenY < rect.y + ballY + 48) {
                                                segments[base + 2] = GameUtil.toFixed(rect.y + ballY + 48);
                                                randomizeVelocity(segments, base, 0, 1);
                                            } else if (ballScreenY >= rect.y + rect.height) {
                                                segments[base + 2] = GameUtil.toFixed(rect.y + rect.height - 1);
                                                randomizeVelocity(segments, base, 0, -1);
                                            }
                                            if (GameUtil.rectsOverlap(x - halfBallX, y - ballY, ballX, ballY, ballScreenX - 9, ballScreenY - 16, 18, 16)) {
                                                segments[base + 4] = 1L;
                                                segments[base + 5] = currentTime;
                                                int ballCount = segments.length / 9;
                                                int points = GameUtil.mulRound(400 / ballCount, 80 + 40 / (ballCount - 1) * (ballCount - count2));
                                                if (--count2 == 0) {
                                                    points += randomPercent(currentTime, currentValue, levelIndex);
                                                }
                                                int earned = points - clampPercent(missCount, 3, 8, 40, points);
                                                advanceTimer(earned);
                                                showMessage(earned, GameUtil.fixedToInt(segments[base]), GameUtil.fixedToInt(segments[base + 2]));
                                                if (count2 > 0) {
                                                    loadTornadoImage(count2, segments);
                                                }
                                                ballX = GameUtil.mulRound(ballX, 93);
                                                halfBallX = ballX >> 1;
                                                ballY = GameUtil.mulRound(ballY, 93);
                                                missCount = 0;
                                            }
                                            break;
                                        }
                                    case 1:
                                        if (currentTime - segments[base + 5] > sfxCount) {
                                            segments[base + 4] = 2L;
                                            if (count2 == 0) {
                                                return true;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                chosen = findNearest(segments, particles, index, ballScreenY, y);
                                base += 9;
                                index++;
                            }
                            if (currentTime - currentValue > levelIndex && !canAdvance()) {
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
                    case 1:
                        switch (mode) {
                            case 1000:
                                {
                                    if (hasHover && currentTime - currentValue > 1500) {
                                        hasHover = false;
                                    }
                                    long nowFixed = GameUtil.roundFixed((long) currentTime);
                                    if (frameNanos != 0L) {
                                        cursorDriftX = GameUtil.fixedMul(nowFixed - deltaNanos, frameNanos);
                                        cursorDriftX += panBaseX;
                                        if (cursorDriftX < 0L) {
                                            cursorDriftX = 0L;
                                            frameNanos = 0L;
                                        }
                                        if (cursorDriftX > GameUtil.toFixed(background.getWidth() - 1)) {
                                            cursorDriftX = GameUtil.toFixed(background.getWidth() - 1);
                                            frameNanos = 0L;
                                        }
                                    }
                                    if (lastNanos != 0L) {
                                        cursorDriftY = GameUtil.fixedMul(nowFixed - lastTickY, lastNanos);
                                        cursorDriftY += panBaseY;
                                        if (cursorDriftY < 0L) {
                                            cursorDriftY = 0L;
                                            lastNanos = 0L;
                                        }
                                        if (cursorDriftY > GameUtil.toFixed(background.getHeight() - 1)) {
                                            cursorDriftY = GameUtil.toFixed(background.getHeight() - 1);
                                            lastNanos = 0L;
                                        }
                                    }
                                    int x2 = GameUtil.fixedToInt(cursorDriftX);
                                    int y2 = GameUtil.fixedToInt(cursorDriftY);
                                    if (barCount != 2) {
                                        barOffset2 = -1;
                                        for (int n = 0; n < objectData.length; n += 3) {
                                            if (objectData[n] == 0 && GameUtil.pointInRect(particles[objectData[n + 2] << 1] - 10,
                                                    particles[(objectData[n + 2] << 1) + 1] - 10, 20, 20, x2, y2)) {
                                                barOffset2 = n;
                                                break;
                                            }
                                        }
                                        if (barOffset2 == -1 && barCount == 1) {
                                            barCount = 0;
                                            barIndex = currentTime;
                                        }
                                        if (barOffset2 >= 0 && barCount == 0) {
                                            barCount = 1;
                                            barIndex = currentTime;
                                        }
                                    } else if (currentTime - barIndex > 300) {
                                        barCount = 0;
                                        barIndex = currentTime;
                                    }
                                    for (int n = 0; n < objectData.length; n += 3) {
                                        if (objectData[n] == 2 && currentTime - objectData[n + 1] > 300) {
                                            objectData[n] = 3;
                                            if (extraLives == 0) {
                                                handleEvent(1001);
                                                break;
                                            }
                                        }
                                    }
                                    if (currentTime - currentValue > levelIndex && !canAdvance()) {
                                        handleEvent(1002);
                                    }
                                    return false;
                                }
                            case 1001:
                                return currentTime - angle2 > rowCount;
                            case 1002:
                                return currentTime - angle2 > failDelay;
                            default:
                                return false;
                        }
                    default:
                        break;
                }
                return false;
            case 259:
                return updateMinigame();
            case 260:
                return isFinished();
            case 261:
                return updateItems();
            case 262:
                return updateCatch();
            case 263:
                return updateRounds();
            case 264:
                moveStep: switch (phase) {
                    case 1:
                        switch (mode) {
                            case 1000:
                                if (active) {
                                    int[] body = beadGroup;
                                    int[] head = objectData;
                                    int now = currentTime;
                                    int turn = 0;
                                    long nowFixed = GameUtil.roundFixed((long) now);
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
                                                    reset();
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
                                                    reset();
                                                    break headMove;
                                                }
                                        }
                                        int nextDirection;
                                        switch (nextDirection = head[6]) {
                                            case 21:
                                            case 23:
                                                if (tryMove(head, 1, body, head[0], nextDirection, now)) {
                                                    turn = 0;
                                                }
                                                break;
                                            case 22:
                                            case 24:
                                                if (tryMove(head, 3, body, head[0], nextDirection, now)) {
                                                    turn = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (turn != 0) {
                                            moveEntity(head, body, now, head[0], head[6]);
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
                                        for (int n = 0; n < body.length; n += 8) {
                                            if (body[n + 5] != body[n + 3]) {
                                                body[n + 1] = body[n + 3];
                                                body[n + 1] += body[n + 3] <= body[n + 5] ? shift : -shift;
                                            } else {
                                                body[n + 2] = body[n + 4];
                                                body[n + 2] += body[n + 4] <= body[n + 6] ? shift : -shift;
                                            }
                                        }
                                    }
                                    int[] headData = objectData;
                                    int pickup = 0;
                                    int headX = GameUtil.fixedToInt((long) headData[1]);
                                    int headY = GameUtil.fixedToInt((long) headData[3]);
                                    while (pickup < centerButtonState.length) {
                                        int cellX = GameUtil.fixedToInt((long) centerButtonState[pickup + 1]) / cellSize;
                                        int cellY = GameUtil.fixedToInt((long) centerButtonState[pickup + 2]) / cellSize;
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
                                        int points = 400 / area;
                                        int earned = points - clampPercent(missCount, 4, 2, 30, points);
                                        advanceTimer(earned);
                                        if (canAdvance()) {
                                            advanceTimer(randomPercent(currentTime, currentValue, levelIndex));
                                        }
                                        showOrUpdateMessage(earned, headX, headY);
                                        angle++;
                                        break;
                                    }
                                    if (bumped || getRemainingTime() == 0 && !canAdvance()) {
                                        handleEvent(1002);
                                        return false;
                                    }
                                    active = !canAdvance();
                                }
                                if (canAdvance() && beadGroup[beadGroup.length - 8] < 100) {
                                    handleEvent(1001);
                                }
                                break moveStep;
                            case 1001:
                                if (!active) {
                                    if (currentTime - angle2 > anchorX2) {
                                        active = true;
                                        angle2 = currentTime;
                                    }
                                    break;
                                }
                                return currentTime - angle2 >= 3500;
                            case 1002:
                                break;
                            default:
                                break moveStep;
                        }
                        if (currentTime - angle2 > anchorX2) {
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                if (getRemainingTime() == 0 && !canAdvance()) {
                    return true;
                }
                return false;
            case 265:
                return updateAttack();
            case 266:
                return updateFrame();
            case 267:
                switch (phase) {
                    case 1:
                        switch (mode) {
                            case 1000:
                                if (dragState >= 0) {
                                    dragX = GameUtil.interpolateInts(currentTime, dragState, leftMid, leftEnd, 500);
                                    comboCount = GameUtil.interpolateInts(currentTime, dragState, rightMid, levelTime, 500);
                                    if (dragX == leftEnd && comboCount == levelTime) {
                                        currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "1");
                                        dragState = -1;
                                        objectData[cursorPos] = objectData[beadGroup[dragSlot]];
                                        objectData[beadGroup[dragSlot]] = -1;
                                        beadGroup[dragSlot] = cursorPos;
                                        GameUtil.bubbleSort(beadGroup, true);
                                        for (int n = 0; n < beadGroup.length; n++) {
                                            if (beadGroup[n] == cursorPos) {
                                                arrowIndex = n;
                                                refreshArrow();
                                                break;
                                            }
                                        }
                                        boolean canAdv = canAdvance();
                                        int leftA = toScreenCoord(2, true);
                                        int leftB = toScreenCoord(1, true);
                                        int topA = toScreenCoord(8, false);
                                        int topB = toScreenCoord(4, false);
                                        // Score only a move from outside the target area into it
                                        if ((leftMid != leftA && leftMid != leftB || rightMid != topA && rightMid != topB)
                                                && (leftEnd == leftA || leftEnd == leftB)
                                                && (levelTime == topA || levelTime == topB) && ++correctMoves <= 4) {
                                            int points = 100 - clampPercent(missCount, 6, 3, 35, 100);
                                            if (canAdv) {
                                                points += randomPercent(currentTime, angle2, levelIndex);
                                            }
                                            advanceTimer(points);
                                            showMessage(points, leftEnd, levelTime);
                                            missCount = 0;
                                        }
                                        if (canAdv) {
                                            handleEvent(1001);
                                        }
                                    }
                                }
                                break;
                            case 1001:
                                return currentTime - angle2 > rowCount;
                            case 1002:
                                return currentTime - angle2 > failDelay;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (getRemainingTime() == 0 && !canAdvance()) {
                    return true;
                }
                return false;
            case 268:
                return updateRound();
            case 269:
                switch (mode) {
                    case 1000:
                        if (cellHit) {
                            if (currentTime - activeIndex > 2000) {
                                handleEvent(1001);
                            }
                        } else if (cooldownActive) {
                            if (activeIndex < 0) {
                                activeIndex = currentTime + GameUtil.randomize(3000, 25, 0);
                            } else if (currentTime >= activeIndex) {
                                pickNextCell();
                            }
                        } else if (activeIndex >= 0 && currentTime - activeIndex > cooldownLength) {
                            activeIndex = -1;
                            targetIndex2 = -1;
                            cooldownActive = true;
                        }
                        if (getRemainingTime() == 0 && !canAdvance()) {
                            handleEvent(1002);
                        }
                        return false;
                    case 1001:
                        return currentTime - angle2 > 2000;
                    case 1002:
                        return currentTime - angle2 > 2000;
                    default:
                        return getRemainingTime() == 0 && !canAdvance();
                }
            case 270:
                switch (phase) {
                    case 1:
                        switch (mode) {
                            case 2:
                                {
                                    int progress;
                                    if ((progress = GameUtil.divRound(currentTime - angle2, 750)) < 0) {
                                        progress = 0;
                                    } else if (progress > 100) {
                                        handleEvent(1000);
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
                                    int previousValue = bonusValue;
                                    bonusValue = GameUtil.fixedToInt(cooldown + GameUtil.fixedMul(GameUtil.roundFixed((long) currentTime) - lastTime, deadline));
                                    if (previousValue != bonusValue) {
                                        int width;
                                        if ((width = GameUtil.mulRound(crownGap, bonusValue)) < crownWidth) {
                                            width = crownWidth;
                                            handleEvent(1002);
                                        } else if (width > crownGap - crownWidth) {
                                            width = crownGap - crownWidth;
                                            handleEvent(1001);
                                        }
                                        rightImage = null;
                                        leftImage = null;
                                        leftImage = createTiledImage(width, 3);
                                        rightImage = createTiledImage(crownGap - width, 6);
                                    }
                                    if (lastTapTime < 0) {
                                        lastTapTime = currentTime + GameUtil.randomize(800, 30, 0);
                                    }
                                    if (lastTapTime >= 0 && currentTime > lastTapTime && currentTime - lastTapTime > balance) {
                                        if (deadline > 0L) {
                                            int points = GameUtil.mulRound(maxSteps, delta);
                                            advanceTimer(points);
                                            showMessage(points, centerX, chunkIndex);
                                            missCount = 0;
                                        }
                                        lastTapTime = -1;
                                        cooldown = GameUtil.toFixed(bonusValue);
                                        lastTime = GameUtil.roundFixed((long) currentTime);
                                        deadline = GameUtil.toFixed(GameUtil.mulRound(chunkCount - dataLength, -8));
                                    }
                                    break;
                                }
                            case 1001:
                                return currentTime - angle2 > rowCount;
                            case 1002:
                                return currentTime - angle2 > failDelay;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (getRemainingTime() == 0 && !canAdvance()) {
                    return true;
                }
                return false;
            case 271:
                return updateStateMachine();
            case 272:
                return updateState();
            case 273:
                switch (phase) {
                    case 1:
                        if (beadGroup[2] != beadGroup[1]) {
                            beadGroup[2] = GameUtil.interpolateInts(currentTime, beadGroup[4], beadGroup[0], beadGroup[1], beadGroup[5]);
                        } else if (dir != 0) {
                            advanceQueue(dir == -1);
                        }
                        for (int lane = 0; lane < 3; lane++) {
                            int index = lane * 10;
                            if (objectData[index + 3] != objectData[index + 1]) {
                                if (currentTime > objectData[index + 4]) {
                                    objectData[index + 3] = GameUtil.interpolateInts(currentTime, objectData[index + 4], objectData[index], objectData[index + 1], objectData[index + 5]);
                                } else {
                                    objectData[index + 3] = objectData[index];
                                }
                            } else {
                                successCount++;
                                spawnEntity(lane);
                            }
                            if (Math.abs(objectData[index + 2] - beadGroup[2]) <= 10 && Math.abs(objectData[index + 3] - beadGroup[3]) <= 5) {
                                beadGroup[6] = 5;
                                beadGroup[7] = currentTime;
                                beadGroup[8] = 1;
                                beadGroup[9] = 0;
                                int points;
                                if ((points = 40 - 40 * successCount / 10) > 0) {
                                    advanceTimer(points);
                                    showMessage(points, objectData[index + 2], objectData[index + 3]);
                                }
                                if (++comboCounter == 10) {
                                    perfectClear = true;
                                    phase = 3;
                                    beadGroup[7] = currentTime;
                                    beadGroup[8] = 0;
                                    beadGroup[9] = 0;
                                    finalBonus = randomPercent(currentTime, currentValue, levelIndex);
                                } else {
                                    spawnEntity(lane);
                                }
                            }
                        }
                        if (beadGroup[8] == 1 && beadGroup[9] == 1 && beadGroup[6] == 5) {
                            beadGroup[6] = 4;
                            beadGroup[7] = currentTime;
                            beadGroup[8] = 0;
                            beadGroup[9] = 0;
                        }
                        if (direction != -1 && successCount >= direction || currentTime - currentValue > levelIndex) {
                            phase = 3;
                            beadGroup[7] = currentTime;
                            beadGroup[8] = 0;
                            beadGroup[9] = 0;
                            finalBonus = randomPercent(currentTime, currentValue, levelIndex);
                        }
                        break;
                    case 3:
                        if (currentTime - beadGroup[7] > 1500) {
                            advanceTimer(finalBonus);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            case 274:
                switch (phase) {
                    case 1:
                        updateSprite();
                        updateAttack2();
                        releaseSlots();
                        if (currentTime - currentValue > levelIndex && !canAdvance()) {
                            phase = 3;
                        }
                        break;
                    case 3:
                        if (currentTime - objectData[3] > 3000) {
                            advanceTimer(finalBonus);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            case 275:
                if (phase == 1) {
                    Rect rect = scene.getViewport();
                    switch (mode) {
                        case 1:
                            if (currentTime - angle2 >= 3000) {
                                handleEvent(1000);
                            }
                            break;
                        case 1000:
                            {
                                if (dragIndex >= 0) {
                                    if ((barOffset = dragBaseY + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.roundFixed((long) (currentTime - dragIndex)), dangerDelay))) > 245) {
                                        barOffset = 245;
                                        dragIndex = -1;
                                    } else if (barOffset < 75) {
                                        barOffset = 75;
                                        dragIndex = -1;
                                    }
                                }
                                int now = currentTime;
                                long speed = baseSeed;
                                int[] obstacles = objectData;
                                int[] pickups = particles;
                                // Wrap the scroll position and shift everything back by the same amount
                                if ((Viewport.offsetX = cursor + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.roundFixed((long) (now - scrollStartTime)), speed))) > Viewport.width - 240) {
                                    int previousX = Viewport.offsetX;
                                    Viewport.offsetX = cursor = 240 - (Viewport.width - Viewport.offsetX);
                                    scrollStartTime = now;
                                    int shift = previousX - Viewport.offsetX;
                                    for (int n = 0; n < obstacles.length; n += 9) {
                                        obstacles[n + 1] -= shift;
                                        obstacles[n] -= shift;
                                    }
                                    int kept = pickups.length - rowStride;
                                    System.arraycopy(pickups, rowStride, pickups, 0, kept);
                                    for (int n = 0; n < pickups.length; n += 4) {
                                        if (n < kept) {
                                            pickups[n + 2] = 240 - Viewport.width + pickups[n + 2];
                                        } else {
                                            pickups[n] = 0;
                                        }
                                    }
                                }
                                for (int n = 0; n < objectData.length; n += 9) {
                                    if (objectData[n + 5] == 0) {
                                        if (dragY <= currentTime) {
                                            dragY = currentTime + dragX2;
                                            objectData[n + 5] = 1;
                                            if (GameUtil.randomInt(1000) <= 500) {
                                                objectData[n + 1] = Viewport.offsetX - rect.width / 3;
                                                objectData[n + 3] = GameUtil.randomize(scrollX, 20, 0);
                                            } else {
                                                objectData[n + 1] = Viewport.offsetX + rect.width + rect.width / 3;
                                                objectData[n + 3] = GameUtil.randomize(scrollY2, 20, 0);
                                            }
                                            objectData[n] = objectData[n + 1];
                                            objectData[n + 2] = currentTime;
                                            objectData[n + 7] = 82 + GameUtil.randomInt(156);
                                            objectData[n + 8] = 0;
                                            objectData[n + 6] = 1 + GameUtil.randomInt(4);
                                        }
                                    } else {
                                        objectData[n + 1] = objectData[n] + GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.roundFixed((long) (currentTime - objectData[n + 2])), objectData[n + 3]));
                                        if (objectData[n + 3] < 0 && objectData[n + 1] < Viewport.offsetX - rect.width / 3
                                                || objectData[n + 3] > 0 && objectData[n + 1] > Viewport.offsetX + rect.width + rect.width / 3) {
                                            objectData[n + 5] = 0;
                                        } else {
                                            int bobAngle = GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.roundFixed((long) (currentTime - objectData[n + 2])), bobSpeed));
                                            objectData[n + 8] = GameUtil.fixedToInt(GameUtil.fixedMul((long) GameUtil.cos(bobAngle), (long) bobAmplitude));
                                            if (GameUtil.rectsOverlap(Viewport.offsetX + (rect.width >> 1) - 29, barOffset - 8, 58, 16, objectData[n + 1] - 12,
                                                    objectData[n + 7] + objectData[n + 8] - 7, 24, 14)) {
                                                handleEvent(1002);
                                                scene.playSound((byte) 4);
                                            }
                                        }
                                    }
                                }
                                if (currentTime - currentValue >= levelIndex) {
                                    handleEvent(1001);
                                }
                                break;
                            }
                        case 1001:
                            return currentTime - angle2 >= rowCount;
                        case 1002:
                            return currentTime - angle2 >= failDelay;
                        default:
                            break;
                    }
                    for (int n = 0; n < particles.length; n += 4) {
                        switch (particles[n]) {
                            case 0:
                                if (GameUtil.pointInRect(Viewport.offsetX + (rect.width >> 1) - 29, barOffset - 8, 58, 16, particles[n + 2], particles[n + 3])) {
                                    int points = fireX - clampPercent(missCount, 4, 2, 30, fireX);
                                    showMessage(points, centerX, rect.y + barOffset);
                                    advanceTimer(points);
                                    missCount = 0;
                                    particles[n] = 1;
                                    particles[n + 1] = currentTime;
                                    if (n >= rowStride) {
                                        int mirror = n - rowStride;
                                        particles[mirror] = 1;
                                        particles[mirror + 1] = currentTime;
                                    }
                                }
                                break;
                            case 1:
                                if (currentTime - particles[n + 1] >= bonusCrashId) {
                                    particles[n] = 2;
                                    particles[n + 1] = currentTime;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return false;
            case 276:
                if (phase == 1) {
                    switch (mode) {
                        case 1000:
                            {
                                if (currentTime - currentValue >= levelIndex) {
                                    handleEvent(1002);
                                    break;
                                }
                                if (lastHitTime >= 0 && currentTime - lastHitTime >= gerlId) {
                                    currentAnim = Animation.find("gerl_Tarani_mag_caste.anm3", "1");
                                    lastHitTime = -1;
                                }
                                if (activeIndex >= 0 && currentTime - activeIndex < cooldownLength) {
                                    break;
                                }
                                if (activeIndex < 0) {
                                    activeIndex = currentTime + 2000;
                                } else {
                                    activeIndex = currentTime;
                                }
                                int previousSlot = anchorSlot;
                                if (anchorSlot < 0) {
                                    anchorSlot = GameUtil.randomInt(3);
                                } else {
                                    anchorSlot = (anchorSlot / 3 + 1) * 3 + GameUtil.randomInt(3);
                                }
                                if (anchorSlot >= objectData.length / 4) {
                                    anchorSlot = previousSlot;
                                    handleEvent(1002);
                                }
                                break;
                            }
                        case 1001:
                            return currentTime - angle2 >= rowCount;
                        case 1002:
                            return currentTime - angle2 >= failDelay;
                        default:
                            break;
                    }
                    if (getRemainingTime() == 0 && !canAdvance()) {
                        return true;
                    }
                }
                return false;
            case 277:
                switch (phase) {
                    case 1:
                        if (particles[2] == 1) {
                            particles[7] = GameUtil.stepTowards(particles[6], particles[8], particles[9], currentTime - particles[5], 20L);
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
                                            objectData[index + 7] = GameUtil.interpolateInts(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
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
                                            objectData[index + 7] = GameUtil.interpolateInts(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 3;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 3:
                                        if (selectedIndex == cardIndex && currentTime - objectData[index + 5] > 500) {
                                            int firstIndex = selectedIndex2 * 11;
                                            int secondIndex = selectedIndex * 11;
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
                                            selectedIndex = -1;
                                            selectedIndex2 = -1;
                                        }
                                        break;
                                    case 4:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.interpolateInts(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 7;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 5:
                                        if (objectData[index + 7] != objectData[index + 8]) {
                                            objectData[index + 7] = GameUtil.interpolateInts(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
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
                                            objectData[index + 7] = GameUtil.interpolateInts(currentTime, objectData[index + 5], objectData[index + 6], objectData[index + 8], objectData[index + 9]);
                                            break;
                                        }
                                        objectData[index + 2] = 0;
                                        objectData[index + 5] = currentTime;
                                        break;
                                    case 7:
                                        if (currentTime - objectData[index + 5] > Animation.find("twice.anm3", "effect").getLength()) {
                                            objectData[index + 2] = 8;
                                            advanceTimer(25);
                                            showMessage(25, objectData[index], objectData[index + 1]);
                                            if (++pairsFound == 16) {
                                                perfectClear = true;
                                                phase = 3;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        if (currentTime - currentValue > levelIndex) {
                            phase = 3;
                        }
                        break;
                    case 3:
                        advanceTimer(finalBonus);
                        return true;
                    default:
                        break;
                }
                return false;
            case 278:
                if (phase == 1) {
                    switch (mode) {
                        case 1000:
                            {
                                if (currentTime - taskStartTime >= levelIndex) {
                                    handleEvent(1002);
                                    return false;
                                }
                                if (nextSpawnTime < 0) {
                                    nextSpawnTime = currentTime + GameUtil.randomize(spawnDelay, 30, 0);
                                } else if (nextSpawnTime + spawnDuration < currentTime) {
                                    targetSlot = -1;
                                    nextSpawnTime = -1;
                                    missCount = 0;
                                } else if (nextSpawnTime < currentTime && targetSlot < 0) {
                                    targetSlot = GameUtil.randomInt(particles.length >> 1);
                                }
                                int elapsed = currentTime - angle2 - (lastKey + idleTime);
                                if (flash) {
                                    if ((lastKey += elapsed) >= animFile.getLength()) {
                                        handleEvent(1001);
                                    }
                                    if (currentTime - castStartTime > castDuration) {
                                        flash = false;
                                        Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1"));
                                    }
                                    break;
                                }
                                idleTime += elapsed;
                                break;
                            }
                        case 1001:
                            if (currentTime - angle2 >= rowCount) {
                                return true;
                            }
                            break;
                        case 1002:
                            if (currentTime - angle2 >= failDelay) {
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (getRemainingTime() == 0 && !canAdvance()) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }
}
