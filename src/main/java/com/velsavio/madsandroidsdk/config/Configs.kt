package com.velsavio.madsandroidsdk.config

/**
 * Load rules shared by every mediation.
 */
object Configs {
    // Retries of a standard ad unit after a failed load
    const val standardAdUnitRetryLimit: Int = 2

    // Milliseconds a load may take before it counts as failed
    const val loadAdTimeout: Long = 30_000L

    // Percent the post-bid floor is raised over the best standard revenue: first load, then each
    // retry; the retries end after the last one
    val priceFloorPercentages: List<Double> = listOf(20.0, 10.0, 0.0)
}
