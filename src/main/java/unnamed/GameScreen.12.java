package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {

    static boolean paused;

    static boolean loaded = false;

    public static MapTemplate[] maps;

    public static Animation[] fightNpcs;

    public static LevelGrowth[] levelTable;

    public static Effect[] skills;

    public static EquipData[] equipTemplates;

    public static Enemy[] enemyTable;

    public static Chapter[] chapters;

    public static ChanceEntry[] areaDefs;

    static Panel aboutPanel;

    static boolean exiting = false;

    public Camera camera;

    int tick = 0;

    static Vector pendingActors = new Vector();

    static Vector activeQuests = new Vector();

    static Vector groupList = new Vector();

    int cameraX2;

    int cameraY2;

    int cameraMode;

    Sprite player;

    Vector followers = new Vector();

    int[][] followTrail = new int[11][3];

    Hero[] heroes;

    static Vector partyMembers = new Vector();

    static int maxLevel = 60;

    static Inventory inventory;

    Sprite cameraTarget;

    Sprite cameraTarget2;

    String actionName;

    int scrollOffset = 0;

    int itemSpacing;

    int borderSize;

    int colWidth;

    int colCount;

    int baseHp;

    int baseAtk;

    int cursorIndex;

    Battle battle;

    boolean flagW;

    Image backgroundImage3;

    static String[] menuLabels2;

    public static String[] emptySaveLabels = { "没有存档", "没有存档", "没有存档" };

    public static Dialog helpDialog;

    public void addLevels(int heroId, int count, boolean notify) {

        int index = findPartyIndex(heroId);

        for (int step = 0; step < count; step++) {

            Hero hero = this.heroes[index];

            // The level is raised before the cap check, so the check sees the new level.
            hero.level = hero.level + 1;

            if (this.heroes[index].level > maxLevel) {

                System.out.println("已经达到最高等级");

                return;
            }

            hero = this.heroes[index];

            // Each step adds one row of levelTable, chosen by the hero's levelIndex, and refills
            // hp and mp to the new maxima.
            hero.maxHp += levelTable[this.heroes[index].levelIndex].hpGrowth;

            this.heroes[index].hp = this.heroes[index].maxHp;

            hero = this.heroes[index];

            hero.maxMp += levelTable[this.heroes[index].levelIndex].mpGrowth;

            this.heroes[index].mp = this.heroes[index].maxMp;

            hero = this.heroes[index];

            hero.attack += levelTable[this.heroes[index].levelIndex].attackGrowth;

            hero = this.heroes[index];

            hero.defense += levelTable[this.heroes[index].levelIndex].defenseGrowth;

            hero = this.heroes[index];

            hero.magic += levelTable[this.heroes[index].levelIndex].magicGrowth;

            hero = this.heroes[index];

            hero.speed += levelTable[this.heroes[index].levelIndex].speedGrowth;

            hero = this.heroes[index];

            hero.evasion += levelTable[this.heroes[index].levelIndex].evasionGrowth;

            hero = this.heroes[index];

            hero.accuracy += levelTable[this.heroes[index].levelIndex].accuracyGrowth;

            this.heroes[index].expGained = 0;

            // expToNext is recomputed from calcPanelHeight for the level after the one just
            // reached.
            this.heroes[index].expToNext = this.calcPanelHeight(this.heroes[index].level + 1);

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

                this.showMessage(String.valueOf(String.valueOf(this.heroes[index].name)).concat(String.valueOf(String.valueOf("升至")))
                        .concat(String.valueOf(String.valueOf(this.heroes[index].level))), 0, true);
            }
        }
    }

    public void addExperience(int heroId, int amount) {

        int index = findPartyIndex(heroId);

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

        entry.index = questId;

        // An urgent quest goes to the front of activeQuests; others are appended.
        if (urgent) {

            entry.kind = 1;

            if (activeQuests.size() == 0) {

                activeQuests.addElement(entry);
            } else {

                activeQuests.insertElementAt(entry, 0);
            }
        } else {

            activeQuests.addElement(entry);
        }

        if (chapters[questId].kind == 2) {

            entry = new DataEntry();

            entry.index = questId;

            // requirements holds (itemId, count) pairs, so a kind-2 quest gets one progress
            // counter per pair. A length of 6 gives 3 counters.
            entry.progress = new int[chapters[questId].requirements.length / 2];

            groupList.addElement(entry);
        }

        this.showMessage(String.valueOf(String.valueOf("得到新任务-")).concat(String.valueOf(String.valueOf(chapters[questId].title))), 0, true);
    }

    void completeQuest(int questId) {

        this.showMessage(String.valueOf(String.valueOf("任务")).concat(String.valueOf(String.valueOf(chapters[questId].title))).concat(String.valueOf(String.valueOf("完成"))), 0, true);

        if (chapters[questId].gold != 0) {

            inventory.gold += chapters[questId].gold;

            this.showMessage(String.valueOf(String.valueOf("得到金钱："))
                    .concat(String.valueOf(String.valueOf(chapters[questId].gold))), 0, true);
        }

        if (chapters[questId].exp != 0) {

            this.showMessage(String.valueOf(String.valueOf("得到经验："))
                    .concat(String.valueOf(String.valueOf(chapters[questId].exp))), 0, true);

            // Every party member gets the full quest experience and may level up, with messages.
            for (int i = 0; i < partyMembers.size(); i++) {

                this.addExperience(((DataEntry) partyMembers.elementAt(i)).index, chapters[questId].exp);
            }
        }

        if (chapters[questId].items != null) {

            // items holds (itemId, count) pairs.
            for (int i = 0; i < chapters[questId].items.length / 2; i++) {

                this.obtainItem(chapters[questId].items[i * 2], chapters[questId].items[i * 2 + 1]);
            }
        }

        if (chapters[questId].equipments != null) {

            // Each listed equipment id is granted once.
            for (int i = 0; i < chapters[questId].equipments.length; i++) {

                this.obtainEquipment(chapters[questId].equipments[i], 1);
            }
        }

        // The required items are taken from the inventory only after the rewards are granted.
        if (chapters[questId].requirements != null) {

            for (int i = 0; i < chapters[questId].requirements.length / 2; i++) {

                inventory.removeItem(chapters[questId].requirements[i * 2], chapters[questId].requirements[i * 2 + 1]);
            }
        }

        if (chapters[questId].kind == 2) {

            for (int i = 0; i < groupList.size(); i++) {

                if (((DataEntry) groupList.elementAt(i)).index == questId) {

                    groupList.removeElementAt(i);
                }
            }
        }

        for (int i = 0; i < activeQuests.size(); i++) {

            if (((DataEntry) activeQuests.elementAt(i)).index == questId) {

                activeQuests.removeElementAt(i);
            }
        }
    }

    boolean checkQuestRequirements(int questId) {

        int varIndex = findVarIndex("ISMISSION");

        // ISMISSION is cleared first, so every path leaves it at 0 or 1 to match the return value.
        setVar(menuLabels2[varIndex], 0);

        // A quest with no requirements always counts as met.
        if (chapters[questId].requirements == null) {

            setVar(menuLabels2[varIndex], 1);

            return true;
        }

        // Kind 1 compares inventory counts against the required counts.
        if (chapters[questId].kind == 1) {

            for (int i = 0; i < chapters[questId].requirements.length / 2; i++) {

                if (inventory.getItemCount(chapters[questId].requirements[i * 2]) < chapters[questId].requirements[i * 2 + 1]) {

                    setVar(menuLabels2[varIndex], 0);

                    return false;
                }
            }

            setVar(menuLabels2[varIndex], 1);

            return true;
        }

        // Kind 2 compares the progress counters of this quest's groupList entry against the
        // required counts.
        if (chapters[questId].kind == 2) {

            DataEntry entry = new DataEntry();

            for (int i = 0; i < groupList.size(); i++) {

                if (((DataEntry) groupList.elementAt(i)).index == questId) {

                    entry = (DataEntry) groupList.elementAt(i);
                }
            }

            for (int i = 0; i < chapters[questId].requirements.length / 2; i++) {

                if (entry.progress[i] < chapters[questId].requirements[i * 2 + 1]) {

                    setVar(menuLabels2[varIndex], 0);

                    return false;
                }
            }

            setVar(menuLabels2[varIndex], 1);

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

        // The item's display name is read from enemyTable at the same index.
        this.showMessage(String.valueOf(String.valueOf("得到道具：")).concat(String.valueOf(String.valueOf(enemyTable[itemId].name))).concat(String.valueOf(String.valueOf("*"))).concat(String.valueOf(String.valueOf(count))), 0, true);

        for (int i = 0; i < activeQuests.size(); i++) {

            int questId = ((DataEntry) activeQuests.elementAt(i)).index;

            // This also rewrites the ISMISSION variable as a side effect. The "collected" message
            // appears only for a kind-1 quest whose requirements are now all met and that lists
            // the item just received.
            if (chapters[questId].requirements != null && chapters[questId].kind == 1 && this.checkQuestRequirements(questId)) {

                for (int j = 0; j < chapters[questId].requirements.length / 2; j++) {

                    if (itemId == chapters[questId].requirements[j * 2]) {

                        this.showMessage(String.valueOf(String.valueOf(chapters[questId].title)).concat(String.valueOf(String.valueOf("-任务物品已集齐"))), 0, true);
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

        // Equipment with a positive typeId has its type name put before its own name; a count
        // above 1 adds "*count".
        if (equipTemplates[equipId].typeId > 0) {

            if (count == 1) {

                this.showMessage(String.valueOf(String.valueOf("得到装备："))
                        .concat(String.valueOf(String.valueOf(EquipData.typeNames[equipTemplates[equipId].typeId]))).concat(String.valueOf(String.valueOf(equipTemplates[equipId].name))), 0, true);
            } else {

                this.showMessage(String.valueOf(String.valueOf("得到装备：")).concat(String.valueOf(String.valueOf(EquipData.typeNames[equipTemplates[equipId].typeId]))).concat(String.valueOf(String.valueOf(equipTemplates[equipId].name))).concat(String.valueOf(String.valueOf("^*"))).concat(String.valueOf(String.valueOf(count))), 0, true);
            }
        } else if (count == 1) {

            this.showMessage(String.valueOf(String.valueOf("得到装备：")).concat(String.valueOf(String.valueOf(equipTemplates[equipId].name))), 0, true);
        } else {

            this.showMessage(String.valueOf(String.valueOf("得到装备：")).concat(String.valueOf(String.valueOf(equipTemplates[equipId].name))).concat(String.valueOf(String.valueOf("^*"))).concat(String.valueOf(String.valueOf(count))), 0, true);
        }
    }

    static String buildSkillDescription(int level, int skillId) {

        // The <......> tags and ^ are markup for the game's text renderer and must stay paired
        // with the text they wrap.
        String text = String.valueOf(String.valueOf(String.valueOf(new StringBuffer("<86f14b>").append(skills[skillId].name).append("^"))));

        // Group 0 is labelled single-target; any other group is labelled multi-target.
        if (skills[skillId].group == 0) {

            text = String.valueOf(String.valueOf(text.concat(String.valueOf(String.valueOf("(单体)\n")))));
        } else if (skills[skillId].group != 0) {

            text = String.valueOf(String.valueOf(text.concat(String.valueOf(String.valueOf("(群体)\n")))));
        }

        // The displayed MP cost is scaled by the given level through scaleStat.
        text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("<0cf9ff>消魔:"))).concat(String.valueOf(String.valueOf(scaleStat(level, skills[skillId].mpCost)))).concat(String.valueOf(String.valueOf("^\n"))));

        // Kinds 3 and 4 get no effect line. Kind 0 is physical damage, 1 is magic damage and 2 is
        // healing. A power of 0 or a percentBonus of 0 leaves that part out.
        if (skills[skillId].kind != 4 && skills[skillId].kind != 3) {

            if (skills[skillId].kind == 0) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点伤害附加"))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%物理攻击点伤害")));
                } else if (skills[skillId].power != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点物理伤害")));
                } else if (skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%物理攻击点伤害")));
                }
            } else if (skills[skillId].kind == 1) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点伤害附加"))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%魔法攻击点伤害")));
                } else if (skills[skillId].power != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点魔法伤害")));
                } else if (skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("造成")))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%魔法攻击点伤害")));
                }
            } else if (skills[skillId].kind == 2) {

                if (skills[skillId].power != 0 && skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("回复")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点附加"))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%魔法攻击点生命值")));
                } else if (skills[skillId].power != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("回复")))).concat(String.valueOf(String.valueOf(skills[skillId].power))).concat(String.valueOf(String.valueOf("点生命值")));
                } else if (skills[skillId].percentBonus != 0) {

                    text = String.valueOf(String.valueOf(text).concat(String.valueOf(String.valueOf("回复")))).concat(String.valueOf(String.valueOf(skills[skillId].percentBonus))).concat(String.valueOf(String.valueOf("%魔法攻击点生命值")));
                }
            }
        }

        return String.valueOf(String.valueOf(text)).concat(String.valueOf(String.valueOf("\n<ffff00>描述："))).concat(String.valueOf(String.valueOf(skills[skillId].description)));
    }

    public void openMessageBox(int battleId, int battleType, int battleMode, String title, String subtitle, int extra) {

        this.battle.battleId = battleId;

        this.battle.battleType = battleType;

        this.battle.battleMode = battleMode;

        this.battle.title = title;

        this.battle.subtitle = subtitle;

        // The battle fields must be set before switching to state 15 and activating the battle.
        this.setState((byte) 15);

        this.setMode(1);

        this.battle.setActive(true);
    }

    void moveCamera(int dx, int dy, int mode, boolean snapToPlayer) {

        // The offsets are stored negated.
        this.cameraX2 = -dx;

        this.cameraY2 = -dy;

        this.cameraMode = mode;

        // Snapping puts cameraTarget2 on the player before it becomes the camera target.
        if (snapToPlayer) {

            this.cameraTarget2.x = this.player.x;

            this.cameraTarget2.y = this.player.y;
        }

        this.cameraTarget = this.cameraTarget2;

        this.setState((byte) 16);

        this.setMode(1);
    }

    void shiftFollowTrail() {

        // Shift oldest-first so each entry moves back one slot before it is overwritten; the last
        // entry is dropped and slot 0 takes the player's current position and direction.
        for (int i = this.followTrail.length - 1; i > 0; i--) {

            this.followTrail[i][0] = this.followTrail[i - 1][0];

            this.followTrail[i][1] = this.followTrail[i - 1][1];

            this.followTrail[i][2] = this.followTrail[i - 1][2];
        }

        this.followTrail[0][0] = this.player.x;

        this.followTrail[0][1] = this.player.y;

        // Followers read the trail at index (i + 1) * 5, so the 11-entry trail holds at most two
        // followers (indices 5 and 10); a third would index 15 and throw.
        this.followTrail[0][2] = this.player.direction;

        // each follower stands five recorded steps behind the one before it
        for (int i = 0; i < this.followers.size(); i++) {

            ((Sprite) this.followers.elementAt(i)).x = this.followTrail[(i + 1) * 5][0];

            ((Sprite) this.followers.elementAt(i)).y = this.followTrail[(i + 1) * 5][1];

            ((Sprite) this.followers.elementAt(i)).direction = (byte) this.followTrail[(i + 1) * 5][2];

            ((Sprite) this.followers.elementAt(i)).moved = true;
        }
    }

    void rebuildFollowTrail() {

        for (int i = 0; i < this.followTrail.length; i++) {

            if (i == 0) {

                this.followTrail[i][0] = this.player.x;

                this.followTrail[i][1] = this.player.y;

                this.followTrail[i][2] = this.player.direction;
            } else {

                // Each later entry is player.speed further along one axis: direction 0 lowers y, 1
                // raises y, 2 raises x and 3 lowers x. The other coordinate keeps its stored
                // value, and any other direction leaves the position as it was.
                switch (this.player.direction) {

                    case 0:
                        this.followTrail[i][1] = this.followTrail[i - 1][1] - this.player.speed;

                        break;

                    case 1:
                        this.followTrail[i][1] = this.followTrail[i - 1][1] + this.player.speed;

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

        this.equipItem(0, 34);

        this.equipItem(0, 35);

        this.equipItem(0, 36);

        this.equipItem(0, 37);

        this.equipItem(1, 68);

        this.equipItem(1, 69);

        this.equipItem(1, 70);

        this.equipItem(1, 71);

        inventory.addItem(3, 10);

        inventory.addItem(8, 10);

        inventory.addItem(12, 10);

        inventory.addItem(16, 10);
    }

    public void resetView() {

        this.initBattlers();
    }

    public void setBackground(boolean enabled) {

        // Disabling drops the image reference as well as clearing flagW.
        if (enabled) {

            this.flagW = true;

            this.backgroundImage3 = Draw.loadImage(String.valueOf(String.valueOf("/yangguang.png")));
        } else {

            this.flagW = false;

            this.backgroundImage3 = null;
        }
    }

    public void loadSaveData() {

        try {

            RecordStore store = RecordStore.openRecordStore("RPGYououMHQY1", true);

            // A new or empty store is given the default labels by saveData, which also shows the
            // dialog, so this path returns early.
            if (store.getNumRecords() <= 0) {

                this.saveData();

                store.closeRecordStore();

                store = null;

                return;
            }

            // Record 1 holds the three slot labels as UTF strings, in the order saveData writes
            // them.
            byte[] record = store.getRecord(1);

            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);

            DataInputStream dataStream = new DataInputStream(byteStream);

            emptySaveLabels[0] = dataStream.readUTF();

            emptySaveLabels[1] = dataStream.readUTF();

            emptySaveLabels[2] = dataStream.readUTF();

            dataStream.close();
            dataStream = null;
            byteStream = null;
            record = null;
            store.closeRecordStore();

            store = null;
            Draw.flush();
        } catch (Exception e) {

            // A read failure keeps the labels already in memory, so the dialog still shows
            // something.
            e = null;
        }

        helpDialog.show(emptySaveLabels, emptySaveLabels.length, 128, false);

        // The dialog is centred on a 320x240 screen.
        helpDialog.setPosition((320 - helpDialog.width) / 2, (240 - helpDialog.height) / 2);
    }

    public void saveData() {

        try {

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            DataOutputStream dataStream = new DataOutputStream(byteStream);

            dataStream.writeUTF(emptySaveLabels[0]);

            dataStream.writeUTF(emptySaveLabels[1]);

            dataStream.writeUTF(emptySaveLabels[2]);

            RecordStore store = RecordStore.openRecordStore("RPGYououMHQY1", true);

            byte[] bytes = byteStream.toByteArray();

            // Record 1 is overwritten when present. In a new store the first addRecord gets id 1,
            // which matches what loadSaveData reads.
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

            e = null;
        }

        helpDialog.show(emptySaveLabels, emptySaveLabels.length, 128, false);

        helpDialog.setPosition((320 - helpDialog.width) / 2, (240 - helpDialog.height) / 2);
    }

    boolean hasSaveSlot(int slot) {

        boolean exists = false;

        try {

            // Each slot has its own store, named with the slot number appended. Because create is
            // true, checking a missing slot leaves an empty store behind and returns false.
            RecordStore store = RecordStore.openRecordStore(String.valueOf(String.valueOf("RPGYououMHQY1")).concat(String.valueOf(String.valueOf(slot))), true);

            if (store.getNumRecords() > 0) {

                exists = true;
            } else {

                exists = false;
            }

            store.closeRecordStore();

        } catch (Exception e) {

            // Any store error reports the slot as empty.
            e = null;
        }

        return exists;
    }
}
