public final class BattleScene {
    private static int miniGame;
    private static Layout layout;
    private static int currentTime;
    private static int stateStartTime;
    private static boolean enabled;
    private static Viewport viewport;
    private static int inputState;
    private static int gameState;
    private static int stateTimer;
    private static int timeLimit;
    private static int lastKeyPressed;
    private static int lastKeyReleased;
    private static int gridScoreX;
    private static int gridScoreY;
    private static int counter;
    private static int scoreBase = Integer.MIN_VALUE;
    private static int scoreX;
    private static int scoreY;
    private static boolean casting;
    private static int pendingDirection = -1;
    private static int pendingStep;
    private static int castStartTime;
    private static int firstPick;
    private static int secondPick;
    private static int cellWidth;
    private static int cellHeight;
    private static int[] objectData;
    private static int[] beadGroup;
    private static int[] extraData;
    private static boolean timerStarted;
    private static byte mistakes;
    private static byte penaltyMode;
    private static byte slideDirection;
    private static byte freeSlot;
    private static int targetCell;
    private static boolean solved;
    private static int cursorCell;
    private static byte turnDirection;
    private static int lockedValue;
    private static int rangeStart;
    private static int rangeEnd;
    private static int pushForce;
    private static int lastHitTime = -1;
    private static int hitWindow;
    private static long pushVelocity;
    private static long pushStartTime;
    private static long reboundVelocity;
    private static int hitPower;
    private static int castPoints;
    private static long scrollVelocity;
    private static int scrollStartTime = -1;
    private static int scrollStartPos;
    private static int scrollPos;
    private static int targetTile = -1;
    private static int eventTime;
    private static int lastTapTime;
    private static int tileCursor;
    private static int arrowDirection;
    private static int arrowIndex;
    private static boolean canMove;
    private static int moveStartTime;
    private static int moveStartX;
    private static int moveStartY;
    private static int moveCurrentX;
    private static int moveEndX;
    private static int moveCurrentY;
    private static int moveEndY;
    private static int moveSource;
    private static int moveTarget;
    private static int pairsLeft;
    private static long leftVelocity;
    private static long rightVelocity;
    private static int matchTime;
    private static int matchState;
    private static int matchIndex;
    private static boolean inputLocked;
    private static int posX;
    private static int posY;
    private static long velocityX;
    private static long velocityY;
    private static long startTimeX;
    private static long startTimeY;
    private static int[] cursorData;
    private static int correctChoice;
    private static int choiceIndex;
    private static boolean answeredCorrectly;
    private static int sortState;
    private static Animation currentAnim;
    private static int sortItem;
    private static int sortTime;
    private static byte targetSymbol;
    private static byte[] targetSymbols;
    private static byte[] symbols;
    private static byte[] sequence;
    private static byte[] options;
    private static byte sequencePos;
    private static byte optionCursor;
    private static byte hintIndex;
    private static int chainScoreX;
    private static int chainScoreY;
    private static int[][] chains;
    private static int[][] slots;
    private static long panDrift;
    private static long panVelocity;
    private static final long PAN_SPEED = GameUtil.toFixed(40);
    private static int originX;
    private static int originY;

