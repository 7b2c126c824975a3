import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Map arrays are indexed [column][row] over 12-pixel cells. shootSprites and bonusSprites are
 * fixed pools of ten, null marks a free slot, and their direction bytes use 1 for left and 2 for
 * right.
 */
public final class MainScreen extends GameCanvas implements Runnable {
    public static Image sharedImage;
    public Sprite player = null;
    public Sprite spriteArrow = null;
    public int cursorIx;
    public short facingDirection;
    public short action;
    public short move;
    public short direction;
    public short lives;
    public short subAction;
    public short actionTimer;
    public boolean bossAttacked = false;
    public int[] enemy1Frames = {0, 1, 2, 3};
    public int[] blocksToCheck = {8};
    public int[] hitFrames = {27};
    public int[] deathFrames = {26};
    public int[] enemy1Frames2 = {17, 18, 19, 18};
    public int[] enemy1ShootFrames = {14, 15};
    public short[] pistolSidesCell = {5, 6, 20, 21};
    public short[] pistolDisappearFrames = {7, 8, 22, 23};
    public short[] cannonHeadFrames = {69, 70, 84, 85};
    public short[] cannonBodyFrames = {67, 68, 82, 83};
    public byte[] shootDirections = new byte[10];
    public Sprite[] shootSprites = new Sprite[10];
    public byte[] bonusDirections = new byte[10];
    public Sprite[] bonusSprites = new Sprite[10];
    public byte coins;
    public char fallTimer;
    public Vector sprites = new Vector();
    public int blockX;
    public int blockY;
    public int playerX;
    public int playerY;
    public static boolean vibrateEnabled = true;
    public static Image[] images = new Image[24];
    public int totalBX;
    public int totalBY;
    public LayerManager lm;
    public short[][] map1;
    public short[][] mapCells;
    public short[][] mapStates;
    public TiledLayer tiledLayer;
    public int[][] xyz;
    public Sprite[] objectSprites;
    public short[] objectStates;

    /**
     * Decides whether the player starts or keeps falling. With no sprite underfoot the fall lands
     * on cells; on a sprite it continues only if findSpriteAt(0, -1) also reports one, and then
     * passes through sprites. Action 6 turns into 7 when no fall happens, actions 8 and 9 never
     * start falling from open air, and action 10 does not while lives is 5.
     */
    private void updateStanding() {
        int ex1 = findSpriteAt(0, 0);
        boolean wall;
        // treated as free when neither the feet nor the body cell is free
        if (!(wall = isBlocked(playerX, player.getY() + 25, 1)) && !isBlocked(playerX, playerY, 1)) {
            wall = true;
        }
        if (wall && ex1 == -1) {
            switch (action) {
                case 3:
                // Actions 3 and 4 become 1 and fall through, so direction is set to 1.
                case 4:
                    action = 1;
                case 0:
                case 1:
                case 2:
                    direction = action;
                    setAnimation(6);
                    fallTimer = 0;
                    break;
                case 6:
                    break;
                case 8:
                case 9:
                    return;
                case 10:
                    if (lives == 5)
                        return;
                    break;
                default:
                    return;
            }
            climbStep(true);
            return;
        }
        if (wall && ex1 != -1) {
            boolean found = findSpriteAt(0, -1) != -1;
            if (found) {
                switch (action) {
                    case 3:
                    case 4:
                        action = 1;
                    case 0:
                    case 1:
                    case 2:
                        direction = action;
                        setAnimation(6);
                        fallTimer = 0;
                        break;
                    case 6:
                        break;
                    case 10:
                        if (lives == 5)
                            return;
                        break;
                    default:
                        return;
                }
                climbStep(false);
                return;
            }
            switch (action) {
                case 6:
                    setAnimation(7);
                    break;
                default:
                    break;
            }
            return;
        }
        if (!wall && ex1 == -1) {
            switch (action) {
                case 6:
                    setAnimation(7);
                    break;
                default:
                    break;
            }
        }
    }

