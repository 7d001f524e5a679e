package com.velsavio.madsandroidsdk.privacy

/**
 * GDPR: optIn is the user's consent to personalised ads.
 */
class DataProtectionPolicyGDPR(val optIn: Boolean) : DataProtectionPolicy(DataProtection.GDPR)
