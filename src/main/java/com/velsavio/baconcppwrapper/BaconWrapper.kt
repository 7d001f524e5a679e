/*
 * Exposes the consent SDK to native C++ code through a singleton whose static entry points take an
 * Activity, start an SDK operation and pass it an anonymous listener. Each listener turns the
 * SDK's ConsentData into JNI-friendly values (two enum ordinals, a map of four 0/1 flags, and the
 * tcfString) and hands them to a matching external function implemented in C++. Failures forward
 * the SDK's error code and message, and the consent-form flows also forward the consent state that
 * came with the failure. On the JVM the entry points are static, while the external callbacks are
 * instance methods of the singleton.
 */
package com.velsavio.baconcppwrapper

import android.app.Activity
import com.velsavio.baconandroidsdk.BaconSDK
import com.velsavio.baconandroidsdk.listener.ConsentDataListener
import com.velsavio.baconandroidsdk.listener.ConsentFormListener
import com.velsavio.baconandroidsdk.listener.SetupListener
import com.velsavio.baconandroidsdk.model.ConsentData
import com.velsavio.baconandroidsdk.ConsentMode
import com.velsavio.baconandroidsdk.ConsentResult.Failure
import com.velsavio.baconandroidsdk.model.RegionConsentRequirement
import com.velsavio.baconandroidsdk.model.UserConsent

/**
 * A JNI-friendly wrapper to BaconSDK
 *
 */
@Suppress("UNUSED")
object BaconWrapper {
    /**
     * Turns the four consent-mode booleans into a map with fixed keys and integer values. For
     * example, analyticsStorage true and adStorage false yield "analyticsStorage" to 1 and
     * "adStorage" to 0. The C++ side must read the same key strings.
     */
    private fun serializeConsentMode(consentMode: ConsentMode) =
        mapOf(
            "analyticsStorage" to if (consentMode.analyticsStorage) 1 else 0,
            "adStorage" to if (consentMode.adStorage) 1 else 0,
            "adUserData" to if (consentMode.adUserData) 1 else 0,
            "adPersonalization" to if (consentMode.adPersonalization) 1 else 0,
        )

    /**
     * Sends the enum constant's ordinal, so native code decodes it by declaration order.
     * Reordering or inserting constants changes the numbers C++ receives.
     */
    private fun serializeRegionRequirement(regionRequirement: RegionConsentRequirement) = regionRequirement.ordinal
    /**
     * Uses the same ordinal encoding as the region requirement, with the same dependence on
     * constant order.
     */
    private fun serializeUserConsent(userConsent: UserConsent) = userConsent.ordinal

    /**
     * Calls BaconSDK's setTestDeviceAdvertisingIdentifiers method
     *
     * @see [BaconSDK.setTestDeviceAdvertisingIdentifiers]
     */
    @JvmStatic
    fun setTestDeviceAdvertisingIdentifiers(
        activity: Activity,
        deviceIdentifiers: Array<String>,
    ) {
        // The String array coming from native code is copied into a List because the SDK method
        // takes a list. An empty array gives an empty list.
        BaconSDK.setTestDeviceAdvertisingIdentifiers(activity, deviceIdentifiers.toList())
    }

    /**
     * Calls BaconSDK's setTestDeviceGeography method
     *
     * @see [BaconSDK.setTestDeviceGeography]
     */
    @JvmStatic
    fun setTestDeviceGeography(
        activity: Activity,
        geography: Int,
    ) {
        // The geography code is passed through unchanged with no range check here, so its meaning
        // is whatever the SDK assigns to that integer.
        BaconSDK.setTestDeviceGeography(activity, geography)
    }

    /**
     * Calls BaconSDK's setup method
     *
     * @see [BaconSDK.setup]
     */
    @JvmStatic
    fun setup(
        activity: Activity,
        underAgeOfConsent: Boolean,
    ) {
        // Returns nothing. The outcome reaches C++ only through one of the two listener methods
        // below.
        BaconSDK.setup(
            activity,
            underAgeOfConsent,
            object : SetupListener {
                override fun onSetupSuccess(data: ConsentData) {
                    // This call has four arguments, so it resolves to the outer external
                    // onSetupSuccess. It does not recurse into the listener method of the same
                    // name, which takes one ConsentData.
                    onSetupSuccess(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                    )
                }

                override fun onSetupFailure(failure: Failure) {
                    // A setup failure carries no ConsentData, so only the error code and message
                    // cross to native code.
                    onSetupFailure(failure.code, failure.message)
                }
            },
        )
    }

    /**
     * Forwards SetupListener's onSetupSuccess method to the C++ side
     *
     * @see [SetupListener.onSetupSuccess]
     */
    external fun onSetupSuccess(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
    )

