package unnamed;

import java.util.Vector;

/** Gold and the three bag tabs, each a Vector of DataEntry (id, value = count). */
public class Inventory {
	int gold;
	/** Items of kind 0 and 1. */
	Vector items = new Vector();
	Vector equips = new Vector();
	/** Items of kind 2. */
	Vector questItems = new Vector();

	Vector itemList(int id) {
		// id must be a valid index into GameScreen.itemTable. The item's kind alone decides which
		// tab it goes to.
		return GameScreen.itemTable[id].kind == 2 ? questItems : items;
	}

	void addItem(int id, int n) {
		add(itemList(id), id, n);
	}

	void removeItem(int id, int n) {
		remove(itemList(id), id, n);
	}

	int getItemCount(int id) {
		return count(itemList(id), id);
	}

	void addEquipment(int id, int n) {
		add(equips, id, n);
	}

	/** Removing more than is held, or an id not held, empties the stack or does nothing. */
	void removeEquipment(int id, int n) {
		remove(equips, id, n);
	}

	int countEquipment(int id) {
		return count(equips, id);
	}

	/** A new Vector of the equipment stacks for the given slot; callers may remove from it. */
	Vector getEquipsOfType(int slot) {
		Vector v = new Vector();
		for (int i = 0; i < equips.size(); i++) {
			DataEntry e = (DataEntry) equips.elementAt(i);
			// The entries are the bag's own DataEntry objects. Changing a value changes the bag,
			// but removing an entry from the returned Vector does not.
			if (GameScreen.equipTemplates[e.id].slot == slot) {
				v.addElement(e);
			}
		}
		return v;
	}

	static DataEntry find(Vector list, int id) {
		for (int i = 0; i < list.size(); i++) {
			DataEntry e = (DataEntry) list.elementAt(i);
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	static void add(Vector list, int id, int n) {
		// A zero or negative n is ignored, so add never creates an empty stack.
		if (n < 1) {
			return;
		}
		DataEntry e = find(list, id);
		if (e == null) {
			e = new DataEntry();
			e.id = id;
			list.addElement(e);
		}
		e.value += n;
	}

	static void remove(Vector list, int id, int n) {
		DataEntry e = find(list, id);
		if (e != null) {
			e.value -= n;
			// A stack is dropped as soon as its count reaches 0 or below.
			if (e.value <= 0) {
				list.removeElement(e);
			}
		}
	}

	static int count(Vector list, int id) {
		DataEntry e = find(list, id);
		return e == null ? 0 : e.value;
	}
}
