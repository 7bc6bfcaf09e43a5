package unnamed;

/** One record of /mission.tbd. The int lists are null when the file holds "null". */
public class QuestInfo {
	int id;
	String name;
	/** 1 collect items, 2 kill monsters. */
	int kind;
	/** Description text. */
	String text;
	/** (item id, count) pairs for kind 1, (fightNpcs index, count) pairs for kind 2. */
	int[] requirements;
	int rewardExp;
	int rewardMoney;
	/** (item id, count) pairs. */
	int[] rewardItems;
	/** Equipment ids, one piece each. */
	int[] rewardEquips;
}
