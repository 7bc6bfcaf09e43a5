package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the map, sprites, dialogs and the line-based event scripts; runScript executes
 * one script line at a time.
 */
public class GameScreen extends FullCanvas implements Runnable {

    static boolean active = true;
    static boolean paused;
    static boolean loaded = false;
    public static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    public static MapTemplate maps[];
    public static Animation fightNpcs[];
    public static LevelGrowth levelTable[];
    public static Effect skills[];
    public static ChanceEntry areaDefs[];
    public static byte currentSong = 0;
    Image cursorImage;
    static boolean exiting = false;
    int cursor = 0;
    public Camera camera;
    String mapName;
    int tick = 0;
    public static Image background;
    static Vector sprites = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    GameMap map;
    Sprite player;
    Vector followers = new Vector();
    /**
     * Position history for followers: each of the 11 rows holds x, y and direction, and all rows
     * are reset to the player's spot on a teleport.
     */
    int followTrail[][] = new int[11][3];
    Character heroes[];
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    Sprite cameraTarget;
    Sprite cameraTarget2;
    int menuOffset = 0;
    Sprite selected;
    Panel dialog;
    String actionName;
    Cursor buyList;
    String actionKey;
    boolean dirty;
    Cursor cameraTween;
    boolean alignRight = false;
    static String currentText;
    static String levelName;
    boolean musicOn = false;
    boolean showSkip = false;
    int scrollOffset = 0;
    boolean hasSave = false;
    final int barHeight;
    Panel dialogPanel;
    Image hudImage;
    int hp;
    int introY;
    int cursorY2;
    int dragDistance;
    int borderSize;
    int colWidth;
    int colCount;
    String choiceReturn;
    int cursorIndex;
    Animator2 animator;
    boolean isTouchMode;
    int dialogSelect;
    int dialogCursor;
    int dialogStart;
    int dialogEnd;
    byte dialogFlags;
    Battle battle;
    boolean dragging;
    boolean hideMap;
    boolean flashing;
    int flashCount;
    boolean animating;
    boolean autoSave;
    boolean flagW;
    Image backgroundImage3;
    boolean fadeOut;
    static int mode = 0;
    /**
     * Index of the current line in eventQueue while a script runs; the jump, end and sub-block
     * opcodes move it directly.
     */
    public int lastTouchX;
    public int gamePause;
    /**
     * Lines of the loaded script; the first char of each is the opcode and the rest holds its
     * arguments.
     */
    static Vector eventQueue = new Vector();
    static String menuLabels2[];
    Vector notes;
    /**
     * Name and remaining duration of the longest animation started since the last block opcode
     * (6), so the script can wait for it to finish.
     */
    String lastMessage;
    int lastIndex;
    static String lastError;

