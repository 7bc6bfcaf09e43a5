package unnamed;

/** One record of /lvup.tbd: what one level adds to a hero's stats. */
public class LevelGrowth {
	int id;
	/**
	 * Each value is added to the matching hero stat once per level gained.
	 */
	int hpGrowth, mpGrowth, attackGrowth, defenseGrowth;
	int magicAttackGrowth, magicDefenseGrowth, speedGrowth, criticalGrowth;
	/** Experience per level, from the comma list in the file. */
	int[] levelExp;
}
