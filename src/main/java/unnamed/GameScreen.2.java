package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

	public class GameScreen extends FullCanvas implements Runnable {
	static int frameDelay = 50;
	static boolean active = true;
	static boolean paused;
	static boolean loaded = false;
	public boolean busy = false;
	int tick = 0;
	
	
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * -1 matches no case in paint, so nothing is drawn until a state is set.
	 */
	public static byte screenState = -1;
	public static byte prevState = -1;
	
	
	Image backgroundImage;
	Image cursorImage;
	static ScrollPanel helpBox;
	static ScrollPanel aboutPanel;
	static int frameCount = 0;
	static boolean exiting = false;
	Image[] buttonImages;
	int buttonIndex;
	Dialog musicMenu;
	public static Image backgroundImage2;
	public static Image panelImage;
	public static Image buttonImage2;
	static Vector sprites = new Vector<>();
	static Player inventory;
	public static Goods[] equipTemplates;
	public static Equipment[] enemyTable;
	int scrollOffset = 0;
	final int barHeight;
	Dialog choiceMenu;
	Dialog closeButton;
	Dialog actionMenu2;
	int listWidth;
	int cursorIndex;
	int[] itemIds;
	int[] itemCounts;
	String[] itemNames;
	ScrollPanel itemInfoPanel;
	int pageIndex;
	int pageTotal;
	int blinkTick;
	SoftKey animator;
	Renderer battle;
	static int blinkCounter = 0;
	public static Dialog helpDialog;
	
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
				// Each image stays up for 20 steps of buttonIndex (45 shows image 2), so
				// buttonIndex must stay below 20 * buttonImages.length.
				param.drawImage(buttonImages[buttonIndex / 20], (320 - buttonImages[buttonIndex / 20].getWidth()) / 2,(240 - buttonImages[buttonIndex / 20].getHeight()) / 2, 0);
				Draw.drawText(param, "这里是logo" + buttonIndex / 20, 5, 240 - smallFont.getHeight(), 0xffffff, 0x660000);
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
				drawFadeText(param);
				break;
			case 4:
				drawLoading(param);
				break;
			case 5:
			case 16:
				drawScene(param);
				// The menu soft-key label is drawn only on frames where blinkCounter is exactly 2.
				if (blinkCounter == 2) {
					if (Config.menuKeyLeft) {
						animator.setColors(-1058740, 0xff000000);
						animator.prepareMenuLabel("菜单");
						animator.drawMenuLabel(param, "菜单", 5,240 - SoftKey.height - 2);
					} else {
						animator.setColors(-1058740, 0xff000000);
						animator.prepareMenuLabel("菜单");
						animator.drawMenuLabel(param, "菜单", 320 - animator.labelWidth("菜单") - 5,240 - SoftKey.height - 2);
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
						Object unused = null;
					}
					drawScene(param);
				} else if (prevState == 15) {
					battle.render(param);
				}
				paintTipAndPanels(param, 0, 180, 55);
				break;
			case 7:
				paintSkipScreen(param);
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
						Object unused = null;
					}
					drawScene(param);
				} else if (prevState == 15) {
					battle.render(param);
				}
				paintNamePanel(param);
				break;
			case 9:
				drawScene(param);
				paintByMode(param);
				break;
			case 10:
				paintDetailPanel(param);
				break;
			case 11:
				if (prevState == 2) {
					paintTitleScreen(param);
				} else if (prevState == 9) {
					drawScene(param);
					paintByMode(param);
				}
				Draw.drawFramedPanel(param, backgroundImage2, 10, 10, 0xfbde90, musicMenu.x - 10, musicMenu.y - 10, musicMenu.width + 10, musicMenu.height + 20);
				musicMenu.draw(param, (320 - musicMenu.width) / 2, (240 - musicMenu.height) / 2);
				break;
			case 12:
				drawScene(param);
				// The clip is 2 px larger than the panel (+12 against +10) so its right and bottom
				// border lines are not cut off.
				param.setClip((320 - choiceMenu.width) / 2 - 5, (240 - choiceMenu.height) / 2 - 5, choiceMenu.width + 12, choiceMenu.height + 12);
				Draw.drawPanel(param, (320 - choiceMenu.width) / 2 - 5, (240 - choiceMenu.height) / 2 - 5, choiceMenu.width + 10, choiceMenu.height + 10, 16506512,1057327, false);
				choiceMenu.draw(param, (320 - choiceMenu.width) / 2, (240 - choiceMenu.height) / 2);
				break;
			case 13:
			case 14:
				drawScene(param);
				// The item list panel sits 50 px above centre to leave room for the description
				// box and money box below it.
				param.setClip((320 - closeButton.width) / 2 - 5, (240 - closeButton.height) / 2 - 5 - 50, closeButton.width + 12, closeButton.height + 12);
				Draw.drawPanel(param, (320 - closeButton.width) / 2 - 5, (240 - closeButton.height) / 2 - 5 - 50, closeButton.width + 10, closeButton.height + 10, 16506512, 1057327, false);
				closeButton.drawList(param, (320 - closeButton.width) / 2, (240 - closeButton.height) / 2 - 50, 15, itemNames);
				int x = (320 - listWidth) / 2;		
				// The description box starts 15 px under the list and is 50 px tall. The clip adds
				// 1 px on each side for the outline.
				param.setClip(x - 1 - 5, closeButton.y + closeButton.height + 15 - 1, listWidth + 2 + 10, 52);
				param.setColor(0x5a4542);											//背景色
				param.fillRect(x - 5, closeButton.y + closeButton.height + 15, listWidth + 10, 50);
				param.setColor(0x371c18);											//描边色
				param.drawRect(x - 5, closeButton.y + closeButton.height + 15, listWidth + 10, 50);
				param.setColor(0x000000);											//边线颜色
				param.drawRect(x + 1 - 5, closeButton.y + closeButton.height + 15 + 1, listWidth - 2 + 10, 48);
				// With an empty list there is no selected row, so the description lookup is
				// skipped.
				if (itemIds.length != 0) {
					// cursorIndex 0 reads descriptions from equipTemplates; any other value reads
					// them from enemyTable. Both are indexed through itemIds.
					if (cursorIndex == 0) {
						// This compares references, so setText only re-wraps the text when a
						// different description object is selected, not on every frame.
						if (itemInfoPanel.text != equipTemplates[itemIds[closeButton.selectedIndex]].description) {
							itemInfoPanel.setColors(0, 0xffffff, 0x03141f);
							itemInfoPanel.setText(equipTemplates[itemIds[closeButton.selectedIndex]].description, listWidth);
							// Text 40 px or taller is limited to a 40 px view so it fits inside
							// the 50 px box drawn at a 5 px inset.
							if (itemInfoPanel.getTextHeight() >= 40) {
								itemInfoPanel.setColorsWithHeight(0, 0xffffff, 0x03141f, 40);
							}
						}
						itemInfoPanel.draw(param, x + 5, closeButton.y + closeButton.height + 15 + 5);
					} else {
						if (itemInfoPanel.text != enemyTable[itemIds[closeButton.selectedIndex]].description) {
							itemInfoPanel.setColors(0, 0xffffff, 0x03141f);
							itemInfoPanel.setText(enemyTable[itemIds[closeButton.selectedIndex]].description, listWidth);
							if (itemInfoPanel.getTextHeight() >= 40) {
								itemInfoPanel.setColorsWithHeight(0, 0xffffff, 0x03141f, 40);
							}
						}
						itemInfoPanel.draw(param, x + 5, closeButton.y + closeButton.height + 15 + 5);
					}
				}
				// The money box is 100 px wide, right-aligned with the list and placed directly
				// under it.
				param.setClip(closeButton.x + closeButton.width - 100 - 1, closeButton.y + closeButton.height - 1, 102, smallFont.getHeight() + 2);
				Draw.drawPanel(param, closeButton.x + closeButton.width - 100, closeButton.y + closeButton.height, 100, smallFont.getHeight(), 0x2beeb7, 1057327, false);
				Draw.drawText(param, "金钱", closeButton.x + closeButton.width - 90, closeButton.y + closeButton.height + 1, 0xffff00, 0);
				Draw.drawText(param, inventory.money + "", closeButton.x + closeButton.width - 90 + smallFont.stringWidth("金钱") + 10, closeButton.y + closeButton.height + 1, 0xffff00, 0);
				if (pageIndex == 1) {
					param.setClip(0, 0, 320, 240);
					Draw.drawPanel(param, (320 - actionMenu2.width) / 2 - 5, (240 - actionMenu2.height) / 2 - 5, actionMenu2.width + 10, actionMenu2.height + 10, 16506512, 1057327, false);
					actionMenu2.draw(param, (320 - actionMenu2.width) / 2, (240 - actionMenu2.height) / 2);
				} else if (pageIndex == 2) {
					param.setClip(0, 0, 320, 240);
					// The height holds two text rows. With a 16 px font this is 10 + 26 * 2 = 62.
					Draw.drawPanel(param, 96, 56, 128, 10 + (smallFont.getHeight() + 10) * 2, 16506512, 1057327, false);
					Draw.drawText(param, "数量", 106, 66, 0xffffff, 0);
					Draw.drawText(param, pageTotal + "", 166, 66, 0xffffff, 0);
					// The arrows move 5 px outward every 5 paints. blinkTick only advances here,
					// so the blink rate follows the repaint rate.
					if (blinkTick % 10 < 5) {
						Draw.drawText(param, "<", 156, 66, 0xffffff, 0);
						Draw.drawText(param, ">", 166 + smallFont.stringWidth(pageTotal + "") + 5, 66, 0xffffff, 0);
					} else {
						Draw.drawText(param, "<", 156 - 5, 66, 0xffffff, 0);
						Draw.drawText(param, ">", 166 + smallFont.stringWidth(pageTotal + "") + 5 + 5, 66, 0xffffff, 0);
					}
					blinkTick++;
					Draw.drawText(param, "总价", 106, 66 + (smallFont.getHeight() + 10), 0xffffff, 0);
					// Multiplies the chosen quantity by the selected row's itemCounts entry; 3 and
					// 25 show 75.
					Draw.drawText(param, pageTotal * itemCounts[closeButton.selectedIndex] + "", 166, 66 + (smallFont.getHeight() + 10), 0xffffff, 0);
				}
				break;
			case 15:
				battle.render(param);
				// Returns directly, so the reset after the switch is skipped; this branch sets the
				// same clip and colour itself.
				switch (Renderer.state) {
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
					paintByMode(param);
				}
				Draw.drawFramedPanel(param, backgroundImage2, 10, 10, 0xfbde90, helpDialog.x - 10, helpDialog.y - 10, helpDialog.width + 20, helpDialog.height + 20);
				helpDialog.draw(param, (320 - helpDialog.width) / 2, (240 - helpDialog.height) / 2);
				break;
			case 18:
				Draw.drawFramedPanel(param, backgroundImage2, 10, 10, 0xfbe985, 0, 0, 320, 240);
				param.setClip(0, 0, 320, 240);
				param.setColor(0x9f5d07);
				param.drawString("游戏帮助", (320 - smallFont.stringWidth("游戏帮助")) / 2, 3, 0);
				// Auto-scrolls by scrollSpeed every frame. The key steps below are applied after
				// drawing, so they show on the next frame.
				helpBox.scrollY -= helpBox.scrollSpeed;
				helpBox.draw(param, 10, smallFont.getHeight());
				if (frameCount == 1) {
					// A step of -40 is taken only while scrollY is above 40, so one step never
					// brings it to zero or below. The +40 step in the next branch has no limit.
					if (helpBox.scrollY > 40) {
						helpBox.scrollY -= 40;
					}
				} else if (frameCount == 2) {
					helpBox.scrollY += 40;
				}
				param.setColor(0x9f5d07);
				// Up and down markers at the top and bottom of the scroll area.
				param.fillTriangle(312, 17, 307, 25, 317, 25);
				param.fillTriangle(307, 210, 317, 210, 312, 216);
				param.setClip(0, 0, 320, 240);
				if (Config.backKeyLeft) {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 5, 240 - SoftKey.height - 2);
				} else {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 320 - animator.labelWidth("返回") - 5, 240 - SoftKey.height - 5);
				}
				break;
			case 19:
				Draw.drawFramedPanel(param, backgroundImage2, 10, 10, 0xfbe985, 0, 0, 320, 240);
				param.setClip(0, 0, 320, 240);
				param.setColor(0x9f5d07);
				param.drawString("关于我们", (320 - smallFont.stringWidth("关于我们")) / 2, 3, 0);
				param.setClip(0, 0, 320, 240);
				aboutPanel.scrollY -= aboutPanel.scrollSpeed;
				aboutPanel.draw(param, 10, smallFont.getHeight());
				if (frameCount == 1) {
					if (aboutPanel.scrollY > 40) {
						aboutPanel.scrollY -= 40;
					}
				} else if (frameCount == 2) {
					aboutPanel.scrollY += 40;
				}
				if (Config.backKeyLeft) {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 5, 240 - SoftKey.height - 2);
				} else {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 320 - animator.labelWidth("返回") - 5, 240 - SoftKey.height - 2);
				}
				break;
			case 20:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				Draw.drawText(param, "暂停中", (320 - smallFont.stringWidth("暂停中")) / 2, 120, 0xffffff, 0);
				if (Config.backKeyLeft) {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 5, 240 - SoftKey.height - 2);
				} else {
					animator.setColors(-6333177, 0xff000000);
					animator.prepareLabel("返回");
					animator.drawLabel(param, "返回", 320 - animator.labelWidth("返回") - 5, 240 - SoftKey.height - 2);
				}
				break;
			case 21:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				Draw.drawImage(param, backgroundImage, 0, 0, 0);
				break;
			case 22:
				param.setClip(0, 0, 320, 240);
				param.setColor(0x000000);
				param.fillRect(0, 0, 320, 240);
				Draw.drawImage(param, cursorImage, 0, 0, 0);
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

}
