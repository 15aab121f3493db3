import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static int levelIndex;
    private static SpriteSheet spriteSheet;
    private static int currentTime;
    private static int currentValue;
    private static boolean hasMessage;
    private static Image background;
    private static int phase;
    private static int frameTick;
    private static int mode;
    private static int angle2;
    private static int bonusRange;
    private static int roundIndex;
    private static int roundCount;
    private static int roundScore;
    private static int centerX;
    private static int centerY2;
    private static int failDelay;
    private static int count;
    private static int[] objectData;
    private static int[] beadGroup;
    private static int[] centerButtonState;
    private static int blockSize;
    private static int scrollY;
    private static int crownWidth;
    private static Animation animFile;
    private static int barOffset;
    private static int anchorSlot = -1;
    private static int activeIndex;
    private static int cursorIndex;
    private static int cellSize2;
    private static int originX;
    private static int originY;
    private static int directionIndex;
    private static int arrowIndex;
    private static boolean arrowValid;
    private static int dragState;
    private static int dragX;
    private static int comboCount;
    private static int dragSlot;
    private static long cursorDriftX;
    private static long cursorDriftY;
    private static long panBaseX;
    private static long panBaseY;
    private static long deltaNanos;
    private static long lastTickY;
    private static int barIndex;
    private static int barCount;
    private static boolean hasHover;
    private static Animation cursorImage;
    private static int cursorPosX;
    private static int cursorPosY;
    private static long[] segments;
    private static int chosen;
    private static int[] particles;
    private static final int hashSeed = (int) GameUtil.roundFixed(428L);
    private static long lastTornadoStep;
    private static int turtleSlot;
    private static int cursorIndex2;
    private static int sampleRate;
    private static int sampleSize;
    private static int typewriterDelay;
    private static int bitCount;
    private static int bonusA;
    private static int bonusB;
    private static int bufferFill;
    private static int centerY3;
    private static boolean isAnimating;
    private static int marginY;
    private static Animation currentAnim;
    private static int scrollX2;
    private static String[] animNames;
    private static int[][] chains;
    private static int[][] altGridTable;
    private static int bonusTotal;
    private static int centerY;

    private static final void drawBackground(Graphics g, Rect dst) {
        g.setColor(1, 3, 2);
        g.fillRect(dst.x, dst.y, dst.width, dst.height);
        Viewport.drawTiled(g, dst.x, dst.y + (dst.height - Viewport.height >> 1), currentTime);
        for (int i = 0; i < chains.length; i++) {
            if (chains[i] != null && Animation.paintNamed(g, animNames[chains[i][2]], "run.anm3", false,
                    dst.x + chains[i][0] - scrollX2, dst.y + chains[i][1] - scrollY, currentTime, chains[i][3],
                    chains[i][4] == 0, false)) {
                chains[i][5] = 1;
            }
        }
        if (phase == 1) {
            int swayA = GameUtil.sin(currentTime % 3600 / 10) * 12 / GameUtil.sin(90);
            int swayB = GameUtil.cos(currentTime % 3600 / 10) * 12 / GameUtil.cos(0);
            int yA = dst.y + altGridTable[0][1] - scrollY + swayA;
            int yB = dst.y + altGridTable[1][1] - scrollY + swayB;
            // the runner with the smaller sway is drawn first, so it ends up behind the other one
            int first = swayA < swayB ? 0 : 1;
            Animation.paintNamed(g, animNames[altGridTable[first][2]], "run.anm3", false,
                    dst.x + altGridTable[first][0] - scrollX2 + (first == 0 ? swayA : swayB), first == 0 ? yA : yB,
                    currentTime, altGridTable[first][3], altGridTable[first][4] == 0, false);
            int second = first == 0 ? 1 : 0;
            Animation.paintNamed(g, animNames[altGridTable[second][2]], "run.anm3", false,
                    dst.x + altGridTable[second][0] - scrollX2 + (second == 0 ? swayA : swayB), second == 0 ? yA : yB,
                    currentTime, altGridTable[second][3], altGridTable[second][4] == 0, false);
            if (Animation.paintNamed(g, animNames[centerButtonState[2]], "run_Vill.anm3", false,
                    dst.x + centerButtonState[0] - scrollX2, dst.y + centerButtonState[1] - scrollY, currentTime,
                    centerButtonState[3], centerButtonState[4] == 0, false)) {
                centerButtonState[5] = 1;
            }
        } else if (phase == 3) {
            if (centerButtonState[2] == 13) {
                Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_Vill_obich_stoi.anm3", false,
                        dst.x + centerButtonState[0] - scrollX2, dst.y + centerButtonState[1] - scrollY, currentTime,
                        centerButtonState[3], centerButtonState[4] == 0, false);
            } else if (centerButtonState[2] == 12) {
                Animation.paintNamed(g, animNames[centerButtonState[2]], "run.anm3", false,
                        dst.x + centerButtonState[0] - scrollX2, dst.y + centerButtonState[1] - scrollY, currentTime,
                        centerButtonState[3], centerButtonState[4] == 0, false);
            }
        }
        switch (phase) {
            case 1:
                paintMessage(g, dst.height);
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

    private static final Image createTiledImage(int n, int index) {
        int w;
        int h;
        Image image;
        if (n < crownWidth) {
            n = crownWidth;
        }
        Image image2 = image = GameUtil.createImage(n, spriteSheet.frames[index].height);
        Graphics g = image2.getGraphics();
        int dw = spriteSheet.frames[index].width;
        h = spriteSheet.frames[index].height;
        w = 0;
        while (w < n) {
            GameUtil.drawGlyphRegion(g, spriteSheet, index, false, w, 0, 0, 0, n, h);
            w += dw;
        }
        return image;
    }

    private static final void drawEntities(Graphics g, Rect dst) {
        Viewport.drawTiled(g, dst.x, dst.y, currentTime);
        String name = "";
        for (int i = 0; i < objectData.length; i += 9) {
            if (objectData[i + 5] != 0) {
                int x = objectData[i + 1] - Viewport.scrollX + dst.x;
                int y = objectData[i + 7] + objectData[i + 8] + dst.y;
                name = new StringBuffer().append("fish").append(objectData[i + 6]).toString();
                Animation.paintNamed(g, name, "daving.anm3", objectData[i + 3] > 0, x, y, currentTime,
                        objectData[i + 2], true, false);
            }
        }
        for (int i = 0; i < particles.length; i += 4) {
            if (particles[i + 2] >= Viewport.scrollX - dst.width / 3
                    && particles[i + 2] <= Viewport.scrollX + dst.width + dst.width / 3) {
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
                Animation.paintNamed(g, name, "daving.anm3", false, dst.x + particles[i + 2] - Viewport.scrollX,
                        dst.y + particles[i + 3], currentTime, particles[i + 1], true, false);
            }
        }
        int y = barOffset + dst.y;
        int x;
        switch (mode) {
            case 1:
                x = GameUtil.approach(currentTime, angle2, -dst.width / 3, centerX, 3000);
                break;
            case 1001:
                x = GameUtil.approach(currentTime, angle2, centerX, dst.width + dst.width / 3, 3000);
                break;
            default:
                x = centerX;
                break;
        }
        if (animFile != null) {
            Animation.paint(g, animFile, false, x, y, currentTime, -1L, true, false);
        }
        paintMessage(g, dst.height);
    }

    private static final void drawObstacles(Graphics g, Rect dst) {
        Viewport.drawTiled(g, 0, dst.y, currentTime);
        int i = 0;
        int j = 0;
        while (i < objectData.length) {
            if (anchorSlot == j && activeIndex >= 0 && activeIndex <= currentTime) {
                Animation.paintNamed(g, "13", "demon_Tarani.anm3", false, objectData[anchorSlot << 2],
                        objectData[(anchorSlot << 2) + 1] - 5, currentTime, activeIndex, true, false);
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
        if (currentTime > currentValue + 2000) {
            Animation.paintNamed(g, "kursor", "wall.anm3", false, objectData[cursorIndex << 2],
                    objectData[(cursorIndex << 2) + 1], currentTime, currentValue, true, false);
        }
        if (mode == 1002) {
            int x = GameUtil.approach(currentTime, angle2, objectData[anchorSlot << 2], dst.width >> 1, failDelay);
            int y = GameUtil.approach(currentTime, angle2, objectData[(anchorSlot << 2) + 1], dst.height, failDelay);
            Animation.paintNamed(g, "13", "demon_Tarani.anm3", false, x, y, currentTime, angle2, true, false);
        }
        Animation.paint(g, currentAnim, false, dst.width >> 1, dst.height - 2, currentTime, -1L, true, false);
        paintMessage(g, dst.height);
    }

    // re-checks the current arrow direction: one step back and one step forward
    private static final void refreshDirection() {
        stepDirection(false);
        stepDirection(true);
    }

    private static final void drawPortals(Graphics g, Rect dst) {
        String name = "";
        if (background != null) {
            g.drawImage(background, centerX, centerY2, 3);
        }
        if (phase == 1) {
            Animation.paintNamed(g, "1", "portal_anm.anm3", false, centerX, centerY2, currentTime, frameTick, true,
                    false);
            for (int j = 0; j < beadGroup.length; j++) {
                if (dragState < 0 || j != dragSlot) {
                    int battleIndex = beadGroup[j];
                    int screenX = toScreenCoord(battleIndex, true);
                    int screenY = toScreenCoord(battleIndex, false);
                    GameUtil.drawGlyph(g, spriteSheet, objectData[battleIndex], false, screenX, screenY);
                }
            }
            if (mode == 1000) {
                if (dragState < 0) {
                    int x = toScreenCoord(beadGroup[arrowIndex], true) + (cellSize2 >> 1);
                    int y = toScreenCoord(beadGroup[arrowIndex], false) + (cellSize2 >> 1);
                    switch (directionIndex) {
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
                    Animation.paintNamed(g, name, "portal_anm.anm3", false, x, y, currentTime, currentValue, true,
                            false);
                } else {
                    GameUtil.drawGlyph(g, spriteSheet, objectData[beadGroup[dragSlot]], false, dragX, comboCount);
                }
            }
            paintMessage(g, dst.height);
        }
        if (currentAnim != null) {
            Animation.paint(g, currentAnim, true, bonusTotal, centerY, currentTime, -1L, true, false);
        }
    }

    private static final int toScreenCoord(int i, boolean horizontal) {
        int cell = horizontal ? i % 4 : i / 4;
        i = cell * cellSize2;
        i += horizontal ? originX : originY;
        return i;
    }

    private static final void stepDirection(boolean forward) {
        if (forward) {
            int i = directionIndex;
            i++;
            if (i >= 4) {
                i = 0;
            }
            directionIndex = i;
        }
        if (!forward) {
            int i = directionIndex;
            i--;
            if (i < 0) {
                i = 3;
            }
            directionIndex = i;
        }
        arrowValid = true;
        // cells form a grid four wide; the arrow is valid when the neighbouring cells are free
        int cell = beadGroup[arrowIndex];
        switch (directionIndex) {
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
            case 1: {
                int length = objectData.length;
                if (hasHover) {
                    // objects appear one after another while the hover animation runs
                    int keysElapsed = GameUtil.divRound(currentTime - currentValue, 1500);
                    int shown = GameUtil.mulRound(objectData.length, keysElapsed);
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
                                    currentValue, true, false);
                            break;
                        case 1:
                            buf.append("active");
                            Animation.paintNamed(g, buf.toString(), "room.anm3", false, x, y, currentTime,
                                    currentValue, true, false);
                            break;
                        case 2:
                            buf.append("hide");
                            Animation.paintNamed(g, buf.toString(), "room.anm3", false, x, y, currentTime,
                                    currentValue, true, false);
                            break;
                        default:
                            break;
                    }
                    keyId += 3;
                    objectNumber++;
                }
                int cursorX = imgX + GameUtil.fixedToInt(cursorDriftX);
                int cursorY = imgY + GameUtil.fixedToInt(cursorDriftY);
                Animation.paint(g, cursorImage, false, imgX + bonusTotal, imgY + centerY, currentTime, -1L, true,
                        false);
                if (!hasHover) {
                    String name2 = "";
                    switch (barCount) {
                        case 0:
                            name2 = "cursor_normal";
                            break;
                        case 1:
                            name2 = "cursor_active";
                            break;
                        case 2:
                            name2 = "cursor_go";
                            break;
                        default:
                            break;
                    }
                    Animation.paintNamed(g, name2, "room.anm3", false, cursorX, cursorY, currentTime, barIndex, true,
                            false);
                }
                paintMessage(g, dst.height);
                return;
            }
            default:
                Animation.paint(g, cursorImage, false, imgX + bonusTotal, imgY + centerY, currentTime, -1L, true,
                        false);
                return;
        }
    }

    private static final void updateTimers(boolean resetX, boolean resetY) {
        int n;
        if (resetY) {
            n = count;
            count = n + 1;
        }
        if (resetX) {
            n = currentTime;
            deltaNanos = GameUtil.roundFixed((long) n);
            panBaseX = cursorDriftX;
            return;
        }
        n = currentTime;
        lastTickY = GameUtil.roundFixed((long) n);
        panBaseY = cursorDriftY;
    }

    private static final void loadTornadoImage(int progress, long[] arr) {
        int i = arr.length / 9;
        i = GameUtil.divRound(progress, i);
        int n = 100 - i;
        int rank = GameUtil.mulRound(5, n);
        rank += 1;
        animFile = Animation.find("tornado.anm3", new StringBuffer().append("torn1_").append(rank).toString());
    }

    private static final int findNearest(long[] plArr, int[] indexes, int searchCount, int distSq, int closestTemp) {
        int preferred = -1;
        for (int i = 0; i <= searchCount; i++) {
            int y = GameUtil.fixedToInt(plArr[indexes[i] * 9 + 2]);
            if (distSq < y && i != searchCount) {
                // swap without a temporary
                indexes[i] ^= indexes[searchCount];
                indexes[searchCount] ^= indexes[i];
                indexes[i] ^= indexes[searchCount];
                y = distSq;
                distSq = GameUtil.fixedToInt(plArr[indexes[searchCount] * 9 + 2]);
            }
            if (closestTemp < y && preferred < 0) {
                preferred = i;
            }
        }
        if (preferred < 0) {
            preferred = searchCount + 1;
        }
        return preferred;
    }

    private static final void randomizeVelocity(long[] arr, int index, int ax, int ay) {
        int stepX = GameUtil.randomInt(45);
        int stepY = 45 - stepX;
        if (ax < 0) {
            stepX = -stepX;
        } else if (ax <= 0 && GameUtil.randomInt(1000) < 500) {
            stepX = -stepX;
        }
        if (ay < 0) {
            stepY = -stepY;
        } else if (ay <= 0 && GameUtil.randomInt(1000) < 500) {
            stepY = -stepY;
        }
        arr[index + 7] = GameUtil.toFixed(stepX);
        arr[index + 8] = GameUtil.toFixed(stepY);
        arr[index + 1] = arr[index];
        arr[index + 3] = arr[index + 2];
        arr[index + 5] = GameUtil.roundFixed((long) currentTime);
    }

    private static final void drawTornadoes(Graphics g, Rect dst) {
        int imgX = (dst.width - background.getWidth() >> 1) + dst.x;
        int imgY = (dst.height - background.getHeight() >> 1) + dst.y;
        g.drawImage(background, imgX, imgY, 20);
        switch (phase) {
            case 1:
                for (int i = 0; i < particles.length; i++) {
                    if (chosen == i) {
                        Animation.paint(g, animFile, false, GameUtil.fixedToInt((long) cursorPosX),
                                GameUtil.fixedToInt((long) cursorPosY), currentTime, frameTick, true, false);
                    }
                    int ii = particles[i] * 9;
                    switch ((int) segments[ii + 4]) {
                        case 0:
                            Animation.paintNamed(g, "torn2", "tornado.anm3", false, GameUtil.fixedToInt(segments[ii]),
                                    GameUtil.fixedToInt(segments[ii + 2]), currentTime, segments[ii + 6], true, false);
                            break;
                        case 1:
                            Animation.paintNamed(g, "torn2_crash", "tornado.anm3", false,
                                    GameUtil.fixedToInt(segments[ii]), GameUtil.fixedToInt(segments[ii + 2]),
                                    currentTime, segments[ii + 5], false, false);
                            break;
                        default:
                            break;
                    }
                }
                if (chosen == particles.length) {
                    Animation.paint(g, animFile, false, GameUtil.fixedToInt((long) cursorPosX),
                            GameUtil.fixedToInt((long) cursorPosY), currentTime, frameTick, true, false);
                }
                paintMessage(g, dst.height);
                break;
            default:
                break;
        }
    }

    private static final boolean updateState() {
        if (phase != 1) {
            return false;
        }
        switch (mode) {
            case 0:
                if (currentTime - angle2 >= 1000) {
                    handleEvent(1);
                }
                break;
            case 1:
                if (currentTime - angle2 >= bonusB) {
                    handleEvent(3);
                }
                break;
            case 2:
                interpolatePositions(objectData, beadGroup, centerButtonState, angle2, currentTime, bufferFill);
                if (currentTime - angle2 > bufferFill) {
                    System.arraycopy(beadGroup, 0, objectData, 0, objectData.length);
                    handleEvent(1);
                }
                break;
            case 3: {
                long stepStart = angle2 + centerY3 * hashSeed;
                if (GameUtil.roundFixed(currentTime - stepStart) > hashSeed) {
                    System.arraycopy(beadGroup, 0, objectData, 0, objectData.length);
                    for (int i = 0; i < beadGroup.length; i++) {
                        centerButtonState[i + i] = particles[beadGroup[i] << 1];
                        centerButtonState[i + i + 1] = particles[(beadGroup[i] << 1) + 1];
                    }
                    if (++centerY3 == 7) {
                        handleEvent(4);
                        break;
                    }
                    pickDistinctIndices(beadGroup, objectData);
                    lastTornadoStep = currentTime;
                    break;
                }
                interpolatePositions(objectData, beadGroup, centerButtonState, lastTornadoStep, currentTime,
                        hashSeed);
                break;
            }
            case 5:
                if (currentTime - angle2 > bonusA) {
                    if (isAnimating) {
                        int base = typewriterDelay
                                - clampPercent(count, objectData.length - 1, 3, 30, typewriterDelay);
                        int elapsed = GameUtil.mulRound(base, bitCount);
                        if (getRemainingTime() == 0) {
                            elapsed += randomPercent(currentTime, currentValue, bonusRange);
                        }
                        advanceTimer(elapsed);
                        showMessage(elapsed, centerX, centerY2);
                        if (getRemainingTime() == 0) {
                            handleEvent(1001);
                            break;
                        }
                        handleEvent(2);
                        break;
                    }
                    handleEvent(1002);
                }
                break;
            case 1001:
            case 1002:
                if (!updateOutro()) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    private static final void initCursorSpeed(int currentTimeMs, int chainStartMs) {
        int val = currentTimeMs - chainStartMs;
        val = GameUtil.divRound(val, 1500);
        int t = bitCount;
        boolean neg = t < 0;
        if (neg) {
            int newSpeed = 100 - val;
            bitCount = newSpeed;
            t = bitCount;
            if (t < 65) {
                bitCount = 65;
            }
        }
    }

    private static final void setStrelkaPosition(int idx) {
        int i = idx << 1;
        int rx = centerButtonState[i];
        sampleRate = rx;
        int ry = centerButtonState[i + 1];
        sampleSize = ry;
    }

    private static final void drawTurtles(Graphics g, Rect dst) {
        g.drawImage(background, centerX, centerY2, 3);
        if (phase == 1) {
            switch (mode) {
                case 0:
                case 2:
                case 3:
                case 4: {
                    // while the round starts the stones appear one by one
                    int limit = mode != 0 ? centerButtonState.length
                            : (currentTime - angle2) / (1000 / objectData.length) << 1;
                    for (int i = 0; i < limit; i += 2) {
                        Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                centerButtonState[i + 1], currentTime, angle2, true, false);
                    }
                    if (mode == 4) {
                        Animation.paintNamed(g, "strelka", "turtle.anm3", false, sampleRate, sampleSize, currentTime,
                                angle2, true, false);
                    }
                    break;
                }
                case 1: {
                    for (int i = 0; i < centerButtonState.length; i += 2) {
                        if (i >> 1 != turtleSlot) {
                            Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                    centerButtonState[i + 1], currentTime, angle2, true, false);
                        }
                    }
                    if (currentTime >= angle2 + bonusB - marginY) {
                        Animation.paintNamed(g, "kamen2", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                                centerButtonState[turtleSlot + turtleSlot + 1], currentTime, angle2 + bonusB - marginY,
                                false, false);
                        break;
                    }
                    Animation.paintNamed(g, "tur", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                            centerButtonState[turtleSlot + turtleSlot + 1], currentTime, angle2, false, false);
                    Animation.paintNamed(g, "kamen1", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                            centerButtonState[turtleSlot + turtleSlot + 1], currentTime, angle2, false, false);
                    break;
                }
                case 5: {
                    for (int i = 0; i < centerButtonState.length; i += 2) {
                        if (i >> 1 != cursorIndex2) {
                            Animation.paintNamed(g, "kamen", "turtle.anm3", false, centerButtonState[i],
                                    centerButtonState[i + 1], currentTime, angle2, true, false);
                        }
                    }
                    if (isAnimating) {
                        Animation.paintNamed(g, "tur", "turtle.anm3", false, centerButtonState[turtleSlot + turtleSlot],
                                centerButtonState[turtleSlot + turtleSlot + 1], currentTime, angle2, false, false);
                        Animation.paintNamed(g, "kamen1", "turtle.anm3", false,
                                centerButtonState[cursorIndex2 + cursorIndex2],
                                centerButtonState[cursorIndex2 + cursorIndex2 + 1], currentTime, angle2, false, false);
                        break;
                    }
                    if (currentTime < angle2 + bonusA - marginY) {
                        Animation.paintNamed(g, "kamen1", "turtle.anm3", false,
                                centerButtonState[cursorIndex2 + cursorIndex2],
                                centerButtonState[cursorIndex2 + cursorIndex2 + 1], currentTime, angle2, false, false);
                        break;
                    }
                    Animation.paintNamed(g, "kamen2", "turtle.anm3", false,
                            centerButtonState[cursorIndex2 + cursorIndex2],
                            centerButtonState[cursorIndex2 + cursorIndex2 + 1], currentTime, angle2 + bonusA - marginY,
                            false, false);
                    break;
                }
                default:
                    break;
            }
            paintMessage(g, dst.height);
        }
    }

    private static final void pickDistinctIndices(int[] target, int[] taken) {
        int n = 0;
        while (n < target.length) {
            while (true) {
                boolean duplicate = false;
                target[n] = GameUtil.randomInt(particles.length >> 1);
                for (int i = 0; i < n; i++) {
                    if (target[i] == target[n]) {
                        duplicate = true;
                        break;
                    }
                }
                // a slot must not keep the index it had before
                if (taken != null && !duplicate && target[n] == taken[n]) {
                    duplicate = true;
                }
                if (!duplicate) {
                    n++;
                    break;
                }
            }
        }
    }

    private static final void interpolatePositions(int[] srcIdx, int[] dstIdx, int[] outXY, long fromMs, long toMs,
            long totalMs) {
        long elapsed = GameUtil.roundFixed(toMs - fromMs);
        for (int i = 0; i < srcIdx.length; i++) {
            int playerId = i + i;
            long delta = GameUtil.toFixed(particles[dstIdx[i] << 1] - particles[srcIdx[i] << 1]);
            long speed = GameUtil.fixedDiv(delta, totalMs);
            outXY[playerId] = GameUtil.fixedToInt(GameUtil.toFixed(particles[srcIdx[i] << 1])
                    + GameUtil.fixedMul(speed, elapsed));
            // stop at the target instead of overshooting it
            if (speed < 0L && outXY[playerId] < particles[dstIdx[i] << 1]
                    || speed > 0L && outXY[playerId] > particles[dstIdx[i] << 1]) {
                outXY[playerId] = particles[dstIdx[i] << 1];
            }
            playerId++;
            long deltaY = GameUtil.toFixed(particles[(dstIdx[i] << 1) + 1] - particles[(srcIdx[i] << 1) + 1]);
            long speedY = GameUtil.fixedDiv(deltaY, totalMs);
            outXY[playerId] = GameUtil.fixedToInt(GameUtil.toFixed(particles[(srcIdx[i] << 1) + 1])
                    + GameUtil.fixedMul(speedY, elapsed));
            if (speedY < 0L && outXY[playerId] < particles[(dstIdx[i] << 1) + 1]
                    || speedY > 0L && outXY[playerId] > particles[(dstIdx[i] << 1) + 1]) {
                outXY[playerId] = particles[(dstIdx[i] << 1) + 1];
            }
        }
    }
}
