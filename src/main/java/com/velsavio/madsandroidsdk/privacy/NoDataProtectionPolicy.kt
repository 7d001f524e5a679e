/*
 * Carries a null dataProtection, so no privacy law applies.
 */
package com.velsavio.madsandroidsdk.privacy

class NoDataProtectionPolicy : DataProtectionPolicy(null)
