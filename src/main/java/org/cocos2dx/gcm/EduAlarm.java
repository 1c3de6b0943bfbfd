/*
 * Receives a broadcast that carries title and content extras and turns it into a notification.
 * Tapping the notification opens AppActivity; it also plays the app's alarm sound and dismisses
 * itself.
 */
package org.cocos2dx.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obvilin.android.monkeyjunior.R;

import org.cocos2dx.cpp.AppActivity;

public class EduAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing key gives null for the title or content, which is passed on as it is.
        String title = bundle.getString("title");
        String content = bundle.getString("content");
        createAlert(context, title, content);
    }

    public void createAlert(Context context, String title, String content){
        Intent intent = new Intent(context, AppActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , intent, 0);
        // Builds an android.resource URI from the package name and the raw resource id of the
        // alarm sound.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id 1 means each new alert replaces any earlier one that is still
        // shown.
        notificationManager.notify(1, mBuilder.build());
    }
}
