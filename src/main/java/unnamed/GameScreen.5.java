package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that drives the screens, the player's movement and the menus.
 */
public class GameScreen extends FullCanvas implements Runnable {

    static int frameDelay = 50;
    static boolean active = true;
    static boolean paused;
    static boolean stopped = false;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static MapTemplate[] maps;
    public static EquipData[] equipTemplates;
    public static Enemy[] enemyTable;
    public static ChanceEntry[] areaDefs;
    public static byte screenState = (byte) -1;
    public static byte prevState = (byte) -1;
    public static byte currentSong = 0;
    static int frameCount = 0;
    static boolean exiting = false;
    int cursor = 0;
    public Camera camera;
    String mapName;
    public boolean busy = false;
    Equipment dialogState;
    int animFrame = 0;
    Image frameImage, chibangImage, cornerImageC;
    int tick = 0;
    public static Image menuBackImage;
    public static Image menuFrameImage;
    public static Image menuCursorImage;
    public static Image panelImage;
    public static Image arrowImage;
    public static Image menuIconImage;
    public static Image menuTitleImage;
    public static Image menuBarImage;
    static Vector sprites = new Vector<>();
    static Vector pendingActors = new Vector<>();
    static Vector activeQuests = new Vector<>();
    GameMap map;
    static byte mapIndex = 0;
    Sprite player;
    static Vector partyMembers = new Vector<>();
    int[] heroIds = {0, 1, 2};
    static Inventory inventory;
    Sprite cameraTarget;
    Sprite cameraTarget2;
    Cursor keyPressHint;
    Panel dialog;
    Cursor buyList;
    boolean dirty;
    Cursor cameraTween;
    int counter = 0;
    final int screenWidth;
    Panel dialogPanel;
    Panel dialogPainter;
    int sceneLeft;
    int sceneTop;
    int colWidth;
    int colCount;
    String sceneName;
    String bottomLine;
    boolean blankBackground;
    int baseHp;
    int baseAtk;
    int baseDef;
    int baseSpeed;
    int alpha;
    boolean inBattle;
    int menuIndex;
    int currentEntryId;
    Image statIcons;
    String[] systemActions;
    Image[] categoryIcons;
    Menu battleMenu;
    Menu bagMenu;
    Menu actionMenu;
    Menu confirmMenu;
    Menu confirmMenu2;
    Menu detailMenu;
    Menu mainMenu;
    Panel battleBar;
    int headX;
    int boxWidth;
    int boxHeight;
    Panel dialogPanel2;
    String detailLine1;
    String detailLine2;
    int detailColor;
    int activeTab;
    Menu buyMenu;
    Menu characterList;
    Panel descBox;
    Panel bottomPanel;
    int listOffset;
    Menu closeButton;
    Menu actionMenu2;
    int listWidth;
    int cursorIndex;
    int[] itemIds;
    int[] itemCounts;
    String[] itemNames;
    Panel itemInfoPanel;
    Animation animator;
    Battle battle;
    boolean dragging;
    boolean hideMap;
    boolean flashing;
    int flashCount;
    boolean animating;
    Animator animator2;
    boolean fadeIn;
    String lastPosition;
    static int gameMode = 0;
    static int[] flags;

    /**
     * Resource layout: an int entry count, then per entry a short id and a short kind. Next come
     * two comma-separated UTF strings, item ids then rates, and a final short count. The two lists
     * are sized independently, so nothing here forces them to the same length.
     */
    void loadChanceTable() {
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(this.getClass().getResourceAsStream("/getchance.tbd"));
            areaDefs = new ChanceEntry[dis.readInt()];

            for (int entry = 0; entry < areaDefs.length; ++entry) {
                areaDefs[entry] = new ChanceEntry();
                areaDefs[entry].id = dis.readShort();
                areaDefs[entry].kind = dis.readShort();
                String[] parts = ImageLoader.split(dis.readUTF(), ',');
                areaDefs[entry].itemIds = new int[parts.length];

                int part;
                for (part = 0; part < parts.length; ++part) {
                    areaDefs[entry].itemIds[part] = parseInt(parts[part]);
                }

                parts = ImageLoader.split(dis.readUTF(), ',');
                areaDefs[entry].rates = new int[parts.length];

                for (part = 0; part < parts.length; ++part) {
                    areaDefs[entry].rates[part] = parseInt(parts[part]);
                }

                areaDefs[entry].count = dis.readShort();
            }
        } catch (Exception ex) {
            // A read failure keeps whatever was built: entries past the failing one stay null. If
            // the count itself cannot be read, areaDefs keeps its previous value.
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
        // The state to return to is kept in currentSong before switching to 20. The guard stops a
        // second hide from overwriting it with 20 itself.
        if (screenState != 20) {
            currentSong = prevState;
            setState((byte) 20);
        }

        // The camera is dropped only while busy; otherwise it is kept across the hide.
        if (busy) {
            this.camera.release();
            this.camera = null;
        }

    }

