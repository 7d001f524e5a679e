/*
 * Coroutine exception handler bound to one ad unit. When a coroutine fails while that unit is
 * Displaying or Displayed, it moves the unit to Failed. It then logs the error with the unit's
 * format name and prints the stack trace. The caller supplies the context key.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AdCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val base: AMediationAdBase
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Failures in any other state are only logged.
        if (base.currentState == AMediationAdBase.AdState.Displaying || base.currentState == AMediationAdBase.AdState.Displayed) {
            base.setAdCurrentState(AMediationAdBase.AdState.Failed)
        }
        MediationUtils.log(
            LogLevel.ERROR,
            "${base.adFormat.name} - Coroutine scope exception - ${exception.message}"
        )
        exception.printStackTrace()
    }
}
