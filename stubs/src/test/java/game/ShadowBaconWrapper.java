/* Part of the C++ game's stand-in: BaconWrapper's external callbacks reach Game. */
package game;

import com.velsavio.baconcppwrapper.BaconWrapper;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * These replace instance methods of BaconWrapper under Robolectric; which wrapper got the call is
 * not recorded, only the method name and arguments, with consentMode written as its toString text.
 */
@Implements(value = BaconWrapper.class, isInAndroidSdk = false)
public class ShadowBaconWrapper {

    @Implementation
    protected void onSetupSuccess(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString) {
        Game.record("onSetupSuccess", userConsent, regionRequirement, consentMode, tcfString);
    }

    @Implementation
    protected void onSetupFailure(int errorCode, String message) {
        Game.record("onSetupFailure", errorCode, message);
    }

    @Implementation
    protected void onRequestConsentSuccess(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString) {
        Game.record("onRequestConsentSuccess", userConsent, regionRequirement, consentMode, tcfString);
    }

    @Implementation
    protected void onRequestConsentFailure(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString,
            int errorCode, String message) {
        Game.record("onRequestConsentFailure", userConsent, regionRequirement, consentMode, tcfString, errorCode, message);
    }

    @Implementation
    protected void onManageConsentSuccess(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString) {
        Game.record("onManageConsentSuccess", userConsent, regionRequirement, consentMode, tcfString);
    }

    @Implementation
    protected void onManageConsentFailure(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString,
            int errorCode, String message) {
        Game.record("onManageConsentFailure", userConsent, regionRequirement, consentMode, tcfString, errorCode, message);
    }

    @Implementation
    protected void onConsentDataSuccess(int userConsent, int regionRequirement, Map<String, Integer> consentMode, String tcfString) {
        Game.record("onConsentDataSuccess", userConsent, regionRequirement, consentMode, tcfString);
    }

    @Implementation
    protected void onConsentDataFailure(int errorCode, String message) {
        Game.record("onConsentDataFailure", errorCode, message);
    }
}
