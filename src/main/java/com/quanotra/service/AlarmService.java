/*
 * Sets and cancels the single wake-up alarm that delivers AlarmReceiver's unlock broadcast. Both
 * methods build the same intent (AlarmReceiver, action equal to the package name, request code 0),
 * so a fresh instance can cancel an alarm that another instance set.
 */
package com.quanotra.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {

    public AlarmManager am;
    public PendingIntent mAlarmSender;
    public Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm()
    {
        Calendar cal= Calendar.getInstance();
        // The hour is read one minute ahead, so 09:59 counts as hour 10.
        cal.add(Calendar.MINUTE, 1);

        Intent i= new Intent(context, AlarmReceiver.class);
        i.setAction(context.getPackageName());

        //we get the pending intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mAlarmSender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            mAlarmSender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_MUTABLE);
        }

        // get the alarm manager
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int wait;
        int hours= cal.get(Calendar.HOUR_OF_DAY);

        // hours until the next unlock depend on the current time of day
        if (hours < 10)
            wait = 34;

        else if (hours < 20)
            wait = 24;

        else
            wait = 14;

        // The wait counts from now: at 08:00 it is 34 hours, so the alarm fires at 18:00 the next
        // day, and at 21:00 it is 14, giving 11:00. The largest product is 122,400,000 ms, within
        // int range.
        long delay= 60*60*1000*wait;
        long startTime= SystemClock.elapsedRealtime() + delay;

        // Elapsed-realtime time is unaffected by wall-clock changes, and the WAKEUP type wakes the
        // device when the alarm is due.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, mAlarmSender);
    }

    public void stopAlarm()
    {
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An instance that did not set the alarm itself finds it by the same intent.
        if(mAlarmSender == null)
        {
            Intent i= new Intent(context, AlarmReceiver.class).setAction(context.getPackageName());
            // FLAG_NO_CREATE returns null instead of creating an intent when none matches, which
            // the next check handles.
            mAlarmSender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_MUTABLE));
        }
        if(mAlarmSender != null)
        {
            am.cancel(mAlarmSender);
        }
        // Both fields are cleared so a later stopAlarm on this instance looks the intent up again.
        mAlarmSender= null;
        am= null;
    }
}
