import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static int levelsScene;
    private static SpriteSheet spriteSheet;
    private static int currentTime;
    private static int passedTime;
    private static boolean loadFinished;
    private static GameCanvas scene;
    private static Image background;
    private static int sceneProgress;
    private static int frameIndex;
    private static int spareCounter;
    private static int stateTimer;
    private static int spareValue;
    private static int centerX;
    private static int centerY;
    private static int poseDuration;
    private static int idleDuration;
    private static boolean scenesStorage;
    private static int remainFrame;
    private static int plantTargetX;
    private static int plantTargetY;
    private static int leafWidth;
    private static int halfLeafWidth;
    private static int leafHeight;
    private static int halfLeafHeight;
    private static int backgroundX;
    private static int backgroundY;
    private static int growCount;
    private static int growTimer;
    private static int beadSize;
    private static int beadSizeFixed;
    private static int halfBeadSize;
    private static int halfEffectSize;
    private static int[] garbagePoints;
    private static int beadColumns;
    private static int beadRows;
    private static int beadAnimLength;
    private static int effectAnimLength;
    private static int effectStep;
    private static long beadAngleStep;
    private static Object[] passEntry;
    private static int passValue;
    private static int mapStartY;
    private static int crownX;
    private static int crownY;
    private static int fireX;
    private static int fireY;
    private static int crownFireX;
    private static int crownFireY;
    private static int castleX;
    private static int castleY;
    private static int crownFrameWidth;
    private static int crownPartWidth;
    private static int beamLength;
    private static Image crownImage;
    private static Image crownGlowImage;
    private static long diveStep;
    private static long diveMaxStep;
    private static int bonusSpeed;
    private static int bonusDrift;
    private static Animation plantAnimation;
    private static int bonusCrashLength;
    private static int wallCastLength;
    private static int portalTileSize;
    private static int gridLeft;
    private static int gridTop;
    private static Animation idleAnimation;
    private static int tornadoCrashLength;
    private static int[] points;
    private static int stoneDelay;
    private static int longStoneDelay;
    private static int shortStoneDelay;
    private static int firstStoneLength;
    private static int secondStoneLength;
    private static Animation heroPoseAnimation;
    private static int sortX;
    private static int sortY;
    private static int sortBlackY;
    private static int sortWaitY;
    private static int blowLength;
    private static String[] medalColors;
    private static String[] medalFrames;
    private static String[] frameNames;
    private static int[][] runObjects;
    private static long fillSpeed;
    private static int fillWidth;
    private static int heroX;
    private static int heroY;
    private static int heroBaseX;
    private static int heroBaseY;
    private static int castleLeft;
    private static int castleTop;
    private static int fillLevel;
    private static int fillLimit;
    private static int fillColumn;
    private static int fillStartLevel;

    // Loads the resources of the current mini-game piece by piece; loadStep is the loading progress.
    public static final void loadScene(GameCanvas canvas, int loadStep) {
        if (!scenesStorage) {
            Animation.load("interface.anm3");
            remainFrame = Animation.find("interface.anm3", "1").getLength();
            scene = canvas;
            centerX = canvas.getViewport().x + (canvas.getViewport().width >> 1);
            centerY = canvas.getViewport().y + (canvas.getViewport().height >> 1);
            stateTimer = 0;
            frameIndex = 0;
            passedTime = 0;
            currentTime = 0;
            sceneProgress = 0;
            setPhase(0);
            scenesStorage = true;
        }
        switch (levelsScene) {
            case 257:
                switch (loadStep) {
                    case 20:
                        GameUtil.loadFontFile("tornadoGFX.obj");
                        break;
                    case 45:
                        Animation.load("tornado.anm3");
                        tornadoCrashLength = Animation.find("tornado.anm3", "torn2_crash").getLength();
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
                            Hashtable geometry = GameUtil.getBundle("1");
                            Enumeration keys = geometry.keys();
                            points = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("item") && key.length() > "item".length()) {
                                    String number = key.substring("item".length());
                                    try {
                                        int index = Integer.parseInt(number);
                                        if (index >= points.length >> 1) {
                                            int[] grown = new int[(index << 1) + 2];
                                            System.arraycopy(points, 0, grown, 0, points.length);
                                            points = grown;
                                        }
                                        int[] coords = (int[]) geometry.get(key);
                                        points[index << 1] = coords[1];
                                        points[(index << 1) + 1] = coords[2];
                                    } catch (Exception ignored) {}
                                }
                            }
                            heroBaseX = GameUtil.mulRound(scene.getViewport().width, 92);
                            heroBaseY = GameUtil.mulRound(scene.getViewport().height, 95);
                            break;
                        }
                    case 75:
                        Animation.load("gerl_Kornelia_obich_stoi.anm3");
                        idleAnimation = Animation.find("gerl_Kornelia_obich_stoi.anm3", "1");
                        idleDuration = 2000;
                        poseDuration = 2000;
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
                            spriteSheet = GameUtil.loadSpriteSheet("fillGFX.obj", "fillPNG.png");
                            fillWidth = GameUtil.mulRound(viewport.width, 125);
                            fillSpeed = -GameUtil.toFixed(GameUtil.mulRound(viewport.height, 90));
                            fillColumn = GameUtil.mulRound(70, viewport.width);
                            fillStartLevel = fillLevel = GameUtil.mulRound(viewport.height, 50);
                            fillLimit = GameUtil.mulRound(viewport.height, 65);
                            break;
                        case 60:
                            background = GameUtil.loadImage("backCastle.jpg");
                            break;
                        case 75:
                            {
                                Animation.load("gerl_Irma_mag_caste.anm3");
                                castleLeft = canvas.getViewport().width - background.getWidth() >> 1;
                                castleTop = canvas.getViewport().height - background.getHeight() >> 1;
                                Animation cast = Animation.find("gerl_Irma_mag_caste.anm3", "2");
                                heroBaseX = heroX = castleLeft + GameUtil.mulRound(background.getWidth(), 15);
                                heroX = heroX - Animation.getLabelValue(cast, true, 0, "LOCATOR", true)
                                        + Animation.getLabelValue(cast, true, 0, "xan", true);
                                heroBaseY = heroY = castleTop + GameUtil.mulRound(background.getHeight(), 90);
                                heroY = heroY - Animation.getLabelValue(cast, false, 0, "LOCATOR", true)
                                        + Animation.getLabelValue(cast, false, 0, "xan", true);
                                break;
                            }
                        case 85:
                            Animation.load("gerl_Irma_mag_stoi.anm3");
                            poseDuration = Animation.find("gerl_Irma_mag_stoi.anm3", "3").getLength();
                            idleDuration = Animation.find("gerl_Irma_mag_stoi.anm3", "2").getLength();
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 260:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadFontFile("medal_gfx.obj");
                        medalColors = new String[]{"rozovii", "sinii", "krasnii", "zelenii", "golyboi"};
                        medalFrames = new String[]{"2", "1", "3", "5", "4"};
                        break;
                    case 40:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("medal_gfx.obj", "medal_narezka.png"));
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
                        points = new int[9];
                        break;
                    case 60:
                        Animation.load("gerl_HaiLin_obich_stoi.anm3");
                        break;
                    case 80:
                        {
                            sortX = centerX;
                            sortY = GameUtil.mulRound(background.getHeight(), 82);
                            Animation girl = Animation.find("sort.anm3", "gerl");
                            int locatorY = Animation.getLabelValue(girl, false, 0, "LOCATOR", true);
                            sortBlackY = Animation.getLabelValue(girl, false, 0, "LOCATOR_black", true) + sortY - locatorY;
                            sortWaitY = Animation.getLabelValue(girl, false, 0, "LOCATOR_wait", true) + sortY - locatorY;
                            blowLength = Animation.find("sort.anm3", "blow_left").getLength();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 262:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadFontFile("lunchgfx.obj");
                        break;
                    case 40:
                        frameNames = new String[]{"2", "3", "4", "1", "cook", "5", "gut", "gud1", "bed", "bed1"};
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("lunchgfx.obj", "lunch.png"));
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
                        GameUtil.loadFontFile("math_gfx.obj");
                        frameNames = new String[]{"videlenie", "aktiv", "pass", "1", "2", "3", "6", "4", "5"};
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("math_gfx.obj", "math_narezka.png"));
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
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("braceletGFX.obj", "braceletPNG.png"));
                        break;
                    case 50:
                        Animation.load("bracelet.anm3");
                        break;
                    case 70:
                        background = GameUtil.loadImage("backVboll.jpg");
                        break;
                    case 85:
                        {
                            beadSizeFixed = (int) GameUtil.toFixed(beadSize = spriteSheet.frames[1].width);
                            halfBeadSize = beadSize >> 1;
                            halfEffectSize = spriteSheet.frames[21].width >> 1;
                            Rect viewport = canvas.getViewport();
                            beadColumns = viewport.width / beadSize;
                            // the top 48 pixels are kept free of beads
                            beadRows = (viewport.height - 48) / beadSize;
                            gridLeft = viewport.x + (viewport.width - beadColumns * beadSize >> 1);
                            gridTop = viewport.y + 48 + (viewport.height - 48 - beadRows * beadSize >> 1);
                            beadAnimLength = Animation.find("bracelet.anm3", "bead1").getLength();
                            effectAnimLength = Animation.find("bracelet.anm3", "effect1").getLength();
                            beadAngleStep = GameUtil.divFixed(GameUtil.toFixed(12 * beadSize), GameUtil.fromThousandths(6280L));
                            effectStep = (1500 - effectAnimLength) / 12;
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 265:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadFontFile("runGFX.obj");
                        frameNames = new String[]{"1", "2", "3", "4", "5", "6", "bonus", "bonus2", "m1", "atak", "m2",
                                "atak2", "smoke", "3"};
                        break;
                    case 50:
                        try {
                            TileMap.load("runMAP.dmp2");
                            TileMap.setTime(currentTime);
                            Rect viewport = scene.getViewport();
                            TileMap.setViewSize(canvas.getViewport().width, canvas.getViewport().height);
                            TileMap.setPosition(0, viewport.height - TileMap.height >> 1);
                            mapStartY = TileMap.positionY;
                        } catch (Exception ignored) {}
                        GameUtil.loadPassFile("run.pass");
                        passValue = (Integer) (passEntry = GameUtil.getImageData("1"))[3];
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
                            Hashtable geometry = GameUtil.getBundle("1");
                            int count = 0;
                            Enumeration keys = geometry.keys();
                            while (keys.hasMoreElements()) {
                                count++;
                                keys.nextElement();
                            }
                            runObjects = new int[count][7];
                            int objectIndex = 0;
                            Enumeration names = geometry.keys();
                            while (names.hasMoreElements()) {
                                String key = (String) names.nextElement();
                                // the key is a list of numbers separated by '_'
                                byte partCount = 1;
                                char[] chars = key.toCharArray();
                                for (int n = 0; n < chars.length; n++) {
                                    if (chars[n] == '_') {
                                        partCount++;
                                    }
                                }
                                int[] parts = new int[partCount];
                                byte digit = 1;
                                for (int n = chars.length - 1; n > -1; n--) {
                                    if (chars[n] != '_') {
                                        parts[partCount - 1] += (chars[n] - 48) * digit;
                                        digit *= 10;
                                    } else {
                                        digit = 1;
                                        partCount--;
                                    }
                                }
                                int[] coords = (int[]) geometry.get(key);
                                switch (parts[0]) {
                                    case 3:
                                        runObjects[objectIndex][0] = scaleCoordinate(coords[1]);
                                        runObjects[objectIndex][1] = scaleCoordinate(coords[2]);
                                        runObjects[objectIndex][2] = 6;
                                        runObjects[objectIndex][3] = currentTime;
                                        runObjects[objectIndex][4] = 0;
                                        runObjects[objectIndex][5] = 0;
                                        objectIndex++;
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                            GameUtil.releaseGeometry();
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
                        frameNames = new String[]{"4", "2", "5", "3", "1", "10", "11", "9", "8", "6", "6", "27", "7", "12",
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
                        spriteSheet = GameUtil.loadSpriteSheet("portal_gfx.obj", "portal_narezka.png");
                        break;
                    case 65:
                        GameUtil.prepareSpriteSheet(spriteSheet);
                        portalTileSize = spriteSheet.frames[1].width;
                        // the portal grid is four tiles wide and high, centred in the viewport
                        gridLeft = (canvas.getViewport().width - (portalTileSize << 2) >> 1) + canvas.getViewport().x;
                        gridTop = (canvas.getViewport().height - (portalTileSize << 2) >> 1) + canvas.getViewport().y;
                        break;
                    case 75:
                        Animation.load("gerl_Kornelia_mag_caste.anm3");
                        heroBaseX = canvas.getViewport().x + GameUtil.mulRound(canvas.getViewport().width, 80);
                        heroBaseY = canvas.getViewport().y + GameUtil.mulRound(canvas.getViewport().height, 92);
                        break;
                    case 85:
                        Animation.load("gerl_Kornelia_mag_stoi.anm3");
                        poseDuration = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3").getLength();
                        idleDuration = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2").getLength();
                        break;
                    default:
                        break;
                }
                break;
            case 268:
                switch (loadStep) {
                    case 30:
                        frameNames = new String[]{"6", "4", "3", "2", "1", "5", "6", "4", "3", "2", "1", "5", "7", "9", "9",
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
                            Hashtable geometry = GameUtil.getBundle("1");
                            Enumeration keys = geometry.keys();
                            points = new int[18];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("den") && key.length() > "den".length()) {
                                    int index = Integer.parseInt(key.substring("den".length(), key.length()));
                                    int[] coords = (int[]) geometry.get(key);
                                    points[index << 1] = coords[1];
                                    points[(index << 1) + 1] = coords[2];
                                }
                            }
                            GameUtil.releaseGeometry();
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
                            heroBaseX = viewport.x + GameUtil.mulRound(viewport.width, 8);
                            heroBaseY = viewport.y + GameUtil.mulRound(viewport.height, 90);
                            crownX = viewport.x + GameUtil.mulRound(viewport.width, 82);
                            crownY = viewport.y + GameUtil.mulRound(viewport.height, 90);
                            Animation cast = Animation.find("gerl_Vill_mag_caste.anm3", "2");
                            fireX = -Animation.getLabelValue(cast, true, 0, "LOCATOR", true)
                                    + (heroBaseX + Animation.getLabelValue(cast, true, 0, "FIRE", true));
                            fireY = -Animation.getLabelValue(cast, false, 0, "LOCATOR", true)
                                    + (heroBaseY + Animation.getLabelValue(cast, false, 0, "FIRE", true));
                            castleX = (viewport.width - background.getWidth() >> 1) + viewport.x;
                            castleY = viewport.y + (viewport.height - background.getHeight());
                            break;
                        }
                    case 50:
                        Animation.load("gerl_Vill_mag_stoi.anm3");
                        poseDuration = Animation.find("gerl_Vill_mag_stoi.anm3", "3").getLength();
                        idleDuration = Animation.find("gerl_Vill_mag_stoi.anm3", "2").getLength();
                        break;
                    case 65:
                        {
                            Animation.load("crown.anm3");
                            Animation crown = Animation.find("crown.anm3", "fobos");
                            crownFireX = -Animation.getLabelValue(crown, true, 0, "LOCATOR", true)
                                    + (crownX + Animation.getLabelValue(crown, true, 0, "FIRE", true));
                            crownFireY = -Animation.getLabelValue(crown, false, 0, "LOCATOR", true)
                                    + (crownY + Animation.getLabelValue(crown, false, 0, "FIRE", true));
                            break;
                        }
                    case 80:
                        crownFrameWidth = (spriteSheet = GameUtil.loadSpriteSheet("crownGFX.obj", "crownPNG.png")).frames[1].width;
                        crownPartWidth = spriteSheet.frames[4].width;
                        beamLength = crownFireX - fireX - (crownPartWidth << 1);
                        GameUtil.prepareSpriteSheet(spriteSheet);
                        crownImage = renderFrameImage(0, 3);
                        crownGlowImage = renderFrameImage(0, 6);
                        break;
                    default:
                        break;
                }
                break;
            case 271:
                switch (loadStep) {
                    case 30:
                        GameUtil.loadFontFile("stealGFX.obj");
                        frameNames = new String[]{"2", "crown_normal", "shadow_1", "shadow_2", "shadow_3", "man_active",
                                "man_active", "spider_normal", "spider_active", "crown_crash1", "crown_crash1",
                                "crown_fall", "3", "4", "2"};
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("stealGFX.obj", "stealPNG.png"));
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
                            Hashtable geometry = GameUtil.getBundle("1");
                            Enumeration keys = geometry.keys();
                            points = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("stone_") && key.length() > "stone_".length()) {
                                    int index = Integer.parseInt(key.substring("stone_".length(), key.length()));
                                    if (index >= points.length >> 1) {
                                        int[] grown = new int[(index << 1) + 2];
                                        System.arraycopy(points, 0, grown, 0, points.length);
                                        points = grown;
                                    }
                                    int[] coords = (int[]) geometry.get(key);
                                    points[index << 1] = coords[1];
                                    points[(index << 1) + 1] = coords[2];
                                }
                            }
                            GameUtil.releaseGeometry();
                            break;
                        }
                    case 65:
                        background = GameUtil.loadImage("backGlade.jpg");
                        break;
                    case 95:
                        stoneDelay = firstStoneLength + 1000;
                        longStoneDelay = 2000 + secondStoneLength + secondStoneLength;
                        shortStoneDelay = 700 + secondStoneLength + secondStoneLength;
                        break;
                    default:
                        break;
                }
                break;
            case 273:
                switch (loadStep) {
                    case 15:
                        frameNames = new String[]{"eda1", "eda3", "eda4", "eda5", "miska", "miska"};
                        break;
                    case 30:
                        GameUtil.loadFontFile("cat_gfx.obj");
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("cat_gfx.obj", "cat_narezka.png"));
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
                        frameNames = new String[]{"2", "rock_fly", "rock_crash", "rock_fall"};
                        break;
                    case 30:
                        GameUtil.loadFontFile("stregth.obj");
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("stregth.obj", "stregthPNG.png"));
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
                        points = new int[0];
                        break;
                    case 40:
                        try {
                            TileMap.load("daving.dmp2");
                        } catch (IOException ignored) {
                        }
                        break;
                    case 60:
                        diveStep = GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 12));
                        diveMaxStep = GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 25));
                        bonusSpeed = (int) GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, 25));
                        bonusDrift = (int) GameUtil.toFixed(GameUtil.mulRound(canvas.getViewport().width, -10));
                        break;
                    case 70:
                        TileMap.setViewSize(canvas.getViewport().width, canvas.getViewport().height);
                        TileMap.setPosition(0, 0);
                        TileMap.setSpeed(-1L);
                        break;
                    case 95:
                        poseDuration = 3000;
                        idleDuration = Animation.find("daving.anm3", "irma2").getLength();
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
                        wallCastLength = Animation.find("gerl_Tarani_mag_caste.anm3", "3").getLength();
                        heroPoseAnimation = Animation.find("gerl_Tarani_mag_caste.anm3", "1");
                        break;
                    case 40:
                        Animation.load("gerl_Tarani_mag_stoi.anm3");
                        poseDuration = Animation.find("gerl_Tarani_mag_stoi.anm3", "3").getLength();
                        idleDuration = Animation.find("gerl_Tarani_mag_stoi.anm3", "2").getLength();
                        break;
                    case 60:
                        {
                            GameUtil.loadGeometry("wall.geo");
                            Hashtable geometry = GameUtil.getBundle("1");
                            Enumeration keys = geometry.keys();
                            garbagePoints = new int[0];
                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                if (key.startsWith("garb") && key.length() > "garb".length()) {
                                    // four values are kept for each piece of garbage
                                    int offset = Integer.parseInt(key.substring("garb".length(), key.length())) << 2;
                                    if (offset >= garbagePoints.length) {
                                        int[] grown = new int[offset + 4];
                                        System.arraycopy(garbagePoints, 0, grown, 0, garbagePoints.length);
                                        garbagePoints = grown;
                                    }
                                    int[] coords = (int[]) geometry.get(key);
                                    garbagePoints[offset] = coords[1];
                                    garbagePoints[offset + 1] = coords[2];
                                }
                            }
                            GameUtil.releaseGeometry();
                            break;
                        }
                    case 70:
                        try {
                            TileMap.load("wall.dmp2");
                        } catch (IOException ignored) {
                        }
                        break;
                    case 85:
                        TileMap.setViewSize(canvas.getViewport().width, canvas.getViewport().height);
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
                        GameUtil.loadFontFile("twiceGFX.obj");
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadSpriteSheet("twiceGFX.obj", "twicePNG.png"));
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
                        growTimer = 0;
                        growCount = 0;
                        break;
                    case 40:
                        plantAnimation = Animation.find("plant.anm3", "1");
                        Animation.load("gerl_Kornelia_mag_caste.anm3");
                        Animation.load("gerl_Kornelia_mag_stoi.anm3");
                        heroPoseAnimation = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1");
                        break;
                    case 50:
                        GameUtil.prepareSpriteSheet(spriteSheet = GameUtil.loadPackedSpriteSheet("plant.obj", "plant.png"));
                        break;
                    case 65:
                        {
                            background = GameUtil.loadImage("backGlade.jpg");
                            Rect viewport = canvas.getViewport();
                            backgroundX = viewport.x + (viewport.width - background.getWidth() >> 1);
                            backgroundY = viewport.y + (viewport.height - background.getHeight() >> 1);
                            halfLeafWidth = (leafWidth = spriteSheet.frames[61].width) >> 1;
                            halfLeafHeight = (leafHeight = spriteSheet.frames[61].height) >> 1;
                            points = new int[8];
                            int plantX = backgroundX + GameUtil.mulRound(background.getWidth(), 65);
                            int plantY = backgroundY + GameUtil.mulRound(background.getHeight(), 40);
                            points[0] = plantX + halfLeafWidth;
                            points[1] = plantY - halfLeafHeight;
                            points[2] = plantX - halfLeafWidth;
                            points[3] = plantY - leafHeight - halfLeafHeight;
                            points[6] = plantX - halfLeafWidth - leafWidth;
                            points[7] = plantY - halfLeafHeight;
                            points[4] = plantX - halfLeafWidth;
                            points[5] = plantY + halfLeafHeight;
                            plantTargetX = backgroundX + GameUtil.mulRound(background.getWidth(), 20);
                            plantTargetY = backgroundY + GameUtil.mulRound(background.getHeight(), 69);
                            heroBaseX = backgroundX + GameUtil.mulRound(background.getWidth(), 72);
                            heroBaseY = backgroundY + GameUtil.mulRound(background.getHeight(), 87);
                            break;
                        }
                    case 85:
                        poseDuration = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3").getLength();
                        idleDuration = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2").getLength();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (loadStep >= 95 && !loadFinished) {
            loadFinished = true;
        }
    }
}
