package com.velsavio.baconandroidsdk.model

/**
 * Whether the user's region requires consent: UNKNOWN until an info update.
 */
public enum class RegionConsentRequirement {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED,
}
