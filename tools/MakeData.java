import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes every binary resource of the game under src/main/resources: the tables (*.tbd) in the
 * byte layouts GameScreen's loaders read, the compiled scripts (tools/scripts/NAME.txt ->
 * script/NAME.s), placeholder PNGs and silent MIDI files.
 * Run from the repository root: java tools/MakeData.java
 *
 * Script sources: one command per line, "opcode,arg1,arg2,..." (for example "18,你好,0" or "5");
 * empty lines and lines starting with # are skipped. Each line is written with writeUTF as
 * (char) opcode followed by the text after the first comma, with no line count.
 */
public class MakeData {
	static final File RES = new File("src/main/resources");
	static final File SCRIPTS = new File("tools/scripts");

	// ---- npc.tbd: id, name, animName (animation /action/<animName>.an), pictureName (picture
	// /action/<pictureName>.png), kind, script ("" for none), face (0 up, 1 down, 2 left, 3 right)
	static final Object[][] NPCS = {
		{"云飞", "hero0", "hero0", 0, "", 1},
		{"柳烟", "hero1", "hero1", 1, "", 1},
		{"苏灵", "hero2", "hero2", 1, "", 1},
		{"村长", "npc_chief", "npc_chief", 1, "/chief.s", 1},
		{"商人", "npc_shop", "npc_shop", 1, "/shop.s", 1},
		{"村民", "npc_man", "npc_man", 1, "/talk.s", 1},
		{"野狼", "wolf", "wolf", 2, "/wolf.s", 1},
		{"守卫", "npc_guard", "npc_guard", 1, "/guard.s", 1},
		{"演示者", "npc_demo", "npc_demo", 1, "/demo.s", 1},
	};

	// ---- fightnpc.tbd: name, growthIndex, description, hp, mp, attack, defense, magicAttack,
	// magicDefense, speed, critical, battleImage (battle image), fighterClass (class 物/法),
	// jobList (allowed equipment jobs of a hero), expReward, goldReward
	static final Object[][] FIGHTERS = {
		{"云飞", 0, "剑客，擅长物理攻击。", 120, 30, 14, 8, 6, 6, 10, 5, "hero0", "物", "0,3", 0, 0},
		{"柳烟", 1, "刀客，攻守兼备。", 140, 20, 12, 10, 4, 6, 8, 8, "hero1", "物", "1,3", 0, 0},
		{"苏灵", 2, "医者，精通法术与治疗。", 90, 60, 6, 5, 14, 10, 9, 3, "hero2", "法", "2,3", 0, 0},
		{"野狼", 3, "物系怪物。", 60, 0, 12, 4, 0, 2, 9, 5, "wolf", "物", "null", 20, 15},
		{"妖狐", 3, "法系怪物。", 50, 40, 6, 3, 12, 8, 11, 5, "fox", "法", "null", 25, 20},
		{"山贼头目", 3, "null", 200, 20, 18, 8, 4, 4, 8, 10, "bandit", "物", "null", 80, 100},
	};

	// ---- lvup.tbd: name, hp, mp, attack, defense, magicAttack, magicDefense, speed, critical
	static final Object[][] GROWTH = {
		{"剑客", 20, 4, 3, 2, 1, 1, 1, 1},
		{"刀客", 24, 3, 2, 3, 1, 1, 1, 1},
		{"医者", 14, 8, 1, 1, 3, 2, 1, 0},
		{"怪物", 10, 2, 2, 1, 2, 1, 1, 0},
	};

