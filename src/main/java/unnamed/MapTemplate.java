package unnamed;

/**
 * One record of /npc.tbd: the template new Sprite(MapTemplate) builds a map sprite from.
 * Record r is hero r's sprite for the party members (r = hero id).
 */
public class MapTemplate {
	/**
	 * Position of the record in /npc.tbd. The Sprite built from it keeps only its name, script,
	 * picture, kind and facing.
	 */
	int id;
	/** Sprite name, the findSprite key; a hero's sprite carries the hero's name. */
	String name;
	/** Animation /action/<animName>.an. */
	String animName;
	/** Picture /action/<pictureName>.png. */
	String pictureName;
	/** 0 player, 1 talkable, 2 roaming enemy, 3 drawn first, 4 follower, 5 drawn last. */
	byte kind;
	/** Script run on talk or contact ("/x.s" = /script/x.s), "" for none. */
	String script;
	/** Initial facing: 0 up, 1 down, 2 left, 3 right. */
	byte face;
}
