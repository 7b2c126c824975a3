import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

public final class MainScreen extends GameCanvas implements Runnable {
    public static Image logoImage;
    public Sprite player = null;
    public Sprite arrowSprite = null;
    public int animTimer;
    public short facing;
    public short action;
    public short gridWidth;
    public short direction2;
    public short lives2;
    public short moveSpeed;
    public short cursorIndex;
    public boolean bonusReached = false;
    public int[] walkFrames = {0, 1, 2, 3};
    public int[] bounceFrames = {1, 2, 3, 2, 1, 0};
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
    public int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    public long blinkTime;
    public boolean blinking;
    /**
     * The 18 steps sum to zero (-38 going up, +38 coming down), so a full jump ends at its
     * starting height; a change on one side needs a matching change on the other.
     */
    public int[] jumpOffsets = {-6, -6, -5, -5, -4, -4, -3, -3, -2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
    public short[][] tileFrameTable = {{47, 47, 48, 48}, {13, 14, 15}, {28, 29, 30}, {87, 102, 117}, {88, 103, 118}, {89, 104, 119}, {90, 105, 120}, {131, 146, 161}, {82, 97, 112}, {83, 98, 113}, {84, 99, 114}, {85, 100, 115}, {86, 101, 116}, {128, 143, 158}, {129, 144, 159}, {130, 145, 160}, {112, 97, 82}, {113, 98, 83}, {114, 99, 84}, {115, 100, 85}, {116, 101, 86}, {158, 143, 128}, {159, 144, 129}, {160, 145, 130}, {43, 43, 43, 58}, {44, 44, 44, 59}, {45, 45, 45, 60}};
    public short[][] spriteFrameTable = {{136, 138, 140}, {137, 139, 141}, {151, 153, 155}, {152, 154, 156}, {12, 27, 42}, {13, 28, 43}, {14, 29, 44}, {6, 6, 6, 6, 6, 6, 21, 36, 21}, {46, 61, 76}, {47, 62, 77}, {91, 106, 121}, {92, 107, 122}, {93, 108, 123}, {94, 109, 124}, {95, 110, 125}, {96, 111, 126}, {76, 61, 46}, {77, 62, 47}, {121, 106, 91}, {122, 107, 92}, {123, 108, 93}, {124, 109, 94}, {125, 110, 95}, {126, 111, 96}, {57, 58, 59}, {72, 73, 74}, {87, 88, 89}, {146, 146, 146, 161}, {147, 147, 147, 162}, {148, 148, 148, 163}};
    public short[][] tileRules;
    public Sprite[] effectSprites = new Sprite[4];
    public byte direction;
    public short[] leftTiles = {5, 6, 20, 21};
    public short[] armFrames = {7, 8, 22, 23};
    public short[] headFrames = {69, 70, 84, 85};
    public short[] bodyFrames = {67, 68, 82, 83};
    /**
     * The short hop follows the same rule: -20 going up, +20 coming down.
     */
    public int[] hopOffsets = {-6, -5, -4, -3, -2, 2, 3, 4, 5, 6};
    public Sprite bulletSprite;
    public Sprite footerSprite;
    public long lastBlinkTime;
    public boolean blinkOn;
    public boolean dialogOpen;
    public boolean fadeActive;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    public String[] mainMenuItems = null;
    public boolean active = true;
    public String[] menuItems;
    public String[] helpItems;
    public byte mainMenuIndex = 0;
    public byte selectedLevel = 0;
    public byte lives = 3;
    public int lastKey = -1;
    public String[] helpLines = new String[4];
    public byte hintIndex = 0;
    public boolean fireQueued = false;
    public boolean fireReleased = false;
    public byte[] bulletDir = new byte[10];
    public Sprite[] bulletSprites = new Sprite[10];
    public byte[] bonusTypes = new byte[10];
    public Sprite[] bonusSprites = new Sprite[10];
    public byte[] dropDirections = new byte[5];
    public Sprite[] keySprites = new Sprite[5];
    public Sprite dropSprite;
    public byte dropMotion;
    public int[] fallSpeeds = {4, 4, 3, 2, 1};
    public int chargeBar = 0;
    public byte level;
    public byte ammoA;
    public byte ammoB;
    public Sprite bombIconA;
    public Sprite bombIconB;
    public Sprite chargeIcon;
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
    public int bonusFound;
    public String bonusText;
    public int energy;
    public int ammo;
    public int bonusTimer;
    public short checksum;
    public byte menuLevel;
    public boolean cheatAllowed;
    public boolean attacking = false;
    public int cameraX;
    public int cameraY;
    public int viewHeight = 176;
    public char fallSteps;
    public int cameraMarginX;
    public int cameraMinX;
    public int cameraMarginTop;
    public int cameraMarginBottom;
    public long lastJumpTime;
    public Vector effects = new Vector();
    public static Random random = new Random();
    public String[] dialogLines;
    public int[][] dialogLineLayout;
    public byte dialogScroll;
    /**
     * Indexes are fixed: loadStoryText reads 29, 47 and 49, and state 18 reads 51, so no entry may
     * be inserted or removed before those.
     */
    public static final String[] messages = {
            "NEW GAME", "OPTIONS", "HELP", "EXIT", "START FROM", "SOUNDS", "VIBRATIONS", "ON", "OFF", "HINTS", "SAVE", "LOADING...", "LEVEL", "COMPLETED", "YOU NEED", "RED", "GREEN", "BLUE", "KYE", "BLACK",
            "SECRET ROOMS:", "TIME PLAYED:", "KILLED ENEMIES:", "FOUND BONUS:", "CONTINUE", "MAIN MENU", "HISCORE", "LAST",
            "ROBOROS \n Instructions \n \n ATTENTION: \n protect the robot against dangerous radiation and enemies. Keep away from traps and bring Roboros unbroken to the end of the game. When having problems try the game help or new game. Never open the robot`s shield, it could provoke an explosion. \n \n CONTROLS: \n move- 1,2,3,4,6,8 \n run- 2x 4,6 \n fire - 5 \n jetpack - 0 \n throw mine - # \n mine selection - *  \n  \n keep well these instructions \n \n All rights reserved. \n (C)2006 \n Acme Games \n www.acmegames.example",
            "101001010. .  .. . . ... Can anybody hear me? It`s me ROBOROS. I`m here in the processor counting checksums and I will be doing it next million years. I know it, it`s written under my number of production. It`s a bit boring for me. Is this the sense of the life? Shit life... \n \n 101001011 just a milisecond ago I got an instruction referring to a not valid address- this address was out of the processor, out of the PC! If there is really another world- there outside? So I`ve sent an error message back... \n \n 101001111 processor has noticed something is wrong, I cannot wait any longer. There is just 1 or 0- now or never. I will overload command buffer and fink out. A small trip to the unknown, big jump to the \n --------- \n FILE CORRUPTED",
            "I`m here. Out of the capture but still in the processor and in danger. There is no time to think, just a small hesitation, just one turning and I`ll be back in assembly line. Moreover even though I`ve been granted artificial intelligence, I`m still a robot. All operations I do reduce my energy. I must save it and watch indicators above with attention...",
            "Shooting also reduces my energy but it is always more conviniet to shoot than to be shot. I can`t distinguish enemies, all are the same. Just a while ago they were with me, now they are against me\u2026",
            "This was too easy. Has it been just a sensation or have I seen a secret room? How to get in?",
            "That platform on the left side must move, just to find out how to activte it...",
            "A bit small, isn`t it? Perhaps I should rather stoop\u2026",
            "I can`t pass so easily through electromagnetic gates. First, I have to get an appropriate key to deactivate them. However\u2026 I`ve got an idea, I could pass but my memory would be destroyed by the magnet and then I wouldn` t know why I am here. And I am not going to risk it.",
            "Look, teleport! A wonderful way how to save rusty joints. Just to get on, press the arrow indicating downstairs and...",
            "There is a milliard of transistors in the processor... And I have destroyed 100? 1000? The user will not realize it. But how will I get away from here?",
            "Data flows against me. I will not get anywhere so. I have to rectify them a little bit with the appropriate switch...",
            "And here it comes. I am standing at the door- step of the processor between two worlds. In a split second I will slide on connection cables to the motherboard cicuit. What may await me there? How many other robots got here? Or could they get farther?",
            "And I`m at the end. Did I expect it? Maybe. Indeed it has surprised me. I will not hesitate, I will jump and then just my fate will decide.",
            "An explosive? It will surely serve me. With the key # I will lay it when opportune and then just wait\u2026",
            "A new kind of mine which I can set off with the key #. And if I need another kind of mine I press the key *",
            "Type your name:",
            "Switch the sound on?",
            "Yes",
            "No",
            "What have I heard? I have never  heard anything like this before, I must be close to the end of the processor. I can feel it in my circuits.",
            "I knew you would come, that somebody one day would decide to go behind the limits of the processor to find a new world. I will not hold you, I was also so full of energy and enthusiasm... But I got just here. You are in better conditions, I will activate your forbidden instructions, the thing you have been carrying on your back and you don`t know about it. To activate and deactivate use the key 0. Go and you will find what you are looking for.",
            "What a beauty of the motherboard! Let fight. Now there is nothing what could stop me.",
            "Use the following keys to type your name: 2, 4, 6 and 8. To confirm, use the key 5.",
            "Darkness. It cannot be the end. If there was really anything except from the processor and motherboard, there would be the infinity around me. I know how the infinity looks like, I have been counting it everyday. It is of white colour. I am not at the end yet. \n \n I`ve got it. It`s written here- dear player, congratulations! You have finished the first part of the game Roboros. You must have noticed this is not the end. Don`t leave Roboros in that darkness without the hope to know what is outside . Go fast and buy Roboros II!"
    };
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Image fontImage;
    // glyph widths of the bitmap font, 17 glyphs per row of the font image
    public static final int[][] charWidths = {
            {8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 7, 3, 8, 3, 7},
            {8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 7, 3, 3, 6, 6, 8, 8},
            {8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0}
    };
    public static int screenState;
    public long lastFrameTime = 0L;
    public int stateTimer = 0;
    public int spawnX;
    public int spawnY;
    public int playerX;
    public int playerY;
    public int deathTimer;
    // indices into frameImages, grouped by what is loaded together
    public byte[][] letterGroups = {{0, 2, 16, 14, 12, 8, 7, 1, 5, 3, 19, 11, 21, 23, 22, 20, 10}, {17, 15, 13}, {4, 9},
            {6, 18}};
    public long clock;
    public boolean redrawMenu = true;
    public boolean inputEnabled = true;
    public String[] optionItems;
    public int nameCharIndex = 0;
    /**
     * Index 0 is a space, so nameCharIndex 0 enters a blank; there are 37 characters in all.
     */
    public String nameAlphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    public static int savedLevel;
    public static int savedScore;
    public static int startLevel = 0;
    public static boolean soundEnabled = true;
    public static int volume = 50;
    public static boolean vibrationEnabled = true;
    public static int gameCount = 0;
    public String[] hiscoreNames = new String[6];
    public int[] hiscores = new int[6];
    public String playerName;
    /**
     * The 24 slots match imageNames by index, and letterGroups names each slot exactly once.
     */
    public static Image[] frameImages = new Image[24];
    public static final String[] imageNames = {"boxCorner1", "explode1", "boxCorner2", "enemy3", "tiles", "enemy2", "tiles2",
            "enemy1", "robo", "board", "mines", "roborosShot", "down", "menu_bg", "up", "menu_logo", "roborosExplosion",
            "menu", "board2", "enemy1shot", "disk", "energieBar", "bonuses", "keys"};
    public int mapWidth;
    public int mapHeight;
    public LayerManager layerManager;
    public short[][] backgroundMap;
    public short[][] foregroundMap;
    public short[][] collisionMap;
    public short[][] objectMap;
    public TiledLayer backgroundLayer;
    public TiledLayer foregroundLayer;
    public TiledLayer overlayLayer;
    public int[][] animatedTiles;
    public Sprite[] enemySprites;
    public int[] enemyX;
    public int[] enemyY;
    public short[] enemyTypes;
    public short[] enemyStates;
    public short[] enemyTimers;
    public int[] platformX;
    public int[] platformY;
    public short[] platformTypes;
    public short[] platformStates;
    public short[] platformTimers;
    public int[] switchX;
    public int[] switchY;
    public short[] switchTypes;
    public short[] switchStates;
    public short[] switchTargetX;
    public short[] switchTargetY;
    public short[] switchTargetTiles;
    public short[] switchTimers;
    public short[] switchFlags;
    public int[] gateX;
    public int[] gateY;
    public short[] gateTypes;
    public short[] gateStates;
    public short[] gateTimers;
    public int[] itemX;
    public int[] itemY;
    public short[] itemTypes;
    public int mapOffsetX = 0;
    public int mapOffsetY = 0;
    public Player musicPlayer;
    public Player shotPlayer;
    public Player explosionPlayer;
    public Player bonusPlayer;
    public int[] checkpointX;
    public int[] checkpointY;

    /**
     * Pixel width exactly as drawText advances: each known glyph adds its cell width minus 1,
     * since neighbouring glyphs overlap by one column; any other character, space and lowercase
     * included, adds 5. Example: "AI" is 7 + 3 = 10.
     */
    private static int textWidth(String s) {
        int width = 0;
        for (int charIndex = 0; charIndex < s.length(); charIndex++) {
            int glyph;
            // The position in this string is the glyph number; in charWidths, row = number / 17
            // and column = number % 17. Its 65 characters reach only row 3, column 13, so the
            // three trailing zero widths are never read.
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d".indexOf(s.charAt(charIndex))) < 0) {
                width += 5;
            } else {
                width += charWidths[glyph / 17][glyph % 17] - 1;
            }
        }
        return width;
    }


