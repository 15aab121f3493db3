import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    private static int state;
    private static SpriteSheet spriteSheet;
    private static int currentTime;
    private static int currentValue;
    private static boolean active2;
    private static Image background;
    private static int phase;
    private static int frameTick;
    private static int mode;
    private static int angle2;
    private static int levelIndex;
    private static int mode2;
    private static int anchorX4;
    private static int anchorY3;
    private static int centerX;
    private static int centerY2;
    private static int rowCount;
    private static int failDelay;
    private static boolean active3;
    private static int[] objectData;
    private static int[] beadGroup;
    private static int[] centerButtonState;
    private static int crownX;
    private static int crownY;
    private static int dataLength;
    private static int chunkIndex;
    private static int chunkCount;
    private static int bankOffset;
    private static int bankLength;
    private static int crownPosY;
    private static int lastTapTime = -1;
    private static int crownHeight;
    private static Image leftImage;
    private static Image rightImage;
    // particle data, 11 ints per particle
    private static int[] particles;
    private static byte armedTimer;
    private static String[] animNames;
    private static int fillLocatorX;
    private static int bonusIndex;
    private static int bonusTotal;
    private static int centerY;
    private static int gerlX;
    private static int gerlY;
    private static int hitCount;
    private static int bonusValue2;
    private static int gaugeValue;

    // Draws the scene that belongs to the current state
    public static final void drawState(Graphics gfx, Rect rect) {
        if (!active2) {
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
                gfx.drawImage(background, gerlX, gerlY, 20);
                GameUtil.drawGlyph(gfx, spriteSheet, 11, false, gerlX + 44, (gerlY + 131) - bonusValue2);
                GameUtil.drawGlyph(gfx, spriteSheet, 12, false, gerlX + 41, gerlY + 87);
                switch (phase) {
                    case 1:
                        gfx.setColor(255, 0, 0);
                        gfx.setColor(0, 0, 255);
                        switch (mode) {
                            case 1000:
                                Animation.paintNamed(gfx, "2", "gerl_Irma_mag_caste.anm3", false, bonusTotal, centerY, currentTime, angle2, true, false);
                                break;
                            case 1001:
                                Animation.paintNamed(gfx, "3", "gerl_Irma_mag_stoi.anm3", false, bonusTotal, centerY, currentTime, angle2, false, false);
                                break;
                            case 1002:
                                Animation.paintNamed(gfx, "2", "gerl_Irma_mag_stoi.anm3", false, bonusTotal, centerY, currentTime, angle2, false, false);
                                break;
                        }
                        for (int i = 0; i < particles.length; i += 11) {
                            if (particles[i + 8] == 1) {
                                int x = fillLocatorX + GameUtil.fixedToInt(particles[i]);
                                int y = bonusIndex - GameUtil.fixedToInt(particles[i + 3]);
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
                        drawGauge(gfx, rect, hitCount, gaugeValue);
                        drawBeads(gfx, rect.height);
                        break;
                    default:
                        Animation.paintNamed(gfx, "2", "gerl_Irma_mag_caste.anm3", false, bonusTotal, centerY, currentTime, currentValue, true, false);
                        drawGauge(gfx, rect, 0, -1);
                        break;
                }
                break;
            }
            case 260:
                drawMedals(gfx, rect);
                break;
            case 261:
                drawGame(gfx, rect);
                break;
            case 262:
                drawLunch(gfx, rect);
                break;
            case 263:
                drawPanel(gfx, rect);
                break;
            case 264:
                drawRing(gfx, rect);
                break;
            case 265:
                drawBackground(gfx, rect);
                break;
            case 266:
                drawActors(gfx, rect);
                break;
            case 267:
                drawPortals(gfx, rect);
                break;
            case 268: {
                int centerX2 = rect.x + (rect.width >> 1);
                int centerY3 = rect.y + (rect.height >> 1);
                gfx.drawImage(background, centerX2, centerY3, 3);
                Animation.paintNamed(gfx, animNames[armedTimer], "vbol_men.anm3", false, beadGroup[0], centerButtonState[1], currentTime, -1L, true, false);
                Animation.paintNamed(gfx, animNames[13], "vboll_Tarani.anm3", false, centerX2, centerButtonState[1], currentTime, -1L, true, false);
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
                    case 1:
                        drawBeads(gfx, rect.height);
                        break;
                }
                break;
            }
            case 269:
                drawCatchGame(gfx, rect);
                break;
            case 270:
                gfx.drawImage(background, bankOffset, crownPosY, 20);
                switch (phase) {
                    case 1:
                        switch (mode) {
                            case 2:
                            case 1000:
                                Animation.paintNamed(gfx, "2", "gerl_Vill_mag_caste.anm3", false, bonusTotal, centerY, currentTime, angle2, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, angle2, true, false);
                                GameUtil.drawGlyph(gfx, spriteSheet, 4, false, dataLength, chunkIndex - (spriteSheet.frames[4].height >> 1));
                                GameUtil.drawGlyph(gfx, spriteSheet, 5, false, chunkCount - crownHeight, bankLength - (spriteSheet.frames[5].height >> 1));
                                gfx.drawImage(leftImage, dataLength + crownHeight, chunkIndex, 6);
                                gfx.drawImage(rightImage, chunkCount - crownHeight, bankLength, 10);
                                Animation.paintNamed(gfx, "left_3", "crown.anm3", false, (dataLength + crownHeight) + leftImage.getWidth(), chunkIndex, currentTime, currentValue, true, false);
                                Animation.paintNamed(gfx, "right_3", "crown.anm3", false, (chunkCount - crownHeight) - rightImage.getWidth(), bankLength, currentTime, currentValue, true, false);
                                if (lastTapTime >= 0 && lastTapTime <= currentTime) {
                                    Animation.paintNamed(gfx, "press", "crown.anm3", false, centerX, centerY2, currentTime, lastTapTime, true, false);
                                    break;
                                }
                                break;
                            case 1001:
                                Animation.paintNamed(gfx, "3", "gerl_Vill_mag_stoi.anm3", false, bonusTotal, centerY, currentTime, angle2, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, angle2, true, false);
                                break;
                            case 1002:
                                Animation.paintNamed(gfx, "2", "gerl_Vill_mag_stoi.anm3", false, bonusTotal, centerY, currentTime, angle2, true, false);
                                Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, angle2, true, false);
                                break;
                        }
                        drawBeads(gfx, rect.height);
                        break;
                    default:
                        Animation.paintNamed(gfx, "1", "gerl_Vill_mag_stoi.anm3", false, bonusTotal, centerY, currentTime, -1L, true, false);
                        Animation.paintNamed(gfx, "fobos", "crown.anm3", false, crownX, crownY, currentTime, -1L, true, false);
                        break;
                }
                break;
            case 271:
                drawScene(gfx, rect);
                break;
            case 272:
                drawTurtles(gfx, rect);
                break;
            case 273:
                drawCat(gfx, rect);
                break;
            case 274:
                drawBackground2(gfx, rect);
                break;
            case 275:
                drawEntities(gfx, rect);
                break;
            case 276:
                drawObstacles(gfx, rect);
                break;
            case 277:
                drawCells(gfx, rect);
                break;
            case 278:
                drawBoard(gfx, rect);
                break;
        }
    }

}
