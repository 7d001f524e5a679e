/*
 * Drives BaconWrapper's consent calls under Robolectric and checks the callback strings the game
 * side records in Game.calls(). Each test calls a wrapper method, answer() clicks a button on the
 * latest AlertDialog standing for the consent form, and told() polls for the next consent callback
 * and compares it. start() clears recorded calls and BaconSDK's static call-flow state and debug
 * settings, so one test's flow cannot leak into the next. The locale qualifier picks the outcome:
 * de-rDE gives a second callback field of 2, the default locale gives 1, and plain en fails with
 * an unknown region.
 */
package com.velsavio.baconcppwrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.velsavio.baconandroidsdk.BaconSDK;
import com.velsavio.baconandroidsdk.CallFlowState;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import game.Game;

@RunWith(RobolectricTestRunner.class)
public class BaconWrapperTest {
    /**
     * The consent-type map as it appears inside callback strings, all four types at 1 (seen after
     * a positive answer) or all at 0.
     */
    private static final String YES = "{analyticsStorage=1, adStorage=1, adUserData=1, adPersonalization=1}";
    private static final String NO = "{analyticsStorage=0, adStorage=0, adUserData=0, adPersonalization=0}";
    /**
     * Tail of any failure callback when a wrapper call arrives while another is still in flight:
     * code 6 and its message, closing parenthesis included so it can end any failure string.
     */
    private static final String BUSY = "6, Can only call one public method at once.)";

    private AppActivity activity;
    /**
     * Count of consent callbacks already consumed by next(); it indexes the filtered list, so it
     * only grows, and JUnit's new instance per test starts it at 0.
     */
    private int seen;

