/*
 * Handles the alarm broadcast by posting a notification for the next background index, and re-arms
 * the alarm after boot. On the package-name action it asks
 * NativeWallpaperApplication.nextBackgroundToUnlock for an index, and a negative result does
 * nothing. Otherwise it broadcasts the index, writes false under backgrounds_<index>, decodes
 * drawable bg<index> as the big picture and posts notification 1250, which opens MainActivity. It
 * restarts the alarm only if an index is still returned afterwards.
 */
package com.quanotra.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quanotra.NativeWallpaperApplication;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.activity.MainActivity;

public class AlarmNotificationUnlockReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;
    public final String CHANNEL_ONE_ID = "com.lwp.one";
    public final String CHANNEL_ONE_NAME = "Channel One";
    /**
     * Holds the last decoded picture; each qualifying broadcast overwrites it before the
     * notification is built.
     */
    public Bitmap pozadina;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This matches the action set in AlarmNotificationService.startAlarm; BOOT_COMPLETED only
        // re-arms the alarm, and any other action is ignored.
        if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
            int bdIndex = NativeWallpaperApplication.nextBackgroundToUnlock(context);
            if (bdIndex > -1) {

                // Listeners for the action built from the package name plus custom_intent_action
                // read the index from the bd_unlock_index extra.
                Intent customIntent = new Intent(context.getPackageName() + "custom_intent_action");
                customIntent.putExtra("bd_unlock_index", bdIndex);
                context.sendBroadcast(customIntent);

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this call already see false.
                context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_" + bdIndex, false).apply();
                try {
                    int resourceId;
                    // getIdentifier resolves the name to a resource id in this package, e.g.
                    // drawable/bg3 for index 3; any exception from the lookup or the decode falls
                    // back to the launcher icon.
                    resourceId = context.getResources().getIdentifier(
                            "drawable/bg" + bdIndex,
                            "drawable",
                            context.getPackageName());
                    pozadina = BitmapFactory.decodeResource(context.getResources(), resourceId);

                } catch (Exception e) {
                    e.printStackTrace();
                    pozadina = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                }

                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK
                // replaces whatever task the app already had.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent pIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // UPDATE_CURRENT with request code 0 reuses a single PendingIntent for
                    // MainActivity and updates it in place on each notification.
                    pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android O and later require a channel; creating one whose id already exists
                    // does not add a second channel.
                    NotificationChannel channelOne = new NotificationChannel(CHANNEL_ONE_ID,
                            CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channelOne);

                    Notification.Builder builder = new Notification.Builder(context, CHANNEL_ONE_ID)
                            .setContentTitle(context.getString(R.string.notification_from))
                            .setContentText(context.getString(R.string.notification_main_text))
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setStyle(new Notification.BigPictureStyle()
                                    .bigPicture(pozadina))
                            .addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pIntent)
                            .setAutoCancel(true);
                    // The fixed id 1250 makes each new notification replace the previous one
                    // instead of stacking.
                    notificationManager.notify(1250, builder.build());
                } else {
                    // Before O there are no channels, so the compat builder is used and
                    // DEFAULT_ALL supplies the default sound, vibration and lights.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(context.getString(R.string.notification_from))
                                    .setContentText(context.getString(R.string.notification_main_text))
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(pozadina))
                                    .setContentIntent(pIntent)
                                    .addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pIntent);

                    notificationManager.notify(1250, mBuilder.build());
                }
                AlarmNotificationService notificationService;
                notificationService = new AlarmNotificationService(context);
                // This is asked again after the current index was handled, so the alarm is
                // re-armed only while another background remains; stopAlarm first cancels the
                // pending one.
                if (NativeWallpaperApplication.nextBackgroundToUnlock(context) > -1) {
                    notificationService.stopAlarm();
                    notificationService.startAlarm();
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            // Alarms set through AlarmManager do not survive a reboot, so the alarm is armed again
            // here when an index remains.
            if (NativeWallpaperApplication.nextBackgroundToUnlock(context) > -1) {
                AlarmNotificationService notificationService;
                notificationService = new AlarmNotificationService(context);
                notificationService.stopAlarm();
                notificationService.startAlarm();
            }
        }
    }
}
