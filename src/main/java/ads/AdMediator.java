/*
 * Starts the mediation and runs rewarded and interstitial ads for the native game side. initialize
 * picks a data protection policy from any consent set earlier, reads the app key, ad unit id
 * arrays and mediation name from resources, and hands them to the SDK singleton; the start outcome
 * is only logged. Every ad call first takes the format's handler from the SDK, passing this
 * mediator's listener, then loads, shows or asks if it is ready. The two listeners turn SDK events
 * into AdMediatorNativeBridge calls, mostly with the network name. Impressions and clicks are
 * dropped. Consent set after initialize still reaches the SDK, but only through the direct call.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import com.masomo.basketballarena.R;
import com.velsavio.madsandroidsdk.MAdsSDK;
import com.velsavio.madsandroidsdk.base.ImpressionData;
import com.velsavio.madsandroidsdk.base.MediationAdInfo;
import com.velsavio.madsandroidsdk.base.Reward;
import com.velsavio.madsandroidsdk.base.interfaces.IAdHandler;
import com.velsavio.madsandroidsdk.base.listener.FailureReason;
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener;
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener;
import com.velsavio.madsandroidsdk.base.listener.IMediationManagerListener;
import com.velsavio.madsandroidsdk.mediation.Mediation;
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters;
import com.velsavio.madsandroidsdk.parameters.AdShowParameters;
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters;
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy;
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR;
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy;

import org.cocos2dx.cpp.mediator.AdMediatorNativeBridge;

import java.util.Arrays;

/**
 * The older ad bridge's face on the MAds SDK: it starts the mediation named in the app's resources
 * and runs rewarded and interstitial ads through the SDK's handlers, telling the game each event
 * with the network's name.
 */
public class AdMediator {
    private static final String TAG = "AdMediator";

    // The consent given before the start, handed to it; null until the game gives one
    private Boolean userConsent;

    public void initialize(Activity activity) {
        // No consent yet gives NoDataProtectionPolicy; an earlier setUserConsent(false) gives
        // DataProtectionPolicyGDPR(false), so the order of setUserConsent and initialize decides
        // the policy the start gets.
        DataProtectionPolicy policy = userConsent == null ? new NoDataProtectionPolicy() : new DataProtectionPolicyGDPR(userConsent);
        // The resource arrays become lists in their resource order, one list per format.
        MediationInitParameters parameters = new MediationInitParameters.Builder()
                .setAppKey(activity.getString(R.string.ad_app_key))
                .setRewardedVideoStandardAdUnitIds(Arrays.asList(activity.getResources().getStringArray(R.array.ad_rewarded_ids)))
                .setInterstitialStandardAdUnitIds(Arrays.asList(activity.getResources().getStringArray(R.array.ad_interstitial_ids)))
                .build();
        // valueOf matches the resource text against the enum constant names, so it must read Max,
        // LevelPlay or AdMob, not a display name such as AppLovin MAX; any other text throws
        // IllegalArgumentException before the start.
        MAdsSDK.INSTANCE.startMediation(Mediation.valueOf(activity.getString(R.string.ad_mediation)), policy, parameters,
                new IMediationManagerListener() {
                    @Override
                    public void onMediationInitialized() {
                        // The game is not told here; it learns the state by polling isInitialized.
                        Log.d(TAG, "Mediation initialized");
                    }

                    @Override
                    public void onMediationFailedToInitialize(FailureReason failureReason, String error) {
                        // A failed start is only logged, and no retry is made from this class.
                        Log.e(TAG, "Mediation failed to initialize: " + failureReason + " - " + error);
                    }
                });
    }

    /**
     * Passed straight to the SDK; this class keeps no copy.
     */
    public void setUserId(String userId) {
        MAdsSDK.INSTANCE.setUserId(userId);
    }

    /**
     * The stored value only matters to an initialize that comes later; the SDK call applies it at
     * once as a GDPR opt-in or opt-out.
     */
    public void setUserConsent(boolean consent) {
        userConsent = consent;
        MAdsSDK.INSTANCE.setGDPRDataProtectionPolicy(consent);
    }

    /**
     * Asks the SDK each time, as this class keeps no start flag of its own.
     */
    public boolean isInitialized() {
        return MAdsSDK.INSTANCE.isInitialized();
    }

    /**
     * Opens the SDK's mediation debugger.
     */
    public void launchTestSuite(Activity activity) {
        MAdsSDK.INSTANCE.showMediationDebugger();
    }

    // The SDK keeps one handler per format; taking it makes this mediator its listener again
    private IAdHandler rewarded() {
        return MAdsSDK.INSTANCE.getRewardedVideoAdHandler(rewardedListener);
    }

