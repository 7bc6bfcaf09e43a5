package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation played at an anchor point (posX,posY): the NPC emote bubble (npc_bq), the key
 * hint (keypress), a dialog portrait, an enemy's emote and spawn effect. Data and picture as in
 * AnimData; the frame offsets in the data place the picture around the anchor.
 */
public class Cursor {
	public AnimData data;
	/** The picture; null when nothing is loaded, and then nothing is drawn. */
	public Image picture;
	public int action, frame, posX, posY;
	int tick;
	/**
	 * One Rect is reused, so every getSize call returns the same object.
	 */
	Rect size = new Rect();

	/** Loads /action/<anim>.an and the picture /action/<img>.png; starts action 0. */
	public void load(String anim, String img, Object unused) {
		data = AnimData.get(anim);
		picture = AnimData.image(img);
		// setAction clamps through current(), so a short action list still starts safely.
		setAction(0);
	}

	public void release() {
		picture = null;
		data = null;
	}

	/** Starts action a (0 when the data has no such action) from its first frame. */
	public void setAction(int a) {
		action = a;
		frame = 0;
		tick = 0;
		if (data != null) {
			// Brings action and frame back into range as soon as data is present.
			current();
		}
	}

	/** The current action, with action and frame brought back into range. */
	AnimData.Action current() {
		if (action < 0 || action >= data.actions.length) {
			action = 0;
		}
		AnimData.Action a = data.actions[action];
		if (frame >= a.frameCount) {
			frame = 0;
		}
		return a;
	}

	/** Advances one update; the action loops. */
	public void update() {
		if (data == null) {
			return;
		}
		AnimData.Action a = current();
		// A frame stays for its own ticks updates before the next one.
		if (++tick >= data.frames[a.frames[frame]].ticks) {
			tick = 0;
			frame = (frame + 1) % a.frameCount;
		}
	}

	public void paint(Graphics g, boolean mirror) {
		paint(g, posX, posY, mirror);
	}

	/** Draws the current frame with the anchor at screen point (x,y). */
	public void paint(Graphics g, int x, int y, boolean mirror) {
		if (picture == null || data == null) {
			return;
		}
		AnimData.Action a = current();
		// The caller's mirror flips the action's own mirror, so a mirrored action asked to mirror
		// is drawn unflipped.
		data.drawFrame(g, picture, a.frames[frame], x, y, mirror != a.mirror);
	}

	/** The current frame's rectangle relative to the anchor. */
	public Rect getSize() {
		if (data != null) {
			// With no data, the rectangle from the last call is returned unchanged.
			AnimData.Frame f = data.frames[current().frames[frame]];
			size.x = f.ox;
			size.y = f.oy;
			size.width = f.w;
			size.height = f.h;
		}
		return size;
	}
}
