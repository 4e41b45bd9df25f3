/*
 * Works as a loop over the application's queue of started activities: each intent taken from it is
 * built and set up as an activity with that very intent, and whatever that activity starts refills
 * the queue for the next pass.
 */
package br.com.bralerel.groups_for_whatsapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here: it launches the manifest's launcher
 * activity, then each activity of the app that a screen asks for, printing each screen's class as
 * it opens, until no screen has asked for another for 5 s. The README's start command runs it; its
 * name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long lastStart = 0;
        // lastStart begins at 0, so without a launch intent the time check is already false and
        // the loop never runs.
        while (intent != null || System.currentTimeMillis() - lastStart < 5000) {
            // An intent with no component is skipped and does not restart the 5 s count.
            if (intent != null && intent.getComponent() != null) {
                System.out.println(intent.getComponent().getClassName());
                // Class.forName and asSubclass throw when the component names no Activity class in
                // this process, which ends the run.
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                lastStart = System.currentTimeMillis();
            }
            Thread.sleep(100);
            // Runs queued main-looper work so posted callbacks and delayed starts happen before
            // the queue is read again.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