	// ---- skill.tbd (id = position): name, kind (0 physical, 1 magic, 2 heal), target (0 one,
	// 1 all), power, cost, percentBonus, info. Hero 0 learns 0,1,2,10; hero 1 6,7,8,9;
	// hero 2 3,4,5,19.
	static final Object[][] SKILLS = {
		{"破风斩", 0, 0, 20, 5, 100, "凌厉的一剑。"},
		{"连环斩", 0, 0, 40, 10, 120, "连续斩击敌人。"},
		{"横扫千军", 0, 1, 30, 15, 100, "横扫所有敌人。"},
		{"回春术", 2, 0, 40, 8, 50, "为一名同伴回复生命。"},
		{"冰箭", 1, 0, 30, 10, 100, "以寒冰之箭攻击敌人。"},
		{"甘霖", 2, 1, 50, 20, 60, "为全体同伴回复生命。"},
		{"劈山刀", 0, 0, 25, 6, 110, "势大力沉的一刀。"},
		{"裂地斩", 0, 1, 30, 12, 100, "震裂大地，伤及所有敌人。"},
		{"火焰刀", 1, 0, 40, 15, 100, "刀带烈焰。"},
		{"狂风刀阵", 0, 1, 60, 25, 140, "刀光如风，笼罩全体敌人。"},
		{"剑气纵横", 0, 1, 60, 25, 150, "剑气遍布战场。"},
		{"火球术", 1, 0, 35, 10, 100, "发出一颗火球。"},
		{"雷击", 1, 0, 45, 14, 100, "召唤落雷。"},
		{"治愈术", 2, 0, 80, 15, 80, "大幅回复一名同伴的生命。"},
		{"群体治愈", 2, 1, 60, 25, 80, "回复全体同伴的生命。"},
		{"流星雨", 1, 1, 50, 30, 120, "流星坠落，攻击全体敌人。"},
		{"重击", 0, 0, 35, 8, 120, "全力一击。"},
		{"旋风斩", 0, 1, 25, 12, 100, "旋身斩击全体敌人。"},
		{"疾风刺", 0, 0, 30, 7, 110, "快如疾风的突刺。"},
		{"天雷", 1, 1, 80, 30, 150, "引天雷轰击全体敌人。"},
	};

	// ---- item.tbd (id = position): name, kind (0 usable, 1 battle only, 2 quest item), target
	// (0 one, 1 party), hpRestore, hpPercent, mpRestore, mpPercent, price, text. Ids from 19 to
	// 97 are filler herbs.
	static final Object[][] ITEMS = {
		{"止血草", 0, 0, 50, 0, 0, 0, 20, "常见的草药。"},
		{"金创药", 0, 0, 150, 0, 0, 0, 60, "治疗外伤的良药。"},
		{"续命丹", 0, 0, 0, 50, 0, 0, 120, "回复大量生命。"},
		{"回春散", 0, 1, 100, 0, 0, 0, 150, "全体同伴回复生命。"},
		{"清心丸", 0, 0, 0, 0, 30, 0, 30, "回复少量魔法。"},
		{"凝神丹", 0, 0, 0, 0, 80, 0, 80, "回复魔法。"},
		{"聚气散", 0, 0, 0, 0, 0, 50, 150, "回复大量魔法。"},
		{"还魂丹", 0, 0, 0, 100, 0, 100, 500, "完全回复生命和魔法。"},
		{"大补汤", 0, 0, 200, 0, 50, 0, 100, "回复生命和魔法。"},
		{"九转金丹", 1, 1, 0, 30, 0, 0, 300, "只能在战斗中使用。"},
		{"醒神香", 0, 1, 0, 0, 50, 0, 200, "全体同伴回复魔法。"},
		{"人参", 0, 0, 300, 0, 0, 0, 200, "名贵的药材。"},
		{"灵芝", 0, 0, 0, 0, 150, 0, 200, "名贵的药材。"},
		{"天山雪莲", 0, 0, 0, 100, 0, 0, 400, "完全回复生命。"},
		{"五毒散", 1, 1, 80, 0, 0, 0, 250, "只能在战斗中使用。"},
		{"蜂蜜", 0, 0, 30, 0, 10, 0, 15, "香甜的蜂蜜。"},
		{"烤肉", 0, 0, 120, 0, 0, 0, 40, "香喷喷的烤肉。"},
		{"狼牙", 2, 0, 0, 0, 0, 0, 10, "野狼的牙齿，村长想要。"},
		{"玉佩", 2, 0, 0, 0, 0, 0, 0, "一块温润的玉佩。"},
	};
	static final int ITEM_COUNT = 98;

