package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of wrapped text in GameScreen.smallFont: description boxes, help and about pages,
 * the state-7 text page, the state-8 message and the two-line dialog with its typewriter reveal.
 * Text may hold colour markup: "<rrggbb>" switches the colour, "^" returns to the panel's
 * colour, '\n' breaks the line. Markup takes no width. Colours are 0xRRGGBB.
 */
public class Panel {
	/** Pause in frames between two revealed lines. */
	static final int LINE_PAUSE = 4;

	/** The last text laid out (callers compare it by reference to skip re-wrapping). */
	public String text;
	/** The wrapped lines. */
	public String[] lines;
	/** 0 plain, 1 shadow (color2 one pixel down-right), 2 outline in color2. */
	int style;
	int color, color2;
	/** Visible height in px; 0 draws every line. */
	int maxHeight;
	/** Extra px below each line (setColorsAndBorder). */
	int spacing;
	/** Wrap width of the last layout. */
	int width;
	/**
	 * setColors resets this to the font height, and setColorsAndBorder then adds the spacing.
	 */
	public int lineHeight = GameScreen.smallFont.getHeight();
	/** Scroll position in tenths of a pixel; draw() keeps it inside the text. */
	public int scrollY;
	/** Subtracted from scrollY by the caller every frame. */
	public int scrollSpeed;
	/** Typewriter state for drawRange: 1 while a page is being revealed. */
	public int revealState;
	/** Absolute index of the line being revealed; lines before it are shown whole. */
	public int visibleLines;
	/** Characters shown of line visibleLines. */
	public int charIndex;
	/** Frames waited after a completed line before the next one starts. */
	public int revealTimer;

	public void setColors(int style, int c1, int c2) {
		this.style = style;
		color = c1;
		color2 = c2;
		maxHeight = 0;
		spacing = 0;
		// Resetting here drops any height or border set by an earlier call.
		lineHeight = GameScreen.smallFont.getHeight();
	}

	/** Colours plus a visible height h; the lines are kept, drawing is clipped to h. */
	public void setColorsAndHeight(int style, int c1, int c2, int h) {
		setColors(style, c1, c2);
		maxHeight = h;
	}

	/** Colours plus b px of space under every line. */
	public void setColorsAndBorder(int style, int c1, int c2, int b) {
		setColors(style, c1, c2);
		spacing = b;
		// The spacing becomes part of lineHeight, so getTextHeight and every line's position
		// include it.
		lineHeight += b;
	}

	public void setText(String s, int w) {
		wrapText(s, w);
	}

	/** Wraps s to w px (colour runs carry over to the next line), stores and returns the lines. */
	public String[] wrapText(String s, int w) {
		if (s == null) {
			s = "";
		}
		text = s;
		width = w;
		// New text always starts scrolled to the top.
		scrollY = 0;
		Font f = GameScreen.smallFont;
		Vector v = new Vector();
		StringBuffer line = new StringBuffer();
		String open = null;
		int lw = 0;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int t = tag(s, i);
			if (t != -1) {
				// The tag stays in the line, and open remembers it so a wrapped line reopens the
				// same colour. "^" clears it.
				open = t == -2 ? null : s.substring(i, i + 8);
				line.append(t == -2 ? "^" : open);
				i += t == -2 ? 0 : 7;
				continue;
			}
			int cw = f.charWidth(ch);
			// Wrapping is per character, not per word. The lw > 0 test puts a character wider than
			// w on a line of its own instead of producing an empty line.
			if (ch == '\n' || (lw + cw > w && lw > 0)) {
				v.addElement(line.toString());
				line.setLength(0);
				lw = 0;
				if (open != null) {
					line.append(open);
				}
				if (ch == '\n') {
					continue;
				}
			}
			line.append(ch);
			lw += cw;
		}
		// The last line is always added, so "" gives one empty line and a trailing '\n' gives an
		// empty last line.
		v.addElement(line.toString());
		lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	public int getTextHeight() {
		return lines == null ? 0 : lines.length * lineHeight;
	}

	/** Width of the widest '\n'-separated line of s, unwrapped, markup excluded. */
	public int measureText(String s) {
		int m = 0;
		// a runs up to the length itself, so a trailing '\n' adds a final empty segment of width
		// 0.
		for (int a = 0, b; a <= s.length(); a = b + 1) {
			b = s.indexOf('\n', a);
			if (b < 0) {
				b = s.length();
			}
			m = Math.max(m, drawMarked(null, s.substring(a, b), 0, 0, 0, true, -1));
		}
		return m;
	}

