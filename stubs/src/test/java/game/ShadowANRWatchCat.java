/* Part of the C++ game's stand-in: ANRWatchCat's native callback reaches Game. */
package game;

import org.cocos2dx.cpp.ANRWatchCat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ANRWatchCat.class, isInAndroidSdk = false)
public class ShadowANRWatchCat {

    @Implementation
    public static void anrCall(int code) {
        Game.record("anrCall", code);
    }
}
