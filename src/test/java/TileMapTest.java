import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The tile map's window as the three games set it, drawn into a screen-sized image: the run's window follows Will
 * along the 1200 px track; the sea's window, which the diving game wraps from x > 720 back by 720, shows at 720 what
 * it shows at 0 (the map's last screen repeats its first), and with wrapping on a window past the end continues at
 * column 0 (off, as the wall sets it, nothing is drawn there); the wall shows the bottom 320 px of its 360.
 */
public class TileMapTest {
    /**
     * The test maps' tile colours, compared without alpha (see at).
     */
    static final int OBSTACLE = 0x804010, SKY = 0x90C8F0, BRICK = 0xB07050, EMPTY = 0x000000;

    @Test
    public void windowAndWrappingAsTheGamesUseThem() {
        Emu.start();
        // 265: 30 x 8 tiles of 40; the window at y 0 (map as high as the screen), x = Will's x - 120
        Emu.call("TileMap", "load", "runMAP.dmp2");
        Emu.call("TileMap", "setSize", 240, 320);
        Emu.call("TileMap", "setPosition", 0, 0);
        assertEquals(1200, Emu.get("TileMap", "width"));
        assertEquals(320, Emu.get("TileMap", "height"));
        // Will is at x 340, so the window starts at 220 and the obstacle at map x 320..399 shows
        // at screen x 100..179.
        Emu.set("TileMap", "x", 340 - 120);
        int[] run = draw();
        assertEquals(OBSTACLE, at(run, 100, 260));                    // the first obstacle (x 320..399) ahead of Will
        assertEquals(OBSTACLE, at(run, 179, 260));
        // Screen x 180 is map x 400, just past the obstacle.
        assertEquals(SKY, at(run, 180, 100));

        // 275: 16 x 5 tiles of 60x64, tile = column % 12
        Emu.call("TileMap", "load", "daving.dmp2");
        Emu.call("TileMap", "setPosition", 0, 0);
        Emu.call("TileMap", "setWrapping", true);
        assertEquals(960, Emu.get("TileMap", "width"));
        Emu.set("TileMap", "x", 720);                                  // the last x before the game wraps it
        int[] lastScreen = draw();
        Emu.set("TileMap", "x", 0);
        // x 720 and x 0 must draw the same, so the game's jump back by 720 cannot be seen.
        assertArrayEquals(draw(), lastScreen);
        Emu.set("TileMap", "x", 900);
        int[] past = draw();
        assertEquals(sea(0), at(past, 70, 10));                       // map x 970 = column 0 again
        // Screen x 50 is map x 950, column 15 of 60 px, tile 15 % 12 = 3.
        assertEquals(sea(15 % 12), at(past, 50, 10));
        Emu.call("TileMap", "setWrapping", false);
        assertEquals(EMPTY, at(draw(), 70, 10));

        // 276: 6 x 9 tiles of 40, sky in the top row; the game sets wrapping off and the window to the bottom
        Emu.call("TileMap", "load", "wall.dmp2");
        // The wall is 9 x 40 = 360 px high, so a window at the bottom starts at y 40.
        Emu.call("TileMap", "setPosition", 0, (Integer) Emu.get("TileMap", "height") - 320);
        assertEquals(40, Emu.get("TileMap", "y"));
        assertEquals(BRICK, at(draw(), 10, 0));
        Emu.call("TileMap", "setPosition", 0, 0);
        // At y 0 the top row is sky, not brick.
        assertNotEquals(BRICK, at(draw(), 10, 0));
        Emu.call("TileMap", "release");
    }

    static int sea(int tile) {
        // Tile t's colour in the sea map; for example, tile 3 is 0x2058AE.
        return 0x20 << 16 | (0x40 + 8 * tile) << 8 | 0x90 + 10 * tile;
    }

    static int[] draw() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(EMPTY);
        g.fillRect(0, 0, 240, 320);
        Emu.call("TileMap", "draw", g, 0, 0, 0L);
        int[] rgb = new int[240 * 320];
        // A scanlength of 240 makes rgb[y * 240 + x] the pixel at x, y.
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static int at(int[] rgb, int x, int y) {
        // Alpha is masked off because getRGB returns ARGB.
        return rgb[y * 240 + x] & 0xFFFFFF;
    }
}
