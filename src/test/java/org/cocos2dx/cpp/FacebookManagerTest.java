/*
 * Drives FacebookManager's login, invite and friend-finder flows under Robolectric. Each manager
 * call should start FacebookActivity for a result with a SCREEN extra; answer() checks that
 * screen, feeds back a result code and intent, drains the main looper and returns what the game
 * was told. start() clears the manager singleton and logs out through LoginManager before building
 * the activity, then resets Game, so each test begins logged out with no recorded calls. The
 * connect callback lists a success flag, token, user id, name and comma-joined friend ids.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import game.Game;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * What the game gets for any failed connect: false and four empty fields.
     */
    private static final String FAILED = "connectedToFacebook(false, , , , )";
    private ActivityController<AppActivity> game;
    private AppActivity activity;
    private FacebookManager facebook;

    @Before
    public void start() {
        // Clears the singleton by reflection so getInstance builds a new manager for this test's
        // activity.
        ReflectionHelpers.setStaticField(FacebookManager.class, "instance", null);
        LoginManager.getInstance().logOut();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
        facebook = FacebookManager.getInstance();
        // Reset after setup, so calls made during activity startup are not counted.
        Game.reset();
    }

    /** The person answers the screen the game opened; returns what the game was told. */
    private List<String> answer(String screen, int resultCode, Intent answer) {
        // Taking the next started-for-result intent also removes it, so a later null means nothing
        // new was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(screen, started.intent.getStringExtra(FacebookActivity.SCREEN));
        // Delivers the result to the activity as the system would when the screen closes.
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Game.calls();
        // Reset so the next answer() returns only its own calls.
        Game.reset();
        return calls;
    }

    /**
     * An expiresIn of 0 gives a token already expired; a graphDomain of "gaming" marks the account
     * migrated, null leaves it unmigrated.
     */
    private static Intent account(long expiresIn, String graphDomain) {
        return new Intent().putExtra(FacebookActivity.ACCESS_TOKEN, "tok-1").putExtra(FacebookActivity.USER_ID, "100")
                .putExtra(FacebookActivity.NAME, "Ann Lee").putExtra(FacebookActivity.GRAPH_DOMAIN, graphDomain)
                .putExtra(FacebookActivity.FRIENDS, new String[] {"201", "202", "203"})
                .putExtra(FacebookActivity.EXPIRES_IN, expiresIn);
    }

    /**
     * An ERROR extra fails the answer even with RESULT_OK.
     */
    private static Intent error() {
        return new Intent().putExtra(FacebookActivity.ERROR, "network down");
    }

    @Test
    public void loginGivesTheGameTheAccountAndItsFriends() {
        assertFalse(facebook.isFacebookCloudGameLoggedIn());
        facebook.connectToFacebook();
        assertEquals(Arrays.asList("connectedToFacebook(true, tok-1, 100, Ann Lee, 201,202,203)"),
                answer(FacebookActivity.LOGIN, Activity.RESULT_OK, account(3600, "gaming")));
        assertTrue(facebook.isFacebookCloudGameLoggedIn());
        assertTrue(facebook.isCurrentUserMigratedToFacebookCloudPlatform());

        // with the token there, no login screen opens
        facebook.connectToFacebook();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The same callback comes straight from the stored token, without any screen being
        // started.
        assertEquals(Arrays.asList("connectedToFacebook(true, tok-1, 100, Ann Lee, 201,202,203)"), Game.calls());

        facebook.logout();
        assertFalse(facebook.isFacebookCloudGameLoggedIn());
    }

    @Test
    public void cancelledFailedOrExpiredLoginsAreNotConnected() {
        facebook.connectToFacebook();
        // A cancel without data and an OK carrying an error both give the failed callback.
        assertEquals(Arrays.asList(FAILED), answer(FacebookActivity.LOGIN, Activity.RESULT_CANCELED, null));
        facebook.connectToFacebook();
        assertEquals(Arrays.asList(FAILED), answer(FacebookActivity.LOGIN, Activity.RESULT_OK, error()));

        // a facebook-domain account is logged in but not migrated
        facebook.connectToFacebook();
        answer(FacebookActivity.LOGIN, Activity.RESULT_OK, account(3600, null));
        assertTrue(facebook.isFacebookCloudGameLoggedIn());
        assertFalse(facebook.isCurrentUserMigratedToFacebookCloudPlatform());

        // an expired token skips the login, and its graph read fails
        facebook.logout();
        facebook.connectToFacebook();
        // With an expiry of 0 the login answer itself reports failure and nobody stays logged in.
        assertEquals(Arrays.asList(FAILED), answer(FacebookActivity.LOGIN, Activity.RESULT_OK, account(0, "gaming")));
        assertFalse(facebook.isFacebookCloudGameLoggedIn());
        assertFalse(facebook.isCurrentUserMigratedToFacebookCloudPlatform());
        facebook.connectToFacebook();
        shadowOf(Looper.getMainLooper()).idle();
        // The following connect starts no login screen and still reports failure.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(FAILED), Game.calls());
    }

    @Test
    public void invitesAndFriendFinderReportTheirAnswer() {
        // Weak reference to check that the activity replaced by recreate() can be collected.
        WeakReference<AppActivity> first = new WeakReference<>(activity);
        activity = game.recreate().get(); // as after a rotation: the first one is let go
        System.gc();
        // The old activity is gone after gc, so the manager holds it no longer and the invites
        // below go through the new activity.
        assertNull(first.get());
        facebook.inviteFriends("Play with me", "Join my team");
        Intent sent = new Intent().putExtra(FacebookActivity.REQUEST_ID, "r1")
                .putExtra(FacebookActivity.RECIPIENTS, new String[] {"201", "202", "203"});
        // The invited count is the number of RECIPIENTS, here 3.
        assertEquals(Arrays.asList("facebookFriendsInvited(3)"), answer(FacebookActivity.GAME_REQUEST, Activity.RESULT_OK, sent));
        facebook.inviteFriends("Play with me", "Join my team");
        assertEquals(Arrays.asList("facebookFriendsInvited(0)"), answer(FacebookActivity.GAME_REQUEST, Activity.RESULT_CANCELED, null));
        facebook.inviteFriends("Play with me", "Join my team");
        // A cancel or an OK without recipients gives 0; an error gives -1.
        assertEquals(Arrays.asList("facebookFriendsInvited(0)"), answer(FacebookActivity.GAME_REQUEST, Activity.RESULT_OK, new Intent()));
        facebook.inviteFriends("Play with me", "Join my team");
        assertEquals(Arrays.asList("facebookFriendsInvited(-1)"), answer(FacebookActivity.GAME_REQUEST, Activity.RESULT_OK, error()));

        facebook.openFriendFinderDeepLink(null);
        // The friend finder reports 1 on OK even without data, 0 on cancel and -1 on an error.
        assertEquals(Arrays.asList("facebookFriendsInvited(1)"), answer(FacebookActivity.FRIEND_FINDER, Activity.RESULT_OK, null));
        facebook.openFriendFinderDeepLink(null);
        assertEquals(Arrays.asList("facebookFriendsInvited(0)"), answer(FacebookActivity.FRIEND_FINDER, Activity.RESULT_CANCELED, null));
        facebook.openFriendFinderDeepLink(null);
        assertEquals(Arrays.asList("facebookFriendsInvited(-1)"), answer(FacebookActivity.FRIEND_FINDER, Activity.RESULT_OK, error()));
    }
}
