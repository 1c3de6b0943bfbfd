/*
 * Checks that a broadcast to the manifest's alarm receiver posts notification 1, built from its
 * title and content extras. The notification has the app's small icon, the raw alarm sound and
 * auto-cancel, and a tap intent that starts AppActivity.
 */
package org.cocos2dx.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.obvilin.android.monkeyjunior.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EduAlarmTest {
    /** Delivered to the receiver that the manifest declares, as the alarm delivers it. */
    @Test
    public void alarmBroadcastPostsNotificationThatOpensTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent, so only EduAlarm receives it.
        app.sendBroadcast(new Intent(app, EduAlarm.class).putExtra("title", "Lesson time").putExtra("content", "Come and learn"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // notification is read.
        ShadowLooper.idleMainLooper();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Lesson time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and learn", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_ic_notification, notification.getSmallIcon().getResId());
        // The sound is an android.resource URI made of the package name and the raw resource id.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm), notification.sound);
        // Auto-cancel removes the notification once the user taps it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
    }
}
