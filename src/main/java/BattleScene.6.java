import javax.microedition.lcdui.Image;

public final class BattleScene
{
    //========================================================
    private static int state;
    private static SpriteSheet spriteSheet;
    private static int currentTime;
    private static int currentValue;
    private static boolean stageDone;
    private static Scene scene;
    private static Image imgBkgScene;
    private static int elapsedTime;
    private static int stageStep;
    private static int levelIndex;
    private static int mode2;
    private static int stageScore;
    private static int queueSize;
    private static int popDuration;
    private static int stagePhase;
    private static int counter;
    private static int slowPeriod;
    private static int fastPeriod;
    private static int fastPeriodThird;
    private static int firstPick;
    private static int secondPick;
    private static int cellWidth;
    private static int cellHeight;
    private static int matchedCount;
    private static int cellSize;
    private static int[] objectData;
    private static int[] beadGroup;
    private static int[] centerButtonState;
    private static long deadlineMs;
    private static int gridCols;
    private static int gridRows;
    private static int area;
    private static byte successCount;
    private static byte direction;
    private static int pageCount;
    private static byte maxHits;
    private static int dataLength;
    private static int chunkCount;
    private static int balance;
    private static int maxSteps;
    private static long timeScale;
    private static Animation animFile;
    private static int jumpInterval;
    private static int bobSpeed;
    private static int bobAmplitude;
    private static int fireX;
    private static int cooldownLength;
    private static int frameCount;
    private static int extraLives;
    private static long cursorDriftX;
    private static long cursorDriftY;
    private static long cursorVelX;
    private static long cursorVelY;
    private static int barOffset2;
    private static boolean hasHover;
    private static int cursorPosX;
    private static int cursorPosY;
    private static long downTime;
    private static long musicEndMs;
    private static long[] segments;
    private static int rowCount;
    private static int ballX;
    private static int halfWidth;
    private static int ballY;
    private static int chosen;
    private static int[] particles;
    private static final int hashSeed = (int) GameUtil.roundFixed(428L);
    private static int blockStepRate;
    private static int bonusB;
    private static int bonusA;
    private static int checkValue;
    private static boolean canMove;
    private static byte ballState;
    private static int baseSpeed;
    private static int maxSpeed;
    private static int distance;
    private static byte codeByte;
    private static byte codeKind;
    private static byte[] codeBytes;
    private static byte[] order;
    private static byte[] cycle;
    private static byte cursorIndex3;
    private static byte cursorRow;
    private static byte lastDir;
    private static int anchorX3;
    private static int anchorY2;
    private static String[] animNames;
    private static int trackStart;
    private static byte trackDir;
    private static boolean easyTrack;
    private static int[][] chains;
    private static int[][] altGridTable;
    private static int gap;
    private static byte dirFlag;
    private static boolean canFinish;
    private static long roundDuration;
    private static int originPosX;
    private static int originPosY;

