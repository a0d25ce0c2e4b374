/*
 * Holds the update state that DDSUpdateMessageObserver reads: the listener, the agent, the config
 * and the error-message table. It also shows update notifications. Each notification method posts
 * its work to the main looper and posts under the same id, 1024, so every new notification
 * replaces the previous one in place. The notificationBuilder field is shared, which lets a
 * progress update reuse the title and icon that showProgressNotification set.
 */
package com.quavador.dui.dds.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quavador.ailog.AILog;
import com.quavador.dui.dds.DDSConfig;
import com.quavador.dui.dds.R;
import com.quavador.dui.dds.agent.Agent;

public class DDSUpdater{
    private Context context;
    DDSUpdateListener listener;
    Agent agent;
    private DDSConfig config;
    private Notification.Builder notificationBuilder;
    String[] errorMessages;

    /**
     * Notifications are on only when the config value is exactly the string "true".
     */
    final boolean isNotificationEnabled()
    {
        return TextUtils.equals(config.get("USE_UPDATE_NOTIFICATION"), "true");
    }

    final boolean isLegacyVersion() {
        String version = "1.2.1.1";
        String[] parts = version.split("\\.");
        int primary = Integer.valueOf(parts[0]);
        int subversion = Integer.valueOf(parts[1]);
        int spc = Integer.valueOf(parts[2]);
        int sps = Integer.valueOf(parts[3]);
        return (primary != 1 || subversion != 0 || spc >= 11 || sps != 1);

    }

    /**
     * show result in Notification Bar,
     * dismissed when the user taps it
     *
     * @param message result message
     */
    final void showResultNotification(final String message) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The builder is replaced, so a later progress update starts from this result
                // notification rather than the progress one.
                notificationBuilder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("更新结果:")
                        .setContentText(message)
                        .setAutoCancel(true);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1024, notificationBuilder.getNotification());

            }
        });
    }

    /**
     * show update in @Title with @message,
     * it is not dismissed when the user taps it
     *
     * @param title update title
     * @param message update notification/description/changelogs
     */
    final void showProgressNotification(final String title, final String message) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notificationBuilder = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(false);
                // A max and progress of 0 with determinate mode shows no progress bar until
                // updateProgressNotification sets a real maximum.
                notificationBuilder.setProgress(0, 0, false);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1024, notificationBuilder.getNotification());
            }
        });
    }

    /**
     * update progress notification bar
     *
     * @param percentage update progress
     */
    final void updateProgressNotification(final Float percentage) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AILog.info("DDSUpdater", "update, " + String.valueOf(percentage));
                // If no progress notification has been shown yet, a bare builder is created so
                // that the progress update can still be displayed.
                if (notificationBuilder == null) {
                    AILog.warn("DDSUpdater", "builder is null, renew one.");
                    notificationBuilder = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.icon)
                            .setAutoCancel(false);
                }
                // The float is truncated toward zero against a maximum of 100; for 42.7 the bar
                // shows 42, while the title shows "42.7".
                notificationBuilder.setProgress(100, percentage.intValue(), false);
                notificationBuilder.setContentTitle("正在更新资源..." + String.valueOf(percentage) + "%");
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1024, notificationBuilder.getNotification());
            }

        });
    }}
