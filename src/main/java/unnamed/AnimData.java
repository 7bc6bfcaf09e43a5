package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation data of a map sprite, the emote bubble, the key hint or a dialog portrait, read from
 * /action/<name>.an; its picture is /action/<image>.png. Both are cached in ImageLoader.cache
 * under "/action/<name>.an" and "/action/<image>.p".
 *
 * File format: UTF-8 text, one record per line, numbers comma-separated; '#' starts a comment
 * and blank lines are skipped.
 *   size,frameWidth,frameHeight,offset
 *       A sprite's footprint (collision box, from posX/posY) and its depth offset (added to posY
 *       when sprites are sorted, usually frameHeight: the foot line). 0,0,0 for a marker.
 *   frame,sx,sy,w,h,ox,oy,ticks
 *       Frames are numbered 0,1,... in file order: the w x h picture at (sx,sy) is drawn at
 *       anchor+(ox,oy) and shown for `ticks` updates.
 *   action,mirror,frame,frame,...
 *       Actions are numbered 0,1,... in file order and loop over their frames; mirror 1 draws
 *       them flipped left-right about anchor x + frameWidth/2.
 * Sprite actions: 0-3 stand up/down/left/right, 4-7 walk up/down/left/right, 8+ free (animation
 * sets of addSprite and the timed actions of opcode 51).
 */
public class AnimData {

	public static class Frame {
		public int sx, sy, w, h, ox, oy, ticks = 1;
	}

	public static class Action {
		public int frameCount;
		public int[] frames;
		public boolean mirror;
	}

	public int frameWidth, frameHeight, offset;
	public Frame[] frames;
	public Action[] actions;

	/** The data of /action/<name>.an; a missing or empty file gives one blank 16x16 frame. */
	static AnimData get(String name) {
		String key = "/action/" + name + ".an";
		AnimData d = (AnimData) ImageLoader.cache.get(key);
		if (d != null) {
			return d;
		}
		d = new AnimData();
		String[] lines = readLines(key);
		Vector fv = new Vector(), av = new Vector();
		for (int i = 0; i < lines.length; i++) {
			int[] v = ints(lines[i]);
			// ints skips the record word, so v holds only the numbers: "size,32,48,48" gives
			// {32,48,48}.
			if (lines[i].startsWith("size,") && v.length >= 3) {
				d.frameWidth = v[0];
				d.frameHeight = v[1];
				d.offset = v[2];
			} else if (lines[i].startsWith("frame,") && v.length >= 7) {
				Frame f = new Frame();
				f.sx = v[0];
				f.sy = v[1];
				f.w = v[2];
				f.h = v[3];
				f.ox = v[4];
				f.oy = v[5];
				// At least 1 tick, so a frame with 0 or negative ticks still advances.
				f.ticks = Math.max(1, v[6]);
				fv.addElement(f);
			} else if (lines[i].startsWith("action,") && v.length >= 1) {
				Action a = new Action();
				a.mirror = v[0] != 0;
				// An action line with no frame numbers still gets one slot; nothing is copied into
				// it, so it shows frame 0.
				a.frameCount = Math.max(1, v.length - 1);
				a.frames = new int[a.frameCount];
				System.arraycopy(v, 1, a.frames, 0, v.length - 1);
				av.addElement(a);
			}
		}
		// With no frames or no actions, everything read is dropped, so action indices never point
		// past the frame list.
		if (fv.size() == 0 || av.size() == 0) {
			System.out.println("no animation " + key);
			Frame f = new Frame();
			f.w = f.h = d.frameWidth = d.frameHeight = d.offset = 16;
			Action a = new Action();
			a.frameCount = 1;
			a.frames = new int[1];
			fv.removeAllElements();
			fv.addElement(f);
			av.removeAllElements();
			av.addElement(a);
		}
		d.frames = new Frame[fv.size()];
		fv.copyInto(d.frames);
		d.actions = new Action[av.size()];
		av.copyInto(d.actions);
		// The fallback is cached too, so a missing file is read and reported only once.
		ImageLoader.cache.put(key, d);
		return d;
	}

	/** The picture /action/<name>.png, or null when it is missing. */
	static Image image(String name) {
		String key = "/action/" + name + ".p";
		Image img = (Image) ImageLoader.cache.get(key);
		// A null name loads nothing.
		if (img == null && name != null) {
			img = ImageLoader.loadImage("/action/" + name + ".png");
			if (img != null) {
				// Missing pictures are not cached, so every later call tries the load again.
				ImageLoader.cache.put(key, img);
			}
		}
		return img;
	}

	/** Draws frame f of img with its anchor at (x,y), optionally mirrored. */
	void drawFrame(Graphics g, Image img, int f, int x, int y, boolean mirror) {
		Frame fr = frames[f];
		// Mirroring reflects the frame about anchor x + frameWidth/2. With frameWidth 32, ox 4 and
		// w 20, the frame spans x+4..x+24 normally and x+8..x+28 mirrored.
		ImageLoader.drawRegion(g, img, fr.sx, fr.sy, fr.w, fr.h, mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0,
				mirror ? x + frameWidth - fr.ox - fr.w : x + fr.ox, y + fr.oy);
	}

	/** The lines of a UTF-8 text resource, trimmed, without comments and blank lines. */
	static String[] readLines(String path) {
		Vector v = new Vector();
		try {
			// A missing resource gives a null stream. The exception is caught below, so the result
			// is an empty array.
			InputStream in = AnimData.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			String s = new String(out.toByteArray(), "UTF-8");
			for (int start = 0; start < s.length();) {
				int end = s.indexOf('\n', start);
				if (end < 0) {
					end = s.length();
				}
				String line = s.substring(start, end);
				// A '#' anywhere cuts off the rest of the line. trim also drops the '\r' of CRLF
				// files.
				if (line.indexOf('#') >= 0) {
					line = line.substring(0, line.indexOf('#'));
				}
				line = line.trim();
				if (line.length() > 0) {
					v.addElement(line);
				}
				start = end + 1;
			}
		} catch (Exception e) {
			System.out.println("cannot read " + path);
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	/** The numbers of a comma-separated line; words (the record name) are skipped. */
	static int[] ints(String line) {
		// Each number needs a character and a comma, so this bounds the count: "1,2,3" has length
		// 5 and gets 3 slots.
		int[] t = new int[line.length() / 2 + 1];
		int n = 0;
		// <= lets the field after the last comma be read. A trailing comma gives an empty field,
		// which is skipped.
		for (int start = 0; start <= line.length();) {
			int end = line.indexOf(',', start);
			if (end < 0) {
				end = line.length();
			}
			String s = line.substring(start, end).trim();
			// Only fields starting with '-' or a digit are parsed, which is how the record word
			// drops out.
			if (s.length() > 0 && (s.charAt(0) == '-' || (s.charAt(0) >= '0' && s.charAt(0) <= '9'))) {
				t[n++] = Integer.parseInt(s);
			}
			start = end + 1;
		}
		int[] r = new int[n];
		System.arraycopy(t, 0, r, 0, n);
		return r;
	}
}
