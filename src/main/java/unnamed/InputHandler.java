package unnamed;

/**
 * Key input. keyPressed records the code (pressKey) and turns it into an action bit
 * (handleKeys). Each query sees a press once and consumes it, so holding a key does not
 * repeat. run() reports every release (releaseKey) and then drops presses nobody asked for (reset).
 * Bits, in keypad order 2 4 6 8 5: UP 1, LEFT 2, RIGHT 4, DOWN 8, FIRE 16; left soft key 32,
 * right soft key 64, any other key 128.
 */
public class InputHandler {
	static final int UP = 1, LEFT = 2, RIGHT = 4, DOWN = 8, FIRE = 16, LEFT_SOFT = 32, RIGHT_SOFT = 64, OTHER = 128;
	/** Corner of the "菜单" label (left) and of the "返回" label (right). */
	static boolean menuKeyLeft = true, backKeyLeft = false;
	static int keyCode;
	/** Presses no query has consumed yet, and the keys held down. */
	static int pressed, held;

	/**
	 * The negative codes and the keypad digits map to the same bits, so either key works for each
	 * direction.
	 */
	static int bits(int code) {
		switch (code) {
		case -1: case '2': return UP;
		case -2: case '8': return DOWN;
		case -3: case '4': return LEFT;
		case -4: case '6': return RIGHT;
		case -5: case '5': return FIRE;
		case -6: return LEFT_SOFT;
		case -7: return RIGHT_SOFT;
		}
		return OTHER;
	}

	public static synchronized void pressKey(int code) {
		keyCode = code;
	}

	/**
	 * This uses the code of the last pressKey. The same bit goes into both pressed and held.
	 */
	public static synchronized void handleKeys() {
		pressed |= bits(keyCode);
		held |= bits(keyCode);
	}

	/** The release of the key code. */
	public static synchronized void releaseKey(int code) {
		// A release clears only held. A pending press stays until a query consumes it or reset
		// runs, so a short tap is not lost.
		held &= ~bits(code);
	}

	public static synchronized void reset() {
		pressed = 0;
	}

	/** Whether a press of a key in mask is pending; consume removes it. */
	public static synchronized boolean isKeyPressed(int mask, boolean consume) {
		boolean hit = (pressed & mask) != 0;
		if (hit && consume) {
			// Every bit of mask is cleared, so isConfirmKey consumes a pending FIRE press and a
			// pending LEFT_SOFT press together.
			pressed &= ~mask;
		}
		return hit;
	}

	public static boolean isUpKey() {
		return isKeyPressed(UP, true);
	}

	public static boolean isDownKey() {
		return isKeyPressed(DOWN, true);
	}

	public static boolean isLeftKey() {
		return isKeyPressed(LEFT, true);
	}

	public static boolean isRightKey() {
		return isKeyPressed(RIGHT, true);
	}

	public static boolean isFireKey() {
		return isKeyPressed(FIRE, true);
	}

	/** Fire/5 or the left soft key. */
	public static boolean isConfirmKey() {
		return isKeyPressed(FIRE | LEFT_SOFT, true);
	}

	/** The right soft key. */
	public static boolean isBackKey() {
		return isKeyPressed(RIGHT_SOFT, true);
	}

	public static boolean isLeftSoftKey() {
		return isKeyPressed(LEFT_SOFT, true);
	}

	public static boolean isRightSoftKey() {
		return isKeyPressed(RIGHT_SOFT, true);
	}

	/**
	 * The page keys share bits with Up and Down, so a single press is consumed by whichever of the
	 * two queries runs first.
	 */
	public static boolean isPageUpKey() {
		return isKeyPressed(UP, true);
	}

	public static boolean isPageDownKey() {
		return isKeyPressed(DOWN, true);
	}

	/** Any key pressed or held; consumes nothing. */
	public static synchronized boolean hasInput() {
		return (pressed | held) != 0;
	}
}