	/** Draws every line from (x, y - scrollY/10); with a visible height, clipped to it. */
	public void draw(Graphics g, int x, int y) {
		if (lines == null) {
			return;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (maxHeight > 0) {
			// scrollY is in tenths of a pixel. For example, 100 px of text with maxHeight 40
			// allows at most 600, which shifts the lines up 60 px. Text shorter than maxHeight
			// pins scrollY to 0.
			scrollY = Math.max(0, Math.min(scrollY, (getTextHeight() - maxHeight) * 10));
			// The clip is one pixel wider on each side so outlines at the edges are not cut off.
			g.clipRect(x - 1, y, width + 2, maxHeight);
		} else {
			scrollY = 0;
		}
		for (int i = 0; i < lines.length; i++) {
			drawLine(g, lines[i], x, y - scrollY / 10 + i * lineHeight, -1);
		}
		// Restores the caller's clip.
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws lines first..first+n-1 as a dialog page. While revealState is 1 the page types out:
	 * line visibleLines shows charIndex characters, one more every call; when the page is done,
	 * visibleLines = first + n and revealState = 0.
	 */
	public void drawRange(Graphics g, int x, int y, int first, int n) {
		if (lines == null) {
			return;
		}
		int end = Math.min(first + n, lines.length);
		for (int i = first; i < end; i++) {
			// While a page reveals, lines after the one being typed are not drawn.
			if (revealState == 0 || i < visibleLines) {
				drawLine(g, lines[i], x, y + (i - first) * lineHeight, -1);
			} else if (i == visibleLines) {
				drawLine(g, lines[i], x, y + (i - first) * lineHeight, charIndex);
			}
		}
		if (revealState != 1) {
			return;
		}
		// A page that starts beyond visibleLines begins its reveal at its own first line.
		if (visibleLines < first) {
			visibleLines = first;
		}
		// max -2 counts only visible characters, so the reveal does not spend calls on markup.
		if (visibleLines < end && charIndex < drawMarked(null, lines[visibleLines], 0, 0, 0, true, -2)) {
			charIndex++;
		} else if (visibleLines + 1 >= end) {
			visibleLines = first + n;
			revealState = 0;
		} else if (++revealTimer >= LINE_PAUSE) {
			revealTimer = 0;
			charIndex = 0;
			visibleLines++;
		}
	}

	void drawLine(Graphics g, String s, int x, int y, int max) {
		if (style == 1) {
			drawMarked(g, s, x + 1, y + 1, color2, true, max);
		} else if (style == 2) {
			for (int d = 0; d < 4; d++) {
				// Java's % keeps the sign, so d = 0..3 gives the offsets (-1,0), (0,-1), (1,0),
				// (0,1).
				drawMarked(g, s, x + (d - 1) % 2, y + (d - 2) % 2, color2, true, max);
			}
		}
		drawMarked(g, s, x, y, color, false, max);
	}

	/** -2 for "^" at i, the colour of a "<rrggbb>" tag at i, else -1. */
	static int tag(String s, int i) {
		if (s.charAt(i) == '^') {
			return -2;
		}
		// A tag needs six characters between '<' and '>' that parse as hex. Anything else leaves
		// the '<' as visible text.
		if (s.charAt(i) == '<' && i + 7 < s.length() && s.charAt(i + 7) == '>') {
			try {
				return Integer.parseInt(s.substring(i + 1, i + 7), 16);
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	/**
	 * The shared markup routine of Panel and Menu. Draws at most max visible characters of s
	 * (all when max is -1) at (x, y) top-left in smallFont, starting in color; with plain the
	 * tags are skipped but colour stays color. Returns the width drawn. g null only measures;
	 * max -2 returns the count of visible characters instead.
	 */
	static int drawMarked(Graphics g, String s, int x, int y, int color, boolean plain, int max) {
		Font f = GameScreen.smallFont;
		StringBuffer run = new StringBuffer();
		int c = color, w = 0, k = 0;
		if (g != null) {
			g.setFont(f);
		}
		// The extra step at i == n acts like a "^" and flushes the final run.
		for (int i = 0, n = s.length(); i <= n; i++) {
			int t = i < n ? tag(s, i) : -2;
			if (t == -1) {
				// '\n' is never drawn or counted. With max >= 0, characters past max are dropped.
				if (s.charAt(i) != '\n' && (max < 0 || k < max)) {
					run.append(s.charAt(i));
					k++;
				}
				continue;
			}
			if (run.length() > 0) {
				if (g != null) {
					g.setColor(plain ? color : c);
					g.drawString(run.toString(), x + w, y, Graphics.TOP | Graphics.LEFT);
				}
				w += f.stringWidth(run.toString());
				run.setLength(0);
			}
			// With plain the tags are still skipped, but the colour used when drawing stays color.
			c = t == -2 ? color : t;
			i += t >= 0 ? 7 : 0;
		}
		return max == -2 ? k : w;
	}
}
