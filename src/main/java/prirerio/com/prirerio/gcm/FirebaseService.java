/*
 * Receives Firebase Cloud Messaging messages and only logs them: the notification body and tag
 * when a notification payload is present, and whether a data payload came with it. Nothing is
 * shown to the user from here, and any exception raised while reading the message is caught and
 * logged.
 */
package prirerio.com.prirerio.gcm;

import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseService extends FirebaseMessagingService
{

    private FirebaseService m_instance;
    private static String strLogName = "XYZApp";
    private Intent notificationIntent;
    private NotificationManager notificationManager;
    private static final int NOTIFICATION_EX = 7777;

    public FirebaseService()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        Log.d(strLogName, "onCreate() Firebase Service");
        m_instance = this;
        super.onCreate();
    }




    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(strLogName, "onMessageReceived(...)");

        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                Log.d(strLogName, "Message Notification Body: " + notification.getBody());
                Log.d(strLogName, "Message Notification Tag: " + notification.getTag());
            }
            // The warning branch is taken whenever the data map is empty, so a message that
            // carries only a notification payload is logged as a warning too.
            if (remoteMessage != null && remoteMessage.getData().size() > 0) {
                Log.d(strLogName, "Notification strMessage");
            } else {
                Log.w(strLogName, "onMessageReceived without remoteMessage");
            }
        } catch (Exception e){
            // The exception is swallowed, so the messaging service never sees a failure from this
            // handler.
            Log.e(strLogName,"Failed to receive Notification, Error:"+e.getMessage());
        }

    }


}
