/*
 * Posts and cancels a single notification telling the user how many likes their groups have. The
 * public notify builds it from string resources and the count, then hands it to the private
 * notify, which posts it under a fixed tag and id, so each call replaces the one before; cancel
 * removes it by the same key.
 */
package br.com.bralerel.groups_for_whatsapp.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.com.bralerel.groups_for_whatsapp.R;
import br.com.bralerel.groups_for_whatsapp.SplashScreenActivity;

public class LikesGroupNotification {

    private static final String NOTIFICATION_TAG = "LikesGroup";

    public static void notify(final Context context, int number) {
        final Resources res = context.getResources();
        final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.icon);

        final String title = res.getString(R.string.notification_likes_title);
        // The count goes into the text resource as a string argument, so 7 is passed as "7".
        final String text = res.getString(R.string.notification_likes_text, "" + number);

        // Tapping opens SplashScreenActivity and, through setAutoCancel, dismisses the
        // notification; request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across
        // calls.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_likes_group)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setNumber(number)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);

        notify(context, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Eclair on, the tag plus id 0 form the key; older releases take only an int id, so
        // the tag's hashCode is used as the id. cancel branches the same way, so it finds what
        // notify posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}
