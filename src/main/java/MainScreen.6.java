import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Game canvas that drives projectiles, the dropped item, target hits, screen changes and key
 * input.
 */
public final class MainScreen extends GameCanvas implements Runnable {
    
    public static Image logoImage;
    public Sprite player = null;
    public Sprite arrowSprite = null;
    public int animTimer;
    public short facing;
    public short action;
    public short gridWidth;
    public short direction2;
    public boolean bonusReached = false;
    public int[] hitSfx = {8};
    public int[] deathFrames = {27};
    public int[] deadFrames = {26};
    public int[] walkFrames2 = {17, 18, 19, 18};
    public boolean dialogOpen;
    public boolean fadeActive;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    /**
     * Slide state per projectile slot. The sign is the direction (-1 left, +1 right), the size
     * indexes fallSpeeds, and 0 means the projectile has stopped sliding.
     */
    public byte[] dropDirections = new byte[5];
    public Sprite[] keySprites = new Sprite[5];
    public Sprite dropSprite;
    public byte dropMotion;
    /**
     * Per-tick slide distances, indexed by the size of a slide state. A slide starts at index 1,
     * so index 0 is never read, and a slide covers 4+3+2+1 = 10 pixels over four ticks before it
     * stops.
     */
    public int[] fallSpeeds = {4, 4, 3, 2, 1};
    public byte ammoA;
    public byte ammoB;
    public byte fallTimer;
    public long startTime;
    public byte menuLevel;
    public String[] dialogLines;
    public int[][] dialogLineLayout;
    public byte auxState;
    public static final Font smallFont;
    public static int screenState;
    public int cellY;
    public int playerX;
    public int playerY;
    public int deathTimer;
    public boolean inputEnabled = true;
    public String[] highNames;
    public static boolean vibrateEnabled = true;
    public String playerName;
    public static Image[] frameImages = new Image[24];
    public LayerManager layers;
    public int[][] itemTable;
    public Sprite[] enemySprites;
    public short[] coinFrameA;
    public short[] enemyFrameA;
    public short[] doorFrameA;
    public Player fireSound;
    public Player bgmPlayer2;

    /**
     * Mirrors spawnProjectile for the single drop sprite using frame 1, but has no free-slot or
     * action check.
     */
    private void spawnDropSprite() {
        this.dropSprite = new Sprite(frameImages[10], 12, 9);
        this.dropSprite.setFrame(1);
        if (this.facing == 1) {
            // The sprite is 12 by 9 and player.getX() + 14 is the reference centre, so x - 6
            // centres the sprite there. For facing 1, if the probe 16 pixels left returns true,
            // the sprite's right edge goes 10 pixels left of the centre; otherwise the sprite sits
            // on the centre.
            if (this.isBlocked(this.player.getX() + 14 - 10 - 6, this.playerY - 9 + 1, 4)) {
                // Setting y = playerY - 8 puts the sprite's last pixel row on playerY.
                this.dropSprite.setPosition(this.player.getX() + 14 - 10 - 12, this.playerY - 9 + 1);
            }
            else {
                this.dropSprite.setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
            }
            this.dropMotion = -1;
        }
        else {
            if (this.isBlocked(this.player.getX() + 14 + 10 + 6, this.playerY - 9 + 1, 8)) {
                this.dropSprite.setPosition(this.player.getX() + 14 + 10, this.playerY - 9 + 1);
            }
            else {
                this.dropSprite.setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
            }
            this.dropMotion = 1;
        }
        // LayerManager draws index 0 on top, so index 1 places the drop just under the top layer.
        this.layers.insert(this.dropSprite, 1);
        --this.ammoB;
        if (this.ammoB == 0) {
            // When one ammo type runs out, menuLevel switches to the other type's value, or to -1
            // when both are empty.
            this.menuLevel = this.ammoA > 0 ? (byte)3 : -1;
            this.positionSlots();
        }
    }