    private void climbStep(boolean checkFalling) {
        // The step starts at 3 and grows by one per tick only while below 11, so one fall step
        // never crosses a whole 12-pixel cell.
        int dy = 3 + fallTimer;
        int ex1 = findSpriteAt(0, dy);
        boolean wall;
        if (!(wall = isBlocked(playerX, playerY + dy, 1)) && !isBlocked(playerX, playerY, 1)) {
            wall = true;
        }
        if (wall && ex1 == -1) {
            movePlayer(0, dy);
            if (dy < 11)
                fallTimer++;
        } else if (wall && ex1 >= 0) {
            // With checkFalling the player lands with its top 25 pixels above the sprite's top;
            // without it the sprite is ignored and the fall goes on.
            if (checkFalling) {
                player.setPosition(player.getX(), objectSprites[ex1].getY() - 25);
                setAnimation(7);
                updatePlayerCenter();
                return;
            }
            movePlayer(0, dy);
            if (dy < 11)
                fallTimer++;
        } else if (!wall) {
            // snap onto the top of the block below
            player.setPosition(player.getX(), (playerY + dy) / 12 * 12 - 25);
            updatePlayerCenter();
            setAnimation(7);
        }
    }

    private void moveWalker() {
        // This uses the player's fallTimer and does not reset it on landing.
        if (isBlocked(spriteArrow.getX() + 27, spriteArrow.getY() + 22 + 3 + fallTimer, 1)) {
            spriteArrow.setPosition(spriteArrow.getX(), spriteArrow.getY() + 3 + fallTimer);
            fallTimer++;
            return;
        }
        // Example: top 20 gives bottom 42, in row 3, so the top moves to 4 * 12 - 22 = 26 and the
        // bottom rests on the edge of row 4.
        spriteArrow.setPosition(spriteArrow.getX(), ((spriteArrow.getY() + 22) / 12 + 1) * 12 - 22);
    }

    /**
     * A sideways move needs both the feet cell and the cell one row up to pass; if either fails,
     * only the vertical part is applied. A sprite at the target takes priority when the player is
     * not already on one.
     */
    private void moveWithSteps(int requestedDx, int dy, int checkHeight) {
        int dx = requestedDx;
        if (dx != 0) {
            int ex1;
            if ((ex1 = findSpriteAt(dx, dy)) != -1 && findSpriteAt(0, 0) == -1) {
                player.setPosition(player.getX() + dx, objectSprites[ex1].getY() - 25);
                updatePlayerCenter();
                setAnimation(direction);
                return;
            }
            if (checkCollision(playerX + dx, playerY + dy, 1 + checkHeight, true) && checkCollision(playerX + dx, playerY - 12 + dy, checkHeight, true))
                movePlayer(dx, dy);
            else
                dx = 0;
        }
        if (dx == 0) {
            int ex1;
            if ((ex1 = findSpriteAt(0, dy)) != -1) {
                player.setPosition(player.getX(), objectSprites[ex1].getY() - 25);
                updatePlayerCenter();
                setAnimation(direction);
                return;
            }

            // Within one cell row the move needs no check. A failed check on crossing rows lands
            // the player on the next row: playerY 30 gives (2 + 1) * 12 - 25 = 11.
            if (playerY / 12 == (playerY + dy) / 12) {
                movePlayer(0, dy);
            } else if (checkCollision(playerX, playerY + dy, 1, true)) {
                movePlayer(0, dy);
            } else {
                player.setPosition(player.getX(), (playerY / 12 + 1) * 12 - 25);
                updatePlayerCenter();
                setAnimation(direction);
            }
        }
    }

    /**
     * Sideways needs the feet row under onWallMask and the row above under onWallMask + 2.
     * Otherwise a vertical-only move needs the row above under mask 2, and if that also fails the
     * player starts falling with fallTimer reset.
     */
    private void tryMove(int dx, int dy, int onWallMask) {
        if (dx != 0) {
            if (isBlocked(playerX + dx, playerY + dy, onWallMask)) {
                if (isBlocked(playerX + dx, playerY - 12 + dy, onWallMask + 2)) {
                    movePlayer(dx, dy);
                    return;
                }
            }
        }
        if (isBlocked(playerX, playerY - 12 + dy, 2)) {
            movePlayer(0, dy);
            return;
        }
        setAnimation(6);
        fallTimer = 0;
    }

