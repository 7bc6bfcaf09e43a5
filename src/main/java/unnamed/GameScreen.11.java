package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {
    static boolean globalFlag;
    public static RoleInfo[] roles;
    public static MonsterInfo[] monsters;
    public static SkillInfo[] skills;
    public static EquipInfo[] equips;
    public static ItemInfo[] items;
    public static QuestInfo[] quests;
    public static TableEntry[] tableEntries;
    public static byte pendingState = -1;
    Image bufferImage;
    static TextBox mainTextBox;
    static TextBox subTextBox;
    static int globalCounter = 0;
    static boolean secondaryFlag = false;
    Image[] imageSet;
    Image frameImage;
    int stepCounter = 0;
    public static Image commonImage;
    TextBox infoTextBox;
    static Vector activeQuests = new Vector<>();
    Vector partyActors = new Vector<>();
    Hero[] heroes;
    static Vector partyMembers = new Vector<>();
    /**
     * expForLevel returns 0 at this level, so no more experience is needed.
     */
    static int maxLevel = 60;
    /**
     * Holds role ids in party order; findOrderIndex maps a role id to its position here.
     */
    int[] partyOrder = {0, 1, 2};
    static Inventory inventory;
    Marker messageMarker;
    int currentIndex = 0;
    final int fixedValue;
    Vector messageQueue;
    TextBox messageBox;
    int messageTimer;
    int messageMode;
    int messageX;
    int messageY;
    int messageWidth;
    int messageHeight;
    int marginX;
    int marginY;
    String[] slotNames;
    Menu optionMenu;
    int auxIndex;
    Vector dialogEntries;

    public void showMessage(String text, int mode, boolean enqueue) {
        if (enqueue) {
            messageQueue.addElement(text);
        }
        // The text shown is always the head of the queue, not necessarily the text passed in. With
        // enqueue false the queue must already hold a message.
        String current = (String) messageQueue.elementAt(0);
        this.messageMode = mode;
        messageTimer = 0;
        messageBox.setColors(0, 6634755, 201759);
        messageBox.layout(current, 320 - marginX * 2);
        int textWidth = messageBox.textWidth(current);
        int textHeight = messageBox.textHeight();
        // Single line, wrapped block, or scrolling block filling the screen
        if (textWidth < 320 - marginX * 2) {
            messageX = (320 - textWidth) / 2;
            messageY = (240 - messageBox.lineHeight) / 2;
            messageWidth = textWidth;
            this.messageHeight = messageBox.lineHeight;
        } else if (textHeight < 240 - 2 * messageBox.lineHeight) {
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
            messageBox.setScrollStyle(2, 16775601, 201759, this.messageHeight);
        }
        messageMarker.centerX = 160;
        // The marker sits 7 pixels below the bottom of the message box, centred on the
        // 320-pixel-wide screen.
        messageMarker.bottomY = messageY + this.messageHeight + 10 - 3;
        setState((byte) 8);
    }

    public void showOptions(String[] options) {
        optionMenu = new Menu();
        optionMenu.cancelable = false;
        // At most three options are shown at once
        if (options.length < 4) {
            optionMenu.setup(options, options.length, 128, false);
        } else {
            optionMenu.setup(options, 3, 128, false);
        }
        setState((byte) 12);
    }

    public String getDialogText(int group, int index) {
        // Linear scan; the first entry matching both group and index wins, and null means none
        // matched.
        for (int k = 0; k < dialogEntries.size(); k++) {
            TextEntry entry = (TextEntry) dialogEntries.elementAt(k);
            if (entry.group == group && entry.index == index) {
                return entry.text;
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

    public int findPartyIndex(int roleId) {
        int found = -1;
        // The loop does not stop at a match, so the last hero with this role id wins. Returns -1
        // and logs when the role is not in the party.
        for (int k = 0; k < heroes.length; k++) {
            if (heroes[k].roleId == roleId) {
                found = k;
            }
        }
        if (found == -1) {
            System.out.println(new StringBuffer().append("\u961f\u4f0d\u4e2d\u6ca1\u6709:RoleID ").append(roleId).toString());
            return -1;
        }
        return found;
    }

    public int findOrderIndex(int roleId) {
        int found = -1;
        // Searches partyOrder for the id value and returns its position in that order, not an
        // index into heroes.
        for (int k = 0; k < partyOrder.length; k++) {
            if (partyOrder[k] == roleId) {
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
            SlotEntry member = new SlotEntry();
            member.id = roleId;
            partyMembers.addElement(member);
            Actor actor = findActor(roles[roleId].name);
            if (actor == null) {
                System.out.println("\u8981\u52a0\u5165\u961f\u4f0d\u7684\u89d2\u8272\u4e0d\u5b58\u5728");
            } else {
                // The actor is added to partyActors only when it is found by the role's name;
                // partyMembers gets the entry either way.
                actor.behavior = 4;
                partyActors.addElement(actor);
            }
        } else {
            for (int k = 0; k < partyMembers.size(); k++) {
                if (((SlotEntry) partyMembers.elementAt(k)).id == roleId) {
                    partyMembers.removeElementAt(k);
                    partyActors.removeElementAt(k - 1);
                }
            }
        }
    }

    public void learnSkill(int roleId, int skillId, boolean notify) {
        int heroIndex = findPartyIndex(roleId);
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
        int heroIndex = findPartyIndex(roleId);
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
        int heroIndex = findPartyIndex(roleId);
        String[] names = new String[heroes[heroIndex].skillCount];
        for (int k = 0; k < names.length; k++) {
            names[k] = skills[heroes[heroIndex].skillIds[k]].name;
        }
        return names;
    }

    public String[] getSkillValues(int roleId) {
        int heroIndex = findPartyIndex(roleId);
        String[] values = new String[heroes[heroIndex].skillCount];
        for (int k = 0; k < values.length; k++) {
            values[k] = new StringBuffer().append(scaleStat(heroes[heroIndex].level, skills[heroes[heroIndex].skillIds[k]].baseValue)).append(" ").toString();
        }
        return values;
    }

    public static int scaleStat(int level, int base) {
        // Integer math runs left to right, so the bonus grows only every 10 levels. Level 25 with
        // base 30 gives 25/10=2, then 2*30*2/3=40, so 70. Levels 0 to 9 return base unchanged.
        return base + level / 10 * base * 2 / 3;
    }

    public boolean equip(int roleId, int equipId) {
        int heroIndex = findPartyIndex(roleId);
        if (heroes[heroIndex].level < equips[equipId].requiredLevel) {
            showMessage("\u89d2\u8272\u7b49\u7ea7\u4e0d\u591f", 0, true);
            return false;
        }
        int allowed = 0;
        for (int k = 0; k < heroes[heroIndex].allowedTypes.length; k++) {
            if (heroes[heroIndex].allowedTypes[k] == equips[equipId].type) {
                allowed = 1;
            }
        }
        if (allowed == 0) {
            showMessage("\u8be5\u89d2\u8272\u4e0d\u80fd\u88c5\u5907\u8fd9\u4ef6\u7269\u54c1", 0, true);
            return false;
        }
        // An occupied slot is emptied first, so its stats and any set bonus come off and the old
        // piece goes back to the inventory before the new one is taken out.
        if (heroes[heroIndex].equipSlots[equips[equipId].slot] != -1) {
            unequip(roleId, equips[equipId].slot);
        }
        inventory.removeEquip(equipId, 1);
        heroes[heroIndex].equipSlots[equips[equipId].slot] = equipId;
        heroes[heroIndex].maxHp += equips[equipId].hp;
        // Current hp and mp rise along with the maxima, so equipping works as an instant heal by
        // the same amount.
        heroes[heroIndex].hp += equips[equipId].hp;
        heroes[heroIndex].maxMp += equips[equipId].mp;
        heroes[heroIndex].mp += equips[equipId].mp;
        heroes[heroIndex].attack += equips[equipId].attack;
        heroes[heroIndex].defense += equips[equipId].defense;
        heroes[heroIndex].magicAttack += equips[equipId].magicAttack;
        heroes[heroIndex].magicDefense += equips[equipId].magicDefense;
        heroes[heroIndex].speed += equips[equipId].speed;
        heroes[heroIndex].critical += equips[equipId].critical;
        // Completing a set adds the set's own bonus
        if (equips[equipId].setId != 0 && isSetComplete(roleId, equips[equipId].setId)) {
            // The set id is itself an index into equips; that entry's stats are the set bonus. It
            // is checked after the new piece is placed, so that piece counts toward completing the
            // set.
            heroes[heroIndex].maxHp += equips[equips[equipId].setId].hp;
            heroes[heroIndex].hp += equips[equips[equipId].setId].hp;
            heroes[heroIndex].maxMp += equips[equips[equipId].setId].mp;
            heroes[heroIndex].mp += equips[equips[equipId].setId].mp;
            heroes[heroIndex].attack += equips[equips[equipId].setId].attack;
            heroes[heroIndex].defense += equips[equips[equipId].setId].defense;
            heroes[heroIndex].magicAttack += equips[equips[equipId].setId].magicAttack;
            heroes[heroIndex].magicDefense += equips[equips[equipId].setId].magicDefense;
            heroes[heroIndex].speed += equips[equips[equipId].setId].speed;
            heroes[heroIndex].critical += equips[equips[equipId].setId].critical;
            // Slot 4 records the set entry, so unequip can later tell that a set bonus is active
            // and which entry's stats to subtract.
            heroes[heroIndex].equipSlots[4] = equips[equips[equipId].setId].id;
            showMessage(new StringBuffer().append("\u5957\u88c5\uff1a<8cde20>").append(equips[equips[equipId].setId].name)
                    .append(" ^\u5df2\u51d1\u9f50").toString(), 0, true);
        }
        return true;
    }

    public void unequip(int roleId, int slot) {
        int heroIndex = findPartyIndex(roleId);
        if (heroes[heroIndex].equipSlots[slot] == -1) {
            System.out.println("\u8fd9\u4e2a\u90e8\u4f4d\u6ca1\u6709\u7269\u54c1\u597d\u5378\u4e0b");
        } else {
            heroes[heroIndex].maxHp -= equips[heroes[heroIndex].equipSlots[slot]].hp;
            // Current hp and mp drop along with the maxima and are not clamped here.
            heroes[heroIndex].hp -= equips[heroes[heroIndex].equipSlots[slot]].hp;
            heroes[heroIndex].maxMp -= equips[heroes[heroIndex].equipSlots[slot]].mp;
            heroes[heroIndex].mp -= equips[heroes[heroIndex].equipSlots[slot]].mp;
            heroes[heroIndex].attack -= equips[heroes[heroIndex].equipSlots[slot]].attack;
            heroes[heroIndex].defense -= equips[heroes[heroIndex].equipSlots[slot]].defense;
            heroes[heroIndex].magicAttack -= equips[heroes[heroIndex].equipSlots[slot]].magicAttack;
            heroes[heroIndex].magicDefense -= equips[heroes[heroIndex].equipSlots[slot]].magicDefense;
            heroes[heroIndex].speed -= equips[heroes[heroIndex].equipSlots[slot]].speed;
            heroes[heroIndex].critical -= equips[heroes[heroIndex].equipSlots[slot]].critical;
            System.out.println(new StringBuffer().append(equips[heroes[heroIndex].equipSlots[slot]].setId).append("ffffffffffffffff ")
                    .append(heroes[heroIndex].equipSlots[4]).toString());
            // Slot 4 holds the active set bonus
            if (equips[heroes[heroIndex].equipSlots[slot]].setId != 0 && heroes[heroIndex].equipSlots[4] != -1) {
                heroes[heroIndex].maxHp -= equips[heroes[heroIndex].equipSlots[4]].hp;
                heroes[heroIndex].hp -= equips[heroes[heroIndex].equipSlots[4]].hp;
                heroes[heroIndex].maxMp -= equips[heroes[heroIndex].equipSlots[4]].mp;
                heroes[heroIndex].mp -= equips[heroes[heroIndex].equipSlots[4]].mp;
                heroes[heroIndex].attack -= equips[heroes[heroIndex].equipSlots[4]].attack;
                heroes[heroIndex].defense -= equips[heroes[heroIndex].equipSlots[4]].defense;
                heroes[heroIndex].magicAttack -= equips[heroes[heroIndex].equipSlots[4]].magicAttack;
                heroes[heroIndex].magicDefense -= equips[heroes[heroIndex].equipSlots[4]].magicDefense;
                heroes[heroIndex].speed -= equips[heroes[heroIndex].equipSlots[4]].speed;
                heroes[heroIndex].critical -= equips[heroes[heroIndex].equipSlots[4]].critical;
                showMessage(new StringBuffer().append("\u5957\u88c5\uff1a<8cde20>").append(equips[heroes[heroIndex].equipSlots[4]].name)
                        .append(" ^\u6548\u679c\u5df2\u53d6\u6d88").toString(), 0, true);
                heroes[heroIndex].equipSlots[4] = -1;
            }
            // addEquip reads the slot, so the piece is returned to the inventory before the slot
            // is set to -1.
            addEquip(heroes[heroIndex].equipSlots[slot], 1);
            heroes[heroIndex].equipSlots[slot] = -1;
        }
    }

    boolean isSetComplete(int roleId, int setId) {
        int heroIndex = findPartyIndex(roleId);
        for (int k = 0; k < equips[setId].setPieces.length; k++) {
            // setPieces holds equip ids. Each piece must be in the slot given by its own slot
            // field.
            if (heroes[heroIndex].equipSlots[equips[equips[setId].setPieces[k]].slot] != equips[setId].setPieces[k]) {
                return false;
            }
        }
        return true;
    }

    String[] getEquipNames(int roleId) {
        int heroIndex = -1;
        for (int k = 0; k < heroes.length; k++) {
            if (heroes[k].roleId == roleId) {
                heroIndex = k;
            }
        }
        if (heroIndex == -1) {
            System.out.println(new StringBuffer().append("\u961f\u4f0d\u4e2d\u6ca1\u6709:RoleID ").append(roleId).toString());
            return null;
        }
        // One name per entry in slotNames. Returns null when the role is not in the party.
        String[] names = new String[slotNames.length];
        for (int k = 0; k < names.length; k++) {
            if (heroes[heroIndex].equipSlots[k] == -1) {
                names[k] = "\u672a\u88c5\u5907";
            } else {
                names[k] = equips[heroes[heroIndex].equipSlots[k]].name;
            }
        }
        return names;
    }

    String equipDescription(int equipId) {
        // Returns an empty string for -1 or an id past the end of equips.
        if (equipId != -1 && equipId <= equips.length - 1) {
            String text = new StringBuffer().append("").append("\u9700\u8981\u7b49\u7ea7:").append(equips[equipId].requiredLevel).toString();
            // Only stats that are not zero get a line.
            if (equips[equipId].hp != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].hp).append("\u751f\u547d").toString();
            }
            if (equips[equipId].mp != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].mp).append("\u9b54\u6cd5").toString();
            }
            if (equips[equipId].attack != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].attack).append("\u653b\u51fb").toString();
            }
            if (equips[equipId].defense != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].defense).append("\u9632\u5fa1").toString();
            }
            if (equips[equipId].magicAttack != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].magicAttack).append("\u9b54\u653b").toString();
            }
            if (equips[equipId].magicDefense != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].magicDefense).append("\u9b54\u9632").toString();
            }
            if (equips[equipId].critical != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].critical).append("\u66b4\u51fb").toString();
            }
            if (equips[equipId].speed != 0) {
                text = new StringBuffer().append(text).append("\n+").append(equips[equipId].speed).append("\u901f\u5ea6").toString();
            }
            String withDescription = new StringBuffer().append(text).append("\n<0cf9ff>").append(equips[equipId].description).append("^").toString();
            if (equips[equipId].setId != 0) {
                String withSet = new StringBuffer().append(withDescription).append("\n<ffff00>\u5957\u88c5\uff1a")
                        .append(equips[equips[equipId].setId].name).toString();
                // The piece names and the set effect come from the set entry, not from the piece
                // being described.
                for (int k = 0; k < equips[equips[equipId].setId].setPieceNames.length; k++) {
                    withSet = new StringBuffer().append(withSet).append("\n<B6B6B6>").append(equips[equips[equipId].setId].setPieceNames[k]).append("^")
                            .toString();
                }
                String withEffectTitle = new StringBuffer().append(withSet).append("\n<ffff00>\u5957\u88c5\u6548\u679c\uff1a^").toString();
                withDescription = new StringBuffer().append(withEffectTitle).append("\n").append(equips[equips[equipId].setId].setEffect).toString();
            }
            return withDescription;
        }
        System.out.println("\u6ca1\u6709\u8fd9\u4e2a\u88c5\u5907");
        return "";
    }

    String questDescription(int questId) {
        String text = new StringBuffer().append("").append("<ffff00>").append(quests[questId].description).append("^").toString();
        if (quests[questId].requirements != null) {
            // Requirements are stored as (id, amount) pairs
            if (quests[questId].type == 1) {
                text = new StringBuffer().append(text).append("\n<00aeff>\u9700\u8981\u7269\u54c1:^").toString();
                for (int k = 0; k < quests[questId].requirements.length / 2; k++) {
                    // For item quests, progress is the current inventory count, not a stored
                    // counter.
                    text = new StringBuffer().append(text).append("\n").append(items[quests[questId].requirements[k * 2]].name).append(":")
                            .append(inventory.getItemCount(quests[questId].requirements[k * 2])).append("/").append(quests[questId].requirements[k * 2 + 1])
                            .toString();
                }
            } else if (quests[questId].type == 2) {
                text = new StringBuffer().append(text).append("\n<00aeff>\u6740\u6b7b\u602a\u7269:^").toString();
                for (int k = 0; k < quests[questId].requirements.length / 2; k++) {
                    int killed = 0;
                    for (int n = 0; n < activeQuests.size(); n++) {
                        if (((SlotEntry) activeQuests.elementAt(n)).id == questId) {
                            // A kill count appears only while the quest is in activeQuests, and
                            // counts[k] matches the k-th (monster, amount) pair. Otherwise it
                            // shows 0.
                            killed = ((SlotEntry) activeQuests.elementAt(n)).counts[k];
                        }
                    }
                    text = new StringBuffer().append(text).append("\n").append(monsters[quests[questId].requirements[k * 2]].name).append(":")
                            .append(killed).append("/").append(quests[questId].requirements[k * 2 + 1]).toString();
                }
            }
        }
        if (quests[questId].money != 0 && quests[questId].exp != 0 && quests[questId].rewardItems != null && quests[questId].rewardEquips != null) {
            text = new StringBuffer().append(text).append("\n<0cf9ff>\u4efb\u52a1\u5956\u52b1^").toString();
        }
        if (quests[questId].money != 0) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u91d1\u94b1:^").append(quests[questId].money).toString();
        }
        if (quests[questId].exp != 0) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u7ecf\u9a8c:^").append(quests[questId].exp).toString();
        }
        if (quests[questId].rewardItems != null) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u5956\u52b1\u9053\u5177:^").toString();
            // Reward items are (item id, count) pairs. Reward equips below are plain equip ids
            // with no count.
            for (int k = 0; k < quests[questId].rewardItems.length / 2; k++) {
                text = new StringBuffer().append(text).append("\n").append(items[quests[questId].rewardItems[k * 2]].name).append("*")
                        .append(quests[questId].rewardItems[k * 2 + 1]).toString();
            }
        }
        if (quests[questId].rewardEquips != null) {
            text = new StringBuffer().append(text).append("\n<ffff00>\u5956\u52b1\u88c5\u5907:^").toString();
            for (int k = 0; k < quests[questId].rewardEquips.length; k++) {
                text = new StringBuffer().append(text).append("\n").append(EquipInfo.qualityColors[equips[quests[questId].rewardEquips[k]].quality])
                        .append(equips[quests[questId].rewardEquips[k]].name).append("^").toString();
            }
        }
        return text;
    }

    Vector getEquipableItems(int roleId, int type) {
        int heroIndex = findPartyIndex(roleId);
        Vector vector = inventory.getEquipsOfType(type);
        for (int k = 0; k < vector.size(); k++) {
            int allowed = 0;
            for (int n = 0; n < heroes[heroIndex].allowedTypes.length; n++) {
                if (heroes[heroIndex].allowedTypes[n] == equips[((SlotEntry) vector.elementAt(k)).id].type) {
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
        int heroIndex = findPartyIndex(roleId);
        int[] gains = new int[2];
        if (items[itemId].hpAmount != 0) {
            gains[0] += items[itemId].hpAmount;
        }
        if (items[itemId].hpPercent != 0) {
            // Percent gains use integer division: 30 percent of a maxHp of 250 adds 75.
            gains[0] += items[itemId].hpPercent * heroes[heroIndex].maxHp / 100;
        }
        if (items[itemId].mpAmount != 0) {
            gains[1] += items[itemId].mpAmount;
        }
        if (items[itemId].mpPercent != 0) {
            gains[1] += items[itemId].mpPercent * heroes[heroIndex].maxMp / 100;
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
}
