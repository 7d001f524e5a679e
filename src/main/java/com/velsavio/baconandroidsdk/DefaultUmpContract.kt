package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Goes to the UMP SDK, and reads the consent value, consent mode and TC string from the IAB TCF
 * keys that the consent flow stored in the default shared preferences. Without a stored answer,
 * consent counts as given only where GDPR is known not to apply.
 */
internal class DefaultUmpContract : UmpContract {

    override fun getConsentInformation(activity: Activity): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    override fun requestInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit
    ) {
        consentInformation.requestConsentInfoUpdate(activity, params, { onSuccess() }, { onFailure(it) })
    }

    override fun loadForm(activity: Activity, onLoad: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) {
        UserMessagingPlatform.loadConsentForm(activity, { onLoad(it) }, { onFailure(it) })
    }

    override fun consentStatus(consentInformation: ConsentInformation): Int = consentInformation.consentStatus

    override fun getConsentValue(context: Context): Boolean = hasConsent(context, 1)

    // Purposes: 1 store and access information, 3 and 4 personalised ads, 7 ad measurement,
    // 8 content measurement
    override fun getConsentMode(context: Context): ConsentMode = ConsentMode(
        analyticsStorage = hasConsent(context, 1, 8),
        adStorage = hasConsent(context, 1),
        adUserData = hasConsent(context, 1, 7),
        adPersonalization = hasConsent(context, 3, 4),
    )

    override fun getEncodedTCString(context: Context): String =
        preferences(context).getString("IABTCF_TCString", null) ?: ""

    // The n-th character of IABTCF_PurposeConsents is '1' when purpose n has consent
    private fun hasConsent(context: Context, vararg purposes: Int): Boolean {
        val preferences = preferences(context)
        val consents = preferences.getString("IABTCF_PurposeConsents", null)
            ?: return preferences.getInt("IABTCF_gdprApplies", 1) == 0
        return purposes.all { consents.getOrNull(it - 1) == '1' }
    }

    @Suppress("DEPRECATION")
    private fun preferences(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
