/*
 * Reads the bundled home_menu.json asset as UTF-8 and decodes it into HomeMenuData via
 * Api.rawJson.
 */
package com.caldavia.sucha.model

import android.content.Context
import com.caldavia.sucha.core.net.Api
import kotlin.text.Charsets

object HomeMenuLoader {
    fun load(context: Context): HomeMenuData {
        return runCatching {
            val jsonText = context.assets.open("home_menu.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            Api.rawJson.decodeFromString(HomeMenuData.serializer(), jsonText)
        }.getOrDefault(HomeMenuData())
    }
}
