package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle of state 15: the party (partyMembers -> heroes) against
 * fightNpcs[enemyIds[i]]. Each round every living hero in party order picks a command (攻击 技能
 * 物品 逃跑) and acts at once; then the living enemies act in speed order, each on a random living
 * hero. Victory gives experience, gold, kill counts and drops, queued with showMessage (state 8
 * comes back to 15, and update() then leaves); escape leaves without them; defeat goes back to
 * the title. enemyIds, battlePos and battleScript apply to one battle and are cleared after it.
 */
public class Battle {
	/** Phases: none, title banner, command, skill list, item list, enemy target, hero target, action line, won, lost, fled. */
	static final int NONE = 0, BANNER = 1, COMMAND = 2, SKILL = 3, ITEM = 4, FOE = 5, ALLY = 6, ACT = 7, WON = 8, LOST = 9, FLED = 10;
	/** Frames an action line stays before the next turn; confirm skips it. */
	static final int DELAY = 16;
	static final String[] COMMANDS = {"攻击", "技能", "物品", "逃跑"};
	/** Sky and ground colours by backdrop. */
	static final int[] SKY = {0x8cc8f0, 0x40385a, 0x202838}, GROUND = {0x6a9a4a, 0x5a4a3a, 0x3a3a4a};

	/**
	 * Static like battlePos, enemyIds and battleScript, so these live outside any one Battle
	 * object.
	 */
	static int state;
	/** Screen offset of the enemy group (opcode 35). */
	static int[] battlePos = new int[2];
	/** fightNpcs indices of the enemies (opcode 36). */
	static int[] enemyIds;
	/** Script loaded after a victory, in place of the rest of the calling script (opcode 38). */
	static String battleScript;

	/**
	 * Set by startBattle (opcode 39): the enemy fought when enemyIds is unset, the backdrop, 0 to
	 * allow escape (else forbidden), and the banner shown before the first command.
	 */
	int defaultEnemyId, backdrop, escapeForbidden;
	String title, subtitle;

	GameScreen screen;
	Hero[] party;
	MonsterInfo[] foes;
	int[] foeHp;
	/** Hero giving commands; enemies by speed and the next of them to act. */
	int actor, nextFoe;
	int[] foeOrder;
	boolean foeTurn;
	/** Chosen command (0 attack, 1 skill, 2 item) and its skill or item id. */
	int command, actionId;
	/** Skill or item id of each list row; party or enemy index of each target row. */
	int[] listIds, targetIds;
	String[] listValues;
	Menu commands = new Menu(), list = new Menu(), targets = new Menu();
	/** The action line at the top and the frames it has left in ACT. */
	String line;
	int timer;

	Battle(GameScreen screen) {
		this.screen = screen;
		commands.setItems(COMMANDS, COMMANDS.length, 80, false);
		list.scrollable = true;
		list.cyclic = false;
	}

	/**
	 * Starts a battle against enemyIds (state 15 and mode 1 are set by the caller). popup keeps
	 * the fields startBattle set; otherwise they are cleared. With no enemy or no party it leaves
	 * at once.
	 */
	void begin(boolean popup) {
		if (!popup) {
			// A plain begin forgets the last startBattle: no banner, and escape is allowed.
			defaultEnemyId = backdrop = escapeForbidden = 0;
			title = subtitle = null;
		} else if (enemyIds == null || enemyIds.length == 0) {
			// A popup with no enemy list fights defaultEnemyId alone.
			enemyIds = new int[] {defaultEnemyId};
		}
		int n = enemyIds == null ? 0 : enemyIds.length;
		foes = new MonsterInfo[n];
		foeHp = new int[n];
		for (int i = 0; i < n; i++) {
			foes[i] = GameScreen.fightNpcs[enemyIds[i]];
			foeHp[i] = foes[i].hp;
		}
		party = new Hero[GameScreen.partyMembers.size()];
		for (int i = 0; i < party.length; i++) {
			// Maps partyMembers ids to GameScreen.heroes; the order of partyMembers is the turn
			// order.
			party[i] = screen.heroes[screen.findHeroIndex(((DataEntry) GameScreen.partyMembers.elementAt(i)).id)];
		}
		if (n == 0 || party.length == 0) {
			setActive(false);
			return;
		}
		screen.setMusic(2);
		line = "战斗开始";
		foeTurn = false;
		// -1 makes nextHero start at party index 0.
		actor = -1;
		nextHero();
		// The banner replaces the COMMAND state nextHero set. Confirm returns to COMMAND with the
		// same actor.
		if (title != null) {
			state = BANNER;
		}
	}

