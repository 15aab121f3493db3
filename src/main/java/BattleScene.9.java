import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
  private static int gameType;
  private static SpriteSheet spriteSheet;
  private static int time;
  private static int startTime;
  private static boolean paused;
  private static Screen screen;
  private static Image background;
  private static int phase;
  private static int score;
  private static int resultState;
  private static int effectStart;
  private static int round;
  private static int centerX;
  private static int centerY;
  private static long reward = 0L;
  private static int targetX;
  private static int targetY;
  private static int backgroundX;
  private static int backgroundY;
  private static int targetFrame;
  private static boolean selectionLocked;
  private static int selectedItem = -1;
  private static int cellSize;
  private static int stepOffset;
  private static int cellHalf;
  private static int beadOffset;
  private static int[] items;
  private static int[] player;
  private static int[] pickups;
  private static boolean celebrating;
  private static boolean celebrationDone;
  private static int gridCols;
  private static int gridRows;
  private static int targetCount;
  private static int collectedCount;
  private static int outroDelay;
  private static int beadInterval;
  private static long ringRadius;
  private static int lastSpawnTime;
  private static byte moveState;
  private static boolean goalReached;
  private static int percentDone;
  private static Animation targetAnim;
  private static int boardX;
  private static int boardY;
  private static int targetsLeft;
  private static int itemsLeft;
  private static int[] slotPositions;
  private static boolean allMatched;
  private static int matchState;
  private static Animation cursorAnim;
  private static byte hits;
  private static boolean won;
  private static String[] animNames;
  private static int[][] runners;
  private static int cursorX;
  private static int cursorY;
  private static int fillPercent;

  // Checks the win condition of the current mini game.
  public static final boolean isGoalReached() {
    switch (gameType) {
      case 257:
        return itemsLeft == 0;
      case 258:
        return targetsLeft == 0;
      case 259:
        return fillPercent >= 100;
      case 260:
        return hits == 5;
      case 261:
        return matchState != 2;
      case 262:
      case 263:
      case 265:
      case 266:
      case 268:
      case 271:
      case 273:
      case 274:
      case 277:
        return won;
      case 264:
        return collectedCount == targetCount;
      case 267:
        return items[10] >= 0 && items[9] >= 0 && items[6] >= 0 && items[5] >= 0;
      case 269:
        return goalReached;
      case 270:
        return percentDone >= 100;
      case 272:
        return allMatched;
      case 275:
        return resultState == 1001 && GameUtil.fixedToInt(reward) > 0;
      case 276:
        return resultState == 1001;
      case 278:
        return targetFrame == targetAnim.frameCount();
      default:
        return false;
    }
  }

  private static final void paintPuzzle(Graphics g, Rect rect) {
    g.drawImage(background, backgroundX, backgroundY, 20);
    for (int i = 0; i < slotPositions.length; i += 2) {
      GameUtil.drawFrame(g, spriteSheet, (i >> 1) + 73, false, slotPositions[i], slotPositions[i + 1]);
      // the selected slot blinks unless the selection is locked
      if (selectedItem == i >> 1 && (selectionLocked || time % 400 < 200)) {
        GameUtil.drawFrame(g, spriteSheet, 61, false, slotPositions[i], slotPositions[i + 1]);
      }
    }
    Animation.paint(g, targetAnim, false, targetX, targetY, targetFrame, 0L, false, false);
    Animation.paint(g, cursorAnim, true, cursorX, cursorY, time, -1L, true, false);
    paintOverlay(g, rect.height);
  }

  private static final void paintTwiceGame(Graphics g, Rect rect) {
    int x = rect.x + (rect.width >> 1);
    int y = rect.y + (rect.height >> 1);
    g.drawImage(background, x, y, 3);
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        int base = ((row << 2) + col) * 11;
        switch (items[base + 2]) {
          case 0:
            GameUtil.drawFrame(g, spriteSheet, 6, false, items[base] - (spriteSheet.frames[6].width >> 1), items[base + 1] - (spriteSheet.frames[6].height >> 1));
            break;
          case 1: {
            GameUtil.drawFrame(g, spriteSheet, 7, false, items[base], items[base + 1] - (spriteSheet.frames[7].height >> 1));
            // runs the animation backwards from where it stopped
            int start = time - (items[base + 9] - (time - items[base + 5]));
            GameUtil.drawFrameProgress(g, spriteSheet, 6, items[base], items[base + 1] - (spriteSheet.frames[6].height >> 1), start, time, items[base + 9], false);
            break;
          }
          case 2:
            GameUtil.drawFrame(g, spriteSheet, 7, false, items[base] - (spriteSheet.frames[7].width >> 1), items[base + 1] - (spriteSheet.frames[7].height >> 1));
            GameUtil.drawFrameProgress(g, spriteSheet, items[base + 3], items[base], items[base + 1] - (spriteSheet.frames[6].height >> 1), items[base + 5], time,
                items[base + 9], false);
            break;
          case 3:
            GameUtil.drawFrame(g, spriteSheet, items[base + 3], false, items[base] - (spriteSheet.frames[6].width >> 1),
                items[base + 1] - (spriteSheet.frames[6].height >> 1));
            break;
          case 4:
          case 5: {
            GameUtil.drawFrame(g, spriteSheet, 7, false, items[base], items[base + 1] - (spriteSheet.frames[7].height >> 1));
            int start = time - (items[base + 9] - (time - items[base + 5]));
            GameUtil.drawFrameProgress(g, spriteSheet, items[base + 3], items[base], items[base + 1] - (spriteSheet.frames[6].height >> 1), start, time, items[base + 9],
                false);
            break;
          }
          case 6:
            GameUtil.drawFrame(g, spriteSheet, 7, false, items[base] - (spriteSheet.frames[7].width >> 1), items[base + 1] - (spriteSheet.frames[7].height >> 1));
            GameUtil.drawFrameProgress(g, spriteSheet, 6, items[base], items[base + 1] - (spriteSheet.frames[6].height >> 1), items[base + 5], time, items[base + 9], false);
            break;
          case 7:
            Animation.paintNamed(g, "effect", "twice.anm3", false, items[base], items[base + 1], time, items[base + 5], false,
                false);
            break;
          default:
            break;
        }
      }
    }
    Animation.paintNamed(g, "cursor", "twice.anm3", false, slotPositions[0], slotPositions[1], time, -1L, true, false);
    switch (phase) {
      case 1:
        paintOverlay(g, rect.height);
        break;
      default:
        break;
    }
  }

  // Queues a turn of the head at the next cell border in its moving direction.
  private static final boolean queueTurn(int[] head, int position, int direction) {
    if (head[6] >= 0) {
      return false;
    }
    head[6] = direction;
    int pos = GameUtil.fixedToInt((long) position);
    int edge;
    switch (head[0]) {
      case 21:
      case 24:
        edge = pos - cellHalf;
        break;
      default:
        edge = pos + cellHalf;
        break;
    }
    head[7] = (int) GameUtil.toFixed(edge - edge % cellSize + cellHalf);
    return true;
  }

  private static final void paintBracelet(Graphics g, Rect rect) {
    if (background != null) {
      g.drawImage(background, centerX, centerY, 3);
    }
    SpriteSheet sheet = spriteSheet;
    int left = boardX - sheet.frames[39].width;
    int top = boardY - sheet.frames[33].height;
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
    for (int ex = startX; ex < right; ex += stepX) {
      GameUtil.drawFrameClipped(g, sheet, 33, false, ex, top, startX, top, spanX, cellSize);
      GameUtil.drawFrameClipped(g, sheet, 37, false, ex, lowerY, startX, lowerY, spanX, cellSize);
    }
    // left and right edges
    int stepY = sheet.frames[39].height;
    int startY = top + sheet.frames[32].height;
    int endY = top + gridRows * cellSize + sheet.frames[33].height;
    int spanY = endY - startY;
    int rightX = left + gridCols * cellSize + sheet.frames[35].width;
    for (int ey = startY; ey < endY; ey += stepY) {
      GameUtil.drawFrameClipped(g, sheet, 39, false, left, ey, left, startY, cellSize, spanY);
      GameUtil.drawFrameClipped(g, sheet, 35, false, rightX, ey, rightX, startY, cellSize, spanY);
    }
    switch (phase) {
      case 1: {
        int headX = boardX + GameUtil.fixedToInt((long) items[1]);
        int headY = boardY + GameUtil.fixedToInt((long) items[3]);
        paintBeads(g, pickups);
        switch (resultState) {
          case 1000:
            paintBeads(g, player);
            GameUtil.drawFrame(g, spriteSheet, items[0], false, headX - beadOffset, headY - beadOffset);
            break;
          case 1001: {
            if (celebrating) {
              // beads gather on a ring around the board center
              int ringX = centerX;
              int ringY = (gridCols * cellSize >> 1) + boardY;
              int percent = GameUtil.percent(time - effectStart, 1500 - outroDelay);
              if (percent > 100) {
                percent = 100;
              } else if (percent < 0) {
                percent = 0;
              }
              int count = GameUtil.percentOf(12, percent);
              int i = 0;
              int angle = 90;
              while (i < count) {
                int bx = ringX - GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.cos(angle), ringRadius));
                int by = ringY - GameUtil.fixedToInt(GameUtil.fixedMul(GameUtil.sin(angle), ringRadius));
                int start = effectStart + i * beadInterval;
                if (start < time - outroDelay) {
                  Animation.paintNamed(g,
                      new StringBuffer().append("bead")
                          .append(1 + (i < 4 ? i : i % 4)).toString(), "bracelet.anm3",
                      false, bx, by, time, start, true, false);
                } else {
                  Animation.paintNamed(g, "effect1", "bracelet.anm3", false, bx, by, time, start, true,
                      false);
                }
                i++;
                angle -= 30;
              }
              break;
            }
            paintBeads(g, player);
            Animation.paintNamed(g, "effect1", "bracelet.anm3", false, headX, headY, time, effectStart, false, false);
            break;
          }
          case 1002: {
            paintBeads(g, player);
            Animation.paintNamed(g, "effect1", "bracelet.anm3", false, headX, headY, time, effectStart, false, false);
            break;
          }
          default:
            break;
        }
        paintOverlay(g, rect.height);
        break;
      }
      default:
        break;
    }
  }

  private static final void paintBeads(Graphics g, int[] beads) {
    for (int i = beads.length - 8; i >= 0; i -= 8) {
      int x = boardX + GameUtil.fixedToInt((long) beads[i + 1]);
      int y = boardY + GameUtil.fixedToInt((long) beads[i + 2]);
      int color = beads[i];
      // colors above 100 mark beads still playing their pick-up effect
      if (color > 100) {
        if (Animation.paintNamed(g, "effect1", "bracelet.anm3", false, x, y, time, beads[i + 7], false, false)) {
          beads[i] -= 100;
        }
      } else {
        Animation.paintNamed(g, new StringBuffer().append("bead").append(color).toString(), "bracelet.anm3", false, x, y,
            time, beads[i + 7], true, false);
      }
    }
  }

  private static final int snapToCell(int value) {
    return (int) GameUtil.toFixed(GameUtil.fixedToInt((long) value) / cellSize * cellSize + cellHalf);
  }

  private static final boolean tryTurn(int[] head, int axis, int[] chain, int direction, int newDirection, int duration) {
    if ((direction != 21 && direction != 24 || head[axis] <= head[7]) && (direction != 23 && direction != 22 || head[axis] >= head[7])) {
      applyTurn(head, chain, duration, newDirection, -1);
      return true;
    }
    return false;
  }

  private static final void applyTurn(int[] head, int[] chain, int duration, int direction, int pending) {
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
        chain[4] += stepOffset;
        chain[2] -= dy;
        break;
      case 22:
        chain[3] -= stepOffset;
        chain[1] += dx;
        break;
      case 23:
        chain[4] -= stepOffset;
        chain[2] += dy;
        break;
      case 24:
        chain[3] += stepOffset;
        chain[1] -= dx;
        break;
      default:
        break;
    }
    chain[1] = chain[3];
    chain[2] = chain[4];
    head[5] = (int) GameUtil.scaleFixed((long) duration);
    head[6] = pending;
    head[0] = direction;
    switch (direction) {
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
    int headX = GameUtil.fixedToInt((long) head[1]);
    int headY = GameUtil.fixedToInt((long) head[3]);
    for (int i = 8; i < chain.length; i += 8) {
      if (GameUtil.inRect(GameUtil.fixedToInt((long) chain[i + 1]) / size * size, GameUtil.fixedToInt((long) chain[i + 2]) / size * size, size, size, headX, headY)) {
        return true;
      }
    }
    return false;
  }

  private static final void stopCelebration() {
    celebrating = false;
    celebrationDone = true;
  }

  private static final int randomBeadColor() {
    return 1 + (GameUtil.random(4096) >> 10);
  }

  private static final void spawnItem(int slot) {
    Rect bounds = screen.getBounds();
    int base = slot * 10;
    int lane = GameUtil.random(1000) % 3;
    items[base] = -bounds.height / 3;
    items[base + 1] = bounds.y + bounds.height + bounds.height / 3;
    items[base + 2] = bounds.x + lane * bounds.width / 3 + bounds.width / 6;
    items[base + 3] = items[base];
    items[base + 4] = time + 666 + GameUtil.random(1333);
    // keep at least 600 ms between two spawns
    if (items[base + 4] < lastSpawnTime + 600) {
      items[base + 4] = lastSpawnTime + 600;
    }
    lastSpawnTime = items[base + 4];
    items[base + 5] = 4500;
    items[base + 6] = GameUtil.random(4);
    items[base + 8] = 0;
    items[base + 9] = 0;
  }

  private static final void moveCat(boolean left) {
    Rect bounds;
    int laneWidth = (bounds = screen.getBounds()).width / 3;
    if (player[2] != player[1]) {
      // already moving: only turning back is allowed
      if (left && player[1] < player[0] || !left && player[1] > player[0]) {
        return;
      }
      player[1] = player[0];
      player[0] = player[2];
      player[5] = time - player[4];
      player[4] = time;
      return;
    }
    if (player[6] == 4 || player[6] == 5) {
      player[0] = player[1];
      if (left) {
        if (player[0] - laneWidth > bounds.x) {
          player[1] = player[0] - laneWidth;
        } else {
          moveState = 0;
        }
      } else if (player[0] + laneWidth < bounds.x + bounds.width) {
        player[1] = player[0] + laneWidth;
      } else {
        moveState = 0;
      }
      player[2] = player[0];
      player[4] = time;
      player[5] = 300;
      player[6] = 4;
      player[8] = 0;
      player[9] = 0;
    }
  }

  private static final void paintCat(Graphics g, Rect rect) {
    int x = rect.x + (rect.width >> 1);
    int y = rect.y + (rect.height >> 1);
    g.drawImage(background, x, y, 3);
    if (phase == 1) {
      for (int i = 0; i < 3; i++) {
        int base = i * 10;
        Animation.paintNamed(g, animNames[items[base + 6]], "cat_go.anm3", false, items[base + 2], items[base + 3], time, -1L, true, false);
      }
    }
    if (Animation.paintNamed(g, animNames[player[6]], "cat_go.anm3", false, player[2], player[3], time, player[7], player[8] == 0, false)) {
      player[9] = 1;
    }
    switch (phase) {
      case 1:
        paintOverlay(g, rect.height);
        break;
      default:
        break;
    }
  }

  private static final void startRunner(int index) {
    if (runners[index][2] >= 15 && runners[index][2] <= 18) {
      runners[index][2] = 19 + runners[index][11];
      runners[index][3] = time;
      runners[index][4] = 0;
      runners[index][5] = 0;
      runners[index][6] = time;
      runners[index][9] = runners[index][7];
      runners[index][7] = runners[index][8];
      int duration = 700 * Math.abs(runners[index][9] - runners[index][7]) / 100;
      runners[index][10] = duration;
    }
  }
}
