package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** Rain falling over the 320x240 screen (opcode 58); GameScreen adds the lightning flashes. */
public class Animator {
	static final int DROPS = 60;
	int[] x = new int[DROPS], y = new int[DROPS], length = new int[DROPS];
	Random random = new Random();

	public Animator() {
		for (int i = 0; i < DROPS; i++) {
			newDrop(i);
			// Spreads the first drops over the whole height instead of starting them all above the
			// screen.
			y[i] = random.nextInt(240);
		}
	}

	/** A drop starts above the screen; it may start right of it, as the rain drifts left. */
	void newDrop(int i) {
		// x reaches up to 379, past the 320 edge, because every drop drifts 3 to 7 px left per
		// update.
		x[i] = random.nextInt(380);
		y[i] = -random.nextInt(40);
		length[i] = 6 + random.nextInt(10);
	}

	/** Longer drops are nearer and fall faster. */
	public void update() {
		for (int i = 0; i < DROPS; i++) {
			// length 6..15 gives a fall of 12..30 px and a drift of 3..7 px per update.
			y[i] += length[i] * 2;
			x[i] -= length[i] / 2;
			if (y[i] > 240 || x[i] < -10) {
				newDrop(i);
			}
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setColor(0xB0C4DE);
		for (int i = 0; i < DROPS; i++) {
			g.drawLine(x[i], y[i], x[i] - length[i] / 4, y[i] + length[i]);
		}
	}
}