    private void spawnProjectile() {
        if (action != 0 && action != 3) {
            return;
        }
        // Takes the highest free slot. If all five slots are in use, nothing spawns and ammoA is
        // not spent.
        for (int i = this.keySprites.length - 1; i >= 0; --i) {
            if (this.keySprites[i] == null) {
                this.keySprites[i] = new Sprite(frameImages[10], 12, 9);
                this.keySprites[i].setFrame(0);
                if (this.facing == 1) {
                    if (this.isBlocked(this.player.getX() + 14 - 10 - 6, this.playerY - 9 + 1, 4)) {
                        this.keySprites[i].setPosition(this.player.getX() + 14 - 10 - 12, this.playerY - 9 + 1);
                    }
                    else {
                        this.keySprites[i].setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
                    }
                    this.dropDirections[i] = -1;
                }
                else {
                    if (this.isBlocked(this.player.getX() + 14 + 10 + 6, this.playerY - 9 + 1, 8)) {
                        this.keySprites[i].setPosition(this.player.getX() + 14 + 10, this.playerY - 9 + 1);
                    }
                    else {
                        this.keySprites[i].setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
                    }
                    this.dropDirections[i] = 1;
                }
                this.layers.insert(this.keySprites[i], 1);
                --this.ammoA;
                if (this.ammoA == 0) {
                    this.menuLevel = this.ammoB > 0 ? (byte)2 : -1;
                    this.positionSlots();
                }
                return;
            }
        }
    }

