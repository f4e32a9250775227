/*
 * Holds column content for a card on the order review screen: a bold heading, then fixed pairs of
 * request and recorded result.
 */
package com.caldavia.sucha.ui.mall2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caldavia.sucha.ui.mall.SBText

/**
 * The heading is followed by a 10dp gap; each EvidenceLine gets an endpoint and its outcome: the
 * four GET routes are listed as returning 404, and the POST goods detail call as having no review
 * or photo-review fields.
 */
internal val evidenceCardContent: @Composable ColumnScope.() -> Unit = {
                Text("审计证据（curl 实测）", color = SBText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold); Spacer(Modifier.height(10.dp))
                EvidenceLine("GET /api/mallOrder/commentList", "HTTP 404 Not Found")
                EvidenceLine("GET /api/goods/commentList", "HTTP 404 Not Found")
                EvidenceLine("GET /api/goods/evaluateList", "HTTP 404 Not Found")
                EvidenceLine("GET /api/orderComment/list", "HTTP 404 Not Found")
                EvidenceLine("POST /api/goods/detail", "字段无评价/晒单数据")
            }
