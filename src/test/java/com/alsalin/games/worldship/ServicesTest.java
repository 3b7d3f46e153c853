/*
 * Tests that the game passes its start-up, screen, role, payment and ad events on to the
 * analytics, tracking and ad SDKs, each replaced by a stub that logs its calls under its own tag.
 * Each test starts the game with AppHost.launch and calls the game's static helpers. It then
 * searches the captured log with logged and count from WorldshipTest, so an expected call shows up
 * as a substring of some log line.
 */
package com.alsalin.games.worldship;

import static com.alsalin.games.worldship.WorldshipTest.count;
import static com.alsalin.games.worldship.WorldshipTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.Session;
import com.ralbefen.HUMarketing.AppKeys;
import com.ralbefen.HUMarketing.HUMarketing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Test
    public void startScreenReachesAnalyticsOnceInitialized() {
        ActivityController<Worldship> controller = AppHost.launch();
        // No screen view is logged before initGooglePlay; after it, leaving and returning through
        // pause, stop and restart is expected to report the Start screen.
        assertFalse(logged("GoogleAnalyticsStub", "screenview"));
        Worldship.initGooglePlay(0, 0, 0, 0);
        controller.pause().stop().restart();
        assertTrue(logged("GoogleAnalyticsStub", "YOUR_GOOGLE_ANALYTICS_ID {&t=screenview} screen=Start"));
    }

    @Test
    public void roleAndPayEventsReachAnalyticsAndAppsFlyer() {
        AppHost.launch();
        RalbeFenHelper.roleRegister("r1", "Ann", "s1");
        RalbeFenHelper.roleLogin("r1", 3, "s1");
        // The amount 499 is expected as 4.99, that is divided by 100, in both the analytics and
        // the AppsFlyer purchase event.
        RalbeFenHelper.pay("r1", "s1", "o1", 3, 499, 60, 3);
        assertTrue(logged("HUAnalyticsStub", "characterSignup {") && logged("HUAnalyticsStub", "rn=Ann"));
        assertTrue(logged("HUAnalyticsStub", "characterSignin"));
        assertTrue(logged("HUAnalyticsStub", "pa=4.99"));
        assertTrue(logged("AppsFlyerStub", "sendTrackingWithEvent purchase 4.99 USD"));
    }

    @Test
    public void channelsAreReportedFromThePlistKeysLoadedOnce() {
        AppHost.launch();
        assertTrue(logged("AppsFlyerStub", "sendTracking key=YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(logged("TapjoyStub", "requestTapjoyConnect YOUR_TAPJOY_ID"));
        assertTrue(logged("GocpaStub", "reportDevice YOUR_GOCPA_APP_ID YOUR_GOCPA_ADVERTISER_ID false"));
        assertTrue(logged("KuADCPAStub", "startTracking YOUR_KuADCPA_ID"));
        assertTrue(logged("ChartboostStub", "startWithAppId YOUR_CHARTBOOST_ID"));
        assertTrue(logged("SponsorPayStub", "start YOUR_SPONSORPAY_APP_ID YOUR_SPONSORPAY_USER_ID"));
        // PartyTrack is expected not to be started at launch.
        assertFalse(logged("PartyTrackStub", "start"));

        // A second loadAppKeys after launch is expected to keep the changed value, as the keys are
        // loaded only once.
        AppKeys.TAPJOY_ID = "changed";
        HUMarketing.loadAppKeys(Worldship.instance);
        assertEquals("changed", AppKeys.TAPJOY_ID);

        // Paying through HUMarketing directly with a value map is expected to send no AppsFlyer
        // purchase event.
        Map<String, String> payment = new HashMap<>();
        payment.put("value", "1.99");
        HUMarketing.pay(Worldship.instance, payment);
        assertFalse(logged("AppsFlyerStub", "sendTrackingWithEvent"));
    }

    @Test
    public void chartboostFollowsTheGameAndShowsCachedAds() {
        AppHost.launch().pause().stop().destroy();
        for (String call : new String[] { "onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy" }) {
            assertTrue(call, logged("ChartboostStub", call));
        }
        // Showing before any preload fails with NO_AD_FOUND because the Chartboost stub's cache is
        // empty; after a preload the same location displays.
        ChartboostHelper.onLoadInterstitial("Leaderboard");
        assertTrue(logged("Chartboost", "DID FAIL TO LOAD INTERSTITIAL 'Leaderboard Error: NO_AD_FOUND"));
        ChartboostHelper.onPreloadInterstitial();
        ChartboostHelper.onLoadInterstitial("Leaderboard");
        assertTrue(logged("Chartboost", "DID DISPLAY INTERSTITIAL: Leaderboard"));
        ChartboostHelper.onPreloadMoreApps();
        ChartboostHelper.onMoreApps();
        assertTrue(logged("Chartboost", "DID DISPLAY MORE APPS: Game Screen"));
        ChartboostHelper.onPreloadVideo();
        ChartboostHelper.onLoadVideo();
        assertTrue(logged("Chartboost", "DID DISPLAY REWARDED VIDEO 'Achievements'"));
        // The first InPlay click comes before its preload, so only the click after the preload
        // shows, giving a count of 1.
        ChartboostHelper.onInPlayButtonClick();
        ChartboostHelper.onPreloadInPlayButtonClick();
        ChartboostHelper.onInPlayButtonClick();
        assertEquals(1, count("ChartboostStub", "InPlay show Game Over"));
        // The Chartboost stub never has an ad on screen, so back is not consumed.
        assertFalse(ChartboostHelper.onBackPressed());
    }

    @Test
    public void aarkiShowsTheInterstitialFetchedAtRegistration() {
        AppHost.launch();
        // The interstitial fetched during launch must be available, which in the Aarki stub
        // requires registration to have happened first.
        assertTrue(logged("WarShip_Aarki", "Interstitial is available"));
        new AarkiHelper().showInterstitial();
        assertTrue(logged("WarShip_Aarki", "Interstitial ad shown"));
        new AarkiHelper().showAds();
        assertTrue(logged("WarShip_Aarki", "Ad showed"));
    }

    @Test
    public void tapjoyCallsReachTheConnectedService() {
        AppHost.launch();
        TapJoyHelper.actionFreshComplete();
        TapJoyHelper.showOffers();
        TapJoyHelper.showDisplayAds(Worldship.instance);
        TapJoyHelper.showDirectPlayView(Worldship.instance);
        assertTrue(logged("TapjoyStub", "actionComplete YOUR_TAPJOY_ACTION_ID"));
        assertTrue(logged("TapjoyStub", "showOffers"));
        assertTrue(logged("TapjoyStub", "getDisplayAd"));
        assertTrue(logged("TapJoyt", "contentAvailable: true"));
        assertTrue(logged("TapJoyt", "direct play content did show"));
    }

    @Test
    public void mobileAppTrackerFallsBackToAndroidIdAndMeasuresSessions() {
        AppHost.launch();
        // The Android id call is waited for with AppHost.await rather than checked at once, as it
        // may be logged after launch returns. The session is then expected to be measured exactly
        // once.
        AppHost.await(() -> logged("MobileAppTrackerStub", "setAndroidId"));
        assertEquals(1, count("MobileAppTrackerStub", "measureSession"));
    }

    @Test
    public void facebookIsActivatedAndGetsOtherActivityResults() {
        Worldship game = AppHost.launch().get();
        assertTrue(logged("FacebookStub", "activateApp YOUR_FACEBOOK_APP_ID"));
        // With an active session set, only request code 64206 is expected to reach the Facebook
        // stub, not 10001. The session is cleared afterwards so later code sees none.
        Session.setActiveSession(new Session());
        game.onActivityResult(64206, -1, new Intent());
        game.onActivityResult(10001, -1, new Intent());
        Session.setActiveSession(null);
        assertEquals(1, count("FacebookStub", "onActivityResult"));
        assertTrue(logged("FacebookStub", "onActivityResult 64206 -1"));
    }
}
