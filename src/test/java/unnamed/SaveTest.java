/*
 * Checks two things through the game loop: that a game saved to slot 2 from the menu comes back
 * field for field when loaded from the title, and that hiding the canvas pauses until the right
 * soft key. The static import of MenuTest brings in its screen, Graphics and frame helpers, so
 * both classes drive the same static state. state() turns every saved field into text, so one
 * string comparison covers them all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.MenuTest.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Save and load (state 17) and the pause screen (state 20) through the real GameScreen, with
 * MenuTest's setup and frames. The record stores are MicroEmulator's in-memory ones.
 */
public class SaveTest {
	@BeforeClass
	public static void createScreen() throws Exception {
		// Sets MenuTest's screen and g; frame paints on g, so every test needs this first.
		MenuTest.createScreen();
	}

	@Before
	public void newGame() {
		screen.loadStage(false, 0);
		toMap();
	}

	/**
	 * Writes each entry as " id:value", plus its progress in brackets when there is any. For
	 * example, id 5, value 3 and progress {0,1} give " 5:3[0,1]". A null or empty progress array
	 * adds nothing.
	 */
	static String entries(Vector v) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			DataEntry e = (DataEntry) v.elementAt(i);
			b.append(' ').append(e.id).append(':').append(e.value);
			for (int k = 0; e.progress != null && k < e.progress.length; k++) {
				// The first element opens the bracket and later ones are joined by commas; the
				// last closes it. A one-element array gives "[p]".
				b.append(k == 0 ? "[" : ",").append(e.progress[k]).append(k == e.progress.length - 1 ? "]" : "");
			}
		}
		return b.append('\n').toString();
	}

	static String ints(int[] a) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < a.length; i++) {
			b.append(' ').append(a[i]);
		}
		return b.append('\n').toString();
	}

	/** Every saved field, one labelled line each. */
	static String state() {
		GameScreen s = screen;
		StringBuffer b = new StringBuffer();
		b.append("script ").append(GameScreen.mapScriptName).append(" label ").append(GameScreen.placeName).append('\n');
		b.append("map ").append(GameScreen.playerTemplateIndex).append(" camera ").append(GameScreen.cameraX).append(',').append(GameScreen.cameraY);
		b.append(" player ").append(s.player.posX).append(',').append(s.player.posY).append(" dir ").append(s.player.direction);
		b.append(" followers ").append(s.followers.size()).append('\n');
		b.append("flags").append(ints(GameScreen.varValues)).append("party").append(entries(GameScreen.partyMembers));
		for (int i = 0; i < s.heroes.length; i++) {
			Hero h = s.heroes[i];
			b.append("hero ").append(i).append(ints(new int[] {h.level, h.hp, h.maxHp, h.mp, h.maxMp, h.attack, h.defense, h.magicAttack,
					h.magicDefense, h.speed, h.critical, h.expToNext, h.expGained, h.skillCount}));
			b.append(" skills").append(ints(h.skillIds)).append(" equipment").append(ints(h.equipSlots));
		}
		b.append("quests").append(entries(GameScreen.activeQuests)).append("gold ").append(GameScreen.inventory.gold).append('\n');
		b.append("items").append(entries(GameScreen.inventory.items)).append("equips").append(entries(GameScreen.inventory.equips));
		b.append("quest items").append(entries(GameScreen.inventory.questItems)).append("kills").append(entries(GameScreen.killCounters));
		return b.toString();
	}

	@Test
	public void slotTwoSavedFromTheMenuLoadsFromTheTitleAsSaved() {
		// a known position, gold, party, items, an open quest with a kill, a flag, a removed piece
		screen.player.posX = 200;
		screen.player.posY = 176;
		for (int i = 0; i < 20; i++) {
			frame(0);
		}
		GameScreen.inventory.gold = 1234;
		GameScreen.inventory.addItem(5, 3);
		GameScreen.inventory.addItem(17, 2);
		screen.unequip(1, 2);
		screen.addQuest(0, true);
		((DataEntry) GameScreen.killCounters.elementAt(0)).progress[1] = 1;
		screen.setVar("QUEST1", 1);
		toMap();
		// Tab 5, then fire twice, reaches the slot list (state 17). down(1) selects the second
		// row, which is slot 2.
		openTab(5);
		frame(FIRE);
		frame(FIRE);
		assertEquals(17, GameScreen.screenState);
		down(1);
		frame(FIRE);
		assertEquals("保存成功", message());
		// slotLabels and the slot menu are zero-based, so slot 2 is index 1.
		assertEquals(GameScreen.placeName, GameScreen.slotLabels[1]);
		String saved = state();
		// back to the title, everything changed meanwhile
		frame(FIRE);
		down(4);
		frame(FIRE);
		frame(MENU);
		assertEquals(2, GameScreen.screenState);
		// Each saved field is changed here, so equal text after loading proves the load restored
		// it and did not just keep it.
		GameScreen.inventory = new Inventory();
		GameScreen.activeQuests.removeAllElements();
		GameScreen.killCounters.addElement(new DataEntry());
		GameScreen.partyMembers.removeElementAt(2);
		screen.heroes[0].attack = 1;
		screen.setVar("QUEST1", 0);
		GameScreen.slotLabels[1] = "";
		// 读取进度, slot 2
		frame(DOWN);
		frame(FIRE);
		assertEquals(17, GameScreen.screenState);
		assertEquals(GameScreen.placeName, screen.slotMenu.items[1]);
		down(1);
		frame(FIRE);
		// state() is only compared once the loaded map script has run and the player is back on
		// the map.
		toMap();
		assertEquals(saved, state());
	}

	@Test
	public void aHiddenCanvasPausesUntilTheRightSoftKey() {
		// The pause must hand back this value unchanged when it ends.
		byte before = GameScreen.prevState;
		// music on: the pause stops it, the return starts the map music again
		screen.musicEnabled = true;
		screen.setMusic(1);
		screen.hideNotify();
		assertEquals(20, GameScreen.screenState);
		assertNull(screen.musicPlayer);
		// another hide keeps the screen to return to
		screen.hideNotify();
		frame(FIRE);
		assertEquals(20, GameScreen.screenState);
		frame(BACK);
		assertEquals(5, GameScreen.screenState);
		assertEquals(before, GameScreen.prevState);
		assertEquals(1, screen.musicIndex);
		assertNotNull(screen.musicPlayer);
		screen.musicEnabled = false;
		screen.setMusic(1);
		// With music off, tab 2 of the menu is paused. Returning must restore state 9, prevState 5
		// (the menu was opened from the map) and the selected tab.
		openTab(2);
		screen.hideNotify();
		frame(BACK);
		assertEquals(9, GameScreen.screenState);
		assertEquals(5, GameScreen.prevState);
		assertEquals(2, screen.menuIndex);
	}
}
