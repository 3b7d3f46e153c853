/*
 * Holds one purchase two ways. The raw JSON and signature are kept exactly as given, so they can
 * be verified or sent on unchanged. Four fields read from that JSON are kept beside them: order
 * id, product id, token and developer payload.
 */
package com.alsalin.games.worldship.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, parsed from Google Play's purchase JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException out of the constructor, so no Purchase exists for
        // data that does not parse.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing key, so these getters never return null
        // once the JSON has parsed.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        // Used in consume error messages; it prints the full original JSON.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
