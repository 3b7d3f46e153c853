/*
 * Tests that Worldship.send schedules a local notification through AlarmManager, that firing the
 * scheduled PendingIntent posts it, and that Worldship.cancel removes it. oneOClock shifts the
 * default time zone so local time is 01:xx, today turns an hour and minute into that day's
 * expected trigger time, and alarms reads the schedule from Robolectric's shadow AlarmManager. The
 * default zone is JVM-wide, so the zone saved in the field is put back after each test.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ralbefen.pub.zjdg.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the clock's local time at 01:xx today, so that earlier and later hours are known. */
    private static void oneOClock() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the whole-hour offset that lands on local hour 1: at 06:xx UTC it is (25 - 6) % 24
        // = 19, giving GMT+19:00 and 6 + 19 = 25, which is 01 local; at 01:xx UTC it is 0.
        int offset = (25 - utcHour) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", offset)));
    }

    /**
     * Works in the default zone, so it must run after oneOClock to match what send computed.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void sendSchedulesEachIdMode() {
        oneOClock();
        AppHost.launch();
        Worldship.send("too late", 2001, 0, 0, 30);
        Worldship.send("too late", 1001, 0, 0, 0);
        // 00:30 and 00:00 are already past at 01:xx, so nothing is scheduled, not even for
        // tomorrow.
        assertEquals(0, alarms().getScheduledAlarms().size());

        // The 45 minutes are expected to be dropped for id 1005 but kept for 2003. Id 3 is
        // expected to use its 60 as seconds from now on the RTC clock, allowing 1000 ms of drift.
        Worldship.send("at five", 1005, 0, 5, 45);
        assertEquals(today(5, 0), alarms().getNextScheduledAlarm().triggerAtTime);
        Worldship.send("at half past three", 2003, 0, 3, 30);
        assertEquals(today(3, 30), alarms().getNextScheduledAlarm().triggerAtTime);
        long before = System.currentTimeMillis();
        Worldship.send("in a minute", 3, 60, 0, 0);
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(before + 60000, alarm.triggerAtTime, 1000);
    }

    @Test
    public void firedAlarmShowsNotificationAndCancelRemovesIt() throws Exception {
        AppHost.launch();
        Worldship.send("Your fleet is back", 7, 1, 0, 0);
        // Sending the PendingIntent fires the alarm without waiting out its delay, and idle lets
        // the main looper deliver it so the notification gets posted.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("Worldship", shadowOf(shown).getContentTitle());
        assertEquals("Your fleet is back", shadowOf(shown).getContentText());
        assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
        assertEquals(LogoActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Worldship.cancel(7);
        assertNull(shadowOf(nm).getNotification(7));
    }
}
