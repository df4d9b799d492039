// Stand-in for Google Play in-app billing's purchase record (the IabHelper helper's Purchase): the
// store's signed purchase data, read as JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// Only order id, product id, payload and token are read; the sample billing helper's
		// Purchase also keeps package name, purchase time and state.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
		this.token = o.optString("purchaseToken");
	}

	public String getItemType() { return itemType; }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }
	public String getOrderId() { return orderId; }
	public String getSku() { return sku; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getToken() { return token; }
}
