/*
 * Turns a scheduled broadcast into a system notification. onReceive reads the "notificationType"
 * extra and picks a message and a target activity intent. For an unknown type it falls back to
 * MainActivity with the app name. Two cases stop without posting anything: "ordering" when no user
 * number is stored, and "basket" when isAppForeground reports the app on screen. Otherwise it
 * wraps the target in a task stack, creates the channel on Android O and later, and posts under
 * one fixed notification id.
 */
package com.galmevio.shifu.notification.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galmevio.shifu.App;
import com.galmevio.shifu.R;
import com.galmevio.shifu.view.activity.impl.EstimateActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.activity.impl.OrderReviewActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "com.ithinkers.foodlike";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message;
        Intent notificationIntent;
        switch (intent.getStringExtra("notificationType")) {
            case "order_review":
                message = context.getString(R.string.thank_to_order);
                notificationIntent = new Intent(context, OrderReviewActivity.class);
                // The order id is copied only when present, so OrderReviewActivity gets no
                // "order_id" extra at all for a broadcast that lacks it.
                String id = intent.getStringExtra("order_id");
                if (id != null)
                    notificationIntent.putExtra("order_id", id);
                break;
            case "ordering":
                // If the stored user number is null or empty, this case posts nothing.
                if (TextUtils.isEmpty(App.getComponent().getPreferencesManager().getUserNumber()))
                    return;

                message = context.getString(R.string.thank_to_order);
                notificationIntent = new Intent(context, EstimateActivity.class);
                notificationIntent.putExtra("order", "click");

                id = intent.getStringExtra("order_id");
                if (id != null)
                    notificationIntent.putExtra("order_id", id);
                break;
            case "basket":
                // In the foreground, MainActivity.generateBasketPush handles the basket reminder
                // and this receiver posts no system notification.
                if (isAppForeground(context)) {
                    MainActivity.generateBasketPush(context);
                    return;
                }
                message = context.getString(R.string.food_is_in_the_basket);
                notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("basket", "click");
                break;
            default:
                // Here both title and text end up as the app name.
                message = context.getResources().getString(R.string.app_name);
                notificationIntent = new Intent(context, MainActivity.class);
        }

        // The back stack always comes from EstimateActivity's declared parents, whichever activity
        // the switch chose.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(EstimateActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent, and its extras are replaced by the latest intent's.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // The vibrate pattern alternates wait and vibrate durations in milliseconds, starting with
        // a 1000 ms wait.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(message)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A channel must exist on O and later for the notification to show. Creating an existing
        // id again does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "NotificationDemo", NotificationManager.IMPORTANCE_DEFAULT));

        // The fixed id 0 makes each new notification replace the previous one posted here.
        notificationManager.notify(0, notification);
    }

    /**
     * Returns true only when a running process has FOREGROUND importance and a name exactly equal
     * to the package name. A null ActivityManager or a null process list gives false.
     */
    private boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            if (procInfos == null)
                return false;

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos)
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.processName.equals(packageName))
                    return true;
        }

        return false;
    }
}
