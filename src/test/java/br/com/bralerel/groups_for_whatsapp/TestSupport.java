package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Looper;

import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Empties the database and signs out between tests (the stand-ins live as long as the process),
 * and signs in the way a user does, through LoginActivity.
 */
final class TestSupport {

    static void reset() throws Exception {
        for (String table : new String[]{"Users", "Groups", "Reported Groups"}) {
            FirebaseDatabase.getInstance().getReference(table).setValue(null);
        }
        Field auth = FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
    }

    /** Returns the new user's id, with the screens that the sign-in started taken off the list. */
    static String signIn() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().signIn(null);
        idle();
        while (nextStarted() != null) {
            idle();
        }
        return PrefesUtils.getStringShared(RuntimeEnvironment.getApplication(), "GW_USER", "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String groupsPath() {
        return "Groups/" + Utils.getCountryName(RuntimeEnvironment.getApplication());
    }
}
