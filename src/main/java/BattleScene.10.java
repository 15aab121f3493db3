import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
	private static int levelType;
	private static int now;
	private static int startTime;
	private static boolean active;
	private static GameCanvas scene;
	private static Image background;
	private static int state;
	private static int phase;
	private static int phaseTime;
	private static int timeLimit;
	private static int levelValue;
	private static int levelCount;
	private static int levelTime;
	private static int backgroundX;
	private static int backgroundY;
	private static int penaltyCount;
	private static int[] partData;
	private static int[] actorData;
	private static int[] trackData;
	private static byte attemptCount;
	private static byte attemptLimit;
	private static int lastSpawnTime;
	private static int spawnInterval;
	private static int hitShots;
	private static int missedShots;
	private static byte readyShot;
	private static int enemySpeed;
	private static byte shotTotal;
	private static int targetCell;
	private static boolean caught;
	private static boolean cellTouched;
	private static int currentCell;
	private static int lastLaneTime;
	private static byte moveDirection;
	private static byte cheerCount;
	private static Object[] collisionMap;
	private static int hitRange;
	private static int lastHitX;
	private static int scrollY;
	private static int cellTime;
	private static int[] posData;
	private static int scrollX;
	private static int result;
	private static boolean won;
	private static String[] animNames;
	// Per entry: [0..1] position, [2] animation, [3] animation start, [4] loop flag, [5] finished flag,
	// [6] motion start, [7] motion from, [8] current, [9] motion to, [10] duration, [11] direction (-1 = free)
	private static int[][] enemies;
	private static int[][] shots;

	private static final boolean update() {
		Rect view = scene.getViewport();
		if (state == 1) {
			for (int shot = 0; shot < shots.length; shot++) {
				if (shots[shot][11] != -1) {
					switch (shots[shot][2]) {
					case 9:
					case 10:
					case 11:
					case 12:
						shots[shot][8] = GameUtil.approach(now, shots[shot][6], shots[shot][7], shots[shot][9], shots[shot][10]);
						if (shots[shot][8] != shots[shot][9]) {
							if (shots[shot][11] != 0 && shots[shot][11] != 1) {
								shots[shot][1] = shots[shot][8];
							} else {
								shots[shot][0] = shots[shot][8];
							}
							for (int enemy = 0; enemy < enemies.length; enemy++) {
								if (enemies[enemy][11] != -1 && shots[shot][11] == enemies[enemy][11]
										&& (shots[shot][11] == 0 && shots[shot][0] <= enemies[enemy][0]
												|| shots[shot][11] == 1 && shots[shot][0] >= enemies[enemy][0]
												|| shots[shot][11] == 2 && shots[shot][1] <= enemies[enemy][1] - 25
												|| shots[shot][11] == 3 && shots[shot][1] >= enemies[enemy][1] - 25)) {
									shots[shot][2] = 13;
									shots[shot][3] = now;
									shots[shot][4] = 1;
									shots[shot][5] = 0;
									if (shots[shot][11] != 2 && shots[shot][11] != 3) {
										shots[shot][0] = enemies[enemy][0];
									} else {
										shots[shot][1] = enemies[enemy][1] - 25;
									}
									enemies[enemy][10] = 0;
									shots[shot][11] = enemy;
								}
							}
							break;
						}
						// the shot left the screen without hitting anything
						shots[shot][11] = -1;
						missedShots++;
						if (attemptLimit != -1 && missedShots == attemptLimit) {
							for (int enemy = 0; enemy < enemies.length; enemy++) {
								resetChain(enemy);
							}
							actorData[2] = 27;
							actorData[3] = now;
							actorData[4] = 0;
							actorData[5] = 0;
						}
						break;
					case 13:
						if (shots[shot][5] == 1) {
							hitShots++;
							int points;
							if ((points = 400 / shotTotal - 400 * missedShots / (shotTotal * 5)) > 0) {
								advanceTimer(points);
								showMessage(points, shots[shot][0], shots[shot][1]);
							}
							resetChain(shots[shot][11]);
							shots[shot][11] = -1;
							if (hitShots == shotTotal) {
								for (int enemy = 0; enemy < enemies.length; enemy++) {
									resetChain(enemy);
								}
								state = 3;
								won = true;
								result = randomPercent(now, startTime, timeLimit);
								return false;
							}
						}
						break;
					default:
						break;
					}
				}
			}
			switch (actorData[2]) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (readyShot != -1 && now - actorData[3] > 300) {
					int dir = actorData[2];
					shots[readyShot][2] = dir + 9;
					shots[readyShot][3] = now;
					shots[readyShot][4] = 0;
					shots[readyShot][5] = 0;
					shots[readyShot][0] = actorData[0] + trackData[dir << 1];
					shots[readyShot][1] = actorData[1] + trackData[(dir << 1) + 1];
					shots[readyShot][6] = now;
					if (dir != 0 && dir != 1) {
						shots[readyShot][7] = shots[readyShot][1];
						shots[readyShot][9] = dir == 2 ? -20 : view.y + view.height + 20;
					} else {
						shots[readyShot][7] = shots[readyShot][0];
						shots[readyShot][9] = dir == 0 ? -20 : view.x + view.width + 20;
					}
					shots[readyShot][8] = shots[readyShot][7];
					int duration = 700 * Math.abs(shots[readyShot][9] - shots[readyShot][7]) / 100;
					shots[readyShot][10] = duration;
					shots[readyShot][11] = dir;
					readyShot = -1;
				}
				if (actorData[5] == 1) {
					actorData[2] = 4;
					actorData[3] = now;
					actorData[4] = 0;
					actorData[5] = 0;
				}
				break;
			default:
				break;
			}
			if (now - lastSpawnTime > spawnInterval) {
				lastSpawnTime = now;
				spawnInterval = 1000 + GameUtil.randomInt(1000);
				for (int enemy = 0; enemy < enemies.length; enemy++) {
					if (enemies[enemy][11] == -1) {
						Rect spawnView = scene.getViewport();
						enemies[enemy][11] = GameUtil.randomInt(4);
						if (enemies[enemy][11] != 0 && enemies[enemy][11] != 1) {
							enemies[enemy][0] = actorData[0];
							enemies[enemy][1] = enemies[enemy][11] == 2 ? spawnView.y - spawnView.height / 2 : spawnView.y + 3 * spawnView.height / 2;
							enemies[enemy][7] = enemies[enemy][1];
							enemies[enemy][9] = actorData[1] + (enemies[enemy][11] == 2 ? -30 : 30);
							enemies[enemy][2] = enemies[enemy][11] == 2 ? 17 : 18;
						} else {
							enemies[enemy][0] = enemies[enemy][11] == 0 ? spawnView.x - spawnView.width / 2 : spawnView.x + 3 * spawnView.width / 2;
							enemies[enemy][1] = actorData[1];
							enemies[enemy][7] = enemies[enemy][0];
							enemies[enemy][9] = actorData[0] + (enemies[enemy][11] == 0 ? -30 : 30);
							enemies[enemy][2] = enemies[enemy][11] == 0 ? 15 : 16;
						}
						enemies[enemy][3] = now;
						enemies[enemy][6] = now;
						enemies[enemy][4] = 0;
						enemies[enemy][5] = 0;
						enemies[enemy][8] = enemies[enemy][7];
						int duration = enemySpeed * Math.abs(enemies[enemy][9] - enemies[enemy][7]) / 100;
						enemies[enemy][10] = duration;
						break;
					}
				}
			}
			if (now - startTime > timeLimit && !canAdvance()) {
				state = 3;
				for (int enemy = 0; enemy < enemies.length; enemy++) {
					resetChain(enemy);
				}
				actorData[2] = 27;
				actorData[3] = now;
				actorData[4] = 0;
				actorData[5] = 0;
			}
		}
		if (state == 1 || state == 3) {
			for (int enemy = 0; enemy < enemies.length; enemy++) {
				if (enemies[enemy][11] != -1) {
					switch (enemies[enemy][2]) {
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
						if (enemies[enemy][10] != 0) {
							enemies[enemy][8] = GameUtil.approach(now, enemies[enemy][6], enemies[enemy][7], enemies[enemy][9], enemies[enemy][10]);
							if (enemies[enemy][8] != enemies[enemy][9]) {
								if (enemies[enemy][11] != 0 && enemies[enemy][11] != 1) {
									enemies[enemy][1] = enemies[enemy][8];
									break;
								}
								enemies[enemy][0] = enemies[enemy][8];
								break;
							}
							// an approaching enemy reached the demon: the round is lost
							if (enemies[enemy][2] >= 15 && enemies[enemy][2] <= 18) {
								enemies[enemy][2] = 23 + enemies[enemy][11];
								enemies[enemy][3] = now;
								enemies[enemy][4] = 0;
								enemies[enemy][5] = 0;
								state = 3;
								for (int other = 0; other < enemies.length; other++) {
									if (enemy != other) {
										resetChain(other);
									}
								}
								actorData[2] = 27;
								actorData[3] = now;
								actorData[4] = 0;
								actorData[5] = 0;
								return false;
							}
							enemies[enemy][11] = -1;
						}
						break;
					default:
						break;
					}
				}
			}
			if (state == 3 && now - actorData[3] > 3000) {
				advanceTimer(result);
				return true;
			}
		}
		return false;
	}

	private static final void drawLevelType0(Graphics g, Rect scen) {
		int centerX = scen.x + (scen.width >> 1);
		int centerY = scen.y + (scen.height >> 1);
		g.drawImage(background, centerX, centerY, 3);
		if (actorData[0] == 0) {
			actorData[0] = centerX;
			actorData[1] = centerY + 42;
		}
		for (int part = 0; part < 4; part++) {
			if (part == 3
					&& Animation.paintNamed(g, animNames[actorData[2]], "demon_Tarani.anm3", false, actorData[0], actorData[1], now, actorData[3], actorData[4] == 0, false)) {
				actorData[5] = 1;
			}
			int firstPart = actorData[2] == 27 ? 28 : 5;
			Animation.paintNamed(g, animNames[firstPart + part], "demon_Tarani.anm3", false, actorData[0] + partData[part << 1], actorData[1] + partData[(part << 1) + 1], now,
					-1L, true, false);
		}
		for (int enemy = 0; enemy < enemies.length; enemy++) {
			if (enemies[enemy][11] != -1) {
				boolean mirrored = enemies[enemy][11] == 1;
				Animation.paintNamed(g, animNames[enemies[enemy][2]], "demon_Tarani.anm3", mirrored, enemies[enemy][0], enemies[enemy][1], now, enemies[enemy][3],
						enemies[enemy][4] == 0, false);
			}
		}
		if (state == 1) {
			for (int shot = 0; shot < shots.length; shot++) {
				if (shots[shot][11] != -1) {
					boolean mirrored = shots[shot][11] == 0;
					if (Animation.paintNamed(g, animNames[shots[shot][2]], "demon_Tarani.anm3", mirrored, shots[shot][0], shots[shot][1], now, shots[shot][3],
							shots[shot][4] == 0, false)) {
						shots[shot][5] = 1;
					}
				}
			}
		}
		switch (state) {
		case 1:
			paintMessage(g, scen.height);
			break;
		default:
			break;
		}
	}

	private static final void pickNextCell() {
		cellTime = now;
		cellTouched = false;
		int column = currentCell % 3;
		int row = currentCell / 3;
		int newColumn;
		int newRow;
		// pick a cell of the 3x3 grid that is not next to the current one
		do {
			targetCell = GameUtil.randomInt(9216) >> 10;
			newColumn = targetCell % 3;
			newRow = targetCell / 3;
		} while (isBlankCell(targetCell) || Math.abs(newColumn - column) <= 1 && Math.abs(newRow - row) <= 1 || newRow == row && row == 1);
	}

	private static final boolean isBlankCell(int cell) {
		return cell == 4;
	}

	private static final void drawLevelType1(Graphics g, Rect scen) {
		g.drawImage(background, backgroundX, backgroundY, 3);
		for (int i = 0; i < posData.length; i += 2) {
			if (!isBlankCell(i >> 1)) {
				Animation.paintNamed(g, "6", "catch.anm3", false, posData[i], posData[i + 1], 0L, 0L, false, false);
			}
		}
		switch (state) {
		case 1:
			if (phase == 1002) {
				Animation.paintNamed(g, "5", "catch.anm3", false, posData[targetCell << 1], posData[(targetCell << 1) + 1], now, phaseTime, false, false);
			} else if (phase == 1000) {
				if (targetCell >= 0 && !caught) {
					Animation.paintNamed(g, "4", "catch.anm3", false, posData[targetCell << 1], posData[(targetCell << 1) + 1], now, cellTime, false, false);
				}
				int cellX = posData[currentCell << 1];
				int cellY = posData[(currentCell << 1) + 1];
				if (currentCell != targetCell) {
					Animation.paintNamed(g, "1", "catch.anm3", false, cellX, cellY, now, startTime, true, false);
				} else if (caught) {
					Animation.paintNamed(g, "3", "catch.anm3", false, cellX, cellY, now, startTime, true, false);
				} else {
					Animation.paintNamed(g, "2", "catch.anm3", false, cellX, cellY, now, startTime, true, false);
				}
			}
			paintMessage(g, scen.height);
			break;
		default:
			break;
		}
	}

	private static final void spawnLaneItem(int lane) {
		Rect view = scene.getViewport();
		int base = lane * 10;
		int column = GameUtil.randomInt(1000) % 3;
		partData[base] = -view.height / 3;
		partData[base + 1] = view.y + view.height + view.height / 3;
		partData[base + 2] = view.x + column * view.width / 3 + view.width / 6;
		partData[base + 3] = partData[base];
		partData[base + 4] = now + 500 + GameUtil.randomInt(1000);
		// keep consecutive items at least 600 ms apart
		if (partData[base + 4] < lastLaneTime + 600) {
			partData[base + 4] = lastLaneTime + 600;
		}
		lastLaneTime = partData[base + 4];
		partData[base + 5] = 4500;
		partData[base + 6] = GameUtil.randomInt(4);
		partData[base + 8] = 0;
		partData[base + 9] = 0;
	}

	private static final boolean updateLevelType1() {
		switch (state) {
		case 1: {
			if (posData[2] != posData[1]) {
				posData[2] = GameUtil.approach(now, posData[4], posData[0], posData[1], posData[5]);
			} else if (moveDirection != 0) {
				slideCursor(moveDirection == -1);
			}
			for (int lane = 0; lane < 3; lane++) {
				int base = lane * 10;
				if (partData[base + 3] != partData[base + 1]) {
					if (now > partData[base + 4]) {
						partData[base + 3] = GameUtil.approach(now, partData[base + 4], partData[base], partData[base + 1], partData[base + 5]);
					} else {
						partData[base + 3] = partData[base];
					}
				} else {
					if (partData[base + 6] != 3) {
						attemptCount++;
					}
					spawnLaneItem(lane);
				}
				if (Math.abs(partData[base + 2] - posData[2]) <= 10 && Math.abs(partData[base + 3] - posData[3]) <= 5) {
					if (posData[6] == 4 || posData[6] == 5) {
						posData[6] = 5;
						posData[7] = now;
						posData[8] = 1;
						posData[9] = 0;
					}
					if (partData[base + 6] < 3) {
						int points;
						if (actorData[partData[base + 6]] == 0) {
							points = 133 - clampPercent(attemptCount, 5, 1, 30, 133);
						} else {
							points = 3;
						}
						advanceTimer(points);
						showMessage(points, partData[base + 2], partData[base + 3]);
						actorData[partData[base + 6]] = 1;
					} else {
						attemptLimit = 0;
					}
					spawnLaneItem(lane);
				}
			}
			if (posData[8] == 1 && posData[9] == 1 && posData[6] == 5) {
				posData[6] = 4;
				posData[7] = now;
				posData[8] = 0;
				posData[9] = 0;
			}
			if (attemptLimit != -1 && attemptCount >= attemptLimit || now - startTime > timeLimit) {
				state = 3;
				posData[6] = 8;
				posData[7] = now;
				posData[8] = 1;
				posData[9] = 0;
				result = randomPercent(now, startTime, timeLimit);
				break;
			}
			boolean allCollected = true;
			for (int kind = 0; kind < 3; kind++) {
				if (actorData[kind] == 0) {
					allCollected = false;
					break;
				}
			}
			if (allCollected) {
				won = true;
				state = 3;
				cheerCount = 0;
				posData[6] = 6;
				posData[7] = now;
				posData[8] = 1;
				posData[9] = 0;
				result = randomPercent(now, startTime, timeLimit);
			}
			break;
		}
		case 3:
			if (posData[8] == 1 && posData[9] == 1) {
				if (posData[6] == 6) {
					if (++cheerCount < 3) {
						posData[6] = 6;
						posData[7] = now;
						posData[9] = 0;
						break;
					}
					posData[6] = 7;
				} else {
					posData[6] = 9;
				}
				posData[7] = now;
				posData[8] = 0;
				posData[9] = 0;
			}
			if (posData[6] != 9 && posData[6] != 7 || now - posData[7] <= 1500) {
				break;
			}
			advanceTimer(result);
			return true;
		default:
			break;
		}
		return false;
	}

	private static final void drawLevelType2(Graphics g, Rect scen) {
		int centerX = scen.x + (scen.width >> 1);
		int centerY = scen.y + (scen.height >> 1);
		g.drawImage(background, centerX, centerY, 3);
		for (int lane = 0; lane < 3; lane++) {
			int base = lane * 10;
			Animation.paintNamed(g, animNames[partData[base + 6]], "lunch.anm3", false, partData[base + 2], partData[base + 3], now, -1L, true, false);
		}
		if (Animation.paintNamed(g, animNames[posData[6]], "lunch.anm3", false, posData[2], posData[3], now, posData[7], posData[8] == 0, false)) {
			posData[9] = 1;
		}
		switch (state) {
		case 1:
			paintMessage(g, scen.height);
			break;
		default:
			break;
		}
	}

	private static final void slideCursor(boolean left) {
		Rect view = scene.getViewport();
		int step = view.width / 3;
		if (posData[2] != posData[1]) {
			if (left && posData[1] < posData[0] || !left && posData[1] > posData[0]) {
				return;
			}
			// reverse the move that is under way
			posData[1] = posData[0];
			posData[0] = posData[2];
			posData[5] = now - posData[4];
			posData[4] = now;
			return;
		}
		if (posData[6] == 4 || posData[6] == 5) {
			posData[0] = posData[1];
			if (left) {
				if (posData[0] - step > view.x) {
					posData[1] = posData[0] - step;
				} else {
					moveDirection = 0;
				}
			} else if (posData[0] + step < view.x + view.width) {
				posData[1] = posData[0] + step;
			} else {
				moveDirection = 0;
			}
			posData[2] = posData[0];
			posData[4] = now;
			posData[5] = 300;
			posData[6] = 4;
			posData[8] = 0;
			posData[9] = 0;
		}
	}

	private static final boolean updateLevelType2() {
		switch (state) {
		case 1: {
			if (trackData[2] != 2 && trackData[2] != 3) {
				trackData[8] = GameUtil.approach(now, trackData[6], trackData[7], trackData[9], trackData[10]);
				trackData[0] = trackData[8];
			}
			Rect view = scene.getViewport();
			for (int shot = 0; shot < shots.length; shot++) {
				shots[shot][8] = GameUtil.approach(now, shots[shot][6], shots[shot][7], shots[shot][9], shots[shot][10]);
				shots[shot][0] = shots[shot][8];
			}
			// scroll so that the runner stays centred, within the world bounds
			if (trackData[8] >= view.width >> 1) {
				if ((scrollX = trackData[8] - (view.width >> 1)) > Viewport.worldWidth - view.width) {
					scrollX = Viewport.worldWidth - view.width;
				}
			} else {
				scrollX = 0;
			}
			Viewport.scrollX = scrollX;
			scrollY = Viewport.scrollY;
			switch (trackData[2]) {
			case 0:
				if (GameUtil.getPixelIndex(trackData[0], trackData[1], collisionMap) != 0) {
					trackData[2] = 1;
					trackData[3] = now;
					attemptCount++;
				}
				break;
			case 1:
				if (GameUtil.getPixelIndex(trackData[0], trackData[1], collisionMap) == 0) {
					trackData[2] = 2;
					trackData[3] = now;
					trackData[4] = 1;
					trackData[5] = 0;
					trackData[11] = now;
					if (attemptLimit != -1 && attemptCount >= attemptLimit) {
						for (int shot = 0; shot < shots.length; shot++) {
							shots[shot][2] = shot == 0 ? 9 : 11;
							shots[shot][3] = now;
							shots[shot][4] = 0;
							shots[shot][5] = 0;
							shots[shot][6] = now;
							shots[shot][7] = shots[shot][8];
							shots[shot][9] = trackData[8];
							shots[shot][10] = 800;
						}
					}
				}
				break;
			case 2:
				if (trackData[5] == 1) {
					trackData[2] = 3;
					trackData[3] = now;
					trackData[4] = 1;
					trackData[5] = 0;
					trackData[6] += now - trackData[11];
				}
				break;
			case 3:
				if (trackData[5] == 1) {
					trackData[2] = 0;
					trackData[3] = now;
					trackData[4] = 0;
					trackData[5] = 0;
				}
				break;
			case 4:
				if (trackData[5] == 1) {
					trackData[2] = 5;
					trackData[3] = now;
					trackData[4] = 0;
					trackData[5] = 0;
				}
				break;
			case 5:
				if (trackData[0] - lastHitX > hitRange << 1 && GameUtil.getPixelIndex(trackData[0], trackData[1], collisionMap) == 0) {
					trackData[2] = 0;
					trackData[3] = now;
					trackData[4] = 0;
					trackData[5] = 0;
				}
				break;
			default:
				break;
			}
			if (shots[0][2] == 9 && shots[0][8] == shots[0][9]) {
				state = 3;
				trackData[2] = 12;
				trackData[3] = now;
				trackData[4] = 0;
				trackData[5] = 0;
			}
			for (int enemy = 0; enemy < enemies.length; enemy++) {
				if (enemies[enemy] != null) {
					switch (enemies[enemy][2]) {
					case 6: {
						if (trackData[2] != 4 && trackData[2] != 5 || Math.abs(trackData[0] - enemies[enemy][0]) >= hitRange) {
							break;
						}
						enemies[enemy][2] = 7;
						enemies[enemy][3] = now;
						enemies[enemy][4] = 1;
						enemies[enemy][5] = 0;
						int maxPoints;
						int points = (maxPoints = 400 / enemies.length) - clampPercent(penaltyCount, 3, 1, 30, maxPoints);
						penaltyCount = 0;
						advanceTimer(points);
						showMessage(points, enemies[enemy][0] - scrollX, enemies[enemy][1] - scrollY);
						break;
					}
					case 7:
						if (enemies[enemy][5] == 1) {
							enemies[enemy] = null;
						}
						break;
					default:
						break;
					}
				}
			}
			if (trackData[8] == trackData[9]) {
				state = 3;
				won = true;
				trackData[2] = 13;
				trackData[3] = now;
				trackData[4] = 0;
				trackData[5] = 0;
				result = randomPercent(now, startTime + 14000 - 1, timeLimit - 14000);
				scene.playSound((byte) 3);
			}
			break;
		}
		case 3:
			if (now - trackData[3] > 2000) {
				advanceTimer(result);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
