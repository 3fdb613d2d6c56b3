/*
 * Checks MainActivity's PIN watch. On setup, Main starts IntentServicePIN, and after a redemption
 * the service's finding must reach Main as a dialog showing that redemption's PIN. Once Main is
 * destroyed, no receiver for IntentServicePIN.MOSTRAR_DIALOG_PIN may remain registered.
 */
package com.melmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melmenix.activities.MainActivity;
import com.melmenix.services.IntentServicePIN;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinWatchTest {

    @Test
    @SuppressWarnings("deprecation")
    public void mainShowsThePinThatTheServiceFindsAfterARedemption() throws Exception {
        Host.server();
        Host.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent watch = shadowOf(main).getNextStartedService();
        assertEquals(IntentServicePIN.class.getName(), watch.getComponent().getClassName());

        // Host.redeem answers with JSON whose Pin field is the PIN the dialog must later show.
        String pin = Host.redeem("25").getString("Pin");

        // onHandleIntent is protected and, as noted below, loops without end. So the test builds
        // the service itself and calls the method by reflection on a thread of its own, leaving
        // the test thread free to run the app.
        final IntentServicePIN service = Robolectric.buildIntentService(IntentServicePIN.class, watch).create().get();
        final Method handle = IntentServicePIN.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread polling = new Thread(() -> {
            try {
                handle.invoke(service, watch);
            } catch (ReflectiveOperationException stoppedByTheTest) {
                // Thread.stop() ends the service's endless loop at the end of the test
            }
        });
        // A daemon thread cannot keep the JVM alive once the tests finish.
        polling.setDaemon(true);
        polling.start();
        try {
            Host.run(5000);
            // A one-slot array lets the waiting lambda keep the tvpin view it found, since a
            // lambda can only capture effectively final locals.
            final TextView[] shown = new TextView[1];
            Host.until(() -> ShadowDialog.getLatestDialog() != null
                    && (shown[0] = ShadowDialog.getLatestDialog().findViewById(R.id.tvpin)) != null);
            assertEquals(pin, shown[0].getText().toString());
        } finally {
            // Runs even when an assertion fails, so the polling loop does not outlive the test.
            polling.stop();
        }
    }

    @Test
    public void aClosedMainNoLongerListensForThePin() throws Exception {
        Host.server();
        Host.loggedIn();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Destroying Main must unregister its receiver for the PIN broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(IntentServicePIN.MOSTRAR_DIALOG_PIN)).isEmpty());
    }
}
