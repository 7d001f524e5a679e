/* Part of the C++ game's stand-in: AppActivity's native callbacks reach Game. */
package game;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = AppActivity.class, isInAndroidSdk = false)
public class ShadowAppActivity extends ShadowActivity {

    @Implementation
    public static void adjustInfoAvailable(String info) {
        Game.record("adjustInfoAvailable", info);
    }

    @Implementation
    public static void connectedToFacebook(boolean connected, String token, String userId, String name, String friendsIds) {
        Game.record("connectedToFacebook", connected, token, userId, name, friendsIds);
    }

    @Implementation
    public static void facebookFriendsInvited(int count) {
        Game.record("facebookFriendsInvited", count);
    }

    /**
     * Robolectric calls this after each test, so one run's recorded calls don't carry into the
     * next.
     */
    @Resetter
    public static void reset() {
        Game.reset();
    }
}