	// ---- equip.tbd (id = position, 100 records). Ids 0..97 are generated: slot id % 4, tier
	// (id / 8) % 4, job (id / 4) % 3 (accessories job 3), required level (id / 4) * 2. Named
	// overrides: {id, name, job, type, setId}. 98 and 99 are the set records of 34-37 and 68-71.
	static final Object[][] EQUIP_NAMED = {
		{34, "龙鳞靴", 0, 3, 98}, {35, "龙鳞戒", 0, 3, 98}, {36, "龙鳞剑", 0, 3, 98}, {37, "龙鳞甲", 0, 3, 98},
		{68, "凤翎刀", 1, 3, 99}, {69, "凤翎铠", 1, 3, 99}, {70, "凤翎履", 1, 3, 99}, {71, "凤翎佩", 1, 3, 99},
	};
	// set records: name, pieces, hp, mp, attack, defense, magicAttack, magicDefense, speed, critical
	static final Object[][] EQUIP_SETS = {
		{"龙鳞套装", "34,35,36,37", 100, 0, 20, 0, 0, 0, 0, 5},
		{"凤翎套装", "68,69,70,71", 150, 0, 0, 20, 0, 0, 5, 0},
	};
	static final String[] MATERIALS = {"木", "竹", "铜", "铁", "钢", "银", "金", "玉", "寒铁", "玄铁", "紫金", "赤焰", "天蚕"};
	static final String[][] GEAR = {{"剑", "刀", "杖"}, {"甲", "铠", "袍"}, {"靴", "履", "鞋"}};

	// ---- mission.tbd: name, kind (1 collect, 2 kill), text, requirements, rewardExp,
	// rewardMoney, rewardItems, rewardEquips
	static final Object[][] QUESTS = {
		{"狼牙之约", 1, "村长请你收集三颗狼牙。", "17,3", 100, 200, "1,2", "4"},
		{"驱逐野狼", 2, "消灭两只野狼和一只妖狐。", "3,2,4,1", 200, 300, "8,3", "null"},
	};

	// ---- getchance.tbd, one entry per fightNpcs index: kind (0 items, 1 equipment), ids,
	// percent rates, most drops
	static final Object[][] CHANCES = {
		{0, "0", "0", 0}, {0, "0", "0", 0}, {0, "0", "0", 0},
		{0, "0,17", "40,60", 1},
		{0, "4,17", "40,30", 1},
		{1, "8,12", "30,30", 1},
	};

	// ---- script.tbd: the script variables
	static final String[] VARS = {"CHOICE", "KEY", "POSX", "POSY", "ISMISSION", "STEP", "TALK", "SHOP",
			"QUEST1", "QUEST2", "BATTLE", "CHEST", "TRIGGER", "FLAG0", "FLAG1", "FLAG2", "FLAG3", "FLAG4", "OPENING"};

	// ---- music: the title music (musicName "youshang") and the battle; op 45 names are added
	static final String[] MUSIC = {"youshang", "fight"};

	public static void main(String[] args) throws IOException {
		// Set before any AWT class loads, so the fonts and images can be made with no display.
		System.setProperty("java.awt.headless", "true");
		writeNpcs();
		writeFighters();
		writeGrowth();
		writeSkills();
		writeEquips();
		writeItems();
		writeQuests();
		writeChances();
		DataOutputStream out = open("/script.tbd");
		out.writeInt(VARS.length);
		for (int i = 0; i < VARS.length; i++) {
			out.writeUTF(VARS[i]);
		}
		out.close();
		// /zz.bin: the soft-key font for TextRenderer.load, as face, style and size bytes
		out = open("/zz.bin");
		// Three bytes: face, style and size.
		out.write(new byte[]{0, 0, 8});
		out.close();
		List<String> music = new ArrayList<String>(Arrays.asList(MUSIC));
		// Must run before the MIDI loop: it adds the op 45 music names to the list.
		compileScripts(music);
		writeImages();
		for (String name : music) {
			writeMidi("/music/" + name + ".mid");
		}
	}

	static DataOutputStream open(String path) throws IOException {
		// Paths start with "/"; dropping it puts the file under RES, and mkdirs makes folders such
		// as script/ and music/.
		File f = new File(RES, path.substring(1));
		f.getParentFile().mkdirs();
		System.out.println(path);
		return new DataOutputStream(new FileOutputStream(f));
	}

	static int toInt(Object o) {
		// Every numeric cell of the tables must be an Integer, or the cast throws
		// ClassCastException.
		return ((Integer) o).intValue();
	}