    @Before
    public void start() {
        Game.reset();
        // Resets BaconSDK's static state by reflection; otherwise a flow left running or debug
        // settings from an earlier test would make calls fail as busy or change the region.
        ReflectionHelpers.setStaticField(BaconSDK.class, "callFlowState", CallFlowState.DEFAULT);
        ReflectionHelpers.setStaticField(BaconSDK.class, "consentDebugSettingsRef", null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // The next consent callback the game was told, waiting for it
    private String next() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round because the
        // callbacks only run when the test drains it.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = Game.calls();
            // Keeps only the setup, request, manage and consent-data callbacks, so other game
            // calls recorded by the activity cannot shift the seen index.
            calls.removeIf(call -> !call.matches("on(Setup|RequestConsent|ManageConsent|ConsentData)\\w*\\(.*"));
            // Returns the first unseen callback and advances seen, so two identical callbacks in a
            // row are still read as two.
            if (calls.size() > seen) {
                return calls.get(seen++);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no consent callback after " + Game.calls());
    }

    // The person answers the consent form
    private static void answer(int button) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a form still showing is clicked; a form already dismissed by an earlier answer
            // is passed over until a new one appears.
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(button).performClick();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no consent form");
    }

    // The next consent callback is the expected one, $tc standing for the TC string the answers stored
    private void told(String expected) throws InterruptedException {
        String call = next();
        // The TC string the form stored in default shared preferences, or "" before any form, so
        // an expected string without $tc is compared unchanged.
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", "");
        assertEquals(expected.replace("$tc", stored), call);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void requiredFormAnsweredYes() throws Exception {
        BaconWrapper.setup(activity, false);
        // Before any answer in the de-rDE region: status 0, second field 2, all denied and an
        // empty TC string.
        told("onSetupSuccess(0, 2, " + NO + ", )");
        BaconWrapper.requestConsentFormIfRequired(activity);
        answer(AlertDialog.BUTTON_POSITIVE);
        told("onRequestConsentSuccess(1, 2, " + YES + ", $tc)");
        BaconWrapper.consentData(activity);
        told("onConsentDataSuccess(1, 2, " + YES + ", $tc)");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void requiredFormAnsweredNoIsNotAskedAgainButManaged() throws Exception {
        BaconWrapper.setup(activity, false);
        // Discards the setup callback so the following told() reads the request's callback.
        next();
        BaconWrapper.requestConsentFormIfRequired(activity);
        answer(AlertDialog.BUTTON_NEGATIVE);
        told("onRequestConsentSuccess(2, 2, " + NO + ", $tc)");
        BaconWrapper.requestConsentFormIfRequired(activity);
        told("onRequestConsentSuccess(2, 2, " + NO + ", $tc)");
        // The second request reports the stored refusal without showing a form, so only the first
        // form was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        BaconWrapper.manageConsentForm(activity);
        answer(AlertDialog.BUTTON_POSITIVE);
        told("onManageConsentSuccess(1, 2, " + YES + ", $tc)");
    }

    @Test
    public void notRequiredRegionShowsNoFormUntilManaged() throws Exception {
        BaconWrapper.setup(activity, false);
        // In the default region setup already reports status 1 with all granted, and the request
        // that follows shows no dialog.
        told("onSetupSuccess(1, 1, " + YES + ", )");
        BaconWrapper.requestConsentFormIfRequired(activity);
        told("onRequestConsentSuccess(1, 1, " + YES + ", )");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        BaconWrapper.manageConsentForm(activity);
        answer(AlertDialog.BUTTON_NEGATIVE);
        told("onManageConsentSuccess(2, 1, " + NO + ", $tc)");
    }

    @Test
    public void testGeographyAndUnderAgeShapeTheRequests() throws Exception {
        // Test device identifiers and EEA geography are set before setup, and setup is called with
        // its flag true; after a positive answer the result is still status 2 with all denied.
        BaconWrapper.setTestDeviceAdvertisingIdentifiers(activity, new String[] {"333422B3F7088CEC57E7E9C24342C760"});
        BaconWrapper.setTestDeviceGeography(activity, ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        BaconWrapper.setup(activity, true);
        told("onSetupSuccess(0, 2, " + NO + ", )");
        // the test settings hold for later requests, whatever the collector does in between
        System.gc();
        BaconWrapper.requestConsentFormIfRequired(activity);
        answer(AlertDialog.BUTTON_POSITIVE);
        told("onRequestConsentSuccess(2, 2, " + NO + ", $tc)");
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void callsWithoutSetupWhileAnotherRunsOrOnAFinishingActivityFail() throws Exception {
        // Before setup, consentData fails with code 5; the request failure also carries zeroed
        // state, the all-denied map and an empty TC string ahead of the code.
        BaconWrapper.consentData(activity);
        told("onConsentDataFailure(5, Setup must be called first.)");
        BaconWrapper.requestConsentFormIfRequired(activity);
        told("onRequestConsentFailure(0, 0, " + NO + ", , 5, Setup must be called first.)");

        BaconWrapper.setup(activity, false);
        next();
        // The manage form stays open, so the three calls that follow each fail as busy; the form's
        // own success arrives only after it is answered.
        BaconWrapper.manageConsentForm(activity);
        BaconWrapper.consentData(activity);
        told("onConsentDataFailure(" + BUSY);
        BaconWrapper.setup(activity, false);
        told("onSetupFailure(" + BUSY);
        BaconWrapper.requestConsentFormIfRequired(activity);
        // Even a busy failure reports the current state, including the second field of 2 from
        // setup.
        told("onRequestConsentFailure(0, 2, " + NO + ", , " + BUSY);
        answer(AlertDialog.BUTTON_POSITIVE);
        told("onManageConsentSuccess(1, 2, " + YES + ", $tc)");

        BaconWrapper.manageConsentForm(activity);
        // Finishing the activity while the form is up ends the manage flow with code 4, still
        // carrying the state from the earlier positive answer.
        activity.finish();
        told("onManageConsentFailure(1, 2, " + YES + ", $tc, 4, Invalid UI thread state.)");
    }

    @Test
    @Config(qualifiers = "en")
    public void unknownRegionFailsTheInfoUpdate() throws Exception {
        BaconWrapper.setup(activity, false);
        // With language only and no country, setup fails with code 1, and the later manage call
        // reports zeroed state with the same error.
        told("onSetupFailure(1, The device's region is unknown.)");
        BaconWrapper.manageConsentForm(activity);
        told("onManageConsentFailure(0, 0, " + NO + ", , 1, The device's region is unknown.)");
    }
}