    private void updateProjectiles() {
        for (int i = this.keySprites.length - 1; i >= 0; --i) {
            if (this.keySprites[i] != null) {
                if (this.dropDirections[i] < 0) {
                    // The sprite moves only while isBlocked returns true for the probe point just
                    // past its leading edge; a false result stops the slide at once.
                    if (this.isBlocked(this.keySprites[i].getX() - 6 - this.fallSpeeds[-this.dropDirections[i]], this.keySprites[i].getY() + 9 - 1, 4)) {
                        this.keySprites[i].setPosition(this.keySprites[i].getX() - this.fallSpeeds[-this.dropDirections[i]], this.keySprites[i].getY());
                        --this.dropDirections[i];
                        // Reaching the array length ends the slide, which also keeps the next
                        // index inside fallSpeeds.
                        if (-this.dropDirections[i] == this.fallSpeeds.length) {
                            this.dropDirections[i] = 0;
                        }
                    }
                    else {
                        this.dropDirections[i] = 0;
                    }
                }
                else if (this.dropDirections[i] > 0) {
                    if (this.isBlocked(this.keySprites[i].getX() + 6 + this.fallSpeeds[this.dropDirections[i]], this.keySprites[i].getY() + 9 - 1, 8)) {
                        this.keySprites[i].setPosition(this.keySprites[i].getX() + this.fallSpeeds[this.dropDirections[i]], this.keySprites[i].getY());
                        ++this.dropDirections[i];
                        if (this.dropDirections[i] == this.fallSpeeds.length) {
                            this.dropDirections[i] = 0;
                        }
                    }
                    else {
                        this.dropDirections[i] = 0;
                    }
                }
                // Falls 8 pixels per tick. Once the probe below returns false, the bottom edge (y
                // + 9) snaps onto a 12-pixel row: y = 20 gives (20 + 9) / 12 = 2, then y = 2 * 12
                // - 9 = 15.
                if (this.isBlocked(this.keySprites[i].getX() + 6, this.keySprites[i].getY() + 9, 1)) {
                    this.keySprites[i].setPosition(this.keySprites[i].getX(), this.keySprites[i].getY() + 8);
                    if (!this.isBlocked(this.keySprites[i].getX() + 6, this.keySprites[i].getY() + 9, 1)) {
                        // This overwrites the shared cellY field as a side effect.
                        this.cellY = (this.keySprites[i].getY() + 9) / 12;
                        this.keySprites[i].setPosition(this.keySprites[i].getX(), this.cellY * 12 - 9);
                    }
                }
                for (int j = this.enemySprites.length - 1; j >= 0; --j) {
                    if (this.enemySprites[j] != null) {
                        switch (this.itemTable[j][0]) {
                            case 8: {
                                // this target is only hit by a projectile that has stopped sliding
                                if (this.dropDirections[i] != 0) {
                                    break;
                                }
                            }
                            case 3:
                            case 5:
                            case 7: {
                                // The cheap bounding-box test runs first, so the pixel-level test
                                // runs only on overlap.
                                if (this.enemySprites[j].collidesWith(this.keySprites[i], false) && this.enemySprites[j].collidesWith(this.keySprites[i], true)) {
                                    this.onEnemyHit(j);
                                    this.spawnEffect(this.keySprites[i].getX() + 6 - 13, this.keySprites[i].getY() + 4 - 12);
                                    this.layers.remove(this.keySprites[i]);
                                    this.keySprites[i] = null;
                                    break;
                                }

                                break;
                            }
                        }
                        // A projectile is removed after its first hit, so it strikes at most one
                        // target per tick. The loop must stop before touching the now-null slot.
                        if (this.keySprites[i] == null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same slide and fall rules as updateProjectiles, but with no collision checks. Does
     * nothing when no drop exists.
     */
    private void updateDrop() {
        if (this.dropSprite == null) {
            return;
        }
        if (this.dropMotion < 0) {
            if (this.isBlocked(this.dropSprite.getX() - 6 - this.fallSpeeds[-this.dropMotion], this.dropSprite.getY() + 9 - 1, 4)) {
                this.dropSprite.setPosition(this.dropSprite.getX() - this.fallSpeeds[-this.dropMotion], this.dropSprite.getY());
                --this.dropMotion;
                if (-this.dropMotion == this.fallSpeeds.length) {
                    this.dropMotion = 0;
                }
            }
            else {
                this.dropMotion = 0;
            }
        }
        else if (this.dropMotion > 0) {
            if (this.isBlocked(this.dropSprite.getX() + 6 + this.fallSpeeds[this.dropMotion], this.dropSprite.getY() + 9 - 1, 8)) {
                this.dropSprite.setPosition(this.dropSprite.getX() + this.fallSpeeds[this.dropMotion], this.dropSprite.getY());
                ++this.dropMotion;
                if (this.dropMotion == this.fallSpeeds.length) {
                    this.dropMotion = 0;
                }
            }
            else {
                this.dropMotion = 0;
            }
        }
        if (this.isBlocked(this.dropSprite.getX() + 6, this.dropSprite.getY() + 9, 1)) {
            this.dropSprite.setPosition(this.dropSprite.getX(), this.dropSprite.getY() + 8);
            if (!this.isBlocked(this.dropSprite.getX() + 6, this.dropSprite.getY() + 9, 1)) {
                this.cellY = (this.dropSprite.getY() + 9) / 12;
                this.dropSprite.setPosition(this.dropSprite.getX(), this.cellY * 12 - 9);
            }
        }
    }

    /**
     * Applies one hit to target i. Types 7, 3 and 5 count down a hit counter and score 2, 3 and 3.
     * Type 8 calls damage(100) and sets bonusReached.
     */
    private void onEnemyHit(int i) {
        int n = 0;
        boolean destroy = false;
        switch (this.itemTable[i][0]) {
            case 7: {
                n = 2;
                // itemTable[i][1] indexes the hit counter for this type. The target is removed
                // only on the hit that brings the counter to exactly 0.
                --this.doorFrameA[this.itemTable[i][1]];
                if (this.doorFrameA[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            case 3: {
                n = 3;
                --this.coinFrameA[this.itemTable[i][1]];
                if (this.coinFrameA[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            case 5: {
                n = 3;
                --this.enemyFrameA[this.itemTable[i][1]];
                if (this.enemyFrameA[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            // This target is never removed here, and it shows no point label because n stays 0.
            case 8: {
                damage(100);
                this.bonusReached = true;
                if (MainScreen.vibrateEnabled) {
                    Display.getDisplay(GameMidlet.instance).vibrate(150);
                }
                break;
            }
        }
        this.spawnEffect(this.enemySprites[i].getX() + this.enemySprites[i].getWidth() / 2 - 13, this.enemySprites[i].getY() + this.enemySprites[i].getHeight() / 2 - 12);
        if (n > 0) {
            // The width is measured for n followed by "0", for example "30" when n = 3. This
            // centres the label over the target, and the label sits 9 pixels above the target's
            // top.
            int width = textWidth(n + "0");
            this.addPoints(n, this.enemySprites[i].getX() + this.enemySprites[i].getWidth() / 2 - width / 2, this.enemySprites[i].getY() - 9);
        }
        if (destroy) {
            this.layers.remove(this.enemySprites[i]);
            this.enemySprites[i] = null;
            // fallTimer counts each target removed here.
            ++this.fallTimer;
        }
    }

    private void landDrop() {
        this.spawnEffect(this.dropSprite.getX() + 6 - 13, this.dropSprite.getY() + 4 - 12);
        // Unlike a projectile, the landed drop hits every overlapping target, not just the first.
        for (int i = this.enemySprites.length - 1; i >= 0; --i) {
            if (this.enemySprites[i] != null) {
                switch (this.itemTable[i][0]) {
                    case 8:
                    case 7:
                    case 5:
                    case 3: {
                        if (this.enemySprites[i].collidesWith(this.dropSprite, false) && this.enemySprites[i].collidesWith(this.dropSprite, true)) {
                            this.onEnemyHit(i);
                            break;
                        }

                        break;
                    }
                }
            }
        }
        // Needs a non-null dropSprite. It is removed only after the hits, so the collision tests
        // above still see it.
        this.layers.remove(this.dropSprite);
        this.dropSprite = null;
    }

    private void setScreen(final int n) {
        MainScreen.screenState = n;
        switch (MainScreen.screenState) {
            case 4:
            case 5:
            case 11:
            case 13: {
                break;
            }
            case 7: {
                this.playMusic(this.bgmPlayer2);
                return;
            }
            case 10: {
                this.inputEnabled = false;
                return;
            }
            case 12: {
                this.playMusic(this.fireSound);
                break;
            }
            case 16: {
                final Vector vector = new Vector();
                final Vector vector2 = new Vector();
                wrapText(MainScreen.messages[50], 92, 136, 1, vector, vector2);
                this.dialogLines = new String[vector.size()];
                this.dialogLineLayout = new int[vector.size()][];
                copyLines(vector, vector2, this.dialogLines, this.dialogLineLayout);
                for (int i = 0; i < this.dialogLineLayout.length; ++i) {
                    final int[] array = this.dialogLineLayout[i];
                    final int n2 = 1;
                    // Moves every wrapped line down by 15 + smallFont height + 11 pixels.
                    array[n2] += 15 + MainScreen.smallFont.getHeight() + 11;
                }
                // Always exactly six one-character entries: longer names are cut to six, and
                // shorter ones are padded with spaces.
                this.highNames = new String[6];
                for (int j = 0; j < 6; ++j) {
                    final String[] highNames = this.highNames;
                    final int n3 = j;
                    String substring;
                    if (j < this.playerName.length()) {
                        substring = this.playerName.substring(j, j + 1);
                    }
                    else {
                        substring = " ";
                    }
                    highNames[n3] = substring;
                }
                return;
            }
            case 18: {
                this.startTime = System.currentTimeMillis() - this.startTime;
                this.deathTimer = 0;
                return;
            }
            default: {
                return;
            }
        }
        // Flips startTime between a start moment and an elapsed time. A stored elapsed 5000 at now
        // = 100000 becomes 95000, and applying the same step later gives back the elapsed time.
        // Case 18 does the same.
        this.startTime = System.currentTimeMillis() - this.startTime;
        // GameCanvas.getKeyStates clears latched key presses, so keys pressed before the screen
        // change are dropped.
        this.getKeyStates();
    }

    public final void keyPressed(int n) {
        int gameAction = 9999;
        // For key codes -1 and -4, gameAction stays 9999, which matches no game action, so
        // getGameAction is never called for them.
        if (n != -1 && n != -4) {
            gameAction = this.getGameAction(n);
        }
        // keys 1 and 3 also count as the diagonals up-left and up-right
        this.leftHeld = (n == 52 || gameAction == 2 || n == 49 || this.leftHeld);
        // Codes 52, 54, 50 and 56 are the characters '4', '6', '2' and '8'. Each flag is OR-ed
        // with its old value, so a press here only ever sets it.
        this.rightHeld = (n == 54 || gameAction == 5 || n == 51 || this.rightHeld);
        this.upHeld = (n == 50 || gameAction == 1 || n == 49 || n == 51 || this.upHeld);
        this.downHeld = (n == 56 || gameAction == 6 || this.downHeld);
        // These are overwritten on every press, so each is true only when the last key pressed was
        // '1' or '3'.
        this.dialogOpen = (n == 49);
        this.fadeActive = (n == 51);
    }

    static {
        // System face, plain style, small size.
        smallFont = Font.getFont(0, 0, 8);
    }
}
