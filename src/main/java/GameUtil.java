/*
 * Provides static helpers for a MIDP application: bitmap-font text drawing with scrolling,
 * sprite-sheet loading with per-name use counts, a software clip rectangle, language selection and
 * string loading, readers for binary resource formats, fixed-point, trigonometry and easing math,
 * and small int-array routines. Sheet files are read into bundles keyed by path and then by sheet
 * name; acquireSheet loads a sheet's image on first use and releaseSheet drops it when its count
 * reaches zero. Text calls need setFont first, because it fills lineHeights from the font sheet.
 * drawString maps characters through charIndex and draws each glyph with drawFrame, which also
 * honours the clip set by applyClip. The binary file readers open resources through openResource
 * and read most numbers as little-endian.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Has only static members and keeps all its state in static fields, so text, sheet, clip and
 * language state set by one caller is seen by every other caller.
 */
final class GameUtil
{
    /**
     * Localized strings indexed by getString; filled by loadStrings and null until a .str resource
     * has been read.
     */
    private static String[]          strings;
    /**
     * Chosen language code; initLanguage picks one only while this is null, so later calls reload
     * the same language.
     */
    private static String            language;
    /**
     * Candidate language codes; initLanguage sets each entry whose .str resource is missing or
     * empty to null, changing this shared array.
     */
    private static String[]          languages             = {
        "en", "fr", "es", "it", "de", "ru", "ro", "pl", "sk", "nl"
    };
    /**
     * Geometry groups by name, each a Hashtable from entry name to the int[] layout built in
     * loadGeometry; null before a load and after clearGeometry.
     */
    private static Hashtable         geometryGroups;
    /**
     * Pixel layout value read by loadImageTable; getPixelIndex decodes pixels only when it is 1,
     * and the starting -1 means nothing decodes before a load.
     */
    private static int               format                = -1;
    /**
     * Image table by name; each value is an Object[5] of width, height, bits per pixel, scale and
     * the packed pixel bytes.
     */
    private static Hashtable         imageData;
    /**
     * Sprite sheet whose frames serve as glyphs for all three fonts; set by setFont.
     */
    private static SpriteSheet       currentFont           = null;
    /**
     * Per-font line height filled by setFont; the text methods index it by font number, so they
     * need setFont to have run.
     */
    static byte[]                    lineHeights;
    /**
     * Extra vertical gap per font; drawLines reads only entry 0.
     */
    static byte[]                    lineSpacings          = 
    {
        0, 0, 0, 0
    };
    /**
     * Per-font horizontal adjustment added after each glyph; the -1 for font 0 makes each glyph
     * advance one pixel less than its width.
     */
    static byte[]                    spaceOffsets          = 
    {
        -1, 0, 0, 0
    };
    /**
     * Reference glyph per font: its frame height sets the line height, and its width is the
     * fallback advance for unmapped characters and the scroll margin in drawTextClipped.
     */
    private static char[]            defaultGlyphs         = 
    {
        '4', '4', '4', '4'
    };
    /**
     * Use count per sheet name; the key is the name alone, so same-named sheets in different
     * bundles share one count. loadSheetFile starts each new sheet at 0.
     */
    private static Hashtable         refCounts             = new Hashtable(20);
    /**
     * Sheets grouped by file path: each value is a Hashtable from sheet name to SpriteSheet.
     */
    private static Hashtable         bundles               = new Hashtable(10);
    /**
     * Software clip rectangle that drawImageClipped applies on top of each draw area while
     * clipActive is true.
     */
    private static int               clipX;
    private static int               clipY;
    private static int               clipW;
    private static int               clipH;
    private static boolean           clipActive            = false;
    /**
     * Seed of randomInt's generator; each call mixes in the current time.
     */
    private static long              randomSeed            = 0L;
    /**
     * Sine values for 0 to 90 degrees, one entry per degree, rising from 0 to 1024; sin and cos
     * fold every angle into this quarter.
     */
    private static int[]             sineTable             = 
    {
        0, 17, 36, 53, 72, 89, 107, 125, 142, 160, 178, 195, 213, 230, 248, 265, 
        283, 299, 316, 334, 350, 367, 384, 400, 417, 433, 448, 465, 480, 497, 512, 
        527, 543, 558, 572, 588, 602, 616, 630, 644, 658, 672, 685, 698, 712, 724, 
        736, 748, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 877, 887, 
        896, 904, 912, 920, 928, 936, 943, 949, 956, 962, 969, 974, 979, 984, 989, 
        993, 997, 1001, 1004, 1008, 1012, 1014, 1017, 1019, 1020, 1022, 1023, 
        1023, 1024, 1024
    };

    /**
     * Must run before any text method. Each font's line height is its reference glyph's frame
     * height minus 2; e.g. a '4' frame 12 pixels high gives a line height of 10. Only fonts 0 to 2
     * are filled.
     */
    static final void setFont(SpriteSheet font)
    {
        currentFont = font;
        lineHeights = new byte[3];
        for (int i = 0; i < 3; i++)
        {
            lineHeights[i] = (byte) (currentFont.frames[charIndex(defaultGlyphs[i], i)].height - 2);
        }
    }

    /**
     * Maps a character to a frame index in the font sheet for font 0, 1 or 2, or returns -1 when
     * the font has no glyph for it. Font 0 covers Cyrillic letters, digits and punctuation; fonts
     * 1 and 2 cover only digits plus one symbol each.
     */
    private static int charIndex(char ch, int font)
    {
        int index = -1;
        switch (font)
        {
            case 0:
            {
                // U+0451 and U+0401 are folded onto U+0435 and U+0415 so they reuse those glyphs.
                if (ch == '\u0451')
                {
                    ch = '\u0435';
                }
                else if (ch == '\u0401')
                {
                    ch = '\u0415';
                }

                // Latin capitals become lower case by adding 32, the distance between the two
                // Latin ranges.
                if (ch >= 'A' && ch <= 'Z')
                {
                    ch += 32;
                }

                // Capitals U+0410 to U+042F take frames 1 to 32, lower case U+0430 to U+044F take
                // 33 to 64, and digits take 65 to 74; e.g. U+0411 gives 2 and '7' gives 72.
                if (ch >= '\u0410' && ch <= '\u042f')
                {
                    index = ch - '\u0410' + 1;
                }
                else if (ch >= '0' && ch <= '9')
                {
                    index = ch - '0' + 65;
                }
                else if (ch >= '\u0430' && ch <= '\u044f')
                {
                    index = ch - '\u0430' + 33;
                }
                else if (ch == ':')
                {
                    index = 75;
                }
                else if (ch == ';')
                {
                    index = 76;
                }
                else if (ch == ',')
                {
                    index = 77;
                }
                else if (ch == '.')
                {
                    index = 78;
                }
                else if (ch == '+')
                {
                    index = 79;
                }
                else if (ch == '-' || ch == '\u0880')
                {
                    index = 80;
                }
                else if (ch == '!')
                {
                    index = 81;
                }
                else if (ch == '?')
                {
                    index = 82;
                }
                else if (ch == '*')
                {
                    index = 83;
                }
                else if (ch == '#')
                {
                    index = 84;
                }
                else if (ch == '%')
                {
                    index = 85;
                }
                else if (ch == '\u2116')
                {
                    index = 86;
                }
                else if (ch == '$')
                {
                    index = 87;
                }
                else if (ch == '(')
                {
                    index = 119;
                }
                else if (ch == ')')
                {
                    index = 120;
                }
                else if (ch == '/')
                {
                    index = 94;
                }
                else if (ch == '"' || ch == '\u00bb' || ch == '\u00ab')
                {
                    index = 117;
                }
                else if (ch == '\'')
                {
                    index = 118;
                }

                break;
            }
            case 1:
            {
                // Font 1 digits start at frame 106, so '4' gives 110, and ':' is frame 116.
                if (ch >= '0' && ch <= '9')
                {
                    index = ch + 106 - '0';
                }
                else if (ch == ':')
                {
                    index = 116;
                }

                break;
            }
            case 2:
            {
                // Font 2 digits start at frame 95, so '4' gives 99; '/' is frame 105.
                if (ch >= '0' && ch <= '9')
                {
                    index = ch + 95 - '0';
                }
                else if (ch == '/')
                {
                    index = 105;
                }

                break;
            }
            default:
            {
                break;
            }
        }

        return index;
    }

