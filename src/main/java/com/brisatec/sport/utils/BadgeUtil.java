/*
 * Shows a count both as a notification and as a launcher icon badge, and removes both. Every call
 * reuses one notification id, so a new count replaces the old notification rather than adding
 * another.
 */
package com.brisatec.sport.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面角标：一条带数字的通知，加上 ShortcutBadger 设置的启动图标角标。
 */
public class BadgeUtil {
    /**
     * Fixed id: notify replaces the previous notification, and removeBadgeCount cancels it by this
     * id.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "badge";

    /**
     * The title is also used as the channel's name when the channel is created on Android 8.0 and
     * later.
     */
    public static void setBadgeCount(Context context, int count, int iconRes, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0 a notification must belong to a channel, so the channel is created
        // before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            // Allows the launcher to show a badge for notifications on this channel.
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setNumber(count)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Sets the launcher icon count directly through ShortcutBadger, alongside the
        // notification.
        ShortcutBadger.applyCount(context, count);
    }

    public static void removeBadgeCount(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        ShortcutBadger.removeCount(context);
    }
}
