/*
 * Holds one binding to the billing service. startSetup must finish before the other calls, since
 * each of them goes through the mService it sets, and dispose clears that binding. A purchase
 * spans two calls that share mRequestCode and mPurchaseListener: launchPurchaseFlow stores them
 * and starts Google Play's screen, then the host's onActivityResult must pass its result to
 * handleActivityResult. That method matches the request code, parses and checks the data, and
 * calls the listener once. Inventory and consume requests share one worker thread and one
 * main-thread handler for their replies.
 */
package com.alsalin.games.worldship.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Works against Google Play's in-app billing service (API version 3, item type "inapp"). Async
 * operations run one at a time off the main thread and call their listeners on it. Purchases are
 * accepted only when their signature verifies against the public key given to the constructor.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Response codes from the service itself; 0 is also what responseOf reports when a bundle
     * carries no code.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Negative codes mark failures found here rather than ones reported by the service.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Replies from the worker thread are posted through this handler, so listeners run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread means a consume queued after an inventory query starts only when the query
     * is done.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set by launchPurchaseFlow and read by handleActivityResult; a null listener means no flow is
     * pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives the activity passed in, so the binding is not tied to
        // one activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the billing service and checks that it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package makes the bind intent resolve only within Google Play's package.
        intent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect leaves mService null until the system reconnects;
                // onServiceConnected then runs again, which also calls the setup listener again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // The listener sees success only when the service reports 0 for API version 3
                    // and in-app items; a RemoteException becomes -1001.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // Checking queryIntentServices first avoids binding when nothing resolves the intent.
        // Either failure reports code 3 at once, on the caller's thread. It also clears
        // mServiceConn, so dispose does not unbind a connection that was never made.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinds only when a connection was made; clearing the field afterwards makes a second
        // dispose do nothing.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** Lists the owned purchases whose signatures verify. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                // Null asks the service for the first page; each reply may carry a token for the
                // next one.
                String continueToken = null;
                try {
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                        int response = responseOf(owned);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            break;
                        }
                        // The two lists are index-aligned: signature i belongs to purchase data i.
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < data.size(); ++i) {
                            // A purchase that fails verification is logged and left out of the
                            // inventory, so it is never handed on for consuming; the rest of the
                            // page still counts.
                            if (verify(data.get(i), signatures.get(i))) {
                                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                            } else {
                                Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
                            }
                        }
                        // A missing token ends the loop. For example, two pages with one token
                        // between them take two getPurchases calls.
                        continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continueToken != null);
                } catch (RemoteException e) {
                    // Any failure keeps the purchases added from earlier pages, and the listener
                    // gets them along with the error code.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        });
    }

    /**
     * Asks the service for a buy intent and starts it for result with requestCode. The result
     * comes back through handleActivityResult; a failure here goes to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        try {
            // The last argument is the developer payload, sent empty.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = responseOf(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Any non-zero code from the service goes to the listener as is, with no purchase,
                // and nothing is stored.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can match the result,
            // which arrives only after this method returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            // The flow never started, so the stored listener is dropped and a late result with
            // this code is ignored.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            // A remote failure happens before anything is stored, so no flow is left pending.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Takes the purchase flow's result; returns false for another request code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or when no flow is pending, are left for the caller to
        // handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow reports once; a second result with the
        // same code returns false.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // The checks run in order: cancel, missing data, failure codes, signature, then JSON
        // parsing. Only the last branch yields a purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response = responseOf(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
                // A non-OK activity result that carries response 0 still fails, as code 6. For
                // example, resultCode RESULT_FIRST_USER with RESPONSE_CODE 0 gives 6, while any
                // non-zero RESPONSE_CODE is passed through unchanged.
                result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response,
                        "Problem purchasing item.");
            } else if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
                // Missing data or a missing signature counts as failed verification, the same as a
                // bad signature.
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    // Verified data that is not valid JSON is reported as a bad response.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Asks the service to consume the purchase's token. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The service consumes by token, so a Purchase whose JSON lacked purchaseToken
                    // sends an empty string.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets the same Purchase back, so it can tell which item the
                        // result is for.
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    private static int responseOf(Bundle bundle) {
        // A null bundle or a missing RESPONSE_CODE counts as success (0). The value is read as any
        // Number, so Integer and Long both work.
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /** SHA1withRSA against the base64 X.509 key; a key that does not parse verifies nothing. */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded and parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(android.util.Base64.decode(mSignatureBase64, android.util.Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signed bytes come from the string in the platform's default charset and must
            // match the bytes Google Play signed.
            sig.update(signedData.getBytes());
            // The signature arrives base64-encoded and is decoded with default flags, which accept
            // padded standard base64.
            return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, including bad base64 or a wrong key type, is logged and treated as not
            // verified.
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