	/**
	 * true: starts the battle startBattle described. false: leaves for the map (escape, victory,
	 * nothing to fight): fallen heroes get up with 1 hp (off the battle hp stays at least 1, as
	 * computeItemRecovery keeps it), the map music, mode 0 (the calling script resumes), state 5.
	 */
	void setActive(boolean on) {
		if (on) {
			begin(true);
			return;
		}
		end();
		for (int i = 0; party != null && i < party.length; i++) {
			// Fallen heroes leave the battle with 1 hp.
			party[i].hp = Math.max(1, party[i].hp);
		}
		screen.setMusic(1);
		screen.setScriptState(0);
		screen.setState((byte) 5);
	}

	void end() {
		state = NONE;
		enemyIds = null;
		battleScript = null;
		battlePos[0] = battlePos[1] = 0;
	}

	void handleInput() {
		switch (state) {
		case BANNER:
			if (InputHandler.isConfirmKey()) {
				state = COMMAND;
			}
			break;
		case COMMAND:
			commands.update();
			if (InputHandler.isConfirmKey()) {
				choose(commands.selectedIndex);
			}
			break;
		case SKILL:
		case ITEM:
			list.update();
			if (InputHandler.isConfirmKey()) {
				pick();
			} else if (InputHandler.isBackKey()) {
				state = COMMAND;
			}
			break;
		case FOE:
		case ALLY:
			targets.update();
			if (InputHandler.isConfirmKey()) {
				perform(targetIds[targets.selectedIndex]);
			} else if (InputHandler.isBackKey()) {
				// Back goes to the screen the command came from: attack to the commands, skill or
				// item to its list.
				state = command == 0 ? COMMAND : command == 1 ? SKILL : ITEM;
			}
			break;
		case ACT:
			if (InputHandler.isConfirmKey()) {
				// With timer 0, the next update takes it below 0 and proceeds at once.
				timer = 0;
			}
			break;
		}
	}

	/** Runs the turns after each action line; after the closing messages, leaves. */
	void update() {
		// say sets timer to DELAY 16, so a line stays for 17 updates before proceed.
		if (state == ACT && --timer < 0) {
			proceed();
		} else if (state == WON) {
			// Read before setActive(false), because end() clears battleScript.
			String s = battleScript;
			setActive(false);
			if (s != null) {
				screen.loadScript(s);
			}
		} else if (state == FLED) {
			setActive(false);
		} else if (state == LOST) {
			// A defeat skips setActive: no revive, no map music, straight to resetGame.
			end();
			screen.resetGame();
		}
	}