    private void checkTriggers() {
        blockX = playerX / 12;
        // The +1 reads the cell just under the foot point; positions outside the map are ignored.
        // Types 2 and 3 push 3 pixels left or right only while their state is 1. Type 6 pushes
        // left for state 0 and right otherwise, and tests the upper row too only for actions 0 to
        // 2.
        blockY = (playerY + 1) / 12;
        if (blockX < 0 || blockY < 0 || blockX >= totalBX || blockY >= totalBY)
            return;
        switch (mapCells[blockX][blockY]) {
            case 2:
                if ((action == 4 || action == 3 || action == 1 || action == 2 || action == 0) && mapStates[blockX][blockY] == 1)
                    movePlayer(-3, 0);
                break;
            case 3:
                if ((action == 4 || action == 3 || action == 1 || action == 2 || action == 0) && mapStates[blockX][blockY] == 1)
                    movePlayer(3, 0);
                break;
            case 6:
                if (action == 1 || action == 2 || action == 0) {
                    if (mapStates[blockX][blockY] == 0) {
                        if (isBlocked(playerX - 3, playerY, 4) && isBlocked(playerX - 3, playerY - 12, 4))
                            movePlayer(-3, 0);
                    } else if (isBlocked(playerX + 3, playerY, 8) && isBlocked(playerX + 3, playerY - 12, 8)) {
                        movePlayer(3, 0);
                    }
                } else if (action == 4 || action == 3) {
                    if (mapStates[blockX][blockY] == 0) {
                        if (isBlocked(playerX - 3, playerY, 4))
                            movePlayer(-3, 0);
                    } else if (isBlocked(playerX + 3, playerY, 8)) {
                        movePlayer(3, 0);
                    }
                }
                break;
            default:
                return;
        }
    }

    private void snapToMarker(int id) {
        int count = 0;
        for (int y = 0; y < totalBY; y++) {
            for (int x = 0; x < totalBX; x++) {
                // Cells are scanned row by row, so "second" means second in that order. The break
                // leaves only the inner loop, but later matches push count past 2, so just one
                // snap happens. With fewer than two markers the player does not move.
                if ((mapCells[x][y] == 10) && (map1[x][y] == id)) {
                    count += 1;
                    // the second marker with this id is the destination
                    if (count == 2) {
                        // Subtracting 14 from the cell centre centres a 28-pixel-wide sprite on
                        // the marker; x 5 gives 60 + 6 - 14 = 52.
                        player.setPosition(x * 12 + 6 - 14, y * 12 - 25);
                        updatePlayerCenter();
                        updateCamera();
                        break;
                    }
                }
            }
        }
    }

    private void updateBullets() {
        int i;
        for (i = shootSprites.length - 1; i >= 0; i--) {
            if (shootSprites[i] != null) {
                int myX = shootSprites[i].getX() + 2;
                int myY = shootSprites[i].getY() + 2;
                // The +2 offsets test the centre of the 4-by-4 bullet.
                if (!checkCollision(myX, myY, 16, false))
                    removeBullet(myX, myY, i);
                else {
                    int block = getCellInfo(myX, myY, 0);
                    int col = getCellInfo(myX, myY, 1);
                    int row = getCellInfo(myX, myY, 2);
                    switch (block) {
                        case 4:
                            replaceTiles(col);
                            replaceTiles2(row);
                            toggleCells(4, row);
                            removeBullet(myX, myY, i);
                            break;
                        case 9:
                            replaceTiles2(row);
                            mapCells[myX / 12][myY / 12] = 0;
                            // coins is a byte, so it wraps to negative after 127.
                            coins++;
                            removeBullet(myX, myY, i);
                            break;
                        case 13:
                            replaceTiles(col);
                            replaceTiles2(row);
                            toggleCells(13, row);
                            removeBullet(myX, myY, i);
                            break;
                        default:
                            break;
                    }
                    // Bullets removed by a cell hit above are not moved.
                    if (shootSprites[i] != null) {
                        if (shootDirections[i] == 1)
                            shootSprites[i].setPosition(shootSprites[i].getX() - 7, shootSprites[i].getY());
                        else
                            shootSprites[i].setPosition(shootSprites[i].getX() + 7, shootSprites[i].getY());
                        // This loop also makes every object sprite except the player visible while
                        // a bullet is alive.
                        for (int j = 0; j < xyz.length; j++) {
                            if (objectSprites[j] == null) continue;
                            if (objectSprites[j] != player)
                                objectSprites[j].setVisible(true);
                            switch (xyz[j][0]) {
                                case 7:
                                    // Type 7 falls through to the hit test only while its state is
                                    // 1 or lower.
                                    if (objectStates[xyz[j][1]] > 1)
                                        break;
                                case 3:
                                case 5:
                                    // The cheap bounding-box test runs before the pixel-level one.
                                    if (shootSprites[i].collidesWith(objectSprites[j], false) && shootSprites[i].collidesWith(objectSprites[j], true)) {
                                        onEnemyHit(j);
                                        lm.remove(shootSprites[i]);
                                        shootSprites[i] = null;
                                    }
                                default:
                                    break;
                            }
                            // Stop once the bullet is gone so later objects are not tested against
                            // an empty slot.
                            if (shootSprites[i] == null) break;
                        }
                    }
                }
            }
        }

        for (i = bonusSprites.length - 1; i >= 0; i--) {
            if (bonusSprites[i] == null) continue;
            // Enemy shots leave when their centre fails the check, hit the player for 100 damage
            // with a 150 ms vibration, or move 7 pixels; directions other than 1 and 2 stay in
            // place.
            if (!checkCollision(bonusSprites[i].getX() + bonusSprites[i].getWidth() / 2, bonusSprites[i].getY() + bonusSprites[i].getHeight() / 2, 16, false)) {
                lm.remove(bonusSprites[i]);
                bonusSprites[i] = null;
            } else if (bonusSprites[i].collidesWith(player, false) && bonusSprites[i].collidesWith(player, true)) {
                // Minus 13 centres the 26-pixel-wide effect on playerX.
                spawnEffect(playerX - 13, player.getY() + 12 - 12);
                lm.remove(bonusSprites[i]);
                bonusSprites[i] = null;
                damage(100);
                bossAttacked = true;
                if (vibrateEnabled)
                    Display.getDisplay(GameMidlet.midlet).vibrate(150);
            } else {
                switch (bonusDirections[i]) {
                    case 1:
                        bonusSprites[i].setPosition(bonusSprites[i].getX() - 7, bonusSprites[i].getY());
                        break;
                    case 2:
                        bonusSprites[i].setPosition(bonusSprites[i].getX() + 7, bonusSprites[i].getY());
                        break;
                }
            }
        }
    }

