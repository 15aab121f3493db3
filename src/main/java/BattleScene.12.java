import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
  private static int resultCode;
  private static SpriteSheet spriteSheet;
  private static int currentTime;
  private static int currentValue;
  private static boolean started;
  private static GameCanvas scene;
  private static Image background;
  private static int phase;
  private static int stateStart;
  private static int levelIndex;
  private static int offsetX;
  private static int particleX;
  private static int offsetY;
  private static int rounds;
  private static int stage;
  private static boolean finished;
  private static long lastTick = 0L;
  private static int counter;
  private static String messageText;
  private static int[] objectData;
  private static int[] beadGroup;
  private static int[] centerButtonState;
  private static byte successCount;
  private static byte direction;
  private static int[] particles;
  private static int checkValue;
  private static int checkCount;
  private static boolean activeFlag;
  private static byte armedTimer;
  private static int baseSpeed;
  private static int menuState;
  private static Animation currentAnim;
  private static int maxSpeed;
  private static int activeSlot;
  private static int blowX;
  private static int blowBaseY;
  private static int blackLocatorY;
  private static int rightBound;
  private static int distance;
  private static int animStartTime;
  private static int blowLeftId;
  private static byte codeKind;
  private static byte[] codeBytes;
  private static byte[] choices;
  private static byte[] cycle;
  private static String[] labelNames;
  private static String[] hintNames;
  private static byte cursorRow;
  private static byte lastDir;
  private static int anchorX3;
  private static int anchorY2;
  private static int doorLimit;
  private static boolean doneFlag;
  private static String[] animNames;
  private static int[][] chains;

  private static final void updateSliders() {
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
          phase = 3;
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
          phase = 3;
          doneFlag = true;
          doorLimit = randomPercent(currentTime, currentValue, levelIndex);
        }
      }
    }
    int band = 2 * rect.height / 9;
    if (beadGroup[1] > centerButtonState[1] + centerButtonState[12] - band) {
      armedTimer = 14;
    } else if (beadGroup[1] > centerButtonState[1] + centerButtonState[12]
        - band * 2) {
      armedTimer = 15;
    } else {
      armedTimer = 16;
    }
  }

  private static final boolean updateRound() {
    switch (phase) {
      case 1:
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
        updateSliders();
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
              beadGroup[10] = baseSpeed + GameUtil.randomInt(baseSpeed / 3);
              centerButtonState[2] = 0;
              centerButtonState[3] = currentTime;
              centerButtonState[4] = 0;
              centerButtonState[5] = 0;
              int share = 400 / checkValue;
              int reward = share - clampPercent(counter, 4, 2, 30, share);
              advanceTimer(reward);
              showMessage(reward, beadGroup[0], beadGroup[1]);
              counter = 0;
              if (++checkCount == checkValue) {
                centerButtonState[2] = 5;
                centerButtonState[3] = currentTime;
                centerButtonState[4] = 0;
                centerButtonState[5] = 0;
                objectData[2] = 10;
                objectData[3] = currentTime;
                objectData[4] = 0;
                objectData[5] = 0;
                phase = 3;
                doneFlag = true;
                doorLimit = randomPercent(currentTime, currentValue, levelIndex);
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
              beadGroup[10] = baseSpeed + GameUtil.randomInt(baseSpeed / 3);
            }
            break;
        }
        if (currentTime - currentValue > levelIndex) {
          if (!canAdvance()) {
            phase = 3;
          }
        }
        break;
      case 3:
        if (currentTime - centerButtonState[3] > 3000) {
          advanceTimer(doorLimit);
          return true;
        }
        break;
    }
    return false;
  }

  private static final void initItem(int[] values, int base) {
    values[base + 7] = 1;
    values[base + 2] = currentTime;
    values[base + 8] = values[base];
    values[base + 1] = values[base];
    values[base + 6] = maxSpeed
        - GameUtil.mulRound(maxSpeed,
        GameUtil.divRound(values[base],
            blowBaseY));
  }

  private static final boolean updateItems() {
    switch (phase) {
      case 1:
        if (menuState != 0) {
          if (currentTime - currentAnim.getPosition() > 2000) {
            return true;
          }
          return false;
        }
        if (currentTime - currentValue > levelIndex && menuState == 0) {
          setMode(1);
        }
        if (animStartTime >= 0
            && currentTime - animStartTime > blowLeftId) {
          animStartTime = -1;
          setMode(0);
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
              particles[i + 6] = maxSpeed;
              particles[i + 7] = 0;
              particles[i + 8] = -1;
              break;
            case 1:
              particles[i] = GameUtil.approach(currentTime, particles[i + 2],
                  particles[i + 1], blowBaseY, particles[i + 6]);
              if (particles[i + 5] < 0) {
                if (particles[i] > blackLocatorY) {
                  if (particles[i + 4] == 1) {
                    int delay;
                    delay = pickRandomDelay(particles, i);
                    showMessage(delay,
                        blowX - (background.getWidth() - blowX >> 1)
                            - GameUtil.getStringWidth("" + delay, 0),
                        blackLocatorY);
                    advanceTimer(delay);
                  }
                  particles[i + 3] = 0;
                }
              } else if (particles[i + 5] > 0) {
                if (particles[i] > rightBound) {
                  if (particles[i + 4] == 1) {
                    setMode(2);
                  } else {
                    int delay;
                    delay = pickRandomDelay(particles, i);
                    showMessage(delay,
                        blowX + (background.getWidth() - blowX >> 1),
                        blackLocatorY);
                    advanceTimer(pickRandomDelay(particles, i));
                  }
                  particles[i + 3] = 0;
                }
              } else if (particles[i] >= blowBaseY) {
                if (particles[i + 4] == 0) {
                  setMode(2);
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

  private static final int pickRandomDelay(int[] values,
      int i) {
    int result;
    result = 100 - GameUtil.divRound(values[i + 8],
        blowBaseY);
    if (result < 50) {
      result = 50;
    }
    result = GameUtil.mulRound(distance, result);
    return result;
  }

  private static final void drawGame(Graphics graphics, Rect rect) {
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
      case 1:
        if (menuState == 0) {
          for (int i = 0; i < particles.length; i += 9) {
            switch (particles[i + 3]) {
              case 1:
                if (particles[i + 5] < 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_W_right" : "ris_B_right",
                      "sort.anm3", false, particleX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                } else if (particles[i + 5] == 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_wait" : "ris_black",
                      "sort.anm3", false, particleX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                } else if (particles[i + 5] > 0) {
                  Animation.paintNamed(graphics,
                      particles[i + 4] == 0 ? "ris_W_right" : "ris_B_right",
                      "sort.anm3", true, particleX, y + particles[i],
                      currentTime, particles[i + 2], false, false);
                }
                break;
            }
          }
        }
        if (menuState == 2) {
          Animation.paintNamed(graphics, "2", "gerl_HaiLin_obich_stoi.anm3",
              false, x + blowX, y + blowBaseY, currentTime, -1L, true, false);
        } else if (menuState == 1) {
          Animation.paintNamed(graphics, "3", "gerl_HaiLin_obich_stoi.anm3",
              false, x + blowX, y + blowBaseY, currentTime, -1L, false, false);
        }
        Animation.paint(graphics, currentAnim, false, x + blowX,
            y + blowBaseY, currentTime, -1L, menuState == 0, false);
        paintMessage(graphics, rect.height);
        break;
    }
  }

  private static final void setMode(int mode) {
    menuState = mode;
    switch (menuState) {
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

  private static final boolean updateRounds() {
    switch (phase) {
      case 1:
        if (particles[3] != 0 && currentTime - particles[4] > 2000) {
          if (particles[3] == 2) {
            successCount = (byte) (successCount + 1);
            if (direction != -1 && successCount >= direction) {
              phase = 3;
              objectData[3] = 4;
              objectData[4] = currentTime;
              beadGroup[3] = 7;
              beadGroup[4] = currentTime;
            }
          }
          if (++codeKind == codeBytes.length) {
            doneFlag = true;
            phase = 3;
            doorLimit = randomPercent(currentTime, currentValue, levelIndex);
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
        if (currentTime - currentValue > levelIndex) {
          if (!canAdvance()) {
            phase = 3;
            objectData[3] = 4;
            objectData[4] = currentTime;
            beadGroup[3] = 7;
            beadGroup[4] = currentTime;
          }
        }
        break;
      case 3:
        advanceTimer(doorLimit);
        return true;
    }
    return false;
  }

  private static void drawPanel(Graphics graphics, Rect rect) {
    int centerX = rect.x + (rect.width >> 1);
    graphics
        .setClip(rect.x, 0, rect.x + rect.width, 60);
    for (int y = 40; y > -20; y -= 20) {
      graphics.drawImage(background, centerX, y, 0x11);
    }
    graphics.setClip(rect.x, rect.y, rect.x + rect.width,
        rect.y + rect.height);
    graphics.drawImage(background, centerX, 60, 0x11);
    int x = (rect.x + 5);
    int top = (rect.y + 5);
    top = top + 42;
    GameUtil.drawGlyph(graphics, spriteSheet, 1, false, x,
        top);
    x = x + spriteSheet.frames[1].width;
    while (x < rect.x + rect.width - 5 - spriteSheet.frames[1].width) {
      GameUtil.drawGlyph(graphics, spriteSheet, 2, false, x, top);
      x = x + spriteSheet.frames[2].width;
    }
    GameUtil.drawGlyph(graphics, spriteSheet, 1, true, rect.x
        + rect.width - 5 - spriteSheet.frames[1].width, top);
    x = centerX;
    if (phase == 1) {
      if (particles[3] != 1) {
        drawText(graphics, GameUtil.getString(153 + codeBytes[codeKind]),
            x,
            top + (spriteSheet.frames[1].height >> 1), true, null);
      } else {
        drawText(graphics, GameUtil.getString(153 + codeBytes[codeKind]),
            x,
            top + (spriteSheet.frames[1].height >> 1), true,
            GameUtil.getString(163 + choices[particles[0]]));
      }
    }
    int w;
    w = rect.width / 4;
    int x2;
    x2 = w >> 1;
    int y2 = (top + (spriteSheet.frames[2].height + 5 + (spriteSheet.frames[26].height >> 1)));
    for (int i = 0; i < 4; i++) {
      Animation.paintNamed(graphics, "1", "math_ramka.anm3", false, x2 + i
          * w, y2, currentTime, -1L, true, false);
      if (phase == 1) {
        drawText(graphics, GameUtil.getString(163 + choices[i]), x2
            + i * w, y2, false, null);
      }
      if (particles[0] == i) {
        particles[1] = x2 + i * w;
        particles[2] = y2;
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
      case 1:
        paintMessage(graphics, rect.height);
        break;
    }
  }

  private static void generateChoices() {
    choices = new byte[4];
    int r = GameUtil.randomInt(10);
    for (int i = 0; i < choices.length; i++) {
      do {
        int n;
        for (n = 0; n < i; n++) {
          if (choices[n] == r) {
            break;
          }
        }
        if (n == i) {
          choices[i] = (byte) r;
          break;
        }
        r = GameUtil.randomInt(10);
      } while (true);
    }
    int i;
    for (i = 0; i < choices.length; i++) {
      if (choices[i] == codeBytes[codeKind]) {
        break;
      }
    }
    if (i == choices.length) {
      choices[GameUtil.randomInt(choices.length)] = codeBytes[codeKind];
    }
  }

  private static void drawText(Graphics graphics, String text, int x1, int y1,
      boolean blinking, String extra) {
    String str1;
    str1 = text;
    if (extra != null && extra.length() > 0) {
      str1 = str1.substring(0, str1.length() - 1);
      str1 = str1 + extra;
    }
    int length = str1.length();
    if (blinking && extra != null && extra.length() > 0) {
      length--;
    }
    x1 -= length * spriteSheet.frames[4].width >> 1;
    y1 -= spriteSheet.frames[4].height >> 1;
    int n = str1.length();
    for (int i = 0; i != n; i++) {
      int glyph = 4;
      char c = str1.charAt(i);
      if (c >= '0' && c <= '9') {
        glyph = c + 4 - 48;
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
      if (i == n - 1 && blinking && extra == null) {
        long l;
        l = currentTime - particles[4];
        final int halfPeriod = 300;
        if (l % 600 < 300) {
          GameUtil.drawGlyph(graphics, spriteSheet, glyph, false, x1, y1);
        }
      } else {
        GameUtil.drawGlyph(graphics, spriteSheet, glyph, false, x1, y1);
      }
      x1 += spriteSheet.frames[4].width;
    }
  }

  private static final boolean isFinished() {
    switch (phase) {
      case 1:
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
        if (direction != -1 && successCount >= direction) {
          return true;
        }
        if (currentTime - currentValue > levelIndex && !canAdvance() || canAdvance()) {
          return true;
        }
        break;
    }
    return false;
  }

  private static void drawMedals(Graphics graphics, Rect rect) {
    int centerX = rect.x + (rect.width >> 1);
    int y1 = rect.y + (rect.height >> 1);
    String str2 = null;
    int firstSlotX = rect.x + rect.width / 10 - 1;
    int step = rect.width / 5;
    if (anchorX3 == 0 || anchorY2 == 0) {
      anchorX3 = centerX;
      anchorY2 = y1;
    }
    String anim;
    graphics.drawImage(background, centerX, y1, 3);
    boolean dead = false;
    Animation.paintNamed(graphics, "1", "medal.anm3", false, centerX, y1, currentTime, -1L,
        true, false);
    for (int i = 0; i < 5; i++) {
      if (chains[i][0] == 0 || chains[i][0] == 3) {
        anim = chains[i][0] == 0 ? labelNames[i] + "1" : labelNames[i];
        str2 = "medal_paciv.anm3";
      } else if (chains[i][0] == 2) {
        anim = labelNames[i] + "1";
        str2 = "medal_aktiv1.anm3";
      } else {
        anim = labelNames[i];
        str2 = "medal_aktiv1.anm3";
      }
      if (Animation.paintNamed(graphics, anim, str2, false, centerX, y1, currentTime,
          chains[i][1], chains[i][2] != 0, false)) {
        chains[i][3] = 1;
      }
      if (chains[i][0] == 3) {
        dead = true;
      }
    }
    if (!dead) {
      lastDir = -2;
    }
    for (int i = 5; i < 10; i++) {
      anim = hintNames[cycle[i - 5]];
      if (chains[i][0] == 4) {
        anim = anim + hintNames[cycle[i - 5]];
      }
      Animation.paintNamed(graphics, anim, "medal_ramka.anm3", false,
          firstSlotX + step * (i - 5), rect.y + rect.height
          - spriteSheet.frames[45].height / 2 - 6, currentTime,
          chains[i][1], true, false);
    }
    Animation.paintNamed(graphics, "medal_ramka", "medal_aktiv1.anm3", false,
        firstSlotX + step * cursorRow, rect.y + rect.height
        - spriteSheet.frames[45].height / 2 - 6, currentTime, -1L, true, false);
    if (lastDir > -1) {
      Animation.paintNamed(graphics, "X", "medal.anm3", false, firstSlotX
          + step * cursorRow, rect.y + rect.height
          - spriteSheet.frames[45].height / 2 - 6, currentTime, -1L, true, false);
    }
    switch (phase) {
      case 1:
        paintMessage(graphics, rect.height);
        break;
    }
  }
}