    protected void showNotify() {
    }

    public void keyPressed(int keyCode) {
        Config.pressKey(keyCode);
        Config.handleKeys();
    }

    public void keyReleased(int keyCode) {
        // A release restarts frameCount and keeps the released key code in cursor.
        frameCount = 0;
        exiting = true;
        this.cursor = keyCode;
    }

    void refresh() {
        // Waits until the pending paint has finished, so the screen is current when this returns.
        this.repaint();
        this.serviceRepaints();
    }

    void moveSelected(int direction) {
        int noDirection = -1;
        // Set the facing first because canMove reads the direction from the sprite, not from the
        // argument.
        this.player.direction = (byte) direction;
        int moveDir;
        if (this.canMove(this.player)) {
            moveDir = this.player.direction;
            this.player.turn(direction);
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
            this.player.turn(moveDir);
            this.player.step(moveDir);
            this.onPlayerMoved();
            // The trigger tile is taken from the frame's centre. Example: posX 30, frameWidth 16
            // gives centerX 38; with 16 px tiles that is column 2.
            int centerX = this.player.posX + this.player.template.frameWidth / 2;
            int centerY = this.player.posY + this.player.template.frameHeight / 2;
            String script = scriptAt(centerX / this.map.tileWidth, centerY / this.map.tileHeight);
            // A script runs only when the trigger under the player differs from the one of the
            // previous step, and only in game mode 2. Walking within one trigger area does not
            // repeat it.
            if (this.lastPosition != script && gameMode == 2 && script != null) {
                this.loadScript(script);
            }

            // Recorded even when null, so leaving a trigger area and stepping back in runs its
            // script again.
            this.lastPosition = script;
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
            if (!other.equals(sprite) && other.kind != 3 && other.kind != 5 && sprite.kind != 3 && sprite.kind != 5 && other.kind != 4 && sprite.kind != 4 && other.intersects(nextX, nextY, sprite.template.frameWidth, sprite.template.frameHeight)) {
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

        int spriteWidth = sprite.template.frameWidth;
        int spriteHeight = sprite.template.frameHeight;
        // A frame that touches or passes the map edge is rejected; a coordinate of exactly 0
        // already counts as out.
        if (nextX <= 0 || nextY - spriteHeight <= 0 || nextX + spriteWidth >= this.map.pixelWidth || nextY + spriteHeight >= this.map.pixelHeight) {
            return false;
        } else {
            // Every tile under the frame rectangle is tested, including the column and row of the
            // far edge. Example: with 16 px tiles, x 30 and width 16 cover columns 1 to 2.
            int startCol = nextX / this.map.tileWidth;
            int startRow = nextY / this.map.tileHeight;
            int endCol = (nextX + sprite.template.frameWidth) / this.map.tileWidth;
            int endRow = (nextY + sprite.template.frameHeight) / this.map.tileHeight;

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
                if (!other.equals(sprite) && other.kind != 3 && other.kind != 5 && sprite.kind != 3 && sprite.kind != 5 && other.kind != 4 && sprite.kind != 4 && other.intersects(nextX, nextY, sprite.template.frameWidth, sprite.template.frameHeight)) {
                    // Collision between the player and a kind 2 sprite pulls that sprite out of
                    // the sprite list into pendingActors. It then moves the player once along the
                    // sprite's pushDirection. This happens whichever of the two is the one moving.
                    // The recursive move runs after the removal, so the pulled sprite cannot block
                    // it again.
                    if (sprite.kind == 2 && other.equals(this.player) || other.kind == 2 && sprite.equals(this.player)) {
                        if (!this.fadeIn && gameMode == 2) {
                            if (other.equals(this.player)) {
                                pendingActors.addElement(sprite);
                                sprites.removeElement(sprite);
                                this.moveSelected(sprite.pushDirection);
                            } else {
                                pendingActors.addElement(other);
                                sprites.removeElement(other);
                                this.moveSelected(other.pushDirection);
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
        if (active) {
            loadScriptKeys();
            loadNpcs();
            loadFightNpcs();
            loadSkills();
            loadLevelUps();
            loadEquips();
            loadItems();
            loadMissions();
            this.loadChanceTable();
            inventory = new Inventory();
            initBattlers();
            battle = new Battle(this);
            animator2 = new Animator();
            active = false;
        }

        frameImage = ImageLoader.loadImage("cover", 1, null);
        chibangImage = ImageLoader.loadImage("chibang", 1, null);
        cornerImageC = ImageLoader.loadImage("word", 1, null);
        dialogState = new Equipment();
        mapName = "youshang";
        tick = 0;

        setMusic(1);
        setState((byte) 2);
    }

    void releaseResources() {
        frameImage = null;
        chibangImage = null;
        cornerImageC = null;
        ImageLoader.clearCache();
    }

    /**
     * Sets up a stage: a new game, or the save in the given slot.
     */
    void loadStage(boolean fromSave, int slot) {
        setState((byte) 4);
        clearCounters();

        dialogPainter = new Panel();
        dialogPainter.setColors(1, 4664355, 14062417);
        dialog = new Panel();
        dialog.setColorsAndBorder(1, 4664355, 14062417, 3);
        dialogPanel = new Panel();
        dirty = false;

        cameraTween = new Cursor();
        cameraTween.load("npc_bq", "npc_bq", null);
        buyList = new Cursor();
        keyPressHint = new Cursor();
        keyPressHint.load("keypress", "keypress", null);
        partyMembers.removeAllElements();
        dialogPanel2 = new Panel();
        dragging = false;
        hideMap = false;
        flashing = false;
        animating = false;
        flashCount = 0;
        cameraTarget2 = null;

        cameraTarget2 = new Sprite(maps[mapIndex]);

        // A new game starts from a fresh player, cleared flags, rebuilt battlers and no quests,
        // then runs the start script. A save restores all of this from the slot instead. The party
        // list was emptied above in both cases.
        if (!fromSave) {
            player = new Sprite(maps[mapIndex]);
            player.kind = 0;
            this.setPartyMember(mapIndex, true);

            for (int flag = 0; flag < flags.length; ++flag) {
                flags[flag] = 0;
            }

            initBattlers();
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
        colCount = 0;
        this.sceneName = sceneName;
        alpha = 255;
        if (bottomLine == null) {
            colWidth = baseHp + baseAtk + baseDef + baseSpeed;
        } else {
            // A bottom line widens the caption by one extra baseAtk. Example: base values 10, 14,
            // 4, 4 give 32 without a bottom line and 46 with one. A null bottom line leaves the
            // field as it was.
            colWidth = baseHp + 2 * baseAtk + baseDef + baseSpeed;
            this.bottomLine = bottomLine;
        }
        setState((byte) 3);
    }

    void initMenus() {
        menuIndex = 0;
        currentEntryId = 0;
        inBattle = false;

        panelImage = ImageLoader.loadImage("gamemenu_top", 1, null);
        arrowImage = ImageLoader.loadImage("tiaotiao", 1, null);
        categoryIcons = new Image[heroIds.length];

        // One portrait per hero id, loaded as "head01", "head02" and so on, numbered from 1.
        for (int iconIndex = 0; iconIndex < categoryIcons.length; ++iconIndex) {
            categoryIcons[iconIndex] = ImageLoader.loadImage("head0" + (iconIndex + 1), 1, null);
        }

        statIcons = ImageLoader.loadImage("number01", 1, null);


        battleMenu = new Menu();
        battleMenu.framed = false;
        battleMenu.cyclic = false;
        battleMenu.scrollable = true;

        battleBar = new Panel();
        headX = 0;


        bagMenu = new Menu();
        bagMenu.scrollable = true;
        bagMenu.cyclic = false;

        actionMenu = new Menu();
        actionMenu.framed = false;
        actionMenu.cyclic = false;

        confirmMenu = new Menu();
        confirmMenu.framed = true;
        confirmMenu.cyclic = true;
        confirmMenu2 = new Menu();
        String[] equipActions = new String[]{"装备", "详细信息", "返回"};
        confirmMenu2.setItems(equipActions, equipActions.length, 120, false);

        buyMenu = new Menu();
        buyMenu.framed = false;
        buyMenu.scrollable = true;
        buyMenu.cyclic = false;

        activeTab = 0;
        descBox = new Panel();
        listOffset = 0;
        characterList = new Menu();

        detailMenu = new Menu();
        detailMenu.framed = false;
        detailMenu.cyclic = false;

        bottomPanel = new Panel();
        mainMenu = new Menu();
        mainMenu.setItems(systemActions, 4, 120, false);
        mainMenu.cyclic = false;
        mainMenu.lineGap = 6;

        setState((byte) 9);
    }

    void disposeMenus() {

        arrowImage = null;
        panelImage = null;
        categoryIcons = null;
        statIcons = null;
        battleMenu = null;
        battleBar = null;
        bagMenu = null;
        actionMenu = null;
        confirmMenu = null;
        confirmMenu2 = null;
        buyMenu = null;
        descBox = null;
        characterList = null;
        detailMenu = null;
        bottomPanel = null;
        mainMenu = null;
        // The menu images and widgets are dropped before leaving for state 5. The animator is
        // cleared as well.
        this.animator.clear();
        setState((byte) 5);
    }

    void showMessage(String weaponName, int color, String level, String text) {
        detailLine1 = weaponName;
        detailColor = color;
        detailLine2 = level;
        // The text panel gets what remains of the box after three font lines and 15 px of padding.
        // Example: boxHeight 160 and font height 14 leave 160 - 5 - 42 - 5 - 5 = 103.
        dialogPanel2.setColorsAndHeight(0, 16777215, 201759, boxHeight - 5 - smallFont.getHeight() * 3 - 5 - 5);
        dialogPanel2.setText(text, boxWidth - 12);
        dialogPanel2.scrollLine = 0;
        dialogPanel2.scrollOffset = 0;
        setState((byte) 10);
    }

    /**
     * Index 0 lists equipTemplates, any other index lists enemyTable. itemIds must be non-empty,
     * since the first entry's description is shown straight away.
     */
    void showItemList(int index, int[] itemIds) {
        if (closeButton != null) {
            closeButton = null;
        }

        closeButton = new Menu();
        closeButton.scrollable = true;
        cursorIndex = index;
        this.itemIds = itemIds;
        String[] names = new String[itemIds.length];
        if (itemCounts != null) {
            itemCounts = null;
        }

        if (itemNames != null) {
            itemNames = null;
        }

        if (itemInfoPanel != null) {
            itemInfoPanel = null;
        }

        if (actionMenu2 != null) {
            actionMenu2 = null;
        }

        itemInfoPanel = new Panel();
        itemCounts = new int[itemIds.length];
        itemNames = new String[itemIds.length];

        int item;
        if (cursorIndex == 0) {
            for (item = 0; item < itemIds.length; ++item) {
                names[item] = equipTemplates[itemIds[item]].name;
                // itemCounts holds the prices, and itemNames holds the same prices as text for
                // display.
                itemCounts[item] = equipTemplates[itemIds[item]].price;
                itemNames[item] = equipTemplates[itemIds[item]].price + "";
            }

            itemInfoPanel.setColors(0, 16777215, 201759);
            itemInfoPanel.setText(equipTemplates[this.itemIds[0]].description, listWidth);
            // Long descriptions are capped to a 40 px high panel.
            if (itemInfoPanel.getTextHeight() >= 40) {
                itemInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
            }
        } else {
            for (item = 0; item < itemIds.length; ++item) {
                names[item] = enemyTable[itemIds[item]].name;
                itemCounts[item] = enemyTable[itemIds[item]].price;
                itemNames[item] = enemyTable[itemIds[item]].price + "";
            }

            itemInfoPanel.setColors(0, 16777215, 201759);
            itemInfoPanel.setText(enemyTable[this.itemIds[0]].description, listWidth);
            if (itemInfoPanel.getTextHeight() >= 40) {
                itemInfoPanel.setColorsAndHeight(0, 16777215, 201759, 40);
            }
        }

        // The list shows 4 rows at a time and scrolls for more.
        closeButton.setItems(names, 4, listWidth, false);
        actionMenu2 = new Menu();
        String[] buyActions = new String[]{"购买", "详细信息", "返回"};
        actionMenu2.setItems(buyActions, buyActions.length, 128, false);
        setState((byte) 13);
    }

}
