package unnamed;

/**
 * One record of /equip.tbd; id equals the array position. A record of type 4 is a set: its
 * stats are the set bonus and setPieces lists the ids of its pieces.
 */
public class EquipData {
	/** Colour of each type (tier 0..3, 4 = set) for message titles. */
	static final int[] typeColors = {0xffffff, 0x3cdc3c, 0x00aeff, 0xc864ff, 0xffff00};
	/** The same colours as text tags, closed by "^" after the name. */
	static final String[] typePrefixes = {"<ffffff>", "<3cdc3c>", "<00aeff>", "<c864ff>", "<ffff00>"};
	/**
	 * Indexed by slot 0..3.
	 */
	static final String[] slotNames = {"武器", "衣服", "鞋子", "饰品"};

	/**
	 * Tables are indexed by id directly.
	 */
	int id;
	String name;
	/** Position of the set record this piece belongs to, 0 for none. */
	int setId;
	/** Tier 0..3, 4 = set record. */
	int type;
	/** Job that may wear it, matched against Hero.allowedJobs. */
	int job;
	int requiredLevel;
	/** 0 weapon, 1 clothes, 2 shoes, 3 accessory. */
	int slot;
	/**
	 * For a set record these are the set bonus.
	 */
	int hp, mp, attack, defense, magicAttack, magicDefense, speed, critical;
	int price;
	/** Description; for a set record the comma list of its pieces. */
	String description;
	/** Set records only: piece ids, their names and the bonus text. */
	int[] setPieces;
	String[] setPieceNames;
	String setEffect;
}
