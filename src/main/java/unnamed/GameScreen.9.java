package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    static int frameDelay = 50;
    static boolean active = true;
    static boolean paused;
    static boolean loaded = false;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static MapTemplate[] maps;
    public static Animation[] fightNpcs;
    public static LevelGrowth[] levelTable;
    public static Effect[] skills;
    public static EquipData[] equipTemplates;
    public static Enemy[] enemyTable;
    public static Chapter[] chapters;
    public static byte prevState = -1;
    public static byte currentSong = 0;
    static Panel aboutPanel;

    public Camera camera;
    String mapName;
    public boolean busy = false;
    int tick = 0;

    public static Image background;
    public static Image buttonImage;
    public static Image buttonImage2;
    Panel infoBox;
    static Vector sprites = new Vector();
    static Vector pendingActors = new Vector();
    static Vector activeQuests = new Vector();
    static int cameraX = 0;
    static int cameraY = 0;
    GameMap map;
    static boolean reloadPending;
    static boolean reloadSecondary;
    static boolean requestState2;
    static boolean loadRequested;
    Sprite player;
    Character[] heroes;
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    Sprite cameraTarget;
    Sprite selected;
    boolean dirty;
    Cursor cameraTween;
    static String currentText;

    boolean musicOn = false;
    boolean showSkip = false;
    int fontSize = 8;
    int scrollOffset = 0;
    boolean hasSave = false;

    final int barHeight;

    int cursorX;
    int dialogLine;
    int animTick;
    int cursorY2;
    int cursorY;
    int colWidth;
    int fadeTimer;
    String sceneName;
    String bottomLine;
    boolean blankBackground;
    int baseHp;
    int baseAtk;
    int baseSpeed;
    int lineWidth;
    int lineX;
    int lineY;
    int alpha;
    int menuIndex;
    int entryIndex;
    int currentEntryId;
    String[] equipSlotNames;
    Menu battleMenu;
    Menu bagMenu;
    Menu detailMenu;
    Panel battleBar;
    int headX;
    int activeTab;
    Menu buyMenu;
    String[] detailLabels;
    Panel bottomPanel;
    int cursorIndex;
    int musicIndex;
    boolean hideMap;
    boolean flashing;
    int flashCount;
    boolean animating;
    boolean autoSave;
    Animator animator2;
    boolean flagW;
    Image backgroundImage3;
    boolean fadeOut;
    static int scriptState = 0;
    public int lastTouchX;
    public int gamePause;
    static Vector eventQueue = new Vector();
    static int scriptCount;

    static String[] menuLabels2;
    static int[] flags;
    static int difficulty = 1;
    static int cheatLevel = 0;
    static String lastError;

    public void refreshMenu() {
        entryIndex = 0;
        currentEntryId = ((IdEntry) partyMembers.elementAt(entryIndex)).id;
        int partyIndex = getSkillNamesIndex(currentEntryId);
        String[] labels;
        switch (menuIndex) {
            case 1:
                headX = 0;
                bagMenu.setItems(equipSlotNames, 3, 130, false);
                break;
            case 2:
                battleMenu.setItems(getSkillNames(currentEntryId), 2, 140, false);
                if (heroes[partyIndex].skillIds[0] != -1) {
                    battleBar.init(0, 0x624003, 0x3141F);
                    battleBar.setText(skills[heroes[partyIndex].skillIds[0]].description, 135);
                    if (battleBar.getTextHeight() < 25) {
                        break;
                    }
                    battleBar.initScroll(0, 0x624003, 0x3141F, 25);
                }
                break;
            case 3:
                activeTab = 0;
                String[] goodsNames = new String[inventory.items.size()];
                detailLabels = null;
                detailLabels = new String[inventory.items.size()];
                for (int i = 0; i < goodsNames.length; ++i) {
                    goodsNames[i] = equipTemplates[((IdEntry) inventory.items.elementAt(i)).id].name;
                    detailLabels[i] = ((IdEntry) inventory.items.elementAt(i)).value + "";
                }
                buyMenu.setItems(goodsNames, 2, 140, false);
                break;
            case 4:
                labels = new String[activeQuests.size()];
                for (int i = 0; i < labels.length; ++i) {
                    labels[i] = chapters[((IdEntry) activeQuests.elementAt(i)).id].name;
                    if (((IdEntry) activeQuests.elementAt(i)).value == 1) {
                        labels[i] = labels[i] + "[主线]";
                    }
                }
                detailMenu.setItems(labels, 3, 130, false);
                if (activeQuests.size() != 0) {
                    bottomPanel.init(0, 0x624003, 0x3141F);
                    bottomPanel.setText(chapters[((IdEntry) activeQuests.elementAt(0)).id].description, 135);
                    if (bottomPanel.getTextHeight() < 45) break;
                    bottomPanel.initScroll(0, 0x624003, 0x3141F, 45);
                }
                break;
            default:
                break;
        }
    }

    void drawFrame(Graphics graphics, int x, int y, int width, int height, int outerColor, int innerColor, int extra) {
        graphics.setColor(outerColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(innerColor);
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

    void applyPendingState() {
        if (reloadPending) {
            moveSelected(0);
        } else if (loadRequested) {
            moveSelected(3);
        } else if (requestState2) {
            moveSelected(2);
        } else if (reloadSecondary) {
            moveSelected(1);
        }
    }

    public void setMusic(int index) {
        this.musicIndex = index;
        if (busy) {
            if (camera != null) {
                camera.stop();
                camera = null;
            }
            String name = null;
            switch (index) {
                case 1:
                    name = mapName;
                    break;
                case 2:
                    name = "fight";
                    break;
            }
            camera = new Camera("/music/" + name + ".mid", -1);
            camera.play();
        } else if (camera != null) {
            camera.stop();
            camera = null;
        }
    }

    void clearCounters() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    void loadScriptKeys() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/script.tbd"));
            scriptCount = stream.readInt();
            menuLabels2 = new String[scriptCount];
            flags = new int[scriptCount];
            for (int i = 0; i < scriptCount; i++) {
                menuLabels2[i] = stream.readUTF();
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
        ImageLoader.drawText(graphics, "读取中          " + cheatLevel * 100 / difficulty + "%", (320 - smallFont.stringWidth("读取中          " + cheatLevel * 100 / difficulty + "%")) / 2, 290, 0xFEFFD3, 0x8A6109);
        ImageLoader.drawImage(graphics, background, 0, 0, 0);
        infoBox.paint(graphics, 30, 90);
        ImageLoader.drawRegion(graphics, buttonImage2, 0, 0, 300, 10, 0, 10, 180);
        ImageLoader.drawRegion(graphics, buttonImage2, 0, 10, 300 * (cheatLevel * 100 / difficulty) / 100, 10, 0, 10, 180);
        ImageLoader.drawImage(graphics, buttonImage, 0 + 300 * (cheatLevel * 100 / difficulty) / 100, 145, 0);
    }

    void drawFadeText(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        if (blankBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
        } else {
            drawScene(graphics);
        }
        if (fadeTimer < colWidth - baseSpeed) {
            graphics.setColor(0xFFFFFF);
        } else {
            alpha -= 255 / baseSpeed;
            graphics.setColor(alpha, alpha, alpha);
        }
        if (fadeTimer < baseHp) {
            graphics.drawLine(lineX, lineY, lineX + lineWidth * fadeTimer / baseHp, lineY);
        } else {
            graphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
        }
        if (fadeTimer > baseHp) {
            if (fadeTimer < baseHp + baseAtk) {
                graphics.setClip((320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight() + (baseAtk - (fadeTimer - baseHp)), smallFont.stringWidth(sceneName), fadeTimer - baseHp);
                graphics.drawString(sceneName, (320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight() + (baseAtk - (fadeTimer - baseHp)), 0);
            } else {
                graphics.drawString(sceneName, (320 - smallFont.stringWidth(sceneName)) / 2, lineY - smallFont.getHeight(), 0);
            }
        }
        if (fadeTimer > baseHp + baseAtk) {
            if (fadeTimer < baseHp + baseAtk + baseAtk) {
                graphics.setClip((320 - smallFont.stringWidth(bottomLine)) / 2, lineY, smallFont.stringWidth(bottomLine), fadeTimer - baseHp - baseAtk);
                graphics.drawString(bottomLine, (320 - smallFont.stringWidth(bottomLine)) / 2, lineY - (baseAtk - (fadeTimer - baseHp - baseAtk)), 0);
            } else {
                graphics.drawString(bottomLine, (320 - smallFont.stringWidth(bottomLine)) / 2, lineY, 0);
            }
        }
    }

    void drawScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        if (fadeOut) {
            return;
        }
        if (map != null && !hideMap) {
            map.paintBackground(graphics, 0, 0);
        }
        paintSprites(graphics);
        if (map != null && !hideMap) {
            map.paintForeground(graphics, 0, 0);
        }
        if (selected != null && dirty) {
            cameraTween.paint(graphics, cameraTween.posX - cameraX, cameraTween.posY - cameraY, false);
            cameraTween.step();
        }
        if (currentText != null) {
            graphics.setClip(0, 0, 320, 240);
            ImageLoader.drawText(graphics, currentText, 320 - smallFont.stringWidth(currentText), 2, 0xFFFFFF, 0);
        }
        if (animating) {
            animator2.paint(graphics);
            if (autoSave && ImageLoader.random(0, 100) % 100 < 3) {
                flashCount = 2;
                flashing = true;
            }
        }
        if (flagW) {
            ImageLoader.drawImage(graphics, backgroundImage3, 0, 0, 0);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0);
        if (musicOn) {
            scrollOffset -= fontSize;
            if (showSkip) {
                graphics.fillRect(0, 0, scrollOffset, 240);
                graphics.fillRect(scrollOffset + 3, 0, 8, 240);
                graphics.fillRect(scrollOffset + 11 + 6, 0, 4, 240);
            } else {
                graphics.fillRect(0, 0, 320 - scrollOffset, 240);
                graphics.fillRect(320 - scrollOffset + 3, 0, 8, 240);
                graphics.fillRect(320 - scrollOffset + 11 + 6, 0, 4, 240);
            }
            if (scrollOffset < 0) {
                if (!showSkip) {
                    hasSave = false;
                }
                setMode(0);
                musicOn = false;
            }
        }
        if (hasSave) {
            graphics.fillRect(0, 0, 320, 30);
            graphics.fillRect(0, 210, 320, 30);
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
        } else if (x > map.width - 320) {
            x = map.width - 320;
        }
        if (y < 0) {
            y = 0;
        } else if (y > map.height - 240) {
            y = map.height - 240;
        }
        if (map.width < 320) {
            x = (map.width - 320) / 2;
        }
        if (map.height < 240) {
            y = (map.height - 240) / 2;
        }
        cameraX = x;
        cameraY = y;
    }

    boolean loadScript(String name) {
        scriptState = 1;
        lastTouchX = 0;
        gamePause = 0;
        if (name == null) {
            return false;
        }
        if (name.trim().length() <= 0) {
            return false;
        }
        lastError = name;
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/script" + name));
        eventQueue.removeAllElements();
        try {
            while (true) {
                String line = stream.readUTF();
                eventQueue.addElement(line);
            }
        } catch (EOFException ex) {
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // count the lines before the first '\u0005' marker line
        int count = 0;
        for (int i = 0; i < eventQueue.size(); i++) {
            if (((String) eventQueue.elementAt(i)).compareTo(String.valueOf('\u0005')) == 0) {
                break;
            }
            count++;
        }
        difficulty = count;
        cheatLevel = 0;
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
            if (gamePause > 0) {
                gamePause--;
                return;
            }
            if (lastTouchX < eventQueue.size()) {
                runScript((String) eventQueue.elementAt(lastTouchX));
                lastTouchX++;
                cheatLevel = lastTouchX;
            } else {
                scriptState = 2;
                eventQueue.removeAllElements();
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
        for (int i = 0; i < scriptCount; i++) {
            try {
                if (menuLabels2[i].toLowerCase().compareTo(name.toLowerCase()) != 0) {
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
        for (int i = 0; i < scriptCount; i++) {
            if (menuLabels2[i].toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return flags[i];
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
        flags[findVarIndex(name)] = value;
    }

    final boolean evalCondition(String expr) {
        String prefix = ""; // unused
        int prefixLen = 0;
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

}
