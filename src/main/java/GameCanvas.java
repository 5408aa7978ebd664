/*
 * Runs one session of a vertical-scrolling shooter. It holds the screen status, per-frame key
 * flags, loaded images and the lists of enemies, bullets, shots, items and explosions. The
 * constructor reads the saved scores and progress, loads the start-up art, builds the score form
 * and a GameThread, and starts that thread, which drives everything after. Key callbacks only set
 * bits under the canvas lock, and updateFrame turns those bits into one set of flags per frame.
 * During play the update methods move, fire, collide and count lives, while paint chooses a screen
 * by runStatus and draws any transition and the pause banner over it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas. It holds the state that GameThread steps through, the key flags it
 * reads, every image it loads, the game logic it calls each frame of play, and draws each status.
 * Its constructor builds the other parts and sets them going.
 */
public class GameCanvas extends Canvas {
	/**
	 * Every image and string drawn here uses this anchor, so each x and y given to a draw helper
	 * is a top-left corner.
	 */
	static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	Game game = null;
	Display display = null;
	GameThread gameThread = null;
	Random random = new Random();

	boolean running = true;
	boolean debug = false;
	boolean paused = false;
	boolean initialized = false;
	/**
	 * Set from getWidth and getHeight once full-screen mode is on, and kept current by
	 * sizeChanged; all layout and edge checks read these two fields.
	 */
	int screenWidth;
	int screenHeight;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * One text line's height; visibleLines, the soft-key row and every text layout step in
	 * multiples of it.
	 */
	int fontHeight = font.getHeight();

	// Screen flow: the status shown, the one a transition leads to, and the loader's mode.
	int runStatus = -3;
	int nextStatus = -99;
	int loadMode = 0;
	/**
	 * A counter whose meaning depends on runStatus: paintLoading reads it as progress out of 500,
	 * paintMenu as the step of the menu slide (0 to 6), and updateLives sets it to 60 when the
	 * game ends.
	 */
	int stepCounter = 0;
	/**
	 * updateFrame compares this with framesDone, so the flags are rebuilt only once for each
	 * value; blinking and firing cadences also test its remainders.
	 */
	int frameCount = 0;
	int logoFrames = 0;
	int changeStage = 0;
	int changeStep = 0;
	int changeType = 0;
	/** The steps of each changeType, as GameThread.updateTransition counts them. */
	static final int CHANGE_STEPS[] = { 8, 5, 33, 16, 8, 16, 32, 32 };
	/**
	 * While false in load mode 0, the loading screen asks the music question with yes and no soft
	 * keys.
	 */
	boolean soundChosen = false;

	// Menu, level select and text screens.
	String menuItems[] = { "开始游戏", "特殊模式", "音乐设置", "游戏帮助", "更多游戏", "排行榜", "退出游戏", "返回游戏" };
	/**
	 * Index of the highlighted entry among the first seven menu items; paintMenu wraps it in both
	 * directions.
	 */
	int menuIndex = 0;
	/**
	 * Direction of the last move, 0 for none, which sets the sign of the slide in the menu and the
	 * level select.
	 */
	int menuAnim = 0;
	/**
	 * On the level select this is the level shown (pictures clamp it to 1-5); on the music screen
	 * 0 marks on and 1 marks off.
	 */
	int option = 0;
	/**
	 * updateFrame raises this by 6 each frame up to 42, and the level picture is offset by 42
	 * minus it: 42 px on the first frame after a move, 0 after seven frames.
	 */
	int selectDelay = 0;
	int selectFrame = 0;
	String helpText = null;
	String moreGamesText = null;
	String specialModeText = null;
	/**
	 * Lines produced by setText; paintText shows visibleLines of them starting at textTop.
	 */
	Vector textLines = new Vector();
	int textTop = 0;

	/** Key flags, set by updateFrame for the frame that follows a press. */
	int upKey, downKey, leftKey, rightKey, upLeftKey, upRightKey, downLeftKey, downRightKey;
	int fireKey, leftSoftKey, rightSoftKey, starKey, anyKey;
	int key0, key1, key2, key3, key4, key6, key7, key8, key9;
	/** Keys pressed since the last frame and keys held down, one bit a key as keyBit numbers them. */
	int pressedKeys = 0;
	/**
	 * Bits stay set from press to release, so movement keys keep acting while held; pressedKeys is
	 * cleared each frame.
	 */
	int heldKeys = 0;
	/** The keys that keep moving the plane while held: 1-4, 6-9 and the arrows. */
	static final int MOVE_KEYS = 0x3de | 0xf << 14;
	/**
	 * The frameCount last processed by updateFrame; starting at -1 means the first call always
	 * runs.
	 */
	int framesDone = -1;

	// The game.
	Sprite plane = null;
	/**
	 * Level 8's second craft: enemies may aim at it, and its loss counts as a loss in updateLives.
	 */
	Sprite wingman = null;
	Sprite escort = null;
	Sprite boss = null;
	Sprite skillEffect = null;
	/**
	 * Frames of the boss on screen, set together with boss by spawnBoss; paintGame indexes it by
	 * boss.frame, and comparing it with boss6Images marks the mid-boss.
	 */
	Image bossImages[] = null;
	/**
	 * Enemies, items and explosions keep whole pixels. Shots and enemyShots keep x and y in
	 * hundredths of a pixel, so they are divided by 100 before drawing or collision tests.
	 */
	Vector enemies = new Vector();
	Vector enemyShots = new Vector();
	Vector shots = new Vector();
	Vector items = new Vector();
	Vector explosions = new Vector();
	/**
	 * One-based index into levelOrder. Level 8 is the escort mission: the plane cannot fire, rams
	 * do not hurt enemies, and lives are not spent.
	 */
	int level = 1;
	/**
	 * Maps each level to the stage whose art, enemies and boss it uses; resetLevelOrder restores
	 * the identity order.
	 */
	int levelOrder[] = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * Saved as a single byte by saveProgress and read back by loadProgress at start-up.
	 */
	int maxLevel = 0;
	int gameMode = 0;
	int continues = 0;
	int continueCountdown = 0;
	int continueFrames = 0;
	int score = 0;
	/**
	 * highScores and highNames are parallel arrays: entry i of each belongs to the same rank, and
	 * refreshRanks swaps them together.
	 */
	int highScores[] = { 0, 0, 0, 0, 0 };
	String highNames[] = { "---", "---", "---", "---", "---" };
	boolean gameActive = false;
	boolean gameOver = false;
	boolean enteringScore = false;
	boolean levelEnding = false;
	boolean levelCleared = false;
	boolean finalCleared = false;
	boolean specialCleared = false;
	boolean specialMark = false;
	boolean midBossDone = false;
	boolean reviveOffered = false;
	/**
	 * Set by initLevel. distanceLeft counts down toward 0, where the final boss appears; the level
	 * 8 HUD bar shows the share already covered.
	 */
	int levelDistance = 0;
	int distanceLeft = 0;
	int scrollSpeed = 2;
	/**
	 * Grows by scrollSpeed per call to scrollBackground; paintGame takes it modulo the background
	 * height, so it never needs resetting during a level.
	 */
	int backY = 0;
	int introCounter = 0;
	int endingCounter = 0;
	int moveSpeed = 6;
	/**
	 * setWeapon leaves exactly one of these four nonzero: the power, 1 to 3, of the weapon line in
	 * use.
	 */
	int weaponPower1 = 1;
	int weaponPower2 = 0;
	int weaponPower3 = 0;
	int weaponPower4 = 0;
	/**
	 * The HUD bar treats 500 as full and draws nothing more above that.
	 */
	int skillEnergy = 0;
	boolean skillActive = false;
	/**
	 * 0 for the screen flash and 1 for the row of missiles; setWeapon derives it from the weapon
	 * line.
	 */
	int bombType = 0;
	int bombTimer = 0;
	boolean bombActive = false;
	boolean bomb2Active = false;
	boolean bombLocked = false;
	/**
	 * Frames of shield left; while above 0, hitCraft ignores hits on the plane and paintGame draws
	 * the shield image.
	 */
	int shieldTimer = 0;
	/**
	 * The weapon panel starts off the right edge (initLevel sets hudX to screenWidth + 14) with
	 * hudMoving at 1; paintHud draws it at hudX, hudY.
	 */
	int hudMoving = 0;
	int hudX = 0;
	int hudY = 0;

