/*
 * onCreate points AppHolder and AppManager at this Activity, hands it to FacebookManager and
 * StoreManager, and creates the AdMediator; later lifecycle calls go to the same managers.
 * mIsInForegroundMode follows resume and pause. The offerwall is built with the Activity but
 * started only by initOfferwall, and its listener turns each offerwall event into one
 * AdMediatorNativeBridge call.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.masomo.basketballarena.R;

import org.cocos2dx.cpp.mediator.AdMediatorNativeBridge;
import org.cocos2dx.cpp.store.StoreManager;

import ads.AdMediator;
import offerwall.Offerwall;

/**
 * The game's Activity: the C++ game is told results through its static natives.
 */
public class AppActivity extends Activity {

    public static native void adjustInfoAvailable(String info);

    public static native void connectedToFacebook(boolean connected, String token, String userId, String name, String friendsIds);

    public static native void facebookFriendsInvited(int count);

    public boolean mIsInForegroundMode;

    public AdMediator adMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A later AppActivity's onCreate replaces this reference in both holders.
        AppHolder.getInstance().activity = this;
        AppManager.getInstance().appActivity = this;
        FacebookManager.getInstance().onCreate(this);
        StoreManager.getInstance().onCreate(this);
        adMediator = new AdMediator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // It is set after super.onResume and cleared before super.onPause, so it is true only
        // between the two.
        mIsInForegroundMode = true;
        StoreManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        StoreManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }

    /**
     * The offerwall's events as the game hears them: the rewards it hands on (on close or when
     * checked) reach OnOfferwallClosed, hasReward false when the service could not answer.
     */
    private final Offerwall offerwall = new Offerwall(new Offerwall.Listener() {
        @Override
        public void onInitialized() {
            AdMediatorNativeBridge.OnOfferwallInitialized();
        }

        @Override
        public void onAvailabilityChanged(boolean available) {
            if (available) {
                // The event carries no name, so the offerwall's own getName goes with it.
                AdMediatorNativeBridge.OnOfferwallIsAvailable(offerwall.getName());
            } else {
                AdMediatorNativeBridge.OnOfferwallIsUnavailable(offerwall.getName());
            }
        }

        @Override
        public void onOpened() {
            AdMediatorNativeBridge.OnOfferwallOpened(offerwall.getName());
        }

        @Override
        public void onRewards(int amount, String currency) {
            // Success does not need a reward: amount 0 gives (true, false, 0, currency).
            AdMediatorNativeBridge.OnOfferwallClosed(true, amount > 0, amount, currency);
        }

        @Override
        public void onRewardsFailed(String error) {
            // The error text is dropped; the game gets success false, no reward, 0 and an empty
            // currency.
            AdMediatorNativeBridge.OnOfferwallClosed(false, false, 0, "");
        }
    });

    public void initOfferwall() {
        // Call this after onCreate, because getString needs the Activity's resources.
        offerwall.init(this, getString(R.string.offerwall_app_key));
    }

    public Offerwall getOfferwall() {
        return offerwall;
    }
}