    static final int getLineHeight(int font)
    {
        return lineHeights[font];
    }

    /**
     * Draws text left to right from (x, y) with the current font sheet, and returns without
     * drawing for null text. Each mapped glyph is centred vertically in the line height and
     * advances the pen by its width plus spaceOffsets[font]. An unmapped character, or one whose
     * frame is null, only advances by the reference glyph's width. Glyphs go through drawFrame, so
     * the software clip applies.
     */
    static final void drawString(Graphics graphics, int x, int y, String text, int font)
    {
        if (text == null)
        {
            return;
        }

        Rect[] frames = currentFont.frames;
        byte lineHeight = lineHeights[font];
        int penX = x;
        int fallbackWidth = frames[charIndex(defaultGlyphs[font], font)].width;
        for (int i = 0; i != text.length(); i++)
        {
            int index = charIndex(text.charAt(i), font);
            if (index >= 0 && frames[index] != null)
            {
                Rect glyph = frames[index];
                // Integer halving; e.g. line height 10 and glyph height 7 give an offset of 1.
                int offsetY = (lineHeight - glyph.height) / 2;
                drawFrame(graphics, currentFont, index, false, penX, y + offsetY);
                penX += spaceOffsets[font] + glyph.width;
            }
            else
            {
                penX += fallbackWidth;
            }
        }
    }

    /**
     * Hands drawTextClipped font 0, the font 0 width of text, scroll speed 15, vertical centring
     * on and horizontal centring off.
     */
    static final void drawText(Graphics graphics, String text, int font, Rect area, int time, int option, boolean centerVertically, boolean centerHorizontally)
    {
        drawTextClipped(graphics, text, 0, getStringWidth(text, 0), area, time, 15, true, false);
    }

    /**
     * Measures text in the given font and draws it into the rectangle at (x, y) with scroll speed
     * 20 and horizontal centring on, taking vertical centring from the caller.
     */
    static final void drawTextArea(Graphics graphics, String text, int font, int time, int option, boolean centerVertically, boolean centerHorizontally, int x, int y, int width, int height)
    {
        int textWidth = getStringWidth(text, font);
        Rect area = new Rect(x, y, width, height);
        drawTextClipped(graphics, text, font, textWidth, area, time, 20, centerVertically, true);
    }

    /**
     * Lays one line of text into area and draws it clipped to area. Text that fits is placed at
     * the left edge or centred; wider text scrolls, with time driving the position and speed
     * setting how fast. The current software clip is saved first and restored afterwards, so a
     * caller's clip survives.
     */
    private static void drawTextClipped(Graphics graphics, String text, int font, int textWidth, Rect area, int time, int speed, boolean centerVertically, boolean centerHorizontally)
    {
        int y = area.y;
        if (centerVertically)
        {
            // Centres one line of the font's height; e.g. area height 30, line height 10 and
            // area.y 5 give y = 15.
            y = ((area.height - lineHeights[font]) >> 1) + area.y;
        }

        int x = area.x;
        // Width of the reference glyph, used as a margin so the scroll runs one glyph past each
        // end.
        int glyphWidth = getStringWidth("" + defaultGlyphs[font], font);
        int overflow = area.width - textWidth;
        if (overflow < 0)
        {
            // Text wider than the area scrolls back and forth over time.
            int travel = overflow - (glyphWidth << 1);
            int start = x + glyphWidth;
            // Worked case: area width 100, text width 130 and glyph width 6 give overflow -30,
            // travel -42 and travelMilli -41500, so at speed 20 the period is 2075. At time 1000
            // the pass is forward, progress is 48 percent, distance is -41 and x becomes start
            // minus 20.
            int travelMilli = travel * 1000;
            travelMilli += 500;
            int period = -travelMilli / Math.abs(speed);
            // Odd-numbered periods run backward, so the text sweeps one way and then returns.
            boolean backward = ((time / period) & 1) == 1;
            // Share of the current period as a percentage from 0 to 100, which mulRound then
            // applies to distance.
            int progress = divRound(time % period, period);
            int distance = travelMilli / 1000;
            if (backward)
            {
                // Backward passes begin at the far end, start + distance, and move back toward
                // start.
                x = start + distance - mulRound(distance, progress);
            }
            else
            {
                x = start + mulRound(distance, progress);
            }
        }
        else if (centerHorizontally)
        {
            // Half the spare width; e.g. 20 spare pixels move the text 10 to the right.
            x += overflow >> 1;
        }

        // A copy of the current clip to put back after drawing; null means no clip was active, and
        // restoring null turns the clip off.
        Rect savedClip = clipActive ? new Rect(clipX, clipY, clipW, clipH) : null;
        applyClip(area);
        drawString(graphics, x, y, text, font);
        applyClip(savedClip);
    }

    /**
     * Unmapped characters take the reference glyph's width.
     */
    private static int getCharWidth(int font, char ch)
    {
        int index = charIndex(ch, font);
        if (index < 0)
        {
            index = charIndex(defaultGlyphs[font], font);
        }

        return currentFont.frames[index].width;
    }

    /**
     * Sums each glyph width plus spaceOffsets[font], then takes back the final offset, which
     * follows no glyph. With font 0's offset of -1, glyph widths 5, 6 and 5 give 13 after the loop
     * and 14 once the trailing -1 is taken back. Empty text gives 0.
     */
    static final int getStringWidth(String text, int font)
    {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            width += getCharWidth(font, text.charAt(i)) + spaceOffsets[font];
        }

        if (width != 0)
        {
            width -= spaceOffsets[font];
        }

