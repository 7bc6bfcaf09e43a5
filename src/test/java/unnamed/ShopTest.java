package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shop of the 商人 (/script/shop.s) in a new game: buying (state 13) and selling (state 14)
 * with the keys, and the rules on price, money, count held and the rebuilt sale list.
 * Prices: item 1 金创药 60, item 11 人参 200, equipment 4 木刀 150, 39 铜戒指 1025.
 */
public class ShopTest {
	/**
	 * The key codes are InputHandler bits, set directly as the pressed state of a frame.
	 */
	static final int FIRE = InputHandler.FIRE, RIGHT = InputHandler.RIGHT, LEFT = InputHandler.LEFT;
	static GameScreen screen;

	@BeforeClass
	public static void createScreen() throws Exception {
		// Reuses WorldTest's screen, so the MIDP context and the tables are loaded once for the
		// class.
		WorldTest.createScreen();
		screen = WorldTest.screen;
	}

	@Before
	public void newGame() {
		InputHandler.pressed = 0;
		screen.loadStage(false, 0);
		// The start script runs to the end before the shop opens, so every test starts with 500
		// gold.
		WorldTest.play();
		screen.loadScript("/shop.s");
		// the dialog: reveal, close; then the choice 买装备/买道具/卖东西/离开
		keys(0, FIRE, FIRE);
		assertEquals(12, GameScreen.screenState);
	}

	static void keys(int... ks) {
		for (int k : ks) {
			WorldTest.frame(k);
		}
	}

	/** Option n of the choice on screen. */
	static void choose(int n) {
		// n must be an option on screen, or this loop never ends; the cursor moves one option a
		// frame.
		while (screen.choiceMenu.selectedIndex != n) {
			keys(screen.choiceMenu.selectedIndex < n ? InputHandler.DOWN : InputHandler.UP);
		}
		keys(FIRE);
		// the answer script runs a line a frame
		while (GameScreen.screenState == 5 && GameScreen.scriptState != 2) {
			keys(0);
		}
	}

	/** Row n of the shop list. */
	static void row(int n) {
		// Only moves down: n must be at or below the row already selected.
		while (screen.shopList.selectedIndex < n) {
			keys(InputHandler.DOWN);
		}
	}

	static int gold() {
		return GameScreen.inventory.gold;
	}

	@Test
	public void buyingIsCappedByMoneyAndChargedAfterTheGoods() {
		choose(1);
		assertEquals(13, GameScreen.screenState);
		assertArrayEquals(GameScreen.shopStocks[19], screen.itemIds);
		assertEquals("60", screen.priceLabels[0]);
		// an item goes straight to the quantity page: 2 x 60
		keys(FIRE, RIGHT, RIGHT);
		assertEquals(2, screen.quantity);
		keys(FIRE);
		assertEquals(8, GameScreen.screenState);
		assertEquals(2, GameScreen.inventory.getItemCount(1));
		// 2 x 60 = 120 taken from the 500 of a new game.
		assertEquals(500 - 120, gold());
		keys(FIRE);
		assertEquals(13, GameScreen.screenState);
		// 380 buys one 人参 at 200, not two
		row(4);
		// Three steps are asked for, but 2 x 200 = 400 is more than 380, so the count stops at 1.
		keys(FIRE, RIGHT, RIGHT, RIGHT);
		assertEquals(1, screen.quantity);
		assertEquals("200", screen.priceLabels[4]);
		keys(InputHandler.RIGHT_SOFT, InputHandler.RIGHT_SOFT);
		assertEquals(12, GameScreen.screenState);
		// equipment: action menu 购买/详细信息/返回, one 木刀; 铜戒指 stays at 0 and costs nothing
		choose(0);
		row(1);
		keys(FIRE, FIRE, RIGHT, FIRE, FIRE);
		assertEquals(1, GameScreen.inventory.countEquipment(4));
		assertEquals(380 - 150, gold());
		row(2);
		keys(FIRE, InputHandler.DOWN, FIRE);
		assertEquals(10, GameScreen.screenState);
		keys(FIRE, InputHandler.UP, FIRE, RIGHT, RIGHT);
		assertEquals(13, GameScreen.screenState);
		// 1025 is more than the 230 left, so the count cannot leave 0, and confirming charges
		// nothing.
		assertEquals(0, screen.quantity);
		keys(FIRE);
		assertEquals(230, gold());
		assertEquals(0, GameScreen.inventory.countEquipment(39));
	}

	@Test
	public void sellingPaysAFifthCapsAtTheCountHeldAndRebuildsTheList() {
		// Gives 2 of item 1 (60 each, sold at 60 / 5 = 12) and one 木刀 (150, sold at 30).
		GameScreen.inventory.addItem(1, 2);
		GameScreen.inventory.addEquipment(4, 1);
		choose(2);
		choose(1);
		assertEquals(14, GameScreen.screenState);
		// the held items 3, 8, 12, 16 (initStartingState) and 1, at 20 % of their prices
		assertArrayEquals(new int[] {3, 8, 12, 16, 1}, screen.itemIds);
		for (int i = 0; i < 5; i++) {
			assertEquals(GameScreen.itemTable[screen.itemIds[i]].price / 5, screen.prices[i]);
		}
		row(4);
		// Three steps, capped at the 2 held; the LEFT below brings it back to 1.
		keys(FIRE, RIGHT, RIGHT, RIGHT);
		assertEquals(2, screen.quantity);
		keys(LEFT, FIRE);
		assertEquals(500 + 12, gold());
		assertEquals(1, GameScreen.inventory.getItemCount(1));
		assertEquals(0, screen.shopStep);
		row(4);
		keys(FIRE, RIGHT, FIRE);
		// Selling the last item 1 removes its row.
		assertArrayEquals(new int[] {3, 8, 12, 16}, screen.itemIds);
		assertEquals(14, GameScreen.screenState);
		// the last piece of equipment sold: an empty list goes back to the choice
		keys(InputHandler.RIGHT_SOFT);
		choose(0);
		assertArrayEquals(new int[] {4}, screen.itemIds);
		keys(FIRE, FIRE, RIGHT, FIRE);
		// 512 + 12 from the second 金创药 = 524, then + 30 for the 木刀.
		assertEquals(524 + 30, gold());
		assertEquals(12, GameScreen.screenState);
		choose(0);
		assertEquals(8, GameScreen.screenState);
		assertEquals("没有东西可以出售", screen.messageQueue.elementAt(0));
	}
}
