package com.velsavio.madsandroidsdk.base

/**
 * Revenue paid for one impression, in the given currency.
 */
class ImpressionData(val currency: String, val revenue: Double)
