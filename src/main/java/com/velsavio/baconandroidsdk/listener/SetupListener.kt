/*
 * Hears how setup ended: the stored ConsentData, or a Failure code and message.
 */
package com.velsavio.baconandroidsdk.listener

import com.velsavio.baconandroidsdk.ConsentResult.Failure
import com.velsavio.baconandroidsdk.model.ConsentData

public interface SetupListener {
    public fun onSetupSuccess(data: ConsentData)

    public fun onSetupFailure(failure: Failure)
}
