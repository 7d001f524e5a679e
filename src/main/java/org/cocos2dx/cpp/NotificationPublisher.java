/*
 * Broadcast receiver that turns an incoming intent into a local notification, unless the game
 * activity is in the foreground. It reads the key, body and silent-flag extras, wakes the screen
 * if it is off, and posts the notification under an id derived from the key. Tapping the
 * notification opens AppActivity with the key as the "pushkey" extra.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.masomo.basketballarena.R;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Extra names that senders of this broadcast must use for the key, the body and the silent
     * flag.
     */
    public static String NOTIFICATION_KEY = "notification_key";
    public static String NOTIFICATION_BODY_KEY = "notification_body_key";
    public static String NOTIFICATION_SILENT_KEY = "notification_silent_key";

    @Override
    public void onReceive(Context context, Intent intent) {

        // While the activity is in the foreground, no notification is shown.
        if(AppManager.getInstance().appActivity != null && AppManager.getInstance().appActivity.mIsInForegroundMode){
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (!pm.isInteractive() || !pm.isScreenOn()){
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.ON_AFTER_RELEASE, "NotificationPublisher:MyLock");
            // Both wake locks time out after 3000 ms, so they release themselves without an
            // explicit release call.
            wakeLock.acquire(3000);

            PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationPublisher:MyCpuLock");
            cpuWakeLock.acquire(3000);
        }

        String pushKey = intent.getStringExtra(NOTIFICATION_KEY);
        String bodyContent = intent.getStringExtra(NOTIFICATION_BODY_KEY);
        boolean isSilent = intent.getBooleanExtra(NOTIFICATION_SILENT_KEY, false);
        Intent activityIntent = new Intent(context, AppActivity.class);
        activityIntent.putExtra("pushkey", pushKey);
        // The request code is the notification's id, so each notification keeps its own
        // PendingIntent and tapping it opens the activity with its own pushkey.
        PendingIntent contentIntent = PendingIntent.getActivity(context, pushKey.hashCode(), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The silent flag chooses the channel; from Android 8 onward, sound and vibration come
        // from the channel's settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isSilent ? "HB2_notification_default_nosound" : "HB2_notification_default")
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(bodyContent))
                .setContentText(bodyContent)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);



        // Before Android 8 there are no channels, so sound, vibration and lights are set per
        // notification; a silent one keeps only the lights.
        if(sdkInt < android.os.Build.VERSION_CODES.O){
            if(isSilent){
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }else{
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }
        }

        builder.setSmallIcon(R.drawable.icon_notification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the key's hash, the same value used for the PendingIntent, so a new
        // notification with the same key replaces the earlier one.
        notificationManager.notify(pushKey.hashCode(), builder.build());
    }

}
