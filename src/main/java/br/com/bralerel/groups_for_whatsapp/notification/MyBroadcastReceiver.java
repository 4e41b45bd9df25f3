/*
 * Reacts to two broadcasts: device boot, which rearms the daily alarm since alarms do not survive
 * a reboot, and the alarm's own GW_SERVICE action, which starts MyService to do the check. Any
 * other action does nothing.
 */
package br.com.bralerel.groups_for_whatsapp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "GW_TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: Chegou no broadcast");

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED: {
                Log.i(TAG, "onReceive: BOOT_COMPLETED");
                MyAlarm alarm = new MyAlarm(context);
                alarm.start();
                break;
            }
            case "GW_SERVICE":
                Log.i(TAG, "onReceive: MY_SERVICE");
                Intent myService = new Intent(context, MyService.class);
                context.startService(myService);
                break;
        }
    }
}
