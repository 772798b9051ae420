/*
 * Runs each time the unlock alarm fires. It asks NativeWallpaperApplication for the next
 * background index. If one comes back (anything above -1), it broadcasts that index, stores false
 * under "backgrounds_" plus the index, and posts a big-picture notification of drawable bg<index>
 * that opens MainActivity. AlarmService sets the alarm, and this receiver sets it again after each
 * unlock and after boot while a background is still left.
 */
package com.quanotra.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quanotra.NativeWallpaperApplication;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Bitmap shown as the notification's big picture, replaced on each unlock; the launcher icon
     * is used when the lookup or decode throws.
     */
    public Bitmap pozadina;

    /**
     * Channel id and name, used only on API 26 and above, where notifications need a channel.
     */
    public final String CHANNEL_ONE_ID = "com.lwp.one";

    public final String CHANNEL_ONE_NAME = "Channel One";

    NotificationManager notificationManager;

    /**
     * No-argument constructor, which the system needs to create a receiver declared in the
     * manifest.
     */
    public AlarmReceiver(){ }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only alarms from AlarmService, whose action is the package name, run the unlock;
        // BOOT_COMPLETED only re-arms the alarm.
        if(intent.getAction().equalsIgnoreCase(context.getPackageName()))
        {
            int id= NativeWallpaperApplication.nextBackgroundToUnlock(context);

            // -1 means nothing is left to unlock, so no broadcast, notification or new alarm
            // follows.
            if(id > -1)
            {
                // The action is the package name followed directly by custom_intent_action, with
                // no separator, so a listener must register for exactly that string to get the
                // index.
                Intent intent2= new Intent(context.getPackageName() + "custom_intent_action");
                intent2.putExtra("bd_unlock_index", id);
                context.sendBroadcast(intent2);

                SharedPreferences prefs;
                prefs = context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                prefs.edit().putBoolean("backgrounds_" + id, false).apply();

                try {
                    // The resource is looked up by name, so index 3 resolves to drawable bg3.
                    int resID = context.getResources().getIdentifier("drawable/bg" + id, "drawable", context.getPackageName());

                    pozadina= BitmapFactory.decodeResource( context.getResources(), resID);
                } catch (Exception e) {
                    e.printStackTrace();
                    pozadina= BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_launcher);
                }

                Intent main = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because the activity starts from a receiver context rather
                // than an activity; CLEAR_TASK discards any existing task so MainActivity opens
                // fresh.
                main.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

                PendingIntent pIntent;
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier intent from this
                // receiver; the mutability flag is picked by API level, immutable from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    pIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    pIntent = PendingIntent.getActivity(context, 0, main, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                }

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationChannel chan1 = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);

                    // Creating a channel whose id already exists leaves the existing one in place,
                    // so this can run on every unlock.
                    notificationManager.createNotificationChannel(chan1);

                    // Tapping the body and tapping the action button both fire pIntent, and
                    // auto-cancel removes the notification once it is tapped.
                    Notification.Builder builder = new Notification.Builder(context, CHANNEL_ONE_ID )

                            .setContentTitle(context.getString(R.string.notification_from))
                            .setContentText(context.getString(R.string.notification_main_text))
                            .setContentIntent(pIntent)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(pozadina))

                            .addAction (R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pIntent)

                            .setAutoCancel(true);

                    // The fixed id 1250 means a later unlock replaces this notification instead of
                    // adding a second one.
                    notificationManager.notify(1250, builder.build());

                }
                else
                {
                    // The pre-Oreo path builds without a channel and asks for the default sound,
                    // vibration and lights through setDefaults.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.notification_from))
                            .setContentText(context.getString(R.string.notification_main_text))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pozadina))
                            .setContentIntent(pIntent)

                            .addAction (R.drawable.ic_launcher, context.getString(R.string.notification_icon_text), pIntent);

                    notificationManager.notify(1250, builder.build());

                }

                // Checked again after this unlock; if another background remains, the pending
                // alarm is cancelled and a new one set.
                AlarmService service= new AlarmService(context);
                if( NativeWallpaperApplication.nextBackgroundToUnlock(context) > -1 )
                {
                    service.stopAlarm();
                    service.startAlarm();
                }
            }
        }
        else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
        {
            // Alarms do not survive a reboot, so the next one is set again here, but only while a
            // background is still left to unlock.
            if( NativeWallpaperApplication.nextBackgroundToUnlock(context) > -1 )
            {
                AlarmService service= new AlarmService(context);
                service.stopAlarm();
                service.startAlarm();
            }
        }
    }
}
