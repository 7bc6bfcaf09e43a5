package unnamed;

/** One record of /skill.tbd. */
public class SkillInfo {
	int id;
	String name;
	/** 0 physical damage, 1 magic damage, 2 heal, 3/4 no effect line. */
	int kind;
	/** 0 one target, else all. */
	int target;
	int power;
	/** MP cost at level 0..9; shown and paid as scaleStat(level, cost). */
	int cost;
	/** Percent of attack (kind 0) or magic attack (kinds 1, 2) added to power. */
	int percentBonus;
	/** Battle effect names, "null" for none. */
	String castEffect, hitEffect;
	/** Description text. */
	String info;
	/** Battle line shown when the skill is used. */
	String message;
}
