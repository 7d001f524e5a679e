/* Part of the C++ game's stand-in: MAdsAdsManagementWrapper's native callbacks reach Game. */
package game;

import com.velsavio.ads.mads.MAdsAdsManagementWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric these instance methods run in place of MAdsAdsManagementWrapper's, so the
 * callbacks reach no game code; only their name and arguments go to Game, with a null id written
 * as null and revenue as Java prints a double, for instance 0.004.
 */
@Implements(value = MAdsAdsManagementWrapper.class, isInAndroidSdk = false)
public class ShadowMAdsAdsManagementWrapper {

    @Implementation
    protected void onAdClicked(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdClicked", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }

    @Implementation
    protected void onAdCollapsed(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdCollapsed", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }

    @Implementation
    protected void onAdDismissed(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdDismissed", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }

    @Implementation
    protected void onAdExpanded(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdExpanded", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }

    @Implementation
    protected void onAdImpressionRegistered(int adFormat, String adUnitId, String requestId, String network, String placementId,
            String currency, double revenue, String entryPointId) {
        Game.record("onAdImpressionRegistered", adFormat, adUnitId, requestId, network, placementId, currency, revenue, entryPointId);
    }

    @Implementation
    protected void onAdLoadFailed(int adFormat, String requestId, String error) {
        Game.record("onAdLoadFailed", adFormat, requestId, error);
    }

    @Implementation
    protected void onAdLoaded(int adFormat, String adUnitId, String requestId, String network, String placementId) {
        Game.record("onAdLoaded", adFormat, adUnitId, requestId, network, placementId);
    }

    @Implementation
    protected void onAdRewarded(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdRewarded", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }

    @Implementation
    protected void onAdShowFailed(int adFormat, String adUnitId, String requestId, String network, String placementId, String error,
            String entryPointId) {
        Game.record("onAdShowFailed", adFormat, adUnitId, requestId, network, placementId, error, entryPointId);
    }

    @Implementation
    protected void onAdShown(int adFormat, String adUnitId, String requestId, String network, String placementId, String entryPointId) {
        Game.record("onAdShown", adFormat, adUnitId, requestId, network, placementId, entryPointId);
    }
}
