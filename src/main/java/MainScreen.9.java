import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MainScreen extends GameCanvas implements Runnable {
  
  public int mapWidth;

  public int mapHeight;
 
  public LayerManager layers;

  public short[][] tileRules;
  
  public TiledLayer backgroundLayer;
   
  public TiledLayer mapLayer;
  
  public TiledLayer overlayLayer;
  
  public Sprite[] effectSprites = new Sprite[4];
  
  public Sprite[] bonusSprites = new Sprite[10];
  
  public Sprite[] enemySprites;
  
  public Sprite player = null;
  
  public Sprite[] keySprites = new Sprite[5];
    
  public Sprite arrowSprite = null;
  
  public static Image logoImage;
  
  public int[] walkFrames = {0, 1, 2, 3};
  
  public int[] bounceFrames = {1, 2, 3, 2, 1, 0};
  
  public int[] deathFrames = {27};
  
  public int[][] itemTable;
  
  public short[] coinFrameB;
  
  public short[] enemyFrameB;
  
  public short[] doorFrameB;
  
  public short[] keyFrame;
  
  public short facing;
  
  public boolean dialogOpen;
  
  public short[] active2;
  
  public int[] bgFrames = {17, 18, 19, 18};
  
  public int[] doorFrames = {21};
  
  public short[] altTilesC;
  
  public short[] shotY;
  
  public short[] explosionX;
  
  public byte direction;
  
  public short direction2;
  
  public short cursorIndex;

  public int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
  
  public int menuHeight = 0;
  
  public int helpHeight = 0;
  
	public String[] menuItems;

	public String[] helpItems;

  public String[] helpLines = new String[4];

  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  public static Image fontImage;
  
  public static int screenState;
    
  public boolean bonusReached = false; 
  
  public static int tickCounter;

  public boolean active = true;
  
  public String[] mainMenuItems = null;

  public byte level;
  
  public byte lives = 3;  
  
  public byte ammoA;
  
  public byte ammoB;

  public static int introDelay = 0;
  
  public static boolean soundEnabled = true;

  public static int volume = 50;
  
  public static boolean vibrateEnabled = true; 
  
  public int score; 
  
  public int bonusFound;
  
  public int lastKey = -1;
  
  public short checksum;

  public static int bonusCount = 0;

  public boolean cheatAllowed; 
  
  public static Image[] frameImages = new Image[24];
  
  public String[] dialogLines;
  
  public int[][] dialogLineLayout;
  
  public byte dialogScroll;
  
  public byte menuLevel;
  
  public boolean blinking;
  
  public byte dotsRemaining;
  
  public byte distanceLimit;
  
  public byte cursorRow;
  
  public byte coinCount;  
  
  public byte coinCount2;  
   
  public short[][] tileTypes;
  
  public short[][] cellStates;
  
  public Sprite footerSprite;
  
  public Sprite cornerSprite;
  
  public Sprite dropSprite;
  
  public int[] altRowsA;
  
  public int[] altRowsB;
  
  public short[] altTilesA;  
  
  public int[] altRowsDataA;
  
  public int[] altRowsDataB;
  
  public short[] springFrameC;
  
  public boolean fadeActive;
  
  public long startTime;
  
  public int bonusTimer;

  public Sprite[] bulletSprites = new Sprite[10];
  
  public int[] fallSpeeds = {4, 4, 3, 2, 1};
  
  public byte fallTimer;

  public int cameraX;

  public int cameraY;
  
  public int cameraMarginX;
  
  public int cameraMinX;

  public int cameraMarginTop;
  
  public int cameraMarginBottom;

  public int[] animTileIndices; // animated tile index for each entry of tileRules

  public int[] animFrameIndices;

  public Player bgmPlayer;
  
  public Player fireSound;

  public Player bgmPlayer2;
  
  public Player currentPlayer;

  public MainScreen() {
    // start in full screen mode
    super(false);  
    setFullScreenMode(true);
 
    loadSettings();
    
		loadScores();

    mainMenuItems = new String[] { 
      texts[0],
      texts[1],
			texts[26],
      texts[2],
      texts[3] 
      };
     
		bgmPlayer = loadMidi("m", -1);
    fireSound = loadMidi("ld", 1);
	  bgmPlayer2 = loadMidi("v", 1);
 
	  try{
		 fontImage = Image.createImage("/f.png");
	  }catch(Exception e){
		
	  }
	  
	  // lives goes from 3 to 5 here, and that 5 sets the length of both settings arrays, so
	  // indices 0 to 4 below must match it.
	  menuItems = new String[lives += 2];
	  helpItems = new String[lives];
	  menuItems[0] = texts[9];
	  helpItems[0] = soundEnabled ? texts[7] : texts[8];
      menuItems[1] = texts[5];
      helpItems[1] = volume == 0 ? texts[8] : volume + "%";
		lastKey = 1;
      menuItems[2] = texts[6];
      helpItems[2] = vibrateEnabled ? texts[7] : texts[8];
      menuItems[3] = texts[4];
      helpItems[3] = bonusCount == 0 ? (texts[27] + texts[12]) : texts[12] + " " + bonusCount;
      menuItems[4] = texts[10];
		
		for(int i = 0; i < menuItems.length; ++i){
      // A row with a value line takes 21 px and a row without takes 11. helpItems[4] is null, so
      // menuHeight is 4 * 21 + 11 = 95.
      menuHeight += helpItems[i] == null ? 11 : 21;
		}

	  helpLines[0] = texts[24];
	  helpLines[1] = texts[1];
	  helpLines[2] = texts[25];
	  helpLines[3] = texts[3];
	  helpHeight = helpLines.length * 11;
	  bonusFound = 166;
	  // The concatenation yields the string "10".
	  checksum = (short) textWidth(1 + "" + "0");

    // The logo falls back from /l.png (screen 1) to /s.png (screen 2) to no image (screen 3).
    // setScreen(17) then always runs after whichever of these succeeded.
    try {
      logoImage = Image.createImage("/l.png");
      setScreen(1);
    } catch (Throwable e1) {
      try {
        logoImage = Image.createImage("/s.png");
        setScreen(2);
      } catch (Throwable e2) {
        setScreen(3);
      }
    }
    
    setScreen(17);
  }

  public final void showNotify() {
    active = true;
    renderScreen();
    // This queues run() on the event thread each time the canvas becomes visible again.
    Display.getDisplay(GameMidlet.midlet).callSerially(this);
  }

  public final void hideNotify() {
    // Only screen state 5 is switched to 4 when the canvas is hidden; other states are kept.
    if (screenState == 5) {
      setScreen(4);
    }
  }

   private void resetState() {

    menuLevel = -1;
    ammoA = 0;
		ammoB = 0;
    score = 0;
    addPoints(0, 0, 0);
  }
  
  private void clearSprites() {

    clearArray(effectSprites);
    clearArray(bonusSprites);
    clearArray(bulletSprites);
    clearArray(keySprites);
	  dropSprite = null;
    System.gc();
  }

  private static void clearArray(Object[] items) {

    for (int i = 0; i < items.length; i++) {
			items[i] = null;
    }
  }
 
  /**
	* A init function called before actual game begins
	*/
	private void loadLevel() {
 
    // If no entry has type 8, player keeps whatever it held before this call.
    for (int i = 0; i < itemTable.length; i++) {
      if (itemTable[i][0] == 8) {
        player = enemySprites[i];
        // use the first object of type 8
        break;
      }    
    }
    
    // Level 12 and above switches to the sprite frame table and the alternate tile and row arrays;
    // lower levels keep those arrays as they were.
    if (level < 12) {
			// get tile frame sets for the level
      cheatAllowed = false;
      tileRules = tileFrameTable;
    } else {
      cheatAllowed = true;
      tileRules = spriteFrameTable;
	    altTilesA = shotY;
      active2 = explosionX;
      altRowsA = altRowsDataA;
      altRowsB = altRowsDataB;
      altTilesC = springFrameC;
	  }
	 
	  dotsRemaining = 0;
		
   	distanceLimit = 0;
		cursorRow = 0;
    coinCount = 0;
    coinCount2 = 0;
    fallTimer = 0;
    
		direction2 = 1000;
			
		bonusTimer = -1;
    startTime = 0;
    blinking = false;
    // count the map tiles of types 9 and 15
    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        switch (tileTypes[x][y]) {
        case 9:
        case 15:
          dotsRemaining++;
          break;
			default:
					break;
			}
      }
    }
	  
		clearArray(effectSprites);
    clearArray(bonusSprites);
    clearArray(bulletSprites);
    clearArray(keySprites);
	  dropSprite = null;
      		
		// These counters must be zero before initObjects, which only increments them.
		direction = -1;
    bonusReached = false;
    fadeActive = false;
    dialogOpen = false;

	  dropSprite = null;
   	
		applySpriteTransform(player, Sprite.TRANS_MIRROR, keyFrame[0]);
    facing = keyFrame[0];	 	
    setAnimation(0);

    cameraMarginX = 38;
    cameraMinX = 38;
		cameraMarginBottom = 76;
    cameraMarginTop = 76;
    initObjects();
    cameraY = 0;
    cameraX = 0;
    
    // center maps that are smaller than the screen
    if (mapHeight * 12 < 176) {
      cameraY = mapHeight * 12 / 2 - 88;
    }

    if (mapWidth * 12 < 132) {
      cameraX = mapWidth * 12 / 2 - 66;
    }
    
    updateCamera();
    // LayerManager paints earlier appended layers on top. The overlay is therefore frontmost, then
    // the object sprites, then the map, with the background at the back.
    layers.append(overlayLayer);
    placeAnimatedTiles();

    // add all object sprites
    for (int i = 0; i < enemySprites.length; i++) {
      layers.append(enemySprites[i]);
    }
    layers.append(mapLayer);
    layers.append(backgroundLayer);
  }

  private void placeAnimatedTiles() {
    // One animated tile is made per tileRules row, starting on that row's first frame.
    // createAnimatedTile returns negative indices, which setCell accepts.
    animTileIndices = new int[tileRules.length ];
    animFrameIndices = new int[tileRules.length ];
    
    for (int j = 0; j < tileRules.length; j++) {
      animTileIndices[j] = mapLayer.createAnimatedTile(tileRules[j][0]);
      animFrameIndices[j] = 0;  // all start with frame 0
    }
    for (int i = 0; i < mapHeight; i++) {
      for (int h = 0; h < mapWidth; h++) {
        for (int j = 0; j < animTileIndices.length; j++) {
          // A cell belongs to rule j if its tile appears anywhere in that rule's frame list.
          if (findTileIndex(mapLayer.getCell(h, i), tileRules[j]) != -1) {
           
					 switch (tileTypes[h][i]) {
            case 2:
              if (cellStates[h][i] == 1) {
                // Rule j + 8 holds the alternate-state animation for rule j, so tileRules must
                // have at least j + 9 rows wherever types 2 or 6 match.
                mapLayer.setCell(h, i, animTileIndices[j + 8]);}
              break;
            case 3:
              if (cellStates[h][i] == 1) {
                mapLayer.setCell(h, i, animTileIndices[j]);}
              break;
            case 5:
              // In state 0, only cells matching rule 1 are emptied; cells matching other rules
              // keep their static tile.
              if (cellStates[h][i] == 0) {
                if (j == 1) {
                  mapLayer.setCell(h, i, 0);}
              } else {
                mapLayer.setCell(h, i, animTileIndices[j]);
              }
              break;
            case 6:
              if (cellStates[h][i] == 0) {
                mapLayer.setCell(h, i, animTileIndices[j + 8]);
              } else {
                mapLayer.setCell(h, i, animTileIndices[j]);
              }
              break;
				 	// In state 0, rules 4, 5 and 6 are replaced by fixed static tiles instead of
				 	// an animation.
				 	case 11:
							if (cellStates[h][i] == 0) {
                if (j == 4) {
                  mapLayer.setCell(h, i, 2);
                } else if (j == 5) {
                  mapLayer.setCell(h, i, 0);
                } else if (j == 6) {
                  mapLayer.setCell(h, i, 3);
                }
              } else {
                mapLayer.setCell(h, i, animTileIndices[j]);
              }
              break;
            case 12:
              if (cellStates[h][i] == 0) {
                if (j == 24) {
                  mapLayer.setCell(h, i, 150);
                } else if (j == 25) {
                  mapLayer.setCell(h, i, 0);
                } else if (j == 26) {
                  mapLayer.setCell(h, i, 165);
                }
              } else {
                mapLayer.setCell(h, i, animTileIndices[j]);
              }
              break;
            default:
              mapLayer.setCell(h, i, animTileIndices[j]);
              break;
		      }
				}
      }
    }
  }
  }

  /**
   * Searches from the end, so the last matching frame position wins; -1 means no match. The cell
   * value is compared after truncation to short.
   */
  private static int findTileIndex(int v, short[] anims) {

    for (int i = anims.length - 1; i >= 0; --i) {
      if (anims[i] == (short) v) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Types 3, 5 and 7 count into cursorRow, and types 20 and 22 count into distanceLimit.
   * itemTable[i][1] indexes the matching frame-transform array.
   */
  private void initObjects() {
 
    for (int i = 0; i < itemTable.length; i++) {
      switch (itemTable[i][0]) {
        case 3:
					cursorRow++;
          applySpriteTransform(enemySprites[i], Sprite.TRANS_MIRROR, coinFrameB[itemTable[i][1]]);
          break;        
		    case 5:
          enemySprites[i].setFrameSequence(bounceFrames);
          applySpriteTransform(enemySprites[i], Sprite.TRANS_MIRROR, enemyFrameB[itemTable[i][1]]);
          cursorRow++;
          break;
				case 7:
          enemySprites[i].setFrameSequence(walkFrames);
          applySpriteTransform(enemySprites[i], Sprite.TRANS_MIRROR, doorFrameB[itemTable[i][1]]);
          cursorRow++;
          break;
		    case 20:
					// Used as a frame sequence, so each of frames 0, 1, 2, 1 shows for two steps.
					enemySprites[i].setFrameSequence(bobOffsets);
					distanceLimit++;
 	          break;
        case 22:
          distanceLimit++;
					break;
        default:
          break;
      }
    }
  }

  /**
   * Six one-pixel rings at insets 1 to 6 form the border. The side lines stop 26 px from the top
   * and 16 px from the bottom, where the 35 px corner sprites and the 17 px footer sprites cover
   * the edge.
   */
  private void drawFrame(int x, int y, int width, int height, Graphics g) {
    
	  g.setColor(0x000000);
    g.drawLine(x + 1, y + 26, x + 1, (y + height) - 17);
    g.drawLine(x + 35, y + 1, (x + width) - 36, y + 1);
    g.drawLine((x + width) - 2, y + 26, (x + width) - 2, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 1, (x + width) - 18, (y + height) - 1);

	  g.setColor(0xc0d3eb);
    g.drawLine(x + 2, y + 26, x + 2, (y + height) - 17);
    g.drawLine(x + 35, y + 2, (x + width) - 36, y + 2);
    g.drawLine((x + width) - 3, y + 26, (x + width) - 3, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 2, (x + width) - 18, (y + height) - 2);

	  g.setColor(0x567090);
    g.drawLine(x + 3, y + 26, x + 3, (y + height) - 17);
    g.drawLine(x + 35, y + 3, (x + width) - 36, y + 3);
    g.drawLine((x + width) - 4, y + 26, (x + width) - 4, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 3, (x + width) - 18, (y + height) - 3); 

	  // The fill is drawn in the third ring's colour, after that ring, and covers the interior
	  // from inset 7.
	  g.fillRect(x + 7, y + 7, width - 14, height - 13);   

		g.setColor(0x7295c0);
    g.drawLine(x + 4, y + 26, x + 4, (y + height) - 17);
    g.drawLine(x + 35, y + 4, (x + width) - 36, y + 4);
    g.drawLine((x + width) - 5, y + 26, (x + width) - 5, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 4, (x + width) - 18, (y + height) - 4);

		g.setColor(0x394b60);
    g.drawLine(x + 5, y + 26, x + 5, (y + height) - 17);
    g.drawLine(x + 35, y + 5, (x + width) - 36, y + 5);
    g.drawLine((x + width) - 6, y + 26, (x + width) - 6, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 5, (x + width) - 18, (y + height) - 5);

	  g.setColor(0x485d78);
    g.drawLine(x + 6, y + 26, x + 6, (y + height) - 17);
    g.drawLine(x + 35, y + 6, (x + width) - 33, y + 6);
    g.drawLine((x + width) - 7, y + 26, (x + width) - 7, (y + height) - 17);
    g.drawLine(x + 17, (y + height) - 6, (x + width) - 18, (y + height) - 6); 

    cornerSprite.setPosition(x, y);
    cornerSprite.paint(g);
	  footerSprite.setPosition(x, (y + height) - 16);
    footerSprite.paint(g); 
    cornerSprite.setTransform(Sprite.TRANS_MIRROR);
    cornerSprite.setPosition((x + width) - 35, y);
    cornerSprite.paint(g);
    // Transforms are reset so the next call starts with unmirrored sprites.
    cornerSprite.setTransform(Sprite.TRANS_NONE);
    footerSprite.setTransform(Sprite.TRANS_MIRROR);
	  footerSprite.setPosition((x + width) - 17, (y + height) - 16);
    footerSprite.paint(g);
    
	  footerSprite.setTransform(Sprite.TRANS_NONE);
  }

 	/**
 	 * Words are split on single spaces. A ":#n" token is inline image frameImages[n], and a "\n"
 	 * token, which must stand alone between spaces, forces a break. Each attrs entry is {x offset,
 	 * y within page, page index}.
 	 */
 	private static void wrapText(String text, int width, int height, int alignment, Vector lines, Vector attrs) {

    int start = 0;
    int end = 0;
    int lineStart = 0;
    int lineEnd = 0;
    int lineWidth = 0;
    int lineHeight = 0;
    int offsetY = 0;
    boolean done = false;
    boolean firstWord = true;
    String word = null;
    int pageIdx = 0;
    int wordWidth;
    int spaceWidth = smallFont.stringWidth(" ");
    int fontHeight = smallFont.getHeight();
 
	  while (!done){
      if ((end = text.indexOf(" ", start)) == -1) {
        done = true;
        end = text.length();
      }
      word = text.substring(start, end);
      if (word.startsWith(":#")) {
        int i = Integer.parseInt(word.substring(2));
        wordWidth = frameImages[i].getWidth();
        // lineHeight only ever grows, so it is the tallest item seen so far in the whole text, not
        // just on this line.
        if (lineHeight < frameImages[i].getHeight()) {
          lineHeight = frameImages[i].getHeight();
        }
		  }else if(word.equals("\n")){
        wordWidth = -1;
      }else{
        wordWidth = smallFont.stringWidth(word);
        if (lineHeight < fontHeight) {
          lineHeight = fontHeight;
        }
      }
      if (wordWidth == -1) {
        // explicit line break
        lines.addElement(text.substring(lineStart, lineEnd));
        if (offsetY + lineHeight > height) {
          offsetY = 0;
          pageIdx++;
        }
        // Alignment 0 is left-aligned, and anything else centres the line. For example, width 100
        // and lineWidth 60 give x = 20.
        attrs.addElement(new int[]{ alignment == 0 ? 0 : width / 2 - lineWidth / 2, offsetY, pageIdx});
        offsetY += lineHeight;
        lineStart = end;
        lineEnd = end;
        firstWord = true;
        lineWidth = 0;
     } else if (lineWidth + (firstWord ? 0 : spaceWidth) + wordWidth > width) {
        // the word does not fit, so it starts the next line
        lines.addElement(text.substring(lineStart, lineEnd));
        // A line that would pass the page height starts a new page at y = 0.
        if (offsetY + lineHeight > height) {
          offsetY = 0;
          pageIdx++;
        }
        attrs.addElement(new int[]{ alignment == 0 ? 0 : width / 2 - lineWidth / 2, offsetY, pageIdx});
        offsetY += lineHeight;
        // The word that did not fit becomes the first word of the new line.
        lineStart = start;
        lineEnd = end;
        firstWord = true;
        lineWidth = wordWidth;
      }else {
        lineWidth += (firstWord ? 0 : spaceWidth) + wordWidth;
        lineEnd = end;
        firstWord = false;
		  }
      if (done) {
        lines.addElement(text.substring(lineStart));
        if (offsetY + lineHeight > height) {
          offsetY = 0;
          pageIdx++;
        }
        attrs.addElement(new int[]{alignment == 0 ? 0 : width / 2 - lineWidth / 2, offsetY, pageIdx});
      }
      // Skips exactly one space, so two spaces in a row produce an empty word.
      start = end + 1;
    }
  }   

	/**
	 * Both output arrays must have at least sourceLines.size() slots.
	 */
	private static void copyLines(Vector sourceLines, Vector sourceAttrs, String[] outLines, int[][] outAttrs) {

    for (int i = 0; i < sourceLines.size(); i++) {
     outLines[i] = (String) sourceLines.elementAt(i);
      outAttrs[i] = (int[]) sourceAttrs.elementAt(i);
    }
  }
   
  private void drawDialog(Graphics g) {

    int k = smallFont.stringWidth(" ");
	  g.setFont(smallFont);
    g.setColor(255, 255, 255);     

		for (int i = 0; i < dialogLines.length; i++) {
      // Lines are ordered by page, so drawing stops at the first line on a later page.
      if (dialogLineLayout[i][2] >= dialogScroll) {
        // stop at the first line of a later page
        if (dialogLineLayout[i][2] > dialogScroll) {
          return;
        }
        String s;
        boolean flag = false;
        int j = 0;
        int end;
        int wordWidth;
        for (int xBeg = dialogLineLayout[i][0]; !flag; xBeg += wordWidth + k) {
          if ((end = dialogLines[i].indexOf(" ", j)) == -1) {
            flag = true;
            end = dialogLines[i].length();
          }
          s = dialogLines[i].substring(j, end);
          if (s.startsWith(":#")) {
            int z = Integer.parseInt(s.substring(2));
            // Anchor 20 is TOP | LEFT. The +15 and +23 offsets place the text inside the dialog
            // frame.
            g.drawImage(frameImages[z], xBeg + 15, dialogLineLayout[i][1] + 23, 20);
            wordWidth = frameImages[z].getWidth();
          } else {
            g.drawString(s, xBeg + 15, dialogLineLayout[i][1] + 23, 20);
            wordWidth = smallFont.stringWidth(s);
          }
          j = end + 1;
      	}
        if (dialogScroll > 0) {
          // Anchor 33 is HCENTER | BOTTOM at x = 66, the centre of the 132 px width. The up arrow
          // means an earlier page exists.
          g.drawImage(frameImages[14], 66, 13, 33);
        }
        // The down arrow shows while the last line lies on a later page.
        if (dialogLineLayout[dialogLineLayout.length - 1][2] > dialogScroll) {
          g.drawImage(frameImages[12], 66, 168, 33);         
				}
      }    
    }
  }

  private void scrollDialogDown() {
    
		for (int i = 0; i < dialogLines.length; i++) {
      // Advances only when some line lies on a later page, so scrolling never passes the last
      // page.
      if (dialogLineLayout[i][2] > dialogScroll) {
        dialogScroll++;
        break;
      }
    } 
  }

  private void scrollDialogUp() {

    dialogScroll--;
    if (dialogScroll < 0) {
      dialogScroll = 0;
    }
  }

	private void playMusic(Player s) {
    
    // The current track is stopped even when s is null or volume is 0, so muting also silences
    // playback.
    stopPlayer(currentPlayer); 
    if (s == null || volume <= 0 || s.getState() == Player.STARTED) {
      return;
    }

    try {
      VolumeControl control = (VolumeControl)s.getControl("VolumeControl");
      control.setLevel(volume);
      currentPlayer = s;
      s.start();
    } catch (Exception e) {}
  }
  
  private static void stopPlayer(Player s) {
  
	  if (s == null) {
      return;
    }
    if (s.getState() == Player.STARTED) {
      try {
        s.stop();
      } catch (Exception e) {}
    }
  }

	/**
	 * Returns null if the resource cannot be loaded or realized. A loopCount of -1 loops
	 * indefinitely.
	 */
	private Player loadMidi(String s, int loopCount) {
 
    Player s2 = null;
    try {
      s2 = Manager.createPlayer(getClass().getResourceAsStream("/" + s + ".mid"), "audio/midi");
      s2.realize();
      s2.setLoopCount(loopCount);
    } catch (Exception e) {}
    return s2;
  }
}
