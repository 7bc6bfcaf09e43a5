package unnamed;

/** A script attached to a map tile by setTileScript (op 17). */
public class Note {
	int x, y;
	String script;

	/**
	 * Stores the tile position and the script text unchanged.
	 */
	Note(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.script = text;
	}
}
