package com.velsavio.madsandroidsdk.privacy

import android.content.Context

/**
 * Ad networks whose privacy settings the SDK sets itself, through their SDK class when it is part
 * of the app.
 */
enum class AdsProvider(private val dataProtectionClassName: String) {
    FacebookAdapter("com.facebook.ads.AdSettings");

    // Null when the network's SDK is not in the app
    val dataProtectionProviderClass: Class<*>?
        get() = try {
            Class.forName(dataProtectionClassName)
        } catch (e: ClassNotFoundException) {
            null
        }

    /**
     * The consent the app's consent platform stored for the network (IAB TCF v2, purpose 1: store
     * and access information on the device).
     */
    fun getConsentFromProvider(context: Context): Boolean =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString("IABTCF_PurposeConsents", "").orEmpty().startsWith("1")
}
