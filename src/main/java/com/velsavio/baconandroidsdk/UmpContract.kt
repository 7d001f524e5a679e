/*
 * Keeps every UMP call behind an interface, so UMP callbacks arrive as Kotlin lambdas and stored
 * consent reads need only a Context.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError

/**
 * The bridge through which BaconSDK makes every UMP call and reads what the consent flow stored.
 */
internal interface UmpContract {
    fun getConsentInformation(activity: Activity): ConsentInformation

    fun requestInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit
    )

    fun loadForm(activity: Activity, onLoad: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit)

    /**
     * The raw status integer as UMP reports it.
     */
    fun consentStatus(consentInformation: ConsentInformation): Int

    /**
     * True or false from the stored purpose consents.
     */
    fun getConsentValue(context: Context): Boolean

    fun getConsentMode(context: Context): ConsentMode

    fun getEncodedTCString(context: Context): String
}
