package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/** The start: shows the one GameScreen, which runs its own frame thread. */
public class GameMidlet extends MIDlet {

	/**
	 * Set by the constructor; quit() relies on it.
	 */
	public static GameMidlet instance;
	private GameScreen screen;

	public GameMidlet() {
		instance = this;
	}

	/**
	 * On the first start this creates the only GameScreen.
	 */
	protected void startApp() {
		// startApp runs again after a pause: keep the running screen.
		if (screen == null)
			screen = new GameScreen();
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Only valid once the constructor has set instance.
	 */
	public static void quit() {
		instance.notifyDestroyed();
	}
}
