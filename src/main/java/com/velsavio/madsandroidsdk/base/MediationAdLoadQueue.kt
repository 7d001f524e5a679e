package com.velsavio.madsandroidsdk.base

/**
 * Manages the loading queue for mediation ads, ensuring that ad loads are processed
 * one at a time per ad format.
 *
 * Each ad format maintains its own queue and running state, allowing for independent
 * control of different ad types while preventing simultaneous load requests of the same format.
 *
 */
object MediationAdLoadQueue {

    /**
     * There is one queue per format, and index 0 is the next process to run.
     */
    private val interstitialQueue: ArrayList<LoadAdProcess> = arrayListOf()
    private val rewardedVideoQueue: ArrayList<LoadAdProcess> = arrayListOf()
    private val bannerQueue: ArrayList<LoadAdProcess> = arrayListOf()

    /**
     * A missing key means no load is running for that format.
     */
    private val runningLoads = mutableMapOf<AdFormat, Boolean>()

    /**
     * Represents a single ad load process with its priority and the load action.
     *
     * @property highPriority Indicates whether this process should be placed at the front of the queue
     * @property load The lambda function that executes the actual ad loading
     */
    class LoadAdProcess(val highPriority: Boolean, val load: () -> Unit)

    /**
     * Adds a load process to the appropriate queue based on its ad format and priority.
     * High priority processes are added to the front of the queue, while normal priority
     * processes are added to the end.
     *
     * @param format The ad format (Interstitial, RewardedVideo, Banner)
     * @param process The load process to add to the queue
     */
    @Synchronized
    fun addLoadProcess(format: AdFormat, process: LoadAdProcess) {
        val queue = when (format) {
            AdFormat.Interstitial -> interstitialQueue
            AdFormat.RewardedVideo -> rewardedVideoQueue
            AdFormat.Banner -> bannerQueue
        }
        if (process.highPriority) {
            // Several high priority processes run in reverse order of arrival: the newest one runs
            // first.
            queue.add(0, process)
        } else {
            queue.add(process)
        }
    }

    /**
     * Enqueues a load process for the specified ad format.
     *
     * @param adFormat The ad format (interstitial, rewarded video, etc.)
     * @param highPriority Whether this process should be placed at the front of the queue
     * @param load The lambda function that executes the ad loading
     */
    @Synchronized
    internal fun enqueueLoadProcess(adFormat: AdFormat, highPriority: Boolean, load: () -> Unit) {
        // If nothing is running for the format, the load executes synchronously inside this call.
        addLoadProcess(adFormat, LoadAdProcess(highPriority, load))
        runNextLoadProcess(adFormat)
    }

    /**
     * Checks if a load process is currently running for the specified ad format.
     *
     * @param adFormat The ad format to check
     * @return true if a load process is currently running for this format, false otherwise
     */
    @Synchronized
    internal fun isRunningLoadProcess(adFormat: AdFormat): Boolean {
        return runningLoads[adFormat] ?: false
    }

    /**
     * Marks a load process as completed and starts the next process in the queue.
     *
     * @param adFormat The ad format to release the load process for
     */
    @Synchronized
    internal fun releaseLoadProcess(adFormat: AdFormat) {
        // This must be called after every load finishes, whether it succeeds or fails. Otherwise
        // the format stays marked as running and its queue never advances.
        runningLoads[adFormat] = false
        runNextLoadProcess(adFormat)
    }

    /**
     * Executes the next load process in the queue for the specified ad format if one exists
     * and no load process is currently running.
     *
     * @param format The ad format to run the next load process for
     */
    @Synchronized
    fun runNextLoadProcess(format: AdFormat) {
        // If a load is already running run the next load when it is finished
        if (runningLoads[format] == true) {
            return
        }
        val queue = when (format) {
            AdFormat.Interstitial -> interstitialQueue
            AdFormat.RewardedVideo -> rewardedVideoQueue
            AdFormat.Banner -> bannerQueue
        }
        if (queue.isNotEmpty()) {
            // The flag is set before load runs. A reentrant enqueue from inside load on the same
            // thread, which is allowed because the monitor is reentrant, then only queues its
            // process instead of starting a second one.
            runningLoads[format] = true
            // load runs while the lock is held. If it calls releaseLoadProcess synchronously, the
            // next process starts recursively inside this call.
            queue.removeAt(0).load()
        }
    }

}
