package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Soft-key, tab and menu labels in the label font. Colours are ARGB (alpha FF). The plain
 * routine draws in the main colour, the shadow routine first draws the shadow colour one
 * pixel down-right.
 */
public class TextRenderer {
	/** Height of the label font (soft-key labels sit at 240 - height - 2). */
	static int height = GameScreen.smallFont.getHeight();

	Font font = GameScreen.smallFont;
	int color = 0xFF000000, shadow = 0xFF000000;
	/** The prepared label and its width. */
	String text;
	int width;

	/** Reads the label font from path: three bytes, face, style and size as in Font.getFont. */
	public void load(String path) {
		// A missing resource, a short file or an out-of-range face, style or size lands in the
		// catch and keeps smallFont.
		try {
			InputStream in = getClass().getResourceAsStream(path);
			font = Font.getFont(in.read(), in.read(), in.read());
			in.close();
		} catch (Exception e) {
			font = GameScreen.smallFont;
		}
		// height is static, so a load moves the soft-key labels of every renderer.
		height = font.getHeight();
	}

	public void setColor(int c) {
		color = c;
	}

	public void setColors(int main, int shadow) {
		color = main;
		this.shadow = shadow;
	}

	/** Prepares a label: keeps it with its width until clear() or the next label. */
	public void setText(String s) {
		text = s;
		width = font.stringWidth(s);
	}

	/** Prepares a label for drawShadowText; one label is kept whatever its colours. */
	public void setShadowText(String s) {
		setText(s);
	}

	public void clear() {
		text = null;
		width = 0;
	}

	public int textWidth(String s) {
		// The cached width serves only the prepared label. A null s throws; a null text just
		// measures.
		return s.equals(text) ? width : font.stringWidth(s);
	}

	public void drawText(Graphics g, String s, int x, int y) {
		draw(g, s, x, y, color);
	}

	public void drawShadowText(Graphics g, String s, int x, int y) {
		// The shadow goes first so the main colour is painted over it.
		draw(g, s, x + 1, y + 1, shadow);
		draw(g, s, x, y, color);
	}

	void draw(Graphics g, String s, int x, int y, int c) {
		// The caller's font is put back after drawing.
		Font old = g.getFont();
		g.setFont(font);
		// Graphics.setColor takes 0xRRGGBB, so the alpha byte is dropped.
		g.setColor(c & 0xFFFFFF);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(old);
	}
}
