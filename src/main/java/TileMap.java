import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * The tiled background map (.dmp2) of the cut-scenes and of the run, dive and wall games;
 * one map at a time, drawn through a window of the view size.
 *
 * .dmp2, little-endian like the other loaders (GameUtil.readInt32 / readString / readInt16):
 *   int32  tile width in pixels
 *   int32  tile height in pixels
 *   int32  columns
 *   int32  rows
 *   int32  ms per animation frame (0 = tiles not animated)
 *   string tile image name (int32 length + bytes, e.g. "runMAP.png"; loaded with GameUtil.loadImage)
 *   int16  tile of each cell, columns * rows of them, row by row from the top left; -1 = empty cell
 * Tile t of animation frame f is the image area (t * tile width, f * tile height): one row of tiles
 * per frame, image height / tile height frames.
 */
final class TileMap {
	// window top left, in map pixels
	static int x;
	static int y;
	// map size in pixels
	static int width;
	static int height;
	private static int viewWidth;
	private static int viewHeight;
	private static int tileWidth;
	private static int tileHeight;
	private static int columns;
	private static int frameTime;
	private static short[] cells;
	private static Image tiles;
	private static long startTime = -1L;
	private static boolean wrapping;

	static final void load(String path) throws IOException {
		DataInputStream stream = GameUtil.openResource(path);
		if (stream == null)
			throw new IOException(path);
		try {
			tileWidth = GameUtil.readInt32(stream);
			tileHeight = GameUtil.readInt32(stream);
			columns = GameUtil.readInt32(stream);
			int rows = GameUtil.readInt32(stream);
			frameTime = GameUtil.readInt32(stream);
			tiles = GameUtil.loadImage(GameUtil.readString(stream));
			cells = new short[columns * rows];
			for (int i = 0; i < cells.length; i++)
				cells[i] = GameUtil.readInt16(stream);
			width = columns * tileWidth;
			height = rows * tileHeight;
		} finally {
			stream.close();
		}
	}

	static final void release() {
		cells = null;
		tiles = null;
	}

	static final void setSize(int viewW, int viewH) {
		viewWidth = viewW;
		viewHeight = viewH;
	}

	static final void setPosition(int left, int top) {
		x = left;
		y = top;
	}

	// time origin of the tile animation; -1 = the time of the next draw
	static final void setTime(long time) {
		startTime = time;
	}

	// repeat the map horizontally left and right of its ends
	static final void setWrapping(boolean on) {
		wrapping = on;
	}

	// draws the window (x, y, view width, view height) of the map with its top left at (screenX, screenY)
	static final void draw(Graphics g, int screenX, int screenY, long now) {
		if (cells == null)
			return;
		if (startTime < 0L)
			startTime = now;
		int frame = frameTime > 0 ? (int) ((now - startTime) / frameTime) % (tiles.getHeight() / tileHeight) : 0;
		int rows = cells.length / columns;
		for (int top = y - floorMod(y, tileHeight); top < y + viewHeight; top += tileHeight) {
			int row = top / tileHeight;
			if (row < 0 || row >= rows)
				continue;
			for (int left = x - floorMod(x, tileWidth); left < x + viewWidth; left += tileWidth) {
				int column = left / tileWidth;
				if (wrapping)
					column = floorMod(column, columns);
				else if (column < 0 || column >= columns)
					continue;
				int tile = cells[row * columns + column];
				if (tile >= 0)
					g.drawRegion(tiles, tile * tileWidth, frame * tileHeight, tileWidth, tileHeight, 0, screenX + left - x, screenY + top - y, 20);
			}
		}
	}

	private static int floorMod(int value, int size) {
		return (value % size + size) % size;
	}
}
