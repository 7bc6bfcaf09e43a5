package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script opcodes of GameScreen.runScript as the game runs them: lines written as in
 * tools/scripts ("op,args", compiled to (char) op + args) are put in scriptLines and stepped one
 * per frame by the game loop; dialogs and messages are confirmed as they come. Each test starts
 * a new game on the village with 云飞 leading 柳烟 and 苏灵, the player at (150,130) facing down.
 */
public class ScriptTest {
	static GameScreen screen;
	static Graphics g;

	@BeforeClass
	public static void createScreen() throws Exception {
		screen = MidpContext.newScreen();
		g = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void newGame() {
		screen.loadStage(false, 0);
		screen.setPartyMember(1, true);
		screen.setPartyMember(2, true);
		// Per the class comment, this places the player at (150,130) facing down.
		run("9,village", "11,150,130,1", "5");
	}

	static void load(String... lines) {
		GameScreen.scriptLines.removeAllElements();
		for (String l : lines) {
			int c = l.indexOf(',');
			// "3,TALK=5" becomes (char) 3 + "TALK=5". A line with no comma is the opcode alone.
			GameScreen.scriptLines.addElement((char) Integer.parseInt(c < 0 ? l : l.substring(0, c)) + (c < 0 ? "" : l.substring(c + 1)));
		}
		screen.scriptPos = 0;
		screen.setScriptState(0);
	}

	static void run(String... lines) {
		load(lines);
		steps(400);
	}

	/** Up to n frames while a script runs; dialogs (6) and messages (8) are confirmed. */
	static void steps(int n) {
		for (int i = 0; i < n && GameScreen.scriptState != 2; i++) {
			frame(GameScreen.screenState == 6 || GameScreen.screenState == 8 ? InputHandler.FIRE : 0);
		}
	}

	static void frame(int keys) {
		InputHandler.pressed = keys;
		screen.handleInput();
		screen.updateScreen();
	}

	static int v(String name) {
		return GameScreen.getVar(name);
	}

	@Test
	public void variablesConditionsJumpsAndBlocks() {
		// TALK = 5 * 3 - 1 = 14, FLAG1 = 14 % 4 = 2, and TALK/0 gives 0. The first test is true,
		// so FLAG3 = 1. The second is false and skips FLAG3 = 2. The block gives FLAG4 = 1 * 7.
		load("3,TALK=5", "3,TALK=TALK*3", "3,TALK=TALK-1", "3,FLAG1=TALK%4", "3,FLAG2=TALK/0",
				"0,TALK=14&&FLAG1=2,1", "3,FLAG3=1", "1,1", "0,TALK>20||FLAG1!2,2", "3,FLAG3=2", "1,2",
				"44,5", "63,云飞", "6", "3,FLAG4=1", "3,FLAG4=FLAG4*7", "7", "46,3", "3,FLAG0=FLAG4", "2", "3,FLAG0=9");
		// one line a frame, a false test skips to its marker in one, a block runs whole in one
		steps(12);
		assertEquals(7, v("FLAG4"));
		steps(5);
		assertEquals(0, v("FLAG0"));
		steps(1);
		assertEquals(7, v("FLAG0"));
		steps(10);
		assertEquals(2, GameScreen.scriptState);
		assertEquals(7, v("FLAG0"));
		assertEquals(14, v("TALK"));
		assertEquals(2, v("FLAG1"));
		assertEquals(0, v("FLAG2"));
		assertEquals(1, v("FLAG3"));
		assertEquals(5, v("KEY"));
		assertEquals(150, v("POSX"));
		assertEquals(130, v("POSY"));
	}

	@Test
	public void choiceStoresTheAnswerAndRunsTheNamedScript() {
		load("32,/demo_note.s,甲,乙,丙", "3,FLAG0=1");
		steps(3);
		assertEquals(12, GameScreen.screenState);
		assertEquals(3, screen.choiceMenu.itemCount);
		frame(InputHandler.DOWN);
		frame(InputHandler.DOWN);
		frame(InputHandler.FIRE);
		// The third row gives 2.
		assertEquals(2, v("CHOICE"));
		// the same frame runs its first line, a message
		assertEquals("/demo_note.s", GameScreen.scriptName);
		assertEquals(8, GameScreen.screenState);
		steps(20);
		assertEquals(2, GameScreen.scriptState);
		// The line after the choice never runs.
		assertEquals(0, v("FLAG0"));
	}

	@Test
	public void spritesWalkHideLayerAndTimedActions() {
		// two walks in a block: the script waits for the longer one
		load("10,甲,1,1,hero1,24,40", "10,乙,2,8,hero2,220,40", "6", "12,甲,3,40,false", "12,乙,2,20,false", "7", "3,FLAG0=1");
		steps(10);
		Sprite a = screen.findSprite("甲");
		// 乙 ends at 220 - 20, while 甲 is still on its way from 24 to 24 + 40.
		assertEquals(200, screen.findSprite("乙").posX);
		assertTrue(a.posX < 64);
		steps(10);
		assertEquals(64, a.posX);
		assertEquals(1, v("FLAG0"));
		// a walk shorter than a finished timed action still ends the wait
		run("41,甲,40", "42,7", "43,甲,5", "13,甲,false,0,0", "50,甲,100,100", "51,乙,8,2,-1", "12,甲,1,8,false", "3,FLAG0=2");
		assertEquals(2, v("FLAG0"));
		assertNull(screen.findSprite("乙"));
		// The layer is counted from the sprite's animation offset.
		assertEquals(a.anim.offset + 40, a.layer);
		assertEquals(screen.player.anim.offset + 7, screen.player.layer);
		assertEquals(5, a.kind);
		assertFalse(a.visible);
		assertEquals(108, a.posY);
		run("19,甲");
		assertNull(screen.findSprite("甲"));
	}

	@Test
	public void cameraPansAndMapReload() {
		run("54,100,-40,5,true");
		assertEquals(5, GameScreen.screenState);
		// 150 + 100 and 130 - 40.
		assertEquals(250, screen.cameraTarget.posX);
		assertEquals(90, screen.cameraTarget.posY);
		run("56,300,250");
		// The camera centres on x: 300 less half of 320.
		assertEquals(300 - 160, GameScreen.cameraX);
		run("55");
		assertEquals(screen.player, screen.cameraTarget);
		// the village's map script: effects off, its people and trigger tile back, its name kept
		run("58,true,true", "62,true", "64,true", "52,true", "53,4,30,false", "10,甲,1,1,hero1,24,40", "8,/demo_map.s");
		assertFalse(screen.raining || screen.sunlightOn || screen.blackScreen || screen.hideMap || screen.shaking);
		assertNull(screen.findSprite("甲"));
		assertNotNull(screen.findSprite("演示者"));
		assertEquals("/sign.s", screen.getTileScript(15, 10));
		assertEquals("/demo_map.s", GameScreen.mapScriptName);
		assertEquals(5, GameScreen.screenState);
	}

	@Test
	public void shakeAndWipeEndByThemselves() {
		run("53,4,3,true");
		for (int i = 0; i < 4; i++) {
			frame(0);
		}
		assertFalse(screen.shaking);
		// the letterbox wipe holds the script until 41 paints of 8 px have uncovered the 320 px,
		// and leaves the bars
		load("15,true,true", "3,FLAG0=1");
		// ScriptTest.frame does not paint, so the wipe advances only through these paint calls.
		for (int i = 0; i < 50; i++) {
			steps(1);
			assertEquals(i <= 40 ? 0 : 1, v("FLAG0"));
			screen.paint(g);
		}
		assertTrue(screen.letterbox);
	}

	@Test
	public void partySkillsItemsMoneyQuestsAndLevels() {
		// the trail is rebuilt behind the player: facing down, above him
		run("57", "59,1,8,false");
		// 130 + 8 = 138.
		assertEquals(138, screen.player.posY);
		assertTrue(((Sprite) screen.followers.elementAt(0)).posY < 138);
		run("21,2,false");
		// Removing member 2 also removes its follower.
		assertEquals(2, GameScreen.partyMembers.size());
		assertEquals(1, screen.followers.size());
		run("21,2,true", "22,0,11,false", "23,0,0,false", "28,0,false", "31,0", "3,FLAG0=ISMISSION", "25,17,3", "31,0",
				"26,3,1", "24,2,3", "27,50", "29,0", "30,2,4", "49");
		assertEquals(3, GameScreen.partyMembers.size());
		Hero h = screen.heroes[0], h2 = screen.heroes[2];
		assertEquals(11, h.skillIds[0]);
		assertEquals(1, h.skillCount);
		assertEquals(0, v("FLAG0"));
		assertEquals(1, v("ISMISSION"));
		assertEquals(0, GameScreen.activeQuests.size());
		assertEquals(0, GameScreen.inventory.getItemCount(17));
		assertEquals(250, GameScreen.inventory.gold);
		assertEquals(3, h2.equipSlots[3]);
		assertEquals(5, h2.level);
		assertEquals(4, h2.skillIds[1]);
		assertEquals(h2.maxHp, h2.hp);
		run("60");
		assertEquals(40, screen.heroes[0].level);
		run("61");
		assertEquals(1, screen.heroes[0].level);
		assertEquals(0, GameScreen.inventory.items.size());
	}
}
