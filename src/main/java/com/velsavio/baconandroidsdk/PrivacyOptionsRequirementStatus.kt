package com.velsavio.baconandroidsdk

/**
 * Whether the user must be offered a privacy options entry point.
 */
public enum class PrivacyOptionsRequirementStatus {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED,
}
