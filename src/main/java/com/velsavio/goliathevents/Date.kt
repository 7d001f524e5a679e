/*
 * Holds a year-month-day date, serialized as the dashed text from toString.
 */
package com.velsavio.goliathevents

import kotlinx.serialization.Serializable

@Serializable(with = DateAsStringSerializer::class)
class Date(val year: Int, val month: Int, val day: Int) {
    companion object {
        const val DATE_PARAMETER_COUNT = 3
        val DEFAULT_DATE = Date(1970, 1, 1)
    }

    /**
     * Pads month and day, not year: Date(1970, 1, 1) gives 1970-01-01.
     */
    override fun toString(): String {
        return "$year-${month.toString().padStart(2, '0')}-" +
                "${day.toString().padStart(2, '0')}"
    }
}
