/*
 * Schedules and cancels one wake-up alarm that broadcasts to AlarmNotificationUnlockReceiver with
 * the package name as its action. startAlarm creates the PendingIntent and arms the alarm 14, 24
 * or 34 hours ahead. stopAlarm cancels it, finding the PendingIntent by the same intent when this
 * instance did not create it, and then clears both fields.
 */
package com.quanotra.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmNotificationService {
    public Context context;
    public PendingIntent mAlarmSender;
    public AlarmManager am;

    public AlarmNotificationService(Context context) {
        this.context = context;
    }

    public void startAlarm() {
        Calendar cal = Calendar.getInstance();
        // The hour is read one minute ahead, so at 9:59 it reads 10 and the 24-hour delay is
        // chosen instead of 34.
        cal.add(Calendar.MINUTE, 1);
        Intent myIntent = new Intent(context, AlarmNotificationUnlockReceiver.class);
        myIntent.setAction(context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 and the package-name action make every call here and in stopAlarm
            // resolve to one PendingIntent.
            mAlarmSender = PendingIntent.getBroadcast(
                    context,
                    0,
                    myIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );
        } else mAlarmSender = PendingIntent.getBroadcast(context,
                0,
                myIntent,
                PendingIntent.FLAG_MUTABLE
        );
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Delay in hours until the next notification, depending on the current hour
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int time = 14;
        if (hour < 10) {
            time = 34;
        } else if (hour < 20) {
            time = 24;
        }
        // The 1000L keeps the product long; 24 hours gives 86,400,000 ms on the elapsed-since-boot
        // clock, which also counts time asleep.
        long triggerTime = SystemClock.elapsedRealtime() + time * 60 * 60 * 1000L;
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, mAlarmSender);
    }

    /**
     * Cancel any scheduled notifications.
     */
    public void stopAlarm() {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An instance that did not set the alarm itself finds it by the same intent.
        if (mAlarmSender == null) {
            Intent myIntent = new Intent(context, AlarmNotificationUnlockReceiver.class).setAction(context.getPackageName());
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled.
            mAlarmSender = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_MUTABLE));
        }
        if (mAlarmSender != null) {
            am.cancel(mAlarmSender);
        }
        mAlarmSender = null;
        am = null;
    }
}
