package unnamed;

/**
 * One record of /getchance.tbd: the drops of the fighter whose fightNpcs index is id. kind 0
 * draws from the item table, 1 from the equipment table; rates[i] is the percent chance of
 * itemIds[i]; at most count drops.
 */
public class ChanceEntry {
	/**
	 * drop() finds the record by its position in dropChances, not by this field.
	 */
	int id;
	int kind;
	int[] itemIds;
	int[] rates;
	int count;
}
