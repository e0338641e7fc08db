package com.bradafen.iot.otdrlibrary.view.controls;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import nl.beldelix.DateTime;

/**
 * Builds notifications on one channel id. Actions added here stay in the lists for every later
 * notification from this instance; nothing here removes them.
 */
public class NBaseNotificationUtils extends ContextWrapper {
    protected NotificationManager manager;
    protected String id;
    protected String name;
    protected int importance;
    @DrawableRes
    protected int largeIcon;
    @DrawableRes
    protected int smallIcon;
    protected List<Notification.Action> actionList;
    /**
     * Used below API 26. addAction uses the same SDK check as createNotification, so actions
     * always land in the list that builder path reads.
     */
    protected List<NotificationCompat.Action> actionList25;

    public NBaseNotificationUtils(Context base, String id, String channelName, int largeIconId, int smallIconId) {
        super(base);
        this.id = id;
        this.name = channelName;
        this.largeIcon = largeIconId;
        this.smallIcon = smallIconId;
        actionList = new ArrayList<>();
        actionList25 = new ArrayList<>();
        // Importance must be set before the first notification is sent, because the system does
        // not let an app change an existing channel's importance.
        setDefaultImportance();
    }

    public void setIcon(@DrawableRes int largeIconId, @DrawableRes int smallIconId) {
        this.largeIcon = largeIconId;
        this.smallIcon = smallIconId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void createNotificationChannel() {
        // Called for every notification; creating a channel with an existing id does not reset its
        // importance.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        getManager().createNotificationChannel(channel);
    }

    protected NotificationManager getManager() {
        // The manager is looked up once and cached.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected Notification.Builder getChannelNotification(String title, String content, Class<?> clazz, boolean isHidden, boolean isShown) {
        Intent intent = new Intent(this, clazz);
        // Opening the notification clears the existing task and starts clazz as its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flag = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                .setSmallIcon(smallIcon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(isHidden)// set click automatically disappears
                .setContentIntent(pendingIntent);
        // Besides the content intent, the same PendingIntent is used as the full-screen intent.
        if (isShown) {
            builder.setFullScreenIntent(pendingIntent, true);
        }
        // Priority is set only when actions exist.
        if (actionList.size() > 0) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            for (int i = 0; i < actionList.size(); i++) {
                builder.addAction(actionList.get(i));
            }
        }
        return builder;
    }

    public void setDefaultImportance() {
        this.importance = NotificationManager.IMPORTANCE_HIGH;
    }

    public void setMinImportance() {
        this.importance = NotificationManager.IMPORTANCE_MIN;
    }

    public void setNoneImportance() {
        this.importance = NotificationManager.IMPORTANCE_NONE;
    }

    protected NotificationCompat.Builder getNotification_25(String title, String content, Class<?> clazz, boolean isHidden, boolean isShown) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flag = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flag);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon))
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(isHidden)// set click automatically disappears
                .setDefaults(Notification.DEFAULT_ALL);
        if (isShown) {
            builder.setFullScreenIntent(pendingIntent, true);
        }
        if (actionList25.size() > 0) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            for (int i = 0; i < actionList25.size(); i++) {
                builder.addAction(actionList25.get(i));
            }
        }
        return builder;
    }

    public void sendNotification(int notifyId, String title, String content, Class<?> clazz, boolean isHidden, boolean isShown) {
        Notification notification = createNotification(notifyId, title, content, clazz, isHidden, isShown);
        if (notification != null) {
            getManager().notify(notifyId, notification);
        }

    }

    public Notification createNotification(int notifyId, String title, String content, Class<?> clazz, boolean isHidden, boolean isShown) {
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification.Builder builder = getChannelNotification(title, content, clazz, isHidden, isShown);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = getNotification_25(title, content, clazz, isHidden, isShown);
            notification = builder.build();
        }
        if (notification != null) {
            // Notifications that do not auto-cancel are marked ongoing so the user cannot swipe
            // them away. Auto-cancel ones get the lights flag instead.
            if (!isHidden) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;// ongoing, cannot be swiped away by the user
            } else {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
        }
        return notification;

    }

    /**
     * The parameter is the notification id passed to sendNotification, not the channel id field it
     * shadows.
     */
    public void cancel(int id) {
        getManager().cancel(id);
    }

    public void addAction(String action, String label, String bookIdKey, int bookId, @DrawableRes int iconId) {
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putInt(bookIdKey, bookId);
        intent.putExtras(bundle);
        // The request code is the local time in seconds. Two calls with the same action within one
        // second get the same PendingIntent, carrying the first call's extras.
        PendingIntent startPlayIntent = PendingIntent.getBroadcast(this, (int) (DateTime.getLocalTime().getTime() / 1000), intent, PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Action playButton = new Notification.Action.Builder(iconId, label, startPlayIntent).build();
            actionList.add(playButton);
        } else {
            NotificationCompat.Action playButton = new NotificationCompat.Action.Builder(iconId, label, startPlayIntent).build();
            actionList25.add(playButton);
        }

    }
}