	// Start-up and menu art.
	Image introImage0, introImage1, introImage2, introImage3, introImage4, splashImage;
	/**
	 * Menu, music-screen and level-select art, drawn by the paint methods; each is skipped when it
	 * was not loaded.
	 */
	Image logoImage, ballImage, soundOnImage, soundOffImage, downImage, menuPlaneImage;
	Image dotImage, upDownImage, circleImage, d0Image, d1Image, d3Image, d4Image, d5Image;
	// Level art, loaded by GameThread.loadLevelAssets for the stage being played.
	Image backImages[] = new Image[5];
	/**
	 * Frames for each boss; finalBoss picks one of these arrays by stage, and boss6Images serves
	 * as the mid-boss of stages 6 and 7.
	 */
	Image boss1Images[] = new Image[2];
	Image boss2Images[] = new Image[5];
	Image boss3Images[] = new Image[3];
	Image boss4Images[] = new Image[4];
	Image boss5Images[] = new Image[5];
	Image boss6Images[] = new Image[4];
	Image boss7Images[] = new Image[9];
	Image explodeImages[] = new Image[5];
	Image panelImages[] = new Image[3];
	Image image4, image5, image11, image12, image21, image29, image30, image40, image41, image50;
	Image image51, image60, image65, image74, image75, image82, image85, image121, image123;
	Image image124, image125, image125_1, image125_2, image125_3, image129, image151, image152;
	Image image155, image157, image159, image161, image162, image163, image164, image170;
	Image image171, image172, image173, image175, image176, image177, image178, image301;
	Image j15Image, peopleImage, people2Image, p0Image, p1Image, p2Image, p3Image;
	Image b0Image, b1Image, b4Image, numImage;

	public GameCanvas(Game game, Display display) {
		this.game = game;
		this.display = display;
		// Full-screen mode is switched on before getWidth and getHeight are read, so the stored
		// size covers the whole display.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Saved scores and progress are read before anything is shown; either read leaves the
		// defaults when no record exists.
		loadScores();
		loadProgress();

		// The start-up images come from one packed file.
		PackedResources packed = new PackedResources();
		introImage0 = packed.loadImage("intro0", "/start");
		introImage1 = packed.loadImage("intro1", "/start");
		introImage2 = packed.loadImage("intro2", "/start");
		introImage3 = packed.loadImage("intro3", "/start");
		introImage4 = packed.loadImage("intro4", "/start");
		splashImage = packed.loadImage("splash", "/start");

		// The form is built before the thread so it can be handed to both Game and GameThread
		// before the thread starts.
		ScoreEntryForm form = new ScoreEntryForm(display, this);
		game.highScoreForm = form;
		gameThread = new GameThread(this, game);
		gameThread.scoreBoard = form;
		// The canvas becomes current and initialized turns true before the thread starts, so the
		// first frame meets a fully built canvas.
		display.setCurrent(this);
		initialized = true;
		gameThread.start();
	}

	/**
	 * Called when the display size changes; later layout uses the new size, but sprites already
	 * placed are not moved.
	 */
	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	/** Called by Game.pauseApp: the loop stands still and the music stops. */
	public void pause() {
		paused = true;
		gameThread.musicControl(2);
	}

	/** Called by Game.startApp: the canvas comes back; play stays paused until right soft. */
	public void resume() {
		// paused stays true only when play was running; on every other screen it is cleared, so
		// menus go on at once.
		paused = runStatus == 1;
		display.setCurrent(this);
	}

	// ------------------------------------------------------------------ keys

