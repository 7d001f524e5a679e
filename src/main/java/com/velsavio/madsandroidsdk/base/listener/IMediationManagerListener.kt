/*
 * Hears whether a mediation start succeeded, or why it failed.
 */
package com.velsavio.madsandroidsdk.base.listener

interface IMediationManagerListener {
    fun onMediationInitialized()

    fun onMediationFailedToInitialize(failureReason: FailureReason, error: String)
}
