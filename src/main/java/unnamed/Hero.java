package unnamed;

/** A party hero, built from its fightNpcs template by initHeroes. */
public class Hero {
	int id;
	String name, description;
	String battleImage, fighterClass, jobList;
	/**
	 * Row of levelTable this hero grows by, copied from the MonsterInfo template.
	 */
	int growthIndex;
	int[] levelExp;
	int level, expGained, expToNext;
	int hp, maxHp, mp, maxMp;
	int attack, defense, magicAttack, magicDefense, speed, critical;
	int skillCount;
	/** Learned skill ids, packed from the start; -1 = empty. */
	int[] skillIds = new int[8];
	/** Equipment ids by slot 0..3; slot 4 holds the active set record; -1 = empty. */
	int[] equipSlots = new int[5];
	/** Equipment jobs this hero may wear (EquipData.job). */
	int[] allowedJobs;
}
