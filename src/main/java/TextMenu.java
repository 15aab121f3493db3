/*
 * Draws an animated panel that grows from a collapsed height to a full height around a given
 * center line, holds open, then shrinks back. Callers call open or openAt, then call render every
 * frame with the current time; render advances the slide, draws the borders and background, and
 * only while fully open lays out a title, a two-choice selector, an icon, and wrapped text, an
 * option list or a text-entry field. Sprite sheet, sizes and the current height are static and
 * shared by all instances, so loadAssets must run before construction. In entry mode the hint text
 * is a character grid: moveCursor moves selectedLine as a character index and editInput copies
 * that character into the input string.
 */
import javax.microedition.lcdui.Graphics;

/* Panel that expands vertically around a center line */
public final class TextMenu {
	/* Animation states */
	private static final byte STATE_MOVING_UP = 1;
	private static final byte STATE_OPENED = 2;
	private static final byte STATE_MOVING_DOWN = 3;
	private static final byte STATE_GONE = 4;

	private static final long MOVE_SPEED = GameUtil.toFixed(265);
	/**
	 * Closing uses this doubled rate, so the panel shrinks in half the time it takes to grow.
	 */
	private static final long MOVE_ACCEL = MOVE_SPEED << 1;

	private static SpriteSheet sheet;
	private static boolean loaded = false;

	private static int iconInset;
	private static int padding;
	/**
	 * Current panel height in fixed point, kept between minPosition (the two border frames
	 * stacked) and maxPosition.
	 */
	private static long position;
	private static long minPosition;
	private static long maxPosition;
	private static int width;
	private static long slideSpeed = MOVE_SPEED, slideAccel = MOVE_ACCEL;

	/**
	 * -1 means never opened: render leaves the height unchanged, draws no content and returns
	 * false.
	 */
	private byte state = -1;
	private long stateStart;

	private String title = null;
	private short titleWidth;
	private byte option = -1;
	private int kind = -1;

	private String text;
	private String[] lines = null;
	private String[] cachedLines;
	private int firstLine;
	private int selectedLine;
	private byte scrollDir;

	private int iconIndex = -1;
	private int[] optionIds;
	private String input = null;

	/**
	 * The static maxPosition is overwritten, so every instance uses the height passed to the most
	 * recent constructor; minPosition is only valid after loadAssets.
	 */
	public TextMenu(int type, int maxHeight) {
		this.kind = type;
		maxPosition = GameUtil.toFixed(maxHeight);
		position = minPosition;
	}

