/*
 * Keeps a foreground notification for the playing station, driven by the action of each start
 * intent. The startforeground action builds a custom view showing the station name and logo from
 * preferences; tapping it opens MainActivity, and its close button sends the stopforeground action
 * back here. That action pauses or releases MainActivity's player, removes the notification and
 * stops the service.
 */
package ye.diradio.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import ye.diradio.radio.yemen.R;

public class NotificationService extends Service {

    Notification notification;

    private void startForegroundNotification() {

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_notification);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("ye.diradio.radio.action.main");
        // Clear-task together with new-task makes a tap start MainActivity in a fresh task,
        // replacing any existing one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Intent stopIntent = new Intent(this, NotificationService.class);
        stopIntent.setAction("ye.diradio.radio.action.stopforeground");

        // Targets this same service, so the close button arrives in onStartCommand as the stop
        // action.
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.btn_close_noti, cancelPendingIntent);
        remoteViews.setTextViewText(R.id.txt_name_noti, AppUtils.getString(MyApplication.getAppContext(), "station_name"));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("notification_channel_187", "Pando Utah", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("World Radio FM AM, Music and News");
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, "notification_channel_187");
            builder.setSmallIcon(R.drawable.ic_radio);
            notification = builder.build();
        } else {

            Notification.Builder builder = new Notification.Builder(NotificationService.this);
            builder.setSmallIcon(R.drawable.ic_radio);
            notification = builder.build();
        }

        // The view, flags and tap action are set on the built notification; assigning flags
        // replaces any flags the builder set, leaving only the ongoing flag.
        notification.contentView = remoteViews;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = contentIntent;
        final String logoUrl = AppUtils.getString(MyApplication.getAppContext(), "station_logo");

        // Empty text or the literal string null also count as no logo, so the launcher icon is
        // shown.
        if(logoUrl == null || logoUrl.equals("") || logoUrl.equals("null")) {
            remoteViews.setImageViewResource(R.id.img_logo_noti, R.mipmap.ic_launcher);
        } else {
            // The load is asynchronous; Picasso is given notification id 101, the same id
            // startForeground uses, so the logo lands on the notification already shown.
            Picasso.with(this).load(logoUrl).resize(96, 96).centerCrop().noFade().into(remoteViews, R.id.img_logo_noti, 101, notification);
        }

        startForeground(101, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null && intent.getAction().equals("ye.diradio.radio.action.startforeground")) {
            startForegroundNotification();
        } else if(intent!=null && intent.getAction().equals("ye.diradio.radio.action.stopforeground")) {

            // While the activity is in front the player is only paused; otherwise it is released.
            if(MainActivity.isActivityResumed()) {
                MainActivity.pausePlayer();
            } else {
                MainActivity.releasePlayer();
            }

            stopForeground(true);
            stopSelf();
        }

        // Sticky, so the system may recreate the service with a null intent, which matches neither
        // action and does nothing.
        return START_STICKY;
    }
}
