/*
 * Drives AdActivity under Robolectric, with the "adi" extra choosing which ActivityDelegates entry
 * runs the screen. RecordingDelegate logs each forwarded call into calls and keeps the Activity
 * passed to onPreCreate in host, so a test can check both the order of forwarding and that the
 * delegate was bound to this Activity.
 */
package com.norlano.adn.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.norlano.adn.delegate.ActivityDelegate;
import com.norlano.adn.delegate.ActivityDelegates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private final List<String> calls = new ArrayList<>();
    private Activity host;

    private class RecordingDelegate implements ActivityDelegate {
        public void onPreCreate(Activity activity, Bundle savedInstanceState) { host = activity; calls.add("preCreate"); }
        public void onCreate(Bundle savedInstanceState) { calls.add("create"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        public void onBackPressed() { calls.add("back"); }
        public void onConfigurationChanged(Configuration newConfig) { calls.add("configuration"); }
        public void onPause() { calls.add("pause"); }
        public void onResume() { calls.add("resume"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
    }

    private static ActivityController<AdActivity> start(int type) {
        // setup() runs create, start and resume, which is why the expected calls open with
        // preCreate, create and resume before any test action.
        return Robolectric.buildActivity(AdActivity.class, new Intent().putExtra("adi", type)).setup();
    }

    @Test
    public void theDelegateOfTheTypeRunsTheScreen() {
        ActivityDelegates.put(2, new RecordingDelegate());
        ActivityController<AdActivity> screen = start(2);
        screen.get().onBackPressed();
        screen.get().onActivityResult(7, Activity.RESULT_OK, null);
        // onBackPressed went to the delegate and did not finish the screen.
        assertFalse(screen.get().isFinishing());
        screen.pause().stop().destroy();

        assertSame(screen.get(), host);
        assertEquals(Arrays.asList("preCreate", "create", "resume", "back", "result 7", "pause", "stop", "destroy"), calls);
        // After destroy, nothing is left under key 2.
        assertNull(ActivityDelegates.obtain(2));
    }

    @Test
    public void withoutADelegateTheScreenCloses() {
        ActivityDelegates.put(2, new RecordingDelegate());
        // Type 5 has no delegate, so the Activity finishes at once without calling the one stored
        // under 2.
        ActivityController<AdActivity> screen = start(5);
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertTrue(calls.isEmpty());
        // Clears key 2 so its delegate does not reach other tests.
        ActivityDelegates.release(ActivityDelegates.obtain(2));
    }
}
