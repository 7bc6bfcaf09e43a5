package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle through the real GameScreen: a new game with the party 云飞 柳烟 苏灵, enemies set
 * and the battle started as scripts do (opcodes 36 and 37, or 39), then frames of the game loop
 * with keys pressed. The random source is fixed, so every roll is known.
 * Enemies (fightnpc.tbd): 3 野狼 物 hp 60 atk 12 def 4 mdef 2 speed 9, 4 妖狐 法 hp 50 matk 12
 * def 3 mdef 8 speed 11, 5 山贼头目 物 hp 200 atk 18 def 8 mdef 4.
 */
public class BattleTest {
	static GameScreen screen;

	@BeforeClass
	public static void createScreen() throws Exception {
		screen = MidpContext.newScreen();
	}

	@Before
	public void newGame() {
		// no setup left from a battle a test did not finish
		screen.battle.end();
		screen.loadStage(false, 0);
		screen.setPartyMember(1, true);
		screen.setPartyMember(2, true);
		// criticalBlowDoublesDamage sets 100 to force a critical blow; zero here keeps the other
		// damage numbers plain.
		for (int i = 0; i < 3; i++) {
			hero(i).critical = 0;
		}
		// Every roll is 0 unless a test swaps the source.
		ImageLoader.rnd = fixed(0);
		InputHandler.pressed = 0;
	}

	@After
	public void restoreRandom() {
		// rnd is static, so the fixed source would otherwise leak into later tests and classes.
		ImageLoader.rnd = new Random();
	}

	/** A source whose every roll is v, or the highest allowed. */
	static Random fixed(final int v) {
		return new Random() {
			public int nextInt(int n) {
				// Capping at n - 1 keeps the roll in [0, n). fixed(99) gives 99 for n = 100 but 9
				// for n = 10. Only nextInt(int) is fixed.
				return Math.min(v, n - 1);
			}
		};
	}

	static Hero hero(int id) {
		return screen.heroes[screen.findHeroIndex(id)];
	}

	/** One frame of the game loop with keys pressed. */
	static void frame(int keys) {
		InputHandler.pressed = keys;
		screen.handleInput();
		screen.updateScreen();
	}

	/** Down n times in the open menu, then fire. */
	static void select(int n) {
		for (int i = 0; i < n; i++) {
			frame(InputHandler.DOWN);
		}
		frame(InputHandler.FIRE);
	}

	static void start(String ids) {
		screen.runScript((char) 36 + ids);
		screen.runScript((char) 37 + "");
		// 15 is the battle screen.
		assertEquals(15, GameScreen.screenState);
	}

	/** Frames until the action lines (the enemies' turn too) are over. */
	static void settle() {
		// The cap of 500 makes a battle stuck in ACT fail the test instead of hanging it.
		for (int i = 0; i < 500 && GameScreen.screenState == 15 && Battle.state == Battle.ACT; i++) {
			frame(0);
		}
	}

	/** Confirms the queued messages; the battle then leaves in the same frame. */
	static void confirmMessages() {
		// 8 is the message screen.
		for (int i = 0; i < 50 && GameScreen.screenState == 8; i++) {
			frame(InputHandler.FIRE);
		}
	}

	@Test
	public void wonBattleGivesExperienceGoldAndKillCount() {
		// 驱逐野狼: kill two 野狼 and one 妖狐
		screen.addQuest(1, false);
		screen.messageQueue.removeAllElements();
		hero(0).attack = hero(1).attack = 500;
		int gold = GameScreen.inventory.gold;
		start("3,4");
		// The first select picks the command row (0 attacks), the second picks the target.
		select(0);
		select(0);
		settle();
		select(0);
		select(0);
		settle();
		assertEquals(Battle.WON, Battle.state);
		confirmMessages();
		assertEquals(5, GameScreen.screenState);
		assertEquals(0, GameScreen.scriptState);
		for (int i = 0; i < 3; i++) {
			// Every hero, 苏灵 too, gets both kills: 野狼 20 + 妖狐 25 = 45.
			assertEquals(20 + 25, hero(i).expGained);
		}
		assertEquals(gold + 15 + 20, GameScreen.inventory.gold);
		DataEntry quest = (DataEntry) GameScreen.killCounters.elementAt(0);
		// One kill is counted per enemy kind of the quest.
		assertEquals(1, quest.progress[0]);
		assertEquals(1, quest.progress[1]);
		assertNull(Battle.enemyIds);
	}

	@Test
	public void physicalBlowsHurtMagicMonstersMostAndDefenceLowersThem() {
		for (int i = 0; i < 3; i++) {
			hero(i).attack = 14;
		}
		start("3,4,5");
		// 野狼 (物): 14 - 4 / 2
		select(0);
		select(0);
		// 4 / 2 is 2 in integer division, so 14 - 2 = 12.
		assertEquals(60 - 12, screen.battle.foeHp[0]);
		settle();
		// 妖狐 (法): (14 - 3 / 2) * 3 / 2
		select(0);
		select(1);
		// 3 / 2 = 1, so (14 - 1) * 3 / 2 = 39 / 2, truncated to 19.
		assertEquals(50 - 19, screen.battle.foeHp[1]);
		settle();
		// 山贼头目 (物, defence 8): 14 - 8 / 2
		select(0);
		select(2);
		// 14 - 4 = 10.
		assertEquals(200 - 10, screen.battle.foeHp[2]);
	}

