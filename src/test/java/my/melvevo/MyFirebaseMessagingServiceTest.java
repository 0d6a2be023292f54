/*
 * Checks that MyFirebaseMessagingService is the app's handler for Firebase messaging events and
 * what it posts: a message carrying a notification shows one notification per receipt on a single
 * vibrating channel, titled with the app name and opening MainActivity when tapped, while a
 * data-only message posts nothing. Messages are handed to the service directly rather than
 * delivered through Firebase.
 */
package my.melvevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Shadowed by Robolectric, so it records every notification and channel posted during the
     * test.
     */
    private final NotificationManager manager = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    // hands the service a message as Firebase builds it from the pushed bundle
    private void receive(Bundle message) {
        // setupService creates the service and runs its onCreate before the message is handed
        // over; a fresh service per call mirrors separate deliveries.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void notificationMessageIsShown() throws PendingIntent.CanceledException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("my.melvevo");
        // Confirms the manifest declares the service for the messaging event action in this
        // package.
        assertEquals(MyFirebaseMessagingService.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(event, 0).serviceInfo.name);

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Горящие туры");
        message.putString("gcm.n.body", "Турция от 30 000");
        receive(message);
        receive(message);

        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // Two receipts of the same message give two notifications yet one channel, so the second
        // posting does not replace the first.
        assertEquals(2, shadowOf(manager).size());
        assertEquals(1, manager.getNotificationChannels().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The title is the app name, not the pushed title, while the text is the pushed body.
        assertEquals(appName, shadowOf(shown).getContentTitle());
        assertEquals("Турция от 30 000", shadowOf(shown).getContentText());
        assertEquals(appName + "ID", shown.getChannelId());
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        assertArrayEquals(new long[]{0, 700}, manager.getNotificationChannel(appName + "ID").getVibrationPattern());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a tap on one notification leaves the other's tap working
        PendingIntent other = shadowOf(manager).getAllNotifications().get(1).contentIntent;
        shown.contentIntent.send();
        assertFalse(shadowOf(other).isCanceled());
        assertTrue(shadowOf(other).isImmutable());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle message = new Bundle();
        message.putString("tour", "hot");
        receive(message);
        assertEquals(0, shadowOf(manager).size());
    }
}
