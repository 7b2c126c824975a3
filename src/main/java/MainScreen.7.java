import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Game canvas that turns key releases into menu, play and name-entry actions according to
 * screenState, and paints the 132x176 screen for each state.
 */
public final class MainScreen extends GameCanvas implements Runnable {
	public Sprite player = null;
	public Sprite arrowSprite = null;
	public short gridWidth;
	public short direction2;
	public short lives2;
	public short moveSpeed;
	public short cursorIndex;
	public boolean bonusReached = false;
	public int[] hitSfx = { 8 };
	public int[] deathFrames = { 27 };
	public int[] deadFrames = { 26 };
	public int[] walkFrames2 = { 17, 18, 19, 18 };
	public int[] climbFrames = { 14, 15 };
	public int[] dialogIds = { 25 };
	public int[] deadFrames2 = { 21 };
	public Sprite[] effectSprites = new Sprite[4];
	public int[] hopOffsets = { -6, -5, -4, -3, -2, 2, 3, 4, 5, 6 };
	public long lastBlinkTime;
	public boolean blinkOn;
	public boolean dialogOpen;
	public boolean fadeActive;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean upHeld;
	public boolean downHeld;
	public static Image logoImage;
	public String[] mainMenuItems = null;
	public static int screenState;
	public boolean active = true;
	public String[] menuItems;
	public String[] helpItems;
	public byte mainMenuIndex = 0;
	public byte selectedLevel = 0;
	public int lastKey = -1;
	public String[] helpLines = new String[4];
	public byte hintIndex = 0;
	public boolean fireQueued = false;
	public boolean fireReleased = false;
	public Sprite dropSprite;
	public int[] fallSpeeds = { 4, 4, 3, 2, 1 };
	public int chargeBar = 0;
	public int stateTimer = 0;
	public int jumpHeight;
	public byte level;
	public byte ammoA;
	public byte ammoB;
	public Sprite bombIconA;
	public Sprite bombIconB;
	public Sprite chargeIcon;
	public int score;
	public String messageText;
	public int messageX;
	public int bonusFound;
	public String bonusText;
	public int energy;
	public int ammo;
	public int bonusTimer;
	public byte menuLevel;
	public boolean cheatAllowed;
	public int deathTimer;
	public boolean attacking = false;
	public boolean inputEnabled = true;
	public int cameraX;
	public int cameraY;
	public int viewHeight = 176;
	public String[] dialogLines;
	public int[][] dialogLineLayout;
	public byte dialogScroll;
	public String[] highNames;
	public int frameCounter = 0;
	public String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	public int menuHeight = 0;
	public int helpHeight = 0;
	public static int cameraX2;
	public static int introDelay = 0;
	public static boolean soundEnabled = true;
	public static int volume = 50;
	public static boolean vibrateEnabled = true;
	public static int bonusCount = 0;
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int[] highScores = new int[6];
	public String playerName;
	public static Image[] frameImages = new Image[24];
	public int auxValue;
	public LayerManager layers;
	public Player bgmPlayer;