	@Test
	public void magicHurtsPhysicalMonstersMostAndCostsScaledMp() {
		// 冰箭: magic, one enemy, power 30 + 100% of magic attack, cost 10
		screen.learnSkill(0, 4, false);
		screen.learnSkill(2, 4, false);
		hero(0).magicAttack = hero(2).magicAttack = 14;
		start("5,4");
		// 云飞 on 山贼头目 (物, magic defence 4): (30 + 14 - 4 / 2) * 3 / 2
		select(1);
		select(1);
		select(0);
		// (30 + 14 - 2) * 3 / 2 = 63.
		assertEquals(200 - 63, screen.battle.foeHp[0]);
		assertEquals(30 - GameScreen.scaleStat(1, 10), hero(0).mp);
		settle();
		// 柳烟's turn is a plain attack.
		select(0);
		select(0);
		settle();
		// 苏灵 on 妖狐 (法, magic defence 8): 30 + 14 - 8 / 2
		select(1);
		select(1);
		select(1);
		// 30 + 14 - 4 = 40.
		assertEquals(50 - 40, screen.battle.foeHp[1]);
		// 苏灵 pays the plain cost of 10.
		assertEquals(60 - 10, hero(2).mp);
	}

	@Test
	public void criticalBlowDoublesDamage() {
		hero(0).critical = 100;
		start("3");
		select(0);
		select(0);
		// 12 doubled is 24.
		assertEquals(60 - 2 * 12, screen.battle.foeHp[0]);
	}

	@Test
	public void battleOnlyItemWorksInBattleAndIsUsedUp() {
		// 九转金丹: battle only, the whole party, 30% of max hp
		GameScreen.inventory.addItem(9, 1);
		hero(0).hp = 20;
		hero(1).hp = 40;
		start("3");
		// Command 2 is items, bag row 0.
		select(2);
		select(0);
		// 30% of a maximum of 120 is 36, and of 140 is 42. 苏灵 stays at 90.
		assertEquals(20 + 36, hero(0).hp);
		assertEquals(40 + 42, hero(1).hp);
		assertEquals(90, hero(2).hp);
		assertEquals(0, GameScreen.inventory.getItemCount(9));
	}

	@Test
	public void victoryLevelsUpAndDropsByTheChanceTable() {
		hero(0).attack = 500;
		// The 野狼's 20 experience crosses the threshold with 15 left over.
		hero(0).expGained = hero(0).expToNext - 5;
		start("3");
		select(0);
		select(0);
		settle();
		confirmMessages();
		assertEquals(2, hero(0).level);
		assertEquals(20 - 5, hero(0).expGained);
		// 野狼 drops 止血草 at 40% or 狼牙 at 60%, one at most: the roll 0 gives the first only
		assertEquals(1, GameScreen.inventory.getItemCount(0));
		assertEquals(0, GameScreen.inventory.getItemCount(17));
	}

	@Test
	public void noDropAboveTheRates() {
		hero(0).attack = 500;
		// A roll of 99 is above both drop rates.
		ImageLoader.rnd = fixed(99);
		start("3");
		select(0);
		select(0);
		settle();
		confirmMessages();
		assertEquals(0, GameScreen.inventory.getItemCount(0));
		assertEquals(0, GameScreen.inventory.getItemCount(17));
	}

	@Test
	public void escapeLeavesWithoutRewards() {
		int gold = GameScreen.inventory.gold;
		start("3,4");
		// Command 3 is escape. The roll of 0 is below the chance of 45.
		select(3);
		assertEquals(Battle.FLED, Battle.state);
		confirmMessages();
		assertEquals(5, GameScreen.screenState);
		assertEquals(0, GameScreen.scriptState);
		assertEquals(gold, GameScreen.inventory.gold);
		assertEquals(0, hero(0).expGained);
		assertNull(Battle.enemyIds);
	}

	@Test
	public void failedEscapeHandsTheTurnToTheEnemies() {
		ImageLoader.rnd = fixed(99);
		start("3,4");
		// fastest hero 10 against 妖狐 11: 50 - 5
		assertEquals(45, screen.battle.escapeChance());
		select(3);
		settle();
		// both strike the last living hero, 苏灵: 妖狐 with magic 12 - 10 / 2, 野狼 12 - 5 / 2
		assertEquals(90 - 7 - 10, hero(2).hp);
		assertEquals(Battle.COMMAND, Battle.state);
		// A new round starts again with the first hero.
		assertEquals(0, screen.battle.actor);
		assertEquals(15, GameScreen.screenState);
	}

	@Test
	public void popupBattleShowsItsBannerAndForbidsEscape() {
		// enemyId 5 (山贼头目 alone), backdrop 1, escapeForbidden 1
		screen.runScript((char) 39 + "5,1,1,山贼来袭,头目拦路");
		assertEquals(Battle.BANNER, Battle.state);
		assertEquals(1, screen.battle.foes.length);
		assertEquals("山贼头目", screen.battle.foes[0].name);
		// Fire dismisses the banner.
		frame(InputHandler.FIRE);
		// The forbidden escape leaves the command menu open.
		select(3);
		assertEquals(Battle.COMMAND, Battle.state);
		assertEquals(15, GameScreen.screenState);
	}

	@Test
	public void defeatGoesBackToTheTitle() {
		ImageLoader.rnd = fixed(99);
		// Only 云飞 stands, on 1 hp. The roll of 99 makes the escape fail.
		hero(0).hp = 1;
		hero(1).hp = hero(2).hp = 0;
		start("5");
		select(3);
		settle();
		assertEquals(Battle.LOST, Battle.state);
		confirmMessages();
		// 2 is the title screen.
		assertEquals(2, GameScreen.screenState);
		assertEquals(Battle.NONE, Battle.state);
		assertNull(Battle.enemyIds);
	}
}
