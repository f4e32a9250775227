/*
 * Reads a String that JSON may send as a string or a bare number, and always writes it back as a
 * JSON string.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

/** 字符串字段可能是 JSON 字符串或数字。 */
object AuthzFlexStringSerializer : KSerializer<String> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AuthzFlexString", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String {
        if (decoder is JsonDecoder) {
            val p = decoder.decodeJsonElement().jsonPrimitive
            // Content holds the raw text without quotes, so the number 12 becomes "12" and JSON
            // null becomes "null".
            return p.content
        }
        // Non-JSON decoders read a plain string.
        return decoder.decodeString()
    }

    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(value)
    }
}
