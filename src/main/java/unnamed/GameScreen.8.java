package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the equipment, quest and system menu screens and handles the input that moves
// between their menus.
public class GameScreen extends FullCanvas implements Runnable {
    
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static EquipData[] equipTemplates;
    public static Enemy[] enemyTable;
    public static Chapter[] chapters;
    public static ChanceEntry[] areaDefs;
    public static byte pendingState = -1;
    Image bufferImage;
    static Panel helpBox;
    static Panel infoPanel;
    static int frameCount = 0;
    Image[] buttonImages;
    Image logoImage;
    Menu musicMenu;
    public static Image backgroundImage2;
    public static Image titleImage;
    public static Image cursorImage2;
    public static Image arrowImage;
    public static Image pointerImage;
    public static Image frameImage;
    static Vector activeQuests = new Vector();
    Hero[] heroes;
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    int scrollOffset = 0;
    final int tickDelay;
    int stepCounter;
    int effectFrame;
    boolean inBattle;
    int menuIndex;
    int entryIndex;
    int currentEntryId;
    Image statIcons;
    int panelX;
    int panelY;
    int canvasWidth;
    int canvasHeightBase;
    String[] equipActions;
    String[] equipActionsRich;
    Image[] categoryIcons;
    Menu bagMenu;
    Menu slotMenu;
    Menu actionMenu;
    Menu confirmMenu2;
    Menu confirmMenu;
    Menu detailMenu;
    Menu mainMenu;
    int equipStage;
    Vector chatLines;
    String[] itemTabNames;
    int activeTab;
    Menu buyMenu;
    Menu characterList;
    String[] detailLabels;
    Panel bottomPanel;
    int listOffset;
    int currentLevel;
    int cursorIndex;
    int[] levelThresholds;
    int[] expThresholds;
    int animStep;
    int baseHp;
    TextRenderer animator;
    public static boolean debugMode = false;

    public void paintEquip(Graphics g){
	int itemX = 0;
	ImageLoader.drawPanel(g, backgroundImage2, 10, 10, 16509317, panelX + 12, panelY + 64, 152, 130);
	//得到在角色列表中选定角色的id
	currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
	//找到目前所选角色在队伍中的索引
	int heroIndex = findPartyIndex(currentEntryId);
	// Name tabs are laid out left to right. Each is the text width plus 10 wide with a 7-pixel
	// gap, so a name 24 wide gives a 34-wide tab and moves the next one 41 to the right.
	for (int i = 0 ; i < partyMembers.size() ; i++) {
	    // The clip is reset before each tab because drawPanel and drawText may leave a narrower
	    // clip.
	    g.setClip(panelX, panelY, canvasWidth, canvasHeightBase);
	    int partyMemberWidth = animator.textWidth(heroes[((DataEntry)partyMembers.elementAt(i)).id].name) + 10;
	    ImageLoader.drawPanel(g, cursorImage2, 5, 5, 16509317, panelX + 23 + itemX, panelY + 47, partyMemberWidth, 18);
	    animator.setColor(-10142461);
	    animator.setText(heroes[((DataEntry)partyMembers.elementAt(i)).id].name);
	    animator.drawText(g, heroes[((DataEntry)partyMembers.elementAt(i)).id].name, panelX + 23 + itemX + 5, panelY + 47 + 4);
	    if (currentEntryId ==((DataEntry)partyMembers.elementAt(i)).id){
		g.setClip(panelX, panelY, canvasWidth, canvasHeightBase);
		ImageLoader.drawRect(g, panelX + 23 + itemX + 1, panelY + 47 + 4, partyMemberWidth - 2, 18, 16509317, -1, false);
		animator.setHighlightColors(-267899, -3836667);
		animator.setHighlightText(heroes[heroIndex].name);
		animator.drawHighlight(g, heroes[heroIndex].name, panelX + 23 + itemX + 5, panelY + 47 + 4);
	    }
	    itemX += partyMemberWidth + 7;
	}
	ImageLoader.drawImage(g, categoryIcons[findSlotIndex(currentEntryId)], panelX + 16, panelY + 70, 0);
	
	g.setClip(panelX, panelY, canvasWidth, canvasHeightBase);
	g.setColor(16498275);
	// Three stat rows 17 pixels apart for level, hp and mp. The arrows mark only the hp and mp
	// rows.
	g.fillRect(panelX + 87, panelY + 69, 73, 13);
	g.fillRect(panelX + 87, panelY + 69 + 17, 73, 13);
	g.fillRect(panelX + 87, panelY + 69 + 34, 73, 13);
	ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 17, 0);
	ImageLoader.drawImage(g, arrowImage, panelX + 120, panelY + 71 + 34, 0);
	animator.setColor(-10142461);
	animator.setText("等级");
	animator.drawText(g, "等级", panelX + 90, panelY + 71);
	ImageLoader.drawCounter(g, statIcons, 5, 1, heroes[heroIndex].level, panelX + 135, panelY + 74);
	animator.setColor(-10142461);
	animator.setText("生命");
	animator.drawText(g, "生命", panelX + 90, panelY + 71 + 13 + 4);
	ImageLoader.drawCounterPair(g, statIcons, 5, heroes[heroIndex].hp, heroes[heroIndex].maxHp, panelX + 136, panelY + 74 + 13 + 4);
	animator.setColor(-10142461);
	animator.setText("魔法");
	animator.drawText(g,"魔法", panelX + 90, panelY + 71 + 34);
	ImageLoader.drawCounterPair(g, statIcons, 5, heroes[heroIndex].mp, heroes[heroIndex].maxMp, panelX + 136, panelY + 74 + 34);
	
