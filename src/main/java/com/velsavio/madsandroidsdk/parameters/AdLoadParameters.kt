package com.velsavio.madsandroidsdk.parameters

/**
 * Per-load state: the retries made so far and whether the load goes to the front of the queue.
 */
class AdLoadParameters(var retryCounter: Int = 0, var highPriority: Boolean = false)
