package unnamed;

/** A text attached to a map tile by setNote (op 17). */
public class Note {
	int x, y;
	String text;

	Note(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}
}
