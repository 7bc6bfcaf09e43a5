package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game menu (state 9) through the real GameScreen: a new game run by /script/start.s onto
 * the map, then frames of the game loop (input, update, paint) with keys pressed.
 */
public class MenuTest {
	/**
	 * The left soft key opens the menu; the right soft key backs out.
	 */
	static final int DOWN = InputHandler.DOWN, RIGHT = InputHandler.RIGHT,
			FIRE = InputHandler.FIRE, MENU = InputHandler.LEFT_SOFT, BACK = InputHandler.RIGHT_SOFT;
	static GameScreen screen;
	static Graphics g;

	@BeforeClass
	public static void createScreen() throws Exception {
		screen = MidpContext.newScreen();
		// This matches the 320x240 device. Frames here also paint, since some screens advance only
		// in paint.
		g = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void newGame() {
		screen.loadStage(false, 0);
		toMap();
	}

	/** One frame of the game loop with keys pressed. */
	static void frame(int keys) {
		InputHandler.pressed = keys;
		screen.handleInput();
		screen.updateScreen();
		screen.paint(g);
	}

	/** Frames until the running script is over and the player is on the map. */
	static void toMap() {
		// Type 7 screens are left with the right soft key. The map gets no key, so the player does
		// not move. Everything else is confirmed with fire. The cap of 500 turns a hang into a
		// failure.
		for (int i = 0; i < 500 && (GameScreen.screenState != 5 || GameScreen.scriptState != 2); i++) {
			frame(GameScreen.screenState == 7 ? BACK : GameScreen.screenState == 5 ? 0 : FIRE);
		}
		assertEquals(5, GameScreen.screenState);
	}

	/** From the map: the menu, on tab n. */
	static void openTab(int n) {
		frame(MENU);
		for (int i = 0; i < n; i++) {
			frame(RIGHT);
		}
	}

	static void down(int n) {
		for (int i = 0; i < n; i++) {
			frame(DOWN);
		}
	}

	static Hero hero(int id) {
		return screen.heroes[screen.findHeroIndex(id)];
	}

	static String message() {
		return (String) screen.messageQueue.elementAt(0);
	}

	@Test
	public void everyTabWorksAndTheRightSoftKeyLeavesEachLevel() {
		// a main quest goes first
		screen.addQuest(0, true);
		toMap();
		openTab(0);
		assertEquals(9, GameScreen.screenState);
		frame(FIRE);
		int shown = screen.entryIndex;
		frame(RIGHT);
		// The hero shown cycles through the three party members.
		assertEquals((shown + 1) % 3, screen.entryIndex);
		frame(BACK);
		frame(RIGHT);
		frame(RIGHT);
		frame(FIRE);
		frame(DOWN);
		// the selected skill's description under the list
		assertEquals(GameScreen.skills[hero(0).skillIds[1]].info, screen.skillInfoPanel.text);
		frame(BACK);
		frame(RIGHT);
		frame(RIGHT);
		frame(FIRE);
		assertEquals(GameScreen.quests[0].name + "[主线]", screen.questMenu.items[0]);
		frame(DOWN);
		frame(FIRE);
		assertEquals(10, GameScreen.screenState);
		assertEquals("支线", screen.detailLine2);
		assertTrue(screen.detailPanel.text.indexOf("杀死怪物") > 0);
		frame(BACK);
		frame(BACK);
		frame(RIGHT);
		frame(FIRE);
		// Row 4 of the tab opens screen 23.
		down(4);
		frame(FIRE);
		assertEquals(23, GameScreen.screenState);
		frame(BACK);
		assertEquals(9, GameScreen.screenState);
		frame(BACK);
		frame(BACK);
		assertEquals(5, GameScreen.screenState);
		// Leaving the menu drops the system menu.
		assertNull(screen.systemMenu);
		openTab(5);
		frame(FIRE);
		down(4);
		frame(FIRE);
		// The menu key confirms the return to the title.
		frame(MENU);
		// back to the title through the confirm screen
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void removingAndEquippingMovesPiecesAndTheSetBonus() {
		int attack = hero(0).attack;
		openTab(1);
		frame(FIRE);
		frame(FIRE);
		down(1);
		frame(FIRE);
		// 卸下装备: the sword back to the bag, its stats and the 龙鳞 set bonus off
		assertEquals(-1, hero(0).equipSlots[0]);
		// Slot 4 holds the set bonus piece 98, which goes with the sword.
		assertEquals(-1, hero(0).equipSlots[4]);
		assertEquals(1, GameScreen.inventory.countEquipment(36));
		assertEquals(attack - GameScreen.equipTemplates[36].attack - GameScreen.equipTemplates[98].attack, hero(0).attack);
		frame(FIRE);
		frame(FIRE);
		frame(FIRE);
		assertEquals(EquipData.typePrefixes[3] + "龙鳞剑^", screen.equipCandidateMenu.items[0]);
		frame(FIRE);
		frame(FIRE);
		assertEquals(36, hero(0).equipSlots[0]);
		assertEquals(98, hero(0).equipSlots[4]);
		assertEquals(attack, hero(0).attack);
		assertTrue(message().indexOf("已凑齐") > 0);
		frame(FIRE);
		// 苏灵 (level 1, job 2): a level 10 staff is grey and refused, a sword is no candidate
		GameScreen.inventory.addEquipment(20, 1);
		GameScreen.inventory.addEquipment(0, 1);
		frame(RIGHT);
		frame(RIGHT);
		frame(FIRE);
		frame(FIRE);
		assertEquals(1, screen.equipCandidateMenu.itemCount);
		assertEquals("<5c5c5c>" + GameScreen.equipTemplates[20].name + "^", screen.equipCandidateMenu.items[0]);
		frame(FIRE);
		frame(FIRE);
		assertEquals("角色等级不够", message());
		// A refusal keeps the candidate list open.
		assertEquals(2, screen.equipStage);
		assertEquals(-1, hero(2).equipSlots[0]);
		assertEquals(1, GameScreen.inventory.countEquipment(20));
	}

	/** Selects the bag row of item id on the items tab (道具), then fire. */
	static void useItem(int id) {
		Vector items = GameScreen.inventory.items;
		int row = 0;
		// The item must be in the bag; otherwise elementAt throws past the end.
		while (((DataEntry) items.elementAt(row)).id != id) {
			row++;
		}
		down(row);
		frame(FIRE);
	}

	static void animate() {
		// itemUseStage returns to 0 when the use animation is over. The cap keeps a stuck
		// animation from hanging.
		for (int i = 0; i < 100 && screen.itemUseStage != 0; i++) {
			frame(0);
		}
	}

	@Test
	public void potionsHealOneHeroOrTheWholePartyAndBattleItemsAreRefused() {
		GameScreen.inventory.addItem(1, 2);
		GameScreen.inventory.addItem(14, 1);
		hero(0).hp = 100;
		// The party potion's +100 is cut for this hero at 40.
		hero(1).hp = hero(1).maxHp - 40;
		hero(2).hp = 50;
		openTab(3);
		frame(FIRE);
		frame(RIGHT);
		// 金创药 (+150, one hero) on 云飞 only
		useItem(1);
		assertEquals(1, screen.itemUseStage);
		frame(FIRE);
		animate();
		// 100 + 150 = 250.
		assertEquals(250, hero(0).hp);
		assertEquals(50, hero(2).hp);
		assertEquals(1, GameScreen.inventory.getItemCount(1));
		// 回春散 (+100, the party), each gain cut at the hero's maximum
		useItem(3);
		animate();
		// 250 + 100 = 350, uncut, so 云飞's maximum is at least 350.
		assertEquals(350, hero(0).hp);
		assertEquals(hero(1).maxHp, hero(1).hp);
		assertEquals(hero(2).maxHp, hero(2).hp);
		// 五毒散 is for battles only: refused and kept
		useItem(14);
		assertEquals(8, GameScreen.screenState);
		assertTrue(message().indexOf("只能在战斗中使用") > 0);
		assertEquals(1, GameScreen.inventory.getItemCount(14));
	}
}
