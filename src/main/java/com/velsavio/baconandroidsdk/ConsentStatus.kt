package com.velsavio.baconandroidsdk

/**
 * The status of the user's consent, as the UMP SDK keeps it.
 */
public enum class ConsentStatus {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED,
    OBTAINED,
}
