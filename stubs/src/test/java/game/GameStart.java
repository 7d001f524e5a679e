/*
 * The start: Robolectric launches MyApplication and AppActivity from the manifest (with
 * -Dreferrer=... an INSTALL_REFERRER broadcast follows), then prints what the game was told.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ManifestProviders.install();
        Robolectric.buildActivity(AppActivity.class).setup();
        String referrer = System.getProperty("referrer");
        if (referrer != null) {
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : Game.calls()) {
            System.out.println("game was told: " + call);
        }
    }
}
