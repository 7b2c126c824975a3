import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainScreen extends GameCanvas implements Runnable
{
    public static Image logoImage;
    public Sprite player = null;
    public Sprite arrowSprite = null;
    public int animTimer;
    public short facing; /** player facing direction : 0-none, 1-left, 2-right */
    public short action;
    public short direction2;
    public short lives2;
    public short jumpStep;
    public short cursorIndex;
    public boolean bonusReached = false;
    public int[] idleFrames = {0, 1};
    public int[] enemyFrames = {7, 2, 3, 4, 5, 6};
    public int[] bonusFrames = {13, 8, 9, 10, 11, 12};
    public int[] jumpFrames = {20};
    public int[] attackFrames = {22, 23, 24, 23};
    public int[] hitSfx = {8};
    public int[] deathFrames = {27};
    public int[] deadFrames = {26};
    public int[] walkFrames2 = {17, 18, 19, 18};
    public int[] climbFrames = {14, 15};
    public int[] dialogIds = {25};
    public int[] deadFrames2 = {21};
    public int[] hitFrame = {16};
    public long blinkTime;
    public boolean blinking;
    /**
     * Negative steps rise and positive steps fall, 18 in all; each side sums to 38
     * (6+6+5+5+4+4+3+3+2), so an unblocked jump lands at the height it started. A jump ends when
     * jumpStep reaches jumpOffsets.length.
     */
    public int[] jumpOffsets = {-6, -6, -5, -5, -4, -4, -3, -3, -2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
    public short[][] tileRules;
    public Sprite[] effectSprites = new Sprite[4];
    public byte direction;
    public boolean fireReleased = false;
    public int[] fallSpeeds = {4, 4, 3, 2, 1};
    public int chargeBar = 0;
    public int ammo;
    public int bonusTimer;
    public boolean attacking = false;
    public int cameraX;
    public int cameraY;
    public int viewHeight = 176; /** canvas screen height */
    public int cameraMarginX;
    public int cameraMinX;
    public int cameraMarginTop;
    public int cameraMarginBottom;
    public long lastJumpTime;
    public static int screenState; /** current screen to display */
    public int cellX; /** last cell looked up */
    public int cellY;
    public int playerX; /** player position in pixels for local checks */
    public int playerY;
    public int deathTimer;
    public long clock;
    public int frameCounter = 0;
    public static boolean soundEnabled = true;
    public int mapWidth;
    public int mapHeight;
    public LayerManager layers;
    public short[][] cellIds;
    public short[][] tileTypes;
    public short[][] cellStates;
    public short[][] collisionMap;
    public TiledLayer mapLayer;
    public Sprite[] enemySprites;
    public int helpHeight = 0;
    public int[] animTileIndices;
    public int[] animFrameIndices;

    //========================================================    PLAYER UPDATES

    private void update(boolean isLeft, boolean isRight, boolean isUp, boolean isDown, boolean isFire) {
        if (chargeBar > 0) {
            chargeBar--;
        }
        // an attack animation returns to the action it interrupted
        if (action == 10 || action == 11 || action == 12) {
            setAnimation(lives2);
            lives2 = 0;
        }
        updatePlayerCenter();
        updateEffects();
        updateAttack();
        updateBullets();
        updateDeath();
        checkTriggers();
        updateProjectiles();
        updateDrop();
        checkCellTrigger(false);
        checkCurrentCell();
        // Screen 12 means the level was left. Return before enemies and movement touch the
        // unloaded map.
        if (screenState == 12) {
            unloadLevel();
            clearSprites();
            saveSettings();
            return;
        }
        updateEnemies();

        // Vertical input runs before horizontal in the same tick, so a jump started here (action
        // 5) is already stepped sideways below.
        if (isDown && !isUp) {
            updateGround(isFire);
        } else if (isUp && !isDown) {
            updateVertical(isLeft, isRight, isFire);
        }
        if (isLeft && !isRight) {
            updateMoveLeft(isUp, isFire);
        } else if (isRight && !isLeft) {
            updateMoveRight(isUp, isFire);
        }
        // No direction, or up and down together, counts as standing. Left and right together
        // cancel to the matching standing animation.
        if ((!isLeft && !isRight && !isDown && !isUp) || (isDown && isUp)) {
            updateStanding(isFire);
        }
        if (isLeft && isRight) { //update in place
            if (action == 1 || action == 2) {
                setAnimation(0);
            } else if (action == 4) {
                setAnimation(3);
            }
            updateStanding(isFire);
        }

        // step the animated map tiles
        for (int i = animTileIndices.length - 1; i >= 0; i--) {
            mapLayer.setAnimatedTile(animTileIndices[i], tileRules[i][animFrameIndices[i]]);
            animFrameIndices[i]++;
            if (animFrameIndices[i] == tileRules[i].length) {
                animFrameIndices[i] = 0;
            }
        }

        updateScene();
        updateCamera();
        // only sprites inside the 132x176 view are shown
        for (int i = 0; i < enemySprites.length; i++) {
            if (enemySprites[i] != player && enemySprites[i] != null) {
                // Culling uses a fixed 132x176 view. A sprite touching the view edge stays
                // visible.
                if (enemySprites[i].getX() > cameraX + 132 || enemySprites[i].getY() > cameraY + 176 || enemySprites[i].getX() + enemySprites[i].getWidth() < cameraX || enemySprites[i].getY() + enemySprites[i].getHeight() < cameraY) {
                    enemySprites[i].setVisible(false);
                } else {
                    enemySprites[i].setVisible(true);
                }
            }
        }

        // bonusTimer runs 0 to 3 and then parks at -1. Starting from 0, ammo drops by 2 on four
        // ticks, 8 in all.
        if (bonusTimer >= 0) {
            ammo -= 2;
            bonusTimer++;
            if (bonusTimer == 4) {
                bonusTimer = -1;
            }
        }

        // the player blinks until blinkTime is passed
        if (blinking) {
            // Visibility flips every tick until clock passes blinkTime. The player is then left
            // visible.
            if (blinkTime < clock) {
                blinking = false;
                player.setVisible(true);
            } else {
                player.setVisible(!player.isVisible());
            }
        }
    }

    /**
     * The arrow frame advances every second tick and the player is removed at tick 2. When the
     * frame wraps back to 0, it steps back to hold the last frame and moves to action 14. Action
     * 14 switches to screen 10 after 16 ticks.
     */
    private void updateDeath() {
        switch (action) {
            case 13:
                if (animTimer > 0) {
                    if (animTimer % 2 == 0) {
                        arrowSprite.nextFrame();
                    }
                    if (animTimer == 2) {
                        layers.remove(player);
                    }
                    if (arrowSprite.getFrame() == 0 && animTimer > 1) {
                        arrowSprite.prevFrame();
                        setScreen(6);
                        action = 14;
                        deathTimer = 0;
                    }
                }
                animTimer++;
                // +27 and +22 undo the -27 and -22 offsets used when the arrow was placed, so this
                // tests the cell at the player point (1 px lower).
                if (isBlocked(arrowSprite.getX() + 27, arrowSprite.getY() + 22, 1)) {
                    moveWalker();
                    return;
                }
                break;
            case 14:
                if (isBlocked(arrowSprite.getX() + 27, arrowSprite.getY() + 22, 1)) {
                    moveWalker();
                }
                deathTimer++;
                if (deathTimer == 16) {
                    setScreen(10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With attacking set, action 9 advances its frames and sinks 2 px per tick where downward
     * passage is allowed. Once attacking clears, the player returns to idle, facing right if
     * facing was 0. From the ground and walk actions, attacking switches to 9 with a 5 px rise.
     * Any other action clears the flag, except 12, which keeps it.
     */
    private void updateAttack() {
        if (action == 9) {
            if (attacking) {
                player.nextFrame();
                if (checkCollision(playerX, playerY + 2, 1, true)) {
                    movePlayer(0, 2);
                }
            } else {
                setAnimation(0);
                if (facing == 0) {
                    facing = 2;
                }
            }
        } else if (attacking) {
            switch (action) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 8:
                    setAnimation(9);
                    if (checkCollision(playerX, player.getY() + 5 - 5, 2, true)) {
                        movePlayer(0, -5);
                    }
                    break;
                case 12:
                    return;
                default:
                    attacking = false;
                    break;
            }
        }
    }

    /**
     * Keeps the sprite and playerX/playerY moving together. Callers test collisions against
     * playerX/playerY.
     */
    private void movePlayer(int x, int y) {
        player.setPosition(player.getX() + x, player.getY() + y);
        playerX += x;
        playerY += y;
    }

    private void updateMoveRight(boolean isUp, boolean isFire) {
        if (facing == 1) {
            facing = 2;
            applySpriteTransform(player, 1, 2);
            // Turning in mid-jump drops to the 4 px step and lands into walking.
            if (action == 5) {
                direction2 = 1;
            }
        }
        if (action == 0) {
            // Walking refreshes lastJumpTime on every step. Walking again within 350 ms of
            // stopping starts action 2, which moves 6 px instead of 4.
            if (lastJumpTime + 350L > clock) {
                setAnimation(2);
            } else {
                setAnimation(1);
            }
        }

        switch (action) {
            case 1:
                // Both the foot point and the point 12 px above must allow passage before the 4 px
                // step.
                if (isBlocked(playerX + 4, playerY, 8) && isBlocked(playerX + 4, playerY - 12, 8)) {
                    movePlayer(4, 0);
                    player.nextFrame();
                    lastJumpTime = clock;
                    damage(1);
                } else {
                    setAnimation(0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 2:
                if (isBlocked(playerX + 6, playerY, 8) && isBlocked(playerX + 6, playerY - 12, 8)) {
                    movePlayer(6, 0);
                    player.nextFrame();
                    damage(1);
                } else {
                    setAnimation(0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 3:
                setAnimation(4);
                break;
            case 4:
                // Crouch-walk checks only the foot point. It moves 2 px, and firing uses animation
                // 11 and fireBullet(15).
                if (!isBlocked(playerX + 2, playerY, 8)) {
                    //cannot move since ledge
                    setAnimation(3);
                } else {
                    movePlayer(2, 0);
                    player.nextFrame();
                    damage(1);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(11);
                    fireBullet(15);
                }
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(direction2);
                    return;
                }
                damage(1);
                // Falling steps go through moveWithSteps and rising steps through tryMove.
                // direction2 2 jumps 6 px sideways per step, otherwise 4.
                if (jumpOffsets[jumpStep] > 0) {
                    if (direction2 == 2) {
                        moveWithSteps(6, jumpOffsets[jumpStep], 8);
                    } else {
                        moveWithSteps(4, jumpOffsets[jumpStep], 8);
                    }
                } else {
                    if (direction2 == 2) {
                        tryMove(6, jumpOffsets[jumpStep], 8);
                    } else {
                        tryMove(4, jumpOffsets[jumpStep], 8);
                    }
                }
                jumpStep++;
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                if (isBlocked(playerX + 2, playerY, 9) && isBlocked(playerX + 2, playerY - 12, 9)) {
                    movePlayer(2, 0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(direction2);
                break;
            case 8:
                if (isBlocked(playerX + 4, playerY, 8) && isBlocked(playerX + 4, playerY - 12, 8) && !isUp) {
                    setAnimation(1);
                    facing = 2;
                    damage(1);
                }
                break;
            case 9: //swim
                // Action 9 also needs the cell at the sprite top (getY() + 5) to allow passage.
                // Each 5 px step passes 3 to damage.
                if (isBlocked(playerX + 5, playerY, 8) && isBlocked(playerX + 5, playerY - 12, 8) && isBlocked(playerX + 5, player.getY() + 5, 8)) {
                    movePlayer(5, 0);
                    damage(3);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    private void updateMoveLeft(boolean isUp, boolean isFire) {
        if (facing == 2) {
            applySpriteTransform(player, 2, 1);
            facing = 1;
            if (action == 5) {
                direction2 = 1;
            }
        }
        if (action == 0) {
            if (lastJumpTime + 350L > clock) {
                setAnimation(2);
            } else {
                setAnimation(1);
            }
        }

        switch (action) {
            case 1:
                if (isBlocked(playerX - 4, playerY, 4) && isBlocked(playerX - 4, playerY - 12, 4)) {
                    movePlayer(-4, 0);
                    damage(1);
                    lastJumpTime = clock;
                    player.nextFrame();
                } else {
                    setAnimation(0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 2:
                if (isBlocked(playerX - 6, playerY, 4) && isBlocked(playerX - 6, playerY - 12, 4)) {
                    movePlayer(-6, 0);
                    damage(1);
                    player.nextFrame();
                } else {
                    setAnimation(0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 3:
                setAnimation(4);
                break;
            case 4:
                if (!isBlocked(playerX - 2, playerY, 4)) {
                    //cannot move since ledge
                    setAnimation(3);
                } else {
                    movePlayer(-2, 0);
                    damage(1);
                    player.nextFrame();
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(11);
                    fireBullet(15);
                }
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(direction2);
                    return;
                }
                damage(1);
                if (jumpOffsets[jumpStep] > 0) {
                    if (direction2 == 2) {
                        moveWithSteps(-6, jumpOffsets[jumpStep], 4);
                    } else {
                        moveWithSteps(-4, jumpOffsets[jumpStep], 4);
                    }
                } else {
                    if (direction2 == 2) {
                        tryMove(-6, jumpOffsets[jumpStep], 4);
                    } else {
                        tryMove(-4, jumpOffsets[jumpStep], 4);
                    }
                }
                jumpStep++;
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                if (isBlocked(playerX - 2, playerY, 5) && isBlocked(playerX - 2, playerY - 12, 5)) {
                    movePlayer(-2, 0);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(direction2);
                break;
            case 8:
                if (isBlocked(playerX - 4, playerY, 4) && isBlocked(playerX - 4, playerY - 12, 4) && !isUp) {
                    setAnimation(1);
                    // Switching from action 8 to walking left turns the mirror on (transform 2),
                    // so the sprite shifts 28 px right to stay in place.
                    player.setPosition(player.getX() + 28, player.getY());
                    player.setTransform(2);
                    facing = 1;
                    damage(1);
                }
                break;
            case 9: //swim
                if (isBlocked(playerX - 5, playerY, 4) && isBlocked(playerX - 5, playerY - 12, 4) && isBlocked(playerX - 5, player.getY() + 5, 4)) {
                    movePlayer(-5, 0);
                    damage(3);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    private void updateVertical(boolean isLeft, boolean isRight, boolean isFire) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                // Tests the cell 2 px above the sprite top. With no sideways input it switches to
                // action 8, otherwise a jump starts.
                if (checkCollision(playerX, player.getY() + 25 - 24 - 3, 32, false) && !isLeft && !isRight) {
                    setAnimation(8);
                } else {
                    // A jump from idle records 1, so it lands into walking. From walk or run it
                    // lands into the same action.
                    direction2 = action == 0 ? 1 : action;
                    setAnimation(5);
                    jumpStep = 0;
                }
                break;
            case 3:
            case 4:
                if (isBlocked(playerX, playerY - 12, 2)) {
                    setAnimation(direction2);
                }
                break;
            case 5:
                if (!isLeft) {
                    if (isRight) {
                        return;
                    }
                    if (checkCollision(playerX, player.getY() + 25 - 24, 32, false)) {
                        setAnimation(8);
                        return;
                    }
                    damage(1);
                    if (jumpStep == jumpOffsets.length) {
                        setAnimation(direction2);
                        return;
                    }
                    if (jumpOffsets[jumpStep] > 0) {
                        moveWithSteps(0, jumpOffsets[jumpStep], 0);
                    } else {
                        tryMove(0, jumpOffsets[jumpStep], 0);
                    }
                    jumpStep++;
                    if (isFire) {
                        lives2 = action;
                        setAnimation(10);
                        fireBullet(13);
                    }
                }
                break;
            case 6:
                if (checkCollision(playerX, player.getY() + 25 - 24, 32, false)) {
                    setAnimation(8);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(0);
                break;
            case 8:
                if (checkCollision(playerX, player.getY() + 25 - 24 - 3, 32, false)) {
                    movePlayer(0, -3);
                    player.nextFrame();
                }
                break;
            case 9:
                if (isBlocked(playerX, player.getY() + 5 - 5, 2)) {
                    movePlayer(0, -5);
                    damage(3);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    private void updateGround(boolean isFire) {
        switch (action) {
            case 0:
                // getY() + 25 is the row just below the 25 px tall sprite.
                if (checkCollision(playerX, player.getY() + 25, 32, false)) {
                    setAnimation(8);
                } else if (getTile(playerX, playerY + 1, 0) == 10 && !fireReleased) {
                    // Relies on the getTile call just above having set cellX and cellY. Off the
                    // map getTile returns 0, not 10, so this index is never reached with an
                    // out-of-range cell.
                    snapToMarker(cellStates[cellX][cellY]);
                    fireReleased = true;
                } else if (!fireReleased) {
                    direction2 = action;
                    setAnimation(3);
                }
                break;
            case 1:
            case 2:
                if (checkCollision(playerX, player.getY() + 25, 32, false)) {
                    setAnimation(8);
                    break;
                }
                direction2 = action;
                setAnimation(4);
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(direction2);
                } else {
                    if (jumpOffsets[jumpStep] > 0) {
                        moveWithSteps(0, jumpOffsets[jumpStep], 0);
                    } else {
                        tryMove(0, jumpOffsets[jumpStep], 0);
                    }
                    jumpStep++;
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 8:
                // In action 8 the player descends 3 px per tick while the cell below carries bit
                // 32.
                if (checkCollision(playerX, playerY + 3, 32, false)) {
                    movePlayer(0, 3);
                    player.nextFrame();
                }
                break;
            case 9: //swim
                if (isBlocked(playerX, playerY + 5, 1)) {
                    movePlayer(0, 5);
                }
                if (isFire) {
                    lives2 = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    private void updateStanding(boolean isFire) {
        switch (action) {
            case 0:
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 1:
            case 2:
                setAnimation(0);
                break;
            case 3:
                if (isFire) {
                    lives2 = action;
                    setAnimation(11);
                    fireBullet(15);
                }
                break;
            case 4:
                setAnimation(3);
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(direction2);
                    return;
                }
                if (jumpOffsets[jumpStep] > 0) {
                    moveWithSteps(0, jumpOffsets[jumpStep], 0);
                } else {
                    tryMove(0, jumpOffsets[jumpStep], 0);
                }
                jumpStep++;
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                if (isFire) {
                    lives2 = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(0);
                break;
            case 9:
                damage(1);
                if (isFire) {
                    lives2 = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The animation id becomes the new action, so action codes and animation ids are the same
     * numbers. Setting one restarts the sequence at frame 0.
     */
    private void setAnimation(int mankind) {
        switch (mankind) {
            case 0:
                player.setFrameSequence(idleFrames);
                break;
            case 1:
                player.setFrameSequence(enemyFrames);
                break;
            case 2:
                player.setFrameSequence(bonusFrames);
                break;
            case 3:
                player.setFrameSequence(jumpFrames);
                break;
            case 4:
                player.setFrameSequence(attackFrames);
                break;
            case 5:
                player.setFrameSequence(hitSfx);
                break;
            case 6:
                player.setFrameSequence(deathFrames);
                break;
            case 7:
                player.setFrameSequence(deadFrames);
                break;
            case 8:
                {
                    if (facing == 1) {
                        // A mirrored sprite is drawn 28 px to the right, so dropping the Sprite
                        // mirror transform (2 to 0) needs a 28 px shift left. The facing-left
                        // branch of updateMoveLeft does the reverse.
                        player.setPosition(player.getX() - 28, player.getY());
                        player.setTransform(0);
                    }
                    facing = 0;
                    // snap the sprite onto the grid cell of the player
                    int tileCol = playerX / 12;
                    int tileRow = playerY / 12;
                    // Puts the sprite point 14 px in and 25 px down at the middle and bottom of
                    // the player's cell. Example: playerX 30, playerY 50 gives cell (2, 4) and
                    // position (16, 35).
                    player.setPosition(tileCol * 12 + 6 - 14, tileRow * 12 + 12 - 25);
                    updatePlayerCenter();
                    player.setFrameSequence(walkFrames2);
                    break;
                }
            case 9:
                if (facing == 0) {
                    facing = 2;
                }
                player.setFrameSequence(climbFrames);
                break;
            case 10:
                player.setFrameSequence(dialogIds);
                break;
            case 11:
                player.setFrameSequence(deadFrames2);
                break;
            case 12:
                player.setFrameSequence(hitFrame);
                break;
            case 13:
                // Starts the death sequence only once. While action is 13 or 14 it returns, so
                // action and frame stay as they are.
                if (action != 13 && action != 14) {
                    animTimer = 0;
                    arrowSprite.setFrame(0);
                    arrowSprite.setPosition(playerX - 27, playerY - 22 + 1);
                    layers.insert(arrowSprite, 1);
                    break;
                }
                return;
            default:
                break;
        }
        action = (short) mankind;
        player.setFrame(0);
    }

    /**
     * Out-of-map cells and unknown types read as 0. Like checkCollision, it leaves cellX and cellY
     * at the last cell looked up.
     */
    private int getTile(int x, int y, int type) {
        cellX = x / 12;
        cellY = y / 12;
        if (cellX >= 0 && cellY >= 0 && cellX < tileTypes.length && cellY < tileTypes[0].length) {
            switch (type) {
                case 0: //cell attribute
                    return tileTypes[cellX][cellY];
                case 1: //cell state
                    return cellStates[cellX][cellY];
                case 2: //cell id
                    return cellIds[cellX][cellY];
                default:
                    return 0;
            }
        }
        return 0;
    }

    private boolean isBlocked(int x, int y, int flag) {
        return checkCollision(x, y, flag, true);
    }

    /**
     * Returns true only when the cell carries every bit of flag. Movers step only on true, so the
     * bits grant passage: 8 moving right, 4 left, 2 up, 1 down, 32 for the action 8 checks. 9 is
     * 8|1 and 5 is 4|1. Flag 0 is true for any in-map cell. Outside the map the result is false.
     */
    private boolean checkCollision(int x, int y, int flag, boolean checkIce) {
        // cellX and cellY are overwritten even when out of range, so callers reading them get the
        // last cell tested. Division truncates toward zero, so x = -5 gives cellX 0 and counts as
        // in the map.
        cellX = x / 12;
        cellY = y / 12;
        if (cellX >= 0 && cellY >= 0 && cellX < collisionMap.length && cellY < collisionMap[0].length) {
            if ((collisionMap[cellX][cellY] & flag) == flag) {
                return true;
            }
            // A type 8 cell also passes while any effect sprite shows the frame stored as its
            // state. Otherwise, with soundEnabled, it switches to screen 13 and stores that state
            // in direction.
            if (checkIce && tileTypes[cellX][cellY] == 8) {
                for (int j = effectSprites.length - 1; j >= 0; j--) {
                    if (effectSprites[j] != null && effectSprites[j].getFrame() == cellStates[cellX][cellY]) {
                        return true;
                    }
                }
                if (soundEnabled) {
                    setScreen(13);
                    direction = (byte) cellStates[cellX][cellY];
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Each axis is tracked only while its coordinate is non-negative. If the map is shorter or
     * narrower than the view, the final clamp makes it negative and later frames skip that axis.
     */
    private void updateCamera() {
        //camera moves with Y
        if (cameraY >= 0) {
            // Keeps the sprite between cameraMarginTop and cameraMarginBottom of the view, then
            // clamps to 0..mapHeight*12 - viewHeight.
            if (player.getY() - cameraMarginTop < cameraY) {
                cameraY = player.getY() - cameraMarginTop;
            }
            if (player.getY() + 25 > cameraY + viewHeight - cameraMarginBottom) {
                cameraY = player.getY() + 25 + cameraMarginBottom - viewHeight;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY + viewHeight > mapHeight * 12) {
                cameraY = mapHeight * 12 - viewHeight;
            }
        }
        //camera moves with X
        if (cameraX >= 0) {
            // Facing left, the view eases 5 px per tick until the sprite's right edge sits
            // cameraMinX from the right side, and never passes the cameraMarginX limit on the
            // left. Facing right is the mirror of this. Facing 0 leaves cameraX unchanged.
            if (facing == 1) {
                if (player.getX() + 28 < cameraX - 5 + 132 - cameraMinX) {
                    cameraX -= 5;
                } else {
                    cameraX = player.getX() + 28 + cameraMinX - 132;
                }
                if (player.getX() - cameraMarginX < cameraX) {
                    cameraX = player.getX() - cameraMarginX;
                }
            } else if (facing == 2) {
                if (player.getX() > cameraX + 5 + cameraMarginX) {
                    cameraX += 5;
                } else {
                    cameraX = player.getX() - cameraMarginX;
                }
                if (player.getX() + 28 > cameraX + 132 - cameraMinX) {
                    cameraX = player.getX() + 28 + cameraMinX - 132;
                }
            }
            if (cameraX < 0) {
                cameraX = 0;
            }
            // The horizontal view width is fixed at 132 px, unlike the vertical viewHeight.
            if (cameraX + 132 > mapWidth * 12) {
                cameraX = mapWidth * 12 - 132;
            }
        }
    }
}
