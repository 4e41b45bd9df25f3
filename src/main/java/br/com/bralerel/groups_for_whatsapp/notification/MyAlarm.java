/*
 * Schedules a daily, inexact, wake-up broadcast with action GW_SERVICE, unless one is already
 * pending.
 */
package br.com.bralerel.groups_for_whatsapp.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class MyAlarm {

    private final String TAG = "GW_TAG";
    private Context mContext;

    public MyAlarm(Context context) {
        mContext = context;
    }

    public void start() {
        // FLAG_NO_CREATE returns null when no matching pending broadcast exists, so a second start
        // call, such as at boot, does not schedule a duplicate.
        boolean alarmeAindaNaoLancado = (PendingIntent.getBroadcast(mContext, 0,
                new Intent("GW_SERVICE"),
                PendingIntent.FLAG_NO_CREATE) == null);

        if (alarmeAindaNaoLancado) {
            Log.i(TAG, "Alarme foi disparado");
            Intent i = new Intent("GW_SERVICE");
            PendingIntent p = PendingIntent.getBroadcast(mContext, 0, i, 0);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // Only the hour changes; minutes and seconds keep the current time, so a call at 21:35
            // gives 20:35 today, already past, and the first alarm goes off soon after.
            c.set(Calendar.HOUR_OF_DAY, 20);

            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // One day; inexact, so the system may batch it.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, p);

        } else
            Log.i(TAG, "O alarme já existe");
    }
}
