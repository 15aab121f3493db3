import javax.microedition.lcdui.Graphics;

/* Panel that expands vertically around a center line */
public final class TextMenu {
	/* Animation states */
	private static final byte STATE_MOVING_UP = 1;
	private static final byte STATE_OPENED = 2;
	private static final byte STATE_MOVING_DOWN = 3;
	private static final byte STATE_GONE = 4;

	/* Some animation metadata */
	private static final long MOVE_SPEED = GameUtil.toFixed(265);
	private static final long MOVE_ACCEL = MOVE_SPEED << 1;

	private static SpriteSheet sheet;
	private static boolean loaded = false;

	private static int iconInset;
	private static int padding;
	private static long position;
	private static long minPosition;
	private static long maxPosition;
	private static int width;
	private static long slideSpeed = MOVE_SPEED, slideAccel = MOVE_ACCEL;

	private byte state = -1;
	private long stateStart;

	/* Attributes */
	private String title = null;
	private short titleWidth;
	private byte option = -1;
	private int kind = -1;

	/* Text */
	private String text;
	private String[] lines = null;
	private String[] cachedLines;
	private int firstLine;
	private int selectedLine;
	private byte scrollDir;

	/* Extras */
	private int iconIndex = -1;
	private int[] optionIds;
	private String input = null;

	public TextMenu(int type, int maxHeight) {
		/* Setup the text menu itself */
		this.kind = type;
		maxPosition = GameUtil.toFixed(maxHeight);
		position = minPosition;
	}

