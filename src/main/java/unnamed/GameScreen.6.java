package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
	static boolean paused;
	static boolean loaded = false;
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static EquipData[] equipTemplates;
	public static Enemy[] enemyTable;
	public static byte screenState = -1;
	public static byte prevState = -1;
	public static byte currentSong = 0;
	Image backgroundImage;
	Image cursorImage;
	static Panel aboutPanel;
	static boolean exiting = false;
	public boolean busy = false;
	int animFrame = 0;
	Image frameImage;
	Image chibangImage;
	Image cornerImageC;
	int tick = 0;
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
	static Vector sprites = new Vector();
	static int cameraX = 0;
	static int cameraY = 0;
	GameMap map;
	Sprite player;
	Character[] heroes;
	static Vector partyMembers = new Vector();
	static Inventory inventory;
	Cursor keyPressHint;
	int menuOffset = 0;
	Panel dialog;
	String actionName;
	Cursor buyList;
	boolean alignRight = false;
	int scrollOffset = 0;
	final int barHeight;
	Panel dialogPanel;
	Image hudImage;
	int hp;
	int introY;
	Panel dialogPainter;
	int cursorY;
	int scrollX;
	int cursorY2;
	int fadeTimer;
	int dragDistance;
	boolean inBattle;
	int menuIndex;
	int entryIndex;
	int currentEntryId;
	Image statIcons;
	int panelX;
	int panelY;
	int panelWidth;
	int canvasHeightBase;
	String[] menuLabels;
	Image[] categoryIcons;
	int boxWidth;
	int boxHeight;
	int detailX;
	int detailY;
	Panel dialogPanel2;
	String detailLine1;
	String detailLine2;
	int detailColor;
	Menu closeButton;
	Menu actionMenu2;
	int listWidth;
	int cursorIndex;
	int[] itemIds;
	int[] itemCounts;
	String[] itemNames;
	Panel itemInfoPanel;
	Animator2 animator;
	
	void buildItemList(int category, int[] ids) {
		if (this.closeButton != null) {
			this.closeButton = null;
		}
		this.closeButton = new Menu();
		this.closeButton.visible = true;
		// Category 0 reads from equipTemplates. Any other value reads from enemyTable.
		this.cursorIndex = category;
		this.itemIds = ids;
		String[] names = new String[ids.length];
		if (this.itemCounts != null) {
			this.itemCounts = null;
		}
		if (this.itemNames != null) {
			this.itemNames = null;
		}
		if (this.itemInfoPanel != null) {
			this.itemInfoPanel = null;
		}
		if (this.actionMenu2 != null) {
			this.actionMenu2 = null;
		}
		this.itemInfoPanel = new Panel();
		this.itemCounts = new int[ids.length];
		this.itemNames = new String[ids.length];
		if (ids.length != 0) {
			// items are sold for 20% of their price
			if (this.cursorIndex == 0) {
				for (int idx = 0; idx < ids.length; ++idx) {
					names[idx] = GameScreen.equipTemplates[ids[idx]].name;
					// Sell price is 20% of the list price with integer division, so a price of 250
					// gives 50 and any price below 5 gives 0. Multiplying before dividing keeps
					// precision, but prices above 107374182 overflow int.
					this.itemCounts[idx] = GameScreen.equipTemplates[ids[idx]].price * 20 / 100;
					this.itemNames[idx] = GameScreen.equipTemplates[ids[idx]].price * 20 / 100 + "";
				}
				this.itemInfoPanel.setColors(0, 16777215, 201759);
				// Only the first entry's description is shown at first. The guard above keeps an
				// empty list from indexing itemIds[0].
				this.itemInfoPanel.wrapText(GameScreen.equipTemplates[this.itemIds[0]].description, this.listWidth);
				// Descriptions that wrap taller than 40 px are redrawn with their height capped at
				// 40.
				if (this.itemInfoPanel.getHeight() >= 40) {
					this.itemInfoPanel.setColorsAndSize(0, 16777215, 201759, 40);
				}
			} else {
				for (int idx = 0; idx < ids.length; ++idx) {
					names[idx] = GameScreen.enemyTable[ids[idx]].name;
					this.itemCounts[idx] = GameScreen.enemyTable[ids[idx]].price * 20 / 100;
					this.itemNames[idx] = GameScreen.enemyTable[ids[idx]].price * 20 / 100 + "";
				}
				this.itemInfoPanel.setColors(0, 16777215, 201759);
				this.itemInfoPanel.wrapText(GameScreen.enemyTable[this.itemIds[0]].description, this.listWidth);
				if (this.itemInfoPanel.getHeight() >= 40) {
					this.itemInfoPanel.setColorsAndSize(0, 16777215, 201759, 40);
				}
			}
		}
		this.closeButton.setItems(names, 4, this.listWidth, false);
		this.actionMenu2 = new Menu();
		String[] actionMenuLabels = { "\u51fa\u552e", "\u8be6\u7ec6\u4fe1\u606f", "\u8fd4\u56de" };
		this.actionMenu2.setItems(actionMenuLabels, actionMenuLabels.length, 128, false);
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
			if (background == null) {
				background = ImageLoader.loadResourceImage("loading_1", 1, null);
			}
			if (buttonImage == null) {
				buttonImage = ImageLoader.loadResourceImage("loading_2", 1, null);
			}
			if (buttonImage2 == null) {
				buttonImage2 = ImageLoader.loadResourceImage("loading_3", 1, null);
			}
			if (this.infoBox == null) {
				this.infoBox = new Panel();
			}
			this.infoBox.setColors(2, 16711635, 9068809);
			this.infoBox.text = this.infoBox.wrapText(GameScreen.tipTexts[ImageLoader.randomInt(0, GameScreen.tipTexts.length)], 260);
		}
		// The loading images are released as soon as any other state follows 4. They are static,
		// so entering 4 again reloads them.
		if (prevState == 4) {
			background = null;
			buttonImage = null;
			buttonImage2 = null;
		}
		// Whenever prevState is 20, it is overwritten with currentSong, so afterwards it no longer
		// records 20.
		if (prevState == 20) {
			prevState = currentSong;
		}
		// The exit images for states 21 and 22 are loaded only on entry and dropped once that
		// state becomes the previous one.
		if (screenState == 21 && this.backgroundImage == null) {
			this.backgroundImage = ImageLoader.loadImage("/logo/exit1.png");
		}
		if (prevState == 21) {
			this.backgroundImage = null;
		}
		if (screenState == 22 && this.cursorImage == null) {
			this.cursorImage = ImageLoader.loadImage("/logo/exit2.png");
		}
		if (prevState == 22) {
			this.cursorImage = null;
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
			keys[i] = ((Sprite)sprites.elementAt(i)).y + ((Sprite)sprites.elementAt(i)).info.offset;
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
					switch (s.mode) {
					case 0:
					case 2:
						s.shadowSprite.draw(g, s.x - GameScreen.cameraX, s.y - GameScreen.cameraY - s.getBounds().height, false);
						break;
					case 4:
						s.overlaySprite.draw(g, s.x - GameScreen.cameraX, s.y - GameScreen.cameraY, false);
						continue;
					}
				}
				s.draw(g, s.x - GameScreen.cameraX, s.y - GameScreen.cameraY, false);
			}
			// Invisible sprites are still sorted but are not drawn.
			Object o = null;
		}
	}
	
	void paintTipAndPanels(Graphics g, int x, int y, int w) {
		if (this.actionName != null) {
			if (!this.alignRight) {
				// The tip box is the text width plus 10 and sits 5 px inside the right edge of the
				// 320 px panel, 4 px overlapping its top. For a text width of 40, the box is 50
				// wide at x + 265.
				ImageLoader.drawRoundBox(g, GameScreen.cursorImage2, 5, 5, 15460741, x + 320 - (GameScreen.smallFont.stringWidth(this.actionName) + 10) - 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.actionName) + 10, 30);
				g.setClip(x + 320 - (GameScreen.smallFont.stringWidth(this.actionName) + 10) - 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.actionName) + 10, 30);
				ImageLoader.drawText(g, this.actionName, x + 320 - (GameScreen.smallFont.stringWidth(this.actionName) + 10) - 5 + 5, y - GameScreen.smallFont.getHeight() - 5 + 4, 16777215, 0);
			} else {
				ImageLoader.drawRoundBox(g, GameScreen.cursorImage2, 5, 5, 15460741, x + 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.actionName) + 10, 30);
				g.setClip(x + 5, y - 30 + 4, GameScreen.smallFont.stringWidth(this.actionName) + 10, 30);
				ImageLoader.drawText(g, this.actionName, x + 5 + 5, y - GameScreen.smallFont.getHeight() - 5 + 4, 16777215, 0);
			}
		}
		// The buy list hugs the left or right edge, following alignRight, and is flipped on the
		// right side.
		if (this.buyList.target != null) {
			if (!this.alignRight) {
				this.buyList.posX = x + this.buyList.getSize().width / 2;
				this.buyList.posY = y;
				this.buyList.paint(g, false);
				this.buyList.update();
			} else {
				this.buyList.posX = x + 320 - this.buyList.getSize().width / 2;
				this.buyList.posY = y;
				this.buyList.paint(g, true);
				this.buyList.update();
			}
		}
		ImageLoader.drawRoundBox(g, GameScreen.backgroundImage2, 10, 10, 16509317, x, y, 320, w);
		final int pad = 15;
		int tx = x + pad;
		int ty = y + 5;
		g.setClip(tx, ty, 320, w);
		g.setColor(-1);
		this.dialog.drawRange(g, tx, ty, this.menuOffset, 2);
		// Two lines are shown from menuOffset. When the reveal reaches the end of that page, or
		// runs past the last line, it is held at menuOffset + 2 and its tick is reset.
		if (this.dialog.frameIndex == this.menuOffset + 2 || this.dialog.frameIndex > this.dialog.text.length - 1) {
			this.dialog.frameTick = 0;
			this.dialog.frameIndex = this.menuOffset + 2;
		}
		this.keyPressHint.posX = x + 320 - 12;
		this.keyPressHint.posY = y + w + 3;
		this.keyPressHint.paint(g, false);
		this.keyPressHint.update();
	}
	
	void paintSkipScreen(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		if (this.hudImage != null) {
			// The image is centred horizontally; a width of 200 puts it at x = 60.
			ImageLoader.drawImage(g, this.hudImage, (320 - this.hudImage.getWidth()) / 2, 10, 0);
		}
		this.dialogPanel.draw(g, this.hp, this.introY);
		g.setClip(0, 0, 320, 240);
		g.setColor(16777215);
		g.drawString("\u8df3\u8fc7", 320 - GameScreen.smallFont.stringWidth("\u8df3\u8fc7"), 240 - GameScreen.smallFont.getHeight(), 0);
	}
	
	void paintNamePanel(Graphics g) {
		// The box adds a 10 px margin on every side of the fadeTimer by dragDistance text area.
		ImageLoader.drawRoundBox(g, GameScreen.cursorImage2, 5, 5, 16509317, this.scrollX - 10, this.cursorY2 - 10, this.fadeTimer + 20, this.dragDistance + 20);
		this.dialogPainter.draw(g, this.scrollX, this.cursorY2);
		// The key hint shows only while cursorY is 0.
		if (this.cursorY == 0) {
			this.keyPressHint.posX = 162;
			this.keyPressHint.posY = this.cursorY2 + this.dragDistance + 15;
			this.keyPressHint.paint(g, false);
			this.keyPressHint.update();
		}
	}
	
	void paintTitleScreen(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		g.drawImage(this.frameImage, 160 - this.frameImage.getWidth() / 2, 0, 0);
		// animFrame % 5 moves the two copies 0 to 4 px outward in step. The second copy uses
		// transform 2.
		ImageLoader.drawImage(g, this.chibangImage, 85 - this.animFrame % 5, 223, 0);
		ImageLoader.drawImage(g, this.chibangImage, 220 + this.animFrame % 5, 223, 2);
		// Each tick selects the next 19 px tall row of cornerImageC.
		ImageLoader.drawImageRegion(g, this.cornerImageC, 0, this.tick * 19, 97, 19, 0, 111, 220);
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
		this.dialogPanel2.draw(g, this.detailX + 5, this.detailY + 5 + GameScreen.smallFont.getHeight() * 3 + 5);
		this.keyPressHint.posX = this.detailX + this.boxWidth / 2;
		this.keyPressHint.posY = this.detailY + this.boxHeight + 3 - 5;
		this.keyPressHint.paint(g, false);
		this.keyPressHint.update();
	}
	
	void paintByMode(Graphics g) {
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
			paintEquip(g);
			break;
		}
		case 3: {
			paintItemPanel(g);
			break;
		}
		case 4: {
			paintHero(g);
			break;
		}
		case 5: {
			paintMenu(g);
			break;
		}
		}
	}
	
	void paintMenuBar(Graphics g) {
		ImageLoader.drawRoundBox(g, GameScreen.frameImageA, 30, 30, 16687104, this.panelX, this.panelY, this.panelWidth, this.canvasHeightBase);
		ImageLoader.drawRoundBox(g, GameScreen.buttonIcon, 10, 10, 16687104, this.panelX + 24, this.panelY + 10, 130, 25);
		// Icons are 19 px apart and each takes the 15x16 region at column 15*i of panelImage. In
		// battle the selected icon is lifted 2 px.
		for (int i = 0; i < this.menuLabels.length; ++i) {
			// The clip is reset on every pass because the icon draws below narrow it.
			g.setClip(this.panelX, this.panelY, this.panelWidth, this.canvasHeightBase);
			if (this.inBattle && this.menuIndex == i) {
				ImageLoader.drawBox(g, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1 - 2, 17, 18, 16509317, 13205510, false);
				ImageLoader.drawImageRegion(g, GameScreen.panelImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15 - 2);
			} else {
				if (!this.inBattle && this.menuIndex == i) {
					ImageLoader.drawBox(g, this.panelX + 34 + i * 19 - 1, this.panelY + 15 - 1, 17, 18, 16509317, 13205510, false);
				}
				ImageLoader.drawImageRegion(g, GameScreen.panelImage, 0 + 15 * i, 0, 15, 16, 0, this.panelX + 34 + i * 19, this.panelY + 15);
			}
		}
		this.animator.setColors(-273774, -10142461);
		this.animator.prepare(this.menuLabels[this.menuIndex]);
		this.animator.drawSelected(g, this.menuLabels[this.menuIndex], this.panelX + 31 + this.menuIndex * 19, this.panelY + 33 + (this.inBattle ? -2 : 0));
		// The back label goes to the left or the right corner, following InputHandler.alignLeft.
		if (InputHandler.alignLeft) {
			this.animator.setColors(-1058740, -16777216);
			this.animator.prepare("\u8fd4\u56de");
			this.animator.drawSelected(g, "\u8fd4\u56de", 5, 240 - Animator2.softKeyHeight - 2);
		} else {
			this.animator.setColors(-1058740, -16777216);
			this.animator.prepare("\u8fd4\u56de");
			this.animator.drawSelected(g, "\u8fd4\u56de", 320 - this.animator.measureWidth("\u8fd4\u56de") - 5, 240 - Animator2.softKeyHeight - 2);
		}
	}
	
	public void paintCharacterStats(Graphics g) {
		ImageLoader.drawRoundBox(g, GameScreen.backgroundImage2, 10, 10, 16509317, this.panelX + 12, this.panelY + 64, 152, 127);
		// entryIndex must be below partyMembers.size().
		this.currentEntryId = ((DataEntry)GameScreen.partyMembers.elementAt(this.entryIndex)).heroIndex;
		int heroIdx = this.findPartyIndex(this.currentEntryId);
		int offsetX = 0;
		for (int i = 0; i < GameScreen.partyMembers.size(); ++i) {
			g.setClip(this.panelX, this.panelY, this.panelWidth, this.canvasHeightBase);
			// Tabs run left to right, each the name width plus 10, with 7 px gaps. Names 40 and 30
			// wide put the tabs at +23 and +80.
			final int tabWidth = this.animator.measureWidth(this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).heroIndex].name) + 10;
			ImageLoader.drawRoundBox(g, GameScreen.cursorImage2, 5, 5, 16509317, this.panelX + 23 + offsetX, this.panelY + 47, tabWidth, 18);
			this.animator.setColor(-10142461);
			this.animator.setText(this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).heroIndex].name);
			this.animator.drawLabel(g, this.heroes[((DataEntry)GameScreen.partyMembers.elementAt(i)).heroIndex].name, this.panelX + 23 + offsetX + 5, this.panelY + 47 + 4);
			if (this.currentEntryId == ((DataEntry)GameScreen.partyMembers.elementAt(i)).heroIndex) {
				g.setClip(this.panelX, this.panelY, this.panelWidth, this.canvasHeightBase);
				ImageLoader.drawBox(g, this.panelX + 23 + offsetX + 1, this.panelY + 47 + 4, tabWidth - 2, 18, 16509317, -1, false);
				this.animator.setColors(-267899, -3836667);
				this.animator.prepare(this.heroes[heroIdx].name);
				this.animator.drawSelected(g, this.heroes[heroIdx].name, this.panelX + 23 + offsetX + 5, this.panelY + 47 + 4);
			}
			offsetX += tabWidth + 7;
		}
		ImageLoader.drawImage(g, this.categoryIcons[this.findSlotIndex(this.currentEntryId)], this.panelX + 16, this.panelY + 70, 0);
		g.setClip(this.panelX, this.panelY, this.panelWidth, this.canvasHeightBase);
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
		this.animator.setColor(-10142461);
		this.animator.setText("\u751f\u547d");
		this.animator.drawLabel(g, "\u751f\u547d", this.panelX + 90, this.panelY + 71);
		ImageLoader.drawStatBar(g, this.statIcons, 5, this.heroes[heroIdx].maxHp, this.heroes[heroIdx].hp, this.panelX + 136, this.panelY + 74);
		this.animator.setColor(-10142461);
		this.animator.setText("\u9b54\u6cd5");
		this.animator.drawLabel(g, "\u9b54\u6cd5", this.panelX + 90, this.panelY + 71 + 13 + 4);
		ImageLoader.drawStatBar(g, this.statIcons, 5, this.heroes[heroIdx].maxMp, this.heroes[heroIdx].mp, this.panelX + 136, this.panelY + 74 + 13 + 4);
		this.animator.setColor(-10142461);
		this.animator.setText("\u7ecf\u9a8c");
		this.animator.drawLabel(g, "\u7ecf\u9a8c", this.panelX + 90, this.panelY + 71 + 34);
		ImageLoader.drawStatBar(g, this.statIcons, 5, this.heroes[heroIdx].maxExp, this.heroes[heroIdx].exp, this.panelX + 136, this.panelY + 74 + 34);
		this.animator.setColor(-10142461);
		this.animator.setText("\u7b49\u7ea7");
		this.animator.drawLabel(g, "\u7b49\u7ea7", this.panelX + 20, this.panelY + 71 + 51);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].level, this.panelX + 50, this.panelY + 74 + 51);
		this.animator.setColor(-10142461);
		this.animator.setText("\u91d1\u94b1");
		this.animator.drawLabel(g, "\u91d1\u94b1", this.panelX + 90, this.panelY + 71 + 51);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, GameScreen.inventory.gold, this.panelX + 130, this.panelY + 74 + 51);
		this.animator.setColor(-10142461);
		this.animator.setText("\u653b\u51fb");
		this.animator.drawLabel(g, "\u653b\u51fb", this.panelX + 20, this.panelY + 71 + 68);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].attack, this.panelX + 55, this.panelY + 74 + 68);
		this.animator.setColor(-10142461);
		this.animator.setText("\u9632\u5fa1");
		this.animator.drawLabel(g, "\u9632\u5fa1", this.panelX + 90, this.panelY + 71 + 68);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].defense, this.panelX + 130, this.panelY + 74 + 68);
		this.animator.setColor(-10142461);
		this.animator.setText("\u9b54\u653b");
		this.animator.drawLabel(g, "\u9b54\u653b", this.panelX + 20, this.panelY + 71 + 85);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].magicAttack, this.panelX + 55, this.panelY + 74 + 85);
		this.animator.setColor(-10142461);
		this.animator.setText("\u9b54\u9632");
		this.animator.drawLabel(g, "\u9b54\u9632", this.panelX + 90, this.panelY + 71 + 85);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].magicDefense, this.panelX + 130, this.panelY + 74 + 85);
		this.animator.setColor(-10142461);
		this.animator.setText("\u66b4\u51fb");
		this.animator.drawLabel(g, "\u66b4\u51fb", this.panelX + 20, this.panelY + 71 + 102);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].crit, this.panelX + 55, this.panelY + 74 + 102);
		this.animator.setColor(-10142461);
		this.animator.setText("\u901f\u5ea6");
		this.animator.drawLabel(g, "\u901f\u5ea6", this.panelX + 90, this.panelY + 71 + 102);
		ImageLoader.drawIconValue(g, this.statIcons, 5, 1, this.heroes[heroIdx].speed, this.panelX + 130, this.panelY + 74 + 102);
	}
}
