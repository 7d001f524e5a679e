package com.velsavio.madsandroidsdk.privacy

/**
 * CCPA Do Not Sell: optOut is the user's opt-out of the sale of their data.
 */
class DataProtectionPolicyDoNotSell(val optOut: Boolean) : DataProtectionPolicy(DataProtection.DoNotSell)