    //========================================================
//   STAGE CTORS
    //========================================================
    public static final void initStage (int stageType)
    {
        successCount = 0;
        counter = 0;
        mode2 = stageType;

        switch (state)
        {
            case 257:
            {
                rowCount = 0;
                switch (stageType)
                {
                    case 0:
                        rowCount = 5;
                    break;
                    default:
                        rowCount = 7;
                    break;
                }
                levelIndex = 13000;
                segments = new long[rowCount * 9];
                particles = new int[rowCount];

                ballX = 34;
                halfWidth = 34 >> 1;
                ballY = 28;

                loadTornadoImage (rowCount, segments);

                cursorPosX = originPosX = (int) GameUtil.toFixed(queueSize);
                cursorPosY = originPosY = (int) GameUtil.toFixed(popDuration);

                musicEndMs = 0L;
                downTime = 0L;

                for (int i = 0, k = 0; i < segments.length; i += 9, k++)
                {
                    particles[k] = k;

                    // retry until the position lies outside the band around the reference point
                    int posX;
                    do
                    {
                        posX = scene.getViewport().x + GameUtil.mathRand (scene.getViewport().width);
                        segments[i] = GameUtil.toFixed(posX);
                    }
                    while (posX > queueSize - ballX && posX < queueSize + ballX);

                    int posY;
                    do
                    {
                        posY = scene.getViewport().y + GameUtil.mathRand (scene.getViewport().height);
                        segments[i + 2] = GameUtil.toFixed (posY);
                    }
                    while (posY > popDuration - ballY && posY < popDuration + ballY);

                    chosen = findNearest (segments, particles, k, posY, popDuration);
                }
                return;
            }

            case 258:
            {
                int count = 0;

                switch (stageType)
                {
                    case 0:
                        count = 6;
                    break;
                    case 1:
                        count = 7;
                    break;
                    default:
                    break;
                }

                levelIndex = 16500;
                objectData = new int[count * 3];
                cursorDriftX = GameUtil.toFixed (queueSize);
                cursorDriftY = GameUtil.toFixed (popDuration);
                cursorVelY = 0L;
                cursorVelX = 0L;
                barOffset2 = -1;

                int a1[];
                GameUtil.fillAll (a1 = new int[objectData.length / 3], -1);

                for (int i=0; i < objectData.length; i+=3)
                {
                    objectData[i]=0;
                    objectData[i+1]= currentTime;

                    do objectData[i+2] = GameUtil.mathRand(particles.length >> 1);
                    while (GameUtil.contains(a1, objectData[i+2]));

                    GameUtil.replaceValue(a1, objectData[i+2], -1);
                }

                extraLives = objectData.length/3;

                hasHover = true;
                return;
            }

            case 259:
            {
                switch (stageType)
                {
                    case 0:
                        roundDuration = 7L;
                        levelIndex = 35000;
                    break;
                    default:
                        roundDuration = 10L;
                        levelIndex = 30000;
                    break;
                }
                roundDuration = GameUtil.fixedFromLong(roundDuration);
                break;
            }

            case 260:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 30000;
                        direction = -1;
                    break;
                    default:
                        levelIndex = 25000;
                        direction = 2;
                    break;
                }

                order = pickUniqueBytes((byte) 5);
                cycle = pickUniqueBytes((byte) 5);
                chains = new int[10][4];

                for (int i=0; i < 10; i++)
                {
                    chains[i][0] = i < 5 ? 0 : 4;
                    chains[i][1] = currentTime;
                    chains[i][2] = 1;
                    chains[i][3] = 0;
                }

                cursorIndex3 = 0;
                cursorRow = 0;
                anchorY2 = 0;
                anchorX3 = 0;
                successCount = 0;
                lastDir = -1;
                return;
            }

