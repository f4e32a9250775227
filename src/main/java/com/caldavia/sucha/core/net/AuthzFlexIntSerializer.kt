/*
 * Reads an Int that JSON may send either as a number or as a quoted string, and always writes it
 * back as a plain number.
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

/** 授权接口里整型字段可能是 JSON 数字或字符串。 */
object AuthzFlexIntSerializer : KSerializer<Int> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("AuthzFlexInt", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Int {
        if (decoder is JsonDecoder) {
            val p = decoder.decodeJsonElement().jsonPrimitive
            // Integer parse runs first, then a decimal parse truncated toward zero, so "7.9" gives
            // 7; JSON null, blank or non-numeric text gives 0 rather than an error.
            return p.content.trim().toIntOrNull() ?: p.content.trim().toDoubleOrNull()?.toInt() ?: 0
        }
        // Formats other than JSON use the strict integer decode with no fallback.
        return decoder.decodeInt()
    }

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }
}
