import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that paints the screens on a fixed 132x176 area, keeps settings in record store "A"
 * and high scores in record store "H", and loads levels from "/<n>.b" resources.
 */
public final class MainScreen extends GameCanvas implements Runnable {
	public static Image logoImage;
	public Sprite player = null;
	public Sprite arrowSprite = null;
	// which HUD line has to be redrawn (3..6)
	public short m_hudLine;
	public short m_auxState;
	public short m_auxValue;
	public short m_auxCount;
	public int[] m_frames8 = {8};
	public int[] m_frames27 = {27};
	public int[] m_frames26 = {26};
	public int[] m_framesCycle = {17, 18, 19, 18};
	public int[] m_frames14to15 = {14, 15};
	public int[] m_frames25 = {25};
	public int[] m_frames21 = {21};
	public long m_timeElapsed;
	public byte m_choice;
	public boolean m_active = true;
	public int[] m_stepTable = {4, 4, 3, 2, 1};
	public byte m_level;
	public byte m_playerGoal;
	public byte m_extraPercent;
	public byte m_playerEnergy;
	public long m_levelTimeSeconds;
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public int m_loadingTimer;
	public boolean m_firstRun = true;
	public String[] m_namePlayerData;
	public int m_namePlayerIndex = 0;
	public static int m_RecordIdA;
	public static int m_RecordIdB;
	public static int m_musicSelected = 0;
	public static boolean m_music = true;
	public static int m_volume = 50;
	public static boolean m_vibration = true;
	public static int bonusCount = 0;
	public String[] m_highscorePlayerData = new String[6];
	public int[] m_highscoreValueData = new int[6];
	public String m_playerNameData;
	public static Image[] m_images = new Image[24];
	public int levelWidth;
	public int levelHeight;
	public LayerManager lm;
	public short[][] mapGrid;
	public short[][] mapAttrGrid;
	public short[][] mapExtraGrid;
	public short[][] mapEventGrid;
	public TiledLayer backgroundLayer;
	public TiledLayer mapTiledLayer;
	public TiledLayer foregroundLayer;
	public int[][] spTable;
	public Sprite[] spr;
	public int[] kind3X;
	public int[] kind3Y;
	public short[] kind3Param;
	public short[] kind3Mode;
	public short[] kind3State;
	public int[] kind5X;
	public int[] kind5Y;
	public short[] kind5Param;
	public short[] kind5Mode;
	public short[] kind5State;
	public int[] kind7X;
	public int[] kind7Y;
	public short[] kind7Param;
	public short[] kind7Mode;
	public short[] kind7State;
	public short[] kind7Extra;
	public short[] kind8Param;
	public short[] kind9Param;
	public short[] kind9Mode;
	public int[] kind9X;
	public int[] kind9Y;
	public short[] kind9State;
	public short[] kind18Param;
	public short[] kind18Mode;
	public int[] kind18X;
	public int[] kind18Y;
	public short[] kind18State;

	private void paintGame(Graphics g) {
		if (m_active) {
			paintGameScene(g);
			// The full screen clip is restored before the frame and dialog are drawn over the
			// scene.
			g.setClip(0, 0, 132, 176);
		}
		drawFrame(0, 0, 132, 176, g);
		drawDialog(g);
	}

