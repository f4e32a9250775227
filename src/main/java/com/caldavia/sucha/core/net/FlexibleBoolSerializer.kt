/*
 * Decodes a Boolean leniently: with a JSON decoder it reads the raw element, and the text 1 or
 * true in any case counts as true, while objects, arrays and any other text give false. Other
 * decoders fall back to the plain boolean decode, and encoding always writes a real boolean.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * 宽松 Boolean 序列化器 —— 将 `true/false`、`1/0` 统一归一为 Kotlin Boolean。
 */
object FlexibleBoolSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("FlexibleBool", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeBoolean(value)
    }

    override fun deserialize(decoder: Decoder): Boolean {
        return when (decoder) {
            is JsonDecoder -> {
                val element = decoder.decodeJsonElement()
                when (element) {
                    is JsonPrimitive -> {
                        val content = element.content
                        // The content is the text of a string or number primitive, so "1" and 1
                        // both give true, while "0", 2, "yes" or null give false.
                        content == "1" || content.equals("true", ignoreCase = true)
                    }
                    else -> false
                }
            }
            else -> decoder.decodeBoolean()
        }
    }
}
