package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: images and the resource cache, string splitting, random numbers, and the
 * drawing routines of the menus (framed panels, boxes, outlined text, digit counters).
 * Colours are 0xRRGGBB.
 */
public class ImageLoader {
	/** Loaded resources by path: images of load(), and AnimData's animations and pictures. */
	public static Hashtable cache = new Hashtable();
	/**
	 * One generator shared by every random() call.
	 */
	static Random rnd = new Random();

	/** The picture "/" + name + ".png", cached; null when it is missing. The int and Object are unused (always 1, null). */
	public static Image load(String name, int unused, Object unused2) {
		String path = "/" + name + ".png";
		Image img = (Image) cache.get(path);
		// A missing picture is never cached, so every later call tries to load it again and prints
		// the message again.
		if (img == null) {
			img = loadImage(path);
			if (img != null) {
				cache.put(path, img);
			}
		}
		return img;
	}

	/** The picture at a full resource path, not cached; null when it is missing. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	public static void clearCache() {
		cache.clear();
	}

	/** Lets the runtime reclaim resources whose references were just dropped. */
	public static void releaseUnused() {
		System.gc();
	}

	/** s cut at every sep; "" gives no parts, a trailing sep no empty last part. */
	public static String[] split(String s, char sep) {
		Vector v = new Vector();
		// The loop stops once a reaches the end, so a trailing sep adds nothing. Empty parts in
		// the middle are kept: "a,,b," gives "a", "", "b".
		for (int a = 0, b; a < s.length(); a = b + 1) {
			b = s.indexOf(sep, a);
			if (b < 0) {
				b = s.length();
			}
			v.addElement(s.substring(a, b));
		}
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	/** Whether the rectangles (x1,y1,w1,h1) and (x2,y2,w2,h2) overlap. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so rectangles that only touch at an edge do not overlap, and
		// one of zero width never overlaps anything.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** A random int in [lo, hi). */
	public static int random(int lo, int hi) {
		// nextInt needs a positive bound, so when hi <= lo the result is lo.
		return hi > lo ? lo + rnd.nextInt(hi - lo) : lo;
	}

	/** s at (x, y) top-left in the current font, outlined in outline. */
	public static void drawText(Graphics g, String s, int x, int y, int color, int outline) {
		// The outline is drawn first at four one-pixel offsets, so the text drawn on top covers
		// its centre. The colour is left set to color.
		g.setColor(outline);
		g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** img at (x, y) top-left, with a Sprite.TRANS_* transform (2 mirrors). */
	public static void drawImage(Graphics g, Image img, int x, int y, int transform) {
		if (img != null) {
			drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
		}
	}

	/** The w x h region at (sx, sy) of img, transformed, top-left at (dx, dy); cut to the picture. */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy) {
		// Graphics.drawRegion throws when the region leaves the picture. So a negative origin
		// draws nothing, and the size is cut to what the picture holds.
		if (img == null || sx < 0 || sy < 0) {
			return;
		}
		w = Math.min(w, img.getWidth() - sx);
		h = Math.min(h, img.getHeight() - sy);
		if (w > 0 && h > 0) {
			g.drawRegion(img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A w x h frame from a kuang_* picture: its cw x ch corners, its edge strips between them
	 * repeated along the sides, and the inside filled with fill.
	 */
	public static void drawFramedPanel(Graphics g, Image img, int cw, int ch, int fill, int x, int y, int w, int h) {
		g.setColor(fill);
		// The fill starts at half the corner size so it reaches under the edges. For example, cw 8
		// fills from x + 4 with width w - 8.
		g.fillRect(x + cw / 2, y + ch / 2, w - cw, h - ch);
		if (img == null) {
			g.setColor(0);
			g.drawRect(x, y, w - 1, h - 1);
			return;
		}
		// ew and eh are the lengths of the edge strips between the corners. When the picture is no
		// larger than two corners they are 0 or less, and the guards skip those edges instead of
		// looping forever.
		int iw = img.getWidth(), ih = img.getHeight(), ew = iw - 2 * cw, eh = ih - 2 * ch;
		for (int i = x + cw; ew > 0 && i < x + w - cw; i += ew) {
			// The last tile is cut to what is left. A 50 px run with ew 16 draws 16, 16, 16 and 2.
			int n = Math.min(ew, x + w - cw - i);
			drawRegion(g, img, cw, 0, n, ch, 0, i, y);
			drawRegion(g, img, cw, ih - ch, n, ch, 0, i, y + h - ch);
		}
		for (int j = y + ch; eh > 0 && j < y + h - ch; j += eh) {
			int n = Math.min(eh, y + h - ch - j);
			drawRegion(g, img, 0, ch, cw, n, 0, x, j);
			drawRegion(g, img, iw - cw, ch, cw, n, 0, x + w - cw, j);
		}
		// The corners are drawn last so they cover the ends of the edge tiles.
		drawRegion(g, img, 0, 0, cw, ch, 0, x, y);
		drawRegion(g, img, iw - cw, 0, cw, ch, 0, x + w - cw, y);
		drawRegion(g, img, 0, ih - ch, cw, ch, 0, x, y + h - ch);
		drawRegion(g, img, iw - cw, ih - ch, cw, ch, 0, x + w - cw, y + h - ch);
	}

	/** A filled box with a border line around it (border -1: none); rounded leaves out the corner pixels. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, boolean rounded) {
		g.setColor(fill);
		if (border == -1) {
			g.fillRect(x, y, w, h);
			return;
		}
		// With a border the fill is inset by one pixel. drawRect(w, h) covers w + 1 by h + 1 px,
		// so a bordered box is one pixel larger than a box without a border.
		g.fillRect(x + 1, y + 1, w - 1, h - 1);
		g.setColor(border);
		if (!rounded) {
			g.drawRect(x, y, w, h);
			return;
		}
		// These four lines stop one pixel short of each end, and the fill starts at x + 1, so the
		// four corner pixels are left unpainted.
		g.drawLine(x + 1, y, x + w - 1, y);
		g.drawLine(x + 1, y + h, x + w - 1, y + h);
		g.drawLine(x, y + 1, x, y + h - 1);
		g.drawLine(x + w, y + 1, x + w, y + h - 1);
	}

	/** value in the digits of img (cells "0123456789/", digitW wide), gap px apart, from (x, y). */
	public static void drawCounter(Graphics g, Image img, int digitW, int gap, int value, int x, int y) {
		drawGlyphs(g, img, digitW, gap, String.valueOf(value), x, y);
	}

	/** "cur/max" in the digits of img. */
	public static void drawCounterPair(Graphics g, Image img, int digitW, int cur, int max, int x, int y) {
		drawGlyphs(g, img, digitW, 1, cur + "/" + max, x, y);
	}

	static void drawGlyphs(Graphics g, Image img, int digitW, int gap, String s, int x, int y) {
		if (img == null) {
			// Without a picture the string is drawn in the current font and colour, and gap is
			// ignored.
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			// '/' uses cell 10. Any other character outside 0..10, such as the '-' of a negative
			// value, draws nothing but still takes up a cell's width.
			int cell = s.charAt(i) == '/' ? 10 : s.charAt(i) - '0';
			if (cell >= 0 && cell <= 10) {
				drawRegion(g, img, cell * digitW, 0, digitW, img.getHeight(), 0, x, y);
			}
			x += digitW + gap;
		}
	}
}
