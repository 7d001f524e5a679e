package com.velsavio.madsandroidsdk.mediation.factory

import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * Names the adapter class of each mediation; the adapter is only part of the app when its
 * mediation is.
 */
object MediationFactory {
    fun getMediationClassName(mediation: Mediation): String =
        "${MediationUtils.MEDIATION_PACKAGE_NAME}.${mediation.name.lowercase()}.${mediation.name}MediationManager"
}
