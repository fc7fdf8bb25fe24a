/*
 * Without starting any screen, passes an alert path to ReplaceInfoUtil.handleNav and reads the
 * notifications posted through Robolectric's NotificationManager shadow. The query parameters give
 * the message, the OK label and its target path, and the cancel label. The test expects exactly
 * one notification, whose text is the decoded message and whose two actions carry the OK label
 * first and the cancel label second.
 */
package com.pritelor.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An alert that comes while no screen of the app is in front goes out as a notification with its message and its two buttons. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationTest {

    @Test
    public void anAlertInTheBackgroundBecomesANotification() {
        // The message is URL-encoded: "Keynote%20starts%20now" decodes to the text asserted below.
        ReplaceInfoUtil.handleNav(new Nav(Uri.parse("/alert?alert_message=Keynote%20starts%20now&alert_ok=Show&alert_ok_url=/schedule&alert_cancel=Later")));

        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification: a second post for the same alert would fail here.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Keynote starts now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two actions, and the array checks below fix their order as OK first, cancel second.
        assertEquals(2, NotificationCompat.getActionCount(notification));
        assertEquals("Show", notification.actions[0].title.toString());
        assertEquals("Later", notification.actions[1].title.toString());
    }
}
