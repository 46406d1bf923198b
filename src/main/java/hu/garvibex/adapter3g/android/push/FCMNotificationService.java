/*
 * Receives Firebase Cloud Messaging callbacks for the app: a new registration token is saved to
 * shared preferences, and each data message either becomes a live status update for
 * StatusProcessor or becomes a system notification. For a notification, the adapter's local name
 * is looked up in Realm by hwId. Only when a name is found does the code post the notification,
 * store a NotificationItemModel in NotificationsDatabase and send two local broadcasts with the
 * new unseen count and a list refresh. The status path reads static state from
 * AdapterDetailsFragment to decide whether the details screen is showing the matching adapter.
 */
package hu.garvibex.adapter3g.android.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.MainActivity;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.DBMigration;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.enums.Message;
import hu.garvibex.adapter3g.android.fragments.AdapterDetailsFragment;
import hu.garvibex.adapter3g.android.model.NotificationItemModel;
import hu.garvibex.adapter3g.android.services.SharedPreferencesManager;
import hu.garvibex.adapter3g.android.services.processors.StatusProcessor;
import hu.garvibex.adapter3g.android.sqlite.NotificationsDatabase;
import hu.garvibex.adapter3g.android.utils.Constans;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMNotificationService extends FirebaseMessagingService {
    final String TAG = "firebase_log";
    /**
     * Fixed title and ticker for every notification; the message text always goes in the body and
     * the expanded big-text view.
     */
    private String notificationTitle = "Tell Control Center";
    /**
     * On Android 8.0 and later every notification is posted to this one channel, so the channel's
     * sound, vibration and light settings apply to all of them.
     */
    private static final CharSequence channelName = "Tell_CC3";
    private static final String NOTIFICATION_CHANNEL_ID = "754h4";

    public FCMNotificationService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored only when it differs from the saved one and is not empty; on first
        // run the saved value is null, so equals returns false and any non-empty token is saved.
        if (!token.equals(SharedPreferencesManager.getStringPreference(getApplicationContext(), "FCM_TOKEN")) && token.length() > 0) {

            Log.i(TAG, "onNewToken() ==> new token: " + token);

            SharedPreferencesManager.setStringPreference(getApplicationContext(), "FCM_TOKEN", token);
            // IS_RESEND_PUSHREG is set to true only together with a changed token, never for a
            // repeat of the stored one.
            SharedPreferencesManager.setBooleanPreference(getApplicationContext(), "IS_RESEND_PUSHREG", true);
        }

        Log.e("on new token: ", " " + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("notification: ", remoteMessage.getData().toString());
        Log.e("output_controlling",remoteMessage.getData().toString());
        try {
            // The data payload map is turned into a JSONObject; getString throws JSONException
            // when type or hwId is missing, and the catch below then drops the whole message.
            JSONObject remoteMessageDataContent = new JSONObject(remoteMessage.getData());
            String type = remoteMessageDataContent.getString("type");
            String hwId = remoteMessageDataContent.getString("hwId");
            // statusChanges messages carry live values and never create a notification.
            if (type.equals("statusChanges")) {
                Realm globalInstance = Realm.getDefaultInstance();
                // Looks up the adapter currently chosen on the details screen, using the static
                // AdapterDetailsFragment.globalAdapterId, in the default Realm.
                Adapter selectedAdapter = RealmDatabaseOperations.getInstance().getAdapter(globalInstance, AdapterDetailsFragment.globalAdapterId);
                // Values are saved only while the details screen is active and its adapter's SIM
                // id equals hwId; any other status message is ignored.
                if (AdapterDetailsFragment.isActiveThisActivity && hwId.equals(selectedAdapter.getSimId())) {
                    StatusProcessor.getInstance().saveReceivedValues(getApplicationContext(), remoteMessageDataContent);
                }
                // Closes the default Realm instance opened above on this thread.
                globalInstance.close();
            } else {
                // body and timestamp are required for a notification; camera is optional and stays
                // an empty string when absent.
                String body = remoteMessageDataContent.getString("body");
                String notificationReceivedTime = remoteMessageDataContent.getString("timestamp");
                String camera = "";
                if (remoteMessageDataContent.has("camera")) {
                    String cameraFromMessage = remoteMessageDataContent.getString("camera");
                    // strip a "c1:".."c4:" camera prefix if present
                    boolean is_cx_url = false;
                    int i = 1;
                    // Tries the prefixes c1: to c4: in order and stops at the first match; each is
                    // three characters long, which is what substring(3) removes below.
                    while (i <= 4 && !is_cx_url) {
                        if (cameraFromMessage.startsWith("c" + i + ":")) {
                            is_cx_url = true;
                        }
                        i++;
                    }
                    // Example: "c2: cam 1" loses "c2:" to give " cam 1", then all whitespace is
                    // removed to give "cam1"; "c5:x" has no recognised prefix and is kept whole.
                    camera = is_cx_url ? cameraFromMessage.substring(3) : cameraFromMessage;
                    camera = camera.replaceAll("\\s+", "");
                    Log.i("cameraUrl", "cameraUrl: " + camera);
                }
                createNotification(this.getApplicationContext(), hwId, body, camera, notificationReceivedTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts and stores one notification for the adapter identified by hwId: msgText is the body,
     * ip_url the camera address saved with the record, and notifyTime the timestamp stored as its
     * date. Nothing is shown, stored or broadcast when no local device name is found.
     */
    public void createNotification(Context context, String hwId, String msgText, String ip_url, String notifyTime) {
        try {
            NotificationsDatabase notificationDetailsDatabaseHelper = new NotificationsDatabase(this.getApplicationContext());

            Random numberRandomGenerator = new Random();
            // nextInt(8999) returns 0 to 8998, so the id falls in 1000 to 9998; the same number is
            // used as notification id, PendingIntent request code, index extra and broadcast
            // value.
            int notificationElementId = numberRandomGenerator.nextInt(9000 - 1) + 1000;
            NotificationItemModel notifyModel = new NotificationItemModel();
            notifyModel.setId(String.valueOf(notificationElementId));
            notifyModel.sethwId(hwId);
            notifyModel.setIsSeen(false);
            String deviceName;
            try {
                if (hwId != null) {
                    // Opens the ADAPTER3G Realm with schema version 4 and DBMigration instead of
                    // relying on an existing default configuration.
                    RealmConfiguration config = new RealmConfiguration.Builder()
                            .name(Constans.ADAPTER3G)
                            .schemaVersion(Integer.valueOf("4"))
                            .migration(new DBMigration())
                            .build();

                    Realm backgroundThreadRealm = Realm.getInstance(config);
                    // Also makes this configuration the process-wide default, so later
                    // Realm.getDefaultInstance calls, such as the one in onMessageReceived, use
                    // it.
                    Realm.setDefaultConfiguration(config);
                    deviceName = RealmDatabaseOperations.getInstance().getAdapterLocalName(backgroundThreadRealm, hwId);
                    backgroundThreadRealm.close();
                } else {
                    deviceName = "";
                }
            } catch (Exception e) {
                deviceName = "";
                Log.i("dev_log", "RegistrationIntentService, RealmConfiguration: " + e.getMessage());
            }
            // An empty device name suppresses the notification, the database row and both
            // broadcasts.
            if (!deviceName.equals("")) {

                Intent viewIntent = new Intent(context, MainActivity.class);
                viewIntent.putExtra("index", notificationElementId);
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes activities
                // above it instead of starting another copy; the index extra carries the
                // notification id.
                viewIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                );
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
                // same request code, so a tap delivers this notification's index.
                PendingIntent viewPendingIntent =
                        PendingIntent.getActivity(context, notificationElementId, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // From Android 8.0 sound, vibration and lights are configured on the channel; the
                // older branch sets them on the builder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableVibration(true);
                    // Durations in milliseconds alternate off and on: wait 500, vibrate 500, wait
                    // 500, vibrate 500.
                    mChannel.setVibrationPattern(new long[]{500, 500, 500, 500});
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.setSound(soundUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());

                    // Title and ticker use the notificationTitle field, a fixed app title; the
                    // message itself goes in msgText.
                    Notification notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setTicker(notificationTitle)
                            .setChannelId(NOTIFICATION_CHANNEL_ID)
                            .setContentTitle(notificationTitle)
                            .setContentText(msgText)
                            .setSmallIcon(R.drawable.trans_tellicon)
                            .setWhen(System.currentTimeMillis())
                            .setStyle(new Notification.BigTextStyle().bigText(msgText))
                            .setAutoCancel(true)

                            .setContentIntent(viewPendingIntent)
                            .build();

                    // The channel must exist before notify posts to it; creating it again with the
                    // same id on later messages does not add a second channel.
                    notificationManager.createNotificationChannel(mChannel);
                    notificationManager.notify(notificationElementId, notification);
                    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills in importance for this process; any value other than
                    // IMPORTANCE_FOREGROUND counts as background.
                    ActivityManager.getMyMemoryState(myProcess);
                    boolean applicationIsInBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    boolean notificationsEnabledInSettings = notificationManager.areNotificationsEnabled();
                    // Only when the app is in the foreground and notifications are enabled is the
                    // default notification sound also played directly through a Ringtone.
                    if (!applicationIsInBackground) {
                        if (notificationsEnabledInSettings) {
                            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
                            r.play();
                        }
                    }
                } else {
                    // Before Android 8.0 the builder takes no channel; sound, the same vibration
                    // pattern, red lights on 3000 ms and off 3000 ms, and default priority are set
                    // per notification, with a different small icon.
                    notificationManager.notify
                            (notificationElementId, new Notification.Builder(context)
                                    .setTicker(notificationTitle)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(msgText)
                                    .setSmallIcon(R.drawable.tellicon)
                                    .setWhen(System.currentTimeMillis())
                                    .setStyle(new Notification.BigTextStyle().bigText(msgText))
                                    .setAutoCancel(true)
                                    .setVibrate(new long[]{500, 500, 500, 500})
                                    .setContentIntent(viewPendingIntent)
                                    .setSound(soundUri)
                                    .setLights(Color.RED, 3000, 3000)
                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                    .build());
                }
                // The record is filled only after the notification has been posted, and isSeen was
                // set to false above so it counts as new.
                notifyModel.setDeviceName(deviceName);
                notifyModel.setMessage(msgText);
                notifyModel.setDate(String.valueOf(notifyTime));

                Log.i("isRemoveSeenNotif", "notifyModel.setDate(" + notifyTime + ")");
                notifyModel.setIpUrl(ip_url);
                // The insert runs before getNewNotificationItemsCount below, so the count sent
                // includes this new row.
                notificationDetailsDatabaseHelper.insertNotificationItem(notifyModel);

                Intent newNotifyNumberIntent = new Intent(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString());
                // The counter broadcast carries the number of new items read after the insert,
                // plus this notification's id.
                newNotifyNumberIntent.putExtra(Message.PASS_REFRESH_NOTIFICATION_COUNTER_KEY.toString(), notificationDetailsDatabaseHelper.getNewNotificationItemsCount());
                newNotifyNumberIntent.putExtra(Message.PASS_REFRESH_NOTIFICATION_ELEMENTS_KEY.toString(), notificationElementId);
                LocalBroadcastManager.getInstance(
                        this.getApplicationContext()
                )
                        .sendBroadcast(newNotifyNumberIntent);

                Intent refreshNotifyList = new Intent(Message.PASS_REFRESH_NOTIFICATION_LIST_KEY.toString());
                refreshNotifyList.putExtra(Message.PASS_REMOVE_SEEN_NOTIFICATION_DATE_KEY.toString(), "");
                LocalBroadcastManager.getInstance(
                        this.getApplicationContext()
                )
                        .sendBroadcast(refreshNotifyList);

            }
        } catch (Exception e) {
            // Every exception is only logged, so a failure after notify can leave a shown
            // notification with no stored row or broadcasts.
            Log.i("dev_log", "RegistrationIntentService.java, error: " + e.getMessage());
        }
    }
}