	/** Bits 0-9 the digits, 10 star, 11 and 12 the soft keys, 13 fire, 14-17 up, down, left, right. */
	int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 1 << (keyCode - KEY_NUM0);
		if (keyCode == KEY_STAR)
			return 1 << 10;
		if (keyCode == -6)
			return 1 << 11;
		if (keyCode == -7)
			return 1 << 12;
		// getGameAction throws for a code that is not a valid key, so such a code is caught and
		// falls through to bit 18 below.
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (action == FIRE) return 1 << 13;
		if (action == UP) return 1 << 14;
		if (action == DOWN) return 1 << 15;
		if (action == LEFT) return 1 << 16;
		if (action == RIGHT) return 1 << 17;
		// Bit 18 is any other key: it never becomes a named flag and only makes anyKey true.
		return 1 << 18;
	}

	/**
	 * The key callbacks and updateFrame share the canvas lock, so a press cannot slip in between
	 * reading pressedKeys and clearing it.
	 */
	protected synchronized void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		pressedKeys |= bit;
		heldKeys |= bit;
	}

	/**
	 * A repeat counts as a fresh press; the key is already marked as held.
	 */
	protected synchronized void keyRepeated(int keyCode) {
		pressedKeys |= keyBit(keyCode);
	}

	/**
	 * Only the held bit is cleared, so a key pressed and released within one frame still reaches
	 * that frame through pressedKeys.
	 */
	protected synchronized void keyReleased(int keyCode) {
		heldKeys &= ~keyBit(keyCode);
	}

	/**
	 * Ends a frame: the flags for the next one are the keys pressed since, and in play the moving
	 * keys still held. A press is seen by exactly one frame, however short the tap. Runs once a
	 * frame, though the shop calls it too. Advances the level select's slide.
	 */
	public synchronized void updateFrame() {
		if (framesDone == frameCount)
			return;
		framesDone = frameCount;
		// In unpaused play, held movement keys are added each frame for steady motion; elsewhere,
		// and for fire, star and the soft keys, only new presses count, so one press moves a menu
		// one step.
		int on = pressedKeys | (runStatus == 1 && !paused ? heldKeys & MOVE_KEYS : 0);
		pressedKeys = 0;
		key0 = on & 1;
		key1 = on >> 1 & 1;
		key2 = on >> 2 & 1;
		key3 = on >> 3 & 1;
		key4 = on >> 4 & 1;
		// The help text names 5 or OK for the bomb.
		fireKey = (on >> 5 | on >> 13) & 1;
		key6 = on >> 6 & 1;
		key7 = on >> 7 & 1;
		key8 = on >> 8 & 1;
		key9 = on >> 9 & 1;
		starKey = on >> 10 & 1;
		leftSoftKey = on >> 11 & 1;
		rightSoftKey = on >> 12 & 1;
		upKey = on >> 14 & 1;
		downKey = on >> 15 & 1;
		leftKey = on >> 16 & 1;
		rightKey = on >> 17 & 1;
		// anyKey is 1 while any key, even an unnamed one, is held or freshly pressed.
		anyKey = on != 0 || heldKeys != 0 ? 1 : 0;
		// The level-select slide and the arrow blink advance here, once per frame, by the same
		// guard as the flags.
		if (runStatus == 7) {
			selectDelay = Math.min(selectDelay + 6, 42);
			selectFrame++;
		}
	}

	// ------------------------------------------------------------------ helpers

	public int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	/** Sine of whole degrees (0 points right, 90 straight down), scaled by 10000. */
	static int sin(int angle) {
		// Folds any angle into 0-359, negatives included: -30 gives (-30 + 360) % 360 = 330. The
		// quarter-wave table covers 0-90, and the other quadrants mirror or negate it; 330 returns
		// -sinTable[30].
		angle = (angle % 360 + 360) % 360;
		if (angle <= 90) return TrigTables.sinTable[angle];
		if (angle <= 180) return TrigTables.sinTable[180 - angle];
		if (angle <= 270) return -TrigTables.sinTable[angle - 180];
		return -TrigTables.sinTable[360 - angle];
	}

	static int cos(int angle) {
		return sin(angle + 90);
	}

	/** The angle in whole degrees from a point to one dx, dy away, looked up in tanTable. */
	static int angleTo(int dx, int dy) {
		// A vertical vector needs no table. A zero vector falls here too and gives 90, straight
		// down.
		if (dx == 0)
			return dy < 0 ? 270 : 90;
		// The slope is scaled by 10000, the same scale as tanTable, so the loop can compare whole
		// numbers; the loop stops at 90, so very steep vectors give 90.
		int tan = Math.abs(dy) * 10000 / Math.abs(dx);
		int d = 0;
		while (d < 90 && TrigTables.tanTable[d] < tan)
			d++;
		// Quadrant from the signs (y grows downward): down-right gives d, up-right 360 - d,
		// down-left 180 - d, up-left 180 + d.
		if (dx > 0)
			return dy >= 0 ? d : 360 - d;
		return dy >= 0 ? 180 - d : 180 + d;
	}

	static boolean overlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// The comparisons are strict, so boxes that only touch do not overlap: a box at x 0 and
		// width 10 misses one that starts at x 10.
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}

	static boolean hits(Sprite a, Sprite b) {
		return overlap(a.x, a.y, a.width, a.height, b.x, b.y, b.width, b.height);
	}

	/** Bullets and shots keep hundredths of a pixel. */
	static boolean hitsShot(Sprite a, Sprite shot) {
		// Only the second sprite is scaled down from hundredths; the first must hold whole pixels.
		return overlap(a.x, a.y, a.width, a.height, shot.x / 100, shot.y / 100, shot.width, shot.height);
	}

	// ------------------------------------------------------------------ text screens

	/** Wraps a text into lines no wider than width; a newline always breaks. */
	public void setText(String text, int width) {
		// Wrapping always starts from the top of the new text; a null text leaves no lines.
		textLines.removeAllElements();
		textTop = 0;
		if (text == null)
			return;
		// Wraps per character rather than per word, which suits text without spaces; a line is
		// flushed before the character that would make it wider than width.
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				textLines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// A single character wider than width still goes on a line of its own, because a flush
			// needs a non-empty line.
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
				textLines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		// The last line is always added, so empty text gives one empty line and a trailing newline
		// gives an empty last line.
		textLines.addElement(line.toString());
	}

	int visibleLines() {
		// Room below the title and above the soft keys: three line heights plus 16 px are taken
		// off. For example, height 320 with 20 px lines gives (320 - 60 - 16) / 20 = 12 lines.
		return (screenHeight - 3 * fontHeight - 16) / fontHeight;
	}

	public void scrollTextUp() {
		if (textTop > 0)
			textTop--;
	}

	public void scrollTextDown() {
		// Stops when the last line reaches the bottom row; when all lines fit, the limit is 0 or
		// less and the text never scrolls.
		if (textTop < textLines.size() - visibleLines())
			textTop++;
	}

	// ------------------------------------------------------------------ saved data

	void writeRecord(String name, byte[] data) throws Exception {
		// Each store keeps a single record: the first write adds it, and later writes overwrite
		// record 1.
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0)
			store.addRecord(data, 0, data.length);
		else
			store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
	}

	DataInputStream readRecord(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		// Opening with create set to true means a read also makes an empty store when none exists;
		// an empty store gives null, and callers keep their defaults.
		byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
		store.closeRecordStore();
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	public void saveScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Writes name then score for each of the five ranks; loadScores reads them back in the
			// same order.
			for (int i = 0; i < highScores.length; i++) {
				out.writeUTF(highNames[i]);
				out.writeInt(highScores[i]);
			}
			writeRecord("ranking", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadScores() {
		try {
			DataInputStream in = readRecord("ranking");
			// With no saved record the loop never runs, so the default names and zero scores stay.
			for (int i = 0; in != null && i < highScores.length; i++) {
				highNames[i] = in.readUTF();
				highScores[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sorts the table from the highest score down; each name moves with its score. */
	public void refreshRanks() {
		// Insertion sort from the highest score down. The test is strict, so equal scores keep
		// their order. Example: 100, 300, 200 becomes 300, 100, 200 and then 300, 200, 100.
		for (int i = 1; i < highScores.length; i++) {
			for (int j = i; j > 0 && highScores[j] > highScores[j - 1]; j--) {
				int s = highScores[j];
				highScores[j] = highScores[j - 1];
				highScores[j - 1] = s;
				String n = highNames[j];
				highNames[j] = highNames[j - 1];
				highNames[j - 1] = n;
			}
		}
	}

	public void saveProgress() {
		try {
			// maxLevel is written as a single byte and read back with readByte.
			writeRecord("progress", new byte[] { (byte) maxLevel });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadProgress() {
		try {
			DataInputStream in = readRecord("progress");
			if (in != null)
				maxLevel = in.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ levels

	public void resetLevelOrder() {
		for (int i = 0; i < levelOrder.length; i++)
			levelOrder[i] = i + 1;
	}

	/** Sets up the level in play: its distance and speed, the flags of its end, the plane's entry. */
	public void initLevel() {
		// Level 1 runs 4500 units and level 7 runs 7500, at 2 per scroll; level 8 runs 6000 at 3.
		levelDistance = level == 8 ? 6000 : 4000 + level * 500;
		distanceLeft = levelDistance;
		scrollSpeed = level == 8 ? 3 : 2;
		backY = 0;
		introCounter = 0;
		endingCounter = 0;
		levelEnding = false;
		levelCleared = false;
		finalCleared = false;
		specialCleared = false;
		specialMark = false;
		midBossDone = false;
		shieldTimer = 0;
		hudMoving = 1;
		// The weapon panel starts just off the right edge, and hudMoving marks it as sliding in.
		hudX = screenWidth + 14;
		hudY = 10;
		if (plane != null) {
			// The plane starts at or below the bottom edge with entryFrames at 0; movePlane,
			// fireShots and the collision checks ignore it until entryFrames passes 5.
			plane.x = screenWidth / 2 - 16;
			plane.y = level == 8 ? screenHeight + 12 : screenHeight;
			plane.entryFrames = 0;
			plane.frame = 1;
		}
	}

	/** Starts a run of play from the current level with a new score. */
	public void startLevel() {
		resetGame();
		gameActive = true;
	}

	/**
	 * Clears what one game keeps: score, game over, weapon power and energy. The level's own
	 * flags are initLevel's, which runs before every level is played.
	 */
	public void resetGame() {
		// Level, lives, bombs and levelOrder are left alone here.
		score = 0;
		gameOver = false;
		reviveOffered = false;
		weaponPower1 = 1;
		weaponPower2 = 0;
		weaponPower3 = 0;
		weaponPower4 = 0;
		skillEnergy = 0;
		bombType = 0;
		continueFrames = 0;
	}

	public void clearObjects() {
		enemies.removeAllElements();
		enemyShots.removeAllElements();
		shots.removeAllElements();
		items.removeAllElements();
		explosions.removeAllElements();
		// boss and bossImages are cleared together; paintGame reads bossImages only while boss is
		// set.
		boss = null;
		bossImages = null;
		skillEffect = null;
		skillActive = false;
		bombActive = false;
		bomb2Active = false;
		bombLocked = false;
		bombTimer = 0;
	}

	public void scrollBackground() {
		backY += scrollSpeed;
	}

	/** The enemy art of the stage in play, as the level loader brings it in. */
	Image[] stageEnemies() {
		// An enemy's index k into this array chooses its picture, and k % 4 chooses its kind; in
		// stage 2, for example, the fifth image (k = 4) moves as kind 0.
		switch (levelOrder[level - 1]) {
		case 1: return new Image[] { image4, image5, image173, image175 };
		case 2: return new Image[] { image11, image12, image172, image176, image82 };
		case 3: return new Image[] { image21, image29, image30, image171, image159 };
		case 4: return new Image[] { image40, image41, image50, image170, image177 };
		case 5: return new Image[] { image82, image85, image172, image176, image161 };
		case 6: return new Image[] { image74, image75, image171, image177, image178 };
		case 7: return new Image[] { image74, image75, image159, image173, image178 };
		// Stage 8 and any later stage get this set.
		default: return new Image[] { image74, image75, image161 };
		}
	}

	/** The boss that ends a stage; stages 6 and 8 end by distance and have none. */
	Image[] finalBoss() {
		// Indexed by stage minus 1, so levelOrder must hold values from 1 to 8. The null entries
		// for stages 6 and 8 stop updateEnemies from spawning an end boss there.
		Image all[][] = { boss1Images, boss2Images, boss3Images, boss4Images, boss5Images, null, boss7Images, null };
		return all[levelOrder[level - 1] - 1];
	}

	// ------------------------------------------------------------------ play

	/** Spawns and moves enemies and the boss, and lets them fire. */
	public void updateEnemies() {
		// No enemies spawn while a boss is on screen or after the level has started ending.
		int stage = levelOrder[level - 1];
		if (boss == null && !levelEnding) {
			// Stages 6 and 7 meet the mid-boss once, past half the distance: with a distance of
			// 7000, that happens when distanceLeft drops below 3500. Its hp is 60 + 20 * level.
			if (!midBossDone && stage >= 6 && stage != 8 && distanceLeft < levelDistance / 2) {
				midBossDone = true;
				spawnBoss(boss6Images, 60 + 20 * level);
			} else if (distanceLeft < scrollSpeed && finalBoss() != null) {
				spawnBoss(finalBoss(), 120 + 40 * level);
			} else if (distanceLeft >= scrollSpeed && frameCount % (level == 8 ? 40 : Math.max(12, 30 - 2 * level)) == 0) {
				// Waves come faster on later levels; the unarmed escort mission gets a sparse one.
				spawnEnemy();
			}
		}
		// On level 8 the escort keeps a fixed place just above and left of the plane instead of
		// moving itself.
		if (level == 8 && escort != null && plane != null) {
			escort.x = plane.x - 8;
			escort.y = plane.y - 12;
		}
		// The loop walks backward so that removing the current enemy does not skip the next one.
		for (int i = enemies.size() - 1; i >= 0; i--) {
			Sprite e = (Sprite) enemies.elementAt(i);
			e.entryFrames++;
			if (e.flashTimer > 0)
				e.flashTimer--;
			e.x += e.speedX;
			e.y += e.speedY;
			// Kind 1 weaves between the edges; kind 2 turns down once across a third.
			if (e.weapon == 1 && (e.x < 0 || e.x > screenWidth - e.width))
				e.speedX = -e.speedX;
			// A kind 2 enemy crosses sideways at speedY 0 and turns down once inside the middle
			// third of the screen.
			if (e.weapon == 2 && e.speedY == 0 && e.x > screenWidth / 3 && e.x < screenWidth * 2 / 3)
				e.speedY = 1;
			// Removed once below the bottom or 40 px beyond either side; there is no top check
			// because enemies enter from above.
			if (e.y > screenHeight || e.x < -e.width - 40 || e.x > screenWidth + 40) {
				enemies.removeElementAt(i);
				continue;
			}
			// Enemies fire only in the upper two thirds. Kinds 0 and 1 fire once at frame 40; kind
			// 2 fires at frames 40, 120, 200 and so on; kind 3 fires at 30, 90 and so on.
			if (e.y > 0 && e.y < screenHeight * 2 / 3) {
				// Kinds 0 and 1 aim once; kind 2 fans three bullets, the heavy kind 3 five.
				if (e.weapon <= 1 && e.entryFrames == 40)
					fireAtTarget(e, 3);
				else if (e.weapon == 2 && e.entryFrames % 80 == 40)
					fireSpread(e, 3, 20, 3);
				else if (e.weapon == 3 && e.entryFrames % 60 == 30)
					fireSpread(e, 5, 15, 3);
			}
		}
		// The boss drops 2 px a frame until its top reaches 16, then bounces between the edges at
		// speedX.
		if (boss != null) {
			boss.entryFrames++;
			if (boss.flashTimer > 0)
				boss.flashTimer--;
			if (boss.y < 16) {
				boss.y += 2;
			} else {
				boss.x += boss.speedX;
				if (boss.x < 0 || boss.x > screenWidth - boss.width)
					boss.speedX = -boss.speedX;
				// A 3-bullet fan every 30 frames and a 9-bullet fan every 70; at frame 210 both
				// fire together.
				if (boss.entryFrames % 30 == 0)
					fireSpread(boss, 3, 10, 4);
				if (boss.entryFrames % 70 == 0)
					fireSpread(boss, 9, 20, 3);
			}
			// Each boss frame is shown for 6 updates, cycling through however many images the boss
			// has.
			boss.frame = boss.entryFrames / 6 % bossImages.length;
		}
		for (int i = explosions.size() - 1; i >= 0; i--) {
			Sprite x = (Sprite) explosions.elementAt(i);
			// An explosion advances one frame every 3 updates and is removed after the last, so
			// with 5 images it lasts 15 updates.
			if (++x.entryFrames % 3 == 0 && ++x.frame >= explodeImages.length)
				explosions.removeElementAt(i);
		}
	}

	void spawnEnemy() {
		Image kinds[] = stageEnemies();
		// All image slots are equally likely; a missing image still spawns an enemy with a 20 by
		// 20 box.
		int k = random.nextInt(kinds.length);
		int w = kinds[k] == null ? 20 : kinds[k].getWidth();
		int h = kinds[k] == null ? 20 : kinds[k].getHeight();
		int kind = k % 4;
		Sprite e = new Sprite(random.nextInt(Math.max(1, screenWidth - w)), -h,
				kind == 3 ? 6 + level : 1 + level / 3, w, h, k, kind, 0, 0, 0);
		e.speedY = kind == 1 || kind == 3 ? 1 : 2;
		if (kind == 1)
			e.speedX = random.nextInt(2) == 0 ? 2 : -2;
		if (kind == 2) {
			// Kind 2 enters from a random side at a height of 20 to 79 and moves sideways only.
			boolean fromLeft = random.nextInt(2) == 0;
			e.x = fromLeft ? -w : screenWidth;
			e.y = 20 + random.nextInt(60);
			e.speedX = fromLeft ? 2 : -2;
			e.speedY = 0;
		}
		enemies.addElement(e);
	}

	void spawnBoss(Image images[], int hp) {
		bossImages = images;
		// A missing first frame falls back to an 80 by 60 box. The boss starts centred and fully
		// above the screen.
		int w = images[0] == null ? 80 : images[0].getWidth();
		int h = images[0] == null ? 60 : images[0].getHeight();
		boss = new Sprite((screenWidth - w) / 2, -h, hp, w, h, 0, 0, 0, 0, 0);
		boss.speedX = 1;
	}

	Image enemyShotImage() {
		return image164 != null ? image164 : image161;
	}

	/** Fires one bullet from the middle of the shooter's lower edge. */
	void fireBullet(Sprite from, int angle, int speed) {
		Image img = enemyShotImage();
		int w = img == null ? 6 : img.getWidth();
		int h = img == null ? 6 : img.getHeight();
		// Positions are kept in hundredths of a pixel. The bullet starts centred on the shooter's
		// lower edge.
		Sprite b = new Sprite((from.x + from.width / 2 - w / 2) * 100, (from.y + from.height - h) * 100,
				1, w, h, 0, 0, 0, 0, 0);
		// cos and sin are scaled by 10000, so dividing by 100 leaves hundredths of a pixel per
		// frame: speed 3 at angle 0 gives 300, which is 3 px a frame to the right.
		b.speedX = speed * cos(angle) / 100;
		b.speedY = speed * sin(angle) / 100;
		enemyShots.addElement(b);
	}

	/** Aims at the plane; on level 8 at the plane or the wingman. */
	void fireAtTarget(Sprite from, int speed) {
		Sprite target = plane;
		// The wingman is chosen when it is alive and either the plane is down or a coin toss picks
		// it; this reads plane.hp, so plane must be set whenever wingman is.
		if (wingman != null && wingman.hp > 0 && (plane.hp <= 0 || random.nextInt(2) == 0))
			target = wingman;
		// A target that is down draws no fire.
		if (target == null || target.hp <= 0)
			return;
		// Aims from the shooter's lower edge to the target's centre.
		fireBullet(from, angleTo(target.x + target.width / 2 - from.x - from.width / 2,
				target.y + target.height / 2 - from.y - from.height), speed);
	}

	/** Fires count bullets step degrees apart, fanned around straight down. */
	void fireSpread(Sprite from, int count, int step, int speed) {
		// Angles centre on 90: count 3 with step 20 gives 70, 90 and 110; the boss's 9 with step
		// 20 spread from 10 to 170.
		for (int i = 0; i < count; i++)
			fireBullet(from, 90 + (i - (count - 1) / 2) * step, speed);
	}

	/**
	 * Fires the weapon every fourth frame: line 0 parallel shots, 1 a spread, 2 a heavy shot, 3
	 * shots aimed at enemies; the power within the line adds shots or damage. The special mark
	 * doubles the damage. Level 8 carries no weapon.
	 */
	public void fireShots(int weapon) {
		// No fire during the first 5 entry frames or after the level is cleared, and only one
		// volley every fourth frame.
		if (level == 8 || plane.hp <= 0 || plane.entryFrames <= 5 || levelCleared || frameCount % 4 != 0)
			return;
		int line = weapon / 3;
		int power = weapon % 3;
		int damage = specialMark ? 2 : 1;
		int cx = plane.x + plane.width / 2;
		if (line == 0) {
			for (int i = 0; i <= power; i++)
				addShot(cx + (2 * i - power) * 5, plane.y, 270, damage, line);
		} else if (line == 1) {
			for (int i = -power - 1; i <= power + 1; i++)
				addShot(cx, plane.y, 270 + 15 * i, damage, line);
		} else if (line == 2) {
			addShot(cx, plane.y, 270, damage * (power + 2), line);
		} else {
			for (int i = 0; i <= power; i++) {
				int angle = 270;
				if (i < enemies.size()) {
					Sprite e = (Sprite) enemies.elementAt(i);
					angle = angleTo(e.x + e.width / 2 - cx, e.y + e.height / 2 - plane.y);
				} else if (boss != null) {
					angle = angleTo(boss.x + boss.width / 2 - cx, boss.y + boss.height / 2 - plane.y);
				}
				addShot(cx, plane.y, angle, damage, line);
			}
		}
	}

	void addShot(int x, int y, int angle, int damage, int line) {
		// A shot is 6 by 12, centred on x, with its top 12 px above y, and its hp carries its
		// damage.
		Sprite s = new Sprite((x - 3) * 100, (y - 12) * 100, damage, 6, 12, line, 0, 0, 0, 0);
		// Speed 10 is scaled the same way as fireBullet's: at 270 the result is 0 and -1000, which
		// is 10 px a frame straight up.
		s.speedX = 10 * cos(angle) / 100;
		s.speedY = 10 * sin(angle) / 100;
		shots.addElement(s);
	}

	/** Moves shots, bullets and items; runs out the skill and the shield. */
	public void updateBullets() {
		// Both lists move in hundredths of a pixel and are dropped once fully past any edge.
		for (int n = 0; n < 2; n++) {
			Vector list = n == 0 ? shots : enemyShots;
			for (int i = list.size() - 1; i >= 0; i--) {
				Sprite s = (Sprite) list.elementAt(i);
				s.x += s.speedX;
				s.y += s.speedY;
				if (s.y / 100 > screenHeight || s.y / 100 < -s.height || s.x / 100 < -s.width || s.x / 100 > screenWidth)
					list.removeElementAt(i);
			}
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			Sprite it = (Sprite) items.elementAt(i);
			it.entryFrames++;
			it.y += 1;
			// A power-up changes its weapon line every 90 frames.
			if (it.frame == 0)
				it.weapon = it.entryFrames / 90 % 4;
			if (it.y > screenHeight)
				items.removeElementAt(i);
		}
		// The beam follows the plane and reaches from the top of the screen down to it; when its
		// timer runs out, bombs are allowed again.
		if (skillEffect != null) {
			skillEffect.x = plane.x + plane.width / 2 - skillEffect.width / 2;
			skillEffect.height = Math.max(0, plane.y);
			if (--skillEffect.deadTimer <= 0) {
				skillEffect = null;
				skillActive = false;
				bombLocked = false;
			}
		}
		if (shieldTimer > 0)
			shieldTimer--;
	}

	/** The skill: a beam above the plane for 60 frames, hitting with the weapon's power. */
	public void useSkill() {
		skillActive = true;
		bombLocked = true;
		// The beam's hp is its damage per hit, the power level 1 to 3 of the current weapon.
		skillEffect = new Sprite(plane.x + plane.width / 2 - 12, 0, plane.weapon % 3 + 1, 24, plane.y, 0, 0, 0, 0, 0);
		skillEffect.deadTimer = 60;
	}

	/** Bomb type 0 flashes the screen; type 1 sends a row of missiles up it. Both clear the fire. */
	public void updateBombs() {
		// Each call clears every enemy bullet, so nothing can hit the plane while a bomb lasts.
		bombTimer++;
		enemyShots.removeAllElements();
		// The missile row rises 8 px a call from the bottom; with a height of 320 it reaches the
		// top at call 40.
		int rowY = screenHeight - bombTimer * 8;
		for (int i = enemies.size() - 1; i >= 0; i--) {
			Sprite e = (Sprite) enemies.elementAt(i);
			// The flash hits every enemy for 2 on every fifth call, 8 times in all for 16 damage;
			// the missile row hits for 1 whatever it overlaps on each call.
			if (bombActive ? bombTimer % 5 == 0 : overlap(e.x, e.y, e.width, e.height, 0, rowY, screenWidth, 24))
				damageEnemy(e, bombActive ? 2 : 1);
		}
		if (boss != null && (bombActive ? bombTimer % 5 == 0 : overlap(boss.x, boss.y, boss.width, boss.height, 0, rowY, screenWidth, 24)))
			damageEnemy(boss, 1);
		// Both kinds end after 40 calls.
		if (bombTimer >= 40) {
			bombActive = false;
			bomb2Active = false;
			bombTimer = 0;
		}
	}

	/** Lowers an enemy's or the boss's hp; at 0 it explodes, scores, and may drop an item. */
	void damageEnemy(Sprite e, int damage) {
		// An enemy already at 0 is ignored, so several hits in one frame cannot score or explode
		// it twice.
		if (e.hp <= 0)
			return;
		e.hp -= damage;
		// paintGame hides a flashing enemy and blinks a flashing boss, for 2 frames after each
		// hit.
		e.flashTimer = 2;
		if (e.hp > 0)
			return;
		explode(e);
		// A boss scores 5000. Only an end boss, not boss6, starts the end of the level.
		if (e == boss) {
			score += 5000;
			boss = null;
			// Boss 6 is only the mid-boss of stages 6 and 7.
			if (bossImages != boss6Images)
				levelEnding = true;
			return;
		}
		// An enemy that goes down leaves the list at once.
		enemies.removeElement(e);
		score += e.weapon == 3 ? 500 : 100;
		int roll = random.nextInt(100);
		// Kind 3 always drops an item; other kinds drop one 12 times in 100.
		if (e.weapon == 3 || roll < 12) {
			// Power-up, medal, bomb, extra life, special mark, heal, shield.
			int chances[] = { 30, 35, 10, 3, 5, 10, 7 };
			// The chances add up to 100 and are taken off a roll from 0 to 99 in turn: 0-29
			// power-up, 30-64 medal, 65-74 bomb, 75-77 life, 78-82 mark, 83-92 heal, 93-99 shield.
			int type = 0;
			for (int r = random.nextInt(100); type < 6 && r >= chances[type]; type++)
				r -= chances[type];
			// A 14 by 14 item centred under the enemy; its type and the plane's current weapon
			// line go to the new sprite.
			items.addElement(new Sprite(e.x + e.width / 2 - 7, e.y, 1, 14, 14, type, plane.weapon / 3, 0, 0, 0));
		}
	}

	void explode(Sprite s) {
		// A 24 by 24 explosion centred on the sprite.
		explosions.addElement(new Sprite(s.x + s.width / 2 - 12, s.y + s.height / 2 - 12, 0, 24, 24, 0, 0, 0, 0, 0));
	}

	/** A hit on the plane, wingman or escort; shield, a bomb and the blinking after a hit guard it. */
	void hitCraft(Sprite s) {
		// Craft are safe while blinking from an earlier hit; the plane is also safe behind the
		// shield or during either bomb.
		if (s.hp <= 0 || s.flashTimer > 0 || (s == plane && (shieldTimer > 0 || bombActive || bomb2Active)))
			return;
		s.hp--;
		// Each hit costs one hp and gives 40 frames of blinking and safety.
		s.flashTimer = 40;
		if (s.hp <= 0) {
			explode(s);
			// A craft that goes down shows 40 frames of explosion before updateLives acts.
			s.deadTimer = 40;
		}
	}

	void takeItem(Sprite it) {
		if (it.frame == 0) {
			int power = plane.weapon % 3;
			setWeapon(it.weapon * 3 + (it.weapon == plane.weapon / 3 ? Math.min(power + 1, 2) : power));
		} else if (it.frame == 1) {
			score += 500;
		} else if (it.frame == 2) {
			plane.bombs++;
		} else if (it.frame == 3) {
			plane.lives++;
		} else if (it.frame == 4) {
			specialMark = true;
		} else if (it.frame == 5) {
			plane.hp = 3;
		} else {
			shieldTimer = 300;
		}
	}

	/** The weapon in use and the power of its line; the bomb follows the line. */
	void setWeapon(int weapon) {
		// Sets plane.weapon and recomputes the weaponPower fields and bombType from it.
		plane.weapon = weapon;
		weaponPower1 = weaponPower2 = weaponPower3 = weaponPower4 = 0;
		int power = weapon % 3 + 1;
		if (weapon / 3 == 0) weaponPower1 = power;
		else if (weapon / 3 == 1) weaponPower2 = power;
		else if (weapon / 3 == 2) weaponPower3 = power;
		else weaponPower4 = power;
		bombType = weapon / 3 % 2;
	}

	/** Shots against enemies, fire and enemies against the craft, items; then deaths and lives. */
	public void checkCollisions() {
		// Each shot hits at most one target, trying the boss before the enemies, and is used up by
		// that hit.
		for (int i = shots.size() - 1; i >= 0; i--) {
			Sprite s = (Sprite) shots.elementAt(i);
			Sprite target = boss != null && hitsShot(boss, s) ? boss : null;
			for (int j = 0; target == null && j < enemies.size(); j++) {
				Sprite e = (Sprite) enemies.elementAt(j);
				if (hitsShot(e, s))
					target = e;
			}
			if (target != null) {
				shots.removeElementAt(i);
				damageEnemy(target, s.hp);
			}
		}
		// The skill's beam takes the bullets in it each frame, and hits enemies every third.
		for (int i = enemyShots.size() - 1; skillEffect != null && i >= 0; i--) {
			if (hitsShot(skillEffect, (Sprite) enemyShots.elementAt(i)))
				enemyShots.removeElementAt(i);
		}
		// The beam's damage is its hp, the weapon's power level.
		if (skillEffect != null && frameCount % 3 == 0) {
			for (int j = enemies.size() - 1; j >= 0; j--) {
				Sprite e = (Sprite) enemies.elementAt(j);
				if (hits(skillEffect, e))
					damageEnemy(e, skillEffect.hp);
			}
			if (boss != null && hits(skillEffect, boss))
				damageEnemy(boss, skillEffect.hp);
		}
		// Level 8 can lose the wingman or the escort as well as the plane; null craft are skipped.
		Sprite crafts[] = { plane, wingman, escort };
		for (int c = 0; c < crafts.length; c++) {
			Sprite craft = crafts[c];
			// The plane cannot be hit during its first 5 entry frames, and craft that are down
			// take no more hits.
			if (craft == null || craft.hp <= 0 || craft.entryFrames <= 5 && craft == plane)
				continue;
			// A craft's blink counts down here, once per call; enemies count theirs down in
			// updateEnemies.
			if (craft.flashTimer > 0)
				craft.flashTimer--;
			for (int i = enemyShots.size() - 1; i >= 0; i--) {
				Sprite b = (Sprite) enemyShots.elementAt(i);
				if (hitsShot(craft, b)) {
					enemyShots.removeElementAt(i);
					hitCraft(craft);
				}
			}
			// Ramming an enemy hurts the craft and, except on level 8, deals 5 damage to the
			// enemy.
			for (int j = enemies.size() - 1; j >= 0; j--) {
				Sprite e = (Sprite) enemies.elementAt(j);
				if (hits(craft, e)) {
					hitCraft(craft);
					if (level != 8)
						damageEnemy(e, 5);
				}
			}
			if (boss != null && hits(craft, boss))
				hitCraft(craft);
		}
		// Only the plane picks up items, and only while it is alive.
		for (int i = items.size() - 1; i >= 0; i--) {
			Sprite it = (Sprite) items.elementAt(i);
			if (plane.hp > 0 && hits(plane, it)) {
				items.removeElementAt(i);
				takeItem(it);
			}
		}
		// Deaths are resolved after every hit of the frame has been counted.
		updateLives();
	}

	/**
	 * A craft that is down explodes for 40 frames. Then the plane comes back while lives remain;
	 * on the last life (on level 8, with the plane or the wingman down) the revive is offered once,
	 * and after that the game is over.
	 */
	void updateLives() {
		// On level 8 a downed wingman counts as a loss too; once nothing is down, the revive offer
		// becomes available again.
		boolean down = plane.hp <= 0 || (wingman != null && wingman.hp <= 0);
		if (!down || gameOver) {
			reviveOffered = false;
			return;
		}
		// Both explosion timers count down together until neither has time left.
		if (plane.deadTimer > 0 || (wingman != null && wingman.deadTimer > 0)) {
			plane.deadTimer--;
			if (wingman != null)
				wingman.deadTimer--;
		} else if (level < 8 && plane.lives > 1) {
			// Before level 8 a spare life brings the plane back from the bottom with full hp and
			// 60 frames of safety.
			plane.lives--;
			plane.hp = 3;
			plane.x = screenWidth / 2 - 16;
			plane.y = screenHeight;
			plane.entryFrames = 0;
			plane.flashTimer = 60;
		} else if (!reviveOffered) {
			// On the last life the buy menu opens once, as a revive offer; paint shows it in place
			// of the game.
			reviveOffered = true;
			gameThread.initBuyMenu();
			gameThread.reviveOption = true;
		} else {
			// If the craft is still down after the offer, the game ends: lives go to 0,
			// stepCounter starts at 60 and musicControl is called with 2.
			plane.lives = 0;
			gameOver = true;
			stepCounter = 60;
			gameThread.musicControl(2);
		}
	}

	/** Moves the plane, stopped by the screen's edges; speedX and speedY keep what it moved. */
	public void movePlane(int dx, int dy) {
		// The speeds are cleared first, so they read 0 whenever the plane cannot move.
		plane.speedX = 0;
		plane.speedY = 0;
		if (plane.hp <= 0 || plane.entryFrames <= 5)
			return;
		// Clamped to the screen; speedX and speedY keep the actual move. From x 2 with dx -6, x
		// becomes 0 and speedX -2.
		int x = Math.max(0, Math.min(screenWidth - plane.width, plane.x + dx));
		int y = Math.max(0, Math.min(screenHeight - plane.height, plane.y + dy));
		plane.speedX = x - plane.x;
		plane.speedY = y - plane.y;
		plane.x = x;
		plane.y = y;
	}

	// ------------------------------------------------------------------ drawing

	void draw(Graphics g, Image img, int x, int y) {
		if (img != null)
			g.drawImage(img, x, y, TOP_LEFT);
	}

	void drawCentered(Graphics g, Image img, int y) {
		if (img != null)
			g.drawImage(img, (screenWidth - img.getWidth()) / 2, y, TOP_LEFT);
	}

	/** Draws frame number frame of a strip of frames side by side. */
	void drawFrame(Graphics g, Image img, int frame, int frames, int x, int y) {
		if (img == null)
			return;
		// The strip's width divided by frames gives one cell's width.
		int w = img.getWidth() / frames;
		// The clip shows one cell and the image is shifted left by frame * w: with 10 cells 10 px
		// wide, frame 3 is drawn 30 px to the left.
		g.setClip(x, y, w, img.getHeight());
		g.drawImage(img, x - frame * w, y, TOP_LEFT);
		// The full-screen clip is restored, so later drawing is not cut off.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	void drawString(Graphics g, String s, int x, int y, int color) {
		g.setColor(color);
		g.drawString(s, x, y, TOP_LEFT);
	}

	void drawCentered(Graphics g, String s, int y, int color) {
		drawString(g, s, (screenWidth - font.stringWidth(s)) / 2, y, color);
	}

	void drawSoftKeys(Graphics g, String left, String right) {
		// Soft-key labels sit 2 px above the bottom edge, at the bottom-left and bottom-right
		// corners.
		int y = screenHeight - fontHeight - 2;
		if (left != null)
			drawString(g, left, 2, y, 0xffffff);
		if (right != null)
			drawString(g, right, screenWidth - font.stringWidth(right) - 2, y, 0xffffff);
	}

	/** Draws a number with the digit strip, or with the font where the strip isn't loaded. */
	void drawNumber(Graphics g, int n, int x, int y) {
		if (numImage == null) {
			drawString(g, String.valueOf(n), x, y, 0xffffff);
			return;
		}
		String digits = String.valueOf(n);
		// Each character's offset from '0' picks a digit cell from the 10-cell strip, and the
		// digits are placed one cell apart.
		for (int i = 0; i < digits.length(); i++)
			drawFrame(g, numImage, digits.charAt(i) - '0', 10, x + i * numImage.getWidth() / 10, y);
	}

	protected void paint(Graphics g) {
		// Each paint resets the clip and font and clears the screen to black, so every screen is
		// drawn whole.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The status picks the screen: -3 to -1 intro, 0 loading, 2 splash, 3 menu, 7 level
		// select, 8, 9 and 50 text, 10 music, 11 ranking, 1 play, 20 continue. Any other status
		// leaves a black screen.
		if (runStatus == -3) {
			drawCentered(g, introImage0, (screenHeight - 220) / 2);
		} else if (runStatus == -2) {
			drawCentered(g, introImage1, (screenHeight - 220) / 2);
		} else if (runStatus == -1) {
			drawCentered(g, introImage2, screenHeight / 2 - 40);
			drawCentered(g, logoFrames % 4 < 2 ? introImage3 : introImage4, screenHeight / 2 + 30);
		} else if (runStatus == 0) {
			paintLoading(g);
		} else if (runStatus == 2) {
			drawCentered(g, splashImage, (screenHeight - 220) / 2);
			if (frameCount % 20 < 12)
				drawCentered(g, "按任意键继续", screenHeight - 2 * fontHeight, 0xffffff);
		} else if (runStatus == 3) {
			paintMenu(g);
		} else if (runStatus == 7) {
			paintLevelSelect(g);
		} else if (runStatus == 8 || runStatus == 9 || runStatus == 50) {
			paintText(g, runStatus == 8 ? menuItems[3] : runStatus == 9 ? menuItems[4] : menuItems[1]);
		} else if (runStatus == 10) {
			paintMusic(g);
		} else if (runStatus == 11) {
			paintRanking(g);
		} else if (runStatus == 1) {
			if (gameThread.buyMenuOpen || gameThread.reviveOption)
				gameThread.paintBuyMenu(g);
			else
				paintGame(g);
		} else if (runStatus == 20) {
			paintContinue(g);
		}
		// Transitions close two bars over the screen, then open them on the next status.
		if (changeStage != 0) {
			int steps = CHANGE_STEPS[changeType];
			// Stage 3 covers changeStep steps, stage 2 covers all of them, and any other nonzero
			// stage covers steps minus changeStep.
			int closed = changeStage == 3 ? changeStep : changeStage == 2 ? steps : steps - changeStep;
			// Each bar covers its share of half the screen: with 8 steps and 4 covered on a 320 px
			// screen, each bar is 80 px and half the screen is hidden.
			int h = Math.max(0, Math.min(steps, closed)) * screenHeight / (2 * steps);
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, h);
			g.fillRect(0, screenHeight - h, screenWidth, h);
		}
		// The pause banner is drawn last, over the game and any transition.
		if (paused) {
			g.setColor(0x3ea1ff);
			g.fillRect(0, screenHeight / 2 - fontHeight - 6, screenWidth, 2 * fontHeight + 12);
			drawCentered(g, "暂停", screenHeight / 2 - fontHeight - 2, 0xffffff);
			drawCentered(g, "按右软键继续", screenHeight / 2 + 2, 0xffffff);
		}
	}

	void paintLoading(Graphics g) {
		// The music question appears only on the first load, before a choice is made.
		if (loadMode == 0 && !soundChosen) {
			drawCentered(g, "是否开启音乐？", screenHeight / 2 - 2 * fontHeight, 0xffffff);
			drawSoftKeys(g, "是", "否");
		}
		int w = screenWidth - 40;
		g.setColor(0xffffff);
		g.drawRect(20, screenHeight / 2 + 10, w, 6);
		// The bar is full at 500 steps and stays full after that.
		g.fillRect(20, screenHeight / 2 + 10, w * Math.min(stepCounter, 500) / 500, 6);
		drawCentered(g, "载入中...", screenHeight / 2 + 20, 0xffffff);
	}

	void paintMenu(Graphics g) {
		drawCentered(g, logoImage, 8);
		// Only the first seven items cycle; the last is shown only as the left soft-key label, and
		// only while a game is active.
		int count = menuItems.length - 1;
		// The list slides a step after each move, for the 7 ticks of menuAnim.
		int slide = menuAnim == 0 ? 0 : (menuAnim == 1 ? -1 : 1) * (6 - stepCounter) * 3;
		// The slide begins 18 px away at stepCounter 0 and reaches 0 at 6; menuAnim 1 slides the
		// list one way and 2 the other.
		int y = screenHeight / 2 + 20 + slide;
		int rowH = fontHeight + 8;
		for (int d = -2; d <= 2; d++) {
			// The double modulo wraps negative offsets: with menuIndex 0 and d = -2, the row shows
			// item ((-2 % 7) + 7) % 7 = 5.
			int i = ((menuIndex + d) % count + count) % count;
			int rowY = y + d * rowH - fontHeight / 2;
			if (d == 0) {
				g.setColor(0x3ea1ff);
				g.fillRect(20, rowY - 3, screenWidth - 40, fontHeight + 6);
				draw(g, menuPlaneImage, 24, rowY + (fontHeight - 16) / 2);
				draw(g, ballImage, screenWidth - 32, rowY + (fontHeight - 8) / 2);
			}
			drawCentered(g, menuItems[i], rowY, d == 0 ? 0xffffff : 0x8899aa);
		}
		draw(g, upDownImage, screenWidth - 12, y - 8);
		drawSoftKeys(g, gameActive ? menuItems[count] : null, "确定");
	}

	void paintLevelSelect(Graphics g) {
		drawCentered(g, "选择关卡", 8, 0xffffff);
		Image pictures[] = { d0Image, d1Image, d3Image, d4Image, d5Image };
		int slide = (42 - selectDelay) * (menuAnim == 1 ? -1 : menuAnim == 2 ? 1 : 0);
		// option is clamped to 1-5 to pick a picture, and slides in as selectDelay rises.
		Image picture = pictures[Math.max(1, Math.min(5, option)) - 1];
		if (picture != null)
			g.drawImage(picture, (screenWidth - picture.getWidth()) / 2 + slide, 20 + fontHeight, TOP_LEFT);
		drawCentered(g, "第" + option + "关", screenHeight / 2 + 20, 0xffffff);
		// The arrows blink, visible 6 frames out of every 10, and show only where a level lies in
		// that direction.
		if (selectFrame % 10 < 6) {
			if (option > 1)
				drawString(g, "<", 12, screenHeight / 2 + 20, 0xffac08);
			if (option < 5)
				drawString(g, ">", screenWidth - 20, screenHeight / 2 + 20, 0xffac08);
		}
		drawSoftKeys(g, "返回", "确定");
	}

	void paintText(Graphics g, String title) {
		drawCentered(g, title, 4, 0xffac08);
		// Text sits in a centred column 136 px wide.
		int x = (screenWidth - 136) / 2;
		int lines = visibleLines();
		for (int i = 0; i < lines && textTop + i < textLines.size(); i++)
			drawString(g, (String) textLines.elementAt(textTop + i), x, 8 + fontHeight + i * fontHeight, 0xffffff);
		// The up and down marker appears only when the text has more lines than fit.
		if (textLines.size() > lines)
			draw(g, upDownImage, screenWidth - 10, screenHeight / 2 - 8);
		drawSoftKeys(g, "返回", null);
	}

	void paintMusic(Graphics g) {
		drawCentered(g, menuItems[2], 8, 0xffffff);
		int y = screenHeight / 2 - 20;
		int left = screenWidth / 4 - 20;
		int right = screenWidth * 3 / 4 - 20;
		// The circle marks the chosen side, on at 0 and off at 1.
		draw(g, circleImage, option == 0 ? left : right, y);
		draw(g, soundOnImage, left + 4, y + 4);
		draw(g, soundOffImage, right + 4, y + 4);
		drawString(g, "开", left + 14, y + 44, option == 0 ? 0xffac08 : 0xffffff);
		drawString(g, "关", right + 14, y + 44, option == 1 ? 0xffac08 : 0xffffff);
		drawSoftKeys(g, "返回", "确定");
	}

	void paintRanking(Graphics g) {
		drawCentered(g, menuItems[5], 8, 0xffac08);
		for (int i = 0; i < highScores.length; i++) {
			// Ranks are spaced one line height plus 8 px apart, with scores aligned right 16 px
			// from the edge.
			int y = 16 + fontHeight + i * (fontHeight + 8);
			drawString(g, (i + 1) + ". " + highNames[i], 16, y, 0xffffff);
			String s = String.valueOf(highScores[i]);
			drawString(g, s, screenWidth - 16 - font.stringWidth(s), y, 0xffffff);
		}
		drawSoftKeys(g, "返回", null);
	}

	void paintContinue(Graphics g) {
		drawCentered(g, "继续游戏？", screenHeight / 2 - 2 * fontHeight, 0xffffff);
		drawCentered(g, String.valueOf(continueCountdown), screenHeight / 2, 0xffac08);
		drawCentered(g, "剩余续关：" + continues, screenHeight / 2 + 2 * fontHeight, 0xffffff);
		drawSoftKeys(g, "是", "否");
	}

	void paintCraft(Graphics g, Sprite s, Image img) {
		// A craft that is down is not drawn; while blinking it appears only on even frames.
		if (s != null && s.hp > 0 && (s.flashTimer == 0 || frameCount % 2 == 0))
			draw(g, img, s.x, s.y);
	}

	void paintGame(Graphics g) {
		int stage = levelOrder[level - 1];
		// Stages 1 to 5 have their own backgrounds, and later stages share image60.
		Image back = stage <= 5 ? backImages[stage - 1] : image60;
		if (back != null) {
			int h = back.getHeight();
			// Tiling starts one tile above backY % h so the top is always covered: with h 200 and
			// backY 250, tiles go at -150, 50 and 250.
			for (int y = backY % h - h; y < screenHeight; y += h)
				g.drawImage(back, 0, y, TOP_LEFT);
		}
		Image kinds[] = stageEnemies();
		for (int i = 0; i < enemies.size(); i++) {
			Sprite e = (Sprite) enemies.elementAt(i);
			// An enemy that was just hit is hidden completely while its flash lasts, where the
			// boss blinks instead.
			if (e.flashTimer == 0)
				draw(g, kinds[e.frame], e.x, e.y);
		}
		if (boss != null && (boss.flashTimer == 0 || frameCount % 2 == 0))
			draw(g, bossImages[boss.frame], boss.x, boss.y);
		for (int i = 0; i < items.size(); i++) {
			Sprite it = (Sprite) items.elementAt(i);
			drawFrame(g, image151, it.frame == 0 && it.weapon > 0 ? 6 + it.weapon : it.frame, 10, it.x, it.y);
		}
		for (int i = 0; i < shots.size(); i++) {
			Sprite s = (Sprite) shots.elementAt(i);
			// Shots take one of 4 cells, chosen by their weapon line, and are drawn in whole
			// pixels.
			drawFrame(g, image152, s.frame, 4, s.x / 100, s.y / 100);
		}
		// The beam image is tiled upward from the plane's height until it passes the top.
		if (skillEffect != null && j15Image != null)
			for (int y = skillEffect.height - j15Image.getHeight(); y > -j15Image.getHeight(); y -= j15Image.getHeight())
				draw(g, j15Image, skillEffect.x, y);
		Image planeImages[] = { p0Image, p1Image, p2Image };
		// The plane's frame is clamped to the three images p0 to p2.
		if (plane != null)
			paintCraft(g, plane, planeImages[Math.max(0, Math.min(2, plane.frame))]);
		paintCraft(g, wingman, p3Image);
		paintCraft(g, escort, people2Image);
		// The shield is a 32 by 32 image centred on the plane.
		if (plane != null && shieldTimer > 0 && plane.hp > 0)
			draw(g, image301, plane.x + plane.width / 2 - 16, plane.y + plane.height / 2 - 16);
		// Enemy bullets are drawn after the craft, so they stay visible over them.
		for (int i = 0; i < enemyShots.size(); i++) {
			Sprite b = (Sprite) enemyShots.elementAt(i);
			draw(g, enemyShotImage(), b.x / 100, b.y / 100);
		}
		for (int i = 0; i < explosions.size(); i++) {
			Sprite x = (Sprite) explosions.elementAt(i);
			// The frame index is clamped, so an explosion on its last update still has an image.
			draw(g, explodeImages[Math.min(x.frame, explodeImages.length - 1)], x.x, x.y);
		}
		// The flash bomb picture blinks, 2 frames on and 2 off; the missile row is drawn at the
		// same height that updateBombs tests.
		if (bombActive && frameCount % 4 < 2)
			draw(g, b0Image, 0, screenHeight / 2 - 60);
		if (bomb2Active && b1Image != null)
			for (int x = 4; x < screenWidth; x += 20)
				draw(g, b1Image, x, screenHeight - bombTimer * 8);
		// The HUD is drawn after the action, with the level title, clear and game-over messages on
		// top of it.
		paintHud(g);
		// The level title shows during the first 21 intro frames; level 8 shows the special-mode
		// name instead.
		if (introCounter <= 20)
			drawCentered(g, level == 8 ? menuItems[1] : "第" + level + "关", screenHeight / 2 - fontHeight, 0xffffff);
		if (levelCleared || finalCleared || specialCleared)
			drawCentered(g, finalCleared ? "全部通关！" : "任务完成", screenHeight / 2 - fontHeight, 0xffffff);
		if (gameOver)
			drawCentered(g, "GAME OVER", screenHeight / 2 - fontHeight, 0xff4040);
	}

	void paintHud(Graphics g) {
		if (plane == null)
			return;
		// On level 8 only a progress bar is shown.
		if (level == 8) {
			// The escort mission shows the way left instead of the panels.
			g.setColor(0xffffff);
			g.drawRect(4, 4, screenWidth - 8, 4);
			// The bar's width is the share of the distance covered: with 1500 of 6000 left it
			// fills three quarters. Math.max keeps the division safe when the distance is 0.
			g.fillRect(4, 4, (screenWidth - 8) * (levelDistance - distanceLeft) / Math.max(1, levelDistance), 4);
			return;
		}
		draw(g, panelImages[0], 2, 2);
		drawNumber(g, score, 6, 5);
		draw(g, panelImages[1], hudX, hudY);
		drawNumber(g, plane.weapon % 3 + 1, hudX + 4, hudY + 4);
		g.setColor(0xffac08);
		// The skill bar is 32 px long at 500 energy or more, so 250 energy draws 16 px.
		g.fillRect(hudX + 2, hudY + 30, 32 * Math.min(skillEnergy, 500) / 500, 6);
		int y = screenHeight - 16;
		draw(g, panelImages[2], 2, y);
		draw(g, peopleImage, 4, y + 2);
		drawNumber(g, plane.lives, 16, y + 3);
		draw(g, b4Image, 34, y + 2);
		drawNumber(g, plane.bombs, 46, y + 3);
		// One green square per hp, placed from the right edge toward the left.
		for (int i = 0; i < plane.hp; i++) {
			g.setColor(0x40ff40);
			g.fillRect(screenWidth - 10 - i * 8, y + 4, 6, 6);
		}
	}
}