    private void fireBullet(int shiftY) {
        blockX = playerX / 12;
        blockY = (player.getY() + player.getHeight() / 2) / 12;
        // Standing in a type 13 cell toggles that group instead of firing.
        if (mapCells[blockX][blockY] == 13) {
            replaceTiles(mapStates[blockX][blockY]);
            replaceTiles2(map1[blockX][blockY]);
            toggleCells(13, map1[blockX][blockY]);
            return;
        }
        for (int i = shootSprites.length - 1; i >= 0; i--) {
            if (shootSprites[i] == null) {
                // The cost is charged as soon as a free slot is found, before the wall test, so a
                // shot that meets a wall at once still costs it. With all ten slots busy nothing
                // is fired or charged.
                damage(2);
                int myX, myY;
                myY = player.getY() + shiftY + 2;
                if (facingDirection == 1) {
                    myX = player.getX() - 2;
                    if (!checkCollision(myX, myY, 16, false)) {
                        spawnEffect(myX - 13, myY - 12);
                        return;
                    }
                    shootSprites[i] = new Sprite(images[11], 4, 4);
                    // LayerManager draws index 0 on top, so bullets sit just under it while
                    // effects, inserted at 0, cover everything.
                    lm.insert(shootSprites[i], 1);
                    shootSprites[i].setPosition(player.getX() - 4, player.getY() + shiftY);
                    shootDirections[i] = 1;
                } else {
                    myX = player.getX() + 28 + 2;
                    if (!checkCollision(myX, myY, 16, false)) {
                        spawnEffect(myX - 13, myY - 12);
                        return;
                    }
                    shootSprites[i] = new Sprite(images[11], 4, 4);
                    lm.insert(shootSprites[i], 1);
                    shootSprites[i].setPosition(player.getX() + 28, player.getY() + shiftY);
                    shootDirections[i] = 2;
                }
                break;
            }
        }
    }

    private void removeBullet(int effectX, int effectY, int bulletIndex) {
        spawnEffect(effectX - 13, effectY - 12);
        lm.remove(shootSprites[bulletIndex]);
        shootSprites[bulletIndex] = null;
    }

    /**
     * With all ten slots taken the shot is dropped without notice.
     */
    private void spawnEnemyBullet(int ex, int ey, byte direction, int frame, int width, int height) {
        for (int i = bonusSprites.length - 1; i >= 0; i--) {
            if (bonusSprites[i] == null) {
                bonusSprites[i] = new Sprite(images[frame], width, height);
                bonusSprites[i].setPosition(ex, ey);
                bonusDirections[i] = direction;
                lm.insert(bonusSprites[i], 1);
                return;
            }
        }
    }

