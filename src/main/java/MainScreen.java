/*
 * Runs a side-scrolling platform game on one GameCanvas: run() re-queues itself through
 * callSerially and does at most one frame per 40 ms. keyPressed keeps held-direction flags,
 * keyReleased carries out menu and play actions by screenState, and renderScreen paints whichever
 * state is current. During play, update() steps effects, jet pack, shots, death, belts, mines,
 * cell triggers and enemies, then applies input, tile animation, falling and the camera, in that
 * order. loadLevelFile reads a level into per-cell grids and per-kind object arrays that itemTable
 * rows index, and loadLevel then places the player, animated tiles and layer order. Settings and
 * high scores persist in two record stores, and a load of image group 1, 2 or 3 first frees the
 * other two.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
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
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that drives the player, enemies, mines, shots and map cells, turns key releases
 * into menu, play and name-entry actions according to screenState, and paints the 132x176 screen
 * for each state. It keeps settings in record store "A" and high scores in record store "H", and
 * loads levels from "/<n>.b" resources.
 *
 * Map arrays are indexed [column][row] over 12-pixel cells. shootSprites and enemyShotSprites are
 * fixed pools of ten, null marks a free slot, and their direction bytes use 1 for left and 2 for
 * right.
 */
public final class MainScreen extends GameCanvas implements Runnable {
    /**
     * Full-screen image drawn centred at (66, 88) by the splash and game-over states. run()
     * replaces it with "/s.png" at tick 5 of state 1, clears it in state 2 and loads "/go.png" in
     * state 10.
     */
    public static Image logoImage;
    // store a reference to the player controlled sprite
    public Sprite player = null;
    /**
     * Player death explosion with 55x22 frames, built in loadImageGroup(0). setAnimation(13) moves
     * it over the player and inserts it into the layers, and updateDeath animates it and lets it
     * drop.
     */
    public Sprite explosionSprite = null;
    /**
     * Ticks since the explosion started. updateDeath advances the explosion frame on even ticks
     * and removes the player sprite from the layers at tick 2.
     */
    public int animTimer;
    public short facing; /** player facing direction : 0-none, 1-left, 2-right */
    /**
     * Current player action, changed mostly through setAnimation: 0 idle, 1 walk, 2 run, 3 crouch,
     * 4 crouch walk, 5 jump, 6 fall, 7 land, 8 ladder, 9 jet pack, 10 to 12 the three fire poses,
     * 13 exploding and 14 the wait after it. updateFall, updateEnemies and updateDeath also write
     * it directly.
     */
    public short action;
    // step of the level results screen; steps 3 to 6 also name the tally line to redraw
    public short tallyStep;
    /**
     * Action to return to when a jump, fall or crouch ends. updateUp, updateDown and updateFall
     * set it before switching; a jump from idle lands as a walk, and crouch states fall as a walk.
     */
    public short landingAction;
    /**
     * Action saved before a fire pose (10, 11 or 12). update() restores it at the start of the
     * next tick and resets it to 0, so each fire pose lasts a single tick.
     */
    public short interruptedAction;
    /**
     * Index of the next jumpOffsets entry during action 5. updateUp resets it to 0 when a jump
     * starts, and the move and standing handlers advance it once per tick.
     */
    public short jumpStep;
    /**
     * Energy from 0 to 1000: loadLevel sets 1000, damage() subtracts, an energy bonus adds 150 up
     * to 1000, and paintGameScene maps it onto the 22-pixel bar. Reaching 0 starts the explosion.
     */
    public short energy;
    /**
     * Set by each hit so the next paintGameScene draws the energy bar white; that paint clears it
     * again.
     */
    public boolean hurtFlash = false;
    // Anims
    // player animation sequences
    public int[] walkerFrames = {0, 1, 2, 3};
    /**
     * Shooter enemy sequence. While patrolling, a left-facing shooter moves only at sequence
     * indexes 0 to 2 and a right-facing one only at 3 to 5, and at index 5 it may stop to fire.
     */
    public int[] shooterFrames = {1, 2, 3, 2, 1, 0};
    /**
     * The player sequences from idleFrames to jetPackFireFrames are chosen by setAnimation, one
     * per action number in declaration order, from 0 (idle) to 12 (jet pack fire).
     */
    public int[] idleFrames = {0, 1};
    public int[] walkFrames = {7, 2, 3, 4, 5, 6};
    public int[] runFrames = {13, 8, 9, 10, 11, 12};
    public int[] crouchFrames = {20};
    public int[] crouchWalkFrames = {22, 23, 24, 23};
    public int[] jumpFrames = {8};
    public int[] fallFrames = {27};
    public int[] landFrames = {26};
    public int[] ladderFrames = {17, 18, 19, 18};
    public int[] jetPackFrames = {14, 15};
    public int[] fireFrames = {25};
    public int[] crouchFireFrames = {21};
    public int[] jetPackFireFrames = {16};
    /**
     * Sequence for disk pickups, advanced every tick by updateEnemies; each image index appears
     * twice, so every image shows for two ticks.
     */
    public int[] diskFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Clock time when hit invulnerability ends. Each hit sets it to clock + 1000, and update()
     * stops the blinking once clock passes it.
     */
    public long blinkTime;
    /**
     * While set, update() toggles the player's visibility every tick, and hazard cells, trap cells
     * and enemy contact do not hurt; enemy shots still land.
     */
    public boolean blinking;
    /**
     * The 18 steps sum to zero (-38 going up, +38 coming down), so a full jump ends at its
     * starting height; a change on one side needs a matching change on the other.
     *
     * Negative steps rise and positive steps fall, 18 in all; each side sums to 38
     * (6+6+5+5+4+4+3+3+2), so an unblocked jump lands at the height it started. A jump ends when
     * jumpStep reaches jumpOffsets.length.
     */
    public int[] jumpOffsets = {-6, -6, -5, -5, -4, -4, -3, -3, -2, 2, 3, 3, 4, 4, 5, 5, 6, 6};
    /**
     * Tile animation cycles for levels below 12. Each row becomes one animated tile starting at
     * its first entry, and update() moves it on one entry per tick. Row positions matter:
     * toggleCells and placeAnimatedTiles use rows 1 and 2 for type 5 cells, 4 to 6 for type 11, 8
     * to 23 for belts (rows 16 to 23 run rows 8 to 15 backwards) and 24 to 26 for type 12.
     */
    public short[][] tileSetRules = {{47, 47, 48, 48}, {13, 14, 15}, {28, 29, 30}, {87, 102, 117}, {88, 103, 118}, {89, 104, 119}, {90, 105, 120}, {131, 146, 161}, {82, 97, 112}, {83, 98, 113}, {84, 99, 114}, {85, 100, 115}, {86, 101, 116}, {128, 143, 158}, {129, 144, 159}, {130, 145, 160}, {112, 97, 82}, {113, 98, 83}, {114, 99, 84}, {115, 100, 85}, {116, 101, 86}, {158, 143, 128}, {159, 144, 129}, {160, 145, 130}, {43, 43, 43, 58}, {44, 44, 44, 59}, {45, 45, 45, 60}};
    /**
     * The same row layout for levels from 12 on, 30 rows. Rows 16 to 23 again run rows 8 to 15
     * backwards, and rows 27 to 29 get animated tiles but no toggle rule.
     */
    public short[][] tileSet2Rules = {{136, 138, 140}, {137, 139, 141}, {151, 153, 155}, {152, 154, 156}, {12, 27, 42}, {13, 28, 43}, {14, 29, 44}, {6, 6, 6, 6, 6, 6, 21, 36, 21}, {46, 61, 76}, {47, 62, 77}, {91, 106, 121}, {92, 107, 122}, {93, 108, 123}, {94, 109, 124}, {95, 110, 125}, {96, 111, 126}, {76, 61, 46}, {77, 62, 47}, {121, 106, 91}, {122, 107, 92}, {123, 108, 93}, {124, 109, 94}, {125, 110, 95}, {126, 111, 96}, {57, 58, 59}, {72, 73, 74}, {87, 88, 89}, {146, 146, 146, 161}, {147, 147, 147, 162}, {148, 148, 148, 163}};
    /**
     * Points at tileSetRules or tileSet2Rules as chosen by loadLevel; placeAnimatedTiles sizes
     * animTileIndices and animFrameIndices to its row count.
     */
    public short[][] tileRules;
    // collected keys
    public Sprite[] keySprites = new Sprite[4];
    /**
     * State value of the last gate cell that refused passage, set by checkCollision.
     * paintLockedGate maps 0 to 3 to a colour name, and loadLevel resets it to -1.
     */
    public byte lockedGateKey;
    /**
     * Tile pairs for type 4 cells: replaceTiles swaps a cell's tile between leftTiles[k] and
     * armFrames[k], so both arrays must keep the same length and matching order.
     */
    public short[] leftTiles = {5, 6, 20, 21};
    public short[] armFrames = {7, 8, 22, 23};
    /**
     * The same pairing for type 13 cells, swapping headFrames[k] with bodyFrames[k].
     */
    public short[] headFrames = {69, 70, 84, 85};
    public short[] bodyFrames = {67, 68, 82, 83};
    /**
     * Vertical steps of one hopper leap. The rising part sums to -20 and the falling part to +20,
     * so a leap ends at its starting height; each step also moves 1 px sideways, 10 px per leap.
     */
    public int[] hopOffsets = {-6, -5, -4, -3, -2, 2, 3, 4, 5, 6};
    /**
     * Frame decorations drawn by drawFrame: cornerSprite is the 35x26 top corner and footerSprite
     * the 17x16 bottom corner, each also painted mirrored on the right side.
     */
    public Sprite cornerSprite;
    public Sprite footerSprite;
    /**
     * lastBlinkTime and blinkOn drive the low-energy border in paintGameScene, which toggles
     * blinkOn once 500 ms have passed since lastBlinkTime.
     */
    public long lastBlinkTime;
    public boolean blinkOn;
    /**
     * Set by a key 1 or key 3 press and cleared by its release; run() then treats the player as
     * holding left or right together with up.
     */
    public boolean upLeftHeld;
    public boolean upRightHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean upHeld;
    public boolean downHeld;
    /**
     * Main menu labels built in the constructor. keyReleased compares the selected label with
     * messages entries to choose the action, so the labels must be those exact message strings.
     */
    public String[] mainMenuItems = null;
    /**
     * When set, the next paint of a layered state (pause, options from pause, dialog, gate notice,
     * results) redraws the scene or page beneath; renderScreen clears it after every paint.
     */
    public boolean fullRedraw = true;
    /**
     * Option rows: optionLabels holds each row's title and optionValues its shown value; a null
     * value marks a row with only a label, drawn 11 px tall instead of 21.
     */
    public String[] optionLabels;
    public String[] optionValues;
    /**
     * Highlighted rows of the main menu and the options list; keyReleased wraps both at either
     * end.
     */
    public byte mainMenuIndex = 0;
    public byte optionIndex = 0;
    /**
     * Starts at 3, but the constructor raises it to 5 and uses that as the length of the option
     * arrays.
     */
    public byte lives = 3;
    /**
     * Index of the volume row in optionValues; the constructor sets it to 1, and the sound
     * question in state 17 writes that row.
     */
    public int volumeOption = -1;
    /**
     * Pause menu labels, compared with messages entries in keyReleased as the main menu labels
     * are.
     */
    public String[] pauseItems = new String[4];
    public byte pauseIndex = 0;
    /**
     * Set when fire is released during play. run() takes it once, on the next tick that passes the
     * 40 ms check, so a release that falls between frames is not lost.
     */
    public boolean fireQueued = false;
    /**
     * Set by a teleport so that holding down does not send the player straight back; releasing the
     * down key clears it. While it is set, down on a standing player does not crouch either.
     */
    public boolean teleported = false;
    /**
     * Player shot pool: each shot is a 4x4 sprite that moves 7 px per tick in its direction until
     * it reaches a cell that stops shots or hits an enemy.
     */
    public byte[] shootDirections = new byte[10];
    public Sprite[] shootSprites = new Sprite[10];
    /**
     * Enemy shot pool, filled by spawnEnemyBullet; a shot is removed when its centre reaches a
     * cell without collision bit 16 or when it hits the player.
     */
    public byte[] enemyShotDirections = new byte[10];
    public Sprite[] enemyShotSprites = new Sprite[10];
    /**
     * Slide state per mine slot. The sign is the direction (-1 left, +1 right), the size
     * indexes slideSpeeds, and 0 means the mine has stopped sliding.
     */
    public byte[] mineSlides = new byte[5];
    public Sprite[] mineSprites = new Sprite[5];
    /**
     * The single remote mine, or null. While it exists, the # key detonates it instead of laying
     * another.
     */
    public Sprite remoteMine;
    /**
     * Slide state of the remote mine, with the same meaning as the entries of mineSlides.
     */
    public byte remoteMineSlide;
    /**
     * Pixels moved per tick, indexed by the slide magnitude. A slide starts at 1, so entry 0 is
     * not read; the slide covers 4 + 3 + 2 + 1 = 10 px, reaches 5 and stops.
     */
    public int[] slideSpeeds = {4, 4, 3, 2, 1};
    /**
     * Ticks left of the enemy freeze: a freeze bonus sets 300, update() counts it down, and frozen
     * hoppers, shooters and walkers neither move nor hurt on contact.
     */
    public int freezeTimer = 0;
    /**
     * Zero-based level number. loadLevelFile reads "/<level>.b", and from level 12 on the second
     * tile set, image group 3 and the platform2 arrays are used.
     */
    public byte level;
    /**
     * ammoA counts ordinary mines (mineChoice 3) and ammoB remote mines (mineChoice 2); laying the
     * last of one kind switches mineChoice to the other kind, or to -1 when both are empty.
     */
    public byte ammoA;
    public byte ammoB;
    /**
     * HUD icons sharing the bonuses image, on frames 2, 3 and 1, the same frames as the pickups
     * that grant remote mines, mines and freeze.
     */
    public Sprite bombIconA;
    public Sprite bombIconB;
    public Sprite freezeIcon;
    /**
     * Level totals and finds: loadLevel counts secretTotal from map cells, initObjects counts the
     * enemy and bonus totals, and prepareResults turns each found count into a percentage of its
     * total in place.
     */
    public byte secretTotal;
    public byte bonusTotal;
    public byte enemyTotal;
    public byte secretsFound;
    public byte bonusesFound;
    public byte enemiesKilled;
    /**
     * Holds a start moment during play and an elapsed time while paused, in a dialog or on the
     * gate notice; setScreen flips between the two, and prepareResults turns the final elapsed
     * value into seconds.
     */
    public long levelTime;
    /**
     * Values shown on the results screen, counted up by updateResults toward levelTime and the
     * three percentages.
     */
    public byte shownSecrets;
    public byte shownBonuses;
    public byte shownKilled;
    public long shownTime;
    /**
     * Score in units of ten: every displayed figure appends a "0", and finishGame and
     * saveHighScore multiply by 10 before comparing with the high scores.
     */
    public int score;
    /**
     * Score label of at least five characters, right-aligned by addPoints at scoreX and drawn at
     * scoreY 166.
     */
    public String scoreText;
    public int scoreX;
    public int scoreY;
    /**
     * Text of the floating points label; with pointsTimer from 0 to 3 it rises 2 px per tick and
     * is drawn, and -1 hides it.
     */
    public String pointsText;
    // position of the last points text
    public int pointsX;
    public int pointsY;
    public int pointsTimer;
    /**
     * Width of the label "10" as measured by textWidth, 11 px, used to centre the label over a
     * collected disk.
     */
    public short pointsWidth;
    /**
     * Selected mine kind: 3 for ordinary mines, 2 for the remote mine, -1 when there is no ammo;
     * positionSlots puts the selected icon in the first slot.
     */
    public byte mineChoice;
    /**
     * Whether key 0 may toggle the jet pack. loadLevel sets it from the level number, and the
     * first touch of a slow walker also sets it.
     */
    public boolean jetPackUnlocked;
    /**
     * Jet pack switch toggled by key 0; updateJetPack enters or leaves action 9 from it.
     */
    public boolean jetPackOn = false;
    /**
     * Top-left corner of the visible 132x176 window in level pixels. A negative value marks a map
     * smaller than the screen on that axis, which updateCamera then leaves alone.
     */
    public int cameraX;
    public int cameraY;
    public int viewHeight = 176; /** canvas screen height */
    /**
     * Fall speed counter: fallStep moves 3 + fallSteps px per tick and raises it until the step
     * reaches 11. It is a char, so it holds no negative values.
     */
    public char fallSteps;
    /**
     * Distances from the window edges within which the player's sprite is kept; loadLevel sets 38
     * horizontally and 76 vertically.
     */
    public int cameraMarginLeft;
    public int cameraMarginRight;
    public int cameraMarginTop;
    public int cameraMarginBottom;
    /**
     * Time of the last walk step; starting to walk again within 350 ms of it chooses running
     * instead.
     */
    public long lastStepTime;
    /**
     * Short-lived puff sprites from spawnEffect, each removed by updateEffects when its animation
     * wraps to frame 0.
     */
    public Vector effects = new Vector();
    // a Random object for enemy behaviour randomness
    public static Random random = new Random();
    /**
     * Wrapped lines of the current text and, for each, {x, y, page} as built by wrapText. Null
     * means no text is pending, and run() then skips the story dialog.
     */
    public String[] dialogLines;
    public int[][] dialogLineLayout;
    /**
     * Page of dialogLines being shown; drawDialog paints only lines on this page.
     */
    public byte dialogScroll;
    /**
     * All display text, looked up by index. Hint cells pick entries from 30 on, and the menus
     * compare their labels with entries 0 to 27 to decide what a selection does.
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
    /**
     * System font for dialogs and prompts; wrapText measures with it and drawDialog draws with it,
     * so both must keep using the same font.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Bitmap font image with glyph rows 9 px tall; drawText clips to one glyph and shifts this
     * image under the clip.
     */
    public static Image fontImage;
    // glyph widths of the bitmap font, 17 glyphs per row of the font image
    public static final int[][] charWidths = {
            {8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8, 7, 3, 8, 3, 7},
            {8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 7, 3, 3, 6, 6, 8, 8},
            {8, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0}
    };
    /**
     * States: 1 and 2 splash, 3 main menu, 4 pause, 5 play, 6 death wipe during play, 7 level
     * loading, 8 options, 9 help, 10 game over, 11 dialog over play, 12 level results, 13
     * locked-gate notice, 14 options from pause, 15 high scores, 16 name entry, 17 sound question,
     * 18 end-of-game wipe, 19 ending text.
     */
    public static int screenState; /** current screen to display */
    /**
     * Time the last frame finished; run() does no work until 40 ms have passed since it.
     */
    public long lastFrameTime = 0L;
    /**
     * Tick counter for the splash states: ticks 1 to 5 draw the dissolve, and a key skips a splash
     * only after tick 6.
     */
    public int stateTimer = 0;
    /**
     * cellX and cellY are overwritten by every getTile, checkCollision and cell check, so a caller
     * that reads cellStates[cellX][cellY] must do so straight after its own lookup, as updateDown
     * does.
     */
    public int cellX; /** last cell looked up */
    public int cellY;
    // player position
    public int playerX; /** player position in pixels for local checks */
    /**
     * playerX is the sprite x plus 14, the middle of the 28 px frame, and playerY the sprite y
     * plus 24, the bottom row of the 25 px frame. movePlayer keeps both in step, and
     * updatePlayerCenter recomputes them after a setPosition.
     */
    public int playerY;
    /**
     * Ticks since the death or end sequence began its wipe; updateDeath and run() count it to 16,
     * and paintWipe closes its bars from it.
     */
    public int deathTimer;
    // indices into frameImages, grouped by what is loaded together
    public byte[][] imageGroups = {{0, 2, 16, 14, 12, 8, 7, 1, 5, 3, 19, 11, 21, 23, 22, 20, 10}, {17, 15, 13}, {4, 9},
            {6, 18}};
    /**
     * Time read at the start of each run(); movement and blink timing compare against it instead
     * of reading the clock again.
     */
    public long clock;
    /**
     * While true, damage() lowers energy. loadScores clears it when a stored name matches a fixed
     * entry, and nothing sets it back.
     */
    public boolean firstRun = true;
    /**
     * Key releases are ignored while false; setScreen(10) clears it and run()'s state 10 sets it
     * again once its images are loaded.
     */
    public boolean inputEnabled = true;
    /**
     * Six one-character strings edited in name entry; letterIndex is the selected box.
     */
    public String[] nameLetters;
    public int letterIndex = 0;
    /**
     * Index 0 is a space, so letterIndex 0 enters a blank; there are 37 characters in all.
     */
    public String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Record ids of the single settings record in store "A" and the single scores record in store
     * "H", found by the load methods or set by the reset methods, and needed by the save methods.
     */
    public static int settingsRecordId;
    public static int scoresRecordId;
    /**
     * Highest level reached, raised by completeLevel and persisted; the start-level option cycles
     * from 0 to maxLevel + 1.
     */
    public static int maxLevel = 0;
    /**
     * Settings persisted in store "A". volume runs from 0 to 100 in steps of 10, and 0 silences
     * the music.
     */
    public static boolean hintsEnabled = true;
    public static int volume = 50;
    public static boolean vibrateEnabled = true;
    public static int startFrom = 0;
    /**
     * Six high score entries in descending order; saveHighScore inserts and shifts, and saveScores
     * writes them out.
     */
    public String[] highNameList = new String[6];
    public int[] highScores = new int[6];
    /**
     * Last entered name, stored after the scores and used to prefill name entry.
     */
    public String playerName;
    /**
     * The 24 slots match imageNames by index, and imageGroups names each slot exactly once.
     */
    public static Image[] frameImages = new Image[24];
    /**
     * Resource names; loadImage reads "/<name>.png" into the frameImages slot with the same index.
     */
    public static final String[] imageNames = {"boxCorner1", "explode1", "boxCorner2", "enemy3", "tiles", "enemy2", "tiles2",
            "enemy1", "robo", "board", "mines", "roborosShot", "down", "menu_bg", "up", "menu_logo", "roborosExplosion",
            "menu", "board2", "enemy1shot", "disk", "energieBar", "bonuses", "keys"};
    // the current maze dimensions, specified as number of tiles
    public int mapWidth;
    public int mapHeight;
    // the LayerManager used for drawing background maze and sprites
    public LayerManager layers;
    // the maze data
    public short[][] cellIds;
    public short[][] tileTypes;
    public short[][] cellStates;
    /**
     * Passage bits as tested by callers: 1 moving down, 2 moving up, 4 moving left, 8 moving
     * right, 16 for shots and 32 for climbing; every requested bit must be set.
     */
    public short[][] collisionMap;
    /**
     * Tile layers from the level file: block 0 becomes backgroundLayer, block 1 mapLayer and block
     * 2 overlayLayer; mapLayer holds the animated and switchable tiles.
     */
    public TiledLayer backgroundLayer;
    // the background maze tiled layer
    public TiledLayer mapLayer;
    public TiledLayer overlayLayer;
    /**
     * One row per object sprite: [0] is its image index, which selects the object kind, and [1]
     * its slot in that kind's arrays. objectSprites uses the same row numbers, with null for a
     * removed object.
     */
    public int[][] itemTable;//[][]{type,index}
    public Sprite[] objectSprites;//sprite array
    /**
     * Hopper data by slot: patrol bounds in tile columns, hits left, direction (1 left, 2 right)
     * and step, whose low four bits are the leap step.
     */
    public int[] hopperLeft;
    public int[] hopperRight;
    public short[] hopperHits;
    public short[] hopperDirection;
    public short[] hopperStep;
    /**
     * Shooter data by slot: bounds in columns, hits left, direction (bit 0 facing left, bit 2
     * rotated) and state (0 patrol, 1 fire, 2 resume).
     */
    public int[] shooterLeft;
    public int[] shooterRight;
    public short[] shooterHits;
    public short[] shooterDirection;
    public short[] shooterState;
    /**
     * Walker data by slot: bounds in columns, hits left, direction (1 left, 2 right), state (0
     * walk, 1 attack, 2 and 3 slow and harmless) and walkerArmed, 1 for a walker that may attack.
     */
    public int[] walkerLeft;
    public int[] walkerRight;
    public short[] walkerHits;
    public short[] walkerDirection;
    public short[] walkerState;
    public short[] walkerArmed;
    /**
     * Facing value per kind-8 object; loadLevel uses entry 0 for the player.
     */
    public short[] startFacing;
    /**
     * Platform data by slot: platformSwitch is the cell id that starts or stops it, platformMoving
     * is 1 while it moves, platformMotion is 0 right, 1 left, 2 down or 3 up, and platformMin and
     * platformMax are its pixel limits.
     */
    public short[] platformSwitch;
    public short[] platformMoving;
    public int[] platformMin;
    public int[] platformMax;
    public short[] platformMotion;
    /**
     * The same data for the platform kind with image index 18; for levels from 12, loadLevel
     * copies these references over the platform fields.
     */
    public short[] platform2Switch;
    public short[] platform2Moving;
    public int[] platform2Min;
    public int[] platform2Max;
    public short[] platform2Motion;
    public int mapOffsetX = 0;
    public int mapOffsetY = 0;
    /**
     * bgmPlayer loops without end and the two level tunes play once; currentPlayer is the one
     * playMusic last started, and the one it stops first.
     */
    public Player bgmPlayer;
    public Player levelDoneMusic;
    public Player levelStartMusic;
    public Player currentPlayer;
    public int[] checkpointX;
    public int[] checkpointY;
    /**
     * Pixel height of the pause items, 11 per item; the constructor sets 44.
     */
    public int pauseHeight = 0;
    public int[] animTileIndices; // animated tile index for each entry of tileRules
    /**
     * Current position in each tileRules row; update() advances it every tick and wraps it at the
     * row length.
     */
    public int[] animFrameIndices;
    // action 0, and the object kinds: a level sprite's image index
    private static final int IDLE = 0;
    private static final int KEY = 23;
    private static final int BONUS = 22;
    private static final int DISK = 20;
    private static final int PLATFORM2 = 18;
    private static final int PLATFORM = 9;
    private static final int WALKER = 7;
    private static final int SHOOTER = 5;
    private static final int HOPPER = 3;
    public int jumpHeight;
    /**
     * Pixel height of the option rows, summed in the constructor.
     */
    public int optionsHeight = 0;
    public int auxValue;
    public static int tickCounter;

