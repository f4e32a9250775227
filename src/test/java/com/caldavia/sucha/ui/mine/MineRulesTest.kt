package com.caldavia.sucha.ui.mine

import com.caldavia.sucha.ui.user2.isValidPhone2
import com.caldavia.sucha.ui.user2.maskPhone2
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules the message centre rests on: the notice shapes it accepts, read flags and HTML to text. */
class MineRulesTest {
    private fun parse(json: String) = parseNoticeList(Json.parseToJsonElement(json))

    @Test
    fun noticeListAcceptsEachShape_readFlags_htmlStripped_emptyRowsDropped() {
        val row = """{"noticeId":"7","noticeTitle":"标题","noticeContent":"<p>a&amp;b</p><p>c</p>","createTime":"2026-01-02 03:04:05","readed":1}"""
        val one = AppNotice(7, "标题", "a&b c", "2026-01-02 03:04:05", unread = false)
        assertEquals(listOf(one), parse("[$row]"))
        assertEquals(listOf(one), parse("""{"total":1,"rows":[$row]}"""))
        assertEquals(listOf(one), parse("""{"list":[$row]}"""))
        assertEquals(emptyList<AppNotice>(), parse("""{"total":0}"""))
        assertEquals(emptyList<AppNotice>(), parseNoticeList(null))

        // other key names; read only for 1/true; a row without id, title and content is dropped
        val rows = parse("""[{"id":8,"title":"t","isRead":"TRUE"},{"id":9,"title":"u","readed":"2"},{"id":0,"createTime":"x"},{"title":"w"}]""")
        assertEquals(listOf(8L, 9L), rows.take(2).map { it.id })
        assertEquals(listOf(false, true, true), rows.map { it.unread })
        assertEquals(-"w".hashCode().toLong() - 1, rows[2].id)
    }

    @Test
    fun bindPhoneChecksElevenDigitMobiles_andMasksThemForDisplay() {
        assertEquals(listOf(true, false, false, false), listOf("13812345678", "12812345678", "1381234567", "1381234567a").map(::isValidPhone2))
        assertEquals("138****5678", maskPhone2("13812345678"))
        assertEquals("12345", maskPhone2("12345"))
    }
}
