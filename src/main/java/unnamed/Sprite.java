package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure on the map: the player, a follower, an NPC, an enemy, or the camera's pan target.
 * (posX,posY) is the top-left corner of its footprint, anim.frameWidth x anim.frameHeight, which
 * collides with tiles and other sprites; the picture is drawn at the frame offsets from it.
 * Directions: 0 up, 1 down, 2 left, 3 right, -1 none (a fixed animation set).
 * kind: 0 player, 1 talkable NPC, 2 enemy, 3 drawn first, 4 follower, 5 drawn last.
 */
public class Sprite {
	static final int VIEW_RANGE = 80, VIEW_SIDE = 24, CHASE_RANGE = 112, HOME_RANGE = 96;

	public String name, script;
	/** Name of the picture, /action/<pictureName>.png; addSprite may replace the template's. */
	public String pictureName;
	public byte kind, direction;
	public int posX, posY, speed;
	/** The picture's rectangle on the map and the y just above it, set by updateBounds. */
	public int left, top, width, height, anchorY;
	public boolean visible = true, moved, blocked;
	public AnimData anim;
	/** Depth-sort offset added to posY: anim.offset plus the shift of setLayer. */
	public int layer;
	/** Frame number shown (into anim.frames), drawn mirrored or not. */
	public int frame;
	public boolean mirrored;
	/** Position of the shown frame in the current action. */
	public int animFrame;
	int action = -1, animTick, animSet = -1;
	byte face;
	Image image;
	String imageName;
	Rect bounds = new Rect();

	/** Scripted walk (opcodes 12, 13, 59): stepTotal steps in moveDirection, or back and forth. */
	public boolean scriptMoving, looping;
	public int moveDirection, stepCount, stepTotal;

	/** Timed action (opcode 51): actionTimes runs of action actionId, then face endDirection. */
	public boolean timedAction;
	public int actionId, actionTimes, endDirection;

	/** Enemy AI: aiState 0 rest, 1 wander, 2 stare, 3 chase, 4 spawn. */
	public int aiState, aiTimer, wanderDirection, pushDirection, homeX, homeY;
	public int respawnTimer, respawnDelay = 200;
	public Cursor emoteAnim = new Cursor(), spawnAnim = new Cursor();

	/** Animation /action/<t.animName>.an, picture /action/<t.pictureName>.png, script t.script. */
	public Sprite(MapTemplate t) {
		name = t.name;
		// An empty script is stored as null.
		script = t.script != null && t.script.length() > 0 ? t.script : null;
		pictureName = t.pictureName;
		kind = t.kind;
		face = t.face;
		anim = AnimData.get(t.animName);
		// Enemies (kind 2) step 2 px per move, and every other kind steps 4 px.
		speed = kind == 2 ? 2 : 4;
		emoteAnim.load("npc_bq", "npc_bq", null);
		spawnAnim.load("spawn", "spawn", null);
		reset();
	}

	/** Back to the template's facing, visible, with no walk, timed action or AI state. */
	public void reset() {
		direction = face;
		visible = true;
		moved = blocked = scriptMoving = timedAction = false;
		aiState = aiTimer = respawnTimer = 0;
		// This drops any shift added by setLayer.
		layer = anim.offset;
		// Setting action to -1 makes playStand restart at the first frame instead of advancing.
		animSet = action = -1;
		emoteAnim.setAction(1);
		playStand(direction);
	}

	public void release() {
		image = null;
		emoteAnim.release();
		spawnAnim.release();
	}

	public void setDirection(int d) {
		direction = (byte) d;
	}

	/** One step of speed px in direction d. */
	public void move(int d) {
		switch (d) {
			case 0:
				posY -= speed;
				break;
			case 1:
				posY += speed;
				break;
			case 2:
				posX -= speed;
				break;
			case 3:
				posX += speed;
				break;
		}
		moved = true;
		blocked = false;
		// The player is pushed along an enemy's last step when they touch.
		pushDirection = d;
	}

