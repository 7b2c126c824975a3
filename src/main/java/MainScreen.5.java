import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {

public static Image image;

// store a reference to the player controlled sprite
public Sprite player = null;
public Sprite arrowSprite = null;

public byte level;
public byte ammoA;
public byte ammoB;
public byte dotsRemaining;
public byte distanceLimit;
public byte cursorRow;
public byte coinCount;
public byte coinCount2;
public byte fallTimer;
public long startTime;
public byte lastFire;
public byte fireCooldown;
public byte energyPercent;
public long elapsedMs;

public int score;
public String messageText;
public int messageX;
public String bonusText;
// position of the last points text
public int pointsX;
public int pointsY;

public int animTimer;
public short facing;
public short action;
public short gridWidth;
public short direction2;
// misc. constants
private static final int IDLE = 0;
public boolean bonusReached = false;
public int bonusTimer;
public short energy;
// player animation sequences
public int[] walkFrames = {0, 1, 2, 3};
public int[] bounceFrames = {1, 2, 3, 2, 1, 0};
public int[] hitSfx = {8};
public int[] deathFrames = {27};
public int[] walkFrames2 = {17, 18, 19, 18};
public int[] hitFrame = {16};
public int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
public long blinkTime;
public boolean blinking;

// a Random object for enemy behaviour randomness
public static Random random = new Random();

public int[] jumpOffsets = {-6, -6, -5, -5, -4, -4, -3, -3, -2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
// collected pickup sprites
public Sprite[] effectSprites = new Sprite[4];
public int[] hopOffsets = {-6, -5, -4, -3, -2, 2, 3, 4, 5, 6};
public boolean active = true;
public int[] fallSpeeds = {4, 4, 3, 2, 1};
public char fallSteps;
public int chargeBar = 0;
public boolean cheatAllowed;

// player position
public int playerX, playerY;
public long clock;
public byte menuLevel;

public int frameCounter = 0;
public static boolean vibrateEnabled = true;

public short checksum;
public String[] highNameList = new String[6];
public int[] highScores = new int[6];
public String playerName;
public String[] highNames;

// the current maze dimensions, specified as number of tiles
public int mapWidth, mapHeight;

// the LayerManager used for drawing background maze and sprites
public LayerManager layers;

// the maze data
public short[][] cellIds;
public short[][] tileTypes;
public short[][] cellStates;
public short[][] collisionMap;

// the background maze tiled layer
public TiledLayer mapLayer;
public TiledLayer overlayLayer;

public int[][] itemTable;//[][]{type,index}
private static final int LIGHTING_LASER = 23;
private static final int WEAPON_DROP = 22;
private static final int COIN = 20;
private static final int FIRE_BAR = 18;
private static final int WALL_DROP = 9;
private static final int GATE = 7;
private static final int ASTEROID = 5;
private static final int BLAZER = 3;

public Sprite[] enemySprites;//sprite array
public int[] coinX;
public int[] coinY;
public short[] coinFrameB;
public short[] coinFrameC;
public int[] bonusX;
public int[] bonusY;
public short[] enemyFrameB;
public short[] attackState;
public int[] doorX;
public int[] doorY;
public short[] doorFrameB;
public short[] doorFrameC;
public short[] armed;
public short[] active2;
public int[] altRowsA;
public int[] altRowsB;
public short[] altTilesC;

private void updateEnemies() {

	for (int i = itemTable.length - 1; i >= 0; i--) {
		if (enemySprites[i] == null) {
			continue;
		}
		switch (itemTable[i][0]) {
			case BLAZER:
				// A positive chargeBar freezes this enemy. The continue also skips the collision
				// check, so frozen enemies cannot hurt the player.
				if (chargeBar > 0) {//freeze enemies
					continue;
				}
				// Low nibble 0 means the hop has finished. A value k from 1 to 10 uses
				// hopOffsets[k-1], and 11 resets the hop.
				switch (coinFrameC[itemTable[i][1]] & 0x0f) {

					case 0:
						enemySprites[i].setFrame(0);
						coinFrameC[itemTable[i][1]] = 1;
						if ((coinFrameB[itemTable[i][1]]) == 1) {//left\right
							// Patrol bounds are tile columns times 12 px: coinX is the left turn
							// point and coinY the right. 13 is the sprite width.
							if (enemySprites[i].getX() < coinX[itemTable[i][1]] * 12) {
								applySpriteTransform(enemySprites[i], 1, 2);
								coinFrameB[itemTable[i][1]] = 2;
							}
						} else {
							if (enemySprites[i].getX() + 13 > coinY[itemTable[i][1]] * 12) {
								applySpriteTransform(enemySprites[i], 2, 1);
								coinFrameB[itemTable[i][1]] = 1;
							}
						}
						break;
					default:
						enemySprites[i].setFrame(1);
						if (coinFrameC[itemTable[i][1]] > hopOffsets.length) {
							coinFrameC[itemTable[i][1]] = 0;
							break;
						}
						// Frame 1 while rising (negative offset) and frame 2 while falling. The
						// hop offsets sum to zero, so each hop lands back on the starting row.
						enemySprites[i].setFrame(hopOffsets[coinFrameC[itemTable[i][1]] - 1] < 0 ? 1 : 2);
						int xInc = 0;
						xInc = (coinFrameB[itemTable[i][1]] == 1) ? -1 : 1;
						enemySprites[i].setPosition(enemySprites[i].getX() + (xInc), enemySprites[i].getY() + hopOffsets[coinFrameC[itemTable[i][1]] - 1]);
						coinFrameC[itemTable[i][1]]++;
						break;
				}
				if (!blinking) {
					// The cheap bounding-box test runs first, and the pixel-level test only runs
					// on overlap. Action 14 takes no contact damage. A hit starts 1000 ms of
					// blinking, during which no enemy contact is checked.
					if (enemySprites[i].collidesWith(player, false)) {
						if (enemySprites[i].collidesWith(player, true)) {
							if (action != 14) {
								damage(250);
								bonusReached = true;
								blinkTime = clock + 1000;
								blinking = true;
								spawnEffect(playerX - 13, player.getY() + (12 - 12));
								if (vibrateEnabled) {
									Display.getDisplay(GameMidlet.midlet).vibrate(150);
								}
							}
						}
					}
				}
				break;
			case ASTEROID:
				if (chargeBar > 0) {//freeze enemies
					continue;
				}
				switch (attackState[itemTable[i][1]]) {

					case 0:
						int iy = 0;
						// Bit 2 of enemyFrameB selects the second set of transforms (offset 4),
						// and bit 0 set means facing left.
						if ((enemyFrameB[itemTable[i][1]] & 4) == 4) {
							iy = 4;
						}
						if ((enemyFrameB[itemTable[i][1]] & 1) == 1) {//left\right
							if (enemySprites[i].getX() < bonusX[itemTable[i][1]] * 12) {
								applySpriteTransform(enemySprites[i], enemyFrameB[itemTable[i][1]], 2 + iy);
								enemyFrameB[itemTable[i][1]] = (byte) (2 + iy);
							} else {
								if (enemySprites[i].getFrame() < 3) {
									enemySprites[i].setPosition(enemySprites[i].getX() - 2, enemySprites[i].getY());
								}
								if (enemySprites[i].getFrame() == 5) {
									// nextInt can be negative, but % 3 == 0 still holds about one
									// time in three. setFrameSequence(null) restores the default
									// sequence so that frame 4 is the raw attack frame.
									if (random.nextInt() % 3 == 0) {
										enemySprites[i].setFrameSequence(null);
										enemySprites[i].setFrame(4);
										attackState[itemTable[i][1]] = 1;
									} else {
										enemySprites[i].nextFrame();
									}
								} else {
									enemySprites[i].nextFrame();
								}
							}
						} else {
							if (enemySprites[i].getX() + 21 > (bonusY[itemTable[i][1]] + 1) * 12) {
								applySpriteTransform(enemySprites[i], enemyFrameB[itemTable[i][1]], 1 + iy);
								enemyFrameB[itemTable[i][1]] = (byte) (1 + iy);
							} else {
								if (enemySprites[i].getFrame() > 2) {
									enemySprites[i].setPosition(enemySprites[i].getX() + 2, enemySprites[i].getY());
								}
								if (enemySprites[i].getFrame() == 5) {
									if (random.nextInt() % 3 == 0) {
										enemySprites[i].setFrameSequence(null);
										enemySprites[i].setFrame(4);
										attackState[itemTable[i][1]] = 1;
									} else {
										enemySprites[i].nextFrame();
									}
								} else {
									enemySprites[i].nextFrame();
								}

							}
						}
						break;
					case 1:
						// The variant with bit 2 set fires 7 px lower. The bullet starts at the
						// left edge when facing left, or 4 px inside the right edge.
						int iy2 = enemySprites[i].getY();
						if ((enemyFrameB[itemTable[i][1]] & 4) == 4) {
							iy2 = enemySprites[i].getY() + 11 - 4;
						}
						int xpos = enemySprites[i].getX() + enemySprites[i].getWidth() - 4;
						byte direction = 2;
						if ((enemyFrameB[itemTable[i][1]] & 1) == 1) {
							xpos = enemySprites[i].getX();
							direction = 1;
						}
						spawnEnemyBullet(xpos, iy2, (byte) direction, 11, 4, 4);
						attackState[itemTable[i][1]] = 2;
						break;
					case 2:
						// Returns to walking. prevFrame steps back so that the next nextFrame
						// lands on the sequence start.
						attackState[itemTable[i][1]] = 0;
						enemySprites[i].setFrameSequence(bounceFrames);
						enemySprites[i].prevFrame();
						break;
				}
				if (!blinking) {
					if (enemySprites[i].collidesWith(player, false)) {
						if (enemySprites[i].collidesWith(player, true)) {
							if (action != 14) {
								damage(250);
								bonusReached = true;
								blinkTime = clock + 1000;
								blinking = true;
								spawnEffect(playerX - 13, player.getY() + (12 - 12));
								if (vibrateEnabled) {
									Display.getDisplay(GameMidlet.midlet).vibrate(150);
								}
							}
						}
					}
				}
				break;

			case GATE:
				if (chargeBar > 0) {//freeze enemies
					continue;
				}
				switch (doorFrameC[itemTable[i][1]]) {
					// Deliberate fall-through. State 3 becomes 2 and still walks this frame, and
					// state 2 becomes 3 without moving, so a gate in 2 or 3 moves every other
					// frame.
					case 3:
						doorFrameC[itemTable[i][1]] = 2;
					case 0:
						if ((doorFrameB[itemTable[i][1]]) == 1) {//left\right
							if (enemySprites[i].getX() < doorX[itemTable[i][1]] * 12) {
								applySpriteTransform(enemySprites[i], 1, 2);
								doorFrameB[itemTable[i][1]] = 2;
							} else {
								enemySprites[i].setPosition(enemySprites[i].getX() - 3, enemySprites[i].getY());
								enemySprites[i].nextFrame();
							}
						} else {
							if (enemySprites[i].getX() + 27 > (doorY[itemTable[i][1]] + 1) * 12) {
								applySpriteTransform(enemySprites[i], 2, 1);
								doorFrameB[itemTable[i][1]] = 1;
							} else {
								enemySprites[i].setPosition(enemySprites[i].getX() + 3, enemySprites[i].getY());
								enemySprites[i].nextFrame();
							}
						}
						if (armed[itemTable[i][1]] == 1) {
							// About one frame in 13, the gate attacks, but only if the player is
							// more than 28 px ahead in the facing direction.
							if (random.nextInt() % 13 == 0) {
								if ((doorFrameB[itemTable[i][1]] == 1 && player.getX() + 28 < enemySprites[i].getX())
										|| (doorFrameB[itemTable[i][1]] == 2 && player.getX() > enemySprites[i].getX() + 27)) {
									enemySprites[i].setFrameSequence(null);
									enemySprites[i].setFrame(4);
									doorFrameC[itemTable[i][1]] = 1;
								}
							}
						}
						break;
					case 1:
						enemySprites[i].nextFrame();
						// Fires when the attack animation wraps back to frame 0, then resumes the
						// walk sequence.
						if (enemySprites[i].getFrame() == 0) {
							spawnEnemyBullet((doorFrameB[itemTable[i][1]] == 1) ? enemySprites[i].getX() - 13 : enemySprites[i].getX() + 27, enemySprites[i].getY() + 2, (byte) doorFrameB[itemTable[i][1]], 19, 13, 7);
							doorFrameC[itemTable[i][1]] = 0;
							enemySprites[i].setFrameSequence(walkFrames);
						}

						break;
					case 2:
						doorFrameC[itemTable[i][1]] = 3;
						break;
				}
				if (!blinking) {
					if (enemySprites[i].collidesWith(player, false)) {
						if (enemySprites[i].collidesWith(player, true)) {
							if (action != 14) {
								// Touching a gate in state 2 or 3 shows message 48 instead of
								// hurting the player. cheatAllowed limits this to the first time.
								if (doorFrameC[itemTable[i][1]] > 1) {
									if (!cheatAllowed) {
										showText(messages[48]);
										setScreen(11);
										cheatAllowed = true;
									}
								} else {
									damage(250);
									bonusReached = true;
									blinkTime = clock + 1000;
									blinking = true;
									spawnEffect(playerX - 13, player.getY() + (12 - 12));
									if (vibrateEnabled) {
										Display.getDisplay(GameMidlet.midlet).vibrate(150);
									}
								}
							}
						}
					}
				}
				break;
			case WALL_DROP:
			case FIRE_BAR:
				if (active2[itemTable[i][1]] == 1) {//object/enemy is active
					// Platform states: 0 moves right, 1 moves left, 2 moves down and 3 moves up, 3
					// px per frame. A player standing on it (playerY one above its top, inside its
					// span) is carried by the same 3 px.
					switch (altTilesC[itemTable[i][1]]) {
						case 0:
							if (playerX >= enemySprites[i].getX() && playerX <= (enemySprites[i].getX() + enemySprites[i].getWidth())) {
								if (playerY == (enemySprites[i].getY() - 1)) {
									movePlayer(3, 0);
								}
							}
							enemySprites[i].setPosition(enemySprites[i].getX() + 3, enemySprites[i].getY());
							if ((enemySprites[i].getX() + enemySprites[i].getWidth()) >= altRowsB[itemTable[i][1]]) {
								altTilesC[itemTable[i][1]] = 1;
							}
							break;
						case 1:
							if (playerX >= enemySprites[i].getX() && playerX <= (enemySprites[i].getX() + enemySprites[i].getWidth())) {
								if (playerY == (enemySprites[i].getY() - 1)) {
									movePlayer(-3, 0);
								}
							}
							enemySprites[i].setPosition(enemySprites[i].getX() - 3, enemySprites[i].getY());
							if ((enemySprites[i].getX()) <= altRowsA[itemTable[i][1]]) {
								altTilesC[itemTable[i][1]] = 0;
							}
							break;
						case 2:
							if (playerX >= enemySprites[i].getX() && playerX <= (enemySprites[i].getX() + enemySprites[i].getWidth())) {
								if (playerY == (enemySprites[i].getY() - 1)) {
									if (isBlocked(playerX, playerY, 1) && !isBlocked(playerX, playerY + 3, 1)) {
										// Snaps the player to the row below. For example, playerY
										// 50 gives (4+1)*12-25 = 35.
										player.setPosition(player.getX(), ((playerY / 12) + 1) * 12 - 25);
										updatePlayerCenter();
									} else {
										movePlayer(0, 3);
									}
								}
							}
							enemySprites[i].setPosition(enemySprites[i].getX(), enemySprites[i].getY() + 3);
							if ((enemySprites[i].getY() + enemySprites[i].getHeight()) >= altRowsB[itemTable[i][1]]) {
								altTilesC[itemTable[i][1]] = 3;
							}
							break;
						case 3:
							if (playerX >= enemySprites[i].getX() && playerX <= (enemySprites[i].getX() + enemySprites[i].getWidth())) {
								if (playerY == (enemySprites[i].getY() - 1)) {
									// If the space above is clear, the lift starts the fall
									// animation (6) for the player. If it is blocked, the player
									// is pushed up with the lift.
									if (!isBlocked(playerX, player.getY() - 3, 2)) {
										switch (action) {
											case 0:
											case 1:
											case 2:
												direction2 = action;
												setAnimation(6);
												fallSteps = 0;
												break;
											case 3:
											case 4:
												action = 1;
												direction2 = action;
												setAnimation(6);
												fallSteps = 0;
												break;
										}
									} else {
										movePlayer(0, -3);
									}
								} else if (playerX >= enemySprites[i].getX() && playerX <= (enemySprites[i].getX() + enemySprites[i].getWidth())) {
									// A player up to 3 px above the platform top is snapped onto
									// it and the airborne animation is ended.
									if (playerY < (enemySprites[i].getY() - 1) && playerY >= enemySprites[i].getY() - (3)) {
										player.setPosition(player.getX(), enemySprites[i].getY() - (3) - 25);
										updatePlayerCenter();
										switch (action) {
											case 5:
												setAnimation(direction2);
												break;
											case 6:
												setAnimation(7);
												break;
										}
									}

								}
							}
							enemySprites[i].setPosition(enemySprites[i].getX(), enemySprites[i].getY() - 3);
							if ((enemySprites[i].getY()) <= altRowsA[itemTable[i][1]]) {
								altTilesC[itemTable[i][1]] = 2;
							}
							break;
					}

				}
				break;
			case COIN:
				enemySprites[i].nextFrame();
				if (enemySprites[i].collidesWith(player, false)) {
					if (enemySprites[i].collidesWith(player, true)) {
						layers.remove(enemySprites[i]);
						coinCount2++;
						// Scores are kept in tens, so 1 is shown as "10". Each entry is set to
						// null after pickup, and null entries are skipped at the top of the loop.
						addPoints(1, enemySprites[i].getX() + 5 - checksum / 2, enemySprites[i].getY() - 9);
						enemySprites[i] = null;
					}
				}
				break;
			case WEAPON_DROP:
				if (enemySprites[i].collidesWith(player, false)) {
					if (enemySprites[i].collidesWith(player, true)) {
						layers.remove(enemySprites[i]);
						coinCount2++;
						// The frame selects the pickup: 0 is energy +150 (capped at 1000), 1 is
						// 300 ticks of freeze, and 2 and 3 are ammo. A menuLevel of -1 selects the
						// new weapon's slot.
						switch (enemySprites[i].getFrame()) {
							case 0:
								energy += 150;
								if (energy > 1000) {
									energy = 1000;
								}
								break;
							case 1:
								chargeBar = 300;
								break;
							case 2:
								ammoB++;
								if (menuLevel == -1) {
									menuLevel = 2;
									positionSlots();
								}
								break;
							case 3:
								ammoA++;
								if (menuLevel == -1) {
									menuLevel = 3;
									positionSlots();
								}
								break;
						}
						enemySprites[i] = null;
					}
				}
				break;
			case LIGHTING_LASER:
				if (enemySprites[i].collidesWith(player, false)) {
					if (enemySprites[i].collidesWith(player, true)) {
						layers.remove(enemySprites[i]);
						addPickup(enemySprites[i]);
						enemySprites[i] = null;
					}
				}
				break;
		}
	}
}

private void addPickup(Sprite spr) {
	// Slots fill right to left from x 112 in 9 px steps, so slot 2 sits at 94. When all 4 are
	// full, the sprite is dropped.
	for (int i = 0; i < effectSprites.length; i++) {
		if (effectSprites[i] == null) {
			effectSprites[i] = spr;
			effectSprites[i].setPosition(127 - 15 - (i * 9), 3);
			return;
		}
	}
}

private void resetLevel() {
	applySpriteTransform(player, facing, 2);
	facing = 2;
	player.setPosition(-28, 146);
	setAnimation(2);
	gridWidth = 1;
	lastFire = 0;
	fireCooldown = 0;
	energyPercent = 0;
	elapsedMs = 0;
	// Scaled down here because updateIntro counts elapsedMs up to this value in steps of 10.
	startTime /= 1000;
	// Fixed-point percentage of coins against dotsRemaining: (a<<16)/(b<<8) is a*256/b, and
	// *25600>>16 scales that by 100/256. For example, 3 of 4 gives 192, then 192*25600>>16 = 75. A
	// divisor of zero throws ArithmeticException.
	coinCount = (byte) ((coinCount << 8 << 8) / (dotsRemaining << 8) * 25600 >> 8 >> 8);
	// Same percentage for coinCount2 against distanceLimit. For example, 1 of 2 gives 128, then
	// 50.
	coinCount2 = (byte) ((coinCount2 << 8 << 8) / (distanceLimit << 8) * 25600 >> 8 >> 8);
	// Same percentage for fallTimer against cursorRow. These three results are the targets that
	// updateIntro counts up to.
	fallTimer = (byte) ((fallTimer << 8 << 8) / (cursorRow << 8) * 25600 >> 8 >> 8);
	active = true;
}

private void updateIntro() {

	// Intro state machine. 1 walks the player in, 2 is a one-frame pause, and 3 to 6 count each
	// tally up by 10 per frame, clamp it to its target and move on. This method never leaves state
	// 7, and 8 walks the player off the right edge.
	switch (gridWidth) {
		case 1:
			player.nextFrame();
			player.setPosition(player.getX() + 6, player.getY());
			if (player.getX() + 14 > 66) {
				gridWidth = 2;
				setAnimation(IDLE);
			}
			break;
		case 2:
			gridWidth = 3;
			break;
		case 3:
			elapsedMs += 10;
			if (elapsedMs > startTime) {
				elapsedMs = startTime;
				gridWidth = 4;
				active = true;
			}
			break;
		case 4:
			energyPercent += 10;
			if (energyPercent > fallTimer) {
				energyPercent = fallTimer;
				gridWidth = 5;
				active = true;
			}
			break;
		case 5:
			// Byte arithmetic: a 100% target can reach 110 before the clamp, which still fits in a
			// byte.
			lastFire += 10;
			if (lastFire > coinCount) {
				lastFire = coinCount;
				gridWidth = 6;
				active = true;
			}
			break;
		case 6:
			fireCooldown += 10;
			if (fireCooldown > coinCount2) {
				fireCooldown = coinCount2;
				gridWidth = 7;
				active = true;
			}
			break;
		case 7:
			break;
		case 8:
			player.nextFrame();
			player.setPosition(player.getX() + 6, player.getY());
			if (player.getX() > 132) {
				if (level >= 20) {
					advanceAfterLevel();
					return;
				}
				setScreen(7);
			}
			break;
	}

}

private void replaceTiles2(int ind) {
	for (int i = 0; i < mapWidth; i++) {
		for (int c = 0; c < mapHeight; c++) {
			// Clears every cell tagged ind from both layers. Type 14 cells also restore their
			// collision value from cellStates.
			if (cellIds[i][c] == ind) {
				if (tileTypes[i][c] == 14) {
					collisionMap[i][c] = cellStates[i][c];
					setTile(mapLayer, i, c, 0);
				} else if (tileTypes[i][c] == WALL_DROP) {
					setTile(mapLayer, i, c, 0);
				}
				setTile(overlayLayer, i, c, 0);
			}
		}
	}
}

private void addPoints(int amount, int valA, int valB) {
	score += amount;
	if (amount > 0) {
		bonusText = amount + "0";
		bonusTimer = 0;
	}
	// Zero-pads to four digits, then appends the implied tens digit. For example, 42 becomes
	// "00420".
	if (score > 999) {
		messageText = "" + score;
	} else if (score > 99) {
		messageText = "0" + score;
	} else if (score > 9) {
		messageText = "00" + score;
	} else if (score >= 0) {
		messageText = "000" + score;
	}
	messageText += "0";
	// Right-aligned to the 132 px width with a 3 px margin.
	messageX = 132 - textWidth(messageText.toString()) - 3;
	pointsX = valA;
	pointsY = valB;
	
}

private void saveHighScore() {
	// Converts the stored tens into the displayed score. This changes score itself.
	score *= 10;
	for (int i = 0; i < 6; i++) {
		// The table is sorted in descending order. A strict comparison places ties below existing
		// entries, the last entry falls off, and a score not above any entry is not stored.
		if (score > highScores[i]) {
			for (int k = 5; k > i; k--) {
				highScores[k] = highScores[k - 1];
				highNameList[k] = highNameList[k - 1];
			}
			highScores[i] = score;
			highNameList[i] = playerName;
			break;
		}
	}

	//save scores here
	saveScores();
	highNames = null;
}

}
