// Stand-in for the in-app billing sample helper's Purchase (Google Play billing is not on this machine).
package com.zenrinia.android.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/** The receipt: {"productId": sku, "developerPayload": payload}. */
	public String getOriginalJson() {
		try {
			// Google's receipt also carries orderId, purchaseToken and more.
			return new JSONObject().put("productId", sku).put("developerPayload", developerPayload).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return "Purchase " + getOriginalJson();
	}
}