	/**
	 * Writes cells from..to-1, each as a short, so each value must fit in 16 bits.
	 */
	static void shorts(DataOutputStream out, Object[] row, int from, int to) throws IOException {
		for (int i = from; i < to; i++) {
			out.writeShort(toInt(row[i]));
		}
	}

	static void writeNpcs() throws IOException {
		DataOutputStream out = open("/npc.tbd");
		out.writeInt(NPCS.length);
		for (int i = 0; i < NPCS.length; i++) {
			Object[] r = NPCS[i];
			// The id written is the row's position in NPCS.
			out.writeShort(i);
			out.writeUTF((String) r[0]);
			out.writeUTF((String) r[1]);
			out.writeUTF((String) r[2]);
			out.writeByte(toInt(r[3]));
			out.writeUTF((String) r[4]);
			out.writeByte(toInt(r[5]));
		}
		out.close();
	}

	static void writeFighters() throws IOException {
		DataOutputStream out = open("/fightnpc.tbd");
		out.writeInt(FIGHTERS.length);
		for (int i = 0; i < FIGHTERS.length; i++) {
			Object[] r = FIGHTERS[i];
			out.writeShort(i);
			out.writeUTF((String) r[0]);
			out.writeShort(toInt(r[1]));
			out.writeUTF((String) r[2]);
			// hp through critical, eight shorts; expReward and goldReward follow the three
			// strings.
			shorts(out, r, 3, 11);
			out.writeUTF((String) r[11]);
			out.writeUTF((String) r[12]);
			out.writeUTF((String) r[13]);
			shorts(out, r, 14, 16);
		}
		out.close();
	}

	/** Experience for each level 1..60, the rule of GameScreen.expForLevel. */
	static String levelExp() {
		StringBuffer sb = new StringBuffer();
		for (int level = 1; level <= 60; level++) {
			// Example: level 1 gives 1 x (8 + 45) x 2 = 106; level 10 gives 3 x (80 + 45) x 2 =
			// 750.
			int factor = level < 5 ? 1 : level < 10 ? 2 : level < 15 ? 3 : level < 20 ? 4 : level < 60 ? 6 : 0;
			sb.append(level > 1 ? "," : "").append(factor * (level * 8 + 45) * 2);
		}
		return sb.toString();
	}

	static void writeGrowth() throws IOException {
		DataOutputStream out = open("/lvup.tbd");
		out.writeInt(GROWTH.length);
		for (int i = 0; i < GROWTH.length; i++) {
			out.writeShort(i);
			out.writeUTF((String) GROWTH[i][0]);
			shorts(out, GROWTH[i], 1, 9);
			// The same list of 60 values is written for every growth row.
			out.writeUTF(levelExp());
		}
		out.close();
	}

	static void writeSkills() throws IOException {
		DataOutputStream out = open("/skill.tbd");
		out.writeInt(SKILLS.length);
		for (int i = 0; i < SKILLS.length; i++) {
			Object[] r = SKILLS[i];
			out.writeShort(i);
			out.writeUTF((String) r[0]);
			shorts(out, r, 1, 6);
			// Two fields are always written as the text "null".
			out.writeUTF("null");
			out.writeUTF("null");
			out.writeUTF((String) r[6]);
			out.writeUTF("施展" + r[0] + "！");
		}
		out.close();
	}

