package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen
		extends FullCanvas
		implements Runnable {
	
	Thread gameThread;
	
	static int frameDelay;
	
	static boolean tablesPending;
	
	static boolean quitting;
	
	static boolean moreGamesRequested;
	
	public static final Font smallFont;
	
	public static MapTemplate[] roleTemplates;
	
	public static MonsterInfo[] fightNpcs;
	
	public static LevelGrowth[] levelTable;
	
	public static SkillInfo[] skills;
	
	public static EquipData[] equipTemplates;
	
	public static ItemData[] itemTable;
	
	public static QuestInfo[] quests;
	
	public static ChanceEntry[] dropChances;
	
	public static byte screenState;
	
	public static byte prevState;
	
	public static byte pausedState;
	
	Image exitImage1;
	
	Image exitImage2;
	
	static Panel helpBox;
	
	static Panel aboutPanel;
	
	static int scrollStep;
	
	static boolean keyReleasePending;
	
	int releasedKeyCode;
	
	Image[] logoImages;
	
	int logoTick;
	
	public Camera musicPlayer;
	
	String musicName;
	
	public boolean musicEnabled;
	
	ItemData dialogState;
	
	int animFrame;
	
	Image coverImage;
	
	Image chibangImage;
	
	Image titleMenuImage;
	
	String[] mainMenuItems;
	
	int titleIndex;
	
	Menu musicMenu;
	
	public static Image menuFrame;
	
	public static Image panelFrame;
	
	public static Image menuBarFrame;
	
	public static Image tabFrame;
	
	public static Image menuTabIcons;
	
	public static Image arrowImage;
	
	public static Image loadingBackground;
	
	public static Image loadingMarker;
	
	public static Image loadingBar;
	
	Panel loadingTip;
	
	static String[] tipTexts;
	
	static Vector sprites;
	
	static Vector pendingActors;
	
	static Vector activeQuests;
	
	static Vector killCounters;
	
	static int cameraX;
	
	static int cameraY;
	
	int panRemainingX;
	
	int panRemainingY;
	
	int panSpeed;
	
	GameMap map;
	
	static byte playerTemplateIndex;
	
	static boolean walkUp;
	
	static boolean walkDown;
	
	static boolean walkLeft;
	
	static boolean walkRight;
	
	Sprite player;
	
	Vector followers;
	
	int[][] followTrail;
	
	Hero[] heroes;
	
	static Vector partyMembers;
	
	static int maxLevel;
	
	int[] heroTemplateIds;
	
	static Inventory inventory;
	
	Sprite cameraTarget;
	
	Sprite panTarget;
	
	Cursor keyPressHint;
	
	int dialogTopLine;
	
	Sprite nearbyNpc;
	
	Panel dialog;
	
	String speakerName;
	
	Cursor portrait;
	
	String portraitName;
	
	boolean npcMarkerShown;
	
	Cursor npcMarker;
	
	boolean portraitOnRight;
	
	static String placeName;
	
	static String mapScriptName;
	
	boolean wipeActive;
	
	boolean wipeReveal;
	
	int wipeSpeed;
	
	int wipeX;
	
	boolean letterbox;
	
	final int barHeight;
	
	Panel textPagePanel;
	
	Image textPageImage;
	
	int textPageX;
	
	int textPageY;
	
	int cursorX;
	
	int dialogLine;
	
	Vector messageQueue;
	
	Panel messagePanel;
	
	int messageTime;
	
	int messageDuration;
	
	int messageX;
	
	int messageY;
	
	int messageWidth;
	
	int messageHeight;
	
	int marginX;
	
	int marginY;
	
	int captionFrames;
	
	int captionTick;
	
	String sceneName;
	
	String bottomLine;
	
	boolean blankBackground;
	
	int captionLineFrames;
	
	int captionSlideFrames;
	
	int captionHoldFrames;
	
	int captionFadeFrames;
	
	int lineWidth;
	
	int lineX;
	
	int lineY;
	
	int alpha;
	
	boolean tabEntered;
	
	int menuIndex;
	
	int entryIndex;
	
	int currentEntryId;
	
	Image digitsImage;
	
	int panelX;
	
	int panelY;
	
	int panelWidth;
	
	int panelHeight;
	
	int frameWidth;
	
	String[] menuLabels;
	
	String[] equipSlotNames;
	
	String[] equipActions;
	
	String[] equipActionsRich;
	
	String[] systemActions;
	
	Image[] heroPortraits;
	
	Menu skillMenu;
	
	Menu equipSlotMenu;
	
	Menu equipActionMenu;
	
	Menu equipCandidateMenu;
	
	Menu equipConfirmMenu;
	
	Menu questMenu;
	
	Menu systemMenu;
	
	Panel skillInfoPanel;
	
	int equipStage;
	
	Vector equipCandidates;
	
	int boxWidth;
	
	int boxHeight;
	
	int detailX;
	
	int detailY;
	
	Panel detailPanel;
	
	String detailLine1;
	
	String detailLine2;
	
	int detailColor;
	
	String[] inventoryTabNames;
	
	int activeTab;
	
	Menu inventoryMenu;
	
	Menu targetMenu;
	
	String[] itemCountLabels;
	
	Panel inventoryInfoPanel;
	
	Panel questInfoPanel;
	
	int itemUseStage;
	
	int animStep;
	
	int animSteps;
	
	int[] hpGains;
	
	int[] mpGains;
	
	int targetMode;
	
	Menu choiceMenu;
	
	String choiceScript;
	
	Menu shopList;
	
	Menu shopActionMenu;
	
	int listWidth;
	
	int shopKind;
	
	int[] itemIds;
	
	int[] prices;
	
	String[] priceLabels;
	
	Panel shopInfoPanel;
	
	int shopStep;
	
	int quantity;
	
	int blinkTick;
	
	int musicIndex;
	
	// the goods of each shop (opcode 33): ids into the equipment or the item table
	static final int[][] shopStocks;
	
	TextRenderer textRenderer;
	
	boolean restorePending;
	
	int savedCameraX;
	
	int savedCameraY;
	
	int savedPlayerX;
	
	int savedPlayerY;
	
	byte savedPlayerDirection;
	
	Battle battle;
	
	boolean shaking;
	
	boolean hideMap;
	
	boolean flashing;
	
	int flashCount;
	
	boolean raining;
	
	boolean lightning;
	
	Animator rain;
	
	boolean sunlightOn;
	
	Image sunlightImage;
	
	long lastFrameMillis;
	
	boolean fadeIn;
	
	boolean blackScreen;
	
	String lastTileScript;
	
	static int scriptState;
	
	public int scriptPos;
	
	public int scriptWait;
	
	static Vector scriptLines;
	
	static int varCount;
	
	static String[] varNames;
	
	static int[] varValues;
	
	Vector tileScripts;
	
	String waitSpriteName;
	
	int waitSteps;
	
	static int scriptLineCount;
	
	static int scriptLinesRun;
	
	static String scriptName;
	
	public static String[] slotLabels;
	
	public static Menu slotMenu;
	
	public static boolean saveMode;

	public GameScreen() {
		this.releasedKeyCode = 0;
		this.musicEnabled = false;
		this.animFrame = 0;
		this.mainMenuItems = new String[]{"开始游戏", "读取进度", "更多游戏", "游戏设定", "游戏帮助", "关于我们", "退出游戏"};
		this.titleIndex = 0;
		this.followers = new Vector();
		this.followTrail = new int[11][3];
		this.heroTemplateIds = new int[]{0, 1, 2};
		this.dialogTopLine = 0;
		this.portraitOnRight = false;
		this.wipeActive = false;
		this.wipeReveal = false;
		this.wipeSpeed = 8;
		this.wipeX = 0;
		this.letterbox = false;
		this.barHeight = 30;
		this.textPageX = 0;
		this.textPageY = 0;
		this.cursorX = 0;
		this.dialogLine = 0;
		this.messageQueue = new Vector();
		this.messageTime = 0;
		this.messageDuration = 0;
		this.messageX = 0;
		this.messageY = 0;
		this.messageWidth = 0;
		this.messageHeight = 0;
		this.marginX = 20;
		this.marginY = 20;
		this.captionFrames = 30;
		this.captionTick = 0;
		this.sceneName = "";
		this.bottomLine = "";
		this.blankBackground = false;
		this.captionLineFrames = 20;
		// smallFont is assigned in the static block, which always runs before any constructor, so
		// it is already set here.
		this.captionSlideFrames = smallFont.getHeight();
		this.captionHoldFrames = 30;
		this.captionFadeFrames = 30;
		this.lineWidth = 160;
		this.lineX = 80;
		this.lineY = 120;
		this.alpha = 255;
		this.tabEntered = false;
		this.menuIndex = 0;
		this.entryIndex = 0;
		this.currentEntryId = 0;
		this.panelWidth = 176;
		this.panelHeight = 208;
		this.frameWidth = 160;
		this.menuLabels = new String[]{"状态", "装备", "技能", "物品", "任务", "系统"};
		this.equipSlotNames = new String[]{"武器", "衣服", "鞋子", "饰品"};
		this.equipActions = new String[]{"更换装备", "卸下装备", "详细信息", "返回"};
		this.equipActionsRich = new String[]{"更换装备", "<B6B6B6>卸下装备^", "<B6B6B6>详细信息^", "返回"};
		this.systemActions = new String[]{"储存记录", "读取记录", "设置", "帮助", "返回主菜单"};
		this.equipStage = 0;
		this.boxWidth = 176;
		this.boxHeight = 208;
		// Centres the 176 by 208 box in a 320 by 240 area: (320 - 176) / 2 = 72 and (240 - 208) /
		// 2 = 16. boxWidth and boxHeight must be assigned above this line.
		this.detailX = (320 - this.boxWidth) / 2;
		this.detailY = (240 - this.boxHeight) / 2;
		this.inventoryTabNames = new String[]{"装备", "道具", "任务物品"};
		this.activeTab = 0;
		this.itemUseStage = 0;
		this.animStep = 0;
		this.animSteps = 30;
		this.targetMode = 0;
		this.listWidth = 155;
		this.shopStep = 0;
		this.quantity = 0;
		this.blinkTick = 0;
		this.musicIndex = 1;
		this.restorePending = false;
		this.sunlightOn = false;
		this.lastFrameMillis = 0L;
		this.fadeIn = false;
		this.blackScreen = false;
		this.lastTileScript = null;
		this.scriptWait = 0;
		this.tileScripts = new Vector();
		this.waitSteps = 0;
		this.gameThread = new Thread(this);
		this.gameThread.start();
		// Same centring from panelWidth and panelHeight, again giving 72 and 16.
		this.panelX = (320 - this.panelWidth) / 2;
		this.panelY = (240 - this.panelHeight) / 2;
		this.textRenderer = new TextRenderer();
		this.textRenderer.load("/zz.bin");
		// These fields are static, so every new GameScreen replaces the shared instances.
		slotMenu = new Menu();
		slotMenu.scrollable = false;
		helpBox = new Panel();
		aboutPanel = new Panel();
		panelFrame = ImageLoader.load("kuang_4", 1, null);
		tabFrame = ImageLoader.load("kuang_6", 1, null);
		menuFrame = ImageLoader.load("kuang_3", 1, null);
		menuBarFrame = ImageLoader.load("kuang_5", 1, null);
		// The logo screens (state 0) lead on to the music prompt.
		logoImages = new Image[]{ImageLoader.loadImage("/logo/logo1.png"), ImageLoader.loadImage("/logo/logo2.png")};
		setState((byte) 0);
	}

	
	public void run() {
		// frame loop: input, pending scene switch, update, repaint, then sleep out the rest of the frame
		while (!quitting) {
			long t = System.currentTimeMillis();
			handleInput();
			// The flag is cleared first so this reset runs once per request. InputHandler.releaseKey
			// still sees the old releasedKeyCode; it is zeroed only afterwards, and every pending
			// load and reload request is dropped.
			if (keyReleasePending) {
				keyReleasePending = false;
				InputHandler.releaseKey(this.releasedKeyCode);
				InputHandler.reset();
				walkLeft = false;
				walkRight = false;
				walkDown = false;
				walkUp = false;
				this.releasedKeyCode = 0;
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

		// Reached only after quitting turns true. A failing platform request is ignored, so
		// GameMidlet.quit always runs.
		if (moreGamesRequested)
			try {
				GameMidlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (Exception exception) {
			}
		GameMidlet.quit();
	}

	static {
		frameDelay = 50;
		tablesPending = true;
		moreGamesRequested = false;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenState = -1;
		prevState = -1;
		pausedState = 0;
		scrollStep = 0;
		keyReleasePending = false;
		tipTexts = new String[]{"不要错过任何一个宝箱，里面可能藏着绝世神器！", "怪物分有物系和法系之分，物理攻击能对法系怪造成致命伤害。",
				"怪物分有物系和法系之分，法术攻击能对物系怪造成致命伤害。 ", "助人为乐会有丰厚的报酬的咧~", "凑齐一套装备会有属性奖励，是不是很心动？",
				"据说军营有个神秘商人，专门出售独一无二的神器。", "打不过怪物怎么办？试试逃跑吧！", "迷宫中，每排地刺机关都有相对应的开关。", "据说沛县有个爱讲故事的老爷爷，要不要去听听。",
				"各个城镇商人出售的道具都不一样。", "如果不想看到故事开头的惨剧，那就努力对女孩子们好一些吧。", "行走江湖，怎么可以没有神兵利器？", "随时存档，才不会有遗憾。"};
		sprites = new Vector();
		pendingActors = new Vector();
		activeQuests = new Vector();
		killCounters = new Vector();
		cameraX = 0;
		cameraY = 0;
		playerTemplateIndex = 0;
		partyMembers = new Vector();
		maxLevel = 60;
		// Stocks overlap and hold 2 to 7 goods. For example, 50 and 1 each appear in three
		// stocks and 0 in two, so one id can be sold in more than one shop.
		shopStocks = new int[][]{{0, 4, 39, 43, 20}, {1, 5, 40, 44}, {2, 6, 41, 45, 75}, {3, 7, 42, 46, 32, 66},
				{0, 5, 10, 13}, {8, 12, 47, 51, 79}, {9, 13, 48, 52, 35, 70, 80}, {10, 14, 49, 53, 36, 71},
				{11, 15, 50, 54}, {1, 2, 6, 7, 11, 14}, {16, 55, 83, 50, 89}, {17, 56, 85, 92, 93}, {18, 57, 87, 95},
				{19, 58, 50, 97}, {3, 9, 16}, {20, 59, 84, 91}, {21, 60, 94}, {22, 61}, {23, 62}, {1, 3, 6, 8, 11, 14, 15}};
		scriptState = 0;
		scriptLines = new Vector();
		scriptLineCount = 1;
		scriptLinesRun = 0;
		slotLabels = new String[]{"没有存档", "没有存档", "没有存档"};
		saveMode = false;
	}
	
	/**
	 * Paints a fixed 320x240 frame chosen by screenState. Overlay states (6, 8, 11, 12, 13, 14,
	 * 17) first redraw the screen underneath, then their panel, so the order inside each case
	 * matters.
	 */
	protected void paint(Graphics param) {
		param.setFont(smallFont);
		switch (screenState) {
			case 0:
				param.setClip(0, 0, 320, 240);
				param.setColor(0xffffff);
				param.fillRect(0, 0, 320, 240);
				// Each image stays up for 20 steps of logoTick (45 shows image 2), so
				// logoTick must stay below 20 * logoImages.length.
				param.drawImage(logoImages[logoTick / 20], (320 - logoImages[logoTick / 20].getWidth()) / 2,(240 - logoImages[logoTick / 20].getHeight()) / 2, 0);
				ImageLoader.drawText(param, "这里是logo" + logoTick / 20, 5, 240 - smallFont.getHeight(), 0xffffff, 0x660000);
				break;
			case 1:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				param.setColor(0xffffff);
				param.drawString("是否开启音乐？", (320 - smallFont.stringWidth("是否开启音乐？")) / 2, (240 - smallFont.getHeight()) / 2, 0);
				param.drawString("是", 0, 240 - smallFont.getHeight(), 0);
				param.drawString("否", 320 - smallFont.stringWidth("否"), 240 - smallFont.getHeight(), 0);
				param.drawString("默认否", (320 - smallFont.stringWidth("默认否")) / 2, 240 - smallFont.getHeight(), 0);
				param.setColor(0xff0000);
				param.drawString("关闭音效游戏更流畅", (320 - smallFont.stringWidth("关闭音效游戏更流畅")) / 2, (240 - smallFont.getHeight()) / 2 + smallFont.getHeight(), 0);
				break;
			case 2:
				paintTitleScreen(param);
				break;
			case 3:
				drawCaption(param);
				break;
			case 4:
				drawLoading(param);
				break;
			case 5:
			case 16:
				drawScene(param);
				// The menu soft-key label is drawn only on frames where scriptState is exactly 2.
				if (scriptState == 2) {
					if (InputHandler.menuKeyLeft) {
						textRenderer.setColors(-1058740, 0xff000000);
						textRenderer.setShadowText("菜单");
						textRenderer.drawShadowText(param, "菜单", 5,240 - TextRenderer.height - 2);
					} else {
						textRenderer.setColors(-1058740, 0xff000000);
						textRenderer.setShadowText("菜单");
						textRenderer.drawShadowText(param, "菜单", 320 - textRenderer.textWidth("菜单") - 5,240 - TextRenderer.height - 2);
					}
				}
				break;
			case 6:
				// Re-applies each sprite's current frame before redrawing the scene, so the panel
				// sits over an up-to-date picture. With any other prevState only the panels are
				// drawn.
				if (prevState == 5) {
					for (int i = 0; i < sprites.size(); i++) {
						Sprite sprite = (Sprite) sprites.elementAt(i);
						if (sprite.mirrored) {
							sprite.applyMirroredFrame(sprite.frame);
						} else {
							sprite.applyFrame(sprite.frame);
						}
					}
					drawScene(param);
				} else if (prevState == 15) {
					battle.render(param);
				}
				paintDialog(param, 0, 180, 55);
				break;
			case 7:
				paintTextPage(param);
				break;
			case 8:
				if (prevState == 5) {
					for (int i = 0; i < sprites.size(); i++) {
						Sprite sprite = (Sprite) sprites.elementAt(i);
						if (sprite.mirrored) {
							sprite.applyMirroredFrame(sprite.frame);
						} else {
							sprite.applyFrame(sprite.frame);
						}
					}
					drawScene(param);
				} else if (prevState == 15) {
					battle.render(param);
				}
				paintMessage(param);
				break;
			case 9:
				drawScene(param);
				paintGameMenu(param);
				break;
			case 10:
				paintDetailPanel(param);
				break;
			case 11:
				if (prevState == 2) {
					paintTitleScreen(param);
				} else if (prevState == 9) {
					drawScene(param);
					paintGameMenu(param);
				}
				ImageLoader.drawFramedPanel(param, panelFrame, 10, 10, 0xfbde90, musicMenu.x - 10, musicMenu.y - 10, musicMenu.width + 20, musicMenu.height + 20);
				musicMenu.draw(param, (320 - musicMenu.width) / 2, (240 - musicMenu.height) / 2);
				break;
			case 12:
				drawScene(param);
				// The clip is 2 px larger than the panel (+12 against +10) so its right and bottom
				// border lines are not cut off.
				param.setClip((320 - choiceMenu.width) / 2 - 5, (240 - choiceMenu.height) / 2 - 5, choiceMenu.width + 12, choiceMenu.height + 12);
				ImageLoader.drawBox(param, (320 - choiceMenu.width) / 2 - 5, (240 - choiceMenu.height) / 2 - 5, choiceMenu.width + 10, choiceMenu.height + 10, 16506512,1057327, false);
				choiceMenu.draw(param, (320 - choiceMenu.width) / 2, (240 - choiceMenu.height) / 2);
				break;
			case 13:
			case 14:
				drawScene(param);
				// The item list panel sits 50 px above centre to leave room for the description
				// box and money box below it.
				param.setClip((320 - shopList.width) / 2 - 5, (240 - shopList.height) / 2 - 5 - 50, shopList.width + 12, shopList.height + 12);
				ImageLoader.drawBox(param, (320 - shopList.width) / 2 - 5, (240 - shopList.height) / 2 - 5 - 50, shopList.width + 10, shopList.height + 10, 16506512, 1057327, false);
				shopList.drawList(param, (320 - shopList.width) / 2, (240 - shopList.height) / 2 - 50, 15, priceLabels);
				int x = (320 - listWidth) / 2;		
				// The description box starts 15 px under the list and is 50 px tall. The clip adds
				// 1 px on each side for the outline.
				param.setClip(x - 1 - 5, shopList.y + shopList.height + 15 - 1, listWidth + 2 + 10, 52);
				param.setColor(0x5a4542);											//背景色
				param.fillRect(x - 5, shopList.y + shopList.height + 15, listWidth + 10, 50);
				param.setColor(0x371c18);											//描边色
				param.drawRect(x - 5, shopList.y + shopList.height + 15, listWidth + 10, 50);
				param.setColor(0x000000);											//边线颜色
				param.drawRect(x + 1 - 5, shopList.y + shopList.height + 15 + 1, listWidth - 2 + 10, 48);
				// With an empty list there is no selected row, so the description lookup is
				// skipped.
				if (itemIds.length != 0) {
					// shopKind 0 reads descriptions from equipTemplates; any other value reads
					// them from itemTable. Both are indexed through itemIds.
					if (shopKind == 0) {
						// This compares references, so setText only re-wraps the text when a
						// different description object is selected, not on every frame.
						if (shopInfoPanel.text != equipTemplates[itemIds[shopList.selectedIndex]].description) {
							shopInfoPanel.setColors(0, 0xffffff, 0x03141f);
							shopInfoPanel.setText(equipTemplates[itemIds[shopList.selectedIndex]].description, listWidth);
							// Text 40 px or taller is limited to a 40 px view so it fits inside
							// the 50 px box drawn at a 5 px inset.
							if (shopInfoPanel.getTextHeight() >= 40) {
								shopInfoPanel.setColorsAndHeight(0, 0xffffff, 0x03141f, 40);
							}
						}
						shopInfoPanel.draw(param, x + 5, shopList.y + shopList.height + 15 + 5);
					} else {
						if (shopInfoPanel.text != itemTable[itemIds[shopList.selectedIndex]].description) {
							shopInfoPanel.setColors(0, 0xffffff, 0x03141f);
							shopInfoPanel.setText(itemTable[itemIds[shopList.selectedIndex]].description, listWidth);
							if (shopInfoPanel.getTextHeight() >= 40) {
								shopInfoPanel.setColorsAndHeight(0, 0xffffff, 0x03141f, 40);
							}
						}
						shopInfoPanel.draw(param, x + 5, shopList.y + shopList.height + 15 + 5);
					}
				}
				// The money box is 100 px wide, right-aligned with the list and placed directly
				// under it.
				param.setClip(shopList.x + shopList.width - 100 - 1, shopList.y + shopList.height - 1, 102, smallFont.getHeight() + 2);
				ImageLoader.drawBox(param, shopList.x + shopList.width - 100, shopList.y + shopList.height, 100, smallFont.getHeight(), 0x2beeb7, 1057327, false);
				ImageLoader.drawText(param, "金钱", shopList.x + shopList.width - 90, shopList.y + shopList.height + 1, 0xffff00, 0);
				ImageLoader.drawText(param, inventory.gold + "", shopList.x + shopList.width - 90 + smallFont.stringWidth("金钱") + 10, shopList.y + shopList.height + 1, 0xffff00, 0);
				if (shopStep == 1) {
					param.setClip(0, 0, 320, 240);
					ImageLoader.drawBox(param, (320 - shopActionMenu.width) / 2 - 5, (240 - shopActionMenu.height) / 2 - 5, shopActionMenu.width + 10, shopActionMenu.height + 10, 16506512, 1057327, false);
					shopActionMenu.draw(param, (320 - shopActionMenu.width) / 2, (240 - shopActionMenu.height) / 2);
				} else if (shopStep == 2) {
					param.setClip(0, 0, 320, 240);
					// The height holds two text rows. With a 16 px font this is 10 + 26 * 2 = 62.
					ImageLoader.drawBox(param, 96, 56, 128, 10 + (smallFont.getHeight() + 10) * 2, 16506512, 1057327, false);
					ImageLoader.drawText(param, "数量", 106, 66, 0xffffff, 0);
					ImageLoader.drawText(param, quantity + "", 166, 66, 0xffffff, 0);
					// The arrows move 5 px outward every 5 paints. blinkTick only advances here,
					// so the blink rate follows the repaint rate.
					if (blinkTick % 10 < 5) {
						ImageLoader.drawText(param, "<", 156, 66, 0xffffff, 0);
						ImageLoader.drawText(param, ">", 166 + smallFont.stringWidth(quantity + "") + 5, 66, 0xffffff, 0);
					} else {
						ImageLoader.drawText(param, "<", 156 - 5, 66, 0xffffff, 0);
						ImageLoader.drawText(param, ">", 166 + smallFont.stringWidth(quantity + "") + 5 + 5, 66, 0xffffff, 0);
					}
					blinkTick++;
					ImageLoader.drawText(param, "总价", 106, 66 + (smallFont.getHeight() + 10), 0xffffff, 0);
					// Multiplies the chosen quantity by the selected row's prices entry; 3 and
					// 25 show 75.
					ImageLoader.drawText(param, quantity * prices[shopList.selectedIndex] + "", 166, 66 + (smallFont.getHeight() + 10), 0xffffff, 0);
				}
				break;
			case 15:
				battle.render(param);
				// Returns directly, so the reset after the switch is skipped; this branch sets the
				// same clip and colour itself.
				switch (Battle.state) {
					default:
						param.setClip(0, 0, 320, 240);
						param.setColor(0xffff00);
						return;
				}
			case 17:
				// Like state 11, the dialog is laid over the title screen or the scene, depending
				// on which state opened it.
				if (prevState == 2) {
					paintTitleScreen(param);
				} else if (prevState == 9) {
					drawScene(param);
					paintGameMenu(param);
				}
				ImageLoader.drawFramedPanel(param, panelFrame, 10, 10, 0xfbde90, slotMenu.x - 10, slotMenu.y - 10, slotMenu.width + 20, slotMenu.height + 20);
				slotMenu.draw(param, (320 - slotMenu.width) / 2, (240 - slotMenu.height) / 2);
				break;
			case 18:
				ImageLoader.drawFramedPanel(param, panelFrame, 10, 10, 0xfbe985, 0, 0, 320, 240);
				param.setClip(0, 0, 320, 240);
				param.setColor(0x9f5d07);
				param.drawString("游戏帮助", (320 - smallFont.stringWidth("游戏帮助")) / 2, 3, 0);
				// Auto-scrolls by scrollSpeed every frame. The key steps below are applied after
				// drawing, so they show on the next frame.
				helpBox.scrollY -= helpBox.scrollSpeed;
				helpBox.draw(param, 10, smallFont.getHeight());
				if (scrollStep == 1) {
					// A step of -40 is taken only while scrollY is above 40, so one step never
					// brings it to zero or below. The +40 step in the next branch has no limit.
					if (helpBox.scrollY > 40) {
						helpBox.scrollY -= 40;
					}
				} else if (scrollStep == 2) {
					helpBox.scrollY += 40;
				}
				param.setColor(0x9f5d07);
				// Up and down markers at the top and bottom of the scroll area.
				param.fillTriangle(312, 17, 307, 25, 317, 25);
				param.fillTriangle(307, 210, 317, 210, 312, 216);
				param.setClip(0, 0, 320, 240);
				if (InputHandler.backKeyLeft) {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 5, 240 - TextRenderer.height - 2);
				} else {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 320 - textRenderer.textWidth("返回") - 5, 240 - TextRenderer.height - 5);
				}
				break;
			case 19:
				ImageLoader.drawFramedPanel(param, panelFrame, 10, 10, 0xfbe985, 0, 0, 320, 240);
				param.setClip(0, 0, 320, 240);
				param.setColor(0x9f5d07);
				param.drawString("关于我们", (320 - smallFont.stringWidth("关于我们")) / 2, 3, 0);
				param.setClip(0, 0, 320, 240);
				aboutPanel.scrollY -= aboutPanel.scrollSpeed;
				aboutPanel.draw(param, 10, smallFont.getHeight());
				if (scrollStep == 1) {
					if (aboutPanel.scrollY > 40) {
						aboutPanel.scrollY -= 40;
					}
				} else if (scrollStep == 2) {
					aboutPanel.scrollY += 40;
				}
				if (InputHandler.backKeyLeft) {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 5, 240 - TextRenderer.height - 2);
				} else {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 320 - textRenderer.textWidth("返回") - 5, 240 - TextRenderer.height - 2);
				}
				break;
			case 20:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				ImageLoader.drawText(param, "暂停中", (320 - smallFont.stringWidth("暂停中")) / 2, 120, 0xffffff, 0);
				if (InputHandler.backKeyLeft) {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 5, 240 - TextRenderer.height - 2);
				} else {
					textRenderer.setColors(-6333177, 0xff000000);
					textRenderer.setShadowText("返回");
					textRenderer.drawShadowText(param, "返回", 320 - textRenderer.textWidth("返回") - 5, 240 - TextRenderer.height - 2);
				}
				break;
			case 21:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				ImageLoader.drawImage(param, exitImage1, 0, 0, 0);
				break;
			case 22:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				ImageLoader.drawImage(param, exitImage2, 0, 0, 0);
				break;
			case 23:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				param.setColor(0xffffff);
				param.drawString("确定返回主菜单？", (320 - smallFont.stringWidth("确定返回主菜单？")) / 2, (240 - smallFont.getHeight()) / 2, 0);
				param.drawString("是", 0, 240 - smallFont.getHeight(), 0);
				param.drawString("否", 320 - smallFont.stringWidth("否"), 240 - smallFont.getHeight(), 0);
				break;
		}
		// Leaves the full-screen clip and yellow colour set for whatever draws next.
		param.setClip(0, 0, 320, 240);
		param.setColor(0xffff00);
	}

    /**
     * 游戏主判断流程（处理有效输入）
     */
    void handleInput() {
        // 根据游戏状态处理不同的用户输入
        switch (screenState) {

            // 片头界面
            case 1:
                // musicEnabled takes the same value here as the on or off choice in the music menu of
                // state 11.
                if (InputHandler.isKeyPressed(InputHandler.FIRE, true)
                        || InputHandler.isRightSoftKey() || InputHandler.isKeyPressed(InputHandler.RIGHT, true)) {
                    musicEnabled = false;
                    this.startGame();
                } else if (InputHandler.isLeftSoftKey()) {
                    musicEnabled = true;
                    startGame();
                }
                break;

            // 主菜单
            case 2:
                // 按下向上或向左的键
                if (InputHandler.isUpKey() || InputHandler.isLeftKey()) {
                    // The selection wraps from the first item to the last and back.
                    titleIndex--;
                    if (titleIndex < 0) {
                        titleIndex = mainMenuItems.length - 1;
                    }
                } else if (InputHandler.isDownKey() || InputHandler.isRightKey()) {
                    titleIndex++;
                    if (titleIndex > mainMenuItems.length - 1) {
                        titleIndex = 0;
                    }
                } else if (InputHandler.isConfirmKey()) {
                    switch (titleIndex) {
                        case 0:
                            releaseResources();
                            // 加载游戏
                            loadStage(false, 0);
                            break;
                        case 1:
                            loadSlotLabels();	// 加载存档
                            saveMode = false;
                            setState((byte) 17);	// 进入载入游戏界面
                            break;
                        case 2:
                            // Same flags as the left soft key in state 22.
                            moreGamesRequested = true;
                            quitting = true;
                            break;
                        case 3:
                            if (musicMenu == null) {	// 音效菜单
                                musicMenu = new Menu();
                                String[] musicOptions = {"打开音乐", "关闭音乐"};
                                musicMenu.setItems(musicOptions, musicOptions.length, 128, false);
                                // Centres the menu on a 320x240 screen.
                                musicMenu.setPosition((320 - musicMenu.width) / 2, (240 - musicMenu.height) / 2);
                                musicMenu.framed = false;
                            }
                            setState((byte) 11);
                            break;
                        case 4:
                            // 游戏帮助菜单
                            helpBox.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, (240 - smallFont.getHeight() * 2));
                            String text = ""
                                        + "\n【操作方法】"
                                        + "\n方向键上（或2键）：菜单指令向上/角色向上移动"
                                        + "\n方向键下（或8键）：菜单指令向下/角色向下移动"
                                        + "\n方向键左（或4键）：菜单指令向左/角色向左移动"
                                        + "\n方向键右（或6键）：菜单指令向右/角色向右移动"
                                        + "\n方向键中（或5键）：确定/对话/开启宝箱"
                                        + "\n左软键：游戏中调出系统菜单和确定"
                                        + "\n右软键：取消上一个指令";
                            // Text is wrapped to a width of 305.
                            helpBox.lines = helpBox.wrapText(text, 305);
                            helpBox.scrollY = 0;
                            setState((byte) 18);
                            break;
                        case 5:
                            // 游戏介绍面板
                            aboutPanel.setColorsAndHeight(0, 0x9F5D07, 0x9F5D07, (240 - smallFont.getHeight() * 2));
                            String text2 = ""
                                    + "\n游戏名：乱世奇缘"
                                    + "\n\n提供商：示例科技"
                                    + "\n\n代理发行:示例发行"
                                    + "\n\n客服联系人：张三"
                                    + "\n\n电话：4000000000"
                                    + "\n\nemail:service@publisher.example";

                            aboutPanel.lines = aboutPanel.wrapText(text2, 305);
                            aboutPanel.scrollY = 0;
                            setState((byte) 19);
                            break;
                        case 6:
                            setState((byte) 21);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // 移动页面
            case 5:
                // Walking and talking take keys only while scriptState is 2.
                if (scriptState == 2) {
                    if (InputHandler.isUpKey()) {
                        player.setDirection(0);
                        // Direction keys only set a facing and a flag here; no step is taken in
                        // this method.
                        walkUp = true;
                    } else if (InputHandler.isDownKey()) {
                        player.setDirection(1);
                        walkDown = true;
                    } else if (InputHandler.isLeftKey()) {
                        player.setDirection(2);
                        walkLeft = true;
                    } else if (InputHandler.isRightKey()) {
                        player.setDirection(3);
                        walkRight = true;
                    } else if (InputHandler.isFireKey()) {
                        if (nearbyNpc != null) {
                            // The NPC and the player turn to face each other before the NPC's
                            // script is loaded.
                            nearbyNpc.setDirection(nearbyNpc.directionTo(player.posX, player.posY));
                            player.setDirection(player.directionTo(nearbyNpc.posX, nearbyNpc.posY));
                            loadScript(nearbyNpc.script);
                        }
                    } else if(InputHandler.isLeftSoftKey()){
						System.out.println("按下了左软件");
						this.initMenus();
                    }
                }
                break;
            //对话界面
			case 6:
                if (InputHandler.isConfirmKey()) {
                    // While a page is still revealing (revealState 1), confirm shows both of its
                    // lines at once. Otherwise it moves two lines forward. With 5 lines the pages
                    // start at 0, 2 and 4, and confirm on page 4 closes the dialog because 4 < 3
                    // is false.
                    if (dialog.revealState == 1) {
                        dialog.revealState = 0;
                        dialog.visibleLines = dialogTopLine + 2;
                    } else if (dialogTopLine < dialog.lines.length - 2) {
                        dialogTopLine += 2;
                        dialog.revealState = 1;
                        dialog.charIndex = 0;
                        dialog.revealTimer = 0;
                    } else {
                        // setScriptState(0) is skipped when scriptState is 2.
                        if(scriptState != 2) {
                        setScriptState(0);
                        }
                        setState(prevState);
                        if (portraitName != null) {
                            ImageLoader.cache.remove("/action/" + portraitName + ".p");
                        }
                        ImageLoader.cache.remove("/action/" + portraitName + ".an");
                        portrait.release();
                        this.npcMarkerShown = false;
                        System.gc();
                    }
                }
                break;
            case 7:
                if (InputHandler.isBackKey()) {	//按右软键,返回
                    this.setState(prevState);
                }
                break;
			case 8:
                if (InputHandler.isConfirmKey()) {
                    // messageQueue is a queue. The shown head is dropped, and the next line is shown
                    // or the previous screen returns when the queue is empty.
                    messageQueue.removeElementAt(0);	//删除第一行文字
                    if (messageQueue.size() > 0) {
                        showMessage((String) messageQueue.elementAt(0), 0, false);
                    } else{
                        this.setState(prevState);
                    }
                }
                break;
            case 9:
                this.updateGameMenu();
                break;
            // 滚动文字界面
			case 10:
                if (InputHandler.isPageDownKey()
                        && detailPanel.getTextHeight() > boxHeight - smallFont.getHeight() * 3 - 15) {
                    detailPanel.scrollY += 40;
                    // The limit is scaled by 10 to match scrollY. Visible height is boxHeight
                    // minus (5 + 3 font lines + 5 + 15). With text height 200, boxHeight 150 and a
                    // font height of 12, visible height is 89 and scrollY stops at 2000 - 890 =
                    // 1110.
                    if (detailPanel.scrollY > detailPanel.getTextHeight() * 10 - (boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10) {
                        detailPanel.scrollY = detailPanel.getTextHeight() * 10 - (boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10;
                    }
                } else if(InputHandler.isPageUpKey()){
                    detailPanel.scrollY -= 40;
                    if (detailPanel.scrollY < 0) {
                        detailPanel.scrollY = 0;
                    }
                } else if(InputHandler.isConfirmKey() || InputHandler.isBackKey()){
                    this.setState(prevState);	//按确定或右软键返回
                }else if(InputHandler.hasInput()){
                }
                break;
            //音乐设置界面
			case 11:
                musicMenu.update();
                if (InputHandler.isConfirmKey()) {
                    if (musicMenu.selectedIndex == 0) {	// 音乐选项: 0-开启, 1-关闭
                        musicEnabled = true;
                        setMusic(1); // 打开音乐
                    } else {
                        musicEnabled = false;
                        setMusic(1); // 关闭音乐
                    }
                    setState(prevState);
                } else if (InputHandler.isBackKey()) {
                    setState(prevState);
                }
                break;
            // 选择对话框
			case 12:
                choiceMenu.update();
                if (InputHandler.isConfirmKey()) {
                    setVar("CHOICE", choiceMenu.selectedIndex);
                    this.loadScript(this.choiceScript);
                    setState((byte) 5);
                }
                break;
            // 购买或者出售
			case 13:
            case 14:
                // 第一页：根据选择，显示相关内容
				if (shopStep == 0) {
                    shopList.update();
                    // Confirm does nothing on an empty list. shopKind 0 deals in equipment and
                    // any other value in items.
                    if (InputHandler.isConfirmKey() && shopList.itemCount > 0) {
                        if (shopKind == 0) {
                            this.shopActionMenu.selectedIndex = 0;
                            this.shopStep = 1;
                        } else {
                            this.quantity = 0;
                            this.blinkTick =0;
                            this.shopStep = 2;
                        }
                    } else if (InputHandler.isBackKey()) {
                        this.setState((byte) 12);
                    }
                }
                // 第二页，根据用户选择，显示物品属性菜单
				else if (shopStep == 1) {
                    shopActionMenu.update();
                    if (InputHandler.isConfirmKey()) {
                        switch (shopActionMenu.selectedIndex) {
                            case 0: // 选择数量
                                quantity = 0;
                                blinkTick = 0;
                                shopStep = 2;
                                break;
                            case 1: // 查看属性
                                // itemIds is indexed by list position. Its value is the index into
                                // equipTemplates.
                                int index = itemIds[shopList.selectedIndex];
                                showMessage(equipTemplates[index].name,
                                        EquipData.typeColors[equipTemplates[index].type],
                                        EquipData.slotNames[equipTemplates[index].slot],
                                        equipDescription(index));
                                break;
                            case 2: // 取消
                                shopStep = 0;
                                break;
                        }
                    } else if (InputHandler.isBackKey()) {
                        // 取消
                        shopStep = 0;
                    }
                }
                else if(shopStep == 2) { //购买数量
					// State 13 buys and state 14 sells.
					if (screenState == 13) {
                        if (InputHandler.isLeftKey()) {
                            this.quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (InputHandler.isRightKey()) {
                            quantity++;
                            // The quantity cannot make the total price exceed money. With price 30
                            // and money 100, 3 is allowed (90), and 4 (120) is stepped back to 3.
                            if (quantity * prices[shopList.selectedIndex] > inventory.gold) {
                                quantity--;
                            }
                        } else if (InputHandler.isConfirmKey()) {
                            if (shopKind == 0) {
                                obtainEquipment(itemIds[shopList.selectedIndex], quantity);
                            } else {
                                obtainItem(itemIds[shopList.selectedIndex], quantity);
                            }
                            // Money is charged after the goods are added. A quantity of 0 adds
                            // nothing and costs nothing.
                            inventory.gold -= quantity * prices[shopList.selectedIndex];
                            shopStep = 0;
                        } else if (InputHandler.isBackKey()) {
                            shopStep = 0;
                        }
                    } else {
                        if (InputHandler.isLeftKey()) {
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                            }
                        } else if (InputHandler.isRightKey()) {
                            quantity++;
                            if (shopKind == 0) {
                                // Selling is capped at the count the inventory holds of that id.
                                if (quantity > inventory.countEquipment(itemIds[shopList.selectedIndex])) {
                                    quantity--;
                                }
                            } else {
                                if (quantity > inventory.getItemCount(itemIds[shopList.selectedIndex])) {
                                    quantity--;
                                }
                            }
                        } else if (InputHandler.isConfirmKey()) {
                            if (shopKind == 0) {
                                inventory.removeEquipment(itemIds[shopList.selectedIndex], quantity);
                                inventory.gold += prices[shopList.selectedIndex] * quantity;
                            } else {
                                inventory.removeItem(itemIds[shopList.selectedIndex], quantity);
                                inventory.gold += prices[shopList.selectedIndex] * quantity;
                            }
                            this.shopStep = 0;

                            // The list is rebuilt from the inventory after a sale, since items
                            // sold out may no longer be there. An empty list returns to state 12.
                            int[] ids;
                            if(shopKind == 0) {
                                ids = new int[inventory.equips.size()];
                                for(int idx = 0; idx < ids.length; idx++)
                                    ids[idx] = ((DataEntry) inventory.equips.elementAt(idx)).id;
                            } else {
                                ids = new int[inventory.items.size()];
                                for(int idx = 0; idx < ids.length; idx++)
                                    ids[idx] = ((DataEntry) inventory.items.elementAt(idx)).id;
                            }

                            buildItemList(this.shopKind, ids);
                            if(ids.length == 0) {
                                setState((byte)12);
                            }
                        } else if (InputHandler.isBackKey()) {
                            this.shopStep = 0;
                        }
                    }
                }
				break;
            // 战斗界面
			case 15:
                battle.handleInput();
                break;
            // 存档/读档界面
			case 17:
                slotMenu.update();
                if (InputHandler.isConfirmKey()) {
                    if (!saveMode) {
                        // Loading only proceeds for a slot that holds a save. Resources are
                        // released before the stage is loaded.
                        if (hasSaveSlot(slotMenu.selectedIndex)) { // 存档已存在
                            releaseResources();
                            this.loadStage(true, slotMenu.selectedIndex);
                        }else {
                            System.out.println("没有存档");
                        }
                    } else {
                        saveToSlot(slotMenu.selectedIndex);
                        saveSlotLabels();
                        setState(prevState);
                        this.showMessage("保存成功", 0, true);
                    }
                } else if (InputHandler.isBackKey()) {
                    this.setState(prevState);
                }
                break;
            // 游戏帮助界面
			case 18:
                if(InputHandler.isUpKey())	//向上
                    this.scrollStep = 1;
                else if(InputHandler.isDownKey())	//向下
                    this.scrollStep = 2;

                if (InputHandler.isBackKey()) {
                    this.setState(prevState);	//按右软键返回上一节
                }
                break;
            // 游戏介绍界面
			case 19:
                if(InputHandler.isUpKey())	//向上
                    this.scrollStep = 1;
                else if(InputHandler.isDownKey())	//向下
                    this.scrollStep = 2;

                if (InputHandler.isBackKey()) {
                    this.setState(prevState);
                }
                break;
			case 20:
                if (InputHandler.isBackKey()) {
                    // Music is restarted on leaving only when musicEnabled is set.
                    if(this.musicEnabled)			// 界面推出前开启音效
                        setMusic(this.musicIndex);
                    this.setState(prevState);
                }
                break;
			case 21:
                if (InputHandler.isLeftSoftKey()) {
                    this.setState((byte) 22);
                }
                else if (InputHandler.isRightSoftKey()) {
					this.setState((byte)2);
                }

                break;
			case 22:
                if (InputHandler.isLeftSoftKey()) {
                    moreGamesRequested = true;
                    quitting = true;

                } else if (InputHandler.isRightSoftKey()) {
                    quitting = true;
                }
                break;
			case 23:
                if (InputHandler.isLeftSoftKey()) {
                    resetGame();
                } else if (InputHandler.isRightSoftKey()) {
                    setState((byte) 9);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per frame after input: the state-specific work, then the shake and the rain.
     */
    void updateScreen() {

        switch (screenState) {
            // 片头动画
			case 0:
                logoTick++;
                // Each intro image lasts 20 frames. With 3 images that is 60 frames, or 3 seconds
                // at frameDelay 50. The images and cache are then dropped before state 1.
                if(logoTick >= logoImages.length * 20) {
                    logoImages = null;
                    logoTick = 0;
                    ImageLoader.clearCache();
                    setState((byte) 1);
                }
                break;
            case 3:
                captionTick++;
                // State 3 counts frames up to captionFrames, then returns to the previous state.
                if (captionTick == captionFrames) {
                    setState(prevState);
                }
                break;

            case 4:
                this.stepScript();
                break;
            case 5:
            case 16:
                // 执行NPC行为脚本
                stepScript();

                // 更新地图显示
                if (map != null) {
                    centerCamera();
                    map.scrollTo(cameraX, cameraY);
                }
                // 查找附近可对话的NPC
                if (scriptState == 2) {
                    // The scan keeps the last NPC that matches, not the nearest. A match needs
                    // kind 1, a script, and overlap with the NPC's box grown by 20 on every side.
                    // For example, an NPC at (100, 100) sized 16x32 is reachable inside x 80..136
                    // and y 80..152.
                    nearbyNpc = null;
                    for (int i = 0; i < sprites.size(); i++) {
                        Sprite sp = ((Sprite) sprites.elementAt(i));
                        if (sp.equals(player) || sp.kind != 1
                                || sp.script == null) continue;

                        if (ImageLoader.intersects(player.posX, player.posY, player.width, player.height,
                                    sp.posX - 20, sp.posY - 20, sp.width + 40, sp.height + 40)) {
                            nearbyNpc = sp;
                            npcMarkerShown = true;
                            npcMarker.action = 3;
                            // The marker is placed 6 left of the NPC's centre and 2 above its top.
                            npcMarker.posX = nearbyNpc.posX + nearbyNpc.width / 2 - 6;
                            npcMarker.posY = nearbyNpc.top - 2;
                        }
                    }
                    if (nearbyNpc == null) {
                        npcMarkerShown = false;
                    }
                }
                // 角色行为
                for (int i = 0; i < sprites.size(); i++) {
                    ((Sprite) sprites.elementAt(i)).moved = false;
                }
                if(scriptState == 2)
                applyWalkKeys();

                for (int i = 0; i < sprites.size(); i++) {
                    // 方向和动作更新
                    Sprite sprite = (Sprite) sprites.elementAt(i);
                    if (sprite.scriptMoving) {
                        // A non-looping sprite counts a step every frame, even when blocked, so
                        // its move always finishes after stepTotal frames. A looping sprite counts
                        // only steps it actually took.
                        if (sprite.stepCount < sprite.stepTotal) { // 单位移动
                            if (sprite.name == player.name) { // 玩家角色
                                movePlayer(sprite.moveDirection);
                                sprite.stepCount++;
                            } else if(nearbyNpc != sprite || scriptState == 2) {
                                sprite.setDirection(sprite.moveDirection);
                                if (!sprite.looping) {
                                    sprite.stepCount++;
                                }
                                if (canMove(sprite)) {
                                    sprite.move(sprite.direction);
                                    if (sprite.looping) {
                                        sprite.stepCount++;
                                    }
                                }
                            }
                        } else {
                            // Looping sprites reverse and restart at the end of each leg, so they
                            // pace back and forth with no end.
                            if (sprite.looping) {
                                sprite.moveDirection = sprite.reverseDirection(sprite.moveDirection);
                                sprite.stepCount = 0;
                            } else {
                                if (sprite.name == player.name) {
                                }
                                sprite.scriptMoving = false;
                                sprite.animFrame = 0;
                                // When the sprite named in waitSpriteName finishes, the waiting mode
                                // is released with setScriptState(0).
                                if (sprite.name.equals(waitSpriteName)) {
                                    waitSpriteName = null;
                                    waitSteps = 0;
                                    setScriptState(0);
                                }
                            }
                        }
                    }

                    // 定时动作更新
                    if (sprite.timedAction && sprite.isActionDone()) {
                        sprite.actionTimes--;
                        if (sprite.actionTimes <= 0) {
                            sprite.timedAction = false;
                            sprite.direction = (byte)sprite.endDirection;
                            sprite.animFrame = 0;
                            if (sprite.name.equals(waitSpriteName)) {
                                waitSpriteName = null;
                                waitSteps = 0;
                                setScriptState(0);
                            }
                            // An endDirection of -1 removes the sprite. The continue skips AI and
                            // animation for the removed sprite; i-- lets the sprite that moves into
                            // its place have its update.
                            if (sprite.endDirection == - 1) {
                                removeSprite(sprite.name);
                                i--;
                                continue;
                            }
                        }
                    }

                    // 敌人AI更新
                    if (sprite.kind == 2) { // NPC的类型是敌人
                        // An enemy that has strayed from home turns back toward it. A chasing
                        // enemy drops back to wandering so the chase does not pull it further
                        // away.
                        if(sprite.isAwayFromHome()) { // 离开原位时返回
                            sprite.setDirection(sprite.directionTo(sprite.homeX, sprite.homeY));
                            if (sprite.aiState == 3)
                                sprite.aiState = 1;
                        }

                        // An enemy only notices the player from rest (0) or wander (1), never
                        // while fadeIn is set. Staring (2), chasing (3) and spawning (4) are not
                        // interrupted by this check.
                        if(!fadeIn && sprite.aiState < 2 && sprite.isInView(player) && sprite.isInChaseRange(player)) {
                            sprite.aiTimer = 0;
                            sprite.emoteAnim.setAction(0);
                            sprite.aiState = 2;
                            sprite.setDirection(sprite.directionTo(player.posX, player.posY));
                        }

                        switch(sprite.aiState) {
                            // 休息
                            case 0:
                                sprite.aiTimer++;
                                sprite.emoteAnim.update();
                                // Rest lasts 2000 ms counted in frames. With frameDelay at 50 that
                                // is 40 frames, and it stretches or shrinks if frameDelay changes.
                                if (sprite.aiTimer > (2000 / frameDelay)) {
                                    sprite.aiTimer = 0;
                                    sprite.aiState = 1;
                                }
                                break;
                            // 游走
                            case 1:
                                sprite.aiTimer++;
                                // On about one frame in twenty the wanderer picks a new random
                                // direction. On the other frames it steps if it can, and otherwise
                                // turns to the reverse of its last random pick.
                                if (ImageLoader.random(0, 20) == 0) {
                                    int dir = ImageLoader.random(0, 4);
                                    sprite.wanderDirection = dir;
                                    sprite.setDirection(dir);
                                } else if (canMove(sprite)) {
                                    sprite.move(sprite.direction);
                                } else {
                                    sprite.setDirection(sprite.reverseDirection(sprite.wanderDirection));
                                }

                                // Wandering lasts (10 + r) seconds counted in frames, where r
                                // comes from random(0, 10). At frameDelay 50, r = 0 gives 200
                                // frames and r = 5 gives 300. When it expires the enemy faces
                                // direction 1 and goes back to resting.
                                if(sprite.aiTimer > (1000 * (10 + ImageLoader.random(0, 10))) / frameDelay) {
                                    sprite.setDirection(1);
                                    sprite.aiTimer = 0;
                                    sprite.aiState = 0;
                                    sprite.emoteAnim.setAction(1);
                                }
                                break;
                            // 注视
                            case 2:
                                sprite.aiTimer++;
                                sprite.emoteAnim.update();
                                // Staring lasts 300 ms in frames, which is 6 frames at frameDelay
                                // 50, before the chase starts.
                                if(sprite.aiTimer > 300 / frameDelay) {
                                    sprite.aiTimer = 0;
                                    sprite.aiState = 3;
                                }
                                break;
                            // 追踪
                            case 3:
                                sprite.setDirection(sprite.directionTo(player.posX, player.posY));
                                if (canMove(sprite))
                                    sprite.move(sprite.direction);
                                if(!sprite.isInChaseRange(player) || fadeIn) {
                                    sprite.aiTimer = 0;
                                    sprite.aiState = 1;
                                }
                                break;
                            // 出场
                            case 4:
                                sprite.spawnAnim.update();
                                // The spawn state ends once the current action shows its last
                                // frame. With 6 frames, that is when frame reaches 5.
                                int len = sprite.spawnAnim.data.actions[sprite.spawnAnim.action].frameCount;
                                if(sprite.spawnAnim.frame == len - 1)
                                    sprite.aiState = 1;
                               break;
                        }
                    }

                    // 播放行走或站立动画
                    if (sprite.moved) {
                        sprite.playWalk(sprite.direction);
                    } else {
                        sprite.playStand(sprite.direction);
                    }
                }

                // 添加到场景
                for (int i = 0; i < pendingActors.size(); i++) {
                    Sprite sprite = (Sprite) pendingActors.elementAt(i);
                    sprite.respawnTimer++;
                    if (sprite.respawnTimer >= sprite.respawnDelay) {
                        sprites.addElement(sprite);
                        pendingActors.removeElementAt(i);
                        sprite.respawnTimer = 0;
                        sprite.posX = sprite.homeX;
                        sprite.posY = sprite.homeY;
                        sprite.aiTimer = 0;
                        sprite.aiState = 4;
                        // Removing element i shifts the next sprite into slot i. Stepping i back
                        // keeps that sprite from being skipped this frame.
                        i--;
                    }
                }

                // 移动相机视角
                if (screenState == 16) {
                    // 更新地图显示
                    if (map != null) {
                        centerCamera();
                        map.scrollTo(cameraX, cameraY);
                    }

                    // panRemainingX and panRemainingY hold the pan distance still to go, and panSpeed is
                    // the step per frame. When less than one step remains, the target still moves
                    // a full step and the remainder is set to 0. With 10 left and a step of 4, the
                    // target moves 4, 4, then 4 (12 in all). Once both remainders are 0, control
                    // returns to state 5.
                    if (panRemainingX == 0 && panRemainingY == 0) {
                        setScriptState(0);
                        setState((byte) 5);
                    } else {
                        if (panRemainingX > 0) {
                            if (panRemainingX >= panSpeed) {
                                panRemainingX -= panSpeed;
                                panTarget.posX -= panSpeed;
                            } else {
                                panTarget.posX -= panSpeed;
                                panRemainingX = 0;
                            }
                        }
                        if (panRemainingX < 0) {
                            if (panRemainingX <= -panSpeed) {
                                panRemainingX += panSpeed;
                                panTarget.posX += panSpeed;
                            } else {
                                panTarget.posX += panSpeed;
                                panRemainingX = 0;
                            }
                        }
                        if (panRemainingY > 0) {
                            if (panRemainingY >= panSpeed) {
                                panRemainingY -= panSpeed;
                                panTarget.posY -= panSpeed;
                            } else {
                                panTarget.posY -= panSpeed;
                                panRemainingY = 0;
                            }
                        }
                        if (panRemainingY < 0) {
                            if (panRemainingY <= -panSpeed) {
                                panRemainingY += panSpeed;
                                panTarget.posY += panSpeed;
                            } else {
                                panTarget.posY += panSpeed;
                                panRemainingY = 0;
                            }
                        }
                    }
                }
                break;
            case 8:
                messageTime += frameDelay; // 增加延时

                // A messageDuration of 0 never times out; the line then waits for the confirm key.
                // Otherwise messageTime adds frameDelay each frame, so 1000 ms takes 20 frames at 50.
                if (messageDuration > 0 && messageTime >= messageDuration) {
                    messageQueue.removeElementAt(0);	//删除头
                    if (messageQueue.size() > 0) {
                        showMessage((String) messageQueue.elementAt(0), 0, false);
                    } else {
                        this.setState(prevState);
                    }
                }
                break;
            case 15:
                this.stepScript();
                battle.update();
                break;
            default:
                break;
        }

        // The screen shake counts shakeTime down by one per frame, then clears shaking.
        if (this.shaking) {
            if(map.shakeTime > 0)
                map.shakeTime--;
            else
                shaking = false;
        }

        if (this.raining) {
            this.rain.update();
        }
    }


    void initHeroes() {

        // Party size comes from heroTemplateIds, and each entry is an index into fightNpcs.
        heroes = new Hero[heroTemplateIds.length];


        for (int i = 0; i < heroes.length; i++) {


            heroes[i] = new Hero();
            heroes[i].id = fightNpcs[heroTemplateIds[i]].id;

            heroes[i].name = fightNpcs[heroTemplateIds[i]].name;


            heroes[i].growthIndex = fightNpcs[heroTemplateIds[i]].growthIndex;


            heroes[i].level = 1;

            // A new hero starts at full health and mana, so current and maximum values both take
            // the template's base value.
            heroes[i].hp = fightNpcs[heroTemplateIds[i]].hp;
            heroes[i].maxHp = fightNpcs[heroTemplateIds[i]].hp;
            heroes[i].mp = fightNpcs[heroTemplateIds[i]].mp;
            heroes[i].maxMp = fightNpcs[heroTemplateIds[i]].mp;
            heroes[i].attack = fightNpcs[heroTemplateIds[i]].attack;
            heroes[i].defense = fightNpcs[heroTemplateIds[i]].defense;
            heroes[i].magicAttack = fightNpcs[heroTemplateIds[i]].magicAttack;
            heroes[i].magicDefense = fightNpcs[heroTemplateIds[i]].magicDefense;



            heroes[i].maxMp = fightNpcs[heroTemplateIds[i]].mp;

            heroes[i].speed = fightNpcs[heroTemplateIds[i]].speed;
            heroes[i].critical = fightNpcs[heroTemplateIds[i]].critical;

            heroes[i].battleImage = fightNpcs[heroTemplateIds[i]].battleImage;



            heroes[i].fighterClass = fightNpcs[heroTemplateIds[i]].fighterClass;
            heroes[i].jobList = fightNpcs[heroTemplateIds[i]].jobList;


            heroes[i].description = fightNpcs[heroTemplateIds[i]].description;
            // The template's third parameter lists the equipment jobs the hero may wear.
            String[] jobs = ImageLoader.split(heroes[i].jobList, ',');
            heroes[i].allowedJobs = new int[jobs.length];
            for (int j = 0; j < jobs.length; j++) {
                heroes[i].allowedJobs[j] = parseInt(jobs[j]);
            }





            // The hero shares the growth table's levelExp array rather than getting a copy.
            // growthIndex is used as a position in levelTable, so loadLevelTable and loadFightNpcs
            // must both run before this.
            heroes[i].levelExp = levelTable[heroes[i].growthIndex].levelExp;


            heroes[i].expToNext = expForLevel(heroes[i].level);


            // -1 marks an empty slot in both the skill and equipment arrays.
            for (int j = 0; j < heroes[i].skillIds.length; j++) {
                heroes[i].skillIds[j] = -1;
            }
            heroes[i].skillCount = 0;

            for (int j = 0; j < heroes[i].equipSlots.length; j++) {
                heroes[i].equipSlots[j] = -1;
            }


            // This runs on every pass of the hero loop, so the party always ends with one fresh,
            // empty inventory and group list. Anything from a previous game is dropped.
            inventory = null;
            inventory = new Inventory();


            killCounters = null;
            killCounters = new Vector();
        }


        // Must follow the loop, which resets every hero's skill slots to -1 and would wipe any
        // skill learned earlier. The first argument indexes heroes, so heroTemplateIds needs at least
        // three entries.
        learnSkill(0, 0, false);
        learnSkill(1, 6, false);
        learnSkill(2, 3, false);
    }


    void loadNpcs() {
        DataInputStream stream = null;

        try {

            // getResourceAsStream returns null for a missing resource. The first read then throws,
            // the catch below swallows it, and roleTemplates keeps whatever it held before.
            stream = new DataInputStream(
                    getClass().getResourceAsStream("/npc.tbd"));


            // The file is an int record count followed by that many records, read field by field.
            // The read order and widths must match the file exactly, or every later field is
            // misaligned.
            roleTemplates = new MapTemplate[stream.readInt()];

            for (int i = 0; i < roleTemplates.length; i++) {
                roleTemplates[i] = new MapTemplate();

                roleTemplates[i].id = stream.readShort();
                roleTemplates[i].name = stream.readUTF();

                roleTemplates[i].animName = stream.readUTF();
                roleTemplates[i].pictureName = stream.readUTF();

                roleTemplates[i].kind = stream.readByte();

                roleTemplates[i].script = stream.readUTF();

                roleTemplates[i].face = stream.readByte();
            }

        } catch (Exception exception) {
            // A failure part way through leaves the array at full length, with null entries after
            // the last record that was read.
            exception.printStackTrace();
        } finally {
            // The stream is closed in finally on both success and failure. A failed close is only
            // printed, so the loaded data is kept.
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }


    void loadFightNpcs() {
        DataInputStream stream = null;

        try {

            stream = new DataInputStream(
                    getClass().getResourceAsStream("/fightnpc.tbd"));


            fightNpcs = new MonsterInfo[stream.readInt()];

            for (int i = 0; i < fightNpcs.length; i++) {
                fightNpcs[i] = new MonsterInfo();

                fightNpcs[i].id = stream.readShort();
                fightNpcs[i].name = stream.readUTF();


                fightNpcs[i].growthIndex = stream.readShort();


                fightNpcs[i].description = stream.readUTF();
                // The literal text "null" in the file stands for no description, so readers of
                // description must allow null.
                if (fightNpcs[i].description.equals("null")) {
                    fightNpcs[i].description = null;
                }

                fightNpcs[i].hp = stream.readShort();

                fightNpcs[i].mp = stream.readShort();

                fightNpcs[i].attack = stream.readShort();

                fightNpcs[i].defense = stream.readShort();

                fightNpcs[i].magicAttack = stream.readShort();

                fightNpcs[i].magicDefense = stream.readShort();

                fightNpcs[i].speed = stream.readShort();

                fightNpcs[i].critical = stream.readShort();


                fightNpcs[i].battleImage = stream.readUTF();

                fightNpcs[i].fighterClass = stream.readUTF();

                fightNpcs[i].jobList = stream.readUTF();



                // The reward fields come after the three string fields. Moving reads around breaks
                // the alignment of every following record.
                fightNpcs[i].expReward = stream.readShort();

                fightNpcs[i].goldReward = stream.readShort();

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    void loadLevelTable() {
        DataInputStream stream = null;

        try {
            //lvup
            stream = new DataInputStream(
                    getClass().getResourceAsStream("/lvup.tbd"));

            levelTable = new LevelGrowth[stream.readInt()];
            for (int i = 0; i < levelTable.length; i++) {
                levelTable[i] = new LevelGrowth();
                levelTable[i].id = stream.readShort();
                // One string field is read and discarded purely to keep the stream aligned.
                stream.readUTF();
                levelTable[i].hpGrowth = stream.readShort();
                levelTable[i].mpGrowth = stream.readShort();
                levelTable[i].attackGrowth = stream.readShort();
                levelTable[i].defenseGrowth = stream.readShort();
                levelTable[i].magicAttackGrowth = stream.readShort();
                levelTable[i].magicDefenseGrowth = stream.readShort();
                levelTable[i].speedGrowth = stream.readShort();
                levelTable[i].criticalGrowth = stream.readShort();


                // The experience thresholds are one comma-separated string. For example,
                // "10,25,50" becomes {10, 25, 50}, one value per array slot.
                String[] parts = ImageLoader.split(stream.readUTF(), ',');

                levelTable[i].levelExp = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    levelTable[i].levelExp[j] = parseInt(parts[j]);
                }


            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }


    void loadSkills() {
        DataInputStream stream = null;

        try {

            stream = new DataInputStream(
                    getClass().getResourceAsStream("/skill.tbd"));


            skills = new SkillInfo[stream.readInt()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = new SkillInfo();
                skills[i].id = stream.readShort();
                skills[i].name = stream.readUTF();
                skills[i].kind = stream.readShort();
                skills[i].target = stream.readShort();
                skills[i].power = stream.readShort();
                skills[i].cost = stream.readShort();
                skills[i].percentBonus = stream.readShort();
                skills[i].castEffect = stream.readUTF();
                skills[i].hitEffect = stream.readUTF();
                skills[i].info = stream.readUTF();
                skills[i].message = stream.readUTF();
            }



        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }

    void loadEquips() {
        DataInputStream stream = null;

        try {

            stream = new DataInputStream(
                    getClass().getResourceAsStream("/equip.tbd"));


            equipTemplates = new EquipData[stream.readInt()];
            for (int i = 0; i < equipTemplates.length; i++) {
                equipTemplates[i] = new EquipData();
                equipTemplates[i].id = stream.readShort();
                equipTemplates[i].name = stream.readUTF();
                equipTemplates[i].setId = stream.readShort();
                equipTemplates[i].type = stream.readShort();
                equipTemplates[i].job = stream.readShort();
                equipTemplates[i].requiredLevel = stream.readShort();
                equipTemplates[i].slot = stream.readShort();
                equipTemplates[i].hp = stream.readShort();
                equipTemplates[i].mp = stream.readShort();
                equipTemplates[i].attack = stream.readShort();
                equipTemplates[i].defense = stream.readShort();
                equipTemplates[i].magicAttack = stream.readShort();
                equipTemplates[i].magicDefense = stream.readShort();
                equipTemplates[i].speed = stream.readShort();
                equipTemplates[i].critical = stream.readShort();
                // price is a four-byte int, while the stats before it are two-byte shorts.
                equipTemplates[i].price = stream.readInt();
                equipTemplates[i].description = stream.readUTF();
            }

            // Second pass, because a type 4 entry's list can name entries that appear later in the
            // file, and their names only exist once the first pass has read every record.
            for (int i = 0; i < equipTemplates.length; i++) {

                // type 4 entries list other equipment indices and get a bonus summary
                if (equipTemplates[i].type == 4) {


                    String[] parts = ImageLoader.split(equipTemplates[i].description, ',');

                    equipTemplates[i].setPieces = new int[parts.length];
                    equipTemplates[i].setPieceNames = new String[parts.length];


                    for (int j = 0; j < parts.length; j++) {
                        equipTemplates[i].setPieces[j] = parseInt(parts[j]);
                        // List values are array positions in equipTemplates, not the id field read
                        // from the file. An out-of-range value throws, which stops loading for
                        // every remaining entry.
                        equipTemplates[i].setPieceNames[j] = equipTemplates[equipTemplates[i].setPieces[j]].name;
                    }

                    // Only non-zero stats appear, one per line. For example, attack 5 and speed 2
                    // give "+5攻击\n+2速度\n".
                    equipTemplates[i].setEffect = "";

                    if (equipTemplates[i].hp != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].hp).append("生命\n").toString();
                    }

                    if (equipTemplates[i].mp != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].mp).append("魔法\n").toString();
                    }

                    if (equipTemplates[i].attack != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].attack).append("攻击\n").toString();
                    }
                    if (equipTemplates[i].defense != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].defense).append("防御\n").toString();
                    }
                    if (equipTemplates[i].magicAttack != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].magicAttack).append("魔攻\n").toString();
                    }
                    if (equipTemplates[i].magicDefense != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].magicDefense).append("魔防\n").toString();
                    }
                    if (equipTemplates[i].speed != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].speed).append("速度\n").toString();
                    }
                    if (equipTemplates[i].critical != 0) {
                        equipTemplates[i].setEffect += new StringBuffer().append("+").append(
                                equipTemplates[i].critical).append("暴击\n").toString();
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }

    void loadItems() {
        DataInputStream stream = null;

        try {

            //item.tbd

            stream = new DataInputStream(
                    getClass().getResourceAsStream("/item.tbd"));


            // Although it is read from item.tbd, this fills itemTable. Each record has six
            // shorts, an int price and a string.
            itemTable = new ItemData[stream.readInt()];
            for (int i = 0; i < itemTable.length; i++) {
                itemTable[i] = new ItemData();
                itemTable[i].id = stream.readShort();
                itemTable[i].name = stream.readUTF();

                itemTable[i].kind = stream.readShort();
                itemTable[i].target = stream.readShort();
                itemTable[i].hpRestore = stream.readShort();
                itemTable[i].hpPercent = stream.readShort();
                itemTable[i].mpRestore = stream.readShort();
                itemTable[i].mpPercent = stream.readShort();
                itemTable[i].price = stream.readInt();

                String itemText = stream.readUTF();


                // Only kind 0 gets the restore summary. Target 0 gets the first label and any
                // other target value gets the second. Each non-zero amount or percentage then adds
                // its own line.
                if (itemTable[i].kind == 0) {
                    if (itemTable[i].target == 0) {
                        itemTable[i].description = "(单体)";
                    } else {
                        itemTable[i].description = "(群体)";
                    }
                    if (itemTable[i].hpRestore != 0) {
                        itemTable[i].description += new StringBuffer().append("回复").append(
                                itemTable[i].hpRestore).append("点生命\n").toString();
                    }
                    if (itemTable[i].hpPercent != 0) {
                        itemTable[i].description += new StringBuffer().append("回复").append(
                                itemTable[i].hpPercent).append("%生命\n").toString();
                    }

                    if (itemTable[i].mpRestore != 0) {
                        itemTable[i].description += new StringBuffer().append("回复").append(
                                itemTable[i].mpRestore).append("点魔法\n").toString();
                    }

                    if (itemTable[i].mpPercent != 0) {
                        itemTable[i].description += new StringBuffer().append("回复").append(
                                itemTable[i].mpPercent).append("%点魔法\n").toString();
                    }

                } else {
                    // Starts empty so the append below never produces "null".
                    itemTable[i].description = "";
                }

                // For every kind, the record's final string is appended after the summary, between
                // "<fafa5b>" and "^". Kind 0, target 0, hpRestore 50 with text T gives
                // "(单体)回复50点生命\n<fafa5b>T^".
                itemTable[i].description += new StringBuffer().append("<fafa5b>").append(itemText).append("^").toString();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }


    void loadMissions() {
        DataInputStream stream = null;

        try {

            stream = new DataInputStream(
                    getClass().getResourceAsStream("/mission.tbd"));


            quests = new QuestInfo[stream.readInt()];
            for (int i = 0; i < quests.length; i++) {
                quests[i] = new QuestInfo();
                quests[i].id = stream.readShort();
                quests[i].name = stream.readUTF();
                quests[i].kind = stream.readShort();
                quests[i].text = stream.readUTF();

                // Each of the three list fields is either the literal "null", which leaves the
                // field null, or a comma-separated list of ints. Callers must check targets,
                // rewardItems and followUps for null.
                String requirementList = stream.readUTF();
                if (requirementList.equals("null")) {
                    quests[i].requirements = null;
                } else {

                    String[] parts = ImageLoader.split(requirementList, ',');
                    quests[i].requirements = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        quests[i].requirements[j] = parseInt(parts[j]);
                    }
                }

                // The two rewards sit between the first and second list strings in the record, so
                // this read order is fixed.
                quests[i].rewardExp = stream.readInt();
                quests[i].rewardMoney = stream.readInt();

                String rewardItemList = stream.readUTF();

                if (rewardItemList.equals("null")) {
                    quests[i].rewardItems = null;
                } else {

                    String[] parts = ImageLoader.split(rewardItemList, ',');
                    quests[i].rewardItems = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        quests[i].rewardItems[j] = parseInt(parts[j]);
                    }
                }


                String rewardEquipList = stream.readUTF();
                if (rewardEquipList.equals("null")) {
                    quests[i].rewardEquips = null;
                } else {

                    String[] parts = ImageLoader.split(rewardEquipList, ',');
                    quests[i].rewardEquips = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        quests[i].rewardEquips[j] = parseInt(parts[j]);
                    }
                }

            }

        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Resource layout: an int entry count, then per entry a short id and a short kind. Next come
     * two comma-separated UTF strings, item ids then rates, and a final short count. The two lists
     * are sized independently, so nothing here forces them to the same length.
     */
    void loadChanceTable() {
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/getchance.tbd"));
            dropChances = new ChanceEntry[dis.readInt()];

            for (int entry = 0; entry < dropChances.length; ++entry) {
                dropChances[entry] = new ChanceEntry();
                dropChances[entry].id = dis.readShort();
                dropChances[entry].kind = dis.readShort();
                String[] parts = ImageLoader.split(dis.readUTF(), ',');
                dropChances[entry].itemIds = new int[parts.length];

                int part;
                for (part = 0; part < parts.length; ++part) {
                    dropChances[entry].itemIds[part] = parseInt(parts[part]);
                }

                parts = ImageLoader.split(dis.readUTF(), ',');
                dropChances[entry].rates = new int[parts.length];

                for (part = 0; part < parts.length; ++part) {
                    dropChances[entry].rates[part] = parseInt(parts[part]);
                }

                dropChances[entry].count = dis.readShort();
            }
        } catch (Exception ex) {
            // A read failure keeps whatever was built: entries past the failing one stay null. If
            // the count itself cannot be read, dropChances keeps its previous value.
            ex.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

        }

    }

    protected void hideNotify() {
        // The state to return to is kept in pausedState before switching to 20. The guard stops a
        // second hide from overwriting it with 20 itself, and from releasing the music player again.
        if (screenState != 20) {
            pausedState = prevState;
            setState((byte) 20);

            // The music player is dropped only while musicEnabled; otherwise it is kept across the hide.
            if (musicEnabled) {
                this.musicPlayer.release();
                this.musicPlayer = null;
            }
        }

    }

    protected void showNotify() {
    }

    public void keyPressed(int keyCode) {
        InputHandler.pressKey(keyCode);
        InputHandler.handleKeys();
    }

    public void keyReleased(int keyCode) {
        // A release restarts scrollStep and keeps the released key code in releasedKeyCode.
        scrollStep = 0;
        keyReleasePending = true;
        this.releasedKeyCode = keyCode;
    }

    void refresh() {
        // Waits until the pending paint has finished, so the screen is current when this returns.
        this.repaint();
        this.serviceRepaints();
    }

    void movePlayer(int direction) {
        int noDirection = -1;
        // Set the facing first because canMove reads the direction from the sprite, not from the
        // argument.
        this.player.direction = (byte) direction;
        int moveDir;
        if (this.canMove(this.player)) {
            moveDir = this.player.direction;
            this.player.setDirection(direction);
        } else {
            // Blocked straight ahead: try a sideways slide chosen from the walkable tiles around
            // the player. Tiles were judged by the scoring, so the slide is re-checked only
            // against other sprites.
            moveDir = this.findPushDirection();
            if (moveDir != -1 && !this.canMoveTo(this.player, moveDir)) {
                moveDir = -1;
            }
        }

        if (moveDir != -1) {
            this.player.setDirection(moveDir);
            this.player.move(moveDir);
            this.shiftFollowTrail();
            // The trigger tile is taken from the frame's centre. Example: posX 30, frameWidth 16
            // gives centerX 38; with 16 px tiles that is column 2.
            int centerX = this.player.posX + this.player.anim.frameWidth / 2;
            int centerY = this.player.posY + this.player.anim.frameHeight / 2;
            String script = getTileScript(centerX / this.map.tileWidth, centerY / this.map.tileHeight);
            // A script runs only when the trigger under the player differs from the one of the
            // previous step, and only in game mode 2. Walking within one trigger area does not
            // repeat it.
            if (this.lastTileScript != script && scriptState == 2 && script != null) {
                this.loadScript(script);
            }

            // Recorded even when null, so leaving a trigger area and stepping back in runs its
            // script again.
            this.lastTileScript = script;
        } else {
            this.player.blocked = true;
        }

    }

    /**
     * Tests only collisions with other sprites at the next position. Map bounds and tiles are not
     * checked here, and unlike canMove it never triggers a push.
     */
    boolean canMoveTo(Sprite sprite, int direction) {
        int nextX = sprite.posX;
        int nextY = sprite.posY;
        switch (direction) {
            case 0:
                nextY -= sprite.speed;
                break;
            case 1:
                nextY += sprite.speed;
                break;
            case 2:
                nextX -= sprite.speed;
                break;
            case 3:
                nextX += sprite.speed;
        }

        for (int index = 0; index < sprites.size(); ++index) {
            Sprite other = (Sprite) sprites.elementAt(index);
            // Sprites of kind 3, 4 or 5 never collide, whether they are the mover or the obstacle.
            if (!other.equals(sprite) && other.kind != 3 && other.kind != 5 && sprite.kind != 3 && sprite.kind != 5 && other.kind != 4 && sprite.kind != 4 && other.intersects(nextX, nextY, sprite.anim.frameWidth, sprite.anim.frameHeight)) {
                return false;
            }
        }

        return true;
    }

    boolean canMove(Sprite sprite) {
        int nextX = sprite.posX;
        int nextY = sprite.posY;
        switch (sprite.direction) {
            case 0:
                nextY -= sprite.speed;
                break;
            case 1:
                nextY += sprite.speed;
                break;
            case 2:
                nextX -= sprite.speed;
                break;
            case 3:
                nextX += sprite.speed;
        }

        int spriteWidth = sprite.anim.frameWidth;
        int spriteHeight = sprite.anim.frameHeight;
        // A frame that touches or passes the map edge is rejected; a coordinate of exactly 0
        // already counts as out.
        if (nextX <= 0 || nextY <= 0 || nextX + spriteWidth >= this.map.pixelWidth || nextY + spriteHeight >= this.map.pixelHeight) {
            return false;
        } else {
            // Every tile under the frame rectangle is tested, including the column and row of the
            // far edge. Example: with 16 px tiles, x 30 and width 16 cover columns 1 to 2.
            int startCol = nextX / this.map.tileWidth;
            int startRow = nextY / this.map.tileHeight;
            int endCol = (nextX + sprite.anim.frameWidth) / this.map.tileWidth;
            int endRow = (nextY + sprite.anim.frameHeight) / this.map.tileHeight;

            int index;
            for (index = startCol; index <= endCol; ++index) {
                for (int row = startRow; row <= endRow; ++row) {
                    if (!this.map.isWalkable(index, row)) {
                        return false;
                    }
                }
            }

            for (index = 0; index < sprites.size(); ++index) {
                Sprite other = (Sprite) sprites.elementAt(index);
                if (!other.equals(sprite) && other.kind != 3 && other.kind != 5 && sprite.kind != 3 && sprite.kind != 5 && other.kind != 4 && sprite.kind != 4 && other.intersects(nextX, nextY, sprite.anim.frameWidth, sprite.anim.frameHeight)) {
                    // Collision between the player and a kind 2 sprite pulls that sprite out of
                    // the sprite list into pendingActors. It then moves the player once along the
                    // sprite's pushDirection. This happens whichever of the two is the one moving.
                    // The recursive move runs after the removal, so the pulled sprite cannot block
                    // it again.
                    if (sprite.kind == 2 && other.equals(this.player) || other.kind == 2 && sprite.equals(this.player)) {
                        if (!this.fadeIn && scriptState == 2) {
                            // The enemy's own script starts its battle; it runs first, so the push
                            // below triggers neither a tile script nor a second contact.
                            Sprite enemy = other.equals(this.player) ? sprite : other;
                            if (enemy.script != null) {
                                this.loadScript(enemy.script);
                            }
                            if (other.equals(this.player)) {
                                pendingActors.addElement(sprite);
                                sprites.removeElement(sprite);
                                this.movePlayer(sprite.pushDirection);
                            } else {
                                pendingActors.addElement(other);
                                sprites.removeElement(other);
                                this.movePlayer(other.pushDirection);
                            }
                        }
                    }

                    // Still reports blocked for the original move, even when a push was triggered.
                    // The loop also stops right after the removal, so it never keeps iterating
                    // over the changed list.
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Scores the tiles on both sides of the player's path and returns the
     * sideways direction whose side clearly scores higher, or -1 if neither does.
     *
     * @return int
     */
    int findPushDirection() {
        // Weights are powers of two, so each score records exactly which of the four probed points
        // on that side are walkable. Example: 13 = 8 + 4 + 1.
        int sideWeight = 8;
        int sideAheadWeight = 4;
        int farSideWeight = 2;
        int farSideAheadWeight = 1;
        int firstScore = 0;
        int secondScore = 0;
        short tileWidth = map.tileWidth;
        short tileHeight = map.tileHeight;
        int stepX = player.speed;
        int stepY = player.speed;
        // Directions follow canMoveTo: 0 decreases y, 1 increases y, 2 decreases x, 3 increases x.
        // Blocked vertical movement can only slide to 2 or 3, and blocked horizontal movement only
        // to 0 or 1. Only the block matching the current direction adds to the scores.
        if (player.direction == 0) {
            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY)) {
                firstScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY - stepY)) {
                firstScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX * 2, this.player.posY)) {
                firstScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX * 2, this.player.posY - stepY)) {
                firstScore += farSideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY)) {
                secondScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY - stepY)) {
                secondScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX * 2, this.player.posY)) {
                secondScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX * 2, this.player.posY - stepY)) {
                secondScore += farSideAheadWeight;
            }

            // A side wins only above sideWeight + farSideWeight = 10. The side tile itself must be
            // walkable (without it the most is 4 + 2 + 1 = 7), plus either the tile
            // beside-and-ahead (8 + 4 = 12) or both far tiles (8 + 2 + 1 = 11). Side and far tile
            // alone give exactly 10 and fail. The winner must also strictly beat the other side,
            // so a tie gives no direction.
            if (firstScore > sideWeight + farSideWeight && firstScore > secondScore) {
                return 2;
            }

            if (secondScore > sideWeight + farSideWeight && secondScore > firstScore) {
                return 3;
            }
        }

        if (this.player.direction == 1) {
            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY)) {
                firstScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY + this.player.height + stepY)) {
                firstScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX * 2, this.player.posY)) {
                firstScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX * 2, this.player.posY + this.player.height + stepY)) {
                firstScore += farSideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY)) {
                secondScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY + this.player.height + stepY)) {
                secondScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX * 2, this.player.posY)) {
                secondScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX * 2, this.player.posY + this.player.height + stepY)) {
                secondScore += farSideAheadWeight;
            }

            if (firstScore > sideWeight + farSideWeight && firstScore > secondScore) {
                return 2;
            }

            if (secondScore > sideWeight + farSideWeight && secondScore > firstScore) {
                return 3;
            }
        }

        if (this.player.direction == 2) {
            if (this.map.isWalkableAt(this.player.posX, this.player.posY - stepY)) {
                firstScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY - stepY)) {
                firstScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY - stepY * 2)) {
                firstScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY - stepY * 2)) {
                firstScore += farSideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY + this.player.height + stepY)) {
                secondScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY + this.player.height + stepY)) {
                secondScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY + this.player.height + stepY * 2)) {
                secondScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX - stepX, this.player.posY + this.player.height + stepY * 2)) {
                secondScore += farSideAheadWeight;
            }

            if (firstScore > sideWeight + farSideWeight && firstScore > secondScore) {
                return 0;
            }

            if (secondScore > sideWeight + farSideWeight && secondScore > firstScore) {
                return 1;
            }
        }

        if (this.player.direction == 3) {
            if (this.map.isWalkableAt(this.player.posX, this.player.posY - stepY)) {
                firstScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY - stepY)) {
                firstScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY - stepY * 2)) {
                firstScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY - stepY * 2)) {
                firstScore += farSideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY + this.player.height + stepY)) {
                secondScore += sideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY + this.player.height + stepY)) {
                secondScore += sideAheadWeight;
            }

            if (this.map.isWalkableAt(this.player.posX, this.player.posY + this.player.height + stepY * 2)) {
                secondScore += farSideWeight;
            }

            if (this.map.isWalkableAt(this.player.posX + this.player.width + stepX, this.player.posY + this.player.height + stepY * 2)) {
                secondScore += farSideAheadWeight;
            }

            if (firstScore > sideWeight + farSideWeight && firstScore > secondScore) {
                return 0;
            }

            if (secondScore > sideWeight + farSideWeight && secondScore > firstScore) {
                return 1;
            }
        }

        return -1;
    }

    /**
     * Loads the game data on the first run, then loads the cover images
     * and switches to the cover screen.
     */
    void startGame() {
        // Data tables, inventory, battlers and the battle are built once per run. The cover images
        // below are reloaded on every call, because releaseResources drops them.
        if (tablesPending) {
            loadScriptVarNames();
            loadNpcs();
            loadFightNpcs();
            loadSkills();
            loadLevelTable();
            loadEquips();
            loadItems();
            loadMissions();
            this.loadChanceTable();
            inventory = new Inventory();
            initHeroes();
            battle = new Battle(this);
            rain = new Animator();
            tablesPending = false;
        }

        coverImage = ImageLoader.load("cover", 1, null);
        chibangImage = ImageLoader.load("chibang", 1, null);
        titleMenuImage = ImageLoader.load("word", 1, null);
        dialogState = new ItemData();
        musicName = "youshang";
        titleIndex = 0;

        setMusic(1);
        setState((byte) 2);
    }

    void releaseResources() {
        coverImage = null;
        chibangImage = null;
        titleMenuImage = null;
        ImageLoader.clearCache();
    }

    /**
     * Sets up a stage: a new game, or the save in the given slot.
     */
    void loadStage(boolean fromSave, int slot) {
        setState((byte) 4);
        clearScriptVars();

        messagePanel = new Panel();
        messagePanel.setColors(1, 4664355, 14062417);
        dialog = new Panel();
        dialog.setColorsAndBorder(1, 4664355, 14062417, 3);
        textPagePanel = new Panel();
        npcMarkerShown = false;

        npcMarker = new Cursor();
        npcMarker.load("npc_bq", "npc_bq", null);
        portrait = new Cursor();
        keyPressHint = new Cursor();
        keyPressHint.load("keypress", "keypress", null);
        partyMembers.removeAllElements();
        detailPanel = new Panel();
        shaking = false;
        hideMap = false;
        flashing = false;
        raining = false;
        flashCount = 0;
        panTarget = null;

        panTarget = new Sprite(roleTemplates[playerTemplateIndex]);

        // A new game starts from a fresh player, cleared script variables, rebuilt battlers and no quests,
        // then runs the start script. A save restores all of this from the slot instead. The party
        // list was emptied above in both cases.
        if (!fromSave) {
            player = new Sprite(roleTemplates[playerTemplateIndex]);
            player.kind = 0;
            this.setPartyMember(playerTemplateIndex, true);

            for (int flag = 0; flag < varValues.length; ++flag) {
                varValues[flag] = 0;
            }

            initHeroes();
            activeQuests.removeAllElements();
            cameraTarget = player;
            this.loadScript("/start.s");
        } else {
            this.loadFromSlot(slot);
        }

    }

    /**
     * Stores the scene title and optional bottom line, sizes the caption
     * and switches to the scene caption screen.
     */
    void setSceneInfo(boolean blankBackground, String sceneName, String bottomLine) {
        this.blankBackground = blankBackground;
        captionTick = 0;
        this.sceneName = sceneName;
        alpha = 255;
        if (bottomLine == null) {
            captionFrames = captionLineFrames + captionSlideFrames + captionHoldFrames + captionFadeFrames;
        } else {
            // A bottom line widens the caption by one extra captionSlideFrames. Example: frame counts 10, 14,
            // 4, 4 give 32 without a bottom line and 46 with one. A null bottom line leaves the
            // field as it was.
            captionFrames = captionLineFrames + 2 * captionSlideFrames + captionHoldFrames + captionFadeFrames;
            this.bottomLine = bottomLine;
        }
        setState((byte) 3);
    }

    void initMenus() {
        menuIndex = 0;
        currentEntryId = 0;
        tabEntered = false;

        menuTabIcons = ImageLoader.load("gamemenu_top", 1, null);
        arrowImage = ImageLoader.load("tiaotiao", 1, null);
        heroPortraits = new Image[heroTemplateIds.length];

        // One portrait per hero id, loaded as "head01", "head02" and so on, numbered from 1.
        for (int iconIndex = 0; iconIndex < heroPortraits.length; ++iconIndex) {
            heroPortraits[iconIndex] = ImageLoader.load("head0" + (iconIndex + 1), 1, null);
        }

        digitsImage = ImageLoader.load("number01", 1, null);


        skillMenu = new Menu();
        skillMenu.framed = false;
        skillMenu.cyclic = false;
        skillMenu.scrollable = true;

        skillInfoPanel = new Panel();
        equipStage = 0;


        equipSlotMenu = new Menu();
        equipSlotMenu.scrollable = true;
        equipSlotMenu.cyclic = false;

        equipActionMenu = new Menu();
        equipActionMenu.framed = false;
        equipActionMenu.cyclic = false;

        equipCandidateMenu = new Menu();
        equipCandidateMenu.framed = true;
        equipCandidateMenu.cyclic = true;
        equipConfirmMenu = new Menu();
        String[] equipActions = new String[]{"装备", "详细信息", "返回"};
        equipConfirmMenu.setItems(equipActions, equipActions.length, 120, false);

        inventoryMenu = new Menu();
        inventoryMenu.framed = false;
        inventoryMenu.scrollable = true;
        inventoryMenu.cyclic = false;

        activeTab = 0;
        inventoryInfoPanel = new Panel();
        itemUseStage = 0;
        targetMenu = new Menu();

        questMenu = new Menu();
        questMenu.framed = false;
        questMenu.cyclic = false;

        questInfoPanel = new Panel();
        systemMenu = new Menu();
        systemMenu.setItems(systemActions, 4, 120, false);
        systemMenu.cyclic = false;
        systemMenu.lineGap = 6;

        setState((byte) 9);
    }

    void disposeMenus() {

        arrowImage = null;
        menuTabIcons = null;
        heroPortraits = null;
        digitsImage = null;
        skillMenu = null;
        skillInfoPanel = null;
        equipSlotMenu = null;
        equipActionMenu = null;
        equipCandidateMenu = null;
        equipConfirmMenu = null;
        inventoryMenu = null;
        inventoryInfoPanel = null;
        targetMenu = null;
        questMenu = null;
        questInfoPanel = null;
        systemMenu = null;
        // The menu images and widgets are dropped before leaving for state 5. The text renderer is
        // cleared as well.
        this.textRenderer.clear();
        setState((byte) 5);
    }

    void showMessage(String title, int color, String subtitle, String text) {
        detailLine1 = title;
        detailColor = color;
        detailLine2 = subtitle;
        // The text panel gets what remains of the box after three font lines and 15 px of padding.
        // Example: boxHeight 160 and font height 14 leave 160 - 5 - 42 - 5 - 5 = 103.
        detailPanel.setColorsAndHeight(0, 16777215, 201759, boxHeight - 5 - smallFont.getHeight() * 3 - 5 - 5);
        detailPanel.setText(text, boxWidth - 12);
        detailPanel.scrollY = 0;
        setState((byte) 10);
    }

    /**
     * Index 0 lists equipTemplates, any other index lists itemTable. itemIds must be non-empty,
     * since the first entry's description is shown straight away.
     */
    void showItemList(int index, int[] itemIds) {
        if (shopList != null) {
            shopList = null;
        }

        shopList = new Menu();
        shopList.scrollable = true;
        shopKind = index;
        this.itemIds = itemIds;
        String[] names = new String[itemIds.length];
        if (prices != null) {
            prices = null;
        }

        if (priceLabels != null) {
            priceLabels = null;
        }

        if (shopInfoPanel != null) {
            shopInfoPanel = null;
        }

        if (shopActionMenu != null) {
            shopActionMenu = null;
        }

        shopInfoPanel = new Panel();
        prices = new int[itemIds.length];
        priceLabels = new String[itemIds.length];

        int item;
        if (shopKind == 0) {
            for (item = 0; item < itemIds.length; ++item) {
                names[item] = equipTemplates[itemIds[item]].name;
                // prices holds the prices, and priceLabels holds the same prices as text for
                // display.
                prices[item] = equipTemplates[itemIds[item]].price;
                priceLabels[item] = equipTemplates[itemIds[item]].price + "";
            }

            shopInfoPanel.setColors(0, 16777215, 201759);
            shopInfoPanel.setText(equipTemplates[this.itemIds[0]].description, listWidth);
            // Long descriptions are capped to a 40 px high panel.
            if (shopInfoPanel.getTextHeight() >= 40) {
                shopInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
            }
        } else {
            for (item = 0; item < itemIds.length; ++item) {
                names[item] = itemTable[itemIds[item]].name;
                prices[item] = itemTable[itemIds[item]].price;
                priceLabels[item] = itemTable[itemIds[item]].price + "";
            }

            shopInfoPanel.setColors(0, 16777215, 201759);
            shopInfoPanel.setText(itemTable[this.itemIds[0]].description, listWidth);
            if (shopInfoPanel.getTextHeight() >= 40) {
                shopInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
            }
        }

        // The list shows 4 rows at a time and scrolls for more.
        shopList.setItems(names, 4, listWidth, false);
        shopActionMenu = new Menu();
        String[] buyActions = new String[]{"购买", "详细信息", "返回"};
        shopActionMenu.setItems(buyActions, buyActions.length, 128, false);
        setState((byte) 13);
    }
	
	void buildItemList(int category, int[] ids) {
		if (this.shopList != null) {
			this.shopList = null;
		}
		this.shopList = new Menu();
		this.shopList.scrollable = true;
		// Category 0 reads from equipTemplates. Any other value reads from itemTable.
		this.shopKind = category;
		this.itemIds = ids;
		String[] names = new String[ids.length];
		if (this.prices != null) {
			this.prices = null;
		}
		if (this.priceLabels != null) {
			this.priceLabels = null;
		}
		if (this.shopInfoPanel != null) {
			this.shopInfoPanel = null;
		}
		if (this.shopActionMenu != null) {
			this.shopActionMenu = null;
		}
		this.shopInfoPanel = new Panel();
		this.prices = new int[ids.length];
		this.priceLabels = new String[ids.length];
		if (ids.length != 0) {
			// items are sold for 20% of their price
			if (this.shopKind == 0) {
				for (int idx = 0; idx < ids.length; ++idx) {
					names[idx] = GameScreen.equipTemplates[ids[idx]].name;
					// Sell price is 20% of the list price with integer division, so a price of 250
					// gives 50 and any price below 5 gives 0. Multiplying before dividing keeps
					// precision, but prices above 107374182 overflow int.
					this.prices[idx] = GameScreen.equipTemplates[ids[idx]].price * 20 / 100;
					this.priceLabels[idx] = GameScreen.equipTemplates[ids[idx]].price * 20 / 100 + "";
				}
				this.shopInfoPanel.setColors(0, 16777215, 201759);
				// Only the first entry's description is shown at first. The guard above keeps an
				// empty list from indexing itemIds[0].
				this.shopInfoPanel.wrapText(GameScreen.equipTemplates[this.itemIds[0]].description, this.listWidth);
				// Descriptions that wrap taller than 40 px are redrawn with their height capped at
				// 40.
				if (this.shopInfoPanel.getTextHeight() >= 40) {
					this.shopInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
				}
			} else {
				for (int idx = 0; idx < ids.length; ++idx) {
					names[idx] = GameScreen.itemTable[ids[idx]].name;
					this.prices[idx] = GameScreen.itemTable[ids[idx]].price * 20 / 100;
					this.priceLabels[idx] = GameScreen.itemTable[ids[idx]].price * 20 / 100 + "";
				}
				this.shopInfoPanel.setColors(0, 16777215, 201759);
				this.shopInfoPanel.wrapText(GameScreen.itemTable[this.itemIds[0]].description, this.listWidth);
				if (this.shopInfoPanel.getTextHeight() >= 40) {
					this.shopInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
				}
			}
		}
		this.shopList.setItems(names, 4, this.listWidth, false);
		this.shopActionMenu = new Menu();
		String[] actionMenuLabels = { "\u51fa\u552e", "\u8be6\u7ec6\u4fe1\u606f", "\u8fd4\u56de" };
		this.shopActionMenu.setItems(actionMenuLabels, actionMenuLabels.length, 128, false);
		// State 14 is entered only after both menus and the info panel are built.
		setState((byte)14);
	}
	
	void resetGame() {
		this.map = null;
		clearActors();
		this.player.reset();
		disposeMenus();
		// The image cache is emptied before startGame, so nothing from the previous run stays in
		// it.
		ImageLoader.cache.clear();
		startGame();
	}
	
	void setState(byte state) {
		// prevState moves only on a real change. Setting the same state again keeps the older
		// previous state.
		if (screenState != state) {
			prevState = screenState;
		}
		screenState = state;
		if (screenState == 4) {
			if (loadingBackground == null) {
				loadingBackground = ImageLoader.load("loading_1", 1, null);
			}
			if (loadingMarker == null) {
				loadingMarker = ImageLoader.load("loading_2", 1, null);
			}
			if (loadingBar == null) {
				loadingBar = ImageLoader.load("loading_3", 1, null);
			}
			if (this.loadingTip == null) {
				this.loadingTip = new Panel();
			}
			this.loadingTip.setColors(2, 16711635, 9068809);
			this.loadingTip.lines = this.loadingTip.wrapText(GameScreen.tipTexts[ImageLoader.random(0, GameScreen.tipTexts.length)], 260);
		}
		// The loading images are released as soon as any other state follows 4. They are static,
		// so entering 4 again reloads them.
		if (prevState == 4) {
			loadingBackground = null;
			loadingMarker = null;
			loadingBar = null;
		}
		// Whenever prevState is 20, it is overwritten with pausedState, so afterwards it no longer
		// records 20.
		if (prevState == 20) {
			prevState = pausedState;
		}
		// The exit images for states 21 and 22 are loaded only on entry and dropped once that
		// state becomes the previous one.
		if (screenState == 21 && this.exitImage1 == null) {
			this.exitImage1 = ImageLoader.loadImage("/logo/exit1.png");
		}
		if (prevState == 21) {
			this.exitImage1 = null;
		}
		if (screenState == 22 && this.exitImage2 == null) {
			this.exitImage2 = ImageLoader.loadImage("/logo/exit2.png");
		}
		if (prevState == 22) {
			this.exitImage2 = null;
		}
	}
	
	void paintSprites(Graphics g) {
		// Both arrays are sized once, so the sprites vector must not change while this method
		// runs.
		int[] keys = new int[sprites.size()];
		int[] indices = new int[sprites.size()];
		for (int i = 0; i < keys.length; i++) {
			// The depth key is foot y plus the info offset. After the ascending sort, lower
			// sprites are drawn later and so appear on top.
			keys[i] = ((Sprite)sprites.elementAt(i)).posY + ((Sprite)sprites.elementAt(i)).layer;
			// kind 3 is always drawn first, kind 5 always last
			if (((Sprite)sprites.elementAt(i)).kind == 3) {
				// This stays first only while every other sprite's y plus offset is above -1987; a
				// lower key would sort ahead of it.
				keys[i] = -1987;
			}
			if (((Sprite)sprites.elementAt(i)).kind == 5) {
				keys[i] = 1000000;
			}
			indices[i] = i;
		}
		// selection sort of the draw order by depth
		for (int i = 0; i < sprites.size() - 1; i++) {
			int min = keys[i];
			int minIdx = indices[i];
			int swapIdx = i;
			for (int j = i + 1; j < sprites.size(); j++) {
				if (keys[j] < min) {
					min = keys[j];
					minIdx = indices[j];
					swapIdx = j;
				}
			}
			// The minimum is swapped into slot i. Selection sort is not stable, so sprites with
			// equal keys can swap draw order from frame to frame.
			keys[swapIdx] = keys[i];
			keys[i] = min;
			indices[swapIdx] = indices[i];
			indices[i] = minIdx;
		}
		for (int i = 0; i < indices.length; i++) {
			Sprite s = (Sprite)sprites.elementAt(indices[i]);
			if (isVisible(s)) {
				// Kind 2 sprites in mode 0 or 2 draw shadowSprite raised by their bounds height
				// and then the sprite itself. Mode 4 draws only overlaySprite, because the
				// continue skips the sprite's own draw. Other modes draw only the sprite.
				if (s.kind == 2) {
					switch (s.aiState) {
					case 0:
					case 2:
						s.emoteAnim.paint(g, s.posX - GameScreen.cameraX, s.posY - GameScreen.cameraY - s.getBounds().height, false);
						break;
					case 4:
						s.spawnAnim.paint(g, s.posX - GameScreen.cameraX, s.posY - GameScreen.cameraY, false);
						continue;
					}
				}
				s.draw(g, s.posX - GameScreen.cameraX, s.posY - GameScreen.cameraY, false);
			}
			// Invisible sprites are still sorted but are not drawn.
		}
	}
	
	void paintDialog(Graphics g, int x, int y, int w) {
		if (this.speakerName != null) {
			if (!this.portraitOnRight) {
				// The tip box is the text width plus 10 and sits 5 px inside the right edge of the
				// 320 px panel, 4 px overlapping its top. For a text width of 40, the box is 50
				// wide at x + 265.
				ImageLoader.drawFramedPanel(g, GameScreen.tabFrame, 5, 5, 15460741, x + 320 - (GameScreen.smallFont.stringWidth(this.speakerName) + 10) - 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.speakerName) + 10, 30);
				g.setClip(x + 320 - (GameScreen.smallFont.stringWidth(this.speakerName) + 10) - 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.speakerName) + 10, 30);
				ImageLoader.drawText(g, this.speakerName, x + 320 - (GameScreen.smallFont.stringWidth(this.speakerName) + 10) - 5 + 5, y - GameScreen.smallFont.getHeight() - 5 + 4, 16777215, 0);
			} else {
				ImageLoader.drawFramedPanel(g, GameScreen.tabFrame, 5, 5, 15460741, x + 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.speakerName) + 10, 30);
				g.setClip(x + 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.speakerName) + 10, 30);
				ImageLoader.drawText(g, this.speakerName, x + 5 + 5, y - GameScreen.smallFont.getHeight() - 5 + 4, 16777215, 0);
			}
			g.setClip(0, 0, 320, 240);
		}
		// The portrait hugs the left or right edge, following portraitOnRight, and is flipped on the
		// right side.
		if (this.portrait.picture != null) {
			if (!this.portraitOnRight) {
				this.portrait.posX = x + this.portrait.getSize().width / 2;
				this.portrait.posY = y;
				this.portrait.paint(g, false);
				this.portrait.update();
			} else {
				this.portrait.posX = x + 320 - this.portrait.getSize().width / 2;
				this.portrait.posY = y;
				this.portrait.paint(g, true);
				this.portrait.update();
			}
		}
		ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 16509317, x, y, 320, w);
		final int pad = 15;
		int tx = x + pad;
		int ty = y + 5;
		g.setClip(tx, ty, 320, w);
		g.setColor(-1);
		this.dialog.drawRange(g, tx, ty, this.dialogTopLine, 2);
		// Two lines are shown from dialogTopLine. When the reveal reaches the end of that page, or
		// runs past the last line, it is held at dialogTopLine + 2 and its tick is reset.
		if (this.dialog.visibleLines == this.dialogTopLine + 2 || this.dialog.visibleLines > this.dialog.lines.length - 1) {
			this.dialog.charIndex = 0;
			this.dialog.visibleLines = this.dialogTopLine + 2;
		}
		this.keyPressHint.posX = x + 320 - 12;
		this.keyPressHint.posY = y + w + 3;
		this.keyPressHint.paint(g, false);
		this.keyPressHint.update();
	}
	
	void paintTextPage(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		if (this.textPageImage != null) {
			// The image is centred horizontally; a width of 200 puts it at x = 60.
			ImageLoader.drawImage(g, this.textPageImage, (320 - this.textPageImage.getWidth()) / 2, 10, 0);
		}
		this.textPagePanel.draw(g, this.textPageX, this.textPageY);
		g.setClip(0, 0, 320, 240);
		g.setColor(16777215);
		g.drawString("\u8df3\u8fc7", 320 - GameScreen.smallFont.stringWidth("\u8df3\u8fc7"), 240 - GameScreen.smallFont.getHeight(), 0);
	}
	
	void paintMessage(Graphics g) {
		// The box adds a 10 px margin on every side of the messageWidth by messageHeight text area.
		ImageLoader.drawFramedPanel(g, GameScreen.tabFrame, 5, 5, 16509317, this.messageX - 10, this.messageY - 10, this.messageWidth + 20, this.messageHeight + 20);
		this.messagePanel.draw(g, this.messageX, this.messageY);
		// The key hint shows only while messageDuration is 0.
		if (this.messageDuration == 0) {
			this.keyPressHint.posX = 162;
			this.keyPressHint.posY = this.messageY + this.messageHeight + 15;
			this.keyPressHint.paint(g, false);
			this.keyPressHint.update();
		}
	}
	
	void paintTitleScreen(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		g.drawImage(this.coverImage, 160 - this.coverImage.getWidth() / 2, 0, 0);
		// animFrame % 5 moves the two copies 0 to 4 px outward in step. The second copy uses
		// transform 2.
		ImageLoader.drawImage(g, this.chibangImage, 85 - this.animFrame % 5, 223, 0);
		ImageLoader.drawImage(g, this.chibangImage, 220 + this.animFrame % 5, 223, 2);
		// Each titleIndex selects the next 19 px tall row of titleMenuImage.
		ImageLoader.drawRegion(g, this.titleMenuImage, 0, this.titleIndex * 19, 97, 19, 0, 111, 220);
		++this.animFrame;
		// animFrame counts from 0 to 50, so 51 frames pass before it wraps.
		if (this.animFrame > 50) {
			this.animFrame = 0;
		}
	}
	
	void paintDetailPanel(Graphics g) {
		g.setClip(this.detailX, this.detailY, this.boxWidth, this.boxHeight);
		g.setColor(5915970);
		ImageLoader.drawBox(g, this.detailX, this.detailY, this.boxWidth, this.boxHeight, 5915970, 16777215, true);
		g.setColor(16777215);
		g.drawString("\u8be6\u7ec6\u4fe1\u606f", this.detailX + (this.boxWidth - GameScreen.smallFont.stringWidth("\u8be6\u7ec6\u4fe1\u606f")) / 2, this.detailY + 5, 0);
		g.setColor(this.detailColor);
		g.drawString(this.detailLine1, this.detailX + 5, this.detailY + 5 + GameScreen.smallFont.getHeight(), 0);
		g.setColor(16777215);
		g.drawString(this.detailLine2, this.detailX + 5, this.detailY + 5 + GameScreen.smallFont.getHeight() * 2, 0);
		g.setColor(16759576);
		// The up arrow has its apex at the top and the down arrow its apex at the bottom, both 12
		// px from the right edge.
		g.fillTriangle(this.detailX + this.boxWidth - 12 + 4, this.detailY + 5 + 2, this.detailX + this.boxWidth - 12 - 1, this.detailY + 5 + 10, this.detailX + this.boxWidth - 12 + 9, this.detailY + 5 + 10);
		g.fillTriangle(this.detailX + this.boxWidth - 12 - 1, this.detailY + this.boxHeight - 5 - 10, this.detailX + this.boxWidth - 12 + 9, this.detailY + this.boxHeight - 5 - 10, this.detailX + this.boxWidth - 12 + 4, this.detailY + this.boxHeight - 5 - 4);
		// The wrapped panel starts below the title and the two detail lines, plus 5 px.
		this.detailPanel.draw(g, this.detailX + 5, this.detailY + 5 + GameScreen.smallFont.getHeight() * 3 + 5);
		this.keyPressHint.posX = this.detailX + this.boxWidth / 2;
		this.keyPressHint.posY = this.detailY + this.boxHeight + 3 - 5;
		this.keyPressHint.paint(g, false);
		this.keyPressHint.update();
	}
	
	void paintGameMenu(Graphics g) {
		paintMenuBar(g);
		// Values outside 0 to 5 draw only the menu bar.
		switch (this.menuIndex) {
		case 0: {
			paintCharacterStats(g);
			break;
		}
		case 1: {
			paintEquipPanel(g);
			break;
		}
		case 2: {
			paintSkillPanel(g);
			break;
		}
		case 3: {
			paintItemPanel(g);
			break;
		}
		case 4: {
			paintQuestPanel(g);
			break;
		}
		case 5: {
			paintSystemPanel(g);
			break;
		}
		}
	}
	
	void paintMenuBar(Graphics g) {
		ImageLoader.drawFramedPanel(g, GameScreen.menuFrame, 30, 30, 16687104, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		ImageLoader.drawFramedPanel(g, GameScreen.menuBarFrame, 10, 10, 16687104, this.panelX + 24, this.panelY + 10, 130, 25);
		// Icons are 19 px apart and each takes the 15x16 region at column 15*i of menuTabIcons. In
		// battle the selected icon is lifted 2 px.
		for (int i = 0; i < this.menuLabels.length; ++i) {
			// The clip is reset on every pass because the icon draws below narrow it.
			g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
			if (this.tabEntered && this.menuIndex == i) {
				ImageLoader.drawBox(g, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1 - 2, 17, 18, 16509317, 13205510, false);
				ImageLoader.drawRegion(g, GameScreen.menuTabIcons, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15 - 2);
			} else {
				if (!this.tabEntered && this.menuIndex == i) {
					ImageLoader.drawBox(g, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1, 17, 18, 16509317, 13205510, false);
				}
				ImageLoader.drawRegion(g, GameScreen.menuTabIcons, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15);
			}
		}
		this.textRenderer.setColors(-273774, -10142461);
		this.textRenderer.setShadowText(this.menuLabels[this.menuIndex]);
		this.textRenderer.drawShadowText(g, this.menuLabels[this.menuIndex], this.panelX + 31 + this.menuIndex * 19, this.panelY + 33 + (this.tabEntered ? -2 : 0));
		// The back label goes to the left or the right corner, following InputHandler.backKeyLeft.
		if (InputHandler.backKeyLeft) {
			this.textRenderer.setColors(-1058740, -16777216);
			this.textRenderer.setShadowText("\u8fd4\u56de");
			this.textRenderer.drawShadowText(g, "\u8fd4\u56de", 5, 240 - TextRenderer.height - 2);
		} else {
			this.textRenderer.setColors(-1058740, -16777216);
			this.textRenderer.setShadowText("\u8fd4\u56de");
			this.textRenderer.drawShadowText(g, "\u8fd4\u56de", 320 - this.textRenderer.textWidth("\u8fd4\u56de") - 5, 240 - TextRenderer.height - 2);
		}
	}
	
	public void paintCharacterStats(Graphics g) {
		ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 16509317, this.panelX + 12, this.panelY + 64, 152, 127);
		// entryIndex must be below partyMembers.size().
		this.currentEntryId = ((DataEntry)GameScreen.partyMembers.elementAt(this.entryIndex)).id;
		int heroIdx = this.findHeroIndex(this.currentEntryId);
		int offsetX = 0;
		for (int i = 0; i < GameScreen.partyMembers.size(); ++i) {
			g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
			// Tabs run left to right, each the name width plus 10, with 7 px gaps. Names 40 and 30
			// wide put the tabs at +23 and +80.
			final int tabWidth = this.textRenderer.textWidth(this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).id].name) + 10;
			ImageLoader.drawFramedPanel(g, GameScreen.tabFrame, 5, 5, 16509317, this.panelX + 23 + offsetX, this.panelY + 47, tabWidth, 18);
			this.textRenderer.setColor(-10142461);
			this.textRenderer.setText(this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).id].name);
			this.textRenderer.drawText(g, this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).id].name, this.panelX + 23 + offsetX + 5, this.panelY + 47 + 4);
			if (this.currentEntryId == ((DataEntry)GameScreen.partyMembers.elementAt(i)).id) {
				g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
				ImageLoader.drawBox(g, this.panelX + 23 + offsetX + 1, this.panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
				this.textRenderer.setColors(-267899, -3836667);
				this.textRenderer.setShadowText(this.heroes[heroIdx].name);
				this.textRenderer.drawShadowText(g, this.heroes[heroIdx].name, this.panelX + 23 + offsetX + 5, this.panelY + 47 + 4);
			}
			offsetX += tabWidth + 7;
		}
		ImageLoader.drawImage(g, this.heroPortraits[this.findHeroTemplateIndex(this.currentEntryId)], this.panelX + 16, this.panelY + 70, 0);
		g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
		g.setColor(16498275);
		g.fillRect(this.panelX + 87, this.panelY + 69, 73, 13);
		g.fillRect(this.panelX + 87, this.panelY + 69 + 17, 73, 13);
		g.fillRect(this.panelX + 87, this.panelY + 69 + 34, 73, 13);
		g.fillRect(this.panelX + 16, this.panelY + 69 + 68, 144, 13);
		g.fillRect(this.panelX + 16, this.panelY + 69 + 85, 144, 13);
		g.fillRect(this.panelX + 16, this.panelY + 69 + 102, 144, 13);
		// The level and gold row at +51 uses a different fill colour from the other stat rows.
		g.setColor(16421152);
		g.fillRect(this.panelX + 16, this.panelY + 69 + 51, 144, 13);
		ImageLoader.drawImage(g, GameScreen.arrowImage, this.panelX + 120, this.panelY + 71, 0);
		ImageLoader.drawImage(g, GameScreen.arrowImage, this.panelX + 120, this.panelY + 71 + 17, 0);
		ImageLoader.drawImage(g, GameScreen.arrowImage, this.panelX + 120, this.panelY + 71 + 34, 0);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u751f\u547d");
		this.textRenderer.drawText(g, "\u751f\u547d", this.panelX + 90, this.panelY + 71);
		ImageLoader.drawCounterPair(g, this.digitsImage, 5, this.heroes[heroIdx].hp, this.heroes[heroIdx].maxHp, this.panelX + 136, this.panelY + 74);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u9b54\u6cd5");
		this.textRenderer.drawText(g, "\u9b54\u6cd5", this.panelX + 90, this.panelY + 71 + 13 + 4);
		ImageLoader.drawCounterPair(g, this.digitsImage, 5, this.heroes[heroIdx].mp, this.heroes[heroIdx].maxMp, this.panelX + 136, this.panelY + 74 + 13 + 4);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u7ecf\u9a8c");
		this.textRenderer.drawText(g, "\u7ecf\u9a8c", this.panelX + 90, this.panelY + 71 + 34);
		ImageLoader.drawCounterPair(g, this.digitsImage, 5, this.heroes[heroIdx].expGained, this.heroes[heroIdx].expToNext, this.panelX + 136, this.panelY + 74 + 34);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u7b49\u7ea7");
		this.textRenderer.drawText(g, "\u7b49\u7ea7", this.panelX + 20, this.panelY + 71 + 51);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].level, this.panelX + 50, this.panelY + 74 + 51);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u91d1\u94b1");
		this.textRenderer.drawText(g, "\u91d1\u94b1", this.panelX + 90, this.panelY + 71 + 51);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, GameScreen.inventory.gold, this.panelX + 130, this.panelY + 74 + 51);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u653b\u51fb");
		this.textRenderer.drawText(g, "\u653b\u51fb", this.panelX + 20, this.panelY + 71 + 68);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].attack, this.panelX + 55, this.panelY + 74 + 68);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u9632\u5fa1");
		this.textRenderer.drawText(g, "\u9632\u5fa1", this.panelX + 90, this.panelY + 71 + 68);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].defense, this.panelX + 130, this.panelY + 74 + 68);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u9b54\u653b");
		this.textRenderer.drawText(g, "\u9b54\u653b", this.panelX + 20, this.panelY + 71 + 85);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].magicAttack, this.panelX + 55, this.panelY + 74 + 85);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u9b54\u9632");
		this.textRenderer.drawText(g, "\u9b54\u9632", this.panelX + 90, this.panelY + 71 + 85);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].magicDefense, this.panelX + 130, this.panelY + 74 + 85);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u66b4\u51fb");
		this.textRenderer.drawText(g, "\u66b4\u51fb", this.panelX + 20, this.panelY + 71 + 102);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].critical, this.panelX + 55, this.panelY + 74 + 102);
		this.textRenderer.setColor(-10142461);
		this.textRenderer.setText("\u901f\u5ea6");
		this.textRenderer.drawText(g, "\u901f\u5ea6", this.panelX + 90, this.panelY + 71 + 102);
		ImageLoader.drawCounter(g, this.digitsImage, 5, 1, this.heroes[heroIdx].speed, this.panelX + 130, this.panelY + 74 + 102);
	}

  public void paintEquipPanel(Graphics g) {
    ImageLoader.drawFramedPanel(g, panelFrame, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
    // entryIndex is a position in partyMembers. Its entry's index is the hero id, which is mapped
    // to a heroes slot and a portrait slot separately.
    currentEntryId = ((DataEntry) partyMembers.elementAt(entryIndex)).id;
    int heroSlot = findHeroIndex(currentEntryId);
    int offsetX = 0;

    for (int idx = 0; idx < partyMembers.size(); idx++) {
      g.setClip(panelX, panelY, panelWidth, panelHeight);
      int itemWidth = textRenderer.textWidth(heroes[((DataEntry) partyMembers.elementAt(idx)).id].name) + 10;
      ImageLoader.drawFramedPanel(g, tabFrame, 5, 5, 16509317, panelX + 23 + offsetX, panelY + 47, itemWidth, 18);
      textRenderer.setColor(-10142461);
      textRenderer.setText(heroes[((DataEntry) partyMembers.elementAt(idx)).id].name);
      textRenderer.drawText(g, heroes[((DataEntry) partyMembers.elementAt(idx)).id].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);

      // The selected hero's tab gets a frame and its name is drawn again in shadow colours over
      // the plain text.
      if (currentEntryId == ((DataEntry) partyMembers.elementAt(idx)).id) {
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        ImageLoader.drawBox(g, panelX + 23 + offsetX + 1, panelY + 47 + 4, itemWidth - 2, 18, 16509317, -1, false);
        textRenderer.setColors(-267899, -3836667);
        textRenderer.setShadowText(heroes[heroSlot].name);
        textRenderer.drawShadowText(g, heroes[heroSlot].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);
      }

      // Tabs are laid out left to right, each as wide as its text plus 10 px, with a 7 px gap.
      offsetX += itemWidth + 7;
    }

    ImageLoader.drawImage(g, heroPortraits[findHeroTemplateIndex(currentEntryId)], panelX + 16, panelY + 70, 0);
    g.setClip(panelX, panelY, panelWidth, panelHeight);
    g.setColor(16498275);
    g.fillRect(panelX + 87, panelY + 69, 73, 13);
    g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
    g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
    ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 17, 0);
    ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 34, 0);
    textRenderer.setColor(-10142461);
    textRenderer.setText("等级");
    textRenderer.drawText(g, "等级", panelX + 90, panelY + 71);
    ImageLoader.drawCounter(g, digitsImage, 5, 1, heroes[heroSlot].level, panelX + 135, panelY + 74);
    textRenderer.setColor(-10142461);
    textRenderer.setText("生命");
    textRenderer.drawText(g, "生命", panelX + 90, panelY + 71 + 13 + 4);
    ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, panelX + 136, panelY + 74 + 13 + 4);
    textRenderer.setColor(-10142461);
    textRenderer.setText("魔法");
    textRenderer.drawText(g, "魔法", panelX + 90, panelY + 71 + 34);
    ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, panelX + 136, panelY + 74 + 34);
    equipSlotMenu.setItemHeight(16);
    equipSlotMenu.setPosition(panelX + 17, panelY + 117);
    equipSlotMenu.drawList(g, equipSlotMenu.x, equipSlotMenu.y, 20, getEquipNames(currentEntryId));

    // equipStage 1 shows the action menu. 2 shows the confirm menu. 3 shows the confirm menu with
    // the second confirm menu drawn over it.
    if (equipStage == 1) {
      // Popups are centred on the 320x240 screen. The clip is 2 px larger than the box so its
      // border is not cut off.
      g.setClip((320 - equipActionMenu.width) / 2 - 5, (240 - equipActionMenu.height) / 2 - 5, equipActionMenu.width + 12, equipActionMenu.height + 12);
      ImageLoader.drawBox(g, (320 - equipActionMenu.width) / 2 - 5, (240 - equipActionMenu.height) / 2 - 5, equipActionMenu.width + 10, equipActionMenu.height + 10, 16506512, 1057327, false);
      equipActionMenu.draw(g, (320 - equipActionMenu.width) / 2, (240 - equipActionMenu.height) / 2);
    } else if (equipStage == 2 || equipStage == 3) {
      g.setClip((320 - equipCandidateMenu.width) / 2 - 5, (240 - equipCandidateMenu.height) / 2 - 5, equipCandidateMenu.width + 12, equipCandidateMenu.height + 12);
      ImageLoader.drawBox(g, (320 - equipCandidateMenu.width) / 2 - 5, (240 - equipCandidateMenu.height) / 2 - 5, equipCandidateMenu.width + 10, equipCandidateMenu.height + 10, 16506512, 1057327, false);
      equipCandidateMenu.draw(g, (320 - equipCandidateMenu.width) / 2, (240 - equipCandidateMenu.height) / 2);

      if (equipStage == 3) {
        g.setClip((320 - equipConfirmMenu.width) / 2 - 5, (240 - equipConfirmMenu.height) / 2 - 5, equipConfirmMenu.width + 12, equipConfirmMenu.height + 12);
        ImageLoader.drawBox(g, (320 - equipConfirmMenu.width) / 2 - 5, (240 - equipConfirmMenu.height) / 2 - 5, equipConfirmMenu.width + 10, equipConfirmMenu.height + 10, 16506512, 1057327, false);
        equipConfirmMenu.draw(g, (320 - equipConfirmMenu.width) / 2, (240 - equipConfirmMenu.height) / 2);
      }
    }
  }

  public void paintItemPanel(Graphics g) {
    ImageLoader.drawFramedPanel(g, panelFrame, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
    // Tab positions must match activeTab: 0 reads inventory.equips, 1 inventory.items and 2
    // inventory.questItems with itemTable.
    String[] tabNames = new String[]{"装备", "道具", "任务物品"};
    int offsetX = 0;

    for (int idx = 0; idx < tabNames.length; idx++) {
      g.setClip(panelX, panelY, panelWidth, panelHeight);
      int itemWidth = textRenderer.textWidth(tabNames[idx]) + 8;
      ImageLoader.drawFramedPanel(g, tabFrame, 5, 5, 16509317, panelX + 23 + offsetX, panelY + 47, itemWidth, 18);
      textRenderer.setColor(-10142461);
      textRenderer.setText(tabNames[idx]);
      textRenderer.drawText(g, tabNames[idx], panelX + 23 + offsetX + 4, panelY + 47 + 4);

      if (activeTab == idx) {
        g.setClip(panelX, panelY, panelWidth, panelHeight);
        ImageLoader.drawBox(g, panelX + 23 + offsetX + 1, panelY + 47 + 4, itemWidth - 2, 18, 16509317, -1, false);
        textRenderer.setColors(-267899, -3836667);
        textRenderer.setShadowText(tabNames[activeTab]);
        textRenderer.drawShadowText(g, tabNames[activeTab], panelX + 23 + offsetX + 4, panelY + 47 + 4);
      }

      offsetX += itemWidth + 6;
    }

    g.setClip(panelX, panelY, panelWidth, panelHeight);
    g.setColor(16421152);
    g.fillRect(panelX + 16, panelY + 70, 144, 14);
    textRenderer.setColor(-10142461);
    textRenderer.setText("名称");
    textRenderer.drawText(g, "名称", panelX + 30, panelY + 72);
    textRenderer.setColor(-10142461);
    textRenderer.setText("数量");
    textRenderer.drawText(g, "数量", panelX + 110, panelY + 72);
    inventoryMenu.setItemHeight(16);
    inventoryMenu.drawList(g, panelX + 18, panelY + 85, 30, itemCountLabels);
    // The clip is widened to the full screen before drawing the description box, since the earlier
    // clip was limited to the panel area.
    g.setClip(0, 0, 320, 240);
    ImageLoader.drawBox(g, panelX + 16, panelY + 135, 144, 50, 16421152, 10444039, true);

    if (activeTab == 0) {
      if (inventoryMenu.itemCount != 0) {
        // The description is laid out again only when the selected entry's text id differs from
        // the one shown. This avoids rewrapping on every paint.
        if (inventoryInfoPanel.text != equipTemplates[((DataEntry) inventory.equips.elementAt(inventoryMenu.selectedIndex)).id].description) {
          inventoryInfoPanel.setColors(0, 6438915, 201759);
          inventoryInfoPanel.setText(equipTemplates[((DataEntry) inventory.equips.elementAt(inventoryMenu.selectedIndex)).id].description, 135);

          // Text taller than 47 px is limited to 47 so it fits inside the 50 px box drawn at
          // panelY + 135.
          if (inventoryInfoPanel.getTextHeight() >= 47) {
            inventoryInfoPanel.setColorsAndHeight(0, 6438915, 201759, 47);
          }
        }

        inventoryInfoPanel.draw(g, panelX + 20, panelY + 137);
      }
    } else if (activeTab == 1 && itemUseStage == 0) {
      if (inventoryMenu.itemCount != 0) {
        if (inventoryInfoPanel.text != itemTable[((DataEntry) inventory.items.elementAt(inventoryMenu.selectedIndex)).id].description) {
          inventoryInfoPanel.setColors(0, 6438915, 201759);
          inventoryInfoPanel.setText(itemTable[((DataEntry) inventory.items.elementAt(inventoryMenu.selectedIndex)).id].description, 135);

          if (inventoryInfoPanel.getTextHeight() >= 47) {
            inventoryInfoPanel.setColorsAndHeight(0, 6438915, 201759, 47);
          }
        }

        inventoryInfoPanel.draw(g, panelX + 20, panelY + 137);
      }
    } else if (activeTab == 2 && inventoryMenu.itemCount != 0) {
      if (inventoryInfoPanel.text != itemTable[((DataEntry) inventory.questItems.elementAt(inventoryMenu.selectedIndex)).id].description) {
        inventoryInfoPanel.setColors(0, 6438915, 201759);
        inventoryInfoPanel.setText(itemTable[((DataEntry) inventory.questItems.elementAt(inventoryMenu.selectedIndex)).id].description, 135);

        if (inventoryInfoPanel.getTextHeight() >= 47) {
          inventoryInfoPanel.setColorsAndHeight(0, 6438915, 201759, 47);
        }
      }

      inventoryInfoPanel.draw(g, panelX + 20, panelY + 137);
    }

    // itemUseStage 1 is target picking. It shows the character list with a live HP/MP preview of the
    // hero under the cursor.
    if (itemUseStage == 1) {
      g.setClip((320 - targetMenu.width) / 2 - 5 - 1, 104, targetMenu.width + 10 + 2, targetMenu.height + 10 + 2 + 50);
      ImageLoader.drawBox(g, (320 - targetMenu.width) / 2 - 5, 105, targetMenu.width + 10, targetMenu.height + 10 + 50, 16506512, 1057327, false);
      targetMenu.draw(g, (320 - targetMenu.width) / 2, 110);
      // A full-screen clip is used here because the HP/MP rows are drawn below the menu box.
      g.setClip(0, 0, 320, 240);
      // The cursor position in targetMenu is also a position in partyMembers, so both lists
      // must have the same order.
      int heroSlot = findHeroIndex(((DataEntry) partyMembers.elementAt(targetMenu.selectedIndex)).id);
      ImageLoader.drawBox(g, (320 - targetMenu.width) / 2 + 15 + 40, 90 + targetMenu.height + 10 + 15 + 3 + 5, 85, 10, 8276794, 665915, true);
      // Bar width is the HP percentage scaled to 83 px. The percentage is truncated first: hp 37
      // of maxHp 120 gives 30, then 30*83/100 = 24 px. maxHp must be nonzero or this divides by
      // zero.
      drawStatBar(g, (320 - targetMenu.width) / 2 + 15 + 40 + 1, 90 + targetMenu.height + 10 + 15 + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
      ImageLoader.drawBox(g, (320 - targetMenu.width) / 2 + 15 + 40, 90 + targetMenu.height + 10 + 15 + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
      drawStatBar(g, (320 - targetMenu.width) / 2 + 15 + 40 + 1, 90 + targetMenu.height + 10 + 15 + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
      ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, (320 - targetMenu.width) / 2 + 15 + 80, 90 + targetMenu.height + 10 + 15);
      ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, (320 - targetMenu.width) / 2 + 15 + 80, 90 + targetMenu.height + 10 + 15 + 20);
      textRenderer.setColors(-7545312, -16111301);
      textRenderer.setShadowText("生命：");
      textRenderer.drawShadowText(g, "生命：", (320 - targetMenu.width) / 2 + 15, 90 + targetMenu.height + 10 + 15 + 3);
      textRenderer.setColors(-16253697, -16111301);
      textRenderer.setShadowText("魔法：");
      textRenderer.drawShadowText(g, "魔法：", (320 - targetMenu.width) / 2 + 15, 90 + targetMenu.height + 10 + 15 + 3 + 20);
    } else if (itemUseStage == 2) {
      // The counter drops once per paint, so the animation length is counted in paints, not time.
      // Painting this panel more often than once per frame speeds it up.
      animStep--;

      // targetMode 0 heals only the hero picked in targetMenu, using gains slot 0. Any other
      // value applies gains to every party member.
      if (targetMode == 0) {
        int heroSlot = findHeroIndex(((DataEntry) partyMembers.elementAt(targetMenu.selectedIndex)).id);
        int baseY = 90;
        g.setClip(0, 0, 320, 240);
        ImageLoader.drawBox(g, 0, baseY - 10, 320, 60, 16506512, 1057327, false);
        ImageLoader.drawBox(g, 135, baseY + 3 + 5, 85, 10, 8276794, 665915, true);
        drawStatBar(g, 136, baseY + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
        ImageLoader.drawBox(g, 135, baseY + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
        drawStatBar(g, 136, baseY + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
        ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, 170, baseY);
        ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, 170, baseY + 20);
        textRenderer.setColors(-7545312, -16111301);
        textRenderer.setShadowText("生命：");
        textRenderer.drawShadowText(g, "生命：", 95, baseY + 3);
        textRenderer.setColors(-16253697, -16111301);
        textRenderer.setShadowText("魔法：");
        textRenderer.drawShadowText(g, "魔法：", 95, baseY + 3 + 20);
        ImageLoader.drawImage(g, heroPortraits[findHeroTemplateIndex(((DataEntry) partyMembers.elementAt(targetMenu.selectedIndex)).id)], 15, baseY, 0);

        // Spread the restored HP/MP over animSteps frames; the last step adds the remainder
        if (animStep > 0) {
          heroes[heroSlot].hp += hpGains[0] / animSteps;
          heroes[heroSlot].mp += mpGains[0] / animSteps;
        } else if (animStep == 0) {
          // Worked example: a gain of 50 over 4 steps adds 50/4 = 12 on each of the three positive
          // steps and 50 - 12*3 = 14 here, so the total is exactly 50. This holds only if the
          // positive branch ran animSteps - 1 times.
          heroes[heroSlot].hp += hpGains[0] - hpGains[0] / animSteps * (animSteps - 1);
          heroes[heroSlot].mp += mpGains[0] - mpGains[0] / animSteps * (animSteps - 1);
        } else if (animStep == -animSteps) {
          // The recovery animation finished: rebuild the list of the current tab
          String[] equipNames;
          String[] itemNames;
          String[] questItemNames;

          if (activeTab == 0) {
            equipNames = new String[inventory.equips.size()];
            // itemCountLabels is rebuilt in step with the names, so each count string sits at the same
            // index as its item name for drawList.
            itemCountLabels = null;
            itemCountLabels = new String[inventory.equips.size()];

            for (int n = 0; n < equipNames.length; n++) {
              equipNames[n] = equipTemplates[((DataEntry) inventory.equips.elementAt(n)).id].name;
              // Appending to a StringBuffer turns the count into text for the quantity column.
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.equips.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(equipNames, 3, 135, false);
          } else if (activeTab == 1) {
            itemNames = new String[inventory.items.size()];
            itemCountLabels = null;
            itemCountLabels = new String[inventory.items.size()];

            for (int n = 0; n < itemNames.length; n++) {
              itemNames[n] = itemTable[((DataEntry) inventory.items.elementAt(n)).id].name;
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.items.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(itemNames, 3, 135, false);
          } else if (activeTab == 2) {
            questItemNames = new String[inventory.questItems.size()];
            itemCountLabels = null;
            itemCountLabels = new String[inventory.questItems.size()];

            for (int n = 0; n < questItemNames.length; n++) {
              questItemNames[n] = itemTable[((DataEntry) inventory.questItems.elementAt(n)).id].name;
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.questItems.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(questItemNames, 3, 135, false);
          }

          // Returning to 0 ends the use flow. The list was rebuilt first so names and counts show
          // the inventory after the gains were applied.
          itemUseStage = 0;
        }
      } else {
        // Party rows are 45 px tall and centred vertically as a block.
        int startY = (240 - 45 * partyMembers.size()) / 2;
        g.setClip(-1, startY - 10 - 1, 322, 45 * partyMembers.size() + 2 + 30);
        ImageLoader.drawBox(g, 0, startY - 10, 320, 45 * partyMembers.size() + 10, 16506512, 1057327, false);

        for (int n = 0; n < partyMembers.size(); n++) {
          // Each row is clipped to its own 47 px band so one hero's drawing cannot spill into the
          // next row.
          g.setClip(-1, startY + 45 * n - 10 - 1, 322, 47);
          int heroSlot = findHeroIndex(((DataEntry) partyMembers.elementAt(n)).id);
          ImageLoader.drawBox(g, 135, startY + 45 * n + 3 + 5, 85, 10, 8276794, 665915, true);
          drawStatBar(g, 136, startY + 45 * n + 3 + 5 + 1, heroes[heroSlot].hp * 100 / heroes[heroSlot].maxHp * 83 / 100, 8, 15095853, 16757042, 15942436);
          ImageLoader.drawBox(g, 135, startY + 45 * n + 3 + 5 + 20, 85, 10, 8276794, 665915, true);
          drawStatBar(g, 136, startY + 45 * n + 3 + 5 + 1 + 20, heroes[heroSlot].mp * 100 / heroes[heroSlot].maxMp * 83 / 100, 8, 2944947, 12713979, 54940);
          ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].hp, heroes[heroSlot].maxHp, 170, startY + 45 * n);
          ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroSlot].mp, heroes[heroSlot].maxMp, 170, startY + 45 * n + 20);
          textRenderer.setColors(-7545312, -16111301);
          textRenderer.setShadowText("生命：");
          textRenderer.drawShadowText(g, "生命：", 95, startY + 45 * n + 3);
          textRenderer.setColors(-16253697, -16111301);
          textRenderer.setShadowText("魔法：");
          textRenderer.drawShadowText(g, "魔法：", 95, startY + 45 * n + 3 + 20);
          ImageLoader.drawImage(g, heroPortraits[findHeroTemplateIndex(((DataEntry) partyMembers.elementAt(n)).id)], 15, startY + 45 * n - 5, 0);
        }

        // In party mode, hpGains and mpGains are indexed by party position n, not by hero slot.
        // Their order must match partyMembers.
        if (animStep > 0) {
          for (int n = 0; n < partyMembers.size(); n++) {
            int heroSlot = findHeroIndex(((DataEntry) partyMembers.elementAt(n)).id);
            heroes[heroSlot].hp += hpGains[n] / animSteps;
            heroes[heroSlot].mp += mpGains[n] / animSteps;
          }
        } else if (animStep == 0) {
          for (int n = 0; n < partyMembers.size(); n++) {
            int heroSlot = findHeroIndex(((DataEntry) partyMembers.elementAt(n)).id);
            heroes[heroSlot].hp += hpGains[n] - hpGains[n] / animSteps * (animSteps - 1);
            heroes[heroSlot].mp += mpGains[n] - mpGains[n] / animSteps * (animSteps - 1);
          }
        } else if (animStep == -animSteps) {
          String[] equipNames;
          String[] itemNames;
          String[] questItemNames;

          if (activeTab == 0) {
            equipNames = new String[inventory.equips.size()];
            itemCountLabels = null;
            itemCountLabels = new String[inventory.equips.size()];

            for (int n = 0; n < equipNames.length; n++) {
              equipNames[n] = equipTemplates[((DataEntry) inventory.equips.elementAt(n)).id].name;
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.equips.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(equipNames, 3, 135, false);
          } else if (activeTab == 1) {
            itemNames = new String[inventory.items.size()];
            itemCountLabels = null;
            itemCountLabels = new String[inventory.items.size()];

            for (int n = 0; n < itemNames.length; n++) {
              itemNames[n] = itemTable[((DataEntry) inventory.items.elementAt(n)).id].name;
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.items.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(itemNames, 3, 135, false);
          } else if (activeTab == 2) {
            questItemNames = new String[inventory.questItems.size()];
            itemCountLabels = null;
            itemCountLabels = new String[inventory.questItems.size()];

            for (int n = 0; n < questItemNames.length; n++) {
              questItemNames[n] = itemTable[((DataEntry) inventory.questItems.elementAt(n)).id].name;
              itemCountLabels[n] = new StringBuffer().append(((DataEntry) inventory.questItems.elementAt(n)).value).toString();
            }

            inventoryMenu.setItems(questItemNames, 3, 135, false);
          }

          itemUseStage = 0;
        }
      }
    }
  }

    public void paintSkillPanel(Graphics g){
	int offsetX = 0;
	ImageLoader.drawFramedPanel(g, panelFrame, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
	//得到在角色列表中选定角色的id
	currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
	//找到目前所选角色在队伍中的索引
	int heroIndex = findHeroIndex(currentEntryId);
	// Name tabs are laid out left to right. Each is the text width plus 10 wide with a 7-pixel
	// gap, so a name 24 wide gives a 34-wide tab and moves the next one 41 to the right.
	for (int i = 0 ; i < partyMembers.size() ; i++) {
	    // The clip is reset before each tab because drawPanel and drawText may leave a narrower
	    // clip.
	    g.setClip(panelX, panelY, panelWidth, panelHeight);
	    int tabWidth = textRenderer.textWidth(heroes[((DataEntry)partyMembers.elementAt(i)).id].name) + 10;
	    ImageLoader.drawFramedPanel(g, tabFrame, 5, 5, 16509317, panelX + 23 + offsetX, panelY + 47, tabWidth, 18);
	    textRenderer.setColor(-10142461);
	    textRenderer.setText(heroes[((DataEntry)partyMembers.elementAt(i)).id].name);
	    textRenderer.drawText(g, heroes[((DataEntry)partyMembers.elementAt(i)).id].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);
	    if (currentEntryId ==((DataEntry)partyMembers.elementAt(i)).id){
		g.setClip(panelX, panelY, panelWidth, panelHeight);
		ImageLoader.drawBox(g, panelX + 23 + offsetX + 1, panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
		textRenderer.setColors(-267899, -3836667);
		textRenderer.setShadowText(heroes[heroIndex].name);
		textRenderer.drawShadowText(g, heroes[heroIndex].name, panelX + 23 + offsetX + 5, panelY + 47 + 4);
	    }
	    offsetX += tabWidth + 7;
	}
	ImageLoader.drawImage(g, heroPortraits[findHeroTemplateIndex(currentEntryId)], panelX + 16, panelY + 70, 0);
	
	g.setClip(panelX, panelY, panelWidth, panelHeight);
	g.setColor(16498275);
	// Three stat rows 17 pixels apart for level, hp and mp. The arrows mark only the hp and mp
	// rows.
	g.fillRect(panelX + 87, panelY + 69, 73, 13);
	g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
	g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
	ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 17, 0);
	ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 34, 0);
	textRenderer.setColor(-10142461);
	textRenderer.setText("等级");
	textRenderer.drawText(g, "等级", panelX + 90, panelY + 71);
	ImageLoader.drawCounter(g, digitsImage, 5, 1, heroes[heroIndex].level, panelX + 135, panelY + 74);
	textRenderer.setColor(-10142461);
	textRenderer.setText("生命");
	textRenderer.drawText(g, "生命", panelX + 90, panelY + 71 + 13 + 4);
	ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, panelX + 136, panelY + 74 + 13 + 4);
	textRenderer.setColor(-10142461);
	textRenderer.setText("魔法");
	textRenderer.drawText(g,"魔法", panelX + 90, panelY + 71 + 34);
	ImageLoader.drawCounterPair(g, digitsImage, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, panelX + 136, panelY + 74 + 34);
	
	g.setClip(panelX, panelY, panelWidth, panelHeight);
	g.setColor(16421152);
	g.fillRect(panelX + 16, panelY + 120, 144, 14);
	textRenderer.setColor(-10142461);
	textRenderer.setText("名称");
	textRenderer.drawText(g, "名称", panelX + 23, panelY + 122);
	
	textRenderer.setColor(-10142461);
	textRenderer.setText("消耗");
	textRenderer.drawText(g, "消耗", panelX + 110, panelY + 122);
	
	
	skillMenu.setItemHeight(16);
	skillMenu.drawList(g, panelX + 17, panelY + 138, 25, getSkillCosts(currentEntryId));
	// The selected skill's description under the list, laid out again only when another skill
	// is selected.
	if (skillMenu.itemCount != 0) {
	    if (skillInfoPanel.text != skills[heroes[heroIndex].skillIds[skillMenu.selectedIndex]].info) {
		skillInfoPanel.setColors(0, 6438915, 201759);
		skillInfoPanel.setText(skills[heroes[heroIndex].skillIds[skillMenu.selectedIndex]].info, 135);
		if (skillInfoPanel.getTextHeight() >= 25) {
		    skillInfoPanel.setColorsAndHeight(0, 6438915, 201759, 25);
		}
	    }
	    skillInfoPanel.draw(g, panelX + 19, panelY + 170);
	}
    }

    public void paintQuestPanel(Graphics g) {
	ImageLoader.drawFramedPanel(g, panelFrame, 10, 10, 16509317, panelX + 12, panelY + 47, 152, 140);
	questMenu.setItemHeight(16);
	questMenu.draw(g, panelX + 23, panelY + 55);
	// The clip is reset to the full 320x240 screen before the quest description box is drawn.
	g.setClip(0, 0, 320, 240);
	ImageLoader.drawBox(g, panelX + 16, panelY + 130, 144, 50, 16421152, 10444039, true);
	if (activeQuests.size() != 0) {
	    // rebuild the description only when the selected quest changes
	    if (questInfoPanel.text != quests[((DataEntry)activeQuests.elementAt(questMenu.selectedIndex)).id].text) {
		questInfoPanel.setColors(0, 6438915, 201759);
		questInfoPanel.setText(quests[((DataEntry)activeQuests.elementAt(questMenu.selectedIndex)).id].text, 135);
		if (questInfoPanel.getTextHeight() >= 45) {
		    questInfoPanel.setColorsAndHeight(0, 6438915, 201759, 45);
		}
	    }
	    questInfoPanel.draw(g, panelX + 19, panelY + 133);
	}
    }
    
    public void paintSystemPanel(Graphics g) {
	g.setClip(0, 0, 320, 240);
	ImageLoader.drawFramedPanel(g, panelFrame, 10, 10, 16509317, panelX + 12, panelY + 47, 152, 140);
	systemMenu.setItemHeight(16);
	systemMenu.draw(g, panelX + 25, panelY + 55);	
    }

    /**
     * Input has two levels. While tabEntered is false, up/down picks one of six menus by menuIndex
     * and select hands input to that menu. While it is true, the switch below drives the chosen
     * menu, and each menu's cancel sets tabEntered back to false.
     */
    void updateGameMenu() {
	if (!tabEntered) {
	    if (InputHandler.isLeftKey()) {
		menuIndex--;
		// menuIndex wraps within 0..5, matching the six cases of the switch below. Adding a menu
		// means changing both bounds and adding a case.
		if (menuIndex < 0) menuIndex = 5;
		refreshMenu();
	    } else if (InputHandler.isRightKey()) {
		menuIndex++;
		if (menuIndex > 5) menuIndex = 0;
		refreshMenu();
	    }
	    if (InputHandler.isConfirmKey()) {
		tabEntered = true;
	    }
	    if (InputHandler.isBackKey()) {
		disposeMenus();
	    }
	} else {
	    switch (menuIndex) {
	    case 0:
		if (InputHandler.isLeftKey()) {
		    entryIndex--;
		    if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		} else if (InputHandler.isRightKey()) {
		    entryIndex++;
		    if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		} else if (InputHandler.isBackKey()) {
		    tabEntered = false;
		}
		break;
	    case 1:
		// equipStage steps through 0 slot choice, 1 action menu, 2 candidate list and 3 confirm.
		// Cancel in each stage goes back one step.
		if (equipStage == 0) {
		    equipSlotMenu.update();
		    if (InputHandler.isLeftKey()) { //按上键
			entryIndex--;
			if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		    } else if (InputHandler.isRightKey()) { //按下键
			entryIndex++;
			if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		    } else if (InputHandler.isBackKey()) {
			tabEntered = false;
		    } else if (InputHandler.isConfirmKey()) {
			equipStage = 1;
			equipActionMenu.setItems(equipActions, equipActions.length, 150, false);
			// currentEntryId is not set in this case. It comes from paintSkillPanel or the skill menu,
			// so it follows the last painted or browsed party entry.
			int heroIndex = findHeroIndex(currentEntryId);
			// An equipSlots value of -1 marks an empty slot, which gets the equipActionsRich list
			// instead of equipActions.
			if (heroes[heroIndex].equipSlots[equipSlotMenu.selectedIndex] == -1) {
			    equipActionMenu.setItems(equipActionsRich, equipActionsRich.length, 150, false);
			} else {
			    equipActionMenu.setItems(equipActions, equipActions.length, 150, false);
			}
		    }
		} else if (equipStage == 1) {
		    equipActionMenu.update();
		    if (InputHandler.isConfirmKey()) {
			switch (equipActionMenu.selectedIndex) {
			//更换装备
			case 0:
			    {
				//得到currentEntryId所在槽，可以装备的物品表
				equipCandidates = getEquipableItems(currentEntryId, equipSlotMenu.selectedIndex);  
				if (equipCandidates.size() == 0) {  //无可以更换的装备
				    showMessage("没有可以更换的装备", 0, true);
				} else {
				    //将可以装备的道具加入数组
				    String[] newEquipNames = new String[equipCandidates.size()]; 
				    for (int i = 0 ; i < newEquipNames.length ; i++) {
					// A candidate above the hero's level gets a colour tag closed by ^, the same
					// markup as the notice text. Type 0 items get no prefix and no closing ^.
					if (equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].requiredLevel > heroes[currentEntryId].level) {
					    newEquipNames[i] = "<5c5c5c>" + equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].name + "^";
					} else {
					    if (equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].type == 0) {
						newEquipNames[i] = equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].name;
					    } else {
						// 前缀+装备名+^
						newEquipNames[i] = EquipData.typePrefixes[equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].type] + equipTemplates[((DataEntry)equipCandidates.elementAt(i)).id].name + "^";
					    }
					}
				    }
				    // At most 4 rows of candidates show at once.
				    equipCandidateMenu.setItems(newEquipNames, 4, 150, false);
				    equipStage = 2;
				}
			    }
			    break;
			case 1:
			    {
				//卸载装备
				int heroIndex = findHeroIndex(currentEntryId);
				if (heroes[heroIndex].equipSlots[equipSlotMenu.selectedIndex] == -1) {
				    System.out.println("没有装备装备 无详细信息");
				} else {
				    // Unequipping only happens on an occupied slot and then returns to slot
				    // choice. Selecting it on an empty slot only logs.
				    unequip(currentEntryId, equipSlotMenu.selectedIndex);
				    equipStage = 0;
				}
			    }
			    break;
			case 2:
			    {
				int heroIndex = findHeroIndex(currentEntryId);
				if (heroes[heroIndex].equipSlots[equipSlotMenu.selectedIndex] == -1) {
				    System.out.println("没有装备装备 无详细信息");
				} else {
				    int eid = heroes[heroIndex].equipSlots[equipSlotMenu.selectedIndex];
				    String equipName = equipTemplates[eid].name;
				    int equipColor = EquipData.typeColors[equipTemplates[eid].type];
				    String equipType = EquipData.slotNames[equipTemplates[eid].slot];
				    String equipDesc = equipDescription(eid);
				    showMessage(equipName, equipColor, equipType, equipDesc);
				}
			    }
			    break;
			case 3:
			    // 取消
			    equipStage = 0;
			    break;
			default:
			    break;
			}
		    } else if (InputHandler.isBackKey()) {
			equipStage = 0;
		    }
		} else if (equipStage == 2) {
		    equipCandidateMenu.update();
		    if (InputHandler.isConfirmKey()) {
			//选择好，装备了
			equipStage = 3; 
			// The confirm menu always opens on its first option, not on the one chosen last time.
			equipConfirmMenu.selectedIndex = 0;
		    } else if (InputHandler.isBackKey()) {
			//从选择可以使用的装备返回到,装备操作菜单
			equipStage = 1; 
		    }
		} else if (equipStage == 3) {
		   equipConfirmMenu.update();
		    if (InputHandler.isConfirmKey()) {
			//确定装备物品
			switch (equipConfirmMenu.selectedIndex){
			case 0:
			    // If equip fails, the list stays open at stage 2 with the same candidates.
			    if (equip(currentEntryId, ((DataEntry)equipCandidates.elementAt(equipCandidateMenu.selectedIndex)).id)) { 
				equipStage = 0;
			    } else {
				equipStage = 2;
			    }
			    break;	    
			case 1:
			    {
				int eid = ((DataEntry)equipCandidates.elementAt(equipCandidateMenu.selectedIndex)).id;
				String equipName = equipTemplates[eid].name;
				int equipColor = EquipData.typeColors[equipTemplates[eid].type];
				String equipType = EquipData.slotNames[equipTemplates[eid].slot];
				String equipDesc = equipDescription(eid);
				showMessage(equipName, equipColor, equipType, equipDesc);
			    }
			    break;
			case 2:
			    equipStage = 2;
			    break;
			default:
			    break;
			}
		    } else if (InputHandler.isBackKey()) {
			//返回选择列表
			equipStage = 2;
		    }
		}
		break;
	    case 2:
		// Unlike case 0, moving between party members here also resets currentEntryId and rebuilds
		// the skill list. That keeps skillMenu in step with the hero shown.
		skillMenu.update();
		if (InputHandler.isLeftKey()) { //按上键
		    entryIndex--;
		    if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		    currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
		    skillMenu.setItems(getSkillNames(currentEntryId), 2, 140, false); 
		} else if (InputHandler.isRightKey()) { //按下键
		    entryIndex++;
		    if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		    currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
		    skillMenu.setItems(getSkillNames(currentEntryId), 2, 140, false); 
		} else if (InputHandler.isBackKey()) {
		    tabEntered = false;
		} 
		break;
	    case 3: //道具界面
		// itemUseStage 0 is the tab list and 1 is the target choice. After an item is used it is set
		// to 2, which has no branch here, so case 3 ignores input while it stays 2.
		if (itemUseStage == 0) {
		    inventoryMenu.update();
		    if (InputHandler.isLeftKey()) { //上键
			activeTab--;
			// Tabs wrap over inventoryTabNames.length, but only tabs 0 to 2 rebuild the list. Any
			// further tab keeps the previous contents.
			if (activeTab < 0) activeTab = inventoryTabNames.length - 1;
			if (activeTab == 0) {
			//0 装备
			    String[] equipNames = new String[inventory.equips.size()];
			    // itemCountLabels runs parallel to the names, one entry's value as text per row.
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.equips.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = equipTemplates[((DataEntry)inventory.equips.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.equips.elementAt(i)).value + "";
			    } 
			    inventoryMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 1) {
			//1 道具
			    String[] itemNames = new String[inventory.items.size()];
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.items.size()];
			    for (int i = 0 ; i < itemNames.length ; i++) {
				// Item and scroll names are looked up in itemTable by id, and equipment names in
				// equipTemplates.
				itemNames[i] = itemTable[((DataEntry)inventory.items.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.items.elementAt(i)).value + "";
			    } 
			    inventoryMenu.setItems(itemNames, 2, 140, false); 
			} else if (activeTab == 2) {
			    //2 技能卷轴
			    String[] itemNames = new String[inventory.questItems.size()];
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.questItems.size()];
			    for (int i = 0 ; i < itemNames.length ; i++) {
				itemNames[i] = itemTable[((DataEntry)inventory.questItems.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.questItems.elementAt(i)).value + "";
			    } 
			    inventoryMenu.setItems(itemNames, 2, 140, false); 
			}
		    } else if (InputHandler.isRightKey()) { //下键
			activeTab++;
			if (activeTab > inventoryTabNames.length - 1) activeTab = 0;
			if (activeTab == 0) {
			    //0 装备
			    String[] equipNames = new String[inventory.equips.size()];
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.equips.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = equipTemplates[((DataEntry)inventory.equips.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.equips.elementAt(i)).value + "";
			    } 
			    inventoryMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 1) {
			//1 道具
			    String[] itemNames = new String[inventory.items.size()];
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.items.size()];
			    for (int i = 0 ; i < itemNames.length ; i++) {
				itemNames[i] = itemTable[((DataEntry)inventory.items.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.items.elementAt(i)).value + "";
			    } 
			    inventoryMenu.setItems(itemNames, 2, 140, false); 
			} else if (activeTab == 2) {
			    //2 技能卷轴
			    String[] itemNames = new String[inventory.questItems.size()];
			    itemCountLabels = null;
			    itemCountLabels = new String[inventory.questItems.size()];
			    for (int i = 0 ; i < itemNames.length ; i++) {
				itemNames[i] = itemTable[((DataEntry)inventory.questItems.elementAt(i)).id].name;
				itemCountLabels[i] = ((DataEntry)inventory.questItems.elementAt(i)).value + "";
			    }
			    inventoryMenu.setItems(itemNames, 2, 140, false); 
			}
		    } else if (InputHandler.isConfirmKey() && inventoryMenu.itemCount != 0) { //中键（确定）
			switch (activeTab) {
			case 0:
			    //0 装备
			    {
				int itemId = ((DataEntry)inventory.equips.elementAt(inventoryMenu.selectedIndex)).id;
				showMessage(equipTemplates[itemId].name, EquipData.typeColors[equipTemplates[itemId].type], EquipData.slotNames[equipTemplates[itemId].slot], equipDescription(itemId));
			    }
			    break;
			case 1:
			    {
				// Items of kind 1 (battle only) are refused here with a notice and are not consumed.
				if (itemTable[((DataEntry)inventory.items.elementAt(inventoryMenu.selectedIndex)).id].kind == 1) { 
				    showMessage("<ff0000>只能在战斗中使用^", 0, true);		
				} else {
				//1 道具
				    if (itemTable[((DataEntry)inventory.items.elementAt(inventoryMenu.selectedIndex)).id].target == 1) {
					hpGains = null;
					mpGains = null;
					hpGains = new int[partyMembers.size()];
					mpGains = new int[partyMembers.size()];
					int itemId = ((DataEntry)inventory.items.elementAt(inventoryMenu.selectedIndex)).id;
					for (int i = 0 ; i < partyMembers.size() ; i++) {
					    int[] delta = computeItemRecovery(((DataEntry)partyMembers.elementAt(i)).id, itemId);
					    hpGains[i] = delta[0];
					    mpGains[i] = delta[1];
					}
					animStep = animSteps;
					targetMode = 1;
					itemUseStage = 2;
					inventory.removeItem(itemId, 1);
				    } else {
					String[] heroNames = new String[partyMembers.size()];
					for (int i = 0 ; i < heroNames.length ; i++) {
					    heroNames[i] = heroes[((DataEntry)partyMembers.elementAt(i)).id].name;
					}
					targetMenu.setItems(heroNames, 3, 150, true); 
					targetMenu.textColor = 16509317;
					targetMenu.highlightColor = 77630;
					itemUseStage = 1;
				    }
				}
			    }
			    break;
			default:
			    break;
			}
		    } else if (InputHandler.isBackKey()) {
			tabEntered = false;
		    } 
		} else if (itemUseStage == 1) {
		    //选择物品使用对象
		    targetMenu.update();
		    if (InputHandler.isConfirmKey()) {
			// The target comes from targetMenu, while the item is still the one
			// inventoryMenu.selectedIndex points at from the tab list.
			int heroId = ((DataEntry)partyMembers.elementAt(targetMenu.selectedIndex)).id;
			int itemId = ((DataEntry)inventory.items.elementAt(inventoryMenu.selectedIndex)).id;
			hpGains = null;
			mpGains = null;
			hpGains = new int[1];
			mpGains = new int[1];
			int[] delta = computeItemRecovery(heroId, itemId);
			hpGains[0] = delta[0];
			mpGains[0] = delta[1];
			animStep = animSteps;
			targetMode = 0;
			itemUseStage = 2;
			inventory.removeItem(itemId, 1);
		    } else if (InputHandler.isBackKey()) {
			//退出选择
			itemUseStage = 0;
		    }
		}
		break;
	    case 4: //任务
		questMenu.update();
		// Select on an empty quest list is ignored. A value of 1 marks a main quest and anything
		// else a side quest.
		if (InputHandler.isConfirmKey() && activeQuests.size() != 0) {
		    int questId = ((DataEntry)activeQuests.elementAt(questMenu.selectedIndex)).id;
		    String questName = quests[questId].name;
		    int questColor = 8843595;
		    String questCategory;
		    if (((DataEntry)activeQuests.elementAt(questMenu.selectedIndex)).value == 1) {
			questCategory = "主线";
		    } else {
			questCategory = "支线";
		    }
		    showMessage(questName, questColor, questCategory, questDescription(questId));
		}
		if (InputHandler.isBackKey()) {
		    tabEntered = false;
		} 
		break;
	    case 5:
		systemMenu.update();
		if (InputHandler.isConfirmKey()) {
		    switch (systemMenu.selectedIndex) {
		    case 0: {
			     // Both start options load save data and go to state 17. They differ only in
			     // saveMode.
			     loadSlotLabels();
			     saveMode = true;
			     setState((byte)17);
			 }
			break;
		    case 1: {
			    loadSlotLabels();
			    saveMode = false;
			     setState((byte)17);
			}
			break;
		    case 2:
			// The music menu is built once and reused. It is centred on the 320x240 screen, so a
			// width of 128 gives x = 96.
			if (musicMenu == null) {
			    musicMenu = new Menu();
			    String[] menuEntries = new String[] {"打开音乐", "关闭音乐"};
			    musicMenu.setItems(menuEntries, menuEntries.length, 128, false);
			    musicMenu.setPosition((320 - musicMenu.width) / 2, (240 - musicMenu.height) / 2);
			    musicMenu.framed = false;
			}
			setState((byte)11);
			break;
		    case 3:
		       	// The help box height leaves two small-font lines of the 240-pixel screen free.
		       	helpBox.setColorsAndHeight(0, 10444039, 10444039, 240 - smallFont.getHeight() * 2);
			helpBox.lines = helpBox.wrapText(
			    "\n【操作方法】\n方向键上（或2键）：菜单指令向上/角色向上移动\n方向键下（或8键）：菜单指令向下/角色向下移动\n方向键左（或4键）：菜单指令向左/角色向左移动" +
			    "\n方向键右（或6键）：菜单指令向右/角色向右移动\n方向键中（或5键）：确定/对话/开启宝箱\n左软键：游戏中调出系统菜单和确定\n右软键：取消上一个指令",
				305);
			// Scroll is reset so help always opens at the top.
			helpBox.scrollY = 0;
			setState((byte)18);
			break;
		    case 4:
			//关于游戏
			setState((byte)23);
			break;
		    default:
			break;
		    }
		} else if (InputHandler.isBackKey()) {
		    tabEntered = false;
		} 
		break;
	    default:
		break;
	    }
	}
    }

    public void refreshMenu() {
        entryIndex = 0;
        currentEntryId = ((DataEntry) partyMembers.elementAt(entryIndex)).id;
        int heroSlot = findHeroIndex(currentEntryId);
        String[] labels;
        switch (menuIndex) {
            case 1:
                equipStage = 0;
                equipSlotMenu.setItems(equipSlotNames, 3, 130, false);
                break;
            case 2:
                skillMenu.setItems(getSkillNames(currentEntryId), 2, 140, false);
                if (heroes[heroSlot].skillIds[0] != -1) {
                    skillInfoPanel.setColors(0, 0x624003, 0x3141F);
                    skillInfoPanel.setText(skills[heroes[heroSlot].skillIds[0]].info, 135);
                    if (skillInfoPanel.getTextHeight() < 25) {
                        break;
                    }
                    skillInfoPanel.setColorsAndHeight(0, 0x624003, 0x3141F, 25);
                }
                break;
            case 3:
                activeTab = 0;
                String[] equipNames = new String[inventory.equips.size()];
                itemCountLabels = null;
                itemCountLabels = new String[inventory.equips.size()];
                for (int i = 0; i < equipNames.length; ++i) {
                    equipNames[i] = equipTemplates[((DataEntry) inventory.equips.elementAt(i)).id].name;
                    itemCountLabels[i] = ((DataEntry) inventory.equips.elementAt(i)).value + "";
                }
                inventoryMenu.setItems(equipNames, 2, 140, false);
                break;
            case 4:
                labels = new String[activeQuests.size()];
                for (int i = 0; i < labels.length; ++i) {
                    labels[i] = quests[((DataEntry) activeQuests.elementAt(i)).id].name;
                    if (((DataEntry) activeQuests.elementAt(i)).value == 1) {
                        labels[i] = labels[i] + "[主线]";
                    }
                }
                questMenu.setItems(labels, 3, 130, false);
                if (activeQuests.size() != 0) {
                    questInfoPanel.setColors(0, 0x624003, 0x3141F);
                    questInfoPanel.setText(quests[((DataEntry) activeQuests.elementAt(0)).id].text, 135);
                    if (questInfoPanel.getTextHeight() < 45) break;
                    questInfoPanel.setColorsAndHeight(0, 0x624003, 0x3141F, 45);
                }
                break;
            default:
                break;
        }
    }

    void drawStatBar(Graphics graphics, int x, int y, int width, int height, int fillColor, int highlightColor, int extra) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(highlightColor);
        graphics.fillRect(x + 1, y + 1, width - 1, 2);
    }

    boolean isVisible(Sprite sprite) {
        sprite.updateBounds();
        if (sprite.left + sprite.width <= cameraX || sprite.top + sprite.height <= cameraY
            || sprite.left >= cameraX + 320 || sprite.top >= cameraY + 240) {
            return false;
        }
        return true;
    }

    void applyWalkKeys() {
        if (walkUp) {
            movePlayer(0);
        } else if (walkRight) {
            movePlayer(3);
        } else if (walkLeft) {
            movePlayer(2);
        } else if (walkDown) {
            movePlayer(1);
        }
    }

    public void setMusic(int index) {
        this.musicIndex = index;
        if (musicEnabled) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer = null;
            }
            String name = null;
            switch (index) {
                case 1:
                    name = musicName;
                    break;
                case 2:
                    name = "fight";
                    break;
            }
            musicPlayer = new Camera("/music/" + name + ".mid", -1);
            musicPlayer.play();
        } else if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer = null;
        }
    }

    void clearScriptVars() {
        for (int i = 0; i < varValues.length; i++) {
            varValues[i] = 0;
        }
    }

    void loadScriptVarNames() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/script.tbd"));
            varCount = stream.readInt();
            varNames = new String[varCount];
            varValues = new int[varCount];
            for (int i = 0; i < varCount; i++) {
                varNames[i] = stream.readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void clearActors() {
        for (int i = 0; i < sprites.size(); i++) {
            if (sprites.elementAt(i) != player) {
                ((Sprite) sprites.elementAt(i)).release();
            }
        }
        sprites.removeAllElements();
        pendingActors.removeAllElements();
        ImageLoader.cache.clear();
        ImageLoader.releaseUnused();
    }

    void drawLoading(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 320, 240);
        ImageLoader.drawImage(graphics, loadingBackground, 0, 0, 0);
        ImageLoader.drawText(graphics, "读取中          " + scriptLinesRun * 100 / scriptLineCount + "%", (320 - smallFont.stringWidth("读取中          " + scriptLinesRun * 100 / scriptLineCount + "%")) / 2, 200, 0xFEFFD3, 0x8A6109);
        loadingTip.draw(graphics, 30, 90);
        ImageLoader.drawRegion(graphics, loadingBar, 0, 0, 300, 10, 0, 10, 180);
        ImageLoader.drawRegion(graphics, loadingBar, 0, 10, 300 * (scriptLinesRun * 100 / scriptLineCount) / 100, 10, 0, 10, 180);
        ImageLoader.drawImage(graphics, loadingMarker, 300 * (scriptLinesRun * 100 / scriptLineCount) / 100, 145, 0);
    }

    void drawCaption(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        if (blankBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
        } else {
            drawScene(graphics);
        }
        if (captionTick < captionFrames - captionFadeFrames) {
            graphics.setColor(0xFFFFFF);
        } else {
            alpha -= 255 / captionFadeFrames;
            graphics.setColor(alpha, alpha, alpha);
        }
        if (captionTick < captionLineFrames) {
            graphics.drawLine(lineX, lineY, lineX + lineWidth * captionTick / captionLineFrames, lineY);
        } else {
            graphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
        }
        if (captionTick > captionLineFrames) {
            if (captionTick < captionLineFrames + captionSlideFrames) {
                graphics.setClip((320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight() + (captionSlideFrames - (captionTick - captionLineFrames)), smallFont.stringWidth(sceneName), captionTick - captionLineFrames);
                graphics.drawString(sceneName, (320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight() + (captionSlideFrames - (captionTick - captionLineFrames)), 0);
            } else {
                graphics.drawString(sceneName, (320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight(), 0);
            }
        }
        if (captionTick > captionLineFrames + captionSlideFrames) {
            if (captionTick < captionLineFrames + captionSlideFrames + captionSlideFrames) {
                graphics.setClip((320 - smallFont.stringWidth(bottomLine)) / 2, lineY, smallFont.stringWidth(bottomLine), captionTick - captionLineFrames - captionSlideFrames);
                graphics.drawString(bottomLine, (320 - smallFont.stringWidth(bottomLine)) / 2, lineY - (captionSlideFrames - (captionTick - captionLineFrames - captionSlideFrames)), 0);
            } else {
                graphics.drawString(bottomLine, (320 - smallFont.stringWidth(bottomLine)) / 2, lineY, 0);
            }
        }
    }

    void drawScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        if (blackScreen) {
            return;
        }
        if (map != null && !hideMap) {
            map.paintBackground(graphics, 0, 0);
        }
        paintSprites(graphics);
        if (map != null && !hideMap) {
            map.paintForeground(graphics, 0, 0);
        }
        if (nearbyNpc != null && npcMarkerShown) {
            npcMarker.paint(graphics, npcMarker.posX - cameraX, npcMarker.posY - cameraY, false);
            npcMarker.update();
        }
        if (placeName != null) {
            graphics.setClip(0, 0, 320, 240);
            ImageLoader.drawText(graphics, placeName, 320 - smallFont.stringWidth(placeName), 2, 0xFFFFFF, 0);
        }
        if (raining) {
            rain.paint(graphics);
            if (lightning && ImageLoader.random(0, 100) % 100 < 3) {
                flashCount = 2;
                flashing = true;
            }
        }
        if (sunlightOn) {
            ImageLoader.drawImage(graphics, sunlightImage, 0, 0, 0);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        if (wipeActive) {
            wipeX -= wipeSpeed;
            if (wipeReveal) {
                graphics.fillRect(0, 0, wipeX, 240);
                graphics.fillRect(wipeX + 3, 0, 8, 240);
                graphics.fillRect(wipeX + 11 + 6, 0, 4, 240);
            } else {
                graphics.fillRect(0, 0, 320 - wipeX, 240);
                graphics.fillRect(320 - wipeX + 3, 0, 8, 240);
                graphics.fillRect(320 - wipeX + 11 + 6, 0, 4, 240);
            }
            if (wipeX < 0) {
                if (!wipeReveal) {
                    letterbox = false;
                }
                setScriptState(0);
                wipeActive = false;
            }
        }
        if (letterbox) {
            graphics.fillRect(0, 0, 320, barHeight);
            graphics.fillRect(0, 240 - barHeight, 320, barHeight);
        }
        if (flashing) {
            if (flashCount % 2 == 0) {
                graphics.setColor(0xFFFFFFFF);
                graphics.setClip(0, 0, 320, 240);
                graphics.fillRect(0, 0, 320, 240);
            }
            if (flashCount > 0) {
                flashCount--;
            } else {
                flashing = false;
            }
        }
    }

    void centerCamera() {
        int x = cameraTarget.posX - 160;
        int y = cameraTarget.posY - 120;
        if (x < 0) {
            x = 0;
        } else if (x > map.pixelWidth - 320) {
            x = map.pixelWidth - 320;
        }
        if (y < 0) {
            y = 0;
        } else if (y > map.pixelHeight - 240) {
            y = map.pixelHeight - 240;
        }
        if (map.pixelWidth < 320) {
            x = (map.pixelWidth - 320) / 2;
        }
        if (map.pixelHeight < 240) {
            y = (map.pixelHeight - 240) / 2;
        }
        cameraX = x;
        cameraY = y;
    }

    boolean loadScript(String name) {
        scriptState = 1;
        scriptPos = 0;
        scriptWait = 0;
        if (name == null) {
            return false;
        }
        if (name.trim().length() <= 0) {
            return false;
        }
        scriptName = name;
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/script" + name));
        scriptLines.removeAllElements();
        try {
            while (true) {
                String line = stream.readUTF();
                scriptLines.addElement(line);
            }
        } catch (EOFException ex) {
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // count the lines before the first '\u0005' marker line
        int count = 0;
        for (int i = 0; i < scriptLines.size(); i++) {
            if (((String) scriptLines.elementAt(i)).compareTo(String.valueOf('\u0005')) == 0) {
                break;
            }
            count++;
        }
        scriptLineCount = count;
        scriptLinesRun = 0;
        try {
            stream.close();
            stream = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        scriptState = 0;
        return true;
    }

    final void stepScript() {
        if (scriptState == 0) {
            if (scriptWait > 0) {
                scriptWait--;
                return;
            }
            if (scriptPos < scriptLines.size()) {
                runScript((String) scriptLines.elementAt(scriptPos));
                scriptPos++;
                scriptLinesRun = scriptPos;
            } else {
                scriptState = 2;
                scriptLines.removeAllElements();
                ImageLoader.releaseUnused();
            }
        }
    }

    final String getArg(String text, int index) {
        try {
            String inner = text.substring(1, text.length()).trim();
            if (inner.length() <= 0) {
                return null;
            }
            String padded = inner + ",";
            if (splitArg(padded, index, ",").equals("")) {
                return null;
            }
            return splitArg(padded, index, ",");
        } catch (Exception e) {
            return null;
        }
    }

    final boolean getBoolArg(String text, int index) {
        try {
            if (getArg(text, index).toLowerCase().compareTo("true") != 0) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    final int getIntArg(String text, int index) {
        try {
            String value = getArg(text, index).trim();
            if (findVarIndex(value) >= 0) {
                return getVar(value);
            }
            return parseInt(getArg(text, index));
        } catch (Exception ex) {
            return 0;
        }
    }

    static String splitArg(String text, int index, String sep) {
        if (index <= 0) {
            return null;
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < index; i++) {
            if (i == 0) {
                start = end;
            } else {
                start = end + sep.length();
            }
            if (start >= text.length()) {
                return null;
            }
            end = text.indexOf(sep, start);
        }
        if (end == -1) {
            return text.substring(start).trim();
        }
        return text.substring(start, end).trim();
    }

    static final int findVarIndex(String name) {
        for (int i = 0; i < varCount; i++) {
            try {
                if (varNames[i].toLowerCase().compareTo(name.toLowerCase()) != 0) {
                    continue;
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    static int getVar(String name) {
        for (int i = 0; i < varCount; i++) {
            if (varNames[i].toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return varValues[i];
            }
        }
        return 0;
    }

    static int parseInt(String text) {
        try {
            return Integer.valueOf(text);
        } catch (Exception ex) {
            return 0;
        }
    }

    static void setVar(String name, int value) {
        varValues[findVarIndex(name)] = value;
    }

    final boolean evalCondition(String expr) {
        // "]" tests >=, "[" tests <=
        String[] ops = { "<", "=", ">", "!", "]", "[" };
        int op = 0;
        int pos = 0;
        for (int i = 0; i < ops.length; i++) {
            pos = expr.indexOf(ops[i]);
            if (pos >= 0) {
                op = i;
                break;
            }
        }
        if (pos < 0) {
            return false;
        }
        int left = getVar(expr.substring(0, pos));
        String right = expr.substring(pos + ops[op].length(), expr.length());
        int rightValue = getVar(right);
        if (getVar(right) == 0) {
            rightValue = parseInt(expr.substring(pos + ops[op].length(), expr.length()));
        }
        if (op == 0) {
            return left < rightValue;
        } else if (op == 1) {
            return left == rightValue;
        } else if (op == 2) {
            return left > rightValue;
        } else if (op == 3) {
            return left != rightValue;
        } else if (op == 4) {
            return left >= rightValue;
        } else if (op == 5) {
            return left <= rightValue;
        } else {
            return true;
        }
    }

    final boolean evalExpression(String expr) {
        int andPos = expr.indexOf("&&");
        int orPos = expr.indexOf("||");
        String first = "";
        String second = "";
        if (andPos > 0) {
            first = expr.substring(0, andPos).trim();
            second = expr.substring(andPos + "&&".length(), expr.length()).trim();
        }
        if (orPos > 0) {
            first = expr.substring(0, orPos).trim();
            second = expr.substring(orPos + "||".length(), expr.length()).trim();
        }
        if (andPos > 0) {
            return evalCondition(first) && evalCondition(second);
        } else if (orPos > 0) {
            return evalCondition(first) || evalCondition(second);
        } else {
            return evalCondition(expr);
        }
    }

    /**
     * Lines ending in ':' are labels and do nothing. Otherwise the first char selects the opcode,
     * and arguments are read by position through getArg and getIntArg.
     */
    final void runScript(String line) {
        if (line.charAt(line.length() - 1) == ':') {
            return;
        }
        System.out.println("ST：" + (int) line.charAt(0) + "[" + line.substring(1)
                + "]");
        switch (line.charAt(0)) {
            // Nothing is skipped on a true condition. With id 0 the skip stops at a line that is
            // exactly char 1; with id n it stops at char 1 followed by n. The pointer is left on
            // the marker line, or at scriptLines.size() if there is none.
            case 0: {
                // on a false condition, skip forward to the matching marker line
                int id = getIntArg(line, 2);
                boolean isTrue = evalExpression(getArg(line, 1));
                if (!isTrue) {
                    for (int i = scriptPos; i < scriptLines.size(); i++) {
                        String s = (String) scriptLines.elementAt(i);
                        if (id == 0
                                && s.compareTo(String.valueOf((char) 1)) == 0) {
                            break;
                        } else if (id > 0
                                && s.compareTo(String.valueOf((char) 1) + id) == 0) {
                            break;
                        }
                        scriptPos++;
                    }
                }
                break;
            }

            // Moving the pointer to the end makes the rest of the script skipped.
            case 2:
                scriptPos = scriptLines.size();
                break;

            // Assignment of the form "X=A op B" or "X=A". For "X=A+3", the target is X, the left
            // operand is "A" and the right is "3". Operators are tried in the order + - * / %, and
            // the first one found splits the expression.
            case 3: {
                String symbol[] = {"+", "-", "*", "/", "%"};
                String strVar = line.substring(1, line.length()).trim();
                int var = findVarIndex(splitArg(strVar, 1, "="));

                int varEqualPos = strVar.indexOf('=');
                int operationPos = 0;
                int operationIndex = -1;
                for (int k = 0; k < symbol.length; k++) {
                    operationPos = strVar.indexOf(symbol[k]);
                    if (operationPos >= 0) {
                        operationIndex = k;
                        break;
                    }
                }
                if (operationIndex >= 0) {
                    String strLeftArg = strVar.substring(varEqualPos + 1,
                            operationPos).trim();
                    String strRightArg = strVar.substring(operationPos + 1,
                            strVar.length()).trim();
                    int leftValue = 0, rightValue = 0;
                    // A getVar result of 0 is treated as "not a variable", so the operand is
                    // parsed as a number instead.
                    leftValue = getVar(strLeftArg);
                    if (leftValue == 0) {
                        leftValue = parseInt(strLeftArg);
                    }
                    rightValue = getVar(strRightArg);
                    if (rightValue == 0) {
                        rightValue = parseInt(strRightArg);
                    }
                    int result = 0;
                    switch (operationIndex) {
                        case 0:
                            result = leftValue + rightValue;
                            break;
                        case 1:
                            result = leftValue - rightValue;
                            break;
                        case 2:
                            result = leftValue * rightValue;
                            break;
                        // Division or modulo by zero logs an error and stores 0 instead of
                        // throwing.
                        case 3:
                            if (rightValue != 0) {
                                result = leftValue / rightValue;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        case 4:
                            if (rightValue != 0) {
                                result = leftValue % rightValue;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        default:
                            break;
                    }
                    setVar(varNames[var], result);
                } else {
                    String strLeftArg = strVar.substring(varEqualPos + 1,
                            strVar.length()).trim();
                    // Plain copy: a known variable name copies its value, anything else is parsed
                    // as a literal.
                    if (findVarIndex(strLeftArg) >= 0) {
                        setVar(varNames[var], getVar(strLeftArg));
                    } else {
                        setVar(varNames[var], parseInt(strLeftArg));
                    }
                }
                break;
            }
            case 4:
                setState((byte) 4);
                placeName = getArg(line, 1);
                refresh();
                break;
            case 5:
                restoreState();
                break;

            // Runs each following line in place until a line that is exactly char 7. The pointer
            // follows along, so the caller resumes after the block.
            case 6:
                waitSpriteName = null;
                waitSteps = 0;
                // run the following lines up to the end marker
                for (int i = scriptPos + 1; i < scriptLines.size(); i++) {
                    String s = (String) scriptLines.elementAt(i);
                    if (s.compareTo(String.valueOf((char) 7)) == 0) {
                        break;
                    }
                    runScript((String) scriptLines.elementAt(i));
                    scriptPos = i;
                }
                break;
            case 8:
                loadScript(getArg(line, 1));
                // The pointer is set one before the first line of the newly loaded script.
                scriptPos = -1;
                break;
            case 9:
                loadMap(getArg(line, 1));
                break;
            case 10:
                addSprite(getArg(line, 1), getIntArg(line, 2), getIntArg(line, 3),
                        getArg(line, 4), getIntArg(line, 5), getIntArg(line, 6));
                break;
            case 11:
                // Teleport: every trail row and every follower collapse onto the player, with
                // followers one row above, so nobody walks in from the old spot.
                player.posX = getIntArg(line, 1);
                player.posY = getIntArg(line, 2);
                player.direction = (byte) getIntArg(line, 3);
                for (int i = 0; i < followTrail.length; i++) {
                    followTrail[i][0] = player.posX;
                    followTrail[i][1] = player.posY;
                    followTrail[i][2] = player.direction;
                }
                if (partyMembers.size() > 1) {
                    for (int i = 0; i < followers.size(); i++) {
                        ((Sprite) followers.elementAt(i)).posX = player.posX;
                        ((Sprite) followers.elementAt(i)).posY = player.posY
                                - 1;
                        ((Sprite) followers.elementAt(i)).direction = player.direction;
                    }
                }
                centerCamera();
                break;
            case 12: {
                Sprite s = findSprite(getArg(line, 1));
                startScriptedWalk(s, getIntArg(line, 2), getIntArg(line, 3),
                        getBoolArg(line, 4));
                // A sprite under scripted animation is no longer kept as the selected one.
                if (nearbyNpc == s) {
                    nearbyNpc = null;
                }
                break;
            }
            case 13:
                setSpriteVisible(findSprite(getArg(line, 1)),
                        getBoolArg(line, 2), getIntArg(line, 3), getIntArg(line, 4));
                break;
            case 14:
                openDialog(getArg(line, 1), getArg(line, 2), getArg(line, 3),
                        getIntArg(line, 4), getBoolArg(line, 5),
                        getIntArg(line, 6));
                break;
            case 15:
                startScreenWipe(getBoolArg(line, 1), getBoolArg(line, 2));
                break;
            case 16:
                showTextPanel(getArg(line, 1), getArg(line, 2));
                break;
            case 17:
                setTileScript(getIntArg(line, 1), getIntArg(line, 2), getArg(line, 3));
                break;
            case 18:
                showMessage(getArg(line, 1), getIntArg(line, 2), true);
                break;
            case 19:
                removeSprite(getArg(line, 1));
                break;
            case 20:
                setSceneInfo(getBoolArg(line, 1), getArg(line, 2), getArg(line, 3));
                break;
            case 21:
                setPartyMember(getIntArg(line, 1), getBoolArg(line, 2));
                break;
            case 22:
                learnSkill(getIntArg(line, 1), getIntArg(line, 2), getBoolArg(line, 3));
                break;
            case 23:
                forgetSkill(getIntArg(line, 1), getIntArg(line, 2), getBoolArg(line, 3));
                break;
            case 24:
                equip(getIntArg(line, 1), getIntArg(line, 2));
                break;
            case 25:
                obtainItem(getIntArg(line, 1), getIntArg(line, 2));
                break;
            case 26:
                obtainEquipment(getIntArg(line, 1), getIntArg(line, 2));
                break;
            case 27:
                inventory.gold += getIntArg(line, 1);
                showMessage("得到金钱：" + getIntArg(line, 1), 0, true);
                break;
            case 28:
                addQuest(getIntArg(line, 1), getBoolArg(line, 2));
                break;
            case 29:
                completeQuest(getIntArg(line, 1));
                break;
            case 30:
                addLevels(getIntArg(line, 1), getIntArg(line, 2), false);
                break;
            case 31:
                checkQuestRequirements(getIntArg(line, 1));
                break;
            // Menu choice. Argument 1 is kept in choiceScript, and the options are arguments 2
            // onward up to the first null or empty one. For example, "…,r,Yes,No" gives 2 options.
            case 32: {
                choiceScript = getArg(line, 1);
                int count = 0;
                boolean run = true;
                while (run) {
                    if (getArg(line, count + 2) == null
                            || getArg(line, count + 2).equals("")) {
                        run = false;
                    } else {
                        count++;
                    }
                }

                String[] opts = new String[count];
                for (int k = 0; k < count; k++) {
                    opts[k] = getArg(line, k + 2);
                }
                showOptions(opts);
                break;
            }
            case 33:
                showItemList(getIntArg(line, 1), shopStocks[getIntArg(line, 2)]);
                break;
            case 34: {
                // Type 0 sells the equipment and any other value the items. With nothing to sell,
                // only the message is shown.
                int type = getIntArg(line, 1);
                int ids[] = null;
                if (type == 0) {
                    ids = new int[inventory.equips.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = ((DataEntry) inventory.equips.elementAt(i)).id;
                    }
                } else {
                    ids = new int[inventory.items.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = ((DataEntry) inventory.items.elementAt(i)).id;
                    }
                }
                if (ids.length == 0) {
                    showMessage("没有东西可以出售", 0, true);
                    break;
                }
                buildItemList(type, ids);
                break;
            }
            case 35:
                Battle.battlePos[0] = getIntArg(line, 1);
                Battle.battlePos[1] = getIntArg(line, 2);
                break;
            // fightNpcs indices are arguments 1 onward up to the first empty one. With three ids, count
            // ends at 4 and the array has length 3.
            case 36: {
                int count = 1;
                boolean moreArgs = true;
                while (moreArgs) {
                    if (getArg(line, count) == null
                            || getArg(line, count).equals("")) {
                        moreArgs = false;
                    } else {
                        count++;
                    }
                }
                Battle.enemyIds = new int[count - 1];
                for (int k = 0; k < Battle.enemyIds.length; k++) {
                    Battle.enemyIds[k] = getIntArg(line, k + 1);
                }
                break;
            }
            case 37:
                setState((byte) 15);
                setScriptState(1);
                battle.begin(false);
                break;
            case 38:
                Battle.battleScript = getArg(line, 1);
                break;
            case 39:
                startBattle(getIntArg(line, 1), getIntArg(line, 2), getIntArg(
                        line, 3), getArg(line, 4), getArg(line, 5),
                        getIntArg(line, 6));
                break;
            case 40:
                resetGame();
                break;
            case 41:
                findSprite(getArg(line, 1)).setLayer(getIntArg(line, 2));
                break;
            case 42:
                player.setLayer(getIntArg(line, 1));
                break;
            case 43:
                findSprite(getArg(line, 1)).kind = (byte) (getIntArg(line, 2));
                break;
            case 44:
                setVar("KEY", getVar("KEY") + getIntArg(line, 1));
                break;
            case 45:
                musicName = getArg(line, 1);
                setMusic(1);
                break;
            case 46:
                scriptWait = getIntArg(line, 1);
                break;
            case 47:
                map.setMapPos(getIntArg(line, 1), getIntArg(line, 2));
                break;
            case 48:
                flashCount = getIntArg(line, 1);
                flashing = true;
                break;
            case 49:
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i].hp = heroes[i].maxHp;
                    heroes[i].mp = heroes[i].maxMp;
                }
                break;
            case 50: {
                Sprite sprite = findSprite(getArg(line, 1));
                sprite.posX = getIntArg(line, 2);
                sprite.posY = getIntArg(line, 3);
                break;
            }
            case 51: {
                Sprite sprite = findSprite(getArg(line, 1));
                sprite.playTimedAction(getIntArg(line, 2), getIntArg(line, 3),
                        getIntArg(line, 4));
                // Sprite becomes the one the script waits on if its run outlasts the current
                // longest.
                int duration = sprite.anim.frames[sprite.frame].ticks * getIntArg(line, 3);
                if (waitSteps < duration) {
                    waitSpriteName = sprite.name;
                    waitSteps = duration;
                }
                setScriptState(1);
                break;
            }
            case 52:
                hideMap = getBoolArg(line, 1);
                break;
            case 53:
                map.shake(getIntArg(line, 1), getIntArg(line, 2), getBoolArg(line, 3));
                shaking = true;
                break;
            case 54:
                panCamera(getIntArg(line, 1), getIntArg(line, 2),
                        getIntArg(line, 3), getBoolArg(line, 4));
                break;
            case 55:
                cameraTarget = player;
                centerCamera();
                break;
            case 56:
                panTarget.posX = getIntArg(line, 1);
                panTarget.posY = getIntArg(line, 2);
                cameraTarget = panTarget;
                break;
            case 57:
                rebuildFollowTrail();
                break;
            case 58:
                raining = getBoolArg(line, 1);
                lightning = getBoolArg(line, 2);
                break;
            case 59: {
                int direction = getIntArg(line, 1);
                int distance = getIntArg(line, 2);
                boolean loop = getBoolArg(line, 3);

                startScriptedWalk(player, direction, distance, loop);
                break;
            }
            case 60:
                initStartingState();
                break;
            case 61:
                resetHeroes();
                break;
            case 62:
                setSunlight(getBoolArg(line, 1));
                break;
            case 63: {
                Sprite sprite = findSprite(getArg(line, 1));
                // Exposes the sprite's position to script expressions through the variables POSX
                // and POSY.
                setVar("POSX", sprite.posX);
                setVar("POSY", sprite.posY);
                break;
            }
            case 64:
                blackScreen = getBoolArg(line, 1);
                break;
        }
    }

    void setScriptState(int i) {
        scriptState = i;
    }

    /**
     * The savedCameraX…savedPlayerDirection fields hold a saved camera and player state, restored only
     * while restorePending is set. The trail and followers collapse as in opcode 11. State 5 is set
     * in either case.
     */
    void restoreState() {
        if (restorePending) {
            restorePending = false;
            cameraX = savedCameraX;
            cameraY = savedCameraY;
            player.posX = savedPlayerX;
            player.posY = savedPlayerY;
            player.direction = savedPlayerDirection;
            for (int i = 0; i < followTrail.length; i++) {
                followTrail[i][0] = player.posX;
                followTrail[i][1] = player.posY;
                followTrail[i][2] = player.direction;
            }
            if (partyMembers.size() > 1) {
                for (int i = 0; i < followers.size(); i++) {
                    ((Sprite) followers.elementAt(i)).posX = player.posX;
                    ((Sprite) followers.elementAt(i)).posY = player.posY - 1;
                    ((Sprite) followers.elementAt(i)).direction = player.direction;
                }
            }
        }

        setState((byte) 5);
    }

    /**
     * A drawStyle below 4 is a plain facing direction. Higher values select an animation set, and
     * dir -1 marks it as having no facing. scriptState is 1 only while the sprite is being built.
     */
    Sprite addSprite(String name, int templateIndex, int drawStyle, String imgName,
                     int x, int y) {
        setScriptState(1);

        Sprite sprite = new Sprite(roleTemplates[templateIndex]);
        if (drawStyle < 4) {
            sprite.direction = (byte) drawStyle;
        } else {
            sprite.setAnimSet(drawStyle);
            sprite.direction = -1;
        }
        sprite.name = name;
        if (imgName != null) {
            sprite.pictureName = imgName;
        }
        sprite.posX = x;
        sprite.posY = y;
        // Only sprites the template made kind 2 record a start position to come back to.
        if (sprite.kind == 2) {
            sprite.homeX = sprite.posX;
            sprite.homeY = sprite.posY;
        }

        sprites.addElement(sprite);
        setScriptState(0);

        return sprite;
    }

    /**
     * Clears tileScripts and actors, then reloads into the same 320x240 map object after the first call.
     * The player is added back to sprites afterwards, so it must come after clearActors.
     */
    void loadMap(String mapFile) {
        tileScripts.removeAllElements();
        clearActors();
        mapScriptName = scriptName;

        // 载入地图创建
        if (map == null) {
            map = new GameMap(320, 240);
            map.load(mapFile, true);
        } else {
            map.load(mapFile, true);
        }
        sprites.addElement(player);
        followers.removeAllElements();
        if (partyMembers.size() > 1) {
            // One follower per party member after the first, since member 0 is the player; each
            // takes the template of its party entry.
            for (int i = 0; i < partyMembers.size() - 1; i++) {
                Sprite newFollower = new Sprite(
                        roleTemplates[((DataEntry) partyMembers.elementAt(i + 1)).id]);

                newFollower.kind = 4;
                followers.addElement(newFollower);
                sprites.addElement(newFollower);
            }
        }
        // Per-map screen effects and overlays are reset so none carry over into the new map.
        blackScreen = false;
        shaking = false;
        hideMap = false;
        flashing = false;
        raining = false;
        sunlightOn = false;
        if (sunlightImage != null) {
            sunlightImage = null;
        }
        flashCount = 0;
        wipeActive = false;
        letterbox = false;
        cameraTarget = player;
    }

    void removeSprite(String name) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((Sprite) sprites.elementAt(i)).name.equals(name)) {
                sprites.removeElementAt(i--);
            }
        }
    }

    /**
     * Duration is counted in updates of the sprite: distance 30 at speed 3 gives 10. A speed of 0
     * throws ArithmeticException.
     */
    void startScriptedWalk(Sprite sprite, int direction, int distance, boolean loop) {
        sprite.moveDirection = (byte) direction;
        sprite.stepCount = 0;
        sprite.stepTotal = distance / sprite.speed;
        sprite.scriptMoving = true;
        sprite.looping = loop;
        if (waitSteps < sprite.stepTotal) {
            waitSpriteName = sprite.name;
            waitSteps = sprite.stepTotal;
        }
        setScriptState(1);
    }

    /**
     * Returns null for a null name or when no sprite has that name.
     */
    Sprite findSprite(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < sprites.size(); i++) {
            if (((Sprite) sprites.elementAt(i)).name.equals(name)) {
                return (Sprite) sprites.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Hiding a sprite also stops its animation, and showing it restarts playback. The duration
     * uses the same tick / speed rule as startScriptedWalk.
     */
    public void setSpriteVisible(Sprite sprite, boolean display, int direction, int distance) {
        if (display) {
            sprite.visible = true;
            sprite.scriptMoving = true;
        } else {
            sprite.visible = false;
            sprite.scriptMoving = false;
        }
        sprite.moveDirection = direction;
        sprite.stepTotal = distance / sprite.speed;
        sprite.stepCount = 0;
    }

    /**
     * Text is wrapped at 286 px and shown from the first line. faceName, if present, loads the
     * portrait and plays its action faceAction.
     */
    void openDialog(String name, String text, String faceName, int faceAction,
                    boolean onRight, int markerAction) {
        dialogTopLine = 0;
        dialog.wrapText(text, 286);

        dialog.revealState = 1;
        dialog.visibleLines = 0;
        dialog.charIndex = 0;
        dialog.revealTimer = 0;
        portraitOnRight = onRight;
        if (faceName == null) {
            portraitName = null;
        } else {
            portraitName = faceName;
            portrait.load(faceName, faceName, null);
            portrait.setAction(faceAction);
        }

        setState((byte) 6);
        setScriptState(1);
        if (name != null) {
            // The speaker name "主角" is shown as the player's own name.
            if (name.equals("主角")) {
                speakerName = player.name;
            } else {
                speakerName = name;
            }
            Sprite s = findSprite(name);
            if (s != null) {
                // markerAction -1 hides the NPC marker. Any other value plays that action of the
                // marker at the speaker's posX and anchorY. If no sprite has that name,
                // npcMarkerShown is left as it was.
                if (markerAction == -1) {
                    npcMarkerShown = false;
                } else {
                    npcMarkerShown = true;
                    npcMarker.action = (byte) markerAction;
                    npcMarker.frame = 0;
                    npcMarker.posX = s.posX;
                    npcMarker.posY = s.anchorY;
                }
            }
        } else {
            speakerName = null;
        }
    }

    void startScreenWipe(boolean reveal, boolean withLetterbox) {
        wipeActive = true;
        wipeReveal = reveal;
        // Scrolling starts one full screen width (320) away.
        wipeX = 320;
        letterbox = withLetterbox;
        blackScreen = false;
        setScriptState(1);
    }

    /**
     * Tile scripts are keyed by (x, y). A null or empty script deletes the one at that tile, another
     * replaces or adds it, and an empty script with none there does nothing.
     */
    public void setTileScript(int x, int y, String script) {
        boolean found = false;
        if (script == null) {
            script = "";
        }
        for (int i = 0; i < tileScripts.size(); i++) {
            Note n = (Note) tileScripts.elementAt(i);
            if (n.x == x && n.y == y) {
                found = true;
                if (script.length() == 0) {
                    tileScripts.removeElementAt(i);
                } else {
                    n.script = script;
                }
                break;
            }
        }
        if ((found == false) && (script.length() > 0)) {
            tileScripts.addElement(new Note(x, y, script));
        }
    }

    /**
     * Lays out a 300 px wide text block on the 320x240 screen, optionally below an image.
     */
    public void showTextPanel(String image, String text) {
        setState((byte) 7);
        if (image != null) {
            textPageImage = ImageLoader.load(
                    image, 1, null);
        }
        textPagePanel.setColorsAndBorder(1, 0xFFFF00, 0x03141F, 3);
        textPagePanel.lines = textPagePanel.wrapText(text, 300);
        int textWidth = textPagePanel.measureText(text);
        int textHeight = textPagePanel.getTextHeight();
        if (image == null) {
            if (textWidth < 300) {
                // Narrow text is centred. Width 200 and height 100 give textPageX 60 and textPageY
                // (240-100)/2-10 = 60.
                textPageX = (320 - textWidth) / 2;
                textPageY = (240 - textHeight) / 2 - 10;
            } else {
                textPageX = 10;
                // Text taller than 210 px is clipped to 210 and starts at the top instead of being
                // centred.
                if (textHeight > 210) {
                    textPageY = 10;
                    textPagePanel.setColorsAndHeight(0, 0xFFFF00, 0x03141F, 210);
                } else {
                    textPageY = (240 - textHeight) / 2 - 10;
                    textPagePanel.setColorsAndBorder(1, 0xFFFF00, 0x03141F, 3);
                }
            }
        } else {
            if (textWidth < 300) {
                textPageX = (320 - textWidth) / 2;
                // With an image the text starts 20 px below it, and the clip height shrinks by the
                // image height.
                textPageY = textPageImage.getHeight() + 10 + 10;
            } else {
                textPageX = 10;
                if (textHeight > 210 - textPageImage.getHeight()) {
                    textPageY = textPageImage.getHeight() + 10 + 10;
                    textPagePanel.setColorsAndHeight(0, 0xFFFF00, 0xFFFFFF, 210
                            - textPageImage.getHeight());
                } else {
                    textPageY = textPageImage.getHeight() + 10 + 10;
                    textPagePanel.setColors(0, 0xFFFF00, 0xFFFFFF);
                }
            }
        }
        // Wrapped again after the style changes above, so the stored lines match the final style.
        textPagePanel.lines = textPagePanel.wrapText(text, 300);
    }

    public void showMessage(String text, int duration, boolean enqueue) {
        if (enqueue) {
            messageQueue.addElement(text);
        }
        // The text shown is always the head of the queue, not necessarily the text passed in. With
        // enqueue false the queue must already hold a message.
        String current = (String) messageQueue.elementAt(0);
        this.messageDuration = duration;
        messageTime = 0;
        messagePanel.setColors(0, 6634755, 201759);
        messagePanel.setText(current, 320 - marginX * 2);
        int textWidth = messagePanel.measureText(current);
        int textHeight = messagePanel.getTextHeight();
        // Single line, wrapped block, or scrolling block filling the screen
        if (textWidth < 320 - marginX * 2) {
            messageX = (320 - textWidth) / 2;
            messageY = (240 - messagePanel.lineHeight) / 2;
            messageWidth = textWidth;
            this.messageHeight = messagePanel.lineHeight;
        } else if (textHeight < 240 - 2 * messagePanel.lineHeight) {
            // This works out to marginX: the wrapped block spans the full width between the
            // margins.
            messageX = (320 - (320 - marginX * 2)) / 2;
            messageY = (240 - textHeight) / 2;
            messageWidth = 320 - marginX * 2;
            this.messageHeight = textHeight;
        } else {
            messageX = marginX;
            messageY = marginY;
            messageWidth = 320 - marginX * 2;
            this.messageHeight = 240 - marginY * 2;
            // Text too tall to fit is given a fixed box between the margins and scrolls inside it.
            messagePanel.setColorsAndHeight(2, 16775601, 201759, this.messageHeight);
        }
        keyPressHint.posX = 160;
        // The marker sits 7 pixels below the bottom of the message box, centred on the
        // 320-pixel-wide screen.
        keyPressHint.posY = messageY + this.messageHeight + 10 - 3;
        setState((byte) 8);
    }

    public void showOptions(String[] options) {
        choiceMenu = new Menu();
        choiceMenu.framed = false;
        // At most three options are shown at once, with arrows while more lie above or below
        choiceMenu.scrollable = true;
        if (options.length < 4) {
            choiceMenu.setItems(options, options.length, 128, false);
        } else {
            choiceMenu.setItems(options, 3, 128, false);
        }
        setState((byte) 12);
    }

    public String getTileScript(int col, int row) {
        // Linear scan; the first entry matching both col and row wins, and null means none
        // matched.
        for (int k = 0; k < tileScripts.size(); k++) {
            Note entry = (Note) tileScripts.elementAt(k);
            if (entry.x == col && entry.y == row) {
                return entry.script;
            }
        }
        return null;
    }

    // Experience needed at the given level; none once the level cap is reached
    public int expForLevel(int level) {
        if (level == maxLevel) {
            return 0;
        }
        // Level 12 gives base 12*8+45=141 and factor 3, so 3*141*2=846. Level 0 gives 90. A level
        // above 60 leaves factor at 0 and also returns 0.
        int base = level * 8 + 45;
        int factor = 0;
        if (level < 5) {
            factor = 1;
        } else if (level < 10) {
            factor = 2;
        } else if (level < 15) {
            factor = 3;
        } else if (level < 20) {
            factor = 4;
        } else if (level < 60) {
            factor = 6;
        }
        return factor * base * 2;
    }

    public int findHeroIndex(int roleId) {
        int found = -1;
        // The loop does not stop at a match, so the last hero with this role id wins. Returns -1
        // and logs when no hero has the role id.
        for (int k = 0; k < heroes.length; k++) {
            if (heroes[k].id == roleId) {
                found = k;
            }
        }
        if (found == -1) {
            System.out.println(new StringBuffer().append("\u961f\u4f0d\u4e2d\u6ca1\u6709:RoleID ").append(roleId).toString());
            return -1;
        }
        return found;
    }

    public int findHeroTemplateIndex(int roleId) {
        int found = -1;
        // Searches heroTemplateIds for the id value and returns its position in that order, not an
        // index into heroes.
        for (int k = 0; k < heroTemplateIds.length; k++) {
            if (heroTemplateIds[k] == roleId) {
                found = k;
            }
        }
        if (found == -1) {
            System.out.println(new StringBuffer().append("\u961f\u4f0d\u4e2d\u6ca1\u6709:RoleID ").append(roleId).toString());
            return -1;
        }
        return found;
    }

    public void setPartyMember(int roleId, boolean join) {
        if (join) {
            DataEntry member = new DataEntry();
            member.id = roleId;
            partyMembers.addElement(member);
            Sprite actor = findSprite(roleTemplates[roleId].name);
            if (actor == null) {
                System.out.println("\u8981\u52a0\u5165\u961f\u4f0d\u7684\u89d2\u8272\u4e0d\u5b58\u5728");
            } else {
                // The actor is added to followers only when it is found by the role's name;
                // partyMembers gets the entry either way.
                actor.kind = 4;
                followers.addElement(actor);
            }
        } else {
            for (int k = 0; k < partyMembers.size(); k++) {
                if (((DataEntry) partyMembers.elementAt(k)).id == roleId) {
                    partyMembers.removeElementAt(k);
                    followers.removeElementAt(k - 1);
                }
            }
        }
    }

    public void learnSkill(int roleId, int skillId, boolean notify) {
        int heroIndex = findHeroIndex(roleId);
        // The first -1 ends the search. Because skills are kept packed, every known skill comes
        // before it, so duplicates are still caught. When no slot is -1, nothing is stored.
        for (int k = 0; k < heroes[heroIndex].skillIds.length; k++) {
            if (heroes[heroIndex].skillIds[k] == skillId) {
                System.out.println("\u8fd9\u4e2a\u6280\u80fd\u5df2\u7ecf\u5b66\u4f1a\u4e86\uff01");
                return;
            }
            if (heroes[heroIndex].skillIds[k] == -1) {
                heroes[heroIndex].skillIds[k] = skillId;
                heroes[heroIndex].skillCount++;
                break;
            }
        }
        if (notify) {
            showMessage(new StringBuffer().append("<653d03>").append(heroes[heroIndex].name).append("^ \u5b66\u4f1a\u4e86:")
                    .append("<653d03>").append(skills[skillId].name).toString(), 0, true);
        }
    }

    public void forgetSkill(int roleId, int skillId, boolean notify) {
        int heroIndex = findHeroIndex(roleId);
        int k = 0;
        while (k < heroes[heroIndex].skillIds.length) {
            if (heroes[heroIndex].skillIds[k] != skillId) {
                k++;
                continue;
            }
            heroes[heroIndex].skillIds[k] = -1;
            heroes[heroIndex].skillCount--;
            // Shift the remaining skills down to close the gap
            for (int n = k; n < heroes[heroIndex].skillIds.length; n++) {
                if (n == heroes[heroIndex].skillIds.length - 1) {
                    heroes[heroIndex].skillIds[n] = -1;
                } else {
                    heroes[heroIndex].skillIds[n] = heroes[heroIndex].skillIds[n + 1];
                }
            }
            break;
        }
        if (notify) {
            showMessage(new StringBuffer().append("<2beeb7>").append(heroes[heroIndex].name).append("^ \u9057\u5fd8\u4e86:")
                    .append("<e6582d>").append(skills[skillId].name).toString(), 0, true);
        }
    }

    public String[] getSkillNames(int roleId) {
        int heroIndex = findHeroIndex(roleId);
        String[] names = new String[heroes[heroIndex].skillCount];
        for (int k = 0; k < names.length; k++) {
            names[k] = skills[heroes[heroIndex].skillIds[k]].name;
        }
        return names;
    }

    public String[] getSkillCosts(int roleId) {
        int heroIndex = findHeroIndex(roleId);
        String[] values = new String[heroes[heroIndex].skillCount];
        for (int k = 0; k < values.length; k++) {
            values[k] = new StringBuffer().append(scaleStat(heroes[heroIndex].level, skills[heroes[heroIndex].skillIds[k]].cost)).append(" ").toString();
        }
        return values;
    }

    public static int scaleStat(int level, int base) {
        // Integer math runs left to right, so the bonus grows only every 10 levels. Level 25 with
        // base 30 gives 25/10=2, then 2*30*2/3=40, so 70. Levels 0 to 9 return base unchanged.
        return base + level / 10 * base * 2 / 3;
    }

    public boolean equip(int roleId, int equipId) {
        int heroIndex = findHeroIndex(roleId);
        if (heroes[heroIndex].level < equipTemplates[equipId].requiredLevel) {
            showMessage("\u89d2\u8272\u7b49\u7ea7\u4e0d\u591f", 0, true);
            return false;
        }
        int allowed = 0;
        for (int k = 0; k < heroes[heroIndex].allowedJobs.length; k++) {
            if (heroes[heroIndex].allowedJobs[k] == equipTemplates[equipId].job) {
                allowed = 1;
            }
        }
        if (allowed == 0) {
            showMessage("\u8be5\u89d2\u8272\u4e0d\u80fd\u88c5\u5907\u8fd9\u4ef6\u7269\u54c1", 0, true);
            return false;
        }
        // An occupied slot is emptied first, so its stats and any set bonus come off and the old
        // piece goes back to the inventory before the new one is taken out.
        if (heroes[heroIndex].equipSlots[equipTemplates[equipId].slot] != -1) {
            unequip(roleId, equipTemplates[equipId].slot);
        }
        inventory.removeEquipment(equipId, 1);
        heroes[heroIndex].equipSlots[equipTemplates[equipId].slot] = equipId;
        heroes[heroIndex].maxHp += equipTemplates[equipId].hp;
        // Current hp and mp rise along with the maxima, so equipping works as an instant heal by
        // the same amount.
        heroes[heroIndex].hp += equipTemplates[equipId].hp;
        heroes[heroIndex].maxMp += equipTemplates[equipId].mp;
        heroes[heroIndex].mp += equipTemplates[equipId].mp;
        heroes[heroIndex].attack += equipTemplates[equipId].attack;
        heroes[heroIndex].defense += equipTemplates[equipId].defense;
        heroes[heroIndex].magicAttack += equipTemplates[equipId].magicAttack;
        heroes[heroIndex].magicDefense += equipTemplates[equipId].magicDefense;
        heroes[heroIndex].speed += equipTemplates[equipId].speed;
        heroes[heroIndex].critical += equipTemplates[equipId].critical;
        // Completing a set adds the set's own bonus
        if (equipTemplates[equipId].setId != 0 && isSetComplete(roleId, equipTemplates[equipId].setId)) {
            // The set id is itself an index into equipTemplates; that entry's stats are the set bonus. It
            // is checked after the new piece is placed, so that piece counts toward completing the
            // set.
            heroes[heroIndex].maxHp += equipTemplates[equipTemplates[equipId].setId].hp;
            heroes[heroIndex].hp += equipTemplates[equipTemplates[equipId].setId].hp;
            heroes[heroIndex].maxMp += equipTemplates[equipTemplates[equipId].setId].mp;
            heroes[heroIndex].mp += equipTemplates[equipTemplates[equipId].setId].mp;
            heroes[heroIndex].attack += equipTemplates[equipTemplates[equipId].setId].attack;
            heroes[heroIndex].defense += equipTemplates[equipTemplates[equipId].setId].defense;
            heroes[heroIndex].magicAttack += equipTemplates[equipTemplates[equipId].setId].magicAttack;
            heroes[heroIndex].magicDefense += equipTemplates[equipTemplates[equipId].setId].magicDefense;
            heroes[heroIndex].speed += equipTemplates[equipTemplates[equipId].setId].speed;
            heroes[heroIndex].critical += equipTemplates[equipTemplates[equipId].setId].critical;
            // Slot 4 records the set entry, so unequip can later tell that a set bonus is active
            // and which entry's stats to subtract.
            heroes[heroIndex].equipSlots[4] = equipTemplates[equipTemplates[equipId].setId].id;
            showMessage(new StringBuffer().append("\u5957\u88c5\uff1a<8cde20>").append(equipTemplates[equipTemplates[equipId].setId].name)
                    .append(" ^\u5df2\u51d1\u9f50").toString(), 0, true);
        }
        return true;
    }

    public void unequip(int roleId, int slot) {
        int heroIndex = findHeroIndex(roleId);
        if (heroes[heroIndex].equipSlots[slot] == -1) {
            System.out.println("\u8fd9\u4e2a\u90e8\u4f4d\u6ca1\u6709\u7269\u54c1\u597d\u5378\u4e0b");
        } else {
            heroes[heroIndex].maxHp -= equipTemplates[heroes[heroIndex].equipSlots[slot]].hp;
            // Current hp and mp drop along with the maxima and are not clamped here.
            heroes[heroIndex].hp -= equipTemplates[heroes[heroIndex].equipSlots[slot]].hp;
            heroes[heroIndex].maxMp -= equipTemplates[heroes[heroIndex].equipSlots[slot]].mp;
            heroes[heroIndex].mp -= equipTemplates[heroes[heroIndex].equipSlots[slot]].mp;
            heroes[heroIndex].attack -= equipTemplates[heroes[heroIndex].equipSlots[slot]].attack;
            heroes[heroIndex].defense -= equipTemplates[heroes[heroIndex].equipSlots[slot]].defense;
            heroes[heroIndex].magicAttack -= equipTemplates[heroes[heroIndex].equipSlots[slot]].magicAttack;
            heroes[heroIndex].magicDefense -= equipTemplates[heroes[heroIndex].equipSlots[slot]].magicDefense;
            heroes[heroIndex].speed -= equipTemplates[heroes[heroIndex].equipSlots[slot]].speed;
            heroes[heroIndex].critical -= equipTemplates[heroes[heroIndex].equipSlots[slot]].critical;
            System.out.println(new StringBuffer().append(equipTemplates[heroes[heroIndex].equipSlots[slot]].setId).append("ffffffffffffffff ")
                    .append(heroes[heroIndex].equipSlots[4]).toString());
            // Slot 4 holds the active set bonus
            if (equipTemplates[heroes[heroIndex].equipSlots[slot]].setId != 0 && heroes[heroIndex].equipSlots[4] != -1) {
                heroes[heroIndex].maxHp -= equipTemplates[heroes[heroIndex].equipSlots[4]].hp;
                heroes[heroIndex].hp -= equipTemplates[heroes[heroIndex].equipSlots[4]].hp;
                heroes[heroIndex].maxMp -= equipTemplates[heroes[heroIndex].equipSlots[4]].mp;
                heroes[heroIndex].mp -= equipTemplates[heroes[heroIndex].equipSlots[4]].mp;
                heroes[heroIndex].attack -= equipTemplates[heroes[heroIndex].equipSlots[4]].attack;
                heroes[heroIndex].defense -= equipTemplates[heroes[heroIndex].equipSlots[4]].defense;
                heroes[heroIndex].magicAttack -= equipTemplates[heroes[heroIndex].equipSlots[4]].magicAttack;
                heroes[heroIndex].magicDefense -= equipTemplates[heroes[heroIndex].equipSlots[4]].magicDefense;
                heroes[heroIndex].speed -= equipTemplates[heroes[heroIndex].equipSlots[4]].speed;
                heroes[heroIndex].critical -= equipTemplates[heroes[heroIndex].equipSlots[4]].critical;
                showMessage(new StringBuffer().append("\u5957\u88c5\uff1a<8cde20>").append(equipTemplates[heroes[heroIndex].equipSlots[4]].name)
                        .append(" ^\u6548\u679c\u5df2\u53d6\u6d88").toString(), 0, true);
                heroes[heroIndex].equipSlots[4] = -1;
            }
            // addEquipment reads the slot, so the piece is returned to the inventory before the slot
            // is set to -1.
            inventory.addEquipment(heroes[heroIndex].equipSlots[slot], 1);
            heroes[heroIndex].equipSlots[slot] = -1;
        }
    }

    boolean isSetComplete(int roleId, int setId) {
        int heroIndex = findHeroIndex(roleId);
        for (int k = 0; k < equipTemplates[setId].setPieces.length; k++) {
            // setPieces holds equip ids. Each piece must be in the slot given by its own slot
            // field.
            if (heroes[heroIndex].equipSlots[equipTemplates[equipTemplates[setId].setPieces[k]].slot] != equipTemplates[setId].setPieces[k]) {
                return false;
            }
        }
        return true;
    }

    String[] getEquipNames(int roleId) {
        int heroIndex = -1;
        for (int k = 0; k < heroes.length; k++) {
            if (heroes[k].id == roleId) {
                heroIndex = k;
            }
        }
        if (heroIndex == -1) {
            System.out.println(new StringBuffer().append("\u961f\u4f0d\u4e2d\u6ca1\u6709:RoleID ").append(roleId).toString());
            return null;
        }
        // One name per entry in equipSlotNames. Returns null when no hero has the role id.
        String[] names = new String[equipSlotNames.length];
        for (int k = 0; k < names.length; k++) {
            if (heroes[heroIndex].equipSlots[k] == -1) {
                names[k] = "\u672a\u88c5\u5907";
            } else {
                names[k] = equipTemplates[heroes[heroIndex].equipSlots[k]].name;
            }
        }
        return names;
    }

    String equipDescription(int equipId) {
        // Returns an empty string for -1 or an id past the end of equipTemplates.
        if (equipId != -1 && equipId <= equipTemplates.length - 1) {
            String text = new StringBuffer().append("\u9700\u8981\u7b49\u7ea7:").append(equipTemplates[equipId].requiredLevel).toString();
            // Only stats that are not zero get a line.
            if (equipTemplates[equipId].hp != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].hp).append("\u751f\u547d").toString();
            }
            if (equipTemplates[equipId].mp != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].mp).append("\u9b54\u6cd5").toString();
            }
            if (equipTemplates[equipId].attack != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].attack).append("\u653b\u51fb").toString();
            }
            if (equipTemplates[equipId].defense != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].defense).append("\u9632\u5fa1").toString();
            }
            if (equipTemplates[equipId].magicAttack != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].magicAttack).append("\u9b54\u653b").toString();
            }
            if (equipTemplates[equipId].magicDefense != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].magicDefense).append("\u9b54\u9632").toString();
            }
            if (equipTemplates[equipId].critical != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].critical).append("\u66b4\u51fb").toString();
            }
            if (equipTemplates[equipId].speed != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equipTemplates[equipId].speed).append("\u901f\u5ea6").toString();
            }
            String withDescription = new StringBuffer().append(text).append("\n<0cf9ff>").append(equipTemplates[equipId].description).append("^").toString();
            if (equipTemplates[equipId].setId != 0) {
                String withSet = new StringBuffer().append(withDescription).append("\n<ffff00>\u5957\u88c5\uff1a")
                        .append(equipTemplates[equipTemplates[equipId].setId].name).toString();
                // The piece names and the set effect come from the set entry, not from the piece
                // being described.
                for (int k = 0; k < equipTemplates[equipTemplates[equipId].setId].setPieceNames.length; k++) {
                    withSet = new StringBuffer().append(withSet).append("\n<B6B6B6>").append(equipTemplates[equipTemplates[equipId].setId].setPieceNames[k]).append("^")
                            .toString();
                }
                String withEffectTitle = new StringBuffer().append(withSet).append("\n<ffff00>\u5957\u88c5\u6548\u679c\uff1a^").toString();
                withDescription = new StringBuffer().append(withEffectTitle).append("\n").append(equipTemplates[equipTemplates[equipId].setId].setEffect).toString();
            }
            return withDescription;
        }
        System.out.println("\u6ca1\u6709\u8fd9\u4e2a\u88c5\u5907");
        return "";
    }

    String questDescription(int questId) {
        String text = new StringBuffer().append("<ffff00>").append(quests[questId].text).append("^").toString();
        if (quests[questId].requirements != null) {
            // Requirements are stored as (id, amount) pairs
            if (quests[questId].kind == 1) {
                text = new StringBuffer().append(text).append("\n<00aeff>\u9700\u8981\u7269\u54c1:^").toString();
                for (int k = 0; k < quests[questId].requirements.length / 2; k++) {
                    // For item quests, progress is the current inventory count, not a stored
                    // counter.
                    text = new StringBuffer().append(text).append("\n").append(itemTable[quests[questId].requirements[k * 2]].name).append(":")
                            .append(inventory.getItemCount(quests[questId].requirements[k * 2])).append("/").append(quests[questId].requirements[k * 2 + 1])
                            .toString();
                }
            } else if (quests[questId].kind == 2) {
                text = new StringBuffer().append(text).append("\n<00aeff>\u6740\u6b7b\u602a\u7269:^").toString();
                for (int k = 0; k < quests[questId].requirements.length / 2; k++) {
                    int killed = 0;
                    for (int n = 0; n < killCounters.size(); n++) {
                        if (((DataEntry) killCounters.elementAt(n)).id == questId) {
                            // A kill count appears only while the quest is in killCounters, and
                            // progress[k] matches the k-th (monster, amount) pair. Otherwise it
                            // shows 0.
                            killed = ((DataEntry) killCounters.elementAt(n)).progress[k];
                        }
                    }
                    text = new StringBuffer().append(text).append("\n").append(fightNpcs[quests[questId].requirements[k * 2]].name).append(":")
                            .append(killed).append("/").append(quests[questId].requirements[k * 2 + 1]).toString();
                }
            }
        }
        if (quests[questId].rewardMoney != 0 && quests[questId].rewardExp != 0 && quests[questId].rewardItems != null && quests[questId].rewardEquips != null) {
            text = new StringBuffer().append(text).append("\n<0cf9ff>\u4efb\u52a1\u5956\u52b1^").toString();
        }
        if (quests[questId].rewardMoney != 0) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u91d1\u94b1:^").append(quests[questId].rewardMoney).toString();
        }
        if (quests[questId].rewardExp != 0) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u7ecf\u9a8c:^").append(quests[questId].rewardExp).toString();
        }
        if (quests[questId].rewardItems != null) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u5956\u52b1\u9053\u5177:^").toString();
            // rewardItems are (item id, count) pairs. rewardEquips below are plain equip ids
            // with no count.
            for (int k = 0; k < quests[questId].rewardItems.length / 2; k++) {
                text = new StringBuffer().append(text).append("\n").append(itemTable[quests[questId].rewardItems[k * 2]].name).append("*")
                        .append(quests[questId].rewardItems[k * 2 + 1]).toString();
            }
        }
        if (quests[questId].rewardEquips != null) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u5956\u52b1\u88c5\u5907:^").toString();
            for (int k = 0; k < quests[questId].rewardEquips.length; k++) {
                text = new StringBuffer().append(text).append("\n").append(EquipData.typePrefixes[equipTemplates[quests[questId].rewardEquips[k]].type])
                        .append(equipTemplates[quests[questId].rewardEquips[k]].name).append("^").toString();
            }
        }
        return text;
    }

    Vector getEquipableItems(int roleId, int type) {
        int heroIndex = findHeroIndex(roleId);
        Vector vector = inventory.getEquipsOfType(type);
        for (int k = 0; k < vector.size(); k++) {
            int allowed = 0;
            for (int n = 0; n < heroes[heroIndex].allowedJobs.length; n++) {
                if (heroes[heroIndex].allowedJobs[n] == equipTemplates[((DataEntry) vector.elementAt(k)).id].job) {
                    allowed = 1;
                }
            }
            if (allowed == 0) {
                // Elements are removed while iterating, so k steps back to avoid skipping the
                // element that moves into this position. The vector from the inventory is filtered
                // in place and returned.
                vector.removeElementAt(k);
                k--;
            }
        }
        return vector;
    }

    // Hp and mp gained from an item, clamped so each stays between 1 and its maximum
    public int[] computeItemRecovery(int roleId, int itemId) {
        int heroIndex = findHeroIndex(roleId);
        int[] gains = new int[2];
        if (itemTable[itemId].hpRestore != 0) {
            gains[0] += itemTable[itemId].hpRestore;
        }
        if (itemTable[itemId].hpPercent != 0) {
            // Percent gains use integer division: 30 percent of a maxHp of 250 adds 75.
            gains[0] += itemTable[itemId].hpPercent * heroes[heroIndex].maxHp / 100;
        }
        if (itemTable[itemId].mpRestore != 0) {
            gains[1] += itemTable[itemId].mpRestore;
        }
        if (itemTable[itemId].mpPercent != 0) {
            gains[1] += itemTable[itemId].mpPercent * heroes[heroIndex].maxMp / 100;
        }
        // A hero at 240 of 250 hp gets 10, not 75. A negative gain is cut so at least 1 is left:
        // at 20 hp, a gain of -50 becomes -19. The gains are only returned; the hero is not
        // changed.
        if (heroes[heroIndex].hp + gains[0] > heroes[heroIndex].maxHp) {
            gains[0] = heroes[heroIndex].maxHp - heroes[heroIndex].hp;
        }
        if (heroes[heroIndex].hp + gains[0] < 1) {
            gains[0] = -heroes[heroIndex].hp + 1;
        }
        if (heroes[heroIndex].mp + gains[1] > heroes[heroIndex].maxMp) {
            gains[1] = heroes[heroIndex].maxMp - heroes[heroIndex].mp;
        }
        if (heroes[heroIndex].mp + gains[1] < 1) {
            gains[1] = -heroes[heroIndex].mp + 1;
        }
        return gains;
    }

    public void addLevels(int heroId, int count, boolean notify) {

        int index = findHeroIndex(heroId);

        for (int step = 0; step < count; step++) {

            Hero hero = this.heroes[index];

            // The level is raised before the cap check, so the check sees the new level; past
            // maxLevel it is put back.
            hero.level = hero.level + 1;

            if (this.heroes[index].level > maxLevel) {

                hero.level = maxLevel;

                System.out.println("已经达到最高等级");

                return;
            }

            // Each step adds one row of levelTable, chosen by the hero's growthIndex, and refills
            // hp and mp to the new maxima.
            hero.maxHp += levelTable[this.heroes[index].growthIndex].hpGrowth;

            this.heroes[index].hp = this.heroes[index].maxHp;

            hero.maxMp += levelTable[this.heroes[index].growthIndex].mpGrowth;

            this.heroes[index].mp = this.heroes[index].maxMp;

            hero.attack += levelTable[this.heroes[index].growthIndex].attackGrowth;

            hero.defense += levelTable[this.heroes[index].growthIndex].defenseGrowth;

            hero.magicAttack += levelTable[this.heroes[index].growthIndex].magicAttackGrowth;

            hero.speed += levelTable[this.heroes[index].growthIndex].speedGrowth;

            hero.magicDefense += levelTable[this.heroes[index].growthIndex].magicDefenseGrowth;

            hero.critical += levelTable[this.heroes[index].growthIndex].criticalGrowth;

            this.heroes[index].expGained = 0;

            // expToNext is recomputed from expForLevel for the level just reached, as initHeroes
            // does; at maxLevel it is 0.
            this.heroes[index].expToNext = this.expForLevel(this.heroes[index].level);

            // Skills are granted only on the exact step that reaches level 5, 10 or 15, and only
            // for heroes 0, 1 and 2.
            if (heroId == 0) {

                if (this.heroes[index].level == 5) {

                    this.learnSkill(0, 1, notify);
                }

                if (this.heroes[index].level == 10) {

                    this.learnSkill(0, 2, notify);
                }

                if (this.heroes[index].level == 15) {

                    this.learnSkill(0, 10, notify);
                }
            }

            if (heroId == 1) {

                if (this.heroes[index].level == 5) {

                    this.learnSkill(1, 7, notify);
                }

                if (this.heroes[index].level == 10) {

                    this.learnSkill(1, 8, notify);
                }

                if (this.heroes[index].level == 15) {

                    this.learnSkill(1, 9, notify);
                }
            }

            if (heroId == 2) {

                if (this.heroes[index].level == 5) {

                    this.learnSkill(2, 4, notify);
                }

                if (this.heroes[index].level == 10) {

                    this.learnSkill(2, 5, notify);
                }

                if (this.heroes[index].level == 15) {

                    this.learnSkill(2, 19, notify);
                }
            }

            if (notify) {

                this.showMessage(String.valueOf(this.heroes[index].name).concat("升至")
                        .concat(String.valueOf(this.heroes[index].level)), 0, true);
            }
        }
    }

    public void addExperience(int heroId, int amount) {

        int index = findHeroIndex(heroId);

        // At maxLevel the amount is dropped rather than stored.
        if (this.heroes[index].level == maxLevel) {

            System.out.println("已经达到最高等级");

            return;
        }

        Hero hero = this.heroes[index];

        hero.expGained += amount;

        if (this.heroes[index].expGained >= this.heroes[index].expToNext) {

            int leftover = this.heroes[index].expGained - this.heroes[index].expToNext;

            this.addLevels(heroId, 1, true);

            // Levelling resets expGained to 0 and sets a new expToNext, so the surplus is re-added
            // to the fresh counter. For example, expToNext 100 and expGained 250 gives one level
            // and 150 carried over, which may level again. Recursion depth equals the levels
            // gained.
            this.addExperience(heroId, leftover);
        }
    }

    public void addQuest(int questId, boolean urgent) {

        DataEntry entry = new DataEntry();

        entry.id = questId;

        // An urgent quest goes to the front of activeQuests; others are appended.
        if (urgent) {

            entry.value = 1;

            if (activeQuests.size() == 0) {

                activeQuests.addElement(entry);
            } else {

                activeQuests.insertElementAt(entry, 0);
            }
        } else {

            activeQuests.addElement(entry);
        }

        if (quests[questId].kind == 2) {

            entry = new DataEntry();

            entry.id = questId;

            // requirements holds (fightNpcs index, count) pairs, so a kind-2 quest gets one progress
            // counter per pair. A length of 6 gives 3 counters.
            entry.progress = new int[quests[questId].requirements.length / 2];

            killCounters.addElement(entry);
        }

        this.showMessage("得到新任务-".concat(String.valueOf(quests[questId].name)), 0, true);
    }

    void completeQuest(int questId) {

        this.showMessage("任务".concat(String.valueOf(quests[questId].name)).concat("完成"), 0, true);

        if (quests[questId].rewardMoney != 0) {

            inventory.gold += quests[questId].rewardMoney;

            this.showMessage("得到金钱："
                    .concat(String.valueOf(quests[questId].rewardMoney)), 0, true);
        }

        if (quests[questId].rewardExp != 0) {

            this.showMessage("得到经验："
                    .concat(String.valueOf(quests[questId].rewardExp)), 0, true);

            // Every party member gets the full quest experience and may level up, with messages.
            for (int i = 0; i < partyMembers.size(); i++) {

                this.addExperience(((DataEntry) partyMembers.elementAt(i)).id, quests[questId].rewardExp);
            }
        }

        if (quests[questId].rewardItems != null) {

            // items holds (itemId, count) pairs.
            for (int i = 0; i < quests[questId].rewardItems.length / 2; i++) {

                this.obtainItem(quests[questId].rewardItems[i * 2], quests[questId].rewardItems[i * 2 + 1]);
            }
        }

        if (quests[questId].rewardEquips != null) {

            // Each listed equipment id is granted once.
            for (int i = 0; i < quests[questId].rewardEquips.length; i++) {

                this.obtainEquipment(quests[questId].rewardEquips[i], 1);
            }
        }

        // The required items are taken from the inventory only after the rewards are granted.
        if (quests[questId].requirements != null) {

            for (int i = 0; i < quests[questId].requirements.length / 2; i++) {

                inventory.removeItem(quests[questId].requirements[i * 2], quests[questId].requirements[i * 2 + 1]);
            }
        }

        if (quests[questId].kind == 2) {

            for (int i = 0; i < killCounters.size(); i++) {

                if (((DataEntry) killCounters.elementAt(i)).id == questId) {

                    killCounters.removeElementAt(i);
                }
            }
        }

        for (int i = 0; i < activeQuests.size(); i++) {

            if (((DataEntry) activeQuests.elementAt(i)).id == questId) {

                activeQuests.removeElementAt(i);
            }
        }
    }

    boolean checkQuestRequirements(int questId) {

        int varIndex = findVarIndex("ISMISSION");

        // ISMISSION is cleared first, so every path leaves it at 0 or 1 to match the return value.
        setVar(varNames[varIndex], 0);

        // A quest with no requirements always counts as met.
        if (quests[questId].requirements == null) {

            setVar(varNames[varIndex], 1);

            return true;
        }

        // Kind 1 compares inventory counts against the required counts.
        if (quests[questId].kind == 1) {

            for (int i = 0; i < quests[questId].requirements.length / 2; i++) {

                if (inventory.getItemCount(quests[questId].requirements[i * 2]) < quests[questId].requirements[i * 2 + 1]) {

                    setVar(varNames[varIndex], 0);

                    return false;
                }
            }

            setVar(varNames[varIndex], 1);

            return true;
        }

        // Kind 2 compares the progress counters of this quest's killCounters entry against the
        // required counts.
        if (quests[questId].kind == 2) {

            DataEntry entry = new DataEntry();

            for (int i = 0; i < killCounters.size(); i++) {

                if (((DataEntry) killCounters.elementAt(i)).id == questId) {

                    entry = (DataEntry) killCounters.elementAt(i);
                }
            }

            for (int i = 0; i < quests[questId].requirements.length / 2; i++) {

                if (entry.progress[i] < quests[questId].requirements[i * 2 + 1]) {

                    setVar(varNames[varIndex], 0);

                    return false;
                }
            }

            setVar(varNames[varIndex], 1);

            return true;
        }

        // Any other kind never counts as met.
        return false;
    }

    void obtainItem(int itemId, int count) {

        // Zero or negative counts are ignored, with no inventory change and no message.
        if (count < 1) {

            return;
        }

        inventory.addItem(itemId, count);

        // The item's display name is read from itemTable at the same index.
        this.showMessage("得到道具：".concat(String.valueOf(itemTable[itemId].name)).concat("*").concat(String.valueOf(count)), 0, true);

        for (int i = 0; i < activeQuests.size(); i++) {

            int questId = ((DataEntry) activeQuests.elementAt(i)).id;

            // This also rewrites the ISMISSION variable as a side effect. The "collected" message
            // appears only for a kind-1 quest whose requirements are now all met and that lists
            // the item just received.
            if (quests[questId].requirements != null && quests[questId].kind == 1 && this.checkQuestRequirements(questId)) {

                for (int j = 0; j < quests[questId].requirements.length / 2; j++) {

                    if (itemId == quests[questId].requirements[j * 2]) {

                        this.showMessage(String.valueOf(quests[questId].name).concat("-任务物品已集齐"), 0, true);
                    }
                }
            }
        }
    }

    void obtainEquipment(int equipId, int count) {

        if (count < 1) {

            return;
        }

        inventory.addEquipment(equipId, count);

        // Equipment with a positive type has its type name put before its own name; a count
        // above 1 adds "*count".
        if (equipTemplates[equipId].type > 0) {

            if (count == 1) {

                this.showMessage("得到装备："
                        .concat(String.valueOf(EquipData.typePrefixes[equipTemplates[equipId].type])).concat(String.valueOf(equipTemplates[equipId].name)), 0, true);
            } else {

                this.showMessage("得到装备：".concat(String.valueOf(EquipData.typePrefixes[equipTemplates[equipId].type])).concat(String.valueOf(equipTemplates[equipId].name)).concat("^*").concat(String.valueOf(count)), 0, true);
            }
        } else if (count == 1) {

            this.showMessage("得到装备：".concat(String.valueOf(equipTemplates[equipId].name)), 0, true);
        } else {

            this.showMessage("得到装备：".concat(String.valueOf(equipTemplates[equipId].name)).concat("^*").concat(String.valueOf(count)), 0, true);
        }
    }

    static String buildSkillDescription(int level, int skillId) {

        // The <......> tags and ^ are markup for the game's text renderer and must stay paired
        // with the text they wrap.
        String text = String.valueOf(new StringBuffer("<86f14b>").append(skills[skillId].name).append("^"));

        // Target 0 is labelled single-target; any other target is labelled multi-target.
        if (skills[skillId].target == 0) {

            text = text.concat("(单体)\n");
        } else if (skills[skillId].target != 0) {

            text = text.concat("(群体)\n");
        }

        // The displayed MP cost is scaled by the given level through scaleStat.
        text = text.concat("<0cf9ff>消魔:").concat(String.valueOf(scaleStat(level, skills[skillId].cost))).concat("^\n");

        // Kinds 3 and 4 get no effect line. Kind 0 is physical damage, 1 is magic damage and 2 is
        // healing. A power of 0 or a percentBonus of 0 leaves that part out.
        if (skills[skillId].kind != 4 && skills[skillId].kind != 3) {

            if (skills[skillId].kind == 0) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].power)).concat("点伤害附加").concat(String.valueOf(skills[skillId].percentBonus)).concat("%物理攻击点伤害");
                } else if (skills[skillId].power != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].power)).concat("点物理伤害");
                } else if (skills[skillId].percentBonus != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].percentBonus)).concat("%物理攻击点伤害");
                }
            } else if (skills[skillId].kind == 1) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].power)).concat("点伤害附加").concat(String.valueOf(skills[skillId].percentBonus)).concat("%魔法攻击点伤害");
                } else if (skills[skillId].power != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].power)).concat("点魔法伤害");
                } else if (skills[skillId].percentBonus != 0) {

                    text = text.concat("造成").concat(String.valueOf(skills[skillId].percentBonus)).concat("%魔法攻击点伤害");
                }
            } else if (skills[skillId].kind == 2) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = text.concat("回复").concat(String.valueOf(skills[skillId].power)).concat("点附加").concat(String.valueOf(skills[skillId].percentBonus)).concat("%魔法攻击点生命值");
                } else if (skills[skillId].power != 0) {

                    text = text.concat("回复").concat(String.valueOf(skills[skillId].power)).concat("点生命值");
                } else if (skills[skillId].percentBonus != 0) {

                    text = text.concat("回复").concat(String.valueOf(skills[skillId].percentBonus)).concat("%魔法攻击点生命值");
                }
            }
        }

        return text.concat("\n<ffff00>描述：").concat(String.valueOf(skills[skillId].info));
    }

    public void startBattle(int enemyId, int backdrop, int escapeForbidden, String title, String subtitle, int extra) {

        this.battle.defaultEnemyId = enemyId;

        this.battle.backdrop = backdrop;

        this.battle.escapeForbidden = escapeForbidden;

        this.battle.title = title;

        this.battle.subtitle = subtitle;

        // The battle fields must be set before switching to state 15 and activating the battle.
        this.setState((byte) 15);

        this.setScriptState(1);

        this.battle.setActive(true);
    }

    void panCamera(int dx, int dy, int speed, boolean snapToPlayer) {

        // The offsets are stored negated.
        this.panRemainingX = -dx;

        this.panRemainingY = -dy;

        this.panSpeed = speed;

        // Snapping puts panTarget on the player before it becomes the camera target.
        if (snapToPlayer) {

            this.panTarget.posX = this.player.posX;

            this.panTarget.posY = this.player.posY;
        }

        this.cameraTarget = this.panTarget;

        this.setState((byte) 16);

        this.setScriptState(1);
    }

    void shiftFollowTrail() {

        // Shift oldest-first so each entry moves back one slot before it is overwritten; the last
        // entry is dropped and slot 0 takes the player's current position and direction.
        for (int i = this.followTrail.length - 1; i > 0; i--) {

            this.followTrail[i][0] = this.followTrail[i - 1][0];

            this.followTrail[i][1] = this.followTrail[i - 1][1];

            this.followTrail[i][2] = this.followTrail[i - 1][2];
        }

        this.followTrail[0][0] = this.player.posX;

        this.followTrail[0][1] = this.player.posY;

        // Followers read the trail at index (i + 1) * 5, so the 11-entry trail holds at most two
        // followers (indices 5 and 10); a third would index 15 and throw.
        this.followTrail[0][2] = this.player.direction;

        // each follower stands five recorded steps behind the one before it
        for (int i = 0; i < this.followers.size(); i++) {

            ((Sprite) this.followers.elementAt(i)).posX = this.followTrail[(i + 1) * 5][0];

            ((Sprite) this.followers.elementAt(i)).posY = this.followTrail[(i + 1) * 5][1];

            ((Sprite) this.followers.elementAt(i)).direction = (byte) this.followTrail[(i + 1) * 5][2];

            ((Sprite) this.followers.elementAt(i)).moved = true;
        }
    }

    void rebuildFollowTrail() {

        for (int i = 0; i < this.followTrail.length; i++) {

            if (i == 0) {

                this.followTrail[i][0] = this.player.posX;

                this.followTrail[i][1] = this.player.posY;

                this.followTrail[i][2] = this.player.direction;
            } else {

                // Each later entry is player.speed further behind the player along one axis:
                // direction 0 raises y, 1 lowers y, 2 raises x and 3 lowers x. The other
                // coordinate keeps its stored value, and any other direction leaves the position
                // as it was.
                switch (this.player.direction) {

                    case 0:
                        this.followTrail[i][1] = this.followTrail[i - 1][1] + this.player.speed;

                        break;

                    case 1:
                        this.followTrail[i][1] = this.followTrail[i - 1][1] - this.player.speed;

                        break;

                    case 2:
                        this.followTrail[i][0] = this.followTrail[i - 1][0] + this.player.speed;
                        break;

                    case 3:
                        this.followTrail[i][0] = this.followTrail[i - 1][0] - this.player.speed;
                        break;
                }

                this.followTrail[i][2] = this.player.direction;
            }
        }
    }

    public void initStartingState() {

        // notify is false, so these 39 levels show no messages, but the level 5, 10 and 15 skills
        // are still learned.
        this.addLevels(0, 39, false);

        this.addLevels(1, 39, false);

        this.equip(0, 34);

        this.equip(0, 35);

        this.equip(0, 36);

        this.equip(0, 37);

        this.equip(1, 68);

        this.equip(1, 69);

        this.equip(1, 70);

        this.equip(1, 71);

        inventory.addItem(3, 10);

        inventory.addItem(8, 10);

        inventory.addItem(12, 10);

        inventory.addItem(16, 10);
    }

    public void resetHeroes() {

        this.initHeroes();
    }

    public void setSunlight(boolean enabled) {

        // Disabling drops the image reference as well as clearing sunlightOn.
        if (enabled) {

            this.sunlightOn = true;

            this.sunlightImage = ImageLoader.loadImage("/yangguang.png");
        } else {

            this.sunlightOn = false;

            this.sunlightImage = null;
        }
    }

    public void loadSlotLabels() {

        try {

            RecordStore store = RecordStore.openRecordStore("RPGYououMHQY1", true);

            // A new or empty store is given the default labels by saveSlotLabels, which also shows the
            // dialog, so this path returns early.
            if (store.getNumRecords() <= 0) {

                this.saveSlotLabels();

                store.closeRecordStore();

                store = null;

                return;
            }

            // Record 1 holds the three slot labels as UTF strings, in the order saveSlotLabels writes
            // them.
            byte[] record = store.getRecord(1);

            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);

            DataInputStream dataStream = new DataInputStream(byteStream);

            slotLabels[0] = dataStream.readUTF();

            slotLabels[1] = dataStream.readUTF();

            slotLabels[2] = dataStream.readUTF();

            dataStream.close();
            dataStream = null;
            byteStream = null;
            record = null;
            store.closeRecordStore();

            store = null;
            ImageLoader.releaseUnused();
        } catch (Exception e) {

            // A read failure keeps the labels already in memory, so the dialog still shows
            // something.
        }

        slotMenu.setItems(slotLabels, slotLabels.length, 128, false);

        // The dialog is centred on a 320x240 screen.
        slotMenu.setPosition((320 - slotMenu.width) / 2, (240 - slotMenu.height) / 2);
    }

    public void saveSlotLabels() {

        try {

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            DataOutputStream dataStream = new DataOutputStream(byteStream);

            dataStream.writeUTF(slotLabels[0]);

            dataStream.writeUTF(slotLabels[1]);

            dataStream.writeUTF(slotLabels[2]);

            RecordStore store = RecordStore.openRecordStore("RPGYououMHQY1", true);

            byte[] bytes = byteStream.toByteArray();

            // Record 1 is overwritten when present. In a new store the first addRecord gets id 1,
            // which matches what loadSlotLabels reads.
            if (store.getNumRecords() > 0) {

                store.setRecord(1, bytes, 0, bytes.length);
            } else {

                store.addRecord(bytes, 0, bytes.length);
            }

            store.closeRecordStore();

            byteStream.close();

            dataStream.close();

        } catch (Exception e) {

            e.printStackTrace();

        }

        slotMenu.setItems(slotLabels, slotLabels.length, 128, false);

        slotMenu.setPosition((320 - slotMenu.width) / 2, (240 - slotMenu.height) / 2);
    }

    boolean hasSaveSlot(int slot) {

        boolean exists = false;

        try {

            // Each slot has its own store, named with the slot number appended. Because create is
            // true, checking a missing slot leaves an empty store behind and returns false.
            RecordStore store = RecordStore.openRecordStore("RPGYououMHQY1".concat(String.valueOf(slot)), true);

            if (store.getNumRecords() > 0) {

                exists = true;
            } else {

                exists = false;
            }

            store.closeRecordStore();

        } catch (Exception e) {

            // Any store error reports the slot as empty.
        }

        return exists;
    }
	

    /**
     * Writes the whole game state as one record. The field order here is the save format, and
     * loadFromSlot reads it back in exactly this order, so any change must be made in both methods
     * together.
     */
    void saveToSlot(int slot)
    {
        DataOutputStream dataoutputstream;

        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // writeUTF throws on a null string, so mapScriptName and placeName must be set before
            // saving.
            dataoutputstream.writeUTF(mapScriptName);
            dataoutputstream.writeUTF(placeName);
            // 写地图和镜头状态
            dataoutputstream.writeByte(playerTemplateIndex);
            dataoutputstream.writeInt(cameraX);
            dataoutputstream.writeInt(cameraY);
            // 写主角状态
            dataoutputstream.writeInt(player.posX);
            dataoutputstream.writeInt(player.posY);
            // Only the low 8 bits of direction are stored.
            dataoutputstream.writeByte(player.direction);
            // 写 FLAG
            int flagCount = varValues.length;
            dataoutputstream.writeInt(flagCount);
            for(int i = 0; i < flagCount; i++)
            {
                dataoutputstream.writeInt(varValues[i]);
            }
            // 写当前队伍
            int partyCount = partyMembers.size();
            dataoutputstream.writeInt(partyCount);
            for(int i = 0; i < partyCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)partyMembers.elementAt(i)).id);
            }
            // 写全体伙伴
            for(int i = 0; i < heroes.length; i++)
            {
                dataoutputstream.writeInt(heroes[i].level);
                dataoutputstream.writeInt(heroes[i].hp);
                dataoutputstream.writeInt(heroes[i].maxHp);
                dataoutputstream.writeInt(heroes[i].mp);
                dataoutputstream.writeInt(heroes[i].maxMp);
                dataoutputstream.writeInt(heroes[i].attack);
                dataoutputstream.writeInt(heroes[i].defense);
                dataoutputstream.writeInt(heroes[i].magicAttack);
                dataoutputstream.writeInt(heroes[i].magicDefense);
                // maxMp appears a second time at this position, and the loader reads two values into maxMp
                // at the same place; removing either side shifts every later field.
                dataoutputstream.writeInt(heroes[i].maxMp);
                dataoutputstream.writeInt(heroes[i].speed);
                dataoutputstream.writeInt(heroes[i].critical);
                dataoutputstream.writeInt(heroes[i].expToNext);
                dataoutputstream.writeInt(heroes[i].expGained);
                dataoutputstream.writeInt(heroes[i].skillCount);
				
                for(int k = 0; k < heroes[i].skillIds.length; k++)
                {
                    dataoutputstream.writeInt(heroes[i].skillIds[k]);
                }
				
                for(int k = 0; k < heroes[i].equipSlots.length; k++)
                {
                    dataoutputstream.writeInt(heroes[i].equipSlots[k]);
                }
            }
            // 写进行中的任务
            int questCount = activeQuests.size();
            dataoutputstream.writeInt(questCount);
			
            for(int i = 0; i < questCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)activeQuests.elementAt(i)).id);
                dataoutputstream.writeInt(((DataEntry)activeQuests.elementAt(i)).value);
            }
            // 写金币
            dataoutputstream.writeInt(inventory.gold);
            // 写消耗品
            int itemCount = inventory.items.size();
            dataoutputstream.writeInt(itemCount);
			
            for(int i = 0; i < itemCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.items.elementAt(i)).id);
                dataoutputstream.writeInt(((DataEntry)inventory.items.elementAt(i)).value);
            }
            // 写装备
            int equipCount = inventory.equips.size();
            dataoutputstream.writeInt(equipCount);
			
            for(int i = 0; i < equipCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.equips.elementAt(i)).id);
                dataoutputstream.writeInt(((DataEntry)inventory.equips.elementAt(i)).value);
            }
            // 写技能
            int skillCount = inventory.questItems.size();
            dataoutputstream.writeInt(skillCount);
			
            for(int i = 0; i < skillCount; i++)
            {
                dataoutputstream.writeInt(((DataEntry)inventory.questItems.elementAt(i)).id);
                dataoutputstream.writeInt(((DataEntry)inventory.questItems.elementAt(i)).value);
            }
            // 写敌人队伍
            dataoutputstream.writeInt(killCounters.size());
            for(int i = 0; i < killCounters.size(); i++)
            {
                dataoutputstream.writeInt(((DataEntry)killCounters.elementAt(i)).id);
                dataoutputstream.writeInt(((DataEntry)killCounters.elementAt(i)).progress.length);
                for(int k = 0; k < ((DataEntry)killCounters.elementAt(i)).progress.length; k++)
                {
                    dataoutputstream.writeInt(((DataEntry)killCounters.elementAt(i)).progress[k]);
                }
            }
            // 创建/修改数据记录
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("RPGYououMHQY1").append(slot).toString(), true);
            byte[] bs = bytearrayoutputstream.toByteArray();
			
            // The first record added to an empty store gets ID 1. A store that already has records
            // is therefore taken to hold only that record, and it is overwritten in place.
            if(store.getNumRecords() > 0)
            {
                store.setRecord(1, bs, 0, bs.length);
            }
            else
            {
                store.addRecord(bs, 0, bs.length);
            }
            // 释放资源
            store.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        }
        catch(Exception e)
        {
            // On failure the error is only printed, and the slot label below is still updated.
            e.printStackTrace();
        }
        // This runs even when the save failed. A slot outside 0 to 2 throws here, outside the try.
        slotLabels[slot] = placeName;
    }
	
    /**
     * Restores the state written by saveToSlot, reading fields in the same order. Any exception is
     * swallowed, and fields already read keep their new values, so a bad record can leave the game
     * partly loaded.
     */
    void loadFromSlot(int slot)
    {
        // This is set before the store is checked, so it is set even when the slot is empty.
        restorePending = true;
        try
        {
            // Passing true creates an empty store for a slot that was never saved, and the next
            // check then reports it as empty.
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("RPGYououMHQY1").append(slot).toString(), true);
			
            if(store.getNumRecords() <= 0)
            {
                System.out.println("没有进度可以读取!!");
                store.closeRecordStore();
            }
            else
            {
                scriptLines.removeAllElements();
                ImageLoader.releaseUnused();
                byte[] bs = store.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bs);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                mapScriptName = datainputstream.readUTF();
                placeName = datainputstream.readUTF();
                playerTemplateIndex = datainputstream.readByte();
                // The player is rebuilt for the loaded map before its position is read, and the
                // camera follows it again.
                player = new Sprite(roleTemplates[playerTemplateIndex]);
                player.kind = 0;
                cameraTarget = player;
                cameraX = datainputstream.readInt();
                cameraY = datainputstream.readInt();
                player.posX = datainputstream.readInt();
                player.posY = datainputstream.readInt();
                player.direction = datainputstream.readByte();
                // These copies hold the camera and player values just loaded.
                savedCameraX = cameraX;
                savedCameraY = cameraY;
                savedPlayerX = player.posX;
                savedPlayerY = player.posY;
                savedPlayerDirection = player.direction;
                int flagCount = datainputstream.readInt();
				
                // Values go into the existing varValues array; a saved count larger than varValues.length
                // throws and ends the load.
                for(int i = 0; i < flagCount; i++)
                {
                    varValues[i] = datainputstream.readInt();
                }
                int partyCount = datainputstream.readInt();
                // Only the id was saved for party members, so each one is rebuilt with just that
                // field set.
                partyMembers.removeAllElements();
				
                for(int i = 0; i < partyCount; i++)
                {
                    DataEntry dataentry = new DataEntry();
                    dataentry.id = datainputstream.readInt();
                    partyMembers.addElement(dataentry);
                }
                for(int i = 0; i < heroes.length; i++)
                {
                    heroes[i].level = datainputstream.readInt();
                    heroes[i].hp = datainputstream.readInt();
                    heroes[i].maxHp = datainputstream.readInt();
                    heroes[i].mp = datainputstream.readInt();
                    heroes[i].maxMp = datainputstream.readInt();
                    heroes[i].attack = datainputstream.readInt();
                    heroes[i].defense = datainputstream.readInt();
                    heroes[i].magicAttack = datainputstream.readInt();
                    heroes[i].magicDefense = datainputstream.readInt();
                    heroes[i].maxMp = datainputstream.readInt();
                    heroes[i].speed = datainputstream.readInt();
                    heroes[i].critical = datainputstream.readInt();
                    heroes[i].expToNext = datainputstream.readInt();
                    heroes[i].expGained = datainputstream.readInt();
                    heroes[i].skillCount = datainputstream.readInt();
					
                    for(int k = 0; k < heroes[i].skillIds.length; k++)
                    {
                        heroes[i].skillIds[k] = datainputstream.readInt();
                    }
                    for(int k = 0; k < heroes[i].equipSlots.length; k++)
                    {
                        heroes[i].equipSlots[k] = datainputstream.readInt();
                    }
                }
                int questCount = datainputstream.readInt();
                activeQuests.removeAllElements();
				
                for(int i = 0; i < questCount; i++)
                {
                    DataEntry dataentry = new DataEntry();
                    dataentry.id = datainputstream.readInt();
                    dataentry.value = datainputstream.readInt();
                    activeQuests.addElement(dataentry);
                }
                inventory.gold = datainputstream.readInt();
				
                int itemCount = datainputstream.readInt();
                inventory.items.removeAllElements();
				
                for(int i = 0; i < itemCount; i++)
                {
                    DataEntry item = new DataEntry();
                    item.id = datainputstream.readInt();
                    item.value = datainputstream.readInt();
                    inventory.items.addElement(item);
                }
                int equipCount = datainputstream.readInt();
                inventory.equips.removeAllElements();
				
                for(int i = 0; i < equipCount; i++)
                {
                    DataEntry equip = new DataEntry();
                    equip.id = datainputstream.readInt();
                    equip.value = datainputstream.readInt();
                    inventory.equips.addElement(equip);
                }
                int skillCount = datainputstream.readInt();
                inventory.questItems.removeAllElements();
				
                for(int i = 0; i < skillCount; i++)
                {
                    DataEntry skill = new DataEntry();
                    skill.id = datainputstream.readInt();
                    skill.value = datainputstream.readInt();
                    inventory.questItems.addElement(skill);
                }
                int groupCount = datainputstream.readInt();
                killCounters.removeAllElements();
				
                for(int i = 0; i < groupCount; i++)
                {
                    DataEntry group = new DataEntry();
                    group.id = datainputstream.readInt();
                    int memberCount = datainputstream.readInt();
                    // A negative count throws here and ends the load.
                    group.progress = new int[memberCount];
					
                    for(int k = 0; k < memberCount; k++)
                    {
                        group.progress[k] = datainputstream.readInt();
                    }
                    killCounters.addElement(group);
                }
                // This is called only after every field has been read, using the loaded level
                // name.
                loadScript(mapScriptName);
                datainputstream.close();
                bs = null;
                bytearrayinputstream = null;
                store.closeRecordStore();
                store = null;
                ImageLoader.releaseUnused();
            }
        }
        catch(Exception ex)
        {
        }
    }
}