	/** The direction from this sprite towards (x,y), along the longer axis. */
	public int directionTo(int x, int y) {
		int dx = x - posX, dy = y - posY;
		// Ties go to the vertical axis. For example, dx 5 and dy -5 give 0 (up).
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? 2 : 3;
		}
		return dy < 0 ? 0 : 1;
	}

	public int reverseDirection(int d) {
		// d ^ 1 swaps 0 with 1 and 2 with 3. A negative d (no direction) is returned unchanged.
		return d < 0 ? d : d ^ 1;
	}

	/** Whether the footprint overlaps the rectangle. */
	public boolean intersects(int x, int y, int w, int h) {
		// This tests the footprint, not the drawn picture's bounds.
		return posX < x + w && x < posX + anim.frameWidth && posY < y + h && y < posY + anim.frameHeight;
	}

	public void setLayer(int shift) {
		layer = anim.offset + shift;
	}

	/** Plays action a in a loop whatever the direction (with direction -1). */
	public void setAnimSet(int a) {
		animSet = a;
		action = -1;
		play(a);
	}

	/** Plays action a `times` times, then faces endDirection (-1: the caller removes it). */
	public void playTimedAction(int a, int times, int endDirection) {
		timedAction = true;
		actionId = a;
		actionTimes = times;
		this.endDirection = endDirection;
		action = -1;
		play(a);
	}

	/** Whether the last frame of the current run has been shown for its full time. */
	public boolean isActionDone() {
		// Requires a current action (action >= 0). reset() ensures one through playStand.
		return animFrame == anim.actions[action].frameCount - 1 && animTick + 1 >= anim.frames[frame].ticks;
	}

	public void playStand(int d) {
		// A timed action overrides the direction, and direction -1 plays the fixed animSet.
		play(timedAction ? actionId : d < 0 ? animSet : d);
	}

	public void playWalk(int d) {
		// Walk actions are the direction + 4. For example, walking left plays action 6.
		play(timedAction ? actionId : d < 0 ? animSet : d + 4);
	}

	/** Advances action a by one update, restarting it when it was not playing. */
	void play(int a) {
		if (a >= anim.actions.length) {
			// An action beyond the animation's count falls back to a % 4; for example, walk 5 with
			// only four actions plays 1. Anything still out of range, including -1, becomes 0.
			a %= 4;
		}
		if (a < 0 || a >= anim.actions.length) {
			a = 0;
		}
		AnimData.Action act = anim.actions[a];
		if (a != action) {
			action = a;
			animFrame = animTick = 0;
		} else if (++animTick >= anim.frames[frame].ticks) {
			animTick = 0;
			animFrame++;
		}
		if (animFrame >= act.frameCount) {
			animFrame = 0;
		}
		if (act.mirror) {
			applyMirroredFrame(act.frames[animFrame]);
		} else {
			applyFrame(act.frames[animFrame]);
		}
	}

	public void applyFrame(int f) {
		frame = f;
		mirrored = false;
		updateBounds();
	}

	public void applyMirroredFrame(int f) {
		frame = f;
		mirrored = true;
		updateBounds();
	}

	public void updateBounds() {
		AnimData.Frame f = anim.frames[frame];
		width = f.w;
		height = f.h;
		// A mirrored frame's offset is mirrored inside the footprint. For example, frameWidth 24,
		// ox 2 and w 16 give left = posX + 6.
		left = mirrored ? posX + anim.frameWidth - f.ox - f.w : posX + f.ox;
		top = posY + f.oy;
		anchorY = top - 2;
	}

	public Rect getBounds() {
		updateBounds();
		bounds.x = left;
		bounds.y = top;
		bounds.width = width;
		bounds.height = height;
		return bounds;
	}

	/** Draws the shown frame with the footprint's corner at screen point (x,y); flip mirrors it. */
	public void draw(Graphics g, int x, int y, boolean flip) {
		if (!visible) {
			return;
		}
		// This compares references, so the picture is reloaded only when pictureName holds a
		// different String object.
		if (imageName != pictureName) {
			imageName = pictureName;
			image = AnimData.image(pictureName);
		}
		if (image != null) {
			// flip reverses the frame's own mirroring, so flipping a mirrored frame draws it
			// unmirrored.
			anim.drawFrame(g, image, frame, x, y, mirrored != flip);
		}
	}

	/** The player p is ahead within VIEW_RANGE px and at most VIEW_SIDE px to the side. */
	public boolean isInView(Sprite p) {
		int dx = p.posX - posX, dy = p.posY - posY, ahead, side;
		switch (direction) {
			case 0:
				ahead = -dy;
				side = dx;
				break;
			case 1:
				ahead = dy;
				side = dx;
				break;
			case 2:
				ahead = -dx;
				side = dy;
				break;
			case 3:
				ahead = dx;
				side = dy;
				break;
			default:
				return false;
		}
		// A player behind the sprite is never seen. For example, facing right, dx 50 with dy 20 is
		// in view, but dy 30 is not.
		return ahead >= 0 && ahead <= VIEW_RANGE && Math.abs(side) <= VIEW_SIDE;
	}

	public boolean isInChaseRange(Sprite p) {
		// Distance here is |dx| + |dy|, not straight-line distance.
		return Math.abs(p.posX - posX) + Math.abs(p.posY - posY) <= CHASE_RANGE;
	}

	public boolean isAwayFromHome() {
		return Math.abs(posX - homeX) + Math.abs(posY - homeY) > HOME_RANGE;
	}
}
