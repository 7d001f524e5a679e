/*
 * Hears how a consent data request ended: the stored ConsentData, or a Failure.
 */
package com.velsavio.baconandroidsdk.listener

import com.velsavio.baconandroidsdk.ConsentResult.Failure
import com.velsavio.baconandroidsdk.model.ConsentData

public interface ConsentDataListener {
    public fun onConsentDataSuccess(data: ConsentData)

    public fun onConsentDataFailure(failure: Failure)
}
