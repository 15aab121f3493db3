/*
 * Loads keyframed sprite animations from resource files and draws them at a given time in
 * milliseconds, where each frame lasts 50 ms. open reads the current file: its animations, a table
 * of backgrounds and a list of linked files. play then picks one animation from that file, loads
 * the linked files its type-3 elements name, and sets up a background image or tile map. paint
 * draws the animation's visible elements on each call. Static per-file tables hold what is loaded,
 * and load/release keep a reference count per linked file. interpolate writes search caches into
 * each animation's byte array, and seekFrames clears them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Animation {
  /**
   * Start time in ms that the frame clock counts from; -1 after a reset means the next paint takes
   * its current time as the start.
   */
  private int position;
  /**
   * Index of the last frame, so the animation spans frameCount * 50 ms.
   */
  private short frameCount;
  /**
   * When set, track keys and values are 2 bytes each instead of 1.
   */
  private boolean wideIndex;
  /**
   * All animations read from the same file, indexed by type-5 elements.
   */
  private Animation[] siblings;
  /**
   * Offset in bytes of each element's record: type byte, 16-bit index, x and y cache bytes, 16-bit
   * start, then a length-prefixed label and a length-prefixed name.
   */
  private short[] keyframeOffsets;
  /**
   * One bit per element selecting the flip of a nested type-3 animation; only read for file
   * versions above 41.
   */
  private byte[] flags = null;
  /**
   * Two entries per element, at 2k and 2k+1, holding the byte offsets of its x and y tracks.
   */
  private short[] offsets;
  /**
   * Per element, one row of frame visibility bits padded to whole bytes.
   */
  private byte[] visibilityBits;
  private byte[] bytes;
  /**
   * Element whose tracks give the camera point subtracted from the draw position; a negative value
   * disables this.
   */
  private short anchorIndex = -1;
  private SpriteSheet sheet;
  private static String currentFile;
  /**
   * File name to load count, stored as a Byte and read back unsigned.
   */
  private static Hashtable refCounts = new Hashtable(10);
  /**
   * File name to the array of animations in the order read.
   */
  private static Hashtable rootsByFile = new Hashtable(10);
  /**
   * File name to a table of animation name to Animation.
   */
  private static Hashtable animationsByFile = new Hashtable(10);
  /**
   * Names of the files that type-3 elements point into, by their 16-bit index.
   */
  private static String[] linkedFiles = new String[0];
  /**
   * Marks which linked files the current play call has loaded, so releaseCurrent releases exactly
   * those.
   */
  private static boolean[] linkedFileLoaded = new boolean[0];
  /**
   * Animation name to its background resource name; names ending in ".dmp" mean a tile map, others
   * an image.
   */
  private static Hashtable backgroundFiles = new Hashtable(5);
  private static String currentName = "";
  private static Image backgroundImage;
  private static boolean tileMapShown;
  /**
   * View size given to play, used to centre and clamp the tile map scroll.
   */
  private static int viewWidth;
  private static int viewHeight;

  /**
   * Reads the names stored in the x track of the first type-4 element; the first byte gives the
   * entry count, and each entry is a tick of 1 or 2 bytes that is skipped, then a length-prefixed
   * string.
   */
  static final String[] readStrings(Animation animation) {
    String[] result = new String[0];
    int stopFrame = -1;
    if ((stopFrame = findStopFrame(animation)) != -1) {
      int pos = animation.offsets[(stopFrame + stopFrame)];
      result = new String[animation.bytes[(pos++)]];
      for (int k = 0; k < result.length; k++) {
        if (animation.wideIndex)
          pos += 2;
        else
          pos++;
        int length = animation.bytes[pos];
        pos++;
        result[k] = new String(animation.bytes, pos, length);
        pos += length;
      }
    }
    return result;
  }

  /**
   * Reads the same entries as readStrings but keeps the tick values in ms (ticks times 50). For
   * example, a tick of 3 gives 150. Returns an empty array when no type-4 element exists.
   */
  static final int[] readTicks(Animation animation) {
    int[] result = new int[0];
    int stopFrame = -1;
    if ((stopFrame = findStopFrame(animation)) != -1) {
      int pos = animation.offsets[(stopFrame + stopFrame)];
      result = new int[animation.bytes[(pos++)]];
      for (int k = 0; k < result.length; k++) {
        if (animation.wideIndex) {
          result[k] = GameUtil.readShortAt(animation.bytes, pos);
          pos += 2;
        } else {
          result[k] = animation.bytes[pos];
          pos++;
        }
        result[k] *= 50;
        int length = animation.bytes[pos];
        pos++;
        pos += length;
      }
    }
    return result;
  }

  /**
   * Linear scan that returns the index of the first element whose type byte is 4, or -1.
   */
  private static final int findStopFrame(Animation animation) {
    int found = -1;
    short[] keys = animation.keyframeOffsets;
    byte[] data = animation.bytes;
    int count = keys.length;
    for (int k = 0; k < count; k++)
      if (data[keys[k]] == 4) {
        found = k;
        break;
      }
    return found;
  }

  /**
   * Returns the x or y track value of the first type-2 element whose label equals label, evaluated
   * at frame 0, or 0 if no element matches.
   */
  static final int getLabelValue(Animation animation, boolean horizontal, int time, String label, boolean labelsOnly) {
    int value = 0;
    boolean matchAnyType = false;
    int found = -1;
    short[] keys = animation.keyframeOffsets;
    byte[] data = animation.bytes;
    int count = keys.length;
    for (int k = 0; k < count; k++) {
      int offset = keys[k];
      // entries of type 2 carry a label name after a 7-byte header
      if ((matchAnyType) || (data[offset] == 2)) {
        // The label's length byte sits 7 bytes into the record, with its characters right after
        // it.
        offset += 7;
        if (new String(data, offset + 1, data[offset]).equals(label)) {
          found = k;
          break;
        }
      }
    }
    if (found >= 0) {
      int at = 0;
      short keyOffset = animation.keyframeOffsets[found];
      int trackIndex = found + found;
      if (!horizontal)
        trackIndex++;
      short track = animation.offsets[trackIndex];
      // Uses the same x/y cache byte that paint uses for this element's track.
      int cursor = keyOffset + (horizontal ? 3 : 4);
      int sub = at % 50;
      int frame = at / 50;
      value = interpolate(animation.bytes, cursor, track, frame, sub, animation.wideIndex);
    }
    return value;
  }

  /**
   * The -1 position makes the next paint restart the clock from its own time.
   */
  static final void resetFrames(Animation animation) {
    seekFrames(animation, -1L);
  }

  /**
   * Zeroes every element's two cache bytes so interpolate's next search starts from the first key,
   * then stores the new start time.
   */
  static final void seekFrames(Animation animation, long time) {
    int start = (int)time;
    int count = animation.keyframeOffsets.length;
    for (int k = 0; k < count; k++) {
      short offset = animation.keyframeOffsets[k];
      animation.bytes[(offset + 3)] = 0;
      animation.bytes[(offset + 4)] = 0;
    }
    animation.position = start;
  }

  /**
   * Assumes the file and name are loaded; a missing file makes the table lookup throw.
   */
  static final void seek(String file, String name, long time) {
    Animation animation = (Animation)((Hashtable)animationsByFile.get(file)).get(name);
    seekFrames(animation, time);
  }

  static final void rewind(String file, String name) {
    Animation animation = (Animation)((Hashtable)animationsByFile.get(file)).get(name);
    seekFrames(animation, -1L);
  }

  /**
   * Draws one frame of the animation at (x, y) and returns true once a non-looping animation has
   * run past its last frame. Mirroring is turned off when a background is drawn. The sub-frame
   * remainder is used only with a background, so the camera moves smoothly; without one, elements
   * snap to whole frames.
   */
  static final boolean paint(Graphics g, Animation animation, boolean flip, int x, int y, long now, long startTime, boolean loop, boolean withBackground) {
    boolean finished = false;
    if ((flip) && (withBackground))
      flip = false;
    // A non-negative startTime overrides the stored clock; nested type-3 animations pass one in.
    int start = startTime < 0L ? animation.position : (int)startTime;
    if (animation.position < 0) {
      animation.position = (int)now;
      if (startTime < 0L)
        start = animation.position;
    }
    int elapsed = (int)now - start;
    int frame = elapsed / 50;
    int sub = withBackground ? elapsed % 50 : 0;
    int lastFrame = animation.frameCount;
    // Example: frameCount 10, elapsed 600 gives frame 12; looping turns it into 12 % 11 = 1, and
    // otherwise the frame is held at 10 with finished set.
    if (elapsed > lastFrame * 50) {
      if (loop)
        frame %= (lastFrame + 1);
      else {
        frame = lastFrame;
        finished = true;
      }
    }
    int anchorX = 0;
    int anchorY = 0;
    short anchor;
    if ((anchor = animation.anchorIndex) >= 0) {
      short anchorOffset = animation.keyframeOffsets[anchor];
      int trackIndex = anchor + anchor;
      short trackX = animation.offsets[trackIndex];
      short trackY = animation.offsets[(trackIndex + 1)];
      anchorX = interpolate(animation.bytes, anchorOffset + 3, trackX, frame, sub, animation.wideIndex);
      anchorY = interpolate(animation.bytes, anchorOffset + 4, trackY, frame, sub, animation.wideIndex);
    }
    if (withBackground) {
      if (backgroundImage != null) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left follows the camera.
        g.drawImage(backgroundImage, x - anchorX, y - anchorY, 20);
      } else if (tileMapShown) {
        int halfWidth = viewWidth >> 1;
        int halfHeight = viewHeight >> 1;
        // Keeps the camera at least half a view inside the map, so the map scroll set below never
        // goes negative or past the map's far edge.
        anchorX = GameUtil.clamp(anchorX, halfWidth, TileMap.width - halfWidth);
        anchorY = GameUtil.clamp(anchorY, halfHeight, TileMap.height - halfHeight);
        TileMap.x = anchorX;
        TileMap.x -= halfWidth;
        TileMap.y = anchorY;
        TileMap.y -= halfHeight;
        TileMap.draw(g, x - halfWidth, y - halfHeight, now);
      }
    }
    int baseX;
    if (flip)
      baseX = x + anchorX;
    else
      baseX = x - anchorX;
    int baseY = y - anchorY;
    int count = animation.keyframeOffsets.length;
    for (int index = 0; index < count; index++) {
      int element = index;
      int frames = animation.frameCount;
      short offset = animation.keyframeOffsets[element];
      byte[] data = animation.bytes;
      short[] tracks = animation.offsets;
      byte[] visibility = animation.visibilityBits;
      byte type;
      Animation source;
      boolean wide;
      // Types 1 and 3 use this animation's own data; type 5 switches data, tracks, visibility and
      // frame count to the referenced sibling element; other types are not drawn.
      switch (type = animation.bytes[offset]) {
      case 1:
      case 3:
        source = null;
        wide = animation.wideIndex;
        break;
      case 5: {
        // reference to an element of a sibling animation
        int refIndex = element + element;
        short siblingAt = tracks[refIndex];
        // Both track slots of a reference element are offsets to single bytes, the sibling index
        // and that sibling's element index, rather than tracks.
        element = data[tracks[(refIndex + 1)]];
        source = animation.siblings[data[siblingAt]];
        wide = source.wideIndex;
        offset = source.keyframeOffsets[element];
        data = source.bytes;
        tracks = source.offsets;
        visibility = source.visibilityBits;
        frames = source.frameCount;
        break;
      }
      default:
        continue;
      }
      // one visibility bit per frame, rows padded to whole bytes
      boolean visible;
      if (frame <= frames) {
        // Example: with frames 10 a row is (11 >> 3) + 1 = 2 bytes, so frame 9 of element 3 reads
        // byte 7 under GameUtil.bitMask(1).
        int rowBytes = ((frames + 1) >> 3) + 1;
        visible = (visibility[(rowBytes * element + (frame >> 3))] & GameUtil.bitMask(frame % 8)) != 0;
      } else {
        visible = false;
      }
      if (visible) {
        int trackIndex = element + element;
        short trackX = tracks[trackIndex];
        short trackY = tracks[(trackIndex + 1)];
        int offsetX = interpolate(data, offset + 3, trackX, frame, sub, wide);
        int drawY = interpolate(data, offset + 4, trackY, frame, sub, wide) + baseY;
        int drawX;
        // The type byte tested is the one at the record being read, so a reference whose target
        // element is type 1 is mirrored as well.
        if (flip && data[offset] == 1)
          drawX = baseX - offsetX;
        else
          drawX = offsetX + baseX;
        int glyph;
        if (source == null) {
          // The 16-bit index is a sprite frame for type 1 and a linkedFiles index for type 3.
          glyph = (data[(offset + 1)] & 0xFF) << 8 | data[(offset + 1 + 1)] & 0xFF;
        } else {
          // A reference draws the frame number stored in its own record, taken from the sibling's
          // sheet.
          short ownOffset = animation.keyframeOffsets[index];
          glyph = (animation.bytes[(ownOffset + 1)] & 0xFF) << 8 | animation.bytes[(ownOffset + 1 + 1)] & 0xFF;
        }
        switch (type) {
        case 1:
          // Shifts left by the frame width so the mirrored sprite ends where an unmirrored one
          // would start.
          if (flip)
            drawX -= animation.sheet.frames[glyph].width;
          GameUtil.drawFrame(g, animation.sheet, glyph, flip, drawX, drawY);
          break;
        case 3: {
          // The nested animation runs on this animation's clock, starting this many ms into it and
          // looping.
          int duration = ((data[(offset + 5)] & 0xFF) << 8 | data[(offset + 5 + 1)] & 0xFF) * 50;
          String file = linkedFiles[glyph];
          int labelAt = offset + 7;
          int nameAt = labelAt + data[labelAt];
          nameAt++;
          String name = new String(data, nameAt + 1, data[nameAt]);
          boolean labelFlip = flip;
          if (animation.flags != null)
            labelFlip = (animation.flags[(element >> 3)] & GameUtil.bitMask(element % 8)) != 0;
          paintNamed(g, name, file, labelFlip, drawX, drawY, frame * 50 + sub, duration, true, false);
          break;
        }
        case 5:
          GameUtil.drawFrame(g, source.sheet, glyph, flip, drawX, drawY);
          break;
        default:
          break;
        }
      }
    }
    return finished;
  }

  /**
   * Finds the track keys around frame and interpolates linearly between their values. Before the
   * first key it returns the first key's value, after the last key the last one's, and with no
   * keys 0. Example, narrow keys (0,10) and (4,30) at frame 2, sub 25: ratio = 125 * 1000 / 200 =
   * 625, scaled = 625 * 20 + 10000 = 22500, rounded to 23000, giving 23.
   */
  private static final int interpolate(byte[] data, int cursor, int track, int frame, int sub, boolean wide) {
    int value = 0;
    int step = wide ? 2 : 1;
    int prevFrame = 0;
    int nextFrame = 0;
    int keysStart = track + 1;
    byte keyCount = data[track];
    // Each key is a frame then a value, so a track holds keyCount * 2 entries of 1 or 2 bytes.
    int span = keyCount << 1;
    if (wide)
      span *= step;
    int keysEnd = span + keysStart;
    int scanFrom;
    // long tracks remember the last key found so the search can start there
    if (keyCount > 15) {
      int skip = data[cursor] << 1;
      if (wide)
        skip *= step;
      scanFrom = skip + keysStart;
      int cachedFrame;
      if (wide)
        cachedFrame = (data[scanFrom] & 0xFF) << 8 | data[(scanFrom + 1)] & 0xFF;
      else
        cachedFrame = data[scanFrom];
      if (cachedFrame > frame)
        scanFrom = keysStart;
    } else {
      scanFrom = keysStart;
    }
    int prev = -1;
    int next = -1;
    int stride = step << 1;
    if (wide) {
      for (int at = scanFrom; at < keysEnd; at += stride) {
        int keyFrame;
        if ((keyFrame = (data[at] & 0xFF) << 8 | data[(at + 1)] & 0xFF) > frame) {
          nextFrame = keyFrame;
          next = at;
          break;
        }
        prevFrame = keyFrame;
        prev = at;
      }
    } else {
      for (int at = scanFrom; at < keysEnd; at += stride) {
        if (data[at] > frame) {
          nextFrame = data[at];
          next = at;
          break;
        }
        prev = at;
      }
    }
    if ((prev == -1) && (next == -1))
      return 0;
    int found;
    if ((prev != -1) && (next == -1)) {
      if (wide)
        value = GameUtil.readShortAt(data, prev + 2);
      else
        value = data[(prev + 1)];
      found = prev;
    } else if ((prev == -1) && (next != -1)) {
      if (wide)
        value = GameUtil.readShortAt(data, next + 2);
      else
        value = data[(next + 1)];
      found = next;
    } else {
      int fromValue;
      int toValue;
      if (wide) {
        fromValue = GameUtil.readShortAt(data, prev + 2);
        toValue = GameUtil.readShortAt(data, next + 2);
      } else {
        // The narrow loop does not record the previous frame, so it is read here.
        prevFrame = data[prev];
        fromValue = data[(prev + 1)];
        toValue = data[(next + 1)];
      }
      int fromTime = prevFrame * 50;
      int toTime = nextFrame * 50;
      int time = frame * 50 + sub;
      int ratio = (time - fromTime) * 1000 / (toTime - fromTime);
      int scaled;
      // Adding or subtracting 500 before dividing by 1000 rounds half away from zero.
      if ((scaled = ratio * (toValue - fromValue) + fromValue * 1000) >= 0)
        scaled += 500;
      else
        scaled -= 500;
      value = scaled / 1000;
      found = prev;
    }
    if (keyCount > 15) {
      // Stores the key index found (its byte offset divided by the key size) for the next search.
      data[cursor] = (byte)((found - keysStart) / (wide ? 4 : 2));
    }
    return value;
  }

  /**
   * Returns null when the file or the name is not loaded, unlike the other lookups, which throw.
   */
  static final Animation find(String file, String name) {
    Hashtable table;
    Animation animation = null;
    if ((table = (Hashtable)animationsByFile.get(file)) != null)
      animation = (Animation)table.get(name);
    return animation;
  }

  static final boolean paintNamed(Graphics g, String name, String file, boolean flip, int x, int y, long now, long startTime, boolean loop, boolean withBackground) {
    Animation animation = (Animation)((Hashtable)animationsByFile.get(file)).get(name);
    return paint(g, animation, flip, x, y, now, startTime, loop, withBackground);
  }

  /**
   * Counts one more use of file; only the first use reads it. Version or read errors are
   * swallowed, leaving the file unregistered while the count still rises.
   */
  static final void load(String file) {
    int count = refCount(file);
    int previous = count;
    count++;
    if (previous == 0) {
      DataInputStream stream = GameUtil.openResource(file);
      try {
        int version;
        checkVersion(version = GameUtil.readInt32(stream));
        readSequences(stream, file, version);
        long start = -1L;
        Animation[] roots = (Animation[])rootsByFile.get(file);
        for (int k = 0; k < roots.length; k++)
          seekFrames(roots[k], start);
      } catch (Exception e) {
      } finally {
        if (stream != null)
          try {
            stream.close();
          } catch (IOException e) {
          }
      }
    }
    // The count is stored in a byte, so a 256th load is stored as 0.
    refCounts.put(file, new Byte((byte)count));
  }

  private static final void checkVersion(int version) {
    // Files above version 42 are refused; open lets this exception propagate, while load swallows
    // it.
    if (version > 42) {
      System.out.println("Unsupported version: " + version + ". Update your tools.");
      throw new IllegalArgumentException();
    }
  }

  private static final void readSequences(DataInputStream stream, String file, int version) throws IOException {
    Hashtable table;
    // Reuses an existing name table for the file, so a re-read replaces entries with the same
    // names.
    if ((table = (Hashtable)animationsByFile.get(file)) == null) {
      table = new Hashtable(30);
    }
    String sheetPath = GameUtil.readString(stream);
    String sheetName = GameUtil.readString(stream);
    SpriteSheet spriteSheet = new SpriteSheet(null, new Rect[0], sheetPath, sheetName);
    // An empty sheet path or name keeps an empty placeholder sheet; otherwise the sheet is found,
    // loaded if absent, and its by-name count raised for release to drop.
    if ((sheetPath.length() != 0) && (sheetName.length() != 0)) {
      if ((spriteSheet = GameUtil.findSheet(sheetPath, sheetName)) == null) {
        GameUtil.loadSheetFile(sheetPath);
        spriteSheet = GameUtil.findSheet(sheetPath, sheetName);
      }
      GameUtil.acquireSheetByName(sheetPath, sheetName);
    }
    int animationCount;
    // The count byte is read unsigned, allowing up to 255 animations per file.
    if ((animationCount = stream.readByte()) < 0)
      animationCount += 256;
    Animation[] animations = new Animation[animationCount];
    for (int index = 0; index < animationCount; index++) {
      animations[index] = new Animation();
      Animation animation = animations[index];
      animation.siblings = animations;
      animation.sheet = spriteSheet;
      table.put(GameUtil.readString(stream), animation);
      animation.frameCount = GameUtil.readInt16(stream);
      animation.anchorIndex = stream.readByte();
      animation.wideIndex = (stream.readByte() != 0);
      animation.bytes = new byte[GameUtil.readInt32(stream)];
      GameUtil.readFully(animation.bytes, stream);
      int keyCount = GameUtil.readInt32(stream);
      animation.keyframeOffsets = new short[keyCount];
      for (int k = 0; k < keyCount; k++)
        animation.keyframeOffsets[k] = GameUtil.readInt16(stream);
      animation.visibilityBits = new byte[GameUtil.readInt32(stream)];
      GameUtil.readFully(animation.visibilityBits, stream);
      int trackCount = GameUtil.readInt32(stream);
      animation.offsets = new short[trackCount];
      for (int k = 0; k < trackCount; k++)
        animation.offsets[k] = GameUtil.readInt16(stream);
      if (version > 41) {
        animation.flags = new byte[GameUtil.readInt32(stream)];
        GameUtil.readFully(animation.flags, stream);
      }
    }
    rootsByFile.put(file, animations);
    animationsByFile.put(file, table);
  }

  /**
   * Switches to animation name of the current file, sized to width by height. Files already marked
   * as loaded are released first. Each distinct linked file used by a type-3 element is then
   * loaded once. The animation and its nested ones are reset, and its background is set up.
   */
  static final void play(String name, int width, int height) {
    releaseCurrent();
    Animation animation = find(currentFile, name);
    tileMapShown = false;
    linkedFileLoaded = new boolean[linkedFiles.length];
    for (int k = 0; k < animation.keyframeOffsets.length; k++) {
      short offset = animation.keyframeOffsets[k];
      switch (animation.bytes[offset]) {
      case 3: {
        int fileIndex;
        if (!linkedFileLoaded[(fileIndex = (animation.bytes[(offset + 1)] & 0xFF) << 8 | animation.bytes[(offset + 1 + 1)] & 0xFF)]) {
          linkedFileLoaded[fileIndex] = true;
          load(linkedFiles[fileIndex]);
        }
        break;
      }
      default:
        break;
      }
    }
    long start = -1L;
    // Same lookup as find above; the reset must follow loading, since nested animations only exist
    // once their files are read.
    Animation target = (Animation)((Hashtable)animationsByFile.get(currentFile)).get(name);
    seekFrames(target, start);
    for (int k = 0; k < target.keyframeOffsets.length; k++) {
      int offset = target.keyframeOffsets[k];
      if (target.bytes[offset] == 3) {
        short fileIndex = GameUtil.readShortAt(target.bytes, offset + 1);
        String file = linkedFiles[fileIndex];
        offset += 7;
        // Skips the label (length byte plus characters) to reach the name's length byte.
        int nameAt = offset + (target.bytes[offset] + 1);
        seek(file, new String(target.bytes, nameAt + 1, target.bytes[nameAt]), start);
      }
    }
    String background;
    if ((background = (String)backgroundFiles.get(name)) != null && background.length() > 4) {
      if (background.substring(background.length() - 4, background.length()).equals(".dmp")) {
        try {
          // The resource path gets a leading slash and a trailing "2" appended.
          TileMap.load("/" + background + "2");
          TileMap.setTime(-1L);
          TileMap.setSize(width, height);
          // Centres the view on the LOCATOR label, then clamps it into the map. Example: width 176
          // and LOCATOR x 50 give left -38, clamped to 0.
          int left = getLabelValue(animation, true, 0, "LOCATOR", true) - width / 2;
          int top = getLabelValue(animation, false, 0, "LOCATOR", true) - height / 2;
          if (left + width > TileMap.width)
            left = TileMap.width - width;
          if (left < 0)
            left = 0;
          if (top + height > TileMap.height)
            top = TileMap.height - height;
          if (top < 0)
            top = 0;
          TileMap.setPosition(left, top);
          viewWidth = width;
          viewHeight = height;
        } catch (IOException e) {
        }
        // Set even when the map failed to load.
        tileMapShown = true;
      } else {
        backgroundImage = null;
        backgroundImage = GameUtil.loadImage(background);
      }
    }
    currentName = name;
  }

  /**
   * Drops one use of file; at zero its sheet is released by name and its tables removed. A count
   * already at zero stays at zero.
   */
  static final void release(String file) {
    int count = refCount(file);
    if (count > 0) {
      count--;
      if (count == 0) {
        Animation[] roots;
        if ((roots = (Animation[])rootsByFile.get(file)).length != 0)
          GameUtil.releaseSheetByName(roots[0].sheet.path, roots[0].sheet.name);
        animationsByFile.remove(file);
        rootsByFile.remove(file);
      }
    }
    refCounts.put(file, new Byte((byte)count));
  }

  private static final int refCount(String file) {
    int count = 0;
    Byte stored;
    if ((stored = (Byte)refCounts.get(file)) != null)
      count = GameUtil.unsignedByte(stored.byteValue());
    return count;
  }

  /**
   * Unloads the current file, then reads file as the new current one together with its background
   * table and linked file names. Each linked name gets '3' appended. currentFile is set only if
   * every read succeeds.
   */
  static final void open(String file) {
    unloadCurrent();
    DataInputStream stream = GameUtil.openResource(file);
    try {
      int version;
      checkVersion(version = GameUtil.readInt32(stream));
      readSequences(stream, file, version);
      backgroundFiles = null;
      backgroundFiles = GameUtil.readTable(stream, new String());
      int linkedFileCount;
      linkedFiles = new String[linkedFileCount = GameUtil.unsignedByte(stream.readByte())];
      for (int k = 0; k < linkedFileCount; k++)
        linkedFiles[k] = (GameUtil.readString(stream) + '3');
      currentFile = file;
    } catch (IOException e) {
    } finally {
      if (stream != null)
        try {
          stream.close();
        } catch (IOException e) {
        }
    }
  }

  /**
   * Undoes play: releases the linked files it loaded and drops the background, keeping the current
   * file loaded.
   */
  static final void releaseCurrent() {
    if ((currentFile == null) || (currentFile.length() == 0))
      return;
    for (int k = 0; k < linkedFileLoaded.length; k++)
      if (linkedFileLoaded[k])
        release(linkedFiles[k]);
    linkedFileLoaded = new boolean[0];
    String background = (String)backgroundFiles.get(currentName);
    currentName = "";
    // Mirrors play's test of more than 4 characters, so only backgrounds play set up are released.
    if ((background != null) && (background.length() >= 5)) {
      if (tileMapShown) {
        TileMap.release();
      }
      backgroundImage = null;
    }
  }

  /**
   * Releases the current file's sheet directly rather than by name and forgets every table and
   * linked file for it.
   */
  static final void unloadCurrent() {
    if (currentFile == null)
      return;
    releaseCurrent();
    Animation[] roots;
    if ((roots = (Animation[])rootsByFile.get(currentFile)) != null && roots.length != 0)
      GameUtil.releaseSheet(roots[0].sheet);
    animationsByFile.remove(currentFile);
    rootsByFile.remove(currentFile);
    currentFile = null;
    linkedFiles = new String[0];
    linkedFileLoaded = new boolean[0];
  }

  /**
   * Returns -1 after a reset until the next paint sets the start time.
   */
  final int getPosition() {
    return this.position;
  }

  final int getLength() {
    return this.frameCount * 50;
  }

  static final String getCurrentFile() {
    return currentFile != null ? currentFile : "";
  }

  public static final String getCurrentName() {
    return currentName;
  }
}