	public final boolean render(Graphics g, long currentTime, int focusY) {
		switch (state) {
		case STATE_OPENED:
			break;
		case STATE_MOVING_DOWN:
			// The height falls linearly from the full height with elapsed time, whatever the
			// height was when close was called.
			position = maxPosition
					- GameUtil.fixedMul(
							GameUtil.milliToFixed(currentTime - stateStart),
							slideAccel);
			// Reaching the collapsed height ends the animation; render then returns true.
			if (position <= minPosition) {
				position = minPosition;
				state = STATE_GONE;
				stateStart = currentTime;
			}
			break;
		case STATE_MOVING_UP:
			// The height grows linearly from the collapsed height, so opening always restarts from
			// the bottom.
			position = minPosition
					+ GameUtil.fixedMul(
							GameUtil.milliToFixed(currentTime - stateStart),
							slideSpeed);
			if (position >= maxPosition) {
				state = STATE_OPENED; /* Remain open */
				stateStart = currentTime; /* For the icon slide-in */
				position = maxPosition;
			}
			break;
		}

		/* Render the full interface in one go at the desired position */
		int renderWidth = width;
		int renderStartX = 0;
		// The panel is centered on focusY: with focusY 100 and height 60 it spans 70 to 130, and
		// the bottom border frame starts at 130 minus its own height.
		int renderHeight = GameUtil.fixedToInt(position);
		int renderStartY = focusY - (renderHeight >> 1);
		int renderEndY = renderStartY + renderHeight - sheet.frames[10].height;

		// Border frames are tiled across the width in steps of frame 9's width; the last tile may
		// run past the right edge.
		for (int i = renderStartX, endX = renderStartX + renderWidth; i < endX; i += sheet.frames[9].width) {
			GameUtil.drawFrame(g, sheet, 9, false, i, renderStartY);
			GameUtil.drawFrame(g, sheet, 10, false, i, renderEndY);
		}
		g.setColor(0xDD96D3);
		g.fillRect(renderStartX,
				renderStartY + sheet.frames[9].height,
				renderWidth,
				(renderEndY - renderStartY) - sheet.frames[9].height);
		// Content is inset 15 pixels from the top and bottom, so contentEndY ends 15 pixels above
		// the panel's bottom.
		renderStartY += 15;
		int contentEndY = (renderEndY -= 15) + sheet.frames[10].height;

		/* Render content only while fully open */
		if (state == STATE_OPENED) {
			if ((title != null) && (title.length() > 0)) {
				/* Centered title */
				GameUtil.drawString(g,
						renderStartX + ((renderWidth - titleWidth) >> 1),
						renderStartY,
						title,
						0);
				// Moves below the title plus a 3 pixel gap and draws a separator inset by padding
				// on both sides.
				renderStartY += GameUtil.getLineHeight(0) + 3;
				g.setColor(0xFEFDFD);
				g.drawLine(renderStartX + padding,
						renderStartY,
						renderStartX
								+ (renderWidth - padding),
								renderStartY);
				renderStartY += 5;
			}

			/* Render the two-option selector */
			if (option >= 0) {
				// Option 0 marks the upper string, option 1 the lower; the markers are placed on
				// either side of the chosen string, and the content area then shrinks by the
				// selector block and its separator.
				String[] options = {
						GameUtil.getString(112),
						GameUtil.getString(113)
				};
				int x;
				int y = contentEndY - (GameUtil.getLineHeight(0));
				if (option == 0) {
					y -= GameUtil.getLineHeight(0);
				}
				int optionsHeight = GameUtil.getLineHeight(0) << 1;

				x = GameUtil.getStringWidth(options[option], 0);
				x = renderStartX + (renderWidth - x) / 2;
				GameUtil.drawFrame(g,
						sheet,
						13,
						false,
						x - (sheet.frames[13].width + 2),
						y + ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				GameUtil.drawFrame(g,
						sheet,
						13,
						false,
						x + GameUtil.getStringWidth(options[option], 0) + 2,
						y + ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				GameUtil.drawLines(g,
						options,
						renderStartX,
						contentEndY - optionsHeight,
						renderWidth,
						optionsHeight,
						0,
						0,
						true,
						null);
				contentEndY -= optionsHeight + 3;
				g.setColor(0xFEFDFD);
				g.drawLine(renderStartX + padding,
						contentEndY,
						renderStartX
								+ (renderWidth - padding),
								contentEndY);
				contentEndY -= 3;

			}

			if (iconIndex >= 0) {
				// The icon slides in from just left of the panel to the center of the icon column
				// over the same time the opening takes, (max minus min) divided by slideSpeed,
				// starting from the stateStart set on reaching the open state.
				int totalOpenTime = GameUtil
						.fixedToMilli(GameUtil.fixedDiv(
								maxPosition - minPosition,
								slideSpeed));
				int iconMargin = iconInset - (sheet.frames[iconIndex].width);
				int iconEndX = renderStartX + (iconMargin >> 1);
				int x = GameUtil.approach(currentTime,
						stateStart,
						renderStartX
								- sheet.frames[iconIndex].width,
						iconEndX,
						totalOpenTime);
				int areaHeight = contentEndY - renderStartY;
				// The icon is centered vertically in the space left between title and selector.
				int y = renderStartY
						+ ((areaHeight - sheet.frames[iconIndex].height) >> 1);

				/* Outline the icon */
				GameUtil.drawFrame(g,
						sheet,
						15,
						false,
						x
						+ (sheet.frames[iconIndex].width
								- sheet.frames[15].width),
								y
								+ (sheet.frames[iconIndex].height
										- sheet.frames[15].height));
				GameUtil.drawFrame(g, sheet, iconIndex, false, x, y);
			}

			// Entry mode saves the font 0 spacing values, forces a space offset of 2 while
			// drawing, and restores them after the cursor is drawn.
			byte oldLineSpacing = 0;
			byte oldSpaceOffset = 0;
			if (text != null) {
				if (input != null) {
					oldLineSpacing = GameUtil.lineSpacings[0];
					oldSpaceOffset = GameUtil.spaceOffsets[0];
					GameUtil.spaceOffsets[0] = 2;
					if (lines == null) {
						// The leading newline reserves the first row for the input field, so the
						// character grid starts at lines[1]; text stays set because editInput
						// reads characters from it.
						lines = GameUtil.wrapText('\n' + text, 0,
								renderWidth - padding - padding);
					}
				} else {
					if (iconIndex < 0) {
						// Plain text is wrapped once and text cleared, so later frames reuse
						// lines; the width is narrower when the icon column is shown.
						lines = GameUtil.wrapText(text, 0,
								renderWidth - (padding << 1));
					} else {
						lines = GameUtil.wrapText(text, 0,
								renderWidth - padding - iconInset);
					}
					text = null;
				}
			}

			if (lines != null) {
				// Height is rows plus the gaps between them, e.g. 4 rows of 10 with spacing 2
				// gives 46; entry mode adds one more row.
				int textHeight = lines.length * (GameUtil
								.getLineHeight(0))
						+ GameUtil.lineSpacings[0]
								* (lines.length - 1);
				if (text != null) {
					textHeight += (GameUtil.getLineHeight(0) + GameUtil.lineSpacings[0]);
				}
				int visibleLines = textHeight
						/ (GameUtil
								.getLineHeight(0) + GameUtil.lineSpacings[0]);
				boolean scrolling = false;

				// On overflow the text area loses one arrow row: with 100 pixels left and an 8
				// pixel arrow, 91 pixels at 12 per row shows 7 rows. Frame 11 shows when scrolled
				// down, frame 12 when rows remain below.
				if (textHeight > contentEndY - renderStartY) {
					textHeight = (contentEndY - renderStartY) - sheet.frames[11].height - 1;
					visibleLines = textHeight
						/ (GameUtil.getLineHeight(0) + GameUtil.lineSpacings[0]);
					if (firstLine != 0) {
						scrolling = true;
						GameUtil.drawFrame(g,
								sheet,
								11,
								false,
								renderStartX
								+ (renderWidth
										- (sheet.frames[11].width
												<< 1))
												/ 2,
												contentEndY
												- sheet.frames[11].height);
					}
					if (firstLine + visibleLines < lines.length) {
						scrolling = true;
						GameUtil.drawFrame(g,
								sheet,
								12,
								false,
								renderStartX
								+ (renderWidth
										- (sheet.frames[11].width
												<< 1))
												/ 2
												+ sheet.frames[11].width,
												contentEndY
												- sheet.frames[11].height);
					}
				}

				// A pending scroll is consumed once per render: in a list the selection moves by
				// one and the view follows just enough to keep it visible; in text the view pages
				// by visibleLines, and a page down that would start past the last row is undone.
				if (scrollDir < 0) {
					if (optionIds != null) {
						if (--selectedLine < 0) {
							selectedLine = 0;
						}
						if (selectedLine < firstLine) {
							firstLine = selectedLine;
						}
					} else {
						if ((firstLine -= visibleLines) < 0) {
							firstLine = 0;
						}
					}
					scrollDir = 0;
				} else if (scrollDir > 0) {
					if (optionIds != null) {
						if (++selectedLine == lines.length) {
							selectedLine--;
						}
						if (selectedLine >= firstLine + visibleLines) {
							firstLine = selectedLine - visibleLines + 1;
						}
					} else {
						if ((firstLine += visibleLines) >= lines.length) {
							firstLine -= visibleLines;
						}
					}
					scrollDir = 0; // consume
				}

				// Centers the text block vertically in the remaining space, leaving room for the
				// arrow row while scrolling.
				renderStartY += ((contentEndY - renderStartY)
						- (scrolling ? sheet.frames[11].height + 1 : 0)
						- textHeight)
						>> 1;

				if (optionIds != null) {
					int selectedLineWidth = GameUtil.getStringWidth(lines[selectedLine],
							0);
					int markX = renderStartX + (renderWidth - selectedLineWidth) / 2;
					// The offset from the first drawn row uses line height only, and is subtracted
					// so the markers sit beside the selected row.
					int markY = (firstLine - selectedLine)
						* GameUtil.getLineHeight(0);

					GameUtil.drawFrame(g,
							sheet,
							13,
							false,
							markX - (sheet.frames[13].width + 2),
							renderStartY - markY
							+ ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
					GameUtil.drawFrame(g,
							sheet,
							13,
							false,
							markX + selectedLineWidth + 2,
							renderStartY - markY
							+ ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				}

				int linesX;
				int linesWidth;
				// With an icon, text starts after the icon column and keeps padding only on the
				// right.
				if (iconIndex < 0) {
					linesX = renderStartX + padding;
					linesWidth = renderWidth - (padding << 1);
				} else {
					linesX = renderStartX + iconInset;
					linesWidth = renderWidth - (padding + iconInset);
				}
				if (input != null) {
					GameUtil.drawLines(g,
							lines,
							linesX,
							renderStartY,
							linesWidth,
							textHeight
							+ GameUtil.getLineHeight(0),
							0,
							firstLine,
							false,
							null);
					drawCursor(g,
							linesX,
							renderStartY,
							selectedLine,
							lines,
							0);
					// Spacing values are restored before the input field is painted over the first
					// row, so the field uses the normal font spacing.
					GameUtil.lineSpacings[0] = oldLineSpacing;
					GameUtil.spaceOffsets[0] = oldSpaceOffset;
					g.setColor(0x7DF050);
					g.fillRect(linesX,
							renderStartY,
							linesWidth,
							GameUtil.lineHeights[0]);
					GameUtil.drawString(g,
							linesX,
							renderStartY,
							input,
							0);
				} else {
					GameUtil.drawLines(g,
							lines,
							linesX,
							renderStartY,
							linesWidth,
							textHeight,
							0,
							firstLine,
							true,
							null);
				}
			}
		}

		if (state == STATE_GONE) {
			return true;
		}
		return false;
	}

	/**
	 * Walks rows from index 1, summing their lengths, to find the row holding charPos, then boxes
	 * that character: with rows of 10 characters, charPos 13 is row 2, column 3. If no row holds
	 * charPos, a zero-width box is drawn at x, y.
	 */
	private static void drawCursor(Graphics g,
			int x,
			int y,
			int charPos,
			String[] lines,
			int font) {
		g.setColor(0xFEFEFE);

		int cursorX = x;
		int cursorY = y;
		int lineStart = 0;
		int charWidth = 0;
		for (int i = 1; i < lines.length; i++) {
			if (charPos < lineStart + lines[i].length()) {
				cursorY += i
						* (GameUtil.lineHeights[font] + GameUtil.lineSpacings[font]);
				cursorX += GameUtil.getStringWidth(lines[i].substring(0, charPos - lineStart),
						font)
						+ (charPos - lineStart == 0 ? 0 : GameUtil.spaceOffsets[font]);
				charWidth = GameUtil.getStringWidth(lines[i].substring(charPos - lineStart,
						charPos - lineStart + 1),
						font) - 1;
				break;
			} else {
				lineStart += lines[i].length();
			}
		}

		g.drawRect(cursorX, cursorY, charWidth, GameUtil.lineHeights[font]);
	}

	/**
	 * MAX_VALUE and MIN_VALUE move one row down or up using the first grid row's length as the row
	 * width; other amounts below 2 step by that many characters; all results are clamped to the
	 * text. lines must already be wrapped by render in entry mode.
	 */
	public final void moveCursor(int amount) {
		if (amount == Integer.MAX_VALUE) {
			selectedLine = GameUtil.clamp(selectedLine + lines[1].length(),
					0,
					text.length() - 1);
		} else if (amount == Integer.MIN_VALUE) {
			selectedLine = GameUtil.clamp(selectedLine - lines[1].length(),
					0,
					text.length() - 1);
		} else {
			if (amount < 2) {
				selectedLine = GameUtil
						.clamp(selectedLine + amount, 0, text.length() - 1);
			}
		}
	}

	public final void editInput(boolean insert) {
		if (insert) {
			if (input.length() < 15) {
				// Appends the character under the cursor, up to 15 characters.
				input += text.substring(selectedLine, selectedLine + 1);
			}
		} else {
			if (input.length() > 0) {
				input = input.substring(0, input.length() - 1);
			}
		}
	}

	public final void open(long currentTime) {
		state = STATE_MOVING_UP;
		stateStart = currentTime;
	}

	public final void close(long currentTime) {
		state = STATE_MOVING_DOWN;
		stateStart = currentTime;
	}

	/**
	 * Repeated calls do nothing until unloadAssets; the sheet is loaded from file only if not
	 * already found, and acquireSheet is paired with releaseSheet in unloadAssets. The collapsed
	 * height is the two border frames stacked, and the icon column and side padding are derived
	 * from the interface width.
	 */
	public static final void loadAssets(Rect interfaceRect) {
		if (loaded) {
			return;
		}

		sheet = GameUtil.findSheet("gfx_interface.obj",
				"interface_ingame.png");
		if (sheet == null) {
			GameUtil.loadSheetFile("gfx_interface.obj");
			sheet = GameUtil
					.findSheet("gfx_interface.obj", "interface_ingame.png");
		}
		GameUtil.acquireSheet(sheet);
		minPosition = GameUtil
				.toFixed(sheet.frames[9].height + sheet.frames[10].height);
		width = interfaceRect.width;
		iconInset = GameUtil.mulRound(interfaceRect.width, 20);
		padding = GameUtil.mulRound(interfaceRect.width, 5);
		loaded = true;
	}

	public static final void unloadAssets() {
		if (!loaded) {
			return;
		}
		GameUtil.releaseSheet(sheet);
		sheet = null;
		loaded = false;
	}

	public final void setTitle(String newTitle) {
		title = newTitle;
		// Width is cached once here for centering the title in render.
		titleWidth = (short) GameUtil.getStringWidth(title,
				0);
	}

	public final int getType() {
		return kind;
	}

	public final void setText(String newText) {
		// Text cannot replace an active option list. An empty string is stored as null so nothing
		// is drawn, and the view scrolls back to the top.
		if (optionIds != null) {
			System.out.println("Setting a text is illegal while menu is active.");
			throw new IllegalStateException();
		}

		cachedLines = null;

		if (newText.length() == 0) {
			newText = null;
		}

		text = newText;
		lines = null;
		firstLine = 0;
		scrollDir = 0;
	}

	public final void setScrollDirection(boolean down) {
		// The direction is applied and cleared by the next render.
		scrollDir = (byte) (down ? 1 : -1);
	}

	public final void setIconIndex(int index) {
		iconIndex = index;
	}

	/**
	 * Enabling starts on the first choice; toggleOption only flips an enabled selector.
	 */
	public final void resetOption(boolean enabled) {
		option = (byte) (enabled ? 0 : -1);
	}

	public final void toggleOption() {
		if (option == 0) {
			option = 1;
		} else if (option == 1) {
			option = 0;
		}
	}

	public final String getInput() {
		return input;
	}

	/**
	 * The hint becomes the character grid the cursor moves over and editInput copies from.
	 */
	public final void setInput(String initialText, String hint) {
		input = initialText;
		setText(hint);
	}

	public final byte getOption() {
		return option;
	}

	public final boolean isClosed() {
		if (state == STATE_GONE) {
			return true;
		}
		return false;
	}

	public final boolean isOpen() {
		if (state == STATE_OPENED) {
			return true;
		}
		return false;
	}

	/**
	 * Skips the slide; stateStart still restarts the icon slide-in.
	 */
	public final void openAt(int currentTime) {
		state = STATE_OPENED;
		position = maxPosition;
		stateStart = currentTime;
	}

	public final void closeAt(int currentTime) {
		state = STATE_GONE;
		position = minPosition;
		stateStart = currentTime;
	}

	/**
	 * Both arrays are copied; choices become the rows and text is cleared so render does not
	 * rewrap over them. Selection and scroll restart at the first row.
	 */
	public final void setOptions(int[] ids, String[] choices) {
		cachedLines = null;
		lines = null;
		text = null;
		if (ids == null) {
			optionIds = null;
			lines = null;
		} else {
			optionIds = new int[ids.length];
			System.arraycopy(ids, 0, optionIds, 0, ids.length);
			lines = new String[choices.length];
			System.arraycopy(choices, 0, lines, 0, choices.length);
		}
		scrollDir = 0;
		firstLine = 0;
		selectedLine = 0;
	}

	/**
	 * Returns -1 when no option list is set.
	 */
	public final int getSelectedId() {
		if (optionIds == null) {
			return -1;
		}
		return optionIds[selectedLine];
	}
}