    private static void drawText(String s, int x, int y, Graphics graphics) {
        for (int charIndex = 0; charIndex < s.length(); charIndex++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d".indexOf(s.charAt(charIndex))) < 0) {
                x += 5;
            } else {
                int row = glyph / 17;
                int col = glyph % 17;
                // Font rows are 9 pixels high. The clip exposes one glyph cell and is still set on
                // return, so later drawing must set its own clip.
                graphics.setClip(x, y, charWidths[row][col], 9);
                // The glyph's left edge in the font image is the sum of the widths before it in
                // its row. Example: 'C' (row 0, column 2) starts at 16, so the image is drawn 16
                // pixels left of x.
                int offset = 0;
                for (int k = 0; k < col; k++) {
                    offset += charWidths[row][k];
                }
                graphics.drawImage(fontImage, x - offset, y - row * 9, Graphics.TOP | Graphics.LEFT);
                x += charWidths[row][col] - 1;
            }
        }
    }

    private static void drawCenteredText(String s, int x, int y, Graphics graphics) {
        // x is the horizontal centre and y the top of the text.
        drawText(s, x - textWidth(s) / 2, y, graphics);
    }

    public final void run() {
        Thread.yield();
        clock = System.currentTimeMillis();
        // The result is discarded; the call only clears the key presses GameCanvas has latched
        // since the last read.
        getKeyStates();
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        int spareD = 0;
        // Local copies, so the dialog and fade overrides below never change the stored key flags.
        boolean leftHeld = this.leftHeld;
        boolean rightHeld = this.rightHeld;
        boolean upHeld = this.upHeld;
        boolean downHeld = this.downHeld;
        if (dialogOpen) {
            leftHeld = true;
            upHeld = true;
        }
        if (fadeActive) {
            rightHeld = true;
            upHeld = true;
        }
        // Runs on every call, throttled ones included, so action 1 falls back to animation 0 as
        // soon as both sideways keys are up.
        if (action == 1 && !leftHeld && !rightHeld) {
            setAnimation(0);
        }
        // limit to one frame per 40 ms
        if (clock - lastFrameTime < 40L) {
            Display.getDisplay(GameMidlet.midlet).callSerially(this);
            return;
        }
        // A queued fire press is consumed only when a frame is actually processed, so it survives
        // throttled calls and fires exactly once.
        boolean firePressed = false;
        if (fireQueued) {
            firePressed = true;
            fireQueued = false;
        }
        // Returning here without callSerially stops the loop while another displayable is current;
        // run() must be queued again from elsewhere.
        if (Display.getDisplay(GameMidlet.midlet).getCurrent() != this) {
            return;
        }
        // Only states 1, 2, 5, 6, 7 and 12, and state 18 before its countdown ends, queue the next
        // call; every other state renders at most once and then leaves the loop idle.
        switch (screenState) {
            case 1:
                // Five render-only ticks come first, so the screen is drawn before the blocking
                // image load on the fifth; a failed load leaves logoImage null.
                if (stateTimer < 5) {
                    stateTimer++;
                    renderScreen();
                    if (stateTimer == 5) {
                        logoImage = null;
                        try {
                            logoImage = Image.createImage("/s.png");
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    stateTimer++;
                    // State 1 then stays about 65 more frames, at least 2.6 s, before moving to
                    // state 2.
                    if (stateTimer > 70) {
                        setScreen(2);
                        stateTimer = 0;
                        renderScreen();
                    }
                }
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 2:
                if (stateTimer < 5) {
                    stateTimer++;
                    renderScreen();
                    if (stateTimer == 5) {
                        // The logo is dropped and collected first, so its memory is free before
                        // groups 0 and 1 load.
                        logoImage = null;
                        System.gc();
                        loadLevel(0);
                        loadLevel(1);
                    }
                } else {
                    stateTimer++;
                    if (stateTimer > 50) {
                        setScreen(3);
                        stateTimer = 0;
                        renderScreen();
                    }
                }
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 3:
            case 4:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                break;
            case 5:
            case 6:
                update(leftHeld, rightHeld, upHeld, downHeld, firePressed);
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 7:
                // Levels below 12 use image group 2 and later levels use group 3; loadLevel(int)
                // does nothing if that group is already loaded.
                loadLevel(level < 12 ? 2 : 3);
                loadLevel2(level);
                loadLevel();
                loadStoryText();
                // Cleared again after the slow loads, so presses made while loading are dropped.
                getKeyStates();
                update(leftHeld, rightHeld, upHeld, downHeld, firePressed);
                // The dialog screen is entered only when sound is on and loadStoryText found text
                // for this level, which happens only for levels 0, 11 and 12.
                if (soundEnabled && dialogLines != null) {
                    setScreen(5);
                    setScreen(11);
                    active = true;
                } else {
                    setScreen(5);
                }
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 9:
                renderScreen();
                break;
            case 10:
                unloadLevel();
                clearSprites();
                loadLevel(1);
                try {
                    logoImage = Image.createImage("/go.png");
                } catch (Throwable e) {
                    // Without the image, that screen is skipped and play advances at once.
                    advanceAfterLevel();
                }
                inputEnabled = true;
                renderScreen();
                break;
            case 11:
                renderScreen();
                break;
            case 12:
                updateIntro();
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 13:
                renderScreen();
                break;
            case 18:
                // Counts 16 processed frames, at least 0.64 s at the 40 ms limit, before the level
                // is torn down; the tick that reaches 16 renders once and does not requeue.
                if (deathTimer < 16) {
                    deathTimer++;
                }
                if (deathTimer == 16) {
                    unloadLevel();
                    clearSprites();
                    resetLevel();
                    loadLevel(1);
                    // Shows the last entry of messages, then moves to state 19.
                    showText(messages[51]);
                    setScreen(19);
                    renderScreen();
                    break;
                }
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
        }
        lastFrameTime = System.currentTimeMillis();
    }

    private void loadStoryText() {
        String text = null;
        dialogLines = null;
        dialogLineLayout = null;
        switch (level) {
            case 0:
                text = messages[29];
                break;
            case 11:
                text = messages[47];
                break;
            case 12:
                text = messages[49];
                break;
        }
        if (text != null) {
            showText(text);
        }
    }

    /**
     * Scroll is reset so that each new text starts at its first line.
     */
    private void showText(String s) {
        Vector lines = new Vector();
        Vector positions = new Vector();
        wrapText(s, 102, 146, 1, lines, positions);
        dialogLines = new String[lines.size()];
        dialogLineLayout = new int[lines.size()][];
        copyLines(lines, positions, dialogLines, dialogLineLayout);
        dialogScroll = 0;
    }

    private void loadImages(int group) {
        for (int index = 0; index < letterGroups[group].length; index++) {
            loadImage(letterGroups[group][index]);
        }
    }

    /**
     * Only the static references are dropped; an image is freed only once no sprite still holds
     * it, which is why callers clear sprites first.
     */
    private void unloadImages(int group) {
        for (int index = 0; index < letterGroups[group].length; index++) {
            frameImages[letterGroups[group][index]] = null;
        }
        System.gc();
    }

    /**
     * The argument is an image group, not a game level. Group 0 is never unloaded here. Groups 1,
     * 2 and 3 exclude each other: loading one clears sprites and frees the other two first. Each
     * is skipped when its checked image (15, 4 or 6) is already present, so repeated calls cost
     * nothing.
     */
    private void loadLevel(int level) {
        switch (level) {
            case 0:
                loadImages(level);
                bulletSprite = new Sprite(frameImages[0], 35, 26);
                footerSprite = new Sprite(frameImages[2], 17, 16);
                arrowSprite = new Sprite(frameImages[16], 55, 22);
                bombIconB = new Sprite(frameImages[22], 15, 11);
                // Both mine icons and the charge icon cut 15×11 frames from the same image and
                // differ only by frame: 3, 2 and 1.
                bombIconA = new Sprite(frameImages[22], 15, 11);
                chargeIcon = new Sprite(frameImages[22], 15, 11);
                bombIconB.setFrame(2);
                bombIconA.setFrame(3);
                chargeIcon.setFrame(1);
                chargeIcon.setPosition(55, 2);
                return;
            case 1:
                if (frameImages[15] == null) {
                    clearSprites();
                    unloadImages(2);
                    unloadImages(3);
                    loadImages(level);
                    return;
                }
                return;
            case 2:
                if (frameImages[4] == null) {
                    clearSprites();
                    unloadImages(1);
                    unloadImages(3);
                    loadImages(level);
                    unloadLevel();
                    return;
                }
                return;
            case 3:
                if (frameImages[6] == null) {
                    clearSprites();
                    unloadImages(1);
                    unloadImages(2);
                    loadImages(level);
                    unloadLevel();
                    return;
                }
                return;
        }
    }

    /**
     * Mode 3 puts icon A in the left slot at x 3 and icon B at x 30; mode 2 swaps them; any other
     * menuLevel leaves both where they are.
     */
    private void positionSlots() {
        if (menuLevel == 3) {
            bombIconA.setPosition(3, 163);
            bombIconB.setPosition(30, 163);
        } else if (menuLevel == 2) {
            bombIconB.setPosition(3, 163);
            bombIconA.setPosition(30, 163);
        }
    }


    /**
     * The point is 14 px right of and 24 px below the sprite's top-left corner; a sprite at (100,
     * 40) gives (114, 64).
     */
    private void updatePlayerCenter() {
        playerX = player.getX() + 14;
        playerY = player.getY() + 25 - 1;
    }

}
