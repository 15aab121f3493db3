import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static final int PHASE_START = 1;
    private static final int PHASE_END = 3;
    private static final int COMBO_FAST = 150;
    private static final int COMBO_HOLD = 50;
    private static final int COMBO_TIMEOUT = 1000;
    private static final int FX_QUANTUM = 11;
    private static final int ODDS_LIMIT = 100;
    private static final int ODDS_SLOW = 90;
    private static final int TIME_LIMIT = 0;

    private static GameCanvas scene;
    private static Image background;
    private static int phase;
    private static int state;
    private static int scrollX;
    private static int levelIndex;
    private static int mode;
    private static int currentTime;
    private static int targetX;
    private static int currentValue;
    private static int counter;
    private static long messageTime;

    private static SpriteSheet spriteSheet;
    private static int lastShownValue = Integer.MIN_VALUE;
    private static int messageX;
    private static int[] objectData;
    private static int fillLocatorX;

    private static byte dirFlag;

    // Gerl entity
    private static int[] centerButtonState; // [0]=x, [1]=y, [2]=animId, [3]=animStart, [4]=animLoop, [5]=animFinish

    private static int[] particles;

    private static int difficulty;
    private static long currentSample;
    private static long deltaTime;
    private static long baseTime;

    // Fill bar support
    private static int gerlX;
    private static int gerlY;
    private static long elapsedNanos;
    private static long dissolveTime;
    private static int bonusIndex;
    private static int bonusTotal;
    private static int centerY;
    private static int bonusValue;

    private static int dropCount;
    private static int chainIndex;

    private static int fillDeltaB;
    private static int fillDeltaC;

    private static int comboCount2;
    private static int comboIndex;

    private static int lastSpawnTime2;
    private static int bonusIndex2;

    private static int hitCount;

    // Time tracking
    private static long elapsedTime = 0L;
    private static int startTime;
    private static int rowCount;

    // Background scrolling
    private static int scrollX2;
    private static byte doorKind;
    private static boolean doneFlag;
    private static int doorLimit;
    private static boolean canFinish;
    private static int battleMode;
    private static boolean enabled;
    private static boolean finished;
    private static String[] animNames;
    private static int goalX;

    private static int[] beadGroup;

    private static int[][] chains;
    private static int[][] altGridTable;

    private static long currentFlag;
    private static int gap;
    private static boolean flag2;

    private static final byte[] pickUniqueBytes(byte slots) {
        byte[] values = new byte[5];
        byte count = 0;
        while (true) {
            if (count >= 5) break;
            byte value = (byte) GameUtil.randomInt(5);
            boolean dup = false;
            for (int j = 0; j < count; j++) {
                if (values[j] == value) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                values[count] = value;
                count++;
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
        scrollX2 = beadGroup[0] - (rect.width >> 1);
        if (scrollX2 < 0) scrollX2 = 0;
        if (scrollX2 > beadGroup[2] - rect.width) scrollX2 = beadGroup[2] - rect.width;
    }

    private static final void updateAttack2() {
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
    
    private static final void updateSprite() {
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
            doorKind = (byte) ((objectData[1] - minWY) / zoneH);
            if (doorKind > 2) doorKind = 2;
        }
        switch (objectData[2]) {
        case 1:
        case 3:
            if (objectData[14] == centerButtonState[1]) {
                if (canFinish) {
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
            if (objectData[5] == 1) phase = 3;
            break;
        }
    }

    private static final void releaseSlots() {
        for (int i = particles.length - 1; i > -1; i--) {
            if (objectData[0] > particles[i] || particles[i] == 0) {
                if (particles[i] != 0) break;
                continue;
            }
            particles[i] = 0;
            int divider = 400 / particles.length;
            int waitTime = divider - clampPercent(counter, 5, 2, 30, divider);
            advanceTimer(waitTime);
            showMessage(waitTime, objectData[0] - scrollX2, objectData[1]);
            counter = 0;
            if (i == 0) {
                objectData[3] = currentTime;
                doorLimit = randomPercent(currentTime, currentValue, levelIndex);
            }
        }
    }
    
    private static final void drawBackground2(Graphics g, Rect area) {
        int topY = area.y + (area.height >> 1);
        int bgW = background.getWidth();
        for (int i = 0; i < 2; i++) {
            int drawX = -scrollX2 + i * bgW;
            if(drawX >= area.x - bgW && drawX <= area.x + area.width)
                g.drawImage(background, drawX, topY, Graphics.VCENTER | Graphics.LEFT);
        }

        Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_Kornelia_mag_caste.anm3", false, centerButtonState[0] - scrollX2, centerButtonState[1], currentTime, -1, true, false);
        if (Animation.paintNamed(g, animNames[objectData[2]], "stregth.anm3", false, objectData[0] - scrollX2, objectData[1], currentTime, objectData[3], objectData[4] == 0, false)) {
            objectData[5] = 1;
        }

        switch(phase) {
            case PHASE_START: {
                paintMessage(g, area.height);
                break;
            }
        }
    }

    private static final void setScrollTargetFast(int worldX, boolean stop) {
        Rect rect = scene.getViewport();
        int speed = 2000;
        if (beadGroup[3] == 3) {
            speed = 300;
        } else if (beadGroup[3] == 0 || beadGroup[3] == 1 || phase == 3) {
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
        scrollX2 = beadGroup[0] - (rect.width >> 1);
        if (scrollX2 < 0) scrollX2 = 0;
        if (scrollX2 > beadGroup[2] - rect.width) scrollX2 = beadGroup[2] - rect.width;
    }

    private static final boolean updateStateMachine() {
        switch (phase) {
        case 1:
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
                dirFlag = (byte) ((objectData[1] - minWY) / zoneH);
                if (dirFlag > 2) dirFlag = 2;
            }
            switch (objectData[2]) {
                case 1:
                    if (!flag2 && objectData[14] == centerButtonState[1]) {
                        objectData[2] = 11;
                        objectData[3] = currentTime;
                        objectData[4] = 1;
                        objectData[5] = 0;
                        objectData[16] = 0;
                        phase = PHASE_END;
                    } else {
                        if (objectData[0] == gap) {
                            objectData[3] = currentTime;
                            phase = PHASE_END;
                            doneFlag = true;
                            doorLimit = randomPercent(currentTime, currentValue, levelIndex);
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
                boolean flag3 = false;
                int chain = 0;
                while (true) {
                    if (chain >= chains.length) {
                        // no collision: release the slots the object has passed
                        for (int slot = particles.length - 1; slot > -1; slot--) {
                            if (objectData[0] < particles[slot]) {
                                particles[slot] = 0;
                                int divider = 400 / particles.length;
                                int waitTime = divider - clampPercent(counter, 6, 3, 30, divider);
                                counter = 0;
                                advanceTimer(waitTime);
                                showMessage(waitTime, objectData[0] - scrollX2, objectData[1]);
                            } else if (particles[slot] != 0) {
                                break;
                            }
                        }
                        break;
                    } else {
                        Rect r = spriteSheet.frames[0];
                        if (objectData[0] > chains[chain][0] - (r.width >> 1) && objectData[0] < chains[chain][0] + (r.width >> 1) && objectData[1] > chains[chain][1] - r.height) {
                            flag3 = true;
                        }
                        if (!flag3) {
                            r = spriteSheet.frames[2];
                            if (objectData[0] > altGridTable[chain][0] - (r.width >> 1) && objectData[0] < altGridTable[chain][0] + (r.width >> 1) && objectData[1] < altGridTable[chain][1] + r.height) {
                                flag3 = true;
                            }
                        }
                        if (flag3) {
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
                    objectData[9] = gap;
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
            if (currentTime - currentValue > levelIndex && !canAdvance()) {
                phase = 3;
            }
            break;
        case 3:
            advanceTimer(doorLimit);
            return true;
        default:
            break;
        }
        return false;
    }

    private static void drawScene(Graphics g, Rect area) {
        int baseY = area.y + (area.height >> 1);
        int copyW = background.getWidth();

        for (int tileX = -scrollX2; tileX < area.x + area.width; tileX += copyW) {
            if (tileX >= area.x - copyW) {
                g.drawImage(background, tileX, baseY, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        Animation.paintNamed(g, animNames[2 + dirFlag], "steal.anm3", false, objectData[0] - scrollX2, centerButtonState[1], currentTime, -1, true, false);
        if (centerButtonState[2] < 12) {
            Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_HaiLin_mag_caste.anm3", false, centerButtonState[0] - scrollX2, centerButtonState[1], currentTime, -1, true, false);
        } else {
            if (Animation.paintNamed(g, animNames[centerButtonState[2]], "gerl_HaiLin_mag_stoi.anm3", false, centerButtonState[0] - scrollX2, centerButtonState[1], currentTime, centerButtonState[3], centerButtonState[4] == 0, false)) {
                centerButtonState[5] = 1;
            }
        }
        for (int i = 0; i < chains.length; i++) {
            Animation.paintNamed(g, animNames[chains[i][2]], "steal.anm3", false, chains[i][0] - scrollX2, chains[i][1], currentTime, -1, true, false);
            g.setColor(0x010101);
            g.drawLine(altGridTable[i][11] - scrollX2, 0, altGridTable[i][0] - scrollX2, altGridTable[i][1]);
            Animation.paintNamed(g, animNames[altGridTable[i][2]], "steal.anm3", false, altGridTable[i][0] - scrollX2, altGridTable[i][1], currentTime, -1, true, false);
        }
        if (Animation.paintNamed(g, animNames[objectData[2]], "steal.anm3", false, objectData[0] - scrollX2, objectData[1], currentTime, objectData[3], objectData[4] == 0, false)) {
            objectData[5] = 1;
        }

        switch(phase) {
            case PHASE_START: {
                paintMessage(g, area.height);
                break; }
        }
    }

    private static final void resetSample(boolean countTick) {
        currentSample = elapsedNanos;
        baseTime = GameUtil.roundFixed((long) currentTime);
        if (countTick) {
            counter++;
        }
    }

    private static final boolean updateMinigame() {
        switch (phase) {

        case PHASE_START:
            Rect view = scene.getViewport();
            int curRoundTime = (int) GameUtil.roundFixed((long) currentTime);
            if (deltaTime != 0L) {
                elapsedNanos = GameUtil.fixedMul(curRoundTime - baseTime, deltaTime);
                if ((elapsedNanos += currentSample) < 0L) {
                    deltaTime = elapsedNanos = 0L;
                } else {
                    if (elapsedNanos > GameUtil.toFixed(ODDS_SLOW)) {
                        elapsedNanos = GameUtil.toFixed(ODDS_SLOW);
                        deltaTime = 0L;
                    }
                }
            }

            if (comboIndex > 0 && currentTime - comboIndex > COMBO_TIMEOUT) {
                comboIndex = -1;
            }
            boolean spawnReady = mode == 1000 && currentTime - lastSpawnTime2 > COMBO_FAST;
            for (int index = 0; index < particles.length; index += FX_QUANTUM) {
                switch (particles[index + 8]) {
                case 0:
                    if (spawnReady) {
                        particles[index + 7] = 1 + GameUtil.randomInt(4);
                        particles[index + 8] = 1;
                        particles[index + 1] = particles[index] = 0;
                        particles[index + 4] = particles[index + 3] = 0;
                        particles[index + 9] = (int) GameUtil.roundFixed((long) currentTime);
                        particles[index + 10] = currentTime;
                        int velMag = GameUtil.randomize(difficulty, 2, 0);
                        int velMagFixed = (int) GameUtil.toFixed(velMag);
                        int angle = GameUtil.randomize(GameUtil.fixedToInt(elapsedNanos), 3, 0);
                        particles[index + 2] = (int) GameUtil.fixedMul((long) velMagFixed, (long) GameUtil.cos(angle));
                        particles[index + 5] = (int) GameUtil.fixedMul((long) velMagFixed, (long) GameUtil.sin(angle));
                        particles[index + 6] = particles[index + 5];
                        lastSpawnTime2 = currentTime;
                        spawnReady = false;
                    }
                    break;
                case 1:
                    int deltaRoundTime = curRoundTime - particles[index + 9];
                    particles[index] = particles[index + 1] + (int) GameUtil.fixedMul((long) deltaRoundTime, (long) particles[index + 2]);
                    if (particles[index] > GameUtil.toFixed(view.x + view.width)) {
                        particles[index + 8] = 0;
                        break;
                    }
                    int previousParticleY = bonusIndex - GameUtil.fixedToInt((long) particles[index + 3]);
                    particles[index + 3] = particles[index + 4] + (int) GameUtil.fixedMul((long) deltaRoundTime, (long) particles[index + 5]);
                    int particleY = bonusIndex - GameUtil.fixedToInt((long) particles[index + 3]);
                    if (particleY > view.y + view.height) {
                        particles[index + 8] = 0;
                        break;
                    }
                    int fixedPartX;
                    // a falling particle crossing the fill level inside the bar counts as a hit
                    if (particles[index + 5] < 0 && !canAdvance() && particleY > dropCount + 6 && previousParticleY < dropCount + 6
                            && (fixedPartX = fillLocatorX + GameUtil.fixedToInt((long) particles[index])) > fillDeltaC
                            && fixedPartX < fillDeltaC + spriteSheet.frames[1].width) {
                        int timeBonus = 0;
                        hitCount += 2;
                        if (hitCount >= ODDS_LIMIT) {
                            hitCount = ODDS_LIMIT;
                            timeBonus += randomPercent(currentTime, currentValue, levelIndex);
                        } else {
                            dropCount = chainIndex + GameUtil.mulRound(fillDeltaB - chainIndex, hitCount);
                        }
                        bonusValue = GameUtil.mulRound(spriteSheet.frames[11].height, hitCount);
                        if (comboIndex < 0 && hitCount > COMBO_HOLD) {
                            comboIndex = currentTime;
                            Animation.rewind("fill.anm3", "spray");
                        }
                        particles[index + 8] = 0;
                        int fullWaitTime = timeBonus + GameUtil.mulRound(400, 2);
                        int waitTime = fullWaitTime - clampPercent(counter, 1, 0, 25, fullWaitTime);
                        if (waitTime > 0) {
                            advanceTimer(waitTime);
                            if (!hasMessage()) {
                                showMessage(GameUtil.fixedToInt(elapsedTime) - comboCount2, bonusTotal, centerY);
                                comboCount2 = GameUtil.fixedToInt(elapsedTime);
                            } else if (canAdvance()) {
                                updateMessage(waitTime);
                            }
                        }
                        counter = 0;
                        break;
                    }
                    particles[index + 5] = particles[index + 6] + (int) GameUtil.fixedMul(deltaRoundTime, dissolveTime);
                    particles[index + 6] = particles[index + 5];
                    particles[index + 4] = particles[index + 3];
                    particles[index + 1] = particles[index];
                    particles[index + 9] = (int) GameUtil.roundFixed((long) currentTime);
                    break;
                default:
                    break;
                }
            }
            switch (mode) {
            case 1000:
                if (getRemainingTime() == TIME_LIMIT && !canAdvance()) {
                    handleEvent(1002);
                    return false;
                }
                if (canAdvance()) {
                    handleEvent(1001);
                }
                return false;
            case 1001:
                if (currentTime - startTime > rowCount) {
                    return true;
                }
                return false;
            case 1002:
                if (currentTime - startTime > rowCount) {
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

    private static final void drawGauge(Graphics g, Rect area, int fillRatio, int sprayAnim) {
        int clipY0 = gerlX + fillDeltaC;

        GameUtil.drawGlyph(g, spriteSheet, 1, false, clipY0, gerlY + dropCount);
        int barHeight = GameUtil.mulRound(spriteSheet.frames[1].height, 56);
        int clipHeight = GameUtil.mulRound(barHeight, fillRatio);
        int v4 = gerlY + dropCount + spriteSheet.frames[1].height - clipHeight;
        GameUtil.drawGlyphRegion(g, spriteSheet, 2, false, clipY0, gerlY + dropCount, gerlX + fillDeltaC, v4, spriteSheet.frames[1].width, clipHeight);
        if (sprayAnim > 0) {
            Animation.paintNamed(g, "spray", "fill.anm3", false, gerlX + fillDeltaC + (spriteSheet.frames[1].width >> 1), v4, currentTime, sprayAnim, true, false);
        }
        GameUtil.drawGlyph(g, spriteSheet, 10, false, clipY0, gerlY + dropCount);
        int y = gerlY + dropCount - spriteSheet.frames[3].height;
        for (int rightSideX = gerlX + fillDeltaC + spriteSheet.frames[1].width - spriteSheet.frames[3].width - 5; y > gerlY - spriteSheet.frames[3].height; y -= spriteSheet.frames[3].height) {
            GameUtil.drawGlyphRegion(g, spriteSheet, 3, false, gerlX + fillDeltaC + 5, y, gerlX + fillDeltaC, gerlY, spriteSheet.frames[1].width, dropCount);
            GameUtil.drawGlyphRegion(g, spriteSheet, 3, false, rightSideX, y, gerlX + fillDeltaC, gerlY, spriteSheet.frames[1].width, dropCount);
        }
        g.setClip(area.x, area.y, area.width, area.height);
    }

}