	public final void keyReleased(int keyCode) {

		// Codes -1 and -4 skip getGameAction, so gameAction stays 9999 and matches no game action.
		// They are tested on their own below as the two selection keys.
		int gameAction = 9999;
		if (keyCode != -1 && keyCode != -4) {

			gameAction = getGameAction(keyCode);
		}
		// Keys 1 and 3 act as diagonals. Releasing 1 also releases left and up, and releasing 3
		// also releases right and up.
		if (keyCode == '1') {
			dialogOpen = false;
		}
		if (keyCode == '3') {
			fadeActive = false;
		}
		boolean isActionKeyReleased = keyCode == '5' || gameAction == 8;
		boolean isLeftFrameReleased = keyCode == '4' || gameAction == 2 || keyCode == '1';
		boolean isUpFrameReleased = keyCode == '2' || gameAction == 1 || keyCode == '1' || keyCode == '3';

		boolean isRightKeyReleased = keyCode == '6' || gameAction == 5 || keyCode == '3';
		boolean isDownKeyReleased = keyCode == '8' || gameAction == 6;
		// Held flags are cleared before the inputEnabled check, so a release while input is
		// blocked still stops movement.
		leftHeld = isLeftFrameReleased ? false : leftHeld;
		rightHeld = isRightKeyReleased ? false : rightHeld;
		upHeld = isUpFrameReleased ? false : upHeld;
		downHeld = isDownKeyReleased ? false : downHeld;
		boolean isLeftKeyReleased = keyCode == -1;
		boolean isRightKeyCodeReleased = keyCode == -4;
		
		if (!inputEnabled) {
			return;
		}
		switch (screenState) {
		case 1:
			// The splash cannot be skipped until stateTimer has passed 6.
			if (stateTimer > 6) {
				setScreen(2);
				stateTimer = 0;
				renderScreen();
			}
			break;
		case 2:
			if (stateTimer > 6) {
				setScreen(3);
				stateTimer = 0;
				renderScreen();
			}
			break;
		case 3:

			if (isActionKeyReleased || isLeftKeyReleased || isRightKeyCodeReleased) {
				// Entries are matched by label text, so mainMenuItems must hold the very strings
				// found in messages.
				if (messages[0].equals(mainMenuItems[mainMenuIndex])) {
					// new game
					setScreen(7);
					resetState();
					// A bonusCount of 0 starts at level introDelay. Any other value picks level
					// bonusCount - 1, so a bonusCount of 3 starts level 2.
					level = bonusCount == 0 ? (byte) introDelay : (byte) (bonusCount - 1);
					renderScreen();
					Display.getDisplay(GameMidlet.midlet).callSerially(this);
				} else if (messages[1].equals(mainMenuItems[mainMenuIndex])) {
					// settings
					setScreen(8);
					renderScreen();
				} else if (messages[26].equals(mainMenuItems[mainMenuIndex])) {
					setScreen(15);
					renderScreen();
				} else if (messages[2].equals(mainMenuItems[mainMenuIndex])) {
					// Input stays off while showText runs, so releases during it are dropped.
					inputEnabled = false;
					showText(messages[28]);
					inputEnabled = true;
					setScreen(9);
					renderScreen();
				} else if (messages[3].equals(mainMenuItems[mainMenuIndex])) {

					GameMidlet.exitApp();
				}
			} else if (isUpFrameReleased) {
				// The byte index wraps. Up from 0 goes to the last entry, and down past the last
				// goes back to 0.
				mainMenuIndex--;
				if (mainMenuIndex < 0) {
					mainMenuIndex = (byte) (mainMenuItems.length - 1);
				}
				renderScreen();
			} else if (isDownKeyReleased) {
				mainMenuIndex++;
				if (mainMenuIndex == mainMenuItems.length) {
					mainMenuIndex = 0;
				}
				renderScreen();
			}
			break;
		case 4:
			if (isActionKeyReleased || isLeftKeyReleased || isRightKeyCodeReleased) {
				if (messages[24].equals(helpLines[hintIndex])) {
					setScreen(5);
					renderScreen();
					Display.getDisplay(GameMidlet.midlet).callSerially(this);
				} else if (messages[1].equals(helpLines[hintIndex])) {
					setScreen(14);
					active = true;
					renderScreen();
				} else if (messages[25].equals(helpLines[hintIndex])) {
					setScreen(3);
					unloadLevel();
					loadLevel(1);
					renderScreen();
					playMusic(bgmPlayer);

				} else if (messages[3].equals(helpLines[hintIndex])) {
					GameMidlet.exitApp();
				}
			} else if (isUpFrameReleased) {
				hintIndex--;
				if (hintIndex < 0) {
					hintIndex = (byte) (helpLines.length - 1);
				}
				renderScreen();
			} else if (isDownKeyReleased) {
				hintIndex++;
				if (hintIndex == helpLines.length) {
					hintIndex = 0;
				}
				renderScreen();
			}
			break;
		case 5:
			if (keyCode == '0') {
				// The cheat toggle runs only when checkCellTrigger(true) returns false and
				// cheatAllowed is set.
				if (!checkCellTrigger(true) && cheatAllowed) {
					attacking = !attacking;
				}
			} else if (keyCode == '*') {
				// The slot switches only when the other slot still has ammo.
				if (menuLevel == 2 && ammoA > 0) {
					menuLevel = 3;
					positionSlots();
				} else if (menuLevel == 3 && ammoB > 0) {
					menuLevel = 2;
					positionSlots();
				}
			} else if (keyCode == '#') {
				if (dropSprite != null) {
					landDrop();
				} else if (menuLevel == 3) {
					spawnProjectile();
				} else if (menuLevel == 2) {
					spawnDropSprite();
				}
			} else if (isActionKeyReleased) {
				fireQueued = true;
			} else if (isDownKeyReleased) {
				fireReleased = false;
			} else if (isLeftKeyReleased || isRightKeyCodeReleased) {
				// A selection key pauses play and opens the in-game menu on its first line.
				hintIndex = 0;
				setScreen(4);
				renderScreen();
			}
			break;
		case 8:
		case 14:
			if (isActionKeyReleased || isRightKeyReleased || isLeftFrameReleased || isLeftKeyReleased || isRightKeyCodeReleased) {
				if (messages[9].equals(menuItems[selectedLevel])) {
					soundEnabled = !soundEnabled;
					helpItems[selectedLevel] = soundEnabled ? messages[7] : messages[8];
				} else if (messages[6].equals(menuItems[selectedLevel])) {
					vibrateEnabled = !vibrateEnabled;
					helpItems[selectedLevel] = vibrateEnabled ? messages[7] : messages[8];
				} else if (messages[5].equals(menuItems[selectedLevel])) {
					// Volume steps by 10 and wraps, so 0 minus 10 gives 100 and 100 plus 10 gives
					// 0.
					if (isLeftFrameReleased) {
						volume -= 10;
						if (volume < 0) {
							volume = 100;
						}
					} else {
						volume += 10;
						if (volume > 100) {
							volume = 0;
						}
					}
					// A volume of zero stops the music instead of setting level 0.
					if (volume == 0) {
						stopPlayer(bgmPlayer);
					} else {
						playMusic(bgmPlayer);
						// A missing or failing VolumeControl is ignored, and the new volume is
						// still kept and shown.
						try {
							((VolumeControl) bgmPlayer.getControl("VolumeControl")).setLevel(volume);
						} catch (Exception e) {
						}
					}
					helpItems[selectedLevel] = volume == 0 ? messages[8] : new StringBuffer().append(String.valueOf(volume)).append("%").toString();
				} else if (messages[4].equals(menuItems[selectedLevel])) {
					if (isLeftFrameReleased) {
						// bonusCount cycles from 0 to introDelay + 1, wrapping at both ends.
						bonusCount--;
						if (bonusCount < 0) {
							bonusCount = introDelay + 1;
						}
					} else {
						bonusCount++;
						if (bonusCount > introDelay + 1) {
							bonusCount = 0;
						}
					}
					helpItems[selectedLevel] = bonusCount == 0 ? new StringBuffer().append(messages[27]).append(messages[12]).toString() : new StringBuffer().append(messages[12]).append(" ").append(bonusCount).toString();
				} else if (messages[10].equals(menuItems[selectedLevel])) {
					saveSettings();
					// From the in-game menu, state 4 is restored directly with active set, so the
					// game scene is repainted behind the menu.
					if (screenState == 14) {
						screenState = 4;
						active = true;
					} else {
						setScreen(3);
					}
				}
				renderScreen();
			} else if (isUpFrameReleased) {
				selectedLevel--;
				if (selectedLevel < 0) {
					selectedLevel = (byte) (menuItems.length - 1);
				}
				renderScreen();
			} else if (isDownKeyReleased) {

				selectedLevel++;
				if (selectedLevel == menuItems.length) {
					selectedLevel = 0;
				}
				renderScreen();
			}
			break;
		case 9:

			if (isActionKeyReleased) {
				setScreen(3);
			} else if (isDownKeyReleased) {
				scrollDialogDown();
			} else if (isUpFrameReleased) {
				scrollDialogUp();
			}
			renderScreen();
			break;
		case 10:
			playMusic(bgmPlayer);
			advanceAfterLevel();
			renderScreen();
			break;
		case 11:
		case 19:

			if (isActionKeyReleased) {
				if (screenState == 11) {
					dialogLines = null;
					dialogLineLayout = null;
					setScreen(5);
				} else {
					active = true;
					screenState = 12;
				}
				Display.getDisplay(GameMidlet.midlet).callSerially(this);
			} else if (isDownKeyReleased) {
				scrollDialogDown();
				renderScreen();
			} else if (isUpFrameReleased) {
				scrollDialogUp();
				renderScreen();
			}
			break;
		case 12:
			// Only the first action press while gridWidth is 7 advances. Later presses do nothing.
			if (isActionKeyReleased && gridWidth == 7) {
				gridWidth = 8;
				setAnimation(2);
			}
			break;
		case 13:
			if (isActionKeyReleased) {
				setScreen(5);
				renderScreen();
				Display.getDisplay(GameMidlet.midlet).callSerially(this);
			}
			break;
		case 15:
			if (isActionKeyReleased) {
				setScreen(3);
				renderScreen();
			}
			break;
		case 16:
			if (isLeftKeyReleased || isActionKeyReleased || isRightKeyCodeReleased) {
				inputEnabled = false;
				// The name is the joined letters with the outer spaces trimmed.
				playerName = "";
				for (int i = 0; i < highNames.length; i++) {
					playerName = new StringBuffer().append(playerName).append(highNames[i]).toString();
				}
				playerName = playerName.trim();
				saveHighScore();
				inputEnabled = true;
				setScreen(15);
			} else if (isLeftFrameReleased) {
				if (frameCounter > 0) {
					frameCounter--;
				}
			} else if (isRightKeyReleased) {
				if (frameCounter < highNames.length - 1) {
					frameCounter++;
				}
			} else if (isUpFrameReleased) {
				// Up steps forward through alphabet and wraps from its last character to the space
				// at index 0. For example, Z becomes 0.
				int i = alphabet.indexOf(highNames[frameCounter]);
				if (i == alphabet.length() - 1) {
					i = -1;
				}
				highNames[frameCounter] = alphabet.substring(i + 1, i + 2);
			} else if (isDownKeyReleased) {

				// Down steps backward and wraps from the space at index 0 round to 9.
				int i = alphabet.indexOf(highNames[frameCounter]);
				if (i == 0) {
					i = alphabet.length();
				}
				highNames[frameCounter] = alphabet.substring(i - 1, i);
			}
			renderScreen();
			break;
		case 17:
			// Only the -1 key keeps sound on, and it raises a volume of 0 back to 50. Any other
			// key mutes.
			if (isLeftKeyReleased) {
				if (volume == 0) {
					volume = 50;
				}
				helpItems[lastKey] = new StringBuffer().append(String.valueOf(volume)).append("%").toString();
			} else {
				volume = 0;
				helpItems[lastKey] = messages[8];
			}
			// Without a logo image, the first splash state is skipped.
			setScreen(logoImage == null ? 2 : 1);
			playMusic(bgmPlayer);
			Display.getDisplay(GameMidlet.midlet).callSerially(this);
			break;

		}

	}

