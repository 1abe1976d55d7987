/*
 * Turns dates into ISO text for kotlinx.serialization and back, the same text form that Converters
 * gives Room date columns.
 */
package com.lanvera.app.data

import java.time.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A [LocalDate] as ISO text ("2025-03-31"), as the cloud tables hold dates. */
object DateSerializer : KSerializer<LocalDate> {
    override val descriptor = PrimitiveSerialDescriptor("LocalDate", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDate) = encoder.encodeString(value.toString())

    /**
     * Throws DateTimeParseException when the text is not an ISO date, which fails the whole
     * decode.
     */
    override fun deserialize(decoder: Decoder): LocalDate = LocalDate.parse(decoder.decodeString())
}
