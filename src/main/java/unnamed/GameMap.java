package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of the walking screen, read from /map/<name>.txt: UTF-8 text, one record per
 * line, numbers comma-separated, '#' starts a comment, blank lines are skipped.
 *   size,columns,rows
 *   tile,tileWidth,tileHeight
 *   tileset,image        picture /<image>.png (ImageLoader.load); its tiles are numbered 1,2,...
 *                        left to right, top to bottom
 *   back                 followed by `rows` lines of `columns` tile numbers drawn under the
 *                        sprites (0 = nothing)
 *   fore                 the same, drawn over the sprites
 *   walk                 followed by `rows` lines of `columns` flags: 1 walkable, 0 blocked
 */
public class GameMap {
	/**
	 * Tile sizes from the file are cast to short.
	 */
	public short tileWidth = 16, tileHeight = 16;
	/** Size of the map in pixels. */
	public int pixelWidth, pixelHeight;
	/** Frames of screen shake left; GameScreen counts it down while `shaking`. */
	public int shakeTime;
	int columns, rows, viewWidth, viewHeight, viewX, viewY, offsetX, offsetY, shakePower;
	boolean shakeVertical;
	/** back, fore and walk grids, [layer][row][column]. */
	short[][][] layers = new short[3][0][0];
	Image tiles;

	/** A map seen through a view of w x h pixels. */
	public GameMap(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	/** Reads /map/<name>.txt; reset also clears the map offset and the shake. */
	public void load(String name, boolean reset) {
		String[] lines = AnimData.readLines("/map/" + name + ".txt");
		int layer = -1, row = 0;
		columns = rows = 0;
		// Cleared first, so a file without a size line leaves empty grids and isWalkable is always
		// false.
		layers = new short[3][0][0];
		tiles = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int[] v = AnimData.ints(line);
			if (line.startsWith("size,") && v.length >= 2) {
				columns = v[0];
				rows = v[1];
				// The size line must come before the layer lines; rows read earlier would be lost
				// when the grids are replaced.
				layers = new short[3][rows][columns];
			} else if (line.startsWith("tile,") && v.length >= 2) {
				tileWidth = (short) v[0];
				tileHeight = (short) v[1];
			} else if (line.startsWith("tileset,")) {
				// 8 is the length of "tileset,".
				tiles = ImageLoader.load(line.substring(8).trim(), 1, null);
			} else if (line.equals("back") || line.equals("fore") || line.equals("walk")) {
				layer = line.equals("back") ? 0 : line.equals("fore") ? 1 : 2;
				row = 0;
			} else if (layer >= 0 && row < rows) {
				for (int c = 0; c < columns && c < v.length; c++) {
					layers[layer][row][c] = (short) v[c];
				}
				row++;
			}
		}
		// Computed after all lines are read, so the size and tile records may come in any order.
		pixelWidth = columns * tileWidth;
		pixelHeight = rows * tileHeight;
		if (reset) {
			offsetX = offsetY = shakeTime = 0;
		}
	}

	public boolean isWalkable(int col, int row) {
		return col >= 0 && row >= 0 && col < columns && row < rows && layers[2][row][col] != 0;
	}

	/** Whether the tile under pixel (px,py) is walkable; false outside the map. */
	public boolean isWalkableAt(int px, int py) {
		// The px and py checks matter because -1 / 16 is 0 in Java, which would map a pixel left
		// of the map onto column 0.
		return px >= 0 && py >= 0 && isWalkable(px / tileWidth, py / tileHeight);
	}

	/** The map pixel shown at the view's top-left corner. */
	public void scrollTo(int x, int y) {
		viewX = x;
		viewY = y;
	}

	/** Opcode 47: moves the whole map picture by (x,y) pixels on the screen (0,0 restores it). */
	public void setMapPos(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/** Opcode 53: shakes the map by power px, for frames frames, up and down or left and right. */
	public void shake(int power, int frames, boolean vertical) {
		shakePower = power;
		shakeTime = frames;
		shakeVertical = vertical;
	}

	public void paintBackground(Graphics g, int x, int y) {
		paint(g, x, y, layers[0]);
	}

	public void paintForeground(Graphics g, int x, int y) {
		paint(g, x, y, layers[1]);
	}

	/** Draws the tiles of one layer that fall in the view, whose corner is at screen (x,y). */
	void paint(Graphics g, int x, int y, short[][] grid) {
		// A missing tileset, or one narrower than a tile, draws nothing.
		int perRow = tiles == null ? 0 : tiles.getWidth() / tileWidth;
		if (perRow == 0) {
			return;
		}
		int sx = x + offsetX - viewX, sy = y + offsetY - viewY;
		if (shakeTime > 0) {
			// The sign alternates as shakeTime counts down, so the map jumps back and forth each
			// frame.
			int d = (shakeTime & 1) == 0 ? shakePower : -shakePower;
			if (shakeVertical) {
				sy += d;
			} else {
				sx += d;
			}
		}
		g.setClip(x, y, viewWidth, viewHeight);
		// Only the visible tiles are drawn. A 320 px view at x 0 with sx -100 gives c0 = 6 and c1
		// = 420 / 16 = 26.
		int c0 = Math.max(0, (x - sx) / tileWidth), c1 = Math.min(columns - 1, (x + viewWidth - sx) / tileWidth);
		int r0 = Math.max(0, (y - sy) / tileHeight), r1 = Math.min(rows - 1, (y + viewHeight - sy) / tileHeight);
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				// Tile numbers start at 1. Number 10 with 8 tiles per row and 16 px tiles is
				// picked from (16,16).
				int t = grid[r][c] - 1;
				if (t >= 0) {
					ImageLoader.drawRegion(g, tiles, t % perRow * tileWidth, t / perRow * tileHeight,
							tileWidth, tileHeight, 0, sx + c * tileWidth, sy + r * tileHeight);
				}
			}
		}
	}
}
