/*
 * Robolectric tests of the feedback screen, the daily alarm, the service the alarm starts and the
 * likes notification. Each test runs after TestSupport.reset() and creates its own users and
 * groups. Alarms and notifications are read back from Robolectric's shadows, which record them
 * instead of firing or showing them. Services are driven through a ServiceController, so one
 * instance can receive several start commands.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import br.com.bralerel.groups_for_whatsapp.model.User;
import br.com.bralerel.groups_for_whatsapp.notification.LikesGroupNotification;
import br.com.bralerel.groups_for_whatsapp.notification.MyAlarm;
import br.com.bralerel.groups_for_whatsapp.notification.MyService;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static br.com.bralerel.groups_for_whatsapp.TestSupport.addGroup;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.idle;
import static br.com.bralerel.groups_for_whatsapp.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, and the daily likes notification. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Notification likesNotification() {
        // Looks up by tag "LikesGroup" and id 0, and gives null when nothing with that pair is
        // posted, as after a cancel.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("LikesGroup", 0);
    }

    /** Runs one start of a new service, and returns the service. */
    private ServiceController<MyService> runService() {
        // Uses flags 0 and startId 1. The service's work ends only after idle(), which the tests
        // rely on before checking whether the service stopped itself.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Signs in a user who owns groups with these likes. */
    private void signInWithGroups(int... likes) {
        String userId = TestSupport.signIn();
        User user = TestSupport.read("Users/" + userId, User.class);
        for (int groupLikes : likes) {
            // Each like count becomes one group in category 1 named after it, so
            // signInWithGroups(2, 3) gives "group2" with 2 likes and "group3" with 3. addGroup
            // returns the key that the user records.
            user.addGroup(addGroup("group" + groupLikes, 1, groupLikes));
        }
        // The user is written back so that the database, not just this local copy, holds the new
        // keys.
        FirebaseDatabase.getInstance().getReference("Users/" + userId).setValue(user);
    }

    @Test
    public void feedbackSendsAnEmailWithTheCountryHeader() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText country = feedback.findViewById(R.id.et_msg_pais);
        // The country field comes prefilled from Robolectric's default US locale, in English.
        assertEquals("United States", country.getText().toString());
        ((EditText) feedback.findViewById(R.id.et_msg_texto)).setText("More groups, please");
        feedback.sendFeedback(null);

        Intent chooser = nextStarted();
        assertEquals(feedback.getString(R.string.menu_send_feedback) + ":", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());
        assertEquals(feedback.getString(R.string.msg_feedback), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is a header line, then "Country: " with the field's text, a blank line and the
        // message, all joined with \n.
        assertEquals("Groups for WhatsAPP. \nCountry: United States\n\nMore groups, please", email.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackNeedsTextAndSendsItBareWithoutACountry() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With the message empty, only a toast appears: nothing starts and the screen stays open.
        feedback.sendFeedback(null);
        assertEquals(feedback.getString(R.string.msg_toast), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_msg_pais)).setText("");
        ((EditText) feedback.findViewById(R.id.et_msg_texto)).setText("Hello");
        feedback.sendFeedback(null);
        // With the country field cleared, the body is the message alone, with neither the header
        // nor the country line.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDailyAlarmIsSetOnceAt20AndAgainAfterBoot() throws InterruptedException {
        new MyAlarm(app).start();
        // There is one repeating RTC_WAKEUP alarm, once a day, whose PendingIntent carries the
        // GW_SERVICE action. Its trigger is 20:00 on today's date.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals("GW_SERVICE", shadowOf(alarm.operation).getSavedIntent().getAction());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), trigger.get(Calendar.DAY_OF_YEAR));

        // The sleep lets the clock move on between the two starts. The checks then show one alarm
        // still holding the first trigger time.
        Thread.sleep(5);
        new MyAlarm(app).start();
        assertEquals(1, alarms().size());
        assertEquals(alarm.getTriggerAtMs(), alarms().get(0).getTriggerAtMs());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        alarm.operation.cancel();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, alarms().size());
    }

    @Test
    public void theAlarmStartsTheServiceWhichPostsTheUsersLikes() {
        app.sendBroadcast(new Intent("GW_SERVICE"));
        idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        signInWithGroups(2, 3);
        ServiceController<MyService> service = runService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A second start command on the same instance, startId 2, runs again. Afterwards the
        // notification shows 2 + 3 = 5, both as its number and in its text, which takes the count
        // as the string "5".
        service.startCommand(0, 2);
        idle();
        Notification notification = likesNotification();
        assertEquals(5, notification.number);
        assertEquals(app.getString(R.string.notification_likes_text, "5"), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_likes_group, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // cancel removes the notification under the same tag and id, so the lookup returns null
        // again.
        LikesGroupNotification.cancel(app);
        assertNull(likesNotification());
    }

    @Test
    public void noNotificationForNoLikesOrNoSignedInUser() throws Exception {
        signInWithGroups(0);
        runService();
        assertNull(likesNotification());

        // reset clears the first half's data before a user with 4 likes is signed in and then out.
        // With no signed-in user, the service still stops itself and posts nothing.
        TestSupport.reset();
        signInWithGroups(4);
        TestSupport.signOut();
        assertTrue(shadowOf(runService().get()).isStoppedBySelf());
        assertNull(likesNotification());
    }
}
