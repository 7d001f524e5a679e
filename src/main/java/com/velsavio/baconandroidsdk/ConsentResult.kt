package com.velsavio.baconandroidsdk

/**
 * How a consent flow ended: with the user's consent value, or with a failure code (1 info update,
 * 2 form load, 3 form show, 4 invalid activity, 5 no setup, 6 another call running) and message.
 */
public sealed class ConsentResult {
    public data class Success(val consentValue: Boolean) : ConsentResult()

    public data class Failure(val code: Int, val message: String) : ConsentResult()
}