            case 261:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 10000;
                        maxSpeed = 1800;
                    break;
                    default:
                        levelIndex = 15000;
                        maxSpeed = 1500;
                    break;
                }
                distance = (randomPercent (levelIndex >> 1, 0, levelIndex) + 400) / (levelIndex / maxSpeed);
                setMode(0);
                return;
            }

            case 262:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 25000;
                        direction = -1;
                    break;
                    default:
                        levelIndex = 25000;
                        direction = 1;
                    break;
                }

                objectData = new int[30];
                beadGroup = new int[3];
                particles = new int[10];
                return;
            }

            case 263:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 30000;
                        codeByte = 5;
                        direction = 2;
                    break;
                    default:
                        levelIndex = 30000;
                        direction = 1;
                        codeByte = 5;
                    break;
                }

                codeBytes = new byte[codeByte];

                // fill with distinct random digits
                int rnd = GameUtil.mathRand (10);
                for (int i=0; i < codeBytes.length; i++)
                {
                    while (true)
                    {
                        boolean found = false;
                        for (int j=0; j < i; j++)
                        {
                            if (codeBytes[j] == rnd)
                            {
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                        {
                            codeBytes[i] = (byte) rnd;
                            break;
                        }
                        rnd = GameUtil.mathRand (10);
                    }
                }

                codeKind = 0;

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
                area = gridCols * gridRows;
                switch (stageType)
                {
                case 0:
                    area = GameUtil.mulRound(area, 15);
                    deadlineMs = GameUtil.mulRound(cellSize,230);
                    levelIndex = 35000;
                    break;
                default:
                    area = GameUtil.mulRound(area, 18);
                    deadlineMs = GameUtil.mulRound(cellSize,280);
                    levelIndex = 30000;
                    break;
                }

                deadlineMs = GameUtil.fixedFromLong(deadlineMs);
                return;
            }

            case 265:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 16000;
                        direction = 2;
                    break;
                    default:
                        levelIndex = 16000;
                        direction = 1;
                    break;
                }

                centerButtonState = new int[12];
                altGridTable = new int[2][12];
                return;
            }

            case 266:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 30000;
                        direction = -1;
                        pageCount = 2500;
                        maxHits = 8;
                    break;
                    default:
                        levelIndex = 30000;
                        direction = 1;
                        pageCount = 1500;
                        maxHits = 12;
                    break;
                }

                objectData = new int[8];

                Animation tmp = Animation.find ("demon_Tarani.anm3", animNames[14]);
                int xPos=Animation.getLabelValue(tmp, true, 0, "LOCATOR", true);
                int yPos= Animation.getLabelValue (tmp, false, 0, "LOCATOR", true);

                for (int i=0; i < 4; i++)
                {
                    objectData[i << 1] = Animation.getLabelValue(tmp, true, 0, animNames[i + 5], true)-xPos;
                    objectData[(i << 1) + 1] = Animation.getLabelValue(tmp, false, 0, animNames[i + 5], true)-yPos;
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
                    Animation tmp1 = Animation.find ("demon_Tarani.anm3", animNames[i]);
                    int xPos1=Animation.getLabelValue(tmp1, true, 0, "LOCATOR", true);
                    int yPos1= Animation.getLabelValue (tmp1, false, 0, "LOCATOR", true);
                    centerButtonState[i << 1] = Animation.getLabelValue(tmp1, true, 0, "FIRE", true)-xPos1;
                    centerButtonState[(i << 1) + 1] = Animation.getLabelValue(tmp1, false, 0, "FIRE", true)-yPos1;
                }
                return;
            }

            case 267:
            {
                frameCount = 0;
                switch (stageType)
                {
                    case 0:
                        frameCount = 3;
                    break;
                    default:
                        frameCount = 5;
                    break;
                }
                frameCount += 4;

                levelIndex = 23000;
                return;
            }

            case 268:
            {
                Rect prevV = scene.getViewport();

                switch (stageType)
                {
                    case 0:
                        levelIndex = 60000;
                        checkValue = 8;
                        baseSpeed = 2500;
                    break;
                    default:
                        levelIndex = 60000;
                        checkValue = 12;
                        baseSpeed = 1500;
                    break;
                }

                centerButtonState = new int[13];
                objectData = new int[13];
                beadGroup = new int[13];

                particles = new int[6];

                int a2 = prevV.width / 8;

                for (int i=0; i < 3; i++)
                {
                    particles[i] = prevV.x + a2 * (i + 1) - a2 / 3;
                    particles[particles.length-1-i] = prevV.x + prevV.width - a2 * (i + 1) + a2 / 3;
                }

                Animation tmp2 = Animation.find ("vboll_Tarani.anm3", animNames[3]);
                int xPos2=Animation.getLabelValue(tmp2, true, 0, "LOCATOR", true);
                int yPos2= Animation.getLabelValue (tmp2, false, 0, "LOCATOR", true);

                centerButtonState[12]=Animation.getLabelValue(tmp2, false, 0, "BALL", true)-yPos2;
                beadGroup [12]=Animation.getLabelValue(tmp2, true, 0, "BALL", true)-xPos2;


                Animation tmp3 = Animation.find ("vbol_men.anm3", animNames[9]);
                int xPos3=Animation.getLabelValue(tmp3, true, 0, "LOCATOR", true);
                int yPos3= Animation.getLabelValue (tmp3, false, 0, "LOCATOR", true);

                objectData[12]=Animation.getLabelValue(tmp3, false, 0, "BALL", true)-yPos3;
                beadGroup [5]=Math.abs(Animation.getLabelValue(tmp3, true, 0, "BALL", true)-xPos3);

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
                beadGroup [9] = particles[particles.length-1-GameUtil.mathRand(3)] - beadGroup[5];
                beadGroup [6] = currentTime;
                beadGroup [10] = baseSpeed;
                beadGroup [2] = 12;
                beadGroup [3] = currentTime;
                beadGroup [4] = 1;

                centerButtonState[1]=prevV.y+(prevV.height>>1)+(imgBkgScene.getHeight()>>1)-65;

                objectData[1] = centerButtonState[1];

                updateSliders();

                canMove = true;
                ballState = 14;
                return;
            }

            case 269:
            {
                switch (stageType)
                {
                    case 0:
                        cooldownLength = 1600;
                    break;
                    default:
                        cooldownLength = 1350;
                    break;
                }
                levelIndex = 15000;
                return;
            }

            case 270:
            {
                switch (stageType)
                {
                    case 0:
                        balance = 700;
                    break;
                    default:
                        balance = 550;
                    break;
                }
                levelIndex = 20750;

                maxSteps  = 20750 / GameUtil.fixedToMilli (GameUtil.fixedDiv (GameUtil.toFixed (chunkCount - dataLength), GameUtil.toFixed (GameUtil.mulRound (scene.getViewport().width, 23))));
                maxSteps  = 400 / maxSteps;
                return;
            }

            case 271:
            {
                Rect prevVp_=scene.getViewport();

                switch (stageType)
                {
                    case 0:
                        levelIndex = 45000;
                        canFinish = true;
                    break;
                    default:
                        levelIndex = 45000;
                        canFinish = false;
                    break;
                }

                centerButtonState = new int[12];
                objectData = new int[17];
                beadGroup = new int[12];

                centerButtonState[0] = 35;
                centerButtonState[1] = prevVp_.y+(prevVp_.height>>1)+(imgBkgScene.getHeight()>>1)-25;
                centerButtonState[2] = 0;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;

                beadGroup[2] = prevVp_.width << 2;
                beadGroup[3] = 0;

                setupStage();

                gap = prevVp_.width / 3;
                dirFlag = 1;

                int step = (objectData[0] - centerButtonState[0]) / 4;
                int a3 = centerButtonState[0] + step;

                chains = new int[3][12];
                altGridTable = new int[3][12];
                particles = new int[6];

                int j = 0;
                for (int i=0; i < chains.length; i++)
                {
                    altGridTable[i][0] = a3 - (step >> 1) + i * step;
                    particles[j++] = altGridTable[i][0];
                    altGridTable[i][11] = altGridTable[i][0];

                    altGridTable[i][1] = centerButtonState[1] - spriteSheet.frames[0].originX -
                        spriteSheet.frames[2].originX;

                    altGridTable[i][1] -= GameUtil.mathRand (spriteSheet.frames[0].originX / 4);

                    altGridTable[i][2] = 7;
                    altGridTable[i][3] = currentTime;
                    altGridTable[i][4] = 0;
                    altGridTable[i][5] = 0;

                    altGridTable[i][6] = currentTime - GameUtil.mathRand (1000);

                    if (altGridTable[i][6] < 0)
                        altGridTable[i][6] = 0;

                    altGridTable[i][10] = 1000;

                    altGridTable[i][7] = altGridTable[i][0] - 10;
                    altGridTable[i][9] = altGridTable[i][0] + 10;

                    altGridTable[i][8] = GameUtil.approach (currentTime, altGridTable[i][6],
                        altGridTable[i][7], altGridTable[i][9], altGridTable[i][10]);

                    altGridTable[i][0] = altGridTable[i][8];

                    chains[i][0] = a3 + i * step;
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
                int count_;

                switch (stageType)
                {
                case 0:
                    count_ = 4;
                    break;
                default:
                    count_ = 5;
                    break;
                }

                beadGroup = new int[(objectData = new int[count_]).length];
                centerButtonState = new int[objectData.length << 1];

                levelIndex = 31000;

                blockStepRate = 400 / (levelIndex / (hashSeed * 7 + bonusA + bonusB + 1500));
                return;
            }

            case 273:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 30000;
                        direction = -1;
                    break;
                    default:
                        levelIndex = 30000;
                        direction = 1;
                    break;
                }

                objectData = new int[30];
                beadGroup = new int[10];

                Rect prevVp=scene.getViewport();
                beadGroup[0] = prevVp.x + prevVp.width / 2;
                beadGroup[1] = beadGroup[0];
                beadGroup[2] = beadGroup[0];
                beadGroup[3] = prevVp.y+prevVp.height - spriteSheet.frames[3].originX-20;
                beadGroup[4] = currentValue;
                beadGroup[5] = 300;
                beadGroup[6] = 4;
                beadGroup[7] = currentValue;
                beadGroup[8] = 0;
                beadGroup[9] = 0;
                return;
            }

            case 274:
            {
                Rect prevVp1 = scene.getViewport();

                switch (stageType)
                {
                    case 0:
                        levelIndex = 60000;
                        easyTrack = true;
                    break;
                    default:
                        levelIndex = 60000;
                        easyTrack = false;
                    break;
                }

                centerButtonState = new int[12];
                objectData = new int[17];
                beadGroup = new int[12];

                centerButtonState[0] = 45;
                centerButtonState[1] = prevVp1.y+(prevVp1.height>>1)+(imgBkgScene.getHeight()>>1)-25;
                centerButtonState[2] = 0;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;

                beadGroup[2] = imgBkgScene.getWidth() << 1;
                beadGroup[3] = 0;

                placeTrack(centerButtonState[0], true);

                objectData[0] = beadGroup[2] - 30;
                objectData[1] = prevVp1.y + (prevVp1.height >> 1);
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

                trackStart = prevVp1.width >> 1;
                trackDir = 1;

                particles = new int[5];
                int spacing = (objectData[7] - trackStart) / 5;
                for (int i=0; i < particles.length; i++)
                {
                    particles[i] = trackStart + i * spacing;
                }
                return;
            }

            case 275:
            {
                int shift_x;
                int shift_y;

                switch (stageType)
                {
                    case 0:
                        jumpInterval = 1500;
                        shift_x = 20;
                        shift_y = 6;
                    break;
                    default:
                        jumpInterval = 1250;
                        shift_x = 25;
                        shift_y = 8;
                    break;
                }

                bobSpeed = (int) GameUtil.toFixed (GameUtil.mulRound (scene.getViewport().width, shift_x));
                bobAmplitude = (int) GameUtil.toFixed (GameUtil.mulRound (170, shift_y));

                objectData = new int[27];

                levelIndex = 63000;

                fireX = GameUtil.fixedToInt(GameUtil.fixedMul (timeScale, GameUtil.roundFixed((long)(levelIndex - 3000))));

                fireX = fireX/(Viewport.frameRate / 11);
                fireX = 500 / fireX;
                return;
            }

            case 276:
            {
                switch (stageType)
                {
                    case 0:
                        cooldownLength = 3000;
                        levelIndex = 30000;
                        return;
                    default:
                        cooldownLength = 2600;
                        levelIndex = 25000;
                        return;
                }
            }

            case 277:
            {
                switch (stageType)
                {
                    case 0:
                        levelIndex = 70000;
                        direction = -1;
                    break;
                    default:
                        levelIndex = 55000;
                        direction = -1;
                    break;
                }

                Rect prevVp2 = scene.getViewport();

                objectData = new int[16*11];

                int halfCell = (cellWidth = prevVp2.width / 4) >> 1;
                cellHeight = (prevVp2.height - 42) / 4;
                int top = 42 + (cellHeight >> 1);

                // 4x4 grid, 11 ints per cell
                for (int i=0; i < 4; i++)
                    for (int j=0; j < 4; j++)
                    {
                        int k = ((i<<2)+j) * 11;

                        objectData[k] = halfCell + j * cellWidth;
                        objectData[k+1] = top + i * cellHeight;
                        objectData[k+2] = 0;
                    }

                int rnd = GameUtil.mathRand(16);
                int cond = 2;

                for (int k=0; k < 16; k++)
                {
                    while (objectData[(rnd * 11)+3] != 0)
                        rnd = GameUtil.mathRand (16);

                    objectData[(rnd * 11)+3] = cond >> 1;

                    if (++cond > 11)
                        cond = 2;
                }

                (particles = new int[11])[0] = objectData[0];
                particles[1] = objectData[1];
                particles[2] = 0;
                particles[3] = -1;
                particles[9] = 350;
                particles[10] = 0;

                secondPick = -1;
                firstPick = -1;
                matchedCount = 0;
                return;
            }

            case 278:
            {
                switch (stageType)
                {
                    case 0:
                        slowPeriod = 2700;
                        fastPeriod = 2200;
                    break;
                    default:
                        slowPeriod = 3200;
                        fastPeriod = 1900;
                    break;
                }

                levelIndex = 75000;
                fastPeriodThird = fastPeriod / 3;
                maxSteps = (400 / (animFile.getDuration() / fastPeriod)) / 3;
                return;
            }

            default:
                break;
        }
    }

    //========================================================
    private static final int randomPercent (int min_time, int target_tiles_count, int min_length)
    {
        int percent = GameUtil.divRound (min_length - (min_time - target_tiles_count), min_length >> 1);

        if (percent>100)
            percent = 100;

        return GameUtil.mulRound (100, percent);
    }

    private static final int clampPercent (int limit, int base, int off_time, int step, int max_percent)
    {
        int offset = limit - off_time;

        if (offset < 0)
        {
            offset = 0;
        }

        int percent = GameUtil.divRound (offset, base);

        if (percent>100)
            percent = 100;

        return GameUtil.mulRound (max_percent, GameUtil.mulRound (step, percent));
    }
}