    /**
     * Bits 1 and 2 of prot choose a shift by the sprite width, bit 4 one by its height, before the
     * transform is set. Cases 5 and 6 shift down when bit 4 is clear; the others shift up when it
     * is set. setTransform replaces any earlier transform. Unlisted directions leave the sprite
     * untouched.
     */
    private static void applySpriteTransform(Sprite spriteToTrans, int prot, int dir) {
        switch (dir) {
            case 0:
            case 2:
                if ((prot & 1) == 1) {
                    spriteToTrans.setPosition(spriteToTrans.getX() - spriteToTrans.getWidth(), spriteToTrans.getY());
                }
                if ((prot & 4) == 4) {
                    spriteToTrans.setPosition(spriteToTrans.getX(), spriteToTrans.getY() - spriteToTrans.getHeight());
                }
                spriteToTrans.setTransform(Sprite.TRANS_NONE);
                break;
            case 1:
                if ((prot & 2) == 2) {
                    spriteToTrans.setPosition(spriteToTrans.getX() + spriteToTrans.getWidth(), spriteToTrans.getY());
                }
                if ((prot & 4) == 4) {
                    spriteToTrans.setPosition(spriteToTrans.getX(), spriteToTrans.getY() - spriteToTrans.getHeight());
                }
                spriteToTrans.setTransform(Sprite.TRANS_MIRROR);
                break;
            case 5:
                if ((prot & 2) == 2) {
                    spriteToTrans.setPosition(spriteToTrans.getX() + spriteToTrans.getWidth(), spriteToTrans.getY());
                }
                if ((prot & 4) == 0) {
                    spriteToTrans.setPosition(spriteToTrans.getX(), spriteToTrans.getY() + spriteToTrans.getHeight());
                }
                spriteToTrans.setTransform(Sprite.TRANS_ROT180);
                break;
            case 6:
                if ((prot & 1) == 1) {
                    spriteToTrans.setPosition(spriteToTrans.getX() - spriteToTrans.getWidth(), spriteToTrans.getY());
                }
                if ((prot & 4) == 0) {
                    spriteToTrans.setPosition(spriteToTrans.getX(), spriteToTrans.getY() + spriteToTrans.getHeight());
                }
                spriteToTrans.setTransform(Sprite.TRANS_MIRROR_ROT180);
                break;
            default:
                return;
        }
    }

    private void spawnEffect(int x, int y) {
        Sprite sprite = new Sprite(images[1], 26, 25);
        sprite.setPosition(x, y);
        sprites.addElement(sprite);
        lm.insert(sprite, 0);
    }

    private void updateEffects() {
        if (sprites.size() == 0)
            return;
        Sprite sp = null;
        // Walking backwards keeps removeElementAt from skipping an effect; each effect rises 2
        // pixels per tick.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            sp = (Sprite) sprites.elementAt(i);
            sp.setPosition(sp.getX(), sp.getY() - 2);
            sp.nextFrame();
            // the effect is finished once its animation wraps around
            if (sp.getFrame() == 0) {
                sprites.removeElementAt(i);
                lm.remove(sp);
            }
        }
    }

    private void replaceTiles(int id) {
        for (int x = 0; x < totalBX; x++) {
            for (int y = 0; y < totalBY; y++) {
                if ((mapCells[x][y] == 4) && (mapStates[x][y] == id)) {
                    // Each tile is swapped with the one at the same index in the paired array, so
                    // tile 5 becomes 7 and 7 becomes 5. Every matching cell must hold a tile from
                    // one of the two arrays, or the else branch indexes with -1 and the access
                    // throws.
                    if (findTileIndex(getTile(tiledLayer, x, y), pistolSidesCell) != -1)
                        setTile(tiledLayer, x, y, pistolDisappearFrames[findTileIndex(getTile(tiledLayer, x, y), pistolSidesCell)]);
                    else
                        setTile(tiledLayer, x, y, pistolSidesCell[findTileIndex(getTile(tiledLayer, x, y), pistolDisappearFrames)]);
                }
                if ((mapCells[x][y] == 13) && (mapStates[x][y] == id)) {
                    // Cannon cells flip the same way between head and body tiles, for example 69
                    // to 67 and back.
                    if (findTileIndex(getTile(tiledLayer, x, y), cannonHeadFrames) != -1)
                        setTile(tiledLayer, x, y, cannonBodyFrames[findTileIndex(getTile(tiledLayer, x, y), cannonHeadFrames)]);
                    else
                        setTile(tiledLayer, x, y, cannonHeadFrames[findTileIndex(getTile(tiledLayer, x, y), cannonBodyFrames)]);
                }
            }
        }
    }

    private static void setTile(TiledLayer tl, int c, int d, int e) {
        tl.setCell(c, d, e);
    }

    private static int getTile(TiledLayer tl, int c, int d) {
        return tl.getCell(c, d);
    }
}
