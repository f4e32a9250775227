/*
 * Each query2 operation builds a JSON request body, always tagged with platForm, and posts it
 * through Query2Api.service. It then unwraps the returned envelope and converts the payload into a
 * typed result. List and defaulter results are handed to parse helpers, while the config hint and
 * notice detail read fields straight from the JSON object. Missing or unusable payloads become a
 * default DefaulterResult, an empty string, or null.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * query2 结构化操作：被执行人 / 免费记录 / 公告。
 */
object Query2Repo {

    /**
     * Sent as the platForm field in every request body built here.
     */
    private const val PLAT = "android"

    // ============== 被执行人（结构化） ==============

    /**
     * 被执行人查询，返回结构化结果。
     * @param keyword 查询关键词
     * @param number 附加编号，为空白时不传
     * @param type 查询类型
     */
    suspend fun searchDefaulter(
        keyword: String,
        number: String,
        type: String,
    ): DefaulterResult {
        val body = buildJsonObject {
            put("keyword", keyword)
            // A blank number such as "  " leaves the number key out of the body entirely.
            if (number.isNotBlank()) put("number", number)
            put("type", type)
            put("platForm", PLAT)
        }
        val env = Query2Api.service.defaulterSearch(body)
        // When parsing yields null, an empty DefaulterResult is returned, so callers always get a
        // non-null value.
        return parseDefaulterResult(env.unwrap()) ?: DefaulterResult()
    }

    /** 被执行人查询历史 */
    suspend fun defaulterHistory(page: Int): List<DefaulterHistoryItem> {
        val body = buildJsonObject {
            put("page", page)
            put("platForm", PLAT)
        }
        val env = Query2Api.service.defaulterHistory(body)
        return parseDefaulterHistory(env.unwrap())
    }

    /** 被执行人配置中的提示文案（getDefaulterConfig） */
    suspend fun defaulterConfigHint(): String {
        val body = buildJsonObject { put("platForm", PLAT) }
        val env = Query2Api.service.defaulterConfig(body)
        val data: JsonElement? = env.unwrap()
        // A null payload and any non-object payload, such as a JSON array, both give an empty
        // hint.
        return when (data) {
            null -> ""
            is JsonObject -> data.textOf("label", "tip", "content", "msg")
            else -> ""
        }
    }

    // ============== 免费记录 ==============

    suspend fun freeQueryHistory(type: Int, pageNum: Int = 1): List<FreeQueryHistoryRecord> {
        // pageNum defaults to the first page, so callers can omit it for the initial load.
        val body = buildJsonObject {
            put("type", type)
            put("pageNum", pageNum)
            put("platForm", PLAT)
        }
        val env = Query2Api.service.myFreeList(body)
        return parseFreeQueryHistory(env.unwrap())
    }

    // ============== 公告 ==============

    /**
     * 公告详情。返回数据缺少有效 id 时沿用传入的 [noticeId]；标题与正文均为空时返回 null。
     */
    suspend fun noticeDetail(noticeId: Long): NoticeDetail? {
        val body = buildJsonObject {
            put("noticeId", noticeId)
            put("platForm", PLAT)
        }
        val env = Query2Api.service.readAppNotice(body)
        // A payload that is not a JSON object ends the call with null before any field is read.
        val obj = env.unwrap() as? JsonObject ?: return null
        // A valid id means a value above zero: a payload id of 0 with noticeId 42 yields 42.
        return NoticeDetail(
            id = obj.longOf("noticeId", "id").takeIf { it > 0 } ?: noticeId,
            title = obj.textOf("noticeTitle", "title"),
            contentHtml = obj.textOf("noticeContent", "content"),
            createTime = obj.textOf("createTime", "create_time"),
        ).takeIf { !it.title.isBlank() || !it.contentHtml.isBlank() }
    }
}
