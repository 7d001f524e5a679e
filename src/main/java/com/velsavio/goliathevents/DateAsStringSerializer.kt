/*
 * Converts Date to and from one string: writing uses toString, reading splits on dashes and
 * returns DEFAULT_DATE for unparseable text.
 */
package com.velsavio.goliathevents

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DateAsStringSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Date {
        // A negative year adds a dash, so "-5-01-02" yields four parts and the default.
        val dateArguments = decoder.decodeString().split("-")
        if (dateArguments.size != Date.DATE_PARAMETER_COUNT)
            return Date.DEFAULT_DATE
        // Range is unchecked: "2024-13-40" still builds a Date.
        return try {
            Date(dateArguments[0].toInt(), dateArguments[1].toInt(), dateArguments[2].toInt())
        } catch (e: NumberFormatException) {
            Date.DEFAULT_DATE
        }
    }
}
