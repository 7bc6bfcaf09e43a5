package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The data tables are static. Loading them once fills them for every GameScreen instance, and a
 * reload replaces them for all.
 */
public class GameScreen extends FullCanvas implements Runnable {

    int counter = 0;
    public boolean busy = false;

    static boolean paused;


    static boolean loaded = false;


    public static MapTemplate[] maps;
    public static Animation[] fightNpcs;
    public static LevelGrowth[] levelTable;
    public static Effect[] skills;
    public static EquipData[] equipTemplates;
    public static Enemy[] enemyTable;
    public static Chapter[] chapters;

    static boolean exiting = false;


    public static Image backgroundImage2;
    public static Image buttonIcon;

    public static Image cursorImage2;
    public static Image panelImage;
    public static Image buttonImage;
    public static Image buttonImage2;


    static Vector groupList = new Vector();

    Character[] heroes;
    int[] battleOrder = {0, 1, 2};
    static Inventory inventory;

    int scrollOffset = 0;

    int cursorX, cursorY2, fadeTimer;


    void initHeroes() {

        // Party size comes from battleOrder, and each entry is an index into fightNpcs.
        heroes = new Character[battleOrder.length];


        for (int i = 0; i < heroes.length; i++) {


            heroes[i] = new Character();
            heroes[i].id = fightNpcs[battleOrder[i]].id;

            heroes[i].name = fightNpcs[battleOrder[i]].name;


            heroes[i].growthIndex = fightNpcs[battleOrder[i]].growthIndex;


            heroes[i].level = 1;

            // A new hero starts at full health and mana, so current and maximum values both take
            // the template's base value.
            heroes[i].hp = fightNpcs[battleOrder[i]].hp;
            heroes[i].maxHp = fightNpcs[battleOrder[i]].hp;
            heroes[i].mp = fightNpcs[battleOrder[i]].mp;
            heroes[i].maxMp = fightNpcs[battleOrder[i]].mp;
            heroes[i].attack = fightNpcs[battleOrder[i]].attack;
            heroes[i].defense = fightNpcs[battleOrder[i]].defense;
            heroes[i].magicAttack = fightNpcs[battleOrder[i]].magicAttack;
            heroes[i].magicDefense = fightNpcs[battleOrder[i]].magicDefense;



            heroes[i].maxMp = fightNpcs[battleOrder[i]].mp;

            heroes[i].speed = fightNpcs[battleOrder[i]].speed;
            heroes[i].critical = fightNpcs[battleOrder[i]].critical;

            heroes[i].firstParam = fightNpcs[battleOrder[i]].firstParam;



            heroes[i].secondParam = fightNpcs[battleOrder[i]].secondParam;
            heroes[i].thirdParam = fightNpcs[battleOrder[i]].thirdParam;


            heroes[i].description = fightNpcs[battleOrder[i]].description;





            // The hero shares the growth table's levelExp array rather than getting a copy.
            // growthIndex is used as a position in levelTable, so loadLevelTable and loadFightNpcs
            // must both run before this.
            heroes[i].levelExp = levelTable[heroes[i].growthIndex].levelExp;


            heroes[i].panelHeight = calcPanelHeight(heroes[i].level);


            // -1 marks an empty slot in both the skill and equipment arrays.
            for (int j = 0; j < heroes[i].skillSlots.length; j++) {
                heroes[i].skillSlots[j] = -1;
            }
            heroes[i].skillCount = 0;

            for (int j = 0; j < heroes[i].equipSlots.length; j++) {
                heroes[i].equipSlots[j] = -1;
            }


            // This runs on every pass of the hero loop, so the party always ends with one fresh,
            // empty inventory and group list. Anything from a previous game is dropped.
            inventory = null;
            inventory = new Inventory();


            groupList = null;
            groupList = new Vector();
        }


        // Must follow the loop, which resets every hero's skill slots to -1 and would wipe any
        // skill learned earlier. The first argument indexes heroes, so battleOrder needs at least
        // three entries.
        learnSkill(0, 0, false);
        learnSkill(1, 6, false);
        learnSkill(2, 3, false);
    }


