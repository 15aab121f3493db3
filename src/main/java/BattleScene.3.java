import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
  private static int state;
  private static ResourceSet sceneResources;
  private static int currentTime;
  private static int currentValue;
  private static boolean active2;
  private static GameCanvas canvas;
  private static Image background;
  private static int phase;
  private static int mode;
  private static int angle2;
  private static int levelIndex;
  private static int mode2;
  private static int anchorX4;
  private static int anchorY3;
  private static int centerX;
  private static boolean active3;
  private static long startTime = 0L;
  private static String bannerText;
  private static long messageTime;
  private static long endTime;
  private static int messageX;
  private static int lastShownValue = Integer.MIN_VALUE;
  private static int bonusCount;
  private static int barX;
  private static int barY;
  private static int[] objectData;
  private static int[] beadGroup;
  private static int[] centerButtonState;
  private static boolean active;
  private static boolean bumped;
  private static Object[] cacheObjects;
  private static int dataLength;
  private static int chunkIndex;
  private static int chunkCount;
  private static int bonusValue;
  private static int lastTapTime = -1;
  private static long cooldown;
  private static long lastTime;
  private static long deadline;
  private static Image leftImage;
  private static Image rightImage;
  private static Animation animFile;
  private static int gridCols2;
  private static int cursor3;
  private static int barOffset = -1;
  private static int playerX;
  private static int playerY;
  private static int dragY;
  private static int flashLevel;
  private static int baseY;
  private static int cursorIndex;
  private static Animation cursorImage;
  private static long[] tornadoSteps;
  private static int[] particles;
  private static long lastTornadoStep;
  private static int count;
  private static int cursorIndex2;
  private static int bitCount;
  private static int bufferSize;
  private static boolean animating;
  private static Animation currentAnim;
  private static byte[] mathDigits;
  private static byte[] mathAnswers;
  private static byte[] medalStates;
  private static byte[] medalFlags;
  private static String[] medalNames;
  private static String[] medalLabels;
  private static String[] labelNames;
  private static int[][] cellCoords;
  private static int[][] cellFlags;
  private static int hitCount;

  // Unloads the animations and graphics of the current mini-game and resets its shared state.
  public static final void releaseScene() {
    if (active2) {
      switch (state) {
        case 257:
          Animation.unload("tornado.anm3");
          GameUtil.unloadObject("tornadoGFX.obj");
          tornadoSteps = null;
          break;
        case 258:
          Animation.unload("room.anm3");
          cursorImage = null;
          GameUtil.unloadObject("gerl_Kornelia.obj");
          Animation.unload("gerl_Kornelia_obich_stoi.anm3");
          GameUtil.flushCache();
          GameUtil.unloadObject("roomGFX.obj");
          break;
        case 259:
          GameUtil.unloadResources(sceneResources);
          Animation.unload("gerl_Irma_mag_stoi.anm3");
          Animation.unload("gerl_Irma_mag_caste.anm3");
          Animation.unload("fill.anm3");
          GameUtil.unloadObject("fillGFX.obj");
          GameUtil.unloadObject("gerl_Irma_mag_stoi.obj");
          break;
        case 260:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("medal_paciv.anm3");
          Animation.unload("medal_aktiv1.anm3");
          Animation.unload("medal.anm3");
          Animation.unload("medal_ramka.anm3");
          GameUtil.unloadObject("medal_gfx.obj");
          medalStates = null;
          medalFlags = null;
          medalLabels = null;
          medalNames = null;
          break;
        case 261:
          Animation.unload("sort.anm3");
          Animation.unload("gerl_HaiLin_obich_stoi.anm3");
          GameUtil.unloadObject("sort_gfx.obj");
          GameUtil.unloadObject("gerl_HaiLin.obj");
          break;
        case 262:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("lunch.anm3");
          GameUtil.unloadObject("lunchgfx.obj");
          break;
        case 263:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("math_ramka.anm3");
          Animation.unload("gerl_Vill_obich_stoi.anm3");
          Animation.unload("gerl_Tarani_obich_stoi.anm3");
          GameUtil.unloadObject("math_gfx.obj");
          mathDigits = null;
          mathAnswers = null;
          break;
        case 264:
          Animation.unload("bracelet.anm3");
          GameUtil.unloadResources(sceneResources);
          GameUtil.unloadObject("braceletGFX.obj");
          break;
        case 265:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("run.anm3");
          Animation.unload("run_Vill.anm3");
          Animation.unload("gerl_Vill_obich_stoi.anm3");
          GameUtil.unloadObject("runGFX.obj");
          GameUtil.clearBuffers();
          Viewport.reset();
          cacheObjects = null;
          break;
        case 266:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("demon_Tarani.anm3");
          break;
        case 267:
          Animation.unload("gerl_Kornelia_mag_stoi.anm3");
          Animation.unload("gerl_Kornelia_mag_caste.anm3");
          GameUtil.unloadResources(sceneResources);
          Animation.unload("portal_anm.anm3");
          GameUtil.unloadObject("portal_gfx.obj");
          GameUtil.unloadObject("gerl_Kornelia.obj");
          break;
        case 268:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("vbol_men.anm3");
          Animation.unload("vboll_Tarani.anm3");
          break;
        case 269:
          Animation.unload("catch.anm3");
          GameUtil.unloadObject("catchGFX.obj");
          break;
        case 270:
          GameUtil.unloadResources(sceneResources);
          Animation.unload("crown.anm3");
          Animation.unload("gerl_Vill_mag_stoi.anm3");
          Animation.unload("gerl_Vill_mag_caste.anm3");
          GameUtil.unloadObject("crownGFX.obj");
          GameUtil.unloadObject("gerl_Vill_mag_stoi.obj");
          rightImage = null;
          leftImage = null;
          break;
        case 271:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("steal.anm3");
          Animation.unload("gerl_HaiLin_mag_caste.anm3");
          Animation.unload("gerl_HaiLin_mag_stoi.anm3");
          GameUtil.unloadObject("stealGFX.obj");
          break;
        case 272:
          Animation.unload("turtle.anm3");
          GameUtil.unloadObject("turtle_gfx.obj");
          GameUtil.unloadObject("braceletGFX.obj");
          break;
        case 273:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("cat_go.anm3");
          GameUtil.unloadObject("cat_gfx.obj");
          break;
        case 274:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("stregth.anm3");
          Animation.unload("gerl_Kornelia_mag_caste.anm3");
          GameUtil.unloadObject("stregth.obj");
          break;
        case 275:
          Viewport.reset();
          Animation.unload("daving.anm3");
          break;
        case 276:
          Viewport.reset();
          Animation.unload("gerl_Tarani_mag_stoi.anm3");
          Animation.unload("gerl_Tarani_mag_caste.anm3");
          Animation.unload("demon_Tarani.anm3");
          Animation.unload("wall.anm3");
          GameUtil.unloadObject("wall.obj");
          GameUtil.unloadObject("gerl_Tarani.obj");
          break;
        case 277:
          if (sceneResources != null) {
            GameUtil.unloadResources(sceneResources);
          }
          Animation.unload("twice.anm3");
          break;
        case 278:
          GameUtil.unloadResources(sceneResources);
          Animation.unload("plant.anm3");
          Animation.unload("gerl_Kornelia_mag_caste.anm3");
          Animation.unload("gerl_Kornelia_mag_stoi.anm3");
          GameUtil.unloadObject("gerl_Kornelia.obj");
          GameUtil.unloadObject("plant.obj");
          break;
        default:
          break;
      }
      background = null;
      sceneResources = null;
      animFile = null;
      currentAnim = null;
      cellFlags = null;
      cellCoords = null;
      particles = null;
      centerButtonState = null;
      beadGroup = null;
      objectData = null;
      labelNames = null;
      active2 = false;
    }
    if (!active3) {
      return;
    }
    bannerText = null;
    Animation.unload("interface.anm3");
    active3 = false;
  }

  // Shows the title dialog of the current mini-game.
  public static final void showTitle() {
    switch (state) {
      case 257:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(177));
        return;
      case 258:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(178));
        return;
      case 259:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(179));
        return;
      case 260:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(174));
        return;
      case 261:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(181));
        return;
      case 262:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(175));
        return;
      case 263:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(176));
        return;
      case 264:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(180));
        return;
      case 265:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(186));
        return;
      case 266:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(187));
        return;
      case 267:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(182));
        return;
      case 268:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(188));
        return;
      case 269:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(183));
        return;
      case 270:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(184));
        return;
      case 271:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(189));
        break;
      case 272:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(185));
        return;
      case 273:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(190));
        return;
      case 274:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(191));
        return;
      case 275:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(192));
        return;
      case 276:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(193));
        return;
      case 277:
        canvas.showDialog(2, 0, GameUtil.getString(106), GameUtil.getString(194));
        return;
      case 278:
        canvas.showDialog(2, 0, GameUtil.getString(111), GameUtil.getString(195));
        return;
      default:
        break;
    }
  }

  // Fills in the help pages of the current mini-game.
  public static final void showTutorial() {
    switch (state) {
      case 257:
        canvas.setItem(216, canvas.getItem(216));
        canvas.refresh();
        return;
      case 258:
        canvas.setItem(213, canvas.getItem(213));
        canvas.refresh();
        return;
      case 259:
        canvas.setItem(211, canvas.getItem(211));
        canvas.refresh();
        return;
      case 260:
        for (int n = 199; n < 206; n++) {
          canvas.setItem(n, canvas.getItem(n));
        }
        canvas.setItem(214, canvas.getItem(214));
        canvas.refresh();
        return;
      case 261:
        canvas.setItem(228, canvas.getItem(228));
        canvas.refresh();
        return;
      case 262:
        canvas.setItem(219, canvas.getItem(219));
        canvas.refresh();
        return;
      case 263:
        canvas.setItem(215, canvas.getItem(215));
        canvas.refresh();
        return;
      case 264:
        canvas.setItem(217, canvas.getItem(217));
        canvas.refresh();
        return;
      case 265:
        for (int n = 198; n < 199; n++) {
          canvas.setItem(198, canvas.getItem(198));
        }
        canvas.setItem(227, canvas.getItem(227));
        canvas.refresh();
        return;
      case 266:
        canvas.setItem(212, canvas.getItem(212));
        canvas.refresh();
        return;
      case 267:
        canvas.setItem(229, canvas.getItem(229));
        canvas.refresh();
        return;
      case 268:
        for (int n = 206; n < 209; n++) {
          canvas.setItem(n, canvas.getItem(n));
        }
        canvas.setItem(221, canvas.getItem(221));
        canvas.refresh();
        return;
      case 269:
        canvas.setItem(223, canvas.getItem(223));
        canvas.refresh();
        return;
      case 270:
        canvas.setItem(220, canvas.getItem(220));
        canvas.refresh();
        return;
      case 271:
        canvas.setItem(218, canvas.getItem(218));
        canvas.refresh();
        break;
      case 272:
        canvas.setItem(224, canvas.getItem(224));
        canvas.refresh();
        return;
      case 273:
        canvas.setItem(226, canvas.getItem(226));
        canvas.refresh();
        return;
      case 274:
        for (int n = 209; n < 211; n++) {
          canvas.setItem(n, canvas.getItem(n));
        }
        canvas.setItem(222, canvas.getItem(222));
        canvas.refresh();
        return;
      case 275:
        canvas.setItem(225, canvas.getItem(225));
        canvas.refresh();
        return;
      case 276:
        canvas.setItem(230, canvas.getItem(230));
        canvas.refresh();
        return;
      case 277:
        canvas.setItem(231, canvas.getItem(231));
        canvas.refresh();
        return;
      case 278:
        canvas.showDialog(2, 0, GameUtil.getString(123), GameUtil.getString(232));
        return;
      default:
        break;
    }
  }

  private static final void handleEvent(int arg1) {
    if ((state == 275) && (arg1 == 1000) && (mode != 1)) {
      return;
    }
    if (state != 270) {
      mode = arg1;
      angle2 = currentTime;
    }
    switch (state) {
      case 258:
        switch (arg1) {
          case 1001:
            Animation.resetFrames(cursorImage = Animation.find("gerl_Kornelia_obich_stoi.anm3", "3"));
            return;
          case 1002:
            Animation.resetFrames(cursorImage = Animation.find("gerl_Kornelia_obich_stoi.anm3", "2"));
            break;
          default:
            break;
        }
        break;
      case 259:
        if (arg1 == 1001) {
          hitCount = 100;
        }
        return;
      case 264:
        active = false;
        switch (arg1) {
          case 1000:
            bumped = false;
            break;
          case 1001:
          case 1002:
            for (int n = 0; n < beadGroup.length; n += 8) {
              if (beadGroup[n] < 100) {
                beadGroup[n] += 100;
              }
              beadGroup[n + 7] = currentTime;
            }
            break;
          default:
            break;
        }
        return;
      case 267:
        switch (arg1) {
          case 1000:
            currentAnim = Animation.find("gerl_Kornelia_mag_caste.anm3", "1");
            break;
          case 1001:
            currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3");
            break;
          case 1002:
            currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2");
            break;
          default:
            return;
        }
        Animation.resetFrames(currentAnim);
        return;
      case 269:
        if (arg1 == 1002) {
          pickNextCell();
        }
        return;
      case 270:
        switch (arg1) {
          case 1000:
            if (mode != 2) {
              mode = 2;
              angle2 = currentTime;
              return;
            }
            bonusValue = 50;
            cooldown = GameUtil.toFixed(50);
            lastTime = GameUtil.roundFixed((long) currentTime);
            lastTapTime = -1;
            deadline = GameUtil.toFixed(GameUtil.mulRound(chunkCount - dataLength, -8));
            break;
          case 1001: {
            bonusValue = 100;
            int score = randomPercent(currentTime, currentValue, levelIndex);
            setPointsAmount(score);
            showOrUpdateMessage(score, centerX, chunkIndex);
            canvas.playSound((byte) 3);
            break;
          }
          case 1002:
            canvas.playSound((byte) 4);
            break;
          default:
            break;
        }
        mode = arg1;
        angle2 = currentTime;
        return;
      case 272:
        switch (arg1) {
          case 0:
            pickDistinctIndices(objectData, null);
            pickDistinctIndices(beadGroup, objectData);
            for (int n = 0; n < objectData.length; n++) {
              centerButtonState[n + n] = particles[objectData[n] << 1];
              centerButtonState[n + n + 1] = particles[(objectData[n] << 1) + 1];
            }
            break;
          case 1:
            count = GameUtil.randomInt(objectData.length);
            break;
          case 2:
            animating = false;
            pickDistinctIndices(beadGroup, objectData);
            break;
          case 3:
            lastTornadoStep = currentTime;
            bufferSize = 0;
            break;
          case 4:
            bitCount = -1;
            setStrelkaPosition(cursorIndex2 = GameUtil.randomInt(objectData.length));
            break;
          default:
            break;
        }
        return;
      case 275:
        switch (arg1) {
          case 1:
          case 1000:
          case 1001:
            Animation.resetFrames(animFile = Animation.find("daving.anm3", "irma1"));
            if (arg1 == 1) {
              cursor3 = 0;
              Viewport.offsetY = 0;
              Viewport.offsetX = 0;
              playerX = 160;
              playerY = 160;
              dragY = -1;
              barOffset = -1;
              for (int n = 0; n < objectData.length; n += 9) {
                objectData[n + 2] = -1;
                objectData[n + 5] = 0;
              }
              int startValue = currentValue;
              Animation bonusAnim = Animation.find("daving.anm3", "bonus");
              // Four ints per bonus: state, start time, x, y.
              particles = new int[40];
              int visibleCount = 0;
              int index = 0;
              int slot = 0;
              int slotWidth = Viewport.width / 11;
              while (index < particles.length) {
                particles[index + 2] = slotWidth * slot + GameUtil.randomize(slotWidth, 20, 0);
                particles[index + 3] = 75 + GameUtil.randomInt(170);
                particles[index] = 0;
                particles[index + 1] = startValue - GameUtil.randomInt(bonusAnim.getLength());
                if (particles[index + 2] < 240) {
                  visibleCount++;
                }
                index += 4;
                slot++;
              }
              // Copy the bonuses of the first screen to the end so the level wraps around.
              int copyLength = visibleCount << 2;
              System.arraycopy(particles, 0, particles, particles.length - copyLength, copyLength);
              for (int n = particles.length - copyLength; n < particles.length; n += 4) {
                particles[n + 2] = Viewport.width - 240 + particles[n + 2];
              }
              flashLevel = particles.length - copyLength;
              Viewport.scrollTo(currentValue, true);
              return;
            }
            if (arg1 == 1000) {
              gridCols2 = currentTime;
              return;
            }
            break;
          case 1002:
            Animation.resetFrames(animFile = Animation.find("daving.anm3", "irma2"));
            break;
          default:
            break;
        }
        return;
      case 276:
        switch (arg1) {
          case 1001:
            baseY = -1;
            currentAnim = Animation.find("gerl_Tarani_mag_stoi.anm3", "3");
            showOrUpdateMessage(randomPercent(currentTime, currentValue, levelIndex), objectData[cursorIndex << 2], objectData[(cursorIndex << 2) + 1]);
            return;
          case 1002:
            baseY = -1;
            currentAnim = Animation.find("gerl_Tarani_mag_stoi.anm3", "2");
            break;
          default:
            break;
        }
        return;
      case 278:
        switch (arg1) {
          case 1000:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "1"));
            return;
          case 1001:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "3"));
            showOrUpdateMessage(lastShownValue + randomPercent(currentTime, currentValue, levelIndex), barX, barY);
            return;
          case 1002:
            Animation.resetFrames(currentAnim = Animation.find("gerl_Kornelia_mag_stoi.anm3", "2"));
            break;
          default:
            break;
        }
        return;
      default:
        break;
    }
  }

  // Draws the floating score text, rising with time, and hides it after three seconds.
  private static final void drawMessage(Graphics graphics, int speed) {
    if (bannerText != null) {
      long elapsed = GameUtil.roundFixed(currentTime - messageTime);
      long textY = GameUtil.mulFixed(elapsed, GameUtil.toFixed(-GameUtil.mulRound(speed, 20))) + endTime;
      GameUtil.drawString(graphics, messageX, GameUtil.fixedToInt(textY), bannerText, 0);
      if (currentTime - messageTime < bonusCount) {
        Animation.draw(graphics, "1", "interface.anm3", false, messageX, GameUtil.fixedToInt(endTime), currentTime, messageTime, false, false);
      }
      if (currentTime - messageTime > 3000L) {
        clearMessage();
      }
    }
  }

  private static final void showMessage(int value, int x, int y) {
    if (mode2 != 0) {
      value = GameUtil.mulRound(value, 103);
    }
    bannerText = new StringBuffer().append("").append(value).toString();
    lastShownValue = value;
    messageTime = currentTime;
    messageX = x;
    endTime = GameUtil.toFixed(y);
  }

  private static final void updateMessage(int value) {
    if (mode2 != 0) {
      value = GameUtil.mulRound(value, 103);
    }
    lastShownValue = value;
    bannerText = new StringBuffer().append("").append(value).toString();
  }

  private static final void showOrUpdateMessage(int value, int x, int y) {
    if (hasMessage()) {
      updateMessage(value);
      return;
    }
    showMessage(value, x, y);
  }

  private static final boolean hasMessage() {
    return messageTime >= 0L;
  }

  private static final void clearMessage() {
    bannerText = null;
    messageTime = -1L;
    lastShownValue = 0;
  }

  public static final int getTimer() {
    return GameUtil.fixedToInt(startTime);
  }

  public static final int getRemainingTime() {
    int remaining = levelIndex - currentTime + currentValue;
    return remaining < 0 ? 0 : remaining;
  }

  public static final void setCameraOffset(int paramInt7, int paramInt4) {
    if (phase != 1) {
      return;
    }
    anchorX4 = paramInt7;
    anchorY3 = paramInt4;
  }
}
