/*
 * Launches AppActivity under Robolectric and checks that the application, AppHolder and AppManager
 * all point at it. It then reads the adjustInfoAvailable calls the game received after the main
 * looper ran. The first report is organic. An INSTALL_REFERRER broadcast then produces a second
 * report that keeps the first field and carries the network, campaign, tracker and creative from
 * the referrer.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import game.Game;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static List<String> attributions() {
        // Attribution callbacks are posted to the main looper, so it is idled first; otherwise the
        // list could still lack them.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.calls();
        calls.removeIf(call -> !call.startsWith("adjustInfoAvailable("));
        return calls;
    }

    private static String[] fields(String call) {
        // Strips the call name and the closing parenthesis, then splits on the literal {split}.
        // The limit -1 keeps trailing empty fields: "x{split}" gives ["x", ""] rather than ["x"],
        // so the count of seven holds even when the last values are empty.
        return call.substring("adjustInfoAvailable(".length(), call.length() - 1).split("\\{split\\}", -1);
    }

    @Test
    public void startIsOrganicThenTheReferrerAttributes() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertSame(activity, AppHolder.getInstance().activity);
        assertSame(activity, AppManager.getInstance().appActivity);

        String[] organic = fields(attributions().get(0));
        assertEquals(7, organic.length);
        assertTrue(organic[0].length() > 1);
        assertEquals("Organic", organic[2]);
        // A value the attribution lacks, here the campaign, reaches the game as "-".
        assertEquals("-", organic[3]);

        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "tracker%3Dabc123%26network%3DFacebook%26campaign%3Dspring%26creative%3Dvideo");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        List<String> calls = attributions();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Action: com.android.vending.INSTALL_REFERRER\n"));
        assertEquals(2, calls.size());
        String[] attributed = fields(calls.get(1));
        // Same first field in both reports: the id stored at the first attribution is reused.
        assertEquals(organic[0], attributed[0]);
        // The name joins network, campaign, adgroup and creative with "::" up to the first one
        // that is missing; adgroup is absent, so it stops at "Facebook::spring" and video is left
        // out.
        assertEquals("Facebook::spring", attributed[1]);
        assertEquals("Facebook", attributed[2]);
        assertEquals("spring", attributed[3]);
        assertEquals("-", attributed[4]);
        assertEquals("abc123", attributed[5]);
        assertEquals("video", attributed[6]);
    }
}