    void loadNpcs() {
        DataInputStream stream = null;

        try {

            // getResourceAsStream returns null for a missing resource. The first read then throws,
            // the catch below swallows it, and maps keeps whatever it held before.
            stream = new DataInputStream(
                    getClass().getResourceAsStream("/npc.tbd"));


            // The file is an int record count followed by that many records, read field by field.
            // The read order and widths must match the file exactly, or every later field is
            // misaligned.
            maps = new MapTemplate[stream.readInt()];

            for (int i = 0; i < maps.length; i++) {
                maps[i] = new MapTemplate();

                maps[i].id = stream.readShort();
                maps[i].name = stream.readUTF();

                maps[i].title = stream.readUTF();
                maps[i].location = stream.readUTF();

                maps[i].kind = stream.readByte();

                maps[i].text = stream.readUTF();

                maps[i].face = stream.readByte();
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


            fightNpcs = new Animation[stream.readInt()];

            for (int i = 0; i < fightNpcs.length; i++) {
                fightNpcs[i] = new Animation();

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


                fightNpcs[i].firstParam = stream.readUTF();

                fightNpcs[i].secondParam = stream.readUTF();

                fightNpcs[i].thirdParam = stream.readUTF();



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


            skills = new Effect[stream.readInt()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = new Effect();
                skills[i].id = stream.readShort();
                skills[i].name = stream.readUTF();
                skills[i].kind = stream.readShort();
                skills[i].target = stream.readShort();
                skills[i].power = stream.readShort();
                skills[i].cost = stream.readShort();
                skills[i].range = stream.readShort();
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
                equipTemplates[i].icon = stream.readShort();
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
                equipTemplates[i].sourceList = stream.readUTF();
            }

            // Second pass, because a type 4 entry's list can name entries that appear later in the
            // file, and their names only exist once the first pass has read every record.
            for (int i = 0; i < equipTemplates.length; i++) {

                // type 4 entries list other equipment indices and get a bonus summary
                if (equipTemplates[i].type == 4) {


                    String[] parts = ImageLoader.split(equipTemplates[i].sourceList, ',');

                    equipTemplates[i].sourceIds = new int[parts.length];
                    equipTemplates[i].sourceNames = new String[parts.length];


                    for (int j = 0; j < parts.length; j++) {
                        equipTemplates[i].sourceIds[j] = parseInt(parts[j]);
                        // List values are array positions in equipTemplates, not the id field read
                        // from the file. An out-of-range value throws, which stops loading for
                        // every remaining entry.
                        equipTemplates[i].sourceNames[j] = equipTemplates[equipTemplates[i].sourceIds[j]].name;
                    }

                    // Only non-zero stats appear, one per line. For example, attack 5 and speed 2
                    // give "+5攻击\n+2速度\n".
                    equipTemplates[i].effectText = "";

                    if (equipTemplates[i].hp != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].hp).append("生命\n").toString();
                    }

                    if (equipTemplates[i].mp != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].mp).append("魔法\n").toString();
                    }

                    if (equipTemplates[i].attack != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].attack).append("攻击\n").toString();
                    }
                    if (equipTemplates[i].defense != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].defense).append("防御\n").toString();
                    }
                    if (equipTemplates[i].magicAttack != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].magicAttack).append("魔攻\n").toString();
                    }
                    if (equipTemplates[i].magicDefense != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].magicDefense).append("魔防\n").toString();
                    }
                    if (equipTemplates[i].speed != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
                                equipTemplates[i].speed).append("速度\n").toString();
                    }
                    if (equipTemplates[i].critical != 0) {
                        equipTemplates[i].effectText += new StringBuffer().append("+").append(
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


            // Although it is read from item.tbd, this fills enemyTable. Each record has six
            // shorts, an int price and a string.
            enemyTable = new Enemy[stream.readInt()];
            for (int i = 0; i < enemyTable.length; i++) {
                enemyTable[i] = new Enemy();
                enemyTable[i].id = stream.readShort();
                enemyTable[i].name = stream.readUTF();

                enemyTable[i].kind = stream.readShort();
                enemyTable[i].target = stream.readShort();
                enemyTable[i].hpRestore = stream.readShort();
                enemyTable[i].hpPercent = stream.readShort();
                enemyTable[i].mpRestore = stream.readShort();
                enemyTable[i].mpPercent = stream.readShort();
                enemyTable[i].price = stream.readInt();

                String v1 = stream.readUTF();


                // Only kind 0 gets the restore summary. Target 0 gets the first label and any
                // other target value gets the second. Each non-zero amount or percentage then adds
                // its own line.
                if (enemyTable[i].kind == 0) {
                    if (enemyTable[i].target == 0) {
                        enemyTable[i].description = "(单体)";
                    } else {
                        enemyTable[i].description = "(群体)";
                    }
                    if (enemyTable[i].hpRestore != 0) {
                        enemyTable[i].description += new StringBuffer().append("回复").append(
                                enemyTable[i].hpRestore).append("点生命\n").toString();
                    }
                    if (enemyTable[i].hpPercent != 0) {
                        enemyTable[i].description += new StringBuffer().append("回复").append(
                                enemyTable[i].hpPercent).append("%生命\n").toString();
                    }

                    if (enemyTable[i].mpRestore != 0) {
                        enemyTable[i].description += new StringBuffer().append("回复").append(
                                enemyTable[i].mpRestore).append("点魔法\n").toString();
                    }

                    if (enemyTable[i].mpPercent != 0) {
                        enemyTable[i].description += new StringBuffer().append("回复").append(
                                enemyTable[i].mpPercent).append("%点魔法\n").toString();
                    }

                } else {
                    // Starts empty so the append below never produces "null".
                    enemyTable[i].description = "";
                }

                // For every kind, the record's final string is appended after the summary, between
                // "<fafa5b>" and "^". Kind 0, target 0, hpRestore 50 with text T gives
                // "(单体)回复50点生命\n<fafa5b>T^".
                enemyTable[i].description += new StringBuffer().append("<fafa5b>").append(v1).append("^").toString();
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


            chapters = new Chapter[stream.readInt()];
            for (int i = 0; i < chapters.length; i++) {
                chapters[i] = new Chapter();
                chapters[i].id = stream.readShort();
                chapters[i].name = stream.readUTF();
                chapters[i].kind = stream.readShort();
                chapters[i].text = stream.readUTF();

                // Each of the three list fields is either the literal "null", which leaves the
                // field null, or a comma-separated list of ints. Callers must check targets,
                // rewardItems and followUps for null.
                String v1 = stream.readUTF();
                if (v1.equals("null")) {
                    chapters[i].targets = null;
                } else {

                    String[] parts = ImageLoader.split(v1, ',');
                    chapters[i].targets = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        chapters[i].targets[j] = parseInt(parts[j]);
                    }
                }

                // The two rewards sit between the first and second list strings in the record, so
                // this read order is fixed.
                chapters[i].rewardExp = stream.readInt();
                chapters[i].rewardMoney = stream.readInt();

                String v2 = stream.readUTF();

                if (v2.equals("null")) {
                    chapters[i].rewardItems = null;
                } else {

                    String[] parts = ImageLoader.split(v2, ',');
                    chapters[i].rewardItems = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        chapters[i].rewardItems[j] = parseInt(parts[j]);
                    }
                }


                String v3 = stream.readUTF();
                if (v3.equals("null")) {
                    chapters[i].followUps = null;
                } else {

                    String[] parts = ImageLoader.split(v3, ',');
                    chapters[i].followUps = new int[parts.length];

                    for (int j = 0; j < parts.length; j++) {
                        chapters[i].followUps[j] = parseInt(parts[j]);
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



}