    /**
     * Forwards SetupListener's onSetupFailure method to the C++ side
     *
     * @see [SetupListener.onSetupFailure]
     */
    external fun onSetupFailure(
        errorCode: Int,
        message: String,
    )

    /**
     * Calls BaconSDK's showConsentFormIfRequired method
     *
     * @see [BaconSDK.showConsentFormIfRequired]
     */
    @JvmStatic
    fun requestConsentFormIfRequired(activity: Activity) {
        // On the JVM this is named requestConsentFormIfRequired, while the SDK method is
        // showConsentFormIfRequired. Native callers look it up by the former name.
        BaconSDK.showConsentFormIfRequired(
            activity,
            object : ConsentFormListener {
                override fun onConsentFormSuccess(data: ConsentData) {
                    onRequestConsentSuccess(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                    )
                }

                override fun onConsentFormFailure(
                    data: ConsentData,
                    failure: Failure,
                ) {
                    // Unlike a setup failure, a form failure still delivers ConsentData, so native
                    // code gets the current consent state together with the error code and
                    // message.
                    onRequestConsentFailure(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                        failure.code,
                        failure.message,
                    )
                }
            },
        )
    }

    /**
     * Forwards ConsentFormListener's onConsentFormSuccess method to the C++ side
     *
     * @see [ConsentFormListener.onConsentFormSuccess]
     */
    external fun onRequestConsentSuccess(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
    )

    /**
     * Forwards ConsentFormListener's onConsentFormFailure method to the C++ side
     *
     * @see [ConsentFormListener.onConsentFormFailure]
     */
    external fun onRequestConsentFailure(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
        errorCode: Int,
        message: String,
    )

    /**
     * Calls BaconSDK's manageConsentForm method
     *
     * @see [BaconSDK.manageConsentForm]
     */
    @JvmStatic
    fun manageConsentForm(activity: Activity) {
        // Uses the same listener type as the consent-form request but forwards to the separate
        // onManageConsent callbacks, which lets C++ tell which flow finished.
        BaconSDK.manageConsentForm(
            activity,
            object : ConsentFormListener {
                override fun onConsentFormSuccess(data: ConsentData) {
                    onManageConsentSuccess(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                    )
                }

                override fun onConsentFormFailure(
                    data: ConsentData,
                    failure: Failure,
                ) {
                    // Has the same six-argument shape and encoding as onRequestConsentFailure.
                    onManageConsentFailure(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                        failure.code,
                        failure.message,
                    )
                }
            },
        )
    }

    /**
     * Forwards ConsentFormListener's onConsentFormSuccess method to the C++ side
     *
     * @see [ConsentFormListener.onConsentFormSuccess]
     */
    external fun onManageConsentSuccess(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
    )

    /**
     * Forwards ConsentFormListener's onConsentFormFailure method to the C++ side
     *
     * @see [ConsentFormListener.onConsentFormFailure]
     */
    external fun onManageConsentFailure(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
        errorCode: Int,
        message: String,
    )

    /**
     * Calls BaconSDK's getConsentData method
     *
     * @see [BaconSDK.getConsentData]
     */
    @JvmStatic
    fun consentData(activity: Activity) {
        // Nothing is returned to the caller. The consent data arrives only through
        // onConsentDataSuccess or onConsentDataFailure.
        BaconSDK.getConsentData(
            activity,
            object : ConsentDataListener {
                override fun onConsentDataSuccess(data: ConsentData) {
                    // Serialized the same way as the setup and form results, so all four success
                    // callbacks receive identically encoded values.
                    onConsentDataSuccess(
                        serializeUserConsent(data.userConsent),
                        serializeRegionRequirement(data.regionConsentRequirement),
                        serializeConsentMode(data.consentMode),
                        data.tcfString,
                    )
                }

                override fun onConsentDataFailure(failure: Failure) {
                    // As with setup, a data-retrieval failure forwards only the code and message.
                    onConsentDataFailure(failure.code, failure.message)
                }
            },
        )
    }

    /**
     * Forwards ConsentDataListener's onConsentDataSuccess method to the C++ side
     *
     * @see [ConsentDataListener.onConsentDataSuccess]
     */
    external fun onConsentDataSuccess(
        userConsent: Int,
        regionRequirement: Int,
        consentMode: Map<String, Int>,
        tcfString: String,
    )

    /**
     * Forwards ConsentDataListener's onConsentDataFailure method to the C++ side
     *
     * @see [ConsentDataListener.onConsentDataFailure]
     */
    external fun onConsentDataFailure(
        errorCode: Int,
        message: String,
    )
}
