/*
 * Helpers shared by the Robolectric tests: they reset the Firebase singletons by reflection, sign
 * in through LoginActivity, run the main looper, take started intents, seed and read the database,
 * and lay out a RecyclerView to reach its rows. The database and auth objects are static
 * singletons that survive between tests, so reset must run before each test. read and addGroup
 * then work on the fresh instance that the next getInstance builds.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.bralerel.groups_for_whatsapp.model.Group;

import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;
import br.com.bralerel.groups_for_whatsapp.utils.Utils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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
        // Clearing the private static instance field makes the next getInstance build an empty
        // tree that is online and has no synced paths; if the field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        signOut();
    }

    static void signOut() throws Exception {
        Field auth = FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        // Drops the signed-in user with the singleton, so getCurrentUser gives null until the next
        // sign-in.
        auth.set(null, null);
    }

    /** Returns the new user's id, with the screens that the sign-in started taken off the list. */
    static String signIn() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().signIn(null);
        idle();
        // Drains every queued start, idling between, so a test's next nextStarted sees only what
        // that test triggers; the result is an empty string when sign-in stored no GW_USER.
        while (nextStarted() != null) {
            idle();
        }
        return PrefesUtils.getStringShared(RuntimeEnvironment.getApplication(), "GW_USER", "");
    }

    static void idle() {
        // Runs every task already posted to the main looper, which is where database listeners are
        // called back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Takes and removes the oldest queued start; null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Adds a group of the country under a new push key, and returns the key. */
    static String addGroup(String name, int category, int likes) {
        Group group = new Group();
        group.setName(name);
        // The link is a fixed prefix followed by the name, so two groups with one name share a
        // link.
        group.setLink("https://chat.whatsapp.com/" + name);
        group.setCategory(category);
        group.setLikes(likes);
        // push gives a new key under Groups/<country> that sorts after earlier keys, and setValue
        // writes at once, so no idle is needed before reading it back.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(groupsPath()).push();
        ref.setValue(group);
        return ref.getKey();
    }

    /** What the database holds at the path, read the way the app reads it, online. */
    static <T> T read(String path, final Class<T> type) {
        // A one-slot array because the anonymous listener can only write to an effectively final
        // variable.
        final Object[] value = new Object[1];
        // Going online first keeps a read from waiting forever after a test took the database
        // offline, and also runs any reads already waiting.
        FirebaseDatabase.getInstance().goOnline();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The snapshot reaches the listener through a main-looper post, so value stays null until
        // this idle; a missing node also gives null.
        idle();
        return type.cast(value[0]);
    }

    /** The row at the position, once the list is laid out as on a screen. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 by 100000 px size lets every row be laid out and bound; a position with no
        // row gives null from findViewHolderForAdapterPosition and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_group_name)).getText().toString();
    }

    static String groupsPath() {
        // Groups are kept per country: Groups/ followed by Utils.getCountryName for the
        // application.
        return "Groups/" + Utils.getCountryName(RuntimeEnvironment.getApplication());
    }
}
