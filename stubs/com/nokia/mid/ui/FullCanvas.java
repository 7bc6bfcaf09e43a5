package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry here serves:
 * a MIDP 2.0 Canvas that covers the whole screen. Only what the game uses.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Commands can still be added here, unlike Nokia's FullCanvas, which throws.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
