/*
 * Pairs a loaded image with its frame rectangles, indexed by frame number, plus a name and path.
 */
import javax.microedition.lcdui.Image;

final class SpriteSheet {
	Image image;
	Rect[] frames;
	String name;
	String path;

	private SpriteSheet() { }

	SpriteSheet(Image image, Rect[] frames, String path, String name) {
		this.path = path;
		this.name = name;
		this.image = image;
		this.frames = frames;
	}
}
