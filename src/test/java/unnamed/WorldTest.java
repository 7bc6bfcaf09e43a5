package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new game through the real GameScreen and the shipped content: /script/start.s on the map
 * "village", walking and talking. Frames are run by the test, keys set as
 * InputHandler bits; a "release" clears the step requests as run() does.
 */
public class WorldTest {
	static GameScreen screen;
	static Graphics g;

	@BeforeClass
	public static void createScreen() throws Exception {
		// One screen for all the tests; each test starts a new game on it.
		screen = MidpContext.newScreen();
		g = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void newGame() {
		InputHandler.pressed = 0;
		screen.loadStage(false, 0);
	}

	static void frame(int keys) {
		InputHandler.pressed = keys;
		screen.handleInput();
		screen.updateScreen();
		screen.paint(g);
	}

	/** Frames until the script is over on the map, answering what it shows; the states passed. */
	static String play() {
		StringBuffer states = new StringBuffer().append(GameScreen.screenState);
		// At most 3000 frames, so a script that never reaches state 5 with scriptState 2 makes the
		// asserts fail instead of hanging the test.
		for (int i = 0; i < 3000 && (GameScreen.screenState != 5 || GameScreen.scriptState != 2); i++) {
			int s = GameScreen.screenState;
			// The answers: RIGHT_SOFT skips the text panel (7); FIRE moves on a dialog (6) or a
			// message (8); other states get no key.
			frame(s == 7 ? InputHandler.RIGHT_SOFT : s == 6 || s == 8 ? InputHandler.FIRE : 0);
			if (GameScreen.screenState != s) {
				states.append(',').append(GameScreen.screenState);
			}
		}
		return states.toString();
	}

	/** n frames with a direction key held, then its release. */
	static void walk(int key, int n) {
		for (int i = 0; i < n; i++) {
			frame(key);
		}
		// Without this the step requests stay set and the next frame keeps walking.
		GameScreen.walkRight = GameScreen.walkLeft = GameScreen.walkUp = GameScreen.walkDown = false;
	}

	static void place(int x, int y) {
		// A compiled script line: opcode 11 as a char, then "x,y,1", the layout MakeData writes.
		screen.runScript((char) 11 + (x + "," + y + ",1"));
	}

	@Test
	public void newGameLoadsThenRunsTheStartScriptOntoTheMap() {
		assertEquals(4, GameScreen.screenState);
		assertTrue(screen.loadingTip.lines.length > 0);
		// the progress counts the 16 lines before the "5" that ends the loading
		assertEquals(16, GameScreen.scriptLineCount);
		frame(0);
		// One frame runs one loading line.
		assertEquals(1, GameScreen.scriptLinesRun);
		// loading, map, caption, map, text panel (skipped); the dialogs, the messages of the set
		// bonuses, gold and quest follow one another in the frames that close the one before
		assertEquals("4,5,3,5,7,6,8,5", play());
		assertEquals(480, screen.map.pixelWidth);
		assertEquals(64, screen.player.posX);
		assertEquals(144, screen.player.posY);
		assertEquals(3, GameScreen.partyMembers.size());
		assertEquals(2, screen.followers.size());
		assertEquals("柳烟", ((Sprite) screen.followers.elementAt(0)).name);
		assertEquals(4, ((Sprite) screen.followers.elementAt(1)).kind);
		assertNotNull(screen.findSprite("演示者"));
		assertEquals(500, GameScreen.inventory.gold);
		assertEquals(10, GameScreen.inventory.getItemCount(3));
		assertEquals(1, ((DataEntry) GameScreen.activeQuests.elementAt(0)).id);
	}

	@Test
	public void stepsWallsCornerSlideTriggerTileAndTalking() {
		play();
		walk(InputHandler.RIGHT, 6);
		// 4 pixels a frame: 64 + 6 x 4 = 88.
		assertEquals(64 + 6 * 4, screen.player.posX);
		// followers stand 5 and 10 trail steps behind
		assertEquals(68, ((Sprite) screen.followers.elementAt(0)).posX);
		assertEquals(64, ((Sprite) screen.followers.elementAt(1)).posX);
		// the inside corner of the L-shaped wall: col 12 to the right, row 12 above
		place(172, 208);
		walk(InputHandler.RIGHT, 1);
		assertEquals(172, screen.player.posX);
		assertTrue(screen.player.blocked);
		walk(InputHandler.UP, 1);
		assertEquals(208, screen.player.posY);
		// under the west end of row 12: up slides left until the way is free, then goes up
		place(76, 208);
		walk(InputHandler.UP, 4);
		// Four frames of 4 to the left, 76 to 60, with posY unchanged.
		assertEquals(60, screen.player.posX);
		assertEquals(208, screen.player.posY);
		walk(InputHandler.UP, 1);
		assertEquals(204, screen.player.posY);
		// the top row inside the border wall is reachable: 20 steps up to 16, then the wall
		place(44, 20);
		// One step of 4 reaches 16; the second is blocked.
		walk(InputHandler.UP, 2);
		assertEquals(16, screen.player.posY);
		// tile (15,10) runs /sign.s when the player's centre enters it, once per entry
		place(228, 152);
		walk(InputHandler.RIGHT, 1);
		assertEquals(0, GameScreen.scriptState);
		assertEquals("/sign.s", GameScreen.scriptName);
		assertEquals("5,8,5", play());
		// on along the tile: no second run; off it and back: a new entry
		walk(InputHandler.RIGHT, 4);
		// Staying on the trigger tile does not start the script again.
		assertEquals(2, GameScreen.scriptState);
		walk(InputHandler.LEFT, 1);
		assertEquals(0, GameScreen.scriptState);
		play();
		// fire next to the guard: both turn, his script opens a dialog
		place(44, 144);
		// A frame with no key first, so nearbyNpc is found before FIRE.
		frame(0);
		assertSame(screen.findSprite("守卫"), screen.nearbyNpc);
		frame(InputHandler.FIRE);
		// The guard's script opens the dialog on the following frame.
		frame(0);
		assertEquals(6, GameScreen.screenState);
		assertEquals("守卫", screen.speakerName);
		// Face codes as in npc.tbd: 2 left, 3 right, so player and guard face each other.
		assertEquals(2, screen.player.direction);
		assertEquals(3, screen.nearbyNpc.direction);
	}

	@Test
	public void dialogPagesMessagesQueueAndTextPanelSkips() {
		play();
		screen.loadScript("/talk.s");
		frame(0);
		assertEquals(6, GameScreen.screenState);
		int lines = screen.dialog.lines.length;
		assertTrue(lines > 2);
		// Two lines a page: the first FIRE finishes the reveal, the second turns the page.
		for (int page = 0; page < lines; page += 2) {
			assertEquals(page, screen.dialogTopLine);
			assertEquals(1, screen.dialog.revealState);
			frame(InputHandler.FIRE);
			assertEquals(0, screen.dialog.revealState);
			assertEquals(page + 2, screen.dialog.visibleLines);
			frame(InputHandler.FIRE);
		}
		assertEquals(5, GameScreen.screenState);
		// the speaker 主角 shows the player's name
		screen.runScript((char) 14 + "主角,好。,,0,false,-1");
		assertEquals("云飞", screen.speakerName);
		frame(InputHandler.FIRE);
		frame(InputHandler.FIRE);
		assertEquals(5, GameScreen.screenState);
		screen.showMessage("一", 0, true);
		// Queued while the first message shows; it appears when the first is closed.
		screen.showMessage("二", 0, true);
		assertEquals("一", screen.messagePanel.text);
		frame(InputHandler.FIRE);
		assertEquals(8, GameScreen.screenState);
		assertEquals("二", screen.messagePanel.text);
		frame(InputHandler.FIRE);
		assertEquals(5, GameScreen.screenState);
		// Opcode 16 opens the text panel (state 7).
		screen.runScript((char) 16 + ",很久以前。");
		frame(InputHandler.FIRE);
		assertEquals(7, GameScreen.screenState);
		frame(InputHandler.RIGHT_SOFT);
		assertEquals(5, GameScreen.screenState);
	}
}
