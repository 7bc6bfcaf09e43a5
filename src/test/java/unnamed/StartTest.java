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
 * The start and the title menu, played through keyPressed and the frames of the game loop:
 * logo, music prompt, title; music on and off; help and about; leaving the game.
 */
public class StartTest {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameScreen screen;
	static Graphics g;

	@BeforeClass
	public static void context() {
		MidpContext.init();
		g = Image.createImage(320, 240).getGraphics();
	}

	@Before
	public void start() throws Exception {
		// the frame loop ends at once: the test runs the frames itself
		GameScreen.quitting = true;
		GameScreen.moreGamesRequested = false;
		screen = new GameScreen();
		screen.gameThread.join();
		InputHandler.pressed = 0;
	}

	/** One frame with a key pressed and released, as run() sees it. */
	static void press(int code) {
		screen.keyPressed(code);
		frame();
		screen.keyReleased(code);
		// keyReleased alone leaves the InputHandler bits set; these two calls clear them as the
		// loop does after a frame.
		InputHandler.releaseKey(code);
		InputHandler.reset();
	}

	static void frame() {
		screen.handleInput();
		screen.updateScreen();
		screen.paint(g);
	}

	/** From the logo to the title menu, with the music on or off. */
	static void toTitle(boolean music) {
		// Only valid on a fresh screen: the logo frames run only from state 0.
		assertEquals(0, GameScreen.screenState);
		while (GameScreen.screenState == 0) {
			frame();
		}
		assertEquals(1, GameScreen.screenState);
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		assertEquals(2, GameScreen.screenState);
	}

	/** Title menu item n (0 开始游戏 ... 6 退出游戏). */
	static void choose(int n) {
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void logoAndMusicPromptLeadToTheTitleMenu() {
		// 39 frames keep the logo: two logos of 20 frames end on the 40th.
		for (int i = 0; i < 39; i++) {
			frame();
		}
		assertEquals("two logos of 20 frames each", 0, GameScreen.screenState);
		toTitle(true);
		assertTrue(screen.musicEnabled);
		assertNotNull("the title music plays", screen.musicPlayer);
		assertNotNull("startGame loaded the tables", GameScreen.skills);
		// the menu wraps round from the first item to the last
		press(UP);
		// UP from the first item (0) wraps to the last (6).
		assertEquals(6, screen.titleIndex);
	}

	@Test
	public void fireAtTheMusicPromptMeansNoMusic() {
		toTitle(true);
		// Goes back to the music prompt after toTitle has passed it, so FIRE can be tried there.
		GameScreen.screenState = 1;
		press(FIRE);
		assertFalse(screen.musicEnabled);
		assertNull(screen.musicPlayer);
	}

	@Test
	public void gameSettingsTurnTheMusicOffAndOn() {
		toTitle(true);
		choose(3);
		assertEquals(11, GameScreen.screenState);
		// DOWN picks the "off" entry; FIRE confirms it and returns to the title.
		press(DOWN);
		press(FIRE);
		assertEquals(2, GameScreen.screenState);
		assertFalse(screen.musicEnabled);
		assertNull(screen.musicPlayer);
		// The title cursor stays on 游戏设定, so FIRE reopens the settings; UP picks "on".
		press(FIRE);
		press(UP);
		press(FIRE);
		assertTrue(screen.musicEnabled);
		assertNotNull(screen.musicPlayer);
	}

	@Test
	public void helpAndAboutShowTheirTextAndReturn() {
		toTitle(false);
		choose(4);
		assertEquals(18, GameScreen.screenState);
		assertTrue(GameScreen.helpBox.lines.length > 5);
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.screenState);
		choose(1);
		assertEquals(19, GameScreen.screenState);
		assertTrue(GameScreen.aboutPanel.lines.length > 5);
		// a held down key steps the text, kept within its height
		screen.keyPressed(DOWN);
		frame();
		assertEquals(2, GameScreen.scrollStep);
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void leavingShowsTheExitScreensThenQuits() {
		toTitle(false);
		choose(6);
		assertEquals(21, GameScreen.screenState);
		press(RIGHT_SOFT);
		assertEquals("back to the title", 2, GameScreen.screenState);
		// The cursor is still on 退出游戏, so FIRE reopens the exit screen.
		press(FIRE);
		press(LEFT_SOFT);
		assertEquals(22, GameScreen.screenState);
		// Cleared here so the assertion below shows that RIGHT_SOFT set it.
		GameScreen.quitting = false;
		press(RIGHT_SOFT);
		assertTrue("the frame loop ends and the MIDlet quits", GameScreen.quitting);
		assertFalse("no platform request", GameScreen.moreGamesRequested);
	}

	@Test
	public void moreGamesMakesThePlatformRequestThenQuits() {
		toTitle(false);
		GameScreen.quitting = false;
		// Index 2 is 更多游戏.
		choose(2);
		assertTrue(GameScreen.quitting);
		assertTrue(GameScreen.moreGamesRequested);
	}
}
