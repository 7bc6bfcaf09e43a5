package unnamed;

/** An (id, value) pair: party member, quest, or an inventory stack. */
public class DataEntry {
	/** Hero, quest, item or equipment id. */
	int id;
	/** Stack count; for activeQuests 1 = main quest. */
	int value;
	/** Kill counters of a kind-2 quest in killCounters, one per requirement pair. */
	int[] progress;
}
