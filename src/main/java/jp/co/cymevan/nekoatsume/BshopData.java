/*
 * Sells the four gold fish packs through the activity's license checker. requestItems fills prices
 * and status, purchase opens a sale, and getResult reads its outcome from the activity's
 * waitingResult and pendingState flags, which the stateListener sets. run hands purchases the
 * store still holds to that same listener.
 */
package jp.co.cymevan.nekoatsume;

/**
 * The coin store: the four gold fish packs sold through the store, the gold fish each gives and
 * the prices the store quotes. It talks to the store through the activity's license checker, and
 * the store's answers to a purchase arrive at the activity's stateListener (RequestCallback), which
 * grants the gold fish and sets pendingState.
 */
public class BshopData {
	/**
	 * The index of a pack is shared by productIds, coinAmounts and prices, so all three must keep
	 * the same order.
	 */
	public String[] productIds = { "goldfish_1", "goldfish_2", "goldfish_3", "goldfish_4" };
	/** The gold fish each pack gives, as the store's labels (coinNames) name them. */
	public int[] coinAmounts = { 50, 120, 200, 300 };
	/**
	 * Filled by requestItems through query, in productIds order; an entry stays null when the
	 * store's answer does not list that product.
	 */
	public String[] prices = new String[4];
	/** The outcome of requestItems: -1 not asked yet, 0 every price read, 1 failed. */
	public int status = -1;

	final GameScene scene;
	final int requestCode;
	final String payload;

	/**
	 * requestCode identifies the store's purchase screen in onActivityResult; payload is passed to
	 * the store with each purchase and may be null.
	 */
	public BshopData(GameScene scene, int requestCode, String payload) {
		this.scene = scene;
		this.requestCode = requestCode;
		this.payload = payload;
	}

	/** Reads the products' prices from the store. */
	public void requestItems() {
		// Set to failed first, so a non-zero code from query leaves it at 1 without the price
		// check.
		status = 1;
		if (scene.activity.licenseChecker.query(productIds, prices) == 0) {
			status = 0;
			// Even when query returns 0, one missing price marks the whole request failed: if the
			// store sells only three of the four ids, prices holds one null and status ends at 1.
			for (int i = 0; i < prices.length; i++) {
				if (prices[i] == null) {
					status = 1;
				}
			}
		}
	}

	/**
	 * Buys product index. waitingResult stays true until the store has answered; getResult then
	 * tells the outcome.
	 */
	public void purchase(int index) {
		// pendingState is cleared before the sale starts, so getResult cannot report the previous
		// purchase's outcome once waitingResult drops.
		scene.activity.pendingState = 0;
		scene.activity.waitingResult = true;
		scene.activity.licenseChecker.buy(productIds[index], requestCode, payload, scene.activity.stateListener);
	}

	/** -1 while the purchase is open, then 1 for paid and 2 for not paid. */
	public int getResult() {
		// waitingResult is the gate: pendingState is read only after the listener has cleared it.
		if (scene.activity.waitingResult) {
			return -1;
		}
		return scene.activity.pendingState;
	}

	/**
	 * Settles a purchase left open when the game stopped: every pack the store still holds is
	 * handed to the stateListener like a new purchase.
	 */
	public void run() {
		scene.activity.licenseChecker.restore(scene.activity.stateListener);
	}
}
