package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameScreen
		extends FullCanvas
		implements Runnable {
	
	Thread gameThread;
	
	static int frameDelay;
	
	static boolean active;
	
	static boolean paused;
	
	static boolean loaded;
	
	public static final Font smallFont;
	
	public static MapTemplate[] maps;
	
	public static Animation[] fightNpcs;
	
	public static LevelGrowth[] levelTable;
	
	public static Effect[] skills;
	
	public static EquipData[] equipTemplates;
	
	public static Enemy[] enemyTable;
	
	public static Chapter[] chapters;
	
	public static ChanceEntry[] areaDefs;
	
	public static byte screenState;
	
	public static byte prevState;
	
	public static byte currentSong;
	
	Image backgroundImage;
	
	Image cursorImage;
	
	static Panel helpBox;
	
	static Panel aboutPanel;
	
	static int frameCount;
	
	static boolean exiting;
	
	int cursor;
	
	Image[] buttonImages;
	
	int buttonIndex;
	
	public Camera camera;
	
	String mapName;
	
	public boolean busy;
	
	Equipment dialogState;
	
	int animFrame;
	
	Image frameImage;
	
	Image chibangImage;
	
	Image cornerImageC;
	
	String[] mainMenuItems;
	
	int tick;
	
	Menu musicMenu;
	
	public static Image frameImageA;
	
	public static Image backgroundImage2;
	
	public static Image buttonIcon;
	
	public static Image cursorImage2;
	
	public static Image panelImage;
	
	public static Image arrowImage;
	
	public static Image background;
	
	public static Image buttonImage;
	
	public static Image buttonImage2;
	
	Panel infoBox;
	
	static String[] tipTexts;
	
	static Vector sprites;
	
	static Vector pendingActors;
	
	static Vector activeQuests;
	
	static Vector groupList;
	
	static int cameraX;
	
	static int cameraY;
	
	int cameraX2;
	
	int cameraY2;
	
	int cameraMode;
	
	GameMap map;
	
	static byte mapIndex;
	
	static boolean reloadPending;
	
	static boolean reloadSecondary;
	
	static boolean requestState2;
	
	static boolean loadRequested;
	
	Sprite player;
	
	Vector followers;
	
	int[][] followTrail;
	
	Character[] heroes;
	
	static Vector partyMembers;
	
	static int maxLevel;
	
	int[] battleOrder;
	
	static Inventory inventory;
	
	Sprite cameraTarget;
	
	Sprite cameraTarget2;
	
	Cursor keyPressHint;
	
	int menuOffset;
	
	Sprite selected;
	
	Panel dialog;
	
	String actionName;
	
	Cursor buyList;
	
	String actionKey;
	
	boolean dirty;
	
	Cursor cameraTween;
	
	boolean alignRight;
	
	static String currentText;
	
	static String levelName;
	
	boolean musicOn;
	
	boolean showSkip;
	
	int fontSize;
	
	int scrollOffset;
	
	boolean hasSave;
	
	final int barHeight;
	
	Panel dialogPanel;
	
	Image hudImage;
	
	int hp;
	
	int introY;
	
	int cursorX;
	
	int dialogLine;
	
	Vector logLines;
	
	Panel dialogPainter;
	
	int animTick;
	
	int cursorY;
	
	int scrollX;
	
	int cursorY2;
	
	int fadeTimer;
	
	int dragDistance;
	
	int itemSpacing;
	
	int borderSize;
	
	int colWidth;
	
	int colCount;
	
	String sceneName;
	
	String bottomLine;
	
	boolean blankBackground;
	
	int baseHp;
	
	int baseAtk;
	
	int baseDef;
	
	int baseSpeed;
	
	int lineWidth;
	
	int lineX;
	
	int lineY;
	
	int alpha;
	
	boolean inBattle;
	
	int menuIndex;
	
	int entryIndex;
	
	int currentEntryId;
	
	Image statIcons;
	
	int panelX;
	
	int panelY;
	
	int canvasWidthBase;
	
	int canvasHeightBase;
	
	int frameWidth;
	
	String[] menuLabels;
	
	String[] equipSlotNames;
	
	String[] equipActions;
	
	String[] equipActionsRich;
	
	String[] systemActions;
	
	Image[] categoryIcons;
	
	Menu battleMenu;
	
	Menu bagMenu;
	
	Menu mainMenu;
	
	Menu confirmMenu;
	
	Menu confirmMenu2;
	
	Menu detailMenu;
	
	Menu battleBar;
	
	Panel battleBarPanel;
	
	int headX;
	
	Vector chatLines;
	
	int boxWidth;
	
	int boxHeight;
	
	int detailX;
	
	int detailY;
	
	Panel dialogPanel2;
	
	String detailLine1;
	
	String detailLine2;
	
	int detailColor;
	
	String[] equipSlotNames2;
	
	int activeTab;
	
	Menu tabMenu;
	
	Menu listMenu;
	
	String[] detailLabels;
	
	Panel descBox;
	
	Panel bottomPanel;
	
	int listOffset;
	
	int animStep;
	
	int animSteps;
	
	int[] levelThresholds;
	
	int[] expThresholds;
	
	int currentLevel;
	
	Menu itemInfoMenu;
	
	String itemInfoText;
	
	Menu choiceMenu;
	
	Menu returnMenu;
	
	int listWidth;
	
	int cursorIndex;
	
	int[] itemIds;
	
	int[] itemCounts;
	
	String[] itemNames;
	
	Panel characterList;
	
	int pageIndex;
	
	int pageTotal;
	
	int blinkTick;
	
	int musicIndex;
	
	// groups of indices that belong together
	static final int[][] setGroups;
	
	Animator2 animator;
	
	boolean confirmPending;
	
	int dialogSelect;
	
	int dialogCursor;
	
	int dialogStart;
	
	int dialogEnd;
	
	byte effectType;
	
	Transition transition;
	
	boolean showTip;
	
	boolean showHint;
	
	boolean showArrow;
	
	int flashCount;
	
	boolean popupVisible;
	
	boolean popupClosing;
	
	Popup popup;
	
	boolean keyLocked;
	
	Image overlayImage;
	
	long lastFrameMillis;
	
	boolean fadeIn;
	
	boolean fadeOut;
	
	String lastPosition;
	
	static int blinkCounter;
	
	public int lastTouchX;
	
	public int gamePause;
	
	static Vector eventQueue2;
	
	static int scriptCount;
	
	static String[] menuLabels2;
	
	static int[] flags;
	
	Vector notes;
	
	String lastPosition2;
	
	int lastIndex;
	
	static int difficulty;
	
	static int cheatLevel;
	
	static String lastError;
	
	public static String[] emptySaveLabels;
	
	public static Menu helpDialog;
	
	public static boolean debugMode;

	public GameScreen() {
		this.cursor = 0;
		this.busy = false;
		this.animFrame = 0;
		this.mainMenuItems = new String[]{"开始游戏", "读取进度", "更多游戏", "游戏设定", "游戏帮助", "关于我们", "退出游戏"};
		this.tick = 0;
		this.followers = new Vector();
		this.followTrail = new int[11][3];
		this.battleOrder = new int[]{0, 1, 2};
		this.menuOffset = 0;
		this.alignRight = false;
		this.musicOn = false;
		this.showSkip = false;
		this.fontSize = 8;
		this.scrollOffset = 0;
		this.hasSave = false;
		this.barHeight = 30;
		this.hp = 0;
		this.introY = 0;
		this.cursorX = 0;
		this.dialogLine = 0;
		this.logLines = new Vector();
		this.animTick = 0;
		this.cursorY = 0;
		this.scrollX = 0;
		this.cursorY2 = 0;
		this.fadeTimer = 0;
		this.dragDistance = 0;
		this.itemSpacing = 20;
		this.borderSize = 20;
		this.colWidth = 30;
		this.colCount = 0;
		this.sceneName = "";
		this.bottomLine = "";
		this.blankBackground = false;
		this.baseHp = 20;
		// smallFont is assigned in the static block, which always runs before any constructor, so
		// it is already set here.
		this.baseAtk = smallFont.getHeight();
		this.baseDef = 30;
		this.baseSpeed = 30;
		this.lineWidth = 160;
		this.lineX = 80;
		this.lineY = 120;
		this.alpha = 255;
		this.inBattle = false;
		this.menuIndex = 0;
		this.entryIndex = 0;
		this.currentEntryId = 0;
		this.canvasWidthBase = 176;
		this.canvasHeightBase = 208;
		this.frameWidth = 160;
		this.menuLabels = new String[]{"状态", "装备", "技能", "物品", "任务", "系统"};
		this.equipSlotNames = new String[]{"武器", "衣服", "鞋子", "饰品"};
		this.equipActions = new String[]{"更换装备", "卸下装备", "详细信息", "返回"};
		this.equipActionsRich = new String[]{"更换装备", "<B6B6B6>卸下装备^", "<B6B6B6>详细信息^", "返回"};
		this.systemActions = new String[]{"储存记录", "读取记录", "设置", "帮助", "返回主菜单"};
		this.headX = 0;
		this.boxWidth = 176;
		this.boxHeight = 208;
		// Centres the 176 by 208 box in a 320 by 240 area: (320 - 176) / 2 = 72 and (240 - 208) /
		// 2 = 16. boxWidth and boxHeight must be assigned above this line.
		this.detailX = (320 - this.boxWidth) / 2;
		this.detailY = (240 - this.boxHeight) / 2;
		this.equipSlotNames2 = new String[]{"装备", "道具", "任务物品"};
		this.activeTab = 0;
		this.listOffset = 0;
		this.animStep = 0;
		this.animSteps = 30;
		this.currentLevel = 0;
		this.listWidth = 155;
		this.pageIndex = 0;
		this.pageTotal = 0;
		this.blinkTick = 0;
		this.musicIndex = 1;
		this.confirmPending = false;
		this.keyLocked = false;
		this.lastFrameMillis = 0L;
		this.fadeIn = false;
		this.fadeOut = false;
		this.lastPosition = null;
		this.gamePause = 0;
		this.notes = new Vector();
		this.lastIndex = 0;
		this.gameThread = new Thread(this);
		this.gameThread.start();
		// Same centring from canvasWidthBase and canvasHeightBase, again giving 72 and 16.
		this.panelX = (320 - this.canvasWidthBase) / 2;
		this.panelY = (240 - this.canvasHeightBase) / 2;
		this.animator = new Animator2();
		this.animator.load("/zz.bin");
		// These fields are static, so every new GameScreen replaces the shared instances.
		helpDialog = new Menu();
		helpDialog.visible = false;
		helpBox = new Panel();
		aboutPanel = new Panel();
		backgroundImage2 = ImageLoader.load("kuang_4", 1, null);
		cursorImage2 = ImageLoader.load("kuang_6", 1, null);
		frameImageA = ImageLoader.load("kuang_3", 1, null);
		buttonIcon = ImageLoader.load("kuang_5", 1, null);
	}

	
	public void run() {
		// frame loop: input, pending scene switch, update, repaint, then sleep out the rest of the frame
		while (!paused) {
			long t = System.currentTimeMillis();
			handleInput();
			// The flag is cleared first so this reset runs once per request. InputHandler.select
			// still sees the old cursor; the cursor is zeroed only afterwards, and every pending
			// load and reload request is dropped.
			if (exiting) {
				exiting = false;
				InputHandler.select(this.cursor);
				InputHandler.reset();
				requestState2 = false;
				loadRequested = false;
				reloadSecondary = false;
				reloadPending = false;
				this.cursor = 0;
			}
			updateScreen();
			refresh();
			// Holds the work time of the last frame, not counting the sleep.
			long dt = System.currentTimeMillis() - t;
			this.lastFrameMillis = dt;
			// Sleeps only for the rest of the frame. With frameDelay at 50 and a 12 ms frame it
			// sleeps 38 ms, about 20 frames per second. A frame longer than 50 ms starts the next
			// one at once.
			if (dt < frameDelay) {
				try {
					// An interrupted sleep is ignored and the loop carries on.
					Thread.sleep(frameDelay - dt);
				} catch (Exception exception) {
				}

			}

		}

		// Reached only after paused turns true. A failing platform request is ignored, so
		// GameMidlet.quit always runs.
		if (loaded)
			try {
				GameMidlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (Exception exception) {
			}
		GameMidlet.quit();
	}

	static {
		frameDelay = 50;
		active = true;
		loaded = false;
		// System face, plain style, small size.
		smallFont = Font.getFont(0, 0, 8);
		screenState = -1;
		prevState = -1;
		currentSong = 0;
		frameCount = 0;
		exiting = false;
		tipTexts = new String[]{"不要错过任何一个宝箱，里面可能藏着绝世神器！", "怪物分有物系和法系之分，物理攻击能对法系怪造成致命伤害。",
				"怪物分有物系和法系之分，法术攻击能对物系怪造成致命伤害。 ", "助人为乐会有丰厚的报酬的咧~", "凑齐一套装备会有属性奖励，是不是很心动？",
				"据说军营有个神秘商人，专门出售独一无二的神器。", "打不过怪物怎么办？试试逃跑吧！", "迷宫中，每排地刺机关都有相对应的开关。", "据说沛县有个爱讲故事的老爷爷，要不要去听听。",
				"各个城镇商人出售的道具都不一样。", "如果不想看到故事开头的惨剧，那就努力对女孩子们好一些吧。", "行走江湖，怎么可以没有神兵利器？", "随时存档，才不会有遗憾。"};
		sprites = new Vector();
		pendingActors = new Vector();
		activeQuests = new Vector();
		groupList = new Vector();
		cameraX = 0;
		cameraY = 0;
		mapIndex = 0;
		partyMembers = new Vector();
		maxLevel = 60;
		// Groups overlap and vary from 2 to 7 entries. For example, 50 and 1 each appear in three
		// groups and 0 in two, so an index can belong to more than one group.
		setGroups = new int[][]{{0, 4, 39, 43, 20}, {1, 5, 40, 44}, {2, 6, 41, 45, 75}, {3, 7, 42, 46, 32, 66},
				{0, 5, 10, 13}, {8, 12, 47, 51, 79}, {9, 13, 48, 52, 35, 70, 80}, {10, 14, 49, 53, 36, 71},
				{11, 15, 50, 54}, {1, 2, 6, 7, 11, 14}, {16, 55, 83, 50, 89}, {17, 56, 85, 92, 93}, {18, 57, 87, 95},
				{19, 58, 50, 97}, {3, 9, 16}, {20, 59, 84, 91}, {21, 60, 94}, {22, 61}, {23, 62}, {1, 3, 6, 8, 11, 14, 15}};
		blinkCounter = 0;
		eventQueue2 = new Vector();
		difficulty = 1;
		cheatLevel = 0;
		emptySaveLabels = new String[]{"没有存档", "没有存档", "没有存档"};
		debugMode = false;
	}
}
