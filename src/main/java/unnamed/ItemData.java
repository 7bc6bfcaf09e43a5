package unnamed;

/** One record of /item.tbd; id equals the array position. */
public class ItemData {
	/**
	 * Index into GameScreen.itemTable, which Inventory looks items up by.
	 */
	int id;
	String name;
	/** 0 usable anywhere, 1 only in battle, 2 quest item (kept in Inventory.questItems). */
	int kind;
	/** 0 one hero, 1 the whole party. */
	int target;
	int hpRestore, hpPercent, mpRestore, mpPercent;
	int price;
	/** Built by the loader: restore summary and the file's text. */
	String description;
}
