package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 游戏的主界面
 */
public class GameScreen extends FullCanvas implements Runnable {

    // 每帧延时
    static int frameDelay = 50;

    // 线程状态
    static boolean paused;

    static boolean loaded = false;

    // 小字体
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static Animation[] fightNpcs;

    // 装备基础数据
    public static EquipData[] equipTemplates;

    public static byte screenState = -1;
    public static byte prevState = -1;

    Image backgroundImage;
    Image cursorImage;

    // 游戏帮助和介绍面板
    static Panel helpBox;
    static Panel aboutPanel;

    static int frameCount;

    static boolean exiting;

    int cursor;

    Image[] buttonImages;
    int buttonIndex;
    public boolean busy;

    int tick;

    // 音效菜单
    Menu musicMenu;

    public static Image backgroundImage2;
    public static Image buttonIcon;
    public static Image cursorImage2;
    public static Image panelImage;
    public static Image arrowImage;
    public static Image background;
    public static Image buttonImage;
    public static Image buttonImage2;

    static Vector sprites = new Vector<>();
    static Vector pendingActors = new Vector<>();

    static int cameraX;
    static int cameraY;

    int cameraX2;
    int cameraY2;
    int cameraMode;

    GameMap map;

    static boolean reloadPending;
    static boolean reloadSecondary;
    static boolean requestState2;
    static boolean loadRequested;

    Sprite player;

    // 库包: 存放游戏道具
    static Inventory inventory;

    Sprite cameraTarget2;

    int menuOffset;

    Sprite selected;

    Panel dialog;

    String actionName;

    Cursor buyList;

    String actionKey;
    boolean dirty;

    Cursor cameraTween;

    int scrollOffset;
    int hp;
    int cursorX;
    int dialogLine;
    Vector logLines;
    int animTick;
    int messageDuration;
    int cursorY2;
    int fadeTimer;
    int colWidth;
    int colCount;
    int baseHp;
    int baseAtk;
    int boxHeight;
    Panel dialogPanel2;
    Menu choiceMenu;
    String choiceReturn;
    Menu closeButton;
    Menu actionMenu2;
    int cursorIndex;
    int[] itemIds;
    int[] itemCounts;
    int pageIndex;
    int pageTotal;
    int blinkTick;
    int musicIndex;
    Battle battle;
    boolean dragging;
    boolean animating;
    Animator animator2;
    boolean fadeIn;
    static int blinkCounter;
    String lastMessage;
    int lastIndex;

    public static Menu helpDialog;

    // true 时存档界面用于保存, false 时用于读取
    public static boolean debugMode;