        return width;
    }

    /**
     * Draws lines in font 0 from index start, one below another, stopping at the end of the array
     * or when the next line's step would pass y + height. Returns the index of the first line not
     * drawn, so a caller can pass it back as start to show the next page.
     */
    static final int drawLines(Graphics graphics, String[] lines, int x, int y, int width, int height, int extra, int start, boolean center, int[] extraData)
    {
        int lineStep = lineHeights[0] + lineSpacings[0];
        int lineX = x;
        int lineY = y;
        for (; start < lines.length && lineY + lineStep <= y + height; start++, lineY += lineStep + lineSpacings[0])
        {
            if (center)
            {
                // Centres each line on its own within width; e.g. width 100 and a 60-pixel line
                // give lineX = x + 20.
                lineX = x + (width - getStringWidth(lines[start], 0) >> 1);
            }

            drawString(graphics, lineX, lineY, lines[start], 0);
        }

        return start;
    }

    /**
     * Splits text into lines no wider than maxWidth, measured with font 0 glyph widths and
     * spacing. A line breaks at its last space, which is dropped, or else just after its last '.',
     * '-', backslash or '/', or else where the width ran out. A newline ends its line and is
     * dropped. Returns null for null text, and for empty text a one-element array holding the text
     * itself.
     */
    static String[] wrapText(String text, int font, int maxWidth)
    {
        if (text == null)
        {
            return null;
        }

        String[] result = new String[] {text};
        Vector lines = new Vector();
        char[] chars = text.toCharArray();
        int lineCount = 0;
        int pos = 0;
        int maxLineWidth = 0;
        while (pos < chars.length)
        {
            int lineStart = pos;
            int width = 0;
            int lineWidth = 0;
            int spaceIndex = -1;
            int breakIndex = -1;
            // Each pass records lineWidth as the width before the current character, so when the
            // loop exits on overflow it holds the width that still fit.
            while (width <= maxWidth)
            {
                lineWidth = width;
                width += getCharWidth(0, chars[pos]);
                // No spacing is added after the last character of the text, matching
                // getStringWidth.
                if (pos != chars.length - 1)
                {
                    width += spaceOffsets[0];
                }

                if (chars[pos] == ' ')
                {
                    spaceIndex = pos;
                }
                else if (".-\\/".indexOf(chars[pos]) >= 0)
                {
                    breakIndex = pos;
                }
                else if (chars[pos] == '\n')
                {
                    spaceIndex = pos;
                    break;
                }

                pos++;
                // Reaching the end of the text counts as a break there, so the remainder becomes
                // the last line.
                if (pos >= chars.length)
                {
                    spaceIndex = pos;
                    lineWidth = width;
                    break;
                }
            }

            // A space or newline ends the line before it, a break character stays on the line, and
            // otherwise the line runs to pos; e.g. lineStart 0 and a last space at 7 give a
            // 7-character line.
            int length = (spaceIndex >= 0 ? spaceIndex : breakIndex >= 0 ? breakIndex + 1 : pos) - lineStart;
            lines.addElement(length != 0 ? String.valueOf(chars, lineStart, length) : "");
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            pos = lineStart + length;
            lineCount++;
            // Skips the space or newline that ended the line; at the end of the text this moves
            // pos past the last index, which ends the outer loop.
            if (spaceIndex >= 0)
            {
                pos++;
            }
        }

        if (lineCount > 0)
        {
            result = new String[lineCount];
            for (int i = 0; i < lineCount; i++)
            {
                result[i] = (String) lines.elementAt(i);
            }
        }

        return result;
    }

    static final void releaseSheet(SpriteSheet sheet)
    {
        releaseSheetByName(sheet.path, sheet.name);
    }

    /**
     * Drops one use of a sheet. When the count is 1 or has no entry, the image is released and the
     * count set to 0; a count of 0 is left as it is, and a higher count only goes down by one.
     * Unknown paths or names do nothing.
     */
    static final void releaseSheetByName(String path, String name)
    {
        Hashtable bundle = (Hashtable) bundles.get(path);
        if (bundle != null)
        {
            SpriteSheet sheet = (SpriteSheet) bundle.get(name);
            if (sheet != null)
            {
                Integer count = (Integer) refCounts.get(name);
                if (count == null || count.intValue() == 1)
                {
                    sheet.image = null;
                    refCounts.put(name, new Integer(0));
                    return;
                }

                if (count.intValue() != 0)
                {
                    refCounts.put(name, new Integer(count.intValue() - 1));
                }
            }
        }
    }

    static final void acquireSheet(SpriteSheet sheet)
    {
        acquireSheetByName(sheet.path, sheet.name);
    }

    /**
     * Adds one use of a sheet and loads its image on the first use (count missing or 0) through
     * loadImage, with the sheet name as the resource path. E.g. two acquires and then two releases
     * load the image once and clear it on the second release. Sheets not yet read by loadSheetFile
     * are ignored.
     */
    static void acquireSheetByName(String path, String name)
    {
        SpriteSheet sheet = findSheet(path, name);
        if (sheet != null)
        {
            Integer count = (Integer) refCounts.get(name);
            if (count == null || count.intValue() == 0)
            {
                count = new Integer(0);
                sheet.image = loadImage(name);
            }

            refCounts.put(name, new Integer(count.intValue() + 1));
        }
    }

    /**
     * Lookup only: returns null when the file's bundle or the name is absent, without loading
     * anything.
     */
    static final SpriteSheet findSheet(String path, String name)
    {
        SpriteSheet sheet = null;
        Hashtable bundle = (Hashtable) bundles.get(path);
        if (bundle != null)
        {
            sheet = (SpriteSheet) bundle.get(name);
        }

        return sheet;
    }

    /**
     * Reads the whole sheet file on a miss and looks again, so one call can create every sheet in
     * that file; the result is still null if the file lacks the name, and the image stays unloaded
     * until acquireSheet.
     */
    static final SpriteSheet getSheet(String path, String name)
    {
        SpriteSheet sheet = findSheet(path, name);
        if (sheet == null)
        {
            loadSheetFile(path);
            sheet = findSheet(path, name);
        }

        return sheet;
    }

    /**
     * Reads a frame-table file: after the leading string and a sheet count, each sheet has a name,
     * a frame count and, per frame, an index and a rectangle, all numbers little-endian 32-bit.
     * Frames are placed in an array sized by the largest index, so unlisted indices stay null. A
     * read failure becomes IllegalArgumentException, and sheets already added stay in the bundle.
     */
    static final void loadSheetFile(String path)
    {
        try
        {
            DataInputStream stream = openResource(path);
            // The leading string of the file is skipped.
            readString(stream);
            int sheetCount = readInt32(stream);
            Vector rects = new Vector(500);
            Vector indices = new Vector(500);
            int maxIndex = -1;
            for (int sheetIndex = 0; sheetIndex != sheetCount; sheetIndex++)
            {
                String name = readString(stream);
                int frameCount = readInt32(stream);
                for (int frameIndex = 0; frameIndex != frameCount; frameIndex++)
                {
                    int index = readInt32(stream);
                    int x = readInt32(stream);
                    int y = readInt32(stream);
                    int width = readInt32(stream);
                    int height = readInt32(stream);
                    // Tracks the largest index so frames can be placed by index rather than by
                    // file order.
                    if (index > maxIndex)
                    {
                        maxIndex = index;
                    }

                    rects.addElement(new Rect(x, y, width, height));
                    indices.addElement(new Integer(index));
                }

                Rect[] frames = new Rect[maxIndex + 1];
                // Reset so the next sheet sizes its own array.
                maxIndex = -1;
                for (int i = 0; i < rects.size(); i++)
                {
                    Rect rect = (Rect) rects.elementAt(i);
                    frames[((Integer) indices.elementAt(i)).intValue()] = rect;
                }

                // The temporary lists are emptied for reuse by the next sheet.
                rects.removeAllElements();
                rects.ensureCapacity(500);
                indices.removeAllElements();
                indices.ensureCapacity(500);
                Hashtable bundle = (Hashtable) bundles.get(path);
                if (bundle == null)
                {
                    bundle = new Hashtable(20);
                    bundles.put(path, bundle);
                }

                // A sheet already present keeps its frames and count, so rereading a file does not
                // reset the images or counts of existing sheets.
                if (findSheet(path, name) == null)
                {
                    SpriteSheet sheet = new SpriteSheet(null, frames, path, name);
                    refCounts.put(name, new Integer(0));
                    bundle.put(name, sheet);
                }
            }

            stream.close();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Draws a frame at (x, y) without mirroring, showing only the part inside the given area and
     * the software clip.
     */
    static final void drawFrameRegion(Graphics graphics, SpriteSheet sheet, int frame, boolean flip, int x, int y, int areaX, int areaY, int areaWidth, int areaHeight)
    {
        drawImageClipped(graphics, sheet.image, false, x, y, sheet.frames[frame], areaX, areaY, areaWidth, areaHeight);
    }

    /**
     * Draws a frame, mirrored when flip is set, limited to a fixed 240 by 320 area at the origin
     * and to the software clip.
     */
    static final void drawFrame(Graphics graphics, SpriteSheet sheet, int frame, boolean flip, int x, int y)
    {
        Rect rect = sheet.frames[frame];
        drawImageClipped(graphics, sheet.image, flip, x, y, rect, 0, 0, 240, 320);
    }

    /**
     * Works out the part of the frame that is visible inside the area and the software clip, sets
     * the Graphics clip to it, and draws the frame at its requested position so only that part
     * shows. Afterwards the Graphics clip is left set to the area.
     */
    private static void drawImageClipped(Graphics graphics, Image image, boolean flip, int x, int y, Rect frame, int areaX, int areaY, int areaWidth, int areaHeight)
    {
        // Keeps the requested position: x and y move inward while clipping, but the image must
        // still be drawn at the unclipped spot.
        int drawY = y;
        int drawX = x;
        int width = frame.width;
        int height = frame.height;
        // When the frame starts left of the area it is skipped if it ends at or before the area's
        // left edge, and trimmed otherwise; e.g. x -4, width 10 and areaX 0 leave width 6 at x 0.
        if (x < areaX)
        {
            int right = width + x;
            if (right <= areaX)
            {
                return;
            }

            width = right - areaX;
            x = areaX;
        }

        if (y < areaY)
        {
            int bottom = height + y;
            if (bottom <= areaY)
            {
                return;
            }

            height = bottom - areaY;
            y = areaY;
        }

        // Trims the bottom and right overhang; e.g. y 315 and height 10 in a 320-high area
        // starting at 0 leave height 5.
        if (height + y >= areaHeight + areaY)
        {
            height = areaHeight + areaY - y;
        }

        if (width + x >= areaWidth + areaX)
        {
            width = areaWidth + areaX - x;
        }

        // Nothing is drawn when the frame starts at or past the area's right or bottom edge.
        if (x >= areaWidth + areaX)
        {
            return;
        }

        if (y >= areaHeight + areaY)
        {
            return;
        }

        if (x < areaX)
        {
            width = width - areaX - x;
            x = areaX;
        }

        if (x + width > areaX + areaWidth)
        {
            width = areaX - areaWidth;
        }

        if (width <= 0)
        {
            return;
        }

        if (y < areaY)
        {
            height = height - areaY + y;
            y = areaY;
        }

        if (y + height > areaY + areaHeight)
        {
            height = areaY - areaHeight;
        }

        if (height <= 0)
        {
            return;
        }

        // Intersects further with the software clip set by applyClip, so a text area can limit
        // frame drawing.
        if (clipActive)
        {
            if (x < clipX)
            {
                width = width - clipX + x;
                x = clipX;
            }

            if (y < clipY)
            {
                height = height - clipY + y;
                y = clipY;
            }

            if (x + width > clipX + clipW)
            {
                width = clipX + clipW - x;
            }

            if (y + height > clipY + clipH)
            {
                height = clipY + clipH - y;
            }
        }

        // A clip with no overlap leaves a zero or negative size, which skips drawing.
        if (width > 0 && height > 0)
        {
            if (flip)
            {
                graphics.setClip(x, y, width, height);
                // Transform 2 is Sprite.TRANS_MIRROR, flipping the frame horizontally, and anchor
                // 20 is TOP | LEFT; drawRegion takes only the frame's pixels from the sheet.
                graphics.drawRegion(image, frame.x, frame.y, frame.width, frame.height, 2, drawX, drawY, 20);
            }
            else
            {
                graphics.setClip(x, y, width, height);
                // Draws the whole sheet shifted so the frame's corner lands on (drawX, drawY); the
                // clip set just above hides the rest of the sheet.
                graphics.drawImage(image, drawX - frame.x, drawY - frame.y, 20);
            }

            // Leaves the Graphics clip at the area for later draws on this Graphics.
            graphics.setClip(areaX, areaY, areaWidth, areaHeight);
        }
    }

    /**
     * Sets the software clip to rect, or turns it off for null, and returns the clip in force
     * before the call, or null if none was.
     */
    private static Rect applyClip(Rect rect)
    {
        if (rect == null)
        {
            Rect previous = setClip(0, 0, 0, 0);
            clipActive = false;
            return previous;
        }

        return setClip(rect.x, rect.y, rect.width, rect.height);
    }

    private static Rect setClip(int x, int y, int width, int height)
    {
        // A new Rect is returned, so later changes to the clip fields do not alter it.
        Rect previous = clipActive ? new Rect(clipX, clipY, clipW, clipH) : null;
        clipX = x;
        clipY = y;
        clipW = width;
        clipH = height;
        clipActive = true;
        return previous;
    }

    /**
     * Creates a blank image; on a null or zero-sized result it runs the garbage collector, waits
     * 100 ms and tries again, with no retry limit.
     */
    static final Image createImage(int width, int height)
    {
        Image image = null;
        while (image == null)
        {
            image = Image.createImage(width, height);
            if (image != null && image.getWidth() != 0 && image.getHeight() != 0)
            {
                // continue goes back to the loop test, which ends the loop because image is now
                // set.
                continue;
            }

            image = null;
            System.gc();

            try
            {
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
            }
        }

        return image;
    }

    /**
     * Adds a leading '/' so the resource path is absolute and lower-cases the extension, so
     * "/a/Hero.PNG" is tried as "/a/Hero.png". There is no retry limit, so the call returns only
     * once some image loads.
     */
    static final Image loadImage(String path)
    {
        if (path.charAt(0) != '/')
        {
            path = "/" + path;
        }

        Image image = null;
        StringBuffer extension = new StringBuffer();
        // Scans backwards, collecting characters up to and including the last '.', then cuts the
        // path there; the collected text is reversed below into the suffix, dot included.
        for (int i = path.length() - 1; i >= 0; i--)
        {
            char ch = path.charAt(i);
            extension.append(ch);
            if (ch == '.')
            {
                path = path.substring(0, i);
                break;
            }
        }

        String suffix = extension.reverse().toString().toLowerCase();
        // Retries until the image loads, falling back between .png and .jpg.
        while (image == null)
        {
            try
            {
                image = Image.createImage(path + suffix);
            }
            catch (Exception e)
            {
                image = null;

                try
                {
                    if (suffix.equals(".png"))
                    {
                        image = Image.createImage(path + ".jpg");
                    }

                    // Only a .jpg request with no usable image falls back to .png; the .png case
                    // has already tried .jpg just above.
                    if ((image == null || image.getWidth() == 0 || image.getHeight() == 0) && suffix.equals(".jpg"))
                    {
                        image = Image.createImage(path + ".png");
                    }
                }
                catch (Exception ignored)
                {
                }
            }

            if (image != null && image.getWidth() != 0 && image.getHeight() != 0)
            {
                continue;
            }

            image = null;

            try
            {
                Thread.sleep(200L);
            }
            catch (Exception e)
            {
            }
        }

        return image;
    }

    /**
     * Removes a bundle only when none of its sheets holds an image: returns 0 while any image is
     * loaded, 1 after removal and -1 for an unknown path. The refCounts entries of removed sheets
     * stay.
     */
    static final int unloadIfUnused(String path)
    {
        Hashtable bundle = (Hashtable) bundles.get(path);
        if (bundle != null)
        {
            Enumeration sheets = bundle.elements();
            while (sheets.hasMoreElements())
            {
                if (((SpriteSheet) sheets.nextElement()).image != null)
                {
                    return 0;
                }
            }

            bundles.remove(path);
            return 1;
        }

        return -1;
    }

    /**
     * Returns a value from 0 to bound - 1, or 0 when bound is 0 or negative. Each call adds the
     * current time to the seed before the linear congruential step, so the sequence depends on
     * when calls happen.
     */
    static final int randomInt(int bound)
    {
        long now = System.currentTimeMillis();
        if (bound <= 0)
        {
            return 0;
        }

        randomSeed = (randomSeed + now) * 214013L + 2531011L;
        // The remainder can be negative for a negative seed; negating it keeps it below bound,
        // e.g. -3 with bound 10 becomes 3.
        int value = (int) ((randomSeed >> 16) % bound);
        if (value < 0)
        {
            value = -value;
        }

        return value;
    }

    /**
     * Returns the sine of an integer angle in degrees on the table's scale, -1024 to 1024. Angles
     * are reduced to 0 to 359 and mirrored onto the 0 to 90 table; e.g. sin(200) is -sineTable[20]
     * = -350, and sin(-30) becomes 330, giving -sineTable[30] = -512.
     */
    static final int sin(int degrees)
    {
        if (degrees >= 360 || degrees <= -360)
        {
            degrees %= 360;
        }

        if (degrees < 0)
        {
            degrees += 360;
        }

        if (degrees < 90)
        {
            return sineTable[degrees];
        }

        if (degrees < 180)
        {
            return sineTable[180 - degrees];
        }

        if (degrees < 270)
        {
            return -sineTable[degrees - 180];
        }

        return -sineTable[360 - degrees];
    }

    /**
     * Same folding as sin, reading the table from the 90-degree end; e.g. cos(0) is sineTable[90]
     * = 1024 and cos(120) is -sineTable[30] = -512.
     */
    static final int cos(int degrees)
    {
        if (degrees >= 360 || degrees <= -360)
        {
            degrees %= 360;
        }

        if (degrees < 0)
        {
            degrees += 360;
        }

        if (degrees < 90)
        {
            return sineTable[90 - degrees];
        }

        if (degrees < 180)
        {
            return -sineTable[degrees - 90];
        }

        if (degrees < 270)
        {
            return -sineTable[270 - degrees];
        }

        return sineTable[degrees - 270];
    }

    /**
     * Moves value up or down by a random share of it, from 0 to percent percent, rounded by
     * mulRound. E.g. value 200 and percent 10 give a result from 180 to 220, and value -200 one
     * from -220 to -180.
     */
    static final int randomize(int value, int percent, int reserved)
    {
        int delta = mulRound(value, randomInt(percent + 1));
        int sign = randomInt(1000) > 500 ? 1 : -1;
        if (sign < 0)
        {
            if (value >= 0)
            {
                return value - delta;
            }
        }
        else if (value < 0)
        {
            return value - delta;
        }

        return value + delta;
    }

    // Multiplies by a percentage, rounding half away from zero.
    static final int mulRound(int value, int percent)
    {
        // The long cast avoids int overflow, and scaling by 100 makes the 5000 bias exactly half
        // the 10000 divisor; e.g. 7 and 50 give 35000 + 5000 = 40000, hence 4, while -7 and 50
        // give -4.
        long product = (long) value * percent * 100L;
        long rounded;
        if (product >= 0L)
        {
            rounded = product + 5000L;
        }
        else
        {
            rounded = product - 5000L;
        }

        return (int) (rounded / 10000L);
    }

    // Returns value / total as a percentage, rounding half away from zero.
    static final int divRound(int value, int total)
    {
        // value * 100000 / total is the percentage in thousandths, truncated; adding 500 and
        // dividing by 1000 rounds it, e.g. 1 of 3 gives 33333 and then 33. A total of 0 throws
        // ArithmeticException.
        long quotient = (long) value * 100000L / total;
        long rounded;
        if (quotient >= 0L)
        {
            rounded = quotient + 500L;
        }
        else
        {
            rounded = quotient - 500L;
        }

        return (int) (rounded / 1000L);
    }

    /**
     * Converts thousandths to the 10-bit fixed format used below, where 1024 is 1.0, rounding to
     * nearest; e.g. 1500 gives (1536000 + 500) / 1000 = 1536, which is 1.5.
     */
    static final long milliToFixed(long value)
    {
        long shifted = value << 10;
        long rounded;
        if (shifted >= 0L)
        {
            rounded = shifted + 500L;
        }
        else
        {
            rounded = shifted - 500L;
        }

        return rounded / 1000L;
    }

    /**
     * The shift happens in int before widening, so only values from -2097152 to 2097151 convert
     * without wrapping.
     */
    static final long toFixed(int value)
    {
        return value << 10;
    }

    /**
     * Same as toFixed, but the shift happens in long, so large values keep their bits.
     */
    static final long fixedFromLong(long value)
    {
        return value << 10;
    }

    /**
     * Rounds a fixed value to an integer by adding half (512) before the shift; e.g. 1536 gives
     * 2048 >> 10 = 2.
     */
    static final int fixedToInt(long value)
    {
        long rounded;
        if (value >= 0L)
        {
            rounded = value + 512L;
        }
        else
        {
            rounded = value - 512L;
        }

        return (int) (rounded >> 10);
    }

    /**
     * Converts a fixed value to thousandths with rounding; e.g. 1536 gives 1536512 >> 10 = 1500.
     */
    static final int fixedToMilli(long value)
    {
        long rounded;
        if (value >= 0L)
        {
            rounded = value * 1000L + 512L;
        }
        else
        {
            rounded = value * 1000L - 512L;
        }

        return (int) (rounded >> 10);
    }

    /**
     * The product carries 20 fraction bits, so shifting by 10 restores the format; e.g. 1536 times
     * 2048 (1.5 times 2.0) gives 3072, which is 3.0. Low bits are dropped without rounding.
     */
    static final long fixedMul(long left, long right)
    {
        return (left * right) >> 10;
    }

    /**
     * Shifting the dividend first keeps 10 fraction bits in the quotient; e.g. 3072 over 2048
     * gives 1536. A zero right throws ArithmeticException.
     */
    static final long fixedDiv(long left, long right)
    {
        return (left << 10) / right;
    }

    // Position between two values with acceleration, constant speed and deceleration phases.
    static final int easeDistance(long from, long to, long duration, long time, long factor)
    {
        // Positions carry 20 fraction bits so the small acceleration values keep precision through
        // integer division.
        long start = from << 20;
        long end = to << 20;
        if (time >= duration)
        {
            // At or past duration the result is exactly to, so the motion ends on the target.
            return (int) (end >> 20);
        }

        // Duration splits into speeding up for rampTime = 10 * duration / (factor + 20), constant
        // speed for accelTime, then slowing down for another rampTime. E.g. duration 1000 and
        // factor 20 give accelTime 500, rampTime 250 and decelStart 750. A factor of 0 makes the
        // next divisor zero and throws ArithmeticException.
        long accelTime = duration * factor / (factor + 20L);
        // accel is chosen so the three phases cover end - start exactly; with the example numbers
        // they cover 1/6, 2/3 and 1/6 of the distance, so a move from 0 to 100 is near 16 at time
        // 250 and near 50 at time 500, less truncation.
        long accel = (end - start) * factor * factor / (accelTime * accelTime * 100L + accelTime * accelTime * 10L * factor);
        long decel = -accel;
        long speed = accel * accelTime * 10L / factor;
        long rampTime = accelTime * 10L / factor;
        long decelStart = accelTime + rampTime;
        long position;
        // Distance covered while speeding up, capped at the full ramp once time passes rampTime.
        if (time > rampTime)
        {
            position = start + accel * rampTime * rampTime / 2L;
        }
        else
        {
            position = start + accel * time * time / 2L;
        }

        // Constant-speed distance so far, or the whole cruise once time passes decelStart.
        if (time > rampTime && time <= decelStart)
        {
            position += speed * (time - rampTime);
        }

        if (time > rampTime && time > decelStart)
        {
            position += speed * (decelStart - rampTime);
        }

        // Slowing phase: starts at cruise speed and applies decel = -accel, so the speed reaches
        // zero at duration.
        if (time > decelStart)
        {
            position += speed * (time - decelStart) + decel * (time - decelStart) * (time - decelStart) / 2L;
        }

        return (int) (position >> 20);
    }

    /**
     * Reads a little-endian count and then that many pairs. Keys are Integers when keyType is an
     * Integer, whose value is not used, and strings otherwise; values are strings read by
     * readString.
     */
    static final Hashtable readTable(DataInputStream stream, Object keyType) throws IOException
    {
        int count = readInt32(stream);
        Hashtable table = new Hashtable(count);
        for (int i = 0; i < count; i++)
        {
            Object key;
            if (keyType instanceof Integer)
            {
                key = new Integer(readInt32(stream));
            }
            else
            {
                key = readString(stream);
            }

            table.put(key, readString(stream));
        }

        return table;
    }

    // Reads a length-prefixed single-byte string, mapping Cyrillic bytes to Unicode.
    static final String readString(DataInputStream stream) throws IOException
    {
        // The length is a little-endian 32-bit count of bytes, one byte per character. E.g. byte
        // 192 becomes 192 + 848 = 1040, U+0410; bytes 168, 184 and 185 map to U+0415, U+0435 and
        // U+2116, and every other byte keeps its value.
        int length = readInt32(stream);
        char[] chars = new char[length];
        for (int i = 0; i != length; i++)
        {
            int value = stream.read();
            if (value >= 192 && value <= 255)
            {
                value += 848;
            }
            else
            {
                switch (value)
                {
                    case 168:
                    {
                        value = '\u0415';
                        break;
                    }
                    case 184:
                    {
                        value = '\u0435';
                        break;
                    }
                    case 185:
                    {
                        value = '\u2116';
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }

            chars[i] = (char) value;
        }

        return new String(chars);
    }

    // Reads a little-endian 32-bit integer.
    static final int readInt32(DataInputStream stream) throws IOException
    {
        int value = stream.readInt();
        // DataInputStream.readInt reads big-endian, so the four bytes are reversed; e.g. bytes 01
        // 00 00 00 read as 0x01000000 and become 1. The unsigned shift keeps the top byte from
        // sign-extending.
        return (value & 255) << 24 | (value >> 8 & 255) << 16 | (value >> 16 & 255) << 8 | value >>> 24;
    }

    // Reads a little-endian 16-bit integer.
    static final short readInt16(DataInputStream stream) throws IOException
    {
        short value = stream.readShort();
        // Swaps the two bytes of the big-endian read; e.g. bytes FF 7F give 0x7FFF. The cast back
        // to short makes any result with a high byte of 0x80 or more negative.
        return (short) ((value & 255) << 8 | value >> 8 & 255);
    }

    /**
     * Needs a successful loadGeometry first; before that geometryGroups is null and the call
     * throws NullPointerException. Unknown names give null.
     */
    static Hashtable getGeometryGroup(String name)
    {
        return (Hashtable) geometryGroups.get(name);
    }

    /**
     * Replaces all geometry groups with those in the file at path. Each entry starts with a type,
     * a name and two values, stored as data[0] = type, data[1] and data[2], followed by
     * type-specific fields. A missing file leaves geometryGroups null, and a read error keeps the
     * groups finished so far.
     */
    static final void loadGeometry(String path)
    {
        clearGeometry();

        try
        {
            DataInputStream stream = openResource(path);
            if (stream != null)
            {
                int groupCount = readInt32(stream);
                geometryGroups = new Hashtable(groupCount);
                for (int group = 0; group < groupCount; group++)
                {
                    String groupName = readString(stream);
                    int entryCount = readInt32(stream);
                    Hashtable entries = new Hashtable(entryCount);
                    for (int entry = 0; entry < entryCount; entry++)
                    {
                        int type = readInt32(stream);
                        String entryName = readString(stream);
                        int[] data = null;
                        int first = readInt32(stream);
                        int second = readInt32(stream);
                        switch (type)
                        {
                            case 1:
                            {
                                // Type 1 carries only the three common values.
                                data = new int[3];
                                break;
                            }
                            case 2:
                            {
                                // Type 2 adds one value at data[3]; type 3 adds two, at data[3]
                                // and data[4].
                                data = new int[4];
                                data[3] = readInt32(stream);
                                break;
                            }
                            case 3:
                            {
                                data = new int[5];
                                data[3] = readInt32(stream);
                                data[4] = readInt32(stream);
                                break;
                            }
                            case 4:
                            {
                                // Type 4: a flag for an optional second point list, then the
                                // points, each made of two shorts packed by packShorts.
                                int hasExtra = readInt32(stream);
                                int pointCount = readInt32(stream);
                                int[] points = new int[pointCount];
                                for (int i = 0; i < pointCount; i++)
                                {
                                    // Arguments are evaluated left to right, so the first short
                                    // read becomes the high half.
                                    points[i] = packShorts(readInt16(stream), readInt16(stream));
                                }

                                int extraCount = 0;
                                int[] extra = null;
                                if (hasExtra != 0)
                                {
                                    extraCount = readInt32(stream);
                                    extra = new int[extraCount];
                                    for (int i = 0; i < extraCount; i++)
                                    {
                                        extra[i] = packShorts(readInt16(stream), readInt16(stream));
                                    }
                                }

                                // Layout: data[4] flag, data[5] point count, data[6] extra count,
                                // data[7] start of the extra points or -1, points from data[8];
                                // data[3] stays 0. E.g. 3 points and 2 extras give 13 ints, with
                                // the extras at 11 and 12 and data[7] = 11.
                                int size = pointCount + 8;
                                if (hasExtra != 0)
                                {
                                    size += extraCount;
                                }

                                data = new int[size];
                                data[7] = -1;
                                data[6] = extraCount;
                                data[4] = hasExtra;
                                data[5] = pointCount;
                                System.arraycopy(points, 0, data, 8, pointCount);
                                int extraOffset = pointCount + 8;
                                if (hasExtra != 0)
                                {
                                    data[7] = extraOffset;
                                    System.arraycopy(extra, 0, data, extraOffset, extraCount);
                                }

                                break;
                            }
                            case 5:
                            {
                                // Type 5: two flags for optional lists, a mode value, then the
                                // points, in this read order.
                                int hasFirstExtra = readInt32(stream);
                                int hasSecondExtra = readInt32(stream);
                                int mode = readInt32(stream);
                                int pointCount = readInt32(stream);
                                int[] points = new int[pointCount];
                                for (int i = 0; i < pointCount; i++)
                                {
                                    points[i] = packShorts(readInt16(stream), readInt16(stream));
                                }

                                int firstCount = 0;
                                int[] firstExtra = null;
                                if (hasFirstExtra != 0)
                                {
                                    firstCount = readInt32(stream);
                                    firstExtra = new int[firstCount];
                                    for (int i = 0; i < firstCount; i++)
                                    {
                                        firstExtra[i] = packShorts(readInt16(stream), readInt16(stream));
                                    }
                                }

                                int secondCount = 0;
                                int[] secondExtra = null;
                                if (hasSecondExtra != 0)
                                {
                                    secondCount = readInt32(stream);
                                    secondExtra = new int[secondCount];
                                    for (int i = 0; i < secondCount; i++)
                                    {
                                        secondExtra[i] = packShorts(readInt16(stream), readInt16(stream));
                                    }
                                }

                                // Layout: data[4] and data[5] flags, data[6] mode, data[7] to
                                // data[9] the three counts, data[10] and data[11] starts of the
                                // optional lists or -1, points from data[12], then the first list,
                                // then the second.
                                int size = pointCount + 12;
                                if (hasFirstExtra != 0)
                                {
                                    size += firstCount;
                                }

                                if (hasSecondExtra != 0)
                                {
                                    size += secondCount;
                                }

                                data = new int[size];
                                data[10] = -1;
                                data[11] = -1;
                                data[4] = hasFirstExtra;
                                data[5] = hasSecondExtra;
                                data[6] = mode;
                                data[7] = pointCount;
                                data[8] = firstCount;
                                data[9] = secondCount;
                                System.arraycopy(points, 0, data, 12, pointCount);
                                int offset = pointCount + 12;
                                if (hasFirstExtra != 0)
                                {
                                    data[10] = offset;
                                    System.arraycopy(firstExtra, 0, data, offset, firstCount);
                                    offset += firstCount;
                                }

                                if (hasSecondExtra != 0)
                                {
                                    data[11] = offset;
                                    System.arraycopy(secondExtra, 0, data, offset, secondCount);
                                }

                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }

                        data[0] = type;
                        data[1] = first;
                        data[2] = second;
                        entries.put(entryName, data);
                    }

                    geometryGroups.put(groupName, entries);
                }

                stream.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    // Packs two shorts into an int; a negative low value is stored as magnitude with bit 15 set.
    private static final int packShorts(short high, short low)
    {
        // E.g. high 3 and low -5 give 0x00038005; a non-negative low is stored unchanged in the
        // low 16 bits.
        int result = high << 16;
        if (low < 0)
        {
            result |= 0x8000;
            low = (short) -low;
        }

        return result | low;
    }

    static final void clearGeometry()
    {
        if (geometryGroups != null)
        {
            geometryGroups.clear();
            geometryGroups = null;
        }
    }

    /**
     * Replaces the image table with the file at path: a little-endian format value and count, then
     * per image a name, width, height, bits per pixel, scale and a byte-counted block of packed
     * pixels. Any exception ends the load silently and keeps the entries read so far; a missing
     * file leaves imageData null.
     */
    static final void loadImageTable(String path)
    {
        clearImageTable();

        try
        {
            DataInputStream stream = openResource(path);
            if (stream != null)
            {
                format = readInt32(stream);
                int count = readInt32(stream);
                imageData = new Hashtable(count);
                for (int i = 0; i < count; i++)
                {
                    Object[] entry = new Object[5];
                    String name = readString(stream);
                    Integer width = new Integer(readInt32(stream));
                    Integer height = new Integer(readInt32(stream));
                    Integer bitsPerPixel = new Integer(readInt32(stream));
                    Integer scale = new Integer(readInt32(stream));
                    byte[] bits = new byte[readInt32(stream)];
                    for (int j = 0; j < bits.length; j++)
                    {
                        bits[j] = stream.readByte();
                    }

                    entry[0] = width;
                    entry[1] = height;
                    entry[2] = bitsPerPixel;
                    entry[3] = scale;
                    entry[4] = bits;
                    imageData.put(name, entry);
                }

                stream.close();
            }
        }
        catch (Exception e)
        {
        }
    }

    static final void clearImageTable()
    {
        if (imageData != null)
        {
            imageData.clear();
            imageData = null;
        }
    }

    /**
     * Returns the packed value at (x, y) in the entry's pixel grid, where each cell covers scale
     * by scale units; e.g. scale 4 maps (9, 5) to column 2, row 1. Returns -1 outside the grid,
     * when format is not 1, or for a bit depth other than 1, 2, 3 or 4. Pixels are packed row by
     * row, most significant bits first.
     */
    static final int getPixelIndex(int x, int y, Object[] entry)
    {
        int width = ((Integer) entry[0]).intValue();
        int height = ((Integer) entry[1]).intValue();
        int bitsPerPixel = ((Integer) entry[2]).intValue();
        int scale = ((Integer) entry[3]).intValue();
        int column = x / scale;
        int row = y / scale;
        byte[] bits = (byte[]) entry[4];
        if (column >= 0 && column < width && row >= 0 && row < height)
        {
            if (1 == format)
            {
                int pixel = row * width + column;
                // Byte holding the pixel's first bit; e.g. 2 bits per pixel and pixel 5 give bit
                // 10, in byte 1.
                int offset = pixel * bitsPerPixel >> 3;
                if (1 == bitsPerPixel)
                {
                    // Bit 7 holds the first pixel of each byte; the final mask discards the sign
                    // bits of the signed byte.
                    return bits[offset] >> 7 - (pixel & 7) & 1;
                }

                if (2 == bitsPerPixel)
                {
                    // Four pixels per byte, the first in the top two bits; e.g. pixel 5 shifts by
                    // 4.
                    return bits[offset] >> (3 - (pixel & 3) << 1) & 3;
                }

                if (4 == bitsPerPixel)
                {
                    // Two pixels per byte, the even one in the high nibble.
                    return bits[offset] >> (1 - (pixel & 1) << 2) & 15;
                }

                if (3 == bitsPerPixel)
                {
                    // Three-bit pixels can straddle bytes, so bits are read one at a time from bit
                    // pixel * 3, moving to the next byte after bit 7; e.g. pixel 2 takes bits 6
                    // and 7 of byte 0 and bit 0 of byte 1, the first read becoming the highest
                    // bit.
                    int bit = pixel + (pixel << 1);
                    int value = 0;
                    for (int shift = 2; shift >= 0; shift--)
                    {
                        value |= (bits[offset] & 128 >> (bit & 7)) >> 7 - (bit & 7) << shift;
                        bit++;
                        if (0 == (bit & 7))
                        {
                            offset++;
                        }
                    }

                    return value;
                }
            }

            return -1;
        }

        return -1;
    }

    /**
     * Returns null for unknown names and throws NullPointerException before a successful
     * loadImageTable.
     */
    static final Object[] getImageData(String name)
    {
        return (Object[]) imageData.get(name);
    }

    /**
     * Picks the language once and loads its strings. The order tried is the application property
     * Language, then the first two letters of the microedition.locale system property, each used
     * only if its .str resource exists and is not empty, and otherwise "ru". Later calls keep the
     * chosen language but reload its strings.
     */
    static final void initLanguage(MIDlet midlet)
    {
        for (int i = 0; i < languages.length; i++)
        {
            // Clears the entries of languages whose string resource is missing or empty.
            if (readResource(languages[i] + ".str").length == 0)
            {
                languages[i] = null;
            }
        }

        if (language == null)
        {
            String code = null;

            try
            {
                code = midlet.getAppProperty("Language");
                if (readResource(code + ".str").length == 0)
                {
                    code = null;
                }
            }
            catch (Exception e)
            {
            }

            if (code == null)
            {
                try
                {
                    code = System.getProperty("microedition.locale");
                }
                catch (Exception e)
                {
                }

                if (code == null)
                {
                    language = "ru";
                }
                else
                {
                    // Only the language part is kept; e.g. locale fr-FR becomes fr, which is used
                    // only if fr.str exists.
                    String prefix = code.substring(0, 2);
                    if (readResource(prefix + ".str").length == 0)
                    {
                        prefix = null;
                    }

                    if (prefix == null)
                    {
                        language = "ru";
                    }
                    else
                    {
                        language = prefix;
                    }
                }
            }
            else
            {
                language = code;
            }
        }

        loadStrings(language + ".str");
    }

    // Format: big-endian 16-bit count, then zero-terminated entries with two-byte sequences for high characters.
    private static void loadStrings(String name)
    {
        byte[] data = readResource(name);
        if (data.length == 0)
        {
            return;
        }

        // E.g. first bytes 01 2C give 300 strings.
        int count = (data[1] & 255) + ((data[0] & 255) << 8);
        strings = new String[count];
        int offset = 2;
        for (int index = 0; index < count; index++)
        {
            int length = 0;
            // Scans up to 5000 bytes for the zero that ends this string.
            while (length < 5000)
            {
                if (data[offset + length] != 0)
                {
                    length++;
                    continue;
                }

                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < length; i++)
                {
                    int value = data[offset + i];
                    // A byte with the top bit set is joined with the next one, taking 6 bits from
                    // each; e.g. D0 90 gives 0x400 | 0x10 = U+0410.
                    if ((value & 128) != 0 && ++i < length)
                    {
                        value = value << 6 & 4032 | data[offset + i] & 63;
                    }

                    buffer.append((char) value);
                }

                strings[index] = buffer.toString();
                // Moves past the string and its zero terminator.
                offset += length + 1;
                break;
            }
        }
    }

    /**
     * Valid only after loadStrings has filled strings; indexes follow the order of entries in the
     * .str file.
     */
    static final String getString(int index)
    {
        return strings[index];
    }

    /**
     * Reads a whole resource into a byte array in 512-byte chunks. A missing resource or a read
     * error gives an empty array, never null, and initLanguage and loadStrings use that empty
     * array as their not-found test.
     */
    static byte[] readResource(String name)
    {
        InputStream stream = openResource(name);
        byte[] data = new byte[0];
        if (stream != null)
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            try
            {
                int read;
                do
                {
                    read = stream.read(buffer);
                    if (read > -1)
                    {
                        output.write(buffer, 0, read);
                    }
                }
                while (read > -1);

                data = output.toByteArray();
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return data;
    }

    /**
     * Prefixes '/' so the name is resolved from the root of the class path, and returns null
     * instead of throwing when the resource is missing or the lookup fails, including for an empty
     * name.
     */
    static final DataInputStream openResource(String name)
    {
        try
        {
            if (name.charAt(0) != '/')
            {
                name = "/" + name;
            }

            InputStream stream = Class.forName("java.lang.Object").getResourceAsStream(name);
            if (stream == null)
            {
                return null;
            }

            return new DataInputStream(stream);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Limits value to min..max; the min test runs last, so min wins when min > max, e.g. clamp(5,
     * 10, 0) gives 10.
     */
    static final int clamp(int value, int min, int max)
    {
        int result = value;
        if (value > max)
        {
            result = max;
        }

        if (result < min)
        {
            result = min;
        }

        return result;
    }

    /**
     * Reads a byte as 0 to 255; e.g. -1 becomes 255.
     */
    static final int unsignedByte(byte value)
    {
        int result = value;
        if (value < 0)
        {
            result += 256;
        }

        return result;
    }

    // Reads a big-endian 16-bit value.
    static final short readShortAt(byte[] data, int offset)
    {
        short value = 0;
        for (int i = 0; i < 2; i++)
        {
            // Byte 0 is shifted by 8 and byte 1 by 0; the compound assignment narrows to short, so
            // bytes FF FE give -2.
            value += (data[i + offset] & 255) << (1 - i << 3);
        }

        return value;
    }

    /**
     * Compares the distance between the two centres with half the summed sizes on each axis, using
     * integer halves. Touching edges count as overlapping; e.g. 10-wide boxes at x 0 and x 10 have
     * centres 10 apart, which equals (10 + 10) >> 1.
     */
    static final boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
    {
        if (Math.abs(x2 + (width2 >> 1) - (x1 + (width1 >> 1))) <= width1 + width2 >> 1
                && Math.abs(y2 + (height2 >> 1) - (y1 + (height1 >> 1))) <= height1 + height2 >> 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Both edges are inclusive, so a box at 0 with width 10 contains x 0 through 10.
     */
    static final boolean pointInRect(int x, int y, int width, int height, int pointX, int pointY)
    {
        if (pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height)
        {
            return true;
        }

        return false;
    }

    /**
     * Replaces only the first '$' in text with value, e.g. "Level $" and "3" give "Level 3"; text
     * without '$' comes back unchanged.
     */
    static final String replaceDollar(String text, char marker, String value)
    {
        int index = text.indexOf('$');
        if (index >= 0)
        {
            text = text.substring(0, index) + value + text.substring(index + 1, text.length());
        }

        return text;
    }

    /**
     * Keeps reading into buffer until it is full or the stream ends, and returns the byte count,
     * which is below buffer.length only when the stream ended first.
     */
    static final int readFully(byte[] buffer, InputStream stream) throws IOException
    {
        int total = 0;
        int read;
        do
        {
            read = stream.read(buffer, total, buffer.length - total);
            if (read > 0)
            {
                total += read;
            }
        }
        while (read > -1 && total < buffer.length);

        return total;
    }

    /**
     * Mask with bit 0 as the most significant bit of a byte, matching the bit order in
     * getPixelIndex; e.g. 3 gives 16, and values outside 0 to 7 give 0.
     */
    static final int bitMask(int bit)
    {
        switch (bit)
        {
            case 0:
            {
                return 128;
            }
            case 1:
            {
                return 64;
            }
            case 2:
            {
                return 32;
            }
            case 3:
            {
                return 16;
            }
            case 4:
            {
                return 8;
            }
            case 5:
            {
                return 4;
            }
            case 6:
            {
                return 2;
            }
            case 7:
            {
                return 1;
            }
            default:
            {
                return 0;
            }
        }
    }

    static final int indexOf(int[] array, int value)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] == value)
            {
                return i;
            }
        }

        return -1;
    }

    static final boolean contains(int[] array, int value)
    {
        if (indexOf(array, value) > -1)
        {
            return true;
        }

        return false;
    }

    /**
     * Replaces the first occurrence of oldValue and returns its index, or returns -1 and leaves
     * the array unchanged.
     */
    static final int replaceValue(int[] array, int newValue, int oldValue)
    {
        int index = indexOf(array, oldValue);
        if (index > -1)
        {
            array[index] = newValue;
        }

        return index;
    }

    /**
     * Treats the array as a list packed at the front and ended by the first emptyValue. Removes
     * the item at index by shifting the later items left and filling the freed slots with
     * emptyValue; e.g. [5, 7, 9, -1, -1] with index 0 and emptyValue -1 becomes [7, 9, -1, -1,
     * -1]. For the last slot it just stores emptyValue.
     */
    static final void removeAt(int[] array, int index, int emptyValue)
    {
        if (index < array.length - 1)
        {
            int end = indexOf(array, emptyValue);
            if (end < 0)
            {
                end = array.length;
            }

            int moved = end - (index + 1);
            System.arraycopy(array, index + 1, array, index, moved);
            int fillStart = moved + index;
            int fillEnd = indexOf(array, emptyValue);
            if (fillEnd < 0)
            {
                fillEnd = array.length;
            }

            fillRange(array, emptyValue, fillStart, fillEnd);
            return;
        }

        array[index] = emptyValue;
    }

    /**
     * Fills from inclusive to exclusive; nothing happens when from >= to.
     */
    static final void fillRange(int[] array, int value, int from, int to)
    {
        for (int i = from; i < to; i++)
        {
            array[i] = value;
        }
    }

    static final void fillAll(int[] array, int value)
    {
        fillRange(array, value, 0, array.length);
    }

    /**
     * Sorts ascending in place. After a swap it walks the smaller value back toward the front,
     * remembering in resume where the walk began, then jumps to resume + 1 so pairs already in
     * order are not checked again; e.g. [3, 1, 2] becomes [1, 3, 2] and then [1, 2, 3].
     */
    static final void bubbleSort(int[] array, boolean flag)
    {
        int i = 0;
        int resume = -1;
        while (i < array.length - 1)
        {
            if (array[i] > array[i + 1])
            {
                int swap = array[i + 1];
                array[i + 1] = array[i];
                array[i] = swap;
                if (i - 1 >= 0)
                {
                    if (resume < 0)
                    {
                        resume = i;
                    }

                    i--;
                    continue;
                }

                i++;
                continue;
            }

            if (resume >= 0)
            {
                i = resume + 1;
                resume = -1;
                continue;
            }

            i++;
        }
    }

    /**
     * Moves linearly from from to to over duration time units after startTime and then holds at
     * to; before startTime it returns from. E.g. 0 to 100 over 400 with 100 elapsed gives step 25
     * and result 25. Once now reaches startTime, a duration of 0 throws ArithmeticException.
     */
    static final int approach(long now, long startTime, int from, int to, int duration)
    {
        int result = from;
        int elapsed = (int) (now - startTime);
        if (elapsed < 0)
        {
            return from;
        }

        int step = Math.abs(to - from) * elapsed / duration;
        if (step > 0)
        {
            if (step >= Math.abs(to - from))
            {
                result = to;
            }
            else
            {
                result = from + (to > from ? 1 : -1) * step;
            }
        }

        return result;
    }

    // Parses underscore-separated decimal numbers.
    static final int[] parseIntArray(String text)
    {
        // Counts '_' to size the array, then reads digits from the right, restarting the place
        // value at each '_'; e.g. "12_5_300" gives {12, 5, 300}, and an empty part, as in "4__6",
        // gives 0.
        int count = 1;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] == '_')
            {
                count++;
            }
        }

        int[] values = new int[count];
        int multiplier = 1;
        for (int i = chars.length - 1; i > -1; i--)
        {
            if (chars[i] != '_')
            {
                values[count - 1] += (chars[i] - '0') * multiplier;
                multiplier *= 10;
            }
            else
            {
                multiplier = 1;
                count--;
            }
        }

        return values;
    }

    /**
     * Draws a frame squeezed to a width that grows from 0 to the frame's full width over duration,
     * built from 2-pixel columns: column i is drawn at left + 2i and shows source pixels from i *
     * step. The squeezed width is at least 2 and is centred on x, or shifted right by the unused
     * width when alignRight is set.
     */
    static final void drawCentered(Graphics graphics, SpriteSheet sheet, int frame, int x, int y, int startTime, int now, int duration, boolean alignRight)
    {
        int visibleWidth = approach(now, startTime, 0, sheet.frames[frame].width, duration);
        if (visibleWidth < 2)
        {
            visibleWidth = 2;
        }

        int left = x - (visibleWidth >> 1);
        int stripCount = visibleWidth / 2;
        int step = sheet.frames[frame].width / stripCount;
        // Rounds step up when the remainder is more than half the strip count; e.g. width 43 with
        // 5 strips gives step 8 and remainder 3, which is above 2, so step becomes 9.
        int remainder = sheet.frames[frame].width - stripCount * step;
        if (remainder > stripCount >> 1)
        {
            step++;
        }

        if (alignRight)
        {
            left += sheet.frames[frame].width - (stripCount << 1);
        }

        for (int i = 0; i < stripCount; i++)
        {
            // Each call places the frame so source column i * step lands at left + 2i and clips
            // the drawing to that 2-pixel column.
            drawFrameRegion(graphics, sheet, frame, false, left + 2 * i - i * step, y, left + i * 2, y, 2, sheet.frames[frame].height);
        }
    }
}
