// Stand-in for the in-app billing sample helper IabHelper (Google Play billing is not on this machine).
// Setup succeeds and nothing is owned: every purchase answers unpaid with a failed result. Only a
// test's own call to markPaidForTest makes a sku paid; it is then bought, listed in the inventory
// until consumed, and consumed. Every answer comes on the main thread.
package com.zenrinia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	private static final Set<String> paidSkus = new HashSet<String>();

	/** Test hook: marks a sku paid, as if the user had paid for it on Google Play. */
	public static synchronized void markPaidForTest(String sku) {
		paidSkus.add(sku);
	}

	private static synchronized boolean isPaid(String sku) {
		return paidSkus.contains(sku);
	}

	private static synchronized boolean consume(String sku) {
		return paidSkus.remove(sku);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : paidSkus) {
				inventory.add(new Purchase(sku, ""));
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Unlike the sample helper, which throws IllegalStateException before setup or while another
	 * async operation runs, this one never checks.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		final Purchase purchase = isPaid(sku) ? new Purchase(sku, extraData) : null;
		final IabResult result = purchase != null ? new IabResult(true, "Purchase successful.")
				: new IabResult(false, "Not paid: " + sku + " (Google Play billing is not available)");
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = consume(purchase.getSku()) ? new IabResult(true, "Successful consume of sku " + purchase.getSku())
				: new IabResult(false, "Item not owned: " + purchase.getSku());
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** No purchase activity is ever started, so no activity result belongs to billing. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Empty; the sample's dispose unbinds the billing service.
	 */
	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
