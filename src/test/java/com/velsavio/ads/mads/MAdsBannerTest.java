/*
 * Covers the banner path on an AppActivity under Robolectric. setUp clears the SDK's static
 * mediation manager by reflection and releases the banner slot, then each test starts mediation
 * with a single banner unit and loads it before show, hide and remove go through
 * MAdsAdsManagementWrapper. Outcomes are read from the calls Game records and from the last child
 * of the Activity's content view, where the shown banner sits.
 */
package com.velsavio.ads.mads;

import static com.velsavio.ads.mads.MAdsTest.await;
import static com.velsavio.ads.mads.MAdsTest.count;
import static com.velsavio.ads.mads.MAdsTest.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velsavio.madsandroidsdk.MAdsSDK;
import com.velsavio.madsandroidsdk.mediations.max.StandInAdUnitsKt;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import game.Game;
import game.ManifestProviders;

@RunWith(RobolectricTestRunner.class)
public class MAdsBannerTest {
    private static final int BANNERS = 0;
    private static final String[] NONE = new String[0];

    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its mediation for the whole process: each test starts it anew
        Field manager = MAdsSDK.class.getDeclaredField("mediationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // Clears the banner slot before the Activity is built, so isReady and show start from
        // nothing.
        MAdsAdsManagementWrapper.release(BANNERS);
        ManifestProviders.install();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Drops the calls made while the Activity was set up.
        Game.reset();
    }

    private static void load() throws Exception {
        // Counting first makes the wait end on this load's onAdLoaded and not on an earlier one.
        long loaded = count("onAdLoaded");
        assertTrue(MAdsAdsManagementWrapper.loadAd(BANNERS));
        await(() -> count("onAdLoaded") > loaded);
    }

    private static void startAndLoad() throws Exception {
        MAdsSDKWrapper.startMediation(0, 0, "sdk-key", 0, NONE, null, NONE, null, new String[] {"banner@0.004"}, false, null, null);
        await(() -> count("onMediationInitialized") > 0);
        load();
    }

    private View banner() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // This is null once the content view has no child, as after remove.
        return content.getChildCount() > 0 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    // Shows the banner and checks where it sits: laid out at the 320x50 dp phone size, scaled to the width asked
    private View show(String entryPointId, int position, float width, int gravity, float scale) throws Exception {
        long shown = count("onAdShown");
        // The height passed keeps the 320:50 ratio; e.g. width 160 gives 25.
        assertTrue(MAdsAdsManagementWrapper.showBanner(entryPointId, position, width, width / 6.4f));
        await(() -> count("onAdShown") > shown);
        View view = banner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        float density = view.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(320 * density), params.width);
        assertEquals(Math.round(50 * density), params.height);
        assertEquals(gravity, params.gravity);
        assertEquals(scale, view.getScaleX(), 0.001);
        assertEquals(scale, view.getScaleY(), 0.001);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private void remove() throws Exception {
        assertTrue(MAdsAdsManagementWrapper.removeBanner());
        await(() -> banner() == null);
        assertFalse(MAdsAdsManagementWrapper.isReady(BANNERS));
    }

    @Test
    public void bannerShowsWhereAskedHidesShowsAgainAndGoes() throws Exception {
        startAndLoad();
        Game.reset();
        // Position 2 is the third BannerPosition, TOP_END; width 160 against the 320 dp layout
        // gives scale 0.5.
        View view = show("menu", 2, 160f, Gravity.TOP | Gravity.END, 0.5f);
        // A pivot at the right and top edges keeps the scaled-down banner in the top-end corner.
        assertEquals(view.getLayoutParams().width, view.getPivotX(), 0);
        assertEquals(0f, view.getPivotY(), 0);
        // at the top, below the system bars
        ViewCompat.dispatchApplyWindowInsets(view, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 0)).build());
        assertEquals(24, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);
        view.performClick();
        // One refresh period while the banner is shown gives the second onAdImpressionRegistered
        // in the expected list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StandInAdUnitsKt.BANNER_REFRESH_SECONDS));

        MAdsAdsManagementWrapper.hideBanner();
        await(MAdsAdsManagementWrapper::isHidden);
        assertEquals(View.GONE, view.getVisibility());
        // The same period while hidden adds none, so only two impressions are told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(StandInAdUnitsKt.BANNER_REFRESH_SECONDS));

        // shown again as it was: the same view, where and as large as before
        assertSame(view, show("menu", 4, 320f, Gravity.TOP | Gravity.END, 0.5f));
        assertFalse(MAdsAdsManagementWrapper.isHidden());
        remove();
        // These are the fields every callback for this banner begins with, with the request id
        // written as rid.
        String shown = "0, banner@0.004, rid, StandIn, banner@0.004, ";
        assertEquals(List.of("onAdShown(" + shown + "menu)", "onAdImpressionRegistered(" + shown + "USD, 0.004, menu)",
                "onAdClicked(" + shown + "menu)", "onAdImpressionRegistered(" + shown + "USD, 0.004, menu)",
                "onAdShown(" + shown + "menu)"), told());

        // a new banner at another position and size; then an unknown position id keeps that one
        load();
        // With a newly loaded banner, position 4 and width 320 do take effect.
        View bottom = show("shop", 4, 320f, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1f);
        assertNotSame(view, bottom);
        remove();
        load();
        // Position 99 matches no BannerPosition; width 480 is checked at scale 1, not 1.5.
        show("shop", 99, 480f, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1f);
    }

    @Test
    public void showFailsWithoutABannerOrWithoutAnActivity() throws Exception {
        // No mediation has started yet, so this first failure has empty unit fields and "unknown".
        MAdsAdsManagementWrapper.showBanner("menu", 0, 320f, 50f);
        startAndLoad();
        // no Activity left: a banner then needs a surface from another process, which nobody gave
        controller.pause().stop().destroy();
        MAdsAdsManagementWrapper.showBanner("menu", 0, 320f, 50f);
        await(() -> count("onAdShowFailed") == 2);
        assertEquals(List.of("onAdShowFailed(0, , , unknown, , Ad Handler - No Ad Available to show, menu)",
                "onAdShowFailed(0, banner@0.004, rid, StandIn, banner@0.004, Multi-Process Banner - SurfaceController not available, menu)"),
                told().stream().filter(call -> call.startsWith("onAdShowFailed(")).collect(Collectors.toList()));
        // After the failed show, the slot is no longer ready.
        assertFalse(MAdsAdsManagementWrapper.isReady(BANNERS));
    }
}
