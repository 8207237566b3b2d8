/*
 * Turns a broadcast intent into a system notification in the "alarms" channel that opens
 * MainActivity when tapped. The "title" and "message" extras fill the notification, and the
 * "sensore" extra's hash code becomes its id. A later alarm for the same sensore therefore
 * replaces the earlier one instead of stacking.
 */
package prirerio.com.prirerio.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import prirerio.com.prirerio.R;
import prirerio.com.prirerio.activities.MainActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver{

    private static final String CHANNEL_ID = "alarms";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String sensore = intent.getStringExtra("sensore");
        String type = intent.getStringExtra("type");

        // A missing sensore becomes an empty string so the hashCode call at the end cannot fail,
        // and all such alarms then share a single notification id.
        if (sensore == null) sensore = "";

        // Request code 0 with FLAG_UPDATE_CURRENT means every alarm reuses one PendingIntent to
        // MainActivity. FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent intentPending = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);



        // From Android 8 a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alarms", NotificationManager.IMPORTANCE_DEFAULT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.therm2)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icona))
                .setContentTitle(title)
                // Add a big content view so long messages are shown in full.
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(intentPending);

        // Posting again under the same id updates the existing notification, so alarms for the
        // same sensore collapse into one entry.
        notificationManager.notify(sensore.hashCode(),builder.build());
    }
}
