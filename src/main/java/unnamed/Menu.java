package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items, rows visible at a time, moved with Up/Down (InputHandler).
 * Items may hold Panel's colour markup. Colours are 0xRRGGBB.
 */
public class Menu {
	/** Colour of the rows that are not selected. */
	static final int NORMAL = 0x653D03;

	String[] items = new String[0];
	public int itemCount, selectedIndex;
	/** Last drawn (or set) position, and the size set by setItems. */
	public int x, y, width, height;
	int rows, top;
	int itemHeight = 16;
	/** Extra px between rows. */
	public int lineGap;
	/** The selection wraps from the last item to the first and back; otherwise it stops. */
	public boolean cyclic = true;
	/** Draws arrows at the right edge while items lie above or below the visible rows. */
	public boolean scrollable;
	/** Marks the selected row with a frame instead of a filled bar. */
	public boolean framed;
	/** Text colour of the selected row, and the colour of its bar or frame. */
	public int textColor = 0xFFFFFF, highlightColor = 0xD69351;

	/**
	 * Shows items, rows at a time, w px wide; height becomes the rows' height. keep keeps the
	 * selection (brought into range), otherwise the first item is selected.
	 */
	public void setItems(String[] items, int rows, int w, boolean keep) {
		this.items = items;
		itemCount = items.length;
		this.rows = rows;
		width = w;
		if (!keep) {
			selectedIndex = 0;
		}
		// With no items this gives 0, because max(0, -1) is 0. drawList then draws no rows.
		selectedIndex = Math.max(0, Math.min(selectedIndex, itemCount - 1));
		setItemHeight(itemHeight);
	}

	public void setItemHeight(int h) {
		itemHeight = h;
		// The gap after the last row is not counted. For example, 4 rows of 16 px with gap 2 give
		// 4 * 18 - 2 = 70.
		height = rows * (h + lineGap) - lineGap;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Up/Down move the selection (the presses are consumed). */
	public void update() {
		if (itemCount == 0) {
			return;
		}
		if (InputHandler.isUpKey()) {
			// Only one of Up and Down is handled per update. If both were pressed, the Down press
			// stays pending until the next update.
			selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : cyclic ? itemCount - 1 : 0;
		} else if (InputHandler.isDownKey()) {
			selectedIndex = selectedIndex < itemCount - 1 ? selectedIndex + 1 : cyclic ? 0 : selectedIndex;
		}
	}

	public void draw(Graphics g, int x, int y) {
		drawList(g, x, y, 0, null);
	}

	/** Draws the visible rows at (x, y); col2[i], if given, right-aligned at x + width - inset. */
	public void drawList(Graphics g, int x, int y, int inset, String[] col2) {
		this.x = x;
		this.y = y;
		// The first visible row moves only as far as needed to keep the selection on screen.
		if (selectedIndex < top) {
			top = selectedIndex;
		}
		if (selectedIndex >= top + rows) {
			top = selectedIndex - rows + 1;
		}
		int pitch = itemHeight + lineGap;
		// This centres the text vertically in the row. The offset is negative when the row is
		// shorter than the font.
		int ty = (itemHeight - GameScreen.smallFont.getHeight()) / 2;
		for (int r = 0; r < rows && top + r < itemCount; r++) {
			int i = top + r, ry = y + r * pitch, c = NORMAL;
			if (i == selectedIndex) {
				g.setColor(highlightColor);
				if (framed) {
					g.drawRect(x, ry, width - 1, itemHeight - 1);
				} else {
					g.fillRect(x, ry, width, itemHeight);
				}
				c = textColor;
			}
			Panel.drawMarked(g, items[i], x + 4, ry + ty, c, false, -1);
			if (col2 != null && i < col2.length && col2[i] != null) {
				// Measuring with g null gives the width used to right-align the second column.
				int w = Panel.drawMarked(null, col2[i], 0, 0, 0, true, -1);
				Panel.drawMarked(g, col2[i], x + width - inset - w, ry + ty, c, false, -1);
			}
		}
		if (scrollable && itemCount > rows) {
			int ax = x + width - 6;
			g.setColor(NORMAL);
			if (top > 0) {
				g.fillTriangle(ax, y, ax - 4, y + 4, ax + 4, y + 4);
			}
			if (top + rows < itemCount) {
				// The down arrow sits on the bottom edge of the last visible row and points down.
				int by = y + rows * pitch - lineGap;
				g.fillTriangle(ax, by, ax - 4, by - 4, ax + 4, by - 4);
			}
		}
	}
}
