/*
 * Runs GooglePlayHelper's purchase handling end to end under Robolectric, against the
 * InAppBillingService that AppHost registers. The tests check three things: SharedPreferences
 * "purchases", the log lines Lua calls leave under the Cocos2dxLuaJavaBridge tag, and which tokens
 * the service consumes. Each test starts the game through AppHost.launch. Then setUp begins a
 * billing session with a generated RSA key, pay drives one purchase through onActivityResult, and
 * beats records the heartbeats at which Lua function 21 is called. Ids 21 to 24 are the four Lua
 * callbacks initWithKey receives.
 */
package com.alsalin.games.worldship;

import static com.alsalin.games.worldship.WorldshipTest.count;
import static com.alsalin.games.worldship.WorldshipTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Generated once per class load and shared by every test: KEYS signs purchases the helper
     * should accept, and OTHER_KEYS signs ones its verification must reject.
     */
    private static final KeyPair KEYS = keys();
    private static final KeyPair OTHER_KEYS = keys();
    private static final String LUA = "Cocos2dxLuaJavaBridge";
    private InAppBillingService service;
    private Worldship game;
    private SharedPreferences prefs;

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        // Signs the string's bytes with the same algorithm IabHelper.verify uses and encodes with
        // padded standard base64, which Android's decoder accepts.
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static String purchase(String orderId) {
        // The product id is always 1 and the token is token- plus the order id, so a
        // consumePurchase token-GPA.X line in the service log names the purchase; GPA.1, for
        // example, gives token-GPA.1.
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"1\",\"purchaseToken\":\"token-" + orderId + "\",\"developerPayload\":\"\"}";
    }

    @Before
    public void startGame() {
        service = AppHost.registerBilling();
        game = AppHost.launch().get();
        prefs = game.getSharedPreferences("purchases", 0);
    }

    /** A new billing session with the test key, as at the next start of the app. */
    private void setUp() {
        // Records the count first, since earlier sessions in the same test have already logged the
        // setup message.
        long setups = count("GooglePlayHelper", "Setup finished.");
        GooglePlayHelper.initWithKey(game, Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()), 21, 22, 23, 24);
        AppHost.await(() -> count("GooglePlayHelper", "Setup finished.") > setups);
    }

    /** Buys product 1; Google Play answers with the purchase signed by key, paid or not. */
    private String pay(String orderId, PrivateKey key, boolean paid) throws Exception {
        GooglePlayHelper.payForProduct(1, 21);
        // The helper launches Google Play's purchase screen with request code 10001, the code the
        // result below must carry to be matched.
        assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
        String signature = sign(key, purchase(orderId));
        // An unpaid purchase is not added to the service's owned items;
        // failedConsumeIsKeptAndRetriedAtNextSetup relies on this to make the consume fail.
        if (paid) service.addPurchase(purchase(orderId), signature);
        game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase(orderId)).putExtra("INAPP_DATA_SIGNATURE", signature));
        return signature;
    }

    private void awaitSaved(int slots) {
        // purchasenum is how many slots the helper has saved, so waiting on it waits for the
        // background consume and save.
        AppHost.await(() -> prefs.getInt("purchasenum", 0) == slots);
    }

    /** Beats the heart n times and returns the beats, from 0, at which Lua got a purchase. */
    private static List<Integer> beats(int n) {
        List<Integer> sent = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long before = count(LUA, "function 21 ");
            GooglePlayHelper.onHeatBeat();
            // A heartbeat counts when a new "function 21 " log line appeared during it.
            if (count(LUA, "function 21 ") > before) sent.add(i);
        }
        return sent;
    }

    private static String lastLua(int function) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LUA);
        for (int i = logs.size() - 1; i >= 0; i--) {
            // Scans from the newest entry, so repeated calls yield the latest argument.
            if (logs.get(i).msg.startsWith("function " + function + " ")) return logs.get(i).msg.substring(("function " + function + " ").length());
        }
        return null;
    }

    @Test
    public void purchaseIsConsumedSavedAndSentUntilConfirmed() throws Exception {
        setUp();
        String signature = pay("GPA.1", KEYS.getPrivate(), true);
        awaitSaved(1);
        assertEquals("GPA.1", prefs.getString("orderid0", ""));
        assertTrue(logged(LUA, "function 22 "));

        // Twenty-two beats show the resend period: the saved purchase goes to Lua twice, 11 beats
        // apart.
        List<Integer> sent = beats(22);
        assertEquals(2, sent.size());
        assertEquals(11, sent.get(1) - sent.get(0));
        JSONObject toLua = new JSONObject(lastLua(21));
        // Lua gets the signature base64-encoded a second time, over the bytes of the already
        // base64 signature string.
        assertEquals(Base64.getEncoder().encodeToString(signature.getBytes()), toLua.getString("signature"));
        assertEquals(purchase("GPA.1"), toLua.getString("originals"));

        GooglePlayHelper.payWebSuccess("GPA.1");
        JSONObject paid = new JSONObject(lastLua(24));
        assertEquals("GPA.1", paid.getString("orderid"));
        assertEquals(1, paid.getInt("productid"));
        // After confirmation the slot is no longer sent, even over a full 11-beat period.
        assertEquals(0, beats(11).size());

        GooglePlayHelper.dispose();
        // dispose unbinds the one billing connection that setUp made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void leftoverPurchasesAreConsumedAtSetup() throws Exception {
        service.addPurchase(purchase("GPA.0"), sign(KEYS.getPrivate(), purchase("GPA.0")));
        // Signed by the wrong key, GPA.X fails verification in the inventory query and is never
        // consumed; only GPA.0 lands in slot 0.
        service.addPurchase(purchase("GPA.X"), sign(OTHER_KEYS.getPrivate(), purchase("GPA.X")));
        setUp();
        awaitSaved(1);
        assertEquals("GPA.0", prefs.getString("orderid0", ""));
        assertFalse(logged("BillingStub", "consumePurchase token-GPA.X"));
    }

    @Test
    public void shippedKeyVerifiesNothingAndNoServiceMeansNoBilling() throws Exception {
        service.addPurchase(purchase("GPA.0"), sign(KEYS.getPrivate(), purchase("GPA.0")));
        // initGooglePlay uses the key shipped in the app rather than KEYS, so the purchase signed
        // with KEYS does not verify and is not consumed.
        Worldship.initGooglePlay(21, 22, 23, 24);
        AppHost.await(() -> logged("GooglePlayHelper", "Query inventory finished."));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("BillingStub", "consumePurchase"));

        // With the service gone from the package manager, startSetup's lookup finds nothing and
        // reports failure at once, so the log check below needs no waiting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(
                new android.content.ComponentName("com.android.vending", InAppBillingService.class.getName()));
        Worldship.initGooglePlay(21, 22, 23, 24);
        assertTrue(logged("GooglePlayHelper", "Problem setting up in-app billing: IabResult: Billing service unavailable"));
    }

    @Test
    public void savedSlotsAreSentAgainAfterRestartUntilConfirmed() throws Exception {
        setUp();
        pay("GPA.1", KEYS.getPrivate(), true);
        awaitSaved(1);
        pay("GPA.2", KEYS.getPrivate(), true);
        awaitSaved(2);
        // Confirms only the first purchase; the second stays saved and is sent again by the next
        // session.
        GooglePlayHelper.payWebSuccess("GPA.1");

        setUp();
        // One send in 11 beats, and it carries GPA.2, the only slot not yet confirmed.
        assertEquals(1, beats(11).size());
        assertTrue(lastLua(21).contains("GPA.2"));
        GooglePlayHelper.payWebSuccess("GPA.2");
        // After both slots are confirmed, purchasebeg reads 1 and the next session sends nothing.
        assertEquals(1, prefs.getInt("purchasebeg", 0));

        setUp();
        assertEquals(0, beats(11).size());
    }

    @Test
    public void failedConsumeIsKeptAndRetriedAtNextSetup() throws Exception {
        setUp();
        // Unpaid, so the service does not own the purchase and the consume fails; the helper keeps
        // its JSON in purchase0jsoninfo and calls Lua function 23 instead of saving a slot.
        String signature = pay("GPA.1", KEYS.getPrivate(), false);
        AppHost.await(() -> prefs.getInt("purchase_consume_num", 0) == 1);
        assertEquals(purchase("GPA.1"), prefs.getString("purchase0jsoninfo", ""));
        assertTrue(logged(LUA, "function 23 "));
        assertEquals(0, prefs.getInt("purchasenum", 0));

        // Once the purchase is owned, the next setup's inventory query finds it, consumes it,
        // saves it to a slot and clears the kept JSON.
        service.addPurchase(purchase("GPA.1"), signature);
        setUp();
        awaitSaved(1);
        assertEquals("", prefs.getString("purchase0jsoninfo", ""));
    }

    @Test
    public void refusedPurchasesAreNotConsumed() throws Exception {
        setUp();
        // A purchase signed by OTHER_KEYS fails handleActivityResult's verification, so no consume
        // starts.
        pay("GPA.1", OTHER_KEYS.getPrivate(), false);
        assertTrue(logged("GooglePlayHelper", "Signature verification failed"));
        GooglePlayHelper.payForProduct(1, 21);
        // A canceled result with null data is reported as a user cancellation.
        game.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(logged("GooglePlayHelper", "User canceled"));
        // Sleeps and idles so that any consume queued on the worker thread would have logged
        // before the check.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("BillingStub", "consumePurchase"));
        assertEquals(0, prefs.getInt("purchasenum", 0));

        service.addPurchase(purchase("GPA.2"), sign(KEYS.getPrivate(), purchase("GPA.2")));
        // With GPA.2 already owned by the service, the helper shows an "Item Already Owned"
        // dialog.
        GooglePlayHelper.payForProduct(1, 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Item Already Owned", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