	static void writeEquips() throws IOException {
		DataOutputStream out = open("/equip.tbd");
		// The count covers the 98 generated records and the set records, which take ids 98 and up.
		out.writeInt(98 + EQUIP_SETS.length);
		for (int id = 0; id < 98; id++) {
			int slot = id % 4;
			int job = slot == 3 ? 3 : id / 4 % 3;
			int type = id / 8 % 4;
			int setId = 0;
			// id / 8 must stay below the 13 MATERIALS: 97 / 8 = 12. Example: id 4 is slot 0, job
			// 1, so 木 + 刀.
			String name = MATERIALS[id / 8] + (slot == 3 ? "戒指" : GEAR[slot][job]);
			for (int k = 0; k < EQUIP_NAMED.length; k++) {
				// An override does not change the slot; its job is used in the stats below, so a
				// job 2 weapon raises magicAttack instead of attack.
				if (toInt(EQUIP_NAMED[k][0]) == id) {
					name = (String) EQUIP_NAMED[k][1];
					job = toInt(EQUIP_NAMED[k][2]);
					type = toInt(EQUIP_NAMED[k][3]);
					setId = toInt(EQUIP_NAMED[k][4]);
				}
			}
			// Example: id 4 gives base 3 + 1 x 2 = 5, and its weapon attack is 7.
			int base = 3 + id / 4 * 2;
			// hp, mp, attack, defense, magicAttack, magicDefense, speed, critical by slot
			int[] s = new int[8];
			if (slot == 0) {
				s[job == 2 ? 4 : 2] = base + 2;
			} else if (slot == 1) {
				s[0] = base * 3;
				s[3] = base;
				s[5] = base / 2;
			} else if (slot == 2) {
				s[3] = base / 2;
				s[6] = 1 + id / 16;
			} else {
				s[0] = base * 2;
				s[1] = base;
				s[7] = 1 + id / 24;
			}
			out.writeShort(id);
			out.writeUTF(name);
			out.writeShort(setId);
			out.writeShort(type);
			out.writeShort(job);
			out.writeShort(id / 4 * 2);
			out.writeShort(slot);
			for (int k = 0; k < 8; k++) {
				out.writeShort(s[k]);
			}
			// Price grows 25 per id: id 4 costs 150, id 39 costs 1025.
			out.writeInt(50 + id * 25);
			out.writeUTF(setId != 0 ? "套装部件。" : "普通的" + name + "。");
		}
		for (int i = 0; i < EQUIP_SETS.length; i++) {
			Object[] r = EQUIP_SETS[i];
			out.writeShort(98 + i);
			out.writeUTF((String) r[0]);
			// A set record has the same layout as a piece: setId 0, type 4, job, level and slot 0,
			// price 0, and the pieces list in place of the text.
			out.writeShort(0);
			out.writeShort(4);
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(0);
			shorts(out, r, 2, 10);
			out.writeInt(0);
			out.writeUTF((String) r[1]);
		}
		out.close();
	}

	static void writeItems() throws IOException {
		DataOutputStream out = open("/item.tbd");
		out.writeInt(ITEM_COUNT);
		for (int id = 0; id < ITEM_COUNT; id++) {
			Object[] r = id < ITEMS.length ? ITEMS[id]
					: new Object[] {"草药" + id, 0, 0, 10 + id, 0, 0, 0, 10 + id, "普通的草药。"};
			out.writeShort(id);
			out.writeUTF((String) r[0]);
			shorts(out, r, 1, 7);
			// The price is written as an int, unlike the six shorts before it.
			out.writeInt(toInt(r[7]));
			out.writeUTF((String) r[8]);
		}
		out.close();
	}

	static void writeQuests() throws IOException {
		DataOutputStream out = open("/mission.tbd");
		out.writeInt(QUESTS.length);
		for (int i = 0; i < QUESTS.length; i++) {
			Object[] r = QUESTS[i];
			out.writeShort(i);
			out.writeUTF((String) r[0]);
			out.writeShort(toInt(r[1]));
			out.writeUTF((String) r[2]);
			out.writeUTF((String) r[3]);
			out.writeInt(toInt(r[4]));
			out.writeInt(toInt(r[5]));
			out.writeUTF((String) r[6]);
			out.writeUTF((String) r[7]);
		}
		out.close();
	}

	static void writeChances() throws IOException {
		DataOutputStream out = open("/getchance.tbd");
		out.writeInt(CHANCES.length);
		for (int i = 0; i < CHANCES.length; i++) {
			Object[] r = CHANCES[i];
			out.writeShort(i);
			out.writeShort(toInt(r[0]));
			out.writeUTF((String) r[1]);
			out.writeUTF((String) r[2]);
			out.writeShort(toInt(r[3]));
		}
		out.close();
	}

