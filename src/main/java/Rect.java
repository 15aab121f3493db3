/**
 * Mutable rectangle that stores a position and a size in four int fields.
 */
final class Rect {
	int x;
	int y;
	int width;
	int height;

	Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
