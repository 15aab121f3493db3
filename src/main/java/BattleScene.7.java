public final class BattleScene {

	// scene state
	private static int state;

	private static SpriteSheet spriteSheet;

	// transition / timer base
	private static int currentTime;

	private static int currentValue;

	private static boolean active2;

	private static GameCanvas scene;

	private static int frameCount;
	private static int animStartTime;
	private static int rowCount;
	private static int eventMode;
	private static int alpha;

	// generic counters
	private static int counter;

	private static int bkFrame;
	private static int lastKey;
	private static boolean flash;
	private static int selectedIndex = -1;
	private static int lastDirection;
	private static int pendingIndex;

	// grid layout
	private static int cellSize;
	private static int bankIndex;

	private static int[] objectData;
	private static int[] beadGroup;
	private static int[] centerButtonState;

	private static int gridCols;
	private static int gridRows;
	private static int columnCount;

	private static int angle;
	private static int area;

	private static byte moveDir;

	// timed phases
	private static int reelStartTime;
	private static int nextEventTick;
	private static int eventCounter;
	private static int charCount;
	private static byte dir;

	// cursors / selection
	private static int targetIndex2;
	private static boolean cellHit;
	private static boolean cooldownActive;
	private static int cursor2;

	private static byte dragDirA;

	private static int scrollX2;

	private static int anchorSlot = -1;
	private static int activeIndex;
	private static int gerlId;
	private static int cursorIndex;

	private static int beadCount;
	private static int moveCount;
	private static int arrowDirection;
	private static int arrowIndex;
	private static int dragState;

	private static int barIndex;
	private static int barCount;

	// cached animations
	private static Animation cursorImage;

	private static long[] segments;

	private static int[] particles;

	private static int checkCount;
	private static boolean activeFlag;
	private static byte armedTimer;

	private static Animation currentAnim;

	private static int pickedIndex;

	private static byte[] order;
	private static byte orderPos;
	private static byte orderStep;

	private static int scrollY;
	private static boolean doneFlag;

	private static int[][] chains;
	private static int[][] altGridTable;

	// fixed-point values
	private static long currentSample;
	private static long elapsedNanos;
	private static long bestNanos;
	private static long deltaTime;
	private static long baseTime;

	// counters / resources
	private static int hitCount;
	private static int bonusValue2;
	private static int initialDropCount;
	private static int dropCount;
	private static int comboIndex;
	private static int comboCount2;

	private static void setupStage() {
		doneFlag = false;
		scrollX2 = 0;
		scrollY = 0;

		switch (state) {
			case 257:
				{
					final int textureWidth = Animation.find("tornado.anm3",
						"torn2").getLength();
					for (int i = 0; i < segments.length; i += 9) {
						segments[i + 4] = 0;
						BattleScene.screenWidth(segments, i, 0, 0);
						segments[i + 6] = currentValue - GameUtil.randomInt(textureWidth);
					}
				}
				break;
			case 258:
				{
					cursorImage = Animation.find("gerl_Kornelia_obich_stoi.anm3",
						"1");
					Animation.resetFrames(cursorImage);
					barIndex = currentTime;
					barCount = 0;
				}
				break;
			case 259:
				{
					elapsedNanos = currentSample = GameUtil.toFixed(45);
					deltaTime = -bestNanos;
					baseTime = GameUtil.roundFixed((long) currentTime);
					comboCount2 = 0;
					bonusValue2 = 0;
					hitCount = 0;
					dropCount = initialDropCount;
					particles = new int[385];
					comboIndex = -1;
				}
				break;
			case 260:
				{
					orderStep = 0;
					orderPos = 0;
					byte link = order[orderPos];
					chains[link][0] = 1;
					chains[link][1] = currentTime;
					chains[link][2] = 1;
					chains[link][3] = 0;
				}
				break;
			case 261:
				for (int i = 0; i < particles.length; i += 9)
					particles[i + 3] =
						0;
				pickedIndex = -1;
				break;
			case 262:
				{
					BattleScene.spawnLaneItem(0);
					BattleScene.spawnLaneItem(1);
					BattleScene.spawnLaneItem(2);

					Rect rect = scene.getViewport();

					particles[0] = rect.x + rect.width / 2;
					particles[1] = particles[0];
					particles[2] = particles[0];
					particles[3] = (rect.y + rect.height -
						spriteSheet.frames[1].height - 6);
					particles[4] = currentTime;
					particles[5] = 300;
					particles[6] = 4;
					particles[7] = currentTime;
					particles[8] = 0;
					particles[9] = 0;

					dragDirA = 0;
				}
				break;
			case 264:
				{
					final int midCol = gridCols >> 1;
					final int midRow = gridRows >> 1;

					objectData = new int[10];
					objectData[0] = 21;
					objectData[1] = objectData[2] = (int)
						GameUtil.toFixed(midCol * cellSize + bankIndex);
					objectData[3] = objectData[4] = (int)
						GameUtil.toFixed(midRow * cellSize + bankIndex);
					objectData[6] = -1;

					beadGroup = new int[8];
					beadGroup[1] = beadGroup[3] = (int)
						GameUtil.toFixed(midCol * cellSize + bankIndex);
					beadGroup[5] = objectData[1];
					beadGroup[2] = beadGroup[4] = (int)
						GameUtil.toFixed((midRow + 1) * cellSize + bankIndex);
					beadGroup[6] = objectData[3];
					beadGroup[0] = BattleScene.randomDelay();
					beadGroup[7] = (currentValue - GameUtil.randomInt(area));

					centerButtonState = new int[columnCount << 3];
					for (int i = 0; i < centerButtonState.length; ) {
						centerButtonState[i] = BattleScene.randomDelay();
						centerButtonState[i + 7] = (currentValue - GameUtil.randomInt(area));
						// pick a random cell away from the centre that no earlier entry uses
						for (; ; ) {
							boolean ok = true;
							if (GameUtil.randomInt(Integer.MAX_VALUE) < Integer.MAX_VALUE / 2)
								centerButtonState[i + 1] = GameUtil.randomInt(midCol - 1 << 10) >> 10;
							else
								centerButtonState[i + 1] = midCol + 1 +
									(GameUtil.randomInt(gridCols - midCol - 1 << 10) >> 10);
							if (GameUtil.randomInt(Integer.MAX_VALUE) < Integer.MAX_VALUE / 2)
								centerButtonState[i + 2] = GameUtil.randomInt(midRow - 1 << 10) >> 10;
							else
								centerButtonState[i + 2] = midRow + 2 +
									(GameUtil.randomInt(gridRows - midRow - 2 << 10) >> 10);
							for (int e = 0; e < i; e += 8)
								if (centerButtonState[e + 1] == centerButtonState[i + 1] &&
									centerButtonState[e + 2] == centerButtonState[i + 2]) {
									ok = false;
									break;
								}
							if (ok) {
								centerButtonState[i + 1] = (int) GameUtil.toFixed(centerButtonState[i + 1] * cellSize +
									bankIndex);
								centerButtonState[i + 2] = (int) GameUtil.toFixed(centerButtonState[i + 2] * cellSize +
									bankIndex);
								i += 8;
								break;
							}
						}
					}
					angle = 0;
				}
				break;
			case 265:
				{
					final Rect rect = scene.getViewport();
					centerButtonState[1] = Camera.y - 50;
					centerButtonState[0] = 0;
					centerButtonState[2] = 0;
					centerButtonState[3] = currentValue;
					centerButtonState[4] = 0;
					centerButtonState[5] = 0;
					centerButtonState[7] = centerButtonState[0];
					centerButtonState[6] = currentValue;
					centerButtonState[8] = centerButtonState[7];
					centerButtonState[9] = Camera.x - 20;
					centerButtonState[10] = 14000;
					altGridTable[0][0] = -rect.width >> 1;
					altGridTable[0][1] = Camera.y - 50;
					altGridTable[0][2] = 10;
					altGridTable[0][3] = currentValue;
					altGridTable[0][4] = 0;
					altGridTable[0][5] = 0;
					altGridTable[0][7] = altGridTable[0][0];
					altGridTable[0][6] = currentValue;
					altGridTable[0][8] = altGridTable[0][7];
					altGridTable[0][9] = Camera.x - (3 * rect.width / 2);
					altGridTable[1][0] = (-rect.width >> 1) + 20;
					altGridTable[1][1] = Camera.y - 50;
					altGridTable[1][2] = 8;
					altGridTable[1][3] = currentValue;
					altGridTable[1][4] = 0;
					altGridTable[1][5] = 0;
					altGridTable[1][7] = altGridTable[1][0];
					altGridTable[1][6] = currentValue;
					altGridTable[1][8] = altGridTable[1][7];
					altGridTable[1][9] = Camera.x - (3 * rect.width / 2);

					Camera.reset(currentValue);

					for (int i = 0; i < altGridTable.length; ++i)
						altGridTable[i][10] = (altGridTable[i][9] - altGridTable[i][7]) * 14000 /
							(centerButtonState[9] - centerButtonState[7]);
				}
				break;
			case 266:
				{
					dir = -1;
					reelStartTime = currentTime;
					nextEventTick = 1000 + GameUtil.randomInt(1000);
					charCount = eventCounter = 0;
					doneFlag = false;
				}
				break;
			case 267:
				{
					objectData = new int[16]; // remap
					beadGroup = new int[beadCount]; // data
					GameUtil.fillAll(beadGroup, -1);
					GameUtil.fillAll(objectData, -1);

					// place each bead on a free border cell of the 4x4 grid
					for (int i = 0, e = beadGroup.length, x, y, sq; i < e; ) {
						sq = GameUtil.randomInt(objectData.length);
						x = sq % 4;
						y = sq / 4;
						if ((y == 2 || y == 1) && (x == 1 || x == 2)) continue;
						if (objectData[sq] < 0) {
							objectData[sq] = 1 + GameUtil.randomInt(12);
							beadGroup[i++] = sq;
						}
					}

					GameUtil.bubbleSort(beadGroup, true);
					arrowIndex = GameUtil.randomInt(beadCount);
					arrowDirection = GameUtil.randomInt(4);
					BattleScene.stepDirection(true);
					moveCount = 0;
					counter = 0;
					dragState = -1;

					Animation.resetFrames(currentAnim);
				}
				break;
			case 268:
				checkCount = 0;
				activeFlag = true;
				armedTimer = 14;
				centerButtonState[3] = currentTime;
				centerButtonState[6] = currentTime;

				objectData[3] = currentTime;
				objectData[6] = currentTime;

				beadGroup[6] = currentTime;
				beadGroup[3] = currentTime;
				BattleScene.updateSliders();
				break;
			case 269:
				{
					targetIndex2 = -1;
					activeIndex = -1;
					cellHit = false;
					cooldownActive = true;

					do {
						cursor2 = GameUtil.randomInt(9);
					} while (BattleScene.isBlankCell(cursor2));
				}
				break;
			case 271:
				{
					final Rect rect = scene.getViewport();

					BattleScene.setScrollTargetFast((centerButtonState[0]), true);

					objectData[0] = (beadGroup[2] - 30);
					objectData[1] = (rect.y + (rect.height >> 1));
					objectData[2] = 1;
					objectData[3] = currentTime;
					objectData[4] = 0;
					objectData[5] = 0;
					objectData[6] = currentTime;
					objectData[7] = objectData[0];
					objectData[8] = objectData[0];
					objectData[9] = objectData[0];
					objectData[10] = 0;
					objectData[12] = currentTime;
					objectData[13] = objectData[1];
					objectData[14] = objectData[1];
					objectData[15] = objectData[1];
					objectData[16] = 0;
					objectData[11] = 0;
				}
				break;
			case 272:
				BattleScene.prepareVariant(0);
				break;
			case 273:
				{
					BattleScene.spawnEntity(0);
					BattleScene.spawnEntity(1);
					BattleScene.spawnEntity(2);

					Rect rect = scene.getViewport();

					beadGroup[0] = rect.x + rect.width / 2;
					beadGroup[1] = beadGroup[0];
					beadGroup[2] = beadGroup[0];
					beadGroup[3] = rect.y + rect.height -
						spriteSheet.frames[3].height - 20;
					beadGroup[4] = currentValue;
					beadGroup[5] = 300;
					beadGroup[6] = 4;
					beadGroup[7] = currentValue;

					beadGroup[8] = 0;
					beadGroup[9] = 0;

					moveDir = 0;
				}
				break;
			case 275:
				BattleScene.prepareVariant(1);
				break;
			case 276:
				activeIndex = -1;
				anchorSlot = -1;
				gerlId = -1;
				currentAnim =
					Animation.find("gerl_Tarani_mag_caste.anm3", "1");
				cursorIndex = GameUtil.randomInt(objectData.length / 4);
				break;
			case 278:
				lastKey = 0;
				bkFrame = 0;
				flash = false;
				lastDirection = -1;
				selectedIndex = -1;
				pendingIndex = -1;
				break;
			default:
				break;
		}
	}

}
