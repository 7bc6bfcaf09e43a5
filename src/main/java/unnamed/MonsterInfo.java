package unnamed;

/** One record of /fightnpc.tbd: a fighter template. Records 0..2 are the heroes (id = hero id). */
public class MonsterInfo {
	/**
	 * Position in /fightnpc.tbd. Quest kill requirements refer to fighters by this index.
	 */
	int id;
	String name;
	/** Row of levelTable the fighter grows by. */
	int growthIndex;
	/** null when the file holds "null". */
	String description;
	int hp, mp, attack, defense, magicAttack, magicDefense, speed, critical;
	/** Battle image name, monster class ("物" or "法"), allowed equipment jobs (comma list, heroes only). */
	String battleImage, fighterClass, jobList;
	int expReward, goldReward;
}
