// Stand-in for the in-app billing sample helper's Inventory (Google Play billing is not on this machine).
package com.zenrinia.android.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void add(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/** The unconsumed purchase of this sku, or null if it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