    /**
     * 游戏主判断流程（处理有效输入）
     */
    void handleInput() {
        // 根据游戏状态处理不同的用户输入
        switch (screenState) {

            // 片头界面
            case 1:
                // busy takes the same value here as the on or off choice in the music menu of
                // state 11.
                if (InputHandler.isKeyPressed(16, true)
                        || InputHandler.isRightSoftKey() || InputHandler.isKeyPressed(4, true)) {
                    busy = false;
                    this.startGame();
                } else if (InputHandler.isLeftSoftKey()) {
                    busy = true;
                    startGame();
                }
                break;

            // 主菜单
            case 2:
                // 按下向上或向左的键
                if (InputHandler.isUpKey() || InputHandler.isLeftKey()) {
                    // The selection wraps from the first item to the last and back.
                    tick--;
                    if (tick < 0) {
                        tick = mainMenuItems.length - 1;
                    }
                } else if (InputHandler.isDownKey() || InputHandler.isRightKey()) {
                    tick++;
                    if (tick > mainMenuItems.length - 1) {
                        tick = 0;
                    }
                } else if (InputHandler.isConfirmKey()) {
                    switch (tick) {
                        case 0:
                            releaseResources();
                            // 加载游戏
                            loadStage(false, 0);
                            break;
                        case 1:
                            loadSaveData();	// 加载存档
                            debugMode = false;
                            setState((byte) 17);	// 进入载入游戏界面
                            break;
                        case 2:
                            // Same flags as the left soft key in state 22.
                            loaded = true;
                            paused = true;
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
                            helpBox.setup(0, 0x9F5D07, 0x9F5D07, (240 - smallFont.getHeight() * 2));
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
                            aboutPanel.setup(0, 0x9F5D07, 0x9F5D07, (240 - smallFont.getHeight() * 2));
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
                // Walking and talking take keys only while blinkCounter is 2.
                if (blinkCounter == 2) {
                    if (InputHandler.isUpKey()) {
                        player.setDirection(0);
                        // Direction keys only set a facing and a flag here; no step is taken in
                        // this method.
                        reloadPending = true;
                    } else if (InputHandler.isDownKey()) {
                        player.setDirection(1);
                        reloadSecondary = true;
                    } else if (InputHandler.isLeftKey()) {
                        player.setDirection(2);
                        requestState2 = true;
                    } else if (InputHandler.isRightKey()) {
                        player.setDirection(3);
                        loadRequested = true;
                    } else if (InputHandler.isFireKey()) {
                        if (selected != null) {
                            // The NPC and the player turn to face each other before the NPC's
                            // script is loaded.
                            selected.setDirection(selected.directionTo(player.posX, player.posY));
                            player.setDirection(player.directionTo(selected.posX, selected.posY));
                            loadScript(selected.script);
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
                        dialog.visibleLines = menuOffset + 2;
                    } else if (menuOffset < dialog.lines.length - 2) {
                        menuOffset += 2;
                        dialog.revealState = 1;
                        dialog.charIndex = 0;
                        dialog.revealTimer = 0;
                    } else {
                        // setMode(0) is skipped when blinkCounter is 2.
                        if(blinkCounter != 2) {
                        setMode(0);
                        }
                        setState(prevState);
                        if (actionKey != null) {
                            ImageLoader.cache.remove("/action/" + actionKey + ".p");
                        }
                        ImageLoader.cache.remove("/action/" + actionKey + ".an");
                        buyList.release();
                        this.dirty = false;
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
                    // logLines is a queue. The shown head is dropped, and the next line is shown
                    // or the previous screen returns when the queue is empty.
                    logLines.removeElementAt(0);	//删除第一行文字
                    if (logLines.size() > 0) {
                        showMessage((String) logLines.elementAt(0), 0, false);
                    } else{
                        this.setState(prevState);
                    }
                }
                break;
            case 9:
                this.updateInput();
                break;
            // 滚动文字界面
			case 10:
                if (InputHandler.isPageDownKey()
                        && dialogPanel2.getTextHeight() > boxHeight - smallFont.getHeight() * 3 - 15) {
                    dialogPanel2.scrollY += 40;
                    // The limit is scaled by 10 to match scrollY. Visible height is boxHeight
                    // minus (5 + 3 font lines + 5 + 15). With text height 200, boxHeight 150 and a
                    // font height of 12, visible height is 89 and scrollY stops at 2000 - 890 =
                    // 1110.
                    if (dialogPanel2.scrollY > dialogPanel2.getTextHeight() * 10 - (boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10) {
                        dialogPanel2.scrollY = dialogPanel2.getTextHeight() * 10 - (boxHeight - (5 + smallFont.getHeight() * 3 + 5 + 15)) * 10;
                    }
                } else if(InputHandler.isPageUpKey()){
                    dialogPanel2.scrollY -= 40;
                    if (dialogPanel2.scrollY < 0) {
                        dialogPanel2.scrollY = 0;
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
                        busy = true;
                        setMusic(1); // 打开音乐
                    } else {
                        busy = false;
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
                    this.loadScript(this.choiceReturn);
                    setState((byte) 5);
                }
                break;
            // 购买或者出售
			case 13:
            case 14:
                // 第一页：根据选择，显示相关内容
				if (pageIndex == 0) {
                    closeButton.update();
                    // Confirm does nothing on an empty list. cursorIndex 0 deals in equipment and
                    // any other value in items.
                    if (InputHandler.isConfirmKey() && closeButton.itemCount > 0) {
                        if (cursorIndex == 0) {
                            this.actionMenu2.selectedIndex = 0;
                            this.pageIndex = 1;
                        } else {
                            this.pageTotal = 0;
                            this.blinkTick =0;
                            this.pageIndex = 2;
                        }
                    } else if (InputHandler.isBackKey()) {
                        this.setState((byte) 12);
                    }
                }
                // 第二页，根据用户选择，显示物品属性菜单
				else if (pageIndex == 1) {
                    actionMenu2.update();
                    if (InputHandler.isConfirmKey()) {
                        switch (actionMenu2.selectedIndex) {
                            case 0: // 选择数量
                                pageTotal = 0;
                                blinkTick = 0;
                                pageIndex = 2;
                                break;
                            case 1: // 查看属性
                                // itemIds is indexed by list position. Its value is the index into
                                // equipTemplates.
                                int index = itemIds[closeButton.selectedIndex];
                                showEquipInfo(equipTemplates[index].name,
                                        EquipData.typeValues[equipTemplates[index].typeIndex],
                                        EquipData.qualityNames[equipTemplates[index].qualityIndex],
                                        getEquipDescription(index));
                                break;
                            case 2: // 取消
                                pageIndex = 0;
                                break;
                        }
                    } else if (InputHandler.isBackKey()) {
                        // 取消
                        pageIndex = 0;
                    }
                }
                else if(pageIndex == 2) { //购买数量
					// State 13 buys and state 14 sells.
					if (screenState == 13) {
                        if (InputHandler.isLeftKey()) {
                            this.pageTotal--;
                            if (pageTotal < 0) {
                                pageTotal = 0;
                            }
                        } else if (InputHandler.isRightKey()) {
                            pageTotal++;
                            // The quantity cannot make the total price exceed money. With price 30
                            // and money 100, 3 is allowed (90), and 4 (120) is stepped back to 3.
                            if (pageTotal * itemCounts[closeButton.selectedIndex] > inventory.money) {
                                pageTotal--;
                            }
                        } else if (InputHandler.isConfirmKey()) {
                            if (cursorIndex == 0) {
                                obtainEquipment(itemIds[closeButton.selectedIndex], pageTotal);
                            } else {
                                obtainItem(itemIds[closeButton.selectedIndex], pageTotal);
                            }
                            // Money is charged after the goods are added. A quantity of 0 adds
                            // nothing and costs nothing.
                            inventory.money -= pageTotal * itemCounts[closeButton.selectedIndex];
                            pageIndex = 0;
                        } else if (InputHandler.isBackKey()) {
                            pageIndex = 0;
                        }
                    } else {
                        if (InputHandler.isLeftKey()) {
                            pageTotal--;
                            if (pageTotal < 0) {
                                pageTotal = 0;
                            }
                        } else if (InputHandler.isRightKey()) {
                            pageTotal++;
                            if (cursorIndex == 0) {
                                // Selling is capped at the count the inventory holds of that id.
                                if (pageTotal > inventory.countEquipment(itemIds[closeButton.selectedIndex])) {
                                    pageTotal--;
                                }
                            } else {
                                if (pageTotal > inventory.countItem(itemIds[closeButton.selectedIndex])) {
                                    pageTotal--;
                                }
                            }
                        } else if (InputHandler.isConfirmKey()) {
                            if (cursorIndex == 0) {
                                inventory.removeEquipment(itemIds[closeButton.selectedIndex], pageTotal);
                                inventory.money += itemCounts[closeButton.selectedIndex] * pageTotal;
                            } else {
                                inventory.removeItem(itemIds[closeButton.selectedIndex], pageTotal);
                                inventory.money += itemCounts[closeButton.selectedIndex] * pageTotal;
                            }
                            this.pageIndex = 0;

                            // The list is rebuilt from the inventory after a sale, since items
                            // sold out may no longer be there. An empty list returns to state 12.
                            int[] ids;
                            if(cursorIndex == 0) {
                                ids = new int[inventory.equipments.size()];
                                for(int idx = 0; idx < ids.length; idx++)
                                    ids[idx] = ((DataEntry) inventory.equipments.elementAt(idx)).id;
                            } else {
                                ids = new int[inventory.items.size()];
                                for(int idx = 0; idx < ids.length; idx++)
                                    ids[idx] = ((DataEntry) inventory.items.elementAt(idx)).id;
                            }

                            buildItemList(this.cursorIndex, ids);
                            if(ids.length == 0) {
                                setState((byte)12);
                            }
                        } else if (InputHandler.isBackKey()) {
                            this.pageIndex = 0;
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
                helpDialog.update();
                if (InputHandler.isConfirmKey()) {
                    if (!debugMode) {
                        // Loading only proceeds for a slot that holds a save. Resources are
                        // released before the stage is loaded.
                        if (hasSaveSlot(helpDialog.selectedIndex)) { // 存档已存在
                            releaseResources();
                            this.loadStage(true, helpDialog.selectedIndex);
                        }else {
                            System.out.println("没有存档");
                        }
                    } else {
                        saveToSlot(helpDialog.selectedIndex);
                        saveData();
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
                    this.frameCount = 1;
                else if(InputHandler.isDownKey())	//向下
                    this.frameCount = 2;

                if (InputHandler.isBackKey()) {
                    this.setState(prevState);	//按右软键返回上一节
                }
                break;
            // 游戏介绍界面
			case 19:
                if(InputHandler.isUpKey())	//向上
                    this.frameCount = 1;
                else if(InputHandler.isDownKey())	//向下
                    this.frameCount = 2;

                if (InputHandler.isBackKey()) {
                    this.setState(prevState);
                }
                break;
			case 20:
                if (InputHandler.isBackKey()) {
                    // Music is restarted on leaving only when busy is set.
                    if(this.busy)			// 界面推出前开启音效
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
                    loaded = true;
                    paused = true;

                } else if (InputHandler.isRightSoftKey()) {
                    paused = true;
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
     * Runs once per frame after input. ImageLoader.update runs in every state, before the
     * state-specific work.
     */
    void updateScreen() {
        ImageLoader.update();

        switch (screenState) {
            // 片头动画
			case 0:
                buttonIndex++;
                // Each intro image lasts 20 frames. With 3 images that is 60 frames, or 3 seconds
                // at frameDelay 50. The images and cache are then dropped before state 1.
                if(buttonIndex >= buttonImages.length * 20) {
                    buttonImages = null;
                    buttonIndex = 0;
                    ImageLoader.clearCache();
                    setState((byte) 1);
                }
                break;
            case 3:
                colCount++;
                // State 3 counts frames up to colWidth, then returns to the previous state.
                if (colCount == colWidth) {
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
                if (blinkCounter == 2) {
                    // The scan keeps the last NPC that matches, not the nearest. A match needs
                    // kind 1, a script, and overlap with the NPC's box grown by 20 on every side.
                    // For example, an NPC at (100, 100) sized 16x32 is reachable inside x 80..136
                    // and y 80..152.
                    selected = null;
                    for (int i = 0; i < sprites.size(); i++) {
                        Sprite sp = ((Sprite) sprites.elementAt(i));
                        if (sp.equals(player) || sp.kind != 1
                                || sp.script == null) continue;

                        if (ImageLoader.intersects(player.posX, player.posY, player.width, player.height,
                                    sp.posX - 20, sp.posY - 20, sp.width + 40, sp.height + 40)) {
                            selected = sp;
                            dirty = true;
                            cameraTween.action = 3;
                            // The marker is placed 6 left of the NPC's centre and 2 above its top.
                            cameraTween.posX = selected.posX + selected.width / 2 - 6;
                            cameraTween.posY = selected.top - 2;
                        }
                    }
                    if (selected == null) {
                        dirty = false;
                    }
                }
                // 角色行为
                for (int i = 0; i < sprites.size(); i++) {
                    ((Sprite) sprites.elementAt(i)).moved = false;
                }
                if(blinkCounter == 2)
                applyPendingState();

                for (int i = 0; i < sprites.size(); i++) {
                    // 方向和动作更新
                    Sprite sprite = (Sprite) sprites.elementAt(i);
                    if (sprite.scriptMoving) {
                        // A non-looping sprite counts a step every frame, even when blocked, so
                        // its move always finishes after stepTotal frames. A looping sprite counts
                        // only steps it actually took.
                        if (sprite.stepCount < sprite.stepTotal) { // 单位移动
                            if (sprite.name == player.name) { // 玩家角色
                                setState(sprite.moveDirection);
                                sprite.stepCount++;
                            } else if(selected != sprite || blinkCounter == 2) {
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
                                // When the sprite named in lastMessage finishes, the waiting mode
                                // is released with setMode(0).
                                if (sprite.name.equals(lastMessage)) {
                                    lastMessage = null;
                                    lastIndex = 0;
                                    setMode(0);
                                }
                            }
                        }
                    }

                    // 定时动作更新
                    if (sprite.timedAction && sprite.isActionDone()) {
                        sprite.actionTimes--;
                        if (sprite.actionTimes <= 0) {
                            sprite.timedAction = false;
                            sprite.facing = (byte)sprite.endDirection;
                            sprite.direction = (byte)sprite.endDirection;
                            sprite.animFrame = 0;
                            if (sprite.name.equals(lastMessage)) {
                                setMode(0);
                            }
                            // An endDirection of -1 removes the sprite. The continue skips AI and
                            // animation for the removed sprite.
                            if (sprite.endDirection == - 1) {
                                removeSprite(sprite.name);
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
                                sprite.emoteAnim.nextFrame();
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
                                sprite.emoteAnim.nextFrame();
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
                                sprite.spawnAnim.nextFrame();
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

                    sprite = null;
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

                    // cameraX2 and cameraY2 hold the pan distance still to go, and cameraMode is
                    // the step per frame. When less than one step remains, the target still moves
                    // a full step and the remainder is set to 0. With 10 left and a step of 4, the
                    // target moves 4, 4, then 4 (12 in all). Once both remainders are 0, control
                    // returns to state 5.
                    if (cameraX2 == 0 && cameraY2 == 0) {
                        setMode(0);
                        setState((byte) 5);
                    } else {
                        if (cameraX2 > 0) {
                            if (cameraX2 >= cameraMode) {
                                cameraX2 -= cameraMode;
                                cameraTarget2.posX -= cameraMode;
                            } else {
                                cameraTarget2.posX -= cameraMode;
                                cameraX2 = 0;
                            }
                        }
                        if (cameraX2 < 0) {
                            if (cameraX2 <= -cameraMode) {
                                cameraX2 += cameraMode;
                                cameraTarget2.posX += cameraMode;
                            } else {
                                cameraTarget2.posX += cameraMode;
                                cameraX2 = 0;
                            }
                        }
                        if (cameraY2 > 0) {
                            if (cameraY2 >= cameraMode) {
                                cameraY2 -= cameraMode;
                                cameraTarget2.posY -= cameraMode;
                            } else {
                                cameraTarget2.posY -= cameraMode;
                                cameraY2 = 0;
                            }
                        }
                        if (cameraY2 < 0) {
                            if (cameraY2 <= -cameraMode) {
                                cameraY2 += cameraMode;
                                cameraTarget2.posY += cameraMode;
                            } else {
                                cameraTarget2.posY += cameraMode;
                                cameraY2 = 0;
                            }
                        }
                    }
                }
                break;
            case 8:
                animTick += frameDelay; // 增加延时

                // A messageDuration of 0 never times out; the line then waits for the confirm key.
                // Otherwise animTick adds frameDelay each frame, so 1000 ms takes 20 frames at 50.
                if (messageDuration > 0 && animTick >= messageDuration) {
                    logLines.removeElementAt(0);	//删除头
                    if (logLines.size() > 0) {
                        showMessage((String) logLines.elementAt(0), 0, false);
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

        // The screen shake counts shakeTime down by one per frame, then clears dragging.
        if (this.dragging) {
            if(map.shakeTime > 0)
                map.shakeTime--;
            else
                dragging = false;
        }

        if (this.animating) {
            this.animator2.update();
        }
    }

}
