package com.velsavio.baconandroidsdk.model

import com.velsavio.baconandroidsdk.ConsentMode

/**
 * What the consent flow stored, as BaconSDK hands it on.
 */
public data class ConsentData(
    val userConsent: UserConsent,
    val regionConsentRequirement: RegionConsentRequirement,
    val consentMode: ConsentMode,
    val tcfString: String,
)
