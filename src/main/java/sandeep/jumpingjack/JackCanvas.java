package sandeep.jumpingjack;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import sandeep.rz2.jumpingjack.JumpingJack128;

/**
 * The canvas both MIDlets show. It holds the state that GameLoopTask draws each frame, takes the
 * keys, runs the menus and plays the levels.
 */
public class JackCanvas extends GameCanvas {
	static int screenWidth;
	static int screenHeight;
	// 0 traditional Chinese, 1 simplified Chinese, anything else English
	static int language = 2;
	// [0] the map music, [1] the level-won sound
	static Player[] players = new Player[2];
	private static int charWidth;
	private static final Random rnd = new Random();

	private static final int COLUMNS = 7, ROWS = 5, CELL = 16;
	// frames a hop or jump takes, and frames a fall takes before the level starts again
	private static final int MOVE_FRAMES = 4, FALL_FRAMES = 6;
	// cell steps for facing up, right, down and left
	private static final int[] DX = {0, 1, 0, -1};
	private static final int[] DY = {-1, 0, 1, 0};

	/**
	 * Levels 0 to 18, one string a row: '#' is a block, 'J' the block Jack starts on. Three levels
	 * a stage, four on stage 5.
	 */
	private static final String[][] LEVELS = {
		{"..J##..", ".......", ".......", ".......", "......."}, // 0
		{".......", ".......", ".J.##..", "....#..", "......."}, // 1
		{".#.....", ".#J....", ".##....", ".......", "......."}, // 2
		{".......", ".......", "...#...", "...#.##", "...#..J"}, // 3
		{".J#.#..", "..#.#..", "..#....", "..#....", "......."}, // 4
		{".......", ".......", ".##.#..", ".###J..", "..#...."}, // 5
		{"....#.#", "....#.#", ".......", "..#.#.#", "....J.#"}, // 6
		{".....#.", "...#.#.", ".......", "####...", ".J##..."}, // 7
		{"...#J#.", ".......", "...#.##", ".......", ".####.#"}, // 8
		{"....#.#", "....##.", "..#####", "....J##", "......."}, // 9
		{".......", "....#..", ".##.#..", ".######", "..J.##."}, // 10
		{"...###.", "...###.", "...#J#.", "...#...", "...####"}, // 11
		{"..#.#..", "..#####", "...#.##", ".....##", "....#J#"}, // 12
		{"#.#....", ".J.....", "###.###", "##.###.", "..#.#.."}, // 13
		{"...####", ".....##", "..#####", "....#J#", "..#.#.#"}, // 14
		{".#####.", "#......", "##..J..", "###.##.", "#.#.##."}, // 15
		{"#######", "#..###.", "J.....#", "##.####", "......."}, // 16
		{".#.....", "J##..##", ".#####.", "#.#####", "....###"}, // 17
		{"####.#.", "###.#J#", "#.#..#.", "###.#..", "###...."}, // 18
	};

	// menus by language: traditional, simplified, English
	private static final String[][] MAIN = {{"開始", "選擇", "幫助", "關於", "退出"},
		{"开始", "选择", "帮助", "关于", "退出"}, {"START", "OPTIONS", "HELP", "ABOUT", "EXIT"}};
	private static final String[][] OPTIONS = {{"聲音", "振動", "語言"}, {"声音", "振动", "语言"},
		{"SOUND", "VIBRATION", "LANGUAGE"}};
	private static final String[][] SWITCH = {{"開", "關"}, {"开", "关"}, {"ON", "OFF"}};
	private static final String[][] CONFIRM = {{"是", "否"}, {"是", "否"}, {"YES", "NO"}};
	// soft-key labels: left, right
	private static final String[][] LABELS = {{"返回", "選擇"}, {"返回", "选择"}, {"BACK", "SELECT"}};
	private static final String[] VOLUMES = {"0", "1", "2", "3", "4", "5"};
	private static final String[] LANGUAGES = {"繁體中文", "简体中文", "ENGLISH"};
	private static final String[] BACKGROUNDS = {"/menu.png", "/level.png", "/map.png", "/sky.png"};

