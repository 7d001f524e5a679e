package com.velsavio.madsandroidsdk.privacy

/**
 * The privacy laws a policy applies.
 */
enum class DataProtection {
    GDPR,
    DoNotSell
}
