/*
 * Sends broadcasts to NotificationPublisher and reads what NotificationManager then holds. Nothing
 * is posted while the activity is resumed; after pause each key posts under id key.hashCode(), so
 * a second "daily" replaces the first and three broadcasts leave two notifications. Silent ones go
 * on the channel without sound.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationPublisherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Sets the key, body and silent extras, then drains the looper so the receiver's work runs
     * before the asserts.
     */
    private void publish(String key, String body, boolean silent) {
        app.sendBroadcast(new Intent(app, NotificationPublisher.class).putExtra("notification_key", key)
                .putExtra("notification_body_key", body).putExtra("notification_silent_key", silent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsOnItsChannelOnlyWhenTheGameIsNotInFront() {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        publish("daily", "Come back", false);
        assertEquals(0, manager.getActiveNotifications().length);

        game.pause();
        publish("daily", "Come back", false);
        publish("chest", "Your chest is open", true);
        publish("daily", "Still waiting", false);
        assertEquals(2, manager.getActiveNotifications().length);

        Notification daily = shadowOf(manager).getNotification("daily".hashCode());
        // The non-silent notification uses the default channel, the app name as title, and the
        // latest body as both text and big text.
        assertEquals("HB2_notification_default", daily.getChannelId());
        assertEquals(app.getString(com.masomo.basketballarena.R.string.app_name), daily.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Still waiting", daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Still waiting", daily.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification carries the key back as the "pushkey" extra.
        assertEquals("daily", shadowOf(daily.contentIntent).getSavedIntent().getStringExtra("pushkey"));
        Notification chest = shadowOf(manager).getNotification("chest".hashCode());
        assertEquals("HB2_notification_default_nosound", chest.getChannelId());
        assertEquals("Your chest is open", chest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Only the default channel has a sound; the nosound channel has none.
        assertNotNull(manager.getNotificationChannel("HB2_notification_default").getSound());
        assertNull(manager.getNotificationChannel("HB2_notification_default_nosound").getSound());
    }
}
