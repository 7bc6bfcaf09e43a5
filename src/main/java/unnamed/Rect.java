package unnamed;

/** A rectangle in pixels. */
public class Rect {
	public int x, y, width, height;
}
