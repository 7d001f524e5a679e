package com.velsavio.madsandroidsdk.mediation

/**
 * Mediations name the same network differently ("FACEBOOK_NETWORK", "FacebookAdapter"); the SDK
 * reports it without adapter suffixes and separators.
 */
object NetworkNameFormatter {
    private val suffixes = listOf("MediationAdapter", "Adapter", "Network", "Mediation")

    fun format(network: String): String {
        var name = network.replace('_', ' ').trim()
        suffixes.forEach { suffix -> if (name.length > suffix.length) name = name.removeSuffix(suffix).removeSuffix(suffix.uppercase()).trim() }
        return name
    }
}