    /**
     * Pixel width of s in the bitmap font. Each known glyph adds its width minus 1, because
     * drawText overlaps neighbours by one pixel, and any other character, such as a space or a
     * lower-case letter, adds 5. For "10", '1' adds 5 - 1 and '0' adds 8 - 1, 11 in all.
     */
    private static int textWidth(String s) {
        int width = 0;
        for (int charIndex = 0; charIndex < s.length(); charIndex++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d".indexOf(s.charAt(charIndex))) < 0) {
                width += 5;
            } else {
                width += charWidths[glyph / 17][glyph % 17] - 1;
            }
        }
        return width;
    }


    /**
     * Draws s one glyph at a time by clipping to the glyph's cell and drawing the whole font image
     * shifted so that glyph sits in the clip. Other characters leave a 5 px gap. The clip is left
     * on the last glyph, so callers reset it before drawing anything else.
     */
    private static void drawText(String s, int x, int y, Graphics graphics) {
        for (int charIndex = 0; charIndex < s.length(); charIndex++) {
            int glyph;
            if ((glyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZ!$%+,-.?0123456789*:;<>\u00c1\u010c\u010e\u00c9\u011a\u00cd\u013d\u0147\u00d3\u0158\u0160\u0164\u00da\u016e\u00dd\u017d".indexOf(s.charAt(charIndex))) < 0) {
                x += 5;
            } else {
                int row = glyph / 17;
                int col = glyph % 17;
                graphics.setClip(x, y, charWidths[row][col], 9);
                int offset = 0;
                // A glyph's x inside its row is the sum of the widths of the glyphs before it in
                // that row.
                for (int k = 0; k < col; k++) {
                    offset += charWidths[row][k];
                }
                // Row r of the font image starts 9r px down, so the image is drawn that far up.
                graphics.drawImage(fontImage, x - offset, y - row * 9, Graphics.TOP | Graphics.LEFT);
                x += charWidths[row][col] - 1;
            }
        }
    }

    /**
     * Starts half the measured width left of x, with the half rounded down.
     */
    private static void drawCenteredText(String s, int x, int y, Graphics graphics) {
        drawText(s, x - textWidth(s) / 2, y, graphics);
    }

    /**
     * Runs one tick for the current screenState and re-queues itself with callSerially only in
     * states that animate; the other states end the loop until a key handler or showNotify queues
     * it again.
     */
    public final void run() {
        Thread.yield();
        clock = System.currentTimeMillis();
        // The returned key bits are not used; the held flags come from keyPressed and keyReleased.
        getKeyStates();
        // Local copies, so the key 1 and key 3 overrides below never change the stored key flags.
        boolean leftHeld = this.leftHeld;
        boolean rightHeld = this.rightHeld;
        boolean upHeld = this.upHeld;
        boolean downHeld = this.downHeld;
        // Key 1 adds left and up, and key 3 adds right and up, so holding 1 jumps up and to the
        // left.
        if (upLeftHeld) {
            leftHeld = true;
            upHeld = true;
        }
        if (upRightHeld) {
            rightHeld = true;
            upHeld = true;
        }
        // A walk that has lost its direction keys drops to idle here, even on ticks that the 40 ms
        // limit skips.
        if (action == 1 && !leftHeld && !rightHeld) {
            setAnimation(IDLE);
        }
        // limit to one frame per 40 ms
        if (clock - lastFrameTime < 40L) {
            // Re-queue without doing the frame, so the loop keeps polling.
            Display.getDisplay(GameMidlet.midlet).callSerially(this);
            return;
        }
        boolean firePressed = false;
        // Taken only after the 40 ms check, so a fire release that lands between frames is used by
        // the next real frame.
        if (fireQueued) {
            firePressed = true;
            fireQueued = false;
        }
        // When another Displayable is shown the loop ends without re-queuing; showNotify starts it
        // again.
        if (Display.getDisplay(GameMidlet.midlet).getCurrent() != this) {
            return;
        }
        switch (screenState) {
            // First splash: ticks 1 to 5 dissolve the logo in, tick 5 also loads "/s.png" for the
            // second splash, and after tick 70 it moves on to state 2.
            case 1:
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
                    if (stateTimer > 70) {
                        setScreen(2);
                        stateTimer = 0;
                        renderScreen();
                    }
                }
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            // Second splash: the same dissolve, then at tick 5 the logo is freed and image groups
            // 0 and 1 are loaded while the last drawn frame stays on screen; after tick 50 the
            // main menu opens.
            case 2:
                if (stateTimer < 5) {
                    stateTimer++;
                    renderScreen();
                    if (stateTimer == 5) {
                        logoImage = null;
                        System.gc();
                        loadImageGroup(0);
                        loadImageGroup(1);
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
            // These states wait for keys and do not re-queue, so the loop stops here.
            case 3:
            case 4:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                break;
            // Play and the death wipe both step the game, so enemies and effects keep moving while
            // the wipe closes.
            case 5:
            case 6:
                update(leftHeld, rightHeld, upHeld, downHeld, firePressed);
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            case 7:
                // Levels below 12 use image group 2 and later levels use group 3; loadImageGroup(int)
                // does nothing if that group is already loaded.
                loadImageGroup(level < 12 ? 2 : 3);
                // Reads the level file, builds the level from it, and selects any story text for
                // this level.
                loadLevelFile(level);
                loadLevel();
                loadStoryText();
                getKeyStates();
                // One update before the first paint places the camera and sets sprite visibility.
                update(leftHeld, rightHeld, upHeld, downHeld, firePressed);
                // Entering 5 and then 11 flips levelTime twice, from 0 to a start moment and back
                // to an elapsed time near 0, so time spent reading the story is not counted;
                // fullRedraw makes the dialog paint the scene behind it.
                if (hintsEnabled && dialogLines != null) {
                    setScreen(5);
                    setScreen(11);
                    fullRedraw = true;
                } else {
                    setScreen(5);
                }
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            // Help paints once and waits for keys.
            case 9:
                renderScreen();
                break;
            // Game over frees the level, loads the menu images and shows "/go.png"; if that image
            // cannot be loaded the game goes straight to finishGame. A key release then calls
            // finishGame in keyReleased.
            case 10:
                unloadLevel();
                clearSprites();
                loadImageGroup(1);
                try {
                    logoImage = Image.createImage("/go.png");
                } catch (Throwable e) {
                    finishGame();
                }
                inputEnabled = true;
                renderScreen();
                break;
            case 11:
                renderScreen();
                break;
            // The results screen animates every tick until updateResults or a key moves on.
            case 12:
                updateResults();
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
            // The gate notice paints once; a key release resumes play and the loop.
            case 13:
                renderScreen();
                break;
            // End of the game: after 16 ticks of wipe the level is freed, the results are
            // prepared, and the ending text opens in state 19 without re-queuing.
            case 18:
                if (deathTimer < 16) {
                    deathTimer++;
                }
                if (deathTimer == 16) {
                    unloadLevel();
                    clearSprites();
                    prepareResults();
                    loadImageGroup(1);
                    showText(messages[51]);
                    setScreen(19);
                    renderScreen();
                    break;
                }
                renderScreen();
                Display.getDisplay(GameMidlet.midlet).callSerially(this);
                break;
        }
        // Measured after the work, so the 40 ms gap runs from the end of this frame.
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Picks story text for levels 0, 11 and 12 and clears any earlier text for other levels; run()
     * shows the dialog only when dialogLines ends up non-null and hints are on.
     */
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
     * Wraps s into 102x146 px pages with each line centred, stores the lines and their layout, and
     * goes back to the first page; callers then switch to a state that draws the dialog.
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

    /**
     * Loads each image of a group, replacing whatever the slots held.
     */
    private void loadImages(int group) {
        for (int index = 0; index < imageGroups[group].length; index++) {
            loadImage(imageGroups[group][index]);
        }
    }

    /**
     * Frees a group's images and asks for garbage collection so the next group has room.
     */
    private void unloadImages(int group) {
        for (int index = 0; index < imageGroups[group].length; index++) {
            frameImages[imageGroups[group][index]] = null;
        }
        System.gc();
    }

    /**
     * Loads image group `level`, a group number rather than a level. Group 0 also rebuilds the HUD
     * and frame sprites on every call. Groups 1 to 3 load only when their test slot is empty, and
     * first drop all sprites and the other two groups, so two of these sets are not held at once.
     */
    private void loadImageGroup(int level) {
        switch (level) {
            case 0:
                loadImages(level);
                cornerSprite = new Sprite(frameImages[0], 35, 26);
                footerSprite = new Sprite(frameImages[2], 17, 16);
                explosionSprite = new Sprite(frameImages[16], 55, 22);
                // The three icons reuse the frames of the pickups that grant them: 2 remote mine,
                // 3 mine, 1 freeze.
                bombIconB = new Sprite(frameImages[22], 15, 11);
                bombIconA = new Sprite(frameImages[22], 15, 11);
                freezeIcon = new Sprite(frameImages[22], 15, 11);
                bombIconB.setFrame(2);
                bombIconA.setFrame(3);
                freezeIcon.setFrame(1);
                freezeIcon.setPosition(55, 2);
                return;
            case 1:
                // Slot 15 is loaded only by group 1, so a filled slot means group 1 is already in
                // place.
                if (frameImages[15] == null) {
                    clearSprites();
                    unloadImages(2);
                    unloadImages(3);
                    loadImages(level);
                    return;
                }
                return;
            case 2:
                // Slot 4 belongs only to group 2, as slot 6 belongs only to group 3 below.
                if (frameImages[4] == null) {
                    clearSprites();
                    unloadImages(1);
                    unloadImages(3);
                    loadImages(level);
                    // The level arrays and layers refer to the previous tile images, so they are
                    // dropped too; run() loads the level file again straight after.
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
     * mineChoice leaves both where they are.
     */
    private void positionSlots() {
        if (mineChoice == 3) {
            bombIconA.setPosition(3, 163);
            bombIconB.setPosition(30, 163);
        } else if (mineChoice == 2) {
            bombIconB.setPosition(3, 163);
            bombIconA.setPosition(30, 163);
        }
    }


    /**
     * Must follow any player.setPosition that bypasses movePlayer, because movement and collision
     * code reads playerX and playerY rather than the sprite.
     */
    private void updatePlayerCenter() {
        playerX = player.getX() + 14;
        playerY = player.getY() + 25 - 1;
    }

    //========================================================    PLAYER UPDATES

    private void update(boolean isLeft, boolean isRight, boolean isUp, boolean isDown, boolean isFire) {
        if (freezeTimer > 0) {
            freezeTimer--;
        }
        // an attack animation returns to the action it interrupted
        if (action == 10 || action == 11 || action == 12) {
            setAnimation(interruptedAction);
            interruptedAction = 0;
        }
        // Earlier code may have moved the sprite with setPosition, so the cached centre is
        // refreshed before anything reads it.
        updatePlayerCenter();
        updateEffects();
        updateJetPack();
        updateBullets();
        updateDeath();
        applyBelts();
        updateMines();
        updateRemoteMine();
        // The head-height cell is checked first (hints, level exit, traps), then the feet-height
        // cell; either may complete the level.
        checkCellTrigger(false);
        checkCurrentCell();
        // Completing the level switched to results, so the level is freed, maxLevel is saved, and
        // the tick ends before later steps touch the cleared arrays.
        if (screenState == 12) {
            unloadLevel();
            clearSprites();
            saveSettings();
            return;
        }
        updateEnemies();

        // Vertical input is handled before horizontal, so a jump that up starts this tick already
        // takes its first sideways step in the move handlers.
        if (isDown && !isUp) {
            updateDown(isFire);
        } else if (isUp && !isDown) {
            updateUp(isLeft, isRight, isFire);
        }
        if (isLeft && !isRight) {
            updateMoveLeft(isUp, isFire);
        } else if (isRight && !isLeft) {
            updateMoveRight(isUp, isFire);
        }
        // No direction, or up and down together, counts as standing still.
        if ((!isLeft && !isRight && !isDown && !isUp) || (isDown && isUp)) {
            updateStanding(isFire);
        }
        // Left and right together cancel: walk or run stops, crouch walk becomes crouch, and the
        // standing rules then apply.
        if (isLeft && isRight) { //update in place
            if (action == 1 || action == 2) {
                setAnimation(IDLE);
            } else if (action == 4) {
                setAnimation(3);
            }
            updateStanding(isFire);
        }

        // step the animated map tiles
        for (int i = animTileIndices.length - 1; i >= 0; i--) {
            // Each rule row's animated tile shows its next entry, and every cell holding that
            // animated index changes with it.
            mapLayer.setAnimatedTile(animTileIndices[i], tileRules[i][animFrameIndices[i]]);
            animFrameIndices[i]++;
            if (animFrameIndices[i] == tileRules[i].length) {
                animFrameIndices[i] = 0;
            }
        }

        // Falling is resolved after the input moves, and then the camera follows the final
        // position.
        updateFall();
        updateCamera();
        // only sprites inside the 132x176 view are shown
        for (int i = 0; i < objectSprites.length; i++) {
            if (objectSprites[i] != player && objectSprites[i] != null) {
                // A sprite is hidden when its box lies wholly beyond one edge of the window; the
                // player is left out, its visibility being driven by the blink below.
                if (objectSprites[i].getX() > cameraX + 132 || objectSprites[i].getY() > cameraY + 176 || objectSprites[i].getX() + objectSprites[i].getWidth() < cameraX || objectSprites[i].getY() + objectSprites[i].getHeight() < cameraY) {
                    objectSprites[i].setVisible(false);
                } else {
                    objectSprites[i].setVisible(true);
                }
            }
        }

        // pointsTimer runs 0 to 3 and then parks at -1. Starting from 0, pointsY drops by 2 on four
        // ticks, 8 in all.
        if (pointsTimer >= 0) {
            pointsY -= 2;
            pointsTimer++;
            if (pointsTimer == 4) {
                pointsTimer = -1;
            }
        }

        // the player blinks until blinkTime is passed
        if (blinking) {
            if (blinkTime < clock) {
                blinking = false;
                player.setVisible(true);
            } else {
                // Toggling each tick makes the player flicker at half the frame rate until
                // blinkTime.
                player.setVisible(!player.isVisible());
            }
        }
    }

    /**
     * Runs the death sequence. Action 13 plays the explosion and then switches to the wipe, and
     * action 14 counts deathTimer to 16 and opens game over; in both, the explosion sprite keeps
     * dropping while the cell under it lets it.
     */
    private void updateDeath() {
        switch (action) {
            case 13:
                if (animTimer > 0) {
                    if (animTimer % 2 == 0) {
                        // One explosion frame per two ticks.
                        explosionSprite.nextFrame();
                    }
                    if (animTimer == 2) {
                        // The player sprite is removed once the explosion covers it.
                        layers.remove(player);
                    }
                    // nextFrame wraps to frame 0 after the last frame; stepping back keeps the
                    // final frame showing during the wipe. animTimer > 1 stops this before any
                    // frame has been advanced.
                    if (explosionSprite.getFrame() == 0 && animTimer > 1) {
                        explosionSprite.prevFrame();
                        setScreen(6);
                        action = 14;
                        deathTimer = 0;
                    }
                }
                animTimer++;
                if (canPass(explosionSprite.getX() + 27, explosionSprite.getY() + 22, 1)) {
                    dropExplosion();
                    return;
                }
                break;
            case 14:
                if (canPass(explosionSprite.getX() + 27, explosionSprite.getY() + 22, 1)) {
                    dropExplosion();
                }
                deathTimer++;
                if (deathTimer == 16) {
                    // Game over after 16 ticks; state 10 then ignores keys until its images are
                    // loaded.
                    setScreen(10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With jetPackOn set, action 9 advances its frames and sinks 2 px per tick where downward
     * passage is allowed. Once jetPackOn clears, the player returns to idle, facing right if
     * facing was 0. From the ground and walk actions, jetPackOn switches to 9 with a 5 px rise.
     * Any other action clears the flag, except 12, which keeps it.
     */
    private void updateJetPack() {
        if (action == 9) {
            if (jetPackOn) {
                player.nextFrame();
                if (checkCollision(playerX, playerY + 2, 1, true)) {
                    movePlayer(0, 2);
                }
            } else {
                setAnimation(IDLE);
                if (facing == 0) {
                    facing = 2;
                }
            }
        } else if (jetPackOn) {
            switch (action) {
                case 0:
                case 1:
                case 2:
                case 5:
                case 6:
                case 8:
                    setAnimation(9);
                    // Entering the jet pack lifts the player 5 px when the cell at the sprite's
                    // top allows upward passage.
                    if (checkCollision(playerX, player.getY() + 5 - 5, 2, true)) {
                        movePlayer(0, -5);
                    }
                    break;
                case 12:
                    return;
                default:
                    jetPackOn = false;
                    break;
            }
        }
    }

    /**
     * Moves the sprite and the cached centre together; use it rather than setPosition whenever the
     * centre should follow.
     */
    private void movePlayer(int x, int y) {
        player.setPosition(player.getX() + x, player.getY() + y);
        playerX += x;
        playerY += y;
    }

    /**
     * Handles right input for the current action. Each action has its own step size and collision
     * probes; most steps cost 1 energy and jet pack steps 3. A fire press during a moving action
     * starts the matching fire pose for one tick and fires a shot.
     */
    private void updateMoveRight(boolean isUp, boolean isFire) {
        if (facing == 1) {
            facing = 2;
            // Facing right drops the mirror, and the transform helper moves the sprite 28 px left
            // so the image stays in place. Turning during a jump drops a running jump to walking
            // speed.
            applySpriteTransform(player, 1, 2);
            if (action == 5) {
                landingAction = 1;
            }
        }
        if (action == 0) {
            // Walking refreshes lastStepTime on every step. Walking again within 350 ms of
            // stopping starts action 2, which moves 6 px instead of 4.
            if (lastStepTime + 350L > clock) {
                setAnimation(2);
            } else {
                setAnimation(1);
            }
        }

        switch (action) {
            case 1:
                // A step needs passage bit 8 at both the feet row and the row above; a blocked
                // step ends the walk.
                if (canPass(playerX + 4, playerY, 8) && canPass(playerX + 4, playerY - 12, 8)) {
                    movePlayer(4, 0);
                    player.nextFrame();
                    lastStepTime = clock;
                    damage(1);
                } else {
                    setAnimation(IDLE);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 2:
                // Running moves 6 px and does not refresh lastStepTime, so only walk steps open
                // the 350 ms window.
                if (canPass(playerX + 6, playerY, 8) && canPass(playerX + 6, playerY - 12, 8)) {
                    movePlayer(6, 0);
                    player.nextFrame();
                    damage(1);
                } else {
                    setAnimation(IDLE);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            // Crouching plus a direction becomes crouch walking; the move itself happens on the
            // next tick.
            case 3:
                setAnimation(4);
                break;
            case 4:
                // A crouched player is one row tall, so only the feet row is probed.
                if (!canPass(playerX + 2, playerY, 8)) {
                    //cannot move since ledge
                    setAnimation(3);
                } else {
                    movePlayer(2, 0);
                    player.nextFrame();
                    damage(1);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(11);
                    // Crouched shots start 15 px below the sprite top instead of 13.
                    fireBullet(15);
                }
                break;
            case 5:
                // All 18 steps are used, so the jump ends in the stored landing action.
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(landingAction);
                    return;
                }
                damage(1);
                // Falling steps go through moveWithSteps and rising steps through tryMove.
                // landingAction 2 jumps 6 px sideways per step, otherwise 4.
                if (jumpOffsets[jumpStep] > 0) {
                    if (landingAction == 2) {
                        moveWithSteps(6, jumpOffsets[jumpStep], 8);
                    } else {
                        moveWithSteps(4, jumpOffsets[jumpStep], 8);
                    }
                } else {
                    if (landingAction == 2) {
                        tryMove(6, jumpOffsets[jumpStep], 8);
                    } else {
                        tryMove(4, jumpOffsets[jumpStep], 8);
                    }
                }
                jumpStep++;
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                // Sideways drift while falling, 2 px, needing passage bits 1 and 8 together (value
                // 9) at both rows.
                if (canPass(playerX + 2, playerY, 9) && canPass(playerX + 2, playerY - 12, 9)) {
                    movePlayer(2, 0);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(landingAction);
                break;
            case 8:
                // Leaving a ladder sideways needs both rows clear and up released. The sprite is
                // unmirrored on a ladder, so facing right needs no transform change.
                if (canPass(playerX + 4, playerY, 8) && canPass(playerX + 4, playerY - 12, 8) && !isUp) {
                    setAnimation(1);
                    facing = 2;
                    damage(1);
                }
                break;
            case 9: //jet pack
                // The jet pack probes three points: the feet, the row above, and 5 px below the
                // sprite top.
                if (canPass(playerX + 5, playerY, 8) && canPass(playerX + 5, playerY - 12, 8) && canPass(playerX + 5, player.getY() + 5, 8)) {
                    movePlayer(5, 0);
                    damage(3);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirror image of updateMoveRight using passage bit 4 for leftward moves; the actions, step
     * sizes and energy costs are the same.
     */
    private void updateMoveLeft(boolean isUp, boolean isFire) {
        if (facing == 2) {
            // Facing left turns the mirror on, and the helper moves the sprite 28 px right so the
            // image stays in place.
            applySpriteTransform(player, 2, 1);
            facing = 1;
            if (action == 5) {
                landingAction = 1;
            }
        }
        if (action == 0) {
            if (lastStepTime + 350L > clock) {
                setAnimation(2);
            } else {
                setAnimation(1);
            }
        }

        switch (action) {
            case 1:
                if (canPass(playerX - 4, playerY, 4) && canPass(playerX - 4, playerY - 12, 4)) {
                    movePlayer(-4, 0);
                    damage(1);
                    lastStepTime = clock;
                    player.nextFrame();
                } else {
                    setAnimation(IDLE);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 2:
                if (canPass(playerX - 6, playerY, 4) && canPass(playerX - 6, playerY - 12, 4)) {
                    movePlayer(-6, 0);
                    damage(1);
                    player.nextFrame();
                } else {
                    setAnimation(IDLE);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 3:
                setAnimation(4);
                break;
            case 4:
                if (!canPass(playerX - 2, playerY, 4)) {
                    //cannot move since ledge
                    setAnimation(3);
                } else {
                    movePlayer(-2, 0);
                    damage(1);
                    player.nextFrame();
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(11);
                    fireBullet(15);
                }
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(landingAction);
                    return;
                }
                damage(1);
                if (jumpOffsets[jumpStep] > 0) {
                    if (landingAction == 2) {
                        moveWithSteps(-6, jumpOffsets[jumpStep], 4);
                    } else {
                        moveWithSteps(-4, jumpOffsets[jumpStep], 4);
                    }
                } else {
                    if (landingAction == 2) {
                        tryMove(-6, jumpOffsets[jumpStep], 4);
                    } else {
                        tryMove(-4, jumpOffsets[jumpStep], 4);
                    }
                }
                jumpStep++;
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                // Drifting left needs bits 4 and 1 together (value 5).
                if (canPass(playerX - 2, playerY, 5) && canPass(playerX - 2, playerY - 12, 5)) {
                    movePlayer(-2, 0);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(landingAction);
                break;
            case 8:
                if (canPass(playerX - 4, playerY, 4) && canPass(playerX - 4, playerY - 12, 4) && !isUp) {
                    setAnimation(1);
                    // Switching from action 8 to walking left turns the mirror on (TRANS_MIRROR),
                    // so the sprite shifts 28 px right to stay in place.
                    player.setPosition(player.getX() + 28, player.getY());
                    player.setTransform(Sprite.TRANS_MIRROR);
                    facing = 1;
                    damage(1);
                }
                break;
            case 9: //jet pack
                if (canPass(playerX - 5, playerY, 4) && canPass(playerX - 5, playerY - 12, 4) && canPass(playerX - 5, player.getY() + 5, 4)) {
                    movePlayer(-5, 0);
                    damage(3);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles up input: starts a climb or a jump from the ground, stands up from a crouch, grabs a
     * ladder during a jump or fall, climbs 3 px per tick, and raises the jet pack 5 px for 3
     * energy.
     */
    private void updateUp(boolean isLeft, boolean isRight, boolean isFire) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                // Ladder bit 32 is probed 2 px above the sprite top; the ladder is taken only with
                // no sideways input, otherwise the player jumps.
                if (checkCollision(playerX, player.getY() + 25 - 24 - 3, 32, false) && !isLeft && !isRight) {
                    setAnimation(8);
                } else {
                    // A standing jump lands as a walk, which updateStanding turns back into idle
                    // when no key is held.
                    landingAction = action == 0 ? 1 : action;
                    setAnimation(5);
                    jumpStep = 0;
                }
                break;
            case 3:
            case 4:
                // Standing up needs upward passage in the row above the feet.
                if (canPass(playerX, playerY - 12, 2)) {
                    setAnimation(landingAction);
                }
                break;
            case 5:
                // Jumping straight up. With left held, updateMoveLeft takes this tick's step; with
                // right held, updateMoveRight does, so this branch returns rather than take a
                // second step.
                if (!isLeft) {
                    if (isRight) {
                        return;
                    }
                    // A ladder reached mid-jump is grabbed.
                    if (checkCollision(playerX, player.getY() + 25 - 24, 32, false)) {
                        setAnimation(8);
                        return;
                    }
                    damage(1);
                    if (jumpStep == jumpOffsets.length) {
                        setAnimation(landingAction);
                        return;
                    }
                    if (jumpOffsets[jumpStep] > 0) {
                        moveWithSteps(0, jumpOffsets[jumpStep], 0);
                    } else {
                        tryMove(0, jumpOffsets[jumpStep], 0);
                    }
                    jumpStep++;
                    if (isFire) {
                        interruptedAction = action;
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
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(IDLE);
                break;
            case 8:
                if (checkCollision(playerX, player.getY() + 25 - 24 - 3, 32, false)) {
                    movePlayer(0, -3);
                    player.nextFrame();
                }
                break;
            case 9:
                if (canPass(playerX, player.getY() + 5 - 5, 2)) {
                    movePlayer(0, -5);
                    damage(3);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles down input: steps onto a ladder below, teleports from a type 10 cell, crouches,
     * starts a crouch walk, continues a jump, climbs down 3 px per tick, or lowers the jet pack 5
     * px.
     */
    private void updateDown(boolean isFire) {
        switch (action) {
            case 0:
                // Ladder bit in the row just below the sprite's bottom edge.
                if (checkCollision(playerX, player.getY() + 25, 32, false)) {
                    setAnimation(8);
                } else if (getTile(playerX, playerY + 1, 0) == 10 && !teleported) {
                    teleport(cellStates[cellX][cellY]);
                    teleported = true;
                } else if (!teleported) {
                    landingAction = action;
                    setAnimation(3);
                }
                break;
            case 1:
            case 2:
                if (checkCollision(playerX, player.getY() + 25, 32, false)) {
                    setAnimation(8);
                    break;
                }
                // Walk or run is remembered so that standing up returns to it.
                landingAction = action;
                setAnimation(4);
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(landingAction);
                } else {
                    if (jumpOffsets[jumpStep] > 0) {
                        moveWithSteps(0, jumpOffsets[jumpStep], 0);
                    } else {
                        tryMove(0, jumpOffsets[jumpStep], 0);
                    }
                    jumpStep++;
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 8:
                if (checkCollision(playerX, playerY + 3, 32, false)) {
                    movePlayer(0, 3);
                    player.nextFrame();
                }
                break;
            case 9: //jet pack
                if (canPass(playerX, playerY + 5, 1)) {
                    movePlayer(0, 5);
                }
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a tick with no direction input: fires from idle, crouch, fall and jet pack, turns
     * walking into idle and crouch walking into crouch, and lets a jump continue straight up or
     * down.
     */
    private void updateStanding(boolean isFire) {
        switch (action) {
            case 0:
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 1:
            case 2:
                setAnimation(IDLE);
                break;
            case 3:
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(11);
                    fireBullet(15);
                }
                break;
            case 4:
                setAnimation(3);
                break;
            case 5:
                if (jumpStep == jumpOffsets.length) {
                    setAnimation(landingAction);
                    return;
                }
                if (jumpOffsets[jumpStep] > 0) {
                    moveWithSteps(0, jumpOffsets[jumpStep], 0);
                } else {
                    tryMove(0, jumpOffsets[jumpStep], 0);
                }
                jumpStep++;
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 6:
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(10);
                    fireBullet(13);
                }
                break;
            case 7:
                setAnimation(IDLE);
                break;
            case 9:
                // Hovering with the jet pack costs 1 energy per idle tick.
                damage(1);
                if (isFire) {
                    interruptedAction = action;
                    setAnimation(12);
                    fireBullet(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches the player to an action's frame sequence and restarts it at frame 0. Action 13 sets
     * up the explosion once; repeated calls while exploding or dead return without changing
     * anything.
     */
    private void setAnimation(int animation) {
        switch (animation) {
            case 0:
                player.setFrameSequence(idleFrames);
                break;
            case 1:
                player.setFrameSequence(walkFrames);
                break;
            case 2:
                player.setFrameSequence(runFrames);
                break;
            case 3:
                player.setFrameSequence(crouchFrames);
                break;
            case 4:
                player.setFrameSequence(crouchWalkFrames);
                break;
            case 5:
                player.setFrameSequence(jumpFrames);
                break;
            case 6:
                player.setFrameSequence(fallFrames);
                break;
            case 7:
                player.setFrameSequence(landFrames);
                break;
            case 8:
                {
                    if (facing == 1) {
                        // A mirrored sprite is drawn 28 px to the right, so dropping the Sprite
                        // mirror transform needs a 28 px shift left. The facing-left
                        // branch of updateMoveLeft does the reverse.
                        player.setPosition(player.getX() - 28, player.getY());
                        player.setTransform(Sprite.TRANS_NONE);
                    }
                    facing = 0;
                    // snap the sprite onto the grid cell of the player
                    int tileCol = playerX / 12;
                    int tileRow = playerY / 12;
                    // The sprite is placed so that playerX is the cell's centre column and playerY
                    // its bottom row: playerX 50 and playerY 40 give cell (4, 3), sprite (40, 23)
                    // and centre (54, 47).
                    player.setPosition(tileCol * 12 + 6 - 14, tileRow * 12 + 12 - 25);
                    updatePlayerCenter();
                    player.setFrameSequence(ladderFrames);
                    break;
                }
            case 9:
                if (facing == 0) {
                    // The jet pack needs a side to face, so a ladder's facing 0 becomes right.
                    facing = 2;
                }
                player.setFrameSequence(jetPackFrames);
                break;
            case 10:
                player.setFrameSequence(fireFrames);
                break;
            case 11:
                player.setFrameSequence(crouchFireFrames);
                break;
            case 12:
                player.setFrameSequence(jetPackFireFrames);
                break;
            case 13:
                // The explosion is placed with its point (27, 22) one pixel below the player's
                // feet centre, the point updateDeath probes when it lets the explosion drop.
                if (action != 13 && action != 14) {
                    animTimer = 0;
                    explosionSprite.setFrame(0);
                    explosionSprite.setPosition(playerX - 27, playerY - 22 + 1);
                    // Index 1 draws it just under the top layer.
                    layers.insert(explosionSprite, 1);
                    break;
                }
                return;
            default:
                break;
        }
        action = (short) animation;
        player.setFrame(0);
    }

    /**
     * Reads one grid for the cell holding pixel (x, y): 0 tile type, 1 state, 2 id. Outside the
     * map it returns 0 but leaves cellX and cellY set to that outside cell.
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

    /**
     * checkCollision with gate handling turned on.
     */
    private boolean canPass(int x, int y, int flag) {
        return checkCollision(x, y, flag, true);
    }

    /**
     * True when the cell holding pixel (x, y) has every bit of flag set; flag 9, for example,
     * needs both bits 1 and 8. Pixels past the map's right or bottom edge, or more than 11 px left
     * or above it, fail; x/12 truncates toward zero, so x from -11 to -1 reads column 0.
     */
    private boolean checkCollision(int x, int y, int flag, boolean checkIce) {
        cellX = x / 12;
        cellY = y / 12;
        if (cellX >= 0 && cellY >= 0 && cellX < collisionMap.length && cellY < collisionMap[0].length) {
            if ((collisionMap[cellX][cellY] & flag) == flag) {
                return true;
            }
            // A type 8 cell also passes while any effect sprite shows the frame stored as its
            // state. Otherwise, with hintsEnabled, it switches to screen 13 and stores that state
            // in lockedGateKey.
            if (checkIce && tileTypes[cellX][cellY] == 8) {
                for (int j = keySprites.length - 1; j >= 0; j--) {
                    if (keySprites[j] != null && keySprites[j].getFrame() == cellStates[cellX][cellY]) {
                        return true;
                    }
                }
                if (hintsEnabled) {
                    setScreen(13);
                    lockedGateKey = (byte) cellStates[cellX][cellY];
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps the player's sprite inside the margins and the window inside the map. An axis whose
     * camera value is negative is left alone; loadLevel gives such values to maps smaller than the
     * screen, so a map 10 rows high (120 px) gets cameraY 60 - 88 = -28, which stays.
     */
    private void updateCamera() {
        //camera moves with Y
        if (cameraY >= 0) {
            // Scrolls up when the sprite top comes within cameraMarginTop of the window top.
            if (player.getY() - cameraMarginTop < cameraY) {
                cameraY = player.getY() - cameraMarginTop;
            }
            // Scrolls down when the sprite bottom comes within cameraMarginBottom of the window
            // bottom.
            if (player.getY() + 25 > cameraY + viewHeight - cameraMarginBottom) {
                cameraY = player.getY() + 25 + cameraMarginBottom - viewHeight;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            // The window may not show anything below the map.
            if (cameraY + viewHeight > mapHeight * 12) {
                cameraY = mapHeight * 12 - viewHeight;
            }
        }
        //camera moves with X
        if (cameraX >= 0) {
            // Facing left, the view eases 5 px per tick until the sprite's right edge sits
            // cameraMarginRight from the right side, and never passes the cameraMarginLeft limit on the
            // left. Facing right is the mirror of this. Facing 0 leaves cameraX unchanged.
            if (facing == 1) {
                if (player.getX() + 28 < cameraX - 5 + 132 - cameraMarginRight) {
                    cameraX -= 5;
                } else {
                    cameraX = player.getX() + 28 + cameraMarginRight - 132;
                }
                if (player.getX() - cameraMarginLeft < cameraX) {
                    cameraX = player.getX() - cameraMarginLeft;
                }
            } else if (facing == 2) {
                if (player.getX() > cameraX + 5 + cameraMarginLeft) {
                    cameraX += 5;
                } else {
                    cameraX = player.getX() - cameraMarginLeft;
                }
                if (player.getX() + 28 > cameraX + 132 - cameraMarginRight) {
                    cameraX = player.getX() + 28 + cameraMarginRight - 132;
                }
            }
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraX + 132 > mapWidth * 12) {
                cameraX = mapWidth * 12 - 132;
            }
        }
    }

    /**
     * Decides whether the player starts or keeps falling. With no sprite underfoot the fall lands
     * on cells; on a sprite it continues only if findPlatformAt(0, -1) also reports one, and then
     * passes through sprites. Action 6 turns into 7 when no fall happens, actions 8 and 9 never
     * start falling from open air, and action 10 does not while interruptedAction is 5.
     */
    private void updateFall() {
        // Platform row under the feet, or -1 for none.
        int platform = findPlatformAt(0, 0);
        boolean openBelow;
        // treated as free when neither the feet nor the body cell is free
        if (!(openBelow = canPass(playerX, player.getY() + 25, 1)) && !canPass(playerX, playerY, 1)) {
            openBelow = true;
        }
        // Free below and no platform: start or continue a fall that lands on cells and on
        // platforms.
        if (openBelow && platform == -1) {
            switch (action) {
                case 3:
                // Actions 3 and 4 become 1 and fall through, so landingAction is set to 1.
                case 4:
                    action = 1;
                case 0:
                case 1:
                case 2:
                    landingAction = action;
                    setAnimation(6);
                    fallSteps = 0;
                    break;
                case 6:
                    break;
                case 8:
                case 9:
                    return;
                case 10:
                    // A shot fired mid-jump keeps the jump alive: the next tick restores action 5
                    // and continues it.
                    if (interruptedAction == 5)
                        return;
                    break;
                default:
                    return;
            }
            // This fall stops on any platform it reaches.
            fallStep(true);
            return;
        }
        // A player resting on a platform has playerY one above its top, so only the lower probe
        // hits; both hit when the feet have sunk into it, and then the player falls through.
        if (openBelow && platform != -1) {
            boolean found = findPlatformAt(0, -1) != -1;
            if (found) {
                switch (action) {
                    case 3:
                    case 4:
                        action = 1;
                    case 0:
                    case 1:
                    case 2:
                        landingAction = action;
                        setAnimation(6);
                        fallSteps = 0;
                        break;
                    case 6:
                        break;
                    case 10:
                        if (interruptedAction == 5)
                            return;
                        break;
                    default:
                        return;
                }
                // This fall passes through platforms.
                fallStep(false);
                return;
            }
            // Standing on a platform: a fall in progress lands.
            switch (action) {
                case 6:
                    setAnimation(7);
                    break;
                default:
                    break;
            }
            return;
        }
        // Blocked below with no platform: a fall in progress lands.
        if (!openBelow && platform == -1) {
            switch (action) {
                case 6:
                    setAnimation(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One falling step of 3 + fallSteps px. The player moves where the step stays passable; if it
     * reaches a platform and checkFalling is set the player lands on it; if it reaches a blocked
     * cell the player lands on that cell's top. Speeds rise 3, 4, ..., 11 and stay at 11, so the
     * first nine ticks fall 63 px.
     */
    private void fallStep(boolean checkFalling) {
        int dy = 3 + fallSteps;
        int platform = findPlatformAt(0, dy);
        boolean openBelow;
        // As in updateFall, when both the target cell and the current cell block, the player
        // counts as free, so standing inside a blocked cell does not count as landing.
        if (!(openBelow = canPass(playerX, playerY + dy, 1)) && !canPass(playerX, playerY, 1)) {
            openBelow = true;
        }
        if (openBelow && platform == -1) {
            movePlayer(0, dy);
            if (dy < 11)
                fallSteps++;
        } else if (openBelow && platform >= 0) {
            if (checkFalling) {
                // Landing on a platform leaves playerY one pixel above its top, the exact height
                // that the platform code in updateEnemies tests to carry a rider.
                player.setPosition(player.getX(), objectSprites[platform].getY() - 25);
                setAnimation(7);
                updatePlayerCenter();
                return;
            }
            movePlayer(0, dy);
            if (dy < 11)
                fallSteps++;
        } else if (!openBelow) {
            // snap onto the top of the block below
            player.setPosition(player.getX(), (playerY + dy) / 12 * 12 - 25);
            updatePlayerCenter();
            setAnimation(7);
        }
    }

    private void dropExplosion() {
        // This uses the player's fallSteps, whose step stops growing at 11 as in fallStep, and
        // does not reset it on landing.
        if (canPass(explosionSprite.getX() + 27, explosionSprite.getY() + 22 + 3 + fallSteps, 1)) {
            explosionSprite.setPosition(explosionSprite.getX(), explosionSprite.getY() + 3 + fallSteps);
            if (3 + fallSteps < 11)
                fallSteps++;
            return;
        }
        // Moves the explosion down so the pixel row under it is the top of the next cell row.
        explosionSprite.setPosition(explosionSprite.getX(), ((explosionSprite.getY() + 22) / 12 + 1) * 12 - 22);
    }

    /**
     * Takes a downward jump step of dy with sideways dx. A sideways step that reaches a platform,
     * while not already on one, lands on it; otherwise the sideways part needs bit 1 plus
     * checkHeight at the feet and checkHeight a row up, and if blocked only the vertical part is
     * tried. The vertical part lands on a platform, moves freely inside the current cell row,
     * needs bit 1 to enter a new row, and otherwise lands.
     */
    private void moveWithSteps(int requestedDx, int dy, int checkHeight) {
        int dx = requestedDx;
        if (dx != 0) {
            int platform;
            if ((platform = findPlatformAt(dx, dy)) != -1 && findPlatformAt(0, 0) == -1) {
                player.setPosition(player.getX() + dx, objectSprites[platform].getY() - 25);
                updatePlayerCenter();
                setAnimation(landingAction);
                return;
            }
            if (checkCollision(playerX + dx, playerY + dy, 1 + checkHeight, true) && checkCollision(playerX + dx, playerY - 12 + dy, checkHeight, true))
                movePlayer(dx, dy);
            else
                dx = 0;
        }
        if (dx == 0) {
            int platform;
            if ((platform = findPlatformAt(0, dy)) != -1) {
                player.setPosition(player.getX(), objectSprites[platform].getY() - 25);
                updatePlayerCenter();
                setAnimation(landingAction);
                return;
            }

            if (playerY / 12 == (playerY + dy) / 12) {
                movePlayer(0, dy);
            } else if (checkCollision(playerX, playerY + dy, 1, true)) {
                movePlayer(0, dy);
            } else {
                // Lands on the bottom of the current row: playerY 47 with dy 5 enters row 4, and
                // if that cell blocks, the sprite y becomes 4 * 12 - 25 = 23, leaving playerY at
                // 47, the last pixel row of row 3.
                player.setPosition(player.getX(), (playerY / 12 + 1) * 12 - 25);
                updatePlayerCenter();
                setAnimation(landingAction);
            }
        }
    }

    /**
     * Sideways needs the feet row under onWallMask and the row above under onWallMask + 2.
     * Otherwise a vertical-only move needs the row above under mask 2, and if that also fails the
     * player starts falling with fallSteps reset.
     */
    private void tryMove(int dx, int dy, int onWallMask) {
        if (dx != 0) {
            if (canPass(playerX + dx, playerY + dy, onWallMask)) {
                if (canPass(playerX + dx, playerY - 12 + dy, onWallMask + 2)) {
                    movePlayer(dx, dy);
                    return;
                }
            }
        }
        // Without a sideways move, rising needs bit 2 in the row above the feet at the new height.
        if (canPass(playerX, playerY - 12 + dy, 2)) {
            movePlayer(0, dy);
            return;
        }
        // A blocked rise turns the jump into a fall from rest.
        setAnimation(6);
        fallSteps = 0;
    }

    /**
     * Moves a player standing on a belt cell: types 2 and 3 push 3 px left or right while their
     * state is 1, with no wall check, and type 6 pushes left in state 0 and right in state 1, only
     * where the destination passes. Jumping, falling, ladder and jet pack actions are not pushed.
     */
    private void applyBelts() {
        cellX = playerX / 12;
        // The cell just under the feet.
        cellY = (playerY + 1) / 12;
        if (cellX < 0 || cellY < 0 || cellX >= mapWidth || cellY >= mapHeight)
            return;
        switch (tileTypes[cellX][cellY]) {
            case 2:
                if ((action == 4 || action == 3 || action == 1 || action == 2 || action == 0) && cellStates[cellX][cellY] == 1)
                    movePlayer(-3, 0);
                break;
            case 3:
                if ((action == 4 || action == 3 || action == 1 || action == 2 || action == 0) && cellStates[cellX][cellY] == 1)
                    movePlayer(3, 0);
                break;
            case 6:
                if (action == 1 || action == 2 || action == 0) {
                    if (cellStates[cellX][cellY] == 0) {
                        if (canPass(playerX - 3, playerY, 4) && canPass(playerX - 3, playerY - 12, 4))
                            movePlayer(-3, 0);
                    } else if (canPass(playerX + 3, playerY, 8) && canPass(playerX + 3, playerY - 12, 8)) {
                        movePlayer(3, 0);
                    }
                } else if (action == 4 || action == 3) {
                    if (cellStates[cellX][cellY] == 0) {
                        if (canPass(playerX - 3, playerY, 4))
                            movePlayer(-3, 0);
                    } else if (canPass(playerX + 3, playerY, 8)) {
                        movePlayer(3, 0);
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Moves the player onto the second type 10 cell whose cell id is id, counting row by row from
     * the top left. The sprite is placed so playerX is the cell's centre and playerY the last
     * pixel row above the cell.
     */
    private void teleport(int id) {
        int count = 0;
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if ((tileTypes[x][y] == 10) && (cellIds[x][y] == id)) {
                    count += 1;
                    // the second marker with this id is the destination
                    if (count == 2) {
                        player.setPosition(x * 12 + 6 - 14, y * 12 - 25);
                        updatePlayerCenter();
                        updateCamera();
                        // break leaves only the inner loop, but count is then past 2, so no later
                        // marker moves the player again.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves player and enemy shots 7 px per tick. A player shot reaching a cell without bit 16
     * explodes; in a switch or secret cell it first triggers that cell, otherwise it moves and
     * hits the first enemy it overlaps. An enemy shot disappears in a blocking cell and costs the
     * player 100 energy on contact.
     */
    private void updateBullets() {
        int i;
        for (i = shootSprites.length - 1; i >= 0; i--) {
            if (shootSprites[i] != null) {
                // Shots are 4x4, so +2 is their centre.
                int myX = shootSprites[i].getX() + 2;
                int myY = shootSprites[i].getY() + 2;
                if (!checkCollision(myX, myY, 16, false))
                    removeBullet(myX, myY, i);
                else {
                    int type = getTile(myX, myY, 0);
                    int state = getTile(myX, myY, 1);
                    int id = getTile(myX, myY, 2);
                    switch (type) {
                        // Type 4 switch: swaps the tiles of switch cells with its state, clears
                        // the cells tagged with its id and toggles every other cell sharing that
                        // id.
                        case 4:
                            replaceTiles(state);
                            clearCells(id);
                            toggleCells(4, id);
                            removeBullet(myX, myY, i);
                            break;
                        // Secret wall: cleared, counted once because its type becomes 0, and the
                        // shot ends.
                        case 9:
                            clearCells(id);
                            tileTypes[myX / 12][myY / 12] = 0;
                            // secretsFound is a byte, so it wraps to negative after 127.
                            secretsFound++;
                            removeBullet(myX, myY, i);
                            break;
                        case 13:
                            replaceTiles(state);
                            clearCells(id);
                            toggleCells(13, id);
                            removeBullet(myX, myY, i);
                            break;
                        default:
                            break;
                    }
                    if (shootSprites[i] != null) {
                        if (shootDirections[i] == 1)
                            shootSprites[i].setPosition(shootSprites[i].getX() - 7, shootSprites[i].getY());
                        else
                            shootSprites[i].setPosition(shootSprites[i].getX() + 7, shootSprites[i].getY());
                        // This also marks every non-player object visible; update() recomputes
                        // visibility after this, before the paint.
                        for (int j = 0; j < itemTable.length; j++) {
                            if (objectSprites[j] == null) continue;
                            if (objectSprites[j] != player)
                                objectSprites[j].setVisible(true);
                            switch (itemTable[j][0]) {
                                // Walkers in states 2 and 3 are not hit; other walkers fall
                                // through to the hit test.
                                case WALKER:
                                    if (walkerState[itemTable[j][1]] > 1)
                                        break;
                                case HOPPER:
                                case SHOOTER:
                                    // The box test is cheap and runs first; the pixel test
                                    // confirms the overlap.
                                    if (shootSprites[i].collidesWith(objectSprites[j], false) && shootSprites[i].collidesWith(objectSprites[j], true)) {
                                        onEnemyHit(j);
                                        layers.remove(shootSprites[i]);
                                        shootSprites[i] = null;
                                    }
                                default:
                                    break;
                            }
                            if (shootSprites[i] == null) break;
                        }
                    }
                }
            }
        }

        for (i = enemyShotSprites.length - 1; i >= 0; i--) {
            if (enemyShotSprites[i] == null) continue;
            // The shot's centre is tested against bit 16.
            if (!checkCollision(enemyShotSprites[i].getX() + enemyShotSprites[i].getWidth() / 2, enemyShotSprites[i].getY() + enemyShotSprites[i].getHeight() / 2, 16, false)) {
                layers.remove(enemyShotSprites[i]);
                enemyShotSprites[i] = null;
            } else if (enemyShotSprites[i].collidesWith(player, false) && enemyShotSprites[i].collidesWith(player, true)) {
                spawnEffect(playerX - 13, player.getY() + 12 - 12);
                layers.remove(enemyShotSprites[i]);
                enemyShotSprites[i] = null;
                damage(100);
                hurtFlash = true;
                if (vibrateEnabled)
                    Display.getDisplay(GameMidlet.midlet).vibrate(150);
            } else {
                switch (enemyShotDirections[i]) {
                    case 1:
                        enemyShotSprites[i].setPosition(enemyShotSprites[i].getX() - 7, enemyShotSprites[i].getY());
                        break;
                    case 2:
                        enemyShotSprites[i].setPosition(enemyShotSprites[i].getX() + 7, enemyShotSprites[i].getY());
                        break;
                }
            }
        }
    }

    /**
     * Fires a player shot starting shiftY below the sprite top. Standing in a type 13 cell
     * operates that switch instead. Otherwise the highest free slot of ten is used and 2 energy
     * spent; a full pool fires nothing and costs nothing.
     */
    private void fireBullet(int shiftY) {
        cellX = playerX / 12;
        cellY = (player.getY() + player.getHeight() / 2) / 12;
        if (tileTypes[cellX][cellY] == 13) {
            replaceTiles(cellStates[cellX][cellY]);
            clearCells(cellIds[cellX][cellY]);
            toggleCells(13, cellIds[cellX][cellY]);
            return;
        }
        for (int i = shootSprites.length - 1; i >= 0; i--) {
            if (shootSprites[i] == null) {
                damage(2);
                int myX, myY;
                myY = player.getY() + shiftY + 2;
                if (facing == 1) {
                    myX = player.getX() - 2;
                    // The muzzle point is in a cell that stops shots: only a puff appears, and the
                    // 2 energy is already spent.
                    if (!checkCollision(myX, myY, 16, false)) {
                        spawnEffect(myX - 13, myY - 12);
                        return;
                    }
                    shootSprites[i] = new Sprite(frameImages[11], 4, 4);
                    layers.insert(shootSprites[i], 1);
                    // Left shots start 4 px left of the sprite, right shots at its right edge (x +
                    // 28).
                    shootSprites[i].setPosition(player.getX() - 4, player.getY() + shiftY);
                    shootDirections[i] = 1;
                } else {
                    myX = player.getX() + 28 + 2;
                    if (!checkCollision(myX, myY, 16, false)) {
                        spawnEffect(myX - 13, myY - 12);
                        return;
                    }
                    shootSprites[i] = new Sprite(frameImages[11], 4, 4);
                    layers.insert(shootSprites[i], 1);
                    shootSprites[i].setPosition(player.getX() + 28, player.getY() + shiftY);
                    shootDirections[i] = 2;
                }
                break;
            }
        }
    }

    private void removeBullet(int effectX, int effectY, int bulletIndex) {
        spawnEffect(effectX - 13, effectY - 12);
        layers.remove(shootSprites[bulletIndex]);
        shootSprites[bulletIndex] = null;
    }

    /**
     * Adds an enemy shot in the highest free slot; when all ten are in use the shot is dropped.
     */
    private void spawnEnemyBullet(int ex, int ey, byte shotDirection, int frame, int width, int height) {
        for (int i = enemyShotSprites.length - 1; i >= 0; i--) {
            if (enemyShotSprites[i] == null) {
                enemyShotSprites[i] = new Sprite(frameImages[frame], width, height);
                enemyShotSprites[i].setPosition(ex, ey);
                enemyShotDirections[i] = shotDirection;
                layers.insert(enemyShotSprites[i], 1);
                return;
            }
        }
    }

    /**
     * Sets a sprite's transform and moves it so the image stays over the same area. prot describes
     * the transform in place (bit 1 mirrored, bit 2 not mirrored, bit 4 rotated 180) and dir the
     * one wanted (0 or 2 plain, 1 mirror, 5 rotate 180, 6 mirror and rotate 180). The shooter
     * direction values use the same encoding, so a stored direction can be passed as prot.
     */
    private static void applySpriteTransform(Sprite spriteToTrans, int prot, int dir) {
        switch (dir) {
            case 0:
            case 2:
                if ((prot & 1) == 1) {
                    // Removing a mirror moves the image by one width, so the sprite is shifted
                    // back by that width.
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

    /**
     * Adds a 26x25 puff at (x, y), drawn above everything else; callers pass a centre point minus
     * (13, 12).
     */
    private void spawnEffect(int x, int y) {
        Sprite sprite = new Sprite(frameImages[1], 26, 25);
        sprite.setPosition(x, y);
        effects.addElement(sprite);
        layers.insert(sprite, 0);
    }

    /**
     * Raises each puff 2 px per tick and removes it after its last frame; the loop runs backwards
     * so removals do not skip elements.
     */
    private void updateEffects() {
        if (effects.size() == 0)
            return;
        Sprite sp = null;
        for (int i = effects.size() - 1; i >= 0; i--) {
            sp = (Sprite) effects.elementAt(i);
            sp.setPosition(sp.getX(), sp.getY() - 2);
            sp.nextFrame();
            // the effect is finished once its animation wraps around
            if (sp.getFrame() == 0) {
                effects.removeElementAt(i);
                layers.remove(sp);
            }
        }
    }

    /**
     * For each type 4 or type 13 cell whose state equals id, swaps its map tile with the partner
     * tile at the same index of the paired arrays, so each such cell must hold one tile of a pair.
     */
    private void replaceTiles(int id) {
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                if ((tileTypes[x][y] == 4) && (cellStates[x][y] == id)) {
                    if (findTileIndex(getTile(mapLayer, x, y), leftTiles) != -1)
                        setTile(mapLayer, x, y, armFrames[findTileIndex(getTile(mapLayer, x, y), leftTiles)]);
                    else
                        setTile(mapLayer, x, y, leftTiles[findTileIndex(getTile(mapLayer, x, y), armFrames)]);
                }
                if ((tileTypes[x][y] == 13) && (cellStates[x][y] == id)) {
                    if (findTileIndex(getTile(mapLayer, x, y), headFrames) != -1)
                        setTile(mapLayer, x, y, bodyFrames[findTileIndex(getTile(mapLayer, x, y), headFrames)]);
                    else
                        setTile(mapLayer, x, y, headFrames[findTileIndex(getTile(mapLayer, x, y), bodyFrames)]);
                }
            }
        }
    }

    private static void setTile(TiledLayer layer, int col, int row, int tile) {
        layer.setCell(col, row, tile);
    }

    private static int getTile(TiledLayer layer, int col, int row) {
        return layer.getCell(col, row);
    }

    /**
     * Toggles each cell with cell id targetCellId whose type is not tileIdToFind, switching its
     * state between 0 and 1 and its tile between static and animated forms. If no cell changed,
     * platforms whose switch id matches start or stop instead.
     */
    private void toggleCells(int tileIdToFind, int targetCellId) {
        int index = -1;
        boolean toggled = false;
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                if (tileTypes[x][y] != tileIdToFind && cellIds[x][y] == targetCellId) {
                    index = -1;
                    switch (tileTypes[x][y]) {
                        case 2:
                        case 3:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                // Finds which belt row, 8 to 15, holds the cell's static tile.
                                for (int i = 8; i <= 15; i++) if (findTileIndex(getTile(mapLayer, x, y), tileRules[i]) != -1) {
                                    index = i;
                                    break;
                                }
                                if (index != -1) {
                                    // Type 2 cells take the row 8 higher, which runs the same
                                    // frames backwards, so they animate the other way from type 3
                                    // cells.
                                    setTile(mapLayer, x, y, animTileIndices[index + (tileTypes[x][y] == 2? 8 : 0)]);
                                }
                                cellStates[x][y] = 1;
                            } else {
                                // Turning off: find which animated belt tile the cell holds and
                                // put back that row's first static tile.
                                for (int i = 8; i <= 23; i++) if (getTile(mapLayer, x, y) == animTileIndices[i]) {
                                    index = i;
                                    break;
                                }
                                if (index != -1) {
                                    setTile(mapLayer, x, y, tileRules[index - (tileTypes[x][y] == 2? 8 : 0)][0]);
                                }
                                cellStates[x][y] = 0;
                            }
                            break;
                        case 5:
                            toggled = true;
                            if (cellStates[x][y] == 0) {
                                cellStates[x][y] = 1;
                                // An empty cell gets row 1's animated tile, any other tile row
                                // 2's.
                                setTile(mapLayer, x, y, getTile(mapLayer, x, y) == 0? animTileIndices[1] : animTileIndices[2]);
                            } else {
                                cellStates[x][y] = 0;
                                // Turning off gives row 1 cells an empty tile and other cells row
                                // 2's first tile.
                                setTile(mapLayer, x, y, getTile(mapLayer, x, y) == animTileIndices[1]? 0 : tileRules[2][0]);
                            }
                            break;
                        case 6:
                            toggled = true;
                            // Type 6 belts reverse rather than stop: state 0 holds a row from 16
                            // to 23 and state 1 the row 8 lower, and applyBelts reads the state
                            // for the push direction.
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
                            // Type 11 cells pair static tiles 0, 2 and 3 with rows 5, 4 and 6, the
                            // same pairs placeAnimatedTiles sets up.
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
                            // Type 12 cells pair static tiles 0, 150 and 165 with rows 25, 24 and
                            // 26.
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
                case PLATFORM: case PLATFORM2:
                    if (platformSwitch[itemTable[i][1]] == targetCellId) {
                        platformMoving[itemTable[i][1]] = platformMoving[itemTable[i][1]] == 0? (short) 1 : 0;
                    }
                    break;
            }
        }
    }
    
    /**
     * Lowers energy by hp unless firstRun is false. At 0 it clamps and starts the explosion, which
     * setAnimation ignores when the player is already exploding or dead.
     */
    private void damage(int hp) {
        if (firstRun) energy -= hp;
        if (energy <= 0) {
            energy = 0;
            setAnimation(13);
        }
    }
    
    /**
     * Checks the cell at head height, 5 px below the sprite top: hint cells show their message,
     * exit cells complete the level, and trap types 11 and 12 hurt the player. cycleMsg, true from
     * key 0, reopens a hint already seen. Returns true only when a message was opened.
     */
    private boolean checkCellTrigger(boolean cycleMsg) {
        cellX = playerX / 12;
        cellY = (player.getY() + 5) / 12;
        if (cellX >= 0 && cellY >= 0 && cellX < tileTypes.length && cellY < tileTypes[0].length) {
            switch (tileTypes[cellX][cellY]) {
                case 1:
                    // The high bit of the cell state marks a message that was already shown
                    boolean unseen = (cellStates[cellX][cellY] >> 7 & 1) == 0;
                    int textId = unseen? cellStates[cellX][cellY] : cellStates[cellX][cellY] & 0x7F;
                    // Unseen messages show on their own only when hintsEnabled is set. cycleMsg
                    // forces a repeat even after the flag is set.
                    if ((unseen && hintsEnabled) || cycleMsg) {
                        // Stored ids start at 1, so id 1 opens messages[30].
                        showText(messages[30 + (textId - 1)]);
                        setScreen(11);
                        if (unseen) {
                            cellStates[cellX][cellY] |= 0x80;
                        }
                        return true;
                    }
                    break;
                case 7: // cell trigger
                    completeLevel();
                    break;
                case 11:
                case 12:
                    if (cellStates[cellX][cellY] == 1 && !blinking && action != 14) {
                        damage(250);
                        hurtFlash = true;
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
        
        return false;
    }
    
    /**
     * Checks the cell at the feet row: type 5 hurts for 150 while on, types 11 and 12 for 250
     * while on, type 16 for 250 in any state, type 7 completes the level, and type 15 counts a
     * secret once. Each hurt starts 1 s of invulnerability.
     */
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
                    hurtFlash = true;
                    blinkTime = clock + 1000;
                    blinking = true;
                    spawnEffect(playerX - 13, player.getY() + 12 - 12);
                    if (vibrateEnabled) {
                        Display.getDisplay(GameMidlet.midlet).vibrate(150);
                    }
                }
                break;
            case 7: // cell trigger
                completeLevel();
                break;
            case 11:
            case 12:
                if (cellStates[cellX][cellY] == 1 && !blinking && action != 14) {
                    damage(250);
                    hurtFlash = true;
                    blinkTime = clock + 1000;
                    blinking = true;
                    spawnEffect(playerX - 13, player.getY() + 12 - 12);
                    if (vibrateEnabled) {
                        Display.getDisplay(GameMidlet.midlet).vibrate(150);
                    }
                }
                break;
            case 15: // collectables
                secretsFound++;
                tileTypes[cellX][cellY] = 0;
                break;
            case 16:
                if (!blinking && action != 14) {
                    damage(250);
                    hurtFlash = true;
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
    
    /**
     * Advances to the next level once. The state check stops a second call in the same tick, since
     * both cell checks in update() can reach an exit.
     */
    private void completeLevel() {
        if (screenState == 12 || screenState == 18) {
            return;
        }
        
        level++;
        // Reaching level 20 goes to screen 18 without prepareResults or a maxLevel update.
        if (level >= 20) {
            setScreen(18);
        } else {
            setScreen(12);
            // setScreen(12) runs first and turns levelTime into an elapsed time, which
            // prepareResults then converts to seconds.
            prepareResults();
            if (level > maxLevel) {
                maxLevel = level;
            }
        }
    }
    
    /**
     * Returns the itemTable row whose sprite contains the probe point, or -1. objectSprites must be
     * indexed in parallel with itemTable.
     */
    private int findPlatformAt(int dx, int dy) {
        for (int i = 0; i < itemTable.length; i++) {
            switch (itemTable[i][0]) {
                case PLATFORM: case PLATFORM2:
                    // The probe point is one pixel under the feet, offset by (dx, dy);
                    // containsPoint includes both edges, so a sprite w wide covers w + 1 columns.
                    if (containsPoint(playerX + dx, playerY + 1 + dy, objectSprites[i])) {
                        return i;
                    }
                    break;
            }
        }
        return -1;
    }
    
    private static boolean containsPoint(int pX, int pY, Sprite sprite) {
        return pX >= sprite.getX() && pX <= sprite.getX() + sprite.getWidth()
                && pY >= sprite.getY() && pY <= sprite.getY() + sprite.getHeight();
    }

/**
 * Steps every object by kind, last row first: hoppers leap, shooters patrol and fire, walkers
 * patrol and attack, moving platforms carry a rider, and disks, bonuses and keys are collected on
 * contact. Touching an enemy in a harmful state costs 250 energy and starts 1 s of
 * invulnerability.
 */
private void updateEnemies() {

	for (int i = itemTable.length - 1; i >= 0; i--) {
		if (objectSprites[i] == null) {
			continue;
		}
		switch (itemTable[i][0]) {
			case HOPPER:
				// A positive freezeTimer freezes this enemy. The continue also skips the collision
				// check, so frozen enemies cannot hurt the player.
				if (freezeTimer > 0) {//freeze enemies
					continue;
				}
				// Low four bits of the step: 0 means resting, 1 to 10 index hopOffsets, and 11
				// ends the leap.
				switch (hopperStep[itemTable[i][1]] & 0x0f) {

					// A resting hopper shows frame 0 and checks its patrol bounds; it turns only
					// here, between leaps.
					case 0:
						objectSprites[i].setFrame(0);
						hopperStep[itemTable[i][1]] = 1;
						if ((hopperDirection[itemTable[i][1]]) == 1) {//left\right
							// Patrol bounds are tile columns times 12 px: hopperLeft is the left turn
							// point and hopperRight the right. 13 is the sprite width.
							if (objectSprites[i].getX() < hopperLeft[itemTable[i][1]] * 12) {
								applySpriteTransform(objectSprites[i], 1, 2);
								hopperDirection[itemTable[i][1]] = 2;
							}
						} else {
							if (objectSprites[i].getX() + 13 > hopperRight[itemTable[i][1]] * 12) {
								applySpriteTransform(objectSprites[i], 2, 1);
								hopperDirection[itemTable[i][1]] = 1;
							}
						}
						break;
					default:
						objectSprites[i].setFrame(1);
						// Step 11 rests on the next tick, so one cycle is 12 ticks: the rest
						// check, ten moves and this reset.
						if (hopperStep[itemTable[i][1]] > hopOffsets.length) {
							hopperStep[itemTable[i][1]] = 0;
							break;
						}
						// Rising steps show frame 1 and falling ones frame 2; step 1 rises 6 px
						// and step 6 falls 2 px.
						objectSprites[i].setFrame(hopOffsets[hopperStep[itemTable[i][1]] - 1] < 0 ? 1 : 2);
						int xInc = (hopperDirection[itemTable[i][1]] == 1) ? -1 : 1;
						objectSprites[i].setPosition(objectSprites[i].getX() + xInc, objectSprites[i].getY() + hopOffsets[hopperStep[itemTable[i][1]] - 1]);
						hopperStep[itemTable[i][1]]++;
						break;
				}
				// Contact needs both the box and the pixel test, and is skipped while the player
				// blinks or after death (action 14).
				if (!blinking) {
					if (objectSprites[i].collidesWith(player, false)) {
						if (objectSprites[i].collidesWith(player, true)) {
							if (action != 14) {
								damage(250);
								hurtFlash = true;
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
			case SHOOTER:
				if (freezeTimer > 0) {//freeze enemies
					continue;
				}
				switch (shooterState[itemTable[i][1]]) {

					case 0:
						int variant = 0;
						// Bit 2 of shooterDirection selects the second set of transforms (offset 4),
						// and bit 0 set means facing left.
						if ((shooterDirection[itemTable[i][1]] & 4) == 4) {
							variant = 4;
						}
						if ((shooterDirection[itemTable[i][1]] & 1) == 1) {//left\right
							// Turns at the left bound, the column value times 12.
							if (objectSprites[i].getX() < shooterLeft[itemTable[i][1]] * 12) {
								// The stored direction serves as prot, so a rotated shooter stays
								// rotated when it turns.
								applySpriteTransform(objectSprites[i], shooterDirection[itemTable[i][1]], 2 + variant);
								shooterDirection[itemTable[i][1]] = (byte) (2 + variant);
							} else {
								if (objectSprites[i].getFrame() < 3) {
									objectSprites[i].setPosition(objectSprites[i].getX() - 2, objectSprites[i].getY());
								}
								if (objectSprites[i].getFrame() == 5) {
									// At sequence index 5 it fires with chance about one in three,
									// since nextInt() % 3 is 0 for a third of values whatever the
									// sign. Firing switches to the default sequence showing image
									// frame 4.
									if (random.nextInt() % 3 == 0) {
										objectSprites[i].setFrameSequence(null);
										objectSprites[i].setFrame(4);
										shooterState[itemTable[i][1]] = 1;
									} else {
										objectSprites[i].nextFrame();
									}
								} else {
									objectSprites[i].nextFrame();
								}
							}
						} else {
							// Turns when its right edge (x + 21) would pass the right end of
							// column shooterRight.
							if (objectSprites[i].getX() + 21 > (shooterRight[itemTable[i][1]] + 1) * 12) {
								applySpriteTransform(objectSprites[i], shooterDirection[itemTable[i][1]], 1 + variant);
								shooterDirection[itemTable[i][1]] = (byte) (1 + variant);
							} else {
								if (objectSprites[i].getFrame() > 2) {
									objectSprites[i].setPosition(objectSprites[i].getX() + 2, objectSprites[i].getY());
								}
								if (objectSprites[i].getFrame() == 5) {
									if (random.nextInt() % 3 == 0) {
										objectSprites[i].setFrameSequence(null);
										objectSprites[i].setFrame(4);
										shooterState[itemTable[i][1]] = 1;
									} else {
										objectSprites[i].nextFrame();
									}
								} else {
									objectSprites[i].nextFrame();
								}

							}
						}
						break;
					case 1:
						// Rotated shooters fire 7 px lower; the shot leaves from the right edge
						// minus 4 when facing right, or from the left edge.
						int shotY = objectSprites[i].getY();
						if ((shooterDirection[itemTable[i][1]] & 4) == 4) {
							shotY = objectSprites[i].getY() + 11 - 4;
						}
						int xpos = objectSprites[i].getX() + objectSprites[i].getWidth() - 4;
						byte shotDirection = 2;
						if ((shooterDirection[itemTable[i][1]] & 1) == 1) {
							xpos = objectSprites[i].getX();
							shotDirection = 1;
						}
						spawnEnemyBullet(xpos, shotY, shotDirection, 11, 4, 4);
						// The next tick resumes the patrol.
						shooterState[itemTable[i][1]] = 2;
						break;
					case 2:
						shooterState[itemTable[i][1]] = 0;
						// setFrameSequence restarts at index 0 and prevFrame wraps to index 5,
						// where the patrol rolls for another shot on the next tick.
						objectSprites[i].setFrameSequence(shooterFrames);
						objectSprites[i].prevFrame();
						break;
				}
				if (!blinking) {
					if (objectSprites[i].collidesWith(player, false)) {
						if (objectSprites[i].collidesWith(player, true)) {
							if (action != 14) {
								damage(250);
								hurtFlash = true;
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

			case WALKER:
				if (freezeTimer > 0) {//freeze enemies
					continue;
				}
				switch (walkerState[itemTable[i][1]]) {
					// Deliberate fall-through. State 3 becomes 2 and still walks this frame, and
					// state 2 becomes 3 without moving, so a walker in 2 or 3 moves every other
					// frame.
					case 3:
						walkerState[itemTable[i][1]] = 2;
					case 0:
						if ((walkerDirection[itemTable[i][1]]) == 1) {//left\right
							if (objectSprites[i].getX() < walkerLeft[itemTable[i][1]] * 12) {
								applySpriteTransform(objectSprites[i], 1, 2);
								walkerDirection[itemTable[i][1]] = 2;
							} else {
								objectSprites[i].setPosition(objectSprites[i].getX() - 3, objectSprites[i].getY());
								objectSprites[i].nextFrame();
							}
						} else {
							// Walkers are 27 px wide; the right edge may not pass the end of
							// column walkerRight.
							if (objectSprites[i].getX() + 27 > (walkerRight[itemTable[i][1]] + 1) * 12) {
								applySpriteTransform(objectSprites[i], 2, 1);
								walkerDirection[itemTable[i][1]] = 1;
							} else {
								objectSprites[i].setPosition(objectSprites[i].getX() + 3, objectSprites[i].getY());
								objectSprites[i].nextFrame();
							}
						}
						if (walkerArmed[itemTable[i][1]] == 1) {
							// About one frame in 13, the walker attacks, but only if the player is
							// more than 28 px ahead in the facing direction.
							if (random.nextInt() % 13 == 0) {
								if ((walkerDirection[itemTable[i][1]] == 1 && player.getX() + 28 < objectSprites[i].getX())
										|| (walkerDirection[itemTable[i][1]] == 2 && player.getX() > objectSprites[i].getX() + 27)) {
									objectSprites[i].setFrameSequence(null);
									objectSprites[i].setFrame(4);
									walkerState[itemTable[i][1]] = 1;
								}
							}
						}
						break;
					// Attack: plays the default frames until the index wraps to 0, then fires a
					// 13x7 shot from image 19 two pixels below the top and returns to walking. The
					// shot takes the walker's direction value, which matches the shot encoding.
					case 1:
						objectSprites[i].nextFrame();
						if (objectSprites[i].getFrame() == 0) {
							spawnEnemyBullet((walkerDirection[itemTable[i][1]] == 1) ? objectSprites[i].getX() - 13 : objectSprites[i].getX() + 27, objectSprites[i].getY() + 2, (byte) walkerDirection[itemTable[i][1]], 19, 13, 7);
							walkerState[itemTable[i][1]] = 0;
							objectSprites[i].setFrameSequence(walkerFrames);
						}

						break;
					case 2:
						walkerState[itemTable[i][1]] = 3;
						break;
				}
				if (!blinking) {
					if (objectSprites[i].collidesWith(player, false)) {
						if (objectSprites[i].collidesWith(player, true)) {
							if (action != 14) {
								// Touching a walker in state 2 or 3 shows message 48 instead of
								// hurting the player. jetPackUnlocked limits this to the first time.
								if (walkerState[itemTable[i][1]] > 1) {
									if (!jetPackUnlocked) {
										showText(messages[48]);
										setScreen(11);
										jetPackUnlocked = true;
									}
								} else {
									damage(250);
									hurtFlash = true;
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
			// A moving platform steps 3 px per tick: motion 0 right until its right edge reaches
			// platformMax, 1 left until its x reaches platformMin, 2 down until its bottom reaches
			// platformMax, 3 up until its top reaches platformMin. A player rides it when playerX
			// is within its span and playerY is exactly one above its top.
			case PLATFORM:
			case PLATFORM2:
				if (platformMoving[itemTable[i][1]] == 1) {//the platform is moving
					switch (platformMotion[itemTable[i][1]]) {
						case 0:
							if (playerX >= objectSprites[i].getX() && playerX <= (objectSprites[i].getX() + objectSprites[i].getWidth())) {
								if (playerY == (objectSprites[i].getY() - 1)) {
									// The rider is carried first, then the platform moves.
									movePlayer(3, 0);
								}
							}
							objectSprites[i].setPosition(objectSprites[i].getX() + 3, objectSprites[i].getY());
							if ((objectSprites[i].getX() + objectSprites[i].getWidth()) >= platformMax[itemTable[i][1]]) {
								platformMotion[itemTable[i][1]] = 1;
							}
							break;
						case 1:
							if (playerX >= objectSprites[i].getX() && playerX <= (objectSprites[i].getX() + objectSprites[i].getWidth())) {
								if (playerY == (objectSprites[i].getY() - 1)) {
									movePlayer(-3, 0);
								}
							}
							objectSprites[i].setPosition(objectSprites[i].getX() - 3, objectSprites[i].getY());
							if ((objectSprites[i].getX()) <= platformMin[itemTable[i][1]]) {
								platformMotion[itemTable[i][1]] = 0;
							}
							break;
						case 2:
							if (playerX >= objectSprites[i].getX() && playerX <= (objectSprites[i].getX() + objectSprites[i].getWidth())) {
								if (playerY == (objectSprites[i].getY() - 1)) {
									if (canPass(playerX, playerY, 1) && !canPass(playerX, playerY + 3, 1)) {
										player.setPosition(player.getX(), ((playerY / 12) + 1) * 12 - 25);
										updatePlayerCenter();
									} else {
										movePlayer(0, 3);
									}
								}
							}
							objectSprites[i].setPosition(objectSprites[i].getX(), objectSprites[i].getY() + 3);
							if ((objectSprites[i].getY() + objectSprites[i].getHeight()) >= platformMax[itemTable[i][1]]) {
								platformMotion[itemTable[i][1]] = 3;
							}
							break;
						case 3:
							if (playerX >= objectSprites[i].getX() && playerX <= (objectSprites[i].getX() + objectSprites[i].getWidth())) {
								if (playerY == (objectSprites[i].getY() - 1)) {
									if (!canPass(playerX, player.getY() - 3, 2)) {
										switch (action) {
											case 0:
											case 1:
											case 2:
												landingAction = action;
												setAnimation(6);
												fallSteps = 0;
												break;
											case 3:
											case 4:
												action = 1;
												landingAction = action;
												setAnimation(6);
												fallSteps = 0;
												break;
										}
									} else {
										movePlayer(0, -3);
									}
								} else if (playerX >= objectSprites[i].getX() && playerX <= (objectSprites[i].getX() + objectSprites[i].getWidth())) {
									if (playerY < (objectSprites[i].getY() - 1) && playerY >= objectSprites[i].getY() - (3)) {
										player.setPosition(player.getX(), objectSprites[i].getY() - (3) - 25);
										updatePlayerCenter();
										switch (action) {
											case 5:
												setAnimation(landingAction);
												break;
											case 6:
												setAnimation(7);
												break;
										}
									}

								}
							}
							objectSprites[i].setPosition(objectSprites[i].getX(), objectSprites[i].getY() - 3);
							if ((objectSprites[i].getY()) <= platformMin[itemTable[i][1]]) {
								platformMotion[itemTable[i][1]] = 2;
							}
							break;
					}

				}
				break;
			case DISK:
				objectSprites[i].nextFrame();
				if (objectSprites[i].collidesWith(player, false)) {
					if (objectSprites[i].collidesWith(player, true)) {
						layers.remove(objectSprites[i]);
						bonusesFound++;
						addPoints(1, objectSprites[i].getX() + 5 - pointsWidth / 2, objectSprites[i].getY() - 9);
						objectSprites[i] = null;
					}
				}
				break;
			case BONUS:
				if (objectSprites[i].collidesWith(player, false)) {
					if (objectSprites[i].collidesWith(player, true)) {
						layers.remove(objectSprites[i]);
						bonusesFound++;
						// The frame selects the pickup: 0 is energy +150 (capped at 1000), 1 is
						// 300 ticks of freeze, and 2 and 3 are ammo. A mineChoice of -1 selects the
						// new weapon's slot.
						switch (objectSprites[i].getFrame()) {
							case 0:
								energy += 150;
								if (energy > 1000) {
									energy = 1000;
								}
								break;
							case 1:
								freezeTimer = 300;
								break;
							case 2:
								ammoB++;
								if (mineChoice == -1) {
									mineChoice = 2;
									positionSlots();
								}
								break;
							case 3:
								ammoA++;
								if (mineChoice == -1) {
									mineChoice = 3;
									positionSlots();
								}
								break;
						}
						objectSprites[i] = null;
					}
				}
				break;
			case KEY:
				if (objectSprites[i].collidesWith(player, false)) {
					if (objectSprites[i].collidesWith(player, true)) {
						layers.remove(objectSprites[i]);
						addKey(objectSprites[i]);
						objectSprites[i] = null;
					}
				}
				break;
		}
	}
}

private void addKey(Sprite spr) {
	for (int i = 0; i < keySprites.length; i++) {
		if (keySprites[i] == null) {
			keySprites[i] = spr;
			keySprites[i].setPosition(127 - 15 - (i * 9), 3);
			return;
		}
	}
}

private void prepareResults() {
	applySpriteTransform(player, facing, 2);
	facing = 2;
	player.setPosition(-28, 146);
	setAnimation(2);
	tallyStep = 1;
	shownSecrets = 0;
	shownBonuses = 0;
	shownKilled = 0;
	shownTime = 0;
	// Scaled down here because updateResults counts shownTime up to this value in steps of 10.
	levelTime /= 1000;
	// Fixed-point percentage of secretsFound against secretTotal: (a<<16)/(b<<8) is a*256/b, and
	// *25600>>16 scales that by 100/256. For example, 3 of 4 gives 192, then 192*25600>>16 = 75. A
	// divisor of zero throws ArithmeticException.
	secretsFound = (byte) ((secretsFound << 8 << 8) / (secretTotal << 8) * 25600 >> 8 >> 8);
	// Same percentage for bonusesFound against bonusTotal. For example, 1 of 2 gives 128, then
	// 50.
	bonusesFound = (byte) ((bonusesFound << 8 << 8) / (bonusTotal << 8) * 25600 >> 8 >> 8);
	// Same percentage for enemiesKilled against enemyTotal. These three results are the targets that
	// updateResults counts up to.
	enemiesKilled = (byte) ((enemiesKilled << 8 << 8) / (enemyTotal << 8) * 25600 >> 8 >> 8);
	fullRedraw = true;
}

private void updateResults() {

	// Results state machine. 1 walks the player in, 2 is a one-frame pause, and 3 to 6 count each
	// tally up by 10 per frame, clamp it to its target and move on. This method never leaves state
	// 7, and 8 walks the player off the right edge.
	switch (tallyStep) {
		case 1:
			player.nextFrame();
			player.setPosition(player.getX() + 6, player.getY());
			if (player.getX() + 14 > 66) {
				tallyStep = 2;
				setAnimation(IDLE);
			}
			break;
		case 2:
			tallyStep = 3;
			break;
		case 3:
			shownTime += 10;
			if (shownTime > levelTime) {
				shownTime = levelTime;
				tallyStep = 4;
				fullRedraw = true;
			}
			break;
		case 4:
			shownKilled += 10;
			if (shownKilled > enemiesKilled) {
				shownKilled = enemiesKilled;
				tallyStep = 5;
				fullRedraw = true;
			}
			break;
		case 5:
			shownSecrets += 10;
			if (shownSecrets > secretsFound) {
				shownSecrets = secretsFound;
				tallyStep = 6;
				fullRedraw = true;
			}
			break;
		case 6:
			shownBonuses += 10;
			if (shownBonuses > bonusesFound) {
				shownBonuses = bonusesFound;
				tallyStep = 7;
				fullRedraw = true;
			}
			break;
		case 7:
			break;
		case 8:
			player.nextFrame();
			player.setPosition(player.getX() + 6, player.getY());
			if (player.getX() > 132) {
				if (level >= 20) {
					finishGame();
					return;
				}
				setScreen(7);
			}
			break;
	}

}

private void clearCells(int id) {
	for (int i = 0; i < mapWidth; i++) {
		for (int c = 0; c < mapHeight; c++) {
			// Clears every cell tagged id from both layers. Type 14 cells also restore their
			// collision value from cellStates.
			if (cellIds[i][c] == id) {
				if (tileTypes[i][c] == 14) {
					collisionMap[i][c] = cellStates[i][c];
					setTile(mapLayer, i, c, 0);
				} else if (tileTypes[i][c] == 9) {
					setTile(mapLayer, i, c, 0);
				}
				setTile(overlayLayer, i, c, 0);
			}
		}
	}
}

private void addPoints(int amount, int labelX, int labelY) {
	score += amount;
	if (amount > 0) {
		pointsText = amount + "0";
		pointsTimer = 0;
	}
	if (score > 999) {
		scoreText = "" + score;
	} else if (score > 99) {
		scoreText = "0" + score;
	} else if (score > 9) {
		scoreText = "00" + score;
	} else if (score >= 0) {
		scoreText = "000" + score;
	}
	scoreText += "0";
	scoreX = 132 - textWidth(scoreText) - 3;
	pointsX = labelX;
	pointsY = labelY;
	
}

private void saveHighScore() {
	score *= 10;
	for (int i = 0; i < 6; i++) {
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
	nameLetters = null;
}

    /**
     * Mirrors layMine for the single remote mine using frame 1, but has no free-slot or
     * action check.
     */
    private void layRemoteMine() {
        this.remoteMine = new Sprite(frameImages[10], 12, 9);
        this.remoteMine.setFrame(1);
        if (this.facing == 1) {
            if (this.canPass(this.player.getX() + 14 - 10 - 6, this.playerY - 9 + 1, 4)) {
                this.remoteMine.setPosition(this.player.getX() + 14 - 10 - 12, this.playerY - 9 + 1);
            }
            else {
                this.remoteMine.setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
            }
            this.remoteMineSlide = -1;
        }
        else {
            if (this.canPass(this.player.getX() + 14 + 10 + 6, this.playerY - 9 + 1, 8)) {
                this.remoteMine.setPosition(this.player.getX() + 14 + 10, this.playerY - 9 + 1);
            }
            else {
                this.remoteMine.setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
            }
            this.remoteMineSlide = 1;
        }
        // LayerManager draws index 0 on top, so index 1 places the mine just under the top layer.
        this.layers.insert(this.remoteMine, 1);
        --this.ammoB;
        if (this.ammoB == 0) {
            // When one ammo type runs out, mineChoice switches to the other type's value, or to -1
            // when both are empty.
            this.mineChoice = this.ammoA > 0 ? (byte)3 : -1;
            this.positionSlots();
        }
    }

    private void layMine() {
        if (action != 0 && action != 3) {
            return;
        }
        for (int i = this.mineSprites.length - 1; i >= 0; --i) {
            if (this.mineSprites[i] == null) {
                this.mineSprites[i] = new Sprite(frameImages[10], 12, 9);
                this.mineSprites[i].setFrame(0);
                if (this.facing == 1) {
                    if (this.canPass(this.player.getX() + 14 - 10 - 6, this.playerY - 9 + 1, 4)) {
                        this.mineSprites[i].setPosition(this.player.getX() + 14 - 10 - 12, this.playerY - 9 + 1);
                    }
                    else {
                        this.mineSprites[i].setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
                    }
                    this.mineSlides[i] = -1;
                }
                else {
                    if (this.canPass(this.player.getX() + 14 + 10 + 6, this.playerY - 9 + 1, 8)) {
                        this.mineSprites[i].setPosition(this.player.getX() + 14 + 10, this.playerY - 9 + 1);
                    }
                    else {
                        this.mineSprites[i].setPosition(this.player.getX() + 14 - 6, this.playerY - 9 + 1);
                    }
                    this.mineSlides[i] = 1;
                }
                this.layers.insert(this.mineSprites[i], 1);
                --this.ammoA;
                if (this.ammoA == 0) {
                    this.mineChoice = this.ammoB > 0 ? (byte)2 : -1;
                    this.positionSlots();
                }
                return;
            }
        }
    }

    private void updateMines() {
        for (int i = this.mineSprites.length - 1; i >= 0; --i) {
            if (this.mineSprites[i] != null) {
                if (this.mineSlides[i] < 0) {
                    // The sprite moves only while canPass returns true for the probe point just
                    // past its leading edge; a false result stops the slide at once.
                    if (this.canPass(this.mineSprites[i].getX() - 6 - this.slideSpeeds[-this.mineSlides[i]], this.mineSprites[i].getY() + 9 - 1, 4)) {
                        this.mineSprites[i].setPosition(this.mineSprites[i].getX() - this.slideSpeeds[-this.mineSlides[i]], this.mineSprites[i].getY());
                        --this.mineSlides[i];
                        // Reaching the array length ends the slide, which also keeps the next
                        // index inside slideSpeeds.
                        if (-this.mineSlides[i] == this.slideSpeeds.length) {
                            this.mineSlides[i] = 0;
                        }
                    }
                    else {
                        this.mineSlides[i] = 0;
                    }
                }
                else if (this.mineSlides[i] > 0) {
                    if (this.canPass(this.mineSprites[i].getX() + 6 + this.slideSpeeds[this.mineSlides[i]], this.mineSprites[i].getY() + 9 - 1, 8)) {
                        this.mineSprites[i].setPosition(this.mineSprites[i].getX() + this.slideSpeeds[this.mineSlides[i]], this.mineSprites[i].getY());
                        ++this.mineSlides[i];
                        if (this.mineSlides[i] == this.slideSpeeds.length) {
                            this.mineSlides[i] = 0;
                        }
                    }
                    else {
                        this.mineSlides[i] = 0;
                    }
                }
                if (this.canPass(this.mineSprites[i].getX() + 6, this.mineSprites[i].getY() + 9, 1)) {
                    this.mineSprites[i].setPosition(this.mineSprites[i].getX(), this.mineSprites[i].getY() + 8);
                    if (!this.canPass(this.mineSprites[i].getX() + 6, this.mineSprites[i].getY() + 9, 1)) {
                        this.cellY = (this.mineSprites[i].getY() + 9) / 12;
                        this.mineSprites[i].setPosition(this.mineSprites[i].getX(), this.cellY * 12 - 9);
                    }
                }
                for (int j = this.objectSprites.length - 1; j >= 0; --j) {
                    if (this.objectSprites[j] != null) {
                        switch (this.itemTable[j][0]) {
                            case 8: {
                                // this target is only hit by a mine that has stopped sliding
                                if (this.mineSlides[i] != 0) {
                                    break;
                                }
                            }
                            case HOPPER:
                            case SHOOTER:
                            case WALKER: {
                                if (this.objectSprites[j].collidesWith(this.mineSprites[i], false) && this.objectSprites[j].collidesWith(this.mineSprites[i], true)) {
                                    this.onEnemyHit(j);
                                    this.spawnEffect(this.mineSprites[i].getX() + 6 - 13, this.mineSprites[i].getY() + 4 - 12);
                                    this.layers.remove(this.mineSprites[i]);
                                    this.mineSprites[i] = null;
                                    break;
                                }

                                break;
                            }
                        }
                        // A mine is removed after its first hit, so it strikes at most one
                        // target per tick. The loop must stop before touching the now-null slot.
                        if (this.mineSprites[i] == null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same slide and fall rules as updateMines, but with no collision checks. Does
     * nothing when no remote mine exists.
     */
    private void updateRemoteMine() {
        if (this.remoteMine == null) {
            return;
        }
        if (this.remoteMineSlide < 0) {
            if (this.canPass(this.remoteMine.getX() - 6 - this.slideSpeeds[-this.remoteMineSlide], this.remoteMine.getY() + 9 - 1, 4)) {
                this.remoteMine.setPosition(this.remoteMine.getX() - this.slideSpeeds[-this.remoteMineSlide], this.remoteMine.getY());
                --this.remoteMineSlide;
                if (-this.remoteMineSlide == this.slideSpeeds.length) {
                    this.remoteMineSlide = 0;
                }
            }
            else {
                this.remoteMineSlide = 0;
            }
        }
        else if (this.remoteMineSlide > 0) {
            if (this.canPass(this.remoteMine.getX() + 6 + this.slideSpeeds[this.remoteMineSlide], this.remoteMine.getY() + 9 - 1, 8)) {
                this.remoteMine.setPosition(this.remoteMine.getX() + this.slideSpeeds[this.remoteMineSlide], this.remoteMine.getY());
                ++this.remoteMineSlide;
                if (this.remoteMineSlide == this.slideSpeeds.length) {
                    this.remoteMineSlide = 0;
                }
            }
            else {
                this.remoteMineSlide = 0;
            }
        }
        if (this.canPass(this.remoteMine.getX() + 6, this.remoteMine.getY() + 9, 1)) {
            this.remoteMine.setPosition(this.remoteMine.getX(), this.remoteMine.getY() + 8);
            if (!this.canPass(this.remoteMine.getX() + 6, this.remoteMine.getY() + 9, 1)) {
                this.cellY = (this.remoteMine.getY() + 9) / 12;
                this.remoteMine.setPosition(this.remoteMine.getX(), this.cellY * 12 - 9);
            }
        }
    }

    /**
     * Applies one hit to target i. Types 7, 3 and 5 count down a hit counter and score 2, 3 and 3.
     * Type 8 calls damage(100) and sets hurtFlash.
     */
    private void onEnemyHit(int i) {
        int points = 0;
        boolean destroy = false;
        switch (this.itemTable[i][0]) {
            case WALKER: {
                points = 2;
                --this.walkerHits[this.itemTable[i][1]];
                if (this.walkerHits[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            case HOPPER: {
                points = 3;
                --this.hopperHits[this.itemTable[i][1]];
                if (this.hopperHits[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            case SHOOTER: {
                points = 3;
                --this.shooterHits[this.itemTable[i][1]];
                if (this.shooterHits[this.itemTable[i][1]] == 0) {
                    destroy = true;
                    break;
                }
                break;
            }
            // This target is never removed here, and it shows no point label because points stays 0.
            case 8: {
                damage(100);
                this.hurtFlash = true;
                if (MainScreen.vibrateEnabled) {
                    Display.getDisplay(GameMidlet.midlet).vibrate(150);
                }
                break;
            }
        }
        this.spawnEffect(this.objectSprites[i].getX() + this.objectSprites[i].getWidth() / 2 - 13, this.objectSprites[i].getY() + this.objectSprites[i].getHeight() / 2 - 12);
        if (points > 0) {
            // The width is measured for points followed by "0", for example "30" when points = 3. This
            // centres the label over the target, and the label sits 9 pixels above the target's
            // top.
            int width = textWidth(points + "0");
            this.addPoints(points, this.objectSprites[i].getX() + this.objectSprites[i].getWidth() / 2 - width / 2, this.objectSprites[i].getY() - 9);
        }
        if (destroy) {
            this.layers.remove(this.objectSprites[i]);
            this.objectSprites[i] = null;
            // enemiesKilled counts each target removed here.
            ++this.enemiesKilled;
        }
    }

    private void detonateRemoteMine() {
        this.spawnEffect(this.remoteMine.getX() + 6 - 13, this.remoteMine.getY() + 4 - 12);
        // Unlike a mine, the remote mine hits every overlapping target, not just the first.
        for (int i = this.objectSprites.length - 1; i >= 0; --i) {
            if (this.objectSprites[i] != null) {
                switch (this.itemTable[i][0]) {
                    case 8:
                    case WALKER:
                    case SHOOTER:
                    case HOPPER: {
                        if (this.objectSprites[i].collidesWith(this.remoteMine, false) && this.objectSprites[i].collidesWith(this.remoteMine, true)) {
                            this.onEnemyHit(i);
                            break;
                        }

                        break;
                    }
                }
            }
        }
        // Needs a non-null remoteMine. It is removed only after the hits, so the collision tests
        // above still see it.
        this.layers.remove(this.remoteMine);
        this.remoteMine = null;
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
                this.playMusic(this.levelStartMusic);
                return;
            }
            case 10: {
                this.inputEnabled = false;
                return;
            }
            case 12: {
                this.playMusic(this.levelDoneMusic);
                break;
            }
            case 16: {
                final Vector lines = new Vector();
                final Vector positions = new Vector();
                wrapText(MainScreen.messages[50], 92, 136, 1, lines, positions);
                this.dialogLines = new String[lines.size()];
                this.dialogLineLayout = new int[lines.size()][];
                copyLines(lines, positions, this.dialogLines, this.dialogLineLayout);
                for (int i = 0; i < this.dialogLineLayout.length; ++i) {
                    this.dialogLineLayout[i][1] += 15 + MainScreen.smallFont.getHeight() + 11;
                }
                this.nameLetters = new String[6];
                for (int j = 0; j < 6; ++j) {
                    if (j < this.playerName.length()) {
                        this.nameLetters[j] = this.playerName.substring(j, j + 1);
                    }
                    else {
                        this.nameLetters[j] = " ";
                    }
                }
                return;
            }
            case 18: {
                this.levelTime = System.currentTimeMillis() - this.levelTime;
                this.deathTimer = 0;
                return;
            }
            default: {
                return;
            }
        }
        // Flips levelTime between a start moment and an elapsed time. A stored elapsed 5000 at now
        // = 100000 becomes 95000, and applying the same step later gives back the elapsed time.
        // Case 18 does the same.
        this.levelTime = System.currentTimeMillis() - this.levelTime;
        this.getKeyStates();
    }

    public final void keyPressed(int keyCode) {
        int gameAction = 9999;
        if (keyCode != -1 && keyCode != -4) {
            gameAction = this.getGameAction(keyCode);
        }
        // keys 1 and 3 also count as the diagonals up-left and up-right
        this.leftHeld = (keyCode == KEY_NUM4 || gameAction == LEFT || keyCode == KEY_NUM1 || this.leftHeld);
        // Each flag is OR-ed with its old value, so a press here only ever sets it.
        this.rightHeld = (keyCode == KEY_NUM6 || gameAction == RIGHT || keyCode == KEY_NUM3 || this.rightHeld);
        this.upHeld = (keyCode == KEY_NUM2 || gameAction == UP || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || this.upHeld);
        this.downHeld = (keyCode == KEY_NUM8 || gameAction == DOWN || this.downHeld);
        this.upLeftHeld = (keyCode == KEY_NUM1);
        this.upRightHeld = (keyCode == KEY_NUM3);
    }

	public final void keyReleased(int keyCode) {

		int gameAction = 9999;
		if (keyCode != -1 && keyCode != -4) {

			gameAction = getGameAction(keyCode);
		}
		if (keyCode == '1') {
			upLeftHeld = false;
		}
		if (keyCode == '3') {
			upRightHeld = false;
		}
		boolean isActionKeyReleased = keyCode == '5' || gameAction == FIRE;
		boolean isLeftReleased = keyCode == '4' || gameAction == LEFT || keyCode == '1';
		boolean isUpReleased = keyCode == '2' || gameAction == UP || keyCode == '1' || keyCode == '3';

		boolean isRightReleased = keyCode == '6' || gameAction == RIGHT || keyCode == '3';
		boolean isDownReleased = keyCode == '8' || gameAction == DOWN;
		leftHeld = isLeftReleased ? false : leftHeld;
		rightHeld = isRightReleased ? false : rightHeld;
		upHeld = isUpReleased ? false : upHeld;
		downHeld = isDownReleased ? false : downHeld;
		boolean isSoftLeftReleased = keyCode == -1;
		boolean isSoftRightReleased = keyCode == -4;
		
		if (!inputEnabled) {
			return;
		}
		switch (screenState) {
		case 1:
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

			if (isActionKeyReleased || isSoftLeftReleased || isSoftRightReleased) {
				if (messages[0].equals(mainMenuItems[mainMenuIndex])) {
					// new game
					setScreen(7);
					resetState();
					// A startFrom of 0 starts at level maxLevel. Any other value picks level
					// startFrom - 1, so a startFrom of 3 starts level 2.
					level = startFrom == 0 ? (byte) maxLevel : (byte) (startFrom - 1);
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
					inputEnabled = false;
					showText(messages[28]);
					inputEnabled = true;
					setScreen(9);
					renderScreen();
				} else if (messages[3].equals(mainMenuItems[mainMenuIndex])) {

					GameMidlet.exitApp();
				}
			} else if (isUpReleased) {
				mainMenuIndex--;
				if (mainMenuIndex < 0) {
					mainMenuIndex = (byte) (mainMenuItems.length - 1);
				}
				renderScreen();
			} else if (isDownReleased) {
				mainMenuIndex++;
				if (mainMenuIndex == mainMenuItems.length) {
					mainMenuIndex = 0;
				}
				renderScreen();
			}
			break;
		case 4:
			if (isActionKeyReleased || isSoftLeftReleased || isSoftRightReleased) {
				if (messages[24].equals(pauseItems[pauseIndex])) {
					setScreen(5);
					renderScreen();
					Display.getDisplay(GameMidlet.midlet).callSerially(this);
				} else if (messages[1].equals(pauseItems[pauseIndex])) {
					setScreen(14);
					fullRedraw = true;
					renderScreen();
				} else if (messages[25].equals(pauseItems[pauseIndex])) {
					setScreen(3);
					unloadLevel();
					loadImageGroup(1);
					renderScreen();
					playMusic(bgmPlayer);

				} else if (messages[3].equals(pauseItems[pauseIndex])) {
					GameMidlet.exitApp();
				}
			} else if (isUpReleased) {
				pauseIndex--;
				if (pauseIndex < 0) {
					pauseIndex = (byte) (pauseItems.length - 1);
				}
				renderScreen();
			} else if (isDownReleased) {
				pauseIndex++;
				if (pauseIndex == pauseItems.length) {
					pauseIndex = 0;
				}
				renderScreen();
			}
			break;
		case 5:
			if (keyCode == '0') {
				// The jet pack toggle runs only when checkCellTrigger(true) returns false and
				// jetPackUnlocked is set.
				if (!checkCellTrigger(true) && jetPackUnlocked) {
					jetPackOn = !jetPackOn;
				}
			} else if (keyCode == '*') {
				if (mineChoice == 2 && ammoA > 0) {
					mineChoice = 3;
					positionSlots();
				} else if (mineChoice == 3 && ammoB > 0) {
					mineChoice = 2;
					positionSlots();
				}
			} else if (keyCode == '#') {
				if (remoteMine != null) {
					detonateRemoteMine();
				} else if (mineChoice == 3) {
					layMine();
				} else if (mineChoice == 2) {
					layRemoteMine();
				}
			} else if (isActionKeyReleased) {
				fireQueued = true;
			} else if (isDownReleased) {
				teleported = false;
			} else if (isSoftLeftReleased || isSoftRightReleased) {
				pauseIndex = 0;
				setScreen(4);
				renderScreen();
			}
			break;
		case 8:
		case 14:
			if (isActionKeyReleased || isRightReleased || isLeftReleased || isSoftLeftReleased || isSoftRightReleased) {
				if (messages[9].equals(optionLabels[optionIndex])) {
					hintsEnabled = !hintsEnabled;
					optionValues[optionIndex] = hintsEnabled ? messages[7] : messages[8];
				} else if (messages[6].equals(optionLabels[optionIndex])) {
					vibrateEnabled = !vibrateEnabled;
					optionValues[optionIndex] = vibrateEnabled ? messages[7] : messages[8];
				} else if (messages[5].equals(optionLabels[optionIndex])) {
					if (isLeftReleased) {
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
					if (volume == 0) {
						stopPlayer(bgmPlayer);
					} else {
						playMusic(bgmPlayer);
						try {
							((VolumeControl) bgmPlayer.getControl("VolumeControl")).setLevel(volume);
						} catch (Exception e) {
						}
					}
					optionValues[optionIndex] = volume == 0 ? messages[8] : new StringBuffer().append(String.valueOf(volume)).append("%").toString();
				} else if (messages[4].equals(optionLabels[optionIndex])) {
					if (isLeftReleased) {
						// startFrom cycles from 0 to maxLevel + 1, wrapping at both ends.
						startFrom--;
						if (startFrom < 0) {
							startFrom = maxLevel + 1;
						}
					} else {
						startFrom++;
						if (startFrom > maxLevel + 1) {
							startFrom = 0;
						}
					}
					optionValues[optionIndex] = startFrom == 0 ? new StringBuffer().append(messages[27]).append(messages[12]).toString() : new StringBuffer().append(messages[12]).append(" ").append(startFrom).toString();
				} else if (messages[10].equals(optionLabels[optionIndex])) {
					saveSettings();
					// From the in-game menu, state 4 is restored directly with fullRedraw set, so the
					// game scene is repainted behind the menu.
					if (screenState == 14) {
						screenState = 4;
						fullRedraw = true;
					} else {
						setScreen(3);
					}
				}
				renderScreen();
			} else if (isUpReleased) {
				optionIndex--;
				if (optionIndex < 0) {
					optionIndex = (byte) (optionLabels.length - 1);
				}
				renderScreen();
			} else if (isDownReleased) {

				optionIndex++;
				if (optionIndex == optionLabels.length) {
					optionIndex = 0;
				}
				renderScreen();
			}
			break;
		case 9:

			if (isActionKeyReleased) {
				setScreen(3);
			} else if (isDownReleased) {
				scrollDialogDown();
			} else if (isUpReleased) {
				scrollDialogUp();
			}
			renderScreen();
			break;
		case 10:
			playMusic(bgmPlayer);
			finishGame();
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
					fullRedraw = true;
					screenState = 12;
				}
				Display.getDisplay(GameMidlet.midlet).callSerially(this);
			} else if (isDownReleased) {
				scrollDialogDown();
				renderScreen();
			} else if (isUpReleased) {
				scrollDialogUp();
				renderScreen();
			}
			break;
		case 12:
			// Only the first action press while tallyStep is 7 advances. Later presses do nothing.
			if (isActionKeyReleased && tallyStep == 7) {
				tallyStep = 8;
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
			if (isSoftLeftReleased || isActionKeyReleased || isSoftRightReleased) {
				inputEnabled = false;
				playerName = "";
				for (int i = 0; i < nameLetters.length; i++) {
					playerName = new StringBuffer().append(playerName).append(nameLetters[i]).toString();
				}
				playerName = playerName.trim();
				saveHighScore();
				inputEnabled = true;
				setScreen(15);
			} else if (isLeftReleased) {
				if (letterIndex > 0) {
					letterIndex--;
				}
			} else if (isRightReleased) {
				if (letterIndex < nameLetters.length - 1) {
					letterIndex++;
				}
			} else if (isUpReleased) {
				int i = alphabet.indexOf(nameLetters[letterIndex]);
				if (i == alphabet.length() - 1) {
					i = -1;
				}
				nameLetters[letterIndex] = alphabet.substring(i + 1, i + 2);
			} else if (isDownReleased) {

				int i = alphabet.indexOf(nameLetters[letterIndex]);
				if (i == 0) {
					i = alphabet.length();
				}
				nameLetters[letterIndex] = alphabet.substring(i - 1, i);
			}
			renderScreen();
			break;
		case 17:
			if (isSoftLeftReleased) {
				if (volume == 0) {
					volume = 50;
				}
				optionValues[volumeOption] = new StringBuffer().append(String.valueOf(volume)).append("%").toString();
			} else {
				volume = 0;
				optionValues[volumeOption] = messages[8];
			}
			setScreen(logoImage == null ? 2 : 1);
			playMusic(bgmPlayer);
			Display.getDisplay(GameMidlet.midlet).callSerially(this);
			break;

		}

	}

	private void finishGame() {
		if(this.score * 10 > this.highScores[5]){
			setScreen(16); 
		} else {
		    setScreen(3);
		}
	}

	/**
	 * Paints the current state into the off-screen buffer and flushes it. fullRedraw is cleared
	 * after each paint, so a background scene is redrawn only when a caller sets fullRedraw again.
	 */
	private void renderScreen() {
		Graphics g = getGraphics();
		g.setClip(0, 0, 132, 176);
		switch (screenState) {
		case 1:
		case 2:

			paintSplash(g, logoImage, stateTimer);
			break;
		case 3:
			paintMainMenu(g);
			break;
		case 4:
			paintPauseMenu(g);
			break;
		case 5:
			paintGameScene(g);
			break;
		case 6:
			paintWipe(g);
			break;
		case 7:
			paintLoading(g);
			break;
		case 8:
			paintOptions(g);
			break;
		case 9:
			paintHelp(g);
			break;
		case 10: {
			if (logoImage != null) g.drawImage(logoImage, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
		case 11:
			paintDialog(g);
			break;
		case 12:
			paintResults(g);
			break;
		case 13:
			paintLockedGate(g);
			break;
		case 14:
			paintPauseOptions(g);
			break;
		case 15:
			paintScoreboard(g);
			break;
		case 16:
			paintNameEntry(g);
			break;
		case 17: {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 132, 176);
			g.setColor(255, 255, 255);
			g.drawString(messages[44], 66, 88, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString(messages[45], 5, 171, Graphics.LEFT | Graphics.BASELINE);
			g.drawString(messages[46], 127, 171, Graphics.RIGHT | Graphics.BASELINE);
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

		fullRedraw = false;
		flushGraphics();
	}

	/**
	 * For step from 1 to 4, a repeating 4x4 mask fills its 0 cells black, covering 14, 11, 8 and
	 * then 4 of its 16 cells. A step of 0 leaves a black screen, and 5 or more shows the image
	 * uncovered.
	 */
	private static void paintSplash(Graphics g, Image img, int step) {

		byte[][] pattern1 = { { 0, 0, 0, 0 }, { 0, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 1 } };
		byte[][] pattern2 = { { 0, 0, 1, 0 }, { 0, 1, 0, 0 }, { 0, 0, 1, 0 }, { 1, 0, 0, 1 } };
		byte[][] pattern3 = { { 1, 0, 1, 0 }, { 0, 1, 0, 1 }, { 1, 0, 1, 0 }, { 1, 0, 0, 1 } };
		byte[][] pattern4 = { { 1, 1, 1, 0 }, { 0, 1, 1, 1 }, { 1, 0, 1, 1 }, { 1, 1, 0, 1 } };
		byte[][] pattern = null;
		switch (step) {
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
		if (step > 0) {
			g.drawImage(img, 66, 88, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (pattern != null) {
			for (int i = 0; i < 22; i++) {
				for (int j = 0; j < 17; j++) {
					if (pattern[i % 4][j % 4] == 0) {
						g.fillRect(j * 8, i * 8, 8, 8);
					}
				}
			}
		} else if (screenState == 1) {
			g.setFont(smallFont);
			g.setColor(255, 255, 255);
			g.drawString(messages[11], 66, 167, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	private void paintMainMenu(Graphics gc) {
		int startY = 0;
		while (startY < 176) {
			int startX = 0;
			while (startX < 132) {
				gc.drawImage(frameImages[13], startX, startY, Graphics.TOP | Graphics.LEFT);
				startX += frameImages[13].getWidth();
			}
			startY += frameImages[13].getHeight();
		}
		gc.drawImage(frameImages[17], 45, 0, Graphics.TOP | Graphics.LEFT);
		gc.drawImage(frameImages[15], 0, 28, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < mainMenuItems.length; i++) {
			if (i == mainMenuIndex) {
				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				int w = textWidth(mainMenuItems[i]);
				gc.fillRect(80 - w / 2, 55 + i * 11, w + 4, 11);
			}
			drawCenteredText(mainMenuItems[i], 82, 55 + i * 11, gc);
		}
		gc.setClip(0, 0, 132, 176);
	}

	private void paintPauseOptions(Graphics gc) {
		if (fullRedraw) {
			paintPauseMenu(gc);

			gc.setClip(0, 0, 132, 176);
		}
		paintOptions(gc);
	}

	private void paintPauseMenu(Graphics gc) {
		if (fullRedraw) {
			paintGameScene(gc);
			gc.setClip(0, 0, 132, 176);
		}
		int y = 88 - (pauseHeight + 35) / 2;
		drawFrame(11, y, 110, pauseHeight + 35, gc);
		y += 23;
		for (int i = 0; i < pauseItems.length; i++) {
			if (pauseIndex == i) {

				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				gc.fillRect(26, y, 80, 11);
			}
			drawCenteredText(pauseItems[i], 66, y + 1, gc);
			y += 11;
		}
	}

	private void paintOptions(Graphics gc) {

		int y = 88 - (optionsHeight + 35) / 2;

		drawFrame(4, y, 125, optionsHeight + 35, gc);

		y += 23;
		for (int i = 0; i < optionLabels.length; i++) {
			int height = optionValues[i] == null ? 11 : 21;

			if (optionIndex == i) {
				gc.setClip(0, 0, 132, 176);
				gc.setColor(57, 75, 96);
				gc.fillRect(19, y, 95, height);
			}
			if (optionValues[i] != null) {
				drawText(optionLabels[i], 22, y + 1, gc);
				int w = textWidth(optionValues[i]);
				drawText(optionValues[i], 114 - (w + 4), y + 9 + 2, gc);
			} else {
				drawCenteredText(optionLabels[i], 66, y + 1, gc);
			}
			y += height;
		}
	}

	private void paintGameScene(Graphics gc) {
		if (cameraX < 0 || cameraY < 0) {
			gc.setClip(0, 0, 132, 176);
			gc.setColor(0, 0, 0);
			gc.fillRect(0, 0, 132, viewHeight);
		}
		this.layers.paint(gc, -cameraX, -cameraY);
		gc.drawImage(frameImages[21], 2, 2, Graphics.TOP | Graphics.LEFT);

		for (int i = keySprites.length - 1; i >= 0; i--) {
			if (keySprites[i] != null) {
				keySprites[i].paint(gc);
			}
		}
		// fixed-point scaling of energy to the 22-pixel bar
		int i = (energy << 8 << 8) / 256000 * 5632 >> 8 >> 8;
		if (hurtFlash) {
			gc.setColor(255, 255, 255);
			gc.fillRect(19, 5, i, 5);
			// hurtFlash is consumed by a single paint.
			hurtFlash = false;
		}
		// While energy is between 1 and 149, a red double border blinks every 500 ms.
		if (energy < 150) {
			if (lastBlinkTime + 500L < System.currentTimeMillis()) {
				lastBlinkTime = System.currentTimeMillis();
				blinkOn = !blinkOn;
			}
			if (blinkOn && energy > 0) {
				gc.setColor(255, 0, 0);
				gc.drawRect(0, 0, 132 - 1, 176 - 1);
				gc.drawRect(1, 1, 132 - 3, 176 - 3);
			}
		}
		gc.setColor(0, 0, 0);
		gc.fillRect(19 + i, 5, 32 - 10 - i, 5);
		if (ammoB > 0) {
			bombIconB.paint(gc);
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
		if (freezeTimer > 0) {
			freezeIcon.paint(gc);
			gc.setColor(0, 0, 0);
			gc.fillRect(freezeIcon.getX() - 3, freezeIcon.getY() + 11 - 1, 22, 4);
			gc.setColor(255, 0, 0);
			// Scales freezeTimer to at most 19 pixels, so 300 gives 19 and 150 gives 9.
			gc.drawRect(freezeIcon.getX() - 2, freezeIcon.getY() + 11, (freezeTimer << 8 << 8) / 76800 * 4864 >> 8 >> 8, 1);
		}
		if (pointsTimer >= 0) {
			// pointsText is placed at level coordinates (pointsX, pointsY) and shifted by the camera.
			drawText(pointsText, pointsX - cameraX, pointsY - cameraY, gc);
		}
		drawText(scoreText, scoreX, scoreY, gc);
	}

	private void paintDialog(Graphics g) {
		if (fullRedraw) {
			paintGameScene(g);
			g.setClip(0, 0, 132, 176);
		}
		drawFrame(0, 0, 132, 176, g);
		drawDialog(g);
	}

	private void paintLoading(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 132, 176);
		// level is zero-based, so it is shown plus one.
		drawCenteredText(messages[12] + " " + (level + 1), 66, 84, g);
		drawCenteredText(messages[11], 66, 165, g);
	}

	private void paintHelp(Graphics g) {
		drawFrame(0, 0, 132, 176, g);
		drawDialog(g);
	}

	private void paintLockedGate(Graphics g) {
		if (fullRedraw)
			paintGameScene(g);
		String colour = null;
		switch (lockedGateKey) {
		case 0:
			colour = messages[16];
			break;

		case 1:
			colour = messages[15];
			break;

		case 2:
			colour = messages[17];
			break;

		case 3:
			colour = messages[19];
			break;
		}
		// lockedGateKey must be 0..3. Any other value leaves colour null, and concat throws.
		String line = colour.concat(" " + messages[18]);
		int k = textWidth(messages[14]);
		int l;
		if ((l = textWidth(line)) > k)
			k = l;
		k += 40;
		drawFrame(66 - k / 2, 52, k, 72, g);
		drawCenteredText(messages[14], 66, 52 + 27, g);
		drawCenteredText(line, 66, 52 + 38, g);
	}

	private void paintResults(Graphics g) {
		g.setColor(0, 0, 0);
		if (fullRedraw) {
			g.fillRect(0, 0, 132, 176);
			drawCenteredText(messages[12] + " " + messages[13] + "!", 66, 10, g);
			drawText(messages[21], 5, 40, g);
			drawText(messages[22], 5, 63, g);
			drawText(messages[20], 5, 86, g);
			drawText(messages[23], 5, 109, g);
		}
		// A full redraw, when fullRedraw is set, paints every line. After that, only the line named
		// by tallyStep is repainted.
		if (tallyStep == 3 || fullRedraw) {
			int i = (int) (shownTime / 60L);
			int j = (int) (shownTime % 60L);
			int k = textWidth(i + ":" + (j >= 10 ? "" : "0") + j);
			g.fillRect(127 - (k + 10), 49, k + 10, 9);
			drawText(i + ":" + (j >= 10 ? "" : "0") + j, 127 - k, 49, g);
		}
		if (tallyStep == 4 || fullRedraw) {
			int l = textWidth(shownKilled + "%");
			g.fillRect(127 - l, 72, l, 9);
			drawText(shownKilled + "%", 127 - l, 72, g);
		}
		if (tallyStep == 5 || fullRedraw) {
			int i1 = textWidth(shownSecrets + "%");
			g.fillRect(127 - i1, 95, i1, 9);
			drawText(shownSecrets + "%", 127 - i1, 95, g);
		}
		if (tallyStep == 6 || fullRedraw) {
			int j1 = textWidth(shownBonuses + "%");
			g.fillRect(127 - j1, 118, j1, 9);
			drawText(shownBonuses + "%", 127 - j1, 118, g);
		}
		g.setClip(0, 0, 132, 176);
		g.fillRect(0, player.getY(), 132, player.getHeight());
		player.paint(g);
		// Later calls take the partial path until fullRedraw is set again.
		fullRedraw = false;
	}

	private void paintScoreboard(Graphics g) {
		drawFrame(5, 5, 122, 166, g);
		for (int i = 0; i < 6; i++) {
			drawText(highNameList[i], 20, 25 + i * 22, g);
			int j = textWidth(String.valueOf(highScores[i]));
			drawText(String.valueOf(highScores[i]), 112 - j, 25 + i * 22 + 9, g);
		}
	}

	private void paintWipe(Graphics g) {
		paintGameScene(g);
		if (deathTimer > 5) {
			g.setClip(0, 0, 132, 176);
			int i = 87;
			int j = 87;
			int k = 0;
			int l = 0;
			// fixed-point interpolation of the closing bars
			if (deathTimer < 11) {
				i = ((deathTimer - 5 << 8 << 8) / 1280) * 22272 >> 8 >> 8;
				j = ((deathTimer - 5 << 8 << 8) / 1280) * 22272 >> 8 >> 8;
			}
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 132, i);
			g.fillRect(0, 176 - j, 132, j);
			if (deathTimer > 10) {
				k = ((deathTimer - 10 << 8 << 8) / 1280) * 16640 >> 8 >> 8;
				l = ((deathTimer - 10 << 8 << 8) / 1280) * 16640 >> 8 >> 8;
				g.fillRect(0, i, k, 2);
				g.fillRect(132 - l, i, l, 2);
			}
		}
	}

	private void paintNameEntry(Graphics g) {
		drawFrame(5, 5, 122, 166, g);
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		g.drawString(messages[43], 66, 15 + smallFont.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
		int i = 66 - nameLetters.length * 13 / 2;
		int j = 15 + smallFont.getHeight() + 10;
		for (int k = 0; k < nameLetters.length; k++) {
			g.setClip(0, 0, 132, 176);
			if (letterIndex == k)
				g.setColor(255, 255, 255);
			else
				g.setColor(57, 75, 96);
			g.drawRect(i + k * 13 + 1, j, 11, 11);
			drawCenteredText(nameLetters[k], i + k * 13 + 6, j + 1, g);
		}

		g.setClip(0, 0, 132, 176);
		g.drawImage(frameImages[14], i + letterIndex * 13 + 6, j - 2, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawImage(frameImages[12], i + letterIndex * 13 + 6, j + 13 + 1, Graphics.HCENTER | Graphics.TOP);
		drawDialog(g);
	}

	private static void resetSettings() {
		try {
			RecordStore.deleteRecordStore("A");
		} catch (Exception exception) {
		}
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("A", true);
			if (recordstore.getNumRecords() == 0) {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				// The record layout is hints flag, startFrom, volume, vibration flag,
				// maxLevel. The current static values are stored, not fixed defaults.
				dataoutputstream.writeBoolean(hintsEnabled);
				dataoutputstream.writeInt(startFrom);
				dataoutputstream.writeInt(volume);
				dataoutputstream.writeBoolean(vibrateEnabled);
				dataoutputstream.writeInt(maxLevel);
				settingsRecordId = recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0,
						bytearrayoutputstream.toByteArray().length);
			}
			recordstore.closeRecordStore();
		} catch (Exception exception1) {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable2) {
			}
		}
	}

	private void loadSettings() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("A", false);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			settingsRecordId = recordenumeration.nextRecordId();
			byte record[] = recordstore.getRecord(settingsRecordId);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
			hintsEnabled = datainputstream.readBoolean();
			startFrom = datainputstream.readInt();
			volume = datainputstream.readInt();
			vibrateEnabled = datainputstream.readBoolean();
			maxLevel = datainputstream.readInt();
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			resetSettings();
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		}
	}

	/**
	 * Writes the same five fields, in the same order, that loadSettings reads. This relies on
	 * settingsRecordId having been set by loadSettings or resetSettings.
	 */
	public static void saveSettings() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("A", false);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeBoolean(hintsEnabled);
			dataoutputstream.writeInt(startFrom);
			dataoutputstream.writeInt(volume);
			dataoutputstream.writeBoolean(vibrateEnabled);
			dataoutputstream.writeInt(maxLevel);
			recordstore.setRecord(settingsRecordId, bytearrayoutputstream.toByteArray(), 0,
					bytearrayoutputstream.toByteArray().length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable2) {
			}
		}
	}

	/**
	 * The exit hook: stores the settings and stops the music that is playing.
	 */
	public static void release() {
		saveSettings();
		stopPlayer(GameMidlet.mainScreen.currentPlayer);
	}

	private void loadScores() {
		String s = "ZX";
		boolean flag = true;
		RecordStore recordstore = null;
		String s1 = "13";
		try {
			recordstore = RecordStore.openRecordStore("H", false);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			scoresRecordId = recordenumeration.nextRecordId();
			byte record[] = recordstore.getRecord(scoresRecordId);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
			for (int i = 0; i < 6; i++) {
				highNameList[i] = datainputstream.readUTF();
				highScores[i] = datainputstream.readInt();
				// an entry named "ZX1313" clears the flag
				if (highNameList[i].equals(s + s1 + s1)) {
					firstRun = false;
				}
			}
			playerName = datainputstream.readUTF();
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			flag = false;
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		}
		if (!flag) {
			resetScores();
		}
	}

	private final void resetScores() {
		try {
			RecordStore.deleteRecordStore("H");
		} catch (Exception exception) {
		}
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("H", true);
			if (recordstore.getNumRecords() == 0) {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				for (int i = 0; i < 6; i++) {
					highNameList[i] = "GAMECO";
					highScores[i] = 10;
					dataoutputstream.writeUTF(highNameList[i]);
					dataoutputstream.writeInt(highScores[i]);
				}
				playerName = "";
				dataoutputstream.writeUTF(playerName);
				scoresRecordId = recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0,
						bytearrayoutputstream.toByteArray().length);
			}
			recordstore.closeRecordStore();
		} catch (Exception exception1) {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable2) {
			}
		}
	}

	private void saveScores() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("H", false);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			for (int i = 0; i < 6; i++) {
				dataoutputstream.writeUTF(highNameList[i]);
				dataoutputstream.writeInt(highScores[i]);
			}
			dataoutputstream.writeUTF(playerName);
			recordstore.setRecord(scoresRecordId, bytearrayoutputstream.toByteArray(), 0,
					bytearrayoutputstream.toByteArray().length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable2) {
			}
		}
	}

	private static Image loadImage(int i) {
		try {
			frameImages[i] = null;
			System.gc();
			frameImages[i] = Image.createImage("/" + imageNames[i] + ".png");
			return frameImages[i];
		} catch (Exception exception) {
			return null;
		}
	}

	private void unloadLevel() {
		itemTable = null;
		objectSprites = null;
		hopperLeft = null;
		hopperRight = null;
		hopperHits = null;
		hopperDirection = null;
		hopperStep = null;
		shooterLeft = null;
		shooterRight = null;
		shooterHits = null;
		shooterDirection = null;
		shooterState = null;
		walkerLeft = null;
		walkerRight = null;
		walkerHits = null;
		walkerDirection = null;
		walkerState = null;
		walkerArmed = null;
		startFacing = null;
		platformSwitch = null;
		platformMoving = null;
		platformMin = null;
		platformMax = null;
		platformMotion = null;
		platform2Switch = null;
		platform2Moving = null;
		platform2Min = null;
		platform2Max = null;
		platform2Motion = null;
		backgroundLayer = null;
		mapLayer = null;
		overlayLayer = null;
		cellIds = null;
		tileTypes = null;
		cellStates = null;
		collisionMap = null;
		layers = null;
		System.gc();
	}

	private void loadLevelFile(int i) {
		try {
			unloadLevel();

			int kind3Count = 0;
			int kind5Count = 0;
			int kind7Count = 0;
			int kind8Count = 0;
			int kind9Count = 0;
			int kind18Count = 0;

			layers = new LayerManager();
			InputStream resource = getClass().getResourceAsStream("/" + i + ".b");
			DataInputStream in;
			char blockCount = (in = new DataInputStream(resource)).readChar();
			mapWidth = in.readUnsignedByte();
			mapHeight = in.readUnsignedByte();
			// 24 table sizes follow; only some of them allocate object arrays
			for (int table = 0; table < 24; table++) {
				short size = in.readShort();
				switch (table) {
				case HOPPER:
					hopperLeft = new int[size];
					hopperRight = new int[size];
					hopperHits = new short[size];
					hopperDirection = new short[size];
					hopperStep = new short[size];
					break;
				case SHOOTER:
					shooterLeft = new int[size];
					shooterRight = new int[size];
					shooterHits = new short[size];
					shooterDirection = new short[size];
					shooterState = new short[size];
					break;
				case WALKER:
					walkerLeft = new int[size];
					walkerRight = new int[size];
					walkerHits = new short[size];
					walkerDirection = new short[size];
					walkerState = new short[size];
					walkerArmed = new short[size];
					break;
				case 8:
					startFacing = new short[size];
					break;
				case PLATFORM:
					platformSwitch = new short[size];
					platformMoving = new short[size];
					platformMin = new int[size];
					platformMax = new int[size];
					platformMotion = new short[size];
					break;
				case PLATFORM2:
					platform2Switch = new short[size];
					platform2Moving = new short[size];
					platform2Min = new int[size];
					platform2Max = new int[size];
					platform2Motion = new short[size];
					break;
				}
			}
			cellIds = new short[mapWidth][mapHeight];
			tileTypes = new short[mapWidth][mapHeight];
			cellStates = new short[mapWidth][mapHeight];
			collisionMap = new short[mapWidth][mapHeight];
			for (int col = 0; col < mapWidth; col++) {
				for (int row = 0; row < mapHeight; row++) {
					cellIds[col][row] = (short) in.readUnsignedByte();
					tileTypes[col][row] = (short) in.readUnsignedByte();
					cellStates[col][row] = (short) in.readUnsignedByte();
					collisionMap[col][row] = (short) in.readUnsignedByte();
				}
			}
			for (int block = 0; block < blockCount; block++) {
				char blockType;
				switch (blockType = in.readChar()) {
				case 0: {
					// tile layer block
					char imageIndex = in.readChar();
					char tileWidth = in.readChar();
					char tileHeight = in.readChar();
					TiledLayer layer = new TiledLayer(mapWidth, mapHeight, frameImages[imageIndex], tileWidth,
							tileHeight);
					switch (block) {
					case 0:
						backgroundLayer = layer;
						break;
					case 1:
						mapLayer = layer;
						break;
					case 2:
						overlayLayer = layer;
						break;
					}
					for (int col = 0; col < mapWidth; col++) {
						for (int row = 0; row < mapHeight; row++)
							layer.setCell(col, row, in.readUnsignedByte());
					}
					break;
				}
				case 1: {
					// sprite block; extra data depends on the sprite's image index
					short spriteCount = in.readShort();
					// Each sprite block replaces objectSprites and itemTable, so only the last sprite block in
					// a file is kept.
					objectSprites = new Sprite[spriteCount];
					itemTable = new int[spriteCount][2];
					for (int n = 0; n < spriteCount; n++) {
						char imageIndex = in.readChar();
						char frameWidth = in.readChar();
						char frameHeight = in.readChar();
						objectSprites[n] = new Sprite(frameImages[imageIndex], frameWidth, frameHeight);
						objectSprites[n].setPosition(in.readInt(), in.readInt());
						objectSprites[n].setFrame(in.readChar());
						// itemTable[n] holds the image index and the slot in that kind's arrays. For
						// image indexes without a case, slot 0 is left in place.
						itemTable[n][0] = imageIndex;
						switch (imageIndex) {
						case HOPPER:
							itemTable[n][1] = kind3Count;
							hopperLeft[kind3Count] = in.readShort();
							hopperRight[kind3Count] = in.readShort();
							hopperHits[kind3Count] = (short) in.readUnsignedByte();
							hopperDirection[kind3Count] = (short) in.readUnsignedByte();
							hopperStep[kind3Count] = (short) in.readUnsignedByte();
							kind3Count++;
							break;
						case SHOOTER:
							itemTable[n][1] = kind5Count;
							shooterLeft[kind5Count] = in.readShort();
							shooterRight[kind5Count] = in.readShort();
							shooterHits[kind5Count] = (short) in.readUnsignedByte();
							shooterDirection[kind5Count] = (short) in.readUnsignedByte();
							shooterState[kind5Count] = (short) in.readUnsignedByte();
							kind5Count++;
							break;
						case WALKER:
							itemTable[n][1] = kind7Count;
							walkerLeft[kind7Count] = in.readShort();
							walkerRight[kind7Count] = in.readShort();
							walkerHits[kind7Count] = (short) in.readUnsignedByte();
							walkerDirection[kind7Count] = (short) in.readUnsignedByte();
							walkerState[kind7Count] = (short) in.readUnsignedByte();
							walkerArmed[kind7Count] = (short) in.readUnsignedByte();
							kind7Count++;
							break;
						case 8:
							itemTable[n][1] = kind8Count;
							startFacing[kind8Count] = (short) in.readUnsignedByte();
							kind8Count++;
							break;
						case PLATFORM:
							itemTable[n][1] = kind9Count;
							platformSwitch[kind9Count] = (short) in.readUnsignedByte();
							platformMoving[kind9Count] = (short) in.readUnsignedByte();
							platformMin[kind9Count] = in.readShort();
							platformMax[kind9Count] = in.readShort();
							platformMotion[kind9Count] = (short) in.readUnsignedByte();
							kind9Count++;
							break;
						case PLATFORM2:
							itemTable[n][1] = kind18Count;
							platform2Switch[kind18Count] = (short) in.readUnsignedByte();
							platform2Moving[kind18Count] = (short) in.readUnsignedByte();
							platform2Min[kind18Count] = in.readShort();
							platform2Max[kind18Count] = in.readShort();
							platform2Motion[kind18Count] = (short) in.readUnsignedByte();
							kind18Count++;
							break;
						}
					}
					break;
				}
				}
			}
			return;
		} catch (Exception exception) {
			return;
		}
	}

  public MainScreen() {
    // start in full screen mode
    super(false);  
    setFullScreenMode(true);
 
    loadSettings();
    
		loadScores();

    mainMenuItems = new String[] { 
      messages[0],
      messages[1],
			messages[26],
      messages[2],
      messages[3] 
      };
     
		bgmPlayer = loadMidi("m", -1);
    levelDoneMusic = loadMidi("ld", 1);
	  levelStartMusic = loadMidi("v", 1);
 
	  try{
		 fontImage = Image.createImage("/f.png");
	  }catch(Exception e){
		
	  }
	  
	  optionLabels = new String[lives += 2];
	  optionValues = new String[lives];
	  optionLabels[0] = messages[9];
	  optionValues[0] = hintsEnabled ? messages[7] : messages[8];
      optionLabels[1] = messages[5];
      optionValues[1] = volume == 0 ? messages[8] : volume + "%";
		volumeOption = 1;
      optionLabels[2] = messages[6];
      optionValues[2] = vibrateEnabled ? messages[7] : messages[8];
      optionLabels[3] = messages[4];
      optionValues[3] = startFrom == 0 ? (messages[27] + messages[12]) : messages[12] + " " + startFrom;
      optionLabels[4] = messages[10];
		
		for(int i = 0; i < optionLabels.length; ++i){
      // A row with a value line takes 21 px and a row without takes 11. optionValues[4] is null, so
      // optionsHeight is 4 * 21 + 11 = 95.
      optionsHeight += optionValues[i] == null ? 11 : 21;
		}

	  pauseItems[0] = messages[24];
	  pauseItems[1] = messages[1];
	  pauseItems[2] = messages[25];
	  pauseItems[3] = messages[3];
	  pauseHeight = pauseItems.length * 11;
	  scoreY = 166;
	  pointsWidth = (short) textWidth(1 + "" + "0");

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
    fullRedraw = true;
    renderScreen();
    Display.getDisplay(GameMidlet.midlet).callSerially(this);
  }

  public final void hideNotify() {
    if (screenState == 5) {
      setScreen(4);
    }
  }

   private void resetState() {

    mineChoice = -1;
    ammoA = 0;
		ammoB = 0;
    score = 0;
    addPoints(0, 0, 0);
  }
  
  private void clearSprites() {

    clearArray(keySprites);
    clearArray(enemyShotSprites);
    clearArray(shootSprites);
    clearArray(mineSprites);
	  remoteMine = null;
    System.gc();
  }

  private static void clearArray(Object[] items) {

    for (int i = 0; i < items.length; i++) {
			items[i] = null;
    }
  }
 
  /**
	* Sets up the level that loadLevelFile has read, before its play begins.
	*/
	private void loadLevel() {
 
    for (int i = 0; i < itemTable.length; i++) {
      if (itemTable[i][0] == 8) {
        player = objectSprites[i];
        // use the first object of type 8
        break;
      }    
    }
    
    if (level < 12) {
			// get tile frame sets for the level
      jetPackUnlocked = false;
      tileRules = tileSetRules;
    } else {
      jetPackUnlocked = true;
      tileRules = tileSet2Rules;
	    platformSwitch = platform2Switch;
      platformMoving = platform2Moving;
      platformMin = platform2Min;
      platformMax = platform2Max;
      platformMotion = platform2Motion;
	  }
	 
	  secretTotal = 0;
		
   	bonusTotal = 0;
		enemyTotal = 0;
    secretsFound = 0;
    bonusesFound = 0;
    enemiesKilled = 0;
    
		energy = 1000;
			
		pointsTimer = -1;
    levelTime = 0;
    blinking = false;
    // count the map tiles of types 9 and 15
    for (int y = 0; y < mapHeight; y++) {
      for (int x = 0; x < mapWidth; x++) {
        switch (tileTypes[x][y]) {
        case 9:
        case 15:
          secretTotal++;
          break;
			default:
					break;
			}
      }
    }
	  
		clearArray(keySprites);
    clearArray(enemyShotSprites);
    clearArray(shootSprites);
    clearArray(mineSprites);
	  remoteMine = null;
      		
		lockedGateKey = -1;
    hurtFlash = false;
    upRightHeld = false;
    upLeftHeld = false;

	  remoteMine = null;
   	
		applySpriteTransform(player, Sprite.TRANS_MIRROR, startFacing[0]);
    facing = startFacing[0];	 	
    setAnimation(IDLE);

    cameraMarginLeft = 38;
    cameraMarginRight = 38;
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
    layers.append(overlayLayer);
    placeAnimatedTiles();

    // add all object sprites
    for (int i = 0; i < objectSprites.length; i++) {
      layers.append(objectSprites[i]);
    }
    layers.append(mapLayer);
    layers.append(backgroundLayer);
  }

  private void placeAnimatedTiles() {
    animTileIndices = new int[tileRules.length ];
    animFrameIndices = new int[tileRules.length ];
    
    for (int j = 0; j < tileRules.length; j++) {
      animTileIndices[j] = mapLayer.createAnimatedTile(tileRules[j][0]);
      animFrameIndices[j] = 0;  // all start with frame 0
    }
    for (int i = 0; i < mapHeight; i++) {
      for (int h = 0; h < mapWidth; h++) {
        for (int j = 0; j < animTileIndices.length; j++) {
          if (findTileIndex(mapLayer.getCell(h, i), tileRules[j]) != -1) {
           
					 switch (tileTypes[h][i]) {
            case 2:
              if (cellStates[h][i] == 1) {
                mapLayer.setCell(h, i, animTileIndices[j + 8]);}
              break;
            case 3:
              if (cellStates[h][i] == 1) {
                mapLayer.setCell(h, i, animTileIndices[j]);}
              break;
            case 5:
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

  private static int findTileIndex(int v, short[] anims) {

    for (int i = anims.length - 1; i >= 0; --i) {
      if (anims[i] == (short) v) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Types 3, 5 and 7 count into enemyTotal, and types 20 and 22 count into bonusTotal.
   * itemTable[i][1] indexes the matching frame-transform array.
   */
  private void initObjects() {
 
    for (int i = 0; i < itemTable.length; i++) {
      switch (itemTable[i][0]) {
        case HOPPER:
					enemyTotal++;
          applySpriteTransform(objectSprites[i], Sprite.TRANS_MIRROR, hopperDirection[itemTable[i][1]]);
          break;        
		    case SHOOTER:
          objectSprites[i].setFrameSequence(shooterFrames);
          applySpriteTransform(objectSprites[i], Sprite.TRANS_MIRROR, shooterDirection[itemTable[i][1]]);
          enemyTotal++;
          break;
				case WALKER:
          objectSprites[i].setFrameSequence(walkerFrames);
          applySpriteTransform(objectSprites[i], Sprite.TRANS_MIRROR, walkerDirection[itemTable[i][1]]);
          enemyTotal++;
          break;
		    case DISK:
					objectSprites[i].setFrameSequence(diskFrames);
					bonusTotal++;
 	          break;
        case BONUS:
          bonusTotal++;
					break;
        default:
          break;
      }
    }
  }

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
    cornerSprite.setTransform(Sprite.TRANS_NONE);
    footerSprite.setTransform(Sprite.TRANS_MIRROR);
	  footerSprite.setPosition((x + width) - 17, (y + height) - 16);
    footerSprite.paint(g);
    
	  footerSprite.setTransform(Sprite.TRANS_NONE);
  }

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
        attrs.addElement(new int[]{ alignment == 0 ? 0 : width / 2 - lineWidth / 2, offsetY, pageIdx});
        offsetY += lineHeight;
        lineStart = end;
        lineEnd = end;
        firstWord = true;
        lineWidth = 0;
     } else if (lineWidth + (firstWord ? 0 : spaceWidth) + wordWidth > width) {
        // the word does not fit, so it starts the next line
        lines.addElement(text.substring(lineStart, lineEnd));
        if (offsetY + lineHeight > height) {
          offsetY = 0;
          pageIdx++;
        }
        attrs.addElement(new int[]{ alignment == 0 ? 0 : width / 2 - lineWidth / 2, offsetY, pageIdx});
        offsetY += lineHeight;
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
      start = end + 1;
    }
  }   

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
            // The +15 and +23 offsets place the text inside the dialog frame.
            g.drawImage(frameImages[z], xBeg + 15, dialogLineLayout[i][1] + 23, Graphics.TOP | Graphics.LEFT);
            wordWidth = frameImages[z].getWidth();
          } else {
            g.drawString(s, xBeg + 15, dialogLineLayout[i][1] + 23, Graphics.TOP | Graphics.LEFT);
            wordWidth = smallFont.stringWidth(s);
          }
          j = end + 1;
      	}
        if (dialogScroll > 0) {
          // x = 66 is the centre of the 132 px width. The up arrow means an earlier page exists.
          g.drawImage(frameImages[14], 66, 13, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (dialogLineLayout[dialogLineLayout.length - 1][2] > dialogScroll) {
          g.drawImage(frameImages[12], 66, 168, Graphics.HCENTER | Graphics.BOTTOM);         
				}
      }    
    }
  }

  private void scrollDialogDown() {
    
		for (int i = 0; i < dialogLines.length; i++) {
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

	private Player loadMidi(String s, int loopCount) {
 
    Player midi = null;
    try {
      midi = Manager.createPlayer(getClass().getResourceAsStream("/" + s + ".mid"), "audio/midi");
      midi.realize();
      midi.setLoopCount(loopCount);
    } catch (Exception e) {}
    return midi;
  }
}
