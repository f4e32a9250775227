/*
 * Reads a Long that JSON may send as a number or a quoted string, and always writes it as a plain
 * number.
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

/** 授权接口里长整型字段可能是 JSON 数字，也可能是字符串。 */
object AuthzFlexLongSerializer : KSerializer<Long> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AuthzFlexLong", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder): Long {
        if (decoder is JsonDecoder) {
            val p = decoder.decodeJsonElement().jsonPrimitive
            // Whole-number text parses directly; otherwise a decimal such as "42.5" is truncated
            // to 42, and JSON null or unparsable text becomes 0L.
            return p.content.trim().toLongOrNull() ?: p.content.trim().toDoubleOrNull()?.toLong() ?: 0L
        }
        // Non-JSON decoders get the strict long decode with no fallback.
        return decoder.decodeLong()
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }
}
