/**
 * Holder for one sprite's pixel, mask and palette bytes and its frame metrics.
 */
final class SpriteData {
	byte[] pixels = null;
	byte[] mask = null;
	byte[] palette = null;
	byte originX = -1;
	byte originY = -1;
	byte advance = -1;
	byte flags = -1;
	short frameWidth = -1;
	short frameHeight = -1;
}
