/*
 * Draws a one-line selector that shows one label between two arrow icons and steps through the
 * labels in a loop, each label paired with an integer value. loadSheet must run before any
 * instance is built or painted, since the constructor and paint read the shared sheet's frames.
 * advance starts a 300 ms step that paint plays back and clears, and further steps are ignored
 * while it runs.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectorWidget {
	private static SpriteSheet sheet;
	private int kind;
	private String[] labels;
	private int[] values;
	private int width;
	private int selected;
	private int font;
	private int textOffsetY;
	private int animStart;
	private boolean forward;

	private SelectorWidget() { }

	public SelectorWidget(int kind, String[] labelArray, int[] valueArray, int totalWidth, int unusedHeight) {
		labels = new String[labelArray.length];
		System.arraycopy(labelArray, 0, labels, 0, labelArray.length);
		values = new int[valueArray.length];
		System.arraycopy(valueArray, 0, values, 0, valueArray.length);
		this.kind = kind;
		// Trims the width so the span between the end frames holds whole frame-18 tiles: total
		// 100, ends 10 and 12, tile 8 give middle 78, remainder 6, width 94.
		width = totalWidth - (totalWidth - sheet.frames[17].width - sheet.frames[19].width) % sheet.frames[18].width;
		font = 0;
		// Centres the text vertically in the tile: tile height 20 and line height 12 give offset
		// 4.
		textOffsetY = sheet.frames[18].height;
		textOffsetY -= GameUtil.getLineHeight(font);
		textOffsetY >>= 1;
		animStart = -1;
	}

	public final void paint(Graphics g, int left, int top, int now) {
		// The label area excludes both arrows, their 15-pixel margins and a pixel beside each.
		int textWidth = width - sheet.frames[21].width - sheet.frames[20].width - 15 - 15 - 2;
		int textLeft = left + sheet.frames[20].width + 1 + 15;
		int rightEdge = left + width - sheet.frames[19].width;
		GameUtil.drawFrame(g, sheet, 17, false, left, top);
		GameUtil.drawFrame(g, sheet, 19, false, rightEdge, top);
		for (int x = left + sheet.frames[17].width; x < rightEdge; x += sheet.frames[18].width) {
			GameUtil.drawFrame(g, sheet, 18, false, x, top);
		}
		// The step expires only when painted, so advance stays blocked until a paint after 300 ms.
		if (animStart >= 0 && now - animStart > 300) {
			animStart = -1;
		}
		if (animStart >= 0) {
			int progress = GameUtil.divRound(now - animStart, 300);
			int textHeight = GameUtil.mulRound(GameUtil.getLineHeight(font), progress);
			int gap = 20;
			GameUtil.drawTextArea(g, labels[selected], font, now, gap, false, true, textLeft, top + textOffsetY, textWidth, textHeight);
		} else {
			int textY = top + textOffsetY;
			int textHeight = GameUtil.getLineHeight(font);
			int gap = 20;
			GameUtil.drawTextArea(g, labels[selected], font, now, gap, true, true, textLeft, textY, textWidth, textHeight);
		}
		int iconY = top + (sheet.frames[18].height - sheet.frames[20].height >> 1);
		// During a step, the arrow on the side moved toward is drawn with frame 22 or 23 instead
		// of 20 or 21.
		if (animStart >= 0 && !forward) {
			GameUtil.drawFrame(g, sheet, 22, false, left + 15, iconY);
		} else {
			GameUtil.drawFrame(g, sheet, 20, false, left + 15, iconY);
		}
		if (animStart >= 0 && forward) {
			GameUtil.drawFrame(g, sheet, 23, false, left + width - sheet.frames[21].width - 15, iconY);
		} else {
			GameUtil.drawFrame(g, sheet, 21, false, left + width - sheet.frames[21].width - 15, iconY);
		}
	}

	public final int advance(boolean direction, int now) {
		if (animStart < 0) {
			// Wraps both ways: with 3 labels, forward from index 2 goes to 0, and backward from 0
			// goes to 2.
			if (direction && ++selected == labels.length) {
				selected = 0;
			}
			if (!direction && --selected < 0) {
				selected = labels.length - 1;
			}
			animStart = now;
			forward = direction;
		}
		return (values[selected]);
	}

	public final boolean selectValue(int unusedValue) {
		animStart = -1;
		// Looks for the value 102; when GameUtil.indexOf finds none, selection falls back to the
		// first entry and false is returned.
		selected = GameUtil.indexOf(values, 102);
		if (selected >= 0) {
			return true;
		}
		selected = 0;
		return false;
	}

	public final int getValue() {
		return (values[selected]);
	}

	public final int getKind() {
		return (kind);
	}

	public final int getWidth() {
		return (width);
	}

	public static int getTileHeight() {
		return (sheet.frames[18].height);
	}

	public static final void loadSheet() {
		// The null checks make loading and releasing idempotent, so the sheet is acquired and
		// released once each.
		if (sheet == null) {
			sheet = GameUtil.getSheet("gfx_interface.obj", "interface_ingame.png");
			GameUtil.acquireSheet(sheet);
		}
	}

	public static final void releaseSheet() {
		if (sheet != null) {
			GameUtil.releaseSheet(sheet);
			sheet = null;
		}
	}
}
