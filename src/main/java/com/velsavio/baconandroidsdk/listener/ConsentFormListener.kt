/*
 * Hears how a consent form ended; a failure still comes with the ConsentData then stored.
 */
package com.velsavio.baconandroidsdk.listener

import com.velsavio.baconandroidsdk.ConsentResult.Failure
import com.velsavio.baconandroidsdk.model.ConsentData

public interface ConsentFormListener {
    public fun onConsentFormSuccess(data: ConsentData)

    public fun onConsentFormFailure(data: ConsentData, failure: Failure)
}