	public final boolean render(Graphics g, long currentTime, int focusY) {
		switch (state) {
		case STATE_OPENED:
			break;
		case STATE_MOVING_DOWN:
			position = maxPosition
					- GameUtil.fixedMul(
							GameUtil.roundFixed(currentTime - stateStart),
							slideAccel);
			if (position <= minPosition) {
				position = minPosition;
				state = STATE_GONE;
				stateStart = currentTime;
			}
			break;
		case STATE_MOVING_UP:
			position = minPosition
					+ GameUtil.fixedMul(
							GameUtil.roundFixed(currentTime - stateStart),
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
		int renderHeight = GameUtil.fixedToInt(position);
		int renderStartY = focusY - (renderHeight >> 1);
		int renderEndY = renderStartY + renderHeight - sheet.frames[10].height;

		for (int i = renderStartX, ii = renderStartX + renderWidth; i < ii; i += sheet.frames[9].width) {
			GameUtil.drawGlyph(g, sheet, 9, false, i, renderStartY);
			GameUtil.drawGlyph(g, sheet, 10, false, i, renderEndY);
		}
		g.setColor(0xDD96D3);
		g.fillRect(renderStartX,
				renderStartY + sheet.frames[9].height,
				renderWidth,
				(renderEndY - renderStartY) - sheet.frames[9].height);
		renderStartY += 15;
		int renderYEnd = (renderEndY -= 15) + sheet.frames[10].height;

		/* Render content only while fully open */
		if (state == STATE_OPENED) {
			if ((title != null) && (title.length() > 0)) {
				/* Centered title */
				GameUtil.drawString(g,
						renderStartX + ((renderWidth - titleWidth) >> 1),
						renderStartY,
						title,
						0);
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
				String[] options = {
						GameUtil.getString(112),
						GameUtil.getString(113)
				};
				int x;
				int y = renderYEnd - (GameUtil.getLineHeight(0));
				if (option == 0) {
					y -= GameUtil.getLineHeight(0);
				}
				int yl = GameUtil.getLineHeight(0) << 1;

				x = GameUtil.getStringWidth(options[option], 0);
				x = renderStartX + (renderWidth - x) / 2;
				GameUtil.drawGlyph(g,
						sheet,
						13,
						false,
						x - (sheet.frames[13].width + 2),
						y + ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				GameUtil.drawGlyph(g,
						sheet,
						13,
						false,
						x + GameUtil.getStringWidth(options[option], 0) + 2,
						y + ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				GameUtil.drawLines(g,
						options,
						renderStartX,
						renderYEnd - yl,
						renderWidth,
						yl,
						0,
						0,
						true,
						null);
				renderYEnd -= yl + 3;
				g.setColor(0xFEFDFD);
				g.drawLine(renderStartX + padding,
						renderYEnd,
						renderStartX
								+ (renderWidth - padding),
								renderYEnd);
				renderYEnd -= 3;

			}

			if (iconIndex >= 0) {
				int totalOpenTime = GameUtil
						.fixedToMilli(GameUtil.fixedDiv(
								maxPosition - minPosition,
								slideSpeed));
				int w = iconInset - (sheet.frames[iconIndex].width);
				int max = renderStartX + (w >> 1);
				int x = GameUtil.approach(currentTime,
						stateStart,
						renderStartX
								- sheet.frames[iconIndex].width,
						max,
						totalOpenTime);
				int h = renderYEnd - renderStartY;
				int y = renderStartY
						+ ((h - sheet.frames[iconIndex].height) >> 1);

				/* Outline the icon */
				GameUtil.drawGlyph(g,
						sheet,
						15,
						false,
						x
						+ (sheet.frames[iconIndex].width
								- sheet.frames[15].width),
								y
								+ (sheet.frames[iconIndex].height
										- sheet.frames[15].height));
				GameUtil.drawGlyph(g, sheet, iconIndex, false, x, y);
			}

			byte oldZeroOffset = 0;
			byte oldSpaceOffset = 0;
			if (text != null) {
				if (input != null) {
					oldZeroOffset = GameUtil.zeroOffsets[0];
					oldSpaceOffset = GameUtil.spaceOffsets[0];
					GameUtil.spaceOffsets[0] = 2;
					if (lines == null) {
						lines = GameUtil.wrapText('\n' + text, 0,
								renderWidth - padding - padding);
					}
				} else {
					if (iconIndex < 0) {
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
				int textHeight = lines.length * (GameUtil
								.getLineHeight(0))
						+ GameUtil.zeroOffsets[0]
								* (lines.length - 1);
				if (text != null) {
					textHeight += (GameUtil.getLineHeight(0) + GameUtil.zeroOffsets[0]);
				}
				int visibleLines = textHeight
						/ (GameUtil
								.getLineHeight(0) + GameUtil.zeroOffsets[0]);
				boolean scrolling = false;

				if (textHeight > renderYEnd - renderStartY) {
					textHeight = (renderYEnd - renderStartY) - sheet.frames[11].height - 1;
					visibleLines = textHeight
						/ (GameUtil.getLineHeight(0) + GameUtil.zeroOffsets[0]);
					if (firstLine != 0) {
						scrolling = true;
						GameUtil.drawGlyph(g,
								sheet,
								11,
								false,
								renderStartX
								+ (renderWidth
										- (sheet.frames[11].width
												<< 1))
												/ 2,
												renderYEnd
												- sheet.frames[11].height);
					}
					if (firstLine + visibleLines < lines.length) {
						scrolling = true;
						GameUtil.drawGlyph(g,
								sheet,
								12,
								false,
								renderStartX
								+ (renderWidth
										- (sheet.frames[11].width
												<< 1))
												/ 2
												+ sheet.frames[11].width,
												renderYEnd
												- sheet.frames[11].height);
					}
				}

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

				renderStartY += ((renderYEnd - renderStartY)
						- (scrolling ? sheet.frames[11].height + 1 : 0)
						- textHeight)
						>> 1;

				if (optionIds != null) {
					int selectedLineWidth = GameUtil.getStringWidth(lines[selectedLine],
							0);
					int markX = renderStartX + (renderWidth - selectedLineWidth) / 2;
					int markY = (firstLine - selectedLine)
						* GameUtil.getLineHeight(0);

					GameUtil.drawGlyph(g,
							sheet,
							13,
							false,
							markX - (sheet.frames[13].width + 2),
							renderStartY - markY
							+ ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
					GameUtil.drawGlyph(g,
							sheet,
							13,
							false,
							markX + selectedLineWidth + 2,
							renderStartY - markY
							+ ((GameUtil.getLineHeight(0) - sheet.frames[13].height) / 2));
				}

				int referenceRenderStartX;
				int hh;
				if (iconIndex < 0) {
					referenceRenderStartX = renderStartX + padding;
					hh = renderWidth - (padding << 1);
				} else {
					referenceRenderStartX = renderStartX + iconInset;
					hh = renderWidth - (padding + iconInset);
				}
				if (input != null) {
					GameUtil.drawLines(g,
							lines,
							referenceRenderStartX,
							renderStartY,
							hh,
							textHeight
							+ GameUtil.getLineHeight(0),
							0,
							firstLine,
							false,
							null);
					drawCursor(g,
							referenceRenderStartX,
							renderStartY,
							selectedLine,
							lines,
							0);
					GameUtil.zeroOffsets[0] = oldZeroOffset;
					GameUtil.spaceOffsets[0] = oldSpaceOffset;
					g.setColor(0x7DF050);
					g.fillRect(referenceRenderStartX,
							renderStartY,
							hh,
							GameUtil.lineHeights[0]);
					GameUtil.drawString(g,
							referenceRenderStartX,
							renderStartY,
							input,
							0);
				} else {
					GameUtil.drawLines(g,
							lines,
							referenceRenderStartX,
							renderStartY,
							hh,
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

	private static void drawCursor(Graphics g,
			int x,
			int y,
			int line,
			String[] lines,
			int font) {
		g.setColor(0xFEFEFE);

		int RenderStartX = x;
		int RenderStartY = y;
		int index = 0;
		int w = 0;
		for (int i = 1; i < lines.length; i++) {
			if (line < index + lines[i].length()) {
				RenderStartY += i
						* (GameUtil.lineHeights[font] + GameUtil.zeroOffsets[font]);
				RenderStartX += GameUtil.getStringWidth(lines[i].substring(0, line - index),
						font)
						+ (line - index == 0 ? 0 : GameUtil.spaceOffsets[font]);
				w = GameUtil.getStringWidth(lines[i].substring(line - index,
						line - index + 1),
						font) - 1;
				break;
			} else {
				index += lines[i].length();
			}
		}

		g.drawRect(RenderStartX, RenderStartY, w, GameUtil.lineHeights[font]);
	}

	public final void scrollLines(int t) {
		if (t == Integer.MAX_VALUE) {
			selectedLine = GameUtil.clamp(selectedLine + lines[1].length(),
					0,
					text.length() - 1);
		} else if (t == Integer.MIN_VALUE) {
			selectedLine = GameUtil.clamp(selectedLine - lines[1].length(),
					0,
					text.length() - 1);
		} else {
			if (t < 2) {
				selectedLine = GameUtil
						.clamp(selectedLine + t, 0, text.length() - 1);
			}
		}
	}

	public final void editInput(boolean insert) {
		if (insert) {
			if (input.length() < 15) {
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

	public static final void loadAssets(Rect interfaceRect) {
		if (loaded) {
			return;
		}

		sheet = GameUtil.findFont("gfx_interface.obj",
				"interface_ingame.png");
		if (sheet == null) {
			GameUtil.loadFontFile("gfx_interface.obj");
			sheet = GameUtil
					.findFont("gfx_interface.obj", "interface_ingame.png");
		}
		GameUtil.acquireFont(sheet);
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
		GameUtil.releaseFont(sheet);
		sheet = null;
		loaded = false;
	}

	/**
	 * Title accessors.
	 */
	public final void setTitle(String t) {
		title = t;
		titleWidth = (short) GameUtil.getStringWidth(title,
				0);
	}

	public final int getType() {
		return kind;
	}

	/**
	 * Text management.
	 */
	public final void setText(String argString) {
		if (optionIds != null) {
			System.out.println("Setting a text is illegal while menu is active.");
			throw new IllegalStateException();
		}

		cachedLines = null;

		if (argString.length() == 0) {
			argString = null;
		}

		text = argString;
		lines = null;
		firstLine = 0;
		scrollDir = 0;
	}

	public final void setScrollDirection(boolean offset) {
		scrollDir = (byte) (offset ? 1 : -1);
	}

	public final void setIconIndex(int index) {
		iconIndex = index;
	}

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

	public final void setInput(String iput, String text) {
		input = iput;
		setText(text);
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
	 * Selectable options.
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

	public final int getSelectedId() {
		if (optionIds == null) {
			return -1;
		}
		return optionIds[selectedLine];
	}
}
