/*
 * Tests the game's main activity Worldship and its static helpers: startup and lifecycle, device
 * info, links, web views, video playback and restart through an alarm. AppHost.launch creates and
 * starts the activity, and the game keeps its views, scale factors and dialog in static fields
 * that the tests read directly. logged and count search Robolectric's captured log for a tag and
 * substring and are shared with ServicesTest. timers counts threads named the way java.util.Timer
 * names its own, to check that one timer starts with the game and ends after destroy.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.security.Permission;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WorldshipTest {
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void launchRunsTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before launch lets the test check that launch clears existing
        // notifications.
        nm.notify(5, new Notification());
        long timers = timers();
        ActivityController<Worldship> controller = AppHost.launch();
        Worldship game = controller.get();

        assertSame(game, Worldship.instance);
        assertSame(Worldship.getGLSurfaceView(), ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(Worldship.m_webLayout.getParent());
        // The horizontal scale is the display width over 1136, so a 568-pixel-wide display gives
        // 0.5.
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth() / 1136f, Worldship.m_scaleX, 0.0001f);
        assertEquals(0, shadowOf(nm).size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(logged("FacebookStub", "activateApp"));
        assertTrue(logged("HUAnalyticsStub", "initWithAppKey"));
        assertSame(game, RalbeFenHelper.getActivity());
        // Exactly one timer thread is added. After the 1.5 s sleep, idle runs whatever was posted
        // to the main looper, and at least two heartbeats are expected.
        assertEquals(timers + 1, timers());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(count("HeatBeat", "onHeatBeat") >= 2);

        controller.pause().stop().destroy();
        // The timer thread ends some time after destroy, so the count is polled until it returns
        // to the value taken before launch.
        AppHost.await(() -> timers() == timers);
    }

    @Test
    public void lifecycleTogglesWakeLockAndCallsLua() {
        ActivityController<Worldship> controller = AppHost.launch();
        Worldship game = controller.get();
        // Pause is expected to release the wake lock, and resume to take it again.
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // gameOnResume reaches Lua only after setLuaInit, and then once for the single pause and
        // resume that follow.
        assertEquals(0, count("Cocos2dxLuaJavaBridge", "gameOnResume"));
        Worldship.setLuaInit();
        controller.pause().resume();
        assertEquals(1, count("Cocos2dxLuaJavaBridge", "global gameOnResume 1"));

        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());
    }

    @Test
    public void deviceInfo() {
        AppHost.launch();
        String uuid = Worldship.getUUID();
        // Parsing and printing must give back the same string, so the id is in canonical UUID
        // form. A second call must give a different id, so none is kept between calls.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, Worldship.getUUID());
        assertEquals(Build.MODEL, Worldship.getDeviceName());
        assertEquals("Worldship", Worldship.getApplicationName());
    }

    @Test
    public void turnToPageViewsTheUrl() {
        Worldship game = AppHost.launch().get();
        Worldship.turnToPage("http://example.com/news");
        // The link is opened through the main looper, so the started intent appears only after
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/news", started.getDataString());
    }

    @Test
    public void webViewsAreSizedKeepLinksAndGoAway() {
        AppHost.launch();
        Worldship.openWebview("http://example.com/");
        shadowOf(Looper.getMainLooper()).idle();
        // The web view box is 712 by 472 design pixels scaled, with a -5 top margin. The int casts
        // cut toward zero, so at scale 0.5 it is 356 by 236 with margin -2.
        assertEquals((int) (712 * Worldship.m_scaleX), Worldship.m_lytp.width);
        assertEquals((int) (472 * Worldship.m_scaleY), Worldship.m_lytp.height);
        assertEquals((int) (-5 * Worldship.m_scaleY), Worldship.m_lytp.topMargin);
        WebView web = Worldship.m_webView;
        assertSame(Worldship.m_topLayout, web.getParent());
        assertSame(Worldship.m_webLayout, Worldship.m_topLayout.getParent());
        // The progress dialog stays up until the page finishes loading.
        assertTrue(Worldship.m_dialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/");
        assertFalse(Worldship.m_dialog.isShowing());
        // Both URLs are taken over: the http link loads in the same web view, while the tel: link
        // is not loaded, so the last URL stays the previous one.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/next"));
        assertEquals("http://example.com/next", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345"));
        assertEquals("http://example.com/next", shadowOf(web).getLastLoadedUrl());

        // Removal also runs on the main looper; it empties the web layout and drops the dialog.
        Worldship.removeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Worldship.m_webLayout.getChildCount());
        assertNull(Worldship.m_dialog);

        Worldship.openHelpView("http://example.com/help");
        shadowOf(Looper.getMainLooper()).idle();
        // The help view uses a wider 870-pixel box and a top margin of 2, and it shows a dialog.
        assertEquals((int) (870 * Worldship.m_scaleX), Worldship.m_lytp.width);
        assertEquals((int) (2 * Worldship.m_scaleY), Worldship.m_lytp.topMargin);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoPlaysAndFiresMovieCallBackOnce() {
        ActivityController<Worldship> controller = AppHost.launch();
        Worldship.isVideoBack = false;
        Worldship.playVideo4Android("http://example.com/intro.mp4", "skip");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The video is started for a result with request code 1, and that intent is reused to
        // build VideoActivity by hand.
        assertEquals(1, request.requestCode);
        controller.pause();

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, request.intent).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        VideoView view = (VideoView) layout.getChildAt(0);
        assertEquals("http://example.com/intro.mp4", shadowOf(view).getVideoURIString());
        // The second child is clicked twice, and completion is reported while the activity is
        // already finishing, so the callback meets repeated end events.
        layout.getChildAt(1).performClick();
        assertTrue(video.isFinishing());
        layout.getChildAt(1).performClick();
        video.onCompletion(null);

        // The cancelled result and the resumes that follow must together call movieCallBack
        // exactly once.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        controller.pause().resume();
        assertEquals(1, count("Cocos2dxLuaJavaBridge", "global movieCallBack 1"));
    }

    @Test
    public void restartSetsTheAlarmAndTheReceiverStartsTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.launch();
        long before = System.currentTimeMillis();
        // The security manager turns System.exit into a SecurityException so the test JVM keeps
        // running. It allows every other permission and is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Worldship.restart();
            throw new AssertionError("restart did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is expected about 100 ms after the call, so its time must lie between before +
        // 100 and now + 100.
        assertTrue(alarm.triggerAtTime >= before + 100 && alarm.triggerAtTime <= System.currentTimeMillis() + 100);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RestartReceiver.class.getName(), fired.getComponent().getClassName());

        new RestartReceiver().onReceive(app, fired);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts LogoActivity from a non-activity context, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