	/** tools/scripts/NAME.txt -> /script/NAME.s; op 45 music names are added to music. */
	static void compileScripts(List<String> music) throws IOException {
		File[] files = SCRIPTS.listFiles();
		if (files == null) {
			return;
		}
		// Sorted, so scripts and added music names come out in the same order on every run.
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName();
			if (!name.endsWith(".txt")) {
				continue;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			DataOutputStream out = open("/script/" + name.substring(0, name.length() - 4) + ".s");
			int lineNo = 0;
			for (String line; (line = in.readLine()) != null; ) {
				lineNo++;
				// Only the skip test and the opcode use the trimmed line; the text after the comma
				// is kept as written.
				if (line.trim().length() == 0 || line.trim().startsWith("#")) {
					continue;
				}
				int comma = line.indexOf(',');
				String op = (comma < 0 ? line : line.substring(0, comma)).trim();
				String rest = comma < 0 ? "" : line.substring(comma + 1);
				int code;
				try {
					code = Integer.parseInt(op);
				} catch (NumberFormatException e) {
					throw new IOException(f + ":" + lineNo + ": bad opcode " + op);
				}
				// Only 0 to 64 are accepted.
				if (code < 0 || code > 64) {
					throw new IOException(f + ":" + lineNo + ": opcode out of range " + code);
				}
				// Each name is added once, so one MIDI file is written for it.
				if (code == 45 && !music.contains(rest.trim())) {
					music.add(rest.trim());
				}
				// Layout read by the game: the opcode as one char, then the arguments; the test
				// writes runScript lines the same way.
				out.writeUTF((char) code + rest);
			}
			out.close();
			in.close();
		}
	}

	static void writeImages() throws IOException {
		// 9-slice frames: three cells of the size their callers pass (kuang_3 30, kuang_4/5 10, kuang_6 5)
		frame("/kuang_3.png", 30, 0xfbde90, 0x8a6109);
		frame("/kuang_4.png", 10, 0xfbde90, 0x8a6109);
		frame("/kuang_5.png", 10, 0xfea000, 0x624003);
		frame("/kuang_6.png", 5, 0xebe985, 0x624003);
		png("/cover.png", 320, 240, 0xff1a2a4a, null, null);
		png("/chibang.png", 16, 16, 0xfff0c040, null, null);
		// title menu: one 97x19 row per entry of mainMenuItems, with its label, so the selected entry shows
		png("/word.png", 97, 19 * 7, 0, null, new String[] {"开始游戏", "读取进度", "更多游戏", "游戏设定", "游戏帮助", "关于我们", "退出游戏"});
		png("/loading_1.png", 320, 240, 0xff202020, null, null);
		png("/loading_2.png", 10, 30, 0xfffeffd3, null, null);
		BufferedImage bar = new BufferedImage(300, 20, BufferedImage.TYPE_INT_ARGB);
		fill(bar, 0, 0, 300, 10, 0xff404040);
		fill(bar, 0, 10, 300, 10, 0xfffea000);
		save(bar, "/loading_3.png");
		// one 15x16 icon per game menu tab (状态 装备 技能 物品 任务 系统)
		BufferedImage tabs = new BufferedImage(90, 16, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 6; i++) {
			// Each icon is 13x14 at (1,1) in its 15x16 cell, leaving a transparent border.
			fill(tabs, 15 * i + 1, 1, 13, 14, 0xff000000 | (0x305080 + i * 0x201000));
		}
		save(tabs, "/gamemenu_top.png");
		png("/tiaotiao.png", 10, 10, 0xfffea000, null, null);
		png("/head01.png", 40, 40, 0xff3060c0, null, null);
		png("/head02.png", 40, 40, 0xffc03060, null, null);
		png("/head03.png", 40, 40, 0xff30a060, null, null);
		digits("/number01.png");
		png("/logo/logo1.png", 200, 100, 0xff2060a0, null, null);
		png("/logo/logo2.png", 200, 100, 0xffa06020, null, null);
		png("/logo/exit1.png", 320, 240, 0xff102040, null, null);
		png("/logo/exit2.png", 320, 240, 0xff102040, null, null);
		// Alpha 0x40 makes this image mostly transparent.
		png("/yangguang.png", 320, 240, 0x40fff0a0, null, null);
		// map sprites (see action/hero0.an): 3x3 frames of 16x24, one flat colour per figure
		String[] figures = {"hero0", "hero1", "hero2", "npc_chief", "npc_shop", "npc_man", "wolf", "npc_guard", "npc_demo"};
		int[] colours = {0xff3060c0, 0xffc03060, 0xff30a060, 0xffa08030, 0xff8040a0, 0xff40a0a0, 0xff806040, 0xff606060, 0xffc0c040};
		for (int i = 0; i < figures.length; i++) {
			png("/action/" + figures[i] + ".png", 48, 72, colours[i], null, null);
		}
		png("/action/face0.png", 160, 96, 0xff705030, null, null);
		png("/action/keypress.png", 12, 8, 0xfffea000, null, null);
		png("/action/npc_bq.png", 24, 48, 0xfff0f0f0, null, null);
		png("/action/spawn.png", 96, 24, 0x80ffffff, null, null);
		// /map/tiles.png: tiles 1 grass, 2 wall, 3 roof/tree top, 4 path (see map/village.txt)
		BufferedImage tiles = new BufferedImage(64, 16, BufferedImage.TYPE_INT_ARGB);
		int[] tileColours = {0xff4a8a3a, 0xff6a6a6a, 0xff8a3a2a, 0xffc8b078};
		for (int i = 0; i < tileColours.length; i++) {
			fill(tiles, 16 * i, 0, 16, 16, tileColours[i]);
		}
		save(tiles, "/map/tiles.png");
	}