	private void advanceAfterLevel() {
       switch (this.score){
			default:
			// The score is multiplied by 10 before it is compared with highScores[5]. Beating it
			// opens name entry (state 16), otherwise the main menu opens.
			if(this.score * 10 > this.highScores[5]){
				setScreen(16); 
			} else {
			    setScreen(3);
			
		}
       }
	}

	/**
	 * Paints the current state into the off-screen buffer and flushes it. active is cleared after
	 * each paint, so a background scene is redrawn only when a caller sets active again.
	 */
	private void renderScreen() {
		Graphics g = getGraphics();
		g.setClip(0, 0, 132, 176);
		switch (screenState) {
		case 1:
		case 2:

			Graphics g2 = screenState == 1 ? g : g;
			paintTransition(g2, logoImage, stateTimer / 1);
			break;
		case 3:
			paintMainMenu(g);
			break;
		case 4:
			paintSubMenu(g);
			break;
		case 5:
			paintGameScene(g);
			break;
		case 6:
			paintWipe(g);
			break;
		case 7:
			paintStageIntro(g);
			break;
		case 8:
			paintSettingsList(g);
			break;
		case 9:
			paintFrame(g);
			break;
		case 10: {
			if (logoImage != null) g.drawImage(logoImage, 66, 88, 3);
			break;
		}
		case 11:
			paintGame(g);
			break;
		case 12:
			paintHud(g);
			break;
		case 13:
			paintResultBanner(g);
			break;
		case 14:
			paintSettingsMenu(g);
			break;
		case 15:
			paintScoreboard(g);
			break;
		case 16:
			paintMenu(g);
			break;
		case 17: {
			Graphics g5 = g;

			g5.setColor(0, 0, 0);
			g5.fillRect(0, 0, 132, 176);
			g5.setColor(255, 255, 255);
			g5.drawString(messages[44], 66, 88, 65);
			g5.drawString(messages[45], 5, 171, 68);
			g5.drawString(messages[46], 127, 171, 72);
			break;

		}
		case 18:
			paintWipe(g);
			break;
		case 19:
			drawFrame(0, 0, 132, 176, g);
			drawDialog(g);
			break;
		default:
			break;
		}

		active = false;
		flushGraphics();
	}

