/*
 * Handles Firebase Cloud Messaging events: a data message becomes a local notification, and a
 * refreshed registration token is sent to the server. onMessageReceived reads the type, id, title
 * and body entries of the data payload and passes them to sendNotification. sendNotification picks
 * the screen to open from the type, builds a back stack for that screen and posts the notification
 * on a single channel. onNewToken hands the token to sendRegistrationToServer, which sends it
 * inside a UserDTO through an UpdateUserWS task.
 */
package net.obrilin.inspect.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.obrilin.inspect.Model.DTO.Request.UserDTO;
import net.obrilin.inspect.Presenters.Implementations.Async.UpdateUserWS;
import net.obrilin.inspect.R;
import net.obrilin.inspect.Utils.Constants;
import net.obrilin.inspect.Views.MainMapActivity;
import net.obrilin.inspect.Views.ViewWorkOrderActivity;
import net.obrilin.inspect.Views.ViewWorkReportActivity;

public class PushNotificationService extends FirebaseMessagingService {

    //region OnMessageReceived

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(Constants.LOG_TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        String title,message, type;
        long id;

        // A message with no data payload is only logged above, and no notification is shown for
        // it.
        if (remoteMessage.getData().size() > 0) {
            Log.d(Constants.LOG_TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();

            type = data.get("type");
            // A missing or non-numeric id makes Long.parseLong throw NumberFormatException, so no
            // notification is posted for that message.
            id = Long.parseLong(data.get("id"));
            // A missing title or body entry comes back from the map as null and is passed on
            // unchanged.
            title = data.get("title");
            message = data.get("body");
            sendNotification(title, message, type, id);
            Log.d(Constants.LOG_TAG, "Message Notification Body: " + data.get("body"));
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(Constants.LOG_TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String firebase_token) {
        // Only firebase_token is set on the DTO, and every other field keeps its default value.
        UserDTO userDTO = new UserDTO();
        userDTO.firebase_token = firebase_token;
        UpdateUserWS updateUserWS = new UpdateUserWS(this, false,userDTO );
        // SERIAL_EXECUTOR queues this task behind other serially run AsyncTasks, so token updates
        // run one at a time in the order they were submitted.
        updateUserWS.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    //endregion

    //region SendNotification

    private void sendNotification(String title, String body, String type, long id) {
        Intent intent = new Intent(this, MainMapActivity.class);
        // CLEAR_TOP applies only to this intent, which is added to the stack builder only for an
        // unknown type.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent detail= null;
        // A null type throws here. An unknown type opens the main map instead.
        switch (type){
            case "view_work_order":
                //Opens in detail the work order whose id has been passed
                detail = new Intent(this, ViewWorkOrderActivity.class);
                detail.putExtra("tasks_work_order_id", id);
                // addNextIntentWithParentStack also adds the parent activities declared for the
                // target, so Back leads up through them instead of out of the app.
                stackBuilder.addNextIntentWithParentStack(detail);
                break;

            case "view_work_report":
                //Opens in detail the work report whose id has been passed
                detail = new Intent(this, ViewWorkReportActivity.class);
                detail.putExtra("tasks_work_report_id", id);
                stackBuilder.addNextIntentWithParentStack(detail);
                break;

            default:
                stackBuilder.addNextIntentWithParentStack(intent);
                break;
        }

        // Every notification uses request code 0. With FLAG_UPDATE_CURRENT, an existing matching
        // PendingIntent is kept, but its extras, such as the id, are replaced by this message's.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The same id names the channel created below. On Android 8.0 and later, a notification
        // posted to a channel that does not exist is not shown.
        String channelId = "channel_id";
        androidx.core.app.NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setContentTitle(title)                            //Set notification title
                        .setContentText(body)                                         //Set notification message
                        .setAutoCancel(true)                                          //Cancel after user touches it
                        .setSound(defaultSoundUri)                                    //Set notification tone
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //(8.0) Create notification channel
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists leaves its settings unchanged, so repeating
            // this for every message is allowed.
            notificationManager.createNotificationChannel(channel);
        }

        // The notification id is fixed at 0, so each new message replaces the one still shown
        // instead of adding another.
        notificationManager.notify(0,                              //Send notification
                notificationBuilder.build());
    }

    //endregion
}
