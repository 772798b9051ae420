/*
 * Follows the background unlock alarm from scheduling to firing, through rearming on boot and
 * stopping, and checks how far ahead it is set depending on the local hour. A fired alarm unlocks
 * the lowest locked background, broadcasts its index, posts a notification, and schedules the next
 * alarm while any background stays locked. The delay test changes the JVM's default time zone, so
 * the zone is restored after every test.
 */
package com.quanotra.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.quanotra.NativeWallpaperApplication;
import com.quanotra.WallpaperService;
import com.quanotra.activity.MainActivity;
import com.quanotra.service.AlarmReceiver;
import com.quanotra.service.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationUnlockReceiverTest {

    private static final TimeZone ZONE = TimeZone.getDefault();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void alarmUnlocksTheNextBackgroundAndNotifies() {
        new AlarmNotificationService(app).startAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm runs on elapsed time and wakes the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Background 6 was the first locked one, so firing unlocks it and 7 becomes next.
        assertEquals(false, prefs.getBoolean("backgrounds_6", true));
        assertEquals(7, NativeWallpaperApplication.nextBackgroundToUnlock(app));
        // The unlock is the second broadcast sent, hence index 1. Its action is the package name
        // with custom_intent_action appended, and it carries the unlocked index.
        Intent unlock = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(app.getPackageName() + "custom_intent_action", unlock.getAction());
        assertEquals(6, unlock.getIntExtra("bd_unlock_index", -1));

        // Notification 1250 carries a picture and opens MainActivity when tapped.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1250);
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(0xFF1976D2, picture.getPixel(0, 0));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void lastUnlockStopsTheAlarms() {
        // Only background 10 stays locked, so one firing unlocks the last one and leaves no alarm.
        for (int bg = 6; bg < 10; bg++) {
            prefs.edit().putBoolean("backgrounds_" + bg, false).commit();
        }
        new AlarmNotificationService(app).startAlarm();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, NativeWallpaperApplication.nextBackgroundToUnlock(app));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void bootRearmsWhileABackgroundIsLocked() {
        // Boot rearms the alarm only while some background is locked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarms.getNextScheduledAlarm());

        for (int bg = 6; bg <= 10; bg++) {
            prefs.edit().putBoolean("backgrounds_" + bg, false).commit();
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theOtherReceiverRearmsOnBootToo() {
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aFreshInstanceStopsTheAlarm() {
        new AlarmNotificationService(app).startAlarm();
        // A separately built instance cancels what another scheduled, so stopping needs no object
        // shared with the starter.
        new AlarmNotificationService(app).stopAlarm();
        assertNull(alarms.getNextScheduledAlarm());

        new AlarmService(app).startAlarm();
        new AlarmService(app).stopAlarm();
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** Hours until the alarm when it is set at half past the given hour, local time. */
    private long delayAt(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Finds the UTC offset in minutes that makes local time hour:30 right now. Adding 720,
        // taking floorMod 1440 and subtracting 720 folds it into -720 to 719. Example at 14:10 UTC
        // with hour 0: 30 - 850 + 720 = -100, floorMod gives 1340, and minus 720 gives 620. So
        // GMT+10:20 makes local time 00:30.
        int offset = Math.floorMod(hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        new AlarmNotificationService(app).startAlarm();
        // Only whole hours count, since the division truncates.
        return (alarms.getNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 3_600_000L;
    }

    @Test
    public void alarmDelayDependsOnTheHour() {
        // Set at the tested hours before 10:00, the alarm is 34 hours away; before 20:00 it is 24
        // hours away; later it is 14 hours away.
        assertEquals(34, delayAt(0));
        assertEquals(34, delayAt(9));
        assertEquals(24, delayAt(10));
        assertEquals(24, delayAt(19));
        assertEquals(14, delayAt(20));
        assertEquals(14, delayAt(23));
    }
}
