import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable {

    public static Image logoImage;
    public Sprite player = null;
    public Sprite overlaySprite = null;
    public short action;
    public short direction;
    public short direction2;
    public short cursorIndex;
    public boolean bonusReached = false;

    // Anims
    public int[] walkFrames = new int[] {0, 1, 2, 3};
    public int[] hitSfx = new int[] {8};
    public int[] deathFrames = new int[] {27};
    public int[] walkFrames2 = new int[] {17, 18, 19, 18};
    public int[] dialogIds = new int[] {25};
    public int[] deadFrames2 = new int[] {21};
    public int[] bobOffsets = new int[] {0, 0, 1, 1, 2, 2, 1, 1};
    public long blinkTime;
    public boolean blinking;

    public short[][] tileRules;
    public int[] fallSpeeds = new int[] {4, 4, 3, 2, 1};
    public byte level;
    public byte coinCount;

    public static int screenState;
    public int cellX;
    public int cellY;
    public int playerX;
    public int playerY;
    public long clock;

    public boolean firstRun = true;
    public static int maxLevel = 0;
    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    public int mapWidth;
    public int mapHeight;
    public short[][] cellIds;
    public short[][] tileTypes;
    public short[][] cellStates;
    public TiledLayer mapLayer;

    public int[][] itemTable;
    public Sprite[] enemySprites;
    public short[] altTilesA;
    public short[] active2;

    public int[] animTileIndices;

    /**
     * Flips every cell with the target cell id and a tile type other than tileIdToFind between
     * state 0 and 1, and swaps its tile to match. Cells with other tile types are left alone.
     */
    private void toggleCells(int tileIdToFind, int targetCellId) {
        int index = -1;
        boolean toggled = false;
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                if (tileTypes[x][y] != tileIdToFind && cellIds[x][y] == targetCellId) {
                    switch (tileTypes[x][y]) {
                        case 2:
                        case 3:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                for (int i = 8; i <= 15; i++) if (findTileIndex(getTile(mapLayer, x, y), tileRules[i]) != -1) {
                                    index = i;
                                    break;
                                }
                                if (index != -1) {
                                    // Type 3 keeps the matched rule index 8 to 15 as the
                                    // animTileIndices slot, and type 2 shifts it up by 8 to slots
                                    // 16 to 23. For example, rule 10 on a type 2 cell becomes
                                    // animTileIndices[18].
                                    setTile(mapLayer, x, y, animTileIndices[index + (tileTypes[x][y] == 2? 8 : 0)]);
                                }
                                cellStates[x][y] = 1;
                            } else {
                                for (int i = 8; i <= 23; i++) if (getTile(mapLayer, x, y) == animTileIndices[i]) {
                                    index = i;
                                    break;
                                }
                                if (index != -1) {
                                    setTile(mapLayer, x, y, tileRules[index][0]);
                                }
                                cellStates[x][y] = 0;
                            }
                            break;
                        case 5:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                cellStates[x][y] = 1;
                                setTile(mapLayer, x, y, getTile(mapLayer, x, y) == 0? animTileIndices[1] : animTileIndices[2]);
                            } else {
                                cellStates[x][y] = 0;
                                setTile(mapLayer, x, y, getTile(mapLayer, x, y) == animTileIndices[1]? 0 : tileRules[2][0]);
                            }
                            break;
                        case 6:
                            toggled = true;
                            // Anim slots 8 to 23 are paired eight apart. For example, a tile found
                            // at slot 12 becomes slot 4 when switched on, or slot 20 when switched
                            // off.
                            for (int i = 8; i <= 23; i++) if (getTile(mapLayer, x, y) == animTileIndices[i]) {
                                index = i;
                                break;
                            }
                            if (index != -1) {
                                if (cellStates[x][y] == 0) {
                                    cellStates[x][y] = 1;
                                    setTile(mapLayer, x, y, animTileIndices[index - 8]);
                                } else {
                                    cellStates[x][y] = 0;
                                    setTile(mapLayer, x, y, animTileIndices[index + 8]);
                                }
                            }
                            break;
                        case 11:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                cellStates[x][y] = 1;
                                if (getTile(mapLayer, x, y) == 0) {
                                    setTile(mapLayer, x, y, animTileIndices[5]);
                                } else if (getTile(mapLayer, x, y) == 2) {
                                    setTile(mapLayer, x, y, animTileIndices[4]);
                                } else if (getTile(mapLayer, x, y) == 3) {
                                    setTile(mapLayer, x, y, animTileIndices[6]);
                                }
                            } else {
                                cellStates[x][y] = 0;
                                if (getTile(mapLayer, x, y) == animTileIndices[5]) {
                                    setTile(mapLayer, x, y, 0);
                                } else if (getTile(mapLayer, x, y) == animTileIndices[4]) {
                                    setTile(mapLayer, x, y, 2);
                                } else if (getTile(mapLayer, x, y) == animTileIndices[6]) {
                                    setTile(mapLayer, x, y, 3);
                                }
                            }
                            break;
                        case 12:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                cellStates[x][y] = 1;
                                if (getTile(mapLayer, x, y) == 0) {
                                    setTile(mapLayer, x, y, animTileIndices[25]);
                                } else if (getTile(mapLayer, x, y) == 150) {
                                    setTile(mapLayer, x, y, animTileIndices[24]);
                                } else if (getTile(mapLayer, x, y) == 165) {
                                    setTile(mapLayer, x, y, animTileIndices[26]);
                                }
                            } else {
                                cellStates[x][y] = 0;
                                if (getTile(mapLayer, x, y) == animTileIndices[25]) {
                                    setTile(mapLayer, x, y, 0);
                                } else if (getTile(mapLayer, x, y) == animTileIndices[24]) {
                                    setTile(mapLayer, x, y, 150);
                                } else if (getTile(mapLayer, x, y) == animTileIndices[26]) {
                                    setTile(mapLayer, x, y, 165);
                                }
                            }
                            break;
                    }
                }
            }
        }
        
        // ITEMS
        if (!toggled) for (int i = 0; i < itemTable.length; i++) {
            switch (itemTable[i][0]) {
                case 9: case 18:
                    if (altTilesA[itemTable[i][1]] == targetCellId) {
                        active2[itemTable[i][1]] = active2[itemTable[i][1]] == 0? (short) 1 : 0;
                    }
                    break;
            }
        }
    }
    
    private void damage(int hp) {
        // Hit points are only subtracted while firstRun is set. The clamp and animation 13 still
        // apply at zero.
        if (firstRun) cursorIndex -= hp;
        if (cursorIndex <= 0) {
            cursorIndex = 0;
            setAnimation(13);
        }
    }
    
    private boolean checkCellTrigger(boolean cycleMsg) {
        // Integer division truncates toward zero, so x values from -11 to -1 also give column 0
        // and pass the bounds check.
        cellX = playerX / 12;
        // The row is taken 5 pixels below the sprite top. checkCurrentCell uses playerY instead.
        cellY = (player.getY() + 5) / 12;
        if (cellX >= 0 && cellY >= 0 && cellX < tileTypes.length && cellY < tileTypes[0].length) {
            switch (tileTypes[cellX][cellY]) {
                case 1:
                    // The high bit of the cell state marks a message that was already shown
                    boolean sys = (cellStates[cellX][cellY] >> 7 & 1) == 0;
                    // With the flag clear, the state is the text id itself. Id 1 maps to
                    // messages[30].
                    int textId = sys? cellStates[cellX][cellY] : cellStates[cellX][cellY] & 0x7F;
                    // Unseen messages show on their own only when soundEnabled is set. cycleMsg
                    // forces a repeat even after the flag is set.
                    if ((sys && soundEnabled) || cycleMsg) {
                        showText(messages[30 + (textId - 1)]);
                        setScreen(11);
                        if (sys) {
                            cellStates[cellX][cellY] |= 0x80;
                        }
                        // Returns true only when a message was opened. Every other cell type falls
                        // through to false.
                        return true;
                    }
                    break;
                case 7: // cell trigger
                    advanceStep();
                    break;
                case 11:
                case 12:
                    // A switched-on hazard only hurts outside the blink window and when action is
                    // not 14. The blink then lasts 1000 clock units, so the player cannot be hit
                    // again every frame.
                    if (cellStates[cellX][cellY] == 1 && !blinking && action != 14) {
                        damage(250);
                        bonusReached = true;
                        blinkTime = clock + 1000;
                        blinking = true;
                        // The +12 and -12 cancel, so the effect spawns at the sprite top, 13
                        // pixels left of playerX.
                        spawnEffect(playerX - 13, player.getY() + 12 - 12);
                        if (vibrateEnabled) {
                            Display.getDisplay(GameMidlet.midlet).vibrate(150);
                        }
                    }
                    break;
            }
        }
        
        return false;
    }
    
    private void checkCurrentCell() {
        cellX = playerX / 12;
        cellY = playerY / 12;
        if (cellX < 0 || cellY < 0 || cellX >= tileTypes.length || cellY >= tileTypes[0].length) {
            return;
        }
        switch (tileTypes[cellX][cellY]) {
            case 5:
                if (cellStates[cellX][cellY] == 1 && !blinking && action != 14) {
                    damage(150);
                    bonusReached = true;
                    blinkTime = clock + 1000;
                    blinking = true;
                    spawnEffect(playerX - 13, player.getY() + 12 - 12);
                    if (vibrateEnabled) {
                        Display.getDisplay(GameMidlet.midlet).vibrate(150);
                    }
                }
                break;
            case 7: // cell trigger
                advanceStep();
                break;
            case 11:
            case 12:
                if (cellStates[cellX][cellY] == 1 && !blinking && action != 14) {
                    damage(250);
                    bonusReached = true;
                    blinkTime = clock + 1000;
                    blinking = true;
                    spawnEffect(playerX - 13, player.getY() + 12 - 12);
                    if (vibrateEnabled) {
                        Display.getDisplay(GameMidlet.midlet).vibrate(150);
                    }
                }
                break;
            case 15: // collectables
                coinCount++;
                // Clearing the tile type stops the same collectable from being counted on later
                // frames.
                tileTypes[cellX][cellY] = 0;
                break;
            // Type 16 hurts regardless of cell state. Types 5, 11 and 12 need state 1.
            case 16:
                if (!blinking && action != 14) {
                    damage(250);
                    bonusReached = true;
                    blinkTime = clock + 1000;
                    blinking = true;
                    spawnEffect(playerX - 13, player.getY() + 12 - 12);
                    if (vibrateEnabled) {
                        Display.getDisplay(GameMidlet.midlet).vibrate(150);
                    }
                }
                break;
        }
    }
    
    private void advanceStep() {
        // A trigger cell is seen on every frame the player stands on it. This guard keeps one
        // touch from advancing more than one level.
        if (screenState == 12 || screenState == 18) {
            return;
        }
        
        level++;
        // Reaching level 20 goes to screen 18 without resetLevel or a maxLevel update.
        if (level >= 20) {
            setScreen(18);
        } else {
            setScreen(12);
            resetLevel();
            if (level > maxLevel) {
                maxLevel = level;
            }
        }
    }
    
    /**
     * Returns the itemTable row whose sprite contains the probe point, or -1. enemySprites must be
     * indexed in parallel with itemTable.
     */
    private int findSpriteAt(int dx, int dy) {
        for (int i = 0; i < itemTable.length; i++) {
            switch (itemTable[i][0]) {
                case 9: case 18:
                    // The probe point is 1 pixel below playerY, plus the offsets.
                    if (containsPoint(playerX + dx, playerY + 1 + dy, enemySprites[i])) {
                        return i;
                    }
                    break;
            }
        }
        return -1;
    }
    
    private static boolean containsPoint(int pX, int pY, Sprite sprite) {
        // Edges are inclusive, so a sprite covers width+1 by height+1 pixels.
        return pX >= sprite.getX() && pX <= sprite.getX() + sprite.getWidth()
                && pY >= sprite.getY() && pY <= sprite.getY() + sprite.getHeight();
    }
}