    /**
     * Same as rewarded(), for interstitials with interstitialListener.
     */
    private IAdHandler interstitial() {
        return MAdsSDK.INSTANCE.getInterstitialAdHandler(interstitialListener);
    }

    public void preloadRewardedAd(Activity activity) {
        // Loads and shows use default parameters, built with no options set.
        rewarded().loadAd(new AdLoadParameters());
    }

    public void showRewardedAd(Activity activity) {
        rewarded().showAd(new AdShowParameters.Builder().build());
    }

    /**
     * Fetching the handler to ask also hands it rewardedListener again.
     */
    public boolean isRewardedReady() {
        return rewarded().isReady();
    }

    public void preloadInterstitial(Activity activity) {
        interstitial().loadAd(new AdLoadParameters());
    }

    public void showInterstitial(Activity activity) {
        interstitial().showAd(new AdShowParameters.Builder().build());
    }

    public boolean isInterstitialReady() {
        return interstitial().isReady();
    }

    /**
     * Made with the mediator, so it is set before any method can pass it to the SDK.
     */
    private final IMediationAdRewardedVideoEventListener rewardedListener = new IMediationAdRewardedVideoEventListener() {
        @Override
        public void onAdLoaded(MediationAdInfo adInfo) {
            AdMediatorNativeBridge.OnRewardedAdLoaded(adInfo.getNetworkName());
        }

        @Override
        public void onAdLoadFailed(MediationAdInfo adInfo, String error) {
            // Unlike the interstitial case, neither the network name nor the error text is passed
            // on.
            AdMediatorNativeBridge.OnRewardedAdFailedToLoad();
        }

        @Override
        public void onAdShown(MediationAdInfo adInfo, String entryPointId) {
            AdMediatorNativeBridge.OnRewardedAdOpened(adInfo.getNetworkName());
        }

        @Override
        public void onAdShowFailed(MediationAdInfo adInfo, String error, String entryPointId) {
            // The error text goes to the game with the network name.
            AdMediatorNativeBridge.OnRewardedAdFailedToShow(adInfo.getNetworkName(), error);
        }

        @Override
        public void onAdRewarded(MediationAdInfo adInfo, Reward reward, String entryPointId) {
            // Only the network name is passed; the reward's product and amount stay here.
            AdMediatorNativeBridge.OnAdRewarded(adInfo.getNetworkName());
        }

        @Override
        public void onAdDismissed(MediationAdInfo adInfo, String entryPointId) {
            // Sent on every dismissal, whether or not onAdRewarded came first, so the game must
            // check the reward itself.
            AdMediatorNativeBridge.OnRewardedAdCompleted(adInfo.getNetworkName());
        }

        // Ignored, so impression revenue never reaches the game.
        @Override
        public void onAdImpressionRegistered(MediationAdInfo adInfo, ImpressionData impressionData, String entryPointId) {
        }

        @Override
        public void onAdClicked(MediationAdInfo adInfo, String entryPointId) {
        }
    };

    /**
     * Same event mapping as the rewarded listener, minus the reward event.
     */
    private final IMediationAdEventListener interstitialListener = new IMediationAdEventListener() {
        @Override
        public void onAdLoaded(MediationAdInfo adInfo) {
            AdMediatorNativeBridge.OnInterstitialLoaded(adInfo.getNetworkName());
        }

        @Override
        public void onAdLoadFailed(MediationAdInfo adInfo, String error) {
            // The network name is passed but the error text is dropped.
            AdMediatorNativeBridge.OnInterstitialFailedToLoad(adInfo.getNetworkName());
        }

        @Override
        public void onAdShown(MediationAdInfo adInfo, String entryPointId) {
            AdMediatorNativeBridge.OnInterstitialOpened(adInfo.getNetworkName());
        }

        @Override
        public void onAdShowFailed(MediationAdInfo adInfo, String error, String entryPointId) {
            AdMediatorNativeBridge.OnInterstitialFailedToShow(adInfo.getNetworkName(), error);
        }

        @Override
        public void onAdDismissed(MediationAdInfo adInfo, String entryPointId) {
            // Dismissal is reported to the game as the interstitial closing.
            AdMediatorNativeBridge.OnInterstitialClosed(adInfo.getNetworkName());
        }

        @Override
        public void onAdImpressionRegistered(MediationAdInfo adInfo, ImpressionData impressionData, String entryPointId) {
        }

        @Override
        public void onAdClicked(MediationAdInfo adInfo, String entryPointId) {
        }
    };
}
