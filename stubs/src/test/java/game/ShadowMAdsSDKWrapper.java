/* Part of the C++ game's stand-in: MAdsSDKWrapper's native callbacks reach Game. */
package game;

import com.velsavio.ads.mads.MAdsSDKWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both callbacks only record in Game, so the mediation start reaches no game code.
 */
@Implements(value = MAdsSDKWrapper.class, isInAndroidSdk = false)
public class ShadowMAdsSDKWrapper {

    @Implementation
    protected void onMediationFailedToInitialize(String error) {
        Game.record("onMediationFailedToInitialize", error);
    }

    @Implementation
    protected void onMediationInitialized() {
        Game.record("onMediationInitialized");
    }
}
