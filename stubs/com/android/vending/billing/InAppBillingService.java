// Stand-in for Google Play's in-app billing service. Billing is supported; owned purchases are
// kept in memory; consuming removes one. It answers unpaid: a buy intent leads to no payment,
// and only addPurchase, a test's own call, records a paid purchase.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.PendingIntent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "BillingStub";
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private final Context context;
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** Records a paid purchase: purchaseData is Google Play's purchase JSON, signed by signature. */
    public synchronized void addPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        owned.put(json.getString("purchaseToken"), new String[] { json.getString("productId"), purchaseData, signature });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + type);
        // Only inapp at apiVersion 3 or above gives OK; subs always gives BILLING_UNAVAILABLE
        // here, whereas Google Play supports subscriptions from API version 3.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku);
        Bundle bundle = new Bundle();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, 0));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Log.i(TAG, "getPurchases " + skus);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + purchaseToken);
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
