/*
 * Checks that the manifest registers WeGameFirebaseMessagingService for Firebase's messaging
 * event. It then checks that a notification message handled while the process counts as background
 * ends up as a single posted notification carrying the sent title. The process is marked cached
 * through the shadow activity manager before the service handles a raw receive intent.
 */
package com.welvorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeGameFirebaseMessagingServiceTest {

    @Test
    public void pushWhileInBackgroundIsShownAsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // get(0) throws when nothing answers the action; the first service that matches must be
        // this class.
        assertEquals(WeGameFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = app.getPackageName();
        // Cached importance makes the app count as not in the foreground, the case in which
        // Firebase shows a notification message itself.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        WeGameFirebaseMessagingService service =
                Robolectric.buildService(WeGameFirebaseMessagingService.class).create().get();
        // gcm.n.e set to "1" marks the intent as a notification message, and the gcm.notification
        // keys carry its title and body.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1")
                .putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "New event")
                .putExtra("gcm.notification.body", "Come and play"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted, so handling the message must not post it twice.
        assertEquals(1, posted.size());
        assertEquals("New event", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
