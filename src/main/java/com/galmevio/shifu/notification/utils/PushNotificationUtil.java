/*
 * Static helpers for push payloads carried in a Bundle. checkBundle accepts a bundle only when
 * product id, title and body strings are all present. getProductId reads the id, and cleanBundle
 * removes it, so a later checkBundle on the same bundle fails. createNotification builds a
 * notification that opens MainActivity with the whole bundle as extras; on O and later it first
 * registers a silent, badge-free channel.
 */
package com.galmevio.shifu.notification.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galmevio.shifu.R;
import com.galmevio.shifu.view.activity.impl.MainActivity;

public final class PushNotificationUtil {
    private static final String PUSH_DATA_PRODUCT_ID = "product_id";
    private static final String PUSH_DATA_TITLE = "title";
    private static final String PUSH_DATA_MESSAGE = "body";

    public static String productId;

    /**
     * A null bundle gives false. A key holding a non-String value also counts as missing, because
     * getString returns null for it.
     */
    public static boolean checkBundle(@Nullable Bundle bundle) {
        boolean result = false;
        if (bundle != null) {
            result = bundle.getString(PUSH_DATA_PRODUCT_ID) != null &&
                    bundle.getString(PUSH_DATA_TITLE) != null &&
                    bundle.getString(PUSH_DATA_MESSAGE) != null;
        }
        return result;
    }

    public static void cleanBundle(@NonNull Bundle bundle) {
        // Removing only the product id is enough to make checkBundle reject this bundle
        // afterwards.
        bundle.remove(PUSH_DATA_PRODUCT_ID);
    }

    public static String getProductId(@NonNull Bundle bundle) {
        return bundle.getString(PUSH_DATA_PRODUCT_ID);
    }

    public static Notification createNotification(@NonNull Context context, @NonNull Bundle bundle) {
        Intent redirectingIntent = new Intent(context, MainActivity.class);
        // All push keys travel as extras, so MainActivity can run checkBundle and getProductId on
        // the intent it receives.
        redirectingIntent.putExtras(bundle);

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code -1 and creates
        // a new one, so only the latest extras stay valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, redirectingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // On O and later the channel's settings apply: no sound, lights, vibration or badge. The
        // builder's setSound then only takes effect on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence appName = context.getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel("com.ithinkers.foodlike", appName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getString(R.string.app_name));
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // setWhen(0) sets the timestamp to the epoch start. Title and text come straight from the
        // bundle and may be null if checkBundle was not called first.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "com.ithinkers.foodlike")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(0)
                        .setContentTitle(bundle.getString(PUSH_DATA_TITLE))
                        .setContentText(bundle.getString(PUSH_DATA_MESSAGE))
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder.build();
    }

    /**
     * The private constructor prevents instances; all members are static.
     */
    private PushNotificationUtil() {
    }
}
