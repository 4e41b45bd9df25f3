/*
 * Holds two static helpers: one turns on the action bar's back arrow, and one names the device's
 * country in English.
 */
package br.com.bralerel.groups_for_whatsapp.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class Utils {

    /**
     * Shows the back arrow in the action bar; the screen handles it as android.R.id.home.
     */
    public static void mostrarBotaoVoltarNoActionBar(AppCompatActivity activity) {
        // Requires an activity whose theme provides a support action bar, since
        // getSupportActionBar() returns null otherwise.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The English name of the device's country, the same in every language of the app: it names
     * the country's node under Groups.
     */
    public static String getCountryName(Context context) {
        // For example, locale pt_BR gives "Brazil", and a locale without a country gives an empty
        // string.
        return context.getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
    }
}
