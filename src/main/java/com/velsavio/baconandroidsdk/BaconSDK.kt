/*
 * Wraps Google's UMP consent SDK in a singleton that lets only one consent flow run at a time,
 * tracked in callFlowState under lock. setup moves the state to SETUP. Each flow method then
 * claims RUNNING through checkCallFlowState, starts the UMP info update on the IO scope, and
 * continues through a callback object that loads and/or shows the consent form. Showing a form is
 * posted to the main scope and happens only if the activity is neither destroyed nor finishing.
 * Every flow ends through a once-only wrapper that hands the state back and posts the caller's
 * callback to the main scope. consentForm is shared between flows, so a form kept by loadConsent
 * is reused by a later manageConsent or requestConsentIfRequired.
 */
package com.velsavio.baconandroidsdk

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.velsavio.baconandroidsdk.listener.ConsentDataListener
import com.velsavio.baconandroidsdk.listener.ConsentFormListener
import com.velsavio.baconandroidsdk.listener.SetupListener
import com.velsavio.baconandroidsdk.model.ConsentData
import com.velsavio.baconandroidsdk.model.RegionConsentRequirement
import com.velsavio.baconandroidsdk.model.UserConsent
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public object BaconSDK {

    private val logger: Logger = Logger().apply {
        setDefaultTag("BaconSDK")
        setLogLevel(LogLevel.DEBUG)
    }

    /**
     * Set to true only when loadConsent finds the status is neither REQUIRED nor OBTAINED and so
     * keeps no form; setup clears it.
     */
    internal var consentStored: Boolean = false
    /**
     * Holds the form kept by loadConsent, or by a load-and-show flow. Whether it is non-null
     * decides if manageConsent shows it straight away or loads a new one first. setup clears it.
     */
    internal var consentForm: ConsentForm? = null
    internal var underAgeOfConsent: Boolean = false
    /**
     * BaconSDK holds the builder itself, so the debug settings stay applied to every later request
     * until the process ends.
     */
    private var consentDebugSettingsRef: ConsentDebugSettings.Builder? = null
    /**
     * DEFAULT becomes SETUP in setup, SETUP becomes RUNNING in checkCallFlowState, and RUNNING
     * goes back to SETUP (or to DEFAULT on failure code 5) in publicMethodLeaveWithSetupState.
     */
    internal var callFlowState: CallFlowState = CallFlowState.DEFAULT // must be synchronized by BaconSDK.lock
    /**
     * Every UMP call goes through this bridge; ump() can swap it.
     */
    private var umpContract: UmpContract = DefaultUmpContract()

    /**
     * Used for showing forms and for delivering every user callback, so callers always get results
     * on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Only starts the consent info update; the later steps run on whatever thread UMP delivers its
     * callbacks on.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    private val lock = Any()

    /**
     * Prepares the SDK for a new consent flow.
     *
     * @param isUnderAgeOfConsent Whether the user is under the age of consent; passed to the UMP
     * consent request as the tag for under age of consent.
     */
    public fun setup(isUnderAgeOfConsent: Boolean = false) {
        // Setup is ignored while a flow is RUNNING, so that flow keeps its form and flags. From
        // DEFAULT or SETUP it resets the per-flow state.
        synchronized(lock) {
            if (callFlowState == CallFlowState.RUNNING) {
                logger.log(LogLevel.DEBUG, "Setup called concurrently.")
                return
            }

            callFlowState = CallFlowState.SETUP
            underAgeOfConsent = isUnderAgeOfConsent
            consentStored = false
            consentForm = null
        }

        logger.log(LogLevel.DEBUG, "Setup completed.")
    }

    /**
     * The status of the consent given by the user in the GDPR consent dialogue.
     *
     * @param activity An Activity that will be used to create a short-lived ConsentInformation instance.
     * @return The status of the consent given by the user in the GDPR consent dialogue.
     */
    public fun getConsentStatus(activity: Activity): ConsentStatus {
        // Each call fetches ConsentInformation afresh; any int status outside the four known
        // constants maps to UNKNOWN.
        return when (umpContract.getConsentInformation(activity).consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> ConsentStatus.UNKNOWN
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> ConsentStatus.NOT_REQUIRED
            ConsentInformation.ConsentStatus.REQUIRED -> ConsentStatus.REQUIRED
            ConsentInformation.ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
            else -> ConsentStatus.UNKNOWN
        }
    }

    /**
     * Whether a privacy options entry point is required for the user.
     *
     * @param activity An Activity that will be used to create a short-lived ConsentInformation instance.
     */
    public fun getPrivacyOptionsRequirementStatus(activity: Activity): PrivacyOptionsRequirementStatus {
        val privacyOptionsRequirementStatus =
            umpContract.getConsentInformation(activity).privacyOptionsRequirementStatus
        // Only the two known constants are mapped; anything else, including the SDK's own unknown
        // value, becomes UNKNOWN.
        return when (privacyOptionsRequirementStatus) {
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> PrivacyOptionsRequirementStatus.NOT_REQUIRED
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> PrivacyOptionsRequirementStatus.REQUIRED
            else -> PrivacyOptionsRequirementStatus.UNKNOWN
        }
    }

    /**
     * Requests a consent information update and loads a consent form.
     *
     * @param activity - main activity to load the consent form for.
     * @param onLoaded - called once the consent form was loaded.
     * @param onFailure - called with a [ConsentResult.Failure] when the flow could not be completed.
     */
    public fun loadConsent(
        activity: Activity,
        onLoaded: (() -> Unit)? = null,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    ) {
        // Wrapping makes each outcome fire at most once and always release the flow state, even
        // when the caller passes null callbacks.
        val onFailureOrDefault = FailureCallback(onFailure)
        val onLoadedOrDefault = SetupCallback(onLoaded)

        // This both checks the state and claims RUNNING. A rejected call is reported through the
        // wrapper and starts no UMP work.
        val failure = checkCallFlowState()
        if (failure != null) {
            onFailureOrDefault.invoke(failure)
            return
        }

        // Control returns to the caller right away; completion arrives later through the wrapped
        // callbacks on the main scope.
        ioScope.launch {
            loadConsentInternal(activity, onLoadedOrDefault, onFailureOrDefault)
        }
    }

    /**
     * Shows a consent form so that the user can manage their consent.
     *
     * @param activity - main activity to launch the consent form on.
     * @param onConsentFinished - called with a [ConsentResult.Success] when the flow is done.
     * @param onFailure - called with a [ConsentResult.Failure] when the flow could not be completed.
     */
    public fun manageConsent(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    ) {
        val onFailureOrDefault = FailureCallback(onFailure)
        val onSuccess = SuccessCallback(onConsentFinished)

        // Same gate as loadConsent; failure codes 5 and 6 are reported without contacting UMP.
        val failure = checkCallFlowState()
        if (failure != null) {
            onFailureOrDefault(failure)
            return
        }

        ioScope.launch {
            manageConsentInternal(activity, onSuccess, onFailureOrDefault)
        }
    }

    /**
     * Requests consent if it is required.
     *
     * @param activity - main activity to launch the consent form on.
     * @param onConsentFinished - called with a [ConsentResult.Success] when the flow is done.
     * @param onFailure - called with a [ConsentResult.Failure] when the flow could not be completed.
     */
    public fun requestConsentIfRequired(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: ((ConsentResult.Failure) -> Unit)? = null
    ) {
        val onFailureOrDefault = FailureCallback(onFailure)
        val onSuccess = SuccessCallback(onConsentFinished)

        val failure = checkCallFlowState()
        if (failure != null) {
            onFailureOrDefault(failure)
            return
        }

        // The info update runs first, so the decision whether consent is required uses fresh
        // status.
        ioScope.launch {
            requestConsentIfRequiredInternal(activity, onSuccess, onFailureOrDefault)
        }
    }

    /**
     * Resets the consent information of the UMP SDK.
     */
    public fun resetApi(activity: Activity) {
        // Only UMP's stored consent is cleared; callFlowState, consentForm and consentStored stay
        // as they are.
        umpContract.getConsentInformation(activity).reset()
    }

    /**
     * Sets a list of hashed advertising identifiers for test devices, used for the next consent requests.
     *
     * @param deviceIdentifiers - list of hashed advertising ids of your devices.
     */
    public fun setTestDeviceAdvertisingIdentifiers(
        context: Context,
        deviceIdentifiers: Collection<String>
    ) {
        // Reuses the cached builder, so identifiers and geography set in separate calls add up on
        // one builder.
        val builder = consentDebugSettingsRef ?: ConsentDebugSettings.Builder(context).also {
            consentDebugSettingsRef = it
        }
        // An empty collection still creates and caches a builder, with no ids added.
        deviceIdentifiers.forEach { id -> builder.addTestDeviceHashedId(id) }
    }

    /**
     * Sets a specific debug geography for the current device, used for the next consent requests.
     *
     * @param geography - the specific geography to be set.
     */
    public fun setTestDeviceGeography(
        context: Context,
        @ConsentDebugSettings.DebugGeography geography: Int
    ) {
        // Shares the same cached builder as the identifier setter, so both settings reach the same
        // request.
        val builder = consentDebugSettingsRef ?: ConsentDebugSettings.Builder(context).also {
            consentDebugSettingsRef = it
        }
        builder.setDebugGeography(geography)
    }

    /**
     * Runs the info update, then ConsentLoadCallback loads a form with showInstantly false.
     * Whether the form is kept depends on the status at that moment.
     */
    private fun loadConsentInternal(
        activity: Activity,
        onLoaded: () -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        val consentInformation = umpContract.getConsentInformation(activity)
        requestConsentInfoUpdate(
            activity,
            consentInformation,
            ConsentLoadCallback(
                activity,
                consentInformation,
                onLoaded,
                onFailure
            ),
            onFailure
        )
    }

    /**
     * After the info update, RequestConsentCallback shows the form whatever the consent status,
     * loading it first if none is cached.
     */
    private fun manageConsentInternal(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        val consentInformation = umpContract.getConsentInformation(activity)
        requestConsentInfoUpdate(
            activity,
            consentInformation,
            RequestConsentCallback(
                activity,
                consentInformation,
                onConsentFinished,
                onFailure
            ),
            onFailure
        )
    }

    /**
     * After the info update, RequestConsentIfRequiredCallback shows a form only when the status is
     * REQUIRED.
     */
    private fun requestConsentIfRequiredInternal(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        val consentInformation = umpContract.getConsentInformation(activity)
        requestConsentInfoUpdate(
            activity,
            consentInformation,
            RequestConsentIfRequiredCallback(
                activity,
                consentInformation,
                onConsentFinished,
                onFailure
            ),
            onFailure
        )
    }

    private fun requestConsentInfoUpdate(
        activity: Activity,
        consentInformation: ConsentInformation,
        onSuccess: () -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        logger.log(LogLevel.DEBUG, "Requesting consent info update...")

        // Parameters are rebuilt on every request from the current underAgeOfConsent and any
        // debug builder, so changes made between calls take effect.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(underAgeOfConsent)
            .apply { consentDebugSettingsRef?.also { setConsentDebugSettings(it.build()) } }
            .build()

        // Success leads into the step-specific callback; failure reaches the caller as code 1.
        umpContract.requestInfoUpdate(
            consentInformation = consentInformation,
            activity = activity,
            params = params,
            onSuccess = { onConsentInfoUpdateSuccess(onSuccess) },
            onFailure = { formError ->
                onRequestConsentInfoFailure(onFailure, formError)
            }
        )
    }

    private fun onConsentInfoUpdateSuccess(onSuccess: () -> Unit) {
        logger.log(LogLevel.DEBUG, "Successfully requested consent update.")
        onSuccess()
    }

    private fun onRequestConsentInfoFailure(
        onFailure: (ConsentResult.Failure) -> Unit,
        formError: FormError
    ) {
        logger.log(
            LogLevel.DEBUG,
            "Request consent update error: Code: ${formError.errorCode}, message: ${formError.message}."
        )
        // Code 1 marks a failed info update; form load failures use 2, show failures 3, invalid
        // activity 4, missing setup 5 and concurrent calls 6.
        onFailure(1, formError)
    }

    private fun loadConsentForm(
        activity: Activity,
        consentInformation: ConsentInformation,
        showInstantly: Boolean,
        onLoaded: () -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        // The outcome is delivered only through onLoad or onFailure.
        umpContract.loadForm(
            activity = activity,
            onLoad = {
                onConsentFormLoaded(showInstantly, consentInformation, onLoaded, it)
            },
            onFailure = {
                onConsentFormLoadFailure(onFailure, it)
            }
        )
    }

    private fun onConsentFormLoaded(
        showInstantly: Boolean,
        consentInformation: ConsentInformation,
        onLoadedOrDefault: () -> Unit,
        consentFormLoaded: ConsentForm
    ) {
        // Example: with status REQUIRED or OBTAINED the form is kept for later. With NOT_REQUIRED
        // or UNKNOWN it is dropped and consentStored becomes true. With showInstantly true the
        // status is not checked and the form is always kept.
        if (!showInstantly) {
            val consentStatus = umpContract.consentStatus(consentInformation)
            logger.log(LogLevel.DEBUG, "isConsentRequired: $consentStatus")
            if (consentStatus in intArrayOf(
                    ConsentInformation.ConsentStatus.REQUIRED,
                    ConsentInformation.ConsentStatus.OBTAINED
                )
            ) {
                consentForm = consentFormLoaded // Show consent instantly now or later
            } else {
                consentStored = true // consent not required
            }
        } else {
            consentForm =
                consentFormLoaded // manual mode, show the consent form instantly
        }

        logger.log(LogLevel.DEBUG, "Loaded consent successfully.")
        // Called in every branch, so loadConsent reports success even when no form was kept.
        onLoadedOrDefault()
    }

    private fun onConsentFormLoadFailure(
        onFailure: (ConsentResult.Failure) -> Unit,
        formError: FormError
    ) {
        logger.log(
            LogLevel.DEBUG,
            "Consent form show error: Code: ${formError.errorCode}, message: ${formError.message}"
        )
        // Code 2 separates a form load failure from an info update failure (code 1).
        onFailure(2, formError)
    }

    private fun isConsentRequired(consentInformation: ConsentInformation): Boolean {
        val consentStatus = umpContract.consentStatus(consentInformation)
        logger.log(LogLevel.DEBUG, "isConsentRequired: $consentStatus")
        // Only REQUIRED counts. For example, a user whose status is OBTAINED is treated as not
        // requiring consent, so requestConsentIfRequired finishes without showing a form.
        return consentStatus in intArrayOf(ConsentInformation.ConsentStatus.REQUIRED)
    }

    private fun manageConsentDirectly(
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        logger.log(LogLevel.DEBUG, "Load has been called, calling manage directly...")
        // consentForm is read inside the posted block, so the form shown is whatever is stored
        // when the main thread runs it.
        scheduleToMainThreadWithValidActivity(
            activity,
            {
                val form = consentForm
                if (form != null) {
                    // The show callback gets a null error on success; a non-null error becomes
                    // failure code 3.
                    form.show(activity) { formError ->
                        if (formError != null) {
                            onFailure(3, formError)
                        } else {
                            onConsentFinished(activity)
                        }
                    }
                } else {
                    // With no cached form, the flow reports success with the current consent value
                    // and shows no UI.
                    onConsentFinished(activity)
                }
            },
            onFailure
        )
    }

    private fun manageConsentLoadAndShowManually(
        activity: Activity,
        consentInformation: ConsentInformation,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        // showInstantly true makes onConsentFormLoaded always store the form, which is then read
        // back from consentForm here.
        loadConsentForm(
            activity = activity,
            consentInformation = consentInformation,
            showInstantly = true,
            onLoaded = {
                val form = consentForm
                if (form != null) {
                    presentConsentForm(form, activity, onConsentFinished, onFailure)
                } else {
                    // Reached only if consentForm was cleared between storing and reading, for
                    // example by a reset setup.
                    onConsentFinished(activity)
                }
            },
            onFailure = onFailure
        )
    }

    private fun presentConsentForm(
        consentForm: ConsentForm,
        activity: Activity,
        onConsentFinished: (ConsentResult.Success) -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        logger.log(LogLevel.DEBUG, "Presenting consent form...")
        // Uses the form passed in, not consentForm, so a later change to the shared field does not
        // affect this show.
        scheduleToMainThreadWithValidActivity(
            activity,
            {
                consentForm.show(activity) { formError ->
                    if (formError != null) {
                        onFailure(3, formError)
                    } else {
                        onConsentFinished(activity)
                    }
                }
            },
            onFailure
        )
    }

    // Ends the running public call; a call rejected because setup was missing keeps the DEFAULT state
    private fun publicMethodLeaveWithSetupState(
        failure: ConsentResult.Failure?,
        onLeave: () -> Unit
    ) {
        synchronized(lock) {
            // Code 5 means setup never ran, so the state stays DEFAULT; code 6 leaves the running
            // flow its RUNNING state. Every other exit returns to SETUP, which lets the next public
            // method run without calling setup again.
            if (failure?.code != 6) callFlowState = if (failure?.code == 5) CallFlowState.DEFAULT else CallFlowState.SETUP
        }
        // The user callback is posted after the state is released, so it may start a new flow
        // right away.
        mainScope.launch { onLeave() }
    }

    private fun requireValidActivityState(
        activity: Activity,
        onFailure: (ConsentResult.Failure) -> Unit,
        onValid: () -> Unit
    ) {
        // Destroyed is checked before finishing; both lead to failure code 4 and skip the block.
        val isValid = if (activity.isDestroyed) {
            logger.log(LogLevel.DEBUG, "Aborting public API request as activity is destroyed.")
            false
        } else if (activity.isFinishing) {
            logger.log(LogLevel.DEBUG, "Aborting public API request as activity is finishing.")
            false
        } else {
            logger.log(LogLevel.DEBUG, "State is valid, proceeding with public API request.")
            true
        }

        if (isValid) {
            onValid()
        } else {
            onFailure(ConsentResult.Failure(4, "Invalid UI thread state."))
        }
    }

    private fun scheduleToMainThreadWithValidActivity(
        activity: Activity,
        block: () -> Unit,
        onFailure: (ConsentResult.Failure) -> Unit
    ) {
        // The activity check is deferred into the main-thread task so it sees the activity's state
        // when the UI work actually runs.
        mainScope.launch { requireValidActivityState(activity, onFailure, block) }
    }

    // Reports a form error as a failure with the given code
    private operator fun ((ConsentResult.Failure) -> Unit).invoke(code: Int, formError: FormError) {
        // Only the FormError message is passed on; its errorCode appears only in the logs.
        this(ConsentResult.Failure(code, formError.message))
    }

    // Reports success with the current consent value
    private operator fun ((ConsentResult.Success) -> Unit).invoke(context: Context) {
        // The consent value is read from umpContract at completion time, so it reflects what the
        // just-finished form stored.
        this(ConsentResult.Success(umpContract.getConsentValue(context)))
    }

    private fun checkCallFlowState(): ConsentResult.Failure? {
        val error: ConsentResult.Failure?
        synchronized(lock) {
            // Reading and claiming the state inside one lock means only one of two concurrent
            // calls can move SETUP to RUNNING.
            error = when (callFlowState) {
                CallFlowState.DEFAULT -> ConsentResult.Failure(5, "Setup must be called first.")
                CallFlowState.RUNNING -> ConsentResult.Failure(6, "Can only call one public method at once.")
                CallFlowState.SETUP -> {
                    // The caller of any public method must transition callFlowState to RUNNING,
                    // and then call either onSuccess or onFailure
                    callFlowState = CallFlowState.RUNNING
                    null
                }
            }
        }
        return error
    }

    private class RequestConsentCallback(
        private val activity: Activity,
        private val consentInformation: ConsentInformation,
        private val onConsentFinished: (ConsentResult.Success) -> Unit,
        private val onFailure: (ConsentResult.Failure) -> Unit
    ) : (() -> Unit) {

        override fun invoke() {
            // A form kept by loadConsent is shown without loading again; otherwise a new form is
            // loaded and shown.
            if (consentForm != null) {
                manageConsentDirectly(activity, onConsentFinished, onFailure)
            } else {
                manageConsentLoadAndShowManually(activity, consentInformation, onConsentFinished, onFailure)
            }
        }
    }

    private class RequestConsentIfRequiredCallback(
        private val activity: Activity,
        private val consentInformation: ConsentInformation,
        private val onConsentFinished: (ConsentResult.Success) -> Unit,
        private val onFailure: (ConsentResult.Failure) -> Unit
    ) : (() -> Unit) {

        override fun invoke() {
            // The field is read once, so the null check and the show use the same form even if
            // consentForm changes meanwhile.
            val form = consentForm
            when {
                // Consent is not required, consent status unchanged
                !isConsentRequired(consentInformation) -> onConsentFinished(activity)
                // Consent form was loaded and is required
                form != null -> presentConsentForm(form, activity, onConsentFinished, onFailure)
                // Consent form was not loaded but is required
                else -> manageConsentLoadAndShowManually(activity, consentInformation, onConsentFinished, onFailure)
            }
        }
    }

    private class ConsentLoadCallback(
        private val activity: Activity,
        private val consentInformation: ConsentInformation,
        private val onLoadedOrDefault: () -> Unit,
        private val onFailureOrDefault: (ConsentResult.Failure) -> Unit
    ) : (() -> Unit) {

        /**
         * showInstantly is false, so the form is kept only if the status is REQUIRED or OBTAINED.
         */
        override fun invoke() {
            loadConsentForm(
                activity = activity,
                consentInformation = consentInformation,
                showInstantly = false,
                onLoaded = onLoadedOrDefault,
                onFailure = onFailureOrDefault
            )
        }
    }

    private class SetupCallback(
        private val onLoaded: (() -> Unit)?
    ) : () -> Unit {

        /**
         * After the first invoke this flag makes later calls no-ops, so the state is released and
         * the caller told only once per wrapper.
         */
        private var callOnce = true

        override fun invoke() {
            if (callOnce) {
                callOnce = false
                // A null failure means the state always returns to SETUP on success.
                publicMethodLeaveWithSetupState(null) { onLoaded?.invoke() }
            }
        }
    }

    private class FailureCallback(
        private val onFailure: ((ConsentResult.Failure) -> Unit)?
    ) : (ConsentResult.Failure) -> Unit {

        /**
         * One FailureCallback is shared by every failure path of a flow, so only the first failure
         * is reported and any later one is dropped.
         */
        private var callOnce = true

        override fun invoke(error: ConsentResult.Failure) {
            if (callOnce) {
                callOnce = false
                // Passing the error lets publicMethodLeaveWithSetupState keep DEFAULT when the
                // code is 5.
                publicMethodLeaveWithSetupState(error) { onFailure?.invoke(error) }
            }
        }
    }

    private class SuccessCallback(
        private val onConsentFinished: ((ConsentResult.Success) -> Unit)
    ) : (ConsentResult.Success) -> Unit {

        /**
         * Only the first result of a flow is delivered; a success arriving after a reported
         * failure goes through a different wrapper and is not blocked by this flag.
         */
        private var callOnce = true

        override fun invoke(result: ConsentResult.Success) {
            if (callOnce) {
                callOnce = false
                publicMethodLeaveWithSetupState(null) { onConsentFinished.invoke(result) }
            }
        }
    }

    /**
     * Swaps the UMP bridge used by all later calls and returns the singleton so calls can be
     * chained.
     */
    internal fun ump(umpContract: UmpContract): BaconSDK {
        this.umpContract = umpContract
        return this
    }

    /**
     * The [ConsentMode] reflecting the user's choice(s) as stored by the consent flow.
     */
    public fun getConsentMode(activity: Activity): ConsentMode {
        // Reads straight through umpContract without touching callFlowState, so it works without
        // setup and during a running flow.
        return umpContract.getConsentMode(activity)
    }


    /**
     * The consent value of the user as stored by the consent flow.
     */
    public fun getConsentValue(activity: Activity): Boolean {
        // Same value as the one carried in ConsentResult.Success, read on demand.
        return umpContract.getConsentValue(activity)
    }


    /**
     * The encoded TC string as stored by the consent flow.
     */
    public fun getEncodedTCString(activity: Activity): String {
        // Returned as umpContract provides it, with no parsing here.
        return umpContract.getEncodedTCString(activity)
    }

    /**
     * Runs setup, then loadConsent, and hands the listener the consent data once loaded.
     */
    public fun setup(activity: Activity, isUnderAgeOfConsent: Boolean, listener: SetupListener) {
        setup(isUnderAgeOfConsent)
        loadConsent(activity, { listener.onSetupSuccess(consentData(activity)) }, listener::onSetupFailure)
    }

    /**
     * Runs requestConsentIfRequired and hands the listener the consent data as it then stands.
     */
    public fun showConsentFormIfRequired(activity: Activity, listener: ConsentFormListener) {
        requestConsentIfRequired(
            activity,
            { listener.onConsentFormSuccess(consentData(activity)) },
            { listener.onConsentFormFailure(consentData(activity), it) }
        )
    }

    /**
     * Runs manageConsent and hands the listener the consent data as it then stands.
     */
    public fun manageConsentForm(activity: Activity, listener: ConsentFormListener) {
        manageConsent(
            activity,
            { listener.onConsentFormSuccess(consentData(activity)) },
            { listener.onConsentFormFailure(consentData(activity), it) }
        )
    }

    /**
     * Hands the listener the consent data; a public method like the flows, so it needs setup and
     * fails while another runs.
     */
    public fun getConsentData(activity: Activity, listener: ConsentDataListener) {
        val failure = checkCallFlowState()
        publicMethodLeaveWithSetupState(failure) {
            if (failure != null) listener.onConsentDataFailure(failure) else listener.onConsentDataSuccess(consentData(activity))
        }
    }

    private fun consentData(activity: Activity): ConsentData {
        val status = getConsentStatus(activity)
        return ConsentData(
            userConsent = when {
                status == ConsentStatus.UNKNOWN || status == ConsentStatus.REQUIRED -> UserConsent.UNKNOWN
                getConsentValue(activity) -> UserConsent.GRANTED
                else -> UserConsent.DENIED
            },
            regionConsentRequirement = when (status) {
                ConsentStatus.UNKNOWN -> RegionConsentRequirement.UNKNOWN
                ConsentStatus.NOT_REQUIRED -> RegionConsentRequirement.NOT_REQUIRED
                else -> RegionConsentRequirement.REQUIRED
            },
            consentMode = getConsentMode(activity),
            tcfString = getEncodedTCString(activity),
        )
    }
}