    /**
     * Lines ending in ':' are labels and do nothing. Otherwise the first char selects the opcode,
     * and arguments are read by position through getArg and getIntArg.
     */
    final void runScript(String str) {
        if (str.charAt(str.length() - 1) == ':') {
            return;
        }
        System.out.println("ST：" + (int) str.charAt(0) + "[" + str.substring(1)
                + "]");
        switch (str.charAt(0)) {
            // Nothing is skipped on a true condition. With id 0 the skip stops at a line that is
            // exactly char 1; with id n it stops at char 1 followed by n. The pointer is left on
            // the marker line, or at eventQueue.size() if there is none.
            case 0: {
                // on a false condition, skip forward to the matching marker line
                int id = getIntArg(str, 2);
                boolean isTrue = evalExpression(getArg(str, 1));
                if (!isTrue) {
                    for (int i = lastTouchX; i < eventQueue.size(); i++) {
                        String s = (String) eventQueue.elementAt(i);
                        if (id == 0
                                && s.compareTo(String.valueOf((char) 1)) == 0) {
                            break;
                        } else if (id > 0
                                && s.compareTo(String.valueOf((char) 1) + id) == 0) {
                            break;
                        }
                        lastTouchX++;
                    }
                }
                break;
            }

            // Moving the pointer to the end makes the rest of the script skipped.
            case 2:
                lastTouchX = eventQueue.size();
                break;

            // Assignment of the form "X=A op B" or "X=A". For "X=A+3", the target is X, the left
            // operand is "A" and the right is "3". Operators are tried in the order + - * / %, and
            // the first one found splits the expression.
            case 3: {
                String symbol[] = {"+", "-", "*", "/", "%"};
                String strVar = str.substring(1, str.length()).trim();
                int var = findVarIndex(splitArg(strVar, 1, "="));

                int varEqualPos = strVar.indexOf((char) '=');
                int operationPos = 0;
                int operationIndex = -1;
                int k = 0;
                for (k = 0; k < symbol.length; k++) {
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
                    int v1 = 0, v2 = 0;
                    // A getVar result of 0 is treated as "not a variable", so the operand is
                    // parsed as a number instead.
                    v1 = getVar(strLeftArg);
                    if (v1 == 0) {
                        v1 = parseInt(strLeftArg);
                    }
                    v2 = getVar(strRightArg);
                    if (v2 == 0) {
                        v2 = parseInt(strRightArg);
                    }
                    int result = 0;
                    switch (operationIndex) {
                        case 0:
                            result = v1 + v2;
                            break;
                        case 1:
                            result = v1 - v2;
                            break;
                        case 2:
                            result = v1 * v2;
                            break;
                        // Division or modulo by zero logs an error and stores 0 instead of
                        // throwing.
                        case 3:
                            if (v2 != 0) {
                                result = v1 / v2;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        case 4:
                            if (v2 != 0) {
                                result = v1 % v2;
                            } else {
                                System.out.println("cmd error!");
                            }
                            break;
                        default:
                            break;
                    }
                    setVar(menuLabels2[var], result);
                } else {
                    String strLeftArg = strVar.substring(varEqualPos + 1,
                            strVar.length()).trim();
                    // Plain copy: a known variable name copies its value, anything else is parsed
                    // as a literal.
                    if (findVarIndex(strLeftArg) >= 0) {
                        setVar(menuLabels2[var], getVar(strLeftArg));
                    } else {
                        setVar(menuLabels2[var], parseInt(strLeftArg));
                    }
                }
                break;
            }
            case 4:
                setState((byte) 4);
                currentText = getArg(str, 1);
                refresh();
                break;
            case 5:
                restoreState();
                break;

            // Runs each following line in place until a line that is exactly char 7. The pointer
            // follows along, so the caller resumes after the block.
            case 6:
                lastMessage = null;
                lastIndex = 0;
                // run the following lines up to the end marker
                for (int i = lastTouchX + 1; i < eventQueue.size(); i++) {
                    String s = (String) eventQueue.elementAt(i);
                    if (s.compareTo(String.valueOf((char) 7)) == 0) {
                        break;
                    }
                    runScript((String) eventQueue.elementAt(i));
                    lastTouchX = i;
                }
                break;
            case 8:
                loadScript(getArg(str, 1));
                // The pointer is set one before the first line of the newly loaded script.
                lastTouchX = -1;
                break;
            case 9:
                loadMap(getArg(str, 1));
                break;
            case 10:
                addSprite(getArg(str, 1), getIntArg(str, 2), getIntArg(str, 3),
                        getArg(str, 4), getIntArg(str, 5), getIntArg(str, 6));
                break;
            case 11:
                // Teleport: every trail row and every follower collapse onto the player, with
                // followers one row above, so nobody walks in from the old spot.
                player.posX = getIntArg(str, 1);
                player.posY = getIntArg(str, 2);
                player.dir = (byte) getIntArg(str, 3);
                for (int i = 0; i < followTrail.length; i++) {
                    followTrail[i][0] = player.posX;
                    followTrail[i][1] = player.posY;
                    followTrail[i][2] = player.dir;
                }
                if (partyMembers.size() > 1) {
                    for (int i = 0; i < followers.size(); i++) {
                        ((Sprite) followers.elementAt(i)).posX = player.posX;
                        ((Sprite) followers.elementAt(i)).posY = player.posY
                                - 1;
                        ((Sprite) followers.elementAt(i)).dir = player.dir;
                    }
                }
                centerCamera();
                break;
            case 12: {
                Sprite s = findSprite(getArg(str, 1));
                setSpriteAnim(s, getIntArg(str, 2), getIntArg(str, 3),
                        getBoolArg(str, 4));
                // A sprite under scripted animation is no longer kept as the selected one.
                if (selected == s) {
                    selected = null;
                }
                break;
            }
            case 13:
                setSpriteVisible(findSprite(getArg(str, 1)),
                        getBoolArg(str, 2), getIntArg(str, 3), getIntArg(str, 4));
                break;
            case 14:
                openDialog(getArg(str, 1), getArg(str, 2), getArg(str, 3),
                        getIntArg(str, 4), getBoolArg(str, 5),
                        getIntArg(str, 6));
                break;
            case 15:
                openMessageBox(getBoolArg(str, 1), getBoolArg(str, 2));
                break;
            case 16:
                showTextPanel(getArg(str, 1), getArg(str, 2));
                break;
            case 17:
                setNote(getIntArg(str, 1), getIntArg(str, 2), getArg(str, 3));
                break;
            case 18:
                showMessage(getArg(str, 1), getIntArg(str, 2), true);
                break;
            case 19:
                removeSprite(getArg(str, 1));
                break;
            case 20:
                setSceneInfo(getBoolArg(str, 1), getArg(str, 2), getArg(str, 3));
                break;
            case 21:
                setPartyMember(getIntArg(str, 1), getBoolArg(str, 2));
                break;
            case 22:
                learnSkill(getIntArg(str, 1), getIntArg(str, 2), getBoolArg(str, 3));
                break;
            case 23:
                forgetSkill(getIntArg(str, 1), getIntArg(str, 2), getBoolArg(str, 3));
                break;
            case 24:
                equipItem(getIntArg(str, 1), getIntArg(str, 2));
                break;
            case 25:
                obtainItem(getIntArg(str, 1), getIntArg(str, 2));
                break;
            case 26:
                obtainEquipment(getIntArg(str, 1), getIntArg(str, 2));
                break;
            case 27:
                inventory.gold += getIntArg(str, 1);
                showMessage("得到金钱：" + getIntArg(str, 1), 0, true);
                break;
            case 28:
                addQuest(getIntArg(str, 1), getBoolArg(str, 2));
                break;
            case 29:
                completeQuest(getIntArg(str, 1));
                break;
            case 30:
                addLevels(getIntArg(str, 1), getIntArg(str, 2), false);
                break;
            case 31:
                checkQuestRequirements(getIntArg(str, 1));
                break;
            // Menu choice. Argument 1 is kept in choiceReturn, and the options are arguments 2
            // onward up to the first null or empty one. For example, "…,r,Yes,No" gives 2 options.
            case 32: {
                choiceReturn = getArg(str, 1);
                int count = 0;
                boolean run = true;
                while (run) {
                    if (getArg(str, count + 2) == null
                            || getArg(str, count + 2).equals("")) {
                        run = false;
                    } else {
                        count++;
                    }
                }

                String[] opts = new String[count];
                for (int k = 0; k < count; k++) {
                    opts[k] = getArg(str, k + 2);
                }
                showDialog(opts);
                break;
            }
            case 33:
                showItemList(getIntArg(str, 1), itemGroupIndexes[getIntArg(str, 2)]);
                break;
            case 34: {
                // Type 0 lists bag items and any other value lists stash items. With no items,
                // only the message is shown.
                int type = getIntArg(str, 1);
                int indexes[] = null;
                if (type == 0) {
                    indexes = new int[inventory.bagItems.size()];
                    for (int i = 0; i < indexes.length; i++) {
                        indexes[i] = ((DataEntry) inventory.bagItems.elementAt(i)).id;
                    }
                } else {
                    indexes = new int[inventory.stashItems.size()];
                    for (int i = 0; i < indexes.length; i++) {
                        indexes[i] = ((DataEntry) inventory.stashItems.elementAt(i)).id;
                    }
                }
                if (indexes.length == 0) {
                    showMessage("没有东西可以出售", 0, true);
                    break;
                }
                buildItemList(type, indexes);
                break;
            }
            case 35:
                Battle.battlePos[0] = getIntArg(str, 1);
                Battle.battlePos[1] = getIntArg(str, 2);
                break;
            // Enemy ids are arguments 1 onward up to the first empty one. With three ids, count
            // ends at 4 and the array has length 3.
            case 36: {
                int count = 1;
                boolean run2 = true;
                while (run2) {
                    if (getArg(str, count) == null
                            || getArg(str, count).equals("")) {
                        run2 = false;
                    } else {
                        count++;
                    }
                }
                Battle.enemyIds = new int[count - 1];
                for (int k = 0; k < Battle.enemyIds.length; k++) {
                    Battle.enemyIds[k] = getIntArg(str, k + 1);
                }
                break;
            }
            case 37:
                setState((byte) 15);
                setMode(1);
                battle.begin(false);
                break;
            case 38:
                Battle.battleScript = getArg(str, 1);
                break;
            case 39:
                showPopup(getIntArg(str, 1), getIntArg(str, 2), getIntArg(
                        str, 3), getArg(str, 4), getArg(str, 5),
                        getIntArg(str, 6));
                break;
            case 40:
                resetGame();
                break;
            case 41:
                findSprite(getArg(str, 1)).setLayer(getIntArg(str, 2));
                break;
            case 42:
                player.setLayer(getIntArg(str, 1));
                break;
            case 43:
                findSprite(getArg(str, 1)).kind = (byte) (getIntArg(str, 2));
                break;
            case 44:
                setVar("KEY", getVar("KEY") + getIntArg(str, 1));
                break;
            case 45:
                mapName = getArg(str, 1);
                setMusic(1);
                break;
            case 46:
                gamePause = getIntArg(str, 1);
                break;
            case 47:
                map.setMapPos(getIntArg(str, 1), getIntArg(str, 2));
                break;
            case 48:
                flashCount = getIntArg(str, 1);
                flashing = true;
                break;
            case 49:
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i].shownX = heroes[i].savedX;
                    heroes[i].shownY = heroes[i].savedY;
                }
                break;
            case 50: {
                Sprite s2 = findSprite(getArg(str, 1));
                s2.posX = getIntArg(str, 2);
                s2.posY = getIntArg(str, 3);
                break;
            }
            case 51: {
                Sprite s3 = findSprite(getArg(str, 1));
                s3.setFrames(getIntArg(str, 2), getIntArg(str, 3),
                        getIntArg(str, 4));
                // Sprite becomes the one the script waits on if its run outlasts the current
                // longest.
                int i = s3.anim.frames[s3.frame].ticks * getIntArg(str, 3);
                if (lastIndex < i) {
                    lastMessage = s3.name;
                    lastIndex = s3.durationLeft;
                }
                setMode(1);
                break;
            }
            case 52:
                hideMap = getBoolArg(str, 1);
                break;
            case 53:
                map.moveMap(getIntArg(str, 1), getIntArg(str, 2), getBoolArg(str, 3));
                break;
            case 54:
                moveCamera(getIntArg(str, 1), getIntArg(str, 2),
                        getIntArg(str, 3), getBoolArg(str, 4));
                break;
            case 55:
                cameraTarget = player;
                centerCamera();
                break;
            case 56:
                cameraTarget2.posX = getIntArg(str, 1);
                cameraTarget2.posY = getIntArg(str, 2);
                cameraTarget = cameraTarget2;
                break;
            case 57:
                rebuildFollowTrail();
                break;
            case 58:
                animating = getBoolArg(str, 1);
                autoSave = getBoolArg(str, 2);
                break;
            case 59: {
                int num = getIntArg(str, 1);
                int updateInterval = getIntArg(str, 2);
                boolean loop = getBoolArg(str, 3);

                setSpriteAnim(player, num, updateInterval, loop);
                break;
            }
            case 60:
                initStartingState();
                break;
            case 61:
                resetView();
                break;
            case 62:
                setBackground(getBoolArg(str, 1));
                break;
            case 63: {
                Sprite s4 = findSprite(getArg(str, 1));
                // Exposes the sprite's position to script expressions through the variables POSX
                // and POSY.
                setVar("POSX", s4.posX);
                setVar("POSY", s4.posY);
                break;
            }
            case 64:
                fadeOut = getBoolArg(str, 1);
                break;
        }
    }

    void setMode(int i) {
        mode = i;
    }

    /**
     * The dialogSelect…dialogFlags fields hold a saved camera and player state, restored only
     * while isTouchMode is set. The trail and followers collapse as in opcode 11. State 5 is set
     * in either case.
     */
    void restoreState() {
        if (isTouchMode) {
            isTouchMode = false;
            cameraX = dialogSelect;
            cameraY = dialogCursor;
            player.posX = dialogStart;
            player.posY = dialogEnd;
            player.dir = dialogFlags;
            for (int i = 0; i < followTrail.length; i++) {
                followTrail[i][0] = player.posX;
                followTrail[i][1] = player.posY;
                followTrail[i][2] = player.dir;
            }
            if (partyMembers.size() > 1) {
                for (int i = 0; i < followers.size(); i++) {
                    ((Sprite) followers.elementAt(i)).posX = player.posX;
                    ((Sprite) followers.elementAt(i)).posY = player.posY - 1;
                    ((Sprite) followers.elementAt(i)).dir = player.dir;
                }
            }
        }

        setState((byte) 5);
    }

    /**
     * A drawStyle below 4 is a plain facing direction. Higher values select an animation set, and
     * dir -1 marks it as having no facing. mode is 1 only while the sprite is being built.
     */
    Sprite addSprite(String name, int mapIndex, int drawStyle, String imgName,
                     int x, int y) {
        setMode(1);

        Sprite sprite = new Sprite(maps[mapIndex]);
        if (drawStyle < 4) {
            sprite.dir = (byte) drawStyle;
        } else {
            sprite.setAnimSet(drawStyle);
            sprite.dir = -1;
        }
        sprite.name = name;
        if (imgName != null) {
            sprite.label = imgName;
        }
        sprite.posX = x;
        sprite.posY = y;
        // Only sprites the template made kind 2 record a start position to come back to.
        if (sprite.kind == 2) {
            sprite.startX = sprite.posX;
            sprite.startY = sprite.posY;
        }

        sprites.addElement(sprite);
        setMode(0);

        return sprite;
    }

    /**
     * Clears notes and actors, then reloads into the same 320x240 map object after the first call.
     * The player is added back to sprites afterwards, so it must come after clearActors.
     */
    void loadMap(String map2) {
        notes.removeAllElements();
        clearActors();
        levelName = lastError;

        // 载入地图创建
        if (map == null) {
            map = new GameMap(320, 240);
            map.load(map2, true);
        } else {
            map.load(map2, true);
        }
        sprites.addElement(player);
        followers.removeAllElements();
        if (partyMembers.size() > 1) {
            // One follower per party member after the first, since member 0 is the player; each
            // takes the template of its party entry.
            for (int i = 0; i < partyMembers.size() - 1; i++) {
                Sprite newFollower = new Sprite(
                        maps[((DataEntry) partyMembers.elementAt(i + 1)).id]);

                newFollower.kind = 4;
                followers.addElement(newFollower);
                sprites.addElement(newFollower);
            }
        }
        // Per-map screen effects and overlays are reset so none carry over into the new map.
        fadeOut = false;
        dragging = false;
        hideMap = false;
        flashing = false;
        animating = false;
        flagW = false;
        if (backgroundImage3 != null) {
            backgroundImage3 = null;
        }
        flashCount = 0;
        musicOn = false;
        hasSave = false;
        cameraTarget = player;
    }

    void removeSprite(String string) {
        for (int i = 0; i < sprites.size(); i++) {
            if (((Sprite) sprites.elementAt(i)).name.equals(string)) {
                sprites.removeElementAt(i);
            }
        }
    }

    /**
     * Duration is counted in updates of the sprite: animtick 30 at speed 3 gives 10. A speed of 0
     * throws ArithmeticException.
     */
    void setSpriteAnim(Sprite sprite, int animIndex, int animtick, boolean loop) {
        sprite.animIndex = (byte) animIndex;
        sprite.elapsed = 0;
        sprite.durationLeft = animtick / sprite.speed;
        sprite.playing = true;
        sprite.loop = loop;
        if (lastIndex < sprite.durationLeft) {
            lastMessage = sprite.name;
            lastIndex = sprite.durationLeft;
        }
        setMode(1);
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
     * uses the same tick / speed rule as setSpriteAnim.
     */
    public void setSpriteVisible(Sprite sprite, boolean display, int ac, int at) {
        if (display) {
            sprite.visible = true;
            sprite.playing = true;
        } else {
            sprite.visible = false;
            sprite.playing = false;
        }
        sprite.animIndex = ac;
        sprite.durationLeft = at / sprite.speed;
        sprite.elapsed = 0;
    }

    /**
     * Text is wrapped at 286 px and shown from the first line. txt2, if present, fills the choice
     * cursor with easing as the starting selection.
     */
    void openDialog(String name, String txt1, String txt2, int easing,
                    boolean type, int zoom) {
        menuOffset = 0;
        dialog.wrapText(txt1, 286);

        dialog.lines = 1;
        dialog.startLine = 0;
        dialog.visibleStart = 0;
        dialog.scrollPos = 0;
        alignRight = type;
        if (txt2 == null) {
            actionKey = null;
        } else {
            actionKey = txt2;
            buyList.setItems(txt2, txt2, null);
            buyList.setSelection(easing);
        }

        setState((byte) 6);
        setMode(1);
        if (name != null) {
            // The speaker name "主角" is shown as the player's own name.
            if (name.equals("主角")) {
                actionName = player.name;
            } else {
                actionName = name;
            }
            Sprite s = findSprite(name);
            if (s != null) {
                // zoom -1 keeps the camera still. Any other value tweens it toward the speaker's
                // posX and anchorY, with zoom as the easing. If no sprite has that name, dirty is
                // left as it was.
                if (zoom == -1) {
                    dirty = false;
                } else {
                    dirty = true;
                    cameraTween.easing = (byte) zoom;
                    cameraTween.progress = 0;
                    cameraTween.targetX = s.posX;
                    cameraTween.targetY = s.anchorY;
                }
            }
        } else {
            actionName = null;
        }
    }

    void openMessageBox(boolean type, boolean value) {
        musicOn = true;
        showSkip = type;
        // Scrolling starts one full screen width (320) away.
        scrollOffset = 320;
        hasSave = value;
        fadeOut = false;
        setMode(1);
    }

    /**
     * Notes are keyed by (x, y). Null or empty text deletes the note at that spot, other text
     * replaces or adds it, and empty text with no existing note does nothing.
     */
    public void setNote(int x, int y, String string) {
        boolean run = false;
        if (string == null) {
            string = "";
        }
        for (int i = 0; i < notes.size(); i++) {
            Note n = (Note) notes.elementAt(i);
            if (n.x == x && n.y == y) {
                run = true;
                if (string.length() == 0) {
                    notes.removeElementAt(i);
                } else {
                    n.text = string;
                }
                break;
            }
        }
        if ((run == false) && (string.length() > 0)) {
            notes.addElement(new Note(x, y, string));
        }
    }

    /**
     * Lays out a 300 px wide text block on the 320x240 screen, optionally below an image.
     */
    public void showTextPanel(String image, String text) {
        setState((byte) 7);
        if (image != null) {
            hudImage = ImageLoader.load(
                    image, 1, null);
        }
        dialogPanel.setStyle(1, 0xFFFF00, 0x03141F, 3);
        dialogPanel.wrapped = dialogPanel.wrapText(text, 300);
        int textWidth = dialogPanel.measureText(text);
        int textHeight = dialogPanel.textHeight();
        if (image == null) {
            if (textWidth < 300) {
                // Narrow text is centred. Width 200 and height 100 give hp 60 and introY
                // (240-100)/2-10 = 60.
                hp = (320 - textWidth) / 2;
                introY = (240 - textHeight) / 2 - 10;
            } else {
                hp = 10;
                // Text taller than 210 px is clipped to 210 and starts at the top instead of being
                // centred.
                if (textHeight > 210) {
                    introY = 10;
                    dialogPanel.setStyleClipped(0, 0xFFFF00, 0x03141F, 210);
                } else {
                    introY = (240 - textHeight) / 2 - 10;
                    dialogPanel.setStyle(1, 0xFFFF00, 0x03141F, 3);
                }
            }
        } else {
            if (textWidth < 300) {
                hp = (320 - textWidth) / 2;
                // With an image the text starts 20 px below it, and the clip height shrinks by the
                // image height.
                introY = hudImage.getHeight() + 10 + 10;
            } else {
                hp = 10;
                if (textHeight > 210 - hudImage.getHeight()) {
                    introY = hudImage.getHeight() + 10 + 10;
                    dialogPanel.setStyleClipped(0, 0xFFFF00, 0xFFFFFF, 210
                            - hudImage.getHeight());
                } else {
                    introY = hudImage.getHeight() + 10 + 10;
                    dialogPanel.setColors(0, 0xFFFF00, 0xFFFFFF);
                }
            }
        }
        // Wrapped again after the style changes above, so the stored lines match the final style.
        dialogPanel.wrapped = dialogPanel.wrapText(text, 300);
    }
}
