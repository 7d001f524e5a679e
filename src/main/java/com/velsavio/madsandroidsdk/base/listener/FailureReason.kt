package com.velsavio.madsandroidsdk.base.listener

/**
 * Why a mediation start failed.
 */
enum class FailureReason {
    // The SDK runs another mediation already
    MediationAlreadyInitialized,
    // No adapter for the mediation is part of the app
    MediationNotAvailable,
    // The adapter was found but its mediation did not start
    MediationInitializationFailed
}