	private void paintStageIntro(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 132, 176);
		// m_level is zero-based, so it is shown plus one.
		drawCenteredText(m_messages[12] + " " + (m_level + 1), 66, 84, g);
		drawCenteredText(m_messages[11], 66, 165, g);
	}

	private void paintFrame(Graphics g) {
		drawFrame(0, 0, 132, 176, g);
		drawDialog(g);
	}

	private void paintResultBanner(Graphics g) {
		if (m_active)
			paintGameScene(g);
		String s = null;
		String s1 = null;
		switch (m_choice) {
		case 0:
			s1 = m_messages[16];
			break;

		case 1:
			s1 = m_messages[15];
			break;

		case 2:
			s1 = m_messages[17];
			break;

		case 3:
			s1 = m_messages[19];
			break;
		}
		// m_choice must be 0..3. Any other value leaves s1 null, and concat throws.
		s = s1.concat(" " + m_messages[18]);
		int k = textWidth(m_messages[14]);
		int l;
		if ((l = textWidth(s)) > k)
			k = l;
		// The frame is as wide as the wider line plus 40 and is centred on x=66. For widths of 60
		// and 80 this gives k=120 and x=6.
		k += 40;
		int i1 = 52;
		int j = 72;
		drawFrame(66 - k / 2, i1, k, j, g);
		drawCenteredText(m_messages[14], 66, 52 + 27, g);
		drawCenteredText(s, 66, 52 + 38, g);
	}

	private void paintHud(Graphics g) {
		g.setColor(0, 0, 0);
		if (m_active) {
			g.fillRect(0, 0, 132, 176);
			drawCenteredText(m_messages[12] + " " + m_messages[13] + "!", 66, 10, g);
			drawText(m_messages[21], 5, 40, g);
			drawText(m_messages[22], 5, 63, g);
			drawText(m_messages[20], 5, 86, g);
			drawText(m_messages[23], 5, 109, g);
		}
		// A full redraw, when m_active is set, paints every line. After that, only the line named
		// by m_hudLine is repainted.
		if (m_hudLine == 3 || m_active) {
			int i = (int) (m_levelTimeSeconds / 60L);
			int j = (int) (m_levelTimeSeconds % 60L);
			// Time is shown as m:ss, so 125 seconds becomes "2:05". Values are right-aligned at
			// x=127 over a black fill that erases the previous text.
			int k = textWidth(i + ":" + (j >= 10 ? "" : "0") + j);
			g.fillRect(127 - (k + 10), 49, k + 10, 9);
			drawText(i + ":" + (j >= 10 ? "" : "0") + j, 127 - k, 49, g);
		}
		if (m_hudLine == 4 || m_active) {
			int l = textWidth(m_playerEnergy + "%");
			g.fillRect(127 - l, 72, l, 9);
			drawText(m_playerEnergy + "%", 127 - l, 72, g);
		}
		if (m_hudLine == 5 || m_active) {
			int i1 = textWidth(m_playerGoal + "%");
			g.fillRect(127 - i1, 95, i1, 9);
			drawText(m_playerGoal + "%", 127 - i1, 95, g);
		}
		if (m_hudLine == 6 || m_active) {
			int j1 = textWidth(m_extraPercent + "%");
			g.fillRect(127 - j1, 118, j1, 9);
			drawText(m_extraPercent + "%", 127 - j1, 118, g);
		}
		g.setClip(0, 0, 132, 176);
		g.fillRect(0, player.getY(), 132, player.getHeight());
		player.paint(g);
		// Later calls take the partial path until m_active is set again.
		m_active = false;
	}

	private void paintScoreboard(Graphics g) {
		drawFrame(5, 5, 122, 166, g);
		for (int i = 0; i < 6; i++) {
			drawText(m_highscorePlayerData[i], 20, 25 + i * 22, g);
			int j = textWidth(String.valueOf(m_highscoreValueData[i]));
			// Each score is right-aligned at x=112 on the line below its name, with entries spaced
			// 22 pixels apart.
			drawText(String.valueOf(m_highscoreValueData[i]), 112 - j, 25 + i * 22 + 9, g);
		}
	}

	private void paintWipe(Graphics g) {
		paintGameScene(g);
		if (m_loadingTimer > 5) {
			g.setClip(0, 0, 132, 176);
			int i = 87;
			int j = 87;
			int k = 0;
			int l = 0;
			// fixed-point interpolation of the closing bars
			if (m_loadingTimer < 11) {
				// The step is (t-5)*65536/1280, roughly (t-5)*51.2 in 16.16 fixed point, scaled by
				// 22272 and shifted back. At t=6 this gives 51*22272>>16 = 17, and at t=10 it
				// gives 256*22272>>16 = 87, which matches the value held from t=11 on.
				i = ((m_loadingTimer - 5 << 8 << 8) / 1280) * 22272 >> 8 >> 8;
				j = ((m_loadingTimer - 5 << 8 << 8) / 1280) * 22272 >> 8 >> 8;
			}
			g.setColor(0, 0, 0);
			// Two 87-pixel bars close from the top and the bottom, leaving a 2-pixel strip at
			// y=87..88.
			g.fillRect(0, 0, 132, i);
			g.fillRect(0, 176 - j, 132, j);
			if (m_loadingTimer > 10) {
				// Same scheme with 16640. At t=11 it gives 12 and at t=15 it gives 65, so the
				// lines from each side nearly meet at the centre (66).
				k = ((m_loadingTimer - 10 << 8 << 8) / 1280) * 16640 >> 8 >> 8;
				l = ((m_loadingTimer - 10 << 8 << 8) / 1280) * 16640 >> 8 >> 8;
				// Both lines are 2 pixels high at y=i, filling the strip the bars leave open.
				g.fillRect(0, i, k, 2);
				g.fillRect(132 - l, i, l, 2);
			}
		}
	}

	private void paintMenu(Graphics g) {
		drawFrame(5, 5, 122, 166, g);
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		g.drawString(m_messages[43], 66, 15 + smallFont.getHeight(), 1 | 64);
		// Slots are 13 pixels wide and centred on x=66. With 6 slots, the row starts at 66-39=27.
		int i = 66 - m_namePlayerData.length * 13 / 2;
		int j = 15 + smallFont.getHeight() + 10;
		for (int k = 0; k < m_namePlayerData.length; k++) {
			g.setClip(0, 0, 132, 176);
			if (m_namePlayerIndex == k)
				g.setColor(255, 255, 255);
			else
				g.setColor(57, 75, 96);
			g.drawRect(i + k * 13 + 1, j, 11, 11);
			int l = textWidth(m_namePlayerData[k]);
			drawCenteredText(m_namePlayerData[k], i + k * 13 + 6, j + 1, g);
		}

		g.setClip(0, 0, 132, 176);
		// Markers are drawn above (HCENTER|BOTTOM) and below (HCENTER|TOP) the selected slot.
		g.drawImage(m_images[14], i + m_namePlayerIndex * 13 + 6, j - 2, 1 | 32);
		g.drawImage(m_images[12], i + m_namePlayerIndex * 13 + 6, j + 13 + 1, 1 | 16);
		drawDialog(g);
	}

	private static void resetSettings() {
		try {
			// If the delete fails, for example while the store is still open, the old records
			// remain and nothing new is written.
			RecordStore.deleteRecordStore("A");
		} catch (Exception exception) {
		}
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("A", true);
			if (recordstore.getNumRecords() == 0) {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				// The record layout is music flag, bonusCount, volume, vibration flag,
				// musicSelected. The current static values are stored, not fixed defaults.
				dataoutputstream.writeBoolean(m_music);
				dataoutputstream.writeInt(bonusCount);
				dataoutputstream.writeInt(m_volume);
				dataoutputstream.writeBoolean(m_vibration);
				dataoutputstream.writeInt(m_musicSelected);
				m_RecordIdA = recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0,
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
				// A second close on an already closed or null store throws, and the exception is
				// swallowed here.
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
			m_RecordIdA = recordenumeration.nextRecordId();
			byte abyte0[] = recordstore.getRecord(m_RecordIdA);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
			m_music = datainputstream.readBoolean();
			bonusCount = datainputstream.readInt();
			m_volume = datainputstream.readInt();
			m_vibration = datainputstream.readBoolean();
			m_musicSelected = datainputstream.readInt();
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			// Fields read before the failure keep their loaded values, and resetSettings then
			// stores them.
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
	 * m_RecordIdA having been set by loadSettings or resetSettings.
	 */
	public static void saveSettings() {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("A", false);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeBoolean(m_music);
			dataoutputstream.writeInt(bonusCount);
			dataoutputstream.writeInt(m_volume);
			dataoutputstream.writeBoolean(m_vibration);
			dataoutputstream.writeInt(m_musicSelected);
			recordstore.setRecord(m_RecordIdA, bytearrayoutputstream.toByteArray(), 0,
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
	 * The record layout is six pairs of (UTF name, int score) followed by the UTF player name, the
	 * same as resetScores and saveScores.
	 */
	private void loadScores() {
		String s = "ZX";
		boolean flag = true;
		RecordStore recordstore = null;
		String s1 = "13";
		try {
			recordstore = RecordStore.openRecordStore("H", false);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			m_RecordIdB = recordenumeration.nextRecordId();
			byte abyte0[] = recordstore.getRecord(m_RecordIdB);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
			for (int i = 0; i < 6; i++) {
				m_highscorePlayerData[i] = datainputstream.readUTF();
				m_highscoreValueData[i] = datainputstream.readInt();
				// an entry named "ZX1313" clears the flag
				if (m_highscorePlayerData[i].equals(s + s1 + s1)) {
					m_firstRun = false;
				}
			}
			m_playerNameData = datainputstream.readUTF();
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			flag = false;
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Throwable throwable1) {
			}
		}
		// On any read failure, the store is rebuilt with six default entries, replacing anything
		// partly loaded.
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
					m_highscorePlayerData[i] = "GAMECO";
					m_highscoreValueData[i] = 10;
					dataoutputstream.writeUTF(m_highscorePlayerData[i]);
					dataoutputstream.writeInt(m_highscoreValueData[i]);
				}
				m_playerNameData = "";
				dataoutputstream.writeUTF(m_playerNameData);
				m_RecordIdB = recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0,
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
				dataoutputstream.writeUTF(m_highscorePlayerData[i]);
				dataoutputstream.writeInt(m_highscoreValueData[i]);
			}
			dataoutputstream.writeUTF(m_playerNameData);
			recordstore.setRecord(m_RecordIdB, bytearrayoutputstream.toByteArray(), 0,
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
	 * Clears the slot and collects garbage before decoding, so the old image's memory is
	 * reclaimable first. On failure it returns null and the slot stays null.
	 */
	private static Image loadImage(int i) {
		try {
			m_images[i] = null;
			System.gc();
			m_images[i] = Image.createImage("/" + m_imageNames[i] + ".png");
			return m_images[i];
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Drops every per-level reference so that System.gc() can reclaim the previous level's memory.
	 */
	private void unloadLevel() {
		spTable = (int[][]) null;
		spr = null;
		kind3X = null;
		kind3Y = null;
		kind3Param = null;
		kind3Mode = null;
		kind3State = null;
		kind5X = null;
		kind5Y = null;
		kind5Param = null;
		kind5Mode = null;
		kind5State = null;
		kind7X = null;
		kind7Y = null;
		kind7Param = null;
		kind7Mode = null;
		kind7State = null;
		kind7Extra = null;
		kind8Param = null;
		kind9Param = null;
		kind9Mode = null;
		kind9X = null;
		kind9Y = null;
		kind9State = null;
		kind18Param = null;
		kind18Mode = null;
		kind18X = null;
		kind18Y = null;
		kind18State = null;
		backgroundLayer = null;
		mapTiledLayer = null;
		foregroundLayer = null;
		mapGrid = (short[][]) null;
		mapAttrGrid = (short[][]) null;
		mapExtraGrid = (short[][]) null;
		mapEventGrid = (short[][]) null;
		lm = null;
		System.gc();
	}

	/**
	 * Reads level i from "/<i>.b". The header is a char block count, then an unsigned byte width
	 * and height, then 24 table sizes. Next come four unsigned bytes per map cell in column-major
	 * order, then the blocks. Any exception, including a short file or a size mismatch, returns
	 * silently and leaves the level partly built.
	 */
	private void loadLevel2(int i) {
		try {
			// Releases the previous level first, so its arrays can be collected before the new
			// ones are allocated.
			unloadLevel();

			int kind3Count = 0;
			int kind5Count = 0;
			int kind7Count = 0;
			int kind8Count = 0;
			int kind9Count = 0;
			int kind18Count = 0;

			lm = new LayerManager();
			InputStream resource = getClass().getResourceAsStream("/" + i + ".b");
			DataInputStream in;
			char blockCount = (in = new DataInputStream(resource)).readChar();
			levelWidth = in.readUnsignedByte();
			levelHeight = in.readUnsignedByte();
			// 24 table sizes follow; only some of them allocate object arrays
			for (int table = 0; table < 24; table++) {
				short size = in.readShort();
				switch (table) {
				case 3:
					kind3X = new int[size];
					kind3Y = new int[size];
					kind3Param = new short[size];
					kind3Mode = new short[size];
					kind3State = new short[size];
					break;
				case 5:
					kind5X = new int[size];
					kind5Y = new int[size];
					kind5Param = new short[size];
					kind5Mode = new short[size];
					kind5State = new short[size];
					break;
				case 7:
					kind7X = new int[size];
					kind7Y = new int[size];
					kind7Param = new short[size];
					kind7Mode = new short[size];
					kind7State = new short[size];
					kind7Extra = new short[size];
					break;
				case 8:
					kind8Param = new short[size];
					break;
				case 9:
					kind9Param = new short[size];
					kind9Mode = new short[size];
					kind9X = new int[size];
					kind9Y = new int[size];
					kind9State = new short[size];
					break;
				case 18:
					kind18Param = new short[size];
					kind18Mode = new short[size];
					kind18X = new int[size];
					kind18Y = new int[size];
					kind18State = new short[size];
					break;
				}
			}
			// Grids are indexed [col][row] to match the column-outer read order below.
			mapGrid = new short[levelWidth][levelHeight];
			mapAttrGrid = new short[levelWidth][levelHeight];
			mapExtraGrid = new short[levelWidth][levelHeight];
			mapEventGrid = new short[levelWidth][levelHeight];
			for (int col = 0; col < levelWidth; col++) {
				for (int row = 0; row < levelHeight; row++) {
					mapGrid[col][row] = (short) in.readUnsignedByte();
					mapAttrGrid[col][row] = (short) in.readUnsignedByte();
					mapExtraGrid[col][row] = (short) in.readUnsignedByte();
					mapEventGrid[col][row] = (short) in.readUnsignedByte();
				}
			}
			for (int block = 0; block < blockCount; block++) {
				char blockType;
				// Only types 0 and 1 read a payload. Any other type consumes no bytes.
				switch (blockType = in.readChar()) {
				case 0: {
					// tile layer block
					char imageIndex = in.readChar();
					char tileWidth = in.readChar();
					char tileHeight = in.readChar();
					TiledLayer layer = new TiledLayer(levelWidth, levelHeight, m_images[imageIndex], tileWidth,
							tileHeight);
					// The target layer depends on the block's position, not on its type. A tile
					// block at position 3 or later is read but not stored.
					switch (block) {
					case 0:
						backgroundLayer = layer;
						break;
					case 1:
						mapTiledLayer = layer;
						break;
					case 2:
						foregroundLayer = layer;
						break;
					}
					for (int col = 0; col < levelWidth; col++) {
						for (int row = 0; row < levelHeight; row++)
							layer.setCell(col, row, in.readUnsignedByte());
					}
					break;
				}
				case 1: {
					// sprite block; extra data depends on the sprite's image index
					short spriteCount = in.readShort();
					// Each sprite block replaces spr and spTable, so only the last sprite block in
					// a file is kept.
					spr = new Sprite[spriteCount];
					spTable = new int[spriteCount][2];
					for (int n = 0; n < spriteCount; n++) {
						char imageIndex = in.readChar();
						char frameWidth = in.readChar();
						char frameHeight = in.readChar();
						spr[n] = new Sprite(m_images[imageIndex], frameWidth, frameHeight);
						spr[n].setPosition(in.readInt(), in.readInt());
						spr[n].setFrame(in.readChar());
						// spTable[n] holds the image index and the slot in that kind's arrays. For
						// image indexes without a case, slot 0 is left in place.
						spTable[n][0] = imageIndex;
						switch (imageIndex) {
						// The number of sprites of each kind must not exceed the header size for
						// that table, or the write goes out of bounds and loading stops.
						case 3:
							spTable[n][1] = kind3Count;
							kind3X[kind3Count] = in.readShort();
							kind3Y[kind3Count] = in.readShort();
							kind3Param[kind3Count] = (short) in.readUnsignedByte();
							kind3Mode[kind3Count] = (short) in.readUnsignedByte();
							kind3State[kind3Count] = (short) in.readUnsignedByte();
							kind3Count++;
							break;
						case 5:
							spTable[n][1] = kind5Count;
							kind5X[kind5Count] = in.readShort();
							kind5Y[kind5Count] = in.readShort();
							kind5Param[kind5Count] = (short) in.readUnsignedByte();
							kind5Mode[kind5Count] = (short) in.readUnsignedByte();
							kind5State[kind5Count] = (short) in.readUnsignedByte();
							kind5Count++;
							break;
						case 7:
							spTable[n][1] = kind7Count;
							kind7X[kind7Count] = in.readShort();
							kind7Y[kind7Count] = in.readShort();
							kind7Param[kind7Count] = (short) in.readUnsignedByte();
							kind7Mode[kind7Count] = (short) in.readUnsignedByte();
							kind7State[kind7Count] = (short) in.readUnsignedByte();
							kind7Extra[kind7Count] = (short) in.readUnsignedByte();
							kind7Count++;
							break;
						case 8:
							spTable[n][1] = kind8Count;
							kind8Param[kind8Count] = (short) in.readUnsignedByte();
							kind8Count++;
							break;
						case 9:
							spTable[n][1] = kind9Count;
							// Kinds 9 and 18 store param and mode before the coordinates, the
							// reverse of kinds 3, 5 and 7.
							kind9Param[kind9Count] = (short) in.readUnsignedByte();
							kind9Mode[kind9Count] = (short) in.readUnsignedByte();
							kind9X[kind9Count] = in.readShort();
							kind9Y[kind9Count] = in.readShort();
							kind9State[kind9Count] = (short) in.readUnsignedByte();
							kind9Count++;
							break;
						case 18:
							spTable[n][1] = kind18Count;
							kind18Param[kind18Count] = (short) in.readUnsignedByte();
							kind18Mode[kind18Count] = (short) in.readUnsignedByte();
							kind18X[kind18Count] = in.readShort();
							kind18Y[kind18Count] = in.readShort();
							kind18State[kind18Count] = (short) in.readUnsignedByte();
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
}
