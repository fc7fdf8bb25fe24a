/*
 * Drives GenericAudioService directly through Robolectric's service controller and checks what the
 * app sees of it. The first test registers a listener on the app's AudioServiceManager, starts the
 * service with a load intent and runs the main looper. It then checks the notification's title and
 * the manager's current service class, stops the service through the manager, and checks the order
 * of the listener's calls. The second test passes as long as a pause action sent to a fresh
 * service, followed by destroy, throws nothing. The third binds the started service into the app
 * so the main screen can show its track.
 */
package com.pritelor.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pritelor.core.model.Product;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.ServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loading audio starts the player service with its notification; the app's service manager follows it. */
@RunWith(RobolectricTestRunner.class)
public class GenericAudioServiceTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void loadingAudioShowsTheNotificationAndTheManagerTracksTheService() {
        AudioServiceManager manager = Product.getInstance().getAudioServiceManager();
        // The listener's callbacks are recorded in arrival order, so the last assertion checks
        // both that each one ran and that start came before stop.
        List<String> events = new ArrayList<>();
        manager.addEventListener(new AudioServiceManager.EventListener() {
            @Override
            public void onServiceStarted(Class<? extends Service> serviceClass) {
                events.add("started " + serviceClass.getSimpleName());
            }

            @Override
            public void onServiceStopped(Class<? extends Service> serviceClass) {
                events.add("stopped " + serviceClass.getSimpleName());
            }
        });

        // The title extra here is the text that the notification title assertion and the third
        // test's screen check expect.
        Intent load = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class)
                .setAction("AudioService.action.LOAD_AUDIO")
                .setData(Uri.parse("http://127.0.0.1:8080/keynote.mp3"))
                .putExtra("AudioService.extra.TITLE", "Opening keynote");
        // create() and startCommand(0, 1) run onCreate and then onStartCommand with flags 0 and
        // start id 1; get() returns the live service instance.
        GenericAudioService service = Robolectric.buildService(GenericAudioService.class, load).create().startCommand(0, 1).get();
        // Idling the main looper runs the work posted while the service started, so the
        // notification and the manager's state are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service posts it under; if it is missing,
        // this is null and the next line throws instead of failing an assertion.
        Notification notification = shadowOf(notifications).getNotification(214754);
        assertEquals("Opening keynote", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(GenericAudioService.class, manager.getCurrentServiceClass());

        // Stopping through the manager must both clear its current class and fire
        // onServiceStopped, which leaves the list with exactly two entries.
        manager.stopService();
        assertNull(manager.getCurrentServiceClass());
        assertEquals(List.of("started GenericAudioService", "stopped GenericAudioService"), events);
    }

    /** A notification action that reaches a fresh service is dropped; the service then ends without a crash. */
    @Test
    public void aServiceEndedBeforeAnyLoadStopsCleanly() {
        Intent pause = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class)
                .setAction("AudioService.action.PAUSE_WHEN_READY");
        // No assertion follows: the test fails only if start or destroy throws.
        Robolectric.buildService(GenericAudioService.class, pause).create().startCommand(0, 1).destroy();
    }

    /** With the audio service playing, the main screen shows its media control bar with the track. */
    @Test
    public void theMainScreenShowsTheMediaBarWhileAudioPlays() throws Exception {
        Intent load = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class)
                .setAction("AudioService.action.LOAD_AUDIO")
                .setData(Uri.parse("http://127.0.0.1:8080/keynote.mp3"))
                .putExtra("AudioService.extra.TITLE", "Opening keynote");
        GenericAudioService service = Robolectric.buildService(GenericAudioService.class, load).create().startCommand(0, 1).get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), GenericAudioService.class);
        // Any bindService call with an intent matching bind gets this component and the running
        // service's own binder, so the app connects to the already started instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), service.onBind(load));

        AppRunner app = AppRunner.start();
        app.waitFor(() -> app.texts().contains("Opening keynote"));
    }
}