	private final MIDlet midlet;
	private final Graphics g;
	private final Timer timer = new Timer();
	private final Font mainFont, boldFont, smallFont;
	private final Sprite player, mapPlayer, blockMarker;
	private final TiledLayer blockLayer, levelLayer;
	private final Sprite[][] blockSprites = new Sprite[COLUMNS][ROWS];
	private Image background;
	private Sprite dragon;
	private int[] dragonX, dragonY;

	private int screen, ticks, stage, level, lastKey, volume = 3;
	private boolean paused, vibration = true;
	private String[] menuItems;
	private int menuMode, menuSelection;
	// the highlight's offset from the first menu item, eased towards the selection
	int menuCursor;
	// 0 standing, 1 hopping or jumping, 2 falling; step counts the frames of a move or fall
	private int moveState, step;
	// Jack's cell, the cell he moves to, his facing (0 up, 1 right, 2 down, 3 left), his start
	private int col, row, toCol, toRow, facing, startCol, startRow;

	public JackCanvas(MIDlet midlet) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		g = getGraphics();
		mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		background = load("/splash.png");
		player = new Sprite(load("/jack.png"), CELL, CELL);
		mapPlayer = new Sprite(load("/mapjack.png"), 14, 24);
		blockMarker = new Sprite(load("/flag.png"));
		Image block = load("/block.png");
		blockLayer = new TiledLayer(COLUMNS, ROWS, block, CELL, CELL);
		levelLayer = new TiledLayer(COLUMNS, ROWS, load("/mark.png"), CELL, CELL);
		levelLayer.setPosition(getBoardX(this), getBoardY(this));
		for (int c = 0; c < COLUMNS; c++)
			for (int r = 0; r < ROWS; r++)
				blockSprites[c][r] = new Sprite(block, CELL, CELL);
		try {
			players[0] = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			players[0].setLoopCount(-1);
			players[1] = Manager.createPlayer(getClass().getResourceAsStream("/win.mid"), "audio/midi");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// created last: its constructor reads the stage and sets the level
		timer.schedule(new GameLoopTask(this), 0, 50);
	}

	private static Image load(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Pauses a level in play: the menu opens with the pause title and START resumes. */
	public void hideNotify() {
		if (screen != 10)
			return;
		paused = true;
		setMenu(0, pick(MAIN), 0);
		loadBackground(this, 0);
		ticks = 0;
		screen = 4;
		stopMusic();
	}

	public void shutdown() {
		timer.cancel();
		for (int i = 0; i < players.length; i++)
			players[i].close();
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -7)
			lastKey = keyCode;
		else if (screen == 3 || screen == 5) {
			int action = getGameAction(keyCode);
			if (action == RIGHT)
				lastKey = 1;
			else if (action == LEFT)
				lastKey = -1;
		} else
			lastKey = 1 << getGameAction(keyCode);
	}

	private void vibrate() {
		if (!vibration)
			return;
		if (midlet instanceof JumpingJack160)
			((JumpingJack160) midlet).vibra(300);
		else
			((JumpingJack128) midlet).vibra(300);
	}

