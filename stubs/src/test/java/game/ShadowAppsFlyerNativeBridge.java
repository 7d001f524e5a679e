/* Part of the C++ game's stand-in: AppsFlyerNativeBridge's native callbacks reach Game. */
package game;

import org.cocos2dx.cpp.MMP.AppsFlyer.AppsFlyerNativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback here replaces the real one under Robolectric and only records its arguments in
 * Game.
 */
@Implements(value = AppsFlyerNativeBridge.class, isInAndroidSdk = false)
public class ShadowAppsFlyerNativeBridge {

    @Implementation
    public static void OnConversionDataFilled(String conversionData) {
        Game.record("OnConversionDataFilled", conversionData);
    }

    @Implementation
    public static void OnConversionDataError(String error) {
        Game.record("OnConversionDataError", error);
    }

    @Implementation
    public static void OnFriendInviteLinkIsReady(String inviteLink) {
        Game.record("OnFriendInviteLinkIsReady", inviteLink);
    }
}
