/*
 * Static ad-setup entry point that takes an Activity; its body performs no work.
 */
package br.com.bralerel.groups_for_whatsapp.utils;

import android.app.Activity;

public class AdUtils {
    public static void initAd(Activity activity) {
    }

}