	private static void stopMusic() {
		try {
			players[0].stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// menus

	private static String[] pick(String[][] menu) {
		return menu[language == 0 || language == 1 ? language : 2];
	}

	static String[] traditionalMenu(JackCanvas canvas) { return MAIN[0]; }
	static String[] simplifiedMenu(JackCanvas canvas) { return MAIN[1]; }
	static String[] englishMenu(JackCanvas canvas) { return MAIN[2]; }

	private void setMenu(int mode, String[] items, int selection) {
		menuMode = mode;
		menuItems = items;
		menuSelection = selection;
	}

	/** Draws the menu items and the highlight, then acts on the last key. */
	void drawMenu() {
		int h = menuMode == 4 ? 17 : 20;
		int t = menuSelection * h;
		if (menuCursor < t)
			menuCursor += (t - menuCursor) / 3 + 1;
		else if (menuCursor > t)
			menuCursor -= (menuCursor - t) / 3 + 1;
		g.setColor(0x221177);
		g.fillRect(0, 20 + menuCursor, screenWidth, h);
		g.setFont(mainFont);
		for (int i = 0; i < menuItems.length; i++) {
			g.setColor(i == menuSelection ? 0xffffff : 0x000000);
			g.drawString(menuItems[i], screenWidth / 2, 20 + i * h + (h - mainFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
		int k = lastKey;
		lastKey = 0;
		if (k == -6)
			back();
		else if (k == -7 || (k & FIRE_PRESSED) != 0)
			choose();
		else if ((k & UP_PRESSED) != 0 && menuSelection > 0)
			menuSelection--;
		else if ((k & DOWN_PRESSED) != 0 && menuSelection < menuItems.length - 1)
			menuSelection++;
	}

	// modes: 0 main, 3 options, 4 sound, 5 vibration, 7 exit, 8 language
	private void choose() {
		int s = menuSelection;
		switch (menuMode) {
		case 0:
			if (s == 0 && paused) {
				paused = false;
				loadBackground(this, 1);
				screen = 10;
			} else if (s == 0) {
				loadBackground(this, 2);
				screen = 2;
			} else if (s == 1)
				setMenu(3, pick(OPTIONS), 0);
			else if (s == 2)
				screen = 3;
			else if (s == 3) {
				ticks = 0;
				screen = 5;
			} else
				setMenu(7, pick(CONFIRM), 0);
			break;
		case 3:
			if (s == 0)
				setMenu(4, VOLUMES, volume);
			else if (s == 1)
				setMenu(5, pick(SWITCH), vibration ? 0 : 1);
			else
				setMenu(8, LANGUAGES, language);
			break;
		case 4:
			volume = s;
			for (int i = 0; i < players.length; i++) {
				VolumeControl vc = (VolumeControl) players[i].getControl("VolumeControl");
				if (vc != null)
					vc.setLevel(volume * 20);
			}
			if (volume == 0)
				stopMusic();
			back();
			break;
		case 5:
			vibration = s == 0;
			back();
			break;
		case 8:
			language = s;
			back();
			break;
		case 7:
			if (s == 0) {
				shutdown();
				midlet.notifyDestroyed();
			} else
				back();
		}
	}

	// one menu level up, the item just left selected; a sub-menu's choice returns the same way
	private void back() {
		if (menuMode == 3)
			setMenu(0, pick(MAIN), 1);
		else if (menuMode == 7)
			setMenu(0, pick(MAIN), 4);
		else if (menuMode != 0)
			setMenu(3, pick(OPTIONS), menuMode == 4 ? 0 : menuMode == 5 ? 1 : 2);
	}

	/** The band at the foot of the splash, menu and help screens. */
	static void drawBackdrop(JackCanvas canvas) {
		canvas.g.setColor(0x223322);
		canvas.g.fillRect(0, screenHeight - canvas.mainFont.getHeight() - 2, screenWidth, canvas.mainFont.getHeight() + 2);
	}

	/** The soft-key labels on the band: back at the left, select at the right. */
	static void drawOverlay(JackCanvas canvas) {
		String[] labels = pick(LABELS);
		canvas.g.setFont(canvas.mainFont);
		canvas.g.setColor(0xffffff);
		canvas.g.drawString(labels[0], 2, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		canvas.g.drawString(labels[1], screenWidth - 2, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// levels and play

	/** Fills the block layer and the level layer from the data of the current level. */
	static void buildLevel(JackCanvas canvas) {
		String[] rows = LEVELS[canvas.level];
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLUMNS; c++) {
				char ch = rows[r].charAt(c);
				canvas.blockLayer.setCell(c, r, ch == '.' ? 0 : 1);
				canvas.levelLayer.setCell(c, r, ch == '.' ? 0 : 1);
				if (ch == 'J') {
					canvas.startCol = c;
					canvas.startRow = r;
				}
			}
	}

	/** Every block sprite whole on its cell, Jack on his start cell. */
	void initLevel() {
		for (int c = 0; c < COLUMNS; c++)
			for (int r = 0; r < ROWS; r++) {
				blockSprites[c][r].setVisible(true);
				blockSprites[c][r].setFrame(0);
				blockSprites[c][r].setPosition(getBoardX(this) + c * CELL, getBoardY(this) + r * CELL);
			}
		col = startCol;
		row = startRow;
		placeJack();
	}

	static void beginPlay(JackCanvas canvas) {
		canvas.facing = 2;
		canvas.moveState = 0;
		canvas.step = 0;
		canvas.lastKey = 0;
		canvas.placeJack();
	}

	/**
	 * One play frame: -7 pauses; standing still, a direction turns Jack or hops him one cell and
	 * fire jumps him two. The block he leaves breaks and crumbles; landing off a block is a fall,
	 * and the level starts again.
	 */
	void updateGame() {
		int k = lastKey;
		lastKey = 0;
		if (k == -7) {
			hideNotify();
			return;
		}
		// broken blocks step a frame every third play frame and are gone after frame 5
		if (++ticks % 3 == 0)
			for (int c = 0; c < COLUMNS; c++)
				for (int r = 0; r < ROWS; r++) {
					int f = blockSprites[c][r].getFrame();
					if (f == 5)
						blockSprites[c][r].setVisible(false);
					else if (f > 0)
						blockSprites[c][r].setFrame(f + 1);
				}
		if (moveState == 0 && k > 0) {
			int d = (k & UP_PRESSED) != 0 ? 0 : (k & RIGHT_PRESSED) != 0 ? 1 : (k & DOWN_PRESSED) != 0 ? 2 : (k & LEFT_PRESSED) != 0 ? 3 : -1;
			if (d >= 0 && d != facing)
				facing = d;
			else if (d >= 0)
				move(1);
			else if ((k & FIRE_PRESSED) != 0)
				move(2);
		} else if (moveState == 1 && ++step == MOVE_FRAMES) {
			col = toCol;
			row = toRow;
			step = 0;
			moveState = 0;
			if (col < 0 || row < 0 || col >= COLUMNS || row >= ROWS || blockLayer.getCell(col, row) == 0) {
				moveState = 2;
				vibrate();
			}
		} else if (moveState == 2 && ++step == FALL_FRAMES) {
			buildLevel(this);
			initLevel();
			ticks = 0;
			screen = 8;
		}
		placeJack();
	}

	private void move(int cells) {
		toCol = col + DX[facing] * cells;
		toRow = row + DY[facing] * cells;
		blockLayer.setCell(col, row, 0);
		blockSprites[col][row].setFrame(1);
		moveState = 1;
	}

	// Jack's sprite from his cell and facing, part way to the next cell while he moves
	private void placeJack() {
		int x = getBoardX(this) + col * CELL;
		int y = getBoardY(this) + row * CELL - CELL / 2;
		if (moveState == 1) {
			x += (toCol - col) * CELL * step / MOVE_FRAMES;
			y += (toRow - row) * CELL * step / MOVE_FRAMES;
		} else if (moveState == 2)
			y += step * 4;
		player.setFrame(facing);
		player.setPosition(x, y);
	}

	/** Begins the dragon fly-by of a stage clear. */
	void startCutscene() {
		dragon.setFrame(0);
		vibrate();
	}

	static int random(int n) { return rnd.nextInt(n); }
	static int randomOffset(int n) { return rnd.nextInt(2 * n + 1) - n; }
	static int nextRandom() { return rnd.nextInt(); }

	// accessors

	static Graphics graphics(JackCanvas canvas) { return canvas.g; }
	static int getScreen(JackCanvas canvas) { return canvas.screen; }
	static void setScreen(JackCanvas canvas, int screen) { canvas.screen = screen; }
	static int getTicks(JackCanvas canvas) { return canvas.ticks; }
	static void setTicks(JackCanvas canvas, int ticks) { canvas.ticks = ticks; }
	static void incrementTicks(JackCanvas canvas) { canvas.ticks++; }
	static void addTicks(JackCanvas canvas, int n) { canvas.ticks += n; }
	static int getLastKey(JackCanvas canvas) { return canvas.lastKey; }
	static void setLastKey(JackCanvas canvas, int key) { canvas.lastKey = key; }
	static int getStage(JackCanvas canvas) { return canvas.stage; }
	static void nextStage(JackCanvas canvas) { if (canvas.stage < 5) canvas.stage++; }
	static int getLevel(JackCanvas canvas) { return canvas.level; }
	static void setLevel(JackCanvas canvas, int level) { canvas.level = level; }
	static void incrementLevel(JackCanvas canvas) { if (canvas.level < 18) canvas.level++; }
	static void decrementLevel(JackCanvas canvas) { canvas.level--; }
	static void increaseLevel(JackCanvas canvas, int n) { canvas.level += n; }
	static void decreaseLevel(JackCanvas canvas, int n) { canvas.level -= n; }
	static int getVolume(JackCanvas canvas) { return canvas.volume; }
	static boolean isPaused(JackCanvas canvas) { return canvas.paused; }
	static int getMoveState(JackCanvas canvas) { return canvas.moveState; }
	static int getCharWidth() { return charWidth; }
	static void setCharWidth(int width) { charWidth = width; }
	static String[] getMenuItems(JackCanvas canvas) { return canvas.menuItems; }
	static void setMenuItems(JackCanvas canvas, String[] items) { canvas.menuItems = items; }
	static void setMenuSelection(JackCanvas canvas, int selection) { canvas.menuSelection = selection; }
	static int getMenuMode(JackCanvas canvas) { return canvas.menuMode; }
	static Font getMainFont(JackCanvas canvas) { return canvas.mainFont; }
	static Font getBoldFont(JackCanvas canvas) { return canvas.boldFont; }
	static Font getSmallFont(JackCanvas canvas) { return canvas.smallFont; }
	static Image getBackground(JackCanvas canvas) { return canvas.background; }
	static void loadBackground(JackCanvas canvas, int n) { canvas.background = load(BACKGROUNDS[n]); }
	static int getColumns() { return COLUMNS; }
	static int getRows() { return ROWS; }
	static int getCellSize() { return CELL; }
	static int getBoardX(JackCanvas canvas) { return (screenWidth - COLUMNS * CELL) / 2; }
	static int getBoardY(JackCanvas canvas) { return (screenHeight - ROWS * CELL) / 2; }
	static TiledLayer getBlockLayer(JackCanvas canvas) { return canvas.blockLayer; }
	static TiledLayer getLevelLayer(JackCanvas canvas) { return canvas.levelLayer; }
	static Sprite[][] getBlockSprites(JackCanvas canvas) { return canvas.blockSprites; }
	static Sprite getPlayer(JackCanvas canvas) { return canvas.player; }
	static Sprite getMapPlayer(JackCanvas canvas) { return canvas.mapPlayer; }
	static Sprite getBlockMarker(JackCanvas canvas) { return canvas.blockMarker; }
	static Sprite getDragon(JackCanvas canvas) { return canvas.dragon; }
	static void setDragon(JackCanvas canvas, Sprite dragon) { canvas.dragon = dragon; }
	static int[] getDragonX(JackCanvas canvas) { return canvas.dragonX; }
	static void setDragonX(JackCanvas canvas, int[] x) { canvas.dragonX = x; }
	static int[] getDragonY(JackCanvas canvas) { return canvas.dragonY; }
	static void setDragonY(JackCanvas canvas, int[] y) { canvas.dragonY = y; }
}