	/**
	 * For param1 from 1 to 4, a repeating 4x4 mask fills its 0 cells black, covering 14, 11, 8 and
	 * then 4 of its 16 cells. A param1 of 0 leaves a black screen, and 5 or more shows the image
	 * uncovered.
	 */
	private static void paintTransition(Graphics g, Image img, int param1) {

		byte[][] pattern1 = { { 0, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 1 } };
		byte[][] pattern2 = { { 0, 0, 1, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 }, { 1, 0, 0, 1 } };
		byte[][] pattern3 = { { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 1, 0, 1, 0 }, { 1, 0, 0, 1 } };
		byte[][] pattern4 = { { 1, 1, 1, 0 }, { 0, 1, 1, 1 }, { 1, 0, 1, 1 }, { 1, 1, 0, 1 } };
		byte[][] pattern = null;
		switch (param1) {
		case 1:
			pattern = pattern1;
			break;
		case 2:
			pattern = pattern2;
			break;
		case 3:
			pattern = pattern3;
			break;
		case 4:
			pattern = pattern4;
		}
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 132, 176);
		if (param1 > 0) {
			g.drawImage(img, 66, 88, 3);
		}
		if (pattern != null) {
			// 17 by 22 cells of 8 pixels cover 136x176, which is enough for the whole screen.
			for (int i = 0; i < 22; i++) {
				for (int j = 0; j < 17; j++) {
					if (pattern[i % 4][j % 4] == 0) {
						g.fillRect(j * 8, i * 8, 8, 8);
					}
				}
			}
		} else if (screenState == 1) {
			// The hint text appears in state 1 only when no mask is drawn.
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			g.drawString(messages[11], 66, 167, 65);
		}
	}

	private void paintMainMenu(Graphics gc) {
		int startY = 0;
		while (startY < 176) {
			int startX = 0;
			while (startX < 132) {
				// Tiles frameImages[13] across the whole screen as the background.
				gc.drawImage(frameImages[13], startX, startY, 20);
				startX += frameImages[13].getWidth();
			}
			startY += frameImages[13].getHeight();
		}
		gc.drawImage(frameImages[17], 45, 0, 20);
		gc.drawImage(frameImages[15], 0, 28, 20);

		for (int i = 0; i < mainMenuItems.length; i++) {
			if (i == mainMenuIndex) {
				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				int w = textWidth(mainMenuItems[i]);
				// Rows are 11 pixels high and start at y 55. The highlight is centred near x 80
				// and widened by 4 pixels.
				gc.fillRect(80 - w / 2, 55 + i * 11, w + 4, 11);
			}
			drawCenteredText(mainMenuItems[i], 82, 55 + i * 11, gc);
		}
		gc.setClip(0, 0, 132, 176);
	}

	private void paintSettingsMenu(Graphics gc) {
		if (active) {
			paintSubMenu(gc);

			gc.setClip(0, 0, 132, 176);
		}
		paintSettingsList(gc);
	}

	private void paintSubMenu(Graphics gc) {
		if (active) {
			paintGameScene(gc);
			gc.setClip(0, 0, 132, 176);
		}
		// The frame is centred on y 88 and is 35 pixels taller than the rows. The first row starts
		// 23 pixels below its top.
		int y = 88 - (helpHeight + 35) / 2;
		drawFrame(11, y, 110, helpHeight + 35, gc);
		y += 23;
		for (int i = 0; i < helpLines.length; i++) {
			if (hintIndex == i) {

				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				gc.fillRect(26, y, 80, 11);
			}
			drawCenteredText(helpLines[i], 66, y + 1, gc);
			y += 11;
		}
	}

	private void paintSettingsList(Graphics gc) {

		int y = 88 - (menuHeight + 35) / 2;

		drawFrame(4, y, 125, menuHeight + 35, gc);

		y += 23;
		for (int i = 0; i < menuItems.length; i++) {
			// A row with a value line is 21 pixels high, and its value ends 4 pixels left of x
			// 114.
			int height = helpItems[i] == null ? 11 : 21;

			if (selectedLevel == i) {
				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				gc.fillRect(19, y, 95, height);
			}
			if (helpItems[i] != null) {
				drawText(menuItems[i], 22, y + 1, gc);
				int w = textWidth(helpItems[i]);
				drawText(helpItems[i], 114 - (w + 4), y + 9 + 2, gc);
			} else {
				drawCenteredText(menuItems[i], 66, y + 1, gc);
			}
			y += height;
		}
	}

	private void paintGameScene(Graphics gc) {
		// A negative camera offset shifts the layers away from the top-left corner, so the view is
		// cleared to black first.
		if (cameraX < 0 || cameraY < 0) {
			gc.setClip(0, 0, 132, 176);
			gc.setColor(0, 0, 0);
			gc.fillRect(0, 0, 132, viewHeight);
		}
		this.layers.paint(gc, -cameraX, -cameraY);
		gc.drawImage(frameImages[21], 2, 2, 20);

		for (int i = effectSprites.length - 1; i >= 0; i--) {
			if (effectSprites[i] != null) {
				effectSprites[i].paint(gc);
			}
		}
		// fixed-point scaling of cursorIndex to the 22-pixel bar
		int i = (cursorIndex << 8 << 8) / 256000 * 5632 >> 8 >> 8;
		if (bonusReached) {
			gc.setColor(255, 255, 255);
			gc.fillRect(19, 5, i, 5);
			// bonusReached is consumed by a single paint.
			bonusReached = false;
		}
		// While cursorIndex is between 1 and 149, a red double border blinks every 500 ms.
		if (cursorIndex < 150) {
			if (lastBlinkTime + 500L < System.currentTimeMillis()) {
				lastBlinkTime = System.currentTimeMillis();
				blinkOn = !blinkOn;
			}
			if (blinkOn && cursorIndex > 0) {
				gc.setColor(255, 0, 0);
				gc.drawRect(0, 0, 132 - 1, 176 - 1);
				gc.drawRect(1, 1, 132 - 3, 176 - 3);
			}
		}
		gc.setColor(0, 0, 0);
		// Blacks out the rest of the 22-pixel bar after the filled part.
		gc.fillRect(19 + i, 5, 32 - 10 - i, 5);
		if (ammoB > 0) {
			bombIconB.paint(gc);
			// A count is drawn only when there is more than one item.
			if (ammoB > 1) {
				drawText(new StringBuffer().append("").append(ammoB).toString(), bombIconB.getX() + bombIconB.getWidth() + 1, bombIconB.getY() + bombIconB.getHeight() / 2 - 4, gc);
				gc.setClip(0, 0, 132, 176);
			}
		}
		if (ammoA > 0) {
			bombIconA.paint(gc);
			if (ammoA > 1) {
				drawText(new StringBuffer().append("").append(ammoA).toString(), bombIconA.getX() + bombIconA.getWidth() + 1, bombIconA.getY() + bombIconA.getHeight() / 2 - 4, gc);
				gc.setClip(0, 0, 132, 176);
			}
		}
		if (chargeBar > 0) {
			chargeIcon.paint(gc);
			gc.setColor(0, 0, 0);
			gc.fillRect(chargeIcon.getX() - 3, chargeIcon.getY() + 11 - 1, 22, 4);
			gc.setColor(255, 0, 0);
			// Scales chargeBar to at most 19 pixels, so 300 gives 19 and 150 gives 9.
			gc.drawRect(chargeIcon.getX() - 2, chargeIcon.getY() + 11, (chargeBar << 8 << 8) / 76800 * 4864 >> 8 >> 8, 1);
		}
		if (bonusTimer >= 0) {
			// bonusText is placed at level coordinates (energy, ammo) and shifted by the camera.
			drawText(bonusText, energy - cameraX, ammo - cameraY, gc);
		}
		drawText(messageText.toString(), messageX, bonusFound, gc);
	}
}