	/** Command row c of the current hero. */
	void choose(int c) {
		command = c;
		Hero h = party[actor];
		if (c == 0) {
			openTargets(false);
		} else if (c < 3) {
			// the hero's skills with their MP cost, or the bag's items (kinds 0 and 1) with counts
			int n = c == 1 ? h.skillCount : GameScreen.inventory.items.size();
			// Only the line changes; state stays COMMAND and the hero keeps the turn.
			if (n == 0) {
				line = c == 1 ? "没有可用的技能" : "没有可用的物品";
				return;
			}
			listIds = new int[n];
			listValues = new String[n];
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				if (c == 1) {
					listIds[i] = h.skillIds[i];
					names[i] = GameScreen.skills[listIds[i]].name;
					// The cost shown is scaled by level, the same amount pick checks and perform
					// takes.
					listValues[i] = GameScreen.scaleStat(h.level, GameScreen.skills[listIds[i]].cost) + "";
				} else {
					DataEntry e = (DataEntry) GameScreen.inventory.items.elementAt(i);
					listIds[i] = e.id;
					names[i] = GameScreen.itemTable[e.id].name;
					listValues[i] = e.value + "";
				}
			}
			// At most four rows are shown; the list scrolls.
			list.setItems(names, Math.min(n, 4), 200, false);
			state = c == 1 ? SKILL : ITEM;
		} else if (escapeForbidden != 0) {
			line = "无法逃跑";
		} else if (ImageLoader.random(0, 100) < escapeChance()) {
			state = FLED;
			screen.showMessage("逃跑成功", 0, true);
		} else {
			// a failed escape ends the party's turn
			actor = party.length;
			say("逃跑失败");
		}
	}

	/** The selected skill or item: its targets, or at once when it hits a whole side. */
	void pick() {
		actionId = listIds[list.selectedIndex];
		if (state == SKILL) {
			SkillInfo s = GameScreen.skills[actionId];
			// MP is checked here, before any target is chosen; perform takes it only when the
			// skill is used.
			if (party[actor].mp < GameScreen.scaleStat(party[actor].level, s.cost)) {
				line = "魔法不足";
			} else if (s.target != 0) {
				perform(-1);
			} else {
				openTargets(s.kind == 2);
			}
		} else if (GameScreen.itemTable[actionId].target != 0) {
			perform(-1);
		} else {
			openTargets(true);
		}
	}

	/** Lists the living heroes or enemies to pick one from. */
	void openTargets(boolean allies) {
		// alive(!allies) counts that side's living members; the loop stops once all n are listed.
		int n = alive(!allies), k = 0;
		targetIds = new int[n];
		String[] names = new String[n];
		for (int i = 0; k < n; i++) {
			if (hp(!allies, i) > 0) {
				targetIds[k] = i;
				names[k++] = allies ? party[i].name : foes[i].name;
			}
		}
		targets.setItems(names, Math.min(n, 4), 80, false);
		state = allies ? ALLY : FOE;
	}

	/** The current hero carries out the command on enemy or hero t, or on every living one (-1). */
	void perform(int t) {
		Hero h = party[actor];
		// Attacks and skills not of kind 2 hit enemies; items and kind 2 skills hit heroes.
		boolean onFoes = command == 0 || command == 1 && GameScreen.skills[actionId].kind != 2;
		StringBuffer sb = new StringBuffer(h.name);
		if (command == 1) {
			SkillInfo s = GameScreen.skills[actionId];
			h.mp -= GameScreen.scaleStat(h.level, s.cost);
			sb.append(s.message != null && !s.message.equals("null") ? s.message : s.name);
		} else {
			sb.append(command == 0 ? "攻击" : "使用" + GameScreen.itemTable[actionId].name);
		}
		for (int i = 0; i < (onFoes ? foes.length : party.length); i++) {
			// With t == -1 every living member is hit; fallen ones are always skipped.
			if ((t == -1 || t == i) && hp(onFoes, i) > 0) {
				sb.append(' ').append(apply(onFoes, i));
			}
		}
		if (command == 2) {
			// One item is used up per use, however many heroes it reached.
			GameScreen.inventory.removeItem(actionId, 1);
		}
		say(sb.toString());
	}

	/** The effect of the current hero's command on enemy or hero i, as a part of the line. */
	String apply(boolean onFoe, int i) {
		Hero h = party[actor];
		if (command == 2) {
			// the item rule of the game menu
			int[] g = screen.computeItemRecovery(party[i].id, actionId);
			party[i].hp += g[0];
			party[i].mp += g[1];
			return party[i].name + (g[0] != 0 ? "生命+" + g[0] : "") + (g[1] != 0 ? "魔法+" + g[1] : "");
		}
		SkillInfo s = command == 1 ? GameScreen.skills[actionId] : null;
		int power = s == null ? 0 : s.power, percent = s == null ? 100 : s.percentBonus;
		if (!onFoe) {
			// Healing is capped at the missing hp. With power 20, magicAttack 30 and percent 150:
			// 20 + 45 = 65, or less if fewer hp are missing.
			int d = Math.min(power + h.magicAttack * percent / 100, party[i].maxHp - party[i].hp);
			party[i].hp += d;
			return party[i].name + "+" + d;
		}
		boolean magic = s != null && s.kind == 1, crit = ImageLoader.random(0, 100) < h.critical;
		MonsterInfo f = foes[i];
		// the tips: physical blows hurt 法 monsters most, magic hurts 物 ones
		int d = damage(power + (magic ? h.magicAttack : h.attack) * percent / 100, magic ? f.magicDefense : f.defense,
				(magic ? "物" : "法").equals(f.fighterClass), crit);
		// hp is floored at 0, so alive() and the win check see the enemy as fallen.
		foeHp[i] = Math.max(0, foeHp[i] - d);
		return f.name + (crit ? "暴击-" : "-") + d;
	}

	/** Damage of a blow: raw less half the defence, x3/2 on the weak class, x2 on a critical, at least 1. */
	static int damage(int raw, int defense, boolean weak, boolean critical) {
		// Worked example: raw 21 against defence 10 gives 16; weak makes it 24; a critical makes
		// it 48. The weak bonus is applied before the doubling.
		int d = raw - defense / 2;
		if (weak) {
			d = d * 3 / 2;
		}
		if (critical) {
			d *= 2;
		}
		// A blow always does at least 1, whatever the defence.
		return Math.max(1, d);
	}

	/** Enemy i attacks a random living hero: 法 enemies with magic, the others physically. */
	void foeAct(int i) {
		MonsterInfo f = foes[i];
		// r picks one of the living heroes; the loop walks k to the (r+1)th living one. proceed
		// calls this only while a hero still lives.
		int r = ImageLoader.random(0, alive(false)), k = -1;
		while (r >= 0) {
			if (party[++k].hp > 0) {
				r--;
			}
		}
		Hero h = party[k];
		boolean magic = "法".equals(f.fighterClass), crit = ImageLoader.random(0, 100) < f.critical;
		int d = damage(magic ? f.magicAttack : f.attack, magic ? h.magicDefense : h.defense, false, crit);
		h.hp = Math.max(0, h.hp - d);
		say(f.name + "攻击" + h.name + (crit ? " 暴击-" : " -") + d);
	}

	/** Percent chance to flee: 50, plus 5 per point the fastest hero outruns the fastest enemy, 10 to 90. */
	int escapeChance() {
		// A hero at speed 12 against an enemy at 8 gives 50 + 20 = 70. A gap of 8 or more reaches
		// the 90 cap or the 10 floor.
		return Math.max(10, Math.min(90, 50 + (fastest(false) - fastest(true)) * 5));
	}

	/** Speed of the fastest living enemy or hero. */
	int fastest(boolean foe) {
		// 0 when nobody on that side lives.
		int s = 0;
		for (int i = 0; i < (foe ? foes.length : party.length); i++) {
			if (hp(foe, i) > 0) {
				s = Math.max(s, foe ? foes[i].speed : party[i].speed);
			}
		}
		return s;
	}

	void say(String s) {
		line = s;
		timer = DELAY;
		state = ACT;
	}

	/** After an action line: the end of the battle, the next hero, or the next enemy in speed order. */
	void proceed() {
		// The enemies are checked first; an action harms only one side, so both cannot fall at
		// once.
		if (alive(true) == 0) {
			win();
		} else if (alive(false) == 0) {
			lose();
		} else if (foeTurn || !nextHero()) {
			if (!foeTurn) {
				foeTurn = true;
				nextFoe = 0;
				// Insertion sort by falling speed. The strict < keeps enemies of equal speed in
				// index order.
				foeOrder = new int[foes.length];
				for (int i = 0; i < foeOrder.length; i++) {
					int j = i;
					for (; j > 0 && foes[foeOrder[j - 1]].speed < foes[i].speed; j--) {
						foeOrder[j] = foeOrder[j - 1];
					}
					foeOrder[j] = i;
				}
			}
			// Enemies that fell earlier in the round lose their turn.
			while (nextFoe < foeOrder.length && foeHp[foeOrder[nextFoe]] <= 0) {
				nextFoe++;
			}
			if (nextFoe < foeOrder.length) {
				foeAct(foeOrder[nextFoe++]);
			} else {
				// The round is over; the first living hero commands again.
				foeTurn = false;
				actor = -1;
				nextHero();
			}
		}
	}

	/** The next living hero after actor gets the commands; false once the party has acted. */
	boolean nextHero() {
		while (++actor < party.length) {
			if (party[actor].hp > 0) {
				// Each hero's command cursor starts on 攻击.
				commands.selectedIndex = 0;
				state = COMMAND;
				return true;
			}
		}
		return false;
	}

	int hp(boolean foe, int i) {
		return foe ? foeHp[i] : party[i].hp;
	}

	int alive(boolean foe) {
		int n = 0;
		for (int i = 0; i < (foe ? foes.length : party.length); i++) {
			if (hp(foe, i) > 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Every party member gets the summed expReward (addExperience levels up), the gold the
	 * summed goldReward; each enemy counts for the kind-2 quests in killCounters and may drop.
	 */
	void win() {
		state = WON;
		int exp = 0, gold = 0;
		for (int i = 0; i < foes.length; i++) {
			exp += foes[i].expReward;
			gold += foes[i].goldReward;
		}
		screen.showMessage("战斗胜利！", 0, true);
		screen.showMessage("得到经验：" + exp, 0, true);
		// Every member gets the full sum, fallen members included; it is not split.
		for (int i = 0; i < GameScreen.partyMembers.size(); i++) {
			screen.addExperience(((DataEntry) GameScreen.partyMembers.elementAt(i)).id, exp);
		}
		GameScreen.inventory.gold += gold;
		screen.showMessage("得到金钱：" + gold, 0, true);
		// Indexed like foes, so an enemy listed twice counts and drops twice.
		for (int i = 0; i < enemyIds.length; i++) {
			countKill(enemyIds[i]);
			drop(enemyIds[i]);
		}
	}

	/** Counts a kill of fightNpcs[id] for each pair that names it, up to its count. */
	void countKill(int id) {
		for (int q = 0; q < GameScreen.killCounters.size(); q++) {
			DataEntry e = (DataEntry) GameScreen.killCounters.elementAt(q);
			int[] req = GameScreen.quests[e.id].requirements;
			boolean counted = false;
			for (int k = 0; k < e.progress.length; k++) {
				// Progress stops at the required count. One kill counts for every pair that names
				// this id.
				if (req[k * 2] == id && e.progress[k] < req[k * 2 + 1]) {
					e.progress[k]++;
					counted = true;
				}
			}
			// as obtainItem does for collected items; this also sets ISMISSION
			if (counted && screen.checkQuestRequirements(e.id)) {
				screen.showMessage(GameScreen.quests[e.id].name + "-任务目标已完成", 0, true);
			}
		}
	}

	/** Drops of fightNpcs[id] by dropChances: each listed id at its percent rate, at most count of them. */
	void drop(int id) {
		// Enemies past the end of dropChances drop nothing.
		ChanceEntry c = id < GameScreen.dropChances.length ? GameScreen.dropChances[id] : null;
		// n counts drops made; rolling stops at count or at the end of the shorter array.
		for (int j = 0, n = 0; c != null && j < c.itemIds.length && j < c.rates.length && n < c.count; j++) {
			if (ImageLoader.random(0, 100) < c.rates[j]) {
				if (c.kind == 0) {
					screen.obtainItem(c.itemIds[j], 1);
				} else {
					screen.obtainEquipment(c.itemIds[j], 1);
				}
				n++;
			}
		}
	}

	void lose() {
		state = LOST;
		screen.showMessage("全军覆没……", 0, true);
	}

	void render(Graphics g) {
		g.setClip(0, 0, 320, 240);
		// Any backdrop maps onto the three palettes: 4 uses palette 1.
		int t = Math.abs(backdrop) % SKY.length, fh = GameScreen.smallFont.getHeight();
		g.setColor(SKY[t]);
		g.fillRect(0, 0, 320, 80);
		g.setColor(GROUND[t]);
		g.fillRect(0, 80, 320, 160);
		if (foes == null || party == null) {
			return;
		}
		// enemies on the left, three to a column; 法 purple, 物 brown
		for (int i = 0; i < foes.length; i++) {
			// Three enemies to a column, 80 px apart: enemy 4 is at (104, 66) plus battlePos.
			int x = 24 + i / 3 * 80 + battlePos[0], y = 26 + i % 3 * 40 + battlePos[1];
			if (foeHp[i] > 0) {
				g.setColor("法".equals(foes[i].fighterClass) ? 0x8a4ac8 : 0x9a5a2a);
				g.fillArc(x, y, 28, 24, 0, 360);
				ImageLoader.drawText(g, foes[i].name, x + 30, y, 0xffffff, 0);
				bar(g, x + 30, y + fh + 1, 36, foeHp[i], foes[i].hp, 0xe03020);
				if (state == FOE && targetIds[targets.selectedIndex] == i) {
					marker(g, x - 9, y + 12);
				}
			}
		}
		// heroes on the right, and their status panel
		ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 0xfbde90, 0, 148, 218, 76);
		for (int i = 0; i < party.length; i++) {
			Hero h = party[i];
			int y = 26 + i * 40, ry = 154 + i * 21;
			g.setColor(h.hp > 0 ? 0x2850c8 : 0x808080);
			if (h.hp > 0) {
				g.fillRect(270, y, 16, 24);
			} else {
				g.fillRect(266, y + 16, 24, 8);
			}
			// In ALLY the pointer marks the chosen hero; from COMMAND to FOE it marks the acting
			// hero.
			if (state == ALLY ? targetIds[targets.selectedIndex] == i : state >= COMMAND && state <= FOE && i == actor) {
				marker(g, 258, y + 12);
			}
			g.setColor(i == actor && state >= COMMAND && state <= ALLY ? 0xc81e1e : Menu.NORMAL);
			g.drawString(h.name, 10, ry, Graphics.TOP | Graphics.LEFT);
			g.setColor(Menu.NORMAL);
			g.drawString(h.hp + "/" + h.maxHp, 64, ry, Graphics.TOP | Graphics.LEFT);
			g.drawString(h.mp + "/" + h.maxMp, 142, ry, Graphics.TOP | Graphics.LEFT);
			bar(g, 64, ry + fh, 70, h.hp, h.maxHp, 0xe03020);
			bar(g, 142, ry + fh, 60, h.mp, h.maxMp, 0x2060e0);
		}
		// commands, or the target list in their place
		ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 0xfbde90, 218, 148, 102, 76);
		if (state == FOE || state == ALLY) {
			targets.draw(g, 228, 154);
		} else if (state >= COMMAND && state <= ITEM) {
			commands.draw(g, 228, 154);
		}
		if (state == SKILL || state == ITEM) {
			ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 0xfbde90, 50, 24, 220, list.height + 16);
			list.drawList(g, 60, 32, 8, listValues);
		}
		if (line != null) {
			ImageLoader.drawBox(g, 0, 0, 319, fh + 3, 0x2a1a08, 0xfbde90, false);
			ImageLoader.drawText(g, line, 6, 2, 0xffffff, 0);
		}
		if (state == BANNER) {
			ImageLoader.drawFramedPanel(g, GameScreen.panelFrame, 10, 10, 0xfbde90, 40, 56, 240, fh * 2 + 28);
			g.setColor(0xc81e1e);
			g.drawString(title, 160 - g.getFont().stringWidth(title) / 2, 68, Graphics.TOP | Graphics.LEFT);
			if (subtitle != null) {
				g.setColor(Menu.NORMAL);
				g.drawString(subtitle, 160 - g.getFont().stringWidth(subtitle) / 2, 72 + fh, Graphics.TOP | Graphics.LEFT);
			}
		}
		// soft-key labels while the player chooses
		if (state >= BANNER && state <= ALLY) {
			// The soft-key labels sit just above the bottom edge of the 240 px screen.
			int y = 240 - TextRenderer.height - 2;
			screen.textRenderer.setColors(-6333177, 0xff000000);
			screen.textRenderer.drawShadowText(g, "确定", 5, y);
			if (state >= SKILL) {
				screen.textRenderer.drawShadowText(g, "返回", 320 - screen.textRenderer.textWidth("返回") - 5, y);
			}
		}
	}

	static void bar(Graphics g, int x, int y, int w, int cur, int max, int color) {
		g.setColor(0x301808);
		g.fillRect(x, y, w, 3);
		g.setColor(color);
		// The fill is proportional: 30 of 120 on a 70 px bar gives 17 px. max 0 or a negative cur
		// shows empty.
		g.fillRect(x, y, max > 0 ? w * Math.max(0, cur) / max : 0, 3);
	}

	/** A yellow pointer with its tip at (x + 6, y). */
	static void marker(Graphics g, int x, int y) {
		g.setColor(0xffff00);
		g.fillTriangle(x, y - 4, x, y + 4, x + 6, y);
	}
}