	g.setClip(panelX, panelY, canvasWidth, canvasHeightBase);
	g.setColor(16421152);
	g.fillRect(panelX + 16, panelY + 120, 144, 14);
	animator.setColor(-10142461);
	animator.setText("名称");
	animator.drawText(g, "名称", panelX + 23, panelY + 122);
	
	animator.setColor(-10142461);
	animator.setText("消耗");
	animator.drawText(g, "消耗", panelX + 110, panelY + 122);
	
	
	bagMenu.setItemHeight(16);
	bagMenu.drawDetails(g, panelX + 17, panelY + 138, 25, getSkillDescriptions(currentEntryId));
    }

    public void paintHero(Graphics g) {
	ImageLoader.drawPanel(g, backgroundImage2, 10, 10, 16509317, panelX + 12, panelY + 47, 152, 140);
	detailMenu.setItemHeight(16);
	detailMenu.draw(g, panelX + 23, panelY + 55);
	// The clip is reset to the full 320x240 screen before the quest description box is drawn.
	g.setClip(0, 0, 320, 240);
	ImageLoader.drawRect(g, panelX + 16, panelY + 130, 144, 50, 16421152, 10444039, true);
	if (activeQuests.size() != 0) {
	    // rebuild the description only when the selected quest changes
	    if (bottomPanel.chapterId != chapters[((DataEntry)activeQuests.elementAt(detailMenu.selected)).id].id) {
		bottomPanel.init(0, 6438915, 201759);
		bottomPanel.setChapter(chapters[((DataEntry)activeQuests.elementAt(detailMenu.selected)).id].id, 135);
		if (bottomPanel.getProgress() >= 45) {
		    bottomPanel.setBox(0, 6438915, 201759, 45);
		}
	    }
	    bottomPanel.draw(g, panelX + 19, panelY + 133);
	}
    }
    
    public void paintMenu(Graphics g) {
	g.setClip(0, 0, 320, 240);
	ImageLoader.drawPanel(g, backgroundImage2, 10, 10, 16509317, panelX + 12, panelY + 47, 152, 140);
	mainMenu.setItemHeight(16);
	mainMenu.draw(g, panelX + 25, panelY + 55);	
    }

    /**
     * Input has two levels. While inBattle is false, up/down picks one of six menus by menuIndex
     * and select hands input to that menu. While it is true, the switch below drives the chosen
     * menu, and each menu's cancel sets inBattle back to false.
     */
    void updateInput() {
	if (!inBattle) {
	    if (InputHandler.isUp()) {
		menuIndex--;
		// menuIndex wraps within 0..5, matching the six cases of the switch below. Adding a menu
		// means changing both bounds and adding a case.
		if (menuIndex < 0) menuIndex = 5;
		refreshMenu();
	    } else if (InputHandler.isDown()) {
		menuIndex++;
		if (menuIndex > 5) menuIndex = 0;
		refreshMenu();
	    }
	    if (InputHandler.isSelect()) {
		inBattle = true;
	    }
	    if (InputHandler.isCancel()) {
		disposeMenus();
	    }
	} else {
	    switch (menuIndex) {
	    case 0:
		if (InputHandler.isUp()) {
		    entryIndex--;
		    if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		} else if (InputHandler.isDown()) {
		    entryIndex++;
		    if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		} else if (InputHandler.isCancel()) {
		    inBattle = false;
		}
		break;
	    case 1:
		// equipStage steps through 0 slot choice, 1 action menu, 2 candidate list and 3 confirm.
		// Cancel in each stage goes back one step.
		if (equipStage == 0) {
		    slotMenu.update();
		    if (InputHandler.isUp()) { //按上键
			entryIndex--;
			if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		    } else if (InputHandler.isDown()) { //按下键
			entryIndex++;
			if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		    } else if (InputHandler.isCancel()) {
			inBattle = false;
		    } else if (InputHandler.isSelect()) {
			equipStage = 1;
			actionMenu.setItems(equipActions, equipActions.length, 150, false);
			// currentEntryId is not set in this case. It comes from paintEquip or the skill menu,
			// so it follows the last painted or browsed party entry.
			int heroIndex = findPartyIndex(currentEntryId);
			// An equipIds value of -1 marks an empty slot, which gets the equipActionsRich list
			// instead of equipActions.
			if (heroes[heroIndex].equipIds[slotMenu.selected] == -1) {
			    actionMenu.setItems(equipActionsRich, equipActionsRich.length, 150, false);
			} else {
			    actionMenu.setItems(equipActions, equipActions.length, 150, false);
			}
		    }
		} else if (equipStage == 1) {
		    actionMenu.update();
		    if (InputHandler.isSelect()) {
			switch (actionMenu.selected) {
			//更换装备
			case 0:
			    {
				//得到currentEntryId所在槽，可以装备的物品表
				chatLines = getEquippableItems(currentEntryId, slotMenu.selected);  
				if (chatLines.size() == 0) {  //无可以更换的装备
				    showNotice("没有可以更换的装备", 0, true);
				} else {
				    //将可以装备的道具加入数组
				    String[] newEquipNames = new String[chatLines.size()]; 
				    for (int i = 0 ; i < newEquipNames.length ; i++) {
					// A candidate above the hero's level gets a colour tag closed by ^, the same
					// markup as the notice text. Type 0 items get no prefix and no closing ^.
					if (equipTemplates[((DataEntry)chatLines.elementAt(i)).id].requiredLevel > heroes[currentEntryId].level) {
					    newEquipNames[i] = "<5c5c5c>" + equipTemplates[((DataEntry)chatLines.elementAt(i)).id].name + "^";
					} else {
					    if (equipTemplates[((DataEntry)chatLines.elementAt(i)).id].type == 0) {
						newEquipNames[i] = equipTemplates[((DataEntry)chatLines.elementAt(i)).id].name;
					    } else {
						// 前缀+装备名+^
						newEquipNames[i] = EquipData.typePrefixes[equipTemplates[((DataEntry)chatLines.elementAt(i)).id].type] + equipTemplates[((DataEntry)chatLines.elementAt(i)).id].name + "^";
					    }
					}
				    }
				    // At most 4 rows of candidates show at once.
				    confirmMenu2.setItems(newEquipNames, 4, 150, false);
				    equipStage = 2;
				}
			    }
			    break;
			case 1:
			    {
				//卸载装备
				int heroIndex = findPartyIndex(currentEntryId);
				if (heroes[heroIndex].equipIds[slotMenu.selected] == -1) {
				    System.out.println("没有装备装备 无详细信息");
				} else {
				    // Unequipping only happens on an occupied slot and then returns to slot
				    // choice. Selecting it on an empty slot only logs.
				    unequipSlot(currentEntryId, slotMenu.selected);
				    equipStage = 0;
				}
			    }
			    break;
			case 2:
			    {
				int heroIndex = findPartyIndex(currentEntryId);
				if (heroes[heroIndex].equipIds[slotMenu.selected] == -1) {
				    System.out.println("没有装备装备 无详细信息");
				} else {
				    int eid = heroes[heroIndex].equipIds[slotMenu.selected];
				    String equipName = equipTemplates[eid].name;
				    int equipColor = EquipData.typeColors[equipTemplates[eid].type];
				    String equipType = EquipData.slotNames[equipTemplates[eid].slot];
				    String equipDesc = getEquipDescription(eid);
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
		    } else if (InputHandler.isCancel()) {
			equipStage = 0;
		    }
		} else if (equipStage == 2) {
		    confirmMenu2.update();
		    if (InputHandler.isSelect()) {
			//选择好，装备了
			equipStage = 3; 
			// The confirm menu always opens on its first option, not on the one chosen last time.
			confirmMenu.selected = 0;
		    } else if (InputHandler.isCancel()) {
			//从选择可以使用的装备返回到,装备操作菜单
			equipStage = 1; 
		    }
		} else if (equipStage == 3) {
		   confirmMenu.update();
		    if (InputHandler.isSelect()) {
			//确定装备物品
			switch (confirmMenu.selected){
			case 0:
			    // If equipItem fails, the list stays open at stage 2 with the same candidates.
			    if (equipItem(currentEntryId, ((DataEntry)chatLines.elementAt(confirmMenu2.selected)).id)) { 
				equipStage = 0;
			    } else {
				equipStage = 2;
			    }
			    break;	    
			case 1:
			    {
				int eid = ((DataEntry)chatLines.elementAt(confirmMenu2.selected)).id;
				String equipName = equipTemplates[eid].name;
				int equipColor = EquipData.typeColors[equipTemplates[eid].type];
				String equipType = EquipData.slotNames[equipTemplates[eid].slot];
				String equipDesc = getEquipDescription(eid);
				showMessage(equipName, equipColor, equipType, equipDesc);
			    }
			    break;
			case 2:
			    equipStage = 2;
			    break;
			default:
			    break;
			}
		    } else if (InputHandler.isCancel()) {
			//返回选择列表
			equipStage = 2;
		    }
		}
		break;
	    case 2:
		// Unlike case 0, moving between party members here also resets currentEntryId and rebuilds
		// the skill list. That keeps bagMenu in step with the hero shown.
		bagMenu.update();
		if (InputHandler.isUp()) { //按上键
		    entryIndex--;
		    if (entryIndex < 0) entryIndex = partyMembers.size() - 1;
		    currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
		    bagMenu.setItems(getSkillNames(currentEntryId), 2, 140, false); 
		} else if (InputHandler.isDown()) { //按下键
		    entryIndex++;
		    if (entryIndex > partyMembers.size() - 1) entryIndex = 0;
		    currentEntryId = ((DataEntry)partyMembers.elementAt(entryIndex)).id;
		    bagMenu.setItems(getSkillNames(currentEntryId), 2, 140, false); 
		} else if (InputHandler.isCancel()) {
		    inBattle = false;
		} 
		break;
	    case 3: //道具界面
		// listOffset 0 is the tab list and 1 is the target choice. After an item is used it is set
		// to 2, which has no branch here, so case 3 ignores input while it stays 2.
		if (listOffset == 0) {
		    buyMenu.update();
		    if (InputHandler.isUp()) { //上键
			activeTab--;
			// Tabs wrap over itemTabNames.length, but only tabs 0 to 2 rebuild the list. Any
			// further tab keeps the previous contents.
			if (activeTab < 0) activeTab = itemTabNames.length - 1;
			if (activeTab == 0) {
			//0 装备
			    String[] equipNames = new String[inventory.equips.size()];
			    // detailLabels runs parallel to the names, one entry's value as text per row.
			    detailLabels = null;
			    detailLabels = new String[inventory.equips.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = equipTemplates[((DataEntry)inventory.equips.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.equips.elementAt(i)).value + "";
			    } 
			    buyMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 1) {
			//1 道具
			    String[] equipNames = new String[inventory.items.size()];
			    detailLabels = null;
			    detailLabels = new String[inventory.items.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				// Item and scroll names are looked up in enemyTable by id, and equipment names in
				// equipTemplates.
				equipNames[i] = enemyTable[((DataEntry)inventory.items.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.items.elementAt(i)).value + "";
			    } 
			    buyMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 2) {
			    //2 技能卷轴
			    String[] equipNames = new String[inventory.skills.size()];
			    detailLabels = null;
			    detailLabels = new String[inventory.skills.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = enemyTable[((DataEntry)inventory.skills.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.skills.elementAt(i)).value + "";
			    } 
			    buyMenu.setItems(equipNames, 2, 140, false); 
			}
		    } else if (InputHandler.isDown()) { //下键
			activeTab++;
			if (activeTab > itemTabNames.length - 1) activeTab = 0;
			if (activeTab == 0) {
			    //0 装备
			    String[] equipNames = new String[inventory.equips.size()];
			    detailLabels = null;
			    detailLabels = new String[inventory.equips.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = equipTemplates[((DataEntry)inventory.equips.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.equips.elementAt(i)).value + "";
			    } 
			    buyMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 1) {
			//1 道具
			    String[] equipNames = new String[inventory.items.size()];
			    detailLabels = null;
			    detailLabels = new String[inventory.items.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = enemyTable[((DataEntry)inventory.items.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.items.elementAt(i)).value + "";
			    } 
			    buyMenu.setItems(equipNames, 2, 140, false); 
			} else if (activeTab == 2) {
			    //2 技能卷轴
			    String[] equipNames = new String[inventory.skills.size()];
			    detailLabels = null;
			    detailLabels = new String[inventory.skills.size()];
			    for (int i = 0 ; i < equipNames.length ; i++) {
				equipNames[i] = enemyTable[((DataEntry)inventory.skills.elementAt(i)).id].name;
				detailLabels[i] = ((DataEntry)inventory.skills.elementAt(i)).value + "";
			    }
			    buyMenu.setItems(equipNames, 2, 140, false); 
			}
		    } else if (InputHandler.isSelect() && buyMenu.itemCount != 0) { //中键（确定）
			switch (activeTab) {
			case 0:
			    //0 装备
			    {
				int itemId = ((DataEntry)inventory.equips.elementAt(buyMenu.selected)).id;
				showMessage(equipTemplates[itemId].name, EquipData.typeColors[equipTemplates[itemId].type], EquipData.slotNames[equipTemplates[itemId].slot], getEquipDescription(itemId));
			    }
			    break;
			case 1:
			    {
				// Items flagged battleOnly are refused here with a notice and are not consumed.
				if (enemyTable[((DataEntry)inventory.items.elementAt(buyMenu.selected)).id].battleOnly == 1) { 
				    showNotice("<ff0000>只能在战斗中使用^", 0, true);		
				} else {
				//1 道具
				    if (enemyTable[((DataEntry)inventory.items.elementAt(buyMenu.selected)).id].partyTarget == 1) {
					levelThresholds = null;
					expThresholds = null;
					levelThresholds = new int[partyMembers.size()];
					expThresholds = new int[partyMembers.size()];
					int eid = ((DataEntry)inventory.items.elementAt(buyMenu.selected)).id;
					for (int i = 0 ; i < partyMembers.size() ; i++) {
					    int[] delta = calcEquipBonus(((DataEntry)partyMembers.elementAt(i)).id, eid);
					    levelThresholds[i] = delta[0];
					    expThresholds[i] = delta[1];
					}
					currentLevel = cursorIndex;
					animStep = 1;
					listOffset = 2;
					inventory.consume(eid, 1);
				    } else {
					String[] equipNames = new String[partyMembers.size()];
					for (int i = 0 ; i < equipNames.length ; i++) {
					    equipNames[i] = heroes[((DataEntry)partyMembers.elementAt(i)).id].name;
					}
					characterList.setItems(equipNames, 3, 150, true); 
					characterList.textColor = 16509317;
					characterList.highlightColor = 77630;
					listOffset = 1;
				    }
				}
			    }
			    break;
			default:
			    break;
			}
		    } else if (InputHandler.isCancel()) {
			inBattle = false;
		    } 
		} else if (listOffset == 1) {
		    //选择物品使用对象
		    characterList.update();
		    if (InputHandler.isSelect()) {
			// The target comes from characterList, while the item is still the one
			// buyMenu.selected points at from the tab list.
			int eid = ((DataEntry)partyMembers.elementAt(characterList.selected)).id;
			int itemId = ((DataEntry)inventory.items.elementAt(buyMenu.selected)).id;
			levelThresholds = null;
			expThresholds = null;
			levelThresholds = new int[1];
			expThresholds = new int[1];
			int[] delta = calcEquipBonus(eid, itemId);
			levelThresholds[0] = delta[0];
			expThresholds[0] = delta[1];
			currentLevel = cursorIndex;
			animStep = 0;
			listOffset = 2;
			inventory.consume(itemId, 1);
		    } else if (InputHandler.isCancel()) {
			//退出选择
			listOffset = 0;
		    }
		}
		break;
	    case 4: //任务
		detailMenu.update();
		// Select on an empty quest list is ignored. A value of 1 marks a main quest and anything
		// else a side quest.
		if (InputHandler.isSelect() && activeQuests.size() != 0) {
		    int eid = ((DataEntry)activeQuests.elementAt(detailMenu.selected)).id;
		    String equipName = chapters[eid].name;
		    int equipColor = 8843595;
		    String equipType;
		    if (((DataEntry)activeQuests.elementAt(detailMenu.selected)).value == 1) {
			equipType = "主线";
		    } else {
			equipType = "支线";
		    }
		    showMessage(equipName, equipColor, equipType, getTaskDescription(eid));
		}
		if (InputHandler.isCancel()) {
		    inBattle = false;
		} 
		break;
	    case 5:
		mainMenu.update();
		if (InputHandler.isSelect()) {
		    switch (mainMenu.selected) {
		    case 0: {
			     // Both start options load save data and go to state 17. They differ only in
			     // debugMode.
			     loadSaveData();
			     debugMode = true;
			     setState((byte)17);
			 }
			break;
		    case 1: {
			    loadSaveData();
			    debugMode = false;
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
			    musicMenu.wrap = false;
			}
			setState((byte)11);
			break;
		    case 3:
		       	// The help box height leaves two small-font lines of the 240-pixel screen free.
		       	helpBox.setBox(0, 10444039, 10444039, 240 - smallFont.getHeight() * 2);
			helpBox.text = helpBox.wrapText(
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
		} else if (InputHandler.isCancel()) {
		    inBattle = false;
		} 
		break;
	    default:
		break;
	    }
	}
    }
}
