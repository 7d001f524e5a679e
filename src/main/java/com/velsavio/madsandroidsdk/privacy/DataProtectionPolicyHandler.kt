/*
 * Applies user privacy choices to the Facebook adapter's data-protection class, which is reached
 * only through reflection on the class object that AdsProvider.FacebookAdapter holds. The two
 * internal entry points each delegate to a private helper, and each helper neither calls nor logs
 * anything when that class is null. The do-not-sell path picks an overload of the static
 * setDataProcessingOptions by the flag. The GDPR path needs a Context from MediationUtils,
 * combines the caller's opt-in with the provider's own consent, and logs the result.
 */
package com.velsavio.madsandroidsdk.privacy

import android.content.Context

import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.lang.reflect.Method

class DataProtectionPolicyHandler(
    private val mediationManager: AMediationManager
) {
    private fun applyDoNotSellPolicy(doNotSell: Boolean) {
        // This single value is passed for both int arguments of the three-argument overload.
        val shouldRestrict = 0
        val provider = AdsProvider.FacebookAdapter
        val dataProtectionClass = provider.dataProtectionProviderClass
        if (dataProtectionClass != null) {
            // The provider's static setDataProcessingOptions is called through reflection
            if (doNotSell) {
                // getMethod matches signatures exactly, so the primitive int type is required
                // here; the boxed Integer class would not find the method and would throw
                // NoSuchMethodException.
                val doNotSellParams = arrayOf<Class<*>>(
                    Array<String>::class.java,
                    Int::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType!!
                )
                val doNotSellPolicyMethod: Method =
                    dataProtectionClass.getMethod("setDataProcessingOptions", *doNotSellParams)
                // For a static method, the receiver given to invoke is ignored.
                doNotSellPolicyMethod.invoke(
                    dataProtectionClass,
                    arrayOf("LDU"), shouldRestrict, shouldRestrict
                )
            } else {
                // Clearing uses the one-argument overload with an empty array.
                val clearOptionsMethod: Method =
                    dataProtectionClass.getMethod(
                        "setDataProcessingOptions",
                        Array<String>::class.java
                    )
                clearOptionsMethod.invoke(
                    dataProtectionClass,
                    arrayOf<String>()
                )
            }

            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - " + mediationManager.mediation + " - Setting " + provider + " Data Protection - " + DataProtection.DoNotSell + " - OptOut: " + doNotSell
            )
        }
    }

    internal fun setDoNotSellDataPolicyConsent(optOut: Boolean) {
        applyDoNotSellPolicy(optOut)
    }

    internal fun setGDPRDataPolicyConsent(optIn: Boolean) {
        // If setContext was never called or the weak reference was cleared, this call silently
        // does nothing.
        val context = MediationUtils.context
        if (context != null) {
            applyGdprPolicy(context, optIn)
        }
    }

    private fun applyGdprPolicy(context: Context, isUserConsentGiven: Boolean) {
        val provider = AdsProvider.FacebookAdapter
        if (provider.dataProtectionProviderClass != null) {
            // Because && short-circuits, the provider is queried only when the user gave consent;
            // for example, false yields false without calling getConsentFromProvider.
            val doesConsent = isUserConsentGiven && provider.getConsentFromProvider(context)
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - " + mediationManager.mediation + " - Setting " + provider + " Data Protection - " + DataProtection.GDPR + " - OptIn: " + doesConsent
            )
        }
    }
}
