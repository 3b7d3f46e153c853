/*
 * Drives Google Play in-app billing for the game and passes each purchase to Lua through
 * Cocos2dxLuaJavaBridge function handles. initWithKey stores the handles and starts IabHelper
 * setup. Once setup succeeds it opens the "purchases" preferences, retries consumptions recorded
 * as failed, consumes whatever the inventory query returns and reloads undelivered purchases. A
 * purchase goes from launchPurchaseFlow to consumeAsync to the consume listener, which saves it as
 * an indexed record in preferences and queues it in sPurchase, guarded by lock. onHeatBeat reports
 * queued entries to Lua, and payWebSuccess drops a delivered order from both preferences and the
 * queue.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsalin.games.worldship.util.Base64;
import com.alsalin.games.worldship.util.IabHelper;
import com.alsalin.games.worldship.util.IabResult;
import com.alsalin.games.worldship.util.Inventory;
import com.alsalin.games.worldship.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayHelper {
	private static final String TAG = "GooglePlayHelper";
	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;
	// The helper object
	public static IabHelper sHelper;
    private static Context sContext;
    /**
     * Consumed purchases waiting for the server to confirm delivery. It is created in initWithKey,
     * and AddPurchase, onHeatBeat and payWebSuccess touch it only while holding lock.
     */
    private static List<HeatBeatItem> sPurchase;
    private static boolean bDebug = true;
    
	/**
	 * Product ids indexed from one by payForProduct, so id 3 selects "3"; an id outside 1 to 7
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static String itemids[] = { "1","2","3","4","5","6","7"};
	/**
	 * Set only after billing setup succeeds, so heartbeats before then report nothing.
	 */
	private static boolean sInit = false;
	private static Object lock = new Object();
	/**
	 * Lua function handles stored by initWithKey; a value of 0 means no callback and is checked
	 * before each call.
	 */
	private static int sPaySuccessCallBack = 0;
	private static int sLoadingShowFunc = 0;
	private static int sLoadingHideFunc = 0;
	private static int sPayRalbeFenFunc = 0;
	
	private static SharedPreferences sPreferences;
	private static SharedPreferences.Editor sEditor;
	// Listener that's called when we finish querying the items we own
	private static IabHelper.QueryInventoryFinishedListener sGotInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (sHelper == null || result.isFailure()) { return;}
            if (result == null) { return;}
            
            Log.d(TAG, "Query inventory was successful.");
            // Consumes every owned purchase, so items left unconsumed by an earlier run still
            // reach the consume listener and get delivered.
            List<Purchase> purchases = inventory.getAllPurchases();
            for(Purchase p : purchases){
            	Log.d(TAG, "Query inventory orderid = " + p.getOrderId() );
            	sHelper.consumeAsync(p, sConsumeFinishedListener);
            }
            Log.d(TAG, "Query inventory index = "+ itemids.length);
        }
    };
    
    // Callback for when a purchase is finished
    private static IabHelper.OnIabPurchaseFinishedListener sPurchaseFinishedListener = 
    		new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)  {
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                // 7: item already owned
                if( result.getResponse() == 7 ){
	                // Posted to the UI thread because Android dialogs must be shown there.
	                Worldship.instance.runOnUiThread(new Runnable() {
	                  @Override
	                  public void run() {
		                	new AlertDialog.Builder(sContext).setTitle("")
				          			.setMessage("Item Already Owned")
				          			.setPositiveButton("OK", null).show();
	                	} // end run
	                });
                }
                return;
            }else {
            	Log.d(TAG, "Success!");
            	if ( sLoadingShowFunc != 0 ){
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sLoadingShowFunc, "" );
					Cocos2dxLuaJavaBridge.releaseLuaFunction(sLoadingShowFunc);
            	}
            	
            	// Consuming makes the item buyable again; storing and delivery happen only in
            	// sConsumeFinishedListener.
            	sHelper.consumeAsync(purchase, sConsumeFinishedListener);
            }
        }
    };
    
    // Called when consumption is complete
    private static IabHelper.OnConsumeFinishedListener sConsumeFinishedListener =
        new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (result.isSuccess()) {
                // successfully consumed, so we store the purchase and queue it for delivery
                Log.d(TAG, "Consumption successful. Provisioning.");
				
				// The purchase is persisted before it is queued, so it survives a restart and
				// requestPayDelay can queue it again. A count of 0 makes the next heartbeat report
				// it at once. The failed-consume record for the same order is then cleared so
				// consumeDelayPurchase won't retry it.
				saveItem(purchase);				
                HeatBeatItem pay = new HeatBeatItem();
                pay.purchase = purchase;
                pay.count = 0;
                AddPurchase(pay);
                removeConsumeDelayPurchase(purchase.getOrderId());
                
            }else {
            	if ( sLoadingHideFunc != 0 ){
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sLoadingHideFunc, "" );
					Cocos2dxLuaJavaBridge.releaseLuaFunction(sLoadingHideFunc);
            	}            	
            	// Records the purchase under the purchase<N> keys so consumeDelayPurchase retries
            	// it after the next successful setup.
            	saveConsumeFailed(purchase);
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(TAG, msg);
        }
    }

	public static Context getContext() {
        return sContext;
    }

    public static Activity getActivity() {
    	// Holds only if the context given to initWithKey is an Activity; otherwise this throws
    	// ClassCastException.
    	return (Activity)sContext;
    }
	
	/**
	 * The four int arguments are Lua handles for purchase success, loading show, loading hide and
	 * server-confirmed delivery; payForProduct later replaces the success handle.
	 */
	public static void initWithKey(Context context,
	String base64EncodedPublicKey, int func, int showfunc ,int hidefunc, int payHappyUniversefunc) {
		sContext = context;
		sPurchase = new ArrayList<HeatBeatItem>();
		sPaySuccessCallBack = func;
		sLoadingShowFunc = showfunc;
		sLoadingHideFunc = hidefunc;
		sPayRalbeFenFunc = payHappyUniversefunc;

		// Create the helper, passing it our context and the public key to verify
		// signatures with
		Log.d(TAG, "Creating IAB helper. sPaySuccessCallBack="+func+" sLoadingShowFunc="+ showfunc + " sLoadingHideFunc=" + hidefunc);
		sHelper = new IabHelper(getContext(), base64EncodedPublicKey);
		Log.d(TAG, "Starting setup.");
		sHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// There was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result );
				}else{
					// Runs first because consumeDelayPurchase, the consume listener and
					// requestPayDelay all read or write sPreferences and sEditor.
					sPreferences = getActivity().getSharedPreferences("purchases", Context.MODE_APPEND);
					sEditor = sPreferences.edit();
					consumeDelayPurchase();
					sInit = true;					
					sHelper.queryInventoryAsync(sGotInventoryListener);
					requestPayDelay();
					Log.d(TAG, "Querying inventory. Setup successful. ");				
				}
			}
		});
	}
	
	public static void payForProduct( int id,int paySuccessCallBack  ){
		
		// Maps the one-based id to an entry of itemids.
		String sid = itemids[id - 1];
		
		LogD( "payForProduct invoked " + id +" sid="+ sid);
		// Each purchase replaces the success callback that later heartbeats report to.
		sPaySuccessCallBack = paySuccessCallBack;
		sHelper.launchPurchaseFlow(getActivity(), sid, RC_REQUEST,sPurchaseFinishedListener);		
	}
	
	/** Passes an activity result on to the billing helper; returns whether it was handled */
	public static boolean onActivityResult(int requestCode, int resultCode,
			Intent data) { 

	// Pass on the activity result to the helper for handling
	LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
	boolean handled = sHelper.handleActivityResult(requestCode, resultCode, data);
	if ( handled ){
        LogD("handled = TRUE");
	} else {
		LogD("handled = FALSE");
	}
	return handled ;
	}

	/**
	 * Appends a record at index purchasenum and increments the count. For example, with
	 * purchasenum 2 it writes orderid2, signature2, originals2 and type2 and stores 3. Live
	 * records are the indices from purchasebeg up to but not including purchasenum.
	 */
	private static void saveItem(final Purchase purchase){
		int purchasenum = sPreferences.getInt( "purchasenum", 0 );
		int purchasebeg = sPreferences.getInt( "purchasebeg", 0 );
		String strKey = "";
		strKey = "orderid" + purchasenum;
		sEditor.putString(strKey, purchase.getOrderId() );

		strKey = "signature" + purchasenum;
		sEditor.putString(strKey,purchase.getSignature() );
		
		strKey = "originals" + purchasenum;
		sEditor.putString(strKey,purchase.getOriginalJson() );

		strKey = "type" + purchasenum;
		sEditor.putString(strKey,purchase.getItemType() );

		
		sEditor.putInt( "purchasenum", purchasenum + 1);
		sEditor.putInt( "purchasebeg", purchasebeg);
		sEditor.commit();
		Log.d(TAG, "google play: OrderId=" + purchase.getOrderId() +"   purchasenum=" + purchasenum + "1");
	}
	
	/**
	 * Rebuilds the delivery queue from stored records between purchasebeg and purchasenum, each
	 * with count 0. Records whose order id, signature or originals were removed by payWebSuccess
	 * are skipped.
	 */
	public static void requestPayDelay(){
		Log.d(TAG, "requestPayDelay 3");		
		int purchasenum = sPreferences.getInt( "purchasenum", 0 );
		int purchasebeg = sPreferences.getInt( "purchasebeg", 0 );
		String strKey = "";
		if ( purchasenum <= purchasebeg ){
			Log.d(TAG, "google play: purchasenum<=0");
			return;
		}
		Log.d(TAG, "requestPayDelay purchasenum=" +purchasenum + "purchasebeg=" + purchasebeg);
		for ( int i = purchasebeg; i < purchasenum; ++ i ){
			strKey = "orderid" + i;
			String strOrderId = sPreferences.getString(strKey, "");
			strKey = "signature" + i;
			String strSignature = sPreferences.getString(strKey, "");

			strKey = "originals" + i;
			String strOriginals = sPreferences.getString(strKey, "");

			strKey = "type" + i;
			String strType = sPreferences.getString(strKey, "");
			
			Log.d(TAG, "google play: orderId=" + strOrderId +"signature=" + strSignature);
			
			if ( !strOrderId.isEmpty() && !strSignature.isEmpty() && !strOriginals.isEmpty()){
				try{
					Purchase saveValue = new Purchase(strType, strOriginals, strSignature);
					HeatBeatItem pay = new HeatBeatItem();
					pay.purchase = saveValue;
					pay.count = 0;
					AddPurchase(pay);
					}catch(Exception ex){
						Log.d(TAG, "");
						continue;
				}
				
			}					
		}		
	}
	
	/**
	 * Called once the server confirms an order. Empty slots and the matched slot move purchasebeg
	 * forward. For example, with beg 0 and num 3, slot 0 empty and slot 1 matching, beg ends at 1,
	 * and the next call moves past it.
	 */
	public static void payWebSuccess(String orderid){
		Log.d(TAG, "google play: payWebSuccess");
		int purchasenum = sPreferences.getInt( "purchasenum", 0 );
		int purchasebeg = sPreferences.getInt( "purchasebeg", 0 );
		String strKey = "";
		if ( purchasenum <=  purchasebeg ){
			Log.d(TAG, "google play: purchasenum<="+ purchasebeg);
			return ;
		}
		Log.d(TAG, "google play: purchasenum="+ purchasenum);
		for ( int i = purchasebeg; i < purchasenum; ++ i ){
			strKey = "orderid" + i;
			String strOrderId = sPreferences.getString(strKey, "");
			if( strOrderId.isEmpty() ){
				sEditor.putInt( "purchasebeg", i);
				continue;
			}
			Log.d(TAG, "google play: strOrderId="+ strOrderId);
			Log.d(TAG, "google play: orderid="+ orderid );
			Log.d(TAG, "google play: sPayRalbeFenFunc="+ sPayRalbeFenFunc );
			if( strOrderId.equals( orderid ) ){
				if(sPayRalbeFenFunc != 0)
				{
					strKey = "originals" + i;
					String originals = sPreferences.getString(strKey, "");
					try {
						JSONObject originals_json = new JSONObject(originals);
						// optInt yields 0 when productId is missing or not numeric.
						int productid = originals_json.optInt("productId");
						JSONObject json = new JSONObject();
						json.put("orderid",orderid);
						json.put("productid",productid);
						Log.d(TAG, "google play: orderId="+ orderid + " productid="+ productid );
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sPayRalbeFenFunc, json.toString());
						// The delivery handle is released after its first call.
						Cocos2dxLuaJavaBridge.releaseLuaFunction(sPayRalbeFenFunc);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				strKey = "orderid" + i;
				sEditor.remove( strKey );
				
				strKey = "signature" + i;
				sEditor.remove( strKey);
				
				
				strKey = "originals" + i;
				sEditor.remove( strKey);
				Log.d(TAG, "google play: orderid="+ orderid );
				sEditor.putInt( "purchasebeg", i);
			}
		}
		// A single commit applies every edit made in the loop.
		sEditor.commit();
		// Runs under lock because onHeatBeat walks the same list; only the first entry with this
		// order id is removed.
		synchronized(lock){
			for(int i = 0 ; i < sPurchase.size(); ++ i ){
				HeatBeatItem pay = sPurchase.get(i);
				if( orderid.equals(pay.purchase.getOrderId()) ){
					sPurchase.remove(pay);
					Log.d(TAG, "google play: orderid="+ orderid );
					break;
				}
			}
		}
	}
	
	/**
	 * A failure is handled exactly like success: the record is cleared, the order is dequeued and
	 * the delivery callback runs.
	 */
	public static void payWebFailedWithOpt(String orderid){
		payWebSuccess(orderid);
	}
	
    // We're being destroyed. It's important to dispose of the helper here!
    public static void dispose() {
		sHelper.dispose();
    }
    
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    
    public static void AddPurchase( HeatBeatItem purchase ){
    	synchronized(lock){
    		sPurchase.add(purchase);
    	}
    }
    /**
     * Holds lock for the whole pass so the queue can't change while succeedPurchase walks it.
     */
    public static void onHeatBeat(){
    	Log.d(TAG, "ConsumeFinish!!!!!" + " " + " onResume");
    	synchronized(lock){
    		if ( sInit )
    			succeedPurchase();
    	}
    }
    
    /**
     * Uses count as a countdown. At 0 the entry is reported and reset to 10; otherwise it is
     * decremented. An unconfirmed entry is therefore reported on heartbeats 1, 12, 23 and so on,
     * until payWebSuccess removes it. The caller must hold lock.
     */
    public static void succeedPurchase(){
    	for ( int i = 0 ; i < sPurchase.size(); ++i ){
    		HeatBeatItem pay = sPurchase.get(i);
    		if ( pay.getCount() == 0 ){
    			succeedPurchaseWithString(pay.purchase.getSignature(), pay.purchase.getOriginalJson());
    			pay.setCount(10);
        		Log.d(TAG, "ConsumeFinish SuccessdPurchase" + " " + "sigture:" 
        				+ pay.purchase.getSignature() + "sigture_data:"+ pay.purchase.getOriginalJson() );    			
    		}else {
    			pay.setCount(pay.getCount() -1);
        		Log.d(TAG, "ConsumeFinish SuccessdPurchase" + " " + "sigture:" 
        				+ pay.purchase.getSignature() + "sigture_data:"+ pay.purchase.getOriginalJson() 
        				+ "count="+ pay.getCount() );    			
    		}
    	}    	
    }
    
    /**
     * The success handle is not released here, so the same callback can take repeated reports of
     * an unconfirmed purchase.
     */
    private static void succeedPurchaseWithString( String signature, String signatureData  ){    	
    	if( sPaySuccessCallBack != 0 ){
    		Log.d(TAG, "succedPurchaseWithString enter" + " " + "signature:" + signature + "signature_data:"+ signatureData );
			JSONObject json = new JSONObject();
    		try {
				// The signature's bytes come from the platform default charset and are
				// Base64-encoded; originals is passed as the raw JSON string.
				json.put("signature",Base64.encode(signature.getBytes()));
				json.put("originals",signatureData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		Log.d(TAG, "succedPurchaseWithString callback string:" + json.toString());
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sPaySuccessCallBack, json.toString());
    	}
    };
    
    /**
     * Appends a failed consumption at index purchase_consume_num. The counter only grows; cleared
     * records stay as empty gaps.
     */
    private static void saveConsumeFailed(final Purchase purchase){
    	int purchase_consume_num = sPreferences.getInt( "purchase_consume_num", 0 );
    	if ( purchase_consume_num >= 0 ) {
    		String strkey = "purchase"+purchase_consume_num+"type";
    		sEditor.putString(strkey,purchase.getItemType());

    		strkey = "purchase"+purchase_consume_num+"orderid";
    		sEditor.putString(strkey,purchase.getOrderId());
    		
    		strkey = "purchase"+purchase_consume_num+"signature";
    		sEditor.putString(strkey,purchase.getSignature());
    		
    		strkey = "purchase"+purchase_consume_num+"jsoninfo";
    		sEditor.putString(strkey,purchase.getOriginalJson());
    		
    		sEditor.putInt("purchase_consume_num", purchase_consume_num + 1);
    		sEditor.commit();
    	}    	
    }
    
    /**
     * Retries every recorded index from 0, skipping cleared ones. A successful retry goes through
     * sConsumeFinishedListener, which stores, queues and clears the record. A failure appends a
     * new record.
     */
    private static void consumeDelayPurchase(){
    	int purchase_consume_num = sPreferences.getInt( "purchase_consume_num", 0 );
    	for ( int i = 0 ; i < purchase_consume_num ; ++ i ){
    		String strkey = "purchase" + i +"type";
    		String strType = sPreferences.getString(strkey, "");
    		
    		strkey = "purchase" + i +"signature";
    		String strSignature = sPreferences.getString(strkey, "");
    		
    		strkey = "purchase" + i +"jsoninfo";
    		String strJsonInfo = sPreferences.getString(strkey, "");
    		
    		// Skips entries already removed by removeConsumeDelayPurchase.
    		if(strJsonInfo.isEmpty() == false) {
	    		try {
	    			Purchase purchase = new Purchase(strType, strJsonInfo, strSignature);
	    			sHelper.consumeAsync(purchase, sConsumeFinishedListener);
		    	}
		    	catch (Exception e) {
		    		Log.d(TAG, "Error consume again: id" + i  + "message" + e.getMessage());
		    	}    			
    		}
    	}
    }
    
    /**
     * Clears all four keys of each record matching the order id, but leaves purchase_consume_num
     * unchanged.
     */
    private static void removeConsumeDelayPurchase( String orderid ){
    	int purchase_consume_num = sPreferences.getInt( "purchase_consume_num", 0 );
    	for ( int i = 0 ; i < purchase_consume_num ; ++ i ){    		
    		String strkey = "purchase" + i +"orderid" ;
    		String strOrderId = sPreferences.getString(strkey, "");
    		if(strOrderId.isEmpty() == false) {
	    		if ( strOrderId.equals( orderid ) ) {
	    			sEditor.remove(strkey);	    			
	    			strkey = "purchase" + i +"type" ;
	    			sEditor.remove(strkey);	
	    			
	    			strkey = "purchase" + i +"signature" ;
	    			sEditor.remove(strkey);	
	    			
	    			strkey = "purchase" + i +"jsoninfo" ;
	    			sEditor.remove(strkey);	
	    		}
    		}	        		
    	}
    	sEditor.commit();
    }
}
