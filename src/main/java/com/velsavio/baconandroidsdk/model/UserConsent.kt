package com.velsavio.baconandroidsdk.model

/**
 * The user's answer: UNKNOWN until an info update found it given or not needed.
 */
public enum class UserConsent {
    UNKNOWN,
    GRANTED,
    DENIED,
}
