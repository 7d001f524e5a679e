package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.content.Context

import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger
import com.velsavio.oneringandroid.utils.Utils

import java.lang.ref.WeakReference

import kotlin.math.pow

object MediationUtils {
    // TAGS
    const val MADS_SDK_TAG: String = "MAdsSDK"

    // MADS MEDIATION PACKAGE
    const val MEDIATION_PACKAGE_NAME: String = "com.velsavio.madsandroidsdk.mediations"

    // MADS UNIT TEST MEDIATION PACKAGE
    const val TEST_PACKAGE_NAME: String =
        "com.velsavio.madsandroidsdk.madsunittests.mocks.mediations"

    /**
     * A weak reference keeps a stored Activity from being held alive. All context-based getters
     * return null or empty once it has been collected.
     */
    private var contextReference: WeakReference<Context?>? = null
    private val logger = Logger()

    init {
        logger.setDefaultTag(MADS_SDK_TAG)
        logger.setLogLevel(LogLevel.INFO)
    }

    //Calculates the exponential backoff delay in millis based on the number of retries.
    internal fun calculateExponentialBackoffDelay(numRetries: Int): Long {
        // Delay is 2^n × 100 ms: 0 retries gives 100, 3 gives 800, 10 gives 102400. Very large n
        // saturates at Long.MAX_VALUE when converted.
        val baseDelay = 2.0
        val exponent = numRetries.toDouble()
        return (baseDelay.pow(exponent) * 100).toLong()
    }


    /**
     * Null unless the stored context is itself an Activity.
     */
    val activity: Activity?
        // Returns the current activity, if it is an activity context.
        get() = context as? Activity

    // Returns the bundleId of the current application.
    internal val bundleId: String
        get() {
            val currentContext = contextReference?.get()
            // Empty string when no context was set or it has been reclaimed.
            return if (currentContext != null) Utils.getBundleId(currentContext) else ""
        }

    // Returns the context from the weak reference.
    val context: Context?
        get() = contextReference?.get()

    internal val appId: String
        get() = "madssdk"

    // Returns the platform identifier.
    internal val platform: String
        get() = "android"

    // Returns the SDK version as major.minor.patch.
    internal val sdkVersion: String
        get() {
            // The version is always padded to three parts and anything past the third is dropped.
            // For example, "3" would become "3.0.0".
            val version = arrayOf("0", "0", "0")
            "3.0.1".split(".").forEachIndexed { index, value ->
                if (index < version.size) {version[index] = value}
            }
            return version[0] + "." + version[1] + "." + version[2]
        }

    fun log(logLevel: LogLevel, message: String, forced: Boolean = false) {
        logger.log(logLevel, message)
    }

    fun logFromMessages(logLevel: LogLevel, message: LogMessages, vararg params: String) {
        // Parameters are substituted with String.format. Passing fewer params than the message has
        // placeholders throws.
        val formattedMessage = String.format(message.message, *params)
        logger.log(logLevel, formattedMessage)
    }

    // Sets the context to a weak reference.
    internal fun setContext(context: Context) {
        contextReference = WeakReference<Context?>(context)
    }

    // Sets the logger level.
    internal fun setLoggerLevel(logLevel: LogLevel) {
        logger.setLogLevel(logLevel)
    }

    // Calculates the time interval in seconds from a given start time.
    internal fun timeIntervalInSeconds(startTimeInMillis: Long): Double {
        // For example, a start time 1500 ms ago gives 1.5.
        return (System.currentTimeMillis() - startTimeInMillis) / 1000.0
    }

    //Converts a revenue value from UNIT to eCPM.
    fun convertRevenueToECPM(revenue: Double): Double {
        // eCPM is revenue per thousand impressions, so 0.002 per impression becomes 2.0.
        val eCPMValue = 1000.0
        return revenue * eCPMValue
    }
}