    // Routes a key press and a key release (numeric keypad codes '0'..'8') to the active mini-game.
    private static void handleKey(int pressedKey, int releasedKey) {
        done: switch (miniGame) {
            case 257:
                switch (inputState) {
                    case 1:
                        if (lastKeyReleased != 52 && lastKeyReleased != 54) {
                            if (lastKeyReleased == 50 || lastKeyReleased == 56) {
                                velocityY = 0L;
                            }
                        } else {
                            velocityX = 0L;
                        }
                        if (lastKeyPressed != 52 && lastKeyPressed != 54) {
                            if (lastKeyPressed != 50 && lastKeyPressed != 56) {
                                break;
                            }
                            counter++;
                            originY = posY;
                            velocityY = GameUtil.toFixed(lastKeyPressed == 50 ? -65 : 65);
                            startTimeY = GameUtil.longToFixed((long) currentTime);
                            break;
                        }
                        counter++;
                        originX = posX;
                        velocityX = GameUtil.toFixed(lastKeyPressed == 52 ? -65 : 65);
                        startTimeX = GameUtil.longToFixed((long) currentTime);
                        break done;
                    default:
                        break;
                }
                return;
            case 258:
                switch (inputState) {
                    case 1:
                        if (!inputLocked && gameState == 1000) {
                            if (lastKeyReleased != 52 && lastKeyReleased != 54) {
                                if (lastKeyReleased == 50 || lastKeyReleased == 56) {
                                    rightVelocity = 0L;
                                }
                            } else {
                                leftVelocity = 0L;
                            }
                            switch (lastKeyPressed) {
                                case 50:
                                    rightVelocity = -GameUtil.toFixed(100);
                                    updateTimers(false, true);
                                    break;
                                case 52:
                                    leftVelocity = -GameUtil.toFixed(100);
                                    updateTimers(true, true);
                                    break;
                                case 53:
                                    if (matchState == 1) {
                                        pairsLeft--;
                                        matchState = 2;
                                        matchTime = currentTime;
                                        updateTimers(true, false);
                                        updateTimers(false, false);
                                        objectData[matchIndex] = 2;
                                        objectData[matchIndex + 1] = currentTime;
                                        int points = 400 / (objectData.length / 3);
                                        if (pairsLeft == 0) {
                                            points += randomPercent(currentTime, stateStartTime, timeLimit);
                                        }
                                        int earned;
                                        advanceTimer(earned = points - clampPercent(counter, 3, 8, 35, points));
                                        showMessage(earned, cursorData[objectData[matchIndex + 2] << 1], cursorData[(objectData[matchIndex + 2] << 1) + 1]);
                                        counter = 0;
                                        break;
                                    }
                                    counter++;
                                    return;
                                case 54:
                                    leftVelocity = GameUtil.toFixed(100);
                                    updateTimers(true, true);
                                    break;
                                case 56:
                                    rightVelocity = GameUtil.toFixed(100);
                                    updateTimers(false, true);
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
                switch (inputState) {
                    case 1:
                        if (lastKeyReleased == 50 || lastKeyReleased == 56) {
                            panVelocity = -panDrift;
                            setPanning(false);
                        }
                        if (lastKeyPressed == 50) {
                            panVelocity = PAN_SPEED;
                            setPanning(true);
                            return;
                        }
                        if (lastKeyPressed == 56) {
                            panVelocity = -PAN_SPEED;
                            setPanning(true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 260:
                {
                    int key = pressedKey;
                    switch (inputState) {
                        case 1:
                            switch (key) {
                                case 52:
                                    if (--optionCursor < 0) {
                                        optionCursor = (byte) (options.length - 1);
                                    }
                                    if (hintIndex > -1) {
                                        hintIndex = -2;
                                    }
                                    counter++;
                                    break;
                                case 53:
                                    if (chains[sequence[sequencePos]][0] == 1) {
                                        if (options[optionCursor] == sequence[sequencePos]) {
                                            chains[sequence[sequencePos]][0] = 2;
                                            chains[sequence[sequencePos]][1] = currentTime;
                                            chains[sequence[sequencePos]][2] = 1;
                                            chains[sequence[sequencePos]][3] = 0;
                                            chains[5 + optionCursor][0] = 5;
                                            chains[5 + optionCursor][1] = currentTime;
                                            chains[5 + optionCursor][2] = 1;
                                            chains[5 + optionCursor][3] = 0;
                                            sequencePos++;
                                            int bonus = 0;
                                            int earned = 80 - clampPercent(counter, 7, 4, 30, 80);
                                            counter = 0;
                                            advanceTimer(earned);
                                            showMessage(earned, chainScoreX, chainScoreY);
                                            if (sequencePos != 5) {
                                                chains[sequence[sequencePos]][0] = 1;
                                                chains[sequence[sequencePos]][1] = currentTime;
                                                chains[sequence[sequencePos]][2] = 1;
                                                chains[sequence[sequencePos]][3] = 0;
                                                return;
                                            }
                                            advanceTimer(randomPercent(currentTime, stateStartTime, timeLimit));
                                            break;
                                        }
                                        chains[sequence[sequencePos]][0] = 3;
                                        chains[sequence[sequencePos]][1] = currentTime;
                                        chains[sequence[sequencePos]][2] = 0;
                                        chains[sequence[sequencePos]][3] = 0;
                                        if (penaltyMode != -1) {
                                            mistakes++;
                                        }
                                        hintIndex = sequence[sequence[sequencePos]];
                                    }
                                    return;
                                case 54:
                                    if (++optionCursor == options.length) {
                                        optionCursor = 0;
                                    }
                                    if (hintIndex > -1) {
                                        hintIndex = -2;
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
                    switch (inputState) {
                        case 1:
                            if (sortState != 2 && sortState != 1) {
                                switch (key) {
                                    case 52:
                                        if (sortItem >= 0 && cursorData[sortItem + 5] == 0) {
                                            cursorData[sortItem + 5] = -1;
                                            initItem(cursorData, sortItem);
                                            sortTime = currentTime;
                                            Animation.play(currentAnim = Animation.find("sort.anm3", "blow_left"));
                                            break;
                                        }
                                        return;
                                    case 54:
                                        if (sortItem >= 0 && cursorData[sortItem + 5] == 0) {
                                            cursorData[sortItem + 5] = 1;
                                            initItem(cursorData, sortItem);
                                            sortTime = currentTime;
                                            Animation.play(currentAnim = Animation.find("sort.anm3", "blow_right"));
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
                    switch (inputState) {
                        case 1:
                            switch (key) {
                                case 52:
                                    turnDirection = -1;
                                    turn(true);
                                    break;
                                case 54:
                                    turnDirection = 1;
                                    turn(false);
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 52:
                                    if (turnDirection == -1) {
                                        turnDirection = 0;
                                        break done;
                                    }
                                    return;
                                case 54:
                                    if (turnDirection == 1) {
                                        turnDirection = 0;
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
                    switch (inputState) {
                        case 1:
                            if (cursorData[3] == 0) {
                                switch (key) {
                                    case 52:
                                        if (--cursorData[0] < 0) {
                                            cursorData[0] = 3;
                                            break done;
                                        }
                                        break;
                                    case 53:
                                        if (symbols[cursorData[0]] == targetSymbols[targetSymbol]) {
                                            cursorData[3] = 1;
                                            int earned;
                                            if ((earned = 400 / symbols.length - 400 * mistakes / 10) > 0) {
                                                advanceTimer(earned);
                                                showMessage(earned, cursorData[1], cursorData[2]);
                                            }
                                        } else {
                                            cursorData[3] = 2;
                                        }
                                        cursorData[4] = currentTime;
                                        break;
                                    case 54:
                                        if (++cursorData[0] == 4) {
                                            cursorData[0] = 0;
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
                    switch (inputState) {
                        case 1:
                            if (!timerStarted) {
                                switch (key) {
                                    case 50:
                                    case 52:
                                    case 53:
                                    case 54:
                                    case 56:
                                        objectData[5] = (int) GameUtil.longToFixed((long) currentTime);
                                        timerStarted = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (timerStarted) {
                                switch (key) {
                                    case 50:
                                        switch (objectData[0]) {
                                            case 21:
                                            case 23:
                                                break;
                                            default:
                                                if (assignTarget(objectData, objectData[1], 21)) {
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
                                                if (assignTarget(objectData, objectData[3], 24)) {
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
                                                if (assignTarget(objectData, objectData[3], 22)) {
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
                                                if (assignTarget(objectData, objectData[1], 23)) {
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
                    switch (inputState) {
                        case 1:
                            switch (key) {
                                case 52:
                                case 54:
                                    break done;
                                case 53:
                                    counter++;
                                    if (extraData[2] == 0) {
                                        extraData[2] = 4;
                                        extraData[3] = currentTime;
                                        extraData[4] = 1;
                                        extraData[5] = 0;
                                        lockedValue = extraData[0];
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
                    switch (inputState) {
                        case 1:
                            if (beadGroup[2] == 4) {
                                byte slot = -1;
                                for (int index = 0; index < 4; index++) {
                                    if (slots[index][11] == -1) {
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
                                            freeSlot = slot;
                                            break done;
                                        case 52:
                                            beadGroup[2] = 0;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            freeSlot = slot;
                                            break done;
                                        case 54:
                                            beadGroup[2] = 1;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            freeSlot = slot;
                                            break done;
                                        case 56:
                                            beadGroup[2] = 3;
                                            beadGroup[3] = currentTime;
                                            beadGroup[4] = 1;
                                            beadGroup[5] = 0;
                                            freeSlot = slot;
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
                    if (inputState == 1 && moveStartTime < 0) {
                        if (inputState == 1 && gameState == 1000) {
                            switch (key) {
                                case 48:
                                    if (moveStartTime < 0) {
                                        resetPuzzle(true);
                                        break done;
                                    }
                                    break;
                                case 50:
                                    if (moveStartTime < 0) {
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
                                        updateDirections();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 52:
                                    if (moveStartTime < 0) {
                                        int cell = beadGroup[arrowIndex];
                                        for (int index = arrowIndex; index >= 0; index--) {
                                            if (beadGroup[index] < cell) {
                                                arrowIndex = index;
                                                break;
                                            }
                                        }
                                        updateDirections();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 53:
                                    if (moveStartTime < 0 && canMove) {
                                        int index = arrowIndex;
                                        int direction = arrowDirection;
                                        int selected = index;
                                        moveTarget = moveSource = beadGroup[selected];
                                        moveStartTime = currentTime;
                                        int startX = toScreenCoord(moveSource, true);
                                        moveEndX = startX;
                                        moveCurrentX = startX;
                                        moveStartX = startX;
                                        int startY = toScreenCoord(moveSource, false);
                                        moveEndY = startY;
                                        moveCurrentY = startY;
                                        moveStartY = startY;
                                        switch (direction) {
                                            case 0:
                                                moveEndY = toScreenCoord(moveTarget += 4, false);
                                                break;
                                            case 1:
                                                moveEndX = toScreenCoord(--moveTarget, true);
                                                break;
                                            case 2:
                                                moveEndY = toScreenCoord(moveTarget -= 4, false);
                                                break;
                                            case 3:
                                                moveEndX = toScreenCoord(++moveTarget, true);
                                                break;
                                            default:
                                                break;
                                        }
                                        moveSource = selected;
                                        currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "2");
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 54:
                                    if (moveStartTime < 0) {
                                        int cell = beadGroup[arrowIndex];
                                        for (int index = arrowIndex; index < beadGroup.length; index++) {
                                            if (beadGroup[index] > cell) {
                                                arrowIndex = index;
                                                break;
                                            }
                                        }
                                        updateDirections();
                                        counter++;
                                        break done;
                                    }
                                    break;
                                case 56:
                                    if (moveStartTime < 0) {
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
                                        updateDirections();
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
                    switch (inputState) {
                        case 1:
                            if (extraData[2] == 0) {
                                switch (key) {
                                    case 52:
                                        if (--extraData[11] < 0) {
                                            extraData[11] = 0;
                                        } else {
                                            extraData[2] = 1;
                                            extraData[3] = currentTime;
                                            extraData[4] = 0;
                                            extraData[5] = 0;
                                            extraData[6] = currentTime;
                                            extraData[7] = extraData[8];
                                            extraData[9] = cursorData[extraData[11]];
                                        }
                                        counter++;
                                        break done;
                                    case 54:
                                        if (++extraData[11] == 3) {
                                            extraData[11] = 2;
                                        } else {
                                            extraData[2] = 2;
                                            extraData[3] = currentTime;
                                            extraData[4] = 0;
                                            extraData[5] = 0;
                                            extraData[6] = currentTime;
                                            extraData[7] = extraData[8];
                                            extraData[9] = cursorData[extraData[11]];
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
                    switch (inputState) {
                        case 1:
                            if (gameState == 1000 && !solved) {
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
                                            solved = true;
                                            eventTime = currentTime;
                                            int bonus = 0;
                                            int points;
                                            int earned;
                                            advanceTimer(earned = (points = 400 - clampPercent(counter, 8, 4, 35, 400)) + randomPercent(currentTime, stateStartTime, timeLimit));
                                            showMessage(earned, gridScoreX, gridScoreY);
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
                    switch (inputState) {
                        case 1:
                            if (gameState == 1000 && key == 53) {
                                pushVelocity = GameUtil.toFixed(pushForce);
                                pushStartTime = GameUtil.longToFixed((long) currentTime);
                                if (lastHitTime >= 0 && currentTime >= lastHitTime && reboundVelocity < 0L) {
                                    if ((hitPower = 100 - GameUtil.percentRatio(currentTime - lastHitTime, hitWindow << 1)) < 25) {
                                        hitPower = 25;
                                    }
                                    reboundVelocity = GameUtil.toFixed(GameUtil.percent(rangeEnd - rangeStart, 23));
                                    lastHitTime = currentTime;
                                    break done;
                                }
                                lastHitTime = -1;
                                reboundVelocity = GameUtil.toFixed(GameUtil.percent(rangeEnd - rangeStart, -8));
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
                    switch (inputState) {
                        case 1:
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
                                    if (objectData[11] == 1 && objectData[15] != extraData[1]) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = extraData[1];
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
                    if (inputState == 1) {
                        choice: switch (gameState) {
                            case 4:
                                switch (key) {
                                    case 52:
                                        if (--choiceIndex < 0) {
                                            choiceIndex = objectData.length - 1;
                                        }
                                        showChoice(choiceIndex);
                                        restartTimer(currentTime, stateTimer);
                                        counter++;
                                        break;
                                    case 53:
                                        counter = 0;
                                        answeredCorrectly = choiceIndex == correctChoice;
                                        restartTimer(currentTime, stateTimer);
                                        setState(5);
                                        break choice;
                                    case 54:
                                        if (++choiceIndex == objectData.length) {
                                            choiceIndex = 0;
                                        }
                                        showChoice(choiceIndex);
                                        restartTimer(currentTime, stateTimer);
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
                    switch (inputState) {
                        case 1:
                            switch (key) {
                                case 52:
                                    slideDirection = -1;
                                    slide(true);
                                    break;
                                case 54:
                                    slideDirection = 1;
                                    slide(false);
                                    break;
                                default:
                                    break;
                            }
                            switch (released) {
                                case 52:
                                    if (slideDirection == -1) {
                                        slideDirection = 0;
                                        break done;
                                    }
                                    return;
                                case 54:
                                    if (slideDirection == 1) {
                                        slideDirection = 0;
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
                    switch (inputState) {
                        case 1:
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
                                    if (objectData[11] == 1 && objectData[15] != extraData[1] && objectData[2] == 1) {
                                        objectData[12] = currentTime;
                                        objectData[13] = objectData[1];
                                        objectData[14] = objectData[1];
                                        objectData[15] = extraData[1];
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
                    if (inputState == 1 && gameState == 1000) {
                        switch (key) {
                            case 50:
                                scrollStartTime = currentTime;
                                scrollStartPos = scrollPos;
                                scrollVelocity = GameUtil.toFixed(-GameUtil.percent(viewport.getBounds().width, 25));
                                counter++;
                                break;
                            case 56:
                                scrollStartTime = currentTime;
                                scrollStartPos = scrollPos;
                                scrollVelocity = GameUtil.toFixed(GameUtil.percent(viewport.getBounds().width, 25));
                                counter++;
                                break;
                            default:
                                break;
                        }
                        switch (released) {
                            case 50:
                            case 56:
                                scrollStartTime = -1;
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
                    if (inputState == 1 && gameState == 1000 && currentTime >= stateStartTime + 2000) {
                        switch (key) {
                            case 50:
                                counter++;
                                if ((tileCursor -= 3) < 0) {
                                    tileCursor += objectData.length / 4;
                                    break done;
                                }
                                break;
                            case 52:
                                counter++;
                                if (--tileCursor < 0) {
                                    tileCursor = objectData.length / 4 - 1;
                                    break done;
                                }
                                break;
                            case 53:
                                {
                                    int[] data = objectData;
                                    int now = currentTime;
                                    int[] tiles = data;
                                    Animation.play(currentAnim = Animation.find("gerl_Tarani_mag_caste.anm3", "3"));
                                    lastTapTime = now;
                                    if (targetTile >= 0 && eventTime <= now && targetTile != tileCursor) {
                                        counter++;
                                    }
                                    int tileBase = tileCursor << 2;
                                    tiles[tileBase + 3] = now;
                                    if (++tiles[tileBase + 2] > 4) {
                                        tiles[tileBase + 2] = 4;
                                        if (targetTile == tileCursor && eventTime <= now) {
                                            eventTime = -1;
                                            int row = targetTile / 3;
                                            int rowCount = tiles.length / 3 / 4;
                                            // Pick a new target in the first row that still has unfinished tiles.
                                            while (row < rowCount) {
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
                                                    targetTile = row * 3 + GameUtil.randomInt(3);
                                                } while (tiles[(targetTile << 2) + 2] == 4);
                                                eventTime = now;
                                                break;
                                            }
                                            int points;
                                            int earned;
                                            advanceTimer(earned = (points = 400 / (tiles.length / 4)) - clampPercent(counter, 4, 2, 35, points));
                                            counter = 0;
                                            showMessage(earned, objectData[tileCursor << 2], objectData[(tileCursor << 2) + 1]);
                                            if (eventTime < 0) {
                                                setState(1001);
                                            }
                                        }
                                    }
                                    break done;
                                }
                            case 54:
                                counter++;
                                if (++tileCursor == objectData.length / 4) {
                                    tileCursor = 0;
                                    break done;
                                }
                                break;
                            case 56:
                                counter++;
                                if ((tileCursor += 3) >= objectData.length / 4) {
                                    tileCursor -= objectData.length / 4;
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
                    switch (inputState) {
                        case 1:
                            if (cursorData[2] == 0) {
                                switch (key) {
                                    case 50:
                                        if (cursorData[1] > objectData[1]) {
                                            cursorData[5] = currentTime;
                                            cursorData[6] = cursorData[1];
                                            cursorData[7] = cursorData[1];
                                            cursorData[8] = cursorData[1] - cellHeight;
                                            cursorData[9] = 350;
                                            int[] cursor = cursorData;
                                            cursorData[4] = 2;
                                            cursor[3] = 2;
                                            cursorData[2] = 1;
                                            cursorData[10] -= 4;
                                        }
                                        break;
                                    case 52:
                                        if (cursorData[0] > objectData[0]) {
                                            cursorData[5] = currentTime;
                                            cursorData[6] = cursorData[0];
                                            cursorData[7] = cursorData[0];
                                            cursorData[8] = cursorData[0] - cellWidth;
                                            cursorData[9] = 350;
                                            int[] cursor = cursorData;
                                            cursorData[4] = 0;
                                            cursor[3] = 0;
                                            cursorData[2] = 1;
                                            cursorData[10]--;
                                        }
                                        break;
                                    case 53:
                                        {
                                            int cardBase = cursorData[10] * 11;
                                            if (firstPick != -1 && secondPick != -1 || objectData[cardBase + 2] != 0) {
                                                break;
                                            }
                                            objectData[cardBase + 2] = 1;
                                            objectData[cardBase + 5] = currentTime;
                                            objectData[cardBase + 6] = layout.rects[6].width;
                                            objectData[cardBase + 8] = 2;
                                            objectData[cardBase + 7] = objectData[cardBase + 6];
                                            objectData[cardBase + 9] = 250;
                                            if (firstPick == -1) {
                                                firstPick = cursorData[10];
                                                break;
                                            }
                                            if (cursorData[10] != firstPick) {
                                                secondPick = cursorData[10];
                                            }
                                            break;
                                        }
                                    case 54:
                                        {
                                            int cardBase = 0;
                                            if (cursorData[0] < objectData[165]) {
                                                cursorData[5] = currentTime;
                                                cursorData[6] = cursorData[0];
                                                cursorData[7] = cursorData[0];
                                                cursorData[8] = cursorData[0] + cellWidth;
                                                cursorData[9] = 350;
                                                int[] cursor = cursorData;
                                                cursorData[4] = 1;
                                                cursor[3] = 1;
                                                cursorData[2] = 1;
                                                cursorData[10]++;
                                            }
                                            break;
                                        }
                                    case 56:
                                        {
                                            int cardBase = 0;
                                            if (cursorData[1] < objectData[166]) {
                                                cursorData[5] = currentTime;
                                                cursorData[6] = cursorData[1];
                                                cursorData[7] = cursorData[1];
                                                cursorData[8] = cursorData[1] + cellHeight;
                                                cursorData[9] = 350;
                                                int[] cursor = cursorData;
                                                cursorData[4] = 3;
                                                cursor[3] = 3;
                                                cursorData[2] = 1;
                                                cursorData[10] += 4;
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            switch (released) {
                                case 50:
                                    if (cursorData[4] == 2) {
                                        cursorData[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 52:
                                    if (cursorData[4] == 0) {
                                        cursorData[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 54:
                                    if (cursorData[4] == 1) {
                                        cursorData[4] = -1;
                                        break done;
                                    }
                                    break;
                                case 56:
                                    if (cursorData[4] == 3) {
                                        cursorData[4] = -1;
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
                    if (inputState == 1 && gameState == 1000) {
                        switch (key) {
                            case 50:
                                counter++;
                                if (pendingDirection != 1) {
                                    pendingDirection = -1;
                                    pendingStep = -1;
                                }
                                if (pendingDirection == 1 && !casting) {
                                    break;
                                }
                                break done;
                            case 52:
                                counter++;
                                if (pendingDirection != 3) {
                                    pendingDirection = -1;
                                    pendingStep = -1;
                                }
                                if (pendingDirection == 3 && !casting) {
                                    break;
                                }
                                break done;
                            case 54:
                                counter++;
                                if (pendingDirection != 0) {
                                    pendingDirection = -1;
                                    pendingStep = -1;
                                }
                                if (pendingDirection == 0 && !casting) {
                                    break;
                                }
                                break done;
                            case 56:
                                counter++;
                                if (pendingDirection != 2) {
                                    pendingDirection = -1;
                                    pendingStep = -1;
                                }
                                if (pendingDirection == 2 && !casting) {
                                    break;
                                }
                                break done;
                            default:
                                break done;
                        }
                        casting = true;
                        castStartTime = currentTime;
                        Animation.play(currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "2"));
                        int earned;
                        advanceTimer(earned = castPoints - clampPercent(counter, 3, 3, 40, castPoints));
                        showOrUpdateMessage(scoreBase + earned, scoreX, scoreY);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }
}