	static void fill(BufferedImage img, int x, int y, int w, int h, int argb) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				// No clipping: the rectangle must lie inside the image, or setRGB throws.
				img.setRGB(i, j, argb);
			}
		}
	}

	static void save(BufferedImage img, String path) throws IOException {
		File f = new File(RES, path.substring(1));
		f.getParentFile().mkdirs();
		System.out.println(path);
		ImageIO.write(img, "png", f);
	}

	/** A flat image, with a centred label or one label per row where a font can show them. */
	static void png(String path, int w, int h, int argb, String label, String[] rows) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		fill(img, 0, 0, w, h, argb);
		String[] texts = rows != null ? rows : label != null ? new String[] {label} : new String[0];
		// max(1, ...) keeps an image with no labels from dividing by zero.
		int rowH = h / Math.max(1, texts.length);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.min(16, rowH - 3)));
		g.setColor(Color.WHITE);
		for (int i = 0; i < texts.length; i++) {
			// A label the font cannot show in full is left out, leaving the flat colour.
			if (g.getFont().canDisplayUpTo(texts[i]) == -1) {
				int tw = g.getFontMetrics().stringWidth(texts[i]);
				g.drawString(texts[i], (w - tw) / 2, rowH * i + (rowH + g.getFontMetrics().getAscent()) / 2 - 2);
			}
		}
		g.dispose();
		save(img, path);
	}

	/** Three cells by three: border, corners and a filled middle. */
	static void frame(String path, int cell, int fillRgb, int borderRgb) throws IOException {
		int s = cell * 3;
		BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
		fill(img, 0, 0, s, s, 0xff000000 | borderRgb);
		// Border width is a fifth of a cell, at least 1: 6 for cells of 30, 1 for cells of 5.
		int b = Math.max(1, cell / 5);
		fill(img, b, b, s - 2 * b, s - 2 * b, 0xff000000 | fillRgb);
		save(img, path);
	}

	/** Digits 0-9 and '/' in 5x7 cells, 3x5 glyphs. */
	static void digits(String path) throws IOException {
		String[] glyphs = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
				"101101111001001", "111100111001111", "111100111101111", "111001001001001",
				"111101111101111", "111101111001111", "001001010100100"};
		BufferedImage img = new BufferedImage(5 * glyphs.length, 7, BufferedImage.TYPE_INT_ARGB);
		for (int d = 0; d < glyphs.length; d++) {
			for (int p = 0; p < 15; p++) {
				if (glyphs[d].charAt(p) == '1') {
					// Each glyph is 15 flags read three to a row, drawn from (1,1) in its 5x7
					// cell.
					img.setRGB(5 * d + 1 + p % 3, 1 + p / 3, 0xffffffff);
				}
			}
		}
		save(img, path);
	}

	/** Format 0, one track: tempo, one bar of silence, end of track. */
	static void writeMidi(String path) throws IOException {
		DataOutputStream out = open(path);
		out.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96});
		byte[] track = {0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20, (byte) 0x83, 0, (byte) 0xff, 0x2f, 0};
		// The track length goes in the last byte only, so the track must stay under 256 bytes.
		out.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length});
		out.write(track);
		out.close();
	}
}
