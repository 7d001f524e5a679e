/*
 * Stand-in for the offerwall ad service (its SDK can't be had here). It starts once given an app
 * key; then load() finds its wall available. show() covers the Activity with the wall, a plain
 * screen with one offer (the button tagged "offer", each completion earns OFFER_AMOUNT of
 * CURRENCY) and a close button (tagged "close"). Earned rewards wait on the service until the wall
 * closes or checkRewards() asks; either hands them on once. Call it on the main thread; the
 * listener hears there.
 */
package offerwall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class Offerwall {
    public static final String NAME = "StandInOfferwall";
    public static final String CURRENCY = "Coins";
    public static final int OFFER_AMOUNT = 10;

    public interface Listener {
        void onInitialized();

        void onAvailabilityChanged(boolean available);

        void onOpened();

        // The rewards earned since they were last handed on (0 for none), on close or when checked
        void onRewards(int amount, String currency);

        void onRewardsFailed(String error);
    }

    private final Listener listener;
    private Activity activity;
    private boolean initialized;
    private boolean available;
    private int earned;

    public Offerwall(Listener listener) {
        this.listener = listener;
    }

    public void init(Activity activity, String appKey) {
        this.activity = activity;
        if (appKey == null || appKey.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitialized();
        });
    }

    public String getName() {
        return NAME;
    }

    public void load() {
        available = initialized;
        listener.onAvailabilityChanged(available);
    }

    public void show() {
        if (!available) {
            listener.onAvailabilityChanged(false);
            return;
        }
        LinearLayout wall = new LinearLayout(activity);
        wall.setOrientation(LinearLayout.VERTICAL);
        wall.setBackgroundColor(Color.WHITE);
        wall.setClickable(true);
        Button offer = new Button(activity);
        offer.setText("Complete offer: " + OFFER_AMOUNT + " " + CURRENCY);
        offer.setTag("offer");
        offer.setOnClickListener(view -> earned += OFFER_AMOUNT);
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(view -> {
            ((ViewGroup) wall.getParent()).removeView(wall);
            handOnRewards();
        });
        wall.addView(offer);
        wall.addView(close);
        activity.addContentView(wall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onOpened();
    }

    public void checkRewards() {
        if (!initialized) {
            listener.onRewardsFailed("Offerwall not initialized");
            return;
        }
        handOnRewards();
    }

    private void handOnRewards() {
        int amount = earned;
        earned = 0;
        listener.onRewards(amount, CURRENCY);
    }
}
