/*
 * Robolectric tests of the first screens: the splash screen's choice between sign-in and home, a
 * sign-in that stores a user and opens home, and the home screen's category list, menu, top-groups
 * fragment and alarm. Every test starts from an emptied database with nobody signed in. Each test
 * then reads the screens that were asked for from the application's queue of started activities,
 * one at a time and in order.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.utils.PrefesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static br.com.bralerel.groups_for_whatsapp.TestSupport.idle;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-in and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() throws Exception {
        // Needed because the Firebase singletons live for the whole process; without it, a user
        // signed in by one test would send the next test's splash straight to MainActivity.
        TestSupport.reset();
    }

    private static Intent startedBySplash() throws InterruptedException {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Polls up to 50 times at 100 ms, about 5 s, because the splash may ask for its next
        // screen only after a delay; each pass runs the queued main-looper work before checking,
        // and null comes back if nothing was asked for in time.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            idle();
            Intent started = nextStarted();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void splashOpensLoginWithoutUserAndMainWithOne() throws Exception {
        assertEquals(LoginActivity.class.getName(), startedBySplash().getComponent().getClassName());

        // signIn drains the starts that its own sign-in queued, so the next started intent read is
        // the one the second splash asks for.
        TestSupport.signIn();
        assertEquals(MainActivity.class.getName(), startedBySplash().getComponent().getClassName());
    }

    @Test
    public void signInWritesTheUserAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_sign_in).performClick();
        idle();

        // The empty default makes the length check fail when the sign-in stored no uid.
        String uid = PrefesUtils.getStringShared(login, "GW_USER", "");
        assertTrue(uid.length() > 0);
        assertEquals(uid, TestSupport.read("Users/" + uid, User.class).getId());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeListsCategoriesOpensThemAndItsMenuAndStartsTheAlarm() {
        TestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        ListView categories = main.findViewById(R.id.lv_categories);
        // 20 categories take positions 0 to 19, with 18+ last; clicking position 3 must send 3 as
        // the id extra, so a category's id is its position in the list.
        assertEquals(20, categories.getAdapter().getCount());
        assertEquals("18+", categories.getAdapter().getItem(19));
        shadowOf(categories).performItemClick(3);
        Intent list = nextStarted();
        assertEquals(GroupListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("id", -1));

        // Each click queues one intent, which is read off before the next click so the two are not
        // confused.
        shadowOf(main).clickMenuItem(R.id.action_my_groups);
        assertEquals(MyGroupsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_send_feedback);
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_top_groups) instanceof TopBestGroupsFragment);
        // Only checks that some alarm is scheduled, not its time or intent.
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
