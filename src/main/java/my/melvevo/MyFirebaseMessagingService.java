/*
 * Receives Firebase Cloud Messaging messages and turns the body of a message's notification part
 * into a system notification that opens MainActivity when tapped. Messages without a notification
 * part are only logged. On Android O and later, it creates the notification channel the first time
 * one is needed. Both the channel ID and its name are built from the app name string.
 */
package my.melvevo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseTag", "received");
        // Messages carrying only a data payload skip this, so no notification is shown for them.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseTag", "notification != null");
            sendNotification(remoteMessage.getNotification().getBody());
        }

    }

    //This method is only generating push notification
    private void sendNotification(String messageBody) {
        String CHANNEL_ID = getString(R.string.app_name) + "ID";
        String CHANNEL_NAME = getString(R.string.app_name) + "TITLE";
        // Vibration pattern: no initial delay, then vibrate for 700 milliseconds.
        long[] pattern = {0, 700};

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(pattern)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setPriority(Notification.PRIORITY_HIGH);

        // A random ID keeps each notification separate instead of replacing the previous one.
        int notificationId = new Random().nextInt();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id as request code gives each notification its own one-shot intent,
        // so tapping one leaves the others working.
        PendingIntent resultIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultIntent);

        NotificationManager notificationManager =
                (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once a channel exists, its importance and vibration settings stay fixed, so these
            // are set only when it is first created.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null)
            {
                NotificationChannel channel =
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                                NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.setVibrationPattern(pattern);
                notificationManager.createNotificationChannel(channel);
            }
        }
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
